package oracle.dmt.dm4j.browser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 *  Class to manage storage and retrieval of user preferences 
 */
public class UserPreferences 
{
  private static UserPreferences m_instance = null;

  private Properties m_properties = null;
  
  private static final String YES_VALUE = "yes";
  private static final String NO_VALUE = "no";    
  
  public final static String PREF_WORKING_DIRECTORY = "WORKING_DIRECTORY";
  public final static String PREF_SQLLOADER_PATH = "SQLLOADER_PATH";
  private static final String DEFAULT_SQLLOADER_PATH = "";  

  private static final String PREF_LAF = "LAF"; 
  private static final String DEFAULT_LAF = LAFType.ORACLE.toString();

  private final static String PREF_SAMPLE_ROW_COUNT = "PREF_SAMPLE_ROW_COUNT";

  private static final int DEFAULT_SAMPLE_ROW_COUNT = 1000;
  public static final int MIN_SAMPLE_ROWS = 1000;

  private static final String PREF_UNIQUE_PERCENTAGE = "PREF_UNIQUE_PERCENTAGE";  
  private static final float DEFAULT_UNIQUE_PERCENTAGE = .97f;

  private static final String PREF_MAXIMUM_NUMERICAL_BIN = "PREF_MAXIMUM_NUMERICAL_BIN";
  private static final int DEFAULT_MAXIMUM_NUMERICAL_BIN = 250;
  
  private static final String PREF_MAXIMUM_CATEGORICAL_BIN = "PREF_MAXIMUM_CATEGORICAL_BIN";
  private static final int DEFAULT_MAXIMUM_CATEGORICAL_BIN = 125;
  
  private static final String PREF_MAXIMUM_ABN_CATEGORICAL_BIN = "PREF_MAXIMUM_ABN_CATEGORICAL_BIN";
  private static final int DEFAULT_MAXIMUM_ABN_CATEGORICAL_BIN = 5;
  
  private static final String PREF_MAXIMUM_ABN_NUMERICAL_BIN = "PREF_MAXIMUM_ABN_NUMERICAL_BIN";
  private static final int DEFAULT_MAXIMUM_ABN_NUMERICAL_BIN = 5;
  
  private static final String PREF_MAXIMUM_DISTINCT_CAT_CUTOFF = "PREF_MAXIMUM_DISTINCT_CAT_CUTOFF";
  private static final int DEFAULT_MAXIMUM_DISTINCT_CAT_CUTOFF = 60;
  
  private static final String PREF_PERCENTAGE_UNIQUE_THRESHOLD_CATEGORICAL = "PREF_PERCENTAGE_UNIQUE_THRESHOLD_CATEGORICAL";
  private static final float DEFAULT_PERCENTAGE_UNIQUE_THRESHOLD_CATEGORICAL = .8f;

  private static final String PREF_CUTOFF_FOR_NUMBER_FOR_CATEGORICAL = "PREF_CUTOFF_FOR_NUMBER_FOR_CATEGORICAL";
  private static final int DEFAULT_CUTOFF_FOR_NUMBER_FOR_CATEGORICAL = 5;
  
  private static final String PREF_FINISHED_TASKS_AGE = "PREF_FINISHED_TASKS_AGE";
  private static final int DEFAULT_FINISHED_TASKS_AGE = 60;
  
  private static final String PREF_SPARSITY_CUTOFF = "PREF_SPARSITY_CUTOFF";
  private static final double DEFAULT_SPARSITY_CUTOFF = 90.0;
  
  private static final String PREF_ACTIVITY_RUN_ON_FINISH = "PREF_ACTIVITY_RUN_ON_FINISH";  
  private static final boolean DEFAULT_ACTIVITY_RUN_ON_FINISH = false;
  private static final String DEFAULT_ACTIVITY_RUN_ON_FINISH_STR = YES_VALUE;

  private static final String PREFERENCES_DIRECTORY = "ODMiner";
  private static final String PREFERENCES_FILE = "odminer10.2.properties";
  private static final String PREF_FILE_HEADER = "Oracle Data Miner Preferences file";
  private static final String KEY_PREFIX = "value$.";

