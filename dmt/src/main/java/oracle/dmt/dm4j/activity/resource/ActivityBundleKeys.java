/*
 * Declares string constants that act as keys, grouped by the screens, steps and algorithms their
 * prefixes mention. There are no methods and no state: every field is implicitly public, static
 * and final and is a compile-time constant, so code that reads one holds its own copy of the
 * string, and a changed value reaches that code only after it is recompiled. In most fields the
 * value repeats the field name exactly, but a few hold a different string, and that string, not
 * the field name, is the key. Callers write ActivityBundleKeys.NAME or implement the interface to
 * use the bare names.
 */
package oracle.dmt.dm4j.activity.resource;

/**
 * Implementing this interface adds no behavior; it only brings the constant names into scope
 * unqualified. A field of the same name declared in an implementing class would hide the one here,
 * so such a class should not reuse these names.
 */
public interface ActivityBundleKeys {

    /**
     * NOT_BUILT through CANNOT_PROCEED_NOMODEL carry no group prefix, and each holds a value
     * identical to its field name, so searching for either spelling finds the same key.
     */
    public static final String NOT_BUILT = "NOT_BUILT";
    public static final String NOT_TEST = "NOT_TEST";
    public static final String NO_ROC = "NO_ROC";
    public static final String CANNOT_STORE = "CANNOT_STORE";
    public static final String CANNOT_PROCEED_NODATA = "CANNOT_PROCEED_NODATA";
    public static final String CANNOT_PROCEED_TEST_INDEX = "CANNOT_PROCEED_TEST_INDEX";
    public static final String CANNOT_PROCEED_NOMODEL = "CANNOT_PROCEED_NOMODEL";

    /**
     * The value drops the ACTIVITY_ prefix and is "COMMENT_TOO_LONG", so any text entry for this
     * key must be stored under that shorter string. Renaming the field leaves the value unchanged.
     */
    public static final String ACTIVITY_COMMENT_TOO_LONG = "COMMENT_TOO_LONG";
    /**
     * ACTIVITY_NAME_TOO_LONG keeps the ACTIVITY_ prefix in its value, unlike the comment-length
     * key just above, so neither length key can be derived from the other by swapping one word.
     */
    public static final String ACTIVITY_NAME_TOO_LONG = "ACTIVITY_NAME_TOO_LONG";
    public static final String ACTIVITY_NAME_EMPTY = "ACTIVITY_NAME_EMPTY";
    /**
     * MODEL_NOT_BUILT and NOT_BUILT, declared at the top, are distinct strings and therefore
     * distinct keys, even though the second is a suffix of the first; one cannot stand in for the
     * other.
     */
    public static final String MODEL_NOT_BUILT = "MODEL_NOT_BUILT";

    /**
     * NOTASK is written as one word in both the name and the value, so a search for NO_TASK does
     * not match this key.
     */
    public static final String ACTIVITY_MINING_STEP_NOTASK_FOUND = "ACTIVITY_MINING_STEP_NOTASK_FOUND";
    /**
     * The eight CODEGEN_ keys start here and end at CODEGEN_MODEL_NOT_FOUND. Seven of them end in
     * _NOT_FOUND, and CODEGEN_CODE_GENERATION_ERROR is the only one that does not.
     */
    public static final String CODEGEN_SUPPLEMENTAL_ATTRIBUTES_NOT_FOUND = "CODEGEN_SUPPLEMENTAL_ATTRIBUTES_NOT_FOUND";
    public static final String CODEGEN_TARGET_ATTRIBUTE_NOT_FOUND = "CODEGEN_TARGET_ATTRIBUTE_NOT_FOUND";
    public static final String CODEGEN_PRIOR_NOT_FOUND = "CODEGEN_PRIOR_NOT_FOUND";
    public static final String CODEGEN_COST_MATRIX_NOT_FOUND = "CODEGEN_COST_MATRIX_NOT_FOUND";
    public static final String CODEGEN_CODE_GENERATION_ERROR = "CODEGEN_CODE_GENERATION_ERROR";
    public static final String CODEGEN_TEST_METRIC_NOT_FOUND = "CODEGEN_TEST_METRIC_NOT_FOUND";
    public static final String CODEGEN_BUILD_SETTING_NOT_FOUND = "CODEGEN_BUILD_SETTING_NOT_FOUND";
    public static final String CODEGEN_MODEL_NOT_FOUND = "CODEGEN_MODEL_NOT_FOUND";
    /**
     * NO_SPLIT_PROCEED follows the CODEGEN_ block but has no prefix of its own; its value equals
     * its name.
     */
    public static final String NO_SPLIT_PROCEED = "NO_SPLIT_PROCEED";

    // Messages
    public static final String ACTIVITY_SUCCESS = "ACTIVITY_SUCCESS";
    public static final String ACTIVITY_ERROR = "ACTIVITY_ERROR";
    /**
     * ACTIVITY_SUCCESS, ACTIVITY_ERROR and the four keys after them differ only in their last word
     * and hold distinct strings. Because each is a constant expression, any of them is valid as a
     * case label in a switch on a String.
     */
    public static final String ACTIVITY_RUNNING = "ACTIVITY_RUNNING";
    public static final String ACTIVITY_STARTING = "ACTIVITY_STARTING";
    public static final String ACTIVITY_CANCELLING = "ACTIVITY_CANCELLING";
    public static final String ACTIVITY_CANCELLED = "ACTIVITY_CANCELLED";
    /**
     * There are six ACTIVITY_MONITOR_ keys: three MENU_ entries and three confirm or warning
     * entries. The compiler does not check that values are unique, so a new key here needs a
     * string not used anywhere else in the interface.
     */
    public static final String ACTIVITY_MONITOR_MENU_VIEW = "ACTIVITY_MONITOR_MENU_VIEW";
    public static final String ACTIVITY_MONITOR_MENU_CANCEL = "ACTIVITY_MONITOR_MENU_CANCEL";
    public static final String ACTIVITY_MONITOR_MENU_REMOVE = "ACTIVITY_MONITOR_MENU_REMOVE";
    /**
     * The confirm keys match the cancel and remove menu keys above by their middle word.
     * ACTIVITY_MONITOR_REMOVE_WARNING is a separate string from ACTIVITY_MONITOR_REMOVE_CONFIRM,
     * not a variant of it.
     */
    public static final String ACTIVITY_MONITOR_CANCEL_CONFIRM = "ACTIVITY_MONITOR_CANCEL_CONFIRM";
    public static final String ACTIVITY_MONITOR_REMOVE_CONFIRM = "ACTIVITY_MONITOR_REMOVE_CONFIRM";
    public static final String ACTIVITY_MONITOR_REMOVE_WARNING = "ACTIVITY_MONITOR_REMOVE_WARNING";

    /**
     * DATA_FORMAT is the root word of this group of four. DATA_SINGLE_RECORD, DATA_MULTI_RECORD
     * and DATA_UNKNOWN_FORMAT share no value with it, so each needs its own entry.
     */
    public static final String DATA_FORMAT = "DATA_FORMAT";
    public static final String DATA_SINGLE_RECORD = "DATA_SINGLE_RECORD";
    public static final String DATA_MULTI_RECORD = "DATA_MULTI_RECORD";
    public static final String DATA_UNKNOWN_FORMAT = "DATA_UNKNOWN_FORMAT";

    // Activity editor
    public static final String ACTIVITY_SUMMARY = "ACTIVITY_SUMMARY";
    public static final String ACTIVITY_INPUT = "ACTIVITY_INPUT";
    /**
     * ACTIVITY_COMMENTS, ACTIVITY_COMMENT and ACTIVITY_EDIT_COMMENTS differ only by a plural s or
     * an inserted word. Being different strings, they are different keys, so choosing the wrong
     * number selects a different entry.
     */
    public static final String ACTIVITY_COMMENTS = "ACTIVITY_COMMENTS";
    public static final String ACTIVITY_COMMENT = "ACTIVITY_COMMENT";
    public static final String ACTIVITY_EDIT_COMMENTS = "ACTIVITY_EDIT_COMMENTS";
    public static final String ACTIVITY_STEPS = "ACTIVITY_STEPS";
    public static final String ACTIVITY_COMMENT_EDIT_TITLE = "ACTIVITY_COMMENT_EDIT_TITLE";
    public static final String ACTIVITY_OPTION_TITLE = "ACTIVITY_OPTION_TITLE";
    public static final String ACTIVITY_NO_OPTION_AVAILABLE = "ACTIVITY_NO_OPTION_AVAILABLE";
    public static final String ACTIVITY_SAVING = "ACTIVITY_SAVING";
    /**
     * Eight ACTIVITY_APPLY_ keys run from here to ACTIVITY_APPLY_FAILED_RESET. That last key and
     * ACTIVITY_FAILED_RESET, a little further down, hold different strings, so they stay separate
     * despite the shared ending.
     */
    public static final String ACTIVITY_APPLY_VALIDATING = "ACTIVITY_APPLY_VALIDATING";
    public static final String ACTIVITY_APPLY_SYNCING_WITH_BUILD = "ACTIVITY_APPLY_SYNCING_WITH_BUILD";
    public static final String ACTIVITY_APPLY_UPDATING_FROM_BUILD = "ACTIVITY_APPLY_UPDATING_FROM_BUILD";
    public static final String ACTIVITY_APPLY_NOBUILD_ACTIVITY = "ACTIVITY_APPLY_NOBUILD_ACTIVITY";
    public static final String ACTIVITY_APPLY_NOMINING_MODEL = "ACTIVITY_APPLY_NOMINING_MODEL";
    public static final String ACTIVITY_APPLY_MUST_RESYNC = "ACTIVITY_APPLY_MUST_RESYNC";
    public static final String ACTIVITY_APPLY_FAILED_SYNC = "ACTIVITY_APPLY_FAILED_SYNC";
    public static final String ACTIVITY_APPLY_FAILED_RESET = "ACTIVITY_APPLY_FAILED_RESET";

