package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collection;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.steps.ROCThresholdSelectionStepOptions;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.testMetrics.ClassificationTestMetricsViewer;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.SampleSettingsStateError;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Lets the user pick the probability threshold of a binary classification on the ROC curve of
 * the test result of the options. The threshold is kept in the options on OK; the caller then
 * turns it into a cost matrix table with createThresholdCostMatrix, which applying the model with
 * makes it predict the positive target value exactly above the threshold.
 */
public class ROCThresholdSelectionDialog extends AbstractActivityOptionsDialog
{
  private ROCThresholdSelectionStepOptions m_options;
  private ROCThresholdSelectionStepOptions m_copy;
  private javax.datamining.resource.Connection m_connection;
  private ClassificationTestMetricsViewer m_viewer;
  private ROCThresholdSelectionPanel m_panel;
  /** the positive target value and the target values, read on OK while the result is open */
  private String m_positive;
  /**
   * Starts empty rather than null, so createThresholdCostMatrix can test isEmpty even if
   * storeSettings never ran.
   */
  private Vector m_values = new Vector();

  public ROCThresholdSelectionDialog(DM4JDialog parent, ROCThresholdSelectionStepOptions options,
                                     boolean isComplete) throws Exception
  {
    super(parent, "OPTION_SELECTION_ROC_THRESHOLD_DLG_TITLE", isComplete);
    m_options = options;
    m_copy = new ROCThresholdSelectionStepOptions(options);
    try
    {
      m_connection = DM4JConnectionManager.getConnection();
      LeafNodeData node = new LeafNodeData(options.getTestMetricsName(), "TEST_METRIC_RESULT");
      if (LeafNodeData.loadOdmObject(m_connection, new DefaultMutableTreeNode(node)) == null)
        throw new Exception(activityLabel("NO_ROC"));
      m_viewer = new ClassificationTestMetricsViewer(node, m_connection, 0);
      m_panel = new ROCThresholdSelectionPanel(m_viewer, options.getThresholdValue());
      open(m_panel, new Dimension(820, 640), "dm4j_mining_activity_options_html");
    }
    finally
    {
      // The connection is closed on every path, including when the test result cannot be loaded
      // and the constructor throws.
      closeConnection();
    }
  }

  private void closeConnection()
  {
    if (m_connection == null)
      return;
    try
    {
      m_connection.close();
    }
    catch (Exception e)
    {
      // the viewer may have closed it already
    }
    m_connection = null;
  }

  /**
   * Restoring defaults is not offered; this dialog does not override restoreDefaultSettings.
   */
  protected boolean supportsRestore()
  {
    return false;
  }

  protected void loadSettings()
  {
    if (m_options.getThresholdValue() != null)
      m_panel.updateSelectedThresholdValue(m_options.getThresholdValue());
  }

  protected void storeSettings() throws Exception
  {
    m_options.setThresholdValue(m_panel.getSelectedThresholdValue());
    // Kept as copies, since createThresholdCostMatrix runs after the dialog and reads these
    // fields, not the viewer.
    m_positive = (m_viewer == null) ? null : m_viewer.getTargetValue();
    m_values = targetValues();
  }

  /**
   * A point of the curve must be picked.
   */
  protected void validateSettings(Vector validations) throws Exception
  {
    if (m_options.getThresholdValue() == null)
    {
      String msg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String[] params = { label("ROC_THRESHOLD") };
      validations.add(new StateValidation(SampleSettingsStateError.REQUIRED_FIELD, msg, params));
    }
    m_options.validate(validations);
  }

  protected void rollbackSettings()
  {
    m_options.restoreSettings(m_copy);
  }

  /**
   * @return the threshold chosen, null when the dialog was cancelled without one
   */
  public Double getSelectedThresholdValue()
  {
    return m_options.getThresholdValue();
  }

