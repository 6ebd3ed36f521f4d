package oracle.dmt.jdm.supervised.regression;

import java.sql.Types;

import javax.datamining.JDMException;
import javax.datamining.NamedObject;
import javax.datamining.data.PhysicalAttribute;
import javax.datamining.supervised.classification.ClassificationTestMetricOption;
import javax.datamining.supervised.regression.RegressionTestMetricsTask;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.data.OraPhysicalDataSet;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.supervised.classification.OraClassificationTestTask;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Implementation of RegressionTestMetricsTask interface.
 * 
 */
public class OraRegressionTestMetricsTask extends OraClassificationTestTask implements RegressionTestMetricsTask {

	/**
	 * These names start null until set by a setter or the protected constructor. They are passed
	 * to the job as given, without case changes.
	 */
	private String m_actualTargetAttributeName = null;
	private String m_predictedTargetAttributeName = null;
	private String m_predictionRankingAttributeName = null;

	/**
	 * Creates an empty RegressionTestMetricsTask object.
	 * 
	 * @param dmeConn
	 * @param factory
	 * @throws JDMException 
	 */
	public OraRegressionTestMetricsTask(OraConnection dmeConn, OraFactory factory) throws JDMException{
        super(dmeConn, factory);
	}

	/**
	 * Creates a RegressionTestMetricsTask object.
	 * @param dmeConn
	 * @param factory
	 * @param applyOutputDataName
	 * @param actualTargetAttributeName
	 * @param predictedTargetAttributeName
	 * @param testMetricsName
	 * @throws JDMException 
	 */
	protected OraRegressionTestMetricsTask(OraConnection dmeConn,
			                               OraFactory factory,
			                               String applyOutputDataName,
			                               String actualTargetAttributeName,
			                               String predictedTargetAttributeName,
			                               String testMetricsName) throws JDMException {
		// A null is passed where the model name would go, and the final false differs from the
		// true that the regression test task passes.
		super(dmeConn, factory, null, applyOutputDataName, testMetricsName, false);

		m_actualTargetAttributeName = actualTargetAttributeName;
		m_predictedTargetAttributeName = predictedTargetAttributeName;

        // All three classification metrics are switched off for a regression test. The flags still
        // go out as "N" in the job arguments built later.
        computeMetric(ClassificationTestMetricOption.confusionMatrix, false);
        computeMetric(ClassificationTestMetricOption.lift, false);
        computeMetric(ClassificationTestMetricOption.receiverOperatingCharacteristics, false);
	}

	/** 
	 * Returns the name of the apply output data for this RegressionTestMetricsTask object.
	 */
	public String getApplyOutputDataName() {
		// The apply output data is kept in the inherited test data name slot, so the two names are
		// always the same value.
		return getTestDataName();
	}

	/** 
	 * Sets the name of the apply output data for this RegressionTestMetricsTask object.
	 */
	public void setApplyOutputDataName(String applyOutputData) throws JDMException {
		setTestDataName(applyOutputData);
	}

	/**
	 * Returns the name of the column in the input apply output data that contains the
	 * correct value of the target.
	 */
	public String getActualTargetAttrName() {
		return m_actualTargetAttributeName;
	}

	/**
	 * Set the name of the column in the input apply output data that contains the
	 * correct value of the target.
	 * 
	 * @param actualTargetAttrName (the name of an existing column in the apply output data object)
	 */
	public void setActualTargetAttrName(String actualTargetAttrName) throws JDMException {
        // Each column name is validated before it is stored, so a rejected name leaves the
        // previous value unchanged.
        getConnection().getValidationHandler().validateTableColumnName(actualTargetAttrName, "actualTargetAttrName");
		m_actualTargetAttributeName = actualTargetAttrName;
	}

	/**
	 * Returns the name of the column in the input apply output data that contains the
	 * predicted value of the target.
	 */
	public String getPredictedTargetAttrName() {
		return m_predictedTargetAttributeName;
	}

	/**
	 * Set the name of the column in the input apply output data that contains the
	 * predicted value of the target.
	 * 
	 * @param predictedTargetAttrName (the name of an existing column in the apply output data object)
	 */
	public void setPredictedTargetAttrName(String predictedTargetAttrName) throws JDMException {
        getConnection().getValidationHandler().validateTableColumnName(predictedTargetAttrName, "predictedTargetAttrName");
		m_predictedTargetAttributeName = predictedTargetAttrName;
	}

	/**
	 * Returns the name of the column used in the ordering of predictions.
	 */
	public String getPredictionRankingAttrName() {
		return m_predictionRankingAttributeName;
	}

