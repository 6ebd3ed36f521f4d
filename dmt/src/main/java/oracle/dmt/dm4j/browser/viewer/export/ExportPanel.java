package oracle.dmt.dm4j.browser.viewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.datamining.clustering.Cluster;
import javax.datamining.modeldetail.tree.TreeNode;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;

import oracle.bali.ewt.grid.hGrid.HArrayTwoDModel;
import oracle.bali.ewt.grid.hGrid.HDataObject;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.browser.viewer.classification.DetailRulesTableModel;
import oracle.dmt.dm4j.browser.viewer.classification.SVMCoefficientTableModel;
import oracle.dmt.dm4j.browser.viewer.classification.TreeNodeTableModel;
import oracle.dmt.dm4j.browser.viewer.clustering.ClustersTableModel;
import oracle.dmt.dm4j.browser.viewer.clustering.ODMrCluster;
import oracle.dmt.dm4j.browser.viewer.featureExtraction.NMFFeaturesTableModel;
import oracle.dmt.dm4j.browser.viewer.regression.SVMRegCoefficientTableModel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * The ExportPanel class
 */
public class ExportPanel extends GriddedPanel
{
  // constant declarations
  static final int CSV_FORMAT = 0;
  static final int TEXT_FORMAT = 1;  
  int m_format                  = CSV_FORMAT;
  File m_file                   = null;
  
  // delimiter labels and static text values
  String COMMA                = DM4JResourceUtilities.getUIString("EXPORT_COMMA");
  String COMMA_VALUE          = ",";
  String VERTICAL_BAR         = DM4JResourceUtilities.getUIString("EXPORT_VERTICAL_BAR");
  String VERTICAL_BAR_VALUE   = "|";
  String HYPHEN               = DM4JResourceUtilities.getUIString("EXPORT_HYPHEN");
  String HYPHEN_VALUE         = "-";
  String PERIOD               = DM4JResourceUtilities.getUIString("EXPORT_PERIOD");
  String PERIOD_VALUE         = ".";
  String SPACE                = DM4JResourceUtilities.getUIString("EXPORT_SPACE");
  String SPACE_VALUE          = " ";
  String TAB                  = DM4JResourceUtilities.getUIString("EXPORT_TAB");
  String TAB_VALUE            = "\t";
  // The label for the delimited fields
  JLabel lblFieldDelimiter      = new JLabel();
  // The combo choice for the delimited fields options
  JComboBox comboFieldDelimiter = new JComboBox();
  // The parent dialog for this panel
  ExportDialog m_parentDialog;
  /**
   * The default delimiter is a comma, matching the default CSV format.
   */
  String m_delimiter = COMMA_VALUE;
  //The text detailing the steps
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JRadioButton csvFormat             = new JRadioButton();
  JRadioButton textFormat            = new JRadioButton();
  ButtonGroup exportFormat           = new ButtonGroup();
  /** The filler label */
  JLabel lblFiller = new JLabel(" ");

  /**
   * Creates a new ExportPanel object.
   */
  public ExportPanel(ExportDialog parent) throws Exception
  {
    try {
      // The parent dialog
      m_parentDialog = parent;
      // Build the graphical elements
      jbInit();
    } catch (Exception e) {
      // If an exception occured during the creation.
      throw e;
    }
  }

  /**
     * Asks the user for an export file name; the given component itself is not exported.
     * @param component the component to export
     */

