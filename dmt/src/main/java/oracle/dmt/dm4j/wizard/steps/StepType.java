/*
 * Defines a fixed set of named step identifiers as static constants, each holding the text it was
 * created with, which getName and toString both return.
 */
package oracle.dmt.dm4j.wizard.steps;

/**
 * Identifies a step of a wizard. A wizard state keeps its step states by their step type, and a
 * page tells by its step type which step it shows. Constants are compared by reference.
 */
public class StepType
{
  private final String m_name;

  /**
   * Because the constructor is protected and equals is not overridden, a new StepType("NAME_STEP")
   * made in a subclass is a different step from NAME_STEP, even though the names match.
   */
  protected StepType(String name)
  {
    m_name = name;
  }

  /**
   * Every constant here is created once when the class loads, so code that compares a step type
   * with == against these fields always sees the same instance.
   */
  public static final StepType DATA_STEP       = new StepType("DATA_STEP");
  public static final StepType DATA_USAGE_STEP = new StepType("DATA_USAGE_STEP");
  public static final StepType NAME_STEP       = new StepType("NAME_STEP");
  public static final StepType SETTING_STEP    = new StepType("SETTING_STEP");
  public static final StepType SETTING_STEP_1  = new StepType("SETTING_STEP_1");
  public static final StepType SETTING_STEP_2  = new StepType("SETTING_STEP_2");
  public static final StepType SETTING_STEP_3  = new StepType("SETTING_STEP_3");
  public static final StepType FINISH_STEP     = new StepType("FINISH_STEP");

  // steps of the mining wizards
  public static final StepType MODEL_STEP          = new StepType("MODEL_STEP");
  public static final StepType TARGET_STEP         = new StepType("TARGET_STEP");
  public static final StepType TARGET_VALUE_STEP   = new StepType("TARGET_VALUE_STEP");
  public static final StepType SEQ_ID_STEP         = new StepType("SEQ_ID_STEP");
  public static final StepType ALGORITHM_STEP      = new StepType("ALGORITHM_STEP");
  public static final StepType NORMALIZATION_STEP  = new StepType("NORMALIZATION_STEP");
  public static final StepType NUM_DISC_STEP       = new StepType("NUM_DISC_STEP");
  public static final StepType CAT_DISC_STEP       = new StepType("CAT_DISC_STEP");
  public static final StepType TEST_STEP           = new StepType("TEST_STEP");
  public static final StepType TM_OPTIONS_STEP     = new StepType("TM_OPTIONS_STEP");
  public static final StepType APPLY_ID_STEP       = new StepType("APPLY_ID_STEP");
  public static final StepType APPLY_OPTION_STEP   = new StepType("APPLY_OPTION_STEP");
  public static final StepType OUTPUT_DATA_STEP    = new StepType("OUTPUT_DATA_STEP");

  public String getName()
  {
    return m_name;
  }

  /**
   * Returns the bare name, so concatenating NAME_STEP into a string or printing it yields
   * NAME_STEP, the same text getName gives.
   */
  public String toString()
  {
    return m_name;
  }
}
