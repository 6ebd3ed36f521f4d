/*
 * Lists the errors for the Naive Bayes algorithm settings as four fixed constants, each of which
 * returns its field name from toString.
 */
package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for the Algorithm Step of Naive Bayes. The name of a constant is the key of its message.
 */
public class NaiveBayesAlgorithmStateError extends StateErrorType {
    /**
     * Name set once by the constructor.
     */
    private final String name;

    private NaiveBayesAlgorithmStateError(String name){
        this.name = name;
    }

    /**
     * The pairwise threshold and the singleton threshold each have an EMPTY and an INVALID value;
     * each string matches its field name.
     */
    public static final NaiveBayesAlgorithmStateError ALGO_NB_PAIRWISE_THRESHOLD_EMPTY =    new NaiveBayesAlgorithmStateError("ALGO_NB_PAIRWISE_THRESHOLD_EMPTY");
    public static final NaiveBayesAlgorithmStateError ALGO_NB_PAIRWISE_THRESHOLD_INVALID =  new NaiveBayesAlgorithmStateError("ALGO_NB_PAIRWISE_THRESHOLD_INVALID");
    public static final NaiveBayesAlgorithmStateError ALGO_NB_SINGLETON_THRESHOLD_EMPTY =   new NaiveBayesAlgorithmStateError("ALGO_NB_SINGLETON_THRESHOLD_EMPTY");
    public static final NaiveBayesAlgorithmStateError ALGO_NB_SINGLETON_THRESHOLD_INVALID = new NaiveBayesAlgorithmStateError("ALGO_NB_SINGLETON_THRESHOLD_INVALID");

    @Override
    public String toString() {
      // Returns the name the constant was built with.
      return name;
    }
}