  private static final String PREF_DISCO_ENABLE_GW = "PREF_DISCO_ENABLE_GW";
  private static final boolean DEFAULT_DISCO_ENABLE_GW = false;
  private static final String DEFAULT_DISCO_ENABLE_GW_STR = YES_VALUE;
  
  private static final String PREF_DISCO_EUL_USER_NAME = "PREF_DISCO_EUL_USER_NAME";
  private static final String DEFAULT_DISCO_EUL_USER_NAME = "";

  private static final String PREF_DISCO_EUL_PASSWD = "PREF_DISCO_EUL_PASSWD";
  private static final String DEFAULT_DISCO_EUL_PASSWD = "";

  private static final String PREF_DISCO_GW_DB_LINK = "PREF_DISCO_GW_DB_LINK";
  private static final String DEFAULT_DISCO_GW_DB_LINK = "";
  
  private static final String PREF_DISCO_BITOOLS_HOME = "PREF_DISCO_BITOOLS_HOME";
  private static final String DEFAULT_DISCO_BITOOLS_HOME = "";

  private static final String PREF_DISCO_JAVA_COMMAND_LINE = "PREF_DISCO_JAVA_COMMAND_LINE";
  private static final String DEFAULT_DISCO_JAVA_COMMAND_LINE = "";
  
  private static final String PREF_DEFAULT_DATA_DATA_SOURCE_SCHEMA ="PREF_DEFAULT_DATA_DATA_SOURCE_SCHEMA"; 
  private static final String PREF_DEFAULT_DATA_DATA_CASE_TABLE ="PREF_DEFAULT_DATA_DATA_CASE_TABLE"; 

  private static final String PREF_CLUSTER_DETAILS_PRECISION_OPTION = "PREF_CLUSTER_DETAILS_PRECISION_OPTION";
  private static final boolean DEFAULT_PREF_CLUSTER_DETAILS_PRECISION_OPTION = true;
  private static final String DEFAULT_PREF_CLUSTER_DETAILS_PRECISION_OPTION_STR = YES_VALUE;

  private static final String PREF_CLUSTER_DETAILS_PRECISION_DEGREE = "PREF_CLUSTER_DETAILS_PRECISION_DEGREE";
  private static final int DEFAULT_PREF_CLUSTER_DETAILS_PRECISION_DEGREE = 4;
  

  /** Initialize the Preferences
   * 
   * @throws java.lang.Exception
   */
  public static void init() throws Exception 
  {    
      try
      {
        // The instance is created once; later calls keep it and never reread the file.
        if (null == m_instance)
          m_instance = new UserPreferences(false);
      }
      catch (Exception ex)
      {
        // there was a problem reading from preferences, use defaults
        initDefaultInstance();
        // The default instance is already in place when this is thrown, so callers may catch it
        // and still use getInstance().
        throw new Exception("Could not init preferences from file, using defaults");
      }            
      
  }
  
  /** Init an instance of the preferences with default values
   * 
   */
  private static void initDefaultInstance()
  {
    try
    {
      // Any failure here is swallowed and m_instance keeps its previous value, which is null on a
      // first init.
      m_instance = new UserPreferences(true);
    }
    catch (Exception ex)
    {      
    }
  }
    
  /** Get the singleton instance of the Browser Preferences
  */
 public static UserPreferences getInstance() 
 {                       
   // Returns null until init() has run, so init() must be called before any getter is used.
   return m_instance;
 }
    
  
  /** private constructor
   * 
   * @throws java.lang.Exception
   */
  private UserPreferences() throws Exception
  {
    // no default constructor
    throw new Exception("Default constructor not allowed");
  }
  
  /**
   * With useDefaults true the disk is never touched; otherwise the file is read, or created and
   * written with defaults if absent.
   */
  private UserPreferences(boolean useDefaults) throws Exception  
  {
    m_properties  = new Properties();
    if (useDefaults)
      // don't attempt to read from file, just init defaults
      initWithDefaultValues();
    else
    {
      File file = new File(getFilePath());
      if (file.exists())
        load(file);
      else
      {
        // file does not exist, create it and initialize with default values
        // the directory for the app must exist if not create it
        File dir = new File(getApplicationDir());
        // mkdir creates only the last directory, so the user home (or its Application Data folder)
        // must already exist.
        if (!dir.exists()) dir.mkdir();
        file.createNewFile();
        initWithDefaultValues();
        // Saving right after creating the empty file means the next start finds every default key
        // on disk and takes the load path.
        this.save();
      }
    }
  }
 
