/*
 * Swing panel that applies standard-deviation outlier cutoffs to the numeric-model rows selected
 * in a spread table. The constructor builds a description label, a titled section holding the
 * sigma multiple field and a titled section holding the null/edge radio buttons. It then hooks the
 * parent dialog's actions and seeds the controls from the selected rows' existing cutoffs. Sigma
 * edits reach the shared settings state through updateNumber. On "ok" the state is validated, the
 * user confirms overwriting any existing cutoffs, and each selected row gets cutoffs of average
 * plus or minus multiple times sigma. Percent and fixed-value treatments are also present, the
 * percent one run under a progress bar by the inner class.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import oracle.bali.ewt.event.Cancelable;
import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.collection.Range;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.OutlierDiscretizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.uicontrols.CustomNumberTextField;
import oracle.dmt.dm4j.wizard.uicontrols.UpdatableTextField;

/**
 *  <p>Outlier Settings panel for standard deviation based outlier treatment.
 *  Corresponds to wizard state feature: {@link oracle.dmt.dm4j.wizard.state.transformsteps.OutlierSettingsState OutlierSettingsState}.
 *  The user can select:
 *  <ul>
 *  <li>The sigma multiple defining the cutoffs around the average</li>
 *  <li>Null value replacement of tails</li>
 *  <li>Edge replacement, where tails are replaced with the min and max cutoff values</li>
 *  </ul>
 *   </p>
 */
