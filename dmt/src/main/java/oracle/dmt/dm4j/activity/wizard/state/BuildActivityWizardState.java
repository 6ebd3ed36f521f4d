package oracle.dmt.dm4j.activity.wizard.state;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityFactory;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.AssociationRulesActivity;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Mapping;
import oracle.dmt.dm4j.activity.data.RelationshipType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.task.ActivityTaskManager;
import oracle.dmt.dm4j.activity.wizard.BuildActivityWizard;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.CaseCountDataSource;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * State of the build activity wizard. Its steps choose the kind of model, the case table (or,
 * for association rules, the transactional table), the tables related to it, the target and the
 * inputs, the positive target value, and the name. On finish it creates the activity: it makes
 * the views of the input data, sets the defaults of the steps, stores the activity and, when
 * asked, runs it.
 */
public class BuildActivityWizardState extends WizardState
{
  /**
   * Null until construct has stored an activity.
   */
  private AbstractActivity m_activity = null;

  public BuildActivityWizardState(BrowserContext browserContext, Connection connection)
  {
    super(browserContext, connection);
  }

  /**
   * The type of the activity chosen in the model step.
   */
  public ActivityType getActivityType()
  {
    ModelState ms = (ModelState)getStep(ActivityStepType.MODEL_STEP);
    // Null when the wizard has no model step.
    return (ms == null) ? null : ms.getActivityType();
  }

  /**
   * The activity the wizard created; null before it finished.
   */
  public AbstractActivity getActivity()
  {
    return m_activity;
  }

  /**
   * Makes the activity described by the steps, with its steps' defaults set; no database object
   * is created yet.
   */
  public AbstractActivity createActivity() throws Exception
  {
    ActivityType type = getActivityType();
    AbstractActivity activity = ActivityFactory.getInstance().createActivity(type);

    NameState ns = (NameState)getStep(ActivityStepType.NAME_STEP);
    activity.setName(ns.getActivityName().toString());
    activity.setComment(ns.getActivityComment().toString());
    activity.setTimestamp(new Date());

    Connection conn = getConnection();
    if (type == ActivityType.ASSOCIATION_RULES)
    {
      describeTransactionalData(activity);
    }
    else
    {
      describeCaseData(activity, conn);
    }

    Table caseTable = activity.getCaseTable();
    CaseCountDataSource count = new CaseCountDataSource(conn, caseTable.getSchema(), caseTable.getName());
    // The count runs against the database on the calling thread.
    count.run();
    activity.setCaseCount(count.getCaseCount());

    String user = DM4JConnectionManager.getUser();
    // Only unique names for the cost matrix tables, under the current user, are made here. The two
    // prefixes keep the two names apart.
    activity.setCurBuildCostMatrix(new Table(user, ValidationUtil.createUniqueTableName("DM4J$CB", conn, "")));
    activity.setCurTestCostMatrix(new Table(user, ValidationUtil.createUniqueTableName("DM4J$CT", conn, "")));

    // The text step is added before initDefaults so that its defaults are set too.
    if (activity.getTextColumn() != null)
    {
      activity.addTextStep();
    }
    activity.initDefaults();
    return activity;
  }

