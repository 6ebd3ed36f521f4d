/*
 * Extends the model step of classification wizards with the target attribute's name and data type
 * and a count of prior probabilities. Saved state is restored only for an apply wizard, where the
 * apply loader fills this step after the superclass load or refresh. The wizard type is found by
 * testing the parent against classes loaded by name, and restoreModel fetches the selected model
 * from the JDM connection.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import javax.datamining.NamedObject;
import javax.datamining.base.Model;

import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelApplyLoader;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class ClassificationModelState extends ModelState 
{
    /**
     * Both target fields start empty, so their getters return an empty string until a setter runs.
     */
    private StringBuffer m_targetDataType = new StringBuffer();
    private StringBuffer m_targetAttributeName = new StringBuffer();
    protected int m_numberOfPriors = 0;  // number of prior probabilities included.
  public ClassificationModelState(WizardState p,String resID,StepType type)
  {
    super(p,resID,type);
  }

  public Model restoreModel() throws Exception
  {   
         // The model is looked up under the upper-cased selected name, so names that differ only
         // in case retrieve the same model.
         return (Model)getparentWizardState().getJDMConnection().
                      retrieveObject(getSelectedModelName().toUpperCase(),
                                     NamedObject.model);
  } 

  /**
* Returns the data type of the target attribute.
* @see #setTargetAttributeDataType
* @returns The target attribute's data type.
*/
  public String getTargetAttributeDataType()
  {
   return m_targetDataType.toString();
  }
  
  /**
   * Sets the data type of the target attribute.
   * @see #getTargetAttributeDataType
   */

  public void setTargetAttributeDataType(String type)
  {   
    // A new buffer is built from the argument, and a null type throws NullPointerException from
    // the StringBuffer constructor.
    m_targetDataType = new StringBuffer(type);
  }
  
  /**
* Returns the name of the target attribute.
* @returns The target attribute's name.
* @see #setTargetAttributeName
*/ 
  public String getTargetAttributeName()
  {
    return m_targetAttributeName.toString();
  }
 
  /**
   * Sets the name of the target attribute.
   * @see #getTargetAttributeName
   */
  public void setTargetAttributeName(String name)
  {
   m_targetAttributeName = new StringBuffer(name);
  }

  protected void loadOld() throws Exception
  {
    super.loadOld();
    performLoadOld();
  }
    protected void performLoadOld() throws Exception
  {
   
    // Both classes are resolved once and cached in static fields that all instances share.
    if (classClassificationModelLiftState==null)
      classClassificationModelLiftState = loadClass("oracle.dmt.dm4j.wizard.state.minings.ClassificationModelLiftState");
    if (classClassificationModelApplyState==null)
      classClassificationModelApplyState = loadClass("oracle.dmt.dm4j.wizard.state.minings.ClassificationModelApplyState");
    
    WizardState w = getparentWizardState();
    boolean isLiftOrValidationState = classClassificationModelLiftState.isInstance(w);       
    boolean isApplyState = classClassificationModelApplyState.isInstance(w);
    
    if(isLiftOrValidationState) 
    {    
    }
    // Only in the apply wizard does the loader fill this step; for any other parent the step keeps
    // what the superclass load set.
    if(isApplyState) 
    {    
      ClassificationModelApplyLoader loader = (ClassificationModelApplyLoader)getparentWizardState().getMiningLoader();
      loader.buildModel(this);    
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
  public boolean postValidate(Vector validations) throws Exception
  {
    boolean ok=true;
    // A superclass failure returns false before the prior count is touched.
    if (!super.postValidate(validations))
      return false;
    //Init m_numberOfPriors
    m_numberOfPriors=0;
    return ok;
  }  
  
  public String getNumberOfPriors()
  {   
    return Integer.toString(m_numberOfPriors);
  }
  
  public int getNumberOfPriorsInteger()
  { 
    return m_numberOfPriors;
  }
  
  public void setNumberOfPriors(String numberPriors)
  {   
     // Integer.parseInt throws NumberFormatException for null or non-numeric text: "3" sets 3, but
     // "three" fails.
     m_numberOfPriors =  Integer.parseInt(numberPriors);
  }
   
  // Wizard state classes, loaded lazily by name
  static Class classClassificationModelLiftState;
  static Class classClassificationModelApplyState;
   static Class loadClass(String f)   
   {
      try
      {  
         return Class.forName(f);
      }
      catch (ClassNotFoundException e)
      {
         // A missing class surfaces as an Error instead of a checked exception.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }  
}
