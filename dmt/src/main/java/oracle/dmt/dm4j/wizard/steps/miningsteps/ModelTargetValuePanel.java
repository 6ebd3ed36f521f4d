/*
 * Builds a wizard step that shows a short description and up to three buttons, which open the
 * cost-matrix, priors and target-weight dialogs on a shared ModelTargetValueState. jbInit lays the
 * components out once, from the constructor. init and reinit both run loadDefaultValues, which
 * shows each button only when the state enables that feature, then registers a help topic on the
 * wizard page whose step type is TARGET_VALUE_STEP. Each button's listener forwards to a handler
 * that builds the matching dialog from the wizard's dialog and this same state object. Any
 * exception raised there aborts the wizard through the parent WizardState.
 */
package oracle.dmt.dm4j.wizard.steps.miningsteps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.wizard.DM4JWizardHelp;
import oracle.dmt.dm4j.wizard.dialogs.CostMatrixSettingsDialog;
import oracle.dmt.dm4j.wizard.dialogs.PriorsSettingsDialog;
import oracle.dmt.dm4j.wizard.dialogs.TargetWeightSettingsDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTargetValueState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class ModelTargetValuePanel extends DM4JStep {
    /**
     * State passed to every settings dialog this panel opens; its enable flags decide which
     * buttons loadDefaultValues shows.
     */
    ModelTargetValueState  m_state;
    boolean                m_algoSVM = false;
    private static int     MINIMUM_SLIDER_VALUE = 1;
    private static int     MAXIMUM_SLIDER_VALUE = 21;
    private static int     INITIAL_SLIDER_VALUE = 11;
    GridBagLayout    gridBagLayout = new GridBagLayout();
    MultiLineLabel   mlblStepDescription = new MultiLineLabel();
    JButton          butCostMatrixSettings= new JButton();
    JButton          butPriorsSettings= new JButton();
    JButton          butTargetWeightsSettings= new JButton();
    JLabel           lblFiller= new JLabel();
    boolean          m_ignoreTargetValueComboEvent = false;



    public ModelTargetValuePanel(WizardState wizState, ModelTargetValueState modelTargetValueState) throws Exception
    {
        super(wizState, modelTargetValueState);

        try
        {
            m_state = modelTargetValueState;
            // m_state is assigned before jbInit, so the state is in place once the components
            // exist.
            jbInit();
        }
        catch(Exception e)
        {
            // The exception is rethrown unchanged, so a failed layout fails construction with the
            // original cause.
            throw e;
        }
    }

    private void jbInit() throws Exception
    {
        // Components stack one per grid row: the description at row 0 spanning four columns, the
        // three buttons at rows 1 to 3 in column 0, and the filler at row 4.
        this.setLayout(gridBagLayout);

        int row     = 0;
        int col     = 0;
        int colSpan = 4;
        int inTop   = 5;
        int inLeft  = 10;
        int inBottom= 0;
        int inRight = 10;
        int inPadX  = 0;
        int inPadY  = 0;
        int labelHeight = 24;
        int labelInLeft = 10;
        int labelInRight= 10;
        int txtWidth    = 60;

        

        //
        // Description panel
        //

        mlblStepDescription.setText(ResourceUtilities.getUILabel("MODEL_TARGET_VALUE_STEP_DESCRIPTION"));
        // Asks for three rows of word-wrapped text, but lets the label shrink to two when vertical
        // space is short.
        mlblStepDescription.setPreferredRows(3);
        mlblStepDescription.setMinimumRows(2);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());

        this.add(mlblStepDescription,
                 new GridBagConstraints(col, row, colSpan, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.BOTH,
                                       new Insets(inTop, inLeft, inBottom, inRight), inPadX, inPadY));

        //
        // Cost Matrix Settings Panel
        //
        row++;
        col = 0;
        
        butCostMatrixSettings.setText(ResourceUtilities.getUILabel("TARGET_VALUE_COST_MATRIX_SETTING"));
        butCostMatrixSettings.setMnemonic(ResourceUtilities.getUIMnemonic("TARGET_VALUE_COST_MATRIX_SETTING"));
        // The anonymous listener only forwards to a protected handler, so the handler can be
        // overridden without touching this wiring.
        butCostMatrixSettings.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                butCostMatrixSettings_actionPerformed(e);
            }
        });

        // NONE fill keeps the button at its preferred size, and WEST pins it to the left edge
        // instead of stretching it across the columns.
        this.add(butCostMatrixSettings,
                 new GridBagConstraints(col, row, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(inTop, inLeft, inBottom, inRight), inPadX, inPadY));

        //
        // Priors Settings Panel
        //
        row++;
        col = 0;
        
        butPriorsSettings.setText(ResourceUtilities.getUILabel("TARGET_VALUE_PRIORS_SETTING"));
        butPriorsSettings.setMnemonic(ResourceUtilities.getUIMnemonic("TARGET_VALUE_PRIORS_SETTING"));
        butPriorsSettings.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                butPriorsSettings_actionPerformed(e);
            }
        });

        this.add(butPriorsSettings,
                 new GridBagConstraints(col, row, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(inTop, inLeft, inBottom, inRight), inPadX, inPadY));

        //
        // Target Weight Settings Panel
        //
        row++;
        col = 0;
        
        butTargetWeightsSettings.setText(ResourceUtilities.getUILabel("TARGET_VALUE_WEIGHTS_SETTING"));
        butTargetWeightsSettings.setMnemonic(ResourceUtilities.getUIMnemonic("TARGET_VALUE_WEIGHTS_SETTING"));
        butTargetWeightsSettings.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                butTargetWeightsSettings_actionPerformed(e);
            }
        });

        this.add(butTargetWeightsSettings,
                 new GridBagConstraints(col, row, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(inTop, inLeft, inBottom, inRight), inPadX, inPadY));

        //
        // Filler panel at the bottom
        //
        row++;
        // The filler is the only component here with weights 1.0 and 1.0, so it absorbs all spare
        // width and height and keeps the rows above packed at the top left; col is still 0 at this
        // point.
        this.add(lblFiller, new GridBagConstraints(col, row, colSpan, 1, 1.0, 1.0,
                                                   GridBagConstraints.WEST,
                                                   GridBagConstraints.BOTH,
                                                   new Insets(inTop, inLeft, inBottom, inRight), inPadX, inPadY));
    }

    protected void optWeight_actionPerformed(ActionEvent e)
    {
        
    }

    protected void optPrior_actionPerformed(ActionEvent e)
    {
    }

    protected void optTargetWeight_actionPerformed(ActionEvent e)
    {
        
    }

    public void init()
    {
        loadDefaultValues();
    }

    /**
     * reinit does exactly what init does, so button visibility and the help topic are recomputed
     * from the state's current flags on every call.
     */
    public void reinit()
    {
        this.init();
    }

    /**
     * Syncs the panel with the state's flags: a button is visible only when its feature is
     * enabled, and the help topic depends on whether target weights are enabled.
     */
    protected void loadDefaultValues()
    {

        // set buttons visible
        butCostMatrixSettings.setVisible( m_state.isWeightedScoreEnabled() );
        // GridBagLayout skips invisible components, so the row of a hidden button collapses and
        // the visible buttons close up beneath the description.
        butPriorsSettings.setVisible(m_state.isPriorsEnabled() );
        butTargetWeightsSettings.setVisible(m_state.isTargetWeightsEnabled() );

        DM4JPage myPage = null;
        WizardState myWizState = m_state.getparentWizardState();
        BaseWizard myWizard = myWizState.getWizard();
        // Walks the wizard's pages in order, skips pages that are not DM4JPage, and breaks at the
        // first DM4JPage whose step type equals TARGET_VALUE_STEP, leaving myPage pointing at it.
        for ( int i=0; i< myWizard.getPageCount(); i++)
        {
            WizardPage myObj = myWizard.getPageAt(i);
            if (myObj instanceof DM4JPage)
            {
                myPage = (DM4JPage) myObj;
                if ( myPage.getStepType().equals( StepType.TARGET_VALUE_STEP))
                    break;
            }
        }

        // When target weights are enabled the SVM topic is registered on that page's content;
        // otherwise the general target-value topic is registered.
        if (m_state.isTargetWeightsEnabled()==true)
            DM4JWizardHelp.registerTopic(myPage.getContent(),
                                         "dm4j_svm_build_target_value_html");
        else
            DM4JWizardHelp.registerTopic(myPage.getContent(),
                                         "dm4j_build_target_value_html");
    } 


    protected void butPriorsSettings_actionPerformed(ActionEvent e)
    {
        try
        {
            // The dialog is built with the wizard's dialog as its owner and the same m_state this
            // panel reads its flags from.
            new PriorsSettingsDialog(getparentWizardState().getDialog(), m_state);
        }
        catch(Exception exp)
        {
            // Any exception raised while building the dialog ends the wizard through doAbortCancel
            // rather than leaving the listener; the two handlers below follow the same pattern.
            m_state.getparentWizardState().doAbortCancel(exp);
        }

    }

    protected void butTargetWeightsSettings_actionPerformed(ActionEvent e)
    {
        try
        {
            new TargetWeightSettingsDialog(getparentWizardState().getDialog(), m_state);
        }
        catch(Exception exp)
        {
            m_state.getparentWizardState().doAbortCancel(exp);
        }

    }

    protected void butCostMatrixSettings_actionPerformed(ActionEvent e)
    {
        try
        {
            new CostMatrixSettingsDialog(getparentWizardState().getDialog(), m_state);
        }
        catch(Exception exp)
        {
            m_state.getparentWizardState().doAbortCancel(exp);
        }

    }

}
