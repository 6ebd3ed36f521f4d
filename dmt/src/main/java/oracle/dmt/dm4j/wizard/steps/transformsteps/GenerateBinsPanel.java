/*
 * Binning settings panel for one attribute row that chooses between equal-width and winsorized
 * binning, with a bin count and a tail percent. loadState picks the option from the tail percent
 * the data model holds for the row. The option listeners keep the tail percent field enabled only
 * for winsorizing. processUserInput writes the bin count, tail percent and chosen strategy to the
 * model and flags recalculation, unless both values match what the model already holds.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;

public class GenerateBinsPanel extends WinsorizeBinningSettingsPanel
{
  JRadioButton        optEqualWidth;
  JRadioButton        optWinsorize;
  ButtonGroup         groupBinning;
  JPanel              pnlBinningStrategy;
  int                 m_nSelectedRow;

  public GenerateBinsPanel(DM4JDialog modalWizardDialog, WizardState settingsState, SpreadTable propertySheet) throws Exception
  {
    super(modalWizardDialog, settingsState, propertySheet);
  }

  protected void jbInit() throws Exception
  {
    // GridLayout(1,2,5,0) puts the tail percent label and field side by side with a 5 pixel
    // horizontal gap.
    pnlTailPercent = new JPanel(new GridLayout(1,2,5,0));
    lblTailPercent = new JLabel();
    txtTailPercent = new WinsorizeBinningSettingsPanel.TailPercentTextField();
    optEqualWidth      = new JRadioButton();
    optWinsorize       = new JRadioButton();
    groupBinning       = new ButtonGroup();
    pnlBinningStrategy = new JPanel(new GridLayout(1,3));

    int row = 0;

    mlblStepDescription.setText(
      ResourceUtilities.getUILabel("BINNING_STRATEGY_DIALOG_DESCRIPTION"));
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    addFilledComponent(mlblStepDescription, (TOP_DESC),row++,0,5,1,1);

    optEqualWidth.setText(
      ResourceUtilities.getUILabel("BINNING_STRATEGY_EQUAL_WIDTH_OPTION"));
    groupBinning.add(optEqualWidth);
    optEqualWidth.setMnemonic(ResourceUtilities.getUIMnemonic("BINNING_STRATEGY_EQUAL_WIDTH_OPTION"));
    optEqualWidth.addActionListener(new ActionListener()
                                    {
      public void actionPerformed(ActionEvent e)
      {
         optBin_actionPerformed(e);
      }
    });

    optWinsorize.setText(
      ResourceUtilities.getUILabel("BINNING_STRATEGY_WINSORIZE_OPTION"));
    groupBinning.add(optWinsorize);
    optWinsorize.setMnemonic(ResourceUtilities.getUIMnemonic("BINNING_STRATEGY_WINSORIZE_OPTION"));
    optWinsorize.addActionListener(new ActionListener() 
                                      {
      public void actionPerformed(ActionEvent e)
      {
        optBin_actionPerformed(e);
      }
    });

    addFilledComponent(pnlBinningStrategy, (COL1_INDENTED1_LABEL),row++,0,5,1,1);
    pnlBinningStrategy.add(optEqualWidth);
    pnlBinningStrategy.add(optWinsorize);

    addFilledComponent(pnlNumberOfBins, (COL1_INDENTED1_LABEL),row++,0,1,1,1);
    lblNumberOfBins.setText(ResourceUtilities.getUILabel("BINNING_STRATEGY_NUMBER_OF_BINS_SPECIFY"));
    lblNumberOfBins.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("BINNING_STRATEGY_NUMBER_OF_BINS_SPECIFY"));

    txtNumberOfBins.setDecimal(true);
    txtNumberOfBins.setColumns(10);
    lblNumberOfBins.setLabelFor(txtNumberOfBins);
    pnlNumberOfBins.add(lblNumberOfBins);
    pnlNumberOfBins.add(txtNumberOfBins);

    // Uses row without incrementing it, so tail percent is the last row, row 3.
    addFilledComponent(pnlTailPercent, (COL1_INDENTED1_LABEL),row,0,1,1,1);
    lblTailPercent.setText(ResourceUtilities.getUILabel("BINNING_STRATEGY_TAIL_PERCENT")); 

    txtTailPercent.setDecimal(true);
    txtTailPercent.setColumns(10);
    lblTailPercent.setLabelFor(txtTailPercent);
    pnlTailPercent.add(lblTailPercent);
    pnlTailPercent.add(txtTailPercent);

    addOKHelpCancelListeners();
    loadState();
  }

  protected void loadState() throws Exception
  {
    super.loadState();
    m_nSelectedRow = m_range[0].getLowerLimit();

    // A stored tail percent above zero selects winsorize. A null or zero value falls back to equal
    // width with the tail field disabled. The field's enabled state is not touched when winsorize
    // is selected.
    Double tailPercent =  m_dataSourcemodel.getTailPercent(m_nSelectedRow);
    if (tailPercent != null && tailPercent > 0)
      optWinsorize.setSelected(true);
    else {
      optEqualWidth.setSelected(true);
      txtTailPercent.setEnabled(false); 
    }
  }
  
  /**
   * Both radio buttons share this handler. It rereads which button is selected rather than
   * inspecting the event.
   */
  private void optBin_actionPerformed(ActionEvent e)
  {
    if (this.optEqualWidth.isSelected())
      setUIComponentsForEqualWidth();
    else if (this.optWinsorize.isSelected())
      setUIComponentsForWinsorize();
  }
  
  /**
   * Disables the field and sets it to 0.0. Once that value reaches the model, loadState reads it
   * as equal width.
   */
  private void setUIComponentsForEqualWidth() {     
      txtTailPercent.setEnabled(false);
      txtTailPercent.setText("0.0");
  }
   
  private  void setUIComponentsForWinsorize() {
      txtTailPercent.setEnabled(true);
  }
 
  /**
   * Recalculation is skipped only when the model has both a bin count and a tail percent for the
   * row and they equal the new values. The chosen strategy is not part of that check. Example:
   * stored 10 bins and 5.0, new 10 and 5.0, gives no recalculation. New 10 and 2.5 stores both
   * values, sets recalculate and applies the selected strategy.
   */
  protected void processUserInput()
  {
    int numberOfBins = m_settingsState.getCurrentNumberOfBins();

    Integer prevNumberOfBins = m_dataSourcemodel.getNumberOfBins(m_nSelectedRow);
    double tailPercent = m_settingsState.getCurrentTailPercent();
    Double prevTailPercent = m_dataSourcemodel.getTailPercent(m_nSelectedRow);

    // prevTailPercent is unboxed here, so this compares the numbers, not the Double objects.
    if(prevNumberOfBins!=null && prevNumberOfBins.intValue()==numberOfBins && prevTailPercent != null && prevTailPercent == tailPercent)
      m_settingsState.setRecalculate(false);
    else
    {
      // Bin count and tail percent are stored before the strategy call, whichever option is
      // selected.
      m_dataSourcemodel.setNumberOfBins(m_nSelectedRow,numberOfBins);
      m_dataSourcemodel.setTailPercent(m_nSelectedRow,tailPercent);
      
      m_settingsState.setRecalculate(true);
      if (optEqualWidth.isSelected())
        m_dataSourcemodel.setEqualWidthBinning(m_nSelectedRow, numberOfBins);
      else if(optWinsorize.isSelected()) 
        m_dataSourcemodel.setWinsorizeBinning(m_nSelectedRow, numberOfBins);
    }
  }
}
