/*
 * A Swing panel inside the normalize dialog lets the user pick a normalization scheme, enter up to
 * two constant arguments, preview the transformed data in a spreadsheet grid and open a histogram.
 * Construction builds the layout and hooks the listeners, then fills the scheme combo from the
 * NormalizeState and loads the grid from the state's preview model. Changing the combo swaps the
 * constant fields in and out of row 3 of formulaPanel. Refresh and the dialog's OK both read the
 * two fields, treating an empty field as 0, and ask the state for preview data; OK also marks the
 * state to be saved, and Cancel clears that flag. The combo holds only localized display text,
 * which getSchemeType and getSchemeString translate to and from scheme ids.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.NumberTextField;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.table.DefaultDm4jSpreadTable;
import oracle.dmt.dm4j.datasources.CDSNormalizeDataSource;
import oracle.dmt.dm4j.datasources.NormalizeDataSource;
import oracle.dmt.dm4j.datasources.NormalizeScheme;
import oracle.dmt.dm4j.datasources.TXColumn;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeSchemeStat;
import oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.HistogramDialog;

/**
 *
 * This Panel handles the selection of a scheme
 */
public class NormalizePanel extends GriddedPanel{
  /**
   * Must be set before jbInit runs, which uses it for initial focus and the OK/Cancel listener; it
   * is also the owner of the histogram dialog.
   */
  NormalizeDialog m_parentDialog = null;
  NormalizeState m_state = null;
  /**
   * Read only in the histogram handler, to reach the data step's model and mappings.
   */
  WizardState m_wizState = null;  //this is used in histogram
  
  /**
   * Holds the description, the formula label and combo, and the row-3 slot that
   * opFormula_actionPerformed refills on each scheme change.
   */
  GriddedPanel formulaPanel = new GriddedPanel();
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JComboBox comboFormula = new JComboBox();
  JButton butHistogram = new JButton();
  JButton butUpdate = new JButton();
  JScrollPane paneSpread = new JScrollPane();
  JLabel lblFormula = new JLabel();
  JLabel lblConstantValue1 = new JLabel();
  JLabel lblConstantValue2 = new JLabel();
  NumberTextField txtConstantValue1 = new NumberTextField();
  NumberTextField txtConstantValue2 = new NumberTextField();
  /**
   * Both fillers reserve rows 3 and 4 of formulaPanel. lblFiller is removed and re-added in row 3
   * whenever the chosen scheme needs no constants.
   */
  JLabel lblFiller = new JLabel(" ");  //replace constant value components with this
                                       //if no consantValue is needed
  JLabel lblFiller2 = new JLabel(" ");
  JLabel lblFiller3 = new JLabel(" ");
  
  /**
   * One width per preview column, passed to setColumnWidths in setSpread; columns 1 and 2 also get
   * the number painter.
   */
  private int[] m_colWidths = {40, 30, 30};
  /**
   * Created without a model; setSpread installs the models from the state.
   */
  DefaultDm4jSpreadTable m_spreadTable = new DefaultDm4jSpreadTable(null);
  /**
   * The last values read from the constant fields by processUserInput or Refresh. An empty field
   * is stored as 0.
   */
  private float m_arg1;
  private float m_arg2;
  
  /**
   * Creates a new NormalizePanel object.
   * 
   *
   * @param parentDialog
   * @param wizState
   * @param state
   *
   * @throws Exception
   */
  public NormalizePanel(NormalizeDialog parentDialog, WizardState wizState, NormalizeState state) throws Exception {
    // The fields are assigned before jbInit because jbInit and loadDefaultValues dereference
    // m_parentDialog and m_state; the catch rethrows the same exception unchanged.
    try{
      m_wizState = wizState;
      m_state = state;
      m_parentDialog = parentDialog;
      jbInit();
    }catch(Exception e) {
      throw e;
    }
  }
  
