/*
 * Builds a small k-means or NMF model for a user of its own, then sets up the apply wizard's
 * output option step either as the menu opens it or as the apply loader rebuilds it from a saved
 * task. In the menu case, the model step is registered and given the model before the option step
 * loads, because the option step lists the clusters of the chosen model. The reload cases write a
 * task and apply settings straight into the loader's fields and check that buildApplyOption turns
 * the single mapped column back into one chosen cluster or feature.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.datamining.clustering.ClusteringApplyContent;
import javax.datamining.clustering.ClusteringApplySettings;
import javax.datamining.clustering.ClusteringApplySettingsFactory;
import javax.datamining.resource.Connection;
import javax.datamining.task.apply.DataSetApplyTaskFactory;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.steps.KMeansBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.NMFBuildStepOptions;
import oracle.dmt.dm4j.activity.wizard.state.UnsupervisedActivitiesTest;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.state.minings.ClusteringModelApplyState;
import oracle.dmt.dm4j.wizard.state.minings.FeatureExtractionModelApplyState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClusteringApplyOutputOptionState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClusteringModelState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FeatureExtractionApplyOutputOptionState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionApplyContent;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionApplySettings;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionApplySettingsFactory;

import org.junit.Test;

/**
 * The output option step of the clustering and feature extraction apply wizards, opened from the
 * menus or reloaded from a saved apply task by its loader.
 */
public class ApplyOptionLoaderTest
{
  /** A k-means model of two leaf clusters, or an NMF model of two features, for a user of its own. */
  static String build(String user, ActivityType type) throws Exception
  {
    UnsupervisedActivitiesTest.connect(user);
    AbstractActivity activity = UnsupervisedActivitiesTest.create(type, "XY");
    // Preparation is skipped, so the build step reads XY as it stands.
    UnsupervisedActivitiesTest.skipPreparation(activity);
    if (type == ActivityType.K_MEANS_CLUSTER)
      ((KMeansBuildStepOptions)activity.findBuildStep().getStepOptions()).setKmeansNumberOfClusters(new Integer(2));
    else
    {
      ((NMFBuildStepOptions)activity.findBuildStep().getStepOptions()).setNumberofFeaturesSelected(true);
      ((NMFBuildStepOptions)activity.findBuildStep().getStepOptions()).setNumOfFeatures(new Integer(2));
    }
    // Returns the name of the built model, which the cases apply.
    return UnsupervisedActivitiesTest.build(activity);
  }

  /** A loader whose saved apply task applies the model with the settings. */
  static void save(ModelApplyLoader loader, Connection dm, String model, Object settings) throws Exception
  {
    // The loader's task field is written directly. Only the model differs between the cases; the
    // input XY, the settings name and the output XY_OUT are fixed.
    loader.m_task = ((DataSetApplyTaskFactory)dm.getFactory("javax.datamining.task.apply.DataSetApplyTask"))
      .create("XY", model, "XY_SETTINGS", "XY_OUT");
    // Cast to the common ApplySettings type, so both clustering and feature extraction settings
    // pass through this helper.
    loader.m_applySettings = (javax.datamining.task.apply.ApplySettings)settings;
  }

  /** Opened from the menus, the step lists the leaf clusters of the model chosen on the model page. */
  @Test
  public void newClusteringApplyOffersTheChosenModelsClusters() throws Exception
  {
    String model = build("OPT_NEW", ActivityType.K_MEANS_CLUSTER);
    ClusteringModelApplyState state =
      new ClusteringModelApplyState(new BrowserContext(null, LaunchPoint.MENU), DM4JConnectionManager.getConnection(), false);
    ClusteringModelState modelStep = new ClusteringModelState(state, "MODEL_STEP_NAME", StepType.MODEL_STEP);
    // The model step is registered and named before option.loadStep, so the option step finds the
    // chosen model when it loads.
    state.addStep(StepType.MODEL_STEP, modelStep);
    modelStep.setSelectedModelName(model);
    ClusteringApplyOutputOptionState option =
      new ClusteringApplyOutputOptionState(state, "APPLY_OPTION_STEP_NAME", StepType.APPLY_OPTION_STEP);
    state.addStep(StepType.APPLY_OPTION_STEP, option);
    option.loadStep();
    // Two leaf clusters, coming from the two-cluster model.
    assertEquals(2, option.getLeafClusterIDCountInteger());
  }

  /** A saved apply of one cluster's columns comes back with only that cluster chosen. */
  @Test
  public void reloadedClusteringApplyChoosesTheMappedCluster() throws Exception
  {
    String model = build("OPT_CLUS", ActivityType.K_MEANS_CLUSTER);
    Connection dm = DM4JConnectionManager.getConnection();
    ClusteringModelApplyState state = new ClusteringModelApplyState(new BrowserContext(null, LaunchPoint.MENU), dm, true);
    ClusteringApplySettings settings =
      ((ClusteringApplySettingsFactory)dm.getFactory("javax.datamining.clustering.ClusteringApplySettings")).create();
    // Maps only cluster 3's probability, to column CLUSTER_ID_3; with leaves 2 and 3, that is one
    // cluster of two.
    settings.mapByClusterIdentifier(ClusteringApplyContent.probability, 3, "\"CLUSTER_ID_3\"");
    ClusteringModelApplyLoader loader = new ClusteringModelApplyLoader(state, "CLUS_APPLY");
    save(loader, dm, model, settings);
    ClusteringApplyOutputOptionState option =
      new ClusteringApplyOutputOptionState(state, "APPLY_OPTION_STEP_NAME", StepType.APPLY_OPTION_STEP);
    // The option step is neither added to the state nor loaded here, so its choices come only from
    // the loader's saved task and settings.
    loader.buildApplyOption(option);
    // Mapping one cluster instead of all of them reads back as a specific-prediction apply.
    assertTrue(option.isSpecificPredictions());
    // false yields every leaf cluster, [2, 3]; true yields only the chosen ones, [3].
    assertEquals("[2, 3]", option.getClusterNumbersAsVector(false).toString());
    assertEquals("[3]", option.getClusterNumbersAsVector(true).toString());
  }

  /** A saved apply of one feature's columns comes back with only that feature chosen. */
  @Test
  public void reloadedFeatureExtractionApplyChoosesTheMappedFeature() throws Exception
  {
    String model = build("OPT_FEAT", ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION);
    Connection dm = DM4JConnectionManager.getConnection();
    FeatureExtractionModelApplyState state =
      new FeatureExtractionModelApplyState(new BrowserContext(null, LaunchPoint.MENU), dm, true);
    OraFeatureExtractionApplySettings settings =
      ((OraFeatureExtractionApplySettingsFactory)dm.getFactory("oracle.dmt.jdm.featureextraction.OraFeatureExtractionApplySettings")).create();
    // Maps feature 2's identifier alone, to column FEAT_2.
    settings.mapByFeature(OraFeatureExtractionApplyContent.featureIdentifier, 2, "\"FEAT_2\"");
    FeatureExtractionModelApplyLoader loader = new FeatureExtractionModelApplyLoader(state, "FEAT_APPLY");
    save(loader, dm, model, settings);
    FeatureExtractionApplyOutputOptionState option =
      new FeatureExtractionApplyOutputOptionState(state, "APPLY_OPTION_STEP_NAME", StepType.APPLY_OPTION_STEP);
    loader.buildApplyOption(option);
    assertTrue(option.isSpecificPredictions());
    // All features are [1, 2]; only feature 2 is chosen.
    assertEquals("[1, 2]", option.getFeatureIdsAsVector(false).toString());
    assertEquals("[2]", option.getFeatureIdsAsVector(true).toString());
  }
}
