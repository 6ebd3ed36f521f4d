/*
 * Builds and drives the Swing panel where a user defines recode schemes. Each scheme maps a single
 * source value, a one-sided bound, a value range, NULL or all other values to one target value.
 * jbInit lays out the replace options, the target field, the Add/Del buttons and the scheme list,
 * then loadDefaultValues fills the combos from the RecodeState's attribute values and the list
 * from its stored schemes. Add runs opWith_actionPerformed, which types and quotes the entered
 * text through getValueType, quotedSrcValue and quotedTgtValue, rejects invalid or duplicate
 * schemes with error dialogs, and stores accepted schemes in both the state and the list model.
 * enableButtons reruns after every radio, text, selection or Add/Del change, and OK/Cancel on the
 * parent dialog set the state's save flag.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.RecodeScheme;
import oracle.dmt.dm4j.wizard.state.transformsteps.RecodeState;

/**
 * RecodePanel provides the user interface for
 * the Recoding step within
 * the UGW.
 */
public class RecodePanel extends GriddedPanel
{

  /**
   * Cap on schemes added through this panel: enableButtons disables Add once m_numRecode reaches
   * 126.
   */
  private final static int DB_LIMIT = 126;

  /**
   * CHAR, VARCHAR and VARCHAR2 are the attribute types whose source values quotedSrcValue wraps in
   * single quotes; getValueType returns CHAR for single-quoted text and VARCHAR2 for double-quoted
   * or non-numeric text.
   */
  private final static String CHAR_TYPE = "CHAR";

  private final static String VARCHAR_TYPE = "VARCHAR";

  private final static String VARCHAR2_TYPE = "VARCHAR2";

  /**
   * Compared with m_state.getType() to decide whether attribute values are Double objects, and
   * returned by getValueType when the whole text parses as a number.
   */
  private final static String NUMBER_TYPE = "NUMBER";

  /**
   * Matched case-insensitively against typed text, so "null", "Null" and "NULL" all mean a NULL
   * value rather than a string.
   */
  private final static String NULL_TYPE = "NULL";

  RecodeDialog m_parentDialog;

  /**
   * Holds the attribute type, its values and the scheme list; each accepted or deleted scheme is
   * applied here as well as to m_model.
   */
  RecodeState m_state;

  DefaultListModel m_model;

  /**
   * Value type shared by every target value in the list; null while no scheme exists, set by
   * loading or by the first Add, and cleared when Del empties the list.
   */
  String m_tgtType = null;

  /**
   * Adds minus deletes made in this panel; compared with DB_LIMIT to enable Add.
   */
  int m_numRecode = 0;

  /**
   * Creates a RecodePanel with the specified parent dialog and recode state
   * @param parentDialog RecodeDialog
   * @param state RecodeState
   */
  public RecodePanel( RecodeDialog parentDialog, RecodeState state )
    throws Exception
  {
    try
    {
      // State and dialog are stored before jbInit because jbInit registers the OK/Cancel listener
      // on m_parentDialog and its call to loadDefaultValues reads m_state.
      m_state = state;
      m_parentDialog = parentDialog;
      jbInit();
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  JLabel lblRangeValue = new JLabel();

  JLabel lblRecodeValue = new JLabel();

  JRadioButton btnValue = new JRadioButton();

  JRadioButton btnRange = new JRadioButton();

  JRadioButton btnNULL = new JRadioButton();

  JRadioButton btnOthers = new JRadioButton();

  ButtonGroup replaceGroup = new ButtonGroup();

  /**
   * Holds "=", ">=" and "<="; opWith_actionPerformed matches the selected string literally to pick
   * the scheme kind.
   */
  JComboBox comboOperators = new JComboBox();

  /**
   * This combo and the min/max combos below receive the same formatted attribute values.
   */
  JComboBox comboValues = new JComboBox();

  JComboBox comboMinValues = new JComboBox();

  JComboBox comboMaxValues = new JComboBox();

  /**
   * Target value typed by the user; its text drives whether Add is enabled.
   */
  JTextField txtRecodeValue = new JTextField();

  JButton btnAdd = new JButton();

  JButton btnDel = new JButton();

  JList listRecodeSchemes = new JList();

  JLabel lblFiller = new JLabel( " " );

  DecimalFormat m_df = new DecimalFormat();

  /**
   * Configures all of the Swing components that appear in this dialog.
   */
  private void jbInit() throws Exception
  {
    int curRow = 0;

    // Replace Panel
    GriddedPanel panReplacePanel = new GriddedPanel();
    // Replace section: one radio button per kind of source condition, each next to the inputs it
    // needs.
    String filterTitle = ResourceUtilities.getUILabel("RECODE_SCHEME_REPLACE");
    TitledBorder rseTitledBorder =
      BorderFactory.createTitledBorder(filterTitle);
    panReplacePanel.setBorder(rseTitledBorder);

    btnValue.setText(ResourceUtilities.getUILabel("RECODE_SCHEME_VALUE"));
    btnValue.setMnemonic(ResourceUtilities
                         .getUIMnemonic("RECODE_SCHEME_VALUE"));

    GriddedPanel gplgp = new GriddedPanel();
    gplgp.addComponent(btnValue, new Insets(5, 0, 0, 0), 0, 0);
    gplgp.addComponent(comboOperators, COL1_CONTROL, 0, 1);
    gplgp.addFilledComponent(comboValues, new Insets(5, 10, 0, 10), 0, 2, 2, 1,
                             GridBagConstraints.HORIZONTAL);
    // Each radio button only reruns enableButtons, which enables the combos of the selected option
    // and disables the rest.
    btnValue.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        opReplace_actionPerformed(e);
      }
    });
    panReplacePanel.addFilledComponent(gplgp, COL1_CONTROL, curRow++, 0, 6, 1,
                                  GridBagConstraints.HORIZONTAL);
    setPreferredSize(new JComponent[] { comboOperators }, 40, 20);
    // Editable, so a value not among the attribute values can be typed in.
    comboValues.setEditable(true);

