/*
 * Provides a wizard step that lets the user review and edit, per column of an imported data file,
 * the column name, data type, size and null-if value in an editable table. The rows come from four
 * parallel arrays in the step state, loaded by loadDefaultValues into the inner table model. Every
 * change, whether a typed cell, a pick in the data type combo, or the VARCHAR or NUMBER dialog,
 * ends in processUserInput. That method checks and clamps each size, writes the arrays back to the
 * state and marks the step dirty. A preview button shows the opening lines of the file picked in
 * the data step.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.commonsteps.OpenFileState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportTableSettingsState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class FileImportTableSettingsPanel extends DM4JStep {
  /**
   * Only gates the console tracing in the table model's setValueAt and printDebugData.
   */
  private boolean DEBUG = false;
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JScrollPane scrollPane = new JScrollPane();
  JTable table = new JTable();
  /**
   * Replaced by loadDefaultValues on every load, so handlers that use this field at event time
   * always act on the model the table currently shows.
   */
  FileImportTableModel tableModel = new FileImportTableModel();
  JButton butVarchar = new JButton();
  JButton butNumber = new JButton();
  JButton butPreview = new JButton();
  JLabel lblFiller = new JLabel();

  /**
   * May be null; loadDefaultValues and processUserInput then do nothing.
   */
  FileImportTableSettingsState m_state;
  
  public FileImportTableSettingsPanel(FileImportTableSettingsState state) throws Exception {
    super(state);
    try {
      m_state = state;
      
      jbInit();
    }
    catch (Exception e) {
      throw e;
    }

  }

