/*
 * Shows the rules of a classification model in one panel, either as an expandable hierarchy or as
 * a flat sortable table. The constructor builds the layout and then starts a background worker for
 * the hierarchical rules. The worker calls back through detailRulesLoaded or rulesLoaded, which
 * install the loaded model into the table on screen and re-enable the controls. Toggling the
 * tree-view check box swaps in a "loading" placeholder table and starts the other worker.
 * Selecting a row reaches vetoableChange, which writes that rule's IF, THEN, confidence and
 * support into the detail text area.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;
import java.util.EventObject;

import javax.datamining.rule.BooleanOperator;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.grid.hGrid.HCellHandler;
import oracle.bali.ewt.grid.hGrid.HGridKeyHandler;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.HeaderItemInputHandler;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.ArrayTwoDModel;
import oracle.bali.ewt.model.SortableTwoDModel;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.share.sort.NumberComparator;
import oracle.dmt.dm4j.DM4JAccessibilityUtils;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.DefaultDm4jSpreadTable;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;

/**
 * Title:        ABNDetailRulesPanel
 * Description:  Display the rules of an Adaptive Bayes Network model in an
 *               hierarchical tree structure
 */

public class ABNDetailRulesPanel 
  extends GriddedPanel
  implements VetoableChangeListener
            ,DetailRulesLoadedListener
            ,ABNRulesLoadedListener
{
  private JLabel          m_title           = new JLabel();
  private JButton         m_expand          = new JButton();
  private JButton         m_collapse        = new JButton();
  private JButton         m_sortButton      = new JButton();
  private JCheckBox       m_hierView        = new JCheckBox();
  /**
   * Built in jbInit with a save icon rather than here; it stays disabled until a rules model has
   * been loaded.
   */
  private JButton         m_exportButton;

  /**
   * Read-only, word-wrapped area filled by vetoableChange with the text of the selected rule.
   */
  private JTextArea       m_ruleDetail      = new JTextArea();
  private JScrollPane     m_rulesScrollPane = new JScrollPane();

  /**
   * Cast from the tree node's data in the constructor, so that node must hold a
   * ClassificationModel or the cast throws.
   */
  private ClassificationModel m_miningModel = null;

  /**
   * Set by rulesLoaded from the flat-rules worker's event source; sorting in SortHandler and the
   * flat branch of vetoableChange read it.
   */
  private RulesTableModel m_rulesTableModel=null;
  /**
   * Set by detailRulesLoaded from the hierarchical worker; the expand, collapse and export actions
   * and the tree branch of vetoableChange read it.
   */
  private DetailRulesTableModel m_detailRulesTableModel=null;

  /**
   * Starts as the placeholder from createTable and is replaced by a new placeholder on each view
   * switch. The load callbacks then put their models into this same object, so the placeholder on
   * screen becomes the real table.
   */
  private DefaultDm4jSpreadTable m_ruleTable = null;

  // colSortOrders: sort order for each column (rules should sort on "confidence" column)
  int[] m_colSortOrders = null;
  // curSortOrder:  current sort order (can be ascending or descending)
  int   m_curSortOrder  = 2;

  /**
   * Exceptions from layout or loading are only printed, so the panel can appear partly built; the
   * model cast comes before the try and is not caught.
   */
  public ABNDetailRulesPanel(LeafNodeData leafNodeData)
  {
    m_miningModel=(ClassificationModel)leafNodeData.getOdmObject();
    try
    {
      jbInit();
      runTimePanelLoad();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Fixed help topic id for model viewers of this kind.
   */
  public String getHelpId()
  {
    return "ABN_MODEL";
  }
  
  /**
   * Lays out a header row (title, tree-view check box, sort, export), then the rules table, the
   * expand/collapse buttons beside it, and the rule-detail area below. Every button starts
   * disabled until a load callback enables it.
   */
  private void jbInit() throws Exception 
  {
    int row = 0;
    
    //  Title
    m_title.setText(DM4JResourceUtilities.getUIString(
                                   "CLASS_RULES_RULES"));
    m_title.setDisplayedMnemonic(
              DM4JResourceUtilities.getUIMnemonic(
                                           "CLASS_RULES_RULES"));

    // Tree rules view
    m_hierView.setText(DM4JResourceUtilities.getUIString(
                                   "CLASS_ABN_RULE_TREE_VIEW"));
    m_hierView.setMnemonic(
                  DM4JResourceUtilities.getUIMnemonic(
                                  "CLASS_ABN_RULE_TREE_VIEW"));
    m_hierView.setSelected(true);

    // Sort button
    m_sortButton.setText(DM4JResourceUtilities.getUIString(
                                            "ASSOC_RULE_SORT"));
    m_sortButton.setMnemonic(
                   DM4JResourceUtilities.getUIMnemonic(
                                           "ASSOC_RULE_SORT"));
    m_sortButton.setEnabled(false);

    // Export button
    m_exportButton = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
    m_exportButton.setEnabled(false);
    m_exportButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
    m_exportButton.addActionListener(new ActionListener()
    {
      // Expands every row of the hierarchical model before exporting, so nested rules are present
      // in the grid handed to the dialog. Errors are printed and the export is skipped.
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          BrowserUtils.getBundleInstance();
          ExportDialog exportDialog = new ExportDialog(BrowserFrame.getMainFrame(),
                                                 DM4JResourceUtilities.getUIString("EXPORT_TITLE"));

          // The dialog is modal to the main frame, so this runs after the user closes it; a
          // cancelled dialog exports nothing.
          if (false == exportDialog.isCancelled())
          {
            // Expand all first.
            int sc = m_detailRulesTableModel.getExpandedRowCount();
            int i;

            // The row count is read once before the loop, so rows that appear only after an
            // expansion are not visited in this pass.
            for (i = 0; i < sc; i++)
            {
              m_detailRulesTableModel.expandExpandedRow(i);   
            }

            // Export.
            exportDialog.export(m_ruleTable);
          }
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
      }
    });



    // Nested panel holding the header controls. Reading its arguments as row, column, width,
    // height, the title is at column 0, the check box spans columns 1–2, and sort and export sit
    // at columns 3 and 4.
    GriddedPanel gp = new GriddedPanel();

    DM4JResourceUtilities.setPreferredSize(new JButton[] {m_sortButton});

    gp.addComponent(m_title,
                          GriddedPanel.MIDLABELITEMINSETS,
                          0,0,1,1,
                          GridBagConstraints.SOUTHWEST,
                          GridBagConstraints.HORIZONTAL);

    gp.addComponent(m_hierView,
                          GriddedPanel.MIDLABELITEMINSETS,
                          0,1,2,1,
                          GridBagConstraints.SOUTHEAST,
                          GridBagConstraints.HORIZONTAL);

    gp.addFilledComponent(m_sortButton,
                          GriddedPanel.MIDLABELITEMINSETS,
                          0,3,1,1,
                          GridBagConstraints.NONE);

    gp.addFilledComponent(m_exportButton,
                          GriddedPanel.MIDLABELITEMINSETS,
                          0,4,1,1,
                          GridBagConstraints.NONE);

    // The header panel takes row 0 of the outer grid across 4 columns; row then becomes 1 for the
    // table.
    addFilledComponent(gp,
                          new Insets(5,0,0,0),
                          row++,
                          0,
                          4,
                          1,
                          GridBagConstraints.HORIZONTAL);

    
    //  Rules Table
    m_ruleTable = createTable();
    // The placeholder table goes in first, so "loading" shows until a worker calls back.
    m_rulesScrollPane.getViewport().add(m_ruleTable);

    m_title.setLabelFor(m_ruleTable);
    m_rulesScrollPane.setPreferredSize(null);

    // The table takes row 1 and spans 4 columns and 4 rows, so it covers rows 1–4 and the detail
    // label has to start at row 5.
    addFilledComponent(m_rulesScrollPane,
                        GriddedPanel.MIDLABELITEMINSETS,
                        row,
                        0,
                        4,
                        4,
                        GridBagConstraints.BOTH);



    m_expand.setText(DM4JResourceUtilities.getUIString(
                                   "COMMON_EXPAND_ALL"));
    m_expand.setMnemonic(
              DM4JResourceUtilities.getUIMnemonic(
                                    "COMMON_EXPAND_ALL")); 
    // Expand goes at row 1 and collapse at row 2, both in column 4 beside the table.
    m_expand.setEnabled(false);
    // Add expand button, set component padding arount button
    addComponent(m_expand, 
                 GriddedPanel.TOPLABELITEMINSETS,
                 row++,
                 4,1,1,
                 GridBagConstraints.NORTHEAST,
                 GridBagConstraints.HORIZONTAL);

    m_collapse.setText(DM4JResourceUtilities.getUIString(
                                      "COMMON_COLLAPSE_ALL"));
    m_collapse.setMnemonic(
        DM4JResourceUtilities.getUIMnemonic("COMMON_COLLAPSE_ALL"));
    m_collapse.setEnabled(false);
    // Add collapse button, set component padding arount button
    addComponent(m_collapse,       
                 GriddedPanel.TOPLABELITEMINSETS,
                 row, 
                 4, 
                 1,
                 1,
                 GridBagConstraints.NORTHEAST,
                 GridBagConstraints.HORIZONTAL);

    // row is 2 here; adding 3 moves it to 5, the first row below the table's four-row span.
    row += 3;

    JLabel ruleDetailLabel = new JLabel();
    ruleDetailLabel.setText(DM4JResourceUtilities.getUIString(
                                        "COMMON_RULE_DETAIL"));
    ruleDetailLabel.setDisplayedMnemonic(
           DM4JResourceUtilities.getUIMnemonic(
                                   "COMMON_RULE_DETAIL"));
    addFilledComponent(ruleDetailLabel,
                       GriddedPanel.TOPLABELITEMINSETS,
                       row++,
                       0,
                       1,
                       1,
                       GridBagConstraints.HORIZONTAL);

    m_ruleDetail.setEditable(false);
    m_ruleDetail.setLineWrap(true);
    m_ruleDetail.setWrapStyleWord(true);
    
    DM4JAccessibilityUtils.setAccessibleName(m_ruleDetail, DM4JResourceUtilities.getUIString("COMMON_RULE_DETAIL"));

    JScrollPane scrollPane = new JScrollPane();
    scrollPane.getViewport().add(m_ruleDetail);
    // Labelling the scroll pane ties the mnemonic to the detail area inside it.
    ruleDetailLabel.setLabelFor(scrollPane);

    addFilledComponent(scrollPane,
                       GriddedPanel.MIDLABELITEMINSETS,
                       row++,
                       0,
                       4,
                       2,
                       GridBagConstraints.BOTH);
  }

  /**
   * Wires the button and check-box listeners, then starts the first, hierarchical load. The check
   * box is selected by default, so the first view matches its state.
   */
  private void runTimePanelLoad() throws Exception
  {
    m_hierView.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        chkHierView_actionPerformed(e);
      }
    });

    m_expand.addActionListener(new ActionListener() 
    {    
      public void actionPerformed(ActionEvent e) 
      { 
        // Expands every expanded-model row in index order; it uses the detail model, so it only
        // has effect once detailRulesLoaded has set that model.
        int sc = m_detailRulesTableModel.getExpandedRowCount();  
        for (int i = 0; i < sc; i++) 
        {     
          m_detailRulesTableModel.expandExpandedRow(i);   
        } 
      }   
    }); 

    m_collapse.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Mirror of expand-all: collapses every row counted in the expanded model.
        int sc = m_detailRulesTableModel.getExpandedRowCount();
        for (int i = 0; i < sc; i++)
        {
          m_detailRulesTableModel.collapseExpandedRow(i);
        }
      }
    });

    m_sortButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnSort_actionPerformed(e);
      }
    });

    // Starts the asynchronous load, so the table still holds the placeholder when the next line
    // sets its single column to width 100.
    loadHierRules();

    int [] columnWidths = { 100 };

    m_ruleTable.setColumnWidths(columnWidths, true);
  }

  private void loadHierRules()
  {
    // runType is passed to the worker as given.
    int runType = 5;
    LoadABNDetailRulesWorker loadABNDetailRulesWorker = 
             (LoadABNDetailRulesWorker)WorkerThreadManager.getInstance().getLoadABNDetailRulesWorker(
                                                          m_miningModel,
                                                          runType);

    // This panel registers before start(), so it is attached when the worker raises its loaded
    // event and detailRulesLoaded runs.
    loadABNDetailRulesWorker.addDetailRulesLoadedListener(this);
    loadABNDetailRulesWorker.start();
  }

  private void loadFlatRules()
  {
    final int numColumns = 5;

    LoadABNRulesWorker loadABNRulesWorker = 
             (LoadABNRulesWorker)WorkerThreadManager.getInstance().getLoadABNRulesWorker(
                                                           m_miningModel);
    // Registration before start() lets rulesLoaded receive the flat model.
    loadABNRulesWorker.addABNRulesLoadedListener(this);
    loadABNRulesWorker.start();
  }

  /**
   * Callback for the hierarchical worker. It installs the tree model with five columns, makes
   * column 0 expandable, adds number painters, selects the first row and sets the column widths.
   * It then enables the controls and clears the wait cursor.
   */
  public void detailRulesLoaded(EventObject e)
  {
    BrowserUtils.getBundleInstance();

    // A failed load gives no model; the loading table stays.
    if (e.getSource() == null)
      return;
    // The event source is the loaded tree model itself, so the event carries its result.
    m_detailRulesTableModel = (DetailRulesTableModel)e.getSource();

    final int numColumns = 5;

    String [] colNames = new String[numColumns];
    colNames[0] = DM4JResourceUtilities.getUIString(
                                    "CLASS_ABN_RULE_RULE_ID");
    colNames[1] = DM4JResourceUtilities.getUIString(
                                   "CLASS_ABN_RULE_IF_STMT");
    colNames[2] = DM4JResourceUtilities.getUIString(
                                   "CLASS_ABN_RULE_THEN_STMT");
    colNames[3] = DM4JResourceUtilities.getUIString(
                                       "COMMON_RULES_CONFIDENCE");
    colNames[4] = DM4JResourceUtilities.getUIString(
                                       "COMMON_RULES_SUPPORT");

    ArrayOneDModel colModel = new ArrayOneDModel(colNames);
    // The models go into the placeholder table already in the scroll pane, so the view switches
    // without re-adding a component.
    m_ruleTable.setModels(m_detailRulesTableModel,colModel,null);

    Grid grid = m_ruleTable.getGrid();

    // The hierarchical key handler lets the keyboard move through and expand tree rows.
    grid.setGridKeyHandler(new HGridKeyHandler(grid));

    grid.setGridSelectionManager(new GeneralGridSelectionManager(0, 2, 0));

    // Confidence and support are drawn as numbers, cut to the confidence and support fraction
    // digits of DM4JNumericFormat.
    DM4JTruncatingNumberFormatPainter confidencePainter =
                new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance(false,
                    DM4JNumericFormat.CONFIDENCE_MAX_FRACTION, DM4JNumericFormat.CONFIDENCE_MIN_FRACTION));
    DM4JTruncatingNumberFormatPainter supportPainter =
                new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance(false,
                    DM4JNumericFormat.SUPPORT_MAX_FRACTION, DM4JNumericFormat.SUPPORT_MIN_FRACTION));

    // Set value painters and alignment
    grid.setColumnPainter(3,confidencePainter);
    grid.setColumnPainter(4,supportPainter);

    // The adapter is built only for its effect on the table; the reference is not kept.
    new Dm4jSpreadTableExcelAdapter(m_ruleTable);

    // Grid selection changes reach vetoableChange, which fills the detail area; a new grid from
    // each reload needs this again.
    grid.addVetoableChangeListener(this);

    //  HCellHandler - specifies how hierarchical grid acts for data cells
    Painter columnPainter = grid.getColumnPainter(0);

    // Wraps the grid's current column-0 painter, so cell text keeps its painting while gaining the
    // expand/collapse behaviour.
    HCellHandler hCellHandler = new HCellHandler(columnPainter);

    // Painters are both input handler and painter - set same object for both values
    grid.setColumnPainter(0,hCellHandler);

    // set hCellHandler to handle key events
    grid.setColumnCellInputHandler(0,hCellHandler);

    // expand root node
    m_detailRulesTableModel.expandExpandedRow(0);

    // Selecting row 0 triggers vetoableChange, so the detail area is filled without a click; an
    // empty model is skipped.
    if(m_detailRulesTableModel.getRowCount()>0)
    {

      //  Force selection of first row
      TwoDSelection selection = new TwoDSelection(0,true);

      try
      {
        m_ruleTable.setSelection(selection);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }

    int [] columnWidths = null;

    // Widths for rule id, IF, THEN, confidence and support add up to 100, the same total the
    // single placeholder column uses.
    columnWidths = new int[] {15, 40, 15, 15, 15};

    try
    {
      m_ruleTable.setColumnWidths(columnWidths,true);
    }
    catch (Exception e2)
    {
      e2.printStackTrace();
    }

    // These were disabled by chkHierView_actionPerformed during the switch and are turned back on
    // only now that data is shown.
    m_hierView.setEnabled(true);
    m_exportButton.setEnabled(true);

    // set expand/collapse only if more than one child defined
    if(m_detailRulesTableModel.getExpandedRowCount()>1)
    {
      m_expand.setEnabled(true);
      m_collapse.setEnabled(true);
      m_sortButton.setEnabled(false);
    }

    // Re-links the title mnemonic to the current table object, which changes on each view switch.
    m_title.setLabelFor(m_ruleTable);

    // Clears the wait cursor set when the view was switched.
    BrowserFrame.getMainFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

  }

  /**
   * Callback for the flat worker. It installs the sortable model, sets column comparators and the
   * header sort handler, starts sorted on confidence, then sets painters, widths and first-row
   * selection. It enables sort and disables expand/collapse.
   */
  public void rulesLoaded(EventObject e)
  {
    BrowserUtils.getBundleInstance();

    m_rulesTableModel = (RulesTableModel)e.getSource();

    final int numColumns = 5;

    String [] colNames = new String[numColumns];
    colNames[0] = DM4JResourceUtilities.getUIString(
                                    "CLASS_ABN_RULE_RULE_ID");
    colNames[1] = DM4JResourceUtilities.getUIString(
                                   "CLASS_ABN_RULE_IF_STMT");
    colNames[2] = DM4JResourceUtilities.getUIString(
                                   "CLASS_ABN_RULE_THEN_STMT");
    colNames[3] = DM4JResourceUtilities.getUIString(
                                       "COMMON_RULES_CONFIDENCE");
    colNames[4] = DM4JResourceUtilities.getUIString(
                                       "COMMON_RULES_SUPPORT");

    ArrayOneDModel colModel = new ArrayOneDModel(colNames);

    // Tell the sorting engine which type of sort to use on each column
    // (0 = not sorted yet, -1 = not sortable)
    m_colSortOrders = new int[numColumns];
    // Only the IF column (1) is marked -1, so SortHandler ignores presses on it; the other columns
    // start at 0, unsorted.
    m_colSortOrders[0] = 0;
    m_colSortOrders[1] = -1;
    m_colSortOrders[2] = 0;
    m_colSortOrders[3] = 0;
    m_colSortOrders[4] = 0;

    // show vertical lines between columns in the header
    m_ruleTable.setVerticalSeparatorsVisible(true);


    // Rule id, confidence and support compare as numbers, so for example 10 sorts after 9 rather
    // than between 1 and 2.
    m_rulesTableModel.setColumnComparator(0,NumberComparator.getComparator());
    m_rulesTableModel.setColumnComparator(3,NumberComparator.getComparator());
    m_rulesTableModel.setColumnComparator(4,NumberComparator.getComparator());

    m_ruleTable.setModels(m_rulesTableModel,colModel,null);

    // Add a mouse event listener to our column header that sorts rows on click
    Header columnHeader = m_ruleTable.getColumnHeader();
    // Header presses go to SortHandler, which sorts m_rulesTableModel in place.
    columnHeader.setItemInputHandler(
                               new SortHandler(m_rulesTableModel));

    // disable column header selection management - we don't want selection of
    // columns to occur when sorting
    columnHeader.setHeaderSelectionManager(
               GeneralHeaderSelectionManager.getNullHeaderSelectionManager());

    // Columns stay in model order, so the header item index SortHandler receives is the same index
    // it looks up in m_colSortOrders and sorts.
    columnHeader.setCanMoveItems(false);

    // we are 0 based here, column 3 is Confidence which is col number 4 for the user
    m_rulesTableModel.sort(3,true);

    // A single-row selection manager and the same number painters as the tree view keep both views
    // alike.
    Grid grid = m_ruleTable.getGrid();

    grid.setGridSelectionManager(new GeneralGridSelectionManager(0, 2, 0));

    DM4JTruncatingNumberFormatPainter confidencePainter =
                new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance(false,
                    DM4JNumericFormat.CONFIDENCE_MAX_FRACTION, DM4JNumericFormat.CONFIDENCE_MIN_FRACTION));
    DM4JTruncatingNumberFormatPainter supportPainter =
                new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance(false,
                    DM4JNumericFormat.SUPPORT_MAX_FRACTION, DM4JNumericFormat.SUPPORT_MIN_FRACTION));

    // Set value painters and alignment
    grid.setColumnPainter(3,confidencePainter);
    grid.setColumnPainter(4,supportPainter);

    new Dm4jSpreadTableExcelAdapter(m_ruleTable);

    grid.addVetoableChangeListener(this);


    //  Set the column widths;

    int [] columnWidths = null;

        // Same five widths as the tree view.
        columnWidths = new int[] {15, 40, 15, 15, 15};

    try
    {
      m_ruleTable.setColumnWidths(columnWidths,true);
    }
    catch (Exception e2)
    {
      e2.printStackTrace();
    }

    // Selecting row 0 triggers vetoableChange so the first rule's detail is shown at once.
    if(m_rulesTableModel.getRowCount()!=0)
    {
      //  Force selection of first row
      TwoDSelection selection = new TwoDSelection(0,true);

      try
      {
        m_ruleTable.setSelection(selection);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }

    }

    // Flat view: sort applies, and there is nothing to expand or collapse.
    m_hierView.setEnabled(true);
    m_expand.setEnabled(false);
    m_collapse.setEnabled(false);
    m_sortButton.setEnabled(true);
    m_exportButton.setEnabled(true);

    m_title.setLabelFor(m_ruleTable);

    // Restores the cursor set to wait when the check box was toggled.
    BrowserFrame.getMainFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  /* builds a placeholder table that shows a loading message */
  private DefaultDm4jSpreadTable createTable() throws Exception
  {
    // Builds a one-column, one-cell table holding the localized "loading" text; the load callbacks
    // later replace its models.
    BrowserUtils.getBundleInstance();

    String [] colNames = new String[1];
    colNames[0] = DM4JResourceUtilities.getUIString(
                                   "COMMON_RULES");
    ArrayOneDModel colModel = new ArrayOneDModel(colNames);

    // Make a dummy table model to display "Loading..." message
    ArrayTwoDModel loadingDataModel = new ArrayTwoDModel(1, 1);
    // Cell (0,0) is the only cell of the 1x1 model.
    loadingDataModel.setData(0,0,
         DM4JResourceUtilities.getUIString(
                           "COMMON_LOADING"));

    DefaultDm4jSpreadTable dummyTable = new DefaultDm4jSpreadTable(null);

    dummyTable.setModels(loadingDataModel,colModel,null);

    return dummyTable;
  }

  /**
   * Switches between tree and flat views. It sets the wait cursor and disables all controls until
   * the callback re-enables them. It puts a fresh placeholder table in place of the old one, then
   * starts the matching worker.
   */
  private void chkHierView_actionPerformed(ActionEvent e)
  {
    BrowserFrame.getMainFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));

    m_hierView.setEnabled(false);
    m_expand.setEnabled(false);
    m_collapse.setEnabled(false);
    m_sortButton.setEnabled(false);
    m_exportButton.setEnabled(false);

    JCheckBox chkBox = (JCheckBox)e.getSource();

    // The old table is taken out first, so the viewport holds only the new placeholder added
    // below.
    m_rulesScrollPane.getViewport().remove(m_ruleTable);

    boolean hierarchical = chkBox.isSelected();

    try
    {
      // m_ruleTable must point at the new placeholder before a loader starts, because its callback
      // sets models on whatever m_ruleTable then refers to.
      m_ruleTable = createTable();

      if(hierarchical)
      {
        loadHierRules();
      }
      else
      {
        loadFlatRules();
      }
    }
    catch(Exception e2)
    {
      e2.printStackTrace();
    }

    m_rulesScrollPane.getViewport().add(m_ruleTable);

    try
    {
      // One column of width 100 suits the one-column placeholder.
      int [] columnWidths = { 100 };

      m_ruleTable.setColumnWidths(columnWidths,true);
    }
    catch(Exception e3)
    {
      e3.printStackTrace();
    }
  }

  /**
   * Used only to watch selection changes: it never throws a veto, so every change goes ahead.
   * Ignored events are those whose values are not selections, with no single row, or with the same
   * row. Otherwise it reads the rule at the new row and writes the rule-detail text.
   */
  public void vetoableChange(PropertyChangeEvent event)
  {
    if (!(event.getOldValue() instanceof TwoDSelection))
    {
      return;
    }

    if (!(event.getNewValue() instanceof TwoDSelection))
    {
      return;
    }

    TwoDSelection oldSelection = (TwoDSelection)event.getOldValue();
    TwoDSelection selection = (TwoDSelection)event.getNewValue();

    // A negative row from getSingleRow is treated below as no row selected.
    int row = selection.getSingleRow();

    int oldRow = oldSelection.getSingleRow();

    Float confidence=null;
    Float support=null;
    String ifSection=null;
    String thenSection=null;

    // if no row selected, then simply return
    if ((row < 0) || (row == oldRow))
    {
      return;
    }

    // Re-selecting the same row keeps the detail text already shown.
    BrowserUtils.getBundleInstance();

    // Localized markers for placeholder rows that have no rule text to show.
    final String NO_RULE = DM4JResourceUtilities.getUIString(
                                         "CLASS_ABN_RULE_NO_RULE");
    final String ROOT = DM4JResourceUtilities.getUIString(
                                         "CLASS_ABN_RULE_ROOT");

    // Hierarchical rules view
    if(m_hierView.isSelected())
    {
      // getData takes the visible row index, which is why parent rows found below are converted
      // back with getVisibleIndex.
      ifSection=(String)m_detailRulesTableModel.getData(
                               DetailRulesTableModel.IF_STATEMENT,row);
      thenSection=(String)m_detailRulesTableModel.getData(
                               DetailRulesTableModel.THEN_STATEMENT,row);
      confidence=(Float)m_detailRulesTableModel.getData(
                               DetailRulesTableModel.CONFIDENCE,row);
      support=(Float)m_detailRulesTableModel.getData(
                               DetailRulesTableModel.SUPPORT,row);

      StringBuffer compositeIF = new StringBuffer();

      compositeIF.append(ifSection);

      // Parents are found in expanded-model indexes, so the visible row is first mapped to its
      // expanded index.
      int curIdx=m_detailRulesTableModel.getExpandedIndex(row);
      int parentIdx=m_detailRulesTableModel.getParentRow(curIdx);

      // The enum constant's name, used as the word joining conditions.
      String and = BooleanOperator.and.name();

      // Walks up the ancestors and prepends each one's IF text, so the condition reads from the
      // top of the tree down. The loop stops once the parent index is 0 or less, so the row at
      // index 0 is never added. Example: own IF "A", parent at index 3 with IF "B", whose parent
      // is 0, gives "B and A".
      while(parentIdx>0)
      {
        int visibleIdx=m_detailRulesTableModel.getVisibleIndex(parentIdx);

        ifSection=(String)m_detailRulesTableModel.getData(
                                       DetailRulesTableModel.IF_STATEMENT,
                                       visibleIdx);
        compositeIF.insert(0, ifSection + " " + and + " ");

        parentIdx=m_detailRulesTableModel.getParentRow(parentIdx);
      }

      if (compositeIF.length() > 0)
      {
        ifSection = compositeIF.toString();
      }
    }
    else
    {
      ifSection=(String)m_rulesTableModel.getData(
                        1,row);
      thenSection=(String)m_rulesTableModel.getData(
                        2,row);
      confidence=(Float)m_rulesTableModel.getData(
                        3,row);
      support=(Float)m_rulesTableModel.getData(
                        4,row);
    }

    // Cleared first, so marker rows that return below leave the area empty.
    m_ruleDetail.setText("");

    // Marker rows get no detail. Export is turned off for the no-rule marker but stays on for the
    // root marker.
    if(ifSection.equals(NO_RULE) ||
       ifSection.equals(ROOT))
    {
      if (ifSection.equals(NO_RULE) == true)
      {
        m_exportButton.setEnabled(false);
      }
      else
      {
        m_exportButton.setEnabled(true);
      }
      
      return;
    }
    else
    {
      m_exportButton.setEnabled(true);
    }

    String ifString=DM4JResourceUtilities.getUIString("COMMON_RULES_IF");

    String thenString=DM4JResourceUtilities.getUIString("COMMON_RULES_THEN");

    // Built as: IF label, condition, blank line, THEN label, result, blank line, then
    // "confidence=value" and "support=value" on their own lines.
    String detailString="";
    detailString+=ifString+"\n";
    detailString+=ifSection;
    detailString+="\n\n";
    detailString+=thenString+"\n";
    detailString+=thenSection;
    detailString+="\n\n";
    // confidence and support are read as Float, so these columns must hold Float values or the
    // casts above fail.
    detailString+=DM4JResourceUtilities.getUIString("COMMON_RULES_CONFIDENCE")+
                  "="+
                  confidence.floatValue()+""+
                  "\n";
    detailString+=DM4JResourceUtilities.getUIString("COMMON_RULES_SUPPORT")+
                  "="+
                  support.floatValue()+""+
                  "";

    m_ruleDetail.setText(detailString);
  }

  private void btnSort_actionPerformed(ActionEvent e)
  {
  }

  /**
   * Header input handler for the flat view; only mousePressed acts, and every other mouse event is
   * ignored.
   */
  private class SortHandler implements HeaderItemInputHandler
  {
    public SortHandler(SortableTwoDModel sortModel)
    {
      super();
    }

    public void mouseClicked(MouseEvent mouseEvent,
                             Header       top_header,
                             int          column)
    {
      // no implementation needed
    }

    public void mouseDragged(MouseEvent mouseEvent,
                             Header       top_header,
                             int          column)
    {
      // no implementation needed
    }

    public void mouseEntered(MouseEvent mouseEvent,
                             Header       top_header,
                             int          column)
    {
      // no implementation needed
    }

    public void mouseExited(MouseEvent mouseEvent,
                            Header       top_header,
                            int          column)
    {
      // no implementation needed
    }

    public void mouseMoved(MouseEvent mouseEvent,
                           Header       top_header,
                           int          column)
    {
      // no implementation needed
    }

    public void mousePressed(MouseEvent mouseEvent,
                             Header     top_header,
                             int        itemPressed)
    {
      try
      {
        // m_colSortOrders is indexed by column: -1 not sortable, 0 unsorted, 1 or 2 the last order
        // used. An index outside it throws, and the catch below reports it with no sort.
        int sortOrder = m_colSortOrders[itemPressed];

        // if this column is not sortable get out
        if (sortOrder == -1)
        {
          // Example: first press on column 3 finds 0 and takes m_curSortOrder (2 at start), so the
          // sort flag is false. A second press flips 2 to 1 and sorts with true. A later first
          // press on column 0 then starts at 1, the order last used.
          return;
        }

        if (sortOrder == 0)
        {
          // none yet sort on this column in the current order
          sortOrder = m_curSortOrder;
        }
        else if (sortOrder == 1)
        {
          // this column was already sorted: flip its order
          sortOrder = 2;
        }
        else if (sortOrder == 2)
        {
          // this column was already sorted: flip its order
          sortOrder = 1;
        }

        // remember how we sorted this column
        m_colSortOrders[itemPressed] = sortOrder;

        // remember the current sort order so the next column to be sorted
        // brand new will be done in the same order as the columns we sorted
        // before it
        m_curSortOrder = sortOrder;

        // Order 1 maps to a true flag and order 2 to false; that flag goes straight to the model's
        // sort.
        boolean sortFlag = ( sortOrder == 1);

        // Sorts the flat model in place by the pressed column.
        m_rulesTableModel.sort(itemPressed, sortFlag);
      }
      catch (Exception ex)
      {
        // the error is only printed, no sorting occurs
        ex.printStackTrace();
      }
    }

    public void mouseReleased(MouseEvent mouseEvent,
                              Header       top_header,
                              int          column)
    {
      // no implementation needed
    }
  }
}
