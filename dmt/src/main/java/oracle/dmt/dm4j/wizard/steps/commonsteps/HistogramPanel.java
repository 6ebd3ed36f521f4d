/*
 * Shows a histogram for one attribute of a discretization model: it picks the model, bins the
 * attribute if it is not binned yet, counts rows per bin from the database, and fills both a table
 * and a graph. loadState takes the attribute from the single selected spreadsheet row and fills
 * the combo box. reloadState takes it from the combo box and refreshes the statistics. Both save
 * the attribute's settings with collectBackupData before binning. runTimePanelLoad puts them back
 * if the frequency query fails or the user cancels it. The statistic getters all read
 * m_selectedRow, so they depend on whichever load step ran last.
 */
package oracle.dmt.dm4j.wizard.steps.commonsteps;

import java.awt.Cursor;
import java.awt.Frame;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import oracle.bali.ewt.selection.OneDSelection;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.share.collection.Range;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LocalXMLDataSource;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.CategoricDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeFrequency;
import oracle.dmt.dm4j.datasources.SummarizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CategoricalDiscretizationSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierDataUsageState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.odm.binning.BackupData;
import oracle.dmt.odm.binning.BinningType;
import oracle.dmt.odm.binning.CategoricBin;
import oracle.dmt.odm.binning.CategoricalBackupData;
import oracle.dss.graph.Graph;

/**
 * The HistogramPanel class is the  GUI that displays the histogram
 */
public class HistogramPanel extends BaseHistogramPanel
{

	/**
	 * Wizard-hosted variant: the connection and, later, the model come from the wizard state, so
	 * loadState and reloadState can ask the data usage step which model and binning strategy to
	 * use.
	 */
	public HistogramPanel( DM4JDialog dialog, WizardState state ,SpreadTable model , Graph graph) throws Exception {

		super( dialog , graph );
		this.m_state = state;
		m_conn = m_state.getConnection();
		m_spreadTable = model;
		
		// intialize values
		jbInit();

		if( m_brestore )
			partialRestoreAttrubuteValues();
	}


	/**
	 * Dialog-hosted variant with an explicit model. m_state stays null, so the load methods fall
	 * back to TopN summarization for categorical attributes and equal-width binning for numeric
	 * ones.
	 */
	public HistogramPanel( DM4JDialog dialog , Connection conn,DiscretizeDataSource modeldata,SpreadTable model, Graph graph, String samplingView ) throws Exception
	{
		super( dialog , graph );

		m_conn = conn;
		m_dataSourcemodel = modeldata;
		m_spreadTable = model;

		m_graph = graph;
		m_samplingView = samplingView;
		// intialize values
		jbInit();

		if( m_brestore )
			partialRestoreAttrubuteValues();
	}

	/**
	 * Same as the dialog variant but owned by a Frame. setDialogBusy then repaints m_parent
	 * instead of a dialog, and the progress bar is owned by it.
	 */
	public HistogramPanel( Frame owner , Connection conn,DiscretizeDataSource modeldata,SpreadTable model, Graph graph, String samplingView ) throws Exception
	{
		super( owner , graph );

		m_conn = conn;
		m_dataSourcemodel = modeldata;
		m_spreadTable = model;
  		m_graph = graph;
  		m_samplingView = samplingView;
		// intialize values
  		jbInit();

		if( m_brestore )
			partialRestoreAttrubuteValues();
	}

