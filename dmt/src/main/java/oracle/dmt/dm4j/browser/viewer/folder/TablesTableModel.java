/*
 * Lists the tables or views of one database schema as a Swing table model. The constructor picks
 * the column headers from whether the schema belongs to the connected user, then loads the rows at
 * once. Each load opens a connection, asks DatabaseMetadata for the folder rows, closes the
 * connection and fires a structure change. Each row is an Object array whose positions match the
 * column constants. refreshFolder repeats the load with the type and schema fixed at construction.
 */
package oracle.dmt.dm4j.browser.viewer.folder;

import java.sql.Connection;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;

public class TablesTableModel extends AbstractTableModel 
{

    String m_type = null;
    Vector m_rows = null;

    public static final int NAME_COLUMN = 0;
    public static final int TYPE_COLUMN = 1;
    public static final int COMMENT_COLUMN = 2;
    public static final int CREATION_DATE_COLUMN = 3;

    private String [] columns = null;
    
    private int COLUMN_COUNT = 0;
    private String m_schema = null;

    static Class labelNodeClass;
    static Class sqlDateClass;
    static Class stringClass;
    
    public TablesTableModel(String tableType, String schemaName) 
    {
        m_type = tableType;
        m_schema = schemaName;
        // The schema owner's own listing gets a fourth Creation Date column; any other schema
        // shows three, so CREATION_DATE_COLUMN (3) falls outside its column range.
        if( DM4JConnectionManager.getUser().equals( m_schema ) )
        {
        	columns = new String []{"Name", "Type", "Comment", "Creation Date"}; 
        }
        else
        {           
        	columns = new String []{"Name", "Type", "Comment"};
        }
        
        // Caching the length keeps getColumnCount in step with whichever header set was chosen
        // above.
        COLUMN_COUNT = columns.length;
        // Loading happens inside the constructor, so the model is filled, or an error dialog
        // shown, before it is returned.
        loadFolder(m_type);
    }

    public void refreshFolder() {
        loadFolder(m_type);
    }

    /**
     * Only "TABLES_SCHEMA" and "VIEWS_SCHEMA" load rows. Any other type or a failed connection
     * leaves m_rows as it was, which is null on the first load. A failed query empties m_rows.
     */
    private void loadFolder(String tableType) 
    {
        Connection mconn = null;
        ResourceBundle bundle = BrowserUtils.getBundleInstance();
        
        try
        {
            mconn = DM4JConnectionManager.getDbConnection();
        }
        catch(Exception e)
        {
            // Returning here fires no table event, so the view keeps whatever rows it already had.
            JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(), 
                bundle.getString("DMS_CONNECTION_NOCREATE"), 
                DM4JVersion.getFullBrowserName(), 
                JOptionPane.ERROR_MESSAGE);
		    return;
        }
        
        try 
        {
            if( tableType.equals( "TABLES_SCHEMA" ) ) 
            {   
            	m_rows =  DatabaseMetadata.getAccessableTablesFolder( mconn, m_schema );
            } 
            else if (tableType.equals("VIEWS_SCHEMA")) 
            {
                m_rows =  DatabaseMetadata.getAccessableViewsFolder(mconn, m_schema );
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            // Resetting to an empty Vector makes the table show zero rows instead of rows from an
            // earlier load.
            m_rows = new Vector();
            JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(), 
                e.toString(), 
                DM4JVersion.getFullBrowserName(), 
                JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
        	// Closing in finally releases the connection whether the query worked or not; a failed
        	// close is only printed.
        	try
        	{
        		if( mconn != null)
                {
                	mconn.close();    				
                }	      		    				
        	}
        	catch(Exception e)
    		{
    			e.printStackTrace();
    		}
        }
        
        // A structure change, not just a data change, makes the JTable rebuild its columns as well
        // as its rows.
        fireTableStructureChanged();
        
    }

    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    public String getColumnName(int col) 
    {
        return columns[col];
    }

    public int getRowCount() {
        return m_rows.size();
    }

    public Class getColumnClass(int column) 
    {       
        // The classes steer the JTable's renderers. They sit in static fields, are loaded by name
        // on first request and are shared by every instance.
        if( column == NAME_COLUMN )
        {
            if( labelNodeClass == null )
            {
                 labelNodeClass = loadClass( "oracle.dmt.dm4j.browser.tree.node.JLabelNode" );
            }
            return labelNodeClass;
        }
        else if( column == CREATION_DATE_COLUMN )
        {
            if( sqlDateClass == null )
            {
                sqlDateClass = loadClass( "java.sql.Date" );
            }
            return sqlDateClass;
        }
        else
        {
            if( stringClass == null)
            {
                stringClass = loadClass( "java.lang.String" );
            }
            return stringClass;
        }
    }

    public Object getValueAt(int row, int col) 
    {
        Object cell;
        // A null row entry gives null for every column of that row.
        Object [] cellRow = (Object[]) m_rows.get(row);
        
        if (cellRow != null) 
        {
            cell = cellRow[col];
        }
        else 
        {
            cell = null;
        }
        
        return cell;
    }
    
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Rethrowing as an Error lets getColumnClass call this without handling a checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    

}
