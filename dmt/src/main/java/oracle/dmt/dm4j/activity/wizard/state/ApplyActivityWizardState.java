package oracle.dmt.dm4j.activity.wizard.state;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.datamining.MiningObject;
import javax.datamining.supervised.classification.ClassificationModel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.AbstractApplyActivity;
import oracle.dmt.dm4j.activity.ActivityFactory;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.RelationshipType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.steps.ApplyStepOptions;
import oracle.dmt.dm4j.activity.task.ActivityTaskManager;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;

/**
 * State of the apply activity wizard. Its steps choose the build activity (or the model), the
 * tables to score, the columns copied into the output, the cost matrix, the output and the name.
 * On finish it creates the apply activity, makes the views of its input data, takes over the
 * completed transformations of the build activity, stores the activity and, when asked, runs it.
 */
public class ApplyActivityWizardState extends WizardState
{
  private AbstractApplyActivity m_activity = null;

  public ApplyActivityWizardState(BrowserContext browserContext, Connection connection)
  {
    super(browserContext, connection);
  }

  /**
   * The name of the object the wizard was launched on.
   */
  public String getActivityName()
  {
    return getSelectedObjectName(getBrowserContext());
  }

  static String getSelectedObjectName(BrowserContext context)
  {
    LeafNodeData leaf = context.getSelectedLeafNode();
    return (leaf != null) ? leaf.getName() : context.getMiningObjectName();
  }

  /**
   * The apply activity the wizard created; null before it finished.
   */
  public AbstractApplyActivity getActivity()
  {
    return m_activity;
  }

  /**
   * The type of build activity behind the chosen source: the build activity's own, or the one
   * the model's function and algorithm give.
   */
  static ActivityType getBuildType(ChooseBuildActivityState source, Connection conn) throws Exception
  {
    if (source.getSourceIsActivity() && source.getBuildActivity() != null)
    {
      return source.getBuildActivity().getType();
    }
    String modelType = BrowserUtils.getModelType(conn, source.getMiningModelName());
    MiningObject model = source.getMiningModel();
    if ("NB_MODEL".equals(modelType))
      return ActivityType.NAIVE_BAYES;
    if ("ABN_MODEL".equals(modelType))
      return ActivityType.ADAPTIVE_NAIVE_BAYES;
    if ("DT_MODEL".equals(modelType))
      return ActivityType.DECISION_TREE;
    if ("SVM_CLASSIFICATION_MODEL".equals(modelType))
    {
      if (model instanceof ClassificationModel &&
          ((ClassificationModel)model).getTargetAttributeName() == null)
        return ActivityType.SVM_SINGLE_CLASS;
      return ActivityType.SVM_CLASSIFICATION;
    }
    if ("SVM_REGRESSION_MODEL".equals(modelType))
      return ActivityType.SVM_REGRESSION;
    if ("CLUSTERING_OCLUSTER_MODEL".equals(modelType))
      return ActivityType.O_CLUSTER;
    if ("CLUSTERING_KMEANS_MODEL".equals(modelType))
      return ActivityType.K_MEANS_CLUSTER;
    if ("NMF_MODEL".equals(modelType))
      return ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION;
    throw new Exception("Unexpected model type encountered: " + modelType);
  }

