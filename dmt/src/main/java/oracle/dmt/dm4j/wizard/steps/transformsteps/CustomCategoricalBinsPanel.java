/*
 * The constructor takes the categorical settings state and the categorical data source from two
 * wizard steps, loads the column's current bins into m_tableModel with their SQL quoting removed,
 * and then builds the UI around that model. New and Edit open nested dialogs whose panels work on
 * the same table model, and Delete empties the selected bin. When the parent dialog reports OK and
 * at least one bin exists, processUserInput writes the bins back to the data source with their
 * quoting restored, marks the column binned, rebuilds its view definition over a new connection,
 * and invalidates the settings state.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.CategoricDiscretizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CategoricBinBoundary;
import oracle.dmt.dm4j.wizard.state.transformsteps.CategoricBinBoundaryTableModel;
import oracle.dmt.dm4j.wizard.state.transformsteps.CategoricalDiscretizationSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationDataUsageState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.DiscretizeSettingsStateError;
import oracle.dmt.odm.binning.BinningType;
import oracle.dmt.odm.binning.CategoricBin;

/**
 * Dialog panel that defines the bins of one categorical column by hand: each bin has a name and
 * the values it holds; the values no bin holds go to the bin of all others. It starts from the
 * bins the column has (its top N values, say). New bins are added and bins edited in their own
 * dialogs; OK gives the column these bins.
 */
public class CustomCategoricalBinsPanel extends GriddedPanel
{
  protected DM4JDialog                             m_parentDialog;
  protected WizardState                            m_state;
  protected CategoricalDiscretizationSettingsState m_settingsState;
  protected CategoricDiscretizeDataSource          m_dataSourcemodel;
  /** The row of the column in the categorical model. */
  protected int                                    m_row;
  /**
   * Every distinct value of the column, read once in the constructor; New offers only the values
   * that no bin holds yet.
   */
  protected Vector                                 m_distinctValues;
  /**
   * Holds the bins with unquoted values; it is shared with the New and Edit panels, which change
   * it in place.
   */
  protected CategoricBinBoundaryTableModel         m_tableModel = new CategoricBinBoundaryTableModel();

  protected MultiLineLabel mlblStepDescription = new MultiLineLabel();
  protected JTable         tblBins = new JTable();
  protected JButton        butNew = new JButton();
  protected JButton        butEdit = new JButton();
  protected JButton        butDelete = new JButton();

  public CustomCategoricalBinsPanel(DM4JDialog dialog, WizardState state, int row) throws Exception
  {
    super();
    m_parentDialog = dialog;
    m_state = state;
    m_row = row;
    // The cast assumes the wizard's second settings step is a categorical discretization step; any
    // other step type throws ClassCastException.
    m_settingsState = (CategoricalDiscretizationSettingsState)state.getStep(StepType.SETTING_STEP_2);
    m_dataSourcemodel =
      ((DiscretizationDataUsageState)state.getStep(StepType.DATA_USAGE_STEP)).getCategoricModel();
    m_distinctValues = m_dataSourcemodel.getDistinctValues(row);
    // The model is filled before jbInit binds the table to it.
    loadState();
    jbInit();
  }

  /**
   * The bins the column has now.
   */
  protected void loadState()
  {
    Vector bins = m_dataSourcemodel.getBinBounds(m_row);
    // A column with no bins yet starts with an empty table.
    if (bins == null)
      return;
    for (int i = 0; i < bins.size(); i++)
    {
      // the model keeps the values quoted for SQL (quotes doubled), the table as they are
      CategoricBin bin = (CategoricBin)bins.elementAt(i);
      Vector values = new Vector();
      for (int k = 0; k < bin.getValues().size(); k++)
        values.add(TransformsDirector.getReplacedString((String)bin.getValues().elementAt(k), "''", "'"));
      m_tableModel.addEntry(new CategoricBinBoundary(bin.getCategory(), values));
    }
  }

  protected void jbInit() throws Exception
  {
    mlblStepDescription.setText(ResourceUtilities.getUILabel("CUSTOM_CATEGORICAL_BINS_DIALOG_DESCRIPTION",
      new Object[] { m_dataSourcemodel.getAttributeName(m_row) }));
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, 0, 0, 2, 1, GridBagConstraints.HORIZONTAL);

    tblBins.setModel(m_tableModel);
    tblBins.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane scroller = new JScrollPane(tblBins);
    scroller.setPreferredSize(new Dimension(300, 150));
    // The table sits in column 0 and spans rows 1 to 4; the buttons fill rows 1 to 3 of column 1.
    addComponent(scroller, GriddedPanel.COL1_CONTROL, 1, 0, 1, 4,
                 GridBagConstraints.WEST, GridBagConstraints.BOTH);

    JButton[] buttons = { butNew, butEdit, butDelete };
    String[] keys = { "NEW_BUTTON", "EDIT_BUTTON", "DELETE_BUTTON" };
    for (int i = 0; i < buttons.length; i++)
    {
      buttons[i].setText(ResourceUtilities.getUILabel(keys[i]));
      buttons[i].setMnemonic(ResourceUtilities.getUIMnemonic(keys[i]));
      // Button i goes to row 1 + i, so New, Edit and Delete stand in rows 1, 2 and 3.
      addComponent(buttons[i], GriddedPanel.COL1_CONTROL, 1 + i, 1, 1, 1,
                   GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL);
    }
    // An empty label in row 4 takes the spare vertical space, which keeps the buttons at the top.
    addFilledComponent(new JLabel(), GriddedPanel.COL1_LABEL, 4, 1, 1, 1, GridBagConstraints.VERTICAL);

