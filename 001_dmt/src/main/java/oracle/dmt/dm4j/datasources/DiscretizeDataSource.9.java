package oracle.dmt.dm4j.datasources;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import oracle.dmt.dm4j.activity.steps.DiscretizationStepOptions;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.odm.binning.Bin;
import oracle.dmt.odm.binning.BinningType;

public class DiscretizeDataSource extends DBDataSource implements  DiscretizeInvoke {


    protected DiscretizationStepOptions options = null;

        static String QUANTILE_BINNING =
        ResourceUtilities.getUILabel("QUANTILE_BINNING_STRATEGY_DIALOG_DESCRIPTION");
    static String EQUAL_WIDTH_BINNING =
        ResourceUtilities.getUILabel("EQUAL_WIDTH_BINNING_STRATEGY_DIALOG_DESCRIPTION");
    static String NONE = ResourceUtilities.getUILabel("NONE");

  protected String m_attributeMapping;
  protected String m_valueMapping;

  protected boolean m_isTransactional = false;

  protected boolean m_bSingleMetric = false;
  
  protected Hashtable m_NameRow = new Hashtable();

  protected UserPreferences m_preferences = null;

  public static class BinVectors
  {
      Vector mins;
      Vector maxs;

      public BinVectors(){
              }

      public void setMinVector(Vector v) {
          mins = v;
              }

      public void setMaxVector(Vector v) {
          maxs = v;
              }

      public BinVectors(Vector v1, Vector v2){
          mins = v1;
            maxs = v2;
          }

      public Vector getMinVector() {
          return mins;
        }

      public Vector getMaxVector() {
          return maxs;
        }
    }

  public static class QuantileDefinition
  {
      int binNumber;
      double minValue;

      public QuantileDefinition(int bin, double val)
    {
        binNumber = bin;
        minValue = val;
    }

      public int getBinNumber()
    {
        return binNumber;
    }

      public double getMinNumber(){
        return minValue;
      }
  }

    protected void addNumericStats2D(Connection connection,
                                   Vector attNames,
                                   Hashtable ht,
                                   String initSqlClause)
  {
    if (null != attNames && (true != attNames.isEmpty()))
    {
      // Attribute stats: total, ndv, mean, max, min, var - queried in blocks of 1000 attributes
      int blk = attNames.size() / 1000 + 1;

      String attribTmpl = "count({0}) as N{1}, count(distinct {0}) as D{1}, avg({0}) as Average{1}, MAX({0}) Max{1} , MIN({0}) Min{1}, VARIANCE({0}) as Variance{1}";

      for (int b = 0; b < blk; b++)
      {
        int maxIndex = Math.min(attNames.size(),
                                ( (b + 1) * 1000));
        int minIndex = b * 1000;

        StringBuffer statsStmt = new StringBuffer(
            "SELECT /*+ parallel (t) */ count(*) as TOTAL, ");

        for (int c = minIndex; c < maxIndex; c++)
        {
          String rawAttName = ( (String) attNames.elementAt(c));
          // The attribute name prefixed with '"' and suffixed with '"', in which names are case sensitive
          String uniqueAttName = "\"" + rawAttName + "\"";
          // The attribute's position c is the column suffix, so aliases stay unique across the
          // whole list and can be read back by the same index below.
          String stmtPart = MessageFormat.format(attribTmpl, new String(
              uniqueAttName), new String("" + c));

          if (c > minIndex)
            statsStmt.append(",\n");

          statsStmt.append(stmtPart);

        }

        statsStmt.append(MessageFormat.format(" from ({0} t)",
            new String[] {
            ( (initSqlClause == null) ? getSampledDataLocation() :
             initSqlClause)}));

        Statement stmt = null;
        ResultSet rset = null;

        try
        {

          stmt = connection.createStatement();
          rset = stmt.executeQuery(statsStmt.toString());

          // Total
          if (rset.next())
          {
            int total = rset.getInt("TOTAL");

            int totalWithoutNull = 0;

            // Retrieve the missing value statistics
            for (int c = minIndex; c < maxIndex; c++)
            {
              String index = "" + c;

              String attName = ( (String) attNames.elementAt(c));

              // Attributes without a row in the map are queried but their results are ignored.
              Integer row = (Integer) ht.get(attName);

              if (row != null)
              {
                int rowIndex = row.intValue();

                // Number of non-null values in this column
                totalWithoutNull = rset.getInt("N" + index);
                // TOTAL in the table holds the non-null count of this column, not the row count of
                // the source.
                setData(COLUMN_NAMES.TOTAL, rowIndex,
                        new Integer(totalWithoutNull));

                // Calculate missing value percentage
                double missingPercentage = (double) (total - totalWithoutNull) /
                    (double) total * 100;

                // Missing Percentage
                setData(COLUMN_NAMES.MISSING_PERCENT, rowIndex, new Double(missingPercentage));

                // Sparsity flag based on the user preference sparsity cutoff
                setData(COLUMN_NAMES.SPARSITY_FLAG, rowIndex,
                      new Boolean(missingPercentage>=m_preferences.getSparsityCutoff()));

                {
                // Distinct
                int ndv_count = rset.getInt("D" + index);
                setData(COLUMN_NAMES.DISTINCT, rowIndex, new Integer(ndv_count));

                // Average
                double average = rset.getDouble("Average" + index);
                setData(COLUMN_NAMES.AVG, rowIndex, new Double(average));

                // Max
                double max = rset.getDouble("Max" + index);
                setData(COLUMN_NAMES.MAX, rowIndex, new Double(max));

                // Min
                double min = rset.getDouble("Min" + index);
                setData(COLUMN_NAMES.MIN, rowIndex, new Double(min));

                // Variance
                double variance = rset.getDouble("Variance" + index);
                setData(COLUMN_NAMES.VAR, rowIndex, new Double(variance));

                // Std-dev = SquareRoot(variance)
                double stddev = Math.sqrt(variance);
                setData(COLUMN_NAMES.STDDEV, rowIndex, new Double(stddev));
               }
                  }
              }
            }
          }
        catch (Exception e)
        {}
        finally
        {
          try
          {
            if (rset != null)
              rset.close();
            if (stmt != null)
              stmt.close();
          }
          catch (Exception e)
          {}
        }
      }
    }
  }

