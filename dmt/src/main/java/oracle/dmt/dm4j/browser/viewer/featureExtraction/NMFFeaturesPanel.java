/*
 * Shows the attributes and coefficients of one feature of a feature extraction model in a table,
 * with a feature chooser, a fetch size refresh, a filter and an export control. The constructor
 * runs jbInit, which builds the layout and fills the feature list from the model's DM$PZ table. It
 * then runs runTimePanelLoad, which sets default conditions, loads the selected feature and
 * attaches the grid selection listener and the remaining buttons. Every reload goes through
 * m_featuresTable.load with the selected feature id and the shared m_condition map. The refresh
 * button changes only the map's fetch size, the filter dialog replaces the whole map, and choosing
 * a feature reuses the map as it stands.
 */
package oracle.dmt.dm4j.browser.viewer.featureExtraction;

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
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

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
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.FilterAttributesDialog;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionAlgorithmSettings;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionModel;

/** Display the attributes and coefficients of the NMF features in a grid view
 */
public class NMFFeaturesPanel extends GriddedPanel implements VetoableChangeListener
{

  OraFeatureExtractionModel m_model = null;
  JLabel lblFeature = new JLabel();
  JComboBox featureComboBox = new JComboBox();
  HashMap m_featureMap = new HashMap();
  
  JButton m_filter = new JButton();
  JButton m_exportButton = new JButton();

  JCheckBox m_sortAbsoluteCoefficientValue =
    new JCheckBox();

  /**
   * Fetch size field; jbInit makes it an unsigned int field five columns wide that starts at
   * m_defaultFectchSize.
   */
  NumberTextField m_tfSize = new NumberTextField();
  JLabel m_lblSize = new JLabel();
  JButton m_btnRefresh = new JButton();

  /**
   * Row limit used for the first load and shown in the fetch size field; later loads use whatever
   * value the field holds.
   */
  Integer m_defaultFectchSize = new Integer(100);
  /**
   * Localized sort column and sort order labels; jbInit sets them and runTimePanelLoad puts them
   * into m_condition for the first load.
   */
  String m_defaultSortBy = null;
  String m_defaultSortOrder = null;
  NMFFeaturesTable m_featuresTable = null;
  JScrollPane m_featuresScrollPane = new JScrollPane();
  /**
   * Options passed to every table load, keyed by names such as COMMON_FETCH_SIZE and
   * COMMON_FILTER_SORT_VALUE; each handler reads or rewrites this map before calling load.
   */
  HashMap m_condition = new HashMap();
  /**
   * Text lookup map fetched by runTimePanelLoad only when a feature is selected at startup;
   * otherwise it stays null, and the filter handler then passes null.
   */
  Hashtable m_lookupTableMap = null;
  
  public NMFFeaturesPanel(LeafNodeData nodeData)
  {
    this.m_model = (OraFeatureExtractionModel)nodeData.getOdmObject();
      try
      {
        // jbInit must run first because it creates m_featuresTable and sets the default sort
        // values that runTimePanelLoad uses.
        jbInit();
        runTimePanelLoad(nodeData);  // write the code chunk which will runtime-custmize the input panel
      }
      catch(Exception e)
      {
        // Any setup failure is only printed, so the panel can be left partly built.
        e.printStackTrace();
      }
  }
  
  /**
   * Return the help id of the section.
   * @return the help id of the section.
   */
  public String getHelpId()
  {
    return "NMF_MODEL";
  }
  
  private void m_btnRefresh_actionPerformed(ActionEvent  e)
  {
    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try
    {

      // When the model has no features the combo is empty and returns null, so nothing is loaded.
      Integer selectFeatureId = (Integer) featureComboBox.getSelectedItem();
      if(selectFeatureId != null)
      {
        Number number = this.m_tfSize.getNumber();

        // An empty fetch size field gives null; the method reports it and resets the cursor
        // itself, because the early return skips the reset at the end.
        if (number == null)
        {
          DM4JCommonUIUtils.showErrorMessage(this,
            "Please enter a fetch size.");

          setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          return;
        }

        // Only the fetch size entry is replaced, so the last filter and sort options stay in
        // effect; entering 250 sets COMMON_FETCH_SIZE to 250, and the reload uses that limit.
        this.m_condition.put("COMMON_FETCH_SIZE", new Integer(number.intValue()));
        this.m_featuresTable.load(selectFeatureId,m_condition);
        this.m_featuresTable.repaint();
      }
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }

    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }
  
