/*
 * Defines the fixed error values for the Decision Tree algorithm settings. Each constant carries a
 * string equal to its field name, and toString returns that string. The private constructor keeps
 * the ten constants below as the only instances.
 */
package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for the Algorithm Step of the Decision Tree. The name of a constant is the key of its message.
 */
public class DecisionTreeAlgorithmStateError extends StateErrorType {
    /**
     * The string held by a value, assigned once in the constructor.
     */
    private final String name;

    /**
     * Private, so no value can be created outside this class.
     */
    private DecisionTreeAlgorithmStateError(String name){
        this.name = name;
    }

    /**
     * The constants form pairs, EMPTY and INVALID, for five settings: maximum depth, two minimum
     * size settings and two node size settings. The size settings come in a CNT form and a PERCENT
     * form, and each form has its own pair, so an error names the exact field. Pairs are kept
     * together in alphabetical order.
     */
    public static final DecisionTreeAlgorithmStateError ALGO_DT_MAX_DEPTH_EMPTY =           new DecisionTreeAlgorithmStateError("ALGO_DT_MAX_DEPTH_EMPTY");
    public static final DecisionTreeAlgorithmStateError ALGO_DT_MAX_DEPTH_INVALID =         new DecisionTreeAlgorithmStateError("ALGO_DT_MAX_DEPTH_INVALID");
    public static final DecisionTreeAlgorithmStateError ALGO_DT_MIN_SIZE_CNT_EMPTY =        new DecisionTreeAlgorithmStateError("ALGO_DT_MIN_SIZE_CNT_EMPTY");
    public static final DecisionTreeAlgorithmStateError ALGO_DT_MIN_SIZE_CNT_INVALID =      new DecisionTreeAlgorithmStateError("ALGO_DT_MIN_SIZE_CNT_INVALID");
    public static final DecisionTreeAlgorithmStateError ALGO_DT_MIN_SIZE_PERCENT_EMPTY =    new DecisionTreeAlgorithmStateError("ALGO_DT_MIN_SIZE_PERCENT_EMPTY");
    public static final DecisionTreeAlgorithmStateError ALGO_DT_MIN_SIZE_PERCENT_INVALID =  new DecisionTreeAlgorithmStateError("ALGO_DT_MIN_SIZE_PERCENT_INVALID");
    public static final DecisionTreeAlgorithmStateError ALGO_DT_NODE_SIZE_CNT_EMPTY =       new DecisionTreeAlgorithmStateError("ALGO_DT_NODE_SIZE_CNT_EMPTY");
    public static final DecisionTreeAlgorithmStateError ALGO_DT_NODE_SIZE_CNT_INVALID =     new DecisionTreeAlgorithmStateError("ALGO_DT_NODE_SIZE_CNT_INVALID");
    public static final DecisionTreeAlgorithmStateError ALGO_DT_NODE_SIZE_PERCENT_EMPTY =   new DecisionTreeAlgorithmStateError("ALGO_DT_NODE_SIZE_PERCENT_EMPTY");
    public static final DecisionTreeAlgorithmStateError ALGO_DT_NODE_SIZE_PERCENT_INVALID = new DecisionTreeAlgorithmStateError("ALGO_DT_NODE_SIZE_PERCENT_INVALID");

    /**
     * Returns the name, for example "ALGO_DT_NODE_SIZE_PERCENT_EMPTY".
     */
    @Override
    public String toString() {
      return name;
    }
}
