/*
 * Holds the data-source step of an activity wizard: the chosen schema and table, the unique
 * identifier column, sampling settings and the tables derived from them. load runs a worker under
 * a progress bar that lists accessible schemas, picks a default schema (which reloads the table
 * list and default table), then builds the column data source. validate checks schema, table,
 * unique identifier and visible columns in stages and marks the step VALIDATED or DIRTY.
 * postValidate saves the choice as user preferences, then by parent wizard kind samples the case
 * table, extracts target values, or collects apply and supplemental tables, each through a worker
 * that shares this object's fields.
 */
package oracle.dmt.dm4j.activity.wizard.state;

import java.awt.Component;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.datamining.MiningObject;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.datamining.supervised.regression.RegressionModel;
import javax.swing.JOptionPane;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JUnableToFindTargetAttributeException;
import oracle.dmt.dm4j.DM4JUserHasCanceledException;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.wizard.BuildActivityWizard;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.activity.wizard.steps.RelatedDataSourcePage;
import oracle.dmt.dm4j.activity.wizard.steps.SupplementalsTableModel;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.datasources.CDSStatsDataSource;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.TableColumnsDataSource;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.commonsteps.DataStateError;

public class DataSourceState extends DataState
{
  /**
   * Selected schema, empty until one is chosen; it is replaced rather than edited, and its string
   * form is compared to detect a real change.
   */
  private StringBuffer _schemaName = new StringBuffer(0);

  private StringBuffer _tableName = new StringBuffer(0);
  private StringBuffer _tableComment = new StringBuffer(0);
  /**
   * Schemas read from the database; validateSchemaName accepts only names found here.
   */
  private Vector _schemaNames = new Vector();

  /**
   * Tables and views of the selected schema; validateTableName accepts only names found here.
   */
  private Vector _tableNames = new Vector();
  /**
   * Set from the column data source at the end of validate; sampling and GetTablesThread read it.
   */
  private Table _caseTable = null;
  /**
   * Sampled copy made by postValidate in build wizards; cleanUp drops it from the database.
   */
  private Table _sampledCaseTable = null;
  private Column _uniqueIdentifier = null;
  /**
   * When true a unique identifier must be chosen; when false, a table column carrying the case id
   * name is reported as a conflict.
   */
  private boolean _isUsingUniqueIdentifier = true;
  /**
   * Reset by every load to random sampling with the user's preferred sample size, overwriting
   * earlier choices.
   */
  private int _samplingType;
  private int _samplingSize;
  /**
   * Filled only in apply wizards, from GetTablesThread.
   */
  private Vector _applyTables = null;

  private Vector _supplementalTables = null;

  /**
   * Column metadata of the selected table; null while loadColumnsDataSource runs and after it
   * fails.
   */
  private TableColumnsDataSource m_columnsDataSource;

  /**
   * When true, launching from the context menu with a data source name hides the data step pages.
   */
  private boolean m_hidePage = true;

  public DataSourceState(WizardState parentWizardState, String sStepName, StepType stepType) {
    super(parentWizardState, sStepName, stepType);
  }
  
  public DataSourceState(WizardState parentWizardState, String sStepName, StepType stepType, boolean hidePage) {
    super(parentWizardState, sStepName, stepType);
    m_hidePage = hidePage;
  }

  public Vector getApplyTables() {
    return _applyTables;
  }

  public Vector getSupplementalTables() {
    return _supplementalTables;
  }
  
  /**
   * Schema is always checked; each later stage runs only while the list is still empty, so only
   * the first failing stage reports. Unique identifier and column checks apply only to build
   * wizards, and the identifier check is skipped for association rules. Needs a loaded column data
   * source, since the case table is taken from it even when validation fails.
   */
  public void validate(Vector validations) throws Exception {
    validateSchemaName(validations);
    
    if (validations.isEmpty()) {
      validateTableName(validations);
    }

    WizardState wState = getparentWizardState();
    boolean isAssociationRules = false;
    if (wState instanceof BuildActivityWizardState) {
      // The model step's activity type decides whether the unique identifier is required.
      ModelState mState = (ModelState)(getparentWizardState()).getStep(ActivityStepType.MODEL_STEP);
      if (mState.getActivityType() == ActivityType.ASSOCIATION_RULES) {
        isAssociationRules = true;
      }
      
      if (validations.isEmpty() && !isAssociationRules) {
        validateUniqueIdentifier(validations);
      }
      
      if (validations.isEmpty()) {
        validateSelectedColumns(validations, isAssociationRules);
      }

    }
    
    if (!ValidationUtil.validationsContainsErrors(validations)) {
      setState(StepStateType.VALIDATED);
    }
    else {
      setState(StepStateType.DIRTY);
    }
    
    setCaseTable(m_columnsDataSource.getTable());
  }

