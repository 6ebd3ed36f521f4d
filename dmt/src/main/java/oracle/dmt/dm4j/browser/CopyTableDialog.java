package oracle.dmt.dm4j.browser;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.sql.Connection;

import javax.swing.JPanel;

import oracle.dmt.dm4j.DM4JCommonConstants;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JSimpleDialog;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Dialog that asks for a name for a table copy and blocks OK until the name passes every check
 * below.
 */
public class CopyTableDialog extends DM4JSimpleDialog
{

    //============> Public constructors
    public CopyTableDialog(Frame frame, JPanel panel, String title, String subtitle)
    {
        super(frame,panel,title,subtitle);
        setSize(new Dimension(350,220));
    }

    //============> Overriden DM4JSimpleDialog methods
    // This method tests the name entered by the user, which must not duplicate an existing table name.
    // If the entry is good, DM4JSimpleDialog is called to continue processing.
    protected void okActionPerformed(ActionEvent e) 
    {
        CopyTableDialogPanel dialogPanel = (CopyTableDialogPanel)getDialogPanel();
        String tableName = dialogPanel.getOutputTableName();
        // The wait cursor covers the database checks, which can take noticeable time; it is reset
        // before any early return so it never sticks.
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
        // The connection is opened only when all local checks pass, so rejected names cost no
        // database round trip.
        Connection conn = null;
        try
        {
            // Checks run from cheapest to costliest, and the first failure shows its own message
            // and stops.
            if (tableName.length() == 0)
            {
                showError(DM4JResourceUtilities.getUIString("COPY_ERROR_TABLE_EMPTY"));
                return false;
            }
            else if (!ValidationUtil.checkStringLength(tableName, DM4JCommonConstants.TABLE_NAME_LENGTH_MAX))
            {
                showError(DM4JResourceUtilities.getUIString("COPY_ERROR_TABLE_TOOLONG"));
                return false;
            }
            else if (ValidationUtil.containsDoubleQuote(tableName))
            {
                showError(DM4JResourceUtilities.getUIString("COPY_ERROR_TABLE_HASDBLQUOTE"));
                return false;
            }
            else if (ValidationUtil.isEqualToROWID(tableName))
            {
                showError(DM4JResourceUtilities.getUIString("COPY_ERROR_TABLE_NAME_RESERVED"));
                return false;
            }
            else
            {
                // The byte-length and uniqueness checks need the database because they depend on
                // its character set and existing tables.
                conn = DM4JConnectionManager.getDbConnection();
                if (ValidationUtil.isGreater32BytesInDB(tableName,conn))
                {
                    showError(DM4JResourceUtilities.getUIString("COPY_ERROR_TABLE_32"));
                    return false;
                }
                else if (!ValidationUtil.isTableNameUnique(tableName,conn))
                {
                    showError(DM4JResourceUtilities.getUIString("COPY_ERROR_TABLE_EXISTS_IN_SOURCE"));
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception during the database checks is printed, and the name is rejected because
            // it could not be verified.
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (null != conn)
                try
                {
                    conn.close();
                } 
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
        }
        // Reached only when every check passed.
        return true;
    }    
}
