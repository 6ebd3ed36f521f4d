/*
 * Lets the user view and change the output table name for a normalization transform. initModel
 * builds the label and upper-case text field and fetches the NormalizeDataSource from the parent
 * wizard's settings step. jbInit lays them out and calls loadState, which reads the current name
 * from that model over the wizard's database connection. When the dialog fires OK, the entered
 * name is validated and written back to the same model only if the validations are accepted.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.datasources.NormalizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class NormalizeTableNamesPanel extends TransformsTableNamesPanel {

	/**
	 * Holds the name last loaded from the model or last accepted on OK, matching what was written
	 * to the model.
	 */
	protected String m_normTable;
	protected NormalizeDataSource m_model;
	private JTextField m_txtNormalization;
	private JLabel m_lblNormalization;

	public NormalizeTableNamesPanel(DM4JDialog dialog, FinishState state)
			throws Exception {
		super(dialog, state);
	}

	@Override
	public void initModel() {
		// Both widgets are dereferenced in jbInit and loadState, so they must exist before either
		// runs.
		m_txtNormalization = new oracle.dmt.dm4j.browser.UpperCaseTextField(30);
		m_lblNormalization = new JLabel();

		// The cast requires the parent wizard's settings step to hold a NormalizeSettingsState;
		// the model obtained here is the one this panel both reads and writes.
		m_model = ((NormalizeSettingsState) m_state.getparentWizardState()
				.getStep(StepType.SETTING_STEP)).getModel();

	}

	@Override
	protected void jbInit() throws Exception {
		this.setLayout(gridBagLayout);

		int insetGrow = 0;
		int insetTop = 5;
		int insetLeft = 10;
		int insetBottom = 0;
		int insetRight = 10;

		int padx = 0;
		int pady = 0;

		// set up instructions & set the wrapping width
		// setup gridbag constraints for the label
		// add the instruction label to the container
		mlblStepDescription.setText(ResourceUtilities
				.getUILabel("OBJECT_NAME_SETTINGS_DESCRIPTION"));
		mlblStepDescription.setPreferredRows(2);
		mlblStepDescription.setMinimumRows(2);
		mlblStepDescription.setPreferredColumns(60);
		mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
		// Row 0, spanning two columns with horizontal weight 1.0 so the description takes any
		// extra width.
		this.add(mlblStepDescription, new GridBagConstraints(0, insetGrow, 2,
				1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(insetTop, insetLeft,
						insetBottom, insetRight), padx, pady));

		// Normalization table name
		insetGrow++;
		m_lblNormalization.setText(ResourceUtilities.getUILabel("TRANSFORM_TABLES_NORMALIZATION"));
		m_lblNormalization.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("TRANSFORM_TABLES_NORMALIZATION"));
		m_lblNormalization.setLabelFor(m_txtNormalization);

		this.add(m_lblNormalization, new GridBagConstraints(0, insetGrow, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(insetTop + 10, insetLeft, insetBottom, insetRight),
				padx, pady));

		this.add(m_txtNormalization, new GridBagConstraints(1, insetGrow, 2, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(insetTop + 10, insetLeft, insetBottom, insetRight),
				padx, pady));

		// Filler at row 2 with both weights 1.0 absorbs leftover space, keeping the rows above
		// packed at the top.
		this.add(lblFiller, new GridBagConstraints(0, ++insetGrow, 2, 1, 1.0,
				1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(insetTop, insetLeft, insetBottom, insetRight), padx,
				pady));

		addOKHelpCancelListeners();
		// Runs last, once the text field is in place, so the field shows the model's current name.
		loadState();
	}

	@Override
	protected void loadState() throws Exception {
		Connection conn = m_state.getparentWizardState().getConnection();

		this.m_normTable = this.m_model.getNormalizationTableName(conn);
		this.m_txtNormalization.setText(this.m_normTable);
	}

	@Override
	protected void m_parentDialog_actionPerformed(ActionEvent ae) {
		// run on OK clicked
		if ("ok" == ae.getActionCommand()) {
			Vector validations = new Vector();

			try {
				// Problems found go into validations; the name is committed only when
				// displayValidations returns true, and any exception aborts the wizard through
				// doAbortCancel.
				processUserInput(validations);
				if (true == DialogUtilities.displayValidations(validations,
						(DM4JEvent) ae, this.m_parentDialog)) {
					this.m_normTable = this.m_txtNormalization.getText();
					this.m_model.setNormalizationTableName(this.m_normTable);
				}
			} catch (Exception e) {
				m_state.getparentWizardState().doAbortCancel(e);
			}
		}
	}

	@Override
	protected void processUserInput(Vector validations) throws Exception {
		validateTableName(this.m_txtNormalization.getText(), validations);
	}
}
