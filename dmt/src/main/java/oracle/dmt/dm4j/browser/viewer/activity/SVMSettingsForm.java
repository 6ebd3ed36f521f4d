package oracle.dmt.dm4j.browser.viewer.activity;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import oracle.dmt.dm4j.activity.steps.SVMBuildStepOptions;

/**
 * The settings page of the support vector machine option dialogs: the kernel function, the
 * tolerance, the standard deviation, the kernel cache size and active learning, plus the fields
 * of the SVM kind (complexity factor, epsilon or outlier rate) the dialog asks for. An empty
 * field leaves the value to the algorithm.
 */
class SVMSettingsForm extends AbstractActivityOptionsDialog.OptionsForm
{
  /** names of the KernelFunction values, in the order of the combo box */
  private static final String[] KERNELS = { "systemDetermined", "kLinear", "kGaussian" };

  private JComboBox m_comboKernel = new JComboBox();
  private JTextField m_txtTolerance;
  private JTextField m_txtStd;
  private JTextField m_txtCacheSize;
  private JCheckBox m_checkActiveLearning;
  /**
   * These stay null for the values the dialog does not ask for. load and store never touch them,
   * so the dialog that asks for them reads and writes them itself.
   */
  JTextField m_txtComplexity;
  JTextField m_txtEpsilon;
  JTextField m_txtOutlier;

  /**
   * @param description text above the fields
   * @param complexity whether the complexity factor is asked for
   * @param epsilon whether epsilon is asked for
   * @param outlier whether the outlier rate is asked for
   */
  SVMSettingsForm(String description, boolean complexity, boolean epsilon, boolean outlier)
  {
    addDescription(description);
    // These items must stay in the order of KERNELS, because load and store map the selected index
    // to and from that array.
    m_comboKernel.addItem(AbstractActivityOptionsDialog.label("ALGO_SVM_KERNEL_SYSTEM_DETERMINED"));
    m_comboKernel.addItem(AbstractActivityOptionsDialog.label("ALGO_SVM_KERNEL_LINEAR"));
    m_comboKernel.addItem(AbstractActivityOptionsDialog.label("ALGO_SVM_KERNEL_GAUSSIAN"));
    addRow("ALGO_SVM_KERNEL_FUNCTION", m_comboKernel);
    m_txtTolerance = addField("ALGO_SVM_TOLERANCE");
    m_txtStd = addField("ALGO_SVM_STD");
    if (complexity)
      m_txtComplexity = addField("ALGO_SVM_COMPLEXITY_FACTOR");
    if (epsilon)
      m_txtEpsilon = addField("ALGO_SVM_EPSILON");
    if (outlier)
      m_txtOutlier = addField("ALGO_SVM_OUTLINER");
    m_txtCacheSize = addField("ALGO_SVM_KERNEL_CACHE_SIZE");
    m_checkActiveLearning = addCheck("ALGO_SVM_ACTIVE_LEARNING");
    addHint(AbstractActivityOptionsDialog.label("SVM_HINT1"));
    finish();
  }

  void load(SVMBuildStepOptions options)
  {
    // A null or unmatched kernel name keeps index 0, "systemDetermined". equals is called on the
    // array entry, so a null name is accepted.
    int kernel = 0;
    for (int i = 0; i < KERNELS.length; i++)
    {
      if (KERNELS[i].equals(options.getMkernelFunction()))
        kernel = i;
    }
    m_comboKernel.setSelectedIndex(kernel);
    m_txtTolerance.setText(AbstractActivityOptionsDialog.text(options.getTolerance()));
    m_txtStd.setText(AbstractActivityOptionsDialog.text(options.getStd()));
    m_txtCacheSize.setText(AbstractActivityOptionsDialog.text(options.getKernelCacheSize()));
    m_checkActiveLearning.setSelected(options.isLearningEnabled());
  }

  /**
   * @throws NumberFormatException when a field does not hold a number
   */
  void store(SVMBuildStepOptions options)
  {
    // getSelectedIndex is -1 when nothing is selected; max maps that to the first name.
    options.setMkernelFunction(KERNELS[Math.max(0, m_comboKernel.getSelectedIndex())]);
    // If a field fails to parse, the kernel and any value stored before that field stay written.
    options.setTolerance(AbstractActivityOptionsDialog.doubleOf(m_txtTolerance));
    options.setStd(AbstractActivityOptionsDialog.doubleOf(m_txtStd));
    options.setKernelCacheSize(AbstractActivityOptionsDialog.integerOf(m_txtCacheSize));
    options.setLearningEnabled(m_checkActiveLearning.isSelected());
  }
}
