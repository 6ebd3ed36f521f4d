/*
 * Builds a labelled grid of the Support Vector Machine fields, fills it from the algorithm state
 * with loadState, and then shows it with displayDialog. On OK the listener calls processUserInput,
 * which parses every field before it writes any of them into the state, and then hands the state's
 * validations to displayValidations. A field that is not a number cancels the event and skips
 * validation. Any other exception aborts the wizard through doAbortCancel.
 */
package oracle.dmt.dm4j.wizard.dialogs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.datamining.algorithm.svm.KernelFunction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.miningsteps.SupportVectorMachineAlgorithmState;

/**
 * Edits the Support Vector Machine settings of an algorithm step: the kernel function, the
 * tolerance, the standard deviation, complexity factor and epsilon (left empty or 0, the
 * algorithm determines them), the kernel cache size in megabytes and active learning. OK writes
 * them into the settings once they validate. The dialog is shown when it is created.
 */
public class SupportVectorMachineDialog extends DM4JDialog
{
  private static final int WIDTH  = 460;
  private static final int HEIGHT = 360;

  /**
   * The order must match the combo items added in the constructor, because a combo index is used
   * directly as an index into this array; for example, index 2 maps to kGaussian.
   */
  private static final KernelFunction[] KERNELS = {
    KernelFunction.systemDetermined, KernelFunction.kLinear, KernelFunction.kGaussian };

  private SupportVectorMachineAlgorithmState m_state;

  private JComboBox  m_comboKernel = new JComboBox();
  private JTextField m_txtTolerance = new JTextField();
  private JTextField m_txtStd = new JTextField();
  private JTextField m_txtComplexity = new JTextField();
  private JTextField m_txtCacheSize = new JTextField();
  private JTextField m_txtEpsilon = new JTextField();
  private JCheckBox  m_chkActiveLearning = new JCheckBox();

