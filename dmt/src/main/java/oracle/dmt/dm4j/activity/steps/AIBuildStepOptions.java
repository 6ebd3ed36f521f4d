package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;

/**
 * Build options of an attribute importance activity; the algorithm has no settings to choose.
 */
public class AIBuildStepOptions extends BuildStepOptions
{
  public AIBuildStepOptions()
  {
    super();
  }

  /**
   * Nothing is set, whatever the activity type.
   */
  public void init(ActivityType at)
  {
  }

  /**
   * Adds no entries, so these options never block the build.
   */
  public void validate(Vector validations) throws Exception
  {
  }
}
