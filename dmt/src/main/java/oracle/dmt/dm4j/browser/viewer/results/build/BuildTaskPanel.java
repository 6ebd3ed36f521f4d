/*
 * Shows a read-only summary of a model build task: its name, start and end date and time, model
 * name, and input schema and table, with the table shown as a link. One constructor takes an
 * already restored build result; the other restores it by task name over a short-lived connection.
 * If the lookup returns nothing or a result with an empty task name, that constructor shows a
 * task-not-found message instead. Layout (jbInit) must come before runTimePanelLoad, which fills
 * the widgets it created from m_parent. Clicking the table link starts a thread that checks
 * whether the name is a table or a view and then opens a data viewer frame for it.
 */
package oracle.dmt.dm4j.browser.viewer.results.build;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.datamining.resource.Connection;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.HyperlinkButtonDataSource;
import oracle.dmt.dm4j.browser.viewer.activity.OutputDataViewerFrame;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.jdm.jdmresult.OraMiningBuildResult;

/**
 * <p>
 * This class represents the panel and contents of the viewer for the build task.
 * 
 */
public class BuildTaskPanel extends GriddedPanel {
    /**
     * Name and model name use read-only text fields, with their borders removed in jbInit, rather
     * than labels.
     */
    JTextField m_name = new JTextField();
    JLabel m_target = new JLabel();
    JLabel m_type = new JLabel();
    JTextField m_modelName = new JTextField();
    JLabel m_inSchema = new JLabel();
    /**
     * Link for the input table; it carries the schema and table name that the click handler reads
     * back.
     */
    HyperlinkButtonDataSource m_inTable = new HyperlinkButtonDataSource();

    JLabel m_startDate = new JLabel();
    JLabel m_startTime = new JLabel();

    JLabel m_endDate = new JLabel();
    JLabel m_endTime = new JLabel();

    /**
     * Source of every displayed value; it stays null when restoring by name fails.
     */
    OraMiningBuildResult m_parent = null;

