/*
 * Holds string constants that name help topics for the browser's screens, dialogs, model viewers,
 * settings viewers, test-metric viewers and wizards, plus one static method that maps a node key
 * to its help topic. Two value styles are mixed: many constants hold their own name as their
 * value, while others hold lower-case identifiers ending in "_html". getHelpTopicForNode matches
 * the key against fixed literals in one if-else chain, returns the matching constant, and passes
 * any unmatched key through unchanged. No state is kept, so every member can be used without an
 * instance.
 */
package oracle.dmt.dm4j.browser.resource;

/**
 *  The BrowserHelpTopics Class is to keep tracks of resource
 *  string constants for the Mining Browser, except labels.
 */
public class BrowserHelpTopics {

  // Help topic identifiers

  public static final String BROWSER_INTRODUCTION          = "dm4j_introduction_html";
  /**
   * Unlike its neighbours, this value equals the constant's own name rather than an "_html" style
   * identifier, so code that shows help must accept both styles.
   */
  public static final String LINEAGE_VIEWER                = "LINEAGE_VIEWER";
  /**
   * The worksheet and its history page have separate topic ids, so each screen can point at its
   * own page.
   */
  public static final String SQL_WORKSHEET                 = "dm4j_sql_worksheet_html";
  public static final String SQL_WORKSHEET_HISTORY         = "dm4j_sql_worksheet_history_html";

  // Help topics for dialog boxes
  public static final String SELECT_TABLE_DLG              = "SELECT_TABLE_DLG";
  /**
   * The value here is an "_html" style identifier, while SELECT_TABLE_DLG above holds its own
   * name; the two dialog constants are not built the same way.
   */
  public static final String SELECT_TEXT_DLG              = "dm4j_xform_text_type_html";

  // For dialogs
  public static final String COPY_TABLE_DLG                = "COPY_TABLE_DLG";
  public static final String DISCOGW_DLG                   = "DISCOGW_DLG";
  public static final String EXPRESSION_EDITOR_DLG         = "EXPRESSION_EDITOR_DLG";
  public static final String PREFERENCES_DLG               = "PREFERENCES_DLG";
  public static final String CONNECTION_DLG                = "CONNECTION_DLG";
  public static final String ODM_MONITOR_DLG               = "ODM_MONITOR_DLG";

  public static final String DELETE_OBJECT_DLG             = "DELETE_OBJECT_DLG";

  // For model viewers, build settings viewers
  public static final String ASSOCIATION_RULES_MODEL       = "ASSOCIATION_RULES_MODEL";
  public static final String ATTRIBUTE_IMPORTANCE_MODEL    = "ATTRIBUTE_IMPORTANCE_MODEL";
  public static final String ABN_MODEL                     = "ABN_MODEL";
  public static final String NB_MODEL                      = "NB_MODEL";
  public static final String NMF_MODEL                     = "NMF_MODEL";
  /**
   * The value differs from the constant's name: getHelpTopicForNode turns the key "DT_MODEL" into
   * "TREE_MODEL", so the node key and the returned topic are not the same string.
   */
  public static final String DT_MODEL                      = "TREE_MODEL";
  public static final String NMF_FEATURE_EXTRACTION_MODEL  = "NMF_FEATURE_EXTRACTION_MODEL";
  /**
   * getHelpTopicForNode returns this topic for the key "SVM_ONE_CLASS_MODEL", not for a key
   * spelled like this constant.
   */
  public static final String ANOMALY_DETECTION_MODEL       = "dm4j_anomaly_result_viewer_html";

  public static final String SVM_CLASSIFICATION_MODEL      = "SVM_CLASSIFICATION_MODEL";
  public static final String SVM_REGRESSION_MODEL          = "SVM_REGRESSION_MODEL";
  public static final String CLUSTERING_OCLUSTER_MODEL     = "CLUSTERING_OCLUSTER_MODEL";
  public static final String CLUSTERING_KMEANS_MODEL       = "CLUSTERING_KMEANS_MODEL";

