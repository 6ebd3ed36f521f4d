/*
 * Lays out the fields for one aggregate expression (a name, a function, ALL or DISTINCT, and a
 * column parameter) inside an AggregateFunctionDialog, and converts between those fields and an
 * expression string. The constructor copies the entry's name and value, then jbInit builds the
 * rows and fetches the column list from the parent dialog. It also registers a listener on the
 * dialog's actions and, last of all, parses the existing expression into the fields with
 * loadDefaultValues. When the dialog reports an "ok" action, processUserInput rebuilds m_name and
 * m_expression from the fields and m_isOk is set; the dialog's getters then read these values.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.AggregateSettingsEntry;

public class AggregateFunctionPanel extends GriddedPanel
{
  ///////////////////////////////////////////////////////////////////////////
  // INSTANCE VARIABLES
  ///////////////////////////////////////////////////////////////////////////
  // data
  AggregateFunctionDialog m_parentDialog;
  /**
   * Stays false unless an "ok" action completes, so closing the dialog any other way reports not
   * OK.
   */
  boolean m_isOk = false;
  String m_name = "";
  /**
   * Holds text in the form processUserInput writes, e.g. AVG ( DISTINCT "AGE" ) or just "AGE";
   * loadDefaultValues parses the same form.
   */
  String m_expression = "";

  // labels and fields
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JLabel lblName = new JLabel();
  JTextField txtName = new JTextField();
  JLabel lblAggregateFunction = new JLabel();
  /**
   * NONE means a bare column with no function around it, both when parsing and when building the
   * expression.
   */
  String function_strings[] = { "NONE", "AVG", "COUNT", "MAX", "MIN",
                                "STDDEV", "STDDEV_POP", "STDDEV_SAMP", "SUM",
                                "VAR_POP", "VAR_SAMP", "VARIANCE" };
  JComboBox comboAggregateFunction = new JComboBox(function_strings);
  JLabel lblAllDistinct = new JLabel();
  String all_distinct_strings[] = { "ALL", "DISTINCT" };
  JComboBox comboAllDistinct = new JComboBox(all_distinct_strings);
  JLabel lblParameter = new JLabel();
  JComboBox comboParameter = new JComboBox();
  JLabel lblFiller = new JLabel();

  ///////////////////////////////////////////////////////////////////////////
  // CONSTRUCTORS
  ///////////////////////////////////////////////////////////////////////////
  public AggregateFunctionPanel(AggregateFunctionDialog parentDialog, AggregateSettingsEntry entry) throws Exception
  {

    try
    {
      m_parentDialog = parentDialog;
      m_name = entry.getName();
      m_expression = entry.getValue();
      jbInit();

    } // try
    catch(Exception exc)
    {
      throw exc;
    } // catch

  } // constructor

  ///////////////////////////////////////////////////////////////////////////
  // INSTANCE METHODS
  ///////////////////////////////////////////////////////////////////////////
  private void comboAggregateFunction_actionPerformed(ActionEvent e)
  {

  }

  private void comboAllDistinct_actionPerformed(ActionEvent e)
  {
  }

  private void comboParameter_actionPerformed(ActionEvent e)
  {
  }

  private void jbInit() throws Exception
  {
    String labelText = ResourceUtilities.getUILabel("AGGREGATE_FUNCTION_STEP_DESCRIPTION");
    String lblNameString = ResourceUtilities.getUILabel("AGGREGATE_FUNCTION_NAME");
    int lblNameKey = ResourceUtilities.getUIMnemonic("AGGREGATE_FUNCTION_NAME");
    String lblAggregateFunctionString = ResourceUtilities.getUILabel("AGGREGATE_FUNCTION");
    int lblAggregateFunctionKey = ResourceUtilities.getUIMnemonic("AGGREGATE_FUNCTION");
    String lblAllDistinctString = ResourceUtilities.getUILabel("AGGREGATE_FUNCTION_ALL_DISTINCT");
    int lblAllDistinctKey = ResourceUtilities.getUIMnemonic("AGGREGATE_FUNCTION_ALL_DISTINCT");
    String lblParameterString = ResourceUtilities.getUILabel("AGGREGATE_FUNCTION_PARAMETER");
    int lblParameterKey = ResourceUtilities.getUIMnemonic("AGGREGATE_FUNCTION_PARAMETER");
    // i goes in the same argument position for each label and its field and advances only after
    // the field, so each pair shares one value and the next pair gets the next one.
    int i=0;

    mlblStepDescription.setText(labelText);
    mlblStepDescription.setPreferredAspectRatio(0f);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription, TOP_DESC, i++, 0, 2, 1, 1);

    lblName.setText(lblNameString);
    lblName.setDisplayedMnemonic(lblNameKey);
    lblName.setLabelFor(txtName);
    // Asks the parent dialog to put the cursor in the name field when it opens.
    m_parentDialog.setInitialFocus(txtName);
    addComponent(lblName, COL1_LABEL, i, 0);
    addFilledComponent(txtName, COL_VALUE, i++, 1);

    lblAggregateFunction.setText(lblAggregateFunctionString);
    lblAggregateFunction.setDisplayedMnemonic(lblAggregateFunctionKey);
    lblAggregateFunction.setLabelFor(comboAggregateFunction);
    addComponent(lblAggregateFunction, COL1_LABEL, i, 0);
    // Editable, so when an existing expression's function is not in the list, setSelectedItem
    // still shows that name instead of ignoring it.
    comboAggregateFunction.setEditable(true);
    comboAggregateFunction.addActionListener(new java.awt.event.ActionListener()
                                  {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                        comboAggregateFunction_actionPerformed(e);
                                       } //actionPerformed
                                  }); //actionListener
    addFilledComponent(comboAggregateFunction, COL_VALUE, i++, 1);

    lblAllDistinct.setText(lblAllDistinctString);
    lblAllDistinct.setDisplayedMnemonic(lblAllDistinctKey);
    lblAllDistinct.setLabelFor(comboAllDistinct);
    addComponent(lblAllDistinct, COL1_LABEL, i, 0);
    // Not editable: only ALL or DISTINCT can be chosen.
    comboAllDistinct.setEditable(false);
    comboAllDistinct.addActionListener(new java.awt.event.ActionListener()
                                  {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                        comboAllDistinct_actionPerformed(e);
                                       } //actionPerformed
                                  }); //actionListener
    addFilledComponent(comboAllDistinct, COL_VALUE, i++, 1);

    // Get parameter list from parent
    String[] attributeList;
    // The parent loaded this in its constructor before creating the panel; it is null if loading
    // failed.
    attributeList = m_parentDialog.getAttributeList();
    if(attributeList != null && attributeList.length > 0)
    {
      // Replaces the empty combo made by the field initializer. This happens before the listener,
      // the label link and the layout below, so they all refer to the combo that is shown.
      comboParameter = new JComboBox(attributeList);
    }
    comboParameter.setEditable(false);
    comboParameter.addActionListener(new java.awt.event.ActionListener()
                                  {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                        comboParameter_actionPerformed(e);
                                       } //actionPerformed
                                  }); //actionListener
    lblParameter.setText(lblParameterString);
    lblParameter.setDisplayedMnemonic(lblParameterKey);
    lblParameter.setLabelFor(comboParameter);
    addComponent(lblParameter, COL1_LABEL, i, 0);
    addFilledComponent(comboParameter, COL_VALUE, i++, 1);
    addFilledComponent(lblFiller, COL1_LABEL, i++, 0, 4, 2, 1);

    addOKHelpCancelListeners();
    // Runs last so that setSelectedItem acts on the final parameter combo and on the fully built
    // function combos.
    loadDefaultValues();
  } // jbInit()

  protected void loadDefaultValues() throws Exception
  {
    if(m_name != null) txtName.setText(m_name);
    if(m_expression != null && m_expression.length() > 0)
    {
      // Splits on single spaces, matching the spacing that processUserInput writes.
      StringTokenizer tokenizer = new StringTokenizer(m_expression, " ");
      // First ALL/DISTINCT tokens
      int quoteIndex = m_expression.indexOf("\"");
      // Only the text before the first quote is searched for ALL and DISTINCT, so a column name
      // containing those words is not counted. Example: for AVG ( DISTINCT "ALL_SALES" ), head is
      // AVG ( DISTINCT , distinctIndex is 6 and allIndex is -1.
      String head = (quoteIndex == -1) ? m_expression : m_expression.substring(0, quoteIndex);
      int allIndex = head.indexOf("ALL");
      int distinctIndex = head.indexOf("DISTINCT");
      String functionName;
      // With neither keyword, the expression is taken to be a bare quoted column, as
      // processUserInput writes for NONE.
      if(allIndex == -1 & distinctIndex == -1)
      {
        functionName = "NONE";
      }
      else
      {
        // The first token is the function name, e.g. AVG.
        functionName = tokenizer.nextToken();
      }
      comboAggregateFunction.setSelectedItem(functionName);
      String allDistinctName;
      if(allIndex == -1 & distinctIndex == -1)
      {
        // NONE is not one of comboAllDistinct's items and that combo is not editable, so its
        // selection stays where it was.
        allDistinctName = "NONE";
      }
      else
      {
        allDistinctName = tokenizer.nextToken(); // READ OPEN-PAREN
        allDistinctName = tokenizer.nextToken(); // ALL/DISTINCT
      }
      comboAllDistinct.setSelectedItem(allDistinctName);
      // Get the PARAMETER
      int start = m_expression.indexOf("\"");
      int end = m_expression.lastIndexOf("\"");
      // Takes everything between the first and last double quote. Example: for "AGE", start is 0
      // and end is 4, so substring(1,4) gives AGE.
      String dimension = m_expression.substring(start+1,end);
      // The combo holds unquoted names, matching the parsed text; because it is not editable, a
      // name not in the list leaves the selection unchanged.
      comboParameter.setSelectedItem(dimension);
    } // if

  }

  protected void processUserInput()
  {
    // Called only from the OK branch of the action handler.
    m_name = txtName.getText();

    String functionName = (String)comboAggregateFunction.getSelectedItem();
    String allDistinctName = (String)comboAllDistinct.getSelectedItem();
    // Wraps the column in double quotes, which loadDefaultValues later strips by finding the first
    // and last quote.
    String parameterName = "\"" + (String)comboParameter.getSelectedItem() + "\"";

    // Example: NONE with AGE gives "AGE", while AVG, ALL and AGE give AVG ( ALL "AGE" ); the
    // ALL/DISTINCT choice is dropped for NONE.
    if(functionName.equals("NONE"))
    {
      m_expression = parameterName;
    }
    else
    {
      m_expression = functionName + " ( " +
                      allDistinctName + " " + parameterName +
                      " )";
    } // else
  }

  protected void addOKHelpCancelListeners()
  {
    // Attached to the dialog, so it receives the dialog's OK, Help and Cancel actions rather than
    // events from this panel.
    m_parentDialog.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event)
         {
           m_parentDialog_actionPerformed(event);
         }
      });
  }

  protected void m_parentDialog_actionPerformed(ActionEvent event)
  {
    String actionCommand = event.getActionCommand();

    // Only the ok and cancel commands change state; any other command, such as help, is ignored.
    if("ok" == actionCommand)
    {
      Vector v = new Vector();
      try
      {
        processUserInput();
        // The event is cast to DM4JEvent, so the dialog must fire that type; the validation vector
        // passed here is empty.
        DialogUtilities.displayValidations(v, (DM4JEvent)event, m_parentDialog);

        // Reached only if the fields were read and displayValidations returned normally; an
        // exception leaves m_isOk unchanged.
        m_isOk = true;
      } // try
      catch(Exception exc)
      {
      } // catch
    }
    else if("cancel" == actionCommand)
    {
      m_isOk = false;
    } // else
  }

  public String getName()
  {
    // Holds the entry's original name until an OK action copies the text field into it.
    return m_name;
  }

  public String getExpression()
  {
    return m_expression;
  }

  public boolean isOk()
  {
    return m_isOk;
  }

} // AggregateFunctionPanel