	/**
	 * Load data that is needed whenever the tab is selected
	 */
	protected void reloadState()
	{
		// Stays null when there is no wizard state; the binning dispatch below uses that to choose
		// the non-wizard strategies.
		WizardStepState state = null;

		// get the model
		if( m_state != null )
		{
			state = m_state.getStep( StepType.DATA_USAGE_STEP );

			if( state != null )
			{
				// Get the discretization model from the data usage step.
				if( state instanceof DiscretizationDataUsageState )
				{
					DiscretizationDataUsageState dataState = (DiscretizationDataUsageState)state;
	 
					// A discretization step holds separate numeric and categorical models; the
					// histogram flag decides which one this panel shows.
					if( dataState.isHistogramNumeric() )
						m_dataSourcemodel = dataState.getNumericModel();
					else
						m_dataSourcemodel = dataState.getCategoricModel();
				}
				else if( state instanceof OutlierDataUsageState )
					m_dataSourcemodel = ((OutlierDataUsageState)state).getNumericModel();
			}
		}

		if( m_dataSourcemodel == null )
			return;

		// Unlike loadState, the attribute comes from the combo box. An item not found in the model
		// gives row -1, and the panel is left unchanged.
		m_attributeName = (String) comboAttributeName.getSelectedItem();
		m_selectedRow = m_dataSourcemodel.getAttributeRow( m_attributeName );

		if( m_selectedRow == -1 )
			return;

		//User picks an attribute here, need to save attr info into backupData for revert to last applied
		collectBackupData();

		// Cleared so that a stale flag from an earlier load cannot trigger a partial restore. The
		// outlier branch sets no flag, so it leaves this false.
		m_brestore = false;
		try
		{
			// The try/finally puts the saved cursor back even if a binning call throws.
			setDialogBusy(true);
			if( state != null )
			{
				// Each binning method returns whether the attribute needed binning now. That flag
				// decides the partial restore after the histogram is drawn.
				if( state instanceof DiscretizationDataUsageState )
				{
					if( ((DiscretizationDataUsageState)state).isHistogramNumeric() == false )
						m_brestore = doTopNBinning();
					else
						m_brestore = doQtileBinning();
				}
				else if( state instanceof OutlierDataUsageState )
					doOutlierQtileBinning();
			}
			else
			{
				// Without wizard state the attribute type alone decides. Equal-width binning
				// always requests the partial restore, even when the attribute was already binned.
				if( m_dataSourcemodel.isNumeric(m_selectedRow) == false )
					m_brestore = doSummarizationTopNBinning();
				else
				{
					doEqualBinning();
					m_brestore = true;
				}
			}

			// Read after binning because the binning methods may have just set the type.
			m_BinningType = m_dataSourcemodel.getBinningType(m_selectedRow).getName();
		}
		finally
		{
			setDialogBusy( false );
		}

		// The frequencies are computed against the new binning. A failure or cancellation there
		// restores the backup taken above.
		runTimePanelLoad();
		updateUIStats();
						
		if( m_brestore )
			partialRestoreAttrubuteValues();

	}


	//save a copy of attr info to backupData when calling

	protected void collectBackupData() {
		if( m_dataSourcemodel instanceof CategoricDiscretizeDataSource)
			m_backupData = new CategoricalBackupData((CategoricDiscretizeDataSource)m_dataSourcemodel, m_selectedRow);
		else
			m_backupData = new BackupData(m_dataSourcemodel, m_selectedRow);
	}

	//Wrapper around attr specific restore
	protected void restoreAttrubuteValues(){
		if( m_dataSourcemodel instanceof CategoricDiscretizeDataSource)
			m_selectedRow = ((CategoricalBackupData)m_backupData).restoreBackupData((CategoricDiscretizeDataSource)m_dataSourcemodel );
		else
			m_selectedRow = ((BackupData)m_backupData).restoreBackupData( m_dataSourcemodel);
	}
	
	//Wrapper around attr specific partial restore 
	protected void partialRestoreAttrubuteValues(){
		if( m_dataSourcemodel instanceof CategoricDiscretizeDataSource)
			m_selectedRow = ((CategoricalBackupData)m_backupData).partialRestoreBackupData((CategoricDiscretizeDataSource)m_dataSourcemodel );
		else
			m_selectedRow = ((BackupData)m_backupData).partialRestoreBackupData( m_dataSourcemodel);
	}

