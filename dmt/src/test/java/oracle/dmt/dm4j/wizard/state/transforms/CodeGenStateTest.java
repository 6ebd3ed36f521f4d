package oracle.dmt.dm4j.wizard.state.transforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.KMeansActivity;
import oracle.dmt.dm4j.activity.data.RelationshipType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardStateTest;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;
import oracle.dmt.dm4j.datasources.CodeGenODMRDataSource;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenActivityState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenResultsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenTargetFileState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenTargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.commonsteps.DataStateError;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The code generation wizard, run headless as its pages run it, on a saved clustering build
 * activity: the target package name is checked, and the file written holds the PL/SQL package that
 * builds the model as the activity did; and on a naive Bayes build activity run through its test.
 */
public class CodeGenStateTest
{
  /**
   * Name of the naive Bayes activity's test metrics table. It is set once in saveActivity and read
   * by writesTheTablesOfTheTestMetrics.
   */
  private static String s_metrics;
  private CodeGenState m_state;
  private CodeGenTargetState m_target;
  private CodeGenTargetFileState m_file;

  @BeforeClass
  public static void saveActivity() throws Exception
  {
    // CUSTOMERS_IN and CUSTOMERS_BUILD are the data the activity's descriptors point to.
    // KM_SETTINGS holds the one setting that the generated package must insert again.
    StandInDatabase.connectWithWorkbenchTables("CG_USER",
                            "CREATE TABLE CUSTOMERS (ID NUMBER, AGE NUMBER, INCOME NUMBER)",
                            "CREATE VIEW CUSTOMERS_IN AS SELECT ID DMR$CASE_ID, AGE, INCOME FROM CUSTOMERS",
                            "CREATE VIEW CUSTOMERS_BUILD AS SELECT DMR$CASE_ID, AGE, INCOME FROM CUSTOMERS_IN",
                            "CREATE TABLE KM_SETTINGS (SETTING_NAME VARCHAR2(30), SETTING_VALUE VARCHAR2(128))",
                            "INSERT INTO KM_SETTINGS VALUES ('KMNS_DISTANCE', 'KMNS_EUCLIDEAN')");
    // The result row that records KM_MODEL as the build result of KM_ACTIVITY.
    StandInDatabase.execute("INSERT INTO DM4J$RESULTS (RESULT_NAME, TASK_NAME, TYPE, MODEL_NAME, ACTIVITY_NAME) " +
                            "VALUES ('KM_MODEL', 'KM_TASK', 'BUILD', 'KM_MODEL', 'KM_ACTIVITY')");
    // the activity as its run left it: the build step done, the transformations skipped
    KMeansActivity activity = new KMeansActivity();
    activity.construct();
    activity.setName("KM_ACTIVITY");
    activity.setTimestamp(new java.util.Date());
    Table caseTable = new Table("CG_USER", "CUSTOMERS");
    // The case table becomes the default of the generated procedure's case_table argument, as
    // "CG_USER"."CUSTOMERS".
    caseTable.setRelationship(RelationshipType.getRelationship(RelationshipType.CASE_TABLE));
    activity.setCaseTable(caseTable);
    activity.setInputDataDescriptor(new ComplexDataStructure("IN", "CUSTOMERS_IN", "CG_USER", "DMR$CASE_ID"));
    BuildStep build = (BuildStep)activity.findBuildStep();
    build.setOutputDataDescriptor(new ComplexDataStructure("BUILD", "CUSTOMERS_BUILD", "CG_USER", "DMR$CASE_ID"));
    build.setOutputMiningSettings(new Table("CG_USER", "KM_SETTINGS"));
    build.setOutputMiningName("KM_MODEL");
    build.setIsComplete(true);
    // Saved so that the data source in choose can find the activity by its name.
    activity.store();
    // a naive Bayes activity run through its test step
    StandInDatabase.execute("CREATE TABLE CUST (ID INT PRIMARY KEY, AGE INT, INCOME NUMBER, BUY VARCHAR2(1))",
                            "INSERT INTO CUST SELECT X, MOD(X, 7), X * 3.5, CASE WHEN MOD(X, 3) = 0 THEN 'Y' ELSE 'N' END " +
                            "FROM SYSTEM_RANGE(1, 300)");
    AbstractActivity classification = BuildActivityWizardStateTest.createNaiveBayesActivity();
    EngineOutput.run(classification);
    s_metrics = classification.findTestMetricStep().getOutputMiningName();
  }

