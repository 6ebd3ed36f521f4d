package oracle.dmt.dm4j.datasources;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.odm.binning.DM4JTransformation;

public class DiscretizeDataSource extends DBDataSource implements DiscretizeInvoke
{

    public ComplexDataStructure getOriginalInputCDS()
    {
        return m_origInputCDS;
    }

    public void setOriginalInputCDS(ComplexDataStructure cds)
    {
        m_origInputCDS = cds;
    }

    public ComplexDataStructure getOriginalOutputCDS()
    {
        return m_origOutputCDS;
    }

    public void setOriginalOutputCDS(ComplexDataStructure cds)
    {
        m_origOutputCDS = cds;
    }

    public ComplexDataStructure getSampledInputCDS()
    {
        return m_sampledInputCDS;
    }

    public void setSampledInputCDS(ComplexDataStructure cds)
    {
        m_sampledInputCDS = cds;
    }

    public ComplexDataStructure getSampledOutputCDS()
    {
        return m_sampledOutputCDS;
    }

    public void setSampledOutputCDS(ComplexDataStructure cds)
    {
        m_sampledOutputCDS = cds;
    }

    public ComplexDataStructure getSampledInternallySampledCDS()
    {
        return m_sampledInternallySampledCDS;
    }

    public void setSampledInternallySampledCDS(ComplexDataStructure m_sampledInternallySampledCDS)
    {
        this.m_sampledInternallySampledCDS = m_sampledInternallySampledCDS;
    }

    public DiscretizeDataSource(Connection conn, DiscretizationLDSDataSource lds, String table, String schema, String userSchema, String resultView, String attrColumn, String valueColumn, String seqIdColumn)
        throws Exception
    {
        super(conn);
        m_preferences = UserPreferences.getInstance();
        m_bLabels = m_preferences.getBooleanValue("DISCRETIZATION_STRING");
        m_lds = lds;
        m_tableName = table;
        m_dataSourceSchemaName = schema;
        m_userSchemaName = userSchema;
        // With no view name given, a unique one is generated and flagged so that both cleanup
        // paths drop it.
        if(resultView == null)
        {
            m_resultViewName = ValidationUtil.createUniqueTableName(RESULT_VIEW_NAME, conn, "");
            m_bRemoveResultView = true;
        } else
        {
            m_resultViewName = resultView;
        }
        // Must be set before the view definitions below. For a transactional, non-single-metric
        // source, getSampledDataLocation returns this same location.
        m_sDataLocation = (new StringBuilder()).append("\"").append(schema).append("\".\"").append(table).append("\"").toString();
        m_attributeMapping = attrColumn;
        m_valueMapping = valueColumn;
        m_seqIdMapping = seqIdColumn;
        m_isTransactional = true;
        m_bSingleMetric = false;
        // Unique names keep concurrent sessions from sharing sampling or bin tables. The two bin
        // tables are created physically right away, so abortCleanUp must drop them if the flow is
        // cancelled.
        m_samplingTableName = ValidationUtil.createUniqueTableName(SAMPLING_TABLE_PREFIX, conn, "");
        m_numericalDiscretizationTableName = ValidationUtil.createUniqueTableName(NUMERIC_BIN_TABLE_PREFIX, conn, "");
        m_categoricalDiscretizationTableName = ValidationUtil.createUniqueTableName(CATEGORIC_BIN_TABLE_PREFIX, conn, "");
        DM4JTransformation.createPhysicalTables(conn, m_numericalDiscretizationTableName, m_categoricalDiscretizationTableName, m_userSchemaName);
        // The sampled and full definitions are built from the same schema and result view name and
        // differ only in the source location.
        m_txSampledViewDefinition = createTXViewDefinition(getSampledDataLocation(), m_userSchemaName, m_resultViewName);
        m_txViewDefinition = createTXViewDefinition(m_sDataLocation, m_userSchemaName, m_resultViewName);
    }

