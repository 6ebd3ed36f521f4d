/*
 * Shows the numeric attributes of an outlier transform as rows of a spreadsheet table and lets the
 * user set, clear, restore or generate outlier cutoffs per attribute. On init or reinit,
 * loadDefaultValues takes the numeric model from the data-usage step, binds it to the table and
 * calls setSpread to set painters, hidden columns, header behaviour, the selection manager and
 * column widths. The grid selection manager reports changes to propertyChange, which enables the
 * strategy and histogram buttons from the current row selection. Column widths are kept either as
 * pixels or as percentages of the viewport width, and the Resizer recomputes them whenever the
 * enclosing container is resized.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.GridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.StandardHeaderKeyHandler;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.selection.OneDSelection;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.collection.Range;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.datasources.CDSOutlierDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.OutlierDiscretizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transforms.OutlierDiscretizeState;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierSettingsState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.GenerateDefaultsDialog;
import oracle.dmt.dm4j.wizard.steps.commonsteps.HistogramDialog;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;

public class OutlierSettingsPanel extends DM4JStep implements ItemListener, PropertyChangeListener
{
  /**
   * Step state; every reach to the parent wizard (dialog, busy flag, launch point, abort) goes
   * through it.
   */
  OutlierSettingsState          m_state;

  MultiLineLabel                mlblStepDescription = new MultiLineLabel();
  JScrollPane                   paneSpread          = new JScrollPane();
  SpreadTable                   spreadTable         = new SpreadTable();
  JButton                       butCustom           = new JButton();
  JButton                       butStdev            = new JButton();
  JButton                       butPercent          = new JButton();
  JButton                       butValue            = new JButton();
  JButton                       butHistogram        = new JButton();
  JButton                       butRestore          = new JButton();
  JButton                       butClear            = new JButton();

  /**
   * Numeric model from the data-usage step, assigned in loadDefaultValues; it stays null until
   * init has run, and the restore and clear handlers read it directly.
   */
  private OutlierDiscretizeDataSource m_model = null;
  /**
   * The Resizer currently attached to the grandparent container; setColumnWidths removes it before
   * adding a new one so only one is registered at a time.
   */
  private ComponentAdapter      m_componentListener = null;
  JLabel                        lblFiller           = new JLabel();

  /**Column widths, one entry per column. The initial values are percentages;
   * once computed they hold the widths in pixels.
   */
  private int[]               m_columnWidths = {29,0,0,0,0,0,12,12,12,0,0,0,0,0,0,12,0,0,0,0,23,0,0,0,0,0,0,0};
  /**
   * Column model of the table; its item count is the column count used to validate percentages and
   * to spread widths evenly.
   */
  private ArrayOneDModel        m_colModel = null;

  /**Specifies column widths as percentages, one entry per column.
   */
  private int[]                 m_columnWidthsPercent = null;
  /**
   * Set by setColumnWidthsPercent; tells setSpread and the Resizer whether to recompute widths
   * from m_columnWidthsPercent or to fall back to other sizing.
   */
  private boolean               m_isWidthsPercent = false;
  private UserPreferences       m_preferences = null;
  private static String         SHOW_WINSORIZE_WARNING = "SHOW_WINSORIZE_WARNING";

  /**
   * m_state must be assigned before jbInit because jbInit reads the launch point through it.
   */
  public OutlierSettingsPanel(OutlierSettingsState state) throws Exception
  {
    super(state);

    try
    {
      m_state = state;
      jbInit();
      m_preferences = UserPreferences.getInstance();
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  /**
   * Lays out the description, the table and the button column; the strategy and histogram buttons
   * start disabled and are enabled later from the row selection.
   */
  private void jbInit() throws Exception
  {
    // configure base class components
    mlblStepDescription.setText(ResourceUtilities.getUILabel("OUTLIER_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());

    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, 0, 0, 6, 1, 1);

    // configure the buttons
    if (m_state.getparentWizardState().getBrowserContext().getLaunchPoint() == LaunchPoint.ACTIVITY_GUIDE)
    {
      // Under the activity guide the shared button restores the default treatment, with its own
      // label and mnemonic.
      butRestore.setText(ResourceUtilities.getUILabel("RESTORE_BUTTON"));
      butRestore.setMnemonic(ResourceUtilities.getUIMnemonic("RESTORE_BUTTON"));
      butRestore.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          butRestore_actionPerformed(e);
        }
      });
    }
    else
    {
      // Elsewhere the same button is labelled and wired to open the generate-defaults dialog
      // instead.
      butRestore.setText(ResourceUtilities.getUILabel("GENERATE_DEFAULTS"));
      butRestore.setMnemonic(ResourceUtilities.getUIMnemonic("GENERATE_DEFAULTS"));
      butRestore.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          butGenerateDefaults_actionPerformed(e);
        }
      });
    }
    addComponent(butRestore, GriddedPanel.COL1_CONTROL, 1, 4, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);

    // configure the spread panel
    paneSpread.getViewport().add(spreadTable, null);
    // The table spans five rows and seven columns of the grid, to the left of the button column at
    // grid column 5.
    addComponent(paneSpread, GriddedPanel.COL1_CONTROL, 2, 0, 5, 7, GridBagConstraints.WEST, GridBagConstraints.BOTH);

    // configure the custom button
    butCustom.setText(ResourceUtilities.getUILabel("DEFINE_BUTTON"));
    // Stays disabled until a row is selected; restoreSelection and propertyChange switch it on.
    butCustom.setEnabled(false);
    butCustom.setMnemonic(ResourceUtilities.getUIMnemonic("DEFINE_BUTTON"));
    butCustom.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        butCustom_actionPerformed(e);
      }
    });
    addComponent(butCustom, GriddedPanel.COL1_CONTROL, 2, 5, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE);

    // configure the stdev method button
    butStdev.setText(ResourceUtilities.getUILabel("OUTLIER_STRATEGY_BY_STDEV"));
    butStdev.setEnabled(false);
    butStdev.setMnemonic(ResourceUtilities.getUIMnemonic("OUTLIER_STRATEGY_BY_STDEV"));
    addComponent(butStdev, GriddedPanel.COL1_CONTROL, 3, 5, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE);
    butStdev.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        butStdev_actionPerformed(e);
      }
    });

    // configure the percent button
    butPercent.setText(ResourceUtilities.getUILabel("OUTLIER_STRATEGY_BY_PERCENT"));
    butPercent.setEnabled(false);
    butPercent.setMnemonic(ResourceUtilities.getUIMnemonic("OUTLIER_STRATEGY_BY_PERCENT"));
    addComponent(butPercent, GriddedPanel.COL1_CONTROL, 4, 5, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE);
    butPercent.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        butPercent_actionPerformed(e);
      }
    });

    // configure the value button
    butValue.setText(ResourceUtilities.getUILabel("OUTLIER_STRATEGY_BY_VALUE"));
    butValue.setEnabled(false);
    butValue.setMnemonic(ResourceUtilities.getUIMnemonic("OUTLIER_STRATEGY_BY_VALUE"));
    addComponent(butValue, GriddedPanel.COL1_CONTROL, 5, 5, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE);
    butValue.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        butValue_actionPerformed(e);
      }
    });

    // configure the clear button
    butClear.setText(ResourceUtilities.getUILabel("CLEAR_BUTTON"));
    butClear.setMnemonic(ResourceUtilities.getUIMnemonic("CLEAR_BUTTON"));
    addComponent(butClear, GriddedPanel.COL1_CONTROL, 6, 5, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE);
    butClear.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        butClearAll_actionPerformed(e);
      }
    });

    // configure the histogram button
    butHistogram.setText(ResourceUtilities.getUILabel("DISCRETIZATION_HISTOGRAM"));
    // Enabled only when exactly one single row is selected, since the histogram dialog works from
    // the table selection.
    butHistogram.setEnabled(false);
    butHistogram.setMnemonic(ResourceUtilities.getUIMnemonic("DISCRETIZATION_HISTOGRAM"));
    addComponent(butHistogram, GriddedPanel.COL1_CONTROL, 7, 5, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE);
    butHistogram.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        butHistogram_actionPerformed(e);
      }
    });

    // The filler label takes the remaining vertical space so the buttons above it stay packed at
    // the top.
    addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, 8, 5, 1, 1, GridBagConstraints.VERTICAL);
    // Gives all seven buttons one common preferred size.
    DM4JResourceUtilities.setPreferredSize(new JButton[] {
      butCustom,
      butHistogram,
      butRestore,
      butStdev,
      butClear,
      butPercent,
      butValue
    });
 }

  /**
   * @see oracle.dmt.dm4j.wizard.steps.DM4JStep#init
   */
  public void init()  throws Exception
  {
    // Initialisation is just loading the model and configuring the table.
    loadDefaultValues();
  }

  /**
   * @see oracle.dmt.dm4j.wizard.steps.DM4JStep#reinit
   */
  public void reinit() throws Exception
  {
    // Re-entering the step reruns the full load, rebinding the table to the model the data-usage
    // step currently holds.
    init();
  }

  /**
   * The selection is captured before setSpread installs a new grid selection manager and is
   * reapplied afterwards, so the rows selected before a reinit are kept and the buttons match
   * them.
   */
  protected void loadDefaultValues() throws Exception
  {
    if (m_state != null)
    {
      // The cast requires the data-usage step to be an OutlierDataUsageState; any other type
      // throws ClassCastException.
      this.m_model = ((OutlierDataUsageState)
         getparentWizardState().getStep(StepType.DATA_USAGE_STEP)).getNumericModel();
      this.m_colModel = m_model.getColumnDataSource();

      spreadTable.setModels(m_model, m_model.getColumnDataSource(), null);
      
      TwoDSelection oldSel = getOldSelection();
      setSpread();
      restoreSelection(oldSel);
    }
  }

  private TwoDSelection getOldSelection()
  {
    return spreadTable.getSelection();
  }

  /**
   * Same button rules as propertyChange, applied to a saved selection; a null selection leaves
   * noRange true, so every strategy button and the histogram button are disabled.
   */
  private void restoreSelection(TwoDSelection oldSel)
  {
    boolean singleRange = false;
    boolean noRange = true;

    Range[] ranges = null;
    
    if(oldSel != null)
    {
      OneDSelection rowsel = oldSel.getRowSelection();
      // With no row selection the method returns before touching any button.
      if(rowsel == null) return;

      ranges = rowsel.getRanges();

      if(ranges != null)
      {
        noRange = false;
        // A single range whose lower and upper limits are equal, such as rows 5 to 5, is a single
        // row; 5 to 7, or two ranges, is not.
        if(ranges.length == 1
           && ranges[0].getLowerLimit() == ranges[0].getUpperLimit())
          singleRange = true;
      }
      // If the old selection cannot be reapplied the failure is ignored, and the buttons are still
      // set from the old ranges.
      try
      {
        spreadTable.setSelection(oldSel);
      }
      catch(Exception e)
      {}
    }

    butHistogram.setEnabled(singleRange);
    butCustom.setEnabled(!noRange);
    butStdev.setEnabled(!noRange);
    butPercent.setEnabled(!noRange);
    butValue.setEnabled(!noRange);
  }

  // enables the buttons according to the current row selection
  public void propertyChange(PropertyChangeEvent e)
  {
    boolean singleRange = false;
    boolean noRange = true;

    Range[] ranges = null;

    TwoDSelection sel = spreadTable.getSelection();

    if(sel != null)
    {
      OneDSelection rowsel = sel.getRowSelection();
      // Returns without changing the buttons when the selection has no row part.
      if(rowsel == null) return;

      ranges = rowsel.getRanges();
    }

    // Any non-null ranges array, even an empty one, counts as a selection and enables the strategy
    // buttons.
    if(ranges != null)
    {
      noRange = false;
      if(ranges.length == 1
         && ranges[0].getLowerLimit() == ranges[0].getUpperLimit())
        singleRange = true;
    }

    butHistogram.setEnabled(singleRange);
    butCustom.setEnabled(!noRange);
    butStdev.setEnabled(!noRange);
    butPercent.setEnabled(!noRange);
    butValue.setEnabled(!noRange);
  }

  /**
   * @see oracle.dmt.dm4j.wizard.steps.DM4JStep#processUserInput
   */
  protected void processUserInput()
  {
    if(m_state != null) {
    }
  }

  public void itemStateChanged(ItemEvent e)
  {
    System.out.println(e.toString());

  }
 //-------------------------------------------------------------------------
  protected void setSpread() throws Exception
  {
    DM4JTruncatingNumberFormatPainter painter;

    // One truncating number painter is shared by the six statistic columns.
    painter = new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance());
    spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.AVG, 
                painter);
    spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.KURT,  
                painter);
    spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.MAX,  
                painter);
    spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.MIN,  
                painter);
    spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.SKEW,  
                painter);
    spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.STDDEV,  
                painter);

    // Hides the columns this step does not show; SKEW and KURT get a painter above but are hidden
    // here as well.
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.MTYPE, false); 
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.DTYPE, false); 
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.BINNUMBER, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.TAILPERCENT, false); 
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.BINBOUNDS, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.VIEW_DEFN, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.DISPLAY_NAMES, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.TOTAL, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.VAR, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.BINTYPE, false); 
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.SKEW, false); 
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.KURT, false); 
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.MISSING_PERCENT, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.DISTINCT, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.DROP_ATTRIBUTE, false);

    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_2, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_3, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_4, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_5, false);

    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.DEFAULT_ALGORITHM, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.COMPLEX_ATTRIBUTE, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.SPARSITY_FLAG, false);

    Header header = spreadTable.getColumnHeader();
    if (header != null)
    {
      // block move of columns
      header.setHeaderSelectionManager(
        GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
      // Columns cannot be dragged into a new order, and the header selection manager set above
      // selects nothing.
      header.setCanMoveItems(false);
      // Adds space-bar sorting on the focused column header.
      header.setHeaderKeyHandler(new KeyHandler());
    }

    GridSelectionManager sm = new GeneralGridSelectionManager(0, 2, 0);
    // Registering this panel here is what drives propertyChange on every selection change.
    sm.addPropertyChangeListener(this);
    spreadTable.getGrid().setGridSelectionManager(sm);

    // block move of rows and block resizing of rows
    header = spreadTable.getRowHeader();
    if (header != null)
    {
      // Rows can be neither moved nor resized from the row header.
      header.setCanMoveItems(false);
      header.setCanResizeItems(false);
      header.setHeaderSelectionManager(new GeneralHeaderSelectionManager(2));
      // Fixed row-header width of 50 pixels.
      spreadTable.setRowHeaderWidth(50);
    }
    // Packing first lays out the dialog, so the viewport has a real extent before its width is
    // read for the column widths.
    m_state.getparentWizardState().getDialog().pack();

    // On the first call the flag is still false, so the built-in percentages in m_columnWidths go
    // through setColumnWidths; after that the stored percentages are reused.
    if (m_isWidthsPercent)
    {
      setColumnWidthsPercent(m_columnWidthsPercent);
    }
    else
    {
      // The built-in array has 28 entries summing to 100 (29+12+12+12+12+23), so validation passes
      // only when the column model reports 28 items.
      setColumnWidths(m_columnWidths, true);
    }  
  }

  /**
   *  Restore Defaults: restore the default treatment
   *
   */
  protected void butRestore_actionPerformed(ActionEvent e)
  {
    // Does nothing for an empty model; otherwise the user must confirm before the defaults
    // overwrite the current settings.
    int rowCount = m_model.getRowCount();
    if (rowCount == 0) { return; }
    if (false == warningAccepted()) return;


    // The busy flag is cleared in finally, so it is reset even if the restore throws.
    try
    {
      m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(true);
      m_model.restoreDefaultTreatment();
    }
    finally
    {
      m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(false);
    }
  }

  /**
   *  Calculate the Defaults using a variety of dialog boxes
   *
   */
  protected void butGenerateDefaults_actionPerformed(ActionEvent e)
  {
    // Opens the defaults dialog on the table and model; any exception is swallowed and printed
    // only in debug mode, and then the state is not invalidated.
    try
    {
      GenerateDefaultsDialog.createNumericOutlierDefaultsDialog
                (getparentWizardState().getDialog(), m_state.getparentWizardState(),
                spreadTable, m_model);
      m_state.invalidate();
    }
    catch (Exception ex) 
    {
      if (OutlierDiscretizeDataSource.isDebug())
        ex.printStackTrace();
    }
  }

  /**
   *  Clear all of the selected defaults.
   *
   */
  protected void butClearAll_actionPerformed(ActionEvent e)
  {

    // Collects the selected rows that have a cutoff, asks for confirmation, clears their cutoffs
    // and recomputes statistics for their columns. Example: ranges 2 to 4 and 7 to 7, with cutoffs
    // only on rows 3 and 7, clear rows 3 and 7.
    try
    {
    m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(true);
    Vector columnNames = new Vector();
    Hashtable columnRows = new Hashtable();
      TwoDSelection selection = spreadTable.getSelection();
      if (selection != null)
      {
        OneDSelection rowSelection = selection.getRowSelection();
        if (rowSelection != null)
        {
          Range[] selectedRanges = rowSelection.getRanges();
          if (selectedRanges != null)
          {
            Vector selectedRows = new Vector();
            for (int x = 0; x < selectedRanges.length; x++)
            {
              Range aRange = selectedRanges[x];
              // collect the rows of the range that have cutoffs
              int lowRow = aRange.getLowerLimit();
              int highRow = aRange.getUpperLimit();
              for (int row = lowRow; row <= highRow; row++)
              {
                if (null != m_model.getCutoffRange(row))
                {
                   selectedRows.add(new Integer(row));
                }
              }
            }
            // These early returns clear the busy flag themselves because the reset at the end of
            // the method is skipped by return.
            if (selectedRows.isEmpty())
            {
              m_state.getparentWizardState().getDM4JWizardDialog()
                    .setDialogBusy(false);
              spreadTable.deselectAll();
              return;
            }

            // Declining the warning leaves every cutoff untouched and drops the selection.
            if (false == warningAccepted())
            {
              m_state.getparentWizardState().getDM4JWizardDialog()
                    .setDialogBusy(false);
              spreadTable.deselectAll();
              return;
            }
          for (int i = 0; i < selectedRows.size(); i++)
          {
              Integer x = (Integer)selectedRows.elementAt(i);
              m_model.clearCutoffRange(x);
              // The column name is looked up from the attribute name; columnRows maps each column
              // name back to its table row.
              String variable_name = m_model.getAttributeName(x);
              String column_name = m_model.getColumnName(variable_name);
              columnNames.add(column_name);
              columnRows.put(column_name, x);
            }
          }
          else
          {
            // Without selected ranges an error dialog is shown, and the code still goes on to
            // invalidate the state and to the statistics call with empty collections.
            DialogUtilities.createUIErrorDialog(
              getparentWizardState().getDialog(), "ATTRIBUTE_SELECTION_REQUIRED");
          }
          m_state.invalidate();
        }
      }
      // The CDS model recomputes from the column names alone; any other model also receives the
      // name-to-row map.
      if (m_model instanceof CDSOutlierDiscretizeDataSource)
      {
        ((CDSOutlierDiscretizeDataSource)m_model).addNumericStatsComplexData(columnNames);
      }
      else
        m_model.addNumericStats(columnNames, columnRows, null);
      spreadTable.deselectAll();
    }
    catch(PropertyVetoException pvex) 
      {}
    // Reached after normal completion or a swallowed PropertyVetoException.
    m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(false);
  }


 //------------------------------------------------------------------------------------------
  /**
   * Opens the custom strategy dialog for the selected attributes.
   *
   */
  protected void butCustom_actionPerformed(ActionEvent e)
  {
    // Each strategy button differs only in the constant passed to the shared dialog helper.
    outlierStrategyDialog(e, OutlierStrategyDialog.CUSTOM);
  }

  protected boolean warningAccepted()
  {
    // Yes/No warning with the restore text; it returns false for No or when the dialog is closed,
    // and true otherwise, for example Yes.
    int btnClicked = JOptionPane.showOptionDialog(this,
      ResourceUtilities.getUILabel(
        "OUTLIER_SETTINGS_RESTORE"),
        ResourceUtilities.getUILabel(
          "WARNING_DIALOG_TITLE"),
          JOptionPane.YES_NO_OPTION,
          JOptionPane.WARNING_MESSAGE,
          null, null, null);
        if (btnClicked == JOptionPane.NO_OPTION
         || btnClicked == JOptionPane.CLOSED_OPTION) {
      return false;
        }
    return true;
  }

  protected void butStdev_actionPerformed(ActionEvent e)
  {
    outlierStrategyDialog(e, OutlierStrategyDialog.STDEV);
  }

  protected void butValue_actionPerformed(ActionEvent e)
  {
    outlierStrategyDialog(e, OutlierStrategyDialog.VALUE);
  }
 //------------------------------------------------------------------------------------------

  protected void butPercent_actionPerformed(ActionEvent e)
  {
    outlierStrategyDialog(e, OutlierStrategyDialog.PERCENT);
  }

 /**
  * bring up the dialog associated with this outlier stategy
  *
  * @param event
  * @param strategy
  */
  private void outlierStrategyDialog(ActionEvent event, int strategy)
  {
    try
    {
      new OutlierStrategyDialog(
        getparentWizardState().getDialog(), m_state, spreadTable, strategy);
    }
    catch (Exception ex)
    {
      m_state.getparentWizardState().doAbortCancel(ex);
      if (OutlierDiscretizeDataSource.isDebug())
        ex.printStackTrace();
    }
  }

  private void butHistogram_actionPerformed(ActionEvent e)
  {
    try
    {
      // The parent wizard state must be an OutlierDiscretizeState, because its graph is passed to
      // the histogram dialog.
      OutlierDiscretizeState state = (OutlierDiscretizeState) m_state.getparentWizardState();
      OutlierDataUsageState dus = (OutlierDataUsageState) getparentWizardState().getStep(StepType.DATA_USAGE_STEP);

      // The dialog works from the table selection, which the button state limits to one row.
      new HistogramDialog(getparentWizardState().getDialog(), m_state.getparentWizardState(), spreadTable, state.getGraph());
    }
    catch (Exception ex)
    {
      m_state.getparentWizardState().doAbortCancel(ex);
      if (OutlierDiscretizeDataSource.isDebug())
        ex.printStackTrace();
    }
  }

  /**
   * Requires one percentage per column and a total of no more than 100; less than 100 is accepted.
   * Example: 28 entries summing to 100 pass, while 27 entries, or entries of 60 and 50, throw.
   */
  private void validatePercentageAllocation(int[] p) throws Exception
  {
    int itemCount = this.m_colModel.getItemCount();

    if (p.length != itemCount)
    {
      throw new Exception("Number of columns does not match the number of percentage items");
    }

    int total = 0;

    for (int x = 0; x < p.length; x++)
    {
      total += p[x];
    }

    if (total > 100)
    {
      throw new Exception("Total percentage exceeds 100 percent - check percentages");
    }
  }

  /**
   * Determines how the window will be painted with regards to column widths.<BR>
   * a) Uses the given pixel width for each column.<BR>
   * b) or uses a percentage method in order to calculate each column's width based on a total of 100 as 100%<BR>
   * c) or uses even spacing for all columns<BR>
   * @param widths
   * @param isPercentage
   */
  public void setColumnWidths(int[] widths, boolean isPercentage) throws Exception
  {
    if (isPercentage && null != widths)
    {
      validatePercentageAllocation(widths);
      setColumnWidthsPercent(widths);
    }
    else
    {
      resizeColumns(widths);
    }

    if (null != m_componentListener)
    {
      // Removing the previous Resizer keeps repeated calls from stacking listeners.
      getParent().getParent().removeComponentListener(m_componentListener);
      m_componentListener = null;
    }

    // Listen to the resize events of the enclosing panel
    m_componentListener = new Resizer(spreadTable);
    getParent().getParent().addComponentListener(m_componentListener);
  }

  /**
   * Converts the percentages to pixel widths of the current viewport and applies them.
   */
  private void setColumnWidthsPercent(int[] p)
  {
    // Returns without changing any field when there is no viewport; the percentages are copied, so
    // later edits to the caller's array have no effect.
    int itemCount = m_colModel.getItemCount();

    // implements the logic for percentages - for column widths
    JViewport vPort = spreadTable.getViewport();
    if (vPort == null) return;
    int panelTotalInPixels = vPort.getExtentSize().width;
    m_columnWidthsPercent = new int[p.length];
    System.arraycopy(p, 0, m_columnWidthsPercent, 0, p.length);
    m_columnWidths = new int[p.length];

    int total = 0;
    for (int x = 0; x < p.length; x++)
    {
      // Pixels are truncated toward zero: a 1000-pixel extent at 29 percent gives 290, and a
      // 999-pixel extent gives 289.
      int itemWidthInPixels = (int)((float)panelTotalInPixels
           / (float)100 * (float)p[x]);

      // Unless the sum would overshoot the extent, the last column takes what is left minus the
      // column count. Example: 1000 px at 50, 30 and 20 percent gives 500, 300 and then 1000-800-3
      // = 197.
      if (x == (itemCount - 1))
      {
        // adjust the last item
        itemWidthInPixels = (panelTotalInPixels < (total + itemWidthInPixels)
           ? itemWidthInPixels
           : panelTotalInPixels - total - m_colModel.getItemCount());
      }
      total += itemWidthInPixels;

      m_columnWidths[x] = itemWidthInPixels;
    }
    // From here on, resizes recompute from the stored percentages.
    m_isWidthsPercent = true;
    resizeColumns(m_columnWidths);
  }

  /** Applies the pixel widths, or spaces all columns evenly if none are given.
   */
  private void resizeColumns(int[] widths)
  {
    // The given array is stored as is, including null.
    m_columnWidths = widths;

    if (null == m_columnWidths)
    {
      // implements the default behavior - even spacing for all columns
      int itemCount = this.m_colModel.getItemCount();
      JViewport vPort = spreadTable.getViewport();
      int panelTotalInPixels = vPort.getExtentSize().width;
      // A viewport with no width yet leaves the columns unchanged.
      if (0 == panelTotalInPixels) return;

      // Even split with the remainder and the column-count adjustment on the last column: 1000 px
      // over 28 columns gives 35 each and 35+20-28 = 27 for the last.
      int share = panelTotalInPixels / itemCount;
      int remain = panelTotalInPixels % itemCount;

      for (int x = 0; x < itemCount; x++)
      {
        spreadTable.setColumnWidth(x,
           (x == (itemCount - 1) ? share + remain - m_colModel.getItemCount() : share));
      }
    }
    else
    {
      // Widths are applied by index; a shorter array sizes only the first columns.
      for (int x = 0; x < m_columnWidths.length; x++)
      {
        spreadTable.setColumnWidth(x, m_columnWidths[x]);
      }
    }
  }

  /**
   * Listens on the grandparent container and re-sizes the table columns on every resize of it.
   */
  class Resizer extends ComponentAdapter
  {
    private SpreadTable _spreadTable;

    public Resizer(SpreadTable spreadTable)
    {
      super();
      _spreadTable = spreadTable;
    }

    public void componentResized(ComponentEvent e)
    {
      _spreadTable.invalidate();
      // Percentage mode recomputes from the stored percentages against the new extent; otherwise
      // columns are spaced evenly, which also discards any explicit pixel widths.
      if (m_isWidthsPercent)
      {
        setColumnWidthsPercent(m_columnWidthsPercent);
      }
      else
        resizeColumns(null);
    }
  }

  /**Sort on key event 
  */
  private class KeyHandler extends StandardHeaderKeyHandler
  {

    public KeyHandler()
    {
      super();    
    }

    public void handleKeyEvent(Header h, KeyEvent keyevent)
    { 
      if (keyevent.getID() == KeyEvent.KEY_RELEASED)
      {
        if (keyevent.getKeyCode() == KeyEvent.VK_SPACE)
        {
          // sort by space bar 
          SortInputHandler sorter = (SortInputHandler)h.getItemInputHandler();
          sorter.sort(h.getFocusItem());     
        }
      }
      // Every key event, the space release included, still goes through the standard header
      // handling.
      super.handleKeyEvent(h, keyevent);

    }

  }
}
