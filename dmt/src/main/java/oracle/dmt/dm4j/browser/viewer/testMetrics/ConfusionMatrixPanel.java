/*
 * Builds the confusion-matrix tab of a classification test viewer: a summary area with name,
 * average accuracy, overall accuracy and total cost above a summarized matrix table, plus a button
 * that toggles a full confusion-matrix table below it. The constructor lays out the widgets first
 * and then loads data, because runTimePanelLoad reads the table that jbInit creates. The full
 * matrix, its panel and its cost check box are built on the first click of the detail button and
 * reused afterwards. Each toggle swaps this panel's child between the summary panel alone and a
 * vertical split pane holding the summary and the full matrix.
 */
package oracle.dmt.dm4j.browser.viewer.testMetrics;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.datamining.supervised.classification.ClassificationTestMetrics;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;

public class ConfusionMatrixPanel extends GriddedPanel {
  JLabel m_name = new JLabel();
  JLabel m_overallAccuracy = new JLabel();
  JLabel m_averageAccuracy = new JLabel();
  JLabel m_totalCost = new JLabel();
  JLabel m_rootMeanSquareError = new JLabel();
  JCheckBox m_mpShowCost = null;
  JCheckBox m_cmShowCost = null;
  JButton m_detailButton = new JButton();
  /**
   * True when the next click of the detail button should show the full matrix;
   * showConfusionMatrixTable flips it at the end of each toggle.
   */
  boolean m_showConfusionMatrix = true;
  SummarizedConfusionMatrixTable m_scmTable = null;
  GriddedPanel m_smPanel = new GriddedPanel();
  /**
   * m_cmPanel, m_splitPanel, m_cmTable and m_cmShowCost stay null until the first show request;
   * the null check on m_cmPanel decides whether to build them or reuse them.
   */
  GriddedPanel m_cmPanel = null;
  JSplitPane m_splitPanel = null;
  ConfusionMatrixTable m_cmTable = null;
  ClassificationTestMetricsViewer m_parent = null;

