// Stand-in for the UI toolkit's wizard event: names the wizard and the page an event is about.
package oracle.bali.ewt.wizard;

import java.util.EventObject;

public class WizardEvent extends EventObject
{
  private WizardPage m_page;

  public WizardEvent(BaseWizard wizard, WizardPage page)
  {
    super(wizard);
    m_page = page;
  }

  public BaseWizard getWizard()
  {
    return (BaseWizard)getSource();
  }

  public WizardPage getPage()
  {
    return m_page;
  }
}
