/*
 * Builds the argument table for a regression test job and reads task settings back from it.
 * prepareJobArguments looks up the named physical data set, copies its table, schema and case id
 * column into inherited fields, and fills m_jobArgs with rows of name, value and SQL VARCHAR type
 * code. mapJobArgs goes the other way, restoring fields from fixed row positions. The two methods
 * share m_jobArgs and the inherited m_ fields, so the row order built here must match the indices
 * read back. prepareJobArguments needs the test data name to refer to a physical data set that can
 * be retrieved.
 */
package oracle.dmt.jdm.supervised.regression;

import java.sql.Types;

import javax.datamining.JDMException;
import javax.datamining.NamedObject;
import javax.datamining.data.PhysicalAttribute;
import javax.datamining.supervised.regression.RegressionTestTask;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.data.OraPhysicalDataSet;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.supervised.OraTestTask;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Regression test task whose job arguments are built from a test data set rather than from user
 * column settings.
 */
public class OraRegressionTestTask extends OraTestTask implements RegressionTestTask {
	/**
	 * Create an empty OraRegressionTestTask object
	 * 
	 * @param dmeConn
	 * @param factory
	 */
	public OraRegressionTestTask(OraConnection dmeConn, OraFactory factory) throws JDMException {
		super(dmeConn, factory);
	}

	/**
	 * Create an OraRegressionTestTask object to perform a test job in the Data Mining
	 * Server with a model, test data, and test metrics name
	 * 
	 * @param dmeConn
	 * @param factory
	 * @param modelName
	 * @param testDataName
	 * @param testMetricsName 
	 * @throws JDMException 
	 */
	protected OraRegressionTestTask(OraConnection dmeConn, OraFactory factory, String modelName, String testDataName, String testMetricsName) throws JDMException {
		// Forwards the model, test data and metrics names unchanged to OraTestTask.
		super(dmeConn, factory, modelName, testDataName, testMetricsName, true);
	}

	/**
	 * Restores task fields from a stored m_jobArgs; nothing changes when no table has been built
	 * or loaded yet.
	 */
	@Override
	protected void mapJobArgs() {
		if (m_jobArgs != null) {
        // Rows 0, 1 and 2 hold model name, data table and case id column, in the order
        // prepareJobArguments writes them.
        m_modelName              = (String)m_jobArgs[  0][1];
        m_testTableName          = (String)m_jobArgs[  1][1];
        m_caseidColumnName       = (String)m_jobArgs[  2][1];
        // Rows 8, 9 and 10 are TEST_METRICS_NAME, PDS_NAME and DATA_SCHEMA_NAME; rows 3 to 7 are
        // skipped because this task always writes null there.
        m_testMetricsName        = (String)m_jobArgs[  8][1];
        m_testDataName           = (String)m_jobArgs[  9][1];
        m_testTableSchemaName    = (String)m_jobArgs[ 10][1];
        if (m_jobArgs.length >= 21) {
            m_testMetricsDescription    = (String)m_jobArgs[ 20][1];
        }
       }
	}

