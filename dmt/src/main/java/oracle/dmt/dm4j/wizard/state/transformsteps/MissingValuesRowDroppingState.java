package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.datasources.MissingValuesCategoricalDataSource;
import oracle.dmt.dm4j.datasources.MissingValuesDataSource;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.transformsteps.MissingValuesCategoricalStrategyPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.MissingValuesNumericalStrategyPanel;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Final settings step. It copies the transformation chosen for each attribute back into the LDS
 * data source and collects the attributes marked for dropping.
 */
public class MissingValuesRowDroppingState extends MissingValuesDataUsageState {
  Vector m_removedAttributes;

  /**
    * Default StepState Constructor.
    * @param parentWizard parent through which state of calling step can
    *  be determined.
    * @param friendlyName name given to state.
    * @param stepType type of state/step.
    */
   public MissingValuesRowDroppingState(WizardState parentWizard, String friendlyName,
         StepType stepType) {
      super(parentWizard, friendlyName, stepType);
   }

	/**
	 * Return a reference to the DataUsageState to gather information about the
   * data to build a model on.
	 *
	 */
	public MissingValuesDataUsageState getMissingValuesDataUsageState() {
      // This comes from the parent wizard's data-usage step, not from this instance, because the
      // models are held there.
      WizardState parentState = getparentWizardState();
      MissingValuesDataUsageState dataUsageState = (MissingValuesDataUsageState)
            parentState.getStep(StepType.DATA_USAGE_STEP);

      return dataUsageState;
   }

	/**
	* Validates information on the panel.  Called when the next button is pressed.
	* @throws Exception any errors found during validation and
	*             subsequent retrieval from database.
	*/
	public void validate( Vector aoErrors )	throws Exception	{
		// The state becomes VALIDATED only when no errors are present; otherwise it is left
		// unchanged.
		if(aoErrors.isEmpty()){

	}
	/**
	* If there are no errors update the state so the next button can be enabled
	*/
		if (!ValidationUtil.validationsContainsErrors( aoErrors	)) setState( StepStateType.VALIDATED );
	}

   /**
    * Retrieve whether user has supplied all required and valid state data.<br><br>
    *
    * @param validationErrors vector used to return any validation errors.
    * @throws Exception any errors found during validation and
    *             subsequent retrieval from database.
    * @return true if all required data supplied and valid.
    */
   public boolean postValidate(Vector validationErrors) throws Exception {
      return true;
   }

   /**
    * The Drop Rows ticks start cleared also when the step is loaded without its page, as when the
    * wizard runs for an activity or finishes before this page.
    */
   public void load() {
     refresh();
   }

   public void refresh() {
     // Propogate changes down to LDS Data Source.
     MissingValuesDataUsageState dataUsageState =
           getMissingValuesDataUsageState();
     MissingValuesDataSource  numericModel = (MissingValuesDataSource)
                    dataUsageState.getNumericModel();
     MissingValuesCategoricalDataSource categoricModel =
        (MissingValuesCategoricalDataSource) dataUsageState.getCategoricModel();

     int numRows = getLDSDataSource().getRowCount();
     // The list is rebuilt on every refresh, so an attribute that is no longer marked for dropping
     // falls out of it.
     m_removedAttributes = new Vector();

     for (int row = 0; row < numRows; row++) {

       // Every row is first reset to false in column 0 and to NONE in column 14. An attribute with
       // no matching model row keeps NONE.
       getLDSDataSource().setData(LDSDataSource.INCLUDE,
                                  row,
                                  new Boolean(false));
       getLDSDataSource().setData(14,
                                  row,
                                  MissingValuesNumericalStrategyPanel.NONE);

       String miningType = getLDSDataSource().getMiningType(row);
       // Only "numerical" (in any case) is looked up in the numeric model. Every other mining type
       // is looked up in the categorical model.
       if (miningType.equalsIgnoreCase("numerical")) {
         for(int i = 0; i < numericModel.getRowCount(); i++) {
           // Names are matched ignoring case. When several model rows match, the last one's
           // transformation wins, and each match marked YES adds the name again.
           if (getLDSDataSource().getAttributeName(row).equalsIgnoreCase(numericModel.getAttributeName(i))) {
             getLDSDataSource().setData(14,
                                        row,
                                        numericModel.getTransformation(i));

             String dropVal = numericModel.getDropAttribute(i);
             if (dropVal != null && dropVal.equalsIgnoreCase(MissingValuesNumericalStrategyPanel.YES)) {
              m_removedAttributes.add(getLDSDataSource().getAttributeName(row));
             }
           }
         }
       }
       else {
         for(int i = 0; i < categoricModel.getRowCount(); i++) {
           if (getLDSDataSource().getAttributeName(row).equalsIgnoreCase(categoricModel.getAttributeName(i))) {
             getLDSDataSource().setData(14,
                                        row,
                                        categoricModel.getTransformation(i));

             String dropVal = categoricModel.getDropAttribute(i);
             if (dropVal != null && dropVal.equalsIgnoreCase(MissingValuesCategoricalStrategyPanel.YES)) {
              m_removedAttributes.add(getLDSDataSource().getAttributeName(row));
             }
           }
         }
       }
     }
     // After a refresh the step is DIRTY until validated again.
     setState(StepStateType.DIRTY);
     return;
   }

   public Vector getRemovedAttributes() {
      // This is null until refresh has run.
      return m_removedAttributes;
   }
}
