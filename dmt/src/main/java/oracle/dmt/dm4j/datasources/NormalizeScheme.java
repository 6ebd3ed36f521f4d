package oracle.dmt.dm4j.datasources;

import java.text.MessageFormat;

/**
 * Contains a transformation and its arguments. A transformation may have at
 * most two arguments.
 *
 */
public class NormalizeScheme {

  public static final int NONE = 0;

  public static final int EXP1 = 1;

  public static final int LN1 = 2;

  public static final int LN2 = 3;

  public static final int LOG = 4;

  public static final int SQRT = 5;

  public static final int EXP2 = 6;

  public static final int MEAN = 7;

  public static final int SCALE = 8;

  public static final int ZSCORE = 9;

  public static final int SPARSE_SCALE = 10;

  /**
   * Transformations offered for plain numeric treatment; getSchemes(false) returns this array
   * itself, not a copy, so a caller that writes into it changes the list for everyone.
   */
  static int[] m_NumericSchemes = { 
    NONE, EXP1, LN1, LN2, LOG, SQRT, EXP2 };

  /**
   * Normalization choices; MEAN is in neither list, so getSchemes never offers it even though
   * toString can render it.
   */
  static int[] m_NormalizeSchemes = { 
    NONE, SCALE, ZSCORE, SPARSE_SCALE };

  /**
   * Picks the normalization list when normalize is true and the numeric transformation list
   * otherwise.
   */
  public static int[] getSchemes(
    boolean normalize) {
    return normalize ? m_NormalizeSchemes
      : m_NumericSchemes;
  }

  /**
   * Holds one of the constants above; a value outside them makes toString return an empty string.
   */
  private int m_scheme = NONE;

  /**
   * Meaning depends on the scheme: LN1 and LOG use only m_var1 as an offset, LN2 and MEAN use
   * both, SCALE uses them as the target low and high.
   */
  private float m_var1, m_var2;

  private float m_orgKurtosis, m_orgSkewness;

  private float m_orgMean, m_orgStd;

  private float m_orgMin, m_orgMax;

  private float m_newKurtosis, m_newSkewness;

  private float m_newMean, m_newStd;

  private float m_newMin, m_newMax;

  // Listing of defined treatment:
  // EXP1 (x)
  // LN1 (x + m_var1)
  // LN2 ((x - m_var1) / (m_var2 - x))
  // LOG (10, x + m_var1)
  // SQRT (x)
  // EXP2 (1 / EXP (AVG (x) - x))
  // MEAN ((m_var1 / VARIANCE (x)) * (x - (m_var2 - AVG (x))))
  // SCALE ((x - MIN (x) / MAX (x) - MIN (x)) * (m_var2 - m_var1) + m_var1)
  // ZSCORE ((x - AVG (x)) / SQRT (VARIANCE (x)))
  // SPARSESCALE (x / MAX(abs(MIN(x)), abs(MAX(x))))

  private String m_uniqueName;

  /**
   * Sets the scheme and its two arguments.
   * 
   * @param type
   * @param arg1
   * @param arg2
   */
  public void setScheme(int type, float arg1, float arg2) {
    // No check is made that type is a known constant or that the arguments suit it; unused
    // arguments are stored as given.
    m_scheme = type;
    m_var1 = arg1;
    m_var2 = arg2;
  }

  /**
   * Sets the kurtosis, skewness, mean, std, minimum and maximum of the original
   * data.
   * 
   * @param kurtosis
   * @param skewness
   * @param mean
   * @param std
   * @param min
   * @param max
   */
  public void setOrgStats(float kurtosis, float skewness, float mean,
    float std, float min, float max) {
    setOrgKurtosis(kurtosis);
    setOrgSkewness(skewness);
    setOrgMean(mean);

    setOrgStd(std);
    setOrgMin(min);
    setOrgMax(max);
  }

  /**
   * Sets the kurtosis, skewness, mean, std, minimum and maximum of the new data.
   * 
   * @param kurtosis
   * @param skewness
   * @param mean
   * @param std
   * @param min
   * @param max
   */
  public void setNewStats(float kurtosis, float skewness, float mean,
    float std, float min, float max) {
    setNewKurtosis(kurtosis);
    setNewSkewness(skewness);
    setNewMean(mean);

    setNewStd(std);
    setNewMin(min);
    setNewMax(max);
  }

  /**
   * Sets the kurtosis of the original data.
   * 
   * @param orgKurtosis
   */
  public void setOrgKurtosis(float orgKurtosis) {
    m_orgKurtosis = orgKurtosis;
  }

  /**
   * Sets the skewness of the original data.
   * 
   * @param orgSkewness
   */
  public void setOrgSkewness(float orgSkewness) {
    m_orgSkewness = orgSkewness;
  }

  /**
   * Sets the mean of the original data.
   * 
   * @param orgMean
   */
  public void setOrgMean(float orgMean) {
    m_orgMean = orgMean;
  }

  /**
   * Sets the std of the original data.
   * 
   * @param orgStd
   */
  public void setOrgStd(float orgStd) {
    m_orgStd = orgStd;
  }

