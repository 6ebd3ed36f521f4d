/*
 * Builds the main panel of a dialog for composing a SQL expression over one table's columns. On
 * construction it reads the column names from the database into an attribute tree, fills a
 * function tree grouped by category, and lays out the editor, a grid of operator buttons and a
 * validation area. Double-click or Enter on a tree leaf, or an operator button, inserts text into
 * the editor, and any edit marks the expression dirty. The Validate button asks the parent dialog
 * to check the expression and clears the dirty flag only on success. The parent reads the result
 * back through getExpression, getAttributeName and isExpressionDirty.
 */
package oracle.dmt.dm4j.expressionbuilder;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;

/**
 * Panel whose layout and content depend on the context type: a ComputeFieldContext adds an
 * editable attribute-name row and analytical functions, while other contexts get an aggregate
 * branch in the function tree instead.
 */
public class ExpressionBuilderMainPanel extends GriddedPanel 
{
    /**
     * Supplies the schema, the table, the starting expression and, for calculated fields, the
     * attribute name; it must be set before jbInit runs because both tree loaders read it.
     */
    private AbstractExpressionBuilderContext m_ebc = null;
    /**
     * Dialog that owns this panel; the Validate button calls its validateExpression.
     */
    private ExpressionBuilderDialog m_parent = null;
    /**
     * True once the editor text has changed since construction or since the last successful
     * validation.
     */
    private boolean m_expressionDirty = false;
    
    // Tab panes.
    private JTabbedPane m_tpExprAssist			= new JTabbedPane();
    
    // Trees
    private JTree m_treeAttributeList 			= new JTree();
    /**
     * Holds a hidden root, one branch per function category, and SQLExpressionItemData leaves.
     */
    private JTree m_treeFunctionList			= new JTree();
    
    /**
     * Created only for a ComputeFieldContext, so it stays null for every other context.
     */
    private JTextField m_txtAttributeName		= null;
    /**
     * Created in jbInit with the context's starting expression; all insertions from the trees and
     * buttons land here.
     */
    private JTextArea m_taExpressionEditor		= null;
    /**
     * Read-only output area for validation messages, written through setValidationAreaText.
     */
    private JTextArea m_taValidationResults 	= new JTextArea();
    /**
     * Text and mnemonic are set in jbInit from resource strings.
     */
    private JButton m_btnValidate				= new JButton();
    
    // Operator buttons
    private final JButton[] btnFunctions = 
    { 
	    new JButton("<"), new JButton(">"), new JButton("<="), new JButton(">="),
	    new JButton("!="), new JButton("="), new JButton("Or"), new JButton("And"),
	    new JButton("("), new JButton(")"), new JButton("||"), new JButton("+"),
	    new JButton("-"), new JButton("*"), new JButton("/"), new JButton("%")
    };
    
	/**
	 * Any exception thrown while building the panel is printed and swallowed, so a failure can
	 * leave the panel only partly built.
	 */
	public ExpressionBuilderMainPanel(AbstractExpressionBuilderContext ebc, ExpressionBuilderDialog p) 
	{
	    try 
	    {
	    	// Both references are assigned before jbInit, which reads m_ebc while loading the
	    	// trees.
	    	this.m_ebc = ebc;
	    	this.m_parent = p;
	    	jbInit();
	    }
	    catch(Exception e) 
		    { e.printStackTrace(); }
	}

