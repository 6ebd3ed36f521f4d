/*
 * Holds the errors for the Non-Negative Matrix Factorization algorithm settings as constants of a
 * class with a private constructor. Each constant's toString returns its own field name.
 */
package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for the Algorithm Step of Non-Negative Matrix Factorization. The name of a constant is the key of its message.
 */
public class NMFAlgorithmStateError extends StateErrorType {
    /**
     * Final name returned by toString.
     */
    private final String name;

    private NMFAlgorithmStateError(String name){
        this.name = name;
    }

    /**
     * The iteration limit and the convergence tolerance each have an EMPTY and an INVALID value.
     * The feature count and the random seed have only an INVALID value, so no empty-field error
     * exists for those two.
     */
    public static final NMFAlgorithmStateError ALGO_NMF_MAXIMUM_NUM_ITERATIONS_EMPTY =          new NMFAlgorithmStateError("ALGO_NMF_MAXIMUM_NUM_ITERATIONS_EMPTY");
    public static final NMFAlgorithmStateError ALGO_NMF_MAXIMUM_NUM_ITERATIONS_INVALID =        new NMFAlgorithmStateError("ALGO_NMF_MAXIMUM_NUM_ITERATIONS_INVALID");
    public static final NMFAlgorithmStateError ALGO_NMF_MINIMUM_CONVERGENCE_TOLERANCE_EMPTY =   new NMFAlgorithmStateError("ALGO_NMF_MINIMUM_CONVERGENCE_TOLERANCE_EMPTY");
    public static final NMFAlgorithmStateError ALGO_NMF_MINIMUM_CONVERGENCE_TOLERANCE_INVALID = new NMFAlgorithmStateError("ALGO_NMF_MINIMUM_CONVERGENCE_TOLERANCE_INVALID");
    public static final NMFAlgorithmStateError ALGO_NMF_NUM_FEATURES_INVALID =                  new NMFAlgorithmStateError("ALGO_NMF_NUM_FEATURES_INVALID");
    public static final NMFAlgorithmStateError ALGO_NMF_RANDOM_SEED_INVALID =                   new NMFAlgorithmStateError("ALGO_NMF_RANDOM_SEED_INVALID");

    @Override
    public String toString() {
      // Returns the stored name.
      return name;
    }
}
