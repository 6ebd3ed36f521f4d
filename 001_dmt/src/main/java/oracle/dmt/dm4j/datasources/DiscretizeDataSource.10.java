package oracle.dmt.dm4j.datasources;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.data.AttributeType;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.odm.binning.Bin;
import oracle.dmt.odm.binning.BinningType;

public class DiscretizeDataSource extends DBDataSource
		implements DiscretizeInvoke
{
	public static class BinBound
	{
		public int m_binNumber;
		public double m_lowerBound;
		public double m_upperBound;
		BinBound(int binNumber, double lowerBound, double upperBound)
		{
			this.m_binNumber = binNumber;
			this.m_lowerBound = lowerBound;
			this.m_upperBound = upperBound;
		}
	};

	protected static Hashtable m_AttributeType = new Hashtable();

	protected String m_sDataLocation = null;
	protected Vector m_tableColumns = new Vector();
	protected boolean m_isTransactional = false;
	protected boolean m_bSingleMetric = false;
	protected ComplexDataStructure m_sampledInputCDS;

	DiscretizationLDSDataSource m_lds;
	public void augmentDataSource(Connection dbConnection, Hashtable columns, DiscretizationLDSDataSource lds) throws Exception
	{
		try
		{
			m_lds = lds;
			// figure out the row count
			int rowcount = getRowCount();
			Enumeration enum1 = columns.keys();
			Hashtable mapInputColumns = new Hashtable();
			Vector inputColumnsVector = new Vector();
			while(enum1.hasMoreElements()){
				String columnName= (String)enum1.nextElement();
				String  attributeName = (String)columns.get(columnName);
				AttributeType at = ((AttributeType)m_AttributeType.get(attributeName));
				// Only attributes mapped to the numerical type get a row; unknown attribute names
				// and other types are skipped without error.
				if(null == at || false == at.equals(AttributeType.numerical))continue;
				// Each new attribute is appended after the existing rows, so its row index is the
				// old row count; mapInputColumns records that index for the statistics pass.
				rowcount ++;
				addRows(rowcount -1, 1);
				setAttributeName(rowcount-1,columnName);
				setMiningType(rowcount-1,attributeName);
				setData(COLUMN_NAMES.DTYPE,rowcount-1,m_lds.getDataType(columnName));
				setBinTypeNONE(rowcount-1);
				setNumberOfBins(rowcount-1);
				setData(COLUMN_NAMES.TAILPERCENT,rowcount-1,null);
				setViewDefinition(rowcount-1,null);								
				setDisplayNames(rowcount-1, null);
				setData(COLUMN_NAMES.SKEW,rowcount-1,null);
				setData(COLUMN_NAMES.KURT,rowcount-1,null);
				inputColumnsVector.add(columnName);
				mapInputColumns.put(columnName,new Integer(rowcount-1));
			}
      
			//add numeric statistics
			if(m_isTransactional && !m_bSingleMetric)
				addNumericStatsTX(dbConnection, mapInputColumns, m_sDataLocation);
			else
				addNumericStats2D( dbConnection,inputColumnsVector ,mapInputColumns, null);
			
			// The temporary maps are emptied after the statistics call, so nothing downstream can
			// reach them through this method.
			mapInputColumns.clear();
			inputColumnsVector.clear();
		} 
		catch(Exception e)
		{
		}
	}
	public void refreshAllColumnList() 
	{
		m_tableColumns.clear();
		// The old vector is cleared before being replaced, so any caller still holding a reference
		// to it sees it empty.
		m_tableColumns = m_lds.getAttributes(false,false);
	} 

	/**
	 * Gets the quantile bin boundaries and the numerical statistics for the column in the
	 * specified row and builds its view definition.
	 * @param rowNum - row of the column you want to process
	 *
	 * @param numBins - number of bins requested
	 * @param forceRefresh - passed on when building the view definition
	 */
	public void getHistogramQuantileBinning(int rowNum,Integer numBins, boolean forceRefresh ) 
	{
		Connection dbConnection = null;

		// Only the single column for rowNum is processed; the selection loop below therefore
		// yields at most one row.
		Hashtable columns = new Hashtable();
		String columnName = getAttributeName(rowNum);
		columns.put(columnName, new Integer(rowNum));
		try
		{
			// Get the DB connection from the connection manager
			dbConnection = DM4JConnectionManager.getDbConnection();

			int numbSelected = 0;
			int[] selectedRows = null;
			if (!columns.isEmpty())
			{
				// The array is sized for every key, and entries with no row number are skipped, so
				// it is trimmed to numbSelected below before use.
				selectedRows = new int[ columns.size()];
			}
      
         
			// get the selected rows from columns list 
			Vector selectedColumns = new Vector();
			Enumeration allColumns = columns.keys();

			String displayColumnName;
			while(allColumns.hasMoreElements())
			{
				displayColumnName = (String)allColumns.nextElement();

				// Get the row number from the hashtable
				Integer rowInt = (Integer)columns.get(displayColumnName);
				if (rowInt == null)
				{
					continue;
				}

				// add the current column name to the vector
				int selectedRow = rowInt.intValue();
				selectedRows[numbSelected++] = selectedRow;
				selectedColumns.add( displayColumnName);
			}
			
    
			// Shrink the selected rows array down to the correct size
			int[] temp = new int[numbSelected];
			System.arraycopy(selectedRows, 0, temp, 0, numbSelected);


			// Quantile statistics must be loaded before the view definition is built, because the
			// definition reads the bin bounds they produce.
			getQtileStats( dbConnection,selectedColumns,columns, null,numBins);

			// build the view definition for the selected rows
			getViewDefinition(dbConnection, temp,forceRefresh);        
		
         
		}
		catch (Exception e)
		{
			// Print an exception if we're in debugging mode
			if(isDebug())
			{
				e.printStackTrace();
			}
		}
		finally	// use finally to make sure the connection gets closed.
		{
			try
			{
				// The connection is closed on every path, including when statistics or view
				// building throws.
				if (dbConnection != null) dbConnection.close();	// close the database connection
			}
			catch (Exception e)
			{
				// Print an exception, even if we're not in debugging mode
				e.printStackTrace();
			}
		}

	}
	protected StringBuffer createNumericOpenEndedViewDefinitionLabels(Vector selectedColumns, int [] selectedRows,
																		  String viewCaseScript, String viewScema, String viewName,
																		  boolean doAdjust)
	{ 
		// Transactional multi-metric sources build labels per transaction column instead of as a
		// SQL CASE view.
		if(m_isTransactional && !m_bSingleMetric)
		{
			return createNumericOpenEndedViewDefinitionLabelsTX(selectedColumns,selectedRows,viewScema,viewName,doAdjust);
		}
    
		StringBuffer viewDefinition;
		viewDefinition=new StringBuffer(new StringBuffer
										("CREATE VIEW ").append(viewScema).append(".").append(viewName).append(" AS SELECT ").append("\n").toString());
		
		int numCols = selectedColumns.size();
		BinBoundMap binBoundMap =new BinBoundMap(numCols   );
		
		Hashtable colBinningType = new Hashtable();
		for (int i = 0; i < selectedRows.length; i++)
		{
			// Bin bounds are read per selected row; rows with none leave the column as a plain
			// pass-through.
			String coluName = getColumnName((String)getAttributeName(selectedRows[i]) );
			colBinningType.put(coluName,getBinningType(selectedRows[i]) );
			Vector binBounds = getBinBounds(selectedRows[i]);
			if(null == binBounds || 0 == binBounds.size() )continue;//skip rows without bin bounds
			Bin[] bins = (Bin[])binBounds.toArray(new Bin[binBounds.size()]) ;
			// Every bin bound is stored under the double-quoted column name so it matches the
			// quoted identifiers used in the SQL.
			for(int j = 0;j < bins.length;j++)
			{
				int binNumber = bins[j].getBinNumber();
				double lowerBound = bins[j].getLowerBound();
				double upperBound = bins[j].getUpperBound();
				binBoundMap.addBinBound(
					 new StringBuffer().append("\"").append(
					 coluName).append("\"")
					.toString()
					,new BinBound(binNumber,lowerBound,upperBound));
			}
		}
		//get the complex types
		Vector complexTypeInputColumns = new Vector();
		Vector normalColumns = new Vector();
		for (int i = 0; i < numCols ; i++)
		{
			String curColumnName = (String)selectedColumns.elementAt(i);
			String cInfo = 
				m_lds!= null?m_lds.getComplexAttributeInfo(curColumnName):null;
			
			// Columns with complex attribute info are handled after the FROM clause through their
			// transactional column; all others go into the SELECT list.
			if(cInfo != null)
			{
				complexTypeInputColumns.add(curColumnName);
			}
			else
				normalColumns.add(curColumnName);
		}

		//normal columns handling
		for (int i = 0; i < normalColumns.size() ; i++)
		{
			String curColumnName = (String)normalColumns.elementAt(i);
			curColumnName = new StringBuffer()
								.append("\"").append(getColumnName(curColumnName)).append("\"")
								.toString();
      
			// colBinningType is keyed by the unquoted column name, unlike binBoundMap; bt stays
			// null for a column whose row was not in selectedRows, and only the QTILE test below
			// dereferences it.
			BinningType bt = ((BinningType)colBinningType.get(getColumnName((String)normalColumns.elementAt(i))));
      
			// Columns are keyed in binBoundMap with surrounding double quotes, so the lookup must
			// use the quoted name built just above, not the raw attribute name.
			if(binBoundMap.isEmpty(curColumnName))
			{
				//no binning information: plain column
				viewDefinition.append(curColumnName);
			}
      
			else if(binBoundMap.size(curColumnName) == 1)
			{
				// With exactly one bound for the column, the column is replaced by an indicator: 1
				// when the value is non-null, otherwise null, labelled with the HISTOGRAM_NOT_NULL
				// UI text.
				viewDefinition.append("( CASE ").append("WHEN ").append(
					curColumnName);
				viewDefinition.append(new StringBuffer().append(" is not null then 1 end) ").append(curColumnName).toString());        

				String msg = ResourceUtilities.getUILabel("HISTOGRAM_NOT_NULL");
				Hashtable <String, String> mpCat2Range = new Hashtable<String, String>();
				mpCat2Range.put(appendSingleQuotes("1"), msg );
				setMapCategorytoRange(getAttributeRow( (String)normalColumns.elementAt(i)), mpCat2Range);
			}
			else if(bt.equal(BinningType.QTILE	) ){
				prepareQtileDefinitionLabels(viewDefinition,binBoundMap,curColumnName,(String)normalColumns.elementAt(i));
			}
			else
			{
				prepareEqWidthDefinitionLabels(viewDefinition,binBoundMap,curColumnName, (String)normalColumns.elementAt(i));
			}
			// A comma is written only between normal columns, so complex columns never leave a
			// trailing separator.
			if(  i < normalColumns.size() -1 )
				viewDefinition.append(",");

			viewDefinition.append("\n");

    }
    
    viewDefinition.append(new StringBuffer().append
                             (" FROM ").append(viewCaseScript).toString());

    for (int i = 0; i < complexTypeInputColumns .size() ; i++)
    {
      String curColumnName = (String)complexTypeInputColumns.elementAt(i);
      int rowNum = getAttributeRow(curColumnName);
      // Complex columns whose row is not among selectedRows are skipped.
      if(false == isSelected(selectedRows,rowNum) )
      {
        //skip unselected
        continue;
      }
      
      String complexColumnName = m_lds.getComplexAttributeInfo(curColumnName);
      
                   
      if(null != complexColumnName)
      {
        TXColumn column = m_sampledInputCDS .getTXColumn(complexColumnName) ;
        if(null != column )
        {
          try
          {
            //process the complex transactional column
            processNumTxSource(curColumnName,
                               column.getValueColumn(),
                               complexColumnName, 
                               binBoundMap,
                               colBinningType);
          }
          catch(Exception e)
          {
            // A failure on one complex column is printed, and the remaining columns are still
            // processed.
            System.out.println( e);
          }
        }
      }      
    }
    
    
    // clean up
    binBoundMap.clear();
    
    return viewDefinition;
  }
  /**
   * Appends a CASE expression that maps the quantile bins of the column to range labels
   * and stores the label-to-range map for the attribute row.
   */
   protected void prepareQtileDefinitionLabels(StringBuffer viewDefinition, 
                                              BinBoundMap binBoundMap ,String curColumnName, String attributeName)
  {
    Hashtable <String, String> mpCat2Range = new Hashtable<String, String>(); 
    viewDefinition.append("( CASE ");
    Vector binBounds = binBoundMap.getBinBounds(curColumnName);

    int maxDec = 2;
    NumberFormat nf = DecimalFormat.getNumberInstance();
    nf.setGroupingUsed(true);
    nf.setMaximumFractionDigits(maxDec );
    nf.setMinimumFractionDigits(0);
    DecimalFormat df = (DecimalFormat)nf;
    for (int h = 0; h < binBounds.size(); h++)
    {
      BinBound curBinBound = (BinBound)binBounds.elementAt(h);
      // All bounds are passed through AdjustFormat before any label is written, so every label of
      // the column shares one decimal precision (2 digits at most unless adjusted).
      DM4JNumericFormat.AdjustFormat(curBinBound.m_lowerBound, curBinBound.m_upperBound, df);
    }//end binBounds
    
    for (int j = 0; j < binBounds.size(); j++)
    {
      String beginRange = null;
      String endRange =  null;
      
            
      viewDefinition.append("WHEN ");
      BinBound curBinBound = (BinBound)binBounds.elementAt(j);
      String curBinLabel = null;
      if(j == 0)
      {
        //first bound
        if(binBounds.size() > 2)
        {
          curBinLabel = " < "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;           
          beginRange =  appendSingleQuotes(curBinLabel);
          endRange = " < "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;      
        }
        else
        {
          curBinLabel = " <= "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df)  ;      
          beginRange = appendSingleQuotes(curBinLabel);
          endRange = " <= "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;         
        }
      }
      else if (j == (binBounds.size() -1)){
        //lastBound
        curBinLabel = " > "  +
             DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, df); 
        beginRange = appendSingleQuotes(curBinLabel);
        endRange = " > "  + DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, df) ;     
      }
      else
      {
        //format a range, begin,end
        String s[] = DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, curBinBound.m_upperBound, df);
        curBinLabel = s[0] + " - "  + s[1]; 
        beginRange = appendSingleQuotes(curBinLabel);
        endRange = " <= "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;
      }
      viewDefinition.append(new StringBuffer()
                            .append(curColumnName)
                            .append(endRange)
                            .append(" THEN ")
                            .append(beginRange)
                            .toString());

      viewDefinition.append("\n");

      // The map key is the quoted label the view emits, and the value is the same label unquoted
      // for display.
      mpCat2Range.put(beginRange, curBinLabel);
    }//end binBounds
    viewDefinition.append(new StringBuffer().append("else null end) ")
      .append(curColumnName).toString());
    
    setMapCategorytoRange(getAttributeRow(attributeName), mpCat2Range);
  }
  
  /**
   * Builds the list of quoted bin labels and bin numbers for the column in the given row.
   */
  protected String prepareDecodeSatement(int sourceRowNumber
                                         )
  {
    
    String curColumnName = getAttributeName(sourceRowNumber);
    
    int maxDec = 2;
    NumberFormat nf = DecimalFormat.getNumberInstance();
    nf.setGroupingUsed(true);
    nf.setMaximumFractionDigits(maxDec );
    nf.setMinimumFractionDigits(0);
    DecimalFormat df = (DecimalFormat)nf;

    BinningType bt;
    
    
    {
      BinBoundMap binBoundMap =new BinBoundMap(1   );
        
      Vector binBounds = getBinBounds(sourceRowNumber);
      if(null == binBounds || 0 == binBounds.size() )
      {
        // An empty string is returned when the row has no bin bounds, so callers can append the
        // result unchanged.
        return "";
      }
  
      Bin[] bins = (Bin[])binBounds.toArray(new Bin[binBounds.size()]) ;
      for(int j = 0;j < bins.length;j++)
      {
        int binNumber = bins[j].getBinNumber();
        double lowerBound = bins[j].getLowerBound() ;
        double upperBound = bins[j].getUpperBound();
        binBoundMap.addBinBound(
           curColumnName         
          ,new BinBound(binNumber,lowerBound,upperBound));
      }
      
      //write out the decoded bin labels
      StringBuffer sbRangs = new StringBuffer();
      {
        bt = getBinningType(sourceRowNumber);
      }
      
      binBounds = binBoundMap.getBinBounds(curColumnName);
      for (int j = 0; j < binBounds.size(); j++)
      {
        String decodedLabel1 = null;//
        String decodedLabel2 = null;//

        BinBound curBinBound = (BinBound)binBounds.elementAt(j);

        String curBinLabel = null;
        if(bt.equal(BinningType.QTILE) )
        {
          if(j == 0)
          {
            curBinLabel = " < "  +
                          DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df)  ;      
            decodedLabel1 = appendSingleQuotes(curBinLabel);
            
          }
          else if (j == (binBounds.size() -1))
          {
            curBinLabel = " > "  +
                          DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, df) ;  
            decodedLabel1 = appendSingleQuotes(curBinLabel);
           
            
          }
          else
          {
            // For quantile bins a middle label uses the bin's own lower and upper bounds; for
            // equal-width bins it uses the previous bin's upper bound as the start.
            curBinLabel = DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, df) + " - "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;
            decodedLabel1 = appendSingleQuotes(curBinLabel);
            
          }
        }
        else
        {
          if(j == 0)
          {
            curBinLabel = " < "  +
                          DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df)  ;      
            decodedLabel1 = appendSingleQuotes(curBinLabel);
            
             decodedLabel2 = " < " +
                            DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;
          }
          else if (j == (binBounds.size() -1))
          {
            curBinLabel = " >= "  +
                          DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, df) ;  
            decodedLabel1 = appendSingleQuotes(curBinLabel);
            
            decodedLabel2 = " > " +
                            DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, df);      
          }
          else
          {
            BinBound prevBinBound = (BinBound)binBounds.elementAt(j -1);
            curBinLabel = DM4JNumericFormat.SQLFormat(prevBinBound.m_upperBound, df)       + " - "  + 
                        DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;     
            decodedLabel1 = appendSingleQuotes(curBinLabel);
            
            decodedLabel2 = " <= "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;         
          }
        }
     
        sbRangs.append(decodedLabel1);

        // Each entry is a quoted label followed by its 1-based bin number, e.g. '0 - 10',2;
        // entries are comma-separated with no trailing comma.
        sbRangs.append(",").append(j +1).append(""); 

        if (j < binBounds.size()-1  )
          sbRangs.append(",");

        sbRangs.append("\n");
      }//end binBounds
      
      return sbRangs.toString();
    }
    
  }
  
  private void prepareQtileDefinitionLabelsTX(BinBoundMap binBoundMap ,String curColumnName, String attributeName)
  {
    Hashtable <String, String> mpCat2Range = new Hashtable<String, String>();
    
    Vector binBounds = binBoundMap.getBinBounds(curColumnName);
   

    for (int j = 0; j < binBounds.size(); j++)
    {
      String decodedLabel = null;
      
      // Transactional bins are keyed by their 1-based position as a quoted string, e.g. '1', not
      // by a range label.
      String curBinNumLabel = String.valueOf(j + 1);
      

      BinBound curBinBound = (BinBound)binBounds.elementAt(j);
     
      
      
      if(j == 0)
      {
        
        decodedLabel = " <= "  + DM4JNumericFormat.format(   curBinBound.m_upperBound) ;         
      }
      else if (j == (binBounds.size() -1)){
        
        decodedLabel = " >= " + DM4JNumericFormat.format(   curBinBound.m_lowerBound) ;         
        
      }
      else
      {
         decodedLabel =  DM4JNumericFormat.format(   curBinBound.m_lowerBound)
           + " - "  
           + DM4JNumericFormat.format(   curBinBound.m_upperBound)   ;         
        
      }
      mpCat2Range.put(appendSingleQuotes(curBinNumLabel),decodedLabel);
    }//end binBounds
    setMapCategorytoRange(getAttributeRow(attributeName), mpCat2Range);
  }
  /**
   * Appends a CASE expression that maps the equal-width bins of the column to range labels
   * and stores the label-to-range map for the attribute row.
   */
  protected void prepareEqWidthDefinitionLabels(StringBuffer viewDefinition, 
                                              BinBoundMap binBoundMap ,String curColumnName, String attributeName)
  {
    Hashtable <String, String> ret =new Hashtable<String, String> ();

    viewDefinition.append("( CASE ");
    Vector binBounds = binBoundMap.getBinBounds(curColumnName);

    int maxDec = 2;
    NumberFormat nf = DecimalFormat.getNumberInstance();
    nf.setGroupingUsed(true);
    nf.setMaximumFractionDigits(maxDec );
    nf.setMinimumFractionDigits(0);
    DecimalFormat df = (DecimalFormat)nf;
    for (int h = 0; h < binBounds.size(); h++)
    {
      BinBound curBinBound = (BinBound)binBounds.elementAt(h);
      DM4JNumericFormat.AdjustFormat( curBinBound.m_lowerBound,curBinBound.m_upperBound, df);
    }//end binBounds

    for (int j = 0; j < binBounds.size(); j++)
    {
      String beginRange = null;
      String endRange =  null;
      
     
      viewDefinition.append("WHEN ");
      BinBound curBinBound = (BinBound)binBounds.elementAt(j);
      String curBinLabel = null;
      if(j == 0)
      {
          // A single bin is only "< upper". Otherwise the first bound is formatted together with
          // the next bin's upper bound, so both share one precision.
          if(binBounds.size() == 1)
          {
            endRange = " < "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;      
          }
          else
          {
            BinBound nextBinBound = (BinBound)binBounds.elementAt(j + 1);

            String s[] = DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, nextBinBound.m_upperBound, df);
            endRange = " < " +   s[0] ;      
          }

        curBinLabel = " < "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;      
        beginRange = appendSingleQuotes(curBinLabel);

      }
      else if (j == (binBounds.size() -1)){
        curBinLabel = " > "  + DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, df)  ;      
        beginRange = appendSingleQuotes(curBinLabel);
        endRange = " > "  + DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, df)  ;     
        
      }
      else
      {
        // Equal-width middle bins run from the previous bin's upper bound to this bin's upper
        // bound, e.g. 10 - 20, so adjacent labels meet with no gap.
        BinBound prevBinBound = (BinBound)binBounds.elementAt(j -1);
        //split the range into two labels
        String s[] = DM4JNumericFormat.SQLFormat(prevBinBound.m_upperBound, curBinBound.m_upperBound, df);
        curBinLabel = s[0] + " - "  + s[1] ;    
        beginRange = appendSingleQuotes(curBinLabel);
        endRange = " <= "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df)  ;
      }
      viewDefinition.append(new StringBuffer()
                            .append(curColumnName)
                            .append(endRange)
                            .append(" THEN ")
                            .append(beginRange)
                            .toString());
      viewDefinition.append("\n");
      ret.put(beginRange,curBinLabel);
    }//end binBounds
    viewDefinition.append(new StringBuffer().append("else null end) ")
      .append(curColumnName).toString());
    setMapCategorytoRange(getAttributeRow(attributeName),ret);
  }
  private void prepareEqWidthDefinitionLabelsTX(BinBoundMap binBoundMap ,String curColumnName, String attributeName)
  {
    Hashtable <String,String> ret = new Hashtable<String,String> ();

    Vector binBounds = binBoundMap.getBinBounds(curColumnName);

    for (int j = 0; j < binBounds.size(); j++)
    {

      String curBinNumLabel = String.valueOf(j + 1);

      String curBinLabel = null;
      BinBound curBinBound = (BinBound)binBounds.elementAt(j);
      if(j == 0)
      {
        curBinLabel = " <= "  + DM4JNumericFormat.format(   curBinBound.m_upperBound)  ;         

      }
      else if (j == (binBounds.size() -1))
      {
        curBinLabel = " >= " + DM4JNumericFormat.format(   curBinBound.m_lowerBound)  ;         
      }
      else
      {
        BinBound prevBinBound = (BinBound)binBounds.elementAt(j -1);
        curBinLabel =  DM4JNumericFormat.format(   prevBinBound.m_upperBound)  +
                  " - "  + DM4JNumericFormat.format( curBinBound.m_upperBound)   ;
      }
      ret.put(appendSingleQuotes(curBinNumLabel), curBinLabel);
    }//end binBounds
    setMapCategorytoRange(getAttributeRow(attributeName),ret);

  }
  
	public void clearMapCategorytoRange(int rowNum)
	{
		Hashtable ht = getMapCategorytoRange(rowNum);
		if(null != ht)
		{
			ht.clear();
		}
		// The old map is emptied before the cell is nulled, so any holder of that map also sees it
		// empty.
		setMapCategorytoRange(rowNum, null);
	}
    
    public void setMapCategorytoRange( int rowNum,  Hashtable mpCat2Range)
    {
		// The label map for a row is stored in the EXTRA_DATA_3 cell of that row.
		setData(COLUMN_NAMES.EXTRA_DATA_3, rowNum, mpCat2Range);
    }
    public Hashtable getMapCategorytoRange(int rowNum)
    {
		return (Hashtable)getData(COLUMN_NAMES.EXTRA_DATA_3, rowNum);
    }
    
}
