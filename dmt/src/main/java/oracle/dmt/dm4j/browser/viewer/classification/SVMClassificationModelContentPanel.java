/*
 * Shows a support vector machine classification model, or a one-class model that has no target
 * attribute. For a linear kernel it shows the bias and a coefficient table for a chosen target
 * class. The constructor runs jbInit, which builds the widgets, then runTimePanelLoad, which fills
 * the shared condition map, loads the table and bias, and attaches the listeners. Every later
 * action (target change, refresh, filter, scale, absolute sort) edits m_condition and then reloads
 * through SVMCoefficientTable.load, passing the class id from getMappedTargetValue. The bias comes
 * from its own query in loadBias. Each database call opens its own connection and closes it in a
 * finally block.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.algorithm.svm.KernelFunction;
import javax.datamining.algorithm.svm.classification.SVMClassificationSettings;
import javax.datamining.data.CategorySet;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.text.NumberTextField;
import oracle.dmt.dm4j.DM4JCommonUIUtils;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.FilterAttributesDialog;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;

/**
 * SVM Classification model viewer panel
 * SVM only 
 * - Target selection
 * - Bias viewing
 * - Weights viewing/sorting/filtering/scaling/export
 */
public class SVMClassificationModelContentPanel extends GriddedPanel implements VetoableChangeListener {
  // odm model
  ClassificationModel m_model = null;

  // target
  JLabel lblTarget = new JLabel();
  /**
   * Filled from the model's target category set; its selection decides which class the bias and
   * coefficients are shown for.
   */
  JComboBox targetComboBox = new JComboBox();

  /**
   * Cache from a target class value to the numeric vid read from the model's DM$PE table, so each
   * class is looked up in the database at most once after a successful query.
   */
  HashMap m_targetMap = new HashMap();

  // bias
  JLabel lblBias = new JLabel();
  /**
   * Holds the formatted bias text set by loadBias, or an empty string when the bias query yields
   * no row.
   */
  JLabel lblBiasValue = new JLabel();

  // buttons 
  JButton m_filter = new JButton();
  JButton m_scale = new JButton();
  /**
   * True while m_condition holds the normalization tables and the scale button reads "unscale";
   * loadBias uses it to pick the de-normalizing query.
   */
  boolean m_isScaled = false;
  /**
   * This instance is replaced in jbInit by one carrying the save icon; the listeners and layout
   * use the replacement.
   */
  JButton m_exportButton = new JButton();
  JCheckBox m_sortAbsoluteCoefficientValue = new JCheckBox();  
  /**
   * Unsigned integer field for the number of coefficient rows to fetch; an empty field blocks
   * refresh and filter with an error message.
   */
  NumberTextField m_tfSize = new NumberTextField();
  JLabel m_lblSize = new JLabel();
  JButton m_btnRefresh = new JButton();

  // convenience member for default set the condition: 
  Integer m_defaultFectchSize = new Integer(100); // default fetch size
  /**
   * Set from resource strings in jbInit and copied into m_condition by runTimePanelLoad as the
   * initial sort column and descending order.
   */
  String m_defaultSortBy = null;
  String m_defaultSortOrder = null;

  /**
   * Transparency tables of the model, or null when none could be read; non-null enables scaling,
   * and its "XNORM" entry names the normalization table joined in loadBias.
   */
  Hashtable m_xformTables = null;

  // coefficients table
  SVMCoefficientTable m_coefficientTable = null;
  /**
   * The table is placed in this pane's viewport only for linear-kernel models.
   */
  JScrollPane m_coefficientScrollPane = new JScrollPane();

  // condition
  HashMap m_condition = new HashMap();
  /**
   * Text lookup tables of the model, stored under COMMON_TEXT_LOOKUP at first load and again on
   * each filter.
   */
  Hashtable m_lookupTableMap = null;

  /**
   * True when the model has no target attribute name; only the help id depends on it.
   */
  boolean isOneClassSVM = false;

