/*
 * Shows an activity in two tabs: the activity viewer passed in, and a diagnostics table of
 * name/value pairs read from that viewer's activity and its input data descriptor. The constructor
 * only stores the node and viewer and queues a LoadPanel with invokeLater. LoadPanel.run then
 * calls jbInit, which adds both tabs, fills the table through loadDiagPanel and selects the first
 * tab. Because jbInit reads _activityPanel, that field must be set before the load is queued, and
 * the constructor does this.
 */
package oracle.dmt.dm4j.diag;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.activity.ActivityViewer;
import oracle.dmt.dm4j.wizard.steps.commonsteps.TableSorter;

/**
 * Two tabs: the given activity panel and a read-only table of the activity's properties, both
 * added later on the Swing event thread.
 */
public class ActivityDiagViewer extends JTabbedPane
{
    /**
     * Set once by the constructor and read later by jbInit and loadDiagPanel. Its activity
     * supplies every value in the table.
     */
    ActivityViewer _activityPanel;
    /**
     * Holds the scroll pane with the diagnostics table once loadDiagPanel has run.
     */
    GriddedPanel   _diagPanel = new GriddedPanel();
    LeafNodeData   _nd = null;

    public ActivityDiagViewer(LeafNodeData nd, ActivityViewer aPanel)
    {
        super();

        try
        {
            _nd = nd;
            _activityPanel = aPanel;

            // run time ui generation
            runTimePanelLoad(nd);

            // Runs before the queued load adds tabs, so the tabs can appear after
            // construction returns.
            setMinimumSize(BrowserFrame.m_prefRightPaneSize);
        }
        catch (Exception e)
        {
            // Exceptions are printed rather than rethrown, so the caller still receives the viewer
            // even if setup failed.
            e.printStackTrace();
        }
    }
    /**
     * Fixed help topic id, the same for every instance.
     */
    public String getHelpId ()
    {
        return "APPLY_RESULT";
    }
    /**
     * Called from LoadPanel.run, queued onto the Swing event thread; the tab
     * order sets index 0 as the activity tab selected below.
     */
    private void jbInit() throws Exception
    {
        // activity tab
        addTab("Activity", null, _activityPanel, "Activity");

        // diagnostics tab
        addTab("Diagnostics", null, _diagPanel, "Diagnostics Information");
        // Runs after both addTab calls. If it throws, both tabs already exist, the diagnostics tab
        // stays empty and the setSelectedIndex call below is skipped.
        loadDiagPanel();

        setSelectedIndex(0);
    }
    private void loadDiagPanel()
    {
        // Local JTable subclass that refuses every edit, which makes the name/value grid
        // read-only.
        class DiagTable extends JTable
        {
          public boolean isCellEditable(int row, int col)
          {
            return false;
          }
        }
        DiagTable       table = new DiagTable();
        Vector rows       = new Vector();
        Vector columns    = new Vector();
        Object item       = null;
        // If this is null, the first getter call below throws outside the try block. The exception
        // then propagates through jbInit to LoadPanel.run.
        AbstractActivity activity = _activityPanel.getActivity();
        Vector row;
        // column headers
        columns.add("Name");
        columns.add("Value");

        // Each row is a two-element Vector of label and value, the shape DefaultTableModel expects
        // for one row. A null value shows as an empty cell.
        row = new Vector();
        row.add("Unique identifier");
        row.add(activity.getUniqueIdentifier());
        rows.add(row);

        row = new Vector();
        row.add("Sampled case table");
        row.add(activity.getSampledCaseTable());
        rows.add(row);

        row = new Vector();
        row.add("Case table");
        row.add(activity.getCaseTable());
        rows.add(row);

        row = new Vector();
        row.add("Case count");
        // Primitive int and boolean results are turned into strings; for example, a case count of
        // 42 becomes "42".
        row.add(Integer.toString(activity.getCaseCount()));
        rows.add(row);

        row = new Vector();
        row.add("Build cost matrix table");
        row.add(activity.getCurBuildCostMatrix());
        rows.add(row);

        row = new Vector();
        row.add("Test cost matrix table");
        row.add(activity.getCurTestCostMatrix());
        rows.add(row);

        row = new Vector();
        row.add("Persisted case table");
        row.add(activity.getPersistedCaseTable());
        rows.add(row);

        row = new Vector();
        row.add("Target column");
        row.add(activity.getTargetColumn());
        rows.add(row);

        row = new Vector();
        row.add("Target table");
        row.add(activity.getTargetTable());
        rows.add(row);

        row = new Vector();
        row.add("Target value");
        row.add(activity.getTargetValue());
        rows.add(row);

        row = new Vector();
        row.add("Text column");
        row.add(activity.getTextColumn());
        rows.add(row);

        row = new Vector();
        row.add("Text table");
        row.add(activity.getTextTable());
        rows.add(row);

        row = new Vector();
        row.add("Timestamp");
        row.add(activity.getTimestamp());
        rows.add(row);

        row = new Vector();
        row.add("2D Data source");
        row.add(activity.getTwodDataSource());
        rows.add(row);

        row = new Vector();
        row.add("Boolean: use build cost matrix");
        row.add(Boolean.toString(activity.getUseBuildCostMatrix()));
        rows.add(row);

        row = new Vector();
        row.add("Boolean: use test cost matrix");
        row.add(Boolean.toString(activity.getUseTestCostMatrix()));
        rows.add(row);

        row = new Vector();
        row.add("Version");
        row.add(Integer.toString(activity.getVersion()));
        rows.add(row);

        // A failure in any descriptor call skips the remaining descriptor rows. Rows added before
        // the failure stay, so the table shows a partial list rather than nothing.
        try
        {
            row = new Vector();
            row.add("Input data descriptor: attribute name column");
            row.add(activity.getInputDataDescriptor().getAttributeNameColumn());
            rows.add(row);
    
            row = new Vector();
            row.add("Input data descriptor: case id");
            row.add(activity.getInputDataDescriptor().getCaseId());
            rows.add(row);
    
            row = new Vector();
            row.add("Input data descriptor: case id column");
            row.add(activity.getInputDataDescriptor().getCaseIdColumn());
            rows.add(row);
    
            row = new Vector();
            row.add("Input data descriptor: case schema");
            row.add(activity.getInputDataDescriptor().getCaseSchema());
            rows.add(row);
    
            row = new Vector();
            row.add("Input data descriptor: case table");
            row.add(activity.getInputDataDescriptor().getCaseTable());
            rows.add(row);
    
            row = new Vector();
            row.add("Input data descriptor: case schema");
            row.add(activity.getInputDataDescriptor().getCaseSchema());
            rows.add(row);
    
            row = new Vector();
            row.add("Input data descriptor: data location");
            row.add(activity.getInputDataDescriptor().getDataLocation());
            rows.add(row);
    
            row = new Vector();
            row.add("Input data descriptor: name");
            row.add(activity.getInputDataDescriptor().getName());
            rows.add(row);
    
            row = new Vector();
            row.add("Input data descriptor: SQL case query");
            row.add(activity.getInputDataDescriptor().getSQLCaseQuery());
            rows.add(row);
    
            row = new Vector();
            row.add("Input data descriptor: sampled case table");
            row.add(activity.getInputDataDescriptor().getSampledCaseTable());
            rows.add(row);
    
            row = new Vector();
            row.add("Input data descriptor: TXColumn");
            row.add(activity.getInputDataDescriptor().getTXColumn());
            rows.add(row);
    
            row = new Vector();
            row.add("Input data descriptor: table name");
            row.add(activity.getInputDataDescriptor().getTableName());
            rows.add(row);
      
            row = new Vector();
            row.add("Input data descriptor: value column");
            row.add(activity.getInputDataDescriptor().getValueColumn());
            rows.add(row);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // create table
        DefaultTableModel m = new DefaultTableModel(rows, columns);
        // The table shows the data through the TableSorter wrapper, not through the model
        // directly.
        TableSorter sorter = new TableSorter(m);
        table.setModel(sorter);
        // Column dragging is disabled, so Name always stays left of Value.
        table.getTableHeader().setReorderingAllowed(false);
        JScrollPane sp = new JScrollPane();
        sp.getViewport().add(table);
        // Places the scroll pane in grid row 1, anchored at the centre (10) and filling both ways
        // (1). The 540 by 365 pixels of internal padding are added to its minimum size.
        _diagPanel.add(sp, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, 10, 1, new Insets(0, 5, 9, 10), 540, 365));
    }
    private void runTimePanelLoad(LeafNodeData nd) throws Exception
    {
        LoadPanel loadPanel = new LoadPanel(nd);
        // invokeLater returns at once; jbInit runs later on the event thread, after the events
        // already queued.
        SwingUtilities.invokeLater(loadPanel);
    }
    /**
     * Builds the tabs later on the Swing event thread and keeps any exception, though nothing shown reads
     * it through getException.
     */
    class LoadPanel implements Runnable
    { 
        GriddedPanel panel;
        /**
         * Null unless run caught an exception from jbInit.
         */
        Exception    exception = null;
        LeafNodeData nd        = null;
        public LoadPanel(LeafNodeData nd)
        { 
            this.nd = nd;
        }
        public Exception getException() 
        {
            return exception; 
        }

        public void run()
        {
            try
            {
                // Qualified call to the enclosing viewer's jbInit, which does all of the tab
                // building.
                ActivityDiagViewer.this.jbInit();
            }
            catch (Exception e)
            { 
                // The exception is kept as well as printed; run itself never rethrows it.
                exception = e; 
                e.printStackTrace();
            } 
        }
    } 


}
