package oracle.dmt.dm4j.wizard.steps.commonsteps;

import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LocalXMLDataSource;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DataQueryResult;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.NormalizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.steps.transformsteps.WinsorizeHistogramDialog;
import oracle.dmt.odm.binning.Bin;
import oracle.dss.graph.Graph;

/** A histogram panel whose data is calculated from a database table.
 */
public class DataHistogramPanel extends BaseHistogramPanel 
{
  // The connection that we used to calculate the histogram
  protected Connection         m_conn          = null;

  // Set of table columns and functions to apply
  protected Hashtable    m_functionNames;
  protected String []  m_attributes;

  protected String     m_functionName;
  
  // Name of the data table
  protected String     m_dataTableName;

  // Name of the data schema
  protected String     m_dataSchemaName;

  // Statistics of the current attribute
  protected Double     m_skewness;
  protected Double     m_kurtosis;
  protected Double     m_mean;
  protected Double     m_std;
  protected Double     m_min;
  protected Double     m_max;
  protected Integer    m_totalCount;
  protected int        m_numberofBins;
  protected double     m_tailPercent;

    // Store the original value for restoring after a failed calculation
    protected int        m_backupNumberofBins;
    protected double     m_backupTailPercent;

  // Cached query results per attribute
  protected Hashtable      m_processes     = new Hashtable();

  // mappings for transactional data
  protected String         m_attributeMapping;
  protected String         m_valueMapping;
  protected String         m_seqIdMapping;
  protected boolean        m_isTransactional;
  protected boolean        m_bSingleMetric;
  protected ComplexDataStructure   m_sampledCDS;
  protected NormalizeDataSource    m_cdsModel;

  protected Double getSkew(){return m_skewness;}
  protected Double getKurtosis(){return m_kurtosis;}
  protected Double getAverage(){return m_mean;}
  protected Double getSigma(){return m_std;}
  /**
   * The variance is the square of sigma, or null when sigma is unknown. For example, sigma 2.0
   * gives 4.0.
   */
  protected Double getVariance(){return m_std == null ? null : new Double(Math.pow(m_std.doubleValue(),2));}
  protected Double getMin(){return m_min;}
  protected Double getMax(){return m_max;}
  protected Integer  getTotal(){return m_totalCount;}
  protected String  getMode(){return "";}
  protected String  getOriginalData()
  {
      // The result is the qualified name "schema.table".
      return m_dataSchemaName + "." + m_dataTableName;
  }

  public DataHistogramPanel(DM4JDialog parent, 
                            Connection conn,
                            Graph      graph,
                            String     attributeName,
                            String []  attributes,
                            String []  functionNames,
                            ComplexDataStructure sampledCDS,
                            NormalizeDataSource  cdsModel,
                            String              attributeMapping,
                            String              valueMapping,
                            String              seqIdMapping) throws Exception
  {
    // Call the parent initialization
    super(parent, graph);

    // Save the conn for later use
    m_conn          = conn;

    // mappings for dealing with transformation
    m_attributeMapping = attributeMapping;
    m_valueMapping     = valueMapping;
    m_seqIdMapping     = seqIdMapping;

    // Data counts as transactional only when all three mappings are non-null and non-empty.
    m_isTransactional  = (isNonEmpty(m_attributeMapping) && isNonEmpty(m_valueMapping) && isNonEmpty(m_seqIdMapping)) ? true : false;

    // load up the default values
    setDefaults();

    // Attributes and function names must both be non-empty and of equal length, because they are
    // paired by index.
    if(attributes == null || attributes.length == 0)
      throw new Exception();
    
    if(functionNames == null || functionNames.length == 0)
      throw new Exception();
    
    if(functionNames.length != attributes.length)
      throw new Exception();
    
    m_attributes   = attributes;

    // With no attribute given, the first attribute is shown first.
    if(attributeName != null)
      m_attributeName = attributeName;
    else
      m_attributeName = attributes[0];
    
    m_functionNames  = new Hashtable();

    // Each attribute maps to the function at the same index. A repeated attribute keeps the last
    // function given for it.
    for(int i = 0; i < functionNames.length; i++)
      m_functionNames.put(attributes[i], functionNames[i]);
    
    // The table and schema come from the sampled data structure, so sampledCDS must not be null.
    m_dataTableName   = sampledCDS.getCaseTable();
    m_dataSchemaName  = sampledCDS.getCaseSchema();

    m_sampledCDS = sampledCDS;
    m_cdsModel   = cdsModel;

    // Initializes the gui
    jbInit();
  }

