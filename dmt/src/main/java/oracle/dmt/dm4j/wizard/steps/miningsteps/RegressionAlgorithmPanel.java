/*
 * Wizard step for a regression model that shows the selected attribute count (targets excluded)
 * and the case count from a RegressionAlgorithmState, names SVM as the algorithm with a hint, and
 * offers a settings button. The constructor stores the state and builds the grid. init and reinit
 * refresh the counts from the state. The button opens a SupportVectorMachineDialog on the state's
 * SVM settings, and any failure goes to the parent wizard's doAbortCancel. loadDetails,
 * processUserInput and focusOnErrorField are empty, so clear has no effect.
 */
package oracle.dmt.dm4j.wizard.steps.miningsteps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.wizard.dialogs.SupportVectorMachineDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.RegressionAlgorithmState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class RegressionAlgorithmPanel extends DM4JStep
{
  RegressionAlgorithmState m_state;
  GridBagLayout gridBagLayout = new GridBagLayout();
  MultiLineLabel mlblStepDescription = new MultiLineLabel();

  JLabel lblAttributeCount = new JLabel();
  JLabel lblSelectedAttributeCountValue = new JLabel();
  JLabel lblCaseCount = new JLabel();
  JLabel lblCaseCountValue = new JLabel();
  JLabel lblAlgorithmTypes = new JLabel();

  JLabel lblAlgoSVM = new JLabel();
  JLabel lblSVMHint1 = new JLabel();
  JLabel lblSVMHint2 = new JLabel();
  JLabel lblSVMHint3 = new JLabel();
  JButton butSettingsSVM = new JButton();

  JLabel lblFiller = new JLabel();


  /**
   * The state must be stored before jbInit, and setCounts later reads it on each init; an
   * exception from jbInit is rethrown unchanged.
   */
  public RegressionAlgorithmPanel( WizardState wizardState,
                                 RegressionAlgorithmState algorithmWizState ) throws
      Exception
  {
    super( wizardState, algorithmWizState );
    try
    {
      m_state = algorithmWizState;
      jbInit();
    }
    catch ( Exception ex )
    {
      throw ( ex );
    }
  }

  /**
   * Row 0 is the description, row 1 the attribute count, row 2 the case count, row 3 the algorithm
   * label and SVM name, row 4 the hint, row 5 the settings button and row 6 the filler. Captions
   * sit in column 0 and values in column 1.
   */
  private void jbInit() throws Exception
  {
    this.setLayout( gridBagLayout );
    int rowCounter = 0;
    int columnCounter = 0;


    //pt : padding top
    int pt = 5;
    int pl = 10;
    int pb = 0;
    int pr = 10;
    int gridBagIpadx = 0;
    int gridBagIpady = 0;

    //Different indentations
    int indentRadio = 24;
    int topCountIndentation = 10;


    int preferredWidth = 60;
    /*-------------------------------------------
         STEP DESCRIPTION-------------------------------------------*/
    mlblStepDescription.setText(
        ResourceUtilities.getUILabel( "ALGORITHM_STEP_DESCRIPTION" ) );
    mlblStepDescription.setPreferredRows( 2 );
    mlblStepDescription.setPreferredColumns( preferredWidth );
    mlblStepDescription.setTextWrapper( WordWrapper.getTextWrapper() );

    this.add( mlblStepDescription,
              new GridBagConstraints( columnCounter, rowCounter, 2, 1, 1, 0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.BOTH,
                                      new Insets( pt, pl, pb, pr ),
                                      gridBagIpadx, gridBagIpady ) );

    rowCounter++;


    /*---------------------------------------------------------
      Attribute count Label
      --------------------------------------------------------*/
    columnCounter = 0;
    lblAttributeCount.setText(
        ResourceUtilities.getUILabel( "SELECTED_ATTRIBUTE_COUNT" ) );
    lblAttributeCount.setLabelFor( lblSelectedAttributeCountValue );

    // The top inset is pt + topCountIndentation = 5 + 10 = 15, which sets the count block apart
    // from the description.
    this.add( lblAttributeCount,
              new GridBagConstraints( columnCounter, rowCounter, 1, 1, 0, 0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets( pt + topCountIndentation,
                                                  pl, pb,
                                                  pr ), gridBagIpadx,
                                      gridBagIpady ) );

    columnCounter++;
    // weightx 1 with HORIZONTAL fill gives column 1 the spare width, so the values stretch while
    // the captions keep their size.
    this.add( lblSelectedAttributeCountValue,
              new GridBagConstraints( columnCounter, rowCounter, 1, 1, 1, 0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.HORIZONTAL,
                                      new Insets( pt + topCountIndentation,
                                                  pl, pb,
                                                  pr ), gridBagIpadx,
                                      gridBagIpady ) );

    rowCounter++;


    /*---------------------------------------------------------
      Case count Label
      --------------------------------------------------------*/
    columnCounter = 0;
    lblCaseCount.setText( ResourceUtilities.getUILabel( "SAMPLE_CASE_COUNT" ) );
    lblCaseCount.setLabelFor( lblCaseCountValue );

    this.add( lblCaseCount,
              new GridBagConstraints( columnCounter, rowCounter, 1, 1, 0, 0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets( pt, pl, pb, pr ),
                                      gridBagIpadx, gridBagIpady ) );

    columnCounter++;
    this.add( lblCaseCountValue,
              new GridBagConstraints( columnCounter, rowCounter, 1, 1, 1, 0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.HORIZONTAL,
                                      new Insets( pt, pl, pb, pr ),
                                      gridBagIpadx, gridBagIpady ) );

    rowCounter++;

    /*---------------------------------------------------------
      Algorithm selection Label
      --------------------------------------------------------*/
    columnCounter = 0;
    lblAlgorithmTypes.setText(
        ResourceUtilities.getUILabel( "ALGORITHM_STEP_ALGORITHM" ) );
    // Links the algorithm caption to the label that names the algorithm shown in column 1.
    lblAlgorithmTypes.setLabelFor( lblAlgoSVM );

    this.add( lblAlgorithmTypes,
              new GridBagConstraints( columnCounter, rowCounter, 1, 1, 0, 0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets( pt, pl, pb, pr ),
                                      gridBagIpadx, gridBagIpady ) );

    /*------------------------------------------------------------
      Algorithm name, hint and settings button
      -----------------------------------------------------------*/
    columnCounter = 1;
    // columnCounter stays at 1 from here, so the name, the hint and the button all line up in
    // column 1.
    lblAlgoSVM.setText(
        ResourceUtilities.getUILabel( "SVM_OPTION_NAME" ) );

    this.add( lblAlgoSVM,
              new GridBagConstraints( columnCounter, rowCounter, 2, 1, 0, 0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets( pt, pl,
                                                  pb, pr ), gridBagIpadx,
                                      gridBagIpady ) );

    rowCounter++;

    lblSVMHint1.setText( ResourceUtilities.getUILabel( "SVM_HINT1" ) );
    lblSVMHint1.setLabelFor( lblAlgoSVM );
    // A left inset of indentRadio (24) in place of pl (10) indents the hint under the algorithm
    // name.
    this.add( lblSVMHint1,
              new GridBagConstraints( columnCounter, rowCounter, 1, 1, 0, 0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.HORIZONTAL,
                                      new Insets( pt, indentRadio, pb, pr ),
                                      gridBagIpadx, gridBagIpady ) );

    rowCounter++;


    butSettingsSVM.setText(
        ResourceUtilities.getUILabel( "ALGORITHM_SETTINGS_BUTTON" ) );
    butSettingsSVM.setMnemonic(
        ResourceUtilities.getUIMnemonic( "ALGORITHM_SETTINGS_BUTTON" ) );
    butSettingsSVM.addActionListener( new ActionListener()
        {
          public void actionPerformed( ActionEvent event )
          {
            butSettings_actionPerformed( event );
          }
        } );

    // Uses the same 24-pixel indent as the hint, so the button lines up with it.
    this.add( butSettingsSVM,
              new GridBagConstraints( columnCounter, rowCounter, 1, 1, 0, 0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets( pt, indentRadio, pb, pr ),
                                      gridBagIpadx, gridBagIpady ) );

    rowCounter++;
    // columnCounter - 1 is 0, so the filler spans columns 0 and 1; its weights of 0.5 take the
    // leftover space below the button.
    this.add( lblFiller,
              new GridBagConstraints( columnCounter - 1, rowCounter, 2, 1,
                                      0.5, 0.5,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.BOTH,
                                      new Insets( pt, pl, pb, pr ),
                                      gridBagIpadx, gridBagIpady ) );

  }

  /**
   * Empty; the panel holds only labels and a button, so it has no input of its own to store.
   */
  protected void processUserInput()
  {
  }

  public void focusOnErrorField( Vector errors )
  {

  }

  public void init()
  {
    // setCounts runs on every init and reinit, so the counts show the state's current values each
    // time the step is shown.
    setCounts();
    loadDetails();
  }

  public void reinit()
  {
    this.init();
  }

  /**
   * Formats both numbers through DM4JNumericFormat before showing them;
   * getActiveAttributeCountExcludingTargets leaves out the target attributes.
   */
  protected void setCounts()
  {
    lblSelectedAttributeCountValue.setText(
        DM4JNumericFormat.format(m_state.getActiveAttributeCountExcludingTargets() ) );
    lblCaseCountValue.setText(
        DM4JNumericFormat.format( m_state.getCaseCount() ) );
  }

  protected void loadDetails()
  {

  }

  /**
   * Builds the dialog with the wizard's dialog as its parent and passes it the state's
   * SupportVectorMachine object. The dialog is not kept, and nothing is read back from it here.
   */
  protected void butSettings_actionPerformed( ActionEvent event )
  {
    try
    {
      new SupportVectorMachineDialog(
          getparentWizardState().getDialog(), this.m_state.getSupportVectorMachine() );
    }
    catch ( Exception ex )
    {
      // The error goes to the wizard state reached through m_state, while the dialog's parent
      // comes from this step's getparentWizardState.
      m_state.getparentWizardState().doAbortCancel( ex );
    }
  }

  /**
   * Calls loadDetails, which is empty, so clearing leaves the panel unchanged.
   */
  public void clear()
  {
    loadDetails();
  }
}
