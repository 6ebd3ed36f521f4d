package oracle.dmt.dm4j.browser.viewer.summarization;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JFrame;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JMRCFormatPanel;
import oracle.dmt.dm4j.DM4JMRCState;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.SummarizeDataSource;
import oracle.dmt.dm4j.datasources.TableColumnsModel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.steps.commonsteps.HistogramFrame;
import oracle.dmt.dm4j.wizard.steps.transformsteps.DataSummarizationPanel;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.commonsteps.DataStateError;

/**
 * Window showing the summary statistics of the columns of a table or view (one row per column)
 * with their histograms. For a table in multiple record (transactional) format the user first
 * names the columns that hold the case id, the attribute name and the value; the attributes are
 * then those named in the attribute name column. The statistics are computed, under a progress
 * bar, when the window is made; the window is not shown when that fails or is cancelled.
 */
public class DataSummarizationCommonViewer extends JFrame implements DM4JMRCState
{
  /**
   * Button set passed to DM4JDialog in askMappings.
   */
  private static final int OK_CANCEL_HELP = 7;

  private String m_schema;
  private String m_table;
  private boolean m_transactional;

  // the multiple record case mappings
  private String m_sequenceIDMapping = "";
  private String m_attributeNameMapping = "";
  private String m_valueMapping = "";

  private Connection m_conn;
  private SummarizeDataSource m_model;
  private Vector m_histograms = new Vector();

  // false when the user cancelled or the statistics could not be computed
  private boolean m_loaded = false;

  /**
   * @param schema the owner of the table or view
   * @param table the table or view
   * @param transactional whether the table is in multiple record format
   */
  public DataSummarizationCommonViewer(String schema, String table, boolean transactional)
    throws Exception
  {
    super(DM4JVersion.getFullBrowserName() + " - " + schema + "." + table);
    m_schema = schema;
    m_table = table;
    m_transactional = transactional;
    // Disposing rather than hiding on close is what makes Swing deliver windowClosed, so the
    // listener below releases the model and the connection when the user closes the window.
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    addWindowListener(new WindowAdapter()
      {
        public void windowClosed(WindowEvent e)
        {
          cleanUp();
        }
      });

    // The window owns this connection: cleanUp closes it after a failed or cancelled load, or when
    // the window closes.
    m_conn = DM4JConnectionManager.getDbConnection();
    try
    {
      // Cancelling the mapping dialog returns with m_loaded false. The finally block still
      // releases everything, and the caller gets a window that setVisible will not show.
      if (transactional && !askMappings())
        return;
      m_loaded = load();
    }
    finally
    {
      // This runs after a cancelled dialog, a cancelled progress bar or an exception from load, so
      // the connection is never left open. An exception still reaches the caller.
      if (!m_loaded)
        cleanUp();
    }
    if (m_loaded)
    {
      getContentPane().setLayout(new BorderLayout());
      DataSummarizationPanel panel = new DataSummarizationPanel(this, m_model);
      getContentPane().add(panel, BorderLayout.CENTER);
      // the panel sizes its columns from the window that holds it
      panel.loadDefaultValues();
      setSize(new Dimension(800, 500));
      setLocationRelativeTo(BrowserFrame.getMainFrame());
    }
  }

  /**
   * Asks for the case id, attribute name and value columns; false when the user cancels.
   */
  private boolean askMappings() throws Exception
  {
    DM4JDialog dialog = new DM4JDialog(BrowserFrame.getMainFrame(),
                                       ResourceUtilities.getUILabel("MRC_FORMAT_DIALOG_TITLE"),
                                       OK_CANCEL_HELP);
    DM4JMRCFormatPanel panel = new DM4JMRCFormatPanel(dialog, this);
    DialogUtilities.displayDialog(dialog, panel, null, "dm4j_wizard_mrc_format_html");
    return dialog.isOk();
  }

  /**
   * Computes the statistics under a progress bar.
   * @return true when they were computed; a failure is thrown
   */
  private boolean load() throws Exception
  {
    String user = DM4JConnectionManager.getUser();
    // The transactional constructor takes the mappings in the order attribute name, value, case
    // id, not the order the fields are declared in.
    if (m_transactional)
      m_model = new SummarizeDataSource(m_conn, m_table, m_schema, user, m_attributeNameMapping,
                                        m_valueMapping, m_sequenceIDMapping);
    else
      m_model = new SummarizeDataSource(m_conn, m_table, m_schema, user);

    String title = ResourceUtilities.getUILabel("CALCULATING_STATS_DIALOG_TITLE");
    ProgressBar progressBar = new ProgressBar(BrowserFrame.getMainFrame(), title, m_model, true);
    m_model.setProgressBar(progressBar);
    progressBar.start(title, "");
    // A failure recorded by the model is thrown before the cancel test, so it wins even when the
    // user also cancelled.
    if (m_model.getException() != null)
      throw m_model.getException();
    return !progressBar.hasUserCancelled();
  }

