/*
 * Supplies the message patterns as a ListResourceBundle keyed by the numeric strings of
 * OraJDMBundleKeys. OraExceptionHandler loads it by class name and fills the {0} and {1}
 * placeholders.
 */
package oracle.dmt.jdm.rbundle;

import java.util.ListResourceBundle;

/**
 * The messages of the mining API implementation, one MessageFormat pattern for each key of
 * OraJDMBundleKeys.
 */
public class OraJDMBundle extends ListResourceBundle
{
    /**
     * One row per key: the key and its pattern. The handler passes empty text for missing
     * parameters and trims the result. For example, "The feature {0} is not supported. {1}" with
     * only {0} given ends at the period.
     */
    private static final Object[][] CONTENTS =
    {
        { OraJDMBundleKeys.JDM_GENERIC_ERROR,           "A data mining operation failed." },
        { OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND,        "The {0} object {1} was not found." },
        { OraJDMBundleKeys.JDM_OBJECT_EXISTS,           "The {0} {1} already exists." },
        { OraJDMBundleKeys.JDM_CONNECTION_CLOSE_FAILED, "The connection to {0} could not be closed." },
        { OraJDMBundleKeys.JDM_INVALID_OBJECT_NAME,     "{1} is not a valid name for {0}." },
        { OraJDMBundleKeys.JDM_INVALID_ARGUMENT,        "{1} is not a valid value for {0}." },
        { OraJDMBundleKeys.JDM_TASK_EXECUTION_FAILED,   "The task {0} could not be run." },
        { OraJDMBundleKeys.JDM_INVALID_OBJECT_STATE,    "The object {0} is not complete: {1} is missing." },
        { OraJDMBundleKeys.JDMR_RUNTIME_GENERIC_ERROR,  "A data mining operation failed." },
        { OraJDMBundleKeys.JDMR_UNSUPPORTED_FEATURE,    "The feature {0} is not supported. {1}" },
        { OraJDMBundleKeys.JDMR_INVALID_OBJECT_TYPE,    "The object {0} is not of a type this connection can store." },
        { OraJDMBundleKeys.JDMR_NULL_ARGUMENT,          "The argument {0} must not be null." },
        { OraJDMBundleKeys.JDMR_INVALID_ARGUMENT,       "{1} is not a valid value for {0}." },
        { OraJDMBundleKeys.JDMR_VALUE_NOT_SET,          "The value of {0} is not set; the system determines it." },
        { OraJDMBundleKeys.JDM_OPERATION_FAILED,        "The operation {0} failed." },
        { OraJDMBundleKeys.JDM_UNKNOWN_OBJECT_TYPE,     "Objects of type {0} cannot be handled by this operation." },
        { OraJDMBundleKeys.JDM_MODEL_RULES_NOT_FOUND,   "Cannot find the rule definition for the model {0}." },
        { OraJDMBundleKeys.JDM_MODEL_DETAILS_NOT_FOUND, "Cannot read the details of the model {0}." },
        { OraJDMBundleKeys.JDM_MODEL_NOT_FOUND,         "The model {0} was not found." },
        { OraJDMBundleKeys.JDM_TASK_NOT_FOUND,          "The task {0} was not found." },
        { OraJDMBundleKeys.JDM_DATA_NOT_FOUND,          "The table or view {0} was not found." },
        { OraJDMBundleKeys.JDM_MODEL_RULES_FAILED,      "Cannot read the rules of the model {0}." },
        { OraJDMBundleKeys.JDM_MODEL_ITEMS_FAILED,      "Cannot read the items of the model {0}." }
    };

    /**
     * ListResourceBundle builds its lookup from this array.
     */
    protected Object[][] getContents()
    {
        return CONTENTS;
    }
}
