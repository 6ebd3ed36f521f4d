/*
 * Fetches the distinct values of one attribute-name column from a quoted, optionally
 * schema-qualified table and exposes them as a one-column data source. The constructor fixes the
 * table and column names. createData runs the query and appends each returned name to a list that
 * getAttributeList hands out. createColumns describes that single column.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.bali.ewt.model.ArrayOneDModel;

public class XnlAttrListDataSource extends DBDataSource
{
   private static final int COLUMN_COUNT                  = 1;
   private static final String XNL_ATTR_LIST_COLUMN_NAME  = "Attribute List Column";
   public static final int VALUE_COUNT             = 0;
   private ArrayList m_attrs = new ArrayList();
   /**
    * Double-quoted identifier: schema DM with table T gives "DM"."T", and a null schema gives just
    * "T". Quoting keeps each name's exact case in the SQL.
    */
   private String m_tableFullName;

   private String m_sequenceIdColumn;
   private String m_attrNameColumn;
   private String m_attrValColumn;

   public XnlAttrListDataSource(Connection conn,
                                String schemaName,
                                String tableName,
                                String sequenceIdColumn,
                                String attrNameColumn,
                                String attrValColumn)
   {
      super(conn);
      if(schemaName == null)
         m_tableFullName = (new StringBuffer()).append("\"").append(tableName).append("\"").toString();
      else
         m_tableFullName =(new StringBuffer()).append("\"").append(schemaName).append("\"").append(".").
         append("\"").append(tableName).append("\"").toString();

       m_sequenceIdColumn = sequenceIdColumn;
       m_attrNameColumn = attrNameColumn;
       m_attrValColumn = attrValColumn;
   }

  /**
   * Returns the same list object that createData fills, not a copy, so it stays empty until
   * createData has run.
   */
  public ArrayList getAttributeList()
  {
    return m_attrs;
  }
   protected void createData() throws SQLException, Exception
   {
       // Selects only the attribute-name column; DISTINCT returns each name once per query.
       String selectList = (new StringBuffer()).append("SELECT DISTINCT").append(" \"").
                append(m_attrNameColumn).append("\"").append(" FROM ").append(m_tableFullName).append("").toString();
       CallableStatement stmt = null;
       ResultSet rset = null;
		try
		{
			stmt = m_conn.prepareCall(selectList);
			// The statement is also stored in the inherited m_statement field before it executes.
			m_statement = stmt;
			rset = stmt.executeQuery();
			while (rset.next())
			{
			  // Appends without clearing first, so a second createData call adds the same names
			  // again.
			  m_attrs.add(rset.getString(1));
			} 
		}
		finally
		{
			if (stmt != null)
			{   
				stmt.close(); 
			}
			if (rset != null)
			{   
				rset.close(); 
			}
		} 
   }

   protected ArrayOneDModel createColumns() throws Exception
   {
      addColumns(VALUE_COUNT, COLUMN_COUNT);
      String[] columnNames = new String[COLUMN_COUNT];
      columnNames[VALUE_COUNT] = XNL_ATTR_LIST_COLUMN_NAME;
      return new ArrayOneDModel(columnNames);
   }
}
