/*
 * Model-selection step for a regression wizard: it fetches the chosen model through the JDM
 * connection, and when the parent wizard is a regression apply wizard it lets the apply loader
 * fill the step on load and refresh of an existing wizard.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import javax.datamining.NamedObject;
import javax.datamining.base.Model;

import oracle.dmt.dm4j.wizard.director.minings.RegressionModelApplyLoader;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class RegressionModelState extends ModelState
{
  private StringBuffer m_targetDataType;
  private StringBuffer m_targetAttributeName;
  protected int        m_numberOfPriors;
  
  public RegressionModelState(WizardState parent,
                              String      title,
                              StepType    step)
  {
    super(parent,title,step);
    m_targetDataType= new StringBuffer();
    m_targetAttributeName= new StringBuffer();
 
    m_numberOfPriors= 0;
  }


  /**
   * The selected name is upper-cased before lookup, so "myModel" is fetched as "MYMODEL".
   */
  public Model restoreModel() throws Exception
  {
    return((Model)getparentWizardState().getJDMConnection().
           retrieveObject(getSelectedModelName().toUpperCase(),
           NamedObject.model));
  }


  protected void loadOld() throws Exception
  {
    super.loadOld();
    performLoadOld();
  }


  /**
   * Resolved by name on first use and then cached.
   */
  private static Class regressionModelApplyStateClass;
  protected void performLoadOld() throws Exception
  {
    if (regressionModelApplyStateClass == null) {
      regressionModelApplyStateClass = classForName("oracle.dmt.dm4j.wizard.state.minings.RegressionModelApplyState");
    }
    // The loader cast is made only for apply wizards; other parent wizards skip the build.
    if (regressionModelApplyStateClass.isInstance(getparentWizardState()))
    {
      ((RegressionModelApplyLoader)getparentWizardState().getMiningLoader()).buildModel(this);     
    }
  }


  protected void loadNew() throws Exception
  {
    super.loadNew();
  }

  protected void refreshOld() throws Exception
  {
    super.refreshOld();
    performLoadOld();
  }

  protected void refreshNew() throws Exception
  {
    super.refreshNew();
  }

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked Error, so callers need no
   * catch.
   */
  static Class classForName(String className)
  {
    try 
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) 
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