  /**
   * Looks for a case-table column whose name equals ActivityUtils.getCaseIdName() ignoring case,
   * then applies rules in order and returns after the first error. With an identifier in use: none
   * chosen, a different name than an existing case id column, a non-integer type for O_CLUSTER, or
   * a data length above 128 are errors. Without one, the mere presence of a case id column is a
   * conflict. Example: table has the case id column and the user picks CUST_ID, giving
   * DATA_CASEID_NAME_CONFLICT.
   */
  private void validateUniqueIdentifier(Vector validations) throws Exception {
    Column col = this.getUniqueIdentifier();
    Column caseID = null;
    
    Iterator content = m_columnsDataSource.getTable().getColumns().entrySet().iterator();
    while (content.hasNext()) {
      Map.Entry currMap = (Map.Entry)content.next();
      Column c = (Column)currMap.getValue();
      if (c.getName().equalsIgnoreCase(ActivityUtils.getCaseIdName())) {
        caseID = c;
        break;
      }
    }
    
    if (getUsingUniqueIdentifier()) {
      if (col == null) {
        validations.add(new StateValidation(DataStateError.DATA_NO_CASEID_SELECTED));
        return;        
      }
      else {
        if (caseID != null) {
          if (!(col.getName().equalsIgnoreCase(caseID.getName()))) {
            validations.add(new StateValidation(DataStateError.DATA_CASEID_NAME_CONFLICT));
            return;            
          }
        }
        ModelState mState = (ModelState)(getparentWizardState()).getStep(ActivityStepType.MODEL_STEP);
        if (mState.getActivityType().equals(ActivityType.O_CLUSTER)) {
          if (!ActivityUtils.isIntegerDataType(col.getDataType())) {
            validations.add(new StateValidation(DataStateError.DATA_NUMBER_REQUIRED));
            return;
          }
        }
        // 128 itself passes; only longer columns fail.
        if (col.getDataLength() > 128) {
          validations.add(new StateValidation(DataStateError.CASE_ID_GREATER_THAN_128));
        }

      }
    }
    else {
      if (caseID != null) {
        validations.add(new StateValidation(DataStateError.DATA_CASEID_NAME_CONFLICT));
        return;
      }
    }

  }
  
  protected void setCaseTable(Table caseTable) {
    _caseTable = caseTable;
  }

  public Table getCaseTable() {
    return _caseTable;
  }
  
  public void setUniqueIdentifier(Column col) {
    _uniqueIdentifier = col;
  }
  
  public Column getUniqueIdentifier() {
    return _uniqueIdentifier;
  }
  
  public void setUsingUniqueIdentifier(boolean flag) {
    _isUsingUniqueIdentifier = flag;
  }
  
  public boolean getUsingUniqueIdentifier() {
    return _isUsingUniqueIdentifier;
  }
  
