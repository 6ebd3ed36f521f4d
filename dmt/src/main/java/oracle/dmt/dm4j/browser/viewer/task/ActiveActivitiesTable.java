package oracle.dmt.dm4j.browser.viewer.task;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.task.ActivityTask;
import oracle.dmt.dm4j.activity.task.ActivityTaskManager;
import oracle.dmt.dm4j.browser.BrowserFrame;

/**
 * Table of the current activity tasks, refreshed once a second by a background thread. Column 0 of
 * the real model holds the ActivityTask itself, which the selection and view code cast and rely
 * on.
 */
public class ActiveActivitiesTable extends JTable 
{
  private ActiveActivitiesTableModel _model = null;
  private Thread _monitorThread = null;

  /**
   * Guards model loading and the save and restore of the selection, so a background reload does
   * not swap the task list while selected names are read or reapplied.
   */
  private Object _refreshLock = new Object();

  // Basic constructor
  //
  public ActiveActivitiesTable() 
  {
    // Does not draw horizontal or vertical lines
    setShowHorizontalLines( false );
    setShowVerticalLines( false );
        
    // Set the task model.  Try to make it quick by using a static model.
    setModel( new LoadingTasksModel() );

    // The columns will just occupy what ever space is available.
    setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );

    /////////////////////////////////////////////////////////////////
    // Listener for right click and double click
    //
    class MenuListener extends MouseAdapter 
    {
      public void mouseClicked( MouseEvent e )
      {
        if ( e.getClickCount() == 2 )
        {
          // A double click opens the same view as the View menu item, which does nothing unless
          // exactly one row is selected.
          view_actionPerformed();
        }
      }

      public void mousePressed(MouseEvent e)
      {
        // The popup trigger comes on press on some platforms and on release on others, so both
        // events are checked.
        if (e.isPopupTrigger()) {
          doPopup( e );
        }
      }

      public void mouseReleased(MouseEvent e)
      {
        if (e.isPopupTrigger()) {
          doPopup(e);
        }
      }

