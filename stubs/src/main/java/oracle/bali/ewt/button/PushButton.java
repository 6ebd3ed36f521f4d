// Stand-in for the UI toolkit's push button: a plain Swing button.
package oracle.bali.ewt.button;

import javax.swing.JButton;

public class PushButton extends JButton
{
  public PushButton()
  {
    super();
  }

  public PushButton(String text)
  {
    super(text);
  }
}
