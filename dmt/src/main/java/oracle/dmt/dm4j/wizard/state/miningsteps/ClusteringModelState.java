package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.sql.SQLException;

import javax.datamining.NamedObject;
import javax.datamining.base.Model;

import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Clustering representation of the model step in the model build wizard
 * inherits most of the functionality from the ModelState
 * 
 *
 */
public class ClusteringModelState extends ModelState {
    
    /**
     * Sole constructor
     * @param parentWizardState The parent state that contains this state
     * @param name The name
     * @param id The step id
     */
    public ClusteringModelState( WizardState parentWizardState, 
                                 String name, 
                                 StepType id) {
        super( parentWizardState, name, id);
    }

    /**
     * Method that specializes in loading the model names from the datamining model
     * @throws SQLException
     */
    protected void loadModelNames() throws SQLException {
        
        // Only model names of the CLUSTERING function are listed, so a model built by another
        // function cannot be picked here.
        m_modelNames = DMEMetadata.getInstance().getModelNames( getparentWizardState().getConnection(),
                                                                  new String[]{"CLUSTERING"});
        
    }    
    
    /* 
     * @see oracle.dmt.dm4j.wizard.state.miningsteps.ModelState#restoreModel()
     */
    public Model restoreModel() throws Exception {
        // The selected name is upper-cased before lookup, so a name typed in mixed case still
        // finds the stored model.
        return (Model)getparentWizardState().getJDMConnection()
            .retrieveObject( getSelectedModelName().toUpperCase(), NamedObject.model);
    }

}
