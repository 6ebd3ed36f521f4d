package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Iterator;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.steps.AbstractStep;
import oracle.dmt.dm4j.activity.steps.ApplyStep;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.commonsteps.DataStateError;

/**
 * The data step of a mining wizard: the schema and table (or view) the mining object is built
 * from or applied to, whether the data has several records per case, and, once the attributes
 * were read, their logical data specification and the number of cases.
 */
public class DataState extends WizardStepState
{
  private StringBuffer m_schemaName = new StringBuffer(0);
  private StringBuffer m_tableName = new StringBuffer(0);
  private Vector       m_schemaNames = new Vector();
  private Vector       m_tableNames = new Vector();
  private boolean      m_multipleRecordCaseFormat = false;
  private int          m_caseCount = 0;

  protected LDSDataSource m_ldsDataSource;

  public DataState(WizardState wizardState, String name, StepType type)
  {
    super(wizardState, name, type);
  }

  //------------------------------------------------------------------------
  // Loading
  //------------------------------------------------------------------------

  /**
   * The data source of the mining object being rebuilt is set by its loader; here only the lists
   * to choose from are read.
   */
  protected void loadOld() throws Exception
  {
    loadSchemaNames();
    if (m_schemaName.length() > 0)
    {
      loadTableNames();
    }
  }

  /**
   * Reads the schemas and selects the data source the wizard was launched with: the input of the
   * activity step, the object of the context menu, or else the user's schema and its first table.
   */
  protected void loadNew() throws Exception
  {
    loadSchemaNames();
    BrowserContext bc = getparentWizardState().getBrowserContext();
    ComplexDataStructure input = getInputCDS();
    if (input != null)
    {
      setSelectedSchemaName(input.getCaseSchema());
      setSelectedTableName(input.getCaseTable());
      // the build, apply or test reads its input through the view that its step made (with the
      // nested rows of a text step's terms), on which the data usage view and its code are made
      AbstractStep build = bc.getActivity() == null ? null : bc.getActivity().findBuildStep();
      if (build == null && bc.getActivity() != null)
      {
        build = bc.getActivity().findApplyStep();
      }
      if (bc.getActivity() != null && (build == null || input != bc.getActivity().findPreviousTransformStepOutput(build)))
      {
        build = bc.getActivity().findTestMetricStep();
      }
      if (build != null && build.getOutputDataDescriptor() != null &&
          (input == bc.getActivity().findPreviousTransformStepOutput(build) ||
           input == bc.getActivity().findSplitTestOutput(build)))
      {
        setSelectedTableName(build.getOutputDataDescriptor().getCaseTable());
        // an apply step that joined the copied columns of the apply data reads the view it made
        if (build instanceof ApplyStep && ((ApplyStep)build).getOutputDataUsageView() != null)
        {
          setSelectedTableName(((ApplyStep)build).getOutputDataUsageView().getName());
        }
      }
    }
    else
    {
      String schema = (bc != null && bc.getSchemaName() != null) ? bc.getSchemaName()
                      : DM4JConnectionManager.getUser();
      setSelectedSchemaName(schema);
      if (bc != null && bc.getDataSourceName() != null)
      {
        setSelectedTableName(bc.getDataSourceName());
      }
    }
  }

  protected void loadSchemaNames() throws Exception
  {
    m_schemaNames = DatabaseMetadata.getAccessibleSchemas(getparentWizardState().getConnection());
  }

  protected void loadTableNames() throws Exception
  {
    m_tableNames = DatabaseMetadata.getAccessableTablesAndViews(getparentWizardState().getConnection(),
                                                                m_schemaName.toString());
  }

  //------------------------------------------------------------------------
  // Launch
  //------------------------------------------------------------------------

  /**
   * @return the input data of the activity step the wizard runs for, or null
   */
  public ComplexDataStructure getInputCDS()
  {
    BrowserContext bc = getparentWizardState().getBrowserContext();
    if (bc != null && LaunchPoint.ACTIVITY_GUIDE.equals(bc.getLaunchPoint()) &&
        bc.getInputDataDescriptor() instanceof ComplexDataStructure)
    {
      return bc.getInputDataDescriptor();
    }
    return null;
  }

  /**
   * @return false when the data source is given by the launch (an activity step, or the context
   * menu of a table)
   */
  public boolean allowDataSelection()
  {
    BrowserContext bc = getparentWizardState().getBrowserContext();
    if (bc == null)
    {
      return true;
    }
    if (LaunchPoint.ACTIVITY_GUIDE.equals(bc.getLaunchPoint()))
    {
      return false;
    }
    return !(LaunchPoint.CONTEXT_MENU.equals(bc.getLaunchPoint()) && bc.getDataSourceName() != null);
  }

