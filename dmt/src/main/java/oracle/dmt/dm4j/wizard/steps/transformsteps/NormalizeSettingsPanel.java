/*
 * Shows per-attribute statistics in a sortable spreadsheet and lets the user define, clear, copy
 * and paste normalization schemes for the selected attributes, or plot histograms of them. jbInit
 * lays out the widgets once; init and reinit call setSpread, which binds the table to the model
 * held by m_state and sets up painters, hidden columns, comparators and listeners. Every property
 * change on the table runs enableButtons, which enables each action from the selection size,
 * whether the highlighted row has all six statistics, whether selected rows already carry a
 * scheme, and whether a scheme has been copied. The handlers read and write schemes, and the
 * copied scheme, through m_state. Most handlers mark the wizard dialog busy while they work.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.StandardHeaderKeyHandler;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.sort.NumberComparator;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.table.DefaultDm4jSpreadTable;
import oracle.dmt.dm4j.datasources.CDSNormalizeDataSource;
import oracle.dmt.dm4j.datasources.NormalizeDataSource;
import oracle.dmt.dm4j.datasources.NormalizeScheme;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.transforms.NormalizeState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CDSNormalizeState;
import oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeSchemeStat;
import oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeSettingsState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.HistogramDialog;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;

public class NormalizeSettingsPanel extends DM4JStep
{

  /**
   * Step state that supplies the model, the per-row schemes and the copied scheme; init, reinit
   * and processUserInput check it for null, but the button handlers use it directly.
   */
  NormalizeSettingsState m_state;

  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JScrollPane paneSpread = new JScrollPane();
  JButton butDefine = new JButton();
  JButton butClear = new JButton();
  JButton butCopy = new JButton();
  JButton butPaste = new JButton();
  JButton butHistogram = new JButton();
  JButton butSelectAll = new JButton();
  JButton butDeselectAll = new JButton();
  JLabel  lblFiller = new JLabel();

  /**
   * One width per model column, seventeen in all; the zero entries are the columns that setSpread
   * hides (5, 6 and 8 to 16), while columns 0 to 4 and 7 stay visible.
   */
  private int colWidths[] = { 25, 15, 15, 15, 15, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  /**
   * Registered on the table in setSpread so that button states follow the selection.
   */
  RowSelection      rowSelection      = new RowSelection();

  /**
   * Created with no models; setSpread supplies the model and column data source later.
   */
  DefaultDm4jSpreadTable m_spreadTable  =  new DefaultDm4jSpreadTable(null);

  /**
   * Stores the state before jbInit builds the layout; the catch rethrows the same exception, so
   * any layout failure reaches the caller.
   */
  public NormalizeSettingsPanel(NormalizeSettingsState state) throws Exception
  {
    super(state);
    try
    {
      m_state = state;
      jbInit();
    }
    catch(Exception e)
    {
      throw e;
    }
  }

  /**
   * Grid layout: row 0 holds the description across six columns, and row 1 holds Select All in
   * column 0 and Deselect All in column 4. From row 2 the spreadsheet takes columns 0 to 4, with
   * Define, Clear, Copy, Paste and Histogram stacked in column 5 on rows 2 to 6 and a filler below
   * them.
   */
  private void jbInit() throws Exception
  {

    int startRow      = 0;
    int startCol      = 0;
    int topInset      = 0;
    int leftInset     = 0;
    int rightInset    = 0;
    int bottomInset = 0;

    // This is the description of this part of the wizard

    mlblStepDescription.setText(ResourceUtilities.getUILabel(
                                "NORMALIZE_SETTINGS_STEP_DESCRIPTION"));

    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());

    // add in the first row taking 6 columns
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, startRow,
                       startCol,6,1,1);

    // Moves to row 1 for the selection buttons.
    ++startRow;

    /**
     * The button panel
     */
    // Select All
    butSelectAll.setText(ResourceUtilities.getUILabel("SELECT_ALL_BUTTON"));
    butSelectAll.setMnemonic(ResourceUtilities.getUIMnemonic("SELECT_ALL_BUTTON"));
    addComponent(butSelectAll, GriddedPanel.COL1_CONTROL, startRow, startCol,1,1,
                 GridBagConstraints.WEST, GridBagConstraints.NONE);
    butSelectAll.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        butSelectAll_actionPerformed(e);
      }
    });

    // Deselect All
    butDeselectAll.setText(ResourceUtilities.getUILabel("DESELECT_ALL_BUTTON"));
    butDeselectAll.setMnemonic(ResourceUtilities.getUIMnemonic("DESELECT_ALL_BUTTON"));
    addComponent(butDeselectAll, GriddedPanel.COL1_CONTROL, startRow, startCol+4,1,1,
                 GridBagConstraints.EAST, GridBagConstraints.NONE);
    butDeselectAll.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        butDeselectAll_actionPerformed(e);
      }
    });

    // Moves to row 2, where the spreadsheet and the first of the side buttons begin.
    ++startRow;
    /**
     * The spreadsheet
     */
     paneSpread.getViewport().add(m_spreadTable, null);
     // Spans five columns and five rows (rows 2 to 6), so it sits level with the five buttons
     // placed in column 5 on those rows.
     addComponent(paneSpread, GriddedPanel.COL1_CONTROL, startRow, startCol,5,5,
                 GridBagConstraints.WEST, GridBagConstraints.BOTH);

    /**
     * The Button panel. Button size is preset
     */
    // Define Button
    butDefine.setEnabled(false);
    butDefine.setText(ResourceUtilities.getUILabel("DEFINE_BUTTON"));
    butDefine.setMnemonic(ResourceUtilities.getUIMnemonic("DEFINE_BUTTON"));
    butDefine.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        butDefine_actionPerformed(e);
      }
    });

    addComponent(butDefine, GriddedPanel.COL1_CONTROL, startRow, startCol+5,
                 1, 1,  GridBagConstraints.NORTH, GridBagConstraints.NONE);
    ++startRow;

     // Clear Button
    butClear.setEnabled(false);
    butClear.setText(ResourceUtilities.getUILabel("CLEAR_BUTTON"));
    butClear.setMnemonic(ResourceUtilities.getUIMnemonic("CLEAR_BUTTON"));
    butClear.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        butClear_actionPerformed(e);
      }
    });

    addComponent(butClear, GriddedPanel.COL1_CONTROL, startRow, startCol+5,
                 1, 1,  GridBagConstraints.NORTH, GridBagConstraints.NONE);

    ++startRow;

    // Copy Button
    butCopy.setEnabled(false);
    butCopy.setText(ResourceUtilities.getUILabel("COPY_BUTTON"));
    butCopy.setMnemonic(ResourceUtilities.getUIMnemonic("COPY_BUTTON"));
    butCopy.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        butCopy_actionPerformed(e);
      }
    });

    addComponent(butCopy, GriddedPanel.COL1_CONTROL, startRow, startCol+5,
                 1, 1,  GridBagConstraints.NORTH, GridBagConstraints.NONE);

    ++startRow;

          // PASTE Button
    butPaste.setEnabled(false);
    butPaste.setText(ResourceUtilities.getUILabel("PASTE_BUTTON"));
    butPaste.setMnemonic(ResourceUtilities.getUIMnemonic("PASTE_BUTTON"));
    butPaste.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
       butPaste_actionPerformed(e);
      }
    });

    addComponent(butPaste, GriddedPanel.COL1_CONTROL, startRow, startCol+5,
                 1, 1,  GridBagConstraints.NORTH, GridBagConstraints.NONE);
    ++startRow;

    // HISTOGRAM Button

    butHistogram.setText(ResourceUtilities.getUILabel("NORMALIZE_HISTOGRAM"));
    butHistogram.setMnemonic(ResourceUtilities.getUIMnemonic("NORMALIZE_HISTOGRAM"));
    butHistogram.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
       butHistogram_actionPerformed(e);
      }
    });

    addComponent(butHistogram, GriddedPanel.COL1_CONTROL, startRow, startCol+5,
                 1, 1,  GridBagConstraints.NORTH, GridBagConstraints.NONE);
    ++startRow;

    // Fill out the rest
    addFilledComponent(lblFiller,GriddedPanel.COL1_CONTROL,
                       startRow,startCol+5,1,1,GridBagConstraints.VERTICAL);

    DM4JResourceUtilities.setPreferredSize(new JButton[]{
    butDefine, butClear,  butCopy,
    butPaste,  butSelectAll, butDeselectAll, butHistogram
   });


  }

  /**
   * First display: fills the spreadsheet only when a state is present.
   */
  public void init() throws Exception
  {
    if(m_state != null)
    {
      setSpread();
    }
  }


  /**
   * Rebuilds the spreadsheet. When the step is already VALIDATED, the current selection is
   * captured first and reapplied after setSpread, so the user keeps the rows they were working on.
   */
  public void reinit() throws Exception
  {
    if(m_state != null)
    {
      // Keep the current selection if the state is already validated
      TwoDSelection newSel = null;
      if(m_state.getState() == StepStateType.VALIDATED)
      {
        newSel = getOldSelection();  // Save old selections
      }
      setSpread();
      if(newSel != null)
      {
        // Any exception from restoring the selection is swallowed, so reinit still completes if
        // the old selection no longer fits the rebuilt table.
        try
        {
          m_spreadTable.setSelection(newSel);
        }
        catch(Exception ex)
        {
        }
      }
    }
  }

  /**
   * Returns the table's live selection; every handler and enableButtons read the current rows
   * through this method.
   */
  private TwoDSelection getOldSelection()
  {
    return m_spreadTable.getSelection();
  }


  protected void processUserInput()
  {
    if(m_state != null)
    {
    }
  }

  // action handlers
  protected void butSelectAll_actionPerformed(ActionEvent e)
  {
    // A veto from the table is ignored and the busy flag is still cleared afterward.
    m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(true);
    try
    {
      m_spreadTable.selectAll();
    }
    catch(PropertyVetoException ex)
    {
    }

    m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(false);
 }

 protected void butDeselectAll_actionPerformed(ActionEvent e)
 {
    m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(true);
    try
    {
      m_spreadTable.deselectAll();
    }
    catch(PropertyVetoException ex)
    {
    }

    m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(false);
 }

  /**
   * Opens the scheme dialog for the single highlighted row. If that row has no scheme yet, a new
   * one starts at NONE, with original and new statistics both equal to the current ones. The
   * changes are written back to m_state only when the dialog reports a save.
   */
  protected void butDefine_actionPerformed(ActionEvent e)
  {
    try
    {
      NormalizeDataState datastate = null;
      NormalizeState normstate = null;

      TwoDSelection selection = getOldSelection();
      // Define is enabled only when exactly one row is selected and all six statistics of the
      // highlighted row are non-null, so the Float casts below have values to unbox.
      int viewRow = selection.getSingleRow();
      NormalizeDataSource model = m_state.getModel();
      NormalizeScheme scheme = m_state.getScheme(viewRow);
      if(scheme == null)
      {
        scheme = new NormalizeScheme();
        float OldKurtosis  = ((Float)model.getData(NormalizeDataSource.ATTRIBUTE_KURT_IDX, viewRow)).floatValue();
        float OldSkewness   = ((Float)model.getData(NormalizeDataSource.ATTRIBUTE_SKEW_IDX, viewRow)).floatValue();
        float OldMean       = ((Float)model.getData(NormalizeDataSource.ATTRIBUTE_MEAN_IDX, viewRow)).floatValue();
        float OldStd        = ((Float)model.getData(NormalizeDataSource.ATTRIBUTE_STD_IDX, viewRow)).floatValue();
        float OldMin        = ((Float)model.getData(NormalizeDataSource.ATTRIBUTE_MIN_IDX, viewRow)).floatValue();
        float OldMax        = ((Float)model.getData(NormalizeDataSource.ATTRIBUTE_MAX_IDX, viewRow)).floatValue();

         // initial settings
        scheme.setScheme(NormalizeScheme.NONE, 0, 0);
        scheme.setOrgStats(OldKurtosis, OldSkewness, OldMean, OldStd, OldMin, OldMax);
        scheme.setNewStats(OldKurtosis, OldSkewness, OldMean, OldStd, OldMin, OldMax);
        // Carries the row's complex attribute, which may be null for an ordinary column.
        scheme.setComplexAttributeInfo(model.getComplexAttribute(viewRow));
      }

      // Name of column
      String attrName = (String)model.getData(NormalizeDataSource.ATTRIBUTE_NAME_IDX, viewRow);


      // The busy flag is reset further down on the normal path. If building the state throws,
      // the catch below clears it and shows an error.
      m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(true);

      // Picks the kind of transform state. Multiple record case data gets a transactional
      // NormalizeState built with the attribute-name and value mappings. Otherwise, a CDS model
      // gets a CDSNormalizeState, and any other model gets a table-based NormalizeState on the
      // sampled schema and table.
      datastate = (NormalizeDataState)m_state.getparentWizardState().getStep(StepType.DATA_STEP);
      normstate = (NormalizeState)m_state.getparentWizardState();
      oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeState state = null;
      if(datastate.isMultipleRecordCaseFormat())
      {
        state =
                 new oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeState(datastate.getSampledSchemaName(),
                                        datastate.getSampledTableName(),
                                        datastate.getAttributeNameMapping(),
                                        datastate.getValueMapping(),
                                        datastate.isSingleMetric(),
                                        attrName,
                                        scheme, normstate.isNormalized());
      }
      else
      {
        if(model instanceof CDSNormalizeDataSource)
        {
          state =
            new CDSNormalizeState(
              ((CDSNormalizeDataSource)model).getSampledInputCDS(),
              attrName, scheme,
              normstate.isNormalized());
        }
        else
        {
          state =
            new oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeState(datastate.getSampledSchemaName(),
                                          datastate.getSampledTableName(),
                                          attrName,
                                          scheme, normstate.isNormalized());
        }
      }

      // The busy flag covers only the building of the state; it is cleared before NormalizeDialog
      // is constructed.
      m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(false);

      // Pop up the dialog, when done, the state is correctly updated
      NormalizeDialog dlg = new NormalizeDialog(getparentWizardState(),
                                                            state);

      // Update the model with the scheme as needed
      if(state.getSave()) // Only save iff OK pushed for dialog
      {
        // Runs only on save. A scheme created above for a row without one is otherwise dropped, so
        // cancelling leaves the row unchanged.
        scheme.setScheme(state.getSchemeType(), state.getArg1(),
                         state.getArg2());
        scheme.setNewStats(state.getNewKurtosis(), state.getNewSkewness(),
                           state.getNewMean(), state.getNewStd(),
                           state.getNewMin(), state.getNewMax());
         // New Scheme
        m_state.setScheme(viewRow, scheme);
      }
      // Set button(s)
      enableButtons();
    }
    catch(Exception e1)
    {
      // Catches any failure in the block, including failed casts of model data or of the data
      // step, clears the busy flag and reports a generic error.
      m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(false);
      JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                                    "Failed to initialize Define Scheme Dialog.",
                                    ResourceUtilities.getUILabel("ERROR_DIALOG_TITLE"),
                                    JOptionPane.ERROR_MESSAGE);

      e1.printStackTrace();
    }
  }


  /**
   * Removes the schemes of every selected row, unlike Define and Copy, which act on one row. Clear
   * is enabled only when at least one selected row has a normalization value, and the step is then
   * marked VALIDATED.
   */
  protected void butClear_actionPerformed(ActionEvent e)
  {
    // Remove the associated scheme
    m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(true);
    TwoDSelection selection = getOldSelection();
    Vector rows = m_spreadTable.getSelectedIndexes(selection);
    m_state.clearSchemes(rows);
    enableButtons();
    // Mark the step as validated
    m_state.setState(StepStateType.VALIDATED);
    m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(false);
  }

  /**
   * Stores the highlighted row's scheme as the copy buffer in m_state. Copy is enabled only for a
   * single selected row that has a normalization value, so the stored scheme comes from a row with
   * a scheme set.
   */
  protected void butCopy_actionPerformed(ActionEvent e)
  {
    // copy associated scheme
    m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(true);
    TwoDSelection selection = getOldSelection();
    int viewRow = selection.getSingleRow();
    NormalizeDataSource model = m_state.getModel();
    NormalizeScheme scheme = m_state.getScheme(viewRow);
    m_state.setCopyScheme(scheme);
    enableButtons();
    m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(false);
  }

  /**
   * Applies the copied scheme to all selected rows through copySchemes, which returns a list that
   * is compared against the selection size.
   */
  protected void butPaste_actionPerformed(ActionEvent e)
  {
    try
    {
      m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(true);
      TwoDSelection selection = getOldSelection();
      Vector rows = m_spreadTable.getSelectedIndexes(selection);

       // Paste copied scheme
      ArrayList badList = m_state.copySchemes(rows);
      int nSel = rows.size();
      int badSel = badList.size();
      // warn user
      if(nSel > 1 && nSel != badSel)
      {
         String msg = MessageFormat.format(ResourceUtilities.getUILabel(
                                          "NORMALIZE_SCHEME_NUMBER_PASTED"),
                                          new String[] { badSel+"", nSel+""});
        JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),msg,
                                      ResourceUtilities.getUILabel("WARNING_DIALOG_TITLE"),
                                      JOptionPane.WARNING_MESSAGE);
      }
    }
    catch(Exception e1)
    {
      JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                                    "Failed to paste schemes: " +
                                    e1.getLocalizedMessage(),
                                    ResourceUtilities.getUILabel("ERROR_DIALOG_TITLE"),
                                    JOptionPane.ERROR_MESSAGE);
      e1.printStackTrace();
      // The finally block still runs after this return, so the buttons are refreshed and the busy
      // flag cleared on both the normal and the failing path.
      return;
    }
    finally
    {
      enableButtons();
      m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(false);
    }

  }

  /**
   * Opens a histogram for the highlighted row's attribute. For every model row, it builds the
   * field name and a formula that applies that row's scheme, or an identity formula (type and
   * arguments 0) when none is set, and passes both arrays to HistogramDialog.
   */
  private void butHistogram_actionPerformed(ActionEvent e)
  {
    HistogramDialog plotPanel = null;
    try
    {
      TwoDSelection selection = getOldSelection();
      int viewRow = selection.getSingleRow();
      NormalizeDataSource model = m_state.getModel();

      // Histogram of this column
      String attrName = (String)model.getData(NormalizeDataSource.ATTRIBUTE_NAME_IDX, viewRow);
      int numFields = model.getRowCount();
      String[] fldNames = new String[numFields];
      String[] exprs    = new String[numFields];

      NormalizeDataState datastate = (NormalizeDataState)getparentWizardState().getStep(StepType.DATA_STEP);
      // Multiple record mode here is derived from both the attribute-name and value mappings being
      // non-empty; Define instead asks the data step through isMultipleRecordCaseFormat.
      boolean isMultipleRecord =  datastate.getAttributeNameMapping()!=null &&
        datastate.getAttributeNameMapping().length() != 0 && datastate.getValueMapping()!=null &&
        datastate.getValueMapping().length() != 0;

      for(int i=0; i < numFields; i++)
      {
        String fieldName = (String)model.getData(NormalizeDataSource.ATTRIBUTE_NAME_IDX, i);
        // The scheme is read from the model's ATTRIBUTE_META_IDX column rather than through
        // m_state.getScheme.
        NormalizeScheme scheme =
          (NormalizeScheme)model.getData(NormalizeDataSource.ATTRIBUTE_META_IDX, i);
        String expression = null;
        if(scheme != null)  // Already defined
        {
          if(isMultipleRecord)  // multiple row
          {
            // In multiple record data the formula is built over the value mapping column, not the
            // field name.
            expression = NormalizeSchemeStat.getTxnSchemeFormula(
                datastate.getValueMapping(), scheme.getType(), scheme.getArg1(), scheme.getArg2());
          }
          else
          {
            String complexAttribute = model.getComplexAttribute(i);
            if(complexAttribute==null)  // usual row
            {
              expression = NormalizeSchemeStat.get2DSchemeFormula(fieldName,
                                                    scheme.getType(), scheme.getArg1(), scheme.getArg2());
            }
            else    //  complex row
            {
              // A complex row exists only with a CDS model: the formula targets the value column
              // of the transactional column named by the complex attribute.
              expression = NormalizeSchemeStat.get2DSchemeFormula(
                  ((CDSNormalizeDataSource)model).getSampledInputCDS().getTXColumn(complexAttribute).getValueColumn(),
                  scheme.getType(), scheme.getArg1(), scheme.getArg2());
            }
          }
        }
        else  //  No defined
        {
          if(isMultipleRecord)    // multiple record
          {
            expression = NormalizeSchemeStat.getTxnSchemeFormula(
                datastate.getValueMapping(), 0, 0, 0);
          }
          else
          {
            String complexAttribute = model.getComplexAttribute(i);
            if(complexAttribute==null)
            {
              // A default NormalizeScheme supplies the type and arguments for an ordinary row that
              // has no scheme.
              if(scheme == null)
              {
                scheme = new NormalizeScheme();
              }
              expression = NormalizeSchemeStat.get2DSchemeFormula(fieldName,
                                                      scheme.getType(), scheme.getArg1(), scheme.getArg2());
            }
            else
            {
              expression = NormalizeSchemeStat.get2DSchemeFormula(
                  ((CDSNormalizeDataSource)model).getSampledInputCDS().getTXColumn(complexAttribute).getValueColumn(),
                  0, 0, 0);
            }
          }
        }

        fldNames[i] = fieldName;
        exprs[i] = expression;
      }

      // Always false here, so the histogram is requested without a target.
      boolean hasTarget = false;
      // Pop up graph
      if(model instanceof CDSNormalizeDataSource)
      {
        CDSNormalizeDataSource cdsModel = (CDSNormalizeDataSource)model;
        // A CDS model passes its sampled input CDS and itself; the else branch passes the sampled
        // schema and table names wrapped in double quotes, plus the single-metric flag.
        plotPanel = new HistogramDialog(
                               m_state.getparentWizardState().getDM4JWizardDialog(),
                               DM4JConnectionManager.getDbConnection(),
                               hasTarget, attrName, fldNames,
                               exprs,
                               cdsModel.getSampledInputCDS(),
                               cdsModel,
                               datastate.getAttributeNameMapping(),
                               datastate.getValueMapping(),
                               datastate.getSequenceIDMapping());
      }
      else
      {
        plotPanel = new HistogramDialog(
                               m_state.getparentWizardState().getDM4JWizardDialog(),
                               DM4JConnectionManager.getDbConnection(),
                               hasTarget, attrName, fldNames,
                               exprs,
                               "\""+datastate.getSampledSchemaName()+"\"",
                               "\""+datastate.getSampledTableName()+"\"",
                               datastate.getAttributeNameMapping(),
                               datastate.getValueMapping(),
                               datastate.getSequenceIDMapping(),
                               datastate.isSingleMetric()
                               );
      }

    }
    catch(Exception ex)
    {
      // Any failure while building or showing the histogram aborts the wizard through
      // doAbortCancel rather than showing a message.
      m_state.getparentWizardState().doAbortCancel(ex);
    }
    finally
    {
      try
      {
        // Releases the graph whenever the dialog was created, even after a failure; an error here
        // is only printed.
        if (plotPanel != null) plotPanel.cleanGraph();
      }
      catch(Exception df)
      {
        System.out.println(df);
      }
    }
  }


  /**
   * Binds the table to the model from m_state. Columns 1 to 4 get a truncating number painter and
   * numeric comparators, while columns 0 and 7 sort with a locale Collator. All other columns are
   * hidden, matching the zero widths in colWidths. Header selection and column moving are turned
   * off, sorting goes through SortInputHandler, and the dialog is packed to the new content.
   */
  protected void setSpread() throws Exception
  {
    NormalizeDataSource model = m_state.getModel();

    m_spreadTable.setModels(model, model.getColumnDataSource(), null);
    m_spreadTable.setColumnWidths(colWidths, true);

    DM4JTruncatingNumberFormatPainter nfPainter =
      new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance());

    m_spreadTable.getGrid().setColumnPainter(1, nfPainter);
    m_spreadTable.getGrid().setColumnPainter(2, nfPainter);
    m_spreadTable.getGrid().setColumnPainter(3, nfPainter);
    m_spreadTable.getGrid().setColumnPainter(4, nfPainter);

    m_spreadTable.setColumnVisible(5, false);
    m_spreadTable.setColumnVisible(6, false);
    m_spreadTable.setColumnVisible(8, false);
    m_spreadTable.setColumnVisible(9, false);
    m_spreadTable.setColumnVisible(10, false);
    m_spreadTable.setColumnVisible(11, false);
    m_spreadTable.setColumnVisible(12, false);
    m_spreadTable.setColumnVisible(13, false);
    m_spreadTable.setColumnVisible(14, false);
    m_spreadTable.setColumnVisible(15, false);
    m_spreadTable.setColumnVisible(16, false);

    Header rowHeader = m_spreadTable.getColumnHeader();
    // A null header selection manager keeps header clicks from selecting whole columns, so header
    // input goes to the sort handler.
    rowHeader.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());

    // User cannot move columns around.
    rowHeader.setCanMoveItems(false);
    // Set internal sort sequence
    rowHeader.setItemInputHandler(new SortInputHandler(model));

    // All the possible sorted fields
    model.setColumnComparator(0,
                              new StringComparator(Collator.getInstance()));
    model.setColumnComparator(1, NumberComparator.getComparator());
    model.setColumnComparator(2, NumberComparator.getComparator());
    model.setColumnComparator(3, NumberComparator.getComparator());
    model.setColumnComparator(4, NumberComparator.getComparator());
    model.setColumnComparator(7,
                              new StringComparator(Collator.getInstance()));

    // Set Up the handler to assist the sorting!
    KeyHandler rowKeyHandler = new KeyHandler();
    // Lets the space key sort by the focused header column, in addition to mouse input.
    rowHeader.setHeaderKeyHandler(rowKeyHandler);

    // Set up the selectable Items
    m_spreadTable.addPropertyChangeListener(rowSelection);

    // Set up the grid selection manager
    int defColumn = 2;
    int defModel  = 0;
    int defaultSize = 0;

    GeneralGridSelectionManager columnSelectionManager = new GeneralGridSelectionManager(defModel, defColumn,
                                                                    defaultSize);
    // Selection manager created with model 0, column 2 and size 0, taken as they stand.
    m_spreadTable.getGrid().setGridSelectionManager(columnSelectionManager);
    m_state.getparentWizardState().getDialog().pack();
  }

  /**
   * Sorts on keyboard input: releasing the space key on a header sorts by its focused item. The
   * cast relies on the SortInputHandler installed in setSpread.
   */
  private class KeyHandler extends StandardHeaderKeyHandler
  {
    public KeyHandler()
    {
    }

    public void handleKeyEvent(Header header, KeyEvent keyEvent)
    {
      if (keyEvent.getID() == KeyEvent.KEY_RELEASED &&
          keyEvent.getKeyCode() == KeyEvent.VK_SPACE)
      {
        SortInputHandler inputHandler =
                ((SortInputHandler)header.getItemInputHandler());

        inputHandler.sort(header.getFocusItem());
      }
      // This must be called to allow standard processing
      super.handleKeyEvent(header, keyEvent);
    }
  }

  /**
   * Recomputes button states on any property change reported by the table.
   */
  private class RowSelection implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent e)
    {
      enableButtons();
    }
  }

  /**
   * Returns true as soon as one selected row has a non-null value in the ATTRIBUTE_NORM_IDX
   * column; an empty selection returns false.
   */
  private boolean checkSelAttrScheme(TwoDSelection selection)
  {
    NormalizeDataSource model = m_state.getModel();
    Vector selectedRows = m_spreadTable.getSelectedIndexes(selection);
    for(Enumeration f=selectedRows.elements(); f.hasMoreElements();)
    {
      Integer row = (Integer)f.nextElement();
      String scheme = (String)model.getData(NormalizeDataSource.ATTRIBUTE_NORM_IDX, row);
      if(scheme != null)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Validation checks only the highlighted row: all six statistics must be non-null. Define, Copy
   * and Histogram also need exactly one selected row; Clear and Paste accept any non-zero count.
   * Copy and Clear need a selected row with a scheme, and Paste needs a copied scheme. For
   * example, with 3 rows selected and the highlighted one valid, Define, Copy and Histogram stay
   * off, while Paste is on once a scheme has been copied.
   */
  private void enableButtons()
  {
    // need to know the highlight row and how many rows are selected
    TwoDSelection selection = getOldSelection();
    int viewRow = selection.getSingleRow();
    int numRows = selection.getRowSelection().getSelectedItemCount();

    // first perform validation of the model, this will make sure
    // the Define button only gets enabled when the statistics are present

    boolean validation = false;
    String errorMessage = null;
    // A negative row index means there is no single highlighted row, which leaves validation false
    // and disables every action button.
    if (viewRow >= 0)
    {
      NormalizeDataSource model = m_state.getModel();
      Float kurtosis = (Float) model.getData(NormalizeDataSource.ATTRIBUTE_KURT_IDX, viewRow);
      Float skewness  = (Float) model.getData(NormalizeDataSource.ATTRIBUTE_SKEW_IDX, viewRow);
      Float mean  = (Float) model.getData(NormalizeDataSource.ATTRIBUTE_MEAN_IDX, viewRow);
      Float std  =  (Float) model.getData(NormalizeDataSource.ATTRIBUTE_STD_IDX, viewRow);
      Float min  =  (Float) model.getData(NormalizeDataSource.ATTRIBUTE_MIN_IDX, viewRow);
      Float max  =  (Float) model.getData(NormalizeDataSource.ATTRIBUTE_MAX_IDX, viewRow);
      boolean nullStats = ( (kurtosis == null) || (skewness == null)
                              || (mean == null) || (std == null)
                              || min == null ||  max == null);
      validation = !nullStats;
    }

    butDefine.setEnabled(validation && viewRow >= 0 && numRows == 1);
    butClear.setEnabled(validation && viewRow>=0 && numRows > 0 && checkSelAttrScheme(selection));
    butCopy.setEnabled(validation && viewRow>=0 && numRows == 1 && checkSelAttrScheme(selection));
    butPaste.setEnabled(validation && viewRow>=0 && numRows > 0 && m_state.getCopyScheme() != null);
    NormalizeDataState datastate = (NormalizeDataState)m_state.getparentWizardState().getStep(StepType.DATA_STEP);

    butHistogram.setEnabled(validation && viewRow >= 0 && numRows == 1 );

  }

}
