package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import javax.datamining.NamedObject;
import javax.datamining.base.Model;

import oracle.dmt.dm4j.wizard.director.minings.FeatureExtractionModelApplyLoader;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionModel;

/**
 * A data mining wizard model state.
 * <br>
 */
public class FeatureExtractionModelState
  extends ModelState
{
  /**
   * Never null: starts empty and the setter replaces it, so the getter returns "" when no type has
   * been set.
   */
  private StringBuffer m_targetDataType = new StringBuffer();
  private StringBuffer m_targetAttributeName = new StringBuffer();
  protected int m_numberOfPriors = 0;
  static Class featureExtractionModelApplyStateClass;
  
  /**
     * FeatureExtractionModelState constructor.
     * <br>
     * @param parentState wizard state parent of this state.
     * @param stateID the state identifier.
     * @param stateType the state type.
     */
  public FeatureExtractionModelState( WizardState parentState, 
    String stateID, StepType stateType)
  {
    super(parentState, stateID, stateType);
  }
  
  /**
     * Get selected model object
     * @return selected model.
     * @exception Exception if there is an error restoring a model that has 
     * already been saved explicitly in Oracle Database.
     */
  public Model restoreModel() throws Exception
  {
    // The name is upper-cased before lookup, so a model picked as "myModel" is fetched as
    // "MYMODEL".
    return (Model)getparentWizardState().getJDMConnection().
                           retrieveObject(getSelectedModelName().toUpperCase(),NamedObject.model);
  }
  /**
     * Get target attribute data type.
     * @return target attribute data type.
     */
  public String getTargetAttributeDataType()
  {
    return m_targetDataType.toString();
  }
  
  /**
     * Set target attribute data type.
     * @param targetAttributeDataType the target attribute data type
     */
  public void setTargetAttributeDataType(String targetAttributeDataType)
  {
    // Passing null throws NullPointerException from the StringBuffer constructor, so callers must
    // pass a string.
    m_targetDataType = new StringBuffer(targetAttributeDataType);
  }
  
  /**
     * Get target attribute name.
     * @return name of the target attribute.
     */
  public String getTargetAttributeName()
  {
    return m_targetAttributeName.toString();
  }
  
  /**
     * Set target attribute name.
     * @param targetAttributeName name of the target attribute.
     */
  public void setTargetAttributeName(String targetAttributeName)
  {
    m_targetAttributeName = new StringBuffer(targetAttributeName);
  }
  
  /**
     * Opens  the state in WizardState as an existing state. 
     * @throws Exception if model contents cannot be loaded.
     */
  protected void loadOld() throws Exception
  {
    super.loadOld();
    // Runs after the superclass load, so the model selected there is in place before an apply
    // wizard's loader builds from this state.
    performLoadOld();
  }
  protected void performLoadOld() throws Exception
  {
    // Resolved lazily and cached in a static field; the first call that finds it null does the
    // lookup.
    if (featureExtractionModelApplyStateClass == null) {
      featureExtractionModelApplyStateClass = classForName( "oracle.dmt.dm4j.wizard.state.minings.FeatureExtractionModelApplyState");
    }
    
    // only an apply wizard rebuilds the model through its loader
    if(featureExtractionModelApplyStateClass.isInstance(
    getparentWizardState()))
    ((FeatureExtractionModelApplyLoader)
    (getparentWizardState().getMiningLoader())).
    buildModel(this);
  }
  
  /**
     * Opens  the state in WizardState as a new state. 
     * @throws Exception if model contents cannot be loaded into the UI
     */
  protected void loadNew() throws Exception
  {
    super.loadNew();
  }
  
  /**
     * Opens this state  from a current state. 
     * @throws Exception if model contents cannot be loaded.
     */
  protected void refreshOld() throws Exception
  {
    super.refreshOld();
    // Refreshing an existing state repeats the same apply-only rebuild that loadOld performs.
    performLoadOld();
  }
  /**
     * Opens this state from a current state.
     * @throws Exception if model contents cannot be loaded into the UI.
     */
  protected void refreshNew() throws Exception
  {
    super.refreshNew();
  }
  
  /**
    * Performs post validation processing for AI Objects
    *  @param errorList a list of errors encountered during validation processing
    * that is filled in by this method
    * @return true if processing is successful.
    * @exception Exception if post validations fail.
    */
  public boolean postValidate( Vector errorList ) throws Exception
  {
    boolean postProcessingSuccessful = true;
    
    // A failure in the superclass stops processing before the feature count is read.
    if (!super.postValidate(errorList))
    {
      return false;
    }
    
    OraFeatureExtractionModel featureExtractionModel = 
      (OraFeatureExtractionModel) m_miningModel;
    if(featureExtractionModel != null)
    {
      // The prior count becomes the number of features in the trained model; if there is no model,
      // the previous count stays.
      m_numberOfPriors = featureExtractionModel.getFeatures().size();
    }
    
    return postProcessingSuccessful;
  }
  
  /**
     * Get the number of priors
     * @return the number of priors
     */
  public String getNumberOfPriors()
  {
    return Integer.toString(m_numberOfPriors);
  }
  /**
     * Get the number of priors
     * @return the number of priors
     */
  public int getNumberOfPriorsInteger()
  {
    return m_numberOfPriors;
  }
  /**
     * Set the number of priors
     * @param numberOfPriors number of priors of this model
     */
  public void setNumberOfPriors(String numberOfPriors)
  {
    // Throws NumberFormatException for null, empty or non-numeric input, and leaves the count
    // unchanged.
    m_numberOfPriors = Integer.parseInt(numberOfPriors);
  }
  
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class is rethrown as an Error, not a checked exception.
      throw new NoClassDefFoundError( e.getMessage());
    }
  }
}