  /**
   * Scans all attributes until every flag is set, recording whether any column is visible and
   * whether the unique identifier column is visible. A missing visible column or a hidden
   * identifier each add an error. When an identifier is in use the caller has already ensured it
   * is non-null, because a null identifier stops validate before this stage.
   */
  protected void validateSelectedColumns(Vector validations, boolean boolAssocRules) {
    Iterator iter = m_columnsDataSource.getAllAttributes().entrySet().iterator();
    boolean foundOneSelected = false;
    boolean foundNestedSelected = false;
    boolean foundCaseIDSelected = false;
    String uniqueIdName = "";
    if (!boolAssocRules && getUsingUniqueIdentifier()) {
      uniqueIdName = getUniqueIdentifier().getName();
    }
    while (iter.hasNext() && !(foundOneSelected && foundNestedSelected && foundCaseIDSelected)) {
      Map.Entry pairs = (Map.Entry) iter.next();
      Column col = (Column) pairs.getValue();
      if ( col.getIsVisible()) {
        foundOneSelected = true;
      }
      if (ActivityUtils.isNestedDataType(col.getDataType())) {
        foundNestedSelected = true;
      }
      // The identifier counts only when its column is visible, so hiding it yields
      // CASE_ID_MUST_BE_SELECTED.
      if (uniqueIdName.equals(col.getName()) && col.getIsVisible()) {
        foundCaseIDSelected = true;
      }
    }
    
    if (!foundOneSelected) {
      try {
        validations.add(new StateValidation(DataStateError.DATA_NO_COLUMNS_SELECTED));
      }
      catch (Exception error) {
        error.printStackTrace();
      }
    }
    if (!foundCaseIDSelected && !boolAssocRules && getUsingUniqueIdentifier()) {
      try {
        validations.add(new StateValidation(DataStateError.CASE_ID_MUST_BE_SELECTED));
      }
      catch (Exception error) {
        error.printStackTrace();
      }
    }
    
  }

  /**
   * A refresh repeats the full load, so schema, table and sampling settings return to their
   * defaults.
   */
  public void refresh() throws Exception {
    load();
  }

  /**
   * The outcome is read right after start, so this relies on start returning once the worker is
   * done. A worker error is rethrown as is; a cancel leaves the step UNLOADED and throws
   * DM4JUserHasCanceledException.
   */
  public void load() throws Exception {
    DataSourceLoadThread loadDS = new DataSourceLoadThread();
    ProgressBar progressBar =
      new ProgressBar(BrowserFrame.getMainFrame(),
      DM4JResourceUtilities.getActivityUIString("DATA_SOURCE_EXTRACT_DIALOG_TITLE"),
      loadDS, true);
    progressBar.setCancelable(false);
    loadDS.setProgressBar(progressBar);
    progressBar.start(DM4JResourceUtilities.getActivityUIString("DATA_SOURCE_EXTRACT_DESCRIPTION"), null);
    if (loadDS.getException() != null) {
      throw loadDS.getException();
    }
    if (progressBar.hasUserCancelled()) {
      setState(StepStateType.UNLOADED);
      throw new DM4JUserHasCanceledException("User canceled load next step processing.");
    }
	  _samplingSize = UserPreferences.getInstance().getSampleSize();
	  _samplingType = ActivityUtils.SAMPLE_RANDOM;
    setState(StepStateType.LOADED);
  }

  protected void loadSchemaNames() throws Exception {
    _schemaNames =
        DatabaseMetadata.getAccessibleSchemas(getparentWizardState().getConnection());
  }

  /**
   * Does nothing when no schemas were found. Choice order is the browser context schema, then the
   * user's default schema, then the connected user name; selecting an unchanged name reloads
   * nothing.
   */
  protected void loadDefaultSelectedSchemaName() throws Exception {
    if (_schemaNames.isEmpty()) {
      return;
    }
    if (getparentWizardState().getBrowserContext().getSchemaName() != null) {
      setSelectedSchemaName(getparentWizardState().getBrowserContext().getSchemaName());
    }
    else {
      String defaultSchema = UserPreferences.getInstance().getDefaultDataSourceSchema();
      if (defaultSchema != null) {
        setSelectedSchemaName(defaultSchema);
      }
      else {
        setSelectedSchemaName(DM4JConnectionManager.getUser());
      }
    }
  }

  protected void loadTableNames() throws Exception {
    _tableNames =
        DatabaseMetadata.getAccessableTablesAndViews(getparentWizardState().getConnection(),
                                                     _schemaName.toString());
  }

  /**
   * An empty table list clears the selection. Otherwise the order is the browser context data
   * source, then the user's default table, then the first listed table; a default no longer in the
   * list is caught later by validateTableName.
   */
  protected void loadDefaultSelectedTableName() throws Exception {
    if (_tableNames.isEmpty()) {
      setSelectedTableName("");  // Reset to empty
      return;
    }
    if (getparentWizardState().getBrowserContext().getDataSourceName() != null) {
      setSelectedTableName(getparentWizardState().getBrowserContext().getDataSourceName());
      // Hides the data step pages when launched from the context menu with a named data source and
      // hiding is enabled.
      if (m_hidePage && getparentWizardState().getBrowserContext().getLaunchPoint().equals(LaunchPoint.CONTEXT_MENU)) {
        enablePage(false);
      }      
    }
    else {

      String defaultTable = UserPreferences.getInstance().getDefaultCaseTable();
      if (defaultTable != null) {
        setSelectedTableName(defaultTable);
      }
      else {
        setSelectedTableName((String)_tableNames.firstElement());
      }
    }
  }
  
