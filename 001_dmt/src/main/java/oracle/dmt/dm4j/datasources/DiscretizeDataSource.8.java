package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.odm.binning.CategoricBin;

/**
 * Discretization data source. Builds bin definitions (CASE expressions and
 * range maps), counts categorical frequencies, keeps view definitions and
 * gathers numeric statistics.
 */
public class DiscretizeDataSource extends DBDataSource implements DiscretizeInvoke {
  protected       String m_userSchemaName           = null;
  protected       String m_resultViewName           = null;
  protected       String m_attributeMapping;
  protected       String m_valueMapping;
  protected       boolean m_isTransactional         = false;
  protected       boolean m_bSingleMetric           = false;
  /*========================================================================
  * DM4J_INTERNAL
  *=======================================================================*/
  public     static class BinBound {
    public     int    m_binNumber;
    public     double m_lowerBound;
    public     double m_upperBound;
    BinBound(int binNumber, double lowerBound, double upperBound) {
      m_binNumber     = binNumber;
      m_lowerBound    = lowerBound;
      m_upperBound    = upperBound;
    }
  }


  /*========================================================================
  * prepareQtileDefinition 
  *
  * @param   query_SB
  * @param   bounds
  * @param   column_name
  * @param   column_mapped_name
  *=======================================================================*/
  protected   void   prepareQtileDefinition(StringBuffer query_SB,
      final BinBoundMap bounds,
      final String column_name,
      final String column_mapped_name) {
    // Keys are the bin numbers in single quotes, such as "'1'", and the values are the range
    // labels shown to the user.
    Hashtable map = new Hashtable();
    query_SB.append("( CASE ");
    final Vector aux = bounds.getBinBounds(column_name);
    final int maxFDCount = 2;
    DecimalFormat    numberFormat    = ((DecimalFormat)DecimalFormat.getNumberInstance());
    numberFormat.setGroupingUsed(true);
    numberFormat.setMaximumFractionDigits(maxFDCount);
    numberFormat.setMinimumFractionDigits(0);
    // First pass only widens the shared format so that every bound, low and high, is printed with
    // enough digits to tell bins apart; the second pass then uses that one format for all SQL
    // literals.
    for (int i = 0; i < aux.size(); i++) {
      BinBound bin = (BinBound)aux.elementAt(i);
      DM4JNumericFormat.AdjustFormat(bin.m_lowerBound, bin.m_upperBound, numberFormat);
    }
    for (int i = 0; i < aux.size(); i++) {
      final String curr     = String.valueOf(i+1);
      String       condition  = null;
      String       label     = null;
      query_SB.append("WHEN ");
      BinBound bin = (BinBound)aux.elementAt(i);
      // The WHEN branches are tested in order, so each middle bin needs only its upper bound;
      // lower values were already taken by earlier branches.
      if (i == 0) { //  first  
        // With three or more bins the first bin excludes its upper bound; with one or two it
        // includes it, so a value equal to the boundary falls into the first bin.
        if (aux.size() > 2) {  // over 2 elements 
          condition = " < " + DM4JNumericFormat.SQLFormat(bin.m_upperBound, numberFormat);
          label     = " < " + DM4JNumericFormat.format(bin.m_upperBound);
        }
        else {  //  2 elements only  add =
          condition = " <= " + DM4JNumericFormat.SQLFormat(bin.m_upperBound, numberFormat);
          label     = " <= " + DM4JNumericFormat.format(bin.m_upperBound);
        }
      }
      else if (i == aux.size()-1) {// last  
        condition = " > " + DM4JNumericFormat.SQLFormat(bin.m_lowerBound, numberFormat);
        label     = " > " + DM4JNumericFormat.format(bin.m_lowerBound);
      }
      else {
        String []aux_bnd = DM4JNumericFormat.SQLFormat(bin.m_lowerBound, bin.m_upperBound, numberFormat);
        label     = aux_bnd[0]+ " - " + aux_bnd[1];
        condition = " <= " + DM4JNumericFormat.SQLFormat(bin.m_upperBound, numberFormat);
      }
      query_SB.append(column_name + condition + " THEN " + curr);
      query_SB.append("\n");
      map.put(appendSingleQuotes(curr), label);
    }
    // There is no ELSE branch, so values matching no condition, including nulls, yield null under
    // the original column name as alias.
    query_SB.append(" end) " + column_name);
    setMapCategorytoRange(getAttributeRow(column_mapped_name), map);
  }

