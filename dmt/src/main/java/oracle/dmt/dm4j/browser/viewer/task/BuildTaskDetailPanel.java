/*
 * Shows the details of one build task in a Swing grid panel. The constructor opens a database
 * connection, casts the superclass's task to BuildTask, lays out the rows in jbInit, fills them in
 * runTimePanelLoad and then closes the connection. runTimePanelLoad reads the model's algorithm
 * from database metadata and maps it to a model-type key and a task-type label. The model button
 * later passes that key and the model name to the mining result viewer, and the input button opens
 * the build table in a data viewer. End time, duration, state and message come from the task's
 * latest execution status.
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
import javax.datamining.task.BuildTask;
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
import oracle.dmt.jdm.task.OraBuildTask;

/**
 * A detailed view of an instance of a Build task.  Models that are built by 
 * the BuildTask can be displayed in this panel.
 *
 *  <p>
 *
 *  This panel contains the overall attributes of the task such
 *  as when the task was run.
 */
public class BuildTaskDetailPanel extends TaskDetailPanel 
{
  /*	
  * Constructor
  */
  public BuildTaskDetailPanel(Task task) 
  {
    // super(task) must run first, because getMiningTask() below reads the task that the superclass
    // stores.
    super(task);

	Connection con = null;
     
    try
    {
      // Get database connection
      con = DM4JConnectionManager.getDbConnection();

  	  // A task that is not a BuildTask throws ClassCastException here. The catch below then prints
  	  // it and jbInit never runs, so the panel has no rows.
  	  m_task = (BuildTask) getMiningTask();

      // jbInit must come before runTimePanelLoad because it creates m_message, which
      // runTimePanelLoad writes at its end; the other components are created by field
      // initializers.
      jbInit();

	  runTimePanelLoad(con);
    }
    catch(Exception ex)
    {
      // A failure part way through runTimePanelLoad is only printed: labels set before it keep
      // their text and the rest stay blank.
      ex.printStackTrace();
    }
    finally
    {
      // The connection is needed only for the metadata lookups during construction, so it is
      // closed here whether loading succeeded or not; errors from close are ignored.
      if(con != null)
      {
        try
        {
          con.close();
        }
        catch (Exception e)
        {
        }
      }
    }
  }

 /**
  * Initialize UI of panel components.
  * Add the labels and button.
  */
  private void jbInit()
  throws Exception
  {
    // Where a label and its value share a row, nRow advances on the value. The input and output
    // headings advance on the label itself, so each hyperlink button gets its own indented row
    // below its heading.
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
      m_modelNameBtn, GriddedPanel.MIDINDENTEDLABELITEMINSETS, nRow++, 1, 3, 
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
    // The text area is 4 rows by 10 columns, read-only and word-wrapped, and sits in a scroll pane
    // so a long status description can scroll.
    m_message = new JTextArea(4, 10);
    m_message.setEditable(false);
    m_message.setLineWrap(true);
    m_message.setWrapStyleWord(true);
    // Binding the label to the text area makes the label's mnemonic key move focus to the message.
    asLabel.setLabelFor(m_message);
    JScrollPane jsp = new JScrollPane();
    jsp.getViewport().add(m_message);
    addFilledComponent(jsp, GriddedPanel.MIDLABELITEMINSETS, nRow++, 1, 2, 2, 1);
    // Passing null drops any fixed preferred size, so Swing computes it from the components just
    // added.
    setPreferredSize(null);
  }

