package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.AllDBColumnsDataSource;
import oracle.dmt.dm4j.datasources.TextLDSDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
* Manage Text_Table or Text_View state switch the table or view
* Also uses the TextLDSDataSource
*/

public class TextDataState extends DataState {
	
    /**
     * LDS data source for the selected table or view.
     */
    protected TextLDSDataSource m_ldsDataSource;
    
    /**
      * AllDBColumnsDataSource holds all attributes of a table or view Text data
      */
    private AllDBColumnsDataSource m_ds = null;
    
    /**
     * to determine whether to display a progress bar or keep it hidden
     */
    private boolean m_isActivity = false;
    
    /**
     * Accepted data Type for Text_wizard.
     * Here, 
     * 		BFILE may contain text datatype.
     * 		Also, any table may contain text datatype.
     */
    
    String[] allowableTextDataTypes = {"VARCHAR2", "CHAR", "BFILE", "XMLTYPE","LONG","RAW", "LONG RAW","BLOB","CLOB"};
    
    /**
     * Parameterized constructor
     * 
     * @param parent The parent WizardState
     * @param name The step name
     * @param wst The step type
     */
    public TextDataState(WizardState parent, String name, StepType wst) 
    {
        super(parent, name, wst);
        // m_isActivity is passed to ProgressBar and makes postValidate and getLDSDataSource block
        // until loading finishes.
        if ( parent.getBrowserContext().getLaunchPoint().
                equals(LaunchPoint.ACTIVITY_GUIDE) )
        {
            this.m_isActivity = true;

        }
        else
        {
            this.m_isActivity = false;
        }
    }
    
    
    /**
     * Refresh data from database.
     * Set progress bar description texts and status to not done.
     * Also set the visibility of the progress bar then reload data
     * which should trigger caching events.
     * 
     * @param reasons Error and warning messages
     * 
     */
    public boolean postValidate(Vector reasons) throws Exception
    {
        Connection conn = null;
        boolean success = true;
        
        try
        {
            conn = DM4JConnectionManager.getDbConnection();
            // A new model is built on every postValidate, replacing any cached one, so getModel
            // afterwards reflects the currently selected table.
            m_ds = new AllDBColumnsDataSource(conn, 
                    getSelectedSchemaName(), getSelectedTableName());
			// keep only REQUIRED datatypes 
			m_ds.setAcceptableDataTypes(allowableTextDataTypes,
									    true);

            // create a ProgressBar and start it
            ProgressBar pb = new ProgressBar(
                    BrowserFrame.getMainFrame(),
                    ResourceUtilities.getUILabel("GETTING_ATTRS_DIALOG_TITLE"),
                    m_ds,
                    true, 
                    this.m_isActivity);
            m_ds.setProgressBar(pb);
            pb.start(ResourceUtilities.getUILabel("GETTING_ATTRS_DIALOG_TITLE"), "");

            // Only the activity-guide path blocks here before the exception and cancel checks
            // below.
            if ( this.m_isActivity )
            {
                 pb.waitUntilDone();
            }
            // A load failure dirties the step, returns false and aborts the wizard. A user cancel
            // only dirties the step and returns false, without aborting.
            if (m_ds.getException()!=null)
            {
                this.setState(
                        StepStateType.DIRTY);
                success = false;
                this.getparentWizardState().doAbortCancel(
                        m_ds.getException());
            }
            else if(pb.hasUserCancelled())
            {
                this.setState(StepStateType.DIRTY);
                success = false;
            }
        }
        finally
        {
            // The connection is closed on every path. There is no catch, so exceptions from the
            // load still reach the caller after this runs.
            if ( conn != null )
            {
                try { conn.close(); conn = null; } catch(Exception ex) { ex.printStackTrace(); }
            }
        }
        // True unless the load failed or the user cancelled.
        return success;
    }
    
