/*
 * Holds the wizard's data-usage step: the chosen target table and column, the table model that
 * marks input columns, and values taken from that model when the step is validated. validate
 * checks the target (only for activity types that need one) and at least one input column, sets
 * the step VALIDATED or DIRTY, then snapshots the related tables, text column, text table and
 * sparse flag from the table model. Changing the target through its setters moves a validated step
 * back to DIRTY. For some classification types, postValidate extracts the target's distinct values
 * behind a progress dialog and hands them to the target-value step. createHeuristicsDataSource
 * builds statistics over temporary structures that cleanUp drops.
 */
package oracle.dmt.dm4j.activity.wizard.state;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.datamining.resource.Connection;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.RelationshipType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.activity.wizard.steps.DataUsageTableModel;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.CDSStatsDataSource;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.DataUsageError;
import oracle.dmt.dm4j.wizard.validation.miningsteps.TargetStateError;

public class DataUsageState extends WizardStepState
{
  /**
   * Source for both input validation and the snapshot in validate, so it must be set before
   * validate, validateInputs or composeRelatedTables run, or they throw NullPointerException.
   */
  private DataUsageTableModel m_tableModel;
  
  /**
   * Null until validate runs; each validate replaces it with fresh copies of the model's tables.
   */
  private Vector _tables = null;
  private Table _targetTable = null;
  private Column _targetColumn = null;
  /**
   * Structure built by the last createHeuristicsDataSource call; cleanUp drops it in the database.
   */
  private ComplexDataStructure m_cds = null;
  private CDSStatsDataSource _statsDs = null;
  private Column _textColumn = null;
  private Table _textTable = null;
  private boolean _sparseInputsExist = false;
  /**
   * Keeps insertion order of the alias entries.
   */
  private LinkedHashMap _aliasMappings = new LinkedHashMap();
  /**
   * True unless the four-argument constructor passes another value.
   */
  private boolean m_hidePage = true;

  public DataUsageState(WizardState iParentState,
                        String      iDisplayString,
                        StepType    iStepType) 
  {
    super(iParentState, iDisplayString, iStepType);
  }
  
  public DataUsageState(WizardState iParentState,
                        String      iDisplayString,
                        StepType    iStepType,
                        boolean     iHidePage)
  {
    super(iParentState, iDisplayString, iStepType);
    m_hidePage = iHidePage;
  }

  public LinkedHashMap getAliasMappings()
  {
    return _aliasMappings;
  }

  public void resetAliasMappings()
  {
    // A new map replaces the old one, so a caller still holding the map from getAliasMappings
    // keeps the old entries.
    _aliasMappings = null;
    _aliasMappings = new LinkedHashMap();
  }
  
  public void setTargetColumn(Column column)
  {
    // Compares references, so passing the same Column instance again leaves the state alone; only
    // a VALIDATED step drops to DIRTY, and other states are kept.
    if (_targetColumn != column)
    {
      if (getState() == StepStateType.VALIDATED)
        setState(StepStateType.DIRTY);

      _targetColumn = column;
    }
  }

  public Column getTargetColumn()
  {
    return _targetColumn;
  }
  
  public void setStatsDataSource(CDSStatsDataSource ds)
  {
    _statsDs = ds;  
  }
  
  public CDSStatsDataSource getStatsDataSource()
  {
    return _statsDs;
  }
  
  public void setTargetTable(Table table)
  {
    if (_targetTable != table)
    {
      if (getState() == StepStateType.VALIDATED)
        setState(StepStateType.DIRTY);

      _targetTable = table;
    }
  }

  public Table getTargetTable()
  {
    return _targetTable;
  }

  public void setDataUsageTableModel(DataUsageTableModel iTableModel)
  {
    m_tableModel = iTableModel;
  }
  
  public DataUsageTableModel getDataUsageTableModel()
  {
    return m_tableModel;  
  }
  
  /**
   * Validates the data usage state
   */
  public void validate(Vector errors) throws Exception
  {
    // The cast assumes the parent is a build-activity wizard; any other parent throws
    // ClassCastException.
    BuildActivityWizardState buildActivityState = (BuildActivityWizardState)getparentWizardState();
 
    // The target is checked only when the caller passes an empty vector and the model step's
    // activity type needs a target.
    if ((errors.isEmpty()) && isTargetRequired(buildActivityState))
    {
      validateTarget(errors);
    }

    // Inputs are checked only when nothing has been added yet, so a missing target hides a
    // missing-input error.
    if (errors.isEmpty())
    {
      validateInputs(errors);
    }

    if (!ValidationUtil.validationsContainsErrors(errors))
    {
      setState(StepStateType.VALIDATED);
    }
    else
    {
      setState(StepStateType.DIRTY);
    }
    
    // The snapshot is taken whether or not validation passed, so getTables and the text getters
    // reflect the last validate call.
    _tables = null;
    _tables = composeRelatedTables();
    setTextColumn(m_tableModel.getTextColumn());  
    setTextTable(m_tableModel.getTextTable());
    setSparseInputsExist(m_tableModel.getSparseInputsExist());
  }
  
