/*
 * Builds a read-only Swing panel that shows the build settings of a supervised classification
 * model. Each constructor asks the model for its build settings. If that fails, it shows a "not
 * found" message. Otherwise `jbInit` lays out label/value rows for the detected algorithm (ABN,
 * Naive Bayes, SVM or tree), an attribute table with an export button, and buttons that open
 * dialogs for prior probabilities, SVM target weights or the cost matrix. `runTimePanelLoad` must
 * run after `jbInit`, because it loads the attribute table that `jbInit` creates and fills the
 * value labels `jbInit` placed. The cost matrix is fetched on a background thread, and its button
 * is enabled later on the event thread. The nested `SettingTable` shows one algorithm's settings
 * as a one-row grid for the combo-box handler.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Map;
import java.util.ResourceBundle;

import javax.datamining.NamedObject;
import javax.datamining.SizeUnit;
import javax.datamining.algorithm.naivebayes.NaiveBayesSettings;
import javax.datamining.algorithm.svm.KernelFunction;
import javax.datamining.algorithm.svm.classification.SVMClassificationSettings;
import javax.datamining.algorithm.tree.TreeSettings;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.base.BuildSettings;
import javax.datamining.data.CategoryMatrix;
import javax.datamining.data.PhysicalDataSet;
import javax.datamining.supervised.SupervisedModel;
import javax.datamining.supervised.classification.ClassificationSettings;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JSimpleDialog;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.AttributeTable;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.jdm.algorithm.abn.OraABNModelType;
import oracle.dmt.jdm.algorithm.abn.OraABNSettings;
import oracle.dmt.jdm.algorithm.svm.classification.OraSVMClassificationSettings;
import oracle.dmt.jdm.algorithm.tree.OraTreeSettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Settings panel of a classification model.
 */
public class ClassificationSettingsPanel extends GriddedPanel
{
    // Common
    JLabel m_modelType = new JLabel();
    /**
     * Value labels shared by every algorithm; `runTimePanelLoad` writes their text after `jbInit`
     * has placed them in the grid.
     */
    JLabel m_algorithmType = new JLabel();
    JLabel m_targetAttribName = new JLabel();
    JLabel m_sequenceID = new JLabel();

    // Multi-Feature
    JLabel m_runTimeLimit = new JLabel();

    // Adaptive Bayes Network
    JLabel m_featureDepth = new JLabel();
    /**
     * ABN value labels; `runTimePanelLoad` fills the run-time, predictor and build-type labels
     * whatever the ABN model type, but `jbInit` adds only those that the model type calls for.
     */
    JLabel m_numPrunedFeatures = new JLabel();
    JLabel m_maxPredictors = new JLabel();
    JLabel m_numNBPredictors = new JLabel();
    /**
     * Shows the name of the ABN model type enum, e.g. the name of `OraABNModelType.naiveBayes`.
     */
    JLabel m_modelBuildType = new JLabel();

    // Naive Bayes
    JLabel m_pairwiseThreshold = new JLabel();
    /**
     * Naive Bayes threshold labels, formatted with the fractional formatter in `runTimePanelLoad`.
     */
    JLabel m_singletonThreshold = new JLabel();

    // SVM
    JLabel m_kernelFunction = new JLabel();
    /**
     * SVM value labels; standard deviation and cache size appear only for a Gaussian kernel, and
     * complexity factor and outlier rate are mutually exclusive depending on whether the node is a
     * one-class model.
     */
    JLabel m_standardDeviation = new JLabel();
    JLabel m_kernelCacheSize = new JLabel();
    JLabel m_complexityFactor = new JLabel();
    JLabel m_tolerance = new JLabel();
    JLabel m_autoNormalization = new JLabel();
    JLabel m_learningEnabled = new JLabel();
    JLabel m_outlierRate = new JLabel();

    //Tree Classification
    JLabel m_hm = new JLabel();
    /**
     * Tree value labels; the count-based sizes are shown as whole numbers and the percentage-based
     * sizes as doubles.
     */
    JLabel m_maxDepth = new JLabel();
    JLabel m_minNodeSize = new JLabel();
    JLabel m_minPercentNode = new JLabel();
    JLabel m_minRecsForSplit = new JLabel();
    JLabel m_minPercentForSplit = new JLabel();

    /**
     * Its selected index picks which entry of `m_masArray` `cbSelection_actionPerformed` shows in
     * a new `SettingTable`.
     */
    JComboBox m_comboAlgorithmSelection = new JComboBox();

    JScrollPane m_attribPanel = new JScrollPane();
    JScrollPane m_settingPanel = new JScrollPane();

    /**
     * Replaced wholesale by `cbSelection_actionPerformed`, which also reads the current instance's
     * selection manager, so that handler needs this to be non-null.
     */
    SettingTable      m_settingTable = null;
    AttributeTable    m_attribTable = null;
    /**
     * Loaded in `jbInit` only for non-SVM algorithms; null leaves the prior-probability button
     * disabled.
     */
    Map               m_priorProb = null;
    /**
     * For SVM this is read with `getPriorProbabilitiesMap` on the target name, so the weights
     * dialog shows that map.
     */
    Map               m_targetWeight = null;
    /**
     * Written by the background loader thread and read on the event thread only after
     * `invokeLater` hands control back, so the button state reflects the finished load.
     */
    CategoryMatrix    m_costMatrix = null;

    /**
     * Stays null when `getBuildSettings` fails or the cast fails; the constructors then build the
     * not-found panel instead of the settings layout.
     */
    ClassificationSettings  m_settings = null;
    SupervisedModel m_model = null;

    PhysicalDataSet m_pds = null;

    /**
     * Indexed by the combo-box selection; it must have at least as many entries as the combo has
     * items.
     */
    AlgorithmSettings m_masArray[] = null;

    /**
     * Its node type decides between classification and anomaly (one-class SVM) display in both
     * `jbInit` and `runTimePanelLoad`.
     */
    LeafNodeData m_leafNodeData = null;