  /** The wizard launched from the navigator on the saved activity, its first two pages done. */
  private void choose(String activity) throws Exception
  {
    // The chosen activities are keyed by name; the value is the name again.
    Hashtable chosen = new Hashtable();
    chosen.put(activity, activity);
    m_state = new CodeGenState(null, new CodeGenODMRDataSource("CG_USER", chosen),
                               CodeGenState.LAUNCHING_CONTEXT.DATA_MINER,
                               DM4JConnectionManager.getDbConnection());
    CodeGenActivityState activities = new CodeGenActivityState(m_state, "A", StepType.SETTING_STEP_1);
    m_state.addStep(StepType.SETTING_STEP_1, activities);
    m_target = new CodeGenTargetState(m_state, "T", StepType.SETTING_STEP_2);
    m_state.addStep(StepType.SETTING_STEP_2, m_target);
    // The activity page is left as the wizard leaves it, with validate and then postValidate,
    // before the target page loads.
    activities.load();
    activities.validate(new Vector());
    activities.postValidate(new Vector());
    m_target.load();
    m_target.setTargetSchemaName("CG_USER");
  }

  @Test
  public void writesThePackageThatBuildsTheModel() throws Exception
  {
    choose("KM_ACTIVITY");
    String code = generate("km_pkg");
    // A package name typed in lower case comes out quoted and in upper case: km_pkg gives
    // "KM_PKG".
    assertTrue(code, code.startsWith("CREATE PACKAGE \"KM_PKG\" AUTHID DEFINER AS"));
    // The procedure is named after the activity with _BA appended.
    assertTrue(code, code.contains("PROCEDURE \"KM_ACTIVITY_BA\"(\n      case_table IN VARCHAR2 DEFAULT '\"CG_USER\".\"CUSTOMERS\"'"));
    assertTrue(code, code.contains("CREATE PACKAGE BODY \"KM_PKG\" AS"));
    // The build reads the case data through the argument, not through a fixed table.
    assertTrue(code, code.contains("FROM (' || v_case_data || ') CASE_TABLE"));
    // The quotes are doubled because the insert sits inside a PL/SQL string literal.
    assertTrue(code, code.contains("VALUES (''KMNS_DISTANCE'', ''KMNS_EUCLIDEAN'')"));
    assertTrue(code, code.contains("mining_function     => DBMS_DATA_MINING.CLUSTERING"));
    assertTrue(code, code.contains("\"KM_PKG\".\"KM_ACTIVITY_BA\"(case_table, additional_table_1,"));
    // Any <Name> left in the text is a template slot that was not filled. (?s) lets .* span the
    // newlines.
    assertFalse("a placeholder is left: " + code, code.matches("(?s).*<[A-Za-z_ -]+>.*"));
  }

  /** The package of a build with a test step names by default the test's result tables. */
  @Test
  public void writesTheTablesOfTheTestMetrics() throws Exception
  {
    choose("CUST_BUILD");
    String code = generate("clf_pkg");
    // Ordered by METRIC_NAME (CFM, LFT, ROC), which is the order of the arguments below.
    List names = EngineOutput.query("SELECT METRIC_VALUE FROM " + s_metrics +
                                    " WHERE METRIC_NAME IN ('CFM_NAME', 'LFT_NAME', 'ROC_NAME') ORDER BY METRIC_NAME");
    assertEquals(3, names.size());
    String[] arguments = { "confusion_matrix_name", "lift_result_name", "roc_result_name" };
    for (int i = 0; i < 3; i++)
      assertTrue(code, code.contains(arguments[i] + " IN VARCHAR2 DEFAULT '" + names.get(i) + "'"));
  }

