package oracle.dmt.dm4j.integrator.disco.report;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Builds one report query over the rules of the association model named by m_dmObjName.
 */
public class AssociationRulesReport extends DiscoReport 
{
    // Data member declarations
    private Connection m_dmeConn = null;
    private String m_dmObjName = null;

    // Queries to be used for association rules
    private static final String QRY_AR1 = 
            "SELECT AR.rule_id RULE_ID " +
            ", replace(replace(substr(extract(xmlelement(\"A\", AR.antecedent),'/A/DM_PREDICATES/DM_PREDICATE/ATTRIBUTE_NAME').getstringval(),17), '</ATTRIBUTE_NAME><ATTRIBUTE_NAME>',', '), '</ATTRIBUTE_NAME>', '') RULE_ANTECEDENT_ITEMS" +
            ", extractvalue(xmlelement(\"C\", AR.consequent), '/C/DM_PREDICATES/DM_PREDICATE/ATTRIBUTE_NAME') RULE_CONSEQUENT_ITEMS" +
            ", ar.rule_support RULE_SUPPORT, ar.rule_confidence RULE_CONFIDENCE, ar.number_of_items RULE_LENGTH" +
            " FROM TABLE(dbms_data_mining.get_association_rules('";
    private static final String QRY_AR2 = "')) AR ";
    private static final String QRY_AR_LOOKUP_TABLE1 = 
            "SELECT t.rule_id rule_id," + 
            "REPLACE(REPLACE(SUBSTR(EXTRACT(XMLAGG(XMLELEMENT(\"A\", NVL(ante_lookup.VALUE , ante_lookup.KEY))),'/').getstringval(), 4), '</A><A>', '; '),'</A>', '') ante_attr, " +
            "REPLACE(REPLACE(SUBSTR(EXTRACT(XMLAGG(XMLELEMENT(\"C\", NVL(cons_lookup.VALUE, cons_lookup.KEY))),'/').getstringval(), 4), '</C><C>', '; '),'</C>', '')  cons_attr, " +
            "AVG(t.rule_support) rule_support, AVG(t.rule_confidence) rule_confidence, AVG(t.number_of_items) rule_length " +
            "FROM TABLE( dbms_data_mining.get_association_rules('";
    private static final String QRY_AR_LOOKUP_TABLE2 = "') ) t, TABLE(t.antecedent) ante, TABLE(t.consequent) cons, ";
    /**
     * The lookup table is joined twice, once for antecedent items and once for consequent items.
     */
    private static final String QRY_AR_LOOKUP_TABLE3 = "  ante_lookup, ";
    /**
     * The (+) outer joins keep items with no lookup row. Grouping by RULE_ID folds the
     * antecedent-by-consequent rows back into one row per rule. The AVGs only collapse values that
     * repeat within a rule.
     */
    private static final String QRY_AR_LOOKUP_TABLE4 = " cons_lookup where ante_lookup.KEY(+) = ante.attribute_name and cons_lookup.KEY(+) = cons.attribute_name GROUP BY RULE_ID ";
    
    /**
     * Constructor for association rules model data
     */
    public AssociationRulesReport(Connection dmeConn,
                           String dmObjName,
                           Vector reportTableNames, 
                           Vector objDescription,
                           Vector dmObjectTypes,
                           Vector createReportFlags) throws SQLException
    {
       // Calls to superclass constructor must be at the top of the subclass constructor
        super(((OraConnection)dmeConn).getDatabaseConnection());
        
        // Set default member variables
        m_dmeConn = dmeConn;
        m_dmObjName = dmObjName;
        m_reportTableNames = reportTableNames;
        m_reportGWObjectNames = m_reportTableNames;
        m_GWObjectTypes = dmObjectTypes;
        m_objDescription = objDescription;
        m_gwObjCreateFlags = createReportFlags;  
        // This call reads m_dmeConn and m_dmObjName, so it must stay after they are assigned.
        String lookupTableName = getLookupTable();     

        // Setting m_reportTableDefinitions data member
        m_reportTableDefinitions = new Vector();

        // Run AR report against model schema objects
        if (lookupTableName == null) {
            String query = QRY_AR1 + m_dmObjName + QRY_AR2;
            m_reportTableDefinitions.add(query);
        } else {
            // use the XMAP lookup table associated with the model
            String query = QRY_AR_LOOKUP_TABLE1 + m_dmObjName + QRY_AR_LOOKUP_TABLE2 + lookupTableName
                    + QRY_AR_LOOKUP_TABLE3 + lookupTableName + QRY_AR_LOOKUP_TABLE4;
            m_reportTableDefinitions.add(query);
        }
        
        
    } // end of Constructor


    /**
     * Determines the XMAP lookup table from the transparency tables
     * of the associated model
     * @return the lookup table name, or null if none is found
     */
    private String getLookupTable()
    {
        String xmapTable = null;
        Hashtable apexTables =  null;
        // Any exception is treated as having no lookup table, so the plain rules query is used
        // instead.
        try {
            apexTables = DMEMetadata.getInstance().getTransparencyTables(((OraConnection)m_dmeConn).getDatabaseConnection(), null, m_dmObjName);
            if (apexTables != null) {
                xmapTable = (String) apexTables.get("XMAP");
            }
        } catch (Exception e) {
            // no lookup table available
            xmapTable = null;
        }
        return xmapTable;
    }
} // end of AssociationRulesReport
