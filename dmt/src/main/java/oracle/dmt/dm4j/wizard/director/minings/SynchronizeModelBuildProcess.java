package oracle.dmt.dm4j.wizard.director.minings;

import java.util.HashMap;
import java.util.Map;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.datasources.CaseCountDataSource2;
import oracle.dmt.dm4j.datasources.DiffLDSDataSource;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.datasources.TargetValueCostMatrixDataSource;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelDataState;

/**
 * Reads the attributes and the case count of the data step's table again and compares them with
 * the attributes the step held: attributes dropped from or added to the table are listed, and
 * the usage of the attributes kept is carried over. The action tells the wizard what to do: go
 * on, ask the user about the differences, or stop because the target attribute is gone.
 */
public class SynchronizeModelBuildProcess extends LongRunningProcess
{
  /** The table has the attributes the step held. */
  public static final int ACTION_NO_DIFFS = 0;
  /** Attributes were dropped from or added to the table. */
  public static final int ACTION_DIFFS = 1;
  /** The target attribute is no longer in the table. */
  public static final int ACTION_MISSING_TARGET = 2;

  private ModelDataState m_dataState;
  private String         m_targetAttribute;
  private boolean        m_extractTargetValues;

  /**
   * Starts as ACTION_NO_DIFFS, so a run that is cancelled or fails before compare reports no
   * differences.
   */
  private int               m_action = ACTION_NO_DIFFS;
  private LDSDataSource     m_oldLDS;
  private LDSDataSource     m_newLDS;
  private DiffLDSDataSource m_changes;
  private int               m_caseCount;
  private TargetValueDataSource           m_targetValues;
  private TargetValueCostMatrixDataSource m_targetValueCostMatrix;

  public SynchronizeModelBuildProcess(ModelDataState dataState, boolean extractTargetValues)
  {
    // Without a target attribute, both the missing-target check and the reading of target values
    // are skipped.
    this(dataState, null, extractTargetValues);
  }

  /**
   * @param targetAttribute the target attribute of the model, or null
   * @param extractTargetValues true to read the values of the target from the table
   */
  public SynchronizeModelBuildProcess(ModelDataState dataState, String targetAttribute,
                                      boolean extractTargetValues)
  {
    m_dataState = dataState;
    m_targetAttribute = targetAttribute;
    m_extractTargetValues = extractTargetValues;
  }

  public void run()
  {
    Connection connection = null;
    try
    {
      String schema = m_dataState.getSelectedSchemaName();
      String table = m_dataState.getSelectedTableName();
      m_oldLDS = m_dataState.getLDSDataSource();

      m_newLDS = new LDSDataSource(DM4JConnectionManager.getDbConnection(), null, schema, table,
                                   false, true, false, false);
      m_newLDS.run();
      if (m_newLDS.getException() != null)
      {
        throw m_newLDS.getException();
      }
      // A cancel here returns before the case count and compare, so m_changes stays null and
      // m_action is unchanged. The finally block still marks the progress done.
      if (isCancelled())
      {
        return;
      }

      connection = DM4JConnectionManager.getConnection();
      CaseCountDataSource2 caseCount = new CaseCountDataSource2(connection, schema, table);
      caseCount.run();
      if (caseCount.getException() != null)
      {
        throw caseCount.getException();
      }
      m_caseCount = caseCount.getCaseCount();

      compare();

      // Target values are read only when the target is still in the table and values were asked
      // for.
      if (m_action != ACTION_MISSING_TARGET && m_extractTargetValues && m_targetAttribute != null)
      {
        m_targetValues = new TargetValueDataSource(connection, schema, table, m_targetAttribute);
        m_targetValues.run();
        if (m_targetValues.getException() != null)
        {
          throw m_targetValues.getException();
        }
        m_targetValueCostMatrix = new TargetValueCostMatrixDataSource(m_targetValues);
        m_targetValueCostMatrix.run();
      }
    }
    catch (Exception ex)
    {
      setException(ex);
    }
    finally
    {
      try
      {
        if (connection != null)
        {
          connection.close();
        }
      }
      catch (Exception ex)
      {
      }
      if (getProgressBar() != null)
      {
        getProgressBar().setDoneStatus();
      }
    }
  }

  private boolean isCancelled()
  {
    return getProgressBar() != null && getProgressBar().hasUserCancelled();
  }