    /**
     * ACTIVITY_RESETTING_STEP and ACTIVITY_RESETTING_STEPS form a singular and plural pair.
     * Nothing here picks between them; that choice belongs to the code that reads them.
     */
    public static final String ACTIVITY_RESETTING_STEP = "ACTIVITY_RESETTING_STEP";
    public static final String ACTIVITY_RESETTING_STEPS = "ACTIVITY_RESETTING_STEPS";
    public static final String ACTIVITY_RESET = "ACTIVITY_RESET";
    public static final String ACTIVITY_FAILED_RESET = "ACTIVITY_FAILED_RESET";
    /**
     * ACTIVITY_RESET_BTN and ACTIVITY_START_BTN are the only keys in this interface ending in
     * _BTN. ERROR_DIALOG_WARNING_BUTTON_LABEL and TARGET_VALUE_WEIGTH_BUTTON spell the word out
     * instead.
     */
    public static final String ACTIVITY_RESET_BTN = "ACTIVITY_RESET_BTN";
    public static final String ACTIVITY_START_BTN = "ACTIVITY_START_BTN";
    /**
     * ACTIVITY_OUTPUT_DATA is also the leading text of the _BUILD and _TEST keys below and of the
     * later ACTIVITY_OUTPUT_DATA_PICKER_ and ACTIVITY_OUTPUT_DATA_VIEWER_TITLE keys, so a prefix
     * search on it returns many more keys than this one.
     */
    public static final String ACTIVITY_OUTPUT_DATA = "ACTIVITY_OUTPUT_DATA";
    public static final String ACTIVITY_OUTPUT_NONE = "ACTIVITY_OUTPUT_NONE";
    public static final String ACTIVITY_OUTPUT_DATA_BUILD = "ACTIVITY_OUTPUT_DATA_BUILD";
    public static final String ACTIVITY_OUTPUT_DATA_TEST = "ACTIVITY_OUTPUT_DATA_TEST";
    public static final String ACTIVITY_OUTPUT_MODEL = "ACTIVITY_OUTPUT_MODEL";
    public static final String ACTIVITY_OUTPUT_RESULT = "ACTIVITY_OUTPUT_RESULT";
    public static final String ACTIVITY_OUTPUT_TABLE = "ACTIVITY_OUTPUT_TABLE";
    public static final String ACTIVITY_OUTPUT_INDEX_ATTRIB = "ACTIVITY_OUTPUT_INDEX_ATTRIB";
    /**
     * Six ACTIVITY_STEP_ keys follow, from COMPLETE to CHECK. ACTIVITY_STEP_COMPLETE_WARNING
     * begins with the full text of ACTIVITY_STEP_COMPLETE, so a prefix match on the shorter key
     * also matches the longer one.
     */
    public static final String ACTIVITY_STEP_COMPLETE = "ACTIVITY_STEP_COMPLETE";
    public static final String ACTIVITY_STEP_COMPLETE_WARNING = "ACTIVITY_STEP_COMPLETE_WARNING";
    public static final String ACTIVITY_STEP_FAILED = "ACTIVITY_STEP_FAILED";
    public static final String ACTIVITY_STEP_RUNNING = "ACTIVITY_STEP_RUNNING";
    public static final String ACTIVITY_STEP_SKIPPED = "ACTIVITY_STEP_SKIPPED";
    public static final String ACTIVITY_STEP_CHECK = "ACTIVITY_STEP_CHECK";

    // Reset step
    public static final String RESET_STEP_TITLE = "RESET_STEP_TITLE";

    // Sample step
    public static final String SAMPLE_STEP_PROMPT = "SAMPLE_STEP_PROMPT";
    /**
     * SAMPLE_STEP_RANDOM and SAMPLE_STEP_STRATIFIED sit under SAMPLE_STEP_PROMPT. The case-table
     * group further down declares CASE_SAMPLE_RANDOM, a different string, so the two random-sample
     * keys are not interchangeable.
     */
    public static final String SAMPLE_STEP_RANDOM = "SAMPLE_STEP_RANDOM";
    public static final String SAMPLE_STEP_STRATIFIED = "SAMPLE_STEP_STRATIFIED";

    // Build step
    public static final String BUILD_STEP_TITLE = "BUILD_STEP_TITLE";

    // Test metric step
    public static final String TEST_METRIC_STEP_TITLE = "TEST_METRIC_STEP_TITLE";

    // Lift step
    public static final String LIFT_STEP_TITLE = "LIFT_STEP_TITLE";

    // Test step
    public static final String TEST_STEP_TITLE = "TEST_STEP_TITLE";

    /**
     * ROC_THRESHOLD_SELECTION_STEP_TITLE is the only key in this run of titles with no heading
     * comment of its own. It belongs with the _STEP_TITLE keys around it and has an _INSTRUCTIONS
     * partner further down.
     */
    public static final String ROC_THRESHOLD_SELECTION_STEP_TITLE = "ROC_THRESHOLD_SELECTION_STEP_TITLE";

    // Apply step
    public static final String APPLY_STEP_TITLE = "APPLY_STEP_TITLE";

    // Residual Plot step
    public static final String RESIDUAL_PLOT_STEP_TITLE = "RESIDUAL_PLOT_STEP_TITLE";

    // Discretization step
    public static final String DISCRETIZATION_STEP_TITLE = "DISCRETIZATION_STEP_TITLE";

    // Missing Values step
    public static final String MISSING_VALUES_STEP_TITLE = "MISSING_VALUES_STEP_TITLE";

    // Normalize step title
    public static final String NORMALIZE_STEP_TITLE = "NORMALIZE_STEP_TITLE";

    // Outlier step title
    public static final String OUTLIER_STEP_TITLE = "OUTLIER_STEP_TITLE";

    // Sample step title
    public static final String SAMPLE_STEP_TITLE = "SAMPLE_STEP_TITLE";

    // Split step title
    public static final String SPLIT_STEP_TITLE = "SPLIT_STEP_TITLE";

    // Index step title
    public static final String INDEX_STEP_TITLE = "INDEX_STEP_TITLE";

    // Index Test step title
    public static final String INDEX_TEST_STEP_TITLE = "INDEX_TEST_STEP_TITLE";

    // Text step title
    public static final String TEXT_STEP_TITLE = "TEXT_STEP_TITLE";

    // Text Test step title
    public static final String TEXT_TEST_STEP_TITLE = "TEXT_TEST_STEP_TITLE";

    // Build step instructions
    public static final String BUILD_STEP_INSTRUCTIONS = "BUILD_STEP_INSTRUCTIONS";

    /**
     * Titles and instructions pair up by the text before _STEP_. Thirteen steps have both, while
     * RESET, LIFT, TEST, INDEX and INDEX_TEST have a _STEP_TITLE key only, so building an
     * instructions key from one of those five stems gives a string not declared here.
     */
    public static final String ROC_THRESHOLD_SELECTION_STEP_INSTRUCTIONS = "ROC_THRESHOLD_SELECTION_STEP_INSTRUCTIONS";

    // Apply step instructions
    public static final String APPLY_STEP_INSTRUCTIONS = "APPLY_STEP_INSTRUCTIONS";

    // Residual Plot step instructions
    public static final String RESIDUAL_PLOT_STEP_INSTRUCTIONS = "RESIDUAL_PLOT_STEP_INSTRUCTIONS";

    // Discretization step instructions
    public static final String DISCRETIZATION_STEP_INSTRUCTIONS = "DISCRETIZATION_STEP_INSTRUCTIONS";

    // Missing Value step instructions
    public static final String MISSING_VALUES_STEP_INSTRUCTIONS = "MISSING_VALUES_STEP_INSTRUCTIONS";

    // Normalize step instructions
    public static final String NORMALIZE_STEP_INSTRUCTIONS = "NORMALIZE_STEP_INSTRUCTIONS";

    // Outlier step instructions
    public static final String OUTLIER_STEP_INSTRUCTIONS = "OUTLIER_STEP_INSTRUCTIONS";

    // Sample step instructions
    public static final String SAMPLE_STEP_INSTRUCTIONS = "SAMPLE_STEP_INSTRUCTIONS";

    // Split step instructions
    public static final String SPLIT_STEP_INSTRUCTIONS = "SPLIT_STEP_INSTRUCTIONS";

    // Test Metric step instructions
    public static final String TEST_METRIC_STEP_INSTRUCTIONS = "TEST_METRIC_STEP_INSTRUCTIONS";

    // Text step instructions
    public static final String TEXT_STEP_INSTRUCTIONS = "TEXT_STEP_INSTRUCTIONS";

    // Text Test step instructions
    public static final String TEXT_TEST_STEP_INSTRUCTIONS =
        "TEXT_TEST_STEP_INSTRUCTIONS";


