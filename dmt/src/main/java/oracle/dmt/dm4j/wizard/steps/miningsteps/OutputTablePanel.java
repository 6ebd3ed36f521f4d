/*
 * Wizard step that shows the output table's schema and, only when its state is an
 * AppliedOutputTableState, an editable table-name field. The constructor stores the state, narrows
 * it in setState and then builds the layout. The narrowed reference decides both which rows jbInit
 * adds and whether loadDefaultValues and processUserInput do anything. init and clear fill the
 * schema label and the name field from the state, and processUserInput writes the typed name back,
 * sending any exception to the wizard's doAbortCancel.
 */
package oracle.dmt.dm4j.wizard.steps.miningsteps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AppliedOutputTableState;
import oracle.dmt.dm4j.wizard.state.miningsteps.OutputTableState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class OutputTablePanel extends DM4JStep
{
  OutputTableState m_state;
  /**
   * The same object as m_state when that is an AppliedOutputTableState, otherwise null; each use
   * checks it for null first.
   */
  AppliedOutputTableState m_appliedOutputTableState;
  GridBagLayout gridBagLayout = new GridBagLayout();
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JLabel lblSchemaName = new JLabel();
  JLabel lblSchemaValue = new JLabel();
  JLabel lblAppliedTableName = new JLabel();
  JTextField txtAppliedTableName = new JTextField();

  String m_panelDescriptionResourceKey;
  JLabel lblFiller = new JLabel();
  //control variables
  boolean m_ignoreSchemaComboEvent = false;


  public OutputTablePanel( WizardState wizardState, OutputTableState outputTableWizState,
                         String panelDescriptionResourceKey ) throws Exception
  {
    super( wizardState, outputTableWizState );
    try
    {
      m_state = outputTableWizState;
      // Must run before jbInit, because jbInit reads m_appliedOutputTableState to decide whether
      // to add the table-name row.
      setState();
      m_panelDescriptionResourceKey = panelDescriptionResourceKey;
      jbInit();
    }
    catch ( Exception ex )
    {
      throw ( ex );
    }
  }

  private void setState() throws Exception
  {
    Class appliedOutputTableStateClass = AppliedOutputTableState.class;
    // isInstance returns false for null, so a null m_state also leaves m_appliedOutputTableState
    // null.
    if ( appliedOutputTableStateClass.isInstance( m_state ) )
    {
      m_appliedOutputTableState = (AppliedOutputTableState)m_state;
    }
    else
    {
      m_appliedOutputTableState = null;
    }
  }

  private void jbInit() throws Exception
  {
    // Row 0 holds the description across three columns. With an applied state, row 1 holds the
    // table-name label and field, and the schema row and filler follow in rows 2 and 3; without
    // one, they are rows 1 and 2.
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

    /*-------------------------------------------
     STEP DESCRIPTION-------------------------------------------*/
    mlblStepDescription.setText(
        ResourceUtilities.getUILabel( m_panelDescriptionResourceKey ) );
    // Three rows are reserved here, because this description is laid out without a preferred
    // column width.
    mlblStepDescription.setPreferredRows( 3 );
    mlblStepDescription.setMinimumRows( 3 );

    mlblStepDescription.setTextWrapper( WordWrapper.getTextWrapper() );

    this.add( mlblStepDescription,
              new GridBagConstraints( columnCounter, rowCounter, 3, 1, 1.0, 0.0,
                                     GridBagConstraints.WEST,
                                     GridBagConstraints.BOTH,
                                     new Insets( pt, pl,
                                                 pb, pr ), gridBagIpadx,
                                     gridBagIpady ) );


    if(m_appliedOutputTableState !=null)
    {
      //only for apply output table
      rowCounter++;

      /*-------------------------------------------
       Label for output table name
       -------------------------------------------*/
      columnCounter = 0;
      lblAppliedTableName.setText(ResourceUtilities.getUILabel("TABLE_ONLY_NAME"));
      lblAppliedTableName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("TABLE_ONLY_NAME"));
      // Ties the label's mnemonic to the text field, so pressing the mnemonic moves focus to the
      // field.
      lblAppliedTableName.setLabelFor(txtAppliedTableName);
      this.add( lblAppliedTableName,
                new GridBagConstraints( columnCounter, rowCounter, 1,
                                        1, 0.0, 0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets( pt,
                                                    pl, pb,
                                                    pr ),
                                        gridBagIpadx, gridBagIpady ) );

      /*-------------------------------------------
       Control for output table name
       -------------------------------------------*/
      columnCounter = 1;

      // weightx 0 with HORIZONTAL fill sizes the field to the width of column 1, which widens
      // because the schema value in that column has weightx 1.
      this.add( txtAppliedTableName,
                new GridBagConstraints( columnCounter, rowCounter,
                                        1, 1, 0, 0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets( pt,
                                                    pl, pb, pr ),
                                        gridBagIpadx, gridBagIpady ) );

    }

    rowCounter++;
    /*-------------------------------------------
     Label for schema name
     -------------------------------------------*/
    columnCounter = 0;
    lblSchemaName.setText(ResourceUtilities.getUILabel("SCHEMA_NAME"));
    lblSchemaName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("SCHEMA_NAME"));
    lblSchemaName.setLabelFor(lblSchemaValue);
    this.add( lblSchemaName,
              new GridBagConstraints( columnCounter, rowCounter, 1,
                                      1, 0.0, 0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.NONE,
                                      new Insets( pt,
                                                  pl, pb,
                                                  pr ),
                                      gridBagIpadx, gridBagIpady ) );

    /*-------------------------------------------
     Control for schema value
     -------------------------------------------*/
    columnCounter = 1;

    // weightx 1 gives column 1 all the spare horizontal space, which also stretches the table-name
    // field above it.
    this.add( lblSchemaValue,
              new GridBagConstraints( columnCounter, rowCounter, 1, 1, 1, 0.0,
                                      GridBagConstraints.WEST,
                                      GridBagConstraints.HORIZONTAL,
                                      new Insets( pt, pl, pb, pr ),
                                      gridBagIpadx, gridBagIpady ) );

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
   * Copies the typed table name into the applied state. With a plain OutputTableState nothing is
   * stored.
   */
  protected void processUserInput()
  {
    try
    {
      if ( m_appliedOutputTableState != null )
      {
        m_appliedOutputTableState.setOutputTableName( txtAppliedTableName.getText() );
      }
    }
    catch ( Exception ex )
    {
      // Any failure while storing the name is passed to the wizard state's doAbortCancel instead
      // of being thrown out of this method.
      m_wizardState.doAbortCancel( ex );
    }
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
   * With an applied state, shows its selected schema name and its current output table name;
   * otherwise the label and the field keep their existing text.
   */
  protected void loadDefaultValues()
  {
    if ( m_appliedOutputTableState != null )
    {
      lblSchemaValue.setText( m_appliedOutputTableState.getSelectedSchemaName() );
      txtAppliedTableName.setText( m_appliedOutputTableState.getOutputTableName() );
    }
  }

  /**
   * Reloads both values from the state, which replaces any name typed but not yet stored.
   */
  public void clear()
  {
    loadDefaultValues();
  }
}
