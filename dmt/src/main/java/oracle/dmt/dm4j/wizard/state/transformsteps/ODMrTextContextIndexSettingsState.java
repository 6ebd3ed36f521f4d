package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.steps.ODMrTextStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Context index settings of the text transformation wizard: whether an existing index is
 * replaced, whether a multi-language lexer is used, and the preferences (each by its owner and
 * name) the index is created with.
 */
public class ODMrTextContextIndexSettingsState extends WizardStepState
{
  /**
   * The settings are kept in step options: those of the activity step when launched from the
   * activity guide, so that the wizard edits them in place, otherwise options of its own with
   * their defaults.
   */
  protected ODMrTextStepOptions m_options;

  public ODMrTextContextIndexSettingsState(WizardState parent, String name, StepType type)
  {
    super(parent, name, type);
    // From the activity guide this is the step's own options object, so every setter writes
    // straight into the activity step.
    BrowserContext bc = parent.getBrowserContext();
    if (bc != null && LaunchPoint.ACTIVITY_GUIDE.equals(bc.getLaunchPoint()) &&
        bc.getOptions() instanceof ODMrTextStepOptions)
    {
      m_options = (ODMrTextStepOptions)bc.getOptions();
    }
    else
    {
      m_options = new ODMrTextStepOptions();
      m_options.init(null);
    }
  }

  /**
   * Nothing is loaded; the constructor picks the options and the settings live there.
   */
  public void load() throws Exception
  {
  }

  /**
   * Nothing is refreshed here.
   */
  public void refresh() throws Exception
  {
  }

