package oracle.dmt.dm4j.wizard.director.minings;

import javax.datamining.supervised.classification.ClassificationApplyContent;
import javax.datamining.supervised.classification.ClassificationApplySettings;
import javax.datamining.supervised.classification.ClassificationApplySettingsFactory;
import javax.datamining.task.apply.ApplySettings;

import oracle.dmt.dm4j.wizard.state.minings.WizardState;

public class AnomalyDetectionModelApplyBuilder extends ModelApplyBuilder 
{
	/**
	 * Column name kept public and static so callers can refer to the prediction column, though
	 * this builder maps its output to "Top_Category" instead.
	 */
	public static String PREDICTION_COLUMN_NAME = "PREDICTION";
   private ClassificationApplySettingsFactory m_applySettingsFactory = null;
    
    public AnomalyDetectionModelApplyBuilder(WizardState state)
    {
       super(state);
    }
    
    /**
     * Initialize
     * @throws Exception
     */
    public void construct() throws Exception
    {
        super.construct();
        // The factory is looked up only after super.construct() has run, so createApplySettings
        // must not be called before construct().
        m_applySettingsFactory = (ClassificationApplySettingsFactory)m_state.getJDMConnection().
            getFactory("javax.datamining.supervised.classification.ClassificationApplySettings");
    }
        
    /**
     * Create a ApplySettings instance, needed for building the model apply settings.
     * @throws Exception
     */
    protected ApplySettings createApplySettings() throws Exception
    {
        return m_applySettingsFactory.create();
    }

    /**
     * Add scoring item needed for multiple value scoring.
     * The top ranked predicted category is mapped to the "Top_Category" column.
     * @param applysettings
     */
    protected void addApplyMultipleScoringItem(ApplySettings applysettings) throws Exception
    {
        ClassificationApplySettings clasapplySettings = (ClassificationApplySettings)applysettings;
        String [] colNames = { "Top_Category" };
        // Only the first rank is mapped, because the column array holds one name; adding names
        // here would map further ranked categories.
        clasapplySettings.mapByRank(ClassificationApplyContent.predictedCategory, colNames, true);
    }    
}
