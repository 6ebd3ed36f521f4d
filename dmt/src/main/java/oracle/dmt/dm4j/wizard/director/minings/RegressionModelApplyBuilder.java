package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Hashtable;

import javax.datamining.NamedObject;
import javax.datamining.supervised.SupervisedModel;
import javax.datamining.supervised.regression.RegressionApplyContent;
import javax.datamining.supervised.regression.RegressionApplySettings;
import javax.datamining.supervised.regression.RegressionApplySettingsFactory;
import javax.datamining.task.apply.ApplySettings;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.jdm.supervised.regression.OraRegressionApplySettings;

/**
 * This is a supervised regression apply builder class for the All Mining Activity Wizard.
 * It creates the regression {@linkplain
 * javax.datamining.task.apply.ApplySettings ApplySettings} used by the apply task. */

public class RegressionModelApplyBuilder extends ModelApplyBuilder {

  // output prediction column name in the apply output table.
  public static String PREDICTION_COLUMN_NAME = "PREDICTION";
  // apply settings factory for regression.
  protected RegressionApplySettingsFactory m_applySettingsFactory = null;
  /**
   * All Mining Activity Wizard uses this constructor
   *
   * @param state provides access to all the other first class
   * wizard objects.
   */
  public RegressionModelApplyBuilder(WizardState state) {
    super(state);
  }

  /** Perform the steps necessary to build the JDM version
  * of the ApplyTask.
  * @throws Exception
  */
  public void construct() throws Exception {
    // The base construct runs before the regression apply settings factory is fetched.
    super.construct();
    // instantiate the JDM ApplySettings factory.
    m_applySettingsFactory = (RegressionApplySettingsFactory)m_state.getJDMConnection().
        getFactory("javax.datamining.supervised.regression.RegressionApplySettings");
  }

  /**
   * This method creates the ApplySettings JDM object.
   * @return JDM ApplySettings object.
   * @throws Exception
   */
  protected ApplySettings createApplySettings() throws Exception{
    // Created before the lookup so every exit, including a failure, returns usable settings, just
    // without unnormalization.
    OraRegressionApplySettings regApplySettings =
        (OraRegressionApplySettings)
        m_applySettingsFactory.create();

    // JDBC and JDM connections need to reset the end of this method
    java.sql.Connection conn = null;
    // Declared outside the try so the finally block can close them.
    javax.datamining.resource.Connection jdmConnection = null;

    // get the xnorm transparency table if it exists for this model and pass
    // the normalization shift and scale to the Regression apply settings for unnormalization.
    // if the methods fail, no unnormalization will occur.
    try{
        // get the model name behind this apply
        String modelName = ((ModelState) m_state.getStep(StepType.MODEL_STEP)).
                              getSelectedModelName();

        // Get a db connection and a JDM connection.
        conn = DM4JConnectionManager.getDbConnection();
        jdmConnection = DM4JConnectionManager.getConnection();

        // query the transparency table names for this model
        DMEMetadata metadata = DMEMetadata.getInstance();
        // A null map means no transparency tables are recorded for the model, so the settings are
        // returned unchanged.
        Hashtable modelTransTables =
                        metadata.getTransparencyTables(conn, null, modelName);
        // if there is no TX table, leave.
        if(modelTransTables == null)
            return regApplySettings;

        // get XNORM tx table name.
        String xnorm = (String)modelTransTables.get("XNORM");
        String targetName = null;
        // get the target name from the model itself.
        if(modelName == null)
          return regApplySettings;
        // retrieve model from jdm repository.
        SupervisedModel theModel = (SupervisedModel)jdmConnection.retrieveObject(modelName.toUpperCase(), NamedObject.model);

        // get the target name.
        if(theModel == null)
          return regApplySettings;
        // The target name selects the target's row when shift and scale are read from the XNORM
        // table.
        targetName = theModel.getTargetAttributeName();

        // if we didn't find an xnorm, no need to unnormalize predictions.
        if(xnorm == null)
          return regApplySettings;

        // if we don't know the target name, no need to unnormalize.
        if(targetName == null)
          return regApplySettings;

        // use xnorm table name and target name to query normalization shift and scale
        // from the xnorm transparency table.
        Hashtable shiftAndScale =
           metadata.getRegressionNormTableDetails(conn, xnorm, targetName);
        // if no shift and scale on the target to unnormalize against, leave.
        if(shiftAndScale == null)
            return regApplySettings;

        // Unnormalize the prediction using the model's target normalization.
        regApplySettings.setTargetNormalizationDetails((Double)shiftAndScale.get("SHIFT"),
                                                       (Double)shiftAndScale.get("SCALE"));
        // Only reached when the XNORM table, the target name, and its shift and scale all exist.
        return regApplySettings;
    }
    catch(Exception e){
                   // Any failure during the lookup yields settings without unnormalization rather
                   // than failing the apply.
                   return regApplySettings;
    }
    finally{
        // Connections opened above are closed on every exit path; close errors are ignored.
        if(null != conn){
          try{
              conn.close();
          }
          catch(Exception e){}
        }
        if(null != jdmConnection){
          try{
              jdmConnection.close();
          }
          catch(Exception e){}
        }
    }
   }

   /**
    * Add the score model top item.
    * This is the regression specific method to add score model top item to the
    * input multiple scoring spec.
    *
    * @param applySettings the JDM ApplySettings object.
    * @throws Exception
    */
   protected void addApplyMultipleScoringItem(ApplySettings applySettings)
      throws Exception{
       // add the scoring items to the ApplySetting spec.
       //  NOTE: always output the predicted value only.
       ( (RegressionApplySettings) applySettings).
            map(RegressionApplyContent.predictedValue, PREDICTION_COLUMN_NAME);
   }

}
