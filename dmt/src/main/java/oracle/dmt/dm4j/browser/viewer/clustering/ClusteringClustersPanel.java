/*
 * Shows a clustering model's clusters as an expandable table, with summary counts, a leaves-only
 * filter, export, and a toggle that applies or removes the model's stored scaling or binning
 * transformation. Construction builds the widgets first and then looks up transformation tables,
 * registers listeners and starts an asynchronous load. The load worker calls clustersLoaded, which
 * installs the returned table model, columns and painters and enables the controls that read that
 * model. The selected cluster id is recorded on each selection change, so it can be selected again
 * after a reload or Expand All. A double-click on a row or the details button opens a separate
 * frame for the selected cluster.
 */
package oracle.dmt.dm4j.browser.viewer.clustering;

import static oracle.dmt.dm4j.DM4JResourceUtilities.getUIMnemonic;
import static oracle.dmt.dm4j.DM4JResourceUtilities.getUIString;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;
import java.text.NumberFormat;
import java.util.EventObject;
import java.util.Hashtable;

import javax.datamining.algorithm.kmeans.KMeansSettings;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.clustering.ClusteringSettings;
import javax.datamining.resource.Connection;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.grid.hGrid.HCellHandler;
import oracle.bali.ewt.grid.hGrid.HDataObject;
import oracle.bali.ewt.grid.hGrid.HGridKeyHandler;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.ArrayTwoDModel;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.util.WindowUtils;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.DefaultDm4jSpreadTable;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.jdm.algorithm.ocluster.OraOClusterSettings;
import oracle.dmt.jdm.base.OraModel;
import oracle.dmt.jdm.transform.binning.OraBinningTransformFactory;
import oracle.dmt.jdm.transform.binning.OraBinningTransformImpl;
import oracle.dmt.jdm.transform.normalize.OraNormalizeTransformFactory;
import oracle.dmt.jdm.transform.normalize.OraNormalizeTransformImpl;

/**
 * Panel displaying the clusters of a clustering model. Assumes a hierarchical
 * representation of clusters, as opposed to a simple clustering.
 * 
 */
