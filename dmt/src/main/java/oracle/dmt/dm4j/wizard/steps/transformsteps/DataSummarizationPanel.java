/*
 * Shows per-attribute summary statistics from a SummarizeDataSource in a SpreadTable. Labels above
 * the table report the attribute count and the sampled-row count, and Preference and Histogram
 * buttons sit beside it. The constructor builds the layout but leaves the table empty.
 * loadDefaultValues binds the model and runs setSpread, which installs painters, hidden columns,
 * sorting, selection handling and finally column widths. Widths are kept either as percentages of
 * the viewport width or spread evenly, and a Resizer on the panel's grandparent recomputes them
 * when that container resizes. Selecting exactly one row enables both buttons, which open dialogs
 * given the same model and table.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Collator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.GridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.StandardHeaderKeyHandler;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.table.TableEditListener;
import oracle.bali.ewt.table.TableEvent;
import oracle.bali.ewt.util.WindowUtils;
import oracle.bali.share.collection.Range;
import oracle.bali.share.sort.NumberComparator;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.viewer.summarization.DataSummarizationCommonViewer;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.SummarizeDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.steps.commonsteps.HistogramFrame;
import oracle.dmt.dm4j.wizard.table.MiningTypeInputHandler;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;

/**
 * class DataSummarizationPanel inherits from GriddedPanel. The class is a
 * panel that holds the attribute summary data in a SpreadTable.
 *
 */
public class DataSummarizationPanel extends GriddedPanel
{
    /**
     * Registered as the table's edit listener in setSpread.
     */
    CellAdaptor cellAction = new CellAdaptor();
    protected JLabel lblAttributeCount = new JLabel();
    protected JLabel lblSampleSize = new JLabel();
    JScrollPane paneSpread = new JScrollPane();
    SpreadTable spreadTable = new SpreadTable();
    JButton butPreference = new JButton();
    JButton butHistogram = new JButton();
    /**
     * Source of both the table rows and the column model. Also decides transactional versus
     * non-transactional layout.
     */
    private SummarizeDataSource m_model = null;
    /**
     * The Resizer currently attached to the panel's grandparent. It is kept so setColumnWidths can
     * detach it before attaching a new one, leaving at most one Resizer from this panel in place.
     */
    private ComponentAdapter m_componentListener = null;
    JLabel lblFiller = new JLabel();
    protected GriddedPanel m_tableTitlePanel = new GriddedPanel();
    /**
     * Starts as 28 percentages summing to 100: 30 plus seven columns of 10.
     * validatePercentageAllocation accepts it only if the table also has 28 columns. After any
     * resize it holds pixel widths instead, or null after an even split.
     */
    private int m_columnWidths[] = { 30, 10, 10, 0, 0, 0, 10, 10, 10, 0, 10,  0,  0,  0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0,  0, 0,  0,  0};
    private ArrayOneDModel m_colModel = null;
    /**
     * Copy of the last percentages applied, reused by Resizer to recompute pixel widths at the new
     * viewport width.
     */
    private int m_columnWidthsPercent[] = null;
    /**
     * Set by setColumnWidthsPercent. It selects percentage re-layout rather than an even split
     * both in Resizer and at the end of setSpread.
     */
    private boolean m_isWidthsPercent = false;
    private DataSummarizationCommonViewer m_parentFrame;
    
    /*Set the view for 2D Data*/
    private void set2DDisplay ()
    {
        // Moves the 10 percent at index 10 to index 20, so the total stays 100 and the percentage
        // check still passes.
        m_columnWidths [0] = 30;
        m_columnWidths [10] = 0;
        m_columnWidths [20] = 10;
    }
    