    /**
     * Exceptions are only printed, so a failure can leave the panel partly built.
     */
    public BuildTaskPanel(OraMiningBuildResult taskObject) {
        try {
            m_parent = taskObject;
            jbInit();
            runTimePanelLoad();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public BuildTaskPanel(String taskString) {
        try {
            m_parent = loadBuildTask(taskString);
            // A result with an empty task name is treated the same as no result.
            if (m_parent != null && m_parent.getTaskName().length() > 0) {
                jbInit();
                runTimePanelLoad();
            } else {
                loadNotFoundPanel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Centers the message with empty labels: a 4-wide spacer on row 0, then a spacer in column 0
     * and the message in columns 1–2 on row 1, then a filler on row 2 that stretches both ways.
     */
    private void loadNotFoundPanel() {

        int loc = 0;
        addFilledComponent(
                new JLabel(),
                GriddedPanel.TOPLABELITEMINSETS,
                loc++,
                0,
                4,
                1,
                GridBagConstraints.HORIZONTAL);
        addFilledComponent(
                new JLabel(),
                GriddedPanel.TOPLABELITEMINSETS,
                loc,
                0,
                1,
                1,
                GridBagConstraints.HORIZONTAL);

        addFilledComponent(
                new JLabel(DM4JResourceUtilities.getUIString("COMMON_TASK_NOT_FOUND")),
                GriddedPanel.TOPLABELITEMINSETS,
                loc,
                1,
                2,
                1,
                GridBagConstraints.HORIZONTAL);
        loc++;

        addFilledComponent(
                new JLabel(),
                GriddedPanel.TOPLABELITEMINSETS,
                loc++,
                0,
                4,
                3,
                GridBagConstraints.BOTH);

        // A zero preferred size lets the surrounding container decide how large this panel is.
        setPreferredSize(new Dimension(0, 0));

    }

    /**
     * The result is taken from a connection that the finally block closes afterwards; errors are
     * printed here and rethrown, so the caller's catch prints them again.
     */
    private OraMiningBuildResult loadBuildTask(String taskname) throws Exception {
        Connection con = null;
        try {
            con = DM4JConnectionManager.getConnection();
            OraMiningBuildResult buildresult = (OraMiningBuildResult)OraMiningBuildResult.restore(con, taskname);
            return buildresult;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception exp) {
            }
        }
    }

    /**
     * Fixed help identifier for the build-result view.
     */
    public String getHelpId() {
        return "BUILD_RESULT";
    }

    /**
     * Sets the layout of the panel.
     * 
     * @exception Exception
     */
    private void jbInit() throws Exception {

        // Overview
        int loc = 1;
        // Rows start at 1, with labels in column 1 and values in column 2; the row only advances
        // on the value's call, so each pair shares a row.
        JLabel lbl = new JLabel(DM4JResourceUtilities.getUIString("COMMON_NAME"));
        m_name.setEditable(false);
        m_name.setBorder(new EmptyBorder(0, 0, 0, 0));
        addComponent(lbl, GriddedPanel.TOPLABELITEMINSETS, loc, 1);
        addComponent(m_name, GriddedPanel.TOPVALUEITEMINSETS, loc++, 2);

        lbl = new JLabel(DM4JResourceUtilities.getUIString("COMMON_START_DATE"));
        addComponent(lbl, GriddedPanel.MIDLABELITEMINSETS, loc, 1);
        addComponent(m_startDate, GriddedPanel.MIDVALUEITEMINSETS, loc++, 2);

        lbl = new JLabel(DM4JResourceUtilities.getUIString("COMMON_START_TIME"));
        addComponent(lbl, GriddedPanel.MIDLABELITEMINSETS, loc, 1);
        addComponent(m_startTime, GriddedPanel.MIDVALUEITEMINSETS, loc++, 2);

        lbl = new JLabel(DM4JResourceUtilities.getUIString("COMMON_END_DATE"));
        addComponent(lbl, GriddedPanel.MIDLABELITEMINSETS, loc, 1);
        addComponent(m_endDate, GriddedPanel.MIDVALUEITEMINSETS, loc++, 2);

        lbl = new JLabel(DM4JResourceUtilities.getUIString("COMMON_END_TIME"));
        addComponent(lbl, GriddedPanel.MIDLABELITEMINSETS, loc, 1);
        addComponent(m_endTime, GriddedPanel.MIDVALUEITEMINSETS, loc++, 2);

        lbl = new JLabel(DM4JResourceUtilities.getUIString("BUILD_RESULT_MODEL_NAME"));
        // Label anchored WEST and value SOUTHWEST, unlike the default placement of the rows above.
        addComponent(
                lbl,
                GriddedPanel.TOPLABELITEMINSETS,
                loc,
                1,
                1,
                1,
                GridBagConstraints.WEST,
                0);
        m_modelName.setEditable(false);
        m_modelName.setBorder(new EmptyBorder(0, 0, 0, 0));
        addComponent(
                m_modelName,
                GriddedPanel.TOPVALUEITEMINSETS,
                loc++,
                2,
                1,
                1,
                GridBagConstraints.SOUTHWEST,
                0);

        // --------- Input Data ---------
        lbl = new JLabel(DM4JResourceUtilities.getUIString("COMMON_INPUT_DATA"));
        // The Input Data heading takes its own row; schema and table rows below it use indented
        // label insets.
        addComponent(lbl, GriddedPanel.TOPLABELITEMINSETS, loc++, 1);
        lbl = new JLabel(DM4JResourceUtilities.getUIString("COMMON_SCHEMA"));
        addComponent(lbl, GriddedPanel.MIDINDENTEDLABELITEMINSETS, loc, 1);
        addComponent(m_inSchema, GriddedPanel.MIDVALUEITEMINSETS, loc++, 2);

        lbl = new JLabel(DM4JResourceUtilities.getUIString("COMMON_TABLE_OR_VIEW"));
        addComponent(lbl, GriddedPanel.MIDINDENTEDLABELITEMINSETS, loc, 1);
        addComponent(m_inTable, GriddedPanel.MIDVALUEITEMINSETS, loc++, 2);

        // A filler in the last row takes the spare space, so the rows above stay packed at the
        // top.
        addFilledComponent(
                new JLabel(" "),
                GriddedPanel.TOPLABELITEMINSETS,
                loc++,
                1,
                4,
                2,
                GridBagConstraints.BOTH);

    }

    /**
     * Loads the runtime data associated with this pane.
     */
    private void runTimePanelLoad() throws Exception {
        // --------- OVERVIEW PANEL ----------
        String sTmp = m_parent.getTaskName();
        m_name.setText(sTmp);
        // Creation date is shown as the start and completion timestamp as the end.
        Date ddd = m_parent.getCreationDate();
        Timestamp endDate = m_parent.getCompletionTimestamp();

        // set start date
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        String startDate = null;
        // Without a creation date, the start labels receive null text.
        if (ddd != null) {
            startDate = df.format(ddd);
        }
        m_startDate.setText(startDate);

        // set start time
        df = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        String startTime = null;
        if (ddd != null) {
            startTime = df.format(ddd);
        }
        m_startTime.setText(startTime);

        // set end date
        df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        // The completion timestamp is formatted with the same short date and time styles in the
        // default locale as the start.
        String endDateStr = df.format(endDate);
        m_endDate.setText(endDateStr);

        // set end time
        df = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        String endTime = df.format(endDate);
        m_endTime.setText(endTime);

        // set model name
        sTmp = m_parent.getMiningModel();
        m_modelName.setText(sTmp);

        // set input schema
        String inputSchema = m_parent.getSchemaName();

        // Schema and table names pass through trimDoubleQuotes both for display and before being
        // stored on the link, so the click handler uses the trimmed names.
        m_inSchema.setText(DM4JStringUtils.trimDoubleQuotes(inputSchema));
        // set input data source
        String inputTable = m_parent.getInputTableName();

        m_inTable.setText(DM4JStringUtils.trimDoubleQuotes(inputTable));
        m_inTable.setSchemaName(DM4JStringUtils.trimDoubleQuotes(inputSchema));
        m_inTable.setTableName(DM4JStringUtils.trimDoubleQuotes(inputTable));
        // The listener is added once for each call to runTimePanelLoad; each constructor calls it
        // at most once.
        m_inTable.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                selectOutputData_actionPerformed(e);
            }
        });

    }

    /**
     * Opens an Output Data Viewer Screen for either table or view selected by the end user.
     */
    private void selectOutputData_actionPerformed(ActionEvent e) {
        try {
            // The source is the table link, whose schema and table name identify what to open.
            final HyperlinkButtonDataSource hyperLink = (HyperlinkButtonDataSource)e.getSource();
            Runnable outputDataViewerRun = new Runnable() {
                public void run() {
                    java.sql.Connection con = null;
                    try {
                        con = DM4JConnectionManager.getDbConnection();
                        // The table-or-view flag is set on the link before the frame is created,
                        // because the frame is given the link itself.
                        if (DatabaseMetadata.isTable(
                                con,
                                hyperLink.getSchemaName(),
                                hyperLink.getTableName()))
                            hyperLink.setIsView(false);
                        else
                            hyperLink.setIsView(true);

                        new OutputDataViewerFrame(hyperLink);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // The JDBC connection is closed whether or not the viewer opened; any
                            // error while closing is printed.
                            con.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }
            };

            // Runs the database check and frame creation on a separate normal-priority thread
            // instead of inside the listener.
            Thread thr = new Thread(outputDataViewerRun);
            thr.setPriority(Thread.NORM_PRIORITY);
            thr.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
