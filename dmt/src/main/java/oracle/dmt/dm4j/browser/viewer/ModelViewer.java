/*
 * Base for tabbed viewers of one leaf object that own a data mining connection. The constructor
 * stores the node and connection, lets the subclass build its tabs through loadViewer, and only
 * then listens for tab changes. Each later tab switch is passed to showTab with the new index. The
 * connection is closed when the viewer is removed from its container.
 */
package oracle.dmt.dm4j.browser.viewer;

import java.awt.event.ActionEvent;

import javax.datamining.resource.Connection;
import javax.swing.AbstractAction;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;

public abstract class ModelViewer extends JTabbedPane {

  protected LeafNodeData m_node;

  protected LeafNodeData getNode() {
    return m_node;
  }

  /**
   * The change listener is added after loadViewer, so tabs added or selected during loading do not
   * trigger showTab.
   */
  public ModelViewer(LeafNodeData node, Connection dmeConn, int tabIndex) throws Exception {
    m_node = node;
    m_dmeConn = dmeConn;
    new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        String topic = ModelViewer.this.getHelpId();
        if (topic != null) {
          BrowserFrame.getCSHManager().showTopic(topic);

        }
      }
    };
    loadViewer(node, tabIndex);
    addChangeListener(new tabChangeListener());
  }

  public Connection getConnection() {
    return m_dmeConn;
  }

  /**
   * Close errors are printed and not rethrown, so removal always completes.
   */
  public void removeNotify() {
    super.removeNotify();
    if (m_dmeConn != null) {
      try {
        m_dmeConn.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  protected abstract void loadViewer(LeafNodeData node, int tabIndex)
    throws Exception;

  protected abstract void showTab(int tabIndex);

  protected String getHelpId() {
    return "dm4j_introduction_html";
  }

  class tabChangeListener implements ChangeListener {
    public void stateChanged(ChangeEvent e) {
      JTabbedPane tabPane = (JTabbedPane)e.getSource();
      showTab(tabPane.getSelectedIndex());
    }
  }

  /**
   * The viewer's connection to the DME which must be explicitly disposed.
   */
  protected Connection m_dmeConn = null;


}