  protected void setSparseInputsExist(boolean sparseExists)
  {
    _sparseInputsExist = sparseExists;
  }
  
  public boolean getSparseInputsExist()
  {
    return _sparseInputsExist;  
  }
  
  protected void setTextTable(Table table)
  {
    _textTable = table;  
  }
  
  public Table getTextTable()
  {
    return _textTable;  
  }
  
  protected void setTextColumn(Column col)
  {
    _textColumn = col;  
  }
  
  public Column getTextColumn()
  {
    return _textColumn;  
  }
  
  public boolean isTargetRequired(BuildActivityWizardState buildActivityState)
  {
    // Reads the activity type from the model step, not from the parent state as postValidate does.
    ModelState modelState = (ModelState) buildActivityState.getStep(ActivityStepType.MODEL_STEP);
    ActivityType activityType = modelState.getActivityType();
    
    // Six types need a target; any other type returns false.
    if ((activityType == ActivityType.ADAPTIVE_NAIVE_BAYES) || 
        (activityType == ActivityType.DECISION_TREE) || 
        (activityType == ActivityType.NAIVE_BAYES) ||
        (activityType == ActivityType.SVM_CLASSIFICATION) ||
        (activityType == ActivityType.SVM_REGRESSION) ||
        (activityType == ActivityType.ATTRIBUTE_IMPORTANCE))
      return true;
    else
      return false;
  }
   
