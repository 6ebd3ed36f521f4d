/*
 * Builds a Swing panel inside an AggregateGroupByDialog where the user picks and orders the
 * attributes to group by, moving names between an available list and a selected list. The
 * constructor stores the parent dialog and a comma separated expression. jbInit then lays out the
 * controls, wires the move and reorder buttons, registers a listener on the dialog and calls
 * loadDefaultValues, which fills the available list from the dialog and moves the expression's
 * names to the selected list. When the dialog fires its "ok" command, processUserInput joins the
 * selected list, in displayed order, back into a comma separated string kept in m_expression.
 * Callers read the outcome through isOk and getExpression.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/** This is the main class for defining the types of grouping that will be applied to the data.
*
*  The attributes displayed in the current step are made up of two different lists 
*  one called "Available Attributes" and another called "Selected Attributes"
**/
public class AggregateGroupByPanel extends GriddedPanel
{
    /**
     * Label texts are read from the UI resources each time a panel is built; the up and down texts
     * also serve as the identities the reorder listener compares against, so buttons and
     * comparisons must keep using the same keys.
     */
    String AGGREGATE_GROUP_BY_DESCRIPTION = ResourceUtilities.getUILabel("AGGREGATE_GROUP_BY_DESCRIPTION");
    String AGGREGATE_GROUP_BY_AVAILABLE_ATTRIBUTES = ResourceUtilities.getUILabel("AGGREGATE_GROUP_BY_AVAILABLE_ATTRIBUTES"); 
    String AGGREGATE_GROUP_BY_SELECTED_ATTRIBUTES = ResourceUtilities.getUILabel("AGGREGATE_GROUP_BY_SELECTED_ATTRIBUTES");
    String AGGREGATE_GROUP_BY_UP = ResourceUtilities.getUILabel("AGGREGATE_GROUP_BY_UP");
    String AGGREGATE_GROUP_BY_DOWN = ResourceUtilities.getUILabel("AGGREGATE_GROUP_BY_DOWN");

    /**
     * Supplies the attribute names, the initial focus hook and the OK/Cancel events; jbInit calls
     * it directly, so it must be set before jbInit runs.
     */
    AggregateGroupByDialog m_parentDialog;
    /**
     * Stays false until an "ok" event is handled without an exception, and goes back to false on
     * "cancel".
     */
    boolean m_isOk = false;
    /**
     * Holds the incoming comma separated selection until "ok" is processed, then the string
     * rebuilt from the selected list.
     */
    String m_expression = "";
    /*a simple label to display any information to the user screen.*/
    MultiLineLabel mlblStepDescription = new MultiLineLabel(); 
    //contains the list of unselected attributes.
    DefaultListModel availableAttributesModel = new DefaultListModel(); 
    JList availableList = new JList();
    JScrollPane availableScrollPane = new JScrollPane(availableList);
    //contains the list of selected attributes items.
    DefaultListModel selectedAttributesModel = new DefaultListModel(); 
    JList selectedList = new JList();
    JScrollPane selectedScrollPane = new JScrollPane(selectedList);

    /**
     * The shared listener tells these buttons apart by their text, so changing a label means
     * changing the matching equals check too.
     */
    JButton [] btnSelections = new JButton[] {new JButton(">"), new JButton(">>"), new JButton("<"), new JButton("<<")};
    JPanel buttonsPanel = new JPanel();
    /**
     * Four rows in one column, one row per move button.
     */
    GridLayout btnLayout = new GridLayout(4,1);

    JButton [] btnUpDown = new JButton[] {new JButton(AGGREGATE_GROUP_BY_UP), new JButton(AGGREGATE_GROUP_BY_DOWN)};
    JPanel buttonsUpDownPanel = new JPanel();
    GridLayout btnUpDownLayout = new GridLayout(2,1);
    JLabel lblFiller = new JLabel();

    /** 
    * Constructor for aggregateGroupByPanel.
    *
    * @param parentDialog aggregateGroupByDialog.
    * @param expression current attributes list.
    * @exception Exception
    */
    public AggregateGroupByPanel(AggregateGroupByDialog parentDialog, String expression) throws Exception 
    {
        try 
        {
            m_parentDialog = parentDialog;
            m_expression = expression; 
            // jbInit ends by loading the list models from m_parentDialog and m_expression, so both
            // fields are assigned first.
            jbInit();
        }
        catch (Exception e)
        {
            // The exception is passed on unchanged, so a failed layout or load fails the
            // constructor.
            throw e;
        }
    }

    /**
    * Initialize the components of AggregateGroupByPanel.
    *
    * @exception Exception
    * @see GriddedPanel
    */
    private void jbInit() throws Exception 
    {
        int row = 0;
        mlblStepDescription.setText(AGGREGATE_GROUP_BY_DESCRIPTION);
        mlblStepDescription.setPreferredRows(1);
        mlblStepDescription.setMinimumRows(1);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        // The description takes row 0; row is then advanced so the list labels start on row 1.
        addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1 , 1);

