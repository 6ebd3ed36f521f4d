/*
 * Builds and fills a tabbed view of one stored apply (scoring) result, then reacts to clicks on
 * it. The constructor casts the node's object to OraMiningApplyResult and queues LoadPanel. On the
 * event thread, jbInit lays out the tabs first and creates m_aoTable, m_applySettings and
 * m_attribTable; execPanelLoad then reads those fields to fill in values and load data.
 * getModelType turns the model retrieved into m_model into a type string, and that string decides
 * which settings rows appear, which column holds the rule or cluster id, and whether Show Rule is
 * enabled. The button and hyperlink handlers open dialogs and viewers from the same shared fields.
 */
package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;

import javax.datamining.MiningFunction;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.algorithm.kmeans.KMeansSettings;
import javax.datamining.base.ModelDetail;
import javax.datamining.clustering.ClusteringApplySettings;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.data.CategoryMatrix;
import javax.datamining.modeldetail.naivebayes.NaiveBayesModelDetail;
import javax.datamining.modeldetail.svm.SVMClassificationModelDetail;
import javax.datamining.modeldetail.tree.TreeModelDetail;
import javax.datamining.supervised.classification.ClassificationApplySettings;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.datamining.supervised.regression.RegressionModel;
import javax.datamining.task.apply.ApplySettings;
import javax.datamining.task.apply.ApplyTask;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.model.OneDModel;
import oracle.bali.ewt.text.NumberTextField;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JSimpleDialog;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.HyperlinkButtonDataSource;
import oracle.dmt.dm4j.browser.HyperlinkButtonMiningResult;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.table.SupplementalAttributeTable;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.activity.MiningResultViewerFrame;
import oracle.dmt.dm4j.browser.viewer.activity.OutputDataViewerFrame;
import oracle.dmt.dm4j.browser.viewer.classification.CostMatrixPanel;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelApplyBuilder;
import oracle.dmt.dm4j.wizard.director.minings.ClusteringModelApplyBuilder;
import oracle.dmt.jdm.OraMiningFunction;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionApplySettings;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionModel;
import oracle.dmt.jdm.jdmresult.OraMiningApplyResult;
import oracle.dmt.jdm.modeldetail.abn.OraABNModelDetail;
import oracle.dmt.jdm.modeldetail.svm.OraSVMRegressionModelDetail;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.task.apply.OraDataSetApplyTask;

/**
 * Browser pane for one apply result: an Output tab with scored rows, a Settings tab with apply
 * options and supplemental attributes, and a Task tab with name, times, model and input/output
 * data links. Components are built later on the event thread by LoadPanel, so the fields stay
 * empty until that queued load has run.
 */
public class ApplyResultViewer extends GriddedPanel implements VetoableChangeListener
{
  /**
   * Read-only, borderless text field for the task name. It is added to the Task tab by jbInit and
   * gets its text in execPanelLoad.
   */
  JTextField   m_name = new JTextField();
  /**
   * Hyperlink that opens a viewer for the model. execPanelLoad sets its text to the model name and
   * adds the listener that builds the viewer.
   */
  HyperlinkButtonMiningResult m_modelNameBtn
                  = new HyperlinkButtonMiningResult();
  JLabel       m_inSchema = new JLabel();
  /**
   * Input-data hyperlink. execPanelLoad gives it the schema and table with double quotes trimmed,
   * and a click is handled by selectOutputData_actionPerformed.
   */
  HyperlinkButtonDataSource       m_inTable = new HyperlinkButtonDataSource();
  JLabel       m_outSchema = new JLabel();
  /**
   * Output-data hyperlink, set up the same way as m_inTable and routed to the same click handler.
   */
  HyperlinkButtonDataSource       m_outTable = new HyperlinkButtonDataSource();
  JLabel       m_startDate = new JLabel();
  JLabel       m_startTime = new JLabel();
  JLabel       m_endDate = new JLabel();
  JLabel       m_endTime = new JLabel();
  /**
   * Holds the fetch-size bar above the output grid. It stays null when the output table does not
   * exist.
   */
  JPanel       m_grdPanel = null;
  JButton      m_showRule = new JButton();
  /**
   * Fetch-size input, created only when the output table exists. btnRefresh_actionPerformed reads
   * its number as the row count to load.
   */
  NumberTextField  m_fetchSize = null;
  /**
   * Scroll pane that holds m_aoTable inside m_grdPanel.
   */
  JScrollPane	 m_aoPanel = new JScrollPane ();
  /**
   * Message shown in place of the grid when applyOutputExists returns false.
   */
  JLabel m_aoNotFound = null;

  /**
   * Grid of scored rows. It stays null when the output table is missing, so execPanelLoad tests it
   * before loading. The Show Rule handler uses it without a test, because m_showRule is placed on
   * screen only in the branch that creates this table.
   */
  ApplyOutputTable  m_aoTable = null;

  /**
   * Apply result this viewer describes, set once in the constructor. Task values, table names and
   * the model name are all read from it.
   */
  OraMiningApplyResult     m_apply = null;
  /**
   * Model cached by getModelType after its first successful retrieval. While it stays null, every
   * call to getModelType tries the retrieval again.
   */
  MiningObject   m_model = null;

  /**
   * Row count for the first load of the output table, and the starting value of the fetch-size
   * field.
   */
  static final int MAXNUMROW = 100;
  /**
   * Output column whose value is passed as the id to RuleDisplayDialog for the ABN_MODEL type.
   */
  static final String RULE_ID =
                                ClassificationModelApplyBuilder.RULEID_COLUMN_NAME;
  /**
   * Output column used the same way for DT_MODEL.
   */
  static final String NODE =
                                ClassificationModelApplyBuilder.NODEID_COLUMN_NAME;
  /**
   * Output column used the same way for both clustering model types.
   */
  static final String CLUSTER_ID =
                                ClusteringModelApplyBuilder.CLUSTER_ID_COLUMN_NAME;

  // settings tab
  ApplySettings m_applySettings = null;
  /**
   * Text for the apply-option row. jbInit sets a default key and replaces it when ranks or
   * specific ids are found.
   */
  JLabel m_applyOption = new JLabel();
  JLabel m_topMostLikelyValue = new JLabel();
  /**
   * List of specific target values or ids. jbInit swaps in a new JList and scroll pane when such
   * values exist.
   */
  JList m_specificValues = new JList();
  JScrollPane m_specificScrollPane = new JScrollPane(m_specificValues);
  /**
   * Opens the cost matrix dialog. It starts disabled and is enabled by execPanelLoad only when the
   * classification settings name a cost matrix.
   */
  JButton m_costMatrixBtn = new JButton();
  /**
   * Cost matrix retrieved once by execPanelLoad. It stays null when no matrix is named or the
   * retrieval fails, and cmButton_actionPerformed shows whatever value it has.
   */
  CategoryMatrix m_costMatrix = null;
  /**
   * Placeholder with a null output table and a null map. jbInit replaces it when apply settings
   * are found, and execPanelLoad and the export button use whichever instance is current.
   */
  SupplementalAttributeTable m_attribTable =
             new SupplementalAttributeTable(null, null);
  JScrollPane m_attribPanel = new JScrollPane();
  /**
   * Export button for the supplemental table. jbInit replaces this instance with an icon button
   * before wiring it.
   */
  JButton m_exportButton = new JButton();

