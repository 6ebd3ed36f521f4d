package oracle.dmt.dm4j.activity.wizard.steps;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.bali.ewt.grid.hGrid.HArrayTwoDModel;
import oracle.bali.ewt.grid.hGrid.HDataObject;
import oracle.dmt.dm4j.DM4JCommonConstants;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.browser.BrowserFrame;

/**
 * Tree model with four fixed columns: each table is a root row and each visible column a child row
 * at depth 1.
 */
public class SupplementalsTableModel extends HArrayTwoDModel
{
    public SupplementalsTableModel( int initCapacity, Vector tables)
    {
      // The column count is fixed to COLUMN_COUNT; initCapacity only sizes the initial row
      // storage.
      super( COLUMN_COUNT, initCapacity );
      
      _tables = tables;
    }

    public boolean isDirty()
    {
      return _isDirty;
    }

    public void setDirty(boolean dirty)
    {
      _isDirty = dirty;
    }

    public int getColumnCount()
    {
      return COLUMN_COUNT;
    }

    public Object getObjectAtIndex(int row)
    {
        // Assumes the name cell of the row holds an HDataObject wrapping a Table or Column.
        HDataObject hdo   = (HDataObject)getExpandedData(NAME_COLUMN,row);
        return hdo.getData();
    }

    /**
     * Returns null when the column is acceptable; a nested data type yields an error-level
     * exception with code 0.
     */
    public ValidationException validateInput(Column col)
    {
       if (ActivityUtils.isNestedDataType(col.getDataType()))
       {
          return new ValidationException("Nested Data type is not valid for a supplemental attribute.",ValidationException.ERROR);
       }
       return null;
    }
    
    public Column getColumnAtIndex(int row)
    {
        HDataObject hdo   = (HDataObject)getExpandedData(NAME_COLUMN,row);
        Object obj = hdo.getData();
        if (obj instanceof Column) 
          return (Column)obj;
        else
          return null;
    }

    public Table getTableAtIndex(int row)
    {
        HDataObject hdo   = (HDataObject)getExpandedData(NAME_COLUMN,row);
        // Throws ClassCastException if the row holds a Column rather than a Table.
        return (Table)hdo.getData();
    }

    /**
     * Populate a bunch of data model rows. 
     */
    public void load()
            throws Exception
    {
        // Each call appends rows again without clearing, so repeated loads on the same model add
        // duplicate rows.
        populate(_tables);
    }

    /**
     *  populate all rows in this table
     */
    private void populate(Vector tables)
      throws Exception 
    {
       try
       {
           // count the number of rows ( include tables ) 
           int rowIndex = 0;
           // rowIndex advances past each table's rows; addTable returns the next free row index.
           for( Iterator iterator = tables.iterator();
                iterator.hasNext(); )
            {
              Table table = (Table)iterator.next();
              rowIndex = addTable(table,rowIndex);
            }
       }
       catch( Exception e )
       {
           throw e;
       }
    }

    private int addTable( Table table, int rowIndex) 
      throws Exception
    {
      // add a row for the table
      addTableRowData(table, rowIndex);

      // The table row's index is kept as parent for every column row added below it.
      int rowStartTable = rowIndex;
      // add rows for columns in the table
      rowIndex++;

      // pull up all the data for the table
      LinkedHashMap columns       = table.getColumns();

      // If this is a transactional relationship then skip the column rows
      // because supplemental attributes cannot be chosen from a transactional
      // relationship dim activity
      if (table.isTransactionalRelationship())
      {
        // Transactional relationship tables keep only their table row, with no child column rows.
        return rowIndex;
      }
      
      // add rows data for the columns of the table
      
      Iterator iterator = columns.entrySet().iterator();
      int colRowIndex    = rowIndex; 
      while (iterator.hasNext()) 
      {
          Map.Entry entry = (Map.Entry)iterator.next();
          Column    column = (Column) entry.getValue();

          // Hidden columns are skipped and do not use up a row index.
          if (!column.getIsVisible())
          {
            continue;
          }
          
          // add a row data for the column
          addColumnRowData(column,colRowIndex++,rowStartTable);
      }
      return colRowIndex;
    }

    /**
     * add table data 
     */
    private void addTableRowData(Table table, int rowIndex) 
    {
        // create a table rows
        addRootRows(rowIndex, 1);


        // set table in name column
        setExpandedData(NAME_COLUMN,rowIndex,table);

        // No Supplemental allias for a table
        setExpandedData(ALIAS_COLUMN, rowIndex, "");

        // No Supplemental input column for a table
        setExpandedData(INPUT_COLUMN, rowIndex, "");

        // No data type for a table
        setExpandedData(DATA_TYPE_COLUMN, rowIndex, "");

        // The table row is expanded so its column rows show without user action.
        expandExpandedRow(rowIndex);

    }
    /**
     *  add row data-table columns
     */
    private void addColumnRowData(Column column, int colRowIndex, int rowIndex) 
    {
      if (column.getIsVisible())
      {
        generateUniqueAlias(column);
        addRowsAtDepth( colRowIndex, 1, 1, rowIndex );

        // set column in  name column 
        setExpandedData( NAME_COLUMN,colRowIndex, column );

        // set column in alias name column
        setExpandedData( ALIAS_COLUMN, colRowIndex, column.getAlias() );

        // set column as input
        setExpandedData( INPUT_COLUMN, colRowIndex, column.getIsInput() );

        // set data type
        setExpandedData( DATA_TYPE_COLUMN, colRowIndex, column.getDataType() );
      }
      // Expanding the parent again after each child keeps newly added rows visible.
      expandExpandedRow( rowIndex ); 
    }

