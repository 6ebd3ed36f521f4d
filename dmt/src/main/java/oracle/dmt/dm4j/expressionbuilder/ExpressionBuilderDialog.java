/*
 * Modal dialog for editing an expression and, for computed fields, a new attribute name, which
 * checks both before it accepts them. The context object passed in picks one of three cases:
 * computed field, aggregate (group by / having) or 2D filter. ExpressionBuilderMainPanel holds the
 * text being edited, and the dialog reads it through getAttributeName() and getExpression(). On
 * OK, the name is checked first, locally and against the database. If the expression was changed,
 * it is then checked by building a SQL query for the context, wrapping it in a PL/SQL anonymous
 * block and running it; any error text returned rejects it. isOk() reports whether the dialog was
 * closed through OK after passing these checks.
 */
package oracle.dmt.dm4j.expressionbuilder;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import oracle.bali.ewt.util.WindowUtils;
import oracle.dmt.dm4j.DM4JCommonConstants;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.sql.PLSQLAnonymousBlock;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.help.CSHManager;
import oracle.help.Help;
import oracle.jdbc.OracleCallableStatement;

/**
 *  Expression Builder dialog.
 *  
 *  It's contents depends on the usage context, which is presented
 *  by an instance of AbstractExpressionBuilderContext.
 * 
 *  Validation for the new field definitions/filters is implemented here.
 */
public class ExpressionBuilderDialog extends JDialog
{
  //context
  private AbstractExpressionBuilderContext m_ebc = null;

  //return value
  private boolean m_isOk = false;

  //content storage
  private String m_origAttribName = null;

  //controls
  private ExpressionBuilderMainPanel m_dialogPanel = null; //main panel
  
  //sql queries
  private static final String newAttributeQuery =
    "SELECT {0} AS \"{1}\" FROM \"{2}\".\"{3}\"";
  /**
   * {0} is the context's select clause; GROUP BY and HAVING are appended by formAggregateQuery
   * only when non-empty.
   */
  private static final String aggregateQuery =  
    "SELECT {0} FROM \"{1}\".\"{2}\"";
  /**
   * The schema and table are double-quoted as identifiers, and the expression is placed verbatim
   * after WHERE.
   */
  private static final String filter2DQuery =
    "SELECT * FROM \"{0}\".\"{1}\" WHERE {2}";