// *************************************************************************
// Event handler
// *************************************************************************

  private void butVarchar_actionPerformed(ActionEvent evt){ 
    int[] selectedRows;
    // The selection is captured before the dialog opens, and the same index array is used for both
    // the type and the size update below.
    selectedRows = table.getSelectedRows();
    
    try{ 
      FileImportTableSettingsVarcharDialog varcharDialog = new FileImportTableSettingsVarcharDialog(getparentWizardState().getDialog(),m_state, table);
      if(!varcharDialog.isCancelled()){
        tableModel.setDataType(selectedRows, "VARCHAR2(SIZE)");
        // The chosen size is kept in the state, so later VARCHAR2 picks in the combo use
        // VARCHAR2_SIZE and added rows use DEFAULT_SIZE.
        m_state.VARCHAR2_SIZE=varcharDialog.getSizeValue().toString();
        m_state.DEFAULT_SIZE = varcharDialog.getSizeValue().toString();        
        tableModel.setDataSize(selectedRows, m_state.VARCHAR2_SIZE);
        // Installs a fresh combo editor on the type column, then syncs the edited rows back into
        // the state.
        setUpDataTypeColumn(table.getColumnModel().getColumn(1));
        processUserInput();
      }
    } catch (Exception ex){
      // Any failure while showing the dialog or applying its values is passed to the wizard's
      // abort handling.
      m_state.getparentWizardState().doAbortCancel(ex);
    }
        
  }
  
  private void butNumber_actionPerformed(ActionEvent evt){ 
    int[] selectedRows;
    selectedRows = table.getSelectedRows();
    
    try{ 
      FileImportTableSettingsNumberDialog numberDialog = new FileImportTableSettingsNumberDialog(getparentWizardState().getDialog(),m_state, table);
      if(!numberDialog.isCancelled()){
        // With precision and scale the size cell holds both values; plain NUMBER has no size.
        if (numberDialog.getIsNumberWithPrecisionScale()){
          tableModel.setDataType(selectedRows, "NUMBER(PRECISION,SCALE)");
          m_state.NUMBER_PRECISION = numberDialog.getPrecisionValue().toString();
          m_state.NUMBER_SCALE = numberDialog.getScaleValue().toString();        
          // For example, precision 10 and scale 2 give "10,2", which is the comma form that
          // processUserInput splits into two tokens.
          m_state.NUMBER_SIZE = (new StringBuffer().append(m_state.NUMBER_PRECISION).append(",").append(m_state.NUMBER_SCALE)).toString();  
          tableModel.setDataSize(selectedRows, m_state.NUMBER_SIZE);
        }else{
          tableModel.setDataType(selectedRows, "NUMBER");
          // "N/A" in the size column makes that cell read-only, as isCellEditable checks for it.
          tableModel.setDataSize(selectedRows,"N/A");
        }
        
        setUpDataTypeColumn(table.getColumnModel().getColumn(1));
        processUserInput();
      }
    } catch (Exception ex){
      m_state.getparentWizardState().doAbortCancel(ex);
    }
        
  }
    
  private void butAdd_actionPerformed(ActionEvent e) {
    

    StringBuffer buf = new StringBuffer();
    // The name counts from the current row count, so a table with 3 rows gets a new row named
    // "NAME4".
    String value1 = buf.append("NAME").append(tableModel.getRowCount()+1).toString();
    String value2 = "VARCHAR2(SIZE)";
    String value3 = m_state.DEFAULT_SIZE;
    
    tableModel.addRow(new Object[]{value1,value2,value3});
    setUpDataTypeColumn(table.getColumnModel().getColumn(1));
    processUserInput();
    
  }  
  
  private void butPreview_actionPerformed(ActionEvent e) {
    try{
      // The file to preview comes from the state of the data step, cast to OpenFileState.
      OpenFileState fileState = (OpenFileState)getparentWizardState().getStep(StepType.DATA_STEP);
      BufferedReader buffy = new BufferedReader(new FileReader(fileState.getFile()));
      String line=buffy.readLine(), buffer = "";
      
      if(line!=null){
        buffer = line;
      }
      
      // Reads the first line plus up to 20 more, so at most 21 lines are shown. Shorter files are
      // shown whole, and an empty file gives an empty string.
      for(int i = 0; i < 20; i++){
        line = buffy.readLine();
        if(line!=null){
          buffer += "\n"+line;
        }
      }
      PreviewDialog previewDialog = new PreviewDialog(getparentWizardState().getDialog(),m_state.getparentWizardState(),buffer);
    }catch (Exception ex){
      getparentWizardState().doAbortCancel(ex);
    }
    
  }

  private void setUpStringEditor(JTable aTable) {
    JTextField textField = new JTextField();
    // A final copy is needed because the anonymous editor below reads the field from inside its
    // method.
    final JTextField field = textField;
    
    DefaultCellEditor stringEditor = new DefaultCellEditor(textField) {
      // JTable asks the editor for its value before it passes that value to the model's
      // setValueAt. The sync here therefore runs against the cell's prior contents. Size edits are
      // synced again by the model's setValueAt.
      public Object getCellEditorValue() {
        String text = field.getText();
        FileImportTableSettingsPanel.this.processUserInput();
        return text;
      }
    };
    // Applies to every column whose class is String; getColumnClass decides this from the row 0
    // value.
    aTable.setDefaultEditor(String.class, stringEditor);
    
  }
  
  
  private void jbInit() throws Exception {
    String descKey = "FILEIMPORT_TABLE_SETTINGS_STEP_DESCRIPTION";
    String desc    = ResourceUtilities.getUILabel(descKey);
    
    String varcharKey = "FILEIMPORT_TABLE_SETTINGS_VARCHAR";
    String varchar    = ResourceUtilities.getUILabel(varcharKey);
    int varcharMnemonic = ResourceUtilities.getUIMnemonic(varcharKey);
  
    String numKey = "FILEIMPORT_TABLE_SETTINGS_NUMBER";
    String num    = ResourceUtilities.getUILabel(numKey);
    int numMnemonic = ResourceUtilities.getUIMnemonic(numKey);
    
    String previewKey = "FILEIMPORT_TABLE_SETTINGS_PREVIEW";
    String preview    = ResourceUtilities.getUILabel(previewKey);
    int previewMnemonic = ResourceUtilities.getUIMnemonic(previewKey);
    
    int row = 0;
    
//  Description

    mlblStepDescription.setText(desc);
    // An aspect ratio of zero together with the word wrapper lets the description wrap to the
    // panel width.
    mlblStepDescription.setPreferredAspectRatio(0.0f);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 4, 2, 1);
    // Row 0 holds the description and row 1 is skipped. The table starts at row 2, the three
    // buttons take rows 2, 3 and 4 beside it, and the filler label goes in row 5.
    row++;