  /**
   * Fills the feature combo with the model's distinct feature ids, read in ascending order from
   * the model's DM$PZ table.
   */
  private void getFeatures()
  {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rset = null;
    int nFetchSize = 1000;
    
    try
    {
    conn = DM4JConnectionManager.getDbConnection();
      stmt = conn.createStatement();
      // Hint of 1000 rows per round trip; it does not cap how many ids are read.
      stmt.setFetchSize(nFetchSize);
      
      // The quoted table name keeps the model name's case; the placeholder is replaced with the
      // name only when a model is set.
      String sSQL = "select distinct feature_id from \"DM$PZ<model_name>\" order by feature_id";
      
      if (null != m_model)
      {
        sSQL = BrowserUtils.getReplacedString(sSQL, "<model_name>", m_model.getName());
      }
      
      rset = stmt.executeQuery(sSQL);
      
      // Any query or parse error is swallowed, which leaves only the ids added before the error;
      // an empty combo makes every later load skip.
      while (rset.next())
      {
        String sFeatureId = rset.getString("feature_id");
        
        if (null != sFeatureId)
        {
          // Ids are stored as Integer so that handlers can cast the selected item back; a value
          // that does not parse as an integer throws and ends the loop.
          featureComboBox.addItem(new Integer(sFeatureId));
        }
      }
    }
    catch (Exception e)
    {
      
    }
    finally
    {
      try
      {
        // Each close is guarded against null because the failure may have come before that object
        // was created.
        if (null != stmt) stmt.close();
        if (null != rset) rset.close();
        if (null != conn) conn.close();        
      }
      catch (Exception ee)
      {
        
      }
    }  // finally
  }  // getFeatures
  