  /**
   * Constructor.
   * @param leadafNode leadfNode data
   */
  public SVMClassificationModelContentPanel(LeafNodeData leadafNode) {
    // The constructor catches every exception and only prints it, so a failure in either init step
    // leaves the panel partly built.
    m_model = (ClassificationModel)leadafNode.getOdmObject();

    try {
      // A null target attribute name marks a one-class model.
      isOneClassSVM = (m_model.getTargetAttributeName() == null);

      // jbInit must run first: it creates the coefficient table and the widgets that
      // runTimePanelLoad fills and wires.
      jbInit();
      runTimePanelLoad(leadafNode);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Picks the help topic for one-class models or ordinary classification models.
   */
  public String getHelpId() {
    if (isOneClassSVM) {
      return "dm4j_anomaly_result_viewer_html";
    } else {
      return "SVM_CLASSIFICATION_MODEL";
    }
  }

  
  /**
   * Get numeric target mapped value in VID
   * @param target target value
   * @return Object numeric VID
   */
  private Object getMappedTargetValue(Object target) throws Exception {   
    // Numeric targets are taken to be class ids already and skip the lookup.
    if (target instanceof Number) {
      return target;
    }

    // check in map
    Object targetVID = m_targetMap.get(target);
    if (targetVID != null) { 
      return targetVID;
    }

    // Any failure below, including an empty result or a non-numeric vid, is swallowed, and the
    // method then returns the original target uncached.
    Vector list = new Vector();
    Connection connection = null;
    try {
      targetVID = target;

      // get VID
      connection = DM4JConnectionManager.getDbConnection();
      String modelName = m_model.getName();
      String attrName = m_model.getTargetAttributeName();

      // Single quotes inside the target value are doubled; for example, O'Neil is matched as
      // 'O''Neil'.
      String query = "select vid from \"DM$PE<model_name>\" where upper(attr) = '<target>' and sval = '<target_value>'";
      query = BrowserUtils.getReplacedString(query,"<model_name>", modelName);
      query = BrowserUtils.getReplacedString(query,"<target>", attrName.toUpperCase());
      query = BrowserUtils.getReplacedString(query,"<target_value>", target.toString().replace("'", "''")); 
      list = BrowserUtils.getVectorData(connection, query);

      // Takes the first column of the first row as the vid; for example, a row whose first column
      // is "2" caches Integer 2 for that class value.
      if ( list != null ) {
        Object rows[] = (Object[])list.get(0);
        targetVID = new Integer( rows[0].toString() );
        m_targetMap.put(target, targetVID);
      }
    } catch (Exception e) {
    } finally {
      try {
        if (connection != null) {
          connection.close();
        }
      } catch (Exception e) {
      }
    }

    return targetVID;
  }

  /**
   * Builds the layout row by row on the GriddedPanel grid, with labels in column 0 and values in
   * column 1.
   */
  private void jbInit() throws Exception {
    BrowserUtils.getBundleInstance();

    int row = 0;

    // ------------   Target  ----------------
    //
    lblTarget.setText(DM4JResourceUtilities.getUIString("CLASS_TARGET_CLASS") + ":");
    lblTarget.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_TARGET_CLASS"));
    lblTarget.setLabelFor(targetComboBox);

    // Items are added before the action listener is attached, so filling the box does not trigger
    // a load.
    CategorySet cSet = m_model.getTargetCategorySet();
    for (int i = 0; i < cSet.getSize(); i++) {
      targetComboBox.addItem(cSet.getValue(i));
    }
    // Later selection changes, including setSelectedIndex in runTimePanelLoad, reload the bias and
    // the table.
    targetComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        targetComboBox_actionPerformed(e);
      }
    });

    addComponent(lblTarget, TOPLABELITEMINSETS, row, 0);
    addComponent(targetComboBox, TOPLABELITEMINSETS, row++, 1);

    // ------------   bias  ----------------
    //      
    boolean isSVMLinearKernel = false;
    // The kernel type is read from the build settings; if reading them throws, the linear check is
    // asked of DMEMetadata by model name.
    try {
      SVMClassificationSettings settings = (SVMClassificationSettings) m_model.getBuildSettings().getAlgorithmSettings();
      isSVMLinearKernel = settings.getKernelFunction().equals(KernelFunction.kLinear);
    } catch (Exception e) {
      System.out.print("Failure retrieving model settings, probably due to missing priors, weights or cost matrix.");
      e.printStackTrace();
      isSVMLinearKernel = DMEMetadata.isSVMModelLinear(m_model.getName()); 
    }

