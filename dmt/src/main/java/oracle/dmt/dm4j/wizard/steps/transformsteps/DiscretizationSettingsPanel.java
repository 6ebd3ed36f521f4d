/*
 * Shows the numeric attributes chosen in the wizard's data-usage step in a spread table and lets
 * the user pick binning for the selected rows. loadDefaultValues takes the DiscretizeDataSource
 * from that step, binds it to the table, and has setSpread install painters, hidden columns,
 * header handlers and a new selection manager. A selection listener turns the Define, Equal Width,
 * Quantile and Histogram buttons on or off for each new row selection. Each button hands the table
 * and model to a dialog, or edits the model directly for Clear and Restore. Column widths are kept
 * as fixed pixels or as percentages of the viewport, and a Resizer on the grandparent container
 * recomputes them whenever it is resized.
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
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transforms.DiscretizeState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationSettingsState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.GenerateDefaultsDialog;
import oracle.dmt.dm4j.wizard.steps.commonsteps.HistogramDialog;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;
import oracle.dmt.odm.binning.BinningType;

public class DiscretizationSettingsPanel extends DM4JStep
  implements ItemListener
{
  /**
   * Step state passed to the constructor; jbInit and every action handler reach the parent wizard
   * state through it.
   */
  DiscretizationSettingsState m_state;

  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JScrollPane    paneSpread = new JScrollPane();
  SpreadTable    spreadTable = new SpreadTable();
  JButton        butEdit = new JButton();
  JButton        butEqualWidth = new JButton();
  JButton        butQtile = new JButton();
  JButton        butHistogram = new JButton();
  JButton        butRestore = new JButton();
  JButton        butClear = new JButton();
  /**
   * Numeric attribute model owned by the data-usage step, fetched again on every
   * loadDefaultValues; the handlers read and change binning through it.
   */
  private  DiscretizeDataSource m_model = null;
  /**
   * The Resizer currently attached to the grandparent container, kept so setColumnWidths can
   * detach it before attaching a new one.
   */
  private  ComponentAdapter m_componentListener = null;
  JLabel lblFiller = new JLabel();

  /**These are the sizes needed for consistently filling the 
   * width with the Discretization wizard 
   */
  private  int[] m_columnWidths = 
                  {35,0,0,0,0,0,12,12,12,0,0,0,0,29,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
  /**
   * Column model of m_model; its item count is the number of table columns used to check and split
   * widths.
   */
  private  ArrayOneDModel m_colModel = null;
  /**
   * Private copy of the last accepted percentage list, reused by the Resizer on each resize.
   */
  private  int[] m_columnWidthsPercent = null;
  /**
   * Set once widths have been applied as percentages; it then makes setSpread and the Resizer
   * rescale from m_columnWidthsPercent instead of using m_columnWidths or an equal split.
   */
  private  boolean m_isWidthsPercent = false;
  private  UserPreferences m_preferences = null;
  private static String SHOW_WINSORIZE_WARNING = "SHOW_WINSORIZE_WARNING";




  public DiscretizationSettingsPanel(DiscretizationSettingsState state) 
    throws Exception
  {
    super(state);
    try 
    {
      // The state must be stored before jbInit runs, because jbInit reads the launch point through
      // m_state.
      m_state = state;
      jbInit();
      m_preferences = UserPreferences.getInstance();
    }
    catch(Exception e) 
    {
      throw e;
    }
  }

  private void jbInit() 
    throws Exception
  {

    mlblStepDescription.setText(
      ResourceUtilities.getUILabel("DISCRETIZE_SETTINGS_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, 
                       0, 0, 6, 1, GridBagConstraints.BOTH);


    // The same button gets one of two labels and actions: opened from the activity guide it
    // restores the model's default treatment after confirmation, otherwise it opens the
    // generate-defaults dialog.
    if (m_state.getparentWizardState().getBrowserContext().getLaunchPoint() 
             == LaunchPoint.ACTIVITY_GUIDE)
    {
      butRestore.setText(ResourceUtilities.getUILabel("RESTORE_BUTTON"));
      butRestore.setMnemonic(ResourceUtilities.getUIMnemonic("RESTORE_BUTTON"));

      butRestore.addActionListener(
        new ActionListener()
        { 
          public void actionPerformed(ActionEvent e) 
          { 
            butRestore_actionPerformed(e); 
          } 
        } );

    }
    else
    {
      butRestore.setText(ResourceUtilities.getUILabel("GENERATE_DEFAULTS"));
      butRestore.setMnemonic(ResourceUtilities.getUIMnemonic(
                               "GENERATE_DEFAULTS"));

      butRestore.addActionListener(
        new ActionListener()
        { 
          public void actionPerformed(ActionEvent e) 
          { 
            butGenerateDefaults_actionPerformed(e); 
          } 
        } );
      
    }
    addComponent(butRestore, GriddedPanel.COL1_CONTROL, 
                 1, 4, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);

    paneSpread.getViewport().add(spreadTable, null);
    addComponent(paneSpread, GriddedPanel.COL1_CONTROL,
                 2, 0, 5, 5, GridBagConstraints.WEST, GridBagConstraints.BOTH);

    butEdit.setText(ResourceUtilities.getUILabel("DEFINE_BUTTON"));
    // Define, Equal Width, Quantile and Histogram start disabled; restoreSelection and
    // SelectionListener enable them later from the row selection.
    butEdit.setEnabled(false);
    butEdit.setMnemonic(ResourceUtilities.getUIMnemonic("DEFINE_BUTTON"));
    butEdit.addActionListener(
      new ActionListener()
      { 
        public void actionPerformed(ActionEvent e) 
        { 
          butEdit_actionPerformed(e); 
        } 
      } );

    addComponent(butEdit, GriddedPanel.COL1_CONTROL, 
                 2, 5, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE);

    butEqualWidth.setText(ResourceUtilities.getUILabel(
      "BINNING_STRATEGY_EQUAL_WIDTH_OPTION"));
    butEqualWidth.setEnabled(false);
    butEqualWidth.setMnemonic(ResourceUtilities.getUIMnemonic(
      "BINNING_STRATEGY_EQUAL_WIDTH_OPTION"));
    addComponent(butEqualWidth, GriddedPanel.COL1_CONTROL, 
      3, 5, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE);

    butEqualWidth.addActionListener(
      new ActionListener()
      { 
        public void actionPerformed(ActionEvent e) 
        { 
          butEqualWidth_actionPerformed(e); 
        } 
      } );
    
    butQtile.setText(ResourceUtilities.getUILabel(
      "BINNING_STRATEGY_QTILE_BINNING_OPTION"));
    butQtile.setEnabled(false);
    butQtile.setMnemonic(ResourceUtilities.getUIMnemonic(
      "BINNING_STRATEGY_QTILE_BINNING_OPTION"));
    addComponent(butQtile, GriddedPanel.COL1_CONTROL, 
      4, 5, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE);

    butQtile.addActionListener(
      new ActionListener()
      { 
        public void actionPerformed(ActionEvent e) 
        { 
          butQtile_actionPerformed(e); 
        } 
      } );

    butClear.setText(ResourceUtilities.getUILabel("CLEAR_BUTTON"));
    butClear.setMnemonic(ResourceUtilities.getUIMnemonic("CLEAR_BUTTON"));
    addComponent(butClear, GriddedPanel.COL1_CONTROL,
      5, 5, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE);

    butClear.addActionListener(
      new ActionListener()
      { 
        public void actionPerformed(ActionEvent e) 
        { 
          butClearAll_actionPerformed(e); 
        } 
      } );

    butHistogram.setText(ResourceUtilities.getUILabel("DISCRETIZATION_HISTOGRAM"));
    butHistogram.setEnabled(false);
    butHistogram.setMnemonic(ResourceUtilities.getUIMnemonic(
      "DISCRETIZATION_HISTOGRAM"));
    addComponent(butHistogram, GriddedPanel.COL1_CONTROL, 
      6, 5, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE);

    butHistogram.addActionListener(
      new ActionListener()
      { 
        public void actionPerformed(ActionEvent e) 
        { 
          butHistogram_actionPerformed(e); 
        } 
      } );

    addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL,
                       6, 5, 1, 1, GridBagConstraints.VERTICAL);

    DM4JResourceUtilities.setPreferredSize(new JButton[] {butEdit, butHistogram, 
                                    butRestore, 
                                    butEqualWidth, butClear, butQtile});
  }

  /**
   * Builds the table contents from the data-usage step's current model; reinit calls it again so a
   * changed attribute choice in that step is picked up.
   */
  public void init() 
    throws Exception
  {
    loadDefaultValues();
  }

  public void reinit() 
    throws Exception
  {
    init();
  }

  protected void loadDefaultValues() 
    throws Exception
  {
    if (m_state != null)
    {
      // The cast requires the wizard's DATA_USAGE_STEP to be a DiscretizationDataUsageState; the
      // model is read from it, not cached, so each call sees that step's latest numeric model.
      m_model = ((DiscretizationDataUsageState) getparentWizardState().
            getStep(StepType.DATA_USAGE_STEP)).getNumericModel();
      m_colModel = m_model.getColumnDataSource();

      spreadTable.setModels(m_model, m_model.getColumnDataSource(), null);

      // The selection is taken before setSpread because setSpread installs a fresh grid selection
      // manager; restoreSelection then puts the old rows back and recomputes the button states.
      TwoDSelection selection = getOldSelection();
      setSpread();
      restoreSelection(selection);
    }
  }

  protected void processUserInput() 
  {
    if (m_state != null)
    {
    }
  }

  public void itemStateChanged(ItemEvent e) 
  {
    System.out.println(e.toString());
  }

  /**
   * Configures the table after its models are set: number formatting, hidden columns, header
   * behaviour, row selection and finally column widths.
   */
  protected void setSpread() 
    throws Exception
  {
    // Numeric formatter
    DM4JTruncatingNumberFormatPainter formatter = new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance());
    spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.AVG,
                                           formatter);
    spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.KURT,
                                           formatter);
    spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.MAX,
                                           formatter);
    spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.MIN,
                                           formatter);
    spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.SKEW,
                                           formatter);
    spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.STDDEV,
                                           formatter);

    // Hides every model column not meant for display here, leaving the visible set that the width
    // list has to fit.
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.MTYPE, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.DTYPE, false); 
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.BINNUMBER, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.TAILPERCENT, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.BINBOUNDS, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.VIEW_DEFN, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.DISPLAY_NAMES, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.TOTAL, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.VAR, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.STDDEV, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.SKEW, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.KURT, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.MISSING_PERCENT, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.DISTINCT, false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.DROP_ATTRIBUTE, false);

    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_1,
                                 false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_2,
                                 false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_3,
                                 false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_4,
                                 false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_5,
                                 false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.DEFAULT_ALGORITHM,
                                 false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.COMPLEX_ATTRIBUTE,
                                 false);
    spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.SPARSITY_FLAG,
                                 false);
  

    Header header  = spreadTable.getColumnHeader();
    if (header != null)
    {
        // The column header gets the null header selection manager and cannot be reordered; its
        // key handler sorts on SPACE.
        header.setHeaderSelectionManager(
                GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
        header.setCanMoveItems(false);
        header.setHeaderKeyHandler(new KeyHandler());
    }

    GridSelectionManager selectionManager =
        new GeneralGridSelectionManager(0, 2, 0);
    
    // The listener must be attached before the manager is installed so the first selection change
    // already updates the buttons.
    selectionManager.addPropertyChangeListener(new SelectionListener());
    spreadTable.getGrid().setGridSelectionManager(selectionManager);
    
    Header header1 = spreadTable.getRowHeader();
    if(header1 != null)
    {
        header1.setCanMoveItems(false);
        header1.setCanResizeItems(false);
        header1.setHeaderSelectionManager(
                new GeneralHeaderSelectionManager(2));
        
        spreadTable.setRowHeaderWidth(50);
    }
    
    // The dialog is packed first so the viewport has a laid-out extent width, since both width
    // paths compute from that width.
    m_state.getparentWizardState().getDialog().pack();
    // On the first call m_isWidthsPercent is false, so the default list goes through
    // setColumnWidths as percentages (35+12+12+12+29 = 100); after that, the stored percentages
    // are reapplied directly.
    if (m_isWidthsPercent)
      setColumnWidthsPercent(m_columnWidthsPercent);
    else
      this.setColumnWidths(m_columnWidths,true);
  }

  protected void butRestore_actionPerformed(ActionEvent e)
  {
    // Nothing to restore in an empty model, so no confirmation is shown.
    if (m_model.getRowCount() ==0)
       return;
    int ret = JOptionPane.showOptionDialog(this, ResourceUtilities.getUILabel("DISCRETIZATION_SETTINGS_RESTORE"), ResourceUtilities.getUILabel("WARNING_DIALOG_TITLE"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,null, null);
    // Both No and closing the dialog count as a refusal; only Yes goes on to restore.
    if (ret == JOptionPane.NO_OPTION || ret == JOptionPane.CLOSED_OPTION)
      return;
    
    // The busy flag is cleared in finally, so the dialog is released even if
    // restoreDefaultTreatment throws.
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
   * Opens the defaults dialog on the table and model, then invalidates the step state; if the
   * dialog throws, the state is not invalidated and the trace is printed only in debug mode.
   */
  protected void butGenerateDefaults_actionPerformed(ActionEvent e)
  {
    
    try 
    {
      GenerateDefaultsDialog.createNumericDiscretizeDefaultsDialog(
                    getparentWizardState().getDialog(), m_state.getparentWizardState(), 
                    spreadTable, m_model);
       m_state.invalidate(); 
    }
    catch (Exception ex)
    {
      if (DiscretizeDataSource.isDebug())
        ex.printStackTrace();
    }
  }


  /**
   * Unbins every binned row in the selection, then asks the model to recompute numeric statistics
   * for just those attributes.
   */
  protected void butClearAll_actionPerformed(ActionEvent e)
  {
    try
    {
      m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(true);
      Vector attrNames = new Vector();
      Hashtable attr = new Hashtable();
      TwoDSelection selection = spreadTable.getSelection();
      if (selection != null)
      {
        OneDSelection rsel = selection.getRowSelection();
        if (rsel != null)
        {
          // Each Range is inclusive at both ends, so rows 2..4 visit rows 2, 3 and 4.
          Range[] ranges = rsel.getRanges ();
          if (ranges != null)
          {
            for (int i=0;i<ranges.length;i++)
            {
              int lower = ranges[i].getLowerLimit();
              int upper = ranges[i].getUpperLimit();
              for (int j=lower;j<=upper;j++)
              {
                // Rows that are not binned are skipped, so only attributes that really changed are
                // handed to addNumericStats.
                if (m_model.isAttributeBinned(j))
                {
                  m_model.markAttributeUnBinned(j);
                  String name = m_model.getAttributeName(j);
                  String colName = m_model.getColumnName(name);
                  // The name list and the name-to-row map get the same key, the model's column
                  // name for the attribute, so addNumericStats can match each name to its row.
                  attrNames.add(colName);
                  attr.put(colName,new Integer(j));
                }
              }

            }
          }
          else
          {
              DialogUtilities.createUIErrorDialog(getparentWizardState().getDialog(), 
                                    "ATTRIBUTE_SELECTION_REQUIRED");
          }
          
          // The step is invalidated whenever a row selection exists, even when no selected row was
          // binned.
          m_state.invalidate();
        }
      } 
     // Runs even with no selection; the lists are then empty.
     m_model.addNumericStats(attrNames, attr, null);

     spreadTable.deselectAll();
    }
    catch (PropertyVetoException pve)
    {}
    // Reached after a PropertyVetoException as well, since that exception is caught above; other
    // exceptions leave through the method before this line.
    m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(false);
  }



  protected void butEdit_actionPerformed(ActionEvent e)
  {
    butShortCut_actionPerformed(e, BinningType.CUSTOM);
  }

  protected void butEqualWidth_actionPerformed(ActionEvent e)
  {
    butShortCut_actionPerformed(e, BinningType.EQ_WIDTH);
  }

  protected void butQtile_actionPerformed(ActionEvent e)
  {
    butShortCut_actionPerformed(e, BinningType.QTILE);
  }

  /**
   * Shared by Define, Equal Width and Quantile; they differ only in the BinningType passed, which
   * the strategy dialog applies to the table's selected rows.
   */
  protected void butShortCut_actionPerformed(ActionEvent e, BinningType type)
  {
    try
    {
      new BinningStrategyDialog(getparentWizardState().getDialog(), 
                        m_state.getparentWizardState(), spreadTable, type);
    }
    catch (Exception ex)
    {
      // A failure here aborts the wizard through the parent state instead of being swallowed as in
      // the defaults handler.
      m_state.getparentWizardState().doAbortCancel(ex);
      if (DiscretizeDataSource.isDebug())
        ex.printStackTrace();
    }
  }

  private void butHistogram_actionPerformed(ActionEvent e)
  {
    try
    {
    // The cast requires the parent wizard state to be a DiscretizeState; its graph is passed to
    // the histogram dialog.
    DiscretizeState cState = (DiscretizeState) m_state.getparentWizardState();
//    Mark that histogram is made for a numeric attribute
    ((DiscretizationDataUsageState) getparentWizardState().getStep(StepType.DATA_USAGE_STEP)).setHistogramNumeric(true);
   
    
    // The numeric flag on the data-usage step is set before the dialog is built.
    new HistogramDialog(getparentWizardState().getDialog(), m_state.getparentWizardState(), 
                                    spreadTable,
                                    cState.getGraph());
    }
    catch (Exception ex)
    {
      m_state.getparentWizardState().doAbortCancel(ex);
      if (DiscretizeDataSource.isDebug())
        ex.printStackTrace();
    }
  }
  
  /**
   * Throws unless the list has exactly one entry per column-model item and the entries sum to at
   * most 100; a sum under 100 passes.
   */
  private void validatePercentageAllocation( int[] percentList ) 
    throws Exception
  {
    int totalItems = m_colModel.getItemCount();
    if ( percentList.length != totalItems)
      throw new Exception( "Number of columns does not match the number of " +
                            "percentage items" );
            
    int totalPercent = 0;
    for ( int i = 0; i < percentList.length; i++ )
    {
      totalPercent += percentList[i];
    }
            
    if ( totalPercent > 100 )
      throw new Exception( "Total percentage exceeds 100 percent - check " +
                              "percentages" );
  }
  
  /**
   * Applies widths either as percentages (checked, then scaled to the viewport) or as pixels, with
   * null meaning an equal split, then installs a new Resizer.
   */
  public void setColumnWidths( int[] colWidthList, boolean isPercentage ) 
    throws Exception
  {
    if ((isPercentage) && (null != colWidthList))
    {
      validatePercentageAllocation ( colWidthList );
      setColumnWidthsPercent ( colWidthList );
    }
    else
    {
      resizeColumns ( colWidthList );
    }
    
    // Only one Resizer stays attached; without removing the old one, each call would add another
    // listener that resizes again.
    if(null != m_componentListener)
    {
      // remove existing ComponentAdapter
      getParent().getParent().removeComponentListener(m_componentListener);
      m_componentListener = null;
    }
    m_componentListener = new Resizer(spreadTable);
    getParent().getParent().addComponentListener(m_componentListener);
  }
  
  /**
   * Turns percentages into pixels of the viewport's current extent width and applies them; with no
   * viewport it returns without changing any state.
   */
  private void setColumnWidthsPercent( int[] colWidthList) 
  {
    int totalItems = m_colModel.getItemCount();
    JViewport view = spreadTable.getViewport();
    if ( view == null )
     return;
    int totalSize = view.getExtentSize().width;
    m_columnWidthsPercent = new int[colWidthList.length];
    // The list is copied so later changes to the caller's array do not alter what the Resizer
    // reapplies.
    System.arraycopy(colWidthList,0,m_columnWidthsPercent, 0, colWidthList.length);
        
    m_columnWidths = new int[colWidthList.length];
    int totalWidth = 0;
    int singleWidth = 0;
        
    for ( int i = 0; i < colWidthList.length; i++ )
    {
           // Each width is truncated, e.g. 35% of a 500-pixel view is (int)(5.0 * 35) = 175.
           singleWidth  = (int) (( totalSize/100.0f) * colWidthList[i]);
            
           // the last column takes up the remaining width
           if(totalItems-1 == i)
               singleWidth  = totalSize < (totalWidth+singleWidth)?singleWidth:totalSize - totalWidth - m_colModel.getItemCount();
            
                                 
            totalWidth += singleWidth;

            m_columnWidths[i] = singleWidth;
    }
    m_isWidthsPercent = true;
    resizeColumns ( m_columnWidths );
  }
  
  /**
   * Stores the list as the current pixel widths and applies it; null splits the viewport equally.
   */
  private void resizeColumns( int[] colWidthList )
  {  
   m_columnWidths = colWidthList;    
    int i = 0;
    if ( null == colWidthList )
    {
      //Default to split equally
      int totalItems = m_colModel.getItemCount();
      int totalSize = spreadTable.getViewport().getExtentSize().width;
      // A viewport not yet laid out has width 0; the method then leaves widths unchanged rather
      // than setting them to zero.
      if ( 0 == totalSize )
        return;
      int singleWidth = totalSize/totalItems;
      int leftover = totalSize%totalItems;
      for ( i = 0; i < totalItems; i++ )
      {
        // Equal split example: 503 pixels over 4 columns gives 125 each with 3 left over, and the
        // last column gets 125 + 3 - 4 = 124.
        spreadTable.setColumnWidth(i, (totalItems-1==i)? singleWidth+leftover - m_colModel.getItemCount():singleWidth);
      }
    }
    else  
    {
      // Widths are applied by index, so entry i sets table column i.
      for (i=0; i<m_columnWidths.length; i++)
      {
        spreadTable.setColumnWidth(i, m_columnWidths[i]);
      }
    }
  }

  /**
   * Listens on the panel's grandparent container and refits the columns to the new viewport width
   * after each resize.
   */
  class Resizer extends ComponentAdapter
    {
        private SpreadTable _spreadTable;
        
        public Resizer(SpreadTable spreadTable)
        {
            _spreadTable = spreadTable;
        }

        public void componentResized(ComponentEvent e) 
        {
          // Invalidates the table before recomputing so the new widths are laid out again.
          _spreadTable.invalidate();
          if ( m_isWidthsPercent )
              setColumnWidthsPercent ( m_columnWidthsPercent );
          else
              resizeColumns ( null );
        }
    }

  

  private TwoDSelection getOldSelection()
  {
    return spreadTable.getSelection();
  }

  /**
   * Reapplies a saved selection and sets the four buttons; with no saved selection all four are
   * disabled.
   */
  private void restoreSelection(TwoDSelection selection)
  {
    boolean bEqualEnabled = false, boolIsSingle = false, binEnabled = false;
    if (selection != null)
    {
      // Assumes a non-null selection also has a row selection.
      Range[] ranges = selection.getRowSelection().getRanges();

      // Equal Width and Quantile depend only on the range list being non-null, so they stay on for
      // multi-row selections.
      bEqualEnabled = ranges != null;

      if ((ranges != null) && (ranges.length == 1))
      {
        if (ranges[0].getLowerLimit() != ranges[0].getUpperLimit())
        {
          boolIsSingle = false;
          binEnabled = false;
        }
        else if (!(m_model.isNumeric(ranges[0].getLowerLimit())))
        {
          boolIsSingle = false;
          binEnabled = false;
        }
      }
      else
      {
        boolIsSingle = false;
        binEnabled = false;
      }

      // A failure to reapply the selection is ignored; the button states below are still set.
      try
      {
        spreadTable.setSelection(selection);
      }
      catch (Exception ex)
      {}
    }
    // Both single-row flags start false here and are only ever set to false, so after a reload
    // Define and Histogram stay disabled until the user changes the selection.
    butEdit.setEnabled(boolIsSingle);
    butHistogram.setEnabled(binEnabled);
    butQtile.setEnabled(bEqualEnabled);
    butEqualWidth.setEnabled(bEqualEnabled);
  }

  // This selection listener ensures that the buttons onscreen are enabled and
  // disabled as appropiate
  private class SelectionListener implements PropertyChangeListener
  {
    public SelectionListener()
    {
    }

    /**
     * The event's new value must be a TwoDSelection with a row selection; Define and Histogram
     * need exactly one range covering one numeric row, while Equal Width and Quantile need only a
     * non-null range list.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        boolean boolIsSingle = true, bEqualEnabled = true, binEnabled= true;
        TwoDSelection newsel = (TwoDSelection)e.getNewValue();
        OneDSelection rsel = newsel.getRowSelection();
        Range[] ranges = rsel.getRanges();

        bEqualEnabled = ranges != null;

        if ((ranges != null) && (ranges.length == 1))
        {
          // Example: rows 4..4 with row 4 numeric enables all four buttons; rows 2..5 enable only
          // Equal Width and Quantile.
          if (ranges[0].getLowerLimit() != ranges[0].getUpperLimit())
          {
            boolIsSingle = false;
            binEnabled = false;
          }
          else if (!(m_model.isNumeric(ranges[0].getLowerLimit())))
          {
            boolIsSingle = false;
            binEnabled = false;
          }
        }
        else
        {
          boolIsSingle = false;
          binEnabled = false;
        }
        
        butEdit.setEnabled(boolIsSingle);
        butHistogram.setEnabled(binEnabled);
        butQtile.setEnabled(bEqualEnabled);
        butEqualWidth.setEnabled(bEqualEnabled);
    }
  }
  
  // Sorts the focused column when SPACE is released on the column header
  private class KeyHandler extends StandardHeaderKeyHandler
  {

  /**
   * The header's item input handler must be a SortInputHandler, or the cast throws on SPACE
   * release.
   */
  public void handleKeyEvent(Header header, KeyEvent event)
  {
    if (event.getID() == KeyEvent.KEY_RELEASED)
    {
      // key released
      if (event.getKeyCode() == KeyEvent.VK_SPACE)
      {
        // it's <SPACE>
        ((SortInputHandler) header.getItemInputHandler()).sort(
            header.getFocusItem());
      }
    }
    // Every event, including the handled SPACE release, is also passed to the standard handler so
    // normal header key handling still applies.
    super.handleKeyEvent(header, event);
  }

  }

}
