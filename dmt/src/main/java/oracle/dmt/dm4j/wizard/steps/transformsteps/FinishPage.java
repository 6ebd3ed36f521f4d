package oracle.dmt.dm4j.wizard.steps.transformsteps;

import oracle.dmt.dm4j.wizard.DM4JWizardHelp;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Last page of a transformation wizard. It registers the finish state of the wizard under its
 * step type and shows it in a finish panel. Subclasses give another panel (createPanel), another
 * state (createState) or build the page themselves (create).
 */
public class FinishPage extends DM4JPage
{
  protected FinishState m_state;
  protected FinishPanel m_panel;
  /** Key of the description the panel shows; null for the standard one. */
  protected String      m_panelDescriptionResourceKey;

  public FinishPage(WizardState parent, StepType type) throws Exception
  {
    this(parent, type, null);
  }

  public FinishPage(WizardState parent, StepType type, String panelDescriptionResourceKey)
    throws Exception
  {
    // The key must be stored before create runs, because create reads it to pick the panel
    // description.
    super(parent);
    setStepType(type);
    m_panelDescriptionResourceKey = panelDescriptionResourceKey;
    // create must set m_panel and m_state before the next two lines read them; a subclass that
    // overrides create must set both.
    create(parent);
    m_stepPanel = m_panel;
    setWizardStepState(m_state);
    DM4JWizardHelp.registerTopic(getContent(), getHelpTopic());
  }

  protected void create(WizardState state) throws Exception
  {
    setLabel(ResourceUtilities.getUILabel("FINISH_STEP_NAME"));
    setImage(state.getImage());

    m_state = createState(state);
    // Other pages fetch the state by step type; FinishPreviewPanel looks up FINISH_STEP and casts
    // it to FinishState.
    state.addStep(getStepType(), m_state);

    m_panel = createPanel((m_panelDescriptionResourceKey == null) ? "FINISH_STEP_DESCRIPTION"
                                                                 : m_panelDescriptionResourceKey);
    setInteractiveArea(m_panel);
    addWizardValidateListener(m_panel);

    // The success title is set only for a DM4JWizardDialog; any other dialog leaves the page title
    // unchanged.
    if (state.getDialog() instanceof DM4JWizardDialog)
    {
      String[] params = { ((DM4JWizardDialog)state.getDialog()).getWizardTitle() };
      setTitle(ResourceUtilities.getUILabel("FINISH_STEP_SUCCESS_MESG", params));
    }
  }

  /**
   * @return the finish state of the wizard
   */
  protected FinishState createState(WizardState state) throws Exception
  {
    return new FinishState(state, "FINISH_STEP_NAME", getStepType());
  }

  /**
   * @param finishLabel key of the description the panel shows
   */
  protected FinishPanel createPanel(String finishLabel) throws Exception
  {
    return new FinishPanel(m_state, finishLabel);
  }

  public String getHelpTopic()
  {
    return "dm4j_xform_finish_html";
  }
}
