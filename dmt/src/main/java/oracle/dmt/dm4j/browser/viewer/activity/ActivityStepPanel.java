/*
 * Swing panel for one step of a data-mining activity. It shows the step's title, description,
 * enable checkbox, status hyperlink, output-data and result hyperlinks, and the Reset, Start,
 * Options and ROC-threshold buttons. refreshUI works out the status from the step. A complete
 * transformation step is shown complete at once. A complete mining step shows CHECKING while a
 * background thread queries the database task, and the thread posts the outcome back through
 * updateStatus on the event queue. Button handlers refuse to act while the activity's task is
 * busy, hand the work to the step, and then ask the owning ActivityTable to refresh.
 * _currentStatus records the last status shown and decides the ROC button state and which status
 * dialog opens.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JSimpleDialog;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.AbstractApplyActivity;
import oracle.dmt.dm4j.activity.AbstractTestActivity;
import oracle.dmt.dm4j.activity.AdaptiveBayesActivity;
import oracle.dmt.dm4j.activity.AnomalyDetectionActivity;
import oracle.dmt.dm4j.activity.AssociationRulesActivity;
import oracle.dmt.dm4j.activity.AttributeImportanceActivity;
import oracle.dmt.dm4j.activity.DecisionTreeActivity;
import oracle.dmt.dm4j.activity.KMeansActivity;
import oracle.dmt.dm4j.activity.NMFActivity;
import oracle.dmt.dm4j.activity.NaiveBayesActivity;
import oracle.dmt.dm4j.activity.OClusterActivity;
import oracle.dmt.dm4j.activity.SVMClassificationActivity;
import oracle.dmt.dm4j.activity.SVMRegressionActivity;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.steps.AbstractMiningStep;
import oracle.dmt.dm4j.activity.steps.AbstractStep;
import oracle.dmt.dm4j.activity.steps.AbstractTransformationStep;
import oracle.dmt.dm4j.activity.steps.ApplyStep;
import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.steps.ClassificationTestMetricStepOptions;
import oracle.dmt.dm4j.activity.steps.ODMrTextStep;
import oracle.dmt.dm4j.activity.steps.ROCThresholdSelectionStepOptions;
import oracle.dmt.dm4j.activity.steps.ResidualPlotStep;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.activity.task.ActivityTask;
import oracle.dmt.dm4j.activity.task.ActivityTaskManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.HyperlinkButton;
import oracle.dmt.dm4j.browser.HyperlinkButtonMiningResult;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.jdm.resource.OraConnection;

public class ActivityStepPanel extends JPanel
{

  /**
   * Most recent monitor thread started by startAsyncStepMonitor; removeNotify interrupts it and
   * clears this reference when the panel leaves the component hierarchy.
   */
  private Thread _monitorThread     = null;

  private JLabel           _labelTitle       = new JLabel();

  private JLabel           _labelDescription = new JLabel();

  private JButton          _buttonStart      = new JButton();

  private JButton          _buttonReset      = new JButton();

  private JButton          _buttonOptions    = new JButton();
  
  private HyperlinkButton  _buttonROCThreshold = new HyperlinkButton();

  private AbstractStep     _step             = null;

  private AbstractActivity _activity         = null;

  private ActivityTable    _table            = null;

  private GridBagLayout    gridBagLayout1    = new GridBagLayout();

  private HyperlinkButton  _labelOutputData  = new HyperlinkButton();

  private HyperlinkButtonMiningResult _labelResults     = new HyperlinkButtonMiningResult();

  /**
   * White background for steps that will run, applied by setUISelected to the panel and to its
   * labels.
   */
  private Color            _unselColor       = new Color(255, 255, 255);

  /**
   * Light gray background that setUISelected uses for a step that the activity will skip.
   */
  private Color            _unselSkippedColor = new Color( 200, 200, 200 );

  private HyperlinkButton  _labelStatus      = new HyperlinkButton();
  // last status shown in the status label
  private int         _currentStatus;

  /**
   * Reflects the step's enabled flag; ticking or clearing it updates the step and stores the whole
   * activity.
   */
  private JCheckBox        _enableStep       = new JCheckBox();

  /**
   * Status codes 0 to 5, passed as plain ints to updateStatusLabel and updateStatus; any other
   * value only changes _currentStatus and the label's text position.
   */
  public  static final int COMPLETE    = 0;

  public  static final int FAILED      = 1;

  public  static final int RUNNING     = 2;

  public  static final int SKIPPED     = 3;

  public  static final int INCOMPLETE  = 4;

  public static final int CHECKING     = 5;

  /**
   * The step, activity and table must be set before jbInit, because jbInit reads them to choose
   * texts, icons and the initial status. If jbInit throws, the trace is printed and the panel
   * stays partly built.
   */
  public ActivityStepPanel(ActivityTable table,
                           AbstractStep step,
                           AbstractActivity activity)
  {
    try
    {
      this._step = step;
      this._activity = activity;
      _table = table;
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Builds the components, wires every listener to its handler method, lays out the grid, then
   * fills in the step's own texts and ends with refreshUI to show the current state.
   */
  private void jbInit() throws Exception
  {
    setLayout(gridBagLayout1);
    setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        this_mouseClicked();
      }
    });
    _labelTitle.setText("Title");
    Font       font = _labelTitle.getFont();
    // The minimum and preferred sizes fix the width at 400 pixels, so rows of step panels line up
    // in the table.
    this.setMinimumSize(new Dimension(400, 80));
    this.setPreferredSize(new Dimension(400, 112));
    this.setSize(new Dimension(527, 80));
    _labelTitle.setFont(new Font(font.getName(), font.getStyle(), font.getSize()+3));
    _labelDescription.setText("Description");
    _buttonStart.setText(DM4JResourceUtilities.getActivityUIString("ACTIVITY_START_BTN"));
    _buttonStart.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buttonStart_actionPerformed();
      }
    });
    _buttonReset.setText(DM4JResourceUtilities.getActivityUIString("ACTIVITY_RESET_BTN"));
    _buttonReset.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buttonReset_actionPerformed();
      }
    });
    _buttonOptions.setText(DM4JResourceUtilities.getUIString("ACTIVITY_STEP_OPTIONS"));
    _buttonOptions.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        buttonOptions_actionPerformed();
      }
    });
    _buttonROCThreshold.setText(DM4JResourceUtilities.getUIString("ACTIVITY_SELECT_ROCTHRESHOLD"));
    _buttonROCThreshold.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        buttonROCThreshold_actionPerformed();
      }
    });
    
    // The ROC link exists for every step but is shown only for test-metric steps and starts
    // disabled; updateButtons enables it once ROC results exist.
    boolean isTestMetric = _step instanceof TestMetricStep;
    _buttonROCThreshold.setVisible(isTestMetric);
    _buttonROCThreshold.setEnabled(false);

    _labelStatus.setText("tempStatus");
    _labelStatus.setIconTextGap(5);
    _labelStatus.setActive(false);
    _labelStatus.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buttonStatus_actionPerformed(e);
      }
    });
    // The label text depends on the step type; the link stays hidden until
    // updateStatusLabel(COMPLETE) shows it.
    _labelOutputData.setText(getStepOutputDataDescription());
    _labelOutputData.setVisible(false);
    _labelOutputData.setIconTextGap(2);
    ActivityIconManager iconManager = ActivityIconManager.getInstance();
    _labelOutputData.setIcon(iconManager.getIcon("OUTPUT_DATA"));
    _labelOutputData.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buttonOutputData_actionPerformed(e);
      }
    });
    _labelResults.setText(DM4JResourceUtilities.getUIString("ACTIVITY_STEP_RESULT"));
    // set to invisible by default, hyperlink button will only be visible
    // for ODM steps that create a mining model, test or apply result
    _labelResults.setVisible(false);
    _labelResults.setIconTextGap(2);
    // The icon is chosen from both the step type and the activity type, for example an NB_MODEL
    // icon for the build step of a Naive Bayes activity.
    _labelResults.setIcon(getStepResultIcon(iconManager));
    _labelResults.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buttonResults_actionPerformed(e);
      }
    });
    
    // Row 0 holds the checkbox in column 0, the title across columns 1 to 3, and the status in
    // columns 5 and 6. Row 1 holds the description across columns 0 to 4. Row 2 holds output,
    // results, ROC, Options, Reset and Start in columns 1 to 6. The title alone has weightx, so it
    // takes all extra width.
    this.add(_labelTitle,
             new GridBagConstraints(1, 0, 3, 1, 100.0, 0.0, GridBagConstraints.NORTHEAST,
                                    GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 0), 0,
                                    0));
    this.add(_labelStatus,
             new GridBagConstraints(5, 0, 2, 1, 0.0, 0.0, GridBagConstraints.SOUTH,
                                    GridBagConstraints.VERTICAL, new Insets(2, 0, 0, 0), 0, 0));
    // An ipady of 11 gives the wrapped HTML description extra height inside row 1.
    this.add(_labelDescription,
             new GridBagConstraints(0, 1, 5, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0,
                                    11));

    this.add(_labelOutputData,
             new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                    GridBagConstraints.NONE, new Insets(2, 5, 0, 0), 0, 0));
    this.add(_labelResults,
             new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                    GridBagConstraints.NONE, new Insets(2, 5, 0, 0), 0, 0));

    this.add(_buttonReset,
             new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                    GridBagConstraints.NONE, new Insets(3, 0, 3, 4), 0, 0));

    this.add(_buttonStart,
             new GridBagConstraints(6, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                    GridBagConstraints.NONE, new Insets(3, 0, 3, 4), 0, 0));

    this.add(_buttonOptions,
             new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                    GridBagConstraints.NONE, new Insets(3, 0, 3, 4), 0, 0));

    this.add(_enableStep, 
             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0) );
    
    this.add(_buttonROCThreshold,
             new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                    GridBagConstraints.NONE, new Insets(3, 0, 3, 4), 0, 0));
    
    // These replace the "Title" and "Description" placeholder texts set earlier. The description
    // is wrapped in HTML, which lets a JLabel break long text over several lines.
    _labelTitle.setText(_step.getTitle());
    _labelDescription.setText(DM4JResourceUtilities.wrapInHTML(_step.getDescription()));
    // The panel's accessible name and description take the step's plain title and description, not
    // the HTML-wrapped text.
    AccessibleContext ac = this.getAccessibleContext();
    ac.setAccessibleName(_step.getTitle());
    ac.setAccessibleDescription(_step.getDescription());
    _enableStep.setSelected( _step.getIsEnabled() );
    _enableStep.addActionListener( new java.awt.event.ActionListener()
                                   {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                       enableStep_actionPerformed(e);
                                     }
                                   });
    // Transformation steps of apply and test activities can never be turned off, so their checkbox
    // is disabled from the start.
    _enableStep.setEnabled( !isStepImmutable() );
    refreshUI();
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Set the UI to represent the state of this step 
  //
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  public void refreshUI()
  {
    // A complete step is shown at once or checked in the database, depending on its kind. For an
    // incomplete step the buttons follow from skipped and failed. Skipped gives Reset on and Start
    // off. Failed gives Reset on and Start on. Neither gives Reset off and Start on. Start also
    // needs the enable box ticked.
    if ( _step.getIsComplete() == true )
    {
      // For transformation steps the step's own complete flag is taken as final, and Reset is
      // allowed unless the step is fixed.
      if ( _step instanceof AbstractTransformationStep )
      {
        updateStatusLabel( COMPLETE );
        updateButtons( !isStepImmutable(), false, true );
      }
      else if (_step instanceof AbstractMiningStep)
      {
        // All buttons stay disabled until the monitor thread reports through updateStatus. If the
        // step has no output mining name, no monitor starts, and nothing in this method changes
        // the CHECKING display.
        updateButtons( false, false, false);
        // need to validate this mining step was actually completed
        updateStatusLabel( CHECKING );
        startAsyncStepMonitor( (AbstractMiningStep) _step );
      }
    }
    else
    {
      boolean skipped = _step.isSkipped( _activity );
      boolean failed = false;

      if ( skipped )
        updateStatusLabel( SKIPPED );
      else
      {
        // The error check runs only for steps that are not skipped, so a skipped step never shows
        // FAILED here.
        failed = _step.hasDataMinerErrors();

        if ( failed )
          updateStatusLabel( FAILED );
        else
          updateStatusLabel( INCOMPLETE );
      }

      updateButtons( skipped || failed, !skipped, false );
    }
  }

  private int getCurrentStatus()
  {
    return _currentStatus;
  }
  
  /**
   * With true, shows the result link and gives it a LeafNodeData for the step's output model. The
   * leaf is built only when the name and type are both non-null and non-empty. Otherwise, or when
   * construction throws, the link receives a null leaf. With false, only hides the link.
   */
  private void updateResultsLabel( boolean isMiningStep )
  {
    if ( isMiningStep )
    {
      _labelResults.setVisible(true);
      LeafNodeData leaf = null;
      String modelName = ((AbstractMiningStep)_step).getOutputMiningName();
      String modelType = ((AbstractMiningStep)_step).getOutputMiningType();
      if (((modelName != null) && (modelType != null))
          && ((modelName.length() > 0) && (modelType.length() > 0)))
      {
        try
        {
          leaf = new LeafNodeData(modelName, modelType);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }          
      }      
      _labelResults.setLeafNodeData(leaf);
    }
    else
    {
     _labelResults.setVisible(false);
    }    
  }
  
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Go from a generic status code to updating a status w/ text
  //
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  private void updateStatusLabel( int status )
  {    
    // Records the status before changing anything, because updateButtons and
    // buttonStatus_actionPerformed read it back through getCurrentStatus. An active status link
    // opens a detail dialog when clicked. Only COMPLETE with warnings and FAILED make it active.
    ActivityIconManager iconManager = ActivityIconManager.getInstance();
    
    _currentStatus = status;
    
    if (status == COMPLETE) 
    {
      // COMPLETE is the only status that shows the output-data link; every other branch hides it
      // along with the result link.
      _labelOutputData.setVisible(true);

      // create results viewer only for mining steps (not text step obviously)
      // if this is a Build,Test, or Apply step, create viewer for the model (or result)
      if (_step instanceof ODMrTextStep)
        updateResultsLabel(false);
      else if (_step instanceof AbstractMiningStep)
        updateResultsLabel(true);

      // A step that finished with warnings still counts as COMPLETE, but it gets the warning icon
      // and a clickable status.
      if ( _step.hasDataMinerWarnings() )
      {
        _labelStatus.setText(DM4JResourceUtilities.getActivityUIString("ACTIVITY_STEP_COMPLETE_WARNING"));
        _labelStatus.setIcon(iconManager.getIcon("WARNING"));
        _labelStatus.setActive(true);
      }
      else
      {
        _labelStatus.setText(DM4JResourceUtilities.getActivityUIString("ACTIVITY_STEP_COMPLETE"));
        _labelStatus.setIcon(iconManager.getIcon("COMPLETE"));
        _labelStatus.setActive(false);
      }        
    }
    else if ( status == FAILED )
    {
      _labelStatus.setText(DM4JResourceUtilities.getActivityUIString("ACTIVITY_STEP_FAILED"));
      _labelStatus.setIcon(iconManager.getIcon("FAILED"));
      _labelStatus.setActive(true);
      _labelOutputData.setVisible(false);
      _labelResults.setVisible(false);
    }
    else if ( status == RUNNING )
    {
      _labelStatus.setText(DM4JResourceUtilities.getActivityUIString("ACTIVITY_STEP_RUNNING"));
      _labelStatus.setIcon(iconManager.getIcon("RUNNING"));
      _labelStatus.setActive(false);
      _labelOutputData.setVisible(false);
      _labelResults.setVisible(false);

    }
    else if ( status == SKIPPED )
    {
      _labelStatus.setText(DM4JResourceUtilities.getActivityUIString("ACTIVITY_STEP_SKIPPED"));
      _labelStatus.setIcon(iconManager.getIcon("SKIPPED"));
      _labelStatus.setActive(false);
      _labelOutputData.setVisible(false);
      _labelResults.setVisible(false);
    }
    else if ( status == INCOMPLETE )
    {
      _labelStatus.setText(" ");
      _labelStatus.setIcon( null );
      _labelStatus.setActive( false );
      _labelOutputData.setVisible(false);
      _labelResults.setVisible(false);
    }
    else if ( status == CHECKING )
    {
      _labelStatus.setText(DM4JResourceUtilities.getActivityUIString("ACTIVITY_STEP_CHECK"));
      _labelStatus.setIcon( null );      
      _labelStatus.setActive(false);
      _labelOutputData.setVisible(false);
      _labelResults.setVisible(false);
    }

    // Applied after every branch, so the status text sits at the top next to the icon whatever
    // status was set.
    _labelStatus.setVerticalTextPosition( JLabel.TOP );
  }

  /**
   * Only transformation steps inside apply or test activities count as fixed. A fixed step cannot
   * be disabled, its options cannot be edited, and after completion it cannot be reset.
   */
  private boolean isStepImmutable()
  {
    if (   ( _activity instanceof AbstractApplyActivity ||
      _activity instanceof AbstractTestActivity ) &&
      _step instanceof AbstractTransformationStep )
      return true;

    return false;
  }

  /**
   * The third parameter is not read. Start also needs the enable box ticked, and the enable box
   * itself follows enableStart, except that a fixed step's box stays disabled.
   */
  private void updateButtons(boolean enableReset, 
                             boolean enableStart, 
                             boolean status)
  {
    _buttonReset.setEnabled(enableReset);
    // Passing enableStart as true still leaves Start disabled when the step's enable box is
    // cleared.
    _buttonStart.setEnabled(enableStart && _enableStep.isSelected());
    _enableStep.setEnabled( enableStart && !isStepImmutable() );
    // Options ignores both arguments and depends only on the step not being fixed and its box
    // being ticked.
    _buttonOptions.setEnabled( !isStepImmutable() && _enableStep.isSelected());
    
    // Since _buttonROCThreshold is only available for Test Metric steps
    if (_step instanceof TestMetricStep)
    {
      TestMetricStep testMetricStep = (TestMetricStep)_step;
      // A stored threshold is formatted through DM4JNumericFormat.getInstance(false, 8) and
      // appended to the selected-threshold text. Without one, the link asks the user to select a
      // threshold.
      Double defaultThreshold = testMetricStep.getThresholdValue();
      if ( defaultThreshold != null )
      {
        String decVal = 
          DM4JNumericFormat.getInstance(false, 8).format(defaultThreshold);

        _buttonROCThreshold.
          setText( DM4JResourceUtilities.getUIString("ACTIVITY_SELECTED_ROCTHRESHOLD") +
            decVal);
      }
      else
        _buttonROCThreshold.setText( DM4JResourceUtilities.getUIString("ACTIVITY_SELECT_ROCTHRESHOLD") );
       
       /*
       * Optimal Threshold is set:
       *  - Activity is classification activity supporting ROC Computation
       */ 
       if ((testMetricStep != null) && 
           (testMetricStep.getStepOptions() instanceof ClassificationTestMetricStepOptions))
       {
         ClassificationTestMetricStepOptions options = 
           (ClassificationTestMetricStepOptions)testMetricStep.getStepOptions();
         
          // The ROC link is enabled only when the step is complete, its options request ROC
          // generation, and the last status shown is COMPLETE. updateStatus sets the COMPLETE
          // label before calling updateButtons, so a monitor report of COMPLETE is what enables
          // the link.
          if (((testMetricStep != null) && (testMetricStep.getIsComplete() == true)) && 
              (options.isGenROC() == true) && (getCurrentStatus() == COMPLETE))
            _buttonROCThreshold.setEnabled(true);
          else
            _buttonROCThreshold.setEnabled(false);
       }
       else // not a classification test metric step
         _buttonROCThreshold.setVisible(false);
    }
  }

  /**
   * Confirms in the database whether the step's mining output really finished. It returns without
   * a thread when the output mining name is null or empty. Otherwise the thread finds the database
   * task for the step's task type and output name and polls it until it reaches a final state.
   * Without a task or final state, it checks whether the mining object exists. Results reach the
   * UI only through updateStatus.
   */
  public  void            startAsyncStepMonitor( final AbstractMiningStep step )
  {
    if ( step.getOutputMiningName() == null ||
         step.getOutputMiningName().length() == 0 )
      return;

    Thread monitorThread = new Thread( "DMR$ActvityStepMonitor" )
    {
      public void run()
      {
        OraConnection      ic = null;
        Connection         c = null;

        try
        {
          // Thread.interrupted() is checked between database calls so that removeNotify can stop
          // the monitor early. Each check returns at once, so the cleared flag is never needed
          // again.
          if ( interrupted() )
            return;

          // The connection is obtained here so the finally block below can close it on every path
          // out of the thread.
          ic = (OraConnection) DM4JConnectionManager.getConnection();
          
          c = ic.getDatabaseConnection();
          
          DMEMetadata        oMD = DMEMetadata.getInstance();
          // The task type comes from the step's kind and, together with the output name, selects
          // the matching task row.
          String taskType = ActivityUtils.mapStepToTaskType(step);

          String miningName = step.getOutputMiningName();

          if ( interrupted() )
            return;

          try
          {
            boolean found = false;
            String  taskName = null;
            
            try
            {
              // A failed lookup is printed and treated the same as no task, so the code falls
              // through to the mining-object check.
              taskName = oMD.getTaskNameForMiningObject(c,taskType,miningName);
              if ( null != taskName )
              {
                found = true;
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
  
            // monitor dm task
            if ( found )
            {
              if ( interrupted() )
                return;

              // The state is checked before polling, so an already finished task is reported at
              // once without a RUNNING flash.
              if ( oMD.isTaskSuccessful(c,taskName) )
              {
                updateStatus( COMPLETE );
                return;
              }
              if ( oMD.isTaskFailed(c,taskName) )
              {
                updateStatus( FAILED );
                return;
              }

              // Each pass posts RUNNING and sleeps 1000 ms. A task that runs for about three
              // seconds therefore posts about three RUNNING updates before the final checks below.
              while ( oMD.isTaskRunning(c,taskName) )
              {
                updateStatus( RUNNING );
                // sleep throws InterruptedException when interrupt is called during the wait; the
                // catch below ends the thread quietly without posting a status.
                sleep( 1000 );
                if ( interrupted() )
                  return;
              }
  
              if ( interrupted() )
                return;
  
              if ( oMD.isTaskSuccessful(c,taskName) )
              {
                updateStatus( COMPLETE );
                return;
              }
              if ( oMD.isTaskFailed(c,taskName) )
              {
                updateStatus( FAILED );
                return;
              }
            }
            
            // no task found or no final task state:
            // determine if the mining object exists
            if (interrupted())
              return;

            // Fallback for a missing task or a task left in no final state: the object's existence
            // alone decides between COMPLETE and FAILED.
            if (ActivityUtils.miningObjectExists(ic, step, miningName))
            {
              updateStatus(COMPLETE);
              return;
            }
            else
              updateStatus(FAILED);
          }
          catch(InterruptedException ie)
          {
            // interrupted while waiting for the task
            return;
          }
        }
        catch(Exception e)
        {
          // Any other failure, including getting the connection, is reported as FAILED, so the
          // panel never stays on CHECKING after an error inside the thread.
          e.printStackTrace();
          updateStatus( FAILED );
        }
        finally
        {
          if ( ic != null )
          {
            try
            {
              // The connection opened at the start of run is closed here on every exit, whether
              // the run returned, was interrupted or failed.
              ic.close();
            }
            catch(Exception e)
            {
              e.printStackTrace();
            }
          }
        }
      }
    };

    monitorThread.start();

    // The field keeps only the newest thread, and removeNotify interrupts only that one.
    this._monitorThread = monitorThread;
  }

  /**
   * Can be called from any thread; invokeLater moves all Swing work onto the event dispatch
   * thread. RUNNING changes only the labels. COMPLETE allows Reset unless the step is fixed.
   * FAILED and SKIPPED allow Reset and block Start. Any other code is ignored.
   */
  public void updateStatus(final int status)
  {
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        if (status==RUNNING)
          updateStatusLabel( RUNNING );
        else if ( status==COMPLETE )
        {
          updateStatusLabel( COMPLETE );
          updateButtons( !isStepImmutable(), false, true );
        }
        else if ( status==FAILED )
        {
          updateStatusLabel( FAILED );
          updateButtons( true, false, false );
        }
        else if ( status==SKIPPED )
        {
          updateStatusLabel( SKIPPED );
          updateButtons( true, false, false );

          // The panel counts as selected when the table's selected index equals this panel's
          // index; it is then repainted with the skipped colours forced on.
          boolean selected =
          (_table.getSelectedIndex()==_table.getStepPanelIndex(
          ActivityStepPanel.this));
          setUISelected( selected, true );
        }
      }
    });
  }

  /**
   * Runs when the panel leaves its container hierarchy. super.removeNotify is called first, then
   * the last monitor thread is interrupted so it stops at its next check.
   */
  public void removeNotify()
  {
    super.removeNotify();
    if ( _monitorThread != null )
      _monitorThread.interrupt();
    _monitorThread = null;
  }

  private void this_mouseClicked()
  {
    // A click anywhere on the panel's background makes it the table's selected step.
    _table.setSelection(this);
  }

  /**
   * Selects the panel first so the table shows which step is being run. It refuses to start while
   * the activity's task is busy, and apply steps of apply or test activities must pass model
   * signature validation first. After launchWizard returns, a complete mining step gets a monitor
   * to confirm the result, and the table refreshes.
   */
  private void buttonStart_actionPerformed()
  {
    _table.setSelection(this);
    BrowserFrame mainFrame = BrowserFrame.getMainFrame();
    
    ActivityTask task = 
      ActivityTaskManager.getInstance().getTask( _activity.getName() );
    
    if ( null != task && !task.getIsIdle() )
    {
      JOptionPane.showMessageDialog
        ( mainFrame,
          DM4JResourceUtilities.getUIString("ACTIVITY_WARN_RUNNING"),
          DM4JVersion.getFullBrowserName(),
          JOptionPane.ERROR_MESSAGE );
      
      return;
    }
    
    /*
     * Validate the model signature before launching an apply step
     */
    if (_step instanceof ApplyStep)
    {
      if ((_activity instanceof AbstractApplyActivity) || 
          (_activity instanceof AbstractTestActivity))
      {
        // validateModelSignature returns false to cancel the launch, and then the cursors are
        // never changed.
        boolean validateOK = ActivityViewer.validateModelSignature(_activity);
        if (!validateOK)
          return;
      }
    }
    
    // The wait cursor is set on both the main frame and the Start button while the wizard runs,
    // and both are reset to the default below.
    mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    _buttonStart.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    _step.launchWizard(_activity, true);
    if ((_step.getIsComplete() == true) && (_step instanceof AbstractMiningStep))
    {
      startAsyncStepMonitor((AbstractMiningStep)_step);
    }
    
    _buttonStart.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    _table.refresh();
  }

  private void buttonReset_actionPerformed()
  {
    _table.setSelection(this);
    ActivityTask task = 
    ActivityTaskManager.getInstance().getTask( _activity.getName() );
    if ( null != task && !task.getIsIdle() )
    {
      JOptionPane.showMessageDialog
      ( BrowserFrame.getMainFrame(),
      DM4JResourceUtilities.getUIString("ACTIVITY_WARN_RESET_RUNNING"),
      DM4JVersion.getFullBrowserName(),
      JOptionPane.ERROR_MESSAGE );
      return;
    }
    try
    {
      // resetSteps reports whether anything changed, and the table refreshes only then; an
      // exception is printed and leaves the table as it was.
      if ( _activity.resetSteps(_step) )
        _table.refresh();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  /**
   * Same busy-task guard as Start and Reset. While the step's options dialog is open, the main
   * frame and the Start button show the wait cursor, and the table refreshes afterwards to reflect
   * any new settings.
   */
  private void buttonOptions_actionPerformed()
  {
    _table.setSelection(this);
    ActivityTask task = 
      ActivityTaskManager.getInstance().getTask( _activity.getName() );
    if ( null != task && !task.getIsIdle() )
    {
      JOptionPane.showMessageDialog
        ( BrowserFrame.getMainFrame(),
          DM4JResourceUtilities.getUIString("ACTIVITY_WARN_OPTIONS_RUNNING"),
          DM4JVersion.getFullBrowserName(),
          JOptionPane.ERROR_MESSAGE );
      return;
    }

    BrowserFrame mainFrame = 
      BrowserFrame.getMainFrame();

    mainFrame.setCursor( new Cursor(Cursor.WAIT_CURSOR) );
    _buttonStart.setCursor( new Cursor(Cursor.WAIT_CURSOR) );

    _step.launchOptionsDialog( _activity );

    _buttonStart.setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );
    mainFrame.setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );

    _table.refresh();
  }

  /**
   * Opens the ROC threshold dialog, seeded with the activity type, the test-metrics output name
   * and the current threshold. Unless it is cancelled, the step takes the chosen threshold and a
   * cost matrix built from its existing one, and the activity is stored in the background.
   * refreshUI then runs again, which for this mining step means CHECKING and a new monitor thread.
   */
  private void buttonROCThreshold_actionPerformed()
  {
    ROCThresholdSelectionStepOptions _options;
    _table.setSelection(this);

    BrowserFrame mainFrame = BrowserFrame.getMainFrame();

    mainFrame.setCursor( new Cursor(Cursor.WAIT_CURSOR) );
    _buttonROCThreshold.setCursor( new Cursor(Cursor.WAIT_CURSOR) );
    try 
    {
      TestMetricStep testMetricStep = (TestMetricStep)_step;
      
      _options = new ROCThresholdSelectionStepOptions();
      _options.setActivityType(_activity.getType());
      _options.setTestMetricsName(testMetricStep.getOutputMiningName());
      _options.setThresholdValue(testMetricStep.getThresholdValue());    

      ROCThresholdSelectionDialog selectionDialog =  
        new ROCThresholdSelectionDialog(new DM4JDialog(BrowserFrame.getMainFrame()), _options, false);
      
      // On cancel the step and the activity stay unchanged, and only the cursors are restored.
      if (!selectionDialog.isCancelled())
      {
        Double          thresholdValue = selectionDialog.getSelectedThresholdValue();
        String          newMatrix      = 
          selectionDialog.createThresholdCostMatrix(testMetricStep.getThresholdCostMatrix());
         
        testMetricStep.setThresholdValue(thresholdValue);    
        testMetricStep.setThresholdCostMatrix(newMatrix);
        
        // The local class reaches _activity through the enclosing panel. Its finally block marks
        // the progress bar done even when store fails, so the bar never stays open.
        class StoreActivity extends LongRunningProcess
        {
          public void run()
          {
            try
            {
              _activity.store();
            }
            catch(Exception e)
            {
              e.printStackTrace();
            }
            finally
            {
              this.getProgressBar().setDoneStatus();
            }
          }
        }

        StoreActivity activitySaver = new StoreActivity();
        ProgressBar progressBar = new ProgressBar
          (BrowserFrame.getMainFrame(),
           DM4JResourceUtilities.getUIString("ACTIVITY_STORING"),
           activitySaver,
           true, false);
        activitySaver.setProgressBar( progressBar );
        // refreshUI runs after start returns and does not wait for a success report from the
        // store.
        progressBar.start(DM4JResourceUtilities.getUIString("ACTIVITY_STORING"), "");
        
        refreshUI();
      }
 
    }
    catch (Exception e)
    {
      // Any exception from building the options, the dialog or the store setup ends here with the
      // cannot-store message; the cursors are still restored below.
      JOptionPane.showMessageDialog
        ( BrowserFrame.getMainFrame(),
          DM4JResourceUtilities.getActivityUIString("CANNOT_STORE"),
          DM4JVersion.getFullBrowserName(),
          JOptionPane.ERROR_MESSAGE );

      e.printStackTrace();
    } 

    _buttonROCThreshold.setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );
    mainFrame.setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );
  }

  private void buttonOutputData_actionPerformed(ActionEvent e)
  {
    HyperlinkButton hyperlink = (HyperlinkButton)e.getSource();
    // Clicks on an inactive link are ignored; otherwise a picker frame opens for the step's output
    // data.
    if (!hyperlink.isActive())
      return;
    new OutputDataPickerFrame(_step, hyperlink);
  }

  private void buttonResults_actionPerformed(ActionEvent e)
  {
    // The leaf is rebuilt from the step's current output name and type on each click, not taken
    // from updateResultsLabel. If construction fails, the trace is printed and no viewer opens.
    HyperlinkButtonMiningResult hyperlink = (HyperlinkButtonMiningResult)e.getSource();
    if (!hyperlink.isActive())
      return;
    LeafNodeData leaf = null;
    // result viewer is for mining models (if they were created)
    try
    {
      leaf = new LeafNodeData(((AbstractMiningStep)_step).getOutputMiningName(),
      ((AbstractMiningStep)_step).getOutputMiningType());
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
      return;
    }
    hyperlink.setLeafNodeData(leaf);      
    new MiningResultViewerFrame(hyperlink);
  }
  
  /**
   * Opens a 550 by 400 detail dialog for an active status link. COMPLETE with warnings shows the
   * warning panel. Otherwise errors, warnings or a FAILED status show the error panel, and any
   * other case opens nothing. The hand cursor is restored afterwards even when building the dialog
   * throws.
   */
  private void buttonStatus_actionPerformed(ActionEvent e)
  {
    HyperlinkButton hyperlink = (HyperlinkButton)e.getSource();
    Dimension  DIALOG_SIZE =  new Dimension(550, 400);    
    if (!hyperlink.isActive())
      return;
    
    hyperlink.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    DM4JSimpleDialog dialog;
    AbstractStep step = _step;
    
    try
    {      
      // The status is checked first, so a completed step with warnings gets the warning panel, not
      // the error panel.
      if (getCurrentStatus() == COMPLETE && step.hasDataMinerWarnings())
      {
        ActivityStepWarningPanel warningPanel = new ActivityStepWarningPanel(_step);
        dialog = new DM4JSimpleDialog(BrowserUtils.getParentFrame(this),
                                      warningPanel,
                                      DM4JResourceUtilities.getActivityUIString("WARNING_DIALOG_TITLE"),
                                      null);
        dialog.setCloseDialog();
        dialog.setNoHelp();
        dialog.setSize(DIALOG_SIZE);
        dialog.setVisible(true);
        if (!dialog.isOk())
          ;
      }
      else if ((step.hasDataMinerErrors()) || (step.hasDataMinerWarnings()) ||
               (getCurrentStatus() == FAILED))
      {
       ActivityStepErrorPanel errorPanel = new ActivityStepErrorPanel(step);
       dialog = new DM4JSimpleDialog(BrowserUtils.getParentFrame(this),
                                     errorPanel,
                                     DM4JResourceUtilities.getActivityUIString("ERROR_DIALOG_TITLE"),
                                     null);
       dialog.setCloseDialog();
       dialog.setNoHelp();
       dialog.setSize(DIALOG_SIZE);
       dialog.setVisible(true);
       if (!dialog.isOk())
         ;                
      }     
    }
    catch (Exception exp)
    {
      exp.printStackTrace();
    }
    hyperlink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }
    
  public AbstractStep getStep()
  {
    return _step;
  }
    
  /**
   * For a build step the icon key follows the first matching activity class in the order written.
   * An unknown activity falls back to the empty key, as does any step other than build,
   * test-metric, apply or residual-plot. The result is whatever ActivityIconManager returns for
   * that key.
   */
  public Icon getStepResultIcon(ActivityIconManager iconManager)
  {
    String suffix = "";
    Icon icon = null;
    if (_step instanceof BuildStep)
    {      
      if (_activity instanceof AdaptiveBayesActivity)
        suffix = "ABN_MODEL";
      else if (_activity instanceof AnomalyDetectionActivity)
        suffix = "SVM_ONE_CLASS_MODEL";
      else if (_activity instanceof AssociationRulesActivity)
        suffix = "ASSOCIATION_RULES_MODEL";
      else if (_activity instanceof AttributeImportanceActivity)
        suffix = "ATTRIBUTE_IMPORTANCE_MODEL";
      else if (_activity instanceof DecisionTreeActivity)
        suffix = "DT_MODEL";
      else if (_activity instanceof KMeansActivity)
        suffix = "CLUSTERING_KMEANS_MODEL";
      else if (_activity instanceof NaiveBayesActivity)
        suffix = "NB_MODEL";
      else if (_activity instanceof NMFActivity)
        suffix = "NMF_MODEL";
      else if (_activity instanceof OClusterActivity)
        suffix = "CLUSTERING_OCLUSTER_MODEL";
      else if (_activity instanceof SVMClassificationActivity)
        suffix = "SVM_CLASSIFICATION_MODEL";
      else if (_activity instanceof SVMRegressionActivity)
        suffix = "SVM_REGRESSION_MODEL";
      else suffix = "";
      
      icon = iconManager.getIcon(suffix);
      
    }
    else if (_step instanceof TestMetricStep)
    {
      suffix = "TEST_METRIC_RESULT";
      icon = iconManager.getIcon(suffix);
    } 
    else if (_step instanceof ApplyStep)
    {
      suffix = "APPLY_RESULT";
      icon = iconManager.getIcon(suffix);
    }
    else if (_step instanceof ResidualPlotStep)
    {
      suffix = "RESIDUAL_PLOT_RESULT";
      icon = iconManager.getIcon(suffix);
    }   
    else // data step
    {
      suffix = "";
      icon = iconManager.getIcon(suffix);
    }
    
    return icon;

  }
  
  /**
   * Picks the resource key for the output-data link text by step type; every step not matched
   * falls through to the generic output-data key.
   */
  public String getStepOutputDataDescription()
  {
    String outputDataDesc = "";
    String suffix = "";
    if (_step instanceof BuildStep)
    {
      suffix = "ACTIVITY_STEP_BUILDDATA";     
    }
    else if (_step instanceof TestMetricStep)
    {
      suffix = "ACTIVITY_STEP_TESTDATA"; 
    }
    else if (_step instanceof ApplyStep)
    {
      suffix = "ACTIVITY_STEP_APPLYDATA"; 
    }
    else if (_step instanceof ResidualPlotStep)
    {
      suffix = "ACTIVITY_STEP_RESIDUALDATA"; 
    }
    else // generic transformation step
    {
      suffix = "ACTIVITY_STEP_OUTPUTDATA";
    }
    
    outputDataDesc = DM4JResourceUtilities.getUIString(suffix);
    
    return outputDataDesc;
  }

  /**
   * If disabled, the step will not be executed when the activity is run.
   * @param e
   */
  private void enableStep_actionPerformed(ActionEvent e)
  {
    JCheckBox   enableCheckBox = (JCheckBox) e.getSource();
    boolean     enable         = enableCheckBox.isSelected();

    // The new flag is written to the step before the activity is stored, so the stored activity
    // records the change.
    _step.setIsEnabled(enable);

    // Options and Start follow the box directly here. Start no longer depends on status or fixed
    // steps, and Options no longer depends on whether the step is fixed. The next updateButtons
    // call applies all those rules again.
    _buttonOptions.setEnabled(enable);
    _buttonStart.setEnabled(enable);
    
    try
    {
      BrowserFrame mainFrame = BrowserFrame.getMainFrame();
      mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      // The activity is stored under a wait cursor; a failure is only printed, and the step keeps
      // the new flag in memory.
      _activity.store();
      mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    catch(Exception exp)
    {
      exp.printStackTrace();
    }
  }

  /**
   * Locates the step's output in the browser tree.
   * @param e
   */
  private void handleHyperlinkAction(ActionEvent e)
  {
    // Inactive links are ignored. Otherwise the wait cursor shows until the search ends and the
    // hand cursor returns.
    HyperlinkButton hyperlink = (HyperlinkButton)e.getSource();
    BrowserFrame mainFrame = BrowserFrame.getMainFrame();
    if (!hyperlink.isActive())
      return;
    hyperlink.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    boolean found = false;

    if (_step instanceof AbstractTransformationStep)
    {
      // For transformation steps found stays false, so the main frame is never brought to the
      // front from this branch.
      findDataSourceInTree();
    }
    else if (_step instanceof BuildStep)
    {
      AbstractMiningStep step = (AbstractMiningStep)_step;
      Connection con = null;
      String  modelType = null;
      try
      {
        con = DM4JConnectionManager.getDbConnection();
        // A build step's tree node type is the model type read from the database. If the lookup
        // fails, the search runs with a null type.
        modelType = BrowserUtils.getModelType(con,step.getOutputMiningName());
      }
      catch (Exception exc)
      {
        exc.printStackTrace();
      }
      finally
      {
        try
        {
          con.close();
        }
        catch(Exception exc)
        {
          exc.printStackTrace();
        }
      }
      found = mainFrame.findComponent(modelType,step.getOutputMiningName(),true);
    }
    else if (_step instanceof TestMetricStep)
    {
      // Test and apply results are searched under fixed node types with the step's output mining
      // name.
      found = mainFrame.findComponent(
      "TEST_METRIC_RESULT", 
      ((AbstractMiningStep)_step).getOutputMiningName(), 
      true);
    }
    else if (_step instanceof ApplyStep)
    {
      found = mainFrame.findComponent(
      "APPLY_RESULT", 
      ((AbstractMiningStep)_step).getOutputMiningName(), 
      true);
    }
    if (found)
    {
      Component parentFrame = BrowserUtils.getParentFrame(hyperlink);
      // When the link sits in a window other than the main browser frame, the main frame is raised
      // so the found node is visible.
      if (!(parentFrame instanceof BrowserFrame))
      {
        BrowserFrame.getMainFrame().toFront();
      }
    }
    hyperlink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  /**
   * Selects the step's output case table in the schema tree. The object is searched as a TABLE
   * when the database reports one by that schema and name, and as a VIEW otherwise. Lookup
   * failures are printed, and the connection is closed in finally.
   */
  private void findDataSourceInTree()
  {
    BrowserFrame mainFrame = BrowserFrame.getMainFrame();
    Connection con = null;
    try
    {
      con = DM4JConnectionManager.getDbConnection();
      String schemaName = _step.getOutputDataDescriptor().getCaseSchema();
      String tableName = _step.getOutputDataDescriptor().getCaseTable();
      if (DatabaseMetadata.isTable(con, schemaName, tableName))
        mainFrame.findSchemaObject(schemaName, tableName, "TABLE");
      else
        mainFrame.findSchemaObject(schemaName, tableName, "VIEW");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        con.close();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    
  }
  
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Given the passed in global selected variable, paint the step with the selected UI
  //
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  public void setUISelected( final boolean selected, Boolean skipped )
  {
    Component comps[] = getComponents();
    Component comp = null;
    Color     bg = Color.BLACK;
    Color     fg = _unselColor;
    // A null argument means the caller does not know the state, so the step is asked; updateStatus
    // passes true to force the skipped look.
    if ( skipped == null )
      skipped = _step.isSkipped( _activity );

    if ( skipped)
    {
      this.setBackground( _unselSkippedColor );
      fg = _unselSkippedColor;
    }
    else
    {
      this.setBackground( _unselColor );
      fg = _unselColor;
    }
    
    // The selected panel gets a raised black and gray etched border; unselected panels get the
    // lowered border that jbInit sets.
    if ( selected )
    {
      this.setBorder( BorderFactory.createEtchedBorder(EtchedBorder.RAISED,
                                                       Color.black,
                                                       Color.gray ) );
    }
    else
      this.setBorder( BorderFactory.createEtchedBorder( EtchedBorder.LOWERED ) );

    // reset all the components (task name...etc)
    // bring the bg/fg settings down from the panel
    for ( int i=0; i < comps.length; i++ )
    {
      comp = comps[ i ];

      // Only labels and hyperlink buttons are repainted, with a black foreground and the panel's
      // background colour. Buttons and the checkbox keep their own colours.
      if ( comp instanceof JLabel || comp instanceof HyperlinkButton )
      {
        JComponent j = (JComponent) comps[ i ];
        j.setForeground( bg );
        j.setBackground(fg);
      }
    }
  }
}