  /** Generates the package of the chosen activity through the wizard's last pages; its text. */
  private String generate(String name) throws Exception
  {
    CodeGenResultsState results = lastPages(name);
    results.load();
    results.generateCode(null);
    // On failure, the exceptions the generation collected are shown.
    assertTrue(results.getExceptions().toString(), results.isClean());
    return construct();
  }

  /** Finish on the directory page: the results step, not shown, generates as the dialog validates it. */
  @Test
  public void finishBeforeTheResultsPageWritesTheFile() throws Exception
  {
    choose("KM_ACTIVITY");
    CodeGenResultsState results = lastPages("early_pkg");
    // The results page is loaded and left without being shown. postValidate must generate the
    // package and report true.
    results.loadStep();
    results.validate(new Vector());
    assertTrue(results.postValidate(new Vector()));
    String code = construct();
    assertTrue(code, code.startsWith("CREATE PACKAGE \"EARLY_PKG\" AUTHID DEFINER AS"));
  }

  /** A file chosen with Yes to "Overwrite it?" holds the package just generated. */
  @Test
  public void generatingIntoAnExistingFileReplacesIt() throws Exception
  {
    choose("KM_ACTIVITY");
    CodeGenResultsState results = lastPages("new_pkg");
    // The file exists before the generation. The text read back must start with NEW_PKG, so the
    // old content was replaced, not appended to.
    File old = new File(m_file.getDirectory(), "OLD_PKG.sql");
    Files.write(old.toPath(), "CREATE PACKAGE \"OLD_PKG\"".getBytes());
    m_file.setFilename(old.getName());
    results.load();
    results.generateCode(null);
    String code = construct();
    assertTrue(code, code.startsWith("CREATE PACKAGE \"NEW_PKG\" AUTHID DEFINER AS"));
  }

  /** Adds the directory and results pages, names the package and fills in the directory; the results step. */
  private CodeGenResultsState lastPages(String name) throws Exception
  {
    m_file = new CodeGenTargetFileState(m_state, "F", StepType.SETTING_STEP_3);
    m_state.addStep(StepType.SETTING_STEP_3, m_file);
    CodeGenResultsState results = new CodeGenResultsState(m_state, "R", StepType.SETTING_STEP);
    m_state.addStep(StepType.SETTING_STEP, results);

    // The name must pass validation with no messages before the file page loads.
    m_target.setTargetPackageName(name);
    Vector validations = new Vector();
    m_target.validate(validations);
    assertEquals(validations.toString(), 0, validations.size());
    m_file.load();
    // A new directory on each call, so no run sees another's file.
    m_file.setDirectory(Files.createTempDirectory("codegen").toString());
    return results;
  }

  /** Finishes the wizard; the text of the file written. */
  private String construct() throws Exception
  {
    m_state.construct();
    return new String(Files.readAllBytes(new File(m_file.getFullFileName()).toPath()));
  }

  @Test
  public void checksThePackageName() throws Exception
  {
    choose("KM_ACTIVITY");
    // Only the descriptor learns of KM_PKG; the database has no such package.
    m_state.getDBDescriptor().addPackage("CG_USER", "KM_PKG");
    // Empty name.
    assertEquals(DataStateError.CG_PACKAGE_NAME_MISSING, packageNameError(""));
    // A hyphen is not allowed in an unquoted name.
    assertEquals(DataStateError.CG_PACKAGE_NAME_INVALID, packageNameError("km-pkg"));
    // 31 characters, one over the limit of 30.
    assertEquals(DataStateError.CG_PACKAGE_NAME_TOO_LONG, packageNameError("p234567890123456789012345678901"));
    // Unquoted, the name folds to KM_PKG, which exists.
    assertEquals(DataStateError.CG_PACKAGE_NAME_EXISTS, packageNameError("km_pkg"));
    // a quoted name keeps its case, so it names another package
    assertEquals(null, packageNameError("\"km_pkg\""));
  }

  private Object packageNameError(String name) throws Exception
  {
    m_target.setTargetPackageName(name);
    Vector validations = new Vector();
    m_target.validate(validations);
    // Only the type of the first validation is checked. null means the name passed.
    return validations.isEmpty() ? null : ((oracle.dmt.dm4j.wizard.validation.StateValidation)validations.get(0)).getType();
  }
}
