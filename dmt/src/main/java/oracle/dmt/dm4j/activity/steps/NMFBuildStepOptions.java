package oracle.dmt.dm4j.activity.steps;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.CDSLDSDataSource;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.NMFAlgorithmStateError;

/**
 * Holds the settings for the NMF Build step
 */
public class NMFBuildStepOptions extends BuildStepOptions
{

  private Integer      numOfFeatures;
  private Integer      maxNumberOfIterations;
  private Double      minConvergenceTolerance;
  
  private Long randomSeed;
  
  /**
  * Empty constructor.
  *
  */
  public NMFBuildStepOptions()
  {
  }


  /**
   * Copies only the four NMF fields; settings held by BuildStepOptions are not copied here.
   */
  public NMFBuildStepOptions(NMFBuildStepOptions master)
  {
    //copy constructor
    this.init (
          master.getNumOfFeatures(),
          master.getMaxNumberOfIterations(),
          master.getMinConvergenceTolerance(),
          master.getRandomSeed() );
    
  }

  /**
   * The activity type is ignored: defaults are 50 iterations, tolerance 0.05, and no feature count
   * or random seed.
   */
  public void init(ActivityType at)
  {
    init(null, new Integer(50), new Double(0.05), null);
  }
  
  private void init(Integer numOfFeatures,
                    Integer maxNumberOfIterations,
                    Double  minConvergenceTolerance,
                    Long randomSeed)

  {
    this.numOfFeatures  = numOfFeatures;
    this.maxNumberOfIterations = maxNumberOfIterations;
    this.minConvergenceTolerance = minConvergenceTolerance;
    this.randomSeed = randomSeed;
  }


  /**
   * Restores the NMFBuildStepOptions to the default settings, this will override
   * all the defined options including advanced options
   * @param activity the AbstractActivity object
   */
  public void restoreToDefaultSettings(AbstractActivity activity)
  {
    init(null, new Integer(50), new Double(0.05), null);
  }


  /*
 * Restore User Settings from a given master.
 */
  public void restoreSettings(NMFBuildStepOptions master)
  {
    this.setNumOfFeatures(master.getNumOfFeatures());
    this.setMaxNumberOfIterations(master.getMaxNumberOfIterations());
    this.setMinConvergenceTolerance(master.getMinConvergenceTolerance());
    this.setRandomSeed(master.getRandomSeed());
  }

  public void setNumOfFeatures( Integer numOfFeatures)
  {
    this.numOfFeatures = numOfFeatures;
  }

  public Integer getNumOfFeatures()
  {
    return this.numOfFeatures;
  }


  public boolean getNumberofFeaturesSelected()
  {
    return this.getNumOfFeatures() != null;
  }

  public boolean isNumberofFeaturesSelected()
  {
    return this.getNumOfFeatures() != null;
  }

  /**
   * Turning the option on keeps an existing count and only fills in 5 when none is set; turning it
   * off clears the count.
   */
  public void setNumberofFeaturesSelected(boolean bProvideSeed)
  {
    if (!bProvideSeed)
    {
      this.setNumOfFeatures(null);
    }
    else
    {
      if (this.numOfFeatures == null)
      {
        numOfFeatures = new Integer(5);
      }
    }
  }

  /**
   * @return true if random seed is specified ( != null ).
   */
  public boolean getRandomSeedSelected()
  {
    return this.getRandomSeed() != null;
  }

  public boolean isRandomSeedSelected()
  {
    return this.getRandomSeed() != null;
  }

  /**
   * Set an Optional Seed value to the NMFBuildStepOptions.
   * @param bProvideSeed true to provide Seed, false to not provide a Seed.
   */
  public void setRandomSeedSelected(boolean bProvideSeed)
  {
    // Turning the seed on keeps an existing value and only fills in 9999 when none is set.
    if (!bProvideSeed)
    {
      this.setRandomSeed(null);
    }
    else
    {
      if (this.randomSeed == null)
      {
        this.setRandomSeed(new Long(9999L));
      }
    }
  }


  public void setMaxNumberOfIterations(Integer maxNumberOfIterations)
  {
    this.maxNumberOfIterations = maxNumberOfIterations;
  }

