/*
 * Lets the user pick a schema and then a table, view or either from it, depending on the source
 * type given at construction. Setup loads the schema combo, selecting the preselected schema or
 * else the first one, then fills the object combo for that schema. Changing the schema reloads the
 * object combo with no preselection, and picking an object records its name. Two ignore flags
 * suppress listener events while a combo is being reloaded or selected in code. Callers read the
 * result through getSchemaName and getTableName; the table name is null when the chosen schema has
 * no matching objects.
 */
package oracle.dmt.dm4j.browser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;

public class DataChooserDialogPanel extends GriddedPanel
{
    private MultiLineLabel mlblStepDescription = new MultiLineLabel();
    private JLabel lblSchemaName = new JLabel();
    private JComboBox comboSchema = new JComboBox();
    private DefaultComboBoxModel schemaModel;
    private JLabel lblTableName = new JLabel();
    private JComboBox comboTable = new JComboBox();
    private DefaultComboBoxModel tableModel;
    /**
     * Set only while a combo is being repopulated, so the listeners skip the events that setModel
     * and programmatic selection fire.
     */
    private boolean m_ignoreSchemaComboEvent = false;
    private boolean m_ignoreTableComboEvent = false;
    private int m_sourceType = VIEWS_ONLY;
    private String m_preselectSchema = null;
    private String m_preselectTable = null;
    /**
     * The current choices, updated both by the load methods and by user selection; these are what
     * the getters return.
     */
    private String m_schemaName = null;
    private String m_tableName = null;
    
    private JLabel lblFiller = new JLabel();

    /**
     * Values for sourceType; they choose the description text, the object label and which metadata
     * query fills the object combo.
     */
    public static final int VIEWS_ONLY = 0;
    public static final int TABLES_ONLY = 1;
    public static final int TABLES_AND_VIEWS = 2;

    //============> Public constructors
    public DataChooserDialogPanel(String schema, String table, int sourceType)
        throws Exception
    {
        super();
        try
        {
            m_preselectSchema = schema;
            m_preselectTable = table;
            m_sourceType = sourceType;
            jbInit();
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    //============> Interface setup
    private void jbInit()
        throws Exception
    {
        //============> Setup interface
        int i = 0;
        String information=null;

        // Any value other than TABLES_ONLY or TABLES_AND_VIEWS falls through to the view wording,
        // so VIEWS_ONLY and unknown values look alike here.
        if(m_sourceType == TABLES_ONLY)
          information = DM4JResourceUtilities.getUIString("COPY_SOURCE_TABLE_NAME");
        else if (m_sourceType == TABLES_AND_VIEWS)
          information =DM4JResourceUtilities.getUIString("COPY_SOURCE_VIEW_OR_TABLE_NAME");
        else
          information = DM4JResourceUtilities.getUIString("COPY_SOURCE_VIEW_NAME");
        
        mlblStepDescription.setText(information);
        mlblStepDescription.setPreferredRows(1);
        mlblStepDescription.setMinimumRows(1);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        
        lblSchemaName.setText(DM4JResourceUtilities.getUIString("COMMON_SCHEMA"));
        lblSchemaName.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_SCHEMA"));
        lblSchemaName.setLabelFor(comboSchema);
        comboSchema.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    comboSchema_actionPerformed(e);
                }
            });
    
