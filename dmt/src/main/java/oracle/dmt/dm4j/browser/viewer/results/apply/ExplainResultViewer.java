/*
 * Builds a Swing panel that shows an explain mining result taken from a browser tree node, with
 * two tabs: the explain output and the task details. The constructor casts the node's object into
 * m_explain. jbInit then lays out both tabs, checking the database to choose between a ranking
 * panel and a not-found message. runTimePanelLoad fills the labels and wires the two table
 * hyperlinks. Clicking either link starts a background thread that opens a connection, marks the
 * source as a table or a view, and opens an output data viewer. m_explain must be set before
 * jbInit, because the existence check and the ranking panel both read it.
 */
package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.HyperlinkButtonDataSource;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.activity.OutputDataViewerFrame;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.jdm.jdmresult.OraMiningExplainResult;

/**
 * DM4J browser result viewer for explain, which shows the explain output
 * and the task details of the result.
 * <p>
 */
public class ExplainResultViewer
  extends GriddedPanel
{
  /**
   * The value labels of the task tab are created here, placed on the grid by jbInit and given
   * their text by runTimePanelLoad.
   */
  JLabel m_name = new JLabel();
  JLabel m_explainAttributeName = new JLabel();
  JLabel m_inSchema = new JLabel();
  /**
   * The hyperlink buttons carry the schema and table names that selectOutputData_actionPerformed
   * reads back from the event source.
   */
  HyperlinkButtonDataSource m_inTable = new HyperlinkButtonDataSource();
  JLabel m_outSchema = new JLabel();
  HyperlinkButtonDataSource m_outTable = new HyperlinkButtonDataSource();
  JLabel m_startDate = new JLabel();
  JLabel m_startTime = new JLabel();
  JLabel m_endDate = new JLabel();
  JLabel m_endTime = new JLabel();
  /**
   * Created only in jbInit and only when the explain output table is not found, so it stays null
   * whenever the ranking panel is shown.
   */
  JLabel m_aoNotFound = null;

  // model
  OraMiningExplainResult m_explain = null;

  /**
   * Constructs a result viewer for EXPLAIN
   *
   * @param data       data model
   */
  public ExplainResultViewer(LeafNodeData data)
  {
    try
    {
      // Any exception from this cast, the layout or the loading is printed by the catch below, and
      // the constructor still returns normally; the panel may then lack its tabs or show blank
      // labels.
      m_explain = (OraMiningExplainResult) data.getOdmObject();

      // Runs after m_explain is assigned because the existence check and ExplainRankingPanel both
      // use the result object.
      jbInit();

      runTimePanelLoad(data);

      // Uses the right-pane size shared through BrowserFrame as this viewer's minimum size.
      setMinimumSize(BrowserFrame.m_prefRightPaneSize);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /** Return the help id for explain result */
  public String getHelpId()
  {
    return "dm4j_explain_html";
  }

  private void jbInit() throws Exception
  {
    // Each label is placed at rowCount and its value at rowCount++, so a pair shares one grid row
    // before the counter advances. For example, Name and its value take row 1, and Start Date
    // moves to row 2.
    int rowCount = 1;

    JTabbedPane tabbedPanel = new JTabbedPane();
    GriddedPanel taskPanel = new GriddedPanel();
    GriddedPanel outputPanel = new GriddedPanel();

    tabbedPanel.addTab(DM4JResourceUtilities.getUIString("RESULT_EXPLAIN_OUTPUT_TAB"),
                              null,
                              outputPanel,
                              DM4JResourceUtilities.getUIString("RESULT_EXPLAIN_OUTPUT_TAB"));
    tabbedPanel.addTab(DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"),
                              null,
                              taskPanel,
                              DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"));

    // Reassigns the same panels at indices 0 and 1, matching the order of the addTab calls, so the
    // output tab is index 0 and the task tab is index 1.
    tabbedPanel.setComponentAt(0, outputPanel);
    tabbedPanel.setComponentAt(1, taskPanel);


    /********** Task Panel ***********/
    // Name
    BrowserUtils.getBundleInstance();
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_NAME")),
                                  GriddedPanel.TOPLABELITEMINSETS, rowCount, 1);
    taskPanel.addComponent(m_name, GriddedPanel.TOPVALUEITEMINSETS, rowCount++, 2);

    // Date
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_START_DATE")),
                                  GriddedPanel.MIDLABELITEMINSETS, rowCount, 1);
    taskPanel.addComponent(m_startDate, GriddedPanel.MIDVALUEITEMINSETS, rowCount++, 2);

    // Time
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_START_TIME")),
                                  GriddedPanel.MIDLABELITEMINSETS, rowCount, 1);
    taskPanel.addComponent(m_startTime, GriddedPanel.MIDVALUEITEMINSETS, rowCount++, 2);

    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_END_DATE")),
                                  GriddedPanel.MIDLABELITEMINSETS, rowCount, 1);
    taskPanel.addComponent(m_endDate, GriddedPanel.MIDVALUEITEMINSETS, rowCount++, 2);

    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_END_TIME")),
                                  GriddedPanel.MIDLABELITEMINSETS, rowCount, 1);
    taskPanel.addComponent(m_endTime, GriddedPanel.MIDVALUEITEMINSETS, rowCount++, 2);

    // Explain Attribute Name
    JLabel explainLabel = new JLabel(DM4JResourceUtilities.getUIString("COMMON_EXPLAIN"));
    // setLabelFor, called after both components are placed, makes this mnemonic move focus to the
    // attribute name value.
    explainLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_EXPLAIN"));
    // The extended addComponent overload is used so that anchor and fill constants can be given
    // explicitly for this row.
    taskPanel.addComponent(explainLabel, GriddedPanel.TOPLABELITEMINSETS, rowCount,
                              1, 1, 1, GridBagConstraints.WEST,
                              GridBagConstraints.NONE);
    taskPanel.addComponent(m_explainAttributeName, GriddedPanel.TOPVALUEITEMINSETS,
                              rowCount++, 2, 1, 1, GridBagConstraints.SOUTHWEST,
                              GridBagConstraints.NONE);
    explainLabel.setLabelFor(m_explainAttributeName);

    // Input Data
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_INPUT_DATA")),
                              GriddedPanel.TOPLABELITEMINSETS, rowCount++, 1);
    // Input Data Schema
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_SCHEMA")),
                              GriddedPanel.MIDINDENTEDLABELITEMINSETS, rowCount, 1);
    taskPanel.addComponent(m_inSchema, GriddedPanel.MIDVALUEITEMINSETS, rowCount++, 2);
    // Input Data Table or View
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_TABLE_OR_VIEW")),
                              GriddedPanel.MIDINDENTEDLABELITEMINSETS, rowCount, 1);
    taskPanel.addComponent(m_inTable, GriddedPanel.MIDVALUEITEMINSETS, rowCount++, 2);

    // Output Data
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_OUTPUT_DATA")),
                              GriddedPanel.TOPLABELITEMINSETS, rowCount++, 1);
    // Output Data Schema
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_SCHEMA")),
                              GriddedPanel.MIDINDENTEDLABELITEMINSETS, rowCount, 1);
    taskPanel.addComponent(m_outSchema, GriddedPanel.MIDVALUEITEMINSETS, rowCount++, 2);
    // Output Data Table or View
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_TABLE_OR_VIEW")),
                              GriddedPanel.MIDINDENTEDLABELITEMINSETS, rowCount, 1);
    taskPanel.addComponent(m_outTable, GriddedPanel.MIDVALUEITEMINSETS, rowCount++, 2);

    // A blank label is added through addFilledComponent after the last output row, at the current
    // rowCount.
    taskPanel.addFilledComponent(new JLabel(" "), GriddedPanel.TOPLABELITEMINSETS, rowCount,
                              1, 4, 2, 1);

    /********* Explains Output panel ********/
    rowCount = 1;
    // This check opens a database connection while the layout is being built. A failed lookup
    // counts as missing, so the not-found message is shown instead of the ranking panel.
    if (!explainOutputExists())
    {
      // Display error message if the output table cant be found or retrieved.
      m_aoNotFound = new JLabel(DM4JResourceUtilities.getUIString("EXPLAIN_RESULT_NO_OUTPUT_TABLE"));
      outputPanel.addComponent(m_aoNotFound, GriddedPanel.TOPVALUEITEMINSETS,
                               rowCount++, 2);

      // Add spacer panel
      outputPanel.addFilledComponent(new JLabel(), GriddedPanel.TOPLABELITEMINSETS,
                                     rowCount, 1, 2, 2, 1);
    }
    else
    {
      // Add the explain ranking panel to the output tab.
      outputPanel.addFilledComponent(new ExplainRankingPanel(m_explain),
                                     GriddedPanel.MIDLABELITEMINSETS, rowCount, 1,
                                     2, 2, 1);
    }

    // The tabbed pane is placed at row 0, column 0 of this panel, so it comes before every other
    // component.
    addFilledComponent(tabbedPanel, GriddedPanel.TOPLABELITEMINSETS, 0, 0, 5, 5, 1);
    // The explain output tab (index 0) is selected first.
    tabbedPanel.setSelectedIndex(0);
  }

  // Load the run time panel with information
  private void runTimePanelLoad(LeafNodeData data) throws Exception
  {
    String activityName = m_explain.getTaskName();
    m_name.setText(activityName);

    Timestamp timestamp = m_explain.getStartingTimestamp();
    // A new DateFormat is created on each call, in the SHORT style of the default locale.
    // Timestamp extends java.util.Date, so format accepts it directly. An exception here stops the
    // rest of the loading, and the constructor's catch prints it.
    String dateStr = DateFormat.getDateInstance(DateFormat.SHORT,
                                                Locale.getDefault()
                                               ).format(timestamp);
    m_startDate.setText(dateStr);
    String timeStr = DateFormat.getTimeInstance(DateFormat.SHORT,
                                                Locale.getDefault()
                                               ).format(timestamp);
    m_startTime.setText(timeStr);

    // Set the end date and time
    timestamp = m_explain.getCompletionTimestamp();
    // The completion timestamp is formatted the same way as the start timestamp.
    dateStr = DateFormat.getDateInstance(DateFormat.SHORT,
                                         Locale.getDefault()
                                        ).format(timestamp);
    m_endDate.setText(dateStr);
    timeStr = DateFormat.getTimeInstance(DateFormat.SHORT,
                                         Locale.getDefault()
                                        ).format(timestamp);
    m_endTime.setText(timeStr);

    // set explain attribute name
    String explainAttrName = m_explain.getExplainAttributeName();
    m_explainAttributeName.setText(explainAttrName);

    // Set Input data - Part 1: schema
    String srcSchema = m_explain.getSchemaName();
    m_inSchema.setText(srcSchema);

    // Set Input data - Part 2: table
    String srcTable = m_explain.getInputTableName();
    m_inTable.setText(srcTable);
    m_inTable.setActive(true);
    // Quotes are trimmed from the schema and table names used for the metadata lookup, while the
    // link text keeps the raw names returned by the result.
    m_inTable.setSchemaName(DM4JStringUtils.trimDoubleQuotes(srcSchema));
    m_inTable.setTableName(DM4JStringUtils.trimDoubleQuotes(srcTable));
    // Both links share one handler, which tells them apart only by the schema and table names each
    // link holds.
    m_inTable.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          selectOutputData_actionPerformed(e);
        }
      }
    );

    // Set Output data - Part 1: schema
    // Note: Output is written to the same schema the user is connected as
    String outSchema = DM4JConnectionManager.getUser();
    // The output schema is taken from the connection user rather than the result.
    // explainOutputExists looks up the output table under the same user.
    m_outSchema.setText(outSchema);

    // Set Explain Output data - Part 2: table
    String explainOutputTable = m_explain.getExplainOutputTableName();
    // The output link's table name is the one explainOutputExists looked up.
    m_outTable.setText(explainOutputTable);
    m_outTable.setActive(true);
    m_outTable.setSchemaName(DM4JStringUtils.trimDoubleQuotes(outSchema));
    m_outTable.setTableName(DM4JStringUtils.trimDoubleQuotes(explainOutputTable));
    m_outTable.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          selectOutputData_actionPerformed(e);
        }
      }
    );
  }

  // returns true if the explain output table actually exists in the DB
  private boolean explainOutputExists()
  {
    Connection conn = null;
    // Stays false when any exception is raised, so a connection that cannot be opened is reported
    // the same way as a missing table.
    boolean exists = false;
    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      // Checks whether the explain output table name exists in the connected user's schema.
      exists = DatabaseMetadata.datasourceExists(conn,
                                                 DM4JConnectionManager.getUser(),
                                                 m_explain.getExplainOutputTableName());
    }
    catch (Exception ex)
    {
      // Consume the exception here.  It is likely that the connection wasnt
      // opened in the connection manager.
    }
    finally
    {
      try
      {
        // The connection is closed whether or not the lookup succeeded; errors from close are
        // ignored.
        if (conn != null)
        {
          conn.close();
        }
      }
      catch (Exception ex)
      {
        // dont care about this
      }
    }
    return (exists);
  }

  // Action handler for the select output data jlabel.
  private void selectOutputData_actionPerformed(ActionEvent actionEvent)
  {
    try
    {
      // The cast holds because this handler is registered only on the two
      // HyperlinkButtonDataSource links.
      final HyperlinkButtonDataSource hyperLink = (HyperlinkButtonDataSource) actionEvent.getSource();
      // The metadata query and the viewer launch run on a new thread, so the database call does
      // not block the thread that delivered the click.
      Runnable launchViewer = new Runnable()
        {
          public void run()
          {
            Connection conn = null;
            try
            {
              conn = DM4JConnectionManager.getDbConnection();
              // Anything that isTable does not report as a table is marked as a view before the
              // viewer opens.
              boolean isTable = DatabaseMetadata.isTable(conn,
                                                         hyperLink.getSchemaName(),
                                                         hyperLink.getTableName());
              if (isTable)
              {
                hyperLink.setIsView(false);
              }
              else
              {
                hyperLink.setIsView(true);
              }
              // The viewer frame is built from the link, which supplies the schema, the table and
              // the view flag set just above.
              new OutputDataViewerFrame(hyperLink);
            }
            catch (Exception ex)
            {
              ex.printStackTrace();
            }
            finally
            {
              try
              {
                // Failures here, including the case where getDbConnection threw and conn is null,
                // are only printed.
                conn.close();
              }
              catch (Exception ex)
              {
                ex.printStackTrace();
              }
            }
          }
        };
      Thread launchTaksDialog = new Thread(launchViewer);
      // The worker runs at normal priority.
      launchTaksDialog.setPriority(Thread.NORM_PRIORITY);
      launchTaksDialog.start();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

}