  /**
   * m_columnsDataSource is cleared first, so a failed load leaves it null. With a parent
   * component, progress is shown and failures display a message and are rethrown. Without one, the
   * caller's thread waits on the worker and any error from the worker is rethrown.
   */
  public void loadColumnsDataSource(Component parentComponent) throws Exception{
    
    this.m_columnsDataSource = null;
    
    // Worker that opens its own database connection and builds the column data source on yet
    // another thread, joining it so the metadata is complete before the worker ends. The ui flag
    // is set only when a progress bar was attached, so the no-UI path never touches one.
    class LoadDataSourceThread extends LongRunningProcess {

      private boolean ui = false;

      LoadDataSourceThread(boolean propertyWindow) {
        ui = propertyWindow;
      }

      public void run() {

        Connection con = null;
        try {

          con = DM4JConnectionManager.getDbConnection();

          m_columnsDataSource = new TableColumnsDataSource(con, _schemaName.toString(), _tableName.toString());
          
          // Only build wizards leave nested columns ignored; every other wizard keeps them.
          if( !(getparentWizardState() instanceof BuildActivityWizardState)) {
            m_columnsDataSource.setIgnoreNested(false);
          }

          Thread t = new Thread(m_columnsDataSource);
          t.start();
          t.join();
          if (ui)
            getProgressBar().setDoneStatus();
        }
        catch (Exception e) {
          setException(e);
          if (ui)
            getProgressBar().setDoneStatus();
        }
        finally {
          try {
            // Errors from closing the connection are ignored.
            con.close();
          }
          catch (Exception ignore) {}
        }

      }

    };

    LoadDataSourceThread cdst = new LoadDataSourceThread(parentComponent != null);

    if (parentComponent != null) {

      ProgressBar progressBar = new ProgressBar(parentComponent, "Getting Table Details", cdst, true);
      progressBar.setCancelable(false);
      cdst.setProgressBar(progressBar);
      progressBar.start("", null);


      if (cdst.getException() != null) {
        JOptionPane.showMessageDialog(parentComponent, "Unable to get table information", DM4JVersion.getFullBrowserName(),
                                      JOptionPane.ERROR_MESSAGE);
        throw cdst.getException();
      }


      if (progressBar.hasUserCancelled()) {
      }
    }
    else {
      // Used by DataSourceLoadThread, which already shows its own progress bar, so this waits on
      // the worker directly.
      Thread t = new Thread(cdst);
      t.start();
      t.join();
      if (cdst.getException() != null) {
        throw cdst.getException();
      }
    }


  }

  
  /**
   * Returns a copy so callers cannot change the list that validation checks against.
   */
  public Vector getSchemaNames() {
    return (Vector)_schemaNames.clone();
  }

  public Vector getTableNames() {
    return (Vector)_tableNames.clone();
  }

  public String getSelectedSchemaName() {
    return _schemaName.toString();
  }

  /**
   * Null or an unchanged name is ignored. A real change marks a validated step dirty, then reloads
   * the table list and default table, which can in turn reload table details.
   */
  public void setSelectedSchemaName(String schemaName) throws Exception {
    if (schemaName != null && !schemaName.equals(_schemaName.toString())) {
      if (getState() == StepStateType.VALIDATED) {
        setState(StepStateType.DIRTY);
      }
      _schemaName = new StringBuffer(schemaName);
      loadTableNames();
      loadDefaultSelectedTableName();
    }
  }

  public TableColumnsDataSource getTableColumnsDataSource() {
    return m_columnsDataSource;
  }
  
  public String getSelectedTableName() {
    return _tableName.toString();
  }