        // Unlike the description above, an unknown sourceType matches none of these branches and
        // leaves the label text unset.
        if(m_sourceType == VIEWS_ONLY)
        {
          lblTableName.setText(DM4JResourceUtilities.getUIString("COMMON_VIEW_NAME"));
          lblTableName.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_VIEW_NAME"));
        }
        else if(m_sourceType == TABLES_ONLY)
        {
          lblTableName.setText(DM4JResourceUtilities.getUIString("COMMON_TABLE_NAME"));
          lblTableName.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_TABLE_NAME"));
        }
        else if(m_sourceType == TABLES_AND_VIEWS)
        {
          lblTableName.setText(DM4JResourceUtilities.getUIString("COMMON_TABLE_OR_VIEW"));
          lblTableName.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_TABLE_OR_VIEW"));
        }
        lblTableName.setLabelFor(comboTable);
        comboTable.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    comboTable_actionPerformed(e);
                }
            });

        addFilledComponent(mlblStepDescription, GriddedPanel.TOPLABELITEMINSETS,i++,0,2,1,1);
        // A one-space label used as a blank spacer row between the description and the combos.
        addFilledComponent(new JLabel(" "), GriddedPanel.TOPLABELITEMINSETS,i++,0,2,1,1);
        addComponent(lblSchemaName,GriddedPanel.MIDEDITLABELITEMINSETS,i,0);
        addFilledComponent(comboSchema,GriddedPanel.MIDEDITVALUEITEMINSETS,i++,1);
        addComponent(lblTableName,GriddedPanel.MIDEDITLABELITEMINSETS,i,0);
        addFilledComponent(comboTable,GriddedPanel.MIDEDITVALUEITEMINSETS,i++,1);

        addFilledComponent(lblFiller,GriddedPanel.COL1_LABEL,i,0,2,2,1);
        
        // Equalize the width of the combo boxes
        JComponent[] combos = new JComponent[2];
        combos[0] = comboSchema;
        combos[1] = comboTable;
        GriddedPanel.setPreferredSize(combos,260,20);
        
        // Runs last, after both listeners are attached, which is why the load methods must raise
        // the ignore flags.
        init();
    }

    private void init()
        throws Exception
    {
        Connection conn = null;
        try
        {
            // One connection serves both loads and is closed in the finally block, even when
            // loading fails.
            conn = DM4JConnectionManager.getDbConnection();

            // Load combo boxes
            loadSchemaCombo(conn,getPreselectSchemaName());
            loadTableCombo(conn,getPreselectTableName());
        }
        catch (Exception e)
        {
            e.printStackTrace();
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
    }

    private void loadSchemaCombo(Connection conn, String preselectSchema)
    {
        m_ignoreSchemaComboEvent = true;    // Don't want events while combo is loading
        try
        {
            // The schema list comes from the database on every load, so it reflects the current
            // connection's access.
            schemaModel = new DefaultComboBoxModel(DatabaseMetadata.getAccessibleSchemas(conn));
            comboSchema.setModel(schemaModel);
            // Select the preselected schema if there is one
            if (null != preselectSchema)
            {
                // m_schemaName takes the preselected value as given rather than reading it back
                // from the combo.
                comboSchema.setSelectedItem(preselectSchema);
                m_schemaName = preselectSchema;
            }
            else
            {
                // On an empty schema list this index is out of range; the exception is printed and
                // m_schemaName keeps its earlier value.
                comboSchema.setSelectedIndex(0);
                m_schemaName = (String)comboSchema.getSelectedItem();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Cleared after the try/catch so a failed load does not leave schema events muted.
        m_ignoreSchemaComboEvent = false;
    }

    private void loadTableCombo(Connection conn, String preselectTable)
    {
        m_ignoreTableComboEvent = true;    // Don't want events while combo is loading
        Vector tabViews = null;
        try
        {
            // The metadata query is picked by sourceType, each limited to the currently chosen
            // schema.
            if (m_sourceType == VIEWS_ONLY)
                tabViews = DatabaseMetadata.getAccessableViews(conn,getSchemaName());
            else if (m_sourceType == TABLES_ONLY)
                tabViews = DatabaseMetadata.getAccessableTables(conn,getSchemaName());
            else if (m_sourceType == TABLES_AND_VIEWS)
                tabViews = DatabaseMetadata.getAccessableTablesAndViews(conn,getSchemaName());
            tableModel = new DefaultComboBoxModel(tabViews);
            comboTable.setModel(tableModel);
            // Select the preselected table/view if there is one
            if (tabViews.size() != 0)
            {
                if (null != preselectTable)
                {
                    comboTable.setSelectedItem(preselectTable);
                    m_tableName = preselectTable;
                }
                else
                {
                    comboTable.setSelectedIndex(0);
                    m_tableName = (String)comboTable.getSelectedItem();
                }
            }
            else
            {
                // Without this reset, the name from the previous schema would still be returned
                // after switching to an empty one, and DataChooserDialog would accept it.
                m_tableName = null; // reset the value if new schema has no tables/views
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        m_ignoreTableComboEvent = false;
    }

    /**
     * Reacts to a user's schema choice by opening a fresh connection and reloading the object
     * combo for the new schema.
     */
    private void comboSchema_actionPerformed(ActionEvent e)
    {
        Connection conn = null;
        try
        {
            if (!m_ignoreSchemaComboEvent)
            {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                conn = DM4JConnectionManager.getDbConnection();
                // The selection is read from the event source; the combo holds Strings, which the
                // cast relies on.
                m_schemaName = (String)((JComboBox)e.getSource()).getSelectedItem();
                // Don't preselect table
                loadTableCombo(conn,null);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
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
            // The wait cursor set above is cleared in finally, so an exception cannot leave it
            // showing.
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Records the user's object choice; events raised while loadTableCombo repopulates the combo
     * are skipped.
     */
    private void comboTable_actionPerformed(ActionEvent e)
    {
        try
        {
            if (!m_ignoreTableComboEvent)
            {
                m_tableName = (String)((JComboBox)e.getSource()).getSelectedItem();
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }    
    
    //============> Accessors for interface values
    private String getPreselectSchemaName()
    {
        return m_preselectSchema;
    }

    private String getPreselectTableName()
    {
        return m_preselectTable;
    }

    public String getSchemaName()
    {
        return m_schemaName;
    }

    /**
     * Null until an object is chosen, or after switching to a schema with no matching objects.
     */
    public String getTableName()
    {
        return m_tableName;
    }
}
