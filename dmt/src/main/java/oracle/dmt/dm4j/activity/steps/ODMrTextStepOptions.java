/*
 * Holds the settings of the text step: the schema and name of each text engine preference, the
 * feature extraction limits and a few flags. init sets the CTXSYS defaults, restoreSettings copies
 * every field from another instance for the copy constructor and for undoing edits, and validate
 * appends StateValidation entries for the three numeric limits. The lists a user picks preferences
 * from are read from the database on demand through DatabaseMetadata, each read on its own
 * connection that is closed afterwards. Only the list of schemas is cached, in a transient field
 * that is neither copied nor reset by init.
 */
package oracle.dmt.dm4j.activity.steps;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.ODMrTextFeatureExtractionSettingsStateError;

/**
 * Options of the text step: the text engine preferences (schema and name of the data store,
 * lexer, word list, storage, stop list, filter and section group) of the context index built on
 * the text column, and the feature extraction settings (terms per document, distinct features,
 * kinds of features and memory size). A preference named with the not applicable label is left
 * out of the index parameters.
 */
public class ODMrTextStepOptions extends AbstractStepOptions
{
  /**
   * Owner of every default preference that init sets.
   */
  private static final String DEFAULT_SCHEMA = "CTXSYS";

  private ActivityType activityType;
  /**
   * Not set by init, so it keeps whatever value it had; restoreSettings copies it.
   */
  private int caseCount;
  private boolean useMultilexer;
  private boolean overwriteExistingIndex;

  /**
   * Each preference is a schema and name pair; the schema is the owner passed to the database
   * lookup by the matching getXxxNames method.
   */
  private String dataStoreSchema;
  private String dataStoreName;
  private String lexerSchema;
  private String lexerName;
  private String wordListSchema;
  private String wordListName;
  private String storageSchema;
  private String storageName;
  private String stoplistSchema;
  private String stoplistName;
  private String filterSchema;
  private String filterName;
  private String sectionSchema;
  private String sectionName;

  /**
   * Wrapper types so an empty field can be null, which validate reports with the EMPTY error code
   * rather than the INVALID one.
   */
  private Integer maximumTerms;
  private Integer maximumDistinctFeatures;
  private boolean useThemesAsFeatures;
  private boolean useRegularTokensAsFeatures;
  private boolean useStemmedTokensAsFeatures;
  private Integer memorySize;

  /**
   * Schemas the user can see, read once.
   */
  private transient Vector schemaNames;

  public ODMrTextStepOptions()
  {
    super();
  }

  /**
   * Calls super() only, so the fields of this class come from other and the schema cache starts
   * empty.
   */
  public ODMrTextStepOptions(ODMrTextStepOptions other)
  {
    super();
    restoreSettings(other);
  }

  /**
   * Defaults: the CTXSYS default preferences, no filter and no section group, a new index; 50
   * terms per document, 3000 distinct features from the regular tokens, 500 MB of memory.
   */
  public void init(ActivityType at)
  {
    // Leaves caseCount and the schema cache untouched, so re-initialising does not trigger another
    // schema read.
    activityType = at;
    useMultilexer = false;
    overwriteExistingIndex = true;
    dataStoreSchema = DEFAULT_SCHEMA;
    dataStoreName = "DEFAULT_DATASTORE";
    lexerSchema = DEFAULT_SCHEMA;
    lexerName = "DEFAULT_LEXER";
    wordListSchema = DEFAULT_SCHEMA;
    wordListName = "DEFAULT_WORDLIST";
    storageSchema = DEFAULT_SCHEMA;
    storageName = "DEFAULT_STORAGE";
    stoplistSchema = DEFAULT_SCHEMA;
    stoplistName = "DEFAULT_STOPLIST";
    filterSchema = DEFAULT_SCHEMA;
    filterName = "NULL_FILTER";
    sectionSchema = DEFAULT_SCHEMA;
    sectionName = "NULL_SECTION_GROUP";
    maximumTerms = new Integer(50);
    maximumDistinctFeatures = new Integer(3000);
    useThemesAsFeatures = false;
    useRegularTokensAsFeatures = true;
    useStemmedTokensAsFeatures = false;
    memorySize = new Integer(500);
  }

  public void restoreSettings(ODMrTextStepOptions other)
  {
    // Copies every field except the transient schema cache; the references are shared, but later
    // setter calls on either instance do not change the other.
    activityType = other.getActivityType();
    caseCount = other.getCaseCount();
    useMultilexer = other.getUseMultilexer();
    overwriteExistingIndex = other.getOverwriteExistingIndex();
    dataStoreSchema = other.getDataStoreSchema();
    dataStoreName = other.getDataStoreName();
    lexerSchema = other.getLexerSchema();
    lexerName = other.getLexerName();
    wordListSchema = other.getWordListSchema();
    wordListName = other.getWordListName();
    storageSchema = other.getStorageSchema();
    storageName = other.getStorageName();
    stoplistSchema = other.getStoplistSchema();
    stoplistName = other.getStoplistName();
    filterSchema = other.getFilterSchema();
    filterName = other.getFilterName();
    sectionSchema = other.getSectionSchema();
    sectionName = other.getSectionName();
    maximumTerms = other.getMaximumTerms();
    maximumDistinctFeatures = other.getMaximumDistinctFeatures();
    useThemesAsFeatures = other.getUseThemesAsFeatures();
    useRegularTokensAsFeatures = other.getUseRegularTokensAsFeatures();
    useStemmedTokensAsFeatures = other.getUseStemmedTokensAsFeatures();
    memorySize = other.getMemorySize();
  }

