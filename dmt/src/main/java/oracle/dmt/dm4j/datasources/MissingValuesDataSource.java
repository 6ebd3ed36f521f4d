package oracle.dmt.dm4j.datasources;

import java.sql.Connection;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.activity.steps.MissingValuesStepOptions;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * The numerical attributes of the missing values wizard. Besides the statistics of the
 * discretization source (average, minimum, maximum, missing percent), each row holds what is
 * done with the attribute's missing values: whether the attribute is dropped
 * (COLUMN_NAMES.DROP_ATTRIBUTE, the YES or NO label) and what replaces a missing value
 * (TRANSFORMATION: the MEAN, MIN, MAX or NONE label, or a Double custom value). A row that was
 * never set keeps the attribute and replaces missing values by the mean.
 */
public class MissingValuesDataSource extends DiscretizeDataSource
{
  /** The column holding the replacement of missing values. */
  public static final int TRANSFORMATION = COLUMN_NAMES.EXTRA_DATA_1;

  /**
   * These labels are read once when the class loads, and the cells store the label text itself, so
   * comparisons depend on the locale at that time.
   */
  public static String YES = ResourceUtilities.getUILabel("YES");
  public static String NO = ResourceUtilities.getUILabel("NO");
  public static String MEAN = ResourceUtilities.getUILabel("MEAN");
  public static String NONE = ResourceUtilities.getUILabel("NONE");

  // the settings of the activity step, when launched from the activity guide
  protected MissingValuesStepOptions m_msOptions = null;

  // an auto-run source keeps the plain defaults instead of the step options
  protected boolean m_autoRun = false;

  /**
   * Only subclasses can build this source from a connection alone, without the discretization
   * arguments.
   */
  protected MissingValuesDataSource(Connection conn)
    throws Exception
  {
    super(conn);
  }

  public MissingValuesDataSource(Connection conn, DiscretizationLDSDataSource lds, String table,
    String schema, String userSchema, String resultView)
    throws Exception
  {
    super(conn, lds, table, schema, userSchema, resultView);
  }

  public MissingValuesDataSource(Connection conn, DiscretizationLDSDataSource lds, String table,
    String schema, String userSchema, String resultView, String attrColumn, String valueColumn,
    String seqIdColumn, boolean singleMetric)
    throws Exception
  {
    super(conn, lds, table, schema, userSchema, resultView, attrColumn, valueColumn, seqIdColumn,
      singleMetric);
  }

  public void setOptions(MissingValuesStepOptions options)
  {
    m_msOptions = options;
  }

  public MissingValuesStepOptions getOptions()
  {
    return m_msOptions;
  }

  protected ArrayOneDModel createColumns()
    throws Exception
  {
    ArrayOneDModel columns = super.createColumns();
    columns.setData(TRANSFORMATION, "Replace With");
    return columns;
  }

  /**
   * The discretization defaults bin the attributes; here the step options, if any, set the
   * treatment of every row instead.
   */
  protected void doDefaultTreatment()
  {
    // Either auto-run flag, or having no step options, leaves every row as the parent set it.
    if (m_autoRun || m_bAutoRun || m_msOptions == null)
      return;
    for (int row = 0; row < getRowCount(); row++)
      applyOptions(row, m_msOptions);
  }

  /**
   * Option 1 replaces by the named statistic, option 2 by the custom value, option 3 drops the
   * attribute.
   */
  public void applyOptions(int row, MissingValuesStepOptions options)
  {
    // Any value other than 2 or 3 takes the default branch.
    switch (options.getNumericalMissingValueOption())
    {
      case 2:
        setDropAttribute(row, NO);
        // If the custom value is a Number other than Double, setTransformation stores it as a
        // Double.
        setTransformation(row, options.getNumericalMissingValueCustomValue());
        break;
      case 3:
        setDropAttribute(row, YES);
        setTransformation(row, NONE);
        break;
      default:
        setDropAttribute(row, NO);
        setTransformation(row, options.getNumericalMissingValueTreatment());
        break;
    }
  }

  public String getDropAttribute(int row)
  {
    String drop = (String)getData(COLUMN_NAMES.DROP_ATTRIBUTE, row);
    return (drop == null) ? NO : drop;
  }

  public void setDropAttribute(int row, String drop)
  {
    setData(COLUMN_NAMES.DROP_ATTRIBUTE, row, drop);
  }

  /**
   * The MEAN, MIN, MAX or NONE label, or a Double custom value.
   */
  public Object getTransformation(int row)
  {
    Object transformation = getData(TRANSFORMATION, row);
    // Unlike the categorical source, this returns Object, so callers tell a label String from a
    // Double value by its type.
    return (transformation == null) ? MEAN : transformation;
  }

  /**
   * Takes a statistic's label or a number; a number is kept as a Double.
   */
  public void setTransformation(int row, Object transformation)
  {
    // For example, an Integer 5 is stored as the Double 5.0. Doubles and Strings are stored as
    // given, and null clears the cell, which then reads back as MEAN.
    if (transformation instanceof Number && !(transformation instanceof Double))
      transformation = new Double(((Number)transformation).doubleValue());
    setData(TRANSFORMATION, row, transformation);
  }

  public Integer getDistinctCount(int row)
  {
    return getDistinctValue(row);
  }
}