	/**
	 * Set the name of the column used in the ordering of predictions.
	 * 
	 * @param predictionRankingAttrName (the name of an existing numerical column in the apply output data object)
	 */
	public void setPredictionRankingAttrName(String predictionRankingAttrName) throws JDMException {
        getConnection().getValidationHandler().validateTableColumnName(predictionRankingAttrName, "predictionRankingAttrName");
		m_predictionRankingAttributeName = predictionRankingAttrName;
	}

	/**
	 * Builds the job arguments from the apply output data's table and schema and from the column
	 * names set on this task.
	 */
	@Override
	protected void prepareJobArguments(String taskName) throws JDMException {
        OraConnection dmeConn = getConnection();
	    // The returned connection is not used; the call is made only for whatever the connection
	    // does when asked for it.
	    dmeConn.getDatabaseConnection();  
        // Single quotes in the data name are doubled before the lookup, so a name such as o'x is
        // looked up as o''x.
        OraPhysicalDataSet testData = (OraPhysicalDataSet) dmeConn.retrieveObject
                (OraStringUtils.getReplacedString(getTestDataName(), "'", "''"), NamedObject.physicalDataSet);

        m_testTableName = testData.getTableName();
        m_testTableSchemaName = testData.getSchemaName();
        // The apply output data must have a case ID attribute, since its name is read without a
        // null check.
        PhysicalAttribute caseIdAttr = testData.getCaseIDAttribute();
        m_caseidColumnName = caseIdAttr.getName();

        String testTableName = null;
        
        // Only a name both starting and ending with a double quote counts as quoted. A name such
        // as "abc with just one quote is upper-cased like any other.
        if((m_testTableName.startsWith("\"")) && (m_testTableName.endsWith("\"")))
        	//a table name enclosed in double quotes keeps its case
        	testTableName=m_testTableName;
        else
        	//any other table name is passed in upper case
        	testTableName=m_testTableName.toUpperCase();
        
		if (m_testMetricsDescription == null) {
		// Each row holds a job argument name, its value and its JDBC type. Every value is sent as
		// VARCHAR, including the Y/N flags and the quantile count. MODEL_NAME stays null because
		// this task scores an existing apply output rather than a model.
		m_jobArgs = new Object[][] 
          	   {{ "MODEL_NAME",                null,               new Integer ( Types.VARCHAR ) },
               { "DATA_TABLE_NAME",            testTableName,      new Integer ( Types.VARCHAR ) },
               { "CASE_ID_COLUMN_NAME",        m_caseidColumnName, new Integer ( Types.VARCHAR ) },
               { "COMPUTE_CONFUSION_MATRIX",   (m_computeCFM)? "Y" : "N", new Integer ( Types.VARCHAR ) },
               { "COMPUTE_LIFT",               (m_computeLift)? "Y" : "N", new Integer ( Types.VARCHAR ) },
               { "COMPUTE_ROC",                (m_computeROC)? "Y" : "N", new Integer ( Types.VARCHAR ) },
               { "POSITIVE_TARGET_VALUE",      (m_positiveTargetValue==null)? null : m_positiveTargetValue.toString(), new Integer ( Types.VARCHAR ) },
               { "NUM_QUANTILES",              Integer.toString(m_numberOfQuantiles), new Integer ( Types.VARCHAR ) },
               { "TEST_METRICS_NAME",          m_testMetricsName,  new Integer ( Types.VARCHAR ) },
               { "PDS_NAME",                   m_testDataName,     new Integer ( Types.VARCHAR ) },
               { "DATA_SCHEMA_NAME",           m_testTableSchemaName,     new Integer ( Types.VARCHAR ) },
               { "SCORE_COLUMN_NAME",          m_predictedTargetAttributeName,     new Integer ( Types.VARCHAR ) },
               { "SCORE_CRITERION_COLUMN_NAME",m_predictionRankingAttributeName,     new Integer ( Types.VARCHAR ) },
               { "COST_MATRIX_TABLE_NAME",     null,      new Integer ( Types.VARCHAR ) },
               { "COST_MATRIX_SCHEMA_NAME",    null,      new Integer ( Types.VARCHAR ) },
               { "ACTUAL_TARGET_COLUMN_NAME",    m_actualTargetAttributeName,      new Integer ( Types.VARCHAR ) },
               { "MINING_FUNCTION",    "REGRESSION",      new Integer ( Types.VARCHAR ) },
               { "CFM_NAME",       getCFMName(m_testMetricsName),     new Integer ( Types.VARCHAR ) },
               { "LFT_NAME",       getLFTName(m_testMetricsName),     new Integer ( Types.VARCHAR ) },
               { "ROC_NAME",       getROCName(m_testMetricsName),     new Integer ( Types.VARCHAR ) }
           };
		} else {
			// The same rows as the branch above plus TEST_METRICS_DESCRIPTION as a 21st row. Any
			// row added to one branch has to be added to the other at the same position, or
			// mapJobArgs reads the wrong values.
			m_jobArgs = new Object[][] 
  	        	   {{ "MODEL_NAME",                null,               new Integer ( Types.VARCHAR ) },
	               { "DATA_TABLE_NAME",            testTableName,      new Integer ( Types.VARCHAR ) },
	               { "CASE_ID_COLUMN_NAME",        m_caseidColumnName, new Integer ( Types.VARCHAR ) },
	               { "COMPUTE_CONFUSION_MATRIX",   (m_computeCFM)? "Y" : "N", new Integer ( Types.VARCHAR ) },
	               { "COMPUTE_LIFT",               (m_computeLift)? "Y" : "N", new Integer ( Types.VARCHAR ) },
	               { "COMPUTE_ROC",                (m_computeROC)? "Y" : "N", new Integer ( Types.VARCHAR ) },
	               { "POSITIVE_TARGET_VALUE",      (m_positiveTargetValue==null)? null : m_positiveTargetValue.toString(), new Integer ( Types.VARCHAR ) },
	               { "NUM_QUANTILES",              Integer.toString(m_numberOfQuantiles), new Integer ( Types.VARCHAR ) },
	               { "TEST_METRICS_NAME",          m_testMetricsName,  new Integer ( Types.VARCHAR ) },
	               { "PDS_NAME",                   m_testDataName,     new Integer ( Types.VARCHAR ) },
	               { "DATA_SCHEMA_NAME",           m_testTableSchemaName,     new Integer ( Types.VARCHAR ) },
	               { "SCORE_COLUMN_NAME",          m_predictedTargetAttributeName,     new Integer ( Types.VARCHAR ) },
	               { "SCORE_CRITERION_COLUMN_NAME",m_predictionRankingAttributeName,     new Integer ( Types.VARCHAR ) },
	               { "COST_MATRIX_TABLE_NAME",     null,      new Integer ( Types.VARCHAR ) },
	               { "COST_MATRIX_SCHEMA_NAME",    null,      new Integer ( Types.VARCHAR ) },
	               { "ACTUAL_TARGET_COLUMN_NAME",    m_actualTargetAttributeName,      new Integer ( Types.VARCHAR ) },
	               { "MINING_FUNCTION",    "REGRESSION",      new Integer ( Types.VARCHAR ) },
	               { "CFM_NAME",       getCFMName(m_testMetricsName),     new Integer ( Types.VARCHAR ) },
	               { "LFT_NAME",       getLFTName(m_testMetricsName),     new Integer ( Types.VARCHAR ) },
	               { "ROC_NAME",       getROCName(m_testMetricsName),     new Integer ( Types.VARCHAR ) },
	               { "TEST_METRICS_DESCRIPTION",   m_testMetricsDescription,     new Integer ( Types.VARCHAR ) }
	           };
		}
	}

