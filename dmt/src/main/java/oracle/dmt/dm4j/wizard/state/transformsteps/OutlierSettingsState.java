/*
 * Holds the outlier-treatment settings of a transform wizard step: lower and upper tail
 * percentages, explicit tail values and a sigma multiple, plus which of three validation modes
 * applies. When the wizard is launched from the activity guide with outlier options, the
 * constructor seeds the fields from those options, and the tail and sigma setters write changes
 * back so both stay in step. A setter that changes a value drops a VALIDATED step back to DIRTY.
 * postValidate then builds the output view from the name and data-usage steps under a progress bar
 * and caches the view definitions. getOriginalDataViewDefinition discards its cached definition
 * once the step is no longer VALIDATED.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.OutlierDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.OutlierViewDefinition;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.DiscretizeSettingsStateError;

public class OutlierSettingsState extends DiscretizationSettingsState
{
    // percentage of outlier values in lower tail
    protected double m_LowerPercent = 0;
    //percentage of outlier values in upper tail 
    protected double m_UpperPercent = 0;
    //outlier value for lower tail
    protected double m_LowerValue = 0; 
    //outlier value for upper tail
    protected double m_UpperValue = 0;
    // sigma multiple, used if validation type is SIGMA 
    protected double m_SigmaMultiple = 3; 
    
    /**
     * User-entered custom tail values. Unlike the other settings, they are not copied to or from
     * the options object, and no validation here checks them.
     */
    protected double m_CustomUpperValue = 0; 
    protected double m_CustomLowerValue = 0;

    /**
     * Select part of the view over the original data. postValidate sets it only when the view
     * result is an OutlierDiscretizeDataSource, and getOriginalDataViewDefinition clears it when
     * the step is not VALIDATED.
     */
    protected StringBuffer m_originalDataViewDefinition = null;

    /**
     * These mode codes equal the integers passed to and read from the options' validation type (0
     * percent, 1 value, 2 sigma), so the two convert one for one.
     */
    private static int PERCENT = 0;
    private static int VALUE = 1;
    private static int SIGMA = 2;
    
    /**
     * Starts at 0, which is PERCENT, as an int field default; the constructor or loadDefaults may
     * change it.
     */
    protected int m_nValidationType;
    
    /**
     * Set in postValidate from the data-usage step, and read there for the SQL of the sampled and
     * original outputs.
     */
    protected OutlierDiscretizeDataSource m_model;
    
    /**
     * Non-null only when the wizard was launched from the activity guide with outlier options;
     * every write-back to the activity depends on this check.
     */
    protected OutlierTreatmentStepOptions m_options = null;

    public OutlierSettingsState(WizardState wizardState, String sStepId, StepType stepType)
    {
        super(wizardState, sStepId, stepType);
        
        // Check if we are launched from the activity guide and if this is the right step.
        BrowserContext bc = wizardState.getBrowserContext();
        // Both conditions are needed: the launch point alone does not guarantee the options are of
        // the outlier type, and without the instanceof test the cast below could fail.
        if (bc.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE) && 
                bc.getOptions() instanceof OutlierTreatmentStepOptions) {
            m_options = (OutlierTreatmentStepOptions) bc.getOptions();
        }
        
        if (m_options != null) {
            m_LowerPercent = m_options.getLowerPercent();
            m_UpperPercent = m_options.getUpperPercent();
            m_LowerValue = m_options.getLowerValue();
            m_UpperValue = m_options.getUpperValue();
            m_SigmaMultiple = m_options.getSigmaMultiple();
            // Get the validation type from the options.
            if (m_options.getValidationType() == 0) {
                m_nValidationType = PERCENT;
            } else if (m_options.getValidationType() == 1) {
                m_nValidationType = VALUE;
            } else if (m_options.getValidationType() == 2) {    
                m_nValidationType = SIGMA;
            }   
        }
    }
    
    /**
     * Resets to sigma mode with a multiple of 3 and all tail bounds at 0; custom values and the
     * options object are left as they are.
     */
    protected void loadDefaults() {
        m_LowerPercent = 0;
        m_UpperPercent = 0;
        m_LowerValue = 0;
        m_UpperValue = 0;
        m_nValidationType = SIGMA;
        m_SigmaMultiple = 3;
    }
    
    /**
     * Each mode setter updates the local mode and, when options exist, stores the matching integer
     * code so the activity records the same choice.
     */
    public void setPercentValidation () {
        m_nValidationType = PERCENT;
        if (m_options != null) {
            m_options.setValidationType(0);
        }
    }
    
    public void setValueValidation () {
        m_nValidationType = VALUE;
        if (m_options != null) {
            m_options.setValidationType(1);
        }
    }
    
    public void setSigmaValidation () {
        m_nValidationType = SIGMA;
        if (m_options != null) {
            m_options.setValidationType(2);
        }
    }
    
    public boolean postValidate(Vector errorVector) throws Exception {
        boolean retVal = true;
       
        // Reads sibling steps from the parent wizard; the casts assume the name step is a
        // DiscretizationViewNameState and the data-usage step is an OutlierDataUsageState.
        DiscretizationViewNameState nameState = (DiscretizationViewNameState)
            getparentWizardState().getStep(StepType.NAME_STEP);
      
        m_model = ((OutlierDataUsageState)getparentWizardState().getStep
                (StepType.DATA_USAGE_STEP)).getNumericModel();
        
        Object viewObj=null;
        try {
            // Builds a schema-qualified name with both parts in double quotes, so user U and view
            // V give "U"."V" and keep their case as given.
            String outViewName = "\"" + DM4JConnectionManager.getUser() + "\".";
            outViewName = outViewName + "\"" + nameState.getViewName() + "\"";

            OutlierViewDefinition viewDef1 = new OutlierViewDefinition(m_model, outViewName);
            
            ProgressBar progGetColumns = new ProgressBar(BrowserFrame.getMainFrame(),
                    ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_TITLE"), 
                    viewDef1, true);
            // The view definition reports progress into the bar, and start runs the work with the
            // dialog open. The outcome is read afterwards from the definition's exception and the
            // bar's cancel flag.
            viewDef1.setProgressBar(progGetColumns);
            
            progGetColumns.start(ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_TITLE"),
                    ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_DESC"));

            // An exception takes priority over a cancel: the step goes DIRTY, the wizard is
            // aborted with that exception, and false is returned.
            if (viewDef1.getException() != null)
            {
                setState(StepStateType.DIRTY);
                retVal = false;
                
                getparentWizardState().doAbortCancel(viewDef1.getException());
            }
            else if (progGetColumns.hasUserCancelled())
            {
                setState(StepStateType.DIRTY);
                retVal = false;
            }
            else
            {
                // State is set to VALIDATED before the definitions are extracted, so
                // getOriginalDataViewDefinition keeps what is cached below.
                setState(StepStateType.VALIDATED);

                // once finish is successful create viewDefinition

                if (viewDef1.getView() instanceof OutlierDiscretizeDataSource) {
                    // for a step of an activity the data source keeps the views of the sampled
                    // and of the original data
                    String sql = m_model.getSampledOutputCDS().getSQLCaseQuery().toString();
                    // Keeps only the text from the first " AS SELECT " on, so CREATE VIEW v AS
                    // SELECT a FROM t becomes " AS SELECT a FROM t". The SQL must contain that
                    // marker, because indexOf would give -1 and substring would throw.
                    m_viewDefinition = new StringBuffer(sql.substring(sql.indexOf(" AS SELECT ")));
                    sql = m_model.getOriginalOutputCDS().getSQLCaseQuery().toString();
                    m_originalDataViewDefinition = new StringBuffer(sql.substring(sql.indexOf(" AS SELECT ")));
                    // Returns early, so the original-data location is not appended in this branch.
                    return retVal;
                }
                // Otherwise the view is expected to be a StringBuffer holding the generated SQL.
                StringBuffer viewDefBuff = (StringBuffer)viewDef1.getView();
                
                int idx = viewDefBuff.indexOf(" AS SELECT ");
                m_viewDefinition = new StringBuffer(viewDefBuff.substring(idx));
                // The original data location is appended unless the model is transactional and not
                // single-metric, in which case nothing is appended.
                m_viewDefinition.append(m_model.isTransactional() && !m_model.isSingleMetric() ?
                        "" : m_model.getOriginalDataLocation());
            }
        } catch (Throwable e) {
            throw e;
        }
        return retVal;
    }

    public void validateValues(Vector errorVector) throws Exception {
        //validate values based on selection of percentage/value
        if (m_nValidationType == PERCENT) {
            validateTailPercentValue(errorVector);
        } else if (m_nValidationType == SIGMA) {
            validateSigmaValue(errorVector);
        } else if (m_nValidationType == VALUE) { 
           validateTailValues(errorVector);
        }    
    }

    public void validateTailValues (Vector errorVector) throws Exception {

        try {
            // The lower value must be strictly below the upper one, so the defaults of 0 and 0
            // fail until the user changes them.
            if (m_LowerValue >= m_UpperValue) {
                errorVector.add(new StateValidation(DiscretizeSettingsStateError.
                        OUTLIER_INVALID_LOWER_UPPER_TAIL_VALUE));
            }
        } catch (Exception e) {
            errorVector.add(new StateValidation(DiscretizeSettingsStateError.
                    OUTLIER_INVALID_TAIL_VALUE_EXCEPTION));
        }
    }

    public void validateSigmaValue (Vector errorVector) throws Exception {

        try {
            // The accepted range is above 0 up to 5 inclusive: 3 and 5 pass, while 0 and 5.5 add
            // an error.
            if (m_SigmaMultiple > 5 || m_SigmaMultiple <= 0) {
                errorVector.add(new StateValidation(DiscretizeSettingsStateError.
                        OUTLIER_INVALID_SIGMA_MULTIPLE_VALUE));
            }
        } catch (Exception e) {
            errorVector.add(new StateValidation(DiscretizeSettingsStateError.
                    OUTLIER_INVALID_SIGMA_MULTIPLE_VALUE_EXCEPTION));
        }
    }
    
    /**
     * Like the other setters, this acts only on a changed value. It drops a VALIDATED step to
     * DIRTY so postValidate must run again, then stores the value and mirrors it into the options
     * when present.
     */
    public void setSigmaMultiple(double nSigmaMultiple) {
        if (nSigmaMultiple != m_SigmaMultiple) {
            if (getState() == StepStateType.VALIDATED) {
                setState(StepStateType.DIRTY);
            } 
            m_SigmaMultiple = nSigmaMultiple;
            if (m_options != null) {
                m_options.setSigmaMultiple(m_SigmaMultiple);
            }
        }
    }
    
    public double getSigmaMultiple() {
        return m_SigmaMultiple;
    } 

    public void validateTailPercentValue(Vector errorVector) throws Exception {
       
        
        try {    
            // Test boundaries before adding the values.
            if (m_LowerPercent < 0 ||
                m_LowerPercent >= 100) {    
                errorVector.add(new StateValidation(DiscretizeSettingsStateError.
                        OUTLIER_INVALID_LOWER_TAIL_PERCENTAGE));
            
            } else if (m_UpperPercent < 0 ||
                m_UpperPercent >= 100) {    
                errorVector.add(new StateValidation(DiscretizeSettingsStateError.
                        OUTLIER_INVALID_UPPER_TAIL_PERCENTAGE));
            
            } else if ((m_UpperPercent + m_LowerPercent) >= 100) {
                errorVector.add(new StateValidation(DiscretizeSettingsStateError.
                        OUTLIER_INVALID_LOWER_UPPER_TAIL_PERCENTAGE));
            }
        } catch (Exception e) {
            errorVector.add(new StateValidation(DiscretizeSettingsStateError.
                    OUTLIER_INVALID_TAIL_PERCENTAGE_EXCEPTION));
        }
    }
    
    public void setLowerTailPercent(double fLowerPercent) {
        if (fLowerPercent != m_LowerPercent) {
            if (getState() == StepStateType.VALIDATED) {
                setState(StepStateType.DIRTY);
            }
            m_LowerPercent = fLowerPercent;
            if (m_options != null) {
                m_options.setLowerPercent(m_LowerPercent);
            }
        }
    }

    public double getLowerTailPercent() {
        return m_LowerPercent;
    }    
    
    public void setUpperTailPercent(double fUpperPercent) {
        if (fUpperPercent != m_UpperPercent) {
            if (getState() == StepStateType.VALIDATED) {
                setState(StepStateType.DIRTY);
            }
            m_UpperPercent = fUpperPercent;
            if (m_options != null) {
                m_options.setUpperPercent(m_UpperPercent);
            }
        }
    }

    public double getUpperTailPercent() {
        return m_UpperPercent;
    }
    
    public void setLowerTailValue(double fLowerValue) {
        if (fLowerValue != m_LowerValue) {
            if (getState() == StepStateType.VALIDATED) {
                setState(StepStateType.DIRTY);
            }
            m_LowerValue = fLowerValue;
            if (m_options != null) {
                m_options.setLowerValue(m_LowerValue);
            }
        }
    }

    public double getLowerTailValue() {
        return m_LowerValue;
    }    
    
    public void setUpperTailValue(double fUpperValue) {
        if (fUpperValue != m_UpperValue) {
            if (getState() == StepStateType.VALIDATED) {
                setState(StepStateType.DIRTY);
            }
            m_UpperValue = fUpperValue;
            if (m_options != null) {
                m_options.setUpperValue(m_UpperValue);
            }
        }
    }
    
    public double getUpperTailValue() {
        return m_UpperValue;
    }
    
    /**
     * Marks the step dirty like the other setters, but the value is not mirrored into the options.
     */
    public void setCustomLowerTailValue(double fInput) {
        if (fInput != m_CustomLowerValue) {
            if (getState() == StepStateType.VALIDATED) {
                setState(StepStateType.DIRTY);
            }
            m_CustomLowerValue = fInput;
        }
    }
    
    public double getCustomLowerTailValue() {
        return m_CustomLowerValue;
    }
    
    public void setCustomUpperTailValue(double fInput) {
        if (fInput != m_CustomUpperValue) {
            if (getState() == StepStateType.VALIDATED) {
                setState(StepStateType.DIRTY);
            }
            m_CustomUpperValue = fInput;
        }
    }
    
    public double getCustomUpperTailValue() {
        return m_CustomUpperValue;
    }
    
    /**
     * This step exposes no input or output data structure; both getters return null.
     */
    public ComplexDataStructure getInputCDS() {
        return null;
    }
    
    public ComplexDataStructure getOutputCDS() {
        return null;
    }

    
    public StringBuffer getOriginalDataViewDefinition() {
        // Discards the cached definition once a setter has made the step DIRTY. The buffer is
        // emptied first, so holders of the same object also see it empty, and callers get null
        // until postValidate succeeds again.
        if ((m_originalDataViewDefinition != null) &&
                (getState() != StepStateType.VALIDATED)) {
                m_originalDataViewDefinition.setLength(0);
                m_originalDataViewDefinition = null;
        }
        return m_originalDataViewDefinition;
    }
    
}
