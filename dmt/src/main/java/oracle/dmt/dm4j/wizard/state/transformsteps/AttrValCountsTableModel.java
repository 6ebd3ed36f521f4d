/*
 * Backs a five-column Swing table of target attribute values with their total counts, original
 * shares, sample shares and editable sample counts. The model reads and writes a caller-supplied
 * array of per-column lists that has more lists than the table shows. Editing a sample count caps
 * it at the row's total count, adjusts the running sample total and pushes that total to the
 * settings step's StratifiedTargetState. It then recomputes every row's share and per-row flag.
 * Callers use the flags to find an offending row, and restore() reloads saved counts and shares.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class AttrValCountsTableModel extends AbstractTableModel {
    /**
     * One list per column, indexed by row; lists 0-4 feed the table, list 6 holds a Boolean flag
     * per row, and lists 7 and 8 hold the counts and shares that restore() copies back into lists
     * 4 and 3.
     */
    private ArrayList[] m_tblContents;
    /**
     * Running sum of the sample counts in list 4; recalculateSampleCounts adjusts it by difference
     * and restore() rebuilds it from scratch.
     */
    private long m_nTotalSampleCount;
    private StratifiedSettingsState m_state;
    private String[] columns;

    public int getRowCount() {
        return this.m_tblContents[0].size();
    }

    public int getColumnCount() {
        return 5;
    }

    public Class getColumnClass(int columnIndex) {
        // Takes the class of row 0's value, so the model needs at least one row.
        return this.m_tblContents[columnIndex].get(0).getClass();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return this.m_tblContents[columnIndex].get(rowIndex);
    }

    public boolean isCellEditable(int row, int col) {
        if (col == 4) {
            return true;
        }
        return false;
    }

    public void setValueAt(Object value, int row, int col) {
        if (col == 4) {
            recalculateSampleCounts(value, row);
        }
    }

    /**
     * Example: counts 30 and 70 with total 100; setting row 0 to 50 gives total 100 - 30 + 50 =
     * 120 and shares 50/120 = 41.67% and 70/120 = 58.33%.
     */
    private void recalculateSampleCounts(Object value, int row) {
        if (value instanceof String) {
            // Text typed into the cell arrives as a String; a non-numeric string makes the Long
            // constructor throw NumberFormatException.
            value = new Long((String) value);
        }
        // Any other type only flags the row false and leaves counts and total unchanged.
        if (false == value instanceof Long) {
            this.m_tblContents[6].set(row, new Boolean(false));
            return;
        }
        long sampleCount = ((Long) value).longValue();
        // A count above the row's total count in list 1 is cut down to that total after the
        // warning dialog.
        if (sampleCount > ((Long) this.m_tblContents[1].get(row)).longValue()) {
            showWarning();
            sampleCount = ((Long) this.m_tblContents[1].get(row)).longValue();
        }
        // Subtracting the old count and adding the new one keeps the total equal to the sum of
        // list 4 without rescanning.
        this.m_nTotalSampleCount -= ((Long) this.m_tblContents[4].get(row)).longValue();
        this.m_nTotalSampleCount += sampleCount;
        this.m_tblContents[4].set(row, new Long(sampleCount));
        ((StratifiedTargetState) this.m_state.getparentWizardState().getStep(StepType.SETTING_STEP)).setSampleNumberOfCases(new Long(this.m_nTotalSampleCount));
        // Each share depends on the new total, so every row's share and flag is rewritten, not
        // just the edited one.
        for (int i = 0; i < this.m_tblContents[3].size(); i++) {
            Double sampleCountDistribution = new Double((100.0d * ((Long) this.m_tblContents[4].get(i)).longValue()) / this.m_nTotalSampleCount);
            this.m_tblContents[3].set(i, sampleCountDistribution);
            if (sampleCountDistribution.doubleValue() > 100.0d) {
                this.m_tblContents[6].set(i, new Boolean(false));
            } else {
                this.m_tblContents[6].set(i, new Boolean(true));
            }
        }
        this.m_state.setStateLoaded();
        fireTableDataChanged();
    }

    private void showWarning() {
        JOptionPane.showMessageDialog(null, ResourceUtilities.getUILabel("STRATIFIED_SETTINGS_EXCEED_TOTAL_COUNT"), ResourceUtilities.getUILabel("WARNING_DIALOG_TITLE"), JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Scans the flags in row order and, for the first false one, appends that row's attribute
     * value and total count to the two buffers and returns true; with no false flag it returns
     * false and leaves the buffers untouched.
     */
    public boolean getSampleSizeExceededCase(StringBuffer ioAttrVal, StringBuffer ioTotalCount) {
        for (int i = 0; i < this.m_tblContents[6].size(); i++) {
            if (!((Boolean) this.m_tblContents[6].get(i)).booleanValue()) {
                ioAttrVal.append(this.m_tblContents[0].get(i).toString());
                ioTotalCount.append(((Long) this.m_tblContents[1].get(i)).longValue());
                return true;
            }
        }
        return false;
    }

    public AttrValCountsTableModel(String targetAttrName, ArrayList[] tableContents, long totalCount, StratifiedSettingsState state) {
        this.m_tblContents = tableContents;
        this.m_nTotalSampleCount = totalCount;
        this.m_state = state;
        this.columns = new String[]{targetAttrName, ResourceUtilities.getUILabel("STRATIFIED_SETTINGS_ATTRVAL_TOTAL_COUNT_COLNAME"), ResourceUtilities.getUILabel("STRATIFIED_SETTINGS_ATTRVAL_ORIGINAL_DISTRIBUTION_COLNAME"), ResourceUtilities.getUILabel("STRATIFIED_SETTINGS_ATTRVAL_SAMPLE_COUNT_DISTRIBUTION_COLNAME"), ResourceUtilities.getUILabel("STRATIFIED_SETTINGS_ATTRVAL_SAMPLE_COUNT_COLNAME")};
    }

    public String getColumnName(int col) {
        return this.columns[col];
    }

    /**
     * Adds up the shares in list 3; after an edit they are each count over the running total, so
     * the sum is about 100.
     */
    public double getSumPercentage() {
        double dSumPercent = 0.0d;
        for (int i = 0; i < this.m_tblContents[3].size(); i++) {
            dSumPercent += ((Double) this.m_tblContents[3].get(i)).doubleValue();
        }
        return dSumPercent;
    }

    public ArrayList[] getTableContents() {
        return this.m_tblContents;
    }

    /**
     * Lists 4 and 3 are refilled in place from lists 7 and 8, so the table keeps the same list
     * objects.
     */
    public void restore() {
        this.m_tblContents[4].clear();
        this.m_tblContents[4].addAll(this.m_tblContents[7]);
        this.m_tblContents[3].clear();
        this.m_tblContents[3].addAll(this.m_tblContents[8]);
        // The total is summed again from the restored counts rather than carried over.
        this.m_nTotalSampleCount = 0L;
        for (int i = 0; i < this.m_tblContents[4].size(); i++) {
            this.m_nTotalSampleCount += ((Long) this.m_tblContents[4].get(i)).longValue();
        }
        ((StratifiedTargetState) this.m_state.getparentWizardState().getStep(StepType.SETTING_STEP)).setSampleNumberOfCases(new Long(this.m_nTotalSampleCount));
    }
}
