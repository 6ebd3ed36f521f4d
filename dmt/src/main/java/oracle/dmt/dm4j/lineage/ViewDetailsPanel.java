/*
 * Builds a read-only grid panel describing one lineage node: its schema-qualified name and, for
 * views only, the view's SQL text fetched from the database. The constructor stores the node and
 * lays out the components. It prints any failure instead of rethrowing it, so a panel can come
 * back partly built. LoadViewDetailWorker creates it inside construct, so this database work
 * happens off the event thread.
 */
package oracle.dmt.dm4j.lineage;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.sql.Connection;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;

public class ViewDetailsPanel extends GriddedPanel {

    // Shows the qualified view or table name.
    private JTextField m_lblViewName = new JTextField();
    // Shows the view's definition.
    private JTextArea m_taViewDefition = new JTextArea();

    private LineageTreeNode m_node = null;
    public ViewDetailsPanel(LineageTreeNode node) {
    	super();
        try {
            m_node = node;
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Component initialization
    private void jbInit() throws Exception {

    	setPreferredSize(new Dimension(50,50));
        JLabel viewLabel = new JLabel();

        String labelText = null;
        // Both the label text and the rest of the layout depend on isView; a table gets only the
        // name row.
        if (m_node.isView()) {
            labelText = DM4JResourceUtilities.getUIString("COMMON_VIEW_NAME");
        } else {
            labelText = DM4JResourceUtilities.getUIString("COMMON_TABLE_NAME");
        }
        viewLabel.setText(labelText);
        int row = 0;
        // A non-editable, borderless text field shows the name like a label while still letting
        // the user select and copy it.
        m_lblViewName.setEditable(false);
        m_lblViewName.setBorder(new EmptyBorder(0, 0, 0, 0));
        m_lblViewName.setText( m_node.getSchemaName()+
                               "."+m_node.getViewName());
        addFilledComponent(viewLabel
                          ,TOPLABELITEMINSETS
                          ,row
                          ,0
                          ,1
                          ,1
                          ,0);

        addFilledComponent(m_lblViewName
                          ,TOPVALUEITEMINSETS
                          ,row++
                          ,1
                          ,1
                          ,1
                          ,0);

        if (!m_node.isView()) {
            // For a table, an empty label fills row 1, and its last argument equals
            // GridBagConstraints.BOTH. The method returns before any database work.
            addFilledComponent(new JLabel(""), TOPLABELITEMINSETS, row, 0, 2, 4,1);
            return;
        }

        JLabel lblViewDef = new JLabel();
        lblViewDef.setText(DM4JResourceUtilities.getUIString("LINEAGE_VIEW_DEF"));
        lblViewDef.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("LINEAGE_VIEW_DEF"));
        addFilledComponent(lblViewDef
                          ,TOPLABELITEMINSETS
                          ,row++
                          ,0
                          ,2
                          ,1
                          ,GridBagConstraints.HORIZONTAL);
        m_taViewDefition.setEditable(false);
        // Matching the panel background makes the read-only definition area look like part of the
        // panel rather than an input field.
        m_taViewDefition.setBackground(this.getBackground());
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(m_taViewDefition);
        lblViewDef.setLabelFor(m_taViewDefition);
        addFilledComponent(scrollPane
                          , MIDLABELITEMINSETS
                          , row++
                          , 0
                          ,2
                          ,3
                          ,GridBagConstraints.BOTH);

        Connection conn = null;
        try {
            // Each panel takes its own connection, which is closed in finally whether or not the
            // lookup succeeds; a failure to close is only printed.
            conn = DM4JConnectionManager.getDbConnection();
            String viewDef = DatabaseMetadata.getViewText(conn, m_node.getSchemaName(), m_node.getViewName());
            m_taViewDefition.setText(viewDef);
        } catch (Exception ex) {
            // Any lookup failure, including failure to get the connection, replaces the definition
            // with a localized error message instead of propagating.
            String errorMessage = DM4JResourceUtilities.getUIString("LINEAGE_ERROR_NODEF");
            m_taViewDefition.setText(errorMessage);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Both accessors read straight from the node, so they still work even if jbInit failed
     * partway.
     */
    public String getSchemaName() {
        return m_node.getSchemaName();
    }
    public String getViewName() {
        return m_node.getViewName();
    }
}
