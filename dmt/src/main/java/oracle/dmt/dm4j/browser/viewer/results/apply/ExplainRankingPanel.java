/*
 * Builds the attribute importance view for one explain result: a vertical split with the
 * importance histogram on top and the rank table below, each with its own export button. The
 * constructor runs jbInit to create the table, graph and layout, then runTimePanelLoad, which
 * passes the graph to the table's asynchronous load so that the worker fills both. The histogram
 * stays hidden until data is loaded into it. A checkbox handler switches the importance column
 * between signed and absolute comparison.
 */
package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.viewer.export.ExportChartDialog;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.jdm.jdmresult.OraMiningExplainResult;
import oracle.dss.graph.Graph;
import oracle.dss.util.DefaultErrorHandler;

public class ExplainRankingPanel extends GriddedPanel
{
  /**
   * Result shown by this panel; it is handed to ExplainRankTable, which loads from it.
   */
  OraMiningExplainResult m_miningExplainResult = null;
  ExplainRankTable m_rankTable = null; 
  /**
   * When checked, column 2 of the table compares importances by absolute value.
   */
  JCheckBox m_sortAbsoluteImportanceValue   = new JCheckBox();
  JScrollPane m_rankScrollPane = new JScrollPane();
  Graph m_histogram = null;
  JButton m_exportButton = null;
  JButton m_exportChartButton = null;

  public ExplainRankingPanel(OraMiningExplainResult miningExplainResult)
  {
    super();
    m_miningExplainResult = miningExplainResult;
    try
    {
      // jbInit must run first: it creates m_rankTable and m_histogram, which runTimePanelLoad
      // uses.
      jbInit();
      runTimePanelLoad();
    }
    catch(Exception e)
    {
      // A failure during setup is printed and the panel keeps whatever was built up to that point.
      e.printStackTrace();
    }
  }

  public String getHelpId()
  {
    return "ATTRIBUTE_IMPORTANCE_MODEL";
  }


  private void jbInit() throws Exception 
  {
    GriddedPanel topPanel = new GriddedPanel();
    GriddedPanel bottomPanel = new GriddedPanel();
    JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, bottomPanel);
    splitter.setOneTouchExpandable(true);
    // The divider starts 350 pixels down, and the minimum sizes below keep each half at least 100
    // by 50 while dragging.
    splitter.setDividerLocation(350);
    Dimension panelMinimumSize = new Dimension(100, 50);
    topPanel.setMinimumSize(panelMinimumSize);
    bottomPanel.setMinimumSize(panelMinimumSize);
    