public class ClusteringClustersPanel extends GriddedPanel implements
        ClustersLoadedListener, VetoableChangeListener {

    /**
     * Cleared in runTimePanelLoad and then passed to the cluster-loading worker, which is the only
     * place this class hands it off. The levels and case labels are instead set directly by this
     * class.
     */
    private JLabel m_leafCount = new JLabel();
    private JLabel m_levelsCount = new JLabel();
    private JLabel m_caseCount = new JLabel();
    /**
     * Disabled until the first load completes. When checked, clusters are reloaded as leaves only,
     * and the split-rule column is dropped.
     */
    private JCheckBox m_leavesOnly = new JCheckBox();
    private JButton m_attributes = new JButton();
    private JButton m_expand = new JButton();
    private JButton m_collapse = new JButton();
    /**
     * Built in jbInit because it needs an icon; it stays disabled until clustersLoaded, since its
     * listener reads m_tableModel and m_clusterTable.
     */
    private JButton m_exportButton = null;
    private JScrollPane m_clustersPanel = new JScrollPane();
    private ClusteringModel m_miningModel = null;
    /**
     * Null until the first clustersLoaded callback and replaced on every reload. The expand,
     * collapse, details and export controls that read it are disabled until it is set.
     */
    private ClustersTableModel m_tableModel = null;
    private DefaultDm4jSpreadTable m_clusterTable = null;
    /**
     * True only for O-Cluster settings. When the leaves-only box is not checked, it adds the
     * third, split-rule column.
     */
    private boolean m_displaySplitRules = false;
    private ClusteringModelViewer m_parent = null;
    private AlgorithmSettings m_algSetting;

    /**
     * Cluster id taken from the first-column data of the last selected row and written by
     * vetoableChange. Null until the first selection; used to restore the selection after a reload
     * or Expand All.
     */
    private Integer m_selectedClusterId;
    JButton m_transformButton = new JButton();
    /**
     * Whether the model's stored transformation is applied. Set from the lookup in
     * runTimePanelLoad and flipped by the transform button.
     */
    boolean m_isTransformed = false;
    /**
     * Transformation table names keyed by kind, as returned by DMEMetadata; null when the lookup
     * fails or finds nothing. Only the keys XNORM (k-means) and XBINC/XBINN (other algorithms) are
     * read.
     */
    Hashtable m_xformTables = null;

    public ClusteringClustersPanel(ClusteringModelViewer parent,
            ClusteringModel miningModel) {
        m_miningModel = miningModel;
        m_parent = parent;

        // The build settings are cast to ClusteringSettings, so a model whose build settings are
        // another type fails here, before any widget exists.
        m_algSetting = ((ClusteringSettings) miningModel.getBuildSettings())
                .getAlgorithmSettings();
        m_displaySplitRules = m_algSetting instanceof OraOClusterSettings;
        try {
            // The order matters: runTimePanelLoad sets the transform button's label, registers
            // listeners on the components jbInit created, and starts the load. If either step
            // throws, the trace is printed and the panel stays partly initialised.
            jbInit();
            runTimePanelLoad();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getHelpId() {
        // Any algorithm other than k-means gets the O-Cluster help topic.
        if (m_algSetting instanceof KMeansSettings) {
            return "CLUSTERING_KMEANS_MODEL";
        } else {
            return "CLUSTERING_OCLUSTER_MODEL";
        }
    }

    private void jbInit() throws Exception {

        // Grid row counter. The three summary rows use rows 0 to 2, the table header uses row 3,
        // and the table and the side buttons start at row 4.
        int y = 0;

        JLabel countLabel = new JLabel();
        countLabel.setText(getUIString("CLUST_LEAF_COUNT"));
        addComponent(countLabel, TOPLABELITEMINSETS, y, 0);
        addComponent(m_leafCount, TOPVALUEITEMINSETS, y++, 1);

        JLabel levelCountLabel = new JLabel();
        levelCountLabel.setText(getUIString("CLUST_LEVELS_COUNT"));
        addComponent(levelCountLabel, MIDLABELITEMINSETS, y, 0);
        addComponent(m_levelsCount, MIDVALUEITEMINSETS, y++, 1);

        JLabel casesLabel = new JLabel();
        casesLabel.setText(getUIString("CLUST_CASE_COUNT"));
        addComponent(casesLabel, MIDLABELITEMINSETS, y, 0);
        addComponent(m_caseCount, MIDVALUEITEMINSETS, y++, 1);

        //
        // Cluster table components
        //
        JLabel clustersLabel = new JLabel();
        clustersLabel.setText(getUIString("CLUST_CLUSTERS"));
        clustersLabel.setDisplayedMnemonic(getUIMnemonic("CLUST_CLUSTERS"));

        m_leavesOnly.setText(getUIString("CLUST_LEAVES_ONLY"));
        m_leavesOnly.setMnemonic(getUIMnemonic("CLUST_LEAVES_ONLY"));
        // The box starts unchecked and disabled; clustersLoaded enables it once a table model
        // exists.
        m_leavesOnly.setSelected(false);
        m_leavesOnly.setEnabled(false);

        // Only an initial label. runTimePanelLoad replaces it according to whether transformation
        // tables are found.
        if (m_algSetting instanceof KMeansSettings) {
            m_transformButton.setText(getUIString("COMMON_SCALE"));
            m_transformButton.setMnemonic(getUIMnemonic("COMMON_SCALE"));
        } else {
            m_transformButton.setText(getUIString("COMMON_UNBIN"));
            m_transformButton.setMnemonic(getUIMnemonic("COMMON_UNBIN"));
        }

        m_exportButton = new JButton(IconManager.createIcon(
                "oracle/dmt/dm4j/browser/resource/images/save.gif"));
        m_exportButton.setToolTipText(getUIString("COMMON_EXPORT"));
        m_exportButton.setEnabled(false);
        m_exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    BrowserUtils.getBundleInstance();

                    ExportDialog exportDlg = new ExportDialog(BrowserFrame
                            .getMainFrame(), getUIString("EXPORT_TITLE"));
                    // Every row counted by getExpandedRowCount is expanded before the export, so
                    // the exported table follows the expanded tree rather than the user's current
                    // collapse state. The count is read once, before the loop.
                    if (false == exportDlg.isCancelled()) {
                        int rowCount = m_tableModel.getExpandedRowCount();
                        for (int i = 0; i < rowCount; i++)
                            m_tableModel.expandExpandedRow(i);
                        exportDlg.export(m_clusterTable);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        JPanel tableHeader = new JPanel(new BorderLayout());
        JPanel headerLeft = new JPanel(new FlowLayout());
        // The FlowLayout is replaced at once by GridBagLayout. All components share one constraint
        // object whose RELATIVE gridx puts each one in the next cell of row 0. The leading empty
        // label has weightx 1 and horizontal fill.
        headerLeft.setLayout(new GridBagLayout());
        GridBagConstraints headerGbc = new GridBagConstraints();
        headerGbc.anchor = GridBagConstraints.WEST;
        headerGbc.gridx = GridBagConstraints.RELATIVE;
        headerGbc.gridy = 0;
        headerGbc.weightx = 1;
        headerGbc.fill = GridBagConstraints.HORIZONTAL;
        headerLeft.add(new JLabel(), headerGbc);
        JPanel headerRight = new JPanel(new FlowLayout());
        headerLeft.add(clustersLabel, headerGbc);
        headerLeft.add(m_leavesOnly, headerGbc);

        headerRight.add(m_transformButton);
        headerRight.add(m_exportButton);

        tableHeader.add(BorderLayout.WEST, headerLeft);
        tableHeader.add(BorderLayout.EAST, headerRight);

        // The header spans four columns on row 3 and leaves column 4 free for the side buttons.
        addFilledComponent(tableHeader, MIDLABELITEMINSETS, y++, 0, 4, 1, 1);

        m_clusterTable = createTable();
        // The table first shows the one-cell loading placeholder from createTable; clustersLoaded
        // swaps in the real models.
        m_clustersPanel.getViewport().add(m_clusterTable);

        // y is not incremented here, so the details, expand and collapse buttons that follow sit
        // in column 4 on rows 4, 5 and 6, beside the table.
        addFilledComponent(m_clustersPanel, MIDLABELITEMINSETS, y, 0, 4, 5, 1);
        clustersLabel.setLabelFor(m_clusterTable);

        //
        // right side panel (buttons)
        //
        m_attributes.setText(getUIString("CLUST_CLUSTER_DETAILS"));
        m_attributes
                .setMnemonic(getUIMnemonic("CLUST_CLUSTER_DETAILS"));
        m_attributes.setEnabled(false);
        addComponent(m_attributes, TOPLABELITEMINSETS, y++, 4, 1, 1,
                GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL);

        m_expand.setText(getUIString("COMMON_EXPAND_ALL"));
        m_expand.setMnemonic(getUIMnemonic("COMMON_EXPAND_ALL"));
        m_expand.setEnabled(false);
        addComponent(m_expand, TOPLABELITEMINSETS, y++, 4, 1, 1,
                GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL);

        m_collapse.setText(getUIString("COMMON_COLLAPSE_ALL"));
        m_collapse
                .setMnemonic(getUIMnemonic("COMMON_COLLAPSE_ALL"));
        m_collapse.setEnabled(false);
        addComponent(m_collapse, TOPLABELITEMINSETS, y++, 4, 1, 1,
                GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL);

        // For k-means the button is hidden. No other line in this class calls setVisible on it.
        if (m_algSetting instanceof KMeansSettings) {
            m_transformButton.setVisible(false);
            m_transformButton.setEnabled(false);
        }
    }

    /**
     * The model's build transformation is cleared first. When the transform is not requested, no
     * tables are known, or creation throws, the model is left with no transformation.
     */
    private void updateMiningModelBuildTransformation(boolean useTransform) {
        // set build transformation to null
        try {
            ((OraModel) m_miningModel).setBuildTransformation(null);
        } catch (Exception ex) {
        }

        // Example: an O-Cluster model with XBINC and XBINN entries and useTransform true gets a
        // binning transform built from both table names.
        if (useTransform && (null != m_xformTables)) {
            Connection dm4jConn = null;

            try {
                dm4jConn = DM4JConnectionManager.getConnection();

                // K-means uses a normalize transform built from the table named under XNORM; every
                // other algorithm uses binning.
                if (m_algSetting instanceof KMeansSettings) {

                    String xnormTableName = (String) m_xformTables.get("XNORM");
                    OraNormalizeTransformFactory factory = (OraNormalizeTransformFactory) dm4jConn
                            .getFactory("oracle.dmt.jdm.transform.normalize.OraNormalizeTransform");

                    OraNormalizeTransformImpl xnorm = (OraNormalizeTransformImpl) factory
                            .create(null, null, false, xnormTableName);

                    ((OraModel) m_miningModel).setBuildTransformation(xnorm);
                } else {

                    String xbinCodeTableName = (String) m_xformTables
                            .get("XBINC");
                    String xbinNumTableName = (String) m_xformTables
                            .get("XBINN");
                    OraBinningTransformFactory factory = (OraBinningTransformFactory) dm4jConn
                            .getFactory("oracle.dmt.jdm.transform.binning.OraBinningTransform");
                    OraBinningTransformImpl xbin = (OraBinningTransformImpl) factory
                            .create(null,
                                    null,
                                    false,
                                    xbinCodeTableName,
                                    xbinNumTableName);
                    ((OraModel) m_miningModel).setBuildTransformation(xbin);
                }

            } catch (Exception ex) {
            } finally {
                // Closed in finally, so the connection is released whether or not transform
                // creation succeeded.
                if (null != dm4jConn) {
                    try {
                        dm4jConn.close();
                    } catch (Exception ex2) {
                    }
                }
            }
        }
    }

    /**
     * The state follows the button text, compared against the localized strings. For k-means, the
     * label "scale" sets transformed to true and switches the label to "unscale"; the label
     * "unscale" does the reverse. Other algorithms toggle between "unbin" and "bin" the same way.
     * The label always names the action that undoes the current state.
     */
    private void m_transformButton_actionPerformed(ActionEvent e) {
        String label = m_transformButton.getText();
        try {
            if (m_algSetting instanceof KMeansSettings) {
                if (label.equals(getUIString("COMMON_SCALE"))) {
                    m_isTransformed = true;
                    m_transformButton.setText(getUIString("COMMON_UNSCALE"));
                    m_transformButton
                            .setMnemonic(getUIMnemonic("COMMON_UNSCALE"));
                } else {
                    m_isTransformed = false;
                    m_transformButton.setText(getUIString("COMMON_SCALE"));
                    m_transformButton
                            .setMnemonic(getUIMnemonic("COMMON_SCALE"));
                }
            } else {
                if (label.equals(getUIString("COMMON_UNBIN"))) {
                    m_isTransformed = true;
                    m_transformButton.setText(getUIString("COMMON_BIN"));
                    m_transformButton.setMnemonic(getUIMnemonic("COMMON_BIN"));
                } else {
                    m_isTransformed = false;
                    m_transformButton.setText(getUIString("COMMON_UNBIN"));
                    m_transformButton
                            .setMnemonic(getUIMnemonic("COMMON_UNBIN"));
                }
            }

            // The transformation is applied before reloading, so the new table is built against
            // the updated model.
            updateMiningModelBuildTransformation(m_isTransformed);
            loadClusters();
        } catch (Exception ex) {
        }
    }

    /**
     * Runs once, from the constructor. It looks up transformation tables, sets the initial
     * transform state, wires the listeners and starts the first asynchronous load.
     */
    private void runTimePanelLoad() throws Exception {
        m_xformTables = null;

        java.sql.Connection dbConn = null;
        try {
            // Uses a plain JDBC connection, separate from the data-mining connection used in
            // updateMiningModelBuildTransformation, and closes it in finally.
            dbConn = DM4JConnectionManager.getDbConnection();
            m_xformTables = DMEMetadata.getInstance().getTransparencyTables(
                    dbConn, null, m_miningModel.getName());
        } catch (Exception ex) {
        } finally {
            if (null != dbConn) {
                try {
                    dbConn.close();
                } catch (Exception ex) {
                }
            }
        }

        // When tables exist, the model starts transformed and the button offers the reverse. For
        // example, an O-Cluster model shows "bin" with m_isTransformed true. Without tables, the
        // button is disabled and the state is untransformed.
        if (null != m_xformTables) {
            m_isTransformed = true;
            m_transformButton.setEnabled(true);

            if (m_algSetting instanceof KMeansSettings) {
                m_transformButton.setText(getUIString("COMMON_UNSCALE"));
                m_transformButton.setMnemonic(getUIMnemonic("COMMON_UNSCALE"));
            } else {
                m_transformButton.setText(getUIString("COMMON_BIN"));
                m_transformButton.setMnemonic(getUIMnemonic("COMMON_BIN"));
            }
        } else {
            m_isTransformed = false;
            m_transformButton.setEnabled(false);

            if (m_algSetting instanceof KMeansSettings) {
                m_transformButton.setText(getUIString("COMMON_SCALE"));
                m_transformButton.setMnemonic(getUIMnemonic("COMMON_SCALE"));
            } else {
                m_transformButton.setText(getUIString("COMMON_UNBIN"));
                m_transformButton.setMnemonic(getUIMnemonic("COMMON_UNBIN"));
            }
        }

        // Applies the initial state so the first load already reflects it.
        updateMiningModelBuildTransformation(m_isTransformed);

        //
        // Add listener
        //
        m_leavesOnly.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                chkLeavesOnly_actionPerformed(e);
            }
        });

        m_transformButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                m_transformButton_actionPerformed(e);
            }
        });

        m_attributes.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                btnDetails_actionPerformed(e);
            }
        });

        m_expand.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Reachable only after clustersLoaded has enabled the button, so m_tableModel is
                // set.
                int rowCount = m_tableModel.getExpandedRowCount();
                for (int i = 0; i < rowCount; i++)
                    m_tableModel.expandExpandedRow(i);

                // reselect the row of the previously selected cluster id
                m_tableModel.getClusters();
                // Expanding can change which row holds a cluster, so rows are scanned for the
                // remembered cluster id and that row is selected. The scan stops at the first
                // match.
                if (m_selectedClusterId != null) {
                    rowCount = m_tableModel.getRowCount();
                    for (int i = 0; i < rowCount; i++) {
                        HDataObject dataObject = (HDataObject) m_tableModel
                                .getExpandedData(0, i);
                        // The first column holds HDataObjects whose data is the Integer cluster
                        // id.
                        int rowId = ((Integer) dataObject.getData()).intValue();
                        if (rowId == m_selectedClusterId.intValue()) {
                            TwoDSelection newSelection = new TwoDSelection(i,
                                    true);
                            try {
                                m_clusterTable.setSelection(newSelection);
                            } catch (Exception e1) {
                                e1.printStackTrace();

                            }
                            break;
                        }
                    }
                }
            }
        });

        m_collapse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unlike Expand All, this does not restore the selection.
                int rowCount = m_tableModel.getExpandedRowCount();
                for (int i = 0; i < rowCount; i++)
                    m_tableModel.collapseExpandedRow(i);

            }
        });

        //
        // Load the clusters asynchronously
        //
        loadClusters();

        //
        // Set side-panel variables for the number of clusters and levels
        //
        m_leafCount.setText("");
        // The level count comes straight from the model; the case count waits for the loaded table
        // model.
        m_levelsCount.setText(DM4JNumericFormat.format(m_miningModel
                .getNumberOfLevels()));

        // A single width covers the one placeholder column.
        int widths[] = { 100 };
        m_clusterTable.setColumnWidths(widths, true);
    }

    private void loadClusters() {

        // Matches the column count in clustersLoaded: three text columns when split rules are
        // shown, otherwise two. Example: O-Cluster with leaves-only unchecked gives 3; k-means, or
        // any model with leaves-only checked, gives 2.
        int loadTextReplacements = 3;

        if (!m_displaySplitRules || m_leavesOnly.isSelected())
            loadTextReplacements = 2;

        // The worker gets the parent viewer, the leaf-count label, the column count and the
        // leaves-only flag. This panel is added as its listener, and the method returns right
        // after start; results arrive through clustersLoaded.
        LoadClustersWorker worker = (LoadClustersWorker) WorkerThreadManager
                .getInstance().getLoadClustersWorker(m_parent, m_leafCount,
                        loadTextReplacements, m_leavesOnly.isSelected());
        worker.addClustersLoadedListener(this);
        worker.start();
    }

    /**
     * Callback executed when the cluster listing has been loaded (async).
     */
    public void clustersLoaded(EventObject e) {
        BrowserUtils.getBundleInstance();
        // The same condition loadClusters uses for its count of 3, so the headers line up with the
        // data the worker built.
        boolean displaySplitRules = m_displaySplitRules
                && (!m_leavesOnly.isSelected());

        // The event source is the freshly loaded table model, and it replaces any previous one.
        m_tableModel = (ClustersTableModel) e.getSource();

        m_caseCount.setText(DM4JNumericFormat.format(m_tableModel
                .getCaseCount()));

        //
        // assemble the column headers
        //
        int colCount = 3;
        if (!displaySplitRules) {
            colCount = 2;
        }

        String[] colData = new String[colCount];
        colData[0] = getUIString("CLUST_CLUSTER_ID_HEADER");
        colData[1] = getUIString("CLUST_CLUSTER_CASES");

        if (displaySplitRules) {
            colData[2] = getUIString("CLUST_CLUSTER_SPLIT_RULE");
        }

        ArrayOneDModel colModel = new ArrayOneDModel(colData);

        // Replaces the placeholder models, or the previous load's models, with the new data and
        // headers.
        m_clusterTable.setModels(m_tableModel, colModel, null);
        Grid grid = m_clusterTable.getGrid();
        NumberFormat nf = DM4JNumericFormat.getInstance();

        // number column truncating painter
        grid.setColumnPainter(1, new DM4JTruncatingNumberFormatPainter(nf));

        // define painter/data handler for left column
        Painter paintLeft = grid.getColumnPainter(0);
        // As in createTable, the first column's existing painter is wrapped in an HCellHandler and
        // installed as both painter and input handler for the hierarchy column. Here this happens
        // after the new models are set.
        HCellHandler dataHandlerLeft = new HCellHandler(paintLeft);
        grid.setColumnPainter(0, dataHandlerLeft);
        grid.setColumnCellInputHandler(0, dataHandlerLeft);

        // ensures that the clicked row is selected
        int preselectedRow = 0;
        m_tableModel.getClusters();
        // The default is row 0. When a cluster was selected before, the first row whose id matches
        // it is used instead.
        if (m_selectedClusterId != null) {
            int rowCount = m_tableModel.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                HDataObject dataObject = (HDataObject) m_tableModel
                        .getExpandedData(0, i);
                int rowId = ((Integer) dataObject.getData()).intValue();
                if (rowId == m_selectedClusterId.intValue()) {
                    preselectedRow = i;
                    break;
                }
            }
        }

        // A selection is set only when rows exist. With no remembered id and at least one row, row
        // 0 is selected.
        if (m_tableModel.getRowCount() != 0) {
            TwoDSelection newSelection = new TwoDSelection(preselectedRow, true);
            try {
                m_clusterTable.setSelection(newSelection);

            } catch (Exception e1) {
                e1.printStackTrace();

            }
        }

        //
        // determine the column widths
        //
        int widths[] = null;
        // Each set of widths sums to 100, with the widest share going to the split-rule column
        // when it is present.
        if (displaySplitRules) {
            widths = new int[] { 30, 15, 55 };
        } else {
            widths = new int[] { 70, 30 };
        }

        try {
            m_clusterTable.setColumnWidths(widths, true);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        //
        // Enable checkbox and buttons
        //
        m_leavesOnly.setEnabled(true);
        // These controls were disabled in jbInit or by chkLeavesOnly_actionPerformed and are now
        // backed by a table model.
        m_expand.setEnabled(true);
        m_collapse.setEnabled(true);
        m_attributes.setEnabled(true);
        m_exportButton.setEnabled(true);

        //
        // finally set the viewer to enabled for processing
        //
        for (int i = 0; i < m_parent.getTabCount(); i++) {
            // Any tab of the parent viewer that is disabled is enabled once the clusters are
            // shown.
            if (false == m_parent.isEnabledAt(i)) {
                m_parent.setEnabledAt(i, true);
            }
        }

    }

    private DefaultDm4jSpreadTable createTable() throws Exception {
        BrowserUtils.getBundleInstance();

        //
        // assemble the column header
        //
        String[] colData = new String[1];
        colData[0] = getUIString("COMMON_CLUSTERS");

        ArrayOneDModel colModel = new ArrayOneDModel(colData);

        //
        // placeholder data shown while the clusters are loading
        //
        int rows = 1;
        int cols = 1;
        // A single cell holding the loading text, shown until clustersLoaded replaces the models.
        ArrayTwoDModel dataModel = new ArrayTwoDModel(rows, cols);
        dataModel.setData(0, 0, getUIString("COMMON_LOADING"));

        DefaultDm4jSpreadTable table = new DefaultDm4jSpreadTable(null);
        table.setModels(dataModel, colModel, null);

        Grid grid = table.getGrid();
        // Installs a hierarchical key handler on the grid for keyboard use.
        grid.setGridKeyHandler(new HGridKeyHandler(grid));

        GeneralGridSelectionManager selectionManager = new GeneralGridSelectionManager(
                0, 1, 0);
        grid.setGridSelectionManager(selectionManager);
        // Registers this panel's vetoableChange so each selection change records the selected
        // cluster id.
        selectionManager.addVetoableChangeListener(this);

        grid.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                // A double-click does the same as the details button and passes a null event.
                if (e.getClickCount() == 2) {
                    btnDetails_actionPerformed(null);
                }
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {

            }

            public void mousePressed(MouseEvent e) {

            }

            public void mouseReleased(MouseEvent e) {

            }
        });

        Painter paintLeft = grid.getColumnPainter(0);
        HCellHandler dataHandlerLeft = new HCellHandler(paintLeft);
        grid.setColumnPainter(0, dataHandlerLeft);
        grid.setColumnCellInputHandler(0, dataHandlerLeft);

        // EXCEL COPY/PASTING EXTENSION
        new Dm4jSpreadTableExcelAdapter(table);

        return table;
    }

    /**
     * Reloads the clusters when the leaves-only option is toggled.
     */
    private void chkLeavesOnly_actionPerformed(ActionEvent e) {
        // The wait cursor is restored right after the worker starts, not when loading finishes.
        BrowserFrame mainFrame = BrowserFrame.getMainFrame();
        Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);

        mainFrame.setCursor(hourglassCursor);

        // disable table options
        m_leavesOnly.setEnabled(false);
        // These controls stay disabled until clustersLoaded re-enables them for the new model.
        m_expand.setEnabled(false);
        m_collapse.setEnabled(false);
        m_attributes.setEnabled(false);
        m_exportButton.setEnabled(false);

        // redraw clusters
        try {
            loadClusters();
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        mainFrame.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Also called from the table's double-click with a null event; the event is not read.
     */
    private void btnDetails_actionPerformed(ActionEvent e) {
        //
        // Working Cursor
        //
        BrowserFrame mainFrame = BrowserFrame.getMainFrame();
        Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);

        mainFrame.setCursor(hourglassCursor);

        //
        // Find selected rows in the table and set the detail dialog to the
        // tablemodel-cluster associated
        //
        int selectedRow = m_clusterTable.getSelection().getSingleRow();
        // -1 means there is no single selected row. An error dialog is shown and the cursor is
        // restored before returning.
        if (selectedRow == -1) {
            javax.swing.JOptionPane.showMessageDialog(BrowserFrame
                    .getMainFrame(), getUIString("CLUST_DETAIL_WARN_SELECTION"),
                    DM4JVersion.getFullBrowserName(),
                    javax.swing.JOptionPane.ERROR_MESSAGE);
            mainFrame.setCursor(Cursor.getDefaultCursor());
            return;
        }

        // The selected row index is mapped to an expanded-row index, which lines up with the order
        // of getClusters even when parts of the tree are collapsed.
        ODMrCluster cluster = (ODMrCluster) m_tableModel.getClusters().get(
                m_tableModel.getExpandedIndex(selectedRow));

        // set up the child components of the cluster dialog
        StringBuffer headerTitle = new StringBuffer(
                getUIString("CLUST_CLUSTER_DETAILS_TITLE"));

        // Example title: the details title, then " - ", the cluster-id label, a space and the id,
        // such as "<title> - <id label> 5".
        String separator = " - ";

        headerTitle.append(separator);

        headerTitle.append(getUIString("CLUST_CLUSTER_ID"));

        headerTitle.append(" ");
        headerTitle.append(cluster.getJDmCluster().getClusterId());

        // A non-modal frame; each call opens a new one.
        final JFrame histogramDlg = new JFrame(headerTitle.toString());
        ImageIcon frameIcon = (ImageIcon) IconManager.createIcon(
                "oracle/dmt/dm4j/browser/resource/images/client.gif");
        histogramDlg.setIconImage(frameIcon.getImage());
        // Closing hides and disposes the frame.
        histogramDlg.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                Window window = e.getWindow();
                window.setVisible(false);
                window.dispose();
            }
        });

        JSplitPane histogramSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // The divider is placed 250 pixels down, and the centroid attribute panel goes in the top
        // half.
        histogramSplit.setDividerLocation(250);
        histogramSplit.add(new CentroidAttributesPanel(m_miningModel, cluster
                .getJDmCluster(), histogramSplit, histogramDlg), JSplitPane.TOP);

        histogramDlg.getContentPane().setLayout(new BorderLayout());
        histogramDlg.getContentPane().add(histogramSplit, BorderLayout.CENTER);
        histogramDlg.setSize(550, 600);
        WindowUtils.centerWindow(histogramDlg);
        histogramDlg.setVisible(true);

        // F1 fires on key release and is bound for any focused component inside the frame. If the
        // help topic cannot be shown, the help error is reported against this frame.
        KeyStroke ksHelp = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, true);

        histogramDlg.getRootPane().getInputMap(
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksHelp,
                "HelpAction");
        histogramDlg.getRootPane().getActionMap().put("HelpAction",
                new AbstractAction() {

                    public void actionPerformed(ActionEvent event) {
                        try {
                            BrowserFrame.getCSHManager().showTopic(
                                    "CLUSTERING_HISTOGRAM");
                        } catch (Exception e) {
                            BrowserFrame.showHelpError(histogramDlg);
                        }
                    }

                });

        // restore default cursor
        mainFrame.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Never throws, so every selection change is accepted. It only records the cluster id so later
     * reloads and Expand All can select the same cluster again.
     */
    public void vetoableChange(PropertyChangeEvent evt) {
        TwoDSelection selection = (TwoDSelection) evt.getNewValue();
        int selectedRow = selection.getSingleRow();
        // With no single row selected, the previously recorded id is kept.
        if (selectedRow == -1) {
            return;
        }

        // The selected row is mapped to an expanded-row index before the first column's cluster id
        // is read.
        int viewRowIndx = m_tableModel.getExpandedIndex(selectedRow);

        HDataObject dataObject = (HDataObject) m_tableModel.getExpandedData(
                0, viewRowIndx);
        m_selectedClusterId = (Integer) dataObject.getData();

    }

}
