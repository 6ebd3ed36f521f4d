/*
 * Builds a missing-values data source over the sampled structure held by a CDSLDSDataSource,
 * generating unique result view names when none are given. For transactional inputs that are not
 * single-metric it also creates the numeric and categorical bin tables, an internal sampled
 * structure and two TX view definitions. Most statistics work is then handed to a CDSDataSource
 * helper kept in m_helper, which getSampledDataLocation creates on first call. The five- and
 * six-argument constructors create the helper before returning, and createData, getQtileStats and
 * processNumTxSource depend on it. getNumericFrequency and getEqualWidth2ndorderStats use the
 * helper only for rows that carry a complex attribute and otherwise fall back to the superclass.
 */
package oracle.dmt.dm4j.datasources;

import java.util.Hashtable;

import oracle.dmt.odm.binning.DM4JTransformation;

public class CDSMissingValuesDataSource extends MissingValuesDataSource {

    /**
     * Sets up only the connection, so the structures, view names and helper stay unset until a
     * subclass or caller fills them.
     */
    protected CDSMissingValuesDataSource(java.sql.Connection ld_conn) throws java.lang.Exception {
        super(ld_conn);
    }

    /**
     * Runs the full five-argument setup first, including helper creation, and only then records
     * the autoRun flag.
     */
    public CDSMissingValuesDataSource(java.sql.Connection ld_conn,
                                      DiscretizationLDSDataSource ld_lds,
                                      java.lang.String ld_userSchema,
                                      java.lang.String ld_resultView,
                                      java.lang.String ld_origResultView,
                                      boolean autoRun) throws java.lang.Exception {
        
        this(ld_conn, ld_lds, ld_userSchema, ld_resultView, ld_origResultView);
        
        m_autoRun = autoRun;
    }
    
    public CDSMissingValuesDataSource(java.sql.Connection ld_conn,
                                      DiscretizationLDSDataSource ld_lds,
                                      java.lang.String ld_userSchema,
                                      java.lang.String ld_resultView,
                                      java.lang.String ld_origResultView) throws java.lang.Exception {
        super(ld_conn);
        m_preferences = oracle.dmt.dm4j.browser.UserPreferences.getInstance(); 
        setLabels(false);
        
        m_lds = ld_lds;
        // Only a CDSLDSDataSource supplies the sampled and original structures, and the rest of
        // this constructor reads m_sampledInputCDS, so callers pass that type.
        if (ld_lds instanceof CDSLDSDataSource) {
            m_sampledInputCDS = ((CDSLDSDataSource) ld_lds).getSampledDataStructure();
            m_origInputCDS = ((CDSLDSDataSource) ld_lds).getOriginalDataStructure();
        }
        m_userSchemaName = ld_userSchema;
        // A null view name gets a fresh unique name built from RESULT_VIEW_NAME, and the view is
        // flagged for removal. Both null checks set the same flag, so either generated name marks
        // the result view for removal.
        if (ld_resultView == null) {
            m_resultViewName = oracle.dmt.dm4j.wizard.validation.ValidationUtil.createUniqueTableName( 
                                   DiscretizeDataSource.RESULT_VIEW_NAME, ld_conn, "");
            m_bRemoveResultView = true;
        }
        else
            m_resultViewName = ld_resultView;
        
        if (ld_origResultView == null) {
            m_originalResultViewName = oracle.dmt.dm4j.wizard.validation.ValidationUtil.createUniqueTableName( 
                                   DiscretizeDataSource.RESULT_VIEW_NAME, ld_conn, "");
            m_bRemoveResultView = true;
        }
        else 
            m_originalResultViewName = ld_origResultView;
        
        // An empty or null case table means the data lives only in transactional sources. A named
        // case table instead becomes a quoted data location in the else branch.
        String tableName = m_sampledInputCDS.getCaseTable();
        String caseSchema = m_sampledInputCDS.getCaseSchema();
        if (tableName == null || tableName.length() == 0) {
            
            // Multi-metric transactional input. The attribute, value and case id column mappings
            // come from the input structure, and the source is marked transactional.
            if (false == m_sampledInputCDS.isSingleMetric()) {
                m_sDataLocation = m_sampledInputCDS.getDataLocation();
                m_samplingTableName=oracle.dmt.dm4j.wizard.validation.ValidationUtil.createUniqueTableName( 
                    SAMPLING_TABLE_PREFIX, ld_conn, "");
                m_attributeMapping=m_sampledInputCDS.getAttributeNameColumn();
                m_valueMapping=m_sampledInputCDS.getValueColumn();
                m_seqIdMapping=m_sampledInputCDS.getCaseIdColumn();
                m_isTransactional = true;
                m_numericalDiscretizationTableName = oracle.dmt.dm4j.wizard.validation.ValidationUtil.createUniqueTableName(NUMERIC_BIN_TABLE_PREFIX,ld_conn, "");
                m_categoricalDiscretizationTableName = oracle.dmt.dm4j.wizard.validation.ValidationUtil.createUniqueTableName(CATEGORIC_BIN_TABLE_PREFIX, ld_conn, "");
                // Both bin tables get unique names and are created in the user schema before any
                // binning writes to them.
                DM4JTransformation.createPhysicalTables(ld_conn,
                        m_numericalDiscretizationTableName,
                        m_categoricalDiscretizationTableName,
                        m_userSchemaName);
                
                // The internal sampled structure is named after the input with "_SAMPLED"
                // appended. It receives the input's TX column so that its data location can feed
                // the sampled view definition.
                m_sampledInternallySampledCDS = new ComplexDataStructure(m_sampledInputCDS.getName() + "_SAMPLED", 
                            null, null, null);
                
                TXColumn txColumn = m_sampledInputCDS.getTXColumn();
                m_sampledInternallySampledCDS.addTxDataSource(txColumn);
                
                // Both definitions target the same m_resultViewName. One reads the internal
                // sampled location and the other reads m_sDataLocation.
                m_txSampledViewDefinition = this.createTXViewDefinition(m_sampledInternallySampledCDS.getDataLocation(),
                               m_userSchemaName, m_resultViewName);
                m_txViewDefinition = this.createTXViewDefinition(m_sDataLocation, m_userSchemaName, m_resultViewName);
                
                // forces m_helper creation
                getSampledDataLocation();
            }
            else
                getSampledDataLocation();
        }
        else {
            // Quoting keeps the exact case of the names. For example, schema S and table T give
            // "S"."T", and with no schema the result is just "T".
            if (caseSchema != null && caseSchema.length() != 0)
                m_sDataLocation = "\"" + caseSchema + "\"." + "\"" + tableName + "\"";
            else
                m_sDataLocation = "\"" + tableName + "\"";
            
            // forces m_helper creation
            getSampledDataLocation();
        }
    }
    
