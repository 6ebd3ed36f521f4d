/*
 * Lets the user map three roles of a multi-record case (a sequence ID column, an attribute-name
 * column and a value column) plus a single-metric flag, all held in a shared MultiRecordCaseData.
 * Construction builds the grid layout, registers a listener on the parent dialog, takes a snapshot
 * of the current mappings and then fills each combo from the state's column lists. While the panel
 * is open, each combo's selection is written straight into the state. On the dialog's "ok" command
 * all selections are copied again and validated. On "cancel" the snapshot is written back, so
 * edits made through the combos are undone. Per-combo ignore flags keep the combo listeners quiet
 * while a combo's model is being rebuilt.
 */
package oracle.dmt.dm4j.wizard.steps.commonsteps;

import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class MRCFormatPanel extends GriddedPanel
{
  /**
   * Shared case data that feeds the combos and receives every selection; it is also the route to
   * the parent wizard for aborting on errors.
   */
  MultiRecordCaseData m_state;

  DM4JDialog m_parentDialog;

  /**
   * Snapshot of the state's sequence ID mapping taken by savePriorState and written back by
   * restorePriorState on cancel; the next three fields do the same for the attribute, value and
   * single-metric settings.
   */
  String m_sequenceIDMapping;

  String m_attributeNameMapping;

  String m_valueMapping;

  boolean m_bSingleMetric;

  GridBagLayout gridBagLayout = new GridBagLayout();

  MultiLineLabel mlblStepDescription = new MultiLineLabel();

  MultiLineLabel mlblFormatHint = new MultiLineLabel();

  JLabel lblSequenceID = new JLabel();

  JComboBox comboSequenceID = new JComboBox();

  DefaultComboBoxModel sequenceIDModel;

  JLabel lblSequenceIDHint = new JLabel();

  JLabel lblAttribute = new JLabel();

  JComboBox comboAttribute = new JComboBox();

  DefaultComboBoxModel attributeModel;

  JLabel lblAttributeHint = new JLabel();

  JLabel lblValue = new JLabel();

  JComboBox comboValue = new JComboBox();

  DefaultComboBoxModel valueModel;

  JLabel lblValueHint = new JLabel();

  JCheckBox chkBoxSingleMetric = new JCheckBox();

  JLabel lblSingleMetric = new JLabel();

  /**
   * Set for the whole of loadSequenceIDCombo so that action events the combo fires while its model
   * is replaced and its selection is set do not reach comboSequenceID_actionPerformed; the next
   * two flags do the same for the attribute and value combos.
   */
  boolean m_ignoreSequenceIDComboEvent = false;

  boolean m_ignoreAttributeComboEvent = false;

  boolean m_ignoreValueComboEvent = false;

  /**
   * When true, the sequence ID and value combos only offer numeric columns
   * and the attribute combo only offers string columns.
   */
  boolean m_restrictTxnDataTypes = false;

  /**
   * Uses no type restriction, so all three combos list columns holding either strings or numbers.
   */
  public MRCFormatPanel(DM4JDialog parent, MultiRecordCaseData state) throws Exception
  {
    try
    {
      m_restrictTxnDataTypes = false;
      createDialog(parent, state);
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Passing true limits the sequence ID and value combos to numeric columns and the attribute
   * combo to string columns; the flag must be set before createDialog, because loading the combos
   * reads it.
   */
  public MRCFormatPanel(DM4JDialog parent, MultiRecordCaseData state, boolean i_restrictTxnDataTypes) throws Exception
  {
    try
    {
      m_restrictTxnDataTypes = i_restrictTxnDataTypes;
      createDialog(parent, state);
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  protected void createDialog(DM4JDialog parent, MultiRecordCaseData state) throws Exception
  {
    try
    {
      // Parent and state are stored before jbInit, because jbInit registers a listener on the
      // parent and loads the combos from the state.
      m_parentDialog = parent;
      m_state = state;
      jbInit();
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  private void jbInit() throws Exception
  {
    int i = 0;

    mlblStepDescription.setText(ResourceUtilities.getUILabel("MRC_FORMAT_DESCRIPTION"));
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    mlblStepDescription.setPreferredRows(9);
    mlblStepDescription.setMinimumRows(9);
    // Rows are counted by i: a label shares its row with the control after it, and the
    // post-increment on each control and hint moves on to the next row.
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, i++, 0, 2, 1, 1);

    lblSequenceID.setText(ResourceUtilities.getUILabel("MRC_FORMAT_SEQUENCE_ID"));
    lblSequenceID.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("MRC_FORMAT_SEQUENCE_ID"));
    lblSequenceID.setLabelFor(comboSequenceID);
    addComponent(lblSequenceID, GriddedPanel.COL1_LABEL, i, 0);

    comboSequenceID.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        comboSequenceID_actionPerformed(e);
      }
    });
    addFilledComponent(comboSequenceID, GriddedPanel.COL_VALUE, i++, 1);

    lblSequenceIDHint.setText(ResourceUtilities.getUILabel("MRC_FORMAT_HINT_SEQUENCE_ID"));
    addComponent(lblSequenceIDHint, GriddedPanel.COL_VALUE_BOTTOM_HINT, i++, 1);

    lblAttribute.setText(ResourceUtilities.getUILabel("MRC_FORMAT_ATTRIBUTE_NAME"));
    lblAttribute.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("MRC_FORMAT_ATTRIBUTE_NAME"));
    lblAttribute.setLabelFor(comboAttribute);
    addComponent(lblAttribute, GriddedPanel.COL1_LABEL, i, 0);

    comboAttribute.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        comboAttribute_actionPerformed(e);
      }
    });
    addFilledComponent(comboAttribute, GriddedPanel.COL_VALUE, i++, 1);

    lblAttributeHint.setText(ResourceUtilities.getUILabel("MRC_FORMAT_HINT_ATTRIBUTE_NAME"));
    addComponent(lblAttributeHint, GriddedPanel.COL_VALUE_BOTTOM_HINT, i++, 1);

    lblValue.setText(ResourceUtilities.getUILabel("MRC_FORMAT_VALUE"));
    lblValue.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("MRC_FORMAT_VALUE"));
    lblValue.setLabelFor(comboValue);
    addComponent(lblValue, GriddedPanel.COL1_LABEL, i, 0);

    comboValue.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        comboValue_actionPerformed(e);
      }
    });
    addFilledComponent(comboValue, GriddedPanel.COL_VALUE, i++, 1);

    lblValueHint.setText(ResourceUtilities.getUILabel("MRC_FORMAT_HINT_VALUE"));
    addComponent(lblValueHint, GriddedPanel.COL_VALUE_BOTTOM_HINT, i++, 1);

    lblSingleMetric.setText(ResourceUtilities.getUILabel("MRC_FORMAT_SINGLE_METRIC"));
    lblSingleMetric.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("MRC_FORMAT_SINGLE_METRIC"));
    lblSingleMetric.setLabelFor(chkBoxSingleMetric);

    chkBoxSingleMetric.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        chkBoxSingleMetric_actionPerformed(e);
      }
    });

    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout());
    panel.add(chkBoxSingleMetric);
    panel.add(lblSingleMetric);

    // The checkbox and its label go together in a flow panel placed in the value column of the
    // final row.
    addComponent(panel, GriddedPanel.COL1_LABEL, i, 1);

    setPreferredSize(new JComponent[] { comboSequenceID, comboAttribute, comboValue }, 260, 20);

    addOKHelpCancelListeners();

    // The snapshot is taken first so cancel can restore the mappings as they were before this
    // panel touched them; loadState then takes a second snapshot after loading.
    savePriorState();
    loadState();
  }

  /**
   * Each combo load silences its own listener, so defaults picked here are not written into the
   * state; the closing snapshot records the state as it stands after loading.
   */
  protected void loadState()
  {
    loadSequenceIDCombo();
    loadAttributeCombo();
    loadValueCombo();
    loadCheckBox();
    savePriorState();
  }

  protected void savePriorState()
  {
    m_sequenceIDMapping = m_state.getSequenceIDMapping();
    m_attributeNameMapping = m_state.getAttributeNameMapping();
    m_valueMapping = m_state.getValueMapping();
    m_bSingleMetric = m_state.isSingleMetric();
  }

  protected void restorePriorState()
  {
    m_state.setSequenceIDMapping(m_sequenceIDMapping);
    m_state.setAttributeNameMapping(m_attributeNameMapping);
    m_state.setValueMapping(m_valueMapping);
    m_state.setSingleMetric(m_bSingleMetric);
  }

  /**
   * Reads each combo's item at its selected index. DefaultComboBoxModel returns null for index -1,
   * so a selected item that is not in the list, such as a saved mapping missing from the current
   * columns, is stored as null.
   */
  protected void processUserInput()
  {
    m_state.setSequenceIDMapping((String) comboSequenceID.getItemAt(comboSequenceID.getSelectedIndex()));
    m_state.setAttributeNameMapping((String) comboAttribute.getItemAt(comboAttribute.getSelectedIndex()));
    m_state.setValueMapping((String) comboValue.getItemAt(comboValue.getSelectedIndex()));
    m_state.setSingleMetric(chkBoxSingleMetric.isSelected());
  }

  /**
   * This listener on the parent dialog is the only way the panel learns of the ok and cancel
   * commands.
   */
  protected void addOKHelpCancelListeners()
  {
    m_parentDialog.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        m_parentDialog_actionPerformed(evt);
      }
    });
  }

  protected void m_parentDialog_actionPerformed(ActionEvent evt)
  {
    String command = evt.getActionCommand();

    // On ok the selections are copied into the state, and the result of the state's mapping
    // validation is handed to DialogUtilities together with the event and dialog; any exception
    // aborts the wizard through doAbortCancel.
    if ("ok" == command)
    {
      Exception ex = null;

      try
      {
        processUserInput();
        DialogUtilities.displayValidations(m_state.validateMultipleRecordCaseMapping(), (DM4JEvent) evt, m_parentDialog);

      }
      catch (Exception e)
      {
        m_state.getparentWizardState().doAbortCancel(e);
      }
    }
    else
    {
      // Cancel puts the snapshot back, undoing mapping changes the combo listeners wrote while the
      // dialog was open.
      if ("cancel" == command)
      {
        restorePriorState();
      }
    }
  }

  protected void butSelectSequenceID_actionPerformed(ActionEvent e)
  {
    try
    {
      StringBuffer selectedColumns = new StringBuffer();

      if (selectedColumns.length() != 0)
      {
        m_state.setSequenceIDMapping(selectedColumns.toString());
      }
    }
    catch (Exception ex)
    {
      // Handle generic exception
      m_state.getparentWizardState().doAbortCancel(ex);
    }
  }

  /**
   * The checkbox does not write the state itself; that happens in processUserInput. Here it marks
   * the data usage step unloaded or, if the wizard has no such step, the settings step, so that
   * step is rebuilt against the new setting.
   */
  protected void chkBoxSingleMetric_actionPerformed(ActionEvent e)
  {
    // upon chkBoxSingleMetric's state change update the states
    WizardStepState s = m_state.getparentWizardState().getStep(StepType.DATA_USAGE_STEP);
    if (s != null)
    {
      s.setState(StepStateType.UNLOADED);
    }
    else
    {
      // we are unloading settings step to ensure that it always recreates.
      s = m_state.getparentWizardState().getStep(StepType.SETTING_STEP);
      if (s != null)
      {
        s.setState(StepStateType.UNLOADED);
      }
    }
  }

  /**
   * Writes the combo's current item straight into the state's value mapping unless loadValueCombo
   * is running; any error aborts the wizard.
   */
  protected void comboValue_actionPerformed(ActionEvent e)
  {
    try
    {
      if (!m_ignoreValueComboEvent)
      {
        JComboBox source = (JComboBox) e.getSource();
        DefaultComboBoxModel model = (DefaultComboBoxModel) source.getModel();
        String objectSelected = (String) model.getSelectedItem();
        String objectSelected1 = (String) source.getSelectedItem();

        m_state.setValueMapping(objectSelected1);
      }
    }
    catch (Exception ex)
    {
      // Handle generic exception
      m_state.getparentWizardState().doAbortCancel(ex);
    }
  }

  /**
   * Same pattern as the value combo, writing the attribute name mapping.
   */
  protected void comboAttribute_actionPerformed(ActionEvent e)
  {
    try
    {
      if (!m_ignoreAttributeComboEvent)
      {
        JComboBox source = (JComboBox) e.getSource();
        DefaultComboBoxModel model = (DefaultComboBoxModel) source.getModel();
        String objectSelected = (String) model.getSelectedItem();
        String objectSelected1 = (String) source.getSelectedItem();

        m_state.setAttributeNameMapping(objectSelected1);
      }
    }
    catch (Exception ex)
    {
      // Handle generic exception
      m_state.getparentWizardState().doAbortCancel(ex);
    }
  }

  /**
   * Same pattern, writing the sequence ID mapping.
   */
  protected void comboSequenceID_actionPerformed(ActionEvent e)
  {
    try
    {
      if (!m_ignoreSequenceIDComboEvent)
      {
        JComboBox source = (JComboBox) e.getSource();
        DefaultComboBoxModel model = (DefaultComboBoxModel) source.getModel();
        String objectSelected = (String) model.getSelectedItem();
        String objectSelected1 = (String) source.getSelectedItem();

        m_state.setSequenceIDMapping(objectSelected1);
      }
    }
    catch (Exception ex)
    {
      // Handle generic exception
      m_state.getparentWizardState().doAbortCancel(ex);
    }
  }

  /**
   * The model comes from numeric columns when restricted, otherwise from string and numeric
   * columns. A non-empty saved mapping is selected. An empty one means no mapping yet, so the
   * first column is chosen and editing is turned off. This assumes the mapping getter returns a
   * non-null string.
   */
  protected void loadSequenceIDCombo()
  {
    m_ignoreSequenceIDComboEvent = true;// silence event from combo

    if (m_restrictTxnDataTypes) // only allow numbers in txn panels
    {
      sequenceIDModel = new DefaultComboBoxModel(m_state.getColumnNamesContainingNumbers());
    }
    else
    {
      sequenceIDModel = new DefaultComboBoxModel(m_state.getColumnNamesContainingStringsAndNumbers());
    }

    // set the selected item before binding the model to the editor
    if (m_state.getSequenceIDMapping().length() != 0)
    {
      sequenceIDModel.setSelectedItem(m_state.getSequenceIDMapping());
    }
    else if (sequenceIDModel.getSize() > 0)
    {
      sequenceIDModel.setSelectedItem(sequenceIDModel.getElementAt(0));
      comboSequenceID.setEditable(false);
    }

    // bind the model to the editor, so the control and the model are linked
    comboSequenceID.setModel(sequenceIDModel);

    // set the selected item after binding the model to the editor
    if (m_state.getSequenceIDMapping().length() != 0)
    {
      // JComboBox.setSelectedItem fires an action event, which is why the ignore flag stays set
      // until the end of this method.
      comboSequenceID.setSelectedItem(m_state.getSequenceIDMapping());
    }
    else if (sequenceIDModel.getSize() > 0)
    {
      sequenceIDModel.setSelectedItem(sequenceIDModel.getElementAt(0));
      comboSequenceID.setEditable(false);
    }

    // Listening is re-enabled only after the model and its selection are fully in place.
    m_ignoreSequenceIDComboEvent = false;
  }

  /**
   * Same steps as the sequence ID combo, except that the restricted list holds string columns.
   */
  protected void loadAttributeCombo()
  {
    m_ignoreAttributeComboEvent = true;// silence event from combo

    if (m_restrictTxnDataTypes)// allow only string data types
    {
      attributeModel = new DefaultComboBoxModel(m_state.getColumnNamesContainingStrings());
    }
    else
    {
      attributeModel = new DefaultComboBoxModel(m_state.getColumnNamesContainingStringsAndNumbers());
    }

    // set the selected item before binding the model to the editor
    if (m_state.getAttributeNameMapping().length() != 0)
    {
      attributeModel.setSelectedItem(m_state.getAttributeNameMapping());
    }
    else if (attributeModel.getSize() > 0)
    {
      attributeModel.setSelectedItem(attributeModel.getElementAt(0));
      comboAttribute.setEditable(false);
    }

    // bind the model to the editor, so the control and the model are linked
    comboAttribute.setModel(attributeModel);

    // set the selected item after binding the model to the editor
    if (m_state.getAttributeNameMapping().length() != 0)
    {
      comboAttribute.setSelectedItem(m_state.getAttributeNameMapping());
    }
    else if (attributeModel.getSize() > 0)
    {
      attributeModel.setSelectedItem(attributeModel.getElementAt(0));
      comboAttribute.setEditable(false);
    }

    m_ignoreAttributeComboEvent = false;
  }

  protected void loadCheckBox()
  {
    chkBoxSingleMetric.setSelected(m_state.isSingleMetric());
  }

  /**
   * Same steps as the sequence ID combo with the numeric restriction, except for how the default
   * is chosen.
   */
  protected void loadValueCombo()
  {
    m_ignoreValueComboEvent = true;// silence event from combo

    if (m_restrictTxnDataTypes) // only allow numeric data types
    {
      valueModel = new DefaultComboBoxModel(m_state.getColumnNamesContainingNumbers());
    }
    else
    {
      valueModel = new DefaultComboBoxModel(m_state.getColumnNamesContainingStringsAndNumbers());
    }

    // set the selected item before binding the model to the editor
    if (m_state.getValueMapping().length() != 0)
    {
      valueModel.setSelectedItem(m_state.getValueMapping());
    }
    else if (valueModel.getSize() > 0)
    {
      // The default is the second column when there are at least two. For example, unrestricted
      // columns [ID, ITEM, QTY] give ID as the sequence ID default but ITEM for the value. With a
      // single column it falls back to index 0.
      if (valueModel.getSize() > 1)
        valueModel.setSelectedItem(valueModel.getElementAt(1));
      else
        valueModel.setSelectedItem(valueModel.getElementAt(0));
      comboValue.setEditable(false);
    }

    // bind the model to the editor, so the control and the model are linked
    comboValue.setModel(valueModel);

    // set the selected item after binding the model to the editor
    if (m_state.getValueMapping().length() != 0)
    {
      comboValue.setSelectedItem(m_state.getValueMapping());
    }
    else if (valueModel.getSize() > 0)
    {
      if (valueModel.getSize() > 1)
        valueModel.setSelectedItem(valueModel.getElementAt(1));
      else
        valueModel.setSelectedItem(valueModel.getElementAt(0));
      comboValue.setEditable(false);
    }

    m_ignoreValueComboEvent = false;
  }
}
