/*
 * Holds fixed names and numbers shared across DM4J: resource bundle names, wizard images and
 * welcome property keys, layout indents, display names for mining functions and algorithms,
 * attribute roles and types, Oracle column type names, and the prefixes, suffixes and length caps
 * used to name database objects. The class has only static final fields and a private constructor,
 * so it is never instantiated. Each primitive and String field is a compile-time constant that
 * Java copies into the classes reading it, so a changed value, DEBUG included, reaches only
 * classes compiled again. DM4JVersion is a float, and 1.1F widened to double does not equal the
 * double 1.1.
 */
package oracle.dmt.dm4j;

/**
 *
 * Storage place for constants used throughout DM4J.
 *
 */
public class DM4JCommonConstants {

    // Whether Debug mode is on
    public static final boolean DEBUG                               = true;


    // Resource bundle (externalized strings)
    public static final String DM4JAddInResourceBundle  = "oracle.dmt.dm4j.addin.resources.DM4JAddInResources";
    /**
     * Dotted base names in the form ResourceBundle.getBundle takes; the compiler does not check
     * them, so if one is misspelt and passed to getBundle, the failure shows only at load time as
     * a MissingResourceException.
     */
    public static final String DM4JAddInStateResourceBundle  = "oracle.dmt.dm4j.addin.resources.DM4JAddInStateResources";

    // Version of this packaging of the application
    public static final float  DM4JVersion                       = 1.1F;

    // Images Used For Wizards
    public static final String CLASSIFICATION_MODEL_BUILD_WIZARD_LEFT_IMAGE     = "dm4j_classification_build.gif";
    /**
     * Each image is a bare file name with no directory part; the code that loads the image decides
     * where it is searched for, so the file must sit wherever that code looks.
     */
    public static final String CLASSIFICATION_MODEL_APPLY_WIZARD_LEFT_IMAGE     = "dm4j_classification_apply.gif";
    public static final String TRANSFORMATION_SPLIT_WIZARD_LEFT_IMAGE           = "dm4j_transformsplit.gif";
    public static final String TRANSFORMATION_BIN_WIZARD_LEFT_IMAGE             = "dm4j_classification_apply.gif";
    public static final String CLASSIFICATION_MODEL_LIFT_WIZARD_LEFT_IMAGE      = "dm4j_classification_lift.gif";
    public static final String CLASSIFICATION_MODEL_TEST_WIZARD_LEFT_IMAGE      = "dm4j_classification_test.gif";
    public static final String CLUSTERING_MODEL_BUILD_WIZARD_LEFT_IMAGE         = "dm4j_clustering_build.gif";
    public static final String ASSOCIATION_MODEL_BUILD_WIZARD_LEFT_IMAGE        = "dm4j_association_build.gif";
    public static final String ATTRIBUTE_IMPORTANCE_MODEL_BUILD_WIZARD_LEFT_IMAGE = "dm4j_attribute_build.gif";
    public static final String CLUSTERING_MODEL_APPLY_WIZARD_LEFT_IMAGE         = "dm4j_clustering_apply.gif";

    /**
     * Like the wizard images, a bare file name rather than a path.
     */
    public static final String CHECK_MARK_IMAGE                                 = "check.gif";

    //WIZARD WELCOME form showing property names
    public static final String SHOW_WELCOME_STEP_CLASSIFICATION_MODEL_BUILD     = "ORACLEDMTCLASSIFICATIONMODELBUILDWIZARD";
    /**
     * Each key is ORACLEDMT followed by the wizard name in capitals with no separators; new keys
     * must stay unique, since two wizards sharing a key would share one show-welcome setting.
     */
    public static final String SHOW_WELCOME_STEP_CLASSIFICATION_MODEL_APPLY     = "ORACLEDMTCLASSIFICATIONMODELAPPLYWIZARD";
    public static final String SHOW_WELCOME_STEP_CLUSTERING_MODEL_APPLY         = "ORACLEDMTCLUSTERINGMODELAPPLYWIZARD";
    public static final String SHOW_WELCOME_STEP_TRANSFORMATION_SPLIT           = "ORACLEDMTTRANSFORMATIONSPLITWIZARD";
    public static final String SHOW_WELCOME_STEP_TRANSFORMATION_BIN             = "ORACLEDMTTRANSFORMATIONBINWIZARD";
    public static final String SHOW_WELCOME_STEP_CLASSIFICATION_MODEL_TEST      = "ORACLEDMTCLASSIFICATIONMODELTESTWIZARD";
    public static final String SHOW_WELCOME_STEP_CLASSIFICATION_MODEL_LIFT      = "ORACLEDMTCLASSIFICATIONMODELLIFTWIZARD";
    public static final String SHOW_WELCOME_STEP_CLUSTERING_MODEL_BUILD         = "ORACLEDMTCLUSTERINGMODELBUILDWIZARD";
    public static final String SHOW_WELCOME_STEP_ASSOCIATION_MODEL_BUILD        = "ORACLEDMTASSOCIATIONMODELBUILDWIZARD";
    public static final String SHOW_WELCOME_STEP_ATTRIBUTE_IMPORTANCE_MODEL_BUILD = "ORACLEDMTATTRIBUTEIMPORTANCEMODELBUILDWIZARD";


