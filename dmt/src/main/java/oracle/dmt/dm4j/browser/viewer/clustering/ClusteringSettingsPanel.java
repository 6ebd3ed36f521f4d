/*
 * Lays out and fills a read-only form of a clustering model's build settings: model type,
 * algorithm, the algorithm's parameters, the maximum number of clusters, and a table of the
 * model's attributes with an export button. The constructor reads the build settings and their
 * algorithm settings. jbInit then places labels in a two-column grid, and runTimePanelLoad writes
 * the values into them. Which parameter rows appear depends on whether the algorithm settings are
 * OraOClusterSettings or KMeansSettings; any other type stops the layout. Exceptions from either
 * step are printed and leave the panel partly built.
 */
package oracle.dmt.dm4j.browser.viewer.clustering;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.datamining.algorithm.kmeans.KMeansSettings;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.clustering.ClusteringSettings;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.AttributeTable;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.jdm.algorithm.kmeans.OraKMeansSettings;
import oracle.dmt.jdm.algorithm.ocluster.OraOClusterSettings;

/**
 * This panel displays the clustering model settings.
 */
public class ClusteringSettingsPanel extends GriddedPanel
{
  /**
   * Value labels are created empty; jbInit adds only those for the model's algorithm to the grid,
   * and runTimePanelLoad sets their text.
   */
  JLabel m_modelType = new JLabel();
  JLabel m_algorithmType = new JLabel();
  JLabel m_sensitivity = new JLabel();
  JLabel m_iterations = new JLabel();
  JLabel m_tolerance = new JLabel();
  JLabel m_numOfClusters = new JLabel();
  JLabel m_distanceFunction = new JLabel();
  JLabel m_splitCriterion = new JLabel();
  JLabel m_numberOfBins = new JLabel();
  JLabel m_minimumSupport = new JLabel();
  JLabel m_blockGrowth = new JLabel();
  JLabel m_maximumBufferSize = new JLabel();
  JScrollPane m_attribPanel = new JScrollPane();
  /**
   * Created in jbInit and loaded in runTimePanelLoad; it is null until jbInit reaches it.
   */
  AttributeTable m_attribTable = null;
  ClusteringModel m_model;
  ClusteringSettings m_settings = null;
  AlgorithmSettings m_algSetting;