 /**
  * Load the rest of the component attributes, such as model and table
  * information.
  *
  * @param con the database connection used to look up model metadata
  * @exception Exception Any caught exceptions from the relational
  * interface.
  */
  private void runTimePanelLoad(Connection con) throws Exception
  {
    BrowserUtils.getBundleInstance();

    final String name = m_task.getName();
    m_name.setText(name);

  	// The upper-cased name is used for the metadata lookups, the button text and the LeafNodeData
  	// built on click. A null model name throws here, and that exception reaches the constructor's
  	// catch.
  	m_modelName = m_task.getModelName().toUpperCase();
    // s starts as the generic build label. Only the branches that know the mining function replace
    // it, so SVM regression, NMF, any unlisted algorithm or a failed lookup keep the generic text.
    String s = DM4JResourceUtilities.getUIString("BUILD_TASK_TYPE");

  try
  {
  
    // Any exception in this block, including a null algoName failing on equals, is swallowed by
    // the empty catch below. m_modelType then stays null and s stays generic.
    DMEMetadata metaData = DMEMetadata.getInstance();
    String algoName = metaData.getModelAlgoType(con, m_modelName);

  	if (algoName.equals("ADAPTIVE_BAYES_NETWORK"))
    {
  	  m_modelType = "ABN_MODEL";
      s = DM4JResourceUtilities.getUIString("BUILD_TASK_TYPE_CLASSIFICATION");
    }
  	else if (algoName.equals("NAIVE_BAYES"))
    {
 	  m_modelType = "NB_MODEL";
      s = DM4JResourceUtilities.getUIString("BUILD_TASK_TYPE_CLASSIFICATION");
    }
  	else if (algoName.equals("SUPPORT_VECTOR_MACHINES"))
    {
  	  // For SVM the algorithm alone does not tell the function apart. The model type
  	  // "CLASSIFICATION" selects the classification key, and any other value is treated as
  	  // regression.
  	  if (metaData.getModelType(con, m_modelName).equals("CLASSIFICATION"))
      {
  	    m_modelType = "SVM_CLASSIFICATION_MODEL";
        s = DM4JResourceUtilities.getUIString("BUILD_TASK_TYPE_CLASSIFICATION");
      }
  	  else
  	    m_modelType = "SVM_REGRESSION_MODEL";
    }
  	else if (algoName.equals("ONE_CLASS_SVM"))
    {
  	  m_modelType = "SVM_ONE_CLASS_MODEL";
      s = DM4JResourceUtilities.getUIString("BUILD_TASK_TYPE_CLASSIFICATION");
   }
  	else if (algoName.equals("DECISION_TREE"))
    {
  	  m_modelType = "DT_MODEL";
      s = DM4JResourceUtilities.getUIString("BUILD_TASK_TYPE_CLASSIFICATION");
    }
  	else if (algoName.equals("KMEANS"))
    {
  	  m_modelType = "CLUSTERING_KMEANS_MODEL";
      s = DM4JResourceUtilities.getUIString("BUILD_TASK_TYPE_CLUSTERING");
    }
  	else if (algoName.equals("O_CLUSTER"))
    {
  	  m_modelType = "CLUSTERING_OCLUSTER_MODEL";
      s = DM4JResourceUtilities.getUIString("BUILD_TASK_TYPE_CLUSTERING");
    }
  	else if (algoName.equals("APRIORI_ASSOCIATION_RULES"))
    {
  	  m_modelType = "ASSOCIATION_RULES_MODEL";
      s = DM4JResourceUtilities.getUIString("BUILD_TASK_TYPE_ASSOCIATION");
    }
  	else if (algoName.equals("MINIMUM_DESCRIPTION_LENGTH"))
    {
  	  m_modelType = "ATTRIBUTE_IMPORTANCE_MODEL";
      s = DM4JResourceUtilities.getUIString("BUILD_TASK_TYPE_ATTRIBUTE");
    }
  	else if (algoName.equals("NONNEGATIVE_MATRIX_FACTOR"))
    {
  	  m_modelType = "NMF_MODEL";
    }
  }
  catch(Exception e)
  {}

  	m_type.setText(s);

  	m_modelNameBtn.setText(
      DM4JResourceUtilities.getUIString("COMMON_MODEL_NAME") + " " + m_modelName);
  	// The LeafNodeData is built on each click from the current m_modelName and m_modelType. If its
  	// constructor throws, the error is printed and the click does nothing.
  	m_modelNameBtn.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        
		LeafNodeData tmpData = null;
  		try
        {
  		  tmpData = new LeafNodeData(m_modelName, m_modelType);
        }
  		catch(Exception excep)
        {
  		  excep.printStackTrace();
  		  return;
        }

  		// The cast holds because this listener is attached only to m_modelNameBtn, which is a
  		// HyperlinkButtonMiningResult.
  		HyperlinkButtonMiningResult helpbtn = (HyperlinkButtonMiningResult)e.getSource();
		helpbtn.setLeafNodeData(tmpData);

        new MiningResultViewerFrame(helpbtn);
      }
    });

  	// The build data URI is split on dots. Exactly two tokens mean schema.table, so
  	// SCOTT.CUSTOMERS gives schema SCOTT and table CUSTOMERS. Any other count, such as CUSTOMERS
  	// alone or three parts, uses the connected user as the schema and the whole URI as the table.
  	final String uri = ((OraBuildTask)m_task).getBuildData().getURI();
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
    // Only surrounding double quotes are removed; letter case is kept as given.
    schemaName = DM4JStringUtils.trimDoubleQuotes(schemaName);
    tableName = DM4JStringUtils.trimDoubleQuotes(tableName);

    m_tableBtn.setText(
      DM4JResourceUtilities.getUIString("COMMON_TABLE_NAME") + " "
      + schemaName + "." + tableName);
    // The data viewer opened on click receives this button, so the schema and table set here are
    // what it shows.
    m_tableBtn.setSchemaName(schemaName);
    m_tableBtn.setTableName(tableName);

    m_tableBtn.addActionListener(new ActionListener()
    {
      public final void actionPerformed(final ActionEvent e)
      {
        HyperlinkButtonDataSource helpbtn =
          (HyperlinkButtonDataSource)e.getSource();
        // The viewer frame is built synchronously inside the handler. The wait cursor therefore
        // shows while it loads and is swapped back to the hand cursor afterwards.
        helpbtn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        new OutputDataViewerFrame(helpbtn);
        
        helpbtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
    });

    final ExecutionHandle handle = m_task.getExecutionHandle();
    final ExecutionStatus status = handle.getLatestStatus();
    final ExecutionState state = status.getState();
    Date date;
    try
    {
      // A missing timestamp throws here and the label shows the not-available text instead.
      // Otherwise the time is formatted with short date and time styles in the default locale.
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
  	  // A missing duration makes this call throw, and the label falls back to not-available just
  	  // as the end time does.
  	  final String durationstr = BrowserUtils.getDuration(handle.getDurationInSeconds().longValue());
  	  m_duration.setText(durationstr);

	}
    catch(Exception e)
    {
  	  m_duration.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
    }

  	// The state's constant name is shown as-is, not a localized string.
  	m_status.setText(state.name());
  	final String description = status.getDescription();
  	m_message.setText(description);
  }

  /*	
  * Attributes
  */
  /** An instance of the build task **/
  private BuildTask m_task;

  /** Type of model: Association Rules, etc **/
  private String m_modelType = null;

  /** Name of model that is produced from the build **/
  private String m_modelName = null;

  /*	
  * UI Objects
  */
  private JLabel m_name = new JLabel();
  private JLabel m_type = new JLabel();
  /**
   * Its click listener and text are set in runTimePanelLoad once the model name and type are
   * known.
   */
  private HyperlinkButtonMiningResult m_modelNameBtn = new HyperlinkButtonMiningResult(); 
  private HyperlinkButtonDataSource m_tableBtn = new HyperlinkButtonDataSource(); 
  private JLabel m_time = new JLabel();
  private JLabel m_duration = new JLabel();
  private JLabel m_status = new JLabel();
  /**
   * Created in jbInit, not here, so it is null until jbInit runs.
   */
  private JTextArea m_message = null;

    JScrollPane m_messagePanel = new JScrollPane();
}
