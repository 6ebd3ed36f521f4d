/*
 * Hides or shows the categorical discretization pages of the parent wizard. The load, refresh and
 * validate hooks are empty and preload always returns true, so enablePage carries all of the
 * behavior.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class CatDiscretizationState extends WizardStepState
{
  private boolean m_hidePage = true; 
  // DM4JPage class, loaded lazily by name
  static Class classDM4JPage;
  public CatDiscretizationState(WizardState parent,String resID,StepType type)
  {
    super(parent,resID,type);
  }
/**
 * Pass parent,resID,type, and optional hidePage parameter
 */
  public CatDiscretizationState(WizardState parent,String resID,StepType type,boolean hidePage)
  {
    super(parent,resID,type);
    m_hidePage = hidePage;
  }
  protected void refreshNew() throws Exception
  {
  }

  protected void refreshOld() throws Exception
  {
  }

  public boolean preload()  throws Exception { return true;}


  protected void loadOld() throws Exception
  {
  }
  protected void loadNew() throws Exception
  { 
  }
  public void validate(Vector validations) throws Exception
  {
  }  
  
  protected void enablePage(boolean onOff) 
  {
    BaseWizard w = getparentWizardState().getWizard();
    // The loop covers every page the wizard holds, so each CAT_DISC_STEP page is toggled if there
    // are several.
    int parentStepNum = w.getPageCount();
    // The class is resolved on the first call only and then reused by all instances through the
    // static field.
    if (classDM4JPage==null)
      classDM4JPage = loadClass("oracle.dmt.dm4j.wizard.steps.DM4JPage");
    DM4JPage lastDiscretizationPage = null;
    DM4JPage lastProfilePage = null;
    for (int i=0; i<parentStepNum;i++)
    {
      WizardPage p = w.getPageAt(i);  
      // Pages of other types are skipped before the cast below, so that cast cannot fail.
      if (classDM4JPage.isInstance(p))
      {
        DM4JPage dmPage = (DM4JPage)p;
        if (dmPage.getStepType().equals(StepType.CAT_DISC_STEP))  
        {
          dmPage.setEnabled(onOff); 
          dmPage.setVisible(onOff); 
          
        }
       
      }
    }
  }

  static Class loadClass(String f)
  {
    try
    {
      return Class.forName(f);
    } catch
    (ClassNotFoundException e)
    {
      // A missing class is rethrown as an Error, so enablePage callers need no checked exception
      // handling.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }   
}