//  table component containing all the column rows of the Data File
    table = new JTable(tableModel);
    // The table built in the field initializer is replaced here by one bound to the model, and
    // only this one is put in the scroll pane.
    table.setPreferredScrollableViewportSize(new Dimension(500, 70));
    
    // The data type editor and the string editor must be installed on this table, because the
    // earlier instance is no longer shown.
    setUpDataTypeColumn(table.getColumnModel().getColumn(1));
    setUpStringEditor(table);
    
    scrollPane.getViewport().add(table, null);

    addFilledComponent(scrollPane, GriddedPanel.MIDLABELITEMINSETS, row, 1, 2, 7, 1);

//  add VARCHAR button
    butVarchar.setText(varchar);
    butVarchar.setMnemonic(varcharMnemonic);
    butVarchar.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent actionEvent)
          {
              butVarchar_actionPerformed(actionEvent);
          }
        });
  
    addFilledComponent(butVarchar,GriddedPanel.TOPLABELITEMINSETS, row++, 4, 1, 1, 2);

//  add NUMBER button
    butNumber.setText(num);
    butNumber.setMnemonic(numMnemonic);
    butNumber.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent actionEvent)
          {
              butNumber_actionPerformed(actionEvent);
          }
        });
      
    addFilledComponent(butNumber,GriddedPanel.TOPLABELITEMINSETS, row++, 4, 1, 1, 2);
    
//  add PREVIEW button
    butPreview.setText(preview);
    butPreview.setMnemonic(previewMnemonic);
    butPreview.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent actionEvent)
          {
              butPreview_actionPerformed(actionEvent);
          }
        });
      
    addFilledComponent(butPreview,GriddedPanel.TOPLABELITEMINSETS, row++, 4, 1, 1, 2);
    // The empty label takes up the grid row below the buttons.
    addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, row, 0, 4, 2, 1);

  }

   /**
   * Necessary method 
   * 
   */
  
  public void focusOnErrorField(Vector invalidItems){
  
  }



