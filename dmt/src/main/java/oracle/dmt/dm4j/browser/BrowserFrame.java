/*
 * Runs the workbench's main window and is the program's entry point. main sets up preferences and
 * the look and feel, builds the frame and calls connect. On success, the navigator tree is bound
 * to the connection and the frame receives the tree's selection events. Each selection goes into a
 * back/forward history and is handed to a background worker that loads its viewer. The worker
 * reports back through the listener methods, which show the viewer only if its node is still the
 * single selection. Menu and context actions check the shared UI state mask first. They then open
 * a short-lived database or mining connection around a wizard, and close it when the wizard's
 * constructor returns.
 */
package oracle.dmt.dm4j.browser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import javax.datamining.MiningObject;
import javax.datamining.supervised.classification.ClassificationTestMetrics;

import oracle.dmt.dm4j.ConnectionPersistenceInfo;
import oracle.dmt.dm4j.DM4JCommonUtils;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JSimpleDialog;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.task.ActivityTask;
import oracle.dmt.dm4j.activity.task.ActivityTaskManager;
import oracle.dmt.dm4j.activity.wizard.BuildActivityWizard;
import oracle.dmt.dm4j.activity.wizard.state.ApplyActivityWizardState;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardState;
import oracle.dmt.dm4j.activity.wizard.state.TestActivityWizardState;
import oracle.dmt.dm4j.browser.disco.DGWDialog;
import oracle.dmt.dm4j.browser.disco.DGWPanel;
import oracle.dmt.dm4j.browser.preferences.PreferencesDialog;
import oracle.dmt.dm4j.browser.tree.FindSchemaNodeWorker;
import oracle.dmt.dm4j.browser.tree.FindTreeNodeException;
import oracle.dmt.dm4j.browser.tree.FindTreeNodeWorker;
import oracle.dmt.dm4j.browser.tree.NavigationAction;
import oracle.dmt.dm4j.browser.tree.NavigatorTree;
import oracle.dmt.dm4j.browser.tree.NodeFoundListener;
import oracle.dmt.dm4j.browser.tree.SchemaNodeFoundListener;
import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.tree.node.NodeData;
import oracle.dmt.dm4j.browser.viewer.ConnectionFolderViewer;
import oracle.dmt.dm4j.browser.viewer.EmptySelectionPanel;
import oracle.dmt.dm4j.browser.viewer.FolderViewer;
import oracle.dmt.dm4j.browser.viewer.ListFolderViewer;
import oracle.dmt.dm4j.browser.viewer.LoadingStatusPanel;
import oracle.dmt.dm4j.browser.viewer.association.AssociationModelViewer;
import oracle.dmt.dm4j.browser.viewer.attributeImportance.AttributeImportanceViewer;
import oracle.dmt.dm4j.browser.viewer.classification.ClassificationModelViewer;
import oracle.dmt.dm4j.browser.viewer.classification.DecisionTreeModelViewer;
import oracle.dmt.dm4j.browser.viewer.clustering.ClusteringModelViewer;
import oracle.dmt.dm4j.browser.viewer.featureExtraction.FeatureExtractionModelViewer;
import oracle.dmt.dm4j.browser.viewer.regression.RegressionModelViewer;
import oracle.dmt.dm4j.browser.viewer.results.apply.ApplyResultViewer;
import oracle.dmt.dm4j.browser.viewer.results.apply.ExplainResultViewer;
import oracle.dmt.dm4j.browser.viewer.results.apply.PredictResultViewer;
import oracle.dmt.dm4j.browser.viewer.results.apply.ResidualPlotResultViewer;
import oracle.dmt.dm4j.browser.viewer.summarization.DataSummarizationCommonViewer;
import oracle.dmt.dm4j.browser.viewer.task.ActiveActivitiesTable;
import oracle.dmt.dm4j.browser.viewer.task.ActiveTasksTable;
import oracle.dmt.dm4j.browser.viewer.task.TaskListPanel;
import oracle.dmt.dm4j.browser.viewer.testMetrics.ClassificationTestMetricsViewer;
import oracle.dmt.dm4j.browser.viewer.testMetrics.RegressionTestMetricsViewer;
import oracle.dmt.dm4j.browser.worker.LoadActivityDetailWorker;
import oracle.dmt.dm4j.browser.worker.LoadActivityFolderWorker;
import oracle.dmt.dm4j.browser.worker.LoadDiscoObjectsFolderWorker;
import oracle.dmt.dm4j.browser.worker.LoadModelFolderWorker;
import oracle.dmt.dm4j.browser.worker.LoadObjectDetailWorker;
import oracle.dmt.dm4j.browser.worker.LoadResultFolderWorker;
import oracle.dmt.dm4j.browser.worker.LoadSchemaObjectDetailWorker;
import oracle.dmt.dm4j.browser.worker.LoadStaticFolderWorker;
import oracle.dmt.dm4j.browser.worker.LoadTablesFolderWorker;
import oracle.dmt.dm4j.browser.worker.RefreshObjectsWorker;
import oracle.dmt.dm4j.browser.worker.RemoveObjectsWorker;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.browser.worker.listener.ActivityDetailLoadedListener;
import oracle.dmt.dm4j.browser.worker.listener.FolderLoadedListener;
import oracle.dmt.dm4j.browser.worker.listener.ObjectDetailLoadedListener;
import oracle.dmt.dm4j.browser.worker.listener.ObjectsRefreshedListener;
import oracle.dmt.dm4j.browser.worker.listener.ObjectsRemovedListener;
import oracle.dmt.dm4j.browser.worker.listener.SchemaObjectDetailLoadedListener;
import oracle.dmt.dm4j.browser.worker.listener.WorkerThreadListener;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.lineage.LineageViewerFrame;
import oracle.dmt.dm4j.querybuilder.DM4JQueryBuilder;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.minings.ExplainWizard;
import oracle.dmt.dm4j.wizard.minings.PredictWizard;
import oracle.dmt.dm4j.wizard.state.minings.ExplainState;
import oracle.dmt.dm4j.wizard.state.minings.PredictState;
import oracle.dmt.dm4j.wizard.state.transforms.AggregateState;
import oracle.dmt.dm4j.wizard.state.transforms.ComputeFieldState;
import oracle.dmt.dm4j.wizard.state.transforms.DiscretizeState;
import oracle.dmt.dm4j.wizard.state.transforms.FileImportState;
import oracle.dmt.dm4j.wizard.state.transforms.Filter2DState;
import oracle.dmt.dm4j.wizard.state.transforms.FilterXnlState;
import oracle.dmt.dm4j.wizard.state.transforms.MissingValuesState;
import oracle.dmt.dm4j.wizard.state.transforms.NormalizeState;
import oracle.dmt.dm4j.wizard.state.transforms.ODMrTextState;
import oracle.dmt.dm4j.wizard.state.transforms.OutlierDiscretizeState;
import oracle.dmt.dm4j.wizard.state.transforms.RecodeWizardState;
import oracle.dmt.dm4j.wizard.state.transforms.SampleState;
import oracle.dmt.dm4j.wizard.state.transforms.SplitState;
import oracle.dmt.dm4j.wizard.state.transforms.StratifiedState;
import oracle.dmt.dm4j.wizard.state.transforms.TextState;
import oracle.dmt.dm4j.wizard.transforms.AggregateWizard;
import oracle.dmt.dm4j.wizard.transforms.ComputeFieldWizard;
import oracle.dmt.dm4j.wizard.transforms.DiscretizeWizard;
import oracle.dmt.dm4j.wizard.transforms.FileImportWizard;
import oracle.dmt.dm4j.wizard.transforms.Filter2DWizard;
import oracle.dmt.dm4j.wizard.transforms.FilterXnlWizard;
import oracle.dmt.dm4j.wizard.transforms.MissingValuesWizard;
import oracle.dmt.dm4j.wizard.transforms.NormalizeWizard;
import oracle.dmt.dm4j.wizard.transforms.ODMrTextWizard;
import oracle.dmt.dm4j.wizard.transforms.OutlierWizard;
import oracle.dmt.dm4j.wizard.transforms.RecodeWizard;
import oracle.dmt.dm4j.wizard.transforms.SampleWizard;
import oracle.dmt.dm4j.wizard.transforms.SplitWizard;
import oracle.dmt.dm4j.wizard.transforms.StratifiedWizard;
import oracle.dmt.dm4j.wizard.transforms.TextWizard;
import oracle.help.CSHManager;
import oracle.help.Help;
import oracle.help.library.helpset.HelpSet;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * The main window of the workbench and the start of the program. It asks for a database
 * connection, then shows the navigator tree of that connection beside the viewer pane, where the
 * folder, table, model, result or activity selected in the tree is shown, and the monitor of
 * running activities and tasks below. Its menus, and the context menus of the navigator
 * (ContextMenuHelper), launch the transformation and mining wizards and the activity wizards.
 * <p>
 * The frame keeps a bitmap of UI states: 1 is ready, other bits mark work that blocks selection
 * and menus, such as 4 while objects are being deleted.
 */
