/*
 * Opens a separate window for the mining object behind a hyperlink button's tree node. The
 * constructor shows a loading panel and makes the window visible. A daemon thread then opens a
 * connection, reads the object and builds a viewer chosen by the node type. That result goes back
 * to the event thread through invokeLater, where showViewer puts in the viewer or a failure panel.
 * m_connection is shared by the loader thread, showViewer and the window-closed listener.
 * closeConnection sets it to null, so a second call does nothing.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.datamining.MiningObject;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.classification.ClassificationTestMetrics;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.HyperlinkButtonMiningResult;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.EmptySelectionPanel;
import oracle.dmt.dm4j.browser.viewer.LoadingStatusPanel;
import oracle.dmt.dm4j.browser.viewer.association.AssociationModelViewer;
import oracle.dmt.dm4j.browser.viewer.attributeImportance.AttributeImportanceViewer;
import oracle.dmt.dm4j.browser.viewer.classification.ClassificationModelViewer;
import oracle.dmt.dm4j.browser.viewer.classification.DecisionTreeModelViewer;
import oracle.dmt.dm4j.browser.viewer.clustering.ClusteringModelViewer;
import oracle.dmt.dm4j.browser.viewer.featureExtraction.FeatureExtractionModelViewer;
import oracle.dmt.dm4j.browser.viewer.regression.RegressionModelViewer;
import oracle.dmt.dm4j.browser.viewer.results.apply.ApplyResultViewer;
import oracle.dmt.dm4j.browser.viewer.results.apply.ExplainResultViewer;
import oracle.dmt.dm4j.browser.viewer.results.apply.PredictResultViewer;
import oracle.dmt.dm4j.browser.viewer.results.apply.ResidualPlotResultViewer;
import oracle.dmt.dm4j.browser.viewer.testMetrics.ClassificationTestMetricsViewer;
import oracle.dmt.dm4j.browser.viewer.testMetrics.RegressionTestMetricsViewer;

/**
 * A window showing a model or a mining result outside the browser: the object of the button's
 * tree node is read in the background, then shown in the viewer of its kind, as the browser shows
 * it. The connection the object was read with is closed with the window.
 */
public class MiningResultViewerFrame extends JFrame
{
  /**
   * Initial window size.
   */
  private static final Dimension SIZE = new Dimension(800, 600);

  private LeafNodeData m_node;
  /**
   * Opened by the loader thread and passed to the viewers. It is closed when loading fails or the
   * window is disposed.
   */
  private Connection m_connection;

  public MiningResultViewerFrame(HyperlinkButtonMiningResult button)
  {
    m_node = button.getLeafNodeData();
    // With no node, the title gets an empty name and the failure panel is shown at once.
    String name = (m_node == null) ? "" : m_node.getName();
    setTitle(AbstractActivityOptionsDialog.activityLabel("ACTIVITY_MINING_RESULT_VIEWER_TITLE") +
             " - " + name);
    BrowserFrame main = BrowserFrame.getMainFrame();
    if (main != null && main.getIconImage() != null)
      setIconImage(main.getIconImage());
    // Disposing on close fires windowClosed, and that listener releases the connection.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new LoadingStatusPanel(), BorderLayout.CENTER);
    addWindowListener(new WindowAdapter()
      {
        public void windowClosed(WindowEvent e)
        {
          closeConnection();
        }
      });
    setSize(SIZE);
    setLocationRelativeTo(main);
    // The window is shown before loading starts, so the loading panel is visible while the object
    // is read.
    setVisible(true);
    // Without a node there is nothing to read, so showViewer(null) runs directly on the calling
    // thread.
    if (m_node != null)
      load();
    else
      showViewer(null);
  }