  /**
   * Case table, related tables, target, text column and target values of a build activity.
   */
  private void describeCaseData(AbstractActivity activity, Connection conn) throws Exception
  {
    DataSourceState dss = (DataSourceState)getStep(ActivityStepType.DATA_STEP);
    DataUsageState dus = (DataUsageState)getStep(ActivityStepType.DATA_USAGE_STEP);

    // Tables from the data usage step win. Without them, the list is the case table plus the
    // related tables when the related tables page is enabled.
    Vector tables = (dus == null) ? null : dus.getTables();
    if (tables == null)
    {
      tables = new Vector();
      Table caseCopy = new Table(dss.getCaseTable(), true);
      caseCopy.setRelationship(RelationshipType.getRelationship(RelationshipType.CASE_TABLE));
      tables.add(caseCopy);
      // With any other wizard type the related tables are left out.
      BuildActivityWizard wizard = (getWizard() instanceof BuildActivityWizard) ? (BuildActivityWizard)getWizard() : null;
      RelatedDataSourceState rds = (RelatedDataSourceState)getStep(ActivityStepType.RELATED_TABLES_STEP);
      if (rds != null && wizard != null && wizard.getRelatedDataSourcePage().isEnabled())
      {
        tables.addAll(rds.getRelatedTables());
      }
    }
    // The case table is looked up in the list, so it is the one marked as the case table there.
    Table caseTable = ActivityUtils.findCaseTable(tables);
    // The set keeps the list order and drops duplicate tables.
    activity.setTables(new LinkedHashSet(tables));
    activity.setCaseTable(caseTable);
    activity.setSampledCaseTable(dss.getSampledCaseTable());
    Column uid = dss.getUsingUniqueIdentifier() ? dss.getUniqueIdentifier() : null;
    activity.setUniqueIdentifier(uid);
    // The case column is the unique identifier as the views of the activity name it: the
    // transformations leave the column of that alias (the case id) out.
    Column caseCol = null;
    if (uid != null)
    {
      caseCol = new Column();
      caseCol.update(uid);
      caseCol.setAlias(ActivityUtils.getCaseIdName());
    }
    activity.setCaseColumn(caseCol);

    // Without a data usage step, target and text stay unset, so no text step is added.
    if (dus != null)
    {
      activity.setTargetTable(dus.getTargetTable());
      activity.setTargetColumn(dus.getTargetColumn());
      activity.setTextTable(dus.getTextTable());
      activity.setTextColumn(dus.getTextColumn());
    }

    TargetValueState tvs = (TargetValueState)getStep(ActivityStepType.TARGET_VALUE_STEP);
    // Priors and the target value are set only for a classification activity that has a target
    // column.
    if (tvs != null && tvs.getTargetValuesDataSource() != null && dus != null && dus.getTargetColumn() != null &&
        ActivityType.isClassificationActivity(activity.getType()))
    {
      TargetValueDataSource tvds = tvs.getTargetValuesDataSource();
      activity.setTargetPriors(tvds.getTargetPriorCnt());
      activity.setBuildPriors(tvds.getTargetPriorPct());
      // A target value is kept only for a binary class; otherwise it is null.
      activity.setTargetValue(tvs.getBinaryClassIndicator() ? tvs.getSelectedTargetValue() : null);
      // One weighted score flag drives both the build and the test cost matrix.
      activity.setUseBuildCostMatrix(tvs.getWeightedScoreIndicator());
      activity.setUseTestCostMatrix(tvs.getWeightedScoreIndicator());
    }
  }

  /**
   * The transactional table of an association rules activity: its item column is joined to the
   * case id columns, and a lookup table, when chosen, is kept in its mapping.
   */
  private void describeTransactionalData(AbstractActivity activity) throws Exception
  {
    ARDataSourceState ards = (ARDataSourceState)getStep(ActivityStepType.TXN_DATA_STEP);
    ARMappingCaseIDState arms = (ARMappingCaseIDState)getStep(ActivityStepType.TXN_MAPPING_STEP);

    Table caseTable = new Table(ards.getTableColumnsDataSource().getTable(), false);
    caseTable.setRelationship(RelationshipType.getRelationship(RelationshipType.ONE_TO_MANY));
    ArrayList itemColumn = new ArrayList();
    itemColumn.add(ards.getItemID());
    caseTable.setJoinColumns(itemColumn);
    // Built as a new list from the chosen case id columns.
    caseTable.setCaseTableJoinColumns(new ArrayList(arms.getCaseIDList()));
    ArrayList mappings = new ArrayList();
    // When no lookup table is chosen, the mapping list is empty, never null.
    if (ards.isLookupTable() && ards.getLookupTableName() != null)
    {
      // The mapping of an association rules table holds the lookup table: its schema as suffix,
      // its name as aggregation, the item name column as name and the description column as
      // data type.
      Mapping lookup = new Mapping();
      lookup.setName(ards.getLookupItemName());
      lookup.setAlias(ards.getLookupItemName());
      lookup.setDataType(ards.getLookupItemDesciption());
      lookup.setAggregation(ards.getLookupTableName());
      lookup.setSuffix(ards.getLookupSchemaName());
      mappings.add(lookup);
    }
    caseTable.setTxnMappings(mappings);

    Vector tables = new Vector();
    tables.add(caseTable);
    activity.setTables(new LinkedHashSet(tables));
    activity.setCaseTable(caseTable);
    // the views of the activity number the baskets in this column
    activity.setCaseColumn(new Column(ActivityUtils.getCaseIdName()));
  }