    /**
     * Prior-probability, target-weight and cost-matrix buttons; `jbInit` adds at most two of them,
     * since SVM gets the weight button and other algorithms get prior-probability and cost-matrix.
     */
    JButton ppButton = new JButton();
    JButton twButton = new JButton();
    JButton cmButton = new JButton();

    /**
     * The help id depends on where the panel is shown: inside a ClassificationModelViewer it
     * selects a model topic, otherwise a settings topic. When no settings were found, each
     * branch uses its fallback topic. In the model branch, any algorithm other than ABN or SVM
     * falls back to the NB topic.
     */
    public String getHelpId()
    {
      // `instanceof` is false for null, so missing settings reach the last return of whichever
      // branch applies.
      AlgorithmSettings algSettings = (m_settings == null) ? null : m_settings.getAlgorithmSettings();
      if ( getParent() instanceof ClassificationModelViewer  )
      {
        if ( algSettings  instanceof OraABNSettings)
          return "ABN_MODEL";
        else if (algSettings  instanceof SVMClassificationSettings)
          return "SVM_CLASSIFICATION_MODEL";
        else
          return "NB_MODEL";
      }
      else
      {     // Settings viewer
        // Tree settings match none of these checks and so get `CLASSIFICATION_MS_SETTING`; for
        // example, a `TreeSettings` instance viewed outside a model viewer returns that topic.
        if (  algSettings  instanceof OraABNSettings)
          return "CLASSIFICATION_ABN_SETTING";
        else if (  algSettings  instanceof NaiveBayesSettings)
          return "CLASSIFICATION_NB_SETTING";
        else if (  algSettings  instanceof SVMClassificationSettings)
          return "CLASSIFICATION_SVM_SETTING";
        else
          return "CLASSIFICATION_MS_SETTING";
      }
    }

    CategoryMatrix costMatrix = null;
    Map  priorProb = null;

