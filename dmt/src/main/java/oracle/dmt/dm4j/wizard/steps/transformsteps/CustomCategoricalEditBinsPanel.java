package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.Shuttle;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.NumberTextField;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.CategoricDiscretizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CategoricBinBoundary;
import oracle.dmt.dm4j.wizard.state.transformsteps.CategoricBinBoundaryTableModel;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.DiscretizeSettingsStateError;

/**
 * Panel used to edit a custom categorical bin: its category label and the 
 * distinct values assigned to it.
 */
public class CustomCategoricalEditBinsPanel extends GriddedPanel
{
   // Layout controls.
   private GridBagLayout gridBagLayout = new GridBagLayout();
   
   private MultiLineLabel mlblStepDescription = new MultiLineLabel();
   private JLabel m_lblBinCategory = new JLabel();
   private JTextField m_txtBinCategory = null;
   
   private JLabel m_lblShowUnassigned = new JLabel();
   private JCheckBox m_chkShowUnassigned = new JCheckBox();

       private Shuttle m_shuttle;
   
   private DM4JDialog m_parentDialog;
   private WizardState m_state = null;

   /**
    * All distinct values of the column, in display order. The from list is rebuilt from this
    * vector, so it must only hold String elements.
    */
   protected Vector m_vAllDistinctValues;
   protected CategoricBinBoundaryTableModel m_tableModel;
   protected JTable m_table;
   /**
    * Row being edited in the bin table, or -1 when the dialog creates a new bin. Several checks
    * below use -1 to tell a new bin from an edit.
    */
   protected int m_tableSelection;
  
   public CustomCategoricalEditBinsPanel(DM4JDialog parentDialog, WizardState state, JTable table, int selectedTableRow, 
                                         Vector vAllDistinctValues, boolean isNumeric)
      throws Exception
   {
      super();
      
      try
      {
          m_parentDialog = parentDialog;
          m_state = state;
          m_table = table;
          m_tableModel = (CategoricBinBoundaryTableModel) m_table.getModel();
          m_vAllDistinctValues = vAllDistinctValues;
          m_tableSelection = selectedTableRow;
          // Numeric columns get a number-only field, and all others accept free text. Either way
          // the bin category is read back with getText().
          if (isNumeric)
          {
             m_txtBinCategory = new CustomNumberTextField();
          }
          else
          {
             m_txtBinCategory = new CustomTextField();
          }
           
          // init controls
          jbInit();
      }
      catch(Exception ex)
      {
         throw ex;
      }
   }

   /**
    * Returns the distinct values that are not in vAssignedBins, keeping the order of
    * m_vAllDistinctValues. When the checkbox is ticked, the table model narrows the result further
    * to values no bin holds. For example, all values {a,b,c} with assigned {b} give {a,c}. The
    * matching is exact and case-sensitive, through compareTo.
    */
   private Vector buildTheFromList(Vector vAssignedBins)
   {
       // The checkbox is determining what we should show in the from list
       //
       Vector vFrom = new Vector();
       
       for( int i=0; i < m_vAllDistinctValues.size(); i++)
       {
           String sValue = (String)m_vAllDistinctValues.elementAt(i);
           boolean bAlreadyUsed = false;
           for( int j=0; j < vAssignedBins.size(); j++)
           {
               if( 0 == sValue.compareTo((String)vAssignedBins.elementAt(j)))
               {
                   bAlreadyUsed = true;
                   break;
               }
           }
           if( false == bAlreadyUsed )
           {
              vFrom.add(sValue);
               
           }
       }
       
       // This reads the checkbox state when it is called. The order of the check and the rebuild
       // in the listener therefore does not matter.
       return m_chkShowUnassigned.isSelected() ? m_tableModel.getUnAssignedDistictValues( vFrom ) : vFrom;
   }
     
    /**
     * Initialize panel
     */
    public void init()
    {
        // Restore last state saved in the Wizard state
        loadDefaultValues();
    }
   
   /**
    * Load the defualt values into the components that were set by another step or values
    * in this step that existed in the Wizard State.
    */
   protected void loadDefaultValues()
   {
      if( null != m_state )
      {
           
      }
   }

   /**
    * Reload panel controls
    */
   public void reinit()
   {
      // Load panel from state
      init();
   }
   
