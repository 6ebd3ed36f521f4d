package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.steps.NormalizeStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.CDSNormalizeDataSource;
import oracle.dmt.dm4j.datasources.NormalizeDataSource;
import oracle.dmt.dm4j.datasources.NormalizeScheme;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateActionException;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Settings step of the normalize wizard: the scheme of each numeric column. The schemes live in
 * the column list of the data step (NormalizeDataSource), one row per column; this state adds the
 * scheme copied for pasting onto other columns.
 */
public class NormalizeSettingsState extends WizardStepState
{
  /**
   * Scheme copied for pasting. Null means nothing is copied, and copySchemes then changes no row.
   */
  private NormalizeScheme m_copyScheme = null;

  public NormalizeSettingsState(WizardState parent, String name, StepType type)
  {
    super(parent, name, type);
  }

  /**
   * For a step of an activity, gives each column the scheme of the step's options: a sparse column
   * scaled by its largest absolute value, the others min-max into the range, or z-score.
   */
  public void load() throws Exception
  {
    BrowserContext context = getparentWizardState().getBrowserContext();
    // Only an activity guide launch with normalize step options presets the schemes. Any other
    // launch leaves the schemes in the model as they are.
    if (context == null || !LaunchPoint.ACTIVITY_GUIDE.equals(context.getLaunchPoint()) ||
        !(context.getOptions() instanceof NormalizeStepOptions))
      return;
    NormalizeStepOptions options = (NormalizeStepOptions)context.getOptions();
    NormalizeDataSource model = getModel();
    for (int row = 0; row < model.getRowCount(); row++)
    {
      // Rows with complex attribute info are skipped and keep whatever scheme they have.
      if (model.getComplexAttribute(row) != null)
        continue;
      NormalizeScheme scheme = new NormalizeScheme();
      // A sparse column gets SPARSE_SCALE only under the linear scale option. Under min-max or
      // z-score it is treated like any other column.
      if (Boolean.TRUE.equals(model.getSparsityAttribute(row)) && options.isLinScaleScheme())
        scheme.setScheme(NormalizeScheme.SPARSE_SCALE, 0, 0);
      else if (options.isMinMaxScheme())
        scheme.setScheme(NormalizeScheme.SCALE, options.getMinValue(), options.getMaxValue());
      else
        scheme.setScheme(NormalizeScheme.ZSCORE, 0, 0);
      // The model belongs to the data step, so both steps see the schemes set here.
      model.setData(NormalizeDataSource.ATTRIBUTE_META_IDX, row, scheme);
    }
  }

  public void refresh() throws Exception
  {
    // A paste after refresh does nothing until a scheme is copied again.
    m_copyScheme = null;
  }

  public void validate(Vector validations) throws Exception
  {
    if (!ValidationUtil.validationsContainsErrors(validations))
      setState(StepStateType.VALIDATED);
    else
      setState(StepStateType.DIRTY);
  }

  private NormalizeDataState getDataState()
  {
    return (NormalizeDataState)getparentWizardState().getStep(StepType.DATA_STEP);
  }

  /**
   * @return the numeric columns with their statistics and schemes
   */
  public NormalizeDataSource getModel()
  {
    return getDataState().getModel();
  }

  /**
   * @return the scheme of the column in the row, or null when it has none
   */
  public NormalizeScheme getScheme(int row)
  {
    return getModel().getScheme(row);
  }

  public void setScheme(int row, NormalizeScheme scheme)
  {
    changed();
    getModel().setScheme(row, scheme);
  }

  /**
   * Takes the schemes off the columns in the rows (Integer row numbers).
   */
  public void clearSchemes(Vector rows)
  {
    changed();
    getModel().clearSchemes(rows);
  }

  public NormalizeScheme getCopyScheme()
  {
    return m_copyScheme;
  }

  public void setCopyScheme(NormalizeScheme scheme)
  {
    m_copyScheme = scheme;
  }

