/*
 * Shows a regression test result as a tabbed pane with up to three tabs: predictive confidence,
 * test metrics and task details. The constructor uses the result's model name to decide whether
 * the predictive confidence tab exists and which tab ids to use. loadViewer then adds a
 * placeholder for each tab, and every tab selection starts a LoadTab thread. That thread reads the
 * test task from the mining server and the database, builds the tab's panel once, and swaps it in
 * on the event thread. The task details are kept in the viewer's fields and read back by the inner
 * panels through the getters, so a panel only sees them after loadTaskInfo has run.
 */
package oracle.dmt.dm4j.browser.viewer.testMetrics;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.datamining.ExecutionHandle;
import javax.datamining.JDMException;
import javax.datamining.NamedObject;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.TestTask;
import javax.datamining.supervised.regression.RegressionTestMetrics;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.HyperlinkButtonDataSource;
import oracle.dmt.dm4j.browser.HyperlinkButtonMiningResult;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.LoadingStatusPanel;
import oracle.dmt.dm4j.browser.viewer.activity.MiningResultViewerFrame;
import oracle.dmt.dm4j.browser.viewer.activity.OutputDataViewerFrame;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.jdm.supervised.OraTestTask;
import oracle.dmt.jdm.supervised.regression.OraRegressionTestMetrics;

public class RegressionTestMetricsViewer extends JTabbedPane {
	/**
	 * Set by each LoadTab run from the node's object. The details and task panels read it, so it
	 * must be assigned before either panel is built.
	 */
	protected RegressionTestMetrics m_testMetrics;
	protected RegressionTestDetailsPanel m_testPanel = null;
	protected RegressionTestTaskPanel m_taskPanel = null;
	protected CPredictiveConfidencePanel m_predConfPanel;
	protected LeafNodeData m_nd = null;

	/**
	 * Maps a tab position to the id of the tab shown there (PC_TAB, TEST_TAB or TASK_TAB).
	 * loadViewer fills it in the order the tabs are added.
	 */
	protected int[] m_tabIndex;

	/**
	 * These tab ids are not fixed: the constructor reassigns them to match the tab positions, and
	 * NUM_TAB only sets the length of m_tabIndex.
	 */
	int PC_TAB = 0;
	int TEST_TAB = 1;
	int TASK_TAB = 2;
	int NUM_TAB = 3;
	
	/**
	 * The fields below are written by the background LoadTab thread in loadTaskInfo and read by
	 * the task panel through the getters.
	 */
	protected String m_testMetricsName = null;
	protected String m_taskName  = null;
	protected  Timestamp m_startingTimestamp;
	protected Timestamp m_completionTimestamp;
	protected String m_creatorInfo = "";
	protected String m_inputTableName;
	protected String m_inputSchemaNamea;
	protected String m_testOutputResultName;
	
	public RegressionTestMetrics getRegressionTestMetrics() {
		return this.m_testMetrics;
	}

	public String getTaskName(){
		return this.m_taskName;
	}
	
	protected void setCreatorInfo(String creatorInfo) throws JDMException {
		m_creatorInfo = creatorInfo;
	}
	
	public String getCreatorInfo() {
		return m_creatorInfo;
	}
	
	/**
	 * Stores the time as a new Timestamp, and a null date throws NullPointerException.
	 * getCreationDate hands back a fresh Date, or null until a task start time has been found.
	 */
	protected void setCreationDate(Date date) throws JDMException {
		m_startingTimestamp = new Timestamp(date.getTime());
	}
	
	public Date getCreationDate() {
		if (m_startingTimestamp == null)
			return null;
		return new Date(m_startingTimestamp.getTime());
	}

	protected void setCompletionTimestamp(Date date) {
		m_completionTimestamp = new Timestamp(date.getTime());
	}
	
	public Timestamp  getCompletionTimestamp() {
		return m_completionTimestamp;
	}
	
	
	protected void setInputTableName(String inputTableName) {
		m_inputTableName=inputTableName;
	}
	
