/*
 * Shows a linear-kernel SVM regression model as a bias value and a coefficient table, with
 * controls to set the fetch size, filter, sort, scale and export the coefficients. The constructor
 * calls jbInit to build the widgets and create the coefficient table, then runTimePanelLoad to
 * fill it, so that order is required; when the kernel is not linear, both do little beyond adding
 * a filler label. The m_condition map is shared by every handler: each edits its entries and
 * passes the whole map to SVMRegCoefficientTable.load. The m_isScaled and m_xformTables fields
 * decide whether the table and bias are shown in normalized or original units. Grid row selections
 * reach vetoableChange, which enables or disables the buttons.
 */
package oracle.dmt.dm4j.browser.viewer.regression;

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
import javax.datamining.algorithm.svm.regression.SVMRegressionSettings;
import javax.datamining.supervised.regression.RegressionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * SVMRegressionModelContentPanel displays the content of the SVM regression model.
 */
public class SVMRegressionModelContentPanel extends GriddedPanel implements VetoableChangeListener
{

    /**
     * Set from the node in the constructor and again in runTimePanelLoad; both reads assume the
     * node holds a RegressionModel built with SVMRegressionSettings.
     */
    private RegressionModel m_model = null;
    JLabel lblBias = new JLabel();
    JLabel lblBiasValue = new JLabel();
    JButton m_filter = new JButton();
    JButton m_scale = new JButton();
    /**
     * True when the table and bias are shown denormalized; runTimePanelLoad and the scale handler
     * set it, and loadBias reads it to pick its query.
     */
    boolean m_isScaled = false;
    JButton m_exportButton = new JButton();
    JCheckBox m_sortAbsoluteCoefficientValue = new JCheckBox();
    NumberTextField m_tfSize = new NumberTextField();
    JLabel m_lblSize = new JLabel();
    JButton m_btnRefresh = new JButton();
    /**
     * Default row count placed under COMMON_FETCH_SIZE on first load; it also seeds the fetch-size
     * field.
     */
    Integer m_defaultFectchSize = new Integer(100);
    /**
     * This default and the sort order below are filled from resource strings in jbInit, before
     * runTimePanelLoad copies them into m_condition.
     */
    String m_defaultSortBy = null;
    String m_defaultSortOrder = null;
    /**
     * Transparency tables for the model, or null when the lookup fails or returns nothing; null
     * keeps the panel unscaled. loadBias reads the normalization table name from its "XNORM"
     * entry.
     */
    Hashtable m_xformTables = null;

    SVMRegCoefficientTable m_coefficientTable = null;

    JScrollPane m_coefficientScrollPane = new JScrollPane();
    /**
     * Options passed to every coefficient-table load, keyed by resource-style names; the filter
     * handler replaces the whole map, and the other handlers update single entries.
     */
    HashMap m_condition = new HashMap();
    /**
     * Text lookup table for the model, kept so it can be put back when the filter handler rebuilds
     * m_condition.
     */
    Hashtable m_lookupTableMap = null;

    /**
     * The constructor.
     * @param node the selected leaf node.
     */
    public SVMRegressionModelContentPanel(LeafNodeData node)
    {

        // Stored before jbInit runs, because jbInit reads the build settings to check the kernel.
        m_model = (RegressionModel)node.getOdmObject();

        try
        {

            this.jbInit();

            this.runTimePanelLoad(node);

        }
        catch (Exception ex)
        {

            // Any build or load failure is only printed, so the panel can still appear partly
            // filled.
            ex.printStackTrace();

        }

    }

    /**
     * Retrieves the help id for this panel.
     * @return The help id.
     */
     public String getHelpId()
     {
          return "SVM_REGRESSION_MODEL";
     }