  public ClusteringSettingsPanel(ClusteringModel model)
  {
    m_model = model;
    // getBuildSettings must return ClusteringSettings, or this cast throws outside the try below
    // and the panel is not created.
    m_settings = (ClusteringSettings)m_model.getBuildSettings();
    m_algSetting = m_settings.getAlgorithmSettings();
    try
    {
      // jbInit must come first, because runTimePanelLoad fills the labels and loads the table that
      // jbInit lays out. If jbInit throws, as it does for an unsupported algorithm, no values are
      // filled.
      jbInit();
      runTimePanelLoad();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public String getHelpId()
  {
    // Inside a ClusteringModelViewer, the panel shows a built model and gets a MODEL help id;
    // under any other parent it gets a SETTING id. Any algorithm settings that are not
    // KMeansSettings get the OCLUSTER id.
    if (this.getParent() instanceof ClusteringModelViewer)
    {
      if (m_algSetting instanceof KMeansSettings)
      {
        return "CLUSTERING_KMEANS_MODEL";
      } else
      {
        return "CLUSTERING_OCLUSTER_MODEL";
      }
    } 
    else
    {
      if (m_algSetting instanceof KMeansSettings)
      {
        return "CLUSTERING_KMEANS_SETTING";
      } else
      {
        return "CLUSTERING_OCLUSTER_SETTING";
      }
    }
  }

  private void jbInit() throws Exception
  {
    // row is the grid row: each label goes to column 0 and its value to column 1, and the row++ on
    // the value moves to the next row. Example: rows 0 to 2 hold the type, the algorithm and the
    // settings heading. OraOClusterSettings then uses rows 3 and 4 and KMeansSettings uses rows 3
    // to 9, so the maximum-clusters row lands at 5 or 10.
    int row = 0;

    JLabel modelTypeNameLabel = new JLabel();
    modelTypeNameLabel.setText(DM4JResourceUtilities
        .getUIString("COMMON_TYPE"));
    m_modelType.setText(DM4JResourceUtilities.getUIString("CLUST_MODEL"));
    addComponent(modelTypeNameLabel, GriddedPanel.TOPLABELITEMINSETS, row, 0);
    addComponent(m_modelType, GriddedPanel.TOPVALUEITEMINSETS, row++, 1);

    JLabel algTypeNameLabel = new JLabel();
    algTypeNameLabel.setText(DM4JResourceUtilities
        .getUIString("COMMON_ALGORITHM_TYPE"));
    addComponent(algTypeNameLabel, GriddedPanel.MIDLABELITEMINSETS, row, 0);
    // OraOClusterSettings is tested before KMeansSettings, both here and for the parameter rows
    // below, so it wins if an object is of both types.
    if (m_algSetting instanceof OraOClusterSettings)
    {
      m_algorithmType.setText(DM4JResourceUtilities
          .getUIString("CLUST_MODEL_TYPE_OCLUSTER"));
    } 
    else if (m_algSetting instanceof KMeansSettings)
    {
      m_algorithmType.setText(DM4JResourceUtilities
          .getUIString("CLUST_MODEL_TYPE_KMEANS"));
    } 
    else
    {
      // This ends jbInit before the attribute table is made; the constructor prints the exception
      // and skips runTimePanelLoad.
      throw new Exception("Unexpected algorithm setting type");
    }
    addComponent(m_algorithmType, GriddedPanel.MIDVALUEITEMINSETS, row++, 1);

    // Algorithm Settings
    JLabel algSettings = new JLabel();
    algSettings.setText(DM4JResourceUtilities
        .getUIString("COMMON_ALGORITM_SETTINGS"));
    addComponent(algSettings, GriddedPanel.TOPLABELITEMINSETS, row++, 0);

    if (m_algSetting instanceof OraOClusterSettings)
    {
      JLabel sensitivityLabel = new JLabel();
      sensitivityLabel.setText(DM4JResourceUtilities
          .getUIString("CLUST_MODEL_SENSITIVITY"));
      addComponent(sensitivityLabel,
          GriddedPanel.MIDINDENTEDLABELITEMINSETS, row, 0);
      addComponent(m_sensitivity, GriddedPanel.MIDVALUEITEMINSETS, row++, 1);

      JLabel bufferSizeLabel = new JLabel();
      bufferSizeLabel.setText(DM4JResourceUtilities
          .getUIString("CLUST_MODEL_OCLUSTER_MAXIMUM_BUFFER_SIZE"));
      addComponent(bufferSizeLabel,
          GriddedPanel.MIDINDENTEDLABELITEMINSETS, row, 0);
      addComponent(m_maximumBufferSize, GriddedPanel.MIDVALUEITEMINSETS,
          row++, 1);

    } 
    else if (m_algSetting instanceof KMeansSettings)
    {
      JLabel distanceengTypeLabel = new JLabel();
      distanceengTypeLabel.setText(DM4JResourceUtilities
          .getUIString("CLUST_MODEL_KMEANS_DISTANCE_FUNCTION"));
      addComponent(distanceengTypeLabel,
          GriddedPanel.MIDINDENTEDLABELITEMINSETS, row, 0);
      addComponent(m_distanceFunction, GriddedPanel.MIDVALUEITEMINSETS,
          row++, 1);

      JLabel splitCriterionLabel = new JLabel();
      splitCriterionLabel.setText(DM4JResourceUtilities
          .getUIString("CLUST_MODEL_KMEANS_SPLIT_CRITERION"));
      addComponent(splitCriterionLabel,
          GriddedPanel.MIDINDENTEDLABELITEMINSETS, row, 0);
      addComponent(m_splitCriterion, GriddedPanel.MIDVALUEITEMINSETS,
          row++, 1);

      JLabel iterationsLabel = new JLabel();
      iterationsLabel.setText(DM4JResourceUtilities
          .getUIString("CLUST_MODEL_MAX_ITERATIONS"));
      addComponent(iterationsLabel,
          GriddedPanel.MIDINDENTEDLABELITEMINSETS, row, 0);
      addComponent(m_iterations, GriddedPanel.MIDVALUEITEMINSETS, row++, 1);

      JLabel toleranceLabel = new JLabel();
      toleranceLabel.setText(DM4JResourceUtilities
          .getUIString("CLUST_MODEL_MIN_ERR_TOLERANCE"));
      addComponent(toleranceLabel, GriddedPanel.MIDINDENTEDLABELITEMINSETS,
          row, 0);
      addComponent(m_tolerance, GriddedPanel.MIDVALUEITEMINSETS, row++, 1);

      JLabel bufferSizeLabel = new JLabel();
      bufferSizeLabel.setText(DM4JResourceUtilities
          .getUIString("CLUST_MODEL_KMEANS_NO_OF_BINS"));
      addComponent(bufferSizeLabel,
          GriddedPanel.MIDINDENTEDLABELITEMINSETS, row, 0);
      addComponent(m_numberOfBins, GriddedPanel.MIDVALUEITEMINSETS, row++,
          1);

      JLabel supportLabel = new JLabel();
      supportLabel.setText(DM4JResourceUtilities
          .getUIString("CLUST_MODEL_KMEANS_MINIMUM_SUPPORT_PERCENTAGE"));
      addComponent(supportLabel,
          GriddedPanel.MIDINDENTEDLABELITEMINSETS, row, 0);
      addComponent(m_minimumSupport, GriddedPanel.MIDVALUEITEMINSETS,
          row++, 1);

      JLabel blockGrowthLabel = new JLabel();
      blockGrowthLabel.setText(DM4JResourceUtilities
          .getUIString("CLUST_MODEL_KMEANS_BLOCK_GROWTH"));
      addComponent(blockGrowthLabel,
          GriddedPanel.MIDINDENTEDLABELITEMINSETS, row, 0);
      addComponent(m_blockGrowth, GriddedPanel.MIDVALUEITEMINSETS, row++,
          1);
    }

    // This row is added for both algorithms, since the limit comes from the general
    // ClusteringSettings.
    JLabel maxClustersLabel = new JLabel();
    maxClustersLabel.setText(DM4JResourceUtilities
        .getUIString("CLUST_MODEL_MAX_NUMBER_CLUSTERS"));
    addComponent(maxClustersLabel, GriddedPanel.MIDINDENTEDLABELITEMINSETS,
        row, 0);
    addComponent(m_numOfClusters, GriddedPanel.MIDVALUEITEMINSETS,
        row++, 1);

    JLabel attribLabel = new JLabel();
    attribLabel.setText(DM4JResourceUtilities.getUIString("COMMON_ATTRIBUTES"));
    attribLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_ATTRIBUTES"));
    // The label and the export button share one row, anchored to its bottom-left and bottom-right;
    // the row++ on the button puts the table's scroll pane on the row below.
    this.addAnchoredComponent(attribLabel,
      GriddedPanel.TOPLABELITEMINSETS, row,
      0, 1, 1, GridBagConstraints.SOUTHWEST);
    m_attribTable = new AttributeTable(m_model);

    JButton exportButton = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
    exportButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
    this.addAnchoredComponent(exportButton,
      GriddedPanel.MIDLABELITEMINSETS, row++, 1, 1, 1, GridBagConstraints.SOUTHEAST);

    exportButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          BrowserUtils.getBundleInstance();

          ExportDialog dialog = new ExportDialog(BrowserFrame
              .getMainFrame(), DM4JResourceUtilities
              .getUIString("EXPORT_TITLE"));
          // Export runs only when the dialog reports that it was not cancelled.
          if (false == dialog.isCancelled())
            dialog.export(m_attribTable);
        } 
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
    });
    m_attribPanel.getViewport().add(m_attribTable, null);
    // A null preferred size makes Swing compute it again from the scroll pane's layout and
    // contents.
    m_attribPanel.setPreferredSize(null);

