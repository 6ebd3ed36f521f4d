/*
 * Shows the details of one explain task in a Swing grid panel. The constructor casts the
 * superclass's task to OraExplainTask, lays out the rows in jbInit, then fills them in
 * runTimePanelLoad without any database connection. Table names are normalized: quoted names lose
 * their quotes and keep their case, while unquoted names are upper-cased. The input button opens
 * the input table in a data viewer. The result button asks the main browser frame to find the
 * explain result by its output table name.
 */
package oracle.dmt.dm4j.browser.viewer.task;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.HyperlinkButton;
import oracle.dmt.dm4j.browser.HyperlinkButtonDataSource;
import oracle.dmt.dm4j.browser.viewer.activity.OutputDataViewerFrame;
import oracle.dmt.jdm.task.OraExplainTask;

/**
 *  A detailed view of an instance of an Explain task.  The result table
 *  produced by the Explain task can be opened from this panel.
 *
 *  <p>
 *
 *  This panel contains the overall attributes of the task such
 *  as when the task was run.
 */
public class ExplainTaskDetailPanel extends TaskDetailPanel
{
  /*	
  * Constructor
  */
  public ExplainTaskDetailPanel(Task task)
  {
    // super(task) must run first, because getMiningTask() reads the task that the superclass
    // stores.
    super(task);

	try
    {
  	  // A task that is not an OraExplainTask fails this cast. The exception is only printed, so
  	  // the panel is left without rows.
  	  m_task = (OraExplainTask) getMiningTask();

      // jbInit must precede runTimePanelLoad, which writes to the m_message text area that jbInit
      // creates.
      jbInit();

	  runTimePanelLoad();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

 /**
  * Initialize the UI
  * Add the labels and button
  */
  private void jbInit()
  throws Exception
  {
    // Label and value share a row except for the input and output headings, whose hyperlink
    // buttons take their own indented row.
    int nRow = 0;
    JLabel asLabel;

    asLabel = new JLabel();
    asLabel.setText(
      DM4JResourceUtilities.getUIString("COMMON_NAME"));
    addComponent(asLabel, GriddedPanel.TOPLABELITEMINSETS, nRow, 1);
    addFilledComponent(m_name, GriddedPanel.TOPVALUEITEMINSETS, nRow++, 2, 2);

    asLabel = new JLabel();
    asLabel.setText(
      DM4JResourceUtilities.getUIString("COMMON_TYPE"));
    addComponent(asLabel, GriddedPanel.MIDLABELITEMINSETS, nRow, 1);
    addComponent(m_type, GriddedPanel.MIDVALUEITEMINSETS, nRow++, 2);

    asLabel = new JLabel();
    asLabel.setText(DM4JResourceUtilities.getUIString("COMMON_INPUT_DATA"));
    addComponent(asLabel, GriddedPanel.TOPLABELITEMINSETS, nRow++, 1);
	addComponent( m_tableBtn, GriddedPanel.MIDINDENTEDLABELITEMINSETS, nRow++, 1, 3, 
                  1, 16, 2);

    asLabel = new JLabel();
    asLabel.setText(DM4JResourceUtilities.getUIString("COMMON_OUTPUT_DATA"));
    addComponent(asLabel, GriddedPanel.TOPLABELITEMINSETS, nRow++, 1);
	addComponent(
      m_outTableBtn, GriddedPanel.MIDINDENTEDLABELITEMINSETS, nRow++, 1, 3, 
      1, 16, 2);

    asLabel = new JLabel();
    asLabel.setText(DM4JResourceUtilities.getUIString("COMMON_END_TIME"));
    addComponent(asLabel, GriddedPanel.TOPLABELITEMINSETS, nRow, 1);
    addComponent(m_time, GriddedPanel.TOPVALUEITEMINSETS, nRow++, 2);

    asLabel = new JLabel();
    asLabel.setText(DM4JResourceUtilities.getUIString("COMMON_DURATION"));
    addComponent(asLabel, GriddedPanel.MIDLABELITEMINSETS, nRow, 1);
    addComponent(m_duration, GriddedPanel.MIDVALUEITEMINSETS, nRow++, 2);

    asLabel = new JLabel();
    asLabel.setText(DM4JResourceUtilities.getUIString("COMMON_STATUS"));
    addComponent(asLabel, GriddedPanel.MIDLABELITEMINSETS, nRow, 1);
    addComponent(m_status, GriddedPanel.MIDVALUEITEMINSETS, nRow++, 2);

    asLabel = new JLabel();
    asLabel.setText(DM4JResourceUtilities.getUIString("TASK_MESSAGE"));
    asLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic(
                                   "TASK_MESSAGE"));
    addComponent(asLabel, GriddedPanel.TOPLABELITEMINSETS, nRow++, 1);
    // Read-only, word-wrapped message area inside a scroll pane, reached through the label's
    // mnemonic.
    m_message = new JTextArea(4, 10);
    m_message.setEditable(false);
    m_message.setLineWrap(true);
    m_message.setWrapStyleWord(true);
    asLabel.setLabelFor(m_message);
    JScrollPane jsp = new JScrollPane();
    jsp.getViewport().add(m_message);
    addFilledComponent(jsp, GriddedPanel.MIDLABELITEMINSETS, nRow++, 1, 2, 2, 1);
    setPreferredSize(null);
  }

  /**
  * Set the remaining attributes of the UI
  * @exception Exception Root cause of exceptions
  */
  private void runTimePanelLoad() throws Exception
  {
    final String name = m_task.getName();
    m_name.setText(name);

    // The type text is fixed for explain tasks; no model metadata is looked up.
    String type = DM4JResourceUtilities.getUIString("EXPLAIN_TASK_TYPE");
    m_type.setText(type);

  	// Two dot-separated tokens are read as schema.table. Any other count uses the connected user
  	// as the schema and the whole string as the table name.
  	final String uri = m_task.getInputData();
    StringTokenizer st = new StringTokenizer(uri, ".");

    String schemaName = null;
    String tableName = null;
    if(st.countTokens() == 2)
    {
      schemaName = st.nextToken();
      tableName = st.nextToken();
    }
    else // tableName doesn't specify schema name - use connect user schema
    {
      schemaName = DM4JConnectionManager.getUser();
      tableName = uri;
    }
    // A quoted name such as "Sales" becomes Sales, while an unquoted sales becomes SALES. This
    // matches how unquoted identifiers are stored in upper case.
    schemaName = DM4JStringUtils.isDoubleQuotedString(schemaName) ? DM4JStringUtils.trimDoubleQuotes(schemaName)
                                                       : schemaName.toUpperCase();
    tableName = DM4JStringUtils.isDoubleQuotedString(tableName) ? DM4JStringUtils.trimDoubleQuotes(tableName)
                                                       : tableName.toUpperCase();

    m_tableBtn.setSchemaName(schemaName);
    m_tableBtn.setTableName(tableName);
    m_tableBtn.setText(
      DM4JResourceUtilities.getUIString("COMMON_TABLE_NAME") + " "
      + schemaName + "." + tableName);

    m_tableBtn.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        // Uses the field rather than the event source, since this listener belongs only to
        // m_tableBtn.
        HyperlinkButtonDataSource helpbtn = m_tableBtn;
        helpbtn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        new OutputDataViewerFrame(helpbtn);
        
        helpbtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
    });

