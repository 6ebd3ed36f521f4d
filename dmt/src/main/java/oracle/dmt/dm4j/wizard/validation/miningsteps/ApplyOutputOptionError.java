/*
 * Holds the errors for the output options of the apply step as constants of a class whose private
 * constructor permits no other instances. toString returns the name each constant was built with.
 */
package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for the output options of the apply step. The name of a constant is the key of its message.
 */
public class ApplyOutputOptionError extends StateErrorType {
    /**
     * Final name returned by toString.
     */
    private final String name;

    private ApplyOutputOptionError(String name){
        this.name = name;
    }

    /**
     * The APPLY_OPTION_ values name an option together with what it needs. BOTTOM_N_EMPTY and
     * TOP_N_EMPTY cover the two count fields, each of which has only an EMPTY value. Each string
     * equals its field name.
     */
    public static final ApplyOutputOptionError APPLY_OPTION_BOTN_MAXIMUM_RANKED_PREDICTIONS = new ApplyOutputOptionError("APPLY_OPTION_BOTN_MAXIMUM_RANKED_PREDICTIONS");
    public static final ApplyOutputOptionError APPLY_OPTION_REQUIRES_CLUSTER_ID =             new ApplyOutputOptionError("APPLY_OPTION_REQUIRES_CLUSTER_ID");
    public static final ApplyOutputOptionError APPLY_OPTION_REQUIRES_FEATURE_ID =             new ApplyOutputOptionError("APPLY_OPTION_REQUIRES_FEATURE_ID");
    public static final ApplyOutputOptionError APPLY_OPTION_REQUIRES_TARGET_VALUE =           new ApplyOutputOptionError("APPLY_OPTION_REQUIRES_TARGET_VALUE");
    public static final ApplyOutputOptionError BOTTOM_N_EMPTY =                               new ApplyOutputOptionError("BOTTOM_N_EMPTY");
    public static final ApplyOutputOptionError TOP_N_EMPTY =                                  new ApplyOutputOptionError("TOP_N_EMPTY");

    @Override
    public String toString() {
      // Gives back the constructor's string unchanged.
      return name;
    }
}
