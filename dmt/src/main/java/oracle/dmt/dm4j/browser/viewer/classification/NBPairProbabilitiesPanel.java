/*
 * Shows a naive Bayes classification model's pair probabilities for one chosen target class, with
 * that class's prior probability above the table. The constructor stores the model, builds the
 * widgets in jbInit and then runs runTimePanelLoad, which sets default fetch size and sort
 * settings, looks up transform tables and loads the table for the current combo box selection. The
 * target combo box, refresh, filter and unbin handlers each update the shared m_condition map and
 * reload the table with the selected target value, first mapped through getMappedTargetValue. Grid
 * selection changes come back through vetoableChange, which enables or disables the export, filter
 * and unbin buttons.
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

import javax.datamining.supervised.classification.ClassificationModel;
import javax.swing.JButton;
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
import oracle.dmt.jdm.modeldetail.naivebayes.OraNaiveBayesModelDetail;

public class NBPairProbabilitiesPanel 
	extends GriddedPanel 
	implements VetoableChangeListener 
{
	// UI Elements
	JLabel lblTarget = new JLabel();
	JComboBox targetComboBox = new JComboBox();
	/**
	 * Caches target values already resolved by getMappedTargetValue, keyed by the value shown in
	 * the combo box, so each string value queries the database once.
	 */
	HashMap m_targetMap = new HashMap();
    
	JLabel lblTargetProbability = new JLabel();
	JLabel lblTargetProbabilityValue = new JLabel();
	
	JButton m_filter = new JButton();
	JButton m_unbin = new JButton();
	/**
	 * True while m_condition carries the transform tables under MENU_DATA_XFORM_BIN; it decides
	 * which label the unbin button shows and what the filter handler puts back under that key.
	 */
	boolean  m_isUnBinned = false;
	
	NumberTextField m_tfSize = new NumberTextField(); // holds user input fetch size
    JLabel m_lblSize = new JLabel(); // label for size text field
    JButton m_btnRefresh = new JButton(); // refresh the fetch size button
    Integer m_defaultFectchSize = new Integer(100);
    String m_defaultSortBy = null;
    String m_defaultSortOrder = null;
    
    /**
     * Stays null when the model has no transform tables or the lookup in runTimePanelLoad fails;
     * vetoableChange then keeps the unbin button disabled.
     */
    Hashtable m_xformTables = null;

	NBPairProbabilitiesTable m_pairProbabilitiesTable = null;
	JScrollPane m_pairProbabilitiesScrollPane = new JScrollPane();
	JButton m_exportButton = new JButton();
  
	/**
	 * Load settings shared by every table load (fetch size, sort, filter and bin keys); each
	 * handler changes some entries and passes the whole map to NBPairProbabilitiesTable.load.
	 */
	HashMap m_condition = new HashMap();

  ClassificationModel m_model = null;

  public NBPairProbabilitiesPanel( LeafNodeData lnd )
  {
	  // The model has to be set before jbInit, which reads its target categories to fill the combo
	  // box and creates the table from it.
	  m_model = (ClassificationModel) lnd.getOdmObject();
	  try
	  {
		  jbInit();
		  // Has to follow jbInit, since it reads the combo box selection and loads the table that
		  // jbInit creates.
		  runTimePanelLoad( lnd );
	  }
	  catch (Exception e)
	  {
		  // Any failure in either step is only printed, so the panel can still appear partly
		  // built.
		  e.printStackTrace();
	  }
  }// NBPairProbabilitiesPanel::NBPairProbabilitiesPanel()

  public String getHelpId()
  { return "NB_MODEL";} // NBPairProbabilitiesPanel::getHelpId()

  private void jbInit() throws Exception
  {
    BrowserUtils.getBundleInstance();
    
    // Running grid row index: each label/value pair reads i and then i++, so both parts sit on the
    // same row and the next pair moves one row down.
    int i=0;
    
    lblTarget.setText( DM4JResourceUtilities.getUIString( "CLASS_TARGET_CLASS" ) + ":" );
    lblTarget.setDisplayedMnemonic( DM4JResourceUtilities.getUIMnemonic( "CLASS_TARGET_CLASS") );
    lblTarget.setLabelFor( targetComboBox );
    
    // Each category of the target becomes one combo box entry, in the order the category set
    // returns them; the first entry is selected when the panel first loads.
    Object[] classLabels = m_model.getTargetCategorySet().getValues();
    for ( int j=0; j<classLabels.length; j++ )
       targetComboBox.addItem( classLabels[j] );
    targetComboBox.addActionListener (new ActionListener() {
                               public void actionPerformed(ActionEvent e) {
                                   NBPairProbabilitiesPanel.this.targetComboBox_actionPerformed(e);
                               }
     });
    
    this.addComponent(lblTarget, TOPLABELITEMINSETS, i, 0 );
    this.addComponent(targetComboBox, TOPLABELITEMINSETS, i++, 1 );

    lblTargetProbability.setText( DM4JResourceUtilities.getUIString( "CLASS_PRIOR_PROBABILITY" ) + ":" );
    lblTargetProbability.setLabelFor( lblTargetProbabilityValue );
    this.addComponent(lblTargetProbability, MIDLABELITEMINSETS, i, 0 );
    this.addComponent(lblTargetProbabilityValue, MIDLABELITEMINSETS, i++, 1 );
    
    m_pairProbabilitiesTable = new NBPairProbabilitiesTable(m_model);
    JLabel temp = new JLabel();
    temp.setText( DM4JResourceUtilities.getUIString( "CLASS_PAIR_PROBABILITIES" ) );
    this.addComponent(temp, TOPLABELITEMINSETS, i++, 0 );
    
    m_unbin.setText( DM4JResourceUtilities.getUIString("COMMON_UNBIN") ); 
    m_unbin.setMnemonic( DM4JResourceUtilities.getUIMnemonic("COMMON_UNBIN") ); 
    
    m_filter.setText( DM4JResourceUtilities.getUIString("COMMON_FILTER") ); 
    m_filter.setMnemonic( DM4JResourceUtilities.getUIMnemonic("COMMON_FILTER") ); 
    
    m_exportButton = new JButton(IconManager.createIcon( "oracle/dmt/dm4j/browser/resource/images/save.gif"));
    m_exportButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
    m_exportButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try
          {
            BrowserUtils.getBundleInstance();
            ExportDialog dialog = new ExportDialog(BrowserFrame.getMainFrame(), DM4JResourceUtilities.getUIString("EXPORT_TITLE"));
            // The export only runs when the user did not cancel the dialog, and it writes the pair
            // probabilities table.
            if (false == dialog.isCancelled())
              dialog.export(m_pairProbabilitiesTable);
          } 
          catch (Exception ex)
          { ex.printStackTrace(); }
        }
      });
    
    m_pairProbabilitiesScrollPane.getViewport().add(m_pairProbabilitiesTable);
    // Clearing the preferred size lets the scroll pane go back to the size its own layout computes
    // instead of a fixed one.
    m_pairProbabilitiesScrollPane.setPreferredSize(null);
    
    // Fetch the default display setup 
    m_defaultSortBy = DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_PROBABILITY");
    m_defaultSortOrder = DM4JResourceUtilities.getUIString("SORT_DIALOG_SORT_RULES_DESC");
    
    // Panel that displays a refresh button and a fetchSize field
    JPanel m_topPanel = new JPanel();
    m_tfSize.setDataType(int.class);
    // The table's first load uses this default of 100 rows, also put into m_condition in
    // runTimePanelLoad.
    m_tfSize.setNumber(m_defaultFectchSize);
    m_tfSize.setSigned(false);
    m_tfSize.setColumns(5); // 5 digits to hold the value entry
    m_tfSize.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_TIP_POSITIVE_INTEGER"));
    m_lblSize.setText(DM4JResourceUtilities.getUIString("TBLVIEW_DATA_FETCHSIZE"));
    m_lblSize.setDisplayedMnemonic( DM4JResourceUtilities.getUIMnemonic("TBLVIEW_DATA_FETCHSIZE") );
    m_lblSize.setLabelFor( m_tfSize );
    
    m_btnRefresh.setText(DM4JResourceUtilities.getUIString("TBLVIEW_DATA_REFRESH"));
    m_btnRefresh.setMnemonic( DM4JResourceUtilities.getUIMnemonic("TBLVIEW_DATA_REFRESH") );
    m_btnRefresh.setEnabled(true);
    m_btnRefresh.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          NBPairProbabilitiesPanel.this.m_btnRefresh_actionPerformed(e);
        }
      });
    
    m_topPanel.setLayout(new GridBagLayout());
    
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridx = GridBagConstraints.RELATIVE;
    constraints.gridy = 0;
    m_topPanel.add(m_lblSize, constraints);
    m_topPanel.add(m_tfSize, constraints);
    m_topPanel.add(m_btnRefresh, constraints);
    constraints.weightx = 1.0;
    constraints.fill=GridBagConstraints.HORIZONTAL;
    // An empty label that takes all extra width, so the fetch size label, field and refresh button
    // stay packed at the left.
    m_topPanel.add(new JLabel(), constraints);

    // Label panel that holds the unbin, filter and export buttons
    JPanel m_labelPanel = new JPanel(new BorderLayout());
    JPanel m_buttonPanel = new JPanel(new FlowLayout());
    m_labelPanel.add(m_topPanel, BorderLayout.WEST);
    m_buttonPanel.add(m_unbin);
    m_buttonPanel.add(m_filter);
    m_buttonPanel.add(m_exportButton);
    
    m_labelPanel.add(m_buttonPanel, BorderLayout.EAST);
    
    // put the label and the pairProbabilities table into a BorderLayout panel
    JPanel olPanel = new JPanel(new BorderLayout());
    olPanel.add(m_labelPanel, BorderLayout.NORTH);
    olPanel.add(m_pairProbabilitiesScrollPane, BorderLayout.CENTER);

    this.addFilledComponent(olPanel, MIDLABELITEMINSETS, i++, 0, 2, 2, 1);
    this.addFilledComponent(new JLabel(" "), TOPLABELITEMINSETS, i, 1, 4, 2, 1 );
  } // NBPairProbabilitiesPanel:jbInit()
  
  /**
   * Numbers pass through unchanged; other values are changed into the integer code the model
   * stores for that target value. For example, if the DM$PE table maps the target value "yes" to
   * nval 1, the first call returns Integer 1 and caches it, and later calls return it without a
   * query.
   */
  private Object getMappedTargetValue( Object fromValue )
    throws Exception
  {
    if ( fromValue instanceof Number ) return fromValue;
    
    Object retVal = m_targetMap.get( fromValue );
    if ( null != retVal )
      return retVal;
    
    Vector res = new Vector();
    
    Connection connection = null;
    try
    {
      retVal = fromValue;
      connection = DM4JConnectionManager.getDbConnection();
      
      // Template whose placeholders are replaced below: the model name selects the table, and the
      // target attribute name is compared against upper(attr).
      String q = "select nval from DM$PE<model_name> where upper(attr) = '<target>' and sval = '<target_value>'";
      q = BrowserUtils.getReplacedString ( q, "<model_name>",  m_model.getName() );
      q = BrowserUtils.getReplacedString ( q, "<target>",      m_model.getTargetAttributeName().toUpperCase() );
      // escape quotes so the value stays inside the SQL string literal
      q = BrowserUtils.getReplacedString ( q, "<target_value>", fromValue.toString().replace( "'", "''" ) );

      res = BrowserUtils.getVectorData(connection,q);
      if ( res != null )
      {
        // Only the first row's first column is used; if the query fails or this step throws, the
        // method returns the original value, and nothing is cached, so the next call queries
        // again.
        Object[] oo = (Object[]) res.get(0);
        retVal = new Integer( oo[0].toString() );
        m_targetMap.put( fromValue, retVal );
      }
    }
    catch (Exception e)
    { }
    finally
    { try { if (connection != null) connection.close(); } catch( Exception e ) {} }
    
    return retVal;
  } // NBPairProbabilitiesPanel::getMappedTargetValue()


  /**
   * Reads the target's prior probability from the model's DM$P1 table; LOG_PRIOR holds a natural
   * log, so EXP turns it back into a probability (a LOG_PRIOR of ln 0.25 gives 0.25).
   */
  private double getTargetProbability( Object value )
    throws Exception
  {
    double tp = 0.0;
    
    Vector res = new Vector();
    
    Connection connection = null;
    try
    {
      connection = DM4JConnectionManager.getDbConnection();
      
      String whereClaus = "";
      String q = "select EXP(p.LOG_PRIOR) from DM$P1<model_name> p where value = <target_value>";
      q = BrowserUtils.getReplacedString ( q, "<model_name>",  m_model.getName() );
      q = BrowserUtils.getReplacedString ( q, "<target_value>", value.toString() );

      res = BrowserUtils.getVectorData(connection,q);
      if ( res != null )
      {
        Object[] oo = (Object[]) res.get(0);
        // When the query fails or yields nothing, tp stays 0.0 and the label shows zero rather
        // than an error.
        tp = new Double( oo[0].toString() ).doubleValue();
      }
    }
    catch (Exception e)
    { }
    finally
    { try { if (connection != null) connection.close(); } catch( Exception e ) {} }
    
    return tp;
  } // NBPairProbabilitiesPanel::getTargetProbability()
  

  private void targetComboBox_actionPerformed(ActionEvent e)
  {
    // get the selected target attribute.
    setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
    try
    {
      double tp = 0;
      Object selected = targetComboBox.getSelectedItem();
      // Kept in its own try so a failed prior lookup still leaves the table reload below to run.
      try { tp = getTargetProbability( getMappedTargetValue(selected) ); } catch (Exception rex) { } 
      lblTargetProbabilityValue.setText( DM4JNumericFormat.format( tp, false, 10) );
      
      // The value is mapped a second time here; for string targets that the first call resolved,
      // the answer now comes from m_targetMap.
      m_pairProbabilitiesTable.load( getMappedTargetValue(selected), m_condition );
      m_pairProbabilitiesTable.repaint();
    }
    catch (Exception ex)
    { ex.printStackTrace(); }
    // Outside the try block, so the wait cursor is cleared even when the load throws.
    setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
  } // NBPairProbabilitiesPanel::targetComboBox_actionPerformed()

  private void m_filter_actionPerformed(ActionEvent e)
  {
    try
    {
      // The dialog starts from the current m_condition, so it can show the settings already in
      // use.
      FilterAttributesDialog d = new FilterAttributesDialog(null,m_model,m_condition, DM4JResourceUtilities.getUIString("COMMON_FILTER_ATTRIBUTES_DIALOG"));
      if (d.isCancelled())
        return;
      
    // User input
    Vector attrs = d.getSelectedAttributes();
    Double topValue = d.getTopValue();
    Double bottomValue = d.getBottomValue();
    d.isFilterByAbsoluteValue();
    Boolean  isIncl = d.isIncludedAttributes();
    String sortOrder = d.getSortByValue();
    String sortOrderValue = d.getSortOrderValue();
    
      // A new map replaces the old one, so only the keys put below reach the next load; the bin
      // key is put back from m_isUnBinned so filtering does not change the bin state.
      m_condition = new HashMap();
      m_condition.put("MENU_DATA_XFORM_BIN", m_isUnBinned ? m_xformTables : null);
      m_condition.put("COMMON_FILTER_ATTRIBUTES",attrs);
      m_condition.put("COMMON_FILTER_TOP",topValue);
      m_condition.put("COMMON_FILTER_BOTTOM",bottomValue);
      m_condition.put("COMMON_FILTER_INCLUDE_SELECTED_ATTRIBUTES",isIncl);
      
    Number n = m_tfSize.getNumber();
    if ( n == null )
    {
    	// Without a fetch size the method stops before loading, and the table keeps showing its
    	// previous rows.
    	DM4JCommonUIUtils.showErrorMessage(this, "Please enter a fetch size.");
      m_tfSize.requestFocus();
      setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
      return;
    }
    m_condition.put("COMMON_FETCH_SIZE", new Integer(n.intValue()));
    m_condition.put("COMMON_FILTER_SORT_VALUE",sortOrder);
    m_condition.put("COMMON_FILTER_SORT_ORDER",sortOrderValue);
    Object selected = targetComboBox.getSelectedItem();
    m_pairProbabilitiesTable.load( getMappedTargetValue(selected), m_condition );
    
    m_pairProbabilitiesTable.repaint();
  }
  catch (Exception ex)
  { ex.printStackTrace(); }
  } // NBPairProbabilitiesPanel::m_filter_actionPerformed()
  
  /**
   * Changes only the fetch size entry of m_condition and keeps the current filter, sort and bin
   * settings for the reload.
   */
  private void m_btnRefresh_actionPerformed(ActionEvent e)
  {
    // get the selected target attribute.
    setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
    try
    {
      Object selected = targetComboBox.getSelectedItem();
      
      Number n = m_tfSize.getNumber();
      if ( n == null )
      {
      	DM4JCommonUIUtils.showErrorMessage(this, "Please enter a fetch size.");
        m_tfSize.requestFocus();
        // The early return skips the cursor reset at the end of the method, so it is done here.
        setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
        return;
      }
      m_condition.put("COMMON_FETCH_SIZE", new Integer(n.intValue()));
      m_pairProbabilitiesTable.load( getMappedTargetValue(selected), m_condition );
      m_pairProbabilitiesTable.repaint();
    }
    catch (Exception ex)
    { ex.printStackTrace(); }
    setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
  } // NBPairProbabilitiesPanel:m_btnRefresh_actionPerformed()

  private void runTimePanelLoad( LeafNodeData lnd )
    throws Exception
  {
    // The same node the constructor read, so m_model normally stays the same object.
    m_model = (ClassificationModel) lnd.getOdmObject();
	// This cast throws if the model detail is not a naive Bayes detail, and the exception reaches
	// the constructor's catch before any table load.
	OraNaiveBayesModelDetail modelDetail = (OraNaiveBayesModelDetail) m_model.getModelDetail();
  
    double gp = 0.0;
    Object selected = targetComboBox.getSelectedItem();
    try { gp = getTargetProbability( getMappedTargetValue(selected) ); } catch (Exception ex) { } 
    lblTargetProbabilityValue.setText( DM4JNumericFormat.format( gp, false, 10 ) );
    
    // Defaults for the first load; later handlers overwrite these entries.
    m_condition.put("COMMON_FETCH_SIZE",m_defaultFectchSize);
    m_condition.put("COMMON_FILTER_SORT_VALUE",m_defaultSortBy);
    m_condition.put("COMMON_FILTER_SORT_ORDER",m_defaultSortOrder);
    m_xformTables = null;
    
    Connection conn = null;
    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      // Any failure here is ignored and leaves m_xformTables null, which is then treated as a
      // model without transforms.
      m_xformTables = DMEMetadata.getInstance().getTransparencyTables( conn, null, m_model.getName() );
    }
    catch (Exception ignored) { }
    finally { if ( null != conn ) { try { conn.close(); } catch (Exception ignored1) { }; } }
    
    // When transform tables exist the first view is already unbinned, so the button offers the
    // COMMON_BIN action; otherwise the binned view is shown and it offers COMMON_UNBIN.
    if ( m_xformTables != null )// it has xform
      {
        m_condition.put("MENU_DATA_XFORM_BIN", m_xformTables);
        m_isUnBinned = true;
        m_unbin.setText( DM4JResourceUtilities.getUIString("COMMON_BIN") ); 
        m_unbin.setMnemonic( DM4JResourceUtilities.getUIMnemonic("COMMON_BIN") );
      }
      else
      {
        m_condition.put("MENU_DATA_XFORM_BIN", null);
        m_isUnBinned = false;
        m_unbin.setText( DM4JResourceUtilities.getUIString("COMMON_UNBIN") ); 
        m_unbin.setMnemonic( DM4JResourceUtilities.getUIMnemonic("COMMON_UNBIN") ); 
      }
    
    
    m_pairProbabilitiesTable.load( getMappedTargetValue(selected), m_condition );
    
    Grid tempgrid = m_pairProbabilitiesTable.getGrid();
    GeneralGridSelectionManager gm = new GeneralGridSelectionManager(0, 2, 0);
    
    tempgrid.setGridSelectionManager( gm );
    // This panel is told about each selection change so vetoableChange can update the buttons.
    gm.addVetoableChangeListener(this);
    
    Dm4jSpreadTableExcelAdapter adapter = new Dm4jSpreadTableExcelAdapter(m_pairProbabilitiesTable);
    
    // Set up listeners for the filter and unbin buttons
    m_filter.addActionListener(new ActionListener() {
                                 public void actionPerformed(ActionEvent e) {
                                     NBPairProbabilitiesPanel.this.m_filter_actionPerformed(e);
                                 }
     });
    m_unbin.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    NBPairProbabilitiesPanel.this.m_unbin_actionPerformed(e);
                                }
    });
  } // NBPairProbabilitiesPanel:runTimePanelLoad()
  
  /**
   * Never vetoes; it only uses the old and new selection to set which buttons are enabled.
   */
  public void vetoableChange(PropertyChangeEvent evt)
  {
    TwoDSelection old = (TwoDSelection)evt.getOldValue();
    int oldRow = old.getSingleRow();
    TwoDSelection newbie = (TwoDSelection)evt.getNewValue();
    int newRow = newbie.getSingleRow();
  
    if (newRow!= oldRow)
    {
      BrowserUtils.getBundleInstance();
      String no_row = DM4JResourceUtilities.getUIString( "CLASS_NB_PAIR_PROBABILITIES_NO_ROW" );
      String no_data = DM4JResourceUtilities.getUIString( "CLASS_NB_GET_PAIR_PROBABILITIES_FAILED" );
      String value = "";
  
      // Column 0 of the newly selected row is compared with the localized "no row" and "failed"
      // messages to tell a real data row from a message row; a negative row leaves an empty
      // string, which counts as data.
      if (newRow >= 0)
        value = (String)m_pairProbabilitiesTable.getGrid().getModel().getData(0,newRow);

      if (value != null)
      {
        // For a data row, unbin is enabled only when transform tables exist; a message row
        // disables export and unbin, while filter stays as it was.
        if ( !value.equals(no_row) && !value.equals(no_data))
        {
          m_exportButton.setEnabled(true);
          m_filter.setEnabled(true);
          if ( m_model != null )  // has model
          {
            // Has xForm
            if ( m_xformTables != null )
            {
              m_unbin.setEnabled(true);
            }
            else
            {
              m_unbin.setEnabled(false);
            }
          }
        }
        else
        {
          m_exportButton.setEnabled(false);
          m_unbin.setEnabled(false);
        }
      }
    }
    // Keep the unbin button label in line with the current bin state
    if ( m_isUnBinned )
      m_unbin.setText( DM4JResourceUtilities.getUIString("COMMON_BIN") );
    else
      m_unbin.setText( DM4JResourceUtilities.getUIString("COMMON_UNBIN") );
  } // NBPairProbabilitiesPanel:vetoableChange()

  /**
   * Chooses its action by comparing the button text with the localized COMMON_UNBIN string: that
   * text switches to the unbinned view using m_xformTables, and any other text goes back to the
   * binned view. For example, when a model with transform tables opens, the button shows the
   * COMMON_BIN text, so a click sets m_isUnBinned to false, clears the bin key and reloads the
   * binned data.
   */
  protected void m_unbin_actionPerformed(ActionEvent e)
  {
    String text = m_unbin.getText();
    Object selected = targetComboBox.getSelectedItem();
    try 
    {
      if (text.equals(DM4JResourceUtilities.getUIString("COMMON_UNBIN")))
        {
        m_isUnBinned = true;
          m_condition.put( "MENU_DATA_XFORM_BIN", m_xformTables );
          m_pairProbabilitiesTable.load( getMappedTargetValue(selected), m_condition );
          m_unbin.setText( DM4JResourceUtilities.getUIString("COMMON_BIN") ); 
          m_unbin.setMnemonic( DM4JResourceUtilities.getUIMnemonic("COMMON_BIN") ); 
        }
        else
        {
        m_isUnBinned = false;
          m_condition.put( "MENU_DATA_XFORM_BIN", null );
          m_pairProbabilitiesTable.load( getMappedTargetValue(selected), m_condition );
          m_unbin.setText( DM4JResourceUtilities.getUIString("COMMON_UNBIN") ); 
          m_unbin.setMnemonic( DM4JResourceUtilities.getUIMnemonic("COMMON_UNBIN") ); 
        } // if (text.equals(DM4JResourceUtilities.getUIString("COMMON_UNBIN")))
    }
    catch (Exception ex) {}
  } // NBPairProbabilitiesPanel::m_unbin_actionPerformed()
}
