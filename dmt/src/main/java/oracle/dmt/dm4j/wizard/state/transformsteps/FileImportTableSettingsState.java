/*
 * Infers a column layout for a delimited text file being imported, and checks the user's edits to
 * that layout. loadDefaults reads the file chosen in the data step, using the delimiter, enclosure
 * and header flag from the settings step. It takes column names from the first line, or generates
 * NAME0, NAME1 and so on, then scans up to a configured number of rows to guess each column's type
 * and size. Four parallel arrays hold the names, types, sizes and null-if values, sharing one
 * index per column. The validate methods append StateValidation entries to the caller's vector and
 * set the step to VALIDATED or DIRTY depending on whether the vector then holds errors.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JCommonConstants;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.commonsteps.OpenFileState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.transformsteps.FileImportTableSettingsPanel;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.FileImportTableSettingsStateError;
import oracle.dmt.dm4j.wizard.validation.transformsteps.NameStateError;

public class FileImportTableSettingsState extends WizardStepState
{
    /**
     * Type labels carry SIZE or PRECISION,SCALE placeholders, and validateSizeValues compares
     * against these full labels, so a bare "VARCHAR2" would not match. EMPTY marks a column whose
     * scanned values have all been empty so far.
     */
    public final String VARCHAR2 = "VARCHAR2(SIZE)";
    public final String NVARCHAR2= "NVARCHAR2(SIZE)";
    public final String CHAR     = "CHAR(SIZE)";
    public final String NCHAR    = "NCHAR(SIZE)";
    public final String RAW      = "RAW(SIZE)";
    public final String NUMBER   = "NUMBER(PRECISION,SCALE)";
    public final String EMPTY    = "EMPTY(SIZE)";
    /**
     * Sizes are strings because the size array stores strings; VARCHAR2_SIZE is the size given to
     * every column that falls back to DEFAULT_TYPE.
     */
    public String EMPTY_SIZE     = "0";
    public String VARCHAR2_SIZE  = "4000";
    public final String NVARCHAR2_SIZE = "4000";
    public final String CHAR_SIZE      = "1";
    public final String NCHAR_SIZE     = "1";
    public final String RAW_SIZE       = "500";
    public String NUMBER_SIZE    = "10,2";
    public String NUMBER_PRECISION = "10";
    public String NUMBER_SCALE = "2";
    /**
     * Stored as the size of any column inferred as NUMBER.
     */
    public final String NO_SIZE  = "N/A";
    public final String DATE     = "DATE";
    public final String DATE_FORMAT = "DD/MM/YYYY";
    public final String LONG     = "LONG";
    public final String LONG_RAW = "LONG RAW";
    public final String ROWID    = "ROWID";
    public final String CLOB     = "CLOB";
    public final String NCLOB    = "NCLOB";
    public final String BLOB     = "BLOB";
    public final String BFILE    = "BFILE";
    public final String NUMBER_NO_SIZE = "NUMBER";
    /**
     * Prefix for generated names when the file has no header, giving quoted names such as "NAME0".
     */
    public final String DEFAULT_NAME = "NAME";
    public final String DEFAULT_TYPE = VARCHAR2;
    public String DEFAULT_SIZE = "100";

    /**
     * Parallel arrays with one entry per column; loadDefaults replaces all four together, so index
     * i always refers to the same column in each.
     */
    private String[] m_fieldNames;
    private String[] m_fieldDataTypes;
    private String[] m_fieldSizes;
    private String[] m_fieldNullIfs;

    private FileImportTableSettingsPanel m_panel;

    public FileImportTableSettingsState(WizardState parentWizardState, String stepID, StepType stepType)
    {
        super(parentWizardState, stepID, stepType);
    }

    /**
     * Field names are checked only when the vector holds no errors on entry. The state is then set
     * from the whole vector, so errors the caller added earlier also leave the step DIRTY.
     */
    public void validate (Vector validations) throws Exception
    {
        if (!ValidationUtil.validationsContainsErrors(validations))
            validateFieldName (validations);

        if (!ValidationUtil.validationsContainsErrors(validations))
            setState(StepStateType.VALIDATED);
        else
            setState(StepStateType.DIRTY);
    }

    /**
     * Range-checks a size for its type: VARCHAR2 1–4000, NVARCHAR2, CHAR and RAW 1–2000, NCHAR
     * 1–1000; other labels get no range check. A null size records an empty-size error instead.
     * For example, "VARCHAR2(SIZE)" with 4001 adds the invalid VARCHAR2 error. When size is
     * non-null, fieldDataType must be non-null.
     */
    public void validateSizeValues (Vector validations, Integer size, String fieldDataType) throws Exception
    {
        if (size == null)
                validations.add(new StateValidation(FileImportTableSettingsStateError.FILEIMPORT_EMPTY_SIZE));
        else
            if (size != null)
            {
                if (fieldDataType.equalsIgnoreCase(VARCHAR2) && (size.intValue() < 1 || size.intValue() > 4000))
                    validations.add (new StateValidation (FileImportTableSettingsStateError.FILEIMPORT_INVALID_VARCHAR2_SIZE));

                if (fieldDataType.equalsIgnoreCase(NVARCHAR2) && (size.intValue() < 1  || size.intValue() > 2000))
                    validations.add(new StateValidation (FileImportTableSettingsStateError.FILEIMPORT_INVALID_NVARCHAR2_SIZE));

                if (fieldDataType.equalsIgnoreCase(CHAR) && (size.intValue() < 1 || size.intValue() > 2000))
                    validations.add(new StateValidation (FileImportTableSettingsStateError.FILEIMPORT_INVALID_CHAR_SIZE));

                if (fieldDataType.equalsIgnoreCase(NCHAR) && (size.intValue() < 1 || size.intValue() > 1000))
                    validations.add(new StateValidation (FileImportTableSettingsStateError.FILEIMPORT_INVALID_NCHAR_SIZE));

                if (fieldDataType.equalsIgnoreCase(RAW) && (size.intValue() < 1 || size.intValue() > 2000))
                    validations.add(new StateValidation (FileImportTableSettingsStateError.FILEIMPORT_INVALID_RAW_SIZE));
            }

        if (!ValidationUtil.validationsContainsErrors(validations))
            setState(StepStateType.VALIDATED);
        else
            setState(StepStateType.DIRTY);
    }

    /**
     * A null precision or scale adds the empty error, and any non-null value is still
     * range-checked. Precision only has an upper limit of 38, and scale must lie in -84..127. For
     * example, precision 40 with scale 2 adds one invalid-precision error.
     */
    public void validatePrecisionScaleValues (Vector validations, Integer precision, Integer scale) throws Exception
    {
        if (precision == null || scale == null)
          validations.add(new StateValidation(FileImportTableSettingsStateError.FILEIMPORT_EMPTY_NUMBER_PRECISION_SCALE));

        if ((precision != null) && (precision.intValue() > 38))
            validations.add(new StateValidation(FileImportTableSettingsStateError.FILEIMPORT_INVALID_PRECISION));
        if ((scale != null) && (scale.intValue() < -84 || scale.intValue() > 127))
            validations.add(new StateValidation(FileImportTableSettingsStateError.FILEIMPORT_INVALID_SCALE));

        if (!ValidationUtil.validationsContainsErrors(validations))
            setState(StepStateType.VALIDATED);
        else
            setState(StepStateType.DIRTY);
    }

    /**
     * Each name must start and end with a double quote. While the vector has no errors, the outer
     * characters are stripped and the inner text is checked: it must be non-empty, within
     * ATTRIBUTE_NAME_LENGTH_MAX, within the byte limit reported by the database, free of embedded
     * quotes, and not ROWID. For example, "\"AGE\"" is checked as AGE. After the first error,
     * later names still get the quote check but skip the inner checks.
     */
    private void validateFieldName(Vector validations) throws Exception
    {
        for (int i=0; i < m_fieldNames.length; i++)
        {
            String firstChar = "";
            String lastChar = "";
            // m_fieldNames and each of its entries must be non-null; loadDefaults fills the array
            // only when a file is chosen and reading succeeds.
            String fieldName = new String(m_fieldNames[i]);
            int len = fieldName.length();
            if (len > 0)
            {
              firstChar = fieldName.substring(0,1);
              lastChar = fieldName.substring(len-1,len);
              // column names must be enclosed in double quotes
              if (!firstChar.equalsIgnoreCase("\"") | !lastChar.equalsIgnoreCase("\""))
              {
                    String message = ResourceUtilities.getstateExceptionMessage ("COLUMN_NAME_NOT_DOUBLE_QUOTED");
                    String [] params = {fieldName};
                    validations.add(new StateValidation(NameStateError.COLUMN_NAME_NOT_DOUBLE_QUOTED, message, params));
              }
            }

            if (!ValidationUtil.validationsContainsErrors(validations))
            {
              String tempString = "";
              if (m_fieldNames[i].length() > 0)
                 tempString = new String(m_fieldNames[i].substring(1,m_fieldNames[i].length()-1));

              if (tempString.length() == 0)
              {
                String message = ResourceUtilities.getstateExceptionMessage ("REQUIRED_FIELD");
                String [] params = {tempString};
                validations.add(new StateValidation(NameStateError.VIEW_NAME_EMPTY, message, params));
              }

              if(!ValidationUtil.checkStringLength(tempString, DM4JCommonConstants.ATTRIBUTE_NAME_LENGTH_MAX))
              {
                  String message = ResourceUtilities.getstateExceptionMessage ("MAXIMUM_LENGTH_EXCEEDED");
                  String [] params = {tempString, Integer.toString(DM4JCommonConstants.ATTRIBUTE_NAME_LENGTH_MAX)};
                  validations.add(new StateValidation(NameStateError.VIEW_NAME_EXCEEDS_MAXIMUM_LENGTH, message, params));
              }
              // The byte-length check uses the parent wizard's database connection, so a
              // connection must be available.
              if(ValidationUtil.isGreater32BytesInDB(tempString, getparentWizardState().getConnection()))
              {
                  String message = ResourceUtilities.getstateExceptionMessage ("GREATER_THAN_30BYTES");
                  String [] params = {tempString};
                  validations.add(new StateValidation(NameStateError.VIEW_NAME_GREATER_30BYTES, message, params));
              }
              if(ValidationUtil.containsDoubleQuote(tempString))
              {
                  String message = ResourceUtilities.getstateExceptionMessage ("CONTAINS_DOUBLE_QUOTES");
                  String [] params = {tempString};
                  validations.add(new StateValidation(NameStateError.VIEW_NAME_CONTAINS_DOUBLE_QUOTES, message, params));
              }
              if(ValidationUtil.isEqualToROWID(tempString))
              {
                  String message = ResourceUtilities.getstateExceptionMessage ("EQUALS_ROWID");
                  String [] params = {tempString};
                  validations.add(new StateValidation(NameStateError.VIEW_NAME_EQUALS_ROWID, message, params));
              }
            }
        }

    }

    /**
     * Intializes the state class with default values.
     */
    public void refresh() throws Exception
    {
        // Both refresh and load re-derive the layout from the file, replacing any edited names,
        // types and sizes once the file has been read successfully.
        loadDefaults();
    }

    /**
     * Loads metadata that has been selected when the wizard steps
     * forward to this step
     */
    public void load() throws Exception {
        loadDefaults();
    }

    /**
     * Loads the default values for the state controller.
     * These defaults should be viewed when the wizard is launched
     * for the first time.
     */
    protected void loadDefaults(){
      // The casts require the data step to be an OpenFileState and the setting step to be a
      // FileImportSettingsState. They sit outside the try block, so a mismatch propagates to the
      // caller.
      OpenFileState dataState = (OpenFileState)getparentWizardState().getStep(StepType.DATA_STEP);
      FileImportSettingsState settingState = (FileImportSettingsState)getparentWizardState().getStep(StepType.SETTING_STEP);

      boolean isHasColumnHeader = settingState.getHasColumnHeader();
      File f = dataState.getFile();

      BufferedReader reader = null;
      try {
             // With no file chosen, nothing is read and the arrays keep their previous values,
             // which are null on first use.
             if ( f != null ) {
                 String s = null;
                 StringTokenizer t = null;
                 StringTokenizer tN = null;
                 int numColumns = 0;
                 String nextToken="";
                 String fieldDelimiter = settingState.getFieldDelimiter();
                 String enclosures = settingState.getEnclosure();
                 reader = new BufferedReader(new FileReader(f));
                 s = reader.readLine();
                 boolean needToAddColumnName = false;
                 String sValue = "";
                 // WHITESPACE splits on the default whitespace characters, and the column count is
                 // the token count. Otherwise delimiters are returned as tokens. Subtracting the
                 // non-delimiter count gives the number of delimiters, and adding one gives the
                 // number of columns. For example, "a,,b" yields 4 tokens with delimiters and 2
                 // without, so 4-2+1 = 3 columns.
                 if(fieldDelimiter.equalsIgnoreCase("WHITESPACE"))
                 {
                    t = new StringTokenizer(s);
                    numColumns = t.countTokens();
                 }
                 else {
                    t= new StringTokenizer(s, fieldDelimiter, true);
                    tN = new StringTokenizer(s, fieldDelimiter, false);
                    numColumns = t.countTokens()-tN.countTokens()+1;
                 }
                 String[]  fieldNames = new String[numColumns];
                 String[]  fieldDataTypes = new String[numColumns];
                 String[]  fieldSizes = new String[numColumns];
                 String[]  fieldNullIfs = new String[numColumns];

                 // Tokens alternate between value and delimiter, so a delimiter where a name was
                 // expected marks an empty column named NONE<i>. For example, header "a,,b" gives
                 // a, NONE1, b. For ",b", i==0 names column 0 NONE0, i is advanced, and "b"
                 // becomes column 1.
                 if (isHasColumnHeader)
                 {
                     for (int i = 0; i < numColumns ; i++)
                     {
                         if (t.hasMoreTokens())
                            nextToken = t.nextToken();
                         else
                         {
                            // A header shorter than the column count gets NONE<i> names for the
                            // missing columns.
                            nextToken = "NONE"+i;
                            needToAddColumnName = true;
                         }

                         if(nextToken.equalsIgnoreCase(fieldDelimiter))
                           {
                               if(needToAddColumnName || i == 0)
                               {
                                   sValue = "NONE"+i;
                                   // Every occurrence of the whole enclosure string is removed
                                   // from the name.
                                   sValue = getReplacedString(sValue,enclosures,"");
                                   fieldNames[i] = "\"" + sValue + "\"";
                                   i = i + 1;
                                   needToAddColumnName = false;
                               }
                               if (t.hasMoreTokens())
                                   nextToken = t.nextToken();
                               else
                               {
                                   nextToken = "NONE"+i;
                                   needToAddColumnName = true;
                               }
                               if(nextToken.equalsIgnoreCase(fieldDelimiter))
                               {
                                   sValue = "NONE"+i;
                                   sValue = getReplacedString(sValue,enclosures,"");
                                   fieldNames[i] = "\"" + sValue + "\"";
                                   needToAddColumnName = true;
                               }
                           }

                         if(!nextToken.equalsIgnoreCase(fieldDelimiter))
                         {
                            sValue = nextToken;
                            needToAddColumnName = false;
                            sValue = getReplacedString(sValue,enclosures,"");

                            // Embedded quotes are stripped so the re-quoted name passes the
                            // double-quote check in validateFieldName.
                            if (ValidationUtil.containsDoubleQuote(sValue))
                              sValue = TransformsDirector.getReplacedString(sValue,"\"","");

                            fieldNames[i] = "\"" + sValue + "\"";
                          }
                     }
                 }
                 else
                 {
                     // Without a header, t still holds the tokens of the first line, so that line
                     // is scanned below as the first data row.
                     for (int i = 0; i < numColumns; i++)
                     {
                         fieldNames[i] = "\"" + DEFAULT_NAME + i + "\"";
                     }
                 }

                 // the first data row follows the header
                 if (isHasColumnHeader)
                 {
                       // With a header, the second line becomes the first data row. If the file
                       // holds only the header, every column is set to VARCHAR2 with size 4000 and
                       // the scan loop below does not run.
                       s = reader.readLine();
                       if (s!=null)
                       {
                         if (fieldDelimiter.equalsIgnoreCase("WHITESPACE"))
                         {
                             t = new StringTokenizer(s);
                         }
                         else
                         {
                             t= new StringTokenizer(s, fieldDelimiter, true);
                         }
                       }
                       else
                         if (s==null)
                           for (int i = 0; i < numColumns ; i++)
                           {
                                fieldDataTypes[i] = DEFAULT_TYPE;
                                fieldSizes[i] = VARCHAR2_SIZE;
                           }
                 }
                 int sizeRead = 0;
                 int firstRowsRead = 0;
                 boolean allColumnsAreNull= false;
                 // rowsToScan caps how many data rows are examined.
                 sizeRead = settingState.getFileImportAdvanceState().getRowsToScan();

                 // Each column's type starts as null and is refined row by row. A value that
                 // parses as a number makes it NUMBER, unless the column is already text. A
                 // non-numeric value makes it VARCHAR2. An empty value marks an unset column
                 // EMPTY. So one text value keeps the column as text from then on.
                 while((s!=null) & (firstRowsRead < sizeRead))
                 {
                     for (int i=0; i < numColumns; i++)
                     {
                        try
                        {
                            if (t.hasMoreTokens())
                                nextToken = t.nextToken();
                            else
                            {
                               nextToken = "";
                               allColumnsAreNull = true;
                            }

                            // A delimiter where a value was expected means an empty cell. The same
                            // stepping logic as the header loop advances i past it and gives the
                            // column the default type if it has none yet.
                            if (nextToken.equalsIgnoreCase(fieldDelimiter))
                            {
                                // an empty column: default its type and move on to the next one
                                if (allColumnsAreNull || i == 0)
                                {
                                   if (fieldDataTypes[i] == null)
                                    {
                                      fieldDataTypes[i] = DEFAULT_TYPE;
                                      fieldSizes[i] = VARCHAR2_SIZE;
                                    }

                                    i = i + 1;
                                    allColumnsAreNull = false;
                                }

                                // Stepping i past the last column ends this row early.
                                if (i == numColumns)
                                    break;

                                if (t.hasMoreTokens())
                                   nextToken = t.nextToken();
                                else
                                {
                                   if (fieldDataTypes[i] == null)
                                    {
                                      fieldDataTypes[i] = DEFAULT_TYPE;
                                      fieldSizes[i] = VARCHAR2_SIZE;
                                    }
                                   allColumnsAreNull = true;
                                }

                                if (nextToken.equalsIgnoreCase(fieldDelimiter))
                                {
                                   if (fieldDataTypes[i] == null)
                                   {
                                      fieldDataTypes[i] = DEFAULT_TYPE;
                                      fieldSizes[i] = VARCHAR2_SIZE;
                                   }
                                   allColumnsAreNull = true;
                                }
                            }
                          if(!nextToken.equalsIgnoreCase(fieldDelimiter))
                        {
                         sValue = nextToken;
                         sValue = getReplacedString(sValue,enclosures,"");
                         allColumnsAreNull = false;
                         try
                         {
                         // a value that parses as a number keeps the column numeric
                         if (sValue.length() > 0)
                         {
                            // Throws NumberFormatException for non-numeric text, which is handled
                            // by the catch below; forms such as "1e5" and "NaN" parse as numbers.
                            Float.parseFloat(sValue);
                            if (fieldDataTypes[i] != VARCHAR2)
                            {
                               fieldDataTypes[i] = "NUMBER";
                               fieldSizes[i] = NO_SIZE;
                            }
                         }
                         else { if (fieldDataTypes[i] == null)
                                {
                                   fieldDataTypes[i] = EMPTY;
                                   fieldSizes[i] = EMPTY_SIZE;
                                }
                              }
                         }
                          catch(Exception e)
                         {
                            // On the first row the size is set to 4000. On later rows it grows
                            // only when the value is longer than the current size, to 1.5 times
                            // the length truncated. For example, a column marked EMPTY (size 0)
                            // that later sees "abcd" gets size 6. A column that was NUMBER has
                            // size "N/A", so parseInt throws here and the outer catch applies
                            // VARCHAR2 with 4000.
                            fieldDataTypes[i] = DEFAULT_TYPE;
                            // change the size only when more than before
                            if ((firstRowsRead > 0) && (sValue.length() > Integer.parseInt(fieldSizes[i])))
                                  {
                                   // add a margin size
                                     Float size = new Float(sValue.length()+ sValue.length()*0.5);
                                     fieldSizes[i] = size.intValue()+"";
                                  }
                            if (firstRowsRead <= 0)
                            {
                               fieldSizes[i] = VARCHAR2_SIZE;
                             }
                          }
                        }

                        }
                        catch (Exception e)
                        {
                          // Any other failure on a cell sets that column to VARCHAR2 with size
                          // 4000, and scanning continues with the next column.
                          fieldDataTypes[i] = DEFAULT_TYPE;
                          fieldSizes[i] = VARCHAR2_SIZE;
                        }
                     }

                     firstRowsRead+=1;
                     // The next line is re-tokenized the same way; end of file (null) ends the
                     // loop.
                     s = reader.readLine();
                     if (s!=null)
                     {
                          if(fieldDelimiter.equalsIgnoreCase("WHITESPACE"))
                          {
                                t = new StringTokenizer(s);
                          }
                          else {
                                 t= new StringTokenizer(s, fieldDelimiter, true);
                               }
                     }
                   }

                 for (int i = 0; i < numColumns ; i++)
                 {
                        // Columns only ever seen empty become VARCHAR2 with size 4000. This step
                        // expects every type to have been set by the scan.
                        if (fieldDataTypes[i].equals(EMPTY))
                        {
                            fieldDataTypes[i] = DEFAULT_TYPE;
                            fieldSizes[i] = VARCHAR2_SIZE;
                        }
                  }
                  for (int i = 0; i < numColumns ; i++)
                  {
                       // Every null-if value starts empty.
                       fieldNullIfs[i] = "";
                  }
                  // The fields are replaced only after the whole read succeeds. Any exception is
                  // printed and leaves the previous arrays in place.
                  m_fieldNames = fieldNames;
                  m_fieldDataTypes = fieldDataTypes;
                  m_fieldSizes = fieldSizes;
                  m_fieldNullIfs = fieldNullIfs;
                }
       }
       catch (Exception ex)
       {
            ex.printStackTrace();
       }
       finally {
          // The reader is closed whether or not reading failed, and close errors are only printed.
          try {
                if (reader != null)
                    reader.close();

          }catch(Exception e)
           {
                e.printStackTrace();
           }
       }
    }

    /**
     * The arrays are stored and returned by reference, so changes made by the panel or other
     * callers affect this state directly.
     */
    public void setFieldNames(String[] fieldNames)
    {
        this.m_fieldNames = fieldNames;
    }

    public String[] getFieldNames()
    {
        return this.m_fieldNames;
    }

    public void setFieldDataTypes(String[] fieldDataTypes)
    {
        this.m_fieldDataTypes = fieldDataTypes;
    }

    public String[] getFieldDataTypes()
    {
        return this.m_fieldDataTypes;
    }

    public void setFieldSizes(String[] fieldSizes)
    {
        this.m_fieldSizes = fieldSizes;
    }

    public String[] getFieldSizes()
    {
        return this.m_fieldSizes;
    }

    public void setFieldNullIfs(String[] fieldNullIfs)
    {
        this.m_fieldNullIfs = fieldNullIfs;
    }

    public String[] getFieldNullIfs()
    {
        return this.m_fieldNullIfs;
    }

    public void setPanel(FileImportTableSettingsPanel panel)
    {
        this.m_panel = panel;
    }

    public FileImportTableSettingsPanel getPanel()
    {
        return this.m_panel;
    }

    /**
     * Converts the replacement to chars and delegates to the char[] overload.
     */
    public static String getReplacedString(String original, String match, String repalcement)
                                       throws Exception
    {
     return getReplacedString(original,match,repalcement.toCharArray());
    }

    /**
     * Replaces matches with replacement string and returns back new string after repalcement.
     *
     * @param original Original string that need repalcements.
     * @param match Token or word that need repalcement.
     * @param repalcement Token or word that will replace the matches.
     * @returns Original String after replacements.
     */
     public static String getReplacedString(String original, String match, char[] repalcement)
                                       throws Exception
     {
      // Scans left to right and replaces each non-overlapping match, copying the text between
      // matches. For example, "aaa" with match "aa" becomes replacement+"a". An empty match
      // returns the original text unchanged.
      int from = 0;
      int to   = 0;
      StringBuffer newString = new StringBuffer();

      if(match.length() > 0)
      {
        while((to = original.indexOf(match, from)) >= 0)
        {
         newString.append(original.substring(from, to));
         newString.append(repalcement);
         from = to + match.length();
        }
      }
      newString.append(original.substring(from));

      return newString.toString();
     }
}
