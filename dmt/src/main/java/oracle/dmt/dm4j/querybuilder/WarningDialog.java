package oracle.dmt.dm4j.querybuilder;

import java.awt.Dimension;
import java.awt.Frame;

import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * Modal dialog warning that the query of the query builder is not saved; OK asks to save it,
 * which the state tells afterwards.
 */
public class WarningDialog extends DM4JDialog {

    static int WIDTH  = 400;
    static int HEIGHT = 200;

    private WarningPanel m_panel;

    public WarningDialog(Frame owner, WarningState state) throws Exception {
        this(owner, ResourceUtilities.getUILabel("CREATE_VIEW_WARNING_DIALOG"), 7);
        // The panel is built only after the delegated constructor runs, because it needs this
        // dialog and must exist before it is displayed.
        m_panel = new WarningPanel(this, state);
        DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT),
                                      "dm4j_createviewbuilder_html");
    }

    public WarningDialog(Frame owner, String title, int mode) {
        super(owner, title, mode);
    }
}