  // Alternative constructor taking the table and schema names directly
  public DataHistogramPanel(DM4JDialog parent, 
                            Connection conn,
                            Graph      graph,
                            String     attributeName,
                            String []  attributes,
                            String []  functionNames,
                            String     tableName,
                            String     schemaName,
                            String      attributeMapping,
                            String      valueMapping,
                            String      seqIdMapping,
                            boolean    useSingleMetric) throws Exception
  {
    // Call the parent initialization
    super(parent, graph);
    
    // Save the conn for later use
    m_conn          = conn;

    // mappings for dealing with transformation
    m_attributeMapping = attributeMapping;
    m_valueMapping     = valueMapping;
    m_seqIdMapping     = seqIdMapping;

    m_bSingleMetric = useSingleMetric;

    // Data counts as transactional only when all three mappings are non-null and non-empty.
    m_isTransactional  = (isNonEmpty(m_attributeMapping) && isNonEmpty(m_valueMapping) && isNonEmpty(m_seqIdMapping)) ? true : false;

    // load up the default values
    setDefaults();

    // Attributes and function names must both be non-empty and of equal length, because they are
    // paired by index.
    if(attributes == null || attributes.length == 0)
      throw new Exception();
    
    if(functionNames == null || functionNames.length == 0)
      throw new Exception();
    
    if(functionNames.length != attributes.length)
      throw new Exception();
    
    m_attributes   = attributes;

    if(attributeName != null)
      m_attributeName = attributeName;
    else
      m_attributeName = attributes[0];
    
    m_functionNames  = new Hashtable();

    // Each attribute maps to the function at the same index. A repeated attribute keeps the last
    // function given for it.
    for(int i = 0; i < functionNames.length; i++)
      m_functionNames.put(attributes[i], functionNames[i]);
    
    m_dataTableName = tableName;
    m_dataSchemaName = schemaName;

    // Initializes the gui
    jbInit();
  }
  private boolean isNonEmpty(String s)
  {
      return (s == null || s.length() == 0) ? false : true;
  }

  private void setDefaults()
  {
    m_numberofBins = DiscretizeDataSource.DEFAULT_BIN_NUMBER;
    m_tailPercent = DiscretizeDataSource.DEFAULT_TAIL_PERCENT;
  }

  /**
   * reloadState - reloads the histogram for the attribute selected
   *               in the combo box
   */
  protected void reloadState()
  {
      // Default load
      m_attributeName = ((String) comboAttributeName.getSelectedItem());
      runTimePanelLoad();

      // Update the UI
      updateUIStats();
  }

  /**
   * loadState - invoked when the step is viewed
   *             subclasses reload the state of the step (in accordance with
   *             their underlying dm4j component).
   */
  protected void loadState()
  {
    // The histogram is calculated before the combo box model is installed.
    runTimePanelLoad();
    loadCombo();
  }

  /**
   * The model is rebuilt from m_attributes each time, and the current attribute is reselected.
   */
  protected void loadCombo()
  {
    // Attribute combo box data
    m_attributeNames = new DefaultComboBoxModel(m_attributes);

    // Set the selected 
    m_attributeNames.setSelectedItem(m_attributeName);

    comboAttributeName.setModel(m_attributeNames);
    comboAttributeName.setSelectedItem(m_attributeName);
  }

  /** @return whether the UI should show the statistics */
  protected boolean showStatistics()
  { return true; }

  /**
   * A null entry or any difference in function, table, schema or attribute name forces a
   * recalculation. m_functionName must be set before this is called, because compareTo is invoked
   * on it.
   */
  private boolean isStateInvalid(DataQueryResult p)
  {
      if (p == null)
	  return true;
      if (0 != m_functionName.compareTo(p.getFunctionName()))
	  return true;
      if (0 != m_dataTableName.compareTo(p.getDataTableName()))
	  return true;
      if (0 != m_dataSchemaName.compareTo(p.getDataSchemaName()))
	  return true;
      if (0 != m_attributeName.compareTo(p.getAttributeName()))
	  return true;
      return false;
  }

