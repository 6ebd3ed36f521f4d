/*
 * Binning settings panel for one attribute row that lets the user choose equal-width or quantile
 * binning and a bin count. jbInit lays out the description, the two mutually exclusive options and
 * the bin count field, then calls loadState, which selects an option from the settings state.
 * processUserInput compares the new bin count and strategy with what is already stored. It
 * rewrites the model row and flags recalculation only when they differ.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;

public class GenerateBinBoundsPanel extends EqualBinningSettingsPanel
{
  private JRadioButton        optEqualWidth;
  private JRadioButton        optQuantile;
  private ButtonGroup         groupBinning;
  private JPanel              pnlBinningStrategy;
  private int                 m_nSelectedRow;

  public GenerateBinBoundsPanel(DM4JDialog modalWizardDialog, WizardState settingsState, SpreadTable propertySheet) throws Exception
  {
    super(modalWizardDialog, settingsState, propertySheet);
  }

  protected void jbInit() throws Exception
  {
    optEqualWidth      = new JRadioButton();
    optQuantile        = new JRadioButton();
    groupBinning       = new ButtonGroup();
    // One row of three cells. Only two options are added, so the third cell stays empty.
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
    optQuantile.setText(
      ResourceUtilities.getUILabel("BINNING_STRATEGY_QTILE_BINNING_OPTION"));
    groupBinning.add(optQuantile);
    optQuantile.setMnemonic(ResourceUtilities.getUIMnemonic("BINNING_STRATEGY_QTILE_BINNING_OPTION"));

    addFilledComponent(pnlBinningStrategy, (COL1_INDENTED1_LABEL),row++,0,5,1,1);
    pnlBinningStrategy.add(optEqualWidth);
    pnlBinningStrategy.add(optQuantile);

    addFilledComponent(pnlNumberOfBins, (COL1_INDENTED1_LABEL),row++,0,1,1,1);
    lblNumberOfBins.setText(ResourceUtilities.getUILabel("BINNING_STRATEGY_NUMBER_OF_BINS_SPECIFY"));
    lblNumberOfBins.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("BINNING_STRATEGY_NUMBER_OF_BINS_SPECIFY"));

    txtNumberOfBins.setDecimal(true);
    txtNumberOfBins.setColumns(10);
    lblNumberOfBins.setLabelFor(txtNumberOfBins);
    pnlNumberOfBins.add(lblNumberOfBins);
    pnlNumberOfBins.add(txtNumberOfBins);

    addOKHelpCancelListeners();
    loadState();
  }

  protected void loadState() throws Exception
  {
    super.loadState();
    // The strategy is read and written for the first row of the first selected range only.
    m_nSelectedRow = m_range[0].getLowerLimit();

     optEqualWidth.setSelected(!m_settingsState.isQtileBinning());
     optQuantile.setSelected(m_settingsState.isQtileBinning());
  }

  /**
   * Skips recalculation only when the model already holds a bin count equal to the new one and
   * both the stored and the chosen strategy are quantile. Example: stored quantile with 10 bins,
   * and the user keeps quantile and 10, gives no recalculation. Choosing 12 bins, or equal width
   * with 10, sets recalculate and writes the selected strategy for the row.
   */
  protected void processUserInput()
  {
    int numberOfBins = m_settingsState.getCurrentNumberOfBins();

    Integer prevNumberOfBins = m_dataSourcemodel.getNumberOfBins(m_nSelectedRow);
    if(prevNumberOfBins!=null && prevNumberOfBins.intValue()==numberOfBins && 
       true==m_settingsState.isQtileBinning() && true==optQuantile.isSelected() )
      m_settingsState.setRecalculate(false);
    else
    {
      m_settingsState.setRecalculate(true);

      if(optEqualWidth.isSelected())
      {
        m_settingsState.setEqualWidthBinning();
        m_dataSourcemodel.setEqualWidthBinning(m_nSelectedRow,numberOfBins);
      }
      else if(optQuantile.isSelected())
      {
        m_settingsState.setQtileBinning();
        m_dataSourcemodel.setQtileBinning(m_nSelectedRow,numberOfBins);
      }
    }
  }
}
