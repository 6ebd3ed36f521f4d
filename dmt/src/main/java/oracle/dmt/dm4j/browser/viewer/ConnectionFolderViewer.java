/*
 * Shows the current session's connection details as a read-only grid: a server heading, then
 * label/value rows for user, host, port and SID read from DM4JConnectionManager.
 */
package oracle.dmt.dm4j.browser.viewer;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;

public class ConnectionFolderViewer extends GriddedPanel {
    
    public ConnectionFolderViewer() {
      super();
      try {
        jbInit();
        // This is applied after the grid is built, so layouts are told not to shrink the panel
        // below the standard right-pane size.
        this.setMinimumSize(BrowserFrame.m_prefRightPaneSize);
      } 
      catch (Exception e) {
        // If building fails, the error is only printed and the panel keeps whatever rows were
        // already added.
        e.printStackTrace();
      }
    }
 
    private void jbInit() throws Exception {
      // Each label shares a row with its value, and row advances only after the value is placed.
      // So the server heading sits at row 1, user at 2, host at 3, port at 4, SID at 5 and the
      // trailing filler at 6.
      int row = 1;
      addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_SERVER")), 
              TOPLABELITEMINSETS, 
              row++, 1, 2, 1);
      
      addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_USER")), 
              TOPLABELITEMINSETS, row, 1);
      
      addComponent(new JLabel(DM4JConnectionManager.getUser()), 
            TOPVALUEITEMINSETS, row++, 2);

      addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_HOST")), 
            MIDLABELITEMINSETS, row, 1);

      addComponent(new JLabel(DM4JConnectionManager.getHost()), 
            MIDVALUEITEMINSETS, row++, 2);
      
      addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_PORT")), 
            MIDLABELITEMINSETS, row, 1);
      
      addComponent(new JLabel(DM4JConnectionManager.getPort()), 
            MIDVALUEITEMINSETS, row++, 2);
      
      addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_SID")), 
            MIDLABELITEMINSETS, row, 1);
      
      addComponent((new JLabel(DM4JConnectionManager.getSid())), 
            MIDVALUEITEMINSETS, row++, 2);
      
      // Add one invisible component which will make the information stick together
      addFilledComponent(new JLabel(), TOPLABELITEMINSETS, row, 1, 2, 2, GridBagConstraints.BOTH);

    }  
}
