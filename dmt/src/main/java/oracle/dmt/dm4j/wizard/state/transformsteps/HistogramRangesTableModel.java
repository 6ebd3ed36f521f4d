package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * Read-only four-column table model in which each row is an Object[] indexed by column.
 */
public class HistogramRangesTableModel extends AbstractTableModel 
{

  /**
   * The synchronized wrapper makes single calls atomic, but multi-step sequences such as
   * deleteEntries are not atomic as a whole.
   */
  private List m_fieldEntries = 
    Collections.synchronizedList( new ArrayList(0) );


   /**
    * Constructor for a Histogram Ranges Table Model.
    * Initializes the table model to empty.
    */

  public HistogramRangesTableModel()
  {
    super();

  }

  public boolean isCellEditable(int row, int col) 
  {
    return false;
  }
  
  public boolean isColumnEditable(int col)
  {
      return false;

  }

  /**
     * This method adds the given object to the table.
     * It also fires an event to notify the table that the resource
     * has been added.
     */
    public void addEntry(Object[] resource)
    {
        m_fieldEntries.add(resource);

	fireTableDataChanged();
    }

  /**
     * This method adds the given object to the table.
     * It also fires an event to notify the table that the resource
     * has been added.
     */
  public void addEntry( int index, Object[] entry)
  {
    m_fieldEntries.add(index, entry);

    fireTableDataChanged();
  }

    public void deleteEntry( int index )
    {
      m_fieldEntries.remove( index );
      
      fireTableRowsDeleted( index, index );
    }
 
    public void deleteAllEntries( )
    {
      int numEntries = getRowCount( );
      if( numEntries == 0 )
      {
        return;
      }

      int rowsToDelete[] = new int[ numEntries ];
      
      for( int i=0; i<numEntries; ++i )
      {
        rowsToDelete[i] = i;
      }
      
      deleteEntries( rowsToDelete );
    }

    /**
     * Indices must be in ascending order and the array must not be empty. Removing from the end
     * keeps the lower indices valid. For example, [2,3,4] fires a rows-deleted event for 2..4,
     * while [1,3] fires a full data change.
     */
    public void deleteEntries( int[] index )
    {
      boolean sequential = true;

      for ( int i=0; i<index.length; ++i )
      {
        if ( i<index.length-1 && ((index[i]+1) != index[i+1] ) )
        {
          sequential = false;
          break;
        }
      }
      
      for ( int i=index.length-1; i>=0; --i )
      {
        m_fieldEntries.remove(index[i]);
      }
      
      if ( sequential == true )
      {
        fireTableRowsDeleted( index[0], index[index.length-1] );
      }
      else
      {
        fireTableDataChanged();
      }
    }

  public Object getValueAt( int row, int column )
  {
    Object[] resource = (Object[]) m_fieldEntries.get( row );
    Object returnObject = resource[column];
      if( returnObject instanceof Integer )
      return ( Integer ) returnObject;
    else
      return resource[column];

  }

  // JTable uses this method to determine the default renderer/
  // editor for this column.
  public Class getColumnClass( int column )
  {
    Class retClass = null;
    switch(column) 
    {
      case 2:   // numeric
        // Class objects are looked up on first use and cached in the static fields.
        retClass = ( integerClass == null )
                        ? ( integerClass = 
                          classForName("java.lang.Integer") )
                        : integerClass;
        break;

      case 3:   // numeric
        retClass = ( doubleClass == null )
                        ? ( doubleClass = 
                          classForName("java.lang.Double") )
                        : doubleClass;
        break;

      default: // everything else is a plain object
        retClass = ( objectClass == null )
                        ? ( objectClass = 
                          classForName("java.lang.Object") )
                        : objectClass;
        break;
    }
    return retClass;
   
  }

  public void setValueAt( Object value, int row, int column )
  {
    Object[] resource = (Object[] ) m_fieldEntries.get( row );
    // Stores the value's string form, so value must not be null.
    resource[column] = value.toString( );
    fireTableCellUpdated( row, column );
  }



  public int getColumnCount() {
        return columns.length;
    }
    
    public String getColumnName(int col) {
        return columns[col];
    }


    public int getRowCount() {
        return m_fieldEntries.size( );
    }

    public Object[] getFieldEntry(int index)
    {
        return ( Object[] ) m_fieldEntries.get( index );
    }

    /**
     * This method sets the resource at the given index.
     */
    public void setFieldEntryAt(int index, Object[] resource)
    {
        m_fieldEntries.set(index, resource);
        
       fireTableDataChanged();
    }


    /**
     * The names of the columns in the table.
     */
    private static String[] columns = {
      ResourceUtilities.getUILabel("HISTOGRAM_X_NUMBER"),
      ResourceUtilities.getUILabel("HISTOGRAM_RANGE_VALUE"),
      ResourceUtilities.getUILabel("HISTOGRAM_BIN_Y_TITLE"),
      ResourceUtilities.getUILabel("HISTOGRAM_PERCENT_OF_TOTAL")
      };
      
    static Class integerClass;

    static Class doubleClass;      

    static Class objectClass;
            
    static Class classForName(String className) 
    {
      try 
      {
        return Class.forName(className);
      } 
      catch(ClassNotFoundException e)
      {
        // Rethrown as an Error, so callers do not need to handle a checked exception.
        throw new NoClassDefFoundError(e.getMessage());
      }
    }

  }
