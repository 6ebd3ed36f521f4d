package oracle.dmt.dm4j.browser.viewer.regression;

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
import javax.datamining.supervised.regression.RegressionModel;

/**
 * This class displays the coefficients of the attributes of a support vector machine regression
 * model with a linear kernel: attribute name, attribute value and coefficient. The rows are read
 * by a worker.
 */
public final class SVMRegCoefficientTable
     extends Dm4jSpreadTable
     implements SVMRegCoefficientLoadedListener
{
  /**
   * Set while a load is running, and cleared once the worker reports the loaded model.
   */
  private LoadSVMRegCoefficientWorker m_worker = null;
  private SVMRegCoefficientTableModel m_tableModel;

  // whether the coefficient column sorts by absolute value
  private boolean m_sortAbsolute = false;

  /**
   * Header order must match the model columns written by SVMRegCoefficientTableModel: 0 is the
   * name, 1 the value and 2 the coefficient.
   */
  private String[] m_columnNames = {DM4JResourceUtilities.getUIString("CLASS_SVM_ATTRIBUTE_NAME"),
                                    DM4JResourceUtilities.getUIString("CLASS_SVM_ATTRIBUTE_VALUE"),
                                    DM4JResourceUtilities.getUIString("CLASS_SVM_COEFFICIENT")};

  // column widths for this table
  int[] m_colWidths = { 40, 40, 20 };

  public SVMRegCoefficientTable(RegressionModel model)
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
   * Starts loading the coefficients; the rows arrive through svmRegCoefficientLoaded.
   * @param condition the filter, fetch size and lookup options of the panel
   */
  public void load(HashMap condition) throws Exception
  {
    try {
      displayLoadingStatus();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Widths are applied here for the loading state and again after setModels installs the loaded
    // model.
    setColumnWidths( m_colWidths, true );

    RegressionModel miningModel = (RegressionModel)getDataItem();
    if (null == miningModel)
      throw new Exception("Cannot load data. MiningModel not supplied");

    m_worker = (LoadSVMRegCoefficientWorker)WorkerThreadManager.getInstance().
      getLoadSVMRegCoefficientWorker(miningModel, condition);
    // The listener is registered before start, so the completion call cannot be missed.
    m_worker.addSVMRegCoefficientLoadedListener(this);
    m_worker.start();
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
      m_tableModel.sort(2, false);
    }
  }

  public void svmRegCoefficientLoaded(EventObject event)
  {
    // The worker reference is dropped whether or not loading succeeded.
    m_worker = null;
    SVMRegCoefficientTableModel source = (SVMRegCoefficientTableModel)event.getSource();
    // A failed load gives no model; the loading status stays.
    if (source == null)
      return;

    setVerticalSeparatorsVisible(true);
    m_tableModel = source;
    // The header handler, comparators and painter below are configured for the model installed
    // here, and they are set again on every load.
    setModels(m_tableModel, getColModel(), null);

    Header columnHeader = getColumnHeader();
    columnHeader.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    columnHeader.setCanMoveItems(false);
    columnHeader.setItemInputHandler(new SortInputHandler(m_tableModel));

    m_tableModel.setColumnComparator(0, new StringComparator(Collator.getInstance()));
    m_tableModel.setColumnComparator(1, new StringComparator(Collator.getInstance()));
    // Signed order is the default. A saved absolute choice is reapplied just below.
    m_tableModel.setColumnComparator(2, NumberComparator.getComparator());

    try {
      setColumnWidths( m_colWidths, true );
    } catch ( Exception exc ) {}

    getGrid().setColumnPainter(2, new DM4JTruncatingNumberFormatPainter(
                      DM4JNumericFormat.getInstance(false, 10, 10)));

    if (m_sortAbsolute)
      setSortAbsoluteCoefficient(true);

    // An empty result still has one message row, so the first row is selected in that case as
    // well.
    if (m_tableModel.getRowCount() > 0)
    {
      try
      {
        setSelection(new TwoDSelection(0, true));
      }
      catch (Exception exc) {}
    }
  }
}