  /**
   * Null or an unchanged name is ignored; a change reloads the table comment and calls
   * loadColumnNames.
   */
  public void setSelectedTableName(String tableName) throws Exception {
    if (tableName != null && !tableName.equals(_tableName.toString())) {
      _tableName = new StringBuffer(tableName);
      loadTableComment();
      this.loadColumnNames();
    }
  }

  private void loadTableComment() throws Exception {
    _tableComment =
        new StringBuffer(DatabaseMetadata.getTableComment(getparentWizardState().getConnection(),
                                                          _schemaName.toString(),
                                                          _tableName.toString()));
  }

  /**
   * Adds SCHEMA_NOT_IN_DB with the schema name as its argument when the name is not in the loaded
   * list.
   */
  protected void validateSchemaName(Vector validations) throws Exception {
    String schemaName = _schemaName.toString();
    if (!isSchemaNameValid(schemaName)) {
      String[] args = { schemaName };
      validations.add(new StateValidation(DataStateError.SCHEMA_NOT_IN_DB, args));
      
      
    }
  }

  /**
   * Same check against the loaded table list, adding TABLE_NOT_IN_DB.
   */
  protected void validateTableName(Vector validations) throws Exception {
    String tableName = _tableName.toString();
    if (!isTableNameValid(tableName)) {
      String[] args = { tableName };
      validations.add(new StateValidation(DataStateError.TABLE_NOT_IN_DB, args));
    }
  }

  /**
   * Preferences are saved first, so they persist even if later work fails or is cancelled. Build
   * wizards sample the case table, test wizards extract target values, apply wizards gather
   * tables. A cancel or a handled problem sets DIRTY and returns false; other worker errors are
   * rethrown.
   */
  public boolean postValidate (Vector validations) throws  Exception {
    boolean retVal = true;

    UserPreferences userPrefs = UserPreferences.getInstance();
    userPrefs.setDefaultDataSourceSchema(_schemaName.toString());
    userPrefs.setDefaultCaseTable(_tableName.toString());
    userPrefs.save();
    
    WizardState wState = getparentWizardState(); 
    
    if (wState instanceof BuildActivityWizardState) {
      RelatedDataSourcePage rdsp = ((BuildActivityWizard)getparentWizardState().getWizard()).getRelatedDataSourcePage();
      DataUsageState duState = (DataUsageState)((BuildActivityWizardState)getparentWizardState()).getStep(ActivityStepType.DATA_USAGE_STEP);
      boolean bHidden = !rdsp.isVisible();
 
      // Stats are needed when the related data source page is hidden, or when the identifier is
      // not the primary key, since the uniqueness check below reads them. Example: identifier is
      // the primary key and the page is visible, so no stats are computed.
      boolean getStats = false;
      if (getUsingUniqueIdentifier()) {
        getStats = (!isUniqueIDPrimaryKey(getUniqueIdentifier())) || bHidden;
      }
      else {
        getStats = bHidden;
      }
    
      CreateSampledTableThread sampled = new CreateSampledTableThread(getStats, duState);    
      
      ProgressBar progressBar = new ProgressBar(BrowserFrame.getMainFrame(), "Processing Case Table", sampled, true);
      sampled.setProgressBar(progressBar);

      progressBar.start("", null);
      if (sampled.getException() != null) {
        retVal = false;
        throw sampled.getException();
      }

      if (progressBar.hasUserCancelled()) {
        setState(StepStateType.DIRTY);
        retVal = false;
        return false;      
      }
      // The old sampled table must be dropped before the reference is replaced; cleanUp reads the
      // field, so reversing these lines would drop the new table.
      if (this.getSampledCaseTable() != null ) {
        cleanUp();
      }
      setSampledCaseTable(sampled.getSampledTable());
      
      if (bHidden) {
        duState.setStatsDataSource(sampled.getStats());
      }
      
      // Stats exist here because this same condition forced getStats above.
      if (getUsingUniqueIdentifier() && !isUniqueIDPrimaryKey(getUniqueIdentifier())) {
        if (!isUniqueIDUnique(sampled.getStats())) {
          retVal = false;
          setState(StepStateType.DIRTY);
          int selectedOption = JOptionPane.showOptionDialog(
              null,
              "Unique Identifier is not a primary key and does not appear to be unique.",
              DM4JVersion.getFullBrowserName(),
             JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, null, null);
        }
      }
      
    }

    else if (wState instanceof TestActivityWizardState) {

      TargetValuesThread targetThread = new TargetValuesThread();

      ProgressBar progressBar = new ProgressBar(BrowserFrame.getMainFrame(),
        DM4JResourceUtilities.getActivityUIString("TARGET_VALUE_EXTRACT_DIALOG_TITLE"),
        targetThread, true);

      targetThread.setProgressBar(progressBar);

      progressBar.start(DM4JResourceUtilities.getActivityUIString("TARGET_VALUE_EXTRACT_DESCRIPTION"), null);

      if (targetThread.getException() != null) {
        retVal =  false;
        //The target column was not found, tell the user and set state to Dirty
        if (targetThread.getException() instanceof DM4JUnableToFindTargetAttributeException) {
          setState(StepStateType.DIRTY);
          int selectedOption = JOptionPane.showOptionDialog(
              null,
              "Unable to find target attribute in selected table.",
              DM4JVersion.getFullBrowserName(),
             JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, null, null);           
             return false;
        } else {
           throw targetThread.getException(); 
        }
      }

      if (progressBar.hasUserCancelled()) {
        retVal =  false;
        setState(StepStateType.DIRTY);
        return false;
      }     
    }
    else if (wState instanceof ApplyActivityWizardState) {
      SupplementalsState ss = (SupplementalsState)((ApplyActivityWizardState)getparentWizardState()).getStep(ActivityStepType.SUPPLEMENTALS_STEP);
  
      
      GetTablesThread thread = new GetTablesThread();
  
      ProgressBar progressBar = new ProgressBar(BrowserFrame.getMainFrame(),
                                                DM4JResourceUtilities.getActivityUIString(
          "APPLY_SUPPLEMENTALS_PROGRESS_TEXT"),
                                                thread, true);
      thread.setProgressBar(progressBar);
      progressBar.start(DM4JResourceUtilities.getActivityUIString(
                    "TARGET_VALUE_EXTRACT_DESCRIPTION"), null);
      if (thread.getException() != null) {
        retVal = false;
        throw thread.getException();
      }
      if (progressBar.hasUserCancelled()) {
        retVal = false;
        setState(StepStateType.DIRTY);
        return false;
      }

      // Both lists come from the worker; the supplemental list seeds the supplementals step's
      // table model.
      _supplementalTables = thread.getSupplementalTables();      
      _applyTables = thread.getApplyTables();
      
      ss.setSupplementalsTableModel(new SupplementalsTableModel(0, _supplementalTables));
      
    }
    

  return retVal;
    
  }