  public Integer getMaxNumberOfIterations()
  {
    return this.maxNumberOfIterations;
  }

  public void setMinConvergenceTolerance(Double minConvergenceTolerance)
  {
    this.minConvergenceTolerance = minConvergenceTolerance;
  }

  public Double getMinConvergenceTolerance()
  {
    return this.minConvergenceTolerance;
  }

  public void setRandomSeed(Long randomSeed)
  {
    this.randomSeed = randomSeed;
  }

  public Long getRandomSeed()
  {
    return this.randomSeed;
  }

  /**
   * Validates the Number of Features given on the Configuration panel of NMF Build Step of an NMF Activity.
   * This will run a query on the input data to figure out number of active
   * attributes the input data has and validate it against the specifed Number of Features   
   * @param factivity - The Activity with the Input Data
   * @param dataValidations - The errors found durring validation will be added to this list
   * @throws Exception
   */
  public void validateNumberofFeatures(AbstractActivity factivity, Vector dataValidations) throws Exception
  {
    // Copied to finals so the local thread class can read them; later changes to numOfFeatures do
    // not affect a running check.
    final AbstractActivity factivity1 = factivity;
    final Integer fnumOfFeatures = numOfFeatures;
    
    // With no feature count selected nothing is checked and no progress bar is shown.
    if (fnumOfFeatures != null)
    {
      class ValidationThread extends LongRunningProcess
      {
        private Vector _stateValidations =  null;
        
        ValidationThread(Vector stateValidations)
        {
          _stateValidations = stateValidations;
        }
    
        public void run()
        {
          Connection dbConnection = null;
          
          try
          {
            dbConnection = DM4JConnectionManager.getDbConnection();
            
            ComplexDataStructure cds = null;
            AbstractTransformationStep lastTransformStep = null;
            // The count is taken from the output of the last completed transform, or from the raw
            // input when no transform has run.
            lastTransformStep = factivity1.findLastCompletedTransformStep();      

            if (lastTransformStep == null)
            {
              // Data has not been transformed
              cds = factivity1.getInputDataDescriptor();
            }
            else
            {
              cds = lastTransformStep.getOutputDataDescriptor();
            }

            String user = DM4JConnectionManager.getUser();
            String viewName = cds.getCaseTable();
               
            CDSLDSDataSource dataSource = new CDSLDSDataSource(dbConnection, null, null, cds, user, viewName, false, true);
    
            // Keeps attribute usage as stored so the active count reflects the user's settings.
            dataSource.setAdjustDataUsage(false); // do not adjust usage of attributes.      
            dataSource.run();
            
            int activeATs = dataSource.getActiveAttributeCountExcludingTargets();
            String caseIDName = dataSource.getCaseIdAttributeName();
            int caseCount = dataSource.getCaseCount();
            
            // the case id attribute is not counted as a feature candidate
            int trueCount = activeATs;
            // The case id is excluded as a feature candidate. For example, 12 active attributes
            // with a case id and 8 cases give a maximum of min(8, 11) = 8 features.
            if (caseIDName != null)
            {
              trueCount--;
            }

            int minFeatures = 1;
            // When trueCount or caseCount is 0, maxFeatures is below 1, so every feature count is
            // rejected.
            int maxFeatures = Math.min(caseCount, trueCount);

            if (fnumOfFeatures.intValue() < minFeatures || fnumOfFeatures.intValue() > maxFeatures)
            {
              String arg1 = trueCount + "";
              String arg2 = caseCount + "";
              String[] values = new String[] { arg1, arg2 };
              // The message arguments are the attribute count and the case count, not the computed
              // maximum.
              _stateValidations.add(new StateValidation(NMFAlgorithmStateError.ALGO_NMF_NUM_FEATURES_INVALID, values));
            }
          }
          catch(Exception e)
          {
            // Errors are held on the process rather than thrown, since they occur on another
            // thread.
            this.setException(e);
          }
          finally
          {
            try
            {
              if (dbConnection != null)
              {
                dbConnection.close();
              }
            }
            catch(SQLException e)
            {}
            // Must run on every path so the progress bar closes.
            this.getProgressBar().setDoneStatus();     
          }
        }
      }
            
      ValidationThread validationThread = new ValidationThread(dataValidations);
      
      // use ProgressBar to run action so we give feedback to the user.           
      ProgressBar progressDlg = new ProgressBar(BrowserFrame.getMainFrame(),
                                                DM4JResourceUtilities.getActivityUIString("ACTIVITY_OPTION_TITLE"),
                                                validationThread,
                                                true);

      validationThread.setProgressBar(progressDlg);
      
      // Validation results are added to dataValidations from the worker thread.
      progressDlg.start(DM4JResourceUtilities.getActivityUIString("OPTION_VALIDATING"), "");
    }
  }

