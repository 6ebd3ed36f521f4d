package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;

import oracle.dmt.dm4j.activity.steps.ODMrTextStepOptions;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;

/**
 * Options of a text step: the text engine preferences of the context index and the settings of
 * the term extraction. The ODMrTextPanel it shows writes the options on OK and puts them back on
 * Cancel; a step that has run gets no Restore button.
 */
public class ODMrTextDialog extends DM4JDialog
{
  private static final int BUTTONS = 7;

  private ODMrTextPanel m_panel;

  public ODMrTextDialog(DM4JDialog parent, ODMrTextStepOptions options, boolean isComplete)
    throws Exception
  {
    super(parent, AbstractActivityOptionsDialog.label("OPTION_TEXT_DLG_TITLE"), BUTTONS);
    // The panel adds its Restore button and the OK/Cancel listener to this dialog in its
    // constructor, so it has to exist before displayDialog runs.
    m_panel = new ODMrTextPanel(this, options, isComplete);
    DialogUtilities.displayDialog(this, m_panel, new Dimension(560, 520),
                                  "dm4j_mining_activity_options_html");
  }
}
