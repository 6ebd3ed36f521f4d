package oracle.dmt.dm4j.datasources;

import java.sql.Connection;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.activity.steps.MissingValuesStepOptions;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * The categorical attributes of the missing values wizard. Each row holds whether the attribute
 * is dropped (COLUMN_NAMES.DROP_ATTRIBUTE, the YES or NO label) and what replaces a missing value
 * (TRANSFORMATION: the MODE or NONE label, or a custom value). A row that was never set keeps the
 * attribute and replaces missing values by the mode.
 */
public class MissingValuesCategoricalDataSource extends CategoricDiscretizeDataSource
{
  /** The column holding the replacement of missing values. */
  public static final int TRANSFORMATION = COLUMN_NAMES.EXTRA_DATA_1;

  /**
   * These labels are read from the resources once, when the class loads. The cells store the label
   * text itself, so a stored value compares equal only to the same localised label.
   */
  public static String YES = ResourceUtilities.getUILabel("YES");
  public static String NO = ResourceUtilities.getUILabel("NO");
  public static String MODE = ResourceUtilities.getUILabel("MODE");
  public static String NONE = ResourceUtilities.getUILabel("NONE");

  // the settings of the activity step, when launched from the activity guide
  protected MissingValuesStepOptions m_msOptions = null;

  // an auto-run source keeps the plain defaults instead of the step options
  protected boolean m_autoRun = false;

  public MissingValuesCategoricalDataSource(Connection conn)
    throws Exception
  {
    super(conn);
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
    // Only this header is added. It is fixed English, unlike the labels above.
    columns.setData(TRANSFORMATION, "Replace With");
    return columns;
  }

  /**
   * The discretization defaults bin the attributes; here the step options, if any, set the
   * treatment of every row instead.
   */
  protected void doDefaultTreatment()
  {
    // m_bAutoRun comes from the parent and m_autoRun is this class's own. Either flag, or having
    // no step options, leaves every row as the parent set it.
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
    // Any option value other than 2 or 3, including 1 and unknown values, takes the default
    // branch.
    switch (options.getCategoricalMissingValueOption())
    {
      case 2:
        setDropAttribute(row, NO);
        setTransformation(row, options.getCategoricalMissingValueCustomValue());
        break;
      case 3:
        setDropAttribute(row, YES);
        setTransformation(row, NONE);
        break;
      default:
        setDropAttribute(row, NO);
        setTransformation(row, options.getCategoricalMissingValueTreatment());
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
   * The MODE or NONE label, or a custom value.
   */
  public String getTransformation(int row)
  {
    Object transformation = getData(TRANSFORMATION, row);
    // String.valueOf lets a cell of another type read back as its text.
    return (transformation == null) ? MODE : String.valueOf(transformation);
  }

  public void setTransformation(int row, String transformation)
  {
    setData(TRANSFORMATION, row, transformation);
  }

  public Integer getDistinctCount(int row)
  {
    return getDistinctValue(row);
  }
}
