package oracle.dmt.dm4j.wizard.steps.commonsteps;

import java.awt.Cursor;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import oracle.bali.ewt.event.Cancelable;
import oracle.bali.ewt.selection.OneDSelection;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.share.collection.Range;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LocalXMLDataSource;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.DiscretizationLDSDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.odm.binning.Bin;
import oracle.dmt.odm.binning.BinningType;
import oracle.dmt.odm.binning.CategoricBin;
import oracle.dss.graph.Graph;

/**
 * Panel used to display data distribution histograms and stats for
 * LDS wizards
 *
 */
public class LDSHistogramPanel extends BaseHistogramPanel {

    /**
     * the wizard/panel's overall state
     */
    protected WizardState m_state = null;

    protected SpreadTable m_spreadTable;

    /**
     * row of the attribute currently shown, -1 if none
     */
    protected int m_selectedRow = -1;

    /**
     * Our dataSourceModel, it contains information about the datasources
     * for this wizard
     *
     */
    protected DiscretizationLDSDataSource m_dataSourcemodel = null;

    protected boolean m_brestore = false;

    /**
     * The constructor
     */
    public LDSHistogramPanel(DM4JDialog parent,
                             WizardState state,
                             DiscretizationLDSDataSource dataSourcemodel,
                             SpreadTable spreadTable,
                             Graph graph) throws Exception {

        super(parent, graph);

        m_state = state;
        m_dataSourcemodel = dataSourcemodel;
        m_spreadTable = spreadTable;
        jbInit();
    }

    /**
     * Don't use this without checking into the m_spreadTable
     * being used by the base class..
     */
    protected LDSHistogramPanel(DM4JDialog parent,
                             WizardState state,
                             DiscretizationLDSDataSource dataSourcemodel,
                             Graph graph) throws Exception {
        super(parent, graph);
        m_state = state;
        m_dataSourcemodel = dataSourcemodel;

    }
    /**
     * Load the wizard's state
     */
    protected void loadState() {
        if (m_dataSourcemodel == null) {
            return;
        }
        OneDSelection rowSelection = null;
        TwoDSelection sel = m_spreadTable.getSelection();
        if (sel == null) {
            return;
        }
        rowSelection = sel.getRowSelection();
        if (rowSelection == null) {
            return;
        }
        Range[] rng = rowSelection.getRanges();
        // Only a single contiguous row range is accepted; for it the lower limit is the row shown,
        // and any other selection leaves the panel unchanged.
        if (rng != null && 1 == rng.length) {
            m_selectedRow = rng[0].getLowerLimit();
        } else {
            /**
             * wrong number of rows on selection..
             */
            return;
        }

        /**
         * Save the name, and binning type
         */
        m_attributeName = m_dataSourcemodel.getAttributeName(m_selectedRow);
        // The binning call must come before getBinType, since it may mark the attribute binned and
        // fix its type.
        if (false == m_dataSourcemodel.isNumeric(m_selectedRow)) {
            /**
             * for non-number, always do top-N binning
             */
            doTopNBinning();
        } else {
            /**
             * data is a number type
             */
            doQtileBinning();
        }

        m_BinningType  = m_dataSourcemodel.getBinType(m_selectedRow);
        /**
         * Load up the panel/runtime step
         */
        runTimePanelLoad();

        /**
         * Re-load the attribute combo box with any possible
         * update attribute
         */
        loadCombo();

    }

