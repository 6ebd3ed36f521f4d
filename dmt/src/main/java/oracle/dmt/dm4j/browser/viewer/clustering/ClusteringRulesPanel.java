/*
 * Builds a Swing tab that lists a clustering model's rules in a grid and shows the selected rule's
 * IF/THEN text, confidence and support. The user can refresh, filter to leaf rules, sort, export,
 * and switch the model between having a build transformation attached or not. The constructor
 * takes the model from the parent viewer and lays out the components in jbInit. runTimePanelLoad
 * then looks up the model's transparency tables, sets the transform toggle, loads the rules and
 * registers this panel as a vetoable listener on the grid's selection manager. Selection changes
 * reach vetoableChange, which builds the detail text on a background worker. The leaf filter,
 * refresh, transform and sort handlers each note the selected rule before reloading or re-sorting,
 * so the same rule stays selected where it can be found.
 */
package oracle.dmt.dm4j.browser.viewer.clustering;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;
import java.util.Hashtable;

import javax.datamining.JDMException;
import javax.datamining.algorithm.kmeans.KMeansSettings;
import javax.datamining.association.RuleProperty;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.clustering.ClusteringSettings;
import javax.datamining.resource.Connection;
import javax.datamining.rule.Predicate;
import javax.datamining.rule.Rule;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.text.NumberTextField;
import oracle.dmt.dm4j.DM4JAccessibilityUtils;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.dm4j.browser.viewer.sort.SortDialog;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.sqlworksheet.SwingWorker;
import oracle.dmt.jdm.base.OraModel;
import oracle.dmt.jdm.transform.binning.OraBinningTransformFactory;
import oracle.dmt.jdm.transform.binning.OraBinningTransformImpl;
import oracle.dmt.jdm.transform.normalize.OraNormalizeTransformFactory;
import oracle.dmt.jdm.transform.normalize.OraNormalizeTransformImpl;

/**
 * The Clustering Rules tab page
 */
public class ClusteringRulesPanel extends GriddedPanel implements VetoableChangeListener 
{

    // cluster model
    private ClusteringModel m_model = null;

    /** User option - number of top ranked attributes to show in the rule criteria */
    private NumberTextField m_topAttributes = new NumberTextField();

    /** Refresh the list of rules according to the user selected minimum
     *  importance to include an attribute in the criteria display
     */
    private JButton m_refreshButton = new JButton();
    /**
     * Opens the sort dialog; its handler re-sorts the current table model in place and reselects
     * the rule that was selected before.
     */
    private JButton m_sortButton = new JButton();
    /**
     * Created in jbInit; its current value is passed to every load and loadCachedRules call in
     * this panel, so the leaf-only filter is applied on each reload.
     */
    private JCheckBox m_leafsOnlyChk = null;
    /**
     * Passed together with the number in m_topAttributes to RulesTable.load; a change in either
     * one is what makes refresh build a new table instead of reusing cached rules.
     */
    private JCheckBox m_limitTopAttrChk = null;

    /** Rules table */
    private RulesTable m_rulesTable = null;

    /** rule detail */
    private JTextArea m_ruleDetail = new JTextArea();

    /**
     * Hosts the rules table; when refresh builds a new RulesTable, it is added to this viewport in
     * place of the old one.
     */
    private JScrollPane m_rulesScrollPane = new JScrollPane();

    private JButton m_exportButton;

    /**
     * m_useTopAttr and m_minRelRank record the checkbox state and attribute count that the current
     * table was loaded with. Refresh compares them with the current inputs to choose between a
     * cached reload and a full rebuild.
     */
    private boolean m_useTopAttr;
    private int m_minRelRank;
    private ClusteringModelViewer m_parent  = null;
    /**
     * Default for the top-attributes field and for m_minRelRank, so a refresh with the field
     * untouched counts as unchanged and takes the cached-rules path.
     */
    static final int MAXNUMRULE = 10;
    static final Insets RIGHT_ANCHORED_BUTTON = new Insets(0, 0, 0, 5); 
    static final Insets SORT_BUTTON = new Insets(0, 10, 5, 5);

