/*
 * Builds a read-only detail panel for a transformation task. The constructor opens a database
 * connection, casts the task, lays out labeled rows, then fills them from the task and its latest
 * execution status, and closes the connection in finally. Input and output data names are split on
 * "." into schema and table, with the schema defaulting to the connection user. When the input and
 * output names match, ignoring case, the input name is looked up from task metadata under "XTEXT".
 * Each of the two hyperlink buttons recomputes its schema and table on click, opens a fresh
 * connection, and asks the main frame to locate the object as a TABLE or a VIEW.
 */
package oracle.dmt.dm4j.browser.viewer.task;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.text.DateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.datamining.ExecutionHandle;
import javax.datamining.ExecutionState;
import javax.datamining.ExecutionStatus;
import javax.datamining.base.Task;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.HyperlinkButton;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.jdm.task.OraTransformationTask;
import oracle.dmt.jdm.transform.text.OraTextTransform;

/**
 * Detail tab for one transformation task; m_task is shared between the load step and the click
 * listeners, which read it again at click time rather than reusing the values computed during
 * load.
 */
public class TransformationTaskDetailPanel extends TaskDetailPanel {

    private JLabel m_name = new JLabel();
    private JLabel m_type = new JLabel();
    private HyperlinkButton m_modelNameBtn = new HyperlinkButton();
    private JLabel m_schema = new JLabel();
    private JLabel m_outputSchema = new JLabel();
    private HyperlinkButton m_tableBtn = new HyperlinkButton();
    private HyperlinkButton m_outTableBtn = new HyperlinkButton();
    private JLabel m_time = new JLabel();
    private JLabel m_duration = new JLabel();
    private JLabel m_status = new JLabel();
    /**
     * Stays null until jbInit creates the text area, so runTimePanelLoad can only run after
     * jbInit.
     */
    private JTextArea m_message = null;
    private JScrollPane m_messagePanel = new JScrollPane();
    /**
     * Assigned in the constructor before layout and load; both button listeners dereference it
     * when clicked.
     */
    private OraTransformationTask m_task = null;

    public TransformationTaskDetailPanel(Task task) {
        super(task);

        Connection conn = null;
        try
        {
            // This connection serves only the metadata lookup in runTimePanelLoad; the listeners
            // open their own connections later, since this one is closed when the constructor
            // ends.
            conn = DM4JConnectionManager.getDbConnection();
            // The cast throws if the task is not an OraTransformationTask; the catch below then
            // leaves the panel with no layout or values.
            m_task = (OraTransformationTask) getMiningTask();
            // Layout must come first because runTimePanelLoad writes into m_message, which jbInit
            // creates.
            jbInit();
            runTimePanelLoad(conn);
        }
        catch (Exception e)
        {
            // Any failure is only printed, so the panel is still built, possibly half filled.
            e.printStackTrace();
        }
        finally
        {
            if(conn != null)
            {
                try
                {
                    // Failures while closing are swallowed so they cannot mask the earlier
                    // outcome.
                    conn.close();
                }
                catch(Exception ex)
                {
                }
            }//end if
        }//end finally
    }//end constructor

