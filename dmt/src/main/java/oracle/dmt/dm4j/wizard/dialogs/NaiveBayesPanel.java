/*
 * Builds a Swing panel for editing two Naive Bayes thresholds, singleton and pairwise, held in the
 * naive Bayes settings of a ClassificationAlgorithmState. The constructor stores the parent dialog
 * and the state, then jbInit lays out labels, number fields and hints in a two-column grid. It
 * then registers the panel on the parent dialog's action events and copies the current thresholds
 * into the fields. Field values flow back into the state only when the dialog fires the "ok"
 * command, after which the settings are validated and the results shown through DialogUtilities.
 * The Restore button shows default values in the fields without leaving them in the state.
 */
package oracle.dmt.dm4j.wizard.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JNumberTextField;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationAlgorithmState;

public class NaiveBayesPanel extends JPanel
{

    /**
     * Shared state whose naive Bayes settings are read at load and on Restore, and written on ok;
     * it must be assigned before jbInit runs, because loadState reads it.
     */
    ClassificationAlgorithmState m_state;

    /**
     * Dialog whose button events this panel handles; it also receives the validation messages
     * shown on ok.
     */
    DM4JDialog m_parentDialog;

    /**
     * Both fields are assigned before jbInit, since jbInit ends by registering on the dialog and
     * loading values from the state. The component fields declared below already exist here,
     * because instance initializers run before this body. Any failure from layout or loading is
     * rethrown unchanged.
     */
    public NaiveBayesPanel(DM4JDialog parentDialog, ClassificationAlgorithmState state) throws Exception
    {
        try
        {
            m_parentDialog = parentDialog;
            m_state = state;
            jbInit();
        } catch (Exception e)
        {
            throw e;
        }
    }

    GridBagLayout gridBagLayout = new GridBagLayout();

    MultiLineLabel mlblStepDescription = new MultiLineLabel();

    JButton butRestore = new JButton();

    JLabel lblSingletonThresholdHint1 = new JLabel();

    /**
     * Holds the singleton threshold; processUserInput casts its number to Double.
     */
    DM4JNumberTextField txtSingletonThreshold = new DM4JNumberTextField();

    JLabel lblSingletonThreshold = new JLabel();

    JLabel lblPairwiseThresholdHint1 = new JLabel();

    DM4JNumberTextField txtPairwiseThreshold = new DM4JNumberTextField();

    JLabel lblPairwiseThreshold = new JLabel();

    JLabel lblFiller = new JLabel();

    /**
     * These two fields hold the state's thresholds while Restore reads the defaults.
     */
    Double priorSingletonThreshold;

    Double priorPairwiseThreshold;

