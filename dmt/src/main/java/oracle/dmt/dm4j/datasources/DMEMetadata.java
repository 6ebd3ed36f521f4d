package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.tree.node.JLabelNode;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.integrator.disco.DiscoODMrGateway;

/**
 * Metadata access object for mining results, tasks, models and activities. It is reached through
 * getInstance or through its static methods. It holds no per-instance data, so its synchronized
 * methods use the single shared instance only as a lock, which serializes writes to the
 * bookkeeping tables made through that instance.
 */
public class DMEMetadata
{


    // Function names (facets of model)
    public static final String CLASSIFICATION          = "CLASSIFICATION";
    public static final String ASSOCIATION_RULES       = "ASSOCIATION_RULES";
    public static final String ATTRIBUTE_IMPORTANCE    = "ATTRIBUTE_IMPORTANCE";
    public static final String CLUSTERING              = "CLUSTERING";
    public static final String FEATURE_EXTRACTION       = "FEATURE_EXTRACTION";
    public static final String REGRESSION              = "REGRESSION";
    /**
     * Not a function name stored in DM_USER_MODELS. getModelType derives it for a CLASSIFICATION
     * model whose TARGET_ATTRIBUTE is null, and getModelNames and getModelList turn it back into
     * CLASSIFICATION plus a null-target filter before querying.
     */
    public static final String ANOMALY_DETECTION       = "ANOMALY_DETECTION";

    // Algorithm names (facets of model)
    public static final String ADAPTIVE_BAYES_NETWORK_MODEL            = "ADAPTIVE_BAYES_NETWORK";
    public static final String NAIVE_BAYES_MODEL                       = "NAIVE_BAYES";
    public static final String SUPPORT_VECTOR_MACHINES_MODEL           = "SUPPORT_VECTOR_MACHINES";
    /**
     * Like ANOMALY_DETECTION, this is derived rather than stored: getModelAlgoType reports it for
     * a target-less classification model, and getModelNames queries it as SUPPORT_VECTOR_MACHINES
     * plus a null-target filter.
     */
    public static final String ONE_CLASS_SVM_MODEL                     = "ONE_CLASS_SVM";
    public static final String DECISION_TREE_MODEL                     = "DECISION_TREE";
    public static final String KMEANS_MODEL                            = "KMEANS";
    public static final String O_CLUSTER_MODEL                         = "O_CLUSTER";
    public static final String APRIORI_ASSOCIATION_RULES_MODEL         = "APRIORI_ASSOCIATION_RULES";
    public static final String MINIMUM_DESCRIPTION_LENGTH_MODEL        = "MINIMUM_DESCRIPTION_LENGTH";
    public static final String NONNEGATIVE_MATRIX_FACTOR_MODEL         ="NONNEGATIVE_MATRIX_FACTOR";

    // Task types (facets of mining objects)
    public static final String BUILD_TYPE          = "BUILD";
    public static final String TEST_TYPE           = "TEST";
    /**
     * The stored TYPE value is "PLOT", not the constant's name. getResultNodeType matches on that
     * literal to give RESIDUAL_PLOT_RESULT.
     */
    public static final String RESIDUAL_PLOT_TYPE  = "PLOT";
    public static final String APPLY_TYPE          = "APPLY";
    /**
     * The X-prefixed values below are TYPE values for rows in DM4J$TRANSFORMS, read back by
     * getTransparencyTables as hashtable keys. XNORM_SHIFT and XNORM_SCALE are instead column
     * names inside a normalization table and key names in the hashtables returned for it.
     */
    public static final String XBINC               = "XBINC";
    public static final String XBINN               = "XBINN";
    public static final String XNORM               = "XNORM";
    public static final String XNORM_SHIFT               = "SHIFT";
    public static final String XNORM_SCALE               = "SCALE";
    public static final String XMAP               = "XMAP";
    /**
     * TYPE of the DM4J$TRANSFORMS row whose XFORM_TABLE column getPredictiveConfidence parses as a
     * number rather than using it as a table name.
     */
    public static final String XPCV               = "XPCV";
    public static final String XTFEA               = "XTFEA";
    public static final String XTMAP               = "XTMAP";
    /**
     * TYPE stored for a text-extraction result. synchronize records an XFORM_PROGRAM job only when
     * its XFORM_TYPE argument is TEXT.
     */
    public static final String XFORM_TEXT_TYPE     = "XTEXT";
    public static final String PREDICT_TYPE        = "PRDCT";
    public static final String EXPLAIN_TYPE        = "EXPLN";
    /**
     * Wildcard selector. Where a method accepts a type or a list of names, this value is turned
     * into "%" for LIKE or drops the corresponding filter altogether.
     */
    public static final String ALL_TYPE            = "ALL";



    // Task Information (facets of tasks)
    public static final String TASK_NAME = "TASK_NAME";
    public static final String TASK_TYPE = "TASK_TYPE";
    public static final String TASK_STATE = "TASK_STATE";
    public static final String TASK_DATE = "TASK_DATE";

    // Unknown string value
    public static final String UNKNOWN_VALUE = "DM4J$UNKNOWN";

    // Objects in the database
    private static final String MODEL_VIEW = "DM_USER_MODELS";
    private static final String RESULTS_TABLE = "DM4J$RESULTS";
    private static final String TRANSFORMS_TABLE = "DM4J$TRANSFORMS";
    /**
     * View joining DM4J$RESULTS with the scheduler jobs, defined in createViews. A result row
     * appears here only while its task still has a scheduler job, and STATE comes from that job.
     */
    private static final String RESULTS_STATE_VIEW = "DM4J$RESULTS_STATE_V";
    /**
     * View joining DM4J$RESULTS with DM_USER_MODELS on the upper-cased model name, which adds
     * function, algorithm, date and size.
     */
    private static final String MODEL_RESULTS_VIEW = "DM4J$MODEL_RESULTS_V";
    private static final String RESULT_COLUMN = "RESULT_NAME";
    private static final String TASK_NAME_COLUMN = "TASK_NAME";
    private static final String TYPE_COLUMN = "TYPE";
    private static final String MODEL_COLUMN = "MODEL_NAME";
    // add for Activity
    private static final String ACTIVITY_COLUMN = "ACTIVITY_NAME";
    private static final String CREATION_DATE_COLUMN = "CREATION_DATE";
    private static final String FUNCTION_NAME_COLUMN = "FUNCTION_NAME";
    private static final String ALGORITHM_NAME_COLUMN = "ALGORITHM_NAME";
    private static final String MODEL_SIZE_COLUMN = "MODEL_SIZE";
    private static final String STATE_COLUMN = "STATE";

    /**
     * Column of DM4J$TRANSFORMS naming the transformation table. For the XPCV type it holds a
     * number instead.
     */
    private static final String XFORM_TABLE = "XFORM_TABLE";

    // additional model columns
    private static final String NAME_COLUMN = "NAME";
    private static final String ACTIVITY_NAME_COLUMN = "ACTIVITY_NAME";
    private static final String BUILD_DURATION_COLUMN = "BUILD_DURATION";
    private static final String TARGET_ATTRIBUTE_COLUMN = "TARGET_ATTRIBUTE";

    /**
     * Set on the first getInstance call and never reset.
     */
    private static DMEMetadata _instance = null;


  /**
   * Activity catalog. It is read by getActivityList, the code generation list and the availability
   * check, and nothing in this class creates it.
   */
  private static final String ACTIVITIES_TABLE = "DM4J$ACTIVITIES";
  //columns in activities table
  private static final String CG_ACTIVITY_NAME                  = "ACTIVITY_NAME";
  private static final String CG_ACTIVITY_TYPE                  = "ACTIVITY_TYPE";
  private static final String CG_MODEL_NAME                     = "MODEL_NAME";
  private static final String CG_ACTIVITY_COMMENTS              = "ACTIVITY_COMMENTS";
  private static final String CG_ACTIVITY_CREATION_DATE         = "ACTIVITY_CREATION_DATE";

  // Column Indexes of the code generation activity rows
  private static int columnCounter = 0;
  /**
   * Static initializers run in textual order, so these indexes are 0 through 7 and CG_TOTAL_COUNT
   * ends at 8. They are the positions in each row list of getCodeGenActivityList, so moving a
   * declaration moves the column in every row.
   */
  public static final int CG_ACTIVITY_SELECTED_COLUMN         = columnCounter++;
  public static final int CG_ACTIVITY_NAME_COLUMN             = columnCounter++;
  public static final int CG_ACTIVITY_TYPE_COLUMN             = columnCounter++;
  public static final int CG_ACTIVITY_FUNCTION_NAME_COLUMN    = columnCounter++;
  public static final int CG_ACTIVITY_ALG_NAME_COLUMN         = columnCounter++;
  public static final int CG_ACTIVITY_MODEL_COLUMN            = columnCounter++;
  public static final int CG_ACTIVITY_CREATION_DATE_COLUMN    = columnCounter++;
  public static final int CG_ACTIVITY_COMMENT_COLUMN          = columnCounter++;

  // total number of columns, including the selected activity column
  public static final int CG_TOTAL_COUNT                      = columnCounter;

  // Queries
  private static final String ACTIVITIES_LIST =
          "select distinct ACTIVITY_NAME, ACTIVITY_TYPE, ACTIVITY_COMMENTS, ACTIVITY_CREATION_DATE, MODEL_NAME from\n" +
          "  (select activities.name          ACTIVITY_NAME,\n" +
          "          activities.type          ACTIVITY_TYPE,\n" +
          "          activities.comments      ACTIVITY_COMMENTS,\n" +
          "          activities.creation_date ACTIVITY_CREATION_DATE,\n" +
          "          results.model_name       MODEL_NAME\n" +
          "from \"DM4J$ACTIVITIES\" activities, \"DM4J$RESULTS\" results\n" +
          "where activities.name=results.activity_name)";

  /**
   * Counting rows fails when the table is absent, which isActivtyTableAvailable treats as zero.
   */
  private static final String ACTIVITIES_TABLE_CHECK= "SELECT COUNT (*) FROM \"DM4J$ACTIVITIES\"";

  /**
   * Lists every package visible to the user, whatever its owner, so the same name can come back
   * more than once.
   */
  private static String ALL_PACKAGES= "select object_name from all_objects where object_type ='PACKAGE'";




    /**
     * Private so that instances come only from getInstance.
     */
    private DMEMetadata()
    {
    }

    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static DMEMetadata getInstance()
    {
        if (null == _instance)
        {
            _instance = new DMEMetadata();
        }
        return _instance;
    }