  /**
   * Any exception from layout or loading is only printed, so the constructor still returns,
   * possibly with a partly built or empty panel.
   */
  public ConfusionMatrixPanel (ClassificationTestMetricsViewer parent) {
    try {
      m_parent = parent;
      jbInit();
			runTimePanelLoad();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  public String getHelpId() {
		return "CLASS_TESTMETRICS_CM";
	}

  /**
   * Places the summary widgets using the row counter i: the four value rows take rows 1 to 4, the
   * header row with the check box and save button takes row 6, the scroll pane starts at row 7,
   * and the detail button lands on row 10.
   */
  private void jbInit() throws Exception
  {
    // name label
    int i = 1;
    JLabel nameLabel = new JLabel(DM4JResourceUtilities.getUIString("COMMON_NAME"));
    m_smPanel.addComponent(nameLabel, TOPLABELITEMINSETS, i, 1);
    m_smPanel.addComponent(m_name, TOPVALUEITEMINSETS, i++, 2);
    // average accuracy
    JLabel averageAccuracyLabel = new JLabel(DM4JResourceUtilities.getUIString("TEST_RESULT_AVERAGE_ACCURACY"));
    m_smPanel.addComponent(averageAccuracyLabel, MIDLABELITEMINSETS, i, 1);
    m_smPanel.addComponent(m_averageAccuracy, MIDVALUEITEMINSETS, i++, 2);
    // overall accuracy label
    JLabel overallAccuracyLabel = new JLabel(DM4JResourceUtilities.getUIString("TEST_RESULT_OVERALL_ACCURACY"));
    m_smPanel.addComponent(overallAccuracyLabel, MIDLABELITEMINSETS, i, 1);
    m_smPanel.addComponent(m_overallAccuracy, MIDVALUEITEMINSETS, i++, 2);
    // total cost label
    JLabel totalCostLabel = new JLabel(DM4JResourceUtilities.getUIString("TEST_RESULT_TOTAL_COST"));
    m_smPanel.addComponent(totalCostLabel, MIDLABELITEMINSETS, i, 1);
    m_smPanel.addComponent(m_totalCost, MIDVALUEITEMINSETS, i++, 2);
    // add summarized confusion matrix label
    ++i;
    // add scroll bars
    JScrollPane sp = new JScrollPane();
    // summarized confusion matrix label
    JLabel scmtl = new JLabel(DM4JResourceUtilities.getUIString("TEST_RESULT_SUMMARIZED_CONFUSION_MATRIX"));
    scmtl.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("TEST_RESULT_SUMMARIZED_CONFUSION_MATRIX"));
    // summarized confusion matrix table
    m_scmTable = new SummarizedConfusionMatrixTable(m_parent);
    scmtl.setLabelFor(m_scmTable);
    // Properties Check box
    m_mpShowCost = new JCheckBox(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CM_SHOW_MP_DETAIL"));
		m_mpShowCost.setMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_TESTMETRICS_CM_SHOW_MP_DETAIL"));
    // The summarized table's cost columns start hidden; this listener shows or hides them to match
    // the check box.
    m_mpShowCost.addActionListener(new ActionListener() {
                                 public void actionPerformed(ActionEvent e) {
                                   chkMPShowCost_actionPerformed();
                                 }
                               });
    JPanel tablePropPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    tablePropPanel.add(scmtl);
    tablePropPanel.add(m_mpShowCost);
    m_smPanel.addAnchoredComponent(tablePropPanel, TOPLABELITEMINSETS, i, 1, 16);
    // save button to save JTable
    JButton saveButton = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
    saveButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
    // The save button shares row i with the header panel, then i advances to the scroll pane's
    // row.
    m_smPanel.addAnchoredComponent(saveButton, MIDLABELITEMINSETS, i++, 3, 1, 1, 14);
    saveButton.addActionListener(new ActionListener() {
                                 public void actionPerformed(ActionEvent e) {
                                   try {
                                     ExportDialog er = new ExportDialog(BrowserFrame.getMainFrame(),
                                                                        DM4JResourceUtilities.getUIString("COMMON_SAVE_FILE_AS"));
                                     // Exports only when the dialog reports it was not cancelled;
                                     // any failure is just printed.
                                     if (false == er.isCancelled()) {
                                       er.export(m_scmTable);
                                     }
                                   }
                                   catch(Exception ex) {
                                     ex.printStackTrace();
                                   }
                                 }
                               });
    sp.getViewport().add(m_scmTable);
    // A null preferred size lets the scroll pane compute its size from its view and the layout.
    sp.setPreferredSize(null);
    m_smPanel.addFilledComponent(sp, MIDLABELITEMINSETS, i, 1, 3, 3, 1);
    // set up selection manager
    GeneralGridSelectionManager gridSelectionManager = new GeneralGridSelectionManager(ListSelectionModel.SINGLE_SELECTION,
                                                                                       ListSelectionModel.SINGLE_SELECTION,
                                                                                       ListSelectionModel.SINGLE_SELECTION);
    m_scmTable.getGrid().setGridSelectionManager( gridSelectionManager);
    new Dm4jSpreadTableExcelAdapter(m_scmTable);
    // Moves i from 7 to 10 so the detail button is placed below the table's rows.
    i+=3;
    // add the confusion matrix button
    m_detailButton.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CM_SHOW_DETAIL"));
		m_detailButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_TESTMETRICS_CM_SHOW_DETAIL"));
    m_smPanel.addAnchoredComponent(m_detailButton, new Insets(10,0,10,10), i, 3, 1, 1, 14);
    // set the layout
    addFilledComponent(m_smPanel, new Insets(0,0,0,0), 0, 0, 2, 2, 1);

    // Captured as final for the listener; with the rows above it is 12, the first row used for the
    // full-matrix panel.
    final int rowStart = i+2;
    m_detailButton.addActionListener(new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                      try {
                                        // Errors here are ignored; because the toggle flag only
                                        // changes at the end of each branch, a failure before that
                                        // leaves the flag as it was.
                                        showConfusionMatrixTable(rowStart);
                                      }
                                      catch(Exception ex) {}
                                    }
                                   });
  }

