package oracle.dmt.dm4j.browser.viewer.association;

import java.awt.event.MouseEvent;

import javax.datamining.association.AssociationModel;
import javax.datamining.association.AssociationRule;
import javax.datamining.association.RuleProperty;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.HeaderItemInputHandler;
import oracle.bali.ewt.model.SortableTwoDModel;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.browser.worker.LoadAssocRulesWorker;
import oracle.dmt.dm4j.browser.worker.SortAssocRulesWorker;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.browser.worker.listener.AssocRulesLoadedListener;

public final class RulesTable extends Dm4jSpreadTable 
                                implements AssocRulesLoadedListener{    
  
  // Default 100 rules are loaded in rules table 
  int  m_rows = 100;     
  Double m_minSupport;
  Double m_minConfidence;

  int[] m_colSortOrders = null;
  // keep track of last sort order that was used on a column;
  // 1 sorts ascending, 2 descending
  int m_curSortOrder = 2;  
  String[] m_columnNames = 
   { DM4JResourceUtilities.getUIString("ASSOC_RULE_RULE_ID"),
    DM4JResourceUtilities.getUIString("ASSOC_RULE_IF_STMT"),
    DM4JResourceUtilities.getUIString("ASSOC_RULE_THEN_STMT"),
    DM4JResourceUtilities.getUIString("COMMON_RULES_CONFIDENCE"),    
    DM4JResourceUtilities.getUIString("COMMON_RULES_SUPPORT")    
  };
  // column widths in characters
  int[] m_colWidths = {10, 35, 27, 14, 14};
  
  // The content filling in to the table 
  RulesTableModel m_tableModel;
   
  // attribute filters for the rules
  String[] m_betweenAttrs = null;
  String[] m_andAttrs = null;
 
  public RulesTable(Object anObject) {
    super(anObject);
    
    setColumnNames(m_columnNames);
     getGrid().setGridSelectionManager(
              new GeneralGridSelectionManager(0, 1, 0));

    // The array is sized from the column names, so its indexes line up with header column numbers.
    m_colSortOrders = new int[m_columnNames.length];
    
    // don't sort on rule id, if and then columns;
    // confidence and support are sortable but not sorted yet (0).
    // when user wants to sort for a specific order on a column
    // it rotates that order: ASC, DSC, ASC ...
    m_colSortOrders[0] = -1;
    m_colSortOrders[1] = -1;
    m_colSortOrders[2] = -1;
    m_colSortOrders[3] = 0;  
    m_colSortOrders[4] = 0;    
  } 

  // default sort on confidence and loads the top m_rows rules
  public void load() throws Exception 
  {
    load(m_rows, null, null);
  }
  
  public void load(int value, String[] inString, String[] outString) throws Exception
  {
    // column to be sorted
    int sortColumn = 3;  

    // remember the sort order for this column
    m_colSortOrders[sortColumn] = m_curSortOrder;

    load(value, inString, outString, sortColumn, m_curSortOrder == 1);
  }
  
  public void displayLoadingStatus() throws Exception
  {
    super.displayLoadingStatus();
  }   
  
  private void displaySortingStatus() throws Exception 
  {
    if(null == this.getColModel())
      throw new Exception("call setColumnNames prior to " + 
                          "calling displayLoadingStatus"); 
    this.setModels(new SortStatusGridModel(),
                         this.getColModel(),
                         null);
    this.setVerticalSeparatorsVisible(false);
  } 
  
  public void setColumnWidths() 
  {
    try{
      setColumnWidths(m_colWidths, true); 
    }
    // Method should not throw exception.
  	catch(Exception e) {
      e.printStackTrace();
  	}
  }  
  
  public void load(int rownum, String[] leftside, String[] rightside, 
                                  int sortCol, boolean isSortOrder ) throws Exception {   
    
    // The row count and filters are kept so header-click re-sorts reuse the same query.
    m_rows = rownum;
    m_betweenAttrs = leftside;
    m_andAttrs = rightside; 
    setColumnWidths(m_colWidths, true);    

    AssociationModel model = (AssociationModel)getDataItem();
    if (model == null)  
      throw new Exception("Cannot load data. MiningModel not supplied");
          
    //clear selection before initialize RulesTableModel 
    try
    {
      // Selection is cleared before the worker replaces the model, so no stale row index points
      // into the new rule set.
      setSelection(new TwoDSelection(-1,true));
    }
    catch (Exception e) { 
      e.printStackTrace();
    }
          
    LoadAssocRulesWorker theWorker = 
        (LoadAssocRulesWorker)WorkerThreadManager.getInstance().getLoadAssocRulesWorker(
                                                          model, 
                                                          rownum, 
                                                          leftside,                                                            
                                                          rightside,
                                                          sortCol,
                                                          isSortOrder);
    // this table is notified when the rules are loaded
    theWorker.addAssocRulesLoadedListener(this);
    theWorker.start();
  }
 
  /**
   * Called with a RulesTableModel as the event source, from whatever thread the worker uses. It
   * replaces the progress model and restores the separators and sort header.
   */
  @Override
  public void rulesLoaded(java.util.EventObject evt) {
    
    setVerticalSeparatorsVisible(true); 
    m_tableModel = (RulesTableModel)evt.getSource();         
    setModels(m_tableModel, this.getColModel(), null);     
    
    // using the default settings we want:
    // column header text to be enabled
    // column header to have no selection manager
    // column header item input handler that supports sorting on columns
    // user cannot move items
    Header colHeader = getColumnHeader(); 
    colHeader.setEnabled(true);
    colHeader.setHeaderSelectionManager(
            GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    colHeader.setItemInputHandler(new SortHandler(m_tableModel));      
    colHeader.setCanMoveItems(false);
    try
    {
      setColumnWidths(m_colWidths, true);
    }
    // Method should not throw exception.
  	catch(Exception e) {
      e.printStackTrace();
  	}
    // select the first rule, if there is one
    if (m_tableModel.getRowCount() != 0)
    {
      TwoDSelection selection = new TwoDSelection(0, true);         
      try
      {
        setSelection(selection); 
      }  
      catch (Exception e) 
      { 
        e.printStackTrace();
      }
    }
    
    // painter for the confidence column
    DM4JTruncatingNumberFormatPainter truncNumberFormatPainter = new
      DM4JTruncatingNumberFormatPainter(
      DM4JNumericFormat.getInstance(false, 4, 4));
    // painter for the support column
      
    DM4JTruncatingNumberFormatPainter truncNumberFormatPainter2 = new
      DM4JTruncatingNumberFormatPainter(
      DM4JNumericFormat.getInstance(false, 4, 4));
      
    // Both numeric columns use 4/4 truncating painters; indexes 3 and 4 must match the column
    // names.
    getGrid().setColumnPainter(3, truncNumberFormatPainter);
    getGrid().setColumnPainter(4, truncNumberFormatPainter2);
 
  }
  
  public AssociationRule getMiningRule(int index)
  {
    return m_tableModel.getMiningRule(index);
  }
    
  public RuleProperty[] getSortCriteria()
  {
    // Returns null until the first load has completed.
    return m_tableModel != null ? m_tableModel.getSortCriteria() : null;
  }
  
  private class SortStatusGridModel extends SortableTwoDModel 
  {
    public SortStatusGridModel()
    {
      // A single row spanning every column holds the progress text; getColModel() must already be
      // set, which displaySortingStatus checks.
      this.addRows(0, 1);
      this.addColumns(0, getColModel().getItemCount());
      this.setData(0, 0, new String(
                             DM4JResourceUtilities.getUIString("COMMON_SORTING_PROGRESS")));
    }     
  }  
  
  private class SortHandler implements HeaderItemInputHandler
  {
    /**
     * The model argument is ignored; the handler acts on the enclosing table's state.
     */
    public SortHandler(SortableTwoDModel model)
    {
    }
     
    public void mouseDragged(MouseEvent evt, 
                             Header hdr, 
                             int column) 
    {    
    }
    
    public void mouseMoved(MouseEvent evt, 
                           Header hdr, 
                           int column) 
    {
    }
    
    public void mouseClicked(MouseEvent evt, 
                             Header hdr, 
                             int column) 
    {
    }
    

    public void mouseEntered(MouseEvent evt, 
                             Header hdr, 
                             int column) 
    {
    }
  
    public void mouseExited(MouseEvent evt, 
                            Header hdr, 
                            int column) 
    {
    }
    
    public void mousePressed(MouseEvent evt, 
                             Header hdr, 
                             int column) 
    {
      try
      {
        // Column state: -1 means not sortable, 0 means sortable but never sorted, 1 means
        // ascending, 2 means descending. A first click on column 4 takes the last order used
        // anywhere; later clicks toggle 1 and 2.
        int newSortOrder = m_colSortOrders[column];
        // newSortOrder will be:
        // -1: if column is not sortable 
        //  0: if column is sortable but not sorted
        //  >0: if columns is displaying sort order
        if(newSortOrder == -1)
          return;
        if(newSortOrder == 0)
          // in this case this column does not have a sort order
          // so make its order the same as last sort order used
          newSortOrder = m_curSortOrder;
        // if sort order has already been set we flip between ASC and DSC
        else if(newSortOrder == 1)
          newSortOrder = 2;
        else if(newSortOrder == 2)
          newSortOrder = 1;
     
        // Both the column's state and m_curSortOrder are stored before the reload, so a newly
        // clicked column inherits this order. Exceptions here are swallowed, so a failed reload
        // leaves the flipped state behind.
        m_colSortOrders[column] = newSortOrder;
        m_curSortOrder = newSortOrder;
        
        // display sorting progress message
        displaySortingStatus();
        // Re-queries the model with the current row count and attribute filters, sorting by the
        // clicked column. Only confidence and support get here, because the rule id, if and then
        // columns are marked -1.
        load(m_rows, 
                      m_betweenAttrs, m_andAttrs, column,  
                       newSortOrder == 1);
      }
      catch(Exception e)
      {
      }
    }
    
    public void mouseReleased(MouseEvent evt, 
                              Header hdr, 
                              int column) 
    {
    }
  }  
  
  
  /**
   * Sort Association Rules Table for specified properties and their sort order
   * @param rulesCount number of rules to be retrieved from AssociationModel
   * @param minSupport minimum support of the rules
   * @param minConfidence minimum confidence of the rules
   * @param inString array of between attribute names
   * @param outString array of and attribute names
   * @param ruleProperties rule properties to sort on
   * @param isAscending corresponding sort order for each rule property in ruleProperties array
   */
  public void sortRules(int rulesCount,
                         Double minSupport,
			 Double minConfidence,
                         String[] inString,
                         String[] outString,
                         RuleProperty[] ruleProperties,
                         Boolean[] isAscending)   
  {    
    int sortColumn = -1;    
    
    // Only the first property picks the highlighted column. Any other property leaves sortColumn
    // at -1, and the array must hold at least one element or this throws outside the try.
    if (ruleProperties[0].equals(RuleProperty.confidence) )   
    // column to be sorted  
    {
      sortColumn = 3;
    } 
    else if(ruleProperties[0].equals(RuleProperty.support) )
    {
      sortColumn = 4;
    }    

    try
    {
      m_rows = rulesCount;
      m_betweenAttrs = inString;
      m_andAttrs = outString;
      m_minSupport = minSupport;
      m_minConfidence = minConfidence;      
      this.setColumnWidths(m_colWidths, true);    

      AssociationModel model = (AssociationModel)getDataItem();
      if (model == null)  
        throw new Exception("Cannot load data. MiningModel not supplied");     
      
      // The header is disabled while the worker runs; rulesLoaded re-enables it.
      getColumnHeader().setEnabled(false);
      
      SortAssocRulesWorker theWorker = 
          (SortAssocRulesWorker)WorkerThreadManager.getInstance().getSortAssocRulesWorker(model, 
                                                            rulesCount, 
                                                            minSupport,
			                                                      minConfidence,
                                                            inString,                                                            
                                                            outString,
                                                            ruleProperties,
                                                            isAscending);
    
      // this table is notified when the sorted rules are loaded
      theWorker.addAssocRulesLoadedListener(this);
      theWorker.start();
    }
    catch(Exception e)
    {
      System.err.println(e); // print in std err
    }
  }
  
}