  public void validateMinConvergenceTolerance(Vector dataValidations) throws Exception
  {  
   
    // User should always provide a MinConvergenceTolerance, validate that
    // MinConvergenceTolerance is not empty.
    if (minConvergenceTolerance == null)
    {
      String message = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String[] args = new String[] { ResourceUtilities.getUILabel("ALGO_NMF_MINIMUM_CONVERGENCE_TOLERANCE") };
      dataValidations.add(new StateValidation(NMFAlgorithmStateError.ALGO_NMF_MINIMUM_CONVERGENCE_TOLERANCE_EMPTY, message, args));

    }
    else if (!( minConvergenceTolerance > 0.0 && minConvergenceTolerance <= 0.5))
    {
      dataValidations.add(new StateValidation(NMFAlgorithmStateError.ALGO_NMF_MINIMUM_CONVERGENCE_TOLERANCE_INVALID));
    }
  }

  public void validateMaxNumberOfIterations(Vector dataValidations) throws Exception
  {
    // User should always provide a MaxNumberOfIterations, validate that
    // MaxNumberOfIterations is not empty.
    if (maxNumberOfIterations == null)
    {
      String message = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String[] args = new String[] { ResourceUtilities.getUILabel("ALGO_NMF_MAXIMUM_NUM_ITERATIONS") };
      dataValidations.add(new StateValidation(NMFAlgorithmStateError.ALGO_NMF_MAXIMUM_NUM_ITERATIONS_EMPTY, message, args));

    }
    else if (!(maxNumberOfIterations.intValue() >= 1 && maxNumberOfIterations.intValue() <= 500))
    {
      dataValidations.add(new StateValidation(NMFAlgorithmStateError.ALGO_NMF_MAXIMUM_NUM_ITERATIONS_INVALID));
    }
  }



  public void validateRandomSeed(Vector dataValidations) throws Exception
  {
    // Only a set seed is checked; the upper bound can never be exceeded by a Long, so in effect
    // this rejects zero and negatives.
    if (this.randomSeed != null && (randomSeed <= 0 || randomSeed > Long.MAX_VALUE))
    {
      String message = ResourceUtilities.getstateExceptionMessage("ALGO_NMF_RANDOM_SEED_INVALID");
      String[] args = new String[] { String.valueOf(Long.MAX_VALUE)};
      dataValidations.add(new StateValidation(NMFAlgorithmStateError.ALGO_NMF_RANDOM_SEED_INVALID,message,args));
    }
  }


    
  /**
   * Skips the feature-count check, which needs the activity's data; use the two-argument form to
   * include it.
   */
  public void validate(Vector dataValidations) throws Exception
  {

    validateMaxNumberOfIterations(dataValidations);
    validateMinConvergenceTolerance(dataValidations);
    validateRandomSeed(dataValidations);
 
  }

  /**
   * Validates the NMF Build step options, including the Number of Features
   * against the input data, and collects Errors to be handled by caller.
   * @param factivity - The Activity with the Input Data
   * @param dataValidations - The errors found durring validation will be added to this list
   * @throws Exception
   */
  public void validate(AbstractActivity factivity, Vector dataValidations) throws Exception
  {
    
    //run detail validations anyway, caller will handle them all there.
    validateNumberofFeatures(factivity,  dataValidations);
    validateMaxNumberOfIterations(dataValidations);
    validateMinConvergenceTolerance(dataValidations);
    validateRandomSeed(dataValidations);
   
  }

  
}
