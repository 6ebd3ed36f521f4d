/*
 * Builds the shared layout for a histogram screen. The layout has an attribute selector, the graph
 * stacked above a bin-range table, a graph orientation chooser, a column of summary statistics and
 * an optional winsorize button. Subclasses supply the data through the abstract hooks. A subclass
 * must call jbInit after construction: it runs loadState first and only then lays out the
 * components, so fields such as m_BinningType are set before the strategy label is built. When the
 * selected attribute changes, reloadState is called. Graph tooltips are rebuilt from the data
 * source's long member names by the inner callback.
 */
package oracle.dmt.dm4j.wizard.steps.commonsteps;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JNumericRenderer;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.LocalXMLDataSource;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.HistogramRangesTableModel;
import oracle.dss.dataView.ComponentHandle;
import oracle.dss.dataView.DataComponentHandle;
import oracle.dss.graph.CustomToolTipCallback;
import oracle.dss.graph.Graph;
import oracle.dss.util.DataComponentInfo;

/**
 * Grid rows are tracked by hand: the selector takes row 0, the graph/table split takes rows 1 to
 * 16, and the statistics stack down column 5 from row 1.
 */
public abstract class BaseHistogramPanel extends GriddedPanel
{
   /**
    * Title and series names inserted into tooltip text; the tooltip callback fills them from the
    * UI resources when it is created.
    */
   String m_title           = null;
   String m_series          = null;
   /**
    * Pattern passed to MessageFormat with {0} the series name, {1} the title and {2} the member's
    * long name; the bracketed tokens pass through unchanged.
    */
   static String LABEL_FORMAT = "{0} {1}[R][R]Value(s): {2}[R][R]{1}: [YV][R]";
   static int WIDTH = 600, HEIGHT = 600;

   // dialog data
   protected DM4JDialog m_parentDialog;
   /**
    * Only one of the two parents is set, depending on which constructor ran; the other stays null.
    */
   protected JFrame m_parent;

   // members
   protected Graph m_graph;
   protected String m_attributeName;

   // Data Statistics
   protected JPanel pnlMin = new JPanel(new GridLayout(1,2,5,0));
   protected JLabel lblMinText  = new JLabel();
   protected JLabel lblMinValue = new JLabel();

   protected JLabel labelTitle = new JLabel();
   
   protected JPanel pnlMax = new JPanel(new GridLayout(1,2,5,0));
   protected JLabel lblMaxText  = new JLabel();
   protected JLabel lblMaxValue = new JLabel();

   protected JPanel pnlAverage = new JPanel(new GridLayout(1,2,5,0));
   protected JLabel lblAverageText  = new JLabel();
   protected JLabel lblAverageValue = new JLabel();

   protected JPanel pnlSigma = new JPanel(new GridLayout(1,2,5,0));
   protected JLabel lblSigmaText  = new JLabel();
   protected JLabel lblSigmaValue = new JLabel();

   protected JPanel pnlVariance = new JPanel(new GridLayout(1,2,5,0));
   protected JLabel lblVarianceText  = new JLabel();
   protected JLabel lblVarianceValue = new JLabel();

   protected JPanel pnlSkew = new JPanel(new GridLayout(1,2,5,0));
   protected JLabel lblSkewText  = new JLabel();
   protected JLabel lblSkewValue = new JLabel();

   protected JPanel pnlKurtosis = new JPanel(new GridLayout(1,2,5,0));
   protected JLabel lblKurtosisText  = new JLabel();
   protected JLabel lblKurtosisValue = new JLabel();

   protected JPanel pnlStatsMode = new JPanel(new GridLayout(1,2,5,0));
   protected JLabel lblStatsModeText  = new JLabel();
   protected JLabel lblStatsModeValue  = new JLabel();

   protected JPanel pnlSampleCount = new JPanel(new GridLayout(1,2,5,0));
   protected JLabel lblSampleCountText  = new JLabel();
   protected JLabel lblSampleCountValue  = new JLabel();

