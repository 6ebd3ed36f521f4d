package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.XnlAttrListDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.FilterXnlSettingsStateError;

/**
 * Wizard step that loads the candidate attributes from the table chosen in the data step and holds
 * the user's selection of them.
 */
public class FilterXnlAttrListState extends WizardStepState
{
  /**
   * Stays null until a load() completes without error or cancellation.
   */
  private ArrayList m_attrList = null;
  /**
   * Null until setSelectedAttributes() is called; validate() treats null like an empty selection.
   */
  private Object[] m_selectedAttrs = null;

  /*************************************************************************/
  /*                           Constructor                                 */
  /*************************************************************************/
  /**
   * Creates a new FilterXnlAttrListState instance
   * @param parent Wizard State for the Filter Extreme Values step
   * @param name Name of step
   * @param type Step type
   */
  public FilterXnlAttrListState( WizardState parent, String name, StepType type )
  {
    super( parent, name, type );
  }


  /*************************************************************************/
  /* WizardStepState methods                                               */
  /*************************************************************************/
  /**
   * Validate data in the FilterXNLAttrState
   * @throws Exception on errors.
   */
  public void validate( Vector validations ) throws Exception
  {
    Object[] selected = m_selectedAttrs;
    // At least two attributes must be chosen; null, empty or a single entry all add the same
    // FILTER_XNL_MIN_ATTRIBUTES error.
    if ( selected == null || selected.length < 2 )
    {
      String lblMinimumAttributes =
        ResourceUtilities.getstateExceptionMessage( "FILTER_XNL_MIN_ATTRIBUTES");
      StateValidation err =
        new StateValidation(
          FilterXnlSettingsStateError.FILTER_XNL_MIN_ATTRIBUTES, lblMinimumAttributes, null );

      validations.add( err );
    }

    // The state is decided by the whole vector, so entries already in it when this method was
    // called also force DIRTY.
    if ( ! ValidationUtil.validationsContainsErrors( validations ) )
    {
      setState( StepStateType.VALIDATED );
    }
    else
    {
      setState( StepStateType.DIRTY );
    }

  }


  /**
   * Does nothing; there is no dynamic state to refresh.
   * @throws Exception on errors.
   */
  public void refresh() throws Exception
  {
  }


  /**
   * Reads the data from the database and populates lists in the wizard controller
   * @throws Exception on errors.
   */
  public void load() throws Exception
  {
    Connection dbConn = null;
    MultiRecordCaseData serviceState =  (MultiRecordCaseData)
    getparentWizardState().getStep( StepType.DATA_STEP );

    // With no table selected nothing is read, no connection is opened and the step state is left
    // as it was.
    if ( serviceState.getSelectedTableName() != null )
    {
      try
      {
        dbConn = DM4JConnectionManager.getDbConnection();
    
        XnlAttrListDataSource dataSrc =
          new XnlAttrListDataSource( dbConn,
                                     serviceState.getSelectedSchemaName(),
                                     serviceState.getSelectedTableName(),
                                     serviceState.getSequenceIDMapping(),
                                     serviceState.getAttributeNameMapping(),
                                     serviceState.getValueMapping() );

        ProgressBar progress = new ProgressBar( BrowserFrame.getMainFrame(), 
                                                ResourceUtilities.getUILabel("ATTRIBUTE_VALUE_COUNT_DIALOG_TITLE"),
                                                 dataSrc, true );

        dataSrc.setProgressBar( progress );

        String waitMsg = ResourceUtilities.getUILabel("ATTRIBUTE_CASES_DIALOG_TITLE");
        progress.start( waitMsg, "" );
      
        // A data source exception takes precedence over a user cancel; in both cases m_attrList
        // keeps whatever it held before.
        if ( dataSrc.getException() != null )
        {
          setState( StepStateType.DIRTY );
          // The parent wizard receives the exception; this method does not rethrow it.
          getparentWizardState().doAbortCancel( dataSrc.getException() );
        }
        else if ( progress.hasUserCancelled() )
        {
          setState( StepStateType.DIRTY );
        }
        else
        {
          m_attrList = dataSrc.getAttributeList();
        }
      }
      finally
      {
        // Closing in finally releases the connection even when the data source or progress bar
        // throws; close failures are only printed, so they never replace the original exception.
        if ( dbConn != null )
        {
          try
          {
            dbConn.close();
          }
          catch ( Exception e )
          {
            e.printStackTrace();
          }
        }
      }
    }
  }
  
  /**
   * Returns the attribute list
   * @return the attribute list
   */
  public ArrayList getAttributeList()
  {
    return m_attrList;
  }

  /*************************************************************************/
  /*                           Setters                                     */
  /*************************************************************************/
  /**
   * Sets the selected attributes and sets the state of this step
   * to LOADED
   * @param attrs the selected fields as an array
   */
  public void setSelectedAttributes( Object[] attrs )
  {
    // The array is kept as passed, so later changes by the caller show up here.
    m_selectedAttrs = attrs;
    
    // Any new selection sends the step back to LOADED, so it must be validated again.
    setState( StepStateType.LOADED );
  }

  /*************************************************************************/
  /*                           Getters                                     */
  /*************************************************************************/
  /**
   * Returns the selected Attributes
   * @return the selected Attributes
   */
  public Object[] getSelectedAttributes()
  {
    return m_selectedAttrs;
  }

}
