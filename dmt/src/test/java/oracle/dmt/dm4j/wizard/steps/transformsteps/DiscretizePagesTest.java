/*
 * Drives the discretize wizard's step states and two of its pages in one JUnit test. Step states
 * are registered with the wizard state and left one by one through MissingValuesPagesTest's leave,
 * while pages are shown and clicked on the event thread through its init and select. A
 * DialogDriver answers the dialogs that the categorical page's buttons open. After the wizard
 * finishes, the test reads back the view it created. The data, name and usage steps are left
 * before the categorical page is built, since that page's rows are looked up in the usage step's
 * categoric model.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import static oracle.dmt.dm4j.wizard.steps.transformsteps.MissingValuesPagesTest.init;
import static oracle.dmt.dm4j.wizard.steps.transformsteps.MissingValuesPagesTest.leave;
import static oracle.dmt.dm4j.wizard.steps.transformsteps.MissingValuesPagesTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JDialog;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.transforms.DiscretizeState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CategoricBinBoundary;
import oracle.dmt.dm4j.wizard.state.transformsteps.CategoricalDiscretizationSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationViewNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizeDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.steps.StepType;

import org.junit.Test;

/**
 * The data usage and categorical settings pages of the discretize wizard: a numeric attribute
 * made categorical on the data usage page gets the bins defined for it in the categorical page's
 * dialog, another the top N values of its dialog, and the view bins both so.
 */
public class DiscretizePagesTest
{
  @Test
  public void categoricalAttributesGetTopNAndDefinedBins() throws Exception
  {
    // The eight CUST rows make the bins countable: COLOR is red four times, blue twice, green once
    // and NULL once, and GRADE is 1.5 in six rows, 2.5 in row 7 and 3.5 in row 8.
    StandInDatabase.connect("DISCPAGES_T",
      "CREATE TABLE CUST (ID NUMBER PRIMARY KEY, AGE NUMBER, COLOR VARCHAR2(10), GRADE NUMBER)",
      "INSERT INTO CUST VALUES (1, 20, 'red', 1.5), (2, 30, 'red', 1.5), (3, NULL, 'blue', 1.5), " +
      "(4, 40, 'blue', 1.5), (5, 50, 'green', 1.5), (6, 60, 'red', 1.5), (7, 70, NULL, 2.5), (8, 80, 'red', 3.5)");
    Connection conn = DM4JConnectionManager.getDbConnection();
    // The wizard dialog and every step state are given this state, so it is built first.
    DiscretizeState state = new DiscretizeState(new BrowserContext(null, LaunchPoint.MENU), conn);
    // A main frame is created only when none exists, so one left by an earlier test is reused.
    if (BrowserFrame.getMainFrame() == null)
      new BrowserFrame();
    new DM4JWizardDialog(state, "");
    DiscretizeDataState data = new DiscretizeDataState(state, "", StepType.DATA_STEP);
    DiscretizationViewNameState name = new DiscretizationViewNameState(state, "", StepType.NAME_STEP);
    DiscretizationDataUsageState usage = new DiscretizationDataUsageState(state, "", StepType.DATA_USAGE_STEP);
    CategoricalDiscretizationSettingsState categoric =
      new CategoricalDiscretizationSettingsState(state, "", StepType.SETTING_STEP_2);
    // The numeric settings step is registered but never shown as a page; it is still loaded and
    // validated when the later steps are left.
    WizardStepState[] steps = { data, name, usage, new DiscretizationSettingsState(state, "", StepType.SETTING_STEP_1),
                                categoric, new FinishState(state, "", StepType.FINISH_STEP) };
    for (int i = 0; i < steps.length; i++)
      state.addStep(steps[i].getStepType(), steps[i]);
    data.loadStep();
    data.setSelectedTableName("CUST");
    leave(data);
    name.loadStep();
    name.setViewName("CUST_BINS");
    leave(name);

    // GRADE made categorical on the data usage page
    DiscretizationDataUsagePanel usagePage = new DiscretizationDataUsagePanel(usage);
    init(usagePage);
    // GRADE is a NUMBER column, so it is made categorical by button 0 acting on its selected row,
    // and the usage step is then left so the change is kept.
    select(usagePage.spreadTable, usage.getLDSDataSource().getAttributeIndex("GRADE"));
    usagePage.button_actionPerformed(0);
    leave(usage);

    // The handler tells the two dialogs apart by the panel each contains: the top N panel gets 2
    // bins, the custom bins panel gets bin 1 holding 1.5 and 3.5, and any other dialog is left
    // without pressing OK.
    DialogDriver driver = new DialogDriver(new DialogDriver.Handler()
    {
      public void handle(JDialog dialog)
      {
        TopNBinningSettingsPanel topN = DialogDriver.find(dialog, TopNBinningSettingsPanel.class);
        CustomCategoricalBinsPanel bins = DialogDriver.find(dialog, CustomCategoricalBinsPanel.class);
        if (topN != null)
          topN.txtNumberOfBins.setNumber(new Integer(2));
        else if (bins != null)
        {
          Vector values = new Vector();
          values.add("1.5");
          values.add("3.5");
          bins.m_tableModel.addEntry(new CategoricBinBoundary("1", values));
        }
        else
          return;
        DialogDriver.press(dialog, "OK");
      }
    });
    CategoricalDiscretizationSettingsPanel page = new CategoricalDiscretizationSettingsPanel(categoric);
    init(page);
    select(page.spreadTable, usage.getCategoricModel().getAttributeRow("COLOR"));
    // Top N of 2 keeps red (4 rows) and blue (2 rows) as bins 1 and 2; green falls into bin 3, and
    // the NULL color of row 7 stays null.
    page.butTopN_actionPerformed();
    select(page.spreadTable, usage.getCategoricModel().getAttributeRow("GRADE"));
    // Edit opens the custom bins dialog for GRADE; the 2.5 of row 7 lies outside the defined bin
    // and comes out as 2.
    page.butEdit_actionPerformed();
    // Interrupted only after both button actions have returned.
    driver.interrupt();

    // Indexes 0 to 2 were left above; from index 3 the numeric settings, categorical settings and
    // finish steps are left in wizard order.
    for (int i = 3; i < steps.length; i++)
      leave(steps[i]);
    state.finish(new Vector());
    // The validations are the failure text, so a wizard that does not finish shows why.
    assertTrue(state.getValidations().toString(), state.isWizardFinished());

    // COLOR: red and blue, the others in a third bin; GRADE: 1.5 and 3.5 in bin 1, 2.5 in the other
    ResultSet rs = conn.createStatement().executeQuery("SELECT COLOR, GRADE FROM CUST_BINS ORDER BY ID");
    StringBuffer rows = new StringBuffer();
    while (rs.next())
      rows.append(rs.getString(1)).append(':').append(rs.getString(2)).append(' ');
    // Each row prints COLOR's bin, a colon and GRADE's bin; getString returns null for row 7's SQL
    // NULL, and StringBuffer appends it as the text null.
    assertEquals("1:1 1:1 2:1 2:1 3:1 1:1 null:2 1:1 ", rows.toString());
    conn.close();
  }
}