    /**
     * Layout UI components in the tab.
     */
    private void jbInit() throws Exception {
        // Row counter: label/value pairs share one row and advance only after the value, while the
        // data and message sections put the label and its content on separate rows, giving name 0,
        // type 1, input label 2, input button 3, output label 4, output button 5, end time 6,
        // duration 7, status 8, message label 9, message area 10.
        int idx = 0;
        JLabel nameLabel = new JLabel();
        nameLabel.setText(DM4JResourceUtilities.getUIString("COMMON_NAME"));
        addComponent(nameLabel, GriddedPanel.TOPLABELITEMINSETS, idx, 1);
        addFilledComponent(m_name, GriddedPanel.TOPVALUEITEMINSETS, idx++, 2,
                2);

        JLabel typeLabel = new JLabel();
        typeLabel.setText(DM4JResourceUtilities.getUIString("COMMON_TYPE"));
        addComponent(typeLabel, GriddedPanel.MIDLABELITEMINSETS, idx, 1);
        addComponent(m_type, GriddedPanel.MIDVALUEITEMINSETS, idx++, 2);

        JLabel inputDataLabel = new JLabel();
        inputDataLabel.setText(DM4JResourceUtilities
                .getUIString("COMMON_INPUT_DATA"));
        addComponent(inputDataLabel, GriddedPanel.TOPLABELITEMINSETS, idx++, 1);
        // The link button spans 3 columns, anchored southwest and stretched horizontally, so long
        // schema.table text has room.
        addComponent(m_tableBtn, GriddedPanel.MIDINDENTEDLABELITEMINSETS, idx++,
                1, 3, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL);
        
        JLabel outputDataLabel = new JLabel();
        outputDataLabel.setText(DM4JResourceUtilities
                .getUIString("COMMON_OUTPUT_DATA"));
        addComponent(outputDataLabel, GriddedPanel.TOPLABELITEMINSETS, idx++, 1);
        addComponent(m_outTableBtn, GriddedPanel.MIDINDENTEDLABELITEMINSETS, idx++, 
        		1, 3, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL);

        JLabel timeLabel = new JLabel();
        timeLabel.setText(DM4JResourceUtilities.getUIString("COMMON_END_TIME"));
        addComponent(timeLabel, GriddedPanel.TOPLABELITEMINSETS, idx, 1);
        addComponent(m_time, GriddedPanel.TOPVALUEITEMINSETS, idx++, 2);

        JLabel durationLabel = new JLabel();
        durationLabel.setText(DM4JResourceUtilities.getUIString("COMMON_DURATION"));
        addComponent(durationLabel, GriddedPanel.MIDLABELITEMINSETS, idx, 1);
        addComponent(m_duration, GriddedPanel.MIDVALUEITEMINSETS, idx++, 2);

        JLabel statusLabel = new JLabel();
        statusLabel.setText(DM4JResourceUtilities.getUIString("COMMON_STATUS"));
        addComponent(statusLabel, GriddedPanel.MIDLABELITEMINSETS, idx, 1);
        addComponent(m_status, GriddedPanel.MIDVALUEITEMINSETS, idx++, 2);

        JLabel message = new JLabel();
        message.setText(DM4JResourceUtilities.getUIString("TASK_MESSAGE"));
        message.setDisplayedMnemonic(DM4JResourceUtilities
                .getUIMnemonic("TASK_MESSAGE"));
        addComponent(message, GriddedPanel.TOPLABELITEMINSETS, idx++, 1);

        // Four visible rows, read-only, wrapping at word boundaries so long status descriptions
        // stay readable inside the scroll pane.
        m_message = new JTextArea(4, 10);
        m_message.setEditable(false);
        m_message.setLineWrap(true);
        m_message.setWrapStyleWord(true);

        // Ties the label's mnemonic to the text area, so pressing it moves focus to the message.
        message.setLabelFor(m_message);

        JScrollPane messagePanel = new JScrollPane();
        messagePanel.getViewport().add(m_message);
        addFilledComponent(messagePanel, GriddedPanel.MIDLABELITEMINSETS, idx++,
                1, 2, 2, 1);

        // Clearing the preferred size makes the panel report the size computed from its layout.
        setPreferredSize(null);
    }

