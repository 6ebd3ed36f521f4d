package oracle.dmt.dm4j.browser.viewer.classification;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.modeldetail.tree.TreeModelDetail;
import javax.datamining.modeldetail.tree.TreeNode;
import javax.datamining.rule.Predicate;
import javax.datamining.supervised.classification.ClassificationModel;

import oracle.bali.ewt.grid.hGrid.HArrayTwoDModel;
import oracle.dmt.dm4j.browser.BrowserUtils;

/*===========================================================================
 * Class: TreeNodeTableModel
 *
 * Description: TreeNodeTableModel class derived from HArrayTwoDModel. 
 *              This class implements a two dimensional array required for the table.
 *=========================================================================*/
public class TreeNodeTableModel extends HArrayTwoDModel 
{
  private ArrayList m_visibleNodes = new ArrayList();
  private TreeNode m_root = null;
  private ClassificationModel m_miningModel = null;
  private TreeModelDetail m_modelDetail = null;
  private ResourceBundle m_res = BrowserUtils.getBundleInstance();
  private int m_levels = 0;
  private static int COLUMN_COUNT = 6;

  final static int ROOT = 0;
  final static int SIBLING = 1;
  final static int CHILD = 2;
  
  /**
   * Constructor
   * @param lLeaf 
   */
  public TreeNodeTableModel(int lLeaf) 
  { 
    // The six columns are id, predicate, prediction, confidence, case count and support, filled in
    // that order by setRowData.
    super(COLUMN_COUNT, lLeaf);
  }

  /**
   * Function to get column count
   */
  public int getColumnCount() 
  { 
    return COLUMN_COUNT;
  }
  
  /**
   * This method populates the table model with all the treenodes.  It asks the model
   * detail for the root node, then calls back to this class. 
   */
  public void load(TreeNode root, ClassificationModel miningModel, boolean leaf) throws Exception
  {  
    m_root = root;
    m_miningModel = miningModel; 
    m_modelDetail = (TreeModelDetail)m_miningModel.getModelDetail();
    // The visible node cache is rebuilt on each load, so rows added by an earlier load are not
    // kept. m_levels is not reset, so it only grows.
    m_visibleNodes = new ArrayList();
    
    if (leaf)
    {
      populateLeavesOnly();
    }
    else
    {
      populateAll();
    }

  }

  /**
   * This method populates the table model using the root return from Model detail
   */
  private void populateAll() throws Exception
  {
    try 
    {
      TreeModelDetail modelDetail = (TreeModelDetail)m_miningModel.getModelDetail();
      TreeNode node = modelDetail.getRootNode();
      if(null != node)
      {
        // Adds the root and, through recursion, every node below it in depth-first order.
        addRow(node, 0, ROOT);
      }  
    } 
    catch (Exception jdme) 
    {
      throw jdme;
    }
  }
  
  /**
   * This method loads the TreeNodeTableModel with all its leaves. 
   * Call the mining model detail to get refernce to the Leaves.
   *
   */
  private void populateLeavesOnly() throws Exception
  {    
    int rIndex = 0;
    Vector leaves = null;
    TreeNode rootNode = null;

    try 
    {
      rootNode = getRootNode();
      leaves = getLeaves();

      for(Enumeration e = leaves.elements(); e.hasMoreElements();) 
      {
        TreeNode node = (TreeNode)e.nextElement();
        // Leaves are added as flat root rows in the order getNodes returns them, with no parent
        // rows.
        addRow(node, rIndex++, ROOT);
      }  

    } 
    catch (Exception jdme) 
    {
      throw jdme;
    }
  }

  /**
   * Returns all the leaves in this tree.  
   *
   */  
  private Vector getLeaves() throws Exception
  {
    TreeNode[] nodes = ((TreeModelDetail)m_miningModel.getModelDetail()).getNodes();
    Vector leaves = new Vector();
    
    for (int i =0; i < nodes.length; i++)
    {
      TreeNode node = nodes[i];
      if(node.isLeaf())
      {
        leaves.add(node);
      }
    }

    return leaves;
  }

