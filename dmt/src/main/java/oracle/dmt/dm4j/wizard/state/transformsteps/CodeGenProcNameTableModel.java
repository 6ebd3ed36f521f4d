package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Table model of the selected activities, their generated procedure names
 * and their real-time apply support
 */
public class CodeGenProcNameTableModel extends AbstractTableModel
{
  /**
   * Each row is an ArrayList holding the column values of one activity
   */
  private ArrayList m_rows;
  private WizardStepState m_parentState;
  private Hashtable m_types = new Hashtable();

  /**
   * Column indexes are assigned in declaration order from this counter, so reordering the
   * constants below reorders the columns. START must be declared before them, because static
   * initializers run top to bottom.
   */
  private static int START = 0;
  public static final int ACTIVITY_COL = START++;
  public static final int ACTIVITY_TYPE = START++;
  public static final int PROCEDURE_COL = START++;
  public static final int REALTIME_SUPPORT = START++;

  /**
   * LAST_COL is read after the four increments, so it equals the number of columns (4) and sizes
   * both the header array and each row list.
   */
  private static int LAST_COL = START;
  private static String[] columns = new String[LAST_COL];

  public static final int TYPE_AVAILABLE_LENGTH = 30;
  public static final int TABLE_AVAILABLE_LENGTH = 30;
  public static final int PROC_AVAILABLE_LENGTH = 27;

  public static final int SEQUENCE_ID_DIGISTS = 2;
  private static final String RECORD_TYPE_SUFFIX = "_R";
  private static final String TABLE_TYPE_SUFFIX = "_T";

  /**
   * The header labels are filled in by column index. A new column constant needs a label here, or
   * its header stays null.
   */
  static
  {
    columns[ACTIVITY_COL] =
      ResourceUtilities.getUILabel("CODE_GEN_ACTIVITY_NAME");
    columns[ACTIVITY_TYPE] =
      ResourceUtilities.getUILabel("CODE_GEN_ACTIVITY_TYPE");
    columns[PROCEDURE_COL] =
      ResourceUtilities.getUILabel("CODE_GEN_PROCEDURE_NAME");
    columns[REALTIME_SUPPORT] =
      ResourceUtilities.getUILabel("CODE_GEN_SQL_INTEGRATION");
  }

  public CodeGenProcNameTableModel(WizardStepState parent)
  {
    m_parentState = parent;
  }

  public WizardStepState getParentState()
  {
    return m_parentState;
  }

  public int getColumnAlignment(int col)
  {
    return SwingConstants.LEFT;
  }

  public Comparator getColumnSortComparator(int col)
  {
    return null;
  }

  public int getColumnCount()
  {
    return columns.length;
  }

  public String getColumnName(int column)
  {
    return columns[column];
  }

  public int getRowCount()
  {
    return (m_rows != null ? m_rows.size() : 0);
  }

  /**
   * Column classes are loaded by name once and cached.
   */
  public Class getColumnClass(int columnIndex)
  {
    // Each column class is loaded by name on first use and kept in a static field. Two threads
    // racing here would just load and store the same class twice.
    if (columnIndex == REALTIME_SUPPORT)
    {
      return (cachedBooleanClass == null
              ? (cachedBooleanClass = loadClass("java.lang.Boolean"))
              : cachedBooleanClass);
    }
    else if (columnIndex == ACTIVITY_TYPE)
    {
      return (cachedActivityTypeClass == null
              ? (cachedActivityTypeClass =
      loadClass("oracle.dmt.dm4j.activity.ActivityType"))
              : cachedActivityTypeClass);
    }
    else
    {
      return (cachedStringClass == null
              ? (cachedStringClass = loadClass("java.lang.String"))
              : cachedStringClass);
    }
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // m_rows is null until load() runs, so calling this first throws, even though getRowCount()
    // reports 0 rows.
    ArrayList circuitNode = (ArrayList)m_rows.get(rowIndex);
    return (circuitNode == null) ? null : circuitNode.get(columnIndex);
  }