    /**
     * Set values for the UI components in the RunTime tab.
     */
    private void runTimePanelLoad(Connection conn) throws Exception {
        String taskName = m_task.getName();
        m_name.setText(taskName);
        
        String typeName = null;
        // Only text transforms get a type name; for any other transformation typeName stays null
        // and the label shows no text.
        if (m_task.getTransformation() instanceof OraTextTransform)
            typeName = DM4JResourceUtilities.getUIString("TEXT_TASK_TYPE");
        m_type.setText(typeName);

        // set input table button/link
        BrowserFrame.getMainFrame();
        String inputData = m_task.getTransformation().getTransformInputData();
        // When input and output names are equal, e.g. both "T1", the displayed input comes from
        // the task metadata instead of the transformation itself.
        if (m_task.getTransformation().getTransformInputData().equalsIgnoreCase(m_task.getTransformation().getTransformOutputData())) {
        	// input and output are the same; resolve the input name from the task metadata
        	inputData = DMEMetadata.getInstance().getModelNameForTask(conn, "XTEXT", taskName);
        }
        // Example: "SCOTT.EMP" gives 2 tokens, so schema SCOTT and table EMP; "EMP" gives 1 token,
        // so the schema is the connected user; "A.B.C" gives 3 tokens and the whole string becomes
        // the table name under the user's schema.
        StringTokenizer st = new StringTokenizer(inputData, ".");
        String schemaName = null;
        String tableName = null;
        int tokens = st.countTokens();
        if (tokens == 2)
        {
			schemaName = st.nextToken();
			tableName = st.nextToken();
        }
        else
        {
				schemaName = DM4JConnectionManager.getUser();
				tableName = inputData;
        }
        m_tableBtn.setText(DM4JResourceUtilities
                .getUIString("COMMON_TABLE_NAME")
                + " " + schemaName + "." + tableName);

        // The click handler recomputes the names instead of capturing the load-time values, so it
        // needs its own connection for the metadata lookup.
        m_tableBtn.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                BrowserFrame mainFrame = BrowserFrame.getMainFrame();
        		String schemaName = null;
        		String tableName = null;
        		try
        		{       			
        			String inputTableName = m_task.getTransformation().getTransformInputData();
                    if (m_task.getTransformation().getTransformInputData().equalsIgnoreCase(m_task.getTransformation().getTransformOutputData())) {
                        // input and output are the same; resolve the input name from the task metadata
                        Connection conn = null;
                        try {
                            conn = DM4JConnectionManager.getDbConnection();
                            // If this lookup fails, the exception is printed and inputTableName
                            // keeps the raw input data name.
                            inputTableName = DMEMetadata.getInstance().getModelNameForTask(conn, "XTEXT", m_task.getName());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            if(conn != null) {
                                try {
                                    conn.close();
                                } catch(Exception ex2) {};
                            }//end if
                        }
                    }

        			StringTokenizer st = new StringTokenizer(inputTableName, ".");
            		int tokens = st.countTokens();
            		if (tokens == 2)
            		{
        				schemaName = st.nextToken();
        				tableName = st.nextToken();
            		}
            		else
            		{
        				schemaName = DM4JConnectionManager.getUser();
        				tableName = inputTableName;
            		}       			
        		}
        		catch (Exception ex)
        		{
        			//nothing to do
        		}
                Object src = e.getSource();
                HyperlinkButton hyperlinkBtn = (HyperlinkButton) src;
                // Wait cursor during the database round trip; every exception below is caught, so
                // the hand cursor is always restored at the end.
                hyperlinkBtn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // make appropriate changes to tree
                Connection conn = null;
                try {
                    conn = DM4JConnectionManager.getDbConnection();
                    // Anything that isDatabaseMetadata.isTable does not report as a table is
                    // searched for as a view.
                    if (DatabaseMetadata.isTable(conn, schemaName, tableName))
                        mainFrame.findSchemaObject(schemaName, tableName, "TABLE");
                    else
                        mainFrame.findSchemaObject(schemaName, tableName, "VIEW");
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if(conn != null) {
                        try {
                            conn.close();
                        } catch(Exception ex2) {};
                    }//end if
                }
                hyperlinkBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        });
        
        // set output table button/link
        BrowserFrame.getMainFrame();
        // The inputData variable is reused for the output name; unlike the input side, no metadata
        // substitution is applied here.
        inputData = m_task.getTransformation().getTransformOutputData();
        st = new StringTokenizer(inputData, ".");
        schemaName = null;
        tableName = null;
        tokens = st.countTokens();
        if (tokens == 2)
        {
			schemaName = st.nextToken();
			tableName = st.nextToken();
        }
        else
        {
				schemaName = DM4JConnectionManager.getUser();
				tableName = inputData;
        }
        m_outTableBtn.setText(DM4JResourceUtilities
                .getUIString("COMMON_TABLE_NAME")
                + " " + schemaName + "." + tableName);

        // Same click behavior as the input link, but the name is parsed straight from the output
        // data with no metadata lookup and no extra connection.
        m_outTableBtn.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                BrowserFrame mainFrame = BrowserFrame.getMainFrame();
        		String schemaName = null;
        		String tableName = null;
        		try
        		{
        			String inputTableName = m_task.getTransformation().getTransformOutputData();
        			StringTokenizer st = new StringTokenizer(inputTableName, ".");
            		int tokens = st.countTokens();
            		if (tokens == 2)
            		{
        				schemaName = st.nextToken();
        				tableName = st.nextToken();
            		}
            		else
            		{
        				schemaName = DM4JConnectionManager.getUser();
        				tableName = inputTableName;
            		}       			
        		}
        		catch (Exception ex)
        		{
        			//nothing to do
        		}
                Object src = e.getSource();
                HyperlinkButton hyperlinkBtn = (HyperlinkButton) src;
                hyperlinkBtn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // make appropriate changes to tree
                Connection conn = null;
                try {
                    conn = DM4JConnectionManager.getDbConnection();
                    if (DatabaseMetadata.isTable(conn, schemaName, tableName))
                        mainFrame.findSchemaObject(schemaName, tableName, "TABLE");
                    else
                        mainFrame.findSchemaObject(schemaName, tableName, "VIEW");
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if(conn != null) {
                        try {
                            conn.close();
                        } catch(Exception ex2) {};
                    }//end if
                }
                hyperlinkBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        });

        // Get job status and execution information
        ExecutionHandle execHandle = m_task.getExecutionHandle();
        // The latest status supplies the state, the timestamp shown as end time, and the message
        // text.
        ExecutionStatus status = execHandle.getLatestStatus();
        ExecutionState state = status.getState();

        try {
            // Any exception here, including a missing timestamp, shows the not-available text
            // instead of a time.
            Date endTime = new Date(status.getTimestamp().getTime());
            String endTimeString = DateFormat.getDateTimeInstance(
                    DateFormat.SHORT, DateFormat.SHORT).format(endTime);
            m_time.setText(endTimeString);
        } catch (Exception ex) {
            m_time.setText(DM4JResourceUtilities
                    .getUIString("COMMON_NOT_AVAILABLE"));
        }

        try {
            // Seconds are formatted by BrowserUtils.getDuration; a missing duration fails on
            // longValue and falls back to the not-available text.
            String durationString = BrowserUtils.getDuration(execHandle
                    .getDurationInSeconds().longValue());
            m_duration.setText(durationString);
        } catch (Exception ex) {
            m_duration.setText(DM4JResourceUtilities
                    .getUIString("COMMON_NOT_AVAILABLE"));
        }

        // Shows the enum constant name of the execution state as is, without a localized label.
        m_status.setText(state.name());

        String message = status.getDescription();
        m_message.setText(message);
    }
}//end class