    /**
     * Build the user interface of the panel.
     * @throws Exception
     */
    private void jbInit() throws Exception
    {

        // Called before the resource-string lookups below.
        BrowserUtils.getBundleInstance();

      int row = 0;

      // Only a linear kernel gets the bias label and coefficient table; for any other kernel just
      // a filler label is added and m_coefficientTable stays null.
      if (((SVMRegressionSettings)this.m_model.getBuildSettings().getAlgorithmSettings()).
          getKernelFunction().equals(KernelFunction.kLinear))
      {

        // Bias

        lblBias.setText(DM4JResourceUtilities.getUIString("CLASS_SVM_BIAS") + ":");

      lblBias.setLabelFor(lblBiasValue);

      addComponent(lblBias,GriddedPanel.MIDLABELITEMINSETS,row,0);

      // The row counter advances after the bias value, so the coefficient label lands on the next
      // grid row.
      addComponent(lblBiasValue,GriddedPanel.MIDLABELITEMINSETS,row++,1);

        // coefficient table

        m_coefficientTable = new SVMRegCoefficientTable(this.m_model); // Coefficient table

        JLabel lblCoefficents = new JLabel();

        lblCoefficents.setText(DM4JResourceUtilities.getUIString("COMMON_COEFFICIENTS"));

        addAnchoredComponent(lblCoefficents, GriddedPanel.TOPLABELITEMINSETS, row++, 0, 1, 1, GridBagConstraints.SOUTHWEST);

        this.m_sortAbsoluteCoefficientValue.setText(DM4JResourceUtilities.getUIString("CLASS_SVM_SORT_ABSOLUTE_COEFFICIENT"));
        this.m_sortAbsoluteCoefficientValue.setMnemonic(DM4JResourceUtilities.getUIMnemonic("CLASS_SVM_SORT_ABSOLUTE_COEFFICIENT"));
        this.m_sortAbsoluteCoefficientValue.setSelected(false);

        // Replaces the field's initial button with an icon button; it starts disabled and is
        // enabled only by vetoableChange once a row with real coefficients is selected.
        m_exportButton = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
        m_exportButton.setEnabled(false);
        m_exportButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));

        m_exportButton.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(ActionEvent ae){
                try
                {
                    BrowserUtils.getBundleInstance();
                    ExportDialog dlg = new ExportDialog(BrowserFrame.getMainFrame(),DM4JResourceUtilities.getUIString("COMMON_SAVE_FILE_AS"));
                    // Export runs only if the dialog was not cancelled, and it writes the current
                    // contents of the coefficient table.
                    if (false == dlg.isCancelled())
                    {
                        dlg.export(m_coefficientTable);
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_SCALE"));
        m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_SCALE"));

        m_filter.setText(DM4JResourceUtilities.getUIString("COMMON_FILTER"));
        m_filter.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_FILTER"));

        m_coefficientScrollPane.getViewport().add(m_coefficientTable);
        // A null preferred size makes the scroll pane report a size computed from its contents.
        this.m_coefficientScrollPane.setPreferredSize(null);

        m_defaultSortBy = DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_COEFFICIENT");
        m_defaultSortOrder = DM4JResourceUtilities.getUIString("SORT_DIALOG_SORT_RULES_DESC");

        JPanel spinnerPanel = new JPanel();
        // The fetch-size field accepts unsigned integers only and starts at the default of 100.
        m_tfSize.setDataType( int.class );
        m_tfSize.setNumber( m_defaultFectchSize );
        m_tfSize.setSigned( false );
        m_tfSize.setColumns(5);
        m_tfSize.setToolTipText( DM4JResourceUtilities.getUIString("COMMON_TIP_POSITIVE_INTEGER") );
        m_lblSize.setText(DM4JResourceUtilities.getUIString("TBLVIEW_DATA_FETCHSIZE"));
        m_lblSize.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("TBLVIEW_DATA_FETCHSIZE"));
        m_lblSize.setLabelFor( m_tfSize );

        m_btnRefresh.setText(DM4JResourceUtilities.getUIString("TBLVIEW_DATA_REFRESH"));
        m_btnRefresh.setMnemonic(DM4JResourceUtilities.getUIMnemonic("TBLVIEW_DATA_REFRESH"));
        m_btnRefresh.setEnabled(true);
        m_btnRefresh.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(ActionEvent ae){
                m_btnRefresh_actionPerformed(ae);
            }
        });
        spinnerPanel.setLayout( new GridBagLayout() );
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.WEST;

        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = 0;
        spinnerPanel.add( m_lblSize, gbc );
        spinnerPanel.add( m_tfSize, gbc );
        spinnerPanel.add(m_btnRefresh, gbc);
        // The trailing empty label takes all extra width, so the fetch-size controls stay packed
        // to the left.
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        spinnerPanel.add( new JLabel(), gbc );

        // Top bar: fetch-size controls on the west, scale, filter and export buttons on the east.
        JPanel jPanel1 = new JPanel(new BorderLayout());