    btnRange.setText(ResourceUtilities.getUILabel("RECODE_SCHEME_RANGE"));
    btnRange.setMnemonic(ResourceUtilities
                         .getUIMnemonic("RECODE_SCHEME_RANGE"));
    panReplacePanel.addComponent(btnRange, COL1_CONTROL, curRow++, 0);
    gplgp = new GriddedPanel();
    gplgp.addFilledComponent(comboMinValues, COL1_CONTROL, 0, 0, 2, 1,
                             GridBagConstraints.HORIZONTAL);
    // The label reads "<= Value <" between the min and max combos, describing the range as the
    // user sees it.
    lblRangeValue.setText( "<= " + ResourceUtilities.getUILabel("RECODE_SCHEME_VALUE") + " <");
    gplgp.addComponent(lblRangeValue, COL1_CONTROL, 0, 2);

    gplgp.addFilledComponent(comboMaxValues, new Insets(5, 10, 0, 10), 0, 3, 2,
                             1, GridBagConstraints.HORIZONTAL);
    btnRange.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        opReplace_actionPerformed(e);
      }
    });
    panReplacePanel.addFilledComponent(gplgp, COL1_CONTROL, curRow++, 0, 6, 1,
                                  GridBagConstraints.HORIZONTAL);
    comboMinValues.setEditable( true );
    comboMaxValues.setEditable( true );

    btnNULL.setText(ResourceUtilities.getUILabel("RECODE_SCHEME_NULL"));
    btnNULL.setMnemonic(ResourceUtilities.getUIMnemonic("RECODE_SCHEME_NULL"));
    btnNULL.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        opReplace_actionPerformed(e);
      }
    });
    panReplacePanel.addComponent(btnNULL, COL1_CONTROL, curRow++, 0);

    btnOthers.setText(ResourceUtilities.getUILabel("RECODE_SCHEME_OTHERS"));
    btnOthers.setMnemonic(ResourceUtilities
                          .getUIMnemonic("RECODE_SCHEME_OTHERS"));
    btnOthers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        opReplace_actionPerformed(e);
      }
    });
    panReplacePanel.addComponent(btnOthers, COL1_CONTROL, curRow++, 0);

    // Grouping makes the four options exclusive, so only one branch of the Add handler runs.
    replaceGroup.add(btnValue);
    replaceGroup.add(btnRange);
    replaceGroup.add(btnNULL);
    replaceGroup.add(btnOthers);

    // Value starts selected and enableButtons runs at once, so initially only the operator and
    // value combos are usable and Add stays off while the target field is empty.
    btnValue.setSelected( true );
    enableButtons();

    // With Panel
    curRow = 0;
    GriddedPanel panWithPanel = new GriddedPanel();
    filterTitle = ResourceUtilities.getUILabel("RECODE_SCHEME_WITH");
    rseTitledBorder = BorderFactory.createTitledBorder(filterTitle);
    panWithPanel.setBorder(rseTitledBorder);

    lblRecodeValue.setText(ResourceUtilities.getUILabel("RECODE_SCHEME_VALUE"));
    lblRecodeValue.setDisplayedMnemonic(ResourceUtilities
                                        .getUIMnemonic("RECODE_SCHEME_VALUE2"));
    lblRecodeValue.setLabelFor(txtRecodeValue);
    // Typing into the target field toggles Add through RecodeDocListener.
    txtRecodeValue.getDocument().addDocumentListener(new RecodeDocListener());
    panWithPanel.addComponent(lblRecodeValue, COL1_LABEL, curRow, 0);
    panWithPanel.addFilledComponent(txtRecodeValue, new Insets(5, 12, 0, 10),
                                    curRow++, 1, 5, 1,
                                    GridBagConstraints.HORIZONTAL);
    panWithPanel.addFilledComponent(lblFiller, COL_VALUE, curRow++, 0, 6, 1,
                                    GridBagConstraints.HORIZONTAL);
    btnAdd.setText(ResourceUtilities.getUILabel("RECODE_SCHEME_ADD"));
    btnAdd.setMnemonic(ResourceUtilities.getUIMnemonic("RECODE_SCHEME_ADD"));
    // Add and Del share opWith_actionPerformed, which tells them apart by these command strings.
    btnAdd.setActionCommand("Add");

    btnDel.setText(ResourceUtilities.getUILabel("RECODE_SCHEME_DEL"));
    btnDel.setMnemonic(ResourceUtilities.getUIMnemonic("RECODE_SCHEME_DEL"));
    btnDel.setActionCommand("Del");
    // Off until a list row is selected.
    btnDel.setEnabled(false);

    btnAdd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        opWith_actionPerformed(e);
      }
    });
    btnDel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        opWith_actionPerformed(e);
      }
    });

    // Multiple selection lets one Del remove several schemes.
    listRecodeSchemes.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    listRecodeSchemes.setVisibleRowCount(5);
    listRecodeSchemes.addListSelectionListener( new ListSelectionListener()
      {
        public void valueChanged( ListSelectionEvent e )
        {
          lstScheme_valueChanged( e );
        }
      }
    );

    JScrollPane scrollPane = new JScrollPane( listRecodeSchemes );

    // Main Panel
    //========================================

    setPreferredSize(new JComponent[] { txtRecodeValue }, 260, 20);

    addFilledComponent(panReplacePanel, new Insets(10, 0, 0, 0), 0, 0, 6, 5,
                       GridBagConstraints.HORIZONTAL);
    addFilledComponent(panWithPanel, new Insets(5, 0, 0, 0), 5, 0, 6, 1,
                       GridBagConstraints.HORIZONTAL);
    addFilledComponent(lblFiller, new Insets(5, 0, 0, 0), 6, 0, 4, 1,
                       GridBagConstraints.HORIZONTAL);
    addComponent(btnAdd, COL1_CONTROL, 6, 4, 1, 1, GridBagConstraints.EAST,
                 GridBagConstraints.NONE);
    addComponent(btnDel, COL1_CONTROL, 6, 5, 1, 1, GridBagConstraints.EAST,
                 GridBagConstraints.NONE);
    addFilledComponent(scrollPane, new Insets(5, 0, 0, 0), 7, 0, 6, 3,
                       GridBagConstraints.BOTH);

    // Listener registration precedes loading, and loading fills the combos and list that later
    // handlers read.
    addOKHelpCancelListeners();
    loadDefaultValues();
  }

  /**
   * Loads data into the components and internal structures of this dialog from
   * the state objects.
   */
  protected void loadDefaultValues() throws Exception
  {
    if( m_state != null )
    {
      // Populate the operator combo box
      comboOperators.addItem( "=" );
      comboOperators.addItem( ">=" );
      comboOperators.addItem( "<=" );

      // Loop through the values and populate the combo boxes
      Object nYear = null;
      // Each attribute value goes into all three value combos, so any one can serve as a single
      // value or as a range bound.
      ArrayList listValues = m_state.getAttrValues();
      // every fraction digit of a double is shown, so a value picked here parses back to itself
      m_df.setMaximumFractionDigits( 340 );
      for( int i = 0; i < listValues.size(); i++ )
      {
        String val;
        // NUMBER values are Doubles formatted with m_df's locale pattern, which may group digits,
        // so 1234.5 can show as "1,234.5"; getValueType still parses that whole text as NUMBER.
        if (m_state.getType().compareTo(NUMBER_TYPE) == 0)
          val = m_df.format( ((Double)listValues.get(i)).doubleValue() );
        else
          val = (String)listValues.get( i );
        comboValues.addItem( val );
        comboMinValues.addItem( val );
        comboMaxValues.addItem( val );
      }
    }

    // Loop through the recode schemes and populate the list
    m_model = new DefaultListModel();
    // Stored schemes appear in state order; addToSchemeList later positions new schemes by type
    // relative to this order.
    ArrayList listSchemes = m_state.getSchemes();
    for( int i = 0; i < listSchemes.size(); i++ )
    {
      RecodeScheme sc = (RecodeScheme)listSchemes.get( i );
      m_model.addElement( sc );
      // get the target type fixed when the scheme was added
      m_tgtType = sc.getRecodeType();
    }
    listRecodeSchemes.setModel( m_model );
  }

  /**
   * Processes the input from the various Swing components and updates the
   * states appropriately.
   */
  protected void processUserInput()
  {
    // Nothing is copied here; each scheme reaches m_state as soon as it is added or deleted.
    if( m_state != null )
    {
    }
  }

  /**
   * Adds listeners to the OK, Help, and Cancel buttons.
   */
  protected void addOKHelpCancelListeners()
  {
    // Routes the parent dialog's button events to m_parentDialog_actionPerformed.
    m_parentDialog.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        m_parentDialog_actionPerformed( e );
      }
    } );
  }

  /**
   * Invoked when the user presses the OK or Cancel button.
   */
  protected void m_parentDialog_actionPerformed( ActionEvent e )
  {
    String cmd = e.getActionCommand();
    if( "ok" == cmd )
    {
      // OK path: validations are collected and shown by DialogUtilities before the save flag is
      // set; an exception in any step, including the DM4JEvent cast, skips setSave(true).
      Vector validations = new Vector();
      try
      {
        processUserInput();
        m_state.validate(validations);
        DialogUtilities.displayValidations( validations, (DM4JEvent) e, m_parentDialog );
        m_state.setSave( true );
      }
      catch( Exception xce )
      {}
    }
    else if( "cancel" == cmd )
    {
        // Cancel marks the state as not to be saved.
        m_state.setSave(false);
    }
  }

  // =========================================================================

  private void enableButtons()
  {
    // Only the inputs of the selected option are enabled; NULL and Others need no source value, so
    // with either one all four combos are disabled.
    comboOperators.setEnabled( btnValue.isSelected() );
    comboValues.setEnabled( btnValue.isSelected() );

    comboMinValues.setEnabled( btnRange.isSelected() );
    comboMaxValues.setEnabled( btnRange.isSelected() );

    String strRecodeValue = txtRecodeValue.getText();
    // Add needs non-empty target text and fewer than DB_LIMIT net adds; at a count of 126 it stays
    // disabled even with text present.
    btnAdd.setEnabled( ( txtRecodeValue.getText().length() > 0 ) && (m_numRecode < DB_LIMIT) );

    int[] selIndex = listRecodeSchemes.getSelectedIndices();
    // Del is usable only while at least one list row is selected.
    btnDel.setEnabled( ( selIndex != null ) && ( selIndex.length > 0 ) );

  }

  /**
   * Keeps Add in step with typing: each insert into or removal from the target field reruns
   * enableButtons.
   */
  private class RecodeDocListener implements DocumentListener
  {
    public void insertUpdate(DocumentEvent e)
    {
      enableButtons();
    }

    public void removeUpdate(DocumentEvent e)
    {
      enableButtons();
    }

    /**
     * Attribute changes leave the text as it is, so Add's state cannot change here.
     */
    public void changedUpdate(DocumentEvent e)
    {
    }
  }

  private void opReplace_actionPerformed( ActionEvent e )
  {
    enableButtons();
  }

  /**
   * Quotes a source value according to the attribute type, not the text: on a CHAR, VARCHAR or
   * VARCHAR2 attribute "abc" becomes "'abc'", while on a NUMBER attribute "5" stays "5".
   */
  private String quotedSrcValue(String value)
  {
    value.trim();
    String sType = m_state.getType();
    if ( (sType.equals(VARCHAR2_TYPE)) || (sType.equals(VARCHAR_TYPE)) || (sType.equals(CHAR_TYPE)) )
      return("'" + value + "'");
    else
      return(value);
  }

  /**
   * Classifies typed text as CHAR, VARCHAR2 or NUMBER by its quoting and by whether m_df can parse
   * all of it.
   */
  private String getValueType( String value )
  {
    try
    {
      value.trim();
      String retType = VARCHAR2_TYPE;

      // NULL takes the type the schemes already use, or the attribute type when there are none, so
      // it passes the target-type checks; with m_tgtType NUMBER, "null" yields NUMBER.
      if (value.equalsIgnoreCase(NULL_TYPE)) return (m_tgtType == null ? m_state.getType() : m_tgtType);

      if ( (value.startsWith ("'")) && (value.endsWith ("'")) )
        retType = CHAR_TYPE;  // single-quoted string
      else if ( (value.startsWith ("\"")) && (value.endsWith ("\"")) )
        retType = VARCHAR2_TYPE;  // double-quoted string
      else                  // not quoted, number if it parses completely
      {
        // Unquoted text is a number only when parsing consumes every character: "12.5" stops at
        // index 4 of length 4 and is NUMBER, "12abc" stops at 2 of 5 and stays VARCHAR2, and empty
        // text parses to null and stays VARCHAR2.
        ParsePosition ppos = new ParsePosition (0);
        Number num = m_df.parse (value, ppos);
        int nlength = ppos.getIndex();

        if ( (num != null)
          && (nlength == value.length ()) )
          retType = NUMBER_TYPE;
      }
      return retType;
    }
    catch ( NumberFormatException ne ){}

    return (VARCHAR2_TYPE);
  }

  /**
   * Produces the target text stored in a scheme: NULL and single-quoted text pass unchanged,
   * double quotes become single quotes, numbers stay bare and anything else is wrapped in single
   * quotes.
   */
  private String quotedTgtValue(String value)
  {
    try
    {
      value.trim();
      if ((value.equalsIgnoreCase(NULL_TYPE)) || ((value.startsWith ("'")) && (value.endsWith ("'")))) return(value);

      // Every double quote is replaced, so "\"ab\"" becomes "'ab'".
      if ( (value.startsWith ("\"")) && (value.endsWith ("\"")) )  // double-quoted
        return(value.replace ('"', '\''));      // single-quoted

      // parse(String) throws ParseException when no number starts the text, sending "abc" to the
      // catch below as "'abc'"; "12abc" parses to 12 but getValueType reports VARCHAR2, so it
      // becomes "'12abc'".
      if ((m_df.parse(value) != null) && getValueType(value).equals(NUMBER_TYPE)) return(value);  // number

      // unquoted string
      return( "'"+value+"'");
    }
    catch ( ParseException pe ){}

    // unquoted string
    return( "'"+value+"'");
  }

  /**
   * Linear scan of the list model for a scheme of the given type; the Add handler uses it to allow
   * one scheme of a kind.
   */
  private boolean isSchemeTypeFound(int type)
  {
    int nSize = m_model.size();
    for (int i = 0; i < nSize; i++)
    {
      if (type == ((RecodeScheme)m_model.getElementAt(i)).getType()) return(true);
    }
    return(false);
  }

  /**
   * Finds the first index whose type is at most the new scheme's type while the following type is
   * greater, and inserts just after it; a model in ascending getType() order thus stays ordered,
   * with equal types in the order they were added.
   */
  private void addToSchemeList(RecodeScheme scheme)
  {
    int nSize = m_model.size();

    int i = 0;
    boolean bList = false;
    for (i = 0; i < nSize; i++)
    {
      // For the last element nextType stays 999, so a scheme whose type is at least the last one's
      // (and below 999) is appended.
      int nextType = 999;
      int curType  = ((RecodeScheme)m_model.getElementAt(i)).getType();

      if (i < nSize - 1)
        nextType = ((RecodeScheme)m_model.getElementAt(i+1)).getType();

      // s + 1 > curType and s + 1 <= nextType mean curType <= s < nextType; with types [0,3,3,5],
      // a new type 3 matches only at i = 2, giving [0,3,3,3,5].
      if ( (scheme.getType() + 1 > curType) && (scheme.getType() + 1 <= nextType) )
      {
        bList = true;
        break;
      }
    }

    // With no match, as for type 1 against [3,5], the scheme goes first; an empty model simply
    // receives it.
    if (nSize > 0)
    {
      if (bList) m_model.add(i + 1, scheme);
      else m_model.add(0, scheme);
    }
    else
      m_model.addElement(scheme);
  }

  /**
   * Add validates the target text and the selected option's inputs, builds one RecodeScheme and
   * stores it in m_state and m_model; a failed check shows an error dialog and returns before
   * either is changed.
   */
  private void opWith_actionPerformed( ActionEvent e )
  {
    if ( e.getActionCommand().equals("Add") )
    {
      String str = txtRecodeValue.getText();
      RecodeScheme scheme = null;

      // valid semantic check 01 - value must match target value type
      String strValueType = getValueType( str );
      // Runs only when the state has a value-name mapping; the target type must contain the
      // attribute type as a substring, so on a VARCHAR attribute a VARCHAR2 value passes, while on
      // a NUMBER attribute "abc" is rejected.
      if ( (m_state.getValueNameMapping() != null) && (strValueType.indexOf( m_state.getType() ) == -1) )
      {
        JOptionPane.showMessageDialog( this, java.text.MessageFormat.format(
          ResourceUtilities.getstateExceptionMessage("RECODE_SCHEME_INCOMP_TARGET_DATATYPE"),
          new String[] { m_state.getType() } ), ResourceUtilities.getUILabel ("ERROR_DIALOG_TITLE"),
          JOptionPane.ERROR_MESSAGE );
        return;
      }

      // valid semantic check 02 - value must match target value type of pre-existing schemes
      if ( (m_tgtType != null) && (!strValueType.equals(m_tgtType)) )
      {
        JOptionPane.showMessageDialog( this,
          ResourceUtilities.getstateExceptionMessage ("RECODE_SCHEME_DIFF_TARGET_DATATYPE"),
          ResourceUtilities.getUILabel ("ERROR_DIALOG_TITLE"),
          JOptionPane.ERROR_MESSAGE );
        return;
      }

      // strQuotedTgtValue is the stored text form; strTgtNumber starts as the same text and, for
      // NUMBER targets, is replaced below by the double's string.
      String strQuotedTgtValue = quotedTgtValue (str);
      String strTgtNumber = strQuotedTgtValue;
      if ( strValueType.compareTo(NUMBER_TYPE) == 0 )
      {
        try
        {
          // The number is stored in canonical double form, independent of locale formatting. With
          // grouping, for example, "1,234.5" becomes "1234.5", and 123456789 becomes
          // "1.23456789E8". If parsing fails, the quoted text is kept.
          strTgtNumber  = m_df.parse( str ).doubleValue() +"";
        }
        catch (Exception ex)
        {}
      }

      // Value option: the selected or typed combo text, with the chosen operator, becomes a
      // single-value or one-sided bound scheme.
      if( btnValue.isSelected() )
      {
        String strSelValue = (String) comboValues.getSelectedItem();
        // An empty combo gives null and a cleared editable one gives "", and both are refused.
        if ( strSelValue == null || strSelValue.length() == 0 )
        {
          JOptionPane.showMessageDialog( this,
            ResourceUtilities.getstateExceptionMessage ("RECODE_SCHEME_EMPTY_SINGLE_SOURCE_VALUE"),
            ResourceUtilities.getUILabel ("ERROR_DIALOG_TITLE"),
            JOptionPane.ERROR_MESSAGE );
          return;
        }

        // valid semantic check 03 - single-valued source value be comparable to target value type
        String strSingleValue = quotedSrcValue( strSelValue );
        // Each source value keeps its quoted text and, when it parses as a number, the string of
        // its double value, as the target does.
        String strSvNumber    = strSingleValue;
        String strSvType = getValueType( strSelValue );
        if (strSvType.compareTo(NUMBER_TYPE) == 0)
        {
          try
          {
            strSvNumber  = m_df.parse( strSelValue ).doubleValue()+"";
          }
          catch (Exception ex)
          {}
        }
        // Numeric source text is always accepted here; other text must contain the attribute type,
        // so "abc" on a NUMBER attribute fails, while unquoted text on a VARCHAR2 attribute
        // passes.
        if ( (strSvType.compareTo(NUMBER_TYPE) != 0)
             && (strSvType.indexOf( m_state.getType() ) == -1) )
        {
          JOptionPane.showMessageDialog( this, java.text.MessageFormat.format(
            ResourceUtilities.getstateExceptionMessage ("RECODE_SCHEME_INCOMP_SINGLE_DATATYPE"),
            new String[] { m_state.getType() } ),
            ResourceUtilities.getUILabel ("ERROR_DIALOG_TITLE"),
            JOptionPane.ERROR_MESSAGE );
          return;
        }

        // "=" builds a SINGLE_VALUE scheme checked for duplicates in m_state; ">=" builds an
        // UPPER_RANGE and "<=" a LOWER_RANGE scheme, each allowed once in the list.
        String strOperator = (String) comboOperators.getSelectedItem();
        if ( strOperator.equals ("=") )
        {
          // scheme type 3: equals
          scheme = new RecodeScheme (RecodeScheme.SINGLE_VALUE, strSingleValue,
                    strSvNumber, null, null , strQuotedTgtValue, strTgtNumber, strValueType);

          // valid semantic check 04 - cannot have redundant options
          if (m_state.alreadyInList(scheme))
          {
            JOptionPane.showMessageDialog( this,
               ResourceUtilities.getstateExceptionMessage ("RECODE_SCHEME_OPTION_ALREADY_DEFINED"),
               ResourceUtilities.getUILabel ("ERROR_DIALOG_TITLE"),
               JOptionPane.ERROR_MESSAGE );
             scheme   = null;
             strQuotedTgtValue = null;
            return;
          }
        }
        else if( strOperator.equals (">=") )
        {
          // valid semantic check 05a - once operator already in list, cannot apply another one
          if( isSchemeTypeFound (RecodeScheme.UPPER_RANGE) )
          {
            JOptionPane.showMessageDialog( this,
                  ResourceUtilities.getstateExceptionMessage("RECODE_SCHEME_ONLY_ONE_INSTANCE"),
                  ResourceUtilities.getUILabel ("ERROR_DIALOG_TITLE"),
                  JOptionPane.ERROR_MESSAGE );
              return;
          }
          // scheme type 2: greater or equal
          scheme = new RecodeScheme (RecodeScheme.UPPER_RANGE, strSingleValue,
                    strSvNumber, null, null, strQuotedTgtValue, strTgtNumber, strValueType);
        }
        else if ( strOperator.equals ("<=") )
        {
          // valid semantic check 05b - once operator already in list, cannot apply another one
          if( isSchemeTypeFound (RecodeScheme.LOWER_RANGE) )
          {
            JOptionPane.showMessageDialog( this,
                  ResourceUtilities.getstateExceptionMessage("RECODE_SCHEME_ONLY_ONE_INSTANCE"),
                  ResourceUtilities.getUILabel ("ERROR_DIALOG_TITLE"),
                  JOptionPane.ERROR_MESSAGE );
              return;
          }
          // scheme type 1: less or equal
          scheme = new RecodeScheme (RecodeScheme.LOWER_RANGE, strSingleValue,
                    strSvNumber, null, null, strQuotedTgtValue, strTgtNumber, strValueType);
        }
      }
      else if( btnRange.isSelected () )
      {
        // min bound source value
        String fromValue = (String) comboMinValues.getSelectedItem();
        // Range option: both bounds must be non-empty and pass the same compatibility test as a
        // single value before a DEFINE_RANGE scheme is built and checked for duplicates.
        if ( fromValue == null || fromValue.length() == 0 )
        {
          JOptionPane.showMessageDialog( this,
            ResourceUtilities.getstateExceptionMessage("RECODE_SCHEME_EMPTY_LBOUND_SOURCE_VALUE"),
            ResourceUtilities.getUILabel ("ERROR_DIALOG_TITLE"),
            JOptionPane.ERROR_MESSAGE );
          return;
        }

        // valid semantic check 01 - lower bound source value should be compatible with target value type
        String strMinValue = quotedSrcValue (fromValue);
        String strMvNumber = strMinValue;
        String strMvType   = getValueType (fromValue);
        if (strMvType.compareTo(NUMBER_TYPE) == 0)
        {
          try
          {
            strMvNumber  = m_df.parse( fromValue ).doubleValue()+"";
          }
          catch (Exception ex)
          {}
        }
        if ( (strMvType.compareTo(NUMBER_TYPE) != 0)
             && (strMvType.indexOf( m_state.getType() ) == -1) )
        {
          JOptionPane.showMessageDialog( this,
            java.text.MessageFormat.format( ResourceUtilities.getstateExceptionMessage("RECODE_SCHEME_INCOMP_LBOUND_DATATYPE"),
            new String[] { m_state.getType() } ), ResourceUtilities.getUILabel ("ERROR_DIALOG_TITLE"),
          JOptionPane.ERROR_MESSAGE );
          return;
        }

        // valid sem check 02 - upper bound source value should be compatible with target value type
        String toValue = (String) comboMaxValues.getSelectedItem();
        if ( toValue == null || toValue.length() == 0 )
        {
          JOptionPane.showMessageDialog( this,
            ResourceUtilities.getstateExceptionMessage("RECODE_SCHEME_EMPTY_UBOUND_SOURCE_VALUE"),
            ResourceUtilities.getUILabel ("ERROR_DIALOG_TITLE"),
            JOptionPane.ERROR_MESSAGE );
          return;
        }

        String strMaxValue = quotedSrcValue (toValue);
        String strUvNumber = strMaxValue;
        String strUvType   = getValueType (toValue);
        if (strUvType.compareTo(NUMBER_TYPE) == 0)
        {
          try
          {
            strUvNumber  = m_df.parse( toValue ).doubleValue()+"";
          }
          catch (Exception ex)
          {
          }
        }
        if ( (strUvType.compareTo(NUMBER_TYPE) != 0)
             && (strUvType.indexOf( m_state.getType() ) == -1) )
        {
          JOptionPane.showMessageDialog( this,
            java.text.MessageFormat.format( ResourceUtilities.getstateExceptionMessage("RECODE_SCHEME_INCOMP_UBOUND_DATATYPE"),
            new String[] { m_state.getType() } ), ResourceUtilities.getUILabel ("ERROR_DIALOG_TITLE"),
          JOptionPane.ERROR_MESSAGE );
          return;
        }

        // scheme type 4: range
        scheme = new RecodeScheme (RecodeScheme.DEFINE_RANGE, strMinValue, strMvNumber,
                    strMaxValue, strUvNumber, strQuotedTgtValue, strTgtNumber, strValueType);

        // valid sem check 03 - cannot have redundant options
        if (m_state.alreadyInList(scheme))
        {
          JOptionPane.showMessageDialog( this,
             ResourceUtilities.getstateExceptionMessage ("RECODE_SCHEME_OPTION_ALREADY_DEFINED"),
             ResourceUtilities.getUILabel ("ERROR_DIALOG_TITLE"),
             JOptionPane.ERROR_MESSAGE );
           scheme = null;
           strQuotedTgtValue = null;
          return;
        }
      }
      else if ( btnNULL.isSelected () )
      {
        // value must be null in source
        // valid sem check 01 - cannot have more than one of this scheme in the list
        if( isSchemeTypeFound (RecodeScheme.NULL_VALUE) )
        {
          // NULL option needs no source value; only the target is stored, and the list may hold
          // one such scheme.
          JOptionPane.showMessageDialog( this,
               ResourceUtilities.getstateExceptionMessage("RECODE_SCHEME_ONLY_ONE_INSTANCE"),
               ResourceUtilities.getUILabel ("ERROR_DIALOG_TITLE"),
               JOptionPane.ERROR_MESSAGE );
            return;
        }
        // scheme type 0: null
        scheme = new RecodeScheme (RecodeScheme.NULL_VALUE, null, null, null, null,
                              strQuotedTgtValue, strTgtNumber, strValueType);
      }
      else if( btnOthers.isSelected() )
      {
        // value must come from a non-others componenet
        // valid sem check 01- there must be at least one other scheme defined before schemes
        // are added for 'OTHERS' option
        if( m_model.isEmpty() )
        {
          // Others requires at least one scheme of any kind already listed and may appear once.
          JOptionPane.showMessageDialog( this,
            ResourceUtilities.getstateExceptionMessage("RECODE_SCHEME_NEED_OTHER_OPTIONS"),
            ResourceUtilities.getUILabel ("ERROR_DIALOG_TITLE"),
            JOptionPane.ERROR_MESSAGE );
          return;
        }

        // valid sem check 02 - cannot have more than one of this scheme in the list
        if( isSchemeTypeFound (RecodeScheme.OTHER_VALUE) )
        {
          JOptionPane.showMessageDialog( this,
               ResourceUtilities.getstateExceptionMessage("RECODE_SCHEME_ONLY_ONE_INSTANCE"),
               ResourceUtilities.getUILabel ("ERROR_DIALOG_TITLE"),
               JOptionPane.ERROR_MESSAGE );
            return;
        }
        // scheme type 5: others
        scheme = new RecodeScheme (RecodeScheme.OTHER_VALUE, null, null, null, null,
                              strQuotedTgtValue, strTgtNumber, strValueType);
      }

      // Update the member variable, state, and list box
      if (scheme != null)
      {
        // The same object goes into the state and the model, so Del can later remove it from both.
        m_state.addScheme(scheme);
        addToSchemeList(scheme);
        txtRecodeValue.requestFocus();
        // Clearing the field fires removeUpdate, which disables Add until a new target is typed.
        txtRecodeValue.setText("");
        m_numRecode ++;
        // The first accepted scheme fixes m_tgtType, which check 02 then enforces on every later
        // Add.
        if (m_tgtType == null) m_tgtType = strValueType;
      }
    }
    else if ( e.getActionCommand ().equals ("Del") )
    {
      //	REMOVE SELECTED VALUES FROM THE LIST
      Object[] selValue = listRecodeSchemes.getSelectedValues();
      // Each selected scheme leaves both the model and m_state, and the count drops by one per
      // scheme, which can re-enable Add below DB_LIMIT.
      for( int i = 0; i < selValue.length; i++ )
      {
        m_model.removeElement (selValue[i]);
        m_state.deleteScheme( (RecodeScheme) selValue[i] );
        m_numRecode --;
      }

      // reset m_tgtType var if all schemes deleted
      if (m_model.isEmpty()) m_tgtType = null;
    }

    // Refreshes Add after the count or text changed and Del after deleted rows left the selection.
    enableButtons();
  }

  /**
   * Selection changes decide whether Del is usable.
   */
  private void lstScheme_valueChanged( ListSelectionEvent e )
  {
    enableButtons();
  }

}