	/**
	 * Do summarization topN binning on attribute
	 * @return always true
	 */
	protected boolean doSummarizationTopNBinning() {

		// Assumes the no-wizard model is a SummarizeDataSource; any other model class throws
		// ClassCastException here.
		SummarizeDataSource model = (SummarizeDataSource)m_dataSourcemodel;

		if( model.isAttributeBinned( m_selectedRow ) == false )
		{
			Integer nb = model.getNumberOfBins( m_selectedRow );

			// A stored count of 0 is treated as unset, so it falls back to the default bin count.
			if( nb != null && nb.intValue() == 0 )
				nb = null;

			int nbBins = ( nb != null ) ? nb.intValue() : DiscretizeDataSource.DEFAULT_BIN_NUMBER;
			// The attribute is marked binned with the uncapped count; only setNumberOfBins below
			// gets the value capped by the distinct count.
			model.markAttributeBinned( m_selectedRow , BinningType.TOPN , nbBins );

      // get distinct values
      Integer distinct = model.getDistinctCount( m_selectedRow );
      
      // no more bins than distinct values
			if( distinct != null && distinct.intValue() < nbBins )
				nbBins = distinct.intValue();

			// Example: stored count null gives the default; if there are only 3 distinct values
			// and that default is larger, 3 bins are stored and used for the TopN query.
			model.setNumberOfBins( m_selectedRow , nbBins );
			try
			{
				// Wait cursor only around the TopN statistics query; finally puts the default
				// cursor back even if the query throws.
				setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
				model.getTopNStats( m_selectedRow , nbBins );
			}
			finally
			{
				setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
			}
		}

		return true;
	}

	/**
	 * Do top N binning on attribute
	 * @return true if the attribute was not binned yet and has been binned now
	 */
	protected boolean doTopNBinning()
	{
		boolean bdisc = false;

		// Only reached for the categorical histogram of a discretization step, whose categorical
		// model has this class.
		CategoricDiscretizeDataSource model = (CategoricDiscretizeDataSource)m_dataSourcemodel;

		if( model.isAttributeBinned( m_selectedRow ) == false )
		{
			// Set before binning so the caller knows a restore is needed even if a later call
			// throws before returning.
			bdisc = true;

			Integer nb = model.getNumberOfBins( m_selectedRow );

			if( nb != null && nb.intValue() == 0 )
				nb = null;

			int nbBins = ( nb != null ) ? nb.intValue() : CategoricDiscretizeDataSource.DEFAULT_BIN_NUMBER;
			model.markAttributeBinned( m_selectedRow , BinningType.TOPN , nbBins );

      // get distinct values
      Integer distinct = model.getDistinctValue( m_selectedRow );
      
      // no more bins than distinct values
			if( distinct != null && distinct.intValue() < nbBins )
				nbBins = distinct.intValue();

			model.setNumberOfBins( m_selectedRow , nbBins );

			try
			{
				setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
				model.getTopNStats( m_selectedRow , nbBins ); 

			}
			finally
			{
				setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
			}

			if( m_state != null )
			{
				// A new TopN binning makes the second settings step's cached view out of date. The
				// cast assumes that step holds categorical discretization settings.
				CategoricalDiscretizationSettingsState state = (CategoricalDiscretizationSettingsState)m_state.getStep( StepType.SETTING_STEP_2 );

				state.invalidate();
			}
		}

		return bdisc;
	}

	/*
	 * do the equal width bins
	 */
	protected void doEqualBinning()
	{
		// Does nothing for attributes already binned or not numeric, so binning the user has
		// already applied is never overwritten.
		if( m_dataSourcemodel.isAttributeBinned( m_selectedRow ) == false &&
				m_dataSourcemodel.isNumeric(m_selectedRow) == true )
		{
			Integer nb = m_dataSourcemodel.getNumberOfBins( m_selectedRow );

			if( nb != null )
			{
				if( nb.intValue() == 0 )
					nb = null;
			}

			int nbBins = ( nb != null ) ? nb.intValue() : DiscretizeDataSource.DEFAULT_BIN_NUMBER;

			m_dataSourcemodel.markAttributeBinned( m_selectedRow , BinningType.EQ_WIDTH , nbBins );
			m_dataSourcemodel.setNumberOfBins( m_selectedRow , nbBins );
			// Tail percent is reset to the default along with the bin count.
			m_dataSourcemodel.setTailPercent( m_selectedRow , DiscretizeDataSource.DEFAULT_TAIL_PERCENT );

			// compute equal width bounds
			double dMin = 0;
			double dMax = 0;

			Double statMin = m_dataSourcemodel.getMin( m_selectedRow );
			Double statMax = m_dataSourcemodel.getMax( m_selectedRow );

			// Cached min/max are used when both exist. Otherwise the first-order statistics are
			// queried once and stored, so later calls skip the query.
			if( statMin == null || statMax == null )
			{
				// update m_dataSourcemodel 1st order stats
				double[] stats = m_dataSourcemodel.getEqualWidthStats( m_attributeName , null );
				m_dataSourcemodel.set1stOrderStatistics( m_selectedRow , stats );
				dMin = stats[ DiscretizeDataSource.STAT_MIN ];
	      dMax = stats[ DiscretizeDataSource.STAT_MAX ];
			}
			else
			{
				dMin = statMin.doubleValue();
				dMax = statMax.doubleValue();
			}

			//Do binning
			Vector v = m_dataSourcemodel.getEqualWidthBounds( dMin , dMax , nbBins );
			
			// The computed bounds replace the attribute's bins; then the first settings step is
			// invalidated so it picks up the new binning.
			m_dataSourcemodel.setBinBounds( m_selectedRow , v );

			if( m_state != null )
			{
				DiscretizationSettingsState state = (DiscretizationSettingsState)m_state.getStep( StepType.SETTING_STEP_1 );

				state.invalidate();
			}
		}
	}

