/*
 * Wraps a ChooseApplyTablePanel in a dialog. On OK it checks the panel's tree selection and stores
 * the chosen table. It then runs a task under a ProgressBar that opens a database connection,
 * loads the table's column details through TableColumnsDataSource, and closes the connection,
 * before the inherited OK handling continues.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.event.ActionEvent;
import java.sql.Connection;

import javax.swing.JFrame;
import javax.swing.JPanel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JSimpleDialog;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.TableColumnsDataSource;

/** This class implements a simple dialog around a <code>ChooseApplyTablePanel</code>.
 * It lets the user choose the apply table and loads its column details.
 *
 */
public class ChooseApplyTableDialog extends DM4JSimpleDialog{
    private ProgressBar _progress = null;
    private Table _selection;

    public ChooseApplyTableDialog(JFrame parent,JPanel panel, String title, String desc){
        super(parent,panel,title,desc);
        
        setSize(300,300);
        this._selection=null;
    }

    protected void okActionPerformed(ActionEvent e) {
        ChooseApplyTablePanel cap= (ChooseApplyTablePanel)this.getDialogPanel();
        
        // With no valid table node selected, the method returns before the progress task and
        // before super.okActionPerformed, so the inherited OK handling is skipped.
        if(!cap.doValidation()) {
            return;
        }
        
        _selection = cap.getSelectedTable();
        
	/* A runnable for progress bar*/
		final Runnable applytableselection = new Runnable() {
			public void run() {
                Object source=null;
                // Let the progress know we might cancel if requested.
				Connection con = null;
				try {
					// Checking for cancel before getConnection avoids opening a connection that
					// would go unused; this early return still runs the finally block, but it
					// skips setDoneStatus.
					if(_progress.hasUserCancelled())
						return;
					con = DM4JConnectionManager.getDbConnection();
					
					_progress.updateProgress("Geting Table Details","Table: "+_selection.getFullName());

                    TableColumnsDataSource ds = new TableColumnsDataSource(con,_selection);
                    ds.setIgnoreNested(false);
                    // The connection is closed in the finally block below.
                    ds.setAutoclose(false);
                    ds.run();
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
				finally {
					if(con!=null) {
						try {con.close();}
						catch(Exception excon){}
					}
				}
				// Reached whether the load succeeded or threw, since exceptions are only printed.
				_progress.setDoneStatus();
			}
		};
		
		// _progress must be assigned before start, because the runnable reads it.
		_progress = new ProgressBar(this, "Getting Table Details", applytableselection, true);
		_progress.start("Getting Table Details", "");

        super.okActionPerformed(e);
    }

    protected void cancelActionPerformed(ActionEvent e) {
        super.cancelActionPerformed(e);
    }

    /**
     * Asks the panel directly instead of returning the stored _selection.
     */
    public Table getSelectedTable(){
        return ((ChooseApplyTablePanel)this.getDialogPanel()).getSelectedTable();
    }
}
