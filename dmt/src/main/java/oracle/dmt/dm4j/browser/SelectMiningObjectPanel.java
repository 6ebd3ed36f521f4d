/*
 * Lets the user pick one mining object by first choosing a type and then a name. The type combo is
 * filled once from a fixed list, and two hashtables translate between each shown label and its
 * internal type key. The name combo is refilled by a ComboNameLoader that queries MiningObjects
 * for the chosen type over a connection it opens itself. Construction lays out the controls, fills
 * the types, and then preselects a type and name. It uses the browser context's selected node when
 * that node maps to a type, and otherwise falls back to association rules models. Callers read the
 * choice back as strings or as a new BrowserContext once isLoaded reports true.
 */
package oracle.dmt.dm4j.browser;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Hashtable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JSimpleDialog;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.datasources.MiningObjects;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;

public class SelectMiningObjectPanel extends GriddedPanel {
	
	/**
	 * Source of the preselected leaf node; when it is null or has no mining object selected, the
	 * default type is shown.
	 */
	BrowserContext m_context;
	String m_miningObjectType = null;
	/**
	 * Name taken from the context's node; finished tries to reselect it after every name load, not
	 * only the first.
	 */
	String m_miningObjectName = null;

	MultiLineLabel m_lblDescription = new MultiLineLabel();
	JLabel m_lblMiningObjectType = new JLabel();
	JComboBox cboMiningObjectType = new JComboBox();
	/**
	 * Starts true and is held true while loadComboTypes adds items and while loadDefaults selects
	 * a type. Adding the first item to an empty combo and setSelectedItem both fire action events,
	 * and without the flag each of those would start a name load.
	 */
	boolean m_ignoreTypeComboEvent = true;
	JLabel m_lblMiningObjectName = new JLabel();
	JComboBox cboMiningObjectName = new JComboBox();
	
	MiningObjects m_miningObjects = new MiningObjects();
	/**
	 * Maps a type's shown label to its internal key, e.g. the label built from
	 * TREE_CLASSIFICATION_MODELS maps to CLASSIFICATION_MODELS.
	 */
	Hashtable m_types = new Hashtable();
	/**
	 * Reverse of m_types, from internal key to shown label, used to select a type by key.
	 */
	Hashtable m_typeToCombo = new Hashtable();
	Connection m_conn;
	String m_loadingMessage;
	
	DM4JSimpleDialog m_dialog;
	
	JLabel lblFiller = new JLabel();
	/**
	 * True only after the latest name load finished without an exception; each loadComboNames
	 * resets it.
	 */
	boolean m_isLoaded = false;
	
	/**
	 * Last loader started; its result array also backs getNodeLeafObjectType, so name lookups use
	 * the most recently requested type.
	 */
	private ComboNameLoader m_comboNameLoader;
	
	/**
	 * SelectMiningObjectPanel constructor
	 * @param dialog_ the owning dialog
	 * @param context_ the browser context used to preselect an object
	 * @param description_ the description text shown at the top
	 */
	public SelectMiningObjectPanel(
		DM4JSimpleDialog dialog_,
		BrowserContext context_,
		String description_) throws Exception {
		super();
		try {
			m_dialog = dialog_;
			m_context = context_;
			
			m_lblDescription.setText(description_);
			
			// jbInit must run first because it sets m_loadingMessage and attaches the type
			// listener that loadDefaults depends on. m_dialog must already be set because loading
			// changes its cursor.
			jbInit();
			loadDefaults();
			
		} catch (Exception e) {
			throw e;
		}
	}