	/*
	 * Do quantile binning
	 */
	protected boolean doQtileBinning()
	{
		boolean bdisc = false;

		if( m_dataSourcemodel.isAttributeBinned( m_selectedRow ) == false )
		{
			// Set for every unbinned attribute, numeric or not, while only numeric attributes are
			// actually binned below.
			bdisc = true;

			if( m_dataSourcemodel.isNumeric( m_selectedRow ) == true )
			{
				Integer nb = m_dataSourcemodel.getNumberOfBins( m_selectedRow );

				if( nb != null )
				{
					if( nb.intValue() == 0 )
						nb = null;
				}

				int nbBins = ( nb != null ) ? nb.intValue() : DiscretizeDataSource.DEFAULT_BIN_NUMBER;

				m_dataSourcemodel.markAttributeBinned( m_selectedRow , BinningType.QTILE , nbBins );
				m_dataSourcemodel.setNumberOfBins( m_selectedRow , nbBins );
				// do quantile
				m_dataSourcemodel.getHistogramQuantileBinning( m_selectedRow , new Integer( nbBins ) , true );

				if( m_state != null )
				{
					DiscretizationSettingsState state = (DiscretizationSettingsState)m_state.getStep( StepType.SETTING_STEP_1 );

					state.invalidate();
				}
			}
		}

		return bdisc;
	}

	/*
	 * Do quantile binning
	 */
	protected void doOutlierQtileBinning()
	{
		// Always rebins numeric attributes: unmarking first drops any earlier binning, and the
		// count is always the default, ignoring any stored value.
		if( m_dataSourcemodel.isNumeric( m_selectedRow ) == true )
		{
			m_dataSourcemodel.markAttributeUnBinned( m_selectedRow );

			int nbBins = DiscretizeDataSource.DEFAULT_BIN_NUMBER;
			m_dataSourcemodel.markAttributeBinned( m_selectedRow , BinningType.QTILE , nbBins );
			m_dataSourcemodel.setNumberOfBins( m_selectedRow , nbBins );
			// do quantile
			m_dataSourcemodel.getHistogramQuantileBinning( m_selectedRow , new Integer( nbBins ) , true );
		}
	}

