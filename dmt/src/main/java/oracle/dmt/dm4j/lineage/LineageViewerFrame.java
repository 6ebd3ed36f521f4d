/*
 * Shows a window with a lineage tree for one schema view and lets the user expand it fully, jump
 * from a node to the main browser, and write view DDL to a file. The tree comes from
 * LineageViewerSplitPanel, and each view node starts with a Boolean placeholder child that
 * expandAll replaces with rows from DatabaseMetadata.getDependentTables. Expand all and Generate
 * SQL each build a Runnable and hand it to a ProgressBar kept in the static s_progressDlg. That
 * Runnable opens its own connection, polls the dialog for cancellation, and in finally closes the
 * connection and marks the dialog done. Generate SQL expands the whole tree first, then walks it
 * depth first, writing a CREATE VIEW statement for each view node after those of its children.
 */
package oracle.dmt.dm4j.lineage;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.help.CSHManager;
import oracle.help.Help;

/**
 * Each instance has its own tree and help registration, but the progress dialog and target file
 * path are static, so they hold whatever the operation most recently started from any lineage
 * frame set them to.
 */
public class LineageViewerFrame extends JFrame {
    /**
     * Schema and view of the root object, passed unchanged to LineageViewerSplitPanel in jbInit.
     */
    private String m_schema = null;
    private String m_view = null;
    private CSHManager m_helpCxtMgr = null;

    private LineageViewerSplitPanel m_splitPane = null;
    private JTree                   m_navigator = null;

    // Following fields are for expand all and save text operations
    private static ProgressBar s_progressDlg = null;
    /**
     * Absolute path chosen in the save dialog. It is set before the progress dialog starts because
     * the generation Runnable reads it only when it opens the output file.
     */
    private static String      s_saveSQLFile = null;

    /** Format the sql for saving to a file into an Oracle view creation statement */
    private static final String CREATE_VIEW = 
        "CREATE VIEW \"{0}\".\"{1}\" AS \n{2};\n\n";

    private LineageViewerFrame() {}
    
    /** Construct LineageViewerFrame **/
    public LineageViewerFrame(String schema, String viewName, boolean fDoSql) {
        // The frame is fully built first because the generation Runnable reads m_navigator, which
        // jbInit assigns.
        this(schema, viewName);
        // Opens the save dialog and SQL generation right after construction; a null event is
        // accepted because the handler never reads it.
        fileGenerateSQL_ActionPerformed(null);
    }
    
    /** Construct LineageViewerFrame **/
    public LineageViewerFrame(String schema, String viewName) {
        m_schema = schema;
        m_view = viewName;

        // jbInit reads m_schema and m_view, so they must be assigned before this call.
        jbInit();
    }


    /** Component initialization **/
    void jbInit() {
        // Listen for window close
        addWindowListener(new WindowAdapter() {
            // Disposes as well as hiding, so closing from the title bar releases the frame rather
            // than leaving it hidden.
            public void windowClosing(WindowEvent e) {
                Window window = e.getWindow();
                // Close the window
                window.setVisible(false);
                window.dispose();
            }
        });

        // Create help action
        KeyStroke helpKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1,0, true);
        // F1 fires on key release (the true argument) while focus is on any component inside this
        // frame.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(helpKeyStroke, "HelpAction");
        getRootPane().getActionMap().put("HelpAction", new AbstractAction(){

            public void actionPerformed(ActionEvent e) {
                help_actionPerformed(e);
            }
        });