    // JDM Names For Various Modules
    public static final String ORACLE_DATA_MINING_LIB_NAME                     = "Oracle Data Mining";

    // Miscellaneous
    public static final String NEW_LINE_CONTROL                                    = "\n";

    // Layout Information
    public static final int    FIRST_LEVEL_TOP_INDENT                              = 5;
    /**
     * The four first-level indents read top 5, left 10, bottom 0 and right 10: equal margins on
     * both sides, some space above and none below.
     */
    public static final int    FIRST_LEVEL_LEFT_INDENT                             = 10;
    public static final int    FIRST_LEVEL_BOTTOM_INDENT                           = 0;
    public static final int    FIRST_LEVEL_RIGHT_INDENT                            = 10;
    /**
     * Zero minimum width and height put no lower bound on the size.
     */
    public static final int    INTERNAL_MINIMUM_WIDTH                              = 0;
    public static final int    INTERNAL_MINIMUM_HEIGHT                             = 0;
    /**
     * 24 against FIRST_LEVEL_LEFT_INDENT's 10, so second-level content sits further in when both
     * are measured from the same edge.
     */
    public static final int    SECOND_LEVEL_LEFT_INDENT                            = 24;
    /**
     * Instruction text gets 10 below it and groups get 10 above them, the same amount as the
     * first-level side indents.
     */
    public static final int    INSTRUCTION_TYPE_BOTTOM_INDENT                      = 10;
    public static final int    GROUP_TYPE_TOP_INDENT                               = 10;

    // Row length used for multi-line text
    public static final int    MULTI_LINE_ROW_LENGTH                               = 60;

    // Mining Function Naming Conventions
    public static final String ODM_ANOMALY_DETECTION                               = "Anomaly Detection";
    /**
     * Display names with spaces and capitals. String constants are interned, but text read back
     * from a list, a field or the database is not, so matching it against these must use equals
     * rather than ==.
     */
    public static final String ODM_ASSOCIATION_RULES                               = "Association Rules";
    public static final String ODM_ATTRIBUTE_IMPORTANCE                            = "Attribute Importance";
    public static final String ODM_CLASSIFICATION                                  = "Classification";
    public static final String ODM_CLUSTERING                                      = "Clustering";
    public static final String ODM_FEATURE_EXTRACTION                              = "Feature Extraction";
    public static final String ODM_REGRESSION                                      = "Regression";

    // Naming Conventions for Kernel Functions
    public static final String ODM_SVM_KERNELFUNC_GAUSSIAN                         = "Gaussian";
    public static final String ODM_SVM_KERNELFUNC_LINEAR                           = "Linear";
    /**
     * The only kernel name containing a space, so it must be matched whole.
     */
    public static final String ODM_SVM_KERNELFUNC_SYSTEM                           = "System Determined";

    // Naming Convensions for Clustering
    public static final String ODM_CLUST_DISTANCEFUNC_EUCLIDEAN                   = "Euclidean";
    public static final String ODM_CLUST_DISTANCEFUNC_COSINE                      = "Cosine";
    /**
     * Ends with the text of ODM_CLUST_DISTANCEFUNC_COSINE, so an endsWith or contains test for
     * "Cosine" also accepts this value; only equals tells the two apart.
     */
    public static final String ODM_CLUST_DISTANCEFUNC_FASTCOSINE                  = "Fast Cosine";
    public static final String ODM_CLUST_SPLITCRIT_SIZE                           = "Size";
    public static final String ODM_CLUST_SPLITCRIT_VARIANCE                       = "Variance";

    // Naming Convensions for Classification
    public static final String ODM_CLASS_ALGORITHM_NB                              = "Naive Bayes";
    public static final String ODM_CLASS_ALGORITHM_ABN                             = "Adaptive Bayes Network";
    public static final String ODM_CLASS_ALGORITHM_SVM                             = "Support Vector Machine";
    public static final String ODM_CLASS_ALGORITHM_DT                              = "Decision Tree";
    public static final String ODM_CLASS_ALGORITHM_ABN_SF                          = "Single Feature";
    /**
     * Same text as ODM_CLASS_ALGORITHM_NB, so the string "Naive Bayes" on its own does not say
     * whether the Naive Bayes algorithm or this Adaptive Bayes Network model type is meant; the
     * surrounding context has to decide.
     */
    public static final String ODM_CLASS_ALGORITHM_ABN_NB                          = "Naive Bayes";
    public static final String ODM_CLASS_ALGORITHM_ABN_MF                          = "Multi Feature";
    public static final String ODM_CLASS_ALGORITHM_DT_GINI                         = "Gini";
    public static final String ODM_CLASS_ALGORITHM_DT_ENTROPY                      = "Entropy";