    /**
     * Returns true when the named model's settings include the linear SVM kernel. It asks
     * DBMS_DATA_MINING.GET_MODEL_SETTINGS for the model, keeps only the kernel setting with the
     * linear value, and treats any row found as a match. The connection comes from
     * DM4JConnectionManager and is closed here. Errors are printed and rethrown, so a missing
     * model surfaces as an exception rather than false.
     */
    public static boolean isSVMModelLinear(String modelName) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int rt = 0;
        boolean result = false;
        Connection connection = null;
        try {
            connection = DM4JConnectionManager.getDbConnection();
            ps = connection.prepareStatement("SELECT setting_name, setting_value\n" +
                "  FROM TABLE(DBMS_DATA_MINING.GET_MODEL_SETTINGS(?))\n" +
                "  WHERE setting_name = 'SVMS_KERNEL_FUNCTION' and setting_value = 'SVMS_LINEAR'");
            ps.setString(1, modelName);
            rs = ps.executeQuery();
            // The WHERE clause already requires the linear value, so a row exists only on a match.
            // Another kernel yields no row and result stays false.
            if(rs.next()) {
                result = null != rs.getString(1);
            }
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if(null != ps)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
             if (null != rs)
            {
                try
                {
                    rs.close();
                }
                catch (Exception e)
                {
                 e.printStackTrace();
                }
            }
            if (connection != null) {
                try
                {
                     connection.close();
                }
                catch (Exception e)
                {e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Same pattern as the SVM check, for the ABN model-type setting with the single-feature value.
     * The connection is opened here and closed in the finally block.
     */
    public static boolean isABNModelSingleFeature(String modelName) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int rt = 0;
        boolean result = false;
        Connection connection = null;
        try {
            connection = DM4JConnectionManager.getDbConnection();
            ps = connection.prepareStatement("SELECT setting_name, setting_value\n" +
                "  FROM TABLE(DBMS_DATA_MINING.GET_MODEL_SETTINGS(?))\n" +
                "  WHERE setting_name = 'ABNS_MODEL_TYPE' and setting_value = 'ABNS_SINGLE_FEATURE'");
            ps.setString(1, modelName);
            rs = ps.executeQuery();
            // No row means the setting has another value or is absent, and false is returned.
            if(rs.next()) {
                result = null != rs.getString(1);
            }
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if(null != ps)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
             if (null != rs)
            {
                try
                {
                    rs.close();
                }
                catch (Exception e)
                {
                 e.printStackTrace();
                }
            }
            if (connection != null) {
                try
                {
                     connection.close();
                }
                catch (Exception e)
                {e.printStackTrace();
                }
            }
        }
        return result;
    }


  /**
   * True only when both DM4J$RESULTS and DM4J$TRANSFORMS appear in USER_TABLES for the connected
   * user. Any SQL error is swallowed and the flag not yet set stays false, so a failure reads as
   * "not present". The caller keeps ownership of the connection, which is not closed.
   */
  public static boolean isSchemaTablesExisted(Connection connection)
    {

        PreparedStatement ps = null;
        ResultSet rs = null;

        boolean resultTable = false;
        boolean transformsTable = false;

        try {
            String resultSql = "SELECT TABLE_NAME FROM USER_TABLES WHERE TABLE_NAME = 'DM4J$RESULTS'";
            String transformSql = "SELECT TABLE_NAME FROM USER_TABLES WHERE TABLE_NAME = 'DM4J$TRANSFORMS'";
            
            ps = connection.prepareStatement(resultSql);
            rs = ps.executeQuery();
            if (rs.next()) {
                resultTable = null != rs.getString(1);
            }
            // The first statement and result set are closed and cleared before the second query
            // reuses the variables, so the finally block only has to close the last pair.
            rs.close();
            rs = null;
            ps.close();
            ps = null;

            ps = connection.prepareStatement(transformSql);
            rs = ps.executeQuery();
            if (rs.next()) {
                transformsTable = null != rs.getString(1);
            }


        } catch(Exception e) {
        } finally {
            if(null != ps)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
            if (null != rs)
            {
                try
                {
                    rs.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        // Example: if only DM4J$RESULTS exists, resultTable is true and transformsTable false, so
        // the answer is false and createSchema would be needed.
        return resultTable && transformsTable;
    }

  /**
   * View counterpart of isSchemaTablesExisted. It checks USER_VIEWS for both DM4J views, returns
   * true only if both exist, and reports errors as false.
   */
  public static boolean isSchemaViewsExisted(Connection connection)
    {

        PreparedStatement ps = null;
        ResultSet rs = null;

        boolean stateView = false;
        boolean modelView = false;

        try {
            String stateViewSql = "SELECT VIEW_NAME FROM USER_VIEWS WHERE VIEW_NAME = 'DM4J$RESULTS_STATE_V'";
            String modelViewSql = "SELECT VIEW_NAME FROM USER_VIEWS WHERE VIEW_NAME = 'DM4J$MODEL_RESULTS_V'";
            
            ps = connection.prepareStatement(stateViewSql);
            rs = ps.executeQuery();
            if (rs.next()) {
                stateView = null != rs.getString(1);
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;

            ps = connection.prepareStatement(modelViewSql);
            rs = ps.executeQuery();
            if (rs.next()) {
                modelView = null != rs.getString(1);
            }


        } catch(Exception e) {
        } finally {
            if(null != ps)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
            if (null != rs)
            {
                try
                {
                    rs.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        return stateView && modelView;
    }


  /**
   * Drops the two views and then the two tables. Each drop has its own try, so an object that is
   * already gone does not stop the rest, and nothing is rethrown despite the throws clause.
   * DM4J$TRANSFORMS is dropped before DM4J$RESULTS because its foreign key references
   * DM4J$RESULTS, and dropping the referenced table first would fail.
   */
  public static void dropSchema(Connection connection) throws Exception
  {
    PreparedStatement ps = null;

    try {
        // DROP VIEWS
        ps = connection.prepareStatement("DROP VIEW DM4J$RESULTS_STATE_V");
        ps.execute();
        ps.close();
        ps = null;
    } catch(Exception e) {
        e.printStackTrace();
    }

    try {
        // DROP VIEW
        ps = connection.prepareStatement("DROP VIEW DM4J$MODEL_RESULTS_V");
        ps.execute();
        ps.close();
        ps = null;
    } catch(Exception e) {
        e.printStackTrace();
    }

    try {
        // DROP TABLES
        ps = connection.prepareStatement("DROP TABLE DM4J$TRANSFORMS");
        ps.execute();
        ps.close();
        ps = null;
    } catch(Exception e) {
        e.printStackTrace();
    }

    try {
        ps = connection.prepareStatement("DROP TABLE DM4J$RESULTS");
        ps.execute();
        ps.close();
        ps = null;
    } catch(Exception e) {
        e.printStackTrace();
    }

    }


    /**
     * Brings an existing schema up to the current layout. It widens ACTIVITY_NAME to 100
     * characters and strips surrounding double quotes from stored result names. The first failure
     * is printed and rethrown, and the UPDATE is not committed in this method.
     */
    public static void migration(Connection connection) throws Exception
	{

		PreparedStatement ps = null;
		try {
			
			String alterActivityNameSql = "ALTER TABLE DM4J$RESULTS MODIFY (ACTIVITY_NAME VARCHAR2(100))";
			// - get rid of the leading and trailing \" from result names
			String resultNameSql = "UPDATE DM4J$RESULTS a SET (RESULT_NAME) = (" +
					"  SELECT TRIM(BOTH '\"' FROM RESULT_NAME)" +
					"  FROM DM4J$RESULTS b" +
					"  WHERE a.TASK_NAME = b.TASK_NAME)";
			
			ps = connection.prepareStatement(alterActivityNameSql);
			ps.execute();
			ps.close();
			ps = null;

			ps = connection.prepareStatement(resultNameSql);
			ps.execute();
			ps.close();
			ps = null;

		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if(null != ps)
			{
				try
				{
					ps.close();
				}
				catch (Exception e)
				{
				}
			}
		}
    }

	/**
	 * Builds the whole schema in dependency order: the results table and its indexes, then the
	 * transforms table with its foreign key, then the views through createViews. On any failure it
	 * calls dropSchema to remove whatever was created and rethrows, so a later retry starts from
	 * nothing.
	 */
	public static void createSchema(Connection connection) throws Exception {
        PreparedStatement ps = null;

        try {
            // TASK_NAME carries the unique constraint TASK_NAME_U, so inserting a second row for
            // the same task fails. synchronize relies on its insert errors being ignored.
            ps = connection.prepareStatement("CREATE TABLE "+RESULTS_TABLE+" (RESULT_NAME VARCHAR2(32) NOT NULL, "+
                                             "TASK_NAME VARCHAR2(32) NOT NULL CONSTRAINT TASK_NAME_U  UNIQUE, "+
                                             "TYPE VARCHAR2(10) NOT NULL, "+
                                             "MODEL_NAME VARCHAR2(32) NOT NULL, "+
                                             "ACTIVITY_NAME VARCHAR2(100) NOT NULL, "+
                                             "CREATION_DATE DATE DEFAULT SYSDATE)");
            ps.execute();
            ps.close();
            ps = null;
            ps = connection.prepareStatement("CREATE INDEX RESULT_NAME_IND ON DM4J$RESULTS (RESULT_NAME)");
            ps.execute();
            ps.close();
            ps = null;
            ps = connection.prepareStatement("CREATE INDEX MODEL_NAME_IND ON DM4J$RESULTS (MODEL_NAME)");
            ps.execute();
            ps.close();
            ps = null;
            ps = connection.prepareStatement("CREATE INDEX ACTIVITY_NAME_IND ON DM4J$RESULTS (ACTIVITY_NAME)");
            ps.execute();
            ps.close();
            ps = null;
            // ON DELETE CASCADE ties transform rows to their task: removing a results row through
            // a delete method or the synchronize cleanup also removes that task's DM4J$TRANSFORMS
            // rows.
            ps = connection.prepareStatement("CREATE TABLE " + TRANSFORMS_TABLE + " (" +
                                           "TASK_NAME VARCHAR2(32) NOT NULL CONSTRAINT fk_results REFERENCES " +
                                           " "+RESULTS_TABLE+"(TASK_NAME) ON DELETE CASCADE, "+
                                           MODEL_COLUMN+" VARCHAR2(32) NOT NULL, "+
                                           TYPE_COLUMN+" VARCHAR2(10) NOT NULL, "+
                                           XFORM_TABLE+" VARCHAR2(32) NOT NULL )");
            ps.execute();
            ps.close();
            ps = null;
            ps = connection.prepareStatement("CREATE INDEX MODEL_NAME_IND_TRANS ON DM4J$TRANSFORMS (MODEL_NAME)");
            ps.execute();
            ps.close();
            ps = null;

            createViews(connection);
        } catch(Exception e) {
            dropSchema(connection);
            e.printStackTrace();
            throw e;
        }  finally {
            if(null != ps)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Creates or replaces both views, so it can be re-run on an existing schema. It needs both
     * tables and the scheduler and model dictionary views to exist. Failures are printed and
     * rethrown.
     */
    public static void createViews(Connection connection) throws Exception {
        PreparedStatement ps = null;

        try {
        // CREATE VIEWS
            ps = connection.prepareStatement("CREATE OR REPLACE VIEW "+RESULTS_STATE_VIEW+" AS "+
                                           "SELECT   r."+TASK_NAME_COLUMN+", r."+RESULT_COLUMN+", "+
                                           "r."+TYPE_COLUMN+", r."+MODEL_COLUMN+", r."+CREATION_DATE_COLUMN+", "+
                                           "r."+ACTIVITY_COLUMN+", "+
                                           "j.state FROM DM4J$RESULTS r, USER_SCHEDULER_JOBS j "+
                                           "WHERE r."+TASK_NAME_COLUMN+"=j.job_name");
            ps.execute();
            ps.close();
            ps = null;

            // join model_name columns
            ps = connection.prepareStatement("CREATE OR REPLACE VIEW "+MODEL_RESULTS_VIEW+" AS "+
                                           "SELECT   r."+TASK_NAME_COLUMN+", r."+RESULT_COLUMN+", "+
                                           "r."+TYPE_COLUMN+", r."+MODEL_COLUMN+", r."+ACTIVITY_COLUMN+", "+
                                           "  m."+FUNCTION_NAME_COLUMN+", m."+ALGORITHM_NAME_COLUMN+", "+
                                           "m."+CREATION_DATE_COLUMN+", m."+MODEL_SIZE_COLUMN+" "+
                                           "FROM DM4J$RESULTS r, DM_USER_MODELS m "+
                                           "WHERE UPPER(r."+MODEL_COLUMN+")=m."+NAME_COLUMN);
            ps.execute();

        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        }  finally {
            if(null != ps)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }

    }

  /**
   * Format the model or result name for save in datastores
   * If the name is surrounded by double quotes, the double quotes are removed
   * and the case of the name is preserved.
   * Otherwise the name is converted to upper case.
   * @param name - name to be fixed
   * @return fixed name
   */
  public static String fixObjectNameWhenSave(String name)
  {
     // Examples: MyModel in double quotes gives MyModel, and myModel without quotes gives MYMODEL.
     return (DM4JStringUtils.isDoubleQuotedString(name) ? DM4JStringUtils.trimDoubleQuotes(name) : name.toUpperCase());
  }

  /**
   * Format the model or result name for load from datastores
   * If the name is surrounded by double quotes, it is returned unchanged.
   * Otherwise the name is surrounded by double quotes.
   * @param name - name to be fixed
   * @return fixed name
   */
  public static String fixObjectNameWhenLoad(String name)
  {
     // Examples: ABC becomes ABC wrapped in double quotes, and an already quoted name is returned
     // as is.
     return (DM4JStringUtils.isDoubleQuotedString(name) ? name: DM4JStringUtils.addDoubleQuotes(name));
  }

    /**
     * Records a BUILD task and commits. The result of a build is the model itself, so the same
     * upper-cased name goes into RESULT_NAME and MODEL_NAME, while the task name is normalized
     * with fixObjectNameWhenSave. A task already present violates TASK_NAME_U, and the error is
     * printed and rethrown.
     */
    public synchronized void insertBuildRec(Connection connection, String taskName, String resultName,String activityName) throws Exception
    {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("INSERT INTO "+RESULTS_TABLE+" ("+RESULT_COLUMN+", "+TASK_NAME_COLUMN+", "+
                                         TYPE_COLUMN+", "+MODEL_COLUMN+", "+ACTIVITY_COLUMN+") VALUES (?, ?, ?, ?, ?)");
            ps.setString(1, resultName.toUpperCase());
            ps.setString(2, fixObjectNameWhenSave(taskName));
            ps.setString(3, BUILD_TYPE);
            ps.setString(4, resultName.toUpperCase());
            ps.setString(5, activityName);
            ps.executeUpdate();
            connection.commit();
        } catch (Exception e) {
                e.printStackTrace();
                throw e;
        } finally {
            if(null != ps)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }


    /**
     * Deletes BUILD rows by LIKE pattern. A null task or result name becomes "%", so passing both
     * as null removes every BUILD row. The delete is not committed here, and the commit is left to
     * the caller.
     */
    public synchronized void deleteBuildRec(Connection connection, String taskName, String resultName) throws Exception
    {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("DELETE FROM "+RESULTS_TABLE+" WHERE "+
                                         TYPE_COLUMN+" = ? "+"AND "+RESULT_COLUMN+" LIKE ? "+"AND "+
                                         TASK_NAME_COLUMN+" LIKE ?".toString());
            ps.setString(1, BUILD_TYPE);
            // The result name is upper-cased directly, matching how insertBuildRec stored it.
            ps.setString(2, (null==resultName ? "%" : resultName.toUpperCase()));
            ps.setString(3, (null==taskName ? "%" : fixObjectNameWhenSave(taskName)));
            ps.executeUpdate();

         } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if(null != ps)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }


	/**
	 * Records a TEST task and commits. Result and task names are normalized with
	 * fixObjectNameWhenSave and the model name is upper-cased; a null model name throws before
	 * anything is inserted.
	 */
	public synchronized void insertTestRec(Connection connection, String resultName, String taskName, String modelName, String activityName) throws Exception
	{
        PreparedStatement ps = null;

		try {
			 ps = connection.prepareStatement("INSERT INTO "+RESULTS_TABLE+" ("+RESULT_COLUMN+", "+TASK_NAME_COLUMN+", "+TYPE_COLUMN+", "+MODEL_COLUMN+", "+ACTIVITY_COLUMN+") VALUES (?, ?, ?, ?, ?)");
			 ps.setString(1, fixObjectNameWhenSave(resultName));
			 ps.setString(2, fixObjectNameWhenSave(taskName));
			 ps.setString(3, TEST_TYPE);
			 ps.setString(4, modelName.toUpperCase());
			 ps.setString(5, activityName);

			 ps.executeUpdate();
			 connection.commit();
	    } catch (Exception e) {
				e.printStackTrace();
				throw e;
		} finally {
            if(null != ps)
            {
				try
				{
					ps.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}


    /**
     * Deletes TEST rows matching the normalized names, with null meaning any. Not committed here.
     */
    public synchronized void deleteTestRec(Connection connection, String taskName, String resultName) throws Exception
    {
        PreparedStatement ps = null;

        try {
             ps = connection.prepareStatement("DELETE FROM "+RESULTS_TABLE+" WHERE "+TYPE_COLUMN+" = ? "+"AND "+
                                                                  RESULT_COLUMN+" LIKE ? "+"AND "+TASK_NAME_COLUMN+" LIKE ?");
             ps.setString(1, TEST_TYPE);
             ps.setString(2, (null==resultName ? "%" : fixObjectNameWhenSave(resultName)));
             ps.setString(3, (null==taskName ? "%" : fixObjectNameWhenSave(taskName)));

             ps.executeUpdate();
    } catch (Exception e) {
            e.printStackTrace();
            throw e;
    } finally {
            if(null != ps)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }



  /**
   * Records a residual plot task under TYPE PLOT with the same name handling as insertTestRec, and
   * commits.
   */
  public synchronized void insertPlotsRec(Connection connection, String resultName, String taskName, String modelName, String activityName) throws Exception
  {
        PreparedStatement ps = null;

        try {
            ps = connection.prepareStatement("INSERT INTO "+RESULTS_TABLE+" ("+RESULT_COLUMN+", "+TASK_NAME_COLUMN+", "+TYPE_COLUMN+", "+MODEL_COLUMN+", "+ACTIVITY_COLUMN+") VALUES (?, ?, ?, ?, ?)");
            ps.setString(1, fixObjectNameWhenSave(resultName));
            ps.setString(2, fixObjectNameWhenSave(taskName));
            ps.setString(3, RESIDUAL_PLOT_TYPE);
            ps.setString(4, modelName.toUpperCase());
            ps.setString(5, activityName);

         ps.executeUpdate();
         connection.commit();
  } catch (Exception e) {
        e.printStackTrace();
        throw e;
  } finally {
             if(null != ps)
             {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }




  /**
   * Deletes PLOT rows matching the normalized names, with null meaning any. Not committed here.
   */
  public synchronized void deletePlotsRec(Connection connection, String taskName, String resultName) throws Exception
  {
        PreparedStatement ps = null;

        try {
            ps = connection.prepareStatement("DELETE FROM "+RESULTS_TABLE+" WHERE "+TYPE_COLUMN+" = ? "+"AND "+
                                                                 RESULT_COLUMN+" LIKE ? "+"AND "+TASK_NAME_COLUMN+" LIKE ?");
            ps.setString(1, RESIDUAL_PLOT_TYPE);
            ps.setString(2, (null==resultName ? "%" : fixObjectNameWhenSave(resultName)));
            ps.setString(3, (null==taskName ? "%" : fixObjectNameWhenSave(taskName)));

            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if(null != ps)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }

    }


  /**
   * Records an APPLY task and commits. The model name is upper-cased, the other names go through
   * fixObjectNameWhenSave.
   */
  public synchronized void insertApplyRec(Connection connection, String resultName, String taskName, String modelName, String activityName) throws Exception
  {
        PreparedStatement ps = null;

        try {
            ps = connection.prepareStatement("INSERT INTO "+RESULTS_TABLE+" ("+RESULT_COLUMN+", "+TASK_NAME_COLUMN+", "+TYPE_COLUMN+", "+MODEL_COLUMN+", "+ACTIVITY_COLUMN+") VALUES (?, ?, ?, ?, ?)");
            ps.setString(1, fixObjectNameWhenSave(resultName));
            ps.setString(2, fixObjectNameWhenSave(taskName));
            ps.setString(3, APPLY_TYPE);
            ps.setString(4, modelName.toUpperCase());
            ps.setString(5, activityName);

            ps.executeUpdate();
            connection.commit();
  } catch (Exception e) {
           e.printStackTrace();
           throw e;
  } finally {
            if(null != ps)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }


  /**
   * Deletes APPLY rows matching the normalized names, with null meaning any. Not committed here.
   */
  public synchronized void deleteApplyRec(Connection connection, String taskName, String resultName) throws Exception
  {
        PreparedStatement ps = null;

        try {
            ps = connection.prepareStatement("DELETE FROM "+RESULTS_TABLE+" WHERE "+TYPE_COLUMN+" = ? "+"AND "+
                                                                 RESULT_COLUMN+" LIKE ? "+"AND "+TASK_NAME_COLUMN+" LIKE ?");
            ps.setString(1, APPLY_TYPE);
            ps.setString(2, (null==resultName ? "%" : fixObjectNameWhenSave(resultName)));
            ps.setString(3, (null==taskName ? "%" : fixObjectNameWhenSave(taskName)));

            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if(null != ps)
            {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

  /**
   * Records a text transformation task under XTEXT and commits. Here the MODEL_NAME column holds
   * whatever modelName names (synchronize passes the input table), normalized with
   * fixObjectNameWhenSave rather than plain upper-casing.
   */
  public synchronized void insertXformRec(Connection connection, String resultName, String taskName, String modelName, String activityName) throws Exception
  {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("INSERT INTO "+RESULTS_TABLE+" ("+RESULT_COLUMN+", "+TASK_NAME_COLUMN+", "+TYPE_COLUMN+", "+MODEL_COLUMN+", "+ACTIVITY_COLUMN+") VALUES (?, ?, ?, ?, ?)");
        ps.setString(1, fixObjectNameWhenSave(resultName));
        ps.setString(2, fixObjectNameWhenSave(taskName));
        ps.setString(3, XFORM_TEXT_TYPE);
        ps.setString(4, fixObjectNameWhenSave(modelName));
        ps.setString(5, activityName);

        ps.executeUpdate();
        connection.commit();
 } catch (Exception e) {
          e.printStackTrace();
          throw e;
 }finally {
              if(null != ps)
              {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }


  /**
   * Deletes XTEXT rows matching the normalized names, with null meaning any. Not committed here.
   */
  public synchronized void deleteXformRec(Connection connection, String taskName, String resultName) throws Exception
  {
        PreparedStatement ps = null;

        try {
             ps = connection.prepareStatement("DELETE FROM "+RESULTS_TABLE+" WHERE "+TYPE_COLUMN+" = ? "+"AND "+
                                                                  RESULT_COLUMN+" LIKE ? "+"AND "+TASK_NAME_COLUMN+" LIKE ?");
             ps.setString(1, XFORM_TEXT_TYPE);
             ps.setString(2, (null==resultName ? "%" : fixObjectNameWhenSave(resultName)));
             ps.setString(3, (null==taskName ? "%" : fixObjectNameWhenSave(taskName)));

             ps.executeUpdate();
       } catch (Exception e) {
                e.printStackTrace();
                throw e;
        } finally {
               if(null != ps)
               {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }


  /**
   * Records a predict task and commits. No model is involved, so the data table name goes into
   * MODEL_NAME and the activity is set to UNKNOWN_VALUE, which keeps these rows out of the
   * activity queries.
   */
  public synchronized void insertPredictRec(Connection connection, String resultName, String taskName, String dataTableName)throws Exception
  {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("INSERT INTO "+RESULTS_TABLE+" ("+RESULT_COLUMN+", "+TASK_NAME_COLUMN+", "+TYPE_COLUMN+", "+MODEL_COLUMN+", "+ACTIVITY_COLUMN+") VALUES (?, ?, ?, ?, ?)");
            ps.setString(1, fixObjectNameWhenSave(resultName));
            ps.setString(2, fixObjectNameWhenSave(taskName));
            ps.setString(3, PREDICT_TYPE);
            ps.setString(4, fixObjectNameWhenSave(dataTableName));
            ps.setString(5, UNKNOWN_VALUE);

            ps.executeUpdate();
            connection.commit();
	} catch (Exception e) {
    		e.printStackTrace();
    		throw e;
	}finally {
                if(null != ps)
                {
                    try
                    {
                        ps.close();
                    }
                    catch (Exception e)
                    {
                    }
             }
        }
    }

  /**
   * Deletes PRDCT rows matching the normalized names, with null meaning any. Not committed here.
   */
  public synchronized void deletePredictRec(Connection connection, String taskName, String resultName) throws Exception
  {
        PreparedStatement ps = null;

        try {
             ps = connection.prepareStatement("DELETE FROM "+RESULTS_TABLE+" WHERE "+TYPE_COLUMN+" = ? "+"AND "+
                                                                  RESULT_COLUMN+" LIKE ? "+"AND "+TASK_NAME_COLUMN+" LIKE ?");
             ps.setString(1, PREDICT_TYPE);
             ps.setString(2, (null==resultName ? "%" : fixObjectNameWhenSave(resultName)));
             ps.setString(3, (null==taskName ? "%" : fixObjectNameWhenSave(taskName)));

             ps.executeUpdate();
       } catch (Exception e) {
                e.printStackTrace();
                throw e;
        }finally {
             if(null != ps)
             {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }


   /**
    * Records an explain task the same way as insertPredictRec: the data table name is stored as
    * the model and the activity is UNKNOWN_VALUE. Commits.
    */
   public synchronized void insertExplainRec(Connection connection, String resultName, String taskName, String dataTableName) throws Exception
   {
        PreparedStatement ps = null;

        try {
            ps = connection.prepareStatement("INSERT INTO "+RESULTS_TABLE+" ("+RESULT_COLUMN+", "+TASK_NAME_COLUMN+", "+TYPE_COLUMN+", "+MODEL_COLUMN+", "+ACTIVITY_COLUMN+") VALUES (?, ?, ?, ?, ?)");
            ps.setString(1, fixObjectNameWhenSave(resultName));
            ps.setString(2, fixObjectNameWhenSave(taskName));
            ps.setString(3, EXPLAIN_TYPE);
            ps.setString(4, fixObjectNameWhenSave(dataTableName));
            ps.setString(5, UNKNOWN_VALUE);

            ps.executeUpdate();
	        connection.commit();
	    } catch (Exception e) {
		    e.printStackTrace();
            throw e;
    }finally {
             if(null != ps)
             {
                try
                {
                    ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }


    /**
     * Deletes EXPLN rows matching the normalized names, with null meaning any. Not committed here.
     */
    public synchronized void deleteExplainRec(Connection connection, String taskName, String resultName) throws Exception
    {
        PreparedStatement ps = null;

        try {
             ps = connection.prepareStatement("DELETE FROM "+RESULTS_TABLE+" WHERE "+TYPE_COLUMN+" = ? "+"AND "+
                                                                  RESULT_COLUMN+" LIKE ? "+"AND "+TASK_NAME_COLUMN+" LIKE ?");
             ps.setString(1, EXPLAIN_TYPE);
             ps.setString(2, (null==resultName ? "%" : fixObjectNameWhenSave(resultName)));
             ps.setString(3, (null==taskName ? "%" : fixObjectNameWhenSave(taskName)));

             ps.executeUpdate();
      } catch (Exception e) {
               e.printStackTrace();
               throw e;
        }finally {
            if(null != ps)
            {
                    try
                    {
                        ps.close();
                    }
                    catch (Exception e)
                    {
                    }
            }
        }
    }


    /** If data mining results tables got out of sync with data mining jobs,
        do full synchronization
    **/

    public synchronized void synchronize(Connection connection) throws Exception {
        // One statement variable is reused: first for the job query and then for the cleanup
        // delete.
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            // Returns one row per relevant argument of each scheduler job run by one of the six
            // known programs that has no results row yet, ordered by program and then job. All
            // rows of one job are therefore adjacent, which the cursor walk below depends on.
            ps = connection.prepareStatement("SELECT job_name, program_name, end_date, argument_name, value FROM" +
                             " ( SELECT"+
                             "   j.job_name, j.program_name, j.end_date, a.argument_name, a.value" +
                             " FROM USER_SCHEDULER_JOB_ARGS a, USER_SCHEDULER_JOBS j" +
                             " WHERE j.job_name = a.job_name" +
                             "   and j.program_name IN" +
                             "     ('BUILD_PROGRAM', 'TEST_PROGRAM','SQL_APPLY_PROGRAM', " +
                             "'XFORM_PROGRAM', 'PREDICT_PROGRAM', 'EXPLAIN_PROGRAM')" +
                             "   and j.job_name NOT IN (SELECT TASK_NAME FROM DM4J$RESULTS) order by program_name, job_name )" +
                             " WHERE argument_name in ('MODEL_NAME','TEST_METRICS_NAME','RESULT_TABLE_NAME','DATA_TABLE_NAME','INPUT_TABLE_NAME','OUTPUT_TABLE_NAME','XFORM_TYPE')");

            rs = ps.executeQuery();
            // Empty so that the first row never matches the previous job.
            String lastJob = "";

            // Set when skipping the leftover rows of an already handled job reaches a row of a
            // different job.
            boolean existLargerJob = false;
            // An argument loop sets this when it has already moved the cursor onto the first row
            // of the next job. The outer loop then processes that row without calling next, which
            // would skip it.
            boolean rowPending = false;
            while (rowPending || rs.next()) {
                rowPending = false;
                String jobName = rs.getString("job_name");

                // Same job as the last one handled: an argument loop stopped early and left rows
                // of that job unread. Example: a build job J with rows MODEL_NAME and then another
                // argument; after MODEL_NAME the loop breaks, the outer next lands on J's second
                // row, and this loop skips to job K's first row. When no other job follows, the
                // walk ends.
                if (jobName.compareToIgnoreCase(lastJob) == 0)
                {
                    existLargerJob = false;
                    while (rs.next())
                    {
                        jobName = rs.getString("job_name");
                        if (jobName.compareToIgnoreCase(lastJob) != 0)
                        {
                            existLargerJob = true;
                            break;
                        }
                    }
                    if (! existLargerJob)  //no jobs after last job need to handle
                        break;
                }

                String jobProgram = rs.getString("program_name");

                if (jobName.compareToIgnoreCase(lastJob) != 0)
                {
                    // For a build job, only MODEL_NAME matters. The loop reads this job's rows
                    // until it finds that argument, the cursor runs out, or the next job begins. A
                    // null value is stored as UNKNOWN_VALUE.
                    if (jobProgram.compareToIgnoreCase("BUILD_PROGRAM") == 0)
                    {
                        String modelName = null;
                        String argName = null;
                        while(true)
                        {
                            argName = rs.getString("argument_name");
                            String argValue = rs.getString("value");
                            if (argName.compareToIgnoreCase("MODEL_NAME") == 0)
                            {
                                modelName = (argValue == null ? UNKNOWN_VALUE : argValue);
                                break;
                            }

                            if (!rs.next())
                                break;
                            if (jobName.compareToIgnoreCase(rs.getString("job_name")) != 0)
                            {
                                rowPending = true;
                                break;
                            }
                        }

                        // Insert failures, such as a duplicate task or a null model name when the
                        // argument never appeared, are ignored so that one bad job does not stop
                        // the rest.
                        try {
                           insertBuildRec(connection, jobName, modelName, UNKNOWN_VALUE);
                        } catch(Exception e) {
                            // something went wrong here
                        }
                    }
                    else if (jobProgram.compareToIgnoreCase("TEST_PROGRAM") == 0)
                    {
                        // Calculate/Apply Test Metrics
                        String modelName = null;
                        String argName = null;
                        String metricsName = null;
                        String dataTableName = null;

                        // Collects the metrics name, model and data table. It stops as soon as all
                        // three are known, or at the end of this job's rows, in which case the
                        // missing ones stay null.
                        while(true)
                        {
                            argName = rs.getString("argument_name");
                            String argValue = rs.getString("value");
                            if (argName.compareToIgnoreCase("TEST_METRICS_NAME") == 0)
                            {
                                metricsName = (argValue == null ? UNKNOWN_VALUE : argValue);
                            }
                            if (argName.compareToIgnoreCase("MODEL_NAME") == 0)
                            {
                                modelName = (argValue == null ? UNKNOWN_VALUE : argValue);
                            }
                            if (argName.compareToIgnoreCase("DATA_TABLE_NAME") == 0)
                            {
                                dataTableName = (argValue == null ? UNKNOWN_VALUE : argValue);
                            }
                            if (metricsName != null && modelName != null && dataTableName != null)
                                break;
                            if (!rs.next())
                                break;
                            if (jobName.compareToIgnoreCase(rs.getString("job_name")) != 0)
                            {
                                rowPending = true;
                                break;
                            }
                        }

                        // Without a usable model the data table name is stored as the model.
                        // Example: MODEL_NAME absent and DATA_TABLE_NAME T gives a test row whose
                        // model column is T.
                        if(modelName == null || modelName.equals(UNKNOWN_VALUE)) {
                            modelName = dataTableName;
                        }

                        try {
                           insertTestRec(connection, metricsName, jobName, modelName, UNKNOWN_VALUE);
                        } catch(Exception e) {
                            // something went wrong here
                        }
                    }
                    else if (jobProgram.compareToIgnoreCase("SQL_APPLY_PROGRAM") == 0)
                    {
                        // Apply model (results)
                        String modelName = null;
                        String argName = null;
                        String resultName = null;

                        // An apply job needs the result table and the model. Collection stops once
                        // both are known or this job's rows end.
                        while(true)
                        {
                            argName = rs.getString("argument_name");
                            String argValue = rs.getString("value");
                            if (argName.compareToIgnoreCase("RESULT_TABLE_NAME") == 0)
                            {
                                resultName = (argValue == null ? UNKNOWN_VALUE : argValue);
                            }
                            if (argName.compareToIgnoreCase("MODEL_NAME") == 0)
                            {
                                modelName = (argValue == null ? UNKNOWN_VALUE : argValue);
                            }
                            if (resultName != null && modelName != null)
                                break;
                            if (!rs.next())
                                break;
                            if (jobName.compareToIgnoreCase(rs.getString("job_name")) != 0)
                            {
                                rowPending = true;
                                break;
                            }
                        }

                        try {
                            insertApplyRec(connection, resultName, jobName, modelName, UNKNOWN_VALUE);
                        } catch(Exception e) {
                        }
                    }
                    else if (jobProgram.compareToIgnoreCase("XFORM_PROGRAM") == 0)
                    {
                        // Extract text/xform table
                        String modelName = null;
                        String argName = null;
                        String resultTableName = null;
                        String xformType = null;

                        // For a transformation job the input table is kept as the model and the
                        // output table as the result. The transformation type decides below
                        // whether the job is recorded at all.
                        while(true)
                        {
                            argName = rs.getString("argument_name");
                            String argValue = rs.getString("value");
                            if (argName.compareToIgnoreCase("INPUT_TABLE_NAME") == 0)
                            {
                                modelName = (argValue == null ? UNKNOWN_VALUE : argValue);
                            }
                            if (argName.compareToIgnoreCase("OUTPUT_TABLE_NAME") == 0)
                            {
                                resultTableName = (argValue == null ? UNKNOWN_VALUE : argValue);
                            }
                            if (argName.compareToIgnoreCase("XFORM_TYPE") == 0)
                            {
                                xformType = (argValue == null ? UNKNOWN_VALUE : argValue);
                            }
                            if (modelName != null && resultTableName != null && xformType != null)
                                break;
                            if (!rs.next())
                                break;
                            if (jobName.compareToIgnoreCase(rs.getString("job_name")) != 0)
                            {
                                rowPending = true;
                                break;
                            }
                        }

                        // Only text transformations get a results row. Other types, or a missing
                        // XFORM_TYPE, leave the job unrecorded, so it comes back on every
                        // synchronize until it has a row.
                        if( xformType != null && xformType.compareToIgnoreCase("TEXT") == 0 )
                        {
                            try {
                               insertXformRec(connection, resultTableName, jobName, modelName, UNKNOWN_VALUE);
                            } catch(Exception e) {
                            }
                        }
                    }
                    else if (jobProgram.compareToIgnoreCase("PREDICT_PROGRAM") == 0)
                    {
                         // Predict/Explain
                    String argName = null;
                    String dataTableName = null;
                    String resultName = null;
                    // A predict job needs only the result table and the data table; the row is
                    // then written with UNKNOWN_VALUE as the activity.
                    while(true)
                    {
                        argName = rs.getString("argument_name");
                        String argValue = rs.getString("value");
                        if (argName.compareToIgnoreCase("RESULT_TABLE_NAME") == 0)
                        {
                            resultName = (argValue == null ? UNKNOWN_VALUE : argValue);
                        }
                        if (argName.compareToIgnoreCase("DATA_TABLE_NAME") == 0)
                        {
                            dataTableName = (argValue == null ? UNKNOWN_VALUE : argValue);
                        }
                        if (resultName != null && dataTableName != null)
                            break;
                        if (!rs.next())
                            break;
                        if (jobName.compareToIgnoreCase(rs.getString("job_name")) != 0)
                        {
                            rowPending = true;
                            break;
                        }
                    }

                    try {
                       insertPredictRec(connection, resultName, jobName, dataTableName);
                    } catch(Exception e) {
                    }
                    }
                    else if (jobProgram.compareToIgnoreCase("EXPLAIN_PROGRAM") == 0)
                    {
                    String argName = null;
                    String dataTableName = null;
                    String resultName = null;
                    // Same collection as for predict, written as an EXPLN row.
                    while(true)
                    {
                        argName = rs.getString("argument_name");
                        String argValue = rs.getString("value");
                        if (argName.compareToIgnoreCase("RESULT_TABLE_NAME") == 0)
                        {
                            resultName = (argValue == null ? UNKNOWN_VALUE : argValue);
                        }
                        if (argName.compareToIgnoreCase("DATA_TABLE_NAME") == 0)
                        {
                            dataTableName = (argValue == null ? UNKNOWN_VALUE : argValue);
                        }
                        if (resultName != null && dataTableName != null)
                            break;
                        if (!rs.next())
                            break;
                        if (jobName.compareToIgnoreCase(rs.getString("job_name")) != 0)
                        {
                            rowPending = true;
                            break;
                        }
                    }

                    try {
                       insertExplainRec(connection, resultName, jobName, dataTableName);
                    } catch(Exception e) {
                    }
                   }
                }
            // Remembered so that leftover rows of this job are skipped on the next pass.
            lastJob = jobName;
            }
            // close current resultset
            ps.close();
            // The job query is closed before the variables are reused for the delete, so the
            // finally block only sees the last statement.
            ps = null;
            rs.close();
            rs = null;

            // delete rows not in USER_SCHEDULER_JOBS any more
            ps = connection.prepareStatement("DELETE FROM "+RESULTS_TABLE+"  WHERE "+TASK_NAME_COLUMN+" NOT IN (SELECT job_name FROM USER_SCHEDULER_JOBS)");
            ps.executeUpdate();

            // Clean metadata residue
            DiscoODMrGateway.cleanMetaData(connection);

        } catch (Exception e) {
                e.printStackTrace();
                throw e;
      }  finally {
              if(null != rs)
            {
                try
                {
                    rs.close();
                }
                catch(Exception e) {}
            }

              if(null != ps)
            {
                try
                {
                    ps.close();
                }
                catch(Exception e) {}
            }
        }
    }


    /**
     * Returns the result names of one type for one model, taken from the state view, so only tasks
     * whose job state is SUCCEEDED count. They come back sorted by name. A null model name matches
     * any model and ALL_TYPE matches any type. The answer is an empty array when nothing matches
     * and null on any error.
     */
    public String[] getResultNames(Connection connection, String type, String modelName)
    {
	    PreparedStatement ps = null;
         ResultSet rs = null;
	    String[] result = null;
        Vector resultList = null;

        // Upper-cased rather than passed through fixObjectNameWhenSave, so a quoted mixed-case
        // model name is compared with its quotes and in upper case.
        String modelNameUpperCaseUsedInQuery = (null==modelName ? "%" : modelName.toUpperCase());

        try
        {
            resultList = new Vector();
		    String findType = "";

            if (type == ALL_TYPE)
			    findType = "%";
            else
                findType = type;

            ps = connection.prepareStatement("SELECT "+RESULT_COLUMN+" FROM "+RESULTS_STATE_VIEW+" WHERE "+TYPE_COLUMN+" LIKE ? AND "+MODEL_COLUMN+" LIKE ? AND "+STATE_COLUMN+" ='SUCCEEDED' ORDER BY "+RESULT_COLUMN);

            ps.setString(1, findType);
            ps.setString(2, modelNameUpperCaseUsedInQuery);
            rs = ps.executeQuery();

            while (rs.next())
            {
                String foundResult = rs.getString(1);
                if (foundResult != null)
                    resultList.add(foundResult);
            }
            result = new String[resultList.size()];
            // Copies the collected names into a String array of exactly the number found.
            System.arraycopy(resultList.toArray(), 0, result, 0, resultList.size());
        }
        catch(Exception e) {
            result = null;
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(null != rs) rs.close();
                if(null != ps) ps.close();
            }
            catch(Exception e) {}
        }
        return result;
    }


    /**
     * Same lookup with completed-task filtering turned off.
     */
    public String[] getModelNames(Connection connection, String[] functionNameList, String[] algorithmNameList)
    {
        return getModelNames(connection, functionNameList, algorithmNameList, false);
    }


    /** Takes two lists of function and algorithm names and
     *  returns models matching those criteria, or null on error.
     *  Note that there is an inherent many to many relationship in
     *  functions and algorithms. This function does not validate the relationship
     *  and assumes that the client has provided a valid permutation.
     *
     */


    public String[] getModelNames(Connection connection, String[] functionNameList,
                                  String[] algorithmNameList, boolean getCompletedTaskOnly)
    {
        PreparedStatement ps = null;
         ResultSet rs = null;
        String[] result = null;
        Vector resultList = null;

        try {
        // Builds the quoted IN list of function names. ANOMALY_DETECTION becomes CLASSIFICATION
        // because that is how such models are stored, and ALL_TYPE anywhere in the list drops the
        // function filter and stops the scan. Example: CLASSIFICATION and REGRESSION give
        // 'CLASSIFICATION', 'REGRESSION'.
        boolean getAllFunctions = false;
        StringBuffer f = new StringBuffer();
        for (int i=0; i<functionNameList.length; i++)
        {
            String func = functionNameList[i];
           if (func == ANOMALY_DETECTION) {
               func = DMEMetadata.CLASSIFICATION;
            }
            if(func == ALL_TYPE)
            {
               getAllFunctions = true;
                break;
            }
            else
            {
                if (i > 0)
                    f.append(", ");
                f.append("'"+func+"'");
           }
        }

        boolean getAllAlgorithms = false;
        StringBuffer a = new StringBuffer();
        for (int j=0; j<algorithmNameList.length; j++)
        {
            String alg = algorithmNameList[j];
           // One-class SVM models are stored as SUPPORT_VECTOR_MACHINES, so that name goes into
           // the list. The null-target filter below then separates them from ordinary SVM models.
           if (alg == ONE_CLASS_SVM_MODEL) {
                alg = DMEMetadata.SUPPORT_VECTOR_MACHINES_MODEL;
            }

            if(alg == ALL_TYPE)
            {
                getAllAlgorithms = true;
                break;
            }
            if(j > 0)
                a.append(", ");
            a.append("'"+alg+"'");
        }

            resultList = new Vector();
             StringBuffer sb = new StringBuffer();
            StringBuffer sb2 = new StringBuffer();
            // The WHERE keyword is added only when at least one list narrows the query. With both
            // lists ALL_TYPE, sb2 stays empty.
            if( (getAllFunctions == false) || (getAllAlgorithms == false) ) {
                sb2.append("WHERE ");
            }

           // Counts the conditions already written, so that each later condition knows whether it
           // needs a leading AND.
           int condCounter = 0;
            if(getAllFunctions == false) {
                sb2.append(MODEL_VIEW+"."+FUNCTION_NAME_COLUMN+" in ("+f.toString()+") ");
                condCounter++;
            }

            if(getAllAlgorithms == false) {
                if(condCounter > 0)
                    sb2.append("AND ");
                sb2.append(MODEL_VIEW+"."+ALGORITHM_NAME_COLUMN+" in ("+a.toString()+") ");
                condCounter++;
            }

            // add filter for classification.
            if( (functionNameList.length == 1 && functionNameList[0] == DMEMetadata.CLASSIFICATION) ||
                (algorithmNameList.length == 1 && (algorithmNameList[0] == DMEMetadata.ADAPTIVE_BAYES_NETWORK_MODEL ||
                                                   algorithmNameList[0] == DMEMetadata.NAIVE_BAYES_MODEL ||
                                                   algorithmNameList[0] == DMEMetadata.SUPPORT_VECTOR_MACHINES_MODEL ||
                                                   algorithmNameList[0] == DMEMetadata.DECISION_TREE_MODEL ||
                                                   algorithmNameList[0] == DMEMetadata.ATTRIBUTE_IMPORTANCE)) )
            {
                // Classification and anomaly detection models share the CLASSIFICATION function
                // name, and only classification models have a target. This test applies for a
                // single CLASSIFICATION function or a single supervised algorithm.
                if(condCounter > 0)
                    sb2.append("AND ");
                sb2.append(MODEL_VIEW+"."+TARGET_ATTRIBUTE_COLUMN+" IS NOT NULL ");
                condCounter++;
            }

            // add filter for anomaly detection.
            if( (functionNameList.length == 1 && functionNameList[0] == DMEMetadata.ANOMALY_DETECTION) ||
                (algorithmNameList.length == 1 && algorithmNameList[0] == DMEMetadata.ONE_CLASS_SVM_MODEL) )
            {
                // Selecting a single anomaly detection function or a single one-class SVM
                // algorithm keeps only models without a target. Example: function list with
                // ANOMALY_DETECTION and algorithms ALL_TYPE give WHERE FUNCTION_NAME in
                // ('CLASSIFICATION') AND TARGET_ATTRIBUTE IS NULL.
                if(condCounter > 0)
                    sb2.append("AND ");
                sb2.append(MODEL_VIEW+"."+TARGET_ATTRIBUTE_COLUMN+" IS NULL ");
                condCounter++;
            }

            // Each branch of the union appends its join condition to sb2 with AND, or starts the
            // WHERE clause itself when sb2 is empty because both lists are ALL_TYPE.
            if (getCompletedTaskOnly) {
                // Two branches over the model catalog and DM4J$MODEL_RESULTS_V are combined with
                // UNION and wrapped so that DISTINCT and ORDER BY apply to the merged names. Both
                // branches use the (+) outer-join marker; the second joins on equal model names
                // and on the activity being UNKNOWN_VALUE.
                sb.append("SELECT DISTINCT A.NAME FROM  ");
                sb.append("(SELECT DISTINCT "+NAME_COLUMN+" FROM "+MODEL_VIEW+" , "+MODEL_RESULTS_VIEW+" ");
                sb.append(sb2.toString());
                sb.append(sb2.length() > 0 ? " AND " : " WHERE ");
                sb.append(MODEL_VIEW+"."+NAME_COLUMN+" != "+MODEL_RESULTS_VIEW+"."+MODEL_COLUMN+"(+) ");
                sb.append(" UNION ");
                sb.append("SELECT DISTINCT "+NAME_COLUMN+" FROM "+MODEL_VIEW+" , "+MODEL_RESULTS_VIEW+" ");
                sb.append(sb2.toString());
                sb.append(sb2.length() > 0 ? " AND " : " WHERE ");
                sb.append(MODEL_VIEW+"."+NAME_COLUMN+" = "+MODEL_RESULTS_VIEW+"."+MODEL_COLUMN+"(+) ");
                sb.append("AND 'DM4J$UNKNOWN' = "+MODEL_RESULTS_VIEW+"."+ACTIVITY_COLUMN+"(+)) A ");
                sb.append(" ORDER BY A."+NAME_COLUMN+" ASC");
            } else {
                // Without completed-task filtering this reads the model catalog alone.
                sb.append("SELECT DISTINCT "+NAME_COLUMN+" FROM "+MODEL_VIEW+" ");
                sb.append(sb2.toString());
                sb.append(" ORDER BY "+MODEL_VIEW+"."+NAME_COLUMN+" ASC");
            }

            // The names are embedded in the SQL text as literals rather than bound.
            ps = connection.prepareStatement(sb.toString());
            rs = ps.executeQuery();

            while (rs.next())
            {
                String foundModel = rs.getString(1);
                if (foundModel != null)
                    resultList.add(foundModel);
            }
            result = new String[ resultList.size() ];
            System.arraycopy(resultList.toArray(), 0, result, 0, resultList.size());
        } catch(Exception e) {
            // Any failure, including a SQL error from an empty IN list, gives null rather than an
            // empty array.
            result = null;
            e.printStackTrace();
        } finally {
            try
            {
                if(null != rs) rs.close();
                if(null != ps) ps.close();
            }
            catch (Exception e)
            {
            }
        }
        return result;
    }

    /**
     * Filters by functions only; the algorithm list is ALL_TYPE.
     */
    public String[] getModelNames(Connection connection, String[] functionNameList)
    {
        return getModelNames(connection, functionNameList, new String[]{ DMEMetadata.ALL_TYPE });
    }

    /**
     * Single function, any algorithm.
     */
    public String[] getModelNames(Connection connection, String functionName)
    {
        return getModelNames(connection, new String[]{ functionName });
    }

    /**
     * Single function and single algorithm.
     */
    public String[] getModelNames(Connection connection, String functionName, String algorithmName)
    {
        return getModelNames(connection, new String[]{ functionName }, new String[]{ algorithmName });
    }


    /**
     * No age limit: every task in the state view.
     */
    public Vector getTasks(Connection connection) throws Exception
    {
        return getTasks(connection, null);
    }


    /**
     *
     *   Get current tasks with age 'minutes' minutes old and tasks currently running.
     *
     *   @param minutes   Number of minutes old a task can be up to to be returned.
     *
     *   @return Vector of hashtable of task attributes
     **/

    public Vector getTasks(Connection connection, Integer minutes) throws Exception
    {
         PreparedStatement ps = null;
         ResultSet rs = null;
        Hashtable rowData = null;
        Vector result = null;

        try {
            String stateSql = null;

            // With no age limit every task in the state view is returned. Otherwise a task is kept
            // when it was created within the last given number of minutes or is still RUNNING,
            // whatever its age. Example: 30 gives CREATION_DATE after SYSDATE minus INTERVAL '30'
            // MINUTE, or STATE equal to RUNNING.
            if (minutes == null)
          {
            stateSql = "select "+TASK_NAME_COLUMN+", "+TYPE_COLUMN+", "+
                       STATE_COLUMN+", "+CREATION_DATE_COLUMN+
                       " from "+RESULTS_STATE_VIEW;
          }
          else
          {
                stateSql = "select "+TASK_NAME_COLUMN+", "+TYPE_COLUMN+", "+
                       STATE_COLUMN+", "+CREATION_DATE_COLUMN+
                       " from "+RESULTS_STATE_VIEW+" where "+
                       "("+CREATION_DATE_COLUMN+" > (SYSDATE - INTERVAL '"+minutes.intValue()+"' MINUTE))OR "+
                       STATE_COLUMN+"='RUNNING'";
         }

         // Newest tasks come first.
         stateSql = stateSql+" ORDER BY "+CREATION_DATE_COLUMN+" DESC";

         ps = connection.prepareStatement(stateSql);
         rs = ps.executeQuery();
         result = new Vector();
         // Exceptions are not caught in this method, so a SQL error reaches the caller after the
         // finally block closes the statement and the result set.
         while (rs.next())
         {
            int colIndex = 1;
            Timestamp ts = null;
            Date d = null;
            // One Hashtable per task, keyed by TASK_NAME, TASK_TYPE, TASK_STATE and TASK_DATE.
            // Null strings are stored as empty strings because a Hashtable cannot hold null
            // values.
            rowData = new Hashtable();

            String taskNameStr = rs.getString(colIndex++);
            rowData.put(TASK_NAME, ((taskNameStr!=null)?taskNameStr:""));
            String taskTypeStr = rs.getString(colIndex++);
            rowData.put(TASK_TYPE, ((taskTypeStr!=null)?taskTypeStr:""));
            String taskStateStr = rs.getString(colIndex++);
            rowData.put(TASK_STATE, ((taskStateStr!=null)?taskStateStr:""));

            ts = rs.getTimestamp(colIndex++);
            if (ts == null) {
                ts = rs.getTimestamp(colIndex);
             }
            // A missing date becomes the epoch, Date(0), so TASK_DATE is always present.
            d = (ts == null ? new Date(0) : new Date(ts.getTime()));
            rowData.put(TASK_DATE, d);
            result.add(rowData);
       }
       } finally {
         try
         {
            if(null != ps) ps.close();
        }
        catch (Exception e) {}
            try
         {
            if(null != rs) rs.close();
        }
        catch (Exception e) {}
      }
      return result;
    }



   /** Given a type of mining object and a mining object of that type, return
    *  a task name associated with that mining object. If multiple tasks are
    *  associated with the mining object, it will return the most recent task.
    **/

    public String getTaskNameForMiningObject(Connection connection, String type, String resultName) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String taskName = null;

        try {
            // Newest first, so the single row read below is the most recent task for this type and
            // result.
            ps = connection.prepareStatement("SELECT "+
                        TASK_NAME_COLUMN+" FROM "+RESULTS_TABLE+" WHERE "+TYPE_COLUMN+" = ? AND "+
                        RESULT_COLUMN+" = ? ORDER BY "+CREATION_DATE_COLUMN+" DESC");


            ps.setString(1,type);
            // Surrounding quotes are trimmed but an unquoted name is not upper-cased, so the
            // caller must pass it in stored case.
            ps.setString(2, (DM4JStringUtils.isDoubleQuotedString(resultName) ? DM4JStringUtils.trimDoubleQuotes(resultName): resultName));
            rs = ps.executeQuery();

            if (rs.next())
            {
                taskName = rs.getString(1);
            }
        } catch (Exception e) {
            // Errors are printed and turn into a null task name, not an exception.
            e.printStackTrace();
        }  finally {
            try
            {
                if(null != rs) rs.close();
            }
            catch (Exception e) {}
            try
            {
                if(null != ps) ps.close();
            }
            catch (Exception e) {}
        }

        return taskName;
    }


    /**
     *   Get a list of the task names associated with the given result/type.
     *
     *   @return Vector of task names.
     **/

    public Vector getTaskNamesForMiningObject(Connection connection, String type, String resultName) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;

        Vector result = new Vector();

        try {
            // Unlike getTaskNameForMiningObject, this returns every matching task, in no stated
            // order.
            ps = connection.prepareStatement("SELECT "+TASK_NAME_COLUMN+" FROM "+RESULTS_TABLE+
                                                                " WHERE "+TYPE_COLUMN+" = ? AND "+RESULT_COLUMN+" = ?");
            ps.setString(1, type);
            // Quotes are trimmed, and an unquoted name is bound as given.
            ps.setString(2, (DM4JStringUtils.isDoubleQuotedString(resultName) ? DM4JStringUtils.trimDoubleQuotes(resultName): resultName));
            rs = ps.executeQuery();
            while (rs.next())
            {
                result.add(rs.getString(TASK_NAME_COLUMN));
            }
         } catch (Exception e) {
              e.printStackTrace();
          }  finally {
             try
            {
                if(null != rs) rs.close();
            }
            catch (Exception e)
             {
                e.printStackTrace();
            }
             try
             {
                if(null != ps) ps.close();
            }
            catch (Exception e)
             {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Counts how many distinct known activities other than activityNameParam produced a result of
     * this name and type. A non-zero count means another activity also uses the result. Example:
     * result R with rows from activities A, B and UNKNOWN_VALUE, asked with A, gives 1. With a
     * null activity only UNKNOWN_VALUE is excluded. Errors are printed and give 0.
     */
    public int objectOwnedByActivityCount(Connection connection, String type, String resultName, String activityNameParam) throws Exception
    {
        String sql = "SELECT COUNT(DISTINCT "+ACTIVITY_COLUMN+") FROM "+RESULTS_TABLE+
                                               " WHERE "+TYPE_COLUMN+" LIKE ? AND "+RESULT_COLUMN+" = ? AND "+
                                               ACTIVITY_COLUMN+" NOT IN (?, ?)";
        PreparedStatement ps = null;
        ResultSet rs = null;
        int result = 0;
        String activityName = activityNameParam;
        try {
            ps = connection.prepareStatement(sql);
            ps.setString(1, (type == ALL_TYPE ?  "%" : type));
            // The name is formatted as fixObjectNameWhenSave stored it.
            ps.setString(2, fixObjectNameWhenSave(resultName));
            ps.setString(3, UNKNOWN_VALUE);

            // With a null activity the fourth slot repeats UNKNOWN_VALUE, so the NOT IN list keeps
            // two bound values.
            if(activityName != null)
                ps.setString(4, activityName);
            else
                ps.setString(4, UNKNOWN_VALUE);

            rs = ps.executeQuery();

            if (rs.next()) {
                result = rs.getInt(1);
            }
        } catch (Exception e) {
              e.printStackTrace();
        }  finally {
             try
            {
                if(null != rs) rs.close();
            }
            catch (Exception e)
             {
                e.printStackTrace();
            }
             try
             {
                if(null != ps) ps.close();
            }
            catch (Exception e)
             {
                e.printStackTrace();
            }
        }

     return result;
    }

  /**
   * This method returns list of activities which produced the result
   * @param connection  - connection
   * @param type - type of the result
   * @param resultName - name of the result
   * @return  Vector of activity names
   */
    public Vector getActivityNamesForMiningObject(Connection connection, String type, String resultName) throws Exception{
        // Lists the distinct known activities that produced this result. ALL_TYPE matches any
        // type, and rows carrying UNKNOWN_VALUE are left out. Errors are printed and give whatever
        // was collected before the failure.
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = "SELECT DISTINCT "+ACTIVITY_COLUMN+" FROM "+RESULTS_TABLE+
                                               " WHERE "+TYPE_COLUMN+" LIKE ? AND "+RESULT_COLUMN+" = ? AND "+
                                               ACTIVITY_COLUMN+" != ?";
        Vector result = new Vector();
        try
        {
            ps = connection.prepareStatement(sql);
            ps.setString(1, (type == ALL_TYPE ?  "%" : type));
            ps.setString(2, fixObjectNameWhenSave(resultName));
            ps.setString(3, UNKNOWN_VALUE);
            rs = ps.executeQuery();
            while (rs.next()){
                result.add(rs.getString(ACTIVITY_COLUMN));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        } finally {
            try{
                if(null != rs) rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                if(null != ps) ps.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;

    }

  /**
   * Returns an activity that built the model, ignoring UNKNOWN_VALUE rows. The loop keeps the last
   * row read and the query has no ORDER BY, so with several build activities which one is returned
   * is not fixed. Null when none is found or on error.
   */
  public String getBuildActivityNameForModel(Connection connection, String modelName) throws Exception
  {
        PreparedStatement ps = null;
        ResultSet rs = null;

        String sql = "SELECT DISTINCT "+ACTIVITY_COLUMN+" FROM "+RESULTS_TABLE+
                      " WHERE "+TYPE_COLUMN+" LIKE ? AND "+MODEL_COLUMN+" = ? AND "+
                      ACTIVITY_COLUMN+" != ?";
            String activityName = null;
            try
            {
             ps = connection.prepareStatement(sql);
             ps.setString(1, BUILD_TYPE);
             ps.setString(2, fixObjectNameWhenSave(modelName));
             ps.setString(3, UNKNOWN_VALUE);
             rs = ps.executeQuery();
             while (rs.next()){
             activityName = rs.getString(ACTIVITY_COLUMN);
            }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try{
                    if(null != rs) rs.close();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                try{
                    if(null != ps) ps.close();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

         return activityName;

  }



 /**
     * Get activity names of TEST which test the specified model
     * @param connection
     * @param modelName
     * @return java.util.Vector
     */
    public Vector getTestActivityNameForModel(Connection connection, String modelName) throws Exception{

        PreparedStatement ps = null;
        ResultSet rs = null;
        Vector result = new Vector();
        // TEST activities for the model, excluding any activity that also built it, newest first.
        // The same upper-cased or unquoted name is bound twice: once for the test rows and once
        // for the build subquery.
        String sql = "SELECT DISTINCT "+ACTIVITY_COLUMN+", "+CREATION_DATE_COLUMN+" FROM "+RESULTS_TABLE+
                     " WHERE "+TYPE_COLUMN+" = 'TEST' AND "+MODEL_COLUMN+" = ? AND "+
                     ACTIVITY_COLUMN+" != '"+UNKNOWN_VALUE+"' AND "+
                     ACTIVITY_COLUMN+" NOT IN " +
                     "  (SELECT DISTINCT "+ACTIVITY_COLUMN+
                     "   FROM "+RESULTS_TABLE+" WHERE "+TYPE_COLUMN+" = 'BUILD' AND "+MODEL_COLUMN+" = ? AND "+
                     ACTIVITY_COLUMN+" != '"+UNKNOWN_VALUE+"') ORDER BY CREATION_DATE DESC";
        try{
            ps = connection.prepareStatement(sql);
            // Same normalization as fixObjectNameWhenSave, written out.
            ps.setString(1, (DM4JStringUtils.isDoubleQuotedString(modelName) ? DM4JStringUtils.trimDoubleQuotes(modelName) :
                                modelName.toUpperCase()));
            ps.setString(2, (DM4JStringUtils.isDoubleQuotedString(modelName) ? DM4JStringUtils.trimDoubleQuotes(modelName) :
                                modelName.toUpperCase()));
            rs = ps.executeQuery();
            while(rs.next()){
                result.add(rs.getString(ACTIVITY_COLUMN));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try{
                if(null != rs) rs.close();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            try{
                if(null != ps) ps.close();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }


 /**
  *  Get state of a particular task. (synthesized from scheduler state)
  *  @param taskName    Name of task to get state of
  *  @return String     State of task
  **/

    public String getTaskState(Connection connection, String taskName) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String result = null;
        try {
            // Read through the state view, so a task whose scheduler job is gone, or which was
            // never recorded, gives null.
            ps = connection.prepareStatement("SELECT "+STATE_COLUMN+" FROM "+RESULTS_STATE_VIEW+" WHERE "+TASK_NAME_COLUMN+" = ?");
            // Quotes are trimmed, and an unquoted name is bound in the case given.
            ps.setString(1, (DM4JStringUtils.isDoubleQuotedString(taskName) ? DM4JStringUtils.trimDoubleQuotes(taskName): taskName));
            rs = ps.executeQuery();
            if (rs.next())
            {
                result = rs.getString(STATE_COLUMN);
            }
         } catch (Exception e) {
              e.printStackTrace();
          }  finally {
             try
             {
                if(null != rs) rs.close();
            }
            catch (Exception e) {}
            try
            {
                if(null != ps) ps.close();
             }
            catch (Exception e) {}
        }

        return result;
    }


    /**
     *  Convenience method to determine if task is running or not.
     *  @param taskName   Name of task to check
     *  @return           true if task is running/false if completed, error status or no state
     **/

    public boolean isTaskRunning(Connection connection, String taskName) throws Exception
    {
        // Starts as running; only a null state or one of the three finished states below makes it
        // false. Any other state, such as SCHEDULED or RUNNING, counts as running.
        boolean result = true;
        String currentState = getTaskState(connection, taskName);
        if (currentState == null ||
            currentState.equalsIgnoreCase("SUCCEEDED") ||
            currentState.equalsIgnoreCase("FAILED") ||
            currentState.equalsIgnoreCase("STOPPED"))
        {
            result = false;
        }
     return result;
    }

    /**
     *  Convenience method to determine if task was successful or not.
     *  @param taskName   Name of task to check
     *  @return           true if task state is SUCCEEDED
     **/

    public boolean isTaskSuccessful(Connection connection, String taskName) throws Exception
    {
        boolean result = false;
        String currentState = getTaskState(connection, taskName);
        // Calling equalsIgnoreCase on the constant handles a null state, which gives false.
        if ("SUCCEEDED".equalsIgnoreCase(currentState))
        {
            result = true;
        }
     return result;
    }


    /**
     *  Convenience method to determine if task failed or not.
     *  @param taskName   Name of task to check
     *  @return           true if task state is FAILED and false otherwise.
     **/

    public boolean isTaskFailed(Connection connection, String taskName) throws Exception
    {
        boolean result = false;
        String currentState = getTaskState(connection, taskName);
        // Same null-tolerant comparison: a missing task is not failed.
        if ("FAILED".equalsIgnoreCase(currentState))
        {
            result = true;
        }
        return result;
    }



    /** Get an ordered list of all models
     *  registered in the dm schema.
     **/
    public Vector getAllModels(Connection conn)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Vector result = null;
        try
        {
            // Union of the models that exist and the MODEL_NAME arguments, upper-cased, of build
            // jobs not in ERROR state. A model whose build job is still pending therefore appears
            // before it reaches the catalog. UNION removes duplicates between the two sources.
            ps = conn.prepareStatement(
                    "SELECT name FROM DM_USER_MODELS UNION ( " +
                    "SELECT UPPER(value) FROM ( SELECT j.job_name, j.program_name, j.end_date," +
                    "a.argument_name, a.value FROM USER_SCHEDULER_JOB_ARGS a, USER_SCHEDULER_JOBS j" +
                    " WHERE j.job_name=a.job_name and j.state<>'ERROR' and j.program_name='BUILD_PROGRAM' )" +
                    " WHERE argument_name='MODEL_NAME' )");

            rs = ps.executeQuery();
            result = new Vector();
            while(rs.next()) {
                String modelName = rs.getString(1);
                result.add(modelName);
           }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = null;
        }
        finally
        {
            try
            {
                if (null != rs) rs.close();
                if (null != ps) ps.close();
            }
            catch (Exception e) {}
        }
        // No models gives null, not an empty Vector, just as an error does.
        return ((result != null) ? (result.size() == 0 ? null : result) : null);
    }



    /** Get model names as a hash so that they can be looked up quickly.
     **/
    public HashMap getAllModelsHash(Connection conn)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap result = null;
        try
        {
            // Same query as getAllModels. Each name maps to itself so that callers can test
            // membership with get, and an empty map becomes null.
            ps = conn.prepareStatement(
                    "SELECT name FROM DM_USER_MODELS UNION ( " +
                    "SELECT UPPER(value) FROM ( SELECT j.job_name, j.program_name, j.end_date," +
                    "a.argument_name, a.value FROM USER_SCHEDULER_JOB_ARGS a, USER_SCHEDULER_JOBS j" +
                    " WHERE j.job_name=a.job_name and j.state<>'ERROR' and j.program_name='BUILD_PROGRAM' )" +
                    " WHERE argument_name='MODEL_NAME' )");

            rs = ps.executeQuery();
            result = new HashMap();
            while(rs.next()) {
                String modelName = rs.getString(1);
                result.put(modelName, modelName);
           }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = null;
        }
        finally
        {
            try
            {
                if (null != rs) rs.close();
                if (null != ps) ps.close();
            }
            catch (Exception e) {}
        }
        return ((result != null) ? (result.size() == 0 ? null : result) : null);
    }


    

    /** Get the type of a model which is represented by the name modelName.
     *  @return  Types as specified by the data miner function names.
     *  @param modelName Name of model referenced
     *  @exception Exception thrown when the model name does not reference a model.
     */

    public String getModelType(Connection connection, String modelName) throws Exception {

        PreparedStatement ps = null;
        ResultSet rs = null;
        String result = null;

        if (null == modelName)
            throw new Exception("Cannot determine model type, model name cannot be null.");
         try {
            ps = connection.prepareStatement("SELECT FUNCTION_NAME, TARGET_ATTRIBUTE FROM DM_USER_MODELS WHERE NAME = ?");
            // An unquoted name is upper-cased to match the catalog; a quoted name is bound with
            // its quotes.
            ps.setString(1, (DM4JStringUtils.isDoubleQuotedString(modelName) ? modelName : modelName.toUpperCase()));
            rs = ps.executeQuery();
            // Missing models, a null function name and a null result all raise exceptions, unlike
            // the lookups above that return null.
            if(!rs.next())
                throw new Exception("Failed to determine model type because model does not exist.");
            result = rs.getString(FUNCTION_NAME_COLUMN);
                if(null == result)
                    throw new Exception("Failed to determine model type.");

            String targetAttr = rs.getString(TARGET_ATTRIBUTE_COLUMN);

            // check for anomaly detection.

            if(result.compareToIgnoreCase(CLASSIFICATION) == 0 && targetAttr == null)
                        result = ANOMALY_DETECTION;

         }
         finally
         {

            if(rs != null)
            {
                try
                {
                    rs.close();
                }
                catch(Exception e) {}
            }

            if(ps != null)
            {
                try
                {
                    ps.close();
                }
                catch(Exception e) {}
            }

       }

      if(null == result)
            throw new Exception("Cannot determine model type");

        return result;

    }

    /** Get the algorithm type of a model which is represented by the name modelName.
     *  @return  Types as specified by the data miner algorithm names.
     *  @param modelName Name of model referenced
     *  @exception Exception thrown when the model name does not reference a model.
     */

    public String getModelAlgoType(Connection connection, String modelName) throws Exception {

        PreparedStatement ps = null;
        ResultSet rs = null;
        String result = null;

        if (null == modelName)
            throw new Exception("Cannot determine model type, model name cannot be null.");
        try {
            // Reads the function and the target too, because the algorithm reported depends on
            // them.
            ps = connection.prepareStatement("SELECT ALGORITHM_NAME, FUNCTION_NAME, TARGET_ATTRIBUTE FROM DM_USER_MODELS WHERE NAME = ?");
            ps.setString(1, (DM4JStringUtils.isDoubleQuotedString(modelName) ? modelName : modelName.toUpperCase()));
            rs = ps.executeQuery();
            if(!rs.next())
                throw new Exception("Failed to determine model algorithm type because model does not exist.");
            result = rs.getString(ALGORITHM_NAME_COLUMN);
            if(null == result)
                throw new Exception("Failed to determine model type.");

            String funcNameVal = rs.getString(FUNCTION_NAME_COLUMN);
            String targetAttr = rs.getString(TARGET_ATTRIBUTE_COLUMN);

            // check for 1-class svm.

            if(funcNameVal.compareToIgnoreCase(CLASSIFICATION) == 0 && targetAttr == null)
                        result = ONE_CLASS_SVM_MODEL;

        }
        finally
        {

            if(rs != null)
            {
                try
                {
                    rs.close();
                }
                catch(Exception e) {}
            }

            if(ps != null)
            {
                try
                {
                    ps.close();
                }
                catch(Exception e) {}
            }

        }

        if(null == result)
            throw new Exception("Cannot determine model algorithm type");

        return result;

    }



    /** Get the model name for a given mining object. Assumes unique
     *  mining object names.

     * @param   taskTypeParam    Type of activity that produced the result (Build, Test, Xform, etc.)
     * @param   resultName       Name of the result (mining object)
     */

    public String getModelNameForResult(Connection connection, String taskTypeParam, String resultName) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String result = null;
        String taskType = taskTypeParam;
        try
        {
            // Returns the model of the first row with this type and result name, in no stated
            // order. Null when none is found or on error.
            ps = connection.prepareStatement("SELECT "+MODEL_COLUMN+" FROM "+RESULTS_TABLE+
                                                                " WHERE "+TYPE_COLUMN+" = ? AND "+RESULT_COLUMN+" = ?");
            ps.setString(1, taskType);
            // Quoted names lose their quotes and others are upper-cased, matching how the insert
            // methods stored them.
            ps.setString(2, (DM4JStringUtils.isDoubleQuotedString(resultName) ? DM4JStringUtils.trimDoubleQuotes(resultName):
                                resultName.toUpperCase())
            );
            rs = ps.executeQuery();
            if (rs.next())
            {
                result = rs.getString("MODEL_NAME");
            }
         } catch (Exception e) {
              e.printStackTrace();
          }  finally {
             try
             {
                if(null != rs) rs.close();
            }
            catch (Exception e) {}
            try
            {
                if(null != ps) ps.close();
             }
            catch (Exception e) {}
        }

        return result;

    }

    /** Get the model name for a given mining task; Assumes that each task generate only one model.
     *
     * @param   taskTypeParam   Type of activity that produced the model (Build, Xform, etc.)
     * @param   taskName       Name of the task
     */

    public String getModelNameForTask(Connection connection, String taskTypeParam, String taskName) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String result = null;
        String taskType = taskTypeParam;
        try
        {
            // Task names are unique in DM4J$RESULTS, so at most one row matches.
            ps = connection.prepareStatement("SELECT "+MODEL_COLUMN+" FROM "+RESULTS_TABLE+
                                                                " WHERE "+TYPE_COLUMN+" = ? AND "+TASK_NAME_COLUMN+" = ?");
            ps.setString(1, taskType);
            ps.setString(2, (DM4JStringUtils.isDoubleQuotedString(taskName) ? DM4JStringUtils.trimDoubleQuotes(taskName):
                                taskName.toUpperCase())
            );
            rs = ps.executeQuery();
            if (rs.next())
            {
                result = rs.getString(MODEL_COLUMN);
            }
         } catch (Exception e) {
              e.printStackTrace();
          }  finally {
             try
             {
                if(null != rs) rs.close();
            }
            catch (Exception e) {}
            try
            {
                if(null != ps) ps.close();
             }
            catch (Exception e) {}
        }

        return result;

    }

    public boolean doesModelExist(Connection connection, String modelName) throws Exception
    {

        PreparedStatement ps = null;
        ResultSet rs = null;
        String model = null;
        try
        {
            // True when the catalog has the model. Errors are printed and reported as false.
            ps = connection.prepareStatement("SELECT "+NAME_COLUMN+" FROM DM_USER_MODELS"+
                                                                " WHERE NAME = ?");
            ps.setString(1,(DM4JStringUtils.isDoubleQuotedString(modelName) ?
                                modelName : modelName.toUpperCase()));
            rs = ps.executeQuery();
            if (rs.next())
            {
                model = rs.getString(NAME_COLUMN);
            }
         } catch (Exception e) {
              e.printStackTrace();
          }  finally {
             try
             {
                if(null != rs) rs.close();
            }
            catch (Exception e) {}
            try
            {
                if(null != ps) ps.close();
             }
            catch (Exception e) {}
        }

        return model != null;

    }


  	/**
  	 * Records one transformation table for a task and model and commits. A null table name returns
  	 * at once without touching the database. The type is stored exactly as passed, and
  	 * getTransparencyTables later uses it as the hashtable key.
  	 */
  	public synchronized void insertXformTableRec(Connection connection, String taskName, String modelName, String xformType, String xformTable) throws Exception
  	{
        if(xformTable == null)
            return;

        PreparedStatement ps = null;

        int index = 1;
        try {
			ps = connection.prepareStatement("INSERT INTO "+ TRANSFORMS_TABLE +
                                                                "("+TASK_NAME_COLUMN+","+MODEL_COLUMN+","+TYPE_COLUMN+","+XFORM_TABLE+") " +
                                                                "VALUES (?, ?, ?, ?)");
            // A null task name is bound as SQL NULL. Insertion then depends on the table accepting
            // null there, and its error is rethrown.
            if(taskName != null)
                ps.setString(index++,fixObjectNameWhenSave(taskName) );
            else
                ps.setNull(index++, java.sql.Types.VARCHAR);

            ps.setString(index++, modelName.toUpperCase());
            ps.setString(index++, xformType);
            ps.setString(index, fixObjectNameWhenSave(xformTable));

             ps.executeUpdate();
             connection.commit();
        } catch (Exception e) {
                e.printStackTrace();
                throw e;
        } finally {
              if(null != ps)
              {
                try
                {
                    ps.close();
                }
            catch (Exception e)
                 {
                }
            }
        }
    }

    // checks whether any of the candidate transform tables is used by another model
    public synchronized boolean isTransparencyTableInUse(Connection connection, String modelName, Vector candidateTransparencyTables) throws Exception
    {

        // With no candidates nothing can be shared, and no query is run.
        if(candidateTransparencyTables == null || candidateTransparencyTables.isEmpty())
            return false;

        // One placeholder per candidate. Example: three tables give IN (?,?,?) and MODEL_NAME !=
        // ?, so a count above zero means some other model still lists one of them.
        StringBuffer sb = new StringBuffer("SELECT count (*) from "+TRANSFORMS_TABLE+" WHERE "+
                                           XFORM_TABLE+" IN (");

        for(int i=0; i<candidateTransparencyTables.size(); i++) {
            sb.append("?");
            if(i < candidateTransparencyTables.size()-1)
                sb.append(",");
        }

        sb.append(") and "+MODEL_COLUMN+" != ?");
        int fndCount = 0;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = connection.prepareStatement(sb.toString());
            int paramIndex = 1;
            for(int i=0; i<candidateTransparencyTables.size(); i++) {
                // String.valueOf turns each element into its text, so the Vector may hold any
                // objects; the names are bound as given, without normalization.
                ps.setString(paramIndex++, String.valueOf(candidateTransparencyTables.elementAt(i)));
            }
            // The model being checked is excluded, so its own rows never count as use.
            ps.setString(paramIndex,(DM4JStringUtils.isDoubleQuotedString(modelName) ?
                                modelName : modelName.toUpperCase()) );
            rs = ps.executeQuery();
            if (rs.next()) {
                fndCount = rs.getInt(1);
            }
        } catch(SQLException sqlEx) {
            // Only SQLException is caught and rethrown; the result set and statement are closed in
            // finally, and an error from those closes propagates too.
            System.out.println(sqlEx);
            throw sqlEx;
        } finally {
                if(rs != null)
                    rs.close();
                if(ps != null)
                     ps.close();
        }
        return fndCount > 0;
    }


	public synchronized Hashtable getTransparencyTables(Connection conn, String taskName, String modelName) throws Exception
	{
        // A model name is required. When no task is given, the most recent BUILD task of the model
        // is used.
        if(modelName == null)
            throw new Exception();

        if(taskName == null)
            taskName = getTaskNameForMiningObject(conn, BUILD_TYPE, modelName);

		Hashtable tables = null;

		PreparedStatement ps = null;
		ResultSet rs = null;

		int index = 1;

		try {
		    ps = conn.prepareStatement("SELECT "+XFORM_TABLE+", "+TYPE_COLUMN+" FROM " + TRANSFORMS_TABLE +
                                                           " WHERE "+TASK_NAME_COLUMN+"= ? AND "+MODEL_COLUMN+"= ?");
			// The task name is bound as given, without normalization.
			ps.setString(index++, taskName);
			ps.setString(index, DM4JStringUtils.isDoubleQuotedString(modelName) ?
                            modelName : modelName.toUpperCase());

		    rs = ps.executeQuery();

			// Returns null when the task and model have no transformation rows. Each row adds type
			// to table, so a later row of the same type replaces an earlier one. A row with a null
			// column raises an exception.
			while (rs.next())
			{
			    if(tables == null)
					tables = new Hashtable();
		  	  	String table = rs.getString(XFORM_TABLE);
			    String type = rs.getString(TYPE_COLUMN);

				if (table == null || type == null) {
					throw new Exception();
				}

		    	tables.put(type, table);
			}
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }  finally {
             if(null!=rs)
             {
                try
                {
                    rs.close();
                }
                catch(Exception e) {}
            }
          	if(null!=ps)
          	{
				try
				{
				    ps.close();
				}
				catch(Exception e) {}
			}
		}

        return tables;
    }

    /**
     * Reads the shift and scale of one column from the named normalization table. The table name,
     * upper-cased unless quoted, is placed into the SQL text and only the column value is bound.
     * Null when the column has no row; with several rows the last one wins.
     */
    public synchronized Hashtable getRegressionNormTableDetails(Connection conn, String table, String column) throws Exception
    {
        if(table == null)
            throw new Exception();

        if(column == null)
             throw new Exception();

        final String regrNormTableQuery =
                "SELECT COL, "+XNORM_SHIFT+", "+XNORM_SCALE+" " +
                "FROM " + (DM4JStringUtils.isDoubleQuotedString(table) ?
                           table: table.toUpperCase()) +
                " WHERE  COL = ?";

		Hashtable detail = null;

		PreparedStatement ps = null;
		ResultSet rs = null;

		int index = 1;

		try {
		    ps = conn.prepareStatement(regrNormTableQuery);
			ps.setString(index++, DM4JStringUtils.isDoubleQuotedString(column) ?
						 column : column);

		    rs = ps.executeQuery();

			while (rs.next())
			{
			    if(detail == null)
                     detail = new Hashtable();

                // getDouble gives 0 for a SQL NULL, so a missing shift or scale comes back as 0.0.
                double shift = rs.getDouble(XNORM_SHIFT);
                double scale = rs.getDouble(XNORM_SCALE);
                detail.put(XNORM_SHIFT, new Double(shift));
                detail.put(XNORM_SCALE, new Double(scale));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }  finally {
             if(null!=rs)
             {
                try
                {
                    rs.close();
                }
                catch(Exception e) {}
            }
              if(null!=ps)
              {
                try
                {
                    ps.close();
                }
                catch(Exception e) {}
            }
        }

        return detail;
    }



  /**
   * Finds the XPCV transformation row for the task and model that produced this result, and parses
   * its XFORM_TABLE text as a number. Example: a stored 0.85 gives Double 0.85. Null when no such
   * row exists. Text that does not parse raises NumberFormatException, which is printed and
   * rethrown.
   */
  public synchronized Double getPredictiveConfidence(Connection conn, String resultName) throws Exception
  {
        if(resultName == null)
            throw new Exception();

        PreparedStatement ps = null;
        ResultSet rs = null;
        Double confidence = null;
        int taskTypeIndex = 1;
        try {
            ps = conn.prepareStatement("with a as (select "+TASK_NAME_COLUMN+", "+MODEL_COLUMN+
                                        " from "+RESULTS_TABLE+" where "+RESULT_COLUMN+" = ?) "+
                                        "select "+XFORM_TABLE+" from "+TRANSFORMS_TABLE+" t, a where t."+
                                        TYPE_COLUMN+" = ? and t."+
                                        TASK_NAME_COLUMN+" = a."+TASK_NAME_COLUMN+" and t."+MODEL_COLUMN+" = a."+MODEL_COLUMN);

            // The result name is bound exactly as passed, without quote trimming or upper-casing.
            ps.setString(taskTypeIndex++, resultName);
            ps.setString(taskTypeIndex++, XPCV);

            rs = ps.executeQuery();

            if (rs.next())
            {
                confidence = Double.valueOf(rs.getString(1));
            }
        } catch (Exception e) {
             e.printStackTrace();
             throw e;
        }  finally {
             if(null!=rs)
             {
                try
                {
                    rs.close();
                }
                catch(Exception e) {}
            }
              if(null!=ps)
              {
                try
                {
                    ps.close();
                }
                catch(Exception e) {}
            }
        }

        return confidence;
    }
    

    /**
     * True when the table has no rows. Any error, a missing table included, also leaves the count
     * at zero and reports the table as empty. The table name is placed directly into the SQL text.
     */
    public static boolean isTableEmpty(Connection conn, String table)
    {
        final String MODEL_TABLE_CHECK_SQL = "SELECT COUNT (*) FROM "+ table;
        Statement st = null;
        int count = 0;
        ResultSet rs = null;
        try
        {
            st = conn.createStatement();
            rs = st.executeQuery(MODEL_TABLE_CHECK_SQL);
            if (rs.next())
            {
                count = rs.getInt(1);
            }
        }
        catch (Exception e)
        {
            count = 0;
          } finally {
           try{
            // If createStatement failed, rs is null here and the resulting exception is swallowed
            // by the catch below.
            rs.close();
            st.close();
           } catch(Exception ee) {}
         }
        // Table empty
        return (count <= 0);
    }

    /** A map from algorithm and function name to Node Types */


  public static String mapAlgTypeToLeafNodeType(String type, String functionName)
    {
        // Maps a stored algorithm name to a leaf node type. SVM depends on the function, giving
        // classification for CLASSIFICATION and regression for anything else. An unknown algorithm
        // gives null.
        String map = null;

        if(type.equals(ADAPTIVE_BAYES_NETWORK_MODEL))
            map = "ABN_MODEL";
        else if(type.equals(NAIVE_BAYES_MODEL))
            map = "NB_MODEL";
        else if(type.equals(SUPPORT_VECTOR_MACHINES_MODEL))
        {
            if(functionName.equals(CLASSIFICATION))
                map = "SVM_CLASSIFICATION_MODEL";
            else
                map = "SVM_REGRESSION_MODEL";
        }
        else if(type.equals(ONE_CLASS_SVM_MODEL))
            map = "SVM_ONE_CLASS_MODEL";
        else if(type.equals(DECISION_TREE_MODEL))
            map = "DT_MODEL";
        else if(type.equals(KMEANS_MODEL))
            map = "CLUSTERING_KMEANS_MODEL";
        else if(type.equals(O_CLUSTER_MODEL))
            map = "CLUSTERING_OCLUSTER_MODEL";
        else if(type.equals(APRIORI_ASSOCIATION_RULES_MODEL))
            map = "ASSOCIATION_RULES_MODEL";
        else if(type.equals(MINIMUM_DESCRIPTION_LENGTH_MODEL))
            map = "ATTRIBUTE_IMPORTANCE_MODEL";
        else if (type.equals(NONNEGATIVE_MATRIX_FACTOR_MODEL)) {
            map = "NMF_MODEL";
        }

        return map;
    }



    /** Get all model navigator activity node information from data dictionaries
     *  as specified by the selection box
     *  @param conn          Database connection
     *  @param activityToIncludeString Types of data mining activities included in the result set
     *
     * @return java.util.Vector
     */

    public static Vector getActivityList(Connection conn, String[] activityToIncludeString) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Vector activityList = new Vector(300);
        try {
            // activityToIncludeString = to be include list of activity
            String tobeIncludeList = new String();
            // Builds one placeholder per type, with the closing parenthesis after the last.
            // Example: three types give ?, ?, ?) and the query reads TYPE IN( ?, ?, ?) ORDER BY
            // NAME.
            if(activityToIncludeString != null)
            {
                for (int itr = 0; itr < activityToIncludeString.length; itr++)
                {
                    if (itr == activityToIncludeString.length-1)
                    {
                        // the last one
                        tobeIncludeList = tobeIncludeList + "?" + ")";
                    }
                    else
                    {
                        tobeIncludeList = tobeIncludeList + "?" + ", ";
                    }
                 }
            }

            // execute the query for activity data for view tree navigator
            String activityQuery = "SELECT " +
                            "\"" + NAME_COLUMN + "\" " +
                            ",\"" + TYPE_COLUMN + "\" " +
                            ",\"" + "COMMENTS" + "\" " +
                            ",\"" + "CREATION_DATE" + "\" " +
                            " FROM \"" + ACTIVITIES_TABLE + "\" " +
                            " WHERE " + TYPE_COLUMN +" IN( " + tobeIncludeList +
                            " ORDER BY \"" + NAME_COLUMN + "\"";

            ps = null;
            // prepare the query stmt
            ps = conn.prepareStatement(activityQuery);
            if(activityToIncludeString != null)
            {
                for (int itr = 0; itr < activityToIncludeString.length; itr++)
                {
                    // Placeholders are numbered from 1, in the same order as the array.
                    ps.setString(itr + 1, activityToIncludeString[itr]);
                }
            }

            rs = ps.executeQuery();

            String name = null;
            String type = null;

            while (rs.next())
            {
                int itr = 0;
                // Row layout: 0 leaf node, 1 activity group type, 2 function name, 3 algorithm
                // name, 4 creation date, 5 comments. The last two are filled by fixed index and
                // the first four through the counter.
                Object[] rowObjectsArray = new Object[6];
                // type of activity
                type = rs.getString(TYPE_COLUMN);

                // comment of the activity
                rowObjectsArray[5] = rs.getString("COMMENTS");
                // creation date
                 rowObjectsArray[4] = rs.getDate("CREATION_DATE");
                // name of the activity
                name = rs.getString(NAME_COLUMN);

                // The stored TYPE string is turned into an ActivityType, which supplies the node
                // type and the other columns.
                ActivityType activityType = ActivityType.getInstance(type);
                String leafNodeType = ActivityType.getNodeType(activityType);
                LeafNodeData leafNodeData = new LeafNodeData(name, leafNodeType);
                JLabelNode leaf = new JLabelNode(leafNodeData);
                rowObjectsArray[itr++] = leaf;
                rowObjectsArray[itr++] = ActivityType.getActivityGroupType(activityType);
                rowObjectsArray[itr++] = ActivityType.getFunctionName(activityType);
                rowObjectsArray[itr++] = ActivityType.getAlgorithmName(activityType);

                activityList.add(rowObjectsArray);
            }
        }

        catch(Exception sqe)
        {
            sqe.printStackTrace();
            throw sqe;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (ps != null)
                    ps.close();
            }
            catch(Exception catchExc)
            {
                catchExc.printStackTrace();
            }
        }

        // Rows come back sorted by activity name. Errors are printed and rethrown.
        return activityList;
    }

    /** Get all model navigator model node information from data dictionaries for a
     *  particular functional interest specified by the selection box.
     *  @param conn          Database connection
     *  @param functionNameInterest Classification of data mining functions to include in result set
     **/

    public static Vector getModelList(Connection conn, String functionNameInterest) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Vector modelList = new Vector(300);
        try
        {
            // anomaly detection models are classification models without a target
            String functionNameFilter = functionNameInterest;
            String targetFilter = "";
            // Anomaly detection models are stored as CLASSIFICATION, so the query uses that
            // function name plus a null-target condition. Reference equality with the constant
            // decides this branch.
            if(functionNameInterest == DMEMetadata.ANOMALY_DETECTION) {
                targetFilter = "AND A." + TARGET_ATTRIBUTE_COLUMN + " IS NULL ";
                functionNameFilter = DMEMetadata.CLASSIFICATION;
            }

            // execute the query for model data for the model navigator
            String modelQuery = "SELECT " +
                            " A." + NAME_COLUMN +
                            " ,'" + "Mining Model" + "' as TYPE" +
                            " ," + "B." + ACTIVITY_COLUMN +
                            " ," + "A." + FUNCTION_NAME_COLUMN +
                            " ," + "A." + ALGORITHM_NAME_COLUMN +
                            " ," + "A." + CREATION_DATE_COLUMN +
                            " ," + "A." + MODEL_SIZE_COLUMN +
                            " ," + "A." + BUILD_DURATION_COLUMN +
                            " ," + "B." + TASK_NAME_COLUMN +
                            "  FROM " + MODEL_VIEW + " A" +
                            ", " + MODEL_RESULTS_VIEW + " B" +
                            "  WHERE " +"A." + FUNCTION_NAME_COLUMN + " = '" + functionNameFilter + "' " +
                            "AND " + "A." + NAME_COLUMN + " = " + "B." + MODEL_COLUMN + "(+) " +
                            "AND " + "  '" + BUILD_TYPE + "' = " + " B." + TYPE_COLUMN + "(+) "+
                            targetFilter +
                            " ORDER BY " + "A." +NAME_COLUMN;


            ps = conn.prepareStatement(modelQuery);

            rs = ps.executeQuery();

            // get Model Navigator activity list node constituents
            String name,functionName,algorithmName, modelType = null;
            String activityName = null;

            while (rs.next())
            {
                // Row layout: 0 leaf node, 1 the constant "Mining Model", 2 activity or null, 3
                // function, 4 algorithm, 5 creation date, 6 size, 7 build duration, 8 task name.
                Object[] rowObjectsArray = new Object[9];
                // name of the models
                name = rs.getString(NAME_COLUMN);

                // type
                rowObjectsArray[1] = rs.getString("TYPE");
                // activity name
                activityName = rs.getString(ACTIVITY_COLUMN);
                // UNKNOWN_VALUE and a missing activity both leave slot 2 null.
                if(null != activityName) {
                    if(activityName.equals(UNKNOWN_VALUE)) {
                        rowObjectsArray[2] = null;
                    } else {
                        rowObjectsArray[2] = activityName;
                    }
                }
                // function name
                functionName = functionNameInterest;
                rowObjectsArray[3] = functionName;
                // algorithm name
                algorithmName = rs.getString(ALGORITHM_NAME_COLUMN);
                rowObjectsArray[4] = algorithmName;
                // creation date
                 rowObjectsArray[5] = rs.getDate(CREATION_DATE_COLUMN);
                // model size
                rowObjectsArray[6] = new Double(rs.getDouble(MODEL_SIZE_COLUMN));
                // build duration
                rowObjectsArray[7] = new Double(rs.getDouble(BUILD_DURATION_COLUMN));
                // task name
                rowObjectsArray[8] = rs.getString(TASK_NAME_COLUMN);

                modelType = getModelNodeType(functionName, algorithmName);
                LeafNodeData leafNodeData = new LeafNodeData(name, modelType);
                JLabelNode leaf = new JLabelNode(leafNodeData);
                rowObjectsArray[0] = leaf;
                modelList.add(rowObjectsArray);
            }
        }

        catch(Exception sqe)
        {
            sqe.printStackTrace();
            throw sqe;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (ps != null)
                    ps.close();
            }
            catch(Exception catchExc)
            {
                catchExc.printStackTrace();
            }
        }
        return modelList;
    }



    /** Get model result navigator node for each classification
     *  as specified by the selection box
     *
     */
    public static Vector getResultList(Connection conn, String type, String modelNameParam) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;

        Vector resultList = new Vector(300);
        // A null model name matches every model; any other name is upper-cased, not passed through
        // fixObjectNameWhenSave.
        String modelName = modelNameParam == null ? "%" : modelNameParam.toUpperCase();
         try {

            String findType = "";

            if (type == ALL_TYPE)
                findType = "%";
            else
                findType = type;

            // Only tasks whose scheduler job SUCCEEDED are listed, ordered by result name, so
            // running or failed tasks are hidden.
            String resultQuery = "SELECT " +
                                 " " + RESULT_COLUMN +
                                 " ," + TYPE_COLUMN +
                                 " ," + ACTIVITY_COLUMN +
                                 " ," + MODEL_COLUMN +
                                 " ," + CREATION_DATE_COLUMN +
                                 " ," + TASK_NAME_COLUMN +
                                 "  FROM " + RESULTS_STATE_VIEW +
                                 "   WHERE " + TYPE_COLUMN + " LIKE ?"  +
                                 " AND " + MODEL_COLUMN + " LIKE ?"  +
                                 " AND " + STATE_COLUMN + " ='SUCCEEDED' " +
                                 " ORDER BY " + RESULT_COLUMN;

            ps = conn.prepareStatement(resultQuery);

            ps.setString(1, findType);
            ps.setString(2, modelName);

            rs = ps.executeQuery();

            // get result, modelType, activityName from the result set
            String name,resultType, modelType = null;
            String activityName = null;
            while (rs.next())
            {
                // Row layout: 0 leaf node, 1 result type, 2 activity or null, 3 model name, 4
                // creation date, 5 task name.
                Object[] rowObjectsArray = new Object[6];
                 name = rs.getString(RESULT_COLUMN);

                // result type
                resultType = rs.getString(TYPE_COLUMN);
                rowObjectsArray[1] = resultType;
                // activity name
                activityName = rs.getString(ACTIVITY_COLUMN);
                if(null != activityName) {
                    if(activityName.equals(UNKNOWN_VALUE)) {
                        rowObjectsArray[2] = null;
                    } else {
                        rowObjectsArray[2] = activityName;
                    }
                }
                // model name
                rowObjectsArray[3] = rs.getString(MODEL_COLUMN);

                // creation date
                 rowObjectsArray[4] = rs.getDate(CREATION_DATE_COLUMN);

                 rowObjectsArray[5] = rs.getString(TASK_NAME_COLUMN);

                // The stored type string decides the node type. A type with no mapping, such as
                // the PLOT rows, gets RESIDUAL_PLOT_RESULT, while an unlisted type gives a leaf
                // with a null node type.
                modelType = getResultNodeType(resultType);
                LeafNodeData leafNodeData = new LeafNodeData(name, modelType);
                JLabelNode leaf = new JLabelNode(leafNodeData);
                rowObjectsArray[0] = leaf;
                resultList.add(rowObjectsArray);
            }
        }
      catch(Exception sqe)
        {
            sqe.printStackTrace();
            throw sqe;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (ps != null)
                    ps.close();
            }
            catch(Exception catchExc)
            {
                catchExc.printStackTrace();
            }
        }
        return resultList;
    }

        /** A map from result type  to Node Types */
    public static String getResultNodeType(String type)
    {
            // Maps a stored TYPE value to a result node type by exact, case-sensitive match.
            // Unlisted values give null. A null type throws NullPointerException.
            String map = null;
            // name of the result
            if (type.equals("TEST"))
                map = "TEST_METRIC_RESULT";
            else if (type.equals("APPLY"))
                map = "APPLY_RESULT";
            else if (type.equals("PLOT"))
                map = "RESIDUAL_PLOT_RESULT";
            else if (type.equals("PRDCT"))
                map = "PREDICT_RESULT";
            else if (type.equals("EXPLN"))
                map = "EXPLAIN_RESULT";
            else if (type.equals("BUILD"))
                map =  "BUILD_RESULT";
            else if(type.equals("XTEXT"))
                map = "TEXT_RESULT";

            return map;

    }



    /** Function & type  to Node Types */
    public static String getModelNodeType(String functionName, String algorithmName)
    {
        // Maps a function and algorithm to a model node type. Classification and clustering depend
        // on the algorithm, and an unlisted algorithm gives null. Anomaly detection, regression
        // and feature extraction map to one node type each, whatever the algorithm. An unknown
        // function gives null.
        String map = null;

            if (functionName.equals("CLASSIFICATION"))
            {
                if(algorithmName.equals("DECISION_TREE"))
                            map = "DT_MODEL";

                else if(algorithmName.equals("ADAPTIVE_BAYES_NETWORK"))
                            map = "ABN_MODEL";

                else if(algorithmName.equals("NAIVE_BAYES"))
                            map = "NB_MODEL";

                else if(algorithmName.equals(SUPPORT_VECTOR_MACHINES_MODEL))
                            map = "SVM_CLASSIFICATION_MODEL";
            }
            else if (functionName.equals("ASSOCIATION_RULES"))
            {
                map = "ASSOCIATION_RULES_MODEL";
            }
            else if (functionName.equals("ATTRIBUTE_IMPORTANCE"))
            {
                map =  "ATTRIBUTE_IMPORTANCE_MODEL";
            }
            else if (functionName.equals("CLUSTERING")){
                if(algorithmName.equals("O_CLUSTER"))
                             map = "CLUSTERING_OCLUSTER_MODEL";
                else if(algorithmName.equals("KMEANS"))
                             map = "CLUSTERING_KMEANS_MODEL";
            }
            else if (functionName.equals(DMEMetadata.ANOMALY_DETECTION)) {
                map = "SVM_ONE_CLASS_MODEL";
            }
            else if (functionName.equals(DMEMetadata.REGRESSION)) {
                map = "SVM_REGRESSION_MODEL";
            }

            else if (functionName.equals(DMEMetadata.FEATURE_EXTRACTION)) {
                map = "NMF_MODEL";
            }

            return map;
    }

    /**
     * Same lookup as the Hashtable-returning getTransparencyTables, but it adds the entries to the
     * caller's table. Existing keys of the same type are overwritten and other entries are kept.
     * With no rows the table is left unchanged.
     */
    public synchronized void getTransparencyTables(Connection conn, String taskName, String modelName,
                                    Hashtable modelExtObjInfoHash) throws Exception
    {
        if(modelName == null || modelExtObjInfoHash == null)
            throw new Exception();

        if(taskName == null)
            taskName = getTaskNameForMiningObject(conn, BUILD_TYPE, modelName);

        PreparedStatement ps = null;
        ResultSet rs = null;

        int index = 1;

        try {
            ps = conn.prepareStatement("SELECT "+XFORM_TABLE+", "+TYPE_COLUMN+" FROM " + TRANSFORMS_TABLE +
                                                           " WHERE "+TASK_NAME_COLUMN+"= ? AND "+MODEL_COLUMN+"= ?");
            ps.setString(index++, taskName);
            ps.setString(index, DM4JStringUtils.isDoubleQuotedString(modelName) ?
                            modelName : modelName.toUpperCase());

            rs = ps.executeQuery();

            while (rs.next())
            {
                String table = rs.getString(XFORM_TABLE);
                String type = rs.getString(TYPE_COLUMN);

                if (table == null || type == null) {
                    throw new Exception();
                }

                modelExtObjInfoHash.put(type, table);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }  finally {
             if(null!=rs)
             {
                try
                {
                    rs.close();
                }
                catch(Exception e) {}
            }
              if(null!=ps)
              {
                try
                {
                    ps.close();
                }
                catch(Exception e) {}
            }
        }
    }

    /////////////////////////////////////////////////////////////////
    // Activities list retrieval for code generation
    /////////////////////////////////////////////////////////////////

    /** Get all activities list for code generation
     *  @param connection          Database connection
     * @param selectedActivities
    * @return Vector of activity rows; selected activities come first
     **/
    public static Vector getCodeGenActivityList(Connection connection, Hashtable selectedActivities) throws Exception
    {

        // ACTIVITIES_LIST joins activities with results rows and applies DISTINCT. An activity
        // without any results row is absent, and an activity with several models appears once per
        // model.
        final String cgActivitiesQuery = ACTIVITIES_LIST;

        PreparedStatement ps = null;
        ResultSet rs = null;

        Vector result = new Vector();

        try {
            ps = connection.prepareStatement(cgActivitiesQuery);

            rs = ps.executeQuery();
            String activityName  = null;
            String activityType  = null;
            String activityComment  = null;
            java.sql.Date activityCreationDate  = null;
            String activityModel  = null;
            // extract scratch version of the activity and keep all in one place for easy mapping to table columns
            while (rs.next())
            {
                // total columns in the table plus 1 for selection column
                ArrayList activityData = new ArrayList();
                // extract activity name
                activityName = rs.getString(CG_ACTIVITY_NAME);
                // An activity counts as selected when its name is a key of the given table. A null
                // table selects nothing.
                boolean isSelected = selectedActivities!=null && selectedActivities.get(activityName)!=null?true:false;

                activityModel = rs.getString(CG_MODEL_NAME);
                // A null model becomes an empty string so the model column always holds text.
                if (activityModel==null)
                    activityModel = "";
                // extract activity type
                activityType = rs.getString(CG_ACTIVITY_TYPE);
                ActivityType aType = ActivityType.getInstance(activityType);
                String activityFunctionName = ActivityType.getCodeGenFunctionName(aType);
                String activityAlgName = ActivityType.getCodeGenAlgorithmName(aType);
                // extract activity creation date
                activityCreationDate = rs.getDate(CG_ACTIVITY_CREATION_DATE);
                // extract comments
                activityComment = rs.getString(CG_ACTIVITY_COMMENTS);

                // map activity table data to table model columns for validation
                activityData.add(CG_ACTIVITY_SELECTED_COLUMN, new Boolean(isSelected));
                activityData.add(CG_ACTIVITY_NAME_COLUMN, activityName);
                activityData.add(CG_ACTIVITY_TYPE_COLUMN, activityType);
                activityData.add(CG_ACTIVITY_FUNCTION_NAME_COLUMN, activityFunctionName);
                activityData.add(CG_ACTIVITY_ALG_NAME_COLUMN, activityAlgName);
                activityData.add(CG_ACTIVITY_MODEL_COLUMN, activityModel);
                activityData.add(CG_ACTIVITY_CREATION_DATE_COLUMN, activityCreationDate);
                // wasNull refers to the last column read, which is the comments column just above,
                // so a null comment becomes an empty string.
                activityData.add(CG_ACTIVITY_COMMENT_COLUMN, (rs.wasNull() ? "" : activityComment) );
                // add row to the vector
                if(isSelected)
                    result.insertElementAt(activityData, 0);
                else
                    result.add(activityData);
            }
          } catch(Exception e) {
        // drop partially collected rows before rethrowing
            result.clear();
            throw e;
      } finally {
            try
            {
                 if(rs != null) rs.close();
                 if(ps != null) ps.close();
             }
            catch(Exception ee) { }
       }

        return result;
    }

    /**
     * Check, is the table of the activities on the server?
     * @param connection
     * @return
     */
    public static boolean isActivtyTableAvailable(Connection connection)
    {
        // True only when the activities table has at least one row. An empty table and a missing
        // table, whose query fails, both give false.
        Statement st = null;
        int count = 0;
        ResultSet rs = null;
        try
        {
            st = connection.createStatement();
            rs = st.executeQuery(ACTIVITIES_TABLE_CHECK);
            if (rs.next())
            {
                count = rs.getInt(1);
            }
        }
        catch (Exception e)
        {
            // Table not available
            count = 0;
          } finally {
           try{
            if(null != rs) rs.close();
            if(null != st) st.close();
           } catch(Exception ee) {}
         }

        return (count > 0);
    }



    /**
     * Collects every package visible to the user as a key with a new two-element String array as
     * its value. Names owned by different schemas collapse into one key. On any error the table is
     * emptied, so the caller sees no packages rather than a partial set.
     */
    public static Hashtable getAllPackages(Connection connection)
    {
        Statement st = null;
        ResultSet rs = null;

        Hashtable result = new Hashtable();
        try {
            st = connection.createStatement();
            rs = st.executeQuery(ALL_PACKAGES);

            while (rs.next())
            {
                String packName = rs.getString(1);
                result.put(packName, new String[2]);
            }
        }
        catch (Exception e)
        {
             result.clear();
        } finally {
           try{
            if(null != rs) rs.close();
            if(null != st) st.close();
           } catch(Exception ee) {}
        }

        return result;

    }


    /**
     * Check, does the object exist in the DB?
     * @param connection
     * @param objectName
     * @return
     */

    public static boolean doesObjectExist(Connection connection, String objectName)
             throws Exception
    {
        // Counts objects of any type and owner visible to the user with this name. Unquoted names
        // are upper-cased and quoted names are bound with their quotes. Errors are printed and
        // give false.
        final String doesObjectExistQuery = "SELECT count(*) FROM all_objects WHERE object_name = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        int count = 0;
        try {
            ps = connection.prepareStatement(doesObjectExistQuery);
            ps.setString(1, (DM4JStringUtils.isDoubleQuotedString(objectName) ?
                                objectName : objectName.toUpperCase()) );

            rs = ps.executeQuery();


            if (rs.next())
            {
                count = rs.getInt(1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            count = 0;
          } finally {
             try{
                 if(null != rs) rs.close();
                 if(null != ps) ps.close();
              } catch(Exception ee) {}
        }

        return (count > 0);
    }



    /**
      * Check, do any of the objects in a vector already exist in the DB?
      * @param connection
      * @param objectList
      * @return
    */

    public static boolean doObjectExist(Connection connection, Vector objectList) throws Exception
    {
        // Builds one equality condition per name joined by OR. Example: two names give object_name
        // = ? OR object_name = ?, and any match in all_objects makes the result true.
        StringBuffer doesObjectExistQuery = new StringBuffer("SELECT count(*) FROM all_objects WHERE ");
        String someObject =  " object_name = ? ";
        String orToken =  " OR ";

        for(int i=0; i<objectList.size(); i++) {
            doesObjectExistQuery.append(someObject);
            if(i < objectList.size()-1)
                doesObjectExistQuery.append(orToken);
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        int count = 0;

        try {
            ps = connection.prepareStatement(doesObjectExistQuery.toString());

            for(int i = 0; i<objectList.size(); i++) {
                String objectName = (String)objectList.elementAt(i);
                // Each element must be a String because of the cast. Quoted names keep their
                // quotes and others are upper-cased.
                ps.setString(i+1, (DM4JStringUtils.isDoubleQuotedString(objectName) ?
                                objectName : objectName.toUpperCase()) );
            }

            rs = ps.executeQuery();

            if (rs.next())
            {
                count = rs.getInt(1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            count = 0;
          } finally {
             try{
                 if(null != rs) rs.close();
                 if(null != ps) ps.close();
              } catch(Exception ee) {
                 ee.printStackTrace();
              }
        }

        return (count > 0);
    }



    /**
     * Check, does the user have the permissions?
     * @param connection : Connection
     * @return boolean
     */

    public static boolean validateUserGrants(Connection connection)
    {

        PreparedStatement ps = null;
        ResultSet rs = null;

        boolean grantedPremission = false;

        try {
            // Maps each granted privilege, direct, through a role or through a role of a role, to
            // one of nine categories. ANY variants count as their plain form, and either EXECUTE
            // ANY PROCEDURE or a grant on CTXSYS.CTX_DDL counts as CTX_DLL. It then counts the
            // distinct categories found.
            String userGrantSql =
                "select \n" +
                "  COUNT(DISTINCT(CASE WHEN \"PRIVILEGE\" =  'CREATE ANY JOB' THEN 'CREATE JOB'\n" +
                "        WHEN \"PRIVILEGE\" =  'CREATE JOB' THEN 'CREATE JOB'\n" +
                "        WHEN \"PRIVILEGE\" =  'CREATE ANY TYPE' THEN 'CREATE TYPE'        \n" +
                "        WHEN \"PRIVILEGE\" =  'CREATE TYPE' THEN 'CREATE TYPE'        \n" +
                "        WHEN \"PRIVILEGE\" =  'CREATE ANY SESSION' THEN 'CREATE SESSION'        \n" +
                "        WHEN \"PRIVILEGE\" =  'CREATE SESSION' THEN 'CREATE SESSION'                \n" +
                "        WHEN \"PRIVILEGE\" =  'CREATE ANY TABLE' THEN 'CREATE TABLE'        \n" +
                "        WHEN \"PRIVILEGE\" =  'CREATE TABLE' THEN 'CREATE TABLE'             \n" +
                "        WHEN \"PRIVILEGE\" =  'CREATE ANY SEQUENCE' THEN 'CREATE SEQUENCE'        \n" +
                "        WHEN \"PRIVILEGE\" =  'CREATE SEQUENCE' THEN 'CREATE SEQUENCE'             \n" +
                "        WHEN \"PRIVILEGE\" =  'CREATE ANY VIEW' THEN 'CREATE VIEW'        \n" +
                "        WHEN \"PRIVILEGE\" =  'CREATE VIEW' THEN 'CREATE VIEW'             \n" +
                "        WHEN \"PRIVILEGE\" =  'CREATE ANY SYNONYM' THEN 'CREATE SYNONYM'        \n" +
                "        WHEN \"PRIVILEGE\" =  'CREATE SYNONYM' THEN 'CREATE SYNONYM'             \n" +
                "        WHEN \"PRIVILEGE\" =  'CREATE ANY PROCEDURE' THEN 'CREATE PROCEDURE'        \n" +
                "        WHEN \"PRIVILEGE\" =  'CREATE PROCEDURE' THEN 'CREATE PROCEDURE'        \n" +
                "        WHEN \"PRIVILEGE\" =  'CTX_DLL' THEN 'CTX_DLL'        \n" +
                "        WHEN \"PRIVILEGE\" =  'EXECUTE ANY PROCEDURE' THEN 'CTX_DLL'        \n" +
                "        ELSE NULL END)) \"PRIVILEGE\"\n" +
                "from \n" +
                "(select privilege from USER_SYS_PRIVS\n" +
                "where privilege in ('CREATE JOB', 'CREATE TYPE', 'CREATE SESSION', 'CREATE TABLE', 'CREATE SEQUENCE',  \n" +
                "                        'CREATE VIEW', 'CREATE SYNONYM', 'CREATE PROCEDURE',\n" +
                "                    'CREATE ANY JOB', 'CREATE ANY TYPE', 'CREATE ANY SESSION', 'CREATE ANY TABLE', 'CREATE ANY SEQUENCE',  \n" +
                "                        'CREATE ANY VIEW', 'CREATE ANY SYNONYM', 'CREATE ANY PROCEDURE', 'EXECUTE ANY PROCEDURE')  \n" +
                "UNION\n" +
                "select privilege from ROLE_SYS_PRIVS\n" +
                "where privilege in ('CREATE JOB', 'CREATE TYPE', 'CREATE SESSION', 'CREATE TABLE', 'CREATE SEQUENCE',  \n" +
                "                        'CREATE VIEW', 'CREATE SYNONYM', 'CREATE PROCEDURE',\n" +
                "                    'CREATE ANY JOB', 'CREATE ANY TYPE', 'CREATE ANY SESSION', 'CREATE ANY TABLE', 'CREATE ANY SEQUENCE',  \n" +
                "                        'CREATE ANY VIEW', 'CREATE ANY SYNONYM', 'CREATE ANY PROCEDURE', 'EXECUTE ANY PROCEDURE')      \n" +
                "      AND role in (select GRANTED_ROLE from USER_ROLE_PRIVS \n"+
                "                  union\n" +
                "                  select granted_role from ROLE_ROLE_PRIVS\n" +
                "                  where role in (select GRANTED_ROLE from USER_ROLE_PRIVS))\n" +
                "UNION\n" +
                "select 'CTX_DLL' as privilege from user_tab_privs\n" +
                "where owner = 'CTXSYS' AND table_name = 'CTX_DDL'\n" +
                "UNION\n" +
                "select 'CTX_DLL' as privilege from role_tab_privs\n" +
                "where owner = 'CTXSYS' AND table_name = 'CTX_DDL'\n" +
                ") T";


            ps = connection.prepareStatement(userGrantSql);
            rs = ps.executeQuery();
            if(rs.next()) {
                int numOfPrivs = rs.getInt(1);
                // Nine is the number of distinct categories in the CASE: JOB, TYPE, SESSION,
                // TABLE, SEQUENCE, VIEW, SYNONYM, PROCEDURE and CTX_DLL. Only a user holding all
                // of them passes, and any error gives false.
                if  (numOfPrivs == 9) {
                    grantedPremission = true;
                }
            }

            rs.close();
            rs = null;
            ps.close();
            ps = null;

        } catch(Exception e) {
            e.printStackTrace();
        }

        return grantedPremission;
    }

    /**
    * Get the target normalization shift and scale of a model.
    */
    public synchronized Hashtable getSVModelShiftScale(Connection conn, String modelName) throws Exception
    {
        // Returns the shift and scale of a model's target normalization. It first finds the
        // model's XNORM transformation table in DM4J$TRANSFORMS, then reads the row of that table
        // whose COL is the model's target attribute.
        PreparedStatement ps = null;
        ResultSet rs = null;
        String xformTableName = null;
        double shift = 0;
        // Shift 0 and scale 1 leave a value unchanged; they are returned when the model has no
        // XNORM table or the table has no row for the target.
        double scale = 1;
        Hashtable svmHash = new Hashtable();

        try
        {
            final String xformTableQuery = "select "+ XFORM_TABLE +" from "+ TRANSFORMS_TABLE +
                                           " where "+ TYPE_COLUMN +" = 'XNORM' and "+ MODEL_COLUMN +" = ?";
            // The transformation table name cannot be bound, so the placeholder in angle brackets
            // is replaced by the name found in the first query before the statement is prepared.
            final String shiftScaleQuery = "select "+ XNORM_SHIFT + ", "+ XNORM_SCALE
                                            + " from <xform_table> x, "+ MODEL_VIEW + " m"
                                            + " where m.name = ?"
                                            + " and x.col = m.target_attribute";

            ps = conn.prepareStatement(xformTableQuery);
            // The model name is bound exactly as given in both queries, with no quote trimming or
            // upper-casing.
            ps.setString(1, modelName);
            rs = ps.executeQuery();
            if( rs.next() ) {
                xformTableName = rs.getString(XFORM_TABLE);
            }

            // Closed here so that the variables can be reused. The finally block closes them
            // again, and closing an already closed JDBC object has no effect.
            rs.close();
            ps.close();

            if(xformTableName == null || 0 == xformTableName.length()) {
                svmHash.put(XNORM_SHIFT,new Double(shift));
                svmHash.put(XNORM_SCALE,new Double(scale));
                // Early return with the neutral values. The finally block still runs and closes
                // the first query's objects.
                return svmHash;
            }

            final String sqlShiftScale = BrowserUtils.getReplacedString(shiftScaleQuery,"<xform_table>", xformTableName);
            ps = conn.prepareStatement(sqlShiftScale);
            ps.setString(1, modelName);
            rs= ps.executeQuery();

            // Only the first matching row is read; getDouble turns SQL NULL into 0.
            if( rs.next() ) {
                shift = rs.getDouble(XNORM_SHIFT);
                scale = rs.getDouble(XNORM_SCALE);
            }

            svmHash.put(XNORM_SHIFT,new Double(shift));
            svmHash.put(XNORM_SCALE,new Double(scale));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
               if(null != rs) rs.close();
               if(null != ps) ps.close();
            } catch(Exception ex) {
               ex.printStackTrace();
            }
        }
		return svmHash;
    }

   }