   protected JButton butWinsorize = new JButton();

   // Data source label and attribute name combo box
   protected GriddedPanel pnlCombo = new GriddedPanel();
   protected JLabel lblDataSrc = new JLabel();
   protected JLabel lblAttributeName = new JLabel();
   protected JComboBox comboAttributeName = new JComboBox();
   protected DefaultComboBoxModel m_attributeNames;

   // Table of histogram ranges
   protected JScrollPane scrTablePane = new JScrollPane();
   protected JTable tblBinBounds = new JTable();

   // Table of statistics values
   protected JScrollPane scrStatTablePane = new JScrollPane();
   protected JTable tblStatistics = new JTable();

   // Table provided to hold histogram range information
   protected HistogramRangesTableModel histogramTableModel =
     new HistogramRangesTableModel();
   protected TableSorter m_sorter = new TableSorter(histogramTableModel);

   // Button Group which manages choice between vertical/horizontal views
   protected ButtonGroup buttonGroup = new ButtonGroup();
   protected JRadioButton verticalGraph = new JRadioButton();
   protected JRadioButton horzGraph = new JRadioButton();
   protected JLabel labelGraphOrientation = new JLabel();
   protected JLabel labelVerticalGraph = new JLabel();
   protected JLabel labelHorizontalGraph = new JLabel();
   protected JLabel labelBinningStrategyLabel = new JLabel();
   protected JLabel labelBinningStrategyText = new JLabel();

   protected Object m_backupData;

   // Cancelled status
   protected boolean m_userCancelled = false;
   /**
    * When set, jbInit skips the statistics calculation and the final updateUIStats call.
    */
   public boolean isUserCancelled()
   { return m_userCancelled; }

   protected static String NOT_NULL = " not null ";
   protected static String NULL_VALUE = "null";

   // Binning strategy
   protected String m_BinningType = null;

   protected JSplitPane m_splitPane = null;

   /**
    * BaseHistogramPanel
    *
    * @param parent DM4JDialog
    * @param graph Graph
    * @throws Exception
    */
   public BaseHistogramPanel(DM4JDialog parent, Graph graph) throws Exception
   {
     super();

     try
     {
       // The tooltip callback needs the graph to be set, because its constructor fills m_title and
       // m_series that the tooltips later read.
       m_parentDialog = parent;
       m_graph = graph;
       m_graph.setCustomToolTipCallback(new DMCustomToolTipCallback());
     }
     catch (Exception e)
     { throw e; }
   }

   public
   BaseHistogramPanel(Frame parent, Graph graph) throws Exception
   {
     super();

     try
     {
       // The cast requires the frame to be a JFrame; any other Frame throws ClassCastException out
       // of the constructor.
       m_parent = (JFrame)parent;
       m_graph = graph;
       m_graph.setCustomToolTipCallback(new DMCustomToolTipCallback());
     }
     catch (Exception e)
     { throw e; }
   }

