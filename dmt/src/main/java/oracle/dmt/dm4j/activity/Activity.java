package oracle.dmt.dm4j.activity;

/**
 * A mining activity: an ordered set of steps that build, test or apply a model.
 */
public interface Activity
{
    /**
     * Brings the steps of this activity in line with those of the activity it refers to (the
     * build activity of an apply or test activity). An activity that refers to no other activity
     * has nothing to bring in line.
     *
     * @param referringActivity the activity whose steps this one follows
     */
    default void refactorSteps(AbstractActivity referringActivity)
    {
    }
}