    /**
     * The label reads scale/unscale for k-means models and unbin/bin for others. The handler
     * decides the next state from this label text, so the label and m_isTransformed must be
     * changed together.
     */
    JButton  m_transformButton = new JButton();
    /**
     * When true, updateMiningModelBuildTransformation attaches a transformation built from
     * m_xformTables to the model. runTimePanelLoad sets it to true whenever those tables were
     * found.
     */
    boolean  m_isTransformed = false; // by default, the rules are shown without transformation
    /**
     * Filled by runTimePanelLoad. The key "XNORM" is read for k-means models, and "XBINC" and
     * "XBINN" for others. It stays null when the lookup throws, and in that case the transform
     * button is disabled.
     */
    Hashtable m_xformTables = null;
    /**
     * Taken from the model's build settings in the constructor. Its KMeansSettings test chooses
     * between normalize and binning transforms and between the two sets of button labels.
     */
    AlgorithmSettings m_algSetting;
    /**
     * Lookuptable names as a map
     */
    Hashtable m_lookupTableMap = null;

    /**
     * Order matters here. m_model and m_algSetting are set before jbInit, which reads m_algSetting
     * for the button label and passes m_model to RulesTable. runTimePanelLoad needs the components
     * that jbInit creates. An exception from either call is printed and the constructor still
     * returns.
     */
    public ClusteringRulesPanel(ClusteringModelViewer theParent, 
                                LeafNodeData theLeafNodeData)
    {
        super();
        m_parent = theParent;
        m_model = m_parent.getMiningModel();
        // The cast sits outside the try, so a model whose build settings are not
        // ClusteringSettings makes the constructor throw a ClassCastException.
        ClusteringSettings cs = (ClusteringSettings)m_model.getBuildSettings();
        m_algSetting = cs.getAlgorithmSettings();


        try {
            jbInit();
            runTimePanelLoad(theLeafNodeData);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the k-means help id only when the algorithm settings are KMeansSettings. Any other
     * settings, including null, fail instanceof and get the other id.
     */
    public String getHelpId()
    {
		Object algSetting = ((ClusteringSettings)
                             m_model.getBuildSettings()).getAlgorithmSettings();
		if (algSetting instanceof KMeansSettings)
			return "CLUSTERING_KMEANS_MODEL"; 
		else 
			return "CLUSTERING_OCLUSTER_MODEL";
    }
    
    /**
     * Creates and configures every component, then places them on this GriddedPanel using a
     * running rowIndex. Rule data is not loaded here; the table is filled later in
     * runTimePanelLoad.
     */
    private void jbInit() throws Exception {        //--- Set up our UI ----

        int rowIndex = 1;
        JLabel rulesCriteriaLabel = new JLabel(DM4JResourceUtilities.getUIString ("CLUST_CLUSTER_RULES_CRITERIA") );

        m_refreshButton.setText(DM4JResourceUtilities.getUIString ("CLUST_CLUSTER_RULES_REFRESH") );
        m_refreshButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("CLUST_CLUSTER_RULES_REFRESH") );
        m_refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                btnRefresh_actionPerformed(ae);
            }
        });

        //////////////////////////////////////////////////////////////////////////////////
        // Rule importance
        m_leafsOnlyChk = new JCheckBox(DM4JResourceUtilities.getUIString("CLUST_CLUSTER_RULES_LEAFONLY"));
        m_leafsOnlyChk.setMnemonic(DM4JResourceUtilities.getUIMnemonic("CLUST_CLUSTER_RULES_LEAFONLY"));
        m_leafsOnlyChk.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    chkLeafsOnly_actionPerformed();
                }
            }
            );

        m_limitTopAttrChk=new JCheckBox(DM4JResourceUtilities.getUIString("CLUST_CLUSTER_RULES_ATTRIBSBYRANK"));
        m_limitTopAttrChk.setMnemonic(DM4JResourceUtilities.getUIMnemonic("CLUST_CLUSTER_RULES_ATTRIBSBYRANK"));
        // Records the checkbox's initial state, so the first refresh compares against the state
        // the table was first loaded with.
        m_useTopAttr = m_limitTopAttrChk.isSelected();

        m_topAttributes.setDataType(Integer.TYPE);
        m_topAttributes.setSigned(false);
        m_topAttributes.setToolTipText(DM4JResourceUtilities.getUIString("CLUST_CLUSTER_RULES_MIN_RANK"));
        // The field and m_minRelRank both start at MAXNUMRULE. This keeps the first refresh on the
        // cached path unless the user edits one of the inputs.
        m_topAttributes.setNumber(new Integer(MAXNUMRULE));
        m_topAttributes.setMaximumSize(new Dimension(100,20));
        m_topAttributes.setColumns(5);
        m_minRelRank=MAXNUMRULE;
        //---------------------
        m_rulesTable = new RulesTable(m_model);
        
        JLabel rulesLabel = new JLabel(DM4JResourceUtilities.getUIString ("CLUST_CLUSTER_RULES") );
        rulesLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("CLUST_CLUSTER_RULES") );

        m_sortButton.setText(DM4JResourceUtilities.getUIString ("CLUST_CLUSTER_RULES_SORT") );
        m_sortButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("CLUST_CLUSTER_RULES_SORT") );
        m_sortButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    btnSort_actionPerformed(ae);
                }
            });

        //======== 
        // Add Export button
        //=========
        m_exportButton = new JButton(
			IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
        m_exportButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
        m_exportButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        BrowserUtils.getBundleInstance();
                        ExportDialog sDlg =
                            new ExportDialog(BrowserFrame.getMainFrame(), 
                                             DM4JResourceUtilities.getUIString("EXPORT_TITLE"));
                        // Exports only when the dialog was not cancelled. The field m_rulesTable
                        // is read at click time, so after a rebuild on refresh the newer table is
                        // exported.
                        if (!sDlg.isCancelled())
                            sDlg.export(m_rulesTable);
                    }
                    catch(Exception err){
                        err.printStackTrace();
                    }
                }
            });

		// Sets only the starting label. runTimePanelLoad overwrites the text, mnemonic and enabled
		// state once it knows whether transparency tables exist.
		if (m_algSetting instanceof KMeansSettings) {
            m_transformButton.setText(DM4JResourceUtilities.getUIString("COMMON_SCALE"));
            m_transformButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_SCALE"));
        }
        else {
            m_transformButton.setText(DM4JResourceUtilities.getUIString("COMMON_UNBIN"));
            m_transformButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_UNBIN"));
        }


        m_rulesScrollPane.getViewport().add(m_rulesTable); 
        // Passing null clears any fixed preferred size, so Swing computes the scroll pane's
        // preferred size from its contents again.
        m_rulesScrollPane.setPreferredSize(null);
        
        JLabel ruleDetailLabel = new JLabel(DM4JResourceUtilities.getUIString ("CLUST_CLUSTER_RULES_DETAIL") );
        ruleDetailLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("CLUST_CLUSTER_RULES_DETAIL") );

        m_ruleDetail.setEditable(false);
        m_ruleDetail.setLineWrap(true);
        m_ruleDetail.setWrapStyleWord(true);
        DM4JAccessibilityUtils.setAccessibleName(m_ruleDetail, DM4JResourceUtilities.getUIString ("CLUST_CLUSTER_RULES_DETAIL") );
        JScrollPane detailScrollPane;
        detailScrollPane = new JScrollPane();
        detailScrollPane.getViewport().add(m_ruleDetail);
        // The detail label's mnemonic moves focus to the detail scroll pane.
        ruleDetailLabel.setLabelFor(detailScrollPane);

        //--- Render our UI ---

        // set up our top 2/5 section        
        addAnchoredComponent(m_refreshButton,
                             GriddedPanel.TOPLABELITEMINSETS,
                             rowIndex, 0,
                             4, 1,
                             GridBagConstraints.NORTHEAST);
        
        //  Add our importance selector panle
        GriddedPanel importanceChooser = new GriddedPanel();
        // Puts the top-attributes checkbox, the number field and a blank spacer label in one row.
        // The spacer fills the horizontal space that is left.
        importanceChooser.setBorder(BorderFactory.createEmptyBorder(
                                        0, 0, 0, 0));
        importanceChooser.addFilledComponent(m_limitTopAttrChk, 
                                             GriddedPanel.MIDLABELITEMINSETS,
                                             0, 0,
                                             1, 1,
                                             GridBagConstraints.HORIZONTAL);
        importanceChooser.addFilledComponent(m_topAttributes, 
                                             GriddedPanel.MIDLABELITEMINSETS,
                                             0, 1,
                                             1, 1,
                                             GridBagConstraints.NONE);
        importanceChooser.addFilledComponent(new JLabel(" "),
                                             GriddedPanel.MIDLABELITEMINSETS,
                                             0, 2,
                                             2, 1,
                                             GridBagConstraints.HORIZONTAL);
        // Uses the same rowIndex value as the refresh button just above, because the
        // post-increment only takes effect after this call.
        addFilledComponent(importanceChooser,
                           GriddedPanel.TOPLABELITEMINSETS,
                           rowIndex++, 0,
                           4, 1,
                           GridBagConstraints.HORIZONTAL);
        
        GriddedPanel rulesPanel = new GriddedPanel();
        rulesPanel.addComponent(rulesLabel, GriddedPanel.MIDLABELITEMINSETS,
                                0, 0, 1, 1, GridBagConstraints.SOUTHWEST,
                                GridBagConstraints.HORIZONTAL);
        
        rulesPanel.addComponent(m_leafsOnlyChk, GriddedPanel.MIDLABELITEMINSETS,
                                0, 1, 2, 1,
                                GridBagConstraints.SOUTHWEST,
                                GridBagConstraints.HORIZONTAL);
        
        // add a button panel
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(m_sortButton);
        buttonPanel.add(m_transformButton);
        buttonPanel.add(m_exportButton);
        
        rulesPanel.addComponent(buttonPanel, GriddedPanel.MIDLABELITEMINSETS,
                                0, 4, 3, 1,
                                GridBagConstraints.SOUTHEAST,
                                GridBagConstraints.HORIZONTAL);
        
        addFilledComponent(rulesPanel,
                           new Insets(5,
                                      0,0,0), // a little more space on top only
                           rowIndex++, 0,
                           4, 1,
                           GridBagConstraints.HORIZONTAL);
        
        // alloc 3/5 for the table
        addFilledComponent(m_rulesScrollPane,
                           GriddedPanel.MIDLABELITEMINSETS,
                           rowIndex, 0,
                           4, 2,
                           GridBagConstraints.BOTH); 
        // Skips two rows because the table's scroll pane spans two grid rows.
        rowIndex += 2;
        
        // alloc 1/5 for the rule detail
        addFilledComponent(ruleDetailLabel,
                           GriddedPanel.TOPLABELITEMINSETS,
                           rowIndex++, 0,
                           1, 1,
                           GridBagConstraints.HORIZONTAL); 
        addFilledComponent(detailScrollPane, 
                           GriddedPanel.MIDLABELITEMINSETS,
                           rowIndex, 0,
                           4, 2,
                           GridBagConstraints.BOTH );
        // Binds the rules label's mnemonic to the table created in this method.
        rulesLabel.setLabelFor(m_rulesTable);
    }


    /**
     * Re-filters the already cached rules by the leaf checkbox without rebuilding the table. It
     * notes the selected rule, reloads, then looks that rule up again with findRule. Example: if
     * the rule moves from row 7 to row 3 it is reselected at row 3; if findRule returns 0 or less,
     * row 0 is selected.
     */
    private void chkLeafsOnly_actionPerformed() {
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        enableUI(false);

        RulesTableModel rm = m_rulesTable.getRulesTableModel();

        // A null model means no rules have been loaded, so there is nothing to re-filter.
        if (rm == null) {
            return;
        }

        // Note the current selection
        int selIndex =  m_rulesTable.getSelection().getSingleRow();
        Rule selRule = m_rulesTable.getMiningRule(selIndex);

        // Load the cached rules according to the check box value
        rm.loadCachedRules(m_leafsOnlyChk.isSelected());

        // Find and select the selected rule pointed by selIndex
        int fRule = m_rulesTable.findRule(selRule);

        try {
            m_rulesTable.setSelection(new TwoDSelection(
                                          (fRule > 0 ? fRule : 0), true));
        }
        catch (Exception oops) {
            oops.printStackTrace();
        }

        enableUI(true);
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Decides the next state from the button's current label rather than from m_isTransformed.
     * Example for k-means: label "scale" sets m_isTransformed to true and the label becomes
     * "unscale"; any other label sets it to false. It then swaps the model's build transformation
     * and fully reloads the table with the current options.
     */
    private void m_transformButton_actionPerformed(ActionEvent e) {
        String unbin = m_transformButton.getText();
        try {

            if (m_algSetting instanceof KMeansSettings) {
                if (unbin.equals(DM4JResourceUtilities.getUIString("COMMON_SCALE"))) {
                    m_isTransformed = true;
                    m_transformButton.setText(DM4JResourceUtilities.getUIString("COMMON_UNSCALE"));
                    m_transformButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_UNSCALE"));
                }
                else {
                    m_isTransformed = false;
                    m_transformButton.setText(DM4JResourceUtilities.getUIString("COMMON_SCALE"));
                    m_transformButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_SCALE"));
                }
            } else {
                if (unbin.equals(DM4JResourceUtilities.getUIString("COMMON_UNBIN"))) {
                    m_isTransformed = true;
                    m_transformButton.setText(DM4JResourceUtilities.getUIString("COMMON_BIN"));
                    m_transformButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_BIN"));
                }
                else {
                    m_isTransformed = false;
                    m_transformButton.setText(DM4JResourceUtilities.getUIString("COMMON_UNBIN"));
                    m_transformButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_UNBIN"));
                }
            }

            // Must run before the reload, because it clears the model's cached rules and attaches
            // the new transformation that the reload then uses.
            updateMiningModelBuildTransformation(m_isTransformed);

            // Note the current selection
            int selIndex =  m_rulesTable.getSelection().getSingleRow();
            Rule selRule = m_rulesTable.getMiningRule(selIndex);
            // Hands the previously selected rule to the table before load, instead of reselecting
            // it afterwards as the leaf filter, refresh and sort handlers do.
            m_rulesTable.setPrevSelectedRule(selRule);

            m_rulesTable.load(m_leafsOnlyChk.isSelected(), 
                              m_limitTopAttrChk.isSelected(), 
                              m_topAttributes.getNumber().intValue());

        }
        catch(Exception exx) {
        }
    
    }

    /**
     * This function resets the given mining model with the build
     * Transformation.
     */

    private void updateMiningModelBuildTransformation(boolean isTransform) {
        /*
         * Clear out the existing build transformation and the cached rules.
         * Hard cast it to an OraModel to do this; if the current model is
         * not of this type, the exception is ignored.
         */
        try {
            ((OraModel)m_model).setBuildTransformation(null);
            ((ODMrOraClusteringModel)m_model).clearRules();
        } catch (Exception ocx) {
        }

        // The clearing above always runs, so a call with false, or with no transparency tables,
        // leaves the model without a build transformation.
        if (isTransform && (m_xformTables != null)) {
            Connection conn = null;
            try {
                // Opens a connection for each call and closes it in the finally block, whichever
                // branch runs.
                conn = DM4JConnectionManager.getConnection();

                if (m_algSetting instanceof KMeansSettings) {
				  // For k-means, builds a normalize transform from the table stored under "XNORM"
				  // and attaches it as the model's build transformation.
				  String xnormTable = (String)m_xformTables.get("XNORM");
				  OraNormalizeTransformFactory xf = (OraNormalizeTransformFactory)
					conn.getFactory("oracle.dmt.jdm.transform.normalize.OraNormalizeTransform"); 
				  OraNormalizeTransformImpl ont = (OraNormalizeTransformImpl)xf.create(
																null, /* the name of the transformation*/
																null, /* passing in null as crossRef object */
																false, /* replaceTransformation = false */
																xnormTable);
				  ((OraModel)m_model).setBuildTransformation(ont);

				} else {
				// For any other algorithm, builds a binning transform from the two tables stored
				// under "XBINC" and "XBINN".
				String xbinCaseTable = (String)m_xformTables.get("XBINC");
				String xbinNumberTable = (String)m_xformTables.get("XBINN");
                
				OraBinningTransformFactory xf = (OraBinningTransformFactory)
					conn.getFactory("oracle.dmt.jdm.transform.binning.OraBinningTransform"); 
				
				OraBinningTransformImpl osdtf = (OraBinningTransformImpl)xf.create(
																   null, 
																   null, /* passing in null as crossRef object */
																   false, 
																   xbinCaseTable, 
																   xbinNumberTable);
				
	        
            ((OraModel)m_model).setBuildTransformation(osdtf);
                }

            }
            catch (Exception e) {
            }
            finally {
                // The null check covers the case where getConnection threw before conn was
                // assigned.
                try {
                    if (conn != null)
                        conn.close();
                }
                catch (Exception exx) {;}
            }
        }
	
    }


    /**
     * Runs once from the constructor, after jbInit. It looks up the transparency tables, sets the
     * toggle's state and label, applies the matching transformation and attaches the toggle
     * listener. It then loads the rules and installs the grid selection manager that feeds
     * vetoableChange. When tables exist, the rules start out with the transformation attached.
     */
    private void runTimePanelLoad(LeafNodeData lnd) throws Exception
    {
        // look up the transparency tables of the model
        m_xformTables = null;
        java.sql.Connection jConn = null;
        try 
        {
            // If the connection or the lookup throws, m_xformTables stays null and the panel falls
            // back to the disabled, untransformed state below.
            jConn = DM4JConnectionManager.getDbConnection();
            m_xformTables = 
                DMEMetadata.getInstance().getTransparencyTables(jConn, 
                                                                null, 
                                                                m_model.getName());
	    
        } catch (Exception ue) {
        } finally {
            if (null != jConn)
            {
                try
                {
                    jConn.close();
                } catch (Exception oops2) {;}
            }
        }

        if ( m_xformTables != null ) {
            m_isTransformed = true;
            m_transformButton.setEnabled(true);

            if (m_algSetting instanceof KMeansSettings) {
                m_transformButton.setText(DM4JResourceUtilities.getUIString("COMMON_UNSCALE"));
                m_transformButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_UNSCALE"));
            }
            else {
                m_transformButton.setText(DM4JResourceUtilities.getUIString("COMMON_BIN"));
                m_transformButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_BIN"));
            }

        } else { // m_xformTables
            m_isTransformed = false;
            m_transformButton.setEnabled(false);

            if (m_algSetting instanceof KMeansSettings) {
                m_transformButton.setText(DM4JResourceUtilities.getUIString("COMMON_SCALE"));
                m_transformButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_SCALE"));
            }
            else {
                m_transformButton.setText(DM4JResourceUtilities.getUIString("COMMON_UNBIN"));
                m_transformButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_UNBIN"));
            }
        }

        /* update the model */
        updateMiningModelBuildTransformation(m_isTransformed);
 
        // The listener is added here, after the label has been set from the lookup, because the
        // handler reads that label to decide what to do.
        m_transformButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    m_transformButton_actionPerformed(ae);
                }
            });


        // wire up our table and detail text
        m_rulesTable.load(m_leafsOnlyChk.isSelected(), 
                          m_limitTopAttrChk.isSelected(), 
                          m_topAttributes.getNumber().intValue());

        Grid grid = m_rulesTable.getGrid();

        // Installs a new selection manager on the grid and subscribes this panel to its vetoable
        // changes. Refresh carries this same manager over to any rebuilt table, so the
        // subscription survives a rebuild.
        GeneralGridSelectionManager selectionManager = new
            GeneralGridSelectionManager(0, 1, 0);
        grid.setGridSelectionManager(selectionManager);
        Dm4jSpreadTableExcelAdapter adapter =
            new Dm4jSpreadTableExcelAdapter(m_rulesTable);

        selectionManager.addVetoableChangeListener(this);
    }


    /**
     * Checks that the attribute count is positive. If the checkbox and count match the last
     * applied values, it only reloads cached rules with the leaf filter and keeps the selection.
     * Otherwise it builds a new table and loads it. Example: last applied unchecked/10 and the
     * user types 5 → 5 differs from 10, so the table is rebuilt and m_minRelRank becomes 5.
     */
    private void btnRefresh_actionPerformed(ActionEvent e) {
        enableUI(false);

        try
        {
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // Starting at -1 means an empty field, where getNumber returns null, fails the check
            // below just like a zero or negative value.
            int attDisplayCount = -1;

            try 
            {
				Integer thatInt = (Integer)m_topAttributes.getNumber();
				if ( thatInt != null)
					attDisplayCount = thatInt.intValue();
				// The exception is caught just below: it shows the error dialog, refocuses the
				// field and returns. The outer finally still runs on that return.
				if (attDisplayCount <=0) {
					throw new Exception("Negative, or blank values not allowed");
				}
            } 
            catch (Exception err) {
                BrowserUtils.getBundleInstance();
                JOptionPane.showMessageDialog(this, 
                                              DM4JResourceUtilities.getUIString("COMMON_TIP_POSITIVE_INTEGER"), 
                                              DM4JVersion.getFullBrowserName(),
                                              JOptionPane.ERROR_MESSAGE);
                m_topAttributes.requestFocus();
                return;
            }

            // Cleared because the rule that was selected may not be reselected after the reload.
            m_ruleDetail.setText("");
        
            boolean selChecked = m_limitTopAttrChk.isSelected();
            int topAttrVal = m_topAttributes.getNumber().intValue();

            // The cached path is taken only when both inputs are unchanged; the leaf checkbox is
            // not compared because both paths apply it.
            if ( (selChecked == m_useTopAttr) && (topAttrVal == m_minRelRank) )
            {
                RulesTableModel rm = m_rulesTable.getRulesTableModel();

                if (rm != null) {
                    // Note the current selection
                    int ss =  m_rulesTable.getSelection().getSingleRow();
                    Rule toBeSelected = m_rulesTable.getMiningRule(ss);
                    rm.loadCachedRules(m_leafsOnlyChk.isSelected());

                    int fRule = m_rulesTable.findRule(toBeSelected);
                    try {
                        m_rulesTable.setSelection(
                            new TwoDSelection((fRule > 0 ? fRule : 0), true));
                    } catch (Exception selE) {
                        selE.printStackTrace();
                    }
                }
            }
            else
            {
                // need to recreate the table
                GeneralGridSelectionManager selectionManager = 
                    (GeneralGridSelectionManager)m_rulesTable.getGrid().getGridSelectionManager();
                // A new RulesTable is needed because the top-attribute options are passed only
                // when rules are loaded. The old selection manager is reused so this panel still
                // receives selection changes.
                m_rulesTable = new RulesTable(m_model);
                m_rulesScrollPane.getViewport().add(m_rulesTable); 
                m_rulesTable.getGrid().
                    setGridSelectionManager(selectionManager);
                Dm4jSpreadTableExcelAdapter adapter =
                    new Dm4jSpreadTableExcelAdapter(m_rulesTable);

                // Shows the loading status on the new table before the load call fills it.
                m_rulesTable.displayLoadingStatus();
                m_rulesTable.load(m_leafsOnlyChk.isSelected(), 
                                  m_limitTopAttrChk.isSelected(), 
                                  m_topAttributes.getNumber().intValue());

            }

            // Records the applied settings after either branch, so the next refresh compares
            // against what is now displayed.
            m_useTopAttr=selChecked;
            m_minRelRank=topAttrVal;
        }
        catch (Exception le) {
            le.printStackTrace();
        }
        finally {
            enableUI(true);
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }


    }

    /**
     * Shows a loading placeholder at once, then builds the IF/THEN text, confidence and support on
     * a background SwingWorker. finished runs on the event thread and writes the text only if row
     * ri is still the single selected row. This stops a slow worker for an earlier click from
     * overwriting a newer one.
     */
    private void setDetailText(final int ri) {

        final Rule rule = m_rulesTable.getMiningRule(ri);

        // A null rule (no rule at that row) leaves the current detail text unchanged.
        if (rule == null) {
            return;
        } else {
            // Set some default//initial text
            m_ruleDetail.setText(DM4JResourceUtilities.getUIString("COMMON_LOADING"));

            // build the detail text in the background
            new SwingWorker() {
                public Object construct() {
                    // Do the heavy duty work here
                    Predicate ante = rule.getAntecedent();
                    Predicate conseq = rule.getConsequent();

                    // If the lookup table info is not set yet, try getting it
                    if (m_lookupTableMap == null) {
                        // Fetched on the worker thread the first time it is needed and kept
                        // afterwards; a null result is fetched again on the next selection.
                        m_lookupTableMap =
                            DatabaseMetadata.getODMrTextLookupTable(m_model.getName());
                    }

                    // Build the text portions
                    // IF portion
                    String mtbStr = DM4JResourceUtilities.getUIString("COMMON_RULES_IF")+"\n";
                    mtbStr += BrowserUtils.getAntecedentString(
                        ante, m_lookupTableMap);
                    mtbStr += "\n\n";

                    // THEN portion
                    mtbStr += DM4JResourceUtilities.getUIString("COMMON_RULES_THEN")+"\n";
                    mtbStr += BrowserUtils.getConsequentString(
                        conseq, m_lookupTableMap);
                    mtbStr += "\n\n";

                    // Rule stats
                    mtbStr +=  
                        DM4JResourceUtilities.getUIString("COMMON_RULES_CONFIDENCE")+"=" +        
                        rule.getConfidence() + "\n";

                    // Starts at 1.0 so that if the cluster lookup throws, support is shown as the
                    // raw fraction truncated to an int, which for any fraction below one gives 0.
                    double caseCount=1.00;
                    try {
                        // Uses the rule's identifier as the cluster id to get that cluster's case
                        // count.
                        caseCount = m_model.getCluster(rule.getRuleIdentifier()).getCaseCount();
                    } catch (JDMException oe) {
                        System.out.println(oe);
                    }

                    mtbStr += DM4JResourceUtilities.getUIString("CLUSTER_RULES_SUPPORT")+"=" +
                        ((int)(rule.getSupport()*caseCount));
                    return mtbStr;
                }
                //Runs on the event-dispatching thread.
                public void finished() {
                    try
                    {
                        String t = (String)get();
                        // The selection check drops results for rows that are no longer selected.
                        if ( ( t != null ) && ( m_rulesTable.getSelection().getSingleRow() == ri ) )
                        {
                            m_ruleDetail.setText(t);
                            m_ruleDetail.setCaretPosition(0);
                        }
                    }
                    catch (Throwable th2) { throw th2; }
                }

            }.start();
        }

    }

    
    /**
     * Used only as a selection notification; it never vetoes. A new single row at or above zero
     * that differs from the old row loads that rule's detail. The second check runs independently
     * and clears the detail whenever more than one row is selected.
     */
    public void vetoableChange(PropertyChangeEvent propertyChangeEvent)
    {
        TwoDSelection oldTDSelection = 
            (TwoDSelection)propertyChangeEvent.getOldValue();

        TwoDSelection newTDSelection = 
            (TwoDSelection)propertyChangeEvent.getNewValue();

        int newRow = newTDSelection.getSingleRow();
        int oldRow = oldTDSelection.getSingleRow();

        if ( newRow >= 0 && newRow != oldRow)
        {
            // user selected a new cluster
            setDetailText(newRow);
        }
        if ( newTDSelection.getRowSelection().getSelectedItemCount() > 1 )
        {
            m_ruleDetail.setText("");
        }
    }

    /**
     * Opens the sort dialog with the table's current criteria and order as the starting values. A
     * cancel returns at once, and the finally block still runs. Otherwise it sorts the existing
     * model by the chosen criteria and reselects the rule that was selected before by looking up
     * its new row.
     */
    private void btnSort_actionPerformed(ActionEvent e) {

        enableUI(false);
        try {

            BrowserUtils.getBundleInstance();
            RuleProperty[] criteria = m_rulesTable.getSortCriteria();
            Boolean[]      order = m_rulesTable.getSortOrder();
            SortDialog     sDlg = new SortDialog(m_parent.getParentFrame(), SortDialog.CLUSTER, 
                                                 DM4JResourceUtilities.getUIString("SORT_DIALOG_TITLE"),
                                                 criteria, order);
            if (sDlg.isCancelled()) {
                return; 
            }

            RulesTableModel rm = m_rulesTable.getRulesTableModel();
            if (rm != null) {
                try {
                    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    // Get the criteria list
                    criteria = sDlg.getSortCriteria();
                    order = sDlg.getSortCriteriaOrder();

                    // Note the current selection
                    int ss =  m_rulesTable.getSelection().getSingleRow();
                    Rule tobeSelected = m_rulesTable.getMiningRule(ss);

                    // Sorts the rows in place, so the table is not rebuilt and the selection
                    // manager and listener stay in place.
                    rm.sort(criteria, order);
                    // Find and select the selected rule pointed by ss
                    int fRule = m_rulesTable.findRule(tobeSelected);

                    TwoDSelection ds =  new TwoDSelection(fRule, true);
                    m_rulesTable.setSelection(ds);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                finally {
                    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        } catch (Exception dlgExp) {
            dlgExp.printStackTrace();
        }
        finally {
            enableUI(true);
        }

    }


    /**
     * Called with false at the start and true at the end of the leaf-filter, refresh and sort
     * handlers.
     */
    private void enableUI(boolean state) {
    }

}
