/*
 * Builds a read-only Swing panel that shows one classification test task: its name, fixed type
 * text, start and end date and time, model, positive target, and the input and output tables. The
 * constructor first lays out label and value pairs with jbInit, then runTimePanelLoad fills them.
 * runTimePanelLoad calls getTaskInfo first, which fetches the task over a data mining connection
 * and stores schema, table, output name and times on the parent viewer. It then reads those values
 * back from the parent, so that call order must hold. The model link opens a mining result viewer,
 * and the two table links open a data viewer on a background thread.
 */
package oracle.dmt.dm4j.browser.viewer.testMetrics;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.datamining.ExecutionHandle;
import javax.datamining.NamedObject;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.TestTask;
import javax.datamining.supervised.classification.ClassificationTestMetrics;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.HyperlinkButtonDataSource;
import oracle.dmt.dm4j.browser.HyperlinkButtonMiningResult;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.activity.MiningResultViewerFrame;
import oracle.dmt.dm4j.browser.viewer.activity.OutputDataViewerFrame;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.jdm.supervised.OraTestTask;

public class TaskPanel extends GriddedPanel {
	JTextField m_name = new JTextField();
	JLabel m_target = new JLabel();
    JLabel m_type = new JLabel();
	HyperlinkButtonMiningResult m_modelNameBtn = new HyperlinkButtonMiningResult();
	JLabel m_inSchema = new JLabel();
	HyperlinkButtonDataSource m_inTable = new HyperlinkButtonDataSource();
	JLabel m_startDate = new JLabel(); 
	JLabel m_startTime = new JLabel(); 
	JLabel m_endDate = new JLabel();
	JLabel m_endTime = new JLabel();
	JLabel m_outSchema = new JLabel();
	HyperlinkButtonDataSource m_outTable = new HyperlinkButtonDataSource();
	/**
	 * Parent viewer used as shared state: getTaskInfo writes task values into it and
	 * runTimePanelLoad reads them back for display.
	 */
	ClassificationTestMetricsViewer m_parent = null;
	