  /**
   * Sets the minimum of the original data.
   * 
   * @param orgMin
   */
  public void setOrgMin(float orgMin) {
    m_orgMin = orgMin;
  }

  /**
   * Sets the maximum of the original data.
   * 
   * @param orgMax
   */
  public void setOrgMax(float orgMax) {
    m_orgMax = orgMax;
  }

  /**
   * Sets the unique name.
   * 
   * @param uniqueName
   */
  public void setComplexAttributeInfo(String uniqueName) {
    m_uniqueName = uniqueName;
  }

  /**
   * Gets the kurtosis of the original data.
   */
  public float getOrgKurtosis() {
    return m_orgKurtosis;
  }

  /**
   * Gets the skewness of the original data.
   */
  public float getOrgSkewness() {
    return m_orgSkewness;
  }

  /**
   * Gets the mean of the original data.
   */
  public float getOrgMean() {
    return m_orgMean;
  }

  /**
   * Gets the std of the original data.
   */
  public float getOrgStd() {
    return m_orgStd;
  }

  /**
   * Gets the minimum of the original data.
   */
  public float getOrgMin() {
    return m_orgMin;
  }

  /**
   * Gets the maximum of the original data.
   */
  public float getOrgMax() {
    return m_orgMax;
  }

  /**
   * Gets the unique name.
   */
  public String getComplexAttributeInfo() {
    return m_uniqueName;
  }

  /**
   * Sets the kurtosis of the new data.
   * 
   * @param newKurtosis
   */
  public void setNewKurtosis(float newKurtosis) {
    m_newKurtosis = newKurtosis;
  }

  /**
   * Sets the skewness of the new data.
   * 
   * @param newSkewness
   */
  public void setNewSkewness(float newSkewness) {
    m_newSkewness = newSkewness;
  }

  /**
   * Sets the mean of the new data.
   * 
   * @param newMean
   */
  public void setNewMean(float newMean) {
    m_newMean = newMean;
  }

  /**
   * Sets the std of the new data.
   * 
   * @param newStd
   */
  public void setNewStd(float newStd) {
    m_newStd = newStd;
  }

  /**
   * Sets the minimum of the new data.
   * 
   * @param newMin
   */
  public void setNewMin(float newMin) {
    m_newMin = newMin;
  }

  /**
   * Sets the maximum of the new data.
   * 
   * @param newMax
   */
  public void setNewMax(float newMax) {
    m_newMax = newMax;
  }

  /**
   * Gets the kurtosis of the new data.
   */
  public float getNewKurtosis() {
    return m_newKurtosis;
  }

  /**
   * Gets the skewness of the new data.
   */
  public float getNewSkewness() {
    return m_newSkewness;
  }

  /**
   * Gets the mean of the new data.
   */
  public float getNewMean() {
    return m_newMean;
  }

  /**
   * Gets the std of the new data.
   */
  public float getNewStd() {
    return m_newStd;
  }

  /**
   * Gets the minimum of the new data.
   */
  public float getNewMin() {
    return m_newMin;
  }

  /**
   * Gets the maximum of the new data.
   */
  public float getNewMax() {
    return m_newMax;
  }

  /**
   * Returns the transformation type.
   */
  public int getType() {
    return m_scheme;
  }

  /**
   * Returns the first argument.
   */
  public float getArg1() {
    return m_var1;
  }

  /**
   * Returns the second argument.
   */
  public float getArg2() {
    return m_var2;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();

    // Schemes with no case here, NONE included, leave the buffer empty.
    switch (m_scheme) {
    case EXP1:
      buf.append("EXP(x)");
      break;
    case LN1:
      // Arguments are turned into strings first, so MessageFormat inserts them as text without
      // number formatting; 0.5f prints as "0.5".
      buf.append(MessageFormat.format(
        "LN(x + {0})", new String[] { m_var1 + "" }));
      break;
    case LN2:
      buf.append(MessageFormat.format(
        "LN((x - {0}) / ({1} - x))", new String[] { m_var1 + "", m_var2 + "" }));
      break;
    case LOG:
      buf.append(MessageFormat.format(
        "LOG(10, x + {0})", new String[] { m_var1 + "" }));
      break;
    case SQRT:
      buf.append("SQRT(x)");
      break;
    case EXP2:
      buf.append("1 / EXP(AVG(x) - x)");
      break;
    case MEAN:
      buf.append(MessageFormat.format(
        "({0} / VARIANCE(x)) * (x - ({1} - AVG(x)))", new String[] { m_var1 + "",
          m_var2 + "" }));
      break;
    case SCALE:
      // Argument {1} is m_var2 and {0} is m_var1, so with arguments 0 and 1 the text ends "* (1.0
      // - 0.0) + 0.0".
      buf.append(MessageFormat.format(
        "(x - MIN(x) / MAX(x) - MIN(x)) * ({1} - {0}) + {0}", new String[] {
          m_var1 + "", m_var2 + "" }));
      break;
    case ZSCORE:
      buf.append("(x - AVG(x)) / SQRT(VARIANCE(x))");
      break;
    case SPARSE_SCALE:
      buf.append("(x / MAX(ABS(MIN(x)), ABS(MAX(x))))");
      break;
    }
    return buf.toString();
  }
}