  /*========================================================================
  * prepareQtileDefinitionTX 
  *
  * @param   bounds
  * @param   column_name
  * @param   column_mapped_name
  *=======================================================================*/
  private     void   prepareQtileDefinitionTX(final BinBoundMap bounds,
      final String column_name,
      final String column_mapped_name) {
    // Transactional variant: only the label map is built, since no CASE expression is produced;
    // labels always use the strict "<" form for the first bin whatever the bin count.
    Hashtable map = new Hashtable();
    final Vector aux = bounds.getBinBounds(column_name);
    for (int i = 0; i < aux.size(); i++) {
      final String curr     = String.valueOf(i+1);
      String       label    = null;
      BinBound bin = (BinBound)aux.elementAt(i);
      if (i == 0) { //  first  
        label = " < " + DM4JNumericFormat.format(bin.m_upperBound);
      }
      else if (i == aux.size()-1) {// last  
        label = " > " + DM4JNumericFormat.format(bin.m_lowerBound);
      }
      else {
        label = DM4JNumericFormat.format(bin.m_lowerBound) + " - " + DM4JNumericFormat.format(bin.m_upperBound);
      }
      map.put(appendSingleQuotes(curr), label);
    }
    setMapCategorytoRange(getAttributeRow(column_mapped_name), map);
  }

  /*========================================================================
  * prepareEqWidthDefinition 
  *
  * @param   query_SB
  * @param   bounds
  * @param   column_name
  * @param   column_mapped_name
  *=======================================================================*/
  protected   void   prepareEqWidthDefinition(StringBuffer query_SB,
      final BinBoundMap bounds,
      final String column_name,
      final String column_mapped_name) {
    Hashtable map = new Hashtable();
    query_SB.append("( CASE ");
    final Vector aux = bounds.getBinBounds(column_name);
    final int maxFDCount = 2;
    DecimalFormat    numberFormat    = ((DecimalFormat)DecimalFormat.getNumberInstance());
    numberFormat.setGroupingUsed(true);
    numberFormat.setMaximumFractionDigits(maxFDCount);
    numberFormat.setMinimumFractionDigits(0);
    for (int i = 0; i < aux.size(); i++) {
      final String curr      = String.valueOf(i+1);
      String       condition  = null;
      String       label     = null;
      query_SB.append("WHEN ");
      BinBound bin = (BinBound)aux.elementAt(i);
      // Equal-width bins are half-open: lower bound included, upper bound excluded, with the lower
      // limit of a middle bin taken from the previous bin's upper bound.
      if (i == 0) { //  first  
        // A single bin is formatted without the shared format object; otherwise its bound is
        // formatted together with the next upper bound so both literals get matching precision.
        if (aux.size() == 1) {  // only one element 
          condition = " < " + DM4JNumericFormat.SQLFormat(bin.m_upperBound);
        }
        else {
          BinBound bin_next = (BinBound)aux.elementAt(1);
          String []aux_bnd = DM4JNumericFormat.SQLFormat(bin.m_upperBound, bin_next.m_upperBound, numberFormat);
          condition = " < " + aux_bnd[0]; 
        }
        label     = " < " + DM4JNumericFormat.format(bin.m_upperBound);
      }
      else if (i == aux.size()-1) //  last  
      {
        condition = " >= " + DM4JNumericFormat.SQLFormat(bin.m_lowerBound, numberFormat);
        label     = " >= " + DM4JNumericFormat.format(bin.m_lowerBound);
      }
      else {
        BinBound bin_prv =  (BinBound)aux.elementAt(i-1);
        String []aux_bnd = DM4JNumericFormat.SQLFormat(bin_prv.m_upperBound,bin.m_upperBound, numberFormat);
        condition = " >= " + aux_bnd[0] + " AND " + column_name + " < " + aux_bnd[1];
        label     = DM4JNumericFormat.format(bin_prv.m_upperBound) +  " - " + DM4JNumericFormat.format(bin.m_upperBound);
      }
      query_SB.append(column_name + condition + " THEN " + curr);
      query_SB.append("\n");
      map.put(appendSingleQuotes(curr), label);
    }
    // Values below nothing and nulls fall into the explicit ELSE and become null.
    query_SB.append("else null end) " + column_name);
    setMapCategorytoRange(getAttributeRow(column_mapped_name), map);
  }

