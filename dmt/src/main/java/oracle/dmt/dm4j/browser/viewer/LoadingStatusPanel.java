/*
 * Panel holding a single loading message, padded by empty labels in a grid layout.
 */
package oracle.dmt.dm4j.browser.viewer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.GriddedPanel;

/**
 * Placeholder panel that shows a loading message.
 */
public class LoadingStatusPanel extends GriddedPanel {

  /**
   * A failure while building the layout is printed, leaving the panel partly filled.
   */
  public LoadingStatusPanel() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // Vertically center this panel
    addFilledComponent(
                       new JLabel(),
                       GriddedPanel.TOPLABELITEMINSETS,
                       0, 0, 4, 1, GridBagConstraints.HORIZONTAL);
    addFilledComponent(
                       new JLabel(),
                       GriddedPanel.TOPLABELITEMINSETS,
                       1, 0, 1, 1, GridBagConstraints.HORIZONTAL);
    addFilledComponent(
                       new JLabel( DM4JResourceUtilities.getUIString("COMMON_LOADING")),
                       GriddedPanel.TOPLABELITEMINSETS,
                       1, 1, 2, 1, GridBagConstraints.HORIZONTAL);

    // The last empty filler stretches both ways and takes up the leftover space.
    addFilledComponent(
                       new JLabel(),
                       GriddedPanel.TOPLABELITEMINSETS,
                       2, 0, 4, 3, GridBagConstraints.BOTH);
    // A zero preferred size keeps this placeholder from making the enclosing layout ask for extra
    // room.
    setPreferredSize(new Dimension(0, 0));

  }

}