    // Only linear kernels get the bias row, coefficient table and its controls; other models get
    // only a spacer label, and m_coefficientTable stays null.
    if (isSVMLinearKernel) {
      lblBias.setText(DM4JResourceUtilities.getUIString("CLASS_SVM_BIAS") + ":");
      lblBias.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_SVM_BIAS"));
      lblBias.setLabelFor(lblBiasValue);

      addComponent(lblBias, MIDLABELITEMINSETS, row, 0);
      addComponent(lblBiasValue, MIDLABELITEMINSETS, row++, 1);

      m_coefficientTable = new SVMCoefficientTable(m_model);

      JLabel lblCoefficients = new JLabel();
      lblCoefficients.setText(DM4JResourceUtilities.getUIString("COMMON_COEFFICIENTS"));

      addAnchoredComponent(lblCoefficients, MIDLABELITEMINSETS, row++, 0, 1, 1, GridBagConstraints.WEST);

      // sort abs coefficient value check box
      m_sortAbsoluteCoefficientValue.setText(DM4JResourceUtilities.getUIString("CLASS_SVM_SORT_ABSOLUTE_COEFFICIENT"));
      m_sortAbsoluteCoefficientValue.setMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_SVM_SORT_ABSOLUTE_COEFFICIENT"));
      // Starts unchecked; its action listener is attached in runTimePanelLoad.
      m_sortAbsoluteCoefficientValue.setSelected(false);

      // export button
      m_exportButton = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
      m_exportButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
      m_exportButton.addActionListener(new ActionListener() {
        public void actionPerformed ( ActionEvent e ) {
          try {
            BrowserUtils.getBundleInstance();
            ExportDialog exportDialog = new ExportDialog(BrowserFrame.getMainFrame(), DM4JResourceUtilities.getUIString("EXPORT_TITLE"));

            // The dialog's cancelled flag is read right after it is built, and the coefficient
            // table is exported only when it is not set.
            if (!exportDialog.isCancelled()) {
              exportDialog.export(m_coefficientTable);
            }

          } catch (Exception exp) {
            exp.printStackTrace();
          }
        }
      });

      // scale
      m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_SCALE"));
      m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_SCALE"));

      // filter
      m_filter.setText(DM4JResourceUtilities.getUIString("COMMON_FILTER"));
      m_filter.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_FILTER"));


      // ------------  table panel   --------------------------
      //    
      m_coefficientScrollPane.getViewport().add(m_coefficientTable);
      // A null preferred size lets the scroll pane size itself from its view and layout.
      m_coefficientScrollPane.setPreferredSize(null);


      m_defaultSortBy = DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_COEFFICIENT");
      m_defaultSortOrder = DM4JResourceUtilities.getUIString("SORT_DIALOG_SORT_RULES_DESC");

      // fetch size       
      JPanel fetchPanel = new JPanel();
      // The field holds plain ints and starts at the default of 100 rows.
      m_tfSize.setDataType(Integer.TYPE);
      m_tfSize.setNumber(m_defaultFectchSize);     
      m_tfSize.setSigned(false);
      m_tfSize.setColumns(5);
      m_tfSize.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_TIP_POSITIVE_INTEGER"));

      m_lblSize.setText(DM4JResourceUtilities.getUIString("TBLVIEW_DATA_FETCHSIZE"));
      m_lblSize.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("TBLVIEW_DATA_FETCHSIZE"));
      m_lblSize.setLabelFor(m_tfSize);
      //
      m_btnRefresh.setText(DM4JResourceUtilities.getUIString("TBLVIEW_DATA_REFRESH"));
      m_btnRefresh.setMnemonic(DM4JResourceUtilities.getUIMnemonic("TBLVIEW_DATA_REFRESH"));
      m_btnRefresh.setEnabled(true);
      // Refresh rereads the fetch size and reloads the coefficients for the current target.
      m_btnRefresh.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          m_btnRefresh_actionPerformed(e);
        }
      });

      // the fetch size and refresh button
      fetchPanel.setLayout(new GridBagLayout());
      GridBagConstraints pc = new GridBagConstraints();
      pc.anchor = GridBagConstraints.WEST;
      // RELATIVE places the label, field and button left to right in one row.
      pc.gridx = GridBagConstraints.RELATIVE; 
      pc.gridy = 0;
      fetchPanel.add(m_lblSize,pc);
      fetchPanel.add(m_tfSize,pc);
      fetchPanel.add(m_btnRefresh,pc);
      // add a dummy JLabel to cause horizontal fill
      pc.weightx = 1.0;
      pc.fill = pc.HORIZONTAL;
      // The empty label takes the spare width so the fetch controls stay packed at the left.
      fetchPanel.add(new JLabel(), pc);


      // the button panel
      JPanel topPanel = new JPanel(new BorderLayout());
      // Scale, filter and export sit together at the right of the strip above the table.
      JPanel topRightPanel = new JPanel(new FlowLayout());   
      topPanel.add(fetchPanel, BorderLayout.WEST);      
      topRightPanel.add(m_scale);
      topRightPanel.add(m_filter);
      topRightPanel.add(m_exportButton);
      topPanel.add(topRightPanel, BorderLayout.EAST);

      JPanel bottomPanel = new JPanel(new BorderLayout());
      JPanel abspane = new JPanel(new FlowLayout( ));
      bottomPanel.add(abspane, BorderLayout.WEST);
      abspane.add(m_sortAbsoluteCoefficientValue);

      // Fetch controls above the table, the table in the centre and the absolute-sort checkbox
      // below, spanning both grid columns.
      JPanel centerPanel = new JPanel(new BorderLayout());
      centerPanel.add(topPanel, BorderLayout.NORTH);
      centerPanel.add(m_coefficientScrollPane, BorderLayout.CENTER);
      centerPanel.add(bottomPanel, BorderLayout.SOUTH);

      addFilledComponent(centerPanel, MIDLABELITEMINSETS, row++, 0, 2, 2, GridBagConstraints.BOTH);


      // add a dummy JLabel to cause horizontal fill
      addFilledComponent(new JLabel(" "), TOPLABELITEMINSETS, row, 1, 4, 2, GridBagConstraints.HORIZONTAL);
    } else {
      // dummy
      addFilledComponent(new JLabel(" "), TOPLABELITEMINSETS, row, 1, 4, 2, GridBagConstraints.HORIZONTAL);
    }
  }

  /**
   * Stores the checkbox state in m_condition and sets the table's comparator flag; it does not
   * reload the table.
   */
  protected void m_sortAbsoluteCoefficientValue_actionPerformed(ActionEvent e) {
    setCursor(new Cursor(Cursor.WAIT_CURSOR));      

    try {
      boolean sort = m_sortAbsoluteCoefficientValue.isSelected();
      m_condition.put("CLASS_SVM_SORT_ABSOLUTE_COEFFICIENT", sort);

      // This value is not read afterwards.
      int order = 2; // by desc; 
      if (sort) {
        m_coefficientTable.setSortAbsoluteCoefficient(true); // use it for comparator
      } else {
        m_coefficientTable.setSortAbsoluteCoefficient(false); // use it for comparator
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));      
  }  



  /**
   * On target comboBox event
   */
  protected void targetComboBox_actionPerformed(ActionEvent e) {
    // The wait cursor is reset after the try block, so it is restored whether the load succeeds or
    // throws.
    setCursor(new Cursor(Cursor.WAIT_CURSOR));      

    try {
      // The bias is loaded before the table; the second getMappedTargetValue call is served from
      // m_targetMap when the first lookup succeeded.
      Object target = targetComboBox.getSelectedItem();

      // bias
      loadBias(getMappedTargetValue(target));

      // coefficient table
      m_coefficientTable.load(getMappedTargetValue(target), m_condition);
      m_coefficientTable.repaint();

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));            
  }

  /**
   * Updates only the fetch size in m_condition; sort, filter and scaling settings from earlier
   * actions are kept.
   */
  private void m_btnRefresh_actionPerformed(ActionEvent e) {

    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
      Object target = targetComboBox.getSelectedItem();
      Number temp = m_tfSize.getNumber();
      if (temp == null) {
        // Resets the cursor here because this early return skips the reset at the end.
        DM4JCommonUIUtils.showErrorMessage(this, "Please enter a fetch size.");
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        return;
      }

      m_condition.put("COMMON_FETCH_SIZE",  new Integer(temp.intValue()));
      m_coefficientTable.load(getMappedTargetValue(target), m_condition);
      m_coefficientTable.repaint();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }
  
  /**
   * First load
   * @param leadafNode
   */
  private void runTimePanelLoad(LeafNodeData leadafNode) throws Exception {
    // Rereads the model from the node, the same object the constructor took.
    m_model = (ClassificationModel)leadafNode.getOdmObject();

    // is SVM model - linear ?
    boolean isSVMLinearKernel = false;
    // Same kernel detection as in jbInit, so the table is loaded and wired only when jbInit
    // created it.
    try {
      SVMClassificationSettings settings = (SVMClassificationSettings) m_model.getBuildSettings().getAlgorithmSettings();

      isSVMLinearKernel = settings.getKernelFunction().equals(KernelFunction.kLinear);
    } catch (Exception e) {
      e.printStackTrace();
      isSVMLinearKernel = DMEMetadata.isSVMModelLinear(m_model.getName());              
    }

    // table
    if (isSVMLinearKernel) {
      Object target = targetComboBox.getSelectedItem();
      // with two target classes, start with the second one
      if (targetComboBox.getItemCount() == 2) {
        targetComboBox.setSelectedIndex(1);
        target = targetComboBox.getSelectedItem();
      }
      // The initial conditions: 100 rows, sorted on the default column in descending order.
      m_condition.put("COMMON_FETCH_SIZE",  m_defaultFectchSize);
      m_condition.put("COMMON_FILTER_SORT_VALUE", m_defaultSortBy);
      m_condition.put("COMMON_FILTER_SORT_ORDER", m_defaultSortOrder);

      // for text lookup
      m_lookupTableMap = DatabaseMetadata.getODMrTextLookupTable(m_model.getName());
      m_condition.put("COMMON_TEXT_LOOKUP", m_lookupTableMap);

      // for scaling
      m_xformTables = null;
      Connection conn = null;
      // Transparency tables are read on a separate connection that is closed in the finally block
      // even when the lookup fails.
      try {
        conn = DM4JConnectionManager.getDbConnection();
        m_xformTables = DMEMetadata.getInstance().getTransparencyTables(conn, null, m_model.getName()); 
      } catch (Exception ex) {
        ex.printStackTrace();
      } finally {
        if (null != conn) {
          try {
          conn.close();
          } catch(Exception ex) {
            ex.printStackTrace();
          }
        }
      } 

      // When normalization data exists the panel starts scaled, so the button offers "unscale".
      if (m_xformTables != null) {
        m_condition.put("MENU_DATA_XFORM_NORMALIZE", m_xformTables);
        m_isScaled = true;
        m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_UNSCALE"));
        m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_UNSCALE"));
      } else {
        m_condition.put("MENU_DATA_XFORM_NORMALIZE", null);
        m_isScaled =  false;
        m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_SCALE"));
        m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_SCALE"));
      }

      // Loads the table with the full condition map, then the bias; both use the same mapped class
      // id.
      m_coefficientTable.load(getMappedTargetValue(target), m_condition); // default fetch size = 100
      // bias
      loadBias(getMappedTargetValue(target));

      // add vetoable change listener to enable/disable the buttons on row selection
      Grid grid = m_coefficientTable.getGrid();
      // A new selection manager replaces the grid's own so that this panel can listen to it.
      GeneralGridSelectionManager selectionManager = new GeneralGridSelectionManager(0, 2, 0);
      grid.setGridSelectionManager(selectionManager);
      selectionManager.addVetoableChangeListener(this);

      // cut across and paste multiples into rectangle
      new Dm4jSpreadTableExcelAdapter(m_coefficientTable); 

      // action listeners
      m_filter.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          m_filter_actionPerformed(e);
        }
      });

      m_scale.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          m_scale_actionPerformed(e);
        }
      });

      m_sortAbsoluteCoefficientValue.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          m_sortAbsoluteCoefficientValue_actionPerformed(e);
        }
      });
    }
  }

  /**
   * getCoefficientTable().getGrid()'s vetoableChange event. 
   * check selected single row, make each column having a data, enabled/disable the buttons accordingly for each selected case.
   * @param evt
   */
  public void vetoableChange(PropertyChangeEvent evt)
  {
    // Acts only when the single selected row changes, and it never vetoes because it throws no
    // exception.
    TwoDSelection oldSelection = (TwoDSelection)evt.getOldValue();
    TwoDSelection newSelection = (TwoDSelection)evt.getNewValue();
    int oldRow = oldSelection.getSingleRow();
    int newRow = newSelection.getSingleRow();
    if(newRow != oldRow)
    {
      BrowserUtils.getBundleInstance();
      String sCoefficientNoResults = DM4JResourceUtilities.getUIString("CLASS_SVM_NO_COEFFICIENT");
      String sGetCoefficientFail = DM4JResourceUtilities.getUIString("COMMON_GET_COEFFICIENT_FAILED");
      String sFirstCol = "";
      if(newRow >= 0)
      {
        // The first cell of the selected row is checked against the no-coefficient and failure
        // messages that the table may show in place of data.
        sFirstCol = (String)m_coefficientTable.getGrid().getModel().getData(0, newRow);
      }
      // For a message row, sort, export and scale are disabled and the filter stays as it was;
      // otherwise they are enabled, with scale enabled only when transparency tables exist.
      if(sFirstCol != null) {
        if(sFirstCol.equals(sCoefficientNoResults) || sFirstCol.equals(sGetCoefficientFail)) {
          m_sortAbsoluteCoefficientValue.setEnabled(false);
          m_exportButton.setEnabled(false);
          m_scale.setEnabled(false);
        } else {
          m_sortAbsoluteCoefficientValue.setEnabled(true);
          m_exportButton.setEnabled(true);
          m_filter.setEnabled(true);
          if (null != m_model) {
            if (null != m_xformTables) {
              m_scale.setEnabled(true);             
            } else {
              m_scale.setEnabled(false);
            }
          }
        }
        // This return skips the label refresh below, so that refresh runs only when the row is
        // unchanged or the first cell is null.
        return;
      }
      else {
        m_sortAbsoluteCoefficientValue.setEnabled(true);
        m_exportButton.setEnabled(true);
        m_filter.setEnabled(true);
        if (null != m_model) {
          if (null != m_xformTables) {
            m_scale.setEnabled(true);             
          } else {
            m_scale.setEnabled(false);
          }
        }
      }
    }
    // Keeps the scale button's text and mnemonic in line with m_isScaled.
    if (m_isScaled) {
      m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_UNSCALE"));
      m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_UNSCALE"));
    } else {
      m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_SCALE"));
      m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_SCALE"));
    }   
  }

  /**
   * The dialog gets the live condition map to start from; when it is cancelled nothing changes.
   */
  protected void m_filter_actionPerformed(ActionEvent e) {
    try {
      FilterAttributesDialog dlg = new FilterAttributesDialog(null, m_model, m_condition, DM4JResourceUtilities.getUIString("COMMON_FILTER_ATTRIBUTES_DIALOG"));

      if (dlg.isCancelled()) {
        return;
      }

      // The filter choices are written to m_condition before the fetch size is checked, so they
      // stay in the map even when the reload is refused.
      Vector selectedAttributes = dlg.getSelectedAttributes();
      Double top = dlg.getTopValue();
      Double bottom = dlg.getBottomValue();
      Boolean byAbsolute = dlg.isFilterByAbsoluteValue();
      Boolean include = dlg.isIncludedAttributes();
      //
      String sortBy = dlg.getSortByValue();
      String sortOrder = dlg.getSortOrderValue();

      m_condition.put("COMMON_FILTER_ATTRIBUTES", selectedAttributes); 
      m_condition.put("COMMON_FILTER_TOP", top);
      m_condition.put("COMMON_FILTER_BOTTOM", bottom);
      m_condition.put("COMMON_FILTER_BY_ABSOULTE_VALUES", byAbsolute);
      m_condition.put("COMMON_FILTER_INCLUDE_SELECTED_ATTRIBUTES", include);

      // Fetch size, sort and text lookup are stored and the table reloaded only when a fetch size
      // is entered; the bias is not reloaded here.
      Number numb = m_tfSize.getNumber();
      if (numb != null) {
        m_condition.put("COMMON_FETCH_SIZE", new Integer(numb.intValue()));
        m_condition.put("COMMON_FILTER_SORT_VALUE", sortBy);
        m_condition.put("COMMON_FILTER_SORT_ORDER", sortOrder);
        m_condition.put("COMMON_TEXT_LOOKUP", m_lookupTableMap);

        Object target = targetComboBox.getSelectedItem();
        m_coefficientTable.load(getMappedTargetValue(target), m_condition);
        m_coefficientTable.repaint();
      } else {
        DM4JCommonUIUtils.showErrorMessage(this, "Please enter a fetch size.");
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        return ;
      }      
    } catch (Exception ex) {
      ex.printStackTrace();
    } 
  }

  /**
   * The button text decides the direction: "scale" turns normalization on, anything else turns it
   * off, and either way the table and bias are reloaded.
   */
  protected void m_scale_actionPerformed(ActionEvent e) {
    String text = m_scale.getText();

    Object target = targetComboBox.getSelectedItem();
    try {
      if (text.equals(DM4JResourceUtilities.getUIString("COMMON_SCALE"))) {
        // Without transparency tables there is nothing to scale with, so the click does nothing.
        if (m_xformTables == null) {
          return;
        }
        m_isScaled = true;
        m_condition.put("MENU_DATA_XFORM_NORMALIZE", m_xformTables);
        // table panel
        m_coefficientTable.load(getMappedTargetValue(target), m_condition);
        // bias
        loadBias(getMappedTargetValue(target));
        //
        m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_UNSCALE"));
        m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_UNSCALE"));
      } else {
        m_isScaled = false;
        // A null value under this key makes the reload use the coefficients as stored.
        m_condition.put("MENU_DATA_XFORM_NORMALIZE", null);
        // table panel
        m_coefficientTable.load(getMappedTargetValue(target), m_condition);
        // bias
        loadBias(getMappedTargetValue(target));     
        //
        m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_SCALE"));
        m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_SCALE"));
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Shows the bias for one class id (or class value); the query depends on m_isScaled, and any
   * query failure leaves the label blank.
   */
  private void loadBias(Object target) {

    // The scaled bias is -b minus the sum over attributes other than aid 1 of coefficient * shift
    // / scale; for example, b = 0.5 with one attribute of coefficient 2, shift 10 and scale 5
    // gives -0.5 - 4 = -4.5.
    String str_query3 = "SELECT (s.coefficient - de_norm.sum_coefficient) as bias " 
        + " FROM  (SELECT (b * -1) as coefficient FROM \"DM$PZ<model_name>\" WHERE class_id = <target>) s," 
        + " (SELECT nvl(SUM(c.coefficient * n.shift / n.scale), 0) as sum_coefficient " 
        + "   FROM \"DM$PX<model_name>\" c, \"DM$PD<model_name>\" m, <norm_table> n " 
        + "   WHERE m.attr = n.col (+) AND c.class_id = <target> AND c.attr_id = m.aid AND m.aid != 1 AND n.scale <> 0) de_norm";

    // Unscaled, the bias is just the stored b with its sign flipped.
    String str_query1 = "SELECT b * -1 FROM \"DM$PZ<model_name>\" WHERE class_id = <target>";

    int count = 0; 
    Vector rowList = new Vector();	
    Connection connection = null;
    try {
      connection = DM4JConnectionManager.getDbConnection();
      String query = null;

      // scaling could happen 
      if (m_isScaled) {
        query = str_query3;
        if (m_xformTables != null) {
          // The "XNORM" entry of the transparency tables names the normalization table joined as
          // n.
          String sourceTable = (String)m_xformTables.get("XNORM");
          query = BrowserUtils.getReplacedString(query,"<norm_table>",sourceTable);
        }
      } else {
        query = str_query1;
      } 

      query = BrowserUtils.getReplacedString(query,"<model_name>", m_model.getName()); 
      // Numeric class ids are inserted as they are; other values are quoted with inner single
      // quotes doubled.
      if ( target instanceof Number ) {
        query = BrowserUtils.getReplacedString(query,"<target>", target.toString());
      } else {
        query = BrowserUtils.getReplacedString(query,"<target>", "'" + target.toString().replace("'", "''") + "'");
      }
      rowList = BrowserUtils.getVectorData(connection, query);
    } catch (Exception e) {
    } finally {
      try {
        if (connection != null) {
          connection.close();
        }
      } catch (Exception e) {
      }
    }

    // A failed query leaves rowList as the empty Vector made above, and a null result also gives a
    // count of 0; both blank the label.
    count = rowList != null ? rowList.size() : 0;

    if ( count > 0 ) {
      Object temp[] = (Object[])rowList.get(0);
      // The first column of the first row is parsed from its text form to a double and then
      // formatted by DM4JNumericFormat.
      double doubleValue = new Double( (String)temp[0] ).doubleValue();
      lblBiasValue.setText( DM4JNumericFormat.format(doubleValue, true, 8) + "" );
    } else {
      lblBiasValue.setText("");
    }
  }
}
