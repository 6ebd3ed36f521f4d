/*
 * Generate-defaults panel for categorical missing-value treatment. It passes every constructor
 * argument to GenerateDefaultsPanel and routes attribute processing to a predefined categoric
 * treatment built over the same data source. It also supplies its own warning label.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import oracle.bali.ewt.table.SpreadTable;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.datasources.CategoricDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.MissingValuesCategoricalDataSource;
import oracle.dmt.dm4j.datasources.MissingValuesPredefinedCategoricTreatment;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.commonsteps.GenerateDefaultsPanel;

public class MissingValuesCategoricGenerateDefaultsPanel extends GenerateDefaultsPanel
{
  MissingValuesPredefinedCategoricTreatment m_treatment = null;
   
  public MissingValuesCategoricGenerateDefaultsPanel(DM4JDialog w, WizardState s, SpreadTable propertySheet, CategoricDiscretizeDataSource cds,long ns)
          throws Exception {
      super(w, s, propertySheet, cds, ns);
      // The data source must also be a MissingValuesCategoricalDataSource. Any other
      // CategoricDiscretizeDataSource makes this cast throw ClassCastException.
      m_treatment = new MissingValuesPredefinedCategoricTreatment((MissingValuesCategoricalDataSource) cds);
  }

  protected void processAttributes(ActivityType activityType) {
      m_treatment.processAttributes(activityType);
  }

  protected String getWarningMessage() {
      return ResourceUtilities.getUILabel("MISSING_VALUES_NUMERICAL_SETTINGS_RESTORE");
  } 
}
