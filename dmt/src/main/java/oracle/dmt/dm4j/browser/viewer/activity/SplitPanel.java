/*
 * Builds a Swing form for a split step's options: whether the result is created as a table or a
 * view, the build/test percentage split chosen on a 0–100 slider, and whether to randomize before
 * splitting. The constructor takes the live options object from the browser context and snapshots
 * it before any widget can write to it, then lays out the grid and copies the options into the
 * widgets. Slider moves write the percentages straight back into the options and refresh the count
 * labels; OK reads every widget back and validates, Cancel restores the snapshot, and Restore
 * reinitializes. When the activity's case count is zero, a button runs a background count query
 * and stores the result in both the activity and the options.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.SplitStepOptions;
import oracle.dmt.dm4j.activity.wizard.AdvancedSettingsDialog;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.CaseCountDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

public class SplitPanel extends JPanel
{
  private static int WIDTH = 450; 
  private static int HEIGHT = 400; 
  /**
   * Added to the top inset of every cell; rows that open a new group add tGroupInd on top of it.
   */
  static final int tInd = 5; 
  static final int lInd = 10; 
  static final int bInd = 0; 
  static final int rInd = 10; 
  static final int wPad = 0;
  static final int hPad = 0;
  static final int l2Ind = 24; 
  static final int bInstInd = 10; 
  static final int tGroupInd = 10; 
  /**
   * Used as the preferred column width of the wrapped step description.
   */
  static final int rowLength = 60; 

  /**
   * Live options taken from the context, so every setter call here edits the step's settings
   * directly rather than a private copy.
   */
  SplitStepOptions m_state;
  DM4JDialog m_parentDialog;

  GridBagLayout gridBagLayout = new GridBagLayout();

  MultiLineLabel mlblStepDescription = new MultiLineLabel();

  JButton butRestore = new JButton();
  JLabel lblTotalNumberOfCases = new JLabel();
  JLabel lblTotalCaseCountValue = new JLabel();
  JButton butTotalCaseCountValue = new JButton();

  JLabel lblCreateAs = new JLabel();
  JRadioButton radioTable = new JRadioButton();
  JRadioButton radioView = new JRadioButton();

  JSlider sliderPartition;
  JLabel lblPercentage = new JLabel();
  JLabel lblTotalCaseCount = new JLabel();

  JLabel lblBuildTable = new JLabel();
  JLabel lblBuildPercentage = new JLabel();
  JLabel lblBuildCount = new JLabel();
  JLabel lblBuildPercentageValue = new JLabel();
  JLabel lblBuildCountValue = new JLabel();
  JLabel lblTestTable = new JLabel();
  JLabel lblTestPercentage = new JLabel();
  JLabel lblTestCount = new JLabel();
  JLabel lblTestPercentageValue = new JLabel();
  JLabel lblTestCountValue = new JLabel();
  
  JLabel lblRandomizeBeforeSplit = new JLabel();
  JRadioButton radioRandomizeBeforeSplitYes = new JRadioButton();
  JRadioButton radioRandomizeBeforeSplitNo = new JRadioButton();

  JLabel lblFiller = new JLabel();

  boolean m_disable = false;
  AbstractActivity m_activity = null;
  /**
   * Snapshot taken before the first layout, used by Cancel to roll back and by Restore for the
   * activity type.
   */
  SplitStepOptions m_copyState = null;

  public SplitPanel(DM4JDialog parent, BrowserContext context) throws Exception
  {
    this(parent, context, false);
  }

  public SplitPanel(
                       DM4JDialog parent, 
                       BrowserContext context, 
                       boolean disable) throws Exception
  { 
    try {
      m_parentDialog = parent;
      m_activity = context.getActivity();
      m_state = (SplitStepOptions)context.getOptions();  
      m_disable = disable;
      // make a backup
      m_copyState = new SplitStepOptions(m_state);

      jbInit();
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  /**
   * Lays out a five-column grid. Row 0 holds the description, row 1 the total case count, row 2
   * table/view, row 3 the build label, the two-column slider and the test label, row 4 the counts,
   * row 5 the percentages, row 6 randomize, and a filler row that takes up leftover space. Build
   * values sit in columns 0–1 and test values in columns 3–4.
   */
  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout);

    // start at the beginning
    int gbRow = 0;
    int gbRowSpan = 0;
    int gbCol = 0;
    mlblStepDescription.setText(ResourceUtilities.getUILabel("SPLIT_SETTINGS_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    mlblStepDescription.setPreferredColumns(rowLength);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    this.add(mlblStepDescription, new GridBagConstraints(gbCol, gbRow, 5, 1, 1, 0,   
                                                         GridBagConstraints.WEST, GridBagConstraints.BOTH, 
                                                         new Insets(tInd, lInd, bInd, rInd), wPad, hPad));
    // The Restore button goes into the parent dialog's button area, not this grid, and is left out
    // entirely in disabled mode.
    if (!m_disable) 
    {  
      // set to default
      butRestore.setText(ResourceUtilities.getUILabel("RESTORE_BUTTON"));
      butRestore.setMnemonic(ResourceUtilities.getUIMnemonic("RESTORE_BUTTON"));
      butRestore.addActionListener(new ActionListener()
                                    {
                                      public void actionPerformed(ActionEvent e) 
                                      {
                                        butRestore_actionPerformed(e);
                                      }
                                    });
      m_parentDialog.addCustomButton(butRestore);
    }
    gbRow++;  // next row

    // total number of cases in the dataset
    gbCol = 0;
    lblTotalNumberOfCases.setText(ResourceUtilities.getUILabel("SPLIT_SETTINGS_TOTAL_CASE_COUNT"));
    lblTotalNumberOfCases.setLabelFor(lblTotalCaseCountValue);
    this.add(lblTotalNumberOfCases, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                                           GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                           new Insets(tInd + tGroupInd, lInd, bInd, rInd), wPad, hPad));
    gbCol++;  
    // An unknown count (zero) gets a flow panel with the value label plus a fetch button.
    // Otherwise only the label is placed, and the default JButton held in the field is never
    // added.
    if(m_activity.getCaseCount()==0)
    {
      JPanel panel = new JPanel(new FlowLayout());
      lblTotalCaseCountValue.setLocale(Locale.getDefault());
      panel.add(lblTotalCaseCountValue);
      butTotalCaseCountValue = 
          new JButton(ResourceUtilities.getUILabel("GET_CASE_COUNT"));
      butTotalCaseCountValue.setMnemonic(ResourceUtilities.getUIMnemonic("GET_CASE_COUNT"));
      butTotalCaseCountValue.addActionListener(new ActionListener()
                                    {
                                      public void actionPerformed(ActionEvent e) 
                                      {
                                        butTotalCaseCountValue_actionPerformed(e);
                                      }
                                    });
      panel.add(butTotalCaseCountValue);
      this.add(panel, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                             GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                             new Insets(tInd + tGroupInd, lInd, bInd, rInd), wPad, hPad));
    }
    else
    {
      this.add(lblTotalCaseCountValue, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                                            GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                            new Insets(tInd + tGroupInd, lInd, bInd, rInd), wPad, hPad));
    }

    lblCreateAs = 
      new JLabel(ResourceUtilities.getUILabel("VIEW_NAME_CREATE"));
    radioTable = 
      new JRadioButton(ResourceUtilities.getUILabel("VIEW_NAME_CREATE_TABLE"));
    radioView = 
      new JRadioButton(ResourceUtilities.getUILabel("VIEW_NAME_CREATE_VIEW"));

    radioTable.setMnemonic(ResourceUtilities.getUIMnemonic("VIEW_NAME_CREATE_TABLE"));
    radioView.setMnemonic(ResourceUtilities.getUIMnemonic("VIEW_NAME_CREATE_VIEW"));

    // The group makes Table and View mutually exclusive; setSplitSettings selects one of them from
    // the options.
    ButtonGroup group = new ButtonGroup();
    group.add(radioTable);
    group.add(radioView);
    JPanel panel = new JPanel(new FlowLayout());
    panel.add(radioTable);
    panel.add(radioView);
    gbRow++;  // next row
    gbCol = 0;
    this.add(lblCreateAs, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                                 GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                 new Insets(tInd + tGroupInd, lInd, bInd, rInd), wPad, hPad));
    gbCol++;  
    this.add(panel, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                           GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                           new Insets(tInd + tGroupInd, lInd, bInd, rInd), wPad, hPad));

    gbRow++; 
    gbCol=0;  
    // Build Table  Nnn%
    lblBuildTable.setText(ResourceUtilities.getUILabel("SPLIT_SETTINGS_BUILD_TABLE"));
    this.add(lblBuildTable, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                                   GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                   new Insets(tInd + tGroupInd, lInd, bInd, rInd), wPad, hPad));
    gbCol++;  // next column
    // Slider range 0–100 is the build percentage; test is always derived as 100 minus it. Its
    // initial value is the JSlider default of 50 until loadState sets the stored value.
    sliderPartition = new JSlider(0, 100);
    sliderPartition.setMajorTickSpacing(10);
    sliderPartition.setPaintTicks(true);
    sliderPartition.addChangeListener(new ChangeListener()
                                       {
                                         public void stateChanged(ChangeEvent e) 
                                         {
                                           slider_actionPerformed(e);
                                         }
                                       });
    // Spans columns 1 and 2 so the Test label lands in column 3, above the test count and
    // percentage columns.
    this.add(sliderPartition, new GridBagConstraints(gbCol, gbRow, 2, 1, 0, 0,   // at (x,y) 
                                          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                                          new Insets(tInd + tGroupInd, 0, bInd, 0), wPad, hPad));

    gbCol+=2;  // next column
    // Test Table  Nnn%
    lblTestTable.setText(ResourceUtilities.getUILabel("SPLIT_SETTINGS_TEST_TABLE"));
    this.add(lblTestTable, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                                   GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                   new Insets(tInd + tGroupInd, lInd, bInd, rInd), wPad, hPad));

    
    gbRow++;  // next row
    gbCol = 0;
    // build count and test count

    // Count
    lblBuildCount.setText(ResourceUtilities.getUILabel("COUNT"));
    lblBuildCount.setLabelFor(lblBuildCountValue);
    // The left inset of 20 instead of lInd indents the count and percentage rows under their
    // Build/Test headings.
    this.add(lblBuildCount, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                                   GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                   new Insets(tInd, 20, bInd, rInd), wPad, hPad));
    gbCol++;  // next column
    this.add(lblBuildCountValue, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                                GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                new Insets(tInd, lInd, bInd, rInd), wPad, hPad));

    gbCol+=2;
    // Count
    lblTestCount.setText(ResourceUtilities.getUILabel("COUNT"));
    lblTestCount.setLabelFor(lblTestCountValue);
    this.add(lblTestCount, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                                   GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                   new Insets(tInd, 20, bInd, rInd), wPad, hPad));
    gbCol++;  // next column
    this.add(lblTestCountValue, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                                GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                new Insets(tInd, lInd, bInd, rInd), wPad, hPad));

    // next row
    gbRow++; 

    // Percentage
    gbCol = 0;
    lblBuildPercentage.setText(ResourceUtilities.getUILabel("PERCENTAGE"));
    lblBuildPercentage.setLabelFor(lblBuildPercentageValue);
    this.add(lblBuildPercentage, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                                   GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                   new Insets(tInd, 20, bInd, rInd), wPad, hPad));
    gbCol++;  // next column
    this.add(lblBuildPercentageValue, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                                GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                new Insets(tInd, lInd, bInd, rInd), wPad, hPad));
    gbCol+=2;
    // Percentage
    lblTestPercentage.setText(ResourceUtilities.getUILabel("PERCENTAGE"));
    lblTestPercentage.setLabelFor(lblTestPercentageValue);
    this.add(lblTestPercentage, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                                   GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                   new Insets(tInd, 20, bInd, rInd), wPad, hPad));
    gbCol++;  // next column
    this.add(lblTestPercentageValue, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                                GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                new Insets(tInd, lInd, bInd, rInd), wPad, hPad));

    StringBuffer sb = new StringBuffer(ResourceUtilities.getUILabel("SPLIT_SETTINGS_RANDOMIZE"));
    sb.append(":");
    lblRandomizeBeforeSplit = new JLabel(sb.toString());
    radioRandomizeBeforeSplitYes = 
      new JRadioButton(ResourceUtilities.getUILabel("YES"));
    radioRandomizeBeforeSplitNo = 
      new JRadioButton(ResourceUtilities.getUILabel("NO"));
    radioRandomizeBeforeSplitYes.setMnemonic(ResourceUtilities.getUIMnemonic("YES"));
    radioRandomizeBeforeSplitNo.setMnemonic(ResourceUtilities.getUIMnemonic("NO"));
    // A separate group from the table/view radios, so each pair keeps its own single selection.
    ButtonGroup group1 = new ButtonGroup();
    group1.add(radioRandomizeBeforeSplitYes);
    group1.add(radioRandomizeBeforeSplitNo);
    JPanel panel1 = new JPanel(new FlowLayout());
    panel1.add(radioRandomizeBeforeSplitYes);
    panel1.add(radioRandomizeBeforeSplitNo);
    
    gbRow++;  // next row
    gbCol = 0;
    this.add(lblRandomizeBeforeSplit, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                                 GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                 new Insets(tInd + tGroupInd, lInd, bInd, rInd), wPad, hPad));
    gbCol++;  
    this.add(panel1, new GridBagConstraints(gbCol, gbRow, 1, 1, 0, 0,   // at (x,y) 
                                            GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                            new Insets(tInd + tGroupInd, lInd, bInd, rInd), wPad, hPad));
  
    gbRow++; 
    // fill the rest
    gbCol=0;  
    // Weight 1 in both directions with BOTH fill soaks up spare height and width, which keeps the
    // rows above packed at the top.
    this.add(lblFiller, new GridBagConstraints(gbCol, gbRow, 5, 2, 1, 1,   // at (x,y) 
                                              GridBagConstraints.WEST, GridBagConstraints.BOTH, 
                                              new Insets(tInd, lInd, bInd, rInd), wPad, hPad));

    Object o = this.m_parentDialog;
    // An AdvancedSettingsDialog gets no OK/Cancel listener from here, so in that case
    // processUserInput and validation are not triggered by this panel.
    if (!(o instanceof AdvancedSettingsDialog))
    { 
      // needed for OK button
      this.addOKHelpCancelListeners();
    }
    loadState();
  }

  /**
   * Copies the slider into the options as a complementary pair. For example, slider 70 gives build
   * 70 and test 30. It does nothing when m_state is null.
   */
  protected void processSliderValue()
  {
    try
    {
      if(this.m_state != null)
      {
        int build = this.sliderPartition.getValue();
        int test = 100 - build;
        this.m_state.setBuildTablePercentage(new Integer(build));
        this.m_state.setTestTablePercentage(new Integer(test));
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Runs a count of rows in the activity's case table under a progress bar. It then redisplays the
   * settings, which hides this button once the activity's count is nonzero.
   */
  protected void butTotalCaseCountValue_actionPerformed(ActionEvent e) {
    // The count is written to both the activity and the options: setSplitSettings reads the
    // activity's count, while the slider handler reads the options' count.
    class TargetValuesThread extends LongRunningProcess
    {
      public void run()
      {
        Connection connection = null;
        try {
          // Retrieve the connection
          connection = DM4JConnectionManager.getDbConnection();

          // Make sure we have the most up to date case count
          Object progressBar = null;
          CaseCountDataSource caseCountDataSource = 
              new CaseCountDataSource(connection, 
                                      m_activity.getCaseTable().getSchema(),
                                      m_activity.getCaseTable().getName());
          caseCountDataSource.run();

          int countCases = caseCountDataSource.getCaseCount();
          // update the activity and the step
          m_activity.setCaseCount(countCases);
          m_state.setCaseCount(countCases);
        }
        catch (Exception e) 
        {
          // Failures are recorded on the process rather than thrown, and the finally block still
          // marks the progress bar done.
          setException(e);
        }
        finally
        {
          // A close failure, including one on a connection that was never obtained, is ignored so
          // that setDoneStatus is still reached.
          try { connection.close(); } catch (Exception ex) {}
          getProgressBar().setDoneStatus();
        }
      } 
    }

    String title = DM4JResourceUtilities.getActivityUIString("TARGET_VALUE_EXTRACT_DIALOG_TITLE");
    String descr = DM4JResourceUtilities.getActivityUIString("TARGET_VALUE_EXTRACT_DESCRIPTION");
    TargetValuesThread longRunningProcess = new TargetValuesThread();
    ProgressBar progressBar =
                    new ProgressBar(BrowserFrame.getMainFrame(), 
                                    title, longRunningProcess, true); 
    // The process must be linked to the bar before start, since run calls getProgressBar in its
    // finally block.
    longRunningProcess.setProgressBar(progressBar);
    progressBar.start(descr, null);
    setSplitSettings();        
 }


  /**
   * Recomputes the labels on every slider change from the options after processSliderValue has
   * updated them. For example, 1000 cases at build 70 shows 700 and 70 on the build side and 300
   * and 30 on the test side, using integer division. Unlike setSplitSettings, a zero count is
   * shown as 0.
   */
  protected void slider_actionPerformed(ChangeEvent e) 
  {
    try
    {
      processSliderValue();
      int countCases = m_state.getCaseCount();
      int build = m_state.getBuildTablePercentage();
      int test = m_state.getTestTablePercentage();

      lblBuildPercentageValue.setText(build + "");
      lblBuildCountValue.setText(countCases  * build/100 + "");
      lblTestPercentageValue.setText(test + "");
      lblTestCountValue.setText(countCases  * test/100 + "");
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Public entry point that pushes the current options into the widgets.
   */
  public void loadState() 
  {  
    setSplitSettings();
  }  // loadState

  /**
   * Sets the labels first and the slider last. If setValue changes the slider's value, for example
   * from the default 50 to a stored 70, the change listener fires. That rewrites the percentages
   * in the options as build and 100 minus build, and replaces the count labels with
   * slider_actionPerformed's values.
   */
  protected void setSplitSettings() 
  {
    int countCases = m_activity.getCaseCount();
    if (countCases == 0)
      lblTotalCaseCountValue.setText(ResourceUtilities.getUILabel("UNKNOWN_VALUE"));
    else 
    {
      lblTotalCaseCountValue.setText(countCases + "");
      butTotalCaseCountValue.setVisible(false);
    }

    if (m_state.isCreateTable())
       radioTable.setSelected(true);
    else
      radioView.setSelected(true);

    int build = m_state.getBuildTablePercentage();
    int test = m_state.getTestTablePercentage();
    lblBuildPercentageValue.setText(build + "");
    // The long cast keeps the product from overflowing int. For example, 50,000,000 cases times 70
    // is 3,500,000,000, which divided by 100 gives 35,000,000. A result of 0, such as 1 case at
    // 50%, is shown as the unknown label.
    int temp = (int)((long)countCases  * build/100);
    lblBuildCountValue.setText((temp == 0) ? ResourceUtilities.getUILabel("UNKNOWN_VALUE") : temp + "");
    lblTestPercentageValue.setText(test + "");
    temp = (int)((long)countCases  * test/100);
    lblTestCountValue.setText((temp == 0) ? ResourceUtilities.getUILabel("UNKNOWN_VALUE")  : temp + "");
 
    this.sliderPartition.setValue(build);

    // For a stratified split the randomize row is hidden. processUserInput still reads its Yes
    // button, which then keeps its earlier selection.
    if (m_state.isStratifiedSplit())
    { //  randomize can not be set 
      lblRandomizeBeforeSplit.setVisible(false);
      radioRandomizeBeforeSplitYes.setVisible(false);
      radioRandomizeBeforeSplitNo.setVisible(false);
    }
    else
    {
      lblRandomizeBeforeSplit.setVisible(true);
      radioRandomizeBeforeSplitYes.setVisible(true);
      radioRandomizeBeforeSplitNo.setVisible(true);
      if (m_state.isRandomizeBeforeSplit())
        radioRandomizeBeforeSplitYes.setSelected(true);
      else
        radioRandomizeBeforeSplitNo.setSelected(true);
    }
    
  }  // setSplitSettings

  /**
   * Copies every widget back into the options: the Table radio gives createTable, the slider gives
   * the percentages, and the Yes radio gives randomize. Any exception is swallowed, so a partial
   * copy is possible.
   */
  public void processUserInput() 
  {
    try
    {
      this.m_state.setCreateTable(this.radioTable.isSelected());
      processSliderValue();
      m_state.setRandomizeBeforeSplit(this.radioRandomizeBeforeSplitYes.isSelected());
    }
    catch (Exception e)
    {
    }
  }  // processUserInput

  protected void addOKHelpCancelListeners() 
  {
    m_parentDialog.addActionListener( new ActionListener() 
                                    {
                                      public void actionPerformed( ActionEvent _ae ) 
                                      {
                                        m_parentDialog_actionPerformed( _ae );
                                      }
                                    } );
  }

  /**
   * OK reads the widgets, collects validation messages into a vector and hands them to the dialog
   * for display. The event must be a DM4JEvent, otherwise the cast throws and the empty catch ends
   * the handling. Cancel restores the options from the snapshot taken at construction; other
   * commands are ignored.
   */
  protected void m_parentDialog_actionPerformed( ActionEvent ae ) 
  {
    String command = ae.getActionCommand();
    if("ok" == command) 
    { // user processed OK
        Vector v = new Vector();
        try {
          processUserInput();
          this.m_state.validate(v);

          DialogUtilities.displayValidations(v, (DM4JEvent)ae, this.m_parentDialog);

        } catch(Exception e) {
        };
    } 
    else if("cancel" == command) 
    {
      m_state.restoreSettings(this.m_copyState);
    }
  }  // m_parentDialog_actionPerformed

  /**
   * Calls init on the live options with the activity type kept in the snapshot, then redraws every
   * widget from the result.
   */
  protected void butRestore_actionPerformed(ActionEvent e) {
    m_state.init(m_copyState.getActivityType());
    setSplitSettings();
  }

} // class SplitPanel
