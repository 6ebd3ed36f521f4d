package oracle.dmt.dm4j.activity.wizard.steps;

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
import oracle.bali.share.collection.Range;
import oracle.bali.share.sort.NumberComparator;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.activity.wizard.state.DataUsageState;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.CDSStatsDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.steps.commonsteps.HistogramDialog;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;

/**
 * Shows the per-attribute statistics of the state's CDSStatsDataSource in a SpreadTable, with a
 * Histogram button that works on the one selected row.
 */
public class CDSStatsViewerPanel extends GriddedPanel {
    /**
     * Edit listener registered on the table.
     */
    CellAdaptor cellAction = new CellAdaptor();
    
    protected JLabel lblSampleSize = new JLabel();
    protected JLabel lblAttributeCount = new JLabel();
    JScrollPane paneSpread = new JScrollPane();
    SpreadTable spreadTable = new SpreadTable();
    JButton butHistogram = new JButton();
    
    private CDSStatsDataSource m_model;
    
    private DataUsageState m_state;
    
    private ComponentAdapter m_componentListener = null;
    JLabel lblFiller = new JLabel();
    protected GriddedPanel m_tableTitlePanel = new GriddedPanel();
    protected CDSStatsViewerDialog m_parentDialog ;
    //keep as member variable for multiple resetting
    private int[] m_columnWidths =  {30, 10,10,0,0,0,10,10,10,0,0,0,0,0,10,0,0,0,0,0,10,0,0,0,0,0,0,0}  ;
    // Column model of the stats data source.
    private ArrayOneDModel m_colModel = null;
    
    /**
     * Last percentages applied; the Resizer and setSpread reapply these instead of m_columnWidths
     * while m_isWidthsPercent is true.
     */
    private int m_columnWidthsPercent[] = null;
    private boolean m_isWidthsPercent = false;
    
    public CDSStatsViewerPanel(DataUsageState state) throws Exception {
        m_state = state;
        // The model is read once here, and jbInit reads its counts, so the state must already hold
        // a stats data source.
        m_model = m_state.getStatsDataSource();
        
        try {
            jbInit();
        } catch(Exception ex) {
            throw ex;
        }
    }
    
     public void setParentDialog(CDSStatsViewerDialog parentDialog)
     {
         this.m_parentDialog = parentDialog;
     }
    
