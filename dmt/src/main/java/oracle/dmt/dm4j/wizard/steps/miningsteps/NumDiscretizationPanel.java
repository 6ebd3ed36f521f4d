/*
 * Lays out a wizard step that shows only a description text, fetched by resource key, above a
 * filler row. The step receives a NumDiscretizationState, but this class only stores it: init,
 * loadDefaultValues, processUserInput, focusOnErrorField and clear do nothing here, and no control
 * reads or writes the state.
 */
package oracle.dmt.dm4j.wizard.steps.miningsteps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.NumDiscretizationState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class NumDiscretizationPanel extends DM4JStep
{
  NumDiscretizationState m_state;
  GridBagLayout gridBagLayout = new GridBagLayout();
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  String m_panelDescriptionResourceKey;
  MultiLineLabel mlblFormatDescription = new MultiLineLabel();
  JLabel lblFiller = new JLabel();

  //control variables
  boolean m_ignoreSchemaComboEvent = false;
  boolean m_ignoreTableComboEvent = false;


  public NumDiscretizationPanel( WizardState wizardState, NumDiscretizationState numDiscretizationWizState,
                         String panelDescriptionResourceKey ) throws Exception
  {
    super( wizardState, numDiscretizationWizState );
    try
    {
      m_state = numDiscretizationWizState;
      // Must be set before jbInit, which uses it to fetch the description text.
      m_panelDescriptionResourceKey = panelDescriptionResourceKey;
      jbInit();
    }
    catch ( Exception ex )
    {
      // Rethrows unchanged, so construction fails with the original exception.
      throw ( ex );
    }
  }

  private void jbInit() throws Exception
  {
    // Two rows: row 0 is the description spanning two columns, and row 1 is a filler whose weighty
    // of 1.0 takes the remaining height.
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
        ResourceUtilities.getUILabel( m_panelDescriptionResourceKey ) );
    mlblStepDescription.setPreferredRows( 2 );
    mlblStepDescription.setMinimumRows( 2 );
    mlblStepDescription.setPreferredColumns( preferredWidth );

    mlblStepDescription.setTextWrapper( WordWrapper.getTextWrapper() );

    // weightx 1.0 with fill BOTH widens the description with the panel; weighty 0.0 keeps it at
    // two preferred rows.
    this.add( mlblStepDescription,
              new GridBagConstraints( columnCounter, rowCounter, 2, 1, 1.0, 0.0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.BOTH,
                                      new Insets( pt, pl,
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
  
  protected void processUserInput()
  {
  }

  public void focusOnErrorField( Vector errors )
  {
  }

  public void init()
  {
    //do nothing currently
  }

  public void reinit()
  {
    this.init();
  }

  protected void loadDefaultValues()
  {
    //do nothing currently
  }


  /**
   * Delegates to loadDefaultValues, which is empty, so clearing has no effect.
   */
  public void clear()
  {
    loadDefaultValues();
  }
 }