  /**
   * Case-sensitive name match against the data source's primary key; false when the table has
   * none.
   */
  private boolean isUniqueIDPrimaryKey(Column col) {
    Column pk = getTableColumnsDataSource().getPrimaryKey();
    
    if (pk != null && pk.getName().equals(col.getName())) {
      return true;
    }
    return false;
  }

  /**
   * A column with the case id name counts as unique. Otherwise its distinct count from the stats
   * is compared with the total row count. Example: 1000 rows and 998 distinct values gives false.
   */
  private boolean isUniqueIDUnique(CDSStatsDataSource stats) throws Exception {
    boolean retVal = true;
    
    Column col = getUniqueIdentifier();
    
    if (0 == ActivityUtils.getCaseIdName().compareTo(col.getName())) {
      return true;
    }
    
    if (!isUniqueIDPrimaryKey(col)) {
      int unique = stats.getAttributeDistinctCount(col.getName());
      int total = stats.getTotalTableRowCount(getparentWizardState().getConnection());
      
      if (total != unique) {
        retVal = false;
      }
    }
    return retVal;
  }
  
  /**
   * Exact, case-sensitive match against the loaded schema names.
   */
  public boolean isSchemaNameValid(String schemaName) {
    Iterator iter = _schemaNames.iterator();
    boolean exists = false;


    while (iter.hasNext() && !exists) {

      String name = (String)iter.next();
      if (schemaName.equals(name)) {
        exists = true;
      }

    }

    return exists;

  }

