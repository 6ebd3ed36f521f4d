/*
 * Fills a four-column table model with the recodable attributes of a database table, and lets each
 * row carry a list of recode schemes. For an ordinary table it reads column names and types from
 * the all_tab_columns dictionary view, keeping numeric and character types and putting the rest in
 * the unused list. For a multiple-record (transactional) table it lists each distinct value of the
 * attribute-name column, all typed as the value column. The name and type columns are filled while
 * loading; setSchemes later fills the scheme list and its display text, and clearSchemes empties
 * them.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.datasources.DBDataSource;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;

/**
 * Used to get all the attributes of a table or a columns in a transactional tbale.
 */
public class RecodeDataSource extends DBDataSource
{
    // Create array model with these attributes, which can be displayed in a table control.
    private static final int COLUMN_COUNT = 4;
    private static final String ATTRIBUTE_NAME_COLUMN = "Name";
    private static final String ATTRIBUTE_TYPE_COLUMN = "Type";
    private static final String ATTRIBUTE_RECODE_COLUMN = "Scheme";
    private static final String ATTRIBUTE_META_COLUMN = "Meta";

    /**
     * Column positions in the model. The name and type columns are filled while loading, and the
     * recode and meta columns only through setSchemes and clearSchemes.
     */
    public static final int ATTRIBUTE_NAME_IDX = 0;
    public static final int ATTRIBUTE_TYPE_IDX = 1;
    public static final int ATTRIBUTE_RECODE_IDX = 2; // for displaying the recode scheme.
    public static final int ATTRIBUTE_META_IDX = 3; // Used to associate scheme list with an attribute.
    
    private String m_schemaName;
    private String m_tableName;
    
    private String m_attributeNameMapping;
    private String m_valueMapping;
    
    private boolean m_isTransactional = false;
    
    //Unused attributes in the table (supports only NUMERIC and STRING types.)
    private ArrayList m_unusedAttrs = new ArrayList();