    // Activity console
    public static final String TASK_TERMINATING_TASK = "TASK_TERMINATING_TASK";
    /**
     * Terminating and deleting each have a singular key and a plural key ending in S. Nothing here
     * chooses between them by count.
     */
    public static final String TASK_TERMINATING_TASKS = "TASK_TERMINATING_TASKS";
    public static final String TASK_DELETING_TASK = "TASK_DELETING_TASK";
    public static final String TASK_DELETING_TASKS = "TASK_DELETING_TASKS";
    public static final String TASK_NAME = "TASK_DELETING_TASKS";
    /**
     * The TASK_MENU_ keys are not contiguous: VIEW and DELETE come before TASK_NO_STEPS_TO_RUN and
     * STOP comes after it, so check the whole group before adding another menu key.
     */
    public static final String TASK_MENU_VIEW_TASK = "TASK_MENU_VIEW_TASK";
    public static final String TASK_MENU_DELETE_TASK = "TASK_MENU_DELETE_TASK";
    public static final String TASK_NO_STEPS_TO_RUN = "TASK_NO_STEPS_TO_RUN";
    public static final String TASK_MENU_STOP_TASK = "TASK_MENU_STOP_TASK";

    // Algorithm Metadata
    public static final String NB_TITLE = "NB_TITLE";
    /**
     * Every algorithm prefix in this block has a _TITLE key, but the _APPLY_TITLE and _TEST_TITLE
     * variants exist only where declared. NB, DT, ABN, SVMC and SVMR have all three.
     */
    public static final String NB_APPLY_TITLE = "NB_APPLY_TITLE";
    public static final String NB_TEST_TITLE = "NB_TEST_TITLE";
    public static final String DT_TITLE = "DT_TITLE";
    public static final String DT_APPLY_TITLE = "DT_APPLY_TITLE";
    public static final String DT_TEST_TITLE = "DT_TEST_TITLE";
    public static final String ABN_TITLE = "ABN_TITLE";
    public static final String ABN_APPLY_TITLE = "ABN_APPLY_TITLE";
    public static final String ABN_TEST_TITLE = "ABN_TEST_TITLE";
    /**
     * AR_TITLE and AI_TITLE stand alone, with no _APPLY_TITLE or _TEST_TITLE variant. KMEANS, NMF,
     * OCLUSTER and SVM_SC below have _TITLE and _APPLY_TITLE but no _TEST_TITLE.
     */
    public static final String AR_TITLE = "AR_TITLE";
    public static final String AI_TITLE = "AI_TITLE";
    public static final String KMEANS_TITLE = "KMEANS_TITLE";
    public static final String KMEANS_APPLY_TITLE = "KMEANS_APPLY_TITLE";
    public static final String NMF_TITLE = "NMF_TITLE";
    public static final String NMF_APPLY_TITLE = "NMF_APPLY_TITLE";
    public static final String OCLUSTER_TITLE = "OCLUSTER_TITLE";
    public static final String OCLUSTER_APPLY_TITLE = "OCLUSTER_APPLY_TITLE";
    public static final String SVMC_TITLE = "SVMC_TITLE";
    public static final String SVMC_APPLY_TITLE = "SVMC_APPLY_TITLE";
    public static final String SVMC_TEST_TITLE = "SVMC_TEST_TITLE";
    public static final String SVMR_TITLE = "SVMR_TITLE";
    public static final String SVMR_APPLY_TITLE = "SVMR_APPLY_TITLE";
    public static final String SVMR_TEST_TITLE = "SVMR_TEST_TITLE";
    /**
     * SVM_SC_ is the only prefix in this block with an underscore inside it, so it cannot be
     * joined to _TITLE in the same way as SVMC_ or SVMR_ if code splits keys on underscores.
     */
    public static final String SVM_SC_TITLE = "SVM_SC_TITLE";
    public static final String SVM_SC_APPLY_TITLE = "SVM_SC_APPLY_TITLE";

    // Build instructions
    public static final String COMMON_BUILD_INSTRUCTIONS = "COMMON_BUILD_INSTRUCTIONS";
    /**
     * COMMON_APPLY_INSTRUCTIONS sits beside COMMON_BUILD_INSTRUCTIONS. The per-algorithm keys that
     * follow put BUILD_ or APPLY_ first, the reverse of the _APPLY_TITLE keys above, where APPLY
     * comes after the algorithm.
     */
    public static final String COMMON_APPLY_INSTRUCTIONS = "COMMON_APPLY_INSTRUCTIONS";
    /**
     * Eleven BUILD_*_INSTRUCTIONS keys are declared, one for each algorithm prefix in the title
     * block. The SVM ones are written SVM_C, SVM_R and SVM_SC here, against SVMC and SVMR in the
     * titles, so the algorithm token differs between groups.
     */
    public static final String BUILD_NB_INSTRUCTIONS = "BUILD_NB_INSTRUCTIONS";
    public static final String BUILD_DT_INSTRUCTIONS = "BUILD_DT_INSTRUCTIONS";
    public static final String BUILD_ABN_INSTRUCTIONS = "BUILD_ABN_INSTRUCTIONS";
    public static final String BUILD_AR_INSTRUCTIONS = "BUILD_AR_INSTRUCTIONS";
    public static final String BUILD_AI_INSTRUCTIONS = "BUILD_AI_INSTRUCTIONS";
    public static final String BUILD_KMEANS_INSTRUCTIONS = "BUILD_KMEANS_INSTRUCTIONS";
    public static final String BUILD_OCLUSTER_INSTRUCTIONS = "BUILD_OCLUSTER_INSTRUCTIONS";
    public static final String BUILD_SVM_C_INSTRUCTIONS = "BUILD_SVM_C_INSTRUCTIONS";
    public static final String BUILD_SVM_R_INSTRUCTIONS = "BUILD_SVM_R_INSTRUCTIONS";
    public static final String BUILD_SVM_SC_INSTRUCTIONS = "BUILD_SVM_SC_INSTRUCTIONS";
    public static final String BUILD_NMF_INSTRUCTIONS = "BUILD_NMF_INSTRUCTIONS";
    /**
     * Eight APPLY_*_INSTRUCTIONS keys follow. AR, AI and SVM_SC have a build instructions key but
     * no apply instructions key.
     */
    public static final String APPLY_NB_INSTRUCTIONS = "APPLY_NB_INSTRUCTIONS";
    public static final String APPLY_DT_INSTRUCTIONS = "APPLY_DT_INSTRUCTIONS";
    public static final String APPLY_ABN_INSTRUCTIONS = "APPLY_ABN_INSTRUCTIONS";
    public static final String APPLY_KMEANS_INSTRUCTIONS = "APPLY_KMEANS_INSTRUCTIONS";
    public static final String APPLY_OCLUSTER_INSTRUCTIONS = "APPLY_OCLUSTER_INSTRUCTIONS";
    public static final String APPLY_SVM_C_INSTRUCTIONS = "APPLY_SVM_C_INSTRUCTIONS";
    public static final String APPLY_SVM_R_INSTRUCTIONS = "APPLY_SVM_R_INSTRUCTIONS";
    public static final String APPLY_NMF_INSTRUCTIONS = "APPLY_NMF_INSTRUCTIONS";

    // Activity common
    public static final String ERROR_DIALOG_TITLE = "ERROR_DIALOG_TITLE";
    /**
     * The ERROR_DIALOG_ keys run to ERROR_DIALOG_TASK_LOAD_ERROR. The two WARNING_DIALOG_ keys
     * after them mirror ERROR_DIALOG_TITLE and ERROR_DIALOG_ERROR_LABEL, with WARNING in place of
     * ERROR.
     */
    public static final String ERROR_DIALOG_STEP_LABEL = "ERROR_DIALOG_STEP_LABEL";
    public static final String ERROR_DIALOG_ERROR_LABEL = "ERROR_DIALOG_ERROR_LABEL";
    /**
     * The declaration is wrapped across two lines only for length; its value still matches the
     * field name, as the other ERROR_DIALOG_ values do.
     */
    public static final String ERROR_DIALOG_WARNING_BUTTON_LABEL =
        "ERROR_DIALOG_WARNING_BUTTON_LABEL";
    public static final String ERROR_DIALOG_LOADING = "ERROR_DIALOG_LOADING";
    public static final String ERROR_DIALOG_TASK_STATE = "ERROR_DIALOG_TASK_STATE";
    public static final String ERROR_DIALOG_TASK_DETAIL = "ERROR_DIALOG_TASK_DETAIL";
    public static final String ERROR_DIALOG_TASK_LOAD_ERROR = "ERROR_DIALOG_TASK_LOAD_ERROR";
    public static final String WARNING_DIALOG_TITLE = "WARNING_DIALOG_TITLE";
    public static final String WARNING_DIALOG_WARNING_LABEL = "WARNING_DIALOG_WARNING_LABEL";

