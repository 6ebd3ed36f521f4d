/*
 * Shows a heading label and a wrapped block of guidance text for one browser-tree folder, chosen
 * by the folder-type string given to the constructor. The constructor stores that type, lays out
 * the labels and then fills their text, in that order. Any exception is printed, and the panel is
 * left as built so far. Layout is skipped for the "MODELS" type, so its text is set on labels that
 * are never added to the panel. Each folder type's text is looked up by key through
 * DM4JResourceUtilities. A type that matches no branch keeps the default heading and empty
 * guidance.
 */
package oracle.dmt.dm4j.browser.viewer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;

/**
 This FolderViewer class implements the browsertree folder information and
 other report folder/node information
 */

public class FolderViewer extends GriddedPanel {
  /**
   * Heading label; it starts with the generic folder-selection text, which stays in place for
   * unmatched folder types.
   */
  JLabel m_lblStatus = new JLabel(DM4JResourceUtilities.getUIString("TREE_FOLDER_SELECT"));
  /**
   * Guidance text, wrapped by word through the text wrapper; it starts empty.
   */
  MultiLineLabel m_lblInstructions = new MultiLineLabel(WordWrapper.getTextWrapper(), "");
  /**
   * Folder-type key, compared by exact, case-sensitive equals in both setup methods; a null value
   * makes jbInit throw, and the constructor catches it.
   */
  String m_folderType = null;

