/*
 * Shows a classification model's lift results as a chart and a table inside a split pane. The
 * constructor builds every widget first and then fills them, so the table, the chart and the
 * labels already exist before any data is read. The chart is redrawn from the parent viewer's lift
 * object each time one of two radio buttons is picked: one shows cumulative lift and the other
 * shows the cumulative share of positive targets. The positive-case total used by the share view
 * comes from a query on the lift table.
 */
package oracle.dmt.dm4j.browser.viewer.testMetrics;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import javax.datamining.supervised.classification.ClassificationTestMetrics;
import javax.datamining.supervised.classification.Lift;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.LocalXMLDataSource;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.viewer.export.ExportChartDialog;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dss.graph.Graph;
import oracle.dss.util.DefaultErrorHandler;

/**
 * Panel whose data all comes from the parent viewer: the lift object, the positive target value
 * and the lift table name.
 */
public class LiftPanel extends GriddedPanel {
  //~ Member Variables ---------------------------------------------

  // Define display widgets
  JLabel m_name = new JLabel();
  /**
   * Shows the parent's positive target value, or the "not available" text when that value is null.
   */
  JLabel m_target = new JLabel();
  /**
   * Groups the two chart options so that only one can be selected, which is the state displayChart
   * reads.
   */
  ButtonGroup m_groupChart = new ButtonGroup();
  JRadioButton m_optChartCumLift = new JRadioButton();
  JRadioButton m_optChartCumTarget = new JRadioButton();
  /**
   * Created in jbInit and filled by runTimePanelLoad, so it is null until jbInit has run.
   */
  LiftResultTable m_liftTable = null;

  // Associated panel
  ClassificationTestMetricsViewer m_parent = null;

  // Chart widget
  Graph m_chart = null;

  //~ Constructor --------------------------------------------------

  public LiftPanel(ClassificationTestMetricsViewer parent) {
    // Any exception from building or loading the panel is printed and then dropped, so the panel
    // can appear only partly filled.
    super();
    try {
      m_parent = parent;
      jbInit();
      runTimePanelLoad();
    } catch ( Exception e ) {
      e.printStackTrace();
    }
  }

  //~ Methods ------------------------------------------------------

  /**
   *  Gets the HelpID attribute of the LiftPanel object
   *
   * @return    The HelpID value
   */
  public String getHelpId() {
    return "CLASS_TESTMETRICS_LIFT";
  }

  // Main panel setup

  private void jbInit()
  throws Exception {
    GriddedPanel valuesPanel;
    // Grid row counter for valuesPanel; each addComponent call that ends a row moves it down one.
    int row = 1;
    DefaultErrorHandler errorHandler = new DefaultErrorHandler();
    errorHandler.setDebugMode(0);
    m_chart = new Graph(errorHandler);

    valuesPanel = new GriddedPanel();
    JLabel label = new JLabel(DM4JResourceUtilities.getUIString("COMMON_NAME"));
    valuesPanel.addComponent(label, TOPLABELITEMINSETS, row, 1);
    valuesPanel.addComponent(m_name, TOPVALUEITEMINSETS, row++, 2);

    JLabel posTarget = new JLabel(DM4JResourceUtilities.getUIString("LIFT_TASK_POSITIVE_TARGET"));
    posTarget.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("LIFT_TASK_POSITIVE_TARGET"));
    valuesPanel.addComponent(posTarget, MIDLABELITEMINSETS, row, 1);
    valuesPanel.addComponent(m_target, MIDVALUEITEMINSETS, row++, 2);

    valuesPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("LIFT_RESULT_CHART")), TOPLABELITEMINSETS, row++, 1);

    // Create controls to manage the chart
    JPanel chartSettingsPanel = new JPanel();
    chartSettingsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

    m_optChartCumLift.setText(DM4JResourceUtilities.getUIString("LIFT_RESULT_CUM_LIFT"));
    m_optChartCumLift.setMnemonic(DM4JResourceUtilities.getUIMnemonic("LIFT_RESULT_CUM_LIFT"));

    m_optChartCumTarget.setText(DM4JResourceUtilities.getUIString("LIFT_RESULT_CUM_TARGET"));
    m_optChartCumTarget.setMnemonic(DM4JResourceUtilities.getUIMnemonic("LIFT_RESULT_CUM_TARGET"));

    m_groupChart.add(m_optChartCumLift);
    // Cumulative lift is selected by default, so the first displayChart call from runTimePanelLoad
    // draws the lift view.
    m_optChartCumLift.setSelected(true);
    m_groupChart.add(m_optChartCumTarget);
    chartSettingsPanel.add(m_optChartCumLift);
    chartSettingsPanel.add(m_optChartCumTarget);

    JButton chartExport = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
    chartExport.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
    chartExport.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Export file download dialog - begin
            try {
              BrowserUtils.getBundleInstance();
              ExportChartDialog dlg =
                new ExportChartDialog(BrowserFrame.getMainFrame(),
                                      DM4JResourceUtilities.
                                      getUIString("COMMON_SAVE_FILE_AS"));
              // Exports the chart only when the save dialog was not cancelled.
              if (dlg.isCancelled() == false) {
                dlg.export(m_chart);
              }

            } catch ( Exception ex) {
              ex.printStackTrace();
            }
            // Export file download dialog - end
          }

        });

    JPanel panelRow = new JPanel(new BorderLayout());
    panelRow.add(chartSettingsPanel, BorderLayout.WEST);
    panelRow.add(chartExport, BorderLayout.EAST);

    // The radio buttons and the export button share one row that spans two grid columns.
    valuesPanel.addFilledComponent(panelRow, MIDINDENTEDLABELITEMINSETS, row++, 1, 2, 1, 1);
    // Both radio buttons redraw the whole chart, since displayChart reads the current selection
    // every time it runs.
    m_optChartCumLift.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            displayChart();
          }

        });
    m_optChartCumTarget.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            displayChart();
          }

        });

    // Setup the graph
    m_chart.setLocale(Locale.getDefault());
    m_chart.setGraphType(31);
    m_chart.setEnabled(false);
    m_chart.setAutoLayout(2);
    // Turns off the legend area; the chart has a single series, so a legend would add nothing.
    m_chart.getPFJ().setDisplay(m_chart.getPFJ().getLegendArea(),
                                false);
    m_chart.setScrollbarPresenceGroups(1);
    m_chart.setImageSize(new Dimension(300, 300));

    JPanel panelChart = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    c.weighty = 1.0;

    // The chart panel's preferred size follows the 300x300 image size set just above.
    panelChart.setPreferredSize(m_chart.getImageSize());
    panelChart.add(m_chart, c);

    // Put this in the gridded panel
    valuesPanel.addFilledComponent(panelChart, MIDLABELITEMINSETS, row, 1, 2, 2, 1);
    row += 2;
    GriddedPanel tablePanel = new GriddedPanel();
    int tableRow = 1;
    JLabel liftTableTitle = new JLabel(DM4JResourceUtilities.getUIString("LIFT_RESULT_CHART_TABLE"));
	liftTableTitle.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("LIFT_RESULT_CHART_TABLE"));
    tablePanel.addAnchoredComponent(liftTableTitle, TOPLABELITEMINSETS, tableRow, 1, 1, 1, GridBagConstraints.SOUTHWEST);

    JScrollPane spTable = new JScrollPane();
    // The table is built here but is only filled when runTimePanelLoad calls load.
    m_liftTable = new LiftResultTable(m_parent);
	liftTableTitle.setLabelFor(m_liftTable);
    JButton tableExport = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));

    tableExport.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));

    Insets buttonInset = new Insets(10, 5, 0, 10);

    tablePanel.addAnchoredComponent(tableExport, buttonInset, tableRow++, 2, 1, 1, GridBagConstraints.SOUTHEAST);

    tableExport.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Export file download dialog
            try {
              BrowserUtils.getBundleInstance();
              ExportDialog dlg =
                new ExportDialog(BrowserFrame.getMainFrame(),
                                 DM4JResourceUtilities.getUIString
                                 ("COMMON_SAVE_FILE_AS"));
              // Exports the lift table only when the save dialog was not cancelled.
              if (dlg.isCancelled() == false) {
                dlg.export(m_liftTable);
              }

            } catch ( Exception ex) {
              ex.printStackTrace();
            }
            // Export file download dialog
          }
        });
    // Put this in the panel
    spTable.getViewport().add(m_liftTable);

    spTable.setPreferredSize(null); // Ensure the table drives the width of the panel
    tablePanel.addFilledComponent(spTable, MIDLABELITEMINSETS, tableRow, 1, 2, 2, 1);

    // Do a split pane between the lift table and the lift panel widgets
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, valuesPanel, tablePanel);
    splitPane.setResizeWeight(0.8); // 80% to the top

    // Put this in the gridded panel
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridwidth = 2;
    gbc.gridheight = 2;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;

    this.add(splitPane, gbc);

    // Set the selection manager of the table
    GeneralGridSelectionManager sm = new GeneralGridSelectionManager(0, 2, 0);
    m_liftTable.getGrid().setGridSelectionManager(sm);

    // And finally, finally, set up table cut'n'paste
    new Dm4jSpreadTableExcelAdapter(m_liftTable);
  }

  // Non SQL-intensive panel load

  private void runTimePanelLoad()
  throws Exception {
    // Start withe the table
    m_liftTable.load();

    // Ok, now the screen
    String target = m_parent.getTargetValue();
    // A null target shows the localized "not available" text rather than an empty label.
    m_target.setText((target == null ? DM4JResourceUtilities.getUIString
                                        ("COMMON_NOT_AVAILABLE") : target));
    displayChart();

    ClassificationTestMetrics testMetrics =
      m_parent.getClassificationTestMetrics();

    testMetrics.getLift();

    String liftName = m_parent.getLiftName();
    m_name.setText(liftName);

    testMetrics.getCreationDate();
  }

  /**
   * Redraws the chart for the selected option, reading the lift object fresh from the parent on
   * each call; any failure is printed and leaves the previous chart in place.
   */
  void displayChart() {
    try {
      // Get resource bundle instance from Browser utils
      BrowserUtils.getBundleInstance();

      Lift lift = m_parent.getClassificationTestMetrics().getLift();

      m_chart.getO1Title().setText(DM4JResourceUtilities.getUIString
                                    ("LIFT_RESULT_QUANTILES")); // X-Axis

      if (m_optChartCumLift.isSelected()) {
        m_chart.getTitle().setText(DM4JResourceUtilities.getUIString
                                    ("LIFT_RESULT_CUM_LIFT_CHART")); // Chart
        m_chart.getY1Title().setText(DM4JResourceUtilities.getUIString
                                      ("LIFT_RESULT_CUM_LIFT")); // Y-Axis
      } else {
        m_chart.getTitle().setText(DM4JResourceUtilities.getUIString
                                    ("LIFT_RESULT_CUM_TARGET_CHART")); // Chart
        m_chart.getY1Title().setText(DM4JResourceUtilities.getUIString
                                      ("LIFT_RESULT_CUM_TARGET"));// Y-Axis
      }

      // True for the cumulative-target view, which adds a leading zero point, so that view has one
      // more group than there are quantiles.
      boolean digitized = m_optChartCumTarget.isSelected();

      int quantiles = lift.getNumberOfQuantiles();
      long totalPositiveCount = getTotalPositiveCases();

      // The group limit and the X-axis maximum both match the number of points plotted: for 10
      // quantiles that is 11 in the target view and 10 in the lift view.
      m_chart.setDisplayGroupsLimit(digitized ? (quantiles + 1) : quantiles);

      // Set the axis
      m_chart.getX1Axis().setAxisMaxAutoScaled(false);
      m_chart.getX1Axis().setAxisMaxValue(digitized ? (quantiles + 1) : quantiles);

      if (digitized) {
        // Cumulative target is a fraction of all positive cases, so the Y axis is fixed to 0..1.
        m_chart.getY1Axis().setAxisMinValue(0.0d);
        m_chart.getY1Axis().setAxisMaxValue(1.0d);
      } else {
        // In the lift view the Y axis runs from 1.0 up to the cumulative lift of quantile 1, which
        // is taken as the top of the curve.
        m_chart.getY1Axis().setAxisMinValue(1.0d);
        Double cumLift = lift.getCumulativeLift(1);
        m_chart.getY1Axis().setAxisMaxValue(cumLift);
      }
      // Autoscaling of the minimum is turned off so the minimum set above is kept.
      m_chart.getY1Axis().setAxisMinAutoScaled(false);

      // Load the data
      Object[] seriesName = new Object[] { DM4JResourceUtilities.getUIString
                                            ("LIFT_RESULT_LIFT_LABEL") };
      Object[] groupNames = new Object[digitized ? (quantiles + 1) : quantiles];
      Object[][] data = new Object[digitized ? (quantiles + 1) : quantiles][1];

      for (int i = 0; i < quantiles; i++) {
        float value = 0.0f;

        if (digitized) {
          float positiveCount = lift.getCumulativePositiveCases(i + 1);

          // On the first pass of the target view, an origin point with value 0 and label "0" goes
          // into slot 0, so the curve starts at zero.
          if (i == 0) {
            data[i][0] = new Float(0.0);
            groupNames[i] = Integer.toString(i);
          }

          // Float division of cumulative positives by the total: for example, 40 cumulative
          // positives out of 200 gives 0.2.
          value = positiveCount / totalPositiveCount;
        } else {
          value = lift.getCumulativeLift(i + 1).floatValue();
        }

        // In the target view each quantile moves up one slot past the origin, so quantile i+1
        // lands at index i+1 and gets the label "i+1".
        data[digitized ? (i + 1) : i][0] = new Float(value);
        groupNames[digitized ? (i + 1) : i] = Integer.toString(i + 1);
      }

      // One series named by the lift label, with one data row per group.
      m_chart.setDataSource(new LocalXMLDataSource(groupNames, seriesName, data));
      m_chart.setDataRowShownAsASeries(true);

    } catch ( Exception e ) {
      e.printStackTrace();
    }
  }

  /**
   * Sums QUANTILE_TARGET_COUNT over the table named by getLiftName. It returns 0 when no row comes
   * back and 1 when the query fails, so a failed query still gives displayChart a non-zero
   * divisor.
   */
  private long getTotalPositiveCases() {
    // Get the table name
    String tableName = m_parent.getLiftName();

    // Open the connection to the server
    final String SELECT_LIFT_TABLE = "SELECT SUM(QUANTILE_TARGET_COUNT) FROM ";
    Connection con = null;
    Statement st = null;
    ResultSet rs = null;
    long returnVal = 0;

    try {
      // Issue the statement
      con = DM4JConnectionManager.getDbConnection();
      // The table name is added straight into the SQL text, so it must be a valid table name.
      StringBuffer sql = new StringBuffer(SELECT_LIFT_TABLE);
      sql.append(tableName);
      st = con.createStatement();

      rs = st.executeQuery(sql.toString());
      if (rs.next())
        returnVal = rs.getLong(1);

    } catch ( Exception e ) {
      e.printStackTrace();
      returnVal = 1;
    } finally {
      // Each resource is closed in its own try block, so a failure closing one does not stop the
      // others from being closed.
      try {
        if (rs != null)
          rs.close();
      } catch ( Exception swallowedAnyway ) {
      }
      try {
        if (st != null)
          st.close();
      } catch ( Exception swallowedAnyway ) {
      }
      try {
        if (con != null)
          con.close();
      } catch ( Exception swallowedAnyway ) {
      }
    }

    return returnVal;
  }

} // LiftPanel