    /**
     * The three DATAMINER_UI_ keys share a prefix of their own, unlike the activity keys around
     * them, and their values equal their field names.
     */
    public static final String DATAMINER_UI_EXCEPTION_MESSAGE = "DATAMINER_UI_EXCEPTION_MESSAGE";
    public static final String DATAMINER_UI_STACK_TRACE = "DATAMINER_UI_STACK_TRACE";
    public static final String DATAMINER_UI_WARNING_MESSAGE = "DATAMINER_UI_WARNING_MESSAGE";
    /**
     * The ACTIVITY_OUTPUT_DATA_PICKER_ keys come in two runs: six here and four below with wider
     * alignment. The extra spaces lie outside the string literals, so they change no value.
     */
    public static final String ACTIVITY_OUTPUT_DATA_PICKER_TITLE = "ACTIVITY_OUTPUT_DATA_PICKER_TITLE";
    public static final String ACTIVITY_OUTPUT_DATA_PICKER_DESC = "ACTIVITY_OUTPUT_DATA_PICKER_DESC";
    public static final String ACTIVITY_OUTPUT_DATA_PICKER_STEP_NAME = "ACTIVITY_OUTPUT_DATA_PICKER_STEP_NAME";
    public static final String ACTIVITY_OUTPUT_DATA_PICKER_ACTIVITY_NAME = "ACTIVITY_OUTPUT_DATA_PICKER_ACTIVITY_NAME";
    public static final String ACTIVITY_OUTPUT_DATA_PICKER_BUILD_CASE = "ACTIVITY_OUTPUT_DATA_PICKER_BUILD_CASE";
    public static final String ACTIVITY_OUTPUT_DATA_PICKER_TEST_CASE = "ACTIVITY_OUTPUT_DATA_PICKER_TEST_CASE";

    public static final String    ACTIVITY_OUTPUT_DATA_PICKER_EXPLAIN        = "ACTIVITY_OUTPUT_DATA_PICKER_EXPLAIN";
    public static final String    ACTIVITY_OUTPUT_DATA_PICKER_MAPPING        = "ACTIVITY_OUTPUT_DATA_PICKER_MAPPING";
    public static final String    ACTIVITY_OUTPUT_DATA_PICKER_CASE           = "ACTIVITY_OUTPUT_DATA_PICKER_CASE";
    public static final String    ACTIVITY_OUTPUT_DATA_PICKER_TRANS          = "ACTIVITY_OUTPUT_DATA_PICKER_TRANS";

    /**
     * The two viewer keys both end in _VIEWER_TITLE but start with different stems. They share
     * words with ACTIVITY_OUTPUT_DATA and ACTIVITY_OUTPUT_RESULT above, but no values.
     */
    public static final String    ACTIVITY_OUTPUT_DATA_VIEWER_TITLE          = "ACTIVITY_OUTPUT_DATA_VIEWER_TITLE";
    public static final String    ACTIVITY_MINING_RESULT_VIEWER_TITLE        = "ACTIVITY_MINING_RESULT_VIEWER_TITLE";
    // Name Page
    public static final String    NAME_PAGE_INSTRUCTIONS                         = "NAME_PAGE_INSTRUCTIONS";
    /**
     * DEFAULT_ACTIVITY_NAME and the three DEFAULT_*_SUFFIX keys are independent strings. Nothing
     * here joins a suffix to the default name.
     */
    public static final String    DEFAULT_ACTIVITY_NAME                          = "DEFAULT_ACTIVITY_NAME";
    public static final String    DEFAULT_BUILD_SUFFIX                           = "DEFAULT_BUILD_SUFFIX";
    public static final String    DEFAULT_TEST_SUFFIX                            = "DEFAULT_TEST_SUFFIX";
    public static final String    DEFAULT_APPLY_SUFFIX                           = "DEFAULT_APPLY_SUFFIX";


    // Completion wizard finish page description
    public static final String    FINISH_PAGE_INSTRUCTIONS_BUILD                 = "FINISH_PAGE_INSTRUCTIONS_BUILD";
    public static final String    FINISH_PAGE_INSTRUCTIONS                       = "FINISH_PAGE_INSTRUCTIONS";

    public static final String    ACTIVITY_NAME_STEP_NAME                          = "ACTIVITY_NAME_STEP_NAME";

    // DataCombo Editor
    public static final String    COMMON_COMBOSELECT                         = "COMMON_COMBOSELECT";
    /**
     * The value is "COMMON_CASE", without the COMBO part of the field name, while its two
     * neighbours keep COMBO. Entries for this key must use the shorter string.
     */
    public static final String    COMMON_COMBOCASE                           = "COMMON_CASE";
    public static final String    COMMON_COMBONONE                           = "COMMON_COMBONONE";

    //Common
    public static final String    APPLY_WIZARD_TITLE                       = "APPLY_WIZARD_TITLE";
    
    // Apply Activity Welcome Wizard Step 
    public static final String    APPLY_WELCOME_TITLE                      = "APPLY_WELCOME_TITLE";
    /**
     * The apply welcome group has a title, a description and a step-name key. The shared
     * APPLY_WIZARD_TITLE is declared separately above under its own heading.
     */
    public static final String    APPLY_WELCOME_DESCRIPTION                = "APPLY_WELCOME_DESCRIPTION";
    public static final String    APPLY_ACTIVITY_STEP_NAME                 = "APPLY_ACTIVITY_STEP_NAME";
    
    // Test Activity Welcome Wizard Step
    public static final String    TEST_WIZARD_TITLE                        = "TEST_WIZARD_TITLE";
    /**
     * The test wizard group has seven keys, more than the apply or build welcome groups, because
     * of three TEST_CHOOSE_ACTIVITY keys. TEST_CHOOSE_ACTIVITY is also the leading text of
     * TEST_CHOOSE_ACTIVITY_TYPE and TEST_CHOOSE_ACTIVITY_NAME.
     */
    public static final String    TEST_WELCOME_TITLE                       = "TEST_WELCOME_TITLE";
    public static final String    TEST_WELCOME_DESCRIPTION                 = "TEST_WELCOME_DESCRIPTION";
    public static final String    TEST_CHOOSE_ACTIVITY                     = "TEST_CHOOSE_ACTIVITY";
    public static final String    TEST_CHOOSE_ACTIVITY_TYPE                = "TEST_CHOOSE_ACTIVITY_TYPE";
    public static final String    TEST_CHOOSE_ACTIVITY_NAME                = "TEST_CHOOSE_ACTIVITY_NAME";
    public static final String    TEST_ACTIVITY_STEP_NAME                  = "TEST_ACTIVITY_STEP_NAME";
    
    // Build Activity Welcome Wizard Step
    public static final String    BUILD_WIZARD_TITLE                       = "BUILD_WIZARD_TITLE";
    public static final String    BUILD_WELCOME_TITLE                      = "BUILD_WELCOME_TITLE";
    public static final String    BUILD_WELCOME_DESCRIPTION                = "BUILD_WELCOME_DESCRIPTION";
    /**
     * This key is declared among the build wizard keys, yet both its name and its value begin with
     * APPLY_BUILD_, so a search by the BUILD_ prefix alone does not find it.
     */
    public static final String    APPLY_BUILD_ACTIVITY_STEP_NAME       = "APPLY_BUILD_ACTIVITY_STEP_NAME";
    
    // Select Model
    public static final String    APPLY_SELECT_MODEL_TITLE                 = "APPLY_SELECT_MODEL_TITLE";
    /**
     * Select-model instructions exist for both apply and test, but only apply has a title key;
     * there is no TEST_SELECT_MODEL_TITLE.
     */
    public static final String    APPLY_SELECT_MODEL_INSTR                 = "APPLY_SELECT_MODEL_INSTR";
    public static final String    TEST_SELECT_MODEL_INSTR                  = "TEST_SELECT_MODEL_INSTR";

    // Apply Select Data
    public static final String    APPLY_SELECT_DATA_STEP_NAME              = "APPLY_SELECT_DATA_STEP_NAME";
    /**
     * APPLY_SELECT_DATA_ has four keys, including a dialog title. TEST_SELECT_DATA_ below has
     * three and no _DLG_TITLE. In both sets the values equal the field names.
     */
    public static final String    APPLY_SELECT_DATA_TITLE                  = "APPLY_SELECT_DATA_TITLE";
    public static final String    APPLY_SELECT_DATA_INSTR                  = "APPLY_SELECT_DATA_INSTR";
    public static final String    APPLY_SELECT_DATA_DLG_TITLE              = "APPLY_SELECT_DATA_DLG_TITLE";
    
    // Test Select Data
    public static final String    TEST_SELECT_DATA_STEP_NAME               = "TEST_SELECT_DATA_STEP_NAME";
    public static final String    TEST_SELECT_DATA_TITLE                   = "TEST_SELECT_DATA_TITLE";
    public static final String    TEST_SELECT_DATA_INSTR                   = "TEST_SELECT_DATA_INSTR";
    
    // Select Tables Table names
    public static final String    SELECT_TABLE                                 = "SELECT_TABLE";

    // DataValidationDialog
    public static final String    VALIDATION_DLG_COL_ICON                    = "VALIDATION_DLG_COL_ICON";
    /**
     * The four VALIDATION_DLG_COL_ keys end in ICON, NAME, TYPE and MSG. VALIDATION_DLG_TITLE
     * shares the VALIDATION_DLG_ prefix, so a prefix search returns five keys.
     */
    public static final String    VALIDATION_DLG_COL_NAME                    = "VALIDATION_DLG_COL_NAME";
    public static final String    VALIDATION_DLG_COL_TYPE                    = "VALIDATION_DLG_COL_TYPE";
    public static final String    VALIDATION_DLG_COL_MSG                     = "VALIDATION_DLG_COL_MSG";
    public static final String    VALIDATION_DLG_TITLE                       = "VALIDATION_DLG_TITLE";
    
    
    /**
     * Here the field names use ERR_ or WRN_, while five of the six values use MSG_ in that place;
     * for example VALIDATION_ERR_NOJOIN_KEY holds "VALIDATION_MSG_NOJOIN_KEY". Entries must be
     * stored under the value strings.
     */
    public static final String    VALIDATION_ERR_NOJOIN_KEY                  = "VALIDATION_MSG_NOJOIN_KEY";
    public static final String    VALIDATION_ERR_WRONG_KEY_TYPE                  = "VALIDATION_MSG_WRONG_KEY_TYPE";
    public static final String    VALIDATION_ERR_WRONG_COL_TYPE                  = "VALIDATION_MSG_WRONG_COL_TYPE";
    public static final String    VALIDATION_ERR_COL_MISSING                  = "VALIDATION_ERR_ERR_COL_MISSING";
    /**
     * VALIDATION_ERR_COL_MISSING and VALIDATION_WRN_COL_MISSING share the COL_MISSING ending but
     * hold different strings, so they remain two separate keys.
     */
    public static final String    VALIDATION_WRN_COL_MISSING                  = "VALIDATION_MSG_COL_MISSING";
    public static final String    VALIDATION_ERR_UID_COL_MISSING                  = "VALIDATION_MSG_UID_COL_MISSING";
    
