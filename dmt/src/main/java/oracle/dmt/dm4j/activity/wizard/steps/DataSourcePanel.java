/*
 * Builds the wizard step where the user picks the input schema and table and, when the parent
 * wizard state is a BuildActivityWizardState, also the case identifier, the related-tables option,
 * the input columns and the sampling settings. The constructor lays out the widgets through
 * jbInit, and init then fills the schema combo, then the table combo, which in turn loads the
 * column data source, the column grid and the case id combo. Every user change is written into the
 * shared DataSourceState and marks it DIRTY. Two ignore flags keep the combo listeners from
 * treating programmatic refills as user edits.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import oracle.bali.ewt.grid.BooleanInputHandler;
import oracle.bali.ewt.grid.CheckPainter;
import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.StandardHeaderKeyHandler;
import oracle.bali.ewt.model.SortableTwoDModel;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JSimpleDialog;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.resource.ActivityBundle;
import oracle.dmt.dm4j.activity.wizard.BuildActivityWizard;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardState;
import oracle.dmt.dm4j.activity.wizard.state.DataSourceState;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.HyperlinkButton;
import oracle.dmt.dm4j.datasources.TableColumnsDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.table.ComponentSpreadTable;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;

/**
 * The step panel for specifying the input data source.
 */
public class DataSourcePanel extends DM4JStep {
  /**
   * Shared step state: all combo, radio, grid and sampling choices are written here, and the
   * combos are refilled from it.
   */
  DataSourceState m_state;
  MultiRecordCaseData m_mrcState;
  /**
   * When null, no description row is added and the schema row becomes grid row 0.
   */
  String m_panelDescriptionResourceKey;

  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JLabel lblSchemaName = new JLabel();
  JLabel lblSchemaNameValue = new JLabel();
  JLabel lblTableName = new JLabel();
  JLabel lblCaseId = new JLabel();
  JLabel lblTableNameValue = new JLabel();
  JComboBox _comboSchema = new JComboBox();
  DefaultComboBoxModel _schemaModel;
  JComboBox _comboTable = new JComboBox();
  JComboBox _comboCaseId = new JComboBox();
  JRadioButton _btnCaseId = new JRadioButton();
  JRadioButton _btnAutoCaseId = new JRadioButton();
  JCheckBox _relatedTables = new JCheckBox();
  DefaultComboBoxModel _tableModel;

  JLabel lblTableTitle = new JLabel();
  JScrollPane spreadScroll = new JScrollPane();
  /**
   * Created with no models; setSpread binds the column data source to it once a table is loaded.
   */
  ComponentSpreadTable spreadTable = new ComponentSpreadTable(null);

  // MRC State
  MultiLineLabel mlblFormatDescription = new MultiLineLabel();
  JRadioButton optMRCFormatYes = new JRadioButton();
  JRadioButton optMRCFormatNo = new JRadioButton();
  ButtonGroup groupMRCFormat = new ButtonGroup();
  JButton butFormatDetails = new JButton();

  /**
   * Each flag is true only while the matching combo is being refilled in code, so its action
   * events do not change the state or reload anything.
   */
  boolean m_ignoreSchemaComboEvent = false;
  boolean m_ignoreTableComboEvent = false;

  /**
   * The fields are stored before jbInit runs because jbInit reads both m_state and the description
   * key; any failure is rethrown to the caller unchanged.
   */
  public DataSourcePanel(DataSourceState state,
                         String panelDescriptionResourceKey) throws Exception {
    super(state);
    try {
      m_state = state;
      m_panelDescriptionResourceKey = panelDescriptionResourceKey;
      jbInit();
    } catch (Exception e) {
      throw(e);
    }
  }

