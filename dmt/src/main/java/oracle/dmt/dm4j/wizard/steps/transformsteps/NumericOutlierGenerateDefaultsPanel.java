/*
 * Generate-defaults panel for numeric outlier treatment. The inherited panel drives the flow,
 * attribute processing goes to an OutlierPredefinedNumericTreatment, and the restore warning uses
 * the outlier message.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import oracle.bali.ewt.table.SpreadTable;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.OutlierDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.OutlierPredefinedNumericTreatment;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.commonsteps.GenerateDefaultsPanel;

public class NumericOutlierGenerateDefaultsPanel extends
		GenerateDefaultsPanel {

	OutlierPredefinedNumericTreatment m_treatment = null;

	public NumericOutlierGenerateDefaultsPanel(DM4JDialog parentDialog,
			WizardState parentWizardState, SpreadTable table,
			DiscretizeDataSource dataSource, long menuCode) throws Exception {

		super(parentDialog, parentWizardState, table, dataSource, menuCode);

		// The data source must actually be an OutlierDiscretizeDataSource, or this cast throws
		// ClassCastException out of the constructor. Unlike the discretize variant, no backup data
		// is passed.
		m_treatment = new OutlierPredefinedNumericTreatment(
				(OutlierDiscretizeDataSource) dataSource);
	}

	protected void processAttributes(ActivityType activity) {
		m_treatment.processAttributes(activity);
	}

	protected String getWarningMessage() {
		return ResourceUtilities.getUILabel("OUTLIER_SETTINGS_RESTORE");
	}

}