  /**
   * This method returns the root node of this tree
   */
  private TreeNode getRootNode() throws Exception
  {
    TreeNode root = m_modelDetail.getRootNode();

    return root;
  }

  /**
   * This method adds a treenode to the table model.  It is conversion from the 
   * internal form to a two dimensional array suitable for table display.  When the
   * mining model returns a treenode, it is a smart object that knows its children.
   * This method flattens the tree.
   * @param node currently being worked on
   * @param rIndex current row of the table
   * @param position ROOT, CHILD, SIBLING relative to node
   */
  private void addRow(TreeNode node, int rIndex, int position) throws Exception
  {
    // Only the first child is added as a child row of its parent; the others are added as siblings
    // of the row before them.
    if(CHILD == position)
    {
      //  tell the expandedmodel to shift everything in this row and below
      addChildrenRows(rIndex++, 1);
    }
    else if (ROOT == position)
    {
      // add a root level row
      addRootRows(rIndex, 1);
    }
    else if (SIBLING == position)
    {
      // the starting row is later changed if this row is a sibling
      rIndex = addSiblingRows(rIndex, 1);
    }

    if(m_levels < node.getLevel())
    {
      m_levels = node.getLevel();
    }
    // populate all the data for this rIndex
    setRowData(node, rIndex);

    // for all the children of this node, add a row for the
    // children. The first child is below the parent, the others are
    // sibling
    TreeNode[] children = node.getChildren();
    if(null != children)
    {
      // The parent's row index is only a starting point; the sibling rows placed after it decide
      // where each following child lands.
      int childrenRIndex = rIndex;

      // if the first time around, it is direct below, else it is sibling.
      for(int i =0; i < children.length; i++)
      {
        TreeNode child = children[i];
        if(0 == i)
        {
          addRow(child, childrenRIndex++, CHILD);
        }     
        else
        {
         addRow(child, childrenRIndex++, SIBLING);
        }
      }
    }
  } 

  /**
   * Fills the columns of the given row with the data of the given tree node
   * and caches the node.
   * @param node tree node that we want to add to the tree
   * @param row the row in the tree model that we are on
   */
  private void setRowData(TreeNode node, int row)
  {
    int column = 0;

    // add Node id
    Object unique = new Integer(node.getIdentifier());
    setExpandedData(column++, row, unique);

    Predicate predicate =  node.getPredicate();

    // a node without predicate, such as the root, leaves its predicate cell empty
    String sPredicate = "";

    if(null != predicate)
    {
      // generate the predicate string
      try
      {
        sPredicate = predicate.toString();
      }
      catch(Exception e)
      {  
        sPredicate = m_res.getString("COMMON_UNKNOWN");
      }
    }
    setExpandedData(column++, row, sPredicate); 

    long localCaseCount = node.getCaseCount();
    long rootCaseCount = m_root.getCaseCount();

    // for support and confidence.
    //support = local node case count / total case count
    //confidence = local node prediction case count/ localCaseCount
    float confidence = 0;
    // A zero local count gives NaN or infinity in the divisions, not an exception. The confidence
    // stays 0 only if reading the target count fails.
    float support = (float)localCaseCount / (float)rootCaseCount;

    try
    {
      Object tCountObject = node.getPrediction();

      long tCount = node.getTargetCount(tCountObject);

      confidence = (float)tCount/ (float)localCaseCount;
    }  
    catch (JDMException jdme)
    {
      jdme.printStackTrace();
    }

    setExpandedData(column++, row,  node.getPrediction().toString());
    setExpandedData(column++, row, new Float(confidence));
    // The case count is stored as a Double, while confidence and support are stored as Float.
    setExpandedData(column++, row, new Double(node.getCaseCount()));
    setExpandedData(column++, row, new Float(support));

    expandExpandedRow(row);

    // add to cache, needed for renderers
    m_visibleNodes.add(row, node);
  }

  // getters
  public int getLevels()
  {
    return m_levels;
  }

  public ArrayList getNodes()
  {
    return m_visibleNodes;
  }  
}