 public String getUserHomeDir(){
   // A missing user.home gives an empty home, so every path below becomes rooted at "/".
   String home = System.getProperty("user.home", null);
   if (home == null) {
     home = "";
   }
   return home + "/";
 }
 
 public String getApplicationDir(){
   String os = System.getProperty("os.name");
   String path = "";
   // On Windows the file goes under Application Data when that folder exists under home, otherwise
   // straight under home, e.g. home/ODMiner/ on other systems.
   if (os.startsWith("Windows")) {
     path = "Application Data";
     File tmp = new File(getUserHomeDir() + path);
     if (!tmp.exists()) {
       path = "";
     }
   }
   // The result always ends in "/", so getFilePath can append the file name directly.
   return getUserHomeDir() + path + "/" + PREFERENCES_DIRECTORY + "/";
 }
 
 /** get the file path of the user's Preferences file
   * 
   * @return
   */
  private String getFilePath()
  {    
    return getApplicationDir() + PREFERENCES_FILE;
  }

  /** Load the Preferences from the properties file
   * 
   * @param file
   * @throws java.lang.Exception
   */
  private void load(File file) throws Exception
  {
    FileInputStream stream = new FileInputStream(file);    
    m_properties.load(stream);    
    
    String s = (String) m_properties.get(PREF_SAMPLE_ROW_COUNT);
    

    // Filling runs after the load so keys already in the file keep their stored values and only
    // absent ones get defaults.
    this.fillMissingValues();
  }
  
