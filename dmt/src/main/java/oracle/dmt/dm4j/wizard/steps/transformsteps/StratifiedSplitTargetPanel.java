/*
 * Builds a wizard step where the user picks the target column for a stratified split from a
 * non-editable combo box and can view a histogram of it. loadValues fills the combo from the
 * state's column names and reselects the saved target, and processUserInput writes the selection
 * back. The histogram button opens a HistogramDialog with the data source and the graph from the
 * parent split state. If that fails, the wizard is aborted and the data source is asked to clean
 * up.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transforms.StratifiedSplitState;
import oracle.dmt.dm4j.wizard.state.transformsteps.StratifiedSplitTargetState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.commonsteps.HistogramDialog;

public class StratifiedSplitTargetPanel extends DM4JStep
{
    /**
     * State given to the constructor; loadValues and processUserInput do nothing when it is null.
     */
    StratifiedSplitTargetState m_state;
    MultiLineLabel mlblStepDescription = new MultiLineLabel();
    JLabel lblTargetColumn = new JLabel();
    JComboBox cmbColumns = new JComboBox();
    JLabel lblFiller = new JLabel();
    JButton btnHistogram = new JButton(ResourceUtilities.getUILabel("STRATIFIED_TARGET_HISTOGRAM"));

    public StratifiedSplitTargetPanel(StratifiedSplitTargetState state) throws Exception
    {
        super(state);
        try
        {
            m_state = state;
            jbInit();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }


    private void jbInit() throws Exception
    {
        int rowPosition = 0;
        mlblStepDescription.setText(ResourceUtilities.getUILabel("STRATIFIED_TARGET_STEP_DESCRIPTION"));
        mlblStepDescription.setPreferredRows(2);
        mlblStepDescription.setMinimumRows(1);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        this.addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, rowPosition++, 0, 2, 1, 1);

        lblTargetColumn.setText(ResourceUtilities.getUILabel("STRATIFIED_TARGET_COLUMN"));
        lblTargetColumn.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("STRATIFIED_TARGET_COLUMN"));
        lblTargetColumn.setLabelFor(cmbColumns);
        this.addComponent(lblTargetColumn, GriddedPanel.COL1_LABEL, rowPosition, 0);
        this.addFilledComponent(cmbColumns, GriddedPanel.COL_VALUE, rowPosition++, 1, 2, 1, 1);

        // The mnemonic is the first character of the localized button label.
        btnHistogram.setMnemonic(ResourceUtilities.getUILabel("STRATIFIED_TARGET_HISTOGRAM").charAt(0));
        btnHistogram.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    butHistogram_actionPerformed(e);
                }
            });

        this.addComponent(btnHistogram, GriddedPanel.COL1_CONTROL, rowPosition++, 2);

        // Empty label placed below the controls as filler.
        this.addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, rowPosition, 0, 2, 2, 1);
    }

    protected void processUserInput()
    {
        // Stores the selected column name, which is null when the column list is empty.
        if (m_state != null)
            m_state.setTargetColumnName((String)(cmbColumns.getSelectedItem()));
    }

    public void init() throws Exception
    {
        loadValues();
    }

    public void reinit() throws Exception
    {
        this.init();
    }

    protected void loadValues() throws Exception
    {
        if (m_state != null)
        {
            // A new model is built on each load; DefaultComboBoxModel preselects its first item
            // when the list is not empty.
            cmbColumns.setModel(new DefaultComboBoxModel(m_state.getColumnNames()));
            cmbColumns.setEditable(false);
            String colName = m_state.getTargetColumnName();
            // A null or empty saved name keeps that first item, and because the combo is not
            // editable, a name missing from the list does not change the selection.
            if (colName != null && colName.length() > 0)
                cmbColumns.setSelectedItem(colName);
        }
    }

    private void butHistogram_actionPerformed(ActionEvent ae)
    {
        try
        {
            // The cast requires the parent wizard state to be a StratifiedSplitState; a
            // ClassCastException falls into the catch below.
            StratifiedSplitState splitState = (StratifiedSplitState)m_state.getparentWizardState();
            // The dialog is only constructed and is not kept.
            new HistogramDialog(
                getparentWizardState().getDialog(),
                m_state.getparentWizardState(),
                m_state.getLDSDataSource(),
                splitState.getGraph(),
                (String)(cmbColumns.getSelectedItem()));
        }
        catch (Exception ex)
        {
            m_state.getparentWizardState().doAbortCancel(ex);

            try
            {
                // Cleanup failures are ignored, since the wizard is already being aborted.
                m_state.getLDSDataSource().abortCleanUp();
            }
            catch (Exception ex1)
            {}
        }
    }
}