   /** 
    * setAlias persists the alias name from the alias column. If the 
    * column will not be persisted if there the proposed value is in use 
    */
   public String setAliasAtIndex(int row, String alias)
   {
      // Throws ClassCastException if row is a table row.
      Column column = (Column)getObjectAtIndex(row); 

      // If new value same as the old value then no need for any validations
      Column value = (Column)_uniqueAliases.get(alias); 

      // Also true when the alias is unchanged, so no map update or dirty flag is needed.
      if( column == value )
      {
        return column.getAlias();
      }

      // If no entry for this value then remove current entry 
      // and add the new entry tp the collection 
      if (value == null )
      {
        // The old alias is freed before the new one is claimed so the map keeps one entry per
        // column.
        _uniqueAliases.remove(column.getAlias());
        column.setAlias( alias  );
        _uniqueAliases.put(column.getAlias(),column);
        _isDirty = true;
      }
      else
      {
        // show a modal dialog informing user that the alias value is in use
       JOptionPane.showOptionDialog(
          BrowserFrame.getMainFrame(), 
          "Specified alias is in use. Please enter a unique value", 
          DM4JVersion.getFullBrowserName(), 
          JOptionPane.DEFAULT_OPTION, 
          JOptionPane.ERROR_MESSAGE, 
          null, 
          null, 
          null);        

      }
      // On conflict the alias stays as it was and that old value is returned to the grid.
      return column.getAlias();
   }

   public void setInputAtIndex(int row, Boolean used)
   {
      Column column = (Column)getObjectAtIndex(row); 
      column.setIsInput( used );
   }


    /**
    * Generate unique name to resolve duplicates 
    */ 
   private void generateUniqueAlias(Column column) 
   {

    // check if the column's alias is a duplicate
    Column value = (Column)_uniqueAliases.get(column.getAlias());

    // uniqueFlag becomes 1 once a generated name is free in the map.
    int uniqueFlag    = 0;
    String uniqueName = null;

    // we check if there is an entry in the unique name collection
    // else we create a unique name and insert the column
    if (value != null && value != column) 
    { 
      // loop until we find a name that is unique
      while(uniqueFlag == 0)
      {
        // Example: alias "AGE" with _seq 1 gives "AGE_1"; the counter is shared by all columns, so
        // it never repeats a suffix.
        uniqueName = column.getAlias() + "_" + _seq.toString();

        // if the name is >= 30 then we need to truncate the name to 30
        if (uniqueName.length() >= DM4JCommonConstants.ATTRIBUTE_NAME_LENGTH_MAX) 
        {
          // we need to truncate the name
          // substract 1 for the extra _
          int len = DM4JCommonConstants.ATTRIBUTE_NAME_LENGTH_MAX - _seq.toString().length() - 1;
          // Keeps the name within 30 characters: with _seq 12, len is 30-2-1 = 27 characters of
          // the base, then "_12".
          String temp = uniqueName.substring(0,len);
          uniqueName = temp + "_" + _seq.toString();
          uniqueName = uniqueName.substring(0,DM4JCommonConstants.ATTRIBUTE_NAME_LENGTH_MAX);
        }

        // update sequence for next name
        _seq = new Integer(_seq.intValue() + 1);

        // Look for the generated name in the hash map 
        Column t = (Column)_uniqueAliases.get(uniqueName);
        // The sequence has already moved on, so the next attempt uses a new suffix even if this
        // one succeeds.
        if (t == null )
        {
          // if not found break out of the loop
          uniqueFlag = 1;
        }
      }
      // Set the column with the unique name
      column.setAlias(uniqueName);
      // The generated name is registered so later columns cannot take it.
      _uniqueAliases.put(column.getAlias(), column);
    }
    else
    {
       // No duplicate entries we do not need to change the column alias
       _uniqueAliases.put(column.getAlias(), column);
    }
   }

  public Vector getTables()
   {
      return _tables;  
   }

    private Vector _tables;

    /**
     * These are public and not final, so a change at runtime would change the layout for all
     * models and panels.
     */
    public static int NAME_COLUMN = 0;
    public static int ALIAS_COLUMN = 1;
    public static int INPUT_COLUMN = 2;
    public static int DATA_TYPE_COLUMN = 3;
    public static int COLUMN_COUNT = 4;
    private boolean     _isDirty        = false;
    private LinkedHashMap _uniqueAliases  = new LinkedHashMap();  
    private Integer  _seq     = new Integer(1);
}
