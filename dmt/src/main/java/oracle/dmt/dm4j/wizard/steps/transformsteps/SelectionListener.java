/*
 * Enables or disables the parent's buttons from the row selection of the parent's spread table.
 * The buttons go on only when the selection is one range covering a single row, and that row's
 * attribute has a non-null data type that is neither DM_NESTED_CATEGORICALS nor
 * DM_NESTED_NUMERICALS. propertyChange checks the table's live selection; restoreSelection checks
 * a given selection, pushes it back into the table, then sets the buttons the same way.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import oracle.bali.ewt.selection.OneDSelection;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.share.collection.Range;
import oracle.dmt.dm4j.datasources.LDSDataSource;

public class SelectionListener implements PropertyChangeListener
{
  
  /**
   * Supplies the spread table whose selection is checked and receives the enable/disable decision.
   */
  EnableButtons m_parent;
  /**
   * Turns a selected row index into an attribute name through the NAME column, and that name into
   * a data type.
   */
  LDSDataSource m_datasource;
  
  public SelectionListener(LDSDataSource datasource,EnableButtons parent)
  {
    this.m_parent          = parent;
    this.m_datasource      = datasource;
  }
  
  /**
   * The event's contents are not read; every event triggers a full recheck of the table's current
   * selection. For example, rows 3 to 5 selected give one range with lower limit 3 and upper limit
   * 5, so the buttons are disabled.
   */
  public void propertyChange(PropertyChangeEvent event)
  {
    
    boolean flag            = false;
    TwoDSelection selection = null;
    OneDSelection rowSelect = null;  
    Range[] ranges          = null;
    
    selection = m_parent.getSpreadTable().getSelection();
    if (selection != null)
    {
      rowSelect = selection.getRowSelection();
      if (rowSelect != null)
      {
        ranges = rowSelect.getRanges();
        // Two separate selected blocks give two ranges and leave flag false, even when each block
        // is a single row.
        if (ranges != null && ranges.length == 1)
        {
          if   (ranges[0].getLowerLimit() == ranges[0].getUpperLimit())
          {
            // if it is a single row selection, we permit the selection if
            // the attribute of the selected row is not of nested type
            String attr_name = null;
            String attr_data_type = null;
            // Lower and upper limits are equal here, so this is the selected row's index; its NAME
            // cell is cast to String.
            attr_name = (String) m_datasource.getData(LDSDataSource.NAME,ranges[0].getLowerLimit()); 
            attr_data_type  = m_datasource.getAttributeDataType(attr_name);
            // A null data type also leaves the buttons disabled.
            if (attr_data_type != null && 
                !attr_data_type.equals("DM_NESTED_CATEGORICALS") 
                && 
                !attr_data_type.equals("DM_NESTED_NUMERICALS")
               )
              flag = true;
          }
        }
      } 
    }
    
    // enable/disable buttons accordingly
    m_parent.enableButtons(flag);
  }
  
  /**
   * Applies the same single-row, non-nested test as propertyChange, but to the selection passed in
   * rather than the table's current one. A null selection skips both the test and the reapply, and
   * the buttons are disabled.
   */
  public void restoreSelection(TwoDSelection selection)
  {
    boolean flag            = false;
    OneDSelection rowSelect = null;  
    Range[] ranges          = null;
    
    if (selection != null)
    {
      rowSelect = selection.getRowSelection();
      if (rowSelect != null)
      {
        ranges = rowSelect.getRanges();
        if (ranges != null && ranges.length == 1)
        {
          if   (ranges[0].getLowerLimit() == ranges[0].getUpperLimit())
          {
            // if it is a single row selection, we permit the selection if
            // the attribute of the selected row is not of nested type
            String attr_name = null;
            String attr_data_type = null;
            attr_name = (String) m_datasource.getData(LDSDataSource.NAME,ranges[0].getLowerLimit()); 
            attr_data_type  = m_datasource.getAttributeDataType(attr_name);
            if (attr_data_type != null && 
                !attr_data_type.equals("DM_NESTED_CATEGORICALS") 
                && 
                !attr_data_type.equals("DM_NESTED_NUMERICALS")
               )
              flag = true;
          }
        }
      }
      
      // Any exception from setSelection is swallowed, so the buttons are still set from the
      // checked selection even when reapplying it fails.
      try {
        // reapply the selection to the spread table
        m_parent.getSpreadTable().setSelection(selection);
      } catch (Exception e){}
    }
    // enable/disable buttons accordingly
    m_parent.enableButtons(flag);
  }
 
}
