/*
 * Shows one status line, taken from the constructor, at the top-left of an otherwise empty grid
 * panel that asks for no space of its own.
 */
package oracle.dmt.dm4j.browser.viewer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

import oracle.dmt.dm4j.browser.GriddedPanel;

/**
 * This panel is used in the main client frame to show status when no object is
 * selected in the Navigator Tree.
 */

public class EmptySelectionPanel extends GriddedPanel {
        
        JLabel lblStatus       = new JLabel();
        JLabel lblInstructions = new JLabel( "" );
        
        public EmptySelectionPanel( String status ) {
                super();
                try {
                        lblStatus.setText( status );

                        jbInit();
                        
                } catch( Exception e ) {
                        // A failure in jbInit is only printed, so the status text may already be
                        // set while the layout is left incomplete.
                        e.printStackTrace();
                }
        }

        private void jbInit() throws Exception {
                addComponent( lblStatus,
                                        GriddedPanel.TOPLABELITEMINSETS,
                                        0, 0,
                                        1, 1,
                                        GridBagConstraints.NORTHWEST, 
                                        GridBagConstraints.HORIZONTAL );

                // This blank label sits below the status line and fills in both directions, taking
                // the spare room so the status stays pinned to the top.
                addComponent( new JLabel(),
                                        GriddedPanel.TOPLABELITEMINSETS,
                                        1, 0,
                                        2, 2,
                                        GridBagConstraints.NORTHWEST, 
                                        GridBagConstraints.BOTH );
                                        
                // A zero preferred size keeps this placeholder from widening or heightening the
                // container that holds it.
                this.setPreferredSize(new Dimension(0,0));
        }
}
