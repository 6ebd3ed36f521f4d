package oracle.dmt.dm4j.browser.viewer.testMetrics;

import java.awt.Dimension;

import javax.datamining.supervised.classification.ClassificationTestMetrics;
import javax.datamining.supervised.regression.RegressionTestMetrics;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelLiftBuilder;
import oracle.dmt.dm4j.wizard.director.minings.RegressionModelTestBuilder;

/**
 * Shows the predictive confidence of a tested model: how much better than a naive guess its
 * predictions are, in percent, as a number and as a gauge. The value is the one recorded when
 * the test ran; for a test without one it is computed from the test metrics.
 */
public class CPredictiveConfidencePanel extends GriddedPanel {
  private JLabel m_name = new JLabel();
  private JLabel m_model = new JLabel();
  private JLabel m_value = new JLabel();
  private JProgressBar m_gauge = new JProgressBar(0, 100);
  private String m_helpId;

  /**
   * Predictive confidence of a regression test: one minus the ratio of the root mean square
   * error to the standard deviation of the target in the test data.
   */
  public CPredictiveConfidencePanel(RegressionTestMetricsViewer parent) {
    m_helpId = "REGRESS_TESTMETRICS_PC";
    jbInit();
    RegressionTestMetrics metrics = parent.getRegressionTestMetrics();
    // When the viewer hands back no metrics, the node's own object is used, cast to regression
    // metrics.
    if (metrics == null && parent.m_nd != null)
      metrics = (RegressionTestMetrics)parent.m_nd.getOdmObject();
    String resultName = (parent.m_nd == null) ? null : parent.m_nd.getName();
    String modelName = (metrics == null) ? null : metrics.getModelName();
    // A value recorded at test time wins; the metrics are used only when none was recorded.
    Double confidence = getRecordedConfidence(resultName);
    // Computing needs the model, schema, input table and RMS error; if any is missing, the value
    // stays null and shows as not available.
    if (confidence == null && metrics != null && modelName != null &&
        parent.getSchemaName() != null && parent.getInputTableName() != null &&
        metrics.getRMSError() != null) {
      try {
        confidence = RegressionModelTestBuilder.computePredictiveConfidence(modelName, parent.getSchemaName(),
                       parent.getInputTableName(), metrics.getRMSError());
      }
      catch (Exception e) {
        // A failed computation leaves the value null, which shows as not available rather than
        // aborting the panel.
        e.printStackTrace();
      }
    }
    showValues(resultName, modelName, confidence);
  }

  /**
   * Predictive confidence of a classification test: one minus the error of the model relative
   * to the error of a naive guess among the classes.
   */
  public CPredictiveConfidencePanel(ClassificationTestMetricsViewer parent) {
    m_helpId = "CLASS_TESTMETRICS_PC";
    jbInit();
    ClassificationTestMetrics metrics = parent.getClassificationTestMetrics();
    String resultName = parent.getName();
    String modelName = (metrics == null) ? null : metrics.getModelName();
    Double confidence = getRecordedConfidence(resultName);
    if (confidence == null && metrics != null && metrics.getConfusionMatrix() != null) {
      try {
        confidence = ClassificationModelLiftBuilder.computePredictiveConfidence(metrics);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    showValues(resultName, modelName, confidence);
  }

  public String getHelpId() {
    return m_helpId;
  }

  private void jbInit() {
    int row = 1;
    addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_NAME")), TOPLABELITEMINSETS, row, 1);
    addComponent(m_name, TOPVALUEITEMINSETS, row++, 2);
    addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_MODEL_NAME")), MIDLABELITEMINSETS, row, 1);
    addComponent(m_model, MIDVALUEITEMINSETS, row++, 2);
    addComponent(new JLabel(DM4JResourceUtilities.getUIString("TESTMETRICS_PC_TAB") + ":"), MIDLABELITEMINSETS, row, 1);
    addComponent(m_value, MIDVALUEITEMINSETS, row++, 2);
    m_gauge.setStringPainted(false);
    m_gauge.setPreferredSize(new Dimension(300, 20));
    m_gauge.setMinimumSize(new Dimension(100, 20));
    addComponent(m_gauge, MIDVALUEITEMINSETS, row++, 2);
    addFilledComponent(new JLabel(" "), TOPLABELITEMINSETS, row, 1, 4, 2, 1);
  }

  private void showValues(String resultName, String modelName, Double confidence) {
    m_name.setText(resultName);
    m_model.setText((modelName == null) ? DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE") :
                    modelName.toUpperCase());
    // NaN is treated like a missing value: the text reads not available and the gauge is zeroed
    // and disabled.
    if (confidence == null || confidence.isNaN()) {
      m_value.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
      m_gauge.setValue(0);
      m_gauge.setEnabled(false);
    }
    else {
      double value = confidence.doubleValue();
      m_value.setText(DM4JNumericFormat.format(value, false, 2) + "%");
      // The gauge is clamped to its 0 to 100 range, while the label keeps the unclamped value;
      // -12.5 gives a gauge of 0 and 150 a gauge of 100.
      m_gauge.setValue((int)Math.round(Math.max(0, Math.min(100, value))));
    }
  }

  /**
   * @return the predictive confidence recorded for the result when its test ran, or null
   */
  private static Double getRecordedConfidence(String resultName) {
    // Without a result name there is nothing to look up, so no connection is opened.
    if (resultName == null)
      return null;
    java.sql.Connection conn = null;
    try {
      conn = DM4JConnectionManager.getDbConnection();
      return DMEMetadata.getInstance().getPredictiveConfidence(conn, DM4JStringUtils.trimDoubleQuotes(resultName));
    }
    catch (Exception e) {
      // Any lookup failure reads as not recorded, so the caller falls back to computing the value.
      return null;
    }
    finally {
      // The connection is closed on every path, and a failing close is ignored so it cannot
      // replace the return value.
      try {
        if (conn != null)
          conn.close();
      }
      catch (Exception e) {}
    }
  }
}
