/*
 * Builds the body of the attribute filter dialog: a checkable table of the model's attributes
 * beside controls for bottom and top values, absolute-value filtering, sort field and order, and
 * include or exclude of the checked attributes. The constructor lays out the widgets in jbInit and
 * then, in runTimePanelLoad, loads the table and copies any earlier condition map into the
 * widgets. The panel listens to its parent dialog, and only the "ok" command copies widget state
 * into the m_ fields through processUserInput. The public getters return those fields, so they
 * hold either the restored values or the last confirmed ones. For naive Bayes models the
 * coefficient wording becomes probability and the absolute-value box is hidden.
 */
package oracle.dmt.dm4j.browser.viewer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.datamining.MiningAlgorithm;
import javax.datamining.base.Model;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import oracle.bali.ewt.grid.BooleanInputHandler;
import oracle.bali.ewt.grid.CheckPainter;
import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.text.NumberTextField;
import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

public class FilterAttributesPanel extends GriddedPanel
{
    /**
     * Check-all box. Its handler sets every row's include flag to the box's state, and on restore
     * the box is re-synced to whether all rows are checked.
     */
    JCheckBox m_attributesTableCheckBox = new JCheckBox();
    FilterAttributesTable m_attributesTable = null;
    JScrollPane m_attributesScrollPane = new JScrollPane();
    JButton m_exportButton = new JButton();
    JLabel lblBottom = new JLabel();
    NumberTextField txtBottomValue = new NumberTextField();
    JLabel lblTop = new JLabel();
    NumberTextField txtTopValue = new NumberTextField();
    JCheckBox filterByAbsoluteValue = new JCheckBox();
    JRadioButton filterIncludeAttributes = new JRadioButton();
    JRadioButton filterExcludeAttributes = new JRadioButton();
    JComboBox m_sortByComboBox = new JComboBox();
    JComboBox m_sortOrderComboBox = new JComboBox();

    /**
     * Earlier filter condition, keyed by resource-key strings such as "COMMON_FILTER_TOP". It is
     * null when no filter was set before, in which case the field defaults below stay.
     */
    HashMap m_condition = null;
    /**
     * Captured results returned by the getters. They are set from the table and the condition
     * during load, then overwritten from the widgets each time OK is pressed.
     */
    Vector m_selectedAttributes = null;
    Double m_topValue = null;
    Double m_bottomValue = null;
    Boolean m_isFilterByAbsoluteValue = Boolean.FALSE; //default is by signed value
    Boolean m_isIncludedAttributes = Boolean.TRUE; //default is included
    String m_sortBy = null;
    String m_sortOrder = null;


    Model m_model = null;
    DM4JDialog m_parentDialog = null;


    /**
     * m_model must be set before jbInit, which builds the table from it and reads its algorithm.
     * jbInit must run before runTimePanelLoad, which fills the table that jbInit creates.
     */
    public FilterAttributesPanel(DM4JDialog parent, Model miningModel, HashMap condition)
            throws Exception
    {
        m_parentDialog = parent;
        m_model = miningModel;
        m_condition = condition;
        jbInit();
        runTimePanelLoad();
    }


