package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for the Algorithm Step of k-Means. The name of a constant is the key of its message.
 */
public class KMeansAlgorithmStateError extends StateErrorType {
    private final String name;

    private KMeansAlgorithmStateError(String name){
        this.name = name;
    }

    /**
     * This constant shares its key with DataUsageError.ALGO_KMEANS_CATEGORICALS_NOT_ALLOWED, but
     * it is a distinct object of another class.
     */
    public static final KMeansAlgorithmStateError ALGO_KMEANS_CATEGORICALS_NOT_ALLOWED = new KMeansAlgorithmStateError("ALGO_KMEANS_CATEGORICALS_NOT_ALLOWED");

    @Override
    public String toString() {
      return name;
    }
}
