/*
 * Writes all cells of a JTable to a file as quoted, delimiter-separated text. executeExport
 * selects the whole table and checks that the selection is one contiguous block. It then builds a
 * quoted header line of column names and one line per row in a buffer, and writes the buffer to
 * the file in one step. The table comes from the constructor or setJTable.
 */
package oracle.dmt.dm4j.browser.viewer.export;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.browser.BrowserFrame;

/**
 * The ExportTextAdapter starts the export process
 */
public class ExportTextAdapter
{
  private String  rowstring;
  private String  value;
  private JTable  jTable1;
  private boolean m_isCSVFormat = false;
  /** Constructor for the ExportTextAdapter. */
    public ExportTextAdapter(JTable adaptee)    {
      this.jTable1 = adaptee;
    }
    public JTable getJTable() {
      return this.jTable1;
    }
    public void setJTable(JTable jt) {
      this.jTable1 = jt;
    }
    public void executeExport(File file, String delimiter, boolean isCSVFormat) throws Exception {
      m_isCSVFormat = isCSVFormat;
        /** Local StringBuffer  */
        StringBuffer sbf = new StringBuffer();

        //This code is used to select the entire table
        jTable1.setRowSelectionInterval(0,jTable1.getRowCount()-1);
        jTable1.setColumnSelectionInterval(0,jTable1.getColumnCount()-1);

        //create a string representing the JTable in terms of Rows and Columns
        int numcols = jTable1.getSelectedColumnCount();
        int numrows = jTable1.getSelectedRowCount();
        int[] rowsselected = jTable1.getSelectedRows();
        int[] colsselected = jTable1.getSelectedColumns();
        // A selection is contiguous when count minus one equals last index minus first, and count
        // matches the array length; rows {2,3,4} give 3-1 == 4-2.
        if (!((numrows-1==rowsselected[rowsselected.length-1]-rowsselected[0] && numrows==rowsselected.length) &&
        	(numcols-1==colsselected[colsselected.length-1]-colsselected[0] && numcols==colsselected.length))) {
        	JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(), DM4JResourceUtilities.getUIString("EXPORT_INVALID_SELECTION"), DM4JVersion.getFullBrowserName(), JOptionPane.ERROR_MESSAGE);
        	return;

        }

        for(int i=0; i < numcols; i++)
        {
            // Embedded quotes are doubled so a name a"b is written as "a""b".
            sbf.append("\"" + jTable1.getColumnName(i).replaceAll("\"", "\"\"") + "\"");
            if(i < numcols-1)
                sbf.append(delimiter);
        }
        sbf.append("\n");
        for(int i=0; i < numrows; i++)
        {
           for(int j=0; j < numcols; j++)
            {
                String tbl_val = null;
                String sval = null;
                String tval = null;
                if( jTable1.getValueAt(rowsselected[i],colsselected[j]) instanceof String)
                {
                    sval = ((String)jTable1.getValueAt(rowsselected[i],colsselected[j])).replaceAll("\"", "\"\"");
                    tval = "\"" + sval + "\""; 
                    tbl_val = tval;
                }
                else
                {
                    // Non-String cells are quoted through string concatenation without doubling
                    // quotes, so a null cell is written as "null".
                    tval = "\""+ jTable1.getValueAt(rowsselected[i],colsselected[j]) + "\"";
                    tbl_val = tval;
                }
                if(tbl_val!=null)
                {
                    sbf.append(tbl_val);
                    if(j < numcols-1)
                        sbf.append(delimiter);
               }
            }
            sbf.append("\n");
        }  
        // With a null file the built text is dropped and no output is produced.
        if(file != null)
        {
            // Open the stream for writing
            FileWriter out = new FileWriter(file);
            out.write(sbf.toString());
            out.close();
        }
    }
}
