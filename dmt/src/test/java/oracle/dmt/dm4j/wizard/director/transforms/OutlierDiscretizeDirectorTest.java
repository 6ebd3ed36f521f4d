/*
 * Drives the outlier wizard without dialogs over the CUST statements of the statically imported
 * BinningSteps, adding five steps and leaving the data, name and data-usage steps in turn. The
 * numeric model of the data-usage step then takes two cut-offs, a fixed range on AGE and an upper
 * tail share on INCOME. The settings and finish steps are left afterwards and the view is built.
 * Its columns, read in ID order, show which values were changed.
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
import oracle.dmt.dm4j.datasources.OutlierDiscretizeDataSource;
import oracle.dmt.dm4j.wizard.state.transforms.OutlierDiscretizeState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationViewNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;

import org.junit.Test;

/**
 * The outlier treatment wizard run headless: cut-offs by value and by tail percent, as its
 * treatment dialogs set them, then finished.
 */
public class OutlierDiscretizeDirectorTest
{
  @Test
  public void valuesBeyondTheCutoffsAreNulledOrWinsorized() throws Exception
  {
    StandInDatabase.connect("OUTL_T", CUST);
    Connection conn = DM4JConnectionManager.getDbConnection();
    OutlierDiscretizeState state = new OutlierDiscretizeState(new BrowserContext(null, LaunchPoint.MENU), conn);
    dialog(state);
    OutlierDataState data = (OutlierDataState)add(state, StepType.DATA_STEP, new OutlierDataState(state, "", StepType.DATA_STEP));
    DiscretizationViewNameState name = (DiscretizationViewNameState)
      add(state, StepType.NAME_STEP, new DiscretizationViewNameState(state, "", StepType.NAME_STEP));
    OutlierDataUsageState usage = (OutlierDataUsageState)
      add(state, StepType.DATA_USAGE_STEP, new OutlierDataUsageState(state, "", StepType.DATA_USAGE_STEP));
    add(state, StepType.SETTING_STEP_1, new OutlierSettingsState(state, "", StepType.SETTING_STEP_1));
    add(state, StepType.FINISH_STEP, new FinishState(state, "", StepType.FINISH_STEP));
    data.loadStep();
    data.setSelectedTableName("CUST");
    leave(data);
    name.loadStep();
    name.setViewName("CUST_OUT");
    leave(name);
    leave(usage);

    // Cut-offs are set on rows of this model, found by attribute name, only after the data-usage
    // step has been left.
    OutlierDiscretizeDataSource model = usage.getNumericModel();
    int age = model.getAttributeRow("AGE");
    // The label "[25, 75]" and the bounds 25 and 75 are passed separately; with the VALUE
    // treatment, the view below shows ages outside the range as null, not clamped.
    model.setCutoffRange(age, "[25, 75]", 25, 75, false, OutlierDiscretizeDataSource.TREATMENT_TYPE.VALUE);
    // the top 15 percent of the 7 known incomes is the one above 700
    model.setOutlierPercent(new String[] { "INCOME" }, 0, 15, true);
    // The expected value is compared with a tolerance of 0, so the derived upper cut-off must be
    // exactly 700.
    assertEquals(700, model.getCutoffRange(model.getAttributeRow("INCOME")).getUpperValue().doubleValue(), 0);
    leave(state.getStep(StepType.SETTING_STEP_1));
    leave(state.getStep(StepType.FINISH_STEP));
    state.finish(new Vector());
    assertTrue(state.getValidations().toString(), state.isWizardFinished());

    assertEquals("null,30,null,40,50,60,70,null", column(conn, "SELECT AGE FROM CUST_OUT ORDER BY ID"));
    // Row 8, the income above 700, is lowered to 700, while row 4, already null, stays null.
    assertEquals("100,200,300,null,500,600,700,700", column(conn, "SELECT INCOME FROM CUST_OUT ORDER BY ID"));
    conn.close();
  }
}
