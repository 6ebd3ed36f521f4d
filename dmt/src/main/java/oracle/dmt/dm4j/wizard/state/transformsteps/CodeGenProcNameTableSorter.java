package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.TableModel;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.TableSorter;

/**
 * Decorate the CodeGenProcNameTableModel with a table sorter.
 */
public class CodeGenProcNameTableSorter extends TableSorter
{
  /**
   * constructor wrapping a CodeGenProcNameTableModel
   */
  public CodeGenProcNameTableSorter(TableModel codeGenProcNameTableModel)
  {
    super(codeGenProcNameTableModel);
  }

  /**
   * Get the contents from the procedure name column of each row
   * @return Vector of procedure names
   */
  public Vector getProcedureNames()
  {
    Vector names;
    // The row count comes from the wrapped model, while values are read through the sorter, so the
    // names come back in the sorter's row order.
    int rowCnt = tableModel.getRowCount();
    names = new Vector(rowCnt);

    for (int i = 0; i < rowCnt; i++)
    {
      names.add((String)super.getValueAt(i,
                                         CodeGenProcNameTableModel.PROCEDURE_COL));
    }

    return names;
  }

  /**
   *
   * @return a Vector of Hashtable which contains the selected and desired
   *  procedure names for each circuit
   */
  public Vector getSelectedData()
  {
    // Each entry uses the table model's column indexes as Integer keys. CodeGenResultsState reads
    // them back with those same keys.
    Vector circuitVec;
    int rowCnt = tableModel.getRowCount();

    circuitVec = new Vector(rowCnt);

    for (int i = 0; i < rowCnt; i++)
    {
      // get the stored data
      String activityName = (String)super.getValueAt(i,CodeGenProcNameTableModel.ACTIVITY_COL);
      // The values come from super.getValueAt, not from this class's override, so the stored
      // activity type is kept rather than its group type.
      ActivityType activityType = (ActivityType)super.getValueAt(i,CodeGenProcNameTableModel.ACTIVITY_TYPE);
      String procedureName = (String)super.getValueAt(i,CodeGenProcNameTableModel.PROCEDURE_COL);
      Boolean realtimeSupport = (Boolean)super.getValueAt(i,CodeGenProcNameTableModel.REALTIME_SUPPORT);


      Hashtable hashtable = new Hashtable();
      hashtable.put(new
                    Integer(CodeGenProcNameTableModel.ACTIVITY_COL),
                    activityName);
      hashtable.put(new
                    Integer(CodeGenProcNameTableModel.ACTIVITY_TYPE),
                    activityType);
      hashtable.put(new
                    Integer(CodeGenProcNameTableModel.PROCEDURE_COL),
                    procedureName);
      hashtable.put(new
                    Integer(CodeGenProcNameTableModel.REALTIME_SUPPORT),
                    realtimeSupport);

    circuitVec.add(hashtable);
    }
    return circuitVec;
  }

  /**
   * Determines if a Procedure Name is already in the list that is NOT unique
   * when doing a case insensitive compare of procedure names
   * @public
   */
  public boolean isProcedureNameUnique(String procName)
  {
    Vector procNames = getProcedureNames();
    // Matching ignores case, so a name that differs only in case counts as already used.
    if (null == procNames || procNames.isEmpty() )
      return true;

    for (int i = 0; i < procNames.size(); i++)
    {
      if (0 == ((String)procNames.elementAt(i)).compareToIgnoreCase(procName))
        return false;
    }
    return true;
  }

  public void setProcedureName(String aValue, int rowIndex)
  {
    // The model already marks the parent step dirty and fires an update for this cell. The
    // repeated calls here fire an extra cell update in sorter coordinates.
    super.setValueAt(aValue, rowIndex, CodeGenProcNameTableModel.PROCEDURE_COL);
    ((CodeGenProcNameTableModel)tableModel).getParentState().setState(StepStateType.DIRTY);
    fireTableCellUpdated(rowIndex,
                         CodeGenProcNameTableModel.PROCEDURE_COL);

  }