  /**
   * Constructor of FolderViewer.
   **/
  public FolderViewer(String folderType) {
    // Both steps share one try, so a failure during layout also skips loading the text.
    try {
      m_folderType = folderType;
      jbInit();
      runTimePanelLoad();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Method to initialize the components of the FolderViewer.
   **/
  private void jbInit() throws Exception {
    // Every type except "MODELS" gets the label layout; "MODELS" adds nothing, so its panel stays
    // empty.
    if (!m_folderType.equals("MODELS")) {
      addComponent(m_lblStatus, TOPLABELITEMINSETS, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL);
      addComponent(m_lblInstructions, TOPLABELITEMINSETS, 1, 0, 2, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);
      // A third label with no text is added with the same insets, anchor and BOTH fill as the
      // guidance label.
      addComponent(new JLabel(), TOPLABELITEMINSETS, 1, 0, 2, 2, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);
      // A zero preferred size leaves the panel's size to its container rather than to its labels.
      this.setPreferredSize(new Dimension(0, 0));
    }
  }

  /**
   * Method to do run time panel load.
   */
  private void runTimePanelLoad() throws Exception {
    // Only the connection folder builds its text from live values; every other branch sets two
    // resource strings.
    if (m_folderType.equals("CONNECTION")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("COMMON_SERVER"));
      // The URL comes from the main browser frame and the user from the connection manager, read
      // once when the panel is created; nothing here refreshes them later.
      String url = BrowserFrame.getMainFrame().getConnectionUrl();
      String usr = DM4JConnectionManager.getUser();

      // The two label and value pairs are joined by a newline, and each label is followed by two
      // spaces.
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("COMMON_URL") + "  " + url + "\n"
                                +  DM4JResourceUtilities.getUIString("COMMON_USER") + "  " + usr);
    }
    else if (m_folderType.equals("MODELS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_MODELS"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_MODEL_TYPES"));
    }
    else if (m_folderType.equals("ASSOCIATION_RULES_MODELS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_AR_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_MODEL_MODELS"));
    }
    else if (m_folderType.equals("ATTRIBUTE_IMPORTANCE_MODELS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_AI_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_MODEL_MODELS"));
    }
    else if (m_folderType.equals("CLASSIFICATION_MODELS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_CLASS_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_MODEL_MODELS"));
    }
    else if (m_folderType.equals("CLUSTERING_MODELS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_CLUSTER_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_MODEL_MODELS"));
    }
    else if (m_folderType.equals("FEATURE_EXTRACTION_MODELS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_FEATURE_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_MODEL_MODELS"));
    }
    else if (m_folderType.equals("REGRESSION_MODELS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_REGR_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_MODEL_MODELS"));
    }
    else if (m_folderType.equals("RESULTS")) {
      // "RESULTS" lists result types, while each result-kind folder below shares the
      // TREE_RESULT_RESULTS guidance.
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_RESULTS"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_RESULT_TYPES"));
    }
    else if (m_folderType.equals("BUILD_RESULTS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_BUILD_RESULTS_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_RESULT_RESULTS"));
    }
    else if (m_folderType.equals("APPLY_RESULTS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_APPLY_RESULTS_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_RESULT_RESULTS"));
    }
    else if (m_folderType.equals("RESIDUAL_PLOT_RESULTS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_RESIDUAL_PLOT_RESULTS_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_RESULT_RESULTS"));
    }
    else if (m_folderType.equals("PREDICT_RESULTS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_PREDICT_RESULTS_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_RESULT_RESULTS"));
    }
    else if (m_folderType.equals("EXPLAIN_RESULTS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_EXPLAIN_RESULTS_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_RESULT_RESULTS"));
    }
    else if (m_folderType.equals("SETTINGS")) {
      // Settings folders follow the same pattern: the parent lists types, and each category folder
      // shares TREE_SETTINGS_SETTINGS.
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_SETTINGS"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_SETTINGS_TYPES"));
    }
    else if (m_folderType.equals("ASSOCIATION_RULES_SETTINGS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_AR_SETTINGS_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_SETTINGS_SETTINGS"));
    }
    else if (m_folderType.equals("ATTRIBUTE_IMPORTANCE_SETTINGS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_AI_SETTINGS_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_SETTINGS_SETTINGS"));
    }
    else if (m_folderType.equals("CLASSIFICATION_SETTINGS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_CLASS_SETTINGS_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_SETTINGS_SETTINGS"));
    }
    else if (m_folderType.equals("CLUSTERING_SETTINGS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_CLUST_SETTINGS_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_SETTINGS_SETTINGS"));
    }
    else if (m_folderType.equals("FEATURE_EXTRACTION_SETTINGS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_FEATURE_SETTINGS_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_SETTINGS_SETTINGS"));
    }
    else if (m_folderType.equals("REGRESSION_SETTINGS")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_REGR_SETTINGS_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_SETTINGS_SETTINGS"));
    }
    else if (m_folderType.equals("ACTIVITIES")) {
      // Activity folders likewise: the parent uses TREE_ACTIVITY_TYPES and each category uses
      // TREE_ACTIVITY_ACTIVITIES.
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_ACTIVITIES"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_ACTIVITY_TYPES"));
    }
    else if (m_folderType.equals("ASSOCIATION_RULES_ACTIVITIES")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_AR_A_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_ACTIVITY_ACTIVITIES"));
    }
    else if (m_folderType.equals("ATTRIBUTE_IMPORTANCE_ACTIVITIES")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_AI_A_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_ACTIVITY_ACTIVITIES"));
    }
    else if (m_folderType.equals("CLASSIFICATION_ACTIVITIES")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_CLASS_A_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_ACTIVITY_ACTIVITIES"));
    }
    else if (m_folderType.equals("REGRESSION_ACTIVITIES")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_REGR_A_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_ACTIVITY_ACTIVITIES"));
    }
    else if (m_folderType.equals("FEATURE_EXTRACTION_ACTIVITIES")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_FEATURE_A_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_ACTIVITY_ACTIVITIES"));
    }
    else if (m_folderType.equals("CLUSTERING_ACTIVITIES")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_CLUSTER_A_FOLDER"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_ACTIVITY_ACTIVITIES"));
    }
    else if (m_folderType.equals("SCHEMAS")) {
      // Schema-related folders each have their own heading and guidance key rather than a shared
      // one.
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_SCHEMAS"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_SCHEMAS_SCHEMAS"));
    }
    else if (m_folderType.equals("SCHEMA")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_SCHEMA"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_SCHEMA_SCHEMA"));
    }
    else if (m_folderType.equals("VIEWS_SCHEMA")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_SCHEMA_VIEWS"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_VIEWS_VIEWS"));
    }
    else if (m_folderType.equals("TABLES_SCHEMA")) {
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_SCHEMA_TABLES"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_TABLES_TABLES"));
    }
    else if (m_folderType.equals("DISCOGW")) {
      // Last branch; a type not listed above passes through with no change and keeps the defaults
      // from the field initialisers.
      m_lblStatus.setText(DM4JResourceUtilities.getUIString("TREE_DISCOGW"));
      m_lblInstructions.setText(DM4JResourceUtilities.getUIString("TREE_DISCOGW_OBJS"));
    }
  }
}
