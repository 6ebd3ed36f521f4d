/*
 * Holds the errors for the O-Cluster algorithm settings as six fixed constants. No instances can
 * be created outside the class, and each constant returns its own field name from toString.
 */
package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for the Algorithm Step of O-Cluster. The name of a constant is the key of its message.
 */
public class OClusterAlgorithmStateError extends StateErrorType {
    /**
     * Name assigned by the constructor and returned unchanged.
     */
    private final String name;

    /**
     * Private, so the constants below are the only values.
     */
    private OClusterAlgorithmStateError(String name){
        this.name = name;
    }

    /**
     * The maximum buffer size, the number of clusters and the sensitivity each have an EMPTY and
     * an INVALID value; each constant's string is its field name.
     */
    public static final OClusterAlgorithmStateError ALGO_OCLUSTER_MAXIMUM_BUFFER_SIZE_EMPTY =   new OClusterAlgorithmStateError("ALGO_OCLUSTER_MAXIMUM_BUFFER_SIZE_EMPTY");
    public static final OClusterAlgorithmStateError ALGO_OCLUSTER_MAXIMUM_BUFFER_SIZE_INVALID = new OClusterAlgorithmStateError("ALGO_OCLUSTER_MAXIMUM_BUFFER_SIZE_INVALID");
    public static final OClusterAlgorithmStateError ALGO_OCLUSTER_NUMBER_OF_CLUSTERS_EMPTY =    new OClusterAlgorithmStateError("ALGO_OCLUSTER_NUMBER_OF_CLUSTERS_EMPTY");
    public static final OClusterAlgorithmStateError ALGO_OCLUSTER_NUMBER_OF_CLUSTERS_INVALID =  new OClusterAlgorithmStateError("ALGO_OCLUSTER_NUMBER_OF_CLUSTERS_INVALID");
    public static final OClusterAlgorithmStateError ALGO_OCLUSTER_SENSITIVITY_EMPTY =           new OClusterAlgorithmStateError("ALGO_OCLUSTER_SENSITIVITY_EMPTY");
    public static final OClusterAlgorithmStateError ALGO_OCLUSTER_SENSITIVITY_INVALID =         new OClusterAlgorithmStateError("ALGO_OCLUSTER_SENSITIVITY_INVALID");

    @Override
    public String toString() {
      // Returns the stored name.
      return name;
    }
}
