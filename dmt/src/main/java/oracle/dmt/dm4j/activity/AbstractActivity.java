package oracle.dmt.dm4j.activity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.XMLPersistence;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Mapping;
import oracle.dmt.dm4j.activity.data.RelationshipType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.steps.AbstractMiningStep;
import oracle.dmt.dm4j.activity.steps.AbstractStep;
import oracle.dmt.dm4j.activity.steps.AbstractStepOptions;
import oracle.dmt.dm4j.activity.steps.AbstractTransformationStep;
import oracle.dmt.dm4j.activity.steps.ApplyStep;
import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.steps.DiscretizationStep;
import oracle.dmt.dm4j.activity.steps.DiscretizationStepOptions;
import oracle.dmt.dm4j.activity.steps.MissingValuesStep;
import oracle.dmt.dm4j.activity.steps.MissingValuesStepOptions;
import oracle.dmt.dm4j.activity.steps.NormalizeStep;
import oracle.dmt.dm4j.activity.steps.NormalizeStepOptions;
import oracle.dmt.dm4j.activity.steps.ODMrTextStep;
import oracle.dmt.dm4j.activity.steps.ODMrTextTestStep;
import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStepOptions;
import oracle.dmt.dm4j.activity.steps.ResidualPlotStep;
import oracle.dmt.dm4j.activity.steps.SampleStep;
import oracle.dmt.dm4j.activity.steps.SampleStepOptions;
import oracle.dmt.dm4j.activity.steps.SplitStep;
import oracle.dmt.dm4j.activity.steps.SplitStepOptions;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.codegen.CodeGenContext;
import oracle.dmt.dm4j.codegen.CodeTemplate;
import oracle.dmt.dm4j.codegen.ProgressDispatcher;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.TXColumn;
import oracle.dmt.dm4j.wizard.validation.StateErrorType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.xdb.XMLType;

/**
 * Base class for mining activities. It holds metadata about the input data
 * source, persisted table references, and the steps of the activity, and
 * stores itself as XML in the DM4J$ACTIVITIES table.
 */
