/*
 * A wizard step that collects an input file path, a character set and a SQL*Loader path, and
 * stores them in an OpenFileState. jbInit lays out text fields with browse buttons and a charset
 * combo built from the state's charset list. init and reinit fill the SQL*Loader path and charset
 * from the state. Each approved browse and each charset action event calls processUserInput, which
 * rebuilds File objects from both text fields, writes them and the charset into the state, and
 * marks the step dirty. Text typed directly into a field reaches the state only on the next such
 * event.
 */
package oracle.dmt.dm4j.wizard.steps.commonsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.commonsteps.OpenFileState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class OpenFilePanel extends DM4JStep
{
  OpenFileState m_state;

  String m_panelDescriptionResourceKey;

  MultiLineLabel mlblStepDescription = new MultiLineLabel();

  JLabel lblOpenFileHeader = new JLabel();

  JLabel lblOpenFileName = new JLabel();

  JTextField txtOpenFileName = new JTextField();

  File txtOpenFile;

  JButton butBrowse = new JButton();

  JComboBox comboFieldCharsets = new JComboBox();

  JLabel lblFieldCharsets = new JLabel();

  JLabel lblSqlLoaderName = new JLabel();

  JTextField txtSqlLoaderName = new JTextField();

  File txtSqlLoader;

  JButton butSqlLoaderBrowse = new JButton();

  JLabel lblFiller = new JLabel();

  /**
   * The state is stored before jbInit, which builds the charset combo from it.
   */
  public OpenFilePanel(OpenFileState state, String panelDescriptionResourceKey) throws Exception
  {
    super(state);

    try
    {
      m_state = state;
      m_panelDescriptionResourceKey = panelDescriptionResourceKey;
      jbInit();
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * The chooser starts in the user's working directory when one is set, otherwise in the platform
   * default. On approval the chosen absolute path fills the field and the state is updated at
   * once; cancelling changes nothing.
   */
  private void butBrowse_actionPerformed(ActionEvent e)
  {
    try
    {
      // start the chooser in the user's working directory, if one is set
      String strWorkingDirectory = UserPreferences.getInstance().getWorkingDirectory();

      JFileChooser chooser = null;
      if (strWorkingDirectory != null)
        chooser = new JFileChooser(strWorkingDirectory);
      else
        chooser = new JFileChooser();
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
        txtOpenFileName.setText(chooser.getSelectedFile().getAbsolutePath());
        txtOpenFile = chooser.getSelectedFile();
        processUserInput();
      }
    }
    catch (Exception ex)
    {
      // Handle generic exception
      m_state.getparentWizardState().doAbortCancel(ex);
    }
  }

  /**
   * Unlike the data-file chooser, this one always opens in the default directory.
   */
  private void butSqlLoaderBrowse_actionPerformed(ActionEvent e)
  {
    try
    {
      JFileChooser chooser = new JFileChooser();
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
        txtSqlLoaderName.setText(chooser.getSelectedFile().getAbsolutePath());
        txtSqlLoader = chooser.getSelectedFile();
        processUserInput();
      }
    }
    catch (Exception ex)
    {
      // Handle generic exception
      m_state.getparentWizardState().doAbortCancel(ex);
    }
  }

  /**
   * A charset change pushes both paths to the state as well, not just the charset.
   */
  private void comboFieldCharsets_actionPerformed(ActionEvent e)
  {
    try
    {
      processUserInput();
    }
    catch (Exception ex)
    {
      // Handle generic exception
      getparentWizardState().doAbortCancel(ex);
    }
  }

  private void jbInit() throws Exception
  {
    int i = 0;

    mlblStepDescription.setText(ResourceUtilities.getUILabel("OPEN_FILE_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, i++, 0, 2, 1, 1);

    lblOpenFileName.setText(ResourceUtilities.getUILabel("OPEN_FILE_FILENAME"));
    lblOpenFileName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("OPEN_FILE_FILENAME"));
    lblOpenFileName.setLabelFor(txtOpenFileName);
    addComponent(lblOpenFileName, GriddedPanel.COL1_INDENTED1_LABEL, i, 0);
    addFilledComponent(txtOpenFileName, GriddedPanel.COL_VALUE, i, 1);

    butBrowse.setText(ResourceUtilities.getUILabel("OPEN_FILE_BROWSE"));
    butBrowse.setMnemonic(ResourceUtilities.getUIMnemonic("OPEN_FILE_BROWSE"));
    butBrowse.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        butBrowse_actionPerformed(e);
      }
    });

    addFilledComponent(butBrowse, GriddedPanel.COL_VALUE, i++, 2);

    // Replaces the combo made by the field initializer with one listing the state's charsets; this
    // must come before the listener and layout calls below, which act on the new instance.
    comboFieldCharsets = new JComboBox(m_state.getAllCharsets());

    comboFieldCharsets.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        comboFieldCharsets_actionPerformed(e);
      }

    });

    lblFieldCharsets.setText(ResourceUtilities.getUILabel("FILEIMPORT_SETTINGS_FIELD_CHARSETS"));
    lblFieldCharsets.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("FILEIMPORT_SETTINGS_FIELD_CHARSETS"));
    lblFieldCharsets.setLabelFor(comboFieldCharsets);
    addComponent(lblFieldCharsets, GriddedPanel.COL1_INDENTED1_LABEL, i, 0);
    addFilledComponent(comboFieldCharsets, GriddedPanel.COL_VALUE, i++, 1);

    lblSqlLoaderName.setText("SQL*Loader:");
    lblSqlLoaderName.setLabelFor(txtSqlLoaderName);
    addComponent(lblSqlLoaderName, GriddedPanel.COL1_INDENTED1_LABEL, i, 0);
    addFilledComponent(txtSqlLoaderName, GriddedPanel.COL_VALUE, i, 1);

    butSqlLoaderBrowse.setText(ResourceUtilities.getUILabel("OPEN_FILE_BROWSE"));
    butSqlLoaderBrowse.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        butSqlLoaderBrowse_actionPerformed(e);
      }
    });

    addFilledComponent(butSqlLoaderBrowse, GriddedPanel.COL_VALUE, i++, 2);

    // An empty filler label placed below the last row.
    addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, i, 0, 2, 2, 1);

    setPreferredSize(new JComponent[] { txtOpenFileName, txtSqlLoaderName }, 260, 20);
  }

  public void init() throws Exception
  {
    loadDefaultValues();
  }

  public void reinit() throws Exception
  {
    init();
  }

  /**
   * Only the SQL*Loader path and charset are loaded; the data-file field keeps whatever text it
   * has. A null stored path leaves its field as it is.
   */
  protected void loadDefaultValues() throws Exception
  {
    if (m_state != null)
    {
      txtSqlLoader = m_state.getSqlLoader();
      if (txtSqlLoader != null)
        txtSqlLoaderName.setText(txtSqlLoader.getAbsolutePath());
      // JComboBox.setSelectedItem fires an action event, so this call runs
      // comboFieldCharsets_actionPerformed and then processUserInput, which writes both paths back
      // and marks the step dirty during init.
      comboFieldCharsets.setSelectedItem(m_state.getCharset());
    }
  }

  /**
   * Does nothing without a state. An empty field still yields a File for the empty path rather
   * than null, so the state always receives File objects here.
   */
  protected void processUserInput()
  {
    if (m_state != null)
    {
      txtOpenFile = new java.io.File(txtOpenFileName.getText());
      txtSqlLoader = new java.io.File(txtSqlLoaderName.getText());
      m_state.setFile(txtOpenFile);
      m_state.setSqlLoader(txtSqlLoader);
      m_state.setCharset((String) comboFieldCharsets.getSelectedItem());
      m_state.setState(StepStateType.DIRTY);
    }
  }
}