  /**
   * Use setBinBounds to set binning bounds based on equal interval width
   * default binning strategy
   */
  private void calculateBounds(Vector allAttNames, Hashtable ht, int binCount)
  {
    if (null != allAttNames && (true != allAttNames.isEmpty()))
    {
      for (int c = 0; c < allAttNames.size(); c++)
      {
        String mappedAttName = ( (String) allAttNames.elementAt(c));

        Integer row = (Integer) ht.get(mappedAttName);

        if (row != null)
        {
          int rowIndex = row.intValue();

          Double max = ( (Double) getData(COLUMN_NAMES.MAX, rowIndex));
          Double min = ( (Double) getData(COLUMN_NAMES.MIN, rowIndex));

          if (max != null && min != null)
          {
        	Vector bbounds = getEqualWidthBounds(min.doubleValue(), max.doubleValue(),binCount);
            setBinBounds(rowIndex, bbounds);
            // When no equal-width bounds can be derived the attribute is switched to no binning
            // with zero bins and no view definition.
            if (null == bbounds)
            {
              setViewDefinition(rowIndex, null);
              setBinTypeNONE(rowIndex);
              setNumberOfBins(rowIndex, 0);
            }
          }
        }
      }
    }
    return;
  }

  /**
   * Compute quantile bin bounds for the given attributes.
   */
  protected void getQtileStats(Connection connection,
                               Vector attNames,
                               Hashtable ht,
                               String initSqlClause, int binCount) {

// Transactional data with more than one metric uses the per-attribute partitioned query;
// everything else queries each column separately.
if (m_isTransactional && !m_bSingleMetric)
{
    getQtileStatsTX(connection, attNames, ht,null, binCount);
    return;
}
	 if (null != attNames && (true != attNames.isEmpty()))
    {
        quantileBinning2D(connection,attNames, ht,initSqlClause,binCount);
    }
}


  protected void getQtileStatsTX(Connection connection,
                               Vector allAttNames,
                               Hashtable ht,
                               String initSqlClause,int binCount) {

     if (null != allAttNames && (true != allAttNames.isEmpty()))
    {

      quantileBinningTX(connection,allAttNames, ht,initSqlClause,binCount);
     }
  }

  /**
   * Call setBinBounds() with equiwidth bounds for equiwidth binning.
   */

