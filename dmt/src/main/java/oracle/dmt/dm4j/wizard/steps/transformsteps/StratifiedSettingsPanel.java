/*
 * Builds a wizard step that shows the state's table of per-value case counts, lets the user edit
 * them, and shows the sample size and its percentage of the original case count. jbInit lays out
 * the widgets once. init, reinit and clear all go through loadValues, which installs the state's
 * model and the Long editor and renderer. updateSampleTotalCount recomputes the summary labels
 * from the settings-step state held by the parent wizard, and the table subclass calls it on every
 * model change. The button handlers first commit or cancel any open cell edit, then change and
 * refresh the state and recompute the totals.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JNumericEditor;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JNumericRenderer;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.AttrValCountsTableModel;
import oracle.dmt.dm4j.wizard.state.transformsteps.CaseCountDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.StratifiedSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.StratifiedTargetState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class StratifiedSettingsPanel extends DM4JStep
{
    /**
     * State given to the constructor, which supplies the table model, random seed, restore and
     * equal-distribution operations; loadValues and processUserInput do nothing when it is null.
     */
    StratifiedSettingsState m_state;
    MultiLineLabel mlblStepDescription = new MultiLineLabel();
    JScrollPane mscrollPane = new JScrollPane();
    JPanel pnlButtons = new JPanel();
    JPanel advpnlButtons = new JPanel();

    JButton btnRestore = new JButton(ResourceUtilities.getUILabel(
                "STRATIFIED_SETTINGS_RESTORE"));

    JButton btnEqDistribution = new JButton(ResourceUtilities.getUILabel(
                "STRATIFIED_EQUAL_DSTRIBUTION"));

    JTable mtblAttrValCount;

    GriddedPanel pnlTotalNumCases = new GriddedPanel();
    JLabel lblTotalNumCases = new JLabel();
    JLabel lblTotalNumCasesVal = new JLabel();
    GriddedPanel pnlBottomPnl = new GriddedPanel();
    JLabel lblTotalSample = new JLabel();
    JLabel lblTotalSampleVal = new JLabel();
    JLabel lblPercentageOriginal = new JLabel();
    JLabel lblPercentageOriginalVal = new JLabel();
    JButton butAdvStratifSettings = new JButton();
    /**
     * Formatter with two fraction digits, used only for the percentage-of-original label.
     */
    NumberFormat nf = DM4JNumericFormat.getInstance(true, 2);

    public StratifiedSettingsPanel(StratifiedSettingsState state)
        throws Exception
    {
        super(state);
        try
        {
            m_state = state;
            // Only builds the widgets here; data is loaded later by init through loadValues.
            jbInit();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    private void jbInit()
        throws Exception
    {

        // Next free grid row; each post-increment below gives one component its own row.
        int rowPosition = 0;

        mlblStepDescription.setText(ResourceUtilities.getUILabel(
                "STRATIFIED_SETTINGS_STEP_DESCRIPTION"));
        mlblStepDescription.setPreferredRows(3);
        mlblStepDescription.setMinimumRows(3);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        this.addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC,
                                rowPosition++, 0, 2, 1, 1);

        lblTotalNumCases.setText(ResourceUtilities.getUILabel(
                "STRATIFIED_SETTINGS_ATTRVAL_TOTAL_NUMBER_OF_CASES"));

        pnlTotalNumCases.addFilledComponent(this.lblTotalNumCases,
                                            new Insets(5, 0, 0, 0),
                                            0, 0, 1, 1, 1);

        pnlTotalNumCases.addFilledComponent(lblTotalNumCasesVal,
                                            GriddedPanel.COL1_CONTROL,
                                            0, 1, 1, 1, 1);

        this.addFilledComponent(pnlTotalNumCases, GriddedPanel.COL2_CONTROL,
                                rowPosition++, 0, 1, 1, 1);

        // The mnemonic is the first character of the localized label, so it follows the translated
        // text.
        btnRestore.setMnemonic(ResourceUtilities.getUILabel(
                "STRATIFIED_SETTINGS_RESTORE").charAt(0));

        btnEqDistribution.setMnemonic(ResourceUtilities.getUILabel(
                "STRATIFIED_EQUAL_DSTRIBUTION").charAt(0));

        btnRestore.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    restore_actionPerformed(e);
                }
            });

        btnEqDistribution.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    eqdistribution_actionPerformed(e);
                }
            });

        pnlButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));

        pnlButtons.add(btnEqDistribution);
        pnlButtons.add(btnRestore);

        addFilledComponent(pnlButtons, GriddedPanel.COL1_CONTROL,
                           rowPosition++, 1, 1, 1, 1);

        // Table subclass whose tableChanged hook keeps the summary labels in step with edits made
        // in the cells.
        mtblAttrValCount = new JTable()
            {
                /**
                 * Updates the total sample count whenever the table
                 * underneath changes its contents.
                 * @param tme table model event
                 */
                public void tableChanged(TableModelEvent tme)
                {
                    super.tableChanged(tme);
                    // Skips events from a model with no columns, such as the empty default model
                    // the JTable installs on itself while being constructed, so totals are
                    // recomputed only once a real model is present.
                    if (((AbstractTableModel)tme.getSource()).getColumnCount() > 0)
                        updateSampleTotalCount();
                }
            };
        mtblAttrValCount.setSelectionMode(ListSelectionModel.
                                          SINGLE_SELECTION);

        mscrollPane.getViewport().add(mtblAttrValCount, null);

        this.addFilledComponent(mscrollPane, GriddedPanel.COL2_CONTROL,
                                rowPosition++, 0, 2, 4, 1);

        // Moves past the extra rows reserved for the scroll pane so the totals panel sits below
        // the table.
        rowPosition += 4;
        lblTotalSample.setText(ResourceUtilities.getUILabel(
                "STRATIFIED_SETTINGS_ATTRVAL_TOTAL_SAMPLE"));
        pnlBottomPnl.addFilledComponent(this.lblTotalSample,
                                        new Insets(5, 0, 0, 0),
                                        0, 0, 1, 1, 1);

        pnlBottomPnl.addFilledComponent(lblTotalSampleVal,
                                        GriddedPanel.COL1_CONTROL,
                                        0, 1, 1, 1, 1);

        lblPercentageOriginal.setText(ResourceUtilities.getUILabel(
                "STRATIFIED_SETTINGS_ATTRVAL_PERCENTAGE_OTIGINAL"));
        pnlBottomPnl.addFilledComponent(this.lblPercentageOriginal,
                                        new Insets(5, 0, 0, 0),
                                        1, 0, 1, 1, 1);

        pnlBottomPnl.addFilledComponent(lblPercentageOriginalVal,
                                        GriddedPanel.COL1_CONTROL,
                                        1, 1, 1, 1, 1);

        this.addFilledComponent(pnlBottomPnl, GriddedPanel.COL2_CONTROL,
                                rowPosition++, 0, 1, 1, 1);

        butAdvStratifSettings.setText(ResourceUtilities.getUILabel(
                "SAMPLE_SETTINGS_ADVANCED"));
        butAdvStratifSettings.setMnemonic(ResourceUtilities.getUIMnemonic(
                "SAMPLE_SETTINGS_ADVANCED"));

        butAdvStratifSettings.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    butAdvStratifSettings_actionPerformed(e);
                }
            });

        advpnlButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        advpnlButtons.add(butAdvStratifSettings);
        // Last row, so rowPosition is not advanced.
        this.addFilledComponent(advpnlButtons, GriddedPanel.COL1_CONTROL,
                                rowPosition, 1, 1, 1, 1);
    }

    /**
     * This step has no single field to focus for validation errors, so the error list is ignored.
     */
    public void focusOnErrorField(Vector errors)
    {
    }

    public void init()
        throws Exception
    {

        this.loadValues();
        // Commits any edit left open, so the model holds the value shown in the cell.
        this.stopCellEditing();
    }

    public void reinit()
        throws Exception
    {
        this.init();
    }

    /**
     * Installs the state's model and the numeric editor and renderer, then recomputes totals; with
     * a null model the table keeps its previous model and is only redrawn.
     */
    protected void loadValues()
        throws Exception
    {
        if (m_state != null)
        {
            AttrValCountsTableModel tblMdl = m_state.getTableModel();
            if (tblMdl != null)
            {
                mtblAttrValCount.setModel(tblMdl);
                // longClass is resolved once and cached in the static field; the editor and
                // renderer then apply to every column whose model reports Long as its class.
                mtblAttrValCount.setDefaultEditor((longClass == null) ?
                        (longClass = classForName("java.lang.Long")) :
                        longClass, new
                        DM4JNumericEditor(4, true));
                mtblAttrValCount.setDefaultRenderer((longClass == null) ?
                        (longClass = classForName("java.lang.Long")) :
                        longClass, new
                        DM4JNumericRenderer(4));
                mtblAttrValCount.setPreferredScrollableViewportSize(new Dimension(500,
                        70));
                updateSampleTotalCount();
            }
            // Resets the table's UI delegate so it is redrawn against the newly installed model.
            mtblAttrValCount.updateUI();
            mscrollPane.repaint();
        }
    }

    /**
     * Updates the total sample, percentage of original data,
     * and total number of cases.
     */
    private void updateSampleTotalCount()
    {
        // The cast requires the parent wizard's SETTING_STEP to be a StratifiedTargetState.
        // Example: 250 sampled of 1000 cases gives 100.0 * 250 / 1000 = 25.0, formatted by nf and
        // followed by "%". The division is done in double, so a case count of zero yields an
        // infinite or NaN percentage rather than an exception.
        StratifiedTargetState nextState =
            (StratifiedTargetState) getparentWizardState().getStep(StepType.
                SETTING_STEP);
        if ((nextState != null) && (lblTotalSampleVal != null))
        {
            CaseCountDataState ccds = nextState.getDataState();
            lblTotalNumCasesVal.setText(ccds.getCaseCountString());
            lblTotalSampleVal.setText(String.valueOf(nextState.
                                      getSampleNumberOfCases()));
            lblPercentageOriginalVal.setText(nf.format(
                    100.0 * nextState.getSampleNumberOfCases().doubleValue() /
                    ccds.getCaseCount()) + "%");
        }
    }


    /**
     * Clearing reloads the values from the state instead of blanking the table.
     */
    public void clear()
        throws Exception
    {
        loadValues();
    }

    /**
     * Commits a pending cell edit so the state's model holds what was typed; a failure aborts the
     * wizard.
     */
    protected void processUserInput()
    {
        try
        {
            if (m_state != null)
            {
                stopCellEditing();
            }
        }
        catch (Exception ex)
        {
            getparentWizardState().doAbortCancel(ex);
        }
    }

    /**
     * getCellEditor returns null when no cell is being edited; the cast requires the active editor
     * to be a DefaultCellEditor.
     */
    void stopCellEditing()
    {
        DefaultCellEditor editor = (DefaultCellEditor) mtblAttrValCount.
                                   getCellEditor();
        if (editor != null)
        {
            editor.stopCellEditing();
        }
    }

    /**
     * Discards the pending edit instead of writing it to the model.
     */
    void cancelCellEditing()
    {
        DefaultCellEditor editor = (DefaultCellEditor) mtblAttrValCount
                                   .getCellEditor();
        if (editor != null)
        {
            editor.cancelCellEditing();
        }

    }


    /**
     * After a yes confirmation, resets the counts through the state and redraws; exceptions after
     * the reset are ignored.
     */
    private void restore_actionPerformed(ActionEvent e)
    {
        int answer = JOptionPane.showConfirmDialog
                     (null,
                      ResourceUtilities.getUILabel(
                              "STRATIFIED_SETTINGS_RESTORE_CONFIRMATION"),
                      ResourceUtilities.getUILabel("CONFIRMATION_DIALOG_TITLE"),
                      JOptionPane.YES_NO_OPTION);
        if (answer != JOptionPane.YES_OPTION)
        {
            return;
        }
        m_state.restore();
        try
        {
            // Cancelling rather than stopping keeps a half-typed value from being written over the
            // restored counts.
            this.cancelCellEditing();
            m_state.refresh();
            mscrollPane.repaint();
            updateSampleTotalCount();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Commits any open edit once the base class has refreshed.
     */
    public void refresh()
        throws Exception
    {
        super.refresh();
        stopCellEditing();
    }

    /**
     * Commits any open edit and updates the labels before confirming, then applies an equal
     * distribution through the state; failures abort the wizard.
     */
    private void eqdistribution_actionPerformed(ActionEvent e)
    {
        try
        {
            stopCellEditing();
            updateSampleTotalCount();
            int answer = JOptionPane.showConfirmDialog(
                (null),
                ResourceUtilities.getUILabel(
                    "STRATIFIED_SETTINGS_RESTORE_CONFIRMATION"),
                ResourceUtilities.getUILabel("CONFIRMATION_DIALOG_TITLE"),
                JOptionPane.YES_NO_OPTION);

            if (answer != JOptionPane.YES_OPTION)
            {
                return;
            }
            m_state.setEqualDistribution();
            // Refreshes the state after it sets the new distribution; the repaint and label update
            // then show the new values.
            m_state.refresh();
            mscrollPane.repaint();
            updateSampleTotalCount();
        }
        catch (Exception ex)
        {
            m_state.getparentWizardState().doAbortCancel(ex);
        }
    }

    /**
     * The seed is saved before the dialog opens, because the dialog receives the state itself and
     * can change it.
     */
    protected void butAdvStratifSettings_actionPerformed(ActionEvent e)
    {
        try
        {
            stopCellEditing();
            updateSampleTotalCount();
            Integer randomSeed = m_state.getRandomSeed();

            AdvancedStratifiedSettingsDialog dialog =
                new AdvancedStratifiedSettingsDialog(getparentWizardState().
                                                     getDialog(), m_state);

            // isCancelled is read right after construction, so the constructor is relied on to
            // return only once the dialog has closed; on cancel the saved seed is put back.
            if (dialog.isCancelled())
            {
                m_state.setRandomSeed(randomSeed);
            }
        }
        catch (Exception ex)
        {
            m_state.getparentWizardState().doAbortCancel(ex);
        }

    }

    /**
     * Loads a class by name.
     */
    static Class classForName(String className)
    {

        // Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the expressions
        // in loadValues need no try block.
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * Cached Long class for the editor and renderer, shared by all instances and filled on first
     * use in loadValues.
     */
    static Class longClass;


}