      // Handles the right click menu on the given activity object
      //
      private void doPopup( MouseEvent e )
      {
        // First, highlight the row on which we initiated the context
        // menu
        int row = rowAtPoint( e.getPoint() );

        // Then, if the current row is not among the selected...
        if ( ! isRowSelected( row ) )
        {
          // ... make the current row the selectd row for this component
          changeSelection( row, 0, false, false );
        }

        // Finally create and display the new context menu for this
        // task/activity pair.
        JPopupMenu popup = createContextMenu();
        // The popup is rebuilt on every trigger so its enabled items match the selection at that
        // moment.
        popup.show( ActiveActivitiesTable.this, e.getX(), e.getY() );
      }
    }
    addMouseListener( new MenuListener() );    
    /////////////////////////////////////////////////////////////////
  }

  // Starts the tasks monitor once the table is displayed.
  public void addNotify() 
  {
    super.addNotify();
    // The monitor starts every time the table is added to a hierarchy, and removeNotify interrupts
    // it, so a removed and re-added table gets a fresh thread.
    startMonitor();
  }

  // Shut down this monitor.
  public void removeNotify() 
  {
    super.removeNotify();
    if ( null != _monitorThread ) 
    {
      // The thread stops either at the loop check or when sleep throws, whichever sees the
      // interrupt first.
      _monitorThread.interrupt();
    }
  }

  // Refreshes the table once a second until interrupted
  private void startMonitor()
  {
    final ActiveActivitiesTable table = this;
    _monitorThread = new Thread( "ActiveActivitiesMonitor" )
    {
      public void run() 
      {
        while ( ! isInterrupted() ) 
        {
          // Runs on the monitor thread, not the event dispatch thread.
          ActiveActivitiesTable.this.refresh( table );
                
          try 
          {
            sleep( 1000 );
          } 
          catch ( InterruptedException ex ) 
          {
            // The interrupt flag is cleared when sleep throws, so the loop must be left here
            // rather than by rechecking isInterrupted.
            break;
          }
        }
      }
    };
    _monitorThread.start();
  }

  
  public void refresh( ActiveActivitiesTable table )
  {
    // Skips a refresh that was interrupted during shutdown.
    if ( Thread.currentThread().isInterrupted() ) 
      return;

    // The first call builds and installs the model; later calls reload it and keep the selection.
    if ( _model == null )
    {
      // Create a new model.
      _model = new ActiveActivitiesTableModel();

      // Loading the model could be quite slow, so perform it here.
      synchronized (_refreshLock) {
        _model.load();
   
                
        // We are not in the dispatching thread, so we need
        // to add a new task to the event queue.  Tell the table to
        // load the new model.  Loading the new model may then cause
        // it to perform calculations.
        EventQueue.invokeLater(new Runnable() {
                                 public void run() 
                                 {
                                   // The model is swapped in on the event thread only after load
                                   // has filled it, so the table never sees an unloaded model.
                                   table.setModel(_model);

                                   _model.fireTableDataChanged();

                                   // Called again because replacing the model can change the
                                   // header the scroll pane shows.
                                   configureEnclosingScrollPane();
                                 }
                               });
      }
    } 
    else
    {  
      synchronized (_refreshLock)
      {
        // We are not in the dispatching thread, so we need
        // to add a new task to the event queue.
        EventQueue.invokeLater(new Runnable() 
                               {
                                 public void run() 
                                 {
                                   // Make note of selected tasks
                                   final String[] selectedTasks = table.getSelection();

                                   _model.load();

                                   // At the current time, it is not
                                   // possible to know whether or not the
                                   // data has changed, so do an update
                                   // now.
                                   _model.fireTableDataChanged();
                                   // Runs after the data-changed event has cleared the selection,
                                   // and re-selects rows whose names still match.
                                   table.setSelection( selectedTasks );
                                 }
                               });
      }
    }
  }

  // Gets the current selection
  //
  private String[] getSelection()
  {
    // Build the selection list
    synchronized (_refreshLock)
    {
      // First get all rows that are currently selected.
      int[] selectedRows = getSelectedRows();

      String[] result = new String[selectedRows.length];
      for ( int i = 0 ; i < selectedRows.length ; ++i )
      {
        // Assumes the real model is installed; with the placeholder, column 0 holds a string and
        // this cast would fail.
        ActivityTask task = (ActivityTask) getValueAt( selectedRows[i], 0 );
        result[i] = task.getName();
      }

      return result;
    }
  }

  // Sets the current selection.  We expect that the table is not currently in
  // a state where rows are being deleted/added/refreshed.  This method should only be
  // called to set the selection after one of the above refreshes.
  //
  private void setSelection( String[] selection )
  {
    synchronized (_refreshLock)
    {  
      for ( int i = 0 ; i < getRowCount() ; ++i )
      {
        ActivityTask task = (ActivityTask) getValueAt( i, 0 );
        String taskName = task.getName();
      
        for ( int j = 0 ; j < selection.length ; ++j )
        {
          // Matching ignores case, and every row whose name matches any saved name is added to the
          // selection.
          if ( taskName.equalsIgnoreCase( selection[j] ) )
          {
            // The toggle argument set to true adds to the selection rather than replacing it, so
            // several rows can be restored.
            changeSelection( i, 0, true, false );
          }
        }
      }
    }
  }

  // Creates the popup menu for the current item.
  private JPopupMenu createContextMenu()
  {
    JPopupMenu result = new JPopupMenu();

    JMenuItem viewItem = new JMenuItem( DM4JResourceUtilities.getActivityUIString("ACTIVITY_MONITOR_MENU_VIEW"));
    viewItem.addActionListener( new ActionListener()
                                  {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                      view_actionPerformed();
                                    }
                                  });    
    
    JMenuItem removeItem = new JMenuItem( DM4JResourceUtilities.getActivityUIString("ACTIVITY_MONITOR_MENU_REMOVE") );
    removeItem.addActionListener( new ActionListener() 
                                  {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                      delete_actionPerformed();
                                    }
                                  });
    
    JMenuItem stopItem    = new JMenuItem( DM4JResourceUtilities.getActivityUIString("ACTIVITY_MONITOR_MENU_CANCEL") ); 
    stopItem.addActionListener( new ActionListener() 
                                {
                                  public void actionPerformed(ActionEvent e)
                                  {
                                    stop_actionPerformed();
                                  }
                                });

    result.add( viewItem  );
    result.addSeparator();
    result.add( removeItem  );
    result.add( stopItem  );

    int noOfSelectedItems = getSelectedRowCount();

    //
    // Disable appropriate menu items
    //
      
    // View needs exactly one selected item
    if ( noOfSelectedItems != 1 )
    {
      // View opens a single activity, so it is disabled for zero or several selected rows.
      viewItem.setEnabled (false);
    }

    // Remove and Cancel work on any number of selected rows of at least one.
    if ( noOfSelectedItems < 1 )
    {
      removeItem.setEnabled( false );
      stopItem.setEnabled( false );
    }

    return result;
  }

  // View menu handler
  //
  private void view_actionPerformed()
  {
    int[] selectedRows = getSelectedRows();
    // Test for multiple selection.
    if ( selectedRows.length != 1 )
      return;

    // Find the activity this item applies to.
    ActivityTask task = (ActivityTask) getValueAt( getSelectedRow(), 0 );
    AbstractActivity activity = task.getActivity();
    oracle.dmt.dm4j.activity.ActivityType activityType = activity.getType();
    String activityName = activity.getName();
    // The activity type is mapped to an item type so the navigator can find the component by type
    // and name.
    String itemType = ActivityUtils.mapActivityTypeToItemType( activityType );

    // Open a view of it in navigator.
    BrowserFrame mainFrame = BrowserFrame.getMainFrame();
    mainFrame.findComponent( itemType, activityName, true );
  }

  // Placeholder model shown while the tasks are being loaded
  //
  class LoadingTasksModel extends AbstractTableModel 
  {
    private String[] columnNames = 
    { 
      DM4JResourceUtilities.getActivityUIString("TASK_DELETING_TASKS")
    };

    private String[] _data = 
    {    
      DM4JResourceUtilities.getUIString("COMMON_LOADING") 
    };

    public int getColumnCount() 
    {
      return columnNames.length;
    }

    public int getRowCount() 
    {
      return _data.length;
    }

    public String getColumnName( int column ) 
    {
      return columnNames[column];
    }

    public Object getValueAt( int row, int column ) 
    {
      Object columnValue = null;

      switch ( column ) 
      {
        case 0:
        {
          // Only one row exists, so row is always 0 here.
          columnValue = _data[row];
          break;
        }
        case 1:
        {
          columnValue = "";
          break;
        }
        default: 
        {
          columnValue = DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE");
        }
      }
      return columnValue;
    }
  }

  // Stop menu handler 
  //
  private void stop_actionPerformed()
  {
    String[] taskNames = getSelection();
    BrowserFrame mainFrame = BrowserFrame.getMainFrame();
    if ( taskNames.length == 0 )
    {
      // Display a dialog box
      JOptionPane.showOptionDialog(mainFrame,
                                   DM4JResourceUtilities.getUIString("TASK_STOP_WARNING"),
                                   DM4JResourceUtilities.getUIString("WARNING"),
                                   JOptionPane.DEFAULT_OPTION,
                                   JOptionPane.WARNING_MESSAGE,
                                   null, null, null);
      return;
    }

    // Display a confirmation dialog
    int result = JOptionPane.showConfirmDialog(mainFrame,
                                               DM4JResourceUtilities.getActivityUIString("ACTIVITY_MONITOR_CANCEL_CONFIRM"),
                                               DM4JResourceUtilities.getUIString("WARNING"),
                                               JOptionPane.YES_NO_OPTION,
                                               JOptionPane.QUESTION_MESSAGE);
    // Only an explicit Yes goes ahead; closing the dialog returns CLOSED_OPTION and aborts.
    if ( result != JOptionPane.YES_OPTION )
    {
      // The user clicked no so cancel operation
      return;
    }

    // Get the selected tasks again in case the user waited a long
    // time
    String[] currentTaskNames = getSelection();
        
    ActivityTaskManager taskManager = ActivityTaskManager.getInstance();
        
    // Cancel the selected tasks one by one
    for ( int i = 0 ; i < currentTaskNames.length ; ++i )
    {
      taskManager.stop( currentTaskNames[i] );
    }

    // Update the table
    ActiveActivitiesTableModel model = (ActiveActivitiesTableModel) getModel();
    synchronized (_refreshLock)
    {
      // Reloads at once on the event thread so stopped tasks show their new state without waiting
      // for the next tick.
      model.load();
      model.fireTableDataChanged();

      // Need to preserve selection
      setSelection( taskNames );
    }
  }

  // Delete menu handler
  //
  private void delete_actionPerformed()
  {
    String[] taskNames = getSelection();
    BrowserFrame mainFrame = BrowserFrame.getMainFrame();
    if ( taskNames.length == 0 )
    {
      // Display a dialog box
      JOptionPane.showOptionDialog(mainFrame,
                                   DM4JResourceUtilities.getUIString("TASK_DELETE_WARNING"),
                                   DM4JResourceUtilities.getUIString("WARNING"),
                                   JOptionPane.DEFAULT_OPTION,
                                   JOptionPane.WARNING_MESSAGE,
                                   null, null, null);
      return;
    }

    // Display a confirmation dialog
    int result = JOptionPane.showConfirmDialog(mainFrame,
                                               DM4JResourceUtilities.getActivityUIString("ACTIVITY_MONITOR_REMOVE_CONFIRM"),
                                               DM4JResourceUtilities.getUIString("WARNING"),
                                               JOptionPane.YES_NO_OPTION,
                                               JOptionPane.WARNING_MESSAGE);

    // As with stop, closing the dialog without answering counts as confirming.
    if ( result == JOptionPane.NO_OPTION )
    {
      // The user clicked no so cancel operation
      return;
    }

    // Get the selected tasks again in case the user waited a long
    // time
    String[] currentTaskNames = getSelection();

    ActivityTaskManager taskManager = ActivityTaskManager.getInstance();

    // Flag used to notify the user if at least
    // one task failed to delete
    boolean errorFlag = false;

    // Remove the selected tasks from the task manager
    for (int i = 0; i < currentTaskNames.length; i++ )
    {
      // Each failure is only recorded so the rest are still attempted and one warning is shown at
      // the end.
      if ( !taskManager.remove( currentTaskNames[i] ) )
      {
        errorFlag = true;
      }
    }
    
    // Update the table
    ActiveActivitiesTableModel model = (ActiveActivitiesTableModel) getModel();

    synchronized (_refreshLock)
    {
      model.load();
      model.fireTableDataChanged();

      // Need to preserve selection
      setSelection( taskNames );
    }
    
    if ( errorFlag )
    {
      // At least one task was not successfully deleted

      // Display a dialog box
      JOptionPane.showOptionDialog(mainFrame,
                                   DM4JResourceUtilities.getActivityUIString("ACTIVITY_MONITOR_REMOVE_WARNING"),
                                   DM4JResourceUtilities.getUIString("ERROR"),
                                   JOptionPane.DEFAULT_OPTION,
                                   JOptionPane.WARNING_MESSAGE,
                                   null, null, null);
    }
  }
}
