/*
 * Dialog panel where the user picks how outlier cutoffs are set for the rows selected in a spread
 * table: by a sigma multiple, by lower and upper tail percentages, or by explicit lower and upper
 * values. jbInit builds the description, the three-choice top panel and the inherited bottom
 * panel, wires the radio buttons, then calls loadState. loadState reads the selected rows' cutoff
 * range from the data-usage step's numeric model and fills every field. Each mode switch enables
 * only that mode's fields and tells the shared settings state which validation to apply.
 * processUserInput hands the active mode's numbers to the inherited treatment methods.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.collection.Range;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.OutlierDiscretizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.uicontrols.CustomNumberTextField;

/**
 * Adds percent and value modes on top of the inherited sigma label and field, the inherited bottom
 * panel with m_nulls and m_edges, and the inherited treatment methods.
 */
public class OutlierCustomSettingsPanel extends OutlierSigmaSettingsPanel {

    /**
     * Titled panel holding the three mode buttons and their fields; built by createTopPanel and
     * placed by jbInit.
     */
    protected GriddedPanel m_TopPanel;

    /**
     * Label and field pairs for the value and percent modes; the sigma pair is inherited from the
     * superclass.
     */
    protected JLabel lblLowerValue;
    protected JLabel lblUpperValue;
    protected CustomNumberTextField txtLowerValue;
    protected CustomNumberTextField txtUpperValue;
    protected JLabel lblLowerPercent;
    protected JLabel lblUpperPercent;
    protected CustomNumberTextField txtLowerPercent;
    protected CustomNumberTextField txtUpperPercent;

    /**
     * Mode choices. m_TopPanelGroup keeps at most one selected, and enableStdev, enablePercent and
     * selectValue() also set all three explicitly.
     */
    protected JRadioButton m_chkBoxStdev;
    protected JRadioButton m_chkBoxPercent;
    protected JRadioButton m_chkBoxValue;

    protected ButtonGroup m_TopPanelGroup;

    public OutlierCustomSettingsPanel(DM4JDialog dialog, OutlierSettingsState state, SpreadTable table) throws Exception {
        super(dialog, state, table);
    }

    protected String getStepDescription() {
        return ResourceUtilities.getUILabel("OUTLIER_STRATEGY_BY_VALUE_DIALOG_DESCRIPTION");
    }