	@Override
	protected void prepareJobArguments(String taskName) throws JDMException {
        OraConnection dmeConn = getConnection();
	    dmeConn.getDatabaseConnection();
	    
        // Doubles each single quote in the test data name before the lookup, so a name written A'B
        // is passed as A''B.
        OraPhysicalDataSet testData = (OraPhysicalDataSet) dmeConn.retrieveObject
                (OraStringUtils.getReplacedString(getTestDataName(), "'", "''"), NamedObject.physicalDataSet);

        // These three fields are read back by the row builders below, so they must be set before
        // m_jobArgs is assembled.
        m_testTableName = testData.getTableName();
        m_testTableSchemaName = testData.getSchemaName();
        PhysicalAttribute caseIdAttr = testData.getCaseIDAttribute();
        m_caseidColumnName = caseIdAttr.getName();

		// The two tables are identical except for a trailing TEST_METRICS_DESCRIPTION row, which
		// is added only when a description is set.
		if (m_testMetricsDescription == null) {
		// Score and ranking columns are fixed to PREDICTION and PROBABILITY. The metric flags,
		// positive target and quantile count are null, as are both cost matrix rows, and the
		// confusion matrix, lift and ROC object names are all derived from the metrics name.
		m_jobArgs = new Object[][] 
          	   {{ "MODEL_NAME",                m_modelName,        new Integer ( Types.VARCHAR ) },
               { "DATA_TABLE_NAME",            m_testTableName,      new Integer ( Types.VARCHAR ) },
               { "CASE_ID_COLUMN_NAME",        m_caseidColumnName, new Integer ( Types.VARCHAR ) },
               { "COMPUTE_CONFUSION_MATRIX",   null, new Integer ( Types.VARCHAR ) },
               { "COMPUTE_LIFT",               null, new Integer ( Types.VARCHAR ) },
               { "COMPUTE_ROC",                null, new Integer ( Types.VARCHAR ) },
               { "POSITIVE_TARGET_VALUE",      null, new Integer ( Types.VARCHAR ) },
               { "NUM_QUANTILES",              null, new Integer ( Types.VARCHAR ) },
               { "TEST_METRICS_NAME",          m_testMetricsName,  new Integer ( Types.VARCHAR ) },
               { "PDS_NAME",                   m_testDataName,     new Integer ( Types.VARCHAR ) },
               { "DATA_SCHEMA_NAME",           m_testTableSchemaName,     new Integer ( Types.VARCHAR ) },
               { "SCORE_COLUMN_NAME",          "PREDICTION",     new Integer ( Types.VARCHAR ) },
               { "SCORE_CRITERION_COLUMN_NAME","PROBABILITY",     new Integer ( Types.VARCHAR ) },
               { "COST_MATRIX_TABLE_NAME",     null,      new Integer ( Types.VARCHAR ) },
               { "COST_MATRIX_SCHEMA_NAME",    null,      new Integer ( Types.VARCHAR ) },
               { "MINING_FUNCTION",    "REGRESSION",      new Integer ( Types.VARCHAR ) },
               { "CFM_NAME",       getCFMName(m_testMetricsName),     new Integer ( Types.VARCHAR ) },
               { "LFT_NAME",       getLFTName(m_testMetricsName),     new Integer ( Types.VARCHAR ) },
               { "ROC_NAME",       getROCName(m_testMetricsName),     new Integer ( Types.VARCHAR ) }
           };
		} else {
			// Same rows in the same order as above, so indices 0 to 18 mean the same in both
			// branches; the description becomes row 19.
			m_jobArgs = new Object[][] 
  	        	   {{ "MODEL_NAME",                m_modelName,        new Integer ( Types.VARCHAR ) },
	               { "DATA_TABLE_NAME",            m_testTableName,      new Integer ( Types.VARCHAR ) },
	               { "CASE_ID_COLUMN_NAME",        m_caseidColumnName, new Integer ( Types.VARCHAR ) },
	               { "COMPUTE_CONFUSION_MATRIX",   null, new Integer ( Types.VARCHAR ) },
	               { "COMPUTE_LIFT",               null, new Integer ( Types.VARCHAR ) },
	               { "COMPUTE_ROC",                null, new Integer ( Types.VARCHAR ) },
	               { "POSITIVE_TARGET_VALUE",      null, new Integer ( Types.VARCHAR ) },
	               { "NUM_QUANTILES",              null, new Integer ( Types.VARCHAR ) },
	               { "TEST_METRICS_NAME",          m_testMetricsName,  new Integer ( Types.VARCHAR ) },
	               { "PDS_NAME",                   m_testDataName,     new Integer ( Types.VARCHAR ) },
	               { "DATA_SCHEMA_NAME",           m_testTableSchemaName,     new Integer ( Types.VARCHAR ) },
	               { "SCORE_COLUMN_NAME",          "PREDICTION",     new Integer ( Types.VARCHAR ) },
	               { "SCORE_CRITERION_COLUMN_NAME","PROBABILITY",     new Integer ( Types.VARCHAR ) },
	               { "COST_MATRIX_TABLE_NAME",     null,      new Integer ( Types.VARCHAR ) },
	               { "COST_MATRIX_SCHEMA_NAME",    null,      new Integer ( Types.VARCHAR ) },
	               { "MINING_FUNCTION",    "REGRESSION",      new Integer ( Types.VARCHAR ) },
	               { "CFM_NAME",       getCFMName(m_testMetricsName),     new Integer ( Types.VARCHAR ) },
	               { "LFT_NAME",       getLFTName(m_testMetricsName),     new Integer ( Types.VARCHAR ) },
	               { "ROC_NAME",       getROCName(m_testMetricsName),     new Integer ( Types.VARCHAR ) },
	               { "TEST_METRICS_DESCRIPTION",   m_testMetricsDescription,     new Integer ( Types.VARCHAR ) }
	           };
		}

		// Traces the call text built from the finished argument table; it runs after either
		// branch.
		logTrace(OraStringUtils.getTestTaskCall(m_jobArgs), (Object[]) null);
	}

	/**
	 * Overrides the inherited input setup with an empty body, so prepareJobArguments alone gathers
	 * what the job needs.
	 */
	@Override
	protected void setupTaskInputs(String taskName) throws JDMException {
		//do nothing
	}
}
