/*
 * Backs the attribute-usage step of a discretization wizard. Its setters edit per-attribute rows
 * (mining type, include, unique, usage) in the LDS data source owned by the data step, and each
 * edit marks this step DIRTY. When the step is passed, postValidate builds a linked numeric and
 * categoric discretization model from the data and name steps, or, if compatible models already
 * exist, brings them in line with the edited rows. The load and refresh hooks attach a listener to
 * the LDS table so that later edits downgrade a VALIDATED state. The cleanup methods release both
 * models and clear the fields so that a later postValidate builds them again.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import oracle.bali.ewt.model.TwoDModelAdapter;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.bali.share.collection.Range;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.steps.DiscretizationStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.CDSCategoricDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.CDSDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.CategoricDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.DiscretizationLDSDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

public class DiscretizationDataUsageState extends WizardStepState
{
    /**
     * Replaced by each setDataUsageListener call; the new-or-existing flag it carries decides
     * which state a table edit produces.
     */
    CheckForDataSourceChanges m_dataSourcelistener;
    /**
     * Null until postValidate builds it; the bin boundary table name and schema getters below
     * delegate to it, so they need postValidate to have run first.
     */
    DiscretizeDataSource m_numericModel = null;
    /**
     * Built alongside the numeric model and attached to it through setAdditionalSource, so the two
     * are created, synchronized and cleaned up as a pair.
     */
    CategoricDiscretizeDataSource m_categoricModel = null;
    // used to keep track of which bin boundary table to display, initalized
    // to true assuming user clicked on numeric histgram
    private boolean m_bNumericHistogram = true;
    // set when the histogram is launched from the LDS table
    private boolean m_bClickfromLDSTable = false;
   
    /**
    * @param parentWizardState
    * @param stateName
    * @param stepType
    */
    public DiscretizationDataUsageState(WizardState parentWizardState, String stateName, StepType stepType)
    {
        super(parentWizardState, stateName, stepType);
    }
    
    /**
     * Attaches a new listener to the shared LDS table; true means a new wizard, so edits turn
     * VALIDATED into DIRTY, while false turns it into INCONSISTENT.
     */
    protected void setDataUsageListener(boolean isNewWizardStepSelected)
    {
        m_dataSourcelistener = new CheckForDataSourceChanges(isNewWizardStepSelected);
        getLDSDataSource().addModelListener(m_dataSourcelistener);
    }
    
	protected void loadNew() throws Exception 
    {
        setDataUsageListener(true);
	}
    
    /**
     * The table is owned by the data step, so every attribute edit made here changes that step's
     * object directly; the step registered under DATA_STEP must be a DiscretizeDataState or the
     * cast fails.
     */
    public DiscretizationLDSDataSource getLDSDataSource()
    {
        DiscretizeDataState dataStep = (DiscretizeDataState) getparentWizardState().getStep(StepType.DATA_STEP);
        return dataStep.getLDSDataSource();
    }
    
    /**
     * Both refresh and load delegate to the empty loadDefaults, so the listener is installed only
     * through the loadNew, loadOld, refreshNew and refreshOld hooks.
     */
    public void refresh() throws Exception
    { 
        loadDefaults();
    }
    
    public void load()
    {
        loadDefaults();
    }
    
    protected void loadDefaults()
    {
    }
    
    /**
     * Marks the step VALIDATED only when the collected result holds no errors; otherwise the state
     * is left as it was.
     */
    public void validate(Vector result) throws Exception
    {
        if (!ValidationUtil.validationsContainsErrors(result) )
        { 
            setState(StepStateType.VALIDATED);
        }
    }
    
    /**
     * One row per attribute, so the table row count is the attribute count, returned as text for
     * display.
     */
    public String getAttributeCount()
    {
        return Integer.toString(getLDSDataSource().getRowCount());
    }
    
    public String getActiveAttributeCountExcludingTargets()
    {
        return Integer.toString(getLDSDataSource().getActiveAttributeCountExcludingTargets());
    }
    
    public String getActiveAttributeCountIncludingTargets()
    {
        return Integer.toString(getLDSDataSource().getActiveAttributeCountIncludingTargets());
    }
    
    public String getCaseCount()
    {
        return Integer.toString(getLDSDataSource().getCaseCount());
    }
    
    /**
     * Read from the data step on every call, so it tracks any change made there after this step
     * loaded.
     */
    public boolean isMulitpleRecordCaseFormat()
    {
        DiscretizeDataState dataStep = (DiscretizeDataState) getparentWizardState().getStep(StepType.DATA_STEP);
        return dataStep.isMultipleRecordCaseFormat();
    }
    
    /**
     * These are the same two strings that the setters below write into the MINING_TYPE column.
     */
    public String[] getMiningTypeAllowableValues()
    {
        String [] miningTypeValues = new String[]
        {   "categorical",
            "numerical" };
        return miningTypeValues;
    }
    
    /**
     * Each range is inclusive at both ends, hence the upper limit plus one; a range of 2 to 4
     * visits rows 2, 3 and 4. Only non-complex rows whose data type is CHAR, VARCHAR2, FLOAT or
     * NUMBER change, and the step becomes DIRTY even when no row qualifies.
     */
    public void setAttributeToCategorical(Range [] ranges)
    {   
        for (int range = 0; range < ranges.length; range++)
        {
            for (int row = ranges[range].getLowerLimit(); row < ranges[range].getUpperLimit()+1; row++)
            {   
                if ((getLDSDataSource().getData(LDSDataSource.COMPLEX_ATTRIBUTE, row) == null) && 
                    (((String) getLDSDataSource().getData(LDSDataSource.DATA_TYPE, row)).equals("CHAR") ||
                     ((String) getLDSDataSource().getData(LDSDataSource.DATA_TYPE, row)).equals("VARCHAR2") ||
                     ((String) getLDSDataSource().getData(LDSDataSource.DATA_TYPE, row)).equals("FLOAT") 
                    || ((String) getLDSDataSource().getData(LDSDataSource.DATA_TYPE, row)).equals("NUMBER")
                    ))
                {
                    getLDSDataSource().setData(LDSDataSource.MINING_TYPE,row,"categorical");
                }
            }    
        }
        setState(StepStateType.DIRTY);
    }
    
    // set the mining type of selected attributes to numerical
    // and if the mining type can not be changed for some reason
    // then keep the mining type unchanged for that attribute
    public void setAttributeToNumerical(Range [] ranges)
    {
        for (int range = 0; range < ranges.length; range++)
        {
            for (int row = ranges[range].getLowerLimit(); row < ranges[range].getUpperLimit()+1; row++)
            {   
                // Character columns cannot be numerical, so any non-complex row whose data type is
                // neither CHAR nor VARCHAR2 is switched, and the rest keep their mining type.
                if ((getLDSDataSource().getData(LDSDataSource.COMPLEX_ATTRIBUTE, row) == null) &&
                    !((String) getLDSDataSource().getData(LDSDataSource.DATA_TYPE, row)).equals("CHAR") &&
                    !((String) getLDSDataSource().getData(LDSDataSource.DATA_TYPE, row)).equals("VARCHAR2"))
                {
                    getLDSDataSource().setData(LDSDataSource.MINING_TYPE,row,"numerical");
                }
            }    
        }
        setState(StepStateType.DIRTY);
    }
    
    /**
     * Unlike the exclude setter, no usage check is made, so target rows can be included too.
     */
    public void setAttributeToInclude(Range [] ranges)
    {
        LDSDataSource ldsDataSource = getLDSDataSource();
        for (int range = 0; range < ranges.length; range++)
        {
            for (int row = ranges[range].getLowerLimit(); row < ranges[range].getUpperLimit()+1; row++)
            {   
                ldsDataSource.setData(LDSDataSource.INCLUDE, row, new Boolean(true));
            }    
        }
        setState(StepStateType.DIRTY);
    }
    
    public void setAttributeToExclude(Range [] ranges)
    {
        for (int range = 0; range < ranges.length; range++)
        {
            for (int row = ranges[range].getLowerLimit(); row < ranges[range].getUpperLimit()+1; row++)
            {   
               // Target rows are skipped, so a target can never be excluded through this method.
               if (!(((String) getLDSDataSource().getData(LDSDataSource.USAGE_TYPE, row)).equals("target")))
                {
                    getLDSDataSource().setData(LDSDataSource.INCLUDE, row, new Boolean(false));
                }
            }     
        }
        setState(StepStateType.DIRTY);
    }
    
    /**
     * Walks every row of the table rather than a selection. Usage type and include come back from
     * their DEFAULT_ columns only for non-target rows, but the mining type is restored on every
     * row, targets included.
     */
    public void restoreAttributeToDefault()
    {
        for (int row = 0; row < getLDSDataSource().getRowCount(); row++)
        {
            if (!(((String) getLDSDataSource().getData(LDSDataSource.USAGE_TYPE, row)).equals("target")))
            {
                getLDSDataSource().setData(LDSDataSource.USAGE_TYPE, row, (String) getLDSDataSource().getData(LDSDataSource.DEFAULT_USAGE_TYPE, row));
                getLDSDataSource().setData(LDSDataSource.INCLUDE, row, (Boolean) getLDSDataSource().getData(LDSDataSource.DEFAULT_INCLUDE, row));    
            }
            getLDSDataSource().setData(LDSDataSource.MINING_TYPE,row,(String) getLDSDataSource().getData(LDSDataSource.DEFAULT_MINING_TYPE, row));
        }
        setState(StepStateType.DIRTY);
    }
    
    /**
     * Refreshing in a new wizard keeps the DIRTY behaviour; the old-wizard hooks pass false to get
     * INCONSISTENT.
     */
    protected void refreshNew() throws Exception 
    {
        setDataUsageListener(true);
    }
    
    protected void refreshOld() throws Exception 
    { 
        setDataUsageListener(false);
    }
    
    protected void loadOld() throws Exception { setDataUsageListener(false); }
    
	/**
	 * No precondition is checked before loading; the step is always reported ready.
	 */
	public boolean preload() throws Exception 
    {
        return true;
	}
    
    /**
     * Either updates the existing models or builds new ones, then returns false if any step threw,
     * the build reported an exception, or the user cancelled. Exceptions are caught here rather
     * than passed on, and the stack trace is printed only in debug mode. One connection is opened
     * for the whole call and closed in the finally block.
     */
    public boolean postValidate(Vector result) throws Exception
    {
        DiscretizationViewNameState nameStep = 
            (DiscretizationViewNameState) getparentWizardState().getStep(StepType.NAME_STEP);
        DiscretizeDataState dataStep = 
             (DiscretizeDataState) getparentWizardState().getStep(StepType.DATA_STEP); 
        String miningAttributeMapName = null;
        String miningAttributeMapValue = null;
        String miningAttributeMapSeqId = null;
        String selectedTable = null;
        String selectedSchema = null;
        boolean bSucceed = true;
        Connection connection = null;
        try
        {   
            connection = DM4JConnectionManager.getDbConnection();
            // Existing models are reused only if both exist and their transactional flag still
            // matches the data step's case format; if the user switched from single to multiple
            // record format, the flags differ and the else branch rebuilds both.
            if (m_numericModel != null && m_categoricModel != null &&
                m_numericModel.isTransactional() == dataStep.isMultipleRecordCaseFormat())
            {
                // Indicate the wizard is busy
                getparentWizardState().getDM4JWizardDialog().setDialogBusy(true);
                
                // Revert the settings screens to the unloaded state so that
                // a full load is triggered when they are shown again.
                DiscretizationSettingsState discretizationSettingsFirstPage = 
                    (DiscretizationSettingsState) getparentWizardState().getStep(StepType.SETTING_STEP_1);
                // Both settings pages are set UNLOADED before the models change, so they rebuild
                // from the updated models the next time they are shown.
                discretizationSettingsFirstPage.setState(StepStateType.UNLOADED);
                CategoricalDiscretizationSettingsState discretizationSettingsSecondPage = 
                    (CategoricalDiscretizationSettingsState) getparentWizardState().getStep(StepType.SETTING_STEP_2);
                discretizationSettingsSecondPage.setState(StepStateType.UNLOADED);
                
                DiscretizationLDSDataSource newLDSDataSource = getLDSDataSource();
               
                // Collect the mining types of the non-unique attributes and
                // synchronize both models with them
                Vector uniqueColumnArray = newLDSDataSource.getNonUniqueAttributes();
                // Maps each column name from getNonUniqueAttributes to its current mining type in
                // the LDS table; the same map is passed to synchronize and to augmentDataSource.
                Hashtable hashOfNonUniqueTextColumnAttributes = new Hashtable(uniqueColumnArray.size());
                for (int loop = 0; loop < uniqueColumnArray.size(); loop++)
                {
                    String columnName = (String) uniqueColumnArray.elementAt(loop);
                    hashOfNonUniqueTextColumnAttributes.put(columnName, newLDSDataSource.getMiningType(columnName));
                }
                // Both models are synchronized with the map before augmentDataSource is called on
                // them with the live connection.
                DiscretizeDataSource.synchronize(m_numericModel, hashOfNonUniqueTextColumnAttributes);
                DiscretizeDataSource.synchronize(m_categoricModel, hashOfNonUniqueTextColumnAttributes);
            
                // Augment the remaining models with changes in the LDS data source
                m_numericModel.augmentDataSource( connection, hashOfNonUniqueTextColumnAttributes,
                                                  newLDSDataSource);
                m_categoricModel.augmentDataSource( connection, hashOfNonUniqueTextColumnAttributes,
                                                    newLDSDataSource);
                // Pass the activity guide step options down to the data sources
                DiscretizationStepOptions stepOptions=null;
                BrowserContext bc = getparentWizardState().getBrowserContext();        
                // Step options are taken only when launched from the activity guide and the
                // options are DiscretizationStepOptions; otherwise the models keep their own
                // settings.
                if( bc.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE) &&
                    (bc.getOptions() instanceof DiscretizationStepOptions) )
                    stepOptions = (DiscretizationStepOptions) bc.getOptions(); 
                
                if(stepOptions!= null)
                {
                    m_numericModel.setDiscretizationStepOptions(stepOptions);
                    m_categoricModel.setDiscretizationStepOptions(stepOptions);
                }
                // perform default treatment and refresh the treatment cells
                // before going to the next screen
                m_numericModel.performDefaultTreatment();
                m_categoricModel.performDefaultTreatment();
                m_numericModel.refreshAllColumnList();
                m_categoricModel.refreshAllColumnList(); 
                // Indicate the wizard is no longer busy
                getparentWizardState().getDM4JWizardDialog().setDialogBusy(false);            
            }
            else
            {
                // Extract the required elements from the first two steps
                BrowserContext bc = getparentWizardState().getBrowserContext();
                // The name, value and sequence ID mappings are used only by the multiple-record
                // constructor below.
                miningAttributeMapName = dataStep.getAttributeNameMapping();
                miningAttributeMapValue = dataStep.getValueMapping();
                miningAttributeMapSeqId = dataStep.getSequenceIDMapping();
                selectedTable = dataStep.getSelectedTableName();
                selectedSchema = dataStep.getSelectedSchemaName();
              
                // Three constructions: multiple-record data uses the mappings and the
                // single-metric flag; single-record data launched from the activity guide uses the
                // CDS variant with the sampled view name; anything else uses the plain table and
                // schema constructor.
                if (dataStep.isMultipleRecordCaseFormat())
                {  
                    m_numericModel = new DiscretizeDataSource( connection, 
                                                               getLDSDataSource(), 
                                                               selectedTable,
                                                               selectedSchema,
                                                               DM4JConnectionManager.getUser(),
                                                               nameStep.getViewName(),
                                                               miningAttributeMapName, 
                                                               miningAttributeMapValue, 
                                                               miningAttributeMapSeqId,
                                                               dataStep.isSingleMetric());
                 }
                else
                {
                    if (bc.getLaunchPoint()==LaunchPoint.ACTIVITY_GUIDE)
                             
                        m_numericModel = new CDSDiscretizeDataSource( connection, 
                                                                      getLDSDataSource(),
                                                                      DM4JConnectionManager.getUser(),
                                                                      nameStep.getSampledViewName(),
                                                                      nameStep.getViewName());
                     else   
                        m_numericModel = new DiscretizeDataSource( connection, 
                                                               getLDSDataSource(), 
                                                               selectedTable,
                                                               selectedSchema,
                                                               DM4JConnectionManager.getUser(),
                                                               nameStep.getViewName() );
                }
                // The browser context is set right after construction, before the categoric model
                // is created and attached.
                m_numericModel.setBrowserContext(bc);
                // The categoric model type follows the same launch point test as the numeric one,
                // so the pair is either both CDS variants or neither.
                if (bc.getLaunchPoint()==LaunchPoint.ACTIVITY_GUIDE)         
                     m_categoricModel = new CDSCategoricDiscretizeDataSource(connection); 
                else
                     m_categoricModel = new CategoricDiscretizeDataSource(connection);
            
                // Link the two models together
                m_numericModel.setAdditionalSource(m_categoricModel);
                // get the step options and pass it down to data source  
                DiscretizationStepOptions stepOptions1=null;
                BrowserContext bc1 = getparentWizardState().getBrowserContext();        
                if( bc1.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE) &&
                    (bc1.getOptions() instanceof DiscretizationStepOptions) )
                    stepOptions1 = (DiscretizationStepOptions) bc1.getOptions(); 
                
                // With step options present, default processing is switched off while the
                // statistics are loaded and is run afterwards in the block further down.
                if(stepOptions1!= null)
                {
                    m_numericModel.setDiscretizationStepOptions(stepOptions1);
                    m_categoricModel.setDiscretizationStepOptions(stepOptions1);
                    m_numericModel.setDefaultProcessing(false);
                    m_categoricModel.setDefaultProcessing(false);
                }
                // From the activity guide, the call waits until the progress bar is done, and a
                // recorded exception is rethrown so the catch below returns false. The other path
                // checks the model's exception and the cancel flag instead of rethrowing.
                if (bc1.getLaunchPoint()==LaunchPoint.ACTIVITY_GUIDE)
                { 
                    ProgressBar progressBar = new ProgressBar(BrowserFrame.getMainFrame(), "", m_numericModel,true,true);
                    m_numericModel.setProgressBar(progressBar);
                    progressBar.start("","");
                    progressBar.waitUntilDone();
                    if (m_numericModel.getException() != null)
                    { 
                        throw m_numericModel.getException();
                    }
                }
                else
                {
                    ProgressBar progressBar = new ProgressBar(BrowserFrame.getMainFrame(),
                                                          ResourceUtilities.getUILabel("CALCULATING_STATS_DIALOG_TITLE"), m_numericModel, true);
                    m_numericModel.setProgressBar(progressBar);
                    progressBar.start(ResourceUtilities.getUILabel("CALCULATING_STATS_DIALOG_TITLE"),"");
                    // An exception aborts the wizard through doAbortCancel, while a user cancel
                    // only leaves the step DIRTY; either way the method returns false.
                    if (m_numericModel.getException() != null)
                    {
                       setState(StepStateType.DIRTY);
                        bSucceed = false;
                       getparentWizardState().doAbortCancel(m_numericModel.getException());
                    } 
                    else if (progressBar.hasUserCancelled())
                    {
                        setState(StepStateType.DIRTY);
                        bSucceed = false;
                    } 
                }
                // Runs the default treatment that was held back while loading, but only on CDS
                // model types, then refreshes both column lists and clears the busy flag.
                if(stepOptions1!= null)
                {
                    // default processing was disabled above, so do it now
                    if(true == m_numericModel instanceof CDSDiscretizeDataSource)
                        m_numericModel.performDefaultTreatment();
                    if(true == m_categoricModel instanceof CDSCategoricDiscretizeDataSource)
                        m_categoricModel.performDefaultTreatment();
                    
                    m_numericModel.refreshAllColumnList();
                    m_categoricModel.refreshAllColumnList(); 
                    getparentWizardState().getDM4JWizardDialog().setDialogBusy(false);
                }
            }
            
        }
        catch (Exception e)
        {
            // A failure becomes a false return; no exception reaches the caller.
            bSucceed = false;
            if (DiscretizeDataSource.isDebug())
                e.printStackTrace();
        }
        finally 
        {
            // Try to guarantee that we make this call with success or fail
            getparentWizardState().getDM4JWizardDialog().setDialogBusy(false);
            // Close errors are printed and swallowed, so they never change the returned result.
            try {
                if (connection != null)
                    connection.close();
            }catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        return bSucceed;
    }
    /**
     * @return Returns the m_numericModel.
     */
    public DiscretizeDataSource getNumericModel() {
        return m_numericModel;
    }
    /**
     * @return Returns the m_categoricModel.
     */
    public CategoricDiscretizeDataSource getCategoricModel() {
        return m_categoricModel;
    }
    /**
     * @param model The m_numericModel to set.
     */
    public void setNumericModel(DiscretizeDataSource model) {
        m_numericModel = model;
    }
    /**
     * @param model The m_categoricModel to set.
     */
    public void setCategoricModel(CategoricDiscretizeDataSource model) {
        m_categoricModel = model;
    }
    /**
     * Returns the Numeric Table name.
     * @return Numeric Table name.
     */
    public String getNumeriBinBoundatyTableName()
    {
        // Delegates to the numeric model, so it fails if postValidate has not built one.
        return m_numericModel.getNumericBinBoundatyTableName();
    }
    /**
     * Returns the Categoric Table name.
     * @return Categoric Table name.
     */
    public String getCategoricBinBoundatyTableName()
    {
        // The categoric table name is read from the numeric model as well, not from the categoric
        // model.
        return m_numericModel.getCategoricBinBoundatyTableName();
    }
	public String getUserSchemaName() {
		// Like the table name getters, this needs the numeric model to exist.
		return m_numericModel.getUserSchemaName();
	}
    
    /**
     * Chooses between the numeric and categoric bin boundary table; the field starts as true.
     */
    public void setHistogramNumeric(boolean numeric) {
        m_bNumericHistogram = numeric;
    }
    public boolean isHistogramNumeric() {
        return m_bNumericHistogram;
    }
    
    /**
     * Records whether the histogram was opened from the LDS table rather than elsewhere.
     */
    public void setClickfromLDSTable(boolean bFromTable) {
        m_bClickfromLDSTable = bFromTable;
    }
    public boolean isClickfromLDSTable() {
        return m_bClickfromLDSTable;
    }
    
    /**
     * Abort path: the numeric model gets abortCleanUp while the categoric model gets the same
     * cleanUp as on finish. Null checks make a repeated call do nothing, and cleared fields force
     * postValidate to rebuild.
     */
    public void abortCleanUp()
    {
        if ( m_numericModel != null )
        {
            m_numericModel.abortCleanUp();
            // clean up the reference to trigger the garbage collection.
            m_numericModel = null;
        }
        
        if ( m_categoricModel != null )
        {
            m_categoricModel.cleanUp();
            // clean up the reference to trigger the garbage collection.
            m_categoricModel = null;
        }
    }
    
    /**
     * Finish path: it differs from abortCleanUp only in calling finishCleanUp on the numeric
     * model.
     */
    public void finishCleanUp()
    {
        if ( m_numericModel != null )
        {
            m_numericModel.finishCleanUp();
            // clean up the reference to trigger the garbage collection.
            m_numericModel = null;
        }
        
        if ( m_categoricModel != null )
        {
            m_categoricModel.cleanUp();
            // clean up the reference to trigger the garbage collection.
            m_categoricModel = null;
        }
    }
    
    /**
     * Every row in the inclusive ranges is marked unique, targets included, and the step becomes
     * DIRTY.
     */
    public void setAttributeToUnique(Range [] ranges)
    {
        LDSDataSource ldsDataSource = getLDSDataSource();
        for (int range = 0; range < ranges.length; range++)
        {
            for (int row = ranges[range].getLowerLimit(); row < ranges[range].getUpperLimit()+1; row++)
            {    
                ldsDataSource.setData(LDSDataSource.UNIQUE, row, new Boolean(true));
            }    
        }
        setState(StepStateType.DIRTY);
    }
    
    
    public void setAttributeToNonUnique(Range [] ranges)
    {
        for (int range = 0; range < ranges.length; range++)
        {
            for (int row = ranges[range].getLowerLimit(); row < ranges[range].getUpperLimit()+1; row++)
            {   
                // Target rows keep their unique flag, so only non-target rows can be made
                // non-unique here.
                if (!(((String) getLDSDataSource().getData(LDSDataSource.USAGE_TYPE, row)).equals("target")))
                {    
                    getLDSDataSource().setData(LDSDataSource.UNIQUE,row, new Boolean(false));
                }
            }     
        }
        setState(StepStateType.DIRTY);
    }

    /**
     * Reacts to any cell invalidation in the LDS table by downgrading a VALIDATED step, so the
     * user must pass it again and postValidate reruns.
     */
    private class CheckForDataSourceChanges extends TwoDModelAdapter
    {
        private boolean m_newWizard;
        
        public CheckForDataSourceChanges(boolean newWizard)
        {
            m_newWizard = newWizard;
        }
        
        /**
         * Only a VALIDATED state changes: it becomes DIRTY in a new wizard and INCONSISTENT
         * otherwise. For example, editing an include cell after validation in an existing wizard
         * yields INCONSISTENT; UNLOADED or DIRTY states are left alone.
         */
        public void invalidateCells(TwoDModelEvent twoDModelEvent)
        {
            if (m_newWizard)
            {
                if (getState() == StepStateType.VALIDATED)
                    setState( StepStateType.DIRTY);   
            }
            else
            {
                if (getState() == StepStateType.VALIDATED)
                {
                    setState(StepStateType.INCONSISTENT);
                }
            }
        }
    }
}