    butNew.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        butNew_actionPerformed();
      }
    });
    butEdit.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        butEdit_actionPerformed();
      }
    });
    butDelete.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Delete works by taking each value of the selected bin out of the model; the values are
        // copied first so the loop never walks a list that the removal may change.
        int row = tblBins.getSelectedRow();
        if (row != -1)
        {
          Vector values = new Vector(m_tableModel.getFieldEntry(row).getBinVectorValues());
          for (int i = 0; i < values.size(); i++)
            m_tableModel.removeValueFromEntry((String)values.elementAt(i));
        }
      }
    });

    // The panel listens to the parent dialog's own buttons; only the "ok" command is handled.
    m_parentDialog.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        m_parentDialog_actionPerformed(e);
      }
    });
  }

  /**
   * A new bin of one of the values no bin holds yet.
   */
  protected void butNew_actionPerformed()
  {
    try
    {
      DM4JDialog dialog = new DM4JDialog(m_parentDialog,
        ResourceUtilities.getUILabel("ADDING_NEW_CATEGORICAL_BIN_DIALOG_TITLE"), 7);
      // The selected row, which is -1 when nothing is selected, is passed on together with the
      // values no bin holds yet.
      AddNewCategoricalBinPanel panel = new AddNewCategoricalBinPanel(dialog, m_state, m_tableModel,
        tblBins.getSelectedRow(), m_tableModel.getUnAssignedDistictValues(m_distinctValues));
      DialogUtilities.displayDialog(dialog, panel, null, "dm4j_xform_binning_custom_html");
    }
    catch (Exception ex)
    {
      // Any failure while building or showing the nested dialog aborts the wizard through its
      // state.
      m_state.doAbortCancel(ex);
    }
  }

  /**
   * The selected bin: its name and values. Values taken out of it hold no bin afterwards.
   */
  protected void butEdit_actionPerformed()
  {
    int row = tblBins.getSelectedRow();
    if (row == -1)
      return;
    try
    {
      CategoricBinBoundary edited = m_tableModel.getFieldEntry(row);
      String dataType = m_dataSourcemodel.getDataType(m_row);
      // True only for the NUMBER and FLOAT data types, compared case-insensitively; VARCHAR2, for
      // example, gives false.
      boolean numeric = "NUMBER".equalsIgnoreCase(dataType) || "FLOAT".equalsIgnoreCase(dataType);
      DM4JDialog dialog = new DM4JDialog(m_parentDialog,
        ResourceUtilities.getUILabel("CUSTOM_EDIT_BINNING_STRATEGY"), 7);
      CustomCategoricalEditBinsPanel panel =
        new CustomCategoricalEditBinsPanel(dialog, m_state, tblBins, row, m_distinctValues, numeric);
      DialogUtilities.displayDialog(dialog, panel, new Dimension(520, 400), "dm4j_xform_binning_custom_html");
      // On cancel the table is left exactly as it was.
      if (dialog.isOk())
      {
        // the edited bin is added again as a new bin; what is left of the old one goes
        Vector left = new Vector(edited.getBinVectorValues());
        for (int i = 0; i < left.size(); i++)
          m_tableModel.removeValueFromEntry((String)left.elementAt(i));
      }
    }
    catch (Exception ex)
    {
      m_state.doAbortCancel(ex);
    }
  }

  /**
   * On OK the column gets the bins of the table, binned custom.
   */
  protected void m_parentDialog_actionPerformed(ActionEvent e)
  {
    // Any command other than "ok", such as cancel, is ignored.
    if (!"ok".equals(e.getActionCommand()))
      return;
    Vector validations = new Vector();
    // A table with no bins is reported as a validation error, and processUserInput runs only when
    // displayValidations returns true.
    if (m_tableModel.getRowCount() == 0)
      validations.add(new StateValidation(DiscretizeSettingsStateError.DISCRETIZE_EMPTY_BIN_VALUE));
    if (DialogUtilities.displayValidations(validations, (DM4JEvent)e, m_parentDialog))
      processUserInput();
  }

  protected void processUserInput()
  {
    // The state takes the table model and hands the bins back as CategoricBin objects; the cast
    // below relies on that.
    m_settingsState.setCurrentBinBoundaries(m_tableModel);
    Vector bins = new Vector();
    for (int i = 0; i < m_settingsState.getCurrentBinBoundaries().size(); i++)
    {
      CategoricBin bin = (CategoricBin)m_settingsState.getCurrentBinBoundaries().elementAt(i);
      Vector values = new Vector();
      for (int k = 0; k < bin.getValues().size(); k++)
        values.add(TransformsDirector.getReplacedString((String)bin.getValues().elementAt(k), "'", "''"));
      bins.add(new CategoricBin(bin.getCategory(), values));
    }
    m_settingsState.setCurrentNumberOfBins(bins.size());
    // a categorical column's bins are top-N bins to the model, whoever chose their values: only
    // those get a view definition of their own
    m_dataSourcemodel.markAttributeBinned(m_row, BinningType.TOPN, bins.size());
    m_dataSourcemodel.setNumberOfBins(m_row, bins.size());
    m_dataSourcemodel.setBinBounds(m_row, bins);
    // The connection is opened only for the view definition, and the finally block closes it,
    // ignoring any error on close.
    Connection conn = null;
    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      // Only this column's row is passed, so only its view definition is built.
      m_dataSourcemodel.getViewDefinition(conn, new int[] { m_row }, true);
    }
    catch (Exception ex)
    {
      // On failure the wizard is aborted, but the bin count and bounds already set on the data
      // source stay in place.
      m_state.doAbortCancel(ex);
    }
    finally
    {
      try
      {
        if (conn != null)
          conn.close();
      }
      catch (Exception ex)
      {
      }
    }
    // Runs even after a failure above, so the settings state is always invalidated once OK has
    // been accepted.
    m_settingsState.invalidate();
  }
}
