/*
 * Shows the attribute name, attribute value and coefficient of a classification model's attributes
 * in a three-column table that loads in the background. load stores the options map, shows a
 * loading status and starts a worker from WorkerThreadManager, whose listener forwards only while
 * that worker is still m_worker. svmCoefficientLoaded installs the delivered model, limits header
 * input to sorting, sets comparators, widths and a number painter, then applies the
 * absolute-coefficient option.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.text.Collator;
import java.util.EventObject;
import java.util.HashMap;

import javax.datamining.supervised.classification.ClassificationModel;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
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
import oracle.dmt.jdm.data.OraAttributeCoefficient;

/**
 * This class displays the table of coefficients of svm model attributes.
 *
 */
public final class SVMCoefficientTable
     extends Dm4jSpreadTable
     implements SVMCoefficientLoadedListener
{

  /**
   * The most recently started worker; set before that worker starts and cleared once its model is
   * installed, so results from any other worker are ignored.
   */
  private LoadSVMCoefficientWorker m_worker = null;
  private SVMCoefficientTableModel m_tableModel;

  HashMap m_condition = new HashMap();
  private String[] m_columnNames = {DM4JResourceUtilities.getUIString("CLASS_SVM_ATTRIBUTE_NAME"),
                                    DM4JResourceUtilities.getUIString("CLASS_SVM_ATTRIBUTE_VALUE"),
                                    DM4JResourceUtilities.getUIString("CLASS_SVM_COEFFICIENT")};

  // column widths for this table
  int[] m_colWidths = { 40, 40, 20};

  /**
   * The loading status shows from construction until a load's result arrives; a failure to show it
   * is only printed.
   */
  public SVMCoefficientTable(Object model)
  {
    super(model);
    setColumnNames(m_columnNames);
    getGrid().setGridSelectionManager(
          new GeneralGridSelectionManager( 0, 1, 0 ) );

    try {
      displayLoadingStatus();
    }catch (Exception e) {
      e.printStackTrace();
    }

  }
  /**
   * Call to load the table rows
   * @param model The model data container that should be in the table
   */
  public void load(Object model, HashMap condition) throws Exception{

    // The map is stored before the worker starts, so svmCoefficientLoaded reads this load's
    // options.
    m_condition = condition;

    try {
      displayLoadingStatus();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    setColumnWidths( m_colWidths, true );


      // The model to read comes from the table's data item, not from the model argument, which
      // only goes to the worker.
      ClassificationModel miningModel = (ClassificationModel)this.getDataItem();

      //Check if MiningModel available
      if (null == miningModel)
        throw new Exception("Cannot load data. MiningModel not supplied");



      // Loading runs on the worker, and only the most recently started load may update this
      // table. load returns before any rows exist.
      final LoadSVMCoefficientWorker worker = (LoadSVMCoefficientWorker)WorkerThreadManager.getInstance().getLoadSVMCoefficientWorker( miningModel, model, condition );
      m_worker = worker;
      worker.addSVMCoefficientLoadedListener(new SVMCoefficientLoadedListener()
      {
        public void svmCoefficientLoaded(EventObject event)
        {
          if (worker == m_worker)
            SVMCoefficientTable.this.svmCoefficientLoaded(event);
        }
      });
      // The listener is added before start so a worker that finishes at once still reports its
      // result.
      worker.start();

  }


  /**
   * Has no effect until a load has installed m_tableModel; otherwise it replaces the column 2
   * comparator and re-sorts that column.
   */
  public void setSortAbsoluteCoefficient( boolean sortByAbsoluteCoefficient ) {
      if ( m_tableModel != null ) {
        if ( sortByAbsoluteCoefficient )
          m_tableModel.setColumnComparator(2, AbsoluteNumberComparator.getComparator());
        else
          m_tableModel.setColumnComparator(2, NumberComparator.getComparator());

        m_tableModel.sort(2, false);
      }
  }

  public void svmCoefficientLoaded(EventObject event)
  {
    setVerticalSeparatorsVisible(true);

    SVMCoefficientTableModel source = (SVMCoefficientTableModel)event.getSource();
    // A failed load gives no model; the loading status stays.
    if (source == null)
      return;
    m_tableModel = source;
    setModels( m_tableModel, getColModel(), null );
    Header columnHeader = getColumnHeader();
    // With a null header selection manager and item moving disabled, header input reaches only the
    // SortInputHandler set below.
    columnHeader.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());

    columnHeader.setCanMoveItems( false );
    m_worker = null;

    //
    // input events on the header are used only for sorting,
    // through a custom input handler
    //
    columnHeader.setItemInputHandler(
      new SortInputHandler( m_tableModel ) );

    // Comparators are reset on every load, which is why the absolute option is reapplied at the
    // end of this method.
    m_tableModel.setColumnComparator(0, new StringComparator(
          Collator.getInstance()));
    m_tableModel.setColumnComparator(1, new StringComparator(
          Collator.getInstance()));
    m_tableModel.setColumnComparator(2, NumberComparator.getComparator());

    try {
        setColumnWidths( m_colWidths, true );
    } catch ( Exception exc ) {}

    // select the first row
    if (m_tableModel.getRowCount() > 0)
    {
      try
      {
        setSelection(
          new TwoDSelection( 0, true ) );
      }
      catch( Exception exc ) {}

    }

    getGrid().setColumnPainter(2,new DM4JTruncatingNumberFormatPainter(
                      DM4JNumericFormat.getInstance(
                      false, 10, 10 ) ) );


    // A missing key or a null map keeps the plain numeric comparator and triggers no sort here.
    Boolean useAbsoluteCoefficient     = Boolean.FALSE;
    if ( null != m_condition ) {
      useAbsoluteCoefficient = ( Boolean ) m_condition.get("CLASS_SVM_SORT_ABSOLUTE_COEFFICIENT");
      if (null != useAbsoluteCoefficient)
        setSortAbsoluteCoefficient( useAbsoluteCoefficient.booleanValue() );
    }

  }


  public OraAttributeCoefficient getAttributeCoefficient(int row)
    {
      return m_tableModel.getAttributeCoefficient(row);
    }



}