  /*========================================================================
  * prepareEqWidthDefinitionTX 
  *
  * @param   bounds
  * @param   column_name
  * @param   column_mapped_name
  *=======================================================================*/
  private     void   prepareEqWidthDefinitionTX(final BinBoundMap bounds,
      final String column_name,
      final String column_mapped_name) {
    Hashtable map = new Hashtable();
    final Vector aux = bounds.getBinBounds(column_name);
    for (int i = 0; i < aux.size(); i++) {
      final String curr     = String.valueOf(i+1);
      String       label    = null;
      BinBound bin = (BinBound)aux.elementAt(i);
      if (i == 0) { //  first  
        label = " < " + DM4JNumericFormat.format(bin.m_upperBound);
      }
      else if (i == aux.size()-1) // last  
      {
        label = " >= " + DM4JNumericFormat.format(bin.m_lowerBound);
      }
      else {
        BinBound bin_prv =  (BinBound)aux.elementAt(i-1);
        label     = DM4JNumericFormat.format(bin_prv.m_upperBound)  + " - " + DM4JNumericFormat.format(bin.m_upperBound);
      }
      map.put(appendSingleQuotes(curr), label);
    }
    setMapCategorytoRange(getAttributeRow(column_mapped_name), map);
  }

  /*========================================================================
  * appendSingleQuotes 
  *
  * @param   input
  *
  * @return  String
  *=======================================================================*/
  public static  String appendSingleQuotes(String input) {
    // Wraps the value in single quotes without escaping any quote inside it; e.g. "3" becomes
    // "'3'".
    return new StringBuffer("'"+input+"'").toString();
  }