  /**
   * Gives the columns in the rows (Integer row numbers) the copied scheme, with the statistics of
   * each column computed anew. A column the scheme is not defined for (for example a logarithm of
   * values below zero) keeps its scheme.
   *
   * @return the rows that were given the scheme
   */
  public ArrayList copySchemes(Vector rows) throws Exception
  {
    ArrayList pasted = new ArrayList();
    if (m_copyScheme == null)
      return pasted;

    NormalizeDataSource model = getModel();
    NormalizeDataState dataState = getDataState();
    // One connection serves every row. The finally block closes it even when a row throws
    // something other than StateActionException.
    Connection conn = DM4JConnectionManager.getDbConnection();
    try
    {
      for (int i = 0; i < rows.size(); i++)
      {
        int row = ((Integer)rows.get(i)).intValue();
        String attrName = (String)model.getData(NormalizeDataSource.ATTRIBUTE_NAME_IDX, row);

        NormalizeScheme scheme = new NormalizeScheme();
        // The original statistics of the old scheme are kept, so the before values of the column
        // do not change. Without an old scheme they come from the model's columns.
        NormalizeScheme old = model.getScheme(row);
        if (old != null)
        {
          scheme.setOrgStats(old.getOrgKurtosis(), old.getOrgSkewness(), old.getOrgMean(),
                             old.getOrgStd(), old.getOrgMin(), old.getOrgMax());
          scheme.setComplexAttributeInfo(old.getComplexAttributeInfo());
        }
        else
        {
          float kurtosis = floatAt(model, NormalizeDataSource.ATTRIBUTE_KURT_IDX, row);
          float skewness = floatAt(model, NormalizeDataSource.ATTRIBUTE_SKEW_IDX, row);
          float mean = floatAt(model, NormalizeDataSource.ATTRIBUTE_MEAN_IDX, row);
          float std = floatAt(model, NormalizeDataSource.ATTRIBUTE_STD_IDX, row);
          float min = floatAt(model, NormalizeDataSource.ATTRIBUTE_MIN_IDX, row);
          float max = floatAt(model, NormalizeDataSource.ATTRIBUTE_MAX_IDX, row);
          scheme.setOrgStats(kurtosis, skewness, mean, std, min, max);
          scheme.setComplexAttributeInfo(model.getComplexAttribute(row));
        }
        // Only the type and constants are taken from the copied scheme; the statistics stay those
        // of this column.
        scheme.setScheme(m_copyScheme.getType(), m_copyScheme.getArg1(), m_copyScheme.getArg2());

        NormalizeSchemeStat stat;
        // Multiple record case format is tested first, so it wins even for a CDS model.
        if (dataState.isMultipleRecordCaseFormat())
          stat = new NormalizeSchemeStat(conn, dataState.getSampledSchemaName(),
                                         dataState.getSampledTableName(),
                                         dataState.getAttributeNameMapping(),
                                         dataState.getValueMapping(),
                                         dataState.isSingleMetric(), attrName, scheme);
        else if (model instanceof CDSNormalizeDataSource)
          stat = new CDSNormalizeSchemeStat(conn, ((CDSNormalizeDataSource)model).getSampledInputCDS(),
                                            attrName, scheme);
        else
          stat = new NormalizeSchemeStat(conn, dataState.getSampledSchemaName(),
                                         dataState.getSampledTableName(), attrName, scheme);
        try
        {
          // getStat runs before setScheme, so a StateActionException leaves the row's scheme
          // untouched and the row out of the result.
          model.setScheme(row, stat.getStat());
          pasted.add(new Integer(row));
        }
        catch (StateActionException e)
        {
          // not defined for the values of this column
        }
      }
    }
    finally
    {
      try { conn.close(); } catch (Exception e) { e.printStackTrace(); }
    }
    // The step goes DIRTY only when at least one row really changed.
    if (!pasted.isEmpty())
      changed();
    return pasted;
  }

  private static float floatAt(NormalizeDataSource model, int col, int row)
  {
    Object value = model.getData(col, row);
    // A null or non-numeric cell counts as 0.
    return (value instanceof Number) ? ((Number)value).floatValue() : 0.0f;
  }

  private void changed()
  {
    // Only VALIDATED drops to DIRTY; every other state is left as it is.
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);
  }
}