  /**
   * Creates an ExpressionBuilderDialog instance, not visible.
   *
   * @param ebc instance of AbstractExpressionBuilderContext subclass.
   */
  public ExpressionBuilderDialog(AbstractExpressionBuilderContext ebc)
  {
    // The second argument makes the dialog modal, owned by the browser's main frame.
    super(BrowserFrame.getMainFrame(), true);

    //set local vars
    try
    {
      m_ebc = ebc;

      // The original attribute name is kept only for computed fields, so that validation lets a
      // field keep its own name when re-edited.
      if (m_ebc instanceof ComputeFieldContext)
      {
        m_origAttribName = ((ComputeFieldContext)ebc).getAttributeName();
      }

      setTitle(
          new StringBuffer().append(DM4JVersion.getFullBrowserName()).append(" - ").
                             append(DM4JResourceUtilities.getUIString("EXPBLDR_TITLE")).
                             toString()
      );

      //create controls
      jbInit();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    setSize(new Dimension(735, 532));
    WindowUtils.centerWindow(this);

    //main panel
    m_dialogPanel = new ExpressionBuilderMainPanel(m_ebc, this);

    //buttons
    getContentPane().setLayout(new BorderLayout());
    // The main panel fills the center and the button row goes in the south.
    getContentPane().add(m_dialogPanel, BorderLayout.CENTER);
    
    GriddedPanel buttonPanel = new GriddedPanel();
        
    JButton ok = new JButton(DM4JResourceUtilities.getUIString("COMMON_OK"));
    JButton cancel = new JButton(DM4JResourceUtilities.getUIString("COMMON_CANCEL"));
    JButton help = new JButton(DM4JResourceUtilities.getUIString("COMMON_HELP"));
    JLabel spacer = new JLabel();

    // Help sits in the leftmost cell and OK and Cancel in the rightmost cells, with a filler label
    // between them.
    buttonPanel.addFilledComponent(help, GriddedPanel.DIALOG_BOTTOM_LEFTMOST_BUTTON, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL);
    buttonPanel.addFilledComponent(spacer, GriddedPanel.DIALOG_BOTTOM_MID_BUTTONS, 0, 1, 4, 1, GridBagConstraints.HORIZONTAL); //stretchable label
    buttonPanel.addFilledComponent(ok, GriddedPanel.DIALOG_BOTTOM_MID_BUTTONS, 0, 5, 1, 1, GridBagConstraints.HORIZONTAL);
    buttonPanel.addFilledComponent(cancel, GriddedPanel.DIALOG_BOTTOM_RIGHTMOST_BUTTON, 0, 6, 1, 1, GridBagConstraints.HORIZONTAL);

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    //single handler for Cancel button and ESCAPE keystroke
    getRootPane().setDefaultButton(ok);
    // Enter triggers OK through the default button; Escape is bound window-wide to the Cancel
    // handler, so it also leaves m_isOk false.
    getRootPane().registerKeyboardAction(new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancel_actionPerformed(e);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
    JComponent.WHEN_IN_FOCUSED_WINDOW);

    //attach event handlers
    ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ok_actionPerformed(e);
      }
    });
    
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancel_actionPerformed(e);
      }
    });
    
    help.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        help_actionPerformed(e);
      }
    });

    //add window listener
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    addWindowListener(
                     new WindowAdapter()
    {
      // Closing from the window frame hides and disposes without touching m_isOk, which stays
      // false unless OK succeeded.
      public void windowClosing(WindowEvent e)
      {
        setVisible(false);
        dispose();
      }
    });  
  }
  
  /**
   * Handles click on the OK button.
   *
   * @param ae - ActionEvent
   */
  private void ok_actionPerformed(ActionEvent ae)
  {
    // A wait cursor is shown because the checks may query the database; each early return restores
    // the default cursor.
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    //1. validate attrib name w/ Queries ...
    if (m_ebc instanceof ComputeFieldContext)
    {
      try
      {
        if (!validateAttributeName())
        {
          this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          return;
        }
      }
      catch(Exception ex)
      {
        // An exception from name validation is only printed, and the flow continues to the
        // expression check as if the name had passed.
        ex.printStackTrace();
      }
    }
    
    //2. If expression is modified, check the correctness
    //Well-formedness checking is done by running the query in the database
    if (m_dialogPanel.isExpressionDirty())
    {
      // isValid stays false both when validateExpression returns false and when it throws; an
      // unchanged expression skips this check entirely.
      boolean isValid = false;

      try
      {
        if (validateExpression())
          isValid = true;
      }
      catch(Exception ex)
      {
        // The exception text, such as the database error returned by the test block, is shown in
        // the panel's validation area before the alert.
        m_dialogPanel.setValidationAreaText(ex.getLocalizedMessage());
        
        //Display an alert
        showMessage(DM4JResourceUtilities.getUIString("EXPBLDR_ERROR_PARSE"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE);
      }

      if (!isValid)
      {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        return;
      }
    }

    //indicate return
    m_isOk = true;
    // Reached only after the name check (computed fields) and, if the expression is dirty, the
    // expression check have passed.
    setVisible(false);
    dispose();
  }

  /**
   * Handles help button.
   *
   * @param ae ActionEvent object
   */
  protected void help_actionPerformed(ActionEvent ae)
  {
    // The dialog is registered with the help system before its topic is shown; any failure shows a
    // no-help error owned by the main frame.
    Help.registerClientWindow(this);
    CSHManager cshman = BrowserFrame.getCSHManager();
    
    try
    {
      cshman.addComponent(this, "EXPRESSION_EDITOR_DLG", true, false);
      cshman.showTopic("EXPRESSION_EDITOR_DLG");
    }
    catch (Exception e)
    {
      JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(),
                                   DM4JResourceUtilities.getUIString("COMMON_ERROR_NO_HELP"),
                                   DM4JVersion.getFullBrowserName(),
                                   JOptionPane.DEFAULT_OPTION,
                                   JOptionPane.ERROR_MESSAGE,
                                   null,
                                   null,
                                   null);
    }

  }
  
  /**
   * Performs validation of the new attribute name.
   *
   * An attribute should be unique among the defined fields, not hidden by a
   * source attribute of the source object, and should not contain a double quote.
   *
   * @return true if the attribute name is valid, false otherwise.
   */
  public boolean validateAttributeName() throws Exception
  {
    //prepare parameters
    String newName = getAttributeName();

    // The name is read before this check; calling this method for any other context type throws.
    if (!(m_ebc instanceof ComputeFieldContext))
    {
      throw new Exception("Unexpected usage context.");
    }

    // Checks run in a fixed order: empty, too long, double quote, ROWID, byte length in the
    // database, clash with a source attribute, clash with a defined field. The first one that
    // fails shows its message and returns false.
    ComputeFieldContext ceContext = (ComputeFieldContext)m_ebc;

    //if the name is empty
    if (null == newName || newName.equalsIgnoreCase(""))
    {
      showMessage(DM4JResourceUtilities.getUIString("EXPBLDR_ERROR_ATTRIBUTE_EMPTY"),
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.ERROR_MESSAGE);
      return false;
    }

    //if the name longer than 30
    if (!ValidationUtil.checkStringLength(newName, DM4JCommonConstants.ATTRIBUTE_NAME_LENGTH_MAX))
    {
      showMessage(DM4JResourceUtilities.getUIString("EXPBLDR_ERROR_ATTRIBUTE_TOOLONG"),
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.ERROR_MESSAGE);
      return false;
    }

    //validate on '"'
    if (ValidationUtil.containsDoubleQuote(newName))
    {
      showMessage(DM4JResourceUtilities.getUIString("EXPBLDR_ERROR_ATTRIBUTE_HASDBLQUOTE"),
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.ERROR_MESSAGE);
      return false;
    }

    else
    {
      //validate on reserved word 'ROWID'
      if (ValidationUtil.isEqualToROWID(newName))
      {
        showMessage(DM4JResourceUtilities.getUIString("EXPBLDR_ERROR_ATTRIBUTE_NAME_RESERVED"),
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE);
        return false;
      }

      // A connection is taken only for the byte-length check and closed in finally; if getting it
      // or running the check throws, the error is printed and the remaining checks still run.
      Connection conn = null;

      try
      {
        //validate on 32
        conn = DM4JConnectionManager.getDbConnection();
        
        if (ValidationUtil.isGreater32BytesInDB(newName, conn))
        {
          showMessage(DM4JResourceUtilities.getUIString("EXPBLDR_ERROR_ATTRIBUTE_32"),
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        if (null != conn)
        {
          try 
          {
            conn.close();
          }
          catch (Exception acex)
          {
            acex.printStackTrace();
          }
        }
      }

      //validate on being hidden by an original attribute
      Enumeration enum1 = m_dialogPanel.getSourceAttributeNames().elements();
      // Matching is exact and case-sensitive. For a new field, m_origAttribName is null, so any
      // match fails; when a field named "X" is re-edited and keeps "X", the match ends the loop
      // without error.
      while (enum1.hasMoreElements())
      {
        String attr = (String)enum1.nextElement();

        if (newName.equals(attr))
        {
          //the attribute being edited may keep its original name
          if (!newName.equals(m_origAttribName))
          {
            showMessage(DM4JResourceUtilities.getUIString("EXPBLDR_ERROR_ATTRIBUTE_EXISTS_IN_SOURCE"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE);
            return false;
          }
          else
            break;
        }
      }

      //validate on uniqueness
      String[] defFields = ceContext.getDefinedFieldNames();

      // Same rule as above: renaming field "PROFIT" to an already defined "MARGIN" fails, while
      // leaving it as "PROFIT" matches itself and passes.
      for (int i = 0; i < defFields.length; i++)
      {
        if (newName.equals(defFields[i]))
        {
          if (!newName.equals(m_origAttribName))
          {
            showMessage(DM4JResourceUtilities.getUIString("EXPBLDR_ERROR_ATTRIBUTE_NOT_UNIQUE"),
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.ERROR_MESSAGE);
            return false;
          }
          else
            break;
        }
      }
    }

    return true;
  }
  
  /**
   * Performs checking of the expression.
   *
   * @return true if the expression is valid, false otherwise.
   * @throws Exception
   */
  public boolean validateExpression() throws Exception
  {
    // Returns false only for an empty expression. Errors reported by the database are thrown,
    // either as the original SQLException or as an Exception carrying the returned error text.
    String expression = getExpression();
    
    if (null == expression || expression.equalsIgnoreCase(""))
    {
      showMessage(DM4JResourceUtilities.getUIString("EXPBLDR_ERROR_EXPRESSION_EMPTY"),
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    else
    {
      //form syntax checking query
      StringBuffer sqlQuery = new StringBuffer(100);

      //depending on the context, there is a different query
      if (m_ebc instanceof ComputeFieldContext)
      {
        // The query form depends on the context's runtime type; any type other than the three
        // handled here throws.
        sqlQuery.append(formNewAttributeQuery());
      }
      else
      {
        if (m_ebc instanceof AggregateContext)
        {
          sqlQuery.append(formAggregateQuery());
        }
        else
        {
          if (m_ebc instanceof Filter2DContext)
          {
            sqlQuery.append(formFilter2DQuery());
          }
          else
          {
            throw new Exception("Unexpected ExpressionBuilderContext type encountered");
          }
        }
      }

      //create PLSQL script
      StringBuffer testQuery = new StringBuffer(sqlQuery.toString());
      
      // The test query is wrapped as a single-element array; the call below registers parameter 1
      // as a VARCHAR output and reads the error text from it.
      StringBuffer[] sbs = {testQuery};
      PLSQLAnonymousBlock plsqlquery = new PLSQLAnonymousBlock(sbs, true);
      String query = plsqlquery.getResult();

      //make execute immediate query
      Connection connection = null;
      OracleCallableStatement cs = null;

      try
      {
        connection = DM4JConnectionManager.getDbConnection();        
        // A fresh connection is used for each check and closed in finally.
        cs = (OracleCallableStatement)connection.prepareCall(query);
        cs.registerOutParameter(1, Types.VARCHAR);
        cs.execute();

        //check error code
        String error = cs.getString(1);
        // A null or zero-length result means the query ran without error, so control falls through
        // to return true.
        if (null != error && error.length() > 0)
        {
          throw new Exception(error);
        }
      }
      catch (SQLException sqlex)
      {
        throw sqlex;
      }
      finally
      {
        try 
        {
          if (connection != null)
          {
            connection.close();
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }

    return true;
  }

  //form a query to check the definition of a new field
  private String formNewAttributeQuery()
  {
    // Example: expression SAL*12, name ANNUAL, schema SCOTT and table EMP give SELECT SAL*12 AS
    // "ANNUAL" FROM "SCOTT"."EMP".
    return MessageFormat.format(newAttributeQuery,
                                new String[]{getExpression(), //expression
                                             getAttributeName(), //attribute name
                                             m_ebc.getSchemaName(), //schema
                                             m_ebc.getTableName()}); //table
  }

  //form a query to check the definition of an aggregate query
  private String formAggregateQuery()
  {
    String query = aggregateQuery;

    AggregateContext aec = (AggregateContext)m_ebc;

    String groupBy = null;
    String having = null;

    // The clause being edited comes from the panel and the other one from the context as first
    // supplied, so both are tested together.
    if (aec.isGroupBy())
    {
      groupBy = getExpression();
      having = aec.getHavingExpression();
    }
    else
    {
      groupBy = aec.getGroupByExpression();
      having = getExpression();
    }

    // Only null or zero-length values count as empty; a value of only spaces is still appended.
    boolean isGroupByEmpty = true;
    boolean isHavingEmpty = true;

    if (null != groupBy && groupBy.length() > 0)
      isGroupByEmpty = false;

    if (null != having && having.length() > 0)
      isHavingEmpty = false;

    //form base query
    query = MessageFormat.format(query,
                                new String[]{aec.getSelectClause(),
                                             aec.getSchemaName(), //schema
                                             aec.getTableName()}); //table
    
    // Example: select clause "DEPTNO, COUNT(*)", group by DEPTNO and having COUNT(*) > 5 on S.T
    // give SELECT DEPTNO, COUNT(*) FROM "S"."T" GROUP BY DEPTNO HAVING COUNT(*) > 5; with no group
    // by, only the HAVING part is appended.
    if (!isGroupByEmpty)
    {
      query = new StringBuffer(query).append(" GROUP BY ").append(groupBy).toString();
    }

    if (!isHavingEmpty)
    {
      query = new StringBuffer(query).append(" HAVING ").append(having).toString();
    }
    
    return query;
  }

  //form a query to check the definition of a filter
  private String formFilter2DQuery()
  {
    Filter2DContext f2dc = (Filter2DContext)m_ebc;

    // Example: schema S, table T and expression AGE > 30 give SELECT * FROM "S"."T" WHERE AGE >
    // 30.
    return MessageFormat.format(filter2DQuery,
                                new String[]{f2dc.getSchemaName(), //schema
                                             f2dc.getTableName(), //table
                                             getExpression()}); //expression
  }
  
  private void cancel_actionPerformed(ActionEvent ae)
  {
    // Clearing the flag makes isOk() report a cancel, whether it came from the button or from
    // Escape.
    m_isOk = false;

    //hide dialog
    setVisible(false);
    dispose();
  }
  
  //getters
  public String getAttributeName()
  {
    // Reads straight from the panel, so the value reflects the panel's current text rather than a
    // saved copy.
    return m_dialogPanel.getAttributeName();
  }

  public String getExpression()
  {
    return m_dialogPanel.getExpression();
  }

  public boolean isOk()
  {
    return m_isOk;
  }

  /**
   * Messages are parented to this dialog and titled with the browser name; the returned option
   * index is ignored by every caller shown.
   */
  private int showMessage(String message, int optionType, int messageType)
  {
    return JOptionPane.showOptionDialog(this,
                                        message, 
                                        DM4JVersion.getFullBrowserName(),
                                        optionType,
                                        messageType,
                                        null,
                                        null,
                                        null);
  }
}
