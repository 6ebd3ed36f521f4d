/*
 * Sets the default numeric binning for every attribute row of a DiscretizeDataSource, then
 * computes the bin boundaries in the database. processAttributes empties the boundary table and
 * picks equal-width, quantile or no binning, either from the step options or, when there are none,
 * from the activity type. equalWidth and quantile snapshot each row, mark it binned with a count
 * from getDefaultBinNumber, and then pass a name-to-row map and a name-to-count map to a worker.
 * The interactive constructor runs that worker under a progress bar and restores the snapshots on
 * failure or cancel. The second constructor calculates without dialogs and keeps no snapshots.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.steps.DiscretizationStepOptions;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.odm.binning.BackupData;
import oracle.dmt.odm.binning.BinningType;
import oracle.dmt.odm.binning.DM4JTransformation;

public class DiscretizePredefinedNumericTreatment
{
    DiscretizeDataSource m_model;
    /**
     * Step options taken from the model; when null, processAttributes and getDefaultBinNumber fall
     * back to defaults chosen by activity type.
     */
    DiscretizationStepOptions m_options;
    /**
     * Maps a row index (Integer) to the BackupData snapshot taken before that row was rebinned;
     * each equalWidth or quantile call clears and refills it, and restoreAttrubuteValues reads it.
     * It is null in silent mode, so nothing is saved or restored.
     */
    Hashtable m_backupData = null;
    /**
     * When false, boundaries are computed through calculate on the calling thread, and no progress
     * bar or warning dialog is shown.
     */
    boolean m_bShowProgress;

    /**
     * Labels flag applied to the model only while a binning pass runs; processAttributes saves the
     * model's own flag and puts it back afterwards.
     */
    boolean m_bLabels = false;

    /**
     * Localized descriptions that the numeric treatment in the step options is matched against,
     * ignoring case; any text other than the equal-width or quantile description, NONE included,
     * leads to unbinAll.
     */
    static String QUANTILE_BINNING = ResourceUtilities
            .getUILabel("QUANTILE_BINNING_STRATEGY_DIALOG_DESCRIPTION");
    static String EQUAL_WIDTH_BINNING = ResourceUtilities
            .getUILabel("EQUAL_WIDTH_BINNING_STRATEGY_DIALOG_DESCRIPTION");
    static String TOPN_BINNING = ResourceUtilities
            .getUILabel("TOPN_BINNING_STRATEGY_DIALOG_DESCRIPTION");
    static String NONE = ResourceUtilities
            .getUILabel("NONE");

    /**
     * Interactive mode: progress bar, warnings and backups in the caller's table. The labels flag
     * is read from the model here, so a change made on the model before processAttributes does not
     * reach the binning pass.
     */
    public DiscretizePredefinedNumericTreatment(
            DiscretizeDataSource model,
            Hashtable backupData)
    {
        m_bShowProgress = true;
        m_bLabels = model.isLabels();

        m_model = model;
        m_options = m_model.getDiscretizationStepOptions();
        m_backupData = backupData;
    }

    /**
     * Silent mode: no dialogs, no backups, and binning always runs with labels turned off.
     */
    public DiscretizePredefinedNumericTreatment(DiscretizeDataSource model)
    {
        m_bShowProgress = false;
        m_bLabels = false;
        m_model = model;
        m_options = m_model.getDiscretizationStepOptions();
        m_backupData = null;
    }

    /**
     * Empties the numeric bin boundary table, then bins all rows with one strategy. Without step
     * options, association rules and O-Cluster get equal width; naive Bayes, adaptive naive Bayes
     * and attribute importance get quantile; every other activity unbins all rows. With options,
     * the chosen treatment text decides, whatever the activity.
     */
    public void processAttributes(ActivityType activityType)
    {
        /* Clean up the bin boundary table */
        String tName = m_model.getNumericBinBoundatyTableName();
        String userSchema = m_model.getUserSchemaName();
        if (tName != null)
        {
            // Builds a quoted and optionally schema-qualified name; for example, schema S and
            // table T give "S"."T", and with no schema the result is only "T".
            String qName = "\"";
            if (userSchema != null)
            {
                qName = "\"" + userSchema + "\".\"";
            }
            qName += tName + "\"";
            Connection conn = null;
            try
            {
                // A failure while emptying the table is printed only in debug mode and does not
                // stop the binning below; the connection is closed either way.
                conn = DM4JConnectionManager.getDbConnection();


                DM4JTransformation.removeAttributesFromBinBoundaryTable(
                        conn,
                        "DELETE FROM " + qName
                );

            }
            catch (Exception ex)
            {
                if (DiscretizeDataSource.isDebug())
                {
                    ex.printStackTrace();
                }
            }
            finally
            {
                try
                {
                    if (conn != null) conn.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
        if (m_options == null)
        {
            if (
                    (true == activityType.equals(ActivityType.ASSOCIATION_RULES)) ||
                            (true == activityType.equals(ActivityType.O_CLUSTER)))
            {
                // Equal width
                boolean saveLabels = m_model.isLabels();
                // The model's labels flag is switched to m_bLabels for the duration of the pass
                // and set back to its saved value afterwards.
                m_model.setLabels(m_bLabels);
                equalWidth(activityType);
                m_model.setLabels(saveLabels);

            }
            else if ((true == activityType.equals(ActivityType.ADAPTIVE_NAIVE_BAYES)) ||
                    (true == activityType.equals(ActivityType.NAIVE_BAYES)) ||
                    (true == activityType.equals(ActivityType.ATTRIBUTE_IMPORTANCE)))
            {
                // Quantile binning
                boolean saveLabels = m_model.isLabels();
                m_model.setLabels(m_bLabels);
                quantile(activityType);
                m_model.setLabels(saveLabels);

            }
            else
            {
                // UnBin All
                unbinAll();
            }
        }
        else
        {
            // The null-options case was handled above, so here only the treatment text decides.
            if (m_options.getNumericalDiscretizeTreatment().equalsIgnoreCase(
                    EQUAL_WIDTH_BINNING))
            {
                boolean saveLabels = m_model.isLabels();
                m_model.setLabels(m_bLabels);
                equalWidth(activityType);
                m_model.setLabels(saveLabels);

            }
            else if (m_options.getNumericalDiscretizeTreatment().equalsIgnoreCase(
                    QUANTILE_BINNING))
            {
                // Q-Binning
                boolean saveLabels = m_model.isLabels();
                m_model.setLabels(m_bLabels);
                quantile(activityType);
                m_model.setLabels(saveLabels);

            }
            else
            {
                unbinAll();
            }
        }
    }

    /**
     * Picks the bin count for one row. It starts from the adaptive naive Bayes default or the
     * general default constant, and the options' numeric bin number replaces it when options
     * exist. Adaptive naive Bayes and association rules cap the count at the row's distinct-value
     * count; for example, 10 requested with 7 distinct values gives 7. A null distinct count
     * leaves the value unchanged.
     */
    private int getDefaultBinNumber(ActivityType activityType, int row)
    {
        // If the  DMRCaller actually created a set of Activity Options, then
        // use the Default Bin Number from it.
        int binNumber = (true == activityType.equals(ActivityType.ADAPTIVE_NAIVE_BAYES) ?
                DiscretizeDataSource.DEFAULT_ABN_BIN_NUMBER :
                DiscretizeDataSource.DEFAULT_BIN_NUMBER);
        if ( m_options != null)
        {
            binNumber = m_options.getNumericalBinNumber();
        }

        // Get the real Distinct Value count for the current column and check that
        // against the Default value
        Integer dv = m_model.getDistinctValue(row);
        int dv_i = (dv == null ? binNumber : dv.intValue());

        // If it's an Adaptive Naive Bayes or Association Rules attribute
        if ((true == activityType.equals(ActivityType.ADAPTIVE_NAIVE_BAYES)) ||
                (true == activityType.equals(ActivityType.ASSOCIATION_RULES)))
        {
            // use the lesser of the distinct count versus the bin number
            binNumber = Math.min(dv_i, binNumber);
        }
        else if ( (true == activityType.equals(ActivityType.NAIVE_BAYES)) ||
                (true == activityType.equals(ActivityType.ATTRIBUTE_IMPORTANCE)))
        {
            // Ignores the requested count and takes the positive root n of n*n + 30n = distinct
            // count, truncated and clamped to 3..126. For 1000 distinct values, sqrt(4900) = 70
            // and (70 - 30) / 2 = 20 bins (20 * 50 = 1000). For 100 values the root is 3.03,
            // giving 3. The cap of 126 applies from 19656 values up. A null distinct count feeds
            // the requested count into the formula instead.
            binNumber = Math.max(3, Math.min(
                    (int)((-30D + Math.sqrt(900D + 4D * dv_i)) / 2D), 126));
        }
        else if (true == activityType.equals(ActivityType.O_CLUSTER))
        {
            // O-Cluster also ignores the requested count and uses the model's own calculation for
            // the attribute name; any other activity keeps the default or option value.
            binNumber = m_model.calculateBinNumber(null,
                    m_model.getAttributeName(row));
        }
        return binNumber;
    }

    /**
     * Marks each row unbinned and clears its activity type, with no database work and no backups.
     */
    public void unbinAll()
    {
        for (int i = 0; i < m_model.getRowCount(); ++i)
        {
            m_model.markAttributeUnBinned(i);
            m_model.setActivityType(i, null);
        }
    }

    /**
     * Marks each row as equal-width binned with its count, then fills in the boundaries. The
     * backup table is cleared first, so it holds only this pass's rows, and each BackupData is
     * built before the row's bin settings change.
     */
    public void equalWidth(ActivityType activityType)
    {
        if (m_backupData != null)
        {
            m_backupData.clear();
        }

        Hashtable namesRows = new Hashtable();
        Hashtable namesBins = new Hashtable();
        for (int i = 0; i < m_model.getRowCount(); ++i)
        {
            BackupData backupData = new BackupData(m_model, i);

            // Use the supplied activity options to determine the binning
            // method used
            int binNumber = getDefaultBinNumber(activityType, i);
            String attrName = m_model.getAttributeName(i);
            // Rows are keyed by attribute name, so if two rows share a name, only the later one
            // stays in both maps and in the boundary calculation.
            namesRows.put(attrName, new Integer(i));
            namesBins.put(attrName, new Integer(binNumber));

            m_model.setNumberOfBins(i, binNumber);
            m_model.markAttributeBinned(i,
                    BinningType.EQ_WIDTH,
                    binNumber);
            if (m_backupData != null)
            {
                m_backupData.put(new Integer(i), backupData);
            }
        }
        // need to run in background with progressbar
        if (m_bShowProgress)
        {
            // The interactive path restores the backups if the calculation fails or is cancelled;
            // the silent path leaves the rows as marked above.
            getEqualWidthBounds(namesRows, namesBins);
        }
        else
        {
            getEqualWidthBoundsSilent(namesRows, namesBins);
        }
    }

    /**
     * Same setup as equalWidth but with quantile binning, followed by a check of how many bounds
     * the database produced for each row and an optional summary dialog.
     */
    public void quantile(ActivityType activityType)
    {
        if (m_backupData != null)
        {
            m_backupData.clear();
        }

        Hashtable namesRows = new Hashtable();
        Hashtable namesBins = new Hashtable();
        for (int i = 0; i < m_model.getRowCount(); ++i)
        {
            BackupData backupData = new BackupData(m_model, i);

            // Use the supplied activity options to determine the binning
            // method used
            int binNumber = getDefaultBinNumber(activityType, i);
            String attrName = m_model.getAttributeName(i);
            namesRows.put(attrName, new Integer(i));
            namesBins.put(attrName, new Integer(binNumber));

            m_model.setNumberOfBins(i, binNumber);
            m_model.markAttributeBinned(i,
                    BinningType.QTILE,
                    binNumber);
            if (m_backupData != null)
            {
                m_backupData.put(new Integer(i), backupData);
            }
        }

        // need to run in background with progressbar
        if (this.m_bShowProgress)
        {
            getQtileWidthBounds(namesRows, namesBins);
        }
        else
        {
            getQtileWidthBoundsSilent(namesRows, namesBins);
        }


        // Post-check for bins with no bounds. May mean low information or
        // something else.
        Vector vUnbinnedVector = new Vector();
        Enumeration en = namesRows.keys();
        Hashtable highLowBins = new Hashtable();
        while (en.hasMoreElements())
        {
            String sCurrentColumn = (String)en.nextElement();
            Integer intRow = (Integer)namesRows.get(sCurrentColumn);
            int iRow = intRow.intValue();

            // The number of boundary entries is taken as the number of bins actually produced for
            // the row.
            Vector currBounds = m_model.getBinBounds(iRow);
            int actualBins = (currBounds != null ? currBounds.size() : 0);


            int requestedBins =
                    ((Integer)namesBins.get(sCurrentColumn)).intValue();

            if (actualBins == 0)
            {    // No bins  produced? Temporarily unbin the attribute.
                vUnbinnedVector.add(intRow);
                // Clears the view definition, type, count and bounds so the row counts as
                // unbinned; its index is kept in vUnbinnedVector for the message.
                m_model.setViewDefinition(iRow, null);
                m_model.setBinTypeNONE(iRow);
                m_model.setNumberOfBins(iRow, 0);
                m_model.setBinBounds(iRow, null);
            }
            else
            {
                // A different non-zero count is kept: the row is re-marked with it and recorded
                // for the warning. For example, 10 requested and 7 produced records 7.
                if (actualBins != requestedBins)
                {
                    // Show warning
                    highLowBins.put(sCurrentColumn, new Integer(actualBins));

                    m_model.setNumberOfBins(iRow, actualBins);
                    m_model.markAttributeBinned(iRow,
                            BinningType.QTILE,
                            actualBins);
                }

            }
        }

        // Holds the number of rows whose count changed here and, in the else branch, the number of
        // unbinned rows.
        int iUnbinnedCount = highLowBins.size();
        String message;
        if (iUnbinnedCount != 0)
        {
            Object options = null;
            // Up to 5 attributes with changed bin counts are listed by name;
            // more than that get a generic message.
            if (iUnbinnedCount <= 5)
            {
                StringBuffer sb = new StringBuffer();
                Enumeration enBinHighLow = highLowBins.keys();
                while (enBinHighLow.hasMoreElements())
                {
                    String sName = (String)enBinHighLow.nextElement();
                    sb.append("\"" + sName + "\": "
                            + highLowBins.get(sName).toString());
                    sb.append("\n");
                }
                // This branch does not name unbinned rows; they only select the _UNBINNED
                // template. For example, two changed rows and one unbinned row give that template
                // filled with two "name": count lines, in Hashtable order.
                if (vUnbinnedVector.isEmpty())
                {
                    message = MessageFormat.format(ResourceUtilities
                            .getUILabel("QTILE_BINNING_STRATEGY_DIALOG_WARNING"),
                            new String[]{sb.toString()}
                    );
                }
                else
                {
                    message = MessageFormat.format(ResourceUtilities
                            .getUILabel("QTILE_BINNING_STRATEGY_DIALOG_WARNING_UNBINNED"),
                            new String[]{sb.toString()}
                    );
                }
            }
            else
            {
                if (vUnbinnedVector.isEmpty())
                {
                    message = ResourceUtilities
                            .getUILabel("QTILE_BINNING_STRATEGY_DIALOG_WARNING_DETAILS");
                }
                else
                {
                    message = ResourceUtilities
                            .getUILabel("QTILE_BINNING_STRATEGY_DIALOG_WARNING_DETAILS_UNBINNED");
                }
            }
            // In silent mode the message is built but never shown.
            if (m_bShowProgress)
            {
                JOptionPane.showMessageDialog(
                        null,
                        message,
                        ResourceUtilities.getUILabel("WARNING_DIALOG_TITLE"),
                        JOptionPane.INFORMATION_MESSAGE
                );
            }
        }
        else
        {
            // Reached only when no counts changed; then up to five unbinned attribute names are
            // listed, one per line, and more than five get a generic message.
            iUnbinnedCount = vUnbinnedVector.size();
            if (iUnbinnedCount > 0)
            {
                Object options = null;
                if (iUnbinnedCount <= 5)
                {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < vUnbinnedVector.size(); i++)
                    {
                        Integer intRow = (Integer)vUnbinnedVector.elementAt(i);
                        sb.append("\"" +
                                m_model.getAttributeName(intRow.intValue()) +
                                "\"\n");
                    }
                    message = MessageFormat.format(ResourceUtilities
                            .getUILabel("QTILE_BINNING_STRATEGY_DIALOG_UNBINNED_DETAILS"),
                            new String[]{sb.toString()}
                    );
                }
                else
                {
                    message = ResourceUtilities.getUILabel(
                            "QTILE_BINNING_STRATEGY_DIALOG_UNBINNED_LIST");
                }
                if (m_bShowProgress)
                {
                    JOptionPane.showMessageDialog(
                            null,
                            message,
                            ResourceUtilities.getUILabel("WARNING_DIALOG_TITLE"),
                            JOptionPane.INFORMATION_MESSAGE
                    );
                }
            }
        }
    }

    /**
     * Opens a connection for the worker, attaches a progress bar owned by the main frame and
     * starts it. After start returns, a stored worker exception or a user cancel restores every
     * row from the backups, as does any exception thrown here. The connection is closed in all
     * cases, and errors from close are ignored.
     */
    protected void getQtileWidthBounds(
            Hashtable namesRows,
            Hashtable namesBins)
    {
        Connection conn = null;
        try
        {
            conn = DM4JConnectionManager.getDbConnection();
            DiscretizeQtileArrayMultipleBins qtileArray =
                    new DiscretizeQtileArrayMultipleBins(
                            conn,
                            m_model,
                            namesRows,
                            namesBins
                    );
            ProgressBar bar = new ProgressBar(
                    BrowserFrame.getMainFrame(),
                    ResourceUtilities.getUILabel("BINNING_BOUNDARIES_CALCULATION_DIALOG_TITLE"),
                    qtileArray,
                    true);
            qtileArray.setProgressBar(bar);
            bar.start(ResourceUtilities.getUILabel("BINNING_BOUNDARIES_CALCULATION_DIALOG_TITLE"),
                    ResourceUtilities.getUILabel("BINNING_BOUNDARIES_CALCULATION_DIALOG_DESC"));
            if (qtileArray.getException() != null)
            {
                // reset attributes
                restoreAttrubuteValues(namesRows);
            }
            else if (bar.hasUserCancelled())
            {
                // reset attributes
                restoreAttrubuteValues(namesRows);
            }
        }

        catch (Exception ex)
        {
            if (DiscretizeDataSource.isDebug())
            {
                ex.printStackTrace();
            }
            // reset attributes
            restoreAttrubuteValues(namesRows);
        }
        finally
        {
            try
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ex1)
            {
            }
        }
    }

    /**
     * Runs the quantile calculation directly on the caller's thread. Exceptions are printed only
     * in debug mode and are not rethrown, and no restore happens. Rows keep the marks set by
     * quantile, and the post-check there then unbins any row whose bounds came back empty.
     */
    protected void getQtileWidthBoundsSilent(
            Hashtable namesRows,
            Hashtable namesBins)
    {
        Connection conn = null;
        try
        {
            conn = DM4JConnectionManager.getDbConnection();
            DiscretizeQtileArrayMultipleBins qtileArray =
                    new DiscretizeQtileArrayMultipleBins(
                            conn,
                            m_model,
                            namesRows,
                            namesBins
                    );
            qtileArray.calculate();
        }

        catch (Exception ex)
        {
            if (DiscretizeDataSource.isDebug())
            {
                System.out.println(ex);
            }
        }
        finally
        {
            try
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ex1)
            {
            }
        }
    }

    /**
     * Equal-width counterpart of getQtileWidthBounds, with the same handling of failure and
     * cancel.
     */
    protected void getEqualWidthBounds(Hashtable namesRows, Hashtable namesBins)
    {

        Connection conn = null;
        try
        {
            conn = DM4JConnectionManager.getDbConnection();
            DiscretizeEqualWidthArrayMultipleBins binArray =
                    new DiscretizeEqualWidthArrayMultipleBins(
                            conn,
                            m_model,
                            namesRows,
                            namesBins
                    );
            ProgressBar bar = new ProgressBar(
                    BrowserFrame.getMainFrame(),
                    ResourceUtilities.getUILabel("BINNING_BOUNDARIES_CALCULATION_DIALOG_TITLE"), binArray, true);
            binArray.setProgressBar(bar);
            bar.start(
                    ResourceUtilities.getUILabel("BINNING_BOUNDARIES_CALCULATION_DIALOG_TITLE"),
                    ResourceUtilities.getUILabel("BINNING_BOUNDARIES_CALCULATION_DIALOG_DESC")
            );
            if (binArray.getException() != null)
            {
                // reset attributes
                restoreAttrubuteValues(namesRows);
            }
            else if (bar.hasUserCancelled())
            {
                // reset attributes
                restoreAttrubuteValues(namesRows);
            }
        }

        catch (Exception ex)
        {
            if (DiscretizeDataSource.isDebug())
            {
                ex.printStackTrace();
            }
            // reset attributes
            restoreAttrubuteValues(namesRows);
        }
        finally
        {
            try
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ex1)
            {
            }
        }

    }

    /**
     * Equal-width counterpart of getQtileWidthBoundsSilent; equalWidth has no post-check, so rows
     * keep their marked counts whatever the calculation did.
     */
    protected void getEqualWidthBoundsSilent(
            Hashtable namesRows,
            Hashtable namesBins)
    {
        Connection conn = null;
        try
        {
            conn = DM4JConnectionManager.getDbConnection();
            DiscretizeEqualWidthArrayMultipleBins binArray =
                    new DiscretizeEqualWidthArrayMultipleBins(
                            conn,
                            m_model,
                            namesRows,
                            namesBins
                    );
            binArray.calculate();
        }

        catch (Exception ex)
        {
            if (DiscretizeDataSource.isDebug())
            {
                System.out.println(ex);
            }
        }
        finally
        {
            try
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception ex1)
            {
            }
        }

    }

    /**
     * Puts back the snapshot of each row named in namesRows and does nothing in silent mode. It
     * relies on equalWidth or quantile having stored a backup under every row index in the map.
     */
    protected void restoreAttrubuteValues(Hashtable namesRows)
    {
        if (m_backupData == null)
        {
            return;
        }
        Enumeration cols = namesRows.keys();
        while (cols.hasMoreElements())
        {
            String attrName = (String)cols.nextElement();
            Integer intRow = (Integer)namesRows.get(attrName);
            if (intRow == null)
            {
                continue;
            }

            BackupData backupData = (BackupData)m_backupData.get(intRow);
            int row = intRow.intValue();
            backupData.restoreBackupData(m_model);
        }
    }

}