  public boolean isTableNameValid(String tableName) {
    Iterator iter = _tableNames.iterator();
    boolean exists = false;


    while (iter.hasNext() && !exists) {

      String name = (String)iter.next();
      if (tableName.equals(name)) {
        exists = true;
      }

    }

    return exists;
  }
  
  /**
   * Walks every wizard page and sets both enabled and visible on each DM4JPage of the DATA_STEP
   * type, so false hides every data step page.
   */
  protected void enablePage(boolean enable) {
    BaseWizard bw=  getparentWizardState().getWizard();
    int pageCount = bw.getPageCount();
    WizardPage wp = null;


    for (int i=0; i < pageCount; i++) {
      wp = bw.getPageAt(i);
      if (DM4JPage.class.isInstance(wp)) {
        DM4JPage page = (DM4JPage)wp;
        if (page.getStepType().equals(StepType.DATA_STEP)) {
          page.setEnabled(enable);
          page.setVisible(enable);  
        }
      }
    }
  }  
  
  /**
   * Selection is blocked when launched from the context menu with a named data source, or from the
   * activity guide.
   */
  public boolean allowDataSelection()
  {
    BrowserContext bc = getparentWizardState().getBrowserContext();
    if ((bc.getLaunchPoint().equals(LaunchPoint.CONTEXT_MENU) &&
        bc.getDataSourceName() != null) || bc.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
      return false;
    else
      return true;
  }
  
  public void setSampledCaseTable(Table t) {
    _sampledCaseTable = t;
  }
  
  public Table getSampledCaseTable() {
    return _sampledCaseTable;
  }
  
  public void setSamplingType(int i) {
    _samplingType = i;
  }
  
  public int getSamplingType() {
    return _samplingType;
  }
  
  public void setSamplingSize(int i) {
    _samplingSize = i;
  }
  
  public int getSamplingSize() {
    return _samplingSize;
  }
  
  /**
   * Drops the sampled table through a fresh connection, ignoring any failure; the field is kept,
   * so later calls try the same table again.
   */
  public void cleanUp() {
    if (_sampledCaseTable == null) return;
    Connection con = null;
    try {
      con = DM4JConnectionManager.getDbConnection();
      DatabaseMetadata.dropTable(con, _sampledCaseTable.getSchema(), _sampledCaseTable.getName());
    }
    catch (Exception ignore) {
    }
    finally {
      try {
        con.close();
      }
      catch (Exception ignore) {}
    }
  }
  
  public static boolean isRandomSampling(int type) {
    // Sampling type 0 is random sampling
    if (type == ActivityUtils.SAMPLE_RANDOM) {
      return true;
    }
    return false;
   
  }

  /**
   * Runs on the parent wizard's connection, which it does not close. Creates the sampled table
   * from the current case table, type and size; if the user cancelled meanwhile it drops that
   * table and stops. When asked, it then builds heuristic stats over the sampled table with the
   * unique identifier. The progress bar is marked done on every path.
   */
  class CreateSampledTableThread extends LongRunningProcess {
    private Table sampledTable;
    private boolean getStats;
    private DataUsageState duState;
    private CDSStatsDataSource stats;
    
    public CreateSampledTableThread(boolean getStats, DataUsageState duState) {
      this.getStats = getStats;
      this.duState = duState;
    }
    
    public Table getSampledTable() {
      return sampledTable;
    }
    
    public CDSStatsDataSource getStats() {
      return stats;
    }
    
    public void run() {

      Connection con = getparentWizardState().getConnection();
      String progressTitle = "";
      String taskTitle = "";
      try {
          taskTitle = "Sampling Case Table";
          getProgressBar().updateProgress(progressTitle, taskTitle);
          sampledTable = ActivityUtils.createSampledTable(con, getCaseTable(), getSamplingType(), getSamplingSize());
          if (getProgressBar().hasUserCancelled()) {
            try {
              DatabaseMetadata.dropTable(con, sampledTable.getSchema(), sampledTable.getName());
            }
            catch (Exception ignore) {
            }
            return;
          }
        if (getStats) {
          taskTitle = "Calculating Statistics";
          getProgressBar().updateProgress(progressTitle, taskTitle);
          Vector tables = new Vector();
          tables.add(sampledTable);
          stats = duState.createHeuristicsDataSource(con, tables,
            sampledTable, getUniqueIdentifier());
        }
      } catch (Exception e) {
        setException(e);
        return;
      } finally {
        getProgressBar().setDoneStatus();
      }


    }
  }
  

  
  /**
   * The apply list gets the case table itself; the supplemental list gets a freshly read
   * descriptor of the same table with all inputs cleared. A cancel between steps stops early and
   * can leave the lists partly filled.
   */
  class GetTablesThread extends LongRunningProcess {
    Vector _suppTables = new Vector();
    Vector _applTables = new Vector();
    
    public Vector getSupplementalTables() {
      return _suppTables;
    }
    
    public Vector getApplyTables() {
      return _applTables;
    }
    
    public void run() {
      Connection con = null;
      try {

        con =  DM4JConnectionManager.getDbConnection();

        Table t = _caseTable;
        Table tableDescr;
        _applTables.add(t);
        if (getProgressBar().hasUserCancelled()) {
          return;
        }
        tableDescr = ActivityUtils.getTableDescriptor(con,
            t.getSchema(), t.getName());
        if (getProgressBar().hasUserCancelled()) {
            return;
        }
        tableDescr.clearAllInputs();
        if (getProgressBar().hasUserCancelled()) {
            return;
        }
        _suppTables.add(tableDescr);

        
      } catch (Exception e) {
        setException(e);
        return;
      } finally {
        try {
          con.close();
        }
        catch (Exception ignore) {}
        getProgressBar().setDoneStatus();
      }
    }
  }
  
  /**
   * Takes the target attribute name from the chosen build activity's model, either classification
   * or regression; any other model leaves the target null. Target values are extracted on this
   * thread through a data mining connection and handed to the target value step; postValidate
   * handles DM4JUnableToFindTargetAttributeException separately from other errors.
   */
  class TargetValuesThread extends LongRunningProcess {

    public void run() {

      javax.datamining.resource.Connection dmCon = null;

      TestActivityWizardState twState = ((TestActivityWizardState)getparentWizardState());

      String schemaName = null;
      String tableName = null;
      String targetName = null;

      if (getProgressBar().hasUserCancelled())
        return;

      ChooseBuildActivityState buildActivityState =
          (ChooseBuildActivityState)twState.getStep(ActivityStepType.ACTIVITY_STEP);

      String miningModel = null;

      MiningObject mObj = buildActivityState.getMiningModel();
      if (getProgressBar().hasUserCancelled())
        return;

      if (mObj instanceof ClassificationModel) {
        ClassificationModel model = (ClassificationModel)mObj;
        miningModel = model.getTargetAttributeName();
      } else if (mObj instanceof RegressionModel) {
        RegressionModel model = (RegressionModel)mObj;
        miningModel = model.getTargetAttributeName();
      }

      schemaName = getSelectedSchemaName();
      tableName = getSelectedTableName();
      targetName = miningModel;

      if (getProgressBar().hasUserCancelled())
        return;

      try {

        dmCon = DM4JConnectionManager.getConnection();
        if (getProgressBar().hasUserCancelled())
          return;

        TargetValueDataSource vds =
            new TargetValueDataSource(dmCon, schemaName, tableName, targetName);
        // Runs synchronously here, so its exception is available right after.
        vds.run();
        if (getProgressBar().hasUserCancelled())
          return;

        if (vds.getException() != null) {
          throw vds.getException();
        }
        ((TargetValueState)twState.getStep(ActivityStepType.TARGET_VALUE_STEP)).setTargetValues(vds);
      } catch (Exception e) {
        setException(e);
        return;
      } finally {
        try {
          dmCon.close();
        } catch (Exception ignore) {
        }
        getProgressBar().setDoneStatus();

      }
    }
  };

  /**
   * Order matters: schemas must exist before a default schema is chosen, and the table default
   * runs again because an unchanged schema sets no table. Columns load last with no parent
   * component, so that wait happens on this worker.
   */
  class DataSourceLoadThread extends LongRunningProcess {
    public void run() {

      try {

        loadSchemaNames();
        loadDefaultSelectedSchemaName();
        loadDefaultSelectedTableName();
        loadColumnsDataSource(null);
      } catch (Exception e) {
        setException(e);
        return;
      } finally {
        getProgressBar().setDoneStatus();
      }
    }
  };

}
