package oracle.dmt.dm4j.wizard.steps.commonsteps;

import java.awt.Dimension;

import javax.swing.JDialog;

import oracle.bali.ewt.table.SpreadTable;
import oracle.dmt.dm4j.datasources.CategoricDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.OutlierDiscretizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.transformsteps.MissingValuesCategoricGenerateDefaultsPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.NumericDiscretizeGenerateDefaultsPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.NumericOutlierGenerateDefaultsPanel;

/**
 * The dialog in which the user generates the default treatment of the attributes of a binning or
 * outlier step for the kind of activity the data is meant for.
 */
public class GenerateDefaultsDialog extends DM4JDialog
{
  /**
   * All three defaults dialogs open at 450 by 220 pixels, so changing these sizes changes every
   * kind of defaults dialog.
   */
  private static final int WIDTH  = 450;
  private static final int HEIGHT = 220;

  /**
   * Private, so the dialog is only made through the factory methods below, and each of those pairs
   * it with exactly one panel.
   */
  private GenerateDefaultsDialog(JDialog parent)
  {
    super(parent, ResourceUtilities.getUILabel("GENERATE_DEFAULTS_DIALOG_TITLE"), 7);
  }

  /**
   * Shows the dialog for the numeric attributes of a binning step.
   */
  public static void createNumericDiscretizeDefaultsDialog(JDialog parent, WizardState state,
                                                          SpreadTable table, DiscretizeDataSource model)
    throws Exception
  {
    // The dialog must exist before the panel, because the panel's constructor sets the dialog's
    // initial focus and registers its OK listener on it.
    GenerateDefaultsDialog dialog = new GenerateDefaultsDialog(parent);
    GenerateDefaultsPanel panel = new NumericDiscretizeGenerateDefaultsPanel(dialog, state, table, model, 0);
    // The panel is fully built before the dialog is displayed, including its OK listener.
    DialogUtilities.displayDialog(dialog, panel, new Dimension(WIDTH, HEIGHT),
                                  "dm4j_xform_binning_defaults_html");
  }

  /**
   * Shows the dialog for the numeric attributes of an outlier step.
   */
  public static void createNumericOutlierDefaultsDialog(JDialog parent, WizardState state,
                                                       SpreadTable table, OutlierDiscretizeDataSource model)
    throws Exception
  {
    GenerateDefaultsDialog dialog = new GenerateDefaultsDialog(parent);
    GenerateDefaultsPanel panel = new NumericOutlierGenerateDefaultsPanel(dialog, state, table, model, 0);
    DialogUtilities.displayDialog(dialog, panel, new Dimension(WIDTH, HEIGHT),
                                  "dm4j_xform_outlier_defaults_html");
  }

  /**
   * Shows the dialog for the categorical attributes of a missing values step.
   */
  public static void createMissingValuesCategoricDefaultsDialog(JDialog parent, WizardState state,
                                                               SpreadTable table, CategoricDiscretizeDataSource model)
    throws Exception
  {
    GenerateDefaultsDialog dialog = new GenerateDefaultsDialog(parent);
    GenerateDefaultsPanel panel = new MissingValuesCategoricGenerateDefaultsPanel(dialog, state, table, model, 0);
    DialogUtilities.displayDialog(dialog, panel, new Dimension(WIDTH, HEIGHT),
                                  "dm4j_xform_missing_values_defaults_html");
  }
}
