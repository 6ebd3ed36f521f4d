/*
 * Defines a build activity for association rules: a sampling step followed by a build step with
 * association-rules build options. The activity also holds the name of a lookup view, exposed
 * through a getter and a setter. reset drops that view from the current user's schema, using the
 * given connection, after the superclass reset has run.
 */
package oracle.dmt.dm4j.activity;

import java.sql.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.steps.ARBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.steps.SampleStep;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;

public class AssociationRulesActivity extends AbstractActivity {
    /**
     * Name of a database view tied to this activity; null means reset has no view to drop.
     */
    protected String _lookupView;

    public AssociationRulesActivity() {
        super();
    }

    public void construct() {
        SampleStep sampleStep = new SampleStep(); // Default Sampling
        _steps.add(sampleStep);

        BuildStep buildStep = new BuildStep();
        ARBuildStepOptions arBuildStepOptions = new ARBuildStepOptions();
        buildStep.setStepOptions(arBuildStepOptions);
        _steps.add(buildStep);
    }

    public void initDefaults() {
        super.initDefaults();
    }

    public ActivityType getType() {
        return ActivityType.ASSOCIATION_RULES;
    }
    
    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("AR_TITLE");
    }
    
    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("BUILD_AR_INSTRUCTIONS");
    }

    public String getLookupView() {
        return _lookupView;
    }

    public void setLookupView(String lookupView) {
        _lookupView = lookupView;
    }

    public void reset(Connection con, AbstractActivity parent) {
        // The superclass reset runs first, so a failure while dropping the view cannot skip it.
        super.reset(con, parent);
        // Any exception from the drop is swallowed, so reset finishes even when the drop fails.
        try {
            if (_lookupView != null) 
                DatabaseMetadata.dropView(con, DM4JConnectionManager.getUser(), _lookupView);
        } catch (Exception e) { // ignore
        }
    }
}
