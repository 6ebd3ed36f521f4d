/*
 * Shows a prediction result in two tabs: a data tab with a grid of the output table, and a summary
 * tab with task name, start and end date and time, target attribute, and input and output schema
 * and table. The constructor takes the result from the tree node, builds the layout in jbInit,
 * then fills the labels and loads the grid in runTimePanelLoad; that order matters because the
 * grid is loaded only if jbInit created it, which it does only when the output table exists in the
 * user's schema. The Refresh button reloads the grid with a fetch size typed by the user, and the
 * save button exports it through ExportDialog. The input and output table links open a data viewer
 * on a new thread, each with its own database connection.
 */
package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.text.NumberTextField;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.HyperlinkButtonDataSource;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.activity.OutputDataViewerFrame;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.jdm.jdmresult.OraMiningPredictResult;

/******************************************************************** 
 * Viewer for the predict results
 * 
 ********************************************************************/
public class PredictResultViewer 
  extends GriddedPanel
{
  JLabel             m_name = new JLabel();
  JLabel             m_targetAttributeName = new JLabel();
  JLabel             m_inSchema = new JLabel();
  /**
   * Link to the input table; runTimePanelLoad gives it schema and table names with double quotes
   * trimmed, which selectOutputData_actionPerformed later reads back.
   */
  HyperlinkButtonDataSource  
    m_inTable    = new HyperlinkButtonDataSource();
  JLabel             m_outSchema = new JLabel();
  HyperlinkButtonDataSource
    m_outTable   = new HyperlinkButtonDataSource();
  JLabel             m_startDate = new JLabel();
  JLabel             m_startTime = new JLabel();
  JLabel             m_endDate = new JLabel();
  JLabel             m_endTime = new JLabel();
  /**
   * m_grdPanel, m_fetchSize and m_aoTable stay null when the output table is not found, and
   * m_aoNotFound is set only in that case.
   */
  JPanel             m_grdPanel = null;
  NumberTextField    m_fetchSize = null;
  JScrollPane        m_aoPanel = new JScrollPane();
  JLabel             m_aoNotFound = null;
  PredictOutputTable m_aoTable = null;
  /**
   * Set in the constructor before jbInit, because predictOutputExists and PredictOutputTable both
   * read it.
   */
  OraMiningPredictResult m_predict = null;

  /**
   * Row cap for the first load and the starting value of the fetch size field.
   */
  static final int MAXNUMROW = 100;
  
  public String getHelpId()
  {
    return "dm4j_predict_html";
  }

  /**
   * Any exception while building or filling the panel is printed, leaving a partly built panel
   * rather than failing the caller.
   */
  public PredictResultViewer(LeafNodeData mo)
  {
    try
    {
      m_predict = (OraMiningPredictResult)mo.getOdmObject();
      jbInit();
      runTimePanelLoad(mo);
      setMinimumSize(BrowserFrame.m_prefRightPaneSize);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    JTabbedPane globalTabPane     = new JTabbedPane();
    GriddedPanel summaryPanel     = new GriddedPanel();
    GriddedPanel viewOutputPanel  = new GriddedPanel();

    // The output tab is added first, so it is index 0, the tab selected at the end of jbInit.
    globalTabPane.addTab(DM4JResourceUtilities.getUIString("RESULT_PREDICT_OUTPUT_TAB"),
			 null, viewOutputPanel, DM4JResourceUtilities.getUIString("RESULT_PREDICT_OUTPUT_TAB"));
    globalTabPane.addTab(DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"),
			 null, summaryPanel, DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"));
    globalTabPane.setComponentAt(0, viewOutputPanel);
    globalTabPane.setComponentAt(1, summaryPanel);

    BrowserUtils.getBundleInstance();
    // A label goes in column 1 and its value in column 2 of the same row; the post-increment on
    // the value call moves the next pair down one row.
    int row = 1;
    // Summary page
    summaryPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_NAME")),                GriddedPanel.TOPLABELITEMINSETS,  row, 1);
    summaryPanel.addComponent(m_name,                                                      GriddedPanel.TOPVALUEITEMINSETS,   row++, 2);
    summaryPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_START_DATE")),    GriddedPanel.MIDLABELITEMINSETS,   row, 1);
    summaryPanel.addComponent(m_startDate,                                                 GriddedPanel.MIDVALUEITEMINSETS,   row++, 2);
    summaryPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_START_TIME")),    GriddedPanel.MIDLABELITEMINSETS,   row, 1);
    summaryPanel.addComponent(m_startTime,                                                 GriddedPanel.MIDVALUEITEMINSETS,   row++, 2);
    summaryPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_END_DATE")),      GriddedPanel.MIDLABELITEMINSETS,   row, 1);
    summaryPanel.addComponent(m_endDate,                                                   GriddedPanel.MIDVALUEITEMINSETS,   row++, 2);
    summaryPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_END_TIME")),      GriddedPanel.MIDLABELITEMINSETS,   row, 1);
    summaryPanel.addComponent(m_endTime,                                                   GriddedPanel.MIDVALUEITEMINSETS,   row++, 2);
    JLabel tmpLbl;
    summaryPanel.addComponent(tmpLbl = new JLabel(DM4JResourceUtilities.getUIString("COMMON_TARGET")), 
			      GriddedPanel.TOPLABELITEMINSETS,   row, 1, 1, 1,
			      GridBagConstraints.WEST,
			      GridBagConstraints.NONE);
    // The mnemonic on the target label, together with setLabelFor below, moves focus to the target
    // value label.
    tmpLbl.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_TARGET"));
    summaryPanel.addComponent(m_targetAttributeName,                                                   
			      GriddedPanel.TOPVALUEITEMINSETS,   row++, 2, 1, 1,
			      GridBagConstraints.SOUTHWEST,
			      GridBagConstraints.NONE);
    tmpLbl.setLabelFor(m_targetAttributeName);
    // Section headings take a row of their own, and the schema and table rows beneath them use
    // indented label insets.
    summaryPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_INPUT_DATA")),        GriddedPanel.TOPLABELITEMINSETS,   row++, 1);
    summaryPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_SCHEMA")),            GriddedPanel.MIDINDENTEDLABELITEMINSETS,   row, 1);
    summaryPanel.addComponent(m_inSchema,                                                  GriddedPanel.MIDVALUEITEMINSETS,   row++, 2);
    summaryPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_TABLE_OR_VIEW")),    GriddedPanel.MIDINDENTEDLABELITEMINSETS,   row, 1);
    summaryPanel.addComponent(m_inTable,                                                   GriddedPanel.MIDVALUEITEMINSETS,   row++, 2);

    summaryPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_OUTPUT_DATA")),       GriddedPanel.TOPLABELITEMINSETS,   row++, 1);
    summaryPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_SCHEMA")),           GriddedPanel.MIDINDENTEDLABELITEMINSETS,   row, 1);
    summaryPanel.addComponent(m_outSchema,                                                 GriddedPanel.MIDVALUEITEMINSETS,   row++, 2);
    summaryPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_TABLE_OR_VIEW")),    GriddedPanel.MIDINDENTEDLABELITEMINSETS,   row, 1);
    summaryPanel.addComponent(m_outTable,                                                  GriddedPanel.MIDVALUEITEMINSETS,   row++, 2);

    summaryPanel.addFilledComponent(new JLabel(" "),                                                   GriddedPanel.TOPLABELITEMINSETS,   row, 1, 4, 2, 1);


    int viewRow = 1;
    
    // Data Tab
    tmpLbl = new JLabel(DM4JResourceUtilities.getUIString("PREDICT_RESULT_SCORE_OUTPUT_TABLE"));
    viewOutputPanel.addComponent(tmpLbl,
				 GriddedPanel.TOPLABELITEMINSETS, viewRow, 1
      );

    // The existence check hits the database; when it fails the tab shows a message and none of the
    // grid, fetch size or export controls are created.
    if (!predictOutputExists())
      {
	m_aoNotFound = new JLabel(DM4JResourceUtilities.getUIString("PREDICT_RESULT_NO_OUTPUT_TABLE"));
	viewOutputPanel.addComponent(m_aoNotFound, 
				     GriddedPanel.TOPVALUEITEMINSETS, viewRow++, 2);
	viewOutputPanel.addFilledComponent(new JLabel(), GriddedPanel.TOPLABELITEMINSETS, viewRow, 1, 2, 2, 1);
      } // if
    else
      {
	// Moves past the heading row so the grid sits beneath it.
	viewRow++;
	m_grdPanel = new JPanel(new BorderLayout());
  
	m_aoTable = new PredictOutputTable(m_predict);
	m_aoPanel.getViewport().add(m_aoTable);
	// Clearing the preferred size lets the scroll pane compute its size again instead of keeping a
	// fixed one.
	m_aoPanel.setPreferredSize(null);
	m_grdPanel.add(m_aoPanel, BorderLayout.CENTER);
	// Selection manager for the output grid
	GeneralGridSelectionManager selMgr =
	  new GeneralGridSelectionManager(0, 2, 0);
	m_aoTable.getGrid().setGridSelectionManager(selMgr);
	JPanel topPanel = new JPanel();
	topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
	JLabel lblFetchSize =new JLabel(DM4JResourceUtilities.getUIString("COMMON_FETCH_SIZE"));
	lblFetchSize.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_FETCH_SIZE"));
	// The field starts at MAXNUMROW (100) and is five columns wide.
	m_fetchSize = new NumberTextField(new Integer(MAXNUMROW), 5);
	m_fetchSize.setLocale(Locale.getDefault());
	m_fetchSize.setSigned(false);
	lblFetchSize.setLabelFor(m_fetchSize);
	JButton btnRefresh = new JButton(DM4JResourceUtilities.getUIString("COMMON_REFRESH"));
	btnRefresh.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_REFRESH"));
	// Refresh work is in btnRefresh_actionPerformed, which validates the fetch size before
	// reloading.
	btnRefresh.addActionListener(new java.awt.event.ActionListener() {

	    public void actionPerformed(ActionEvent e) {
	      btnRefresh_actionPerformed(e);
	    }
	  });
	topPanel.add(lblFetchSize);
	topPanel.add(m_fetchSize);	
	topPanel.add(btnRefresh);
	JPanel topEast = new JPanel(new BorderLayout());
	topEast.add(topPanel, BorderLayout.WEST);
	
	// Create a button with a save icon.
	JButton btnMenu = new JButton(
	  IconManager.createIcon(
	    "oracle/dmt/dm4j/browser/resource/images/save.gif")
	  );
	btnMenu.setToolTipText(
	  DM4JResourceUtilities.getUIString("COMMON_EXPORT")
	  );
	topEast.add(btnMenu, BorderLayout.EAST);
	
	// Save to file using ExportDialog
	btnMenu.addActionListener(new java.awt.event.ActionListener() {

	    // The export runs only when the dialog was not cancelled; any exception is printed and the
	    // grid is left as is.
	    public void actionPerformed(ActionEvent e) {
	      try {
		BrowserUtils.getBundleInstance();
		// Show Export dialog
		ExportDialog dialog =
		  new ExportDialog(BrowserFrame.getMainFrame(), 
				   DM4JResourceUtilities.getUIString(
				     "COMMON_SAVE_FILE_AS"
				   ));
		// Perform the export if the dialog did not get cancelled
		if(false == dialog.isCancelled())
		  {
		    dialog.export(m_aoTable);
		  }
	      }
	      catch(Exception ex)
		{
		  ex.printStackTrace();
		}
	    }
	  });
	// The adapter is not stored, so whatever it attaches to m_aoTable is done in its constructor.
	new Dm4jSpreadTableExcelAdapter(m_aoTable);
	m_grdPanel.add(topEast, BorderLayout.NORTH);
	JLabel tmpPanel = new JLabel();
	JPanel tmpPanel2 = new JPanel(new BorderLayout());
	tmpPanel2.add(m_grdPanel, BorderLayout.CENTER);
	viewOutputPanel.addFilledComponent(tmpPanel2, GriddedPanel.MIDLABELITEMINSETS, viewRow, 1, 2, 2,1);

      } // else

    

    // The tab pane fills this panel from grid origin 0,0, and the data tab is shown first.
    addFilledComponent(globalTabPane, GriddedPanel.TOPLABELITEMINSETS, 0, 0, 5, 5, 1);
    globalTabPane.setSelectedIndex(0);
  }

  /**
   * The wait cursor is reset in finally, so the default cursor returns even after the early return
   * for a bad fetch size.
   */
  private void btnRefresh_actionPerformed(ActionEvent e)
  {
    try
    {
      setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
      int nErrCount = 0;
      boolean bIsParsables = true;
      // The field value is taken as an int; it is assumed non-null when the button is pressed.
      int iFetchSizeNumber = m_fetchSize.getNumber().intValue();
      boolean isOutOfBound = false;
      // The accepted range is 1 through Integer.MAX_VALUE; e.g. 0 fails and the error message
      // shows the bounds 1 and 2147483647.
      if ( bIsParsables && (iFetchSizeNumber <= 0 || iFetchSizeNumber > Integer.MAX_VALUE) )
	isOutOfBound = true;
      if ( !bIsParsables || isOutOfBound )
	{
	  BrowserUtils.getBundleInstance();
	  String msg1  = "";
	  msg1  = DM4JResourceUtilities.getUIString("COMMON_FETCH_SIZE");
	  String title = DM4JResourceUtilities.getUIString("ERROR_TITLE");
	  String msg   = MessageFormat.format(
	    DM4JResourceUtilities.getUIString("ERROR_VALUE_INTEGER_ONLY"),
	    new String[] { msg1, "1", "2147483647" });
	  // The dialog is parented to the frame of the clicked button, and focus then returns to the
	  // field so the value can be corrected.
	  JOptionPane.showMessageDialog(BrowserUtils.getParentFrame((Component)e.getSource()), msg, title, JOptionPane.ERROR_MESSAGE);
	  m_fetchSize.requestFocus();
	  return;
	} // if( !bIsParsables || isOutOfBound )
      // Display "Loading message"
      m_aoTable.displayLoadingStatus();
      // Load with new number of rows requested
      m_aoTable.load(iFetchSizeNumber);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Parses data.toString() as a double; e.g. "0.75" gives 0.75 and "abc" gives null, while a null
   * argument throws NullPointerException.
   */
  private Double getDouble(Object data)
  {
    String dataString = data.toString();
    Double d = null;
    try {
      d = new Double(dataString);
    }
    catch(NumberFormatException e)
    {
      d = null;
    }

    return d;
  }

  /**
   * Each timestamp is formatted twice, as a short date and as a short time in the default locale;
   * an exception here propagates to the constructor, which prints it.
   */
  private void runTimePanelLoad(LeafNodeData mo)
    throws Exception
  {
    String name = m_predict.getTaskName(); 
    
    m_name.setText(name);
    
    Timestamp dt = m_predict.getStartingTimestamp();
    String startDate = DateFormat.getDateInstance(DateFormat.SHORT, 
						  Locale.getDefault()).format(dt);
    m_startDate.setText(startDate);
    String startTime = DateFormat.getTimeInstance(DateFormat.SHORT, 
						  Locale.getDefault()).format(dt);
    m_startTime.setText(startTime);
    
    dt = m_predict.getCompletionTimestamp();
    String endDate = DateFormat.getDateInstance(DateFormat.SHORT, 
						Locale.getDefault()).format(dt);
    m_endDate.setText(endDate);
    String endTime = DateFormat.getTimeInstance(DateFormat.SHORT, 
						Locale.getDefault()).format(dt);
    m_endTime.setText(endTime);
    
    String targetName = m_predict.getTargetAttributeName();
    m_targetAttributeName.setText(targetName);
    
    String inSchema = m_predict.getSchemaName();
    m_inSchema.setText(inSchema);
    String inTable = m_predict.getInputTableName();
    m_inTable.setText(inTable);
    m_inTable.setActive(true);
    // The label shows the name as stored, while the link keeps it with double quotes trimmed for
    // metadata lookups.
    m_inTable.setSchemaName(DM4JStringUtils.trimDoubleQuotes(inSchema));
    m_inTable.setTableName(DM4JStringUtils.trimDoubleQuotes(inTable));
    // Both links share one handler, which acts on whichever link was clicked using that link's own
    // schema and table names.
    m_inTable.addActionListener(new ActionListener()
      {
	public void actionPerformed(ActionEvent e)
	{
	  selectOutputData_actionPerformed(e);
	}
      });

    // The output schema is the connected user, the same schema PredictOutputTableModel queries and
    // predictOutputExists checks.
    String outSchema = DM4JConnectionManager.getUser();
    m_outSchema.setText(outSchema);
    String outTable = m_predict.getPredictOutputTableName();
    m_outTable.setText(outTable);
    m_outTable.setActive(true);
    m_outTable.setSchemaName(DM4JStringUtils.trimDoubleQuotes(outSchema));
    m_outTable.setTableName(DM4JStringUtils.trimDoubleQuotes(outTable));
    m_outTable.addActionListener(new ActionListener()
      {
	public void actionPerformed(ActionEvent e)
	{
	  selectOutputData_actionPerformed(e);
	}
      });

    // m_aoTable exists only when jbInit found the output table, so the first load is skipped
    // otherwise.
    if (m_aoTable != null)
      m_aoTable.load(MAXNUMROW);
    
  }

  /**
   * Any error, such as a failed connection or metadata lookup, gives false, so the data tab then
   * shows the not-found message.
   */
  private boolean predictOutputExists()
  {
    Connection con = null;
    boolean exists = false;
    try
      {
	con = DM4JConnectionManager.getDbConnection();
	
	exists = DatabaseMetadata.
	  datasourceExists(con, 
			   DM4JConnectionManager.getUser(),
			   m_predict.getPredictOutputTableName());
      
      }
    catch(Exception e)
      {
	// Don't care about errors
      }
    finally
      {
	try 
	  {
	    if (con != null)
	      con.close();
	  }
	catch (Exception ex) {}
      }
    return exists;
  }

  /**
   * The event source must be a HyperlinkButtonDataSource; it is held in a final local so the
   * Runnable can read it.
   */
  private void selectOutputData_actionPerformed(ActionEvent source)
  {
    try
    {
      final HyperlinkButtonDataSource hyperLink = 
	(HyperlinkButtonDataSource)source.getSource();
	// Open the data viewer on its own thread
      Runnable runnable =
	new Runnable()
	{
	  public void run()
	  {
	    Connection con = null;
	    try
	    {
	      // The runnable opens its own connection to check whether the source is a table or a
	      // view, and setIsView is called before the viewer frame is built from the link.
	      con = DM4JConnectionManager.getDbConnection();

	      // Determine if this data is a table or view
	      if (DatabaseMetadata.isTable(con,
					   hyperLink.getSchemaName(),
					   hyperLink.getTableName()))
		hyperLink.setIsView(false);
	      else
		hyperLink.setIsView(true);
	      OutputDataViewerFrame outputViewer = 
		new OutputDataViewerFrame(hyperLink);
	    }
	    catch(Exception e) 
	      {
		e.printStackTrace();
	      }
	    finally
	      {
		try
		  {
		    con.close();
		  }
		catch (Exception e)
		  {
		    e.printStackTrace();
		  }
	      }
	  } // run()
	};  // Runnable
  
      // The metadata lookup and viewer construction run on this new thread rather than on the
      // thread that handled the click.
      Thread dialogThread = new Thread(runnable);
      dialogThread.setPriority(Thread.NORM_PRIORITY);
      dialogThread.start();
    } // try 
    catch(Exception e)
      {
	e.printStackTrace();
      }
  }
}