    public DiscretizeDataSource(Connection conn, DiscretizationLDSDataSource lds, String table, String schema, String userSchema, String resultView, String attrColumn, String valueColumn, String seqIdColumn, boolean singleMetric)
        throws Exception
    {
        super(conn);
        m_preferences = UserPreferences.getInstance();
        m_bLabels = m_preferences.getBooleanValue("DISCRETIZATION_STRING");
        m_lds = lds;
        m_tableName = table;
        m_dataSourceSchemaName = schema;
        m_userSchemaName = userSchema;
        if(resultView == null)
        {
            m_resultViewName = ValidationUtil.createUniqueTableName(RESULT_VIEW_NAME, conn, "");
            m_bRemoveResultView = true;
        } else
        {
            m_resultViewName = resultView;
        }
        m_sDataLocation = (new StringBuilder()).append("\"").append(schema).append("\".\"").append(table).append("\"").toString();
        m_attributeMapping = attrColumn;
        m_valueMapping = valueColumn;
        m_seqIdMapping = seqIdColumn;
        m_isTransactional = true;
        m_bSingleMetric = singleMetric;
        m_samplingTableName = ValidationUtil.createUniqueTableName(SAMPLING_TABLE_PREFIX, conn, "");
        // A single-metric source skips the bin tables and TX views. It only caches the LDS
        // sampling view, so lds must not be null here.
        if(m_bSingleMetric)
        {
            getSampledDataLocationSM();
        } else
        {
            m_numericalDiscretizationTableName = ValidationUtil.createUniqueTableName(NUMERIC_BIN_TABLE_PREFIX, conn, "");
            m_categoricalDiscretizationTableName = ValidationUtil.createUniqueTableName(CATEGORIC_BIN_TABLE_PREFIX, conn, "");
            DM4JTransformation.createPhysicalTables(conn, m_numericalDiscretizationTableName, m_categoricalDiscretizationTableName, m_userSchemaName);
            m_txSampledViewDefinition = createTXViewDefinition(getSampledDataLocation(), m_userSchemaName, m_resultViewName);
            m_txViewDefinition = createTXViewDefinition(m_sDataLocation, m_userSchemaName, m_resultViewName);
        }
    }

    /**
     * Leaves every location and table name null. Callers are expected to fill them, for example
     * through initAdditionalSource.
     */
    protected DiscretizeDataSource(Connection conn)
        throws Exception
    {
        super(conn);
        m_preferences = UserPreferences.getInstance();
        m_bLabels = m_preferences.getBooleanValue("DISCRETIZATION_STRING");
    }

    public DiscretizeDataSource(Connection conn, DiscretizationLDSDataSource lds, String table, String schema, String userSchema, String resultView)
        throws Exception
    {
        super(conn);
        m_preferences = UserPreferences.getInstance();
        m_bLabels = m_preferences.getBooleanValue("DISCRETIZATION_STRING");
        m_lds = lds;
        m_tableName = table;
        m_dataSourceSchemaName = schema;
        m_userSchemaName = userSchema;
        if(resultView == null)
        {
            m_resultViewName = ValidationUtil.createUniqueTableName(RESULT_VIEW_NAME, conn, "");
            m_bRemoveResultView = true;
        } else
        {
            m_resultViewName = resultView;
        }
        // Must come before getSampledDataLocation. This source is not transactional, so that call
        // builds and caches the 2D sampling view from m_sDataLocation.
        m_sDataLocation = (new StringBuilder()).append("\"").append(schema).append("\".\"").append(table).append("\"").toString();
        m_samplingTableName = ValidationUtil.createUniqueTableName(SAMPLING_TABLE_PREFIX, conn, "");
        // Called for its side effect of filling the m_sampling2DView cache. The return value is
        // ignored.
        getSampledDataLocation();
    }

