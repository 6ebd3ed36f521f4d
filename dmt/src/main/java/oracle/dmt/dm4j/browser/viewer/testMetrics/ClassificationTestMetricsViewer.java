package oracle.dmt.dm4j.browser.viewer.testMetrics;

import java.awt.EventQueue;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

import javax.datamining.NamedObject;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.classification.ClassificationTestMetrics;
import javax.datamining.supervised.classification.ClassificationTestTask;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.LoadingStatusPanel;
import oracle.dmt.dm4j.browser.viewer.ModelViewer;
import oracle.dmt.dm4j.datasources.DMEMetadata;

/**
 * Tabbed viewer for the test metrics of a classification model: predictive confidence,
 * confusion matrix, ROC, lift, test settings and task. The confusion matrix, ROC and lift tabs
 * are shown only when the test computed them; the confusion matrix tab always stands at
 * position 1, where its table looks for it. Each tab's panel is built on a background thread
 * when the tab is first shown.
 */
public class ClassificationTestMetricsViewer extends ModelViewer {
  /**
   * Logical tab kinds; m_tabIndex maps a visible tab position to one of these.
   */
  static final int PC_TAB = 0;
  static final int CM_TAB = 1;
  static final int ROC_TAB = 2;
  static final int LIFT_TAB = 3;
  static final int SETTINGS_TAB = 4;
  static final int TASK_TAB = 5;
  /**
   * NUM_TAB sizes m_tabIndex and m_panels, so a new kind must take a value below it and NUM_TAB
   * must grow.
   */
  static final int NUM_TAB = 6;

  /** rows of the test metrics table naming the tables of the metrics */
  public static final String CFM_NAME = "CFM_NAME";
  public static final String LFT_NAME = "LFT_NAME";
  public static final String ROC_NAME = "ROC_NAME";
  private static final String POSITIVE_TARGET_VALUE = "POSITIVE_TARGET_VALUE";

  // No field here has an initializer: the super constructor loads the viewer first, and an
  // initializer would run after it and undo what the load set.
  int[] m_tabIndex;
  HashMap m_metrics;
  GriddedPanel[] m_panels;

  String m_taskName;
  boolean m_taskInfoLoaded;
  String m_targetValue;
  Timestamp m_startingTimestamp;
  Timestamp m_completionTimestamp;
  String m_inputTableName;
  String m_inputSchemaName;
  String m_testOutputResultName;

  public ClassificationTestMetricsViewer(LeafNodeData node, Connection dmeConn, int tabIndex) throws Exception {
    super(node, dmeConn, tabIndex);
    setMinimumSize(BrowserFrame.m_prefRightPaneSize);
  }

  public ClassificationTestMetrics getClassificationTestMetrics() {
    return (ClassificationTestMetrics)getNode().getOdmObject();
  }

  /**
   * @return the name of the test result
   */
  public String getName() {
    // Falls back to the component name while no node is set.
    return (getNode() == null) ? super.getName() : getNode().getName();
  }

  public String getConfusionMatrixName() {
    return getMetric(CFM_NAME);
  }

  public String getROCName() {
    return getMetric(ROC_NAME);
  }

  public String getLiftName() {
    return getMetric(LFT_NAME);
  }

  /**
   * @return the positive target value of the ROC and lift, or null when the test has none
   */
  public String getTargetValue() {
    loadTaskInfo();
    return m_targetValue;
  }

  /**
   * @return the most recent test task that wrote the result, or null
   */
  public String getTaskName() {
    loadTaskInfo();
    return m_taskName;
  }

  void setCreationDate(Date date) {
    // Keeps its own Timestamp, so later changes to the caller's Date do not reach it.
    m_startingTimestamp = (date == null) ? null : new Timestamp(date.getTime());
  }

  public Date getCreationDate() {
    if (m_startingTimestamp == null)
      return null;
    // Returns a new Date each time, so callers cannot change the stored timestamp.
    return new Date(m_startingTimestamp.getTime());
  }

  void setCompletionTimestamp(Date date) {
    m_completionTimestamp = (date == null) ? null : new Timestamp(date.getTime());
  }

  public Timestamp getCompletionTimestamp() {
    return m_completionTimestamp;
  }

  void setInputTableName(String inputTableName) {
    m_inputTableName = inputTableName;
  }

  public String getInputTableName() {
    return m_inputTableName;
  }

  void setInputSchemaName(String schemaName) {
    m_inputSchemaName = schemaName;
  }

