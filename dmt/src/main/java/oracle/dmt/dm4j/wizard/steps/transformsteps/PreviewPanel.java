package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.Collator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.bali.dbUI.columnPropertyEditor.ColumnWrapper;
import oracle.bali.dbUI.db.Column;
import oracle.bali.dbUI.db.Schema;
import oracle.bali.dbUI.db.impl.ColumnImpl;
import oracle.bali.dbUI.resultsTable.ResultsTable;
import oracle.bali.dbUI.resultsTable.ResultsTableCustomizer;
import oracle.bali.dbUI.util.jdbc.JDBCDatabase;
import oracle.bali.dbUI.util.jdbc.JDBCSchema;
import oracle.bali.dbUI.util.jdbc.JDBCTable;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.sort.Comparator;
import oracle.bali.share.sort.NumberComparator;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.querybuilder.DM4JJDBCModelFactory;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * This panel previews either the results of an SQL statement
 * (shown through a temporary view in a results table) or the
 * plain preview source text.
 */  
  
  public class PreviewPanel extends GriddedPanel {

	 static private int WIDTH = 450;
	 static private int HEIGHT = 400;
     DM4JDialog m_parentDialog = null;
	 WizardState m_state = null;
	 Connection m_conn = null;
	 boolean m_isSQL = true;
	 String m_previewSrc = null;
	 String m_tmpViewName = null;
	 String m_schemaName = null;
     GridBagLayout gridBagLayout = new GridBagLayout();
     MultiLineLabel mlblStepDescription = new MultiLineLabel();
     JScrollPane scrollSQLGenerated = new JScrollPane();
     JLabel lblFiller = new JLabel();
	 JTextArea textArea = null;
	 ResultsTable result = null;
	 
	 
	 
     public PreviewPanel(DM4JDialog parentDialog, WizardState state, boolean isSQL, String previewSrc) throws Exception {
      try {
		 m_parentDialog = parentDialog;
		 m_state = state;
		 m_conn = m_state.getConnection();
		 m_isSQL = isSQL;
		 m_previewSrc = previewSrc;
         jbInit();
      }
      catch(Exception e) {
         throw e;
      }
	  
     } //End of PreviewPanel Constructor
     
	 
    private void jbInit() throws Exception {
      int gridCol = 0;
	  mlblStepDescription.setText(ResourceUtilities.getUILabel("SHOW_PREVIEW_DESCRIPTION"));
      mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
      mlblStepDescription.setPreferredRows(2);
      mlblStepDescription.setMinimumRows(2);
      addFilledComponent(mlblStepDescription, TOP_DESC, gridCol++, 0, 3, 1, 1);

		
	  if (m_isSQL) {
	     DataState m_dataState = (DataState)m_state.getStep(StepType.DATA_STEP);
		 // The database user name doubles as the schema, so the view is created in, and read from,
		 // the connecting user's schema.
		 m_schemaName = m_conn.getMetaData().getUserName();
		 //create the temp view and get the columns from it for the results table
		 createTempView();

		   JDBCDatabase db = null;
		   JDBCSchema schema = null;
		 
		   db = new JDBCDatabase(m_conn);
		   schema = new JDBCSchema(m_conn, db, m_schemaName);

		   // create the JDBCTable
		   JDBCTable table = new JDBCTable(m_conn, schema, m_tmpViewName);
		   // Column order follows the order the JDBCTable reports for the view.
		   int columnCount = table.getColumnCount();
		   Column[] columns = new Column[columnCount];
		   for (int i=0;i<columnCount;i++) {
			columns[i] = table.getColumn(i);
		 }

		   // The schema and view names are double-quoted, so they are matched case-sensitively and
		   // must be passed exactly as the database stores them.
		   String sql = "SELECT * FROM \"" + m_schemaName + "\".\"" + m_tmpViewName + "\"";
		 ColumnWrapper[] colwrappers = ColumnWrapper.getColumnWrappers(columns);  
		   // The results table gets only the column wrappers here, and the rows are loaded by
		   // updateResults after the customizer is set, so sorting and painting rules apply from
		   // the first display.
		   result = new ResultsTable(new DM4JJDBCModelFactory(m_conn),colwrappers);
		 // set the customizer
		 result.setCustomizer(new Customizer());
		   result.updateResults();

		 addFilledComponent(result, COL_VALUE, gridCol++, 0, 4, 2, 1);					
	  }
	  else {
		textArea = new JTextArea(m_previewSrc);
		textArea.setEditable(false);
		JScrollPane pane = new JScrollPane(textArea);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		addFilledComponent(pane, COL_VALUE, gridCol++, 0, 4, 2, 1);
	  }


      addOKHelpCancelListeners();

    } //End of jbInit
	
    protected void addOKHelpCancelListeners() {
        // Closing the window drops the view as well, so it is removed whether the user presses OK
        // or just closes the dialog.
        m_parentDialog.addWindowListener(new WindowAdapter() {

          public void windowClosing(WindowEvent event) {
			 if (m_isSQL)
				 dropTempView();
          }

        });

        m_parentDialog.addActionListener(new ActionListener() {

          public void actionPerformed(final ActionEvent event) {
			  // This compares references, so it only matches when the dialog passes the very same
			  // "ok" string instance.
			  if ("ok" == event.getActionCommand() )
				  if (m_isSQL)
					dropTempView();

          }

        });

    } //end of add OKHelpCancelListeners	

	/**
	 * Reserves a fresh name with the prefix DM4J$T and defines a view over the preview SQL in the
	 * user's own schema, so the results table can read its columns and rows like those of an
	 * ordinary table.
	 */
	private void createTempView() {
		//get a unique table name
		try {
           // If no unique name can be obtained, m_tmpViewName stays null and the view statement
           // below names a view called "null".
           m_tmpViewName = ValidationUtil.createUniqueTableName(
                                                         "DM4J$T",
                                                         m_conn, "");
		}
		catch (SQLException sqle) {
		}
        Statement stmt = null;
		try {
			//create sql to create the tableview
			String createViewSql = "CREATE VIEW \"" + m_schemaName + "\".\"" + m_tmpViewName + "\" AS " + m_previewSrc;
				
			stmt = m_conn.createStatement();
			// A failure here is swallowed; the constructor then goes on to describe a view that
			// may not exist.
			stmt.executeQuery(createViewSql);
		}
		catch (SQLException sqle) {
			String errmsg = sqle.getLocalizedMessage();
		}
		finally {
			try {
				// If createStatement threw, stmt is still null and this close throws a
				// NullPointerException out of the finally block.
				stmt.close();
			} catch (SQLException sqle) { }
		}

	} //end of createTempView


	/**
	 * Runs when the dialog closes or OK is pressed, so the view can be dropped twice; the second
	 * drop fails and is ignored.
	 */
	private void dropTempView() {
        Statement stmt = null;
		try {
			//create sql to drop the tableview
			String dropViewSql = "DROP VIEW \"" + m_schemaName + "\".\"" + m_tmpViewName + "\"";
			stmt = m_conn.createStatement();
			stmt.executeQuery(dropViewSql);
		}
		catch (SQLException sqle) {
			String errmsg = sqle.getLocalizedMessage();
		}
		finally {
			try {
				stmt.close();
			} catch (SQLException sqle) { }
		}

	} //end of dropTempView
	
	
    /**
     * Returns the class for the specified type name. If the type
     * cannot be found, a NoClassDefFoundError error is thrown.
     */
    static Class classForName(String typeName) {
        try {
            return Class.forName(typeName);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    } // end classForName
   
    /**
     * These are filled in lazily by _getClass, shared by all instances and not synchronized, so
     * two threads may each load the same class.
     */
    private static Class longClass;
    private static Class objectClass;
    private static Class booleanClass;
    private static Class sqlDateClass;
    private static Class sqlTimeClass;
    private static Class sqlTimestampClass;
    private static Class doubleClass;
    private static Class floatClass;
    private static Class characterClass;
    private static Class stringClass;
	
    /**
     * Customizer implementation.
     */
    class Customizer extends ResultsTableCustomizer {
        /**
         * @param column This is the column to get the comparator for
         *      for sorting.
         * @return Comparator The comparator for column.
         */
        public Comparator getComparator(Column column ) {

            Class dataType = column.getDataType(); // get the data type for column

            // Only Long, Float and Double columns sort numerically; every other type falls back to
            // the default comparator.
            if( (dataType == Long.class) ||
                (dataType == Float.class) ||
                (dataType == Double.class) ) {

                return NumberComparator.getComparator();
            } else if (dataType == String.class ||
                       dataType == Character.class) {
                // A collator for the default locale orders text by language rules rather than by
                // raw char codes.
                Collator collator = Collator.getInstance();
                return( new StringComparator( collator ));
            } else {
                // return the default implementation
                return super.getComparator( column );
            }
        }  // End of getComparator


        /**
         * @param column This is the column to get the painter for
         *      for painting.
         * @return Painter The painter for column.
         */
        public Painter getPainter(Column column) {

            Class dataType = column.getDataType(); // get the data type for column
            // Numbers are shown through a truncating format with the value 10 passed to
            // DM4JNumericFormat; other types use the default painter.
            DM4JTruncatingNumberFormatPainter painter =
                     new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance(true, (short)10) );
						
	        if( (dataType == Long.class) ||
                (dataType == Float.class) ||
                (dataType == Double.class) ) {
                 return painter;
            } 

            // return the default implementation
            return super.getPainter( column );

        } // End of getPainter
    }  // End of Customizer

	/**
	 * JDBCTable extension that retrieves the columns from the JDBC
	 * MetaData of a query on the table rather than from a describe
	 * of the table.
	 */
	class JDBCTable2 extends oracle.bali.dbUI.util.jdbc.JDBCTable {

		/**
		 * Object to aid synchronizing the access of ResultSetMetaData.
		 */ 
		private final Object _RESULTS_OBJECT =
					new Object();

		/**
		 * Constructor
		 * @param conn JDBC connection
		 * @param schema JDBC schema this table is part of
		 * @param tableName Name of the table.
		 */
		public JDBCTable2( Connection conn,
								  Schema  schema,
								  String tableName ) {
			super ( conn, schema, tableName );
		}

		/**
		 * Creates the columns from the metadata of a
		 * <code>select *</code> on the table, so that the column
		 * order is that of the result set.
		 * @return Column[] This is an array of all the columns
		 *	  in the table in result set order
		 * @see Column
		 */
		protected Column[] createColumns () {

			Column[] column = null;

			Statement stmt = null;
			ResultSet rs   = null;

			try {

				stmt = getConnection().createStatement();

				StringBuffer sqlText = new StringBuffer( 1000 );

				sqlText.append("SELECT * FROM \""+getSchema()+"\".\""+getName()+"\"");

				// only the metadata is needed, no rows
				sqlText.append(" WHERE 1 != 1");

				rs = stmt.executeQuery( sqlText.toString());

				ResultSetMetaData rsmd = rs.getMetaData();

				Vector v = new Vector();

				Column c = null;

				String columnName = null;
										  
				String columnLabel = null;
										   
				Object defaultValue = null;
										
				Class dataType = null;
				
				int columnType = 0;
				
				int columnPrecision = 0;

				int columnScale = 0;

				boolean isNullable = true;

				synchronized( _RESULTS_OBJECT ) {
					for (int i=1; i <= rsmd.getColumnCount(); i++ ) {
					  
						columnName = rsmd.getColumnName( i );
					  
						// The label is set to the column name, so headers show the names exactly
						// as the result set reports them.
						columnLabel = columnName;
					  
                        columnType = rsmd.getColumnType( i );

						columnScale = rsmd.getScale( i );

						columnPrecision = rsmd.getPrecision( i );

						// The scale decides between whole and fractional numbers; for example
						// NUMBER(10,0) maps to Long and NUMBER(10,2) maps to Double.
						dataType = _getClass(columnType,columnScale);              

						isNullable = ( ResultSetMetaData.columnNullable == rsmd.isNullable( i ));

						c = new ColumnImpl( columnName,
											columnLabel,
											dataType, 
											isNullable,
											defaultValue,
											this );

						v.addElement( c );
					} // End of the for loop
				} // end of synchronized block
				
				// On an SQLException this line is never reached and null is returned instead of an
				// empty array.
				column = new Column[v.size()];
					
				if ( v.size()!= 0 )
					v.copyInto( column );

			} catch ( SQLException sqlEx ) {
				System.err.println( "A SQLException occured " + sqlEx );
			} finally {
				//  We close the resultset and the statement to cleanup
				try {
					if( rs != null )
						rs.close(); //Close the resultset
					if( stmt != null )
						stmt.close(); //close the statement
						
				}catch( SQLException sqlEx ) {
				  // ignore any sql exceptions here
				}
			}

			return column;
		} // End of createColumns


		/**
		 * Returns the class for the specified type, or null if the
		 * type is not supported.
		 *
		 * @see java.sql.Types
		 * @param type java.sql.Type of the supported type
		 * @param scale scale of the column, used for the numeric types
		 * @return Class The default class for the java.sql.Type type.
		 */
		private Class _getClass(int type, int scale) {
            Class clazz;
            switch (type) {

            case java.sql.Types.BIT:
                if (booleanClass == null) {
                    booleanClass = classForName("java.lang.Boolean");
                }
                clazz = booleanClass;
                break;

            case java.sql.Types.BIGINT:
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT:
            case java.sql.Types.TINYINT:
                if (longClass == null) {
                    longClass = classForName("java.lang.Long");
                }
                clazz = longClass;
                break;

			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
            case java.sql.Types.REAL:
            case java.sql.Types.DOUBLE:

				// A scale of 0 means no fractional digits, so the column is treated as a whole
				// number even when its type is DOUBLE or REAL.
				if ( scale == 0 ) {

					if (longClass == null) {
						longClass = classForName("java.lang.Long");
					}
					clazz = longClass;
				}
				else {

					if (doubleClass == null) {
						doubleClass = classForName("java.lang.Double");
					}
					clazz = doubleClass;
				}
                break;

            case java.sql.Types.FLOAT:
                if (floatClass == null) {
                    floatClass = classForName("java.lang.Float");
                }
                clazz = floatClass;
                break;

            case java.sql.Types.CHAR:
                if (characterClass == null) {
                    characterClass = classForName("java.lang.Character");
                }
                clazz = characterClass;
                break;

            case java.sql.Types.VARCHAR:
            case java.sql.Types.LONGVARCHAR:
                if (stringClass == null) {
                    stringClass = classForName("java.lang.String");
                }
                clazz = stringClass;
                break;

            case java.sql.Types.DATE:
                if (sqlDateClass == null) {
                    sqlDateClass = classForName("java.sql.Date");
                }
                clazz = sqlDateClass;
                break;

            case java.sql.Types.TIME:
                if (sqlTimeClass == null) {
                    sqlTimeClass = classForName("java.sql.Time");
                }
                clazz = sqlTimeClass;
                break;

            case java.sql.Types.TIMESTAMP:
                if (sqlTimestampClass == null) {
                    sqlTimestampClass = classForName("java.sql.Timestamp");
                }
                clazz = sqlTimestampClass;
                break;

            case java.sql.Types.OTHER:
            case java.sql.Types.BINARY:
            case java.sql.Types.VARBINARY:
            case java.sql.Types.LONGVARBINARY:
                if (objectClass == null) {
                    objectClass = classForName("java.lang.Object");
                }
                clazz = objectClass;
                break;

            // Unlisted types such as CLOB give a null data type, and the comparator and painter
            // then fall to their default branches.
            default:
                clazz = null;
            }

            return clazz;
		} // End of _getClass method		
		
	} // End of local implementation of JDBCTable	
	
  } //end of PreviewPanel
