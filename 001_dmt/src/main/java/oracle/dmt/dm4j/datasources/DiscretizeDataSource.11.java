package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.data.AttributeType;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.steps.DiscretizationStepOptions;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;
import oracle.dmt.odm.binning.Bin;
import oracle.dmt.odm.binning.CategoricBin;
import oracle.dmt.odm.binning.DM4JTransformation;

public class DiscretizeDataSource extends DBDataSource implements DiscretizeInvoke {

  protected static Hashtable m_AttributeType = new Hashtable();
  protected String m_numericalDiscretizationTableName = null;
  protected String m_userSchemaName = null;
  protected String m_attributeMapping;
  protected String m_valueMapping;
  protected boolean m_isTransactional = false;
  protected boolean m_bSingleMetric = false;
  DiscretizationLDSDataSource m_lds ;

  protected Vector getOther(Vector bins, int column){
    Vector other = new Vector();

    // The result holds the distinct non-null values of the column that appear in none of the given
    // categorical bins. Matching is by exact string comparison.
    Vector allValues = getDistinctValues( column );

    for (int i=0; i < allValues.size(); i++ ) {
      String value = (String) allValues.elementAt(i);
      boolean isDistinct = true;
      for ( int j=0; j < bins.size(); j++ ) {
        CategoricBin bin = (CategoricBin) bins.elementAt(j);
        for (int k=0; k < bin.values.size(); k++ ) {
          if ( 0 == value.compareTo( (String) bin.values.elementAt(k) ) ) {
            isDistinct = false;
            break;
          }
        }
        if ( !isDistinct ) break;
      }
      if ( isDistinct ) other.add( value );
    }

    return other;
  }

