package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.SwingUtilities;

import oracle.bali.ewt.table.SpreadTable;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.datasources.SummarizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * Modal dialog for the preferences of the data summarization viewer: how the selected columns of
 * its table are binned.
 */
public class DataSummarizarionPreferencesDialog extends DM4JDialog
{
  /**
   * Every preferences dialog gets this fixed 460 by 300 size.
   */
  static int WIDTH  = 460;
  static int HEIGHT = 300;

  private DataSummarizarionPreferencesPanel m_panel;

  /**
   * @param owner the viewer the dialog is opened from; its frame owns the dialog
   */
  public DataSummarizarionPreferencesDialog(Component owner, SummarizeDataSource model,
                                            SpreadTable spreadTable) throws Exception
  {
    // frameOf is static, so it can run before the call to this(...).
    this(frameOf(owner), ResourceUtilities.getUILabel("DATA_SUMMARIZATION_PREFERENCES_DIALOG_TITLE"), 7);
    m_panel = new DataSummarizarionPreferencesPanel(this, model, spreadTable);
    // The dialog is shown from inside the constructor.
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT),
                                  "dm4j_data_summarization_preferences_html");
  }

  public DataSummarizarionPreferencesDialog(Frame owner, String title, int mode)
  {
    super(owner, title, mode);
  }

  private static Frame frameOf(Component owner)
  {
    if (owner instanceof Frame)
      return (Frame)owner;
    Frame frame = (owner == null) ? null : (Frame)SwingUtilities.getAncestorOfClass(Frame.class, owner);
    // A null owner, or an owner with no Frame among its ancestors, gets the main browser frame as
    // owner.
    return (frame != null) ? frame : BrowserFrame.getMainFrame();
  }
}
