package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.ArrayList;
import java.util.Vector;

import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.StratifiedSettingsStateError;

/**
 * Settings step of the stratified sample wizard: for each value of the target how many cases the
 * sample takes (the table model, filled by the target step), and, as for the other sampling
 * settings, the seed of the random numbers the cases are drawn with.
 *
 * The lists of the table model are: 0 the value, 1 its number of cases, 2 its share of the data,
 * 3 its share of the sample, 4 its number of cases in the sample, 6 whether its row is valid, 7
 * and 8 the sample counts and shares first computed, which restore puts back.
 */
public class StratifiedSettingsState extends BaseSampleSettingsState
{
  private AttrValCountsTableModel m_tableModel = null;

  public StratifiedSettingsState(WizardState parent, String name, StepType type)
  {
    super(parent, name, type);
  }

  public void load() throws Exception
  {
  }

  /**
   * Shows the values of the table model again.
   */
  public void refresh() throws Exception
  {
    // The table model stays null until the target step's postValidate hands one over, so refresh
    // does nothing before then.
    if (m_tableModel != null)
      m_tableModel.fireTableDataChanged();
  }

  /**
   * The sample shares may not add up to more than 100 percent, and no value may take more cases
   * than it has.
   */
  public void validate(Vector validations) throws Exception
  {
    if (m_tableModel != null)
    {
      // The tolerance lets shares summed in floating point pass at 100: a sum of 100.0000005 still
      // passes, and 100.00001 does not.
      if (m_tableModel.getSumPercentage() > 100.0d + 1.0e-6)
        validations.add(new StateValidation(StratifiedSettingsStateError.SAMPLE_SUM_EXCEEDED_100));

      // Both buffers start empty. Their text becomes the message arguments, the value first and
      // its total count second.
      StringBuffer attrVal = new StringBuffer();
      StringBuffer totalCount = new StringBuffer();
      if (m_tableModel.getSampleSizeExceededCase(attrVal, totalCount))
        validations.add(new StateValidation(StratifiedSettingsStateError.SAMPLE_SIZE_EXCEEDED,
                                            new Object[] { attrVal.toString(), totalCount.toString() }));
    }
    // The seed is checked even when no table model has been set.
    validateRandomSeed(validations);

    // The check covers the whole vector, so errors the caller added before this call also leave
    // the step DIRTY.
    if (!ValidationUtil.validationsContainsErrors(validations))
      setState(StepStateType.VALIDATED);
    else
      setState(StepStateType.DIRTY);
  }

  public AttrValCountsTableModel getTableModel()
  {
    return m_tableModel;
  }

  public void setTableModel(AttrValCountsTableModel tableModel)
  {
    m_tableModel = tableModel;
    // A new model always returns the step to LOADED, so a validated step must be validated again.
    setStateLoaded();
  }

  /**
   * Marks the step as changed, so that it is validated again.
   */
  public void setStateLoaded()
  {
    setState(StepStateType.LOADED);
  }

  /**
   * Puts back the sample counts first computed.
   */
  public void restore()
  {
    if (m_tableModel != null)
    {
      m_tableModel.restore();
      setStateLoaded();
    }
  }

  /**
   * Gives each value the same number of cases in the sample, keeping the sample size; a value
   * with fewer cases keeps all of them.
   */
  public void setEqualDistribution()
  {
    if (m_tableModel == null)
      return;
    ArrayList[] contents = m_tableModel.getTableContents();
    int rows = contents[4].size();
    if (rows == 0)
      return;

    long total = 0;
    for (int i = 0; i < rows; i++)
      total += ((Long)contents[4].get(i)).longValue();

    // Integer division drops the remainder. For example, a total of 1000 over 3 values gives 333
    // each.
    long each = total / rows;
    // setValueAt keeps the running total, the shares and the sample size of the target step in
    // step with each count
    for (int i = 0; i < rows; i++)
      m_tableModel.setValueAt(new Long(Math.min(each, ((Long)contents[1].get(i)).longValue())), i, 4);
    setStateLoaded();
  }

  /**
   * @return true when the values of the target are numbers, which the SQL then compares without
   * quotes
   */
  public boolean isAttrValNumber()
  {
    if (m_tableModel == null)
      return false;
    ArrayList values = m_tableModel.getTableContents()[0];
    for (int i = 0; i < values.size(); i++)
    {
      // The first non-null value decides. Nulls are skipped, and a column of only nulls gives
      // false.
      if (values.get(i) != null)
        return values.get(i) instanceof Number;
    }
    return false;
  }
}
