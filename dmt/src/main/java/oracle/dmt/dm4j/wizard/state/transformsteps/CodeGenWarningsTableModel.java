/*
 * Builds a read-only, three-column Swing table of code-generation activities, each showing a
 * status icon, the activity name, and its activity group type. load takes the activity rows from
 * the metadata query together with a map from activity name to validation results. It picks an OK,
 * warning or error icon for each activity and keeps the activities that had no validations in a
 * separate list, which getValidatedActivities returns. Column titles and icon names come from UI
 * resource labels.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.validation.StateValidation;

public class CodeGenWarningsTableModel 
    extends AbstractTableModel
{
    private ArrayList m_rows;
    private WizardStepState m_parentState;

    /**
     * START is a counter used during class initialisation: the three column constants become 0, 1
     * and 2, and LAST_COL becomes 3, which sizes both the header array and each row.
     */
    private static int START = 0;
    public  static final int CG_ACTIVITY_ICON_COLUMN = START++;
    public  static final int CG_ACTIVITY_NAME_COLUMN = START++;
    public  static final int CG_ACTIVITY_TYPE_COLUMN = START++;
    private static int LAST_COL = START;
    
    // Vector of validated activities 
    private Vector m_vaidatedActivities = new Vector();
    
    /**
     * The array is declared after LAST_COL so that it is created with length 3; the static block
     * below then fills it by column index.
     */
    private static String[] columns = new String[LAST_COL];

    static 
    {
        columns[ CG_ACTIVITY_ICON_COLUMN ] = 
            ResourceUtilities.getUILabel( "CODE_GEN_ACTIVITY_STATUS" );
        columns[ CG_ACTIVITY_NAME_COLUMN ] = 
            ResourceUtilities.getUILabel( "CODE_GEN_ACTIVITY_NAME" );
        columns[ CG_ACTIVITY_TYPE_COLUMN ] = 
            ResourceUtilities.getUILabel( "CODE_GEN_ACTIVITY_TYPE" );
    }
    
    // status icons
    public  static String OK_ICON    = ResourceUtilities.getUILabel( "CODE_GEN_IMAGE_OK_ICON" );
    public  static String WARNING_ICON = ResourceUtilities.getUILabel( "CODE_GEN_IMAGE_WARNING_ICON" );
    public  static String ERROR_ICON = ResourceUtilities.getUILabel( "CODE_GEN_IMAGE_ERROR_ICON" );

    public CodeGenWarningsTableModel( WizardStepState parentState )
    {
        m_parentState = parentState;
    }

    public WizardStepState getParentState()
    {
        return m_parentState;
    }

    public int getColumnAlignment( int columnIndex )
    {
        return SwingConstants.LEFT;
    }

    public Comparator getColumnSortComparator( int columnIndex)
    {
        return null;
    }

    public int getColumnCount()
    {
        return columns.length;
    }

    public String getColumnName( int columnIndex )
    {
        return columns[ columnIndex ];
    }

    public int getRowCount()
    {
        return null != m_rows ? m_rows.size() : 0;
    }

    public Class getColumnClass( int columnIndex )
    {
        return String.class;
    }

    public Object getValueAt( int rowIndex, int columnIndex )
    {
        // Assumes load has already run, since m_rows is null before the first load.
        ArrayList row = (ArrayList)m_rows.get( rowIndex );
        if( null == row )
            return null;
        return row.get( columnIndex );
    }

    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        return false;
    }

    
    public void load( HashMap warnings, Vector activitiesVector ) throws Exception
    {
        // Both collections are emptied before m_rows is replaced, so reloading fully discards the
        // previous rows and the previous validated activities.
        if( null != m_rows && ! m_rows.isEmpty())
            m_rows.clear();
        
        if ( ! m_vaidatedActivities.isEmpty() )
            m_vaidatedActivities.clear();

        m_rows = new ArrayList( activitiesVector.size());
        Hashtable hashTable;
        String name;
        String activityType;
        int row = 0;
        for( int actIndex = 0; actIndex < activitiesVector.size(); ++actIndex )
        {
            hashTable = (Hashtable)activitiesVector.elementAt( actIndex );
        
            name = 
                (String)hashTable.get( new Integer( DMEMetadata.CG_ACTIVITY_NAME_COLUMN ));
            activityType = 
                (String)hashTable.get( new Integer( DMEMetadata.CG_ACTIVITY_TYPE_COLUMN ));
            // The raw activity type string is mapped to its group type, and that group type is
            // what the type column shows.
            activityType = 
                ActivityType.getActivityGroupType( 
                    ActivityType.getInstance( activityType ));

            Vector warningsVector = 
                (Vector)warnings.get( name );
            String icon = null;
            // A single "ERROR" entry anywhere in the list gives the error icon. A list with
            // entries but none of type ERROR gives the warning icon. A missing or empty list gives
            // OK.
            if( null != warningsVector && ! warningsVector.isEmpty()) 
            {
                String validationType;
                for( int j = 0; j < warningsVector.size(); ++j )
                {
                    validationType = 
                        ( (StateValidation)warningsVector.elementAt( j )).getValidationType();
                    if( "ERROR".equals( validationType ))
                        icon = ERROR_ICON;
                }
                if( null == icon )
                    icon = WARNING_ICON;
            }
            else
            { 
                icon = OK_ICON;
                // Only activities with no validations at all are kept here; the full row data from
                // the input vector is stored, not just the name.
                m_vaidatedActivities.add( activitiesVector.elementAt( actIndex ) );
            }

            ArrayList newRow = new ArrayList( LAST_COL );
            newRow.add( CG_ACTIVITY_ICON_COLUMN, icon );
            newRow.add( CG_ACTIVITY_NAME_COLUMN, name );
            newRow.add( CG_ACTIVITY_TYPE_COLUMN, activityType );
            // row counts up from zero in step with the loop, so each row is appended in input
            // order.
            m_rows.add( row++, newRow );
        }
    
        // Fires a structure change rather than a data change, so listeners rebuild the columns as
        // well as the rows.
        fireTableStructureChanged();
    }
    
    public Vector getValidatedActivities() 
    {
        return m_vaidatedActivities;
    }

}