    /**
     * Takes explicit column mappings and a data location and passes all of them to the superclass
     * with autoRun off. This constructor does not create the helper.
     */
    public CDSMissingValuesDataSource(java.sql.Connection ld_conn,
                                   DiscretizationLDSDataSource ld_lds,
                                   java.lang.String userSchema,
                                   java.lang.String resultView,
                                   java.lang.String origResultView,
                                   String attributeNameMapping, 
                                   String valueMapping,
                                   String seqIdMapping,
                                   String sDataLocation) throws java.lang.Exception {
        super(ld_conn,ld_lds,userSchema,resultView, origResultView,attributeNameMapping,valueMapping,seqIdMapping,sDataLocation,false /*not autoRun*/);

    }
    
    
    /**
     * Returns null while there is no sampled structure. Otherwise it builds the helper once from
     * this object and m_collectColumnNames, then asks it for the sampling view definition on every
     * call.
     */
    public String getSampledDataLocation() {
        if (m_sampledInputCDS == null) return null;
       
        if (m_helper == null) {

            m_helper = new oracle.dmt.dm4j.datasources.CDSDataSource(this, m_collectColumnNames);
            
        } 
        String retVal =  m_helper.getSamplingViewDefinition();
        return retVal;
    }
    
    
   /**
    * Needs m_helper to exist. Sparse attributes are processed only after the helper has created
    * the data.
    */
   protected void createData() throws java.lang.Exception {
       
       m_helper.createData();
       m_helper.intSparseAttributes();
   }
                        
                        
   /**
    * Quantile statistics go to the helper for every column, whether or not the column has a
    * complex attribute.
    */
   protected  void getQtileStats(java.sql.Connection conn, 
                                 java.util.Vector cols, 
                                 java.util.Hashtable data, 
                                 String table, 
                                 int colPos) {
          m_helper.quantileBinning2D(conn, cols, data, table, colPos);
    }

    
   // Complex attributes are delegated to the helper; other numeric
   // attributes use the superclass query.

    public int[] getNumericFrequency(java.sql.Connection conn, 
                                     java.lang.String tblName, 
                                     int colPos, 
                                     boolean useSCN){
          // Non-numeric columns always use the categorical frequency over the sampled location,
          // even when they have a complex attribute.
          if (false == isNumeric(colPos))
                return getCategoricAttributeFrequency(conn, colPos, tblName, getSampledDataLocation());
          
           String complexAttribute;
           // A null complex attribute marks an ordinary column. In that case the superclass query
           // is used with the same arguments.
           complexAttribute = (String) getData(COLUMN_NAMES.COMPLEX_ATTRIBUTE, colPos);
           if (complexAttribute == null) 
                      return super.getNumericFrequency(conn, tblName, colPos, useSCN);
          else       
                return m_helper.getNumericFrequency(conn, tblName, colPos, useSCN);
    }
    
    
   /**
    * Forwards the call unchanged, so the helper does all numeric TX processing.
    */
   protected void processNumTxSource(String complexAttribute,
                                     String attributeNameColumn, 
                                     String valueColumn, 
                                     Object minObj, Hashtable data) throws Exception {        
       m_helper.processNumTxSource(complexAttribute, attributeNameColumn, valueColumn, minObj, data);

   }   
    
    public void getEqualWidth2ndorderStats(java.sql.Connection conn, 
                                           int pos, 
                                           double[] data, 
                                           String tableName, 
                                           String attribute) {
        
        // Uses the same split as getNumericFrequency: the superclass handles rows without a
        // complex attribute and the helper handles the rest.
        String complexAttribute = (String) getData(
                                  oracle.dmt.dm4j.datasources.DiscretizeDataSource.COLUMN_NAMES.COMPLEX_ATTRIBUTE, pos);
        if(complexAttribute == null) 
           super.getEqualWidth2ndorderStats(conn, pos, data, tableName, attribute);
        else
            m_helper.getEqualWidth2ndorderStats(conn, pos, data, tableName, attribute);
    }
    
   }