    public DataSummarizationPanel(DataSummarizationCommonViewer f, SummarizeDataSource model) throws Exception
    {
        m_parentFrame = f;
        m_model = model;
        // Has to happen before loadDefaultValues, because setSpread reads m_columnWidths when it
        // sets the widths.
        if ( !m_model.isTransactional() )  //Not a Transactional Data
            set2DDisplay();
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    /**
     *Component initialization and Data Loading in the table.
     */
    private void jbInit() throws Exception
    {
        int row = 0;
        int col = 0;
        int rowCount = 6;
        int columnCount = 1;

        //add label ahead of table to show attribute and sample row counts
        lblAttributeCount.setText(ResourceUtilities.getUILabel("DATA_SUMMARIZATION_ATTRIBUTE_COUNT") + m_model.getRowCount());
        lblSampleSize.setText(ResourceUtilities.getUILabel("DATA_SUMMARIZATION_SAMPLE_COUNT") + m_model.getSampledTableRowCount());

        m_tableTitlePanel.addFilledComponent(lblSampleSize,
                                                       new Insets(5,0,0,0),
                                                       0, 0, 2, 1,
                                                       GridBagConstraints.BOTH);

        m_tableTitlePanel.addFilledComponent(lblAttributeCount,
                                                       new Insets(5,0,0,0),
                                                       1, 0, 2, 1,
                                                       GridBagConstraints.BOTH);
        // added title panel at top of the summary panel table
        addFilledComponent(m_tableTitlePanel, COL1_CONTROL, row, col,
                                     rowCount, columnCount, GridBagConstraints.BOTH);

        // The viewport of this scroll pane gives the pane width that all the column-width
        // calculations divide up.
        paneSpread.getViewport().add(spreadTable, null);
        addComponent(paneSpread, COL1_CONTROL, 1, 0, 5, 4, GridBagConstraints.WEST,
                                     GridBagConstraints.BOTH);
        butPreference.setText(ResourceUtilities.getUILabel("SUMMARIZATION_PREFERENCE"));
        // Both buttons start disabled. SelectionListener enables them only while exactly one row
        // is selected.
        butPreference.setEnabled(false);
        butPreference.setMnemonic(ResourceUtilities.getUIMnemonic("SUMMARIZATION_PREFERENCE"));
        butPreference.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) { butPreference_actionPerformed(e); }
        });
        addComponent(butPreference, COL1_CONTROL, 1, 5,
                                     1, 1, GridBagConstraints.WEST,
                                     GridBagConstraints.NONE);
        butHistogram.setText(ResourceUtilities.getUILabel("DISCRETIZATION_HISTOGRAM"));
        butHistogram.setEnabled(false);
        butHistogram.setMnemonic(ResourceUtilities.getUIMnemonic("DISCRETIZATION_HISTOGRAM"));
        addComponent(butHistogram, COL1_CONTROL, 2, 5,
                                     1, 1, GridBagConstraints.WEST,
                                     GridBagConstraints.NONE);
        butHistogram.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) { butHistogram_actionPerformed(e); }
        });
        addFilledComponent(lblFiller, COL1_LABEL, 5, 0, rowCount, 1,
                                     GridBagConstraints.BOTH);
        // Gives both buttons one common preferred size.
        DM4JResourceUtilities.setPreferredSize(new JButton[] {butPreference, butHistogram});
    }

    private void butHistogram_actionPerformed(ActionEvent e)
    {
        try {
                // The frame receives the parent viewer, the model, the table and the sampled data
                // location.
                HistogramFrame f = new HistogramFrame(m_parentFrame, m_model,  spreadTable, m_model.getSampledDataLocation());
                // A frame whose user cancelled during construction is neither shown nor registered
                // with the parent viewer.
                if(false == f.isUserCancelled()){
                    WindowUtils.centerWindow(f);
                    f.setVisible(true);
                    m_parentFrame.addHistogram(f);
                }
        } catch (Exception ex) {
            // Exceptions are printed to standard output and go no further, so the panel stays as
            // it was.
            System.out.println(ex);
        }
    }

    private void butPreference_actionPerformed(ActionEvent e)
    {
        try {
            // Only the dialog's constructor is called here, with the viewer, model and table; no
            // reference to the dialog is kept.
            new DataSummarizarionPreferencesDialog(m_parentFrame, m_model, spreadTable);
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /*update the table with current default values*/
    public void loadDefaultValues() throws Exception
    {
        // m_colModel must be set before setSpread, because the width methods read its item count.
        m_colModel = m_model.getColumnDataSource();
        spreadTable.setModels(m_model, m_model.getColumnDataSource(), null);
        setSpread();
    }

    /**
     * configure the spreadtable with default option for all the panels
     *
     */
    protected void setSpread() throws Exception
    {
        // Installs cell painting, editing, visibility, sorting and selection on the table, then
        // applies widths. On the first call m_isWidthsPercent is false, so m_columnWidths goes
        // through setColumnWidths with percentage true. That validates the defaults as percentages
        // and switches the panel into percentage mode.
        spreadTable.addEditListener(cellAction);
        // One truncating number painter is shared by the six numeric statistic columns.
        DM4JTruncatingNumberFormatPainter painter = new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance());
        spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.AVG, painter);
        spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.KURT, painter);
        spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.MAX, painter);
        spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.MIN, painter);
        spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.SKEW, painter);
        spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.VAR, painter);

        // The mining-type column gets its own input handler, so cells in that column can be
        // changed from the table.
        spreadTable.getGrid().setColumnCellInputHandler(DiscretizeDataSource.COLUMN_NAMES.MTYPE,new MiningTypeInputHandler());

        //hidden columns before adding to the viewer
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.BINTYPE        , false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.BINNUMBER      , false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.TAILPERCENT    , false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.BINBOUNDS      , false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.STDDEV         , false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.SKEW           , false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.KURT           , false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.VIEW_DEFN      , false );
        // TOTAL is shown only for transactional data and EXTRA_DATA_1 only for non-transactional
        // data, so exactly one of the two is visible.
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.TOTAL          , m_model.isTransactional() );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.DISPLAY_NAMES  , false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.MISSING_PERCENT, false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.DISTINCT       , false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.DROP_ATTRIBUTE , false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_1   , !m_model.isTransactional() );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_2   , false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_3   , false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_4   , false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_5   , false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.DEFAULT_ALGORITHM, false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.COMPLEX_ATTRIBUTE, false );
        spreadTable.setColumnVisible( DiscretizeDataSource.COLUMN_NAMES.SPARSITY_FLAG   , false );

        // add header

        Header columnHeader = spreadTable.getColumnHeader();

        if (columnHeader != null)
        {
            // Clicks on the column header do not select columns. Sorting goes through
            // SortInputHandler instead, and KeyHandler casts to that handler.
            columnHeader.setHeaderSelectionManager (GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
            columnHeader.setCanMoveItems(false);
            columnHeader.setHeaderKeyHandler (new KeyHandler());
            columnHeader.setItemInputHandler(
                                new SortInputHandler(m_model));
            // Text columns sort with the default-locale Collator and numeric columns with
            // NumberComparator; any column not listed here gets no comparator set.
            m_model.setColumnComparator (DiscretizeDataSource.COLUMN_NAMES.NAME, new StringComparator(Collator.getInstance()));
            m_model.setColumnComparator (DiscretizeDataSource.COLUMN_NAMES.MTYPE,new StringComparator(Collator.getInstance()));
            m_model.setColumnComparator (DiscretizeDataSource.COLUMN_NAMES.DTYPE,new StringComparator(Collator.getInstance()));
            m_model.setColumnComparator (DiscretizeDataSource.COLUMN_NAMES.AVG,NumberComparator.getComparator());
            m_model.setColumnComparator (DiscretizeDataSource.COLUMN_NAMES.MAX,NumberComparator.getComparator());
            m_model.setColumnComparator (DiscretizeDataSource.COLUMN_NAMES.MIN,NumberComparator.getComparator());
            m_model.setColumnComparator (DiscretizeDataSource.COLUMN_NAMES.TOTAL,NumberComparator.getComparator());
            m_model.setColumnComparator (DiscretizeDataSource.COLUMN_NAMES.VAR,NumberComparator.getComparator());
        }

        GridSelectionManager manager = new GeneralGridSelectionManager(0, 2, 0);
        // SelectionListener keeps the button states in step with each row selection change.
        manager.addPropertyChangeListener(new SelectionListener());
        spreadTable.getGrid().setGridSelectionManager(manager);


        // add rows setting

        Header rowHeader = spreadTable.getRowHeader();

        // The row header keeps a fixed 50-pixel width and cannot be moved or resized.
        if(rowHeader != null)
        {
            rowHeader.setCanMoveItems(false);
            rowHeader.setCanResizeItems(false);
            rowHeader.setHeaderSelectionManager(
                                new GeneralHeaderSelectionManager(2));
            spreadTable.setRowHeaderWidth(50);
        }

        //set column widths
        if(m_isWidthsPercent)
            setColumnWidthsPercent(m_columnWidthsPercent);
        else
            setColumnWidths(m_columnWidths, true);
    }

    /**
     * Throws if the array length differs from the column count or if the entries sum to more than
     * 100. A total below 100 passes, and the unused width then falls to the last-column rule in
     * setColumnWidthsPercent.
     */
    private void validatePercentageAllocation( int[] percentage ) throws Exception
    {
        int x = 0;
        int columnCount = m_colModel.getItemCount();
        if( percentage.length != columnCount )
            throw new Exception( "Number of columns does not match the number of percentage items" );
        else
        {
            for( int i = 0; i < percentage.length; i++ )
                x += percentage[i];
            if( x > 100 )
                throw new Exception( "Total percentage exceeds 100 percent - check percentages" );
            else
                return;
        }
    }

    /**
     * Method setColumnWidths
     * @param colWidths int[]
     * @param percentage boolean
     */
    public void setColumnWidths(int colWidths[], boolean percentage) throws Exception
    {
        // With percentage set and a non-null array, the widths are validated and laid out as
        // percentages. Otherwise the array goes to resizeColumns as pixel widths, and a null array
        // there means an even split.
        if(percentage && null != colWidths)
        {
            validatePercentageAllocation(colWidths);
            setColumnWidthsPercent(colWidths);
        }
        else
            resizeColumns(colWidths);
        if(null != m_componentListener)
        {
            // Needs the panel to have a parent whose parent is not null, which holds only after
            // the panel has been added to a container two levels deep.
            getParent().getParent().removeComponentListener(m_componentListener);
            m_componentListener = null;
        }
        // A fresh Resizer replaces the old one, so later resizes of that container redo the
        // layout.
        m_componentListener = new Resizer(spreadTable);
        getParent().getParent().addComponentListener(m_componentListener);
    }

    /**
     * distributes columnWidths based on a
     * percentage of available view pane width.
     *
     * @param percent Column widths as
     * percentage of pane width
     */
    private void setColumnWidthsPercent(int percent[])
    {
        // Stores a copy of the percentages, turns each into pixels of the viewport width, and then
        // applies them through resizeColumns.
        int columnCount = m_colModel.getItemCount();
        // This is 0 before the viewport is laid out, and then every percentage column gets 0
        // pixels.
        int paneWidth = paneSpread.getViewport().getViewRect().width;
        m_columnWidthsPercent = new int[percent.length];
        int nonZeroPercentColumnCount = 0;
        System.arraycopy(percent,0, m_columnWidthsPercent, 0,
                                         percent.length);
        m_columnWidths = new int[percent.length];
        int currentWidth = 0;

        // calculate column widths in pixels from
        // percentage of panel width
        for(int I = 0; I < percent.length; I++)
        {
            // The width is truncated to whole pixels. For example, a 517-pixel pane at 30 percent
            // gives 5.17 × 30 = 155.1, stored as 155.
            int wPixel = (int) (((float) paneWidth / 100) * percent[I]);

            if(0 != percent[I])
                nonZeroPercentColumnCount++;

            // if last column,  check not outside pane
            // including scrollbar and grid line pixels
            // for each column
            if(I == columnCount - 1)
            {
                // The last column keeps its own share only if that would overflow the pane.
                // Otherwise it takes the rest of the pane minus one pixel for each non-zero column
                // plus one more, through the pre-increment. For example, with a 400 pane, 380
                // already used and 3 non-zero columns, a last column at 0 percent gets 400 − 380 −
                // 4 = 16.
                wPixel = paneWidth < currentWidth + wPixel ?
                                wPixel : paneWidth - currentWidth - ++nonZeroPercentColumnCount ;
            }
            currentWidth += wPixel;
            m_columnWidths[I] = wPixel;
        }
        // From here on, setSpread and Resizer re-apply percentages instead of splitting evenly.
        m_isWidthsPercent = true;
        resizeColumns(m_columnWidths);
    }

    /**
     * Method resizeColumns
     * @param colWidths int[]
     */
    private void resizeColumns(int colWidths[])
    {
        // The reference is stored as given, so a null call leaves m_columnWidths null.
        m_columnWidths = colWidths;
        if(null == colWidths)
        {
            int columnCount = m_colModel.getItemCount();
            int paneWidth = paneSpread.getViewport().getViewRect().width;
            // Before layout the viewport width is 0, and the split is skipped rather than setting
            // zero widths.
            if(0 == paneWidth )
                return;

            // Each column gets the integer share, and the last column also gets the remainder
            // minus one pixel per column. For example, a 1000-pixel pane with 28 columns gives 35
            // each and a last column of 35 + 20 − 28 = 27.
            int subWidth = paneWidth / columnCount;
            int remainder = paneWidth % columnCount;
            for(int i = 0 ; i < columnCount; i++)
                spreadTable.setColumnWidth(i, i == columnCount - 1 ?
                                subWidth  +  remainder - m_colModel.getItemCount() : subWidth);
        }
        else
        {
            // Indexes by the array's length, so each entry sets the width of the column at the
            // same position.
            for(int i = 0; i < colWidths.length; i++)
                spreadTable.setColumnWidth(i, m_columnWidths[i]);
        }
    }


    /**
     * class Resizer inherits from ComponentAdapter. Used for resizing the columns.
     */
    class Resizer extends ComponentAdapter
    {
        /**
         * The table to invalidate on each resize; the widths themselves are applied through the
         * outer panel's methods.
         */
        private SpreadTable _spreadTable;
        public Resizer(SpreadTable st)
        {
            _spreadTable = st;
        }

        /**
         * componentResized
         * @param e ComponentEvent
         */
        public void componentResized(ComponentEvent e)
        {
            // Outside percentage mode, a resize discards any fixed pixel widths and splits the
            // pane evenly.
            _spreadTable.invalidate();
            if(m_isWidthsPercent)
                setColumnWidthsPercent(m_columnWidthsPercent);
            else
                resizeColumns(null);
        }
    }

    /**
     * class SelectionListener implements PropertyChangeListener.
     */
    private class SelectionListener implements PropertyChangeListener
    {
        /**
         * Default Constructor
         */
        public SelectionListener()
        {
        }

        /**
         * propertyChange
         * @param event PropertyChangeEvent
         */
        public void propertyChange(PropertyChangeEvent event)
        {
            // Both flags end up true only when the row selection is a single range whose lower and
            // upper limits match, that is, exactly one row.
            boolean ok = true ;
            boolean ok1 = true ;
            TwoDSelection selection = (TwoDSelection) event.getNewValue();
            Range[] sr = selection.getRowSelection().getRanges();
            // A null range array counts the same as no selection or several ranges, and both
            // buttons are disabled.
            if ( sr == null || sr.length != 1 )
            {
                ok = false;
                ok1 = false;
            }
            else if ( sr[0].getLowerLimit() != sr[0].getUpperLimit() )
            {
                ok = false;
                ok1 = false;
            }
            butPreference.setEnabled(ok);
            butHistogram.setEnabled(ok1);
        }
    }

    /**
     * class KeyHandler  inherits from StandardHeaderKeyHandler. Used for sorting column contents.
     */
    private class KeyHandler
     extends StandardHeaderKeyHandler
    {
        public KeyHandler()
        {
        }

        /**
         * handleKeyEvent
         * @param header Header
         * @param event KeyEvent
         */
        public void handleKeyEvent (Header header, KeyEvent event)
        {
            // Releasing the space bar sorts by the focused header item. The cast relies on
            // setSpread having installed a SortInputHandler. The event still goes on to the
            // standard key handling afterwards.
            if (event.getID() == KeyEvent.KEY_RELEASED && event.getKeyCode() == KeyEvent.VK_SPACE)
                ((SortInputHandler)header.getItemInputHandler()).sort(header.getFocusItem()) ;
            super.handleKeyEvent (header, event);
        }
    }

    /**
     * class CellAdaptor  implements TableEditListener.
     */
    private class CellAdaptor implements TableEditListener
    {

        /**
         * Default Constructor
         */
        public CellAdaptor()
        {
        }

        /**
         * cellEditing
         * @param event TableEvent
         */
        public void cellEditing(TableEvent event)
        {
        }

        /**
         * cellEdited
         * @param event TableEvent
         */
        public void cellEdited(TableEvent event)
        {
        }
    }
}
