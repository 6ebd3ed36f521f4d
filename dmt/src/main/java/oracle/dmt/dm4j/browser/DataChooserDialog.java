package oracle.dmt.dm4j.browser;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JSimpleDialog;

/**
 * Dialog that keeps OK from going on until a table or view has been chosen.
 */
public class DataChooserDialog extends DM4JSimpleDialog
{


    //============> Public constructors
    public DataChooserDialog(Frame frame, JPanel panel, String title, String subtitle)
    {
        super(frame,panel,title,subtitle);
        setSize(new Dimension(350,220));
    }

    //============> Overriden DM4JSimpleDialog methods
    // This method checks that a table or view has been chosen.
    // If the entry is good, DM4JSimpleDialog is called to continue processing.
    protected void okActionPerformed(ActionEvent e) 
    {
        DataChooserDialogPanel dp = (DataChooserDialogPanel)getDialogPanel();
        String tableName = dp.getTableName();
        setCursor( new Cursor(Cursor.WAIT_CURSOR));
        boolean bvalid = validateTableName(tableName);
        setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
        if (!bvalid)
            return; // Don't continue processing if the table name is invalid
        super.okActionPerformed(e);
    }
    
    //============> Private methods
    private boolean validateTableName(String tableName)
    {
        // Null means nothing is selected, for instance when the chosen schema has no tables or
        // views; the message is shared with the copy dialog's empty-name error.
        if ( tableName == null ) 
        {
            showError(DM4JResourceUtilities.getUIString("COPY_ERROR_TABLE_EMPTY"));
            return false;
        }
        
        return true;
    }    
}