  /**
   * Terms, distinct features and memory size are required and positive.
   */
  public void validate(Vector validations) throws Exception
  {
    // A null value gives a required error with a message and label, while zero or a negative value
    // gives the INVALID code with no message parameters; 0 fails and 1 passes.
    if (maximumTerms == null)
      validations.add(required(ODMrTextFeatureExtractionSettingsStateError.ODMR_TEXT_SETTINGS_EMPTY_TERMS,
                               "ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_MAX_TERMS"));
    else if (maximumTerms.intValue() <= 0)
      validations.add(new StateValidation(ODMrTextFeatureExtractionSettingsStateError.ODMR_TEXT_SETTINGS_INVALID_TERMS));
    if (maximumDistinctFeatures == null)
      validations.add(required(ODMrTextFeatureExtractionSettingsStateError.ODMR_TEXT_SETTINGS_EMPTY_FEATURES,
                               "ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_MAX_FEATURES"));
    else if (maximumDistinctFeatures.intValue() <= 0)
      validations.add(new StateValidation(ODMrTextFeatureExtractionSettingsStateError.ODMR_TEXT_SETTINGS_INVALID_FEATURES));
    if (memorySize == null)
      validations.add(required(ODMrTextFeatureExtractionSettingsStateError.ODMR_TEXT_SETTINGS_EMPTY_MEMORY_SIZE,
                               "ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_MEMORY_SIZE"));
    else if (memorySize.intValue() <= 0)
      validations.add(new StateValidation(ODMrTextFeatureExtractionSettingsStateError.ODMR_TEXT_SETTINGS_INVALID_MEMORY_SIZE));
  }

  /**
   * Unlike the static helpers of the other options classes, the error code is passed in, so each
   * field keeps its own EMPTY code.
   */
  private StateValidation required(ODMrTextFeatureExtractionSettingsStateError error, String labelKey)
    throws Exception
  {
    String msg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
    String[] params = { ResourceUtilities.getUILabel(labelKey) };
    return new StateValidation(error, msg, params);
  }

  /**
   * The label of a preference that is not used.
   */
  private static String getNotApplicable()
  {
    // Read from the resources on each call; getPreferenceNames puts it first in every list, and
    // this is the label that keeps a preference out of the index parameters.
    return ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_NOT_APPLICABLE");
  }

  /**
   * The schemas the user can see; empty if they cannot be read.
   */
  public Vector getSchemaNames()
  {
    // Only a successful read is cached: if the query fails the field stays null and the next call
    // queries again.
    if (schemaNames == null)
    {
      Connection conn = null;
      try
      {
        conn = DM4JConnectionManager.getDbConnection();
        schemaNames = DatabaseMetadata.getAccessibleSchemas(conn);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        close(conn);
      }
    }
    // A clone is returned so a caller can change the list without changing the cache; the clone is
    // shallow. When no read has succeeded the result is a new empty Vector.
    return (schemaNames == null) ? new Vector() : (Vector)schemaNames.clone();
  }