    addFilledComponent(m_attribPanel, GriddedPanel.MIDLABELITEMINSETS,
        row, 0, 2, 2, 1);

    // Ties the label's mnemonic to the table, so pressing it moves focus to the table.
    attribLabel.setLabelFor(m_attribTable);

    GeneralGridSelectionManager mgr =
      new GeneralGridSelectionManager(0, 2, 0);
    m_attribTable.getGrid().setGridSelectionManager(mgr);

    new Dm4jSpreadTableExcelAdapter(m_attribTable);
  }

  private void runTimePanelLoad() throws Exception
  {
    // f formats sensitivity, tolerance and minimum support; the counts below go through the static
    // DM4JNumericFormat.format instead.
    NumberFormat f = DM4JNumericFormat.getInstance(false, 10, 10);

    // The table is loaded before any value label is set, so a failure here leaves every value
    // label empty.
    m_attribTable.load();
    if (m_algSetting instanceof OraOClusterSettings)
    {
      OraOClusterSettings s = (OraOClusterSettings)m_algSetting;
      m_sensitivity.setText(f.format(s.getSensitivity()));
      m_maximumBufferSize.setText(DM4JNumericFormat.format(s.getBufferSize()));
    } 
    else if (m_algSetting instanceof KMeansSettings)
    {
      // The getters below are called on OraKMeansSettings; any other KMeansSettings throws
      // ClassCastException, which the constructor prints, leaving these labels and the clusters
      // count empty.
      OraKMeansSettings s = (OraKMeansSettings)m_algSetting;
      m_iterations.setText(DM4JNumericFormat.format(s.getMaxNumberOfIterations()));
      m_tolerance.setText(f.format(s.getMinErrorTolerance()));
      // The distance function and split criterion show the enum constant name as is, without a
      // resource lookup.
      m_distanceFunction.setText(s.getDistanceFunction().name());
      m_splitCriterion.setText(s.getSplitCriterion().name());
      m_numberOfBins.setText(DM4JNumericFormat.format(s.getNumberOfBins()));
      m_minimumSupport.setText(f.format(s.getMinPercentageAtrrSupport()));
      m_blockGrowth.setText(DM4JNumericFormat.format(s.getBlockGrowth()));
    }
    // This is filled for both algorithms, matching the row that jbInit adds after either branch.
    m_numOfClusters.setText(DM4JNumericFormat.format(m_settings.getMaxNumberOfClusters()));
  }
}
