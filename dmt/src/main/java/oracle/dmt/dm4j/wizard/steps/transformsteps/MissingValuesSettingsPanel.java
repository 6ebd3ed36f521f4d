package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.GridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.selection.OneDSelection;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.collection.Range;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesDataUsageState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Settings step of the missing values wizard for the numerical or the categorical attributes:
 * the attributes of the data usage step's model with their statistics and their treatment. The
 * strategy dialog sets the treatment of the attributes selected in the table. The subclasses
 * give the model, its columns and the dialog's panel.
 */
public abstract class MissingValuesSettingsPanel extends DM4JStep
{
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  SpreadTable    spreadTable = new SpreadTable();
  JButton        butStrategy = new JButton();
  JLabel         lblFiller = new JLabel();
  /**
   * The model shown in the table, or null before the first load.
   */
  private DiscretizeDataSource m_model = null;
  /** The row of the next button under the table's top. */
  protected int  m_buttonRow = 2;
  private Vector m_buttons = new Vector();

  public MissingValuesSettingsPanel(WizardStepState state) throws Exception
  {
    super(state);
    jbInit();
  }

  private void jbInit() throws Exception
  {
    mlblStepDescription.setText(ResourceUtilities.getUILabel(getDescriptionKey()));
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, 0, 0, 6, 1, GridBagConstraints.HORIZONTAL);

    // The table starts in row 2 and spans columns 0 to 4. The buttons go in column 5, from row 2
    // down.
    addComponent(spreadTable, GriddedPanel.COL1_CONTROL, 2, 0, 5, 5,
                 GridBagConstraints.WEST, GridBagConstraints.BOTH);

