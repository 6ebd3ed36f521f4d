/*
 * Wizard state for a text task whose finish runs a TextDirector behind a progress dialog and, on
 * success, marks the wizard finished and looks up the new task by name in the main frame's active
 * tasks table.
 */
package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.wizard.director.transforms.TextDirector;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

public class TextState extends TransformWizardState
{
    /**
     * Typed as TextDirector so finish can call its progress, exception and cleanup methods
     * directly.
     */
    protected TextDirector  m_director;

    protected StringBuffer  m_newTaskName = new StringBuffer(30);

    /**
     * Default constructor; creates the director for this wizard.
     */
    public TextState(BrowserContext context, Connection connection)
    {
        super(context, connection);

        m_director = new TextDirector(this);
    }


    public void setNewTaskName(String taskName)
    {
        m_newTaskName.setLength(0);
        m_newTaskName.append(taskName);
    }

    public void finish(Vector stepArguments)
    throws Exception
    {
        try
        {

            ProgressBar progressBar = new ProgressBar(BrowserFrame.getMainFrame(), ResourceUtilities.getUILabel("MODEL_BUILD_DIALOG_TITLE"), m_director, true);

            // The director is given the progress bar before construct runs and before the bar
            // starts.
            m_director.setProgressBar(progressBar);

            m_director.construct();

            progressBar.start(ResourceUtilities.getUILabel("MODEL_BUILD_UPPER_DESC"), null);

            // A director exception takes priority over a user cancel; only when neither occurred
            // is the wizard marked finished.
            if (m_director.getException() != null )
                doAbortCancel(m_director.getException());
            else if (progressBar.hasUserCancelled())
                m_director.cleanUp();
            else
            {
                setWizardFinished();

                BrowserFrame.getMainFrame().getActiveTasksTable().findTask(m_newTaskName.toString());
            }
        }
        finally
        {
            // The director is cleared on every path, including when an exception leaves this
            // method.
            if (m_director != null)
                m_director.clear();
        }
    }

    public TextDirector getTextDirector()
    { return m_director; }


}
