package oracle.dmt.dm4j.wizard.director.minings;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.datamining.base.Model;
import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.datasources.TargetValueCostMatrixDataSource;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;

/**
 * Checks the data of the data step against the signature of a model: it reads the attributes of
 * the model and of the data and lists the model attributes the data lacks. The target attribute
 * of the model counts only when the data must hold it (to test a model); with target values
 * wanted, the values of the target in the data are read too.
 */
public class ValidateDataToModelProcess extends LongRunningProcess
{
  private DataState m_dataState;
  private Model     m_model;
  private boolean   m_needTargetValues;
  private boolean   m_targetRequired;

  private LDSDataSource                   m_modelLDS;
  private LDSDataSource                   m_dataLDS;
  private Vector                          m_missingAttributes;
  private TargetValueDataSource           m_targetValues;
  private TargetValueCostMatrixDataSource m_targetValueCostMatrix;

  /**
   * @param needTargetValues true to read the values of the model's target from the data
   * @param targetRequired true when the data must hold the model's target attribute
   */
  public ValidateDataToModelProcess(DataState dataState, Model model, boolean needTargetValues,
                                    boolean targetRequired)
  {
    m_dataState = dataState;
    m_model = model;
    m_needTargetValues = needTargetValues;
    m_targetRequired = targetRequired;
  }

  public void run()
  {
    Connection connection = null;
    try
    {
      // This connection serves the model attributes and the target values, and is closed in
      // finally. The data attributes are read through getDbConnection.
      connection = DM4JConnectionManager.getConnection();
      String schema = m_dataState.getSelectedSchemaName();
      String table = m_dataState.getSelectedTableName();

      m_modelLDS = new LDSDataSource(connection, m_model);
      m_modelLDS.run();
      if (m_modelLDS.getException() != null)
      {
        throw m_modelLDS.getException();
      }
      // On a cancel, m_missingAttributes stays null, so getMissingAttributes returns null instead
      // of an empty list.
      if (isCancelled())
      {
        return;
      }
      m_dataLDS = new LDSDataSource(DM4JConnectionManager.getDbConnection(), null, schema, table,
                                    false, true, false, true);
      m_dataLDS.run();
      if (m_dataLDS.getException() != null)
      {
        throw m_dataLDS.getException();
      }
      if (isCancelled())
      {
        return;
      }

      // Names are compared as exact strings, so case must match between the model and the table.
      Set dataNames = new HashSet();
      for (int i = 0; i < m_dataLDS.getRowCount(); i++)
      {
        dataNames.add(String.valueOf(m_dataLDS.getData(LDSDataSource.NAME, i)));
      }
      String target = m_modelLDS.getTargetAttributeName();
      m_missingAttributes = new Vector();
      for (int i = 0; i < m_modelLDS.getRowCount(); i++)
      {
        String name = String.valueOf(m_modelLDS.getData(LDSDataSource.NAME, i));
        // When the target is not required, the model's target is skipped, so data without it is
        // not reported as lacking it.
        if (!m_targetRequired && name.equals(target))
        {
          continue;
        }
        if (!dataNames.contains(name))
        {
          m_missingAttributes.add(name);
        }
      }

      // Target values are read only when the data holds the target. Otherwise both target getters
      // return null.
      if (m_needTargetValues && target != null && dataNames.contains(target))
      {
        m_targetValues = new TargetValueDataSource(connection, schema, table, target);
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
   * @return the names of the model attributes the data lacks
   */
  public Vector getMissingAttributes()
  {
    return m_missingAttributes;
  }

  public LDSDataSource getModelLDSDataSource()
  {
    return m_modelLDS;
  }

  public LDSDataSource getDataLDSDataSource()
  {
    return m_dataLDS;
  }

  public TargetValueDataSource getTargetValuesDataSource()
  {
    return m_targetValues;
  }

  public TargetValueCostMatrixDataSource getTargetValueCostMatrixDataSource()
  {
    return m_targetValueCostMatrix;
  }
}