   /**
   * Set up the graphical user interface for the histogram panel
   */
   protected void jbInit() throws Exception
   {
     // Load internal members from the subclass state
     loadState();

     // Setup listener for changes in the selected column
     comboAttributeName.addActionListener(new java.awt.event.ActionListener()
     {
       public void actionPerformed(ActionEvent e)
       { comboSchema_actionPerformed(e); }
     });

     // Current grid row in this panel; it is incremented as each band of components is placed.
     int gridLine = 0;

     // Data source title
     lblDataSrc.setText(ResourceUtilities.getUILabel("MRC_FORMAT_DATA_SOURCE")
              + getOriginalData());
     lblAttributeName.setText(ResourceUtilities.getUILabel(
                       "MRC_FORMAT_ATTRIBUTE_NAME"));
     Insets dsInsets = new Insets(10,0,10,5);
     // The data source label spans two columns, so the attribute label and combo sit in columns 2
     // and 3 of the same row.
     pnlCombo.addFilledComponent(lblDataSrc, dsInsets, 0, 0, 2, 1, 1);
     pnlCombo.addFilledComponent(lblAttributeName, dsInsets, 0, 2, 1, 1, 1);
     pnlCombo.addFilledComponent(comboAttributeName, dsInsets, 0, 3, 1, 1, 1);

     // Component for attribute/column selection
     addFilledComponent(pnlCombo, COL1_CONTROL, gridLine++, 0, 6, 1, 1);

     // Remember this grid line for later use
     int statsGridLine = gridLine;

     // GraphPanel
     GriddedPanel.setPreferredSize(new JComponent[]
                 { (JComponent)m_graph }, 400, 400);

     // Set up the table for the range bounds
     tblBinBounds.setAutoCreateColumnsFromModel(false);
     // Columns are not created automatically, so the table shows only the columns added in the
     // loop below, and it reads the model through the sorter.
     tblBinBounds.setModel(m_sorter);
     m_sorter.setTableHeader(tblBinBounds.getTableHeader());
     // A column that has its own renderer uses that renderer rather than the table's class
     // default, so this numeric renderer applies only to columns without one.
     tblBinBounds.setDefaultRenderer(Double.class, new DM4JNumericRenderer(4));

     int nColumns = histogramTableModel.getColumnCount();
     DefaultTableCellRenderer renderer;
     TableColumn column;
     for (int i = 0; i < nColumns; ++i)
     {
       renderer = new DefaultTableCellRenderer();
       renderer.setHorizontalAlignment(SwingConstants.LEFT);
       // Column i reads model column i, starts at width 40 and gets its own left-aligned renderer.
       column = new TableColumn(i, 40, renderer, null);
       tblBinBounds.addColumn(column);
     }
     tblBinBounds.setRowSelectionAllowed(false);
     scrTablePane.getViewport().add(tblBinBounds);

     // Create a split pane for the graph and the table of bin bounds
     m_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_graph,
                                               scrTablePane);
     // Puts the divider 350 pixels down, leaving the graph most of the 400-pixel preferred height
     // and giving the table the rest.
     m_splitPane.setDividerLocation(350);

     int numRowsToAdd = 16;
     // The split spans five columns and 16 rows starting at row 1, so with the selector on row 0
     // it covers rows 1 to 16.
     addComponent(m_splitPane, MIDLABELITEMINSETS, gridLine, 0, 5,
                       numRowsToAdd, GridBagConstraints.NORTHWEST,
                       GridBagConstraints.BOTH);

     // Keep track of the amount of vertical space used
     gridLine += numRowsToAdd;

     // Set up the Vertical and Horizontal radio buttons
     verticalGraph.addActionListener(new ActionListener()
     {
       public void actionPerformed(ActionEvent ae)
       {
         // vertical bar graph
         m_graph.setGraphType(17);
       }
     });
     horzGraph.addActionListener(new ActionListener()
     {
       public void actionPerformed(ActionEvent ae)
       {
         // horizontal bar graph
         m_graph.setGraphType(24);
       }
     });
     labelGraphOrientation.setText(ResourceUtilities
              .getUILabel("HISTOGRAM_ORIENTATION_HEADER"));
     labelVerticalGraph.setText(ResourceUtilities
              .getUILabel("HISTOGRAM_ORIENTATION_VERT"));
     labelHorizontalGraph.setText(ResourceUtilities
              .getUILabel("HISTOGRAM_ORIENTATION_HORZ"));
     labelVerticalGraph.setLabelFor(verticalGraph);
     labelHorizontalGraph.setLabelFor(horzGraph);
     buttonGroup.add(verticalGraph);
     buttonGroup.add(horzGraph);
     GriddedPanel gp = new GriddedPanel();
     int iGridIndex = 0;
     // The strategy header, its text and a spacer row appear only when a non-empty binning type
     // was loaded; otherwise the orientation header starts at row 0 of the sub-panel.
     if (m_BinningType != null && 0 != m_BinningType.length())
     {
       labelBinningStrategyLabel.setText(ResourceUtilities.getUILabel(
                                "HISTOGRAM_STRATEGY_HEADER"));
       labelBinningStrategyText.setText("     " + m_BinningType);
       gp.addAnchoredComponent(labelBinningStrategyLabel,
                               COL1_LABEL, iGridIndex++, 0, 2, 1,
                               GridBagConstraints.NORTHWEST);
       gp.addAnchoredComponent(labelBinningStrategyText,
                               COL1_LABEL, iGridIndex++, 0, 2, 1,
                               GridBagConstraints.NORTHWEST);
       // Add a blank space between the strategy and orientation descriptions
       gp.addAnchoredComponent(new JLabel(" "),
                               COL1_LABEL, iGridIndex++, 0, 2, 1,
                               GridBagConstraints.NORTHEAST);
     }

