/*
 * Panel with a bin-count field and a tail-percentage field that edits a pair of winsorize settings
 * held in its own fields, not in a shared state. The constructor stores the starting values, and
 * jbInit builds the rows, registers a listener on the parent dialog and fills the fields. On the
 * dialog's ok command the entries are validated and any failures are shown through
 * DialogUtilities. Only when nothing fails are the entries copied into m_numberofBins and
 * m_tailPercent, which the getters return. Until a valid ok, the getters return the constructor
 * values.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.NumberTextField;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.DiscretizeSettingsStateError;

public class WinsorizeHistogramPanel extends GriddedPanel
{
    /**
     * Parent dialog that should contain histograms in tabbed pane
     */
    protected DM4JDialog       m_parentDialog;
    /**
     * Main panel description
     */
    protected MultiLineLabel   mlblStepDescription = new MultiLineLabel();

    /**
     * Holding text field for specified number of bins
     */
    protected JPanel           pnlNumberOfBins     = new JPanel(new GridLayout(1, 2, 5, 0));
    protected JLabel           lblNumberOfBins      = new JLabel();
    protected NumberTextField txtNumberOfBins = new NumberTextField();
    /**
     * Holding text field for percentage of tails
     */
    protected JPanel           pnlTailPercent     = new JPanel(new GridLayout(1, 2, 5, 0));
    protected JLabel           lblTailPercent      = new JLabel();
    protected NumberTextField txtTailPercent = new NumberTextField();
    /**
     * Last accepted bin count; it starts as the constructor value and changes only after an ok
     * with no validation failures.
     */
    private int m_numberofBins;
    private double m_tailPercent;


    public WinsorizeHistogramPanel(DM4JDialog parentPanel,int numberofBins, double tailPercent) throws Exception
    {
        try
        {
            m_parentDialog      = parentPanel;
            m_numberofBins = numberofBins;
            m_tailPercent = tailPercent;
            jbInit();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }
    protected void jbInit() throws Exception {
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
            txtNumberOfBins.setLocale(Locale.getDefault());
            // The int data type matches the Integer cast in getCurrentNumberofBins.
            txtNumberOfBins.setDataType(int.class);
            txtNumberOfBins.setSigned(false);
            txtNumberOfBins.setColumns(10);
            lblNumberOfBins.setLabelFor(txtNumberOfBins);
            pnlNumberOfBins.add(lblNumberOfBins);
            pnlNumberOfBins.add(txtNumberOfBins);
        }
        {
            // The tail row reuses row without incrementing it, because it is the last row.
            addFilledComponent(pnlTailPercent,
                    GriddedPanel.COL1_INDENTED1_LABEL,
                    row,
                    0, 1, 1, 1);
            lblTailPercent.setText(ResourceUtilities.getUILabel("BINNING_STRATEGY_TAIL_PERCENT"));
            txtTailPercent.setLocale(Locale.getDefault());
            // The double data type matches the Double cast in getCurrentTailPercent.
            txtTailPercent.setDataType(double.class);
            txtTailPercent.setSigned(false);
            txtTailPercent.setColumns(10);
            lblTailPercent.setLabelFor(txtTailPercent);
            pnlTailPercent.add(lblTailPercent);
            pnlTailPercent.add(txtTailPercent);

        }

        addOKHelpCancelListeners();
        // Fills the fields only after both rows have been built.
        loadState();
    }

    /**
     * Adding listeners
     */
    protected void addOKHelpCancelListeners()
    {

        // The listener is attached to the parent dialog's buttons, not to this panel.
        m_parentDialog.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_parentDialog_actionPerformed(e);
            }

        });
    }
    protected void m_parentDialog_actionPerformed(ActionEvent e)
    {
        // Only the ok command is handled; any other command, such as cancel, leaves the stored
        // values as they were.
        if ("ok" == e.getActionCommand())
        {
            Vector failedValidations = new Vector();
            try
            {
                validate(failedValidations);
                // DialogUtilities receives the failures together with the triggering event and the
                // dialog, so it can show them.
                DialogUtilities.displayValidations(
                        failedValidations,
                        (DM4JEvent) e,
                        m_parentDialog);
                if (failedValidations.isEmpty()) processUserInput();
            }
            catch (Exception ee)
            {
                // Exceptions from validation or display are printed to standard output and go no
                // further.
                System.out.println(ee.getMessage());
            }
        }

    }

    /**
     * Load default data from model
     */
    protected void loadState() throws Exception
    {
        txtNumberOfBins.setNumber(new Integer(m_numberofBins));
        txtTailPercent.setNumber(new Double(m_tailPercent));
    }

    /**
     * @return the number of bins entered, or 0 if none
     */
    protected int getCurrentNumberofBins()
    {
        Integer value = (Integer)txtNumberOfBins.getNumber();
        // An empty field gives 0, which validate rejects because the count must be at least 1.
        return (value==null)?0:value.intValue();
    }
    /**
     * @return the tail percentage entered, or 0 if none
     */
    protected double getCurrentTailPercent()
    {
        Double value = (Double)txtTailPercent.getNumber();
        // An empty field gives 0, which validate accepts because 0 is inside the allowed range.
        return (value == null)
                ? 0
                : value.doubleValue();
    }

    protected void validate(Vector failedValidations) throws Exception
    {
        int value = getCurrentNumberofBins();
        try
        {
            // The bin count must be 1 or more, so 0 or an empty field fails.
            if( value < 1 )
            failedValidations.add(
                new StateValidation(
                    DiscretizeSettingsStateError.DISCRETIZE_INVALID_BIN_NUMBER));
        }
        catch( Exception ce )
        {
            failedValidations.add(
                    new StateValidation(
                            DiscretizeSettingsStateError.DISCRETIZE_INVALID_BIN_NUMBER));
        }
    
        double dvalue = getCurrentTailPercent();
        try
        {
            // The tail must be at least 0 and below 100: 0 and 99.9 pass, 100 fails. Both errors
            // can be added in one call.
            if( dvalue < 0.0 || dvalue >= 100.0 )
            failedValidations.add(
                new StateValidation(
                    DiscretizeSettingsStateError.DISCRETIZE_INVALID_TAIL_PERCENTAGE));
        }
        catch( Exception ce )
        {
            failedValidations.add(
                    new StateValidation(
                            DiscretizeSettingsStateError.DISCRETIZE_INVALID_TAIL_PERCENTAGE));
        }
    }

    protected void processUserInput()
    {
        // Reached only when validation found nothing, so the stored values always have bins of at
        // least 1 and a tail from 0 up to, but not including, 100.
        m_numberofBins = getCurrentNumberofBins();
        m_tailPercent = getCurrentTailPercent();
    }
	public int getNumberofBins() {
		return m_numberofBins;
	}

	/**
	 * @return m_tailPercent
	 */
	public double getTailPercent() {
		return m_tailPercent;
	}
}