        JPanel jPanel2 = new JPanel(new FlowLayout());

        jPanel1.add(spinnerPanel,BorderLayout.WEST);

        jPanel2.add(m_scale);

        jPanel2.add(m_filter);

        jPanel2.add(m_exportButton);

        jPanel1.add(jPanel2,BorderLayout.EAST);

        JPanel absolutePanel = new JPanel(new BorderLayout());

        JPanel jPanel3 = new JPanel(new FlowLayout());

        absolutePanel.add(jPanel3, BorderLayout.WEST);

        jPanel3.add(m_sortAbsoluteCoefficientValue);

        // content panel

        JPanel contentPanel = new JPanel(new BorderLayout());

        contentPanel.add(jPanel1,BorderLayout.NORTH);

        contentPanel.add(m_coefficientScrollPane,BorderLayout.CENTER);

        contentPanel.add(absolutePanel,BorderLayout.SOUTH);

        // The content panel spans both grid columns, under the bias row and the coefficients
        // label.
        addFilledComponent(contentPanel,GriddedPanel.MIDLABELITEMINSETS,row++,0,2,2,1);

        // add a filler
        addFilledComponent(new JLabel(" "),GriddedPanel.TOPLABELITEMINSETS,row,1,4,2,1);

      }
      else
      {

          // Non-linear kernels get only this filler, and their buttons never get listeners, since
          // runTimePanelLoad wires them only in its linear branch.
          addFilledComponent(new JLabel(" "),GriddedPanel.TOPLABELITEMINSETS,row,1,2,2,1);

      }

    }

    /**
     * The action of sort by absolute coefficient value.
     * @param ae ActionEvent.
     */
    protected void m_sortAbsoluteCoefficientValue_actionPerformed(ActionEvent ae)
    {

        // A wait cursor is shown while the table re-sorts, then reset even if sorting throws.
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try
        {
            // The check box state decides whether the table sorts by absolute coefficient value or
            // by signed value.
            boolean sort = this.m_sortAbsoluteCoefficientValue.isSelected();

            int currentSort = 2;

            if (sort)
            {
                this.m_coefficientTable.setSortAbsoluteCoefficient(true);

            }
            else
            {
                m_coefficientTable.setSortAbsoluteCoefficient(false);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    }

    /**
     * The action of filter dialog.
     * @param ae ActionEvent.
     */
    protected void m_filter_actionPerformed(ActionEvent ae)
    {

        try
        {
            // The dialog has no owner frame and is given the current condition map along with the
            // model.
            FilterAttributesDialog dlg = new FilterAttributesDialog(null,this.m_model,this.m_condition,DM4JResourceUtilities.getUIString("COMMON_FILTER_ATTRIBUTES_DIALOG"));

            // Cancelling leaves both m_condition and the table unchanged.
            if (dlg.isCancelled())
            {
                return;
            }

            Vector attributes = dlg.getSelectedAttributes();
            Double topValue = dlg.getTopValue();
            Double bottomValue = dlg.getBottomValue();
            Boolean byAbsolute = dlg.isFilterByAbsoluteValue();
            Boolean include = dlg.isIncludedAttributes();
            String sortBy  = dlg.getSortByValue();
            String sortOrder = dlg.getSortOrderValue();

            // A new map replaces the old one, so the normalization entry is put back to match
            // m_isScaled.
            this.m_condition = new HashMap();

            this.m_condition.put("MENU_DATA_XFORM_NORMALIZE",this.m_isScaled ? this.m_xformTables : null);

            this.m_condition.put("COMMON_FILTER_ATTRIBUTES",attributes);

            this.m_condition.put("COMMON_FILTER_TOP",topValue);

            this.m_condition.put("COMMON_FILTER_BOTTOM",bottomValue);

            this.m_condition.put("COMMON_FILTER_BY_ABSOULTE_VALUES",byAbsolute);

            this.m_condition.put("COMMON_FILTER_INCLUDE_SELECTED_ATTRIBUTES",include);

            // The fetch size is read from the field, not from the dialog.
            Number fetchSize = null;

            fetchSize = this.m_tfSize.getNumber();

            // An empty field stops the reload, but m_condition already holds the dialog's new
            // values, so the next refresh uses them.
            if (fetchSize == null)
            {

                DM4JCommonUIUtils.showErrorMessage(this, "Please enter a fetch size.");

                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

                return;

            }
            else
            {

                // Any fractional part of the entered number is dropped by intValue.
                this.m_condition.put("COMMON_FETCH_SIZE",new Integer(fetchSize.intValue()));

            }

            this.m_condition.put("COMMON_FILTER_SORT_VALUE",sortBy);

            this.m_condition.put("COMMON_FILTER_SORT_ORDER",sortOrder);

            // The lookup table is put back because the rebuilt map no longer holds it.
            this.m_condition.put("COMMON_TEXT_LOOKUP", this.m_lookupTableMap);

            // The table is reloaded and then repainted so the new rows show at once.
            m_coefficientTable.load(this.m_condition);

            m_coefficientTable.repaint();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * The action of Refresh button.
     * @param ae ActionEvent.
     */
    private void m_btnRefresh_actionPerformed( ActionEvent ae )
    {

        // The refresh changes only the fetch size; the filter, sort, scaling and lookup entries in
        // m_condition are kept as they are.
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try
        {

            Number fetchSize = null;

            fetchSize = this.m_tfSize.getNumber();

            if (fetchSize == null)
            {

                DM4JCommonUIUtils.showErrorMessage(this, "Please enter a fetch size.");

                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

                return;

            }

            // Example: typing 250 and pressing Refresh reloads the table with COMMON_FETCH_SIZE
            // set to 250 and all other conditions unchanged.
            this.m_condition.put("COMMON_FETCH_SIZE",new Integer(fetchSize.intValue()));

            this.m_coefficientTable.load(this.m_condition);
            
            this.m_coefficientTable.repaint();           

        }
        catch (Exception ex)
        {

            ex.printStackTrace();

        }

        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    }

    /**
     * The action of scale button.
     * @param ae ActionEvent.
     */
    protected void m_scale_actionPerformed(ActionEvent ae)
    {

        // The button text holds the toggle state: when it reads the Scale string the panel moves
        // to scaled values, otherwise back to unscaled.
        String command = m_scale.getText();

        try
        {
            if(command.equals(DM4JResourceUtilities.getUIString("COMMON_SCALE")))
            {

                // m_isScaled must be set before loadBias, since loadBias reads it to choose the
                // denormalizing or the plain query.
                this.m_isScaled = true;

                this.m_condition.put("MENU_DATA_XFORM_NORMALIZE",this.m_xformTables);

                this.m_coefficientTable.load(this.m_condition);

                loadBias();

                this.m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_UNSCALE"));
                this.m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_UNSCALE"));

            }
            else
            {

                this.m_isScaled = false;

                // A null entry tells the table load not to apply normalization.
                this.m_condition.put("MENU_DATA_XFORM_NORMALIZE",null);

                this.m_coefficientTable.load(this.m_condition);

                // The bias is recomputed so it is shown in the same units as the reloaded
                // coefficients.
                loadBias();

                this.m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_SCALE"));
                this.m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_SCALE"));

            }

        }
        catch(Exception ex)
        {

        }

    }

    /**
     * populate data into the panel while the tree node is selected.
     * @param node A LeafNodeData.
     * @throws Exception
     */
    private void runTimePanelLoad(LeafNodeData node) throws Exception
    {

        RegressionModel model = (RegressionModel)node.getOdmObject();

        // Replaces the model set in the constructor with the one from the same node.
        this.m_model = model;

      if (((SVMRegressionSettings)this.m_model.getBuildSettings().getAlgorithmSettings()).
          getKernelFunction().equals(KernelFunction.kLinear))
      {

        // Default fetch size and sort settings come first, so the first load has a full set of
        // conditions.
        this.m_condition.put("COMMON_FETCH_SIZE",this.m_defaultFectchSize);

        this.m_condition.put("COMMON_FILTER_SORT_VALUE",this.m_defaultSortBy);

        this.m_condition.put("COMMON_FILTER_SORT_ORDER",this.m_defaultSortOrder);
        
        this.m_lookupTableMap = DatabaseMetadata.getODMrTextLookupTable(this.m_model.getName());

        this.m_condition.put("COMMON_TEXT_LOOKUP", this.m_lookupTableMap );

        // Reset to null so a failed lookup below leaves the panel unscaled.
        this.m_xformTables = null;

        Connection conn = null;
        try{
          conn = DM4JConnectionManager.getDbConnection();
            // Any exception here is dropped, and m_xformTables then stays null.
            this.m_xformTables = DMEMetadata.getInstance().getTransparencyTables(conn, null, this.m_model.getName());
        }
        catch(Exception ex)
        {
        }
        finally
        {
          if(null != conn)
          {
            try
            {
              // The connection is closed in finally whether or not the lookup succeeded.
              conn.close();
            }
            catch(Exception e)
            {
            }
          }
        }

        // When transparency tables exist, the panel opens in scaled mode and the button offers
        // Unscale.
        if (this.m_xformTables != null)
        {

            this.m_condition.put("MENU_DATA_XFORM_NORMALIZE",this.m_xformTables);

            this.m_isScaled = true;

            m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_UNSCALE"));
            m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_UNSCALE"));

        }
        else
        {

            this.m_condition.put("MENU_DATA_XFORM_NORMALIZE",null);

            this.m_isScaled = false;

            this.m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_SCALE"));
            this.m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_SCALE"));

        }

        // This first load uses the defaults, the lookup table and the normalization entry set
        // above.
        this.m_coefficientTable.load(this.m_condition);

        //Bias

       loadBias();

      // The selection manager is replaced on the table's grid, and this panel listens to it so
      // that row changes reach vetoableChange.
      GeneralGridSelectionManager selectionManager = new GeneralGridSelectionManager(0, 2, 0);

      Grid bar = this.m_coefficientTable.getGrid();

      bar.setGridSelectionManager(selectionManager);

      selectionManager.addVetoableChangeListener(this);

      // The adapter is built on the coefficient table and is not kept in a field.
      new Dm4jSpreadTableExcelAdapter(m_coefficientTable);

      // The filter, scale and sort listeners are attached only here, after the first load and only
      // for linear kernels.
      m_filter.addActionListener(new java.awt.event.ActionListener(){
     public void actionPerformed(ActionEvent ae){
     m_filter_actionPerformed(ae);
           }
      });

      m_scale.addActionListener(new java.awt.event.ActionListener(){
     public void actionPerformed(ActionEvent ae){
     m_scale_actionPerformed(ae);
           }
      });

      m_sortAbsoluteCoefficientValue.addActionListener(new java.awt.event.ActionListener(){
      public void actionPerformed(ActionEvent ae){
      m_sortAbsoluteCoefficientValue_actionPerformed(ae);
            }
       });

      }

    }

    /**
     * The vetoableChange event of grid table.
     * @param propertyChangeEvent PropertyChangeEvent.
     */
    public void vetoableChange(PropertyChangeEvent propertyChangeEvent)
    {

        // Both values are cast to TwoDSelection, and a row number is read from each.
        TwoDSelection oldSelection = (TwoDSelection)propertyChangeEvent.getOldValue();

        TwoDSelection newSelection = (TwoDSelection)propertyChangeEvent.getNewValue();

        int newRow = newSelection.getSingleRow();

        int oldRow = oldSelection.getSingleRow();

        // The button states are updated only when the selected row actually changes.
        if(newRow != oldRow)
        {
            String noCoeff = DM4JResourceUtilities.getUIString("CLASS_SVM_NO_COEFFICIENT");
            String getCoeffFailed = DM4JResourceUtilities.getUIString("COMMON_GET_COEFFICIENT_FAILED");
            String class1 = "";
            // The first-column cell is read only when a table exists and the new row number is not
            // negative; otherwise class1 stays empty.
            if( (m_coefficientTable != null) && (newRow >= 0)){
            	class1 = (String)m_coefficientTable.getGrid().getModel().getData(0, newRow);
            }
            if (class1 != null) {
                // A cell holding the no-coefficient or fetch-failed message disables sorting,
                // export and scaling; the filter button is left in its current state.
                if(class1.equals(noCoeff) || class1.equals(getCoeffFailed)){
                	m_sortAbsoluteCoefficientValue.setEnabled( false );
                    m_exportButton.setEnabled(false);
                    m_scale.setEnabled(false);
                } else {
                    m_sortAbsoluteCoefficientValue.setEnabled( true );
                    m_exportButton.setEnabled(true);
                    m_filter.setEnabled(true);
                    if( null != this.m_model ){
                        // Scaling can be enabled only when transparency tables were found for the
                        // model.
                        if (this.m_xformTables != null) {
                            m_scale.setEnabled(true);
                        } else {
                            m_scale.setEnabled(false);
                        }
                    }
                }
            }else{
                // A null cell is handled like a row with real coefficients.
                m_sortAbsoluteCoefficientValue.setEnabled( true );
                m_exportButton.setEnabled(true);
                m_filter.setEnabled(true);

                if (null != this.m_model) {
                    if (this.m_xformTables != null) {
                        m_scale.setEnabled(true);
                    } else {
                        m_scale.setEnabled(false);
                    }
                }
            }

        }

        // The scale button text is resynced to m_isScaled on every event, whether or not the row
        // changed; the handler never vetoes.
        if (this.m_isScaled) {

            this.m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_UNSCALE"));
            this.m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_UNSCALE"));

        } else {

            this.m_scale.setText(DM4JResourceUtilities.getUIString("COMMON_SCALE"));
            this.m_scale.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_SCALE"));

        }

    }

   /**
     * Loads the bias.
     */

    private void loadBias()
    {
        // When the model is scaled, the bias is mapped back to the original target units. The
        // sum of coefficient * shift / scale over the normalized input attributes is taken from
        // the negated stored bias, and the result is multiplied by the target's scale and shifted
        // by the target's shift, as the coefficients are. Example: b = -2, target scale 10, shift
        // 5, sum 3 gives (2 - 3)*10 + 5 = -5.
        String sqlTmp = "SELECT ((s.coefficient - de_norm.sum_coefficient)*target.scale + target.shift)  as bias  FROM "+
                " (SELECT (b * -1) as coefficient FROM \"DM$PZ<model_name>\") s, "+
                " (SELECT nvl(SUM(c.coefficient * n.shift / n.scale), 0) as sum_coefficient "+
                "   FROM \"DM$PX<model_name>\" c, \"DM$PD<model_name>\" m, \"<norm_table>\" n "+
                "   WHERE m.attr = n.col (+) AND c.attr_id = m.aid AND m.aid != 1 AND n.scale <> 0) de_norm, "+
                " (SELECT scale, shift FROM \"<norm_table>\" where COL = '<target>') target ";

        // Unscaled query: just the negated stored bias, with no normalization tables involved.
        String bia = "SELECT b * -1 FROM \"DM$PZ<model_name>\"";

        int rows = 0;

        Vector vtResult = new Vector();

        Connection conn = null;

        try
        {
                conn = DM4JConnectionManager.getDbConnection();

                //Check the normalization.
                String sql = null;

                if (m_isScaled) {

                    sql = sqlTmp;

                    if (this.m_xformTables != null)
                    {

                        // Fills in the normalization table name from the XNORM entry, which the
                        // denormalizing query uses twice.
                        sql = BrowserUtils.getReplacedString(sql,"<norm_table>",(String)this.m_xformTables.get("XNORM"));

                    }

                    if (this.m_model != null)
                    {

                        // The target name is uppercased before being matched against the COL
                        // column of the normalization table.
                        sql = BrowserUtils.getReplacedString(sql,"<target>",this.m_model.getTargetAttributeName().toUpperCase());

                    }

                } else {

                    sql = bia;

                }

                // The model name is filled in last, for whichever query was chosen.
                sql = BrowserUtils.getReplacedString(sql,"<model_name>",this.m_model.getName());

                // Each row comes back as an Object array; any failure leaves vtResult as the empty
                // Vector, so the label is cleared.
                vtResult = BrowserUtils.getVectorData(conn, sql);

        }
        catch (Exception ex)
        {

        }
        finally
        {

            try
            {

                if (conn!=null)
                {
                    conn.close();
                }

            }
            catch (Exception ex)
            {
            }

        }

        // A null result counts as zero rows, which clears the label.
        rows = vtResult != null ? vtResult.size() : 0;

        if (rows > 0)
        {

            Object oo[] = (Object[])vtResult.get(0);

            Object oo1 = oo[0];

            if( oo1 != null){

                // The first column of the first row is parsed from its string form and shown
                // through DM4JNumericFormat.
                Double bia1 = new Double((String)oo1);

                this.lblBiasValue.setText(DM4JNumericFormat.format(bia1.doubleValue(), true,
                                          8)
                                          + "");

            }else{

                // A null bias, such as when the query returns a row with no value, shows as an
                // empty label.
                this.lblBiasValue.setText("");

            }

        }
        else
        {

            this.lblBiasValue.setText("");
        }

    }

}
