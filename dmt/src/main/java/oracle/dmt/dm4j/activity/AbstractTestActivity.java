package oracle.dmt.dm4j.activity;

/**
 * Base class of the test activities. A test activity scores test data with the model of a build
 * activity, as an apply activity does, and computes test metrics from the scores; the model, the
 * source build activity and the test tables are kept as for an apply activity.
 */
public abstract class AbstractTestActivity extends AbstractApplyActivity
{
    public AbstractTestActivity()
    {
        // A test activity adds no fields of its own, so all of its setup is done by the apply
        // activity.
        super();
    }
}
