package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.io.File;
import java.util.Vector;

import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.FileImportSettingsStateError;

/**
 * Advanced settings of the file import, edited in a dialog of the settings step: the directories
 * of the loader's log, bad and discard files, how many discarded records and errors the load
 * allows, how many records it skips and loads (0 for all), how many rows are read to guess the
 * column types, and whether the direct path is used. getSave tells whether the dialog was left
 * with OK.
 */
public class FileImportAdvanceState
{
  private File    m_logDirectory = null;
  private File    m_badDirectory = null;
  private File    m_discardDirectory = null;
  /**
   * Defaults: no discards allowed, skip none, load all (0), up to 50 errors, and 100 rows scanned
   * for type guessing.
   */
  private Integer m_discardMaximum = new Integer(0);
  private Integer m_skipCount = new Integer(0);
  private Integer m_loadCount = new Integer(0);
  private Integer m_maxError = new Integer(50);
  private Integer m_rowsToScan = new Integer(100);
  private boolean m_useDirectPath = false;
  /**
   * This stays false until the dialog is left with OK.
   */
  private boolean m_save = false;

  /**
   * @param settingsState the settings step the advanced settings belong to (not kept)
   */
  public FileImportAdvanceState(FileImportSettingsState settingsState)
  {
  }

  /**
   * Counts may not be negative, and at least one row must be scanned.
   */
  public void validate(Vector validations) throws Exception
  {
    // A null value or anything below 1 fails. For example, 0 fails and 1 passes.
    if (m_rowsToScan == null || m_rowsToScan.intValue() < 1)
      validations.add(new StateValidation(FileImportSettingsStateError.FILEIMPORT_INVALID_ROWS_TO_SCAN));
    // All four counts share one entry, however many of them fail.
    if (isNegative(m_discardMaximum) || isNegative(m_skipCount) ||
        isNegative(m_loadCount) || isNegative(m_maxError))
      validations.add(new StateValidation(FileImportSettingsStateError.FILEIMPORT_INVALID_ROWS_TO_SCAN));
  }

  private static boolean isNegative(Integer value)
  {
    // Null counts as negative, so an empty field fails validation.
    return value == null || value.intValue() < 0;
  }

  public void setLogDirectory(File directory)
  {
    m_logDirectory = directory;
  }

  public void setBadDirectory(File directory)
  {
    m_badDirectory = directory;
  }

  public void setDiscardDirectory(File directory)
  {
    m_discardDirectory = directory;
  }

  public Integer getDiscardMaximum()
  {
    return m_discardMaximum;
  }

  public void setDiscardMaximum(Integer discardMaximum)
  {
    m_discardMaximum = discardMaximum;
  }

  public Integer getSkipCount()
  {
    return m_skipCount;
  }

  public void setSkipCount(Integer skipCount)
  {
    m_skipCount = skipCount;
  }

  public Integer getLoadCount()
  {
    return m_loadCount;
  }

  public void setLoadCount(Integer loadCount)
  {
    m_loadCount = loadCount;
  }

  public Integer getMaxError()
  {
    return m_maxError;
  }

  public void setMaxError(Integer maxError)
  {
    m_maxError = maxError;
  }

  public Integer getRowsToScan()
  {
    return m_rowsToScan;
  }

  public void setRowsToScan(Integer rowsToScan)
  {
    m_rowsToScan = rowsToScan;
  }

  public boolean getUseDirectPath()
  {
    return m_useDirectPath;
  }

  public void setUseDirectPath(boolean useDirectPath)
  {
    m_useDirectPath = useDirectPath;
  }

  public boolean getSave()
  {
    return m_save;
  }

  public void setSave(boolean save)
  {
    m_save = save;
  }
}