	/**
	 * Load data that is needed only when the tab is first selected
	 */
	protected void loadState()
	{
		WizardStepState state = null;

		// get the model
		if( m_state != null )
		{
			// Same model choice as reloadState; the two methods differ in how they find the
			// attribute and what they refresh afterwards.
			state = m_state.getStep( StepType.DATA_USAGE_STEP );

			if( state != null )
			{
				// Get the discretization model from the data usage step.
				if( state instanceof DiscretizationDataUsageState )
				{
					DiscretizationDataUsageState dataState = (DiscretizationDataUsageState)state;
	
					if( dataState.isHistogramNumeric() )
						m_dataSourcemodel = dataState.getNumericModel();
					else
						m_dataSourcemodel = dataState.getCategoricModel();
				}
				else if( state instanceof OutlierDataUsageState )
					m_dataSourcemodel = ((OutlierDataUsageState)state).getNumericModel();
			}
		}

		if( m_dataSourcemodel == null )
			return;

		// get selected row
		TwoDSelection tds = m_spreadTable.getSelection();

		if( tds == null )
			return;

		OneDSelection ods = tds.getRowSelection();

		if( ods == null )
			return;

		Range[] ranges = ods.getRanges();

		// Only a single contiguous row range is accepted; its first row becomes the attribute. No
		// selection or several ranges leave the panel empty.
		if( ranges == null || 1 != ranges.length )
			return;

		m_selectedRow = ranges[0].getLowerLimit();

		m_attributeName = m_dataSourcemodel.getAttributeName( m_selectedRow );

		//load combo box and set selected
		try
		{
			setDialogBusy(true);

			//User picks an attribute here, need to save attr info into backupData for revert to last applied
			collectBackupData();

			// Same dispatch as reloadState, but m_brestore is not cleared first, so the outlier
			// branch keeps the earlier value.
			if( state != null )
			{
				if( state instanceof DiscretizationDataUsageState )
				{
					if( ((DiscretizationDataUsageState)state).isHistogramNumeric() == false )
						m_brestore = doTopNBinning();
					else
						m_brestore = doQtileBinning();
				}
				else if( state instanceof OutlierDataUsageState )
					doOutlierQtileBinning();
			}
			else
			{
				if( m_dataSourcemodel.isNumeric(m_selectedRow) == false )
					m_brestore = doSummarizationTopNBinning();
				else
				{
					doEqualBinning();
					m_brestore = true;
				}
			}

			m_BinningType = m_dataSourcemodel.getBinningType(m_selectedRow).getName();
		}
		finally
		{
			setDialogBusy( false );
		}

		runTimePanelLoad();
		// The combo is filled after the histogram, so it shows the attribute just loaded.
		loadCombo();
	}

	/**
	 * Builds a fresh combo model from all attribute names. The selection is set on the model and
	 * then again on the combo after the model is installed.
	 */
	protected void loadCombo()
	{
		// Update combobox
		m_attributeNames = new DefaultComboBoxModel<>( m_dataSourcemodel.getAllAttributeNames() );

		// Select the current attribute.
		m_attributeNames.setSelectedItem( m_attributeName );
		comboAttributeName.setModel( m_attributeNames );
		comboAttributeName.setSelectedItem( m_attributeName );
	}