    protected void jbInit()
        throws Exception
    {
         DM4JListResourceBundle bundle = BrowserUtils.getBundleInstance();

         // One counter runs across all sub-panels, so rows only increase within each panel. For
         // example, the coefficient panel starts at row 2 and p1 ends up at row 8.
         int row = 0;

        GriddedPanel attributesPanel = new GriddedPanel();
        m_attributesTable = new FilterAttributesTable(m_model);
        JLabel attLabel = new JLabel();
        attLabel.setText(DM4JResourceUtilities.getUIString("COMMON_FILTER_ATTRIBUTES"));
        attLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_FILTER_ATTRIBUTES"));

        attributesPanel.addAnchoredComponent(attLabel, GriddedPanel.MIDLABELITEMINSETS, row++, 0, 1, 1, GridBagConstraints.SOUTHWEST);

        m_attributesTableCheckBox.setText(DM4JResourceUtilities.getUIString("COMMON_FILTER_CHECK_ALL"));
        m_attributesTableCheckBox.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_FILTER_CHECK_ALL"));
        // Starts checked. When a condition is restored, runTimePanelLoad sets the box to match the
        // table.
        m_attributesTableCheckBox.setSelected(true);
        m_attributesTableCheckBox.addActionListener(
                      new ActionListener()
                      {
                          public void actionPerformed(ActionEvent e)
                          {
                              m_attributesTableCheckBox_actionPerformed();
                          }
                      });

        attributesPanel.addAnchoredComponent(m_attributesTableCheckBox,
                                                  GriddedPanel.MIDLABELITEMINSETS,
                                                  row++, 0, 1, 1, GridBagConstraints.SOUTHWEST);

        // Column 0 holds the include flag, drawn as a check box and toggled as a boolean.
        // runTimePanelLoad installs these again after the table is loaded.
        m_attributesTable.getGrid().setColumnPainter(
                                      0,
                                      CheckPainter.getPainter());
		m_attributesTable.getGrid().setColumnCellInputHandler(
                                                   0,
                                                   BooleanInputHandler.getCellInputHandler());


        m_attributesScrollPane.getViewport().add(m_attributesTable);
        m_attributesScrollPane.setPreferredSize(null);
        // Row is not advanced here, so the coefficient panel's first row reuses this number in its
        // own layout.
        attributesPanel.addFilledComponent(m_attributesScrollPane,
                                                GriddedPanel.MIDLABELITEMINSETS, row, 0, 4, 4, 1);


        // Filter Coefficients/Probability Panel
        GriddedPanel coefficientsPanel = new GriddedPanel();
        JLabel coeffLabel = new JLabel();
        // For naive Bayes models this text is replaced by the probability wording at the end of
        // jbInit.
        coeffLabel.setText(DM4JResourceUtilities.getUIString("COMMON_FILTER_BY_COEFFICIENT"));
        coeffLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_FILTER_BY_COEFFICIENT"));
        coefficientsPanel.addComponent(
            coeffLabel, GriddedPanel.TOPLABELITEMINSETS, row++, 4, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL);

        JPanel bottomPanel = new JPanel();

        lblBottom.setText(DM4JResourceUtilities.getUIString("COMMON_FILTER_BOTTOM"));
        lblBottom.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_FILTER_BOTTOM"));
        lblBottom.setLabelFor(txtBottomValue);
        // Accepts float input only. processUserInput reads the value back as a Double, and an
        // empty field yields null.
        txtBottomValue.setDataType(Float.TYPE);
        txtBottomValue.setColumns(5);
        txtBottomValue.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_TIP_FLOAT"));
        bottomPanel.add(lblBottom);
        bottomPanel.add(txtBottomValue);
        coefficientsPanel.addComponent(bottomPanel , GriddedPanel.TOPLABELITEMINSETS, row++, 4);

        JPanel topPanel = new JPanel();
        lblTop.setText(DM4JResourceUtilities.getUIString("COMMON_FILTER_TOP"));
        lblTop.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_FILTER_TOP"));
        lblTop.setLabelFor(txtTopValue);
        topPanel.add(lblTop);
        topPanel.add(txtTopValue);
        // Same float-only setup as the bottom field.
        txtTopValue.setDataType(Float.TYPE);
        txtTopValue.setColumns(5);
        txtTopValue.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_TIP_FLOAT"));
        coefficientsPanel.addComponent( topPanel, GriddedPanel.TOPLABELITEMINSETS, row++, 4);


        filterByAbsoluteValue.setText(DM4JResourceUtilities.getUIString("COMMON_FILTER_BY_ABSOULTE_VALUES"));
        filterByAbsoluteValue.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_FILTER_BY_ABSOULTE_VALUES"));
        // Unchecked by default, matching m_isFilterByAbsoluteValue's FALSE default.
        filterByAbsoluteValue.setSelected(false);
        coefficientsPanel.addComponent(filterByAbsoluteValue,GriddedPanel.TOPLABELITEMINSETS, row++, 4);

        //////////////// create sort panel /////////////////
        JPanel sortPanel = new JPanel(new FlowLayout());
        JLabel sortLabel = new JLabel(DM4JResourceUtilities.getUIString("SORT_RULES_SORT_BY"));
        sortLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle, "SORT_RULES_SORT_BY"));
        sortLabel.setLabelFor(m_sortByComboBox);
        sortPanel.add(sortLabel);

        // The chosen item's display text is itself stored as the sort-by value and later restored
        // by setSelectedItem. A saved string must therefore equal one of these localized items to
        // be reselected.
        m_sortByComboBox.addItem(DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_ATTRIBUTE"));
        m_sortByComboBox.addItem(DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_VALUE"));
        m_sortByComboBox.addItem(DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_COEFFICIENT"));
        sortPanel.add(m_sortByComboBox);

        // Ascending is listed first, so it is the initial choice when no condition exists. With a
        // condition, runTimePanelLoad defaults to descending instead.
        m_sortOrderComboBox.addItem(DM4JResourceUtilities.getUIString("SORT_DIALOG_SORT_RULES_ASC"));
        m_sortOrderComboBox.addItem(DM4JResourceUtilities.getUIString("SORT_DIALOG_SORT_RULES_DESC"));
        sortPanel.add(m_sortOrderComboBox);
        coefficientsPanel.addComponent(sortPanel, GriddedPanel.TOPLABELITEMINSETS, row++, 4);

        //		 radio button group
        ButtonGroup selectedRadioButtonPanel = new ButtonGroup();
        selectedRadioButtonPanel.add(filterIncludeAttributes);
        selectedRadioButtonPanel.add(filterExcludeAttributes);

        filterIncludeAttributes.setText(DM4JResourceUtilities.getUIString("COMMON_FILTER_INCLUDE_SELECTED_ATTRIBUTES"));
        filterIncludeAttributes.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_FILTER_INCLUDE_SELECTED_ATTRIBUTES"));
        // Include starts selected, matching m_isIncludedAttributes' TRUE default.
        filterIncludeAttributes.setSelected(true);
        filterExcludeAttributes.setText(DM4JResourceUtilities.getUIString("COMMON_FILTER_EXCLUDE_SELECTED_ATTRIBUTES"));
        filterExcludeAttributes.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_FILTER_EXCLUDE_SELECTED_ATTRIBUTES"));
        filterExcludeAttributes.setSelected(false);

          GriddedPanel selectedRadioButtons = new GriddedPanel();
          selectedRadioButtons.setBorder(
                      new CompoundBorder(
                          new TitledBorder(null,
                                           DM4JResourceUtilities.getUIString("COMMON_FILTER_SELECTED_ATTRIBUTES"),
                                           TitledBorder.LEFT,
                                           TitledBorder.TOP),
                          new EmptyBorder(5, 5, 5, 5)));

          selectedRadioButtons.addComponent(filterIncludeAttributes, new Insets(5,10,0,0),0,0,1,1);
          selectedRadioButtons.addComponent(filterExcludeAttributes, new Insets(5,10,0,0),1,0,1,1);
          coefficientsPanel.addComponent(selectedRadioButtons, TOPLABELITEMINSETS, row++, 4);

          // Hooks OK handling onto the parent dialog. From here on, every dialog action reaches
          // m_parentDialog_actionPerformed.
          addOKHelpCancelListeners();


        JPanel p1 = new JPanel(new BorderLayout());
        JPanel p2 = new JPanel(new BorderLayout());
        // Placing the coefficient controls at NORTH of p2 keeps them at their preferred height at
        // the top of the east side. The attribute table takes the remaining centre space.
        p2.add(coefficientsPanel, BorderLayout.NORTH);
        p1.add(attributesPanel, BorderLayout.CENTER);
        p1.add(p2, BorderLayout.EAST);

        addFilledComponent(
            p1, GriddedPanel.MIDLABELITEMINSETS, row++, 0, 2, 2, 1);
        // Blank label used as filler below the main area.
        addFilledComponent(
            new JLabel(" "), GriddedPanel.TOPLABELITEMINSETS, row, 1, 4, 2, 1);

        // The algorithm name is read through the model's build settings and compared
        // case-insensitively with the naive Bayes name. Any other algorithm keeps the coefficient
        // wording and all controls.
        String algName =  m_model.getBuildSettings().getAlgorithmSettings().getMiningAlgorithm().name();
        if(algName.equalsIgnoreCase(MiningAlgorithm.naiveBayes.name()))
        {
            coeffLabel.setText(DM4JResourceUtilities.getUIString("COMMON_FILTER_BY_PROBABILITY"));
            coeffLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_FILTER_BY_PROBABILITY"));

            filterByAbsoluteValue.setVisible(false);

            // The list is rebuilt with the same first two strings, so only the third choice
            // changes, becoming probability.
            m_sortByComboBox.removeAllItems();
            m_sortByComboBox.addItem(DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_ATTRIBUTE"));
            m_sortByComboBox.addItem(DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_VALUE"));
            m_sortByComboBox.addItem(DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_PROBABILITY"));
        }

    }




    /*
     * Loads the attributes table and restores the previous filter condition, if any.
     */
    private void runTimePanelLoad()
        throws Exception
    {


        //attributes panel
        m_attributesTable.load(m_model, m_condition);
        // Takes the table's current checks as the starting value, so getSelectedAttributes returns
        // them even when no condition is given and OK is never pressed.
        m_selectedAttributes = m_attributesTable.getSelectedAttributes();
        // Replaces the selection manager that the FilterAttributesTable constructor installed.
        m_attributesTable.getGrid().setGridSelectionManager(new GeneralGridSelectionManager(0, 2, 0));
        m_attributesTable.getGrid().setColumnPainter(0,                                      CheckPainter.getPainter());
		m_attributesTable.getGrid().setColumnCellInputHandler(0,                                                   BooleanInputHandler.getCellInputHandler());
        // add spreadsheet to table
        new Dm4jSpreadTableExcelAdapter(m_attributesTable);


        // restore the previous filter condition
        if (m_condition != null)
        {
            //set initial values
            m_selectedAttributes = (Vector)m_condition.get("COMMON_FILTER_ATTRIBUTES");
            // Each value is cast to its expected type. A missing key gives null, while a stored
            // value of another type makes the cast throw ClassCastException out of the
            // constructor.
            m_topValue = (Double)m_condition.get("COMMON_FILTER_TOP");
            m_bottomValue = (Double)m_condition.get("COMMON_FILTER_BOTTOM");
            m_isFilterByAbsoluteValue = (Boolean)m_condition.get("COMMON_FILTER_BY_ABSOULTE_VALUES");
            m_isIncludedAttributes = (Boolean)m_condition.get("COMMON_FILTER_INCLUDE_SELECTED_ATTRIBUTES");
            // The sort-by choice is read from the "COMMON_FILTER_SORT_VALUE" key and the order
            // from "COMMON_FILTER_SORT_ORDER".
            m_sortBy = (String)m_condition.get("COMMON_FILTER_SORT_VALUE");
            m_sortOrder = (String)m_condition.get("COMMON_FILTER_SORT_ORDER");

            //update UI
            if (m_selectedAttributes != null)
            {
                // After the saved attributes are checked, the check-all box shows checked only if
                // every row ended up checked.
                m_attributesTable.setSelectedAttributes(m_selectedAttributes);
                if(m_attributesTable.isSelectedAll())
                    m_attributesTableCheckBox.setSelected(true);
                else
                    m_attributesTableCheckBox.setSelected(false);
            }

            // A missing value leaves its field empty.
            if (m_topValue != null)
             txtTopValue.setNumber(m_topValue);

            if (m_bottomValue != null)
             txtBottomValue.setNumber(m_bottomValue);

           // The box is cleared first, then checked only when the stored flag is TRUE. A null or
           // FALSE flag leaves it unchecked.
           filterByAbsoluteValue.setSelected(false);
            if (m_isFilterByAbsoluteValue != null & m_isFilterByAbsoluteValue == Boolean.TRUE)
            {
                filterByAbsoluteValue.setSelected(true);
            }

            // Include is the default. Only a stored FALSE switches to exclude, and null keeps
            // include.
            filterIncludeAttributes.setSelected(true);
            filterExcludeAttributes.setSelected(false);
            if (m_isIncludedAttributes != null & m_isIncludedAttributes == Boolean.FALSE)
            {
                filterIncludeAttributes.setSelected(false);
                filterExcludeAttributes.setSelected(true);
            }



            // With a condition present, descending replaces the initial ascending choice unless a
            // saved order is applied below.
            m_sortOrderComboBox.setSelectedItem(DM4JResourceUtilities.getUIString("SORT_DIALOG_SORT_RULES_DESC")); //default

            // On these non-editable combos, setSelectedItem leaves the selection unchanged when
            // the saved string matches no item.
            if(m_sortBy != null)
                m_sortByComboBox.setSelectedItem(m_sortBy);

            if(m_sortOrder != null)
                m_sortOrderComboBox.setSelectedItem(m_sortOrder);
        }


    }


    /**
     * Every action the dialog fires, including non-OK ones, is routed to
     * m_parentDialog_actionPerformed.
     */
    protected void addOKHelpCancelListeners()
    {
        m_parentDialog.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        m_parentDialog_actionPerformed(e);
                    }
                });
    }

    /**
     * Example: unchecking the box clears the include flag on every row, and checking it sets all
     * of them.
     */
    private void m_attributesTableCheckBox_actionPerformed() {

        if(m_attributesTableCheckBox != null)
            if(m_attributesTableCheckBox.isSelected())
                m_attributesTable.selectAll(true);
            else
                m_attributesTable.selectAll(false);

    }

    /*
     * to process OK_CANCEl_Help command actions
     */
    private void m_parentDialog_actionPerformed(ActionEvent e)
    {

        // Only "ok" commits the widget state. Any other command leaves the fields as they were, so
        // the getters keep the restored or earlier values.
        if ("ok" == e.getActionCommand())
        {

            try
            {
                processUserInput();
            }
            catch (Exception ex)
            {
                // The exception is printed and dropped. Fields assigned before the failure keep
                // their new values, and the rest keep their previous ones.
                System.out.println(ex.getMessage());
            }
        }
    }


    protected void processUserInput()
    {
          // Snapshot of the table's current check marks.
          m_selectedAttributes = m_attributesTable.getSelectedAttributes();

          // Reset before reading so that an empty field yields null. For example, typing 2.5 gives
          // Double 2.5, while an empty field gives null.
          m_topValue = null;
          if(txtTopValue.getNumber() != null)
          {
              try
              {
                  m_topValue = new Double(txtTopValue.getNumber().doubleValue());
              }
              catch(Exception ex)
              {
                  // If conversion fails, the value is treated as unset and the field is cleared so
                  // the UI matches.
                  m_topValue = null;
                  txtTopValue.setNumber(null);
              }
          }
          // Same handling as the top value.
          m_bottomValue = null;
          if(txtBottomValue.getNumber() != null)
          {
              try
              {
                m_bottomValue = new Double(txtBottomValue.getNumber().doubleValue());
              }
              catch(Exception ex)
              {
                  m_bottomValue = null;
                  txtBottomValue.setNumber(null);
              }
          }

          // Widget states become Boolean objects, the same form runTimePanelLoad reads from the
          // condition map.
          if(filterByAbsoluteValue.isSelected())
              m_isFilterByAbsoluteValue = Boolean.TRUE;
          else
              m_isFilterByAbsoluteValue  = Boolean.FALSE;

          if(filterIncludeAttributes.isSelected())
              m_isIncludedAttributes = Boolean.TRUE;
          else
              m_isIncludedAttributes  = Boolean.FALSE;

          // Stores the localized display text of the chosen items, which is what runTimePanelLoad
          // later matches when restoring.
          m_sortBy  = (String)m_sortByComboBox.getSelectedItem();
          m_sortOrder = (String)m_sortOrderComboBox.getSelectedItem();
    }

    /*
      * get table
      */
     public FilterAttributesTable getAttributesTable()
     {
         // Returns the live table, unlike the getters below, which return captured values.
         return m_attributesTable;
     }


     public Vector getSelectedAttributes()
     {
         // Returns the attributes captured at load or at the last OK, not the table's current
         // checks.
         return m_selectedAttributes;
     }

     public Double getTopValue()
     {
         // Null when the field was empty at OK, or when no value was restored and OK was never
         // pressed.
         return m_topValue;
     }

     public Double getBottomValue()
     {
         return m_bottomValue;
     }

     public Boolean isFilterByAbsoluteValue()
     {
         // Null only if a supplied condition lacked this key and OK was never pressed.
         return m_isFilterByAbsoluteValue;
     }

     public Boolean isIncludedAttributes()
     {
         return m_isIncludedAttributes;
     }


     public String getSortByValue()
     {
         // Localized display text, or null if a supplied condition held none and OK was never
         // pressed.
         return m_sortBy;
     }

     public String getSortOrderValue()
     {
         return m_sortOrder;
     }

}
