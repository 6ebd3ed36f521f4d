/*
 * Builds a wizard step that shows a description, a question and two grouped radio buttons for
 * min-max or z-score normalization, and keeps a NormalizationState in step with them. The
 * constructor stores the state and the description key, then jbInit lays the controls out as
 * single rows in a GridBag grid. Each button click copies both selection flags into the state.
 * init and reinit go the other way and set the buttons from the state. processUserInput,
 * focusOnErrorField and clear do nothing, so the state changes only on clicks.
 */
package oracle.dmt.dm4j.wizard.steps.miningsteps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.NormalizationState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class NormalizationPanel extends DM4JStep
{
  /**
   * State that the buttons are loaded from in loadDefaultValues and written to on each click;
   * loadDefaultValues skips its work when this is null.
   */
  NormalizationState m_state;
  GridBagLayout gridBagLayout = new GridBagLayout();
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  /**
   * Resource key for the step description text; jbInit passes it to ResourceUtilities.getUILabel.
   */
  String m_panelDescriptionResourceKey;
  MultiLineLabel mlblFormatDescription = new MultiLineLabel();
  JRadioButton optMinMax = new JRadioButton();
  JRadioButton optZScore = new JRadioButton();
  /**
   * Holds both radio buttons, so selecting one deselects the other.
   */
  ButtonGroup groupNormOptions = new ButtonGroup();
  MultiLineLabel mlblBinningDescription = new MultiLineLabel();
  /**
   * Empty label in the last row whose weighty of 1.0 takes the spare vertical space, keeping the
   * rows above packed at the top.
   */
  JLabel lblFiller = new JLabel();

  public NormalizationPanel( WizardState wizardState, NormalizationState normalizationWizState,
                         String panelDescriptionResourceKey ) throws Exception
  {
    super( wizardState, normalizationWizState );
    try
    {
      m_state = normalizationWizState;
      // Must be assigned before jbInit runs, because jbInit reads it to fetch the description
      // text.
      m_panelDescriptionResourceKey = panelDescriptionResourceKey;
      jbInit();
    }
    catch ( Exception ex )
    {
      // Rethrows the same exception, so a layout failure makes construction fail.
      throw ( ex );
    }
  }

  private void jbInit() throws Exception
  {
    // Rows are placed by incrementing rowCounter: 0 is the step description, 1 the question, 2
    // min-max, 3 z-score and 4 the filler; every row starts in column 0 and spans two columns.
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
    int indentOptions = 10;
    int descriptionTopSpacing = 10;
    int preferredWidth = 60;

    /*-------------------------------------------
     STEP DESCRIPTION-------------------------------------------*/
    mlblStepDescription.setText(
        ResourceUtilities.getUILabel(m_panelDescriptionResourceKey) );
    mlblStepDescription.setPreferredRows( 2 );
    mlblStepDescription.setMinimumRows( 2 );
    mlblStepDescription.setPreferredColumns( preferredWidth );
    mlblStepDescription.setTextWrapper( WordWrapper.getTextWrapper() );
    // weightx 1.0 with fill BOTH lets the description widen with the panel, while weighty 0.0
    // keeps it at its two preferred rows.
    this.add( mlblStepDescription,
              new GridBagConstraints( columnCounter, rowCounter, 2, 1, 1.0, 0.0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.BOTH,
                                      new Insets( pt, pl,
                                                  pb, pr ), gridBagIpadx,
                                      gridBagIpady ) );

    rowCounter++;
    /*-------------------------------------------
     FORMAT DESCRIPTION-------------------------------------------*/
    int descriptionGridY = rowCounter;
    int descriptionGridX = columnCounter; //<column counter is not incremented
    mlblFormatDescription.setText(
        ResourceUtilities.getUILabel( "NORMALIZATION_OPTIONS_QUESTION" ) );
    mlblFormatDescription.setPreferredRows( 1 );
    mlblFormatDescription.setMinimumRows( 1 );
    mlblFormatDescription.setPreferredColumns( preferredWidth );
    // The top inset of 10 separates the question from the description and the bottom inset of 10
    // separates it from the buttons; fill NONE keeps it at its preferred size.
    this.add( mlblFormatDescription,
              new GridBagConstraints( descriptionGridX,
                                      descriptionGridY, 2, 1, 1.0, 0.0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets( descriptionTopSpacing,
                                                  pl,
                                                  indentOptions, pr ),
                                      gridBagIpadx, gridBagIpady ) );

    rowCounter++;

    /*-------------------------------------------
     NORMALIZATION OPTION min-max SELECT-------------------------------------------*/
    int minMaxOptionGridY = rowCounter;
    int minMaxOptionGridX = columnCounter; //<column counter is not incremented
    optMinMax.setText(
        ResourceUtilities.getUILabel( "NORMALIZATION_MINMAX_OPTION" ) );
    groupNormOptions.add( optMinMax );
    optMinMax.setMnemonic(
        ResourceUtilities.getUIMnemonic( "NORMALIZATION_MINMAX_OPTION" ) );
    // Both buttons share one handler because selecting either one changes the state of the other.
    optMinMax.addActionListener( new ActionListener()
        {
          public void actionPerformed( ActionEvent event )
          {
            opt_actionPerformed( event );
          }
        } );
    // The left inset is pl + indentRadio = 10 + 24 = 34, which indents the buttons under the
    // question.
    this.add( optMinMax,
              new GridBagConstraints( minMaxOptionGridX,
                                      minMaxOptionGridY, 2, 1, 0.0,
                                      0.0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets( pt,
                                                  pl + indentRadio,
                                                  pb, pr ), gridBagIpadx,
                                      gridBagIpady ) );

    rowCounter++;
    /*-------------------------------------------
     NORMALIZATION OPTION z score SELECT-------------------------------------------*/
    int zScoreOptionGridY = rowCounter;
    int zScoreOptionGridX = columnCounter; //<column counter is not incremented

    optZScore.setText(
        ResourceUtilities.getUILabel( "NORMALIZATION_ZSCORE_OPTION" ) );
    groupNormOptions.add( optZScore );
    optZScore.setMnemonic(
        ResourceUtilities.getUIMnemonic( "NORMALIZATION_ZSCORE_OPTION" ) );
    optZScore.addActionListener( new ActionListener()
        {
          public void actionPerformed( ActionEvent event )
          {
            opt_actionPerformed( event );
          }
        } );
    this.add( optZScore,
              new GridBagConstraints( zScoreOptionGridX,
                                      zScoreOptionGridY, 2, 1, 0.0,
                                      0.0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets( pt,
                                                  pl + indentRadio,
                                                  pb, pr ), gridBagIpadx,
                                      gridBagIpady ) );

    rowCounter++;

        /*-------------------------------------------
         BOTTOM FILLER-------------------------------------------*/
    this.add( lblFiller,
              new GridBagConstraints( columnCounter, rowCounter, 2, 1,
                                      1.0, 1.0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.BOTH,
                                      new Insets( pt, pl, pb, pr ),
                                      gridBagIpadx, gridBagIpady ) );
  }

  /**
   * Runs after the group has updated the buttons, so it reads both and stores both flags. Clicking
   * z-score, for example, stores min-max false and z-score true.
   */
  protected void opt_actionPerformed( ActionEvent event )
  {
    // normalized min-max
    boolean bNormMinMax = optMinMax.isSelected();
    boolean bNormZScore = optZScore.isSelected();
    m_state.setMinMaxSelected( bNormMinMax );
    m_state.setZScoreSelected( bNormZScore );
  }

  /**
   * Left empty because opt_actionPerformed already writes each choice into the state as it is
   * made.
   */
  protected void processUserInput()
  {
  }



  public void focusOnErrorField( Vector errors )
  {
  }

  public void init()
  {
    loadDefaultValues();
  }

  public void reinit()
  {
    this.init();
  }

  /**
   * Sets the buttons from the state's flags. Min-max is set first, so if both flags are true the
   * group lets only the later z-score button stay selected.
   */
  protected void loadDefaultValues()
  {
    if ( m_state != null )
    {
      optMinMax.setSelected( m_state.isMinMaxSelected() );
      optZScore.setSelected( m_state.isZScoreSelected() );
    }
  }


  /**
   * Changes neither the buttons nor the state.
   */
  public void clear()
  {
  }
}