    /**
     * These two step keys use the short suffix _DESC, like the clustering algorithm keys below,
     * and not the _DESCR used by the classification ones.
     */
    public static final String    TRANSACTIONAL_DATA_STEP_DESC               =  "TRANSACTIONAL_DATA_STEP_DESC";
    public static final String    AR_MAPPING_STEP_DESC                       =  "AR_MAPPING_STEP_DESC";

    // Build Class Algorithm  Step
    public static final String    BUILD_CLASS_ALGORITHM_STEP_NAME            =  "BUILD_CLASS_ALGORITHM_STEP_NAME";
    public static final String    BUILD_CLASS_CHOOSE_ALGORITHM               =  "BUILD_CLASS_CHOOSE_ALGORITHM";
    
    
    /**
     * Each classification algorithm has a name key and a _DESCR key, four pairs in all. The
     * clustering group below spells the suffix _DESC, so code that appends one fixed suffix cannot
     * serve both groups.
     */
    public static final String    BUILD_CLASS_NB_ALGORITHM                   =  "BUILD_CLASS_NB_ALGORITHM";
    public static final String    BUILD_CLASS_NB_ALGORITHM_DESCR             =  "BUILD_CLASS_NB_ALGORITHM_DESCR";
    public static final String    BUILD_CLASS_DT_ALGORITHM                   =  "BUILD_CLASS_DT_ALGORITHM";
    public static final String    BUILD_CLASS_DT_ALGORITHM_DESCR             =  "BUILD_CLASS_DT_ALGORITHM_DESCR";
    public static final String    BUILD_CLASS_ABN_ALGORITHM                  =  "BUILD_CLASS_ABN_ALGORITHM";
    public static final String    BUILD_CLASS_ABN_ALGORITHM_DESCR            =  "BUILD_CLASS_ABN_ALGORITHM_DESCR";
    public static final String    BUILD_CLASS_SVM_ALGORITHM                  =  "BUILD_CLASS_SVM_ALGORITHM";
    public static final String    BUILD_CLASS_SVM_ALGORITHM_DESCR            =  "BUILD_CLASS_SVM_ALGORITHM_DESCR";
    
    
    
    // Build Clust Algorithm  Step
    public static final String    BUILD_CLUST_ALGORITHM_STEP_NAME            =  "BUILD_CLUST_ALGORITHM_STEP_NAME";
    public static final String    BUILD_CLUST_CHOOSE_ALGORITHM               =  "BUILD_CLUST_CHOOSE_ALGORITHM";
    /**
     * OCLUSTER and KMEANS each have an _ALGORITHM key and an _ALGORITHM_DESC key.
     * BUILD_CLUST_CHOOSE_ALGORITHM above has no description key.
     */
    public static final String    BUILD_CLUST_OCLUSTER_ALGORITHM             =  "BUILD_CLUST_OCLUSTER_ALGORITHM";
    public static final String    BUILD_CLUST_OCLUSTER_ALGORITHM_DESC         =  "BUILD_CLUST_OCLUSTER_ALGORITHM_DESC";
    public static final String    BUILD_CLUST_KMEANS_ALGORITHM                =  "BUILD_CLUST_KMEANS_ALGORITHM";
    public static final String    BUILD_CLUST_KMEANS_ALGORITHM_DESC          =  "BUILD_CLUST_KMEANS_ALGORITHM_DESC";
    
    
    // Build Model Type  Step
    public static final String    BUILD_MODEL_TYPE_STEP_NAME            =  "BUILD_MODEL_TYPE_STEP_NAME";
    /**
     * Each model type has a type key and a _DESC key. AR, AI, FEATURE and ANOMALY also have an
     * _ALGORITHM key, while CLASS, CLUST and REGRESSION do not. The separate BUILD_CLASS_ and
     * BUILD_CLUST_ groups above declare algorithm keys for two of those.
     */
    public static final String    BUILD_MODEL_DESC                      =  "BUILD_MODEL_DESC";
    public static final String    BUILD_MODEL_CHOOSE_TYPE               =  "BUILD_MODEL_CHOOSE_TYPE";
    public static final String    BUILD_MODEL_AR                        =  "BUILD_MODEL_AR";
    public static final String    BUILD_MODEL_AR_ALGORITHM              =  "BUILD_MODEL_AR_ALGORITHM";
    public static final String    BUILD_MODEL_AR_DESC                   =  "BUILD_MODEL_AR_DESC ";
    public static final String    BUILD_MODEL_AI                        =  "BUILD_MODEL_AI";
    public static final String    BUILD_MODEL_AI_ALGORITHM              =  "BUILD_MODEL_AI_ALGORITHM";
    public static final String    BUILD_MODEL_AI_DESC                   =  "BUILD_MODEL_AI_DESC";
    public static final String    BUILD_MODEL_CLASS                     =  "BUILD_MODEL_CLASS";
    public static final String    BUILD_MODEL_CLASS_DESC                =  "BUILD_MODEL_CLASS_DESC";
    public static final String    BUILD_MODEL_CLUST                     =  "BUILD_MODEL_CLUST";
    public static final String    BUILD_MODEL_CLUST_DESC                =  "BUILD_MODEL_CLUST_DESC";
    public static final String    BUILD_MODEL_REGRESSION                =  "BUILD_MODEL_REGRESSION";
    public static final String    BUILD_MODEL_REGRESSION_DESC           =  "BUILD_MODEL_REGRESSION_DESC";
    public static final String    BUILD_MODEL_FEATURE                   =  "BUILD_MODEL_FEATURE";
    public static final String    BUILD_MODEL_FEATURE_ALGORITHM         =  "BUILD_MODEL_FEATURE_ALGORITHM";
    public static final String    BUILD_MODEL_FEATURE_DESC              =  "BUILD_MODEL_FEATURE_DESC";
    public static final String    BUILD_MODEL_ANOMALY                   =  "BUILD_MODEL_ANOMALY";
    public static final String    BUILD_MODEL_ANOMALY_ALGORITHM         =  "BUILD_MODEL_ANOMALY_ALGORITHM";
    public static final String    BUILD_MODEL_ANOMALY_DESC              =  "BUILD_MODEL_ANOMALY_DESC";

    // Apply supplementals
    public static final String APPLY_SUPPLEMENTALS_PROGRESS_TEXT = "APPLY_SUPPLEMENTALS_PROGRESS_TEXT";
    
    // Case Table 
    public static final String    CASE_TABLE_SELECT_COLUMNS                 = "CASE_TABLE_SELECT_COLUMNS";
    /**
     * CASE_TABLE_UID is the leading text of CASE_TABLE_UID_DATATYPE, and CASE_TABLE_NO_KEY is the
     * leading text of CASE_TABLE_NO_KEY_COMMENT, so prefix matching picks up more keys than
     * intended in both cases.
     */
    public static final String    CASE_TABLE_JOIN                           = "CASE_TABLE_JOIN";
    public static final String    CASE_TABLE_UID                            = "CASE_TABLE_UID";
    public static final String    CASE_TABLE_UID_DATATYPE                   = "CASE_TABLE_UID_DATATYPE";
    public static final String    CASE_TABLE_SINGLE_KEY                     = "CASE_TABLE_SINGLE_KEY";
    public static final String    CASE_TABLE_NO_KEY                         = "CASE_TABLE_NO_KEY";
    public static final String    CASE_TABLE_NO_KEY_COMMENT                 = "CASE_TABLE_NO_KEY_COMMENT";
    /**
     * CASE_TABLE_SAMPLE_SETTINGS and its _TITLE variant keep the CASE_TABLE_ prefix. The five
     * sample keys after them drop TABLE and start with CASE_SAMPLE_.
     */
    public static final String    CASE_TABLE_SAMPLE_SETTINGS                = "CASE_TABLE_SAMPLE_SETTINGS";
    public static final String    CASE_TABLE_SAMPLE_SETTINGS_TITLE          = "CASE_TABLE_SAMPLE_SETTINGS_TITLE";
    public static final String    CASE_SAMPLE_SETNGS_INTRO                  = "CASE_SAMPLE_SETNGS_INTRO";
    public static final String    CASE_SAMPLE_TYPE                          = "CASE_SAMPLE_TYPE";
    public static final String    CASE_SAMPLE_RANDOM                        = "CASE_SAMPLE_RANDOM";
    public static final String    CASE_SAMPLE_TOPN                          = "CASE_SAMPLE_TOPN";
    public static final String    CASE_SAMPLE_SIZE                          = "CASE_SAMPLE_SIZE";
    
