/*
 * Builds a read-only detail form for an import task. The constructor opens a database connection,
 * has jbInit lay out the labelled rows, then has runTimePanelLoad fill in the task name and type
 * and wire the output-model link. The connection is closed whether or not either step succeeds. If
 * either step throws, the exception is printed and the panel keeps whatever was already laid out
 * or filled.
 */
package oracle.dmt.dm4j.browser.viewer.task;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;

import javax.datamining.base.Task;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.HyperlinkButton;
import oracle.dmt.dm4j.browser.compatibility.CompatibilityUtils;

public class ImportTaskDetailPanel extends TaskDetailPanel
{
  private JLabel m_name     = new JLabel();

  private JLabel      m_type           = new JLabel();
  private HyperlinkButton            m_modelNameBtn   = new HyperlinkButton();
  private HyperlinkButton            m_tableBtn       = new HyperlinkButton();
  private JLabel      m_column         = new JLabel();

  private JLabel      m_time           = new JLabel();
  private JLabel      m_duration       = new JLabel();

  private JLabel      m_status         = new JLabel();

  private JTextArea   m_message        = null;
  
  private JScrollPane m_messagePanel   = new JScrollPane();

  private Task  m_task          = null;
  private String m_modelType = null;

  public ImportTaskDetailPanel( Task task)
  {
    super( task);

    BrowserFrame.getMainFrame();

    Connection conn = null;
    try
    {
      conn = DM4JConnectionManager.getDbConnection();

      // m_task must be set before runTimePanelLoad, which reads the task name from it.
      m_task = getMiningTask();

      jbInit(conn);
      runTimePanelLoad( conn);
    }
    catch( Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if ( conn != null)
      {
        // A failure to close is ignored so that it cannot mask how loading went.
        try { conn.close(); } catch( Exception ignore) {}
      }
    }
  }

  private void jbInit( Connection connection) throws Exception
  {
    DM4JListResourceBundle res    = BrowserUtils.getBundleInstance();    
    // Label/value pairs use row for both components and post-increment it on the value, while
    // section headings increment it at once so their contents go on the next row. For example,
    // Name is on row 0, Type on row 1, the Input Data heading on row 2 and the table link on row
    // 3.
    int              row = 0;

    JLabel label = new JLabel();
    label.setText( DM4JResourceUtilities.getUIString( "COMMON_NAME"));
    addComponent( label, GriddedPanel.TOPLABELITEMINSETS, row, 1);
    addFilledComponent( m_name, GriddedPanel.TOPVALUEITEMINSETS, row++, 2, 2);


    label = new JLabel();
    label.setText( DM4JResourceUtilities.getUIString( "COMMON_TYPE"));
    addComponent( label, GriddedPanel.MIDLABELITEMINSETS, row, 1);
    addComponent( m_type, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);

    label = new JLabel();
    label.setText( DM4JResourceUtilities.getUIString( "COMMON_INPUT_DATA"));
    addComponent( label, GriddedPanel.TOPLABELITEMINSETS, row++, 1);
    
    addComponent( m_tableBtn, GriddedPanel.MIDINDENTEDLABELITEMINSETS, row++, 1, 3, 1, 16, 2);

    label = new JLabel();    
    label.setText( DM4JResourceUtilities.getUIString( "TASK_COLUMN"));
    addComponent( label, GriddedPanel.MIDINDENTEDLABELITEMINSETS, row, 1);
    addComponent( m_column, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);

    label = new JLabel();
    label.setText( DM4JResourceUtilities.getUIString( "COMMON_OUTPUT_DATA"));
    addComponent( label, GriddedPanel.TOPLABELITEMINSETS, row++, 1);

    addComponent( m_modelNameBtn, GriddedPanel.MIDINDENTEDLABELITEMINSETS, row++, 1, 3, 1, 16, 2);

    label = new JLabel();
    label.setText( DM4JResourceUtilities.getUIString( "COMMON_END_TIME"));
    addComponent( label, GriddedPanel.TOPLABELITEMINSETS, row, 1);
    addComponent( m_time, GriddedPanel.TOPVALUEITEMINSETS, row++, 2);

    label = new JLabel();
    label.setText( DM4JResourceUtilities.getUIString( "COMMON_DURATION"));
    addComponent( label, GriddedPanel.MIDLABELITEMINSETS, row, 1);
    addComponent( m_duration, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);

    label = new JLabel();
    label.setText( DM4JResourceUtilities.getUIString( "COMMON_STATUS"));
    addComponent( label, GriddedPanel.MIDLABELITEMINSETS, row, 1);
    addComponent( m_status, GriddedPanel.MIDVALUEITEMINSETS, row++, 2);

    label = new JLabel();    
    label.setText( DM4JResourceUtilities.getUIString( "TASK_MESSAGE"));
    label.setDisplayedMnemonic( DM4JResourceUtilities.getUIMnemonic(res, "TASK_MESSAGE"));
    addComponent( label, GriddedPanel.TOPLABELITEMINSETS, row++, 1);

    // The message area is 4 rows by 10 columns, read-only, and wraps at word boundaries.
    m_message = new JTextArea( 4, 10);
    m_message.setEditable( false);
    m_message.setLineWrap( true);
    m_message.setWrapStyleWord( true);
    
    // Binding the label lets its mnemonic move focus to the message area.
    label.setLabelFor( m_message);
    JScrollPane pane = new JScrollPane();
    pane.getViewport().add( m_message);
    
    addFilledComponent( pane,
                        GriddedPanel.MIDLABELITEMINSETS,
                        row++,
                        1,
                        2, 2, 1);
    
    // Clearing the preferred size lets the layout compute it from the child components.
    setPreferredSize( null);    
  }

  private void runTimePanelLoad( Connection connection) throws Exception
  {
    BrowserUtils.getBundleInstance();

    String name = m_task.getName();
    m_name.setText( name);

    String modelName = null;  
    // At this point the lookup receives the still-null modelName. If the lookup fails, m_modelType
    // stays as it was, starting at null. The value is kept for the link handler below.
    try { m_modelType = CompatibilityUtils.getModelType(connection, modelName); } catch (Exception ignore) {}

    m_type.setText( DM4JResourceUtilities.getUIString( "IMPORT_TASK_TYPE"));

    m_modelNameBtn.setText( DM4JResourceUtilities.getUIString( "COMMON_MODEL_NAME") +
                            " " + modelName);
    // On click, the link shows a wait cursor while the main frame searches by m_modelType, then
    // restores the hand cursor. All of this runs on the event thread, inside the click.
    m_modelNameBtn.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        BrowserFrame bfw = BrowserFrame.getMainFrame();
        ((HyperlinkButton) e.getSource()).setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));
        bfw.findComponent( m_modelType, "");
        ((HyperlinkButton) e.getSource()).setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR));
      }
    });
  }
}
