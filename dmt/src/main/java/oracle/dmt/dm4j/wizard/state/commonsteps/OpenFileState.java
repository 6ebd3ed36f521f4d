/*
 * Holds the wizard-step state for loading a file: the chosen input file, the SQL*Loader executable
 * and the character set. Both load and refresh run loadDefaults, which takes the loader path from
 * user preferences and picks a charset for the platform and default locale. validate gathers file,
 * loader and working-directory problems into the caller's vector, then marks the step VALIDATED or
 * DIRTY. The setters ignore null, so a selection cannot be cleared through them.
 */
package oracle.dmt.dm4j.wizard.state.commonsteps;

import java.io.File;
import java.util.Locale;
import java.util.Vector;

import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.commonsteps.OpenFileStateError;
import oracle.i18n.util.LocaleMapper;

public class OpenFileState extends WizardStepState
{
  private final int NAME_LENGTH_MAX = 4000;
  private File m_selected_file;
  private File m_selected_sql_loader;
  /**
   * Fetched once when the class loads and shared by every instance; getAllCharsets hands out this
   * same array, so a caller that changes it changes it for all instances.
   */
  private static final String [] m_charsets = LocaleMapper.getAvailableIANACharacterSets();
  private String m_selected_charset;

  public OpenFileState(WizardState wState, String stepDisplayName, StepType stepType)
  {
    super(wState, stepDisplayName, stepType);
  }

  public void validate(Vector validations) throws Exception
  {
    validateFile(validations);
    // The decision covers every entry in the vector, including any added before this call, not
    // only those from validateFile.
    if ( !ValidationUtil.validationsContainsErrors(validations) )
    {
      setState(StepStateType.VALIDATED);
    }
    else
    {
      setState(StepStateType.DIRTY);
    }
  }

  private void validateFile(Vector validations) throws Exception
  {
    File selFile = m_selected_file;
    if (selFile == null)
    {
      // The literal "NULL" fills the message argument when nothing has been chosen yet.
      String[] values = { "NULL" };
      validations.add(new StateValidation(OpenFileStateError.FILE_NOT_FOUND,values));
    }
    if (selFile != null)
    {
      if (!selFile.exists())
      {
        String[] values = { selFile.getName() };
        validations.add(new StateValidation(OpenFileStateError.FILE_NOT_FOUND, values));
      }
    }
    File selSqlLoader = m_selected_sql_loader;
    if (selSqlLoader == null)
    {
        String[] values = { "NULL" };
        validations.add(new StateValidation(OpenFileStateError.INVALID_SQL_LOADER, values));
    }
    if (selSqlLoader != null)
    {
      if (!selSqlLoader.exists())
      {
        String[] values = { selSqlLoader.getName() };
        validations.add(new StateValidation(OpenFileStateError.INVALID_SQL_LOADER, values));
      }
      // This check does not depend on the existence check above, so a missing file named
      // "loader.exe" adds two INVALID_SQL_LOADER entries. The prefix test ignores case:
      // "sqlldr.exe" passes, but "mysqlldr" fails.
      if (!selSqlLoader.getName().toUpperCase().startsWith("SQLLDR"))
      {
          String[] values = { selSqlLoader.getName() };
          validations.add(new StateValidation(OpenFileStateError.INVALID_SQL_LOADER, values));
      }
    }

    //working directory
    String workDirFromPref = UserPreferences.getInstance().getWorkingDirectory();
    //if working directory is null
    if (workDirFromPref == null)
    {
    	String[] values = { "NULL" };
    	validations.add(new StateValidation(OpenFileStateError.INVALID_WORKING_DIRECTORY, values));
    }
    //if working directory from preferences is not valid
    if(workDirFromPref != null && !new File(workDirFromPref).exists() )
    {
    	String[] values = { workDirFromPref };
    	validations.add(new StateValidation(OpenFileStateError.INVALID_WORKING_DIRECTORY, values));
    }

  }




  /**
   * This method reloads the input file defaults
   * @exception java.lang.Exception
   */
  public void refresh() throws Exception
  {
    loadDefaults();
  }

  /**
   * This method loads the input file defaults
   * @exception java.lang.Exception
   */
  public void load() throws Exception
  {
    loadDefaults();
  }


  /**
   * @return input file
   */
  public File getFile()
  {
      return m_selected_file;
  }


  /**
   * @param name
   */
  public void setFile(File name)
  {
    // A null argument keeps the previous file, so getFile stays null only until the first non-null
    // call.
    if (name!=null)
    {
        m_selected_file = name;
    }
  }


  /**
   * @return the sql loader
   */
  public File getSqlLoader()
  {
      return m_selected_sql_loader;
  }


  /**
   * @param name
   */
  public void setSqlLoader(File name)
  {
    if (name!=null)
    {
        m_selected_sql_loader = name;
    }
  }


  /**
   * @return all available IANA charsets
   */
  public String[] getAllCharsets()
  {
      return m_charsets;
  }


  /**
   * @param ianaCharset
   */
  public void setCharset(String ianaCharset)
  {
    if (ianaCharset!=null)
    {
        m_selected_charset = ianaCharset;
    }
  }


  /**
   * @return selected charset
   */
  public String getCharset()
  {
      return m_selected_charset;
  }


  /**
   * @return Ora charset
   */
  public String getOraCharset()
  {
      // If no charset has been set yet, because neither loadDefaults nor setCharset has run, the
      // name passed here is null.
      return LocaleMapper.getOraCharacterSet(2, m_selected_charset);
  }


  /**
   * Loads the SQL*Loader path from the preferences and selects the
   * default charset of the platform and locale
   * @exception java.lang.Exception
   */
  protected void loadDefaults() throws Exception
  {
    String sldr = UserPreferences.getInstance().getSQLLoaderPath();
    // A missing or empty preference leaves any loader chosen earlier in place.
    if (sldr!=null && sldr.length() > 0)
    {
      m_selected_sql_loader = new File(sldr);
    }
    // Platform code for LocaleMapper: 6 when os.name contains "Win", otherwise 7.
    int plat = 7;
    if (System.getProperty("os.name").indexOf("Win") != -1)
    {
      plat = 6;
    }
    Locale loc = Locale.getDefault();
    String[] iana = LocaleMapper.getIANACharSetFromLocale(plat, loc);
    // The first returned charset becomes the default; this assumes the mapper returns at least
    // one.
    m_selected_charset = iana[0];
  }
  
  
  public DataState getDataState()
  {
  	// The cast requires the wizard's DATA_STEP to be a DataState; any other step type throws
  	// ClassCastException.
  	return (DataState) getparentWizardState().getStep( StepType.DATA_STEP );  	
  }


} // end class
