/*
 * Drives the normalize wizard without its pages. Data, name, settings and finish steps are
 * registered on a NormalizeState, together with its wizard dialog. The table and view name are
 * set, and each step is left as Next leaves it. define gives a column a scheme: it takes the
 * column's statistics from the settings model, computes a preview with the type's default
 * arguments and stores the result on the model's row. Finishing creates the view, whose rounded
 * values are read back.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import static oracle.dmt.dm4j.wizard.director.transforms.BinningSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.NormalizeDataSource;
import oracle.dmt.dm4j.datasources.NormalizeScheme;
import oracle.dmt.dm4j.wizard.state.transforms.NormalizeState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;

import org.junit.Test;

/**
 * The normalize wizard run headless: a scheme defined for two columns as the define dialog does,
 * then finished.
 */
public class NormalizeDirectorTest
{
  @Test
  public void minMaxAndZScoreNormalizeTheColumns() throws Exception
  {
    StandInDatabase.connect("NORM_T", CUST);
    Connection conn = DM4JConnectionManager.getDbConnection();
    NormalizeState state = new NormalizeState(new BrowserContext(null, LaunchPoint.MENU), conn, true);
    dialog(state);
    NormalizeDataState data = (NormalizeDataState)add(state, StepType.DATA_STEP, new NormalizeDataState(state, "", StepType.DATA_STEP));
    TableViewNameState name = (TableViewNameState)add(state, StepType.NAME_STEP, new TableViewNameState(state, "", StepType.NAME_STEP));
    NormalizeSettingsState settings = (NormalizeSettingsState)
      add(state, StepType.SETTING_STEP, new NormalizeSettingsState(state, "", StepType.SETTING_STEP));
    add(state, StepType.FINISH_STEP, new FinishState(state, "", StepType.FINISH_STEP));
    data.loadStep();
    data.setSelectedTableName("CUST");
    leave(data);
    name.loadStep();
    name.setViewName("CUST_NORM");
    leave(name);

    // AGE gets min-max scaling and INCOME a z-score; other columns, such as COLOR, keep their
    // values.
    define(settings, data, "AGE", NormalizeScheme.SCALE);
    define(settings, data, "INCOME", NormalizeScheme.ZSCORE);
    leave(settings);
    leave(state.getStep(StepType.FINISH_STEP));
    state.finish(new Vector());
    assertTrue(state.getValidations().toString(), state.isWizardFinished());

    // AGE 20..80 onto 0..1; INCOME less its mean 14628.57 over its deviation 37645.88
    assertEquals("0,0.17,null,0.33,0.5,0.67,0.83,1", column(conn, "SELECT ROUND(AGE, 2) FROM CUST_NORM ORDER BY ID"));
    // (100 - 14628.57) / 37645.88 rounds to -0.39, and (100000 - 14628.57) / 37645.88 rounds to
    // 2.27; ID 4 has no income and stays null.
    assertEquals("-0.39,null,2.27", column(conn, "SELECT ROUND(INCOME, 2) FROM CUST_NORM WHERE ID IN (1, 4, 8) ORDER BY ID"));
    assertEquals("red", column(conn, "SELECT COLOR FROM CUST_NORM WHERE ID = 1"));
    conn.close();
  }

  @Test
  public void meanScalingCentresAndScalesTheColumn() throws Exception
  {
    StandInDatabase.connect("NORM_M", CUST);
    Connection conn = DM4JConnectionManager.getDbConnection();
    NormalizeState state = new NormalizeState(new BrowserContext(null, LaunchPoint.MENU), conn, true);
    dialog(state);
    NormalizeDataState data = (NormalizeDataState)add(state, StepType.DATA_STEP, new NormalizeDataState(state, "", StepType.DATA_STEP));
    TableViewNameState name = (TableViewNameState)add(state, StepType.NAME_STEP, new TableViewNameState(state, "", StepType.NAME_STEP));
    NormalizeSettingsState settings = (NormalizeSettingsState)
      add(state, StepType.SETTING_STEP, new NormalizeSettingsState(state, "", StepType.SETTING_STEP));
    add(state, StepType.FINISH_STEP, new FinishState(state, "", StepType.FINISH_STEP));
    data.loadStep();
    data.setSelectedTableName("CUST");
    leave(data);
    name.loadStep();
    name.setViewName("CUST_MEAN");
    leave(name);
    // The seven AGE values sum to 350, so the mean is 50. The squared deviations sum to 2800; 2800
    // / 6 is 466.67, whose root is 21.6. So ID 1 gives (20 - 50) / 21.6 = -1.39, and ID 8 gives
    // 1.39.
    define(settings, data, "AGE", NormalizeScheme.MEAN);
    leave(settings);
    leave(state.getStep(StepType.FINISH_STEP));
    state.finish(new Vector());
    assertTrue(state.getValidations().toString(), state.isWizardFinished());
    // AGE less its mean 50 over its deviation 21.6
    assertEquals("-1.39,1.39", column(conn, "SELECT ROUND(AGE, 2) FROM CUST_MEAN WHERE ID IN (1, 8) ORDER BY ID"));
    conn.close();
  }

  /** Defines the scheme of the column with its default constants, as the define dialog's OK does. */
  private static void define(NormalizeSettingsState settings, NormalizeDataState data, String column, int type)
    throws Exception
  {
    // The column's row is found by matching its name in the attribute name column, so the column
    // must be in the model.
    NormalizeDataSource model = settings.getModel();
    int row = 0;
    while (!column.equals(model.getData(NormalizeDataSource.ATTRIBUTE_NAME_IDX, row)))
      row++;
    // Columns 1 to 6 of the row hold six Float statistics. setOrgStats receives the second one
    // first, then the first, then the rest in order.
    float[] stats = new float[6];
    for (int i = 0; i < 6; i++)
      stats[i] = ((Float)model.getData(i + 1, row)).floatValue();
    NormalizeScheme scheme = new NormalizeScheme();
    scheme.setOrgStats(stats[1], stats[0], stats[2], stats[3], stats[4], stats[5]);
    // The dialog state class shares its simple name with the imported wizard state, so it is named
    // in full; it is built on the data step's sampled schema and table.
    oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeState dialog =
      new oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeState(data.getSampledSchemaName(),
                                                                     data.getSampledTableName(), column, scheme, true);
    // The preview with the type's own default arguments gives the type, its arguments and the
    // statistics after the transform. All of these are copied onto the scheme, which already holds
    // the original statistics.
    NormalizeScheme result = dialog.getPreviewData(type, dialog.getArg1(type), dialog.getArg2(type));
    scheme.setScheme(result.getType(), result.getArg1(), result.getArg2());
    scheme.setNewStats(result.getNewKurtosis(), result.getNewSkewness(), result.getNewMean(), result.getNewStd(),
                       result.getNewMin(), result.getNewMax());
    // The scheme is stored on the row found above.
    settings.setScheme(row, scheme);
  }
}
