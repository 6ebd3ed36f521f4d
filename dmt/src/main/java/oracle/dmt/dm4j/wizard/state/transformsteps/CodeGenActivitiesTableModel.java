package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardStepState;

/**
 * Table model listing activities for code generation. Each row is an ArrayList indexed by the
 * DMEMetadata CG_* column constants. Only the selection column can be edited.
 */
public class CodeGenActivitiesTableModel extends AbstractTableModel
  {
    private WizardStepState m_parentState;

    static Class booleanClass = null;
    static Class stringClass = null;
    static Class dateClass = null;
    //ArrayList of ArrayLists: each ArrayList=one row in table
    private Vector m_rows = new Vector();
    // This is the list of columns that are used in the table.
    private static String[] columns = new String[DMEMetadata.CG_TOTAL_COUNT];
    /**
     * The static block fills the columns in display order, so the order of these labels must match
     * the CG_* column index constants. The last entry does not increment the index, so the array
     * length must equal the number of labels.
     */
    private static int columnIndex = 0; 
    static {
      columns[columnIndex++] = ResourceUtilities.getUILabel("CODE_GEN_SELECTED");
      columns[columnIndex++] = ResourceUtilities.getUILabel("CODE_GEN_ACTIVITY_NAME");      
      columns[columnIndex++] = ResourceUtilities.getUILabel("CODE_GEN_ACTIVITY_TYPE");
      columns[columnIndex++] = ResourceUtilities.getUILabel("CODE_GEN_FUNCTION");      
      columns[columnIndex++] = ResourceUtilities.getUILabel("CODE_GEN_ALGORITHM");
      columns[columnIndex++] = ResourceUtilities.getUILabel("CODE_GEN_MODEL_NAME");
      columns[columnIndex++] = ResourceUtilities.getUILabel("CODE_GEN_CREATION_DATE");
      columns[columnIndex] = ResourceUtilities.getUILabel("CODE_GEN_COMMENT");
    }
    
    /**
       * Constructor for the model
       *
       * @param parent The step state that owns this model.
       */
    public CodeGenActivitiesTableModel(WizardStepState parent ) {
        super();
        m_parentState = parent;
    }
    
    public int getColumnAlignment(int column){
            return SwingConstants.LEFT;    }

    public int getSortColumn(){
        return DMEMetadata.CG_ACTIVITY_NAME_COLUMN;
    }
    public Comparator getColumnSortComparator(int column){
        return null;
    }


    /**
       * Returns the number of columns.
       *
       * @return int The number of columns
       */
    public int getColumnCount() {
        return  columns.length;
    }

    /**
     * Returns the column name.
     *
     * @param colIdx The index of the column that we're getting the name of.
     * @return String The name of the column.
     */
    public String getColumnName(int colIdx) {
        return  columns[colIdx];
    }

    /**
     * Returns the number of rows.
     *
     * @return int The number of rows.
     */

    public int getRowCount() {
        // m_rows is replaced by the result of getCodeGenActivityList during load, which may be
        // null, so a null check is done here.
        return  m_rows != null ? m_rows.size(): 0;    }

    public void emptyModel()
    {
        if(m_rows != null)
          m_rows.clear();
    }
    
    /**
       * Loads in the data that the model should contain.
       *
 * @param conn The connection from which to create the statement.
     */
    public void load(Connection conn, Hashtable filters) throws Exception   {
      // The existing rows are cleared before loading, so if the activity table check throws, the
      // model is left empty instead of keeping stale rows.
      try {

        if(m_rows != null && !m_rows.isEmpty())
          m_rows.clear(); 
        //Check if the activities table is available
        if(!DMEMetadata.isActivtyTableAvailable(conn))
           throw new Exception(ResourceUtilities.getstateExceptionMessage("CG_NO_ACTIVITIES"));
        //Get the eligible activities list
        m_rows = DMEMetadata.getCodeGenActivityList(conn, filters);

      } catch (Exception e) {
          throw e;
      }
    }
    /**
       * Returns the class associated with the column
       *
       * @param colIdx The index of the column
       * @return Class The class
       */
    public Class getColumnClass(final int colIdx) {
        // The column classes are looked up once and cached in static fields. The selection column
        // is shown as a Boolean and the creation date column as java.sql.Date.
        if (colIdx == DMEMetadata.CG_ACTIVITY_SELECTED_COLUMN) {
            return  booleanClass == null? (booleanClass = classForName("java.lang.Boolean")): booleanClass;
        } else if (colIdx == DMEMetadata.CG_ACTIVITY_CREATION_DATE_COLUMN) {
            return  dateClass == null? (dateClass = classForName("java.sql.Date")): dateClass;
        }
        return (stringClass == null? (stringClass = classForName("java.lang.String")): stringClass);
    }

    /**
       * Returns the value at the given coordinate
       *
       * @param rowIdx The row of the coordinate / cell value
       * @param colIdx The column of the coordinate / cell value.
       * @return Object The value at the cell.
       */
    public Object getValueAt(final int rowIdx, final int colIdx) {
      // The activity type cell holds the raw type string and is mapped to its code-gen group for
      // display. All other cells are returned as stored.
      ArrayList currentRow = (ArrayList)m_rows.get(rowIdx);
      if(currentRow!=null)
        if(colIdx != DMEMetadata.CG_ACTIVITY_TYPE_COLUMN)
            return  currentRow.get(colIdx);
        else
            return ActivityType.getCodeGenActivityGroupType(ActivityType.getInstance((String)currentRow.get(colIdx)));
      else
        return null;
    }
    /**
     * Returns true if changeable
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      if (columnIndex == DMEMetadata.CG_ACTIVITY_SELECTED_COLUMN) {
          return true;
      } else {
          return false;
      }
    }
    /**
     * Only the selection column can be written. Changing it marks the parent step DIRTY so the
     * selection is checked again, and the cell is then repainted.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      if(columnIndex == DMEMetadata.CG_ACTIVITY_SELECTED_COLUMN){
        ArrayList currentRow = (ArrayList)m_rows.elementAt(rowIndex);
        currentRow.set(DMEMetadata.CG_ACTIVITY_SELECTED_COLUMN,aValue);          
        m_parentState.setState(StepStateType.DIRTY);
        fireTableCellUpdated(rowIndex, columnIndex);
        return;
      }
      
    }

    /**
     * Returns the details of the selected activities
     *@return Vector of details of the selected activities, or null if none are selected
     */
    public Vector getSelectedActivities() {
      Vector selectedList = null;
      if(m_rows== null || 0 == m_rows.size())
         return null;
      for (int row = 0; row < getRowCount(); row++) {
            ArrayList rowArray = (ArrayList)m_rows.get(row);
            Boolean status    = (Boolean)rowArray.get(DMEMetadata.CG_ACTIVITY_SELECTED_COLUMN);
          if(status!=null && status.equals(Boolean.TRUE)){
              if(selectedList==null)
                selectedList= new Vector();
              Hashtable selectedActivity = new Hashtable();
              selectedActivity.put(new Integer(DMEMetadata.CG_ACTIVITY_NAME_COLUMN),rowArray.get(DMEMetadata.CG_ACTIVITY_NAME_COLUMN));
              selectedActivity.put(new Integer(DMEMetadata.CG_ACTIVITY_TYPE_COLUMN),rowArray.get(DMEMetadata.CG_ACTIVITY_TYPE_COLUMN));
              selectedActivity.put(new Integer(DMEMetadata.CG_ACTIVITY_MODEL_COLUMN),rowArray.get(DMEMetadata.CG_ACTIVITY_MODEL_COLUMN));
              selectedActivity.put(new Integer(DMEMetadata.CG_ACTIVITY_FUNCTION_NAME_COLUMN),rowArray.get(DMEMetadata.CG_ACTIVITY_FUNCTION_NAME_COLUMN));
              selectedActivity.put(new Integer(DMEMetadata.CG_ACTIVITY_ALG_NAME_COLUMN),rowArray.get(DMEMetadata.CG_ACTIVITY_ALG_NAME_COLUMN));              
              selectedList.add(selectedActivity);
          }
      }
      return selectedList;
    }

    /**
     * These three getters throw NullPointerException when the model has no rows, because
     * getSelectedActivityDetails then returns null. They return null when the named activity is
     * not selected.
     */
    public String getSelectedActivityModelName(String activityName)
    {
      Hashtable selected = getSelectedActivityDetails(activityName);
      return (String)selected.get(new Integer(DMEMetadata.CG_ACTIVITY_MODEL_COLUMN));
    }
    
    public String getSelectedActivityFunctionName(String activityName)
    {
      Hashtable selected = getSelectedActivityDetails(activityName);
      return (String)selected.get(new Integer(DMEMetadata.CG_ACTIVITY_FUNCTION_NAME_COLUMN));
    }

    public String getSelectedActivityAlgorithmName(String activityName)
    {
      Hashtable selected = getSelectedActivityDetails(activityName);
      return (String)selected.get(new Integer(DMEMetadata.CG_ACTIVITY_ALG_NAME_COLUMN));
    }
    
    /**
     * Returns the first selected row whose name exactly matches activityName, or an empty table if
     * none matches. Rows that are not selected are skipped even if their name matches.
     */
    private Hashtable getSelectedActivityDetails(String activityName)
    {
      if(m_rows== null || 0 == m_rows.size())
         return null;
      
      Hashtable selectedActivity = new Hashtable();
      for (int row = 0; row < getRowCount(); row++) {
            ArrayList rowArray = (ArrayList)m_rows.get(row);
            Boolean status    = (Boolean)rowArray.get(DMEMetadata.CG_ACTIVITY_SELECTED_COLUMN);
          if(status!=null && status.equals(Boolean.TRUE))
          {
            String name = (String)rowArray.get(DMEMetadata.CG_ACTIVITY_NAME_COLUMN);
            if(0==name.compareTo(activityName))
            {
              selectedActivity.put(new Integer(DMEMetadata.CG_ACTIVITY_NAME_COLUMN),rowArray.get(DMEMetadata.CG_ACTIVITY_NAME_COLUMN));
              selectedActivity.put(new Integer(DMEMetadata.CG_ACTIVITY_TYPE_COLUMN),rowArray.get(DMEMetadata.CG_ACTIVITY_TYPE_COLUMN));
              selectedActivity.put(new Integer(DMEMetadata.CG_ACTIVITY_MODEL_COLUMN),rowArray.get(DMEMetadata.CG_ACTIVITY_MODEL_COLUMN));
              selectedActivity.put(new Integer(DMEMetadata.CG_ACTIVITY_FUNCTION_NAME_COLUMN),rowArray.get(DMEMetadata.CG_ACTIVITY_FUNCTION_NAME_COLUMN));
              selectedActivity.put(new Integer(DMEMetadata.CG_ACTIVITY_ALG_NAME_COLUMN),rowArray.get(DMEMetadata.CG_ACTIVITY_ALG_NAME_COLUMN));
              return selectedActivity;
            }
          }
      }
      return selectedActivity;

    }

      /**
       * Turns a missing class into NoClassDefFoundError so callers don't need to handle the
       * checked exception.
       */
      static Class classForName(String s)
      {
          try
          {
              return Class.forName(s);
          }
          catch(ClassNotFoundException classnotfoundexception)
          {
              throw new NoClassDefFoundError(classnotfoundexception.getMessage());
          }
      }
    
  }