  public boolean isApplyActivity(int rowIndex)
  {
    // Uses the stored activity type, not the group type that getValueAt shows.
    return
      ActivityType.isApplyActivity((ActivityType)super.getValueAt(rowIndex,
                                      CodeGenProcNameTableModel.ACTIVITY_TYPE));
  }

  /**
   * return Procedure name for particular selected row
   */
  public String getProcedureName(int rowIndex)
  {
    return (String)super.getValueAt(rowIndex,
                                    CodeGenProcNameTableModel.PROCEDURE_COL);

  }

  public boolean isRealTimeSupport(int rowIndex)
  {
    // Throws if the cell holds no Boolean.
    return
      ((Boolean)super.getValueAt(rowIndex,
                                 CodeGenProcNameTableModel.REALTIME_SUPPORT)).booleanValue();
  }

  public void setRealTimeSupport(int rowIndex, boolean selected)
  {
    super.setValueAt(new Boolean(selected), rowIndex,
                     CodeGenProcNameTableModel.REALTIME_SUPPORT);
  }

  /**
   * Override the activity type to return the activity group type.
   * @override
   */
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    Object ret = super.getValueAt(rowIndex, columnIndex);
    // Only the displayed activity type is swapped for its group type. Code inside this class that
    // needs the real type goes through super.getValueAt.
    if (columnIndex == CodeGenProcNameTableModel.ACTIVITY_TYPE)
    {
      return ActivityType.getActivityGroupType((ActivityType)ret);
    }
    else
    {
      return ret;
    }
  }

  /**
   * override TableSorter to make sure ONLY Apply Activities are editable
   * @override
   */
  public boolean isCellEditable(int row, int column)
  {
    // Only the real-time support checkbox of an Apply activity can be edited. The procedure name
    // column is changed only through setProcedureName.
    if (column == CodeGenProcNameTableModel.REALTIME_SUPPORT &&
        isApplyActivity(row))
    {
      return true;
    }
    return false;
  }

  /**
   * Return Record Type Name for specified activity procedure
   */
  public String getRecordTypeName(String procName)
  {
    return ((CodeGenProcNameTableModel)tableModel).getRecordTypeName(procName);
  }

  /**
   * Return Table Type Name for specified activity procedure
   */
  public String getTableTypeName(String procName)
  {
    return ((CodeGenProcNameTableModel)tableModel).getTableTypeName(procName);
  }

  public void removeRealTimeSupportTypes(String procedureName)
  {
    ((CodeGenProcNameTableModel)tableModel).removeRealTimeSupportTypes(procedureName);
  }

  public void setRealTimeSupportTypes(String procedureName,
                                      String recordType,
                                      String tableType)
  {
    ((CodeGenProcNameTableModel)tableModel).setRealTimeSupportTypes(procedureName,
                                      recordType,
                                      tableType);
  }

  /**
   * @public
   * @return boolean true if the RealtimeTypeName is NOT found in a selected
   *  activity
   */
  public boolean isTypeNameUnique(String typeName)
  {
    return ((CodeGenProcNameTableModel)tableModel).isTypeNameUnique(typeName);
  }

  /**
   * get RealTime Support Type names for particular procedure name
   * @public
   * @return array where String[0] is the Record Type name
   * and String[1] is the Table Type name
   */
  public String[] getTypeNames(String procName)
  {
    return ((CodeGenProcNameTableModel)tableModel).getTypeNames(procName);
  }

  /**
   * use this method to check for Unique Type names
   * @public
   * @return Boolean - if TRUE, then names are unique, otherwise FALSE
   */
  public boolean validateNamesUnique()
    {
      return ((CodeGenProcNameTableModel)tableModel).validateNamesUnique();
    }

} // end CodeGenProcNameTableSorter