    /**
     * Copies this source's configuration, including the cached sampling views, into source. The
     * copy then reuses the same database objects and SQL text instead of creating new ones.
     */
    protected void initAdditionalSource(DiscretizeDataSource source)
    {
        source.m_lds = m_lds;
        source.m_tableName = m_tableName;
        source.m_dataSourceSchemaName = m_dataSourceSchemaName;
        source.m_sDataLocation = m_sDataLocation;
        source.m_userSchemaName = m_userSchemaName;
        source.m_resultViewName = m_resultViewName;
        source.m_bRemoveResultView = m_bRemoveResultView;
        source.m_samplingTableName = m_samplingTableName;
        source.m_attributeMapping = m_attributeMapping;
        source.m_valueMapping = m_valueMapping;
        source.m_seqIdMapping = m_seqIdMapping;
        source.m_isTransactional = m_isTransactional;
        source.m_bSingleMetric = m_bSingleMetric;
        source.m_numericalDiscretizationTableName = m_numericalDiscretizationTableName;
        source.m_categoricalDiscretizationTableName = m_categoricalDiscretizationTableName;
        source.m_txSampledViewDefinition = m_txSampledViewDefinition;
        source.m_txViewDefinition = m_txViewDefinition;
        source.m_preferences = m_preferences;
        source.m_sampling2DView = m_sampling2DView;
        source.m_samplingTXView = m_samplingTXView;
    }

    protected void createSamplingTable(Connection conn, String query)
        throws SQLException
    {
        DM4JTransformation.createSamplingTable(conn, getSamplingTableLocation(), query);
    }

    /**
     * Caches the LDS sampling view on first use. Later calls return the cached text even if the
     * LDS changes.
     */
    public String getSampledDataLocationSM()
    {
        if(m_sampling2DView == null)
            m_sampling2DView = m_lds.getSamplingViewDefinition();
        return m_sampling2DView;
    }

    public String getResultViewName()
    {
        return m_resultViewName;
    }

    public String getOriginalResultViewName()
    {
        return m_originalResultViewName;
    }

    public void clearMap()
    {
        m_NameRow.clear();
    }

    public int getNullCount()
    {
        return m_nullCount;
    }

    public int getSampleSize()
    {
        return m_preferences.getSampleSize();
    }

    public void setBrowserContext(BrowserContext browserContext)
    {
        m_context = browserContext;
    }

    public boolean isTransactional()
    {
        return m_isTransactional;
    }

    public boolean isSingleMetric()
    {
        return m_bSingleMetric;
    }

    /**
     * Fills the additional source after this one. It shares this source's column vector, so
     * collecting names is switched off first to keep the names from being added twice.
     * m_parentSource links the copy back to this source.
     */
    public void callCreateData()
        throws Exception
    {
        if(m_additionalSource != null)
        {
            m_additionalSource.m_collectColumnNames = false;
            m_additionalSource.m_columnModel = m_additionalSource.createColumns();
            m_additionalSource.m_context = m_context;
            m_additionalSource.m_tableColumns = m_tableColumns;
            m_additionalSource.m_parentSource = this;
            m_additionalSource.createData();
            m_additionalSource.createRowHeader();
        }
    }

    public String getNumericBinBoundatyTableName()
    {
        return m_numericalDiscretizationTableName;
    }

    public String getCategoricBinBoundatyTableName()
    {
        return m_categoricalDiscretizationTableName;
    }

    public void setNumericBinBoundatyTableName(String tmpTableName)
    {
        m_numericalDiscretizationTableName = tmpTableName;
    }

    public void setCategoricBinBoundatyTableName(String tmpTableName)
    {
        m_categoricalDiscretizationTableName = tmpTableName;
    }

    public String getUserSchemaName()
    {
        return m_userSchemaName;
    }

