package oracle.dmt.dm4j.wizard.steps.commonsteps;

import java.awt.Dimension;

import javax.swing.JDialog;

import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;

/**
 * The dialog in which the user maps the columns of data with several records per case: the
 * sequence ID, the attribute name and the value columns. The dialog is shown when it is created;
 * its panel keeps or rolls back the edits on OK or Cancel.
 */
public class MRCFormatDialog extends DM4JDialog
{
  private static final int WIDTH  = 480;
  private static final int HEIGHT = 380;

  public MRCFormatDialog(JDialog parent, MultiRecordCaseData state) throws Exception
  {
    // Defaults to offering every data type, not only the ones transactional data allows.
    this(parent, state, false);
  }

  /**
   * @param restrictTxnDataTypes true to offer only the data types transactional data allows
   */
  public MRCFormatDialog(JDialog parent, MultiRecordCaseData state, boolean restrictTxnDataTypes)
    throws Exception
  {
    super(parent, ResourceUtilities.getUILabel("MRC_FORMAT_DIALOG_TITLE"), 7);
    MRCFormatPanel panel = new MRCFormatPanel(this, state, restrictTxnDataTypes);
    // The dialog is displayed from inside its constructor, so the panel must be complete before
    // this call.
    DialogUtilities.displayDialog(this, panel, new Dimension(WIDTH, HEIGHT), "dm4j_wizard_mrc_format_html");
  }
}