	private void jbInit() throws Exception {
		int row = 0;
		DM4JListResourceBundle bundle = BrowserUtils.getBundleInstance();

		m_lblDescription.setTextWrapper(WordWrapper.getTextWrapper());
		m_lblDescription.setPreferredRows(2);
		m_lblDescription.setMinimumRows(2);
		addFilledComponent(m_lblDescription, TOPLABELITEMINSETS, row, 0, 2, 2, 1);
		
		// The type row starts at row 2, below the description.
		row+=2;

		m_lblMiningObjectType.setText(DM4JResourceUtilities.getUIString(
			"SELECT_OBJECT_TYPE"));
		m_lblMiningObjectType.setDisplayedMnemonic(
			DM4JResourceUtilities.getUIMnemonic(
				bundle,
				"SELECT_OBJECT_TYPE"));
		m_lblMiningObjectType.setLabelFor(cboMiningObjectType);
		addFilledComponent(m_lblMiningObjectType, MIDEDITLABELITEMINSETS, row, 0, 1, 1, 0);

		cboMiningObjectType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cboMiningObjectType_actionPerformed(e);
			}
		});
		
		// row++ moves the name label and combo to the next row.
		addFilledComponent(cboMiningObjectType, MIDEDITVALUEITEMINSETS, row++, 1, 1, 1, GridBagConstraints.HORIZONTAL);

		m_lblMiningObjectName.setText(DM4JResourceUtilities.getUIString(
			"SELECT_OBJECT_NAME"));
		m_lblMiningObjectName.setDisplayedMnemonic(
			DM4JResourceUtilities.getUIMnemonic(
				bundle,
				"SELECT_OBJECT_NAME"));
		m_lblMiningObjectName.setLabelFor(cboMiningObjectName);
		addFilledComponent(m_lblMiningObjectName, MIDEDITLABELITEMINSETS, row, 0, 1, 1, 0);

		addFilledComponent(cboMiningObjectName, MIDEDITVALUEITEMINSETS, row, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		
		// Placeholder shown in the name combo while a load runs.
		m_loadingMessage = DM4JResourceUtilities.getUIString("COMMON_LOADING");
		addFilledComponent(lblFiller, COL1_LABEL, row, 0, 2, 2, 1);
	}

	/**
	 * Load the default values for the mining object combos
	 */	
	private void loadDefaults()
	{
		// Fallback key used when the context yields no mappable mining object.
		String sType = "ASSOCIATION_RULES_MODELS";
		LeafNodeData leaf;

		loadComboTypes();
		
		if(m_context != null && m_context != null){
			leaf = m_context.getSelectedLeafNode();
			if(null != leaf && leaf.isMiningObject()){
				// A node type with no mapping leaves the default type in place and no preselected
				// name.
				m_miningObjectType = getMappedObjectType(leaf.getNodeType());
				if(m_miningObjectType != null)
				{
					m_miningObjectName = leaf.getName();
					sType = m_miningObjectType;
				}
			}
		}
		
		// Set the combo to the default value
		
		String comboValue = (String)m_typeToCombo.get(sType);
		
		// This ensures the event is not trapped
		m_ignoreTypeComboEvent = true;

		// Selects by shown label; e.g. the key CLASSIFICATION_MODELS gives the label built from
		// the TREE_MODELS and TREE_CLASSIFICATION_MODELS texts.
		cboMiningObjectType.setSelectedItem((String)m_typeToCombo.get(sType));
		
		m_ignoreTypeComboEvent = false;
		
		// The listener is bypassed here, so the first name load is started explicitly.
		loadComboNames(sType);
	}
	
	/**
	 * Maps an object tree node type to the matching mining object type.
	 * @param sNodeType
	 * @return the mining object type, or null if there is none
	 */
	private String getMappedObjectType(String sNodeType)
	{
		// Several node types share one key: ABN_MODEL, NB_MODEL, SVM_CLASSIFICATION_MODEL and
		// DT_MODEL all give CLASSIFICATION_MODELS. Any unlisted type, including null, gives null.
		String sType = null;
		
		if("ASSOCIATION_RULES_MODEL".equals(sNodeType)){
			sType = "ASSOCIATION_RULES_MODELS";
		}else if("ATTRIBUTE_IMPORTANCE_MODEL".equals(sNodeType)){
			sType = "ATTRIBUTE_IMPORTANCE_MODELS";
		}else if("ABN_MODEL".equals(sNodeType)){
			sType = "CLASSIFICATION_MODELS";
		}else if("NB_MODEL".equals(sNodeType)){
			sType = "CLASSIFICATION_MODELS";
		}else if("SVM_CLASSIFICATION_MODEL".equals(sNodeType)){
			sType = "CLASSIFICATION_MODELS";
		}else if("DT_MODEL".equals(sNodeType)){
			sType = "CLASSIFICATION_MODELS";
		}else if("CLUSTERING_KMEANS_MODEL".equals(sNodeType)){
			sType = "CLUSTERING_MODELS";
		}else if("CLUSTERING_OCLUSTER_MODEL".equals(sNodeType)){
			sType = "CLUSTERING_MODELS";
		}else if("NMF_MODEL".equals(sNodeType)){
			sType = "FEATURE_EXTRACTION_MODELS";
		}else if("SVM_REGRESSION_MODEL".equals(sNodeType)){
			sType = "REGRESSION_MODELS";
		}else if("SVM_ONE_CLASS_MODEL".equals(sNodeType)){
			sType = "ANOMALY_DETECTION_MODELS";
		}else if("TEST_RESULT".equals(sNodeType)){
			sType = "TEST_RESULTS";
		}else if("APPLY_RESULT".equals(sNodeType)){
			sType = "APPLY_RESULTS";
		}else if("RESIDUAL_PLOT_RESULT".equals(sNodeType)){
			sType = "RESIDUAL_PLOT_RESULTS";
		}else if("PREDICT_RESULT".equals(sNodeType)){
			sType = "PREDICT_RESULTS";
		}else if("EXPLAIN_RESULT".equals(sNodeType)){
			sType = "EXPLAIN_RESULTS";
		}else if("LIFT_RESULT".equals(sNodeType)){
			sType = "LIFT_RESULTS";
		}
		
		return sType;
	}

	
	/**
	 * Load the mining object types combo box
	 */
	private void loadComboTypes()
	{
		String sTypeAsDisplayField;
		String sTypeAsValue;
		String sTreeModels;
		String sTreeResults;
		// Each label is the resolved TREE_MODELS or TREE_RESULTS text, then a colon and a space,
		// then the resolved type text. A fresh buffer per entry keeps the labels from running
		// together.
		StringBuffer sbufTemp = new StringBuffer();

		m_ignoreTypeComboEvent = true;
		
		sTreeModels = DM4JResourceUtilities.getUIString("TREE_MODELS");
		sTreeResults = DM4JResourceUtilities.getUIString("TREE_RESULTS");
		
		sbufTemp.append(sTreeModels).append(": ");
		
		// Load all the values into hashtable for retrieval
		// ASSOCIATION_RULES_MODELS
		//
		sbufTemp.append(DM4JResourceUtilities.getUIString("TREE_ASSOCIATION_RULES_MODELS"));
		sTypeAsDisplayField = sbufTemp.toString();
		sTypeAsValue = "ASSOCIATION_RULES_MODELS";
		// Both tables get every entry, so the listener can turn a label into a key and
		// loadDefaults can turn a key into a label. The combo order follows the order of these
		// blocks.
		m_types.put(sTypeAsDisplayField, sTypeAsValue);
		m_typeToCombo.put(sTypeAsValue, sTypeAsDisplayField);
		cboMiningObjectType.addItem(sTypeAsDisplayField);
		
		sbufTemp = new StringBuffer();
		sbufTemp.append(sTreeModels).append(": ");
		sbufTemp.append(DM4JResourceUtilities.getUIString("TREE_ATTRIBUTE_IMPORTANCE_MODELS"));
		sTypeAsDisplayField = sbufTemp.toString();
		sTypeAsValue = "ATTRIBUTE_IMPORTANCE_MODELS";
		m_types.put(sTypeAsDisplayField, sTypeAsValue);
		m_typeToCombo.put(sTypeAsValue, sTypeAsDisplayField);
		cboMiningObjectType.addItem(sTypeAsDisplayField);

		sbufTemp = new StringBuffer();
		sbufTemp.append(sTreeModels).append(": ");
		sbufTemp.append(DM4JResourceUtilities.getUIString("TREE_CLASSIFICATION_MODELS"));
		sTypeAsDisplayField = sbufTemp.toString();
		sTypeAsValue = "CLASSIFICATION_MODELS";
		m_types.put(sTypeAsDisplayField, sTypeAsValue);
		m_typeToCombo.put(sTypeAsValue, sTypeAsDisplayField);
		cboMiningObjectType.addItem(sTypeAsDisplayField);

		sbufTemp = new StringBuffer();
		sbufTemp.append(sTreeModels).append(": ");
		sbufTemp.append(DM4JResourceUtilities.getUIString("TREE_CLUSTERING_MODELS"));
		sTypeAsDisplayField = sbufTemp.toString();
		sTypeAsValue = "CLUSTERING_MODELS";
		m_types.put(sTypeAsDisplayField, sTypeAsValue);
		m_typeToCombo.put(sTypeAsValue, sTypeAsDisplayField);
		cboMiningObjectType.addItem(sTypeAsDisplayField);

		sbufTemp = new StringBuffer();
		sbufTemp.append(sTreeModels).append(": ");
		sbufTemp.append(DM4JResourceUtilities.getUIString("TREE_FEATURE_EXTRACTION_MODELS"));
		sTypeAsDisplayField = sbufTemp.toString();
		sTypeAsValue = "FEATURE_EXTRACTION_MODELS";
		m_types.put(sTypeAsDisplayField, sTypeAsValue);
		m_typeToCombo.put(sTypeAsValue, sTypeAsDisplayField);
		cboMiningObjectType.addItem(sTypeAsDisplayField);
		
		sbufTemp = new StringBuffer();
		sbufTemp.append(sTreeModels).append(": ");
		sbufTemp.append(DM4JResourceUtilities.getUIString("TREE_REGRESSION_MODELS"));
		sTypeAsDisplayField = sbufTemp.toString();
		sTypeAsValue = "REGRESSION_MODELS";
		m_types.put(sTypeAsDisplayField, sTypeAsValue);
		m_typeToCombo.put(sTypeAsValue, sTypeAsDisplayField);
		cboMiningObjectType.addItem(sTypeAsDisplayField);
		
		sbufTemp = new StringBuffer();
		sbufTemp.append(sTreeModels).append(": ");
		sbufTemp.append(DM4JResourceUtilities.getUIString("TREE_ANOMALY_MODELS"));
		sTypeAsDisplayField = sbufTemp.toString();
		sTypeAsValue = "ANOMALY_DETECTION_MODELS";
		m_types.put(sTypeAsDisplayField, sTypeAsValue);
		m_typeToCombo.put(sTypeAsValue, sTypeAsDisplayField);
		cboMiningObjectType.addItem(sTypeAsDisplayField);
		
		// From here on the prefix is the results text instead of the models text.
		sbufTemp = new StringBuffer();
		sbufTemp.append(sTreeResults).append(": ");
		sbufTemp.append(DM4JResourceUtilities.getUIString("TREE_TEST_RESULTS"));
		sTypeAsDisplayField = sbufTemp.toString();
		sTypeAsValue = "TEST_RESULTS";
		m_types.put(sTypeAsDisplayField, sTypeAsValue);
		m_typeToCombo.put(sTypeAsValue, sTypeAsDisplayField);
		cboMiningObjectType.addItem(sTypeAsDisplayField);
		
		sbufTemp = new StringBuffer();
		sbufTemp.append(sTreeResults).append(": ");
		sbufTemp.append(DM4JResourceUtilities.getUIString("TREE_APPLY_RESULTS"));
		sTypeAsDisplayField = sbufTemp.toString();
		sTypeAsValue = "APPLY_RESULTS";
		m_types.put(sTypeAsDisplayField, sTypeAsValue);
		m_typeToCombo.put(sTypeAsValue, sTypeAsDisplayField);
		cboMiningObjectType.addItem(sTypeAsDisplayField);
		
		sbufTemp = new StringBuffer();
		sbufTemp.append(sTreeResults).append(": ");
		sbufTemp.append(DM4JResourceUtilities.getUIString("TREE_RESIDUAL_PLOT_RESULTS"));
		sTypeAsDisplayField = sbufTemp.toString();
		sTypeAsValue = "RESIDUAL_PLOT_RESULTS";
		m_types.put(sTypeAsDisplayField, sTypeAsValue);
		m_typeToCombo.put(sTypeAsValue, sTypeAsDisplayField);
		cboMiningObjectType.addItem(sTypeAsDisplayField);
		
		sbufTemp = new StringBuffer();
		sbufTemp.append(sTreeResults).append(": ");
		sbufTemp.append(DM4JResourceUtilities.getUIString("TREE_PREDICT_RESULTS"));
		sTypeAsDisplayField = sbufTemp.toString();
		sTypeAsValue = "PREDICT_RESULTS";
		m_types.put(sTypeAsDisplayField, sTypeAsValue);
		m_typeToCombo.put(sTypeAsValue, sTypeAsDisplayField);
		cboMiningObjectType.addItem(sTypeAsDisplayField);
		
		sbufTemp = new StringBuffer();
		sbufTemp.append(sTreeResults).append(": ");
		sbufTemp.append(DM4JResourceUtilities.getUIString("TREE_EXPLAIN_RESULTS"));
		sTypeAsDisplayField = sbufTemp.toString();
		sTypeAsValue = "EXPLAIN_RESULTS";
		m_types.put(sTypeAsDisplayField, sTypeAsValue);
		m_typeToCombo.put(sTypeAsValue, sTypeAsDisplayField);
		cboMiningObjectType.addItem(sTypeAsDisplayField);
		
		// Events are handled again only after every item has been added.
		m_ignoreTypeComboEvent = false;
	}
	
	/**
	 * Load the mining object model names combo
	 * @param sMiningType the mining object type to load names for
	 */
	private void loadComboNames(String sMiningType)
	{
		// Cleared first, so isLoaded reports false for the whole time the new names are loading.
		m_isLoaded = false;
		
		// The type combo stays disabled until the loader has finished.
		//
		cboMiningObjectType.setEnabled(false);
		
		// The default cursor and the enabled type combo are restored in the loader's finished
		// method, whether or not the load succeeded.
		m_dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		m_comboNameLoader = new ComboNameLoader(sMiningType);
		// The old names are replaced by the loading placeholder until finished fills the list.
		cboMiningObjectName.removeAllItems();
		cboMiningObjectName.addItem(m_loadingMessage);

		// m_comboNameLoader is replaced before starting, so later name lookups read this load's
		// result.
		m_comboNameLoader.start();
	}

	/**
	 * Fetches the leaf nodes of one mining type: construct queries the database and keeps any
	 * error, and finished moves the result into the name combo and closes the connection.
	 */
	private class ComboNameLoader extends SwingWorkerBasic
	{
		LeafNodeData[] itemNodes = null;
		Exception exception = null;
		String m_miningType;
		/**
		 * Opened in construct and closed in finished, so each load uses its own connection.
		 */
		Connection m_comboConn;

		public ComboNameLoader (String sMiningType_)
		{
			m_miningType = sMiningType_;
		}

		public Object construct() { 
			try {
				m_comboConn = DM4JConnectionManager.getDbConnection();
				// A failure is stored rather than thrown, so finished can report it to the user.
				itemNodes = m_miningObjects.getMiningNodes(m_comboConn, m_miningType);
			} catch (Exception e) {
				exception = e;
			}
			
			//return the result.
			return itemNodes;
		} 

		public void finished() { 
			try {
				// After a failed query the error is shown and the whole dialog is closed, and
				// m_isLoaded stays false.
				if(null != exception){
    		    	DialogUtilities.createSystemErrorDialog(m_dialog, exception);
					exception.printStackTrace();
					m_dialog.setVisible(false);
					m_dialog.dispose();  		
				}else{					
					// The array that construct returned, read back through getValue; a null array
					// leaves the name combo empty.
					itemNodes = (LeafNodeData[])this.getValue();

					cboMiningObjectName.removeAllItems();
					if(null != itemNodes)
					{
						for(int i = 0; i < itemNodes.length; i++)
						{
							cboMiningObjectName.addItem(itemNodes[i].getName());
						}
						
						// In a non-editable JComboBox, setSelectedItem ignores a value that is not
						// in the list. So after switching to a type without this name, the first
						// loaded name stays selected.
						if(m_miningObjectName != null)
						{
							cboMiningObjectName.setSelectedItem(m_miningObjectName);
						}
					}

					m_isLoaded = true;
				}
			} catch (Exception e) {
   		    	DialogUtilities.createSystemErrorDialog(m_dialog, e);
				e.printStackTrace();
			} finally {
				// Runs after both success and failure, undoing the cursor and combo state that
				// loadComboNames set and closing this loader's connection.
				try {
					m_dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					cboMiningObjectType.setEnabled(true);
					if(m_comboConn != null){
						m_comboConn.close();
					}
				} catch (Exception e) {
  		    		DialogUtilities.createSystemErrorDialog(m_dialog, e);
					e.printStackTrace();
				}
			}
		} 
	} // end ComboNameLoader
	
	
	/**
	 * cboMiningObjectType_actionPerformed
	 * 
	 * @param e
	 */
	private void cboMiningObjectType_actionPerformed(ActionEvent e)
	{
		try{
		
			// Set during programmatic filling and selection; see m_ignoreTypeComboEvent.
			if(m_ignoreTypeComboEvent){
				return;
			}
			
			// Both reads below return the shown label of the chosen type, which m_types then turns
			// into a key.
			JComboBox cbo = (JComboBox)e.getSource();
			DefaultComboBoxModel mdl = (DefaultComboBoxModel) cbo.getModel();
			String sValue = (String)mdl.getSelectedItem();
			sValue = (String)cbo.getSelectedItem();

			// The combo shows display values; the mining object type is
			// looked up from the selected display value
			//
			sValue = (String)m_types.get(sValue);

			loadComboNames(sValue);
		}catch(Exception ex){
   		    DialogUtilities.createSystemErrorDialog(m_dialog, ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * isLoaded
	 * @return boolean
	 */
	public boolean isLoaded()
	{
		// Lets callers tell whether the name combo holds a finished result rather than the loading
		// placeholder.
		return m_isLoaded;
	}

	/**
	 * Return the generated browser context
	 * 
	 * @return the context for the selected object, or null if none matches
	*/	
	public BrowserContext getGeneratedBrowserContext()
	{
		// Null is returned when the selected name is not among the loaded nodes, for example while
		// the loading placeholder is shown, or when any step throws.
		BrowserContext bc = null;
		LeafNodeData leaf = null;
		
		try
		{
			String title = (String)cboMiningObjectName.getSelectedItem();
			
			// Reverse get the node type
			
			String sObjectType = getNodeLeafObjectType(title);
			
			if(sObjectType != null)
			{
				// The leaf keeps the node's own type, e.g. a name loaded as NB_MODEL gives a leaf
				// of type NB_MODEL, not CLASSIFICATION_MODELS.
				leaf = new LeafNodeData(title,sObjectType);
				bc = new BrowserContext(leaf,LaunchPoint.MENU);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bc;
	}
	
	/**
	 * getNodeLeafObjectType
	 * @param sTitle the object name
	 * @return the node type of the loaded object with that name, or null
	*/
	private String getNodeLeafObjectType(String sTitle)
	{
		// Linear scan of the last loader's result; the first node whose name equals sTitle decides
		// the type.
		String sNodeLeafType = null;
		
		LeafNodeData[] leafData = (LeafNodeData[])m_comboNameLoader.getValue();
		
		for(int i = 0; i < leafData.length; i++)
		{
			
			if(leafData[i].getName().equals(sTitle))
			{
				sNodeLeafType = leafData[i].getNodeType();
				break;
			}
		}
		return sNodeLeafType;
	}

	
	/**
	 * getSelectedMiningObjectType
	 * @return String
	*/
	public String getSelectedMiningObjectType()
	{
		// Returns the shown label, not the internal key held in m_types.
		return (String)cboMiningObjectType.getSelectedItem();
	}
	
	public String getSelectedMiningObjectName()
	{
		// While a load is running, this returns the loading placeholder.
		return(String)cboMiningObjectName.getSelectedItem();
	}

	public void cancelComboNameLoader()
	{
		// Null only if no load was ever started; otherwise the last loader started is the one
		// interrupted.
		if(m_comboNameLoader != null){
			m_comboNameLoader.interrupt();
		}
	}
}
