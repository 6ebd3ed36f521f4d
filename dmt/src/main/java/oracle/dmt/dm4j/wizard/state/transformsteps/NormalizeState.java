package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.datasources.DBDataSource;
import oracle.dmt.dm4j.datasources.NormalizeScheme;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * State of the dialog that defines the normalization (or numeric transformation) scheme of one
 * column. The user picks a scheme and its constants and previews the statistics of the column
 * before and after the transformation; OK keeps the scheme (getSave).
 */
public class NormalizeState
{
  protected String          m_schema;
  protected String          m_table;
  /**
   * Null for a case table. Only when both mappings are set is the column read in multiple record
   * case format.
   */
  protected String          m_attributeNameMapping = null;
  protected String          m_valueMapping = null;
  protected boolean         m_singleMetric = false;
  protected String          m_attribute;
  protected NormalizeScheme m_scheme;
  protected boolean         m_normalized;
  protected boolean         m_save = false;

  /**
   * Created before the constructor body runs, and filled only after m_scheme is set, because
   * setStatistics reads m_scheme.
   */
  private PreviewDataSource m_model = new PreviewDataSource();

  /**
   * For a column of a table in multiple record case format.
   */
  public NormalizeState(String schema, String table, String attributeNameMapping,
                        String valueMapping, boolean singleMetric, String attribute,
                        NormalizeScheme scheme, boolean normalized)
  {
    // The preview is already filled by this call. Filling does not read the mapping fields set
    // afterwards.
    this(schema, table, attribute, scheme, normalized);
    m_attributeNameMapping = attributeNameMapping;
    m_valueMapping = valueMapping;
    m_singleMetric = singleMetric;
  }

  /**
   * For a column of a case table.
   */
  public NormalizeState(String schema, String table, String attribute, NormalizeScheme scheme,
                        boolean normalized)
  {
    m_schema = schema;
    m_table = table;
    m_attribute = attribute;
    m_scheme = scheme;
    m_normalized = normalized;
    m_model.fill();
  }

