package oracle.dmt.dm4j.browser.disco;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Map;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import oracle.dmt.dm4j.DM4JCommonConstants;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.FlexibleDocument;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Abstract Class extended by specific DGWPanels. This class remains the base of all DGW Panels
 *
 */
public abstract class DGWPanel extends GriddedPanel {
	protected Connection m_dbConn = null;
	protected boolean  m_isDefaultView = false;

	/**
	 * Subclasses must fill this map with every PROP_* key before calling init(); init() and
	 * setDefaults() cast the values without null checks, so a missing PROP_TAB_VIEW_FLAG or
	 * PROP_NUM_OF_TABLES throws.
	 */
	protected Map 			 m_propMap = null;  // Holds properties of a DGW. 
	
	private JLabel 			 m_lblDlgDesc = null; // Dialog Description Label

	private JCheckBox[] 	 m_chkGWs = null;
	private JLabel[] 	 	 m_lblGWObjs = null; // Labels for the object names
	private JLabel[] 		 m_lblGWObjDescs = null; // Labels for the object descriptions
	private JTextField[] 	 m_tfGWObjs = null; // Text Fields for the Object names
	private JTextArea[]		 m_taGWObjDescs = null;
	
	private JRadioButton[]	 m_rbTable = null;
	private JRadioButton[]	 m_rbView = null;
	private JPanel[]		 m_pnlTableOrView = null;
	
	private JComboBox	 m_cmbDMObjs = null;
	
	private JLabel 			 m_lblDMObjName = null;
	private JLabel			 m_lblDMObj = null;
	private String			 m_selectedDMObjName = null;            
	
	/**
	 * Every per-table array is indexed 0..m_numOfTables-1, and each String[] in the property map
	 * must have at least this many entries.
	 */
	private int m_numOfTables = 1; // 1 by default. Would be >1 in case of multiple tables involved in a DGW.
	private boolean m_isMultipleTables = false;
			
	private String	m_dmObjectName = null;
	private String[] m_dmObjectList = null;
	private boolean m_isTableOrView = true;

	/**
	 * One shared filler label is added at several grid rows; each add moves it, so only its last
	 * position stays in the layout.
	 */
	JLabel lblFiller = new JLabel();
	
	/**
	 * One of the keys used with the Map object
	 */
	public static final String PROP_DLG_DESC = "A";
	/**
	 * Keys are single letters used only as map keys; the resource key or typed value each one
	 * holds is set by the subclass.
	 */
	public static final String PROP_NUM_OF_TABLES = "B";	
	public static final String PROP_CHECK_BOX_LABELS = "C";
	public static final String PROP_DM_OBJECT_LABEL = "D";
	public static final String PROP_DM_OBJECT_VALUE = "E";
	public static final String PROP_DM_OBJECT_CMB_VALUES = "F";
	public static final String PROP_DLG_HELP = "G";
	public static final String PROP_GW_OBJ_NAMES =  "H";
	public static final String PROP_GW_OBJ_DESCS =  "I";
	public static final String PROP_TAB_VIEW_FLAG = "J";
	public static final String PROP_GW_OBJ_PREFIXES = "K";
	public static final String PROP_GW_OBJ_SUFFIXES = "L";
		
