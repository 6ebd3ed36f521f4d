/*
 * Dialog panel for winsorize binning that adds a tail-percentage field to the equal-binning
 * settings and applies both values to the selected attribute ranges in the data-source model.
 * jbInit builds the description, bin-count and tail rows, attaches the dialog listeners and loads
 * the current values. The tail field pushes each accepted number into m_settingsState while the
 * user edits. processUserInput backs up every selected attribute, writes the new bin count,
 * WINSORIZE type and tail percent, and then runs the bound computation under a progress bar.
 * Attributes reported as failed are named in an error dialog and restored from their backups, and
 * the settings state is invalidated at the end.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridLayout;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.NumberTextField;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeWinsorizeArray;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.odm.binning.BackupData;
import oracle.dmt.odm.binning.BinningType;

public class WinsorizeBinningSettingsPanel extends EqualBinningSettingsPanel
{

    /**
     * Holding text field for percentage of tails
     */
    protected JPanel           pnlTailPercent;
    protected JLabel           lblTailPercent;
    /**
     * TailPercentTextField forwards each accepted value to updateTailPercent, so the settings
     * state follows the field.
     */
    protected TailPercentTextField txtTailPercent;

    public WinsorizeBinningSettingsPanel(
            DM4JDialog dialog,
            WizardState dataSourceModel,
            SpreadTable table)
            throws Exception
    {
        super(dialog, dataSourceModel, table);
    }

    protected void jbInit() throws Exception
    {

        // Places the label and the field side by side in one row, 5 pixels apart.
        pnlTailPercent  = new JPanel(new GridLayout(1, 2, 5, 0));
        lblTailPercent  = new JLabel();
        txtTailPercent = new TailPercentTextField();

        int row = 0;

        {
            mlblStepDescription.setText(ResourceUtilities.getUILabel("WINSORIZE_BINNING_STRATEGY_DIALOG_DESCRIPTION"));
            mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
            mlblStepDescription.setPreferredRows(1);
            mlblStepDescription.setMinimumRows(1);
            addFilledComponent(mlblStepDescription,
                                 GriddedPanel.TOP_DESC,
                                 row++,
                                 0, 5, 1, 1);
        }
        {
            addFilledComponent(pnlNumberOfBins,
                    GriddedPanel.COL1_INDENTED1_LABEL,
                    row++,
                    0, 1, 1, 1);
            lblNumberOfBins.setText(ResourceUtilities.getUILabel("BINNING_STRATEGY_NUMBER_OF_BINS_SPECIFY"));
            lblNumberOfBins.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("BINNING_STRATEGY_NUMBER_OF_BINS_SPECIFY"));
            txtNumberOfBins.setDecimal(true);
            txtNumberOfBins.setColumns(10);
            lblNumberOfBins.setLabelFor(txtNumberOfBins);
            pnlNumberOfBins.add(lblNumberOfBins);
            pnlNumberOfBins.add(txtNumberOfBins);
        }
        {
            // The tail row reuses row without incrementing it, because it is the last row in the
            // grid.
            addFilledComponent(pnlTailPercent,
                    GriddedPanel.COL1_INDENTED1_LABEL,
                    row,
                    0, 1, 1, 1);
            lblTailPercent.setText(ResourceUtilities.getUILabel("BINNING_STRATEGY_TAIL_PERCENT"));
            txtTailPercent.setDecimal(true);
            txtTailPercent.setColumns(10);
            lblTailPercent.setLabelFor(txtTailPercent);
            pnlTailPercent.add(lblTailPercent);
            pnlTailPercent.add(txtTailPercent);

        }

        addOKHelpCancelListeners();
        // Runs last so that the tail field exists before it is filled.
        loadState();
    }

    /**
     * Load default data from model
     */
    protected void loadState() throws Exception
    {
        // After the superclass loads the shared settings, the group tail value goes into both the
        // state and the field, so the state starts out equal to what is shown.
        super.loadState();

        double tailPercentage = getGroupTailPercentage();
        m_settingsState.setCurrentTailPercent(tailPercentage);
        txtTailPercent.setNumber(new Double(tailPercentage));
    }

    protected double getGroupTailPercentage()
    {
        // With no selected range there is no group value, so the model's default tail percent is
        // used.
        if (m_range == null || m_range.length == 0)
        {
            return DiscretizeDataSource.DEFAULT_TAIL_PERCENT;
        }
        // Holds the first attribute's tail percent; every later attribute must compare equal to
        // it.
        Double groupTailPercentage = null;
        for (int i = 0; i < m_range.length; i++)
        {
            int lower = m_range[i].getLowerLimit();
            int upper = m_range[i].getUpperLimit();
            // Both limits are inclusive: a range of 2..4 visits attributes 2, 3 and 4.
            for (int k = lower; k <= upper; k++)
            {
                // A single unbinned attribute in the selection makes the group value the default.
                if (!m_dataSourcemodel.isAttributeBinned(k))
                    return DiscretizeDataSource.DEFAULT_TAIL_PERCENT;
                Double attributeTailPrecentage =
                        m_dataSourcemodel.getTailPercent(k);
                if (groupTailPercentage == null)
                    groupTailPercentage = attributeTailPrecentage;
                else
                {
                    // For example, tails of 5.0, 5.0 and 5.0 yield 5.0, while 5.0, 5.0 and 10.0
                    // yield DEFAULT_TAIL_PERCENT.
                    if (0 != groupTailPercentage.compareTo(attributeTailPrecentage))
                        return DiscretizeDataSource.DEFAULT_TAIL_PERCENT;
                }
            }
        }
        // The value is null only if the ranges visited no attribute, such as a range whose lower
        // limit exceeds its upper one; the result is then 0, not the default.
        return groupTailPercentage != null
                ? groupTailPercentage.doubleValue()
                : 0;
    }

    protected void validate(Vector failedValidations) throws Exception
    {
        // Both checks run, so a bad bin count and a bad tail percent can be reported together.
        m_settingsState.validateBinNumberValue(failedValidations);
        m_settingsState.validateTailPercentValue(failedValidations);
    }

    protected boolean isSameTypeBinning(int i)
    {
        // Overrides the equal-binning test and reports whether attribute i is winsorize-binned in
        // the model.
        return m_dataSourcemodel.isWinsorizeBinning(i);
    }

    protected void processUserInput()
    {
        int numberOfBins = m_settingsState.getCurrentNumberOfBins();
        int groupNumberOfBins = getGroupNumberOfBins();
        double tailPercent = m_settingsState.getCurrentTailPercent();
        double groupTailPercentage = getGroupTailPercentage();
        // All work is skipped when no binning is needed and both values match the group values.
        // The tail is compared with exact double equality, so 5.0 against 5.0 skips, while 5.0
        // against 5.01 recomputes.
        if ((isBinningRequired() == false)
                && (groupNumberOfBins == numberOfBins)
                && tailPercent == groupTailPercentage)
            return;
        // Backups from an earlier apply are dropped so that restores see only this run's
        // attributes.
        m_backupData.clear();

        // Maps the attribute name to its model index for every attribute touched and becomes the
        // input to the bound computation; a repeated name keeps only its last index.
        Hashtable failedAttributes = new Hashtable();

        for (int i = 0; i < m_range.length; i++)
        {
            int lower = m_range[i].getLowerLimit();
            int upper = m_range[i].getUpperLimit();

            for (int k = lower; k <= upper; k++)
            {

                // The snapshot is taken before any setter below, so it holds the attribute's
                // settings as they were before this apply.
                BackupData data = new BackupData(m_dataSourcemodel, k);

                m_dataSourcemodel.setNumberOfBins(k, numberOfBins);
                failedAttributes.put(
                        m_dataSourcemodel.getAttributeName(k),
                        new Integer(k));
                m_dataSourcemodel.markAttributeBinned(
                        k,
                        BinningType.WINSORIZE,
                        numberOfBins);
                m_dataSourcemodel.setTailPercent(k, tailPercent);

                m_backupData.put(new Integer(k), data);

            }
        }

        // Getting winsorized bounds
        failedAttributes =
                getWinsorizeBounds(failedAttributes, numberOfBins, tailPercent);
        // failedAttributes now holds only what the computation reported as failed; an empty table
        // means every attribute got its bounds.
        if (failedAttributes.isEmpty() == false)
        {
            String message = null;
            // More than one failure gives a generic message; a single failure puts that
            // attribute's name in front of the single-failure text.
            if (failedAttributes.size() > 1)
            {
                message =
                        ResourceUtilities.getUILabel(
                                "WINSORIZE_ERROR_DESCRIPTION_MANY");
            }
            else
            {
                // With a size of 1, the first key is the only failed attribute's name.
                String attribute =
                        (String) failedAttributes.keys().nextElement();
                message =
                        attribute
                                + ResourceUtilities.getUILabel(
                                        "WINSORIZE_ERROR_DESCRIPTION_SINGLE");
            }

            Object[] result = null;
            JOptionPane.showMessageDialog(
                    BrowserFrame.getMainFrame(),
                    message,
                    ResourceUtilities.getUILabel(
                            "BINNING_STRATEGY_WINSORIZE_OPTION"),
                    JOptionPane.ERROR_MESSAGE);
            // Only the failed attributes get their backed-up settings back; the others keep the
            // new bins, type and tail percent.
            restoreAttrubuteValues(failedAttributes);

        }

        // Runs whether or not any attribute failed, and also on every path past the early return.
        m_settingsState.invalidate();
    }

    protected void updateTailPercent(Number percent)
    {
        // A null number is stored as a tail percent of 0.
        m_settingsState.setCurrentTailPercent(
                percent != null ? percent.doubleValue() : 0);
    }

    @SuppressWarnings("rawtypes")
    protected Hashtable getWinsorizeBounds(
            Hashtable attributes,
            int numberOfBins,
            double percentage)
    {
        DiscretizeWinsorizeArray winsorize = null;
        try
        {
            // The computation receives the whole name-to-index table of attributes that were just
            // updated.
            winsorize =
                    new DiscretizeWinsorizeArray(
                            m_dataSourcemodel,
                            attributes,
                            numberOfBins,
                            percentage);
            ProgressBar progressBar =
                    new ProgressBar(
                            BrowserFrame.getMainFrame(),
                            ResourceUtilities.getUILabel(
                                    "BINNING_BOUNDARIES_CALCULATION_DIALOG_TITLE"),
                            winsorize,
                            true);

            winsorize.setProgressBar(progressBar);
            // The exception and cancel checks below read the computation's outcome after start
            // returns.
            progressBar.start(
                    ResourceUtilities.getUILabel(
                            "BINNING_BOUNDARIES_CALCULATION_DIALOG_TITLE"),
                    ResourceUtilities.getUILabel(
                            "BINNING_BOUNDARIES_CALCULATION_DIALOG_DESC"));

            // On an error or a user cancel, every attribute in the input table is restored, not
            // only the ones that failed.
            if (winsorize.getException() != null)
            {
                restoreAttrubuteValues(attributes);
            }
            else
            { //User cancelled
                if (progressBar.hasUserCancelled())
                {
                    restoreAttrubuteValues(attributes);
                }
            }

        }
        catch (Exception e)
        {
            // ignored
        }
        finally
        {
        }
        // Returns the computation's own failed set, which the caller uses to pick the message and
        // the attributes to restore.
        return winsorize.getFailed();
    }

    /**
     * Tail field that copies each accepted value into the settings state during editing, so
     * validate and processUserInput read the state rather than the field.
     */
    class TailPercentTextField extends NumberTextField
    {
        TailPercentTextField()
        {
            setLocale(Locale.getDefault());
        }

        @SuppressWarnings("rawtypes")
		protected boolean validateNumber(Number n)
        {
            boolean valide = super.validateNumber(n);
            // Only accepted, non-null values are forwarded; a rejected or empty entry leaves the
            // previous tail percent in the state.
            if (valide && n != null)
            {
                updateTailPercent(n);
            }
            return valide;
        }
    }
}