  /**
   * Drops the cost matrix table of the threshold chosen before and creates one for the threshold
   * chosen now, in the schema of the user. It holds a row per pair of target values
   * (ACTUAL_TARGET_VALUE, PREDICTED_TARGET_VALUE, COST): predicting the positive value for
   * another costs the threshold t, missing the positive value costs 1 - t, so the positive value
   * is predicted exactly when its probability exceeds t; a right prediction costs nothing.
   *
   * @param oldMatrix the table made for the threshold chosen before, or null
   * @return the name of the new table
   */
  public String createThresholdCostMatrix(String oldMatrix) throws Exception
  {
    Double threshold = getSelectedThresholdValue();
    // With no threshold chosen the earlier table is kept and nothing is dropped.
    if (threshold == null)
      return oldMatrix;
    double t = threshold.doubleValue();
    String positive = m_positive;
    Vector values = m_values;
    // Both are filled by storeSettings; without them no matrix can be built.
    if (positive == null || values.isEmpty())
      throw new Exception(activityLabel("NO_ROC"));

    // The first value decides whether every value is written as a number or as text.
    boolean numeric = values.get(0) instanceof Number;
    String user = DM4JConnectionManager.getUser();
    Connection conn = DM4JConnectionManager.getDbConnection();
    try
    {
      if (oldMatrix != null)
      {
        // A failed drop is ignored, so a missing old table does not stop a new one from being
        // made.
        try
        {
          DatabaseMetadata.dropTable(conn, user, oldMatrix);
        }
        catch (Exception e)
        {
          // the table is gone already
        }
      }
      String name = ValidationUtil.createUniqueTableName("DM4J$T", conn, "");
      String valueType = numeric ? "NUMBER" : "VARCHAR2(4000)";
      Statement create = conn.createStatement();
      try
      {
        // Quoted names keep the exact case of the user and of the generated name.
        create.executeUpdate("CREATE TABLE \"" + user + "\".\"" + name + "\" (ACTUAL_TARGET_VALUE " +
                             valueType + ", PREDICTED_TARGET_VALUE " + valueType + ", COST NUMBER)");
      }
      finally
      {
        create.close();
      }
      PreparedStatement insert =
        conn.prepareStatement("INSERT INTO \"" + user + "\".\"" + name +
                              "\" (ACTUAL_TARGET_VALUE, PREDICTED_TARGET_VALUE, COST) VALUES (?, ?, ?)");
      try
      {
        // Every ordered pair of values gets a row, so n values give n*n rows. With two values and
        // t = 0.3, missing the positive costs 0.7 and a false positive 0.3. A case with positive
        // probability 0.4 then costs 0.6*0.3 = 0.18 if predicted positive, against 0.4*0.7 = 0.28
        // otherwise, so it is predicted positive.
        for (int a = 0; a < values.size(); a++)
        {
          for (int p = 0; p < values.size(); p++)
          {
            Object actual = values.get(a);
            Object predicted = values.get(p);
            double cost;
            if (a == p)
              cost = 0;
            else if (positive.equals(String.valueOf(actual)))
              cost = 1 - t;
            else
              cost = t;
            insert.setObject(1, numeric ? actual : String.valueOf(actual));
            insert.setObject(2, numeric ? predicted : String.valueOf(predicted));
            insert.setDouble(3, cost);
            insert.executeUpdate();
          }
        }
      }
      finally
      {
        insert.close();
      }
      // Committed only when the connection does not commit each statement itself.
      if (!conn.getAutoCommit())
        conn.commit();
      return name;
    }
    finally
    {
      conn.close();
    }
  }

  /**
   * The target values of the tested model: those the ROC panel read, or else the categories of
   * the confusion matrix.
   */
  private Vector targetValues()
  {
    // Never returns null; when both sources give nothing the result is empty, and
    // createThresholdCostMatrix later rejects it.
    Vector values = (m_panel == null) ? null : m_panel.getTargetValues();
    if ((values == null || values.isEmpty()) && m_viewer != null)
    {
      values = new Vector();
      try
      {
        Collection categories = m_viewer.getClassificationTestMetrics().getConfusionMatrix().getCategories();
        if (categories != null)
          values.addAll(categories);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return (values == null) ? new Vector() : values;
  }
}