  /**
   * Model, source and tables of a new apply or test activity: the tables chosen for those of the
   * build activity, or the single table chosen for a model.
   */
  static void describeSource(WizardState state, AbstractApplyActivity activity,
                             ChooseBuildActivityState source) throws Exception
  {
    AbstractActivity build = source.getBuildActivity();
    activity.setSourceIsActivity(source.getSourceIsActivity());
    activity.setModelName(source.getMiningModelName());
    activity.setModelSignature(source.getMiningModelSignature());

    NameState ns = (NameState)state.getStep(ActivityStepType.NAME_STEP);
    activity.setName(ns.getActivityName().toString());
    activity.setComment(ns.getActivityComment().toString());
    activity.setTimestamp(new Date());

    Vector tables;
    if (source.getSourceIsActivity() && build != null)
    {
      activity.setSourceActivityName(build.getName());
      ApplyDataSourceState ads = (ApplyDataSourceState)state.getStep(ActivityStepType.APPLY_TABLES_STEP);
      tables = ActivityUtils.getApplyTables(ads.getTableDescriptors());
      Column uid = build.getUniqueIdentifier();
      Table caseTable = ActivityUtils.findCaseTable(tables);
      activity.setCaseTable(caseTable);
      if (uid != null && caseTable != null)
      {
        activity.setUniqueIdentifier(caseTable.getColumnByName(uid.getName()));
        // the case column as the views of the activity name it, as in the build activity
        Column caseCol = new Column();
        caseCol.update(caseTable.getColumnByName(uid.getName()));
        caseCol.setAlias(ActivityUtils.getCaseIdName());
        activity.setCaseColumn(caseCol);
      }
      activity.setTextColumn(build.getTextColumn());
      activity.setTextTable(build.getTextTable());
    }
    else
    {
      DataSourceState dss = (DataSourceState)state.getStep(ActivityStepType.DATA_STEP);
      Table caseTable = new Table(dss.getCaseTable(), true);
      caseTable.setRelationship(RelationshipType.getRelationship(RelationshipType.CASE_TABLE));
      tables = new Vector();
      tables.add(caseTable);
      activity.setCaseTable(caseTable);
    }
    activity.setTables(new LinkedHashSet(tables));
  }

  /**
   * The views of the input data of an apply or test activity; the completed transformations of
   * the build activity are then taken over, or dropped when there is no build activity.
   */
  static void prepareInputData(AbstractApplyActivity activity, AbstractActivity build,
                               Connection conn) throws Exception
  {
    String caseIdName = ActivityUtils.getCaseIdName();
    Vector tables = new Vector(activity.getTables());
    Table caseTable = activity.getCaseTable();
    Column caseCol = activity.getCaseColumn();
    Table view = ActivityUtils.create2dDataSource(conn, tables, caseIdName, caseTable, caseCol);
    ArrayList txn = ActivityUtils.createTxnDataSources(conn, tables, caseIdName, caseTable, caseCol);
    // without a unique identifier the views number the cases in the case id column
    if (caseCol == null)
      activity.setCaseColumn(new Column(caseIdName));
    activity.setTwodDataSource(view);
    // the apply data's own values of the copied columns, under their aliases, beside the case id
    Vector supplementals = activity.getSupplementalTables();
    if (build != null && supplementals != null)
    {
      // with the transactional tables, which only make it number the cases as the views above
      Vector sources = new Vector(supplementals);
      for (Iterator it = tables.iterator(); it.hasNext(); )
      {
        Table t = (Table)it.next();
        if (t.isTransactionalRelationship())
          sources.add(t);
      }
      activity.setSupplementalView(ActivityUtils.create2dDataSource(conn, sources, caseIdName,
                                                                    ActivityUtils.findCaseTable(supplementals), caseCol));
    }
    activity.setInputDataDescriptor(ActivityUtils.createComplexDataStructure(view, txn, caseIdName));
    activity.setSampledInputDataDescriptor(activity.getInputDataDescriptor());
    if (build != null)
    {
      activity.refactorSteps(build);
    }
    else
    {
      activity.removeTransformSteps();
    }
  }

