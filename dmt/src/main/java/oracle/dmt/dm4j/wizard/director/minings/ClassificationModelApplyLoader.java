/*
 * Reads a stored classification apply task back into the wizard's step states, the reverse of what
 * the apply builder writes. The rank count and direction plus the mapped categories go into the
 * output-option state. The cost matrix becomes a target-value cost matrix source, and the target
 * category count becomes the model's prior count. validate loads four steps and synchronizes the
 * wizard against the data step.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import java.math.BigDecimal;
import java.util.Vector;

import javax.datamining.NamedObject;
import javax.datamining.supervised.classification.ClassificationApplySettings;
import javax.datamining.supervised.classification.CostMatrix;

import oracle.dmt.dm4j.datasources.TargetValueCostMatrixDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ApplyTargetValueState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationApplyOutputOptionState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationModelState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTestDataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.jdm.supervised.classification.OraClassificationModel;
import oracle.dmt.jdm.task.apply.OraDataSetApplyTask;

public class ClassificationModelApplyLoader extends ModelApplyLoader {
	public ClassificationModelApplyLoader(WizardState state, String name) {
		super(state, name);
	}

	public void buildApplyOption(ClassificationApplyOutputOptionState state)
			throws Exception {
		OraDataSetApplyTask miningTask = (OraDataSetApplyTask) getMiningTask();
		ClassificationApplySettings applySettings = (ClassificationApplySettings) getApplySettings();
		// A non-null rank count means ranked output was stored. The same count fills both the
		// top-N and bottom-N fields, and isFromTop picks which one applies.
		Integer ranks = applySettings.getRanks();
		if (ranks != null) {
			state.setTopNPredictions(applySettings.isFromTop());
			state.setNumberOfTopNPredictions(ranks.intValue());
			state.setNumberOfBottomNPredictions(ranks.intValue());
		}
		Object[] mappedCategories = applySettings.getMappedCategories();
		if ((mappedCategories != null) && (mappedCategories.length > 0)) {
			state.setSpecificPredictions(true);
			Vector vector = new Vector();
			for (int i = 0; i < mappedCategories.length; i++) {
				Object o = mappedCategories[i];
				// Numeric categories come back as BigDecimal and are truncated to Integer (2.7
				// becomes 2). Any other value is cast to String, so a different type would throw
				// ClassCastException.
				if ((o instanceof BigDecimal)) {
					BigDecimal bigDecimal = (BigDecimal) o;
					vector.add(new Integer(bigDecimal.intValue()));
				} else {
					String s = (String) o;
					vector.add(s);
				}
			}

			state.setListOfSpecificPredictionValues(vector);
		}
	}

	public void buildModel(ClassificationModelState state) throws Exception {
		OraClassificationModel selectedMiningModel = (OraClassificationModel) state
				.getSelectedMiningModel();
		if (selectedMiningModel != null) {
			// Stored as text, so a target with 3 categories gives "3". Nothing is set when no
			// model is selected.
			state.setNumberOfPriors(new StringBuffer().append(
					selectedMiningModel.getTargetCategorySet().getSize())
					.append("").toString());
		}
	}

	public void buildCostMatrix(ApplyTargetValueState state) throws Exception {
		OraDataSetApplyTask miningTask = (OraDataSetApplyTask) getMiningTask();
		ClassificationApplySettings applySettings = (ClassificationApplySettings) getApplySettings();
		// Without a cost matrix name the state is left unchanged.
		String costMatrixName = applySettings.getCostMatrixName();
		if (costMatrixName == null)
			return;
		// The name is used exactly as stored in the settings, which the builder writes in quotes.
		CostMatrix matrix = (CostMatrix) this.m_state.getJDMConnection()
				.retrieveObject(costMatrixName, NamedObject.costMatrix);

		// A loaded cost matrix switches on weighted scoring, switches off the false-positive
		// option and resets the weight to 1.0.
		state.setWeightedScoreIndicator(true);
		state.setFalsePositiveIndicator(false);
		state.setWeight("1.0");

		TargetValueCostMatrixDataSource source = new TargetValueCostMatrixDataSource(
				new Vector(matrix.getCategories()));
		source.run();
		source.setCostMatrix(matrix);
		state.setTargetValueCostMatrix(source);
	}

	/**
	 * The model, data, apply-id and apply-option steps are loaded before synchronizing so that it
	 * sees their stored values. Errors are shown in a dialog, but the returned value is the
	 * synchronize result whether or not errors were found.
	 */
	public boolean validate() throws Exception {
		Vector vector = new Vector();

		m_state.getStep(StepType.MODEL_STEP).load();
		m_state.getStep(StepType.DATA_STEP).load();
		m_state.getStep(StepType.APPLY_ID_STEP).load();
		m_state.getStep(StepType.APPLY_OPTION_STEP).load();

		ModelTestDataState dataTestState = (ModelTestDataState) m_state
				.getStep(StepType.DATA_STEP);
		boolean synchronize = m_state.synchronize(vector, dataTestState);
		if (ValidationUtil.validationsContainsErrors(vector)) {
			DialogUtilities.displayValidations(vector, null,
					m_state.getDialog());
		}
		return synchronize;
	}
}