    void getEqualWidthStats(Vector attNames,
                             Hashtable ht,
                             String initSqlClause, int binCount, boolean dodistributions)
    {

    if (null != attNames && (true != attNames.isEmpty()))
    {

       calculateBounds(attNames, ht, binCount);

    }
  }


private void quantileBinningTX(Connection connection,
                               Vector allAttNames,
                               Hashtable ht, String initSqlClause,int param
)
{

    String colNameN = m_attributeMapping;
    String colNameV = m_valueMapping;


// Quantiles are computed per attribute in one query by partitioning on the attribute column and
// ranking the value column; null values are left out before NTILE.
StringBuffer qtileStatsQueryTX = new StringBuffer(

          "SELECT ")
          .append(colNameN).append(", MIN(VAL_VALUE) LOW_BOUND, MAX(VAL_VALUE) UP_BOUND FROM ").append(
        "( SELECT ")
        .append(colNameN).append(", ")
        .append(colNameV).append(" VAL_VALUE, NTILE(TO_CHAR(ABS(").append(String.valueOf(param)).append("))) OVER(PARTITION BY ")
        .append(colNameN)
        .append(" ORDER BY ").append(colNameV).append(" ASC) qtile ")
          .append("FROM (")
          .append( (initSqlClause == null) ?
                   getSampledDataLocation() :
                   initSqlClause)
          .append(") WHERE ").append(colNameV).append(" IS NOT NULL ) ")
          .append("GROUP BY qtile, ").append(colNameN)

          .append(" ORDER BY ").append(colNameN)
          .append(", qtile ASC");

     Vector attValues = new Vector();

    PreparedStatement stmt = null;
    ResultSet rset = null;

    try
    {
    	Hashtable<String, BinVectors> valueLists = new Hashtable<String, BinVectors>();

      Vector allMins = null;
      Vector allMaxes = null;
      int numVal = 0;

        stmt = connection.prepareStatement(qtileStatsQueryTX.toString());
        rset = stmt.executeQuery();

        // Each result row is one quantile of one attribute: its name, and the lowest and highest
        // non-null value in that quantile.
        while (rset.next()){

            String attributeName = rset.getString(1);

            // Rows arrive ordered by attribute name and quantile, so allMins and allMaxes keep
            // pointing at the current attribute's vectors until a new name starts a fresh pair.
            if(null == valueLists.get(attributeName)){
                allMins = new Vector();
                allMaxes = new Vector();
                valueLists.put(attributeName, new BinVectors(allMins, allMaxes));
            }

                double low = rset.getDouble(2);
                double up = rset.getDouble(3);
                attValues.add(attributeName);
                allMins.add(new Double(low));
                allMaxes.add(new Double(up));

            }
        int count = valueLists.size();
            for (Enumeration e = valueLists.keys(); e.hasMoreElements(); ) {
                String attName = (String) e.nextElement();

                Integer row = (Integer)ht.get(attName);

                if(row == null)
                    continue ;

                BinVectors binV = (BinVectors)valueLists.get(attName);
                allMins = binV.getMinVector();
                allMaxes = binV.getMaxVector();

                int denominator = allMaxes.size();

                Vector vector = new Vector();
               if (denominator != 0)
                {
                      // Appending the maximum of the last quantile gives the list of bin edges one
                      // more entry than there are quantiles, so n quantiles become n + 1 edges and
                      // the loop below can build bins between neighbouring edges.
                      allMins.add(allMaxes.elementAt(allMaxes.size()-1));
                    Double[] mins =
                            (Double[]) allMins.toArray(new Double[allMins.size()]);

                    Double[] maxes =
                            (Double[]) allMaxes.toArray(new Double[allMaxes.size()]);


                      // When the smallest and largest value coincide every value is the same, so
                      // no bins are set for this attribute and it is skipped.
                      if( mins[0].doubleValue()==maxes[denominator-1].doubleValue()){
                          continue;
                      }

                      // Collapse duplicate lower bounds into distinct quantile definitions
                      int bin=0;
                      for (int x = 0; x <= denominator ; x++) {
                          // The guard x <= denominator - 1 keeps mins[x + 1] in range: mins has
                          // denominator + 1 entries, so the last index is only read as a value,
                          // never compared forward. A run of equal lower bounds keeps only its
                          // last entry, so duplicated quantile edges yield one definition.
                          if ( (x <= denominator - 1) && (mins[x].doubleValue() ==mins[x + 1].doubleValue()))
                          {
                              continue;
                          } else {
                               vector.add(new QuantileDefinition(bin++, mins[x].doubleValue()));
                          }
                      }

                      Vector curVector = new Vector();

                      QuantileDefinition lastQtileData =
                            (QuantileDefinition)vector.elementAt(0);
                      for (int x = 1; x < vector.size(); x++) {
                          QuantileDefinition tempQtileData =
                                (QuantileDefinition)vector.elementAt(x);
                          double min = lastQtileData.getMinNumber();
                          double max = tempQtileData.getMinNumber();
                          String minString = String.valueOf(Double.MIN_VALUE);
                          lastQtileData = tempQtileData;
                          // Each bin spans from the previous distinct edge to the current one; its
                          // number is the current definition's number minus one, so bins are
                          // numbered from 0. Example: edges 1, 1, 4, 9 collapse to 1, 4, 9 and
                          // give bins 0 [1,4] and 1 [4,9].
                          curVector.add(new Bin(tempQtileData.getBinNumber()-1,min,max));
                      }


                      setBinBounds(row, curVector);

                }
            }

    }
    catch (Exception e) {
    }
    finally {

      try {
        if (rset != null)
          rset.close();
        if (stmt != null)
          stmt.close();
      }

      catch (Exception e) {
        System.out.println(e);
      }
    }



}