    /**
     * jbinit
     * @throws java.lang.Exception
     */
    private void jbInit() throws Exception {
        int x =0;
        int y = 0;
        int width = 6;
        int height =1;
        
        lblSampleSize.setText(ResourceUtilities.getUILabel("DATA_SUMMARIZATION_SAMPLE_COUNT")+m_model.getTotalTableRowCount(null));
        lblAttributeCount.setText(ResourceUtilities.getUILabel("DATA_SUMMARIZATION_ATTRIBUTE_COUNT")+m_model.getRowCount());
        m_tableTitlePanel.addFilledComponent(lblSampleSize,new Insets(5,0,0,0),0,0,2,1,GridBagConstraints.BOTH);
        m_tableTitlePanel.addFilledComponent(lblAttributeCount,new Insets(5,0,0,0),1,0,2,1,GridBagConstraints.BOTH);
        
        addFilledComponent(m_tableTitlePanel,GriddedPanel.COL1_CONTROL,x,y,width,height,GridBagConstraints.BOTH);
        y=y+1;
        
        paneSpread.getViewport().add(spreadTable,null);
        addComponent(paneSpread, GriddedPanel.COL1_CONTROL, 1,0,5,4,GridBagConstraints.WEST, GridBagConstraints.BOTH);
        y=y+3;
        butHistogram.setText(ResourceUtilities.getUILabel("DISCRETIZATION_HISTOGRAM"));
        // Stays disabled until SelectionListener sees exactly one selected row.
        butHistogram.setEnabled(false);
        butHistogram.setMnemonic(ResourceUtilities.getUIMnemonic("DISCRETIZATION_HISTOGRAM"));
        addComponent(butHistogram, GriddedPanel.COL1_CONTROL, 1,y+1,1,1,GridBagConstraints.WEST, GridBagConstraints.NONE);
        butHistogram.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                butHistogram_actionPerformed(e);
            }
        });
        addFilledComponent(lblFiller,COL1_LABEL,5,0,6,1,GridBagConstraints.BOTH);
        DM4JResourceUtilities.setPreferredSize(new JButton[]{butHistogram});
    }
    /**
     * Action for Histogram button, Shows Histogram dialog for Selected row.
     * @param e
     */
    private void butHistogram_actionPerformed(ActionEvent e) {
               
        try {
            // Any failure is only printed to standard output. If setParentDialog was never called,
            // null is passed as the owner.
            HistogramDialog cmnds = new HistogramDialog(m_parentDialog,m_state.getparentWizardState().getConnection(),m_model,spreadTable,m_model.getSampledDataLocation());
        } catch(Exception ex) {
            System.out.println(ex);
        }
    }
    
    /**
     * Must run before any width call: m_colModel, set here, is read by
     * validatePercentageAllocation, setColumnWidthsPercent and resizeColumns.
     */
    public void loadDefaultValues() throws Exception{
        m_colModel = m_model.getColumnDataSource();
        spreadTable.setModels(m_model,m_model.getColumnDataSource(), null);        
        setSpread();
    }
    
    protected void setSpread() throws Exception{
        // Each setSpread call adds this listener again, so calling loadDefaultValues twice
        // registers it twice.
        spreadTable.addEditListener(this.cellAction);
        
        DM4JTruncatingNumberFormatPainter rightPainter =
		      new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance());
		// SKEW and KURT get the painter even though they are hidden below, so they format
		// correctly if made visible.
		spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.AVG, rightPainter);
		spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.KURT, rightPainter);
        spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.MAX, rightPainter);
        spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.MIN, rightPainter);
        spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.SKEW, rightPainter);
        spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.VAR, rightPainter);       
        spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.BINTYPE, false);
        spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.BINNUMBER, false);
        spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.TAILPERCENT, false);
        spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.BINBOUNDS, false);        
        spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.STDDEV, false);
        spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.SKEW, false);
        spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.KURT, false);
        spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.VIEW_DEFN, false);
        spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.TOTAL, false);
        spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.DISPLAY_NAMES, false);
        spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.MISSING_PERCENT, false);       
		spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.DISTINCT, false);
		spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.DROP_ATTRIBUTE, false);
		// EXTRA_DATA_1 is the only extra-data column shown.
		spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_1, true);
		spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_2, false);
		spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_3, false);
		spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_4, false);
		spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.EXTRA_DATA_5, false);
        spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.DEFAULT_ALGORITHM, false);
        spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.COMPLEX_ATTRIBUTE, false); 
		spreadTable.setColumnVisible(DiscretizeDataSource.COLUMN_NAMES.SPARSITY_FLAG, false);
		
        // Set the properties that allow for the sorting without head selection
        // The handler and the comparators.
        
        Header head = spreadTable.getColumnHeader();
        if(head != null){
            // The null selection manager makes a header click sort through SortInputHandler
            // instead of selecting the column.
            head.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
            head.setCanMoveItems(false); //disable reordering
            head.setHeaderKeyHandler(new KeyHandler());
            head.setItemInputHandler(new SortInputHandler(m_model));
            
            // Comparators are set only when a column header exists. Collator.getInstance() orders
            // names by the default locale.
            m_model.setColumnComparator(DiscretizeDataSource.COLUMN_NAMES.NAME,new StringComparator(Collator.getInstance()));
            m_model.setColumnComparator(DiscretizeDataSource.COLUMN_NAMES.MTYPE,new StringComparator(Collator.getInstance()));
            m_model.setColumnComparator(DiscretizeDataSource.COLUMN_NAMES.DTYPE,new StringComparator(Collator.getInstance()));
            m_model.setColumnComparator(DiscretizeDataSource.COLUMN_NAMES.AVG, NumberComparator.getComparator());
            m_model.setColumnComparator(DiscretizeDataSource.COLUMN_NAMES.MAX, NumberComparator.getComparator());
            m_model.setColumnComparator(DiscretizeDataSource.COLUMN_NAMES.MIN, NumberComparator.getComparator());
            m_model.setColumnComparator(DiscretizeDataSource.COLUMN_NAMES.TOTAL, NumberComparator.getComparator());
            m_model.setColumnComparator(DiscretizeDataSource.COLUMN_NAMES.VAR, NumberComparator.getComparator());
        }
        
        // Add a property change listener to the selection, this enables
        // the histogram button when a single row is selected.
        GridSelectionManager manager = new GeneralGridSelectionManager(0, 2, 0);
        // The listener is attached before the manager is installed, so the first selection change
        // already reaches the button.
        manager.addPropertyChangeListener(new SelectionListener());
        spreadTable.getGrid().setGridSelectionManager(manager);
        Header rhead = spreadTable.getRowHeader();
        if(rhead != null){
            rhead.setCanMoveItems(false); //disable reordering
            rhead.setCanResizeItems(false);
            // Row-header selection lets the user pick whole rows, which is what SelectionListener
            // tests for.
            rhead.setHeaderSelectionManager(new GeneralHeaderSelectionManager(2));//can select rows
            spreadTable.setRowHeaderWidth(50);
        }
        
		// On the first call the flag is false, so the default m_columnWidths (28 entries, summing
		// to 100) are applied as percentages. The column model must therefore have 28 columns, or
		// validation throws.
		if(m_isWidthsPercent)
		{
			setColumnWidthsPercent(m_columnWidthsPercent);
		}
		else
		{
             // This and setColumnWidths call getParent().getParent(), so the panel must already
             // sit two containers deep.
             setColumnWidths(m_columnWidths, true);
		}
    }
    
    /**
     * Requires exactly one entry per column and a total of at most 100. Only the upper bound of
     * the total is checked.
     */
    private void validatePercentageAllocation(int[] percentages)throws Exception
    {
    	 int iNumberOfColumns = m_colModel.getItemCount();
    	 
		  if (percentages.length != iNumberOfColumns)
			  throw new Exception("Number of columns does not match the number of percentage items");

		  int iPercent = 0;
		  for (int i= 0; i< percentages.length; i ++)
		  {
			  iPercent += percentages[i];
		  }

		  if (iPercent > 100)
			  throw new Exception("Total percentage exceeds 100 percent - check percentages");
    }           
    /**
     * Sets the column widths, either as percentages of the viewport width
     * or as absolute widths, and registers a listener that reapplies them on resize.
     * @param percentages widths, or null to spread the columns evenly
     * @param bolPercentageForm true if the widths are percentages
     */
    
    public void setColumnWidths(int[] percentages, boolean bolPercentageForm) throws Exception
    {
		// A null array takes the even-spread path even when bolPercentageForm is true.
		if (bolPercentageForm && null != percentages)
		{
			validatePercentageAllocation(percentages);
			setColumnWidthsPercent(percentages);
		}
		else
	    {
            resizeColumns(percentages);		 
	    }
		
		// If listener registered then remove it.
		if (null != m_componentListener)
		{
		  // Removing the previous Resizer keeps repeated calls from stacking listeners on the
		  // grandparent.
		  this.getParent().getParent().removeComponentListener(m_componentListener);
		  m_componentListener = null;
		}
		
		//Add a new resize listener in all cases as part of the construction phase.
		m_componentListener = new CDSStatsViewerPanel.Resizer(this.spreadTable);
		
		this.getParent().getParent().addComponentListener(
					m_componentListener);
    }
	
    /**
     * No validation is done here, since the Resizer calls this directly on every resize.
     */
    private void  setColumnWidthsPercent( int[] percentages)
    {
		int iNumberOfColumns = m_colModel.getItemCount();
		// Get the final total width available for distribution to columns.
		int iWidth =  paneSpread.getViewport().getViewRect().width; // Data columns width.
		m_columnWidthsPercent = new int[percentages.length];
		int iColWidth =0;
		int iCountOfColsWidthNotZero = 0;
		// Copy in data and reset column widths array.
		System.arraycopy(percentages,0,m_columnWidthsPercent,0, percentages.length);
		m_columnWidths = new int[percentages.length];
		int iTotal = 0;
		for (int i = 0; i < percentages.length; i++)
		{
			// Example: a 500 px viewport at 30% gives (int)(5.0 * 30) = 150.
			iColWidth = (int) (iWidth/100.0F * percentages[i]);
			if (percentages[i] != 0)
				iCountOfColsWidthNotZero ++;
			// Catch the last data column to ensure overflow is removed.
			if (i == iNumberOfColumns-1)
			 iColWidth = Math.max(0, iWidth - iTotal - ++iCountOfColsWidthNotZero);
			iTotal += iColWidth;
			m_columnWidths[i] = iColWidth;
		}

		// Set here so later resizes reuse the percentages rather than absolute widths.
		m_isWidthsPercent = true;
		resizeColumns(m_columnWidths);
    }
	
	/**
	  * Base resizing calls should only be made by this function.
	  * @param intwidths widths to apply, or null to spread the columns evenly
	  */
	private void resizeColumns(int[] intwidths)
	{
      // A null argument leaves m_columnWidths null, so a later setSpread in absolute mode also
      // spreads evenly.
      m_columnWidths = intwidths; // reset
	  if (null == m_columnWidths)
	  {
			int iTotalNumberofCols = m_colModel.getItemCount();
		  	int iWidth =  paneSpread.getViewport().getViewRect().width;

		  	// The viewport is not laid out yet. The Resizer applies the widths once a resize
		  	// arrives.
		  	if (0 == iWidth)
		  	  return;

		  	// Determine the average.
		  	// We will not be too fussy when the actual sizes don't match to
		  	// within a couple of pixels. This is due to the int rounding.
		  	int iAvg = iWidth / iTotalNumberofCols;
		  	// Get the remainder, this will be allocated to the last column
		  	int iRemainder = iWidth % iTotalNumberofCols;

		  // Now we need to set the column widths to match on average.
		  	for (int i = 0; i < iTotalNumberofCols; i++)
		  	{
		  	  // Example: 503 px over 28 columns gives an average of 17 and a remainder of 27, so
		  	  // the last column gets 17 + 27 - 28 = 16.
		  	  spreadTable.setColumnWidth(i,
		  		(i == iTotalNumberofCols - 1) ? iAvg + iRemainder-m_colModel.getItemCount() : iAvg);
		  	}
		  return;
	  }
        
          // Widths are applied by index. Columns past the end of the array keep their current
          // width.
          for(int i=0; i<m_columnWidths.length; i++)
			  spreadTable.setColumnWidth(i,m_columnWidths[i]);

	}

	/**
	 * An inner class to manage the resizing.
	 */
	class Resizer extends ComponentAdapter
	{

	  private SpreadTable _spreadTable;

	  /**
	   * Constructor
	   * We keep a reference to the spread table so it can be resized.
	   * @param spt
	   */
	  public Resizer(SpreadTable spt)
	  {
	     _spreadTable = spt;
	  }

	  public void componentResized(ComponentEvent e)
	  {
   			_spreadTable.invalidate();
			// The same flag as setSpread decides between percentages and an even spread.
			if(m_isWidthsPercent)
			{
				setColumnWidthsPercent(m_columnWidthsPercent);
			}
			else
			{
			   resizeColumns(null);
			}
	  }
	}	

	/**
     * This listener listens to selection changes and when there is a full row
     * selection it enables the histogram button.
     */
    private class SelectionListener implements PropertyChangeListener {
        /**
         * @param e Property Evnt
         */
        public void propertyChange(PropertyChangeEvent e) {
            boolean isBinSelected = true;
            // The new value is assumed to be a TwoDSelection; any other type throws
            // ClassCastException.
            TwoDSelection sel = (TwoDSelection) e.getNewValue();
            //we want one full row selected, so test that we have only one range selected
            Range[] ranges = sel.getRowSelection().getRanges();
            // Enabled only for one range whose lower and upper limits are equal, meaning a single
            // row. Null, empty or multiple ranges disable the button.
            if (ranges != null && ranges.length == 1) {
                if (ranges[0].getLowerLimit() != ranges[0].getUpperLimit())
                    isBinSelected = false;
            } else
                isBinSelected = false;
            
            
            butHistogram.setEnabled(isBinSelected);
        }
    }
    
    
    
    
    /**
     * Specialized <code>StandardHeaderKeyHandler</code> that allows for
     * more interaction than just moving focus or selections throught
     * the keyboard.
     */
    private class KeyHandler extends StandardHeaderKeyHandler {
        
        /**
         * Method to handle key events. Intercepts sort and perfoms
         * the sorting before calling <code>handleKeyEvent()</code> of the
         * super class.
         */
        public void handleKeyEvent(Header head, KeyEvent e) {
            
            // Space on key release sorts the focused column before default handling. The cast
            // relies on the SortInputHandler installed in setSpread.
            if (e.getID() == KeyEvent.KEY_RELEASED)
                if (e.getKeyCode() == KeyEvent.VK_SPACE)
                    ((SortInputHandler) head.getItemInputHandler()).sort(head.getFocusItem());
            
            super.handleKeyEvent(head, e);
            
        }
    }
    
    /**
     * Edit listener that ignores all edit events.
     */
    private class CellAdaptor implements TableEditListener{
        /**
         * Both callbacks are empty, so edits produce no side effects here.
         */
        public void cellEditing(TableEvent arg0) {
            
        }

        public void cellEdited(TableEvent e) {
           
        }
    }
}
