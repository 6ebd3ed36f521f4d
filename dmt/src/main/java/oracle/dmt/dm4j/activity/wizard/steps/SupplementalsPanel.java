/*
 * Wizard step that shows a two-level grid of tables and their visible columns, where the user
 * picks columns as supplemental attributes and edits their aliases. The constructor lays out a
 * description label and a scrolled table. init, reinit and refresh all end in setSpread, which
 * loads the SupplementalsTableModel held by the shared SupplementalsState and wires it into the
 * grid. Inner proxy classes choose painting and editing per cell from the row's name-column
 * object: table rows are read-only, and column rows get a checkbox and an alias editor whose edits
 * go back into that model.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import oracle.bali.ewt.grid.BooleanInputHandler;
import oracle.bali.ewt.grid.CellInputHandler;
import oracle.bali.ewt.grid.CheckPainter;
import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.grid.NullInputHandler;
import oracle.bali.ewt.grid.ProxyInputHandler;
import oracle.bali.ewt.grid.ProxyPainter;
import oracle.bali.ewt.grid.RadioPainter;
import oracle.bali.ewt.grid.TextFieldInputHandler;
import oracle.bali.ewt.grid.hGrid.HCellHandler;
import oracle.bali.ewt.grid.hGrid.HDataObject;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.painter.WrappingTextPainter;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.wizard.state.ApplyActivityWizardState;
import oracle.dmt.dm4j.activity.wizard.state.ChooseBuildActivityState;
import oracle.dmt.dm4j.activity.wizard.state.SupplementalsState;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.table.DefaultDm4jSpreadTable;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class SupplementalsPanel extends DM4JStep
{
    /**
     * Shared wizard state; setSpread and every inner painter and handler fetch the table model
     * from it on each call rather than keeping their own reference.
     */
    private SupplementalsState  m_state;
    /**
     * Resource key looked up in jbInit for the description text shown above the grid.
     */
    private String              m_panelDescriptionResourceKey;

    private JLabel lblStepDescription         = new JLabel();
    private JScrollPane scroller              = new JScrollPane();
    private DefaultDm4jSpreadTable m_table = new DefaultDm4jSpreadTable( null );

    /**
     * Column header model, rebuilt with fixed English header names on every setSpread.
     */
    private ArrayOneDModel      m_colModel = null;
    
    public SupplementalsPanel(SupplementalsState m_state,
                              String panelDescriptionResourceKey)
        throws Exception
    {
        super( m_state );
        try
        {
            this.m_state                                        = m_state;
            this.m_panelDescriptionResourceKey                  = panelDescriptionResourceKey;

            jbInit( );
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private void jbInit( ) throws Exception
    {
        // cRow is incremented after each placement, so the description takes grid row 0 and the
        // scroller row 1.
        int cRow = 0;
        
        String descripKey = DM4JResourceUtilities.getActivityUIString(m_panelDescriptionResourceKey);
        String descripText  = DM4JResourceUtilities.wrapInHTML( descripKey );
        
        lblStepDescription.setText(descripText);
        addFilledComponent(lblStepDescription,
                           GriddedPanel.TOP_DESC,
                           cRow++,
                           0,
                           2,
                           1,
                           1);

        // The table sits in the scroller's viewport, so long table and column lists scroll instead
        // of growing the panel.
        scroller.getViewport().add( m_table );
        addFilledComponent( scroller, 
                            new Insets(1,1,1,1),
                            cRow++, 
                            0, 
                            2, 
                            100,
                            1);    
    }

    protected void processUserInput()
    {

    }

    public void focusOnErrorField(Vector e)
    {

    }

    public void init( ) throws Exception
    {
        // refresh and reinit both funnel here, so the whole grid configuration, including the
        // model load, is redone on each call.
        setSpread( );
    }

    public void refresh( ) throws Exception
    {
       reinit();
    }
    
    public void reinit( ) throws Exception
    {
       init();
    }

    public void clear()
    {

    }

    protected void setSpread( ) throws Exception
    {
        SupplementalsTableModel supModel = m_state.getSupplementalsTableModel();

        // Load data model
        try {
          // A load failure is only printed, so the grid is still configured against whatever rows
          // the model holds.
          supModel.load();
        }
        catch (Exception e) {
          e.printStackTrace();    
        }
        
        // Create a column model
        String[] columnNames = new String[SupplementalsTableModel.COLUMN_COUNT];

        // Headers are indexed by the model's column constants, so each header lines up with its
        // model column whatever the constants' order.
        columnNames[SupplementalsTableModel.NAME_COLUMN]      = "Name";
        columnNames[SupplementalsTableModel.ALIAS_COLUMN]     = "Alias";
        columnNames[SupplementalsTableModel.INPUT_COLUMN]     = "Select";
        columnNames[SupplementalsTableModel.DATA_TYPE_COLUMN] = "Data Type";
        
        try
        { 
            // A count mismatch only prints a stack trace; setup carries on with the headers built
            // above.
            if (columnNames.length != supModel.getColumnCount())
              {
                // data model and column model are not synchronized
                throw new Exception("Column count not in sync");
              }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        m_colModel = new ArrayOneDModel(columnNames);

        // Set the data and column model for the table
        m_table.setModels( supModel, m_colModel, null );

        // access the grid that actually renders the rows
        Grid theGrid = m_table.getGrid();

        // Set input handlers and painter on the columns
        
        // Set painter for Data Type column
        Painter dataTypePainter = theGrid.getColumnPainter(SupplementalsTableModel.NAME_COLUMN);        
        // The grid's existing name-column painter is wrapped in an HCellHandler, which serves as
        // painter and input handler for the name column; the data type column gets the unwrapped
        // painter for drawing but shares the HCellHandler for input.
        HCellHandler hCellHandler = new HCellHandler(dataTypePainter);

        theGrid.setColumnPainter(SupplementalsTableModel.NAME_COLUMN,
        hCellHandler);
        
        theGrid.setColumnPainter(SupplementalsTableModel.DATA_TYPE_COLUMN,
                                 dataTypePainter);

        theGrid.setColumnCellInputHandler(SupplementalsTableModel.NAME_COLUMN, hCellHandler);
        
        theGrid.setColumnCellInputHandler(SupplementalsTableModel.DATA_TYPE_COLUMN, hCellHandler);
        
        // Set painter and input handler for the alias and select column
        CustomProxyPainter pxyPainter = new CustomProxyPainter();
        // Alias and select cells behave differently on table rows and column rows, so these
        // columns get proxies that pick a painter and handler per cell.
        theGrid.setColumnPainter(SupplementalsTableModel.ALIAS_COLUMN,
                                 pxyPainter);
        theGrid.setColumnPainter(SupplementalsTableModel.INPUT_COLUMN,
                                 pxyPainter);

        CustomProxyInputHandler prxyInputHandler = new CustomProxyInputHandler();
        theGrid.setColumnCellInputHandler(SupplementalsTableModel.ALIAS_COLUMN, prxyInputHandler);
        theGrid.setColumnCellInputHandler(SupplementalsTableModel.INPUT_COLUMN, prxyInputHandler);

        // The cast chain requires this panel to sit in an ApplyActivityWizardState whose
        // ACTIVITY_STEP step is a ChooseBuildActivityState, otherwise a ClassCastException is
        // thrown.
        ChooseBuildActivityState chooseBuildActivityState = 
        (ChooseBuildActivityState)((ApplyActivityWizardState)getparentWizardState()).getStep(ActivityStepType.ACTIVITY_STEP);

        boolean fromActivity = chooseBuildActivityState.getSourceIsActivity();

        // If the flow originated from build a new activity step then
        // hide the alias column
        if ( ! fromActivity)
        {
           // The alias column is hidden rather than removed, so the column indexes used by the
           // proxies and the width array stay unchanged.
           theGrid.setColumnVisible(SupplementalsTableModel.ALIAS_COLUMN,
                                    false);
        }

        // set the grid selection manager
        theGrid.setGridSelectionManager(
          new GeneralGridSelectionManager(0, 1, 0));
        
        // Set selection 
        if (supModel.getRowCount() != 0)
        {
          // A selection is only applied when the model has rows, and a failure to apply it is
          // printed and ignored.
          TwoDSelection selection = new TwoDSelection(0, true);
          try {
            m_table.setSelection(selection);    
          }
          catch (Exception e) {
            e.printStackTrace();    
          }
        }

        int[] colWidth = new int[SupplementalsTableModel.COLUMN_COUNT];

        // Widths add up to 100 in both modes: from an activity 35+25+15+25, otherwise 60+0+15+25,
        // with the hidden alias column's share going to the name column.
        colWidth[SupplementalsTableModel.NAME_COLUMN]     =  (fromActivity ? 35:60);
        colWidth[SupplementalsTableModel.ALIAS_COLUMN]    =  (fromActivity ? 25:0);
        colWidth[SupplementalsTableModel.INPUT_COLUMN]    =  15;
        colWidth[SupplementalsTableModel.DATA_TYPE_COLUMN] =  25;
        try
        {
            m_table.setColumnWidths( colWidth,true ); 
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
     }


     /**
      * Chooses a painter per cell from the row's name-column object: table rows always paint as
      * text, while column rows paint a checkbox in the select column and text in the alias and
      * data type columns.
      */
     private class CustomProxyPainter extends ProxyPainter
    {  
        private Painter _textFieldPainter;
        private Painter _radioPainter;
        private Painter _checkPainter;
    
        public CustomProxyPainter()
        {
            // Painter used to render the Alias column in the 
            // SupplementalsTable
            _textFieldPainter = new WrappingTextPainter();
            _radioPainter = RadioPainter.getPainter();
            // Painter used to render Select columns
            _checkPainter = CheckPainter.getPainter();
        }

        /**
         * i is the grid column and j the row; the row's object is read from the name column and
         * must be an HDataObject for the cast to succeed.
         */
        public Painter getPainter(Grid grid, int i, int j) 
        {
            Object obj = m_state.getSupplementalsTableModel().getExpandedData(SupplementalsTableModel.NAME_COLUMN,j);
            Object obj1 = ((HDataObject)obj).getData();
            if(obj1 instanceof Table)
                return _textFieldPainter;

            if (i== SupplementalsTableModel.INPUT_COLUMN)
                     return _checkPainter;
            if (i == SupplementalsTableModel.ALIAS_COLUMN || 
                i == SupplementalsTableModel.DATA_TYPE_COLUMN)
                     return _textFieldPainter;
            else 
            {
              // Any other column is reported with a printed stack trace but still gets the text
              // painter, so this method never returns null.
              new Exception("Unexpected type encountered").printStackTrace();
              return _textFieldPainter;
            }
        }
    }


   /**
    * Mirrors CustomProxyPainter for editing: table rows get the null handler, the alias column
    * gets AliasInputHandler and the select column gets SelectColumnInputHandler.
    */
   private class CustomProxyInputHandler extends ProxyInputHandler
   {   
       private CellInputHandler _nullInputHandler;
       private CellInputHandler _aliasInputHandler;
       private CellInputHandler _booleanInputHandler;
       private CellInputHandler _chooseInputHandler;


       public CustomProxyInputHandler() {
       
         _nullInputHandler = NullInputHandler.getCellInputHandler();
           
         _aliasInputHandler = new AliasInputHandler();

         _chooseInputHandler = new SelectColumnInputHandler();           

         _booleanInputHandler = BooleanInputHandler.getCellInputHandler();      
     }

      public CellInputHandler getCellInputHandler(Grid grid, int i, int j)
      {
            // Get the data object
            Object obj = 
              ((HDataObject)m_state.getSupplementalsTableModel().getExpandedData(SupplementalsTableModel.NAME_COLUMN,j)).getData();

            // If the columns is a Table then nothing
              if (obj instanceof Table) 
                return _nullInputHandler;
  
              // set the column cell input handler
              if (i==SupplementalsTableModel.ALIAS_COLUMN )
                  return _aliasInputHandler;
              if (i==SupplementalsTableModel.INPUT_COLUMN)
                  return _chooseInputHandler;
   
              if (obj instanceof Column) 
                return _nullInputHandler;
    
              new Exception("Unexpected type encountered").printStackTrace();
              return _nullInputHandler;
      }
   }

   private class AliasInputHandler extends TextFieldInputHandler
   {
       public Object commitEdit(Grid grid, int i, int j)
       {
           // setAliasAtIndex returns the alias the column ends up with: the typed text when no
           // other column uses it, or the previous alias after an error dialog when another column
           // already owns that name, so the cell reverts instead of keeping a rejected name.
           String value = ((JTextField)getEditControl(grid, i, j)).getText();
           return m_state.getSupplementalsTableModel().setAliasAtIndex(j,value);
       } 
   } 

   private class SelectColumnInputHandler extends BooleanInputHandler
   {
       protected Object getNewValue(Grid grid, int i, int j, Object obj)
       {
          // obj is the cell's current Boolean; it is returned unchanged when validation reports an
          // error, so the checkbox does not toggle.
          Boolean isInput = (Boolean) obj;
          SupplementalsTableModel supState = m_state.getSupplementalsTableModel();
          Column col       = supState.getColumnAtIndex(j);
          // Validation runs before every toggle, in either direction; a nested data type yields an
          // ERROR-level result, so such a column cannot be toggled here.
          ValidationException validEx = supState.validateInput(col);

          boolean isError = false;

          // A non-error result is shown as a warning dialog but still lets the toggle through.
          if (validEx != null)
          {
            if(validEx.isError())
            {
                isError = true;
            }

            // show the validation message as an error or a warning
            int msgType = isError ? JOptionPane.ERROR_MESSAGE : 
                                    JOptionPane.WARNING_MESSAGE; 

            JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(), 
                        validEx.getMessage(), 
                        DM4JVersion.getFullBrowserName(), 
                        msgType);
          }

          // If no errors then set the selection 
          if (! isError )
          {
              // The superclass computes the toggled value, which is also written to the Column via
              // setInputAtIndex so the model and the cell agree.
              isInput = (Boolean) super.getNewValue(grid, i, j, obj);
              // Now persist the column is used flag in the model
              supState.setInputAtIndex(j, isInput);
          }

          return isInput;
       }
   }
}
