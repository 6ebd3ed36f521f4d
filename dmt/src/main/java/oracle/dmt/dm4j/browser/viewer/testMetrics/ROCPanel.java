/*
 * Shows the ROC results of a classification test in one Swing panel: a scatter chart with the ROC
 * curve, a diagonal and a movable threshold line; confusion and cost matrices with rate fields for
 * the selected point; and a sortable table of all sampled points. The constructor runs jbInit to
 * build and lay out the components, then runTimePanelLoad, which reads up to MAX_SAMPLE_SIZE rows
 * from the database into ROCdata, picks the lowest-cost point and fills every view from it.
 * ROCdata, held in ascending false positive fraction, and the selected index m_ROCdataSel are
 * shared by the chart, the tables and the arrow buttons. Selection changes from keys, buttons, the
 * table or setSelectedThresholdValue all go through updateROCDataSelection. Two boolean flags stop
 * the chart and the table from re-triggering each other.
 */
package oracle.dmt.dm4j.browser.viewer.testMetrics;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;

import javax.datamining.NamedObject;
import javax.datamining.data.CategorySet;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import oracle.bali.ewt.graphics.Appearance;
import oracle.bali.ewt.grid.ComplexAppearanceManager;
import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.grid.GridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.HeaderDataToolTipManager;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.SortableTwoDModel;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.util.ImmInsets;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumberTextField;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.viewer.activity.ROCThresholdSelectionPanel;
import oracle.dmt.dm4j.browser.viewer.export.ExportChartDialog;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dss.dataView.ComponentHandle;
import oracle.dss.dataView.DataComponentHandle;
import oracle.dss.dataView.GroupComponentHandle;
import oracle.dss.dataView.SeriesComponentHandle;
import oracle.dss.graph.Graph;
import oracle.dss.graph.ImagemapComponent;
import oracle.dss.util.DefaultErrorHandler;

/**
 *  A panel to view the ROC results of a classification test: the ROC chart,
 *  the confusion matrix and cost matrix of the selected threshold, and a
 *  table of all ROC data points.
 */
public class ROCPanel extends GriddedPanel {
	
	/**
	 * Scroll panes for the confusion and cost matrix tables. runTimePanelLoad sets their minimum
	 * heights once the tables can report their row heights.
	 */
	JScrollPane cmPanel = new JScrollPane();
	JScrollPane costmPanel = new JScrollPane();

    private JLabel m_name = new JLabel();
    private JLabel lblROCChart = new JLabel();
    private JLabel lblAreaUnderCurve = new JLabel();
    private JLabel lblConfusionMatrix = new JLabel();
    private JLabel lblMatrixHint = new JLabel();
    private JLabel lblHitRate = new JLabel();
    private JLabel lblFalseAlarmRate = new JLabel();
    private JLabel lblAvgAccuracy = new JLabel();
    private JLabel lblAccuracy = new JLabel();
    private JLabel lblCost = new JLabel();
    private JLabel lblThreshold = new JLabel();
    private JLabel lblFPCost = new JLabel();
    private JLabel lblFNCost = new JLabel();
    private JLabel lblROCTable = new JLabel();
    /**
     * Holds the area under the curve only so it can be formatted; runTimePanelLoad copies its text
     * into lblAreaUnderCurve.
     */
    private DM4JNumberTextField areaUnderCurveValue = new DM4JNumberTextField();
    /**
     * Read-only number fields for the selected ROC point. updateROCDataSelection rewrites them on
     * each selection change, and thresholdValue also backs getSelectedThresholdValue.
     */
    private DM4JNumberTextField hitRateValue = new DM4JNumberTextField();
    private DM4JNumberTextField falseAlarmRateValue = new DM4JNumberTextField();
    private DM4JNumberTextField avgAccuracyValue = new DM4JNumberTextField();
    private DM4JNumberTextField accuracyValue = new DM4JNumberTextField();
    private DM4JNumberTextField costValue = new DM4JNumberTextField();
    private DM4JNumberTextField thresholdValue = new DM4JNumberTextField();
    private JLabel lblCostMatrix = new JLabel();
    private JLabel lblCostMatrixHint = new JLabel();
    /**
     * Editable cost inputs read by butCompute_actionPerformed; runTimePanelLoad seeds both with
     * 1.0.
     */
    private DM4JNumberTextField txtFPCost = new DM4JNumberTextField();
    private DM4JNumberTextField txtFNCost = new DM4JNumberTextField();
    private JButton butCompute = new JButton();
    private JLabel filler = new JLabel();
    private ROCGraph          m_chart;
	private JButton      m_thresholdLeft;
    private JButton      m_thresholdRight;
    /**
     * ROC points as ROCData, in ascending false positive fraction because setData prepends each
     * row of a query ordered descending. mapScreenPtToDataPt relies on this order, since their
     * pixel x then also rises.
     */
    private ArrayList    ROCdata = new ArrayList();
    /**
     * Index into ROCdata, in original order rather than the table's sorted order, of the selected
     * point. Only updateROCDataSelection writes it; the key handler, arrow buttons and resize
     * handler read it.
     */
    private int          m_ROCdataSel = 0;
    private ROCResultTable 	m_ROCTable;
    /**
     * Re-entrancy guards. m_bROCTableSelecting is true while the table selection listener runs,
     * and m_bROCChartSelecting while updateROCDataSelection runs, so neither side pushes a
     * selection back to the other.
     */
    private boolean			m_bROCTableSelecting = false;
    private boolean			m_bROCChartSelecting = false;
    private ConfusionMatrixTable m_cmTable;
    private CostMatrixTable	m_costMatrixTable;
    /**
     * Costs used when setData first computes each point's cost. butCompute_actionPerformed reads
     * the text fields instead and does not write these.
     */
    private double		m_FPCost;
    private double		m_FNCost;
	private ClassificationTestMetricsViewer	m_parent;
	/**
	 * When set, it receives the new threshold at the end of each updateROCDataSelection.
	 */
	private ROCThresholdSelectionPanel m_rocThresholdSelectionPanel = null;
	/**
	 * Target category set of the tested model, loaded in runTimePanelLoad. It stays null if the
	 * model lookup fails, and CostMatrixTable then builds no hidden model.
	 */
	private CategorySet	m_targetValues = null;
	//Maximum # of points to view as a sample table
	private static int MAX_SAMPLE_SIZE = 1000;