	public String getInputTableName() {
		return m_inputTableName;
	}
	
	protected void setInputSchemaName(String schemaName) {
		m_inputSchemaNamea=schemaName;
	}
	
	public  String getSchemaName() {
		return m_inputSchemaNamea;
	}
	
	protected void setTestOutputResultName(String testOutputResultName) {
		m_testOutputResultName=testOutputResultName;
	}
	
	public   String getTestOutputResultName() {
		return m_testOutputResultName;
	}

	
    /**
     * Selects rows of type TEST whose upper-cased name equals the bound parameter, so the
     * parameter must be upper case to match.
     */
    private static final String SQL_MINING_TEST =
        "SELECT * FROM "
       + " DM4J$RESULTS_STATE_V"
       + " WHERE TYPE='TEST' AND UPPER(NAME) = ?";
    
    private static final String CREATION_DATE = "CREATION_DATE";
	private static final String TASK = "TASK_NAME";

	/**
	 * Field initializers run before this body, so the shift and scale given here replace the
	 * defaults of 0 and 1.0; the single-argument constructor passes null for both. Any failure is
	 * printed, and the pane keeps whatever tabs were added up to that point.
	 */
	public RegressionTestMetricsViewer(LeafNodeData nd, Double shift, Double scale){
		try {
			
			m_shift = shift;
			m_scale = scale;
			
			this.m_nd = nd;
			
			// The node's object must be an OraRegressionTestMetrics. Any other type throws
			// ClassCastException, which the catch below prints, and no tabs are added.
			OraRegressionTestMetrics regTestResultObj = (OraRegressionTestMetrics) this.m_nd.getOdmObject();
			//set target normalization details to use predictive confidence
			regTestResultObj.setTargetNormalizationDetails(shift, scale);
			if (regTestResultObj.getModelName() == null){
				//Predictive Confidence tab is not shown when there is no model name
				m_showPredictiveConfTab = false;
				// Without a model name the test tab moves to position 0 and the task tab to 1, so
				// both the tab positions and the ids in m_tabIndex start at 0. PC_TAB stays 0.
				TEST_TAB = 0;
				TASK_TAB = 1;
				loadViewer(TEST_TAB);
			}else {
				//Predictive Confidence tab is shown when a model name is available
				m_showPredictiveConfTab = true;
				PC_TAB = 0;
				TEST_TAB = 1;
				TASK_TAB = 2;
				loadViewer(PC_TAB);
			}
			setMinimumSize(BrowserFrame.m_prefRightPaneSize);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public RegressionTestMetricsViewer(LeafNodeData nd){

		this(nd, null, null);
	}
	
	protected Double m_shift = new Double(0);
	protected Double m_scale = new Double(1.0);
	
	private boolean m_showPredictiveConfTab = true;
	/**
	 * Each call creates a fresh m_tabIndex. Without a model name, positions 0 and 1 hold ids 0 and
	 * 1, while the third slot keeps its default 0 and no tab sits at that position.
	 */
	protected void loadViewer(int tabIndex) throws Exception {
		int iTab = 0;
		m_tabIndex = new int[NUM_TAB];
		
		if (m_showPredictiveConfTab){
			addTab(DM4JResourceUtilities.getUIString("TESTMETRICS_PC_TAB"), null, new LoadingStatusPanel(), DM4JResourceUtilities.getUIString("TESTMETRICS_PC_TAB"));
			m_tabIndex[iTab++] = PC_TAB;
		}
		
		addTab(DM4JResourceUtilities.getUIString("RESULT_TEST_METRICS_TAB"), null, new LoadingStatusPanel(), DM4JResourceUtilities.getUIString("RESULT_TEST_METRICS_TAB"));
		m_tabIndex[iTab++] = TEST_TAB;
		addTab(DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"), null, new LoadingStatusPanel(), DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"));
		m_tabIndex[iTab++] = TASK_TAB;

		// The starting tab is loaded directly here. The change listener is registered only after
		// the tabs are added and selected, so these setup steps don't start a second load through
		// it.
		showTab(tabIndex);
		setSelectedIndex(tabIndex);
		
		addChangeListener(new tabChangeListener());
	}

	/**
	 * Every call starts a new thread, so each tab switch runs loadTaskInfo again with fresh
	 * connections. The panels themselves are built only once and then reused.
	 */
	protected void showTab(int tabIndex) {
		Thread thread = new Thread(new LoadTab(tabIndex, this ));
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}
	
	 /**
     * This method is used to expose the tab specific help ID to the tab 
     * that has focus so it can determine its help ID.
     */
    public String getHelpId() {
        // Picks the help id by tab position, not by tab id. With no selection, getSelectedIndex
        // returns -1 and the final branch applies.
        int selectedIndex = getSelectedIndex();
        
        if (selectedIndex == 0) {
            return "REGRESS_TESTMETRICS_PC";
        } else if(selectedIndex == 1){
            return "REGRESS_TESTMETRICS";
        } else if(selectedIndex == 2) {
        	
        	return "REGRESS_TESTMETRICS_TASK";
        } else
        	return "REGRESS_TESTMETRICS_PC";
    }
	// inner classes for ChangeListener of JTabbedPane
	
	class tabChangeListener implements ChangeListener {

        /**
         * Passes the newly selected position; LoadTab maps it to a tab id through m_tabIndex.
         */
        public void stateChanged(ChangeEvent ce) {
            RegressionTestMetricsViewer.this
            	.showTab(((JTabbedPane) ce.getSource()).getSelectedIndex());
        }

    }
	
	/**
	 * Loads one tab off the event thread: it refreshes the task details, then creates or reuses
	 * the panel for the tab at position tabIndex and installs it in place of the placeholder.
	 */
	class LoadTab implements Runnable {
		int tabIndex;
		GriddedPanel panel;
		RegressionTestMetricsViewer viewer;
		Exception exception = null;

		public LoadTab(int tabIndex, RegressionTestMetricsViewer viewer) {
			this.tabIndex = tabIndex;
			this.viewer = viewer;
		}
		
		/**
		 * Both connections are obtained before the try. If obtaining one fails, the exception
		 * propagates to run and no panel is built. Once obtained, both are closed in finally,
		 * including on the early return when no task name is found. Any other exception inside is
		 * swallowed, and the task fields keep their earlier values.
		 */
		public void loadTaskInfo() throws Exception {
			Connection dmeConn = null;
			// connect to the dme server
			dmeConn = DM4JConnectionManager.getConnection();
			java.sql.Connection dbConnection = DM4JConnectionManager.getDbConnection();
			try {
				m_testMetrics = (RegressionTestMetrics) m_nd.getOdmObject();
				// get the mining task for the testMetrics
				m_testMetricsName = m_nd.getName();
				// Looks up the name of the task that produced this test result. A null name means
				// none was found, and the task fields stay as they were.
				String taskName = DMEMetadata.getInstance().getTaskNameForMiningObject(dbConnection, "TEST", m_testMetricsName);
				if (taskName == null) {
					return;
				}
	
				m_taskName = taskName;
	
				// load the mining task
				TestTask task = (TestTask) dmeConn.retrieveObject(DMEMetadata.fixObjectNameWhenLoad(taskName), NamedObject.task);
				if (task != null) {
					String testDataSource = ((OraTestTask)task).getTestData().getURI();
					// A URI with exactly one dot is split as schema first, then table, for example
					// "A.B" gives schema A and table B. Any other number of dots keeps the whole
					// URI as the table name.
					StringTokenizer token = new StringTokenizer(testDataSource, ".", false);
					String schemaName = null;
					if (token.countTokens() == 2){
						schemaName = token.nextToken();
						setInputTableName(token.nextToken());
					}else{
						setInputTableName(testDataSource);
					}
					//if schema is not specified, this means
					//that the schema is the logged in user
					if (schemaName == null){
						java.sql.DatabaseMetaData data = dbConnection.getMetaData();
						schemaName = data.getUserName();
					}
					setInputSchemaName(schemaName);
					
					// The test metrics name becomes the output result name, which the task panel
					// shows as the output table.
					String testMetricsName = task.getTestMetricsName();
					setTestOutputResultName(testMetricsName);
					ExecutionHandle executionHandle = task.getExecutionHandle();
	                final Date executionStartTime =
	                    executionHandle.getStartTime();
	                if (executionStartTime != null) {
	                	setCreationDate(executionStartTime);
	                    Integer durationInSec = executionHandle.getDurationInSeconds();
	                    if (durationInSec != null) {
	                        // The completion time is the start time plus the duration in
	                        // milliseconds. For example, a start of 10:00:00 with 90 seconds gives
	                        // 10:01:30. With no start time, neither the creation date nor the
	                        // completion time is set.
	                        Date completionDate = new Date(executionStartTime.getTime() + durationInSec.intValue() * 1000);
	                        setCompletionTimestamp(completionDate);
	                    }
	                }
				}			
				
			}catch(Exception ex){
				return;
			}
			finally {
				if (dbConnection != null){
					dbConnection.close();
				}
				if (dmeConn != null) {
					dmeConn.close();
				}
			}
		}

		
		public void run() {
			try {
//				connect to get the info
				loadTaskInfo();
				
				// Cleared first so that a position matching none of the tab ids leaves panel null.
				panel = null;
				
				
				// The m_showPredictiveConfTab check keeps a viewer without a model name from
				// matching PC_TAB, which is also 0 there.
				if (viewer.m_showPredictiveConfTab && m_tabIndex[tabIndex] == PC_TAB){
					// Each panel is created on the first visit to its tab and then reused. Its
					// constructor runs here on the background thread and reads the fields
					// loadTaskInfo has just set.
					if (m_predConfPanel == null)
						m_predConfPanel= new CPredictiveConfidencePanel(viewer);
					panel = m_predConfPanel;
				}else if (m_tabIndex[tabIndex] == TEST_TAB) {
					if (m_testPanel == null)
						m_testPanel = new RegressionTestDetailsPanel(m_nd);

					panel = m_testPanel;
				}
				else if (m_tabIndex[tabIndex] == TASK_TAB) {
					if (m_taskPanel == null)
						m_taskPanel = new RegressionTestTaskPanel();

					panel = m_taskPanel;
				}
				
				
				// setComponentAt replaces the LoadingStatusPanel placeholder at this position. It
				// is posted to the event dispatch thread because Swing components are meant to be
				// changed there.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						setComponentAt(tabIndex, panel);
					}
				});

			} catch (Exception ex) {
				// On failure the exception is printed and kept in the exception field, and the tab
				// keeps showing its placeholder.
				ex.printStackTrace();
				this.exception = ex;
			} 

		}
	} 
	
	/**
	 * Lays out four label and value rows in columns 1 and 2, starting at row 1, with a filler
	 * below that takes up the remaining space.
	 */
	class RegressionTestDetailsPanel extends GriddedPanel {
		LeafNodeData nd;	
		protected JLabel m_meanAbsoluteError = new JLabel();
		protected JLabel m_meanActualValue = new JLabel();
		protected JLabel m_meanPredictedValue = new JLabel();
		protected JLabel m_RMSError = new JLabel();
				
		protected JLabel m_filler = new JLabel();		
		
		public RegressionTestDetailsPanel(LeafNodeData nd) {
			this.nd = nd;
			int iRow = 1;
												
			addComponent(new JLabel(DM4JResourceUtilities.getUIString("REGRESS_TESTMETRICS_MAE")), TOPLABELITEMINSETS, iRow, 1);
			addComponent(m_meanAbsoluteError, TOPVALUEITEMINSETS, iRow++, 2);
						
			addComponent(new JLabel(DM4JResourceUtilities.getUIString("REGRESS_TESTMETRICS_MAV")), MIDLABELITEMINSETS, iRow, 1);
			addComponent(m_meanActualValue, MIDVALUEITEMINSETS, iRow++, 2);
			
			addComponent(new JLabel(DM4JResourceUtilities.getUIString("REGRESS_TESTMETRICS_MPV")), MIDLABELITEMINSETS, iRow, 1);
			addComponent(m_meanPredictedValue, MIDVALUEITEMINSETS, iRow++, 2);

			addComponent(new JLabel(DM4JResourceUtilities.getUIString("REGRESS_TESTMETRICS_RMSE")), MIDLABELITEMINSETS, iRow, 1);
			addComponent(m_RMSError,MIDVALUEITEMINSETS, iRow++, 2);
			
			addFilledComponent(m_filler, TOPLABELITEMINSETS, iRow, 1, 2, 2, 1);
				
			runTimePanelLoad();
		}
		
		/**
		 * Reads the four values from the viewer's m_testMetrics and formats each one with
		 * DM4JNumericFormat. A null value throws NullPointerException when unboxed, and that
		 * exception escapes the constructor to LoadTab.run.
		 */
		public void runTimePanelLoad(){
			Double meanAbsoluteError = m_testMetrics.getMeanAbsoluteError();
			m_meanAbsoluteError.setText(DM4JNumericFormat.format(meanAbsoluteError.doubleValue(), false,10));
			
			Double meanActualValue = m_testMetrics.getMeanActualValue();
			m_meanActualValue.setText(DM4JNumericFormat.format(meanActualValue.doubleValue(), false,10));
			
			Double meanPredictedValue = m_testMetrics.getMeanPredictedValue();
			m_meanPredictedValue.setText(DM4JNumericFormat.format(meanPredictedValue.doubleValue(), false,10));
			
			Double rmsError = m_testMetrics.getRMSError();
			m_RMSError.setText(DM4JNumericFormat.format(rmsError.doubleValue(), false,10));
		}
		
	}
		
	/**
	 * Shows the task name, type, run times, model link, and input and output data of the test
	 * task. The tables are clickable links that open a data viewer.
	 */
	class RegressionTestTaskPanel extends GriddedPanel {
		protected JLabel m_name = new JLabel();
		protected JLabel m_target = new JLabel(); 
		protected JLabel m_type = new JLabel();
		protected HyperlinkButtonMiningResult m_modelNameBtn = new HyperlinkButtonMiningResult();
		protected JLabel m_inSchema = new JLabel();
		protected HyperlinkButtonDataSource m_inTable = new HyperlinkButtonDataSource(); 
		protected JLabel m_startDate = new JLabel();
		protected JLabel m_startTime = new JLabel(); 
		protected JLabel m_endDate = new JLabel(); 
		protected JLabel m_endTime = new JLabel(); 
		protected JLabel m_outSchema = new JLabel(); 
		protected HyperlinkButtonDataSource m_outTable = new HyperlinkButtonDataSource();
		
		protected JLabel m_filler = new JLabel();		

          
		/**
		 * Rows run from top to bottom. The input and output data headings each take a row of their
		 * own, with their schema and table rows indented beneath them.
		 */
		public RegressionTestTaskPanel() {
			int iRow = 1;
									
			addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_NAME")), TOPLABELITEMINSETS, iRow, 1);
			addComponent(m_name, TOPVALUEITEMINSETS, iRow++, 2);
			
			addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_TYPE")), MIDLABELITEMINSETS, iRow, 1);
			// always this type
			m_type = new JLabel(DM4JResourceUtilities.getUIString("TEST_RESULT_REGRESSION_MODEL_TEST"));

			addComponent(m_type, MIDVALUEITEMINSETS, iRow++, 2);
						
			addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_START_DATE")), MIDLABELITEMINSETS, iRow, 1);
			addComponent(m_startDate, MIDVALUEITEMINSETS, iRow++, 2);

			addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_START_TIME")), MIDLABELITEMINSETS, iRow, 1);
			addComponent(m_startTime, MIDVALUEITEMINSETS, iRow++, 2);

			addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_END_DATE")), MIDLABELITEMINSETS, iRow, 1);
			addComponent(m_endDate, MIDVALUEITEMINSETS, iRow++, 2);
			
			addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_END_TIME")), MIDLABELITEMINSETS, iRow, 1);
			addComponent(m_endTime, MIDVALUEITEMINSETS, iRow++, 2);
			
			JLabel modelNameLbl = new JLabel(DM4JResourceUtilities.getUIString("TEST_RESULT_MODEL_NAME"));
			modelNameLbl.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("TEST_RESULT_MODEL_NAME"));
			addComponent(modelNameLbl, TOPLABELITEMINSETS, iRow, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
			addComponent(m_modelNameBtn, TOPVALUEITEMINSETS, iRow++, 2, 1, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE);
			modelNameLbl.setLabelFor(m_modelNameBtn);
			
			addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_INPUT_DATA")), TOPLABELITEMINSETS, iRow++, 1);
			
			addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_SCHEMA")), MIDINDENTEDLABELITEMINSETS, iRow, 1);
			addComponent(m_inSchema, MIDVALUEITEMINSETS, iRow++, 2);
			
			addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_TABLE_OR_VIEW")), MIDINDENTEDLABELITEMINSETS, iRow, 1);
			addComponent(m_inTable, MIDVALUEITEMINSETS, iRow++, 2);

			addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_OUTPUT_DATA")), TOPLABELITEMINSETS, iRow++, 1);
			
			addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_SCHEMA")), MIDINDENTEDLABELITEMINSETS, iRow, 1);
			addComponent(m_outSchema, MIDVALUEITEMINSETS, iRow++, 2);
			
			addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_TABLE_OR_VIEW")), MIDINDENTEDLABELITEMINSETS, iRow, 1);
			addComponent(m_outTable, MIDVALUEITEMINSETS, iRow++, 2);
					
			
			addFilledComponent(new JLabel(" "), TOPLABELITEMINSETS, iRow, 1, 4, 2, 1);
				
			runTimePanelLoad();
		}
		
		/**
		 * Fills the labels from the viewer's getters. The panel is built once and cached, so the
		 * listeners added here are attached only once. An exception stops the filling of the
		 * remaining labels and is printed.
		 */
		public void runTimePanelLoad(){
			
			
			try{
				//get the task info from the test task
								
				String taskName =  getTaskName();
				m_name.setText(taskName);
				
				Date dateCreated = getCreationDate();
				Timestamp dateCompleted = getCompletionTimestamp();
				
				String date = null;
				
				// Dates and times use the short style of the default locale. When no start or
				// completion time was recorded, the label's text is set to null.
				DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
				if (dateCreated != null)
						date= dateInstance.format(dateCreated);

				m_startDate.setText(date);
				
				String timeString = null;
				
				DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
				
				if(dateCreated != null)
					timeString=timeFormat.format(dateCreated);

				m_startTime.setText(timeString);
				
				String strDateCompleted = null;
				if (dateCompleted != null)
					strDateCompleted = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(dateCompleted);
				m_endDate.setText(strDateCompleted);
				
				
				String strTimeCompleted = null;
				if (dateCompleted != null)
					strTimeCompleted = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(dateCompleted);
				m_endTime.setText(strTimeCompleted);
					
				// When there is a model name, the button shows it in upper case and links to a
				// node for that model. Otherwise the button shows the not-available text and gets
				// no listener.
				String modelName = m_testMetrics.getModelName();
				
				if (modelName != null){
					modelName = modelName.toUpperCase();
					m_modelNameBtn.setText(modelName);
					
					// create LeafNode
					LeafNodeData ledNodeData = new LeafNodeData(modelName, "SVM_REGRESSION_MODEL");
					m_modelNameBtn.setLeafNodeData(ledNodeData);
					
					m_modelNameBtn.addActionListener( new ActionListener() {
	    	            public final void actionPerformed( ActionEvent e ) {
	    	            	HyperlinkButtonMiningResult b = 
	    	            		(HyperlinkButtonMiningResult)e.getSource(); 
	    	            	// Clicks are ignored while the button is inactive. The
	    	            	// MiningResultViewerFrame constructor is given the button, and any
	    	            	// failure is printed.
	    	            	if( !b.isActive() ) {
	    	            		return;
	    	            	}
	    	            	MiningResultViewerFrame miningModelViewer = null;
	    	            	try {
	    	            		miningModelViewer = new MiningResultViewerFrame( b );
	    	            	}
	    	            	catch( Exception ex ) {
	    	            		ex.printStackTrace();
	    	            	}
	    	            }
	    	        } );
				}
				
				else{
					m_modelNameBtn.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
				}
				
				
				
				// The input and output rows both use the same schema from getSchemaName: the
				// schema in the test data URI, or else the logged-in user.
				String inSchema = getSchemaName();
				m_inSchema.setText(inSchema);

				String inTable = getInputTableName();
				m_inTable.setText(inTable);
				
					
				// Double quotes are trimmed from the schema and table names stored on the link for
				// lookup, while the label shows the names as returned.
				m_inTable.setSchemaName(DM4JStringUtils.trimDoubleQuotes(inSchema));
				m_inTable.setTableName(DM4JStringUtils.trimDoubleQuotes(inTable));
				m_inTable.setActive(true);
				m_inTable.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						selectOutputData_actionPerformed(e);
	            	}
	            });
	            
	            String outSchema = getSchemaName();
				m_outSchema.setText(outSchema);
				
				String outTable = getTestOutputResultName();
				m_outTable.setText(outTable);
				m_outTable.setSchemaName(DM4JStringUtils.trimDoubleQuotes(outSchema));
				m_outTable.setTableName(DM4JStringUtils.trimDoubleQuotes(outTable));
				m_outTable.setActive(true);
				m_outTable.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						selectOutputData_actionPerformed(e);
	            	}
	            });
					
			}
			catch(Exception ex){
				ex.printStackTrace();
				return;
			}
		}
		
		/**
		 * Runs when either table link is clicked. On a new thread it opens a database connection,
		 * asks whether the name is a table, marks the link as a view if it is not, and opens
		 * OutputDataViewerFrame with it. The connection is closed in finally, and errors are
		 * printed.
		 */
		private void selectOutputData_actionPerformed(ActionEvent e) {
			try {
				final HyperlinkButtonDataSource hyperLink = (HyperlinkButtonDataSource)e.getSource();
				
				Runnable runnable = new Runnable () {
					public void run() {
						java.sql.Connection dbConnection = null;
						try {
							// display the relevant view.
							dbConnection = DM4JConnectionManager.getDbConnection();
							if (DatabaseMetadata.isTable (dbConnection, hyperLink.getSchemaName(), hyperLink.getTableName())) {
								hyperLink.setIsView(false);
							} else {
								hyperLink.setIsView(true);
							}
							OutputDataViewerFrame dataViewer = new OutputDataViewerFrame(hyperLink);
						} catch (Exception exp) {
							exp.printStackTrace();
						}
						finally {
							if (dbConnection != null) {
								try {
									dbConnection.close();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}	
					}
				};
				
				Thread thread = new Thread (runnable);
                thread.setPriority(Thread.NORM_PRIORITY);
                thread.start();
												
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
}
