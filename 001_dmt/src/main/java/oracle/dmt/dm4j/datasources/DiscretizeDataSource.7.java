package oracle.dmt.dm4j.datasources;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.odm.binning.Bin;
import oracle.dmt.odm.binning.BinningType;
import oracle.dmt.odm.binning.DM4JTransformation;
import oracle.jdbc.OraclePreparedStatement;

public class DiscretizeDataSource extends DBDataSource
  implements DiscretizeInvoke {

  /**
   * Complex data structure of the sampled input data.
   */
  protected ComplexDataStructure m_sampledInputCDS;


  protected String m_numericalDiscretizationTableName = null;
  protected String m_categoricalDiscretizationTableName = null;
  protected String m_userSchemaName = null;
  protected String m_attributeMapping;
  protected String m_valueMapping;
  protected String m_seqIdMapping;
  protected boolean m_isTransactional = false;
  protected boolean m_bSingleMetric = false;
  protected StringBuffer m_txSampledViewDefinition;
  DiscretizationLDSDataSource m_lds;
  
   /**
   * Bounds of a single bin.
   */
  public static class BinBound
  {
    public int m_binNumber;
    public double m_lowerBound;
    public double m_upperBound;    
    
    BinBound(int binNumber, double lowerBound, double upperBound)
    {
      m_binNumber = binNumber;
      m_lowerBound = lowerBound;
      m_upperBound = upperBound;
    }
    
  }
  
  /**
   * Writes one row per bin of each selected attribute into the numeric boundary table. Returns at
   * once for a null or empty row list, and skips attributes whose bounds are null. Exceptions on
   * single rows and on the whole batch are swallowed.
   */
  private void populateGroupNumericBinBoundaries(Connection conn, int []rows, String boundaryTableName, String schema_name) throws SQLException
  {
    if(rows == null || rows.length == 0)
      return;
    // The statement has six placeholders, filled in order as column name, lower bound, upper
    // bound, one-based bin number, type and label.
    String insertStmt = MessageFormat.format("INSERT INTO {0}.{1} VALUES ( ?,?,?,?,?,?)",new String[] { 
            schema_name, boundaryTableName
           });
    PreparedStatement pstmt = null;
    boolean autoCommit = true;
    boolean rowsWritten = false;
    try
    {  
      // The current auto-commit mode is saved so it can be restored in the finally block.
      autoCommit = conn.getAutoCommit();
      conn.setAutoCommit(false);
      pstmt = conn.prepareStatement(insertStmt);
      
      ((OraclePreparedStatement)pstmt).setExecuteBatch(100);
      
      for(int row = 0; row < rows.length; row++)
      {
        String cdsAttrName = getAttributeName(rows[row]);        
        Vector bounds = this.getBinBounds(rows[row]);
        if(bounds == null)
         continue;
        
        Bin[] g_bounds = (Bin[])bounds.toArray(new Bin[bounds.size()]);
        for( int i = 0; i < g_bounds.length; i++ )
        {
          double lowerBound = g_bounds[i].getLowerBound();
          double upperBound = g_bounds[i].getUpperBound();
          int binNumber = g_bounds[i].getBinNumber();
          
          // The label is the lower bound alone for a degenerate bin, or "lower - upper" when the
          // bounds differ, for example "1.0 - 5.5".
          StringBuffer binLabel = new StringBuffer(String.valueOf(lowerBound));
          if( lowerBound < upperBound )
            binLabel.append(" - "+String.valueOf(upperBound));          
          
          int index = 1;
          String type="T";
          // A failure on one row is ignored, and the loop goes on with the next bin.
          try {
            pstmt.setString(index++,cdsAttrName);
            // lower bounds below the smallest positive float are clamped to it
            if(lowerBound < 1.401298464324817e-45)
              lowerBound = 1.401298464324817e-45;   
            pstmt.setDouble(index++,(double)lowerBound);
            pstmt.setDouble(index++,(double)upperBound);
            //bin number should be one based.
            pstmt.setInt(index++,binNumber+1);
            pstmt.setString(index++,type);
            pstmt.setString(index++,binLabel.toString());
            rowsWritten = true;
            pstmt.executeUpdate();               
          }
          catch(Exception e) {
          }          
        }
      }
      // The batch is sent and the transaction committed only on this branch; the flag is set to
      // true before every executeUpdate, so this branch runs only when no row was prepared.
      if( rowsWritten == false)
      {
        // Send the remaining parameters.
        ((OraclePreparedStatement)pstmt).sendBatch();  
        // Commit.
        conn.commit();  
      }  
    }
    catch(Exception e)
    {
    }
    finally
    {        
      // The caller's auto-commit mode is put back whether the inserts succeeded or not.
      conn.setAutoCommit(autoCommit);
      if(pstmt != null)
       pstmt.close();
    } 
  }  
  
  /**
   * Writes one boundary row with the bin number taken as given, unlike insertBounds, which adds
   * one.
   */
  private void insertBoundsQtile(PreparedStatement pstmt, String attrName, double lower, double upper, int bin, StringBuffer binLabel)
  {
    // rows whose lower bound is not above the smallest positive float are skipped
    if ( lower <= 1.401298464324817e-45 )
        return;
    
    String type="T";
    int index = 1;
    try {
      pstmt.setString(index++,attrName);
      pstmt.setDouble(index++,(double)lower);
      pstmt.setDouble(index++,(double)upper);
      pstmt.setInt(index++,bin);
      pstmt.setString(index++,type);
      pstmt.setString(index++,binLabel.toString());
                
      pstmt.execute();      
    }
    catch(Exception e) {
    }    
  }
  
  /**
   * Writes one boundary row, turning the zero-based bin number into a one-based one. Any exception
   * is swallowed.
   */
  private void insertBounds(PreparedStatement pstmt, String attrName, double lower, double upper, int bin, StringBuffer binLabel)
  {
    String type="T";
    int index = 1;
    try {
      pstmt.setString(index++,attrName);
      pstmt.setDouble(index++,(double)lower);
      pstmt.setDouble(index++,(double)upper);
      pstmt.setInt(index++,bin+1);
      pstmt.setString(index++,type);
      pstmt.setString(index++,binLabel.toString());
      // bin number is stored one based
      pstmt.execute();      
    }
    catch(Exception e) {
    }    
  }  
 
 /**
  * Deletes every boundary row for one attribute from the numeric boundary table. Failures are
  * swallowed, and the connection is always closed.
  */
 private void removeNumericAttributeFromBinBoundary(String attrName)
 {
   Connection conn = null;  
   try    
   {
    conn = DM4JConnectionManager.getDbConnection();
    
    String boundaryTableName = "\""+m_userSchemaName+"\".\""+m_numericalDiscretizationTableName +"\"";
   
    StringBuffer str = new StringBuffer("DELETE FROM " + boundaryTableName +" WHERE \n");
     
    // should replace "'" with "''"
    String attrName2 = attrName;
    try
    {
         // Single quotes are doubled so a name such as O'Neil becomes O''Neil inside the SQL
         // literal. If the replacement fails, the name is used unchanged.
         attrName2 = TransformsDirector.getReplacedString(attrName, "'", "''");
    }
    catch(Exception e)
    {
    }
    
    StringBuffer keys = new StringBuffer("COLUMN_NAME = '"+attrName2+"'") ;
    str.append(keys);
    DM4JTransformation.removeAttributesFromBinBoundaryTable(conn, str.toString()); 
   
   } catch(Exception e1)
   {
  } finally  
 { 
   try 
   {  
    if(conn != null)
    conn.close();           
   } catch (Exception e2) 
   { 
    e2.printStackTrace();   
   }
 } 
}  
  
    
  /**
   * Builds the CREATE VIEW text for transactional data. A value gets, in order: its open-range
   * numeric bin; else an exact match on a category value, a bin lower bound or the top bin's upper
   * bound; else the attribute's null-category group; else the raw value. A matched group of 0,
   * which comes from the numeric tables' bin 1 rows, becomes NULL.
   */
  StringBuffer createTXViewDefinition( String sampled, String schema, String view )
  {
    String boundaryTableName = "\""+m_userSchemaName+"\".\""+m_numericalDiscretizationTableName +"\"";
    String categoricalBinTableName = "\""+m_userSchemaName+"\".\""+m_categoricalDiscretizationTableName+"\"";

    // The numeric ranges use strict inequalities and skip rows whose lower and upper bounds are
    // equal, so values that sit exactly on a boundary are resolved by the equality join further
    // down.
    String stmt[] = new String[] {
        "CREATE VIEW ",schema,".",view," AS SELECT ","\n",
        "/*+ PQ_DISTRIBUTE(tm BROADCAST, NONE) NO_MERGE(tm) NO_MERGE(bm) SWAP_JOIN_INPUTS(bm) USE_HASH(bm tm) */ ","\n",
        "tm.id ",'"'+m_seqIdMapping+'"',
        ",tm.cn ",'"'+m_attributeMapping+'"',", ","\n",
        "CASE WHEN tm.b IS NOT NULL THEN tm.b ELSE CASE WHEN bm.b IS NULL THEN tm.nv ","\n",
        "ELSE CASE WHEN bm.b != 0 THEN bm.b ELSE NULL END END END ","\n",
        '"'+m_valueMapping+'"'," FROM (SELECT ",
        "/*+ PQ_DISTRIBUTE(tn BROADCAST, NONE) NO_MERGE(tn) NO_MERGE(bn) SWAP_JOIN_INPUTS(bn) USE_HASH(bn tn) */ ","\n",
                "tn.id,tn.cn,tn.nv,CASE WHEN tn.b IS NOT NULL THEN tn.b ELSE bn.b END b ","\n",
        "FROM (","\n",
        "SELECT /*+ PARALLEL(tr) PQ_DISTRIBUTE(tr BROADCAST, NONE) NO_MERGE(tr) NO_MERGE(br) SWAP_JOIN_INPUTS(br) USE_HASH(br tr) */ ","\n",
        "tr.",'"'+m_seqIdMapping+'"'," id,tr.",'"'+m_attributeMapping+'"'," cn,tr.",
        '"'+m_valueMapping+'"'," nv,br.b FROM ","\n",
        sampled," tr ","\n",
        "LEFT OUTER JOIN (","\n",
                    "SELECT /*+ PARALLEL(n) */ column_name c, lower_boundary l,upper_boundary u,bin_id b ","\n",
                    " FROM ",boundaryTableName," n ","\n",  
                    "WHERE lower_boundary != upper_boundary) br ","\n",                                    
        "ON tr.",'"'+m_attributeMapping+'"'," = br.c AND tr.",'"'+m_valueMapping+'"'," > br.l AND tr.",'"'+m_valueMapping+'"'," < br.u) tn ","\n",
        "LEFT OUTER JOIN (SELECT /*+ PARALLEL(c) */ column_name c,category_value n,group_id b ","\n",
                 " FROM ",categoricalBinTableName," c ","\n", 
                 "WHERE category_value IS NOT NULL ","\n",
                 "UNION ALL ","\n",
                 "SELECT /*+ PARALLEL(n) */ column_name c,lower_boundary n,bin_id b ","\n",
                 " FROM ",boundaryTableName," n ","\n",
                 "WHERE lower_boundary != upper_boundary ","\n",
        "UNION ALL ","\n",
                 "SELECT column_name c,upper_boundary n,bin_id b FROM (","\n",
                                            "SELECT /*+ PARALLEL(n) */ n.*,MAX(bin_id) OVER (PARTITION BY column_name) max_bin ","\n",
                                            " FROM ",boundaryTableName," n ","\n",
                                            ") ","\n",
                                 "WHERE bin_id = max_bin) bn ON tn.cn = bn.c AND tn.nv = bn.n) tm LEFT OUTER JOIN (SELECT /*+PARALLEL(c) */ " ,"\n",
                 "column_name c,group_id b ","\n",
                 " FROM ",categoricalBinTableName," c ","\n",
                 "WHERE category_value IS NULL ","\n",
                 "UNION ALL SELECT /*+ PARALLEL(n) */ column_name c,0 b ","\n",
                 " FROM ",boundaryTableName," n ","\n",
                 "WHERE bin_id = 1) bm ON tm.cn = bm.c ","\n"};
    StringBuffer buf = new StringBuffer();
    
    for (int i = 0; i < stmt.length; i++)
    {
      buf.append(stmt[i]);
    }
    
    return buf;   
  }

  /**
   * Rebuilds the boundary rows for the selected attributes, then adds a definition for each
   * attribute with more than one bin to m_txSampledViewDefinition. Any failure is swallowed, and
   * the field is returned as it stands.
   */
  protected StringBuffer createNumericOpenEndedViewDefinitionTX(Vector attributes, 
                   int[] attr_rows, String scrName,
                   String schema, boolean needReplace)
  {
    Connection conn = null;  
    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      
      // The old rows are removed first so the inserts that follow do not duplicate bins already
      // stored for these attributes.
      if(needReplace)
       // if column_name will be updated, all instances will be deleted if existed.
       this.cleanBinBoundary(conn, "\""+m_userSchemaName+"\".\""+m_numericalDiscretizationTableName +"\"", attr_rows);
      this.populateGroupNumericBinBoundaries(conn, attr_rows,m_numericalDiscretizationTableName, m_userSchemaName);      
   
      int length_of_count = attributes.size();
      DiscretizeDataSource.BinBoundMap	map = new DiscretizeDataSource.BinBoundMap( length_of_count );
      Hashtable bintypes = new Hashtable();
      for(int row = 0; row < attr_rows.length; row++)
      {
        String cdsAttrName = getAttributeName(attr_rows[row]);
        bintypes.put(cdsAttrName, getBinningType(attr_rows[row]));
        Vector bounds = this.getBinBounds(attr_rows[row]);
        if(bounds == null || bounds.size() == 0)
         continue;
        
        Bin[] g_bounds = (Bin[])bounds.toArray(new Bin[bounds.size()]);
        for( int i = 0; i < g_bounds.length; i++ )
        {
          int binNumber = g_bounds[i].getBinNumber();
          double lowerBound = g_bounds[i].getLowerBound();
          double upperBound = g_bounds[i].getUpperBound();
        
          // Map keys are the attribute names in double quotes, so lookups below must quote the
          // name the same way.
          map.addBinBound('"'+cdsAttrName+'"', new DiscretizeDataSource.BinBound( binNumber, lowerBound, upperBound ));          
        }        
      }
      
      for (int i = 0; i < length_of_count; i++)
      {
        String attribute = (String)attributes.elementAt(i);
        String name = '"'+attribute+'"';
        // This throws a NullPointerException when the attribute is not among attr_rows, but the
        // size check runs first, and unmapped attributes have no bins, so type is read only for
        // attributes that were mapped.
        BinningType type = (BinningType) bintypes.get((String)attributes.elementAt(i));
        // process the columns which include more than 1 records
        if( false == map.isEmpty(name) && map.size(name) > 1) 
        {
          if( type.equal(BinningType.QTILE ))
            prepareQtileDefinitionTX(map, name, attribute);
          else
            prepareEqWidthDefinitionTX(map, name, attribute);
        }                  
        // other columns are skipped here
      }
      map.clear();      
    }catch(Exception e)
    { 
    }
    finally
    {
      if (conn != null)
      {
        try
        {
          conn.close();
        }
        catch (Exception e2)
        {
          e2.printStackTrace();
        }
      }
    }
    
    return m_txSampledViewDefinition;  
  }

  /**
   * Same as createNumericOpenEndedViewDefinitionTX, but it builds the label form of the
   * definitions.
   */
  protected StringBuffer createNumericOpenEndedViewDefinitionLabelsTX(Vector attributes, int[] attr_rows, String scrName, String schema, boolean needReplace) {
	    Connection conn = null;  
	    try {
	      conn = DM4JConnectionManager.getDbConnection();
	      
	      if(needReplace) {
	       // if column_name will be updated, all instances will be deleted if existed.
	       this.cleanBinBoundary(conn, "\"" + this.m_userSchemaName + "\".\"" + this.m_numericalDiscretizationTableName + "\"", 
	       														 attr_rows);
	      }
	      this.populateGroupNumericBinBoundaries(conn, attr_rows, this.m_numericalDiscretizationTableName, m_userSchemaName);      
	   
	      int length_of_count = attributes.size();
	      DiscretizeDataSource.BinBoundMap	map = new DiscretizeDataSource.BinBoundMap( length_of_count );
	      Hashtable bintypes = new Hashtable();
	      for(int row = 0; row < attr_rows.length; row++) {
	        String cdsAttrName = getAttributeName(attr_rows[row]);
	        bintypes.put(cdsAttrName, getBinningType(attr_rows[row]));
	        Vector bounds = this.getBinBounds(attr_rows[row]);
	        if(bounds == null || bounds.size() == 0)
	         continue;
	        
	        Bin[] g_bounds = (Bin[]) bounds.toArray(new Bin[bounds.size()]);
	        for( int i = 0; i < g_bounds.length; i++ )
	        {
	          int binNumber = g_bounds[i].getBinNumber();
	          double lowerBound = g_bounds[i].getLowerBound();
	          double upperBound = g_bounds[i].getUpperBound();
	        
	          map.addBinBound('"'+cdsAttrName+'"', new DiscretizeDataSource.BinBound( binNumber, lowerBound, upperBound ));          
	        }        
	      }
	      
	      for (int i = 0; i < length_of_count; i++)
	      {
	        String attribute = (String)attributes.elementAt(i);
	        String name = '"'+attribute+'"';
	        BinningType type = (BinningType) bintypes.get((String)attributes.elementAt(i));
	        // process the columns which include more than 1 records
	        if( false == map.isEmpty(name) && map.size(name) > 1) 
	        {
	          if( type.equal(BinningType.QTILE ))
	            prepareQtileDefinitionLabelsTX(map, name, attribute);
	          else
	            prepareEqWidthDefinitionLabelsTX(map, name, attribute);
	        }                  
	        // other columns are skipped here
	      }
	      map.clear();      
	    }catch(Exception e)
	    { 
	    }
	    finally
	    {
	      if (conn != null)
	      {
	        try
	        {
	          conn.close();
	        }
	        catch (Exception e2)
	        {
	          e2.printStackTrace();
	        }
	      }
	    }
	    
	    return m_txSampledViewDefinition;  
	  }
  
  /**
   * Label mode takes priority; transactional data without a single metric goes to the TX builder.
   * Otherwise this builds a view over scrName with one select item per plain attribute, then
   * processes the selected complex attributes separately.
   */
  protected StringBuffer createNumericOpenEndedViewDefinition(Vector attributes, 
                   int[] attr_rows, String scrName, String schema, String view, boolean needReplace)
  {
    if (isLabels()) {
    	return createNumericOpenEndedViewDefinitionLabels(attributes, attr_rows, scrName, schema, view, needReplace);
    } else if(m_isTransactional && !m_bSingleMetric) {
      // The TX builder takes (scrName, schema) in those slots, so schema and view are passed where
      // it expects them.
      return createNumericOpenEndedViewDefinitionTX(attributes, attr_rows, schema, view, needReplace);
    }
    
    StringBuffer definition = new StringBuffer("CREATE VIEW "+schema+"."+view+" AS SELECT "+"\n");   
   
    int length_of_count = attributes.size();
    DiscretizeDataSource.BinBoundMap	map = new DiscretizeDataSource.BinBoundMap( length_of_count );
    Hashtable bintypes = new Hashtable();
    for(int row = 0; row < attr_rows.length; row++)
    {
      // Here the map keys use the column name rather than the attribute name, and the lookups
      // below must match that.
      String cdsAttrName = getColumnName(getAttributeName(attr_rows[row]));
      bintypes.put(cdsAttrName, getBinningType(attr_rows[row]));
      Vector bounds = this.getBinBounds(attr_rows[row]);
      if(bounds == null || bounds.size() == 0)
       continue;
      
      Bin[] g_bounds = (Bin[])bounds.toArray(new Bin[bounds.size()]);
      for( int i = 0; i < g_bounds.length; i++ )
      {
        int binNumber = g_bounds[i].getBinNumber();
        double lowerBound = g_bounds[i].getLowerBound();
        double upperBound = g_bounds[i].getUpperBound();
      
        map.addBinBound('"'+cdsAttrName+'"', new DiscretizeDataSource.BinBound( binNumber, lowerBound, upperBound ));          
      }        
    }
    
    // split the attributes into complex (transactional) and plain ones
    Vector<String> complexAttrs = new Vector<String>();
    Vector<String> plainAttrs = new Vector<String>();
    for( int i = 0; i < length_of_count; i++ )
    {
      String attrName = (String)attributes.elementAt(i);
      // With no LDS, every attribute counts as plain.
      String complexAttr = m_lds == null ? null : m_lds.getComplexAttributeInfo(attrName);
      if(complexAttr != null)
      {
        complexAttrs.add(attrName);
      }
      else
      {
        plainAttrs.add(attrName);
      }
    }

    for( int i = 0; i < plainAttrs.size(); i++ )
    {
      String attribute = plainAttrs.elementAt(i);
      String name = '"'+getColumnName(attribute)+'"';
      BinningType type = (BinningType) bintypes.get(getColumnName(attribute));
      // An attribute without bins is selected unchanged.
      if( map.isEmpty(name) )
      {
        definition.append(name);
      }
      else if(map.size(name) == 1)
      {  
        definition.append("( CASE ");
        definition.append("WHEN ");
        definition.append(name);
        definition.append(" is not null then 1 end) " + name);
        String str = ResourceUtilities.getUILabel("HISTOGRAM_NOT_NULL");
        Hashtable dic = new Hashtable();
        dic.put(appendSingleQuotes("1"), str);
        int rowIdx = this.getAttributeRow(attribute) ;
        this.setMapCategorytoRange(rowIdx, dic);
      }
      else if( type.equal(BinningType.QTILE ))
        prepareQtileDefinition(definition, map, name, attribute);
      else
        prepareEqWidthDefinition(definition, map, name, attribute);
      // The comma goes only between items, so the last select item has none before FROM.
      if( i < plainAttrs.size()-1 )
        definition.append(",");
      definition.append("\n");        
    }    
    
    definition.append(" FROM " + scrName);
    for(int i = 0; i < complexAttrs.size(); i++)
    {
      String attrName = complexAttrs.elementAt(i);
      // Complex attributes that are not among the selected rows are skipped.
      if(false == this.isSelected(attr_rows, this.getAttributeRow(attrName))) continue;

      String complexAttr = m_lds.getComplexAttributeInfo(attrName);
      if( complexAttr != null )
      {
        TXColumn m_cdsColumn = m_sampledInputCDS.getTXColumn(complexAttr);
        if( m_cdsColumn != null )
        {
          try
          {
          processNumTxSource(attrName, m_cdsColumn.getValueColumn(), complexAttr, map, bintypes);
          }catch(Exception e)
          {
            // A failure on one complex attribute is printed and does not stop the others.
            System.out.println(e);
          }
        }
      }
    }    
    map.clear();      
    return definition;
  }

}