    /**
     * Both trees are filled before the layout is built; the editor is then placed below the
     * optional attribute-name row, followed by the operator grid and the validation row. The row
     * counter moves down as each row is placed.
     */
    private void jbInit() throws Exception
    {
    	int row = 0;
    	
    	// Queries the database for the column names; on failure an error dialog is shown and the
    	// tree keeps its default model.
    	this.loadAttributeList();
    	this.loadFunctionList();
    	
		JScrollPane jsAttributeList = new JScrollPane();
		JScrollPane jsFunctionList = new JScrollPane();
		
		jsAttributeList.getViewport().add(this.m_treeAttributeList);
		jsFunctionList.getViewport().add(this.m_treeFunctionList);
		
		// Minimum width for the attribute pane
		jsAttributeList.setMinimumSize(new Dimension(250, 50));
		
		// The attribute tab is added first, so it is the one selected when the dialog opens.
		m_tpExprAssist.add(DM4JResourceUtilities.getUIString("EXPBLDR_TAB_ATTRIBUTES"), jsAttributeList);
		m_tpExprAssist.add(DM4JResourceUtilities.getUIString("EXPBLDR_TAB_FUNCTIONS"), jsFunctionList);
		
		// Position constraint
		this.addFilledComponent(m_tpExprAssist, TOPLABELITEMINSETS, row, 0, 1, 8, 1);
		
		// Editor label
		JLabel lblEditor = new JLabel(DM4JResourceUtilities.getUIString("EXPBLDR_EXPRESSION"));
	
		// For calculated fields the attribute-name row takes the first row and the editor label
		// moves down one row.
		if (this.m_ebc instanceof ComputeFieldContext) {
			// Attribute name (calculated fields)
			String sAttributeName = ((ComputeFieldContext)m_ebc).getAttributeName();
			this.m_txtAttributeName = new JTextField(sAttributeName);

			// Label for Attribute Name
			JLabel lblAttribute = new JLabel(DM4JResourceUtilities.getUIString("EXPBLDR_COLUMN_NAME"));
			lblAttribute.setDisplayedMnemonic
				(DM4JResourceUtilities.getUIMnemonic("EXPBLDR_COLUMN_NAME"));
			// Links the label to the field so the label's mnemonic moves focus into the text
			// field.
			lblAttribute.setLabelFor(this.m_txtAttributeName);

			// Attribute editor controls
			this.addFilledComponent(lblAttribute, 
				TOPLABELITEMINSETS, row, 1, 1, 1, 2);
			this.addFilledComponent(this.m_txtAttributeName, 
					TOPLABELITEMINSETS, row++, 2, 2, 1, 2);
			
			// Both branches place the same editor label; only the row it lands on differs.
			this.addFilledComponent(lblEditor, TOPLABELITEMINSETS, 
					row++, 1, 3, 1, 2);
		}
		else {
			this.addFilledComponent(lblEditor, TOPLABELITEMINSETS, 
					row++, 1, 3, 1, 2);
		}
		
		// Expression editor
		this.m_taExpressionEditor = new JTextArea(this.m_ebc.getExpression());
		this.m_taExpressionEditor.setEditable(true);
		this.m_taExpressionEditor.setLineWrap(true);
		this.m_taExpressionEditor.setWrapStyleWord(true);
		// Every insert, removal or attribute change to the document sets the dirty flag, including
		// text added by the tree and button handlers.
		this.m_taExpressionEditor.getDocument().addDocumentListener
		(
			new DocumentListener()
			{
				public void changedUpdate(DocumentEvent event)
				{
					ExpressionBuilderMainPanel.this.setExpressionDirty(true);
				}
				
				public void insertUpdate(DocumentEvent event)
				{
					ExpressionBuilderMainPanel.this.setExpressionDirty(true);
				}
				
				public void removeUpdate(DocumentEvent event)
				{
					ExpressionBuilderMainPanel.this.setExpressionDirty(true);
				}
			}
		);
		
		JScrollPane scroller = new JScrollPane();
		scroller.getViewport().add(this.m_taExpressionEditor);
		
		// The editor spans two rows, which is why the counter jumps by two afterwards.
		this.addFilledComponent(scroller, MIDLABELITEMINSETS,
				row, 1, 4, 2, 1);
		row += 2;
		
		// Expressions panel
		JPanel expressionsPanel = new JPanel();
		// Two rows of eight cells hold exactly the sixteen operator buttons.
		GridLayout gl = new GridLayout(2,8);
		gl.setHgap(2); gl.setVgap(2);
		expressionsPanel.setLayout(gl);
		// Minimum, preferred and maximum sizes are all the same, so the grid keeps a fixed 500 by
		// 50 size however the dialog is resized.
		expressionsPanel.setMinimumSize(new Dimension(500, 50));
		expressionsPanel.setPreferredSize(new Dimension(500, 50));
		expressionsPanel.setMaximumSize(new Dimension(500, 50));
		
		// Each button gets its own listener; the final copy j lets the anonymous class see the
		// loop index.
		for (int i = 0; i < this.btnFunctions.length; i++) {
			this.btnFunctions[i].setMinimumSize(new Dimension(50, 30));

			// Add to panel
			expressionsPanel.add(this.btnFunctions[i]);
			
			// Add listeners
			final int j = i;
			this.btnFunctions[i].addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						// Unlike insertText, this handler ignores any selection and always inserts
						// at the caret. Example: with the caret at 5, pressing "<" inserts " < "
						// and moves the caret to 5 + 3 = 8.
						int caretPosition = ExpressionBuilderMainPanel.this.m_taExpressionEditor.getCaretPosition();
						String textToInsert = 
							" " + ExpressionBuilderMainPanel.this.btnFunctions[j].getText()+ " ";
						
						ExpressionBuilderMainPanel.this.m_taExpressionEditor.insert(textToInsert, caretPosition);
						
						// Set caret at the end of text inserted
						ExpressionBuilderMainPanel.this.m_taExpressionEditor.setCaretPosition
							(caretPosition + textToInsert.length());
						// Gives focus back to the editor so typing can continue straight after the
						// click.
						ExpressionBuilderMainPanel.this.m_taExpressionEditor.requestFocus();
					}
				}
			);
		}
		
		// Add pane to editor
		this.addFilledComponent(expressionsPanel, TOPLABELITEMINSETS, row++, 1, 4, 1, 0);
		
		// Validation results.
		this.addFilledComponent(
			new JLabel(DM4JResourceUtilities.getUIString("EXPBLDR_PANEL_VALIDATION_RESULTS")),
			TOPLABELITEMINSETS, row++, 1, 3, 1, 2);
		// Results are shown to the user but cannot be edited.
		this.m_taValidationResults.setEditable(false);
		this.m_taValidationResults.setLineWrap(true);
		this.m_taValidationResults.setWrapStyleWord(true);
		
		scroller = new JScrollPane();
		scroller.getViewport().add(this.m_taValidationResults);
		
		// Validation text area
		this.addFilledComponent(scroller, MIDLABELITEMINSETS,
				row, 1, 3, 2, 1);
		
		// Validate button
		this.addFilledComponent(this.m_btnValidate, MIDLABELITEMINSETS,
				row, 4, 2);
		this.m_btnValidate.setText(
			DM4JResourceUtilities.getUIString("EXPBLDR_PANEL_VALIDATE"));
		int mnemonic = DM4JResourceUtilities.getUIMnemonic("EXPBLDR_PANEL_VALIDATE");
		this.m_btnValidate.setMnemonic(mnemonic);
		// Shows a wait cursor while the parent validates. If validation throws, the exception's
		// message is shown and the result stays false; the default cursor is restored either way.
		this.m_btnValidate.addActionListener(
				new java.awt.event.ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						ExpressionBuilderMainPanel.this.setCursor
						(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						
						boolean result = false;
						try 
							{ result = ExpressionBuilderMainPanel.this.
						  		m_parent.validateExpression(); }
						catch (Exception e) 
							{ ExpressionBuilderMainPanel.this.
								setValidationAreaText(e.getLocalizedMessage()); }
						ExpressionBuilderMainPanel.this.setCursor
						(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						
						
						// Only success writes a message and clears the dirty flag here. When
						// validation returns false without throwing, this listener leaves the
						// results text as it was.
						if (result) {
							String message = DM4JResourceUtilities.getUIString
								("EXPBLDR_PANEL_VALIDATE_SUCCESS");
							ExpressionBuilderMainPanel.this.setValidationAreaText(message);
							ExpressionBuilderMainPanel.this.setExpressionDirty(false);
						}
					}
				}
			);
    }
    
    /**
     * Returns the column names in the order they were loaded, read back from the children of the
     * attribute tree's root. Each child's user object must be a String for the cast to succeed.
     */
    public Vector getSourceAttributeNames()
    {
    	Vector attributeNames = new Vector();
    	
    	DefaultTreeModel model = (DefaultTreeModel)
    		this.m_treeAttributeList.getModel();
    	
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)
        	model.getRoot();
        
        // Populate all the attribute names.
        for	(int i = 0, count = root.getChildCount(); i < count; i++) {
        	// Only the root's direct children are read; the tree built by loadAttributeList is one
        	// level deep, so these are all the column names.
        	attributeNames.add
				((String) ((DefaultMutableTreeNode)
					root.getChildAt(i)).getUserObject());
        }
        
        return attributeNames;
    }
    
    private void loadAttributeList()
    {
    	// The root is labelled schema.table, for example "SCOTT.EMP"; the column leaves hang
    	// directly beneath it.
    	DefaultMutableTreeNode root = new DefaultMutableTreeNode
    		(new String(this.m_ebc.getSchemaName() + "." + this.m_ebc.getTableName()));
    	Connection dbConnection = null;
    	
        try {    
        	// A fresh connection is taken for the metadata query and closed in the finally block
        	// below.
        	dbConnection = DM4JConnectionManager.getDbConnection();
            Vector vector = DatabaseMetadata.getColumnNames
	        	(dbConnection, this.m_ebc.getSchemaName(), this.m_ebc.getTableName());
            
            for	(Enumeration e = vector.elements(); e.hasMoreElements();) {
                String s =(String)e.nextElement();
                DefaultMutableTreeNode dLeaf = new DefaultMutableTreeNode(s);
                root.add(dLeaf);
            }
            
            DefaultTreeModel model = new DefaultTreeModel(root);
            // The model replaces the tree's default content only when the query succeeds.
            this.m_treeAttributeList.setModel(model);
            
            // The key and mouse listeners are attached only on this success path, so the tree
            // stays inert after a load failure.
            KeyAdapter keyAdapter = new KeyAdapter()
            {
                public void keyPressed(KeyEvent kevent)
                {
                    if(kevent.getKeyCode() == KeyEvent.VK_ENTER)
                    {
                        TreePath selectedPath = 
                    		ExpressionBuilderMainPanel.this.m_treeAttributeList.getSelectionPath();
                        
                        if(selectedPath != null)
                        {
                            DefaultMutableTreeNode dmtreenode = 
                        		(DefaultMutableTreeNode)selectedPath.getLastPathComponent();
                            
                            // Enter inserts text only for a leaf, meaning a column node; the root
                            // is skipped. The key is consumed for any selected node so the tree's
                            // own Enter handling does not run.
                            if(ExpressionBuilderMainPanel.this.m_treeAttributeList.getModel().isLeaf(dmtreenode))
                            {
                                Object o = dmtreenode.getUserObject();
                                
                                // Builds a quoted, table-qualified column reference followed by a
                                // space. Example: table EMP and column SAL give "EMP"."SAL" plus a
                                // trailing space.
                                String s3 = '"' + 
                                	ExpressionBuilderMainPanel.this.m_ebc.getTableName() +
                                		"\".\"" + o.toString() + "\" ";
                                
                                ExpressionBuilderMainPanel.this.insertText
                                	(ExpressionBuilderMainPanel.this.m_taExpressionEditor, s3);
                            }
                            
                            kevent.consume();
                        }
                    }
                    else
                        super.keyPressed(kevent);
                }
            };
            
            this.m_treeAttributeList.addKeyListener(keyAdapter);
            MouseAdapter mouseAdapter = new MouseAdapter()
            {
                public void mousePressed(MouseEvent evt)
                {
                    int row = ExpressionBuilderMainPanel.this.m_treeAttributeList.getRowForLocation
                    	(evt.getX(), evt.getY());
                    TreePath item = ExpressionBuilderMainPanel.this.m_treeAttributeList.getPathForLocation
                    	(evt.getX(), evt.getY());
                    // A row of -1 means the press missed every node. Checking it before reading
                    // item means item is never null when it is used.
                    if(row != -1 && evt.getClickCount() == 2)
                    {
                        DefaultMutableTreeNode dmtreenode = (DefaultMutableTreeNode)item.getLastPathComponent();
                        Object o = dmtreenode.getUserObject();
                        String s3 = '"' + 
                        	ExpressionBuilderMainPanel.this.m_ebc.getTableName() + 
                        		"\".\"" + o.toString() + "\" ";
                        ExpressionBuilderMainPanel.this.insertText
                        (ExpressionBuilderMainPanel.this.m_taExpressionEditor, s3);
                    }
                }

            };
            
            this.m_treeAttributeList.addMouseListener(mouseAdapter);
        } 
        catch(Exception e) {
			// Any failure while connecting, querying or building the tree ends here and shows a
			// generic could-not-connect dialog over the main frame.
			String message = DM4JResourceUtilities.getUIString("DMS_CONNECTION_NOCREATE");
			String title = DM4JResourceUtilities.getUIString("APPLICATION_TITLE");
			JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(), message, title, 
				JOptionPane.ERROR_MESSAGE);
        }
        finally {
        	// Any failure while closing, including when no connection was ever obtained, is
        	// printed rather than thrown.
        	try { dbConnection.close(); }
        	catch (Exception e)
        	{ e.printStackTrace(); }
        }
    }
    
    /**
     * Builds a hidden root with one branch per function category, fills each branch from
     * SQLExpressionItemData, then installs the model and attaches Enter and double-click handlers
     * that insert a function's SQL template.
     */
    private void loadFunctionList()
    {
    	// With the root hidden, the category branches appear as the top-level rows.
    	this.m_treeFunctionList.setRootVisible(false);
    	
		// Load functions
    	DefaultMutableTreeNode root = new DefaultMutableTreeNode(
			DM4JResourceUtilities.getUIString("EXPBLDR_TAB_FUNCTIONS"));
		
		DefaultMutableTreeNode character_branch = new DefaultMutableTreeNode
			(DM4JResourceUtilities.getUIString("EXPBLDR_TAB_FUNCTIONS_CHARACTER"));
		DefaultMutableTreeNode conversion_branch = new DefaultMutableTreeNode
			(DM4JResourceUtilities.getUIString("EXPBLDR_TAB_FUNCTIONS_CONVERSION"));
		DefaultMutableTreeNode date_branch = new DefaultMutableTreeNode
			(DM4JResourceUtilities.getUIString("EXPBLDR_TAB_FUNCTIONS_DATE"));
		DefaultMutableTreeNode numeric_branch = new DefaultMutableTreeNode
			(DM4JResourceUtilities.getUIString("EXPBLDR_TAB_FUNCTIONS_NUMERIC"));
		DefaultMutableTreeNode analytical_branch = new DefaultMutableTreeNode
			(DM4JResourceUtilities.getUIString("EXPBLDR_TAB_FUNCTIONS_ANALYTICAL"));
		DefaultMutableTreeNode aggregate_branch = new DefaultMutableTreeNode
			(DM4JResourceUtilities.getUIString("EXPBLDR_TAB_FUNCTIONS_AGGREGATE"));
		DefaultMutableTreeNode nvs_branch = new DefaultMutableTreeNode
			(DM4JResourceUtilities.getUIString("EXPBLDR_TAB_FUNCTIONS_NVS"));
		
		// Do not display aggregate functions for calculated fields.
		root.add(character_branch);
		root.add(conversion_branch);
		root.add(date_branch);
		root.add(numeric_branch);
		
		// Exactly one of the analytical or aggregate branches is shown, chosen by the same test
		// used in jbInit.
		if (this.m_ebc instanceof ComputeFieldContext)
			root.add(analytical_branch);
		else
			root.add(aggregate_branch);
		
		root.add(nvs_branch);
		// Branches are filled after the model is created but before it is set on the tree, so the
		// tree first renders the complete structure.
		DefaultTreeModel model = new DefaultTreeModel(root);

		// Load the function list
		this.loadFunctionTreeNode(character_branch, 
			SQLExpressionItemData.getCharacterFunctions());
		
		this.loadFunctionTreeNode(conversion_branch, 
			SQLExpressionItemData.getConversionFunctions());
		
		this.loadFunctionTreeNode(date_branch, 
			SQLExpressionItemData.getDateFunctions());
		
		this.loadFunctionTreeNode(numeric_branch, 
			SQLExpressionItemData.getNumericFunctions());

		// The aggregate branch is filled only for an AggregateContext; any other non-calculated
		// context shows an empty aggregate branch.
		if (this.m_ebc instanceof ComputeFieldContext)
			this.loadFunctionTreeNode(analytical_branch, 
				SQLExpressionItemData.getAnalyticalFunctions());
		else
			if (this.m_ebc instanceof AggregateContext)
				this.loadFunctionTreeNode(aggregate_branch, 
					SQLExpressionItemData.getAggregateFunctions());
		
		this.loadFunctionTreeNode(nvs_branch, 
			SQLExpressionItemData.getNullValueSubstitutionFunctions());
		
		// Add functions to tree
		this.m_treeFunctionList.setModel(model);
		
		// Add listeners - keyboard
        KeyAdapter keyAdapter = new KeyAdapter()
        {
            public void keyPressed(KeyEvent kevent)
            {
                if(kevent.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    TreePath selectedPath = ExpressionBuilderMainPanel.this.m_treeFunctionList.getSelectionPath();
                    if(selectedPath != null)
                    {
                        DefaultMutableTreeNode dmtreenode = (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
                        if(ExpressionBuilderMainPanel.this.m_treeAttributeList.getModel().isLeaf(dmtreenode))
                        {
                            Object o = dmtreenode.getUserObject();
                            
                            // Branch nodes hold String labels, so this type check restricts
                            // insertion to function items.
                            if (o instanceof SQLExpressionItemData) {
                            	SQLExpressionItemData data = (SQLExpressionItemData) o;
                                
                            	String function = getSqlTemplate(data);
                            	ExpressionBuilderMainPanel.this.insertText
                            		(ExpressionBuilderMainPanel.this.m_taExpressionEditor, function);
                            }
                        }
                        else if(ExpressionBuilderMainPanel.this.m_treeFunctionList.isExpanded(selectedPath))
                        	ExpressionBuilderMainPanel.this.m_treeFunctionList.collapsePath(selectedPath);
                        else
                        	ExpressionBuilderMainPanel.this.m_treeFunctionList.expandPath(selectedPath);
                        
                        kevent.consume();
                    }
                }
                else
                    super.keyPressed(kevent);
            }
        };
        
        this.m_treeFunctionList.addKeyListener(keyAdapter);
        
        // Add listeners - mouse
        MouseAdapter mouseAdapter = new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                int row = ExpressionBuilderMainPanel.this.m_treeFunctionList.getRowForLocation(evt.getX(), evt.getY());
                TreePath item = ExpressionBuilderMainPanel.this.m_treeFunctionList.getPathForLocation(evt.getX(), evt.getY());
                // A double-click on a category branch inserts nothing because its user object is a
                // String label; the tree's own double-click handling may still expand or collapse
                // it.
                if(row != -1 && evt.getClickCount() == 2)
                {
                    DefaultMutableTreeNode dmtreenode = (DefaultMutableTreeNode)item.getLastPathComponent();
                    Object o = dmtreenode.getUserObject();
                    if (o instanceof SQLExpressionItemData) {
                    	SQLExpressionItemData data = (SQLExpressionItemData) o;
                        
                    	String function = getSqlTemplate(data);
                    	ExpressionBuilderMainPanel.this.insertText
                    		(ExpressionBuilderMainPanel.this.m_taExpressionEditor, function);
                    }
                }
            }

        };
        
        this.m_treeFunctionList.addMouseListener(mouseAdapter);
    }
    
    /**
     * Returns the text the item provides as its insertion template, unchanged.
     */
    private String getSqlTemplate(SQLExpressionItemData data) {
    	return data.getTemplate();
    }
    
    /**
     * Replaces the selected text when there is a selection, otherwise inserts at the caret, then
     * leaves the caret just after the new text and focuses the editor. Example: with characters 3
     * to 7 selected and s four characters long, the range is replaced and the caret ends at 3 + 4
     * = 7.
     */
    private void insertText(JTextArea editor, String s)
    {
        int caretPosition = editor.getCaretPosition();
        int selStart = editor.getSelectionStart();
        int selEnd = editor.getSelectionEnd();
        
        // Replace any selected text with the new text
 		if (selStart < selEnd) {
 			editor.replaceRange(s, selStart, selEnd);
 			editor.setCaretPosition(selStart + s.length());
 		}
 		// Insert at the caret
 		else {
 			editor.insert(s, caretPosition);
 	        editor.setCaretPosition(caretPosition + s.length());
 		}
        
        editor.requestFocus();
    }
    
    // Adds each function item as a child of the branch node.
    private void loadFunctionTreeNode(DefaultMutableTreeNode branchNode, Vector data) {
		// Every element must be a SQLExpressionItemData, or the cast below throws; an empty vector
		// leaves the branch with no children.
		for (Enumeration e = data.elements(); e.hasMoreElements(); ) {
			SQLExpressionItemData d = (SQLExpressionItemData) e.nextElement();
			DefaultMutableTreeNode b = new DefaultMutableTreeNode(d);
        	branchNode.add(b);
		}
    }
    
    public String getAttributeName()
    {
    	// Valid only for a ComputeFieldContext, the only case in which jbInit creates the field.
    	return this.m_txtAttributeName.getText();
    }
    
    public String getExpression()
    {
    	// Returns the editor's current text whether or not it has been validated; check
    	// isExpressionDirty to see whether it changed after the last successful validation.
    	return this.m_taExpressionEditor.getText();
    }
    
    public void setValidationAreaText(String message)
    {
		// Replaces the whole results text rather than appending to it.
		this.m_taValidationResults.setText(message);
    }
    
    /**
     * Set to true by the document listener on any edit, and to false only after a successful
     * validation.
     */
    private void setExpressionDirty(boolean dirty)
    {
    	this.m_expressionDirty = dirty;
    }
    
    /**
     * False until the editor text first changes, and false again right after a successful
     * validation.
     */
    public boolean isExpressionDirty()
    {
    	return this.m_expressionDirty;
    }
}