    // Naming Conventions for Clustering
    public static final String ODM_CLUS_ALGORITHM_OC                          	  = "OCluster";
    /**
     * Single words with no space, unlike the classification algorithm names.
     */
    public static final String ODM_CLUS_ALGORITHM_KM                          	  = "KMeans";

    // ODM Attribute Role Names
    public static final String ODM_ACTIVE                                          = "active";
    public static final String ODM_INACTIVE                                        = "inactive";
    public static final String ODM_TARGET                                          = "target";
    /**
     * Mixed case, unlike the other role names; equals is case-sensitive, so "caseid" or "CASEID"
     * would not match it.
     */
    public static final String ODM_CASEID                                          = "caseId";

    // Traditional Attribute Types
    public static final String ATTRIBUTE_TYPE_CATEGORICAL	                        = "categorical";
    public static final String ATTRIBUTE_TYPE_NUMERICAL	                            = "numerical";
    public static final String ATTRIBUTE_TYPE_TEXT                                 = "text";
    /**
     * The nested types contain a space and notApplicable is camel-case; these are exact strings,
     * so spacing and case must match for a comparison to succeed.
     */
    public static final String ATTRIBUTE_TYPE_NESTED_NUMERICALS                    = "nested numerical";
    public static final String ATTRIBUTE_TYPE_NESTED_CATEGORICALS                  = "nested categorical";
    public static final String ATTRIBUTE_TYPE_NOT_APPLICABLE                       = "notApplicable";

    // Basic Oracle Database Column Types Used
    public static final String ORACLE_VARCHAR2                                     = "VARCHAR2";
    /**
     * Upper-case type names; equals against a type name in another case fails, so the case must be
     * normalised first or equalsIgnoreCase used.
     */
    public static final String ORACLE_CHAR                                         = "CHAR";
    public static final String ORACLE_FLOAT                                        = "FLOAT";
    public static final String ORACLE_NUMBER                                       = "NUMBER";
    public static final String ORACLE_DATE                                         = "DATE";
    public static final String ORACLE_BFILE                                        = "BFILE";
    public static final String ORACLE_XMLTYPE                                      = "XMLTYPE";
    public static final String ORACLE_URITYPE                                      = "URITYPE";
    public static final String ORACLE_BLOB                                         = "BLOB";
    public static final String ORACLE_CLOB                                         = "CLOB";
    /**
     * ORACLE_LONG is the leading part of ORACLE_LONG_RAW ("LONG RAW"), so a startsWith test for
     * LONG also accepts LONG RAW; only an exact equals keeps them apart.
     */
    public static final String ORACLE_LONG                                         = "LONG";
    public static final String ORACLE_RAW                                          = "RAW";
    public static final String ORACLE_LONG_RAW                                     = "LONG RAW";

    public static final String ORACLE_NESTED_NUMERICALS                            = "DM_NESTED_NUMERICALS";
    public static final String ORACLE_NESTED_CATEGORICALS                          = "DM_NESTED_CATEGORICALS";
    /**
     * Same text as ORACLE_NESTED_NUMERICALS, and ORACLE_VARCHAR2_TX below has the same text as
     * ORACLE_NESTED_CATEGORICALS, so a type name that matches one member of a pair matches both.
     */
    public static final String ORACLE_NUMBER_TX                                    = "DM_NESTED_NUMERICALS";
    public static final String ORACLE_VARCHAR2_TX                                  = "DM_NESTED_CATEGORICALS";
    /**
     * NVARCHAR2 ends with the text of ORACLE_VARCHAR2 and NCHAR with that of ORACLE_CHAR, so
     * endsWith or contains tests for the shorter names also accept these.
     */
    public static final String ORACLE_NVARCHAR2                                    = "NVARCHAR2";
    public static final String ORACLE_NCHAR                                        = "NCHAR";

    public static final String ODM_SPARSE                                          = "sparse";
    public static final String ODM_DENSE                                           = "dense";

