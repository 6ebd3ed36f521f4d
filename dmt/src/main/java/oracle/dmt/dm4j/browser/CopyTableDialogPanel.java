/*
 * Builds the form used to name a copy of a table: a description, a name field prefilled with a
 * suggestion from ValidationUtil.createUniqueTableName based on the input table, and a label
 * showing the connected user as the schema. A database connection is opened only while the
 * suggestion is computed and is closed afterwards. If that lookup throws, the stack trace is
 * printed and the field keeps its initial empty text. The caller reads the typed name back through
 * getOutputTableName.
 */
package oracle.dmt.dm4j.browser;

import java.sql.Connection;

import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

public class CopyTableDialogPanel extends GriddedPanel
{

    //============> Class data
    JLabel m_description = new JLabel();
    JLabel m_lblTableName = new JLabel();
    JLabel m_lblSchemaNameValue = new JLabel();
    JTextField m_editName = new JTextField();
    String m_inputSchema = null;
    String m_inputTable = null;
    JLabel lblFiller = new JLabel();

    //============> Public constructors
    public CopyTableDialogPanel(String schema, String table)
        throws Exception
    {
        super();
        try
        {
            m_inputSchema = schema;
            m_inputTable = table;
            // jbInit must run after the two fields are set, because it reads m_inputTable to build
            // the suggested name.
            jbInit();
        }
        catch (Exception e)
        {
            // Any setup failure reaches the caller unchanged, so no half-built panel is handed
            // back.
            throw e;
        }
    }

    //============> Interface setup
    private void jbInit()
        throws Exception
    {
        //============> Setup interface
        int i = 0;
        m_description.setText(DM4JResourceUtilities.getUIString("COPYTABLE_ENTER_NAME"));
        m_lblTableName.setText(DM4JResourceUtilities.getUIString("COPYTABLE_TABLE_NAME"));
        m_lblTableName.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COPYTABLE_TABLE_NAME"));
        // Binding the label to the field makes the label's mnemonic move keyboard focus into the
        // name field.
        m_lblTableName.setLabelFor(m_editName);
        Connection conn = null;
        try
        {
            conn = DM4JConnectionManager.getDbConnection();
            String uniqueName = ValidationUtil.createUniqueTableName(m_inputTable, conn, "");
            m_editName.setText(uniqueName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The connection is closed whether or not the suggestion succeeded; a failure to close
            // is ignored.
            if (null != conn)
                try
                {
                    conn.close();
                }
                catch (Exception e)
                {
                }
        }
        
        JLabel lblSchema = new JLabel(DM4JResourceUtilities.getUIString("COPYTABLE_SCHEMA_NAME"));
        JLabel lblSchemaValue = new JLabel(DM4JConnectionManager.getUser());
        
        // i runs through the rows in order: the description gets 0, the jump of two gives the name
        // row 2, the schema row 3 and the filler 4.
        addFilledComponent(m_description, GriddedPanel.TOPLABELITEMINSETS,i,0,2,2,1);
        i+=2;
        addFilledComponent(m_lblTableName, GriddedPanel.MIDEDITLABELITEMINSETS,i,0,1,1,0);
        addFilledComponent(m_editName, GriddedPanel.MIDEDITVALUEITEMINSETS,i++,1,1,1,2);
        addFilledComponent(lblSchema, GriddedPanel.MIDLABELITEMINSETS,i,0,1,1,0);
        addFilledComponent(lblSchemaValue, GriddedPanel.MIDLABELITEMINSETS,i++,1,1,1,2);
        addFilledComponent(lblFiller,GriddedPanel.COL1_LABEL,i,0,2,2,1);

    }
    
    //============> Accessors for interface values
    private String getInputSchemaName()
    {
        return m_inputSchema;
    }

    private String getInputTableName()
    {
        return m_inputTable;
    }

    /**
     * Returns the text exactly as typed, with no trimming; CopyTableDialog checks it when OK is
     * pressed.
     */
    public String getOutputTableName()
    {
        return m_editName.getText();
    }
}
