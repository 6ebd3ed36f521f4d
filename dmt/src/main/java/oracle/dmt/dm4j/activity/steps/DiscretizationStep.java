/*
 * Runs the Discretize wizard on the previous transformation step's full and sampled outputs. When
 * the wizard finishes, the step becomes complete, takes the wizard's output descriptors, and the
 * activity is stored. A separate options dialog edits the step's DiscretizationStepOptions; the
 * change is copied into them only if it validates, and it is then saved by storing the activity on
 * a LongRunningProcess behind a progress bar. reset drops the two bin tables from the database
 * before the inherited reset runs. Each method opens and closes its own database connection.
 */
package oracle.dmt.dm4j.activity.steps;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transforms.DiscretizeState;
import oracle.dmt.dm4j.wizard.transforms.DiscretizeWizard;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.commonsteps.GeneralError;

/**
 * Transformation step that bins the output of the previous step with the Discretize wizard. It
 * keeps the numerical and categorical bin boundary tables the wizard created, which a build
 * records with its model and reset drops.
 */
public class DiscretizationStep extends AbstractTransformationStep
{
  /**
   * The setters fill these from outside this class; null means there is no table to drop.
   */
  private Table _discretizationNumTable;
  private Table _discretizationCatTable;

  public DiscretizationStep()
  {
    super();
    _title = BrowserUtils.getActivityBundleInstance().getString("DISCRETIZATION_STEP_TITLE");
    _discretizationNumTable = null;
    _discretizationCatTable = null;
    // The options' treatments and bin numbers stay null and zero until init or the options dialog
    // sets them.
    setStepOptions(new DiscretizationStepOptions());
  }

  public void setDiscretizationNumTable(Table table)
  {
    _discretizationNumTable = table;
  }

  public Table getDiscretizationNumTable()
  {
    return _discretizationNumTable;
  }

  public void setDiscretizationCatTable(Table table)
  {
    _discretizationCatTable = table;
  }

  public Table getDiscretizationCatTable()
  {
    return _discretizationCatTable;
  }

  public String getDescription()
  {
    return BrowserUtils.getActivityBundleInstance().getString("DISCRETIZATION_STEP_INSTRUCTIONS");
  }

