/*
 * Edits a k-means build step's options on one form: free-text fields for numbers, and two combo
 * boxes whose indexes map to internal names. Combo items are added from key arrays that run
 * parallel to the name arrays, so an index means the same entry in both. loadSettings maps stored
 * names to indexes with indexOf, and storeSettings maps indexes back to names. A copy taken in the
 * constructor is what rollbackSettings restores.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.KMeansBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Build options of a k-means activity: the number of clusters, the distance function, the split
 * criterion, the number of iterations, the error tolerance, the minimum support, the number of
 * bins and the block growth.
 */
public class KMeansDialog extends AbstractActivityOptionsDialog
{
  /** names of the ClusteringDistanceFunction values, in the order of the combo box */
  private static final String[] DISTANCES = { "euclidean", "cosine", "fastCosine" };
  /**
   * Parallel to DISTANCES. Combo index i shows the label of key i and stores DISTANCES[i], so the
   * two arrays must keep the same order and length.
   */
  private static final String[] DISTANCE_KEYS =
    { "ALGO_KMEANS_DISTANCE_EUCLIDEAN", "ALGO_KMEANS_DISTANCE_COSINE", "ALGO_KMEANS_DISTANCE_FAST_COSINE" };
  /** names of the OraSplitCriterion values, in the order of the combo box */
  private static final String[] SPLITS = { "variance", "size" };
  /**
   * Parallel to SPLITS, under the same rule as the distance arrays.
   */
  private static final String[] SPLIT_KEYS =
    { "ALGO_KMEANS_SPLIT_VARIANCE", "ALGO_KMEANS_SPLIT_SIZE" };

  private KMeansBuildStepOptions m_options;
  /**
   * Snapshot of the options taken before editing, used by rollbackSettings.
   */
  private KMeansBuildStepOptions m_copy;
  private AbstractActivity m_activity;

  private JTextField m_txtClusters;
  private JComboBox m_comboDistance = new JComboBox();
  private JComboBox m_comboSplit = new JComboBox();
  private JTextField m_txtIterations;
  private JTextField m_txtTolerance;
  private JTextField m_txtSupport;
  private JTextField m_txtBins;
  private JTextField m_txtGrowth;

  public KMeansDialog(DM4JDialog parent, BrowserContext context, boolean isComplete)
  {
    super(parent, "OPTION_KMEANS_DLG_TITLE", isComplete);
    m_activity = context.getActivity();
    m_options = (KMeansBuildStepOptions)context.getOptions();
    // Taken before any widget can change m_options.
    m_copy = new KMeansBuildStepOptions(m_options);

    // Items are added in key order, which makes the combo indexes line up with DISTANCES and
    // SPLITS.
    for (int i = 0; i < DISTANCE_KEYS.length; i++)
      m_comboDistance.addItem(label(DISTANCE_KEYS[i]));
    for (int i = 0; i < SPLIT_KEYS.length; i++)
      m_comboSplit.addItem(label(SPLIT_KEYS[i]));
    OptionsForm form = new OptionsForm();
    form.addDescription(activityLabel("BUILD_KMEANS_INSTRUCTIONS"));
    m_txtClusters = form.addField("KMEANS_MAX_NUMBER_CLUSTERS");
    form.addRow("ALGO_KMEANS_DISTANCE_FUNCTION", m_comboDistance);
    form.addRow("ALGO_KMEANS_SPLIT_CRITERION", m_comboSplit);
    m_txtIterations = form.addField("ALGO_KMEANS_MAXIMUM_ITERATIONS");
    m_txtTolerance = form.addField("ALGO_KMEANS_MINIMUM_ERROR_TOLERANCE");
    m_txtSupport = form.addField("ALGO_KMEANS_MINIMUM_SUPPORT");
    m_txtBins = form.addField("ALGO_KMEANS_NUMBER_OF_BINS");
    m_txtGrowth = form.addField("ALGO_KMEANS_BLOCK_GROWTH");
    form.finish();
    open(form, new Dimension(480, 440), "dm4j_mining_activity_options_html");
  }

  /**
   * Linear search for an exact match. A null or unknown name returns 0, so the first entry is
   * selected. For example, "cosine" in DISTANCES gives 1, and "manhattan" gives 0, which shows
   * euclidean.
   */
  private static int indexOf(String[] names, String name)
  {
    for (int i = 0; i < names.length; i++)
    {
      if (names[i].equals(name))
        return i;
    }
    return 0;
  }

  protected void loadSettings()
  {
    m_txtClusters.setText(text(m_options.getKmeansNumberOfClusters()));
    // A stored name with no match shows the first distance, and storing without a change then
    // saves that first name.
    m_comboDistance.setSelectedIndex(indexOf(DISTANCES, m_options.getDistanceFunctionName()));
    m_comboSplit.setSelectedIndex(indexOf(SPLITS, m_options.getSplitCriterionName()));
    m_txtIterations.setText(text(m_options.getMaximumIterations()));
    m_txtTolerance.setText(text(m_options.getMinimumErrorTolerance()));
    m_txtSupport.setText(text(m_options.getMinimumSupportPercentage()));
    m_txtBins.setText(text(m_options.getNumberOfBins()));
    m_txtGrowth.setText(text(m_options.getBlockGrowth()));
  }

  protected void storeSettings() throws Exception
  {
    m_options.setKmeansNumberOfClusters(integerOf(m_txtClusters));
    // Math.max maps the -1 of an empty selection to index 0.
    m_options.setDistanceFunctionName(DISTANCES[Math.max(0, m_comboDistance.getSelectedIndex())]);
    m_options.setSplitCriterionName(SPLITS[Math.max(0, m_comboSplit.getSelectedIndex())]);
    // If a conversion throws, the remaining setters are not reached while the earlier ones have
    // already taken effect.
    m_options.setMaximumIterations(integerOf(m_txtIterations));
    m_options.setMinimumErrorTolerance(doubleOf(m_txtTolerance));
    m_options.setMinimumSupportPercentage(doubleOf(m_txtSupport));
    m_options.setNumberOfBins(integerOf(m_txtBins));
    m_options.setBlockGrowth(integerOf(m_txtGrowth));
  }

  protected void validateSettings(Vector validations) throws Exception
  {
    m_options.validate(validations);
  }

  protected void rollbackSettings()
  {
    // Restores the snapshot taken in the constructor.
    m_options.restoreSettings(m_copy);
  }

  protected void restoreDefaultSettings()
  {
    // Defaults are derived from the activity, which may be null.
    m_options.restoreToDefaultSettings(m_activity);
  }
}