    // Naming Conventions for Tables and Views
    public static final String TEMP_TABLE_PREFIX                                   = "DM4J$T";
    /**
     * Each of these prefixes is six characters. Under TABLE_NAME_LENGTH_MAX of 30, a name made of
     * one of them and a three-character suffix such as ABN_SUFFIX leaves 21 characters for the
     * rest of the name.
     */
    public static final String NUMERIC_BIN_TABLE_PREFIX                            = "DM4J$N";
    public static final String CATEGORIC_BIN_TABLE_PREFIX                          = "DM4J$C";
    public static final String RESULT_VIEW_NAME_PREFIX                             = "DM4J$V";
    public static final String RESULT_TXN_VIEW_NAME_PREFIX                         = "DM4J$X";
    public static final String FUNCTION_BASED_VIEW_PREFIX                          = "DM4J$F";
    /**
     * Every other DM4J$ prefix here, NORMALIZATION_TABLE_PREFIX below included, begins with these
     * five characters, so a startsWith test on this value also matches temp, bin, view,
     * function-view and normalization names.
     */
    public static final String MINING_OJECTS_PREFIX                                = "DM4J$";
    public static final String NORMALIZATION_TABLE_PREFIX                          = "DM4J$M";

    // Adaptive Bayes Network Algorithm Suffix
    public static final String ABN_SUFFIX                                          = "_AB";

    // Associations Rules Algorithm Suffix
    public static final String AR_SUFFIX                                           = "_AS";

    // Attribute Importance Algorithm Suffix
    public static final String AI_SUFFIX                                           = "_AI";

    // Clustering Algorithm Suffix
    public static final String CL_SUFFIX                                           = "_CL";

    // Decision Tree Algorithm Suffix
    public static final String DT_SUFFIX                                           = "_DT";

    // Naive Bayes Algorithm Suffix
    public static final String NB_SUFFIX                                          = "_NB";

    // Non Negative Matrix Factorization Algorithm Suffix
    public static final String NMF_SUFFIX										   = "_NF";

    // SVM Algorithm Suffix
    public static final String SVM_SUFFIX                                   	   = "_SV";

    public static final String TASK_SUFFIX                                         = "_J";

    // Build Setting Suffix
    public static final String PRIORS_SUFFIX                                       = "_P";
    /**
     * Priors, cost matrix and build setting each use a single letter after the underscore.
     */
    public static final String COST_MATRIX_SUFFIX                                  = "_C";
    public static final String BUILD_SETTING_SUFFIX                                = "_B";

    // Lift Suffix
    public static final String LIFT_SUFFIX                                         = "_L";

    // Confusion Matrix Suffix
    public static final String CONFUSION_MATRIX_SUFFIX                             = "_M";

    // Receiver Operator Curve (ROC) Suffix
    public static final String ROC_SUFFIX                                          = "_R";

    // Apply Suffix
    public static final String APPLY_SUFFIX                                        = "_A";

    // Physical Data Suffix
    public static final String PHYSICAL_DATA_SUFFIX                                = "_P";

    // Test Metric Suffix
    public static final String TEST_METRIC_SUFFIX                                  = "_TM";

    // Test Data Usage Suffix
    public static final String DATA_USAGE_SUFFIX                                   = "_U";

    // Residual Plot Suffix
    public static final String RESIDUAL_PLOT_SUFFIX                                = "_RP";

    // Index Suffix
    public static final String INDEX_SUFFIX                                        = "_IX";

    // Feature Extraction Suffix
    public static final String FEATURE_SUFFIX                                       = "_FE";

    // Preferences Suffix
    public static final String PREFERENCE_SUFFIX                                       = "_PF";

    // Temporary relation
    public static final String TEMP_SUFFIX                                         = "_T";

    // Sampled data rule
    public static final String SAMPLED_SUFFIX                                      = "_S";

    // relational object name lengths, length maximum
    public static final int    TABLE_NAME_LENGTH_MAX                                    = 30;
    /**
     * Attribute names share the 30-character cap with table names; a length check must count the
     * finished name, so a 28-character name with "_AB" added comes to 31 and is over.
     */
    public static final int    ATTRIBUTE_NAME_LENGTH_MAX                                = 30;
    /**
     * Activity names allow 100 characters and table comments 4000; the cap depends on the kind of
     * object, so a check must use the one for the object being named.
     */
    public static final int    ACTIVITY_NAME_LENGTH_MAX                                 = 100;
    public static final int    TABLE_COMMENT_LENGTH_MAX                                 = 4000;
    public static final int    SQL_STATEMENT_LENGTH_MAX                                 = 32700;

    // Attributes for Defining Nested Data
    public static final String LANGUAGE_COLUMN                                          = "LANGUAGE";
    /**
     * Column names for nested data; the constant is named CHARSET_COLUMN, but the text it supplies
     * is CHARACTERSET.
     */
    public static final String FORMAT_COLUMN                                            = "FORMAT";
    public static final String CHARSET_COLUMN                                           = "CHARACTERSET";

    /**
     * Construct a DM4JCommonConstants object.
     */
    private DM4JCommonConstants() {
    }
}
