/*
 * Builds a read-only Swing panel describing one predict task. The constructor casts the
 * superclass's mining task to OraPredictTask. jbInit then lays out the labels, two hyperlink
 * buttons and a message area, and runTimePanelLoad fills them from the task. The input data name
 * is split into schema and table, and that schema is reused for the output table. The latest
 * execution status supplies end time, duration, state and message. A database connection is opened
 * for the duration of construction and closed in the finally block.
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
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.HyperlinkButtonDataSource;
import oracle.dmt.dm4j.browser.viewer.activity.OutputDataViewerFrame;
import oracle.dmt.jdm.task.OraPredictTask;

/**
 * This class extends TaskDetailPanel and it is used to display
 * information about a predict task. The information is displayed in a read-only
 * panel.
 * <p>
 * <b>Note:</b> This only works for Oracle predict task
 *
 */
public class PredictTaskDetailPanel extends TaskDetailPanel
{
    private JLabel m_name = new JLabel();
    private JLabel m_type = new JLabel();
    private HyperlinkButtonDataSource m_tableBtn = new HyperlinkButtonDataSource();
    private HyperlinkButtonDataSource m_outTableBtn = new HyperlinkButtonDataSource();
    private JLabel m_time = new JLabel();
    private JLabel m_duration = new JLabel();
    private JLabel m_status = new JLabel();
    /**
     * Created in jbInit rather than here, so jbInit must run before runTimePanelLoad writes the
     * status description into it.
     */
    private JTextArea m_message = null;
    private JScrollPane m_messagePanel = new JScrollPane();
    /**
     * Null until the constructor casts the superclass's mining task; runTimePanelLoad reads every
     * displayed value from it.
     */
    private OraPredictTask m_task = null;

    /**
     * Create the Display panel for viewing a predict task.
     *
     * @param task a predict task instance
     */
    public PredictTaskDetailPanel(Task task)
    {
        super(task);

        Connection dbConnection = null;
        try
        {
            dbConnection = DM4JConnectionManager.getDbConnection();
            // The cast throws ClassCastException for any task that is not an OraPredictTask. The
            // catch below then leaves the panel without its components. jbInit must precede
            // runTimePanelLoad, which fills components jbInit adds to the layout.
            m_task = (OraPredictTask)getMiningTask();
            jbInit();
            runTimePanelLoad(dbConnection);
        }
        catch (Exception e)
        {
            // Any failure while loading is only printed, so the panel is still shown with whatever
            // fields were set before the exception.
            e.printStackTrace();
        }
        finally
        {
            if (dbConnection != null)
            {
                try
                {
                    // A failure while closing is ignored so it cannot mask the panel's
                    // construction.
                    dbConnection.close();
                }
                catch (Exception e) {}
            }
        }
    }

    /**
     * A method to set up the visual components and alignment.
     * This method is for graphical design purposes only.
     *
     * @throws Exception exception
     */
    private void jbInit() throws Exception
    {
        // Each label/value pair shares one grid row, while section headings and hyperlink buttons
        // take a row each. The rows run: name 0, type 1, input heading 2, input button 3, output
        // heading 4, output button 5, end time 6, duration 7, status 8, message heading 9, message
        // area 10.
        int row = 0;
        // name
        JLabel nameLabel = new JLabel();
        nameLabel.setText(DM4JResourceUtilities.getUIString("COMMON_NAME"));
        addComponent(nameLabel, GriddedPanel.TOPLABELITEMINSETS, row, 1);
        addFilledComponent(m_name, GriddedPanel.TOPVALUEITEMINSETS, row++, 2, 2);

        JLabel typeLabel = new JLabel();
        typeLabel.setText(DM4JResourceUtilities.getUIString("COMMON_TYPE"));
        addComponent(typeLabel, GriddedPanel.MIDLABELITEMINSETS, row, 1);
        addComponent(m_type, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);

        JLabel inputLabel = new JLabel();
        inputLabel.setText(DM4JResourceUtilities.getUIString("COMMON_INPUT_DATA"));
        addComponent(inputLabel, GriddedPanel.TOPLABELITEMINSETS, row++, 1);
        addComponent(m_tableBtn, GriddedPanel.MIDINDENTEDLABELITEMINSETS, row++, 1, 3, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL);

        JLabel resultLabel = new JLabel();
        resultLabel.setText(DM4JResourceUtilities.getUIString("COMMON_OUTPUT_DATA"));
        addComponent(resultLabel, GriddedPanel.TOPLABELITEMINSETS, row++, 1);
        addComponent(m_outTableBtn, GriddedPanel.MIDINDENTEDLABELITEMINSETS, row++, 1, 3, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL);

        // runTime panel
        JLabel timeLabel = new JLabel();
        timeLabel.setText(DM4JResourceUtilities.getUIString("COMMON_END_TIME"));
        addComponent(timeLabel, GriddedPanel.TOPLABELITEMINSETS, row, 1);
        addComponent(m_time, GriddedPanel.TOPVALUEITEMINSETS, row++, 2);

        JLabel durationLabel = new JLabel();
        durationLabel.setText(DM4JResourceUtilities.getUIString("COMMON_DURATION"));
        addComponent(durationLabel, GriddedPanel.MIDLABELITEMINSETS, row, 1);
        addComponent(m_duration, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);

        JLabel statusLabel = new JLabel();
        statusLabel.setText(DM4JResourceUtilities.getUIString("COMMON_STATUS"));
        addComponent(statusLabel, GriddedPanel.MIDLABELITEMINSETS, row, 1);
        addComponent(m_status, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);

        // Message
        JLabel messageLabel = new JLabel();
        messageLabel.setText(DM4JResourceUtilities.getUIString("TASK_MESSAGE"));
        messageLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("TASK_MESSAGE"));
        addComponent(messageLabel, GriddedPanel.TOPLABELITEMINSETS, row++, 1);