  /*========================================================================
  * getCategoricAttributeFrequency 
  *
  * @param   conn
  * @param   index
  * @param   attributeName
  * @param   viewLocation
  *
  * @return  int[]
  *=======================================================================*/
  public int[]  getCategoricAttributeFrequency(final Connection conn, final int index, final String attributeName, final String viewLocation)  {
    // In transactional multi-metric mode the attribute lives as rows of a name/value pair, so
    // counting goes through the TX variant that filters on the attribute name.
    if (m_isTransactional == true && m_bSingleMetric == false) {
      return getCategoricAttributeFrequencyTX(conn, index, attributeName, viewLocation);
    }

    // The two fragments are formatted separately and joined, so {0} is the quoted column name and
    // {1} the view; rows come back most frequent first.
    String qrs[] = {"select {0} DISPLAY_NAME, count(*) FREQUENCY ", "from {1} group by {0} order by FREQUENCY desc"};
    String attrsParam = attributeName;
    attrsParam = new StringBuffer("\"" + getColumnName(attrsParam) + "\"").toString();
    StringBuffer query_to_execute = new StringBuffer();
    for (int i = 0; i < qrs.length; i++) {
      String  aux_q     = qrs[i];
      query_to_execute.append(MessageFormat.format(aux_q,
            new String[]{attrsParam, viewLocation}));
    }
    final   Hashtable output      = new Hashtable();
    final   Vector    bins        = getBinBounds(index);
    final   int       sizeOfbins  = bins.size();
    // One slot per bin plus a final slot for the "other" category, which collects every value not
    // listed in any bin.
    final   int []frequency       = new int[sizeOfbins + 1];
    PreparedStatement  numeric_stmnt = null;
    try  {
      numeric_stmnt = conn.prepareStatement(query_to_execute.toString());
      ResultSet curs = numeric_stmnt.executeQuery();
      while( curs.next() == true)   {
        String  categoric_display = curs.getString("DISPLAY_NAME");
        // A null category is counted under the localized null label, so it only lands in a bin
        // whose values contain that same label; otherwise it goes to "other".
        if (categoric_display == null) {
          categoric_display = ResourceUtilities.getUILabel("HISTOGRAM_NULL_VALUE");
        }
        final int int_frequency = curs.getInt("FREQUENCY"); 
        boolean   found         = false;
        for (int i = 0; i < sizeOfbins; i++) {
          final CategoricBin aux_bin = (CategoricBin)bins.elementAt(i);
          // The inner loop stops on the first match and the outer loop breaks right after, so a
          // value listed in several bins is counted only in the lowest-numbered one.
          for (int j = 0; j < aux_bin.values.size() && found == false; j++) {
            if (0 == categoric_display.compareTo((String)aux_bin.values.elementAt(j))){
              found = true;
            }
          }
          if (found == true) {
            frequency[i] += int_frequency;
            break;
          }
        }
        if (found == false) {//  if  not in one of categories goes into the other category
          frequency[sizeOfbins] += int_frequency;
        }

      }
      for (int i = 0; i < sizeOfbins; i++) {
        output.put(new Integer(i), (CategoricBin)bins.elementAt(i));
      }
      String otherLabel = ResourceUtilities.getUILabel("HISTOGRAM_OTHER");
      Vector otherValues = getOther(bins, index);
      output.put(new Integer(sizeOfbins), new CategoricBin(otherLabel, otherValues));
    }
    catch (Exception ex) {
      output.clear();
    }
    finally {
      try {
      // If prepareStatement itself failed the statement is still null; the resulting exception is
      // swallowed here.
      numeric_stmnt.close();
      }
      catch (Exception ignored_IO) {
      }
    }
    // Only reached empty after an exception, since on success the "other" entry is always added.
    if (output.isEmpty() == true)  {
      return null;
    }
    setDisplayNames(index, output);
    setNumberOfBins(index, sizeOfbins);
    setBinType(index,getBinType(index), sizeOfbins);
    return frequency;
  }

