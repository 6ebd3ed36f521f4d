package oracle.dmt.dm4j.wizard.uicontrols;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.bali.ewt.text.NumberTextField;

/**
 * A number field that hands each new number to its owner as soon as the text changes, so the
 * owner's state always holds what the field shows. Text that is no number (an empty field, a
 * lone minus sign) is not handed on.
 */
public class CustomNumberTextField extends NumberTextField
{
  private UpdatableTextField m_owner;
  private int m_componentID;

  /**
   * @param owner told of each new number
   * @param componentID passed to the owner with each number, to tell the fields apart
   */
  public CustomNumberTextField(UpdatableTextField owner, int componentID)
  {
    super();
    m_owner = owner;
    m_componentID = componentID;
    // Both insertions and removals change the text, so each one re-reads the number and hands it
    // on.
    getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        numberChanged();
      }

      public void removeUpdate(DocumentEvent e)
      {
        numberChanged();
      }

      // Attribute changes leave the text as it is, so no number is handed on.
      public void changedUpdate(DocumentEvent e)
      {
      }
    });
  }


  private void numberChanged()
  {
    if (m_owner == null)
      return;
    Number number;
    try
    {
      // Text that is only part of a number may throw; it is skipped so typing can go on.
      number = getNumber();
    }
    catch (RuntimeException e)
    {
      return;
    }
    // A null number, such as from an empty field, leaves the owner's last number in place.
    if (number != null)
      m_owner.updateNumber(number, m_componentID);
  }
}