// *************************************************************************
// For DM4JStep
// *************************************************************************
//
  public void init()
  { 
    // Every entry to the step rebuilds the table from the state, so values kept in the state win
    // over anything left in the table.
    loadDefaultValues();
  }
  
  public void reinit() 
  { 
      try
      {
          // The state is refreshed before init so the table is loaded from the refreshed arrays.
          // Failures are swallowed and the step keeps its current table.
          if (m_state != null)
              m_state.refresh(); 
          init();
      }
      catch (Exception e) {}
  }
  
  protected void loadDefaultValues() 
  {     
    if(m_state != null){
      
      tableModel = new FileImportTableModel();
      String tvColumnNames[]= {tableModel.COLUMN_NAME, tableModel.DATA_TYPE, tableModel.DATA_SIZE, tableModel.IF_NULL};    
      
      String[] fieldNames = m_state.getFieldNames();
      String[] fieldDataTypes = m_state.getFieldDataTypes();
      String[] fieldSizes = m_state.getFieldSizes();
      String[] fieldIfNull = m_state.getFieldNullIfs();
      
      // The four arrays are parallel. The row count comes from the names, so the other three must
      // be at least that long.
      int rows = fieldNames.length; 
      Object tvData[][] = new Object[rows][4];
      
      for (int i = 0; i < rows; i++)
      {
        tvData[i][0] = fieldNames[i];
        tvData[i][1] = fieldDataTypes[i];
        tvData[i][2] = fieldSizes[i];
        tvData[i][3] = fieldIfNull[i];
      }
      
      tableModel.setTable(tvColumnNames,tvData);
      table.setModel(tableModel);
      setUpDataTypeColumn(table.getColumnModel().getColumn(1));
      // Registers this panel with the state.
      m_state.setPanel(this);
    }
    
  }
  
  /**
 * Reloads the table from the state.
 */
  public void clear() 
  {
    loadDefaultValues();
  }



  

  /**
   * Walks every row, checks the size against the row's data type, and clamps or replaces a bad
   * size, reporting each problem in a dialog. It then writes all four columns back to the state
   * and marks the step dirty. Types without a size rule, such as NUMBER, LONG or CLOB, pass
   * unchecked. Any failure outside the per-row checks is swallowed, and the state is then left
   * unchanged.
   */
  protected void processUserInput() {
    try{
      
       if(m_state != null)
      {
        // This local variable named table is the model, not the JTable field, so setValueAt below
        // goes through the model's own setValueAt.
        FileImportTableModel table = (FileImportTableModel)this.table.getModel();
        Object data[][] = table.getData();
        int rows = data.length;
        
        String[] fieldNames = new String[rows];
        String[] fieldDataTypes = new String[rows];
        String[] fieldSizes = new String[rows];
        String[] fieldIfNull = new String[rows];
        
        for (int i = 0; i < rows; i++)
        {
          try{
            
            fieldNames[i] = (String)data[i][0];
            fieldDataTypes[i] = (String)data[i][1];
            fieldSizes[i] = (String)data[i][2];
            fieldIfNull[i] = (String)data[i][3];
            
            Vector errorItems = new Vector();
            if(fieldDataTypes[i].equalsIgnoreCase("VARCHAR2(SIZE)")){
              // Both bounds clamp to the maximum. For example, "0" and "5000" both become "4000",
              // while a non-numeric size throws and goes to the catch branch.
              if(Integer.parseInt(fieldSizes[i])<1 || Integer.parseInt(fieldSizes[i])>4000){
                m_state.validateSizeValues(errorItems,new Integer(fieldSizes[i]),"VARCHAR2(SIZE)");
                DialogUtilities.displayValidations(errorItems, null,
                                   getparentWizardState().getDM4JWizardDialog());
                fieldSizes[i] = "4000";
                // Writing column 2 through the model re-enters processUserInput. The clamped value
                // passes the check, so the nested pass changes nothing further, and the outer pass
                // then writes its own arrays over the state.
                table.setValueAt("4000",i,2);
              }
            }else if(fieldDataTypes[i].equalsIgnoreCase("NVARCHAR2(SIZE)")){
              if(Integer.parseInt(fieldSizes[i])<1 || Integer.parseInt(fieldSizes[i])>2000){
                m_state.validateSizeValues(errorItems,new Integer(fieldSizes[i]),"NVARCHAR2(SIZE)");
                DialogUtilities.displayValidations(errorItems, null,
                                   getparentWizardState().getDM4JWizardDialog());
                fieldSizes[i] = "2000";
                table.setValueAt("2000",i,2);
              }
            }else if(fieldDataTypes[i].equalsIgnoreCase("CHAR(SIZE)")){
              if(Integer.parseInt(fieldSizes[i])<1 || Integer.parseInt(fieldSizes[i])>2000){
                m_state.validateSizeValues(errorItems,new Integer(fieldSizes[i]),"CHAR(SIZE)");
                DialogUtilities.displayValidations(errorItems, null,
                                   getparentWizardState().getDM4JWizardDialog());
                fieldSizes[i] = "2000";
                table.setValueAt("2000",i,2);
              }
            }else if(fieldDataTypes[i].equalsIgnoreCase("NCHAR(SIZE)")){
              if(Integer.parseInt(fieldSizes[i])<1 || Integer.parseInt(fieldSizes[i])>1000){
                m_state.validateSizeValues(errorItems,new Integer(fieldSizes[i]),"NCHAR(SIZE)");
                DialogUtilities.displayValidations(errorItems, null,
                                   getparentWizardState().getDM4JWizardDialog());
                fieldSizes[i] = "1000";
                table.setValueAt("1000",i,2);
              }
            }else if(fieldDataTypes[i].equalsIgnoreCase("RAW(SIZE)")){
              if(Integer.parseInt(fieldSizes[i])<1 || Integer.parseInt(fieldSizes[i])>2000){
                m_state.validateSizeValues(errorItems,new Integer(fieldSizes[i]),"RAW(SIZE)");
                DialogUtilities.displayValidations(errorItems, null,
                                   getparentWizardState().getDM4JWizardDialog());
                fieldSizes[i] = "2000";
                table.setValueAt("2000",i,2);
              }
            }else if(fieldDataTypes[i].equalsIgnoreCase("DATE")){
            
              // DATE is checked only for an empty size, which is replaced by the default format
              // string.
              if(fieldSizes[i].equalsIgnoreCase("")){
                m_state.validateSizeValues(errorItems,null,"DATE");
                DialogUtilities.displayValidations(errorItems, null,
                                   getparentWizardState().getDM4JWizardDialog());
                fieldSizes[i] = "DD/MM/YYYY";
                table.setValueAt("DD/MM/YYYY",i,2);
              }
            }else if(fieldDataTypes[i].equalsIgnoreCase("NUMBER(PRECISION,SCALE)")){
              // The size must hold two comma-separated tokens. A missing token or a non-numeric
              // one throws and ends in the catch branch, which uses NUMBER_SIZE.
              StringTokenizer st = new StringTokenizer(fieldSizes[i], ",");
              String prec = st.nextToken();
              String scale = st.nextToken();
              // Precision is capped at 38 and scale is kept between -84 and 127. For example,
              // "40,-90" becomes "38,-84", and "10,200" becomes "10,127".
              if(Integer.parseInt(prec)>38 || Integer.parseInt(scale)>127 || Integer.parseInt(scale)<-84){
                m_state.validatePrecisionScaleValues(errorItems,new Integer(prec),new Integer(scale));
                DialogUtilities.displayValidations(errorItems, null,
                                   getparentWizardState().getDM4JWizardDialog());
                if(Integer.parseInt(prec)>38){
                  prec = "38";
                }
                if(Integer.parseInt(scale)>127){
                  scale = "127";
                }else if(Integer.parseInt(scale)<-84){
                  scale = "-84";
                }
                
                fieldSizes[i] = (new StringBuffer().append(prec).append(",").append(scale)).toString();
                table.setValueAt((new StringBuffer().append(prec).append(",").append(scale)).toString(),i,2);
              }
            }
            
          }catch (Exception ex){
            // size could not be parsed: report it and fall back to the type's default size
            Vector errorItems = new Vector();
            m_state.validateSizeValues(errorItems,null,"VARCHAR2(SIZE)");
            DialogUtilities.displayValidations(errorItems, null,
                               getparentWizardState().getDM4JWizardDialog()); 
            
            // Each sized type falls back to its default size. These are the same values the data
            // type combo assigns when that type is picked. DATE gets no fallback here.
            if(fieldDataTypes[i].equalsIgnoreCase("VARCHAR2(SIZE)")){
              fieldSizes[i] = m_state.VARCHAR2_SIZE;
            }else if(fieldDataTypes[i].equalsIgnoreCase("NVARCHAR2(SIZE)")){
              fieldSizes[i] = "4000";
            }else if(fieldDataTypes[i].equalsIgnoreCase("CHAR(SIZE)")){
              fieldSizes[i] = "1";
            }else if(fieldDataTypes[i].equalsIgnoreCase("NCHAR(SIZE)")){
              fieldSizes[i] = "1";
            }else if(fieldDataTypes[i].equalsIgnoreCase("RAW(SIZE)")){
              fieldSizes[i] = "500";
            }else if(fieldDataTypes[i].equalsIgnoreCase("NUMBER(PRECISION,SCALE)")){
              fieldSizes[i] = m_state.NUMBER_SIZE;
            }
            // The fallback is written through the model too, which re-enters this method for a
            // column 2 change.
            table.setValueAt(fieldSizes[i],i,2);
            // Checking goes on with the next row, so rows after an unparsable one are still
            // validated in this pass.
            continue;
          }
        }
        
        // One refresh after all rows, so every clamped cell is redrawn.
        table.fireTableDataChanged();
        
        m_state.setFieldNames(fieldNames);
        m_state.setFieldDataTypes(fieldDataTypes);
        m_state.setFieldSizes(fieldSizes);
        m_state.setFieldNullIfs(fieldIfNull);
        
        // Marking the state DIRTY follows the write-back of all four arrays, every time this
        // method completes.
        m_state.setState(StepStateType.DIRTY);
      }
    } catch (Exception ex){
    
    }
  }
  
  /**
   * Installs a new combo box editor on the given column. Its listener applies the picked type to
   * every selected row and gives sized types their default size, then syncs the state. The action
   * handlers call it again after each change.
   */
  public void setUpDataTypeColumn(TableColumn dataTypeColumn){
    
    JComboBox dataTypeCB = new JComboBox();
    dataTypeCB.addItem("VARCHAR2(SIZE)");
    dataTypeCB.addItem("NVARCHAR2(SIZE)");
    dataTypeCB.addItem("CHAR(SIZE)");
    dataTypeCB.addItem("NCHAR(SIZE)");
    dataTypeCB.addItem("RAW(SIZE)");
    dataTypeCB.addItem("NUMBER(PRECISION,SCALE)");
    dataTypeCB.addItem("NUMBER");
    dataTypeCB.addItem("DATE");
    dataTypeCB.addItem("LONG");
    dataTypeCB.addItem("LONG RAW");
    dataTypeCB.addItem("ROWID");
    dataTypeCB.addItem("CLOB");
    dataTypeCB.addItem("NCLOB");
    dataTypeCB.addItem("BLOB");
    dataTypeCB.addItem("BFILE");
    
    dataTypeCB.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
          int rowIndexes[];
          JComboBox cb = (JComboBox)e.getSource();
          String dataType = (String)cb.getSelectedItem();
          // The rows come from the current selection, so picking a type in one cell also changes
          // the other selected rows.
          rowIndexes = table.getSelectedRows();
          if(dataType.equalsIgnoreCase("VARCHAR2(SIZE)")){
            tableModel.setDataType(rowIndexes,"VARCHAR2(SIZE)");
            tableModel.setDataSize(rowIndexes,m_state.VARCHAR2_SIZE);
          } else if(dataType.equalsIgnoreCase("NVARCHAR2(SIZE)")){
            tableModel.setDataType(rowIndexes,"NVARCHAR2(SIZE)");
            tableModel.setDataSize(rowIndexes,"4000");
          } else if(dataType.equalsIgnoreCase("CHAR(SIZE)")) {
            tableModel.setDataType(rowIndexes,"CHAR(SIZE)");
            tableModel.setDataSize(rowIndexes,"1");
          } else if(dataType.equalsIgnoreCase("NCHAR(SIZE)")) {
            tableModel.setDataType(rowIndexes,"NCHAR(SIZE)");
            tableModel.setDataSize(rowIndexes,"1");
          } else if(dataType.equalsIgnoreCase("RAW(SIZE)")) {
            tableModel.setDataType(rowIndexes,"RAW(SIZE)");
            tableModel.setDataSize(rowIndexes,"500");
          } else if(dataType.equalsIgnoreCase("NUMBER(PRECISION,SCALE)")) {
            tableModel.setDataType(rowIndexes,"NUMBER(PRECISION,SCALE)");
            tableModel.setDataSize(rowIndexes,m_state.NUMBER_SIZE);
          } else if(dataType.equalsIgnoreCase("DATE")) {
            tableModel.setDataType(rowIndexes,"DATE");
            tableModel.setDataSize(rowIndexes,"DD/MM/YYYY");
          }else{
            // For the remaining types only the size is set, to "N/A". The type itself reaches the
            // edited cell through the editor's commit, and other selected rows keep their type.
            tableModel.setDataSize(rowIndexes,"N/A");
          }
          setUpDataTypeColumn(table.getColumnModel().getColumn(1));
          processUserInput();
        }
      }
    );
    
    // The plain renderer shows the stored type string; the combo appears only while a cell is
    // being edited.
    dataTypeColumn.setCellEditor(new DefaultCellEditor(dataTypeCB));
    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    dataTypeColumn.setCellRenderer(renderer);
  }
  