  /*========================================================================
  * getCategoricAttributeFrequencyTX 
  *
  * @param   conn
  * @param   index
  * @param   attributeName
  * @param   viewLocation
  *
  * @return  int[]
  *=======================================================================*/
  private int[]  getCategoricAttributeFrequencyTX(final Connection conn, final int index, final String attributeName, final String viewLocation)  {
    String q =
      "SELECT {0} DISPLAY_NAME, COUNT(*) FREQUENCY FROM {1} WHERE {2}={3} GROUP BY {0} order by FREQUENCY desc";
    // the attribute name is bound as a statement parameter
    String query_to_execute = MessageFormat.format(q, new String[]{
                                                       "\""+ m_valueMapping + "\"",
                                                       viewLocation,
                                                       "\""+ m_attributeMapping + "\"",
                                                       "?"});
    final   Hashtable output      = new Hashtable();
    final   Vector    bins        = getBinBounds(index);
    final   int       sizeOfbins  = bins.size();
    final   int []frequency       = new int[sizeOfbins + 1];
    PreparedStatement  numeric_stmnt = null;
    try  {
      numeric_stmnt = conn.prepareStatement(query_to_execute);
      numeric_stmnt.setString(1, attributeName);
      ResultSet curs = numeric_stmnt.executeQuery();
      while( curs.next() == true)   {
        String  categoric_display = curs.getString("DISPLAY_NAME");
        if (categoric_display == null) {
          categoric_display = ResourceUtilities.getUILabel("HISTOGRAM_NULL_VALUE");
        }
        final int int_frequency = curs.getInt("FREQUENCY"); 
        boolean   found         = false;
        for (int i = 0; i < sizeOfbins; i++) {
          final CategoricBin aux_bin = (CategoricBin)bins.elementAt(i);
          for (int j = 0; j < aux_bin.values.size() && found == false; j++) {
            if (0 == categoric_display.compareTo((String)aux_bin.values.elementAt(j))){
              found = true;
            }
          }
          if (found == true) {
            frequency[i] += int_frequency;
            break;
          }
        }
        if (found == false) {//  if  not in one of categories goes into the other category
          frequency[sizeOfbins] += int_frequency;
        }
      }
      for (int i = 0; i < sizeOfbins; i++) {
        output.put(new Integer(i), (CategoricBin)bins.elementAt(i));
      }
      String otherLabel = ResourceUtilities.getUILabel("HISTOGRAM_OTHER");
      Vector otherValues = getOther(bins, index);
      output.put(new Integer(sizeOfbins), new CategoricBin(otherLabel, otherValues));
    }
    catch (Exception ex) {
      output.clear();
    }
    finally {
      try {
        numeric_stmnt.close();
      }
      catch (Exception ignored_IO) {
      }
    }
    if (output.isEmpty() == true)  {
      return null;
    }
    setDisplayNames(index, output);
    setNumberOfBins(index, sizeOfbins);
    setBinType(index, getBinType(index), sizeOfbins);
    return frequency;
  }


  /*========================================================================
  * getViewDefinition 
  *
  * @param   index
  *
  * @return  StringBuffer
  *=======================================================================*/
  public StringBuffer getViewDefinition(int index) {
    return (StringBuffer)getData(COLUMN_NAMES.VIEW_DEFN,index);
  }
  public void setViewDefinition(int index, StringBuffer sb) {
    setData(COLUMN_NAMES.VIEW_DEFN, index, sb);
  }
  /**
   * In transactional multi-metric mode the attribute's stored bin boundaries are dropped along
   * with its view definition.
   */
  public void clearViewDefiniton(int index) {
    setViewDefinition(index, null);
    if (m_isTransactional == true && m_bSingleMetric == false)
      removeNumericAttributeFromBinBoundary(getAttributeName(index));

  }


  /*========================================================================
  * getSingleNumericAttributeViewDefinition 
  *
  * @param   conn
  * @param   index
  * @param   askForOpenEnded
  *
  * @return  StringBuffer
  *=======================================================================*/
  public StringBuffer getSingleNumericAttributeViewDefinition(Connection conn, int index, boolean askForOpenEnded) {
    // Stays null if building the definition fails; the stored view definition is then reset to
    // null as well.
    StringBuffer va = null;
    try {
      Vector  itemV = new Vector(); 
      String  att_Name = getAttributeName(index);
      itemV.add(att_Name);
      va = createNumericOpenEndedViewDefinition(itemV,
          new int[]{index},
          getSampledDataLocation(),
          m_userSchemaName,
          m_resultViewName,
          askForOpenEnded);
      setViewDefinition(index, va);
    }
    catch (Exception ex) {
      setViewDefinition(index, null);
    }
    return va;
  }