  /** Make sure that all the properties which we know in our current version of this ODMiner have a
   * value.  This is to deal with the case where the user has an old user pref file, which was
   * created in an older version of ODMiner and does not have all the properties.
   */
  private void fillMissingValues()
  {  
    // The file is rewritten only if at least one key had to be filled, so an up-to-date file is
    // left untouched.
    boolean needToSave = false;
    if (null == (String) m_properties.get(PREF_SAMPLE_ROW_COUNT))
    {
      this.setSampleSize(DEFAULT_SAMPLE_ROW_COUNT);
      needToSave = true;
    }
    if (null == (String) m_properties.get(PREF_WORKING_DIRECTORY))
    {
      
      // The working directory falls back to the JVM's current directory, or an empty string if
      // that property is unset.
      this.setWorkingDirectory(System.getProperty("user.dir", ""));
      needToSave = true;
    }
    if (null == (String) m_properties.get(PREF_SQLLOADER_PATH))
    {
      this.setSQLLoaderPath(DEFAULT_SQLLOADER_PATH);
      needToSave = true;
    }
    if (null == (String) m_properties.get(PREF_UNIQUE_PERCENTAGE))
    {
      this.setUniquePercentage(DEFAULT_UNIQUE_PERCENTAGE);
      needToSave = true;
    }
    if (null == (String) m_properties.get(PREF_MAXIMUM_NUMERICAL_BIN))
    {
      this.setMaxNumericalBin((DEFAULT_MAXIMUM_NUMERICAL_BIN));
      needToSave = true;
    }
    if (null == (String) m_properties.get(PREF_MAXIMUM_CATEGORICAL_BIN))
    {
      this.setMaxCategoricalBin(DEFAULT_MAXIMUM_CATEGORICAL_BIN);
      needToSave = true;
    }
    if (null == (String) m_properties.get(PREF_MAXIMUM_ABN_CATEGORICAL_BIN))
    {
      this.setMaxABNCategoricalBin(DEFAULT_MAXIMUM_ABN_CATEGORICAL_BIN);
      needToSave = true;
    }
    if (null == (String) m_properties.get(PREF_MAXIMUM_ABN_NUMERICAL_BIN))
    {
      this.setMaxABNNumericalBin(DEFAULT_MAXIMUM_ABN_NUMERICAL_BIN);
      needToSave = true;
    }
    if (null == (String) m_properties.get(PREF_MAXIMUM_DISTINCT_CAT_CUTOFF))
    {
      this.setMaxDistinctCategoricalCutoff(DEFAULT_MAXIMUM_DISTINCT_CAT_CUTOFF);
      needToSave = true;
    }
    
    if (null == (String) m_properties.get(PREF_PERCENTAGE_UNIQUE_THRESHOLD_CATEGORICAL))
    {
      this.setPercentUniqueThresholdCategorical(DEFAULT_PERCENTAGE_UNIQUE_THRESHOLD_CATEGORICAL);
      needToSave = true;
    }
    else
    {
      float pct = this.getPercentUniqueThresholdCategorical();
      // A stored value above 1 is treated as a percentage from an older file and replaced by the
      // 0.8 fraction; 0 to 1 is the accepted range.
      if (pct > 1) // if pct configured > 1,
      {            // old file, just reset to default
        this.setPercentUniqueThresholdCategorical(DEFAULT_PERCENTAGE_UNIQUE_THRESHOLD_CATEGORICAL);
        needToSave = true;
      }
    }
    
    
    if (null == (String) m_properties.get(PREF_CUTOFF_FOR_NUMBER_FOR_CATEGORICAL))
    {
      this.setCutoffForNumberForCategorical(DEFAULT_CUTOFF_FOR_NUMBER_FOR_CATEGORICAL);
      needToSave = true;
    }
    if (null == (String) m_properties.get(PREF_FINISHED_TASKS_AGE))
    {
      this.setFinishedTasksAge(DEFAULT_FINISHED_TASKS_AGE);
      needToSave = true;
    }
    if (null == (String) m_properties.get(PREF_SPARSITY_CUTOFF))
    {
      this.setSparsityCutoff(DEFAULT_SPARSITY_CUTOFF);
      needToSave = true;
    }
    if (null == (String) m_properties.get(PREF_LAF))
    {
      this.setLAF(DEFAULT_LAF);
      needToSave = true;
    }
    if (null == (String) m_properties.get(PREF_DISCO_ENABLE_GW))
    {
      this.setDiscoEnableGW(DEFAULT_DISCO_ENABLE_GW);
      needToSave = true;
    }
    if (null == (String) m_properties.get(PREF_ACTIVITY_RUN_ON_FINISH))
    {
      this.setActivityRunOnFinish(DEFAULT_ACTIVITY_RUN_ON_FINISH);
      needToSave = true;
    }    
    if (null == (String) m_properties.get(PREF_CLUSTER_DETAILS_PRECISION_OPTION))
    {
      this.setClusterDetailsPrecisionOption(DEFAULT_PREF_CLUSTER_DETAILS_PRECISION_OPTION);
      needToSave = true;
    }
    if (null == (String) m_properties.get(PREF_CLUSTER_DETAILS_PRECISION_DEGREE))
    {
      this.setClusterDetailsPrecisionDegree(DEFAULT_PREF_CLUSTER_DETAILS_PRECISION_DEGREE);
      needToSave = true;
    }
    if (needToSave)
    {
      try
      {
        // A failed save is ignored; the filled values stay in memory for this session only.
        this.save();
      } catch (Exception e){}
    }
  }
  