public class BrowserFrame extends JFrame
  implements TreeSelectionListener, FolderLoadedListener, ObjectDetailLoadedListener,
             SchemaObjectDetailLoadedListener, ActivityDetailLoadedListener,
             ObjectsRefreshedListener, WorkerThreadListener, NodeFoundListener,
             SchemaNodeFoundListener
{
  /** Preferred size of the viewer pane; viewers use it as their minimum size. */
  public static Dimension m_prefRightPaneSize = new Dimension(500, 400);

  /**
   * The frame that is being built or is running; the constructor sets it, and getMainFrame returns
   * it. It stays null until main has created the frame on the event thread.
   */
  private static BrowserFrame s_mainFrame = null;
  /**
   * Built lazily by getCSHManager under the class lock, so concurrent first calls still share one
   * manager and one help set.
   */
  private static CSHManager s_cshManager = null;

  /**
   * The UI state always keeps this bit: removeUIState sets it again after clearing any other bit,
   * and checkUIState(UI_READY) treats it as neutral.
   */
  public static final int UI_READY = 1;
  /**
   * Set by fileDelete_ActionPerformed just before the remove worker starts, and cleared by that
   * worker's listener. While set, checkUIState(UI_READY) is false, so menus, deletes, refreshes
   * and back/forward do nothing.
   */
  public static final int UI_DELETING = 4;

  /**
   * Created in jbInit. Its selection drives valueChanged, and its tree model is what the find,
   * refresh and remove workers search and change.
   */
  private NavigatorTree m_navigatorTree;
  private JPanel m_viewerPane = new JPanel(new BorderLayout());
  /**
   * Holds the viewer itself, not the scroll pane that setViewer may wrap around it.
   * helpContents_ActionPerformed and getViewerComponent therefore see the real viewer type.
   */
  private Component m_viewerComponent = null;
  /**
   * A mining connection kept open for a result viewer that does not close its own. The next
   * setViewer call closes it and sets this back to null.
   */
  private javax.datamining.resource.Connection m_viewerConnection = null;
  private JSplitPane m_mainSplit;
  private JSplitPane m_rightSplit;
  private JTabbedPane m_monitorTabs = new JTabbedPane();
  private ActiveActivitiesTable m_activeActivitiesTable;
  private ActiveTasksTable m_activeTasksTable;
  private JLabel m_statusLabel = new JLabel(" ");
  private JButton m_backButton = new JButton();
  private JButton m_forwardButton = new JButton();

  /**
   * A bit mask that starts as ready; tests and changes go through checkUIState, setUIState and
   * removeUIState.
   */
  private int m_uiState = UI_READY;
  /**
   * Stays null until a connection passes validation. connect uses it to tell a first start, where
   * cancelling ends the program, from a reconnect.
   */
  private String m_connectionName = null;
  /**
   * A task name that the next display of the TASKS node hands to TaskListPanel. It is cleared as
   * soon as it is used, and also when a search fails, so a stale name is never applied later.
   */
  private String m_findTaskName = null;

  /** Navigation history: NavigationActions, the current one at m_historyIndex */
  private Vector m_history = new Vector();
  /**
   * -1 means the history is empty. Otherwise it is the index of the current entry; entries after
   * it can be reached with navigate(1).
   */
  private int m_historyIndex = -1;
  /** Nodes whose next selection is not added to the history */
  private Vector m_ignoreHistory = new Vector();

  /**
   * Builds the whole window but does not connect. main shows the frame first and then calls
   * connect, so the connection dialog has a visible owner.
   */
  public BrowserFrame()
  {
    super(DM4JVersion.getFullBrowserName());
    s_mainFrame = this;
    // Closing is handled by the window listener below, which goes through fileExit_ActionPerformed
    // so the connection manager is closed before the JVM exits.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // When the image is missing the cast value is null and the default frame icon stays.
    ImageIcon icon = (ImageIcon)IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/client.gif");
    if (icon != null)
      setIconImage(icon.getImage());
    jbInit();
    addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          fileExit_ActionPerformed();
        }
      });
  }

  //===========================
  // Start
  //===========================

  /**
   * Starts the workbench: reads the user preferences, sets the look and feel, asks for a
   * connection and shows the main window.
   */
  public static void main(String[] args)
  {
    // A failure here is only printed; setLookAndFeel then gets either null preferences or
    // preferences without a LAF, and falls back to the cross-platform look.
    try
    {
      UserPreferences.init();
    }
    catch (Exception e)
    {
      // the defaults are in use
      System.err.println(e.getMessage());
    }
    // Called before any component exists, so every component of the frame is created with the
    // chosen look and feel.
    setLookAndFeel();
    // Building, showing and connecting all happen on the event dispatch thread, as Swing requires;
    // connect blocks there inside its modal dialogs.
    SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          BrowserFrame frame = new BrowserFrame();
          frame.setSize(1000, 700);
          frame.setLocationRelativeTo(null);
          frame.setVisible(true);
          // connect returns false only when the user cancels before any connection succeeded. A
          // program with no connection has nothing to show, so it exits.
          if (!frame.connect())
            System.exit(0);
        }
      });
  }

  private static void setLookAndFeel()
  {
    try
    {
      UserPreferences prefs = UserPreferences.getInstance();
      String laf = (prefs == null) ? null : prefs.getLAF();
      // The native system look is used only when the stored value equals NATIVE, ignoring case.
      // Every other value, including a missing preference, gets the cross-platform look.
      if (laf != null && laf.equalsIgnoreCase(LAFType.NATIVE.toString()))
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      else
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * @return the main window
   */
  public static BrowserFrame getMainFrame()
  {
    return s_mainFrame;
  }

  /**
   * @return true when the design features (deleting, building and changing objects) are off;
   * set with the system property dm4j.disableDesignFeatures
   */
  public static boolean isDisableDesignFeatures()
  {
    // Boolean.getBoolean is true only when the property exists and equals "true", ignoring case.
    // The property is read on every call, but the menus test it once, when createMenuBar runs.
    return Boolean.getBoolean("dm4j.disableDesignFeatures");
  }

  //===========================
  // Help
  //===========================

  /**
   * @return the manager of the context sensitive help, made on first use
   */
  public static synchronized CSHManager getCSHManager()
  {
    // Lazy creation inside a synchronized static method, so only the first caller builds the Help
    // instance and loads the help set.
    if (s_cshManager == null)
    {
      Help help = new Help(false, false, true);
      s_cshManager = new CSHManager(help);
      try
      {
        URL url = BrowserFrame.class.getResource("/dm4j_help.hs");
        // Without the help set on the class path the manager is kept without a book, and later
        // showTopic calls end in showHelpError.
        if (url != null)
          s_cshManager.addBook(new HelpSet(url), true);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return s_cshManager;
  }

  /**
   * Tells the user that help could not be shown.
   */
  public static void showHelpError(Component parent)
  {
    JOptionPane.showMessageDialog(parent, DM4JResourceUtilities.getUIString("COMMON_ERROR_NO_HELP"),
                                  DM4JVersion.getFullBrowserName(), JOptionPane.ERROR_MESSAGE);
  }

  //===========================
  // Window
  //===========================

  private void jbInit()
  {
    // The tree needs a back reference to the frame, and its selection events come to valueChanged.
    m_navigatorTree = new NavigatorTree();
    m_navigatorTree.setMainFrame(this);
    m_navigatorTree.addTreeSelectionListener(this);
    // A JTree shows tooltips only after it is registered with the shared ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(m_navigatorTree);
    JScrollPane navigatorScroll = new JScrollPane(m_navigatorTree);
    navigatorScroll.setMinimumSize(new Dimension(150, 100));
    navigatorScroll.setPreferredSize(new Dimension(250, 500));

    m_viewerPane.setPreferredSize(m_prefRightPaneSize);
    // The pane starts with a not-connected message; connect replaces it with the connection folder
    // viewer.
    setViewer(new EmptySelectionPanel(DM4JResourceUtilities.getUIString("BROWSER_NOT_CONNECTED")));

    m_activeActivitiesTable = new ActiveActivitiesTable();
    m_activeTasksTable = new ActiveTasksTable();
    m_monitorTabs.add(DM4JResourceUtilities.getUIString("MONITOR_ACTIVITIES"),
                      new JScrollPane(m_activeActivitiesTable));
    // the tasks table's monitor reads through the connection from the moment the table is shown
    // (ActiveTasksTable.addNotify), so the table is put in its tab once connected (connect)
    m_monitorTabs.add(DM4JResourceUtilities.getUIString("MONITOR_TASKS"), new JScrollPane());
    m_monitorTabs.setPreferredSize(new Dimension(500, 130));

    // The monitor tabs sit under the viewer pane. A resize weight of 1.0 gives all extra height to
    // the viewer, so the monitor keeps its 130 pixel preferred height when the window grows.
    m_rightSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_viewerPane, m_monitorTabs);
    m_rightSplit.setResizeWeight(1.0);
    m_rightSplit.setOneTouchExpandable(true);
    m_mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, navigatorScroll, m_rightSplit);
    m_mainSplit.setOneTouchExpandable(true);

    m_backButton.setText(DM4JResourceUtilities.getUIString("MENU_VIEW_BACK"));
    m_forwardButton.setText(DM4JResourceUtilities.getUIString("MENU_VIEW_FORWARD"));
    m_backButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigate(-1);
        }
      });
    m_forwardButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigate(1);
        }
      });
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    toolBar.add(m_backButton);
    toolBar.add(m_forwardButton);
    // History is empty here (index -1, size 0), so both buttons start disabled.
    updateNavigationButtons();

    m_statusLabel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(toolBar, BorderLayout.NORTH);
    getContentPane().add(m_mainSplit, BorderLayout.CENTER);
    getContentPane().add(m_statusLabel, BorderLayout.SOUTH);
    setJMenuBar(createMenuBar());

    // Every change in the background workers' count or state now reaches updateStatus through the
    // WorkerThreadListener methods.
    WorkerThreadManager.getInstance().addWorkerThreadListener(this);
  }

  private JMenuBar createMenuBar()
  {
    JMenuBar bar = new JMenuBar();

    JMenu file = menu("MENU_FILE");
    file.add(item("MENU_FILE_CONNECT", null, new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          connect();
        }
      }));
    file.add(item("MENU_FILE_REFRESH", KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          fileRefresh_ActionPerformed();
        }
      }));
    // With design features off, the Delete item, the Data menu and the Activity menu are never
    // created. Setting the property after startup does not add them back.
    if (!isDisableDesignFeatures())
    {
      file.add(item("MENU_FILE_DELETE", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // Two guards: deleting needs an object, not a folder or an empty selection, and the
            // frame must be in the plain ready state.
            if (getSelectedLeafNode() != null && checkUIState(UI_READY))
              fileDelete_ActionPerformed(new BrowserContext(getSelectedLeafNode(), LaunchPoint.MENU));
          }
        }));
    }
    file.addSeparator();
    file.add(item("MENU_FILE_EXIT", null, new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          fileExit_ActionPerformed();
        }
      }));
    bar.add(file);

    JMenu view = menu("MENU_VIEW");
    view.add(item("MENU_VIEW_BACK", null, new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigate(-1);
        }
      }));
    view.add(item("MENU_VIEW_FORWARD", null, new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          navigate(1);
        }
      }));
    view.add(item("MENU_VIEW_TASKS", null, new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // An empty name makes findComponent set m_findTaskName to null, so the tasks list opens
          // without seeking a task.
          findComponent("TASKS", "", true);
        }
      }));
    bar.add(view);

    if (!isDisableDesignFeatures())
    {
      JMenu data = menu("MENU_DATA");
      data.add(dataItem("MENU_DATA_IMPORT", "IMPORT"));
      data.add(dataItem("MENU_DATA_CREATE_VIEW", "CREATE_VIEW"));
      data.addSeparator();
      JMenu xform = menu("MENU_DATA_XFORM");
      xform.add(dataItem("MENU_DATA_XFORM_AGGREGATE", "AGGREGATE"));
      xform.add(dataItem("MENU_DATA_XFORM_COMPUTE", "COMPUTE"));
      xform.add(dataItem("MENU_DATA_XFORM_BIN", "BIN"));
      xform.add(dataItem("MENU_DATA_XFORM_FILTER_S", "FILTER_2D"));
      xform.add(dataItem("MENU_DATA_XFORM_MISSING", "MISSING"));
      xform.add(dataItem("MENU_DATA_XFORM_NORMALIZE", "NORMALIZE"));
      xform.add(dataItem("MENU_DATA_XFORM_NUMERIC", "NUMERIC"));
      xform.add(dataItem("MENU_DATA_XFORM_OUTLIER", "OUTLIER"));
      xform.add(dataItem("MENU_DATA_XFORM_RECODE", "RECODE"));
      xform.add(dataItem("MENU_DATA_XFORM_SAMPLE", "SAMPLE"));
      xform.add(dataItem("MENU_DATA_XFORM_STRSAMPLE", "STRATIFIED"));
      xform.add(dataItem("MENU_DATA_XFORM_SPLIT", "SPLIT"));
      xform.add(dataItem("MENU_DATA_XFORM_FILTER_M", "FILTER_TXN"));
      xform.add(dataItem("MENU_DATA_XFORM_TEXT", "TEXT"));
      data.add(xform);
      data.add(dataItem("MENU_DATA_PREDICT", "PREDICT"));
      data.add(dataItem("MENU_DATA_EXPLAIN", "EXPLAIN"));
      data.add(dataItem("MENU_DATA_SUMMARY_S", "SUMMARY_2D"));
      data.add(dataItem("MENU_DATA_SUMMARY_M", "SUMMARY_TXN"));
      bar.add(data);

      JMenu activity = menu("MENU_ACTIVITY");
      activity.add(item("MENU_NEW_BUILD_ACTIVITY", null, new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // Each activity item builds its context from the node selected when the item is
            // chosen. A folder or an empty selection is passed on as it is, with null leaf data.
            activityBuild_actionPerformed(new BrowserContext(getSelectedNode(), LaunchPoint.MENU));
          }
        }));
      activity.add(item("MENU_NEW_APPLY_ACTIVITY", null, new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            activityApply_actionPerformed(new BrowserContext(getSelectedNode(), LaunchPoint.MENU));
          }
        }));
      activity.add(item("MENU_NEW_TEST_ACTIVITY", null, new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            activityTest_actionPerformed(new BrowserContext(getSelectedNode(), LaunchPoint.MENU));
          }
        }));
      bar.add(activity);
    }

    JMenu tools = menu("MENU_TOOLS");
    tools.add(item("MENU_TOOLS_PREFERENCES", null, new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          PreferencesDialog dialog = new PreferencesDialog(BrowserFrame.this);
          dialog.setVisible(true);
        }
      }));
    bar.add(tools);

    JMenu help = menu("MENU_HELP");
    help.add(item("MENU_HELP_CONTENTS", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          helpContents_ActionPerformed();
        }
      }));
    help.add(item("MENU_HELP_ABOUT", null, new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          JOptionPane.showMessageDialog(BrowserFrame.this,
                                        DM4JVersion.getFullBrowserName() + "\n" +
                                        DM4JVersion.getFullBrowserVersion(),
                                        DM4JResourceUtilities.getUIString("MENU_HELP_ABOUT"),
                                        JOptionPane.INFORMATION_MESSAGE);
        }
      }));
    bar.add(help);
    return bar;
  }

  private JMenu menu(String key)
  {
    // Label and mnemonic come from the same resource key, so a translation changes both together.
    JMenu menu = new JMenu(DM4JResourceUtilities.getUIString(key));
    menu.setMnemonic(DM4JResourceUtilities.getUIMnemonic(key));
    return menu;
  }

  private JMenuItem item(String key, KeyStroke accelerator, ActionListener listener)
  {
    JMenuItem item = new JMenuItem(DM4JResourceUtilities.getUIString(key));
    item.setMnemonic(DM4JResourceUtilities.getUIMnemonic(key));
    if (accelerator != null)
      item.setAccelerator(accelerator);
    item.addActionListener(listener);
    return item;
  }

  /**
   * A menu item of the Data menu, launched on the node selected in the navigator.
   */
  private JMenuItem dataItem(String key, final String action)
  {
    // The action string is captured in the listener, and launchDataAction maps it to a launcher
    // when the item is clicked. The UI state is checked then, not when the menu is built.
    return item(key, null, new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (!checkUIState(UI_READY))
            return;
          launchDataAction(action, new BrowserContext(getSelectedNode(), LaunchPoint.MENU));
        }
      });
  }

  private void launchDataAction(String action, BrowserContext context)
  {
    // Compared by string equality against the codes passed to dataItem. A code that matches no
    // branch does nothing, so a new menu entry also needs a branch here.
    if (action.equals("AGGREGATE"))
      transformAggregate_ActionPerformed(context);
    else if (action.equals("COMPUTE"))
      transformComputeField_ActionPerformed(context);
    else if (action.equals("BIN"))
      transformDiscretize_ActionPerformed(context);
    else if (action.equals("FILTER_2D"))
      transformFilter2d_ActionPerformed(context);
    else if (action.equals("FILTER_TXN"))
      transformFilterTxn_ActionPerformed(context);
    else if (action.equals("MISSING"))
      transformMissingValues_ActionPerformed(context);
    else if (action.equals("NORMALIZE"))
      transformNormalize_ActionPerformed(context);
    else if (action.equals("NUMERIC"))
      transformNumeric_ActionPerformed(context);
    else if (action.equals("OUTLIER"))
      outlierTreatment_ActionPerformed(context);
    else if (action.equals("RECODE"))
      transformRecode_ActionPerformed(context);
    else if (action.equals("SAMPLE"))
      transformSample_ActionPerformed(context);
    else if (action.equals("STRATIFIED"))
      transformStratified_ActionPerformed(context);
    else if (action.equals("SPLIT"))
      transformSplit_ActionPerformed(context);
    else if (action.equals("TEXT"))
      transformText_ActionPerformed(context);
    else if (action.equals("PREDICT"))
      dataPredict_ActionPerformed(context);
    else if (action.equals("EXPLAIN"))
      dataExplain_ActionPerformed(context);
    else if (action.equals("SUMMARY_2D"))
      dataSummary2D_ActionPerformed(context);
    else if (action.equals("SUMMARY_TXN"))
      dataSummaryTxn_ActionPerformed(context);
    else if (action.equals("IMPORT"))
      dataFileImport_ActionPerformed(context);
    else if (action.equals("CREATE_VIEW"))
      dataCreateView_ActionPerformed(context);
  }

  //===========================
  // Connection
  //===========================

  /**
   * Asks for a connection and shows its navigator tree. Connections are refused when the server
   * or the mining API has a version this workbench does not support, or when the user's schema
   * is not set up for data mining.
   *
   * @return true if a connection was made
   */
  public boolean connect()
  {
    // Loops until the user cancels or a connection passes validation. A failed connection shows
    // its message and reopens a fresh dialog without touching the current connection name or tree.
    while (true)
    {
      ConnectionDialog dialog = new ConnectionDialog(this);
      dialog.setVisible(true);
      // After a cancel the result depends on whether some connection was already made. At startup
      // m_connectionName is still null, so the result is false and main exits; on a later File >
      // Connect the old connection stays in use.
      if (!dialog.isOk())
        return DM4JConnectionManager.isInitialized() && m_connectionName != null;
      ConnectionPersistenceInfo info = dialog.getConnectionInfo();
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try
      {
        validateConnection();
      }
      catch (Exception e)
      {
        setCursor(Cursor.getDefaultCursor());
        e.printStackTrace();
        JOptionPane.showMessageDialog(this, e.getLocalizedMessage(),
                                      DM4JVersion.getFullBrowserName(), JOptionPane.ERROR_MESSAGE);
        continue;
      }
      // Reached only after validation succeeded. Schema setup problems are reported by
      // prepareSchema itself and do not stop the connection.
      prepareSchema();
      m_connectionName = info.getConnectionName();
      try
      {
        // The tree root is labelled with the connection name and the user in parentheses; a
        // failure here is only printed and the connection still counts as made.
        m_navigatorTree.setConnection(m_connectionName + " (" + DM4JConnectionManager.getUser() +
                                      ")");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // History from the previous connection points at nodes that no longer exist, so it is
      // cleared and the buttons are disabled again.
      m_history.clear();
      m_historyIndex = -1;
      updateNavigationButtons();
      setTitle(DM4JVersion.getFullBrowserName() + " - " + m_connectionName);
      setViewer(new ConnectionFolderViewer());
      // shown anew on each connection: the monitor of the last one stops, a new one starts
      m_monitorTabs.setComponentAt(1, new JScrollPane(m_activeTasksTable));
      setCursor(Cursor.getDefaultCursor());
      return true;
    }
  }

  /**
   * Checks the versions of the server and the mining API, and the data mining role of the user.
   */
  private void validateConnection() throws Exception
  {
    javax.datamining.resource.Connection jdmConnection = DM4JConnectionManager.getConnection();
    try
    {
      // The mining connection is closed in the finally block even when validation throws, and the
      // exception then goes on to connect, which shows it.
      DM4JCommonUtils.validateConnection((OraConnection)jdmConnection);
    }
    finally
    {
      jdmConnection.close();
    }
    Connection conn = DM4JConnectionManager.getDbConnection();
    try
    {
      // Second check, on a separate JDBC connection that is closed the same way. It runs only if
      // the version check passed.
      DM4JCommonUtils.validateDMRole(conn);
    }
    finally
    {
      conn.close();
    }
  }

  /**
   * Creates the tables of the workbench in the user's schema when they are missing, brings the
   * record of mining results up to date and warns when privileges are missing.
   */
  private void prepareSchema()
  {
    Connection conn = null;
    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      // Missing tables mean a full schema setup. Views are created alone only when the tables
      // exist but the views do not, so the two setups never both run.
      if (!DMEMetadata.isSchemaTablesExisted(conn))
        DMEMetadata.createSchema(conn);
      else if (!DMEMetadata.isSchemaViewsExisted(conn))
        DMEMetadata.createViews(conn);
      try
      {
        // A failure to synchronize is caught here on its own, so the grants check below still
        // runs.
        DMEMetadata.getInstance().synchronize(conn);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      if (!DMEMetadata.validateUserGrants(conn))
        JOptionPane.showMessageDialog(this, DM4JResourceUtilities.getUIString("CONNECT_WARNING_GRANTS"),
                                      DM4JVersion.getFullBrowserName(), JOptionPane.WARNING_MESSAGE);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Any other failure of the setup is reported to the user, but prepareSchema returns normally
      // and connect goes on.
      DialogUtilities.createSystemErrorDialog(this, e);
    }
    finally
    {
      closeConnection(conn);
    }
  }

  /**
   * @return the JDBC URL of the connection
   */
  public String getConnectionUrl()
  {
    return DM4JConnectionManager.getUrl();
  }

  private void fileExit_ActionPerformed()
  {
    // The connection manager is closed first, then the window is disposed and the JVM exits. Every
    // close path, window button or menu item, ends here.
    DM4JConnectionManager.close();
    dispose();
    System.exit(0);
  }

  private void helpContents_ActionPerformed()
  {
    String topic = "dm4j_introduction_html";
    // The default introduction topic is replaced only when the viewer shown is a GriddedPanel with
    // its own help id. Because m_viewerComponent holds the unwrapped viewer, panels in a scroll
    // pane are still found.
    if (m_viewerComponent instanceof GriddedPanel && ((GriddedPanel)m_viewerComponent).getHelpId() != null)
      topic = ((GriddedPanel)m_viewerComponent).getHelpId();
    try
    {
      getCSHManager().showTopic(topic);
    }
    catch (Exception e)
    {
      showHelpError(this);
    }
  }

  //===========================
  // UI and thread state
  //===========================

  /**
   * @return true if no UI state but those in the mask is set; checkUIState(UI_READY) is true when
   * the frame is ready
   */
  public boolean checkUIState(int mask)
  {
    // True when no bit outside the mask is set. For example, with m_uiState 5 (ready plus
    // deleting), 5 & ~1 = 4, so the test is false until the delete ends.
    return (m_uiState & ~mask) == 0;
  }

  public void setUIState(int state)
  {
    // Bits are added with OR, so setting a state twice has the same effect as setting it once.
    m_uiState |= state;
  }

  public void removeUIState(int state)
  {
    // Clearing deleting from 5 gives 5 & ~4 = 1, and the OR keeps the ready bit set even if a
    // caller clears it by passing it in.
    m_uiState &= ~state;
    m_uiState |= UI_READY;
  }

  /**
   * @return true if no background job but those in the mask is running
   */
  public boolean checkThreadState(int mask)
  {
    // Same mask test as checkUIState, but on the worker manager's state. For example, it is true
    // while only the bits in the mask are running.
    return (WorkerThreadManager.getInstance().getState() & ~mask) == 0;
  }

  public void threadCountChanged(EventObject event)
  {
    updateStatus();
  }

  public void threadStateChanged(EventObject event)
  {
    updateStatus();
  }

  private void updateStatus()
  {
    int state = WorkerThreadManager.getInstance().getState();
    // The first matching bit wins. A state with both removing and refreshing set shows the
    // deleting message, and any other non-ready state shows loading.
    if (state == ThreadState.READY)
      m_statusLabel.setText(" ");
    else if ((state & ThreadState.REMOVING_OBJECTS) != 0)
      m_statusLabel.setText(DM4JResourceUtilities.getUIString("COMMON_DELETING"));
    else if ((state & ThreadState.REFRESHING) != 0)
      m_statusLabel.setText(DM4JResourceUtilities.getUIString("COMMON_REFRESHING_TREE"));
    else
      m_statusLabel.setText(DM4JResourceUtilities.getUIString("COMMON_LOADING"));
  }

  //===========================
  // Navigator selection
  //===========================

  public NavigatorTree getNavigatorTree()
  {
    return m_navigatorTree;
  }

  /**
   * @return the node selected last in the navigator, or null
   */
  public NodeData getSelectedNode()
  {
    TreePath path = m_navigatorTree.getSelectionPath();
    if (path == null)
      return null;
    // A selected tree node whose user object is not a NodeData counts as no selection.
    Object o = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
    return (o instanceof NodeData) ? (NodeData)o : null;
  }

  /**
   * @return the object selected last in the navigator, or null when a folder or nothing is
   * selected
   */
  public LeafNodeData getSelectedLeafNode()
  {
    NodeData nd = getSelectedNode();
    return (nd instanceof LeafNodeData) ? (LeafNodeData)nd : null;
  }

  /**
   * Shows the viewer of the node selected, and records it in the navigation history.
   */
  public void valueChanged(TreeSelectionEvent e)
  {
    // Reads the tree's current selection rather than the event, so fileDelete's listener can call
    // this with null to redraw for whatever is selected.
    TreePath[] paths = m_navigatorTree.getSelectionPaths();
    if (paths == null || paths.length == 0)
    {
      setViewer(new EmptySelectionPanel(DM4JResourceUtilities.getUIString("TREE_NO_SELECTION")));
      return;
    }
    if (paths.length > 1)
    {
      setViewer(new EmptySelectionPanel(DM4JResourceUtilities.getUIString("TREE_MULTIPLE_SELECTION")));
      return;
    }
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[0].getLastPathComponent();
    // Nodes without NodeData leave the current viewer and the history as they are.
    if (!(node.getUserObject() instanceof NodeData))
      return;
    NodeData nd = (NodeData)node.getUserObject();
    // History is recorded before the viewer loads, so back/forward covers nodes whose load later
    // fails.
    recordHistory(nd);
    // Selecting in the tree always asks for the first tab; only the workers take a different
    // index.
    showViewerFor(node, 0);
  }

  /**
   * Loads and shows the viewer of a node; the viewer is shown when it is loaded if the node is
   * still the one selected.
   */
  private void showViewerFor(DefaultMutableTreeNode node, int tabIndex)
  {
    // A loading panel is shown at once. Each folder and object branch starts a worker that
    // replaces it later through folderLoaded, objectDetailLoaded and the other listeners; the
    // connection, TASKS and plain branches replace it right away.
    NodeData nd = (NodeData)node.getUserObject();
    String type = nd.getNodeType();
    WorkerThreadManager mgr = WorkerThreadManager.getInstance();
    setViewer(new LoadingStatusPanel());

    if (nd instanceof FolderNodeData)
    {
      // Exact names are tested before the suffix tests. TABLES_SCHEMA and VIEWS_SCHEMA must match
      // before endsWith checks that could also take a name ending in _MODELS, _RESULTS or
      // _ACTIVITIES.
      if (type.equals("CONNECTION"))
        setViewer(new ConnectionFolderViewer());
      else if (type.equals("SCHEMAS") || type.equals("SCHEMA") || type.equals("MODELS") ||
               type.equals("RESULTS") || type.equals("ACTIVITIES"))
      {
        LoadStaticFolderWorker worker = (LoadStaticFolderWorker)mgr.getLoadStaticFolderWorker(node);
        worker.addStaticFolderLoadedListener(this);
        worker.start();
      }
      else if (type.equals("TABLES_SCHEMA") || type.equals("VIEWS_SCHEMA"))
      {
        LoadTablesFolderWorker worker = (LoadTablesFolderWorker)mgr.getTablesFolderWorker(node);
        worker.addTableFolderLoadedListener(this);
        worker.start();
      }
      else if (type.endsWith("_MODELS"))
      {
        LoadModelFolderWorker worker = (LoadModelFolderWorker)mgr.getModelFolderWorker(node);
        worker.addModelFolderLoadedListener(this);
        worker.start();
      }
      else if (type.endsWith("_RESULTS"))
      {
        LoadResultFolderWorker worker = (LoadResultFolderWorker)mgr.getResultFolderWorker(node);
        worker.addResultFolderLoadedListener(this);
        worker.start();
      }
      else if (type.endsWith("_ACTIVITIES"))
      {
        LoadActivityFolderWorker worker = (LoadActivityFolderWorker)mgr.getLoadActivityFolderWorker(node);
        worker.addActivityFolderLoadedListener(this);
        worker.start();
      }
      else if (type.equals("DISCOGW"))
      {
        LoadDiscoObjectsFolderWorker worker = (LoadDiscoObjectsFolderWorker)mgr.getDiscoObjectsFolderWorker(node);
        worker.addDiscoObjectsFolderLoadedListener(this);
        worker.start();
      }
      else
        setViewer(new FolderViewer(type));
      return;
    }

    // Every node that is not a folder is treated as a leaf; the cast assumes that NodeData has
    // only these two kinds.
    LeafNodeData lnd = (LeafNodeData)nd;
    // Tables and views are tested first, then activities, then the TASKS node, then models and
    // results. Anything else shows a panel with just its name.
    if (lnd.isSchemaObject())
    {
      LoadSchemaObjectDetailWorker worker =
        (LoadSchemaObjectDetailWorker)mgr.getLoadSchemaObjectDetailWorker(node, tabIndex);
      worker.addSchemaObjectDetailLoadedListener(this);
      worker.start();
    }
    else if (lnd.isActivityObject())
    {
      LoadActivityDetailWorker worker = (LoadActivityDetailWorker)mgr.getActivityDetailWorker(node, tabIndex);
      worker.addActivityDetailLoadedListener(this);
      worker.start();
    }
    else if (type.equals("TASKS"))
    {
      JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
      // The pending task name is handed over once and cleared, so the next plain selection of
      // TASKS does not jump to the same task again.
      TaskListPanel tasks = new TaskListPanel(split, m_findTaskName);
      m_findTaskName = null;
      split.setTopComponent(tasks);
      // the detail of the task selected comes below; until then the pane says none is selected
      split.setBottomComponent(new EmptySelectionPanel(DM4JResourceUtilities.getUIString("COMMON_NO_ITEM_SELECTED")));
      split.setResizeWeight(0.5);
      setViewer(split);
    }
    else if (lnd.isMiningObject())
    {
      LoadObjectDetailWorker worker = (LoadObjectDetailWorker)mgr.getLoadObjectDetailWorker(node, tabIndex);
      worker.addObjectDetailLoadedListener(this);
      worker.start();
    }
    else
      setViewer(new EmptySelectionPanel(lnd.getName()));
  }

  /**
   * @return true if the tree node is the one selected
   */
  private boolean isSelected(DefaultMutableTreeNode node)
  {
    TreePath path = m_navigatorTree.getSelectionPath();
    // True only for a single selection whose last node is this very node (identity, not equality).
    // A worker result that arrives after the user has moved on is therefore dropped.
    return path != null && path.getLastPathComponent() == node &&
           m_navigatorTree.getSelectionCount() == 1;
  }

  public void folderLoaded(EventObject event)
  {
    // The worker's event source is a list: index 0 holds the tree node it loaded, index 1 the
    // viewer, or a value that is not a Component when loading failed.
    ArrayList list = (ArrayList)event.getSource();
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)list.get(0);
    // Stale results are dropped without changing the viewer that is shown now.
    if (!isSelected(node))
      return;
    Object viewer = list.get(1);
    if (viewer instanceof Component)
      setViewer((Component)viewer);
    else
      setViewer(new EmptySelectionPanel(DM4JResourceUtilities.getUIString("TREE_LOAD_FAILED")));
  }

  public void schemaObjectDetailLoaded(EventObject event)
  {
    // Table, view and activity workers send the same node and viewer list as folder workers, so
    // they share one handler.
    folderLoaded(event);
  }

  public void activityDetailLoaded(EventObject event)
  {
    folderLoaded(event);
  }

  /**
   * Shows the viewer of the model or result loaded; list holds the node, the tab index and the
   * mining connection the object was read with.
   */
  public void objectDetailLoaded(EventObject event)
  {
    ArrayList list = (ArrayList)event.getSource();
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)list.get(0);
    // The tab index travels with the event, so the viewer opens on the tab that was asked for when
    // the worker was created.
    int tabIndex = ((Integer)list.get(1)).intValue();
    javax.datamining.resource.Connection connection =
      (javax.datamining.resource.Connection)list.get(2);
    LeafNodeData lnd = (LeafNodeData)node.getUserObject();
    MiningObject mo = lnd.getOdmObject();
    // The connection opened for this load is closed when the result is stale or no mining object
    // could be read. The load-failed panel is shown only in the second case, while the node is
    // still selected.
    if (!isSelected(node) || mo == null)
    {
      closeConnection(connection);
      if (isSelected(node))
        setViewer(new EmptySelectionPanel(DM4JResourceUtilities.getUIString("TREE_LOAD_FAILED")));
      return;
    }
    Component viewer = null;
    boolean ownsConnection = true;
    // Model types keep ownsConnection true: the viewer takes over the connection. Result types set
    // it to false first, and only the classification test metrics viewer sets it back to true.
    try
    {
      String type = lnd.getNodeType();
      if (type.equals("DT_MODEL"))
        viewer = new DecisionTreeModelViewer(lnd, connection, tabIndex);
      else if (type.equals("ABN_MODEL") || type.equals("NB_MODEL") ||
               type.equals("SVM_CLASSIFICATION_MODEL") || type.equals("SVM_ONE_CLASS_MODEL"))
        viewer = new ClassificationModelViewer(lnd, connection, tabIndex);
      else if (type.equals("SVM_REGRESSION_MODEL"))
        viewer = new RegressionModelViewer(lnd, connection, tabIndex);
      else if (type.equals("CLUSTERING_KMEANS_MODEL") || type.equals("CLUSTERING_OCLUSTER_MODEL"))
        viewer = new ClusteringModelViewer(this, lnd, connection, tabIndex);
      else if (type.equals("ASSOCIATION_RULES_MODEL"))
        viewer = new AssociationModelViewer(lnd, connection, tabIndex);
      else if (type.equals("ATTRIBUTE_IMPORTANCE_MODEL"))
        viewer = new AttributeImportanceViewer(lnd, connection, tabIndex);
      else if (type.equals("NMF_MODEL"))
        viewer = new FeatureExtractionModelViewer(lnd, connection, tabIndex);
      else
      {
        // result viewers read their data with connections of their own
        ownsConnection = false;
        // Both test types choose their viewer by the class of the loaded mining object.
        // Classification metrics get the connection; any other metrics get the regression viewer,
        // built from the node alone.
        if (type.equals("TEST_METRIC_RESULT") || type.equals("TEST_RESULT"))
        {
          if (mo instanceof ClassificationTestMetrics)
          {
            viewer = new ClassificationTestMetricsViewer(lnd, connection, tabIndex);
            ownsConnection = true;
          }
          else
            viewer = new RegressionTestMetricsViewer(lnd);
        }
        else if (type.equals("APPLY_RESULT"))
          viewer = new ApplyResultViewer(lnd);
        else if (type.equals("RESIDUAL_PLOT_RESULT"))
          viewer = new ResidualPlotResultViewer(lnd);
        else if (type.equals("PREDICT_RESULT"))
          viewer = new PredictResultViewer(lnd);
        else if (type.equals("EXPLAIN_RESULT"))
          viewer = new ExplainResultViewer(lnd);
      }
    }
    catch (Exception e)
    {
      // A viewer constructor that throws is treated like an unknown type; the code below closes
      // the connection and shows the load-failed panel.
      e.printStackTrace();
      viewer = null;
    }
    // An unknown node type leaves viewer null and ends here as well, so the connection is never
    // left open.
    if (viewer == null)
    {
      closeConnection(connection);
      setViewer(new EmptySelectionPanel(DM4JResourceUtilities.getUIString("TREE_LOAD_FAILED")));
      return;
    }
    // This setViewer call first closes any connection still held for the previous result viewer.
    // Only after that is this result's connection stored, so the old one is never overwritten
    // while open.
    setViewer(viewer);
    // a model viewer closes its connection when it is removed; any other is closed here later
    if (!ownsConnection)
      m_viewerConnection = connection;
  }

  private static void closeConnection(javax.datamining.resource.Connection connection)
  {
    // Both overloads accept null and only print failures, so they are safe to call in finally
    // blocks whether or not the connection was opened.
    if (connection == null)
      return;
    try
    {
      connection.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private static void closeConnection(Connection connection)
  {
    if (connection == null)
      return;
    try
    {
      connection.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Puts a viewer in the viewer pane; tables are shown in a scroll pane.
   */
  private void setViewer(Component viewer)
  {
    // Replacing a result viewer releases the mining connection kept for it. Because every viewer
    // change comes through here, at most one such connection is open at a time.
    if (m_viewerConnection != null)
    {
      closeConnection(m_viewerConnection);
      m_viewerConnection = null;
    }
    m_viewerComponent = viewer;
    m_viewerPane.removeAll();
    Component shown = viewer;
    // Folder lists and tables get a scroll pane; other viewers are added directly and handle their
    // own scrolling.
    if (viewer instanceof ListFolderViewer || viewer instanceof javax.swing.JTable)
      shown = new JScrollPane(viewer);
    m_viewerPane.add(shown, BorderLayout.CENTER);
    // The pane is already showing, so after removeAll and add it must be laid out and painted
    // again for the new viewer to appear.
    m_viewerPane.revalidate();
    m_viewerPane.repaint();
  }

  /**
   * @return the viewer shown in the viewer pane
   */
  public Component getViewerComponent()
  {
    return m_viewerComponent;
  }

  /**
   * @return the table of the running server tasks
   */
  public ActiveTasksTable getActiveTasksTable()
  {
    return m_activeTasksTable;
  }

  /**
   * Shows the monitor of the running activities, after an activity was started.
   *
   * @param taskName the name of the activity task
   * @param showTasks whether the server tasks tab is shown rather than the activities tab
   * @param collapseViewer whether the monitor takes the whole right side
   */
  public void showRunningTask(String taskName, boolean showTasks, boolean collapseViewer)
  {
    // Tab 1 is the tasks tab, the second tab added in jbInit; tab 0 is activities.
    m_monitorTabs.setSelectedIndex(showTasks ? 1 : 0);
    // Location 0 hides the viewer completely. Otherwise the divider is moved only when the monitor
    // is nearly hidden. For example, with height 600 and divider size 10, a location of 585 is at
    // least 580, so it is reset to 70% of the height.
    if (collapseViewer)
      m_rightSplit.setDividerLocation(0);
    else if (m_rightSplit.getDividerLocation() >= m_rightSplit.getHeight() - m_rightSplit.getDividerSize() - 10)
      m_rightSplit.setDividerLocation(0.7);
    if (showTasks && taskName != null)
      m_activeTasksTable.findTask(taskName);
  }

  //===========================
  // Finding nodes
  //===========================

  /**
   * Selects the node of an object in the navigator, reading folders as needed.
   *
   * @param type the node type, for example "NB_MODEL", "CLASSIFICATION_ACTIVITY" or "TASKS"
   * @param name the object name; for "TASKS" the task to show
   */
  public void findComponent(String type, String name)
  {
    findComponent(type, name, true);
  }

  /**
   * Selects the node of an object in the navigator. A node already in the tree is selected at
   * once; otherwise the folders are read in the background and the node is selected when found.
   *
   * @param type the node type
   * @param name the object name
   * @param saveNavigation whether the selection is added to the navigation history
   * @return true if the node was in the tree and is selected now
   */
  public boolean findComponent(String type, String name, boolean saveNavigation)
  {
    // Searching for TASKS also stores the task that its viewer should seek. showViewerFor uses the
    // stored name once and clears it; a failed search clears it too.
    if (type == null)
      return false;
    if (type.equals("TASKS"))
      m_findTaskName = (name == null || name.length() == 0) ? null : name;
    try
    {
      // First a search of the nodes already in the tree model. When found, nodeFound runs at once
      // on this thread with the path as its event source, so both ways end in the same selection
      // code.
      TreePath path = FolderNodeData.findComponent(m_navigatorTree.getTreeModel(), type, name, false);
      if (path != null)
      {
        // The ignore entry has no schema and matches by type and name, so the selection it
        // triggers is left out of the history by recordHistory.
        if (!saveNavigation)
          addIgnoreNavigationHistory(null, name, type);
        nodeFound(new EventObject(path));
        return true;
      }
    }
    catch (Exception e)
    {
      // A failing quick search is only printed; the background search below still runs.
      e.printStackTrace();
    }
    // The background worker reads folders as needed and reports through nodeFound, which also
    // restores the cursor set here. The return value false only means the node was not selected
    // yet.
    FindTreeNodeWorker worker = (FindTreeNodeWorker)WorkerThreadManager.getInstance().
      getFindTreeNodeWorker(m_navigatorTree.getTreeModel(), type, name, saveNavigation);
    worker.addNodeFoundListener(this);
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    worker.start();
    return false;
  }

  /**
   * Selects the node of a table or view in the navigator, reading folders as needed.
   *
   * @param schema the schema
   * @param name the table or view
   * @param type "TABLE" or "VIEW"
   */
  public void findSchemaObject(String schema, String name, String type)
  {
    startSchemaSearch(schema, type, name, true);
  }

  /**
   * Selects the tables or views folder of a schema in the navigator.
   *
   * @param type "TABLES_SCHEMA" or "VIEWS_SCHEMA"
   * @param schema the schema
   * @param saveNavigation whether the selection is added to the navigation history
   */
  public void findTableViewComponent(String type, String schema, boolean saveNavigation)
  {
    startSchemaSearch(schema, type, null, saveNavigation);
  }

  private void startSchemaSearch(String schema, String type, String name, boolean saveNavigation)
  {
    // The worker is given the navigation flag as well. nodeFound resets the wait cursor whether
    // the node was found or not.
    FindSchemaNodeWorker worker = (FindSchemaNodeWorker)WorkerThreadManager.getInstance().
      getFindSchemaNodeWorker(m_navigatorTree.getTreeModel(), schema, type, name, saveNavigation);
    worker.addSchemaNodeFoundListener(this);
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    worker.start();
  }

  /**
   * Called when a search of the navigator has ended: selects the node found, or tells the user
   * that it was not found.
   */
  public void nodeFound(EventObject event)
  {
    setCursor(Cursor.getDefaultCursor());
    // The event source is a TreePath on success. Anything else, including a null event, is
    // reported as not found, with the node name taken from a FindTreeNodeException when there is
    // one.
    Object result = (event == null) ? null : event.getSource();
    if (result instanceof TreePath)
    {
      TreePath path = (TreePath)result;
      // The parent is expanded so the node can be scrolled to and seen.
      m_navigatorTree.expandPath(path.getParentPath());
      m_navigatorTree.scrollPathToVisible(path);
      // Setting the same single selection again would not fire valueChanged. The viewer is
      // therefore shown directly, and any ignore entries meant for that selection are removed here
      // so they cannot swallow a later history entry.
      if (path.equals(m_navigatorTree.getSelectionPath()) && m_navigatorTree.getSelectionCount() == 1)
      {
        // selecting the same node again shows its viewer again, e.g. another task of TASKS
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        NodeData nd = (NodeData)node.getUserObject();
        // Runs backwards so that removing an entry does not shift the entries not yet checked.
        for (int i = m_ignoreHistory.size() - 1; i >= 0; i--)
          if (matches((NavigationAction)m_ignoreHistory.get(i), nd))
            m_ignoreHistory.remove(i);
        showViewerFor(node, 0);
      }
      else
        m_navigatorTree.setSelectionPath(path);
    }
    else
    {
      m_findTaskName = null;
      String name = (result instanceof FindTreeNodeException) ?
                    ((FindTreeNodeException)result).getNodeName() : null;
      JOptionPane.showMessageDialog(this,
                                    MessageFormat.format(DM4JResourceUtilities.getUIString("TREE_OBJECT_NOT_FOUND"),
                                                         new Object[] { (name == null) ? "" : name }),
                                    DM4JVersion.getFullBrowserName(), JOptionPane.WARNING_MESSAGE);
    }
  }

  //===========================
  // Navigation history
  //===========================

  /**
   * The next selection of the node named is not added to the navigation history; used when
   * the history itself selects a node.
   */
  public void addIgnoreNavigationHistory(String schemaName, String name, String type)
  {
    // Entries pile up until a matching selection uses them. A null or empty name matches any node
    // of that type, and a null schema matches any schema.
    m_ignoreHistory.add(new NavigationAction(schemaName, name, type));
  }

  private void recordHistory(NodeData nd)
  {
    // The first ignore entry that matches is used up and nothing is recorded. This covers
    // selections made by navigate, whose entry must not be moved.
    for (int i = 0; i < m_ignoreHistory.size(); i++)
    {
      NavigationAction a = (NavigationAction)m_ignoreHistory.get(i);
      if (matches(a, nd))
      {
        m_ignoreHistory.remove(i);
        updateNavigationButtons();
        return;
      }
    }
    // Selecting the node that is already current adds no duplicate entry.
    if (m_historyIndex >= 0 && matches((NavigationAction)m_history.get(m_historyIndex), nd))
      return;
    // A new selection after going back drops the forward entries. For example, history [A,B,C] at
    // index 0 plus selecting D becomes [A,D] at index 1.
    while (m_history.size() > m_historyIndex + 1)
      m_history.remove(m_history.size() - 1);
    m_history.add(new NavigationAction(nd.getSchemaName(), nd.getName(), nd.getNodeType()));
    m_historyIndex = m_history.size() - 1;
    updateNavigationButtons();
  }

  private static boolean matches(NavigationAction a, NodeData nd)
  {
    // Type must match exactly. An empty or null name in the action matches every name, so an
    // action of type TASKS with an empty name matches the TASKS node whatever its name is.
    if (!nd.getNodeType().equals(a.getType()))
      return false;
    if (a.getName() != null && a.getName().length() > 0 && !a.getName().equals(nd.getName()))
      return false;
    return a.getSchemaName() == null || nd.getSchemaName() == null ||
           a.getSchemaName().equals(nd.getSchemaName());
  }

  /**
   * Goes back (-1) or forward (1) in the navigation history.
   */
  private void navigate(int step)
  {
    // Out of range or a busy frame makes this do nothing. Otherwise the index moves before the
    // search, so the buttons already reflect the target even while the worker still looks for the
    // node.
    int index = m_historyIndex + step;
    if (index < 0 || index >= m_history.size() || !checkUIState(UI_READY))
      return;
    m_historyIndex = index;
    updateNavigationButtons();
    NavigationAction a = (NavigationAction)m_history.get(index);
    String type = a.getType();
    // Tables, views and their folders are searched by schema; every other type goes through
    // findComponent without a schema. All searches pass false so the selection is not recorded
    // again.
    if (type.equals("TABLE") || type.equals("VIEW"))
      startSchemaSearch(a.getSchemaName(), type, a.getName(), false);
    else if (type.equals("TABLES_SCHEMA") || type.equals("VIEWS_SCHEMA"))
      startSchemaSearch(a.getSchemaName(), type, null, false);
    else
      findComponent(type, a.getName(), false);
  }

  private void updateNavigationButtons()
  {
    // Back needs an entry before the current one and forward an entry after it; with one entry
    // (index 0, size 1) both are disabled.
    m_backButton.setEnabled(m_historyIndex > 0);
    m_forwardButton.setEnabled(m_historyIndex < m_history.size() - 1);
  }

  //===========================
  // Refresh and delete
  //===========================

  private void fileRefresh_ActionPerformed()
  {
    if (!checkUIState(UI_READY))
      return;
    // The selection is saved before the tree is reloaded and restored in objectsRefreshed, since
    // refreshed nodes may replace the selected ones.
    m_navigatorTree.saveSelectedPaths();
    RefreshObjectsWorker worker = (RefreshObjectsWorker)WorkerThreadManager.getInstance().
      getRefreshObjectsWorker(m_navigatorTree.getTreeModel());
    worker.addRefreshedListener(this);
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    worker.start();
  }

  public void objectsRefreshed(EventObject event)
  {
    setCursor(Cursor.getDefaultCursor());
    // After the selection is restored, the viewer is reloaded only for a single NodeData
    // selection, so it shows the refreshed object.
    m_navigatorTree.restoreSelectedPaths();
    DefaultMutableTreeNode node = null;
    TreePath path = m_navigatorTree.getSelectionPath();
    if (path != null)
      node = (DefaultMutableTreeNode)path.getLastPathComponent();
    if (node != null && node.getUserObject() instanceof NodeData &&
        m_navigatorTree.getSelectionCount() == 1)
      showViewerFor(node, 0);
  }

  /**
   * @return true if the table or view may be dropped: it belongs to the user's own schema
   */
  public boolean isDeleteAllowed(LeafNodeData node)
  {
    if (node == null || isDisableDesignFeatures())
      return false;
    String schema = node.getSchemaName();
    // Objects without a schema may be deleted; otherwise the schema must equal the connected user
    // exactly, case included.
    return schema == null || schema.equals(DM4JConnectionManager.getUser());
  }

  /**
   * Deletes the objects selected in the navigator, after asking the user.
   */
  public void fileDelete_ActionPerformed(BrowserContext context)
  {
    fileDelete_ActionPerformed(context, null);
  }

  /**
   * Deletes the objects selected in a folder viewer, or in the navigator when the viewer is
   * null, after asking the user. Results may be deleted with their output tables, models with
   * their results, and activities with the model they built.
   */
  public void fileDelete_ActionPerformed(BrowserContext context, ListFolderViewer viewer)
  {
    if (!checkUIState(UI_READY) || isDisableDesignFeatures())
      return;
    // Only the context's leaf decides whether to ask. When deleting from the navigator, the
    // objects actually removed are the current tree selection read further down.
    LeafNodeData lnd = (context == null) ? null : context.getSelectedLeafNode();
    if (lnd == null)
      return;

    String question = DM4JResourceUtilities.getUIString("COMMON_DELETE_OBJECT_QUESTION");
    Boolean cascade = null;
    Boolean output = null;
    // Tables, views and activities get their own question. Models offer cascading to their
    // results, apply-type results offer their output table checked, and activities offer it
    // unchecked. Types with no branch pass null for both options.
    if (lnd.isObjectType("TABLE"))
      question = DM4JResourceUtilities.getUIString("COMMON_DELETE_TABLE_QUESTION");
    else if (lnd.isObjectType("VIEW"))
      question = DM4JResourceUtilities.getUIString("COMMON_DELETE_VIEW_QUESTION");
    else if (lnd.isModel())
      cascade = Boolean.FALSE;
    else if (lnd.isObjectType("APPLY_RESULT") || lnd.isObjectType("RESIDUAL_PLOT_RESULT") ||
             lnd.isObjectType("PREDICT_RESULT") || lnd.isObjectType("EXPLAIN_RESULT"))
      output = Boolean.TRUE;
    else if (lnd.isActivityObject())
    {
      question = DM4JResourceUtilities.getUIString("COMMON_DELETE_ACTIVITY_QUESTION");
      output = Boolean.FALSE;
    }

    boolean cascadeDelete;
    boolean deleteOutput;
    try
    {
      DeleteObjectDialogPanel panel = new DeleteObjectDialogPanel(question, cascade, output);
      DM4JSimpleDialog dialog = new DM4JSimpleDialog(this, panel,
                                                     DM4JResourceUtilities.getUIString("DELETE_OBJECT_TITLE"),
                                                     "DELETE_OBJECT_DLG");
      dialog.setSize(400, 220);
      dialog.setVisible(true);
      // A cancel, or a panel that cannot be built, ends the delete without change.
      if (!dialog.isOk())
        return;
      cascadeDelete = panel.cascadeDelete();
      deleteOutput = panel.deleteOutput();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }

    if (viewer != null)
    {
      // A folder viewer deletes its own selected rows with the answers given here; the navigator
      // path below is skipped.
      viewer.doDelete(cascadeDelete, deleteOutput, viewer);
      return;
    }

    TreePath[] paths = m_navigatorTree.getSelectionPaths();
    if (paths == null)
      return;
    final Vector nodes = new Vector();
    boolean running = false;
    for (int i = 0; i < paths.length; i++)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
      if (!(node.getUserObject() instanceof LeafNodeData))
        continue;
      LeafNodeData nd = (LeafNodeData)node.getUserObject();
      // Activities with a running task are left out and reported once after the loop. The other
      // selected objects are still deleted.
      if (nd.isActivityObject())
      {
        ActivityTask task = ActivityTaskManager.getInstance().getTask(nd.getName());
        if (task != null && task.getIsRunning())
        {
          running = true;
          continue;
        }
      }
      nodes.add(node);
    }
    if (running)
      JOptionPane.showMessageDialog(this, DM4JResourceUtilities.getUIString("ERROR_DELETE_RUNNING_ACTIVITY"),
                                    DM4JVersion.getFullBrowserName(), JOptionPane.WARNING_MESSAGE);
    if (nodes.isEmpty())
      return;

    // Kept so the listener can tell whether the worker removed fewer objects than were sent. For
    // example, 3 sent and 2 removed gives the message with 2 and 1.
    final int requested = nodes.size();
    m_navigatorTree.saveSelectedPaths();
    RemoveObjectsWorker worker = (RemoveObjectsWorker)WorkerThreadManager.getInstance().
      getRemoveObjectsWorker(nodes, cascadeDelete, deleteOutput);
    // The navigator tree is registered before the frame's listener, so its nodes are removed
    // before the frame redraws the viewer for the new selection.
    worker.addRemovedListener(m_navigatorTree);
    worker.addRemovedListener(new ObjectsRemovedListener()
      {
        public void objectsRemoved(EventObject e)
        {
          Vector removed = (Vector)e.getSource();
          int done = (removed == null) ? 0 : removed.size();
          removeUIState(UI_DELETING);
          setCursor(Cursor.getDefaultCursor());
          if (done < requested)
          {
            String msg = MessageFormat.format(DM4JResourceUtilities.getUIString("ERROR_DELETE_NOT_ALL"),
                                              new Object[] { "" + done, "" + (requested - done) });
            JOptionPane.showMessageDialog(BrowserFrame.this, msg, DM4JVersion.getFullBrowserName(),
                                          JOptionPane.ERROR_MESSAGE);
          }
          // Called with null because valueChanged reads the selection itself; this shows whatever
          // remains selected after the nodes are gone.
          valueChanged(null);
        }
      });
    // The deleting bit is set before the worker starts, so other actions are blocked for the whole
    // run; the listener above clears it.
    setUIState(UI_DELETING);
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    worker.start();
  }

  //===========================
  // Transformation wizards
  //===========================

  /**
   * Runs a transformation wizard on a database connection opened for it and closed after it.
   */
  private abstract class TransformLaunch
  {
    /**
     * Subclasses build the wizard inside this method. The connection is closed as soon as it
     * returns, so a wizard that still needed the connection afterwards would find it closed.
     */
    abstract void launch(BrowserContext context, Connection connection) throws Exception;

    void run(BrowserContext context)
    {
      // With design features off nothing runs, whatever path called the launcher.
      if (isDisableDesignFeatures())
        return;
      Connection connection = null;
      try
      {
        connection = DM4JConnectionManager.getDbConnection();
        launch(context, connection);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // A failure to open the connection or to build the wizard is shown to the user; finally
        // closes the connection either way.
        DialogUtilities.createSystemErrorDialog(BrowserFrame.this, e);
      }
      finally
      {
        closeConnection(connection);
      }
    }
  }

  public void transformAggregate_ActionPerformed(BrowserContext context)
  {
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        new AggregateWizard(new AggregateState(c, conn), false);
      }
    }.run(context);
  }

  public void transformComputeField_ActionPerformed(BrowserContext context)
  {
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        new ComputeFieldWizard(new ComputeFieldState(c, conn), false);
      }
    }.run(context);
  }

  public void transformDiscretize_ActionPerformed(BrowserContext context)
  {
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        new DiscretizeWizard(new DiscretizeState(c, conn), false);
      }
    }.run(context);
  }

  public void transformFilter2d_ActionPerformed(BrowserContext context)
  {
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        new Filter2DWizard(new Filter2DState(c, conn), false);
      }
    }.run(context);
  }

  public void transformFilterTxn_ActionPerformed(BrowserContext context)
  {
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        new FilterXnlWizard(new FilterXnlState(c, conn), false);
      }
    }.run(context);
  }

  public void transformMissingValues_ActionPerformed(BrowserContext context)
  {
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        new MissingValuesWizard(new MissingValuesState(c, conn), false);
      }
    }.run(context);
  }

  public void transformNormalize_ActionPerformed(BrowserContext context)
  {
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        // The third argument chooses normalize (true) over the numeric transformations (false),
        // which share the same wizard.
        new NormalizeWizard(new NormalizeState(c, conn, true), false);
      }
    }.run(context);
  }

  /**
   * The numeric transformations (log, exponent, square root) share the normalize wizard.
   */
  public void transformNumeric_ActionPerformed(BrowserContext context)
  {
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        new NormalizeWizard(new NormalizeState(c, conn, false), false);
      }
    }.run(context);
  }

  public void outlierTreatment_ActionPerformed(BrowserContext context)
  {
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        new OutlierWizard(new OutlierDiscretizeState(c, conn), true);
      }
    }.run(context);
  }

  public void transformRecode_ActionPerformed(BrowserContext context)
  {
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        new RecodeWizard(new RecodeWizardState(c, conn), false);
      }
    }.run(context);
  }

  public void transformSample_ActionPerformed(BrowserContext context)
  {
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        new SampleWizard(new SampleState(c, conn), false);
      }
    }.run(context);
  }

  public void transformStratified_ActionPerformed(BrowserContext context)
  {
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        new StratifiedWizard(new StratifiedState(c, conn), false);
      }
    }.run(context);
  }

  public void transformSplit_ActionPerformed(BrowserContext context)
  {
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        new SplitWizard(new SplitState(c, conn), false);
      }
    }.run(context);
  }

  /**
   * Asks which text transformation to run: the mining API's, or the workbench's own through a
   * text index, and runs its wizard.
   */
  public void transformText_ActionPerformed(BrowserContext context)
  {
    final TextChooserDialogPanel panel;
    try
    {
      // The chooser panel is final so the launcher below can read the user's choice inside launch.
      panel = new TextChooserDialogPanel(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
    DM4JSimpleDialog dialog = new DM4JSimpleDialog(this, panel,
                                                   DM4JResourceUtilities.getUIString("TEXT_CHOOSER_TITLE"),
                                                   "TEXT_CHOOSER_DLG");
    dialog.setSize(400, 220);
    dialog.setVisible(true);
    // A cancel ends here, before any connection is opened.
    if (!dialog.isOk())
      return;
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        if (panel.getUseJDMTextTransformation())
          new TextWizard(new TextState(c, conn), true);
        else
          new ODMrTextWizard(new ODMrTextState(c, conn), true);
      }
    }.run(context);
  }

  /**
   * Imports a delimited text file into a new or an existing table; the database's bulk loader,
   * whose path is a preference, loads the rows.
   */
  public void dataFileImport_ActionPerformed(BrowserContext context)
  {
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        // Uses the same launcher as the transformations, so the import wizard gets a database
        // connection that is closed when its constructor returns.
        new FileImportWizard(new FileImportState(c, conn));
      }
    }.run(context);
  }

  //===========================
  // Data actions
  //===========================

  /**
   * Opens the query builder, which saves the query it builds as a view of the user's schema. It
   * has a mining connection of its own and closes it when it closes.
   */
  public void dataCreateView_ActionPerformed(BrowserContext context)
  {
    if (isDisableDesignFeatures())
      return;
    javax.datamining.resource.Connection connection = null;
    try
    {
      connection = DM4JConnectionManager.getConnection();
      // On success the connection is not closed here; it stays with the query builder.
      DM4JQueryBuilder builder = new DM4JQueryBuilder((OraConnection)connection);
      builder.setLocationRelativeTo(this);
      builder.setVisible(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // The connection is closed only on failure, because on success the builder still holds it.
      closeConnection(connection);
      DialogUtilities.createSystemErrorDialog(this, e);
    }
  }

  /**
   * Runs a mining wizard on a mining connection opened for it and closed after it.
   */
  private abstract class MiningLaunch
  {
    abstract void launch(BrowserContext context, javax.datamining.resource.Connection connection)
      throws Exception;

    void run(BrowserContext context)
    {
      if (isDisableDesignFeatures())
        return;
      javax.datamining.resource.Connection connection = null;
      try
      {
        // Same scheme as TransformLaunch, but with a mining API connection, which the predict and
        // explain wizards require.
        connection = DM4JConnectionManager.getConnection();
        launch(context, connection);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        DialogUtilities.createSystemErrorDialog(BrowserFrame.this, e);
      }
      finally
      {
        closeConnection(connection);
      }
    }
  }

  public void dataPredict_ActionPerformed(BrowserContext context)
  {
    new MiningLaunch()
    {
      void launch(BrowserContext c, javax.datamining.resource.Connection conn) throws Exception
      {
        new PredictWizard(new PredictState(c, conn, false), true, false);
      }
    }.run(context);
  }

  public void dataExplain_ActionPerformed(BrowserContext context)
  {
    new MiningLaunch()
    {
      void launch(BrowserContext c, javax.datamining.resource.Connection conn) throws Exception
      {
        new ExplainWizard(new ExplainState(c, conn, false), true, false);
      }
    }.run(context);
  }

  /**
   * Shows the summary statistics of the columns of the selected table or view.
   */
  public void dataSummary2D_ActionPerformed(BrowserContext context)
  {
    showDataSummary(context, false);
  }

  /**
   * Shows the summary statistics of a table or view in multiple record (transactional) format.
   */
  public void dataSummaryTxn_ActionPerformed(BrowserContext context)
  {
    showDataSummary(context, true);
  }

  private void showDataSummary(BrowserContext context, boolean transactional)
  {
    // The result holds the schema at index 0 and the table or view name at index 1; null means the
    // user cancelled or the chooser failed.
    String[] source = chooseDataSource(context, DataChooserDialogPanel.TABLES_AND_VIEWS);
    if (source == null)
      return;
    try
    {
      DataSummarizationCommonViewer viewer =
        new DataSummarizationCommonViewer(source[0], source[1], transactional);
      viewer.setVisible(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      DialogUtilities.createSystemErrorDialog(this, e);
    }
  }

  /**
   * @return the schema and name of the table or view the context names, or that the user
   * chooses when it names none; null on cancel
   */
  private String[] chooseDataSource(BrowserContext context, int sourceType)
  {
    // A table or view selected in the context is used directly without asking. The chooser opens
    // on the connected user's schema only when the context names none.
    if (context != null && context.getDataSourceName() != null)
      return new String[] { context.getSchemaName(), context.getDataSourceName() };
    try
    {
      DataChooserDialogPanel panel = new DataChooserDialogPanel(DM4JConnectionManager.getUser(), null,
                                                                sourceType);
      DataChooserDialog dialog = new DataChooserDialog(this, panel,
                                                       DM4JResourceUtilities.getUIString("DATA_CHOOSER_TITLE"),
                                                       "DATA_CHOOSER_DLG");
      dialog.setVisible(true);
      if (!dialog.isOk())
        return null;
      return new String[] { panel.getSchemaName(), panel.getTableName() };
    }
    catch (Exception e)
    {
      e.printStackTrace();
      DialogUtilities.createSystemErrorDialog(this, e);
      return null;
    }
  }

  /**
   * Creates a table from the selected view, under a name the user gives.
   */
  public void dataCreateTable_ActionPerformed(BrowserContext context)
  {
    copyToTable(context, "CREATE_TABLE_TITLE");
  }

  /**
   * Copies the selected table into a new table, under a name the user gives.
   */
  public void dataCopyTable_ActionPerformed(BrowserContext context)
  {
    copyToTable(context, "COPY_TABLE_TITLE");
  }

  private void copyToTable(BrowserContext context, String titleKey)
  {
    // Needs design features and a table or view in the context. Without one the call does nothing
    // instead of opening a chooser.
    if (isDisableDesignFeatures() || context == null || context.getDataSourceName() == null)
      return;
    final String schema = context.getSchemaName();
    final String table = context.getDataSourceName();
    try
    {
      final CopyTableDialogPanel panel = new CopyTableDialogPanel(schema, table);
      CopyTableDialog dialog = new CopyTableDialog(this, panel,
                                                   DM4JResourceUtilities.getUIString(titleKey),
                                                   "COPY_TABLE_DLG");
      dialog.setVisible(true);
      if (!dialog.isOk())
        return;
      final String newTable = panel.getOutputTableName();
      // A Runnable cannot throw a checked exception, so the copy stores its failure here. It is
      // thrown again on this thread after waitUntilDone, and then reaches the error dialog below.
      final Exception[] error = new Exception[1];
      Runnable task = new Runnable()
        {
          public void run()
          {
            Connection conn = null;
            try
            {
              conn = DM4JConnectionManager.getDbConnection();
              // The new table always goes to the connected user's schema, whatever schema the
              // source is in.
              DatabaseMetadata.createTableAs(conn, schema, table, DM4JConnectionManager.getUser(), newTable);
            }
            catch (Exception e)
            {
              error[0] = e;
            }
            finally
            {
              closeConnection(conn);
            }
          }
        };
      ProgressBar progress = new ProgressBar(this, DM4JResourceUtilities.getUIString(titleKey), task, false);
      progress.start(DM4JResourceUtilities.getUIString("COPY_TABLE_PROGRESS"), newTable);
      progress.waitUntilDone();
      if (error[0] != null)
        throw error[0];
      // After the copy ends, the new table is searched for and selected in the user's schema in
      // the navigator.
      findSchemaObject(DM4JConnectionManager.getUser(), newTable, "TABLE");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      DialogUtilities.createSystemErrorDialog(this, e);
    }
  }

  /**
   * Shows the SQL that defines the selected view.
   */
  public void dataGenSQL_ActionPerformed(BrowserContext context)
  {
    if (context == null || context.getDataSourceName() == null)
      return;
    Connection conn = null;
    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      String sql = DatabaseMetadata.getViewText(conn, context.getSchemaName(), context.getDataSourceName());
      // A view without text shows an empty area rather than failing.
      JTextArea text = new JTextArea(sql == null ? "" : sql);
      text.setEditable(false);
      text.setLineWrap(true);
      text.setWrapStyleWord(true);
      GriddedPanel panel = new GriddedPanel();
      panel.addFilledComponent(new JScrollPane(text), GriddedPanel.TOPLABELITEMINSETS, 0, 0, 1, 1,
                               GridBagConstraints.BOTH);
      DM4JSimpleDialog dialog = new DM4JSimpleDialog(this, panel,
                                                     context.getSchemaName() + "." + context.getDataSourceName(),
                                                     "GEN_SQL_DLG");
      dialog.setCloseDialog();
      dialog.setNoHelp();
      dialog.setSize(550, 400);
      dialog.setVisible(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      DialogUtilities.createSystemErrorDialog(this, e);
    }
    finally
    {
      closeConnection(conn);
    }
  }

  /**
   * Shows the tables and views the selected view is built from.
   */
  public void dataLineage_ActionPerformed(BrowserContext context)
  {
    if (context == null || context.getDataSourceName() == null)
      return;
    LineageViewerFrame frame = new LineageViewerFrame(context.getSchemaName(), context.getDataSourceName());
    // A frame that did not size itself gets 700 by 500, so it never opens with zero size.
    if (frame.getWidth() == 0 || frame.getHeight() == 0)
      frame.setSize(700, 500);
    frame.setLocationRelativeTo(this);
    frame.setVisible(true);
  }

  /**
   * Publishes the selected object to the report gateway.
   *
   * @param context the object
   * @param gatewayObjectType the DGWDialog code of the kind of object
   */
  public void publish_ActionPerformed(BrowserContext context, Integer gatewayObjectType)
  {
    LeafNodeData lnd = (context == null) ? null : context.getSelectedLeafNode();
    if (lnd == null || gatewayObjectType == null)
      return;
    try
    {
      DGWPanel panel = DGWDialog.getDGWPanel(lnd.getName(), gatewayObjectType.intValue(), "DISCOGW_DLG");
      // A null panel means there is nothing to publish for this object, and no dialog is shown.
      if (panel == null)
        return;
      DGWDialog dialog = new DGWDialog(this, panel, DM4JResourceUtilities.getUIString("DGW_DIALOG_TITLE"),
                                       "DISCOGW_DLG", gatewayObjectType.intValue());
      dialog.setVisible(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      DialogUtilities.createSystemErrorDialog(this, e);
    }
  }

  //===========================
  // Activity wizards
  //===========================

  /**
   * Runs the wizard that creates a build activity.
   */
  public void activityBuild_actionPerformed(BrowserContext context)
  {
    // All three activity wizards share one wizard class; the state class passed in decides whether
    // it builds, applies or tests. Each runs through TransformLaunch, so it is blocked when design
    // features are off and gets a database connection.
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        new BuildActivityWizard(new BuildActivityWizardState(c, conn));
      }
    }.run(context);
  }

  /**
   * Runs the wizard that creates an activity applying the model of the build activity selected.
   */
  public void activityApply_actionPerformed(BrowserContext context)
  {
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        new BuildActivityWizard(new ApplyActivityWizardState(c, conn));
      }
    }.run(context);
  }

  /**
   * Runs the wizard that creates an activity testing the model of the build activity selected.
   */
  public void activityTest_actionPerformed(BrowserContext context)
  {
    new TransformLaunch()
    {
      void launch(BrowserContext c, Connection conn) throws Exception
      {
        new BuildActivityWizard(new TestActivityWizardState(c, conn));
      }
    }.run(context);
  }
}