	public DGWPanel() {
	}
	public DGWPanel(Connection conn) {
		m_dbConn = conn;
	}
	/**
	 * Initializes the constructed panel.
	 */
	protected void init() throws Exception {
		if (m_propMap != null) {
			int row = 0;
			m_lblDlgDesc = new JLabel(DM4JResourceUtilities.getUIString((String)m_propMap.get(PROP_DLG_DESC)));
			
			addFilledComponent(m_lblDlgDesc, INSTRUCTIONALLABELITEMINSETS, row, 0, 2, 2, 1);			
			
			row += 2;
			String strDMObjLabel = (String)m_propMap.get(PROP_DM_OBJECT_LABEL);			
			m_lblDMObj = new JLabel(DM4JResourceUtilities.getUIString(strDMObjLabel));				
			m_lblDMObj.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic(strDMObjLabel));			
			m_dmObjectName = (String)m_propMap.get(PROP_DM_OBJECT_VALUE);
			// Table/view radio buttons are created only when this flag is true; otherwise
			// m_rbTable stays null and isGWObjectTableType and getGWObjectTypes fail with a
			// NullPointerException.
			m_isTableOrView = ((Boolean)m_propMap.get(PROP_TAB_VIEW_FLAG)).booleanValue();
			addFilledComponent(m_lblDMObj, MIDEDITLABELITEMINSETS , row, 0, 1, 1, 0);
			if (m_dmObjectName == null) {
				// Display a Combo Box with a List of available DM Objects
				m_dmObjectList = (String[])m_propMap.get(PROP_DM_OBJECT_CMB_VALUES);
				DefaultComboBoxModel cmbModel = new DefaultComboBoxModel(m_dmObjectList);
				m_cmbDMObjs = new JComboBox(cmbModel);					
				m_cmbDMObjs.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent event) {
									comboObjectSelecAction(event);
								}
				});
				// Reads the combo's first entry as the initial selection; with an empty or null
				// list this is null and setDefaults falls back to the name prefixes.
				m_dmObjectName = (String)m_cmbDMObjs.getSelectedItem();
				addFilledComponent(m_cmbDMObjs, MIDEDITVALUEITEMINSETS , row++, 1, 1, 1, 2);
			}
			else {
				// Display a label with a name of available DM Object
				m_lblDMObjName = new JLabel(m_dmObjectName);
				addFilledComponent(m_lblDMObjName, MIDEDITLABELITEMINSETS , row++, 1, 1, 1, 2);
			}					
			addFilledComponent(lblFiller, COL1_LABEL, row++, 0, 2, 2, 1);			
			// Read after the combo is built but before any per-table array is sized, since all of
			// them depend on this count.
			m_numOfTables = ((Number)m_propMap.get(PROP_NUM_OF_TABLES)).intValue();
			if (m_numOfTables > 1)
				m_isMultipleTables = true;
			
			String strTableName = DM4JResourceUtilities.getUIString("DISCOGW_OBJECT_NAME");
			String strTableDesc = DM4JResourceUtilities.getUIString("DISCOGW_OBJECT_DESCRIPTION");
			int tableMnemonic = DM4JResourceUtilities.getUIMnemonic("DISCOGW_OBJECT_NAME");
			int tableDescMnemonic = DM4JResourceUtilities.getUIMnemonic("DISCOGW_OBJECT_NAME");
			
			String strTableRB = DM4JResourceUtilities.getUIString("STRING_TABLE");
			String strViewRB = DM4JResourceUtilities.getUIString("STRING_VIEW");
			
			int tableRBMnemonic = DM4JResourceUtilities.getUIMnemonic("STRING_TABLE");
			int viewRBMnemonic = DM4JResourceUtilities.getUIMnemonic("STRING_VIEW");						
							
			if (m_isTableOrView) {
				m_rbTable = new JRadioButton[m_numOfTables]; 
				m_rbView = new JRadioButton[m_numOfTables];
				m_pnlTableOrView = new JPanel[m_numOfTables];
			}
			// Checkboxes exist only in the multi-table layout; m_chkGWs stays null for a single
			// table, which the getters and validatePanelInputs use to choose their branch.
			if (m_isMultipleTables) {
				m_lblGWObjs = new JLabel[m_numOfTables];
				m_lblGWObjDescs = new JLabel[m_numOfTables];
				m_tfGWObjs = new JTextField[m_numOfTables];
				m_taGWObjDescs = new JTextArea[m_numOfTables];
				m_chkGWs = new JCheckBox[m_numOfTables];
				
				String[] chkLabels = (String[])m_propMap.get(PROP_CHECK_BOX_LABELS);
				// There will be more than one table created with this DGW and user might not chose all created
				for(int i=0; i<m_numOfTables; i++) {
					m_chkGWs[i] = new JCheckBox(DM4JResourceUtilities.getUIString(chkLabels[i]));
					m_chkGWs[i].setMnemonic(DM4JResourceUtilities.getUIMnemonic(chkLabels[i]));
					m_chkGWs[i].setSelected(true); // default selected
					// Create and Add Table Name
					m_lblGWObjs[i] = new JLabel(strTableName);
					m_lblGWObjs[i].setDisplayedMnemonic(tableMnemonic);
					// Multi-table name fields accept 32 characters, while the single-table field
					// below accepts 30; validateTableName still rejects names over 30.
					m_tfGWObjs[i] = new JTextField(new FlexibleDocument(32, true), "", 32);
					m_lblGWObjs[i].setLabelFor(m_tfGWObjs[i]);				

					// Create and Add Table Description
					m_lblGWObjDescs[i] = new JLabel(strTableDesc);
					m_lblGWObjDescs[i].setDisplayedMnemonic(tableDescMnemonic);
					m_taGWObjDescs[i] = new JTextArea();
					m_taGWObjDescs[i].setDocument(new FlexibleDocument(240));
					m_lblGWObjDescs[i].setLabelFor(m_taGWObjDescs[i]);															

					// Skips two grid rows between table groups, so each group starts visibly apart
					// from the previous one.
					row += 2;
					addFilledComponent(m_chkGWs[i], MIDEDITLABELITEMINSETS , row++, 0, 1, 1, 1);					
					addFilledComponent(m_lblGWObjs[i], MIDINDENTEDEDITLABELITEMINSETS , row, 0, 1, 1, 0);					
					addFilledComponent(m_tfGWObjs[i], MIDEDITVALUEITEMINSETS , row++, 1, 1, 1, 2);
					addFilledComponent(lblFiller, COL1_LABEL, row++, 0, 2, 2, 1);
					addFilledComponent(m_lblGWObjDescs[i], MIDINDENTEDEDITLABELITEMINSETS , row, 0, 1, 1, 0);					
					addFilledComponent(m_taGWObjDescs[i], MIDEDITVALUEITEMINSETS , row++, 1, 1, 1, 2);								
					if (m_isTableOrView) {						
						m_rbTable[i] = new JRadioButton(strTableRB, true);
						m_rbView[i] = new JRadioButton(strViewRB, false);
						m_rbTable[i].setMnemonic(tableRBMnemonic);
						m_rbView[i].setMnemonic(viewRBMnemonic);						
							
						ButtonGroup group = new ButtonGroup();
							
						group.add(m_rbTable[i]);
						group.add(m_rbView[i]);
														
						m_pnlTableOrView[i] = new JPanel();
						m_pnlTableOrView[i].add(m_rbTable[i]);
						m_pnlTableOrView[i].add(m_rbView[i]);												
						addFilledComponent(m_pnlTableOrView[i], MIDINDENTEDEDITLABELITEMINSETS, row++, 0, 1, 1, 1);
					}											
				}					
			}		
			else {
				// There will be only one table created with this DGW and user has no option to make choice.
				m_lblGWObjs = new JLabel[1];
				m_lblGWObjDescs = new JLabel[1];
				m_tfGWObjs = new JTextField[1];
				m_taGWObjDescs = new JTextArea[1];
				m_lblGWObjs[0] = new JLabel(strTableName);
				m_lblGWObjs[0].setDisplayedMnemonic(tableMnemonic);
				
				m_tfGWObjs[0] = new JTextField(new FlexibleDocument(30, true), "", 30);	
				m_lblGWObjs[0].setLabelFor(m_tfGWObjs[0]);
					
				// Create and Add Table Description
				m_lblGWObjDescs[0] = new JLabel(strTableDesc);
				m_lblGWObjDescs[0].setDisplayedMnemonic(tableDescMnemonic);
				
				m_taGWObjDescs[0] = new JTextArea();
				m_taGWObjDescs[0].setDocument(new FlexibleDocument(240));
				m_lblGWObjDescs[0].setLabelFor(m_taGWObjDescs[0]);														

				addFilledComponent(m_lblGWObjs[0], MIDEDITLABELITEMINSETS , row, 0, 1, 1, 0);					
				addFilledComponent(m_tfGWObjs[0], MIDEDITVALUEITEMINSETS , row++, 1, 1, 1, 2);
				addFilledComponent(lblFiller, COL1_LABEL, row++, 0, 2, 2, 1);
				addFilledComponent(m_lblGWObjDescs[0], MIDEDITLABELITEMINSETS , row, 0, 1, 1, 0);					
				addFilledComponent(m_taGWObjDescs[0], MIDEDITVALUEITEMINSETS , row++, 1, 1, 1, 2);									
				if (m_isTableOrView) {						
					// Only the single-table layout honours m_isDefaultView; multi-table radio
					// groups always start on Table.
					m_rbTable[0] = new JRadioButton(strTableRB, !m_isDefaultView);
					m_rbView[0] = new JRadioButton(strViewRB, m_isDefaultView);
					m_rbTable[0].setMnemonic(tableRBMnemonic);
					m_rbView[0].setMnemonic(viewRBMnemonic);						
							
					ButtonGroup group = new ButtonGroup();
							
					group.add(m_rbTable[0]);
					group.add(m_rbView[0]);
														
					m_pnlTableOrView[0] = new JPanel();
					m_pnlTableOrView[0].add(m_rbTable[0]);
					m_pnlTableOrView[0].add(m_rbView[0]);												
					addFilledComponent(m_pnlTableOrView[0], MIDEDITLABELITEMINSETS, row++, 0, 1, 1, 1);
				}	
										
			}
			
			
			
			// Set the Default values
			setDefaults();
			addFilledComponent(lblFiller, COL1_LABEL, row, 0, 2, 2, 1);					
		}
	}
	
	/**
	 * Sets the default values
	 * 
	 */
	private void setDefaults() throws Exception {
		// Set the Default values for Table Names & Descriptions		
		String[] namePrefixes = (String []) m_propMap.get(PROP_GW_OBJ_PREFIXES);
		String[] nameSuffixes = (String []) m_propMap.get(PROP_GW_OBJ_SUFFIXES);		
		
		String[] names = new String[m_numOfTables];
		String[] descs = new String[m_numOfTables];		
		String[] descKeys = (String[])m_propMap.get(PROP_GW_OBJ_DESCS);
		
		for (int i=0; i<m_numOfTables; i++) {
			// Without a usable DM object name, build the name from the fixed prefix
			if (m_dmObjectName == null || m_dmObjectName.startsWith("\""))
				names[i] = ValidationUtil.createUniqueTableName(namePrefixes[i], m_dbConn, "DGW");
			else // Name derived from the DM object name
				names[i] = ValidationUtil.createUniqueTableName(m_dmObjectName, m_dbConn, nameSuffixes[i]);
			
			// The object name is passed as the sole message argument, so the description template
			// can mention it; it may be null here.
			descs[i] = DM4JResourceUtilities.getUIString(descKeys[i], new String[]{m_dmObjectName});
			
			m_tfGWObjs[i].setText(names[i]);
			m_taGWObjDescs[i].setText(descs[i]);
			m_taGWObjDescs[i].setLineWrap(true);
			m_taGWObjDescs[i].setAutoscrolls(true);
		}
	}
	/**
	 * Gets the Data Mining Object Name on which the DGW is performed.	 
	 */
	public String getDMObjectName() {
		return m_dmObjectName;
	}

	/**
	 * Gets the Object name from user at specified index. 
	 * @param index
	 * @return the object name, or null if the index is out of range
	 */
	public String getGWObjectName(int index) {
		// Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException.
		if (index < m_numOfTables)
			return m_tfGWObjs[index].getText();
		else
			return null;
	}
	
	/** 
	 * Gets the Object description from user at specified index. 
	 * @param index
	 * @return the object description, or null if the index is out of range
	 */
	public String getGWObjectDesc(int index) {
		if (index < m_numOfTables)		
			return m_taGWObjDescs[index].getText();
		else
			return null;
	}
		
	/**
	 * @param index - object index 
	 * @return boolean - true if Table is selected
	 */
	public boolean isGWObjectTableType(int index) {
		if (index < m_numOfTables)		
			return m_rbTable[index].isSelected();
		else
			return true;
	}
	
	/**
	 * @param index - object index
	 * @return boolean - true if selected
	 */
	public boolean isGWObjectSelected(int index) {
		// With no checkboxes (single table) and index 0 this throws, because m_chkGWs is null;
		// only out-of-range indexes default to true.
		if (index < m_numOfTables)		
			return m_chkGWs[index].isSelected();
		else
			return true;
	}
	
	/**
	 * Returns a vector gwObjNames.  
	 * @return
	 */
	public Vector getGWObjectNames() {
		Vector gwObjNames = new Vector();
		for(int i=0; i<m_numOfTables; i++) {
			gwObjNames.add(m_tfGWObjs[i].getText());
		}		
		return gwObjNames;
	}
	
	/**
	 * Returns a vector of type Strings with Object
	 * descriptions supplied by user at UI.
	 * @return
	 */
	public Vector getGWObjectDescs() {
		Vector gwObjDescs = new Vector();
		for(int i=0; i<m_numOfTables; i++) {
			gwObjDescs.add(m_taGWObjDescs[i].getText());
		}		
		return gwObjDescs;
	}
	
	/**
	 * Returns a vector of String values. The string values indicate
	 * that the object is a VIEW or TABLE based on user selection. The
	 * gwObjNames Vector holds the object names at each of the corresponding
	 * indices in this vector. 
	 * @return
	 */
	public Vector getGWObjectTypes() {	
		Vector gwObjTypes = new Vector();	
		for(int i=0; i<m_numOfTables; i++) {
			if (m_rbTable[i].isSelected())
				gwObjTypes.add("TABLE");
			else
				gwObjTypes.add("VIEW");
		}
		return gwObjTypes;
	}	
				
	/**
	 * A Vector of <code>Boolean</code> representing selected
	 * tables and Views.
	 */
	public Vector getSelectedGWObjs() {
		Vector gwObjsSel = new Vector();
		if (m_isMultipleTables) {
			for(int i=0; i<m_numOfTables; i++) {
				// One Boolean per table in the same index order as getGWObjectNames, so a report
				// can skip unchecked entries by position.
				gwObjsSel.add(new Boolean(m_chkGWs[i].isSelected()));
			}		
			return gwObjsSel;
		}
		// A single-table panel reports exactly one selected entry, matching its one name.
		gwObjsSel.add(new Boolean(true));
		return gwObjsSel;
	}
		
	// Action performed when an object is selected from Picklist
	protected void comboObjectSelecAction(ActionEvent ae){
		m_dmObjectName = (String)m_cmbDMObjs.getSelectedItem();
		try {
			// Recomputes default names and descriptions for the new model, overwriting anything
			// the user typed; failures are ignored so the selection still changes.
			setDefaults();
		}
		catch(Exception exp) {
		}		
	}
	
	public abstract boolean execute(javax.datamining.resource.Connection conn)throws Exception;		
	
	/**
	 * Gets the name of the first selected object.	 
	 */	
	public String getGWObjectName() {
		if (m_chkGWs != null) { // if it has checkboxes, take the first selected object 
			for(int i=0; i<m_chkGWs.length; i++) {
				if (m_chkGWs[i].isSelected())
						return getGWObjectName(i);
			}
		}
		// When no box is checked this returns the first name anyway, though validation normally
		// rejects that case before execution.
		return getGWObjectName(0);
	}
	
	/** 
	 * Gets the description of the first selected object.
	 */
	public String getGWObjectDescription() {
		if (m_chkGWs != null) { // if it has checkboxes, take the first selected object 
			for(int i=0; i<m_chkGWs.length; i++) {
				if (m_chkGWs[i].isSelected())
						return getGWObjectDesc(i);
			}
		}
		return getGWObjectDesc(0);
	}

	/**
	 * Accepts Object Name in application friendly format
	 * @param strTableName
	 * @return
	 */
	private String validateTableName(String strTableName) {

		String message = null;

		// Checks run cheapest first; the database lookups for byte length and uniqueness come
		// last, and the first failing check's message is returned.
		if (strTableName.length() == 0)
			return DM4JResourceUtilities.getUIString("COPY_ERROR_TABLE_EMPTY");

		// Check for simple tests like Name being too long				
		if (!ValidationUtil.checkStringLength(strTableName, DM4JCommonConstants.TABLE_NAME_LENGTH_MAX))
			return DM4JResourceUtilities.getUIString("COPY_ERROR_TABLE_TOOLONG");

		// Quoted Identifier containing double quotes
		if (ValidationUtil.containsDoubleQuote(strTableName)) {
		}

		// Check for ROWID failure
		if (ValidationUtil.isEqualToROWID(strTableName))
			return DM4JResourceUtilities.getUIString("COPY_ERROR_TABLE_NAME_RESERVED");

		// Check that the table name does not exceed 32 bytes
		// in database character set.
		if (ValidationUtil.isGreater32BytesInDB(strTableName, m_dbConn)) {
			return DM4JResourceUtilities.getUIString("COPY_ERROR_TABLE_32");
		}            	

		// Unlike the checks above, this does not return at once; since it is the last check the
		// outcome is the same.
		if (!ValidationUtil.isTableNameUnique(strTableName, m_dbConn)) {
			message = DM4JResourceUtilities.getUIString("COPY_ERROR_TABLE_EXISTS_IN_SOURCE");                   	

		}            		


		return message;
	}
	
	/**
	 * Validates user inputs and returns an error message
	 * if there is an error
	 * @return
	 */
	public String validatePanelInputs() {
		String strTableName = null;
		String error_msg = null;		
		boolean isAnyChkBoxSelected = false;
		if (m_chkGWs != null) { // if it has checkboxes, at least one of them should be selected 
			for(int i=0; i<m_chkGWs.length; i++) {
				if (m_chkGWs[i].isSelected()) {
					isAnyChkBoxSelected = true;
					// A name starting with a quote is taken as a quoted identifier: the first and
					// last characters are removed and case is kept. Other names are upper-cased,
					// e.g. "my_tab" is checked as "MY_TAB".
					strTableName = m_tfGWObjs[i].getText();
					String unqName;
					// Quoted Identifier
					if (strTableName.startsWith("\""))
						unqName = strTableName.substring(1,strTableName.length()-1);
					else
						unqName = strTableName.toUpperCase();
					// Validate this
					error_msg = validateTableName(unqName);
					if (error_msg != null)
						return error_msg;
				}
			}
			if (!isAnyChkBoxSelected)
				error_msg = DM4JResourceUtilities.getUIString("DISCOGWOBJ_ERROR_ATLEAST_SELECT_ONE");
			return error_msg;
		}            
		else {
			// The single-table path strips quotes but does not upper-case, unlike the multi-table
			// path above, so uniqueness is checked with the case as typed.
			strTableName = m_tfGWObjs[0].getText();
			// Quoted Identifier
			if (strTableName.startsWith("\""))
				strTableName = strTableName.substring(1,strTableName.length()-1);
			// Validate this
			error_msg = validateTableName(strTableName);
			return error_msg;
		}
	}

	/**
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		// Takes 200 px for other controls
		return new Dimension(550, 200 + m_numOfTables * 150) ;
	}		
}