    protected void jbInit() throws Exception {

        int iVertLoc = 0;

        m_mlblStepDescription.setText(getStepDescription());
        m_mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        m_mlblStepDescription.setPreferredRows(3);
        m_mlblStepDescription.setMinimumRows(1);
        addFilledComponent(m_mlblStepDescription, GriddedPanel.TOP_DESC, 0, 0, 4, 1, 1);

        // The top panel must be built before the listeners below are attached, because
        // createTopPanel is what creates the radio buttons.
        createTopPanel();

        addFilledComponent(m_TopPanel, GriddedPanel.COL1_LABEL, 1, 0, 2, 3, 1);


        createBottomPanel();

        addFilledComponent(m_BottomPanel, GriddedPanel.COL1_LABEL, 5, 0, 2, 2 ,1);

        addFilledComponent(new JLabel(),GriddedPanel.TOPLABELITEMINSETS, 8, 0, 5,1,1);


        addOKHelpCancelListeners();

        // Each listener first enables only its mode's fields and then switches the state's
        // validation, so the checks in validate look at the same fields the user can edit.
        m_chkBoxStdev.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                enableStdev();
                m_state.setSigmaValidation();
            }
        });
        m_chkBoxValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectValue();
                m_state.setValueValidation();
            }
        });

        m_chkBoxPercent.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                enablePercent();
                m_state.setPercentValidation();
            }
        });

        // Runs last so that every button and field already exists. setSelected on a JRadioButton
        // does not fire action listeners, so loadState must set the validation mode itself where
        // it changes the mode.
        loadState();
    }

    private void createTopPanel() {

        m_TopPanel = new GriddedPanel();

        m_TopPanel.setBorder( new CompoundBorder(new TitledBorder(null, ResourceUtilities.getUILabel("OUTLIER_STRATEGY_CUSTOM_CUTOFF_POINTS"), TitledBorder.LEFT, TitledBorder.TOP),border5));

        int iVertLocation = 0;

        m_chkBoxStdev = new JRadioButton();
        m_chkBoxPercent = new JRadioButton();
        m_chkBoxValue = new JRadioButton();

        m_TopPanelGroup = new ButtonGroup();

        // checkbox for standard deviation
        m_chkBoxStdev.setText(ResourceUtilities.getUILabel("OUTLIER_STRATEGY_BY_STDEV"));
        // Stdev is the default mode, so the state's validation starts as sigma to match; loadState
        // may later change both.
        m_chkBoxStdev.setSelected(true);
        m_state.setSigmaValidation();
        m_TopPanelGroup.add(m_chkBoxStdev);
        m_chkBoxStdev.setMnemonic(ResourceUtilities.getUIMnemonic("OUTLIER_STRATEGY_BY_STDEV"));
        m_TopPanel.addComponent(m_chkBoxStdev,GriddedPanel.COL1_LABEL,iVertLocation++,0,1,1);

        lblSigmaValue = new JLabel();
        // Each field is built with this panel and the superclass constant for that field, and is
        // set to double data. setSigned(false) is applied to the sigma and percent fields but not
        // to the value fields.
        txtSigmaValue = new CustomNumberTextField(this,OutlierSigmaSettingsPanel.SIGMA_CUSTOM);
        lblSigmaValue.setText(ResourceUtilities.getUILabel("OUTLIER_STRATEGY_BY_SIGMA"));
        txtSigmaValue.setColumns(OutlierSigmaSettingsPanel.TEXT_FIELD_WIDTH);
        txtSigmaValue.setDataType(double.class);
        txtSigmaValue.setSigned(false);
        lblSigmaValue.setLabelFor(txtSigmaValue);
        // The label spans columns 0 and 1 and the field spans columns 2 and 3. iVertLocation is
        // incremented only after the field, so both sit on the same row.
        m_TopPanel.addComponent(lblSigmaValue,GriddedPanel.COL1_INDENTED2_CONTROL,iVertLocation,0,2,1,GridBagConstraints.NORTHEAST,GridBagConstraints.BOTH);
        m_TopPanel.addFilledComponent(txtSigmaValue,OutlierSigmaSettingsPanel.TEXT_OFFSET,iVertLocation++,2,2,1,1);

        // checkbox for percentage of lower and upper values
        m_chkBoxPercent.setText(ResourceUtilities.getUILabel("OUTLIER_STRATEGY_BY_PERCENT"));
        m_chkBoxPercent.setSelected(false);
        m_TopPanelGroup.add(m_chkBoxPercent);
        m_chkBoxPercent.setMnemonic(ResourceUtilities.getUIMnemonic("OUTLIER_STRATEGY_BY_PERCENT"));
        m_TopPanel.addComponent(m_chkBoxPercent,GriddedPanel.COL1_LABEL,iVertLocation++,0,1,1);

        lblLowerPercent = new JLabel();
        txtLowerPercent = new CustomNumberTextField(this,OutlierSigmaSettingsPanel.LOWER_TAIL_PERCENT);
        lblLowerPercent.setText(ResourceUtilities.getUILabel("OUTLIER_STRATEGY_BY_PERCENT_LOWER_TAIL"));
        txtLowerPercent.setColumns(OutlierSigmaSettingsPanel.TEXT_FIELD_WIDTH);
        txtLowerPercent.setDataType(double.class);
        txtLowerPercent.setSigned(false);
        lblLowerPercent.setLabelFor(txtLowerPercent);
        m_TopPanel.addComponent(lblLowerPercent,GriddedPanel.COL1_INDENTED2_CONTROL,iVertLocation,0,2,1,GridBagConstraints.NORTHEAST,GridBagConstraints.BOTH);
        m_TopPanel.addFilledComponent(txtLowerPercent,OutlierSigmaSettingsPanel.TEXT_OFFSET,iVertLocation++,2,2,1,1);

        lblUpperPercent = new JLabel();
        txtUpperPercent = new CustomNumberTextField(this,OutlierSigmaSettingsPanel.UPPER_TAIL_PERCENT);
        lblUpperPercent.setText(ResourceUtilities.getUILabel("OUTLIER_STRATEGY_BY_PERCENT_UPPER_TAIL"));
        txtUpperPercent.setColumns(OutlierSigmaSettingsPanel.TEXT_FIELD_WIDTH);
        txtUpperPercent.setDataType(double.class);
        txtUpperPercent.setSigned(false);
        lblUpperPercent.setLabelFor(txtUpperPercent);
        m_TopPanel.addComponent(lblUpperPercent,GriddedPanel.COL1_INDENTED2_CONTROL,iVertLocation,0,2,1,GridBagConstraints.NORTHEAST,GridBagConstraints.BOTH);
        m_TopPanel.addFilledComponent(txtUpperPercent,OutlierSigmaSettingsPanel.TEXT_OFFSET,iVertLocation++,2,2,1,1);


        // checkbox for the value
        m_chkBoxValue.setText(ResourceUtilities.getUILabel("OUTLIER_STRATEGY_BY_VALUE"));
        m_chkBoxValue.setSelected(false);
        m_TopPanelGroup.add(m_chkBoxValue);
        m_chkBoxValue.setMnemonic(ResourceUtilities.getUIMnemonic("OUTLIER_STRATEGY_BY_VALUE"));
        m_TopPanel.addComponent(m_chkBoxValue,GriddedPanel.COL1_LABEL,iVertLocation++,0,1,1);

        lblLowerValue = new JLabel();
        txtLowerValue = new CustomNumberTextField(this,OutlierSigmaSettingsPanel.LOWER_TAIL_VALUE);
        lblLowerValue.setText(ResourceUtilities.getUILabel("OUTLIER_STRATEGY_BY_VALUE_LOWER_TAIL"));
        txtLowerValue.setColumns(OutlierSigmaSettingsPanel.TEXT_FIELD_WIDTH);
        // Unlike the sigma and percent fields, the lower and upper value fields get no
        // setSigned(false) call.
        txtLowerValue.setDataType(double.class);
        lblLowerValue.setLabelFor(txtLowerValue);
        m_TopPanel.addComponent(lblLowerValue,GriddedPanel.COL1_INDENTED2_CONTROL,iVertLocation,0,2,1,GridBagConstraints.NORTHEAST,GridBagConstraints.BOTH);
        m_TopPanel.addFilledComponent(txtLowerValue,OutlierSigmaSettingsPanel.TEXT_OFFSET,iVertLocation++,2,2,1,1);

        lblUpperValue = new JLabel();
        txtUpperValue = new CustomNumberTextField(this,OutlierSigmaSettingsPanel.UPPER_TAIL_VALUE);
        lblUpperValue.setText(ResourceUtilities.getUILabel("OUTLIER_STRATEGY_BY_VALUE_UPPER_TAIL"));
        txtUpperValue.setColumns(OutlierSigmaSettingsPanel.TEXT_FIELD_WIDTH);
        txtUpperValue.setDataType(double.class);
        lblUpperValue.setLabelFor(txtUpperValue);
        m_TopPanel.addComponent(lblUpperValue,GriddedPanel.COL1_INDENTED2_CONTROL,iVertLocation,0,2,1,GridBagConstraints.NORTHEAST,GridBagConstraints.BOTH);
        m_TopPanel.addFilledComponent(txtUpperValue,OutlierSigmaSettingsPanel.TEXT_OFFSET,iVertLocation++,2,2,1,1);
    }

    protected void loadState() throws Exception {

        // The numeric model comes from the parent wizard state's data-usage step. It supplies each
        // row's sigma, average, shared-strategy check and cutoff range.
        OutlierDataUsageState usageState = (OutlierDataUsageState) m_state.getparentWizardState().getStep(StepType.DATA_USAGE_STEP);
        OutlierDiscretizeDataSource discModel = usageState.getNumericModel();

        // Expands each selected row range inclusively on both ends. For example, a range from 2 to
        // 4 adds rows 2, 3 and 4 as Integers.
        Range[] ranges = m_spreadTable.getSelection().getRowSelection().getRanges();
        Vector vRowsSelected = new Vector();
        for ( int i = 0; i < ranges.length; i++) {
            int iStartRow = ranges[i].getLowerLimit();
            int iEndRow = ranges[i].getUpperLimit();
            for ( int j=iStartRow; j <=iEndRow; j++) {
                vRowsSelected.add(new Integer(j));
            }
        }

        // determine default values in case no cutoff ranges defined
        double dblUpperBound = 0.;
        double dblLowerBound = 0.;
        boolean bProposed = false;

        // Proposed bounds come only from a single selected row: the mean plus and minus
        // SIGMA_MULTIPLE times sigma. For example, with a multiple of 3, a mean of 10 and a sigma
        // of 2 give an offset of 6, a lower bound of 4 and an upper bound of 16. With several rows
        // bProposed stays false, so the select methods zero the inactive fields.
        if (vRowsSelected.size() == 1) {
            double dblOffset = SIGMA_MULTIPLE * getPrimitiveFromDouble(discModel.getSigma((Integer) vRowsSelected.elementAt(0)));
            double dblMean = getPrimitiveFromDouble(discModel.getAverage((Integer) vRowsSelected.elementAt(0)));
            dblUpperBound = dblMean + dblOffset;
            dblLowerBound = dblMean - dblOffset;
            bProposed = true;
        }

        // When all selected rows share one strategy, the first row's cutoff range stands for all
        // of them and decides the mode. Otherwise the stdev mode is shown with defaults.
        if (discModel.isSameStrategy((Integer[]) vRowsSelected.toArray(new Integer[vRowsSelected.size()]))) {
            OutlierDiscretizeDataSource.OutlierCutoffRange range =
                    discModel.getCutoffRange((Integer) vRowsSelected.elementAt(0));

            // The stdev branch sets no validation here because createTopPanel already set sigma
            // validation.
            if (range.isStdevTreatment()) {
                selectStdev(range, dblUpperBound, dblLowerBound, bProposed);
            }
            else if (range.isPercentTreatment()) {
                selectPercent(range, dblUpperBound, dblLowerBound, bProposed);
                m_state.setPercentValidation();
            }
            else if (range.isValueTreatment()) {
                selectValue(range, dblUpperBound, dblLowerBound, bProposed);
                m_state.setValueValidation();
            }
        }
        else {
            // A null range makes selectStdev use SIGMA_MULTIPLE, DEFAULT_PERCENT and the proposed
            // bounds, and it selects nulls rather than edges.
            selectStdev(null, dblUpperBound, dblLowerBound, bProposed);
        }
    }

    /**
     * Missing statistics count as 0, so a null sigma gives an offset of 0 and bounds equal to the
     * mean.
     */
    private double getPrimitiveFromDouble(Double dblVal) {
        return dblVal != null ? dblVal.doubleValue() : 0.;
    }

    /**
     * Fills every field, not only the sigma one, so a later switch of mode shows numbers. Without
     * a proposal the value and percent fields get ZERO. With one, they come from the range or, for
     * a null range, from the proposed bounds and DEFAULT_PERCENT. The sigma field shows the
     * range's multiple, or SIGMA_MULTIPLE for a null range, and a null multiple shows as ZERO.
     */
    private void selectStdev(OutlierDiscretizeDataSource.OutlierCutoffRange range, double dblUpperBound, double dblLowerBound, boolean bProposed) {
        Double dblLower = !bProposed ? ZERO : (range == null ? new Double(dblLowerBound) : range.getLowerValue());
        Double dblUpper = !bProposed ? ZERO : (range == null ? new Double(dblUpperBound) : range.getUpperValue());
        Double dblPercentLower = !bProposed ? ZERO : (range == null ? new Double(DEFAULT_PERCENT) : range.getLowerTailPercent());
        Double dblPercentUpper = !bProposed ? ZERO : (range == null ? new Double(DEFAULT_PERCENT) : range.getUpperTailPercent());

        Double dbl = range == null ? new Double(SIGMA_MULTIPLE) : range.getSigmaMultiple();

        txtSigmaValue.setNumber(dbl != null ? dbl : ZERO);
        txtLowerValue.setNumber(dblLower);
        txtUpperValue.setNumber(dblUpper);
        txtLowerPercent.setNumber(dblPercentLower != null ? dblPercentLower : ZERO);
        txtUpperPercent.setNumber(dblPercentUpper != null ? dblPercentUpper : ZERO);

        // Edges is selected only when the range reports edges. m_nulls always gets the opposite
        // value, so a null range selects nulls.
        boolean bSelected = range != null ? range.isEdges() : false;
        m_nulls.setSelected(!bSelected);
        m_edges.setSelected(bSelected);
        enableStdev();
    }

    /**
     * Follows the pattern of selectStdev, but the percent fields are filled whatever bProposed is,
     * from the range or DEFAULT_PERCENT. The sigma and value fields are zeroed when there is no
     * proposal.
     */
    private void selectPercent(OutlierDiscretizeDataSource.OutlierCutoffRange range, double dblUpperBound, double dblLowerBound, boolean bProposed) {
        Double dblLower = !bProposed ? ZERO : (range == null ? new Double(dblLowerBound) : range.getLowerValue());
        Double dblUpper = !bProposed ? ZERO : (range == null ? new Double(dblUpperBound) : range.getUpperValue());
        Double dblPercentLower = range == null ? new Double(DEFAULT_PERCENT) : range.getLowerTailPercent();
        Double dblPercentUpper = range == null ? new Double(DEFAULT_PERCENT) : range.getUpperTailPercent();
        Double dbl = !bProposed ? ZERO :
                (range == null ? new Double(SIGMA_MULTIPLE) : range.getSigmaMultiple());

        txtSigmaValue.setNumber(dbl != null ? dbl : ZERO);
        txtLowerValue.setNumber(dblLower);
        txtUpperValue.setNumber(dblUpper);
        txtLowerPercent.setNumber(dblPercentLower != null ? dblPercentLower : ZERO);
        txtUpperPercent.setNumber(dblPercentUpper != null ? dblPercentUpper : ZERO);

        boolean bSelected = range != null ? range.isEdges() : false;
        m_nulls.setSelected(!bSelected);
        m_edges.setSelected(bSelected);
        enablePercent();
    }

    /**
     * The lower and upper value fields always come from the range or, for a null range, from the
     * bounds passed in, which are 0 when nothing was proposed. Sigma and the percents are zeroed
     * without a proposal.
     */
    private void selectValue(OutlierDiscretizeDataSource.OutlierCutoffRange range, double dblUpperBound, double dblLowerBound, boolean bProposed) {
        Double dblLower = range == null ? new Double(dblLowerBound) : range.getLowerValue();
        Double dblUpper = range == null ? new Double(dblUpperBound) : range.getUpperValue();

        Double dblPercentLower = !bProposed ? ZERO : (range == null ? new Double(DEFAULT_PERCENT) : range.getLowerTailPercent());
        Double dblPercentUpper = !bProposed ? ZERO : (range == null ? new Double(DEFAULT_PERCENT) : range.getUpperTailPercent());

        Double dbl = !bProposed ? ZERO :
                (range == null ? new Double(SIGMA_MULTIPLE) : range.getSigmaMultiple());

        txtSigmaValue.setNumber(dbl != null ? dbl : ZERO);
        txtLowerValue.setNumber(dblLower);
        txtUpperValue.setNumber(dblUpper);
        txtLowerPercent.setNumber(dblPercentLower != null ? dblPercentLower : ZERO);
        txtUpperPercent.setNumber(dblPercentUpper != null ? dblPercentUpper : ZERO);

        boolean bSelected = range != null ? range.isEdges() : false;
        m_nulls.setSelected(!bSelected);
        m_edges.setSelected(bSelected);
        // Uses the no-argument overload to set the buttons and enable the value fields.
        selectValue();
    }

    /**
     * The ButtonGroup only toggles buttons and does not enable fields, so this method sets both.
     * It runs on a click and during loading, and enables only the sigma field.
     */
    private void enableStdev() {
        m_chkBoxStdev.setSelected(true);
        m_chkBoxPercent.setSelected(false);
        m_chkBoxValue.setSelected(false);
        txtSigmaValue.setEnabled(true);
        txtLowerValue.setEnabled(false);
        txtUpperValue.setEnabled(false);
        txtLowerPercent.setEnabled(false);
        txtUpperPercent.setEnabled(false);
    }

    /**
     * Percent-mode counterpart of enableStdev: it enables only the two tail percent fields.
     */
    private void enablePercent() {
        m_chkBoxStdev.setSelected(false);
        m_chkBoxPercent.setSelected(true);
        m_chkBoxValue.setSelected(false);
        txtSigmaValue.setEnabled(false);
        txtLowerValue.setEnabled(false);
        txtUpperValue.setEnabled(false);
        txtLowerPercent.setEnabled(true);
        txtUpperPercent.setEnabled(true);
    }

    /**
     * Value-mode counterpart of enableStdev: it enables only the lower and upper value fields. It
     * is called by the value button's listener and by the four-argument selectValue.
     */
    private void selectValue() {
        m_chkBoxStdev.setSelected(false);
        m_chkBoxPercent.setSelected(false);
        m_chkBoxValue.setSelected(true);
        txtSigmaValue.setEnabled(false);
        txtLowerValue.setEnabled(true);
        txtUpperValue.setEnabled(true);
        txtLowerPercent.setEnabled(false);
        txtUpperPercent.setEnabled(false);
    }

    /**
     * The settings state does the checking, using whichever mode the last setSigmaValidation,
     * setPercentValidation or setValueValidation call chose.
     */
    protected void validate(Vector vComponents) throws Exception {
        m_state.validate(vComponents);
    }

    /**
     * Reads the selected mode's fields and passes them to the inherited treatment method. Percent
     * is tested first, then value, then stdev; if no button is selected, nothing happens. The
     * Double casts rely on the double data type the fields were given in createTopPanel.
     */
    protected void processUserInput() {
        if (m_chkBoxPercent.isSelected()) {
            doPercentTreatment((Double) txtLowerPercent.getNumber(), (Double) txtUpperPercent.getNumber());
            return;
        }
        if (m_chkBoxValue.isSelected()) {
            doValueTreatment((Double) txtLowerValue.getNumber(), (Double) txtUpperValue.getNumber());
            return;
        }
        if (m_chkBoxStdev.isSelected()) {
            doSigmaTreatment((Double) txtSigmaValue.getNumber());
            return;
        }
    }
}