    /**
     * Single quotes in the table name are doubled so it can sit inside a SQL string literal; if
     * the replacement throws, the table name stays null.
     */
    public RecodeDataSource(Connection conn, String schemaName, String tableName) {
        super(conn);
        m_schemaName = schemaName;
        try {
            m_tableName = TransformsDirector.getReplacedString(tableName, "'", "''");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The mapping names are the columns holding attribute names and values in the multiple-record
     * layout. Only this constructor switches loading to the transactional path.
     */
    public RecodeDataSource(Connection conn, String schemaName, String tableName,
            String attributeNameMapping, String valueMapping) {
        this(conn, schemaName, tableName);
        m_attributeNameMapping = attributeNameMapping;
        m_valueMapping  = valueMapping;
        m_isTransactional = true;
    }
    
    public ArrayList getUnusedAttributes () {
        return m_unusedAttrs;
    }
    
    protected void createData() throws SQLException {
        
        // The choice depends only on which constructor built this object.
        if (m_isTransactional) {
            createDataFromTransactionalDBTable();
        } else {
            createDataFrom2DDBTable();
        }
    }
    
    private void createDataFrom2DDBTable() throws SQLException {

        // quotes in the schema name are doubled so it stays inside the literal
        String query = "SELECT column_name, data_type FROM all_tab_columns WHERE " +
            "owner = '" + String.valueOf(m_schemaName).replace("'", "''") + "' and table_name = '" + m_tableName +"'";

        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = m_conn.createStatement();
            rs = stmt.executeQuery(query);

            String name;
            String type;
            int cnt = 1;
            int colNum = 0;
            // cnt is one ahead of the next free row, and only kept types advance it. For columns A
            // NUMBER, B DATE and C VARCHAR2, A goes to row 0, C goes to row 1, and B is added to
            // the unused list.
            while (rs.next())
            {
                name = rs.getString("column_name");
                type = rs.getString("data_type");
                /* NUMBER, FLOAT, NCHAR, NVARCHAR2, CHAR, and VARCHAR2.*/
                if (type.equals("NUMBER") 
                     ||  type.equals("FLOAT")
                     ||  type.equals("NCHAR")
                     ||  type.equals("NVARCHAR2")
                     ||  type.equals("CHAR")
                     ||  type.equals("VARCHAR2")) {
                    addRows(cnt - 1, 1);
                    setData(ATTRIBUTE_NAME_IDX, cnt - 1, name);
                    setData(ATTRIBUTE_TYPE_IDX, cnt - 1, type);
                    cnt ++;
                } else {
                    m_unusedAttrs.add(name);
                }
                ++colNum;
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            throw e;
        } finally {

            try {
                // close resultsets
                rs.close();

                // close statement
                stmt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void createDataFromTransactionalDBTable() throws SQLException {
        
        // This first query is run only for its metadata, to learn the database type name of the
        // value column.
        String query = "SELECT \"" + m_valueMapping + "\" " +
        "FROM \"" + m_schemaName + "\".\"" + m_tableName + "\"";
        
        Statement stmt2 = null;
        ResultSet rs2 = null;
        String name = null;
        int row = 0;

        try
        {
            stmt2 = m_conn.createStatement();
            rs2 = stmt2.executeQuery(query);
            
            ResultSetMetaData rsmd = rs2.getMetaData();
            String attrType = rsmd.getColumnTypeName(1);
            // Closed before the same statement runs the second query.
            rs2.close();    // close the previous rs
            rs2=null;
            
            // DISTINCT gives one row per attribute name, each typed with the value column's type
            // read above.
            query = "SELECT DISTINCT \"" + m_attributeNameMapping + "\" " +
            "FROM \"" + m_schemaName + "\".\"" + m_tableName + "\"";
            
            rs2 = stmt2.executeQuery(query);
            while (rs2.next())
            {
                name = rs2.getString(1);
                addRows(row, 1);
                setData(ATTRIBUTE_NAME_IDX, row, name);
                setData(ATTRIBUTE_TYPE_IDX, row ++, attrType);
            }

        } catch (SQLException e)
        {
            e.printStackTrace();
            throw e;
        } finally {

            try
            {
                // close resultsets
                rs2.close();

                // close statement
                stmt2.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Adds four columns starting at index 0 and returns their header names in index order.
     */
    protected ArrayOneDModel createColumns() throws Exception {
        // Add the number of columns needed.
        addColumns(ATTRIBUTE_NAME_IDX, COLUMN_COUNT);
    
        // Return a new array model with the columns.
        String[] columnsObj = new String[COLUMN_COUNT];

        columnsObj[ATTRIBUTE_NAME_IDX] = ATTRIBUTE_NAME_COLUMN;
        columnsObj[ATTRIBUTE_TYPE_IDX] = ATTRIBUTE_TYPE_COLUMN;
        columnsObj[ATTRIBUTE_RECODE_IDX] = ATTRIBUTE_RECODE_COLUMN;
        columnsObj[ATTRIBUTE_META_IDX] = ATTRIBUTE_META_COLUMN;
        return new ArrayOneDModel(columnsObj);
    }
    
    /**
     * Returns the list last stored for the row by setSchemes, cast to ArrayList.
     */
    public ArrayList getSchemes (int row) {
        return (ArrayList)getData(ATTRIBUTE_META_IDX, row);
    }
    
    /**
     * Stores the list in the meta column and its display text in the recode column, joined with
     * commas. Two schemes give "first, second" using each scheme's toString, and an empty list
     * gives an empty string.
     */
    public void setSchemes (int row, ArrayList schemes) {

        // first set in meta
        setData(ATTRIBUTE_META_IDX, row, schemes);
        
        // create a string with the recode schemes and add to model
        int count = schemes.size();
        StringBuffer strBuf = new StringBuffer();
        for (int i=0; i<count; i++) {
            strBuf.append(((RecodeScheme)schemes.get(i)).toString());
            if (i<count-1) {
                strBuf.append(", ");
            }
        }
        setData(ATTRIBUTE_RECODE_IDX, row, strBuf.toString());
    }
    
    /**
     * rows holds Integer row indexes, and both scheme columns of each listed row are set to null.
     */
    public void clearSchemes (Vector rows) {
        for (int i=0; i<rows.size(); i++) {
            Integer thisRow = (Integer)rows.get(i);
            setData(ATTRIBUTE_META_IDX, thisRow, null);
            setData(ATTRIBUTE_RECODE_IDX, thisRow, null);
        }
    }
}
