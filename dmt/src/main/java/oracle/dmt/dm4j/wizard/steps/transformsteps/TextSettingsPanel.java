/*
 * Presents a wizard step where the user picks text attributes from a sortable table of database
 * columns and saves them into a TextSettingsState. init binds the table to the state's column data
 * source, hides its first column, wires header sorting by mouse or space key and a selection
 * listener, then shows the count of previously saved attributes. Each table selection change, and
 * each mouse release on a header, rebuilds m_textAttributes from the attribute names of the
 * selected rows and refreshes the count label. processUserInput copies that list back into the
 * state, so m_state must be set before init runs.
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
import oracle.bali.ewt.selection.OneDSelection;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.collection.Range;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.datasources.AllDBColumnsDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextSettingsState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.table.ComponentSpreadTable;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;

public class TextSettingsPanel extends DM4JStep
{
  /**
   * Source of the column data, the saved selection and the full attribute list; set once in the
   * constructor.
   */
  TextSettingsState m_state;

  /**
   * Stays null until the first selection event or header mouse release, which lets
   * processUserInput tell whether the user touched the table.
   */
  Vector m_textAttributes = null;
  GridBagLayout gridBagLayout = new GridBagLayout();
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JLabel lblTextAttribute = new JLabel();
  JTextField txtTextAttribute = new JTextField();
  JLabel lblTextAttributeValue = new JLabel();
  JComboBox comboTarget = new JComboBox();
  DefaultComboBoxModel targetModel;
  JLabel lblAvailableAttributes = new JLabel();
  JScrollPane paneSpread = new JScrollPane();
  ComponentSpreadTable spreadTable = new ComponentSpreadTable(null);
  /**
   * The same instance is added in setSpread and removed in reinit; removal works only because it
   * is this exact object.
   */
  ColumnSelection columnSelection = new ColumnSelection();
  MultiLineLabel mlblTargetRestriction = new MultiLineLabel();
  JLabel lblFiller = new JLabel();
  boolean m_ignoreComboEvent = false;
  /**
   * Width percentages for the three table columns, summing to 100; column 0 gets zero and is also
   * hidden in setSpread.
   */
  private int[] m_colPercentages = {0, 70, 30};


  public TextSettingsPanel(WizardState parentState, TextSettingsState tss)
    throws Exception
  {
    super(tss);
    try
    {
      // Stored before jbInit; the parentState argument is not kept.
      m_state = tss;
      jbInit();
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  private void jbInit()
    throws Exception
  {
    // Rows are laid out top to bottom: description, attribute count, table caption, table,
    // restriction text.
    setLayout(gridBagLayout);
    int curRow = 0, iStart = 0;
    int iTop = 5, iLeft = 10, iBot = 0, iRight = 10;
    int iPadX = 0, iPadY = 0;
    int restrictionIndent = 24;
    int filterLeft = 10;
    int targetBottomInset = 10;
    int targetIndent = 60;
    int col;
    col = iStart;
    mlblStepDescription.setText(ResourceUtilities.getUILabel(
                                "TEXT_SETTING_STEP_DESCRIPTION"));
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    // Row 0: the description spans both grid columns and is held to two wrapped rows.
    add(mlblStepDescription,
        new GridBagConstraints(col, curRow, 2, 1, 0, 0,
                               GridBagConstraints.WEST,
                               GridBagConstraints.BOTH,
                               new Insets(iTop, iLeft, iBot, iRight),
                               iPadX, iPadY));
    curRow++;
    col = iStart;
    lblTextAttribute.setText(ResourceUtilities.getUILabel(
                             "TEXT_SETTING_ATTRIBUTE_NAME"));
    lblTextAttribute.setDisplayedMnemonic(
        ResourceUtilities.getUIMnemonic("TEXT_SETTING_ATTRIBUTE_NAME"));
    lblTextAttribute.setLabelFor(lblTextAttributeValue);
    add(lblTextAttribute,
        new GridBagConstraints(col, curRow, 1, 1, 0, 0,
                               GridBagConstraints.WEST,
                               GridBagConstraints.NONE,
                               new Insets(iTop, iLeft, iBot, iRight),
                               iPadX, iPadY));

    // weightx 1.0 gives this count label all the extra horizontal space in row 1.
    add(lblTextAttributeValue,
        new GridBagConstraints(1, curRow, 1, 1, 1.0, 0.0,
                               GridBagConstraints.WEST,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(iTop, iLeft, iBot, iRight),
                               iPadX, iPadY));
    curRow++;
    col = iStart;
    lblAvailableAttributes.setText(ResourceUtilities.getUILabel(
                                   "TARGET_AVAILABLE_ATTRIBUTES"));
    // The top inset is 5 + 10 = 15, adding space above the table caption.
    add(lblAvailableAttributes,
        new GridBagConstraints(col, curRow, 1, 1, 0, 0,
                               GridBagConstraints.WEST,
                               GridBagConstraints.NONE,
                               new Insets(iTop + targetBottomInset, iLeft,
                                          iBot, iRight), iPadX, iPadY));

    curRow++;
    col = iStart;
    paneSpread.getViewport().add(spreadTable, null);
    // Weights of 1.0 on both axes with BOTH fill let the table take all extra width and height
    // when the panel grows.
    add(paneSpread,
        new GridBagConstraints(col, curRow, 2, 1, 1.0, 1.0,
                               GridBagConstraints.WEST,
                               GridBagConstraints.BOTH,
                               new Insets(iTop, iLeft, iBot, iRight), iPadX,
                               iPadY));
    curRow++;
    col = iStart;
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    mlblTargetRestriction.setText(ResourceUtilities.getUILabel(
                                  "TEXT_SETTING_ATTRIBUTE_RESTRICTIONS"));
    // Row 4 below the table, spanning both columns.
    add(mlblTargetRestriction,
        new GridBagConstraints(col, curRow, 2, 1, 0, 0,
                               GridBagConstraints.WEST,
                               GridBagConstraints.BOTH,
                               new Insets(iTop, iLeft, iBot, iRight),
                               iPadX, iPadY));
  }

  protected void comboTarget_actionPerformed(ActionEvent actionEvent)
  {


  }

  protected void processUserInput()
  {
    // When the user never changed the selection, the state keeps whatever selection it already
    // had.
    if (m_textAttributes != null)
    {
      m_state.setSelectedAttributes(m_textAttributes.toArray());

    }
  }

  public void focusOnErrorField(Vector vErrors)
  {


  }

  public void init()
    throws Exception
  {
    setSpread();
    loadDetails();
  }

  public void reinit()
    throws Exception
  {
    // Removed first because init adds the listener again; without this a reinit would register it
    // twice and handle each selection change twice.
    spreadTable.removePropertyChangeListener(columnSelection);
    init();
  }

  protected void setSpread()
    throws Exception
  {
    // One data source serves as both the table model and its column source, so row indices in the
    // table match rows in getData.
    spreadTable.setModels(m_state.getColumnsDataSource(),
                          m_state.getColumnsDataSource(). getColumnDataSource(),
                          null);
    // The true flag applies these as percentages, giving columns 1 and 2 a 70/30 split.
    spreadTable.setColumnWidths(m_colPercentages, true);
    /* Hide the first column */
    spreadTable.setColumnVisible(0, false);
    Header columnHeader = spreadTable.getColumnHeader();
    columnHeader.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    /* Can't drag things around */
    columnHeader.setCanMoveItems(false);
    AllDBColumnsDataSource firstSource = m_state.getColumnsDataSource();
    // The handler sorts firstSource, the same model shown in the table.
    MySortInputHandler inputHandler = new MySortInputHandler(firstSource);
    columnHeader.setItemInputHandler(inputHandler);
    // Only the two visible columns get locale-aware string comparators.
    firstSource.setColumnComparator(1,
                                    new StringComparator(Collator.getInstance()));
    firstSource.setColumnComparator(2,
                                    new StringComparator(Collator.getInstance()));
    /* enable sort by key events */
    columnHeader.setHeaderKeyHandler(new KeyHandler());
    // Attached once per init, paired with the removal in reinit.
    spreadTable.addPropertyChangeListener(columnSelection);

    GeneralGridSelectionManager selManager =
      new GeneralGridSelectionManager(0, 1, 0);
    spreadTable.getGrid().setGridSelectionManager(selManager);
    spreadTable.setResize(true);
  }

  /* Sort input handler that also updates the selected text attributes */
  private class MySortInputHandler extends SortInputHandler
  {
    public MySortInputHandler(SortableTwoDModel mod)
    {
      super(mod);
    }

    public void mouseReleased(MouseEvent evt, Header hdr, int pos)
    {
      // The sort runs first, so the selected row indices read below point to rows in their
      // post-sort order.
      super.mouseReleased(evt, hdr, pos);
      try
      {
        String selected = "";
        // A fresh list replaces the previous one; names are not merged with the earlier selection.
        m_textAttributes = new Vector();
        TwoDSelection tdSel = spreadTable.getSelection();
        OneDSelection selection;
        if (tdSel != null)
        {
          selection = tdSel.getRowSelection();
          if (selection != null)
          {
            Range[] ranges = selection.getRanges();
            if (ranges != null)
            {
              for (int i = 0; i < ranges.length; i++)
              {
                int first = ranges[i].getLowerLimit();
                int last = ranges[i].getUpperLimit();
                // Bounds are inclusive: ranges 1..2 and 5..5 add rows 1, 2 and 5, and the label
                // then shows 3.
                for (int ii = first; ii <= last; ii++)
                {
                  if (selected != "")
                  {
                    selected += ", ";
                  }
                  // Each name is read by row index from the attribute-name column of the data
                  // source.
                  selected += (String)m_state.getColumnsDataSource().
                      getData(AllDBColumnsDataSource.ATTRIBUTE_NAME_IDX, ii);
                  m_textAttributes.add(
                      (String)m_state.getColumnsDataSource().getData(AllDBColumnsDataSource.ATTRIBUTE_NAME_IDX, ii));
                }
              }

            }
            // Skipped when there is no row selection, leaving the previous count on screen.
            lblTextAttributeValue.setText(m_textAttributes.size() + "");
          }
        }

      }
      catch (Exception e)
      {}
    }
  }

  private class KeyHandler extends StandardHeaderKeyHandler
  {
    public void handleKeyEvent(Header header, KeyEvent evt)
    {
      // Only the release of the space key triggers a sort; other keys go straight to the standard
      // handling.
      if ( (evt.getID() == KeyEvent.KEY_RELEASED) &&
          (evt.getKeyCode() == KeyEvent.VK_SPACE))
      {
        // The cast holds because setSpread installs a MySortInputHandler on this header.
        SortInputHandler handler = (SortInputHandler)header.
            getItemInputHandler();
        // Sorts by the column of the header item that has keyboard focus.
        handler.sort(header.getFocusItem());
      }
      /* Do not eat the event */
      super.handleKeyEvent(header, evt);
    }
  }

  protected void loadDetails()
  {
    // Reset first so a state without saved attributes shows zero rather than a stale count.
    lblTextAttributeValue.setText("0");
    if ( (m_state == null) ||
        (m_state.getSelectedAttributes() == null))
    {
      return;
    }

    // The count comes from the saved selection, not from the table selection.
    lblTextAttributeValue.setText(m_state.getSelectedAttributes().length + "");
    Vector allAttributes = m_state.getAllAttributes();
    Vector selectedAttributes = new Vector();
    // The saved array is copied into a Vector so each table row can be compared with every saved
    // name using equals.
    for (int i = 0; i < m_state.getSelectedAttributes().length; i++)
    {
      selectedAttributes.add(m_state.getSelectedAttributes()[i]);

    }
    // Row i of the table is taken to match position i of getAllAttributes(). Every row stays
    // visible so the user can still see and choose attributes that were not saved.
    for (int i = 0; i < allAttributes.size(); i++)
    {
      spreadTable.setRowVisible(i, true);
      for (int ii = 0; ii < selectedAttributes.size(); ii++)
      {
        if ( (allAttributes.get(i) != null) &&
            (selectedAttributes.get(ii) != null) &&
            (allAttributes.get(i).equals(selectedAttributes.get(ii))))
        {
          spreadTable.setRowVisible(i, true);
        }

      }

    }
  }

  /**
   * Listener that updates the selected text attributes when the
   * table selection changes.
   */
  private class ColumnSelection implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent evt)
    {
      String propInfo;
      // Only "selection" property changes rebuild the list; other table properties are ignored.
      if (evt.getPropertyName().equals("selection"))
      {
        propInfo = "Selected " + evt.getNewValue() + "\n";
        SpreadTable table = (SpreadTable)evt.getSource();
        try
        {
          String selected = "";
          m_textAttributes = new Vector();
          // The selection is read from the spreadTable field rather than from the event source.
          TwoDSelection tdSel = spreadTable.getSelection();
          OneDSelection selection;
          if (tdSel != null)
          {
            selection = tdSel.getRowSelection();
            if (selection != null)
            {
              Range[] ranges = selection.getRanges();
              if (ranges != null)
              {
                for (int i = 0; i < ranges.length; i++)
                {
                  int first = ranges[i].getLowerLimit();
                  int last = ranges[i].getUpperLimit();
                  // Inclusive range walk, the same as the header handler: each selected row
                  // contributes one attribute name.
                  for (int ii = first; ii <= last; ii++)
                  {
                    if (selected != "")
                    {
                      selected += ", ";
                    }
                    selected += (String)m_state.getColumnsDataSource().
                        getData(AllDBColumnsDataSource.ATTRIBUTE_NAME_IDX, ii);
                    m_textAttributes.add(
                        (String)m_state.getColumnsDataSource().getData(AllDBColumnsDataSource.ATTRIBUTE_NAME_IDX, ii));
                  }
                }

              }
              // The count label always matches the size of the rebuilt list when a row selection
              // exists.
              lblTextAttributeValue.setText(m_textAttributes.size() + "");

            }
          }
        }
        catch (Exception e)
        {}
      }
    }
  }

}