  /**
   * Reads the object in a thread of its own and shows its viewer when it is read.
   */
  private void load()
  {
    // Reading the object off the event thread keeps the window responsive during a slow read.
    Thread loader = new Thread(new Runnable()
      {
        public void run()
        {
          Component viewer = null;
          try
          {
            m_connection = DM4JConnectionManager.getConnection();
            // loadOdmObject takes a tree node, so the node data is wrapped in a new
            // DefaultMutableTreeNode.
            MiningObject mo = LeafNodeData.loadOdmObject(m_connection, new DefaultMutableTreeNode(m_node));
            // A null object leaves viewer null, which showViewer turns into the failure panel.
            if (mo != null)
              viewer = createViewer(mo);
          }
          catch (Exception e)
          {
            // Any exception, whether from the connection, the read or viewer construction, ends in
            // the failure panel.
            e.printStackTrace();
            viewer = null;
          }
          // A final local is needed to capture the result in the anonymous Runnable.
          final Component shown = viewer;
          // Swing components must be changed on the event dispatch thread, so the swap is queued
          // there.
          SwingUtilities.invokeLater(new Runnable()
            {
              public void run()
              {
                showViewer(shown);
              }
            });
        }
      }, "MiningResultViewerFrame");
    // As a daemon thread, an unfinished read does not keep the JVM running.
    loader.setDaemon(true);
    loader.start();
  }

  /**
   * The viewer of the node's kind, as the browser makes it.
   */
  private Component createViewer(MiningObject mo) throws Exception
  {
    // Dispatches on the node type string. A type not listed returns null, which leads to the
    // failure panel.
    String type = m_node.getNodeType();
    if (type.equals("DT_MODEL"))
      return new DecisionTreeModelViewer(m_node, m_connection, 0);
    if (type.equals("ABN_MODEL") || type.equals("NB_MODEL") ||
        type.equals("SVM_CLASSIFICATION_MODEL") || type.equals("SVM_ONE_CLASS_MODEL"))
      return new ClassificationModelViewer(m_node, m_connection, 0);
    if (type.equals("SVM_REGRESSION_MODEL"))
      return new RegressionModelViewer(m_node, m_connection, 0);
    if (type.equals("CLUSTERING_KMEANS_MODEL") || type.equals("CLUSTERING_OCLUSTER_MODEL"))
      return new ClusteringModelViewer(this, m_node, m_connection, 0);
    if (type.equals("ASSOCIATION_RULES_MODEL"))
      return new AssociationModelViewer(m_node, m_connection, 0);
    if (type.equals("ATTRIBUTE_IMPORTANCE_MODEL"))
      return new AttributeImportanceViewer(m_node, m_connection, 0);
    if (type.equals("NMF_MODEL"))
      return new FeatureExtractionModelViewer(m_node, m_connection, 0);
    if (type.equals("TEST_METRIC_RESULT") || type.equals("TEST_RESULT"))
    {
      // Test results are split by the object's class: ClassificationTestMetrics gets the
      // classification viewer, and any other object gets the regression one.
      if (mo instanceof ClassificationTestMetrics)
        return new ClassificationTestMetricsViewer(m_node, m_connection, 0);
      return new RegressionTestMetricsViewer(m_node);
    }
    if (type.equals("APPLY_RESULT"))
      return new ApplyResultViewer(m_node);
    if (type.equals("RESIDUAL_PLOT_RESULT"))
      return new ResidualPlotResultViewer(m_node);
    if (type.equals("PREDICT_RESULT"))
      return new PredictResultViewer(m_node);
    if (type.equals("EXPLAIN_RESULT"))
      return new ExplainResultViewer(m_node);
    return null;
  }

  private void showViewer(Component viewer)
  {
    // Removes the loading panel, or any earlier content.
    getContentPane().removeAll();
    if (viewer == null)
    {
      // On failure no viewer will use the connection, so it is released right away.
      closeConnection();
      viewer = new EmptySelectionPanel(DM4JResourceUtilities.getUIString("TREE_LOAD_FAILED"));
    }
    getContentPane().add(viewer, BorderLayout.CENTER);
    // Needed after changing children of a visible container so the new panel is laid out and
    // drawn.
    validate();
    repaint();
  }

  /**
   * Synchronized and idempotent, since it can be reached both from showViewer and from the
   * window-closed listener.
   */
  private synchronized void closeConnection()
  {
    if (m_connection == null)
      return;
    try
    {
      m_connection.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Set to null even when close threw, so a later call returns early.
    m_connection = null;
  }
}