    /**
     * Layout must run before loading, because loading only sets text and listeners on components
     * that jbInit has already placed. Any exception is printed, and the panel stays partly filled.
     */
    public TaskPanel(ClassificationTestMetricsViewer parent) {
        try {
        	m_parent = parent;
            jbInit();
            runTimePanelLoad();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

	public String getHelpId() {
		return "CLASS_TESTMETRICS_TASK";
	}
	
    /**
     * Each row puts its label in column 1 and its value in column 2, and loop is the row index. It
     * increases only after the value is added, so both share a row: name is row 1, end time row 6,
     * model row 7, output table row 14, and the filler row 15.
     */
    private void jbInit() throws Exception  {
        int loop = 1;
        JLabel label;
        
        label = new JLabel(DM4JResourceUtilities.getUIString("COMMON_NAME"));
        addComponent(label, TOPLABELITEMINSETS, loop, 1);
        label.setLabelFor(m_name);
        m_name.setEditable(false);
    	m_name.setBorder(new EmptyBorder(0,0,0,0));
        addComponent(m_name, TOPVALUEITEMINSETS, loop++, 2);
        
        label = new JLabel(DM4JResourceUtilities.getUIString("COMMON_TYPE"));
        addComponent(label, MIDLABELITEMINSETS, loop, 1);
        // The type row always shows the same model-test text; it is not read from the task.
        m_type = new JLabel(DM4JResourceUtilities.getUIString("TEST_RESULT_CLASS_MODEL_TEST"));
        addComponent(m_type, MIDVALUEITEMINSETS, loop++, 2);
                
        label = new JLabel(DM4JResourceUtilities.getUIString("COMMON_START_DATE"));
        addComponent(label, MIDLABELITEMINSETS, loop, 1);
        addComponent(m_startDate, MIDVALUEITEMINSETS, loop++, 2);
        
        label = new JLabel(DM4JResourceUtilities.getUIString("COMMON_START_TIME"));
        addComponent(label, MIDLABELITEMINSETS,  loop, 1);
        addComponent(m_startTime, MIDVALUEITEMINSETS, loop++, 2);
        
        label = new JLabel(DM4JResourceUtilities.getUIString("COMMON_END_DATE"));
        addComponent(label, MIDLABELITEMINSETS,  loop, 1);
        addComponent(m_endDate, MIDVALUEITEMINSETS, loop++, 2);
        
        label = new JLabel(DM4JResourceUtilities.getUIString("COMMON_END_TIME"));
        addComponent(label, MIDLABELITEMINSETS,  loop, 1);
        addComponent(m_endTime, MIDVALUEITEMINSETS, loop++, 2);
        
        JLabel modelNameLabel = new JLabel(DM4JResourceUtilities.getUIString("TEST_RESULT_MODEL_NAME"));
        modelNameLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("TEST_RESULT_MODEL_NAME"));
        // The long form of addComponent uses WEST and SOUTHWEST anchors with no fill, so the
        // hyperlink button keeps its preferred size instead of stretching.
        addComponent(modelNameLabel, TOPLABELITEMINSETS, loop, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
        addComponent(m_modelNameBtn, TOPVALUEITEMINSETS, loop++, 2, 1, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE);
        modelNameLabel.setLabelFor(m_modelNameBtn);
        
        JLabel targetLabel = new JLabel(DM4JResourceUtilities.getUIString("LIFT_TASK_POSITIVE_TARGET"));
        targetLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("LIFT_TASK_POSITIVE_TARGET"));
        addComponent(targetLabel, MIDLABELITEMINSETS, loop, 1);
        addComponent(m_target, MIDVALUEITEMINSETS, loop++, 2);

        label = new JLabel(DM4JResourceUtilities.getUIString("COMMON_INPUT_DATA"));
        // Section headers take a row of their own, and their schema and table rows below use
        // indented label insets.
        addComponent(label, TOPLABELITEMINSETS, loop++, 1);
        label = new JLabel(DM4JResourceUtilities.getUIString("COMMON_SCHEMA"));
        addComponent(label, MIDINDENTEDLABELITEMINSETS, loop, 1);
        addComponent(m_inSchema, MIDVALUEITEMINSETS, loop++, 2);
        label = new JLabel(DM4JResourceUtilities.getUIString("COMMON_TABLE_OR_VIEW"));
        addComponent(label, MIDINDENTEDLABELITEMINSETS, loop, 1);
        addComponent(m_inTable, MIDVALUEITEMINSETS, loop++, 2);
        
        label = new JLabel(DM4JResourceUtilities.getUIString("COMMON_OUTPUT_DATA"));
        addComponent(label, TOPLABELITEMINSETS, loop++, 1);
        label = new JLabel(DM4JResourceUtilities.getUIString("COMMON_SCHEMA"));
        addComponent(label, MIDINDENTEDLABELITEMINSETS, loop, 1);
        addComponent(m_outSchema, MIDVALUEITEMINSETS, loop++, 2);
        label = new JLabel(DM4JResourceUtilities.getUIString("COMMON_TABLE_OR_VIEW"));
        addComponent(label, MIDINDENTEDLABELITEMINSETS, loop, 1);
        addComponent(m_outTable, MIDVALUEITEMINSETS, loop++, 2);

        // A blank label on the row after the last entry closes the grid.
        addFilledComponent(new JLabel(" "), TOPLABELITEMINSETS, loop, 1, 4, 2, 1);
    }
    
    /**
     * Looks up the task named by the parent and copies its test data location, metrics name and
     * timing onto the parent. A null name skips the lookup, exceptions are printed rather than
     * thrown, and the connection is always closed.
     */
    private void getTaskInfo() throws Exception {
		Connection conn = null;
		try {
			String taskName = m_parent.getTaskName();
			conn = DM4JConnectionManager.getConnection();
			if (taskName != null) {
				// The stored name passes through fixObjectNameWhenLoad before lookup, and a
				// missing task leaves the parent unchanged.
				TestTask task = (TestTask) conn.retrieveObject(DMEMetadata
						.fixObjectNameWhenLoad(taskName), NamedObject.task);
				if (task != null) {
					// The test data URI is read through the Oracle task implementation, so the
					// retrieved task must be an OraTestTask or the cast fails into the catch
					// block.
					String testDataName = ((OraTestTask) task).getTestData()
							.getURI();
					// Dots are delimiters and are not returned as tokens. For example,
					// "SCOTT.TEST_DATA" gives two tokens (schema SCOTT, table TEST_DATA), while
					// "TEST_DATA" gives one.
					StringTokenizer st = new StringTokenizer(testDataName, ".",
							false);
					// A URI with exactly one dot is split as schema first, then table; any other
					// shape is taken whole as the table name and the schema falls back to the
					// connected user.
					if (st.countTokens() == 2) {
						m_parent.setInputSchemaName(st.nextToken());
						m_parent.setInputTableName(st.nextToken());
					} else {
						m_parent.setInputTableName(testDataName);
						m_parent.setInputSchemaName(DM4JConnectionManager.getUser());
					}
					String testOutputResultName = task.getTestMetricsName();
					m_parent.setTestOutputResultName(testOutputResultName);

					// Timing is set only when a start time exists, and the completion time only
					// when a duration is also known.
					ExecutionHandle handle = task.getExecutionHandle();
					Date date = handle.getStartTime();
					if (date != null) {
						m_parent.setCreationDate(date);
						Integer duration = handle.getDurationInSeconds();
						if (duration != null) {
							// The end time is the start plus the duration in milliseconds. For
							// example, a start of 10:00:00 with a duration of 90 seconds adds
							// 90000 ms, giving 10:01:30.
							Date endTime = new Date(date.getTime() + (duration.intValue() * 1000));
							m_parent.setCompletionTimestamp(endTime);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ex1) {
			}
		}
	}
    
    private void runTimePanelLoad() throws Exception {
    	getTaskInfo();
    	
    	ClassificationTestMetrics ctm = m_parent.getClassificationTestMetrics();

    	String taskName = m_parent.getTaskName();
    	m_name.setText(taskName);

		Date startDate = m_parent.getCreationDate();
		Timestamp completionDate = m_parent.getCompletionTimestamp();

		// Date and time are shown in separate rows using SHORT styles in the default locale. A
		// null start date sets the label text to null.
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		String s = null;
		if (startDate != null) {
			s = df.format(startDate);
		}
		m_startDate.setText(s);
		
		df = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
		s = null;
		if (startDate != null) {
			s = df.format(startDate);
		}
		m_startTime.setText(s);
		
		df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		s = null;
		// When no completion time is known, the end labels are left untouched and keep their
		// initial empty text.
		if (completionDate != null) {
			s = df.format(completionDate);
			m_endDate.setText(s);
		}

		df = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
		s = null;
		if (completionDate != null) {
			s = df.format(completionDate);
			m_endTime.setText(s);
		}
		
		// The button shows the name as the metrics report it, but the upper-cased copy is what
		// goes to the model type lookup and the leaf node.
		final String rawModelName = ctm.getModelName();
		if (rawModelName != null) {
			final String modelName = rawModelName.toUpperCase();
			m_modelNameBtn.setText(rawModelName);
			
			m_modelNameBtn.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent event) {
					final HyperlinkButtonMiningResult srcBtn = (HyperlinkButtonMiningResult)event.getSource();
					// The wait cursor covers the database lookup of the model type. It is switched
					// back to the hand cursor before the viewer frame opens, and stays as the wait
					// cursor if the lookup throws.
					srcBtn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					java.sql.Connection conn = null;
					try {
						conn = DM4JConnectionManager.getDbConnection();

						String modelTypeDesc = BrowserUtils.getModelType(conn, modelName);
						//Set the LeafNodeData on the source button used by the viewer frame
						LeafNodeData leafNodeData = new LeafNodeData(modelName, modelTypeDesc);
						srcBtn.setLeafNodeData(leafNodeData);

						srcBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						//create the appropriate model viewer
						new MiningResultViewerFrame(srcBtn);
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
					finally {
						try {
							conn.close();
						}
						catch(Exception ex) {
						}
					}
				}
			});
		}
		else {
			// Without a model name, no listener is attached, so the button only shows the
			// not-available text.
			m_modelNameBtn.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
		}
		
		String targetValue = m_parent.getTargetValue();
    	// A null target value shows the not-available text instead of an empty label.
    	m_target.setText((targetValue == null ? DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE") : targetValue));
    	String inputSchemaName = m_parent.getSchemaName();
    	m_inSchema.setText(inputSchemaName);
    	String inputTableName = m_parent.getInputTableName();
    	m_inTable.setText(inputTableName);
    	m_inTable.setActive(true);
    	// Labels show names as stored, while the link gets them with double quotes trimmed for the
    	// database lookup done when it is clicked.
    	m_inTable.setSchemaName(DM4JStringUtils.trimDoubleQuotes(inputSchemaName));
    	m_inTable.setTableName(DM4JStringUtils.trimDoubleQuotes(inputTableName));
    	// Clicking the input table goes through the same handler as the output table, which works
    	// from whatever schema and table the clicked button carries.
    	m_inTable.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent ae) {
    			selectOutputData_actionPerformed(ae);
    		}
    	});
    	// The output schema label uses the same parent schema value as the input schema label.
    	String outputSchemaName = m_parent.getSchemaName();
    	m_outSchema.setText(outputSchemaName);
    	String tmoutputTableName = m_parent.getTestOutputResultName();
    	m_outTable.setText(tmoutputTableName);
    	m_outTable.setActive(true);
    	m_outTable.setSchemaName(DM4JStringUtils.trimDoubleQuotes(outputSchemaName));
    	m_outTable.setTableName(DM4JStringUtils.trimDoubleQuotes(tmoutputTableName));
    	m_outTable.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent ae) {
    			selectOutputData_actionPerformed(ae);
    		}
    	});
    }

	/**
	 * Finds the clicked link's source, then on a new thread asks the database whether its schema
	 * and table name a table. It marks the link as a view when they do not, and opens an
	 * OutputDataViewerFrame for it. Running off the calling thread keeps the database query from
	 * blocking the Swing event thread.
	 */
	private void selectOutputData_actionPerformed(ActionEvent ae) {
		try {
			final HyperlinkButtonDataSource hyperLink = (HyperlinkButtonDataSource) ae.getSource();
			Runnable run = new Runnable() {
				public void run() {
					java.sql.Connection conn = null;
					try {
						conn = DM4JConnectionManager.getDbConnection();
						// isTable returning false is treated as a view, so the view flag is set to
						// the opposite of the result.
						boolean result = DatabaseMetadata.isTable(conn, hyperLink.getSchemaName(), hyperLink.getTableName());
						if (result) {
							hyperLink.setIsView(false);
						} else {
							hyperLink.setIsView(true);
						}
						new OutputDataViewerFrame(hyperLink);
					} catch (Exception e2) {
						e2.printStackTrace();
					} finally {
						try {
							conn.close();
						} catch (Exception e3) {
							e3.printStackTrace();
						}
					}
				}
			};

			Thread t = new Thread(run);
			// NORM_PRIORITY gives the lookup thread the default priority, so it runs neither ahead
			// of nor behind other normal threads.
			t.setPriority(Thread.NORM_PRIORITY);
			t.start();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