  /** Init the Properties with default values.
   * 
   */
  private void initWithDefaultValues()
  {
    // All values are stored as strings because getters parse them back, e.g. 1000 becomes "1000"
    // and 0.97f becomes "0.97".
    m_properties.put(PREF_SQLLOADER_PATH, DEFAULT_SQLLOADER_PATH);
    m_properties.put(PREF_WORKING_DIRECTORY, System.getProperty("user.dir", ""));
    m_properties.put(PREF_LAF, DEFAULT_LAF);
    m_properties.put(PREF_SAMPLE_ROW_COUNT, DEFAULT_SAMPLE_ROW_COUNT + "");
    m_properties.put(PREF_UNIQUE_PERCENTAGE, DEFAULT_UNIQUE_PERCENTAGE + "");
    m_properties.put(PREF_MAXIMUM_NUMERICAL_BIN, DEFAULT_MAXIMUM_NUMERICAL_BIN + "");
    m_properties.put(PREF_MAXIMUM_CATEGORICAL_BIN, DEFAULT_MAXIMUM_CATEGORICAL_BIN + "");
    m_properties.put(PREF_MAXIMUM_ABN_NUMERICAL_BIN, DEFAULT_MAXIMUM_ABN_NUMERICAL_BIN + "");
    m_properties.put(PREF_MAXIMUM_DISTINCT_CAT_CUTOFF, DEFAULT_MAXIMUM_DISTINCT_CAT_CUTOFF + "");    
    m_properties.put(PREF_MAXIMUM_ABN_CATEGORICAL_BIN, DEFAULT_MAXIMUM_ABN_CATEGORICAL_BIN + "");
    m_properties.put(PREF_CUTOFF_FOR_NUMBER_FOR_CATEGORICAL, DEFAULT_CUTOFF_FOR_NUMBER_FOR_CATEGORICAL + "");
    m_properties.put(PREF_FINISHED_TASKS_AGE, DEFAULT_FINISHED_TASKS_AGE + "");
    m_properties.put(PREF_SPARSITY_CUTOFF, DEFAULT_SPARSITY_CUTOFF + "");
    // This stores "yes", while fillMissingValues uses the boolean default false and would store
    // "no" for the same key.
    m_properties.put(PREF_ACTIVITY_RUN_ON_FINISH, DEFAULT_ACTIVITY_RUN_ON_FINISH_STR + "");  
    m_properties.put(PREF_PERCENTAGE_UNIQUE_THRESHOLD_CATEGORICAL, DEFAULT_PERCENTAGE_UNIQUE_THRESHOLD_CATEGORICAL + "");
    m_properties.put(PREF_CLUSTER_DETAILS_PRECISION_OPTION, DEFAULT_PREF_CLUSTER_DETAILS_PRECISION_OPTION_STR + "");
    m_properties.put(PREF_CLUSTER_DETAILS_PRECISION_DEGREE, DEFAULT_PREF_CLUSTER_DETAILS_PRECISION_DEGREE + "");  
    m_properties.put(PREF_DISCO_ENABLE_GW, DEFAULT_DISCO_ENABLE_GW_STR + "");
  }
    
  /** Save the current preferences to file
   * 
   * @throws java.lang.Exception
   */
  public void save() throws Exception
  {
    String pathAndName = getFilePath();
    FileOutputStream stream = new FileOutputStream(pathAndName);
    // Writes every property, including the EUL password, as plain text in the properties file,
    // replacing the previous file contents.
    m_properties.store(stream, PREF_FILE_HEADER);
  }
  
 /** Set the sample size
  * 
  * @param sampleSize
  */
 public void setSampleSize(int sampleSize)
 {
   // Setters only change memory; nothing reaches disk until save() is called.
   m_properties.put(PREF_SAMPLE_ROW_COUNT, "" + sampleSize);   
 }

 /** Get the minimum sample size
   * 
   * @return
   */
  public static int getMinimumSampleSize()
  {
    // Static so the lower bound can be read before init(); it is not enforced by setSampleSize.
    return MIN_SAMPLE_ROWS;
  }
  
  /** Get the sample size
  * 
  * @return
  */
 public int getSampleSize()
 {
   // Throws NumberFormatException if the stored text is not an integer; fillMissingValues
   // guarantees the key exists after a load.
   return Integer.parseInt((String) m_properties.get(PREF_SAMPLE_ROW_COUNT));
 }
 
  /** Set the working directory 
    * 
    * @param name
    */
  public void setWorkingDirectory(String name)
  {
    m_properties.put(PREF_WORKING_DIRECTORY, name);
  }
  
  /** Get the working directory
  * 
  * @return
  */
  public String getWorkingDirectory()
  {
    return (String) m_properties.get(PREF_WORKING_DIRECTORY);
  }
  
  /** Get the SQL Loader directory
  * 
  * @return
  */
  public String getSQLLoaderPath()
  {
    return (String) m_properties.get(PREF_SQLLOADER_PATH);
  }

  /**
   * Generic values live under the "value$." prefix so they cannot clash with the fixed keys above.
   */
  public void setBooleanValue(String name, boolean value) throws Exception
  {
    String strVal = YES_VALUE;
      if (!value)
        strVal = NO_VALUE;
    m_properties.put(KEY_PREFIX + name, strVal);
    // Unlike the named setters, generic setters save to disk immediately and propagate any I/O
    // failure.
    save();
  }

