package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.commonsteps.OpenFileState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.FileImportSettingsStateError;

/**
 * Wizard state for "File Import Settings" wizard step
 */
public class FileImportSettingsState extends WizardStepState {
  /**
   * Value returned by Reader.read at end of stream.
   */
  static int END_OF_FILE = -1;
  /**
   * Line feed character code.
   */
  static int RETURN = 10;
  /**
   * Carriage return character code.
   */
  static int CONTROL_M = 13;

  /** The delimiter which separates individual items in the file. E.g. ; */
  private String m_fieldDelimiter = ""; //$NON-NLS-1$

  /**
   * The join character around an item, e.g. String values may be enclosed in
   * quotes.
   */
  private String m_enclosure = ""; //$NON-NLS-1$

  /** true if the first row of the file contains names for the columns */
  private boolean m_hasColumnHeader = true;

  /** true if the source file has Windows formating */
  private boolean m_hasControlM = false;
  
  FileImportAdvanceState m_advanceState;

  /**
   * Constructs a FileImportSettingsState object
   * 
   */
  public FileImportSettingsState(WizardState parentState, String name,
      StepType stepType) {
    super(parentState, name, stepType);
  }

  /**
   * Validates this state
   * 
   * @param validations
   *          Array of <code> StateValidation </code> object, where the validation
   *          messages are added
   * 
   * @throws Exception exception
   */
  @SuppressWarnings({"unchecked"})
  public void validate(Vector validations) throws Exception {
    // Checks run in order and each later check is skipped once any error is present, so at most
    // the first failing category is reported. The state becomes VALIDATED only when no error was
    // added, including errors already in the vector on entry.
    validateFile(validations);
    if (!ValidationUtil.validationsContainsErrors(validations))
      validateEnclosure(validations);
    if (!ValidationUtil.validationsContainsErrors(validations))
      validateRowsToScan(validations);
    if (!ValidationUtil.validationsContainsErrors(validations))
      setState(StepStateType.VALIDATED);
    else
      setState(StepStateType.DIRTY);
  }

  /**
   * Checks whether there is an error in the enclosure
   * 
   * @param validations
   *          Array of <code> StateValidation </code> object, where the validation
   *          messages are added
   * @throws Exception exception
   */
  @SuppressWarnings({"unchecked"})
  protected void validateEnclosure(Vector validations) throws Exception {
    try {
      // The enclosure and header flag are read from the step registered as SETTING_STEP, not from
      // this instance, so the check applies to whichever settings step the parent holds.
      OpenFileState dataStep = (OpenFileState) getparentWizardState()
          .getStep(StepType.DATA_STEP);
      FileImportSettingsState settingsStep = (FileImportSettingsState) getparentWizardState()
          .getStep(StepType.SETTING_STEP);
      String enclosure = settingsStep.getEnclosure();
      if (enclosure.length() > 0) {
        File file = dataStep.getFile();
        if (file != null) {
          FileReader reader = new FileReader(file);
          BufferedReader bufferedReader = new BufferedReader(reader);
          try {
            // With a header row the first data line is the second line of the file.
            if (settingsStep.getHasColumnHeader())
              bufferedReader.readLine();
            String firstLine = bufferedReader.readLine();
            // Only the first character of the line is compared, ignoring case, so a multi-character
            // enclosure never matches. An empty file or an empty line makes readLine or substring
            // throw, which the catch below reports as an invalid enclosure.
            if (!firstLine.substring(0, 1).equalsIgnoreCase(enclosure)) {
              validations
                  .add(new StateValidation(
                      FileImportSettingsStateError.FILEIMPORT_INVALID_ENCLOSURE));
            }
          } finally {
            bufferedReader.close();
          }
        }
      }
    } catch (Exception ex) {
      // Any failure here, including an unreadable file or a missing step, is reported as an
      // invalid enclosure rather than propagated, so validate never throws from this check.
      validations
          .add(new StateValidation(
              FileImportSettingsStateError.FILEIMPORT_INVALID_ENCLOSURE));
    }
  }

  /**
   * Check whether number of rows to scan has been specified or not.
   * 
   * @param validations
   *          Array of <code> StateValidation </code> object, where the validation
   *          messages are added
   * @throws Exception exception
   */
  @SuppressWarnings({"unchecked"})
  protected void validateRowsToScan(Vector validations) throws Exception {
    // Requires load or setFileImportAdvanceState to have run first; otherwise the advance state is
    // null and this throws.
    if (getFileImportAdvanceState().getRowsToScan().intValue() < 1) {
      validations
          .add(new StateValidation(
              FileImportSettingsStateError.FILEIMPORT_INVALID_ROWS_TO_SCAN));
    }
  }
  