  public SupportVectorMachineDialog(JDialog parent, SupportVectorMachineAlgorithmState state) throws Exception
  {
    super(parent, ResourceUtilities.getUILabel("ALGO_SVM_DIALOG_TITLE"), 7);
    m_state = state;
    GriddedPanel panel = new GriddedPanel();
    int row = 0;
    // Added in the same order as KERNELS so that loadState and processUserInput can translate
    // between combo index and kernel.
    m_comboKernel.addItem(ResourceUtilities.getUILabel("ALGO_SVM_KERNEL_SYSTEM_DETERMINED"));
    m_comboKernel.addItem(ResourceUtilities.getUILabel("ALGO_SVM_KERNEL_LINEAR"));
    m_comboKernel.addItem(ResourceUtilities.getUILabel("ALGO_SVM_KERNEL_GAUSSIAN"));
    addRow(panel, row++, "ALGO_SVM_KERNEL_FUNCTION", m_comboKernel);
    addRow(panel, row++, "ALGO_SVM_TOLERANCE", m_txtTolerance);
    addRow(panel, row++, "ALGO_SVM_STD", m_txtStd);
    addRow(panel, row++, "ALGO_SVM_COMPLEXITY_FACTOR", m_txtComplexity);
    addRow(panel, row++, "ALGO_SVM_KERNEL_CACHE_SIZE", m_txtCacheSize);
    addRow(panel, row++, "ALGO_SVM_EPSILON", m_txtEpsilon);
    m_chkActiveLearning.setText(ResourceUtilities.getUILabel("ALGO_SVM_ACTIVE_LEARNING"));
    m_chkActiveLearning.setMnemonic(ResourceUtilities.getUIMnemonic("ALGO_SVM_ACTIVE_LEARNING"));
    panel.addFilledComponent(m_chkActiveLearning, GriddedPanel.COL1_LABEL, row++, 0, 2, 1, 2);
    // Copies the state into the fields before displayDialog shows the dialog, so the user sees the
    // current settings.
    loadState();
    setInitialFocus(m_comboKernel);
    addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if ("ok" == e.getActionCommand())
          {
            DM4JEvent event = (DM4JEvent)e;
            try
            {
              // The returned object is m_state itself, already updated; if parsing failed the
              // event is cancelled, the state is left unchanged and no validations are shown.
              SupportVectorMachineAlgorithmState edited = processUserInput(event);
              if (!event.isCancelled())
              {
                DialogUtilities.displayValidations(edited.validate(), event, SupportVectorMachineDialog.this);
              }
            }
            catch (Exception ex)
            {
              // Failures from writing or validating the settings are not shown here but end the
              // wizard through its parent state.
              m_state.getWizardStepState().getparentWizardState().doAbortCancel(ex);
            }
          }
        }
      });
    DialogUtilities.displayDialog(this, panel, new Dimension(WIDTH, HEIGHT), "dm4j_wizard_svm_settings_html");
  }

  private void addRow(GriddedPanel panel, int row, String key, java.awt.Component field)
  {
    JLabel label = new JLabel(ResourceUtilities.getUILabel(key));
    label.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic(key));
    label.setLabelFor(field);
    panel.addComponent(label, GriddedPanel.COL1_LABEL, row, 0);
    panel.addFilledComponent(field, GriddedPanel.COL_VALUE, row, 1, 1, 1, 2);
  }

  private void loadState()
  {
    // If the state's kernel matches no entry, for example when it is null, the combo keeps its
    // first item, which is system determined.
    for (int i = 0; i < KERNELS.length; i++)
    {
      if (KERNELS[i].equals(m_state.getKernelFunction()))
      {
        m_comboKernel.setSelectedIndex(i);
      }
    }
    m_txtTolerance.setText(toText(m_state.getTolerance()));
    m_txtStd.setText(toText(m_state.getStd()));
    m_txtComplexity.setText(toText(m_state.getComplexityFactor()));
    m_txtCacheSize.setText(toText(m_state.getKernelCacheSize()));
    m_txtEpsilon.setText(toText(m_state.getEpsilon()));
    m_chkActiveLearning.setSelected(m_state.isLearningEnabled());
  }

  private static String toText(Object value)
  {
    return (value == null) ? "" : value.toString();
  }

  /**
   * Writes the fields into the settings; a field that is not a number cancels the event.
   */
  private SupportVectorMachineAlgorithmState processUserInput(DM4JEvent event)
  {
    try
    {
      // A selection index of -1 (no item chosen) is clamped to 0, which maps to system determined.
      KernelFunction kernel = KERNELS[Math.max(0, m_comboKernel.getSelectedIndex())];
      Double tolerance = toDouble(m_txtTolerance.getText());
      Double std = toDouble(m_txtStd.getText());
      Double complexity = toDouble(m_txtComplexity.getText());
      String cache = m_txtCacheSize.getText().trim();
      // The cache size must be a whole number: "64" gives 64, while "2.5" throws
      // NumberFormatException, which is caught below.
      Integer cacheSize = cache.length() == 0 ? null : Integer.valueOf(cache);
      Double epsilon = toDouble(m_txtEpsilon.getText());
      // All parsing above finishes before the first setter, so a bad number in any field leaves
      // every setting as it was.
      m_state.setKernelFunction(kernel);
      m_state.setTolerance(tolerance);
      m_state.setStandardDeviation(std);
      m_state.setComplexityFactor(complexity);
      m_state.setKernelCacheSize(cacheSize);
      m_state.setEpsilon(epsilon);
      m_state.setActiveLearning(m_chkActiveLearning.isSelected());
    }
    catch (NumberFormatException ex)
    {
      DialogUtilities.createUIErrorDialog(this, "INVALID_NUMBER");
      event.cancel();
    }
    // The state is returned even after a cancel, so the caller must check isCancelled before
    // validating.
    return m_state;
  }

  /**
   * Blank text gives null; "0.001 " is trimmed and gives 0.001; "abc" throws
   * NumberFormatException, which processUserInput handles.
   */
  private static Double toDouble(String text)
  {
    text = text.trim();
    return (text.length() == 0) ? null : Double.valueOf(text);
  }
}