  public boolean getBooleanValue(String name)
  {
    boolean result = false;
    String value = (String) m_properties.get(KEY_PREFIX + name);
    // A missing key is written as "no" but this first call returns true; later calls then return
    // false.
    if (null == value)
    { // got to set a value
      try
      {
        setBooleanValue(name, false);
      } catch (Exception ex) {ex.printStackTrace();}
      // Only this first-read path returns true without a stored "yes".
      result = true;
    }
    else if (value.equalsIgnoreCase(YES_VALUE))
      result = true;
    
    return result;
  }
  
  public void setIntegerValue(String name, int value) throws Exception
  {
    String strVal = Integer.toString(value);
    m_properties.put(KEY_PREFIX + name, strVal);
    save();
  }

  public Integer getIntegerValue(String name)
  {
    Integer result = null;      
    // Returns null for a missing key rather than a default, and throws NumberFormatException on
    // non-numeric text.
    String value = (String) m_properties.get(KEY_PREFIX + name);
    if (null == value)
        result = null;
    else
        result = Integer.valueOf(value);
    return result;
  }  
  /** Set the SQl Loader path
  * 
  * @param fullPath
  */ 
  public void setSQLLoaderPath(String fullPath)
  {
    m_properties.put(PREF_SQLLOADER_PATH, fullPath);
  }
   
  /** Set the Unique percentage value
  * 
  * @param per
  */

  public void setUniquePercentage(float per)
  {
    m_properties.put(PREF_UNIQUE_PERCENTAGE, per + "");
  }
  
  /** Get the percentage for unique value definition
   * 
   * @return
   */
  public float getUniquePercentage()
  {
    // Holds a fraction, e.g. the default 0.97.
    return Float.parseFloat( (String) m_properties.get(PREF_UNIQUE_PERCENTAGE));
  }
  
  /** Set the maximum categorical bin value
  * 
  * @param maxBin
  */
  public void setMaxCategoricalBin(int maxBin)
  {
   m_properties.put(PREF_MAXIMUM_CATEGORICAL_BIN, maxBin + "");
  }
  
  /** Get the maximum categorical bin value
  * 
  * @return maxBin
  */
  public int getMaxCategoricalBin()
  {
    return Integer.parseInt((String) m_properties.get(PREF_MAXIMUM_CATEGORICAL_BIN));
  }

  /** Set the maximum numerical bin value
  * 
  * @param maxBin
  */
  public void setMaxNumericalBin(int maxBin)
  {
   m_properties.put(PREF_MAXIMUM_NUMERICAL_BIN, maxBin + "");
  }
  
 /** Get the maximum numerical bin value
  * 
  * @return maxBin
  */
  public int getMaxNumericalBin()
  {
    return Integer.parseInt((String) m_properties.get(PREF_MAXIMUM_NUMERICAL_BIN));
  }

 /** Set the maximum numerical number in any ABN mining activity
  * 
  * @param maxBin
  */
  public void setMaxABNNumericalBin(int maxBin)
  {
   m_properties.put(PREF_MAXIMUM_ABN_NUMERICAL_BIN, maxBin + "");
  }
  
 /** Get the maximum numerical number in any ABN mining activity
  * 
  * @return maxBin
  */
  public int getMaxABNNumericalBin()
  {
    return Integer.parseInt((String) m_properties.get(PREF_MAXIMUM_ABN_NUMERICAL_BIN));
  }  

 /** Set the maximum categorical number in any ABN mining activity
  * 
  * @param maxBin
  */
  public void setMaxABNCategoricalBin(int maxBin)
  {
   m_properties.put(PREF_MAXIMUM_ABN_CATEGORICAL_BIN, maxBin + "");
  }
  
 /** Get the maximum categorical number in any ABN mining activity
  * 
  * @return maxBin
  */
  public int getMaxABNCategoricalBin()
  {
    return Integer.parseInt((String) m_properties.get(PREF_MAXIMUM_ABN_CATEGORICAL_BIN));
  }  

  /** Set the cutoff for how many numbers in a column need to be there for the ADP dlg to 
   * consider the column Categorical
   * 
   * @param cutoff
   */
  public void setCutoffForNumberForCategorical(int cutoff)
  {
    m_properties.put(PREF_CUTOFF_FOR_NUMBER_FOR_CATEGORICAL, cutoff + "");
  }