    // Select Related Tables
    public static final String    BUILD_RELATED_TABLES_TITLE                = "BUILD_RELATED_TABLES_TITLE";
    /**
     * The value is "BUILD_RELATED_TABLES", without the _INSTR ending of the field name, while the
     * title key above keeps its full name as its value.
     */
    public static final String    BUILD_RELATED_TABLES_INSTR                = "BUILD_RELATED_TABLES";

    // Target Value Step
    public static final String    TARGET_VALUE_STEP_TITLE                = "TARGET_VALUE_STEP_TITLE";
    /**
     * The TARGET_VALUE_ prefix is shared by these step keys, the accuracy and target-type keys
     * below and the extraction dialog keys, so it spans three headed groups.
     */
    public static final String    TARGET_VALUE_STEP_NAME                   = "TARGET_VALUE_STEP_NAME";
    public static final String    TARGET_VALUE_STEP_DESCRIPTION            = "TARGET_VALUE_STEP_DESCRIPTION";
    
    //Class Target Type Step
    public static final String    TARGET_VALUE_ACCURACY_TYPE               = "TARGET_VALUE_ACCURACY_TYPE";
    /**
     * In this block each _TYPE key is declared before its choices: ACCURACY_TYPE before OVERALL
     * and AVERAGE, and TARGET_TYPE before MULTICLASS and BINARY.
     */
    public static final String    TARGET_VALUE_OVERALL_ACCURACY            = "TARGET_VALUE_OVERALL_ACCURACY";
    public static final String    TARGET_VALUE_AVERAGE_ACCURACY            = "TARGET_VALUE_AVERAGE_ACCURACY";
    public static final String    TARGET_VALUE_WEIGTH_BUTTON               = "TARGET_VALUE_WEIGTH_BUTTON";
    public static final String    TARGET_VALUE_TARGET_TYPE                 = "TARGET_VALUE_TARGET_TYPE";
    public static final String    TARGET_VALUE_MULTICLASS_TARGET           = "TARGET_VALUE_MULTICLASS_TARGET";
    public static final String    TARGET_VALUE_BINARY_TARGET               = "TARGET_VALUE_BINARY_TARGET";
    public static final String    TARGET_VALUE_TARGET_SELECTION            = "TARGET_VALUE_TARGET_SELECTION";
    
    // Target Extraction Dialog
    public static final String    TARGET_VALUE_EXTRACT_DIALOG_TITLE        = "TARGET_VALUE_EXTRACT_DIALOG_TITLE";
    public static final String    TARGET_VALUE_EXTRACT_DESCRIPTION         = "TARGET_VALUE_EXTRACT_DESCRIPTION";
    public static final String    TARGET_VALUE_SELECT_TARGET               = "TARGET_VALUE_SELECT_TARGET";
    
    // Target Cost Matrix
    public static final String    COST_MATRIX_STEP_TITLE                   = "COST_MATRIX_STEP_TITLE";
    /**
     * The COST_MATRIX_STEP_ keys use the same TITLE, NAME, DESCRIPTION order as the target-value
     * step. The COST_MATRIX_ keys after them name the places a matrix can be chosen from.
     */
    public static final String    COST_MATRIX_STEP_NAME                    = "COST_MATRIX_STEP_NAME";
    public static final String    COST_MATRIX_STEP_DESCRIPTION             = "COST_MATRIX_STEP_DESCRIPTION";
    public static final String    COST_MATRIX_SELECT_FROM                  = "COST_MATRIX_SELECT_FROM";
    public static final String    COST_MATRIX_BUILD_ACTIVITY               = "COST_MATRIX_BUILD_ACTIVITY";
    public static final String    COST_MATRIX_TEST_ACTIVITY                = "COST_MATRIX_TEST_ACTIVITY";
    /**
     * The value is "COST_MATRIX_CHOOSE_TEST_ACTIVITY", not the field name. It is distinct from
     * COST_MATRIX_TEST_ACTIVITY just above, and entries must use this string.
     */
    public static final String    COST_MATRIX_TEST_ACTIVITY_SELECTION      = "COST_MATRIX_CHOOSE_TEST_ACTIVITY";
    public static final String    COST_MATRIX_NONE_ACTIVITY                = "COST_MATRIX_NONE_ACTIVITY";
    
    // Build Activity Step Options
    public static final String    APPLY_OPTIONS_STEP_NAME              = "APPLY_OPTIONS_STEP_NAME";
    /**
     * These APPLY_OPTIONS_STEP_ keys sit under the build activity heading yet start with APPLY_.
     * Like the SUPPLEMENTAL_ATTRS_STEP_ keys below, they follow the NAME, TITLE, DESCRIPTION
     * order.
     */
    public static final String    APPLY_OPTIONS_STEP_TITLE             = "APPLY_OPTIONS_STEP_TITLE";
    public static final String    APPLY_OPTIONS_STEP_DESCRIPTION       = "APPLY_OPTIONS_STEP_DESCRIPTION";

    // Build Activity Step Supplemental Attributes
    public static final String    SUPPLEMENTAL_ATTRS_STEP_NAME              = "SUPPLEMENTAL_ATTRS_STEP_NAME";
    public static final String    SUPPLEMENTAL_ATTRS_STEP_TITLE             = "SUPPLEMENTAL_ATTRS_STEP_TITLE";
    public static final String    SUPPLEMENTAL_ATTRS_STEP_DESCRIPTION       = "SUPPLEMENTAL_ATTRS_STEP_DESCRIPTION";
    /**
     * SUPPLEMENTAL_ATTRS_STEP_INITTHREAD is a fourth key in this group; the apply-options group
     * above has no counterpart for it.
     */
    public static final String    SUPPLEMENTAL_ATTRS_STEP_INITTHREAD        = "SUPPLEMENTAL_ATTRS_STEP_INITTHREAD";
    
    // Build Activity Finish Step Avanced Settings
    public static final String    FINISH_STEP_ADVANCED_SETTINGS_DIALOG = "FINISH_STEP_ADVANCED_SETTINGS_DIALOG";
    /**
     * FINISH_STEP_ADVANCED_SETTINGS_DIALOG and FINISH_STEP_ADVANCE_SETTINGS differ in ADVANCED
     * versus ADVANCE as well as in the last word. Both spellings are part of the values, so
     * entries must match each one exactly.
     */
    public static final String    FINISH_STEP_ADVANCE_SETTINGS         = "FINISH_STEP_ADVANCE_SETTINGS";
    
    public static final String    FINISH_STEP_RUN_IMMEDIATE            = "FINISH_STEP_RUN_IMMEDIATE";
    

    // Advanced Settings Dialog
    public static final String    ADVANCED_SETTINGS_ENABLE_STEP                = "ADVANCED_SETTINGS_ENABLE_STEP";
    /**
     * ADVANCED_SETTINGS_REQUIRED_OPTIONS and ADVANCED_SETTINGS_NO_REQUIRED_OPTIONS differ only by
     * NO_, so they are separate keys.
     */
    public static final String    ADVANCED_SETTINGS_REQUIRED_OPTIONS           = "ADVANCED_SETTINGS_REQUIRED_OPTIONS";
    public static final String    ADVANCED_SETTINGS_NO_REQUIRED_OPTIONS        = "ADVANCED_SETTINGS_NO_REQUIRED_OPTIONS";


    //Options message keys
    public static final String    OPTION_SAMPLE_DLG_TITLE                  =  "OPTION_SAMPLE_DLG_TITLE";
    /**
     * Every key from here through OPTION_NMF_APPLY_DLG_TITLE ends in _DLG_TITLE, which sets them
     * apart from the _TAB_TITLE keys that follow.
     */
    public static final String    OPTION_STRATIFIED_DLG_TITLE              =  "OPTION_STRATIFIED_DLG_TITLE";
    public static final String    OPTION_DISCRETIZE_DLG_TITLE              =  "OPTION_DISCRETIZE_DLG_TITLE";
    public static final String    OPTION_MISSING_VALUES_DLG_TITLE          =  "OPTION_MISSING_VALUES_DLG_TITLE";
    public static final String    OPTION_NORMALIZE_DLG_TITLE               =  "OPTION_NORMALIZE_DLG_TITLE";
    public static final String    OPTION_OUTLIER_DLG_TITLE                 =  "OPTION_OUTLIER_DLG_TITLE";
    public static final String    OPTION_SPLIT_DLG_TITLE                   =  "OPTION_SPLIT_DLG_TITLE";
    public static final String    OPTION_TEXT_DLG_TITLE                    =  "OPTION_TEXT_DLG_TITLE";
    public static final String    OPTION_STRATIFIED_SPLIT_DLG_TITLE        =  "OPTION_STRATIFIED_SPLIT_DLG_TITLE";
    public static final String    OPTION_ROC_THRESHOLD_DLG_TITLE           =  "OPTION_ROC_THRESHOLD_DLG_TITLE";
    /**
     * OPTION_SELECTION_ROC_THRESHOLD_DLG_TITLE and OPTION_ROC_THRESHOLD_DLG_TITLE are distinct
     * strings. SELECTION comes before ROC here but after THRESHOLD in the step keys.
     */
    public static final String    OPTION_SELECTION_ROC_THRESHOLD_DLG_TITLE  = "OPTION_SELECTION_ROC_THRESHOLD_DLG_TITLE";
    public static final String    OPTION_ABN_DLG_TITLE                     =  "OPTION_ABN_DLG_TITLE";
    public static final String    OPTION_ASSOC_DLG_TITLE                     =  "OPTION_ASSOC_DLG_TITLE";
    public static final String    OPTION_CLASS_TM_DLG_TITLE                =  "OPTION_CLASS_TM_DLG_TITLE";
    
