/*
 * Hands MissingValuesSettingsPanel the numerical specifics: the description key, the numeric model
 * of the data usage state, and the visible columns. The mean, minimum and maximum columns get
 * truncating number painters, and the numerical strategy panel comes with its own help topic.
 * Unlike the categorical page, this page adds no extra button.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import javax.swing.JPanel;

import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.MissingValuesDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesNumericalSettingsState;

/**
 * Numerical settings step of the missing values wizard: the numerical attributes with their
 * mean, minimum, maximum and missing percent, whether they are dropped and what replaces their
 * missing values, set by the numerical strategy dialog.
 */
public class MissingValuesNumericalSettingsPanel extends MissingValuesSettingsPanel
{
  /**
   * The same state that is passed to super, kept with its numerical type for the strategy panel.
   */
  MissingValuesNumericalSettingsState m_state;

  public MissingValuesNumericalSettingsPanel(MissingValuesNumericalSettingsState state)
    throws Exception
  {
    super(state);
    m_state = state;
  }

  protected String getDescriptionKey()
  {
    return "MISSING_VALUES_NUMERICAL_SETTINGS_STEP_DESCRIPTION";
  }

  protected DiscretizeDataSource getModel(MissingValuesDataUsageState usageState)
  {
    return usageState.getNumericModel();
  }

  /**
   * Column indexes of the model that the table shows; the transformation column comes from
   * MissingValuesDataSource, which is also the type showTreatments casts the model to.
   */
  protected int[] getVisibleColumns()
  {
    return new int[] { DiscretizeDataSource.COLUMN_NAMES.NAME, DiscretizeDataSource.COLUMN_NAMES.AVG,
                       DiscretizeDataSource.COLUMN_NAMES.MIN, DiscretizeDataSource.COLUMN_NAMES.MAX,
                       DiscretizeDataSource.COLUMN_NAMES.MISSING_PERCENT,
                       DiscretizeDataSource.COLUMN_NAMES.DROP_ATTRIBUTE,
                       MissingValuesDataSource.TRANSFORMATION };
  }

  /**
   * One shared truncating painter formats the AVG, MAX and MIN cells with DM4JNumericFormat; every
   * other column keeps the grid's own painter.
   */
  protected void setColumnPainters()
  {
    DM4JTruncatingNumberFormatPainter formatter =
      new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance());
    spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.AVG, formatter);
    spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.MAX, formatter);
    spreadTable.getGrid().setColumnPainter(DiscretizeDataSource.COLUMN_NAMES.MIN, formatter);
  }

  /**
   * Runs every row's drop flag and transformation back through their setters, for rows 0 to
   * getRowCount()-1; the cast needs getModel() to return the MissingValuesDataSource numeric
   * model.
   */
  protected void showTreatments()
  {
    MissingValuesDataSource model = (MissingValuesDataSource)getModel();
    for (int row = 0; row < model.getRowCount(); row++)
    {
      model.setDropAttribute(row, model.getDropAttribute(row));
      model.setTransformation(row, model.getTransformation(row));
    }
  }

  /**
   * The strategy panel gets this step's spreadTable, so it works on the same table and its row
   * selection.
   */
  protected JPanel createStrategyPanel(DM4JDialog dialog) throws Exception
  {
    return new MissingValuesNumericalStrategyPanel(dialog, m_state, spreadTable);
  }

  protected String getStrategyHelpTopic()
  {
    return "dm4j_xform_missing_values_numerical_html";
  }
}