public abstract class AbstractActivity
    implements Activity, Serializable {

	/**
	 * Ordered list of AbstractStep. The order is the execution and code-generation order, and many
	 * lookups here depend on step indexes.
	 */
	protected Vector _steps = new Vector();

    protected String _name = null;
    protected String _comment = null;
    protected Date _timestamp = null;

    private int _version = 0;

    protected ComplexDataStructure _inputDataDescriptor = new ComplexDataStructure();
    /**
     * The input data descriptor for the sampled view
     */
    protected ComplexDataStructure _sampledInputDataDescriptor;

    protected Table    _twodDataSource;

    /**
     * The case table/view chosen for this activity
     */
    protected Table _caseTable = null;

    /**
     * The sampled case table, if applicable.
     */
    protected Table _sampledCaseTable;
    
    /**
     * The persisted case table, if one is used for this activity.
     */
    protected Table _persistedCaseTable;

    /**
     * The case column chosen for this activity
     */
    protected Column _caseColumn = null;

    /**
     * The unique identifier for this activity, if it exists
     */
    protected Column _uniqueIdentifier = null;

    /**
     * The number of records in the case table
     */
    protected int _caseCount;

    /**
     * The tables chosen for this activity
     */
    protected LinkedHashSet _tables = null;

    /**
     * The target table chosen for this activity
     */
    protected Table _targetTable = null;

    /**
     * The target column chosen for this activity
     */
    protected Column _targetColumn = null;

    /**
     * The target value for this activity
     */
    protected String _targetValue = null;

    /**
     * The column selected for text mining.
     */
    protected Column _textColumn = null;
    
    /**
     * The table selected for text mining.
     */
    protected Table _textTable = null;

    /**
     * The build cost matrix, if applicable
     */
    protected Table _curBuildCostMatrix;

    /*
     * use the build cost matrix or not
     */
    protected boolean _useBuildCostMatrix;

    /**
     * The test cost matrix, if applicable
     */
    protected Table _curTestCostMatrix;

    /*
     * use the test cost matrix or not
     */
    protected boolean _useTestCostMatrix;

    /**
     * The threshold cost matrix information, if applicable
     */
    protected Table _thresholdCostMatrix;

    /**
     * The priors, if applicable
     */
    protected HashMap _priors;
    /**
     * Set and read only through setTargetPriors and getTargetPriors, separately from _priors.
     */
    protected HashMap _targetPriors;

    /**
     * Class-wide constant. It is not assigned to _version by the code in this class.
     */
    public static final int VERSION = 4;

    /**
     * Constructs an activity from one of it's subclasses.  This merely sets
     * all things to null.
     */
    public AbstractActivity() {
        _name = null;
        _comment = null;
        _timestamp = null;
        _version = 0;

        _caseTable = null;
        _caseColumn = null;
	_uniqueIdentifier = null;
	_persistedCaseTable = null;

        _tables = null;

        _targetColumn = null;
	_targetTable = null;

	_textColumn = null;
	_textTable = null;

	_targetValue = null;

        _curBuildCostMatrix = null;
        _useBuildCostMatrix = false;

        _curTestCostMatrix = null;
        _useTestCostMatrix = false;

        _priors = null;

	_caseCount = 0;

    }
    public abstract void construct();
    public abstract String getTitle();
    public abstract ActivityType getType();
    public abstract String getDescription();

    /**
     * Walks through all the steps for a given activity and calls their
     * respective init methods.  If the case count is known, it is passed on
     * to the step options that use it.
     */
    public void initDefaults() {
        AbstractStep step = null;
        AbstractStepOptions options = null;
        for(int i = 0, n = _steps.size(); i < n; i++) {
            step = (AbstractStep)_steps.get(i);
            options = step.getStepOptions();
            options.init(getType());
            // A case count of 0 is treated as unknown, and the options keep whatever init set.
            if(_caseCount != 0) {
              if(options instanceof SampleStepOptions) {
                ((SampleStepOptions)options).setCaseCount(_caseCount);
              }
              else if(options instanceof MissingValuesStepOptions) {
                ((MissingValuesStepOptions)options).setCaseCount(_caseCount);
              }
              else if(options instanceof DiscretizationStepOptions) {
                ((DiscretizationStepOptions)options).setCaseCount(_caseCount);
              }
              else if(options instanceof NormalizeStepOptions) {
                ((NormalizeStepOptions)options).setCaseCount(_caseCount);
              }
              else if(options instanceof OutlierTreatmentStepOptions) {
                ((OutlierTreatmentStepOptions)options).setCaseCount(_caseCount);
              }
              else if(options instanceof SplitStepOptions) {
                ((SplitStepOptions)options).setCaseCount(_caseCount);
              }
            }
        }
    }

    /**
     * Get the assigned input data descriptor for this activity
     *
     * @return the input data descriptor object
     */
    public ComplexDataStructure getInputDataDescriptor() {
        return _inputDataDescriptor;
    }

    /**
     * Set the assigned input data descriptor for this activity
     *
     * @param pCDS the input data descriptor object
     */
    public void setInputDataDescriptor(ComplexDataStructure pCDS) {
        _inputDataDescriptor = pCDS;
    }

    /**
     * Get the assigned input data descriptor for this activity's sampled view
     *
     * @return the input data descriptor object
     */
    public ComplexDataStructure getSampledInputDataDescriptor() {
        return _sampledInputDataDescriptor;
    }

    /**
     * Set the assigned input data descriptor for this activity's sampled view
     *
     * @param pCDS the input data descriptor object
     */
    public void setSampledInputDataDescriptor(ComplexDataStructure pCDS) {
        _sampledInputDataDescriptor = pCDS;
    }

    /**
     * Adds a Missing Values step (after the sample step, if any) for the
     * activity types that use one, unless the activity already has one.
     */
    public void addMissingValuesStep() {
      // Only the listed activity types get a Missing Values step.
      if( !(this instanceof AdaptiveBayesActivity) &&
          !(this instanceof AdaptiveBayesApplyActivity) &&
          !(this instanceof AdaptiveBayesTestActivity) &&
          !(this instanceof NaiveBayesActivity) &&
          !(this instanceof NaiveBayesApplyActivity) &&
          !(this instanceof NaiveBayesTestActivity) &&
          !(this instanceof AttributeImportanceActivity) &&
          !(this instanceof DecisionTreeActivity) &&
          !(this instanceof DecisionTreeApplyActivity) &&
          !(this instanceof DecisionTreeTestActivity) &&
          !(this instanceof OClusterActivity) &&
          !(this instanceof OClusterApplyActivity)) {
          return;
      }

      SampleStep sampStep = findSampleStep();
      MissingValuesStep mvStep = findMissingValuesStep();


      if(null == mvStep) {
        mvStep = new MissingValuesStep();
        // The step goes to position 0 when there is no sample step, otherwise directly after the
        // sample step.
        int index = 0;

        if(sampStep != null) {
          int sampleIndex = _steps.indexOf(sampStep);
          index = sampleIndex + 1;
        }

        _steps.insertElementAt(mvStep, index);

      }
    }

    /**
     * Adds text steps for the activity types that support text mining:
     * before the build step (and a text test step before the test step when
     * the activity is split), otherwise the given step before the apply or
     * test step.
     */
    public void addTextStep(ODMrTextStep textStep) {
      // Only the listed activity types receive text steps. All others return without change.
      if( !(this instanceof SVMRegressionActivity) &&
          !(this instanceof SVMRegressionApplyActivity) &&
          !(this instanceof SVMRegressionTestActivity) &&
          !(this instanceof KMeansActivity) &&
          !(this instanceof KMeansApplyActivity) &&
          !(this instanceof AnomalyDetectionActivity) &&
          !(this instanceof AnomalyDetectionApplyActivity) &&
          !(this instanceof SVMClassificationActivity) &&
          !(this instanceof SVMClassificationApplyActivity) &&
          !(this instanceof SVMClassificationTestActivity) &&
          !(this instanceof NMFApplyActivity) &&
          !(this instanceof NMFActivity)) {
          return;
      }

      BuildStep buildStep = findBuildStep();
      ApplyStep applyStep = findApplyStep();
      SplitStep splitStep = findSplitStep();
      TestMetricStep testMetricStep = findTestMetricStep();
      int i = 0;

      if(buildStep != null) {
        i = _steps.indexOf(buildStep);
        // The text step goes in front of the build step. The test metric index is looked up again
        // afterwards because this insertion shifts every later step by one.
        _steps.insertElementAt(new ODMrTextStep(), i);

        // The extra text test step is added only when both a split and a test metric step are
        // present.
        if (splitStep != null && testMetricStep != null) {
          i = _steps.indexOf(testMetricStep);
          _steps.insertElementAt(new ODMrTextTestStep(), i);
        }
      } else if(applyStep != null) {
        i = _steps.indexOf(applyStep);
        _steps.insertElementAt(textStep, i);

      } else if(testMetricStep != null) {
        i = _steps.indexOf(testMetricStep);
        _steps.insertElementAt(textStep, i);

      }
    }


    /**
     * Adds text steps using a new text step.
     */
  public void addTextStep() {
    addTextStep(new ODMrTextStep());
  }


    /**
     * Get the timestamp for this activity
     *
     * @return Date item or null
     */
    public Date getTimestamp()
    {
        return _timestamp;
    }

    /**
     * Set the timestamp for this activity
     *
     * @param pDate the date to set the timestamp to
     */
    public void setTimestamp(Date pDate)
    {
        _timestamp = pDate;
    }


    /**
     * Get the schema name of the input data used for this activity
     *
     * @return the schema name of the twoD data source
     */
    public String getInputSchemaName()
    {
        return _twodDataSource.getSchema();
    }

    /**
     * retrieve the target table/view of the activity
     */
    public Table getTargetTable()
    {
        return _targetTable;
    }

    /**
     * retrieve the twoD table used for this activity's input data
     */
    public Table getTwodDataSource()
    {
        return _twodDataSource;
    }

    /**
     * set the table to be used for the twod attribute data source
     */
    public void setTwodDataSource(Table pTable)
    {
        _twodDataSource = pTable;
    }



    /**
     * set the table or view to be used as a target
     */
    public void setTargetTable(Table pTable)
    {
        _targetTable = pTable;
    }

    /**
     * retrieve the target column of the input data for the activity (this
     * is not the attribute column)
     */
    public Column getTargetColumn()
    {
        return _targetColumn;
    }


    /**
     * set the column to be used as a target
     */
    public void setTargetColumn(Column pColumn)
    {
        _targetColumn = pColumn;
    }

    /**
     * retrieve the target value of the input data for the activity
     */
    public String getTargetValue()
    {
        return _targetValue;
    }

    /**
     * set the value to be used as a target
     */
    public void setTargetValue(String pCol)
    {
        _targetValue = pCol;
    }

    public Column getTextColumn()
    {
        return _textColumn;
    }

    public void setTextColumn(Column pCol)
    {
        _textColumn = pCol;
    }

    public Table getTextTable()
    {
        return _textTable;
    }

    public void setTextTable(Table pTextTable)
    {
        _textTable = pTextTable;
    }

    /**
     * get the current build cost matrix table, if applicable
     *
     * @return the build cost matrix table
     */
    public Table getCurBuildCostMatrix()
    {
        return _curBuildCostMatrix;
    }

    /**
     * set the current build cost matrix table
     *
     * @param pMatrix the build cost matrix table
     */
    public void setCurBuildCostMatrix(Table pMatrix)
    {
        _curBuildCostMatrix = pMatrix;
    }

    public boolean useBuildCostMatrix() {
        return _useBuildCostMatrix;
    }

    public void setUseBuildCostMatrix(boolean pUse) {
        _useBuildCostMatrix = pUse;
    }

    public boolean getUseBuildCostMatrix() {
        return _useBuildCostMatrix;
    }
    /**
     * get the current test cost matrix table, if applicable
     *
     * @return the test cost matrix table
     */
    public Table getCurTestCostMatrix()
    {
        return _curTestCostMatrix;
    }

    /**
     * set the current test cost matrix table
     *
     * @param pMatrix the test cost matrix table
     */
    public void setCurTestCostMatrix(Table pMatrix)
    {
        _curTestCostMatrix = pMatrix;
    }

    public boolean useTestCostMatrix() {
        return _useTestCostMatrix;
    }

    public void setUseTestCostMatrix(boolean pUse) {
        _useTestCostMatrix = pUse;
    }


    public boolean getUseTestCostMatrix() {
        return _useTestCostMatrix;
    }


    /**
     * get the build priors, if applicable
     *
     * @return the build priors
     */
    public HashMap getBuildPriors()
    {
        return _priors;
    }

    /**
     * set the build priors
     *
     * @param pPriors the build priors
     */
    public void setBuildPriors(HashMap pPriors)
    {
        _priors = pPriors;
    }
    
    /**
     * set the target priors
     *
     * @param pPriors the target priors
     */
    public void setTargetPriors(HashMap pPriors)
    {
        _targetPriors = pPriors;
    }

    /**
     * retrieve the target priors
     *
     * @return the target priors
     */
    public HashMap getTargetPriors()
    {
        return _targetPriors;
    }

    /**
     * returns the vector of activity steps
     *
     * @return the vector of activity steps
     */
    public Vector getSteps()
    {
        return _steps;
    }


    /**
     * set the vector of activity steps
     */
    public void setSteps(Vector pSteps)
    {
        _steps = pSteps;
    }

    /**
     * get the case table for this activity
     */
    public Table getCaseTable()
    {
        return _caseTable;
    }

    /**
     * set the case table for this activity
     */
    public void setCaseTable(Table pTable)
    {
        _caseTable = pTable;
    }
    
    public void setSampledCaseTable(Table pTable) {
        _sampledCaseTable = pTable;
    }

    public Table getSampledCaseTable() {
        return _sampledCaseTable;
    }

    /**
     * set the table to use as the persisted case table for this activity
     */
    public void setPersistedCaseTable(Table pTable)
    {
        _persistedCaseTable = pTable;
    }

    /**
     * get the table to use as the persisted case table for this activity
     *
     * @return the persisted case table, or null if none is used
     */
    public Table getPersistedCaseTable()
    {
        return _persistedCaseTable;
    }

    /**
     * get the case column for this activity
     */
    public Column getCaseColumn()
    {
        return _caseColumn;
    }

    /**
     * set the case column for this activity
     */
    public void setCaseColumn(Column pColumn)
    {
        _caseColumn = pColumn;
    }
    /**
     * set the unique identifier for this activity
     */
    public void setUniqueIdentifier(Column pColumn)
    {
        _uniqueIdentifier = pColumn;
    }

    /**
     * get the unique identifier for this activity, if it exists
     */
    public Column getUniqueIdentifier()
    {
        return _uniqueIdentifier;
    }

    /**
     * get the number of records in the case table
     */
    public int getCaseCount()
    {
        return _caseCount;
    }

    /**
     * set the number of records in the case table
     */
    public void setCaseCount(int pCount)
    {
        _caseCount = pCount;
    }

    /**
     * get all tables chosen for this activity
     */
    public LinkedHashSet getTables()
    {
        return _tables;
    }

    /**
     * set the tables chosen for this activity
     */
    public void setTables(LinkedHashSet pTables)
    {
        _tables = pTables;
    }

    /**
     * Find the activity step of the given index
     *
     * @param pIndex the index of the step
     */
    public AbstractStep getStep(int pIndex) {
        return (AbstractStep) _steps.get(pIndex);
    }

    /**
     * Find the activity step index of the given step
     *
     * @param pStep the step to find the index on
     */
    public int findStepIndex(AbstractStep pStep) {
        // default to -1
        int idx = -1;
        AbstractStep step = null;
        for(int i = 0; i < _steps.size(); i++) {
            step = (AbstractStep) _steps.get(i);
            if(pStep == step) {
                idx = i;
                break;
            }
        }

        return idx;
    }

    /**
     * get the name of this activity
     */
    public String getName()
    {
        return _name;
    }

    /**
     * set the name of this activity
     */
    public void setName(String pName)
    {
        _name = pName;
    }

    /**
     * set the long user comment for this activity
     */
    public void setComment(String pComment)
    {
        _comment = pComment;
    }

    /**
     * get the long user comment for this activity
     */
    public String getComment()
    {
        return _comment;
    }

    /**
     * Instantiate an activity instance with the given name, which should be found
     * in the activity repository.
     *
     *
     * @param pName the name of the activity
     * @return the activity instance
     * @exception Exception - if the activity could not be found or retrieved
     */
    public static AbstractActivity restore(String pName)
        throws Exception {

        Connection         conn  = null;
        OraclePreparedStatement pstmt   = null;
        OracleResultSet    rs    = null;

        String activityXml = null;
        String comments = null;
        Timestamp creationTimestamp = null;


        int col = 1;

        try
        {
            // get a database connection to Oracle
            conn = DM4JConnectionManager.getDbConnection();

            pstmt = (OraclePreparedStatement)conn.prepareStatement("select "
                  + "NAME, TYPE, ACTIVITY, COMMENTS,CREATION_DATE"
                  +" from "
                  + "DM4J$ACTIVITIES"
                  + " where NAME = ?");
            pstmt.setString(1, pName);

            rs = (OracleResultSet)pstmt.executeQuery();

            // read the stored activity; name and type are skipped
            if (rs.next())    {
              col = 1;
              // NAME and TYPE are read only to advance the column counter. Their values are not
              // kept.
              rs.getString(col++);
              rs.getString(col++);
              // The ACTIVITY column is read as an OPAQUE value and converted through XMLType to
              // its XML string.
              activityXml = XMLType.createXML(rs.getOPAQUE(col++)).getStringVal();
              comments = rs.getString(col++);
              creationTimestamp = rs.getTimestamp(col++);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        finally // clean-up resources
        {
            if (null != pstmt)  {
                try {
                    pstmt.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (null != conn) {
                try {
                    conn.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // When no row matches pName, activityXml is still null here and is passed to fromXML as
        // is.
        AbstractActivity actFromXML = (AbstractActivity) XMLPersistence.fromXML(activityXml);
        // The creation timestamp and comment come from their own columns, not from the XML, and
        // they overwrite whatever the XML held.
        if(creationTimestamp != null) {
          actFromXML.setTimestamp(new Date(creationTimestamp.getTime()));
        }
        actFromXML.setComment(comments);

        return actFromXML;
    }

    /**
     * Get the ComplexDataStructure object out of the previous
     * transform step
     *
     * @param pStep the current step
     */
    public ComplexDataStructure findPreviousTransformStepOutput(AbstractStep pStep) {
        AbstractStep prevStep = findPreviousTransformStep(pStep);

        if(prevStep != null) {
            return prevStep.getOutputDataDescriptor();
        }
        return getInputDataDescriptor();
    }

    /**
     * Get the ComplexDataStructure object out of the previous
     * sampled transform step
     *
     * @param pStep the current step
     */
    public ComplexDataStructure findPreviousTransformSampledStepOutput(AbstractStep pStep) {
        AbstractStep prevStep = findPreviousTransformStep(pStep);

        if(prevStep != null) {
            return prevStep.getSampledOutputDataDescriptor();
        }
        return getSampledInputDataDescriptor();
    }

    /**
     * Get the previous completed transform (or text) step
     *
     * @param pStep the current step
     */
    public AbstractStep findPreviousTransformStep(AbstractStep pStep) {
        int index = findStepIndex(pStep);

        AbstractStep stepToReturn = null;
        AbstractStep curStep = null;

        // The search covers only the steps before pStep. If pStep is not in the list its index is
        // -1, the loop does not run, and null is returned.
        while(index > 0) {
            //Decrement to the next previous step each iteration through the loop
            --index;
            curStep = getStep(index);

            if( (curStep instanceof AbstractTransformationStep ||
                curStep instanceof ODMrTextStep ) &&
                curStep.getIsComplete()) {
                stepToReturn = curStep;
                break;
            }
        }

        return stepToReturn;

    }

    /**
     * Get the last completed step - returns null if no steps are complete
     *
     * @return AbstractStep or null
     */
    public AbstractStep findLastCompletedStep()   {
        int index = _steps.size();
        AbstractStep step = null;
        AbstractStep lastCompletedStep = null;
        // The scan runs from the end, so the completed, error-free step with the highest index is
        // returned.
        while(index > 0) {
            //Decrement to the next previous step each iteration through the loop
            --index;
            step = getStep(index);
            if( (step instanceof AbstractStep) &&
                step.getIsComplete() &&
                (!step.hasDataMinerErrors())) {
                lastCompletedStep = step;
                break;
            }
        }

        return lastCompletedStep;

    }

    /**
     * Get the last completed transform step - returns null if no steps are complete
     *
     * @return AbstractStep or null
     */
    public AbstractTransformationStep findLastCompletedTransformStep()   {
        int index = _steps.size();
        AbstractStep step = null;
        AbstractTransformationStep lastCompletedStep = null;
        while(index > 0) {
            //Decrement to the next previous step each iteration through the loop
            --index;
            step = getStep(index);
            if( (step instanceof AbstractTransformationStep) &&
                step.getIsComplete() &&
                (!step.hasDataMinerErrors())) {
                lastCompletedStep = (AbstractTransformationStep)step;
                break;
            }
        }

        return lastCompletedStep;

    }

    /**
     * Get the ComplexDataStructure object out of the split
     * step (if applicable)
     *
     * @param pStep the current step
     */
    public ComplexDataStructure findSplitTestOutput(AbstractStep pStep) {
        int index = findStepIndex(pStep);

        ComplexDataStructure ret = null;
        AbstractStep step = null;

        // Only steps before pStep are searched, and the nearest completed split step wins. Null
        // means there is none.
        while(index > 0) {
            --index;
            step = getStep(index);

            if(step instanceof SplitStep && step.getIsComplete()) {
                ret = ((SplitStep)step).getTestOutputDataDescriptor();
                break;
            }
        }

        return ret;
    }

    /**
     * Return a Hashtable containing the owner and name of the
     * resulting model.
     *
     * @return Hashtable item
     */
    public Hashtable findModelStepOutput() {
        // Null when there is no build step or it is not complete. Otherwise the map holds "SCHEMA"
        // as the current user and "MODEL" as the build's output name.
        Hashtable hash = null;
        BuildStep step = findBuildStep();

        if(step != null && step.getIsComplete()) {
            hash = new Hashtable(2);
            hash.put("SCHEMA", DM4JConnectionManager.getUser());
            hash.put("MODEL", step.getOutputMiningName());
        }

        return hash;
    }

    /**
     * find a step in this activity by the full class name
     *
     * @param name the full class name of the step we're interested in finding
     */
    public AbstractStep findStep(String name)
    {
        AbstractStep ret = null;
        Vector steps = getSteps();

        for (Iterator it = steps.iterator(); it.hasNext();)
        {
            AbstractStep item = (AbstractStep)it.next();

            // Matching uses the exact runtime class name, so a subclass of the named step class is
            // never found by this.
            if (item.getClass().getName().equals(name))
            {
                ret = item;
                break;
            }
        }

        return ret;
    }

    /**
     * find the split step
     */
    public SplitStep findSplitStep() {
        return (SplitStep)findStep("oracle.dmt.dm4j.activity.steps.SplitStep");
    }


    /**
     * find the build step
     */
    public BuildStep findBuildStep() {
        return (BuildStep)findStep("oracle.dmt.dm4j.activity.steps.BuildStep");
    }

    /**
     * find the apply step
     */
    public ApplyStep findApplyStep() {
        return (ApplyStep)findStep("oracle.dmt.dm4j.activity.steps.ApplyStep");
    }

    /**
     * find the test step (metric)
     */
    public TestMetricStep findTestStep() {
        return (TestMetricStep)findStep("oracle.dmt.dm4j.activity.steps.TestMetricStep");
    }

    /**
     * find the sampling step
     */
    public SampleStep findSampleStep() {
        return (SampleStep)findStep("oracle.dmt.dm4j.activity.steps.SampleStep");
    }

    /**
     * find the test step
     */
    public TestMetricStep findTestMetricStep() {
        return (TestMetricStep)findStep("oracle.dmt.dm4j.activity.steps.TestMetricStep");
    }
    /**
     * find the residual plot step
     */
    public ResidualPlotStep findResidualPlotStep() {
        return (ResidualPlotStep)findStep("oracle.dmt.dm4j.activity.steps.ResidualPlotStep");
    }

    /**
     * find the text step
     */
    public ODMrTextStep findTextStep() {
        return (ODMrTextStep)findStep("oracle.dmt.dm4j.activity.steps.ODMrTextStep");
    }

    /**
     * find the first step of the same class as the given step
     */
    protected AbstractStep findTransformStepOfType(AbstractStep pStep) {
        AbstractStep step = null;
        AbstractStep ret = null;

        for (Iterator it = _steps.iterator(); it.hasNext();)  {
            step = (AbstractStep)it.next();
            // Exact class-name comparison. The first step of the same class, possibly pStep
            // itself, is returned.
            if (pStep.getClass().getName().equals(step.getClass().getName())) {
                    ret = step;
                    break;
            }
        }

        return ret;
    }

    /**
     * find the Missing Values Step
     *
     * @return the step, or null if there is none
     */
    public MissingValuesStep findMissingValuesStep()
    {
        return (MissingValuesStep)findStep("oracle.dmt.dm4j.activity.steps.MissingValuesStep");
    }

    /**
     * find the discretization step
     */
    public DiscretizationStep findDiscretizationStep() {
        return (DiscretizationStep)findStep("oracle.dmt.dm4j.activity.steps.DiscretizationStep");
    }

    /**
     * find the normalization step
     */
    public NormalizeStep findNormalizeStep() {
        return (NormalizeStep)findStep("oracle.dmt.dm4j.activity.steps.NormalizeStep");
    }

    /**
     * Returns true if there is indeed a step in the activity steps
     * vector that comes after this step that is already completed.
     *
     * @return true||false
     */
    public boolean isSubsequentStepComplete(AbstractStep pStep) {
      int startStepCount = findStepIndex(pStep);
      boolean ret = false;

      // If pStep is not found, the index is -1 and the scan starts at step 0, covering every step.
      for (int i = startStepCount + 1; i < _steps.size(); i++) {
        AbstractStep step = (AbstractStep)_steps.get(i);
        if(step.getIsComplete()) {
          ret = true;
          break;
        }
      }

      return ret;
    }

    /**
     * Returns true if there is indeed a step in the activity steps
     * vector that comes after this step that resulted in an error
     *
     * @return true||false
     */
    public boolean isSubsequentStepError(AbstractStep pStep) {
      int startStepCount = findStepIndex(pStep);
      boolean ret = false;

      for (int i = startStepCount + 1; i < _steps.size(); i++) {
        AbstractStep step = (AbstractStep)_steps.get(i);
        if(step.hasDataMinerErrors()) {
          ret = true;
          break;
        }
      }

      return ret;
    }

    /**
     * Returns true if the first data preparation step of this activity is
     * complete.  A data preparation step is an instance of DiscretizationStep.
     *
     * @return true if it is complete
     * @exception Exception if there is not a data preparation step
     */
    public boolean isDataPrepared() throws Exception
    {
      int dataPrepCount = 0;
      boolean ret = false;

      // Only the first DiscretizationStep is examined. Its completion alone decides the result.
      for (int i = 0; i < _steps.size(); i++)
      {
        AbstractStep step = (AbstractStep)_steps.get(i);

        if (step instanceof DiscretizationStep)
        {
          dataPrepCount++;
          if(step.getIsComplete()) {
            ret = true;
          }
          break;
        }
      }

      // An activity without a DiscretizationStep is an error, not false.
      if(dataPrepCount < 1)
        throw new Exception("Activity does not contain a data preparation step");

      return ret;
    }

    /**
     * Calls default resetSteps(boolean) whith 'true' param, to seek
     * confirmation.
     */
    public void resetAllSteps()
      throws Exception
    {
      resetAllSteps(true);
    }


    /**
     * Reset the steps for the activity from the beginning
     * @return boolean false if we were unable to gain confirmation from the user, true if we can continue.
     * @exception Exception
     */
    public boolean resetAllSteps(boolean pPrompt)
      throws Exception
    {
      // getStep(0) throws ArrayIndexOutOfBoundsException on an activity with no steps.
      AbstractStep step = getStep(0);
      return resetSteps(step, pPrompt);
    }

    /**
     * Calls default resetSteps(AbstractStep, boolean) whith 'true' param, to seek
     * confirmation.
     */
    public boolean resetSteps(AbstractStep pStep)
      throws Exception
    {
      return resetSteps(pStep, true);
    }


    /**
     * Reset the activity steps starting at the indicated step (which should already exist)
     * and going all the way through the end.  We will optionally prompt the user to confirm
     * the action.
     * @param pPrompt true to prompt, false to not.
     * @return boolean false if we were unable to gain confirmation from the user, true if we can continue.
     *
     * @exception Exception
     */
    public boolean resetSteps(AbstractStep pStep, boolean pPrompt)
      throws Exception
    {
      // The frame is final because the local thread class and the dialogs below use it.
      final BrowserFrame frame = BrowserFrame.getMainFrame();

      ResourceBundle bundle             = BrowserUtils.getBundleInstance();
      // final so the local ResetStepThread class can read it.
      final ResourceBundle abundle      = BrowserUtils.getActivityBundleInstance();


      // The build-object check and its second prompt happen only when prompting. A call with
      // pPrompt false resets without checking objects owned by the build.
      if(pPrompt) {
        int ret = JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(),
                                               bundle.getString("COMMON_RESET_STEPS_QUESTION"),
                                               DM4JVersion.getFullBrowserName(),
                                               JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                                               null, null, null);
        if (ret != JOptionPane.YES_OPTION) {
          return false;
        }
        int reqStepCount = findStepIndex(pStep);
        int buildCount = 0;
        boolean isCompleteBuild = false;
        int buildReqStepCount = 0;

        //get the current build step.  There should only be one.
        BuildStep build = findBuildStep();
        if(build != null) {
          isCompleteBuild = build.getIsComplete();
          if(isCompleteBuild) {
            buildReqStepCount = findStepIndex(build);
        // must check if the build step is among the steps being reset
            if(reqStepCount <= buildReqStepCount) {
              DMEMetadata md = DMEMetadata.getInstance();
              Connection conn = null;
              try {
                conn = DM4JConnectionManager.getDbConnection();
                // If counting the build's objects fails, buildCount stays 0 and the second
                // confirmation is not shown.
                buildCount = md.objectOwnedByActivityCount(conn, "BUILD", build.getOutputMiningName(), getName());
              }
              catch(Exception e) {
                e.printStackTrace();
              }
              finally {
                if (null != conn)
                {
                  try
                  {
                    conn.close();
                  }
                  catch (Exception e)
                  {
                    e.printStackTrace();
                  }
                }
              }
            }
          }
        }

        // The second confirmation is shown only for a completed build that falls inside the reset
        // range and still owns at least one object.
        if(isCompleteBuild && (reqStepCount <= buildReqStepCount)) {
          if(buildCount > 0) {
            ret = JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(),
                                               bundle.getString("COMMON_RESET_STEPS_DEL_BUILD_QUESTION"),
                                               DM4JVersion.getFullBrowserName(),
                                               JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                                               null, null, null);
            if (ret != JOptionPane.YES_OPTION) {
              return false;
            }
          }
        }
      }

      /**
       * Separate thread to reset the steps so we don't block the UI
       */
      class ResetStepThread extends LongRunningProcess
      {

        AbstractStep _step;

        ResetStepThread(AbstractStep pStep)
        {
          _step = pStep;
        }

        public void run()
        {
          try
          {
            int reqStepCount = findStepIndex(_step);
            // Steps are reset from the given step through the end of the list, and only those that
            // are complete or have errors. Others are left untouched.
            for (int i = reqStepCount; i < _steps.size(); i++)
          {
            AbstractStep step = (AbstractStep)_steps.get(i);

                  if(step.getIsComplete() || step.hasDataMinerErrors()) {

                    String title = step.getTitle();
                    String fullMsg = abundle.getString("ACTIVITY_RESETTING_STEP");
                    String msg = fullMsg + " " + title;

              getProgressBar().updateProgress(msg, null);

                    step.reset();

                  }
                }

            getProgressBar().setDoneStatus();
          }
          catch(Exception e)
          {
            setException(e);
            getProgressBar().setDoneStatus();
          }
        }
      }

      // Displays the progress bar for the reset thread and handles
      // thread result(s) in the UI thread.

      ResetStepThread codeGenThread = new ResetStepThread(pStep);
      ProgressBar progressBar = new ProgressBar(BrowserFrame.getMainFrame(),
                                                abundle.getString("ACTIVITY_RESET"),
                                                codeGenThread,
                      true);

      codeGenThread.setProgressBar(progressBar);

      progressBar.start(abundle.getString("ACTIVITY_RESETTING_STEPS"),
                        null);

      // The thread records its exception instead of throwing. It is checked here, after the
      // progress bar returns, and rethrown after the error dialog.
      if(codeGenThread.getException() != null)  {
        JOptionPane.showMessageDialog(frame,
                                      abundle.getString("ACTIVITY_FAILED_RESET"),
                                      DM4JVersion.getFullBrowserName(),
                                      JOptionPane.ERROR_MESSAGE);
        throw codeGenThread.getException();
      }

      //Store the activity unless the user cancelled.
      if(!progressBar.hasUserCancelled()) {
        try  {
          store();
        }
        catch(Exception e) {
          JOptionPane.showMessageDialog(frame,
                                      abundle.getString("CANNOT_STORE"),
                                     DM4JVersion.getFullBrowserName(),
                                     JOptionPane.ERROR_MESSAGE);
          throw e;
        }
      }

      // true means the user confirmed, or no prompt was requested, and no exception was raised.
      return true;

  }

    /**
     * Remove all text steps and all steps that are subclasses of
     * AbstractTransformationStep.  This method throws an Exception if the
     * activity is neither an apply nor a test activity.
     */
    public void removeTransformSteps() throws Exception {
      // Only apply and test activities may drop their transform and text steps.
      if ((!(this instanceof AbstractApplyActivity)) && (!(this instanceof AbstractTestActivity))) {
        throw new Exception("Activity type is not valid for transform step removal");
      }

      // Iterating from the end means removing index i does not shift any index still to be
      // visited.
      for (int i = _steps.size() - 1; i >= 0; i--) {
        AbstractStep step = (AbstractStep)_steps.get(i);
        if ((step instanceof ODMrTextStep) || (step instanceof AbstractTransformationStep)) {
          _steps.remove(i);
        }
      }
    }

    /**
     * Gets a HashMap containing activity names whose keys/values match, and that
     * match the activity types passed in (unless the types are null, in which case
     * all activity names will be returned).  The purpose of this method is to
     * retrieve a hashed list of activities for the purposes of easy membership
     * testing, not necessarily for listing toward the user.
     *
     * @param pConnection the database connection
     * @param pType the types to filter on
     * @return a hash of activity names
     * @exception Exception thrown if we were unable to get and iterate through
     *            the activity names
     */
    public static HashMap getNamesHash(Connection pConnection, ActivityType[] pType)
        throws Exception
    {
        // if types are given, we'll filter on them
        String typeList = " WHERE TYPE IN (";
        // Each type is quoted and comma-separated, and the last entry closes the list. For
        // example, types {A, B} give " WHERE TYPE IN ('A', 'B')". With a null array no filter is
        // added.
        if (null != pType) {
          for (int idx = 0; idx < pType.length; idx++) {
            if (idx == (pType.length - 1)) {
              typeList = typeList + new StringBuffer().append("'").append(pType[idx]).append("'").append(")").toString();
            }
            else {
              typeList = typeList + new StringBuffer().append("'").append(pType[idx]).append("'").append(", ").toString();
            }
          }
        }

    Connection         conn  = pConnection;
    PreparedStatement pstmt   = null;
    ResultSet     rs    = null;
    HashMap hash = new HashMap();

    try  {
      String query = "select NAME from DM4J$ACTIVITIES";

            if(pType != null) {
              query = new StringBuffer().append(query).append(typeList).toString();
      }

      pstmt = conn.prepareStatement(query);

      rs = pstmt.executeQuery();

      while (rs.next())
      {
        String name = rs.getString(1);
        // Names map to themselves, so the map serves only for membership tests.
        hash.put(name, name);
      }
    }
    catch(Exception e) {
      throw e;
    }
    finally {
      if (null != pstmt) {
        try  {
          pstmt.close();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
            }

      if (null != rs)  {
        try  {
          rs.close();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    return hash;
  }


    /**
     * Calls getNamesHash(Connection, ActivityType[] pType) with null
     */
    public static HashMap getNamesHash(Connection pConnection)
      throws Exception
    {
        return getNamesHash(pConnection, null);
    }


  /**
   * Calls default getNames(Connection, ActivityType[]), without specifying the optional type.
   */
  public static String[] getNames(Connection pConnection)
      throws Exception
  {
      return getNames(pConnection, null);
  }


    /**
     * Gets an array of activity names, filtering on the optional type if passed
     * in (null = all).
     *
     * @param pConnection the database connection
     * @param pType the types to filter on
     * @return a list of activity names
     * @exception Exception thrown if we were unable to get and iterate through
     *            the activity names
     */
    public static String[] getNames(Connection pConnection, ActivityType[] pType)
        throws Exception
    {
        // if types are given, we'll filter on them
        String typeList = " WHERE TYPE IN (";
        if (null != pType) {
          for (int idx = 0; idx < pType.length; idx++) {
            if (idx == (pType.length - 1)) {
              typeList = typeList + new StringBuffer().append("'").append(pType[idx]).append("'").append(")").toString();
            }
            else {
              typeList = typeList + new StringBuffer().append("'").append(pType[idx]).append("'").append(", ").toString();
            }
          }
        }

        Connection         conn  = pConnection;
        PreparedStatement pstmt   = null;
        ResultSet     rs    = null;
        Vector<String> list = new Vector<String>();
        String[] ret = null;

        try
        {
          //when filtering, order by activity name
          String query = "select NAME from DM4J$ACTIVITIES";

                if(pType != null) {
            // The result is sorted by name only when a type filter is given.
            query = new StringBuffer().append(query).append(typeList).append(" order by ").append("NAME").append(" asc").toString();
          }

            pstmt = conn.prepareStatement(query);

          rs = pstmt.executeQuery();

          while (rs.next())
          {
            String name = rs.getString(1);
            list.add(name);
          }
        }
        catch(Exception e)
        {
          throw e;
        }
        finally
        {
          if (null != pstmt)
          {
            try
            {
              pstmt.close();
            } catch (Exception ex2) {
              ex2.printStackTrace();
            }
          }
          if (null != rs)
          {
            try
            {
              rs.close();
            } catch (Exception ex2) {
              ex2.printStackTrace();
            }
          }
        }

        ret = list.toArray(new String[0]);
        return ret;
    }

    /**
     * Stores the given activity instance into the DM4J$ACTIVITIES table
     * as XML - if the activity already exists, it is updated
     *
     * @exception Exception
     */
    public void store()
        throws Exception
    {

        Connection               conn      = null;
        OraclePreparedStatement  pstmt     = null;

        try
        {
            // get a database connection to Oracle
            conn = DM4JConnectionManager.getDbConnection();

            // create the xml data type with the XML structure
            XMLType xmlData = XMLType.createXML(conn, XMLPersistence.toXML(this));
            int col = 1;
            // Add the activity to the database repository
            if(activityExists(conn, getName())) {
              pstmt = (OraclePreparedStatement)conn.prepareStatement("update DM4J$ACTIVITIES"
                     + " set ACTIVITY = ?, COMMENTS = ? "
                     + " where NAME = ?");
              pstmt.setObject(col++, xmlData);
              pstmt.setString(col++,getComment());
              pstmt.setString(col++,getName());
            }
            else {
              // The values follow the table's column order NAME, TYPE, ACTIVITY, COMMENTS,
              // CREATION_DATE, which is the order restore reads them in.
              pstmt = (OraclePreparedStatement)conn.prepareStatement("insert into DM4J$ACTIVITIES values (?, ?, ?, ?, ?)");
              pstmt.setString(col++, getName());
              pstmt.setString(col++, getType().toString());
              pstmt.setObject(col++, xmlData);
              pstmt.setString(col++,getComment());
              // An insert requires a non-null timestamp. getTimestamp() returning null throws
              // NullPointerException here.
              pstmt.setTimestamp(col++,new Timestamp(getTimestamp().getTime()));
            }
            pstmt.executeUpdate();
            // The connection is committed explicitly, so the write is final only after this call.
            conn.commit();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally // clean-up resources
        {
            if (null != pstmt)
            {
                try
                {
                    pstmt.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (null != conn)
            {
                try
                {
                    conn.close();
                }
                catch (Exception e)
                {
                e.printStackTrace();
                }
            }
        }
    }

  /**
     * Returns true if we find an activity already saved in the database
     * with the given name.
     *
     * @param pConnection the database connection
     * @param pName the activity name.
     *
     * @return true||false
     * @exception Exception if we have an error communicating with the
     *            database
     */
    public static boolean activityExists(Connection pConnection, String pName)
        throws Exception
    {
      Connection         conn  = pConnection;
      PreparedStatement pstmt   = null;
      ResultSet     rs    = null;
      boolean ret = false;

      try  {
        String query = "select NAME from DM4J$ACTIVITIES where NAME = ?";

        pstmt = (OraclePreparedStatement)conn.prepareStatement(query);
        pstmt.setString(1, pName);

        pstmt.executeQuery();
        // The result set used is the one from this second executeQuery call.
        rs = pstmt.executeQuery();

        if (rs.next()) {
          ret = true;
        }
      }
      catch(Exception e) {
        throw e;
      }
      finally
      {
        if (null != pstmt)
        {
          try
          {
            pstmt.close();
          } catch (Exception ex2) {
            ex2.printStackTrace();
          }
        }

        if (null != rs)
        {
          try
          {
            rs.close();
          } catch (Exception ex2) {
            ex2.printStackTrace();
          }
        }
      }

      return ret;
    }

  /**
   * Each resource is dropped in its own try block, so a failure in one does not stop the rest. A
   * field is set to null only when its drop did not throw. Failures are ignored.
   */
  public void reset (Connection pConn, AbstractActivity pActivity)  {
        try {
            if (pActivity.getInputDataDescriptor() != null) {
        pActivity.getInputDataDescriptor().drop(pConn);
            }
            pActivity.setInputDataDescriptor(null);
        } catch (Exception e) {
            //ignore
        }

        try {
            if (pActivity.getSampledInputDataDescriptor() != null) {
        pActivity.getSampledInputDataDescriptor().drop(pConn);
            }
            pActivity.setSampledInputDataDescriptor(null);
        } catch (Exception e) {
            //ignore
        }
        try {
          if (pActivity.getCurBuildCostMatrix() != null) {
        DatabaseMetadata.dropTable(pConn, DM4JConnectionManager.getUser(), pActivity.getCurBuildCostMatrix().getName());
          }
          pActivity.setCurBuildCostMatrix(null);
        } catch (Exception e) {
          //ignore
        }

        try {
          if (pActivity.getCurTestCostMatrix() != null) {
            DatabaseMetadata.dropTable(pConn, DM4JConnectionManager.getUser(), pActivity.getCurTestCostMatrix().getName());
          }
          pActivity.setCurTestCostMatrix(null);
        } catch (Exception e) {
          //ignore
        }


        try {
          if (pActivity.getPersistedCaseTable() != null) {
            DatabaseMetadata.dropTable(pConn, DM4JConnectionManager.getUser(), pActivity.getPersistedCaseTable().getName());
          }
          pActivity.setPersistedCaseTable(null);
        } catch (Exception e) {
          //ignore
        }
        try {
          if (pActivity.getSampledCaseTable() != null) {
            DatabaseMetadata.dropTable(pConn, DM4JConnectionManager.getUser(), pActivity.getSampledCaseTable().getName());
          }
          pActivity.setSampledCaseTable(null);
        } catch (Exception e) {
          //ignore
        }

    }

    /**
     * Delete the indicated activity, read from the database
     *
     * @exception Exception
     */
  public static void delete(String pName, boolean pRemoveBuild)
        throws Exception
    {
        Connection               conn      = null;
        PreparedStatement  pstmt     = null;

        try
        {

            AbstractActivity activity = AbstractActivity.restore(pName);

            Vector steps = activity.getSteps();
          AbstractStep step = null;
            // Completed steps are reset one by one. A step that fails to reset is reported and
            // skipped, and deletion continues.
            for(int i = 0; i < steps.size(); i++) {
          step = (AbstractStep)steps.get(i);
              try {
                if(step.getIsComplete()) {
                step.reset();
                }
              }
              catch(Exception e) {
                System.out.println("Could not reset " + step.getTitle() + " step.");
              }
            }


            // get a database connection to Oracle
            conn = DM4JConnectionManager.getDbConnection();
            // Activity-level tables and descriptors are dropped before the repository row is
            // deleted and committed.
            activity.reset(conn, activity);

            // The row is deleted by name only.
            pstmt = (OraclePreparedStatement)conn.prepareStatement("delete from DM4J$ACTIVITIES where NAME = ?");
            pstmt.setString(1, pName);

            pstmt.executeUpdate();
            conn.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally // clean-up resources
        {
            if (null != pstmt)
            {
                try
                {
                    pstmt.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }


            if (null != conn)
            {
                try
                {
                    conn.close();
                }
                catch (Exception e)
                {
                e.printStackTrace();
                }
            }
        }
    }

    /**
     * This fills the procedure header and body templates with the API names, the case-table
     * default, the additional-table parameters and the workflow declarations. It also records
     * table positions in pContext for the input data preparation.
     */
    protected void generateAPISignature(CodeGenContext pContext)
      throws Exception
    {
        LinkedHashSet tables = pContext.getActivity().getTables();
        Table caseTable = null;

        // With no tables chosen, the case table alone becomes the table set, and it is written
        // back to the activity, so later callers see the same set.
        if(tables == null) {
            caseTable = pContext.getActivity().getCaseTable();

            Vector tmpVec = new Vector();
            tmpVec.add(caseTable);

            pContext.getActivity().setTables(new LinkedHashSet(tmpVec));
            tables = pContext.getActivity().getTables();
        }

        Object[] arr = tables.toArray();
        Table table = null;
        int t = 1;

      // get case id clause
      String caseId = ActivityUtils.getCaseIdName();

      // update template to replace case id string
      String caseIdPattern = "<CASEID>";

      // Workflow names are the procedure name plus "_WF", requoted the same way as the procedure
      // name.
      if (pContext.isGenWorkflowAPI())
      {
        String updBodyWFTemplate = null;
        String workflowName = DM4JStringUtils.trimDoubleQuotes(pContext.getProcedureName()) + "_WF";

          updBodyWFTemplate = DM4JStringUtils.addDoubleQuotes(workflowName);

          CodeTemplate.updateHdrTemplate(pContext.getTemplates(), "<API NAME WF>", updBodyWFTemplate);
          CodeTemplate.updateBodyTemplate(pContext.getTemplates(), "<API NAME WF>", updBodyWFTemplate);

          String pkgName = DM4JStringUtils.trimDoubleQuotes(pContext.getPackageName());
          String pkgNameFinal = DM4JStringUtils.addDoubleQuotes(pkgName);
          CodeTemplate.updateBodyTemplate(pContext.getTemplates(), "<PACKAGE NAME>", pkgNameFinal);

      }

      // Association rules take a separate path. The transactional table supplies the case-table
      // default, and the method returns before any additional-table parameters are built.
      if (ActivityType.isAssociationRulesActivity(pContext.getActivity().getType()))  {
  // the transactional table is the case data for association rules
  for(int i = 0; i < arr.length; i++) {
    Table item = (Table)arr[i];
    if(item.getRelationship().equals(RelationshipType.getRelationship(RelationshipType.ONE_TO_MANY))) {
        table = item;
        break;
    }
      }

        //replace case_table
      String updHdrCaseTableTemplate = DM4JStringUtils.addSingleQuotes(
                           DM4JStringUtils.getReplacedString(
                           table.getFullName(), "'", "''"));

        String updBodyCaseTableTemplate = DM4JStringUtils.addSingleQuotes(
                           DM4JStringUtils.getReplacedString(
                           table.getFullName(), "'", "''"));

        String caseTablePattern = "<case_table default>";
        CodeTemplate.updateHdrTemplate(pContext.getTemplates(), caseTablePattern, updHdrCaseTableTemplate);
          CodeTemplate.updateBodyTemplate(pContext.getTemplates(), caseTablePattern, updBodyCaseTableTemplate);


        String updBodyAPINameTemplate = null;
        String apiName = DM4JStringUtils.trimDoubleQuotes(pContext.getProcedureName());


          updHdrCaseTableTemplate = apiName;
          updHdrCaseTableTemplate = DM4JStringUtils.addDoubleQuotes(updHdrCaseTableTemplate);
          //for now the API name is added with proper double quotes
          caseTablePattern = "<API NAME>";
          CodeTemplate.updateHdrTemplate(pContext.getTemplates(), caseTablePattern, updHdrCaseTableTemplate);

          updBodyAPINameTemplate = DM4JStringUtils.addDoubleQuotes(apiName);

          CodeTemplate.updateBodyTemplate(pContext.getTemplates(), caseTablePattern, updBodyAPINameTemplate);

        String updHdrDropOutputTemplate = pContext.isDropResult() ? "TRUE" : "FALSE";
        String updBodyDropOutputTemplate = pContext.isDropResult() ? "TRUE" : "FALSE";
        String dropPattern = "<drop_output default>";
        CodeTemplate.updateHdrTemplate(pContext.getTemplates(), dropPattern, updHdrDropOutputTemplate );
        CodeTemplate.updateBodyTemplate(pContext.getTemplates(), dropPattern, updBodyDropOutputTemplate );

        CodeTemplate.updateBodyTemplate(pContext.getTemplates(), caseIdPattern, caseId);

        return;
    }


    //Build up the necessary procedure signature clauses
    StringBuffer argDeclarations = new StringBuffer();
    StringBuffer args = new StringBuffer();
    StringBuffer wfArgDeclarations = new StringBuffer();
    StringBuffer wfArgFills = new StringBuffer();
    StringBuffer wfSqlDeclarations = new StringBuffer();
    StringBuffer wfSqlFills = new StringBuffer();
    // t counts only tables that become procedure parameters. Tables with RelationshipType 0 are
    // skipped and do not consume a number. For example, tables with relationships 0, 1, 2 give
    // additional_table_1 for the relationship-1 table and additional_table_2 for the
    // relationship-2 table.
    for(int i = 0; i < arr.length; i++) {
      table = (Table)arr[i];

          if(table.getRelationship().equals(RelationshipType.getRelationship(RelationshipType.CASE_TABLE))) {
              continue;
          }
          else if(table.getRelationship().equals(RelationshipType.getRelationship(RelationshipType.ONE_TO_MANY))) {
            pContext.setTxnDataPos(table.getFullName(), t);
          }
          else if(table.getRelationship().equals(RelationshipType.getRelationship(RelationshipType.ONE_TO_ONE))) {
            pContext.set2dDataPos(table.getFullName(), t);
          }
          if(argDeclarations.length() > 0) {
              argDeclarations.append(", ");
          }
          // Each parameter defaults to the table's full name as a SQL string literal, with
          // embedded single quotes doubled. For example, A.B'C becomes 'A.B''C'.
          argDeclarations.append("additional_table_").append(t).append(" IN VARCHAR2 ");
          argDeclarations.append("DEFAULT ").append(DM4JStringUtils.addSingleQuotes(
                                        DM4JStringUtils.getReplacedString(
                                            table.getFullName(), "'", "''")));
          if(args.length() > 0) {
              args.append(", ");
          }
          args.append("additional_table_").append(t);
          if (pContext.isGenWorkflowAPI()) {
            wfArgDeclarations.append("  additional_table_").append(t).append("\tVARCHAR2(62);\n");
            wfArgFills.append("    additional_table_").append(t).append(" := wf_engine.GetItemAttrText (\n");
            wfArgFills.append("                          itemtype => itemtype,\n");
            wfArgFills.append("                          itemkey => itemkey,\n");
            wfArgFills.append("                          aname => ").append("'").append("ADDITIONAL_TABLE_").append(t).append("'").append(");\n");

            // Extra workflow SQL attributes are declared only for apply activities.
            if (this instanceof AbstractApplyActivity) {
                wfSqlDeclarations.append("  additional_sql_").append(t).append("\tVARCHAR2(32767);\n");
                wfSqlFills.append("    additional_sql_").append(t).append(" := wf_engine.GetItemAttrText (\n");
                wfSqlFills.append("                          itemtype => itemtype,\n");
                wfSqlFills.append("                          itemkey => itemkey,\n");
                wfSqlFills.append("                          aname => ").append("'").append("ADDITIONAL_SQL_").append(t).append("'").append(");\n");
            }
          }
          t++;
      }


  // The body template receives TRUE only when a persisted case table is in use.
  String updBodyGenPersistCaseId =  getPersistedCaseTable() == null ? "FALSE" : "TRUE";
  String curlyBraces = "<generate caseid default>";
  CodeTemplate.updateBodyTemplate(pContext.getTemplates(), curlyBraces, updBodyGenPersistCaseId);

  // The body template receives TRUE only when a text column is chosen.
  String updBodyGenTextId =  pContext.getActivity().getTextColumn() == null ? "FALSE" : "TRUE";
  curlyBraces = "<generate text default>";
  CodeTemplate.updateBodyTemplate(pContext.getTemplates(), curlyBraces, updBodyGenTextId);
  CodeTemplate.updateBodyTemplate(pContext.getTemplates(), caseIdPattern, caseId);


  // When no table produced a parameter, a single additional_table_1 defaulting to NULL is
  // declared. This keeps the "<additional_table_params>" and "<additional_table_array>" slots
  // syntactically filled.
  if(args.length() == 0) {
      argDeclarations.append("additional_table_").append(1).append(" IN VARCHAR2 DEFAULT NULL");
      args.append("additional_table_").append(1);
  }

  // Any surrounding double quotes are trimmed and one pair is added back, so a procedure name
  // given with or without quotes yields exactly one quoted identifier. Suffixed names such as _TT
  // and _ST are built the same way.
  String updHdrCaseTableTemplate = DM4JStringUtils.addDoubleQuotes(
                       DM4JStringUtils.trimDoubleQuotes(
                       pContext.getProcedureName()));

  String caseTablePattern = "<API NAME>";
  CodeTemplate.updateHdrTemplate(pContext.getTemplates(), caseTablePattern, updHdrCaseTableTemplate);

  updHdrCaseTableTemplate = DM4JStringUtils.addSingleQuotes(
                       DM4JStringUtils.getReplacedString(
                       getCaseTable().getFullName(), "'", "''"));

  caseTablePattern = "<case_table default>";
  CodeTemplate.updateHdrTemplate(pContext.getTemplates(), caseTablePattern, updHdrCaseTableTemplate);

  caseTablePattern = "<additional_table_params>";
  CodeTemplate.updateHdrTemplate(pContext.getTemplates(), caseTablePattern, argDeclarations.toString());

    String updDropOutputTemplate = pContext.isDropResult() ? "TRUE" : "FALSE";
  caseTablePattern = "<drop_output default>";
    CodeTemplate.updateHdrTemplate(pContext.getTemplates(), caseTablePattern, updDropOutputTemplate );

  //Now fill in the body template
  String updBodyAPINameTemplate = DM4JStringUtils.addDoubleQuotes(
            DM4JStringUtils.trimDoubleQuotes(
            pContext.getProcedureName()));

    caseTablePattern = "<API NAME>";
  CodeTemplate.updateBodyTemplate(pContext.getTemplates(), caseTablePattern, updBodyAPINameTemplate);



  updBodyAPINameTemplate = DM4JStringUtils.addDoubleQuotes(
            DM4JStringUtils.trimDoubleQuotes(
            pContext.getProcedureName()) + "_TT");

  CodeTemplate.updateHdrTemplate(pContext.getTemplates(), "<API NAME TT>", updBodyAPINameTemplate);

  updBodyAPINameTemplate = DM4JStringUtils.addDoubleQuotes(
            DM4JStringUtils.trimDoubleQuotes(
            pContext.getProcedureName()) + "_ST");

  CodeTemplate.updateHdrTemplate(pContext.getTemplates(), "<API NAME ST>", updBodyAPINameTemplate);

  // realtime API names
  if(pContext.isGenRealtimeAPI()) {
      updBodyAPINameTemplate = DM4JStringUtils.addDoubleQuotes(
                DM4JStringUtils.trimDoubleQuotes(
                pContext.getProcedureName()) + "_SR");

      CodeTemplate.updateHdrTemplate(pContext.getTemplates(), "<API NAME SR>", updBodyAPINameTemplate);

      updBodyAPINameTemplate = DM4JStringUtils.addDoubleQuotes(
                DM4JStringUtils.trimDoubleQuotes(
                pContext.getProcedureName()) + "_SC");

      CodeTemplate.updateHdrTemplate(pContext.getTemplates(), "<API NAME SC>", updBodyAPINameTemplate);

  }

    updBodyAPINameTemplate = DM4JStringUtils.addDoubleQuotes(
            DM4JStringUtils.trimDoubleQuotes(
            pContext.getProcedureName()) + "_HP");

  CodeTemplate.updateBodyTemplate(pContext.getTemplates(), "<API NAME HP>", updBodyAPINameTemplate);

  updBodyAPINameTemplate = DM4JStringUtils.addDoubleQuotes(
          DM4JStringUtils.trimDoubleQuotes(
          pContext.getProcedureName()) + "_BT");

  CodeTemplate.updateBodyTemplate(pContext.getTemplates(), "<API NAME BT>", updBodyAPINameTemplate);

  updBodyAPINameTemplate = DM4JStringUtils.addDoubleQuotes(
          DM4JStringUtils.trimDoubleQuotes(
          pContext.getProcedureName()) + "_TT");

  CodeTemplate.updateBodyTemplate(pContext.getTemplates(), "<API NAME TT>", updBodyAPINameTemplate);

  updBodyAPINameTemplate = DM4JStringUtils.addDoubleQuotes(
            DM4JStringUtils.trimDoubleQuotes(
            pContext.getProcedureName()) + "_ST");

  CodeTemplate.updateBodyTemplate(pContext.getTemplates(), "<API NAME ST>", updBodyAPINameTemplate);


  // realtime API names
  if(pContext.isGenRealtimeAPI()) {
  updBodyAPINameTemplate = DM4JStringUtils.addDoubleQuotes(
            DM4JStringUtils.trimDoubleQuotes(
            pContext.getProcedureName()) + "_RT");

  CodeTemplate.updateBodyTemplate(pContext.getTemplates(), "<API NAME RT>", updBodyAPINameTemplate);

      updBodyAPINameTemplate = DM4JStringUtils.addDoubleQuotes(
                DM4JStringUtils.trimDoubleQuotes(
                pContext.getProcedureName()) + "_SR");

      CodeTemplate.updateBodyTemplate(pContext.getTemplates(), "<API NAME SR>", updBodyAPINameTemplate);

      updBodyAPINameTemplate = DM4JStringUtils.addDoubleQuotes(
                DM4JStringUtils.trimDoubleQuotes(
                pContext.getProcedureName()) + "_SC");

      CodeTemplate.updateBodyTemplate(pContext.getTemplates(), "<API NAME SC>", updBodyAPINameTemplate);

  }

  updBodyAPINameTemplate = DM4JStringUtils.getReplacedString(
                       getCaseTable().getFullName(), "'", "''") ;
  updBodyAPINameTemplate = DM4JStringUtils.addSingleQuotes(updBodyAPINameTemplate);

  caseTablePattern = "<case_table default>";
  CodeTemplate.updateBodyTemplate(pContext.getTemplates(), caseTablePattern, updBodyAPINameTemplate);

  caseTablePattern = "<additional_table_params>";
  CodeTemplate.updateBodyTemplate(pContext.getTemplates(), caseTablePattern, argDeclarations.toString());

  caseTablePattern = "<additional_table_array>";
  CodeTemplate.updateBodyTemplate(pContext.getTemplates(), caseTablePattern, args.toString());

  String updDropResultCosTemplate = pContext.isDropResult() ? "TRUE" : "FALSE";
  curlyBraces = "<drop_output default>";
  CodeTemplate.updateBodyTemplate(pContext.getTemplates(), curlyBraces, updDropResultCosTemplate);

  if(pContext.isGenWorkflowAPI()) {
        // The workflow declaration sections get the same single-entry default, so the template
        // never receives an empty declaration list.
        if (wfArgDeclarations.length() == 0) {
            wfArgDeclarations.append("  additional_table_1\tVARCHAR2(62);\n");
    }
        String wfArgTemplate = "<WF ADDITIONAL TABLES DECLARATION>";

        CodeTemplate.updateBodyTemplate(pContext.getTemplates(), wfArgTemplate, wfArgDeclarations.toString());

        wfArgTemplate = "<WF RETRIEVE ADDITIONAL TABLES>";

        CodeTemplate.updateBodyTemplate(pContext.getTemplates(), wfArgTemplate, wfArgFills.toString());


    if (wfSqlDeclarations.length() == 0) {
            wfSqlDeclarations.append("  additional_sql_1\tVARCHAR2(32767);\n");
    }

    wfArgTemplate = "<WF ADDITIONAL SQLS DECLARATION>";

    CodeTemplate.updateBodyTemplate(pContext.getTemplates(), wfArgTemplate, wfSqlDeclarations.toString());

    wfArgTemplate = "<WF RETRIEVE ADDITIONAL SQLS>";

    CodeTemplate.updateBodyTemplate(pContext.getTemplates(), wfArgTemplate, wfSqlFills.toString());
  }

  }

    /**
     * generate the procedural sql for preparing all of the input data for the activity
     *
     */
    @SuppressWarnings("unchecked")
	protected void generateInputDataPreparation(CodeGenContext pContext)
      throws Exception
    {
        // This builds the "<INPUT DATA PREPARATION>" section of the generated body. It reuses the
        // database view text of the case data and of each transactional column, with table names
        // replaced by procedure variables.
        ComplexDataStructure inDataDesc = pContext.getActivity().getInputDataDescriptor();
        String schemaName = inDataDesc.getCaseSchema();
        String tableName = inDataDesc.getCaseTable();

        String txnTableName = null;
        int txnIdx = 1;
        Connection conn = null;
        String viewSql = null;

        StringBuffer dataPrepSection = new StringBuffer("  ----- Start: Input Data Preparation -----\n");

    boolean isApplyActivity = ActivityType.isApplyActivity(pContext.getActivity().getType());
    boolean isSupervised = ActivityType.isBuildActivity(pContext.getActivity().getType()) &&
                   (ActivityType.isClassificationActivity(pContext.getActivity().getType()) ||
                   ActivityType.isRegressionActivity(pContext.getActivity().getType()));

    try
        {
            conn = DM4JConnectionManager.getDbConnection();

            // The stored view text of the case data is escaped for embedding in a single-quoted
            // PL/SQL literal before any names in it are replaced.
            viewSql = DM4JStringUtils.escapeSingleQuotesForSQL(DatabaseMetadata.getViewText(conn,
                             schemaName,
                             tableName));


            // association rules use the transactional table as case data
            if (ActivityType.isAssociationRulesActivity(pContext.getActivity().getType()))  {

              Table table = null;
              String tableFullName = null;
              Object[] arr = pContext.getActivity().getTables().toArray();
              // RelationshipType 2 marks the transactional table, which is the case data for
              // association rules. If no table has that relationship, table stays null and
              // getFullName below throws.
              for(int i = 0; i < arr.length; i++) {
                Table item = (Table)arr[i];
                if(item.getRelationship().equals(RelationshipType.getRelationship(RelationshipType.ONE_TO_MANY))) {
                  table = item;
                  break;
                }
              }
              tableFullName = table.getFullName();
              String caseData1 = DM4JStringUtils.escapeSingleQuotesForSQL(tableFullName);
              String caseData2 = "(' || v_case_data || ')";

              viewSql = DM4JStringUtils.getReplacedString(viewSql, caseData1, caseData2);


              dataPrepSection.append("  v_2d_temp_view := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n");
              dataPrepSection.append("  ls_append(v_tmp_lstmt, 'CREATE VIEW ');\n");
              dataPrepSection.append("  ls_append(v_tmp_lstmt, v_2d_temp_view);\n");
              dataPrepSection.append("  ls_append(v_tmp_lstmt, ' AS ');\n");

              dataPrepSection.append("  ls_append(v_tmp_lstmt, '").append(viewSql).append("');\n");

              dataPrepSection.append("  create_table_from_query(v_tmp_lstmt);\n");
              dataPrepSection.append("  v_2d_view := v_2d_temp_view;\n");
              dataPrepSection.append("\n");


              //Now replace the case data special variable with the full name of the trans table involved
              TreeMap columnMap = inDataDesc.getColumnMap();

              if(columnMap != null && !columnMap.isEmpty()) {

                dataPrepSection.append("  v_txn_views.EXTEND(1);\n");
                dataPrepSection.append("  v_txn_temp_views.EXTEND(1);\n");
                dataPrepSection.append("\n");

                  // Only the first value of the column map is used for association rules.
                  TXColumn txColumn = (TXColumn)columnMap.values().iterator().next();

                  String txSchema = txColumn.getTxSchemaName();
                  String txName = txColumn.getTxTableName();
                  String txViewSql = DM4JStringUtils.escapeSingleQuotesForSQL(
                              DatabaseMetadata.getViewText(conn, txSchema, txName));

                  // The transactional view text gets the same v_case_data substitution as the case
                  // view.
                  txViewSql = DM4JStringUtils.getReplacedString(txViewSql,
                                        DM4JStringUtils.escapeSingleQuotesForSQL(tableFullName),
                                        "(' || v_case_data || ')");

                  dataPrepSection.append("  v_tmp_lstmt.ub := 0; -- initialize\n");
                  // For association rules, only the first transactional column is used, and it
                  // always goes to slot 1 of the view collections.
                  dataPrepSection.append("  v_txn_temp_views(").append(1).append(") := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n");
                  dataPrepSection.append("  ls_append(v_tmp_lstmt, 'CREATE VIEW ');\n");
                  dataPrepSection.append("  ls_append(v_tmp_lstmt, v_txn_temp_views(").append(1).append("));\n");
                  dataPrepSection.append("  ls_append(v_tmp_lstmt, ' AS ');\n");

                  dataPrepSection.append("  ls_append(v_tmp_lstmt,\n");
                  dataPrepSection.append("  '").append(txViewSql).append("'\n");
                  dataPrepSection.append("  );\n");

                  dataPrepSection.append("  create_table_from_query(v_tmp_lstmt);\n");
                  dataPrepSection.append("  v_txn_views(").append(1).append(") := v_txn_temp_views(").append(1).append(");\n");

                  dataPrepSection.append("\n");

              }

              //put the prepared section in the template
              CodeTemplate.updateBodyTemplate(pContext.getTemplates(), "<INPUT DATA PREPARATION>", dataPrepSection.toString());

              return;
            }

            Table caseDataTable = null;
            // A persisted case table, when present, takes the place of the chosen case table as
            // the name that is rewritten in the view text.
            if(getPersistedCaseTable() == null) {
              caseDataTable = getCaseTable();
            }
            else {
              caseDataTable = getPersistedCaseTable();
            }

            String caseTable = caseDataTable.getFullName();
            String caseData1 = DM4JStringUtils.escapeSingleQuotesForSQL(caseTable);
            // The replacement ends the current SQL literal, splices in the PL/SQL variable
            // v_case_data, reopens the literal and aliases the result as CASE_TABLE. This lets the
            // generated procedure run the stored view text against whatever case data it is given.
            String caseData2 = "(' || v_case_data || ') CASE_TABLE";
            String caseData3 = DM4JStringUtils.escapeSingleQuotesForSQL(caseDataTable.getName());
            String caseData4 = "CASE_TABLE";

            LinkedHashSet tables = pContext.getActivity().getTables();
            Iterator iter = tables.iterator();

            // The full (schema-qualified) case table name must be replaced before the bare name.
            // The bare name also occurs inside the full name, so replacing it first would break
            // the full-name pattern, and it would no longer match.
            viewSql = DM4JStringUtils.getReplacedString(viewSql, caseData1, caseData2);
            viewSql = DM4JStringUtils.getReplacedString(viewSql, caseData3, caseData4);

            while(iter.hasNext()) {
              Table target = (Table)iter.next();
              txnTableName = target.getFullName();
              if(target.getRelationship().equals(RelationshipType.getRelationship(RelationshipType.ONE_TO_ONE))) {
                int pos = pContext.get2dDataPos(txnTableName);
                // Each two-dimensional supplemental table is swapped for additional_data(pos) and
                // aliased SUPPL_TABLEpos. Here pos is the parameter position given by
                // generateAPISignature, so the same table maps to the same procedure argument.
                String additionalData2 = "(' || additional_data(" + pos + ") || ') SUPPL_TABLE" + pos;
                String additionalData1 = DM4JStringUtils.escapeSingleQuotesForSQL(target.getFullName());
                String additionalData3 = DM4JStringUtils.escapeSingleQuotesForSQL(target.getName());
                String additionalData4 = "SUPPL_TABLE" + pos;

                viewSql = DM4JStringUtils.getReplacedString(viewSql, additionalData1, additionalData2);
                viewSql = DM4JStringUtils.getReplacedString(viewSql, additionalData3, additionalData4);
              }
            }

            // The rewritten view text is cut into chunks of at most 32700 characters, and each
            // chunk becomes its own ls_append literal in the generated PL/SQL. This keeps every
            // literal under the 32767-character VARCHAR2 limit. For example, a 70000-character
            // view text yields three appends of 32700, 32700 and 4600 characters.
            ArrayList token = DM4JStringUtils.chopString(viewSql, 32700);

            // Apply activities create no temporary view. The statement text itself is assigned to
            // v_2d_view further down, while other activities wrap it in CREATE VIEW and
            // materialise it.
            if( !isApplyActivity) {
              dataPrepSection.append("  v_2d_temp_view := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n");
              dataPrepSection.append("  ls_append(v_tmp_lstmt, 'CREATE VIEW ');\n");
              dataPrepSection.append("  ls_append(v_tmp_lstmt, v_2d_temp_view);\n");
              dataPrepSection.append("  ls_append(v_tmp_lstmt, ' AS ');\n");
            }

            dataPrepSection.append("  ls_append(v_tmp_lstmt, ' ( ');\n");


            for(int i = 0; i < token.size(); i++) {
              dataPrepSection.append("  ls_append(v_tmp_lstmt, '").append(token.get(i)).append("');\n");
            }

            dataPrepSection.append("  ls_append(v_tmp_lstmt, ' ) ');\n");

            if( !isApplyActivity) {
              dataPrepSection.append("  create_table_from_query(v_tmp_lstmt);\n");
              dataPrepSection.append("  v_2d_view := v_2d_temp_view;\n");
            }
            else {
              dataPrepSection.append("  v_2d_view := v_tmp_lstmt;\n");
            }
            dataPrepSection.append("\n");


            //Now replace the case data special variable with the full name of the trans table involved
            TreeMap columnMap = inDataDesc.getColumnMap();

            if(columnMap != null && !columnMap.isEmpty()) {

              // The PL/SQL collections are extended by the number of transactional columns before
              // being filled at indexes 1..n by the loop below. The build/test copies are extended
              // only for supervised builds, and the temp-view list is extended only when views are
              // created (non-apply).
              dataPrepSection.append("  v_txn_views.EXTEND(").append(columnMap.size()).append(");\n");

              if(isSupervised) {
                dataPrepSection.append("  v_txn_views_build.EXTEND(").append(columnMap.size()).append(");\n");
                dataPrepSection.append("  v_txn_views_test.EXTEND(").append(columnMap.size()).append(");\n");
              }

              if(!isApplyActivity) {
                dataPrepSection.append("  v_txn_temp_views.EXTEND(").append(columnMap.size()).append(");\n");
              }

              dataPrepSection.append("\n");

              for (Iterator iterator = columnMap.values().iterator(); iterator.hasNext();) {
                  TXColumn txColumn = (TXColumn) iterator.next();

                String txSchema = txColumn.getTxSchemaName();
                String txName = txColumn.getTxTableName();
                String txViewSql = DM4JStringUtils.escapeSingleQuotesForSQL(
                                DatabaseMetadata.getViewText(conn, txSchema, txName));

                caseTable   = caseDataTable.getFullName();
                caseData1 = DM4JStringUtils.escapeSingleQuotesForSQL(caseTable);
                caseData2 = "(' || v_case_data || ')";
                caseData3 = DM4JStringUtils.escapeSingleQuotesForSQL(caseDataTable.getName());
                caseData4 = "CASE_TABLE";

                // Full name first, then bare name, for the same reason as in the case view above.
                txViewSql = DM4JStringUtils.getReplacedString(txViewSql, caseData1, caseData2);
                txViewSql = DM4JStringUtils.getReplacedString(txViewSql, caseData3, caseData4);

                String valueColName = txColumn.getValueColumn();

                // find the table whose transactional mappings contain the value column
                Table target = null;
                Iterator iter2 = tables.iterator();
                boolean gotIt = false;
                txnTableName = null;

                // This scans the activity tables until one has a transactional mapping named after
                // the value column. If no table has such a mapping, the iterator runs out and
                // next() throws NoSuchElementException, which is rethrown below.
                while( !gotIt) {
                  target = (Table)iter2.next();
                  ArrayList items = target.getTxnMappings();
                  for(int i = 0; i < items.size(); i++) {
                    Mapping mapping = (Mapping)items.get(i);
                    if(mapping.getName().equals(valueColName)) {
                      gotIt = true;
                      txnTableName = target.getFullName();
                      break;
                    }
                  }
                }

                // The position comes from setTxnDataPos in generateAPISignature. generateCode
                // therefore has to run the signature step before this one, or the lookup has no
                // position for the table.
                int pos = pContext.getTxnDataPos(txnTableName);
                caseTable = txnTableName;
                String additionalData1 = DM4JStringUtils.escapeSingleQuotesForSQL(caseTable);
                String additionalData2 = "(' || additional_data(" + pos + ") || ')";

                // The transactional table name becomes additional_data(pos) with no alias, unlike
                // the SUPPL_TABLE form used for 2D tables.
                txViewSql = DM4JStringUtils.getReplacedString(txViewSql, additionalData1, additionalData2);

                dataPrepSection.append("  v_tmp_lstmt.ub := 0; -- initialize\n");

                if(!isApplyActivity) {
                  dataPrepSection.append("  v_txn_temp_views(").append(txnIdx).append(") := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n");
                  dataPrepSection.append("  ls_append(v_tmp_lstmt, 'CREATE VIEW ');\n");
                  dataPrepSection.append("  ls_append(v_tmp_lstmt, v_txn_temp_views(").append(txnIdx).append("));\n");
                  dataPrepSection.append("  ls_append(v_tmp_lstmt, ' AS ');\n");
                }


                dataPrepSection.append("  ls_append(v_tmp_lstmt, '(');\n");
                dataPrepSection.append("  ls_append(v_tmp_lstmt,\n");
                dataPrepSection.append("  '").append(txViewSql).append("'\n");
                dataPrepSection.append("  );\n");

                dataPrepSection.append("  ls_append(v_tmp_lstmt, ')');\n");


                if(!isApplyActivity) {
                  dataPrepSection.append("  create_table_from_query(v_tmp_lstmt);\n");
                  dataPrepSection.append("  v_txn_views(").append(txnIdx).append(") := v_txn_temp_views(").append(txnIdx).append(");\n");
                }
                else {
                  dataPrepSection.append("  v_txn_views(").append(txnIdx).append(") := v_tmp_lstmt;\n");
                }
                dataPrepSection.append("\n");

                txnIdx++;

              }
            }

            dataPrepSection.append("  ----- End: Input Data Preparation -----\n\n");
            CodeTemplate.updateBodyTemplate(pContext.getTemplates(), "<INPUT DATA PREPARATION>", dataPrepSection.toString());
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (null != conn)
                {
                    conn.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
  public void generateCode(CodeGenContext pContext, ProgressDispatcher pPD, int idxStart, String numActivities)
  {

        // n is a running index across all activities being generated. It starts at idxStart and is
        // increased once per step, whether the step is skipped or not.
        int n = idxStart;
        try
        {

          // The order matters: generateAPISignature records the 2D and transactional table
          // positions that generateInputDataPreparation then reads from the context.
          generateAPISignature(pContext);
          generateInputDataPreparation(pContext);

          // now walk the steps
          AbstractStep step = null;
          for (Iterator itSteps = getSteps().iterator(); itSteps.hasNext();)
          {
            if(pPD!=null)
            {
              pPD.beginProcessActivity(n,numActivities);
            }

            step = (AbstractStep)itSteps.next();

            // Reaching a mining step clears the "<DATA TRANSFORMATIONS>" placeholder with an empty
            // string.
            if(step instanceof AbstractMiningStep)
            {
              CodeTemplate.updateBodyTemplate(pContext.getTemplates(), "<DATA TRANSFORMATIONS>", "");
            }
            // A skipped step still advances the progress count. Test metric and residual plot
            // steps generate code even when skipped.
            if(step.isSkipped(pContext.getActivity()) && !(step instanceof TestMetricStep) && !(step instanceof ResidualPlotStep) ) {
              if(pPD!=null) {
                pPD.finishedProcessActivity(n,numActivities);
              }
              n++;
              continue;
            }
            step.generateCode(pContext);

            if(pPD!=null)
            {
              pPD.finishedProcessActivity(n,numActivities);
            }
            n++;
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();

          try
          {
            ResourceBundle abundle      = BrowserUtils.getActivityBundleInstance();
            String msg = abundle.getString("CODEGEN_CODE_GENERATION_ERROR");
            String[] args = {pContext.getActivity().getName(), e.getLocalizedMessage()};
            // Errors are not thrown from here. They are logged and added to the context
            // validations with the activity name, so generation of other activities can go on. A
            // failure while building that message is ignored.
            StateValidation sv = new StateValidation(new StateErrorType(){}, msg, args);
            pContext.getValidations().add(sv);
          } catch (Exception e1) {
            //ignore
          }
        }
    }

    /**
     * get the version of this activity object
     * @return version
     */
    public int getVersion() {
        // This is the version of this activity object and is independent of the VERSION constant.
        return _version;
    }

    /**
     * set the version of this activity object
     * @param pVer the version number
     */
    public void setVersion(int pVer) {
        _version = pVer;
    }
}