  /**
   * Makes the views of the input data of the activity (and of its sampled data) in the
   * database.
   */
  public void prepareInputData(AbstractActivity activity, Connection conn) throws Exception
  {
    String caseIdName = ActivityUtils.getCaseIdName();
    Table caseTable = activity.getCaseTable();
    // Association rules have no sampled input: the sampled descriptor is the full one.
    if (activity instanceof AssociationRulesActivity)
    {
      Table view = ActivityUtils.create2dARDataSource(conn, caseTable, caseIdName);
      ArrayList txn = ActivityUtils.createARTxnDataSources(conn, (AssociationRulesActivity)activity, caseTable);
      activity.setTwodDataSource(view);
      activity.setInputDataDescriptor(ActivityUtils.createComplexDataStructure(view, txn, caseIdName));
      activity.setSampledInputDataDescriptor(activity.getInputDataDescriptor());
      return;
    }

    Vector tables = new Vector(activity.getTables());
    Column caseCol = activity.getCaseColumn();
    Table view = ActivityUtils.create2dDataSource(conn, tables, caseIdName, caseTable, caseCol);
    // The transactional sources are built once, from the full tables, and are reused for the
    // sampled descriptor below.
    ArrayList txn = ActivityUtils.createTxnDataSources(conn, tables, caseIdName, caseTable, caseCol);
    // without a unique identifier the views number the cases in the case id column
    if (caseCol == null)
      activity.setCaseColumn(new Column(caseIdName));
    activity.setTwodDataSource(view);
    activity.setInputDataDescriptor(ActivityUtils.createComplexDataStructure(view, txn, caseIdName));

    Table sampledSource = activity.getSampledCaseTable();
    if (sampledSource == null)
    {
      activity.setSampledInputDataDescriptor(activity.getInputDataDescriptor());
      return;
    }
    // The sampled case table keeps the case table's settings but takes the sampled schema and
    // name.
    Table sampledCase = new Table(caseTable, false);
    sampledCase.setSchema(sampledSource.getSchema());
    sampledCase.setName(sampledSource.getName());
    Vector sampledTables = new Vector();
    for (Iterator it = tables.iterator(); it.hasNext(); )
    {
      Table t = (Table)it.next();
      // Tables are matched by identity, so the case table must be the very object held in the
      // activity's tables. Any other object leaves the full case table in the sampled view.
      sampledTables.add(t == caseTable ? sampledCase : t);
    }
    Table sampledView = ActivityUtils.create2dDataSource(conn, sampledTables, caseIdName, sampledCase, caseCol, true);
    activity.setSampledInputDataDescriptor(ActivityUtils.createComplexDataStructure(sampledView, txn, caseIdName));
  }

  /**
   * Creates the activity (the one of the advanced settings when the user changed them), makes
   * its input views and stores it behind a progress bar, then starts it when asked.
   */
  public void construct() throws Exception
  {
    FinishState fs = (FinishState)getStep(ActivityStepType.FINISH_STEP);
    // The activity of the advanced settings is used only when the user changed them. Otherwise a
    // new one is made from the steps.
    final AbstractActivity activity =
      (fs != null && fs.isSettingsChanged()) ? fs.getActivity() : createActivity();

    class CreateActivityThread extends LongRunningProcess
    {
      public void run()
      {
        Connection conn = null;
        try
        {
          // The worker opens its own connection and always closes it in finally. Errors from close
          // are ignored.
          conn = DM4JConnectionManager.getDbConnection();
          prepareInputData(activity, conn);
          activity.store();
        }
        catch (Exception e)
        {
          // The exception is kept here and rethrown on the calling thread once the bar ends.
          setException(e);
        }
        finally
        {
          try
          {
            if (conn != null)
              conn.close();
          }
          catch (Exception e) {}
          // The bar is marked done on every path, failure included, so that start can return.
          getProgressBar().setDoneStatus();
        }
      }
    }
    CreateActivityThread thread = new CreateActivityThread();
    ProgressBar bar = new ProgressBar(BrowserFrame.getMainFrame(),
                                      DM4JResourceUtilities.getUIString("ACTIVITY_CREATION"),
                                      thread, true);
    // The bar cannot be cancelled, so no cancel check follows start.
    bar.setCancelable(false);
    thread.setProgressBar(bar);
    // start returns after the worker has ended, so the exception and the stored activity can be
    // checked right after it.
    bar.start(DM4JResourceUtilities.getUIString("ACTIVITY_CREATE_ACTIVITY"), null);
    if (thread.getException() != null)
    {
      throw thread.getException();
    }
    // Set only when the input views were made and the activity was stored without error.
    m_activity = activity;
    // With no finish step the activity always starts.
    if (fs == null || fs.isRunNow())
    {
      ActivityTaskManager.getInstance().start(activity);
    }
  }
}