        // Create esc action
        KeyStroke escKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0, true);
        // Escape uses WHEN_IN_FOCUSED_WINDOW, so it works whenever this frame is the focused
        // window, whichever component holds focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escKeyStroke, "EscAction");
        getRootPane().getActionMap().put("EscAction", new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                esc_actionPerformed(e);
            }
        });

        this.setTitle(DM4JVersion.getFullBrowserName() + " - "
                + DM4JResourceUtilities.getUIString("LINEAGE_TITLE"));
        this.getContentPane().setLayout(new BorderLayout());
        this.setSize(600, 370);

        // Allow the window to Main Frame icon on Alt-Tab
        this.setIconImage((((ImageIcon) IconManager.createIcon(
                "oracle/dmt/dm4j/browser/resource/images/client.gif")).getImage()));

        createMenuBar();

        // Register so that 'help on window' mechanism works.
        Help.registerClientWindow(this);
        m_helpCxtMgr = BrowserFrame.getCSHManager();
        // Registers the frame under the LINEAGE_VIEWER topic with the shared help manager, which
        // the Help menu handler later uses through m_helpCxtMgr.
        m_helpCxtMgr.addComponent(this, "LINEAGE_VIEWER", true, false);

        m_splitPane = new LineageViewerSplitPanel(m_schema, m_view);
        m_splitPane.setDividerSize(5);
        m_splitPane.setDividerLocation(200); // 1/3 of total frame size
        this.getContentPane().add(m_splitPane);

        // All tree reads and edits in this class go through this tree and its model, which belong
        // to the split panel.
        m_navigator = m_splitPane.getNavigatorTree();
        // Add a listener for user interaction with the tree
        m_navigator.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {}
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}
            // Both press and release are checked because platforms differ in which of the two
            // events reports isPopupTrigger.
            public void mousePressed(MouseEvent e) {
                if (!e.isPopupTrigger())
                    return;
                doContextMenu(e.getX(), e.getY());
            };
            public void mouseReleased(MouseEvent e) {
                if (!e.isPopupTrigger())
                    return;
                doContextMenu(e.getX(), e.getY());
             }
        });
    }


    private void createMenuBar() {
        // The bundle supplies only the mnemonics; menu texts come from
        // DM4JResourceUtilities.getUIString.
        DM4JListResourceBundle resource = BrowserUtils.getBundleInstance();

        JMenuBar jMenuBar = new JMenuBar();
        JMenu menuFile = new JMenu();
        JMenuItem menuFileGenerateSQL = new JMenuItem();
        JMenuItem menuFileExit = new JMenuItem();
        JMenu menuView = new JMenu();
        JMenuItem menuViewExpandAll = new JMenuItem();
        JMenuItem menuViewShowInBrowser = new JMenuItem();
        JMenu menuHelp = new JMenu();
        JMenuItem menuHelpHelpContents = new JMenuItem();

        // MenuFile
        menuFile.setText(DM4JResourceUtilities.getUIString("COMMON_FILE"));
        menuFile.setMnemonic(DM4JResourceUtilities.getUIMnemonic(resource, "MENU_FILE"));

        // MenuFileSQL
        menuFileGenerateSQL.setText(DM4JResourceUtilities.getUIString("LINEAGE_GENERATE_SQL"));
        menuFileGenerateSQL.setMnemonic(DM4JResourceUtilities.getUIMnemonic(resource, "LINEAGE_GENERATE_SQL"));

        // MenuFileExit
        menuFileExit.setText(DM4JResourceUtilities.getUIString("MENU_FILE_EXIT"));
        menuFileExit.setMnemonic(DM4JResourceUtilities.getUIMnemonic(resource, "MENU_FILE_EXIT"));

        // MenuView
        menuView.setText(DM4JResourceUtilities.getUIString("COMMON_VIEW"));
        menuView.setMnemonic(DM4JResourceUtilities.getUIMnemonic(resource, "MENU_VIEW"));

        // MenuViewExpandAll
        menuViewExpandAll.setText(DM4JResourceUtilities.getUIString("COMMON_EXPAND_ALL"));
        menuViewExpandAll.setMnemonic(DM4JResourceUtilities.getUIMnemonic(resource, "COMMON_EXPAND_ALL"));

        // MenuViewShowInBrowser
        menuViewShowInBrowser.setText(DM4JResourceUtilities.getUIString("LINEAGE_SHOW_IN_BROWSER"));
        menuViewShowInBrowser.setMnemonic(DM4JResourceUtilities.getUIMnemonic(resource, "LINEAGE_SHOW_IN_BROWSER"));

        // MenuHelp
        menuHelp.setText(DM4JResourceUtilities.getUIString("COMMON_HELP"));
        menuHelp.setMnemonic(DM4JResourceUtilities.getUIMnemonic(resource, "COMMON_HELP"));

        // MenuHelpHelpContents
        menuHelpHelpContents.setText(DM4JResourceUtilities.getUIString("COMMON_HELP_CONTENTS"));
        menuHelpHelpContents.setMnemonic(DM4JResourceUtilities.getUIMnemonic(resource, "MENU_HELP_CONTENTS"));

        menuFile.add(menuFileGenerateSQL);
        menuFile.add(new JSeparator());
        menuFile.add(menuFileExit);
        menuView.add(menuViewExpandAll);
        menuView.add(menuViewShowInBrowser);
        menuHelp.add(menuHelpHelpContents);

        jMenuBar.add(menuFile);
        jMenuBar.add(menuView);
        jMenuBar.add(menuHelp);

        setJMenuBar(jMenuBar);

        // Listeners
        menuFileExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                fileExit_ActionPerformed(event);
            }
        });
        menuFileGenerateSQL.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                fileGenerateSQL_ActionPerformed(event);
            }
        });
        menuViewExpandAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                viewExpandAll_ActionPerformed(event);
            }
        });
        menuViewShowInBrowser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The cast holds because the View menu listener enables this item only when
                // exactly one LineageTreeNode is selected.
                LineageTreeNode node = (LineageTreeNode)m_navigator.getSelectionPath().getLastPathComponent();
                viewShowInBrowser_ActionPerformed(node);
            }
        });
        menuHelpHelpContents.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                helpHelpContents_ActionPerformed(event);
            }
        });
        menuView.addMenuListener(new MenuListener() {
            // Runs each time the menu opens, so the items reflect the current worker state and
            // tree selection instead of a state fixed at creation.
            public void menuSelected(MenuEvent event) {
                // Expand all is available only while the worker thread manager is in state 1
                menuViewExpandAll.setEnabled(WorkerThreadManager.getInstance().getState() == ThreadState.READY);
                if (LineageViewerFrame.this.m_navigator.getSelectionCount() == 1) {
                    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)LineageViewerFrame.this.m_navigator.getSelectionPath().getLastPathComponent();
                    if (selectedNode instanceof LineageTreeNode) {
                        menuViewShowInBrowser.setEnabled(true);
                    } else {
                        menuViewShowInBrowser.setEnabled(false);
                    }
                } else {
                    menuViewShowInBrowser.setEnabled(false);
                }
            }
            public void menuDeselected(MenuEvent e){}
            public void menuCanceled(MenuEvent e){};
        });
        menuFile.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent event) {
                // SQL generation is available only while the worker thread manager is in state 1
                menuFileGenerateSQL.setEnabled(WorkerThreadManager.getInstance().getState() == ThreadState.READY);
            }
            public void menuDeselected(MenuEvent e){}
            public void menuCanceled(MenuEvent e){};
        });
    }


    /** Handle mouse listener continued **/
    private void doContextMenu(int x, int y) {
        BrowserUtils.getBundleInstance();

        // getPathForLocation returns null when the click is not on a row, and then no popup is
        // shown.
        TreePath path = m_navigator.getPathForLocation(x, y);
        if (path == null) {
            return;
        }
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)path.getLastPathComponent();
        if ((null != selectedNode) && selectedNode instanceof LineageTreeNode) {
            // Selects the clicked row so the popup acts on the node under the pointer, not on an
            // earlier selection.
            m_navigator.setSelectionPath(path);
            // Final so the popup's listener can capture the node it was opened for.
            final LineageTreeNode lnode = (LineageTreeNode)selectedNode;

            JPopupMenu jPopupMenu = new JPopupMenu();
            final JMenuItem menuItem = new JMenuItem(DM4JResourceUtilities.getUIString("LINEAGE_SHOW_IN_BROWSER"));
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    viewShowInBrowser_ActionPerformed(lnode);
                }               
            });
            jPopupMenu.add(menuItem);
            jPopupMenu.show(m_navigator, x, y);
        }
    }


    /** Exit the lineage viewer **/
    private void fileExit_ActionPerformed(ActionEvent event) {
        setVisible(false);
        dispose();
    }


    /** Fully expand (view only) and save the select SQL of each view in to a file **/
    private void fileGenerateSQL_ActionPerformed(ActionEvent event) {
        BrowserFrame.getMainFrame();
        
        // Runs under the progress dialog and reads s_progressDlg, m_navigator and s_saveSQLFile,
        // all of which are set before start is called.
        final Runnable runnable = new Runnable(){
            public void run() {
                Connection dbconn = null;
                try {
                    dbconn = DM4JConnectionManager.getDbConnection();

                    // ExpandAll()
                    s_progressDlg.updateProgress(DM4JResourceUtilities.getUIString("LINEAGE_GENERATE_SQL"),
                                                 DM4JResourceUtilities.getUIString("LINEAGE_DISCOVERING"));
                    
                    // Cancellation is checked only between phases. Returning here still runs
                    // finally, which closes the connection and marks the dialog done.
                    if (s_progressDlg.hasUserCancelled()) {
                        return;
                    }

                    DefaultTreeModel model = (DefaultTreeModel)m_navigator.getModel();
                    LineageTreeNode root = (LineageTreeNode)model.getRoot();
                
                    // Loads every lazy view first so saveNodeSQL walks the complete dependency
                    // tree.
                    expandAll(dbconn, root);
                    
                    if (s_progressDlg.hasUserCancelled()) {
                        return;
                    }
                    
                    // Open sql file
                    s_progressDlg.updateProgress(DM4JResourceUtilities.getUIString("LINEAGE_GENERATE_SQL"),
                                                 DM4JResourceUtilities.getUIString("LINEAGE_GENERATING"));
                    // Replaces any existing file content and writes the header before the first
                    // view statement.
                    OutputStreamWriter out = initViewTextFile(s_saveSQLFile);
                    
                    // Recursively get all nodes
                    saveNodeSQL(dbconn, root, out);
                    
                    // Flush sql file buffer
                    out.flush();
                    out.close();
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    // The message is copied into a final string so the dialog can be built later
                    // on the event dispatch thread through invokeLater.
                    final String errorText = e.toString();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(LineageViewerFrame.this, errorText,
                                    DM4JVersion.getFullBrowserName(), JOptionPane.ERROR_MESSAGE);
                        }
                    });
                } finally {
                    try {
                        if (dbconn != null) {
                            dbconn.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    // Reached on success, cancellation and error alike, so the progress dialog
                    // always gets its done status.
                    s_progressDlg.setDoneStatus();
                }
            }
        };
        
        final JFileChooser chooser = new JFileChooser();
        
        // If the chooser is cancelled, nothing runs and both static fields keep their previous
        // values.
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File ourFile = new File(chooser.getSelectedFile().getAbsolutePath());
            
            // Ask before overwriting an existing file
            if (ourFile.exists()) {
                // Any answer other than Yes, including closing the confirm box, returns before the
                // file or any static field is touched.
                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this,
                        DM4JResourceUtilities.getUIString("COMMON_FILE_EXISTS"),
                        DM4JResourceUtilities.getUIString("COMMON_FILE_OVERWRITE_PRMPT"),
                        JOptionPane.YES_NO_OPTION)) {
                    return;
                }
            }
            
            s_saveSQLFile = chooser.getSelectedFile().getAbsolutePath();
            
            // Launch the generation through the progress dialog
            s_progressDlg = new ProgressBar(this, DM4JResourceUtilities.getUIString("LINEAGE_GENERATE_SQL"), runnable, true);
            
            // The work was given to the ProgressBar constructor; start launches it, and
            // waitUntilDone is called only after that.
            s_progressDlg.start(DM4JResourceUtilities.getUIString("LINEAGE_GENERATE_SQL"), "");
            s_progressDlg.waitUntilDone();
        }
    }


    /**
     * Returns an open writer positioned after the header; the caller owns it and must flush and
     * close it. FileOutputStream truncates an existing file, and the writer uses the platform
     * default charset.
     */
    private OutputStreamWriter initViewTextFile(String textFile) throws IOException {
        String headerText = DM4JResourceUtilities.getUIString("LINEAGE_FILE_HEADER");
        FileOutputStream fos = new FileOutputStream(new File(textFile));
        OutputStreamWriter out = new OutputStreamWriter(fos);
        out.write(headerText);
        return out;
    }


    /** Expand all the nodes in the tree (may result in a database round trip for each unexpanded view) **/
    private void viewExpandAll_ActionPerformed(ActionEvent event) {
        BrowserFrame.getMainFrame();
        // Uses the same connection and finally pattern as SQL generation but has no file phase,
        // and errors are only printed, with no dialog.
        Runnable runnable = new Runnable() {
            public void run() {
                Connection dbconn = null;
                try {                
                    // Create a connection to the database
                    dbconn = DM4JConnectionManager.getDbConnection();

                    DefaultTreeModel model = (DefaultTreeModel)m_navigator.getModel();
                    LineageTreeNode root = (LineageTreeNode)model.getRoot();
                    
                    expandAll(dbconn, root);
               
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (dbconn != null) {
                            dbconn.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    s_progressDlg.setDoneStatus();
                }
            }
        };
        
        // Replaces the static dialog reference, which expandAll polls for cancellation, before the
        // work starts.
        s_progressDlg = new ProgressBar(this, DM4JResourceUtilities.getUIString("COMMON_EXPAND_ALL"), runnable, true);
        s_progressDlg.start(DM4JResourceUtilities.getUIString("LINEAGE_EXPAND_ALL_DEP_VIEWS"), 
                            DM4JResourceUtilities.getUIString("LINEAGE_DISCOVERING"));
        s_progressDlg.waitUntilDone();
    }

    private void viewShowInBrowser_ActionPerformed(LineageTreeNode lnode) {
        // The wait cursor covers only the synchronous lookup in the main browser frame, which is
        // then brought to the front.
        m_navigator.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
        BrowserFrame parentFrame = BrowserFrame.getMainFrame();
        parentFrame.findSchemaObject(lnode.getSchemaName(), lnode.getViewName(), lnode.getType());
        parentFrame.toFront();
        
        m_navigator.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }


    /** Launch Help contents **/
    private void helpHelpContents_ActionPerformed(ActionEvent event) {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            // Tries the viewer's own topic, then the introduction topic, and shows an error dialog
            // only if both fail; the cursor is reset afterwards in every case.
            m_helpCxtMgr.showTopic("LINEAGE_VIEWER");
        } catch (Exception e) {
            try {
                m_helpCxtMgr.showTopic("dm4j_introduction_html");
            } catch (Exception e2) {
                JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(),
                        DM4JResourceUtilities.getUIString("COMMON_ERROR_NO_HELP"), 
                        DM4JVersion.getFullBrowserName(), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                        null, null, null);

            }
        }

        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }


    /** Recursively expand all nodes from this node down **/
    private void expandAll(Connection dbconn, LineageTreeNode node) throws Exception {
        // Only look for dependencies of views
        if (!node.isView()) {
            // Tables and other non-view objects have no dependents to load, so recursion stops at
            // them.
            return;
        }
        
        // Checked on entry to each node, so a cancel takes effect at the next node visited.
        if (s_progressDlg.hasUserCancelled()) {
            return;
        }
        
        // Are we a lazy node?
        if (((DefaultMutableTreeNode)node.getFirstChild()).getUserObject() instanceof Boolean) {
            // A Boolean user object on the first child marks a view that has not been loaded. The
            // placeholder is removed first so the new children take indexes 0 to n-1 in query
            // order.
            DefaultTreeModel model = (DefaultTreeModel)m_navigator.getModel();
            
            node.remove(0);
            // Each row is an ArrayList holding table name, schema name and type, in that order, as
            // read below.
            Vector dependentTables = DatabaseMetadata.getDependentTables(dbconn, node.getSchemaName(), node.getViewName());
            
            for (int i = 0; i < dependentTables.size(); i++) {
                ArrayList list = (ArrayList)dependentTables.get(i);
                String tablename = (String)list.get(0);
                String schemaname = (String)list.get(1);
                String type = (String)list.get(2);
                
                LineageTreeNode newNode = new LineageTreeNode(schemaname, tablename, type);
                if (newNode.isView()) {
                    // Dependent views get their own placeholder, so this recursion, or a later
                    // expansion of the tree, loads them in turn.
                    newNode.add(new DefaultMutableTreeNode(new Boolean(true)));
                }

                node.add(newNode);
                // insertNodeInto detaches the node from the parent it was just added to and
                // reinserts it at index i, so the model fires an insertion event for it.
                model.insertNodeInto(newNode, node, i);
                model.reload(node);
                
                // Scrolling to each new node as it arrives shows the user how far the discovery
                // has got.
                m_navigator.scrollPathToVisible(new TreePath(newNode.getPath()));
            }
            
        } else {
            // Views that are already loaded are only expanded on screen; the loop below still
            // recurses into their children without running a query for this node.
            m_navigator.expandPath(new TreePath(node.getPath()));
        }
        
        if (s_progressDlg.hasUserCancelled()) {
            return;
        }
        
        // The count is read after loading, so new dependents are visited too. For example, if root
        // view V depends on table T and view W, V is loaded, the recursion returns at once for T,
        // and W's dependents are loaded next.
        int childCount = node.getChildCount();
        
        for (int i = 0; i < childCount; i++) {
            LineageTreeNode l = (LineageTreeNode)node.getChildAt(i);
            expandAll(dbconn, l);
        }   
    }


    /**
     * Post-order walk: children are written before their parent, so each view's statement follows
     * those of the views it depends on. If V depends on W and W depends on table T, the file holds
     * W then V, and T writes nothing. A view reached through two branches is written once for each
     * occurrence, and there is no cancellation check in this walk.
     */
    private void saveNodeSQL(Connection dbconn, LineageTreeNode node, OutputStreamWriter out) throws SQLException, IOException {
        int childCount = node.getChildCount();
        
        for (int i = 0; i < childCount; i++) {
            LineageTreeNode l = (LineageTreeNode)node.getChildAt(i);
            saveNodeSQL(dbconn, l, out);  
        }
        
        if (node.isView()) {
            // Runs one query per view node to fetch its defining text.
            String viewSQL = DatabaseMetadata.getViewText(dbconn, node.getSchemaName(), node.getViewName());
            out.write(getCreateViewString(node, viewSQL));
        }
    }

    /**
     * With schema S, view V and text SELECT * FROM T, the result is CREATE VIEW "S"."V" AS, then a
     * newline, then SELECT * FROM T; followed by a blank line. The arguments are inserted as they
     * are, not parsed as patterns.
     */
    private String getCreateViewString(LineageTreeNode node, String viewText) {
        String [] args = { node.getSchemaName(), node.getViewName(), viewText };
        return MessageFormat.format(CREATE_VIEW, args);
    }

    /**
     * Escape only disposes the frame, while File Exit hides it first and then disposes it.
     */
    public void esc_actionPerformed(ActionEvent event) {
        dispose();
    }

    /**
     * F1 handler. Unlike Help Contents, it has no fallback topic and reports failure through
     * BrowserFrame.showHelpError.
     */
    public void help_actionPerformed(ActionEvent event) {
        try {
            BrowserFrame.getCSHManager().showTopic("LINEAGE_VIEWER");
        } catch (Exception exception) {
            // No help available
            BrowserFrame.showHelpError(this);
        }
    }

}