  /**
   * The method to be called to initialize the panel.
   * @throws Exception
   */
  private void jbInit () throws Exception {
    // Next free layout row; each completed row advances it, and the column grid advances it by its
    // five-row height.
    int currRow = 0;

    // Initialize the description.
    if (m_panelDescriptionResourceKey != null) {
      mlblStepDescription.setText(ResourceUtilities.getUILabel (m_panelDescriptionResourceKey));
      mlblStepDescription.setPreferredRows(3);
      mlblStepDescription.setMinimumRows(3);
      mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
      // The description spans all four layout columns, so every later row starts below it.
      addFilledComponent (mlblStepDescription, GriddedPanel.TOP_DESC, currRow++, 0, 4, 1, 1);
    }

    // Initialize the schema name combo box
    lblSchemaName.setText(ResourceUtilities.getUILabel ("SCHEMA_NAME"));
    lblSchemaName.setDisplayedMnemonic(
      ResourceUtilities.getUIMnemonic("SCHEMA_NAME"));
    lblSchemaName.setLabelFor(_comboSchema);
    addComponent(lblSchemaName, GriddedPanel.COL1_LABEL, currRow, 0, 1, 1);
    _comboSchema.addActionListener(
        new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            comboSchema_actionPerformed(e);
          }
        });
    addFilledComponent (_comboSchema, GriddedPanel.COL_VALUE, currRow++, 1, 3, 1, GridBagConstraints.HORIZONTAL);

    // Initialize the table name combo box
    lblTableName.setText(ResourceUtilities.getUILabel ("TABLE_NAME"));
    lblTableName.setDisplayedMnemonic(
      ResourceUtilities.getUIMnemonic("TABLE_NAME"));
    lblTableName.setLabelFor(_comboTable);
    addComponent (lblTableName, GriddedPanel.COL1_LABEL, currRow, 0, 1, 1);
    _comboTable.addActionListener(
        new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            comboTable_actionPerformed(e);
          }
        });
    addFilledComponent (_comboTable, GriddedPanel.COL_VALUE, currRow++, 1, 3, 1, GridBagConstraints.HORIZONTAL);

    // Initialize the "Related Tables" check box
    ActivityBundle activityBundle = (ActivityBundle)BrowserUtils.getActivityBundleInstance();

    // The related-tables check box is only offered when the parent wizard state is a
    // BuildActivityWizardState.
    if (m_state.getparentWizardState() instanceof BuildActivityWizardState) {
      _relatedTables.setText(DM4JResourceUtilities.getActivityUIString("CASE_TABLE_JOIN"));
      _relatedTables.setMnemonic(DM4JResourceUtilities.getUIMnemonic(activityBundle, "CASE_TABLE_JOIN"));
      _relatedTables.setSelected(false);
      _relatedTables.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Ticking the box shows and enables the wizard's related data source page, and clearing
          // it hides and disables that page; either way the step becomes DIRTY.
          JCheckBox relatedTables = (JCheckBox) e.getSource();
          RelatedDataSourcePage relPage = ((BuildActivityWizard) m_state.getparentWizardState().getWizard()).getRelatedDataSourcePage();
          relPage.setVisible(relatedTables.isSelected());
          relPage.setEnabled(relatedTables.isSelected());
          m_state.setState(StepStateType.DIRTY);
        }
      });
      addFilledComponent(_relatedTables, GriddedPanel.COL_VALUE, currRow++, 1, 3, 1, GridBagConstraints.HORIZONTAL);
    }

    // Every row built from here to the sampling link appears only in a build activity wizard;
    // other wizards get just schema and table.
    if (m_state.getparentWizardState() instanceof BuildActivityWizardState) {
      DM4JResourceUtilities.configureUILabel(lblCaseId, "CASE_TABLE_UID", _btnCaseId, activityBundle);
      _btnCaseId.setText(DM4JResourceUtilities.getActivityUIString("CASE_TABLE_SINGLE_KEY"));
      _btnCaseId.setMnemonic(DM4JResourceUtilities.getUIMnemonic(activityBundle, "CASE_TABLE_SINGLE_KEY"));

      _btnAutoCaseId.setText(DM4JResourceUtilities.getActivityUIString("CASE_TABLE_NO_KEY"));
      _btnAutoCaseId.setMnemonic(DM4JResourceUtilities.getUIMnemonic(activityBundle, "CASE_TABLE_NO_KEY"));

      ButtonGroup hybridGroup = new ButtonGroup();
      hybridGroup.add(_btnCaseId);
      hybridGroup.add(_btnAutoCaseId);
      // Single-key mode is the starting choice, matching what loadCaseIdCombo restores on every
      // table load.
      _btnCaseId.setSelected(true);

      _btnCaseId.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          _comboCaseId.setEnabled(true);
          // Only a Column selection is copied; if the combo shows its placeholder text, the stored
          // identifier is left as it was while the single-key flag is still set.
          Object comboCaseIdSelection = _comboCaseId.getSelectedItem();
          if (comboCaseIdSelection instanceof Column) {
            m_state.setUniqueIdentifier( (Column) comboCaseIdSelection);
          }
          m_state.setUsingUniqueIdentifier(true);
          m_state.setState(StepStateType.DIRTY);
        }
      });

      _btnAutoCaseId.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Automatic case ids disable the combo and clear any stored identifier.
          _comboCaseId.setEnabled(false);
          m_state.setUniqueIdentifier(null);
          m_state.setUsingUniqueIdentifier(false);
          m_state.setState(StepStateType.DIRTY);
        }
      });

      // When the user selects a single key option, set the unique identifier
      // accordingly.
      _comboCaseId.addActionListener(
          new java.awt.event.ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              comboCaseId_actionPerformed(e);
              m_state.setState(StepStateType.DIRTY);
            }
          });

      addComponent(lblCaseId, GriddedPanel.COL1_LABEL, currRow, 0, 1, 1);
      addComponent(_btnCaseId, GriddedPanel.COL_VALUE, currRow, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
      // the case id list is widened by 100 pixels and takes a tenth of the spare width
      add(_comboCaseId, new GridBagConstraints(2, currRow++, 2, 1, 0.1, 0.0, GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL,
                                               (Insets)GriddedPanel.COL_VALUE.clone(), 100, 0));
      // The automatic-id radio sits on its own row, indented 12 pixels under the single-key radio.
      addFilledComponent(_btnAutoCaseId, new Insets(1, 12, 0, 0), currRow++, 1);
      JLabel multiTableWarning = new JLabel();
      // The text is wrapped in HTML to support multiline formatting.
      multiTableWarning.setText(DM4JResourceUtilities.wrapInHTML(
          DM4JResourceUtilities.getActivityUIString("CASE_TABLE_NO_KEY_COMMENT")));

      // The explanatory note is indented 30 pixels and has a 10 pixel bottom gap to separate it
      // from the column grid.
      addFilledComponent(multiTableWarning, new Insets(0, 30, 10, 0), currRow++, 1, 3, 1, GridBagConstraints.HORIZONTAL);

      DM4JResourceUtilities.configureUILabel(lblTableTitle, "CASE_TABLE_SELECT_COLUMNS", spreadTable, activityBundle);
      addFilledComponent(lblTableTitle, GriddedPanel.COL1_LABEL, currRow, 0);
      spreadScroll.getViewport().add(spreadTable, null);
      // The grid spans layout columns 1 to 3 over five rows, so currRow is then moved past all
      // five.
      addFilledComponent(spreadScroll, GriddedPanel.COL_VALUE, currRow, 1, 3, 5, 1);
      currRow += 5;

      // Add sampling settings link
      HyperlinkButton samplingSettings = new HyperlinkButton();
      samplingSettings.setText(
          DM4JResourceUtilities.getActivityUIString("CASE_TABLE_SAMPLE_SETTINGS"));
      addAnchoredComponent(samplingSettings, GriddedPanel.COL_VALUE, currRow++, 3, 1, 1, GridBagConstraints.SOUTHEAST);
      samplingSettings.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          sampleSettings_actionPeformed();
        }
      });
    }
    // Outside build activity wizards, an empty label spanning three columns and three rows takes
    // the place of the build-only rows.
    if ( !(getparentWizardState() instanceof BuildActivityWizardState)) {
      addFilledComponent(new JLabel(""), GriddedPanel.MIDLABELITEMINSETS, currRow, 0, 3, 3, 1);
    }
  }

  /**
   * Sets the spread and corresponding listeners.
   * @throws Exception
   */
  protected void setSpread() throws Exception {
    // Rebinds the grid each time a table is loaded: the first grid column becomes a check box
    // edited through SelectColumnInputHandler, the header sorts through MySortInputHandler and
    // KeyHandler, and the selected and name columns compare with the default locale's Collator.
    spreadTable.setModels2(m_state.getTableColumnsDataSource(), m_state.getTableColumnsDataSource().getColumnDataSource(), null);

    Grid grid = spreadTable.getGrid();
    grid.setColumnPainter(0, CheckPainter.getPainter());
    grid.setColumnCellInputHandler(0, new SelectColumnInputHandler());

    Header columnHeader = spreadTable.getColumnHeader();
    columnHeader.setHeaderSelectionManager(
        GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    // Header items cannot be dragged, and the null selection manager keeps header clicks from
    // selecting items.
    columnHeader.setCanMoveItems(false);
    TableColumnsDataSource ds = m_state.getTableColumnsDataSource();
    columnHeader.setItemInputHandler(new MySortInputHandler(ds));
    ds.setColumnComparator(TableColumnsDataSource.SELECTED,
        new StringComparator(Collator.getInstance()));
    ds.setColumnComparator(TableColumnsDataSource.NAME,
        new StringComparator(Collator.getInstance()));
    columnHeader.setHeaderKeyHandler(new KeyHandler());

    GeneralGridSelectionManager manager = new GeneralGridSelectionManager(0, 2, 0);
    spreadTable.getGrid().setGridSelectionManager(manager);

    // The array is sized to the data source's column count but only its first three entries are
    // set, so at least three columns are required; for three columns the shares are 10, 65 and 25.
    int columnRelativeWidths[] = new int[m_state.getTableColumnsDataSource().
        getColumnCount()];
    columnRelativeWidths[0] = 10;
    columnRelativeWidths[1] = 65;
    columnRelativeWidths[2] = 25;
    spreadTable.setColumnWidths(columnRelativeWidths, true);
  }

  /** Called when the schema combo box selection is made */
  private void comboSchema_actionPerformed(ActionEvent e)
  {
    try {
      if (!m_ignoreSchemaComboEvent) {
        // The state's selected schema name must be non-null here. Reselecting the current schema
        // does nothing; a different one is stored, the table list and everything under it is
        // reloaded, and the step becomes DIRTY.
        String newCatalogName = (String)((JComboBox)e.getSource()).getSelectedItem();
        if (!m_state.getSelectedSchemaName().equals(newCatalogName)) {
          m_state.setSelectedSchemaName(newCatalogName);
          loadTableCombo(this);
          m_state.setState(StepStateType.DIRTY);
        }
      }
    } catch(Exception ex) {
      // Any failure while reloading aborts the wizard through doAbortCancel instead of leaving the
      // panel half loaded.
      this.getparentWizardState().doAbortCancel(ex);
    }
  }

  private void comboCaseId_actionPerformed(ActionEvent e) {
    // A Column selection becomes the unique identifier; the placeholder text clears it to null.
    if (e.getSource() instanceof JComboBox) {
      Object selectedItem = _comboCaseId.getSelectedItem();
      if (selectedItem instanceof Column) {
        Column col = (Column)selectedItem;
        m_state.setUniqueIdentifier(col);
      }
      else {
        m_state.setUniqueIdentifier(null);
      }
      m_state.setState(StepStateType.DIRTY);
    }
  }

  private void comboTable_actionPerformed(ActionEvent e) {
    try {
      if (!m_ignoreTableComboEvent) {
        String newTableName = (String)((JComboBox)e.getSource()).getSelectedItem();
        // A new table invalidates the old case id column, so the identifier is cleared before the
        // columns, the case id combo and, in build wizards, the grid are rebuilt.
        if (!m_state.getSelectedTableName().equals(newTableName)) {
          m_state.setSelectedTableName(newTableName);
          m_state.setUniqueIdentifier(null);
          m_state.setState(StepStateType.DIRTY);
          m_state.loadColumnsDataSource(this);
          loadCaseIdCombo();
          if (m_state.getparentWizardState() instanceof BuildActivityWizardState) {
            setSpread();
          }
        }
      }
    } catch(Exception ex) {
      this.getparentWizardState().doAbortCancel(ex);
    }
  }

  /**
   * The order matters: the table list and columns come from the schema already selected in the
   * state, and loadTableCombo also rebuilds the case id combo.
   */
  public void init() throws Exception {
    loadSchemaCombo();
    loadTableCombo(null);
    loadDefaultValues();
  }

  /**
   * Reinitialising rebuilds every combo and the grid from the current state, dropping any
   * display-only changes.
   */
  public void reinit() throws Exception {
    init();
  }

  private void loadSchemaCombo() {
    // A fresh model is built from the state's schema names, with the state's selection set both on
    // the model and on the combo while events are suppressed.
    m_ignoreSchemaComboEvent = true;
    _schemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
    _schemaModel.setSelectedItem(m_state.getSelectedSchemaName());
    _comboSchema.setModel(_schemaModel);
    _comboSchema.setSelectedItem(m_state.getSelectedSchemaName());
    m_ignoreSchemaComboEvent = false;
  }

  private void loadTableCombo(Component parent) throws Exception {
    m_ignoreTableComboEvent = true;
    // The same guarded refill is used for tables; this call passes a null parent to
    // loadColumnsDataSource, while a schema change passes the panel.
    _tableModel = new DefaultComboBoxModel(m_state.getTableNames());
    _tableModel.setSelectedItem(m_state.getSelectedTableName());
    _comboTable.setModel(_tableModel);
    _comboTable.setSelectedItem(m_state.getSelectedTableName());
    // The column data source is loaded first because both setSpread and loadCaseIdCombo read it.
    m_state.loadColumnsDataSource(parent);
    if (m_state.getparentWizardState() instanceof BuildActivityWizardState) {
      setSpread();
    }
    loadCaseIdCombo();
    // The flag is cleared only after the grid and the case id combo are rebuilt, so the events
    // they cause do not reach comboTable_actionPerformed.
    m_ignoreTableComboEvent = false;
  }

  /**
   * Fills the case id combo with every column of the current table. With no primary key, a
   * placeholder is added first and, being the first item in the emptied combo, becomes the
   * selection; with a key, the key column is selected.
   */
  private void loadCaseIdCombo() {
    _comboCaseId.removeAllItems();
    TableColumnsDataSource ds = m_state.getTableColumnsDataSource();
    Column pk = ds.getPrimaryKey();
    if (pk == null) {
      _comboCaseId.addItem(
          DM4JResourceUtilities.getActivityUIString(
          "COMMON_COMBOSELECT"));
    }
    // Columns are added in the iteration order of the table's column map.
    Set columnSet = ds.getTable().getColumns().entrySet();
    for (Iterator it = columnSet.iterator(); it.hasNext(); ) {
      Map.Entry mapEntry = (Map.Entry) it.next();
      Column column = (Column) mapEntry.getValue();
      _comboCaseId.addItem(column);
    }
    if (pk != null) {
      _comboCaseId.setSelectedItem(pk);
    }
    // Every load returns to single-key mode with the combo enabled, whatever mode was chosen for
    // the previous table.
    _btnCaseId.setSelected(true);
    _comboCaseId.setEnabled(true);
  }

  private void loadDefaultValues() {
  }

  /** Called when the user selects to configure data sampling settings. */
  private void sampleSettings_actionPeformed() {
    // Create the data sampling panel
    DataSourceSamplingPanel samplePanel = new DataSourceSamplingPanel(
        m_state.getSamplingType(), m_state.getSamplingSize());

    // Create the panel in a dialog
    DM4JSimpleDialog dialog = new DM4JSimpleDialog(BrowserFrame.getMainFrame(),
        samplePanel, DM4JResourceUtilities.getActivityUIString("CASE_TABLE_SAMPLE_SETTINGS_TITLE"),
        "dm4j_mining_activity_case_sample_settings_html");
    // The dialog is shown before isOk is read, so the results are taken only after the user has
    // closed it.
    dialog.setVisible(true);

    // If the user selects Ok, update the state information accordingly
    if (dialog.isOk()) {
      // DIRTY is set only when the size or the type differs from the state, but both values are
      // written back whenever the user confirms.
      if ( (m_state.getSamplingSize() != samplePanel.getSamplingSize())
          || (m_state.getSamplingType() != samplePanel.getSamplingType())) {
        m_state.setState(StepStateType.DIRTY);
      }
      m_state.setSamplingSize(samplePanel.getSamplingSize());
      m_state.setSamplingType(samplePanel.getSamplingType());
    }
  }


  private class MySortInputHandler extends SortInputHandler {
    public MySortInputHandler(SortableTwoDModel model) {
      super(model);
    }
    public void mouseReleased(MouseEvent event, Header header, int index) {
      super.mouseReleased(event, header, index);
    }
  }
  /**
   * Releasing the space bar sorts by the focused header item before the default key handling runs;
   * the cast holds because setSpread installs a SortInputHandler on the header.
   */
  private class KeyHandler extends StandardHeaderKeyHandler {
    public void handleKeyEvent(Header header, KeyEvent event) {
      if (event.getID() == KeyEvent.KEY_RELEASED) {
        if (event.getKeyCode() == KeyEvent.VK_SPACE) {
          ((SortInputHandler)header.getItemInputHandler()).sort(header.getFocusItem());
        }
      }
      super.handleKeyEvent(header, event);
    }
  }
  private class SelectColumnInputHandler extends BooleanInputHandler {
    protected Object getNewValue(Grid grid, int row, int col, Object oldValue) {
      // The base handler computes the toggled Boolean; it is returned only after the column's
      // visibility in the data source has been updated.
      Object newValue = super.getNewValue(grid, row, col, oldValue);
      Boolean bool = (Boolean) newValue;
      TableColumnsDataSource tcds = m_state.getTableColumnsDataSource();

      // A nested-type column cannot be used as input, so a warning is shown and the old value is
      // returned, leaving the check box and the state unchanged.
      if (ActivityUtils.isNestedDataType(tcds.getColumnAt(col).getDataType())) {
        // Shows a warning dialog
        // (nested datatype not supported)
        JOptionPane.showOptionDialog(
            DataSourcePanel.this.getParent(),
            "Nested Columns are not supported as input data.",
            DM4JVersion.getFullBrowserName(),
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null, null, null);
        return oldValue;
      }
      // The chosen flag becomes the column's visibility in the data source, and the step is marked
      // DIRTY.
      tcds.setColumnVisible(col, bool);
      m_state.setState(StepStateType.DIRTY);
      return newValue;
    }
  }
}
