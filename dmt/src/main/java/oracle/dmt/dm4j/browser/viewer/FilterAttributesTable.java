/*
 * Shows the mining model's attributes in a sortable two-column spreadsheet, leaving the row data
 * and check state to a FilterAttributesTableModel. The constructor only sets headers, a selection
 * manager and a loading status. load builds the table model from the mining model and an optional
 * earlier condition, and every selection method forwards to that model, so load must run first.
 */
package oracle.dmt.dm4j.browser.viewer;

import java.text.Collator;
import java.util.HashMap;
import java.util.Vector;

import javax.datamining.base.Model;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;

/*
 * Spreadsheet listing the model attributes with an include check box
 * and the attribute name as its two columns.
 */
public final class FilterAttributesTable extends Dm4jSpreadTable
{

    /**
     * Created by load and null until then.
     */
    private FilterAttributesTableModel m_tableModel;

    private String[] m_columnNames =
       {DM4JResourceUtilities.getUIString("COMMON_FILTER_INCLUDE"), DM4JResourceUtilities.getUIString("COMMON_FILTER_ATTRIBUTE_NAME")};



    /**
     * Applied both before and after setModels in load.
     */
    int m_colWidths[] = {30, 70};

    public FilterAttributesTable(Object dataItem)
    {
        // load reads the model back through getDataItem rather than through its own dataItem
        // argument.
        super(dataItem);

        setColumnNames(m_columnNames);

        // Replaced by the panel once the table is loaded.
        getGrid().setGridSelectionManager(new GeneralGridSelectionManager(0, 1, 0));

        try
        {
            // A failure to show the loading status is printed rather than thrown, so construction
            // completes.
            displayLoadingStatus();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }



    public void load(Object dataItem, HashMap condition) throws Exception
    {
        setColumnWidths(m_colWidths, true);
        Model miningModel = (Model)getDataItem();
        // Precondition: a model must have been given to the constructor.
        if(null == miningModel)
            throw new Exception("Cannot load data. MiningModel not supplied");

        m_tableModel = new FilterAttributesTableModel();
		m_tableModel.load(miningModel, condition);
        setVerticalSeparatorsVisible(true);
        setModels(m_tableModel, getColModel(), null);

        // set action listeners
        Header	columnHeader = getColumnHeader();

	    // do not allow this type of selection
	    columnHeader.setHeaderSelectionManager(GeneralHeaderSelectionManager.
                                                  getNullHeaderSelectionManager());

        // Columns cannot be dragged, which keeps the include flag in column 0, where the panel
        // installs its check painter and input handler.
        columnHeader.setCanMoveItems(false);

        // add sort listener
        columnHeader.setItemInputHandler(new SortInputHandler(m_tableModel));
        // Header clicks sort through SortInputHandler, and both columns compare as text with a
        // Collator for the default locale.
        m_tableModel.setColumnComparator(0, new StringComparator(Collator.getInstance()));
        m_tableModel.setColumnComparator(1, new StringComparator(Collator.getInstance()));

        //	 set cols widths after setModels
        try
        {
            // A failure here is ignored, since the widths were already applied before setModels.
            setColumnWidths(m_colWidths, true);
        }
        catch (Exception e)
        {
        }

        // The first row is selected only when the model has rows, and a failure is ignored.
        if(m_tableModel.getRowCount() > 0)
            try
            {
                 // mark first row selected
                setSelection(new TwoDSelection(0, true));
            }
            catch (Exception e)
            {
            }

    }


    /**
     * This and the next three methods forward to the table model, so load must have run before
     * they are called.
     */
    public Vector getSelectedAttributes()
    {
        return m_tableModel.getSelectedAttributes();
    }

    public void setSelectedAttributes(Vector attrList)
    {
         m_tableModel.setSelectedAttributes(attrList);
    }

    public void selectAll(boolean isSelected)
    {
        m_tableModel.selectAll(isSelected);
    }

    public boolean isSelectedAll()
    {
        return m_tableModel.isSelectedAll();
    }
}
