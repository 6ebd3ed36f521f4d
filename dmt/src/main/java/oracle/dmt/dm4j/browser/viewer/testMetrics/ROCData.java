package oracle.dmt.dm4j.browser.viewer.testMetrics;

import java.awt.Point;

/**
 * One point of a ROC curve: the probability threshold, the four counts of the 2x2 confusion
 * matrix at that threshold and the true and false positive fractions. The cost is computed from
 * a false positive and a false negative cost; the point keeps the screen position the chart
 * gives it.
 */
public class ROCData {
  private double m_prob;
  private double m_tp;
  private double m_fn;
  private double m_fp;
  private double m_tn;
  private double m_fractionTP;
  private double m_fractionFP;
  /**
   * getCost returns 0 until computeCost has run.
   */
  private double m_cost = 0;
  /**
   * This stays at (0, 0) until the chart calls setPoint. setPoint replaces the Point instead of
   * moving it, so a Point fetched earlier keeps the old position.
   */
  private Point  m_point = new Point(0, 0);

  public ROCData(double prob, double tp, double fn, double fp, double tn,
                 double fractionTP, double fractionFP) {
    m_prob = prob;
    m_tp = tp;
    m_fn = fn;
    m_fp = fp;
    m_tn = tn;
    m_fractionTP = fractionTP;
    m_fractionFP = fractionFP;
  }

  public double getProb() {
    return m_prob;
  }

  public double getTruePositives() {
    return m_tp;
  }

  public double getFalseNegatives() {
    return m_fn;
  }

  public double getFalsePositives() {
    return m_fp;
  }

  public double getTrueNegatives() {
    return m_tn;
  }

  public double getTruePositivesFraction() {
    return m_fractionTP;
  }

  public double getFalsePositivesFraction() {
    return m_fractionFP;
  }

  /**
   * The share of all cases predicted correctly, 0 when there are no cases.
   */
  public double getAccuracy() {
    double total = m_tp + m_fn + m_fp + m_tn;
    if (total == 0)
      return 0;
    return (m_tp + m_tn) / total;
  }

  /**
   * The mean of the accuracies of the positive and of the negative cases; a class with no cases
   * is left out.
   */
  public double getAvgAccuracy() {
    double sum = 0;
    int classes = 0;
    if (m_tp + m_fn > 0) {
      // Example: tp 30 and fn 10 give 30 / 40 = 0.75 for the positive cases. tn 45 and fp 5 give
      // 45 / 50 = 0.9 for the negative cases, so the mean is (0.75 + 0.9) / 2 = 0.825.
      sum += m_tp / (m_tp + m_fn);
      classes++;
    }
    if (m_tn + m_fp > 0) {
      sum += m_tn / (m_tn + m_fp);
      classes++;
    }
    return (classes == 0) ? 0 : sum / classes;
  }

  public double getCost() {
    return m_cost;
  }

  /**
   * Sets the cost of this point to the false positives times their cost plus the false
   * negatives times theirs.
   */
  public void computeCost(double fpCost, double fnCost) {
    // Example: 5 false positives at cost 1 and 10 false negatives at cost 2 give 5 + 20 = 25.
    m_cost = m_fp * fpCost + m_fn * fnCost;
  }

  public void setPoint(int x, int y) {
    m_point = new Point(x, y);
  }

  public Point getPoint() {
    return m_point;
  }
}
