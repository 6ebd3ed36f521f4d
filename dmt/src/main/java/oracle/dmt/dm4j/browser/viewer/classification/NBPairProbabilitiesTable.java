package oracle.dmt.dm4j.browser.viewer.classification;

import java.text.Collator;
import java.util.EventObject;
import java.util.HashMap;

import javax.datamining.supervised.classification.ClassificationModel;

import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.share.sort.NumberComparator;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;

/**
 * This class displays the pair probabilities of a naive Bayes model for one target value:
 * attribute name, attribute value and conditional probability. The rows are read by a worker.
 */
public final class NBPairProbabilitiesTable
     extends Dm4jSpreadTable
     implements NBPairProbabilitiesLoadedListener
{
  /**
   * Set while a load is running, and cleared once the worker reports the loaded model.
   */
  private LoadNBPairProbabilitiesWorker m_worker = null;
  private NBPairProbabilitiesTableModel m_tableModel;

  private String[] m_columnNames = {DM4JResourceUtilities.getUIString("CLASS_SVM_ATTRIBUTE_NAME"),
                                    DM4JResourceUtilities.getUIString("CLASS_SVM_ATTRIBUTE_VALUE"),
                                    DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_PROBABILITY")};

  // column widths for this table
  int[] m_colWidths = { 40, 40, 20 };

  /**
   * The loading status is shown at once; a failure there is only printed, and the table is still
   * built.
   */
  public NBPairProbabilitiesTable(ClassificationModel model)
  {
    super(model);
    setColumnNames(m_columnNames);
    try {
      displayLoadingStatus();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Starts loading the probabilities of one target value; the rows arrive through
   * pairProbabilitiesLoaded.
   * @param targetValue the target value
   * @param condition the filter, fetch size and binning options of the panel
   */
  public void load(Object targetValue, HashMap condition) throws Exception
  {
    try {
      displayLoadingStatus();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    setColumnWidths( m_colWidths, true );

    ClassificationModel miningModel = (ClassificationModel)getDataItem();
    if (null == miningModel)
      throw new Exception("Cannot load data. MiningModel not supplied");

    final LoadNBPairProbabilitiesWorker worker = (LoadNBPairProbabilitiesWorker)WorkerThreadManager.getInstance().
      getLoadNBPairProbabilitiesWorker(miningModel, targetValue, condition);
    // m_worker is set before the listener is added and the worker is started. If the worker
    // finishes at once, the listener's identity check already sees this worker.
    m_worker = worker;
    worker.addNBPairProbabilitiesLoadedListener(new NBPairProbabilitiesLoadedListener()
    {
      public void pairProbabilitiesLoaded(EventObject event)
      {
        // Only the most recently started load may update the table.
        if (worker == m_worker)
          NBPairProbabilitiesTable.this.pairProbabilitiesLoaded(event);
      }
    });
    worker.start();
  }

  /**
   * Installs a loaded model with its sort handler, comparators, widths, probability painter and a
   * first-row selection. A direct call skips the stale-load check made by the listener in load.
   */
  public void pairProbabilitiesLoaded(EventObject event)
  {
    // Cleared before the null check, so a failed load also ends the load that was running.
    m_worker = null;
    NBPairProbabilitiesTableModel source = (NBPairProbabilitiesTableModel)event.getSource();
    // A failed load gives no model; the loading status stays.
    if (source == null)
      return;

    setVerticalSeparatorsVisible(true);
    m_tableModel = source;
    setModels(m_tableModel, getColModel(), null);

    Header columnHeader = getColumnHeader();
    // Header clicks select no columns and header items cannot be moved. The SortInputHandler turns
    // header clicks into sorts instead.
    columnHeader.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    columnHeader.setCanMoveItems(false);
    columnHeader.setItemInputHandler(new SortInputHandler(m_tableModel));

    // Names and values sort by locale collation, and the probability column sorts numerically.
    m_tableModel.setColumnComparator(0, new StringComparator(Collator.getInstance()));
    m_tableModel.setColumnComparator(1, new StringComparator(Collator.getInstance()));
    m_tableModel.setColumnComparator(2, NumberComparator.getComparator());

    try {
      // A failure to set widths is ignored, so the painter and the selection below are still set.
      setColumnWidths( m_colWidths, true );
    } catch ( Exception exc ) {}

    getGrid().setColumnPainter(2, new DM4JTruncatingNumberFormatPainter(
                      DM4JNumericFormat.getInstance(false, DM4JNumericFormat.PROBABILITY_MAX_FRACTION,
                                                    DM4JNumericFormat.PROBABILITY_MIN_FRACTION)));

    // The first row is selected only when a row exists, and a failure to select is ignored.
    if (m_tableModel.getRowCount() > 0)
    {
      try
      {
        setSelection(new TwoDSelection(0, true));
      }
      catch (Exception exc) {}
    }
  }

  /**
   * The model loaded last, or null before the first load has ended.
   */
  public NBPairProbabilitiesTableModel getTableModel()
  {
    return m_tableModel;
  }
}