  /**
   * @return false when the data comes from an activity step, whose data is one record per case
   */
  public boolean allowDataFormatSelection()
  {
    return getInputCDS() == null;
  }

  //------------------------------------------------------------------------
  // Selection
  //------------------------------------------------------------------------

  public Vector getSchemaNames()
  {
    return (Vector)m_schemaNames.clone();
  }

  public Vector getTableNames()
  {
    return (Vector)m_tableNames.clone();
  }

  public String getSelectedSchemaName()
  {
    return m_schemaName.toString();
  }

  /**
   * A new schema reads its tables and selects the first.
   */
  public void setSelectedSchemaName(String schemaName) throws Exception
  {
    if (schemaName != null && !schemaName.equals(m_schemaName.toString()))
    {
      setDirty();
      m_schemaName = new StringBuffer(schemaName);
      loadTableNames();
      setSelectedTableName(m_tableNames.isEmpty() ? "" : (String)m_tableNames.firstElement());
    }
  }

  public String getSelectedTableName()
  {
    return m_tableName.toString();
  }

  /**
   * A new table drops the attributes read from the old one.
   */
  public void setSelectedTableName(String tableName) throws Exception
  {
    if (tableName != null && !tableName.equals(m_tableName.toString()))
    {
      setDirty();
      m_tableName = new StringBuffer(tableName);
      m_ldsDataSource = null;
      m_caseCount = 0;
    }
  }

  public boolean isSchemaNameValid(String schemaName)
  {
    return contains(m_schemaNames, schemaName);
  }

  public boolean isTableNameValid(String tableName)
  {
    return contains(m_tableNames, tableName);
  }

  private static boolean contains(Vector names, String name)
  {
    for (Iterator it = names.iterator(); it.hasNext(); )
    {
      if (String.valueOf(it.next()).equals(name))
      {
        return true;
      }
    }
    return false;
  }

  public boolean isMultipleRecordCaseFormat()
  {
    return m_multipleRecordCaseFormat;
  }

  public void setMultipleRecordCaseFormat(boolean multipleRecordCaseFormat)
  {
    if (m_multipleRecordCaseFormat != multipleRecordCaseFormat)
    {
      setDirty();
      m_multipleRecordCaseFormat = multipleRecordCaseFormat;
    }
  }

  private void setDirty()
  {
    if (getState() == StepStateType.VALIDATED)
    {
      setState(StepStateType.DIRTY);
    }
  }

  //------------------------------------------------------------------------
  // Attributes and cases
  //------------------------------------------------------------------------

  public LDSDataSource getLDSDataSource()
  {
    return m_ldsDataSource;
  }

  public void setLDSDataSource(LDSDataSource ldsDataSource)
  {
    m_ldsDataSource = ldsDataSource;
  }

  public int getCaseCount()
  {
    return m_caseCount;
  }

  public void setCaseCount(int caseCount)
  {
    m_caseCount = caseCount;
  }

  /**
   * @return the number of attributes read from the data source
   */
  public int getAttributeCountFromLDSDataSource()
  {
    return (m_ldsDataSource == null) ? 0 : m_ldsDataSource.getRowCount();
  }

  /**
   * @return the indexes of the attributes that cannot serve as sequence attribute
   */
  public Vector getInEligibleTextSequenceAttributes(boolean checkSequence)
  {
    return (m_ldsDataSource == null) ? new Vector()
           : m_ldsDataSource.getInEligibleTextSequenceAttributes(checkSequence);
  }

  //------------------------------------------------------------------------
  // Validation
  //------------------------------------------------------------------------

  /**
   * The schema must be one the user can access, and the table must exist in it.
   */
  public void validate(Vector validations) throws Exception
  {
    String schemaName = m_schemaName.toString();
    String tableName = m_tableName.toString();
    if (getInputCDS() == null)
    {
      if (!isSchemaNameValid(schemaName))
      {
        validations.add(new StateValidation(DataStateError.SCHEMA_NOT_IN_DB, new String[] { schemaName }));
      }
      else if (tableName.length() == 0 ||
               !DatabaseMetadata.datasourceExists(getparentWizardState().getConnection(), schemaName, tableName))
      {
        validations.add(new StateValidation(DataStateError.TABLE_NOT_IN_DB, new String[] { tableName }));
      }
    }
    if (!ValidationUtil.validationsContainsErrors(validations))
    {
      setState(StepStateType.VALIDATED);
    }
  }
}