  /**
   * Build one row per activity, generating a unique procedure name for each
   */
  public void load(Connection conn, Vector contents) throws Exception
  {
    //--Load it.
    m_rows = new ArrayList(contents.size());
    String activityName;
    ActivityType activityType;
    String procedureName;
    Hashtable actRow;

    // This map holds the object names already used in the database. generateUniqueName adds every
    // name it creates, so later rows avoid names earlier rows took.
    HashMap nsHash =
      DatabaseMetadata.getPrimaryObjectNamespaceHashMap(conn);

    for (int row = 0; row < contents.size(); row++)
    {
      // The ArrayList capacity is only a hint and the list starts empty. The positional adds below
      // work only because they run in column order 0, 1, 2, 3.
      ArrayList nestedRows = new ArrayList(LAST_COL);
      actRow = (Hashtable)contents.get(row);
      activityName =
        (String)actRow.get(new Integer(DMEMetadata.CG_ACTIVITY_NAME_COLUMN));
      nestedRows.add(ACTIVITY_COL, activityName);
      activityType =
        ActivityType.getInstance((String)actRow.get(new
                                                    Integer(DMEMetadata.CG_ACTIVITY_TYPE_COLUMN)));
      nestedRows.add(ACTIVITY_TYPE, activityType);
      // The procedure name must be generated before the type names, because the record and table
      // type names are built from it and registered under it.
      procedureName = generateProcName(nsHash, activityName, activityType);
      nestedRows.add(PROCEDURE_COL, procedureName);
      nestedRows.add(REALTIME_SUPPORT,
                     new Boolean(ActivityType.isApplyActivity(activityType)));

      // Real-time support defaults to on for every Apply activity and off for all other activity
      // types.
      m_rows.add(row, nestedRows);

      // create the associated type names for Apply activities
      if (ActivityType.isApplyActivity(activityType))
      {
        // The record and table type names share nsHash with the procedure names, so each type name
        // differs from every procedure name already generated.
        String recordName = generateRecordTypeName(nsHash, procedureName);
        String tableName = generateTableTypeName(nsHash, procedureName);
        setRealTimeSupportTypes(procedureName, recordName, tableName);
      }
    }

    // update the display
    fireTableStructureChanged();
  }

