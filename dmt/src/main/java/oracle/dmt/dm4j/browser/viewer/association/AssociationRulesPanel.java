/*
 * Builds the rules tab of an association model viewer: a statistics row with the total rule count,
 * a Get Rules button, a rules grid with an export button, and a read-only detail area for the
 * selected rule. The constructor lays out the components first, then queries the database for the
 * total rule count and routes grid selection events to this panel. Pressing Get Rules loads the
 * single-item attribute names used as filter choices, but only once per panel. It then opens a
 * SortDialog seeded with the previous choices, keeps the new choices in fields and asks the rules
 * table to re-sort and refilter. Selecting one grid row writes that rule out as IF/THEN text with
 * its confidence and support.
 */
package oracle.dmt.dm4j.browser.viewer.association;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.datamining.association.AssociationModel;
import javax.datamining.association.AssociationRule;
import javax.datamining.association.RuleProperty;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.dmt.dm4j.DM4JAccessibilityUtils;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.dm4j.browser.viewer.sort.SortDialog;

/**
 *
 * Shows statistics and rules of association model
 *
 */


 public class AssociationRulesPanel extends GriddedPanel implements VetoableChangeListener
{

    // AssociationModel being shown in the panel
    AssociationModel m_model = null;
    JLabel m_totalRule        = new JLabel();
    JButton m_sortButton      = new JButton();
    JButton m_exportButton;
    RulesTable m_rulesTable   = null;

    JTextArea m_ruleDetail    = new JTextArea();
    JScrollPane m_rulesScrollPane = new JScrollPane();
    /**
     * Filled together by calcItems with the same attribute names. They stay null until Get Rules
     * is first pressed, and once both are non-null they serve as a cache.
     */
    private Vector m_consequentItems;
    private Vector m_antecedentItems;
    String[] m_attrList = null;

    static final String ALLRULES = DM4JResourceUtilities.getUIString("ASSOC_RULE_ALL_RULES");
    static final int MAXNUMRULE = 100;
    /**
     * The last choices confirmed in the sort dialog. Each is null until the dialog is first
     * confirmed, and is passed back to the next dialog so it reopens with those values.
     */
    private Integer m_numberOfRules;
    private Double  m_minSupport;
    private Double  m_minConfidence;
    private boolean m_bSupportEnabled           = true;
    private boolean m_bConfidenceEnabled        = true;
    private Boolean[] m_sortOrder;
    private Object[] m_selectedAttributeBetween;
    private Object[] m_selectedAttributeAnd;


    /**
     * Constructor
     * @param associationModelNode
     */

    public AssociationRulesPanel(LeafNodeData associationModelNode)
    {
        // The cast assumes the node always wraps an AssociationModel; any other ODM object throws
        // ClassCastException here, before the try block.
        m_model =
            (AssociationModel)associationModelNode.getOdmObject();
        try
        {
            // jbInit must run first because runTimePanelLoad uses m_rulesTable and m_totalRule,
            // which jbInit creates and places. If either step throws, the exception is only
            // printed and the panel is still returned, possibly only partly built.
            jbInit();

            // Do the runtime panel load (may take time...)
            runTimePanelLoad(associationModelNode);
        }
        catch (Exception nExc)
        {
            nExc.printStackTrace();
        }
    }

    public String getHelpId()
    {
        return "ASSOCIATION_RULES_MODEL";
    }

    private void jbInit() throws Exception
    {
        // Layout row counter. Each addAnchoredComponent call that ends a row uses rowNo++, so the
        // next component starts on a new grid row.
        int rowNo = 1;
        
        //Statistics
        addAnchoredComponent(
            new JLabel(DM4JResourceUtilities.getUIString("ASSOC_RULE_STATISTICS")),
            GriddedPanel.TOPLABELITEMINSETS,
            rowNo,0, 2, 1, GridBagConstraints.NORTHWEST);

        //Get Rules button
        m_sortButton.setText(DM4JResourceUtilities.getUIString("ASSOC_RULE_GET_RULES"));
        m_sortButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("ASSOC_RULE_GET_RULES"));
        addAnchoredComponent(m_sortButton,
                             GriddedPanel.TOPLABELITEMINSETS,rowNo++, 6, 1, 1, GridBagConstraints.NORTHEAST);


