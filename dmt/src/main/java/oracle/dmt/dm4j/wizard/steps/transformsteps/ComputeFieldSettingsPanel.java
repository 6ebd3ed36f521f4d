/*
 * Builds a wizard step where the user keeps a list of computed fields, each a name and an
 * expression, shown in a two-column table with New, Edit and Delete buttons. New and Edit open a
 * modal expression-builder dialog seeded with the source schema and table from the data state and
 * the names already in the table, and a confirmed result becomes a ComputeFieldEntry row in the
 * table model. The table model is the working copy: processUserInput copies its entries into the
 * settings state, while init, reinit and clear wipe the state and swap in a fresh, empty model.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.expressionbuilder.ComputeFieldContext;
import oracle.dmt.dm4j.expressionbuilder.ExpressionBuilderDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ComputeFieldEntry;
import oracle.dmt.dm4j.wizard.state.transformsteps.ComputeFieldSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ComputeFieldTableModel;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class ComputeFieldSettingsPanel extends DM4JStep
{
   ComputeFieldSettingsState m_state;

   /**
    * Shared by all instances and advanced on every New click before the dialog opens, so a
    * cancelled dialog still uses up a number; default names run NEWCOL1, NEWCOL2 and so on, and
    * nothing here resets the count.
    */
   static int fieldCounter = 1;  // static used to generated unique name in a sequence across instances of ComputeFieldSettingsPanel
   MultiLineLabel    mlblStepDescription     = new MultiLineLabel(); // panel description
   JTable            tblComputedFields       = new JTable();
   JScrollPane       scrTablePane            = new JScrollPane();
   JButton           btnAdd                  = new JButton(ResourceUtilities.getUILabel("NEW_BUTTON"));
   JButton           btnEdit                 = new JButton(ResourceUtilities.getUILabel("EDIT_BUTTON"));
   JButton           btnDelete               = new JButton(ResourceUtilities.getUILabel("DELETE_BUTTON"));
   /**
    * Holds the rows the user edits; loadDefaultValues replaces this reference, so code must always
    * read the field rather than keep an earlier model.
    */
   ComputeFieldTableModel tableModel = new ComputeFieldTableModel();
   /**
    * saves the panel description
    * resource key
    */
   String m_panelDescriptionResourceKey;

   public ComputeFieldSettingsPanel(ComputeFieldSettingsState state) throws Exception
   {
      super(state);
      try
      {
         m_state = state; 
         jbInit();
      }
      catch(Exception e)
      {
         // Any failure while building the components reaches the caller unchanged.
         throw e;
      }
   }

   private void jbInit() throws Exception
   {   
      // set row number.
      int rownum = 0;
      
      mlblStepDescription.setText(ResourceUtilities.getUILabel("COMPUTEFIELD_SETTINGS_PAGE_DESCRIPTION"));
     
      mlblStepDescription.setPreferredAspectRatio(0.0f);
      mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
      addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, rownum, 0, 4, 2, 1);  
      
      // row number.
      rownum = (rownum+1)+1;// increment row counter
      
      // Automatic column creation is off so that the two columns added below, bound to model
      // indexes 0 and 1, are the only ones shown, and a later setModel call keeps them instead of
      // rebuilding columns from the new model.
      tblComputedFields.setAutoCreateColumnsFromModel(false); 
      tblComputedFields.setModel(tableModel);
     
      DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
      dtcr.setHorizontalAlignment(SwingConstants.LEFT);
          
      // Setting up the name column
      TableColumn col = new TableColumn(0, 50, dtcr, null);
      tblComputedFields.addColumn(col);
      // Setting up the value column
      col = new TableColumn(1, 50, dtcr, null);
      tblComputedFields.addColumn(col);
                        
      scrTablePane.getViewport().add(tblComputedFields);
      addFilledComponent(scrTablePane, GriddedPanel.MIDLABELITEMINSETS, rownum, 1, 2, 7, 1);
      
      btnAdd.setMnemonic(ResourceUtilities.getUIMnemonic("NEW_BUTTON"));
      btnEdit.setMnemonic(ResourceUtilities.getUIMnemonic("EDIT_BUTTON"));
      btnDelete.setMnemonic(ResourceUtilities.getUIMnemonic("DELETE_BUTTON"));
      // The post-increment stacks the buttons in column 4 on rows 2, 3 and 4, beside the table.
      addFilledComponent(btnAdd, GriddedPanel.TOPLABELITEMINSETS, rownum++, 4, 1, 1, 2);
      addFilledComponent(btnEdit, GriddedPanel.TOPLABELITEMINSETS, rownum++, 4, 1, 1, 2);
      addFilledComponent(btnDelete, GriddedPanel.TOPLABELITEMINSETS, rownum++, 4, 1, 1, 2);
           
      btnAdd.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e)
         {
            btnAdd_actionPerformed(e);
         }
      });
      btnEdit.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e)
         {
            btnEdit_actionPerformed(e);
         }
      });
      btnDelete.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e)
         {
            btnDelete_actionPerformed(e);
         }
      });
   }
   
   public void init()
   {
      // No saved entries are loaded back: the state and table are cleared, so entering the step
      // through init or reinit starts with an empty list.
      loadDefaultValues();
   }
   
   private void btnAdd_actionPerformed(ActionEvent e) {
      // Show expression dialog with default name
      ExpressionBuilderDialog b = showExpressionDialog(
            "NEWCOL" + 
            fieldCounter++, "", tableModel);
      // On cancel the table is left as it was, but the name counter has already moved on.
      if(!b.isOk())
         return;
      
      ComputeFieldEntry newEntry = 
         new ComputeFieldEntry(b.getAttributeName(), b.getExpression());
      tableModel.addEntry(newEntry);
   }

   private void btnEdit_actionPerformed(ActionEvent e) {
      // If there is only 1 selected row, then edit it
      int selRow = -1;
      // Edit needs exactly one selected row; more than one gives a warning and none gives an
      // error, and both cases return without changing anything.
      if (tblComputedFields.getSelectedRowCount() > 1) // Error: Multiple items can't be edited
      {
         JOptionPane.showOptionDialog(
            this,
            ResourceUtilities.getUILabel("COMPUTEFIELD_SETTINGS_SELECT_SINGLE_ITEM"),
            ResourceUtilities.getUILabel("WARNING_DIALOG_TITLE"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
         return;
      } 
      else if (tblComputedFields.getSelectedRowCount() == 0) // Error: No item selected
      {
         JOptionPane.showOptionDialog(
            this,
            ResourceUtilities.getUILabel("COMPUTEFIELD_SETTINGS_SELECT_AN_ITEM"),
            ResourceUtilities.getUILabel("ERROR_DIALOG_TITLE"),
            JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, null, null);
         return;
      } 
      else if(tblComputedFields.getSelectedRowCount() == 1) // Edit the selected row
      {
         // The cast depends on the table still using a DefaultListSelectionModel, which JTable
         // installs by default.
         DefaultListSelectionModel selectionModel =  (DefaultListSelectionModel)tblComputedFields.getSelectionModel();   
         selRow = tblComputedFields.getSelectedRow();
         
         // The selected view row is used directly as the model index, since no sorter is set on
         // this table.
         ComputeFieldEntry selEntry = tableModel.getFieldEntry(selRow);
         ExpressionBuilderDialog b = showExpressionDialog(selEntry.getName(),
               selEntry.getValue(), tableModel);
         if(!b.isOk())
            return;
         ComputeFieldEntry newEntry = 
            new ComputeFieldEntry(b.getAttributeName(), b.getExpression());
         
         // The entry is replaced in place rather than appended, so its row position stays the
         // same.
         tableModel.setFieldEntryAt(selRow, newEntry);
         // setSelected row to the updated row
         selectionModel.setSelectionInterval(selRow, selRow);
         tblComputedFields.setSelectionModel(selectionModel);
      }
   }
   
   private void btnDelete_actionPerformed(ActionEvent e) {
      int[] selRows = tblComputedFields.getSelectedRows();
      if (selRows.length > 0) 
      {
         int iConfirm = JOptionPane.showConfirmDialog(
            this,
            ResourceUtilities.getUILabel("COMPUTEFIELD_SETTINGS_DELETE_ITEM"),
            ResourceUtilities.getUILabel("INFORMATIONAL_DIALOG_TITLE"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
         if (iConfirm == JOptionPane.YES_OPTION) {
            // All selected indexes go to the model in one call; nothing is removed unless the user
            // answers Yes.
            tableModel.deleteEntries(selRows);
         }
      } 
      else // Error: No item selected
      {
         JOptionPane.showOptionDialog(
            this,
            ResourceUtilities.getUILabel("COMPUTEFIELD_SETTINGS_SELECT_ITEM_DELETE"),
            ResourceUtilities.getUILabel("ERROR_DIALOG_TITLE"),
            JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, null, null);
         return;
      }
   }   
   
   public void reinit()
   {
      init();
   }
   
   /**
    * Reloads the default values in the input table.
    */
   protected void loadDefaultValues()
   {
      // With no state, neither the state nor the table is reset.
      if(null != m_state)
      {
         //Clear the state and the table model used
         m_state.clear();
         // A new empty model replaces the old one; the columns made in jbInit stay, because
         // automatic column creation is off.
         tableModel = new ComputeFieldTableModel(); 
         this.tblComputedFields.setModel(tableModel);
      }
   }
   
   public void clear()
   {
      loadDefaultValues();
   }
   
   /**
    * This method processes the user inputs and loads the state objects
    */
   protected void processUserInput()
   {
      try
      {
        
        if(m_state != null)
        {
           //Sets all the values to the state variables as contained
           //in the tabel model
           ComputeFieldEntry[] fields = tableModel.getFieldEntries();
           // Any exception while storing the entries aborts the wizard through doAbortCancel
           // instead of propagating.
           m_state.setAttributes(fields);
        }
      }
      catch (Exception e)
      {
         getparentWizardState().doAbortCancel(e);
      }
   }   

   // Returns an instance of the ExpressionBuilderDialog
   private ExpressionBuilderDialog showExpressionDialog(
         String initialName, String initialValue, ComputeFieldTableModel tableModel) {
      // Unlike the other methods, this one does not check m_state for null, so it must be set
      // before New or Edit is used.
      DataState dstate = (DataState) m_state.getDataState();
      String sourceSchemaName = dstate.getSelectedSchemaName();
      String sourceTableName = dstate.getSelectedTableName();
      String[] columnNames = tableModel.getFieldNames();
      ComputeFieldContext cfContext = new ComputeFieldContext(sourceSchemaName, 
            sourceTableName, initialName, initialValue, columnNames);
      ExpressionBuilderDialog dlg = new ExpressionBuilderDialog(cfContext);
      // As the dialog is modal, setVisible blocks until it closes, so the caller can read isOk,
      // the attribute name and the expression straight from the returned dialog.
      dlg.setModal(true);
      dlg.setVisible(true);
      return dlg;
   }
}