  /**
   * Only the procedure name and the real-time support columns can be set.
   */
  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    // Edits to other columns are dropped without notice, and no row is marked dirty for them.
    if (columnIndex == PROCEDURE_COL || columnIndex == REALTIME_SUPPORT)
    {
      ArrayList circuitNode = (ArrayList)m_rows.get(rowIndex);
      circuitNode.set(columnIndex, aValue);
      // Any accepted edit marks the parent wizard step dirty.
      m_parentState.setState(StepStateType.DIRTY);

      fireTableCellUpdated(rowIndex, columnIndex);
    }
  }

  private String generateProcName(HashMap nsHash, String activityName,
                                  ActivityType type)
  {
    String suffix = null;
    if (ActivityType.isBuildActivity(type))
    {
      suffix = "_BA";
    }
    else if (ActivityType.isTestActivity(type))
    {
      suffix = "_TA";
    }
    else
    {
      suffix = "_AA";
    }

    return generateUniqueName(nsHash,
                              activityName, suffix, PROC_AVAILABLE_LENGTH);
  }


  /**
   * generate a unique name of appropriate length with the given suffix
   * @param nsHash - names already in use; the generated name is added
   * @param activityName - name of Activity
   * @param addlName - and extraString to be added to the database object
   * @param availLength - available length
   */
  private String generateUniqueName(HashMap nsHash,
                                    String activityName, String addlName,
                                    int availLength)
  {

    String genName = null;
    String usedName = "";
    int len = activityName.length();
    // Nine characters are held back beyond the suffix, apparently as room for text the uniqueness
    // helper adds. For a procedure, 27 - (3 + 9) leaves at most 15 characters of the activity
    // name.
    int allowedLen = availLength - (addlName.length() + 9);

    // An activity name longer than the allowed length is cut at the end. If allowedLen were
    // negative, substring would throw, but the suffixes used here keep it positive.
    if (len > allowedLen)
      usedName = activityName.substring(0, allowedLen);
    else
      usedName = activityName;

    // generate the Unique Object name
    genName =
        ValidationUtil.createUniqueDBObjNameCodeGen(usedName, nsHash,
                                                    addlName);
    // The name is registered in its original case, but the caller gets it in upper case.
    nsHash.put(genName, genName);
    return genName.toUpperCase();
  }


  /**
   * Determines whether the given procedure name is not yet used,
   * doing a case insensitive compare of procedure names
   */
  private boolean isProcNameUnique(String procName)
  {
    Vector procNames = getProcedureNames();
    for (int i = 0; i < procNames.size(); i++)
    {
      // Comparison ignores case, so two names that differ only in case count as a clash.
      if (0 == ((String)procNames.elementAt(i)).compareToIgnoreCase(procName))
        return false;
    }
    return true;
  }

  /**
   * @return Vector of all current set procedure names
   */
  private Vector getProcedureNames()
  {
    Vector names;
    int rowCnt = getRowCount();
    names = new Vector(rowCnt);

    for (int i = 0; i < rowCnt; i++)
    {
      names.add((String)this.getValueAt(i, PROCEDURE_COL));
    }
    return names;
  }

  /**
   * set RealTime Support types for particular procedure name
   */
  public void setRealTimeSupportTypes(String procedureName,
                                      String recordTypeName,
                                      String tableTypeName)
  {
    RealTimeTypes rtt = new RealTimeTypes(recordTypeName, tableTypeName);
    m_types.put(procedureName, rtt);
  }

  /**
   * remove RealTime Support types for particular procedure name
   */
  public void removeRealTimeSupportTypes(String procedureName)
  {
    m_types.remove(procedureName);
  }

  /**
   * @return boolean true if the RealtimeTypeName is NOT found in a selected
   *  activity
   */
  public boolean isTypeNameUnique(String typeName)
  {
    // The check is case-insensitive against every record and table type name registered for any
    // procedure.
    if (m_types.isEmpty())
      return true;

    Enumeration keys = m_types.keys();
    while (keys.hasMoreElements())
    {
      // Get the name of the procedure key and check for any Type name conflicts
      String key = (String)keys.nextElement();
      RealTimeTypes rtt = (RealTimeTypes)m_types.get(key);
      if (rtt != null)
      {
        if (rtt.isNameUsed(typeName))
          return false;
      }
    }
    return true;
  }

  /**
   * Checks to make sure that the real time supported type names are unique
   * for each procedure.
   */
  public boolean validateNamesUnique()
  {
    String recordType;
    String tableType;

    // Comparison here is case-sensitive Hashtable lookup, unlike isTypeNameUnique. It also catches
    // a procedure whose record and table type names are equal.
    if (m_types.isEmpty())
      return true;

    Hashtable uniqueList = new Hashtable();
    Enumeration keys = m_types.keys();
    while (keys.hasMoreElements())
    {
      // Get the name of the procedure key and check for
      // any Type name conflicts
      String key = (String)keys.nextElement();
      RealTimeTypes rtt = (RealTimeTypes)m_types.get(key);
      if (rtt != null)
      {
        recordType = rtt.getRecordType();
        tableType = rtt.getTableType();

        // Check for the Record Type name in the list
        if (null != uniqueList.get(recordType))
        {
          uniqueList.clear();
          return false;
        }
        // Check for the Table Type name in the list
        if (null != uniqueList.get(tableType))
        {
          uniqueList.clear();
          return false;
        }
        // if no conflict found, then add the names to the list
        uniqueList.put(recordType, recordType);
        uniqueList.put(tableType, tableType);
      }
    }
    uniqueList.clear();
    return true;
  }

  /**
   * get RealTime Support Type names for particular procedure name
   * @return array where String[0] is the Record Type name
   * and String[1] is the Table Type name
   */
  public String[] getTypeNames(String procedureName)
  {
    // Returns null when the procedure has no registered types, for example a non-Apply activity or
    // a procedure whose types were removed.
    RealTimeTypes rtt = (RealTimeTypes)m_types.get(procedureName);
    if (rtt != null)
    {
      String[] names = new String[2];
      names[0] = rtt.getRecordType();
      names[1] = rtt.getTableType();
      return names;
    }
    else
    {
      return null;
    }
  }

  /**
   * With the suffix _R and a limit of 30, at most 18 characters of the procedure name are kept: 30
   * - (2 + 9).
   */
  public String generateRecordTypeName(HashMap nsHash, String procName)
  {
    return generateUniqueName(nsHash,
                              procName, RECORD_TYPE_SUFFIX,
                              TYPE_AVAILABLE_LENGTH);
  }

  public String getRecordTypeName(String procName)
  {
    RealTimeTypes rtt = (RealTimeTypes)m_types.get(procName);
    if (rtt != null)
      return rtt.getRecordType();
    else
      return null;
  }

  public String generateTableTypeName(HashMap nsHash, String procName)
  {
    return generateUniqueName(nsHash,
                              procName, TABLE_TYPE_SUFFIX,
                              TABLE_AVAILABLE_LENGTH);
  }

  public String getTableTypeName(String procName)
  {
    RealTimeTypes rtt = (RealTimeTypes)m_types.get(procName);
    if (rtt != null)
      return rtt.getTableType();
    else
      return null;
  }

  /**
   * Record and table type names of one procedure
   */
  class RealTimeTypes
  {
    private String m_recordType, m_tableType;

    public String getRecordType()
    {
      return m_recordType;
    }

    public String getTableType()
    {
      return m_tableType;
    }

    RealTimeTypes(String recordType, String tableType)
    {
      m_recordType = recordType;
      m_tableType = tableType;
    }

    public boolean isNameUsed(String typeName)
    {
      // A null typeName throws a NullPointerException here. A null stored name throws as well,
      // inside compareToIgnoreCase.
      if (0 == typeName.compareToIgnoreCase(m_recordType) ||
          0 == typeName.compareToIgnoreCase(m_tableType))
      {
        return true;
      }
      else
        return false;
    }
  }

  // Load a class by name, reporting a missing class as NoClassDefFoundError.
  static Class loadClass(String className) {
     try {
        return Class.forName(className);
     }
     catch (ClassNotFoundException exc) {
        throw new NoClassDefFoundError( exc.getMessage() );
     }
  }
  static Class cachedBooleanClass;
  static Class cachedActivityTypeClass;
  static Class cachedStringClass;
}