	/**
	 * Counts rows per bin with a DiscretizeFrequency task run under a progress dialog, then
	 * rebuilds the table and graph. Any exception is caught, and the display keeps whatever had
	 * been updated by then.
	 */
	protected void runTimePanelLoad()
	{
		Object[][] Y1 = null;
		Object[] X = null;

		try
		{
			DiscretizeFrequency df = new DiscretizeFrequency( m_conn , m_dataSourcemodel , m_selectedRow, m_samplingView );

			// Falls back to the browser's main frame when there is no parent frame, such as for
			// the dialog-hosted constructors.
			ProgressBar dialog = new ProgressBar( ( m_parent == null ) ? BrowserFrame.getMainFrame() : m_parent , ResourceUtilities.getUILabel("HISTOGRAM_CALCULATION_DIALOG_TITLE"),df, true );
			df.setProgressBar(dialog);
			dialog.start(ResourceUtilities.getUILabel("HISTOGRAM_CALCULATION_DIALOG_TITLE"),
			    ResourceUtilities.getUILabel("HISTOGRAM_CALCULATION_DIALOG_DESC"));

			int[] frequency;

			// When the count fails, the attribute's settings are reverted, but the histogram is
			// still drawn with zero frequencies.
			if( df.getException() != null )
			{
				restoreAttrubuteValues();
				
				frequency = null;

				if( DiscretizeDataSource.isDebug() )
					df.getException().printStackTrace();
			}
			else
			{
				// On cancel the settings are reverted and the combo goes back to the restored
				// attribute. It returns before redrawing, so the old histogram stays.
				if( dialog.hasUserCancelled() )
				{
					restoreAttrubuteValues();
					m_userCancelled = true;
					//resets combo to last applied value
					comboAttributeName.setSelectedItem(m_dataSourcemodel.getAttributeName(m_selectedRow));
					return;
				}

				frequency = df.getFrequency();
			}

			// display names of the bins
			Hashtable ht = m_dataSourcemodel.getDisplayNames(m_selectedRow);
			histogramTableModel.deleteAllEntries();

			// check if categoric attribute, show distinct vals from ht
			if( m_dataSourcemodel.isNumeric(m_selectedRow) == false && ht != null )
			{
				// Categorical bins come from the display-name table, keyed 0..size-1. frequency[i]
				// must follow that same order.
				int iFreqBins = ht.size();

				Y1 = new Object[iFreqBins][1];
				X = new Object[iFreqBins];
				
				int vTotal = 0;
				
				for( int i = 0; i < iFreqBins; i++ )
				{
					Y1[i][0] = ( frequency != null ) ? new Integer( frequency[i] ) : new Integer( 0 );
					vTotal += ((Integer)Y1[i][0]).intValue();
				}

				for( int i = 0; i < ht.size(); i++ )
				{
					CategoricBin tuple = (CategoricBin)ht.get( new Integer( i ) );
					X[i] = tuple.category;
					String reason = tuple.getBinStringValues();

					// the last bin without values holds the nulls
					if( i == (ht.size()-1) && (reason == null || reason.length() == 0) )
						reason = ResourceUtilities.getUILabel("HISTOGRAM_NULLS");

					histogramTableModel.addEntry(new Object[]{tuple.category,reason, Y1[i][0],percentageOfTotal(Y1[i][0],vTotal)});
				}
			}
			else
			{
				// Numeric layout: one slot per non-null bin plus a final slot for the null count.
				// Example: 3 bins with 5, 3 and 2 rows and 1 null give arrays of 4 and a total of
				// 11, so the null row shows 1 out of 11.
				int nonNulls = m_dataSourcemodel.getNumberOfNonNulls(m_selectedRow);

				// check for nulls bin
				Y1 = new Object[nonNulls+1][1];
				X = new Object[nonNulls+1];
				// null values
				Y1[nonNulls][0] = new Integer( m_dataSourcemodel.getNullCount() );
				X[nonNulls] = ResourceUtilities.getUILabel("HISTOGRAM_NULL_VALUE");
				
				// The total starts at the null count so the percentages cover null rows too.
				int vTotal = m_dataSourcemodel.getNullCount();

				for( int i = 0; i < nonNulls; i++ )
				{
					Y1[i][0] = ( frequency != null ) ? new Integer( frequency[i] ) : new Integer( 0 );
					vTotal += ((Integer)Y1[i][0]).intValue();
				}

				Vector labels = m_dataSourcemodel.getBinCategories(m_selectedRow);
				Hashtable	ranges = m_dataSourcemodel.getMapCategorytoRange(m_selectedRow); 
				for( int i = 0; i < nonNulls; i++ )
				{
					// Unmask the single quotes to get the real value from the data base.
					String value = DiscretizeDataSource.appendSingleQuotes((String)labels.elementAt( i ));
					
					// Check to see if the ranges hashtable is null or empty
					if( ranges != null && !ranges.isEmpty() )
						// display the range mapped to the value
						X[i] = (String) ranges.get( value );
					else
						X[i] = value;

					histogramTableModel.addEntry(new Object[]{String.valueOf(i),X[i], Y1[i][0],percentageOfTotal(Y1[i][0],vTotal)});
				}
						
				if( Y1 != null )
					histogramTableModel.addEntry(new Object[]{String.valueOf(nonNulls), ResourceUtilities.getUILabel("HISTOGRAM_NULL_VALUE"), Y1[nonNulls][0],percentageOfTotal(Y1[nonNulls][0],vTotal)});
			}

			// Titles come from resources; the main title ends with the attribute name. The legend
			// is hidden and each data row is shown as a series.
			Object[] yTitles = { ResourceUtilities.getUILabel( "HISTOGRAM_BIN_Y_TITLE" ) };

			m_graph.getTitle().setText( ResourceUtilities.getUILabel( "HISTOGRAM_BIN_TITLE" ) + m_attributeName );
			m_graph.getO1Title().setText( ResourceUtilities.getUILabel( "HISTOGRAM_BIN_X_TITLE" ) );
			m_graph.getY1Title().setText( ResourceUtilities.getUILabel( "HISTOGRAM_BIN_Y_TITLE" ) );
			m_graph.getPFJ().setDisplay(m_graph.getPFJ().getLegendArea(),false);// remove legend
			m_graph.setScrollbarPresenceGroups( 1 );
			m_graph.setDataRowShownAsASeries( true );
      
			// X gives the bin labels and Y1 the single column of counts, one row per bin.
			m_graph.setDataSource(new LocalXMLDataSource(X, yTitles, Y1 ));
    }
		catch( Exception savedEx )
		{
			if( DiscretizeDataSource.isDebug() )
				savedEx.printStackTrace();
		}
	}