  public String getSchemaName() {
    return m_inputSchemaName;
  }

  void setTestOutputResultName(String testOutputResultName) {
    m_testOutputResultName = testOutputResultName;
  }

  public String getTestOutputResultName() {
    return m_testOutputResultName;
  }

  /**
   * The help id of the panel of the selected tab.
   */
  public String getHelpId() {
    int selected = getSelectedIndex();
    // Until its panel is built a tab holds the loading panel; when the component is no
    // GriddedPanel or gives no help id, the generic id is used.
    if (selected >= 0 && selected < getTabCount() && getComponentAt(selected) instanceof GriddedPanel) {
      String helpId = ((GriddedPanel)getComponentAt(selected)).getHelpId();
      if (helpId != null)
        return helpId;
    }
    return "TEST_RESULT";
  }

  protected void loadViewer(LeafNodeData node, int tabIndex) throws Exception {
    // Every tab starts as a loading panel; LoadTab later replaces it with the real panel.
    m_tabIndex = new int[NUM_TAB];
    m_panels = new GriddedPanel[NUM_TAB];
    // Must run before the tabs are added, since the confusion matrix, ROC and lift tabs depend on
    // the metrics.
    loadMetrics();
    int tabs = 0;

    addTab(DM4JResourceUtilities.getUIString("TESTMETRICS_PC_TAB"), null, new LoadingStatusPanel(),
           DM4JResourceUtilities.getUIString("TESTMETRICS_PC_TAB"));
    // Positions are filled in order, so m_tabIndex[0..tabs-1] maps each visible tab to its kind
    // and the rest stay 0.
    m_tabIndex[tabs++] = PC_TAB;
    if (getConfusionMatrixName() != null) {
      addTab(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CONFUSION_MATRIX"), null, new LoadingStatusPanel(),
             DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CONFUSION_MATRIX"));
      m_tabIndex[tabs++] = CM_TAB;
    }
    if (getROCName() != null) {
      addTab(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_ROC"), null, new LoadingStatusPanel(),
             DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_ROC"));
      m_tabIndex[tabs++] = ROC_TAB;
    }
    if (getLiftName() != null) {
      addTab(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_LIFT"), null, new LoadingStatusPanel(),
             DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_LIFT"));
      m_tabIndex[tabs++] = LIFT_TAB;
    }
    addTab(DM4JResourceUtilities.getUIString("COMMON_SETTINGS"), null, new LoadingStatusPanel(),
           DM4JResourceUtilities.getUIString("COMMON_SETTINGS"));
    m_tabIndex[tabs++] = SETTINGS_TAB;
    addTab(DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"), null, new LoadingStatusPanel(),
           DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"));
    m_tabIndex[tabs++] = TASK_TAB;

    // A requested tab beyond the tabs present falls back to the first; without ROC and lift there
    // are 4 tabs, so a request for 4 opens tab 0.
    if (tabIndex < 0 || tabIndex >= tabs)
      tabIndex = 0;
    showTab(tabIndex);
    setSelectedIndex(tabIndex);
  }

  protected void showTab(int tabIndex) {
    if (tabIndex < 0 || tabIndex >= getTabCount())
      return;
    // Every call starts a new thread; repeat visits reuse the panel already kept in m_panels.
    Thread thread = new Thread(new LoadTab(tabIndex));
    thread.setPriority(Thread.NORM_PRIORITY);
    thread.start();
  }

  private String getMetric(String metricName) {
    // Before loadMetrics runs, every metric reads as absent.
    if (m_metrics == null)
      return null;
    return (String)m_metrics.get(metricName);
  }

  /**
   * Reads the rows of the test metrics table, which name the tables of the confusion matrix,
   * lift and ROC the test computed.
   */
  private void loadMetrics() {
    // Starts empty so that a failed read leaves no optional tabs instead of a null map.
    m_metrics = new HashMap();
    // Falls back to the node name when the metrics object has no name.
    String name = getClassificationTestMetrics().getName();
    if (name == null)
      name = getNode().getName();
    java.sql.Connection dbConn = null;
    try {
      dbConn = DM4JConnectionManager.getDbConnection();
      m_metrics = readTestMetrics(dbConn, name);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      try {
        if (dbConn != null)
          dbConn.close();
      }
      catch (Exception e) {}
    }
  }

  /**
   * Reads the metrics of a stored test result: metric name to value, for the values that are
   * set. The rows CFM_NAME, LFT_NAME and ROC_NAME name the tables of the confusion matrix, lift
   * and ROC.
   * @param dbConn the database connection
   * @param resultName the name of the test result, quoted or not
   */
  public static HashMap readTestMetrics(java.sql.Connection dbConn, String resultName) throws Exception {
    HashMap metrics = new HashMap();
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      // A table name cannot be a bind parameter, so it goes into the statement text.
      ps = dbConn.prepareStatement("SELECT METRIC_NAME, METRIC_VALUE FROM " +
                                   DMEMetadata.fixObjectNameWhenLoad(resultName));
      rs = ps.executeQuery();
      while (rs.next()) {
        String value = rs.getString(2);
        // Null and empty values are left out, so getMetric returns null for them and the matching
        // optional tab is not added.
        if (value != null && value.length() > 0)
          metrics.put(rs.getString(1), value);
      }
    }
    finally {
      try {
        if (rs != null)
          rs.close();
        if (ps != null)
          ps.close();
      }
      catch (Exception e) {}
    }
    return metrics;
  }

  /**
   * Looks up the test task that wrote the result, once, and takes the positive target value
   * from it, or from the metrics when the task is gone.
   */
  private synchronized void loadTaskInfo() {
    // The method is synchronized and the flag is set before any work, so tab threads look the task
    // up only once and a failed lookup is not retried.
    if (m_taskInfoLoaded)
      return;
    m_taskInfoLoaded = true;
    // The metrics value is the fallback; a positive target value on the task overrides it.
    m_targetValue = getMetric(POSITIVE_TARGET_VALUE);
    java.sql.Connection dbConn = null;
    Connection dmeConn = null;
    try {
      dbConn = DM4JConnectionManager.getDbConnection();
      m_taskName = DMEMetadata.getInstance().getTaskNameForMiningObject(dbConn, "TEST", getNode().getName());
      if (m_taskName != null) {
        dmeConn = DM4JConnectionManager.getConnection();
        ClassificationTestTask task = (ClassificationTestTask)
          dmeConn.retrieveObject(DMEMetadata.fixObjectNameWhenLoad(m_taskName), NamedObject.task);
        // A task without a positive target value keeps the value from the metrics.
        if (task != null && task.getPositiveTargetValue() != null)
          m_targetValue = task.getPositiveTargetValue().toString();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      try {
        if (dbConn != null)
          dbConn.close();
      }
      catch (Exception e) {}
      try {
        if (dmeConn != null)
          dmeConn.close();
      }
      catch (Exception e) {}
    }
  }

  class LoadTab implements Runnable {
    int tabIndex;
    GriddedPanel panel;

    LoadTab(int tabIndex) {
      this.tabIndex = tabIndex;
    }

    /**
     * Each panel is built once, on the first visit of its tab, and reused later.
     */
    public void run() {
      try {
        // Makes sure the target value and task name are loaded before any panel is built.
        loadTaskInfo();
        // tabIndex is a visible position; the kind picks the panel, so position 1 is the ROC tab
        // when the test has no confusion matrix.
        int kind = m_tabIndex[tabIndex];
        // The lock ensures that two threads loading the same tab build only one panel of each
        // kind.
        synchronized (ClassificationTestMetricsViewer.this) {
          if (m_panels[kind] == null) {
            if (kind == PC_TAB)
              m_panels[kind] = new CPredictiveConfidencePanel(ClassificationTestMetricsViewer.this);
            else if (kind == CM_TAB)
              m_panels[kind] = new ConfusionMatrixPanel(ClassificationTestMetricsViewer.this);
            else if (kind == ROC_TAB)
              m_panels[kind] = new ROCPanel(ClassificationTestMetricsViewer.this);
            else if (kind == LIFT_TAB)
              m_panels[kind] = new LiftPanel(ClassificationTestMetricsViewer.this);
            else if (kind == SETTINGS_TAB)
              m_panels[kind] = new SettingsPanel(ClassificationTestMetricsViewer.this);
            else if (kind == TASK_TAB)
              m_panels[kind] = new TaskPanel(ClassificationTestMetricsViewer.this);
          }
          panel = m_panels[kind];
        }
        // A kind with no matching panel leaves the loading panel in place.
        if (panel == null)
          return;
        // The swap runs on the event dispatch thread, because Swing components may only be changed
        // there.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
              // On repeat visits the panel is already in place, so nothing is swapped.
              if (getComponentAt(tabIndex) != panel)
                setComponentAt(tabIndex, panel);
            }
          });
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