 /** Return the number of numbers which need to be in a column for the ADP dlg to consider
  * the column Categorical.
  * @return
  */
  public int getCutoffForNumberForCategorical()
  {
    return Integer.parseInt((String) m_properties.get(PREF_CUTOFF_FOR_NUMBER_FOR_CATEGORICAL));
  }
  
  /** Set the cutoff value for when to use the max distinct number as the ADP dlg tries to identify 
   * categorical data in an integer column (if the number of distinct numbers in the column is 
   * less than the cutoff, we assume the column is categorical).  Use this number as the max bin number.
   * 
   * @param cutoff
   */
  public void setMaxDistinctCategoricalCutoff(int cutoff)
  {
    m_properties.put(PREF_MAXIMUM_DISTINCT_CAT_CUTOFF, cutoff + "");
  }
  
  /** get the cutoff value for when to use the max distinct number
   * 
   * @return
   */
  public int getMaxDistinctCategoricalCutoff()
  {
    return Integer.parseInt( (String) m_properties.get(PREF_MAXIMUM_DISTINCT_CAT_CUTOFF));
  }
  
  /** Set the cutoff value for when to determine whether an integer column MIGHT be categorical
   * 
   * @param cutoff
   */
  public void setPercentUniqueThresholdCategorical(float cutoff)
  {
    m_properties.put(PREF_PERCENTAGE_UNIQUE_THRESHOLD_CATEGORICAL, cutoff + "");
  }
  
  /** get the cutoff value for when to determine whether an integer column MIGHT be categorical
   * 
   * @return
   */
  public float getPercentUniqueThresholdCategorical()
  {
    return Float.parseFloat( (String) m_properties.get(PREF_PERCENTAGE_UNIQUE_THRESHOLD_CATEGORICAL));
  }

  public void setFinishedTasksAge(int age)
  {
    m_properties.put(PREF_FINISHED_TASKS_AGE, age + "");
  }  

  public void setSparsityCutoff(double cutoff)
  {
    m_properties.put(PREF_SPARSITY_CUTOFF, cutoff + "");
  }  
  
  public int getFinishedTasksAge()
  {
    // Default 60.
    return Integer.parseInt( (String) m_properties.get(PREF_FINISHED_TASKS_AGE));
  }
  
  public double getSparsityCutoff()
  {
    // Default 90.0.
    return Double.parseDouble((String) m_properties.get(PREF_SPARSITY_CUTOFF));
  }
  
  /** Get the Look and Feel value
   * 
   * @return
   */
  public String getLAF()
  {
    return (String) m_properties.get(PREF_LAF);
  }
  
  /** Set the  Look and Feel value
   * 
   * @param laf
   */
  public void setLAF(String laf)
  {
    m_properties.put(PREF_LAF, laf);
  }
  
  /** Is there a value set for the given key
   * 
   * @param name
   * @return
   */
  public boolean isKeyThere(String name)
  {
    boolean result = false;
    // Only generic prefixed keys are checked, so fixed preference names always report false here.
    String val = m_properties.getProperty(KEY_PREFIX + name);
    if (null != val)
      result = true;
    
    return result;
  }
  
 public void setDiscoEnableGW(boolean value)
 {
   String v = YES_VALUE;
   if (!value)
     v = NO_VALUE;
   
   m_properties.put(PREF_DISCO_ENABLE_GW, v);   
 }
 
 /** Should the Gateway be Enabled in Discoverer
  * 
  * @return
  */
 public boolean getDiscoEnableGW()
 {
   String value  = (String) m_properties.get(PREF_DISCO_ENABLE_GW);
   // Throws NullPointerException if the key is absent; fillMissingValues ensures it after a load.
   if (value.equalsIgnoreCase(YES_VALUE))
       return true;
   
   return false;
 } 

 public void setClusterDetailsPrecisionOption(boolean value)
 {
   String v = YES_VALUE;
   if (!value)
     v = NO_VALUE;
   
   m_properties.put(PREF_CLUSTER_DETAILS_PRECISION_OPTION, v);   
 }
 
 /** get the User's option as to whether to do precision in Cluster Details
  * 
  * @return
  */
 public boolean getClusterDetailsPrecisionOption()
 {
   String value  = (String) m_properties.get(PREF_CLUSTER_DETAILS_PRECISION_OPTION);
   // Needs the key present; both the default and fill paths set it.
   if (value.equalsIgnoreCase(YES_VALUE))
       return true;
   
   return false;
 }
 