   /**
    * Initialize panel controls
    */
   private void jbInit() throws Exception
   {
      
      int hAlign = 0;
           
      mlblStepDescription.setText(ResourceUtilities.getUILabel("CUSTOM_EDIT_BINNING_STRATEGY"));
      mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
      mlblStepDescription.setPreferredRows(1);
      mlblStepDescription.setMinimumRows(1);       
      addFilledComponent(mlblStepDescription, TOP_DESC, hAlign++, 0, 6, 1, 1);
            
      // A new bin (-1) starts with an empty category. An edited bin shows its current category.
      String sBinCategory = (m_tableSelection != -1 ?  
                            m_tableModel.getFieldEntry(m_tableSelection).getBinCategory() : "" );
      m_lblBinCategory.setText(ResourceUtilities.getUILabel("CUSTOM_BINNING_BIN_NUMBER"));
      m_lblBinCategory.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("CUSTOM_BINNING_BIN_NUMBER"));
      m_lblBinCategory.setLabelFor(m_txtBinCategory);
      m_txtBinCategory.setText(sBinCategory);

      // Focus starts on the category field, because that field is validated first on OK.
      m_parentDialog.setInitialFocus(m_txtBinCategory);
      addComponent(m_lblBinCategory, COL1_INDENTED1_LABEL, hAlign, 0, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);
      addComponent(m_txtBinCategory, COL1_CONTROL, hAlign, 1, 2, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);
      addComponent(new JLabel(), COL1_CONTROL, hAlign++, 3, 2, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);  // Bin to shuttle distance
      