    // The output name is not split on dots; it is taken whole and normalized the same way as the
    // input names.
    final String uriout = m_task.getOutputData();
    String outTableName = DM4JStringUtils.isDoubleQuotedString(uriout) ? DM4JStringUtils.trimDoubleQuotes(uriout)
                                                            : uriout.toUpperCase();

    // The result button reuses the input table's schema, so the result table is assumed to be in
    // that schema.
    m_outTableBtn.setSchemaName(schemaName);
    m_outTableBtn.setTableName(outTableName);
    m_outTableBtn.setText(DM4JResourceUtilities.getUIString("COMMON_TABLE_RESULT_NAME") + " " + outTableName);

  	m_outTableBtn.addActionListener(new ActionListener() 
    {
      public final void actionPerformed(ActionEvent e) 
      {
		// The output name is re-read and re-normalized from the task at click time, then looked up
		// under the EXPLAIN_RESULT kind. The cursor shows wait while the search runs.
		BrowserFrame am = BrowserFrame.getMainFrame();
        HyperlinkButton hlBtn = (HyperlinkButton)e.getSource();
		hlBtn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		String name = m_task.getOutputData();
		name = DM4JStringUtils.isDoubleQuotedString(name) ? DM4JStringUtils.trimDoubleQuotes(name) : name.toUpperCase();

        am.findComponent("EXPLAIN_RESULT", name, true);
		hlBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
    });

    // Status handling matches the build panel: a missing timestamp or duration falls back to the
    // not-available text, and the state's constant name and the raw description are shown.
    final ExecutionHandle handle = m_task.getExecutionHandle();
    final ExecutionStatus status = handle.getLatestStatus();
    final ExecutionState state = status.getState();
    Date date;
    try
    {
      date = new Date(status.getTimestamp().getTime());
  	  final String datestr =
        (DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                        DateFormat.SHORT)).format(date);
      m_time.setText(datestr);
    }
    catch(Exception e)
    {
  	m_time.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
    }

    try
    {
  	  final String durationstr = BrowserUtils.getDuration(handle.getDurationInSeconds().longValue());
  	  m_duration.setText(durationstr);
	}
    catch(Exception e)
    {
  	  m_duration.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
    }

  	m_status.setText(state.name());
  	final String description = status.getDescription();
  	m_message.setText(description);
  }

  /*	
  * UI Objects
  */
  /** Label to hold the name of the task */
  private JLabel m_name = new JLabel();

  /** Label to hold the type of the task */
  private JLabel m_type = new JLabel();

  /** Hyperlink button to the table that was used as input to the task */
  private HyperlinkButtonDataSource m_tableBtn = new HyperlinkButtonDataSource(); 

  /** Hyperlink button to the table that contains the explain results */
  private HyperlinkButtonDataSource m_outTableBtn = new HyperlinkButtonDataSource(); 

  /** Label to display the time that the task has finished **/
  private JLabel m_time = new JLabel();

  /** Label to display the duration of the task */
  private JLabel m_duration = new JLabel();

  /** Tag that holds the status of the task upon completion*/
  private JLabel m_status = new JLabel();

  /** Text area to display any messages regarding the execution of the task */
  private JTextArea m_message = null;

  /** The actual instance of the explain task */
  private OraExplainTask m_task = null;
}
