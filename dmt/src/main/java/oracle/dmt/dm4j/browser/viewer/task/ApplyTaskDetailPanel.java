/*
 * Builds a read-only detail panel for a data mining apply task. The constructor opens a database
 * connection, lays out the labels and hyperlink buttons in jbInit, and fills them in
 * runTimePanelLoad, closing the connection in finally. The model's algorithm, read from database
 * metadata, chooses both the task type shown and a model-type key that the model button hands to a
 * result viewer. The input and output table buttons carry schema and table names and open a data
 * viewer when clicked. End time, duration, state and message come from the task's latest execution
 * status.
 */
package oracle.dmt.dm4j.browser.viewer.task;

import java.awt.Cursor;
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
import javax.datamining.task.apply.ApplyTask;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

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
import oracle.dmt.jdm.task.apply.OraDataSetApplyTask;

// Panel to show the Apply Task Detail
public class ApplyTaskDetailPanel extends TaskDetailPanel
{
  //Panel Components
  private JLabel              m_name = new JLabel();
  private JLabel              m_type = new JLabel();
  private HyperlinkButtonMiningResult m_modelNameBtn = new HyperlinkButtonMiningResult();
  private HyperlinkButtonDataSource m_tableBtn   = new HyperlinkButtonDataSource();
  private HyperlinkButtonDataSource   m_outTableBtn   = new HyperlinkButtonDataSource();
  private JLabel              m_time = new JLabel();
  private JLabel              m_duration = new JLabel();
  private JLabel              m_status = new JLabel();
  /**
   * Created by jbInit, so it stays null until the layout has been built.
   */
  private JTextArea           m_message = null;
  private javax.datamining.task.apply.
  ApplyTask             m_task = null;
  /**
   * Stays null when the algorithm matches no branch or the metadata lookup throws, and the model
   * button's listener still passes it on as is.
   */
  private String              m_modelType = null;
  private String              m_modelName = null;

  /**
   * Constructor for ApplyTaskDetailPanel
   * @param task
   */

  public ApplyTaskDetailPanel(Task task)
  {
    super(task);
    Connection conn   = null;
    try
    {
      // This connection is only used for the metadata lookups in runTimePanelLoad, and the finally
      // block closes it whether or not loading succeeds.
      conn = DM4JConnectionManager.getDbConnection();
      m_task = (ApplyTask)getMiningTask();
      // jbInit must run first because runTimePanelLoad writes into m_message, which jbInit
      // creates; in the other order the message text would throw a NullPointerException.
      jbInit();

      runTimePanelLoad(conn);

    }
    catch(Exception ex)
    {
      // Any failure is only printed, so the panel still appears with whatever fields were set
      // before the exception.
      ex.printStackTrace();
    }
    finally
    {
      if (conn!=null)
      {
        try
        {
          conn.close();
        }
        catch (Exception e)
        {
          // Do nothing
        }
      }
    }
  }

  private void jbInit()
     throws Exception
  {
    // A label and its value share one row, so only the second call advances the counter; headers
    // and buttons take their own rows. Name is row 0, type 1, input header 2, model 3, input table
    // 4, output header 5, output table 6, end time 7, duration 8, status 9, message label 10,
    // message pane 11.
    int row = 0;

    JLabel nameLbl = new JLabel();
    nameLbl.setText(DM4JResourceUtilities.getUIString("COMMON_NAME"));
    addComponent(nameLbl, GriddedPanel.TOPLABELITEMINSETS, row, 1);
    addFilledComponent(m_name, GriddedPanel.TOPVALUEITEMINSETS, row++, 2, 2);

    JLabel typeLbl = new JLabel();
    typeLbl.setText(DM4JResourceUtilities.getUIString("COMMON_TYPE"));
    addComponent(typeLbl, GriddedPanel.MIDLABELITEMINSETS, row, 1);
    addComponent(m_type, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);

    JLabel inputDataLbl = new JLabel();
    inputDataLbl.setText(DM4JResourceUtilities.getUIString("COMMON_INPUT_DATA"));
    addComponent(inputDataLbl, GriddedPanel.TOPLABELITEMINSETS,
                  row++, 1);
    addComponent(m_modelNameBtn, GriddedPanel.MIDINDENTEDLABELITEMINSETS,
                  row++, 1, 3, 1, 16, 2);
    addComponent(m_tableBtn, GriddedPanel.MIDINDENTEDLABELITEMINSETS,
                  row++, 1, 3, 1, 16, 2);

    JLabel outputDataLbl = new JLabel();
    outputDataLbl.setText(DM4JResourceUtilities.getUIString("COMMON_OUTPUT_DATA"));
    addComponent(outputDataLbl, GriddedPanel.TOPLABELITEMINSETS,
                  row++, 1);
    addComponent(m_outTableBtn, GriddedPanel.MIDINDENTEDLABELITEMINSETS,
                  row++, 1, 3, 1, 16, 2);

    JLabel timeLbl = new JLabel();
    timeLbl.setText(DM4JResourceUtilities.getUIString("COMMON_END_TIME"));
    addComponent(timeLbl, GriddedPanel.TOPLABELITEMINSETS, row, 1);
    addComponent(m_time, GriddedPanel.TOPVALUEITEMINSETS, row++, 2);

    JLabel durationLbl = new JLabel();
    durationLbl.setText(DM4JResourceUtilities.getUIString("COMMON_DURATION"));
    addComponent(durationLbl, GriddedPanel.MIDLABELITEMINSETS, row, 1);
    addComponent(m_duration, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);

    JLabel statusLbl = new JLabel();
    statusLbl.setText(DM4JResourceUtilities.getUIString("COMMON_STATUS"));
    addComponent(statusLbl, GriddedPanel.MIDLABELITEMINSETS, row, 1);
    addComponent(m_status, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);

    JLabel messageLbl = new JLabel();
    messageLbl.setText(DM4JResourceUtilities.getUIString("TASK_MESSAGE"));
    messageLbl.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("TASK_MESSAGE"));
    addComponent(messageLbl, GriddedPanel.TOPLABELITEMINSETS, row++, 1);