  public static final String BUILD_RESULT                  = "BUILD_RESULT";
  public static final String TEST_RESULT                   = "TEST_RESULT";
  public static final String LIFT_RESULT                   = "LIFT_RESULT";
  public static final String APPLY_RESULT                  = "APPLY_RESULT";
  public static final String TEST_METRIC_RESULT            = "TEST_METRIC_RESULT";
  public static final String RESIDUAL_PLOT_RESULT          = "RESIDUAL_PLOT_RESULT";
  public static final String APPLY_RESULT_RULE_VIEWER      = "APPLY_RESULT_RULE_VIEWER";
  /**
   * getHelpTopicForNode returns this constant, not RESIDUAL_PLOT_RESULT, when the key is
   * "RESIDUAL_PLOT_RESULT".
   */
  public static final String REGRESS_RESIDUAL_PLOT_VIEWER  = "REGRESS_RESIDUAL_PLOT_VIEWER";


  /**
   * For the keys "PREDICT_RESULT" and "EXPLAIN_RESULT" the method returns these "_html" values, so
   * the caller gets a different string from the key it passed.
   */
  public static final String PREDICT_RESULT   	    = "dm4j_predict_html";

  public static final String EXPLAIN_RESULT   	    = "dm4j_explain_html";

  public static final String MODELSEEKER_RESULT            = "MODELSEEKER_RESULT";

  // For settings viewer
  public static final String ASSOCIATION_RULES_SETTING        = "ASSOCIATION_RULES_SETTING";
  public static final String ATTRIBUTE_IMPORTANCE_SETTING     = "ATTRIBUTE_IMPORTANCE_SETTING";
  public static final String CLASSIFICATION_ABN_SETTING       = "CLASSIFICATION_ABN_SETTING";
  public static final String CLASSIFICATION_NB_SETTING        = "CLASSIFICATION_NB_SETTING";
  public static final String CLASSIFICATION_DT_SETTING        = "CLASSIFICATION_DT_SETTING";
  public static final String CLASSIFICATION_SVM_SETTING       = "CLASSIFICATION_SVM_SETTING";
  public static final String CLASSIFICATION_MS_SETTING        = "CLASSIFICATION_MS_SETTING";
  public static final String REGRESSION_SVM_SETTING           = "REGRESSION_SVM_SETTING";
  public static final String FEATURE_EXTRACTION_NMF_SETTING   = "FEATURE_EXTRACTION_NMF_SETTING";
  public static final String CLUSTERING_KMEANS_SETTING        = "CLUSTERING_KMEANS_SETTING";
  public static final String CLUSTERING_OCLUSTER_SETTING      = "CLUSTERING_OCLUSTER_SETTING";

  // Clustering histogram
  public static final String CLUSTERING_HISTOGRAM        = "CLUSTERING_HISTOGRAM";

  // For test metrics viewer -- Classification
  public static final String CLASS_TESTMETRICS_TS         = "CLASS_TESTMETRICS_TS";
  public static final String CLASS_TESTMETRICS_TASK       = "CLASS_TESTMETRICS_TASK";
  public static final String CLASS_TESTMETRICS_ROC        = "CLASS_TESTMETRICS_ROC";
  public static final String CLASS_TESTMETRICS_CM         = "CLASS_TESTMETRICS_CM";
  public static final String CLASS_TESTMETRICS_LIFT       = "CLASS_TESTMETRICS_LIFT";

  // For test metrics viewer -- Regression
  public static final String REGRESS_TESTMETRICS      = "REGRESS_TESTMETRICS";
  public static final String REGRESS_TESTMETRICS_TASK = "REGRESS_TESTMETRICS_TASK";

  // For show filter attributes dialog
  public static final String SHOW_FILTER_ATTRIBUTES_DIALOG = "SHOW_FILTER_ATTRIBUTES_DIALOG";


