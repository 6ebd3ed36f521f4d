/*
 * Lets the user choose how a delimited text file is split into columns: the field delimiter, the
 * enclosure character, and whether the first row holds column names. Each combo box shows display
 * names, while FileImportSettingsState holds the matching raw values. loadDefaultValues maps
 * stored values to display names, and processUserInput maps them back. processUserInput also
 * derives the skip count in the advanced-settings state from the header checkbox, then
 * re-initialises the table-settings step's panel. Combo edits and the Advance button all end in
 * processUserInput, and any exception raised in a handler is passed to the wizard's doAbortCancel.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.commonsteps.OpenFileState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportAdvanceState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportTableSettingsState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class FileImportSettingsPanel extends DM4JStep
{
  FileImportSettingsState m_state;
  /**
   * Each display constant is paired with a _VALUE constant that holds what is written to state;
   * WHITESPACE_VALUE is a keyword string rather than a delimiter character.
   */
  String COMMA             = "Comma (,)";
  String COMMA_VALUE       = ",";
  String VERTICAL_BAR      = "Vertical Bar (|)";
  String VERTICAL_BAR_VALUE= "|";
  String HYPHEN            = "Hyphen (-)";
  String HYPHEN_VALUE      = "-";
  String PERIOD            = "Period (.)";
  String PERIOD_VALUE      = ".";
  String SPACE             = "Space";
  String SPACE_VALUE       = " ";
  String TAB               = "Tab";
  String TAB_VALUE         = "\t";
  String WHITESPACE        = "White Space";
  String WHITESPACE_VALUE  = "WHITESPACE";
  /**
   * UNKNOWN has no paired value, so processUserInput stores any text matching no display name
   * verbatim; that covers both this prompt and anything the user types.
   */
  String UNKNOWN           = "Enter your delimiter here";
  String NONE              = "None";
  String NONE_VALUE        = "";
  String SINGLE_QUOTE      = "Single Quote (')";
  String SINGLE_QUOTE_VALUE= "'";
  String DOUBLE_QUOTE      = "Double Quote ('')";
  String DOUBLE_QUOTE_VALUE= "\"";

  /**
   * The controls are created here, but jbInit replaces both combo boxes with new instances built
   * from the choice arrays.
   */
  MultiLineLabel mlblStepDescription =  new MultiLineLabel();
  JLabel lblFieldDelimiter             =  new JLabel();
  JComboBox comboFieldDelimiter = new JComboBox();
  JLabel lblEnclosure               =  new JLabel();
  JComboBox comboEnclosure         =  new JComboBox();
  JLabel lblHasColumnHeader            =  new JLabel();
  JCheckBox ckbxHasColumnHeader          =  new JCheckBox();

  JButton butAdvance = new JButton();
  JButton butPreview = new JButton();
  JLabel lblFiller = new JLabel();


  /**
   * The constructor only builds the layout; the controls get their values from state later, when
   * init or reinit calls loadDefaultValues.
   */
  public FileImportSettingsPanel(FileImportSettingsState state) throws Exception
  {
    super(state);
    try
    {
      m_state = state;
    jbInit();
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Pushes a delimiter change into state straight away; unlike the enclosure handler, it does not
   * mark the step DIRTY first.
   */
  private void comboFieldDelimiter_actionPerformed(ActionEvent e)
  {
    try
    {
      processUserInput();
    }
    catch (Exception ex)
    {
      getparentWizardState().doAbortCancel(ex);
    }
  }

  private void comboEnclosure_actionPerformed(ActionEvent e)
  {
    try
    {
      // Marks the step DIRTY before storing the new enclosure, so the wizard sees that this step
      // changed.
      m_state.setState(StepStateType.DIRTY);
      processUserInput();
    }
    catch (Exception ex)
    {
      getparentWizardState().doAbortCancel(ex);
    }
  }


  /**
   * Opens the advanced settings dialog; current settings are pushed first so the dialog starts
   * from an up-to-date skip count.
   */
  private void butAdvance_actionPerformed(ActionEvent actionEvent)
  {
    try
    {
      m_state.getparentWizardState().getDM4JWizardDialog().setDialogBusy(false);
      FileImportAdvanceState fiadvState = m_state.getFileImportAdvanceState();
      processUserInput();
      // The save flag is read only after this constructor returns, so the dialog's outcome is
      // taken from fiadvState rather than from dlg.
      FileImportAdvanceDialog dlg = new FileImportAdvanceDialog(getparentWizardState().getDialog(),fiadvState);

      // On save, processUserInput runs again, which re-applies the header-checkbox rule to the
      // skip count and refreshes the table-settings panel.
      if(fiadvState.getSave())
      {
        if(m_state!=null)
          m_state.setFileImportAdvanceState(fiadvState);
        processUserInput();
      }
    }
    catch (Exception e)
    {
      getparentWizardState().doAbortCancel(e);
    }
  }

  /**
   * Builds a text preview of the file chosen in the data step and shows it in a PreviewDialog over
   * the wizard dialog.
   */
  private void butPreview_actionPerformed(ActionEvent actionEvent)
  {
    try
    {
      // The file comes from the wizard's DATA_STEP, which this cast requires to be an
      // OpenFileState.
      OpenFileState fiState = (OpenFileState)getparentWizardState().getStep(StepType.DATA_STEP);
      BufferedReader rowReader = new BufferedReader(new FileReader(fiState.getFile()));
      String fileStr;
      try
      {
        // An empty file yields null here, so the preview text starts as an empty string.
        String headerLine = rowReader.readLine();
        if(headerLine != null)
        {
          fileStr = headerLine;
        }
        else
          fileStr = "";
        // preview shows the first line plus up to 20 following lines
        for(int i=0; i < 20 ; i++)
        {
          // Reads past the end of the file return null and are skipped; a 5-line file therefore
          // previews as exactly 5 lines joined by newlines.
          headerLine = rowReader.readLine();
          if(headerLine != null)
          {

            fileStr = fileStr + "\n" + headerLine;
          }
        }
      }
      finally
      {
        // Closing in finally releases the file even when a read throws; the exception still
        // reaches the outer catch and aborts the wizard.
        rowReader.close();
      }
      JDialog pWizardDialog = getparentWizardState().getDialog();
      PreviewDialog dlg = new PreviewDialog(pWizardDialog,m_state.getparentWizardState(),fileStr);
    }
    catch(Exception ex)
    {
      getparentWizardState().doAbortCancel(ex);
    }
  }

  /**
   * Lays out one control per grid row, with rowNumber as the running row index; all label text and
   * mnemonics come from ResourceUtilities keys.
   */
  private void jbInit() throws Exception
  {
    int rowNumber = 0;
    String stepDescription = ResourceUtilities.getUILabel("FILEIMPORT_SETTINGS_STEP_DESCRIPTION");
    String strFieldDelimiter = ResourceUtilities.getUILabel("FILEIMPORT_SETTINGS_FIELD_DELIMITER");
    int mnemonicFieldDelimiter = ResourceUtilities.getUIMnemonic("FILEIMPORT_SETTINGS_FIELD_DELIMITER");
    String strEnclosure = ResourceUtilities.getUILabel("FILEIMPORT_SETTINGS_ENCLOSURE");
    int mnemonicEnclosure = ResourceUtilities.getUIMnemonic("FILEIMPORT_SETTINGS_ENCLOSURE");
    String strHasColumnHeader = ResourceUtilities.getUILabel("FILEIMPORT_SETTINGS_FIELD_NAMES");
    int mnemonicHasColumnHeader = ResourceUtilities.getUIMnemonic("FILEIMPORT_SETTINGS_FIELD_NAMES");
    String strAdvance = ResourceUtilities.getUILabel("FILEIMPORT_SETTINGS_ADVANCE");
    int mnemonicAdvance = ResourceUtilities.getUIMnemonic("FILEIMPORT_SETTINGS_ADVANCE");
    String strPreview = ResourceUtilities.getUILabel("FILEIMPORT_SETTINGS_PREVIEW");
    int mnemonicPreview = ResourceUtilities.getUIMnemonic("FILEIMPORT_SETTINGS_PREVIEW");

    mlblStepDescription.setText(stepDescription);

    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);

    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());

    // The description occupies row 0 across both columns.
    this.addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, rowNumber++, 0, 2, 1, 1);

    String fieldDelimiterChoices[] = { COMMA, HYPHEN, PERIOD, SPACE, TAB,
                                       VERTICAL_BAR, WHITESPACE, UNKNOWN  };
    comboFieldDelimiter = new JComboBox( fieldDelimiterChoices );
    // Being editable lets the user type a delimiter not in the list; processUserInput then stores
    // the typed text as it is.
    comboFieldDelimiter.setEditable(true);
    // An editable JComboBox fires actionPerformed both when an item is picked and when typed text
    // is committed, so either path updates state.
    comboFieldDelimiter.
      addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            comboFieldDelimiter_actionPerformed(e);
          }
        });


    lblFieldDelimiter.setText(strFieldDelimiter);
    lblFieldDelimiter.setDisplayedMnemonic(mnemonicFieldDelimiter);
    lblFieldDelimiter.setLabelFor(comboFieldDelimiter);
    addComponent(lblFieldDelimiter, GriddedPanel.COL1_INDENTED1_LABEL,
                 rowNumber, 0);
    addFilledComponent(comboFieldDelimiter, GriddedPanel.COL_VALUE,
                       rowNumber++, 1);

     String enclosureChoices[] = {NONE, SINGLE_QUOTE, DOUBLE_QUOTE};
    comboEnclosure = new JComboBox( enclosureChoices );
    comboEnclosure.setEditable(true);
    comboEnclosure.
      addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          comboEnclosure_actionPerformed(e);
        }
      });

    lblEnclosure.setText(strEnclosure);
    lblEnclosure.setDisplayedMnemonic(mnemonicEnclosure);
    lblEnclosure.setLabelFor(comboEnclosure);
    addComponent(lblEnclosure, GriddedPanel.COL1_INDENTED1_LABEL,
                 rowNumber, 0);
    addFilledComponent(comboEnclosure, GriddedPanel.COL_VALUE,
                       rowNumber++, 1);


    lblHasColumnHeader.setText(strHasColumnHeader);
    lblHasColumnHeader.setDisplayedMnemonic(mnemonicHasColumnHeader);
    lblFieldDelimiter.setLabelFor(lblHasColumnHeader);
    // The checkbox shows the header label's text itself, and only the checkbox is added to the
    // panel.
    ckbxHasColumnHeader.setText(lblHasColumnHeader.getText());

    // The checkbox spans both columns on its own row.
    addComponent(ckbxHasColumnHeader, GriddedPanel.COL1_INDENTED1_LABEL,
                 rowNumber++, 0, 2, 1);


    butPreview.setText(strPreview);
    butPreview.setMnemonic(mnemonicPreview);
    butPreview.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        butPreview_actionPerformed(actionEvent);
      }
    });

    // Preview and Advance share one row: rowNumber is incremented only after Advance is placed in
    // column 1.
    addFilledComponent(butPreview, GriddedPanel.COL1_CONTROL, rowNumber, 0);

    butAdvance.setText(strAdvance);
    butAdvance.setMnemonic(mnemonicAdvance);
    butAdvance.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        butAdvance_actionPerformed(actionEvent);
      }
    });

    addFilledComponent(butAdvance, GriddedPanel.COL2_CONTROL,
                       rowNumber++, 1);

    // A blank filler label goes after the last control row.
    addFilledComponent(lblFiller,
      GriddedPanel.COL1_LABEL, rowNumber++, 0, 4, 2, 1);
  }

  public void focusOnErrorField(Vector errs)
  {

  }

  /**
   * Loads the controls from state; reinit and clear do the same.
   */
  public void init()
  {
    loadDefaultValues();
  }

  public void reinit()
  {
    init();
  }

  /**
   * Maps stored values to display names; a value matching no constant, such as ";", leaves the
   * combo's current selection unchanged.
   */
  protected void loadDefaultValues()
  {
    if(m_state != null)
    {
      String fieldDelimiter  = m_state.getFieldDelimiter();
      String enclosure  = m_state.getEnclosure();
      boolean hasColumnHeader= m_state.getHasColumnHeader();

      // Delimiters are compared case-insensitively; for the single-character values this behaves
      // like plain equality, and WHITESPACE is matched as a keyword.
      if(fieldDelimiter.equalsIgnoreCase(COMMA_VALUE))
        comboFieldDelimiter.setSelectedItem(COMMA);
      else if(fieldDelimiter.equalsIgnoreCase(VERTICAL_BAR_VALUE))
        comboFieldDelimiter.setSelectedItem(VERTICAL_BAR);
      else if(fieldDelimiter.equalsIgnoreCase(HYPHEN_VALUE))
        comboFieldDelimiter.setSelectedItem(HYPHEN);
      else if(fieldDelimiter.equalsIgnoreCase(PERIOD_VALUE))
        comboFieldDelimiter.setSelectedItem(PERIOD);
      else if(fieldDelimiter.equalsIgnoreCase(SPACE_VALUE))
        comboFieldDelimiter.setSelectedItem(SPACE);
      else if(fieldDelimiter.equalsIgnoreCase(TAB_VALUE))
        comboFieldDelimiter.setSelectedItem(TAB);
      else if(fieldDelimiter.equalsIgnoreCase(WHITESPACE_VALUE))
        comboFieldDelimiter.setSelectedItem(WHITESPACE);

      if(enclosure.equalsIgnoreCase(NONE_VALUE))
        comboEnclosure.setSelectedItem(NONE);
      else if(enclosure.equalsIgnoreCase(SINGLE_QUOTE_VALUE))
        comboEnclosure.setSelectedItem(SINGLE_QUOTE);
      else if(enclosure.equalsIgnoreCase(DOUBLE_QUOTE_VALUE))
        comboEnclosure.setSelectedItem(DOUBLE_QUOTE);
      // The checkbox mirrors the stored flag; processUserInput derives the skip count from it when
      // it runs.
      ckbxHasColumnHeader.setSelected(hasColumnHeader);
    }
  }

  public void clear()
  {
    loadDefaultValues();
  }

  /**
   * Converts the selected display names back into raw values, updates the skip count, and
   * refreshes the dependent table-settings panel, in that order.
   */
  protected void processUserInput()
  {
    try
    {
      if(m_state!=null)
      {
        if(comboFieldDelimiter.getSelectedItem()!="")
        {
          // The cast holds because both the listed choices and typed text are Strings. Typing ","
          // yields ",", since only the exact display name "Comma (,)" maps to COMMA_VALUE.
          String  strFieldDelimiter = (String)comboFieldDelimiter.getSelectedItem();
          if(strFieldDelimiter.equalsIgnoreCase(COMMA))
            m_state.setFieldDelimiter(COMMA_VALUE);
          else
            if(strFieldDelimiter.equalsIgnoreCase(VERTICAL_BAR))
              m_state.setFieldDelimiter(VERTICAL_BAR_VALUE);
            else
              if(strFieldDelimiter.equalsIgnoreCase(HYPHEN))
                m_state.setFieldDelimiter(HYPHEN_VALUE);
              else
                if(strFieldDelimiter.equalsIgnoreCase(PERIOD))
                  m_state.setFieldDelimiter(PERIOD_VALUE);
                else
                  if(strFieldDelimiter.equalsIgnoreCase(SPACE))
                    m_state.setFieldDelimiter(SPACE_VALUE);
                  else
                    if(strFieldDelimiter.equalsIgnoreCase(TAB))
                      m_state.setFieldDelimiter(TAB_VALUE);
                    else
                      if(strFieldDelimiter.equalsIgnoreCase(WHITESPACE))
                        m_state.setFieldDelimiter(WHITESPACE_VALUE);
                      else
                        m_state.setFieldDelimiter(strFieldDelimiter);
        }
        if(comboEnclosure.getSelectedItem()!="")
        {
          // Same mapping as the delimiter, for example "Double Quote ('')" is stored as a
          // double-quote character and typed text is stored verbatim.
          String  strEnclosure = (String)comboEnclosure.getSelectedItem();
          if(strEnclosure.equalsIgnoreCase(NONE))
            m_state.setEnclosure(NONE_VALUE);
          else
            if(strEnclosure.equalsIgnoreCase(SINGLE_QUOTE))
              m_state.setEnclosure(SINGLE_QUOTE_VALUE);
            else
              if(strEnclosure.equalsIgnoreCase(DOUBLE_QUOTE))
                m_state.setEnclosure(DOUBLE_QUOTE_VALUE);
              else
                m_state.setEnclosure(strEnclosure);
        }

        // The header flag is stored first; the skip count below is then derived from the checkbox.
        m_state.setHasColumnHeader(ckbxHasColumnHeader.isSelected());
        // a header row means the first line is skipped on import
        if (ckbxHasColumnHeader.isSelected())
        {
          // Checking the box always forces the skip count to 1, replacing any value set in the
          // advanced dialog.
          m_state.getFileImportAdvanceState().setSkipCount(new Integer(1));
        }
        else
        {
          // Unchecking resets the count only when it is exactly 1, so a count of 3 set in the
          // advanced dialog survives, while 1 becomes 0.
          if (m_state.getFileImportAdvanceState().getSkipCount().intValue() == 1)
            m_state.getFileImportAdvanceState().setSkipCount(new Integer(0));
        }

        // The table-settings step's panel is reinitialised so it reflects the new parse settings;
        // it is skipped while that panel has not been created.
        FileImportTableSettingsState fitssState = (FileImportTableSettingsState)getparentWizardState().getStep(StepType.SETTING_STEP_1);

        if(fitssState.getPanel()!=null)
          fitssState.getPanel().reinit();
      }
    }
    catch (Exception ex)
    {

      // Any failure while storing settings aborts the wizard through doAbortCancel.
      getparentWizardState().doAbortCancel(ex);
    }
  }
}