 private void validateTarget(Vector iValidations)
 {  
    // Only the table is checked; a null target column is not reported here.
    if (_targetTable == null)
    {
      try
      {
        // If building the validation throws, the stack trace is printed and nothing is added, so
        // validate proceeds as if the target were present.
        iValidations.add(new StateValidation(TargetStateError.TARGET_EMPTY));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  private void validateInputs(Vector iValidations)
  {
    // Scans tables in model order and stops at the first column marked as input; an empty table
    // list or tables with no input column produce the error below.
    Iterator tableIter = m_tableModel.getTables().iterator();
    boolean atLeastOneInput = false;
    
    while (tableIter.hasNext())
    {
      Table curTable = (Table)tableIter.next();
      Map columnMap = curTable.getColumns();
      Iterator iter = columnMap.entrySet().iterator();
      
      while (iter.hasNext())
      {
        Column columnItem = ((Column)((Map.Entry)iter.next()).getValue());
        
        if (columnItem.getIsInput())
        {
          atLeastOneInput = true;
          break;
        }
      }
      
      if (atLeastOneInput)
        break;
    }
    
    if (!atLeastOneInput)
    {
      try
      {
        iValidations.add(new StateValidation(DataUsageError.DATA_USAGE_NOT_ENOUGH_ATTRIBUTES));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Copies the model's tables, keeping those with columns or with a relationship of type 0
   */
  private Vector composeRelatedTables()
  {
    Iterator tableIterator;
    Vector relatedTables = null;
    
    tableIterator = m_tableModel.getTables().iterator();
    
    if (tableIterator.hasNext())
    {
      relatedTables = new Vector();
      
      while (tableIterator.hasNext())
      {
        Table currentDefinitionTable = (Table)tableIterator.next();
        // Each table is copied, so later edits in the table model do not change the snapshot.
        Table duplicatedTable = new Table(currentDefinitionTable, true);
        
        // A copy with columns is always kept; a copy with no columns is kept only when its
        // relationship is the case table.
        if (!duplicatedTable.getColumns().isEmpty())
        {
          relatedTables.add(duplicatedTable);
        }
        else if (duplicatedTable.getRelationship().getTypeValue() == RelationshipType.CASE_TABLE)
        {
          relatedTables.add(duplicatedTable);
        }
      }
    }
    
    return relatedTables;
  }
  
  public Vector getTables()
  {
    return _tables;  
  }
  
  
  /**
   * Only resets the state to LOADED; no data is reread.
   */
  public void refresh() throws Exception
  {
    setState(StepStateType.LOADED);
  }


  public void load() throws Exception
  {
    setState(StepStateType.LOADED);
  }

public boolean postValidate(Vector errors) throws Exception
{
  boolean isValid = true;
  
  BuildActivityWizardState state = (BuildActivityWizardState)getparentWizardState();
  ActivityType type = state.getActivityType();

  // A subset of the types needing a target: SVM regression and attribute importance skip
  // extraction and return true.
  if ((type == ActivityType.NAIVE_BAYES) || (type == ActivityType.ADAPTIVE_NAIVE_BAYES) || (type == ActivityType.SVM_CLASSIFICATION) ||
      (type == ActivityType.DECISION_TREE))
  {
    // Reads _targetTable and _targetColumn from the enclosing state, so both must be set; a null
    // there ends in the catch below and is stored with setException.
    class TargetValuesThread extends LongRunningProcess
    {
      public void run()
      {
        Connection conn = null;
        
        try
        {
          conn  = DM4JConnectionManager.getConnection();
          
          TargetValueDataSource tvDataSource = new TargetValueDataSource(conn, _targetTable.getSchema(), 
                                                                         _targetTable.getName(), _targetColumn.getName());
          tvDataSource.run();
          
          // Checked after the query so values from a cancelled run are never stored in the
          // target-value step.
          if (getProgressBar().hasUserCancelled())
            return;
            
          TargetValueState targetValuesState = (TargetValueState)getparentWizardState().getStep(ActivityStepType.TARGET_VALUE_STEP); 
          targetValuesState.setTargetValues(tvDataSource);
        }
        catch(Exception e)
        {
          setException(e);
        }
      
        finally
        {
          try
          {
            conn.close();
          }
          catch(Exception e)
          {
            // not much we can do here
          }
          
          // Done status is set in finally so the progress dialog ends on success, failure and
          // cancel alike.
          getProgressBar().setDoneStatus();
        }
      }
    }
    
    TargetValuesThread thread = new TargetValuesThread();
    ProgressBar progress = new ProgressBar(BrowserFrame.getMainFrame(),
                                          DM4JResourceUtilities.getActivityUIString("TARGET_VALUE_EXTRACT_DIALOG_TITLE"),
                                          thread, true);
    thread.setProgressBar(progress);
    progress.start(DM4JResourceUtilities.getActivityUIString("TARGET_VALUE_EXTRACT_DESCRIPTION"), null);
    
    // An exception recorded by the thread is thrown to the caller before cancellation is checked.
    if (thread.getException() !=  null)
      throw thread.getException(); 
    if (progress.hasUserCancelled())
    {
      // the user canceled the extracting of target values
      // mark the step state invalid, but leave the entered values
      setState(StepStateType.DIRTY);
      isValid = false;
    }
  }
  
  return isValid;  
}

public CDSStatsDataSource createHeuristicsDataSource(java.sql.Connection iConn,
                                                     Vector iTables,
                                                     Table iTargetTable,
                                                     Column iTargetColumn) throws Exception
{
  String caseIdName = ActivityUtils.getCaseIdName();
  // The 2D source and transactional sources are built on the caller's connection before the old
  // structure is dropped.
  Table temp2dTable = ActivityUtils.create2dDataSource(iConn, iTables, caseIdName, iTargetTable, iTargetColumn);
  ArrayList actionTables = ActivityUtils.createTxnDataSources(iConn, iTables, caseIdName, iTargetTable, iTargetColumn);
  // Drops the structure from the previous call before m_cds is replaced, so only the newest one
  // stays in the database.
  cleanUp();
  
  m_cds = ActivityUtils.createComplexDataStructure(temp2dTable, actionTables, caseIdName);
  _statsDs = new CDSStatsDataSource(iConn, m_cds, temp2dTable);
  // Statistics are computed here, before the data source is stored and returned.
  _statsDs.run();
  
  return _statsDs;
}

public void cleanUp()
{
  // Nothing happens when no structure has been built yet.
  if (m_cds != null)
  {
    java.sql.Connection conn = null;
    
    try
    {
      // Uses its own connection, not the one given to createHeuristicsDataSource; drop failures
      // are printed and not rethrown.
      conn = DM4JConnectionManager.getDbConnection();
      m_cds.drop(conn);
    }
    catch (Exception e1)
    {
      e1.printStackTrace(); 
    }
    finally
    {
      if (conn != null)
      {
        try
        {
          conn.close();
        }
        catch (Exception e2)
        {
          //nothing  
        }
      }
    }
  }
}

/**
 * Cache of the DM4JPage class, filled on the first enablePage call.
 */
static Class dm4JPageClass;

/**
 * Shows or hides the data step page in the wizard
 */
protected void enablePage(boolean enabled)
{
  WizardState parentState = getparentWizardState();
  BaseWizard wizard = parentState.getWizard();
  int pageCount = wizard.getPageCount();
  
  Class currentClass = dm4JPageClass == null ? 
    (dm4JPageClass = DataUsageState.classForName("oracle.dmt.dm4j.wizard.steps.DM4JPage")) : 
    dm4JPageClass;
    
  WizardPage currentPage = null;
  DM4JPage currentDM4JPage = null;
  
  // Every page that is a DM4JPage with the data step type is enabled and shown, or disabled and
  // hidden, together; other pages are left alone.
  for (int i = 0; i < pageCount; i++)
  {
    currentPage = wizard.getPageAt(i);
    
    if (currentClass.isInstance(currentPage))
    {
      currentDM4JPage = (DM4JPage)currentPage;
      
      if (currentDM4JPage.getStepType().equals(StepType.DATA_STEP))
      {
        currentDM4JPage.setEnabled(enabled);
        currentDM4JPage.setVisible(enabled);
      }
    }
  }
}

static Class classForName(String iClassName)
{
  try
  {
    return Class.forName(iClassName);
  }
  catch (ClassNotFoundException exception)
  {
    // Turns the checked exception into an Error, so callers need no try block.
    throw new NoClassDefFoundError(exception.getMessage());
  }
}
}