  public Hashtable getDisplayNames(int attributeID)
  {
    return (Hashtable) getData(COLUMN_NAMES.DISPLAY_NAMES, attributeID);
  }
  public void      setDisplayNames(int attributeID, Hashtable displayNames)
  {
    setData(COLUMN_NAMES.DISPLAY_NAMES, attributeID, displayNames);
  }

    
  /*========================================================================
  * addNumericStats 
  *
  * @param   checkedItems
  * @param   attributeLocationByName
  * @param   viewLocation
  *=======================================================================*/
  public void addNumericStats(Vector checkedItems, 
                                  Hashtable attributeLocationByName, 
                                  String viewLocation) {
    // Nothing to compute for a null or empty selection, and no connection is opened.
    if (checkedItems == null || checkedItems.isEmpty() == true) {
      return;
    }
    Connection  conn = null;
    try {
      conn = DM4JConnectionManager.getDbConnection();
      // Errors from either branch are swallowed; the connection is still closed in the finally
      // block.
      if (m_isTransactional == true && m_bSingleMetric == false) {
        addNumericStatsTX(conn, attributeLocationByName, viewLocation);
      }
      else {
        addNumericStats2D(conn, checkedItems, attributeLocationByName, viewLocation);
      }
    }
    catch (Exception ex) {
    }
    finally {
      try {
        if (conn != null) {
          conn.close();
        }
      }
      catch ( Exception ex) {
        //  any major exceptions - leave as is 
        ex.printStackTrace();
      }
    }
  }

  /*========================================================================
  * addNumericStatsTX 
  *
  * @param   conn
  * @param   attributeLocationByName
  * @param   viewLocation
  *=======================================================================*/
  protected   void   addNumericStatsTX(Connection conn, 
                                           Hashtable attributeLocationByName, 
                                           String viewLocation) {
    // One grouped query returns the statistics of every attribute in the name/value view; with no
    // view given the sampled data location is used.
    String query = MessageFormat.format(new String("SELECT {0} ANAME, count("+"{1}"+") as N, count(distinct {1}) as D, count(*) as T, MIN("+"{1}"+") MINV, MAX("+"{1}"+") MAXV, AVG("+"{1}"+") AVGV, VARIANCE("+"{1}"+") as Variance from {2} group by {0}"),
                                        new String[] { "\""+m_attributeMapping+"\"", 
                                                       "\""+m_valueMapping + "\"", 
                                                       (viewLocation == null ? getSampledDataLocation() : viewLocation)
                                                     });
    Statement   stmnt = null;
    ResultSet set = null;
    try {
      stmnt = conn.createStatement();
      set = stmnt.executeQuery(query);
      while (set.next() == true) {
        String attributeName = set.getString("ANAME");
        Integer i = (Integer)attributeLocationByName.get(attributeName);
        // Rows for attributes not in the lookup table are skipped, so only known attribute
        // positions are written.
        if (i == null)  continue;
        int totalValues = set.getInt("N");
        setData(COLUMN_NAMES.TOTAL, i, new Integer(totalValues));
        int distinctValues = set.getInt("D");
        setData(COLUMN_NAMES.DISTINCT, i, new Integer(distinctValues));
        int tValues = set.getInt("T");
        // Missing share is the fraction of rows whose value is null, e.g. T=200 and N=150 gives
        // 0.25; a group always has at least one row, so T is never zero here.
        setData(COLUMN_NAMES.MISSING_PERCENT, i, new Double((double)(tValues-totalValues)/tValues));

        double maxDouble = set.getDouble("MAXV");
        setData(COLUMN_NAMES.MAX,    i, new Double(maxDouble));
        maxDouble = set.getDouble("MINV");
        setData(COLUMN_NAMES.MIN,    i, new Double(maxDouble));
        maxDouble = set.getDouble("AVGV");
        setData(COLUMN_NAMES.AVG,    i, new Double(maxDouble));
        double var = set.getDouble("Variance");
        setData(COLUMN_NAMES.VAR,    i, new Double(var));
        // Standard deviation is the square root of the variance read from the database; a null
        // variance reads as 0 and gives 0.
        double std_dev = Math.sqrt(var);
        setData(COLUMN_NAMES.STDDEV, i, new Double(std_dev));
      }
    }
    catch (Exception ex) {
      // bad query
    }
    finally {
      try {
      // If the statement could not be created the result set is null and the close fails, which is
      // swallowed; if the result set fails to close, the statement is left open.
      set.close();
      stmnt.close();
      }
      catch (Exception ignored_IO) {}
    }
  }

}