      m_lblShowUnassigned.setText(ResourceUtilities.getUILabel("CUSTOM_SHOW_UNASSIGNED"));
      m_lblShowUnassigned.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("CUSTOM_SHOW_UNASSIGNED"));
      m_lblShowUnassigned.setLabelFor(m_chkShowUnassigned);
      addComponent(m_lblShowUnassigned, COL1_INDENTED1_LABEL, hAlign, 0, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);
      addComponent(m_chkShowUnassigned, COL1_CONTROL, hAlign++, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);
      
      // This listener is registered before m_shuttle is created. That works only because it runs
      // later, on a click, after jbInit has assigned the shuttle.
      m_chkShowUnassigned.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
            // Build a new vector of elements & set it to the from list
            // based on what is in all distict vector and what is the 
            // selected table item
            //
            ListPicker picker = (ListPicker)m_shuttle.getFromPicker();
            if( null != picker )
            {
                JList li = picker.getList();
                boolean bCheckBoxSelected = m_chkShowUnassigned.isSelected();

                // Values already assigned to the bin named in the text field
                //
                String sSelectedBin = m_txtBinCategory.getText();
                // Assigned values are looked up by the text currently in the category field, not
                // by the selected row. Once the user renames the bin, the lookup may match no row,
                // and then nothing is excluded.
                Vector vAssigned = getBinVectorValues(sSelectedBin);
                
                Vector vFrom = buildTheFromList(vAssigned);

                // Build a model for the list control that will have
                // with our internal list
                //
                DefaultListModel flm = new DefaultListModel();
                for( int i=0; i < vFrom.size(); i++)
                {
                     // build our model
                     flm.addElement(vFrom.elementAt(i));
                }

                // Only the model is replaced. The from picker and its list stay the same, so the
                // shuttle keeps its wiring.
                li.setModel(flm);

                // Update the label on the from list depending
                // on if the show unassigned values checkbox was clicked.
                //
                JButton btn = (JButton)m_shuttle.getComponent("FromHeader");
                if( null != btn )
                {
                    btn.
                      setText((true == m_chkShowUnassigned.isSelected() ? 
                               ResourceUtilities.getUILabel("CUSTOM_UNASSIGNED_ONLY_DISTINCT_VALUES") : 
                               ResourceUtilities.getUILabel("CUSTOM_ALL_DISTINCT_VALUES" )));
                }
            }
        }
      }
      );
            
      m_shuttle = new Shuttle();
      m_shuttle.setBorder( new EmptyBorder(0,5,0,5) );
      
      int[] keyBindings = new int[] { KeyEvent.VK_A,KeyEvent.VK_R, KeyEvent.VK_L,
                                     KeyEvent.VK_V, KeyEvent.VK_C, KeyEvent.VK_Y,
                                     KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_P, KeyEvent.VK_B };
      
      m_shuttle.setButtonMnemonics(keyBindings);
      m_shuttle.setHorizontalLayout(false);
      
      // The from list must be built before the to list. Both read m_tableSelection, and the header
      // buttons are added under the names "FromHeader" and "ToHeader", which the checkbox listener
      // looks up.
      buildShuttleFromList(m_shuttle);
      buildShuttleToList(m_shuttle);
      addComponent(m_shuttle, COL1_INDENTED1_LABEL, hAlign, 0, 6, 6, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);    
      
      // Add the event listeners for the dialog
      addOKHelpCancelListeners();
   }

   
   private void buildShuttleFromList(Shuttle shuttle)
   {
       // At this point we have to build a vector of unassigned distict values
       // If the current selection index is a negative one, then we will say that it is new.
       // In that case the alueVector that is populated is empty, therefore all unassigned 
       // in that case are the distict values.  
       //
       Vector vBins = (m_tableSelection != -1 ? 
                        m_tableModel.getFieldEntry(m_table.getSelectedRow()).getBinVectorValues() : new Vector());

       Vector vFrom = buildTheFromList(vBins);

       String[] saFrom = (String[])vFrom.toArray(new String[vFrom.size()]);
       
       // just add the groups as the list items
       JList li = new JList(saFrom);
       li.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

       ListPicker picker = new ListPicker(li);
       picker.setItemsSorted(true);
       shuttle.setFromPicker(picker);
                 
       // setup the from header
       //
       shuttle.add(new JButton( ResourceUtilities.getUILabel("CUSTOM_ALL_DISTINCT_VALUES")), "FromHeader"); 
   }

   private void updateShuttleFromList(Vector vAssignedBins)
   {
       // At this point we have to build a vector of unassigned distict values
       // If the current selection index is a negative one, then we will say that it is new.
       // In that case the alueVector that is populated is empty, therefore all unassigned 
       // in that case are the distict values.  
               
       Vector vFrom = buildTheFromList(vAssignedBins);

       // Build a model for the list control that will have
       // all the elements from the vector
       //
       DefaultListModel flm = new DefaultListModel();
       for( int i=0; i < vFrom.size(); i++)
       {
            // build our model
            flm.addElement(vFrom.elementAt(i));
       }

       ListPicker list = (ListPicker)m_shuttle.getFromPicker();
       // now get the actual list
       list.getList().setModel(flm);
   }
   
   
   private void buildShuttleToList(Shuttle shuttle)
   {
       Vector vBins = (m_tableSelection != -1 ? 
                        m_tableModel.getFieldEntry(m_tableSelection).getBinVectorValues() :
                        new Vector() );
       
       // Build the list model that will share with the list contained in the shuttle
       //
       DefaultListModel flm = new DefaultListModel();
       for( int i=0; i < vBins.size(); i++)
       {
            // build our model
            flm.addElement(vBins.elementAt(i));
       }
       
       // Set the model to the list control
       //
       JList li = new JList(flm);
       li.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
       ListPicker picker = new ListPicker(li);
       picker.setItemsSorted(true);
       shuttle.setToPicker(picker);
                 
       // setup the to header
       //
       shuttle.add(new JButton( ResourceUtilities.getUILabel("CUSTOM_SELECTED_BIN_VALUES")), "ToHeader");    }
 
   private void updateShuttleToList(Vector vSelectedBinValues)
   {
       // Update the list associated with the picker
       // Build a model for the list control that will have
       // all the elements from the vector
       //
       DefaultListModel flm = new DefaultListModel();
       for( int i=0; i < vSelectedBinValues.size(); i++)
       {
            // build our model
            flm.addElement(vSelectedBinValues.elementAt(i));
       }
       
       ListPicker list = (ListPicker)m_shuttle.getToPicker();
       // now get the actual list
       list.getList().setModel(flm);
   }

    
   /**
    * Returns the values of the first row whose category equals sBin exactly. If no row matches, it
    * returns a new empty vector. Otherwise it returns the entry's own vector, not a copy.
    */
   private Vector getBinVectorValues( String sBin)
   {
       Vector vBinValues = new Vector();
       for (int i = 0; i < m_tableModel.getRowCount(); i++)
       { 
                CategoricBinBoundary entry = m_tableModel.getFieldEntry(i);
                if( 0 == entry.getBinCategory().compareTo(sBin) )
                {
                    vBinValues = entry.getBinVectorValues();
                    break;
                }
       }
       
       return vBinValues;
   }
   
    /**
     * Add the required listeners for the DM4JDialog buttons and the wizard buttons
     */
    protected void addOKHelpCancelListeners()
    {
        m_parentDialog.
           addActionListener(new ActionListener() 
                             { 
                                 public void actionPerformed(ActionEvent e)
                                 {
                                    m_parentDialog_actionPerformed(e);
                                 }
                             }
        );       
    }

    /**
     * Handles the dialog buttons.  On OK the bin category and the selected
     * bin values are validated and, if valid, stored in the table model.
     * @param e the event from the pushed dialog button 
     */
   protected void m_parentDialog_actionPerformed(ActionEvent e)
   { 
      // The dialog command is compared with ==. This matches only when the command string is the
      // same instance as the literal.
      if ("ok" == e.getActionCommand())
      {
            // Before we process the data need to validate it
            Vector vValidations = new Vector();

            try
            {
                String sBinCategory = m_txtBinCategory.getText();
                
                if( ( null == sBinCategory ) || 
                    ( 0 == sBinCategory.length() ) )
                {
                    vValidations.add(new StateValidation(DiscretizeSettingsStateError.DISCRETIZE_INVALID_BIN_CATEGORY ));
                }
                else
                {
                    // when adding a new one then we are not just
                    // updating a bin
                    //
                    if( (-1 == m_tableSelection) && 
                        (-1 != m_tableModel.getBinCategoryPosition(sBinCategory)) )
                    {
                        vValidations.add(new StateValidation(DiscretizeSettingsStateError.DISCRETIZATION_CATEGORICAL_EXISTING_CATEGORY  ));   
                    }
                    else
                    {
                        JList toList = ((ListPicker)m_shuttle.getToPicker()).getList();
                        DefaultListModel dflt = (DefaultListModel)toList.getModel();
                        Object[] oo = dflt.toArray();
                        // A bin needs at least one value. Only the third check runs if the first
                        // two pass, so at most one error is reported at a time.
                        if( ( null == oo ) || ( 0 == oo.length ) )
                        {
                             vValidations.add(new StateValidation(DiscretizeSettingsStateError.DISCRETIZE_EMPTY_BIN_VALUE ));   
                        }
                    }
                }
                
                // Errors are shown before anything changes. The table model is changed only when
                // the list is empty.
                DialogUtilities.displayValidations(vValidations, (DM4JEvent) e, m_parentDialog);  
            
                if (vValidations.isEmpty())
                {
                    processUserInput();
                }
            }
            catch(Exception ex)
            {
                // Exceptions here are swallowed, and the stack trace is printed only in debug
                // mode. The dialog then stays in its current state.
                if (CategoricDiscretizeDataSource.isDebug())
                {
                    ex.printStackTrace();    
                }
            }
      }
   }
   
   /**
    * Called only after validation has passed. Each value is first removed from whatever bin held
    * it, so a value belongs to at most one bin. Then a new entry is added with this category and
    * these values.
    */
   protected void processUserInput()
   { 
        // Based on what is the string we may have to create a new row
        // in the bin control, or it could be an update event.
        //
        JList binList = ((ListPicker)m_shuttle.getToPicker()).getList();
                        
        DefaultListModel dflt = (DefaultListModel)binList.getModel();
        Object[] oo = dflt.toArray(); 
        
        String sBinCategory = m_txtBinCategory.getText();        
                        
        // clear this bin category out of any other categories
        // in the table that may have it - its moved to this category
        //
        for( int i=0; i < oo.length; i++ )
        {
             m_tableModel.removeValueFromEntry(oo[i].toString());
        }
        
        // Add this entry with the selected values
        //
        Vector vValues = new Vector();
        for( int i=0; i < oo.length; i++)
        {
            vValues.add(oo[i].toString());
        }
        
        // addEntry is given a fresh vector, not the list model's contents. Later edits to the
        // shuttle therefore do not change the stored entry.
        m_tableModel.addEntry(new CategoricBinBoundary(sBinCategory, vValues));                         
   }


    /*
     * This is the common class that handles numeric custom bining control
     */
   protected class CustomNumberTextField extends NumberTextField
   {
        CustomNumberTextField()
        {
            // Set the default locale from the OS
            setLocale(Locale.getDefault());
        }
    }
    
   protected class CustomTextField extends JTextField
   {
        CustomTextField()
        {
        }
    }
}