  /**
   * The preferences of the given class owned by the schema, after the not applicable label.
   */
  private Vector getPreferenceNames(String owner, String preferenceClass)
  {
    // The list always starts with the not applicable label, so even with no owner or a failed
    // query it has exactly one entry.
    Vector names = new Vector();
    names.add(getNotApplicable());
    // A null owner skips the database entirely.
    if (owner == null)
      return names;
    Connection conn = null;
    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      // Stoplists and section groups have their own queries; every other class name goes to the
      // generic lookup, which filters by the class name.
      if ("STOPLIST".equals(preferenceClass))
        names.addAll(DatabaseMetadata.getContextSettingsStoplistNames(conn, owner));
      else if ("SECTION_GROUP".equals(preferenceClass))
        names.addAll(DatabaseMetadata.getContextSettingsSectionNames(conn, owner));
      else
        names.addAll(DatabaseMetadata.getContextSettingsNames(conn, owner, preferenceClass));
    }
    catch (Exception e)
    {
      // A failure before addAll leaves only the label in the list, so the caller still gets a
      // usable choice.
      e.printStackTrace();
    }
    finally
    {
      close(conn);
    }
    return names;
  }

  /**
   * Errors from close are ignored so they cannot hide the result or an earlier exception in the
   * callers' finally blocks.
   */
  private static void close(Connection conn)
  {
    if (conn != null)
    {
      try
      {
        conn.close();
      }
      catch (Exception e) {}
    }
  }

  public Vector getDataStoreNames()
  {
    // Each call queries with the schema current at that moment, so after a schema change the next
    // call lists that schema's preferences; nothing is cached.
    return getPreferenceNames(dataStoreSchema, "DATASTORE");
  }

  public Vector getLexerNames()
  {
    return getPreferenceNames(lexerSchema, "LEXER");
  }

  public Vector getWordListNames()
  {
    return getPreferenceNames(wordListSchema, "WORDLIST");
  }

  public Vector getStorageNames()
  {
    return getPreferenceNames(storageSchema, "STORAGE");
  }

  public Vector getStoplistNames()
  {
    return getPreferenceNames(stoplistSchema, "STOPLIST");
  }

  public Vector getFilterNames()
  {
    return getPreferenceNames(filterSchema, "FILTER");
  }

  public Vector getSectionNames()
  {
    return getPreferenceNames(sectionSchema, "SECTION_GROUP");
  }

  public void setActivityType(ActivityType at)
  {
    activityType = at;
  }

  public ActivityType getActivityType()
  {
    return activityType;
  }

  /**
   * A plain store, with no adjustment of other settings.
   */
  public void setCaseCount(int caseCount)
  {
    this.caseCount = caseCount;
  }

  public int getCaseCount()
  {
    return caseCount;
  }

  public void setUseMultilexer(boolean use)
  {
    useMultilexer = use;
  }

  public boolean getUseMultilexer()
  {
    return useMultilexer;
  }

  public void setOverwriteExistingIndex(boolean overwrite)
  {
    overwriteExistingIndex = overwrite;
  }

  public boolean getOverwriteExistingIndex()
  {
    return overwriteExistingIndex;
  }

  public void setDataStoreSchema(String schema)
  {
    dataStoreSchema = schema;
  }

  public String getDataStoreSchema()
  {
    return dataStoreSchema;
  }

  public void setDataStoreName(String name)
  {
    dataStoreName = name;
  }

  public String getDataStoreName()
  {
    return dataStoreName;
  }

  public void setLexerSchema(String schema)
  {
    lexerSchema = schema;
  }

  public String getLexerSchema()
  {
    return lexerSchema;
  }

  public void setLexerName(String name)
  {
    lexerName = name;
  }

  public String getLexerName()
  {
    return lexerName;
  }

  public void setWordListSchema(String schema)
  {
    wordListSchema = schema;
  }

  public String getWordListSchema()
  {
    return wordListSchema;
  }

  public void setWordListName(String name)
  {
    wordListName = name;
  }

  public String getWordListName()
  {
    return wordListName;
  }

  public void setStorageSchema(String schema)
  {
    storageSchema = schema;
  }

  public String getStorageSchema()
  {
    return storageSchema;
  }

  public void setStorageName(String name)
  {
    storageName = name;
  }

  public String getStorageName()
  {
    return storageName;
  }

  public void setStoplistSchema(String schema)
  {
    stoplistSchema = schema;
  }

  public String getStoplistSchema()
  {
    return stoplistSchema;
  }

  public void setStoplistName(String name)
  {
    stoplistName = name;
  }

  public String getStoplistName()
  {
    return stoplistName;
  }

  public void setFilterSchema(String schema)
  {
    filterSchema = schema;
  }

  public String getFilterSchema()
  {
    return filterSchema;
  }

  public void setFilterName(String name)
  {
    filterName = name;
  }

  public String getFilterName()
  {
    return filterName;
  }

  public void setSectionSchema(String schema)
  {
    sectionSchema = schema;
  }

  public String getSectionSchema()
  {
    return sectionSchema;
  }

  public void setSectionName(String name)
  {
    sectionName = name;
  }

  public String getSectionName()
  {
    return sectionName;
  }

  public void setMaximumTerms(Integer terms)
  {
    maximumTerms = terms;
  }

  public Integer getMaximumTerms()
  {
    return maximumTerms;
  }

  public void setMaximumDistinctFeatures(Integer features)
  {
    maximumDistinctFeatures = features;
  }

  public Integer getMaximumDistinctFeatures()
  {
    return maximumDistinctFeatures;
  }

  public void setUseThemesAsFeatures(boolean use)
  {
    useThemesAsFeatures = use;
  }

  public boolean getUseThemesAsFeatures()
  {
    return useThemesAsFeatures;
  }

  public void setUseRegularTokensAsFeatures(boolean use)
  {
    useRegularTokensAsFeatures = use;
  }

  public boolean getUseRegularTokensAsFeatures()
  {
    return useRegularTokensAsFeatures;
  }

  public void setUseStemmedTokensAsFeatures(boolean use)
  {
    useStemmedTokensAsFeatures = use;
  }

  public boolean getUseStemmedTokensAsFeatures()
  {
    return useStemmedTokensAsFeatures;
  }

  public void setMemorySize(Integer size)
  {
    memorySize = size;
  }

  public Integer getMemorySize()
  {
    return memorySize;
  }
}
