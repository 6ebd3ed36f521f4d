/*
 * Holds the settings for the generated PL/SQL package: package name, comment, target schema, three
 * generation flags, and a table of generated procedure names that is reached only through a sorter
 * wrapping its model. load opens the parent wizard's context connection, records a database
 * descriptor on the parent, and fills the table with the activities chosen in SETTING_STEP_1.
 * validate checks the package name first, then that names are unique, then procedure name lengths,
 * then clashes with objects already in the schema, and afterwards marks the parent's results step
 * invalid. postValidate then strips the real-time support types from procedures that do not use
 * them. The file step reads getTargetPackageName to build its default file name.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.awt.Component;
import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.datasources.CodeGenDBDescriptor;
import oracle.dmt.dm4j.datasources.CodeGenDataSource;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.transforms.CodeGenState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.TableSorter;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.commonsteps.DataStateError;

public class CodeGenTargetState extends WizardStepState 
    implements Runnable 
{
    /**
     * All reads and checks go through m_sorter, which wraps this model, so row indexes passed to
     * its methods follow the sorter's order.
     */
    private CodeGenProcNameTableModel m_tableModel;
    private CodeGenProcNameTableSorter m_sorter;
    private String m_targetPackageName;
    private String m_packageComment;
    private String m_targetSchemaName;
    /**
     * These three flags default to no drop, workflow API on, and definer on. This class only
     * stores them; no validation here reads them.
     */
    private boolean m_bDropExistingObjects = false;
    private boolean m_bSupportWorkflowAPI = true;
    private boolean m_bDefiner = true;

    private CodeGenDataSource m_ds;

    public CodeGenTargetState( oracle.dmt.dm4j.wizard.state.WizardState parent, 
                               String uniqueName, StepType type )
    {
        super( parent, uniqueName, type );
        m_tableModel = new CodeGenProcNameTableModel( this );
        m_sorter = new CodeGenProcNameTableSorter( m_tableModel );
        // The constructor casts parent to CodeGenState, so this state can only be created under a
        // code-generation wizard.
        m_ds = ( (CodeGenState)parent ).getDataSource();
    }

    public void load()
    {
        CodeGenActivityState activityState = 
            (CodeGenActivityState)
            getparentWizardState().getStep( StepType.SETTING_STEP_1 );

        Connection conn = null;
        CodeGenState parent = (CodeGenState)getparentWizardState();
        try
        {
            conn = parent.getContextConnection();
            if( conn != null )
            {
                // The descriptor is built from the connection's user name and stored on the parent
                // before the table is filled, so later steps can read it.
                parent.setDBDescriptor( new CodeGenDBDescriptor( conn, conn.getMetaData().getUserName() ));
                m_tableModel.load( conn, activityState.getSelectedActivities());
            }
        }
        catch( Exception e )
        {
            // Any failure is printed and not rethrown, which leaves the table in whatever state it
            // reached.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // The empty catch absorbs any failure from close, including the case where no
                // connection was obtained and conn is still null.
                conn.close();
            }
            catch( Exception e1 )
            {}
        }
    }

    public void refresh() throws Exception
    {
        load();
    }

    public void registerPackageDetailsHelpTopic( Component comp )
    {
        m_ds.registerPackageDetailsHelpTopic( comp );
    }

    public void validate( Vector validations ) throws Exception
    {
        // validatePackageName sets the step to VALIDATED or DIRTY on its own; the calls below can
        // later set VALIDATED again.
        validatePackageName( validations );

        // When names are not unique, the length and schema checks are skipped, and the results
        // step is not invalidated on this path.
        if( ! m_sorter.validateNamesUnique())
        {
            validations.add( new StateValidation( DataStateError.CG_RECORD_TYPE_NAME_NON_UNIQUE ));
        }
        else
        {
            validateProcedureLength( validations );

            validateSchemaIntegrity( validations );

            if( ! ValidationUtil.validationsContainsErrors( validations ))
            { 
                setState( StepStateType.VALIDATED ); 
            }
            
            ( (CodeGenState)getparentWizardState() ).invalidateResultsStep();
        }
    }

    // Procedure names have a maximum length.  
    // Checking to make sure we don't exceed it is necessary.
    private void validateProcedureLength( Vector validations )
        throws Exception
    {
        Vector procedures = getProcedures();
        for( int i = 0; i < procedures.size(); ++i )
        {
            // The name's character count is compared against the model's limit. Only one error is
            // added, for the first name that is too long.
            if( CodeGenProcNameTableModel.PROC_AVAILABLE_LENGTH < ( (String)procedures.elementAt( i )).toCharArray().length )
            {
                validations.add( 
                    new StateValidation( DataStateError.CG_PPROCEDURE_NAME_TOO_LONG ));
                return;
            }
        }
    }
    
    private void validateSchemaIntegrity( Vector validations )
    {
        CodeGenState cgState = (CodeGenState)getparentWizardState();

        // don't perform validation if in data miner integrated mode
        if( cgState.isDataMiner())
            return;

        // if running JDev offline, forget validation
        if( cgState.isJDevOffline())
            return;

        Connection conn = null;
        try 
        {
            conn = 
                cgState.getSelectedDBConnection();

            if( null != conn )
            {
                // One lookup covers every name the package would create: the package name, each
                // procedure name, and each procedure's record type and table type names when the
                // sorter has them. For example, two procedures that each have both types give
                // seven names.
                Vector validationNames = new Vector();
                validationNames.add( m_targetPackageName );

                Vector procnames = getProcedures();
                validationNames.addAll( procnames );

                for( int nProcName = 0; nProcName < procnames.size(); ++nProcName )
                {
                    String procName = (String)procnames.elementAt( nProcName );
                    String recTypeName = m_sorter.getRecordTypeName( procName );
                    if( null != recTypeName )
                        validationNames.add( recTypeName );
                    String tableTypeName = m_sorter.getTableTypeName( procName );
                    if( null != tableTypeName )
                        validationNames.add( tableTypeName );
                }

                // A single error is added no matter how many of the names already exist.
                if( DMEMetadata.doObjectExist( conn, validationNames ))
                    validations.add( new StateValidation( DataStateError.CG_NAME_EXISTS_INSCHEMA ));
            }
        }
        catch( Exception e )
        {
            // A failed lookup is only printed, so no schema validation is added for it.
            e.printStackTrace();
        }
        finally
        {
            try { conn.close(); } catch( Exception e2 ) {}
        }
    }
    
    public TableSorter getTableModel()
    {
        return m_sorter;
    }

    public void validateProcedureName( String name, Vector validations ) throws Exception
    {
        // The uniqueness check runs only for a name whose characters are valid, so at most one
        // error is added per call.
        if( ! isValidDbNameName( name ))
        {
            validations.add( new StateValidation( DataStateError.CG_PROCEDURE_NAME_INVALID ));
        }
        else
        { 
            if( ! m_sorter.isProcedureNameUnique( name ))
            {
                validations.add( new StateValidation( DataStateError.CG_PROCEDURE_NAME_NON_UNIQUE ));
            }
        }
    }

     

    private void validatePackageName( Vector validations ) throws Exception
    {
        // Null and empty are both reported as a missing name. The checks below stop at the first
        // failure, so each call adds at most one package error.
        if( null == m_targetPackageName || 0 == m_targetPackageName.length())
        {
            validations.add( new StateValidation( DataStateError.CG_PACKAGE_NAME_MISSING ));
        }
        else
        { 
            if( ! isValidDbNameName( m_targetPackageName ))
            {
                validations.add( new StateValidation( DataStateError.CG_PACKAGE_NAME_INVALID ));
            }
            else if( -1 != m_targetPackageName.indexOf( "'" ))
            {
                validations.add( new StateValidation( DataStateError.CG_PACKAGE_NAME_INVALID ));
            }
            else if( -1 != m_targetPackageName.indexOf( ":" ))
            {
                validations.add( new StateValidation( DataStateError.CG_PACKAGE_NAME_INVALID ));
            }
            else if( 30 < m_targetPackageName.toCharArray().length )
            {
                validations.add( new StateValidation( DataStateError.CG_PACKAGE_NAME_TOO_LONG ));
            }
            else if( ((CodeGenState)getparentWizardState()).isPackageNameInUse( m_targetSchemaName, m_targetPackageName ) )
            {
                validations.add( new StateValidation( DataStateError.CG_PACKAGE_NAME_EXISTS ));
            }
        }

        if( ! ValidationUtil.validationsContainsErrors( validations ))
        { 
            setState( StepStateType.VALIDATED ); 
        }
        else
        {
            setState( StepStateType.DIRTY ); 
        }            
    }

    /**
     * A double-quoted name passes when the character after the opening quote is a letter; for
     * example, "\"1ABC\"" fails while "\"A-B\"" passes. An unquoted name passes unless it contains
     * a single quote, double quote, hyphen, backslash or slash; for example, MY-PKG fails. The
     * first character of an unquoted name is not checked.
     */
    public boolean isValidDbNameName( String name )
    {
        // if the name is double-quoted, skip the test that 
        // we can't contain any of these characters
        if( DM4JStringUtils.isDoubleQuotedString( name ))
        {
            // make sure the first character is a letter
            if( ! Character.isLetter( name.charAt( 1 ) ) )
                return false;
        }
        else
        {
         if( -1 != name.indexOf( "'" ))
            return false;
        if( -1 != name.indexOf( "\"" ))
            return false;
        if( -1 != name.indexOf( "-" ))
            return false;
        if( -1 != name.indexOf( "\\" ))
            return false;
        if( -1 != name.indexOf( "/" ))
            return false;
        }

        return true;
    }

    public String getTargetPackageName()
    {
        return m_targetPackageName;
    }

    public void setTargetPackageName( String targetPackageName )
    {
        // The step is marked DIRTY unless the new and old names are both non-null, the new one is
        // non-empty, and the two compare equal.
        if( null != targetPackageName &&
            null != m_targetPackageName &&
            0 != targetPackageName.length())
        {
            if( 0 != targetPackageName.compareTo( m_targetPackageName ))
                setState( StepStateType.DIRTY );
        }
        else
            setState( StepStateType.DIRTY );

        // Only convert package name to uppercase 
        // if it's not double-quoted by the user
        if( null != targetPackageName &&
            0 != targetPackageName.length() &&
            null != m_targetPackageName &&
            targetPackageName.equals( m_targetPackageName ))
            return;
        else
        {
            // Here the new name differs from the stored one. For example, with "ABC" stored, the
            // input "abc" marks the step DIRTY and is stored again as "ABC". A quoted input keeps
            // its case.
            if( ! DM4JStringUtils.isDoubleQuotedString( targetPackageName ))
                m_targetPackageName = targetPackageName.toUpperCase();
            else
                m_targetPackageName = targetPackageName;
        }
    }

    public void setPackageComment( String newPackageComment )
    {
        // Two nulls mean no change and no DIRTY mark. One null and one non-null, or two different
        // texts, mark the step DIRTY. The new value is then stored as given.
        if( null == newPackageComment && 
            null == m_packageComment )
            return;

        if( null != newPackageComment &&
            null != m_packageComment )
        {
            if( 0 != newPackageComment.compareTo( m_packageComment ))
                setState( StepStateType.DIRTY );
        }
        else
            setState( StepStateType.DIRTY );

        m_packageComment = newPackageComment;
    }

    public String getPackageComment()
    {
        return m_packageComment;
    }

    public String getTargetSchemaName()
    {
        return m_targetSchemaName;
    }

    public void setTargetSchemaName( String targetSchemaName )
    {
        // Only convert schema name to uppercase 
        // if it's not double-quoted by the user
        if( ! DM4JStringUtils.isDoubleQuotedString( targetSchemaName ))
            m_targetSchemaName = targetSchemaName.toUpperCase();
        else
            m_targetSchemaName = targetSchemaName;
    }

    public void run()
    {
    }

    public boolean postValidate( Vector validations )
    {
        // remove the realtime support types of procedures
        // that don't have the realtime option enabled
        String name;
        // Removal is by procedure name, for each row whose real-time option is off. This always
        // returns true and adds no validations.
        for( int i = 0; i < m_sorter.getRowCount(); ++i )
        {
            if( ! m_sorter.isRealTimeSupport( i ))
            {
                name = m_sorter.getProcedureName( i );
                m_sorter.removeRealTimeSupportTypes( name );
            }
        }

        return true;
    }

    public Vector getProcedures()
    {
        // Names come from the sorter, so they are in its order.
        return m_sorter.getProcedureNames();
    }

    public Vector getSelectedData()
    {
        return m_sorter.getSelectedData();
    }

    public void setDropExistingObjects( boolean bDrop )
    {
        m_bDropExistingObjects = bDrop;
    }

    public boolean isDropExistingObjects()
    {
        return m_bDropExistingObjects;
    }
    
    public void setSupportWorkflowAPI( boolean bSupport )
    {
        m_bSupportWorkflowAPI = bSupport;
    }

    public boolean isSupportWorkflowAPI()
    {
        return m_bSupportWorkflowAPI;
    }

    public void setDefiner( boolean bDef )
    {
        m_bDefiner = bDef;
    }
    
    public boolean isDefiner()
    {
        return m_bDefiner;
    }

    public String getRecordTypeName( String procedureName )
    {
        return m_sorter.getRecordTypeName( procedureName );
    }

    public String getTableTypeName( String procedureName )
    {
        return m_sorter.getTableTypeName( procedureName );
    }
}