    /**
     * Retrieve the table or view data source for this wizard.
     * An AllDBColumnsDataSource is constructed if null
     * 
     * @return The data source for displaying the table or view attributes
     */
    public AllDBColumnsDataSource getModel()
    {
        Connection conn = null;

        // The model is built once and cached until postValidate or setAllDBColumnsDataSource
        // replaces it. This path never waits for the progress bar.
        if ( m_ds == null )
        {
            try
            {
                conn = DM4JConnectionManager.getDbConnection();
                m_ds = new AllDBColumnsDataSource(conn, 
                        getSelectedSchemaName(), getSelectedTableName());
				// keep only REQUIRED datatypes 
				m_ds.setAcceptableDataTypes(allowableTextDataTypes,
											true);

                // create a ProgressBar and start it 
                ProgressBar pb = new ProgressBar(
                        BrowserFrame.getMainFrame(),
                        ResourceUtilities.getUILabel("GETTING_ATTRS_DIALOG_TITLE"),
                        m_ds,
                        true);
                m_ds.setProgressBar(pb);
                pb.start(ResourceUtilities.getUILabel("GETTING_ATTRS_DIALOG_TITLE"), "");

                if (m_ds.getException()!=null)
                {
                    this.setState(
                            StepStateType.DIRTY);
                    this.getparentWizardState().doAbortCancel(
                            m_ds.getException());
                }
                else if(pb.hasUserCancelled())
                {
                    this.setState(StepStateType.DIRTY);
                }
            }
            catch ( Exception ex )
            {
                // Exceptions are printed, not rethrown, so m_ds may be returned null or only
                // partly loaded.
                ex.printStackTrace();
            }
            finally
            {
                if ( conn != null )
                {
                    try { conn.close(); conn = null; } catch(Exception ex) { ex.printStackTrace(); }
                }
            }
        }

        return m_ds;
    }
    
    /**
     * Set the table or view model data for this step.
     * 
     * @param ds The table or view model data
     */
    public void setAllDBColumnsDataSource(AllDBColumnsDataSource ds)
    {
    	m_ds = ds;
    }


    /**
     * Validates the Data step.
     * First Calls parent class validate method to ensure the data step
     * has been visited first and that none of the parent steps are DIRTY.
     * This Validation validates the selected table or view only.
     * Validation that a sub class may require is done in its own validate
     * method that overrides this one.
     * 
     * @param failures  A vector of validation failures.
     *
     * @exception Exception indicates invalid data somewhere
     */
    public void validate(Vector failures)
    throws Exception
    {
        //first, validate inherited step
        super.validate(failures);

        if ( ! ValidationUtil.validationsContainsErrors(failures) )
        {
            // at this point the table or view is ok
            this.setState(StepStateType.VALIDATED);
        }
        else
        {
            // Any error in the list sets DIRTY, including errors added before this step validated.
            this.setState(StepStateType.DIRTY);
        }
    }
    
    /**
     * Creates the LDS data source model for the selected table or view.
     * 
     * @return TextLDSDataSource
     */
    public TextLDSDataSource getLDSDataSource() 
    {
        
        // Once built, the LDS model is reused. Only setLDSDataSource replaces it, so a different
        // table selection does not rebuild it here.
        if (m_ldsDataSource == null)
        {
            Connection conn = null;
            
            try
            {
                conn = DM4JConnectionManager.getDbConnection();
        
                m_ldsDataSource = new TextLDSDataSource(
                        conn, 
                        this,
                        getSelectedSchemaName(),
                        getSelectedTableName(),
                        true, true);

                // create a ProgressBar and start it
                ProgressBar pb = new ProgressBar(
                        BrowserFrame.getMainFrame(),
                        ResourceUtilities.getUILabel("GETTING_ATTRS_DIALOG_TITLE"),
                        m_ldsDataSource,
                        true, 
                        this.m_isActivity);
                m_ldsDataSource.setProgressBar(pb);

                pb.start(ResourceUtilities.getUILabel("GETTING_ATTRS_DIALOG_TITLE"), "");

                if ( this.m_isActivity )
                {
                     pb.waitUntilDone();
                }

            }
            catch (Exception ex)
            {
                // Exceptions are printed, not rethrown; if construction failed, null is returned.
                ex.printStackTrace();
            }
            finally 
            {
                if ( conn != null )
                {
                    try { conn.close(); conn = null; } catch(Exception ex) { ex.printStackTrace(); }
                }
            }
        }
        
        return m_ldsDataSource;
    }

    /**
     * sets the ldsDataSource model
     * @param ds
     */
    public void setLDSDataSource(TextLDSDataSource ds)
    {
    	this.m_ldsDataSource = ds;
    }
    
    
    /**
    * @param bin passed on to the LDS data source
    * @return Vector holds ineligible Text sequence attributes or transfer attributes
    */
    public Vector getInEligibleTextSequenceAttributes( boolean bin )
    {
        // This may trigger the lazy database load in getLDSDataSource.
        TextLDSDataSource lds = getLDSDataSource();
        if ( lds == null )
        {
            return new Vector();
        }
        return lds.getInEligibleTextSequenceAttributes(bin);
    }

}