    /**
     * Builds a seven-row grid. Row 0 is the description across both columns and row 1 is Restore.
     * Rows 2 and 4 each hold a label in column 0 with its field in column 1, and rows 3 and 5 hold
     * the matching hint under the field in column 1. Row 6 is a filler. Label and field rows use a
     * top inset of textTopInset + indentCol = 15, while hints use 0 so they sit directly beneath
     * their field.
     */
    private void jbInit() throws Exception
    {

        this.setLayout(gridBagLayout);

        int row = 0;
        int col = 0;
        int textTopInset = 5;

        int leftInset = 10;
        int bottomInset = 0;
        int rightInset = 10;

        int ipadX = 0;
        int ipadY = 0;

        // used for the buttons
        int defaultButtonWidth = 24;
        int defaultRightInset = 10;

        // indent start Column
        int indentCol = 10;

        // multi line label maximum column width
        int mlblMaxColuWidth = 60;

        // Step Description
        col = 0;
        mlblStepDescription.setText(ResourceUtilities.getUILabel("ALGORITHM_STEP_DESCRIPTION"));
        mlblStepDescription.setPreferredRows(2);
        mlblStepDescription.setMinimumRows(2);
        mlblStepDescription.setPreferredColumns(mlblMaxColuWidth);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        // Grid width 2 with weightx 1.0 lets the description span both columns and take any extra
        // horizontal space.
        this.add(mlblStepDescription, new GridBagConstraints(col, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                             GridBagConstraints.BOTH, new Insets(textTopInset, leftInset, bottomInset,
            rightInset), ipadX, ipadY));
        row++;
        // Restore button
        col = 0;
        butRestore.setText(ResourceUtilities.getUILabel("RESTORE_BUTTON"));
        butRestore.setMnemonic(ResourceUtilities.getUIMnemonic("RESTORE_BUTTON"));
        butRestore.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                butRestore_actionPerformed(e);
            }
        });
        this.add(butRestore, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE, new Insets(textTopInset + indentCol, leftInset,
                                                                                        bottomInset, defaultRightInset), ipadX, ipadY));
        row++;

        // Singleton Threshold label
        col = 0;
        lblSingletonThreshold.setText(ResourceUtilities.getUILabel("ALGO_NB_SINGLETON_THRESHOLD"));
        lblSingletonThreshold.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ALGO_NB_SINGLETON_THRESHOLD"));
        // Linking the label to the field makes the label's mnemonic move keyboard focus into the
        // text field.
        lblSingletonThreshold.setLabelFor(txtSingletonThreshold);
        this.add(lblSingletonThreshold, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                               GridBagConstraints.HORIZONTAL, new Insets(textTopInset + indentCol, leftInset,
                                                                                                   bottomInset, rightInset), ipadX, ipadY));
        col++;
        // Singleton Threshold
        txtSingletonThreshold.setLocale(Locale.getDefault());
        // Configured as an unsigned decimal field whose number is a Double, which matches the cast
        // in processUserInput.
        txtSingletonThreshold.setDecimal(true, 9);
        txtSingletonThreshold.setDataType(java.lang.Double.class);
        txtSingletonThreshold.setSigned(false);
        this.add(txtSingletonThreshold, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                               GridBagConstraints.NONE, new Insets(textTopInset + indentCol, leftInset,
                                                                                                   bottomInset, rightInset), ipadX, ipadY));
        row++;

        // Hint
        col = 1;
        lblSingletonThresholdHint1.setText(ResourceUtilities.getUILabel("ALGO_NB_SINGLETON_THRESHOLD_HINT1"));
        // The hint is also linked to the same field.
        lblSingletonThresholdHint1.setLabelFor(txtSingletonThreshold);
        this.add(lblSingletonThresholdHint1, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                    GridBagConstraints.HORIZONTAL,
                                                                    new Insets(0, leftInset, bottomInset, rightInset), ipadX, ipadY));
        row++;

        // Pairwise Threshold label
        col = 0;
        lblPairwiseThreshold.setText(ResourceUtilities.getUILabel("ALGO_NB_PAIRWISE_THRESHOLD"));
        lblPairwiseThreshold.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ALGO_NB_PAIRWISE_THRESHOLD"));
        lblPairwiseThreshold.setLabelFor(txtPairwiseThreshold);
        this.add(lblPairwiseThreshold, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                              GridBagConstraints.HORIZONTAL, new Insets(textTopInset + indentCol, leftInset,
                                                                                                  bottomInset, rightInset), ipadX, ipadY));
        col++;
        // Pairwise Threshold
        txtPairwiseThreshold.setLocale(Locale.getDefault());
        txtPairwiseThreshold.setDecimal(true, 9);
        txtPairwiseThreshold.setDataType(java.lang.Double.class);
        txtPairwiseThreshold.setSigned(false);
        this.add(txtPairwiseThreshold, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                              GridBagConstraints.NONE, new Insets(textTopInset + indentCol, leftInset,
                                                                                                  bottomInset, rightInset), ipadX, ipadY));
        row++;
        // Hint
        col = 1;
        lblPairwiseThresholdHint1.setText(ResourceUtilities.getUILabel("ALGO_NB_PAIRWISE_THRESHOLD_HINT1"));
        lblPairwiseThresholdHint1.setLabelFor(txtPairwiseThreshold);
        this.add(lblPairwiseThresholdHint1, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                   GridBagConstraints.HORIZONTAL,
                                                                   new Insets(0, leftInset, bottomInset, rightInset), ipadX, ipadY));
        col = 0;
        // The filler in the last row has weightx and weighty 1.0, so it takes the leftover space
        // and keeps the rows above packed at the top left.
        row++;
        // lblFiller
        this.add(lblFiller, new GridBagConstraints(col, row, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                                   GridBagConstraints.BOTH, new Insets(textTopInset, leftInset, bottomInset,
            rightInset), ipadX, ipadY));

        // Fixed sizes are applied once all components are added: the Restore button is 100 by 25
        // and both number fields are 60 by 20.
        ResourceUtilities.setPreferredSize(new JButton[] { butRestore }, 100, 25);
        ResourceUtilities.setTextBoxSize(new JComponent[] { txtPairwiseThreshold, txtSingletonThreshold }, 60, 20);

        // The dialog listener is added before values are loaded. loadState depends on m_state,
        // which the constructor assigned before calling jbInit.
        addOKHelpCancelListeners();
        loadState();

    }

    /**
     * Fills the fields when the panel is built by delegating to setNBSettings, which Restore also
     * reuses.
     */
    protected void loadState()
    {
        setNBSettings();
    }

    /**
     * Copies whatever thresholds the state holds at call time into the fields, so Restore calls it
     * while the defaults are temporarily in place.
     */
    protected void setNBSettings()
    {
        // Singleton Threshold
        txtSingletonThreshold.setNumber(m_state.getNaiveBayes().getSingletonThreshold());
        // Pairwise Threshold
        txtPairwiseThreshold.setNumber(m_state.getNaiveBayes().getPairwiseThreshold());
    }

    /**
     * Writes both field values into the state's naive Bayes settings. Each number is cast to
     * Double, so any other Number type raises ClassCastException, which the ok handler catches and
     * passes to doAbortCancel.
     */
    protected void processUserInput()
    {
        Number adjNum = null;
        // Singleton Threshold
        adjNum = (Number) txtSingletonThreshold.getNumber();
        m_state.getNaiveBayes().setSingletonThreshold((Double) adjNum);
        // Pairwise Threshold
        adjNum = (Number) txtPairwiseThreshold.getNumber();
        m_state.getNaiveBayes().setPairwiseThreshold((Double) adjNum);
    }

    /**
     * Registers one listener on the parent dialog; every event from its buttons is routed to
     * m_parentDialog_actionPerformed.
     */
    protected void addOKHelpCancelListeners()
    {
        // Add ActionListeners to the parentDialog Ok Cancel Help Buttons
        m_parentDialog.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_parentDialog_actionPerformed(e);
            }
        });
    }

    /**
     * Only the "ok" command does anything. The fields are written into the state first, so
     * validate checks the user's values, and the event is cast to DM4JEvent for
     * displayValidations. Other commands leave the state untouched, which is why Restore must not
     * leave defaults in it. Any exception while writing or validating aborts the parent wizard
     * through doAbortCancel.
     */
    protected void m_parentDialog_actionPerformed(ActionEvent e)
    {
        String action = e.getActionCommand();
        if ("ok" == action)
        {
            ProgressDialog pd = null;
            try
            {
                processUserInput();
                DialogUtilities.displayValidations(m_state.getNaiveBayes().validate(), (DM4JEvent) e, m_parentDialog);
            } catch (Exception ex)
            {
                m_state.getparentWizardState().doAbortCancel(ex);
            }
        }
    }

    /**
     * Loads the default thresholds into the fields, then puts the state's prior values back so the
     * state is only written on ok.
     */
    protected void butRestore_actionPerformed(ActionEvent e)
    {
        priorSingletonThreshold = m_state.getNaiveBayes().getSingletonThreshold();
        priorPairwiseThreshold = m_state.getNaiveBayes().getPairwiseThreshold();
        // Example: if the state holds 0.05 and 0.1, the fields show the defaults after these
        // steps, while the state again holds 0.05 and 0.1 until ok writes the field values.
        m_state.getNaiveBayes().restoreSettingsToDefault();
        setNBSettings();
        // Puts the saved values back. Without this, closing the dialog without ok would leave the
        // defaults in the state, because only ok writes anything.
        m_state.getNaiveBayes().setSingletonThreshold(priorSingletonThreshold);
        m_state.getNaiveBayes().setPairwiseThreshold(priorPairwiseThreshold);
    }

}
