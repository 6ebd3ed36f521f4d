/*
 * Builds a dialog for editing a GROUP BY clause over the columns of the selected table. The
 * constructor stores the parent and the data state, loads the table's column names with each one
 * wrapped in double quotes, then creates an AggregateGroupByPanel from the existing clause text
 * and shows it through DialogUtilities.displayDialog. The panel can read the quoted names through
 * getAttributeList. Afterwards callers read the resulting expression and the OK flag, both taken
 * from the panel.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dialog;
import java.awt.Dimension;
import java.sql.Connection;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;

public class AggregateGroupByDialog extends DM4JDialog
{
  ///////////////////////////////////////////////////////////////////////////
  // CLASS VARIABLES
  ///////////////////////////////////////////////////////////////////////////
  static int WIDTH  = 600;
  /**
   * Preferred dialog size in pixels, passed as a Dimension when the dialog is displayed.
   */
  static int HEIGHT = 400;

  ///////////////////////////////////////////////////////////////////////////
  // INSTANCE VARIABLES
  ///////////////////////////////////////////////////////////////////////////

  // Data variables
  DataState m_state;
  /**
   * Quoted column names, e.g. "AGE" for column AGE; null if loading failed or no names came back.
   */
  String[] m_attributes;

  AggregateGroupByPanel m_panel;

  JDialog m_parentDialog;

  String AGGREGATE_GROUP_BY_DIALOG_TITLE = ResourceUtilities.getUILabel("AGGREGATE_GROUP_BY_DIALOG_TITLE");
  /**
   * Help topic identifier passed to displayDialog along with the panel.
   */
  String AGGREGATE_GROUP_BY_DIALOG = "dm4j_xform_aggregate_groupby_dialog_html";

  ///////////////////////////////////////////////////////////////////////////
  // CONSTRUCTORS
  ///////////////////////////////////////////////////////////////////////////
  public AggregateGroupByDialog(JDialog dialogParent, DataState state,
                                 String groupByEntry)
    		  throws Exception
  {
    // Delegates to the three-argument constructor, which passes parent, title and modality on to
    // DM4JDialog.
    this(dialogParent, "Group By Clause", 7);

    m_parentDialog = dialogParent;
    // Must be set before loadAttributeList, which reads the schema and table names from it.
    m_state = state;

    loadAttributeList();

    // Created after the list is loaded, so the panel sees the filled array, or null after a
    // failure.
    m_panel = new AggregateGroupByPanel(this, groupByEntry);

    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT),
                                  AGGREGATE_GROUP_BY_DIALOG);

  } // constructor

  public AggregateGroupByDialog(Dialog parent, String title, int modality)
  {
    super(parent, title, modality);
  }

  ///////////////////////////////////////////////////////////////////////////
  // INSTANCE METHODS
  ///////////////////////////////////////////////////////////////////////////
  public DataState getDataState()
  {
    return m_state;
  }

  public String[] getAttributeList()
  {
    return m_attributes;
  }

    /*---------------------------------------------------------------------
     * Fetch an array of attribute names from the DB
     *---------------------------------------------------------------------*/
    private void loadAttributeList()
    {
         // The strings for the error dialog come from the browser's resource bundle.
         ResourceBundle rb = BrowserUtils.getBundleInstance();
         Connection dbConnection = null;

         try{
              dbConnection = DM4JConnectionManager.getDbConnection();

              // Unlike the function dialog, this uses getColumnNames rather than the sorted
              // variant, so the names keep the order that call returns.
              Vector columnNames = DatabaseMetadata.getColumnNames(dbConnection,
                                                  m_state.getSelectedSchemaName(),
                                                  m_state.getSelectedTableName());
               /*------------------------------------------------------------------------
                * Now we have the array, but we need the object array from which to extract
                * the strings, and we need an array to hold the attribute list
                *------------------------------------------------------------------------*/
               if(columnNames != null)
               {
                 // size the array and get the objects
                 Object[] attributes = new Object[columnNames.size()];

                 m_attributes = new String[columnNames.size()];
                 attributes = columnNames.toArray();

                 for(int i=0;i < attributes.length;i++)
                 {
                   // Quotes are added here, so the panel receives names already quoted; the
                   // function dialog keeps them bare and quotes them only when it builds the
                   // expression.
                   String colName = "\"" + (String)attributes[i] + "\"";
                   m_attributes[i] = colName;
                 } // for
               } //if
           } //try
           catch(Exception e)
           {
                 // Any failure while getting the connection or the columns is shown in a message
                 // dialog over the main frame, and m_attributes keeps whatever value it had.
                 String errorString = rb.getString("DMS_CONNECTION_NOCREATE");
                 JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(), errorString,
                                              rb.getString("APPLICATION_TITLE"),
                                              JOptionPane.ERROR_MESSAGE);

           } //catch
           finally {
             try{
                 // Closed whether or not loading succeeded; errors from closing are only printed.
                 dbConnection.close();
             } //try
             catch(Exception e)
             {
               e.printStackTrace();
             } //catch
           } //finally
     } // loadAttributeList

  public String getExpression()
  {
    // Delegates to the panel, which decides the format of the clause text.
    return m_panel.getExpression();
  }

  public boolean isOk()
  {
    // Delegates to the panel's flag, which records whether the user confirmed the dialog.
    return m_panel.isOk();
  }

} // AggregateGroupByDialog
