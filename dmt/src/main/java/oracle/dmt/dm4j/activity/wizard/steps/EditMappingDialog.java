/*
 * Wraps an EditMappingPanel in a 400 by 280 dialog. OK reaches the parent class handler only when
 * the panel's doValidation returns true; Cancel is passed straight to the parent class.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

import oracle.dmt.dm4j.DM4JSimpleDialog;

public class EditMappingDialog extends DM4JSimpleDialog { 

    // CONSTRUCTORS

    public EditMappingDialog(JDialog parent, JPanel panel, String title, String helpTopic)
    {
        super(parent, panel, title, helpTopic);    
        setSize(400, 280);
    }

    // OPERATIONS -- DM4JSimpleDialog overrides

    protected void okActionPerformed(ActionEvent e)
    {
      // The dialog panel must be an EditMappingPanel, or this cast fails.
      if (!((EditMappingPanel) getDialogPanel()).doValidation())
          return;
      super.okActionPerformed(e);
    }  

    protected void cancelActionPerformed(ActionEvent e)
    {
        super.cancelActionPerformed(e);
    }  

} // class EditMappingDialog
