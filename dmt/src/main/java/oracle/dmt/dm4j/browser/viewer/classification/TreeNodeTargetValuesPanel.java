/*
 * Charts how many of the selected tree node's cases fall into each target category of the
 * classification model. The chart object comes from the parent TreeNodeDetailPane. jbInit places
 * it next to an export button, and runTimePanelLoad then loads the titles and the per-category
 * counts into it. Exceptions during construction are printed rather than passed to the caller.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.datamining.modeldetail.tree.TreeNode;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.swing.JButton;
import javax.swing.JFrame;

import oracle.dmt.dm4j.DM4JCommonUIUtils;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.LocalXMLDataSource;
import oracle.dmt.dm4j.browser.viewer.export.ExportChartDialog;
import oracle.dss.graph.Graph;

public class TreeNodeTargetValuesPanel extends GriddedPanel
{
  private ClassificationModel m_miningModel = null;
  private TreeNode m_selectedNode = null;
  private TreeNodeDetailPane m_parent = null;
  
  /**
   * The TreeNodeTargetValuesPanel constructor takes mining model, selected node and parent 
   * panel of TreeNodeDetailPane. 
   */  
  public TreeNodeTargetValuesPanel(TreeNodeDetailPane parent, ClassificationModel model, 
                                   TreeNode node) 
  {
    m_miningModel = model;
    m_selectedNode = node;
    m_parent = parent;

    try 
    {
      jbInit();
      runTimePanelLoad();
    }
    catch(Exception  e) 
    {
      e.printStackTrace();          
    }
  }

  /**
   * Creates panel with a graph to display the distribution of the target 
   * values within the selected tree node.
   */
  private void jbInit() throws Exception
  { 
    int row = 0;
    // The listener needs the panel to find its enclosing window, but inside the anonymous class
    // "this" refers to the listener, so the panel is kept in a local variable.
    TreeNodeTargetValuesPanel thisPanel = this;
    
    // create toolbar button with tooltip and add to panel
    JButton exportButton = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
    exportButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
    addAnchoredComponent(exportButton, new Insets(7, 0, 0, 10), row++, 
      2, 2, 1, 14);

    final Graph graph = m_parent.getGraph();
    
    // add export action listener to save button

    exportButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          JFrame parent = (JFrame) DM4JCommonUIUtils.getParentWindow((Component) thisPanel);
          ExportChartDialog dlgExport = new ExportChartDialog(parent,
          DM4JResourceUtilities.getUIString("COMMON_SAVE_FILE_AS"));
          
          // The export only runs when the user has not cancelled the save dialog; any failure is
          // printed and the panel stays as it was.
          if (!dlgExport.isCancelled())
            dlgExport.export(graph);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
    });
    addComponent(graph, MIDLABELITEMINSETS, row, 2, 2, 2, 18, 1);
  }

  /**
   * Run-time load of the target values panel to display a graph with the 
   * distribution of the target values within the tree node
   */  
  private void runTimePanelLoad() throws Exception
  {
    Graph graph = m_parent.getGraph();
    Object[][] dataValues = null;
    Object[] cats = null;
    Object[] ser = null;

    try
    {
      // The i-th count is paired with the i-th target category. For example, categories {yes, no}
      // with counts {40, 10} give two categories and one series whose values are 40 and 10.
      Object[] targetvalues = m_miningModel.getTargetCategorySet().getValues();   
      
      long[] counts = m_selectedNode.getTargetCounts();   
      
      int size = targetvalues.length;

      dataValues = new Object[size][1];
      cats = new Object[size];
      ser = new Object[]{DM4JResourceUtilities.getUIString("TREE_NODE_VALUES_FREQUENCY")};

      for (int i = 0; i < size; i++)
      {
        cats[i] = targetvalues[i].toString();
        dataValues[i][0] = new Long(counts[i]);
      }
    }
    catch(Exception jdme)
    {
      // The exception is rethrown so that the constructor's catch reports it, and the graph then
      // keeps whatever setup it had.
      throw jdme;
    }

    graph.getTitle().setVisible(false);
    graph.getO1Title().setText(DM4JResourceUtilities.getUIString("TREE_NODE_VALUES"));
    graph.getY1Title().setText(DM4JResourceUtilities.getUIString("TREE_NODE_VALUES_COUNT"));
    // The legend is hidden because the chart has only the single frequency series.
    graph.getPFJ().setDisplay(graph.getPFJ().getLegendArea(), false);
    graph.setScrollbarPresenceGroups(1);
    graph.setDataRowShownAsASeries(true);

    LocalXMLDataSource xmldata = new LocalXMLDataSource(cats, ser, dataValues);

    // The data source is attached after the titles and display options are set.
    graph.setDataSource(xmldata);
  }
}
