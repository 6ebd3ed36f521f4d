package oracle.dmt.dm4j.wizard.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;

/**
 * Tells the user what the multiple-record case format of the data step means and lets him turn it
 * on or off; OK writes the choice into the data step. The case ID of such data is chosen in the
 * sequence ID step. The dialog is shown when it is created.
 */
public class MRCFormatDialog extends DM4JDialog
{
  /**
   * Fixed size; displayDialog packs only when no size is given.
   */
  private static final int WIDTH  = 450;
  private static final int HEIGHT = 260;

  private DataState m_state;
  private JCheckBox m_chkMultipleRecords = new JCheckBox();

  public MRCFormatDialog(JDialog parent, DataState state) throws Exception
  {
    super(parent, ResourceUtilities.getUILabel("MRC_FORMAT_DIALOG_TITLE"), 7);
    m_state = state;

    JPanel panel = new JPanel(new BorderLayout(0, 8));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JTextArea description = new JTextArea(ResourceUtilities.getUILabel("MRC_FORMAT_DESCRIPTION"));
    description.setEditable(false);
    description.setLineWrap(true);
    description.setWrapStyleWord(true);
    description.setOpaque(false);
    panel.add(description, BorderLayout.CENTER);
    m_chkMultipleRecords.setText(ResourceUtilities.getUILabel("MRC_FORMAT_MULTIPLE_RECORDS"));
    m_chkMultipleRecords.setMnemonic(ResourceUtilities.getUIMnemonic("MRC_FORMAT_MULTIPLE_RECORDS"));
    // The check box starts from the data step's current choice.
    m_chkMultipleRecords.setSelected(state.isMultipleRecordCaseFormat());
    panel.add(m_chkMultipleRecords, BorderLayout.SOUTH);
    setInitialFocus(m_chkMultipleRecords);

    // Only OK writes the choice; Cancel leaves the data step untouched.
    addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if ("ok" == e.getActionCommand())
          {
            m_state.setMultipleRecordCaseFormat(m_chkMultipleRecords.isSelected());
          }
        }
      });
    // The dialog is shown modal, so the constructor returns only after it closes. The listener
    // must therefore be registered before this call.
    DialogUtilities.displayDialog(this, panel, new Dimension(WIDTH, HEIGHT), "dm4j_wizard_mrc_format_html");
  }
}
