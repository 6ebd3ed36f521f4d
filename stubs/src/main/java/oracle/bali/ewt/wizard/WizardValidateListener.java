// Stand-in for the UI toolkit's wizard validate listener: asked to check a page's input when the wizard is about to leave it forward.
package oracle.bali.ewt.wizard;

import java.util.EventListener;

public interface WizardValidateListener extends EventListener
{
  public void wizardValidatePage(WizardEvent event);
}