// *************************************************************************
// Inner classes
// *************************************************************************

  //TableModel
 class FileImportTableModel extends AbstractTableModel {
   
   public String COLUMN_NAME = ResourceUtilities.getUILabel("FILEIMPORT_SETTINGS_COLUMN_NAME");
   public String DATA_TYPE = ResourceUtilities.getUILabel("FILEIMPORT_SETTINGS_DATA_TYPE");
   public String DATA_SIZE = ResourceUtilities.getUILabel("FILEIMPORT_SETTINGS_DATA_SIZE");
   public String IF_NULL = ResourceUtilities.getUILabel("FILEIMPORT_SETTINGS_NULL_IF");
   
   String[] columnNames = {COLUMN_NAME, DATA_TYPE, DATA_SIZE, IF_NULL};
   
   /**
    * Placeholder rows, shown until loadDefaultValues calls setTable.
    */
   Object[][] data = {
     {"Dummy", "Dummy", "Dummy", "Dummy"},
     {"Dummy", "Dummy", "Dummy", "Dummy"}
     
   };

   public Object[][] getData(){
     return data;
   }
   
   /**
    * Fires no event. loadDefaultValues follows it with setModel, which makes the table read the
    * new columns and rows.
    */
   public void setTable(String[] columns,Object[][] tableData){
     columnNames = columns;
     data = tableData;
   }
     
   public int getColumnCount() {
     return columnNames.length;
   }

   public int getRowCount() {
     return data.length;
   }

   public String getColumnName(int col) {
     return columnNames[col];
   }

   public Object getValueAt(int row, int col) {
     return data[row][col];
   }

   public Class getColumnClass(int c) {
     // The class comes from the row 0 value, so with String data every column uses the string
     // editor from setUpStringEditor.
     return getValueAt(0, c).getClass();
   }

   public boolean isCellEditable(int row, int col) {
     //Note that the data/cell address is constant,
     //no matter where the cell appears onscreen.
     
     if(col<0){
       return false;
     } else {
       // Only the size column can be locked, and only while it holds "N/A", as set for NUMBER
       // without precision and for types with no size.
       if(col==2){
         
         String dataType = getValueAt(row, col).toString();
         
         if(dataType.equalsIgnoreCase("N/A")){
           return false;
         } else {
           return true;
         }
       } else {
         return true;
       }
     }
   }
   
   public void setDataType(int rows[],String dataType){
    // Indices are used directly as model rows. One data-changed event is sent after all rows are
    // updated.
    for(int i=0; i<rows.length;i++){
      int row = rows[i];
      data[row][1] = dataType;
    }
    fireTableDataChanged();
  }
  
  public void setDataSize(int rows[],String dataSize){
    for(int i=0; i<rows.length;i++){
      int row = rows[i];
      data[row][2] = dataSize;
    }
    fireTableDataChanged();
  } 
  
  public void addRow(Object rowData[]){
    // The new table is rebuilt from the state arrays rather than from the current cells, so it
    // matches what the last processUserInput wrote. The given row is appended last.
    Object newData[][] = new Object[getRowCount()+1][4];
    
    String[] fieldNames = m_state.getFieldNames();
    String[] fieldDataTypes = m_state.getFieldDataTypes();
    String[] fieldSizes = m_state.getFieldSizes();
    String[] fieldIfNull = m_state.getFieldNullIfs();
    
    for(int i=0;i<newData.length;i++){
      if(i<(newData.length-1)){
        newData[i][0] = fieldNames[i];
        newData[i][1] = fieldDataTypes[i];
        newData[i][2] = fieldSizes[i];
        newData[i][3] = fieldIfNull[i];
      }else{
        newData[i][0] = rowData[0];
        newData[i][1] = rowData[1];
        newData[i][2] = rowData[2];
        newData[i][3] = rowData[3];
      }
    }
    
    data = newData;
    fireTableDataChanged();
  }

   public void setValueAt(Object value, int row, int col) {
     if (DEBUG) {
       System.out.println("Setting value at " + row + "," + col
                          + " to " + value
                          + " (an instance of "
                          + value.getClass() + ")");
     }

     // If row 0 of the column holds an Integer, text is converted to an Integer. Text that fails
     // to parse is dropped without changing the cell.
     if (data[0][col] instanceof Integer
                 && !(value instanceof Integer)) {
       try {
         data[row][col] = new Integer(value.toString());
         fireTableCellUpdated(row, col);
       } catch (NumberFormatException e) {
       }
     } else {
       data[row][col] = value;
       fireTableCellUpdated(row, col);
     }

     // Any change to the size column, whether from typing, a handler or a clamp, goes through
     // validation and the state write-back.
     if(col==2){
       processUserInput();
     }

     if (DEBUG) {
       System.out.println("New value of data:");
       printDebugData();
     }
   }

   /**
    * Prints every cell, row by row, to standard output. It is called only when DEBUG is true.
    */
   private void printDebugData() {
     int numRows = getRowCount();
     int numCols = getColumnCount();

     for (int i=0; i < numRows; i++) {
       System.out.print("    row " + i + ":");
       for (int j=0; j < numCols; j++) {
         System.out.print("  " + data[i][j]);
       }
       System.out.println();
     }
     System.out.println("--------------------------");
   }
 }
  
}