  // this method get called when the show cost check box is clicked.
  // this method is basically called to show the cost columns.
  private void chkMPShowCost_actionPerformed () {
    boolean showCost = m_mpShowCost.isSelected();
    m_scmTable.showCost(showCost);
  }

  // this method get called when the show cost check box is clicked.
  // this method is basically called to show the cost rows and columns.
  private void chkCMShowCost_actionPerformed () {
    // Only reachable after the first show, since m_cmShowCost and its listener are created in
    // showConfusionMatrixTable.
    boolean showCost = m_cmShowCost.isSelected();
    m_cmTable.showCost(showCost);
  }

  // event handler for the confusion matrix viewing.  With hiding and showing.
  private void showConfusionMatrixTable(int row) throws Exception {
    // row is the first grid row for the full-matrix panel; the show branch builds everything once
    // when m_cmPanel is null and otherwise only builds a new split pane.
    if (m_showConfusionMatrix == true) {
      if (m_cmPanel == null) {
        m_cmPanel = new GriddedPanel();
        // confusion matrix table
        // add scroll bars
        JScrollPane sp = new JScrollPane();
        // confusion matrix label
        JLabel label = new JLabel(DM4JResourceUtilities.getUIString("TEST_RESULT_CONFUSION_MATRIX"));
        label.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("TEST_RESULT_CONFUSION_MATRIX"));
        label.setLabelFor(m_cmTable);
        // confusion matrix note
        JLabel l4 = new JLabel(DM4JResourceUtilities.getUIString("TEST_RESULT_CONFUSION_MATRIX_NOTE"));
        // construct table
        m_cmTable = new ConfusionMatrixTable(m_parent, m_scmTable.getSummarizedConfusionMatrixTableModel());
        // Properties Check box
        m_cmShowCost = new JCheckBox(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CM_SHOW_CM_DETAIL"));
        m_cmShowCost.setMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_TESTMETRICS_CM_SHOW_CM_DETAIL"));
        m_cmShowCost.addActionListener(new ActionListener() {
                                     public void actionPerformed(ActionEvent e) {
                                       chkCMShowCost_actionPerformed();
                                     }
                                   });
        // The full matrix's cost rows and columns start hidden, matching the load(false) call
        // queued below.
        m_cmShowCost.setSelected(false);
        JPanel tablePropPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        tablePropPanel.add(label);
        tablePropPanel.add(l4);
        tablePropPanel.add(m_cmShowCost);
        m_cmPanel.addAnchoredComponent(tablePropPanel, TOPLABELITEMINSETS, row, 1, 16);
        // save button to save JTable
        JButton saveButton = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
        saveButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
        // The save button shares the header row, then row advances so the scroll pane goes one row
        // lower, 13 when row starts at 12.
        m_cmPanel.addAnchoredComponent(saveButton, new Insets(10,5,0,10), row++, 3, 1, 1, 14);
        saveButton.addActionListener(new ActionListener() {
                                     public void actionPerformed(ActionEvent e) {
                                       try {
                                         ExportDialog er = new ExportDialog(BrowserFrame.getMainFrame(),
                                                                            DM4JResourceUtilities.getUIString("COMMON_SAVE_FILE_AS"));
                                         if (false == er.isCancelled()) {
                                           er.export(m_cmTable);
                                         }
                                       }
                                       catch(Exception ex) {
                                         ex.printStackTrace();
                                       }
                                     }
                                   });
        sp.getViewport().add(m_cmTable);
        label.setLabelFor(m_cmTable);
        sp.setPreferredSize(null);
        m_cmPanel.addFilledComponent(sp, MIDLABELITEMINSETS, row, 1, 3, 3, 1);

        // A Swing component has only one parent, so creating the split pane on the next line with
        // m_smPanel and m_cmPanel takes both of them out of this panel.
        addFilledComponent(m_cmPanel, MIDLABELITEMINSETS, row, 1, 3, 3, 1);
        m_splitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_smPanel, m_cmPanel);
        // The split pane takes the grid cell and insets the summary panel held.
        addFilledComponent(m_splitPanel, new Insets(0,0,0,0), 0, 0, 2, 2, 1);
        revalidate();
        repaint();
        // set up selection manager
        GeneralGridSelectionManager gridSelectionManager = new GeneralGridSelectionManager(ListSelectionModel.SINGLE_SELECTION,
                                                                                           ListSelectionModel.SINGLE_SELECTION,
                                                                                           ListSelectionModel.SINGLE_SELECTION);
        m_cmTable.getGrid().setGridSelectionManager(gridSelectionManager);
        new Dm4jSpreadTableExcelAdapter(m_cmTable);
        // Loading and diagonal colouring are posted to run later on the event thread; load must
        // come first because showColorDiagonal reads the model that load creates, and any
        // exception is dropped.
        SwingUtilities.invokeLater(new Runnable() {
                                     public void run() {
                                       try {
                                         m_cmTable.load(false);
                                         m_cmTable.showColorDiagonal();
                                       }
                                       catch(Exception e) {}
                                     }
                                   });
      }
      else {
        // On later shows the existing panels and tables are reused and only a new split pane is
        // built, here with an even resize weight and a border-free divider.
        m_splitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_smPanel, m_cmPanel);
        m_splitPanel.setResizeWeight(0.5);
        BasicSplitPaneUI spui = (BasicSplitPaneUI)m_splitPanel.getUI();
				BasicSplitPaneDivider bspd = spui.getDivider();
				// Replaces the divider border with an empty border of the same insets, keeping its
				// size but drawing no line.
				EmptyBorder eb = new EmptyBorder( bspd.getInsets());
				bspd.setBorder( eb);
        addFilledComponent(m_splitPanel, new Insets(0,0,0,0), 0, 0, 2, 2, 1);
        revalidate();
        repaint();
      }
      // The button now offers hiding, and the flag makes the next click take the hide branch.
      m_detailButton.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CM_HIDE_DETAIL"));
      m_detailButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_TESTMETRICS_CM_HIDE_DETAIL"));
      m_showConfusionMatrix = false;
    }
    else {
      // Hiding drops the split pane and puts the summary panel back as this panel's child;
      // m_cmPanel and m_cmTable are kept for the next show.
      remove(m_splitPanel);
      addFilledComponent(m_smPanel, new Insets(0,0,0,0), 0, 0, 2, 2, 1);
      revalidate();
      repaint();
      m_detailButton.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CM_SHOW_DETAIL"));
      m_detailButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_TESTMETRICS_CM_SHOW_DETAIL"));
      m_showConfusionMatrix = true;
    }
  }

  /**
   * Must run after jbInit, which creates the check box and summarized table used here. The
   * summarized table is loaded with costs hidden before its model is read, since average accuracy
   * and total cost come from that model, while overall accuracy comes from the test metrics'
   * confusion matrix.
   */
  private void runTimePanelLoad() throws Exception {
    // checkbox
    m_mpShowCost.setSelected(false);
    // load the run time data
    m_scmTable.load(false);
    ClassificationTestMetrics testMetrics = m_parent.getClassificationTestMetrics();
    String confMatName = m_parent.getConfusionMatrixName();
    m_name.setText(confMatName);
    double tmImpPred = m_scmTable.getSummarizedConfusionMatrixTableModel().getAvgAccuracy();
    double tmNormImpPred = testMetrics.getConfusionMatrix().getAccuracy();
    double totalCost = m_scmTable.getSummarizedConfusionMatrixTableModel().getTotalCosts();
    m_averageAccuracy.setText(DM4JNumericFormat.format(tmImpPred, false, 10));
    m_overallAccuracy.setText(DM4JNumericFormat.format(tmNormImpPred, false, 10));
    m_totalCost.setText(DM4JNumericFormat.format(totalCost, false, 4));
  }
}