    /**
     * Quoted as "schema"."table" so that mixed-case names resolve exactly.
     */
    protected String getSamplingTableLocation()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("\"").append(m_userSchemaName).append("\".\"").append(m_samplingTableName).append("\"");
        return sb.toString();
    }

    /**
     * Picks the sampled source. A transactional single-metric source uses the LDS view. Other
     * transactional sources use the full table location with no sampling. Two-dimensional sources
     * use the hash-sampled view.
     */
    public String getSampledDataLocation()
    {
        if(m_isTransactional)
        {
            if(m_bSingleMetric)
                return getSampledDataLocationSM();
            else
                return getSamplingTXNViewDefinition();
        } else
        {
            return getSamplingViewDefinition();
        }
    }

    public Vector getColumns()
    {
        return m_tableColumns;
    }

    void setColumns(Vector columns)
    {
        m_tableColumns = columns;
    }

    /**
     * Builds the two-dimensional sampling view once and caches it in m_sampling2DView, so later
     * calls return the same text. Columns come from the LDS when one is set, otherwise from
     * m_tableColumns. Returns null, and caches nothing, when no columns are known.
     */
    public String getSamplingViewDefinition()
    {
        if(m_sampling2DView != null)
            return m_sampling2DView;
        Vector columns = new Vector();
        if(m_lds != null)
            columns = m_lds.getAttributes(false, false);
        else
        if(m_tableColumns.isEmpty() == false)
            columns = m_tableColumns;
        if(columns.isEmpty())
            return null;
        // Each column is double-quoted and the columns are comma-separated, so names keep their
        // case in the generated SQL.
        StringBuffer colBf = new StringBuffer();
        for(int i = 0; i < columns.size(); i++)
        {
            colBf.append((new StringBuilder()).append("\"").append((String)columns.elementAt(i)).append("\"").toString());
            if(i < columns.size() - 1)
                colBf.append(",\n");
        }

        // Rows are sampled by hashing their row number over the case count
        if(m_lds != null && m_lds.getCaseCount() != -1)
            m_sampling2DView = MessageFormat.format("(SELECT {0} FROM (\n  SELECT t.* FROM (SELECT t.*, ROWNUM RNUM FROM {1} t) t WHERE ORA_HASH(RNUM,({3}-1),0) < {2} ))", new String[] {
                colBf.toString(), getOriginalDataLocation(), String.valueOf(m_preferences.getSampleSize()), String.valueOf(m_lds.getCaseCount())
            });
        else
            m_sampling2DView = MessageFormat.format("(SELECT {0} FROM (  WITH s AS (SELECT COUNT(*) c FROM {1})   SELECT t.* FROM s, (SELECT t.*, ROWNUM RNUM FROM {1} t) t WHERE ORA_HASH(RNUM,(s.c-1),0) < {2} ))", new String[] {
                colBf.toString(), getOriginalDataLocation(), String.valueOf(m_preferences.getSampleSize())
            });
        return m_sampling2DView;
    }

    protected String getSamplingTXNViewDefinition()
    {
        return m_sDataLocation;
    }

    /**
     * Ends a completed run. It drops the sampling table and any generated result views, but keeps
     * the bin boundary tables. Any exception stops the remaining steps without being reported.
     */
    public void finishCleanUp()
    {
        try
        {
            clearMap();
            m_tableColumns.clear();
            DM4JTransformation.dropDatabaseObject(m_samplingTableName, m_userSchemaName, "TABLE", false, isDebug());
            if(m_bRemoveResultView)
            {
                DM4JTransformation.dropDatabaseObject(m_resultViewName, m_userSchemaName, "VIEW", false, isDebug());
                DM4JTransformation.dropDatabaseObject(m_originalResultViewName, m_userSchemaName, "VIEW", false, isDebug());
            }
            // Clears the displayed rows and row headers after the database objects, so that a drop
            // failure leaves the model intact.
            removeRows(0, getRowCount());
            if(m_rowModel != null)
                m_rowModel.removeItems(0, m_rowModel.getItemCount());
        }
        catch(Exception ex) { }
    }

    /**
     * Ends a cancelled run. It drops everything finishCleanUp drops and also the two bin boundary
     * tables, which are dropped with the flag set to true. Exceptions are swallowed in the same
     * way.
     */
    public void abortCleanUp()
    {
        try
        {
            clearMap();
            m_tableColumns.clear();
            DM4JTransformation.dropDatabaseObject(m_numericalDiscretizationTableName, m_userSchemaName, "TABLE", true, isDebug());
            DM4JTransformation.dropDatabaseObject(m_categoricalDiscretizationTableName, m_userSchemaName, "TABLE", true, isDebug());
            DM4JTransformation.dropDatabaseObject(m_samplingTableName, m_userSchemaName, "TABLE", false, isDebug());
            if(m_bRemoveResultView)
            {
                DM4JTransformation.dropDatabaseObject(m_resultViewName, m_userSchemaName, "VIEW", false, isDebug());
                DM4JTransformation.dropDatabaseObject(m_originalResultViewName, m_userSchemaName, "VIEW", false, isDebug());
            }
            removeRows(0, getRowCount());
            if(m_rowModel != null)
                m_rowModel.removeItems(0, m_rowModel.getItemCount());
        }
        catch(Exception ex) { }
    }

    public String getOriginalDataLocation()
    {
        return m_sDataLocation;
    }

    protected String getSrcTableName()
    {
        return m_tableName;
    }

    protected String getSrcSchemaName()
    {
        return m_dataSourceSchemaName;
    }

    /**
     * Builds an unquoted schema.table name, unlike the quoted locations used in SQL.
     */
    public String getDataSource()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(m_dataSourceSchemaName).append(".").append(m_tableName);
        return sb.toString();
    }

    protected ArrayOneDModel createColumns()
        throws Exception
    {
        addColumns(0, COLUMN_COUNT);
        ArrayOneDModel columnModel = new ArrayOneDModel(items);
        return columnModel;
    }

    /**
     * Transactional multi-metric sources take the TX path. Single-metric and 2D sources share the
     * 2D path. Default treatment and the additional source run only after the rows exist.
     */
    protected void createData()
        throws Exception
    {
        if(m_isTransactional && !m_bSingleMetric)
            createDataFromTXSource();
        else
            createDataFrom2DSource();
        if(true == isDefaultProcessing())
            performDefaultTreatment();
        callCreateData();
    }

    /**
     * Default binning is applied only when launched from the activity guide and a context is set.
     */
    public void performDefaultTreatment()
    {
        if(m_context != null && m_context.getLaunchPoint() == LaunchPoint.ACTIVITY_GUIDE)
            doDefaultTreatment();
    }

    /**
     * Auto-run flows leave the rows unbinned. Otherwise the predefined numeric treatment for the
     * current activity type is applied.
     */
    protected void doDefaultTreatment()
    {
        if(m_bAutoRun)
        {
            return;
        } else
        {
            DiscretizePredefinedNumericTreatment defaultTraetment = new DiscretizePredefinedNumericTreatment(this);
            defaultTraetment.processAttributes(m_context.getActivity().getType());
            return;
        }
    }

    /**
     * Unbins every row first so that the default treatment starts from a clean state.
     */
    public void restoreDefaultTreatment()
    {
        for(int row = 0; row < getRowCount(); row++)
            markAttributeUnBinned(row);

        doDefaultTreatment();
    }

    /**
     * Builds one row per attribute, but only when the value column is NUMBER and the attribute has
     * mining type information. When collecting is on, attribute names are still added to
     * m_tableColumns even for skipped attributes.
     */
    protected void createDataFromTXSourceWithoutLDS()
        throws Exception
    {
        Hashtable attrAndMiningType = getMiningTypeTX();
        String valueType = null;
        StringBuffer queryBfr = new StringBuffer();
        // This query is executed only to read the value column's type from the result metadata. No
        // rows are fetched.
        queryBfr.append((new StringBuilder()).append("SELECT \"").append(m_valueMapping).append("\" ").toString()).append(" FROM ").append(getSampledDataLocation());
        Statement valueTypeStmt = null;
        ResultSet valueTypeRs = null;
        Connection conn = null;
        try
        {
            conn = DM4JConnectionManager.getDbConnection();
            valueTypeStmt = conn.createStatement();
            valueTypeRs = valueTypeStmt.executeQuery(queryBfr.toString());
            ResultSetMetaData rsmd = valueTypeRs.getMetaData();
            valueType = rsmd.getColumnTypeName(1);
        }
        catch(Exception exception) { }
        finally
        {
            valueTypeRs.close();
            valueTypeStmt.close();
        }

        queryBfr = new StringBuffer();
        queryBfr.append((new StringBuilder()).append("SELECT DISTINCT \"").append(m_attributeMapping).append("\" ").toString()).append(" FROM ").append(getSampledDataLocation());
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            int i = 0;
            Vector attrNames = new Vector();
            Hashtable colsByAttr = new Hashtable();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(queryBfr.toString());
            while(rs.next())
            {
                String attrName = rs.getString(1);
                if(m_collectColumnNames)
                    m_tableColumns.add(attrName);
                // A non-NUMBER value column skips every attribute, which leaves the grid empty.
                if(0 != valueType.compareTo("NUMBER"))
                    continue;
                DataInfo info = null;
                Object obj = attrAndMiningType.get(attrName);
                if(obj == null)
                    continue;
                info = (DataInfo)obj;
                // The counter i advances only for accepted attributes, so row indexes stay
                // contiguous from 0 even when attributes are skipped.
                i++;
                addRows(i - 1, 1);
                setAttributeName(i - 1, attrName);
                setMiningType(i - 1, info.m_AttrType);
                setData(COLUMN_NAMES.DTYPE, i - 1, info.m_DataType);
                setBinTypeNONE(i - 1);
                setNumberOfBins(i - 1);
                setData(COLUMN_NAMES.TAILPERCENT, i - 1, null);
                setViewDefinition(i - 1, null);
                setDisplayNames(i - 1, null);
                setData(COLUMN_NAMES.SKEW, i - 1, null);
                setData(COLUMN_NAMES.KURT, i - 1, null);
                attrNames.add(attrName);
                // Maps each attribute to its row index, so the numeric statistics can be written
                // back to the right row.
                colsByAttr.put(attrName, new Integer(i - 1));
            }

            // Statistics are computed over the full data location, not the sample that supplied
            // the attribute list.
            addNumericStatsTX(conn, colsByAttr, m_sDataLocation);
            colsByAttr.clear();
            attrNames.clear();
        }
        catch(SQLException sqlExc)
        {
            throw sqlExc;
        }
        finally
        {
            try
            {
                if(rs != null)
                    rs.close();
                if(stmt != null)
                    stmt.close();
                if(conn != null)
                    conn.close();
            }
            catch(Exception exc) { }
        }
    }

    private static int COLUMN_COUNT;
    protected static String RESULT_VIEW_NAME;
    public static String SAMPLING_TABLE_PREFIX;
    protected static String NUMERIC_BIN_TABLE_PREFIX;
    protected static String CATEGORIC_BIN_TABLE_PREFIX;
    DiscretizeDataSource m_additionalSource = null;
    protected boolean m_bAutoRun;
    protected boolean m_collectColumnNames = true;
    protected String m_sDataLocation = null;
    protected String m_tableName = null;
    protected String m_dataSourceSchemaName = null;
    protected String m_userSchemaName = null;
    protected String m_resultViewName = null;
    protected String m_originalResultViewName;
    protected boolean m_bRemoveResultView = false;
    protected static String items[];
    protected Vector m_tableColumns = new Vector();
    protected String m_samplingTableName = null;
    protected String m_attributeMapping;
    protected String m_valueMapping;
    protected String m_seqIdMapping;
    protected boolean m_isTransactional = false;
    protected boolean m_bSingleMetric = false;
    protected StringBuffer m_txSampledViewDefinition;
    protected StringBuffer m_txViewDefinition;
    protected Hashtable m_NameRow = new Hashtable();
    protected int m_nullCount = 0;
    private static boolean m_bLabels;
    protected UserPreferences m_preferences = null;
    private String m_sampling2DView = null;
    private String m_samplingTXView = null;
    DiscretizationLDSDataSource m_lds;
    protected BrowserContext m_context = null;
    protected ComplexDataStructure m_origInputCDS;
    protected ComplexDataStructure m_origOutputCDS;
    protected ComplexDataStructure m_sampledInternallySampledCDS;
    protected ComplexDataStructure m_sampledInputCDS;
    protected ComplexDataStructure m_sampledOutputCDS;
    protected String m_numericalDiscretizationTableName = null;
    protected String m_categoricalDiscretizationTableName = null;

    /**
     * Holds the mining type and database data type for one attribute. It is looked up by attribute
     * name when rows are built.
     */
    class DataInfo
    {

        public String m_AttrType;
        public String m_DataType;

        public DataInfo(String attrType, String dataType)
        {
            m_AttrType = attrType;
            m_DataType = dataType;
        }
    }

}