  /**
   * Makes the apply activity described by the steps; no database object is created yet.
   */
  public AbstractApplyActivity createActivity() throws Exception
  {
    ChooseBuildActivityState source = (ChooseBuildActivityState)getStep(ActivityStepType.ACTIVITY_STEP);
    ActivityType buildType = getBuildType(source, getConnection());
    AbstractApplyActivity activity = ActivityFactory.getInstance().createApplyActivity(buildType);
    describeSource(this, activity, source);

    SupplementalsState ss = (SupplementalsState)getStep(ActivityStepType.SUPPLEMENTALS_STEP);
    if (ss != null && ss.getSupplementalsTableModel() != null)
    {
      activity.setSupplementalTables(ss.getTables());
    }

    ApplyCostMatrixState cms = (ApplyCostMatrixState)getStep(ActivityStepType.COST_MATRIX_STEP);
    if (cms != null && ActivityType.isClassificationActivity(buildType) && buildType != ActivityType.SVM_SINGLE_CLASS)
    {
      activity.setUseBuildActivityCostMatrix(Boolean.valueOf(cms.useBuildActivity()));
      activity.setCostMatrixActivity(cms.getCostMatrixActivity());
    }

    ApplyOutputOptionState out = getOutputOptionState(buildType);
    if (out != null)
    {
      if (out.isTopNPredictions())
        activity.setApplyOption(ApplyStepOptions.TOPN_TARGETS);
      else if (out.isSpecificPredictions())
        activity.setApplyOption(ApplyStepOptions.SPECIFIC_TARGETS);
      else
        activity.setApplyOption(ApplyStepOptions.PROBABLE_TARGET);
      activity.setNumberOfTopNPredictions(out.getNumberOfTopNPredictions());
      if (out instanceof ClassificationApplyOutputOptionState)
      {
        ClassificationApplyOutputOptionState cs = (ClassificationApplyOutputOptionState)out;
        activity.setPredictionColumns(cs.getTargetPredictionColumns(true));
        activity.setPredictions(cs.getTargetValuesAsVector(true));
      }
      else if (out instanceof ClusteringApplyOutputOptionState)
      {
        ClusteringApplyOutputOptionState cs = (ClusteringApplyOutputOptionState)out;
        activity.setPredictionColumns(cs.getClusterPredictionColumns(true));
        activity.setPredictions(cs.getClusterNumbersAsVector(true));
      }
      else if (out instanceof FeatureExtractionApplyOutputOptionState)
      {
        FeatureExtractionApplyOutputOptionState fs = (FeatureExtractionApplyOutputOptionState)out;
        activity.setPredictionColumns(fs.getFeaturePredictionColumns(true));
        activity.setPredictions(fs.getFeatureIdsAsVector(true));
      }
    }

    if (activity.getTextColumn() != null)
    {
      activity.addTextStep();
    }
    activity.initDefaults();
    return activity;
  }

  private ApplyOutputOptionState getOutputOptionState(ActivityType buildType)
  {
    WizardStepState step = null;
    if (ActivityType.isClusteringActivity(buildType))
      step = getStep(ActivityStepType.APPLY_CLUST_OPTION_STEP);
    else if (ActivityType.isFeatureExtractionActivity(buildType))
      step = getStep(ActivityStepType.APPLY_FEAT_OPTION_STEP);
    else if (ActivityType.isClassificationActivity(buildType))
      step = getStep(ActivityStepType.APPLY_CLASS_OPTION_STEP);
    return (step instanceof ApplyOutputOptionState) ? (ApplyOutputOptionState)step : null;
  }

  /**
   * Creates the apply activity, makes its input views and stores it behind a progress bar, then
   * starts it when asked.
   */
  public void construct() throws Exception
  {
    final AbstractApplyActivity activity = createActivity();
    final AbstractActivity build =
      ((ChooseBuildActivityState)getStep(ActivityStepType.ACTIVITY_STEP)).getBuildActivity();
    FinishState fs = (FinishState)getStep(ActivityStepType.FINISH_STEP);
    runCreation(activity, activity.getSourceIsActivity() ? build : null);
    m_activity = activity;
    if (fs == null || fs.isRunNow())
    {
      ActivityTaskManager.getInstance().start(activity);
    }
  }

  /**
   * Makes the input views of the activity and stores it, behind a progress bar.
   */
  static void runCreation(final AbstractApplyActivity activity, final AbstractActivity build)
    throws Exception
  {
    class CreateActivityThread extends LongRunningProcess
    {
      public void run()
      {
        Connection conn = null;
        try
        {
          conn = DM4JConnectionManager.getDbConnection();
          prepareInputData(activity, build, conn);
          activity.store();
        }
        catch (Exception e)
        {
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
          getProgressBar().setDoneStatus();
        }
      }
    }
    CreateActivityThread thread = new CreateActivityThread();
    ProgressBar bar = new ProgressBar(BrowserFrame.getMainFrame(),
                                      DM4JResourceUtilities.getUIString("ACTIVITY_CREATION"),
                                      thread, true);
    bar.setCancelable(false);
    thread.setProgressBar(bar);
    bar.start(DM4JResourceUtilities.getUIString("ACTIVITY_CREATE_ACTIVITY"), null);
    if (thread.getException() != null)
    {
      throw thread.getException();
    }
  }
}
