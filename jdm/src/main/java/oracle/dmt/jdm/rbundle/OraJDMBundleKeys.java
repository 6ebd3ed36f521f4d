/*
 * Holds the message keys as numeric strings, so that one value serves both as the bundle key and,
 * once parsed, as the integer code of a JDMException. The values group into a 1000 range, a 1500
 * range and a 2000 range.
 */
package oracle.dmt.jdm.rbundle;

/**
 * Keys of the messages in OraJDMBundle. Keys starting with JDM_ give checked exceptions, those
 * starting with JDMR_ runtime exceptions; the 2000 range holds the vendor detail messages.
 */
public interface OraJDMBundleKeys
{
    /**
     * Each value must be unique and present in OraJDMBundle. A value that does not parse as an
     * integer would give code 0.
     */
    public static final String JDM_GENERIC_ERROR             = "1000";
    public static final String JDM_OBJECT_NOT_FOUND          = "1001";
    public static final String JDM_OBJECT_EXISTS             = "1002";
    public static final String JDM_CONNECTION_CLOSE_FAILED   = "1003";
    public static final String JDM_INVALID_OBJECT_NAME       = "1004";
    public static final String JDM_INVALID_ARGUMENT          = "1005";
    public static final String JDM_TASK_EXECUTION_FAILED     = "1006";
    public static final String JDM_INVALID_OBJECT_STATE      = "1007";

    /**
     * The same message texts as some 1000-range keys, under separate codes.
     */
    public static final String JDMR_RUNTIME_GENERIC_ERROR    = "1500";
    public static final String JDMR_UNSUPPORTED_FEATURE      = "1501";
    public static final String JDMR_INVALID_OBJECT_TYPE      = "1502";
    public static final String JDMR_NULL_ARGUMENT            = "1503";
    public static final String JDMR_INVALID_ARGUMENT         = "1504";
    public static final String JDMR_VALUE_NOT_SET            = "1505";

    /**
     * These keys are also passed directly as the main key. For example, loading tree details fails
     * with 2003 as the code.
     */
    public static final String JDM_OPERATION_FAILED          = "2000";
    public static final String JDM_UNKNOWN_OBJECT_TYPE       = "2001";
    public static final String JDM_MODEL_RULES_NOT_FOUND     = "2002";
    public static final String JDM_MODEL_DETAILS_NOT_FOUND   = "2003";
    public static final String JDM_MODEL_NOT_FOUND           = "2004";
    public static final String JDM_TASK_NOT_FOUND            = "2005";
    public static final String JDM_DATA_NOT_FOUND            = "2006";
    public static final String JDM_MODEL_RULES_FAILED        = "2007";
    public static final String JDM_MODEL_ITEMS_FAILED        = "2008";
}
