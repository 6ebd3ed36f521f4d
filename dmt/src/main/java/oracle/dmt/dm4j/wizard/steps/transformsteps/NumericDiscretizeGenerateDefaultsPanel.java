/*
 * Generate-defaults panel for numeric discretization. The inherited panel drives the flow,
 * attribute processing goes to a DiscretizePredefinedNumericTreatment built on the same data
 * source and the base class's m_backupData, and the restore warning uses the discretization
 * message.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import oracle.bali.ewt.table.SpreadTable;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.DiscretizePredefinedNumericTreatment;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.commonsteps.GenerateDefaultsPanel;

public class NumericDiscretizeGenerateDefaultsPanel extends
		GenerateDefaultsPanel {

	DiscretizePredefinedNumericTreatment m_treatment = null;

	public NumericDiscretizeGenerateDefaultsPanel(DM4JDialog parentDialog,
			WizardState parentWizardState, SpreadTable table,
			DiscretizeDataSource dataSource, long menuCode) throws Exception {

		super(parentDialog, parentWizardState, table, dataSource, menuCode);

		// processAttributes depends on this being non-null; it is set once here and never
		// replaced.
		m_treatment = new DiscretizePredefinedNumericTreatment(dataSource,
				m_backupData);
	}

	protected void processAttributes(ActivityType activity) {
		m_treatment.processAttributes(activity);
	}

	protected String getWarningMessage() {
		return ResourceUtilities.getUILabel("DISCRETIZATION_SETTINGS_RESTORE");
	}

}
