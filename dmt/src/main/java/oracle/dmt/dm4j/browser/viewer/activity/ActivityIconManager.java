/*
 * Lazily built singleton that maps activity status and result-type keys to icons. Each key
 * constant is a string equal to its own name, and the private constructor loads all the images
 * into one table. Several model types share one image; all four classification models use the same
 * picture, for example. getIcon falls back to the default closed-folder tree icon for any key
 * without an entry.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeCellRenderer;

import oracle.dmt.dm4j.browser.IconManager;

public class ActivityIconManager extends IconManager {

  /**
   * Called only from getInstance, so the icons are loaded once, on first use.
   */
  private ActivityIconManager() {
    icons = new Hashtable();
    icons.put(COMPLETE, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/resource/images/status_complete.gif"));
    icons.put(FAILED, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/resource/images/status_failed.gif"));
    icons.put(RUNNING, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/resource/images/status_running.gif"));
    icons.put(SKIPPED, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/resource/images/status_skipped.gif"));
    icons.put(WARNING, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/resource/images/status_warning.gif"));
    icons.put(MINING_RESULTS, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/build_result.gif"));
    icons.put(OUTPUT_DATA, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/table.gif"));
    icons.put(ASSOCIATION_RULES_MODEL, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/association_model.gif"));
    icons.put(ATTRIBUTE_IMPORTANCE_MODEL, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/attribute_model.gif"));
    icons.put(ABN_MODEL, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/classification_model.gif"));
    icons.put(NB_MODEL, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/classification_model.gif"));
    icons.put(DT_MODEL, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/classification_model.gif"));
    icons.put(SVM_CLASSIFICATION_MODEL, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/classification_model.gif"));
    icons.put(SVM_REGRESSION_MODEL, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/regression_model.gif"));
    icons.put(NMF_MODEL, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/feature_model.gif"));
    icons.put(CLUSTERING_KMEANS_MODEL, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/clustering_model.gif"));
    icons.put(CLUSTERING_OCLUSTER_MODEL, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/clustering_model.gif"));
      icons.put(SVM_ONE_CLASS_MODEL, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/anomaly_detection_model.gif"));
    icons.put(TEST_RESULT, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/test_result.gif"));
    icons.put(TEST_METRIC_RESULT, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/test_metric_result.gif"));
    icons.put(APPLY_RESULT, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/apply_result.gif"));
    icons.put(RESIDUAL_PLOT_RESULT, IconManager.createIcon(
      "oracle/dmt/dm4j/browser/tree/images/apply_result.gif"));
  }

  /**
   * The instance is created on the first call and reused by every later call.
   */
  public static ActivityIconManager getInstance() {
    if (null == instanceHandle) {
      instanceHandle = new ActivityIconManager();
    }
    return instanceHandle;
  }

  /**
   * A key with no entry, or an image that failed to load, gets the default closed-folder icon from
   * a new DefaultTreeCellRenderer instead of null.
   */
  public Icon getIcon(String id) {
    Icon icon = (Icon)icons.get(id);
    if (null == icon) {
      icon = (new DefaultTreeCellRenderer()).getDefaultClosedIcon();
    }
    return icon;
  }

  private static ActivityIconManager instanceHandle = null;

  /**
   * Maps the key constants below to their icons; filled only by the constructor.
   */
  private Hashtable icons;
  /**
   * Status keys for activity steps.
   */
  public static final String COMPLETE = "COMPLETE";
  public static final String WARNING = "WARNING";
  public static final String FAILED = "FAILED";
  public static final String RUNNING = "RUNNING";
  public static final String SKIPPED = "SKIPPED";

  /**
   * Keys for output data and model result types.
   */
  public static final String OUTPUT_DATA = "OUTPUT_DATA";
  public static final String MINING_RESULTS = "MINING_RESULTS";
  public static final String ASSOCIATION_RULES_MODEL = "ASSOCIATION_RULES_MODEL";
  public static final String ATTRIBUTE_IMPORTANCE_MODEL = "ATTRIBUTE_IMPORTANCE_MODEL";
  public static final String ABN_MODEL = "ABN_MODEL";
  public static final String NB_MODEL = "NB_MODEL";
  public static final String DT_MODEL = "DT_MODEL";
  public static final String SVM_CLASSIFICATION_MODEL = "SVM_CLASSIFICATION_MODEL";
  public static final String SVM_REGRESSION_MODEL = "SVM_REGRESSION_MODEL";
  public static final String NMF_MODEL = "NMF_MODEL";
  public static final String CLUSTERING_KMEANS_MODEL = "CLUSTERING_KMEANS_MODEL";
  public static final String CLUSTERING_OCLUSTER_MODEL = "CLUSTERING_OCLUSTER_MODEL";
  public static final String SVM_ONE_CLASS_MODEL = "SVM_ONE_CLASS_MODEL";

  /**
   * Keys for test, metric, apply and residual plot results.
   */
  public static final String TEST_RESULT = "TEST_RESULT";
  public static final String TEST_METRIC_RESULT = "TEST_METRIC_RESULT";
  public static final String APPLY_RESULT = "APPLY_RESULT";
  public static final String RESIDUAL_PLOT_RESULT = "RESIDUAL_PLOT_RESULT";

}