  // For classification and regression population chart
  public static final String CLASS_TESTMETRICS_PC   = "CLASS_TESTMETRICS_PC";
  public static final String REGRESS_TESTMETRICS_PC = "REGRESS_TESTMETRICS_PC";

  // Browser folder viewers
  public static final String BROWSER_FOLDER_VIEWERS = "BROWSER_FOLDER_VIEWERS";

  //wizards
  public static final String ASSOCIATION_RULES_ACTIVITY            = "ASSOCIATION_RULES_ACTIVITY";
  public static final String ANOMALY_DETECTION_ACTIVITY            = "ANOMALY_DETECTION_ACTIVITY";
  public static final String ATTRIBUTE_IMPORTANCE_ACTIVITY         = "ATTRIBUTE_IMPORTANCE_ACTIVITY";

  public static final String CLASSIFICATION_ACTIVITY               = "CLASSIFICATION_ACTIVITY";
  public static final String REGRESSION_ACTIVITY                   = "REGRESSION_ACTIVITY";
  public static final String FEATURE_EXTRACTION_ACTIVITY           = "FEATURE_EXTRACTION_ACTIVITY";
  public static final String CLUSTERING_ACTIVITY                   = "CLUSTERING_ACTIVITY";
  public static final String CLASSIFICATION_ACTIVITY_APPLY         = "CLASSIFICATION_ACTIVITY_APPLY";
  public static final String REGRESSION_ACTIVITY_APPLY             = "REGRESSION_ACTIVITY_APPLY";
  public static final String FEATURE_EXTRACTION_ACTIVITY_APPLY     = "FEATURE_EXTRACTION_ACTIVITY_APPLY";
  public static final String CLUSTERING_ACTIVITY_APPLY             = "CLUSTERING_ACTIVITY_APPLY";
  public static final String ANOMALY_DETECTION_ACTIVITY_APPLY      = "ANOMALY_DETECTION_ACTIVITY_APPLY";
  /**
   * These wizard sub-dialog topics use "_html" style values, unlike the activity constants above,
   * which hold their own names.
   */
  public static final String ACTIVITY_SAMPLE_DIALOG                = "dm4j_mining_activity_sample_html";
  public static final String DEFINE_RELATIONSHIP_DIALOG            =  "dm4j_mining_activity_define_relation_html";
  public static final String DEFINE_TXN_COLUMN_DIALOG              =  "dm4j_mining_activity_new_column_html";
  public static final String CASE_DATA_SAMPLING_SETTINGS           =  "dm4j_mining_activity_case_sample_settings_html";

  /**
   * This is a separate constant from APPLY_RESULT_RULE_VIEWER, with a different value, and
   * getHelpTopicForNode returns neither of the two.
   */
  public static final String APPLY_RESULT_RULE_VIEWER_HELP         = "dm4j_apply_result_rule_viewer_html";

  /**
   * getHelpTopicForNode returns TABLE, VIEW and TASKS for keys of the same spelling, so these
   * values double as node keys.
   */
  public static final String TABLE           = "TABLE";
  public static final String VIEW            = "VIEW";
  public static final String TASKS           = "TASKS";
  public static final String SELECT_MINING_OBJECT    = "dm4j_object_select_html";

  public static final String GENERATE_CODE   = "GENERATE_CODE";
  public static final String MINING_APPLY_OUTPUT_DIALOG_HELP   = "MINING_APPLY_OUTPUT_DIALOG_HELP";