	/**
	 * Numeric statistics are shown only for numeric attributes.
	 */
	protected boolean showStatistics()
	{
		return m_dataSourcemodel.isNumeric(m_selectedRow);
	}
    
	protected Double getSkew()
	{
		return m_dataSourcemodel.getSkew(m_selectedRow);
	}

	protected Double getKurtosis()
	{
		return m_dataSourcemodel.getKurtosis(m_selectedRow);
	}

	protected Double getAverage()
	{
		return m_dataSourcemodel.getAverage(m_selectedRow);
	}

	protected Double getMin()
	{
 		return m_dataSourcemodel.getMin(m_selectedRow);
	}

	protected Double getMax()
	{
		return m_dataSourcemodel.getMax(m_selectedRow);
	}

	protected Double getVariance()
	{
		return m_dataSourcemodel.getVariance(m_selectedRow);
	}

	protected Double getSigma()
	{
		return m_dataSourcemodel.getSigma(m_selectedRow);
	}

	protected Integer getTotal()
	{
		return m_dataSourcemodel.getTotalCount(m_selectedRow);
	}

	protected String getMode()
	{
		return m_dataSourcemodel.getMode(m_selectedRow);
	}

	protected String getOriginalData()
	{
		return m_dataSourcemodel.getDataSource();
	}

	/**
	 * Calls must come in pairs, true before false: false restores the cursor saved by the last
	 * true call, so two true calls in a row would save the wait cursor itself.
	 */
	public void setDialogBusy(boolean bBusy) {
	if (bBusy) {
	    m_originalCursor = getCursor();
	    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	else {
	    setCursor(m_originalCursor);
	}
	// Repaints whichever owner the constructor supplied, so the cursor change shows while a long
	// query blocks.
	if (m_parentDialog != null) { // parent is DM4JDialog
	    m_parentDialog.repaint();
	} else { // parent is Frame
	    if (m_parent != null) {
		m_parent.repaint();
	    }
	}
	}

	/*
	 * Get the display names of the bins, or null on failure
	 */
	protected Hashtable getDisplayNames()
	{
		Hashtable ht = null;

		try
		{
			ht = m_dataSourcemodel.getDisplayNames(m_selectedRow);
		}
		catch( Exception savedEx )
		{
			ht = null;
		}

		return ht;
	}

	/**
	 * Null for the dialog- and frame-hosted constructors, which makes every load step use the
	 * non-wizard binning path.
	 */
	private WizardState m_state = null;
	private Connection m_conn = null;

	private SpreadTable m_spreadTable;

	/**
	 * Row of the current attribute in the model; -1 means none. Every statistic getter reads it.
	 */
	private int m_selectedRow = -1;
	private DiscretizeDataSource m_dataSourcemodel = null;
	
	private String m_samplingView = null;

	/**
	 * Set when the load step has just binned the attribute; reloadState then does a partial
	 * restore once the histogram is drawn.
	 */
	private boolean m_brestore = false;
  
	/**
	 * Starts as the panel's cursor at construction; setDialogBusy(true) replaces it with the
	 * cursor current at that moment.
	 */
	private Cursor m_originalCursor = getCursor();
}