  /** Layout the panel
   */
  private void jbInit() throws Exception
  {
    // Grid row counter; post-increment puts the feature chooser on row 0, the second label on row
    // 1, the table panel on row 2 and the spacer on row 3.
    int r = 0;
    
    lblFeature.setText(DM4JResourceUtilities.getUIString("COMMON_FEATURES"));
    lblFeature.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_FEATURES"));
    lblFeature.setLabelFor(featureComboBox);
    
    // The combo is filled before its action listener is attached, so adding items starts no table
    // load while m_featuresTable does not exist yet.
    getFeatures();  // get the features
    
    featureComboBox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          featureComboBox_actionPerformed(e);
      }
    });
    
    addComponent(lblFeature, GriddedPanel.TOPLABELITEMINSETS, r, 0);
    addComponent(featureComboBox, GriddedPanel.TOPLABELITEMINSETS, r++, 1);
    
    m_featuresTable = new NMFFeaturesTable(m_model);

    JLabel lbFeatureAttributes = new JLabel();
    lbFeatureAttributes.setText(DM4JResourceUtilities.getUIString(
                                         "COMMON_FEATURES"));
    
    addAnchoredComponent(lbFeatureAttributes, GriddedPanel.MIDLABELITEMINSETS,r++,0,1,1,GridBagConstraints.WEST);

    // The absolute coefficient checkbox starts hidden and disabled; vetoableChange may later
    // enable it, but nothing in this code makes it visible.
    m_sortAbsoluteCoefficientValue.setVisible(false);
    m_sortAbsoluteCoefficientValue.setEnabled(false);
    m_sortAbsoluteCoefficientValue.setText(DM4JResourceUtilities.getUIString(
                                     "CLASS_SVM_SORT_ABSOLUTE_COEFFICIENT"));
    m_sortAbsoluteCoefficientValue.setMnemonic(DM4JResourceUtilities.getUIMnemonic(
                                     "CLASS_SVM_SORT_ABSOLUTE_COEFFICIENT"));

    m_sortAbsoluteCoefficientValue.setSelected(false);

    // save icon
    m_exportButton = new JButton( IconManager.createIcon(
                                    "oracle/dmt/dm4j/browser/resource/images/save.gif"));
    m_exportButton.setToolTipText(
      DM4JResourceUtilities.getUIString("COMMON_EXPORT"));

    // The icon button created just above replaces the one from the field initializer, so this
    // listener, the layout and vetoableChange all act on the icon button.
    m_exportButton.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e )
      {
        try
        {
          BrowserUtils.getBundleInstance();

          ExportDialog dlg =
            new ExportDialog( BrowserFrame.getMainFrame(),
                              DM4JResourceUtilities.getUIString(
                                      "EXPORT_TITLE"));
          if (false == dlg.isCancelled())
          {
            dlg.export( m_featuresTable );
          }
        }
        catch( Exception ex )
        {
          ex.printStackTrace();
        }
      }
    });


    m_filter.setText( DM4JResourceUtilities.getUIString("COMMON_FILTER") );
    m_filter.setMnemonic( DM4JResourceUtilities.getUIMnemonic("COMMON_FILTER") );

    m_featuresScrollPane.getViewport().add(m_featuresTable);
    m_featuresScrollPane.setPreferredSize(null);

    // init default properties
    m_defaultSortBy = DM4JResourceUtilities.getUIString(
                        "COMMON_FILTER_SORT_COEFFICIENT");
    // The defaults are the localized labels for sorting by coefficient in descending order.
    m_defaultSortOrder = DM4JResourceUtilities.getUIString(
                        "SORT_DIALOG_SORT_RULES_DESC");


    // fetch size panel

    JPanel sizePanel  = new JPanel();

    // Integer-only unsigned input that starts at 100; the handlers still check for an empty field,
    // which returns null.
    m_tfSize.setDataType(int.class);
    m_tfSize.setNumber(m_defaultFectchSize);
    m_tfSize.setSigned(false);
    m_tfSize.setColumns(5);
    m_tfSize.setToolTipText(
      DM4JResourceUtilities.getUIString("COMMON_TIP_POSITIVE_INTEGER"));

    m_lblSize.setText(
      DM4JResourceUtilities.getUIString("TBLVIEW_DATA_FETCHSIZE"));
    m_lblSize.setDisplayedMnemonic(
      DM4JResourceUtilities.getUIMnemonic("TBLVIEW_DATA_FETCHSIZE"));
    m_lblSize.setLabelFor(m_tfSize);

    m_btnRefresh.setText(
      DM4JResourceUtilities.getUIString("TBLVIEW_DATA_REFRESH"));
    m_btnRefresh.setMnemonic(
     DM4JResourceUtilities.getUIMnemonic("TBLVIEW_DATA_REFRESH"));
    m_btnRefresh.setEnabled(true);

    m_btnRefresh.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          m_btnRefresh_actionPerformed(e);
      }
    });

    sizePanel.setLayout(new GridBagLayout());
    GridBagConstraints constraints =new GridBagConstraints();

    constraints.anchor = GridBagConstraints.WEST;
    // RELATIVE gridx places each added component to the right of the previous one in row 0.
    constraints.gridx = GridBagConstraints.RELATIVE;
    constraints.gridy   = 0;

    sizePanel.add(m_lblSize, constraints);
    sizePanel.add(m_tfSize, constraints);
    sizePanel.add(m_btnRefresh, constraints);
    // The trailing empty label takes all spare width, which keeps the size controls packed at the
    // left.
    constraints.weightx = 1.0;
    constraints.fill=GridBagConstraints.HORIZONTAL;
    sizePanel.add(new JLabel(), constraints);

    // Size controls sit on the left and the checkbox, filter and export buttons on the right,
    // above the scrolling table.
    JPanel titlePanel = new JPanel(new BorderLayout());
    JPanel rightPanel = new JPanel(new FlowLayout());

    titlePanel.add(sizePanel, BorderLayout.WEST);

    rightPanel.add(m_sortAbsoluteCoefficientValue);
    rightPanel.add(m_filter);
    rightPanel.add(m_exportButton);
    titlePanel.add(rightPanel, BorderLayout.EAST);

    JPanel rightPanel2 = new JPanel(new BorderLayout());
    rightPanel2.add(titlePanel, BorderLayout.NORTH);
    rightPanel2.add(m_featuresScrollPane, BorderLayout.CENTER);

    addFilledComponent(rightPanel2, GriddedPanel.MIDLABELITEMINSETS,
          r++,0,2,2,GridBagConstraints.BOTH);

    addFilledComponent(new JLabel(" "), GriddedPanel.TOPLABELITEMINSETS,
                       r, 1, 4, 2, GridBagConstraints.BOTH);
  }

  /**
   * Opens the attribute filter dialog with the current conditions; unless the dialog is cancelled,
   * it rebuilds m_condition from the user's choices and reloads the selected feature.
   */
  protected void m_filter_actionPerformed( ActionEvent e )
  {
    try
    {
      FilterAttributesDialog filterDlg =
        new FilterAttributesDialog(null,m_model, m_condition,
                  DM4JResourceUtilities.getUIString(
                                 "COMMON_FILTER_ATTRIBUTES_DIALOG"));

      if (true == filterDlg.isCancelled())
      {
        return;
      }

      Vector vecAttributes = filterDlg.getSelectedAttributes();
      Double top = filterDlg.getTopValue();
      Double bottom = filterDlg.getBottomValue();
      Boolean filterByAbsValue = filterDlg.isFilterByAbsoluteValue();
      Boolean inc = filterDlg.isIncludedAttributes();
      String sortByValue = filterDlg.getSortByValue();
      String sortOrderValue = filterDlg.getSortOrderValue();


      // The new map drops every earlier key, so the startup defaults survive only through the
      // values the dialog returns and the lookup map added back below.
      m_condition = new HashMap();
      m_condition.put("COMMON_FILTER_ATTRIBUTES", vecAttributes);
      m_condition.put("COMMON_FILTER_TOP", top);
      m_condition.put("COMMON_FILTER_BOTTOM", bottom);
      m_condition.put("COMMON_FILTER_BY_ABSOULTE_VALUES", filterByAbsValue);
      m_condition.put("COMMON_FILTER_INCLUDE_SELECTED_ATTRIBUTES", inc);


      Number number = this.m_tfSize.getNumber();
      // If the fetch size is empty the method returns after the map has been replaced, so the next
      // load gets the filter keys but no fetch size, sort or lookup entries.
      if (number == null)
      {
        DM4JCommonUIUtils.showErrorMessage(this,
                                "Please enter a fetch size.");
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        return;
      }

      m_condition.put("COMMON_FETCH_SIZE", new Integer(number.intValue()));
      m_condition.put("COMMON_FILTER_SORT_VALUE", sortByValue);
      m_condition.put("COMMON_FILTER_SORT_ORDER", sortOrderValue);
      m_condition.put("COMMON_TEXT_LOOKUP", m_lookupTableMap);

      Integer selectFeatureId = (Integer) featureComboBox.getSelectedItem();

      if(selectFeatureId != null)
      {
        this.m_featuresTable.load(selectFeatureId,m_condition);
        this.m_featuresTable.repaint();
      }

      m_featuresTable.repaint();

    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Passes the checkbox state to the table's absolute coefficient sort flag; the rows are not
   * reloaded here.
   */
  protected void m_sortAbsoluteCoefficientValue_actionPerformed(
                                              ActionEvent e)
  {
    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try
    {

      boolean isSelected =
          m_sortAbsoluteCoefficientValue.isSelected() ?
          true : false;
      final int tableId = 2;

      if (isSelected == true)
      {
        m_featuresTable.setSortAbsoluteCoefficient(true);
      }
      else
      {
        m_featuresTable.setSortAbsoluteCoefficient(false);
      }


    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }

    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * Reloads the table for the newly chosen feature with the conditions as they stand, so the last
   * filter and fetch size carry over from one feature to the next.
   */
  protected void featureComboBox_actionPerformed(ActionEvent e)
  {
    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try
    {
      Integer selectFeatureId = (Integer) featureComboBox.getSelectedItem();

      if(selectFeatureId != null)
      {
        m_featuresTable.load(selectFeatureId,m_condition);
        m_featuresTable.repaint();
      }
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }

    setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
  }
  
   /** Read the content from a model into the content panel
    * @param nodeData the LeafNodeData object to be used to determine the node type
    * to load.
    */
  private void runTimePanelLoad(LeafNodeData nodeData) throws Exception
  {
    m_model = (OraFeatureExtractionModel)nodeData.getOdmObject();
    OraFeatureExtractionAlgorithmSettings buildSettings = (OraFeatureExtractionAlgorithmSettings)m_model.getBuildSettings().getAlgorithmSettings();
    
    // A JComboBox selects the first item added, so this is null only when the model has no
    // features; in that case no defaults or lookup map are set.
    Integer selectFeatureId = (Integer) featureComboBox.getSelectedItem();
    
    if(selectFeatureId != null)
    {
      // Defaults for the first load: fetch size 100, sort by coefficient in descending order, and
      // the model's text lookup table.
      m_condition.put("COMMON_FETCH_SIZE", m_defaultFectchSize);

      // init sort by
      m_condition.put("COMMON_FILTER_SORT_VALUE",
                     m_defaultSortBy);

      // init sort order
      m_condition.put("COMMON_FILTER_SORT_ORDER",
                       m_defaultSortOrder);

      m_lookupTableMap =
            DatabaseMetadata.getODMrTextLookupTable(m_model.getName());
      m_condition.put("COMMON_TEXT_LOOKUP",
                       m_lookupTableMap );


      m_featuresTable.load(selectFeatureId,m_condition);
    }
    
    // The new selection manager sends selection changes to this panel's vetoableChange.
    Grid grid = m_featuresTable.getGrid();

    GeneralGridSelectionManager selectionManager = new GeneralGridSelectionManager(0, 2, 0);
    grid.setGridSelectionManager(selectionManager);
    selectionManager.addVetoableChangeListener(this);

    // The adapter is created only for its effect on the table; no reference to it is kept.
    new Dm4jSpreadTableExcelAdapter(m_featuresTable);

      // The filter and checkbox listeners are attached only here, after the first load.
      m_filter.addActionListener(new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          m_filter_actionPerformed(e);
        }
      });

      m_sortAbsoluteCoefficientValue.addActionListener(new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          m_sortAbsoluteCoefficientValue_actionPerformed(e);
        }
      });
    
  }
  
    // Override the vetoableChange() to disable the "coefficient" when
  // selected rule is string

  public void vetoableChange(PropertyChangeEvent evt)
  {
    // Never vetoes. When the selected row changes, it reads column 0 of that row; if the text is
    // the no-coefficient or coefficient-failed message, it disables the checkbox and export,
    // otherwise it enables them and the filter button.
    TwoDSelection oldSelection  = (TwoDSelection) evt.getOldValue();
    TwoDSelection newSelection  = (TwoDSelection) evt.getNewValue();
    int row                     = newSelection.getSingleRow();
    
    // A selection change within the same row leaves the controls untouched.
    if (row != oldSelection.getSingleRow())
    {
      // check the text data when selected, if it is not text
      // enable the "Coefficient" otherwise disable.
      BrowserUtils.getBundleInstance();
      int           col     = 0;
      String        compareCoefficientText =
        DM4JResourceUtilities.getUIString("CLASS_SVM_NO_COEFFICIENT");
      String        compareFailedText =
        DM4JResourceUtilities.getUIString("COMMON_GET_COEFFICIENT_FAILED");
      String        text            = "";

      // A negative row means no single row is selected, so column 0 is read only for a real row.
      if (row >= 0)
      {
        text = (String) this.m_featuresTable.getGrid().getModel().getData(col, row);
      }

      if (text != null)
      {
        if (text.equals(compareCoefficientText) || text.equals(compareFailedText))
        {
          // The filter button keeps whatever state it had before.
          m_sortAbsoluteCoefficientValue.setEnabled(false);
          this.m_exportButton.setEnabled(false);
          
        }
        else
        {
          m_sortAbsoluteCoefficientValue.setEnabled(true);
          this.m_exportButton.setEnabled(true);
          this.m_filter.setEnabled(true);
        }
      }
      else
      {
        m_sortAbsoluteCoefficientValue.setEnabled(true);
        this.m_exportButton.setEnabled(true);
        this.m_filter.setEnabled(true);
      }
    }
  }
// vetoableChange()
  
  
  
}  // nmffeaturespanel