     gp.addAnchoredComponent(labelGraphOrientation, COL1_LABEL, iGridIndex++,
                             0, 2, 1, GridBagConstraints.NORTHWEST);
     // Each radio button shares a row with its label: the button in column 0, the label in column
     // 1.
     gp.addAnchoredComponent(verticalGraph, COL1_LABEL, iGridIndex, 0, 1, 1,
                             GridBagConstraints.NORTHWEST);
     gp.addAnchoredComponent(labelVerticalGraph, COL1_LABEL, iGridIndex++,
                             1, 1, 1, GridBagConstraints.NORTHWEST);
     gp.addAnchoredComponent(horzGraph, COL1_LABEL, iGridIndex, 0, 1, 1,
                             GridBagConstraints.NORTHWEST);
     gp.addAnchoredComponent(labelHorizontalGraph, COL1_LABEL, iGridIndex,
                             1, 1, 1, GridBagConstraints.NORTHWEST);

     // gridLine is 17 at this point, so the orientation panel goes in row 16, column 5, anchored
     // at the bottom-left of the split's last row.
     addAnchoredComponent(gp, GriddedPanel.COL1_LABEL, gridLine - 1, 5, 1, 1,
                          GridBagConstraints.SOUTHWEST);
     // Init. the radio buttons' selected status from the graph's current type
     boolean vertSelected = 17 == m_graph
              .getGraphType();
     // Exactly one button is selected: vertical when the graph's current type matches the vertical
     // constant, horizontal for any other type.
     verticalGraph.setSelected(vertSelected);
     horzGraph.setSelected(!vertSelected);

     // The winsorize button goes just below the orientation panel
       --gridLine;

     // Statistics panel
     int statisticsCount = statsGridLine;

     // Compute the statistics unless the user cancelled
     if (!m_userCancelled)
     {
       try
       {
         // The return value is ignored here; failures are printed only if the user has not
         // cancelled in the meantime.
         this.showStatistics();
       }
       catch (Exception ex)
       {
         if (!m_userCancelled)
           ex.printStackTrace();
       }
     }

     // Statistics header
      labelTitle = new JLabel();
     // The title label was replaced just above, so its text is set later by updateUIStats;
     // starting at row 1, the title goes in row 1 and the eight statistic rows below fill rows 2
     // to 10.
     addFilledComponent(labelTitle, COL1_LABEL, statisticsCount++, 5, 1,1,1);

     pnlSampleCount.add(lblSampleCountText);
     pnlSampleCount.add(lblSampleCountValue);
     addFilledComponent(pnlSampleCount, COL1_LABEL, statisticsCount++, 5, 1,1,1);

     pnlStatsMode.add(lblStatsModeText);
     pnlStatsMode.add(lblStatsModeValue);
     addFilledComponent(pnlStatsMode, COL1_LABEL, statisticsCount++, 5, 1,1,1);

     // Load display values of statistics
     pnlMin.add(lblMinText);
     pnlMin.add(lblMinValue);
     addFilledComponent(pnlMin, COL1_LABEL, statisticsCount++, 5, 1,1,1);