  /**
   * Check whether Control M characters are found in the first line of the
   * given file and mark it.
   * 
   * @param validations
   *          Array of <code> StateValidation </code> object, where the validation
   *          messages are added
   * @throws Exception Exception from IO
   */
  @SuppressWarnings({"unchecked"})
  protected void validateFile(Vector validations) throws Exception {
    try {
      OpenFileState dataStep = (OpenFileState) getparentWizardState()
          .getStep(StepType.DATA_STEP);
      FileImportSettingsState settingsStep = (FileImportSettingsState) getparentWizardState()
          .getStep(StepType.SETTING_STEP);
      settingsStep.getHasColumnHeader();
      File file = dataStep.getFile();
      if (file != null) {
        settingsStep.getFieldDelimiter();
        settingsStep.getEnclosure();
        FileReader reader = new FileReader(file);
        // The reader is closed on every path, including the early breaks below.
        try {
          int nextByte = reader.read();
          // Reset before scanning so a file re-chosen without carriage returns clears the flag left
          // by an earlier validation.
          m_hasControlM = false;
    
          // Scan up to the end of the first line
          while (nextByte != END_OF_FILE) {
            // A carriage return anywhere before the first line feed marks the file as having Windows
            // line endings; only the first line is ever examined.
            if (nextByte == CONTROL_M) {
              m_hasControlM = true;
              break;
            }
            // Stopping at the first line feed keeps the scan cheap on large files; a file with no
            // line feed is read to the end.
            if (nextByte == RETURN)
              break;
            nextByte = reader.read();
          }
        } finally {
          reader.close();
        }
      }
    } catch (Exception ex) {
      validations
          .add(new StateValidation(
              FileImportSettingsStateError.FILEIMPORT_INVALID_CONTROL_M));
    }
  }
  
  public void refresh() throws Exception {
    // Default refresh behavior is to call the load methods
      loadDefaults();
  }

  /**
   * Loads default values and initialize the underlying model
   * 
   * @throws Exception exception
   */
  public void load() throws Exception {
    loadDefaults();
    // A new advance state is created on every load, discarding earlier advanced settings, whereas
    // refresh only resets the defaults.
    m_advanceState = new FileImportAdvanceState(this);
  }

  /**
   * Loads and sets the default values for column separator, enclosure and
   * Column Header
   */
  protected void loadDefaults() {
    // A comma delimiter, no enclosure and a header row are the defaults; an empty enclosure makes
    // validateEnclosure skip its file check.
    m_fieldDelimiter = ",";
    m_enclosure = "";
    m_hasColumnHeader = true;
  }

  ////////////////////////////////////////////////////////////////
  //                       ACCESSORS
  ////////////////////////////////////////////////////////////////

  /**
   * Sets the field delimiter
   * 
   * @param delimiter
   */
  public void setFieldDelimiter(String delimiter) {
    m_fieldDelimiter = delimiter;
  }

  /**
   * @return Returns the column separator
   */
  public String getFieldDelimiter() {
    return m_fieldDelimiter;
  }

  /**
   * Sets the enclosure character with the currently selected enclosure
   * character
   * 
   * @param enclosure
   */
  public void setEnclosure(String enclosure) {
    m_enclosure = (enclosure);
  }

  /**
   * @return Returns the currently selected enclosure character
   */
  public String getEnclosure() {
    return m_enclosure;
  }

  /**
   * Sets the flag for column header state
   * 
   * @param hasColumnHeader
   *          Flag for whether data set has col header
   */
  public void setHasColumnHeader(boolean hasColumnHeader) {
    m_hasColumnHeader = hasColumnHeader;
  }

  /**
   * @return Flag to indicate whether data set has col header.
   */
  public boolean getHasColumnHeader() {
    return m_hasColumnHeader;
  }
  /**
   * @return Flag to indicate whether data set has control M.
   */
  public boolean getHasControlM() {
    return m_hasControlM;
  }
  
  public void setFileImportAdvanceState(FileImportAdvanceState advanceState){
    m_advanceState = advanceState;
  }
  
  public FileImportAdvanceState getFileImportAdvanceState(){
    return m_advanceState;
  }
}
