package oracle.dmt.dm4j.wizard.steps.transformsteps;

import oracle.dmt.dm4j.wizard.DM4JWizardHelp;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenTargetFileState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * A wizard page which allows users to specify the file into which the code
 * should be generated.
 */
public class CodeGenTargetFilePage extends DM4JPage {


	private CodeGenTargetFilePanel m_panel;
	private CodeGenTargetFileState m_state;
	
	/**
	 * A constructor which accepts the page's parent state, and step type. Type
	 * is required later to remove the step from the wizard.
	 * @param wizardState The parent state.
	 * @param stepType The step's type; after its allocation.
	 * @throws Exception 
	 */
	public CodeGenTargetFilePage(WizardState wizardState, StepType stepType) throws Exception
	{
		super(wizardState); 
		setStepType(stepType);

		// Must run before the next line, because create assigns m_panel and m_state.
		create(wizardState);
		
		m_stepPanel = m_panel;
		
		setWizardStepState(m_state);
		
		DM4JWizardHelp.registerTopic(this.getContent(), "dm4j_xform_codegen_file_html" );
	}

	/**
	 * Instantiates and configures the state and panel which will be shown when
	 * the parent state is displayed.
	 * @param wizardState The parent state.
	 * @throws Exception 
	 */
	private void create( WizardState wizardState ) throws Exception
	{
		setLabel( ResourceUtilities.getUILabel("CODE_GEN_CHOOSE_TARGET_STEP_NAME") );
		setImage( wizardState.getImage());
		
		// The state takes the step type that setStepType stored just above.
		m_state = new CodeGenTargetFileState( wizardState, "CODE_GEN_CHOOSE_TARGET_FILE_STEP_NAME", getStepType() );
		wizardState.addStep( getStepType(), m_state );
		
		m_panel = new CodeGenTargetFilePanel(m_state);
		setInteractiveArea( m_panel );
		
		// The cast works because setInteractiveArea was just given m_panel.
		addWizardValidateListener((CodeGenTargetFilePanel)getInteractiveArea());
	}


	/**
	 * Returns a concatenation of the file's directory and file's name, separated
	 * by the file separator character of the currently running system.
	 * @return The full file name.
	 */
	public String getFullFileName() 
	{
		// Joins the parts as stored, for example "/tmp" and "out.sql" give "/tmp/out.sql"; a null
		// or empty part is not checked.
		return(m_state.getDirectory() + System.getProperty("file.separator") + m_state.getFilename());
	}

}