    /**
     * Create the panel
     */
    public ROCPanel(ClassificationTestMetricsViewer parent) {
        // jbInit must run first, since runTimePanelLoad fills the chart and tables it creates. Any
        // exception is printed and leaves the panel partly loaded, for example when no ROC rows
        // come back and the first ROCdata.get throws.
        try {
        	m_parent = parent;
            jbInit();
            runTimePanelLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*
     * Registers the panel that is notified when the selected threshold changes
     */
    public void setThresholdSelectionPanel (ROCThresholdSelectionPanel dlg) {
    	m_rocThresholdSelectionPanel = dlg;
    }
    
    public String getHelpId() {
        return "CLASS_TESTMETRICS_ROC";
    }
    
    /*
     * Sets the threshold value and selects the last ROC data point whose
     * formatted probability ends with the formatted threshold
     */
    protected void setSelectedThresholdValue (Double threshold) {
    	// The field is set even when threshold is null; only a non-null threshold moves the
    	// selection.
    	thresholdValue.setNumber(threshold);
    	if (threshold != null) {
			int j = 0;
			int selection = 0;
			
	        try {
				// Each probability and the threshold are formatted with 10 decimals and compared
				// by suffix. A later match overwrites an earlier one, so the last matching index
				// wins; if points 2 and 5 both match, point 5 is chosen. With no match, or if
				// formatting throws, selection stays 0 and the first point is used.
				for (j=0; j<ROCdata.size(); j++) {
					ROCData data = (ROCData)ROCdata.get(j);
					if (DM4JNumericFormat.format(data.getProb(), true, 10).endsWith(DM4JNumericFormat.format(threshold.doubleValue(), true, 10))) {
						selection=j;
					}
				}	
	        }
	        catch (Exception e) {
	        }
			// The chart moves its threshold line first; the fields, matrices and table then follow
			// through updateROCDataSelection.
			m_chart.updateSelection(selection);
	    	updateROCDataSelection(selection);
    	}
    }

    /*
     * Get/return the current threshold value 
     */
    protected Double getSelectedThresholdValue () {
    	// The cast to Double relies on the Double data type set for this field in jbInit.
    	Number num = (Number)thresholdValue.getNumber();
    	return (Double)num;
    }

    /*
     * Get/return the cost matrix table model 
     */
    protected SortableTwoDModel getCostMatrixTableModel () {
    	SortableTwoDModel retModel = null;
    	
		// The hidden model exists only after CostMatrixTable.load has run with target values
		// known. Null is returned when it is absent, or when no threshold is shown.
		if (null != m_costMatrixTable && getSelectedThresholdValue() != null) {
			retModel = m_costMatrixTable.getCostMatrixHiddenTableModel();
		}
		return retModel;
			
    }

    /*
     * Get/return the column names of the cost matrix table model 
     */
    protected ArrayOneDModel getColModel () {
    	ArrayOneDModel retModel = null;
    	
		// Same guards as getCostMatrixTableModel. The names are built from m_targetValues in
		// CostMatrixTable.load.
		if (null != m_costMatrixTable && getSelectedThresholdValue() != null) {
			retModel = m_costMatrixTable.getCostMatrixHiddenColumnNames();
		}
		return retModel;
    }
    
    /**
     * Fills the panel after jbInit, and the order matters. setData loads ROCdata and the chart;
     * the lowest-cost index is taken from ROCdata; screen points are computed; then the matrices,
     * fields and table are initialised from that same point.
     */
    private void runTimePanelLoad() throws Exception {
    	String rocName = m_parent.getROCName();
    	m_name.setText(rocName);
    	
    	// Set default for false positive and false negative cost 
    	m_FPCost = 1.0;
    	// Both costs start at 1.0, so the first cost ranking weighs false positives and false
    	// negatives equally.
    	m_FNCost = 1.0;
    	txtFPCost.setNumber(new Double(m_FPCost));
    	txtFNCost.setNumber(new Double(m_FNCost));

    	// Loads ROCdata and the chart series. If the query fails, ROCdata stays empty and the get
    	// calls below throw.
    	setData(m_chart);
    	
    	// Find the row with lowest cost
    	int selection = findLowestCostIndex();
 
    	// Each point's pixel position must be known before keys, resizes or location updates can
    	// map between the chart and ROCdata.
    	m_chart.updateROCDataPoints();
    	// Related area under curve value
		double areaUnderCurve = m_parent.getClassificationTestMetrics().getROC().getAreaUnderCurve();
		// The number is set first so that getText below returns it formatted to 10 decimals; that
		// text is appended to the label.
		areaUnderCurveValue.setNumber(new Double(areaUnderCurve));
        lblAreaUnderCurve.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_AREA_UNDER_CURVE") + areaUnderCurveValue.getText());
        lblAreaUnderCurve.setDisplayedMnemonic(DM4JResourceUtilities.
        										getUIMnemonic("CLASS_TESTMETRICS_CHART_AREA_UNDER_CURVE"));
    	
    	// init adds the 2x2 model, so it is called once here; later point changes go through load.
    	m_cmTable.init(ROCdata.get(selection));
    	// retrieve the target values of the tested model
		Connection conn = null;
		javax.datamining.resource.Connection jconn = null;
    	try {
			// Two connections are used: the JDBC one for the metadata lookup and the data mining
			// one to load the model.
			conn = DM4JConnectionManager.getDbConnection();
			jconn = DM4JConnectionManager.getConnection();
			
			// The tested model is found through this test result's name; a null name leaves
			// m_targetValues null.
			String modelName = DMEMetadata.getInstance().getModelNameForResult(conn, "TEST", m_parent.getName());
			if (modelName != null) {
				ClassificationModel model = null;
				try {
					// The name is upper-cased before lookup. Any failure here is swallowed and
					// leaves m_targetValues null.
					model = (ClassificationModel)jconn.retrieveObject(modelName.toUpperCase(), NamedObject.model);
					m_targetValues = model.getTargetCategorySet();
				}
				catch (Exception e) {
				}
			}		        	
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	finally {
    		// Both connections are closed whether or not the lookup succeeded, and close errors
    		// are ignored.
    		try {
	    		if (conn != null)
	    			conn.close();
	    		if (jconn != null)
	    			jconn.close();      			
    		} catch (Exception e){} 
    	}    	
    	// Must come after the target lookup, because load builds the hidden model only when
    	// m_targetValues is set.
    	m_costMatrixTable.init(ROCdata.get(selection));
    	
    	
    	// These are the same values updateROCDataSelection shows. They are written directly
    	// because that method is not called during the load.
    	ROCData data = (ROCData)ROCdata.get(selection);
		hitRateValue.setNumber(new Double(data.getTruePositivesFraction()));
		falseAlarmRateValue.setNumber(new Double(data.getFalsePositivesFraction()));
		avgAccuracyValue.setNumber(new Double(data.getAvgAccuracy()));
		accuracyValue.setNumber(new Double(data.getAccuracy()));
		costValue.setNumber(new Double(data.getCost()));
    	thresholdValue.setNumber(new Double(data.getProb()));
    	
    	m_ROCTable.init(ROCdata);
		// The table may be sorted, so the ROCdata index is mapped to its displayed row before
		// selecting and scrolling to it.
		int newIndex = m_ROCTable.getSortIndex(selection);
		m_ROCTable.setSelection(new TwoDSelection(newIndex, true));
		m_ROCTable.setFirstRowOnScreen(newIndex);
		
	    // Make the scrollpane containing the confusion matrix table
	    // tall enough for 3 rows. 
        int m_colWidth = m_cmTable.getDefaultColumnWidth();
        int m_rowHeight = m_cmTable.getDefaultRowHeight();
        cmPanel.setAutoscrolls(false);
        // The minimum height is three and a quarter rows. For example, a 20 pixel row height gives
        // 20*3 + 20/4 = 65 pixels.
        cmPanel.setMinimumSize(new Dimension(m_colWidth, 
        									 m_rowHeight * 3 + m_rowHeight/4));
	    // Make the scrollpane containing the cost matrix tall enough for 3 rows. 
        m_colWidth = m_costMatrixTable.getDefaultColumnWidth();
        m_rowHeight = m_costMatrixTable.getDefaultRowHeight();
        costmPanel.setAutoscrolls(false);
        costmPanel.setMinimumSize(new Dimension(m_colWidth, 
        									 	m_rowHeight * 3 + m_rowHeight/4));
    }

    /**
     * Creates the chart and tables and lays out the panel. The chart with its export and arrow
     * buttons sits top left, the matrices and rate fields top right, and the ROC table with its
     * cost inputs below, joined by two split panes. No data is loaded here.
     */
    private void jbInit() throws Exception {
        
        // name and type grid
        GriddedPanel ntPanel = new GriddedPanel();
        // The post-increment in the call below places the name on row 1, beside its label.
        int row = 1;
        
        ntPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_NAME")),
                             GriddedPanel.TOPLABELITEMINSETS,
                             row,
                             1);
        ntPanel.addComponent(m_name,
                             GriddedPanel.TOPVALUEITEMINSETS,
                             row++,
                             2);

        // Create the ROC graph
        DefaultErrorHandler deh = new DefaultErrorHandler();
        deh.setDebugMode(255);
        // Created before the layout code so that labels, the export action and the arrow buttons
        // can refer to it.
        m_chart = new ROCGraph(deh);
        // Create the confusion matrix table
        m_cmTable = new ConfusionMatrixTable();
        // Create the cost matrix table
        m_costMatrixTable = new CostMatrixTable();
        // Create the ROC table
        m_ROCTable = new ROCResultTable();
        
        // other parameters grid       
        Dimension labelSize = new Dimension (60,20);
        
        JPanel chartPanel = new JPanel (new BorderLayout());
        lblROCChart.setLabelFor(m_chart);
        lblROCChart.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_LIFT_CHART"));
        lblROCChart.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_TESTMETRICS_LIFT_CHART"));
        JButton chartSaveButton = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
        chartSaveButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
        // Errors during the chart export are printed, not shown to the user.
        chartSaveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    BrowserUtils.getBundleInstance();
                    // Get instance of ExportChartDialog and show it
                    ExportChartDialog exportDlg = new ExportChartDialog (BrowserFrame.getMainFrame(), DM4JResourceUtilities.getUIString("COMMON_SAVE_FILE_AS"));
                    //If the dialog is cancelled there is no need to do anything
                    boolean isCancelled = exportDlg.isCancelled();
                    if (false == isCancelled) {
                        exportDlg.export (m_chart);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        JPanel northPanel = new JPanel (new BorderLayout());
        JPanel comboPanel = new JPanel (new BorderLayout());
        comboPanel.add(northPanel, BorderLayout.NORTH);
        comboPanel.add(lblROCChart, BorderLayout.WEST);
        comboPanel.add(chartSaveButton, BorderLayout.EAST);
        
        northPanel.add(ntPanel, BorderLayout.WEST);
        
        chartPanel.add(comboPanel, BorderLayout.NORTH);
        //Construct ROC chart
        m_chart.setGraphType(61);
        // The chart is disabled. Selection reaches it through the arrow buttons, the table
        // listener and setSelectedThresholdValue, which call keyPressed or updateSelection
        // directly.
        m_chart.setEnabled(false);
        m_chart.setLocale(Locale.getDefault());
        m_chart.setAutoLayout(2);
        m_chart.getX1Title().setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_X_FALSE_POSITIVE"));
        m_chart.getY1Title().setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_Y_TRUE_POSITIVE"));
        // Both axes are capped at 1.0 because they plot fractions; only the maximum is fixed here.
        m_chart.getX1Axis().setAxisMaxAutoScaled(false);
        m_chart.getX1Axis().setAxisMaxValue(1.00);
        m_chart.getY1Axis().setAxisMaxAutoScaled(false);
        m_chart.getY1Axis().setAxisMaxValue(1.00);
        m_chart.getSeries().setDefaultMarkerShape(0);  
        // Lines are drawn between scatter points, so each series appears as a curve or line.
        m_chart.setScatterDataLineDisplayed(true);
        chartPanel.add(m_chart, BorderLayout.CENTER);
                
        areaUnderCurveValue.setLocale(Locale.getDefault());
	    // The field shows ten decimals and is unsigned; each rate field below gets the same setup.
	    areaUnderCurveValue.setDecimal(true, 10);
		areaUnderCurveValue.setDataType(Double.class);
		areaUnderCurveValue.setSigned(false);
		areaUnderCurveValue.setPreferredSize(labelSize);
		areaUnderCurveValue.setMinimumSize(labelSize);

		m_thresholdRight = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/right_e.gif"));
    	m_thresholdRight.setToolTipText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_RIGHT_ARROW")); 
        m_thresholdRight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A synthetic right-arrow event is routed through the chart's key handler, so the
                // buttons share the key logic and its bounds clamping. VK_RIGHT and VK_LEFT are the
                // key codes keyPressed compares against.
                KeyEvent kev = new KeyEvent(m_chart, 0, 0, 0, KeyEvent.VK_RIGHT, 'R');
                m_chart.keyPressed(kev);
                // keyPressed has already called updateROCDataSelection, so m_ROCdataSel holds the
                // new index. The right button is disabled on the last point and the left on the
                // first. For example, with 5 points, moving right from 3 to 4 disables the right
                // button.
                m_thresholdRight.setEnabled(m_ROCdataSel == (ROCdata.size()-1) ? false: true);
                m_thresholdLeft.setEnabled(m_ROCdataSel == 0 ? false: true);
            }
        });
        
        m_thresholdLeft = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/left_e.gif"));
	    m_thresholdLeft.setToolTipText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_LEFT_ARROW"));
        m_thresholdLeft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Mirror of the right button using VK_LEFT; keyPressed clamps the index at 0.
                KeyEvent kev = new KeyEvent(m_chart, 0, 0, 0, KeyEvent.VK_LEFT, 'L');
                m_chart.keyPressed(kev);
                m_thresholdRight.setEnabled(m_ROCdataSel == (ROCdata.size()-1) ? false: true);
                m_thresholdLeft.setEnabled(m_ROCdataSel == 0 ? false: true);
            }
        });
        
		// Three equal cells: an empty one, the area-under-curve label in the middle and the arrow
		// buttons on the right.
		JPanel southPanel = new JPanel (new GridLayout(0, 3));
        southPanel.add (new JLabel());
        southPanel.add (lblAreaUnderCurve);
        JPanel btnBox = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 0));
        btnBox.add(m_thresholdLeft);
        btnBox.add(m_thresholdRight);
        southPanel.add (btnBox);
                
		chartPanel.add(southPanel, BorderLayout.SOUTH);
                        
        // Confusion matrix panel
        // Section 2 -- right top
        JPanel panel = new JPanel(new GridBagLayout());
        // cRow and cCol track the next GridBag cell. Each block adds its height to cRow, and each
        // label/value pair resets cCol to 0 before the next row.
        int cRow = 0;
        int cCol = 0;
        
        // Titles, matrices and hints span both columns. Each label sits in column 0 and its value
        // in column 1 with weightx 1, so only the values widen.
        GridBagConstraints cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.SOUTHWEST;
        cConstraints.fill = GridBagConstraints.NONE;
        cConstraints.insets = GriddedPanel.TOPLABELITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 2;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 0;
        cConstraints.weighty = 0;
        
	    lblConfusionMatrix.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_CONFUSION_MATRIX"));
	    lblConfusionMatrix.setDisplayedMnemonic(DM4JResourceUtilities.
	    										getUIMnemonic("CLASS_TESTMETRICS_CHART_CONFUSION_MATRIX"));
	    lblConfusionMatrix.setLabelFor(m_cmTable);
	    panel.add(lblConfusionMatrix, cConstraints);
	    cRow = cRow + cConstraints.gridheight;
	    
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.BOTH;
        cConstraints.insets = GriddedPanel.MIDLABELITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 2;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 1.0;
        cConstraints.weighty = 0;
        
        // With weightx 1 and fill BOTH, the matrix scroll pane takes the panel's full width.
        cmPanel.getViewport().add(m_cmTable);
        panel.add(cmPanel, cConstraints);
        cRow = cRow + cConstraints.gridheight;
        
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.NONE;
        cConstraints.insets = GriddedPanel.MIDLABELITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 2;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 0;
        cConstraints.weighty = 0;
        
		lblMatrixHint.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_CONFUSION_MATRIX_HINT"));
	    panel.add(lblMatrixHint, cConstraints);
	    cRow = cRow + cConstraints.gridheight;
	    
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.NONE;
        cConstraints.insets = GriddedPanel.TOPLABELITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 1;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 0;
        cConstraints.weighty = 0;
        
		lblHitRate.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_TRUE_POSITIVE"));
		lblHitRate.setDisplayedMnemonic(DM4JResourceUtilities.
										getUIMnemonic("CLASS_TESTMETRICS_CHART_TRUE_POSITIVE"));
		lblHitRate.setLabelFor(hitRateValue);
	    panel.add(lblHitRate, cConstraints);
	    cCol = cCol + cConstraints.gridwidth;
	    
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.HORIZONTAL;
        cConstraints.insets = GriddedPanel.TOPVALUEITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 1;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 1.0;
        cConstraints.weighty = 0;

		hitRateValue.setLocale(Locale.getDefault());
        hitRateValue.setDecimal(true, 10);
		hitRateValue.setDataType(Double.class);
		hitRateValue.setSigned(false);
		hitRateValue.setPreferredSize(labelSize);
		hitRateValue.setMinimumSize(labelSize);
	    panel.add(hitRateValue, cConstraints);
	    // Value fields are display-only; updateROCDataSelection writes them.
	    hitRateValue.setEditable(false);
	    
	    cCol = 0;
	    cRow = cRow + cConstraints.gridheight;
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.NONE;
        cConstraints.insets = GriddedPanel.MIDLABELITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 1;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 0;
        cConstraints.weighty = 0;
        
		lblFalseAlarmRate.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_FALSE_POSITIVE"));
		lblFalseAlarmRate.setDisplayedMnemonic(DM4JResourceUtilities.
											  getUIMnemonic("CLASS_TESTMETRICS_CHART_FALSE_POSITIVE"));
		lblFalseAlarmRate.setLabelFor(falseAlarmRateValue);
	    panel.add(lblFalseAlarmRate, cConstraints);
	    cCol = cCol + cConstraints.gridwidth;
        
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.HORIZONTAL;
        cConstraints.insets = GriddedPanel.MIDVALUEITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 1;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 1.0;
        cConstraints.weighty = 0;
        
		falseAlarmRateValue.setLocale(Locale.getDefault());
        falseAlarmRateValue.setDecimal(true, 10);
		falseAlarmRateValue.setDataType(Double.class);
		falseAlarmRateValue.setSigned(false);
		falseAlarmRateValue.setPreferredSize(labelSize);
		falseAlarmRateValue.setMinimumSize(labelSize);
	    panel.add(falseAlarmRateValue, cConstraints);
	    falseAlarmRateValue.setEditable(false);
	    
	    cCol = 0;
	    cRow = cRow + cConstraints.gridheight;
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.NONE;
        cConstraints.insets = GriddedPanel.MIDLABELITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 1;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 0;
        cConstraints.weighty = 0;
        
		lblAvgAccuracy.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_AVG_ACCURACY"));
		lblAvgAccuracy.setDisplayedMnemonic(DM4JResourceUtilities.
											getUIMnemonic("CLASS_TESTMETRICS_CHART_AVG_ACCURACY"));
		lblAvgAccuracy.setLabelFor(avgAccuracyValue);
	    panel.add(lblAvgAccuracy, cConstraints);
	    cCol = cCol + cConstraints.gridwidth;
	    
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.HORIZONTAL;
        cConstraints.insets = GriddedPanel.MIDVALUEITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 1;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 1.0;
        cConstraints.weighty = 0;
        
		avgAccuracyValue.setLocale(Locale.getDefault());
        avgAccuracyValue.setDecimal(true, 10);
		avgAccuracyValue.setDataType(Double.class);
		avgAccuracyValue.setSigned(false);
		avgAccuracyValue.setPreferredSize(labelSize);
		avgAccuracyValue.setMinimumSize(labelSize);
	    panel.add(avgAccuracyValue, cConstraints);
	    avgAccuracyValue.setEditable(false);
	    
	    cCol = 0;
	    cRow = cRow + cConstraints.gridheight;
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.NONE;
        cConstraints.insets = GriddedPanel.MIDLABELITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 1;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 0;
        cConstraints.weighty = 0;
        
		lblAccuracy.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_ACCURACY"));
		lblAccuracy.setDisplayedMnemonic(DM4JResourceUtilities.
										 getUIMnemonic("CLASS_TESTMETRICS_CHART_ACCURACY"));
		lblAccuracy.setLabelFor(accuracyValue);
	    panel.add(lblAccuracy, cConstraints);
	    cCol = cCol + cConstraints.gridwidth;
	    
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.HORIZONTAL;
        cConstraints.insets = GriddedPanel.MIDVALUEITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 1;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 1.0;
        cConstraints.weighty = 0;
        
		accuracyValue.setLocale(Locale.getDefault());
        accuracyValue.setDecimal(true, 10);
		accuracyValue.setDataType(Double.class);
		accuracyValue.setSigned(false);
		accuracyValue.setPreferredSize(labelSize);
		accuracyValue.setMinimumSize(labelSize);
	    panel.add(accuracyValue, cConstraints);
	    accuracyValue.setEditable(false);
	    
	    cCol = 0;
	    cRow = cRow + cConstraints.gridheight;
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.NONE;
        cConstraints.insets = GriddedPanel.MIDLABELITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 1;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 0;
        cConstraints.weighty = 0;
        
		lblCost.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_COST"));
		lblCost.setDisplayedMnemonic(DM4JResourceUtilities.
									 getUIMnemonic("CLASS_TESTMETRICS_CHART_COST"));
		lblCost.setLabelFor(costValue);
	    panel.add(lblCost, cConstraints);
	    cCol = cCol + cConstraints.gridwidth;
        
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.HORIZONTAL;
        cConstraints.insets = GriddedPanel.MIDVALUEITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 1;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 1.0;
        cConstraints.weighty = 0;
        
		costValue.setLocale(Locale.getDefault());
        // Cost keeps 2 decimals, where the rate fields use 10.
        costValue.setDecimal(true, 2);
		costValue.setDataType(Double.class);
		costValue.setPreferredSize(labelSize);
		costValue.setMinimumSize(labelSize);
	    panel.add(costValue, cConstraints);
	    costValue.setEditable(false);
	    
	    cCol = 0;
	    cRow = cRow + cConstraints.gridheight;
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.NONE;
        cConstraints.insets = GriddedPanel.MIDLABELITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 1;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 0;
        cConstraints.weighty = 0;
        
		lblThreshold.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_PROB_THRESHOLD"));
		lblThreshold.setDisplayedMnemonic(DM4JResourceUtilities.
										  getUIMnemonic("CLASS_TESTMETRICS_CHART_PROB_THRESHOLD"));
		lblThreshold.setLabelFor(thresholdValue);
	    panel.add(lblThreshold, cConstraints);
	    cCol = cCol + cConstraints.gridwidth;
        
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.HORIZONTAL;
        cConstraints.insets = GriddedPanel.MIDVALUEITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 1;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 1.0;
        cConstraints.weighty = 0;
        
		thresholdValue.setLocale(Locale.getDefault());
        thresholdValue.setDecimal(true, 10);
		thresholdValue.setDataType(Double.class);
		thresholdValue.setSigned(false);
		thresholdValue.setPreferredSize(labelSize);
		thresholdValue.setMinimumSize(labelSize);
	    panel.add(thresholdValue, cConstraints);
	    thresholdValue.setEditable(false);
	    
	    cCol = 0;
	    cRow = cRow + cConstraints.gridheight;
        cConstraints = new GridBagConstraints();
        // cCol was reset to 0 above, so the cost matrix block starts back in column 0.
        cConstraints.anchor = GridBagConstraints.SOUTHWEST;
        cConstraints.fill = GridBagConstraints.NONE;
        cConstraints.insets = GriddedPanel.TOPLABELITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 2;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 0;
        cConstraints.weighty = 0;
        
	    lblCostMatrix.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_COST_MATRIX"));
	    lblCostMatrix.setDisplayedMnemonic(DM4JResourceUtilities.
	    								   getUIMnemonic("CLASS_TESTMETRICS_CHART_COST_MATRIX"));
	    lblCostMatrix.setLabelFor(m_costMatrixTable);
	    panel.add(lblCostMatrix, cConstraints);
	    cRow = cRow + cConstraints.gridheight;
	    
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.BOTH;
        cConstraints.insets = GriddedPanel.MIDLABELITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 2;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 1.0;
        cConstraints.weighty = 0;

        costmPanel.getViewport().add(m_costMatrixTable);      
        panel.add(costmPanel, cConstraints);
        cRow = cRow + cConstraints.gridheight;
        
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.NONE;
        cConstraints.insets = GriddedPanel.MIDLABELITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 2;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 0;
        cConstraints.weighty = 0;
        
		lblCostMatrixHint.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_CONFUSION_MATRIX_HINT"));
	    panel.add(lblCostMatrixHint, cConstraints);
	    cRow = cRow + cConstraints.gridheight;
	    
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.SOUTHWEST;
        cConstraints.fill = GridBagConstraints.BOTH;
        cConstraints.insets = GriddedPanel.MIDLABELITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        cConstraints.gridwidth = 2;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 0;
        // The filler takes all spare height (weighty 1), which keeps the fields and matrices
        // packed at the top.
        cConstraints.weighty = 1;
        
	    panel.add(filler, cConstraints);
		
		// Bottom section: the label and the cost/button row go on grid row 0, and the ROC table
		// goes below them.
		JPanel rocTablePanel = new JPanel(new GridBagLayout());
		cRow = 0;
		cCol = 0;
        
		cConstraints = new GridBagConstraints();
		cConstraints.anchor = GridBagConstraints.WEST;
		cConstraints.fill = GridBagConstraints.NONE;
		cConstraints.gridx = cCol;
		cConstraints.gridy = cRow;
		cConstraints.gridwidth = 1;
		cConstraints.gridheight = 1;
		cConstraints.weightx = 0;
		cConstraints.weighty = 0;

        lblROCTable.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_TABLE_DATA_DETAIL"));
        lblROCTable.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_TESTMETRICS_TABLE_DATA_DETAIL"));
        lblROCTable.setLabelFor(m_ROCTable);
        rocTablePanel.add(lblROCTable, cConstraints);
        cCol = cCol + cConstraints.gridwidth;
	    
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.HORIZONTAL;
        cConstraints.insets = GriddedPanel.MIDLABELITEMINSETS;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        // The button row spans seven columns to the right of the label, and its FlowLayout aligns
        // it right.
        cConstraints.gridwidth = 7;
        cConstraints.gridheight = 1;
        cConstraints.weightx = 1.0;
        cConstraints.weighty = 0;
		
        butCompute.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_TABLE_COMPUTE_COST"));

        butCompute.setMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_TESTMETRICS_TABLE_COMPUTE_COST"));
        butCompute.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Re-costs every point; see butCompute_actionPerformed.
                butCompute_actionPerformed(e);
            }
        });
        
        // The ROC table's scroll pane goes on the next grid row.
        cRow = cRow + cConstraints.gridheight;
        
        JButton rocSaveButton = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
        rocSaveButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
        // Exports the ROC table unless the dialog was cancelled; errors are printed.
        rocSaveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    BrowserUtils.getBundleInstance();
                    // Get instance of ExportDialog and show it
                    ExportDialog exportDlg = new ExportDialog (BrowserFrame.getMainFrame(), DM4JResourceUtilities.getUIString("COMMON_SAVE_FILE_AS"));
                    //If the dialog is cancelled there is no need to do anything
                    boolean isCancelled = exportDlg.isCancelled();
                    if (false == isCancelled) {
                        exportDlg.export (m_ROCTable);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        
        // Create button and cost field panel
		 JPanel buttonPanel = new JPanel();
		 buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		lblFPCost.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_TABLE_FALSE_POSITIVE_COST"));
         lblFPCost.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_TESTMETRICS_TABLE_FALSE_POSITIVE_COST"));
		 buttonPanel.add(lblFPCost);
		lblFPCost.setLabelFor(txtFPCost);
		txtFPCost.setLocale(Locale.getDefault());
		txtFPCost.setDecimal(true, 10);
		txtFPCost.setDataType(Double.class);
		buttonPanel.add(txtFPCost);
        lblFNCost.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_TABLE_FALSE_NEGATIVE_COST"));
        lblFNCost.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_TESTMETRICS_TABLE_FALSE_NEGATIVE_COST"));
		buttonPanel.add(lblFNCost);
		lblFNCost.setLabelFor(txtFNCost);
		txtFNCost.setLocale(Locale.getDefault());
		txtFNCost.setDecimal(true, 10);
		txtFNCost.setDataType(Double.class);
		buttonPanel.add(txtFNCost);
		
		buttonPanel.add(butCompute);
		buttonPanel.add(rocSaveButton);
		txtFPCost.setPreferredSize(labelSize);
		txtFPCost.setMinimumSize(labelSize);
		txtFNCost.setPreferredSize(labelSize);
		txtFNCost.setMinimumSize(labelSize);
		
		rocTablePanel.add(buttonPanel, cConstraints);
		
        cCol = 0;
		
		// Table selections go through this manager, so the listener below sees each change.
		GridSelectionManager gsm = new GeneralGridSelectionManager(0, 1, 0);
		m_ROCTable.getGrid().setGridSelectionManager(gsm);
		gsm.addPropertyChangeListener(new PropertyChangeListener() {
		    public void propertyChange(PropertyChangeEvent pce) {
		    	// Set first so that updateROCDataSelection does not push the selection back to the
		    	// table.
		    	m_bROCTableSelecting = true;
		    	// Note data row
	    		TwoDSelection select = (TwoDSelection)pce.getNewValue();
	    		// The selected row is in sorted display order; getOrgIndex maps it back to the
	    		// ROCdata index that the chart and fields use.
	    		int sortedIndex = select.getRowSelection().getSingleItem();
	    		int newIndex = m_ROCTable.getOrgIndex(sortedIndex);
    	    	// Skipped while updateROCDataSelection is itself selecting the row. Otherwise the
    	    	// two would call each other in a loop.
    	    	if (!m_bROCChartSelecting) {
    		    	m_chart.updateSelection(newIndex);
    				updateROCDataSelection(newIndex);
    	    	}
    	    	m_bROCTableSelecting = false;
		    }
		  });
		new Dm4jSpreadTableExcelAdapter(m_ROCTable);		
		JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(m_ROCTable);
        // Passing null lets the scroll pane compute its preferred size from its content again.
        scrollPane.setPreferredSize(null);
        cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.BOTH;
        cConstraints.gridx = cCol;
        cConstraints.gridy = cRow;
        // The table spans all eight columns and takes all spare width and height in the bottom
        // section.
        cConstraints.gridwidth = 8;
		cConstraints.gridheight = 4;
		cConstraints.weightx = 1;
		cConstraints.weighty = 1;
		rocTablePanel.add(scrollPane, cConstraints);
		
        JSplitPane topSplitPane = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, 
				chartPanel, panel);
        // A resize weight of 0.8 gives the chart side 80% of any extra width.
        topSplitPane.setResizeWeight(0.8);
        JSplitPane mainSplitPane = new JSplitPane (JSplitPane.VERTICAL_SPLIT, 
											       topSplitPane, rocTablePanel);
        // Likewise, the top area gets 80% of any extra height and the ROC table section 20%.
        mainSplitPane.setResizeWeight(0.8);
		cConstraints = new GridBagConstraints();
        cConstraints.anchor = GridBagConstraints.NORTHWEST;
        cConstraints.fill = GridBagConstraints.BOTH;
        cConstraints.gridx = 0;
        cConstraints.gridy = 0;
        cConstraints.gridwidth = 8;
        cConstraints.gridheight = 8;
        cConstraints.weightx = 1;
        cConstraints.weighty = 1;
		// All content sits in one cell of this GriddedPanel and fills it in both directions.
		this.add(mainSplitPane, cConstraints);
    }

    /**
     * Central selection update. It stores dataIndex, refreshes the fields and both matrices from
     * that ROCData, selects the matching table row unless the table started the change, and
     * notifies the threshold panel. The chart is not moved here; callers call updateSelection
     * themselves. Exceptions are swallowed.
     */
    private void updateROCDataSelection (int dataIndex) {
		try {
			m_ROCdataSel = dataIndex;
	    	// Raised while the table row is set, so the table listener does not call back into the
	    	// chart and this method.
	    	m_bROCChartSelecting = true;
	    	// Update the confusion matrix and the table selection
	    	int newIndex = m_ROCdataSel;
			ROCData data = (ROCData)ROCdata.get(newIndex);
			hitRateValue.setNumber(new Double(data.getTruePositivesFraction()));
			falseAlarmRateValue.setNumber(new Double(data.getFalsePositivesFraction()));
			avgAccuracyValue.setNumber(new Double(data.getAvgAccuracy()));
			accuracyValue.setNumber(new Double(data.getAccuracy()));
			costValue.setNumber(new Double(data.getCost()));
	    	thresholdValue.setNumber(new Double(data.getProb()));
			m_cmTable.load(data);
			m_costMatrixTable.load(data);
			if (!m_bROCTableSelecting) {
		    	// The ROCdata index is converted to its row in the possibly sorted table. A
		    	// negative result leaves the table selection unchanged.
		    	newIndex = m_ROCTable.getSortIndex(newIndex);
		    	if (-1 < newIndex) {
		    		m_ROCTable.setSelection(new TwoDSelection(newIndex, true));
		    		m_ROCTable.setFirstRowOnScreen(newIndex);
		    		m_ROCTable.updateUI();
				}
			}
	    	m_bROCChartSelecting = false;
	    	if(m_rocThresholdSelectionPanel != null) {
	    		// The threshold is read back from the field just written, so the panel receives
	    		// the new point's probability.
	    		m_rocThresholdSelectionPanel.updateSelectedThresholdValue(this.getSelectedThresholdValue());
	    	}
		}
		catch (Exception e) {
		}
    }
    
	/**
	 * Scans every point's current cost. The strict < keeps the first of equal minima; for example,
	 * costs 3, 1, 1 give index 1. An empty list returns 0.
	 */
	private int findLowestCostIndex () {
    	double cost = Double.MAX_VALUE;
    	int 	   index = 0;
    	int j = 0;
		try {
			for (j=0; j<ROCdata.size (); j++) {
				 ROCData data = (ROCData)ROCdata.get(j); 
				double suppObj = data.getCost();
				if (suppObj < cost) {
					cost = suppObj;
					index = j;
				}
	    	}	
		}
		catch (Exception e) {
		}
		return index;
	}
	
    /**
     * Re-costs every point with the typed false positive and false negative costs, refreshes the
     * table's cost column and selects the cheapest row in the table. This method does not itself
     * update the chart, the detail fields, m_FPCost or m_FNCost.
     */
    private void butCompute_actionPerformed(ActionEvent e) {
		try {
			// get cost values
			String strFPCost = txtFPCost.getText();
			String strFNCost = txtFNCost.getText();
			// Any exception in this block ends the recompute with no message.
			double fpCost = ((Number)txtFPCost.getNumber()).doubleValue();
			double fnCost = ((Number)txtFNCost.getNumber()).doubleValue();
	    	double min = Double.MAX_VALUE;
	    	int minIdx = 0;
			
			int j = 0;
			for (j=0; j<ROCdata.size (); j++) { 
				ROCData data = (ROCData)ROCdata.get(j);
	    		data.computeCost(fpCost, fnCost);
				double suppObj = data.getCost();
				// The strict < keeps the first point of a tie, the same rule as
				// findLowestCostIndex.
				if (suppObj < min) {
					min = suppObj;
					minIdx = j;
				}
			}
			
	    	m_ROCTable.refreshCost(ROCdata);
	    	// minIdx is a ROCdata index; the sort index gives its displayed row.
	    	int newIndex = m_ROCTable.getSortIndex(minIdx);
	    	m_ROCTable.setSelection(new TwoDSelection(newIndex, true));
	    	m_ROCTable.setFirstRowOnScreen(newIndex);
		}
		catch (Exception ex) {
		}
    }
    
    /**
     * Queries the ROC result table and builds two things: ROCData entries in ROCdata, and the
     * chart's tabular rows. It hands the rows to the chart together with the cheapest point's
     * false positive fraction, which places the first threshold line. Any exception is swallowed,
     * and the chart then receives no data.
     */
    private int setData(ROCGraph chart) {
    	
    	try {
    	chart.setDataRowShownAsASeries(false);
    	ArrayList data = new ArrayList();
    	
        int size = 0;
        double minCost = Double.MAX_VALUE;	// Lowest cost
        // Starts at 0, so if no row is read the threshold line sits at x = 0.
        double falseAlarmRate = 0;		// associated with lowest cost

        String tName = m_parent.getROCName();
    	Connection conn = DM4JConnectionManager.getDbConnection();
    	// With no connection, nothing is read and the chart gets an empty list. The query
    	// truncates probability to 25 digits and each fraction to 10. ORA_HASH maps each RNUM into
    	// a bucket from 0 to row count − 1, and only buckets below MAX_SAMPLE_SIZE are kept. A
    	// table of up to 1000 rows therefore comes back whole, while a 4000-row table keeps about
    	// a quarter. Because the seed is constant, a given RNUM always falls in the same bucket.
    	if (conn != null) {
            // Retrieve a random subset of records from the ROC table. 
            // Max # of points is held in MAX_SAMPLE_SIZE
    		// Order by FALSE_POSITIVE_FRACTION DESC,TRUE_POSITIVE_FRACTION DESC 
        	String sql = 
        		"SELECT TRUNC(PROBABILITY,25) PROBABILITY, TRUNC(TRUE_POSITIVE_FRACTION,10) TRUE_POSITIVE_FRACTION, " +
        		"TRUNC(FALSE_POSITIVE_FRACTION,10) FALSE_POSITIVE_FRACTION, TRUE_POSITIVES, " +
        		"FALSE_NEGATIVES, FALSE_POSITIVES, TRUE_NEGATIVES " +
        		"FROM (SELECT t.*, ROWNUM RNUM " + 
    			"FROM " + tName + " t) " +
    			"WHERE ORA_HASH(RNUM,((SELECT COUNT(*) FROM " + tName + ")-1),12345) < " +
    			MAX_SAMPLE_SIZE + " " +
    			"ORDER BY FALSE_POSITIVE_FRACTION DESC, TRUE_POSITIVE_FRACTION DESC";
    		
	    	Statement    stmt;
	    	
	    	stmt = conn.createStatement();
	    	
	    	if (stmt != null) {
		        ResultSet rs = stmt.executeQuery(sql);   
		        if (rs != null) {
		        	while (rs.next ()) {
			        	double tp = rs.getDouble("TRUE_POSITIVES");
			        	double fn = rs.getDouble("FALSE_NEGATIVES");
			        	double fp = rs.getDouble("FALSE_POSITIVES");
			        	double tn = rs.getDouble("TRUE_NEGATIVES");
			        	double f_tp = rs.getDouble("TRUE_POSITIVE_FRACTION");
			        	double f_fp = rs.getDouble("FALSE_POSITIVE_FRACTION");
			        	double prob = rs.getDouble("PROBABILITY");
			        	
			        	// update the chart, for the line segments
			        	size++;
			        	// Each point adds two rows under the same series name: the X value (false
			        	// positive fraction), then the Y value (true positive fraction), labelled
			        	// with the 1-based point number.
			        	Object row[];
			        	int i;
			        	for (i=0; i<2; i++) {
			        		row = new Object[3];
			        		row[0] = "ROC Curve";
			        		row[1] = (i==0)?new StringBuffer().append("False_Positive_").append (size).toString():
			        				new StringBuffer().append("True_Positive_").append (size).toString();
			                row[2] = (i==0)?new Double(f_fp):new Double(f_tp);
			                data.add (row);
			            }
	                    
	                    // Cost is computed with the starting costs. The cheapest point's false
	                    // positive fraction seeds the threshold line, and the strict < keeps the
	                    // first of equal costs in query order.
	                    ROCData rocData = new ROCData(prob, tp, fn, fp, tn, f_tp, f_fp);
	                    rocData.computeCost(m_FPCost, m_FNCost);
	                    double cost = rocData.getCost();
	                    if (cost < minCost) {
	                    	minCost = cost;
	                    	falseAlarmRate = f_fp;
	                    }
	                    // Prepending reverses the descending query order, so ROCdata ends up with
	                    // ascending false positive fraction. The chart rows above keep the query
	                    // order.
	                    ROCdata.add(0, rocData);
					}
		        }
		        else {
	                System.out.println("ResultSet is null");
		        }
		        stmt.close();
	        }
	        else {
                System.out.println("Statement is null");
	        }   
	    	conn.close();
    	}

		// Reached when the query path completes without an exception. With no connection, it still
		// runs, with an empty list.
		chart.setData(data, falseAlarmRate);
		
    	}
    	
    	catch (Exception e) {
    	}
		return ROCdata.size();
    }

    /**
     * Internal class to show and handle cost metrics data for the selected detail
     */
    private class CostMatrixTable extends Dm4jSpreadTable {
    	private boolean m_bShowFloats = false;
    	
    	/** reusable table model for the table content */
    	private SortableTwoDModel costMatrixTableModel = new SortableTwoDModel();   
    	
    	/**
    	 * Subtracted from a point's probability before the cost ratio is derived in load.
    	 */
    	private static final double THRESHOLD_ADJUSTMENT = 1.0E-6f;

    	// Hidden table model column names: the target values of the tested model 
    	private ArrayOneDModel costMatrixHiddenColumnNames = null;
    	
    	// Table model of the cost matrix for the hidden column names
        private SortableTwoDModel costMatrixHiddenTableModel = null;
        
        // Returns a table model for the hidden table
        public SortableTwoDModel getCostMatrixHiddenTableModel() {
        	return costMatrixHiddenTableModel;
        }

        // Returns the hidden column names
        public ArrayOneDModel getCostMatrixHiddenColumnNames() {
        	return costMatrixHiddenColumnNames;
        }


        /**
         * The table has two columns, Others and the parent's target value. The loading status
         * shows until init loads data.
         */
        public CostMatrixTable () {
    		super (null);            	
    		setColumnNames(new String[] {"Others", m_parent.getTargetValue()});
            getGrid().setGridSelectionManager
            			(new GeneralGridSelectionManager(0, 0, 0));
            try {
				displayLoadingStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        
    	/**
    	 * Fills the 2x2 cost matrix for a point's threshold T, where T = probability −
    	 * THRESHOLD_ADJUSTMENT, falling back to the raw probability if that is negative. Cell
    	 * (0,1) gets (1 − T)/T, cell (1,0) gets 1 and the diagonal gets 0. For example,
    	 * probability 0.25 gives T ≈ 0.249999 and a ratio of about 3.000016. init must have added
    	 * the rows and columns first.
    	 */
    	public void load (Object detail) {
    		setDataItem (detail);
			ROCData data = (ROCData)detail;
			double THRESHOLD = data.getProb();
			THRESHOLD = THRESHOLD - THRESHOLD_ADJUSTMENT;
			// Only probabilities smaller than the adjustment go negative; they keep their own
			// value as T.
			if (THRESHOLD < 0)
				THRESHOLD = data.getProb();
			
			double col0_row0_value = 0;
			double col0_row1_value = (1-THRESHOLD) / THRESHOLD; 
			double col1_row0_value = 1;
			double col1_row1_value = 0;

			costMatrixTableModel.setData(0,  0, new Double (col0_row0_value));
			costMatrixTableModel.setData(1,  0, new Double (col1_row0_value));
			costMatrixTableModel.setData(0,  1, new Double (col0_row1_value));
			costMatrixTableModel.setData(1,  1, new Double (col1_row1_value));
			
			setModels(costMatrixTableModel, getColModel(), getColModel());
			
			// Intitialize the hidden table model
			if (null != m_targetValues) {
				// Rebuilt on every load so that the hidden model follows the selected threshold.
				// It has one row and one column per target value.
				costMatrixHiddenColumnNames = new ArrayOneDModel(m_targetValues.getValues());
				
				costMatrixHiddenTableModel = new SortableTwoDModel();
				
				int numberOfRows = costMatrixHiddenColumnNames.getItemCount();
				int numberOfColumns = numberOfRows;
				
		        // set number of rows and columns in the table model
		        costMatrixHiddenTableModel.addRows(0, numberOfRows);
		        costMatrixHiddenTableModel.addColumns(0, numberOfColumns);
		        
		        for (int columnCount=0; columnCount < numberOfColumns; columnCount++) {
		        	for (int rowCount = 0; rowCount < numberOfRows; rowCount++){
		        		// Diagonal cells cost 0. Off-diagonal cells whose first index is 0 take
		        		// the threshold ratio, and every other off-diagonal cell takes 1. For
		        		// example, with three target values, (0,1) and (0,2) get the ratio, while
		        		// (1,0), (1,2), (2,0) and (2,1) get 1.
		        		if (columnCount == rowCount){ // On the diagonal
		        			costMatrixHiddenTableModel.setData(rowCount,  columnCount, new Double (0));	        			
		        		}
		        		else if (rowCount == 0 && columnCount > rowCount) {
		        			costMatrixHiddenTableModel.setData(rowCount,  columnCount, new Double (col0_row1_value));
		        		}
		        		else {
		        			costMatrixHiddenTableModel.setData(rowCount,  columnCount, new Double (col1_row0_value));
		        		}
		        	}
		        }				
			}
    	}
    	
        /**
         * One-time setup that needs a non-null detail. It adds the 2x2 grid (a second call would
         * add two more rows and columns), loads the values, then sets up painters, tooltips, the
         * row header width and the diagonal shading.
         */
        public void init (Object detail) throws Exception {
            
            setDataItem(detail);            
            
        	ROCData costMatrixItem = (ROCData)getDataItem();
            if (null == costMatrixItem) {
                throw new Exception("Cannot load data. Data is not supplied");
            }
            
		    // vertical lines to separate the row header from the main columns
		    setVerticalSeparatorsVisible(true);
		    
            // set initial number of rows and columns in the table model    	
            costMatrixTableModel.addRows(0, 2);
            costMatrixTableModel.addColumns(0, 2);
            
            // load the cost matrix with test data set values
            load(costMatrixItem);

		    // set the number format for displaying the cost values
		    NumberFormat numericFormat = DM4JNumericFormat.getInstance(true, 9);
		    // Costs are painted with nine decimals; the confusion matrix uses none for its counts.
		    DM4JTruncatingNumberFormatPainter painter = 
		    	new DM4JTruncatingNumberFormatPainter(numericFormat);
		    getGrid().setColumnPainter(0, painter);
		    getGrid().setColumnPainter(1, painter);

		    // enable tooltip painter for the column header
        	Header col_header = getColumnHeader();
        	HeaderDataToolTipManager col_tip_manager = 
        		new ToolTipHeader(getColModel());
        	col_header.setToolTipManager (col_tip_manager);
            // disable selection on the column header 
            col_header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
            col_header.setCanMoveItems(false);
		    // make column just wide enough to display the contents
		    setColumnWidths(null, false); 
	        
		    // enable the row header tooltip painter and adjust the row header width
        	HeaderDataToolTipManager row_tip_manager = 
        		new ToolTipHeader(getColModel());

        	getRowHeader().setToolTipManager (row_tip_manager);

		    Painter p = getRowHeader().getDefaultPainter();
	        Dimension d = null;
	        ImmInsets insets = null;
	        int w = 0;
	        int wMax = 0;
	        int rCnt = getRowHeader().getItemCount();
	        int ii   = 0;
	        // The row header gets the width of its widest item: preferred width plus twice the
	        // left and right insets. For example, 40 + 2*(3+3) = 52 pixels.
	        for (ii=0; ii<rCnt; ii++) {
	        	w = 0;
	        	d = p.getPreferredSize(getRowHeader().getItemPaintContext(ii));
	        	insets = getRowHeader().getItemAppearance(ii).getInsets();
	        	w += 2*(insets.left + insets.right);
	        	w += d.width;
	        	if (w > wMax) {
	        		wMax = w;
	        	}
	        }
	        setRowHeaderWidth(wMax);
	        
	        // Runs after the model has two rows and two columns, so the square check in
	        // showColorDiagonal passes.
	        showColorDiagonal();
        }
        
        //--------------------------------------------------------------
		// internal class to show tooltip support for the column header
		//--------------------------------------------------------------
        class ToolTipHeader extends HeaderDataToolTipManager {
        	ArrayOneDModel m_tips = null;
        	ToolTipHeader (ArrayOneDModel a) {
        		m_tips = a;
        	}
        	
        	/**
        	 * The tooltip for header item i is item i of the model given to the constructor.
        	 */
        	public String getItemToolTipValue (Header header, int item_index) {
        		return (String)m_tips.getData(item_index);
        	}
        }

        // shade the diagonal
    	public void showColorDiagonal() throws Exception {
    		// Shades cells (i,i) and throws if the model is not square. Each call installs a new
    		// appearance manager, replacing the previous one.
    		Grid grid = getGrid();
    		SortableTwoDModel tdm = (SortableTwoDModel)grid.getModel();
    		int numberOfRows = tdm.getRowCount();
    		int numberOfColumns = tdm.getColumnCount();
    		if (numberOfRows != numberOfColumns) {
                throw new Exception("Table is not symmetrical.  Diagonal cannot be displayed");
            }
    		ComplexAppearanceManager cam = new ComplexAppearanceManager();
    		grid.setAppearanceManager(cam);
    		for (int i = 0; i < numberOfColumns; i++) {
    		    Appearance a = cam.getCellAppearance(i, i);
    		    a.setBackground(new Color (173, 178, 206));
    		    a.setForeground(Color.black);        	
    		    cam.setCellAppearance(i, i, a);
    		}
    	}

	}
    
    /**
     * Internal class to show and handle data for the selected detail
     */
    private class ConfusionMatrixTable extends Dm4jSpreadTable {
    	private boolean m_bShowFloats = false;
    	
    	/** reusable table model for the table content */
    	private SortableTwoDModel confusionMatrixTableModel = new SortableTwoDModel();   
    	
    	/**
    	 * Same column names and selection setup as CostMatrixTable.
    	 */
    	public ConfusionMatrixTable () {
    		super (null);            	
    		setColumnNames(new String[] {"Others", m_parent.getTargetValue()});
        	
            getGrid().setGridSelectionManager(new GeneralGridSelectionManager(0, 0, 0));
            try {
				displayLoadingStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        
    	/**
    	 * The counts fill four cells: true negatives at (0,0), false positives at (1,0), false
    	 * negatives at (0,1) and true positives at (1,1). The shaded diagonal therefore holds the
    	 * correct predictions.
    	 */
    	public void load (Object detail) {
    		setDataItem (detail);
			ROCData data = (ROCData)detail;
			confusionMatrixTableModel.setData(0,  0, new Double (data.getTrueNegatives()));
			confusionMatrixTableModel.setData(1,  0, new Double (data.getFalsePositives()));
			confusionMatrixTableModel.setData(0,  1, new Double (data.getFalseNegatives()));
			confusionMatrixTableModel.setData(1,  1, new Double (data.getTruePositives()));
			
			setModels(confusionMatrixTableModel, getColModel(), getColModel());		
    	}
    	
        /**
         * Same one-time setup as CostMatrixTable.init, but the values are counts instead of costs.
         */
        public void init (Object detail) throws Exception {
            
            setDataItem(detail);            
            
        	ROCData confusionMatrixItem = (ROCData)getDataItem();
            if (null == confusionMatrixItem) {
                throw new Exception("Cannot load data. Data is not supplied");
            }
            
		    // vertical lines to separate the row header from the main columns
		    setVerticalSeparatorsVisible(true);
		    
            // set initial number of rows and columns in the table model    	
            confusionMatrixTableModel.addRows(0, 2);
            confusionMatrixTableModel.addColumns(0, 2);
            
            // load the confusion matrix with test data set values
            load(confusionMatrixItem);

		    // Zero decimals, since the cells hold counts.
		    NumberFormat numericFormat = DM4JNumericFormat.getInstance(true, 0);
		    DM4JTruncatingNumberFormatPainter painter = 
		       new DM4JTruncatingNumberFormatPainter(numericFormat);
		    getGrid().setColumnPainter(0, painter);
		    getGrid().setColumnPainter(1, painter);

		    // enable tooltip painter for the column header
        	Header col_header = getColumnHeader();
        	HeaderDataToolTipManager col_tip_manager = 
        		new ToolTipHeader(getColModel());
        	col_header.setToolTipManager (col_tip_manager);
            // disable selection on the column header 
            col_header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
            col_header.setCanMoveItems(false);
		    // make column just wide enough to display the contents
		    setColumnWidths(null, false); 
	        
		    // enable the row header tooltip painter and adjust the row header width
        	HeaderDataToolTipManager row_tip_manager = 
        		new ToolTipHeader(getColModel());

        	getRowHeader().setToolTipManager (row_tip_manager);

		    Painter p = getRowHeader().getDefaultPainter();
	        Dimension d = null;
	        ImmInsets insets = null;
	        int w = 0;
	        int wMax = 0;
	        int rCnt = getRowHeader().getItemCount();
	        int ii   = 0;
	        // The widest row header item, plus twice its horizontal insets, sets the header width.
	        for (ii=0; ii<rCnt; ii++) {
	        	w = 0;
	        	d = p.getPreferredSize(getRowHeader().getItemPaintContext(ii));
	        	insets = getRowHeader().getItemAppearance(ii).getInsets();
	        	w += 2*(insets.left + insets.right);
	        	w += d.width;
	        	if (w > wMax) {
	        		wMax = w;
	        	}
	        }
	        setRowHeaderWidth(wMax);
	        
	        showColorDiagonal();
        }
        
        //--------------------------------------------------------------
		// internal class to show tooltip support for the column header
		//--------------------------------------------------------------
        class ToolTipHeader extends HeaderDataToolTipManager {
        	ArrayOneDModel m_tips = null;
        	ToolTipHeader (ArrayOneDModel a) {
        		m_tips = a;
        	}
        	
        	public String getItemToolTipValue (Header header, int item_index) {
        		return (String)m_tips.getData(item_index);
        	}
        }

        // shade the diagonal
    	public void showColorDiagonal() throws Exception {
    		// Same square check and diagonal shading as the cost matrix.
    		Grid grid = getGrid();
    		SortableTwoDModel tdm = (SortableTwoDModel)grid.getModel();
    		int numberOfRows = tdm.getRowCount();
    		int numberOfColumns = tdm.getColumnCount();
    		if (numberOfRows != numberOfColumns) {
                throw new Exception("Table is not symmetrical.  Diagonal cannot be displayed");
            }
    		ComplexAppearanceManager cam = new ComplexAppearanceManager();
    		grid.setAppearanceManager(cam);
    		for (int i = 0; i < numberOfColumns; i++) {
    		    Appearance a = cam.getCellAppearance(i, i);
    		    a.setBackground(new Color (173, 178, 206));
    		    a.setForeground(Color.black);        	
    		    cam.setCellAppearance(i, i, a);
    		}
    	}

	}
    /**
     * Scatter chart of the ROC curve, a diagonal and a vertical threshold line, with a red slider
     * line painted directly on top. It keeps the tabular rows in m_data, stores each point's pixel
     * centre in its ROCData after layout, and moves the threshold series and slider on each
     * selection. It listens to its own events, but only key presses and resizes do anything.
     */
    private class ROCGraph extends Graph 
    	implements KeyListener, MouseListener, MouseMotionListener, ComponentListener{
    	/**
    	 * Current ends of the slider line in pixels. x comes from the selected point; y1 and y2
    	 * come from the first and last ROC markers.
    	 */
    	private int slider_x1 = 0;
    	private int slider_x2 = 0;
    	private int slider_y1 = 0;
    	private int slider_y2 = 0;
    	//	old line coordinates
    	private int slider_ox1 = 0;
    	/**
    	 * Where the line was last drawn, so that update can paint over it in white.
    	 */
    	private int slider_ox2 = 0;
    	private int slider_oy1 = 0;
    	private int slider_oy2 = 0;
    	private boolean m_mousePressed = false;
    	/**
    	 * All tabular rows given to the chart: threshold rows first, then diagonal rows, then ROC
    	 * rows, as setData leaves them.
    	 */
    	private ArrayList	m_data;
        /**
         * Points per series; every series in m_data has this many X/Y pairs.
         */
        private int m_numROCPts = 0;
        /**
         * Series indices, used in the order setData leaves the series in m_data. They pick colors
         * and identify the ROC markers.
         */
        private int THRESHOLD_SERIES = 0;
        private int DIAGONAL_SERIES = 1;
        private int ROC_SERIES = 2;

	    public ROCGraph (DefaultErrorHandler deh) {
			super(deh);
			// The chart registers itself as the listener for its own mouse, component and key
			// events.
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
			this.addComponentListener(this);
			this.addKeyListener(this);
	    }

	    /**
	     * Rewrites the threshold rows in place at indices 0 to 2*m_numROCPts − 1, so the series
	     * keeps its length. Every point gets X = the given value, while Y falls from 1 to 0. With
	     * 4 points, Y is 1, 0.5, 0.25, 0, which draws a vertical line at that X.
	     */
	    private void updateThresholdDataPoints(double probability) {
			Double zero = new Double(0.0);
			Double one = new Double(1.0);
			Double p = new Double(probability);
			
			int j = 0;
			Object row[] = null;
			int i=0;
			
	    	// Replace the data of the threshold series   		  	    
	    	row = new Object[3];
	    	row[0] = "Threshold";
	        row[1] = new StringBuffer().append("False_Positive_").append (1).toString();
	        row[2] = p;
			m_data.set (i++, row);

	    	row = new Object[3];
	    	row[0] = "Threshold";
	        row[1] = new StringBuffer().append("True_Positive_").append (1).toString();
	        row[2] = one;
            m_data.set (i++, row);
			
	        for (j=2; j<m_numROCPts; j++)
			{
				for (int k=0; k<2; k++) {
					row = new Object[3];
					row[0] = "Threshold";
					row[1] = (k==0)?new StringBuffer().append("False_Positive_").append (j).toString():
							new StringBuffer().append("True_Positive_").append (j).toString();
					row[2] = (k==0)?p:new Double( (double)(m_numROCPts-j)/(double)m_numROCPts );
		            m_data.set (i++, row);
				}
			}

			// Do the same for last point
	    	row = new Object[3];
	    	row[0] = "Threshold";
	        row[1] = new StringBuffer().append("False_Positive_").append (m_numROCPts).toString();
	        row[2] = p;
			m_data.set (i++, row);

	        row = new Object[3];
			row[0] = "Threshold";
			row[1] = new StringBuffer().append("True_Positive_").append (m_numROCPts).toString();
			row[2] = zero;
			m_data.set (i++, row);
			
	    }
	    
	    /**
	     * Copies the ROC rows and prepends the diagonal and threshold series, each with
	     * m_numROCPts X/Y pairs, so all series have equal length. Because every row is inserted at
	     * index 0, the final order is threshold, diagonal, ROC, with each prepended series
	     * reversed.
	     */
	    public void setData (ArrayList data, double fp_fract) {
	    	int j = 0;
	    	m_data = new ArrayList(data);
	    	
	        // Two rows per ROC point, so 200 rows give 100 points.
	        m_numROCPts = data.size()/2;
	        
			// generate data for the diagonal series
			Double zero = new Double(0.0);
			Double one = new Double(1.0);
	    	Object row[] = null;
			int i=0;
			
			// Diagonal: the first point is (1,1), and the last and all middle points are (0,0), so
			// it draws as the line between the two corners.
			row = new Object[3];
			row[0] = "Diagonal";
			row[1] = new StringBuffer().append ("False_Positive_").append(1).toString();
			row[2] = one;
			m_data.add (0, row);

			row = new Object[3];
			row[0] = "Diagonal";
			row[1] = new StringBuffer().append ("True_Positive_").append(1).toString();
			row[2] = one;
			m_data.add (0, row);
			
	        for (j=2; j<m_numROCPts; j++)
			{
		    	for (i=0; i<2; i++) {
	    			row = new Object[3];
					row[0] = "Diagonal";
	                 row[1] = (i==0)?new StringBuffer().append ("False_Positive_").append(j).toString():
						new StringBuffer().append ("True_Positive_").append(j).toString();
					row[2] = zero;
                     m_data.add (0, row);
			    }
			}
			
	        row = new Object[3];
	    	row[0] = "Diagonal";
	        row[1] = new StringBuffer().append("False_Positive_").append (m_numROCPts).toString();
	        row[2] = zero;
            m_data.add (0, row);

			row = new Object[3];
	    	row[0] = "Diagonal";
	        row[1] = new StringBuffer().append("True_Positive_").append (m_numROCPts).toString();
			row[2] = zero;
            m_data.add (0, row);
			
			// Threshold series at the given false positive fraction
	    	row = new Object[3];
	 		Double p = new Double(fp_fract);
            row[0] = "Threshold";
            row[1] = new StringBuffer().append("False_Positive_").append (1).toString();
            row[2] = p;
            m_data.add (0, row);

            row = new Object[3];
            row[0] = "Threshold";
            row[1] = new StringBuffer().append("True_Positive_").append (1).toString();
            row[2] = one;
            m_data.add (0, row);
	        for (j=2; j<m_numROCPts; j++)
			{
		    	for (i=0; i<2; i++) {
	    			row = new Object[3];
	    			row[0] = "Threshold";
	    	        row[1] = (i==0)?new StringBuffer().append("False_Positive_").append (j).toString():
	    	        	new StringBuffer().append("True_Positive_").append (j).toString();
                    row[2] = (i==0)?p:new Double( (double)(m_numROCPts-j)/(double)m_numROCPts );
                    m_data.add (0, row);
				}
			}

	    	row = new Object[3];
	    	row[0] = "Threshold";
	        row[1] = new StringBuffer().append("False_Positive_").append (m_numROCPts).toString();
	        row[2] = p;
            m_data.add (0, row);

	        row = new Object[3];
			row[0] = "Threshold";
			row[1] = new StringBuffer().append("True_Positive_").append (m_numROCPts).toString();
			row[2] = zero;
            m_data.add (0, row);
	                
	        setTabularData(m_data);

			try{
				// Colors are set by series index; failures are ignored.
				getSeries().setColor(Color.blue, ROC_SERIES);
				getSeries().setColor(Color.black, DIAGONAL_SERIES);
				getSeries().setColor(Color.red, THRESHOLD_SERIES);
			}catch (Exception ex) {}
	    }
	    
	    /**
	     * Matches each ROC marker on the drawn chart to its ROCData by position and stores the
	     * marker centre as that point's pixel location. It also takes the slider's top and bottom
	     * y from the first and last ROC markers. Because positions depend on size, it reruns on
	     * every resize.
	     */
	    public void updateROCDataPoints() {
	    	int newWidth = getPresentationWidth();
	    	int newHeight = getPresentationHeight();
	    	// The image is sized to the current presentation area before the markers are
	    	// enumerated.
	    	setImageSize (new Dimension(newWidth, newHeight));

	        int idx = 0;
			Enumeration eum = null;
	        ImagemapComponent im_comp = null;        

	        int x=0;
	        int y=0;
	        Polygon polyon = null;
	        
	        int numPts = ROCdata.size();
	        
	        // Rely on eumerating the data for the x,y coordinates
	        getSeries().setDefaultMarkerShape(2);
	        eum = getImagemapEnumeration(1);		
	        idx = 0;
	        while (eum.hasMoreElements()) {
	            im_comp = (ImagemapComponent)eum.nextElement();							
	            ComponentHandle tmpCompHandle = im_comp.getComponentHandle();					
				int series = -1;
				int group = -1;
				
				if (tmpCompHandle instanceof DataComponentHandle ) 
				{
					group = ((DataComponentHandle)tmpCompHandle).getGroup();
					series = ((DataComponentHandle)tmpCompHandle).getSeries();
				} else if (tmpCompHandle instanceof SeriesComponentHandle ) 
				{
					series = ((SeriesComponentHandle)tmpCompHandle).getSeries();
				}else if (tmpCompHandle instanceof GroupComponentHandle ) 
				{
					group = ((GroupComponentHandle)tmpCompHandle).getGroup();
				}

                // Only ROC series markers count. idx advances once per marker, so the enumeration
                // order must match ROCdata's order; a marker without a placement stores (0,0).
                if (series == ROC_SERIES) {
    	            x = 0;
    	            y = 0;
    	            polyon = im_comp.getPlacement();	            
    	        	if (null != polyon) {
    	            	x = (int)polyon.getBounds().getCenterX();
    	            	y = (int)polyon.getBounds().getCenterY();
    	        	}
					ROCData rocData = (ROCData)ROCdata.get(idx);
					rocData.setPoint(x,y);
					// Markers 0 and numPts − 1 give the two y ends of the slider.
					if (idx == 0)
						slider_y1 = (int)im_comp.getPlacement().getBounds().getCenterY();
					if (idx == (numPts-1))
				    	slider_y2 = (int)im_comp.getPlacement().getBounds().getCenterY();
					idx++;
				}
		    }
	        getSeries().setDefaultMarkerShape(0);
	    }
	    
    	private void setLocation(int x) {
    		// The slider is vertical, so both ends share x.
    		slider_x1 = slider_x2 = x;
    	}
    	/**
    	 * Given a screen point, find the nearest data point
    	 * @param screenPt
    	 * @return index count 0-based
    	 */
    	private int mapScreenPtToDataPt (int screenPt) {
    		// Relies on ROCdata's pixel x values rising. A point left of the first or right of the
    		// last clamps to that end. Otherwise, the interval [currPt, nextPt) holding screenPt
    		// is found and the nearer end wins, with ties going to the lower index: with points at
    		// 100 and 120, 110 picks the lower and 111 the upper. The slider x is moved to the
    		// chosen point as a side effect.
    		int idx = 0;
    		int size = ROCdata.size();

    		int firstDataPt = (int)((ROCData)ROCdata.get(0)).getPoint().getX();
    		int lastDataPt = (int)((ROCData)ROCdata.get(size-1)).getPoint().getX();

        	if (screenPt <= firstDataPt) {
        		slider_x1 = slider_x2 = firstDataPt;
        		idx = 0;
        	}
        	else if  ( screenPt < lastDataPt)
        	{
        		// Walk the data points to find the nearest value
            	int currPt = 0;
            	int nextPt = 0;
        		int i=0;
    			for (i=0; i<size-1; i++) {
    				currPt = (int)((ROCData)ROCdata.get(i)).getPoint().getX();
    				nextPt = (int)((ROCData)ROCdata.get(i+1)).getPoint().getX();
    				if ((screenPt >= currPt) && (screenPt < nextPt)) {
    					if ((screenPt-currPt) <= (nextPt - screenPt)) { // snap to smaller point
    			    		slider_x1 = slider_x2 = currPt;
    						idx = i;
    						break;
    					}
    					else {	// snap to larger point
    			    		slider_x1 = slider_x2 = nextPt;
    						idx = i+1;
    						break;
    					}
    				}
    			}
        	}
        	else {
	    		slider_x1 = slider_x2 = lastDataPt;
        		idx = size-1;
        	}
        	return idx;
    	}
    	
    	private void updateSelection (int dataIdx) {
			// Moves only the chart. It rewrites the threshold rows at the point's false positive
			// fraction, reloads the data, moves the slider to the point's pixel x if known, and
			// repaints. The panel fields are left to updateROCDataSelection, which every caller
			// invokes next.
			ROCData rocData = (ROCData)ROCdata.get(dataIdx);
			// move the threshold line to the selected point
			this.updateThresholdDataPoints(rocData.getFalsePositivesFraction());
	        setTabularData(m_data);
			Point pt = rocData.getPoint();
			if (pt!=null){
				this.setLocation(pt.x);
			}
			this.repaint();
    	}
    	
        public void updateLocation (int currPt) {
        	// Maps a pixel x to the nearest point and selects it in both the chart and the panel.
        	int newIndex = mapScreenPtToDataPt (currPt);
            updateSelection(newIndex);
			updateROCDataSelection(newIndex);
    	}

        public void paint (Graphics g) {
			// The slider line is painted over the chart only while m_mousePressed is set.
			super.paint(g);			
		    if (m_mousePressed) {
				update (g);
			}
        }

        // listening to the key events
        public void keyPressed(KeyEvent e) { 
        	// Right and left step one point; any other key re-selects the current point. The
        	// result is clamped to the list, so left from 0 stays at 0 and right from the last
        	// point stays last.
        	int currIndex = m_ROCdataSel;
        	int lastIndex = ROCdata.size() - 1;
        	int nextIndex = currIndex;
        	
	    	if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
	    		nextIndex = currIndex + 1;
	    	}
	    	else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
	    		nextIndex = currIndex - 1;
	    	}
	    	nextIndex = Math.max(0, Math.min(nextIndex, lastIndex));
	    	updateSelection(nextIndex);
			updateROCDataSelection(nextIndex);
	    }
    	
    	public void keyReleased(KeyEvent e) {}
    	
    	public void keyTyped(KeyEvent e) {}
    		
	    public void mousePressed(MouseEvent e) {}

	    public void mouseDragged(MouseEvent e) {} 

	    public void mouseReleased(MouseEvent e){}

	    public void mouseMoved(MouseEvent e){}
	    
	    public void mouseClicked(MouseEvent e){}
    	
	    public void mouseExited(MouseEvent e) {}

	    public void mouseEntered(MouseEvent e){}

	    public void componentHidden(ComponentEvent e)
	    {}

	    public void componentMoved(ComponentEvent e)
	    {}

	    public void componentResized(ComponentEvent e)
	    {
	    	//  Update the graph location points
	    	updateROCDataPoints();
	    	// Pixel positions depend on size, so after recomputing them the slider x is moved back
	    	// onto the selected point.
	    	int currIndex = m_ROCdataSel;
			Point pt = ((ROCData)ROCdata.get(currIndex)).getPoint();
			if (pt!=null){
				this.slider_x1 = this.slider_x2 = pt.x;
			}
	    }

	    public void componentShown(ComponentEvent e)
	    {}

        public void update (Graphics g) {
    		// Draws the slider. If x changed, the old line is painted over in white, then the new
    		// line is drawn in red with a 1 pixel stroke. The coordinates are saved for the next
    		// erase, and the caller's color and stroke are restored.
    		Graphics2D g2 = (Graphics2D)g;
	        Color c = g2.getColor();
	        Stroke stroke = g2.getStroke();

	    	if (slider_ox1 != slider_x1) {
	    		// erase the old line
	    		g2.setColor(Color.white);
	    		g2.drawLine(slider_ox1, slider_oy1, slider_ox2, slider_oy2);
	    	}
	        g2.setStroke(new BasicStroke((float)1.0));
	    	g2.setColor(Color.red);
    		g2.drawLine(slider_x1, slider_y1, slider_x2, slider_y2);
	        
	    	slider_ox1 = slider_x1;
	    	slider_ox2 = slider_x2;
	    	slider_oy1 = slider_y1;
	    	slider_oy2 = slider_y2;
	        g2.setColor(c);
	        g2.setStroke(stroke);
	    }
	} 
}