    /**
     * Do top-N binning on the given attribute of m_dataSourceModel
     *
     */
    protected boolean doTopNBinning() {

        int numbins;
        Integer nb = null;

        if (false == m_dataSourcemodel.isAttributeBinned(m_selectedRow)) {
            /**
             * Not Identified yet
             */
            nb = m_dataSourcemodel.getNumberOfBins(m_selectedRow);
            // A stored bin count of zero is treated as unset so the default is used instead.
            if (nb != null && nb.intValue() == 0)
                nb = null;
            numbins = nb != null ? nb.intValue() : DiscretizeDataSource.DEFAULT_BIN_NUMBER;

            // The attribute is marked binned with the requested count before it is capped by the
            // distinct count, so a later check sees it as binned even if the stats call throws.
            m_dataSourcemodel.markAttributeBinned(m_selectedRow,
                                                  BinningType.TOPN,
                                                  numbins);
            Integer l = m_dataSourcemodel.getDistinctCount(m_selectedRow);
            // Top-N cannot have more bins than distinct values, e.g. 10 requested with 4 distinct
            // values gives 4.
            if (l !=null && l.intValue() < numbins)
                numbins =l.intValue();
            m_dataSourcemodel.setNumberOfBins(m_selectedRow, numbins);

            // The finally restores the normal cursor even if the stats call throws.
            try {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                m_dataSourcemodel.getTopNStats(m_selectedRow, numbins);
            } finally {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
        return true;
    }


    /**
     * Do quantile binning on the given attribute of m_dataSourceModel
     *
     */
    protected void doQtileBinning() {
        /**
         * For quantile binning, we go through the m_dataSourcemodel (data
         * source model) to get the histogram data
         *
         */
        int numbins;
        Integer nb = null;

        // Numeric attributes already binned, with any type, keep their bins; quantile bins are
        // only computed the first time.
        if (false == m_dataSourcemodel.isAttributeBinned(m_selectedRow) &&
            m_dataSourcemodel.isNumeric(m_selectedRow)) {
            /**
             * Not Identified yet, and is a number
             */
            nb = m_dataSourcemodel.getNumberOfBins(m_selectedRow);
            if (nb != null && nb.intValue() == 0)
                nb = null;
            numbins = nb != null ? nb.intValue() : DiscretizeDataSource.DEFAULT_BIN_NUMBER;

            m_dataSourcemodel.markAttributeBinned(m_selectedRow, BinningType.QTILE,
                                            numbins);
            m_dataSourcemodel.setNumberOfBins(m_selectedRow, numbins);
            m_dataSourcemodel.getHistogramQuantileBinning(m_selectedRow, new Integer(numbins));
        }

    }

    /**
     * Show the histogram stats chart and the stats...
     */
    protected void runTimePanelLoad() {
        int freq[] = null;
        DiscretizeNumericFrequency fr = null;

        try {
            /**
             * For non-topN process we go through the model to get
             * the frequency information
             */
            fr = new DiscretizeNumericFrequency(m_dataSourcemodel,
                                                m_selectedRow);

            // Without a parent dialog the main browser frame owns the progress dialog.
            ProgressBar pb = new ProgressBar((m_parent == null) ?
                                             BrowserFrame.getMainFrame() : m_parent,
                                             ResourceUtilities.getUILabel("HISTOGRAM_CALCULATION_DIALOG_TITLE"),
                                             fr, true);
            fr.setProgressBar(pb);

            // start is expected to return only after the worker has finished or been cancelled,
            // since the exception and frequency are read right after.
            pb.start(ResourceUtilities.getUILabel("HISTOGRAM_CALCULATION_DIALOG_TITLE"),
                     ResourceUtilities.getUILabel("HISTOGRAM_CALCULATION_DIALOG_DESC"));

            /**
             * Check for any errors
             */
            if (fr.getException() != null) {
                /**
                 * something wrong...
                 */
                m_dataSourcemodel.markAttributeUnBinned(m_selectedRow);
                freq = null;

                if (DiscretizeDataSource.isDebug())
                    fr.getException().printStackTrace();
            }
            else {
                /**
                 * User cancels the loading panel
                 */
                if (pb.hasUserCancelled())
                {
                    // On cancel the attribute is marked unbinned and the combo is reset to the
                    // current attribute, and nothing is drawn.
                    m_dataSourcemodel.markAttributeUnBinned(m_selectedRow);
                    m_userCancelled = true;
                    comboAttributeName.setSelectedItem(m_dataSourcemodel.getAttributeName(m_selectedRow));
                    return;
                }

                freq = fr.getFrequency();
            }


            /**
             *  Loaded the data, update the UI
             *  Got the data back
             */
            Hashtable ht = m_dataSourcemodel.getDisplayNames(m_selectedRow);
            // Old rows are cleared before any new ones are added, so a failure later leaves the
            // table empty or partly filled.
            histogramTableModel.deleteAllEntries();
            Object[][] mtx = null;
            Object[] xlabel = null;
            /**
             * If it's a categoric column, don't need to do number-related
             * stuff
             */
            if (false == m_dataSourcemodel.isNumeric(m_selectedRow) &&
                ht != null) {
                /**
                 * If it's a categoric, we don't need any bins information..
                 * Just look at the top N display name and it's frequency
                 */
                int cnt = ht.size();
                // Categoric rows come from the display-name table, one per entry in ht; freq is
                // indexed the same way, so freq must hold at least ht.size() values or freq[i]
                // throws and the catch below drops the whole chart update.
                mtx = new Object[cnt][1];
                xlabel = new Object[cnt];
                int total = 0;

                /**
                 * We need the total first to calculate
                 * percentage, so make an additional pass
                 */
                for (int i = 0 ; i < cnt ; i++)
                {
                    // With no frequencies, as after an error, every count is zero, so the total is
                    // zero and percentages depend on how percentageOfTotal treats a zero total.
                    mtx[i][0] = freq != null ?
                                new Integer(freq[i]) : new Integer(0);
                    total += ((Integer)mtx[i][0]).intValue();
                }

                String bounddata = null;
                /**
                 * enumerate
                 */
                for (int i = 0 ; i < ht.size() ; i++)
                {
                    // Display names are looked up by Integer keys 0..size-1; a missing key gives a
                    // null bin and the dereference on the next line throws into the outer catch.
                    CategoricBin bin = (CategoricBin)ht.get(new Integer(i));
                    xlabel[i] = (Object)bin.category;
                    bounddata = bin.getBinStringValues();
                    // Only the last display name gets the nulls label when its value string is
                    // empty or null; an empty value string anywhere else is shown as is.
                    if (i == (ht.size() -1) &&
                        (bounddata == null || bounddata.length() == 0)) {
                        bounddata = ResourceUtilities.getUILabel("HISTOGRAM_NULLS");
                    }

                    histogramTableModel.addEntry(new Object[] {bin.category,
                                       bounddata,
                                       mtx[i][0],
                                       percentageOfTotal((Integer)mtx[i][0],
                                                         total)});
                }
            }
            else {

                /**
                 * Numeric
                 */
                int numbins = m_dataSourcemodel.getNumberOfBins(m_selectedRow);
                // The numeric arrays have one slot past the bins for the null count, e.g. 5 bins
                // gives 6 rows with the nulls at index 5.
                mtx = new Object[numbins+1][1];
                xlabel = new Object[numbins+1];

                /**
                 * Add the NULL value first as the last one..
                 */
                mtx[numbins][0] = new Integer(m_dataSourcemodel.getNullCount(m_selectedRow));
                xlabel[numbins] = ResourceUtilities.getUILabel("HISTOGRAM_NULL_VALUE");
                /**
                 * Need to define total in order to
                 * calculate the percentage of the total
                 */
                int total = 0;

                /**
                 * We need the total first to calculate
                 * percentage, so make an additional pass
                 */
                for (int i = 0 ; i < numbins ; i++) {
                    mtx[i][0] = freq != null ?
                                new Integer(freq[i]) : new Integer(0);
                    total += ((Integer)mtx[i][0]).intValue();
                }


                /**
                 * Find the bin display boundaries..
                 */
                Vector boundaryvector = m_dataSourcemodel.getBinBounds(m_selectedRow);

                if (boundaryvector != null) {

                    String bounddata = null;
                    // m_BinningType must be set before this point, which is why it is read from
                    // the model before runTimePanelLoad is called.
                    if (BinningType.getInstance(m_BinningType).equal(BinningType.EQ_WIDTH)) {
                        for (int i = 0 ; i < numbins ; i++)
                        {
                            bounddata = "";
                            Bin bd =(Bin)boundaryvector.elementAt(i);

                            // Equal-width labels are open at both ends: the first bin shows only
                            // its upper bound and the last only its lower bound. With numbins of 1
                            // the first label wins.
                            if (i == 0)
                                bounddata = new StringBuffer(" < ").append(DM4JNumericFormat.format(bd.getUpperBound())).toString();
                            else
                                if (i == numbins - 1)
                                    bounddata = new StringBuffer(" >= ").append(DM4JNumericFormat.format(bd.getLowerBound())).toString();
                                else
                                    bounddata = new StringBuffer(DM4JNumericFormat.format(bd.getLowerBound())).
                                        append(" - ").
                                        append(DM4JNumericFormat.format(bd.getUpperBound())).
                                        toString();

                            xlabel[i] = bounddata;

                            histogramTableModel.addEntry(new Object[] {String.valueOf(i),
                                               bounddata, mtx[i][0] ,
                                               percentageOfTotal((Integer)mtx[i][0], total)});
                        }
                    }
                    else {
                        /**
                         * Equal height
                         */
                        int bvectorcnt = boundaryvector.size();

                        // A single bound is shown as one row, a single value when lower equals
                        // upper, otherwise a range; no null row is added in this case.
                        if (bvectorcnt == 1) {
                            /**
                             * only one item  NULLs, assume this is the only number here
                             */
                            Bin bd = (Bin)boundaryvector.elementAt(0);
                            bounddata = null;
                            if (bd.getLowerBound() == bd.getUpperBound())
                            {
                                bounddata = DM4JNumericFormat.format(bd.getLowerBound());
                            }
                            else
                            {
                                bounddata = new StringBuffer(DM4JNumericFormat.format(bd.getLowerBound())).
                                    append(" - ").
                                    append(DM4JNumericFormat.format(bd.getUpperBound())).
                                    toString();
                            }

                            xlabel[0] = bounddata;

                            histogramTableModel.addEntry(new Object[] {String.valueOf(0),
                                               bounddata, mtx[0][0], percentageOfTotal((Integer)mtx[0][0], total)});
                        }
                        else {

                            // Equal-height bounds are read from index 1, so element 0 is skipped
                            // and row i of the table is bin i-1; with 6 bounds this gives rows
                            // 0..4, and numbins must be at least bvectorcnt-1 for mtx[i-1] to
                            // exist.
                            for (int i = 1 ; i < bvectorcnt ; i++)
                            {
                                bounddata = "";
                                Bin bd =(Bin)boundaryvector.elementAt(i);

                                if (i == 1)
                                    bounddata = new StringBuffer(" < ").append(DM4JNumericFormat.format(bd.getUpperBound())).toString();
                                else
                                    if (i == bvectorcnt - 1)
                                        bounddata = new StringBuffer(" > ").append(DM4JNumericFormat.format(bd.getLowerBound())).toString();
                                    else
                                        bounddata = new StringBuffer(DM4JNumericFormat.format(bd.getLowerBound())).
                                            append(" - ").
                                            append(DM4JNumericFormat.format(bd.getUpperBound())).
                                            toString();

                                xlabel[i - 1] = bounddata;
                                histogramTableModel.addEntry(new Object[] {String.valueOf(i - 1),
                                                   bounddata, mtx[i - 1][0], percentageOfTotal((Integer)mtx[i - 1][0], total)});
                            }

                            // mtx is always set in this branch, so the null row is always added
                            // after the equal-height bins; the equal-width branch adds no null row
                            // to the table, only to the chart.
                            if (mtx != null) {
                                /**
                                 * For equal height, we show the NULL values last
                                 */
                                histogramTableModel.addEntry(new Object[] {String.valueOf(numbins),
                                                   ResourceUtilities.getUILabel("HISTOGRAM_NULL_VALUE"), mtx[numbins][0],
                                                   percentageOfTotal((Integer)mtx[numbins][0], total)});
                            }
                        }
                    }
                }
            }

            String yHeader[] = {ResourceUtilities.getUILabel("HISTOGRAM_BIN_Y_TITLE")};
            /**
             * Show the chart
             */
            m_graph.getTitle().setText(new StringBuffer(ResourceUtilities.getUILabel("HISTOGRAM_BIN_TITLE")).
                                       append(m_attributeName).toString());
            m_graph.getO1Title().setText(ResourceUtilities.getUILabel("HISTOGRAM_BIN_X_TITLE"));
            m_graph.getY1Title().setText(ResourceUtilities.getUILabel("HISTOGRAM_BIN_Y_TITLE"));
            /**
             * Hide the "legend"
             */
            m_graph.getPFJ().setDisplay(m_graph.getPFJ().getLegendArea(), false);
            // The graph is set up before the data source is replaced with the new labels and
            // counts.
            m_graph.setScrollbarPresenceGroups(1);
            m_graph.setDataRowShownAsASeries(true);
            /**
             * Now create,  a datasource for the graph
             * At this point I know it's a local XML data source
             * update the data source
             */
            m_graph.setDataSource(new LocalXMLDataSource(xlabel, yHeader, mtx));
        }
        catch (Exception e)
        {
            if (DiscretizeDataSource.isDebug())
                e.printStackTrace();
        }

        return;
    }

    /**
     * returns the skew if it was calculated.
     */
    protected Double getSkew() {
        return m_dataSourcemodel.getSkew(m_selectedRow);
    }

    /**
     * returns the kurtosis if it was calculated
     */
    protected Double getKurtosis() {
        return m_dataSourcemodel.getKurtosis(m_selectedRow);
    }

    /**
     * returns the average if it was calculated
     */
    protected Double getAverage() {
        return m_dataSourcemodel.getAverage(m_selectedRow);
    }

    /**
     * returns the min if it was calculated
     */
    protected Double getMin() {
        return m_dataSourcemodel.getMin(m_selectedRow);
    }

    /**
     * returns the max if it was calculated
     */
    protected Double getMax() {
        return m_dataSourcemodel.getMax(m_selectedRow);
    }

    /**
     * returns the variance if it was calculated
     */
    protected Double getVariance() {
        return m_dataSourcemodel.getVariance(m_selectedRow);
    }

    /**
     * returns the sigma if it was calculated
     */
    protected Double getSigma() {
        return m_dataSourcemodel.getSigma(m_selectedRow);
    }

    /**
     * returns the total nr of records if it was calculated
     */
    protected Integer getTotal() {
        return m_dataSourcemodel.getTotalCount(m_selectedRow);
    }

    /**
     * returns the mode if it was calculated
     */
    protected String getMode() {
        return m_dataSourcemodel.getStatsMode(m_selectedRow);
    }

    /**
     * Returns the data used for the stats
     */
    protected String getOriginalData() {
        return m_dataSourcemodel.getDataSource();
    }


    protected boolean showStatistics() {
        return m_dataSourcemodel.isNumeric(m_selectedRow);
    }

    /**
     * Add all names of the attribute to the combo box
     */
    protected void loadCombo() {
        // The model is rebuilt from the data source each time so renamed or added attributes show
        // up, and the current name is selected on both the model and the combo.
        m_attributeNames = new DefaultComboBoxModel(m_dataSourcemodel.getAllAttributes());
        m_attributeNames.setSelectedItem(m_attributeName);
        comboAttributeName.setModel(m_attributeNames);
        comboAttributeName.setSelectedItem(m_attributeName);
    }

    /**
     * Force the data to reload
     */
    protected void reloadState() {
        /**
         * for exploring, we re-load the information...
         */
        if (m_dataSourcemodel == null)
            return;

        m_attributeName = (String) comboAttributeName.getSelectedItem();
        // A name the model does not know gives -1 and the reload stops with the old display left
        // in place.
        m_selectedRow = m_dataSourcemodel.getAttributeRow(m_attributeName);
        if (m_selectedRow == -1)
            return;
        if (false == m_dataSourcemodel.isNumeric(m_selectedRow))
        {
            /**
             * for non-number, always do top-N binning
             */
            doTopNBinning();
        }
        else
        {
            /**
             * numbers get quantile binning
             */
            doQtileBinning();
         }
        m_BinningType  = m_dataSourcemodel.getBinType(m_selectedRow);
        /**
         * Load up the panel/runtime step
         */
        runTimePanelLoad();
        // Stats are refreshed after the chart, since the worker may have computed skew and
        // kurtosis during the load.
        updateUIStats();
    }

    /**
     * Return the Display Names (Top N) associated with the attribute
     */
    protected Hashtable getDisplayNames() {

        Hashtable ht = null;

        try {
            ht = m_dataSourcemodel.getDisplayNames(m_selectedRow);
        }
        catch (Exception e) {
            ht = null;
        }
        return ht;
    }

    /**
     * Get frequency/histogram information
     */
    public class DiscretizeNumericFrequency
        extends LongRunningProcess
        implements Cancelable {

        private DiscretizationLDSDataSource m_model;
        private int m_row;
        private String m_attributeName;
        /**
         * was canceled by the user
         */
        private boolean m_canceled = false;
        private int[] m_frequency = null;


        public DiscretizeNumericFrequency(DiscretizationLDSDataSource model,
                               int row) {
            m_model = model;
            m_row = row;
            m_attributeName = m_model.getAttributeName(m_row);
        }

        public void run() {
                double stats[] = null;
                // The connection comes from the enclosing panel's wizard state.
                Connection conn = m_state.getConnection();
                try {
                    /**
                     * this value will be available via a call to getFrequency
                     */
                    m_frequency = m_model.getFrequency(conn, m_attributeName, m_row);
                    if (m_frequency != null) {
                        if (m_model.isNumeric(m_row)) {
                            /**
                             * The histogram numeric-based equation
                             * has associated against it
                             * skew/kurtosis information
                             */
                            Double skew = m_model.getSkew(m_row);
                            Double kurtosis = m_model.getKurtosis(m_row);
                            // Second-order stats are fetched only when skew or kurtosis is still
                            // missing, so they are computed at most once per attribute.
                            if (skew == null || kurtosis == null) {
                                stats = m_model.getStats(m_row);
                                m_model.getEqualWidth2ndorderStats(conn,
                                                                   m_row,
                                                                   stats,
                                                                   m_attributeName);
                            }
                        }
                    }
                    // The done status must be set on both the success and error paths so the
                    // progress dialog closes.
                    getProgressBar().setDoneStatus();
                }
                catch (Exception e) {
                    if (DiscretizeDataSource.isDebug()) {
                        e.printStackTrace();
                    }
                    setException(e);
                    // After an error the frequency is cleared so callers never see partial
                    // results.
                    m_frequency = null;
                    getProgressBar().setDoneStatus();
                }
        }

        public boolean isCancelled() {
            return m_canceled;
        }

        /**
         * Only a flag is set here; run does not check it, so a running query continues to the end.
         */
        public void cancel() {
            m_canceled = true;
        }

        public int[] getFrequency() {
            return m_frequency;
        }

    }
}
