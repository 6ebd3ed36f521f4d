/*
 * Drives the expression builder dialog through a DialogDriver, whose handler is called for each
 * dialog that appears: it types candidate field names into the builder and answers the message
 * boxes the builder raises, and the assertions afterwards check which messages arrived and what
 * the builder kept. The first case tries, in turn, a table column, an already defined field and a
 * new name; the second only reads the expression an aggregate context gives the builder.
 */
package oracle.dmt.dm4j.expressionbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;

import org.junit.Test;

/**
 * The expression builder as the compute field step opens it: the name of the new field may not be
 * one of the table's columns nor a field already defined; the field is kept when its name is
 * new.
 */
public class ExpressionBuilderDialogTest
{
  @Test
  public void refusesNamesInUse() throws Exception
  {
    StandInDatabase.connect("EB_USER", "CREATE TABLE PEOPLE (ID NUMBER, AGE NUMBER)");
    // Holds the message bodies in arrival order. A Vector is synchronized, so the driver's handler
    // thread and the asserting thread can share it.
    final Vector messages = new Vector();
    DialogDriver driver = new DialogDriver(new DialogDriver.Handler()
    {
      public void handle(JDialog dialog)
      {
        JOptionPane message = DialogDriver.find(dialog, JOptionPane.class);
        // A message box is counted only when the builder owns it, so boxes from any other window
        // are never recorded.
        if (message != null && dialog.getOwner() instanceof ExpressionBuilderDialog)
        {
          messages.add(message.getMessage());
          // Setting option 0 closes the box and hands control back to the builder's OK handling,
          // so the loop can try the next name.
          message.setValue(Integer.valueOf(0));
        }
        else if (dialog instanceof ExpressionBuilderDialog)
        {
          String[] names = { "AGE", "TWICE", "DOUBLE_AGE" };
          // The isShowing check ends the loop once a name is accepted: "AGE" is a PEOPLE column,
          // "TWICE" is listed as defined, and "DOUBLE_AGE" is new, so it closes the builder.
          for (int i = 0; i < names.length && dialog.isShowing(); i++)
          {
            DialogDriver.find(dialog, JTextField.class).setText(names[i]);
            DialogDriver.press(dialog, DM4JResourceUtilities.getUIString("COMMON_OK"));
          }
        }
      }
    });
    // A one-element array lets the Runnable pass the builder back to the asserting thread.
    final ExpressionBuilderDialog[] builder = new ExpressionBuilderDialog[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        builder[0] = new ExpressionBuilderDialog(new ComputeFieldContext("EB_USER", "PEOPLE", "NEW_FIELD", "AGE * 2",
                                                                         new String[] { "TWICE" }));
        // The assertions below rely on this call returning only after the builder has closed.
        builder[0].setVisible(true);
      }
    });
    // Stops the driver so it handles no dialogs from later cases.
    driver.interrupt();
    assertEquals(DM4JResourceUtilities.getUIString("EXPBLDR_ERROR_ATTRIBUTE_EXISTS_IN_SOURCE"), messages.get(0));
    assertEquals(DM4JResourceUtilities.getUIString("EXPBLDR_ERROR_ATTRIBUTE_NOT_UNIQUE"), messages.get(1));
    // Exactly two messages: the third name raises none.
    assertEquals(2, messages.size());
    assertTrue(builder[0].isOk());
    assertEquals("DOUBLE_AGE", builder[0].getAttributeName());
    assertEquals("AGE * 2", builder[0].getExpression());
  }

  @Test
  public void editsTheGroupByExpression() throws Exception
  {
    StandInDatabase.connect("EB_AGG", "CREATE TABLE STAFF (DEPT NUMBER, PAY NUMBER)");
    final ExpressionBuilderDialog[] builder = new ExpressionBuilderDialog[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        // The builder edits the group by part of this context, so its expression is "DEPT" and not
        // the select list or the having clause.
        builder[0] = new ExpressionBuilderDialog(new AggregateContext("EB_AGG", "STAFF", "DEPT, SUM(PAY)", "DEPT",
                                                                      "SUM(PAY) > 10", true));
      }
    });
    assertEquals("DEPT", builder[0].getExpression());
  }
}