  /**
   * Use Qtile method to get Bins bounds, and set them to specific attribute bounds.
   */
  protected void quantileBinning2D(Connection connection,
                               Vector allAttNames,
                               Hashtable ht, String initSqlClause,int max_bounds)
  {
    // Equal-width bounds are set first, so a column whose quantile query fails or returns nothing
    // still keeps equal-width bounds.
    getEqualWidthStats(allAttNames,   ht, initSqlClause, max_bounds,false);

    // This query returns both the min and max value for each quantile bin
    String qtileStatsQueryTemplate =
       "SELECT MIN(val), MAX(val) FROM (SELECT {0} val,NTILE(TO_CHAR(ABS({1}))) OVER(ORDER BY {0} ASC) qtile FROM {2} WHERE {0} IS NOT NULL) GROUP BY qtile ORDER BY qtile ASC";

    for(int x=0; x < allAttNames.size(); x++){

        String attName = (String)allAttNames.elementAt(x);
        Integer row = (Integer) ht.get(attName);
        if(row == null){
          continue;
        }

        String uniqueAttName = getColumnName(attName);

      {

        PreparedStatement stmt = null;
        ResultSet rset = null;

        try
        {

          Vector mins = new Vector();
          Vector maxes = new Vector();

          String queryStmt = MessageFormat.format(qtileStatsQueryTemplate, (new Object[] { new String("\"" + uniqueAttName + "\"")
          , new Integer(max_bounds), initSqlClause == null ? getSampledDataLocation() : initSqlClause}));

          int dataCount = 0;

          stmt = connection.prepareStatement(queryStmt);
          rset = stmt.executeQuery();

          while (rset.next())
          {
            double min = rset.getDouble(1);
            double max = rset.getDouble(2);

            mins.add(new Double(min));
            maxes.add(new Double(max));

            dataCount++;
          }   // while(rset.next())
          Vector vector = new Vector();
          // An attribute with no non-null values gives no rows and keeps whatever bounds it had.
          if(0 == dataCount) continue;
          // As in the transactional case, the last quantile's maximum is added as the closing
          // edge, so dataCount quantiles give dataCount + 1 edges.
          mins.add(maxes.elementAt(maxes.size()-1));
          Double[] auxMin =
              (Double[]) mins.toArray(new Double[mins.size()]);

          Double[] auxMax2 =
              (Double[]) maxes.toArray(new Double[maxes.size()]);

          Vector temp_intervals = new Vector();
          // A column holding a single value gets one bin with equal lower and upper bound instead
          // of no bins.
          if (auxMin[0].doubleValue() == auxMax2[auxMax2.length - 1].doubleValue()) //equal
          {
              Bin temp_interval = new Bin(0,auxMin[0].doubleValue(),auxMax2[auxMax2.length - 1].doubleValue());
              temp_intervals.add(temp_interval);
          }
          else        //for non equal interval
          {
              int bin=0;
              for (int i = 0; i <= dataCount; i++)
              {
                  // Bounds check on i keeps auxMin[i + 1] within the dataCount + 1 edges; repeated
                  // edges keep only the last occurrence.
                  if ( (i <= dataCount - 1) &&
                      (auxMin[i].doubleValue() == auxMin[i + 1].doubleValue()))
                  {
                      continue;
                  }
                  else
                  {
                      vector.add(new QuantileDefinition(bin++,
                          auxMin[i].doubleValue()));
                  }
              }
              Vector intervals = new Vector();

              QuantileDefinition lastQtileData =
                  (QuantileDefinition) vector.elementAt(0);
              for (int i = 1; i < vector.size(); i++)
              {
                  QuantileDefinition tempQtileData =
                      (QuantileDefinition) vector.elementAt(i);
                  double minNumber = lastQtileData.getMinNumber();
                  double maxNumber = tempQtileData.getMinNumber();

                  lastQtileData = tempQtileData;

                  Bin interval = new Bin(tempQtileData.getBinNumber()-1, minNumber, maxNumber);
                  intervals.add(interval);
              }
              temp_intervals = intervals;
          }

          setBinBounds(row,temp_intervals);

          }   // try{
              catch (Exception e)
              {}
              finally
              {
                  try
                  {
                      if (rset != null)
                          rset.close();
                      if (stmt != null)
                          stmt.close();
                  }

                  catch (Exception e)
                  {}
              }
          }



    }

  }