  /**
   * Computes the statistics of the column transformed by the given scheme, which becomes the
   * scheme of this state. An invalid scheme for the data throws a StateActionException.
   *
   * @return the scheme with its new statistics
   */
  public NormalizeScheme getPreviewData(int type, float arg1, float arg2) throws Exception
  {
    // The computation works on a copy. If it throws, m_scheme keeps its previous type, constants
    // and statistics.
    NormalizeScheme preview = copyScheme(m_scheme);
    preview.setScheme(type, arg1, arg2);

    Connection conn = null;
    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      NormalizeScheme result = createSchemeStat(conn, preview).getStat();
      // The state changes only after getStat succeeds, and the preview is then redrawn from the
      // new scheme.
      m_scheme = result;
      m_model.fill();
      return result;
    }
    finally
    {
      // conn is still null when getDbConnection throws.
      if (conn != null)
      {
        try { conn.close(); } catch (Exception e) { e.printStackTrace(); }
      }
    }
  }

  /**
   * @return the computation of the statistics of the column under the scheme
   */
  protected NormalizeSchemeStat createSchemeStat(Connection conn, NormalizeScheme scheme)
    throws Exception
  {
    // Both mappings are needed. With only one set, the column is read as a column of a case table.
    if (m_attributeNameMapping != null && m_valueMapping != null)
      return new NormalizeSchemeStat(conn, m_schema, m_table, m_attributeNameMapping,
                                     m_valueMapping, m_singleMetric, m_attribute, scheme);
    return new NormalizeSchemeStat(conn, m_schema, m_table, m_attribute, scheme);
  }

  private static NormalizeScheme copyScheme(NormalizeScheme scheme)
  {
    NormalizeScheme copy = new NormalizeScheme();
    copy.setScheme(scheme.getType(), scheme.getArg1(), scheme.getArg2());
    copy.setOrgStats(scheme.getOrgKurtosis(), scheme.getOrgSkewness(), scheme.getOrgMean(),
                     scheme.getOrgStd(), scheme.getOrgMin(), scheme.getOrgMax());
    copy.setNewStats(scheme.getNewKurtosis(), scheme.getNewSkewness(), scheme.getNewMean(),
                     scheme.getNewStd(), scheme.getNewMin(), scheme.getNewMax());
    copy.setComplexAttributeInfo(scheme.getComplexAttributeInfo());
    return copy;
  }

  public PreviewDataSource getModel()
  {
    return m_model;
  }

  public boolean isNormalized()
  {
    return m_normalized;
  }

  /**
   * @return true for a table in multiple record case format holding several metrics
   */
  public boolean isTransactional()
  {
    // A single metric table in multiple record case format is not transactional.
    return m_attributeNameMapping != null && m_valueMapping != null && !m_singleMetric;
  }

  public String getAttribute()
  {
    return m_attribute;
  }

  public String getSchema()
  {
    return m_schema;
  }

  public String getTable()
  {
    return m_table;
  }

  public int getSchemeType()
  {
    return m_scheme.getType();
  }

  public float getArg1()
  {
    return m_scheme.getArg1();
  }

  public float getArg2()
  {
    return m_scheme.getArg2();
  }

  /**
   * @return the first constant to offer for the scheme: the one kept when it is the scheme of this
   * state, otherwise a value that keeps the transformation defined on the data
   */
  public float getArg1(int type)
  {
    // Switching back to the current type offers the constants already kept, not the defaults.
    if (type == m_scheme.getType())
      return m_scheme.getArg1();
    switch (type)
    {
      case NormalizeScheme.LN1:
      case NormalizeScheme.LOG:
        // shift the smallest value to 1
        return (m_scheme.getOrgMin() < 1.0f) ? 1.0f - m_scheme.getOrgMin() : 0.0f;
      case NormalizeScheme.LN2:
        // just below the smallest value
        return m_scheme.getOrgMin() - 1.0f;
      case NormalizeScheme.MEAN:
        // new variance
        return 1.0f;
      case NormalizeScheme.SCALE:
        // new minimum
        return 0.0f;
      default:
        return 0.0f;
    }
  }

  /**
   * @return the second constant to offer for the scheme, chosen like getArg1(int)
   */
  public float getArg2(int type)
  {
    if (type == m_scheme.getType())
      return m_scheme.getArg2();
    switch (type)
    {
      case NormalizeScheme.LN2:
        // just above the largest value
        return m_scheme.getOrgMax() + 1.0f;
      case NormalizeScheme.MEAN:
        // new mean
        return 0.0f;
      case NormalizeScheme.SCALE:
        // new maximum
        return 1.0f;
      default:
        return 0.0f;
    }
  }

  public float getNewKurtosis()
  {
    return m_scheme.getNewKurtosis();
  }

  public float getNewSkewness()
  {
    return m_scheme.getNewSkewness();
  }

  public float getNewMean()
  {
    return m_scheme.getNewMean();
  }

  public float getNewStd()
  {
    return m_scheme.getNewStd();
  }

  public float getNewMin()
  {
    return m_scheme.getNewMin();
  }

  public float getNewMax()
  {
    return m_scheme.getNewMax();
  }

  /**
   * @return true when the user left the dialog with OK
   */
  public boolean getSave()
  {
    return m_save;
  }

  public void setSave(boolean save)
  {
    m_save = save;
  }

  /**
   * The statistics of the column before (column 1) and after (column 2) the transformation, one
   * row for each statistic.
   */
  public class PreviewDataSource extends DBDataSource
  {
    /**
     * Must match the length of the name array and of both statistic arrays.
     */
    private static final int STAT_COUNT = 6;

    public PreviewDataSource()
    {
      super();
    }

    protected ArrayOneDModel createColumns() throws Exception
    {
      // Three columns: statistic name, original value, new value.
      addColumns(0, 3);
      return new ArrayOneDModel(new String[] {
        ResourceUtilities.getUILabel("NORMALIZE_SCHEME_STATISTIC"),
        ResourceUtilities.getUILabel("NORMALIZE_SCHEME_ORIGINAL"),
        ResourceUtilities.getUILabel("NORMALIZE_SCHEME_NEW") });
    }

    protected void createData() throws Exception
    {
      addRows(0, STAT_COUNT);
      String[] names = {
        ResourceUtilities.getUILabel("NORMALIZE_SCHEME_SKEWNESS"),
        ResourceUtilities.getUILabel("NORMALIZE_SCHEME_KURTOSIS"),
        ResourceUtilities.getUILabel("NORMALIZE_SCHEME_MEAN_STAT"),
        ResourceUtilities.getUILabel("NORMALIZE_SCHEME_STD"),
        ResourceUtilities.getUILabel("NORMALIZE_SCHEME_MIN"),
        ResourceUtilities.getUILabel("NORMALIZE_SCHEME_MAX") };
      for (int i = 0; i < STAT_COUNT; i++)
        setData(0, i, names[i]);
      setStatistics();
    }

    private void setStatistics()
    {
      // The display order is skewness then kurtosis, unlike setOrgStats, which takes kurtosis
      // first. The names in createData follow this order.
      float[] org = { m_scheme.getOrgSkewness(), m_scheme.getOrgKurtosis(), m_scheme.getOrgMean(),
                      m_scheme.getOrgStd(), m_scheme.getOrgMin(), m_scheme.getOrgMax() };
      float[] neu = { m_scheme.getNewSkewness(), m_scheme.getNewKurtosis(), m_scheme.getNewMean(),
                      m_scheme.getNewStd(), m_scheme.getNewMin(), m_scheme.getNewMax() };
      for (int i = 0; i < STAT_COUNT; i++)
      {
        setData(1, i, new Float(org[i]));
        setData(2, i, new Float(neu[i]));
      }
    }

    /**
     * Builds the rows on the first call; later calls show the statistics of the scheme of the
     * state again.
     */
    void fill()
    {
      // With no rows yet, run builds everything. Otherwise only columns 1 and 2 are rewritten, so
      // the rows are never added twice.
      if (getRowCount() == 0)
        run();
      else
        setStatistics();
    }
  }
}