    public static final String    OPTION_SVMC_DLG_TITLE                    =  "OPTION_SVMC_DLG_TITLE";
    public static final String    OPTION_SVMR_DLG_TITLE                    =  "OPTION_SVMR_DLG_TITLE";
    public static final String    OPTION_SVMO_DLG_TITLE                    =  "OPTION_SVMO_DLG_TITLE";
    /**
     * The algorithm tokens in this block are DTREE and OCLUST, not DT and OCLUSTER as in the title
     * keys, so one algorithm's keys cannot be built from a single token shared across groups.
     */
    public static final String    OPTION_DTREE_DLG_TITLE                   =  "OPTION_DTREE_DLG_TITLE";
    public static final String    OPTION_KMEANS_DLG_TITLE                  =  "OPTION_KMEANS_DLG_TITLE";
    public static final String    OPTION_NB_DLG_TITLE                      =  "OPTION_NB_DLG_TITLE";
    public static final String    OPTION_NMF_DLG_TITLE                     =  "OPTION_NMF_DLG_TITLE";
    public static final String    OPTION_OCLUST_DLG_TITLE                  =  "OPTION_OCLUST_DLG_TITLE";
    /**
     * Seven option dialogs have an _APPLY_DLG_TITLE variant: NB, ABN, SVMC, DTREE, KMEANS, OCLUST
     * and NMF. SVMR, SVMO, ASSOC and CLASS_TM do not.
     */
    public static final String    OPTION_NB_APPLY_DLG_TITLE                =  "OPTION_NB_APPLY_DLG_TITLE";
    public static final String    OPTION_ABN_APPLY_DLG_TITLE               =  "OPTION_ABN_APPLY_DLG_TITLE";

    public static final String    OPTION_SVMC_APPLY_DLG_TITLE              =  "OPTION_SVMC_APPLY_DLG_TITLE";
    public static final String    OPTION_DTREE_APPLY_DLG_TITLE             =  "OPTION_DTREE_APPLY_DLG_TITLE";
    public static final String    OPTION_KMEANS_APPLY_DLG_TITLE            =  "OPTION_KMEANS_APPLY_DLG_TITLE";
    public static final String    OPTION_OCLUST_APPLY_DLG_TITLE            =  "OPTION_OCLUST_APPLY_DLG_TITLE";    
    public static final String    OPTION_NMF_APPLY_DLG_TITLE               =  "OPTION_NMF_APPLY_DLG_TITLE";


    
    /**
     * The five _TAB_TITLE keys share the OPTION_ prefix with the dialog titles above, so a search
     * on OPTION_ alone mixes tabs and dialogs.
     */
    public static final String    OPTION_GENERAL_TAB_TITLE                   =  "OPTION_GENERAL_TAB_TITLE";
    public static final String    OPTION_ALGORITHM_TAB_TITLE                 =  "OPTION_ALGORITHM_TAB_TITLE";
    public static final String    OPTION_COST_MATRIX_TAB_TITLE               =  "OPTION_COST_MATRIX_TAB_TITLE";
    public static final String    OPTION_APPLY_OPTIONS_TAB_TITLE             =  "OPTION_APPLY_OPTIONS_TAB_TITLE";
    public static final String    OPTION_SUPPLEMENTAL_ATTRS_TAB_TITLE        =  "OPTION_SUPPLEMENTAL_ATTRS_TAB_TITLE";

    
    /**
     * This key spells out CLASSIFICATION where OPTION_CLASS_TM_DLG_TITLE uses CLASS; the TM token
     * is the same in both.
     */
    public static final String    CLASSIFICATION_TM_OPTIONS_REQUIRED_SETTINGS  ="CLASSIFICATION_TM_OPTIONS_REQUIRED_SETTINGS";
    // Data Usage
    public static final String    DATA_USAGE_STEP_SUMMARY         =  "DATA_USAGE_STEP_SUMMARY";
    public static final String    DATA_USAGE_STEP_TITLE           =  "DATA_USAGE_STEP_TITLE";
    public static final String    DATA_USAGE_DESCRIPTION          =  "DATA_USAGE_DESCRIPTION";
    public static final String    DATA_USAGE_DESCRIPTION_NOTARGET =  "DATA_USAGE_DESCRIPTION_NOTARGET";
    public static final String    DATA_USAGE_ALIAS_CONFLICT       =  "DATA_USAGE_ALIAS_CONFLICT";
    public static final String    DATA_USAGE_ONLY_1TEXT           =  "DATA_USAGE_ONLY_1TEXT";
    /**
     * The value is "RELATED_TABLES_NO_SPARSE_ALLOWED", so this key does not appear in a search of
     * values for DATA_USAGE_. It is also distinct from EDIT_MAPPING_NOSPARSEALLOWED further down.
     */
    public static final String    DATA_USAGE_NO_SPARSE_ALLOWED     =  "RELATED_TABLES_NO_SPARSE_ALLOWED";
    public static final String    DATA_USAGE_TEXT_ALWAYS_SPARSE     =  "DATA_USAGE_TEXT_ALWAYS_SPARSE";
    /**
     * The target checks are split by token: five plain TARGET_ keys, two RTARGET_, two CTARGET_
     * and one AITARGET_. DATA_USAGE_TARGET_IS_UNIQUE is the leading text of
     * DATA_USAGE_TARGET_IS_UNIQUE_ID.
     */
    public static final String    DATA_USAGE_TARGET_FEW_VALUES    =  "DATA_USAGE_TARGET_FEW_VALUES";
    public static final String    DATA_USAGE_TARGET_NOT_SINGLE_VALUE =  "DATA_USAGE_TARGET_NOT_SINGLE_VALUE";
    public static final String    DATA_USAGE_TARGET_IS_UNIQUE     =  "DATA_USAGE_TARGET_IS_UNIQUE";
    public static final String    DATA_USAGE_TARGET_IS_NULL     =  "DATA_USAGE_TARGET_IS_NULL";
    public static final String    DATA_USAGE_TARGET_IS_UNIQUE_ID     =  "DATA_USAGE_TARGET_IS_UNIQUE_ID";
    public static final String    DATA_USAGE_RTARGET_NOT_NUMBER   =  "DATA_USAGE_RTARGET_NOT_NUMBER";
    public static final String    DATA_USAGE_RTARGET_NOT_NUMERICAL       =  "DATA_USAGE_RTARGET_NOT_NUMERICAL";
    public static final String    DATA_USAGE_CTARGET_BAD_DATATYPE =  "DATA_USAGE_CTARGET_BAD_DATATYPE";
    public static final String    DATA_USAGE_CTARGET_NOT_CATEGORICAL =  "DATA_USAGE_CTARGET_NOT_CATEGORICAL"; 
    public static final String    DATA_USAGE_AITARGET_BAD_DATATYPE  =  "DATA_USAGE_AITARGET_BAD_DATATYPE"; 
    /**
     * Three INPUT_ keys start with DATA_USAGE_INPUT_, while DATA_USAGE_DTINPUT_IS_TEXT carries a
     * DT token in front of INPUT, so a search for DATA_USAGE_INPUT_ misses it.
     */
    public static final String    DATA_USAGE_INPUT_IS_UNIQUE  =  "DATA_USAGE_INPUT_IS_UNIQUE"; 
    public static final String    DATA_USAGE_INPUT_IS_NESTED =  "DATA_USAGE_INPUT_IS_NESTED";    
    public static final String    DATA_USAGE_INPUT_BAD_DATATYPE =  "DATA_USAGE_INPUT_BAD_DATATYPE";
    public static final String    DATA_USAGE_DTINPUT_IS_TEXT     =  "DATA_USAGE_DTINPUT_IS_TEXT";    
    public static final String    DATA_USAGE_UID_NOT_NUMBER       =  "DATA_USAGE_UID_NOT_NUMBER";  
    /**
     * The alias keys are DATA_USAGE_ALIAS_CONFLICT, declared earlier, and the TOOLONG and NULL
     * keys here, so they are not contiguous.
     */
    public static final String    DATA_USAGE_ALIAS_TOOLONG        =  "DATA_USAGE_ALIAS_TOOLONG"; 
    public static final String    DATA_USAGE_ALIAS_NULL        =  "DATA_USAGE_ALIAS_NULL";      
    public static final String    DATA_USAGE_SELECT_ALL  =  "DATA_USAGE_SELECT_ALL"; 
    public static final String    DATA_USAGE_UNSELECT_ALL  =  "DATA_USAGE_UNSELECT_ALL"; 
    public static final String    DATA_USAGE_RESTORE  =  "DATA_USAGE_RESTORE";
    
    //Table Relationship
    public static final String TABLE_RELATIONSHIP_INTRO    =   "TABLE_RELATIONSHIP_INTRO";
    /**
     * The value is just "TABLE_RELATIONSHIP", which is the leading text of every other
     * TABLE_RELATIONSHIP_ value, so a prefix search on this value matches the whole family.
     */
    public static final String TABLE_RELATIONSHIP_DT_NO_1TON    =   "TABLE_RELATIONSHIP";
    public static final String TABLE_RELATIONSHIP_EDIT_NO_SEL    =   "TABLE_RELATIONSHIP_EDIT_NO_SEL";
    public static final String TABLE_RELATIONSHIP_EDIT_SEL_ONE    =   "TABLE_RELATIONSHIP_EDIT_SEL_ONE";
    public static final String TABLE_RELATIONSHIP_DEL_NO_SEL     =   "TABLE_RELATIONSHIP_DEL_NO_SEL";
    