  public String getBinType(int row)
  {
      String binType = (String) getData(COLUMN_NAMES.BINTYPE, row);

      // The stored type may carry the bin count after a colon, as written by setBinType, so only
      // the part before it is returned.
      int index = binType.indexOf(":");

      if (index == -1)
       {
          return binType;
       }
      else
      {
          return binType.substring(0,index);
       }
  }

  public void setBinType(int row, String binType, int numberOfBins)
  {
      // The no-binning type is stored without a count; other types are stored as "type:count", for
      // example a type with 10 bins becomes "type:10".
      if (0 == binType.compareTo(BinningType.NONE.getName())) {
          setData(COLUMN_NAMES.BINTYPE, row, binType);
      } else {
          setData(COLUMN_NAMES.BINTYPE, row, binType + ":" +
                  String.valueOf(numberOfBins));
      }

      if (options != null) {
          // Mirror the binning type in the step options
          if (binType.equalsIgnoreCase(BinningType.NONE.getName())) {
              options.setNumericalDiscretizeTreatment(NONE);
          }

          else if (binType.equalsIgnoreCase(BinningType.QTILE.getName()))
              options.setNumericalDiscretizeTreatment(QUANTILE_BINNING);

          else if (binType.equalsIgnoreCase(BinningType.EQ_WIDTH.getName()))
              options.setNumericalDiscretizeTreatment(EQUAL_WIDTH_BINNING);
    }
  }

  public void setBinTypeNONE(int row)
  {
    setData(COLUMN_NAMES.BINTYPE, row, BinningType.NONE.getName());
  }

  public String getMode(int row) {
      return "";
  }

  protected void debugOutSQL(StringBuffer b, String whyStr)
  {
    try
    {
      StringBuffer whyTemp = new StringBuffer();

      if (whyStr != null)
        whyTemp.append(whyStr + "\n");

      whyTemp.append(b.toString());

      FileWriter fw = new FileWriter("c:\\temp\\stmt" + String.valueOf(Math.random()) +
                                " .sql");
      BufferedWriter bw = new BufferedWriter(fw);
      bw.write(whyTemp.toString(), 0, whyTemp.length());
      bw.flush();
      bw.close();
    }
    catch (Exception e)
    {}

  }

  /**
    * Remove rows whose attributes are missing from the given attribute map
    * or whose mining type differs, then rebuild the name-to-row map.
    */
  public static void synchronize(DiscretizeDataSource discDS, Hashtable attribs)
  {

  Vector rowsToRemove = new Vector();

  String[] allAttNames = discDS.getAllAttributeNames();

  for(int x = 0; x < allAttNames.length; x++){

      String attName = allAttNames[x];

      int row = discDS.getAttributeRow(attName);

      if(null == attribs.get(attName)){
          addDescending(rowsToRemove, new Integer(row));
      }else{
        // A row survives only if the attribute is still present with the same mining type; matched
        // entries are removed from attribs, leaving it with only the attributes that had no
        // matching row.
        if(0 == ((String)attribs.get(attName)).compareTo(discDS.getMiningType(row))){
            attribs.remove(attName);
        }else{
            addDescending(rowsToRemove, new Integer(row));
        }
      }
    }

    if (rowsToRemove.isEmpty())
      return;

    // Remove all rows (must be done highest -> lowest
    for (int x = 0; x < rowsToRemove.size(); x++)
    {
      Integer row = (Integer) rowsToRemove.elementAt(x);

      if (row != null)
        discDS.removeRows(row.intValue(), 1);
    }
    rowsToRemove.clear();

    // Clear out old view name-> row map
    discDS.clearMap();

    // Update the new view name-> row map
    for (int x = 0; x < discDS.getRowCount(); x++)
    {
      String temp = (String) discDS.getAttributeName(x);
      discDS.m_NameRow.put(temp, new Integer(x));
    }
  }

  // Maintain descending sorted order of elements added
  private static void addDescending(Vector v, Integer row)
  {
    for (int x = 0; x < v.size(); x++)
    {
      Integer crow = (Integer) v.elementAt(x);
      if (row.intValue() > crow.intValue())
      {
        v.add(x, row);
        return;
      }
    }

    v.add(row);
  }
}
