package oracle.dmt.dm4j.wizard.transforms;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.commonsteps.OpenFileState;
import oracle.dmt.dm4j.wizard.state.transforms.FileImportState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportDestinationState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportFinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportTableSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.OpenFilePanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.FileImportDestinationPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.FileImportFinishPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.FileImportSettingsPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.FileImportTableSettingsPanel;

/**
 * The wizard that imports a delimited text file into a new or an existing table: the file and
 * its character set, how its fields are separated, the columns of the table and the table. The
 * rows are loaded by the database's bulk loader, whose path is a preference.
 *
 * Constructing the wizard runs it: its pages are shown to the user and, once it finished, the file
 * is imported; the state tells afterwards whether all went well.
 */
public class FileImportWizard extends DM4JWizardDialog
{
  public FileImportWizard(FileImportState state) throws Exception
  {
    super(state, ResourceUtilities.getUILabel("FILEIMPORT_WIZARD_TITLE"));
    // The pages are always shown. There is no launch point test here.
    state.setDisplayUI(true);

    // The data step takes a file, through OpenFileState, rather than a table or view.
    OpenFileState fileState = new OpenFileState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    addStepPage(StepType.DATA_STEP, "DATA_STEP_NAME", fileState, new OpenFilePanel(fileState, "OPEN_FILE_STEP_DESCRIPTION"));
    FileImportSettingsState settingsState = new FileImportSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP);
    addStepPage(StepType.SETTING_STEP, "SETTING_STEP_NAME", settingsState, new FileImportSettingsPanel(settingsState));
    // The column settings come before the destination step, so the table's columns are known
    // before the table is chosen.
    FileImportTableSettingsState tableState = new FileImportTableSettingsState(state, "FILEIMPORT_TABLE_SETTINGS_STEP_NAME", StepType.SETTING_STEP_1);
    addStepPage(StepType.SETTING_STEP_1, "FILEIMPORT_TABLE_SETTINGS_STEP_NAME", tableState, new FileImportTableSettingsPanel(tableState));
    FileImportDestinationState destinationState = new FileImportDestinationState(state, "FILEIMPORT_DESTINATION_STEP_NAME", StepType.SETTING_STEP_2);
    addStepPage(StepType.SETTING_STEP_2, "FILEIMPORT_DESTINATION_STEP_NAME", destinationState, new FileImportDestinationPanel(destinationState));
    // The finish step has its own state and panel, added like the other steps, instead of a
    // FinishPage.
    FileImportFinishState finishState = new FileImportFinishState(state, "FINISH_STEP_NAME", StepType.FINISH_STEP);
    addStepPage(StepType.FINISH_STEP, "FINISH_STEP_NAME", finishState, new FileImportFinishPanel(finishState, "FINISH_STEP_DESCRIPTION"));

    // Only a finished wizard imports the file. Otherwise the constructor returns without calling
    // the state again.
    if (runWizard())
    {
      state.finish(new Vector());
    }
  }
}