     pnlMax.add(lblMaxText);
     pnlMax.add(lblMaxValue);
     addFilledComponent(pnlMax, COL1_LABEL, statisticsCount++, 5, 1,1,1);

     pnlAverage.add(lblAverageText);
     pnlAverage.add(lblAverageValue);
     addFilledComponent(pnlAverage, COL1_LABEL, statisticsCount++, 5, 1,1,1);

     pnlVariance.add(lblVarianceText);
     pnlVariance.add(lblVarianceValue);
     addFilledComponent(pnlVariance, COL1_LABEL, statisticsCount++, 5, 1,1,1);

     pnlSigma.add(lblSigmaText);
     pnlSigma.add(lblSigmaValue);
     addFilledComponent(pnlSigma, COL1_LABEL, statisticsCount++, 5, 1,1,1);

     pnlSkew.add(lblSkewText);
     pnlSkew.add(lblSkewValue);
     addFilledComponent(pnlSkew, COL1_LABEL, statisticsCount++, 5, 1,1,1);

     pnlKurtosis.add(lblKurtosisText);
     pnlKurtosis.add(lblKurtosisValue);
     addFilledComponent(pnlKurtosis, COL1_LABEL, statisticsCount++, 5, 1,1,1);

     // Default button for winsorize button
     if (this.showBinDialog())
     {
        // gridLine was decremented to 16 above, so the ++gridLine below puts the button back in
        // row 17, just under the orientation panel.
        butWinsorize.setText(ResourceUtilities.getUILabel(
                                    "BINNING_STRATEGY_WINSORIZE_OPTION"));
        butWinsorize.setEnabled(true);
        butWinsorize.setMnemonic(ResourceUtilities.getUIMnemonic(
                                            "BINNING_STRATEGY_WINSORIZE_OPTION"));

        addComponent(butWinsorize, COL1_CONTROL, ++gridLine, 5, 1,1,GridBagConstraints.NORTH, GridBagConstraints.NONE);
        butWinsorize.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          { butWinsorize_actionPerformed(e); }
        });

        DM4JResourceUtilities.setPreferredSize(
                        new JButton[] { butWinsorize });
     }

     // Fills every statistic label once the rows exist; calls showStatistics a second time.
     if (!m_userCancelled)
       updateUIStats();

   } // jbInit

   /**
    * reloadState
    */
   protected abstract void reloadState();
   /**
    * loadState
    */
   protected abstract void loadState();
   /**
    * loadCombo
    *
    */
   protected abstract void loadCombo();
   /**
    * runTimePanelLoad
    */
   protected abstract void runTimePanelLoad();

   /**
    * showStatistics
    *
    * @return boolean
    */
   protected abstract boolean showStatistics();

   /**
    * showBinDialog
    *
    * @return boolean
    */
   protected boolean showBinDialog()
   { return false; }

   /**
    * Runs only when showBinDialog returned true and the button was added; subclasses override it.
    */
   protected void butWinsorize_actionPerformed(ActionEvent e)
   {
     // do nothing
   }

   /**
    * updateUIStats
    *
    */
    protected void updateUIStats()
    {
      // The result selects one of two layouts. When it is true, all numeric statistics are shown
      // and the sample count moves into the second row. When it is false, only the sample count
      // and the mode are shown.
      boolean bShowStatistics = showStatistics();

      labelTitle.setText(ResourceUtilities.getUILabel("HISTOGRAM_STATISTICS_HEADER"));
      if (bShowStatistics)
      {
         // In the statistics layout the first row stays blank and the mode row's label is reused
         // for the sample count.
         lblSampleCountText.setText("");
         lblStatsModeText.setText(ResourceUtilities.getUILabel("HISTOGRAM_STATISTICS_SAMPLE_COUNT"));
      }
      else
      {
         lblSampleCountText.setText(ResourceUtilities.getUILabel("HISTOGRAM_STATISTICS_SAMPLE_COUNT"));
         lblStatsModeText.setText(ResourceUtilities.getUILabel("HISTOGRAM_STATISTICS_STATS_MODE"));
      }
      lblMinText.setText(bShowStatistics?ResourceUtilities.getUILabel("HISTOGRAM_STATISTICS_MIN"):"");
      lblMaxText.setText(bShowStatistics?ResourceUtilities.getUILabel("HISTOGRAM_STATISTICS_MAX"):"");
      lblAverageText.setText(bShowStatistics?ResourceUtilities.getUILabel("HISTOGRAM_STATISTICS_AVERAGE"):"");
      lblVarianceText.setText(bShowStatistics?ResourceUtilities.getUILabel("HISTOGRAM_STATISTICS_VARIANCE"):"");
      lblSigmaText.setText(bShowStatistics?ResourceUtilities.getUILabel("HISTOGRAM_STATISTICS_SIGMA"):"");
      lblSkewText.setText(bShowStatistics?ResourceUtilities.getUILabel("HISTOGRAM_STATISTICS_SKEW"):"");
      lblKurtosisText.setText(bShowStatistics?ResourceUtilities.getUILabel("HISTOGRAM_STATISTICS_KURTOSIS"):"");
      
      Double skew = null;
      Double kurtosis = null;
      Double avg = null;
      Double min = null;
      Double max = null;
      Double variance = null;
      Double sigma = null;
      String mode = null;
      if (bShowStatistics)
      {
         skew = getSkew();
         kurtosis = getKurtosis();
         avg = getAverage();
         min = getMin();
         max = getMax();
         variance = getVariance();
         sigma = getSigma();
      }
      else
      {
         // The mode is fetched only when the statistics are hidden; the getTotal call below runs
         // in both cases.
         mode = getMode();
      }
      Integer sampleCount = getTotal();

      if (bShowStatistics)
      {
         lblSampleCountValue.setText("");
         lblStatsModeValue.setText((null!=sampleCount)?sampleCount.toString():"");
      }
      else
      {
         lblSampleCountValue.setText((null!=sampleCount)?sampleCount.toString():"");
         // Modes longer than 10 characters are shortened to their first 9: a 12-character mode
         // shows 9 characters, while a 10-character mode is shown whole.
         lblStatsModeValue.setText((null!=mode)?(mode.length()>10?mode.substring(0,9):mode):"");
      }
      // Any statistic left null, including all of them when the statistics are hidden, shows as an
      // empty string.
      lblMinValue.setText((min!=null)?DM4JNumericFormat.format(min):"");
      lblMaxValue.setText((max!=null)?DM4JNumericFormat.format(max):"");
      lblAverageValue.setText((avg!=null)?DM4JNumericFormat.format(avg):"");
      lblVarianceValue.setText((variance!=null)?DM4JNumericFormat.format(variance):"");
      lblSigmaValue.setText((sigma!=null)?DM4JNumericFormat.format(sigma):"");
      lblSkewValue.setText((skew!=null)?DM4JNumericFormat.format(skew):"");
      lblKurtosisValue.setText((kurtosis!=null)?DM4JNumericFormat.format(kurtosis):"");

      // Re-set the labels for better identifying 
      if (m_BinningType != null && 0 != m_BinningType.length())
      {
        // Sets the strategy text again so that a binning type changed by reloadState shows up
        // after the first layout.
        labelBinningStrategyLabel.setText(ResourceUtilities.getUILabel(
                                  "HISTOGRAM_STRATEGY_HEADER"));
        labelBinningStrategyText.setText("     " + m_BinningType);
      }
   } // updateUIStats
   
   /**
    * getSkew
    *
    * @return Double
    */
   protected abstract Double getSkew();
   /**
    * Returns null when there is no value; updateUIStats then shows an empty kurtosis.
    */
   protected abstract Double getKurtosis();
   /**
    * getAverage
    *
    * @return Double
    */
   protected abstract Double getAverage();
   /**
    * getMin
    *
    * @return Double
    */
   protected abstract Double getMin();
   /**
    * getMax
    *
    * @return Double
    */
   protected abstract Double getMax();
   /**
    * getVariance
    *
    * @return Double
    */
   protected abstract Double getVariance();
   /**
    * getSigma
    *
    * @return Double
    */
   protected abstract Double getSigma();
   /**
    * getTotal
    *
    * @return Integer
    */
   protected abstract Integer getTotal();
   /**
    * getMode
    *
    * @return String
    */
   protected abstract String getMode();
   /**
    * getOriginalData
    *
    * @return String
    */
   protected abstract String getOriginalData();

   /**
    * percentageOfTotal
    *
    * @param count Object
    * @return Double
    */
   protected Double percentageOfTotal(Object count, int iShortCircuitValueIn)
   {
     // Use the given total, or the sample size preference when it is 0
     Integer iCount = (Integer) count ;
     // A zero in iShortCircuitValueIn selects the user's sample size preference as the
     // denominator; any other value is used directly as the total.
     Integer iSampleCount = 0;
     if (0==iShortCircuitValueIn)
       iSampleCount = 
           UserPreferences.getInstance().getSampleSize();
     else
       iSampleCount = iShortCircuitValueIn;
     // Example: count 25 with total 200 gives 100 * 25 / 200 = 12.5. The count argument must be an
     // Integer, or the cast above throws.
     double percent = 100 * (iCount.doubleValue() / iSampleCount.doubleValue());
     // The percent is formatted to display precision and parsed back, so the returned Double is
     // rounded like the displayed value.
     return new Double(DM4JNumericFormat.format(percent));
   }

   /**
    * comboSchema_actionPerformed
    *
    * @param e ActionEvent
    */
   protected void comboSchema_actionPerformed(ActionEvent e)
   {
     try
     {
       // Any exception from reloading is swallowed, so a failed reload leaves the panel showing
       // its previous state.
       this.reloadState();
     }
     catch (Exception ex)
     {
       // reload failures are ignored
     }
   }

   /**
    * Abstract hook that subclasses implement; nothing in this class calls it.
    */
   protected
   abstract Hashtable getDisplayNames();

   protected
   class DMCustomToolTipCallback implements CustomToolTipCallback
   {
     /**
      * Keeps a title that is already set and falls back to the resource title only when m_title is
      * null; the series name is always reloaded.
      */
     DMCustomToolTipCallback()
     {
       if (null==m_title)
         m_title = ResourceUtilities.getUILabel("HISTOGRAM_BIN_Y_TITLE");
       m_series = ResourceUtilities.getUILabel("HISTOGRAM_SERIES");
     }

     public String getToolTipText(String strDefault,
                                  ComponentHandle handle)
     {
       String strResult = null;
       try
       {
         // Handles other than data components keep the graph's default tooltip.
         if (handle instanceof DataComponentHandle)
         {
           DataComponentHandle dch = (DataComponentHandle)handle;
           DataComponentInfo dci = (DataComponentInfo)dch.getComponentInfo();

           // Get member group for the non-title item
           int iMemberGroup = dch.getGroup();

           // Show "long" label description
           String LONG_NAME_PROP_IDENTIFIER = "longName";
           // Reads the "longName" metadata of the hovered member group. The data source must be a
           // LocalXMLDataSource; otherwise the cast throws and the default text is used.
           String strPropValue = (String) ((LocalXMLDataSource)m_graph.getDataSource()).getMemberMetadata(0,0, iMemberGroup,LONG_NAME_PROP_IDENTIFIER);
           String[] params = new String[]{ m_series, m_title, strPropValue };

           // Example: with series S, title T and long name N, the result starts "S T", then the
           // value line for N, then "T:" followed by the Y value token.
           strResult = MessageFormat.format(LABEL_FORMAT, (Object[])params);
         }
       }
       catch (Exception e)
       { strResult = null; }

         // A null result from a failed lookup falls back to the default text supplied by the
         // graph.
         return (null!=strResult)?strResult:strDefault;
     }
   }
}