public class OutlierSigmaSettingsPanel extends GriddedPanel implements
UpdatableTextField
{

  /**
   * Some identifying constants to be used to qualify our update methods.
   */
  protected static int LOWER_TAIL_PERCENT = 0;
  protected static int UPPER_TAIL_PERCENT = 1;
  protected static int LOWER_TAIL_VALUE = 2;
  protected static int UPPER_TAIL_VALUE = 3;
  protected static int LOWER_TAIL_VALUE_CUSTOM = 4;
  protected static int UPPER_TAIL_VALUE_CUSTOM = 5;
  /**
   * Component id given to txtSigmaValue, so edits of that field arrive in updateNumber with this
   * id and go to setSigmaMultiple.
   */
  protected static int SIGMA_CUSTOM = 6;
  /**
   * Not a component id like the values above: it is the column count passed to setColumns for the
   * sigma field.
   */
  protected static int TEXT_FIELD_WIDTH = 15;

  protected MultiLineLabel m_mlblStepDescription = new MultiLineLabel();

  protected DM4JDialog m_parentDialog;

  /**
   * Shared settings object: updateNumber writes into it, loadState seeds the sigma multiple,
   * validate checks it, and it leads to the parent wizard state that owns the numeric model.
   */
  protected OutlierSettingsState m_state = null;

  /**
   * Its row selection decides which rows every treatment method touches; selected row indices are
   * used directly as row indices of the numeric model.
   */
  protected SpreadTable m_spreadTable;

  protected JRadioButton m_nulls = new JRadioButton();
  protected JRadioButton m_edges = new JRadioButton();
  /**
   * Grouping makes nulls and edges mutually exclusive, so m_edges.isSelected() alone carries the
   * replacement choice and the bracket style of cutoff labels.
   */
  protected ButtonGroup m_choices = new ButtonGroup();

  public static char PLUS_MINUS = 0x00B1;
  public static char SIGMA_SIGN = 0x03C3;

  protected static Insets TEXT_OFFSET = new Insets(5,
      0, 0, 0);
  protected static double DEFAULT_PERCENT = 5.0;
  protected static Double ZERO = new Double(0.0);
  /**
   * Default multiple shown when the selected rows have no single shared standard-deviation
   * treatment.
   */
  protected static double SIGMA_MULTIPLE = 3.0;
  
  protected EmptyBorder border5 = new EmptyBorder(5, 5, 5, 5);

  protected GriddedPanel m_BottomPanel;
  protected GriddedPanel m_TopPanel;


  protected javax.swing.JLabel lblSigmaValue;

  protected CustomNumberTextField txtSigmaValue;
  
  /**
   * Fields are stored before jbInit because jbInit ends in loadState, which reads m_state and
   * m_spreadTable; any exception is rethrown unchanged.
   */
  public OutlierSigmaSettingsPanel(DM4JDialog parentDialog,

  OutlierSettingsState state, SpreadTable spreadTable) throws Exception
  {

    try
    {

      m_parentDialog = parentDialog;

      m_state = state;

      m_spreadTable = spreadTable;

      jbInit();
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  /**
   *  Creates Radio group for choice between null values and
   *  assignment of value cutoffs.
   *  @param mainRow
   *
   *  param mainPanel
   */
  protected int createRadioButtons(int mainRow, GriddedPanel mainPanel, Insets insets)
  {

    //  This is where we are populating the selection

    // options for tail settings.  Options include null values, or

    //  edge values.

    int mRow = mainRow;

    m_nulls.setText(ResourceUtilities.getUILabel
        ("OUTLIER_STRATEGY_BY_STDEV_NULLS"));
    // Nulls is the initial choice here, but loadState later sets both buttons from the selected
    // rows.
    m_nulls.setSelected(true);
    m_choices.add(m_nulls);
    m_nulls.setMnemonic(ResourceUtilities.getUIMnemonic
        ("OUTLIER_STRATEGY_BY_STDEV_NULLS"));

    // Each button takes its own row; the post-increment leaves mRow at the next free row, which is
    // returned to the caller.
    mainPanel.addComponent(m_nulls, insets, mRow++, 0, 1, 1);

    m_edges.setText(ResourceUtilities.getUILabel
        ("OUTLIER_STRATEGY_BY_STDEV_EDGES"));
    m_edges.setSelected(false);
    m_choices.add(m_edges);
    m_edges.setMnemonic(ResourceUtilities.getUIMnemonic
        ("OUTLIER_STRATEGY_BY_STDEV_EDGES"));
    mainPanel.addComponent(m_edges, insets, mRow++, 0, 1, 1);

    return mRow;
  }

  /**
   *  Builds the dialog container.
   *
   *  throws Exception
   */
  protected void jbInit() throws Exception
  {

    int mainRow = 0;

    // First create the MultiLine Label at the top.

    m_mlblStepDescription.setText(getStepDescription());

    m_mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());

    m_mlblStepDescription.setPreferredRows(3);

    m_mlblStepDescription.setMinimumRows(1);

    // The description occupies row 0; the two sections below are placed at fixed row indices
    // rather than from mainRow.
    this.addFilledComponent(m_mlblStepDescription,

    GriddedPanel.TOP_DESC,

    mainRow++, 0,

    5,

    1, 1);

    // The section panel must be built first, since m_TopPanel is null until createTopPanel assigns
    // it.
    createTopPanel();

    this.addFilledComponent(m_TopPanel,

    GriddedPanel.COL1_LABEL,

    1, 0,

    2,

    3, 1);

    createBottomPanel();

    this.addFilledComponent(m_BottomPanel,

    GriddedPanel.COL1_LABEL,

    5, 0,

    2, 2, 1);

    // Add some space here as well

    this.addFilledComponent(new JLabel(),

        GriddedPanel.TOPLABELITEMINSETS, 8, 0,

        5, 1, 1);

    // Add the OK/Help/Cancel button listeners

    addOKHelpCancelListeners();

    // populate the dialog with the current data contained in the read only state object

    loadState();

  }

  private void createTopPanel()
  {

    m_TopPanel = new GriddedPanel();

    m_TopPanel
        .setBorder( new CompoundBorder(new TitledBorder(null,

            ResourceUtilities
                .getUILabel("OUTLIER_STRATEGY_CUSTOM_CUTOFF_POINTS"),

        javax.swing.border.TitledBorder.LEFT,

        javax.swing.border.TitledBorder.TOP),
            border5));

    int mainRow = 0;

    lblSigmaValue = new javax.swing.JLabel();
    // Passing this panel and SIGMA_CUSTOM makes the field report typed numbers back through
    // updateNumber.
    txtSigmaValue = new CustomNumberTextField(this,

    SIGMA_CUSTOM);

    lblSigmaValue.setText(ResourceUtilities.getUILabel
        ("OUTLIER_STRATEGY_BY_SIGMA"));

    lblSigmaValue.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic
        ("OUTLIER_STRATEGY_BY_SIGMA"));

    txtSigmaValue.setColumns(TEXT_FIELD_WIDTH);
    // Configured as an unsigned double field; getNumber is later cast to Double in
    // processUserInput.
    txtSigmaValue.setDataType(Double.TYPE);
    txtSigmaValue.setSigned(false);
    lblSigmaValue.setLabelFor(txtSigmaValue);

    m_TopPanel.addComponent(lblSigmaValue,

    GriddedPanel.COL1_INDENTED2_CONTROL,

    mainRow, 0,

    2, 1,

    GridBagConstraints.NORTHEAST,

    GridBagConstraints.BOTH);

    m_TopPanel.addFilledComponent(txtSigmaValue,

    TEXT_OFFSET,

    mainRow, 2,

    2, 1, 1);

    mainRow++;



    m_TopPanel.addComponent(lblSigmaValue,

    GriddedPanel.COL1_INDENTED2_CONTROL,

    mainRow, 0,

    2, 1,

    GridBagConstraints.NORTHEAST,

    GridBagConstraints.BOTH);

    m_TopPanel.addFilledComponent(txtSigmaValue,

    TEXT_OFFSET,

    mainRow++, 2,

    2, 1, 1);

  }

  protected void createBottomPanel()
  {

    m_BottomPanel = new GriddedPanel();

    m_BottomPanel
        .setBorder(  new CompoundBorder(new TitledBorder(null,

            ResourceUtilities.
                getUILabel("OUTLIER_STRATEGY_CUSTOM_REPLACE_WITH"),

        javax.swing.border.TitledBorder.LEFT,

        javax.swing.border.TitledBorder.TOP),
        border5));

    int mainRow = 0;
    // createRadioButtons returns the next free row, so the spacer label goes below both buttons.
    mainRow = createRadioButtons(mainRow, m_BottomPanel,

      GriddedPanel.COL1_LABEL);

    // Empty label used only as spacing at the bottom of the section.
    m_BottomPanel.addFilledComponent(new JLabel(),

    TEXT_OFFSET,

    mainRow++, 2,

    2, 1, 1);

  }

  /**
   *  Populate the dialog with the current data contained in the read only
   *  state object.
   *
   *  throws Exception
   */
  protected void loadState() throws Exception
  {
    // The numeric model comes from the data usage step of the parent wizard state; every treatment
    // method repeats this lookup.
    OutlierDiscretizeDataSource numericModel =
      ((OutlierDataUsageState)m_state.getparentWizardState().
       getStep(StepType.DATA_USAGE_STEP)).
      getNumericModel();

    // Each range has inclusive lower and upper limits, which is why the inner loops use <=.
    Range[] ranges = this.m_spreadTable.getSelection().
      getRowSelection().getRanges();

    Double sigmaMultiple = null;
    Boolean isEdges = null;
    // Stays true only while every selected row so far has a standard-deviation treatment with the
    // same multiple and edge flag.
    boolean bFoundOthers = true;

    for (int i =0 ; i < ranges.length; i++) 
    {
      int ll = ranges[i].getLowerLimit();
      int ul = ranges[i].getUpperLimit();
      for (int r = ll; r <= ul; r++) 
      {
        OutlierDiscretizeDataSource.OutlierCutoffRange cutoffRange =
          numericModel.getCutoffRange(r);
        // A row with no cutoff, or a cutoff from another treatment, makes the panel fall back to
        // the defaults.
        if (cutoffRange == null ||
          false == cutoffRange.isStdevTreatment()) 
        {
          bFoundOthers = false;
          // Break leaves only the current range; later ranges are still scanned, but bFoundOthers
          // never returns to true.
          break;
        } else if (sigmaMultiple == null ||
          isEdges == null)
        {
          // The first matching row seeds the values that the following rows are compared against.
          sigmaMultiple = cutoffRange.getSigmaMultiple();
          isEdges = new Boolean(cutoffRange.isEdges());
        } 
        else
        {
          if (sigmaMultiple != cutoffRange.getSigmaMultiple()) 
          {
            bFoundOthers = false;
            break;
          }
          if (isEdges.booleanValue() != cutoffRange.isEdges()) 
          {
            bFoundOthers = false;
            break;
          }
        }
      }
    }

    // Example: rows with multiples 2.0 and 2.5 show the default 3.0; an empty selection leaves
    // sigmaMultiple null and also shows 3.0.
    if (bFoundOthers == false ||
      sigmaMultiple == null)
    {
      txtSigmaValue.setNumber(new Double(SIGMA_MULTIPLE));
      m_state.setSigmaMultiple(SIGMA_MULTIPLE);
    }
    else
    {
      txtSigmaValue.setNumber(sigmaMultiple);
      m_state.setSigmaMultiple(sigmaMultiple);
    }

    // isEdges may survive from the first matching row even when the multiples differed, e.g. two
    // edge rows at 2.0 and 2.5 give 3.0 with edges selected; with no matching row it falls back to
    // nulls.
    if (isEdges == null) isEdges = Boolean.FALSE;

    m_edges.setSelected((boolean)(isEdges));

    m_nulls.setSelected(!isEdges);

  }

  protected void addOKHelpCancelListeners()
  {

    // The listener receives every action of the parent dialog; m_parentDialog_actionPerformed
    // filters for the ok command.
    m_parentDialog.addActionListener(new ActionListener()
    {

      @Override
      public void actionPerformed(ActionEvent actionEvent)
      {

        m_parentDialog_actionPerformed(actionEvent);

      }
    });

  }

  protected void m_parentDialog_actionPerformed(ActionEvent actionEvent)
  {

    // Only the ok command is handled; any other command falls through with no effect here.
    if ("ok" == (actionEvent.getActionCommand()))
    {

      Vector validationResult = new Vector();

      try
      {

        // validate fills the vector, and displayValidations shows whatever it holds against the
        // triggering event.
        validate(validationResult);

        DialogUtilities.displayValidations(validationResult,

        (DM4JEvent) actionEvent,

        m_parentDialog);

        // Short-circuit order means the overwrite warning is only asked after validation passed;
        // the model is written before the state is invalidated.
        if (validationResult.isEmpty() &&
            warningAccepted())
        {

          // get the refreshed/current values from the dialog

          processUserInput();

          m_state.invalidate();

        }

      }
      catch (Exception exception)
      {
        // Any failure during validation or processing is only printed to standard output; the
        // dialog is not told.
        System.out.println(exception.getMessage());
      }

    }

  }

  /**
   *  validate user selections
   *
   *  param validationResult
   *
   *  throws Exception
   */
  protected void validate(Vector validationResult) throws Exception
  {

    // Called before validateValues so the state is marked for sigma checking when it fills the
    // result vector.
    m_state.setSigmaValidation();

    m_state.validateValues(validationResult);

  }

  protected void processUserInput()
  {
    // set the state with the selected values from the user

    doSigmaTreatment((Double)txtSigmaValue.getNumber());

  }

  protected void doSigmaTreatment(Double sigmaMultiple)
  {
    // A null number leaves every row unchanged.
    if (sigmaMultiple == null) return;
    double value = sigmaMultiple;

    OutlierDiscretizeDataSource numericModel =
      ((OutlierDataUsageState)m_state.getparentWizardState().
       getStep(StepType.DATA_USAGE_STEP)).
      getNumericModel();

    Range[] ranges = this.m_spreadTable.getSelection().
      getRowSelection().getRanges();

    for (int i =0 ; i < ranges.length; i++) 
    {
      int ll = ranges[i].getLowerLimit();
      int ul = ranges[i].getUpperLimit();
      for (int r = ll; r <= ul; r++) 
      {
        // Rows lacking an average or sigma are skipped and keep whatever cutoffs they had.
        Double  avg = numericModel.getAverage(r);
        Double std = numericModel.getSigma(r);

        if (avg == null ||
            std == null) continue;
        // Label built as open bracket, "AVG", plus-minus sign, the multiple and sigma sign, then
        // close bracket, e.g. multiple 2.0 gives "AVG ± 2.0σ" inside brackets chosen by the edge
        // setting.
        StringBuffer buffer = new StringBuffer(this.getOpenBracket() + "AVG ");
        buffer.append(PLUS_MINUS);
        String sigmaMultipleString = " " + sigmaMultiple;
        buffer.append(sigmaMultipleString);
        buffer.append(SIGMA_SIGN + this.getCloseBracket());

        // Example: average 50, sigma 10 and multiple 2 give cutoffs 30 and 70.
        double minCutoff = avg.doubleValue() - value * std.doubleValue();
        double maxCutoff = avg.doubleValue() + value * std.doubleValue();
        numericModel.setMin(r, minCutoff);
        numericModel.setMax(r, maxCutoff);
        // Stores the label, both cutoffs, the multiple and the edge flag; loadState reads the
        // multiple and edge flag back through getCutoffRange.
        numericModel.setCutoffRange(r, buffer.toString(), 
          minCutoff, 
          maxCutoff, 
          value, this.m_edges.isSelected());
      }
    }
  }
  protected String getOpenBracket()
  {
    // Delegates to the data source with the edge flag so labels from every treatment use the same
    // bracket style.
    return OutlierDiscretizeDataSource.getOpenBracket(m_edges.isSelected());
  }
  protected String getCloseBracket()
  {
    return OutlierDiscretizeDataSource.getCloseBracket(m_edges.isSelected());
  }
  protected String getStepDescription()
  {
    return ResourceUtilities.getUILabel("OUTLIER_STRATEGY_BY_STDEV_DIALOG_DESCRIPTION");
  }

  @Override
  public void updateNumber(Number id, int componentID)
  {

    // Dispatches on the id the calling field was built with; ids with no branch are ignored.
    if (componentID == LOWER_TAIL_PERCENT)

    {

      m_state.setLowerTailPercent(id.doubleValue());

    }

    else if (componentID == UPPER_TAIL_PERCENT)

    {

      m_state.setUpperTailPercent(id.doubleValue());

    }

    else if (componentID == LOWER_TAIL_VALUE)

    {

      m_state.setLowerTailValue(id.doubleValue());

    }

    else if (componentID == UPPER_TAIL_VALUE)

    {

      m_state.setUpperTailValue(id.doubleValue());
    }

    //  Update the state to reflect the newly entered value.

    else if (componentID == UPPER_TAIL_VALUE_CUSTOM)

    {

      //  Update our Upper Tail value (custom)

      m_state.setCustomUpperTailValue(id.doubleValue());
    }

    else if (componentID == LOWER_TAIL_VALUE_CUSTOM)

    {

      m_state.setCustomUpperTailValue(id.doubleValue());
    }
    else if (componentID == SIGMA_CUSTOM)

    {

      // Keeps the state in step with the field as the user types, so validation sees the current
      // multiple.
      m_state.setSigmaMultiple(id.doubleValue());
    }


  }


  protected void doPercentTreatment(Double lowerTailPercent, Double upperTailPercent)
  {
    // Either tail missing leaves the selection untouched, before any cutoff is cleared.
    if (lowerTailPercent == null) return;
    if (upperTailPercent == null) return;
    OutlierDiscretizeDataSource numericModel =
      ((OutlierDataUsageState)m_state.getparentWizardState().
       getStep(StepType.DATA_USAGE_STEP)).
      getNumericModel();

    Vector columnNames = new Vector();

    Range[] ranges = this.m_spreadTable.getSelection().
      getRowSelection().getRanges();

    for (int i =0 ; i < ranges.length; i++) 
    {
      int ll = ranges[i].getLowerLimit();
      int ul = ranges[i].getUpperLimit();
      for (int r = ll; r <= ul; r++) 
      {
        columnNames.add(numericModel.getAttributeName(r));
        // Every selected row loses its previous cutoff here, even when both tails later turn out
        // to be zero and the method returns without treating anything.
        numericModel.clearCutoffRange(r);
      }
    }
    if (columnNames.isEmpty()) return;
    
    double lt = lowerTailPercent.doubleValue();
    double ut = upperTailPercent.doubleValue();

    //  Nothing to treat
    if (lt == 0.0 && 
      ut == 0.0) return;

    try
    {
    	
      // Percent flag true makes run call setOutlierPercent on all collected column names at once.
      OutlierWinsorize winsorize = new OutlierWinsorize( 
      		(String []) columnNames.toArray(new String[columnNames.size()]),
          lt, 
          ut,
          m_edges.isSelected(), true);
      ProgressBar pb = new ProgressBar(BrowserFrame.getMainFrame(), 
        ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_TITLE"),
        winsorize, true);
      // The process needs the bar before start, since run reports completion through
      // getProgressBar.
      winsorize.setProgressBar(pb);
      pb.start(ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_TITLE"),
        ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_DESC"));
      // An exception caught inside run is stored and rethrown here after start returns; it is then
      // printed only in debug mode.
      if (winsorize.getException() != null)
      {
        throw winsorize.getException();
      }
    }
    catch(Exception e)
    {
      if (OutlierDiscretizeDataSource.isDebug()) e.printStackTrace();
    }

  }
  protected void doValueTreatment(Double lowerValue, Double upperValue)
  {
    // Either bound missing leaves the selection untouched.
    if (lowerValue == null) return;
    if (upperValue == null) return;
    OutlierDiscretizeDataSource numericModel =
      ((OutlierDataUsageState)m_state.getparentWizardState().
       getStep(StepType.DATA_USAGE_STEP)).
      getNumericModel();

    double lt = lowerValue.doubleValue();
    double ut = upperValue.doubleValue();
    Range[] ranges = this.m_spreadTable.getSelection().
      getRowSelection().getRanges();

    for (int i =0 ; i < ranges.length; i++) 
    {
      int ll = ranges[i].getLowerLimit();
      int ul = ranges[i].getUpperLimit();
      for (int r = ll; r <= ul; r++) 
      {
        numericModel.setMin(r, lt);
        numericModel.setMax(r, ut);
        // Label example: bounds 10.0 and 90.0 give "10.0, 90.0" inside brackets chosen by the edge
        // setting; every selected row gets the same fixed cutoffs.
        StringBuffer cutoffRange = new StringBuffer(this.getOpenBracket() + lowerValue);
        cutoffRange.append(",");
        cutoffRange.append(" " + upperValue + this.getCloseBracket());
        numericModel.setCutoffRange(r, cutoffRange.toString(), lt, ut, this.m_edges.isSelected(), 2);

      }
    }    
  }

  /**
   * Returns true without asking when no selected row already has a cutoff; otherwise asks a yes/no
   * question and returns false for No or a closed dialog.
   */
  protected boolean warningAccepted() 
  {
    OutlierDiscretizeDataSource numericModel =
      ((OutlierDataUsageState)m_state.getparentWizardState().
       getStep(StepType.DATA_USAGE_STEP)).
      getNumericModel();

    Range[] ranges = this.m_spreadTable.getSelection().
      getRowSelection().getRanges();

    Vector bRows = new Vector();
    for (int i =0 ; i < ranges.length; i++) 
    {
      int ll = ranges[i].getLowerLimit();
      int ul = ranges[i].getUpperLimit();
      for (int r = ll; r <= ul; r++) 
      {
        if (null != (numericModel.getCutoffRange(r)))
        {
          // Rows are collected, but only the emptiness of the list affects the result.
          bRows.add(new Integer(r));
        }
      }
    }
    if (bRows.isEmpty()) 
    {
      // Clears the wizard dialog's busy state on the path that skips the prompt.
      m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(false);
      return true;
    }
    int result =
      JOptionPane.showOptionDialog(this,
        ResourceUtilities.getUILabel("OUTLIER_SETTINGS_RESTORE"),
        ResourceUtilities.getUILabel("WARNING_DIALOG_TITLE"),
        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);

    if (result == JOptionPane.NO_OPTION || 
      result == JOptionPane.CLOSED_OPTION) 
    {
      return false;
    }
    else
    {
      return true;
    }
  }
  /**
   * Long-running task that applies the percent treatment to named columns while the progress bar
   * is shown; cancel only sets a flag that isCancelled reports.
   */
  protected class OutlierWinsorize
  extends LongRunningProcess implements Cancelable
  {
    private boolean m_bPercent;
    private boolean m_canceled = false;
    private String [] m_columnNames;
    private double m_lowerTailValue;
    private double m_upperTailValue;
    private boolean m_bEdges;

    public OutlierWinsorize( String [] colNames,
      double lowerValue,
      double upperValue,
      boolean bEdges,
      boolean percent)
    {
      m_columnNames = colNames;
      m_lowerTailValue = lowerValue;
      m_upperTailValue = upperValue;
      m_bEdges = bEdges;
      m_bPercent = percent;
    }
    
    public void run()
    {
      try
      {

        OutlierDiscretizeDataSource numericModel =
          ((OutlierDataUsageState)m_state.getparentWizardState().
           getStep(StepType.DATA_USAGE_STEP)).
          getNumericModel();

        // With the percent flag false, run changes nothing in the model but still marks the bar
        // done.
        if (m_bPercent)
        {
          numericModel.setOutlierPercent(this.m_columnNames, 
            this.m_lowerTailValue, this.m_upperTailValue, this.m_bEdges);
        }
        // Done status is set on both the success and failure paths so the progress bar always
        // finishes.
        getProgressBar().setDoneStatus();
      }
      catch(Exception e)
      {
        // The exception is kept for the caller, which reads it through getException once start
        // returns.
        setException(e);
        getProgressBar().setDoneStatus();
      }
    }

    public boolean isCancelled()
    {
      return m_canceled;
    }

    public void cancel()
    {
      m_canceled = true;
    }
  }
}