  /**
   * Lists the dropped and added attributes and carries the usage of the kept attributes into the
   * new attributes.
   */
  private void compare() throws Exception
  {
    m_changes = new DiffLDSDataSource();
    m_changes.run();
    // Attributes are matched by exact name. String.valueOf turns a null name into "null". If a
    // name appears twice, the later row wins in the map.
    Map oldRows = new HashMap();
    if (m_oldLDS != null)
    {
      for (int i = 0; i < m_oldLDS.getRowCount(); i++)
      {
        oldRows.put(String.valueOf(m_oldLDS.getData(LDSDataSource.NAME, i)), new Integer(i));
      }
    }
    Map newRows = new HashMap();
    for (int i = 0; i < m_newLDS.getRowCount(); i++)
    {
      String name = String.valueOf(m_newLDS.getData(LDSDataSource.NAME, i));
      newRows.put(name, new Integer(i));
      Integer oldRow = (Integer)oldRows.get(name);
      // A kept attribute takes INCLUDE, MINING_TYPE and USAGE_TYPE from the old list. Its other
      // columns stay as read from the table. With no old list, no attribute counts as added, so a
      // first read gives no differences.
      if (oldRow != null)
      {
        int r = oldRow.intValue();
        m_newLDS.setData(LDSDataSource.INCLUDE, i, m_oldLDS.getData(LDSDataSource.INCLUDE, r));
        m_newLDS.setData(LDSDataSource.MINING_TYPE, i, m_oldLDS.getData(LDSDataSource.MINING_TYPE, r));
        m_newLDS.setData(LDSDataSource.USAGE_TYPE, i, m_oldLDS.getData(LDSDataSource.USAGE_TYPE, r));
      }
      else if (m_oldLDS != null)
      {
        addChange(m_newLDS, i, "SYNCRHONIZE_MB_ADDED");
      }
    }
    if (m_oldLDS != null)
    {
      for (int i = 0; i < m_oldLDS.getRowCount(); i++)
      {
        if (!newRows.containsKey(String.valueOf(m_oldLDS.getData(LDSDataSource.NAME, i))))
        {
          addChange(m_oldLDS, i, "SYNCRHONIZE_MB_DROPPED");
        }
      }
    }

    // A missing target takes precedence over other differences.
    if (m_targetAttribute != null && !newRows.containsKey(m_targetAttribute))
    {
      m_action = ACTION_MISSING_TARGET;
    }
    else if (m_changes.getRowCount() > 0)
    {
      m_action = ACTION_DIFFS;
    }
    else
    {
      m_action = ACTION_NO_DIFFS;
    }
  }

  private void addChange(LDSDataSource lds, int row, String actionKey)
  {
    // Each change is appended at the end, so added attributes come first in the order of the new
    // list, then dropped ones in the order of the old list.
    int r = m_changes.getRowCount();
    m_changes.addRows(r, 1);
    m_changes.setData(DiffLDSDataSource.NAME, r, lds.getData(LDSDataSource.NAME, row));
    m_changes.setData(DiffLDSDataSource.DATA_TYPE, r, lds.getData(LDSDataSource.DATA_TYPE, row));
    m_changes.setData(DiffLDSDataSource.MINING_TYPE, r, lds.getData(LDSDataSource.MINING_TYPE, row));
    m_changes.setData(DiffLDSDataSource.VALIDATION_ACTION, r, ResourceUtilities.getUILabel(actionKey));
  }

  /**
   * @return ACTION_NO_DIFFS, ACTION_DIFFS or ACTION_MISSING_TARGET
   */
  public int getValidationAction()
  {
    return m_action;
  }

  public LDSDataSource getOldLDSDataSource()
  {
    return m_oldLDS;
  }

  public LDSDataSource getNewLDSDataSource()
  {
    return m_newLDS;
  }

  public DiffLDSDataSource getChangesLDSDataSource()
  {
    return m_changes;
  }

  public int getCaseCountForNewLDSDataSource()
  {
    return m_caseCount;
  }

  public TargetValueDataSource getTargetValueDataSource()
  {
    return m_targetValues;
  }

  public TargetValueCostMatrixDataSource getTargetValueCostMatrixDataSource()
  {
    return m_targetValueCostMatrix;
  }
}
