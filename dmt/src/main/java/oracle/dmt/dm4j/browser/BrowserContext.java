package oracle.dmt.dm4j.browser;

import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.AbstractStepOptions;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.tree.node.NodeData;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;

/**
 * What a wizard is launched on and from where: the navigator node selected when it was launched
 * from a menu, or the activity, its input data and the options of the step when it was launched
 * by an activity step. Wizards read their defaults from it.
 */
public class BrowserContext
{
  private LaunchPoint          m_launchPoint;
  private NodeData             m_selectedNode = null;
  private AbstractActivity     m_activity = null;
  private ComplexDataStructure m_inputDataDescriptor = null;
  private ComplexDataStructure m_sampledInputDataDescriptor = null;
  private String               m_miningObjectName = null;
  private AbstractStepOptions  m_stepOptions = null;
  /**
   * Null until setValidations is called; neither constructor sets it.
   */
  private Vector               m_validations = null;

  /**
   * A context for a wizard launched on a navigator node.
   *
   * @param selectedNode the selected node, or null when none is selected
   * @param launchPoint MENU or CONTEXT_MENU
   */
  public BrowserContext(NodeData selectedNode, LaunchPoint launchPoint)
  {
    m_selectedNode = selectedNode;
    m_launchPoint = launchPoint;
    // The name is taken only when the selected leaf is a mining object. A folder, a table or no
    // selection leaves it null.
    LeafNodeData leaf = getSelectedLeafNode();
    if (leaf != null && leaf.isMiningObject())
      m_miningObjectName = leaf.getName();
  }

  /**
   * A context for a wizard launched by an activity step.
   *
   * @param launchPoint ACTIVITY_GUIDE
   * @param activity the activity
   * @param inputDataDescriptor the data the step works on
   * @param sampledInputDataDescriptor the sample of that data, or null
   * @param miningObjectName the model or result the step works on, or null
   */
  public BrowserContext(LaunchPoint launchPoint, AbstractActivity activity,
                        ComplexDataStructure inputDataDescriptor,
                        ComplexDataStructure sampledInputDataDescriptor,
                        String miningObjectName)
  {
    // This context has no selected node, so getSelectedLeafNode, getDataSourceName and
    // getSchemaName give null. The step options and validations are set afterwards through their
    // setters.
    m_launchPoint = launchPoint;
    m_activity = activity;
    m_inputDataDescriptor = inputDataDescriptor;
    m_sampledInputDataDescriptor = sampledInputDataDescriptor;
    m_miningObjectName = miningObjectName;
  }

  public LaunchPoint getLaunchPoint()
  {
    return m_launchPoint;
  }

  /**
   * @return the selected navigator node if it is a leaf (an object, not a folder), or null
   */
  public LeafNodeData getSelectedLeafNode()
  {
    // instanceof is false for null, so no selection gives null.
    if (m_selectedNode instanceof LeafNodeData)
      return (LeafNodeData)m_selectedNode;
    return null;
  }

  public AbstractActivity getActivity()
  {
    return m_activity;
  }

  public ComplexDataStructure getInputDataDescriptor()
  {
    return m_inputDataDescriptor;
  }

  public ComplexDataStructure getSampledInputDataDescriptor()
  {
    return m_sampledInputDataDescriptor;
  }

  /**
   * @return the name of the model or result the wizard works on, or null
   */
  public String getMiningObjectName()
  {
    return m_miningObjectName;
  }

  /**
   * @return the table or view selected in the navigator, or null when the selected node is
   * none
   */
  public String getDataSourceName()
  {
    LeafNodeData leaf = getSelectedLeafNode();
    // Also null when the selected leaf is not a schema object.
    if (leaf != null && leaf.isSchemaObject())
      return leaf.getName();
    return null;
  }

  /**
   * @return the schema of the table or view selected in the navigator, or null
   */
  public String getSchemaName()
  {
    LeafNodeData leaf = getSelectedLeafNode();
    if (leaf != null && leaf.isSchemaObject())
      return leaf.getSchemaName();
    return null;
  }

  /**
   * @return the options of the activity step that launched the wizard, or null
   */
  public AbstractStepOptions getOptions()
  {
    // Null unless setStepOptions was called, since neither constructor sets it.
    return m_stepOptions;
  }

  public void setStepOptions(AbstractStepOptions stepOptions)
  {
    m_stepOptions = stepOptions;
  }

  /**
   * @return the validation messages the launching step keeps, or null
   */
  public Vector getValidations()
  {
    return m_validations;
  }

  public void setValidations(Vector validations)
  {
    m_validations = validations;
  }
}
