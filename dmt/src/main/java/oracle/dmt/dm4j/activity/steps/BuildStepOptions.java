package oracle.dmt.dm4j.activity.steps;

/**
 * Options of the build step of an activity; each algorithm has its own subclass.
 */
public abstract class BuildStepOptions extends AbstractStepOptions
{
  /**
   * Subclasses add the settings of one algorithm; this class adds nothing to the base options.
   */
  public BuildStepOptions()
  {
    super();
  }
}
