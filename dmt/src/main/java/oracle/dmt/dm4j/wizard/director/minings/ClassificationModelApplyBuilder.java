/*
 * Builds the JDM classification apply settings for the wizard from its step states. construct
 * obtains the apply-settings, cost-matrix and category-set factories, so it must run before
 * createApplySettings. createApplySettings copies the chosen cost matrix under the finish step's
 * name and points the settings at that copy. The two mapping methods then add ranked output
 * columns and per-category output columns. Cost columns appear only if createApplySettings saved a
 * matrix earlier, and cleanUp removes that copy when the task is cancelable.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import java.util.HashMap;

import javax.datamining.NamedObject;
import javax.datamining.data.CategorySetFactory;
import javax.datamining.supervised.classification.ClassificationApplyContent;
import javax.datamining.supervised.classification.ClassificationApplySettings;
import javax.datamining.supervised.classification.ClassificationApplySettingsFactory;
import javax.datamining.supervised.classification.CostMatrix;
import javax.datamining.supervised.classification.CostMatrixFactory;
import javax.datamining.task.apply.ApplySettings;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ApplyCostMatrixState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ApplyTargetValueState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationApplyOutputOptionState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationModelState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelState;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class ClassificationModelApplyBuilder extends ModelApplyBuilder {
	/**
	 * Column prefixes: each is joined with "_" and a category label, or used as a "Top_i_" suffix.
	 * For example, a category labelled Yes gets the quoted column "PROB_Yes".
	 */
	public static String COST_COLUMN_NAME = "COST";

	public static String PROBABILITY_COLUMN_NAME = "PROB";

	public static String RULEID_COLUMN_NAME = "RULE_ID";

	public static String NODEID_COLUMN_NAME = "NODE";

	private ClassificationApplySettingsFactory m_applySettingsFactory = null;

	private CostMatrixFactory m_costMatrixFactory = null;

	private CategorySetFactory m_catSetFactory = null;

	/**
	 * Name of the cost matrix copy saved by createApplySettings, stored unquoted. When it is
	 * non-null, cleanUp has a matrix to remove and addApplyTargetProbabilityItem adds cost
	 * columns.
	 */
	private String m_costMatrixName = null;

	public ClassificationModelApplyBuilder(WizardState state) throws Exception {
		super(state);
	}

	/**
	 * The superclass setup runs first because the factories are fetched through the state's JDM
	 * connection. Each factory is looked up by the fully qualified JDM interface name.
	 */
	public void construct() throws Exception {
		super.construct();
		m_applySettingsFactory = (ClassificationApplySettingsFactory) m_state
				.getJDMConnection().getFactory(
						"javax.datamining.supervised.classification.ClassificationApplySettings");
		m_costMatrixFactory = (CostMatrixFactory) m_state.getJDMConnection()
				.getFactory("javax.datamining.supervised.classification.CostMatrix");
		m_catSetFactory = (CategorySetFactory) m_state.getJDMConnection()
				.getFactory("javax.datamining.data.CategorySet");
	}

	/**
	 * Removes the saved cost matrix copy by its quoted name, the same form the settings reference.
	 * A failed removal is swallowed so that super.cleanUp still runs.
	 */
	public void cleanUp() {
		if (!m_isCancelable) {
			return;
		}
		try {
			if (m_costMatrixName != null) {
				m_state.getJDMConnection().removeObject(
						"\"" + m_costMatrixName + "\"", NamedObject.costMatrix);
			}
		} catch (Exception e) {
			;
		}
		super.cleanUp();
	}

	protected ApplySettings createApplySettings() throws Exception {
		ClassificationModelState modelStep = (ClassificationModelState) m_state
				.getStep(StepType.MODEL_STEP);
		FinishState finishStep = (FinishState) m_state
				.getStep(StepType.FINISH_STEP);

		ClassificationApplySettings settings = m_applySettingsFactory.create();
		// The target value step is read here through the ApplyCostMatrixState type.
		ApplyCostMatrixState targetStep = (ApplyCostMatrixState) m_state
				.getStep(StepType.TARGET_VALUE_STEP);

		// A null name leaves the settings without a cost matrix. Otherwise the matrix is loaded
		// under its load-adjusted name and saved again, overwriting, under the finish step's
		// save-adjusted name. The settings then reference that new copy in quotes.
		String costMatrixName = targetStep.getCostMatrixName();
		if (costMatrixName != null) {
			CostMatrix matrix = (CostMatrix) m_state.getJDMConnection()
					.retrieveObject(DMEMetadata.fixObjectNameWhenLoad(costMatrixName),
							NamedObject.costMatrix);
			m_costMatrixName = DMEMetadata.fixObjectNameWhenSave(finishStep
					.getCostMatrixName());
			m_state.getJDMConnection()
					.saveObject(m_costMatrixName, matrix, true);
			settings.setCostMatrixName("\"" + m_costMatrixName + "\"");
		}

		return settings;
	}

	protected void addApplyMultipleScoringItem(ApplySettings settings) throws Exception {
		ClassificationApplyOutputOptionState step = (ClassificationApplyOutputOptionState) m_state
				.getStep(StepType.APPLY_OPTION_STEP);

		// Nothing is mapped unless top-N or most-probable output is selected.
		if (!step.isTopNPredictions() && !step.isMostProbable())
				return;
		ModelState modelState = (ModelState) m_state.getStep(StepType.MODEL_STEP);
		ClassificationApplySettings classificationSettings = (ClassificationApplySettings) settings;
		String selectedModelName = modelState.getSelectedModelName();
		// The algorithm type of the selected model decides which id columns are added.
		String modelAlgoType = DMEMetadata.getInstance().getModelAlgoType(m_state.getConnection(), selectedModelName);
		
		// With 2 predictions the category columns are Top_0_Category and Top_1_Category, ranked
		// from 0.
		int intValue = step.getNumberOfTopNPredictions();
		String[] ss = new String[intValue];
		for (int i = 0; i < intValue; i++)
			ss[i] = new StringBuffer().append("Top_").append(i).append("_Category").toString();
		// Any algorithm other than ADAPTIVE_BAYES_NETWORK gets the NODE suffix. For a decision
		// tree with 2 predictions this gives Top_0_NODE and Top_1_NODE.
		String idSuffix = modelAlgoType.compareTo("ADAPTIVE_BAYES_NETWORK") == 0
				? ClassificationModelApplyBuilder.RULEID_COLUMN_NAME
				: ClassificationModelApplyBuilder.NODEID_COLUMN_NAME;
		String[] idNames = new String[intValue];
		for (int i = 0; i < intValue; i++)
			idNames[i] = new StringBuffer().append("Top_").append(i).append("_").append(idSuffix).toString();

		// Id columns are mapped only for DECISION_TREE and ADAPTIVE_BAYES_NETWORK; other
		// algorithms get category columns only. The true argument ranks from the top.
		if (modelAlgoType.compareTo("DECISION_TREE") == 0) {
			classificationSettings.mapByRank(ClassificationApplyContent.nodeId, idNames, true);
		}else if (modelAlgoType.compareTo("ADAPTIVE_BAYES_NETWORK")==0){
			classificationSettings.mapByRank(ClassificationApplyContent.nodeId, idNames, true);
		}
		classificationSettings.mapByRank(ClassificationApplyContent.predictedCategory, ss, true);

	}

	protected void addApplyTargetProbabilityItem(ApplySettings settings)
			throws Exception {
		ClassificationApplyOutputOptionState step = (ClassificationApplyOutputOptionState) m_state
				.getStep(StepType.APPLY_OPTION_STEP);
		if (!step.isSpecificPredictions())
			return;
		
		ModelState modelState = (ModelState) m_state.getStep(StepType.MODEL_STEP);
		ClassificationApplySettings classificationSettings = (ClassificationApplySettings) settings;
		String selectedModelName = modelState.getSelectedModelName();
		String modelAlgoType = DMEMetadata.getInstance().getModelAlgoType(m_state.getConnection(), selectedModelName);
		
		// Keys are the target categories and values are column labels. Each label is stripped of
		// double quotes, prefixed, and then quoted as a whole, so a label Yes gives "NODE_Yes",
		// "PROB_Yes" or "COST_Yes".
		HashMap classificationTargetPredictionColumns = step.getClassificationTargetPredictionColumns(true);
		for (Object o : classificationTargetPredictionColumns.keySet()) {
			String s =DM4JStringUtils.trimDoubleQuotes((String) classificationTargetPredictionColumns.get(o));
			if (modelAlgoType.compareTo("DECISION_TREE") == 0){
				classificationSettings.mapByCategory(ClassificationApplyContent.nodeId, o, "\"" +
			                ClassificationModelApplyBuilder.NODEID_COLUMN_NAME + "_" + s + "\"");
			}else if (modelAlgoType.compareTo("ADAPTIVE_BAYES_NETWORK") ==0){
			      classificationSettings.mapByCategory(ClassificationApplyContent.nodeId, o, "\"" +
			                ClassificationModelApplyBuilder.RULEID_COLUMN_NAME + "_" + s + "\"");
			}
			
			classificationSettings.mapByCategory(ClassificationApplyContent.probability, o, "\"" +
			                ClassificationModelApplyBuilder.PROBABILITY_COLUMN_NAME + "_" + s + "\"");
			// Cost columns are added only when createApplySettings saved a cost matrix first.
			if (m_costMatrixName != null) {
				classificationSettings.mapByCategory(ClassificationApplyContent.cost, o, "\"" +
				               ClassificationModelApplyBuilder.COST_COLUMN_NAME + "_" + s + "\"");
			}
		}
	}

	private CostMatrix buildCostMatrix(ApplyTargetValueState state)
			throws Exception {
		CostMatrix matrix = null;

		if (state.getWeightedScoreIndicator()) {
			matrix = state.getTargetValueCostMatrixDataSource()
					.generateCostMatrix(m_state.getJDMConnection());
		}

		return matrix;
	}
}