    // Set up bottom panel
    JLabel m_dataRankingJLabel  = new JLabel();
    int rankY = 0;
    m_dataRankingJLabel.setText(DM4JResourceUtilities.getUIString("AI_SETTING_RANKS"));
    m_dataRankingJLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("AI_SETTING_RANKS"));
    bottomPanel.addAnchoredComponent(m_dataRankingJLabel, GriddedPanel.TOPLABELITEMINSETS, rankY, 0, 1, 1, GridBagConstraints.SOUTHWEST);

    Icon saveIcon = IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif");

    JButton exportButton = new JButton(saveIcon);
    exportButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
    // rankY++ puts the button in row 0 and then advances, so the table below lands in row 1 and
    // spans three columns.
    bottomPanel.addAnchoredComponent(exportButton, GriddedPanel.MIDLABELITEMINSETS, rankY++, 2, 1, 1, GridBagConstraints.SOUTHEAST);

    exportButton.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            ResourceBundle rb = BrowserUtils.getBundleInstance();
            
            ExportDialog exporter = 
              new ExportDialog(BrowserFrame.getMainFrame(), rb.getString("EXPORT_TITLE"));
            // Exports only when the dialog was not cancelled, using the table as it stands at the
            // moment of the click.
            if(false == exporter.isCancelled())
            {
              exporter.export(m_rankTable);
            }
          }
          catch(Exception ex)
          {
            ex.printStackTrace();
          }
        }
      }
    );

    // The table is created with the explain result but not loaded here; loading waits for
    // runTimePanelLoad.
    m_rankTable = new ExplainRankTable(m_miningExplainResult);
    m_rankScrollPane.getViewport().add(m_rankTable);
    m_dataRankingJLabel.setLabelFor(m_rankTable);
    m_rankScrollPane.setPreferredSize(null);  //  Allow the grid to determine this
    bottomPanel.addFilledComponent(m_rankScrollPane, GriddedPanel.MIDLABELITEMINSETS, rankY, 0, 3, 3, GridBagConstraints.BOTH);


    // Set up top panel
    JLabel m_histJLabel  = new JLabel();
    int histY = 0;
    m_histJLabel.setText(DM4JResourceUtilities.getUIString("AI_HIST"));
    m_histJLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("AI_HIST"));
    topPanel.addAnchoredComponent(m_histJLabel, GriddedPanel.TOPLABELITEMINSETS, histY , 0, 1, 1, GridBagConstraints.SOUTHWEST);

    Icon chartSaveIcon = IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif");

    JButton exportChartButton = new JButton(chartSaveIcon);
    exportChartButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
    // As in the bottom panel, histY++ leaves the chart's scroll pane in row 1 below the label and
    // button.
    topPanel.addAnchoredComponent(exportChartButton, GriddedPanel.MIDLABELITEMINSETS, histY++, 2, 1, 1, GridBagConstraints.SOUTHEAST);
    exportChartButton.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            ResourceBundle rb = BrowserUtils.getBundleInstance();
  
            ExportChartDialog exporter =
              new ExportChartDialog(BrowserFrame.getMainFrame(), rb.getString("EXPORT_TITLE"));
            if(false == exporter.isCancelled())
            {
              // Exports the same graph object that the table's loads and re-sorts fill.
              exporter.export(m_histogram);
            }
          }
          catch(Exception ex)
          {
            ex.printStackTrace();
          }
        }
      }
    );

    // Surface the histogram graph
    JScrollPane m_histScrollPane = new JScrollPane();
    if (null == m_histogram)
    {
      // need this before graph can be created.
      DefaultErrorHandler handler = new DefaultErrorHandler();
      handler.setDebugMode(0);

      // The graph is created hidden and empty; the model's loadGraph fills it and makes it visible
      // once the worker has data.
      m_histogram = new Graph(handler);
      m_histogram.setLocale(Locale.getDefault());
      m_histogram.setGraphType(24);
      m_histogram.setAutoLayout(2);
      m_histogram.getPFJ().setDisplay(m_histogram.getPFJ().getLegendArea(), false);
      m_histogram.setScrollbarPresenceGroups(2);

      Dimension chartDim = 
        m_histogram.getImageSize();
      // The image size is read and set back unchanged, and the chart panel below uses the same
      // size as its preferred size.
      m_histogram.setImageSize(chartDim);

      // set the histogram to not show for now
      m_histogram.setVisible(false);

    }

    // Own panel for the histogram with a grid bag layout.
    JPanel chartPanel = new JPanel(new GridBagLayout());
    GridBagConstraints chartConstraints = new GridBagConstraints();
    chartConstraints.anchor = GridBagConstraints.NORTHWEST;
    chartConstraints.fill = chartConstraints.BOTH;
    chartConstraints.weightx = 1.0;
    chartConstraints.weighty = 1.0;

    // Make the chart panel be the same dimensions as the chart to 
    // ensure scroll bars come up when needed.
    Dimension panelDims = m_histogram.getImageSize();
    chartPanel.setPreferredSize(panelDims);

    chartPanel.add(m_histogram, chartConstraints);
    
    m_histScrollPane.getViewport().add(chartPanel);
    m_histScrollPane.setPreferredSize(null);  //  Allow the grid to determine this

    topPanel.addFilledComponent(m_histScrollPane, 
      GriddedPanel.MIDLABELITEMINSETS, histY, 0, 3, 3, GridBagConstraints.BOTH);

    // The split pane fills the whole panel, spanning five grid cells in each direction.
    this.addFilledComponent(splitter, GriddedPanel.TOPLABELITEMINSETS, 0, 0, 5, 5, GridBagConstraints.BOTH);
  }


  protected void m_sortAbsoluteImportanceValue_actionPerformed(ActionEvent e)
  {
    // The wait cursor covers the comparator swap; any exception is caught, so the default cursor
    // below is always restored.
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try
    {
      boolean absImportanceIsSelected = m_sortAbsoluteImportanceValue.isSelected();
      int absImportanceColumn = 2;
      if (absImportanceIsSelected)
      {
        // This changes only how column 2 compares on later sorts, and it has no effect if the
        // table has not finished loading.
        m_rankTable.setSortAbsoluteImportance(true);
      }
      else
      {
        m_rankTable.setSortAbsoluteImportance(false);
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }


  private void runTimePanelLoad() throws Exception
  {
    // Starts the background load; the table and graph fill in when the worker calls tableLoaded,
    // so the lines after this may run before any data is present.
    m_rankTable.load(m_histogram);
    // Replaces the selection manager set in the table's constructor, using the arguments 0, 2, 0.
    m_rankTable.getGrid().setGridSelectionManager(
      new GeneralGridSelectionManager(0, 2, 0));

    // This just makes it easy to export to excel
    new Dm4jSpreadTableExcelAdapter(m_rankTable);

    // Checkbox clicks are routed to the handler above, which swaps the importance comparator.
    m_sortAbsoluteImportanceValue.addActionListener(
      new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          m_sortAbsoluteImportanceValue_actionPerformed(e);
        }
      });
  }
}