  /**
   * Shows the binning options and, unless cancelled, stores the activity behind a progress bar.
   */
  public void launchOptionsDialog(AbstractActivity aa)
  {
    // Kept final so that the local SaveOptionThread class can reach the activity.
    final AbstractActivity activity = aa;
    try
    {
      DiscretizationStepOptions options = (DiscretizationStepOptions)getStepOptions();
      // The activity type is set before the dialog opens; a later cancel does not undo it, but the
      // activity is then not stored.
      options.setActivityType(activity.getType());
      // The constructor displays the dialog, and isCancelled is read right after it returns.
      OptionsDialog dialog = new OptionsDialog(new DM4JDialog(BrowserFrame.getMainFrame()), options);
      if (dialog.isCancelled())
      {
        return;
      }

      // Runs store through a LongRunningProcess. Any exception is kept with setException rather
      // than thrown, and the finally block marks the progress bar done whether the store worked or
      // not.
      class SaveOptionThread extends LongRunningProcess
      {
        public void run()
        {
          try
          {
            activity.store();
          }
          catch (Exception e)
          {
            setException(e);
          }
          finally
          {
            getProgressBar().setDoneStatus();
          }
        }
      }
      SaveOptionThread runnable = new SaveOptionThread();
      ProgressBar bar = new ProgressBar(BrowserFrame.getMainFrame(),
                                        DM4JResourceUtilities.getActivityUIString("ACTIVITY_OPTION_TITLE"),
                                        runnable, true);
      runnable.setProgressBar(bar);
      bar.start(DM4JResourceUtilities.getActivityUIString("ACTIVITY_SAVING"), "");
      // A failed store is reported to the user in an error dialog showing the exception's
      // localized message.
      if (runnable.getException() != null)
      {
        JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(),
                                     runnable.getException().getLocalizedMessage(),
                                     DM4JVersion.getFullBrowserName(),
                                     JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                                     null, null, null);
      }
    }
    catch (Exception e)
    {
      // Failures of the dialog or progress bar are only printed; the user sees no message.
      e.printStackTrace();
    }
  }

  /**
   * Runs the Discretize wizard on the output of the previous step. Returns true only when the
   * wizard finished; the step then takes the wizard's output and the activity is stored.
   */
  public boolean launchWizard(AbstractActivity activity, boolean readOnly)
  {
    Connection dbConnection = null;
    // Stays false unless the wizard reports it finished.
    boolean status = false;

    ComplexDataStructure cds = activity.findPreviousTransformStepOutput(this);
    ComplexDataStructure scds = activity.findPreviousTransformSampledStepOutput(this);

    try
    {
      BrowserContext context = new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, activity, cds, scds, null);
      context.setStepOptions(getStepOptions());
      // In edit mode the step's validations are cleared and that same vector goes to the wizard.
      // Read-only mode gets a throwaway vector, so the step's own validations stay as they were.
      if (!readOnly)
      {
        resetValidations();
        context.setValidations(getValidations());
      }
      else
      {
        context.setValidations(new Vector());
      }

      // Opened for the wizard state and closed in the finally block, whether the wizard succeeds,
      // is cancelled or fails.
      dbConnection = DM4JConnectionManager.getDbConnection();
      DiscretizeState state = new DiscretizeState(context, dbConnection);
      // The wizard object is not kept; its outcome is read from the state afterwards.
      new DiscretizeWizard(state, readOnly);

      status = state.isWizardFinished();
      // In read-only mode the wizard's validations are not taken and the step's are cleared
      // instead. In edit mode they replace the step's.
      if (status)
      {
        setIsComplete(true);
        setOutputDataDescriptor(state.getOutputDataDescriptor());
        setSampledOutputDataDescriptor(state.getOutputSampledDataDescriptor());
        if (!readOnly)
        {
          setValidations(state.getValidations());
        }
        else
        {
          resetValidations();
        }
        activity.store();
      }
      else if (!readOnly)
      {
        setValidations(state.getValidations());
        activity.store();
      }
    }
    catch (Exception e)
    {
      try
      {
        // Any failure becomes an ABNORMAL_FAILURE validation on the step. If store fails after the
        // wizard finished, status is already true, so the method still returns true with this
        // entry added.
        getValidations().add(new StateValidation(GeneralError.ABNORMAL_FAILURE, e));
      }
      catch (Exception e2)
      {
        e2.printStackTrace();
      }
    }
    finally
    {
      try
      {
        if (dbConnection != null)
          dbConnection.close();
      }
      catch (Exception e2)
      {
        e2.printStackTrace();
      }
    }
    return status;
  }

  /**
   * Drops the bin boundary tables, then the output views.
   */
  public void reset()
  {
    Connection dbConnection = null;
    try
    {
      dbConnection = DM4JConnectionManager.getDbConnection();
      // Each drop has its own try, so a failed numerical drop still lets the categorical drop run.
      // A reference is cleared only after its drop succeeded, so a failed one keeps the table for
      // a later reset.
      if (_discretizationNumTable != null)
      {
        try
        {
          DatabaseMetadata.dropTable(dbConnection, _discretizationNumTable.getSchema(),
                                     _discretizationNumTable.getName());
          _discretizationNumTable = null;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      if (_discretizationCatTable != null)
      {
        try
        {
          DatabaseMetadata.dropTable(dbConnection, _discretizationCatTable.getSchema(),
                                     _discretizationCatTable.getName());
          _discretizationCatTable = null;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (dbConnection != null)
          dbConnection.close();
      }
      catch (Exception e2)
      {
      }
    }
    // Runs after the finally block, so the inherited reset happens even when the connection could
    // not be opened and nothing was dropped.
    super.reset();
  }

  /**
   * The binning treatments of numerical and categorical attributes and their numbers of bins.
   */
  private static class OptionsDialog extends DM4JDialog
  {
    /**
     * The caller's options object; it changes only through restoreSettings when OK is pressed with
     * valid input.
     */
    private DiscretizationStepOptions m_options;
    /**
     * The items are the same label constants the options store, so setSelectedItem can match a
     * stored treatment string.
     */
    private JComboBox m_numTreatment = new JComboBox(new String[] {
        DiscretizationStepOptions.EQUAL_WIDTH_BINNING,
        DiscretizationStepOptions.QUANTILE_BINNING,
        DiscretizationStepOptions.NONE });
    private JComboBox m_catTreatment = new JComboBox(new String[] {
        DiscretizationStepOptions.TOPN_BINNING,
        DiscretizationStepOptions.NONE });
    private JSpinner m_numBins;
    private JSpinner m_catBins;

    OptionsDialog(DM4JDialog parent, DiscretizationStepOptions options)
    {
      super(parent, DM4JResourceUtilities.getActivityUIString("OPTION_DISCRETIZE_DLG_TITLE"), 7);
      m_options = options;
      // Spinner values must lie between the model's minimum and maximum, so the stored numbers are
      // raised to at least 2. The categorical number is also capped at 125. Example: a stored
      // categorical 0 shows as 2, and 200 shows as 125.
      m_numBins = new JSpinner(new SpinnerNumberModel(Math.max(2, options.getNumericalBinNumber()), 2, 1000, 1));
      m_catBins = new JSpinner(new SpinnerNumberModel(Math.min(DiscretizationStepOptions.MAX_CATEGORICAL_BINS, Math.max(2, options.getCategoricalBinNumber())), 2, DiscretizationStepOptions.MAX_CATEGORICAL_BINS, 1));
      m_numTreatment.setSelectedItem(options.getNumericalDiscretizeTreatment());
      m_catTreatment.setSelectedItem(options.getCategoricalDiscretizeTreatment());

      GriddedPanel panel = new GriddedPanel();
      // row++ on the third component of a row moves the next label to a new row. The final empty
      // label spans all three columns with BOTH fill.
      int row = 0;
      panel.addFilledComponent(new JLabel(ResourceUtilities.getUILabel("NUMERICAL")), GriddedPanel.COL1_LABEL, row, 0, 1, 1, GridBagConstraints.NONE);
      panel.addFilledComponent(m_numTreatment, GriddedPanel.COL_VALUE, row, 1, 1, 1, GridBagConstraints.HORIZONTAL);
      panel.addFilledComponent(m_numBins, GriddedPanel.COL_VALUE, row++, 2, 1, 1, GridBagConstraints.NONE);
      panel.addFilledComponent(new JLabel(ResourceUtilities.getUILabel("CATEGORICAL")), GriddedPanel.COL1_LABEL, row, 0, 1, 1, GridBagConstraints.NONE);
      panel.addFilledComponent(m_catTreatment, GriddedPanel.COL_VALUE, row, 1, 1, 1, GridBagConstraints.HORIZONTAL);
      panel.addFilledComponent(m_catBins, GriddedPanel.COL_VALUE, row++, 2, 1, 1, GridBagConstraints.NONE);
      panel.addFilledComponent(new JLabel(), GriddedPanel.COL1_LABEL, row, 0, 3, 1, GridBagConstraints.BOTH);

      addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // Only the "ok" command is handled here; other commands take no action in this
            // listener.
            if ("ok" == e.getActionCommand())
            {
              okPressed((DM4JEvent)e);
            }
          }
        });
      DialogUtilities.displayDialog(this, panel, new Dimension(450, 200), "dm4j_mining_activity_options_html");
    }

    /**
     * Takes the input over unless it does not validate, in which case the dialog stays open.
     */
    private void okPressed(DM4JEvent event)
    {
      // Edits a copy, so m_options stays untouched when validation fails.
      DiscretizationStepOptions edited = new DiscretizationStepOptions(m_options);
      edited.setNumericalDiscretizeTreatment((String)m_numTreatment.getSelectedItem());
      edited.setCategoricalDiscretizeTreatment((String)m_catTreatment.getSelectedItem());
      edited.setNumericalBinNumber(((Number)m_numBins.getValue()).intValue());
      edited.setCategoricalBinNumber(((Number)m_catBins.getValue()).intValue());
      try
      {
        Vector validations = new Vector();
        edited.validate(validations);
        // The spinner bounds already keep the bins within 2 to 1000 and 2 to 125, so validate
        // rarely adds anything from this dialog. For example, a categorical 130 cannot be entered
        // here.
        if (DialogUtilities.displayValidations(validations, event, this))
        {
          m_options.restoreSettings(edited);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // An unexpected exception cancels the OK event instead of taking over the input.
        event.cancel();
      }
    }
  }
}
