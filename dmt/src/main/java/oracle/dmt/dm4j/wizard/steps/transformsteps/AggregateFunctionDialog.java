/*
 * Builds a dialog for editing one aggregate expression. The constructor stores the parent and the
 * data state, reads the column names of the state's selected schema and table over a database
 * connection, then creates an AggregateFunctionPanel and passes it to
 * DialogUtilities.displayDialog. The panel pulls the column list back through getAttributeList
 * while it lays itself out, so the list has to be loaded before the panel exists. Afterwards
 * callers read the edited name, the expression and the OK flag, all of which come from the panel.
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
import oracle.dmt.dm4j.wizard.state.transformsteps.AggregateSettingsEntry;

public class AggregateFunctionDialog extends DM4JDialog	
{
  ///////////////////////////////////////////////////////////////////////////
  // CLASS VARIABLES
  ///////////////////////////////////////////////////////////////////////////
  static int WIDTH  = 450;
  /**
   * Preferred dialog size in pixels, passed as a Dimension when the dialog is displayed.
   */
  static int HEIGHT = 300;

  ///////////////////////////////////////////////////////////////////////////
  // INSTANCE VARIABLES
  ///////////////////////////////////////////////////////////////////////////

  AggregateFunctionPanel m_panel;

  /**
   * Supplies the schema and table names whose columns fill the parameter list.
   */
  DataState m_state;

  // an array of the attribute names for populating combo boxes
  String[] m_attributes;

  JDialog m_parentDialog;

  String AGGREGATE_FUNCTION_DIALOG_TITLE = 
     ResourceUtilities.getUILabel("AGGREGATE_FUNCTION_DIALOG_TITLE");
  /**
   * Help topic identifier passed to displayDialog along with the panel.
   */
  String AGGREGATE_FUNCTION_DIALOG = "dm4j_xform_aggregate_function_html";
  ///////////////////////////////////////////////////////////////////////////
  // CONSTRUCTORS
  ///////////////////////////////////////////////////////////////////////////
  public AggregateFunctionDialog(JDialog dialogParent, DataState state,
                                 AggregateSettingsEntry entry)
    		  throws Exception
  {
    // Delegates to the three-argument constructor, which passes owner, title and modality on to
    // DM4JDialog.
    this(dialogParent, "Aggregation Expression", 7);

    m_parentDialog = dialogParent;
    // Must be set before loadAttributeList, which reads the selected schema and table from it.
    m_state = state;

    loadAttributeList();

    // The panel's layout code calls getAttributeList, so the panel is created only after the list
    // is loaded; if loading failed, m_attributes is still null and the panel shows an empty
    // parameter list.
    m_panel = new AggregateFunctionPanel(this, entry);

    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT),
                                  AGGREGATE_FUNCTION_DIALOG);

  } // constructor

  public AggregateFunctionDialog(Dialog owner, String s, int modality) 
  {
    super(owner, s, modality);
  }
  ///////////////////////////////////////////////////////////////////////////
  // INSTANCE METHODS
  ///////////////////////////////////////////////////////////////////////////
  public String getName()
  {
    // Delegates to the panel, which starts with the entry's name and copies the text field into it
    // only when it handles an OK action.
    return m_panel.getName();
  }

  public String getExpression()
  {
    return m_panel.getExpression();
  }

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
     
              // The names arrive already sorted, so the combo box shows them in that order. They
              // are stored unquoted, and the panel adds the double quotes when it builds the
              // expression.
              Vector columnNames = DatabaseMetadata.getSortedColumnNames(dbConnection,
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
                   m_attributes[i] = (String)attributes[i];
                 } // for
               } //if
           } //try
           catch(Exception e)
           {
                 // Any failure while getting the connection or the columns is reported in a
                 // message dialog over the main frame, and m_attributes keeps whatever value it
                 // had.
                 String errorString = rb.getString("DMS_CONNECTION_NOCREATE");
                 JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(), errorString, 
                                              rb.getString("APPLICATION_TITLE"), 
                                              JOptionPane.ERROR_MESSAGE);
                
           } //catch
           finally {
             try{
                 // The connection is closed whether or not loading succeeded; errors from closing
                 // are only printed.
                 dbConnection.close();
             } //try
             catch(Exception e)
             {
               e.printStackTrace();
             } //catch
           } //finally
     } // loadAttributeList

  public boolean isOk()
  {
    // True only after the panel handled an OK action without an exception.
    return m_panel.isOk();
  }
  
} // AggregateFunctionDialog
