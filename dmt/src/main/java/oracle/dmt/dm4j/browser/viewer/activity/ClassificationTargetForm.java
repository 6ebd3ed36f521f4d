package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.activity.AbstractActivity;

/**
 * The target page of the classification option dialogs: whether the target is treated as binary
 * and which value is the positive one, whether scoring is weighted (by priors, weights or costs),
 * and a table of those numbers.
 */
class ClassificationTargetForm extends AbstractActivityOptionsDialog.OptionsForm
{
  private JRadioButton m_radioMultiClass;
  private JRadioButton m_radioBinary;
  private JComboBox m_comboTarget = new JComboBox();
  private JCheckBox m_checkWeighted;

  /**
   * @param weightedKey label of the weighting check box
   * @param model the table of the numbers, null for none
   */
  ClassificationTargetForm(String weightedKey, AbstractTableModel model)
  {
    addDescription(AbstractActivityOptionsDialog.activityLabel("TARGET_VALUE_STEP_DESCRIPTION"));
    JRadioButton[] radios =
      addRadios("TARGET_VALUE_TARGET_TYPE",
                new String[] { "TARGET_VALUE_MULTICLASS_TARGET", "TARGET_VALUE_BINARY_TARGET" });
    m_radioMultiClass = radios[0];
    m_radioBinary = radios[1];
    // Replaces the text the radio got from its key with the activity-specific label.
    m_radioMultiClass.setText(AbstractActivityOptionsDialog.activityLabel("TARGET_VALUE_MULTICLASS_TARGET"));
    m_radioBinary.setText(AbstractActivityOptionsDialog.activityLabel("TARGET_VALUE_BINARY_TARGET"));
    addRow("TARGET_VALUE_SELECT_TARGET", m_comboTarget);
    ActionListener typeListener = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          m_comboTarget.setEnabled(m_radioBinary.isSelected());
        }
      };
    m_radioMultiClass.addActionListener(typeListener);
    m_radioBinary.addActionListener(typeListener);
    m_checkWeighted = addCheck(weightedKey);
    // Exactly one of addTable or finish closes the layout, never both.
    if (model != null)
      addTable(model);
    else
      finish();
  }

  /**
   * @param targetValues the values of the target, as strings
   */
  void load(Vector targetValues, boolean binary, String targetValue, boolean weighted)
  {
    // Cleared first, so loading again does not duplicate the items.
    m_comboTarget.removeAllItems();
    if (targetValues != null)
    {
      for (int i = 0; i < targetValues.size(); i++)
        m_comboTarget.addItem(String.valueOf(targetValues.get(i)));
    }
    // A stored positive value that is missing from the target values is still offered, so it is
    // not lost on load.
    if (targetValue != null && ((javax.swing.DefaultComboBoxModel)m_comboTarget.getModel()).getIndexOf(targetValue) < 0)
      m_comboTarget.addItem(targetValue);
    AbstractActivityOptionsDialog.select(m_comboTarget, targetValue);
    // Binary needs at least one value to pick. With none, the multi-class radio is selected and
    // the binary one disabled, whatever was stored.
    boolean canBeBinary = m_comboTarget.getItemCount() > 0;
    m_radioBinary.setEnabled(canBeBinary);
    m_radioBinary.setSelected(binary && canBeBinary);
    m_radioMultiClass.setSelected(!(binary && canBeBinary));
    m_comboTarget.setEnabled(binary && canBeBinary);
    m_checkWeighted.setSelected(weighted);
  }

  boolean isBinary()
  {
    return m_radioBinary.isSelected();
  }

  /** @return the positive target value, null unless the target is binary */
  String getTargetValue()
  {
    return isBinary() ? (String)m_comboTarget.getSelectedItem() : null;
  }

  boolean isWeighted()
  {
    return m_checkWeighted.isSelected();
  }

  /**
   * @return the target values of the activity (the keys of its target priors), sorted
   */
  static Vector targetValuesOf(AbstractActivity activity, HashMap fallback)
  {
    // For a null activity, or one with no target priors, the keys of the fallback map are used
    // instead. The result may be empty.
    Vector values = (activity == null) ? new Vector()
                                       : AbstractActivityOptionsDialog.sortedKeys(activity.getTargetPriors());
    if (values.isEmpty())
      values = AbstractActivityOptionsDialog.sortedKeys(fallback);
    return values;
  }
}
