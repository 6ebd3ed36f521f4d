/*
 * Detail panel for a test task. The constructor opens a database connection, casts the
 * superclass's task to TestTask, lays out label and value rows in jbInit, fills them in
 * runTimePanelLoad, and closes the connection. The filled values are the task name, a type label
 * refined by the model's mining function, and hyperlink buttons that open viewers for the model,
 * the test data table and the test metrics result. They also include the latest execution status's
 * time, duration, state and message. Any exception during construction is printed, and the fields
 * it would have filled stay empty.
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
import javax.datamining.supervised.TestTask;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.HyperlinkButtonDataSource;
import oracle.dmt.dm4j.browser.HyperlinkButtonMiningResult;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.activity.MiningResultViewerFrame;
import oracle.dmt.dm4j.browser.viewer.activity.OutputDataViewerFrame;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.jdm.supervised.OraTestTask;

public class TestTaskDetailPanel extends TaskDetailPanel
{
  private JLabel m_name = new JLabel();
  private JLabel m_type = new JLabel();  
  /**
   * model name hyperlink button
   */
  private HyperlinkButtonMiningResult m_modelNameBtn = new HyperlinkButtonMiningResult();
  /**
   * test data schema name and table name 
   */
  private HyperlinkButtonDataSource m_tableBtn = new HyperlinkButtonDataSource();
  /**
   * result table name hyperlink button
   */
  private HyperlinkButtonMiningResult m_resultNameBtn = new HyperlinkButtonMiningResult();
  /**
   * job finish date and time
   */
  private JLabel m_time = new JLabel();
  private JLabel m_duration = new JLabel();
  private JLabel m_status = new JLabel();
  private JTextArea m_message = null;
  /**
   * Set once in the constructor; runTimePanelLoad and the metrics button's listener both read it.
   */
  private TestTask m_task = null;
  /**
   * These three values are read by the model button's listener when it is clicked, so it uses
   * whatever runTimePanelLoad last stored here.
   */
  private String m_modelName = null;
  private String m_modelType = null;
  private String m_algType = null; 
  /**
   * Starts as the generic test label and is replaced only for classification or clustering models.
   */
  private String m_taskType = null;
  private String m_settingsName = null;
  JScrollPane m_messagePanel = new JScrollPane();

  public TestTaskDetailPanel(Task m)
  {
    super(m);

    Connection con = null; 
    try
    {
      con = DM4JConnectionManager.getDbConnection();
      
      // The cast comes before jbInit, so if it fails the panel gets no components at all.
      m_task = (TestTask)getMiningTask();
      jbInit();     
      // The connection is used here only for the model metadata lookups.
      runTimePanelLoad(con);  
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      // Closing happens even after a failure; errors from close are ignored.
      try { if(con != null) con.close(); }catch (Exception e) { }
    }
  }

  //Component initialization
  private void jbInit() throws Exception
  {
    // Row counter: a label and value pair share one row because only the value call advances y,
    // while headings and buttons each take their own row; name is row 0, type row 1, the input
    // heading row 2, the model button row 3.
    int y = 0;
    
    JLabel nameLabel = new JLabel();
    nameLabel.setText(DM4JResourceUtilities.getUIString("COMMON_NAME"));
    addComponent(nameLabel, GriddedPanel.TOPLABELITEMINSETS, y, 1);
    addFilledComponent(m_name, GriddedPanel.TOPVALUEITEMINSETS, y++, 2, 2);
    
    JLabel typeLabel = new JLabel();
    typeLabel.setText(DM4JResourceUtilities.getUIString("COMMON_TYPE"));
    addComponent(typeLabel, GriddedPanel.MIDLABELITEMINSETS, y, 1);
    addComponent(m_type, GriddedPanel.MIDVALUEITEMINSETS, y++, 2);    
    
    JLabel inputDataLabel = new JLabel();
    inputDataLabel.setText(DM4JResourceUtilities.getUIString("COMMON_INPUT_DATA"));
    addComponent(inputDataLabel, GriddedPanel.TOPLABELITEMINSETS, y++, 1);
    // The hyperlink buttons span three columns and stretch horizontally.
    addComponent(m_modelNameBtn, GriddedPanel.MIDINDENTEDLABELITEMINSETS, y++, 1, 3, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL);
    addComponent(m_tableBtn, GriddedPanel.MIDINDENTEDLABELITEMINSETS, y++, 1, 3, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL); 
    
    JLabel outputDataLabel = new JLabel();
    outputDataLabel.setText(DM4JResourceUtilities.getUIString("COMMON_OUTPUT_DATA"));
    addComponent(outputDataLabel, GriddedPanel.TOPLABELITEMINSETS, y++, 1);
    addComponent(m_resultNameBtn, GriddedPanel.MIDINDENTEDLABELITEMINSETS, y++, 1, 3, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL);     

    JLabel endTimeLabel = new JLabel();
    endTimeLabel.setText(DM4JResourceUtilities.getUIString("COMMON_END_TIME"));
    addComponent(endTimeLabel, GriddedPanel.TOPLABELITEMINSETS, y, 1);
    addComponent(m_time, GriddedPanel.TOPVALUEITEMINSETS, y++, 2);
    
    JLabel durationLabel = new JLabel();
    durationLabel.setText(DM4JResourceUtilities.getUIString("COMMON_DURATION"));
    addComponent(durationLabel, GriddedPanel.MIDLABELITEMINSETS, y, 1);
    addComponent(m_duration, GriddedPanel.MIDVALUEITEMINSETS, y++, 2);    
    
    JLabel statusLabel = new JLabel();
    statusLabel.setText(DM4JResourceUtilities.getUIString("COMMON_STATUS"));
    addComponent(statusLabel, GriddedPanel.MIDLABELITEMINSETS, y, 1);
    addComponent(m_status, GriddedPanel.MIDVALUEITEMINSETS, y++, 2);    

    JLabel messageLabel = new JLabel();
    messageLabel.setText(DM4JResourceUtilities.getUIString("TASK_MESSAGE"));
    messageLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("TASK_MESSAGE"));
    addComponent(messageLabel, GriddedPanel.TOPLABELITEMINSETS, y++, 1);
    m_message = new JTextArea(4, 10);
    m_message.setEditable(false); 
    m_message.setLineWrap(true);
    m_message.setWrapStyleWord(true);
    messageLabel.setLabelFor(m_message);
    JScrollPane messageScrollPane = new JScrollPane();
    messageScrollPane.getViewport().add(m_message);
    addFilledComponent(messageScrollPane, GriddedPanel.MIDLABELITEMINSETS, y++, 1, 2, 2, GridBagConstraints.BOTH);

    // A null preferred size makes Swing compute it from the layout again rather than from a fixed
    // value.
    setPreferredSize(null);
  }

  private void runTimePanelLoad(Connection con) throws Exception
  {
    BrowserUtils.getBundleInstance();
    
    String taskName = m_task.getName();
    m_name.setText(taskName);
    
    // Upper-cased before the metadata lookups; the same form is shown on the button and passed to
    // the model viewer.
    m_modelName = m_task.getModelName().toUpperCase();
    m_taskType = DM4JResourceUtilities.getUIString("TEST_TASK_TYPE");
    
    // If a lookup throws, or the model type comes back null so that equals throws, the generic
    // test task label is kept.
    try 
    {
      DMEMetadata metaData = DMEMetadata.getInstance();
      m_modelType = metaData.getModelType(con, m_modelName);
      m_algType = metaData.getModelAlgoType(con, m_modelName);
      
      if(m_modelType.equals("CLASSIFICATION"))
      {
        m_taskType = DM4JResourceUtilities.getUIString("TEST_TASK_TYPE_CLASSIFICATION");
      }
      else if(m_modelType.equals("CLUSTERING"))
      {
        m_taskType = DM4JResourceUtilities.getUIString("TEST_TASK_TYPE_CLUSTERING");
      }
    }
    catch (Exception e3)
    {

    }            
    m_type.setText(m_taskType);
    
    m_modelNameBtn.setText(DM4JResourceUtilities.getUIString("COMMON_MODEL_NAME")+" "+ m_modelName);
    // The listener builds a leaf from the model name and the leaf type mapped from the algorithm
    // and mining function; if that fails it prints the error and opens nothing, otherwise it
    // attaches the leaf to the button and builds the viewer from it.
    m_modelNameBtn.addActionListener(new java.awt.event.ActionListener()
                                           {
                                             public final void actionPerformed(java.awt.event.ActionEvent e)
                                             {
                                               HyperlinkButtonMiningResult btn = null;
                                               LeafNodeData modelLeaf = null;
                                               try
                                               {
                                                  modelLeaf = new LeafNodeData(m_modelName, 
                                               DMEMetadata.mapAlgTypeToLeafNodeType(m_algType, m_modelType));
                                               }
                                               catch (Exception expr)
                                               {
                                                  expr.printStackTrace();
                                                  return;
                                               }
                                               btn = (HyperlinkButtonMiningResult)e.getSource();
                                               btn.setLeafNodeData(modelLeaf);   
                                               MiningResultViewerFrame resultFrame = new MiningResultViewerFrame(btn);
                                             }
                                           }); 
    
    BrowserFrame frame = BrowserFrame.getMainFrame();
    // The cast to OraTestTask gives access to the test data URI.
    String testDataName = ((OraTestTask)m_task).getTestData().getURI();
    // A URI such as SCOTT.SALES splits into schema SCOTT and table SALES; any other token count,
    // including a bare name, keeps the whole string as the table and takes the schema from the
    // connected user.
    StringTokenizer tokens = new StringTokenizer(testDataName, "."); 
    String schema = null;
    String table = null;
    if(tokens.countTokens() == 2)
    {
      schema = tokens.nextToken();
      table = tokens.nextToken();
    }
    else
    {
      schema = DM4JConnectionManager.getUser();
      table = testDataName;
    }
    
    // Double-quoted parts go through trimDoubleQuotes, and unquoted parts are upper-cased; with
    // "Mixed".sales the schema becomes Mixed and the table SALES.
    if(DM4JStringUtils.isDoubleQuotedString(schema))
    {
      schema = DM4JStringUtils.trimDoubleQuotes(schema);
    }
    else
    {
      schema = schema.toUpperCase();
    }
    
    if(DM4JStringUtils.isDoubleQuotedString(table))
    {
      table = DM4JStringUtils.trimDoubleQuotes(table);
    }
    else
    {
      table = table.toUpperCase();
    }    
     
    // The button keeps the schema and table so that OutputDataViewerFrame can read them from it
    // when clicked.
    m_tableBtn.setSchemaName(schema);
    m_tableBtn.setTableName(table);
    m_tableBtn.setText(DM4JResourceUtilities.getUIString("COMMON_TABLE_NAME")+" "+ schema+"."+table);
    m_tableBtn.addActionListener(new java.awt.event.ActionListener()
                                           {
                                             public final void actionPerformed(java.awt.event.ActionEvent e)
                                             {
                                               HyperlinkButtonDataSource btn = (HyperlinkButtonDataSource)e.getSource();
                                               // The wait cursor covers construction of the viewer
                                               // frame on the event thread; the hand cursor is
                                               // restored afterwards.
                                               btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                               OutputDataViewerFrame resultFrame = new OutputDataViewerFrame(btn);
                                               btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                                             }
                                           });

    // The metrics name is shown as returned, not upper-cased; the listener reads it again from
    // m_task when clicked.
    String testMetricsName = m_task.getTestMetricsName();
    m_resultNameBtn.setText(DM4JResourceUtilities.getUIString("COMMON_TABLE_RESULT_NAME")+" "+ testMetricsName);
    m_resultNameBtn.addActionListener(new java.awt.event.ActionListener()
                                           {
                                             public final void actionPerformed(java.awt.event.ActionEvent e)
                                             {
                                               HyperlinkButtonMiningResult btn = (HyperlinkButtonMiningResult)e.getSource();
                                               btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
                                               LeafNodeData metricLeaf = null;
                                               try
                                               {
                                                 // The fixed leaf type TEST_METRIC_RESULT tells the
                                                 // viewer which kind of result to open.
                                                 metricLeaf = new LeafNodeData(m_task.getTestMetricsName(), "TEST_METRIC_RESULT");
                                               }
                                               catch (Exception expr)
                                               {
                                                 expr.printStackTrace();
                                                 return;
                                               }                                               
                                               
                                               btn.setLeafNodeData(metricLeaf); 
                                               MiningResultViewerFrame resultFrame = new MiningResultViewerFrame(btn);                                               
                                               btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                                             }
                                           });      
    
    // Get state, message, date and time. 
    ExecutionHandle result = m_task.getExecutionHandle();    
    // The latest status provides the timestamp, state and message, while the duration comes from
    // the handle itself.
    ExecutionStatus execStatus = result.getLatestStatus();
    ExecutionState state = execStatus.getState();
    
      //set the finished date and time
    try
    {
      // Formatted as a short date and short time in the default locale; any exception, for example
      // from a null timestamp, shows the not-available text instead.
      Date date = new Date(execStatus.getTimestamp().getTime());
      String dateTimeString = DateFormat.getDateTimeInstance(
                                   	                                  DateFormat.SHORT, 
                                   	                                  DateFormat.SHORT).format(date);
       m_time.setText(dateTimeString);
    }
    catch (Exception e)
    {
       m_time.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
    } 
    
      //fill in duration
    try
    {
      // A null duration makes longValue throw, which leads to the not-available text.
      long duration = result.getDurationInSeconds().longValue();      
       String durationString = BrowserUtils.getDuration(duration);
       m_duration.setText(durationString);
    }
    catch (Exception e)
    {
       m_duration.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
    } 
    
    // Shows the enum constant's name for the state.
    String statusString = state.name();
    m_status.setText(statusString); 
    
    String execMessage = execStatus.getDescription();
    m_message.setText(execMessage);     
  }
}