    // Error Messages
    public static final String TABLE_RELATIONSHIP_NO_RELATION    =   "TABLE_RELATIONSHIP_NO_RELATION";
    /**
     * These four keys are still TABLE_RELATIONSHIP_ values; the heading above them groups them
     * without any change of prefix.
     */
    public static final String TABLE_RELATIONSHIP_NO_MAPPING    =   "TABLE_RELATIONSHIP_NO_MAPPING";
    public static final String TABLE_RELATIONSHIP_RELATION_UNDEF    =   "TABLE_RELATIONSHIP_RELATION_UNDEF";
    public static final String TABLE_RELATIONSHIP_NO_COLUMNS    =   "TABLE_RELATIONSHIP_NO_COLUMNS";
    
    
    //Main Key Table
    public static final String TABLE_RELATIONSHIP_KEYTBLLBL     =   "TABLE_RELATIONSHIP_KEYTBLLBL";
    /**
     * COLHDR1 and COLHDR2 number the headers of the main key table. The selection and mapping
     * tables below restart their own numbering under SELCOL_ and MAPCOL_.
     */
    public static final String TABLE_RELATIONSHIP_COLHDR1      =   "TABLE_RELATIONSHIP_COLHDR1";
    public static final String TABLE_RELATIONSHIP_COLHDR2      =   "TABLE_RELATIONSHIP_COLHDR2";
    public static final String TABLE_RELATIONSHIP_TBLNEW       =   "TABLE_RELATIONSHIP_TBLNEW";
    public static final String TABLE_RELATIONSHIP_TBLDEL       =   "TABLE_RELATIONSHIP_TBLDEL";

    
    //Key Table Column
    public static final String TABLE_RELATIONSHIP_SELTBLLBL    =   "TABLE_RELATIONSHIP_SELTBLLBL";
    public static final String TABLE_RELATIONSHIP_SELCOL_COLHDR1      =   "TABLE_RELATIONSHIP_SELCOL_COLHDR1";
    public static final String TABLE_RELATIONSHIP_SELCOL_COLHDR2      =   "TABLE_RELATIONSHIP_SELCOL_COLHDR2";
    
    // Relationship Type
    public static final String TABLE_RELATIONSHIP_TYPE            =   "TABLE_RELATIONSHIP_TYPE";
    /**
     * TYPE_1TO1 and TYPE_1TON carry the relationship kind in the key.
     * TABLE_RELATIONSHIP_DT_NO_1TON above reuses the same 1TON token.
     */
    public static final String TABLE_RELATIONSHIP_TYPE_1TO1       =   "TABLE_RELATIONSHIP_TYPE_1TO1";
    public static final String TABLE_RELATIONSHIP_TYPE_1TON       =   "TABLE_RELATIONSHIP_TYPE_1TON";
    
 
    // Mapping table
    public static final String TABLE_RELATIONSHIP_MAPTBLLBL       =   "TABLE_RELATIONSHIP_MAPTBLLBL";
    /**
     * Six mapping column headers, numbered 1 to 6 without gaps. Adding a seventh means a new
     * MAPCOL_COLHDR7 key, because nothing derives these keys from a number.
     */
    public static final String TABLE_RELATIONSHIP_MAPCOL_COLHDR1  =   "TABLE_RELATIONSHIP_MAPCOL_COLHDR1";
    public static final String TABLE_RELATIONSHIP_MAPCOL_COLHDR2  =   "TABLE_RELATIONSHIP_MAPCOL_COLHDR2";
    public static final String TABLE_RELATIONSHIP_MAPCOL_COLHDR3  =   "TABLE_RELATIONSHIP_MAPCOL_COLHDR3"; 
    public static final String TABLE_RELATIONSHIP_MAPCOL_COLHDR4  =   "TABLE_RELATIONSHIP_MAPCOL_COLHDR4"; 
    public static final String TABLE_RELATIONSHIP_MAPCOL_COLHDR5  =   "TABLE_RELATIONSHIP_MAPCOL_COLHDR5"; 
    public static final String TABLE_RELATIONSHIP_MAPCOL_COLHDR6  =   "TABLE_RELATIONSHIP_MAPCOL_COLHDR6";
    
    /**
     * The mapping table has NEW, EDT and DEL keys, while the main key table above has only TBLNEW
     * and TBLDEL.
     */
    public static final String TABLE_RELATIONSHIP_MAPTBL_NEW  =   "TABLE_RELATIONSHIP_MAPTBL_NEW";
    public static final String TABLE_RELATIONSHIP_MAPTBL_EDT  =   "TABLE_RELATIONSHIP_MAPTBL_EDT";
    public static final String TABLE_RELATIONSHIP_MAPTBL_DEL  =   "TABLE_RELATIONSHIP_MAPTBL_DEL";
    
    
    
    /**
     * The value is "EDIT_MAPPING_TITLE", without the EDT part of the field name, while
     * EDIT_MAPPING_NEWTITLE keeps its full name. Entries must use the shorter string.
     */
    public static final String EDIT_MAPPING_EDTTITLE  =   "EDIT_MAPPING_TITLE";
    public static final String EDIT_MAPPING_NEWTITLE  =   "EDIT_MAPPING_NEWTITLE";
    public static final String EDIT_MAPPING_INTRO  =   "EDIT_MAPPING_INTRO";
    public static final String EDIT_MAPPING_VALCOL  =   "EDIT_MAPPING_VALCOL";
    public static final String EDIT_MAPPING_MININGTYPE  =   "EDIT_MAPPING_MININGTYPE";
    public static final String EDIT_MAPPING_GROUPBY  =   "EDIT_MAPPING_GROUPBY";
    public static final String EDIT_MAPPING_AGGR  =   "EDIT_MAPPING_AGGR";
    
    /**
     * EDIT_MAPPING_PREFX and EDIT_MAPPING_AUTO keep the abbreviated spelling of their field names
     * in their values.
     */
    public static final String EDIT_MAPPING_PREFX  =   "EDIT_MAPPING_PREFX";
    public static final String EDIT_MAPPING_AUTO   =   "EDIT_MAPPING_AUTO";
    
    public static final String EDIT_MAPPING_SPARSITY  =   "EDIT_MAPPING_SPARSITY";
    public static final String EDIT_MAPPING_ISSPARSE  =   "EDIT_MAPPING_ISSPARSE";
    public static final String EDIT_MAPPING_MAPNAME  =   "EDIT_MAPPING_MAPNAME";
    public static final String EDIT_MAPPING_NOTALLOWED  =   "EDIT_MAPPING_NOTALLOWED";
    /**
     * The EDIT_MAPPING_ keys from VALCOLINVALID to NOSPARSEALLOWED share no separator inside their
     * last part, so they must be matched exactly as written.
     */
    public static final String EDIT_MAPPING_VALCOLINVALID  =   "EDIT_MAPPING_VALCOLINVALID";
    public static final String EDIT_MAPPING_MAPNAMEMISSING  =   "EDIT_MAPPING_MAPNAMEMISSING";
    public static final String EDIT_MAPPING_MAPNAMELENGTH  =   "EDIT_MAPPING_MAPNAMELENGTH";
    public static final String EDIT_MAPPING_VALDATATYPEINVAL = "EDIT_MAPPING_VALDATATYPEINVAL";
    /**
     * _P1 and _P2 are two separate keys. Nothing here joins them or fixes their order.
     */
    public static final String EDIT_MAPPING_TEXTINPUTERROR_P1 = "EDIT_MAPPING_TEXTINPUTERROR_P1";
    public static final String EDIT_MAPPING_TEXTINPUTERROR_P2 = "EDIT_MAPPING_TEXTINPUTERROR_P2";
    public static final String EDIT_MAPPING_NOSPARSEALLOWED = "EDIT_MAPPING_NOSPARSEALLOWED";

    /**
     * OPTION_COST_MATRIX_LOADING shares the OPTION_ prefix but ends in neither _DLG_TITLE nor
     * _TAB_TITLE.
     */
    public static final String OPTION_COST_MATRIX_LOADING = "OPTION_COST_MATRIX_LOADING";
    /**
     * NO_TARGET_SELECTED and OPTION_VALIDATING are standalone keys with values equal to their
     * names.
     */
    public static final String    NO_TARGET_SELECTED             = "NO_TARGET_SELECTED";
    public static final String    OPTION_VALIDATING             = "OPTION_VALIDATING";
    /**
     * DATA_SOURCE_EXTRACT_DIALOG_TITLE and DATA_SOURCE_EXTRACT_DESCRIPTION have the same shape as
     * the TARGET_VALUE_EXTRACT_ pair, but they are separate strings, so each pair needs its own
     * entries.
     */
    public static final String    DATA_SOURCE_EXTRACT_DIALOG_TITLE        = "DATA_SOURCE_EXTRACT_DIALOG_TITLE";
    public static final String    DATA_SOURCE_EXTRACT_DESCRIPTION         = "DATA_SOURCE_EXTRACT_DESCRIPTION";
}
