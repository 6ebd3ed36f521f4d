/*
 * Lists the errors that can be reported for the Adaptive Bayes Network algorithm settings, as
 * fixed constants of a class that no outside code can instantiate. Each constant stores its own
 * field name as a string, and toString returns that string.
 */
package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for the Algorithm Step of the Adaptive Bayes Network. The name of a constant is the key of its message.
 */
public class AdaptiveBayesNetworkAlgorithmStateError extends StateErrorType {
    /**
     * Holds the name given at construction; it is final and never reassigned.
     */
    private final String name;

    /**
     * Private, so the ten constants below are the only instances.
     */
    private AdaptiveBayesNetworkAlgorithmStateError(String name){
        this.name = name;
    }

    /**
     * The constants form five pairs, one pair per setting. Each pair has an EMPTY and an INVALID
     * value, so a validator can report a missing entry separately from an entry that is present
     * but rejected. The string passed is always the field name spelled the same way.
     */
    public static final AdaptiveBayesNetworkAlgorithmStateError ALGO_ABN_NB_NUMBER_OF_NETWORK_FEATURES_EMPTY =   new AdaptiveBayesNetworkAlgorithmStateError("ALGO_ABN_NB_NUMBER_OF_NETWORK_FEATURES_EMPTY");
    public static final AdaptiveBayesNetworkAlgorithmStateError ALGO_ABN_NB_NUMBER_OF_NETWORK_FEATURES_INVALID = new AdaptiveBayesNetworkAlgorithmStateError("ALGO_ABN_NB_NUMBER_OF_NETWORK_FEATURES_INVALID");
    public static final AdaptiveBayesNetworkAlgorithmStateError ALGO_ABN_NETWORK_FEATURE_DEPTH_EMPTY =           new AdaptiveBayesNetworkAlgorithmStateError("ALGO_ABN_NETWORK_FEATURE_DEPTH_EMPTY");
    public static final AdaptiveBayesNetworkAlgorithmStateError ALGO_ABN_NETWORK_FEATURE_DEPTH_INVALID =         new AdaptiveBayesNetworkAlgorithmStateError("ALGO_ABN_NETWORK_FEATURE_DEPTH_INVALID");
    public static final AdaptiveBayesNetworkAlgorithmStateError ALGO_ABN_NUMBER_OF_NETWORK_FEATURES_EMPTY =      new AdaptiveBayesNetworkAlgorithmStateError("ALGO_ABN_NUMBER_OF_NETWORK_FEATURES_EMPTY");
    public static final AdaptiveBayesNetworkAlgorithmStateError ALGO_ABN_NUMBER_OF_NETWORK_FEATURES_INVALID =    new AdaptiveBayesNetworkAlgorithmStateError("ALGO_ABN_NUMBER_OF_NETWORK_FEATURES_INVALID");
    public static final AdaptiveBayesNetworkAlgorithmStateError ALGO_ABN_PRUNED_NETWORK_FEATURES_EMPTY =         new AdaptiveBayesNetworkAlgorithmStateError("ALGO_ABN_PRUNED_NETWORK_FEATURES_EMPTY");
    public static final AdaptiveBayesNetworkAlgorithmStateError ALGO_ABN_PRUNED_NETWORK_FEATURES_INVALID =       new AdaptiveBayesNetworkAlgorithmStateError("ALGO_ABN_PRUNED_NETWORK_FEATURES_INVALID");
    public static final AdaptiveBayesNetworkAlgorithmStateError ALGO_ABN_RUN_TIME_EMPTY =                        new AdaptiveBayesNetworkAlgorithmStateError("ALGO_ABN_RUN_TIME_EMPTY");
    public static final AdaptiveBayesNetworkAlgorithmStateError ALGO_ABN_RUN_TIME_INVALID =                      new AdaptiveBayesNetworkAlgorithmStateError("ALGO_ABN_RUN_TIME_INVALID");

    /**
     * Returns the stored name, for example "ALGO_ABN_RUN_TIME_INVALID" for
     * ALGO_ABN_RUN_TIME_INVALID.
     */
    @Override
    public String toString() {
      return name;
    }
}