  /**
   * Shows the window, unless the statistics were not computed.
   */
  public void setVisible(boolean visible)
  {
    // setVisible(true) does nothing on a window whose statistics were not computed; hiding always
    // passes through.
    super.setVisible(visible && m_loaded);
  }

  public SummarizeDataSource getModel()
  {
    return m_model;
  }

  /**
   * Keeps a histogram window of this summary, so that it is closed with it.
   */
  public void addHistogram(HistogramFrame histogram)
  {
    m_histograms.add(histogram);
  }

  /**
   * Closes the histograms, drops the objects the statistics created and releases the connection.
   */
  private void cleanUp()
  {
    for (int i = 0; i < m_histograms.size(); i++)
      ((HistogramFrame)m_histograms.elementAt(i)).dispose();
    m_histograms.clear();
    // Each resource is set to null once released, so a second call to cleanUp does no further
    // work.
    if (m_model != null)
    {
      m_model.finishCleanUp();
      m_model = null;
    }
    if (m_conn != null)
    {
      try
      {
        // A failure to close is ignored; the reference is dropped either way.
        m_conn.close();
      }
      catch (Exception e)
      {
      }
      m_conn = null;
    }
  }

  //------------------------------------------------------------ DM4JMRCState

  public Vector getColumnNamesContainingNumbersAndStrings()
  {
    try
    {
      // Any failure prints the stack trace and gives an empty list rather than an exception.
      return new TableColumnsModel(m_conn, m_schema, m_table).
        getColumnsByDataType(TableColumnsModel.STRING_AND_NUMBER_COLUMNS, false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return new Vector();
    }
  }

  public String getSequenceIDMapping()
  {
    return m_sequenceIDMapping;
  }

  public void setSequenceIDMapping(String sequenceID)
  {
    // Null is stored as an empty string so the validation below can call length and equals without
    // null checks; the other two setters do the same.
    m_sequenceIDMapping = (sequenceID == null) ? "" : sequenceID;
  }

  public String getAttributeNameMapping()
  {
    return m_attributeNameMapping;
  }

  public void setAttributeNameMapping(String attributeName)
  {
    m_attributeNameMapping = (attributeName == null) ? "" : attributeName;
  }

  public String getValueMapping()
  {
    return m_valueMapping;
  }

  public void setValueMapping(String value)
  {
    m_valueMapping = (value == null) ? "" : value;
  }

  /**
   * The three mappings are required and must name three different columns.
   */
  public Vector validateMultipleRecordCaseMapping() throws Exception
  {
    Vector validations = new Vector();
    // When all three are empty only MRC_NAMES_EMPTY is reported, not three required-field errors.
    if (m_sequenceIDMapping.length() == 0 && m_attributeNameMapping.length() == 0 &&
        m_valueMapping.length() == 0)
    {
      validations.add(new StateValidation(DataStateError.MRC_NAMES_EMPTY));
      return validations;
    }
    String reqFieldString = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
    if (m_sequenceIDMapping.length() == 0)
      validations.add(new StateValidation(DataStateError.SEQUENCE_ID_MAPPING_EMPTY, reqFieldString,
        new String[] { ResourceUtilities.getUILabel("MRC_FORMAT_SEQUENCE_ID") }));
    if (m_attributeNameMapping.length() == 0)
      validations.add(new StateValidation(DataStateError.ATTRIBUTE_NAME_MAPPING_EMPTY, reqFieldString,
        new String[] { ResourceUtilities.getUILabel("MRC_FORMAT_ATTRIBUTE_NAME") }));
    if (m_valueMapping.length() == 0)
      validations.add(new StateValidation(DataStateError.VALUE_MAPPING_EMPTY, reqFieldString,
        new String[] { ResourceUtilities.getUILabel("MRC_FORMAT_VALUE") }));
    // Empty mappings also compare equal here. With only one mapping given, this adds
    // MRC_DUPLICATE_NAMES besides the two required-field errors.
    if (m_valueMapping.equals(m_attributeNameMapping) || m_valueMapping.equals(m_sequenceIDMapping) ||
        m_sequenceIDMapping.equals(m_attributeNameMapping))
      validations.add(new StateValidation(DataStateError.MRC_DUPLICATE_NAMES));
    return validations;
  }
}
