package oracle.dmt.dm4j.querybuilder;

import java.awt.Dimension;
import java.awt.Frame;

import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * Modal dialog asking for the name and comment of the view the query of the query builder is
 * saved as. The constructor shows the dialog; the state tells afterwards what was entered.
 */
public class CreateViewDialog extends DM4JDialog {

    /**
     * The default dialog size in pixels, passed to displayDialog.
     */
    static int WIDTH  = 450;
    static int HEIGHT = 360;

    private CreateViewPanel m_panel;

    public CreateViewDialog(Frame owner, CreateViewState state) throws Exception {
        this(owner, ResourceUtilities.getUILabel("CREATE_VIEW_SAVE_DIALOG"), 7);
        // The panel needs the dialog as its parent, so it is built after the dialog itself.
        m_panel = new CreateViewPanel(this, state);
        // The dialog is shown here, so the caller reads the entered values from the state after
        // the constructor returns.
        DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT),
                                      "dm4j_createviewbuilder_html");
    }

    public CreateViewDialog(Frame owner, String title, int mode) {
        super(owner, title, mode);
    }
}
