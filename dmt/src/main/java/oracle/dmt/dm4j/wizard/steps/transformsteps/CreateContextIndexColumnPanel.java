/*
 * Builds a wizard step in which the user picks one column from a sortable spread table of the
 * source's columns; the chosen attribute name shows in a label and is written to the state when
 * input is processed. setSpread binds the table to the state's column data source, hides the icon
 * column, turns off header selection and column moving, and wires sorting to mouse clicks and the
 * space key. A property listener on the table copies the name of the selected row into the label,
 * and processUserInput then stores that text through setSelectedAttribute. init must run after
 * construction so the table gets its models; reinit removes the listener first so it is not
 * registered twice.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Collator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.StandardHeaderKeyHandler;
import oracle.bali.ewt.model.SortableTwoDModel;
import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.datasources.AllDBColumnsDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CreateContextIndexColumnState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.table.ComponentSpreadTable;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;

public class CreateContextIndexColumnPanel extends DM4JStep
{
    CreateContextIndexColumnState m_state;

    GridBagLayout gridBagLayout = new GridBagLayout();
    MultiLineLabel mlblStepDescription = new MultiLineLabel();
    JLabel lblTarget = new JLabel();
    JTextField txtTarget = new JTextField();
    JLabel lblTargetValue = new JLabel();
    JComboBox comboTarget = new JComboBox();
    DefaultComboBoxModel targetModel;

    JLabel lblAvailableAttributes = new JLabel();
    JScrollPane paneSpread = new JScrollPane();
    /**
     * Starts with no models; setSpread supplies them from the state.
     */
    ComponentSpreadTable spreadTable = new ComponentSpreadTable(null);


    /**
     * One listener instance is kept so that reinit can remove exactly the object setSpread added.
     */
    ColumnSelection columnSelection = new ColumnSelection();
    MultiLineLabel mlblTargetRestriction = new MultiLineLabel();
    JLabel lblFiller = new JLabel();


    boolean m_ignoreComboEvent = false;

    // Initialize the Column width array.
    private int[] m_colPercentages = {
        0, // Attribute icon
        70, // Attribute name
        30 // Attribute type
    };

    /**
     * Code to Initialize the panel.
     * 
     * @throws Exception
     */
    public CreateContextIndexColumnPanel(WizardState wstate, 
         CreateContextIndexColumnState state) throws Exception
    {
        super(state);
        try
        {
            m_state = state;
            jbInit();
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Code to Initialize the panel. The layout is added and components are layed out.
     * 
     * @throws Exception
     */
    private void jbInit() throws Exception
    {
        this.setLayout(gridBagLayout);

        int x = 0;
        int y = 0;
        int ix = 0;
        int iy = 0;
        // These feed Insets(top, left, bottom, right) below, so most components get a top gap of
        // 5, left 10, bottom 0 and right 10.
        int tof = 5;

        int inset = 10;
        int blf = 0;
        int rof = 10;
        int fillstyle = 0;
        int padx = 0;
        int pady = 0;

        int indent1 = 24;
        int indent2 = 10;
        int topicGap = 10;
        int indent3 = 60;
        int fillnone = GridBagConstraints.NONE;
        int weightx = 0;
        int weighty = 0;

        // Step description
        int row = 0;
        int col = 0;
        mlblStepDescription.setText(ResourceUtilities.getUILabel("CONTEXTINDEX_SETTING_STEP_DESCRIPTION"));
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        mlblStepDescription.setPreferredRows(2);
        mlblStepDescription.setMinimumRows(2);
        // The description spans both grid columns and takes no extra space when the panel grows.
        this.add(mlblStepDescription, new GridBagConstraints(col, row, 2, 1, weightx, weighty, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(tof, inset, blf, rof), padx, pady));

        row += 1;

        // Selected attribute name
        col = 0;
        lblTarget.setText(ResourceUtilities.getUILabel("CONTEXTINDEX_SETTING_ATTRIBUTE_NAME"));
        lblTarget.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("CONTEXTINDEX_SETTING_ATTRIBUTE_NAME"));
        lblTarget.setLabelFor(lblTargetValue);
        this.add(lblTarget, new GridBagConstraints(col, row, 1, 1, weightx, weighty, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(tof, inset, blf, rof), padx, pady));
        col += 1;
        // Only the value label has weightx 1.0 on this row, so it takes the extra width and
        // stretches across it.
        this.add(lblTargetValue, new GridBagConstraints(col, row, 1, 1, 1.0, weighty, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(tof, inset, blf, rof), padx, pady));

        row += 1;

        // Available Columns
        col = 0;
        lblAvailableAttributes.setText(ResourceUtilities.getUILabel("TARGET_AVAILABLE_ATTRIBUTES"));
        // Adding topicGap makes this heading's top gap 15 instead of 5, setting the list apart
        // from the rows above.
        this.add(lblAvailableAttributes, new GridBagConstraints(col, row, 1, 1, weightx, weighty, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(tof + topicGap, inset, blf, rof), padx, pady));

        row += 1;

        // Spread table
        col = 0;
        paneSpread.getViewport().add(spreadTable, null);
        // The table pane is the only component with weighty 1.0, so it takes all extra height and
        // fills both directions.
        this.add(paneSpread, new GridBagConstraints(col, row, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(tof, inset, blf, rof), padx, pady));

        row += 1;

        // column Restrictions
        col = 0;
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        mlblStepDescription.setPreferredRows(2);
        mlblStepDescription.setMinimumRows(2);
        mlblTargetRestriction.setText(ResourceUtilities.getUILabel("CONTEXTINDEX_SETTING_ATTRIBUTE_RESTRICTIONS"));
        this.add(mlblTargetRestriction, new GridBagConstraints(col, row, 2, 1, weightx, weighty, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(tof, inset, blf, rof), padx, pady));
    }

    /**
     * Handles action events of the target combo; does nothing.
     * 
     * @param ae
     */
    protected void comboTarget_actionPerformed(ActionEvent ae)
    {
    }

    /**
     * Code for data input into the controls from the state objects when the page is shown for the first time. This
     * code is not to be called for every page show.
     */
    public void init() throws Exception
    {
        // setSpread runs first and adds the selection listener each time; loadDetails then clears
        // the label, so an earlier pick is dropped.
        setSpread();
        loadDetails();
    }

    /**
     * Prepares this panel to be re-initialized. Any data loaded from a previously run script should be loaded again
     */
    public void reinit() throws Exception
    {
        // init adds the listener again through setSpread, so removing it here keeps one
        // registration per reinit instead of one more each time.
        spreadTable.removePropertyChangeListener(columnSelection);
        this.init();
    } // reinit

    /**
     * This method processes the user inputs and loads the state objects
     */
    protected void processUserInput()
    {
        // Stores the label text as shown, which is empty if no row was picked since loadDetails
        // last ran.
        m_state.setSelectedAttribute(lblTargetValue.getText());
    }

    public void focusOnErrorField(Vector mailMsgs)
    {
    }

    /**
     * Methods to initialize the spread
     */
    protected void setSpread() throws Exception
    {
        // model
        // Source MDTR
        spreadTable.setModels(m_state.getColumnsDataSource(), m_state.getColumnsDataSource().getColumnDataSource(), null);
        spreadTable.setColumnWidths(m_colPercentages, true);
        // Column 0 is the icon column, which is both zero width and hidden.
        spreadTable.setColumnVisible(0, false); // Hide the first column

        // Column header
        Header cheader = spreadTable.getColumnHeader();
        // A null header selection manager stops header clicks from selecting columns, leaving them
        // to the sort handler set below.
        cheader.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
        // isn't that supposed to be default anyway ?
        cheader.setCanMoveItems(false);

        // Input handler
        AllDBColumnsDataSource mdtr = m_state.getColumnsDataSource();
        cheader.setItemInputHandler(new MySortInputHandler(mdtr));
        // Columns 1 and 2, name and type, sort by comparing strings with the default locale's
        // Collator.
        mdtr.setColumnComparator(1, new StringComparator(Collator.getInstance()));
        mdtr.setColumnComparator(2, new StringComparator(Collator.getInstance()));

        // HotKey support for SortInputHandler
        cheader.setHeaderKeyHandler(new KeyHandler());

        // ListSelectConstants
        spreadTable.addPropertyChangeListener(columnSelection);
        GeneralGridSelectionManager gridsm = new GeneralGridSelectionManager(0, 1, 0);
        spreadTable.getGrid().setGridSelectionManager(gridsm);

        spreadTable.setResize(true);

    } // setSpread

    protected void loadDetails()
    {
        lblTargetValue.setText("");
    }


    private class KeyHandler extends StandardHeaderKeyHandler
    {
        public void handleKeyEvent(Header header, KeyEvent ke)
        {
            // A released space key sorts on the header item that has focus; standard key handling
            // still runs afterwards in every case.
            if (ke.getID() == KeyEvent.KEY_RELEASED && ke.getKeyCode() == KeyEvent.VK_SPACE)
            {
                SortInputHandler sih = (SortInputHandler) header.getItemInputHandler();
                sih.sort(header.getFocusItem());
            }
            super.handleKeyEvent(header, ke);
        } // handleKeyEvent
    } // KeyHandler

    private class ColumnSelection implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent pce)
        {
            // Only changes to the selection property update the label; all others are ignored.
            if (pce.getPropertyName().equals("selection"))
            {
                StringBuffer sb = new StringBuffer();
                sb.append("Selected ").append(pce.getNewValue()).append("\n");

                SpreadTable booksst = (SpreadTable) pce.getSource();
                // The selected row is used as the row index into the column data source, and the
                // name is read from its attribute-name column.
                int row = booksst.getSelection().getSingleRow();
                String column1 = (String) m_state.getColumnsDataSource().getData(AllDBColumnsDataSource.ATTRIBUTE_NAME_IDX, row);
                lblTargetValue.setText(column1);

            }
        }
    }

    private class MySortInputHandler extends SortInputHandler
    {

        public MySortInputHandler(SortableTwoDModel sortableTwoDModel)
        {
            super(sortableTwoDModel);
        }

        public void mouseReleased(MouseEvent e, Header header, int item)
        {
            super.mouseReleased(e, header, item);
        } // mouseReleased
    } // MySortInputHandler
} // class
