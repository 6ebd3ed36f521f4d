/*
 * Typesafe set of error codes for the Support Vector Machine algorithm step of the wizard's
 * validation, built as a StateErrorType subclass. The private constructor limits instances to the
 * twelve public static final constants below. Each constant is created once when the class loads
 * and is labelled with a string equal to its own field name. Callers pick a constant and read that
 * label back through toString.
 */
package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for Algorithm Step of the Support Vector Machine
 */
public class SupportVectorMachineAlgorithmStateError extends StateErrorType {
    /**
     * Label fixed at construction. Every constant here passes the exact text of its own field
     * name, so the label doubles as the identifier.
     */
    private final String name;
    
    /**
     * Private, so no code outside this class can add error values, and the set stays closed to the
     * constants declared here.
     */
    private SupportVectorMachineAlgorithmStateError(String name){
        this.name = name;
    }
    
    /*Algorithm Errors Start */
    public static final SupportVectorMachineAlgorithmStateError ALGO_SVM_STD_EMPTY =                                     new SupportVectorMachineAlgorithmStateError("ALGO_SVM_STD_EMPTY");
    /**
     * From here on, the constants keep pairing an EMPTY name with an INVALID one for the same
     * setting, six settings in all, with OUTLINER spelled as it stands.
     */
    public static final SupportVectorMachineAlgorithmStateError ALGO_SVM_STD_INVALID =                                   new SupportVectorMachineAlgorithmStateError("ALGO_SVM_STD_INVALID");
    public static final SupportVectorMachineAlgorithmStateError ALGO_SVM_COMPLEXITY_FACTOR_EMPTY =                                   new SupportVectorMachineAlgorithmStateError("ALGO_SVM_COMPLEXITY_FACTOR_EMPTY");
    public static final SupportVectorMachineAlgorithmStateError ALGO_SVM_COMPLEXITY_FACTOR_INVALID =                    new SupportVectorMachineAlgorithmStateError("ALGO_SVM_COMPLEXITY_FACTOR_INVALID");
    public static final SupportVectorMachineAlgorithmStateError ALGO_SVM_TOLERANCE_EMPTY =                              new SupportVectorMachineAlgorithmStateError("ALGO_SVM_TOLERANCE_EMPTY");
    public static final SupportVectorMachineAlgorithmStateError ALGO_SVM_TOLERANCE_INVALID =                            new SupportVectorMachineAlgorithmStateError("ALGO_SVM_TOLERANCE_INVALID");
    public static final SupportVectorMachineAlgorithmStateError ALGO_SVM_KERNEL_CACHE_SIZE_EMPTY =                              new SupportVectorMachineAlgorithmStateError("ALGO_SVM_KERNEL_CACHE_SIZE_EMPTY");
    public static final SupportVectorMachineAlgorithmStateError ALGO_SVM_KERNEL_CACHE_SIZE_INVALID =                            new SupportVectorMachineAlgorithmStateError("ALGO_SVM_KERNEL_CACHE_SIZE_INVALID");
    public static final SupportVectorMachineAlgorithmStateError ALGO_SVM_EPSILON_EMPTY =                              new SupportVectorMachineAlgorithmStateError("ALGO_SVM_EPSILON_EMPTY");
    public static final SupportVectorMachineAlgorithmStateError ALGO_SVM_EPSILON_INVALID =                             new SupportVectorMachineAlgorithmStateError("ALGO_SVM_EPSILON_INVALID");
    public static final SupportVectorMachineAlgorithmStateError ALGO_SVM_OUTLINER_EMPTY =                               new SupportVectorMachineAlgorithmStateError("ALGO_SVM_OUTLINER_EMPTY");
    public static final SupportVectorMachineAlgorithmStateError ALGO_SVM_OUTLINER_INVALID =                               new SupportVectorMachineAlgorithmStateError("ALGO_SVM_OUTLINER_INVALID");
    
    @Override
    public String toString() {
      // Returns the label given at construction; for example, ALGO_SVM_TOLERANCE_INVALID prints as
      // "ALGO_SVM_TOLERANCE_INVALID".
      return name;
    }
}