        m_sortButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnSort_actionPerformed(e);
            }
        });

        // Total Rule
        addAnchoredComponent(new JLabel(DM4JResourceUtilities.getUIString("ASSOC_RULE_TOTAL_RULES")),
                             GriddedPanel.MIDINDENTEDLABELITEMINSETS, rowNo, 0, 1, 1,
                             GridBagConstraints.NORTHWEST);
        // Left empty here; runTimePanelLoad fills it with the count from the database.
        addAnchoredComponent(m_totalRule,
                             GriddedPanel.MIDVALUEITEMINSETS, rowNo++, 1, 1, 1,
                             GridBagConstraints.NORTHWEST);

        // Rules table
        JLabel ruleLabel = new JLabel(DM4JResourceUtilities.getUIString("ASSOC_RULE_RULES"));
        ruleLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("ASSOC_RULE_RULES"));
        addAnchoredComponent(ruleLabel,
                             GriddedPanel.TOPLABELITEMINSETS, 
                             rowNo, 
                             0, 1, 1, 
                             GridBagConstraints.SOUTHWEST);

        // The table is built before the export listener and the scroll pane refer to it.
        m_rulesTable = new RulesTable(m_model);

        // Export button
        m_exportButton = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
        m_exportButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
        // Starts disabled; vetoableChange turns it on once one or more rows are selected.
        m_exportButton.setEnabled(false);
        addAnchoredComponent(m_exportButton,
                             GriddedPanel.MIDLABELITEMINSETS, rowNo++, 6, 1, 1, 
                             GridBagConstraints.NORTHEAST);

        // Listener for export button
        m_exportButton.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				try
				{
                    ExportDialog exportDialog = 
                        new ExportDialog( BrowserFrame.getMainFrame(),
                                          DM4JResourceUtilities.getUIString("EXPORT_TITLE"));
                    // The export runs only when the dialog reports it was not cancelled; otherwise
                    // nothing is written.
                    if (exportDialog.isCancelled() == false)
                    {
                        // do the export action
                        exportDialog.export(m_rulesTable);
                    }
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
        
        });
        
        m_rulesScrollPane.getViewport().add(m_rulesTable);
        ruleLabel.setLabelFor(m_rulesTable);
        // A null preferred size makes Swing compute the size from the viewport contents again.
        m_rulesScrollPane.setPreferredSize(null);
        // The scroll pane spans 7 columns and 2 rows, so rowNo then moves ahead by two and the
        // detail label goes below it.
        addFilledComponent(m_rulesScrollPane, GriddedPanel.MIDLABELITEMINSETS, rowNo, 0, 7, 2, 1);
        rowNo+=2;



        // Rule Detail text field
        JLabel ruleDetailLabel = new JLabel(DM4JResourceUtilities.getUIString("ASSOC_RULE_RULE_DETAIL"));
        ruleDetailLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("ASSOC_RULE_RULE_DETAIL"));
        addFilledComponent(ruleDetailLabel,
                          GriddedPanel.TOPLABELITEMINSETS, rowNo++, 0, 1, 1, 2);
        // The detail area is output only. Wrapping by word keeps long item lists readable without
        // a horizontal scroll bar.
        m_ruleDetail.setEditable(false);
        m_ruleDetail.setLineWrap(true);
        m_ruleDetail.setWrapStyleWord(true);
        DM4JAccessibilityUtils.setAccessibleName(m_ruleDetail,
                                                DM4JResourceUtilities.getUIString("ASSOC_RULE_RULE_DETAIL"));
        JScrollPane detailScrollPane = new JScrollPane();
        detailScrollPane.getViewport().add(m_ruleDetail);
        ruleDetailLabel.setLabelFor(detailScrollPane);
        addFilledComponent(detailScrollPane,GriddedPanel.MIDLABELITEMINSETS,rowNo,0,7,2,1);
        // Set all buttons to preferred size
        JButton[] buttons =
        { m_sortButton };
        
        DM4JResourceUtilities.setPreferredSize(buttons);

    } // jbInit

    /**
     * Sort button pushed: Get the list of current sort criteria, and display them in a Sort
     * Dialog.
     * Invoke dialog to allow user to rank sort the rules in a new criteria order.
     * @param e
     */
    private void btnSort_actionPerformed(ActionEvent e)
    {
        try
        {
            // Get a list of the current criteria as JDM objects
            RuleProperty[] sortCriteria = m_rulesTable.getSortCriteria();

            // The saved cursor is put back in the finally block, so the wait cursor is cleared
            // even when calcItems throws. In that case the exception reaches the outer catch and
            // no dialog opens.
            Cursor savedCursor = this.getCursor();
            JFrame mainFrame = BrowserUtils.getParentFrame(this);
            try
            {
                
                // Set wait cursor
                mainFrame.setCursor(
                    Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                calcItems();
                
            }
            finally
            {
                // Reset cursor
                mainFrame.setCursor(savedCursor);
            }
              
            // Get new criteria and new MaxNumRules from sortDialog
            SortDialog sortDialog =
                new SortDialog(mainFrame, m_model, m_numberOfRules,
                               m_minSupport, 
                               m_minConfidence, 
                               m_bSupportEnabled, 
                               m_bConfidenceEnabled,
                               m_selectedAttributeBetween,
                               m_selectedAttributeAnd,
                               SortDialog.AR,
                               DM4JResourceUtilities.getUIString("SORT_GET_RULES_DIALOG_TITLE"),
                               sortCriteria,
                               m_sortOrder,
                               m_antecedentItems,
                               m_consequentItems);

            // If user didn't press 'Cancel', we can do the sort
            if (sortDialog.isCancelled() == false)
            {
                // Get new sort criteria and maxNumRules from dialog
                sortCriteria = sortDialog.getSortCriteria();
                // The dialog's results replace the panel's remembered state. A threshold whose
                // checkbox is off is stored as null, and sortRules receives that null.
                m_numberOfRules = new Integer(sortDialog.getNumberofRules());
                m_bSupportEnabled = sortDialog.isMinSupport();
                m_bConfidenceEnabled = sortDialog.isMinConfidence();
                m_minSupport = (m_bSupportEnabled)? new Double(sortDialog.getMinSupport()) : null;
                m_minConfidence = (m_bConfidenceEnabled)? new Double(sortDialog.getMinConfidence()) : null;
                m_sortOrder = sortDialog.getSortCriteriaOrder();
                    
                // Clears the old rule detail, since the grid contents are about to change.
                this.m_ruleDetail.setText(null); 
                       
                m_selectedAttributeBetween = sortDialog.getAttributeBetween();
                String[] aBetweenAttributes = null;
                // When every offered antecedent item is selected, the filter is dropped: for
                // example, 5 items offered and 5 chosen gives null, while 3 chosen are copied into
                // a String[3]. System.arraycopy throws ArrayStoreException if an element is not a
                // String.
                if (m_selectedAttributeBetween != null)
                {
                    // All items selected means no filter
                    if (m_selectedAttributeBetween.length == m_antecedentItems.size())
                    {
                        m_selectedAttributeBetween = null;
                    }
                    else
                    {
                        aBetweenAttributes = new String[m_selectedAttributeBetween.length];
                        System.arraycopy(m_selectedAttributeBetween, 0, aBetweenAttributes, 0, m_selectedAttributeBetween.length);
                    }
                }
                m_selectedAttributeAnd = sortDialog.getAttributeAnd();
                String[] aAndAttributes = null;
                if (m_selectedAttributeAnd != null)
                {
                     // Same rule for the consequent side: selecting all offered items means no
                     // filter, and the remembered selection is reset to null.
                     if (m_selectedAttributeAnd.length == m_consequentItems.size())
                     {
                        m_selectedAttributeAnd = null;
                     }
                     else
                     {
                        aAndAttributes = new String[m_selectedAttributeAnd.length];
                        System.arraycopy(m_selectedAttributeAnd, 0, aAndAttributes, 0, m_selectedAttributeAnd.length);
                    }
                }
                // Show the loading status in the rules table before sorting
                m_rulesTable.displayLoadingStatus();

                new Dm4jSpreadTableExcelAdapter(m_rulesTable);
                
                // Now do the sort
                m_rulesTable.sortRules(m_numberOfRules, m_minSupport, m_minConfidence, aBetweenAttributes, aAndAttributes, sortCriteria, m_sortOrder);
            }
        } // try
        catch (Exception nExc)
        {
            nExc.printStackTrace();
        }
    }

    /**
     * Loads the total rule count and sets up the rules table selection handling.
     * @param associationModelNode
     * @throws Exception
     */
    private void runTimePanelLoad(LeafNodeData associationModelNode) throws Exception
    {
        // Reads the total row count from the table named DM$P0 followed by the upper-cased model
        // name and shows it in the Total Rules label.
        String text = "";
        Statement tableStmt = null;
        ResultSet tableRs = null;
        Connection conn = null;
        try
        {
        // Get Total number of Rule
        String stmtText =
                "SELECT count(*) total_count FROM DM$P0" +
                m_model.getName().toUpperCase();
            
        conn = DM4JConnectionManager.getDbConnection();
        tableStmt = conn.createStatement();
        tableRs = tableStmt.executeQuery(stmtText);
            
        int total_count=0;
        // Assumes the query returns a row; a count(*) query without GROUP BY always returns
        // exactly one.
        tableRs.next();
        text =  String.valueOf(tableRs.getInt("total_count"));
        m_totalRule.setText(text);
            
        
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The exception is printed and rethrown to the constructor, so the column widths,
            // selection wiring and Sort button state below are then skipped.
            throw e;
        }

        finally
        {

            // Close everything
            if (tableRs != null)
            {
                // Each resource is closed in its own try so that one failing close does not stop
                // the others from closing.
                try { tableRs.close(); } catch (Exception ignore) {}
            }

            if (tableStmt != null)
            {
                try { tableStmt.close(); } catch (Exception ignore) {}
            }

            if (conn != null)
            {
                try             {
                    conn.close(); }
                catch (Exception ignore) {}
            }
        }
        // Set rules table column widths
        m_rulesTable.setColumnWidths();

        // Add ourselves as listener for rule table selection events
        Grid rulesGrid = m_rulesTable.getGrid();
        // Installs a fresh selection manager on the grid and registers this panel with it, so
        // every selection change reaches vetoableChange.
        GeneralGridSelectionManager manager = new GeneralGridSelectionManager(0, 2, 0);
        rulesGrid.setGridSelectionManager(manager);
        manager.addVetoableChangeListener(this);
        
        // Enable SORT button if there are any rules to sort
        if ( getRulesCount() > 0 )
        {
            // getRulesCount returns 0 when its query fails, so a failed count also leaves the
            // button disabled.
            m_sortButton.setEnabled (true);
        }
        else
        {
            m_sortButton.setEnabled (false);
        }
    }

    
    /**
     * Fills both item vectors with attribute names taken from the one-item itemsets, joining the
     * DM$P2, DM$P3 and DM$P4 tables for the model, sorted ascending. Later calls return at once
     * because the vectors are already set.
     */
    private void calcItems() throws Exception
	{
        
        if ( m_consequentItems != null && m_antecedentItems != null)
        {
            return;
        }
        String text = null;
        ResultSet tableRs = null;
        Statement tableStmt = null;
        // Both vectors are created before the query runs. If the query then fails, the vectors are
        // left non-null but possibly empty or partly filled, and later calls will not reload them.
        m_consequentItems = new Vector(1000,1000);       
        m_antecedentItems = new Vector(1000,1000);
        Connection conn = null;
        try
		{
            conn = DM4JConnectionManager.getDbConnection();
                           
            String lookupTable = null;
            // Only an ODMrOraAssociationModel can supply a lookup table; for any other model the
            // plain query is used.
            if (m_model instanceof ODMrOraAssociationModel)
			{
				lookupTable = ((ODMrOraAssociationModel)m_model).getLookupTable();
			}
            String stmtText = null;
            if (lookupTable == null) 
            {
            stmtText =
            "SELECT attribute_name from \n" +
            "DM$P2" + m_model.getName().toUpperCase() +" P2, " +
            "\nDM$P3" + m_model.getName().toUpperCase() +" P3, "  +
            "\nDM$P4" + m_model.getName().toUpperCase() +" P4  " +
            "\nWHERE number_of_items=1 and" +
            "\nP3.ITEMSET_ID= P4.ITEMSET_ID and" +
            "\nP2.ITEM_ID = P4.ITEM_ID" +
            "\nand attribute_name is not null " +
            "\nORDER BY attribute_name ASC";
            }
            else
            {
               
                // With a lookup table, each name is replaced by the lookup VALUE whose KEY
                // matches. The Oracle (+) outer join keeps names that have no lookup row, and NVL
                // falls back to the raw name for them.
                stmtText =
                "select \n"+
                "NVL(cons_lookup.VALUE, ids.attribute_name) attribute_name \n"+
                "from \n"+    
                "(SELECT attribute_name \n"+
                "from DM$P2" + m_model.getName().toUpperCase() +" P2, " +
                "\nDM$P3" + m_model.getName().toUpperCase() +" P3, "  +
                "\nDM$P4" + m_model.getName().toUpperCase() +"  P4 "+
                "WHERE number_of_items=1 and \n"+
                "P3.ITEMSET_ID= P4.ITEMSET_ID and \n"+
                "P2.ITEM_ID = P4.ITEM_ID"+
                "\nand attribute_name is not null "+
                "\nORDER BY attribute_name ASC) ids, \n"+
                lookupTable +" cons_lookup"+
                "\nwhere ids.attribute_name = cons_lookup.KEY(+)";
            }
            
            tableStmt = conn.createStatement();
            tableRs = tableStmt.executeQuery(stmtText);
                
		    // Every returned name goes into both vectors, so antecedent and consequent choices are
		    // always identical lists.
		    while (tableRs.next())
		    {
                text = tableRs.getString("attribute_name");
                m_consequentItems.add(text);
                m_antecedentItems.add(text);
            }
		}
		catch (Exception e)
		{
            e.printStackTrace();
            throw e;
		}

        finally
        {
            // Close everything
            if (tableRs != null)
            {
                try { tableRs.close(); } catch (Exception ignore) {}
            }
            
            if (tableStmt != null)
            {
                try { tableStmt.close(); } catch (Exception ignore) {}
            }
            
            if (conn != null)
            {
                try             {
                    conn.close(); }
                catch (Exception ignore) {}
            }        
        }
    }
    
    
    /**
    * m_ruleDetail field to display details of the selected row
    * @param rowNo
    */
    private void setDetailText(int rowNo)
    {
        // Builds text such as "IF\nA AND B\n\nTHEN\nC\n\n" followed by the confidence and support
        // lines. A negative row or a failed rule lookup clears the area, while a null rule leaves
        // the current text in place.
        AssociationRule miningRule = null;
        if (rowNo < 0)
        {
            m_ruleDetail.setText(null);
            return;
        }
        else
        {
            try
            {
                miningRule = m_rulesTable.getMiningRule(rowNo);
            }
            catch (Exception e)
            {
                m_ruleDetail.setText(null);
                return;
            }
        }
        if (miningRule != null )
        {
            String ruleDetail = "";
            ruleDetail = "IF\n";
            String text ="";
            Object[] item =  miningRule.getAntecedent().getItems();
            if (item == null)
            {
                return;
            }
            else
            {
                for (int i=0; i<item.length; i++)
                {
                    // text starts as the literal "", so the first item is added without a
                    // separator and each later item gets " AND ": items A, B, C give "A AND B AND
                    // C".
                    if (text == "")
                    {
                        text = text + item[i].toString();
                    }
                    else {
                        text = text + " AND " + item[i].toString();
                    }
                }
            }
            
            ruleDetail = ruleDetail + text + "\n\n" + "THEN\n";
            text ="";
            item = miningRule.getConsequent().getItems();
            if (item == null)
            {
                // A null consequent item list returns before setText, so the area keeps whatever
                // text it had before.
                return;
            }
            else
            {
                for ( int i=0; i<item.length; i++)
                {
                    if (text == "")
                    {
                        text = text + item[i].toString();
                    }
                    else{
                        text = text + " AND " + item[i].toString();
                    }
                }
            }
            
            // Confidence and support are appended with their default string form and are not
            // rounded.
            ruleDetail = ruleDetail + text + "\n\n"+
                         DM4JResourceUtilities.getUIString("COMMON_RULES_CONFIDENCE") + "=" +miningRule.getConfidence() + "\n"+
                         DM4JResourceUtilities.getUIString("COMMON_RULES_SUPPORT") + "=" + miningRule.getSupport();
            m_ruleDetail.setText(ruleDetail);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    //  Implement the VetoableChangeListener Interface
    // /////////////////////////////////////////////////////////////////////////

    /**
     * This is a Listener for Rules table selection events. We'll use this to
     * detect when the user selects new items in the rules table.
     *
     * @param changeEvent PropertyChangeEvent
     */
    public void vetoableChange(PropertyChangeEvent changeEvent)
    {
        // Called for each grid selection change. The export button is disabled first and then
        // re-enabled only in the branches below.
        TwoDSelection prevGridSelection = (TwoDSelection)changeEvent.getOldValue();
        TwoDSelection gridSelection     = (TwoDSelection)changeEvent.getNewValue();
        m_exportButton.setEnabled(false);
        // With several rows selected there is no single rule to describe, so the detail is cleared
        // while export stays available for the selection.
        if (gridSelection.getRowSelection().getSelectedItemCount() > 1) //  if more than 1 row selected, just clear
        {
            m_ruleDetail.setText(null);
            m_exportButton.setEnabled(true);
            return;
        }
        int selectedRowNum = gridSelection.getSingleRow();
        int prevRowNum = prevGridSelection.getSingleRow();
        // Detail is rebuilt only when a valid row differs from the previous single row.
        if (selectedRowNum >= 0 && selectedRowNum != prevRowNum)
        {
            setDetailText(selectedRowNum);
            m_exportButton.setEnabled(true);
        }
        // A row value of -1 means no single row is selected, so the detail area is emptied.
        if (selectedRowNum==-1)
        {
            m_ruleDetail.setText(null);
        }
        
    }
            /**
             * Counts the rows in the same DM$P0 table with a prepared statement. On any failure it
             * prints the error and returns 0. If several rows came back, the last one read would
             * win.
             */
            private int getRulesCount()
            {
                int RulesCount = 0;
                Connection conn = null;
                PreparedStatement pStmt = null;
                ResultSet tableRs = null;
                try
                {
                    conn = DM4JConnectionManager.getDbConnection();
                    String stmtText = 
                        BrowserUtils.getReplacedString("SELECT count(*) as total_count FROM DM$P0<modelName> ", 
                                                       "<modelName>", m_model.getName().toUpperCase()); 

                    pStmt = conn.prepareStatement(stmtText);
                    tableRs = pStmt.executeQuery();
                    while (tableRs.next())
                    {
                        RulesCount =  tableRs.getInt(1);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (tableRs != null)
                    {
                        try { tableRs.close(); } catch (Exception ignore) {}
                    }

                    if (pStmt != null)
                    {
                        try { pStmt.close(); } catch (Exception ignore) {}
                    }

                    if (conn != null)
                    {
                        try             {
                            conn.close(); }
                        catch (Exception ignore) {}
                    }
                }
                return RulesCount;
            }
}