  public Vector getDistinctValues ( int column){
    String tableName = getAttributeName(column);
    Connection con = null;
    Vector distinctValues = new Vector();

    try{
      con = DM4JConnectionManager.getDbConnection();
      // Transactional data reads values from the value column filtered by attribute name, unless a
      // single metric is used. Otherwise the attribute's own column is read.
      if ( m_isTransactional && !m_bSingleMetric)
        distinctValues = getTXDistinctValues(con, tableName);
      else
        distinctValues = get2DDistinctValues(con, tableName);
    }catch(Exception e){
      // Errors are swallowed, and the caller then gets an empty or partial vector.
      if( isDebug() )
          e.printStackTrace();
    }
    finally{
        try{
            if( con != null )
                con.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    return distinctValues;
  }

  protected Vector get2DDistinctValues(Connection con, String tableName){
    String select_statement = "select distinct {0} from {1} where {0} is not null";

    // The column is double-quoted so mixed-case or special names are matched exactly.
    String replace_column_name = "\"" + getColumnName(tableName) + "\"";
    select_statement = java.text.MessageFormat.format(select_statement,
            new String[] { replace_column_name , getSampledDataLocation() });
    Statement select = null;
    ResultSet rs = null;
    Vector res = new Vector();
    try{
      select = con.createStatement();
      rs = select.executeQuery(select_statement);
      while(rs.next()){
        res.add(rs.getString(1));
      }
    }catch(Exception e){
      if( isDebug() )
          e.printStackTrace();
    }finally{
      try{
        rs.close();
        select.close();
      }catch(Exception e){
      }
    }
    return res;
  }

  protected Vector getTXDistinctValues(Connection con, String tableName){
    String select_statement = "select distinct {0} from {1} where {2}={3} and {0} is not null";

    // The value and attribute mapping columns are quoted as identifiers. The attribute name itself
    // is passed as a string literal.
    String replace_column_name = "\"" + m_valueMapping + "\"";
    String replace_const = "\"" + m_attributeMapping + "\"";
    // single quotes in the attribute name are doubled for the SQL literal
    String escapedName = (tableName == null) ? null : tableName.replace("'", "''");
    select_statement = java.text.MessageFormat.format(select_statement,
      new String[] { replace_column_name, getSampledDataLocation(), replace_const, "'"+escapedName+"'"});
    Statement select = null;
    ResultSet rs = null;
    Vector res = new Vector();
    try{
      select = con.createStatement();
      rs = select.executeQuery(select_statement);
      while(rs.next()){
        res.add(rs.getString(1));
      }
    }catch(Exception e){
      if( isDebug() )
          e.printStackTrace();
    }finally{
      try{
        rs.close();
        select.close();
      }catch(Exception e){
      }
    }
    return res;
  }


  public void cleanNumericBinBoundary(int[] colsNumericalToDiscretize) {
    Connection con = null;
    try{
      con = DM4JConnectionManager.getDbConnection();
      cleanBinBoundary(con, "\"" + m_userSchemaName + "\".\"" + m_numericalDiscretizationTableName + "\"", colsNumericalToDiscretize);
    }catch(Exception e){
    }
    finally{
        try{
            if( con != null )
                con.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

  }

  /**
   * Deletes the bin boundary rows of the given columns, ten columns per statement.
   */
  protected void cleanBinBoundary(Connection con, String boundaryTableName, int[] colsDiscretize) {
    String delete 		= new String("DELETE FROM " +boundaryTableName+ " WHERE \n");
    String delGroup = "";
    // j is the number of statements, len/10 rounded up. For example, 23 columns give 3 statements
    // of 10, 10 and 3 conditions, and an empty array gives none.
    int j = colsDiscretize.length/10;

    if(colsDiscretize.length - (j*10) > 0)
      j++;

    int m=0;
    for(int i=0; i<j; i++) {
      StringBuffer delGroupBuffer = new StringBuffer(delete);

      String colName = "";
      for(int k=0;k<10;k++) {
        colName = getAttributeName(colsDiscretize[i*10+k]);

        try {
       	  // Quotes are doubled so the name can sit inside a SQL string literal. On failure the
       	  // name is used unchanged.
       	  colName = TransformsDirector.getReplacedString(colName, "'", "''");
        } catch (Exception e) {

        }

        delGroupBuffer.append("COLUMN_NAME = '" +colName+ "'");

        // OR separates conditions, except after the tenth of a group or the very last column.
        if(k<9 && (i*10+k != colsDiscretize.length-1)) {
       	  delGroupBuffer.append(" OR ");
        }
        // m counts columns handled across all groups, so the last, partial group stops without
        // reading past the array.
        if(++m >= colsDiscretize.length)
       	  break;
      }
      delGroup = delGroupBuffer.toString();
      try {
       	// Each group is deleted separately, and a failure in one group does not stop the later
       	// ones.
       	DM4JTransformation.removeAttributesFromBinBoundaryTable(con, delGroup);
      } catch (Exception e) {

      }
    }  //End for
  } // End cleanBinBoundary

public void quantileBinningTXMultipleBins(Connection con,
            String myAttribute,
            Hashtable htBins,
            String m_srcLoc,
            int maxNumberOfBins) {
        PreparedStatement stmt 		= null;
        ResultSet rset 		= null;


        // NTILE splits the values of the one requested attribute into at most maxNumberOfBins
        // groups ordered by value. Each output row is the min and max value of one group, in group
        // order.
        String qtile_min    = "SELECT "+m_attributeMapping+
                            ", MIN(VAL_VALUE) LOW_BOUND, MAX(VAL_VALUE) UP_BOUND FROM "+
                    "( SELECT "+m_attributeMapping+", "+
                        m_valueMapping+" VAL_VALUE, "+
                        "NTILE(TO_CHAR(ABS("+String.valueOf(maxNumberOfBins)+
                            ")))"+
                        " OVER(PARTITION BY "+m_attributeMapping+" "+
                        "ORDER BY "+m_valueMapping+" ASC) qtile "+
                    "FROM (" + ((m_srcLoc == null) ? getSampledDataLocation() : m_srcLoc) +
                    ") WHERE "+m_valueMapping+" IS NOT NULL "+
                        "AND "+m_attributeMapping+" = " +  "'"+((myAttribute == null) ? null : myAttribute.replace("'", "''"))+"'"+
                    ") "+
                    "GROUP BY qtile, "+
                    m_attributeMapping +
                    " ORDER BY "+m_attributeMapping+", qtile ASC";


    Vector attrNamesAtFirst = new Vector();
    try {
      Hashtable mytmpBins1 = new Hashtable();
      Vector myInitMinVector = null;
      Vector myInitMaxVector = null;

      int baseValue = 0;

        stmt = con.prepareStatement(qtile_min);
        rset 	= stmt.executeQuery();
        while(rset.next()){
          String originalAttrName = rset.getString(1);
          // The min/max vectors are only replaced when a new attribute name appears. Rows must
          // therefore stay grouped by attribute, which the query's ORDER BY on the attribute
          // column ensures.
          if (null == mytmpBins1.get(originalAttrName)){
            myInitMinVector = new Vector();
            myInitMaxVector = new Vector();

            mytmpBins1.put(originalAttrName, new BinVectors (myInitMinVector, myInitMaxVector));
          }

          double minValue = rset.getDouble(2);
          double maxValue = rset.getDouble(3);

          attrNamesAtFirst.add(originalAttrName);

          myInitMinVector.add(new Double(minValue));
          myInitMaxVector.add(new Double(maxValue));
        }

        // Looping over all attributes read by the query
    baseValue = mytmpBins1.size();

    for(Enumeration enu = mytmpBins1.keys(); enu.hasMoreElements(); ) {
          String attrName = (String)enu.nextElement();

          Integer callerNumberOfBins = (Integer)htBins.get(attrName);
          // Attributes the caller did not ask for in htBins are skipped.
          if (null == callerNumberOfBins) {
            continue;
          }
          else {
            BinVectors binVecs = (BinVectors)mytmpBins1.get(attrName);
            Vector curMin = binVecs.getMinVector();
            Vector curMax = binVecs.getMaxVector();

            int resultNumberOfBins = curMax.size();

          Vector distinctBins = new Vector();

          // Sanity check that we have values
          if (resultNumberOfBins == 0) {
             continue;
          }

          /* Now that we have the number of bins, we do the strange thing.
             We need the min/max of the next bin over.
          */

          curMin.add(curMax.elementAt(curMax.size() - 1));

          Double [] minArray = (Double []) curMin.toArray(new Double [curMin.size ()]);
          Double [] maxArray = (Double [])curMax.toArray(new Double [curMax.size ()]);

          // If all values are the same just ignore this. We need at least
          // Two distinct values
          if (minArray[0].doubleValue() == maxArray[resultNumberOfBins-1].doubleValue()) {
                    continue;
          }


          int actualBinCount = 0;
          /*
           * If two consecutive values in minArray are the same, skip putting in
           * in local bin definition array.
           */
          for (int i = 0; i <= resultNumberOfBins; i++) {

            /*
             * Leaving distinctBins in vector form instead of conversion to Bin [] form. Nested loop needs
             * flexibility of not knowing a Bin's bound until another Bin is added to the vector.
             */

            if (i > (resultNumberOfBins -1) || (minArray[i].doubleValue() != minArray[i + 1].doubleValue())) {
              // Bin numbers are consecutive from 0 and count only the kept boundaries, so a
              // collapsed duplicate leaves no gap in the numbering.
              QuantileDefinition bin = new QuantileDefinition(actualBinCount, minArray[i].doubleValue());
              distinctBins.add(bin);
              actualBinCount++;
            }
          }

          Vector boundVec = new Vector();
          QuantileDefinition prevQuantileDefinition = (QuantileDefinition) distinctBins.elementAt(0);
          // Each pair of neighbouring boundaries becomes one Bin numbered from the lower one. In
          // the [1,4,9] example this gives bin 0 covering 1 to 4 and bin 1 covering 4 to 9.
          for(int i = 1; i < distinctBins.size(); i++) {
            QuantileDefinition curQuantileDefinition = (QuantileDefinition) distinctBins.elementAt(i);

                  String closedFlag = String.valueOf(Double.MIN_VALUE);

                  Bin aBin = new Bin(curQuantileDefinition.getBinNumber() - 1,
                                     prevQuantileDefinition.getMinNumber(),
                                     curQuantileDefinition.getMinNumber());

            boundVec.add(aBin);

            prevQuantileDefinition = curQuantileDefinition;
        }


          // Bounds are stored against the caller's bin count, not the number of bins actually
          // produced.
          setBinBounds(callerNumberOfBins.intValue(), boundVec);
        }  // Closes else
      } // Closes loop over attributes
      }

      catch (Exception e){
      }
      finally {
          try {
              if (rset != null) rset.close();
              if (stmt != null) stmt.close();
          }
          catch (Exception e2) {
              System.out.println(e2);
      }
    }
  }

  /**
   * This holds a bin's number and its lower boundary, and the upper boundary comes from the next
   * definition.
   */
  public static class QuantileDefinition {
    int binNumber;
    double minValue;

    public QuantileDefinition(int binNumber, double minValue){
      this.binNumber = binNumber;
      this.minValue = minValue;
    }

    public int getBinNumber () {
      return binNumber;
    }

    public double getMinNumber () {
      return minValue;
    }

  } // Closes internal class

    /**
     * This holds the per-quantile min and max values read for one attribute, kept in matching
     * order.
     */
    public static class BinVectors {
      Vector mins;
      Vector maxs;

      public BinVectors(){

      }

      public void setMinVector (Vector minVector) {
        mins = minVector;
      }

      public void setMaxVector (Vector maxVector) {
        maxs = maxVector;
      }

      public BinVectors (Vector minVec, Vector maxVec){
        mins = minVec;
        maxs = maxVec;
      }

      public Vector getMinVector () {
        return mins;
      }

      public Vector getMaxVector () {
        return maxs;
      }

    }

  protected void processNumTxSource(String viewName, String numTableName, String colName,
           Object strAttrName, Hashtable htAttrInfo) throws Exception {

  }

  public String applyTreatment ( String columnName ){
    return "\""+columnName+"\"";
  }

  public void setComplexAttribute( int colNum, String complexAttr ) {
    setData ( COLUMN_NAMES.COMPLEX_ATTRIBUTE, colNum, complexAttr);
  }

  public String getComplexAttribute( int colNum ) {
    return (String) getData ( COLUMN_NAMES.COMPLEX_ATTRIBUTE, colNum );
  }

  public void setSparsityFlag( int colNum, boolean isSparse ){
    setData ( COLUMN_NAMES.SPARSITY_FLAG,colNum, new Boolean (isSparse));
  }

  public boolean getSparsityFlag ( int colNum ) {
    return ((Boolean) getData(COLUMN_NAMES.SPARSITY_FLAG, colNum)).booleanValue();
  }

  /**
  * to find if the column had been checked or not
  */
  boolean isSelected(int[] selectedColumns, int col) {
    boolean isSelected = false;

    // A null or empty selection means no column is selected.
    if(selectedColumns == null || selectedColumns.length == 0)
      {}
    else {
        for(int i=0; i< selectedColumns.length; i++){
            if(col == selectedColumns[i]) {
                isSelected = true;
                break;
            }
        }
    }

    return isSelected;
  }

  public String getColumnName(String columnName) {
    // In single-metric mode the real column is looked up through m_lds. Otherwise the name is
    // already the column.
    if (m_bSingleMetric) {
      return m_lds.getValueColumn(columnName);
    } else {
      return columnName;
    }
  }

  /**
  * Calculates the number of bins of an attribute from its statistics.
  */
  public int calculateBinNumber(String mtype, String attr){
    int binnumber          = 3;
    Connection con         = null;

    try{
      con = DM4JConnectionManager.getDbConnection();
      double [] stats = getEqualWidthStats(con, attr, mtype);
      binnumber = autoBinnumberCalculation(attr, (int)stats[STAT_TOTAL], stats[STAT_STDEV], stats[STAT_MAX], stats[STAT_MIN]);
    }catch(Exception e){
      if( isDebug() )
          System.out.println(e);
      // Any failure while reading statistics falls back to 3 bins.
      binnumber = 3;
    }
    finally{
      try{
        con.close();
      }catch(Exception e1){}
    }
    return binnumber;
  }

  private int autoBinnumberCalculation (String name, int totalRows, double std, double max, double min) {
    int binnumber = 3;
    int factor = 50000;

    try {
      // With no rows, the default of 3 bins is kept.
      if (totalRows > 0) {
        factor = (totalRows < factor) ? totalRows : factor;
        int tmp = 0;
        // Zero spread means every value is equal, so one bin.
        if (std == 0) {
          binnumber = 1;
        } else {
          // The count grows with the cube root of the row count, capped at 50000 rows, and with
          // range over standard deviation. For example, 1000 rows, range 100 and std 10 give
          // 0.9*10*100/34.9 = 25.8, so 25 bins. The result is kept between 3 and 100.
          tmp = (int)Math.min(0.9 * Math.pow(factor, 1.0/3.0) * (max - min) / (3.49 * std), 100);
          binnumber = (tmp < 3) ? 3 : tmp;
        }
      }

      String mtype = m_lds.getMiningType(name);
      AttributeType aType = (AttributeType)m_AttributeType.get(mtype);
      if (null != aType && true == aType.equals(AttributeType.numerical)) {
        // Numerical attributes get no more bins than range + 1. For example, values from 0 to 4
        // allow at most 5 bins.
        double tmp = Math.min((float)binnumber, max - min + 1 );
        binnumber = (int)tmp;
      }
    }
    catch (Exception e) {
      if (isDebug()) System.out.println(e);
    }
    return binnumber;
  }

  protected DiscretizationStepOptions options = null;

  public DiscretizationStepOptions getDiscretizationStepOptions() {
    return options;
  }

  public void setDiscretizationStepOptions( DiscretizationStepOptions ops ) {
    options = ops;
  }

  /*
   *
   * constants
   */
  public interface COLUMN_NAMES {
    /**
     * Each constant takes the next value of columnCounter when the interface is initialised, so
     * the order of these lines fixes the data column indexes. New entries must go before LAST.
     */
    int NAME          = columnCounter++;
    int MTYPE         = columnCounter++;
    int DTYPE         = columnCounter++;
    int BINNUMBER     = columnCounter++;
    int TAILPERCENT   = columnCounter++;
    int BINBOUNDS     = columnCounter++;
    int AVG           = columnCounter++;
    int MAX           = columnCounter++;
    int MIN           = columnCounter++;
    int MISSING_PERCENT = columnCounter++;
    int TOTAL         = columnCounter++;
    int DISTINCT       = columnCounter++;
    int DROP_ATTRIBUTE = columnCounter++;
    int BINTYPE       = columnCounter++;
    int VAR           = columnCounter++;
    int STDDEV        = columnCounter++;
    int SKEW          = columnCounter++;
    int KURT          = columnCounter++;
    int VIEW_DEFN     = columnCounter++;
    int DISPLAY_NAMES = columnCounter++;
    int EXTRA_DATA_1  = columnCounter++;
    int EXTRA_DATA_2  = columnCounter++;
    int EXTRA_DATA_3  = columnCounter++;
    int EXTRA_DATA_4  = columnCounter++;
    int EXTRA_DATA_5  = columnCounter++;
    int DEFAULT_ALGORITHM = columnCounter++;

    int COMPLEX_ATTRIBUTE = columnCounter++;
    int SPARSITY_FLAG = columnCounter++;

    /*
     *  This should always be last!
     */
    int LAST      = columnCounter;
  }

  public static int STAT_TOTAL;
  public static int STAT_MAX;
  public static int STAT_MIN;
  public static int STAT_STDEV;

  public static class BinBound {
    public int m_binNumber;
    public double m_lowerBound;
    public double m_upperBound;

    BinBound(int binNumber, double lowerBound, double upperBound){
      m_binNumber = binNumber;
      m_lowerBound = lowerBound;
      m_upperBound = upperBound;
    }
  }

  static class BinBoundMap {
    Hashtable m_ht;

    BinBoundMap(int size){
      m_ht = new Hashtable(size);
    }

    /**
     * Bounds are appended in call order, and duplicates are kept.
     */
    void addBinBound(String name, BinBound bb){
      Vector binv = (Vector)m_ht.get(name);
      if(binv == null){
        Vector new_v = new Vector();
        new_v.add(bb);
        m_ht.put(name, new_v);
      }
      else{
        binv.add(bb);
      }
    }

    Vector getBinBounds(String name){
      return (Vector)m_ht.get(name);
    }

    boolean isEmpty(String name){
      Vector binv = (Vector)m_ht.get(name);
      if(binv == null || binv.size() == 0){
        return true;
      }
      return false;
    }

    int size(String name){
      Vector binv = (Vector)m_ht.get(name);
      // A missing name and an empty vector both count as size 0.
      if(binv == null || binv.size() == 0){
        return 0;
      }
      return binv.size();
    }

    /**
     * The stored vectors themselves are emptied, so vectors returned earlier by getBinBounds are
     * emptied too.
     */
    void clear(){
      Enumeration enu = m_ht.keys();
      if(enu == null){
        return;
      }
      while(enu.hasMoreElements()){
        String str = (String)enu.nextElement();
        Vector binv = (Vector)m_ht.get(str);
        if(binv != null){
          binv.clear();
        }
      }
      m_ht.clear();
    }
  }

  private static int columnCounter = 0;

  class DataInfo {
    public String m_AttrType;
    public String m_DataType;

    public DataInfo(String attrType, String dataType){
      m_AttrType = attrType;
      m_DataType = dataType;
    }
  }
}