  /**
   * Method jbInit.
   *
   * @throws Exception
   */
  private void jbInit() throws Exception {
    // Row index in the outer panel. formulaPanel takes row 0 with a height of 3; row++ then leaves
    // 1 and the later += 4 makes 5, so the buttons land on row 5 and the grid on row 6.
    int row = 0;
    
    // Both fields parse with the default locale and are typed to float, so getNumber returns the
    // Float that processUserInput and butUpdate_actionPerformed cast to.
    txtConstantValue1.setLocale(Locale.getDefault());
    txtConstantValue1.setDataType(float.class);
    txtConstantValue2.setLocale(Locale.getDefault());
    txtConstantValue2.setDataType(float.class);
    formulaPanel.setBorder(BorderFactory.createTitledBorder(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_TITLE")));
    mlblStepDescription.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_SEL_DESC"));
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    mlblStepDescription.setPreferredRows(3);
    mlblStepDescription.setMinimumRows(3);
    formulaPanel.addFilledComponent(mlblStepDescription, new Insets(10,10,10,10), 0, 0, 6, 1, 2);
    lblFormula.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_FORMULA"));
    lblFormula.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("NORMALIZE_SCHEME_FORMULA"));
    formulaPanel.addFilledComponent(lblFormula, new Insets(0,10,0,0), 1, 0, 6, 1, 2);
    formulaPanel.addFilledComponent(comboFormula, new Insets(5,12,0,10), 2, 0, 6, 1, 2);
    lblFormula.setLabelFor(comboFormula);
    comboFormula.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt){
        opFormula_actionPerformed(evt);
      }
    });
    // The combo gets focus when the dialog opens.
    m_parentDialog.setInitialFocus(comboFormula);
    formulaPanel.addFilledComponent(lblFiller,GriddedPanel.COL_VALUE, 3, 0, 6, 1, 2);
    formulaPanel.addFilledComponent(lblFiller2,GriddedPanel.COL_VALUE, 4, 0, 6, 1, 2);
    // formulaPanel spans all 6 columns and 3 rows at the top of this panel.
    addFilledComponent(formulaPanel, new Insets(10,0,0,0), row++, 0,6,3,2);
    row+=4;
        
    butUpdate.setText(ResourceUtilities.getUILabel("REFRESH_BUTTON"));
    butUpdate.setMnemonic(ResourceUtilities.getUIMnemonic("REFRESH_BUTTON"));
    butUpdate.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt){
        butUpdate_actionPerformed(evt);
      }
    });
    butHistogram.setText(ResourceUtilities.getUILabel("NORMALIZE_HISTOGRAM"));
    butHistogram.setMnemonic(ResourceUtilities.getUIMnemonic("NORMALIZE_HISTOGRAM"));
    butHistogram.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt){
        butHistogram_actionPerformed(evt);
      }
    });
    // The filler occupies columns 0–1 of the button row, so Refresh sits in columns 2–3 and
    // Histogram in columns 4–5.
    addFilledComponent(lblFiller3, new Insets(5,0,0,0),row,0,2,1, 2);
    addComponent(butUpdate, GriddedPanel.COL1_CONTROL,   row,   2, 2, 1, 13, 0);
    addComponent(butHistogram, GriddedPanel.COL1_CONTROL,   row++,   4, 2, 1, 13, 0);
    
    // The histogram is unavailable when the state is transactional.
    butHistogram.setEnabled(!m_state.isTransactional());
    paneSpread.getViewport().add(m_spreadTable, null);
    addFilledComponent(paneSpread,new Insets(10,0,0,0),row, 0,6,3,1);
    
    // The combo listener is already attached, so the addItem and setSelectedItem calls in
    // loadDefaultValues make opFormula_actionPerformed run and show the description and constant
    // fields for the stored scheme.
    addOKHelpCancelListeners();
    loadDefaultValues();
  }
  
  protected void loadDefaultValues()
  throws Exception {
    if (m_state != null){
      //load data into the component
      //load the combo box
      int[] schemes = NormalizeScheme.getSchemes(m_state.isNormalized());
      for(int i = 0; i < schemes.length; i++)
        comboFormula.addItem(getSchemeString(schemes[i]));
      comboFormula.setSelectedItem(getSchemeString(m_state.getSchemeType()));
      
      //set the spread sheet
      setSpread();
    }
  }
  
  protected void setSpread()
  throws Exception {
    // One state model supplies both the row data and the column data source of the preview grid.
    NormalizeState.PreviewDataSource model = m_state.getModel();
    m_spreadTable.setModels(model, model.getColumnDataSource(), null); 
  
  
    m_spreadTable.setColumnWidths(m_colWidths, true);
    Header columnHeader = m_spreadTable.getColumnHeader();
    // A null selection manager and setCanMoveItems(false) keep columns from being selected or
    // reordered.
    columnHeader.setHeaderSelectionManager(
    GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    columnHeader.setCanMoveItems(false);

    // set up to handle column painted number formatting
    DM4JTruncatingNumberFormatPainter painter =
          new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance());

    
    Grid grid = m_spreadTable.getGrid();
    // Only columns 1 and 2 get the truncating numeric painter; column 0 keeps the grid's default
    // painter.
    grid.setColumnPainter(1, painter);
    
    grid = m_spreadTable.getGrid();
    grid.setColumnPainter(2, painter);
      
    // set up grid selection manager
    GeneralGridSelectionManager gridSelectionManager = new 
          GeneralGridSelectionManager(0, 0, 0);
    // Runs on every setSpread call, so each refresh installs a new selection manager along with
    // the new models.
    m_spreadTable.getGrid().setGridSelectionManager(gridSelectionManager);
    }
  
  /**
   * Called only from the OK handler. Exceptions from getPreviewData propagate there, and in that
   * case setSave(true) is not reached. With NONE (the no-selection label) nothing is recomputed
   * and the save flag is left as it was.
   */
  protected void processUserInput()
  throws Exception {
    //save the info
    if (m_state != null){
      String schemeString = (String)comboFormula.getSelectedItem();
      Float temp = (Float)txtConstantValue1.getNumber();
      m_arg1 = (temp != null)? temp.floatValue(): 0f;
      temp = (Float)txtConstantValue2.getNumber();
      m_arg2 = (temp != null)? temp.floatValue(): 0f;
      
      if(getSchemeType(schemeString) != NormalizeScheme.NONE){
        m_state.getPreviewData(getSchemeType(schemeString), m_arg1, m_arg2); //may throw an exception
        m_state.setSave(true);
      }
    }
  }
  
  /** add Listeners to parent dialog OK, Help and Cancel buttons
   */
  protected void addOKHelpCancelListeners(){
   //add ActionListeners to OK, Help closing buttons on parent dialog
   m_parentDialog.addActionListener (new ActionListener(){
     public void actionPerformed (ActionEvent evt){
       m_parentDialog_actionPerformed(evt);
     }
     });
   }

  /**
   * Handles the dialog's OK and Cancel actions; any other command falls through with no effect.
   */
  protected void m_parentDialog_actionPerformed(ActionEvent evt) {
    String command = evt.getActionCommand();

    if("ok" == command){
      Vector v = new Vector();
      // The event is cast to DM4JEvent so that a failed preview can cancel it below.
      DM4JEvent dm4jEvt = (DM4JEvent) evt;

      try{
        processUserInput();
      }catch(Exception e){
        String message  = ResourceUtilities.getUILabel("NORMALIZE_SCHEME_PREVIEW_FAILED");
        // The exception's localized message is inserted as the format argument of the localized
        // pattern.
        message = MessageFormat.format(message, new String[]{e.getLocalizedMessage()});
        JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                                          message,
                                          ResourceUtilities.getUILabel("NORMALIZE_SCHEME_ERR_DIALOG_TITLE"),
                                          JOptionPane.ERROR_MESSAGE);
        
        // The event is cancelled only after the user has dismissed the error dialog.
        if(dm4jEvt != null)
          dm4jEvt.cancel();
      }
    }else if ("cancel" == command) {
        // Cancel clears the save flag, whatever a previous OK may have set.
        m_state.setSave(false);
    }
  }
  
  /**
   * Maps a localized combo label back to a scheme id by comparing it with each label in turn. Any
   * label not listed, including the no-selection label, gives NONE. scheme must not be null,
   * because equals is called on it.
   */
  private int getSchemeType(String scheme){
    if(scheme.equals(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_EXP")))
      return NormalizeScheme.EXP1;
    else if(scheme.equals(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_EXP2")))
      return NormalizeScheme.EXP2;
    else if(scheme.equals(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_LN")))
      return NormalizeScheme.LN1;
    else if(scheme.equals(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_LN2")))
      return NormalizeScheme.LN2;
    else if(scheme.equals(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_LOG")))
      return NormalizeScheme.LOG;
    else if(scheme.equals(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_SQRT")))
      return NormalizeScheme.SQRT;
    else if(scheme.equals(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_MEAN")))
      return NormalizeScheme.MEAN;
    else if(scheme.equals(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_SCALE")))
      return NormalizeScheme.SCALE;
    else if(scheme.equals(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_ZSCORE")))
      return NormalizeScheme.ZSCORE;
    else if(scheme.equals(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_SPARSE_SCALE")))
      return NormalizeScheme.SPARSE_SCALE;
    return NormalizeScheme.NONE;
  }
  
  /**
   * Inverse of getSchemeType. Any unknown id maps to the no-selection label, so it round-trips to
   * NONE. For example, SCALE gives the SCALE label, and getSchemeType turns that label back into
   * SCALE. The two methods must be kept in step.
   */
  private String getSchemeString(int scheme){
    if(scheme == NormalizeScheme.EXP1)
      return ResourceUtilities.getUILabel("NORMALIZE_SCHEME_EXP");
    else if(scheme == NormalizeScheme.EXP2)
      return ResourceUtilities.getUILabel("NORMALIZE_SCHEME_EXP2");
    else if(scheme == NormalizeScheme.LN1)
      return ResourceUtilities.getUILabel("NORMALIZE_SCHEME_LN");
    else if(scheme == NormalizeScheme.LN2)
      return ResourceUtilities.getUILabel("NORMALIZE_SCHEME_LN2");
    else if(scheme == NormalizeScheme.LOG)
      return ResourceUtilities.getUILabel("NORMALIZE_SCHEME_LOG");
    else if(scheme == NormalizeScheme.SQRT)
      return ResourceUtilities.getUILabel("NORMALIZE_SCHEME_SQRT");
    else if(scheme == NormalizeScheme.MEAN)
      return ResourceUtilities.getUILabel("NORMALIZE_SCHEME_MEAN");
    else if(scheme == NormalizeScheme.SCALE)
      return ResourceUtilities.getUILabel("NORMALIZE_SCHEME_SCALE");
    else if(scheme == NormalizeScheme.ZSCORE)
      return ResourceUtilities.getUILabel("NORMALIZE_SCHEME_ZSCORE");
    else if(scheme == NormalizeScheme.SPARSE_SCALE)
      return ResourceUtilities.getUILabel("NORMALIZE_SCHEME_SPARSE_SCALE");
    else
      return ResourceUtilities.getUILabel("NORMALIZE_SCHEME_NO_SELECTION");
  }
  
  /**
   * Sets the description text and decides which constant fields appear. EXP1, EXP2, SQRT, ZSCORE
   * and SPARSE_SCALE show none; LN1 and LOG show one; LN2, MEAN and SCALE show two. NONE leaves
   * the description unchanged and shows no fields. Field values come from the state's stored
   * arguments for the chosen scheme.
   */
  private void opFormula_actionPerformed(ActionEvent e){
    //this will handle ConstantValues
    String schemeString = (String)comboFormula.getSelectedItem();
    int scheme = getSchemeType(schemeString);
    boolean showArg1 = false;
    boolean showArg2 = false;
    
    if(scheme == NormalizeScheme.EXP1 || scheme == NormalizeScheme.EXP2){
      mlblStepDescription.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_EXP_DESC"));
    }
    else if(scheme == NormalizeScheme.SQRT){
      mlblStepDescription.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_SQRT_DESC"));
    }
    else if(scheme == NormalizeScheme.LN1){
      mlblStepDescription.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_LN_DESC"));
      showArg1 = true;
      showArg2 = false;
      lblConstantValue1.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_VAR1"));
      // Builds a Float from the string form of the state's argument, so the field later returns a
      // Float for the casts in processUserInput and Refresh.
      txtConstantValue1.setNumber(new Float(m_state.getArg1(scheme)+""));
    }
    else if(scheme == NormalizeScheme.LN2){
      mlblStepDescription.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_LN_DESC"));
      showArg1 = true;
      showArg2 = true;
      lblConstantValue1.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_VAR1"));
      lblConstantValue2.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_VAR2"));
      txtConstantValue1.setNumber(new Float(m_state.getArg1(scheme)+""));
      txtConstantValue2.setNumber(new Float(m_state.getArg2(scheme)+""));
    }
    else if(scheme == NormalizeScheme.LOG){//this is handled like the natural log
        mlblStepDescription.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_LN_DESC"));
      
        showArg1 = true;
        showArg2 = false;
        lblConstantValue1.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_VAR1"));
        txtConstantValue1.setNumber(new Float(m_state.getArg1(scheme)+""));
    }
    else if(scheme == NormalizeScheme.MEAN){
      mlblStepDescription.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_MEAN_DESC"));
      
      showArg1 = true;
      showArg2 = true;
      lblConstantValue1.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_NEW_VAR"));
      lblConstantValue2.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_NEW_MEAN"));
      txtConstantValue1.setNumber(new Float(m_state.getArg1(scheme)+""));
      txtConstantValue2.setNumber(new Float(m_state.getArg2(scheme)+""));
    }
    else if(scheme == NormalizeScheme.SCALE){
      mlblStepDescription.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_SCALE_DESC"));
      
      showArg1 = true;
      showArg2 = true;
      lblConstantValue1.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_NEW_MIN"));
      lblConstantValue2.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_NEW_MAX"));
      txtConstantValue1.setNumber(new Float(m_state.getArg1(scheme)+""));
      txtConstantValue2.setNumber(new Float(m_state.getArg2(scheme)+""));
    }
    else if(scheme == NormalizeScheme.ZSCORE){
      mlblStepDescription.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_ZSCORE_DESC"));
    }
    else if(scheme == NormalizeScheme.SPARSE_SCALE){
      mlblStepDescription.setText(ResourceUtilities.getUILabel("NORMALIZE_SCHEME_SPARSE_SCALE_DESC"));
    }
    
    //renew the components
    formulaPanel.remove(lblFiller);
    // Every component that could occupy row 3 is removed before re-adding, so switching schemes
    // never leaves stale labels or fields. Container.remove ignores a component that is not a
    // child.
    formulaPanel.remove(lblConstantValue1);
    formulaPanel.remove(lblConstantValue2);
    formulaPanel.remove(txtConstantValue1);
    formulaPanel.remove(txtConstantValue2);
    
    if (showArg1){
      // The first label sits in column 0 with its field in columns 1–2; the second label sits in
      // column 3 with its field in columns 4–5. The second pair is added only when the first is.
      formulaPanel.addComponent(lblConstantValue1, GriddedPanel.COL_VALUE, 3, 0);
      formulaPanel.addFilledComponent(txtConstantValue1, new Insets(5,10,0,10), 3, 1, 2, 1, 2);
      lblConstantValue1.setLabelFor(txtConstantValue1);

      if (showArg2){
        formulaPanel.addComponent(lblConstantValue2, new Insets(5,10,0,0), 3, 3);
        formulaPanel.addFilledComponent(txtConstantValue2, new Insets(5,10,0,10),3,4,2,1, 2);
        lblConstantValue2.setLabelFor(txtConstantValue2);
      }
    }else
    {
      // The filler returns with COL1_LABEL insets rather than the COL_VALUE insets it was first
      // given.
      formulaPanel.addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, 3, 0, 6, 1, 2);
    }
    // Needed so the layout is recomputed after components were removed and added.
    formulaPanel.revalidate();
  }

  /**
   * Reads the fields in the same way as processUserInput but neither skips NONE nor sets the save
   * flag. The grid is rebuilt only when the state returns non-null preview data, and any error is
   * shown in a message box instead of being rethrown.
   */
  private void butUpdate_actionPerformed(ActionEvent e) {
    try{
      String schemeString = (String)comboFormula.getSelectedItem();
      
      Float temp = (Float)txtConstantValue1.getNumber();
      m_arg1 = (temp != null)? temp.floatValue(): 0f;
      temp = (Float)txtConstantValue2.getNumber();
      m_arg2 = (temp != null)? temp.floatValue(): 0f;

      //may throw an exception
      if (m_state.getPreviewData(getSchemeType(schemeString), m_arg1, m_arg2) != null){
        setSpread();
      }
      
    }catch(Exception err){
      String message  = ResourceUtilities.getUILabel("NORMALIZE_SCHEME_PREVIEW_FAILED");
      message = MessageFormat.format(message, new String[]{err.getLocalizedMessage()});
      JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                                        message,
                                        ResourceUtilities.getUILabel("NORMALIZE_SCHEME_ERR_DIALOG_TITLE"),
                                        JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
   * Builds one-element attribute and formula arrays and opens a HistogramDialog. The formula uses
   * the state's stored scheme and arguments, not the values currently typed in the fields. Any
   * exception is swallowed.
   */
  private void butHistogram_actionPerformed(ActionEvent e) {
    
    Connection conn = null;
    try{
      String[] a2DStatementList;
      String[] attributeList;
      
      NormalizeDataState step = (NormalizeDataState)m_wizState.getStep(StepType.DATA_STEP);
      NormalizeDataSource model = step.getModel();

      String attribute = m_state.getAttribute();
      // A null complex name means the attribute is a plain column. Otherwise the formula is
      // applied to the value column of the matching transactional column, and the model is cast to
      // CDSNormalizeDataSource for that lookup.
      String attribName = model.getComplexAttribute(model.getAttributeRow(attribute));
      String attribValueColumn = null;

      if(attribName == null){
        a2DStatementList = new String[1];
        a2DStatementList[0] = NormalizeSchemeStat.get2DSchemeFormula(
                                  attribute,
                                  m_state.getSchemeType(),
                                  m_state.getArg1(),
                                  m_state.getArg2());
      }else{
        TXColumn tXIndAttr = ((CDSNormalizeDataSource)model).getSampledInputCDS().getTXColumn(attribName);
        attribValueColumn = tXIndAttr.getValueColumn();
        a2DStatementList = new String[1];
        a2DStatementList[0] = NormalizeSchemeStat.get2DSchemeFormula(
                                  attribValueColumn,                               
                                  m_state.getSchemeType(),
                                  m_state.getArg1(),
                                  m_state.getArg2());        
      }
      
      attributeList = new String[1];
      attributeList[0] = attribute;
      
      // The CDS branch hands the dialog its own getDbConnection() result, while conn is the
      // connection closed in finally.
      conn = DM4JConnectionManager.getDbConnection();
      
      if (model instanceof CDSNormalizeDataSource) {
        new HistogramDialog(m_parentDialog, 
                            DM4JConnectionManager.getDbConnection(), 
                            false, 
                            attribute, 
                            attributeList, 
                            a2DStatementList,
                            ((CDSNormalizeDataSource)model).getSampledInputCDS(),
                            ((CDSNormalizeDataSource)model),
                            step.getAttributeNameMapping(),
                            step.getValueMapping(),
                            step.getSequenceIDMapping());
      }
      else {
        // For a non-CDS model, the source is the state's schema and table, and all three mappings
        // are null.
        new HistogramDialog(m_parentDialog, 
                            conn, 
                            false, 
                            attribute, 
                            attributeList, 
                            a2DStatementList,
                            m_state.getSchema(),
                            m_state.getTable(),
                            null,
                            null,
                            null,
                            false);
      }
    }catch(Exception err){
    }finally {
      // Runs after the dialog has been constructed. If an exception occurred before conn was
      // assigned, conn is null and the resulting failure is swallowed here too.
      try {
        conn.close();
      } catch (Exception e2) { // ignore any exceptions on close
      }
    }
  }
  
  
}//end class
