/*
 * Shows a regression apply result as a residual plot: a scatter chart and the apply output table
 * on the results tab, and the task's name, times, model and data sources on a task tab. The
 * constructor starts a background thread that runs jbInit to build the components and then
 * execPanelLoad to fill the labels and start the first ResidualPlotTable.load, which receives the
 * chart and the status label. Later reloads come from the refresh buttons, the axis radio buttons
 * and the scale toggle. Each reload reads the shared fields m_numRows, m_isScaled, m_xformTables,
 * m_targetColumn and m_isActualX. The model and data-source links open other viewer frames, and
 * the data-source frames open on their own threads.
 */
package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;

import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.model.OneDModel;
import oracle.bali.ewt.text.NumberTextField;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.HyperlinkButtonDataSource;
import oracle.dmt.dm4j.browser.HyperlinkButtonMiningResult;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.activity.MiningResultViewerFrame;
import oracle.dmt.dm4j.browser.viewer.activity.OutputDataViewerFrame;
import oracle.dmt.dm4j.browser.viewer.export.ExportChartDialog;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.jdm.jdmresult.OraMiningApplyResult;
import oracle.dmt.jdm.supervised.OraSupervisedModel;
import oracle.dss.graph.Graph;
import oracle.dss.util.DefaultErrorHandler;

/**
 * This class models a panel device that displays data contained within an
 * residual plot {@link OraMiningApplyResult}.
 */
public class ResidualPlotResultViewer extends GriddedPanel implements VetoableChangeListener
{
  JLabel m_name = new JLabel();
  HyperlinkButtonMiningResult m_modelNameBtn  = new HyperlinkButtonMiningResult();
  JLabel m_inSchema = new JLabel();
  HyperlinkButtonDataSource m_inTable = new HyperlinkButtonDataSource();
  JLabel m_outSchema = new JLabel();
  HyperlinkButtonDataSource m_outTable = new HyperlinkButtonDataSource();
  JLabel m_startDate = new JLabel();
  JLabel m_startTime = new JLabel();
  JLabel m_endDate = new JLabel();
  JLabel m_endTime = new JLabel();
  JPanel m_grdPanel = null;
  /**
   * Holds the sample-size field that every refresh reads. jbInit first assigns the graph tab's
   * field. When the node type does not end with RESIDUAL_PLOT_RESULT, it replaces this with the
   * output tab's field, and from then on both refresh buttons read that second field.
   */
  NumberTextField m_fetchSize = null;
  JScrollPane m_aoPanel = new JScrollPane();
  JLabel m_aoNotFound = null;
  /**
   * Stays null when applyOutputExists returns false. In that case execPanelLoad skips the table
   * load and never attaches the scale or radio-button listeners.
   */
  ResidualPlotTable m_aoTable = null;
  OraMiningApplyResult m_apply = null;
  MiningObject m_model = null;
  /**
   * Default row count. It is the initial value of each fetch-size field and the value of m_numRows
   * for the first load in execPanelLoad.
   */
  static final int   MAXNUMROW          = 1000;
  /**
   * Row count passed to every load call. It is set to MAXNUMROW for the first load and replaced
   * only by a valid refresh, so a scale toggle reuses the last accepted sample size.
   */
  int   m_numRows          = 0;
  /**
   * Transform tables for the model, looked up in execPanelLoad. It is null when none are found or
   * the lookup fails, and in that case the scale button is disabled.
   */
  Hashtable m_xformTables = null;
  String m_targetColumn = null;
  javax.swing.JButton m_scale = new javax.swing.JButton();
  /**
   * Decides whether reloads pass m_xformTables or null. It is kept in step with the scale button,
   * whose text reads Unscale while this is true.
   */
  boolean m_isScaled = false;
  Graph m_residualPlotChart = null;
  JButton m_exportButton = new JButton();
  JRadioButton m_actualX, m_predictedX;
  /**
   * Mirrors the actual-value radio button. It is re-read from that button before each load, picks
   * the chart's x-axis title and is passed to load.
   */
  boolean m_isActualX = true;
  JLabel m_status = null;
  LeafNodeData m_nd = null;