    // The area starts at 4 rows by 10 columns and wraps at word boundaries. Its scroll pane
    // handles longer status descriptions.
    m_message = new JTextArea(4, 10);
    m_message.setEditable(false);
    m_message.setLineWrap(true);
    m_message.setWrapStyleWord(true);
    messageLbl.setLabelFor(m_message);

    JScrollPane taskPane = new JScrollPane();
    taskPane.getViewport().add(m_message);
    addFilledComponent(taskPane, GriddedPanel.MIDLABELITEMINSETS ,
                  row++, 1 , 2 , 2 , 1);

    // Clearing the preferred size lets Swing compute it again from the layout instead of using a
    // fixed value.
    setPreferredSize(null);
  }

  private void runTimePanelLoad(Connection conn)
     throws Exception
  {
    //Load the UI Resource Bundle
    BrowserUtils.getBundleInstance();
    String name   = m_task.getName();
    m_name.setText(name);

    // The name is upper-cased before the metadata lookup and the display; a null model name throws
    // here, and the constructor catches it.
    m_modelName   = m_task.getModelName().toUpperCase();
    // This generic label survives whenever no classification or clustering branch replaces it, for
    // example for NONNEGATIVE_MATRIX_FACTOR or SVM regression models.
    String type = DM4JResourceUtilities.getUIString("APPLY_TASK_TYPE");
    try
    {
      DMEMetadata metaData = DMEMetadata.getInstance();
      String algoType = metaData.getModelAlgoType(conn, m_modelName);
      // A null algorithm type makes equals throw, and the catch below then keeps the generic type
      // and leaves m_modelType null.
      if (algoType.equals("ADAPTIVE_BAYES_NETWORK"))
      {
        m_modelType = "ABN_MODEL";
        type = DM4JResourceUtilities.getUIString("APPLY_TASK_TYPE_CLASSIFICATION");
      }
      else if (algoType.equals("NAIVE_BAYES"))
      {
        m_modelType = "NB_MODEL";
        type = DM4JResourceUtilities.getUIString("APPLY_TASK_TYPE_CLASSIFICATION");
      }
      else if (algoType.equals("SUPPORT_VECTOR_MACHINES"))
      {
        // SVM models are split by their mining function: CLASSIFICATION gets the classification
        // key and label, and every other function gets the regression key with the generic label.
        if (metaData.getModelType(conn, m_modelName).equals("CLASSIFICATION"))
        {
          m_modelType = "SVM_CLASSIFICATION_MODEL";
          type = DM4JResourceUtilities.getUIString("APPLY_TASK_TYPE_CLASSIFICATION");
        }
        else
        {
          m_modelType = "SVM_REGRESSION_MODEL";
        }
      }
      else if (algoType.equals("ONE_CLASS_SVM"))
      {
        m_modelType = "SVM_ONE_CLASS_MODEL";
        type = DM4JResourceUtilities.getUIString("APPLY_TASK_TYPE_CLASSIFICATION");
      }
      else if (algoType.equals("DECISION_TREE"))
      {
        m_modelType = "DT_MODEL";
        type = DM4JResourceUtilities.getUIString("APPLY_TASK_TYPE_CLASSIFICATION");
      }
      else if (algoType.equals("KMEANS"))
      {
        m_modelType = "CLUSTERING_KMEANS_MODEL";
        type = DM4JResourceUtilities.getUIString("APPLY_TASK_TYPE_CLUSTERING");
      }
      else if (algoType.equals("O_CLUSTER"))
      {
        m_modelType = "CLUSTERING_OCLUSTER_MODEL";
        type = DM4JResourceUtilities.getUIString("APPLY_TASK_TYPE_CLUSTERING");
      }
      else if (algoType.equals("NONNEGATIVE_MATRIX_FACTOR"))
      {
        m_modelType = "NMF_MODEL";
      }
    }
    catch(Exception ex)
    {
      // Keep the generic apply task type
    }
    m_type.setText(type);
    m_modelNameBtn.setText(DM4JResourceUtilities.getUIString("COMMON_MODEL_NAME") +
                       " " + m_modelName );
    // The node is built at click time from m_modelName and m_modelType as they stand then.
    m_modelNameBtn.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent actionEvent)
        {
          LeafNodeData node = null;
          try
          {
            // If the node cannot be built, the click ends after printing the trace and no viewer
            // opens.
            node = new LeafNodeData(m_modelName, m_modelType);
          }
          catch(Exception ex)
          {
            ex.printStackTrace();
            return;
          }
          HyperlinkButtonMiningResult selectedButton =
               (HyperlinkButtonMiningResult)actionEvent.getSource();
          // The viewer reads the node from the button, so the node is attached before the frame is
          // constructed.
          selectedButton.setLeafNodeData(node);
          MiningResultViewerFrame viewer = new MiningResultViewerFrame(selectedButton);
         }
     });

    // Table Button details
    String testData = (((OraDataSetApplyTask)m_task).getApplyData()).getURI();
    // The URI is split on dots: "SCOTT.CUSTOMERS" gives schema SCOTT and table CUSTOMERS.
    // "CUSTOMERS" is one token, so the current user becomes the schema and the whole string is the
    // table; any other count, such as three parts, takes that same fallback.
    StringTokenizer tokenizer = new StringTokenizer(testData, ".");
    int count = tokenizer.countTokens();
    String schemaName = null;
    String tableName  = null;
    if (count==2)
    {
      schemaName = tokenizer.nextToken();
      tableName  = tokenizer.nextToken();
    }
    else
    {
      schemaName = DM4JConnectionManager.getUser();
      tableName  = testData;
    }
    // Quotes are trimmed only after splitting, so a dot inside a quoted name still splits it into
    // separate tokens.
    schemaName = DM4JStringUtils.trimDoubleQuotes(schemaName);
    tableName  = DM4JStringUtils.trimDoubleQuotes(tableName);
    m_tableBtn.setSchemaName(schemaName);
    m_tableBtn.setTableName(tableName);
    m_tableBtn.setText(DM4JResourceUtilities.getUIString("COMMON_TABLE_NAME") +
                       " " + schemaName + "." + tableName);
    // The listener refers to the field rather than the event source, which gives the same button
    // either way.
    m_tableBtn.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent actionEvent)
        {
          HyperlinkButtonDataSource selectedButton =
               m_tableBtn;
          // The wait cursor covers the time spent building the viewer frame, and then the hand
          // cursor is put back.
          selectedButton.setCursor(
              Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          OutputDataViewerFrame outFrame = new OutputDataViewerFrame(selectedButton);
          selectedButton.setCursor(
              Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
         }
      });

    // Output table button details
    {
      OraDataSetApplyTask task = (OraDataSetApplyTask)m_task;
      // The output table is always placed under the current user, and its destination is used
      // whole without the dot splitting applied to the input.
      String schemaName2 =DM4JConnectionManager.getUser();
      String tableName2  = task.getApplyOutputDestination();
      schemaName2 = DM4JStringUtils.trimDoubleQuotes(schemaName2);
      tableName2  = DM4JStringUtils.trimDoubleQuotes(tableName2);
      m_outTableBtn.setSchemaName(schemaName2);
      m_outTableBtn.setTableName(tableName2);
      m_outTableBtn.setText(DM4JResourceUtilities.getUIString("COMMON_TABLE_NAME") +
                         " " + schemaName2 + "." + tableName2);
      m_outTableBtn.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent actionEvent)
        {
          HyperlinkButtonDataSource selectedButton =
               m_outTableBtn;
          selectedButton.setCursor(
              Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          OutputDataViewerFrame outFrame = new OutputDataViewerFrame(selectedButton);
          selectedButton.setCursor(
              Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
      });
    }

    // The latest status supplies the timestamp, state and description used below; a failure here
    // is not caught locally and ends loading in the constructor's catch.
    ExecutionHandle execHandle = m_task.getExecutionHandle();
    ExecutionStatus status = execHandle.getLatestStatus();
    ExecutionState state = status.getState();

    try
    {
       // A missing timestamp throws here and falls back to the "not available" text. Otherwise it
       // is formatted as a short date and time in the default locale.
       Date taskTime = new Date(status.getTimestamp().getTime());
       String compTime = DateFormat.getDateTimeInstance(
       DateFormat.SHORT, DateFormat.SHORT).format(taskTime);

       m_time.setText(compTime);

    }
    catch(Exception e)
    {
      m_time.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
    }
    //Set duration
    try
    {
      // A null duration throws on longValue and is caught, showing the "not available" text;
      // otherwise the seconds are formatted by BrowserUtils.
      long duration = execHandle.getDurationInSeconds().longValue();
      String time  = BrowserUtils.getDuration(duration);
      m_duration.setText(time);

    }
    catch(Exception ex)
    {
      m_duration.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
    }
    //Set Status
    String stateName = state.name();
    m_status.setText(stateName);

    // Set message Text
    String message = status.getDescription();
    // A null description clears the text area rather than throwing.
    m_message.setText(message);

  }
}