  LeafNodeData m_nd = null;
  /**
   * Any failure here, such as a ClassCastException when the node does not hold an
   * OraMiningApplyResult, is printed and the load is never queued, so the panel stays empty.
   */
  public ApplyResultViewer(LeafNodeData nd)
  {
      try
      {
        m_nd = nd;
        m_apply = (OraMiningApplyResult) nd.getOdmObject();

        // Only queues the work and returns at once; jbInit and execPanelLoad run later on the
        // event thread.
        runTimePanelLoad(nd);

        // Runs right after the load is queued, not after it finishes, so the minimum size is
        // set before the tabs exist.
        setMinimumSize(BrowserFrame.m_prefRightPaneSize);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
  }
  /**
   * Returns a fixed help key for this view.
   */
  public String getHelpId()
  {
        return "APPLY_RESULT";
  }

  /**
   * Builds the Output, Settings and Task tabs in that order, so their indexes are 0, 1 and 2. Must
   * run before execPanelLoad, which reads m_aoTable, m_applySettings and m_attribTable as set
   * here. Each tab keeps its own row counter: a label goes in column 1 and its value in column 2
   * of the same row, and the counter is then incremented. Settings rows depend on the string from
   * getModelType, and the Output tab depends on whether the output table exists.
   */
  private void jbInit() throws Exception
  {
    JTabbedPane tabbedPane = new JTabbedPane();
    GriddedPanel       prtPanel = new GriddedPanel();
    GriddedPanel       outputPanel = new GriddedPanel();
    GriddedPanel       taskPanel = new GriddedPanel();
    GriddedPanel       settingsPanel = new GriddedPanel();
    JLabel label;
    int taskRow = 1;
    int settingsRow = 1;
    int outputRow = 1;
    String prtTitle = DM4JResourceUtilities.getUIString(
         "RESULT_RESIDUAL_PLOT_TAB");
    String outputTitle = DM4JResourceUtilities.getUIString(
         "RESULT_APPLY_OUTPUT_TAB");
    
    String settingsTitle = DM4JResourceUtilities.getUIString(
         "APPLY_RESULT_SETTINGS_TAB");

    // Tab order fixes the indexes used by setComponentAt and by setSelectedIndex(0), which opens
    // the Output tab.
    tabbedPane.addTab(outputTitle, null, outputPanel, outputTitle);
    tabbedPane.addTab(settingsTitle, null, settingsPanel, settingsTitle);
    String taskTitle = DM4JResourceUtilities.getUIString("RESULT_TASK_TAB");
    tabbedPane.addTab(taskTitle, null, taskPanel, taskTitle);

    tabbedPane.setComponentAt(0, outputPanel);
    tabbedPane.setComponentAt(1, settingsPanel);
    tabbedPane.setComponentAt(2, taskPanel);


    BrowserUtils.getBundleInstance();
    String      strTemp = DM4JResourceUtilities.getUIString("COMMON_NAME");
    label = new JLabel( strTemp );
    // Task rows follow a fixed sequence. Name is row 1, start date 2, start time 3, end date 4,
    // end time 5, model 6, the input heading 7, its schema and table 8 and 9, the output heading
    // 10, its schema and table 11 and 12, and the blank filler 13.
    taskPanel.addComponent( label,
                            GriddedPanel.TOPLABELITEMINSETS,
                            taskRow, 1 );
    label.setLabelFor( m_name );
    // The name field is display only, and its empty border makes it look like the plain labels
    // around it.
    m_name.setEditable(false);

    m_name.setBorder( new EmptyBorder(0,0,0,0));
    taskPanel.addComponent( m_name,
                            GriddedPanel.TOPVALUEITEMINSETS,
                            taskRow++, 2 );


    label = new JLabel(DM4JResourceUtilities.getUIString(
        "COMMON_START_DATE"));
    taskPanel.addComponent( label,
                            GriddedPanel.MIDLABELITEMINSETS,
                            taskRow, 1 );
    taskPanel.addComponent( m_startDate,
                            GriddedPanel.MIDVALUEITEMINSETS,
                            taskRow++, 2 );


    label = new JLabel(DM4JResourceUtilities.getUIString(
        "COMMON_START_TIME"));
    taskPanel.addComponent( label,
                            GriddedPanel.MIDLABELITEMINSETS,
                            taskRow, 1 );
    taskPanel.addComponent( m_startTime,
                            GriddedPanel.MIDVALUEITEMINSETS,
                            taskRow++, 2 );

    label = new JLabel(DM4JResourceUtilities.getUIString(
        "COMMON_END_DATE"));
    taskPanel.addComponent( label,
                            GriddedPanel.MIDLABELITEMINSETS,
                            taskRow, 1 );
    taskPanel.addComponent( m_endDate,
                            GriddedPanel.MIDVALUEITEMINSETS,
                            taskRow++, 2 );

    label = new JLabel(DM4JResourceUtilities.getUIString(
        "COMMON_END_TIME"));
    taskPanel.addComponent( label,
                            GriddedPanel.MIDLABELITEMINSETS,
                            taskRow, 1 );
    taskPanel.addComponent( m_endTime,
                            GriddedPanel.MIDVALUEITEMINSETS,
                            taskRow++, 2 );

    strTemp = DM4JResourceUtilities.getUIString(
                      "APPLY_RESULT_MODEL_NAME");
    label = new JLabel( strTemp );
    label.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("APPLY_RESULT_MODEL_NAME"));
    // The label anchors WEST and the hyperlink SOUTHWEST, both without fill, so the button keeps
    // its own size.
    taskPanel.addComponent( label,
                            GriddedPanel.TOPLABELITEMINSETS,
                            taskRow, 1,
                            1,1,GridBagConstraints.WEST,
                                  GridBagConstraints.NONE);
    taskPanel.addComponent( m_modelNameBtn,
                            GriddedPanel.TOPVALUEITEMINSETS,
                            taskRow++, 2,
                            1,1,GridBagConstraints.SOUTHWEST,
                                  GridBagConstraints.NONE);
    label.setLabelFor(m_modelNameBtn);

    // A heading has no value cell, so its row counter is incremented in the same call that places
    // it.
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString(
        "COMMON_INPUT_DATA")),
                            GriddedPanel.TOPLABELITEMINSETS,
                            taskRow++, 1);
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString(
        "COMMON_SCHEMA")),
                            GriddedPanel.MIDINDENTEDLABELITEMINSETS,
                            taskRow, 1);
    taskPanel.addComponent( m_inSchema,
                            GriddedPanel.MIDVALUEITEMINSETS,
                            taskRow++, 2);
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString(
        "COMMON_TABLE_OR_VIEW")),
                            GriddedPanel.MIDINDENTEDLABELITEMINSETS,
                            taskRow, 1);
    taskPanel.addComponent( m_inTable,
                            GriddedPanel.MIDVALUEITEMINSETS,
                            taskRow++, 2);

    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString(
        "COMMON_OUTPUT_DATA")),
                            GriddedPanel.TOPLABELITEMINSETS,
                            taskRow++, 1);

    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString(
        "COMMON_SCHEMA")),
                            GriddedPanel.MIDINDENTEDLABELITEMINSETS,
                            taskRow, 1);
    taskPanel.addComponent( m_outSchema,
                            GriddedPanel.MIDVALUEITEMINSETS,
                            taskRow++, 2);
    taskPanel.addComponent(new JLabel(DM4JResourceUtilities.getUIString(
        "COMMON_TABLE_OR_VIEW")),
                            GriddedPanel.MIDINDENTEDLABELITEMINSETS,
                            taskRow, 1);
    taskPanel.addComponent( m_outTable,
                            GriddedPanel.MIDVALUEITEMINSETS,
                            taskRow++, 2);
    // Blank filled label placed after the last Task row; the Settings and Output tabs end with the
    // same kind of filler.
    taskPanel.addFilledComponent(new JLabel(" "),
                                 GriddedPanel.TOPLABELITEMINSETS,
                                 taskRow, 1, 4, 2, 1);

    // handling apply setting tab

    String modelType = getModelType();
    // The task may be null. Every branch below tests it before asking for settings, so
    // m_applySettings is set only when a task exists.
    ApplyTask applyTask = m_apply.getApplyTask();
    // Default apply-option text, shown when the settings have neither ranks nor specific ids.
    String keyStr = "APPLY_RESULT_DEFAULT_APPLY_OPTION";
    m_applyOption.setText(DM4JResourceUtilities.getUIString(keyStr));
    // A null type, from a failed retrieval or an unrecognised model, skips the whole settings
    // section, including the supplemental attribute table. The Settings tab then holds only the
    // filler.
    if (null != modelType)
    {
        // Feature-extraction results read their settings for the feature-extraction function and
        // show ranks or mapped feature ids.
        if (modelType.equals("NMF_MODEL"))
        {
            if (null != applyTask)
            {
                try
                {
                    // A cast or lookup failure is printed and leaves m_applySettings null, so no
                    // settings rows are added.
                    m_applySettings = ((OraDataSetApplyTask)applyTask).getApplySettings(
                           OraMiningFunction.featureExtraction);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            if (null != m_applySettings)
            {
                keyStr = "APPLY_RESULT_APPLY_OPTION";
                settingsPanel.addComponent(
                        new JLabel(DM4JResourceUtilities.getUIString(keyStr)),
                                         GriddedPanel.TOPLABELITEMINSETS,
                                         settingsRow, 1);
                settingsPanel.addComponent(m_applyOption,
                                         GriddedPanel.TOPVALUEITEMINSETS,
                                         settingsRow++, 2 );
                // Ranks take precedence over mapped ids. When both are null, only the apply-option
                // row with its default text appears.
                Integer ranks = null;
                int [] mappedFeatureIds = null;
                if (m_applySettings instanceof OraFeatureExtractionApplySettings)
                {
                    ranks = ((OraFeatureExtractionApplySettings)m_applySettings)
                                           .getRanks();
                }
                try
                {
                    // This cast has no instanceof test but sits inside the try, so a
                    // ClassCastException is printed and mappedFeatureIds stays null.
                    mappedFeatureIds = ((OraFeatureExtractionApplySettings)
                         m_applySettings).getMappedFeatureIdentifiers();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                // Ranks present: a labelled row shows the number, and the apply option switches to
                // the top-most-likely text.
                if (null != ranks)
                {
                    keyStr = "APPLY_RESULT_TOP_MOST_LIKELY_VALUE";
                    settingsPanel.addComponent(new JLabel(
                         DM4JResourceUtilities.getUIString(keyStr)
                                                          +":"),
                                              GriddedPanel.TOPLABELITEMINSETS,
                                              settingsRow, 1);
                    settingsPanel.addComponent(m_topMostLikelyValue,
                                              GriddedPanel.TOPVALUEITEMINSETS,
                                              settingsRow++, 2 );

                    keyStr = "APPLY_RESULT_TOP_MOST_LIKELY_VALUE";
                    m_applyOption.setText(DM4JResourceUtilities.getUIString(keyStr));
                    m_topMostLikelyValue.setText( ranks.toString() );
                }
                else if (null != mappedFeatureIds)
                {
                    // ints become strings for the JList; for example {3, 7} becomes "3" and "7".
                    Object [] oaStr = new Object[mappedFeatureIds.length];
                    for (int i=0; i<mappedFeatureIds.length; i++)
                    {
                        oaStr[i] = mappedFeatureIds[i] + "" ;
                    }
                    keyStr = "APPLY_RESULT_SPECIFIC_FEATURE_IDS";
                    JLabel label5 = new JLabel(
                         DM4JResourceUtilities.getUIString(keyStr) + ":" );
                    label5.setLabelFor(m_specificScrollPane);
                    settingsPanel.addComponent( label5,
                                                            GriddedPanel.TOPLABELITEMINSETS,
                                                            settingsRow, 1 );

                    keyStr = "APPLY_RESULT_SPECIFIC_FEATURE_IDS";
                    m_applyOption.setText(DM4JResourceUtilities.getUIString(keyStr));

                    m_specificValues = new JList(oaStr);
                    m_specificScrollPane = new JScrollPane(m_specificValues);
                    m_specificScrollPane.setToolTipText(label5.getText());
                    // Minimum, preferred and maximum are all 100 by 50, so a long list scrolls
                    // instead of growing the row.
                    m_specificScrollPane.setMinimumSize(new Dimension(100, 50));
                    m_specificScrollPane.setPreferredSize(new Dimension(100, 50));
                    m_specificScrollPane.setMaximumSize(new Dimension(100, 50));
                        settingsPanel.addComponent( m_specificScrollPane,
                                                            GriddedPanel.TOPVALUEITEMINSETS,
                                                            settingsRow++, 2 );
                }
            }
        }
        else if (modelType.equals("CLUSTERING_KMEANS_MODEL") || modelType.equals("CLUSTERING_OCLUSTER_MODEL"))
        {
            if (null != applyTask)
            {
                try
                {
                    m_applySettings = ((OraDataSetApplyTask)applyTask).getApplySettings(
                           MiningFunction.clustering);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            if (null != m_applySettings)
            {
                keyStr = "APPLY_RESULT_APPLY_OPTION";
                settingsPanel.addComponent(
                        new JLabel(DM4JResourceUtilities.getUIString(keyStr)),
                                         GriddedPanel.TOPLABELITEMINSETS,
                                         settingsRow, 1);
                settingsPanel.addComponent(m_applyOption,
                                         GriddedPanel.TOPVALUEITEMINSETS,
                                         settingsRow++, 2 );
                Integer ranks = null;
                int [] mappedClusterIds = null;
                if (m_applySettings instanceof ClusteringApplySettings)
                {
                    ranks = ((ClusteringApplySettings)m_applySettings).getRanks();
                }
                try
                {
                    // Inside the try, as in the feature-extraction branch, so a failed cast only
                    // leaves mappedClusterIds null.
                    mappedClusterIds = ((ClusteringApplySettings)
                         m_applySettings).getMappedClusterIdentifiers();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                if (null != ranks)
                {
                    keyStr = "APPLY_RESULT_TOP_MOST_LIKELY_VALUE";
                    settingsPanel.addComponent(new JLabel(
                         DM4JResourceUtilities.getUIString(keyStr)
                                                          + ":"),
                                              GriddedPanel.TOPLABELITEMINSETS,
                                              settingsRow, 1);
                    settingsPanel.addComponent(m_topMostLikelyValue,
                                              GriddedPanel.TOPVALUEITEMINSETS,
                                              settingsRow++, 2 );

                    keyStr = "APPLY_RESULT_TOP_MOST_LIKELY_VALUE";
                    m_applyOption.setText(DM4JResourceUtilities.getUIString(keyStr));
                    m_topMostLikelyValue.setText( ranks.toString() );
                }
                else if (null != mappedClusterIds)
                {
                    Object [] oaStr = new Object[mappedClusterIds.length];
                    for (int i=0; i<mappedClusterIds.length; i++)
                    {
                        oaStr[i] = mappedClusterIds[i] + "" ;
                    }
                    keyStr = "APPLY_RESULT_SPECIFIC_CLUSTER_IDS";
                    JLabel label6 = new JLabel(
                         DM4JResourceUtilities.getUIString(keyStr) + ":" );
                    label6.setLabelFor(m_specificScrollPane);
                    settingsPanel.addComponent( label6,
                                                            GriddedPanel.TOPLABELITEMINSETS,
                                                            settingsRow, 1 );

                    keyStr = "APPLY_RESULT_SPECIFIC_CLUSTER_IDS";
                    m_applyOption.setText(DM4JResourceUtilities.getUIString(keyStr));

                    m_specificValues = new JList(oaStr);
                    m_specificScrollPane = new JScrollPane(m_specificValues);
                    m_specificScrollPane.setToolTipText(label6.getText());
                    m_specificScrollPane.setMinimumSize(new Dimension(100, 50));
                    m_specificScrollPane.setPreferredSize(new Dimension(100, 50));
                    m_specificScrollPane.setMaximumSize(new Dimension(100, 50));
                        settingsPanel.addComponent( m_specificScrollPane,
                                                            GriddedPanel.TOPVALUEITEMINSETS,
                                                            settingsRow++, 2 );
                }
            }
        }
        else if (modelType.equals("SVM_REGRESSION_MODEL"))
        {

            if (null != applyTask)
            {
                try
                {
                    m_applySettings = ((OraDataSetApplyTask)applyTask).getApplySettings(
                           MiningFunction.regression);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

        }
        else//the rest of the cases are classification
        {
            if (null != applyTask)
            {
                try
                {
                    m_applySettings = ((OraDataSetApplyTask)applyTask).getApplySettings(
                           MiningFunction.classification);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            if (null != m_applySettings)
            {
                keyStr = "APPLY_RESULT_APPLY_OPTION";
                settingsPanel.addComponent(new JLabel(
                                   DM4JResourceUtilities.getUIString(keyStr)),
                                         GriddedPanel.TOPLABELITEMINSETS,
                                         settingsRow, 1);
                settingsPanel.addComponent(m_applyOption,
                                         GriddedPanel.TOPVALUEITEMINSETS,
                                         settingsRow++, 2 );
                Integer ranks = null;
                Object [] mCategories = null;
                if (m_applySettings instanceof ClassificationApplySettings)
                {
                    ranks = ((ClassificationApplySettings)m_applySettings).getRanks();
                }
                // This cast is not guarded and not caught here; for settings that are not
                // ClassificationApplySettings it throws out of jbInit, and the load stops.
                mCategories = ((ClassificationApplySettings)m_applySettings)
                                   .getMappedCategories();
                // Same precedence as the other branches: ranks first, then specific target values.
                if (null != ranks)
                {
                    keyStr = "APPLY_RESULT_TOP_MOST_LIKELY_VALUE";
                    settingsPanel.addComponent(new JLabel(
                         DM4JResourceUtilities.getUIString(keyStr)
                                                          + ":"),
                                              GriddedPanel.TOPLABELITEMINSETS,
                                              settingsRow, 1);
                    settingsPanel.addComponent(m_topMostLikelyValue,
                                              GriddedPanel.TOPVALUEITEMINSETS,
                                              settingsRow++, 2 );

                    keyStr = "APPLY_RESULT_TOP_MOST_LIKELY_VALUE";
                    m_applyOption.setText(DM4JResourceUtilities.getUIString(keyStr));
                    m_topMostLikelyValue.setText( ranks.toString() );
                }
                else if (null != mCategories)
                {
                    keyStr = "APPLY_RESULT_SPECIFIC_TARGET_VALUES";
                    JLabel	label2 = new JLabel(DM4JResourceUtilities.getUIString(keyStr)
                                 + ":" );
                    label2.setLabelFor(m_specificScrollPane);
                    settingsPanel.addComponent(
                        label2,
                        GriddedPanel.TOPLABELITEMINSETS,
                        settingsRow, 1 );

                    keyStr = "APPLY_RESULT_SPECIFIC_TARGET_VALUES";
                    m_applyOption.setText(DM4JResourceUtilities.getUIString(keyStr));

                    // Mapped categories are shown as returned, without string conversion.
                    m_specificValues = new JList(mCategories);
                    m_specificScrollPane = new JScrollPane(m_specificValues);
                    m_specificScrollPane.setToolTipText(label2.getText());
                    m_specificScrollPane.setMinimumSize(new Dimension(100, 50));
                    m_specificScrollPane.setPreferredSize(new Dimension(100, 50));
                    m_specificScrollPane.setMaximumSize(new Dimension(100, 50));
                    settingsPanel.addComponent( m_specificScrollPane,
                                                GriddedPanel.TOPVALUEITEMINSETS,
                                                settingsRow++, 2 );
                }
                // The cost matrix row is added for every classification result that has settings.
                // Its button starts disabled until execPanelLoad confirms a matrix name.
                settingsPanel.addComponent( new JLabel(
                   DM4JResourceUtilities.getUIString("APPLY_RESULT_COST_MATRIX")),
                   GriddedPanel.TOPLABELITEMINSETS,
                   settingsRow, 1);
                settingsPanel.addComponent(m_costMatrixBtn,
                                       GriddedPanel.TOPVALUEITEMINSETS,
                                       settingsRow++, 2);
                m_costMatrixBtn.setText(
                      DM4JResourceUtilities.getUIString("COMMON_VIEW"));
                m_costMatrixBtn.setEnabled(false);
                m_costMatrixBtn.addActionListener(new ActionListener()
                {
                   public void actionPerformed(ActionEvent event)
                   {
                      cmButton_actionPerformed(event);
                   }
                });

            }
        }

        // Supplemental section header. The label anchors SOUTHWEST in column 1 and the export
        // button SOUTHEAST in column 2 of the same row, and the counter is then incremented.
        label = new JLabel( DM4JResourceUtilities.getUIString(
                            "APPLY_RESULT_SUPPLEMENTAL_DATA") );
        settingsPanel.addAnchoredComponent(
             label,
             GriddedPanel.TOPLABELITEMINSETS,
             settingsRow, 1,1,1,GridBagConstraints.SOUTHWEST);

        m_exportButton = new JButton(
                                IconManager.createIcon(
                                "oracle/dmt/dm4j/browser/resource/images/save.gif"));
        m_exportButton.setToolTipText(
                           DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
        settingsPanel.addAnchoredComponent(
              m_exportButton,
              GriddedPanel.MIDLABELITEMINSETS,
              settingsRow ++, 2, 1, 1, GridBagConstraints.SOUTHEAST);
        // m_applySettings is non-null only when applyTask was non-null and already cast to
        // OraDataSetApplyTask, so this cast and call get a task. Without settings the placeholder
        // table with null arguments is kept.
        if (null != m_applySettings)
        {
            String outputTable = ((OraDataSetApplyTask)applyTask).getApplyOutputDestination();
            Map suppMap = m_applySettings.getSourceDestinationMap();
            m_attribTable = new SupplementalAttributeTable(outputTable, suppMap);
        }

        // Exports m_attribTable as it stands at click time, and only when the dialog reports it
        // was not cancelled. Errors are printed.
        m_exportButton.addActionListener(new ActionListener()
        {
           public void actionPerformed(ActionEvent event)
           {
                try
                {
                    BrowserUtils.getBundleInstance();
                    ExportDialog         ed = new ExportDialog(BrowserFrame.
                                            getMainFrame(),
                                            DM4JResourceUtilities.getUIString(
                                            "EXPORT_TITLE"));
                    if (false == ed.isCancelled())
                    {
                       ed.export(m_attribTable);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
           }
        });
        // The table goes into the scroll pane, and the pane is then placed below the header row
        // with a filled layout.
        m_attribPanel.getViewport().add(m_attribTable);
        label.setLabelFor(m_attribTable);
        m_attribPanel.setPreferredSize(null);

        settingsPanel.addFilledComponent(m_attribPanel,
                                GriddedPanel.TOPVALUEITEMINSETS,
                                settingsRow, 0, 3, 6, 1);
        // Same selection manager setup as the output grid further down.
        GeneralGridSelectionManager sm = new
                               GeneralGridSelectionManager(0, 1, 0);
        m_attribTable.getGrid().setGridSelectionManager(sm);
        new Dm4jSpreadTableExcelAdapter(m_attribTable);
    }
    settingsPanel.addFilledComponent(
                                 new JLabel(" "),
                                 GriddedPanel.TOPLABELITEMINSETS,
                                 settingsRow, 1, 4, 2, 1);

    strTemp = DM4JResourceUtilities.getUIString(
                      "APPLY_RESULT_SCORE_OUTPUT_TABLE");
    label = new JLabel( strTemp );
    outputPanel.addComponent( label,
                            GriddedPanel.TOPLABELITEMINSETS,
                            outputRow, 1 );
    // False also covers a failed existence check, since applyOutputExists returns false on any
    // exception.
    if( false == applyOutputExists())
    {
        m_aoNotFound = new JLabel(DM4JResourceUtilities.getUIString(
                                  "APPLY_RESULT_NO_OUTPUT_TABLE"));
        outputPanel.addComponent( m_aoNotFound,
                                  GriddedPanel.TOPVALUEITEMINSETS,
                                  outputRow++, 2 );
        outputPanel.addFilledComponent(
                                  new JLabel(),
                                  GriddedPanel.TOPLABELITEMINSETS,
                                  outputRow, 1, 2, 2, 1 );
    }
    else
    {
        // Moves the row counter past the heading so the grid panel goes into the next row.
        outputRow++;
        m_grdPanel = new JPanel(new BorderLayout());

        // Built here but not loaded; execPanelLoad loads the first MAXNUMROW rows after the layout
        // is done.
        m_aoTable = new ApplyOutputTable(m_apply);

        m_aoPanel.getViewport().add(m_aoTable);
        m_aoPanel.setPreferredSize(null);
        m_grdPanel.add(m_aoPanel, BorderLayout.CENTER);
        GeneralGridSelectionManager sm = new
                               GeneralGridSelectionManager(0, 1, 0);
        m_aoTable.getGrid().setGridSelectionManager(sm);
	final JPanel panel1 = new JPanel();
        panel1.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 0 ));
        JLabel	label2 = new JLabel(
                                    DM4JResourceUtilities.getUIString(
                                    "COMMON_FETCH_SIZE"));

        label2.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_FETCH_SIZE"));
        // Starts at MAXNUMROW, 5 columns wide, and set unsigned. Zero can still be entered and is
        // rejected by the refresh handler.
        m_fetchSize = new NumberTextField(new Integer(MAXNUMROW), 5);
        m_fetchSize.setLocale(Locale.getDefault());
        m_fetchSize.setSigned(false);
        label2.setLabelFor(m_fetchSize );
        m_fetchSize.setToolTipText("Enter a positive value only");
        JButton btnRefresh = new JButton(DM4JResourceUtilities.getUIString(
                                         "APPLY_RESULT_REFRESH"));
        btnRefresh.setMnemonic(DM4JResourceUtilities.getUIMnemonic("APPLY_RESULT_REFRESH"));
        // Refresh reloads the grid with the row count typed in m_fetchSize.
        btnRefresh.addActionListener(new java.awt.event.ActionListener()
        {
            public final void actionPerformed(java.awt.event.ActionEvent e)
            {
                btnRefresh_actionPerformed(e);
            }
        });
        panel1.add( label2 );
        panel1.add( m_fetchSize );
        panel1.add(btnRefresh);
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(panel1, BorderLayout.WEST);
        JButton saveButton = new JButton(
                                    IconManager.createIcon(
                                    "oracle/dmt/dm4j/browser/resource/images/save.gif"));
        saveButton.setToolTipText(
                               DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
        northPanel.add(saveButton, BorderLayout.EAST);
        // Exports the rows now loaded in m_aoTable, under the save-file-as title, unless the
        // dialog was cancelled.
        saveButton.addActionListener(new ActionListener()
         {
         public void actionPerformed(ActionEvent event)
         {
           try
           {
               BrowserUtils.getBundleInstance();
               ExportDialog         ed = new ExportDialog(BrowserFrame.getMainFrame(),
                                                                        DM4JResourceUtilities.getUIString("COMMON_SAVE_FILE_AS"));
               if (false == ed.isCancelled())
               {
                   ed.export(m_aoTable);
               }
           }
           catch (Exception e)
           {
               e.printStackTrace();
           }

         }
         });


        new Dm4jSpreadTableExcelAdapter(m_aoTable);

        // The Show Rule button goes in panelA, 30 pixels from the top, and panelA sits to the east
        // of the grid in panel2.
        GriddedPanel panelA = new GriddedPanel();
        m_showRule.setText(DM4JResourceUtilities.getUIString(
                           "APPLY_RESULT_OUTPUT_BTN_RULE"));
        m_showRule.setMnemonic(DM4JResourceUtilities.getUIMnemonic("APPLY_RESULT_OUTPUT_BTN_RULE"));
        m_showRule.addActionListener(new java.awt.event.ActionListener()
        {
            public final void actionPerformed(java.awt.event.ActionEvent e)
            {
            btnShowRule_actionPerformed(e);
            }
        });

        // The fetch-size bar and save button run across the top of the grid panel.
        m_grdPanel.add(northPanel, BorderLayout.NORTH);

        panelA.addComponent(m_showRule,
                          new Insets(30,10,0,0),
                          0, 0,
                          1, 1,
                                  GridBagConstraints.NORTH,
                                  GridBagConstraints.NONE);
        panelA.addFilledComponent(new JLabel(),
                                GriddedPanel.COL1_CONTROL,
                                1, 0,
                                1, 2,
                                3);
        // Grid in the center and the button column on the east, so the grid takes the spare width.
        JPanel panel2 = new JPanel(new BorderLayout());
        panel2.add(panelA, BorderLayout.EAST);
        panel2.add(m_grdPanel, BorderLayout.CENTER);
        outputPanel.addFilledComponent( panel2,
                                      GriddedPanel.MIDLABELITEMINSETS,
                                      outputRow, 1,
                                      2, 2,
                                      1
                               );

    }
    // The tab pane fills this viewer. The first tab is selected after all three are built.
    addFilledComponent( tabbedPane ,
                        GriddedPanel.TOPLABELITEMINSETS,
                        0, 0,
                        5, 5,
                        1
                      );
    tabbedPane.setSelectedIndex(0);
  }

  /***************************************************************************
       * Perform refresh the contents of the table
       * @param e ActionEvent object accompany the user action
       **************************************************************************/
  private void btnRefresh_actionPerformed( ActionEvent e )
  {


      try
      {
        // Wait cursor while reloading. The finally block restores the default cursor on every
        // path, including the early return after a bad value.
        setCursor( new Cursor( java.awt.Cursor.WAIT_CURSOR ) );


          Number      numericVal;
          int reqFetchSize = 0;
          boolean isFetchSizeOK = true;

          numericVal = m_fetchSize.getNumber();
          reqFetchSize = numericVal.intValue();
          // Any value of zero or less is rejected. For example, 0 shows an error naming the field
          // and the range 1 to Integer.MAX_VALUE, returns focus to the field and leaves the grid
          // as it was.
          if ( isFetchSizeOK &&
               ((reqFetchSize <= 0) ||
               (reqFetchSize >  Integer.MAX_VALUE)))
          {
               // error value
               BrowserUtils.getBundleInstance();
               String fetchSize = DM4JResourceUtilities.getUIString(
                                                      "COMMON_FETCH_SIZE");
               String title     = DM4JResourceUtilities.getUIString(
                                                      "ERROR_TITLE");
               // The three pattern arguments are the field name, the lower bound 1 and the upper
               // bound Integer.MAX_VALUE.
               String msg       = MessageFormat.format(
                                  DM4JResourceUtilities.getUIString(
                                  "ERROR_VALUE_INTEGER_ONLY"),
                                  new String[]{
                                  fetchSize,
                                  (new Integer (1)).toString(),
                                  (new Integer( Integer.MAX_VALUE)).toString()
                                  });
              JOptionPane.showMessageDialog( BrowserUtils.
                                                getParentFrame( (java.awt.Component)
                                                e.getSource() ), msg, title,
                                                JOptionPane.ERROR_MESSAGE );
              m_fetchSize.requestFocus();
              return;
          }
          // Shows a loading status, then reloads with the requested size and the same other
          // arguments as the first load.
          m_aoTable.displayLoadingStatus();
          m_aoTable.load(reqFetchSize, null , false);




          return;
      }
      catch ( Exception ex )
      {
            ex.printStackTrace();
          return;
      }
      finally
      {
            setCursor( new Cursor( java.awt.Cursor.DEFAULT_CURSOR ) );
      }


  } //btnRefresh_actionPerformed

  /**
   * Reads the selected row, picks the id column from the model type, and opens RuleDisplayDialog
   * with that cell's value as an int. If the expected column is not found, the user picks one in a
   * dialog. A missing selection or a null cell shows an error dialog; other failures are printed.
   */
  private void btnShowRule_actionPerformed(java.awt.event.ActionEvent e)
  {
       BrowserFrame.getMainFrame();

       try
       {

            // A negative index is taken to mean no single row is selected.
            int selectedRowIdx = m_aoTable.getSelection().getSingleRow();
            if (selectedRowIdx < 0)
            {
                // error, nothing selected
                String msg = DM4JResourceUtilities.getUIString(
                                    "APPLY_RESULT_OUTPUT_BTN_ERROR");
                String title = DM4JResourceUtilities.getUIString(
                                    "ERROR_TITLE");
                javax.swing.JOptionPane.showMessageDialog(
                                   BrowserUtils.getParentFrame(
                                         (java.awt.Component)e.getSource()),
                                          msg,
                                          title,
                                          javax.swing.JOptionPane.ERROR_MESSAGE);
                return;
            }

            //Get model type to determine whether it is ABN
            //or DT or ClusterIDs
            String modelType = getModelType();
            String defaultColumn = null;
            // Without a model type no id column can be chosen, so the click is ignored.
            if (null == modelType)
            {
                return;
            }
            if(modelType.equals("ABN_MODEL"))
            {
                defaultColumn = RULE_ID;
            }
            else if(modelType.equals("DT_MODEL"))
            {
                defaultColumn = NODE;
            }
            else if (modelType.equals("CLUSTERING_KMEANS_MODEL") || modelType.equals("CLUSTERING_OCLUSTER_MODEL"))
            {
                defaultColumn = CLUSTER_ID;
            }

            // For NB or SVM types defaultColumn stays null. findColumnIdx then matches nothing and
            // returns -1, so the column chooser opens with no default.
            int selColIdx = findColumnIdx(defaultColumn);

            if (selColIdx < 0) //cannot find the default column
            {
                // display a dialog to let user select one column
                JFrame baliFrame = BrowserUtils.getParentFrame((java.awt.Component) e.getSource());
                MiningApplyOutputDialog dialog = new MiningApplyOutputDialog(baliFrame,
                        m_aoTable.getColumnHeader().getModel(), defaultColumn);

                if(dialog.isCancelled()) //cancel button pressed
                {
                    return;
                }
                else //ok button pressed
                {
                    // OK with nothing chosen leaves selColIdx at -1, and the check below returns
                    // quietly.
                    String selectedColName = dialog.getSelected();

                    if(null != selectedColName) //one is selected
                    {
                        selColIdx = findColumnIdx(selectedColName);
                        if (selColIdx < 0) //cannot find the selected column
                        {
                           // A chosen name that is not found throws a plain Exception, which the
                           // catch below only prints.
                           throw new Exception();
                        }
                    }
                }
            }
            if ( selColIdx < 0)
            {
                return;
            }

            // Grid data is addressed column first, then row.
            Object objRuleId = m_aoTable.getGrid().getModel().getData(selColIdx,selectedRowIdx);
            //if objRuleId can be converted to double,then 0 or more rules,else, empty
            if (null != objRuleId)
            {
                Double ruleId = getDouble(objRuleId);
                // The number is truncated to an int. For example, "12" becomes 12, and "3.7" would
                // become 3.
                if ( null != ruleId)
                {
                    //There are one or more rules
                    RuleDisplayDialog dialog = new RuleDisplayDialog(
                                                    BrowserUtils.getParentFrame(this),
                                                    m_apply,
                                                    ruleId.intValue(), modelType);
                    return;
                }
            }
            else // no rule,show error message,and return
            {
                    String msg =
                        DM4JResourceUtilities.getUIString("CLASS_ABN_RULE_NO_RULE");
                    String title = DM4JResourceUtilities.getUIString(
                                        "ERROR_TITLE");
                    javax.swing.JOptionPane.showMessageDialog(
                                       BrowserUtils.getParentFrame(
                                             (java.awt.Component)e.getSource()),
                                              msg,
                                              title,
                            javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
            }


       }
       catch ( Exception ex )
       {
            ex.printStackTrace();
       }
  }//btnShowRule_actionPerformed()

  /**
   * Parses the value's string form as a Double. For example, "5" gives 5.0 and "abc" gives null,
   * because NumberFormatException is caught.
   */
  private Double getDouble(Object objRuleId)
  {
    String strRuleId = objRuleId.toString();
    Double d = null;
    try
    {
        d = new Double(strRuleId);
    }
    catch (NumberFormatException e)
    {
        return null;
    }
    return d;
  }


  /**
   * Shows m_costMatrix in a CostMatrixPanel inside a 500 by 300 close-only dialog without help.
   * The dialog result is not used, since both branches simply return.
   */
  private void cmButton_actionPerformed(ActionEvent event)
  {
     try
     {
         BrowserUtils.getBundleInstance();
         CostMatrixPanel cmdlg = new CostMatrixPanel("", m_costMatrix);
         String title = DM4JResourceUtilities.getUIString(
                              "CLASS_COST_MATRIX");
         DM4JSimpleDialog dlg = new DM4JSimpleDialog(
                                              BrowserUtils.getParentFrame(this),
                                              cmdlg , title, null);
         dlg.setCloseDialog();
         dlg.setNoHelp();
         dlg.setSize(new Dimension(500,300));

         dlg.setVisible(true);
         if (dlg.isOk())
         {
            return;
         }
         else
         {
             return;
         }
     }
     catch (Exception e)
     {
        e.printStackTrace();
        return;
     }
  }

  /**
   * Queues a task on the event thread that runs jbInit and then execPanelLoad, so the constructor
   * returns before any tab or value is built. Failures there are only printed and kept in
   * LoadPanel.exception; nothing reads that exception back.
   */
  private void runTimePanelLoad(LeafNodeData nd) throws Exception
  {
      // The Runnable holds the node; invokeLater then runs it on the event thread after pending
      // events.
      LoadPanel lp = new LoadPanel(nd);
      SwingUtilities.invokeLater(lp);
  }

  /**
   * Work unit for the queued load on the event thread.
   */
  class LoadPanel implements Runnable
  {
    GriddedPanel panel;
    /**
     * Last failure from run, readable through getException.
     */
    Exception exception = null;
    LeafNodeData nd = null;

    public LoadPanel( LeafNodeData nd )
    {
        this.nd = nd;
    }

    public Exception getException()
    {
        return exception;
    }

    /**
     * jbInit must finish before execPanelLoad. If jbInit throws, execPanelLoad never runs and the
     * Task values stay blank.
     */
    public void run()
    {
      try
      {
          jbInit();
      	  execPanelLoad(nd);
      }
      catch( Exception e )
      {
        exception = e;
        e.printStackTrace();
      }
    }
  };
  /**
   * Method to execute panel load processes.
   * @param nd LeafNodeData object that stores all information about the
   *  selected tree node.
   */
  private void execPanelLoad(LeafNodeData nd) throws Exception
  {
      String   strTemp;
      java.sql.Timestamp t;

      // Fills the Task tab values and wires the hyperlinks. It then loads the output grid and,
      // when settings exist, the cost matrix state and supplemental attributes.
      strTemp  = m_apply.getTaskName();
      m_name.setText( strTemp );

      // Both timestamps are shown as SHORT date and SHORT time in the default locale. A null
      // timestamp makes format throw, which ends the load through LoadPanel.
      t = m_apply.getStartingTimestamp();
      strTemp = java.text.DateFormat.getDateInstance (
                   java.text.DateFormat.SHORT,
                   java.util.Locale.getDefault()).format(t);
      m_startDate.setText( strTemp );
      strTemp = java.text.DateFormat.getTimeInstance (
                   java.text.DateFormat.SHORT,
                   java.util.Locale.getDefault()).format(t);
      m_startTime.setText( strTemp );

      t = m_apply.getCompletionTimestamp();
      strTemp = java.text.DateFormat.getDateInstance (
                   java.text.DateFormat.SHORT,
                   java.util.Locale.getDefault()).format(t);
      m_endDate.setText( strTemp );
      strTemp = java.text.DateFormat.getTimeInstance (
                   java.text.DateFormat.SHORT,
                   java.util.Locale.getDefault()).format(t);
      m_endTime.setText( strTemp );


      strTemp = m_apply.getMiningModel();
      m_modelNameBtn.setText(strTemp);
      // On click, sets a wait cursor and gives the button a LeafNodeData with the model name and
      // the type from getModelType. It then resets the hand cursor and opens a
      // MiningResultViewerFrame. The database connection opened here is closed in finally, and
      // errors closing it are ignored.
      m_modelNameBtn.addActionListener(new java.awt.event.ActionListener()
      {
          public final void actionPerformed(
                              final java.awt.event.ActionEvent e)
          {
              Connection dbconn = null;

              BrowserUtils.getBundleInstance();
              HyperlinkButtonMiningResult btnMiningResult = (HyperlinkButtonMiningResult)e.getSource();
              btnMiningResult.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

              try
              {
                  dbconn = DM4JConnectionManager.getDbConnection();
                  String strModelType = getModelType();
                  btnMiningResult.setLeafNodeData( new
                      LeafNodeData(m_apply.getMiningModel(), strModelType));
                  btnMiningResult.setCursor(
                      Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                  new MiningResultViewerFrame(btnMiningResult);
              }
              catch (Exception ex)
              {
                  ex.printStackTrace();
              }
              finally
              {
                  try
                  {
                      if(dbconn != null)
                      {
                          dbconn.close();
                      }
                  }
                  catch (Exception ex)
                  {

                  }
              }
          }
      });


      // Input and output both take their schema from the same getSchemaName call, so the two
      // schema labels always match.
      String inSchema = m_apply.getSchemaName();
      m_inSchema.setText( inSchema );
      strTemp = m_apply.getInputTableName();
      m_inTable.setText(strTemp);
      m_inTable.setActive(true);
      // Labels keep the names as stored, while the hyperlink lookups get them with double quotes
      // trimmed.
      m_inTable.setSchemaName(DM4JStringUtils.trimDoubleQuotes(inSchema));
      m_inTable.setTableName(DM4JStringUtils.trimDoubleQuotes(strTemp));
      // Both hyperlinks share one handler, which reads the schema and table from whichever button
      // was clicked.
      m_inTable.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            selectOutputData_actionPerformed(e);
        }
      });
      String outSchema = m_apply.getSchemaName();
      m_outSchema.setText(outSchema);
      strTemp = m_apply.getApplyOutputTableName();
      m_outTable.setText(strTemp);
      m_outTable.setActive(true);
      m_outTable.setSchemaName(DM4JStringUtils.trimDoubleQuotes(outSchema));
      m_outTable.setTableName(DM4JStringUtils.trimDoubleQuotes(strTemp));
      m_outTable.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            selectOutputData_actionPerformed(e);
        }
      });

      // Only when the output table exists; without it there is no grid, rule button or
      // double-click handling.
      if( m_aoTable != null )
      {
            // First load of MAXNUMROW rows, with the same other arguments as the refresh button.
            m_aoTable.load(MAXNUMROW,null,false);
            Grid grid = m_aoTable.getGrid();
            // Registers this viewer as a vetoable listener on the grid; vetoableChange accepts
            // every change.
            grid.addVetoableChangeListener(this);
            grid.addMouseListener(new MouseAdapter()
            {
            public void mousePressed(MouseEvent e)
            {
                // A double click runs the Show Rule action. Cases 1 and default are empty, so
                // single and other clicks do nothing.
                switch (e.getClickCount())
                {
                    case 2:
                        btnShowRule_actionPerformed(null);
                    case 1:
                    default:
                }
            }
            });
           //set the status of "show rules" button
           String modelType_col = getModelType();
           boolean isG = false;
           // Only the ABN_MODEL, DT_MODEL and both clustering types have an id column to show
           // rules for. Every other type, including a null one, leaves Show Rule disabled. m_model
           // is cached by now, so this call does not retrieve the model again.
           if ((null != modelType_col) &&
               (modelType_col.equals("ABN_MODEL") ||
                modelType_col.equals("DT_MODEL") ||
                modelType_col.equals("CLUSTERING_KMEANS_MODEL") ||
                modelType_col.equals("CLUSTERING_OCLUSTER_MODEL") ))
           {
                isG = true;
           }
           m_showRule.setEnabled(isG);
       	  }
          // Settings exist only when jbInit found them; the supplemental table below is loaded
          // only in that case.
          if (null != m_applySettings)
          {
              if ( m_applySettings instanceof ClassificationApplySettings)
              {
                String costMatrixName =
                           ((ClassificationApplySettings)m_applySettings).
                              getCostMatrixName();
                // The button is enabled as soon as a name exists, even if the retrieval below
                // fails and m_costMatrix stays null.
                if (null != costMatrixName)
                {
                    m_costMatrixBtn.setEnabled(true);
                    OraConnection jwconn = null;
                    try
                    {
                        jwconn = (OraConnection) DM4JConnectionManager.getConnection();
                        // The null test keeps the matrix from being retrieved twice.
                        if (null == m_costMatrix)
                        {
                            // The name is adjusted by fixObjectNameWhenLoad before the lookup by
                            // name and costMatrix type.
                            m_costMatrix = (CategoryMatrix)
                                   jwconn.retrieveObject(
                                       (DMEMetadata.fixObjectNameWhenLoad(costMatrixName)),
                                       NamedObject.costMatrix);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // The connection is closed in finally whether or not the retrieval
                        // succeeded.
                        if (jwconn!= null)
                        {
                            jwconn.close();
                        }
                    }
                }
              }
              m_attribTable.load();
              m_attribTable.repaint();

              String strNoSupplementalAttribute =
                       DM4JResourceUtilities.getUIString(
                           "COMMON_FILTER_ATTRIBUTES_NO_ROW");
              String strGetSupplementalAttributeFailed =
                       DM4JResourceUtilities.getUIString(
                           "COMMON_GET_FILTER_ATTRIBUTES_FAILED");
              // Cell (0,0) is checked against the no-rows and load-failed texts. If it equals
              // either, the table holds only a status message and export is disabled; any other
              // text enables it, and a null cell leaves the button as it was.
              String item = (String) m_attribTable.getGrid().
                                     getModel().getData(0,0);

              if (null != item)
              {
                  if (item.equals(strNoSupplementalAttribute)
                          || item.equals(strGetSupplementalAttributeFailed))
                  {
                        m_exportButton.setEnabled(false);
                  }
                  else
                  {
                        m_exportButton.setEnabled(true);
                  }
              }
          }//if end
    }

    /**
     * Returns without throwing PropertyVetoException, so no grid change is ever vetoed.
     */
    public void vetoableChange(PropertyChangeEvent e)
    {
        return;
    }

    /**
     * Scans the output grid's header model in order and returns the first exact, case-sensitive
     * match. Returns -1 when no header matches, which includes a null colName.
     */
    private int findColumnIdx(String colName)
    {
        OneDModel colHeaderModel =
                                   m_aoTable.getColumnHeader().getModel();
        int colIdx = -1;
        for (int i=0; i< colHeaderModel.getItemCount(); i++)
        {
            if (((String)colHeaderModel.getData(i)).equals(colName))
            {
                colIdx = i;
                break;
            }
        }//for
        return colIdx;
    }

    /**
     * Maps the model to one of the type strings used throughout this view. It returns null when
     * retrieval fails, when a classification or regression model has any other detail kind, and
     * for model kinds it does not list. A connection is opened and closed on every call, and all
     * exceptions are swallowed.
     */
    private String getModelType()
    {
        String strModelType = null;
        javax.datamining.resource.Connection connL = null;
        try
        {
             connL = DM4JConnectionManager.getConnection();
             if (null == m_model)
             {
                 // The name is upper-cased before lookup; for example, "my_model" is looked up as
                 // "MY_MODEL".
                 m_model = connL.retrieveObject(
                            m_apply.getMiningModel().toUpperCase(), NamedObject.model);
             }
             if (m_model instanceof ClassificationModel)
             {
                     ModelDetail  md =
                           ((ClassificationModel)m_model).getModelDetail();
                     if (md instanceof OraABNModelDetail)
                     {
                            strModelType = "ABN_MODEL";
                     }
                     else if (md instanceof TreeModelDetail)
                     {
                            strModelType = "DT_MODEL";
                     }
                     else if (md instanceof NaiveBayesModelDetail)
                     {
                            strModelType = "NB_MODEL";
                     }
                     else if (md instanceof SVMClassificationModelDetail)
                     {
                         strModelType = "SVM_CLASSIFICATION_MODEL";
                     }
             }
             else if (m_model instanceof RegressionModel)
             {
                 Object mdlRegressionModelDetail = ((RegressionModel)m_model).getModelDetail();
                 if (mdlRegressionModelDetail instanceof OraSVMRegressionModelDetail)
                 {
                     strModelType = "SVM_REGRESSION_MODEL";
                 }
             }
             else if (m_model instanceof ClusteringModel)
             {
                 // Clustering is told apart only by its algorithm settings: KMeansSettings gives
                 // the k-means type, and any other settings give the O-Cluster type.
                 Object algoSettings = ((ClusteringModel)m_model).getBuildSettings()
                                          .getAlgorithmSettings();
                 if (algoSettings instanceof KMeansSettings)
                 {
                     strModelType = "CLUSTERING_KMEANS_MODEL";
                 }
                 else//oc
                 {
                     strModelType = "CLUSTERING_OCLUSTER_MODEL";
                 }
             }
             else if (m_model instanceof OraFeatureExtractionModel)
             {
                 strModelType = "NMF_MODEL";
             }
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if(null != connL)
                {
                    connL.close();
                }
           }
           catch (Exception e)
           {
           }
        }
        return strModelType;
    }//getModelType()

    /**
     * Checks with a fresh database connection that the output table exists in the result's schema,
     * and closes the connection afterwards. Any exception makes the answer false.
     */
    private boolean applyOutputExists()
    {
        boolean exists = false;
        Connection dbconn = null;
        try
        {
             dbconn = DM4JConnectionManager.getDbConnection();
             exists = DatabaseMetadata.datasourceExists(dbconn,
                                                        m_apply.getSchemaName(),
                                                        m_apply.getApplyOutputTableName()
                                                        );
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            try
            {
                if(null != dbconn)
                {
                    dbconn.close();
                }
           }
           catch (Exception e)
           {

           }
        }
        return exists;
    }

    /**
     * Runs the lookup on a new thread so the database call does not block the event thread. The
     * thread asks whether the object is a table, sets the button's view flag, and opens an
     * OutputDataViewerFrame for it.
     */
    private void selectOutputData_actionPerformed(ActionEvent e) {
        try
        {
            final HyperlinkButtonDataSource hyperLink =
                      (HyperlinkButtonDataSource) e.getSource();
            Runnable selectData = new Runnable()
            {
                public void run()
                {
                    Connection dbconn = null;
                    try
                    {
                        dbconn = DM4JConnectionManager.getDbConnection();
                         // isTable decides the flag: a table gives setIsView(false), anything else
                         // setIsView(true).
                         boolean isTable = DatabaseMetadata.isTable(dbconn,
                                                                    hyperLink.getSchemaName(),
                                                                    hyperLink.getTableName()
                                                                   );
                         if (isTable)
                         {
                           hyperLink.setIsView(false);
                         }
                         else
                         {
                           hyperLink.setIsView(true);
                         }
                         //call output data viewer
                         new OutputDataViewerFrame(hyperLink);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    finally
                    {
                        // Errors while closing the connection are printed, as are errors in the
                        // lookup itself.
                        try
                        {
                            dbconn.close();
                        }
                        catch (Exception ex1)
                        {
                            ex1.printStackTrace();
                        }
                    }//finally
                }//run
            };

            Thread t2 = new Thread(selectData);
            t2.setPriority(Thread.NORM_PRIORITY);
            t2.start();
         }//try
         catch (Exception ex)
         {
              ex.printStackTrace();
         }//catch
    }//selectOutputData_actionPerformed

}