    /**
     * Builds the panel for a model: fetch settings, then choose the not-found layout or the full
     * layout followed by value loading.
     */
    public ClassificationSettingsPanel(SupervisedModel model,
        LeafNodeData leaf)
    {
        super();

        m_model = model;

        try
        {
          // Any exception here, including a `ClassCastException` for non-classification settings,
          // is caught below and leaves `m_settings` null.
          m_settings = (ClassificationSettings)m_model.getBuildSettings();
        }
        catch(Exception e)
        {
          System.out.print("Failure retrieving model settings, probably due to missing priors, weights or cost matrix.");
          e.printStackTrace();
        }

        // Stored before `jbInit` runs, because `jbInit` and `runTimePanelLoad` both read the node
        // type and would throw on a null leaf.
        m_leafNodeData = leaf;

        try
        {
            if (m_settings==null)
            {
              loadNotFoundPanel();
            }
            else
            {
              // Order matters: `jbInit` creates `m_attribTable` and places the labels, and
              // `runTimePanelLoad` then loads that table and sets the label texts. An exception in
              // either is printed and leaves the rows already added in place.
              jbInit();
              runTimePanelLoad();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the two-argument constructor; it also keeps the supplied physical data set in
     * `m_pds`.
     */
    public ClassificationSettingsPanel(SupervisedModel model, PhysicalDataSet pds,
        LeafNodeData leaf)
    {
        super();


        m_model = model;
        try
        {
          m_settings = (ClassificationSettings)m_model.getBuildSettings();
        }
        catch(Exception e)
        {
          System.out.print("Failure retrieving model settings, probably due to missing priors, weights or cost matrix.");
          e.printStackTrace();
        }


        m_pds = pds;
        m_leafNodeData = leaf;

        try
        {
            if (m_settings==null)
            {
              loadNotFoundPanel();
            }
            else
            {
              jbInit();
              runTimePanelLoad();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Lays out only the "settings not found" message. Blank labels pad the grid around it, the
     * last one filled in both directions to take up leftover space, and a zero preferred size
     * keeps the panel from asking for room.
     */
    private void loadNotFoundPanel() {
      addFilledComponent(new JLabel(), TOPLABELITEMINSETS, 0, 0, 4, 1,
          GridBagConstraints.HORIZONTAL);
      addFilledComponent(new JLabel(), TOPLABELITEMINSETS, 1, 0, 1, 1,
          GridBagConstraints.HORIZONTAL);
      addFilledComponent(new JLabel( DM4JResourceUtilities.getUIString("COMMON_SETTINGS_NOT_FOUND")),
                                     TOPLABELITEMINSETS, 1, 1, 2, 1,
                                     GridBagConstraints.HORIZONTAL);
      addFilledComponent(new JLabel(), TOPLABELITEMINSETS, 2, 0, 4, 3,
          GridBagConstraints.BOTH);
      setPreferredSize(new Dimension(0,0));

    }

    /**
     * Builds the layout top-down with a running `row` counter: each label goes in column 0 and its
     * value label in column 1 on the same row, then the counter advances. Algorithm rows follow
     * the common rows, then the attribute table and the dialog buttons.
     */
    private void jbInit() throws Exception
    {
        JLabel label = null;

        int row = 0;
        label = new JLabel();
        label.setText(DM4JResourceUtilities.getUIString("COMMON_TYPE"));
        addComponent(label, TOPLABELITEMINSETS, row, 0);

        // Only the node type "SVM_ONE_CLASS_MODEL" gets the anomaly caption; every other node type
        // is shown as a classification model.
        if (!m_leafNodeData.getNodeType().equals("SVM_ONE_CLASS_MODEL"))
          m_modelType.setText(DM4JResourceUtilities.getUIString("CLASS_MODEL_TYPE"));
        else
          m_modelType.setText(DM4JResourceUtilities.getUIString("ANOMALY_MODEL_TYPE"));
        addComponent(m_modelType, TOPVALUEITEMINSETS, row++, 1);

        label = new JLabel();
        label.setText(DM4JResourceUtilities.getUIString("COMMON_ALGORITHM_TYPE"));
        addComponent(label, MIDLABELITEMINSETS, row, 0);

        // The `instanceof` order sets the caption; settings matching none of these show "not
        // available" here, and the algorithm block below then throws.
        if ( m_settings.getAlgorithmSettings() instanceof OraABNSettings )
          m_algorithmType.setText(DM4JResourceUtilities.getUIString("CLASS_MODEL_TYPE_ABN"));
        else if ( m_settings.getAlgorithmSettings() instanceof NaiveBayesSettings )
          m_algorithmType.setText(DM4JResourceUtilities.getUIString("CLASS_MODEL_TYPE_NB"));
        else if ( m_settings.getAlgorithmSettings() instanceof SVMClassificationSettings )
          m_algorithmType.setText(DM4JResourceUtilities.getUIString("CLASS_MODEL_TYPE_SVM"));
        else if ( m_settings.getAlgorithmSettings() instanceof TreeSettings )
          m_algorithmType.setText(DM4JResourceUtilities.getUIString("TREE_MODEL"));
        else
          m_algorithmType.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));


        addComponent(m_algorithmType, MIDVALUEITEMINSETS, row++, 1);

        label = new JLabel();
        label.setText(DM4JResourceUtilities.getUIString("COMMON_TARGET"));
        addComponent(label, MIDLABELITEMINSETS, row, 0);
        addComponent(m_targetAttribName, MIDVALUEITEMINSETS, row++, 1);
        // This text test matches exactly when the anomaly caption was chosen above, so one-class
        // SVM models hide both the target caption and its value.
        if(this.m_modelType.getText().equalsIgnoreCase(DM4JResourceUtilities.getUIString("ANOMALY_MODEL_TYPE")))
        {
          label.setVisible(false);
          this.m_targetAttribName.setVisible(false);
        }

        // Algorithm Settings panel

        if (m_settings.getAlgorithmSettings() instanceof OraABNSettings)
        {

          label = new JLabel();
          label.setText(DM4JResourceUtilities.getUIString("COMMON_ALGORITM_SETTINGS"));
          addComponent(label,  TOPLABELITEMINSETS, row++, 0);

          OraABNSettings abnSettings = (OraABNSettings)m_settings.getAlgorithmSettings();
          String abnModelType = abnSettings.getModelType().name();

          // ABN layout depends on model type: naiveBayes shows only the NB predictor count;
          // multiFeature shows run-time limit, max predictors and NB predictor count; any other
          // type shows run-time limit and max predictors.
          if ( abnSettings.getModelType().equals(OraABNModelType.naiveBayes))
          {
            // Naive Bayes Predictor # Only.

            label = new JLabel();
            label.setText(DM4JResourceUtilities.getUIString("CLASS_NUM_NB_PREDICTORS"));
            addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
            addComponent(m_numNBPredictors, MIDVALUEITEMINSETS, row++, 1);
          }
          else if ( abnSettings.getModelType().equals(OraABNModelType.multiFeature) )
          {
            // Add multi-feature
            label = new JLabel();
            label.setText(DM4JResourceUtilities.getUIString("CLASS_RUN_TIME_LIMIT"));
            addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
            addComponent(m_runTimeLimit, MIDVALUEITEMINSETS, row++, 1);

            label = new JLabel();
            label.setText(DM4JResourceUtilities.getUIString("CLASS_MAX_PREDICTORS"));
            addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
            addComponent(m_maxPredictors, MIDVALUEITEMINSETS, row++, 1);

            label = new JLabel();
            label.setText(DM4JResourceUtilities.getUIString("CLASS_NUM_NB_PREDICTORS"));
            addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
            addComponent(m_numNBPredictors, MIDVALUEITEMINSETS, row++, 1);
          }
          else
          {
            // Add multi-feature
            label = new JLabel();
            label.setText(DM4JResourceUtilities.getUIString("CLASS_RUN_TIME_LIMIT"));
            addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
            addComponent(m_runTimeLimit, MIDVALUEITEMINSETS, row++, 1);
            label = new JLabel();
            label.setText(DM4JResourceUtilities.getUIString("CLASS_MAX_PREDICTORS"));
            addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
            addComponent(m_maxPredictors, MIDVALUEITEMINSETS, row++, 1);
          }

          // The build-type row is added for every ABN model type.
          label = new JLabel();
          label.setText(DM4JResourceUtilities.getUIString("CLASS_MODEL_BUILD_TYPE"));
          addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
          addComponent(m_modelBuildType, MIDVALUEITEMINSETS, row++, 1);



        }
        else if ( m_settings.getAlgorithmSettings() instanceof NaiveBayesSettings)
        {
          label = new JLabel();
          label.setText(DM4JResourceUtilities.getUIString("COMMON_ALGORITM_SETTINGS"));
          addComponent(label,  TOPLABELITEMINSETS, row++, 0);

          label = new JLabel();
          label.setText(DM4JResourceUtilities.getUIString("CLASS_PAIRWISE_THRESHOLD"));
          addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
          addComponent(m_pairwiseThreshold, MIDVALUEITEMINSETS, row++, 1);

          label = new JLabel();
          label.setText(DM4JResourceUtilities.getUIString("CLASS_SINGLETON_THRESHOLD"));
          addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
          addComponent(m_singletonThreshold, MIDVALUEITEMINSETS, row++, 1);
        }
        else if ( m_settings.getAlgorithmSettings() instanceof SVMClassificationSettings)
        {

          // Cast needed here for `getKernelFunction`, which decides whether the Gaussian-only rows
          // appear.
          SVMClassificationSettings svmSettings = (SVMClassificationSettings)m_settings.getAlgorithmSettings();

          label = new JLabel();
          label.setText(DM4JResourceUtilities.getUIString("COMMON_ALGORITM_SETTINGS"));
          addComponent(label,  TOPLABELITEMINSETS, row++, 0);

          label = new JLabel();
          label.setText(DM4JResourceUtilities.getUIString("CLASS_KERNEL_FUNCTION"));
          addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
          addComponent(m_kernelFunction, MIDVALUEITEMINSETS, row++, 1);

          // Kernels are compared by enum name, case-insensitively. The Gaussian rows use their own
          // insets, with a 30-pixel left indent, instead of the shared indented-label insets.
          if ((svmSettings.getKernelFunction().name()).equalsIgnoreCase(KernelFunction.kGaussian.name()))
          {
            Insets labelInset = new Insets(0, 30, 0, 5);
            Insets valueInset = new Insets(0, 0, 0, 5);
            label = new JLabel();
            label.setText(DM4JResourceUtilities.getUIString("CLASS_STANDARD_DEVIATION"));
            addComponent(label, labelInset, row, 0);
            addComponent(m_standardDeviation, valueInset, row++, 1);

            label = new JLabel();
            label.setText(DM4JResourceUtilities.getUIString("CLASS_KERNEL_CACHE_SIZE"));
            addComponent(label, labelInset, row, 0);
            addComponent(m_kernelCacheSize, valueInset, row++, 1);
          }

          // A one-class model shows outlier rate where other SVM models show complexity factor;
          // the two checks are exact complements, so exactly one of the rows is added.
          if (!m_leafNodeData.getNodeType().equals("SVM_ONE_CLASS_MODEL"))
          {
            label = new JLabel();
            label.setText(DM4JResourceUtilities.getUIString("CLASS_COMPLEXITY_FACTOR"));
            addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
            addComponent(m_complexityFactor, MIDVALUEITEMINSETS, row++, 1);
          }

          if (m_leafNodeData.getNodeType().equals("SVM_ONE_CLASS_MODEL"))
          {
            label = new JLabel();
            label.setText(DM4JResourceUtilities.getUIString("CLASS_SVM_OUTLIER_RATE"));
            addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
            addComponent(m_outlierRate, MIDVALUEITEMINSETS, row++, 1);
          }

          label = new JLabel();
          label.setText(DM4JResourceUtilities.getUIString("CLASS_TOLERANCE"));
          addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
          addComponent(m_tolerance, MIDVALUEITEMINSETS, row++, 1);

          label = new JLabel();
          label.setText(DM4JResourceUtilities.getUIString("CLASS_SVM_ACTIVE_LEARNING"));
          addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
          addComponent(m_learningEnabled, MIDVALUEITEMINSETS, row++, 1);

        }
        else if ( m_settings.getAlgorithmSettings() instanceof TreeSettings )
        {
          // TREE_CLASSIFICATION
          label = new JLabel();
          label.setText(DM4JResourceUtilities.getUIString("COMMON_ALGORITM_SETTINGS"));
          addComponent(label,  TOPLABELITEMINSETS, row++, 0);

          label = new JLabel();
          label.setText(DM4JResourceUtilities.getUIString("TREE_HOMOGENEITY_METRIC"));
          addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
          addComponent(m_hm, MIDVALUEITEMINSETS, row++, 1);

          label = new JLabel();
          label.setText(DM4JResourceUtilities.getUIString("TREE_MAX_DEPTH"));
          addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
          addComponent(m_maxDepth, MIDVALUEITEMINSETS, row++, 1);

          label = new JLabel();
          label.setText(DM4JResourceUtilities.getUIString("TREE_MIN_NODE_SIZE"));
          addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
          addComponent(m_minNodeSize, MIDVALUEITEMINSETS, row++, 1);

          label = new JLabel();
          label.setText(DM4JResourceUtilities.getUIString("TREE_MIN_NODE_SIZE_P"));
          addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
          addComponent(m_minPercentNode, MIDVALUEITEMINSETS, row++, 1);

          label = new JLabel();
          label.setText(DM4JResourceUtilities.getUIString("TREE_MIN_RECS_SPLIT"));
          addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
          addComponent(m_minRecsForSplit, MIDVALUEITEMINSETS, row++, 1);

          label = new JLabel();
          label.setText(DM4JResourceUtilities.getUIString("TREE_MIN_PERCENT_SPLIT"));
          addComponent(label, MIDINDENTEDLABELITEMINSETS, row, 0);
          addComponent(m_minPercentForSplit, MIDVALUEITEMINSETS, row++, 1);

        }
        else
        {
          // Reached for any algorithm other than the four handled above. The constructor catches
          // this, so the panel keeps only the common rows and `runTimePanelLoad` never runs.
          throw new Exception("Unexpected functions settings object type" + m_settings.getClass().getName());
        }

      // Attribute table
      label = new JLabel();
      label.setText(DM4JResourceUtilities.getUIString("COMMON_ATTRIBUTES"));
      label.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_ATTRIBUTES"));
      addAnchoredComponent(label, TOPLABELITEMINSETS, row, 0,1,1,GridBagConstraints.SOUTHWEST);

      // The table is created here but loaded in `runTimePanelLoad`, which must therefore run after
      // this method.
      m_attribTable = new AttributeTable(m_model);

      // The export button shares the attributes label's row, anchored at the bottom right of
      // column 2, above the table.
      JButton exportButton = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
      exportButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
      addAnchoredComponent(exportButton, MIDLABELITEMINSETS, row++, 2,1,1,GridBagConstraints.SOUTHEAST);
      exportButton.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
           BrowserUtils.getBundleInstance();
           ExportDialog npd = new ExportDialog(BrowserFrame.getMainFrame(), DM4JResourceUtilities.getUIString("EXPORT_TITLE"));
           // Exports the attribute table only if the dialog was not cancelled; any exception is
           // printed, and the panel is left unchanged.
           if (npd.isCancelled() == false)
             {
               npd.export(m_attribTable);
             }
           }
          catch (Exception f)
          {
           f.printStackTrace();
          }
        }
        });

      // The label–table link below is made after the table is in the viewport, so the mnemonic
      // focuses the table.
      m_attribPanel.getViewport().add(m_attribTable);

      // Set explicit label for the table via setLabelFor(),
      // otherwise the mnemonic won't work properly.
      label.setLabelFor(m_attribTable);
      m_attribPanel.setPreferredSize(null);
      // The scroll pane spans three columns and six rows, which is why `row` later advances by 6
      // to place the buttons below it.
      addFilledComponent(m_attribPanel, MIDLABELITEMINSETS, row, 0, 3, 6, GridBagConstraints.BOTH);
      GeneralGridSelectionManager ggsm = new GeneralGridSelectionManager(0, 2, 0);
      m_attribTable.getGrid().setGridSelectionManager(ggsm);

      new  Dm4jSpreadTableExcelAdapter(m_attribTable);

      // Advance row index.
      row += 6;
        // adding 'target weight' button

      if (m_settings.getAlgorithmSettings() instanceof SVMClassificationSettings)
      {
        // With no target name, the SVM weights button is not added at all; with a name, it is
        // added and enabled only if a map came back.
        String name = m_settings.getTargetAttributeName();
        if (name!=null)
        {
          m_targetWeight = m_settings.getPriorProbabilitiesMap(name);
          twButton.setText(DM4JResourceUtilities.getUIString("CLASS_SVM_WEIGHTS"));
          twButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_SVM_WEIGHTS"));
          addAnchoredComponent(twButton, new Insets(10,5,5,5), row, 2, 1, 1, GridBagConstraints.NORTHEAST);
          twButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              twButton_actionPerformed(e);
            }

          });
          twButton.setEnabled(m_targetWeight!=null);
        }
      }
      else
      {
        try
        {
          // Any failure here, such as a null target name or a missing map, leaves `m_priorProb`
          // null, so the button is added but disabled.
          m_priorProb = m_settings.getPriorProbabilitiesMap(
                                  m_settings.getTargetAttributeName());
        }
        catch (Exception pe)
        {
          // No prior probabilities; the button stays disabled
        }
        // Add 'prior probability' button
        ppButton.setText(DM4JResourceUtilities.getUIString("CLASS_PRIOR_PROBABILITY"));
        ppButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_PRIOR_PROBABILITY"));
        // This button sits in the same cell as the cost-matrix button, both anchored north-east;
        // the 100-pixel right inset moves it left so the two don't overlap.
        addAnchoredComponent(ppButton, new Insets(10,5,5,100), row, 2, 1, 1, GridBagConstraints.NORTHEAST);
        ppButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            ppButton_actionPerformed(e);
          }

        });
        ppButton.setEnabled(m_priorProb!=null);
      }

      // adding 'cost matrix' button for models other than SVM

    if (!(m_settings.getAlgorithmSettings() instanceof SVMClassificationSettings))
      {
        cmButton.setText(DM4JResourceUtilities.getUIString("CLASS_COST_MATRIX"));
        cmButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_COST_MATRIX"));

        cmButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            cmButton_actionPerformed(e);
          }

        });

        addAnchoredComponent(cmButton, new Insets(10,5,5,5), row, 2, 1, 1, GridBagConstraints.NORTHEAST);
        // Disabled until the background load finishes; if no cost matrix name exists, it stays
        // disabled.
        cmButton.setEnabled(false);

        // Runs on the event thread after the load attempt, success or failure, so the wait cursor
        // set below is always restored.
        final Runnable setButton = new Runnable()
        {
          public void run()
          {
            cmButton.setEnabled(m_costMatrix != null);
            setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
          }
        };

        // Fetches the cost matrix by name through the current connection off the event thread.
        // Both the success and the failure path queue `setButton`, so the cursor and button state
        // are settled in every case.
        final Runnable loadCostMatrix = new Runnable()
        {
          public void run()
          {
            try
            {
              // Load the cost matrix in a background thread.
              OraConnection con = (OraConnection)DM4JConnectionManager.getConnection();
              // The stored name is passed through `fixObjectNameWhenLoad` before lookup; a null
              // result leaves the button disabled.
              m_costMatrix = (CategoryMatrix)con
                              .retrieveObject(DMEMetadata.fixObjectNameWhenLoad(m_settings
                                                                    .getCostMatrixName()),
                                              NamedObject.costMatrix);
              SwingUtilities.invokeLater(setButton);
            }
            catch(Exception e)
            {
              e.printStackTrace();
              SwingUtilities.invokeLater(setButton);
            }

          }
        };

        String s = m_settings.getCostMatrixName();
        // A null or empty name skips the thread entirely, so no wait cursor is shown and the
        // button stays disabled.
        if (m_settings.getCostMatrixName() != null &&
            m_settings.getCostMatrixName().length() != 0)
        {
          setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
          Thread thread = new Thread(loadCostMatrix);
          thread.start();
        }
      }
    }

    /**
     * Opens the cost matrix in a close-only dialog without help at 500×300. The button is enabled
     * only when `m_costMatrix` is non-null, so the panel always receives a loaded matrix.
     */
    private void cmButton_actionPerformed(ActionEvent ae)
    {
      try
      {
        ResourceBundle res = BrowserUtils.getBundleInstance();
        CostMatrixPanel cmp = new CostMatrixPanel( "", m_costMatrix );

        DM4JSimpleDialog dialog = new DM4JSimpleDialog(
                                                       BrowserUtils.getParentFrame(this),
                                                       cmp,
                                                       DM4JResourceUtilities.getUIString("CLASS_COST_MATRIX"),
                                                       null);

        dialog.setCloseDialog();
        dialog.setNoHelp();
        dialog.setSize(new Dimension(500, 300));
        dialog.setVisible(true);
        if( dialog.isOk() )
        {
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }

    /**
     * Shows `m_priorProb` the same way; the button is enabled only when the map was found, so the
     * panel receives a non-null map.
     */
    private void ppButton_actionPerformed(ActionEvent ae)
    {
      try
      {
        ResourceBundle res = BrowserUtils.getBundleInstance();
        PriorProbabilityPanel ppp = new PriorProbabilityPanel( "", m_priorProb );

        DM4JSimpleDialog dialog = new DM4JSimpleDialog(
                                                       BrowserUtils.getParentFrame(this),
                                                       ppp,
                                                       DM4JResourceUtilities.getUIString("CLASS_PRIOR_PROBABILITY"),
                                                       null);

        dialog.setCloseDialog();
        dialog.setNoHelp();
        dialog.setSize(new Dimension(500, 300));
        dialog.setVisible(true);
        if( dialog.isOk() )
        {
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }

    /**
     * Shows `m_targetWeight`, the prior-probability map read for SVM models, in the same
     * close-only dialog pattern.
     */
    private void twButton_actionPerformed(ActionEvent ae)
    {
      try
      {
        ResourceBundle res = BrowserUtils.getBundleInstance();
        TargetWeightsPanel twp = new TargetWeightsPanel( "", m_targetWeight );

        DM4JSimpleDialog dialog = new DM4JSimpleDialog(
                                                       BrowserUtils.getParentFrame(this),
                                                       twp,
                                                       DM4JResourceUtilities.getUIString("CLASS_SVM_WEIGHTS"),
                                                       null);

        dialog.setCloseDialog();
        dialog.setNoHelp();
        dialog.setSize(new Dimension(500, 300));
        dialog.setVisible(true);
        if( dialog.isOk() )
        {
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }

    /**
     * Fills the value labels that `jbInit` placed, using the same algorithm dispatch. `nf` formats
     * whole numbers; `nfp` is a second formatter used for fractional values such as thresholds,
     * tolerance and standard deviation.
     */
    private void  runTimePanelLoad()  throws Exception
    {
        NumberFormat nf = DM4JNumericFormat.getInstance();
        NumberFormat nfp = DM4JNumericFormat.getInstance(false, 10);

        // `m_attribTable` exists only after `jbInit`; calling this first would fail with a null
        // table.
        m_attribTable.load();

        String name = m_settings.getTargetAttributeName();

        // Falls back to the model's own target name when the settings lack one; it may still be
        // null, and then the label is left empty.
        if (name == null)
        {
          name = m_model.getTargetAttributeName();
        }

        m_targetAttribName.setText(name);

        if (m_settings.getAlgorithmSettings() instanceof OraABNSettings)
        {
          OraABNSettings abnSettings = (OraABNSettings)m_settings.getAlgorithmSettings();
          // Run-time limit comes from the build settings, not the ABN algorithm settings, hence
          // the cast to `BuildSettings`.
          int tmp = ((BuildSettings)m_settings).getDesiredExecutionTimeInMinutes();

          m_runTimeLimit.setText(nf.format(tmp));

          m_maxPredictors.setText(nf.format(abnSettings.getMaximumNumberOfPredictors()));

          m_numNBPredictors.setText(nf.format(abnSettings.getNaiveBayesNumberOfPredictors()));

          String buildOption = abnSettings.getModelType().name();

          m_modelBuildType.setText(buildOption);

        }
        else if (m_settings.getAlgorithmSettings() instanceof NaiveBayesSettings)
        {
          NaiveBayesSettings nbSettings = (NaiveBayesSettings)m_settings.getAlgorithmSettings();
          m_pairwiseThreshold.setText(nfp.format(nbSettings.getPairwiseThreshold()));
          m_singletonThreshold.setText(nfp.format(nbSettings.getSingletonThreshold()));
        }
        else if (m_settings.getAlgorithmSettings() instanceof SVMClassificationSettings)
        {
          // The Gaussian-only and one-class getters below are called through this
          // `OraSVMClassificationSettings` cast.
          OraSVMClassificationSettings svmSettings = (OraSVMClassificationSettings)m_settings.getAlgorithmSettings();

          // Known kernels get readable English text; any other kernel shows its raw enum name.
          if ((svmSettings.getKernelFunction().name()).equalsIgnoreCase(KernelFunction.kGaussian.name()))
            m_kernelFunction.setText("Gaussian");
          else if ((svmSettings.getKernelFunction().name()).equalsIgnoreCase(KernelFunction.kLinear.name()))
            m_kernelFunction.setText("Linear");
          else if ((svmSettings.getKernelFunction().name()).equalsIgnoreCase(KernelFunction.systemDetermined.name()))
            m_kernelFunction.setText("System Determined");
          else
            m_kernelFunction.setText(svmSettings.getKernelFunction().name());

          // Each SVM value is read in its own try block, so one failing getter shows "not
          // available" for that row alone. A standard deviation of 0.0 or below also shows "not
          // available"; for example, 0.5 is formatted with `nfp`.
          if ((svmSettings.getKernelFunction().name()).equalsIgnoreCase(KernelFunction.kGaussian.name()))
          {
             double sd = 0.0;
             try
             {
                sd = svmSettings.getStandardDeviation();
                if (sd > 0.0)
                  m_standardDeviation.setText(nfp.format(sd));
                else
                  m_standardDeviation.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
             }
             catch (RuntimeException svce)
             {
              m_standardDeviation.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
             }

             int kernelCacheSize = 0;
             try
             {
                 kernelCacheSize = svmSettings.getKernelCacheSize();
                 m_kernelCacheSize.setText(nf.format(kernelCacheSize));
             }
             catch (RuntimeException kcse)
             {
                 m_kernelCacheSize.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
             }

          }

          // Mirrors the layout: complexity factor only for non-one-class models, with values of
          // 0.0 or below shown as "not available".
          if (!m_leafNodeData.getNodeType().equals("SVM_ONE_CLASS_MODEL"))
          {
            double cf = 0.0;
            try
            {
               cf = svmSettings.getComplexityFactor();
               if (cf > 0.0)
                 m_complexityFactor.setText(nfp.format(cf));
               else
                 m_complexityFactor.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
            }
            catch (RuntimeException cfe)
            {
              m_complexityFactor.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
            }
          }

          // Outlier rate is shown for one-class models only, and any value, including 0, is
          // formatted.
          if (m_leafNodeData.getNodeType().equals("SVM_ONE_CLASS_MODEL"))
          {
            double out = 0.0;
            try
            {
               out = svmSettings.getOutlierRate();
               m_outlierRate.setText(nfp.format(out));
            }
            catch (RuntimeException oute)
            {
              m_outlierRate.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
            }
          }

          double t = 0.0;
          try
          {
             t = svmSettings.getTolerance();
             m_tolerance.setText(nfp.format(t));
          }
          catch (RuntimeException te)
          {
            m_tolerance.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
          }

          String value = "";
          try
          {
             // Active learning is shown as the localized yes or no string.
             String alStrValue = svmSettings.getActiveLearning()?DM4JResourceUtilities.getUIString("COMMON_YES"):DM4JResourceUtilities.getUIString("COMMON_NO");
             m_learningEnabled.setText(alStrValue);
          }
          catch (RuntimeException ale)
          {
            m_learningEnabled.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
          }

        }
        else if (m_settings.getAlgorithmSettings() instanceof TreeSettings)
        {
          // Tree values are written without `try` blocks, so a failing getter aborts the rest and
          // is printed by the constructor.
          OraTreeSettings treeSettings = (OraTreeSettings)m_settings.getAlgorithmSettings();
          m_hm.setText(treeSettings.getBuildHomogeneityMetric().name());
          m_maxDepth.setText(new Integer(treeSettings.getMaxDepth()).toString());

          // Count sizes are truncated to a `long` for display, e.g. 10.0 becomes "10"; percentage
          // sizes keep `Double.toString`, e.g. 0.05 stays "0.05".
          double temp = treeSettings.getMinNodeSize(SizeUnit.count);

          long tempLong = new Double(temp).longValue();
          m_minNodeSize.setText(java.lang.Long.toString(tempLong));

          temp = treeSettings.getMinNodeSize(SizeUnit.percentage);
          m_minPercentNode.setText(java.lang.Double.toString(temp));

          temp = treeSettings.getMinNodeSizeForSplit(SizeUnit.count);
          tempLong = new Double(temp).longValue();
          m_minRecsForSplit.setText(java.lang.Long.toString(tempLong));

          temp = treeSettings.getMinNodeSizeForSplit(SizeUnit.percentage);
          m_minPercentForSplit.setText(java.lang.Double.toString(temp));
        }
        else
        {
          // For unknown algorithms `jbInit` throws first, so the constructor does not reach this
          // method in that case.
          throw new Exception("Unexpected functions settings object type" + m_settings.getClass().getName());
        }

    }

    /**
     * Replaces the setting table with one for the selected entry of `m_masArray`, carrying over
     * the old table's grid selection manager. It needs a non-null `m_settingTable` and a valid
     * index; no selection (-1) throws, the error is printed, and the cursor is still reset
     * afterward.
     */
    private void cbSelection_actionPerformed(ActionEvent e)
    {
        setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
        try
        {
            int index = m_comboAlgorithmSelection.getSelectedIndex();


            GeneralGridSelectionManager ggsm = (GeneralGridSelectionManager)m_settingTable.getGrid().getGridSelectionManager();

            // The new table gets its own selection manager in its constructor; the old one is
            // reinstalled right after so selection behaves the same across switches.
            m_settingTable = new SettingTable(m_masArray[index]);
            m_settingPanel.getViewport().add(m_settingTable);

            m_settingTable.getGrid().setGridSelectionManager(ggsm);
            m_settingTable.load();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    }

    /**
     * One-row grid showing a single algorithm's settings. Column names are chosen in the
     * constructor and widths in `load`, from parallel name/width arrays.
     */
    class SettingTable extends Dm4jSpreadTable
    {
      ResourceBundle res = BrowserUtils.getBundleInstance();

      String[]  m_NBColumnNames   =  {   DM4JResourceUtilities.getUIString("CLASS_TBL_SINGLETON_THRESHOLD"),
                                        DM4JResourceUtilities.getUIString("CLASS_TBL_PAIRWISE_THRESHOLD")
                                        };


      /**
       * Widths are matched by position with `m_NBColumnNames`, one per column.
       */
      int[]     m_NBColWidths     =     { 50

                                         ,50
                                        };

      /**
       * Four columns for a non-Gaussian SVM kernel.
       */
      String[]  m_SVMLinearColumnNames   =  {   DM4JResourceUtilities.getUIString("CLASS_TBL_KERNEL_FUNCTION"),
                                        DM4JResourceUtilities.getUIString("CLASS_TBL_COMPLEXITY_FACTOR"),
                                        DM4JResourceUtilities.getUIString("CLASS_TBL_TOLERANCE"),
                                        DM4JResourceUtilities.getUIString("CLASS_TBL_AUTO_NORMALIZATION")
                                        };


      int[]     m_SVMLinearColWidths     =   {
                                         50

                                         ,50
                                         ,50
                                         ,50

                                        };

      /**
       * Six columns for a Gaussian kernel: the linear set plus standard deviation and kernel cache
       * size.
       */
      String[]  m_SVMGaussianColumnNames   =   {   DM4JResourceUtilities.getUIString("CLASS_TBL_KERNEL_FUNCTION"),
                                                     DM4JResourceUtilities.getUIString("CLASS_TBL_STANDARD_DEVIATION"),
                                                     DM4JResourceUtilities.getUIString("CLASS_TBL_KERNEL_CACHE_SIZE"),
                                                     DM4JResourceUtilities.getUIString("CLASS_TBL_COMPLEXITY_FACTOR"),
                                                     DM4JResourceUtilities.getUIString("CLASS_TBL_TOLERANCE"),
                                                     DM4JResourceUtilities.getUIString("CLASS_TBL_AUTO_NORMALIZATION")
                                                    };


      int[]   m_SVMGaussianColWidths   =   {
                                            50

                                            ,50
                                            ,50
                                            ,50
                                            ,50
                                            ,50

                                        };


      /**
       * Four ABN columns with equal widths of 25.
       */
      String[]  m_ABNColumnNames    =   {   DM4JResourceUtilities.getUIString("CLASS_RUN_TIME_LIMIT"),
                                            DM4JResourceUtilities.getUIString("CLASS_TBL_NETWORK_FEATURE_DEPTH"),
                                            DM4JResourceUtilities.getUIString("CLASS_TBL_NETWORK_FEATURES_COUNT"),
                                            DM4JResourceUtilities.getUIString("CLASS_TBL_PRUNED_NETWORK_FEATURES")
                                        };


      int[]     m_ABNColWidths       =   { 25

                                            ,25
                                            ,25
                                            ,25
                                          };

      String[]  m_CNBColumnNames   =  {   DM4JResourceUtilities.getUIString("CLASS_TBL_SINGLETON_THRESHOLD"),
                                        DM4JResourceUtilities.getUIString("CLASS_TBL_PAIRWISE_THRESHOLD")
                                        };


      int[]     m_CNBColWidths     =     { 50

                                         ,50
                                        };

      String[]  m_CABNColumnNames    =   {
                                            DM4JResourceUtilities.getUIString("CLASS_TBL_MAX_NETWORK_FEATURE_DEPTH")
                                        };


      int[]     m_CABNColWidths      =   { 100
                                          };

        /**
         * The inner `if`/`else` on the kernel binds together, so the following `else if` belongs
         * to the SVM test. Settings of any other type get no column names set here.
         */
        SettingTable(Object data)
        {
            super(data);

            if (((AlgorithmSettings)data) instanceof NaiveBayesSettings )
              setColumnNames(m_NBColumnNames);
            else if (((AlgorithmSettings)data) instanceof SVMClassificationSettings )
              if ((((SVMClassificationSettings)data).getKernelFunction().name()).equalsIgnoreCase(KernelFunction.kGaussian.name()))
                setColumnNames(m_SVMGaussianColumnNames);
              else
                setColumnNames(m_SVMLinearColumnNames);
            else if (((AlgorithmSettings)data) instanceof OraABNSettings )
              setColumnNames(m_ABNColumnNames);

            // Starts with its own selection manager; `cbSelection_actionPerformed` swaps in the
            // previous table's one after construction.
            getGrid().setGridSelectionManager(new GeneralGridSelectionManager(0,0,0));
            try
            {
                // Shows a loading state until `load` installs the data model; a failure here is
                // printed and construction continues.
                displayLoadingStatus();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Builds a one-row data model from the settings and installs it with a header that cannot
         * select or move columns. Null data throws before anything changes.
         */
        public void load() throws Exception
        {
            AlgorithmSettings data = (AlgorithmSettings)getDataItem();

            if (null == data)
                throw new Exception("Cannot load data. AlgorithmSettings not supplied");

            if (data instanceof NaiveBayesSettings )
            {
              setColumnWidths(m_NBColWidths,true);
            }
            else if (data instanceof SVMClassificationSettings )
            {
              if ((((SVMClassificationSettings)data).getKernelFunction().name()).equalsIgnoreCase(KernelFunction.kGaussian.name()))
                setColumnWidths(m_SVMGaussianColWidths,true);
              else
                setColumnWidths(m_SVMLinearColWidths,true);
            }
            else if (data instanceof OraABNSettings )
            {
              setColumnWidths(m_ABNColWidths,true);
            }

            // The column count comes from the column model set up by the names chosen in the
            // constructor, so cells are created to match those headers.
            final int colSize = getColModel().getItemCount();

            Dm4jSortableTwoDModel model = new Dm4jSortableTwoDModel()
              { // create anon inner class for loading table data
                public void load(Object data) {
                    AlgorithmSettings settings = (AlgorithmSettings)data;

                    // `setData` below takes the column first and the row second; all values go in
                    // row 0 as strings.
                    addColumns(0, colSize);

                    if (settings instanceof NaiveBayesSettings )
                    {
                        NaiveBayesSettings nbSettings = (NaiveBayesSettings)settings;

                        // Naive Bayes fills columns in header order: singleton threshold, then
                        // pairwise threshold.
                        addRows(0,1);


                        setData(0,0, nbSettings.getSingletonThreshold()+"");
                        setData(1,0, nbSettings.getPairwiseThreshold()+"");
                    }
                    else if (settings instanceof SVMClassificationSettings )
                    {
                        SVMClassificationSettings svmSettings = (SVMClassificationSettings)settings;

                        // SVM fills only the first three cells, with kernel name, complexity
                        // factor and tolerance; any remaining columns stay blank.
                        addRows(0,1);


                        setData(0,0, svmSettings.getKernelFunction().name()+"");
                        setData(1,0, svmSettings.getComplexityFactor()+"");
                        setData(2,0, svmSettings.getTolerance()+"");

                    }
                    else if (settings instanceof OraABNSettings )
                    {
                        OraABNSettings   abnSettings = (OraABNSettings)settings;
                        // ABN gets a single row with no values set.
                        addRows(0,1);
                    }
                } // load
            }; // anon inner class
            model.load(data);
            setVerticalSeparatorsVisible(true);
            // The data model replaces the loading state; widths were set before this and are set
            // again after it.
            setModels(model, getColModel(), null);
            Header columnHeader = getColumnHeader();
            // A null selection manager, no input handler and no item moving leave the header
            // display-only.
            columnHeader.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
            columnHeader.setItemInputHandler(null);
            columnHeader.setCanMoveItems(false);

            // Widths are applied again now that the models are installed; any failure is ignored,
            // so the table still displays.
            try
            {
              if (data instanceof NaiveBayesSettings )
              {
                setColumnWidths(m_NBColWidths,true);
              }
              else if (data instanceof SVMClassificationSettings )
              {
                if ((((SVMClassificationSettings)data).getKernelFunction().name()).equalsIgnoreCase(KernelFunction.kGaussian.name()))
                  setColumnWidths(m_SVMGaussianColWidths,true);
                else
                  setColumnWidths(m_SVMLinearColWidths,true);
              }
              else if (data instanceof OraABNSettings )
              {
                setColumnWidths(m_ABNColWidths,true);
              }
            }
            catch (Exception e)
            {}


        } // load
    } // inner class
}
