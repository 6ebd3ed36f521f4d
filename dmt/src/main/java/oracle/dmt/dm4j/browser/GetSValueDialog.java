/*
 * Wraps a GetSValuePanel in a small centered dialog that closes on OK only after the panel's own
 * validation passes; cancel keeps the base behavior.
 */
package oracle.dmt.dm4j.browser;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

import oracle.bali.ewt.util.WindowUtils;
import oracle.dmt.dm4j.DM4JSimpleDialog;

public class GetSValueDialog extends DM4JSimpleDialog
{

    //============> Public constructors
    public GetSValueDialog(JDialog dialog, JPanel panel, String title, 
                           String helpFile)
    {
        super(dialog,panel,title, helpFile);
        setSize(250, 150);
        // Centering comes after setSize so the window is placed using its final dimensions.
        WindowUtils.centerWindow(this);
    }

    //============> Overriden DM4JSimpleDialog methods
    protected void okActionPerformed(ActionEvent e) 
    {
        GetSValuePanel dp = (GetSValuePanel)getDialogPanel();
        // A failed check returns early, keeping the dialog open so the user can correct the value.
        if ( !dp.doValidation() ) return;
        
        super.okActionPerformed(e);
    }

    protected void cancelActionPerformed(ActionEvent e) 
    {
        super.cancelActionPerformed(e);
    }
}
