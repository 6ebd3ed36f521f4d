/*
 * Works out where generated SQL will be written: a directory plus a file name ending in ".sql"
 * that does not yet exist there. load needs the target settings step (SETTING_STEP_2) to hold a
 * package name, because the file name starts from that package name. The user can then override
 * the directory and name through the setters. getFullFileName joins the two parts for the
 * generator. validate checks only that the chosen directory exists.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.io.File;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.commonsteps.DataStateError;

public class CodeGenTargetFileState extends WizardStepState 
{
    private String m_directory;
    private String m_fileName;

    public static final String EXT = "sql";
    private static final String DOT = ".";
    public static final String DIR_SEPARATOR = "/";

    public CodeGenTargetFileState( oracle.dmt.dm4j.wizard.state.WizardState parent, 
                                   String uniqueName, StepType type )
    {
        super( parent, uniqueName, type );
    }

    public void load()
    {
        // The saved working directory is preferred; when it is null or empty, the process's
        // "user.dir" property is used, and the empty string if that is missing too.
        m_directory = UserPreferences.getInstance().getWorkingDirectory();
        if( null == m_directory || 0 == m_directory.length() )
            m_directory = System.getProperty( "user.dir", "" );

        CodeGenTargetState targetState = 
            (CodeGenTargetState)
            getparentWizardState().getStep( StepType.SETTING_STEP_2 );
        String packageName = targetState.getTargetPackageName();

        // Surrounding double quotes are removed so that a quoted package name gives a plain file
        // name rather than one containing quote characters.
        if( DM4JStringUtils.isDoubleQuotedString( packageName ))
            packageName = DM4JStringUtils.trimDoubleQuotes( packageName );
        m_fileName = packageName;

        // mssgNum is the counter appended to the package name when a candidate file is already
        // taken; it starts at 1 on the first clash.
        int mssgNum = 0;
        String mssgBaseName = 
            new String( new StringBuffer().
                        append( m_directory ).
                        append( System.getProperty( "file.separator" )).toString());
        String suggestedFileName = 
            new StringBuffer().append( mssgBaseName ).
            append( m_fileName ).append( DOT ).append( EXT ).toString();
                        
        // Probes candidates until one does not exist. For example, with directory /tmp and package
        // MYPKG, it tries /tmp/MYPKG.sql, then /tmp/MYPKG1.sql, then /tmp/MYPKG2.sql, and stops at
        // the first free one.
        while( true )
        {
            File file = new File( suggestedFileName );
            if( ! file.exists())
                break;

            m_fileName = 
                new StringBuffer().
                append( packageName ).append( ++mssgNum ).toString();
            suggestedFileName = 
                new StringBuffer().append( mssgBaseName ).
                append( m_fileName ).append( DOT ).append( EXT ).toString(); 
        }

        // m_fileName held only the base name while probing, so the ".sql" extension is added once
        // here; getFilename therefore returns the name with its extension.
        m_fileName = 
            new StringBuffer().append( m_fileName ).append( DOT ).append( EXT ).toString();
    }

    public void refresh() throws Exception
    {
        load();
    }

    public void validate( Vector validations ) throws Exception
    {
        // Only the directory is checked; the file name is not checked here.
        File file = new File( m_directory );
        if( ! file.exists())
            validations.add( new StateValidation( DataStateError.CG_DIRECTORY_DOES_NOT_EXIST ));

        // The check covers the whole vector, including entries that callers added earlier. When
        // there are errors, the state is left as it was rather than set to DIRTY.
        if( ! ValidationUtil.validationsContainsErrors( validations ))
        { 
            setState( StepStateType.VALIDATED ); 
        }
    }

    public String getDirectory()
    {
        return m_directory;
    }

    public void setDirectory( String directory )
    {
        m_directory = directory;
    }

    public void setFilename( String value )
    {
        m_fileName = value;
    }

    public String getFilename()
    {
        return m_fileName;
    }

    public String getFullFileName()
    {
        // Builds directory + platform separator + file name. The result is passed to
        // getReplacedString together with the backslash and DIR_SEPARATOR strings.
        return 
            DM4JStringUtils.getReplacedString( new StringBuffer().
                                              append( m_directory ).
                                              append( System.getProperty( "file.separator" )).
                                              append( m_fileName ).toString(), "\\", DIR_SEPARATOR ); 
    }
}