        Insets insLeftList = new Insets(5, 10, 0, 0);
        Insets insLeftButton = new Insets(30, 30, 0, 0);
        Insets insRightList = new Insets(5, 0, 0, 30);
        Insets insRightButton = new Insets(30, 0, 0, 10);

        availableList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        availableList.addListSelectionListener(new ListSelectionListener() 
        {
            public void valueChanged(ListSelectionEvent e) 
            {
                int [] selections = availableList.getSelectedIndices();
                if (selections != null & selections.length > 0) { }
            }
        });

        // Asks the dialog to give the available list the initial focus.
        m_parentDialog.setInitialFocus(availableList);
        JLabel lblAvailable = new JLabel(AGGREGATE_GROUP_BY_AVAILABLE_ATTRIBUTES);  
        lblAvailable.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("AGGREGATE_GROUP_BY_AVAILABLE_ATTRIBUTES"));
        addAnchoredComponent(lblAvailable, insLeftList, row++, 0, 1, 1, GridBagConstraints.SOUTHWEST);            
        lblAvailable.setLabelFor(availableScrollPane);
        availableScrollPane.setToolTipText(lblAvailable.getText());
        availableScrollPane.setMinimumSize(new Dimension(150, 200));
        availableScrollPane.setPreferredSize(new Dimension(150, 200));
        availableScrollPane.setMaximumSize(new Dimension(150, 200));
        addComponent(availableScrollPane, insLeftList, row,0);

        btnLayout.setHgap(2);
        btnLayout.setVgap(2);
        buttonsPanel.setLayout(btnLayout); 
        buttonsPanel.setMinimumSize(new Dimension(50, 100));
        buttonsPanel.setPreferredSize(new Dimension(50, 100));
        buttonsPanel.setMaximumSize(new Dimension(50, 100));

        for (int i = 0; i < btnSelections.length; i++) 
        {
            btnSelections[i].setMinimumSize(new Dimension(40, 20));
            buttonsPanel.add(btnSelections[i]);
            // A final copy of the loop index, because the anonymous listener cannot read the
            // changing loop variable i.
            final int j = i;
            btnSelections[i].addActionListener(new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                    String button = btnSelections[j].getText();
                    // Every click examines both lists, but each branch acts only for its own
                    // button text: ">" and ">>" use the available selection, "<" and "<<" the
                    // selected one.
                    Object [] attributes = availableList.getSelectedValues();
                    if (attributes != null & attributes.length > 0)
                    {
                        if (button.equals(">"))
                        {
                            // ">" moves only the first selected value; with b and d selected in
                            // the available list, only b moves, appended to the end of the
                            // selected list.
                            availableAttributesModel.removeElement(attributes[0]);
                            selectedAttributesModel.addElement(attributes[0]);
                        }
                        else if (button.equals(">>"))
                        {
                            // ">>" moves every selected value in selection order, each appended to
                            // the end of the selected list.
                            for (int i = 0; i < attributes.length; ++i)
                            {
                                availableAttributesModel.removeElement(attributes[i]);     
                                selectedAttributesModel.addElement(attributes[i]);    
                            }
                        }
                    }

                    attributes = selectedList.getSelectedValues();
                    if (attributes != null & attributes.length > 0)
                    {
                        if (button.equals("<"))
                        {
                            // "<" moves only the first selected value back, appending it to the
                            // end of the available list, so the original attribute order is not
                            // restored.
                            selectedAttributesModel.removeElement(attributes[0]);
                            availableAttributesModel.addElement(attributes[0]);
                        }
                        else {
                            if (button.equals("<<")) 
                            {
                                for (int i = 0; i < attributes.length; ++i)
                                {
                                    selectedAttributesModel.removeElement(attributes[i]);      
                                    availableAttributesModel.addElement(attributes[i]);
                                }
                            }
                        }
                    }
                }
            });
        }

        // The move buttons sit in the column between the two lists, on the same row as the
        // available list.
        addFilledComponent(buttonsPanel, insLeftButton, row, 1, 4, 1, GridBagConstraints.NONE);

        selectedList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        selectedList.addListSelectionListener(new ListSelectionListener() 
        {
            public void valueChanged(ListSelectionEvent e) 
            {
                int [] selections = availableList.getSelectedIndices();
                if (selections != null & selections.length > 0) { }
            }
        }); 

        // the right-hand column starts again just below the description
        row = 1;
        JLabel lblAggregate = new JLabel(AGGREGATE_GROUP_BY_SELECTED_ATTRIBUTES);  
        lblAggregate.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("AGGREGATE_GROUP_BY_SELECTED_ATTRIBUTES"));
        addAnchoredComponent(lblAggregate, insRightList, row++, 2, 1, 1, GridBagConstraints.SOUTHWEST);
        lblAggregate.setLabelFor(selectedScrollPane);
        selectedScrollPane.setToolTipText(lblAggregate.getText());
        selectedScrollPane.setMinimumSize(new Dimension(150, 200));
        selectedScrollPane.setPreferredSize(new Dimension(150, 200));
        selectedScrollPane.setMaximumSize(new Dimension(150, 200));
        addFilledComponent(selectedScrollPane, insRightList, row,2);

        btnUpDown[0].setMnemonic(ResourceUtilities.getUIMnemonic("AGGREGATE_GROUP_BY_UP"));
        btnUpDown[1].setMnemonic(ResourceUtilities.getUIMnemonic("AGGREGATE_GROUP_BY_DOWN"));

        btnUpDownLayout.setHgap(2);
        btnUpDownLayout.setVgap(2);
        buttonsUpDownPanel.setLayout(btnUpDownLayout); 
        buttonsUpDownPanel.setMinimumSize(new Dimension(80, 100));
        buttonsUpDownPanel.setPreferredSize(new Dimension(80, 100));
        buttonsUpDownPanel.setMaximumSize(new Dimension(80, 100));

        for (int i = 0; i < btnUpDown.length; i++) 
        {
            btnUpDown[i].setMinimumSize(new Dimension(80, 20));
            buttonsUpDownPanel.add(btnUpDown[i]);
            final int j = i;
            btnUpDown[i].addActionListener(new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                    // Reorders only the selected list, using the indices and values selected at
                    // the moment of the click; indices come in ascending order.
                    String button = btnUpDown[j].getText();
                    int [] indices = selectedList.getSelectedIndices();
                    Object [] attributes = selectedList.getSelectedValues();
                    if (attributes != null & attributes.length > 0)
                    {
                        if (button.equals(AGGREGATE_GROUP_BY_UP))
                        {
                           // Walking top to bottom lets a block shift up as one: with a,b,c,d and
                           // indices 1,2, swapping 1 with 0 gives b,a,c,d, then swapping 2 with 1
                           // gives b,c,a,d.
                           for (int i = 0; i < attributes.length; i++)
                           {
                                Object other;
                                // An item already at index 0 is left in place, and the swap below
                                // is skipped for it.
                                if (indices[i] != 0)
                                    other = selectedAttributesModel.elementAt(indices[i] - 1);
                                else
                                    other = selectedAttributesModel.elementAt(indices[i]);
                                Object current = selectedAttributesModel.elementAt(indices[i]);
                                if (indices[i] != 0) 
                                {
                                    selectedAttributesModel.setElementAt(current, indices[i] - 1);
                                    selectedAttributesModel.setElementAt(other, indices[i]);
                                }
                           }
                           // The selection is reduced to one item, the row above the first
                           // selected index, or row 0 if that index was already at the top.
                           if (indices[0] != 0)
                               selectedList.setSelectedIndex(indices[0] - 1);
                           else
                               selectedList.setSelectedIndex(0);
                        }
                        else if (button.equals(AGGREGATE_GROUP_BY_DOWN))
                        {
                            // Walking bottom to top keeps a block together: with a,b,c,d and
                            // indices 1,2, swapping 2 with 3 gives a,b,d,c, then 1 with 2 gives
                            // a,d,b,c; walking upward instead would carry b twice to give a,c,d,b.
                            for (int i = attributes.length - 1; -1 < i; i--)
                            {
                                Object other;
                                // An item already in the last row is left in place, and the swap
                                // below is skipped for it.
                                if (indices[i] != selectedAttributesModel.getSize() - 1) 
                                    other = selectedAttributesModel.elementAt(indices[i] + 1);
                                else
                                    other = selectedAttributesModel.elementAt(indices[i]);
                                Object current = selectedAttributesModel.elementAt(indices[i]);
                                if (indices[i] != selectedAttributesModel.getSize() - 1)
                                {
                                    selectedAttributesModel.setElementAt(current, indices[i] + 1);
                                    selectedAttributesModel.setElementAt(other, indices[i]);
                                }
                            }
                            // The selection is reduced to one item, the row below the last
                            // selected index, or the last row if that index was already at the
                            // bottom.
                            int i = attributes.length - 1;
                            if (indices[i] != selectedAttributesModel.getSize() - 1)
                                selectedList.setSelectedIndex(indices[i] + 1);
                            else 
                                selectedList.setSelectedIndex(selectedAttributesModel.getSize() - 1);
                        }
                    }
                }
            });
        }
        // The up/down buttons go to the right of the selected list, and row is advanced past the
        // lists.
        addFilledComponent(buttonsUpDownPanel, insRightButton, row++, 3, 4, 1, GridBagConstraints.NONE);

        // An empty label placed below the lists.
        addFilledComponent(lblFiller, insLeftList, row, 0, 4, 2, 1);

        // Registered during construction, so every later dialog action reaches this panel.
        addOKHelpCancelListeners();
        // Runs last, after both JLists and their listeners exist.
        loadDefaultValues();
    }

    /**
    * LoadDefaultValues fills the available list with the dialog's attributes
    * and moves the attributes of the current expression to the selected list.
    *
    * @exception Exception
    * @see DefaultListModel
    * @see JList
    */
    protected void loadDefaultValues() throws Exception 
    {
        // The dialog's array must not be null; its order becomes the starting order of the
        // available list.
        String [] attributeList = m_parentDialog.getAttributeList();
        if (attributeList.length > 0)
        {
            for (int i = 0; i < attributeList.length; ++i)
            {
                availableAttributesModel.addElement(attributeList[i]);
            }
        }
        
        // The model is attached only after it is filled.
        availableList.setModel(availableAttributesModel);

        if (m_expression != null && m_expression.length() > 0)
        {
            // Tokens are split on commas only, and StringTokenizer skips empty tokens, so "x,,y"
            // yields x and y and an empty expression moves nothing.
            StringTokenizer st = new StringTokenizer(m_expression, ",");
            int totalCommas = st.countTokens();
            for (int i = 0; i < totalCommas; ++i)
            {
                String attributeName = st.nextToken();
                // removeElement matches with equals, so a token with surrounding spaces or one not
                // offered by the dialog leaves the available list unchanged but is still added to
                // the selected list.
                availableAttributesModel.removeElement(attributeName);
                selectedAttributesModel.addElement(attributeName);
            }
        }
        selectedList.setModel(selectedAttributesModel);
    }

    /**
    * processUserInput retrieves the list of attributes from the selected list
    * and builds the comma separated expression string.
    */
    protected void processUserInput() 
    { 
        String result = "";
        String expression = "";
        // With an empty selected list the expression stays "".
        if (selectedAttributesModel != null & selectedAttributesModel.getSize() > 0)
        {
            int nRows = selectedAttributesModel.getSize();
            for (int row = 0; row < nRows; ++row)
            {
                // The models are filled only from the dialog's names and from expression tokens,
                // so each element is a String.
                String attributeName = (String)selectedAttributesModel.get(row);
                expression += attributeName + ",";
            }    
            // Drops the trailing separator: a and b build "a,b," and end as "a,b".
            if (expression != null & expression.lastIndexOf(",") > 0) 
                expression = expression.substring(0, expression.lastIndexOf(","));
        }
        // Overwrites the incoming expression, so the result reflects the selected list's final
        // order.
        m_expression = expression;    
    }

   /**
    * Registers a listener on the parent dialog for its OK and Cancel buttons.
    *
    * @see m_parentDialog_actionPerformed
    */
   protected void addOKHelpCancelListeners()
   {
       // One listener forwards every dialog action to m_parentDialog_actionPerformed.
       m_parentDialog.addActionListener(new ActionListener()
       {
           public void actionPerformed(ActionEvent e)
           {
               m_parentDialog_actionPerformed(e);
           }
       });
   }

   /**
    * m_parentDialog_actionPerformed builds and validates the user input on OK
    * and clears the OK state on Cancel.
    *
    * @see processUserInput
    */
   protected void m_parentDialog_actionPerformed(ActionEvent e)
   {
       String actionCommand = e.getActionCommand();

       // The action command chooses the branch; any command other than "ok" or "cancel" changes
       // nothing.
       if ("ok" == actionCommand)
       {
           // No entries are added to this vector before it is handed to displayValidations.
           Vector validations = new Vector();
           try
           {
               processUserInput(); 
               // The event is cast to DM4JEvent, so the dialog must fire that type for the "ok"
               // path to complete.
               DialogUtilities.displayValidations(validations, (DM4JEvent)e, m_parentDialog);
               // Set only after both calls return; an exception leaves m_isOk with its previous
               // value while m_expression may already be rebuilt.
               m_isOk = true;
           }
           catch (Exception ex)
           {
           }
       }
       else if ("cancel" == actionCommand)
       {
           m_isOk = false;
       }
   }

    /** 
    * Returns the comma separated list of selected group by attributes.
    *
    * @return m_expression 
    */
    public String getExpression()
    {
       // Returns the constructor's expression until "ok" has been processed, then the rebuilt one.
       return m_expression;
    }

    /** 
    * Returns true when user clicks the OK button. 
    *
    * @return isOk 
    */
    public boolean isOk()
    {
        // Reflects the most recent "ok" or "cancel" handled by this panel.
        return m_isOk;
    }
}
