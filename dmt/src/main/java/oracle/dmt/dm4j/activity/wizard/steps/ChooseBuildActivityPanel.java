/*
 * Wizard step where the user picks the source of a model: either a build activity or a model made
 * some other way. Two grouped radio buttons switch which of two trees is visible, and both trees
 * share one grid cell. Each selection change in either tree, and each switch of button, becomes a
 * call on the shared ChooseBuildActivityState that records the selected name and whether it is an
 * activity, or clears it. init, which reinit also calls, rebuilds the activity tree and preselects
 * the state's default leaf. The two validation hooks pass the state's messages to
 * displayValidations.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.wizard.state.ChooseBuildActivityState;
import oracle.dmt.dm4j.activity.wizard.state.TestActivityWizardState;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.tree.node.NodeData;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class ChooseBuildActivityPanel  extends DM4JStep implements TreeSelectionListener
{
	/**
	 * Shared wizard state that receives the chosen source name and is checked by both validation
	 * hooks.
	 */
	private ChooseBuildActivityState m_state;
	/**
	 * Key of the step's description text, resolved through DM4JResourceUtilities in jbInit.
	 */
	private String m_panelDescriptionResourceKey;
	private MultiLineLabel mlblStepDescription = new MultiLineLabel();
   private ChooseBuildActivityTree _buildActivitySelectionTree;
   private ChooseModelTree _modelSelectionTree;
   private JRadioButton _btnSourceActivity;
   private JRadioButton _btnSourceModel;
   private JLabel _lblFiller;

	/**
	 * The radio buttons and the filler label are created before jbInit runs, because jbInit lays
	 * them out and attaches listeners to them.
	 */
	public ChooseBuildActivityPanel(ChooseBuildActivityState state, String panelDescriptionResourceKey) throws Exception
	{
		super(state);
		m_state = state;
		m_panelDescriptionResourceKey = panelDescriptionResourceKey;
      _btnSourceActivity = new JRadioButton();
      _btnSourceModel = new JRadioButton();
      _lblFiller = new JLabel();
      try
		{
			jbInit();
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	private void jbInit() throws Exception
	{
      // Grid row counter: each row++ moves the next component one row down, giving the
      // description, the two buttons, the filler, then the trees.
      int row = 0;
		mlblStepDescription.setText(DM4JResourceUtilities.getActivityUIString(m_panelDescriptionResourceKey));
		mlblStepDescription.setPreferredRows(2);
		mlblStepDescription.setMinimumRows(2);
		mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());

		// The description spans two grid columns and is word-wrapped over at least two text rows.
		addFilledComponent(mlblStepDescription,GriddedPanel.TOP_DESC,row++,0,2,1,1);
		//add _btnSourceActivity
		_btnSourceActivity.setText("Build Activity");
		//add _btnSourceModel
		_btnSourceModel.setText("Model Not Created Through a Build Activity");
		//add ButtonGroup to contain the two sources
		ButtonGroup sourceGroup = new ButtonGroup();
		// Grouping makes the buttons mutually exclusive, so only one tree is shown at a time.
		sourceGroup.add(_btnSourceActivity);
		sourceGroup.add(_btnSourceModel);
		//set the default selection to be the activity source
		_btnSourceActivity.setSelected(true);

		addFilledComponent(_btnSourceActivity,GriddedPanel.MIDEDITLABELITEMINSETS,row++, 0, 3, 1, 2);
		addFilledComponent(_btnSourceModel,GriddedPanel.MIDEDITLABELITEMINSETS,row++, 0, 3, 1, 2);

	 	//add extra row fillerlabel
    	addFilledComponent(_lblFiller,GriddedPanel.MIDEDITLABELITEMINSETS,row++, 0, 3, 1, 2);

       // add ActivityTree and the model tree
      _buildActivitySelectionTree = new ChooseBuildActivityTree(getparentWizardState() instanceof TestActivityWizardState);
      // Both trees get the same flag, true inside a test-activity wizard; ChooseBuildActivityTree
      // then offers only the classification and regression folders.
      _modelSelectionTree = new ChooseModelTree(getparentWizardState() instanceof TestActivityWizardState);
      //initially hide the model tree
		_modelSelectionTree.setVisible(false);
      // Both trees go into the same row and column, and the row counter is not advanced, so they
      // occupy one cell and only the visible tree shows there.
      addFilledComponent(_buildActivitySelectionTree,GriddedPanel.MIDEDITLABELITEMINSETS,row, 0, 3, 5, 1);
      addFilledComponent(_modelSelectionTree,GriddedPanel.MIDEDITLABELITEMINSETS,row, 0, 3, 5, 1);
	 	// Kept in a local so the anonymous listeners below can reach the panel, because inside
	 	// them "this" means the listener.
	 	ChooseBuildActivityPanel thisPanel = this;
       // add ActionListeners for the source buttons
       _btnSourceActivity.addActionListener(new ActionListener()
           {
		   public void actionPerformed(ActionEvent e)
		   {
              // After the visibility swap the panel is laid out again, so the newly shown tree
              // fills the shared cell.
              _modelSelectionTree.setVisible(false);
              _buildActivitySelectionTree.setVisible(true);
              ((Component)thisPanel).doLayout();
              // Showing or hiding a tree fires no selection event, so the state is refreshed from
              // whatever the visible tree already has selected. With nothing selected the path is
              // null and the source name is cleared.
              TreePath selectedPath = _buildActivitySelectionTree.getTreeComponent().getSelectionPath();
              updateSelectionState(selectedPath);
               }
           });
 		_btnSourceModel.addActionListener(new ActionListener()
           {
  		   public void actionPerformed(ActionEvent e)
		   {
            	_modelSelectionTree.setVisible(true);
               _buildActivitySelectionTree.setVisible(false);
               ((Component)thisPanel).doLayout();
               // Same refresh for the model tree, so switching back restores that tree's earlier
               // choice in the state.
               TreePath selectedPath = _modelSelectionTree.getTreeComponent().getSelectionPath();
              updateSelectionState(selectedPath); 
           }
           });
      //add this to tree listener chooseBuildActivityTree
      _buildActivitySelectionTree.getTreeComponent().addTreeSelectionListener(this);
      //add this to tree listener chooseModelTree
      _modelSelectionTree.getTreeComponent().addTreeSelectionListener(this);
	}


        /**
         * Fires for both trees, since each registers this panel. getNewLeadSelectionPath is null
         * when the selection is cleared, which clears the source name.
         */
        @Override
        public void valueChanged(TreeSelectionEvent e)
        {
          //get the new selection path
           updateSelectionState(e.getNewLeadSelectionPath());

        }

    
 

  
   /**
    * Turns a tree path into state: an activity leaf calls setSourceName with true and a model leaf
    * with false. A null path, a folder or a loading placeholder clears the name. For example,
    * picking leaf X under the classification folder calls setSourceName("X", true).
    */
   private void updateSelectionState(TreePath selectedPath)
      {
		if (selectedPath == null)
		{
			m_state.clearSourceName();
		}
		else
		{
			Object nodeUserObject = ((DefaultMutableTreeNode) selectedPath.getLastPathComponent()).getUserObject();
            if (nodeUserObject instanceof ChooseBuildActivityTree.ActivityNode)
			{
				NodeData c = (NodeData) nodeUserObject;
				m_state.setSourceName(c.getName(),true);
			}
            else if (nodeUserObject instanceof ChooseModelTree.ModelNode)
			{
				NodeData c = (NodeData) nodeUserObject;
				m_state.setSourceName(c.getName(),false);
			}
			else
			{
                m_state.clearSourceName();
			}
		}
	}
	
	@Override
	public void init() throws Exception 
	{
        loadDefaultValues();
	}

    @Override
    public void reinit() throws Exception 
    {
        init();
	}

	/**
	 * With no messages from validate the step passes without any dialog; otherwise the result
	 * comes from displayValidations.
	 */
	@Override
	public boolean forceValidation() throws Exception 
	{
		Vector messages = new Vector();
		boolean bIsValid = true;
		m_state.validate(messages);
		if (!messages.isEmpty())
		{
			bIsValid = displayValidations(messages, null, m_state);
		}
		return bIsValid;
	}

	/**
	 * Same pattern as forceValidation, applied to postValidate.
	 */
	@Override
	public boolean forcePostValidation() throws Exception 
	{
		Vector messages = new Vector();
		boolean bIsValid = true;
		m_state.postValidate(messages);
		if (!messages.isEmpty())
		{
			bIsValid = displayValidations(messages, null, m_state);
		}
		return bIsValid;
	}
	
	/**
	 * Rebuilding the activity tree drops its loaded folders and its selection, so folders are
	 * queried again when next expanded. The model tree is not rebuilt here.
	 */
	private void loadDefaultValues() 
	{
		try
		{
            _buildActivitySelectionTree.init();
            if( m_state.getSourceIsActivity() )
            {
                // The default is selected only when the state marks the source as an activity.
                // Selecting it fires valueChanged, which writes the name back into the state.
                if( m_state.getDefaultLeafNodeData() != null )
                {
                    LeafNodeData defaultLeafData = m_state.getDefaultLeafNodeData();
                    _buildActivitySelectionTree.selectActivityLeafNode(defaultLeafData.getName(), defaultLeafData.getNodeType());
                }              
            }
		}
		catch (Exception e)
		{
			// A failure is only printed, so the step still opens.
			e.printStackTrace();
		}
	}
}