  /** Creates the data query result for the current attribute */
  protected DataQueryResult createDataQueryResult() throws Exception
  {
	  return new DataQueryResult(m_conn, 
			  m_functionName, 
			  m_dataTableName, 
			  m_dataSchemaName, 
			  new String [] {m_attributeName},
			  m_attributeName, 
			  m_numberofBins, 
			  m_tailPercent, 
			  m_isTransactional, 
			  m_attributeMapping, 
			  m_valueMapping, 
			  m_seqIdMapping,
			  m_bSingleMetric);
  }

  protected void runTimePanelLoad()
  {
      // What is the current function name?
    m_functionName = (String) 
      (m_functionNames.get(m_attributeName));

    try 
    {    
    DataQueryResult p = (DataQueryResult) m_processes.get(m_attributeName);

	if ( isStateInvalid(p))
	{
	    p = createDataQueryResult();
	    // The new result is stored in the cache before the calculation runs under the progress
	    // dialog.
	    m_processes.put(m_attributeName, p);
	    
	    ProgressBar pb = new ProgressBar(m_parent != null ? m_parent : BrowserFrame.getMainFrame(),
					     ResourceUtilities.getUILabel("HISTOGRAM_CALCULATION_DIALOG_TITLE"),
					     p, true);
                    
	    p.setProgressBar(pb);
                    
	    pb.start(ResourceUtilities.getUILabel("HISTOGRAM_CALCULATION_DIALOG_TITLE"),
		     ResourceUtilities.getUILabel("HISTOGRAM_FUNCTION_CALCULATION_DIALOG_DESC"));
                    
	    // On cancel, the statistics, table and graph keep their previous contents.
	    if (pb.hasUserCancelled())
	    {
          m_processes.remove(m_attributeName);
          m_userCancelled = true;
		  return;
	    }
	    else
	    {
		// A calculation that ended with an exception is not kept, so it is run again next time.
		if (null != p.getException())
		    m_processes.remove(m_attributeName);
		String err = p.getFailed();
		if ( null != err ) {

		    StringBuffer b = new StringBuffer();
		    b.append(err);
		    b.append(ResourceUtilities.getUILabel("WINSORIZE_ERROR_DESCRIPTION_SINGLE"));
		    
		    JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
						  b.toString(),
						  ResourceUtilities.getUILabel("BINNING_STRATEGY_WINSORIZE_OPTION"),
						  JOptionPane.ERROR_MESSAGE);

		    // On failure, the result is dropped from the cache and its bin count and tail percent
		    // are reset to the values saved by butWinsorize_actionPerformed before the new settings
		    // were tried.
		    m_processes.remove(m_attributeName);
		    p.setNumberofBins(m_backupNumberofBins);
		    p.setTailPercent(m_backupTailPercent);
		    return;
		}
	    }
	}

	// Get the calculated results
	int []  frequencies  = p.getFrequency();
	
	
	m_skewness   = p.getSkew();
	m_kurtosis   = p.getKurtosis();
	m_mean       = p.getAverage();
	m_std        = p.getSigma();
	m_min        = p.getMin();
	m_max        = p.getMax();
	m_totalCount = p.getTotal();

	m_BinningType= p.getBinningType();

	int bins  = p.getNumberofBins();
	// There is one extra slot after the real bins for the null count. For example, 5 bins give 6
	// rows, and index 5 holds the nulls.
	Object [][] values      = new Object[bins + 1][1];
	Object [] categories    = new Object[bins + 1];
	Object []   names       = { ResourceUtilities.getUILabel("HISTOGRAM_BIN_Y_TITLE") };
	values[bins][0]         = new Integer(p.getNullCount());
	categories[bins]        = ResourceUtilities.getUILabel("HISTOGRAM_NULL_VALUE");

	// The total includes the null count, so bin percentages are shares of all rows, nulls
	// included.
	int totalDataCount = p.getNullCount();
	for(int i = 0; i < bins; i++ )
	  {
	    // When no frequencies were returned, every bin shows zero.
	    values[i][0] = frequencies != null ? 
	      (Object) new Integer(frequencies[i]) :
	      new Integer(0);

	    totalDataCount += ((Integer) values[i][0]).intValue();
	  }

	Vector bounds = p.getBinBounds();
	
	histogramTableModel.deleteAllEntries();

	// When there are no bounds the table stays empty, but the graph is still loaded with
	// unlabelled bins.
	if(null != bounds)
	  {
	    int maximumFractionDigits = 2;
	    NumberFormat nf = DecimalFormat.getNumberInstance();
	    nf.setGroupingUsed(true);
	    nf.setMaximumFractionDigits(maximumFractionDigits);
	    nf.setMinimumFractionDigits(0);
	    
	    DecimalFormat df = (DecimalFormat) nf;

	    // The format is adjusted over every bin's bounds before any label is formatted, so all
	    // labels use the same number of digits.
	    for (int i = 0; i < bounds.size(); i++)
           {
	      Bin bin = (Bin) bounds.elementAt(i);
	      DM4JNumericFormat.AdjustFormat(bin.getLowerBound(), bin.getUpperBound(), df);
	    }

	    // Row number of the null value entry, following the last bin shown
	    int nullRow = bins;

	    for (int i = 0; i < bins; i++)
	      {
		if (i >= bounds.size())
		  {
		    nullRow = i;
		    break;
		  }

		Bin bin = (Bin) bounds.elementAt(i);
		String binLabel;
		// The first bin is open below and the last bin is open above. Only the middle bins show
		// both bounds.
		if (i == 0)
		  binLabel = " < " + DM4JNumericFormat.format(bin.getUpperBound(), df);
		else if (i == bins - 1)
		  binLabel = " >= " + DM4JNumericFormat.format(bin.getLowerBound(), df);
		else
		  binLabel = DM4JNumericFormat.format(bin.getLowerBound(), df) + " - "
		             + DM4JNumericFormat.format(bin.getUpperBound(), df);

		categories[i] = binLabel;

		Object [] table_bin = { String.valueOf(i), binLabel, values[i][0],
					percentageOfTotal(values[i][0], totalDataCount)};

		// Add the entry to the table
		histogramTableModel.addEntry(table_bin);
	      }

	    // Add the null value entry
	    Object [] null_bin = { String.valueOf(nullRow),
				   ResourceUtilities.getUILabel("HISTOGRAM_NULL_VALUE"),
				   values[bins][0],
				   percentageOfTotal(values[bins][0], totalDataCount)};
	    histogramTableModel.addEntry(null_bin);
	  }

	m_graph.getTitle().setText(ResourceUtilities.getUILabel("HISTOGRAM_BIN_TITLE") + m_attributeName);
	
	m_graph.getO1Title().setText(ResourceUtilities.getUILabel("HISTOGRAM_BIN_X_TITLE"));
	m_graph.getY1Title().setText(ResourceUtilities.getUILabel("HISTOGRAM_BIN_Y_TITLE"));
	
	// Hide the legend
	m_graph.getPFJ().setDisplay(m_graph.getPFJ().getLegendArea(), false);
	
	m_graph.setScrollbarPresenceGroups(1);
	m_graph.setDataRowShownAsASeries(true);
	
	// Finally we can load the table model
	m_graph.setDataSource(new LocalXMLDataSource(categories, names, values));
    }
    catch (Exception e)
      {
	// Any failure is only printed. The panel keeps whatever it showed before.
	e.printStackTrace();

	return;
      }
  }
  
  // We use binning here
  protected boolean showBinDialog()
  {
	  return true;
  }

  // set number of bins and tail percentile
  protected void butWinsorize_actionPerformed(ActionEvent e)
  {
    try {
	// Backup the original data to restore in case of failure
	DataQueryResult p = (DataQueryResult) m_processes.get(m_attributeName);
	if (p != null) {
	    m_backupNumberofBins = p.getNumberofBins();
	    m_backupTailPercent  = p.getTailPercent();
	    
	} else {
	    m_backupNumberofBins = m_numberofBins;
	    m_backupTailPercent  = m_tailPercent;
	}
	{
	    WinsorizeHistogramDialog dialog = 
		new WinsorizeHistogramDialog(m_parentDialog,
					     m_backupNumberofBins,
					     m_backupTailPercent);
	    
	    if(!dialog.isCancelled()) {
		int numberofBins = dialog.getNumberofBins();
		double tailPercent  = dialog.getTailPercent();
		
		// The histogram is recalculated only when the bin count or tail percent actually changed.
		if ( m_backupNumberofBins != numberofBins || m_backupTailPercent != tailPercent ) {
		    // Relaunch the histogram
		    m_processes.remove(m_attributeName);
		    m_numberofBins = numberofBins;
		    m_tailPercent  = tailPercent;
		    // Recalculate for the current attribute
		    reloadState();
		    // Restore the default bin settings
		    setDefaults();
		}
	    }
	}
    }
    catch(Exception e1) {
	e1.printStackTrace();
    }
  }

    protected java.util.Hashtable getDisplayNames() {
        return null;
    }
};