   /**
    * Map node to help topic
    */
  public static String getHelpTopicForNode(String node) {
    // Compares the key with each literal in turn; all literals differ, so the order of the tests
    // never changes the result. A null key throws NullPointerException at this first equals call.
    // Keys not listed, such as "REGRESSION_SVM_SETTING", reach the final else and come back
    // unchanged, which here equals the constant of that name anyway.
    if (    node.equals("ASSOCIATION_RULES_MODEL")) {
      return ASSOCIATION_RULES_MODEL;
    } else if (node.equals("ATTRIBUTE_IMPORTANCE_MODEL")) {
      return ATTRIBUTE_IMPORTANCE_MODEL;
    } else if (node.equals("ABN_MODEL")) {
      return ABN_MODEL;
    } else if (node.equals("NB_MODEL")) {
      return NB_MODEL;
    } else if (node.equals("NMF_MODEL")) {
      return NMF_MODEL;
    } else if (node.equals("DT_MODEL")) {
      return DT_MODEL;
    } else if (node.equals("SVM_CLASSIFICATION_MODEL")) {
      return SVM_CLASSIFICATION_MODEL;
    } else if (node.equals("SVM_REGRESSION_MODEL")) {
      return SVM_REGRESSION_MODEL;
    } else if (node.equals("SVM_ONE_CLASS_MODEL")) {
      // A one-class SVM node is sent to the anomaly detection viewer's topic.
      return ANOMALY_DETECTION_MODEL;
    } else if (node.equals("CLUSTERING_OCLUSTER_MODEL")) {
      return CLUSTERING_OCLUSTER_MODEL;
    } else if (node.equals("CLUSTERING_KMEANS_MODEL")) {
      return CLUSTERING_KMEANS_MODEL;
    } else if (node.equals("BUILD_RESULT")) {
      return BUILD_RESULT;
    } else if (node.equals("TEST_RESULT")) {
      return TEST_RESULT;
    } else if (node.equals("LIFT_RESULT")) {
      return LIFT_RESULT;
    } else if (node.equals("APPLY_RESULT")) {
      return APPLY_RESULT;
    } else if (node.equals("TEST_METRIC_RESULT")) {
      return TEST_METRIC_RESULT;
	} else if (node.equals("PREDICT_RESULT")) {
      return PREDICT_RESULT;
	} else if (node.equals("EXPLAIN_RESULT")) {
      return EXPLAIN_RESULT;
    } else if (node.equals("RESIDUAL_PLOT_RESULT")) {
      // The residual plot node gets the regression residual plot viewer topic,
      // "REGRESS_RESIDUAL_PLOT_VIEWER".
      return REGRESS_RESIDUAL_PLOT_VIEWER;
    } else if (node.equals("MODELSEEKER_RESULT")) {
     return MODELSEEKER_RESULT;
    } else if (node.equals("ASSOCIATION_RULES_SETTING")) {
      return ASSOCIATION_RULES_SETTING;
    } else if (node.equals("ATTRIBUTE_IMPORTANCE_SETTING")) {
      return ATTRIBUTE_IMPORTANCE_SETTING;
    } else if (node.equals("CLASSIFICATION_ABN_SETTING")) {
      return CLASSIFICATION_ABN_SETTING;
    } else if (node.equals("CLASSIFICATION_NB_SETTING")) {
      return CLASSIFICATION_NB_SETTING;
    } else if (node.equals("FEATURE_EXTRACTION_NMF_SETTING")) {
      return FEATURE_EXTRACTION_NMF_SETTING;
    } else if (node.equals("CLASSIFICATION_SVM_SETTING")) {
      return CLASSIFICATION_SVM_SETTING;
    } else if (node.equals("CLASSIFICATION_MS_SETTING")) {
      return CLASSIFICATION_MS_SETTING;
    } else if (node.equals("CLUSTERING_KMEANS_SETTING")) {
      return CLUSTERING_KMEANS_SETTING;
    } else if (node.equals("CLUSTERING_OCLUSTER_SETTING")) {
      return CLUSTERING_OCLUSTER_SETTING;
    } else if (node.equals("TASKS")) {
      return TASKS;
    } else if (node.equals("TABLE")) {
      return TABLE;
    } else if (node.equals("VIEW")) {
      return VIEW;
    } else {
      // Passing the key through means any node whose help topic already equals its key needs no
      // branch of its own, and the method never returns null for a non-null key.
      return node;
    }
  }
}