  /**
   * The entry point for the residual plot result viewer.  
   * Takes a single arguement of an apply result node data.
   * 
   * @param nd - the apply result node-data to use as the model for this view
   */
  public ResidualPlotResultViewer(LeafNodeData nd)
  {
    try
    {
      // Kept because jbInit reads the node type to decide whether the output tab gets its own
      // fetch-size field.
      m_nd = nd;
      // The cast requires the node to wrap an OraMiningApplyResult. Any other object throws
      // ClassCastException, which the catch below prints, and no thread is started.
      m_apply = (OraMiningApplyResult) nd.getOdmObject();
      // The components are built and filled on a background thread, so the constructor returns
      // before the panel has content. Exceptions raised on that thread are stored by LoadPanel and
      // never reach this catch.
      runTimePanelLoad(nd);
      // set the minimum size to the right pane size
      setMinimumSize(BrowserFrame.m_prefRightPaneSize);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Return the help topic
   */
  public String getHelpId()
  {
    return "REGRESS_RESIDUAL_PLOT_VIEWER";
  }

  /**
   * Initialize components
   * 
   * @throws Exception If an error has occurred while initializing components
   */
  private void jbInit() throws Exception
  {
    // Builds two levels of tabs. The main tab holds a bottom-tabbed results pane (graph and output
    // table) and a task tab. jbInit must finish before execPanelLoad, which fills the labels and
    // uses the chart, table and radio buttons created here.
    JTabbedPane mainTab = new JTabbedPane();
    JTabbedPane resultTab = new JTabbedPane(JTabbedPane.BOTTOM);
    GriddedPanel graphPanel = new GriddedPanel();
    GriddedPanel outputPanel = new GriddedPanel();
    GriddedPanel taskPanel = new GriddedPanel();

    resultTab.addTab(DM4JResourceUtilities.getUIString("RESULT_RESIDUAL_PLOT_GRAPH_TAB"), null, graphPanel, 
      DM4JResourceUtilities.getUIString("RESULT_RESIDUAL_PLOT_TAB"));
    resultTab.addTab(DM4JResourceUtilities.getUIString("RESULT_RESIDUAL_PLOT_OUTPUT_TAB"), null, outputPanel, 
        DM4JResourceUtilities.getUIString("RESULT_RESIDUAL_PLOT_OUTPUT_TAB"));
    resultTab.setComponentAt(0, graphPanel);
    resultTab.setComponentAt(1, outputPanel);
    
    mainTab.addTab(DM4JResourceUtilities.getUIString("RESULT_RESIDUAL_PLOT_TAB"), null, resultTab, 
      DM4JResourceUtilities.getUIString("RESULT_RESIDUAL_PLOT_TAB"));
    mainTab.addTab(DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"), null, taskPanel, 
      DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"));
    mainTab.setComponentAt(0, resultTab);
    mainTab.setComponentAt(1, taskPanel);
    
    ///////////////////////////////////////////////////////////////////
    // The graphPanel
    ///////////////////////////////////////////////////////////////////

    int row = 1;
    // The chart is created only while m_residualPlotChart is null, so a later jbInit reuses the
    // same Graph and its settings. Both axes auto-scale their maximum, and the legend is hidden in
    // the legend area and in the PFJ display.
    if (null == m_residualPlotChart)
    {
      DefaultErrorHandler eh = new DefaultErrorHandler();
      eh.setDebugMode(0);
      m_residualPlotChart = new Graph(eh);
      m_residualPlotChart.setLocale(Locale.getDefault());
      m_residualPlotChart.setGraphType(61);
      m_residualPlotChart.getDataMarker().setMarkerSize(0);
      m_residualPlotChart.getSeries().setDefaultMarkerShape(2);
      m_residualPlotChart.getSeries().setDefaultColor(Color.BLACK);

      m_residualPlotChart.setAutoLayout(2);
      m_residualPlotChart.getLegendArea().setVisible(false);
      m_residualPlotChart.getPFJ().setDisplay(m_residualPlotChart.getPFJ().getLegendArea(), false);
      // The x-axis title follows m_isActualX, which starts true, so the first title is the
      // actual-value one.
      if (m_isActualX)
      {
        m_residualPlotChart.getX1Title().setText(DM4JResourceUtilities.getUIString("RESIDUAL_PLOT_CHART_X_ACTUAL"));
      }
      else 
      {
        m_residualPlotChart.getX1Title().setText(DM4JResourceUtilities.getUIString("RESIDUAL_PLOT_CHART_X_PREDICTED"));
      }
      m_residualPlotChart.getY1Title().setText(DM4JResourceUtilities.getUIString("RESIDUAL_PLOT_CHART_Y_RESIDUAL"));

      m_residualPlotChart.getX1Axis().setAxisMaxAutoScaled(true);
      m_residualPlotChart.getY1Axis().setAxisMaxAutoScaled(true);
      m_residualPlotChart.setScatterDataLineDisplayed(false);
      m_residualPlotChart.setGroupTooltipLabelType(0);
      Dimension size = m_residualPlotChart.getImageSize();
      m_residualPlotChart.setImageSize(size);
      m_residualPlotChart.setVisible(false);
    }

    JLabel chartLabel = new JLabel();
    chartLabel.setLabelFor(m_residualPlotChart);
    chartLabel.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_LIFT_CHART"));
    chartLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_TESTMETRICS_LIFT_CHART"));

    JPanel fetchPanel = new JPanel();
    fetchPanel.setLayout(new FlowLayout());
    JLabel fetchLabel = new JLabel(DM4JResourceUtilities.getUIString("COMMON_SAMPLE_SIZE"));
    fetchLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_SAMPLE_SIZE"));
    // The field starts at MAXNUMROW (1000) and is five columns wide. Values below 1 are rejected
    // later, in btnRefresh_actionPerformed.
    m_fetchSize = new NumberTextField(new Integer(MAXNUMROW), 5);
    m_fetchSize.setLocale(Locale.getDefault());
    m_fetchSize.setSigned(false);
    fetchLabel.setLabelFor(m_fetchSize);

    JButton btnRefresh = new JButton(DM4JResourceUtilities.getUIString("COMMON_APPLY"));
    btnRefresh.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_APPLY"));
    // The graph tab's Apply button reloads through the same handler as the output tab's refresh
    // button and the two radio buttons.
    btnRefresh.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnRefresh_actionPerformed(e);
      }
    });

    fetchPanel.add(fetchLabel);
    fetchPanel.add(m_fetchSize);
    fetchPanel.add(btnRefresh);

    JPanel labelPanel = new JPanel(new BorderLayout());
    labelPanel.add(fetchPanel, BorderLayout.WEST);

    m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_SCALE"));
    m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_SCALE"));
    // The chart export opens a save dialog on the main frame and writes m_residualPlotChart only
    // when the dialog was not cancelled. Any failure is printed to the console, not shown to the
    // user.
    JButton exportButton = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
    exportButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
    exportButton.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            BrowserUtils.getBundleInstance();
          
            ExportChartDialog eDialog = new ExportChartDialog(BrowserFrame.getMainFrame(),
              DM4JResourceUtilities.getUIString("COMMON_SAVE_FILE_AS"));
  
            // export unless the dialog was cancelled
            if (!eDialog.isCancelled())
            {
              eDialog.export(m_residualPlotChart);
            }
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
        }
      }
    );
    JPanel btnPanel = new JPanel(new FlowLayout());
    btnPanel.add(m_scale);
    btnPanel.add(exportButton);
    
    labelPanel.add(btnPanel, BorderLayout.EAST);

    JScrollPane graphPane = new JScrollPane();
    JPanel holdingPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    // The holding panel's preferred size is taken from the chart's image size, and the scroll pane
    // wraps it so a chart larger than the view can be scrolled.
    holdingPanel.setPreferredSize(m_residualPlotChart.getImageSize());
    holdingPanel.add(m_residualPlotChart, gbc);
    graphPane.getViewport().add(holdingPanel);
    graphPane.setPreferredSize(null);

    m_status = new JLabel(DM4JResourceUtilities.getUIString("COMMON_LOADING"));
    JPanel bottomPanel = new JPanel(new BorderLayout());
    JPanel bottomRightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JPanel bottomLeftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    bottomPanel.add(bottomRightPanel, BorderLayout.EAST);
    bottomPanel.add(bottomLeftPanel, BorderLayout.WEST);

    m_actualX = new JRadioButton(DM4JResourceUtilities.getUIString("RESIDUAL_PLOT_CHART_X_ACTUAL"));
    m_actualX.setMnemonic(DM4JResourceUtilities.getUIMnemonic("RESIDUAL_PLOT_CHART_X_ACTUAL"));
    m_actualX.setActionCommand(DM4JResourceUtilities.getUIString("RESIDUAL_PLOT_CHART_X_ACTUAL"));
    m_predictedX = new JRadioButton(DM4JResourceUtilities.getUIString("RESIDUAL_PLOT_CHART_X_PREDICTED"));
    m_predictedX.setMnemonic(DM4JResourceUtilities.getUIMnemonic("RESIDUAL_PLOT_CHART_X_PREDICTED"));
    m_predictedX.setActionCommand(DM4JResourceUtilities.getUIString("RESIDUAL_PLOT_CHART_X_PREDICTED"));
    // The initial selection follows m_isActualX. The button group keeps the two choices mutually
    // exclusive, and their listeners are added only later, in execPanelLoad.
    if (m_isActualX)
    {
      m_actualX.setSelected(true);
    }
    else
    {
      m_predictedX.setSelected(true);
    }

    bottomLeftPanel.add(m_status);
    ButtonGroup bg = new ButtonGroup();
    bg.add(m_predictedX);
    bg.add(m_actualX);
    bottomRightPanel.add(m_predictedX);
    bottomRightPanel.add(m_actualX);

    JPanel holderPanel = new JPanel(new BorderLayout());
    holderPanel.add(labelPanel, BorderLayout.NORTH);
    holderPanel.add(graphPane, BorderLayout.CENTER);
    holderPanel.add(bottomPanel, BorderLayout.SOUTH);

    // The holder fills the graph tab: fetch controls with the scale and export buttons on top, the
    // chart in the centre, and the status label and axis choice at the bottom.
    graphPanel.addFilledComponent(holderPanel, GriddedPanel.MIDLABELITEMINSETS, row++, 0, 3, 3, 
      GridBagConstraints.BOTH);
    // row is reset to 1 before each tab so that every panel lays out from its own first row.
    row = 1;
    
    ///////////////////////////////////////////////////////////////////
    // The taskPanel
    ///////////////////////////////////////////////////////////////////

    BrowserUtils.getBundleInstance();
    // Each task-tab row pairs a label in column 1 with its value in column 2, and row is
    // incremented after each pair. The input and output headings take a row of their own.
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_NAME")), GriddedPanel.TOPLABELITEMINSETS, row, 1);
    taskPanel.addComponent(m_name, GriddedPanel.TOPVALUEITEMINSETS, row++, 2);
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_START_DATE")), 
      GriddedPanel.MIDLABELITEMINSETS, row, 1);
    taskPanel.addComponent(m_startDate, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_START_TIME")), 
      GriddedPanel.MIDLABELITEMINSETS, row, 1);
    taskPanel.addComponent(m_startTime, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_END_DATE")), 
      GriddedPanel.MIDLABELITEMINSETS, row, 1);
    taskPanel.addComponent(m_endDate, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_END_TIME")), 
      GriddedPanel.MIDLABELITEMINSETS, row, 1);
    taskPanel.addComponent(m_endTime, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);
    JLabel modelNameLabel = new JLabel(DM4JResourceUtilities.getUIString("APPLY_RESULT_MODEL_NAME"));
    modelNameLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("APPLY_RESULT_MODEL_NAME"));
    taskPanel.addComponent(modelNameLabel, GriddedPanel.TOPLABELITEMINSETS, row, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
    taskPanel.addComponent(m_modelNameBtn, GriddedPanel.TOPVALUEITEMINSETS, row++, 2, 1, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE);
    modelNameLabel.setLabelFor(m_modelNameBtn);
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_INPUT_DATA")), 
      GriddedPanel.TOPLABELITEMINSETS, row++, 1);
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_SCHEMA")), 
      GriddedPanel.MIDINDENTEDLABELITEMINSETS, row, 1);
    taskPanel.addComponent(m_inSchema, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_TABLE_OR_VIEW")), 
      GriddedPanel.MIDINDENTEDLABELITEMINSETS, row, 1);
    taskPanel.addComponent(m_inTable, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_OUTPUT_DATA")), 
      GriddedPanel.TOPLABELITEMINSETS, row++, 1);
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_SCHEMA")), 
      GriddedPanel.MIDINDENTEDLABELITEMINSETS, row, 1);
    taskPanel.addComponent(m_outSchema, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_TABLE_OR_VIEW")), 
      GriddedPanel.MIDINDENTEDLABELITEMINSETS, row, 1);
    taskPanel.addComponent(m_outTable, GriddedPanel.MIDVALUEITEMINSETS, row++, 2); 
    // An empty filled label takes up the remaining space below the last value row.
    taskPanel.addFilledComponent(new JLabel(" "), GriddedPanel.TOPLABELITEMINSETS, row, 1, 4, 2, 
      GridBagConstraints.BOTH);  
    row = 1;
    
    ///////////////////////////////////////////////////////////////////
    // The output panel
    ///////////////////////////////////////////////////////////////////
    
    outputPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("APPLY_RESULT_SCORE_OUTPUT_TABLE")),
      GriddedPanel.TOPLABELITEMINSETS, row, 1);
    // if no apply output
    if (!applyOutputExists())
    {
      // When the output table is not found, or the existence check fails, only this message is
      // shown. m_aoTable stays null, and execPanelLoad skips the load.
      m_aoNotFound = new JLabel(DM4JResourceUtilities.getUIString("APPLY_RESULT_NO_OUTPUT_TABLE"));
      outputPanel.addComponent(m_aoNotFound, GriddedPanel.TOPVALUEITEMINSETS, row++, 2);
      outputPanel.addFilledComponent(new JLabel(), GriddedPanel.TOPLABELITEMINSETS, row, 1, 2, 2, 
        GridBagConstraints.BOTH);
    }
    else // apply output exists
    {
      // The table goes on the row below the heading label.
      row++; // next row
      m_grdPanel = new JPanel(new BorderLayout());
      // The table is built from the apply result here but receives rows only when execPanelLoad
      // calls load.
      m_aoTable = new ResidualPlotTable(m_apply);
      m_aoPanel.getViewport().add(m_aoTable);
      m_aoPanel.setPreferredSize(null);
      m_grdPanel.add(m_aoPanel, BorderLayout.CENTER);
      
      GeneralGridSelectionManager selectionModel = new GeneralGridSelectionManager(0, 2, 0);
       m_aoTable.getGrid().setGridSelectionManager(selectionModel);

      JPanel refreshPanel = new JPanel();
      refreshPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      JLabel refreshLabel = new JLabel(DM4JResourceUtilities.getUIString("COMMON_FETCH_SIZE"));
      refreshLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_FETCH_SIZE"));
      // The output tab gets its own fetch-size field and refresh button only for node types not
      // ending in RESIDUAL_PLOT_RESULT. In that case m_fetchSize is reassigned, so refreshes read
      // this field rather than the graph tab's one.
      if (!m_nd.getNodeType().endsWith("RESIDUAL_PLOT_RESULT"))
      {
        m_fetchSize = new NumberTextField(new Integer(MAXNUMROW), 5);
        m_fetchSize.setLocale(Locale.getDefault());
        m_fetchSize.setSigned(false);
        refreshLabel.setLabelFor(m_fetchSize);
        m_fetchSize.setToolTipText("Enter a positive value only");
        
        JButton refreshButton = new JButton(DM4JResourceUtilities.getUIString("APPLY_RESULT_REFRESH"));
        refreshButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("APPLY_RESULT_REFRESH"));
        refreshButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            btnRefresh_actionPerformed(e);
          }
        });
        
        refreshPanel.add(refreshLabel);
        refreshPanel.add(m_fetchSize);
        refreshPanel.add(refreshButton);
      }
      
      JPanel panelRefrecshRaw = new JPanel(new BorderLayout());
      panelRefrecshRaw.add(refreshPanel, BorderLayout.WEST);
      
      // The second export writes the output table through ExportDialog and uses the same cancel
      // check as the chart export.
      JButton exportButton2 = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
      exportButton2.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));

      panelRefrecshRaw.add(exportButton2, BorderLayout.EAST);

      exportButton2.addActionListener(
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            try
            {
              BrowserUtils.getBundleInstance();
            
              ExportDialog eDialog = new ExportDialog(BrowserFrame.getMainFrame(), 
                DM4JResourceUtilities.getUIString("COMMON_SAVE_FILE_AS"));
    
              // export unless the dialog was cancelled
              if (!eDialog.isCancelled())
              {
                eDialog.export(m_aoTable);
              }
            }
            catch (Exception ex)
            {
              ex.printStackTrace();
            }
          } 
        }
      );
  
      new Dm4jSpreadTableExcelAdapter(m_aoTable);
      m_grdPanel.add(panelRefrecshRaw, BorderLayout.NORTH);
      new JLabel();
      JPanel tmpPanel2 = new JPanel(new BorderLayout());
      tmpPanel2.add(m_grdPanel, BorderLayout.CENTER);
      outputPanel.addFilledComponent(tmpPanel2, GriddedPanel.MIDLABELITEMINSETS, row, 1, 2, 2, GridBagConstraints.BOTH);
    }
    // mainTab fills this panel, and the results tab is selected first.
    this.addFilledComponent(mainTab, GriddedPanel.TOPLABELITEMINSETS, 0, 0, 5, 5, GridBagConstraints.BOTH);
    
    mainTab.setSelectedIndex(0);
  }
  
  private void btnRefresh_actionPerformed(ActionEvent e)
  {
    try
    {
      // The wait cursor covers validation and the reload. The finally block restores the default
      // cursor even when validation returns early or load throws.
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      Number num = m_fetchSize.getNumber();
      boolean isNumeric = true;
      
      int val = 0;
      boolean isValid = true;
      // Only values from 1 up are accepted. For example, 500 sets m_numRows to 500 and reloads. 0
      // shows the error dialog, returns focus to the field and leaves m_numRows unchanged.
      if (isNumeric)              
      {
        val = num.intValue();
  
        if (val <= 0 || val > Integer.MAX_VALUE)
        {
          isValid = false;
        }
      }
      
      // print out error message if out of range
      if (!isNumeric || !isValid)
      {
        String msg = null;
        String name;
        String title;
        String rangeLow  = "1";
        // The upper bound text equals Integer.MAX_VALUE. The message is ERROR_VALUE_INTEGER_ONLY
        // filled with the field name and these two bounds.
        String rangeHigh = "2147483647";
        BrowserUtils.getBundleInstance();
        name = DM4JResourceUtilities.getUIString("COMMON_FETCH_SIZE");
  
        title = DM4JResourceUtilities.getUIString("ERROR_TITLE");
        msg = MessageFormat.format(DM4JResourceUtilities.getUIString("ERROR_VALUE_INTEGER_ONLY"),
          new String[] { name, rangeLow, rangeHigh});
  
        // The dialog's parent is found from the component that fired the event, which may be a
        // refresh button or one of the radio buttons.
        JOptionPane.showMessageDialog(BrowserUtils.getParentFrame((Component) e.getSource()),
          msg, title, JOptionPane.ERROR_MESSAGE);
  
        m_fetchSize.requestFocus();
        return;
      }
      
      // Before reloading, the chart is hidden and the table shows its loading state. The x-axis
      // title is re-read from the radio button so that an axis change takes effect on this same
      // reload.
      m_residualPlotChart.setVisible(false);
      m_aoTable.displayLoadingStatus();
      m_isActualX = m_actualX.isSelected();
      if(m_isActualX)
      {
        m_residualPlotChart.getX1Title().setText(DM4JResourceUtilities.getUIString("RESIDUAL_PLOT_CHART_X_ACTUAL"));
      }
      else
      {
        m_residualPlotChart.getX1Title().setText(DM4JResourceUtilities.getUIString("RESIDUAL_PLOT_CHART_X_PREDICTED"));
      }
      m_numRows = val;
      // Transform tables are passed only while m_isScaled is true. Otherwise null is passed, which
      // gives the unscaled plot.
      m_aoTable.load(m_numRows, m_residualPlotChart, m_isScaled ? m_xformTables : null, 
        m_targetColumn, m_isActualX, m_status);
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
    finally
    {
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }
  
  /**
   * Converts any object through its toString text. It returns null when the text is not a number:
   * "12.5" gives 12.5 and "abc" gives null. A null argument throws NullPointerException from
   * toString.
   */
  private Double getDouble(Object obj)
  {
    String s = obj.toString();
    Double value = null;
    try 
    {
      value = Double.valueOf(s);
    }
    catch (NumberFormatException ex)
    {
      value = null;
    }
    return value;
  }

  private void m_scale_actionPerformed(ActionEvent e)
  {
    // The button text doubles as the toggle state. Text equal to COMMON_SCALE means this click
    // scales; anything else unscales. After loading, the text and mnemonic flip so the next click
    // goes the other way.
    String actionName = m_scale.getText();
    try
    {
      if (actionName.equals(DM4JResourceUtilities.getUIString("COMMON_SCALE")))
      {
        // Scaling reloads with m_xformTables and the current m_numRows, so the sample size from
        // the last valid refresh is kept.
        m_isScaled = true;
        m_residualPlotChart.setVisible(false);
        m_aoTable.displayLoadingStatus();
        m_isActualX = m_actualX.isSelected();
        if(m_isActualX)
        {
          m_residualPlotChart.getX1Title().setText(DM4JResourceUtilities.getUIString("RESIDUAL_PLOT_CHART_X_ACTUAL"));
        }
        else
        {
          m_residualPlotChart.getX1Title().setText(DM4JResourceUtilities.getUIString("RESIDUAL_PLOT_CHART_X_PREDICTED"));
        }
        m_aoTable.load(m_numRows, m_residualPlotChart, m_xformTables, 
          m_targetColumn, m_isActualX, m_status);
        m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_UNSCALE"));
        m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_UNSCALE"));
      }
      else 
      {
        // Unscaling reloads with null transform tables and the same row count and axis choice.
        m_isScaled = false;
        m_residualPlotChart.setVisible(false);
        m_aoTable.displayLoadingStatus();
        m_isActualX = m_actualX.isSelected();
        if(m_isActualX)
        {
          m_residualPlotChart.getX1Title().setText(DM4JResourceUtilities.getUIString("RESIDUAL_PLOT_CHART_X_ACTUAL"));
        }
        else
        {
          m_residualPlotChart.getX1Title().setText(DM4JResourceUtilities.getUIString("RESIDUAL_PLOT_CHART_X_PREDICTED"));
        }
        m_aoTable.load(m_numRows, m_residualPlotChart, null, 
          m_targetColumn, m_isActualX, m_status);
        m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_SCALE"));
        m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_SCALE"));
      }
    }
    catch (Exception ex)
    {
    }
  }

  private void runTimePanelLoad(LeafNodeData nd) throws Exception
  {
    // The load runs on a new normal-priority thread so the constructor returns at once. LoadPanel
    // runs jbInit and then execPanelLoad, in that order.
    Thread thread = new Thread(new LoadPanel(nd));
    thread.setPriority(Thread.NORM_PRIORITY);
    thread.start();
  }

  private void execPanelLoad(LeafNodeData nd) throws Exception
  {
    // The first load uses MAXNUMROW rows, matching the initial 1000 shown in the fetch fields.
    m_numRows = MAXNUMROW;

    String s = m_apply.getTaskName();
    m_name.setText(s);

    Timestamp t = m_apply.getStartingTimestamp();
    // Each timestamp is split into a short date and a short time, both formatted in the default
    // locale.
    s = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(t);
    m_startDate.setText(s);
    s = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(t);
    m_startTime.setText(s);

    t = m_apply.getCompletionTimestamp();
    s = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(t);
    m_endDate.setText(s);
    s = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(t);
    m_endTime.setText(s);
    
    s = m_apply.getMiningModel();
    m_modelNameBtn.setText(s);
    // On each click, the model link opens a fresh connection, looks up the model type, wraps the
    // name and type in a LeafNodeData and opens a MiningResultViewerFrame. The connection is
    // closed in finally, and close errors are ignored.
    m_modelNameBtn.addActionListener(new ActionListener()
        {
          public final void actionPerformed(ActionEvent e) 
          {
            Connection cn = null;
            BrowserUtils.getBundleInstance();
            JButton hyperLink = (HyperlinkButtonMiningResult)e.getSource();
            hyperLink.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try
            {
              cn = DM4JConnectionManager.getDbConnection();
              String type = BrowserUtils.getModelType(cn, m_apply.getMiningModel());
              ((HyperlinkButtonMiningResult)hyperLink).setLeafNodeData(new LeafNodeData(m_apply.getMiningModel(), type));
              // The cursor goes back to the hand shape before the viewer frame is created.
              hyperLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
              // open target mining model
              new MiningResultViewerFrame((HyperlinkButtonMiningResult)hyperLink);
            }
            catch (Exception ex)
            {
              ex.printStackTrace();
            }
            finally
            {
              try
              {
                if (cn != null)
                {
                  cn.close();
                }
              }
              catch (Exception ex) {}
            }
          }
        });
    
    // The input and output sections both show the apply result's schema name. Double quotes are
    // trimmed from the schema and table names before they are stored on each link for database
    // lookups.
    s = m_apply.getSchemaName();
    m_inSchema.setText(s);
    s = m_apply.getInputTableName();
    m_inTable.setText(s);
    m_inTable.setActive(true);
    m_inTable.setSchemaName(DM4JStringUtils.trimDoubleQuotes(m_inSchema.getText()));
    m_inTable.setTableName(DM4JStringUtils.trimDoubleQuotes(m_inTable.getText()));
    // Both data links, input and output, open through selectOutputData_actionPerformed.
    m_inTable.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        selectOutputData_actionPerformed(e);
      }
    });

    s = m_apply.getSchemaName();
    m_outSchema.setText(s);
    s = m_apply.getApplyOutputTableName();
    m_outTable.setText(s);
    m_outTable.setActive(true);
    m_outTable.setSchemaName(DM4JStringUtils.trimDoubleQuotes(m_outSchema.getText()));
    m_outTable.setTableName(DM4JStringUtils.trimDoubleQuotes(m_outTable.getText()));
    m_outTable.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        selectOutputData_actionPerformed(e);
      }
    });
   
    // only when the apply output table is shown
    if (m_aoTable != null)
    {
      DMEMetadata dbmd = null;
      m_xformTables = null;
      Connection conn = null;
      javax.datamining.resource.Connection jdmConn = null;
      try
      {
        jdmConn = DM4JConnectionManager.getConnection();
        conn = DM4JConnectionManager.getDbConnection();
        dbmd = DMEMetadata.getInstance();
        // The model is retrieved once, by its upper-cased name, and cached in m_model together
        // with its target column. The cast requires a supervised model. A failure here is printed
        // and leaves m_xformTables null.
        if (m_model == null)
        {
          m_model = jdmConn.retrieveObject(
            m_apply.getMiningModel().toUpperCase(), NamedObject.model);
          m_targetColumn = ((OraSupervisedModel)m_model).getTargetAttributeName();
        }
        // The transform tables are looked up on every execPanelLoad call, even when the model is
        // already cached.
        m_xformTables = dbmd.getTransparencyTables(conn, null, m_model.getName());
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
      finally
      {
        // The two connections are closed separately, each with its own ignored close error, so one
        // failed close does not skip the other.
        if (null != conn)
        {
          try
          {
            conn.close();
          }
          catch (Exception ex)
          {
          }
        }
        if (null != jdmConn)
        {
          try
          {
            jdmConn.close();
          }
          catch (Exception ex)
          {
          }
        }
      }
      // With transform tables, the plot starts scaled and the button offers Unscale. Without them,
      // it starts unscaled and the button is disabled.
      if (m_xformTables != null)
      {
        m_isScaled = true;
        m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_UNSCALE"));
        m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_UNSCALE"));
        m_scale.setEnabled(true);
      }
      else 
      {
        m_isScaled = false;
        m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_SCALE"));
        m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_SCALE"));
        m_scale.setEnabled(false);
      }
      m_isActualX = m_actualX.isSelected();
      if(m_isActualX)
      {
        m_residualPlotChart.getX1Title().setText(DM4JResourceUtilities.getUIString("RESIDUAL_PLOT_CHART_X_ACTUAL"));
      }
      else
      {
        m_residualPlotChart.getX1Title().setText(DM4JResourceUtilities.getUIString("RESIDUAL_PLOT_CHART_X_PREDICTED"));
      }
      // The initial load passes m_xformTables directly. This matches the scaled state, because
      // m_isScaled was just set true exactly when the tables are non-null.
      m_aoTable.load(m_numRows, m_residualPlotChart, m_xformTables, 
          m_targetColumn, m_isActualX, m_status);
      // These listeners are attached only after the first load has been requested, so until then
      // the scale and radio buttons do nothing. The radio buttons reload through the refresh
      // handler, which also re-reads and checks the fetch size.
      m_scale.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          m_scale_actionPerformed(e);
        }
      });
      m_actualX.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          btnRefresh_actionPerformed(e);
        }
      });
      m_predictedX.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          btnRefresh_actionPerformed(e);
        }
      });
      // Registers this panel for vetoable changes on the output grid. vetoableChange below accepts
      // every change.
      m_aoTable.getGrid().addVetoableChangeListener(this);
    }
  }

  /**
   * A loading class used to initialized the panel before
   * it is displayed.
   */
  class LoadPanel implements Runnable
  {
    GriddedPanel panel;
    /**
     * Holds the exception thrown by run. It is null when loading succeeded or has not finished,
     * and getException reads it.
     */
    Exception exception;
    LeafNodeData nd = null;

    public LoadPanel(LeafNodeData nd)
    {
      exception = null;
      this.nd = nd;
    }

    public Exception getException()
    {
      return exception;
    }

    public void run()
    {
      try
      {
         // If jbInit throws, execPanelLoad is skipped, the exception is stored and the panel stays
         // empty.
         jbInit();
         execPanelLoad(nd);
      }
      catch (Exception e)
      {
        exception = e;
        e.printStackTrace();
      }
    }
  }

  /**
   * The body is empty, so no property change on the output grid is ever vetoed.
   */
  public void vetoableChange(PropertyChangeEvent e)
  {
  }

  /**
   * Linear search of the table's column headers for an exact, case-sensitive match. It returns the
   * first matching index, or -1 when no header equals name. For example, headers A, B, C with name
   * "B" give 1.
   */
  private int findColumnIdx(String name)
  {
    OneDModel columnList = m_aoTable.getColumnHeader().getModel();
    int index = -1;
    for (int i = 0; i < columnList.getItemCount(); i++)
    {
      if (((String) columnList.getData(i)).equals(name))
      {
        index = i;
        break;
      }
    }
    return index;
  }
  
  // Check if the apply output table exists
  private boolean applyOutputExists()
  {
    // Any failure, such as no connection or a metadata error, makes the method return false, so
    // the output tab shows the not-found message.
    Connection cn = null;
    boolean found = false;
    
    try 
    {
      cn = DM4JConnectionManager.getDbConnection();
      found = DatabaseMetadata.datasourceExists(cn, 
        m_apply.getSchemaName(), m_apply.getApplyOutputTableName()); 
    }
    catch (Exception e)
    {
    }
    finally
    {
      try
      {
        if (cn != null)
        {
          cn.close(); 
        }
      }
      catch  (Exception e2) {}
    }
    return found;
  }
  
  /**
   * Opens an OutputDataViewerFrame rendering the selected table or view
   */
  private void selectOutputData_actionPerformed(ActionEvent evt)
  {
    try
    {
      // The cast requires the event source to be a HyperlinkButtonDataSource. Both data links
      // register this handler.
      final HyperlinkButtonDataSource hyperLink = (HyperlinkButtonDataSource)evt.getSource();
      // run on a separate thread so the event dispatching thread can return
      Runnable runner = new Runnable()
      {
        public void run()
        {
          Connection cn = null;
          try
          {
            cn = DM4JConnectionManager.getDbConnection();
            // determine if it is a view or not
            if (DatabaseMetadata.isTable(cn, hyperLink.getSchemaName(), hyperLink.getTableName()))
            {
              hyperLink.setIsView(false);
            }
            else
            {
              hyperLink.setIsView(true);
            }
  
            // create viewer
            OutputDataViewerFrame viewer = new OutputDataViewerFrame(hyperLink);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          finally
          {
            try
            {
              cn.close();
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        }
      };
      // The lookup and viewer creation run on a new thread so the event dispatch thread can return
      // at once.
      Thread thread = new Thread(runner);
      thread.setPriority(Thread.NORM_PRIORITY);
      thread.start();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
