package oracle.dmt.dm4j.activity.steps;

import java.io.Serializable;
import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;

/**
 * Options of one activity step. They are stored with the activity, handed to the step's wizard
 * and dialogs through the browser context, and set to their defaults for the activity type by
 * init.
 */
public abstract class AbstractStepOptions implements Serializable
{
  /**
   * Holds no state itself. Every option lives in subclass fields, which must be serializable
   * because the options are stored with the activity.
   */
  public AbstractStepOptions()
  {
  }

  /**
   * Sets the options to their defaults for the given activity type.
   */
  public abstract void init(ActivityType at);

  /**
   * Adds a StateValidation to the vector for each setting that is not valid.
   */
  public abstract void validate(Vector validations) throws Exception;
}