    public void export(Object component) throws Exception {
      File pathname = null;
      int options = 0;
      String detail = null;
      JFileChooser fc;
      // Fetch the last visited working directory, i.e. the user preference
      String workingDirPref = UserPreferences.getInstance().getWorkingDirectory();
      // Instantiate the appropriate file chooser
      if (workingDirPref != null) {
        fc = new JFileChooser(workingDirPref);
      } else {
        fc = new JFileChooser();
      }
      fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      // Get the UI for this file chooser
      fc.getUI();
      fc.setDialogTitle( DM4JResourceUtilities.getUIString("EXPORT_TITLE"));
      ExampleFileFilter filter = new ExampleFileFilter();
      if (m_format == CSV_FORMAT) {
        filter.addExtension("csv");
        filter.setDescription("CSV");
      } else {
        filter.addExtension("txt");
        filter.setDescription("TXT");
      }
      fc.setFileFilter(filter);
      options = fc.showSaveDialog(this);
      if (options == JFileChooser.APPROVE_OPTION) {
        detail = fc.getSelectedFile().getAbsolutePath();
        // The chosen file is deleted before the extension is appended, so the written file is
        // always the chosen path plus ".csv" or ".txt". For example, choosing "out" writes
        // "out.csv".
        fc.getSelectedFile().delete();
        if (m_format == CSV_FORMAT) {
          pathname = new File(detail + ".csv");
        } else {
          pathname = new File(detail + ".txt");
        }
      }
      // A cancelled dialog leaves pathname null, and the method returns without writing anything.
      if (pathname == null) {
        return;
      }
    }
    /**
     * Gets the output file name and path information
     * from the user and keeps it for a later export.
     * @return boolean indicating if it is okay to export the data
     */
    public boolean specifyFileNameAndLocation()
    {
      JFileChooser fc;
      // m_file is cleared first, so a cancelled dialog leaves no earlier file in place for
      // exportWithExistingNameSpecification.
      m_file = null;
      // Fetch the last visited working directory, i.e. the user preference
      String workingDirPref = UserPreferences.getInstance().getWorkingDirectory();
      // Instantiate the appropriate file chooser
      if (workingDirPref != null) {
        fc = new JFileChooser(workingDirPref);
      } else {
        fc = new JFileChooser();
      }
      fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      // Get the UI for this file chooser
      fc.getUI();
      fc.setDialogTitle( DM4JResourceUtilities.getUIString("EXPORT_TITLE"));
      ExampleFileFilter filter = new ExampleFileFilter();
      if (m_format == CSV_FORMAT) {
        filter.addExtension("csv");
        filter.setDescription("CSV");
      } else {
        filter.addExtension("txt");
        filter.setDescription("TXT");
      }
      fc.setFileFilter(filter);
      // show save dialog
      int options = fc.showSaveDialog(this);
      if (options == JFileChooser.APPROVE_OPTION) {
        String detail = fc.getSelectedFile().getAbsolutePath();
        // The selected path itself is deleted, and m_file becomes that path with the format
        // extension added. The same name chosen twice therefore gives "x.csv", not "x.csv.csv"
        // only if the user omitted the extension.
        fc.getSelectedFile().delete();
        if (m_format == CSV_FORMAT) {
          m_file = new File(detail + ".csv");
        } else {
          m_file = new File(detail + ".txt");
        }
        // On approval, m_file is ready for exportWithExistingNameSpecification.
        return true;   // a file was chosen
      } else {
        return false;  // the user cancelled
      }
    }
    /**
     * Exporting the table assuming that the 
     * output file name and path information
     * has already been obtained from the user.
     * @param component JTable to export
     * @throws Exception 
     */
    public void exportWithExistingNameSpecification(JTable component) throws Exception {
      component.selectAll();
      if (m_format == CSV_FORMAT) {
        // CSV always uses a comma and replaces any delimiter chosen in the combo. The chosen
        // delimiter only applies to the text format.
        m_delimiter = COMMA_VALUE;
        ExportTextAdapter eta = new ExportTextAdapter (component);
        // The true flag marks CSV output. m_file must have been set by specifyFileNameAndLocation
        // before this call.
        eta.executeExport(m_file, m_delimiter, true);
      } else if (m_format == TEXT_FORMAT) {
        ExportTextAdapter eta = new ExportTextAdapter (component);
        eta.executeExport(m_file, m_delimiter, false);
      }
    }
  /**
   * Asks the user for a file and exports the data of the supplied JTable to it.
   * @param component JTable to export.
   * @throws Exception if problems are encountered during the export.
   */
  public void export(JTable component) throws Exception
  {
    JFileChooser fc;
    File file = null;
    // Fetch the last visited working directory, i.e. the user preference
    String workingDirPref = UserPreferences.getInstance().getWorkingDirectory();
    // Instantiate the appropriate file chooser
    
    if (workingDirPref != null) {
      fc = new JFileChooser(workingDirPref);
    } else {
      fc = new JFileChooser();
    }
    fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    // Get the UI for this file chooser
    fc.getUI();
    fc.setDialogTitle( DM4JResourceUtilities.getUIString("EXPORT_TITLE"));
    // filter out for only the appropriate extensions
    ExampleFileFilter filter = new ExampleFileFilter();
    if (m_format == CSV_FORMAT) {
      filter.addExtension("csv");
      filter.setDescription("CSV");
    } else {
      filter.addExtension("txt");
      filter.setDescription("TXT");
    }
    fc.setFileFilter(filter);
    int options = fc.showSaveDialog(this);
    if (options == JFileChooser.APPROVE_OPTION) {
      String pathname = fc.getSelectedFile().getAbsolutePath();
      // The selected file is removed before the suffixed file is written.
      fc.getSelectedFile().delete();
      if (m_format == CSV_FORMAT) {
        file = new File(pathname.toLowerCase().endsWith(".csv") ? pathname : pathname + ".csv");
      } else {
        file = new File(pathname.toLowerCase().endsWith(".txt") ? pathname : pathname + ".txt");
      }
    }
    // Null here means the user cancelled, so no export happens.
    if (file == null) {
      return;
    }
    component.selectAll();
    if (m_format == CSV_FORMAT) {
      // A CSV export overwrites m_delimiter with a comma, and this stays in effect for later
      // exports until the combo changes it again.
      m_delimiter = COMMA_VALUE;
      ExportTextAdapter eta = new ExportTextAdapter (component);
      eta.executeExport(file, m_delimiter, true);
    } else if (m_format == TEXT_FORMAT) {
      ExportTextAdapter eta = new ExportTextAdapter (component);
      // Text format writes with whatever delimiter was last chosen in the combo.
      eta.executeExport(file, m_delimiter, false);
    }
  }
  /**
   * Asks the user for a file and exports the data of the supplied Dm4jSpreadTable to it.
   * Tree node and cluster models get extra columns for the parent id and the level.
   * @param dm4jSpreadTable Dm4jSpreadTable to extract data from.
   * @throws Exception if problems are encountered during the export.
   */
  public void export(Dm4jSpreadTable dm4jSpreadTable) throws Exception
  {
    JFileChooser fc;
    File file = null;
    int rowHeaderCount = 0;
    int columnCount = 0;
    int rowCount = 0;
    int outCol = 0;
    boolean isTreeNodes = false;
    ArrayList itemTreeNodes = null;
    TreeNode node = null;
    TreeNode parent = null;
    HDataObject hdo = null;
    int levels = 0;
    Object object = null;
    Object value = null;
    String dataString = null;
    int id;
    boolean isClusters = false;
    ArrayList clusters = null;
    ODMrCluster cluster = null;
    Cluster clusterParent = null;
    // Fetch the last visited working directory, i.e. the user preference
    String workingDirPref = UserPreferences.getInstance().getWorkingDirectory();
    // Instantiate the appropriate file chooser
    
    if (workingDirPref != null) {
      fc = new JFileChooser(workingDirPref);
    } else {
      fc = new JFileChooser();
    }
    fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    // Get the UI for this file chooser
    fc.getUI();
    fc.setDialogTitle( DM4JResourceUtilities.getUIString("EXPORT_TITLE"));
    // filter out for only the appropriate extensions
    ExampleFileFilter filter = new ExampleFileFilter();
    if (m_format == CSV_FORMAT) {
      filter.addExtension("csv");
      filter.setDescription("CSV");
    } else {
      filter.addExtension("txt");
      filter.setDescription("TXT");
    }
    fc.setFileFilter(filter);
    int options = fc.showSaveDialog(this);
    if (options == JFileChooser.APPROVE_OPTION) {
      String pathname = fc.getSelectedFile().getAbsolutePath();
      fc.getSelectedFile().delete();
      if (m_format == CSV_FORMAT) {
        file = new File(pathname + ".csv");
      } else {
        file = new File(pathname + ".txt");
      }
    }
    if (file == null) {
      return;
    }
    // A row header adds one leading output column, labelled with the EXPORT_ROW string.
    if (dm4jSpreadTable.getRowHeader() != null) {
      rowHeaderCount = 1;
    }
    // Convert HTwoDModel data to representative string values in Object [][].
    TwoDModel model = dm4jSpreadTable.getGrid().getModel();
    if (model instanceof TreeNodeTableModel) {
      // get all the nodes
      isTreeNodes = true;
      outCol = 2;
      itemTreeNodes = ((TreeNodeTableModel) model).getNodes();
    } else if (model instanceof ClustersTableModel) {
      // get all the clusters
      isClusters = true;
      outCol = 2;
      clusters = ((ClustersTableModel) model).getClusters();
    }
    // Set up the column header values
    ArrayOneDModel modelCols = dm4jSpreadTable.getColModel();
    int cc = modelCols.getItemCount();
    // Header width is the row header (0 or 1), plus the model column count, plus outCol (2 for
    // tree nodes or clusters, else 0). For example, a row header, 5 model columns and tree nodes
    // give 1 + 5 + 2 = 8 cells.
    Object data[] = new Object[rowHeaderCount + cc + outCol];
    if (rowHeaderCount > 0) {
      data[0] = DM4JResourceUtilities.getUIString("EXPORT_ROW");
    }
    int rhc = rowHeaderCount;
    // The first model column is written before the extra columns so that the parent id and level
    // sit right after it.
    data[rhc++] = modelCols.getData(0); // need this for creating column headers
    if (isTreeNodes == true) {  // parent id and level follow the first column
      data[rhc++] = DM4JResourceUtilities.getUIString("EXPORT_PARENT_NODE_ID");
      data[rhc++] = DM4JResourceUtilities.getUIString("EXPORT_NODE_LEVEL");
    } else if (isClusters == true) {  // parent id and level follow the first column
      data[rhc++] = DM4JResourceUtilities.getUIString("EXPORT_PARENT_CLUSTER_ID");
      data[rhc++] = DM4JResourceUtilities.getUIString("EXPORT_CLUSTER_LEVEL");
    }   
    for (int n = 1; n < cc; n++) {
      data[rhc++] = modelCols.getData(n);  // need this for creating column headers
    }
    // get the grid info for creating the table of data values
    rowCount = model.getRowCount();
    columnCount = model.getColumnCount();
    // The row width is rhc, which equals the number of header cells written above, so every row
    // lines up with the header array passed to JTable.
    Object dataTableModel [][] = new Object [rowCount][rhc];
    for (int i = 0; i < rowCount; i++) {
      if (rowHeaderCount > 0) {
        dataTableModel[i][0] = dm4jSpreadTable.getRowHeader().getModel().getData(i); // need this for row header column
      }
      // outCol is reused here as the write cursor for this row and starts after the row header
      // cell. Its earlier value (the extra column count) has already been used for the header
      // width.
      outCol = rowHeaderCount;
      for (int j = 0; j < columnCount; j++) {
        String cellText = "";
        if (model.getData(j,i) != null) {
          cellText = (model.getData(j,i)).toString();
        }
        // Cells whose text starts with this class name hold an HDataObject, so they are unwrapped
        // instead of being copied as they are.
        if (cellText.startsWith("oracle.bali.ewt.grid.hGrid.HArrayTwoDModel")) {  // could use a better test here
          dataString = "";
          hdo = (HDataObject)((HArrayTwoDModel)model).getData(j,i);
          value = null;
          object = hdo.getData();  // the level 0 object
          levels = 0;
          // levels ends up equal to the depth when the level 0 object is not null, and 0
          // otherwise. For example, a depth of 3 with data present gives 3.
          for (int k = 0; k < hdo.getDepth(); k++) {
            if (object != null) {
              levels++;
            }
          }
          if (object != null) {
            // Only these model types turn the level 0 object into text. For any other model,
            // dataString stays empty.
            if (model instanceof DetailRulesTableModel) {
              value = object;
            } else if (model instanceof ClustersTableModel) {
              value = object;
            } else if (model instanceof NMFFeaturesTableModel) {
              value = object;
            } else if (model instanceof SVMCoefficientTableModel) {
              value = object;
            } else if (model instanceof SVMRegCoefficientTableModel) {
              value = object;
            }
          }
          if (value != null) {
            if (value instanceof String) {
              dataString = (String)value;
            } else if (value instanceof Integer) {
              dataString = ((Integer)value).toString();
            } else {
              dataString = value.toString();
            }
          }
          if (isTreeNodes == true) {  // data[] column numbers are off by two from model
            // store the current node id, the parent id, and store the level
            if (j == rowHeaderCount) {
              for (int s = 0; s < itemTreeNodes.size(); s++) {
                // The level 0 object is cast to Integer here, so for tree node models it must be
                // the node identifier.
                id = ((Integer)object).intValue();
                node = (TreeNode)itemTreeNodes.get(s);
                if (id == node.getIdentifier()) {
                  break;
                }
              }
              parent = node.getParent();
              dataTableModel[i][outCol++] = object;  // store the nodeId
              if (parent != null) {
                // Parent ids are written as strings. A root node has no parent and gets an empty
                // cell.
                dataTableModel[i][outCol++] = String.valueOf(parent.getIdentifier());    // store the parentId
              } else {
                dataTableModel[i][outCol++] = new String("");    // store the parentId
              }
              // The level is prefixed directly to the cell text with no separator. For example,
              // level 2 and text "A" give "2A".
              dataTableModel[i][outCol++] = String.valueOf(levels) + dataString;   // store the level plus the data
            }
          } else if (isClusters == true) {  // data[] column numbers are off by two from model
            // store the current cluster id, the parent id, and store the level
            if (j == rowHeaderCount) {
              for (int s = 0; s < clusters.size(); s++) {
                // For cluster models the level 0 object must be an Integer cluster id, which is
                // matched against each cluster's id.
                id = ((Integer)object).intValue();
                cluster = (ODMrCluster)clusters.get(s);
                if (id == cluster.getJDmCluster().getClusterId()) {
                  break;
                }
              }
              clusterParent = cluster.getJDmCluster().getParent();
              dataTableModel[i][outCol++] = object;  // store the clusterId
              if (clusterParent != null) {
                dataTableModel[i][outCol++] = String.valueOf(clusterParent.getClusterId());    // store the parentId
              } else {
                dataTableModel[i][outCol++] = new String("");    // store the parentId
              }
              // Unlike the tree node branch, only the level is stored here, without the cell text.
              dataTableModel[i][outCol++] = String.valueOf(levels);   // store the level
            }
          } else {
            dataTableModel[i][outCol++] = dataString;
          }
        } else {
          // Plain cells keep their original object; ExportTextAdapter converts it to text when
          // writing.
          dataTableModel[i][outCol++] = model.getData(j,i);
        }
      }
    }
    // Create the new JTable
    JTable component = new JTable(dataTableModel, data);
    // Select all table cells
    component.selectAll();
    if (m_format == CSV_FORMAT) {
      m_delimiter = COMMA_VALUE;
      ExportTextAdapter eta = new ExportTextAdapter (component);
      eta.executeExport(file, m_delimiter, true);
    } else if (m_format == TEXT_FORMAT) {
      ExportTextAdapter eta = new ExportTextAdapter (component);
      eta.executeExport(file, m_delimiter, false);
    }
  }
  