    butStrategy.setText(ResourceUtilities.getUILabel("MISSING_VALUES_STRATEGY_BUTTON"));
    butStrategy.setMnemonic(ResourceUtilities.getUIMnemonic("MISSING_VALUES_STRATEGY_BUTTON"));
    // Enabled only while rows are selected, since the dialog acts on the selected rows.
    butStrategy.setEnabled(false);
    butStrategy.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          butStrategy_actionPerformed();
        }
      });
    // The strategy button is always the first in the button column; subclass buttons follow it.
    addButton(butStrategy);
    addButtons();
    // the buttons share the width of the widest
    int width = 0;
    for (int i = 0; i < m_buttons.size(); i++)
      width = Math.max(width, ((JButton)m_buttons.elementAt(i)).getPreferredSize().width);
    // Every button gets the widest preferred width and the strategy button's height. For example,
    // buttons 80 and 120 wide both become 120 wide.
    ResourceUtilities.setTextBoxSize((JButton[])m_buttons.toArray(new JButton[0]), width,
                                     butStrategy.getPreferredSize().height);
    // The filler sits in row 6 of the button column. Buttons start at row 2, so a fifth button
    // would reach the filler's row.
    addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, 6, 5, 1, 1, GridBagConstraints.VERTICAL);
  }

  /**
   * Adds a button under the others, at the side of the table.
   */
  protected void addButton(JButton button)
  {
    m_buttons.add(button);
    addComponent(button, GriddedPanel.COL1_CONTROL, m_buttonRow++, 5, 1, 1,
                 GridBagConstraints.NORTH, GridBagConstraints.NONE);
  }

  /**
   * Adds the buttons a subclass has besides the strategy button; it runs in the constructor,
   * before the subclass's fields are set.
   */
  protected void addButtons()
  {
  }

  protected abstract String getDescriptionKey();

  /**
   * @return the model of the data usage step the page shows
   */
  protected abstract DiscretizeDataSource getModel(MissingValuesDataUsageState usageState);

  /**
   * @return the columns of the model shown; the others are hidden
   */
  protected abstract int[] getVisibleColumns();

  /**
   * @return the panel of the strategy dialog for the rows selected in the table
   */
  protected abstract JPanel createStrategyPanel(DM4JDialog dialog) throws Exception;

  protected abstract String getStrategyHelpTopic();

  /**
   * Writes into the rows never set the treatment they get (the model's default), so the table
   * shows it.
   */
  protected abstract void showTreatments();

  /**
   * Sets the painters of the model's columns that need one.
   */
  protected void setColumnPainters()
  {
  }

  /**
   * Null until loadDefaultValues has found a model.
   */
  public DiscretizeDataSource getModel()
  {
    return m_model;
  }

  public SpreadTable getSpreadTable()
  {
    return spreadTable;
  }

  public void init() throws Exception
  {
    loadDefaultValues();
  }

  public void reinit() throws Exception
  {
    init();
  }

  /**
   * Shows the model the data usage step built; a new one after the data usage step was left
   * again.
   */
  protected void loadDefaultValues() throws Exception
  {
    MissingValuesDataUsageState usageState =
      (MissingValuesDataUsageState)getparentWizardState().getStep(StepType.DATA_USAGE_STEP);
    DiscretizeDataSource model = getModel(usageState);
    // Without a model the page stays as it was, and the button state is not updated.
    if (model == null)
      return;
    // Only a new model rebuilds the table. A revisit with the same model keeps the table's layout
    // and selection.
    if (model != m_model)
    {
      m_model = model;
      // Treatments are written before the table gets the model, so the first paint already shows
      // them.
      showTreatments();
      spreadTable.setModels(m_model, m_model.getColumnDataSource(), m_model.getRowDataSource());
      setSpread();
    }
    // The button follows the selection the table holds now, which a revisit may have kept.
    enableButtons(spreadTable.getSelection());
  }

  protected void setSpread() throws Exception
  {
    int[] visibleColumns = getVisibleColumns();
    for (int column = 0; column < m_model.getColumnCount(); column++)
    {
      boolean visible = false;
      for (int i = 0; i < visibleColumns.length; i++)
        visible |= (visibleColumns[i] == column);
      spreadTable.setColumnVisible(column, visible);
    }
    setColumnPainters();

    Header header = spreadTable.getColumnHeader();
    if (header != null)
    {
      header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
      header.setCanMoveItems(false);
    }

    // Each new model gets a new selection manager. Its listener keeps the strategy button in step
    // with every selection change.
    GridSelectionManager selectionManager = new GeneralGridSelectionManager(0, 2, 0);
    selectionManager.addPropertyChangeListener(new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent e)
        {
          enableButtons((TwoDSelection)e.getNewValue());
        }
      });
    spreadTable.getGrid().setGridSelectionManager(selectionManager);

    Header rowHeader = spreadTable.getRowHeader();
    if (rowHeader != null)
    {
      rowHeader.setCanMoveItems(false);
      rowHeader.setCanResizeItems(false);
      rowHeader.setHeaderSelectionManager(new GeneralHeaderSelectionManager(2));
      // Row header width, in pixels.
      spreadTable.setRowHeaderWidth(50);
    }
  }

  /**
   * The strategy needs selected attributes.
   */
  protected void enableButtons(TwoDSelection selection)
  {
    // A missing selection, or one with no row ranges, disables the button.
    OneDSelection rows = (selection == null) ? null : selection.getRowSelection();
    Range[] ranges = (rows == null) ? null : rows.getRanges();
    butStrategy.setEnabled(ranges != null && ranges.length > 0);
  }

  /**
   * Opens the strategy dialog for the selected attributes; on OK it has written their treatment
   * into the model.
   */
  protected void butStrategy_actionPerformed()
  {
    try
    {
      // The dialog is owned by the wizard's dialog, with a fixed size of 480 by 260.
      DM4JDialog dialog = new DM4JDialog(getparentWizardState().getDialog(),
        ResourceUtilities.getUILabel("MISSING_VALUES_STRATEGY_DIALOG_TITLE"), 7);
      DialogUtilities.displayDialog(dialog, createStrategyPanel(dialog), new Dimension(480, 260),
                                    getStrategyHelpTopic());
      // Repainted once displayDialog returns, so the table shows whatever the dialog wrote.
      spreadTable.repaint();
    }
    catch (Exception ex)
    {
      // Any failure building or showing the dialog is passed to the wizard's doAbortCancel.
      getparentWizardState().doAbortCancel(ex);
    }
  }
}