	@Override
	protected void mapJobArgs() {
		// Rebuilds the task fields from the stored argument rows by fixed position. Each index
		// must match the row order in prepareJobArguments, so reordering, adding or removing a row
		// there means changing these indexes too.
		if (m_jobArgs != null) {
        m_modelName              = (String)m_jobArgs[  0][1];
        m_testTableName          = (String)m_jobArgs[  1][1];
        m_caseidColumnName       = (String)m_jobArgs[  2][1];
        m_positiveTargetValue    = (String)m_jobArgs[  6][1];
        m_testMetricsName        = (String)m_jobArgs[  8][1];
        m_testDataName           = (String)m_jobArgs[  9][1];
        m_testTableSchemaName    = (String)m_jobArgs[ 10][1];
        m_actualTargetAttributeName = (String)m_jobArgs[ 15][1];
        // SCORE_COLUMN_NAME sits at index 11, before ACTUAL_TARGET_COLUMN_NAME at 15. The
        // assignments are grouped by field, not by row, so do not renumber them by their order
        // here.
        m_predictedTargetAttributeName = (String)m_jobArgs[ 11][1];
        // Only the 21-row form built when a description is set carries a row at index 20, so this
        // length check separates it from the 20-row form and keeps the read within bounds.
        if (m_jobArgs.length >= 21) {
            m_testMetricsDescription    = (String)m_jobArgs[ 20][1];
        }
       }
	}
}