  private void exportFormat_actionPerformed(ActionEvent e) {
    if (csvFormat.isSelected()) {
      // Format selection only changes which extension and delimiter rule later exports use.
      m_format = CSV_FORMAT;
    } else if (textFormat.isSelected()) {
      m_format = TEXT_FORMAT;
    }
  }
  /**
   * Change in delimiter
   * @param e unused event origin
   */
  private void comboFieldDelimiter_actionPerformed(ActionEvent e)
  {
    // This compares references, so only the identical empty string object is skipped. An edited
    // empty entry still reaches the else branch and becomes the delimiter.
    if (comboFieldDelimiter.getSelectedItem() != "") {
      // Save the value for the delimiter
      String selected = (String) comboFieldDelimiter.getSelectedItem();
      // Override with adjusted value for delimiter
      if (selected.equalsIgnoreCase(COMMA)) {
        m_delimiter = COMMA_VALUE;
      } else if (selected.equalsIgnoreCase(VERTICAL_BAR)) {
        m_delimiter = VERTICAL_BAR_VALUE;
      } else if (selected.equalsIgnoreCase(HYPHEN)) {
        m_delimiter = HYPHEN_VALUE;
      } else if (selected.equalsIgnoreCase(PERIOD)) {
        m_delimiter = PERIOD_VALUE;
      } else if (selected.equalsIgnoreCase(SPACE)) {
        m_delimiter = SPACE_VALUE;
      } else if (selected.equalsIgnoreCase(TAB)) {
        m_delimiter = TAB_VALUE;
      } else {
        // Free text typed into the editable combo becomes the delimiter verbatim, including
        // multi-character strings.
        m_delimiter = selected;
      }
    }
  }
  /**
   * Function that initializes all the graphical elements
   * @throws Exception
   */
  private void jbInit() throws Exception
  {
    // The row number
    int row = 0;
    // Get the fileds for the string values
    String info = DM4JResourceUtilities.getUIString("EXPORT_DESCRIPTION");
    String delimField = ResourceUtilities.getUILabel("FILEIMPORT_SETTINGS_FIELD_DELIMITER");
    int delimFieldMnemonic = ResourceUtilities.getUIMnemonic("FILEIMPORT_SETTINGS_FIELD_DELIMITER");
    // Set the text for the step discritpion
    mlblStepDescription.setText(info);
    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    // Add the information
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, 1);
    // CSV starts selected to match the initial m_format of CSV_FORMAT.
    csvFormat.setSelected(true);
    csvFormat.setText(DM4JResourceUtilities.getUIString("EXPORT_CSV_FORMAT"));
    exportFormat.add(csvFormat);
    csvFormat.setMnemonic(DM4JResourceUtilities.getUIMnemonic("EXPORT_CSV_FORMAT"));
    csvFormat.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exportFormat_actionPerformed(e);
      }
    });
    // Add the information
    addComponent(csvFormat, GriddedPanel.COL1_INDENTED1_CONTROL, row++, 0, 2, 1);
    textFormat.setText(DM4JResourceUtilities.getUIString("EXPORT_TEXT_FORMAT"));
    exportFormat.add(textFormat);
    textFormat.setMnemonic(DM4JResourceUtilities.getUIMnemonic("EXPORT_TEXT_FORMAT"));
    textFormat.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exportFormat_actionPerformed(e);
      }
    });
    // Add the information
    addComponent(textFormat, GriddedPanel.COL1_INDENTED1_CONTROL, row++, 0, 2, 1);
    String[] delimiters = { COMMA, VERTICAL_BAR, HYPHEN, PERIOD, SPACE, TAB};
    // Set the pre-configured delimiter options; the combo is editable for other delimiters
    comboFieldDelimiter = new JComboBox(delimiters);
    // Editable so that delimiters outside the preset list can be typed in.
    comboFieldDelimiter.setEditable(true);
    comboFieldDelimiter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        comboFieldDelimiter_actionPerformed(e);
      }
    });
    // Initialize label for delimiter
    lblFieldDelimiter.setText ( delimField);
    lblFieldDelimiter.setDisplayedMnemonic(delimFieldMnemonic);
    // Initialize the other values
    lblFieldDelimiter.setLabelFor(comboFieldDelimiter);
    // Add the information
    addComponent(lblFieldDelimiter, GriddedPanel.COL1_INDENTED2_CONTROL, row, 0);
    addFilledComponent(comboFieldDelimiter, GriddedPanel.COL_VALUE, row++, 1);
    // Add the other values
    addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, row, 0, 4, 2, 1);

    // The parent dialog must already be assigned, which the constructor does before calling
    // jbInit.
    addOKHelpCancelListeners();
    // This runs last, so overrides see fully built components.
    loadDefaultValues();
  }

  /**
   * Loads the default values. Stubbed for overriding.
   */
  protected void loadDefaultValues() throws Exception
  {
  }

  /**
   * Processes the user input. Stubbed for overriding.
   */
  protected void processUserInput()
  {
  }

  /**
   * Add action listener.
   */
  protected void addOKHelpCancelListeners()
  {
    m_parentDialog.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        m_parentDialog_actionPerformed(e);
      }
    });
  }

  /**
   * Helper function for action listener.
   * @param e the action event of the parent dialog
   */
  protected void m_parentDialog_actionPerformed(ActionEvent e)
  {
    // This compares references, so it matches only when the dialog sends the identical "ok" string
    // object.
    if ( "ok" == e.getActionCommand()) {

      // This vector contains all validations
      Vector validations = new Vector();

      // Process the values
      try {
        processUserInput();
        // Handle the validations
        DialogUtilities.displayValidations(validations, (DM4JEvent)e, m_parentDialog);
      } catch (Exception ex) {

      }
    }
  }
}
