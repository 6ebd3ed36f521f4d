/*
 * Defines the fixed error values for the names of mining objects and of the tables a mining wizard
 * creates. Each constant is built from its own field name, and toString returns that name. Because
 * the constructor is private, the twenty-eight constants below are the only instances. They are
 * grouped by object, and most objects have a DUPLICATE, an EMPTY and an EXCEEDS_MAXIMUM_LENGTH
 * value.
 */
package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for the names of the mining objects (models, tests, lifts, apply results) and of the tables a mining wizard creates. The name of a constant is the key of its message.
 */
public class NameStateError extends StateErrorType {
    /**
     * The string held by a value; it is final and returned by toString.
     */
    private final String name;

    /**
     * Private, so new error kinds can only be added as constants in this class.
     */
    private NameStateError(String name){
        this.name = name;
    }

    /**
     * The confusion matrix, cost matrix, data usage view, lift, model lift, model test and ROC
     * names each have all three values: DUPLICATE, EMPTY and EXCEEDS_MAXIMUM_LENGTH. Constants
     * appear in alphabetical order, not grouped by kind of check.
     */
    public static final NameStateError CONFUSION_MATRIX_NAME_DUPLICATE =              new NameStateError("CONFUSION_MATRIX_NAME_DUPLICATE");
    public static final NameStateError CONFUSION_MATRIX_NAME_EMPTY =                  new NameStateError("CONFUSION_MATRIX_NAME_EMPTY");
    public static final NameStateError CONFUSION_MATRIX_NAME_EXCEEDS_MAXIMUM_LENGTH = new NameStateError("CONFUSION_MATRIX_NAME_EXCEEDS_MAXIMUM_LENGTH");
    public static final NameStateError COST_MATRIX_NAME_DUPLICATE =                   new NameStateError("COST_MATRIX_NAME_DUPLICATE");
    public static final NameStateError COST_MATRIX_NAME_EMPTY =                       new NameStateError("COST_MATRIX_NAME_EMPTY");
    public static final NameStateError COST_MATRIX_NAME_EXCEEDS_MAXIMUM_LENGTH =      new NameStateError("COST_MATRIX_NAME_EXCEEDS_MAXIMUM_LENGTH");
    /**
     * A single value, not tied to one object, that sits among the others in alphabetical order.
     */
    public static final NameStateError DATAMINING_NAME_INVALID_DB_OBJECT_NAME =       new NameStateError("DATAMINING_NAME_INVALID_DB_OBJECT_NAME");
    public static final NameStateError DATA_USAGE_VIEW_NAME_DUPLICATE =               new NameStateError("DATA_USAGE_VIEW_NAME_DUPLICATE");
    public static final NameStateError DATA_USAGE_VIEW_NAME_EMPTY =                   new NameStateError("DATA_USAGE_VIEW_NAME_EMPTY");
    public static final NameStateError DATA_USAGE_VIEW_NAME_EXCEEDS_MAXIMUM_LENGTH =  new NameStateError("DATA_USAGE_VIEW_NAME_EXCEEDS_MAXIMUM_LENGTH");
    public static final NameStateError LIFT_NAME_DUPLICATE =                          new NameStateError("LIFT_NAME_DUPLICATE");
    public static final NameStateError LIFT_NAME_EMPTY =                              new NameStateError("LIFT_NAME_EMPTY");
    public static final NameStateError LIFT_NAME_EXCEEDS_MAXIMUM_LENGTH =             new NameStateError("LIFT_NAME_EXCEEDS_MAXIMUM_LENGTH");
    /**
     * The model apply name has only EMPTY and EXCEEDS_MAXIMUM_LENGTH values; this class declares
     * no DUPLICATE value for it.
     */
    public static final NameStateError MODEL_APPLY_NAME_EMPTY =                       new NameStateError("MODEL_APPLY_NAME_EMPTY");
    public static final NameStateError MODEL_APPLY_NAME_EXCEEDS_MAXIMUM_LENGTH =      new NameStateError("MODEL_APPLY_NAME_EXCEEDS_MAXIMUM_LENGTH");
    public static final NameStateError MODEL_LIFT_NAME_DUPLICATE =                    new NameStateError("MODEL_LIFT_NAME_DUPLICATE");
    public static final NameStateError MODEL_LIFT_NAME_EMPTY =                        new NameStateError("MODEL_LIFT_NAME_EMPTY");
    public static final NameStateError MODEL_LIFT_NAME_EXCEEDS_MAXIMUM_LENGTH =       new NameStateError("MODEL_LIFT_NAME_EXCEEDS_MAXIMUM_LENGTH");
    /**
     * The model name has a fourth value, MODEL_NAME_INVALID, in addition to the usual three.
     */
    public static final NameStateError MODEL_NAME_DUPLICATE =                         new NameStateError("MODEL_NAME_DUPLICATE");
    public static final NameStateError MODEL_NAME_EMPTY =                             new NameStateError("MODEL_NAME_EMPTY");
    public static final NameStateError MODEL_NAME_EXCEEDS_MAXIMUM_LENGTH =            new NameStateError("MODEL_NAME_EXCEEDS_MAXIMUM_LENGTH");
    public static final NameStateError MODEL_NAME_INVALID =                           new NameStateError("MODEL_NAME_INVALID");
    public static final NameStateError MODEL_TEST_NAME_DUPLICATE =                    new NameStateError("MODEL_TEST_NAME_DUPLICATE");
    public static final NameStateError MODEL_TEST_NAME_EMPTY =                        new NameStateError("MODEL_TEST_NAME_EMPTY");
    public static final NameStateError MODEL_TEST_NAME_EXCEEDS_MAXIMUM_LENGTH =       new NameStateError("MODEL_TEST_NAME_EXCEEDS_MAXIMUM_LENGTH");
    public static final NameStateError ROC_NAME_DUPLICATE =                           new NameStateError("ROC_NAME_DUPLICATE");
    public static final NameStateError ROC_NAME_EMPTY =                               new NameStateError("ROC_NAME_EMPTY");
    public static final NameStateError ROC_NAME_EXCEEDS_MAXIMUM_LENGTH =              new NameStateError("ROC_NAME_EXCEEDS_MAXIMUM_LENGTH");

    /**
     * Returns the stored name, for example "ROC_NAME_EMPTY" for ROC_NAME_EMPTY.
     */
    @Override
    public String toString() {
      return name;
    }
}
