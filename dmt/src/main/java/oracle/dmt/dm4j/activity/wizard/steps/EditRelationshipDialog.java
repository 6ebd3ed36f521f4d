package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import oracle.dmt.dm4j.DM4JSimpleDialog;

/** 
 * This class wraps the Relationship details panel in a dialog.
 */

public class EditRelationshipDialog extends DM4JSimpleDialog {
    /**
     * The second title is passed through to DM4JSimpleDialog unchanged; the size is fixed at 520
     * by 500.
     */
    public EditRelationshipDialog(JFrame jFrame, JPanel dialogPanel, 
                                  String title, 
                                  String title1) {
        super(jFrame, dialogPanel, title, title1);
        setSize(520,500);
    }

    /**
     * Validates the panel before accepting the dialog.
     *
     * @param e event as default ActionEvent.
     */
    protected void okActionPerformed(ActionEvent e) {
        // The dialog panel is cast to EditRelationshipPanel, so any other panel type fails here. A
        // failed validation keeps the dialog open.
        if (!((EditRelationshipPanel)getDialogPanel()).doValidation())
            return;
        super.okActionPerformed(e);
    }

    /**
     * Handles the dialog Cancel action.
     *
     * @param e event as default ActionEvent.
     */
    protected void cancelActionPerformed(ActionEvent e) {
        super.cancelActionPerformed(e);
    }
}
