package oracle.dmt.dm4j.browser.viewer.featureExtraction;

import java.text.Collator;
import java.util.EventObject;
import java.util.HashMap;

import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.share.sort.NumberComparator;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.browser.viewer.classification.AbsoluteNumberComparator;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionModel;

/**
 * This class displays the coefficients of the attributes in one feature of a non-negative
 * matrix factorization model: attribute name, attribute value and coefficient. The rows are read
 * by a worker.
 */
public final class NMFFeaturesTable
     extends Dm4jSpreadTable
     implements NMFFeaturesLoadedListener
{
  /**
   * Set while a load is running, and cleared once the worker reports the loaded model.
   */
  private LoadNMFFeaturesWorker m_worker = null;
  /**
   * Null until the first successful load; until then setSortAbsoluteCoefficient only records the
   * choice.
   */
  private NMFFeaturesTableModel m_tableModel;

  // whether the coefficient column sorts by absolute value
  private boolean m_sortAbsolute = false;

  /**
   * Column 2 is the coefficient column that the comparators, the sort and the number painter below
   * refer to.
   */
  private String[] m_columnNames = {DM4JResourceUtilities.getUIString("CLASS_SVM_ATTRIBUTE_NAME"),
                                    DM4JResourceUtilities.getUIString("CLASS_SVM_ATTRIBUTE_VALUE"),
                                    DM4JResourceUtilities.getUIString("CLASS_SVM_COEFFICIENT")};

  // column widths for this table
  int[] m_colWidths = { 40, 40, 20 };

  /**
   * The loading status is shown at once, before any load is started; a failure there is only
   * printed.
   */
  public NMFFeaturesTable(OraFeatureExtractionModel model)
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
   * Starts loading the coefficients of one feature; the rows arrive through nmfFeaturesLoaded.
   * @param featureId the feature
   * @param condition the filter, sort, fetch size and lookup options of the panel
   */
  public void load(Integer featureId, HashMap condition) throws Exception
  {
    try {
      displayLoadingStatus();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // The same widths are set again once the loaded model is installed.
    setColumnWidths( m_colWidths, true );

    OraFeatureExtractionModel miningModel = (OraFeatureExtractionModel)getDataItem();
    if (null == miningModel)
      throw new Exception("Cannot load data. MiningModel not supplied");

    final LoadNMFFeaturesWorker worker = (LoadNMFFeaturesWorker)WorkerThreadManager.getInstance().
      getLoadNMFFeaturesWorker(miningModel, featureId, condition);
    // Set before start so that the listener's check treats this worker as the latest; a later call
    // to load replaces it and silences this one.
    m_worker = worker;
    worker.addNMFFeaturesLoadedListener(new NMFFeaturesLoadedListener()
    {
      public void nmfFeaturesLoaded(EventObject event)
      {
        // Only the most recently started load may update the table.
        if (worker == m_worker)
          NMFFeaturesTable.this.nmfFeaturesLoaded(event);
      }
    });
    worker.start();
  }

  /**
   * Sorts the coefficient column, largest first, by absolute or by signed value; the choice is
   * kept for later loads.
   */
  public void setSortAbsoluteCoefficient(boolean sortByAbsoluteCoefficient)
  {
    m_sortAbsolute = sortByAbsoluteCoefficient;
    if (m_tableModel != null)
    {
      m_tableModel.setColumnComparator(2, sortByAbsoluteCoefficient ?
        AbsoluteNumberComparator.getComparator() : NumberComparator.getComparator());
      // Sorting again applies the new comparator to the rows already shown.
      m_tableModel.sort(2, false);
    }
  }

  public void nmfFeaturesLoaded(EventObject event)
  {
    // Clearing the current worker means any older worker that reports later is ignored by its
    // listener.
    m_worker = null;
    NMFFeaturesTableModel source = (NMFFeaturesTableModel)event.getSource();
    // A failed load gives no model; the loading status stays.
    if (source == null)
      return;

    setVerticalSeparatorsVisible(true);
    m_tableModel = source;
    setModels(m_tableModel, getColModel(), null);

    Header columnHeader = getColumnHeader();
    // Header items cannot be selected or moved, so column clicks reach only the sort handler.
    columnHeader.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    columnHeader.setCanMoveItems(false);
    columnHeader.setItemInputHandler(new SortInputHandler(m_tableModel));

    // Names and values are compared with the default locale's collator rather than by raw
    // character codes.
    m_tableModel.setColumnComparator(0, new StringComparator(Collator.getInstance()));
    m_tableModel.setColumnComparator(1, new StringComparator(Collator.getInstance()));
    // Signed order is the default; it is replaced at the next step when absolute sorting was
    // chosen before the load.
    m_tableModel.setColumnComparator(2, NumberComparator.getComparator());

    try {
      setColumnWidths( m_colWidths, true );
    } catch ( Exception exc ) {}

    getGrid().setColumnPainter(2, new DM4JTruncatingNumberFormatPainter(
                      DM4JNumericFormat.getInstance(false, 10, 10)));

    // This must follow the comparator set above, or the absolute choice would be overwritten.
    if (m_sortAbsolute)
      setSortAbsoluteCoefficient(true);

    if (m_tableModel.getRowCount() > 0)
    {
      try
      {
        // The first row is selected only when there is one, since the model may be empty.
        setSelection(new TwoDSelection(0, true));
      }
      catch (Exception exc) {}
    }
  }
}