  /**
   * Any change made on a VALIDATED step makes it DIRTY.
   */
  protected void changed()
  {
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);
  }

  public void validate(Vector validations) throws Exception
  {
    // No checks of its own are added. The state follows whatever errors the vector already holds.
    if (!ValidationUtil.validationsContainsErrors(validations))
      setState(StepStateType.VALIDATED);
    else
      setState(StepStateType.DIRTY);
  }

  /**
   * @return the schemas that can own preferences
   */
  public Vector getSchemaNames()
  {
    return m_options.getSchemaNames();
  }

  public boolean getUseMultilexer()
  {
    return m_options.getUseMultilexer();
  }

  public void setUseMultilexer(boolean use)
  {
    // Setting the value already held does not make the step DIRTY.
    if (use != m_options.getUseMultilexer())
    {
      changed();
      m_options.setUseMultilexer(use);
    }
  }

  public boolean getOverwriteExistingIndex()
  {
    return m_options.getOverwriteExistingIndex();
  }

  public void setOverwriteExistingIndex(boolean overwrite)
  {
    if (overwrite != m_options.getOverwriteExistingIndex())
    {
      changed();
      m_options.setOverwriteExistingIndex(overwrite);
    }
  }

  public String getDataStoreSchema()
  {
    return m_options.getDataStoreSchema();
  }

  public void setDataStoreSchema(String schema)
  {
    // A null schema or name is ignored, so these setters never clear a value. The comparison is
    // exact and case sensitive. The same rule holds for every schema and name setter below.
    if (schema != null && !schema.equals(m_options.getDataStoreSchema()))
    {
      changed();
      // The step is marked changed before the options take the new value, as in every setter here.
      m_options.setDataStoreSchema(schema);
    }
  }

  public String getDataStoreName()
  {
    return m_options.getDataStoreName();
  }

  public void setDataStoreName(String name)
  {
    if (name != null && !name.equals(m_options.getDataStoreName()))
    {
      changed();
      m_options.setDataStoreName(name);
    }
  }

  /**
   * @return the preferences of the owner of the datastore preference, after the not applicable label
   */
  public Vector getDataStoreNames()
  {
    // The list comes from the options, which may recompute it after the datastore schema changes.
    return m_options.getDataStoreNames();
  }

  public String getLexerSchema()
  {
    return m_options.getLexerSchema();
  }

  public void setLexerSchema(String schema)
  {
    if (schema != null && !schema.equals(m_options.getLexerSchema()))
    {
      changed();
      m_options.setLexerSchema(schema);
    }
  }

  public String getLexerName()
  {
    return m_options.getLexerName();
  }

  public void setLexerName(String name)
  {
    if (name != null && !name.equals(m_options.getLexerName()))
    {
      changed();
      m_options.setLexerName(name);
    }
  }

  /**
   * @return the preferences of the owner of the lexer preference, after the not applicable label
   */
  public Vector getLexerNames()
  {
    return m_options.getLexerNames();
  }

  public String getWordListSchema()
  {
    return m_options.getWordListSchema();
  }

  public void setWordListSchema(String schema)
  {
    if (schema != null && !schema.equals(m_options.getWordListSchema()))
    {
      changed();
      m_options.setWordListSchema(schema);
    }
  }

  public String getWordListName()
  {
    return m_options.getWordListName();
  }

  public void setWordListName(String name)
  {
    if (name != null && !name.equals(m_options.getWordListName()))
    {
      changed();
      m_options.setWordListName(name);
    }
  }

  /**
   * @return the preferences of the owner of the wordlist preference, after the not applicable label
   */
  public Vector getWordListNames()
  {
    return m_options.getWordListNames();
  }

  public String getStorageSchema()
  {
    return m_options.getStorageSchema();
  }

  public void setStorageSchema(String schema)
  {
    if (schema != null && !schema.equals(m_options.getStorageSchema()))
    {
      changed();
      m_options.setStorageSchema(schema);
    }
  }

  public String getStorageName()
  {
    return m_options.getStorageName();
  }

  public void setStorageName(String name)
  {
    if (name != null && !name.equals(m_options.getStorageName()))
    {
      changed();
      m_options.setStorageName(name);
    }
  }

  /**
   * @return the preferences of the owner of the storage preference, after the not applicable label
   */
  public Vector getStorageNames()
  {
    return m_options.getStorageNames();
  }

  public String getStoplistSchema()
  {
    return m_options.getStoplistSchema();
  }

  public void setStoplistSchema(String schema)
  {
    if (schema != null && !schema.equals(m_options.getStoplistSchema()))
    {
      changed();
      m_options.setStoplistSchema(schema);
    }
  }

  public String getStoplistName()
  {
    return m_options.getStoplistName();
  }

  public void setStoplistName(String name)
  {
    if (name != null && !name.equals(m_options.getStoplistName()))
    {
      changed();
      m_options.setStoplistName(name);
    }
  }

  /**
   * @return the preferences of the owner of the stoplist preference, after the not applicable label
   */
  public Vector getStoplistNames()
  {
    return m_options.getStoplistNames();
  }

  public String getFilterSchema()
  {
    return m_options.getFilterSchema();
  }

  public void setFilterSchema(String schema)
  {
    if (schema != null && !schema.equals(m_options.getFilterSchema()))
    {
      changed();
      m_options.setFilterSchema(schema);
    }
  }

  public String getFilterName()
  {
    return m_options.getFilterName();
  }

  public void setFilterName(String name)
  {
    if (name != null && !name.equals(m_options.getFilterName()))
    {
      changed();
      m_options.setFilterName(name);
    }
  }

  /**
   * @return the preferences of the owner of the filter preference, after the not applicable label
   */
  public Vector getFilterNames()
  {
    return m_options.getFilterNames();
  }

  public String getSectionSchema()
  {
    return m_options.getSectionSchema();
  }

  public void setSectionSchema(String schema)
  {
    if (schema != null && !schema.equals(m_options.getSectionSchema()))
    {
      changed();
      m_options.setSectionSchema(schema);
    }
  }

  public String getSectionName()
  {
    return m_options.getSectionName();
  }

  public void setSectionName(String name)
  {
    if (name != null && !name.equals(m_options.getSectionName()))
    {
      changed();
      m_options.setSectionName(name);
    }
  }

  /**
   * @return the preferences of the owner of the section preference, after the not applicable label
   */
  public Vector getSectionNames()
  {
    return m_options.getSectionNames();
  }
}
