package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for the Data Usage Step. The name of a constant is the key of its message.
 */
public class DataUsageError extends StateErrorType {
    private final String name;

    /**
     * The constructor is private, so the constants below are the only instances of this class.
     */
    private DataUsageError(String name){
        this.name = name;
    }

    /**
     * KMeansAlgorithmStateError uses the same key, but the two constants are different objects of
     * different classes.
     */
    public static final DataUsageError ALGO_KMEANS_CATEGORICALS_NOT_ALLOWED = new DataUsageError("ALGO_KMEANS_CATEGORICALS_NOT_ALLOWED");
    public static final DataUsageError DATA_USAGE_DATA_TYPE_INVALID =         new DataUsageError("DATA_USAGE_DATA_TYPE_INVALID");
    public static final DataUsageError DATA_USAGE_DATA_TYPE_INVALID3 =        new DataUsageError("DATA_USAGE_DATA_TYPE_INVALID3");
    public static final DataUsageError DATA_USAGE_NOT_ENOUGH_ATTRIBUTES =     new DataUsageError("DATA_USAGE_NOT_ENOUGH_ATTRIBUTES");

    @Override
    public String toString() {
      return name;
    }
}