 /** Set the EUL User name to be used by the Run Time Engine
  * 
  * @param userName
  */
 public void setEULUserName(String userName)
 {
   m_properties.put(PREF_DISCO_EUL_USER_NAME, userName);
 }
 
 /** Get the EUL user name to be used by the Run Time Engine
  * 
  * @return
  */
 public String getEULUserName()
 {
  // Returns null when never set, since no default is written for the Discoverer strings.
  return m_properties.getProperty(PREF_DISCO_EUL_USER_NAME);
 }

 
 /** Set the EUL's DB user's password to use 
  * 
  * @param passwd
  */
  public void setEULPasswd(String passwd)
  {
    m_properties.put(PREF_DISCO_EUL_PASSWD, passwd);
  }
 
 /** Get the EUL password to be use 
  * 
  * @return
  */
 public String getEULPasswd()
 {
  return m_properties.getProperty(PREF_DISCO_EUL_PASSWD);
 }

 
 /** Set the Gateway DB Link name to use 
  * 
  * @param linkName
  */
  public void setGWDBLinkName(String linkName)
  {
    m_properties.put(PREF_DISCO_GW_DB_LINK, linkName);
  }
  
 /** Get the Gateway Link name
  * 
  * @return
  */
 public String getGWDBLinkName()
 {
  return m_properties.getProperty(PREF_DISCO_GW_DB_LINK);
 } 
 
 /** Set the location of the home directory of the BI Tools installation
  * 
  * @param home
  */
  public void setBIToolsHome(String home)
  {
    m_properties.put(PREF_DISCO_BITOOLS_HOME, home);
  }
  
 /** Get the location of the home directory of the BI Tools installation
  * 
  * @return
  */
 public String getBIToolsHome()
 {
  return m_properties.getProperty(PREF_DISCO_BITOOLS_HOME);
 }
 
 /** Set the Discoverer command line java to use
  * 
  * @param commandLine
  */
 public void setJavaCommandLineJar(String commandLine)
 {
   m_properties.put(PREF_DISCO_JAVA_COMMAND_LINE, commandLine);
 }

 /** Get the name of the command line java to use
  * 
  * @return
  */
 public String getJavaCommandLineJar()
 {
  return m_properties.getProperty(PREF_DISCO_JAVA_COMMAND_LINE);
 }

 public void setDefaultDataSourceSchema(String schema)
 {
   m_properties.put(PREF_DEFAULT_DATA_DATA_SOURCE_SCHEMA, schema);
 }

 public String getDefaultDataSourceSchema()
 {
  // These two keys have no default and are never filled, so null means never chosen.
  return m_properties.getProperty(PREF_DEFAULT_DATA_DATA_SOURCE_SCHEMA);
 }

 public void setDefaultCaseTable(String table)
 {
   m_properties.put(PREF_DEFAULT_DATA_DATA_CASE_TABLE, table);
 }

 public String getDefaultCaseTable()
 {
  return m_properties.getProperty(PREF_DEFAULT_DATA_DATA_CASE_TABLE);
 }
 
 public void setClusterDetailsPrecisionDegree(int option)
 {
    m_properties.put(PREF_CLUSTER_DETAILS_PRECISION_DEGREE, option + "");  
 }

 public int getClusterDetailsPrecisionDegree()
 {
   // Default degree is 4.
   return Integer.parseInt(m_properties.getProperty(PREF_CLUSTER_DETAILS_PRECISION_DEGREE));
 }
  
/** find if an activity has completed whether the activity should be run
 */
public boolean getActivityRunOnFinish()
{
  boolean result = false;
  String value = (String) m_properties.get(PREF_ACTIVITY_RUN_ON_FINISH);
  // Case is ignored, so "YES" also reads as true.
  if (value.equalsIgnoreCase(YES_VALUE))
    result = true;
  
  return result;
}

public void setActivityRunOnFinish(boolean value)
{
  String v = YES_VALUE;
  if (!value)
    v = NO_VALUE;
  
  m_properties.put(PREF_ACTIVITY_RUN_ON_FINISH, v);  
}  
}
