/*
 * Hosts a query-building component in a stand-alone frame and turns the query it produces into a
 * database view. The constructor stores the connection and builds the menus, key bindings and
 * content. The File menu's create item runs create_actionPerformed, which asks for a view name and
 * comment, then runs CREATE VIEW and COMMENT ON TABLE through a SQL process driven by a progress
 * bar. The Exit item, Alt+F4, Escape and the window close button all go through
 * cancel_actionPerformed. That method compares the current query with the last saved one in m_sql,
 * offers to save when they differ, then closes the connection and disposes the frame.
 */
package oracle.dmt.dm4j.querybuilder;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.sql.SQLProcess;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.help.CSHManager;
import oracle.help.Help;

/**
 * Application to graphically build a SELECT statement and save the query as a
 * view.  This frame is the main frame for the application and is not dependent
 * on a parent window.
 */

public class DM4JQueryBuilder
                               extends JFrame {
    private BorderLayout        m_borderLayout = new BorderLayout();

    /**
     * Initial frame size applied in jbInit; it is static, so every instance shares it.
     */
    private static Dimension    m_prefJoinBuilderSize = new Dimension(700, 500);

    /**
     * Editing component placed in the centre of the frame; a null getSQLString result disables the
     * create item and skips the exit warning.
     */
    private DM4JJDBCQueryBuilder m_viewBuilder;
    private JMenuBar            m_menuBar = new JMenuBar();
    private JMenu               m_menuFile = new JMenu();
    private JMenuItem           m_menuFileSave = new JMenuItem();
    private JMenuItem           m_menuFileExit = new JMenuItem();
    private JMenu               m_menuHelp = new JMenu();
    private JMenuItem           m_menuHelpContents = new JMenuItem();

    /**
     * Connection given to the constructor; its database connection backs both the builder and the
     * view-name dialog state, and it is closed when the frame exits.
     */
    private OraConnection       m_conn = null;

    // help
    private CSHManager          m_helpCxtMgr = null;
    
    // SQL string
    private String              m_sql = null;


    /**
     * The connection must be stored before jbInit runs, because jbInit hands its database
     * connection to the builder at the end of the setup.
     */
    public DM4JQueryBuilder(OraConnection conn) throws Exception {
        m_conn = conn;        
        jbInit();
    }

    private void jbInit() throws Exception {
        // confirm cancel on window close
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Closing is routed through cancel_actionPerformed so the user can save or abort; the
        // window is hidden and disposed only when that call returns true, so choosing Cancel in
        // the warning leaves it open.
        addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    if (cancel_actionPerformed(null) == true) {
                        try {
                            m_conn.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        
                        Window window = e.getWindow();
                        window.setVisible(false);
                        window.dispose();
                    }
                }
            }
        );
        
        setIconImage(((ImageIcon)IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/client.gif")).getImage());
        getContentPane().setLayout(m_borderLayout);
        setSize(m_prefJoinBuilderSize);
        setTitle(ResourceUtilities.getUILabel("CREATE_VIEW_BUILDER"));
        Help.registerClientWindow(this);        
        
        // Registers the frame with the browser's shared context-sensitive help manager under the
        // same topic id that help_actionPerformed shows.
        m_helpCxtMgr = BrowserFrame.getCSHManager();
        m_helpCxtMgr.addComponent(this, "dm4j_createviewbuilder_html", true, false);

        setJMenuBar(m_menuBar);

        m_menuFileSave.setText(ResourceUtilities.getUILabel("CREATE_VIEW_BUILDER_CREATE_VIEW"));
        m_menuFileSave.setMnemonic(ResourceUtilities.getUIMnemonic("CREATE_VIEW_BUILDER_CREATE_VIEW"));

        // Register an ActionListener for when the menu item is selected
        ActionListener menuFileSaveActionListener = new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                create_actionPerformed(e);
            }
        };

        m_menuFileSave.addActionListener(menuFileSaveActionListener);

        m_menuFileExit.setText(ResourceUtilities.getUILabel("CREATE_VIEW_BUILDER_EXIT"));
        m_menuFileExit.setMnemonic(ResourceUtilities.getUIMnemonic("CREATE_VIEW_BUILDER_EXIT"));
        // Alt+F4 runs the same close path as the Exit item.
        m_menuFileExit.setAccelerator(
            KeyStroke.getKeyStroke((char) KeyEvent.VK_F4, InputEvent.ALT_MASK));

        // Register an ActionListener for when the menu item is selected
        ActionListener menuFileExitActionListener = new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancel_actionPerformed(e);
                }
            };

        m_menuFileExit.addActionListener(menuFileExitActionListener);

        // Register Escape as an accelerator -- ActionListener for when the Escape key is
        // pressed - invoke the Cancel action.
        KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
        // With WHEN_FOCUSED, Escape reaches this binding only while the root pane itself holds
        // focus, and the true argument makes it fire on key release.
        getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(escKey, "CancelAction");
        getRootPane().getActionMap().put("CancelAction", new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                cancel_actionPerformed(ae);
            }
        });
        
        // Register F1 as an accelerator -- ActionListener for when the F1 key is pressed
        KeyStroke f1Key = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0,true);
        // F1 uses WHEN_IN_FOCUSED_WINDOW, so it works from any component in the frame.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(f1Key, "HelpAction");
        getRootPane().getActionMap().put("HelpAction", new AbstractAction(){
            public void actionPerformed(ActionEvent ae){
                help_actionPerformed(ae);
            }
        });

        // Register an ActionListener for when the menu item is selected
        ActionListener helpActionHandler = new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                help_actionPerformed(e);
            }
        };


        m_menuHelpContents.setText(ResourceUtilities.getUILabel("CREATE_VIEW_BUILDER_HELP_CONTENTS"));
        m_menuHelpContents.setMnemonic(ResourceUtilities.getUIMnemonic("CREATE_VIEW_BUILDER_HELP_CONTENTS"));
        m_menuHelpContents.addActionListener(helpActionHandler);

        m_menuFile.setText(ResourceUtilities.getUILabel("CREATE_VIEW_BUILDER_FILE"));
        m_menuFile.setMnemonic(ResourceUtilities.getUIMnemonic("CREATE_VIEW_BUILDER_FILE"));
        m_menuFile.add(m_menuFileSave);
        m_menuFile.addSeparator();
        m_menuFile.add(m_menuFileExit);

        m_menuHelp.setText(ResourceUtilities.getUILabel("CREATE_VIEW_BUILDER_HELP"));
        m_menuHelp.setMnemonic(ResourceUtilities.getUIMnemonic("CREATE_VIEW_BUILDER_HELP_CONTENTS"));
        m_menuHelp.add(m_menuHelpContents);

        m_menuBar.add(m_menuFile);
        m_menuBar.add(m_menuHelp);

        // only allow the File->Save menu item if there is a valid query
        class MenuListener extends MouseAdapter
        {
            public void mousePressed(MouseEvent e)
            {
                // The enabled state is recomputed only when the File menu is pressed with the
                // mouse, from whether the builder currently returns a query.
                m_menuFileSave.setEnabled(m_viewBuilder.getSQLString() != null);
            }
        }

        MenuListener menuListener = new MenuListener();
        m_menuFile.addMouseListener(menuListener);

        // create the view builder
        m_viewBuilder = new DM4JJDBCQueryBuilder();
        // Created last; the listeners above read m_viewBuilder only when events arrive, after this
        // assignment.
        m_viewBuilder.setConnection(m_conn.getDatabaseConnection());
        getContentPane().add(m_viewBuilder,BorderLayout.CENTER);
    }


    /**
     * Builds and runs the two statements that save the current query as a view owned by the
     * connected user, quoting both owner and view name. Example: user U1, view V1, query SELECT *
     * FROM EMP and comment sales give CREATE VIEW "U1"."V1" AS SELECT * FROM EMP, then COMMENT ON
     * TABLE "U1"."V1" IS 'sales'.
     */
    private void create_actionPerformed(ActionEvent e) {
        String view = null;
        String comment = null;
        Connection localConn = null;

        StringBuffer createViewSQL = new StringBuffer(1000);
        StringBuffer createCommentSQL = new StringBuffer(1000);

        try {
            // check if there is a name for the view
            CreateViewState state = new CreateViewState(m_conn.getDatabaseConnection());
            // state.getSave is read right after the dialog is constructed, so the view name,
            // comment and save flag are whatever the dialog left in state by then.
            CreateViewDialog createViewDialog = new CreateViewDialog(this, state);

            boolean createView = state.getSave();

            if (createView) {
                // save the view
                view = state.getView();
                comment = state.getComment();
                String sql = m_viewBuilder.getSQLString();

                // create the view
                createViewSQL.append("CREATE VIEW ");
                createViewSQL.append("\"").append(DM4JConnectionManager.getUser()).append("\"");
                createViewSQL.append(".");
                createViewSQL.append("\"").append(view).append("\"");
                createViewSQL.append(" AS ").append(sql);

                // create the comment
                createCommentSQL.append("COMMENT ON TABLE ");
                createCommentSQL.append("\"").append(DM4JConnectionManager.getUser()).append("\"");
                createCommentSQL.append(".");
                createCommentSQL.append("\"").append(view).append("\"");
                // The comment text goes through getReplacedString with a single quote and a
                // doubled single quote as arguments before it is wrapped in single quotes.
                createCommentSQL.append(" IS ").append("'").append(TransformsDirector.getReplacedString(comment,"'","''")).append("'");

                StringBuffer[] sqlBuf = new StringBuffer[2];
                sqlBuf[0] = createViewSQL;
                sqlBuf[1] = createCommentSQL;

                // A separate connection from the connection manager runs the statements; the
                // finally block closes it whether they succeed, fail or are cancelled.
                localConn = DM4JConnectionManager.getDbConnection();

                // Both statements run in order through one SQLProcess; the progress bar drives it,
                // and its exception and the cancel flag are read after start returns.
                SQLProcess sqlCreateViewProc = new SQLProcess(localConn, sqlBuf);
                ProgressBar progressBar = new ProgressBar(
                                                  BrowserFrame.getMainFrame(),
                                                  ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_TITLE"),
                                                  sqlCreateViewProc, true);
                sqlCreateViewProc.setProgressBar(progressBar);

                // start the process
                progressBar.start(ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_TITLE"),
                                    ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_DESC"));

                // A failure from the process is rethrown so the catch block can choose which
                // dialog to show.
                if (sqlCreateViewProc.getException() != null) {
                    throw sqlCreateViewProc.getException();
                }

                // if the user cancelled the progress bar, return
                if (progressBar.hasUserCancelled()) {
                    // A cancelled run leaves m_sql unchanged, so the query still counts as unsaved
                    // on exit.
                    return;
                }

                // Only reached on success: the query is remembered as saved, which
                // cancel_actionPerformed compares against to decide whether to warn about unsaved
                // changes. The new view is located in the main browser, then focus returns here.
                m_sql = sql;
                BrowserFrame.getMainFrame().findSchemaObject(DM4JConnectionManager.getUser(), view, "VIEW");
                requestFocus();  // focus on query builder window
            }
        } catch (Exception ex) {
            // ORA-00957 is the duplicate column name error, raised when the select list yields two
            // columns with the same name; the user gets a specific message instead of the generic
            // error dialog.
            if (ex.getMessage() != null && ex.getMessage().indexOf("ORA-00957") != -1) {
                // column with duplicate name, show error dialog
                String errMsg = ResourceUtilities.getUILabel("CREATE_VIEW_DUPLICATE_COLUMNS");
                String title = ResourceUtilities.getUILabel("CREATE_VIEW_ERROR_DIALOG");
                JOptionPane.showOptionDialog( this, errMsg, title,
                                              JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                                              null, null);
            } else {
                DialogUtilities.createSystemErrorDialog(this, ex);
                ex.printStackTrace();
            }
        } finally {
            if (localConn != null) {
                try {
                    localConn.close();
                } catch (Exception ex) {
                     ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Decides whether the frame may close and, if so, tears it down; it returns false only when
     * the user picks Cancel in the warning. The warning appears only when a query exists and
     * differs from m_sql ignoring case: after saving select a from t, the text SELECT A FROM T
     * counts as saved and the frame closes without asking.
     */
    private boolean cancel_actionPerformed(ActionEvent e) {
        String currentQuery = m_viewBuilder.getSQLString();
        if (currentQuery != null) {
            if ((m_sql == null) ||
                (currentQuery.compareToIgnoreCase(m_sql) != 0)) {
                // get the exit dialog
                String title = ResourceUtilities.getUILabel("CREATE_VIEW_WARNING_DIALOG");
                int option = JOptionPane.showOptionDialog(
                                  this,
                                  ResourceUtilities.getUILabel("CREATE_VIEW_WARNING_DESCRIPTION"),
                                  title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
                                  null, null);

                // Yes saves and then closes even if the save fails or is cancelled; No, or
                // dismissing the warning, which yields neither YES nor CANCEL, closes without
                // saving.
                if (option == JOptionPane.YES_OPTION) {
                    // yes, save the view
                    create_actionPerformed(e);
                } else if (option == JOptionPane.CANCEL_OPTION) {
                    // cancel, do not close
                   return false;
                }
            }
        }

        // unregister from help system
        Help.unregisterClientWindow(this);

        // clean up stuff
        try {
            // Closing the connection here covers the Exit item and Escape, which do not pass
            // through the window listener.
            m_conn.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setVisible(false);
        dispose();

        return true;
    }

    // event handler to invoke the help system
    private void help_actionPerformed(ActionEvent e) {
        // A wait cursor shows while the help topic loads; if the frame's own topic throws, the
        // browser introduction topic is shown instead.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            m_helpCxtMgr.showTopic("dm4j_createviewbuilder_html");
        } catch (Exception ex) {
            m_helpCxtMgr.showTopic("BrowserHelpTopics.BROWSER_INTRODUCTION");
        }
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
}