        // A 4-row by 10-column read-only area with word wrapping, so long status descriptions wrap
        // inside the scroll pane instead of widening the panel.
        m_message = new JTextArea(4, 10);
        m_message.setEditable(false);
        m_message.setLineWrap(true);
        m_message.setWrapStyleWord(true);
        messageLabel.setLabelFor(m_message);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(m_message);
        // Filled in both directions so the message area takes the space left over when the panel
        // grows.
        addFilledComponent(scrollPane, GriddedPanel.MIDLABELITEMINSETS, row++, 1, 2, 2, GridBagConstraints.BOTH);

        // Clearing the preferred size lets Swing compute it from the layout instead of a fixed
        // value.
        setPreferredSize(null);
    }

    /**
     * Load the run time panel.
     *
     * @throws Exception exception
     */
    private void runTimePanelLoad(Connection dbConnection) throws Exception
    {
        BrowserUtils.getBundleInstance();

        // name
        String name = m_task.getName();
        m_name.setText(name);

        // type
        String type = DM4JResourceUtilities.getUIString("PREDICT_TASK_TYPE");
        m_type.setText(type);

        // get input data
        String input = m_task.getInputData();

        // table
        StringTokenizer tokenizer = new StringTokenizer(input, ".");
        String schema = null;
        String tname = null;
        // For "SALES.CUSTOMERS" there are two tokens, giving schema SALES and table CUSTOMERS. For
        // "CUSTOMERS" there is one token, so the schema becomes the connected user. Three tokens,
        // or an empty name with zero tokens, also take the else branch, where the whole string is
        // the table name. A null input makes the tokenizer throw, which ends loading in the
        // constructor's catch.
        if (tokenizer.countTokens() == 2)
        {
            schema = tokenizer.nextToken();
            tname = tokenizer.nextToken();
        }
        else
        {
            schema = DM4JConnectionManager.getUser();
            tname = input;
        }

        // trim any quotes; unquoted names are upper-cased.
        String useSchemaName = DM4JStringUtils.isDoubleQuotedString(schema) ? DM4JStringUtils.trimDoubleQuotes(schema) : schema.toUpperCase();
        String useTableName = DM4JStringUtils.isDoubleQuotedString(tname) ? DM4JStringUtils.trimDoubleQuotes(tname) : tname.toUpperCase();

        m_tableBtn.setSchemaName(useSchemaName);
        m_tableBtn.setTableName(useTableName);
        m_tableBtn.setText(DM4JResourceUtilities.getUIString("COMMON_TABLE_NAME")+" "+useSchemaName+"."+useTableName);
        // The button itself carries the schema and table names, so it is passed whole to the
        // viewer frame. The wait cursor covers the frame's construction, after which the hand
        // cursor is restored.
        m_tableBtn.addActionListener( new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                HyperlinkButtonDataSource btn = (HyperlinkButtonDataSource)event.getSource();
                btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                new OutputDataViewerFrame(btn);
                btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        });
        // get output data
        String output = m_task.getOutputData();

        // trim any quotes; unquoted names are upper-cased.
        useTableName = DM4JStringUtils.isDoubleQuotedString(output) ? DM4JStringUtils.trimDoubleQuotes(output) : output.toUpperCase();

        // The output name is not split on dots; the output button takes the input table's schema,
        // and its label shows only the table name.
        m_outTableBtn.setSchemaName(useSchemaName);
        m_outTableBtn.setTableName(useTableName);
        m_outTableBtn.setText(DM4JResourceUtilities.getUIString("COMMON_TABLE_RESULT_NAME")+" "+useTableName);
        m_outTableBtn.addActionListener( new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                HyperlinkButtonDataSource btn = (HyperlinkButtonDataSource)event.getSource();
                btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                new OutputDataViewerFrame(btn);
                btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        });


        // Status fields come from the latest execution status only. A null handle or status throws
        // out to the constructor, leaving end time, duration, status and message unset.
        ExecutionHandle eh = m_task.getExecutionHandle();
        ExecutionStatus es = eh.getLatestStatus();
        ExecutionState  state = es.getState();

        try
        {
            //time
            java.util.Date executionTime = new Date(es.getTimestamp().getTime());
            // Formats in the default locale's short date and time style. A missing timestamp
            // throws inside this try, and the label then shows the not-available text.
            String dateAsString = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(executionTime);
            m_time.setText(dateAsString);
        }
        catch(Exception e)
        {
            m_time.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
        }
        //duration
        try
        {
            // A null duration throws on longValue, so the catch shows the not-available text
            // instead of a value.
            String dateAsString = BrowserUtils.getDuration(eh.getDurationInSeconds().longValue());
            m_duration.setText(dateAsString);
        }
        catch(Exception e)
        {
            m_duration.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
        }

        //status name from the API is not translated
        String translatable = state.name();

        m_status.setText(translatable);

        String description = es.getDescription();
        // A null description leaves the message area empty, since a text component treats null
        // text as empty.
        m_message.setText(description);
    }
}
