/*
 * Builds the wizard step where the user picks how applying a model reports its output: only the
 * most probable result, a chosen set of values listed in a table, or the top N. The constructor
 * works out which of three specialized state types it was given, and jbInit then lays out grid
 * rows, adding the count row and table only when one of those types matched. The later init call
 * copies the saved choice from the state into the radio buttons, binds the table to the state's
 * value source and fills in the count label. Radio actions and processUserInput write the user's
 * choices back to that same state object, and inner handlers send alias edits in the table to the
 * state's source.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.Collator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import oracle.bali.ewt.grid.BooleanInputHandler;
import oracle.bali.ewt.grid.CellInputHandler;
import oracle.bali.ewt.grid.CheckPainter;
import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.grid.ProxyInputHandler;
import oracle.bali.ewt.grid.ProxyPainter;
import oracle.bali.ewt.grid.TextFieldInputHandler;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.StandardHeaderKeyHandler;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.painter.WrappingTextPainter;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.DM4JNumberTextField;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.activity.wizard.state.ApplyOutputOptionState;
import oracle.dmt.dm4j.activity.wizard.state.ClassificationApplyOutputOptionState;
import oracle.dmt.dm4j.activity.wizard.state.ClusteringApplyOutputOptionState;
import oracle.dmt.dm4j.activity.wizard.state.FeatureExtractionApplyOutputOptionState;
import oracle.dmt.dm4j.datasources.ClassificationTargetSource;
import oracle.dmt.dm4j.datasources.ClusteringClusterNumberSource;
import oracle.dmt.dm4j.datasources.FeatureIdSource;
import oracle.dmt.dm4j.datasources.PredictionValueSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.table.ComponentSpreadTable;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;

/**
 * This panel contains wizard panel for all apply output options. It supports
 * classification tasks, feature extraction task and clustering task. 
 */
public class ApplyOutputOptionPanel extends DM4JStep {

    /**
     * State read by init and written by the radio listener and processUserInput, whatever the task
     * type.
     */
    ApplyOutputOptionState m_state;

    /**
     * The same object as m_state, cast, when it is classification state, and null otherwise;
     * whether it is null decides the labels, the count row and the table wiring.
     */
    ClassificationApplyOutputOptionState m_classificationState;

    /**
     * The same object as m_state when it is clustering state, else null; checked after the
     * classification field when labels are chosen.
     */
    ClusteringApplyOutputOptionState m_clusteringState;

    /**
     * The same object as m_state when it is feature extraction state, else null; its labels are
     * also the fallback when neither other field is set.
     */
    FeatureExtractionApplyOutputOptionState m_featureExtractionState;

    /**
     * Wrapped two-row description whose text comes from the resource key passed to the
     * constructor.
     */
    MultiLineLabel mlblStepDescription = new MultiLineLabel();

    /**
     * Caption of the classification count row; lblTargetNameValue, not lblTargetDataType, holds
     * the count that init formats.
     */
    JLabel lblTargetName = new JLabel();

    JLabel lblTargetNameValue = new JLabel();

    JLabel lblTargetDataType = new JLabel();

    JLabel lblTargetDataTypeValue = new JLabel();

    /**
     * The three option radios join groupApplyOptions, so choosing one clears the others.
     */
    JRadioButton optProbablePrediction = new JRadioButton();

    JRadioButton optSpecificPredictionValues = new JRadioButton();

    JRadioButton optTopNPredictions = new JRadioButton();

    ButtonGroup groupApplyOptions = new ButtonGroup();

    JLabel lblTargetValuesCountName = new JLabel();

    JLabel lblTargetValuesCountValue = new JLabel();

    /**
     * Scroll pane wrapping spreadTable; added to the layout only when a specialized state was
     * found.
     */
    JScrollPane paneSpread = new JScrollPane();

    /**
     * Table of prediction values; column 0 is a check box, column 2 an editable alias, and its
     * models are bound in init, not here.
     */
    ComponentSpreadTable spreadTable = new ComponentSpreadTable(null);

    JLabel lblClusterIdsCountName = new JLabel();

    JLabel lblClusterIdsCountValue = new JLabel();

    JLabel lblFeatureIdsCountName = new JLabel();

    JLabel lblFeatureIdsCountValue = new JLabel();

    JLabel lblTopNValue = new JLabel();

    /**
     * Holds N for the top-N option; configured as an unsigned int field and enabled only while
     * that option is chosen.
     */
    DM4JNumberTextField txtTopNValue = new DM4JNumberTextField();

    /**
     * Must be assigned before jbInit runs, because jbInit resolves it into the description text.
     */
    String m_panelDescriptionResourceKey;

    MultiLineLabel mlblFormatDescription = new MultiLineLabel();

    /**
     * One width per table column, three in all, handed to setColumnWidths by each of the three
     * spread setup methods.
     */
    private int[] m_colWidths = { 10, 45, 45 };

    JLabel lblFiller = new JLabel();

    // cached classes for the state type checks
    static Class classificationApplyOutputOptionStateClass;
    /**
     * Class objects cached across instances; each is loaded on the first setState call that finds
     * it null and reused afterwards.
     */
    static Class clusteringApplyOutputOptionStateClass;
    static Class featureExtractionApplyOutputOptionStateClass;

    /**
     * This constructor loads panel UI and initializes fields with the default or saved values kept in state.
     * @param saved_state The State linked in to this panel
     * @param panelDescriptionResourceKey Resource Key for the Description content of this panel.
     */
    public ApplyOutputOptionPanel(ApplyOutputOptionState saved_state, String panelDescriptionResourceKey) throws Exception {
        // The superclass receives the same state before this class keeps its own reference.
        super(saved_state);
        try {
            // m_state has to be set first, since setState tests its runtime type.
            m_state = saved_state;
            setState();
            // Stored before jbInit, which reads it for the description label.
            m_panelDescriptionResourceKey = panelDescriptionResourceKey;

            // Only builds the layout; table data, counts and the selected option wait for init.
            jbInit();
        } catch (Exception ex) {
            // Any failure is passed on unchanged to the code creating the step.
            throw ex;
        }
    }

    /**
     * Sets the appropriate local state member depending on which state was passed in to the
     * constructor.
     */
    private void setState() throws Exception {

        // Loads and caches the class on first use, then tests m_state with isInstance; a null
        // m_state fails all three tests and leaves all three fields null.
        if ((classificationApplyOutputOptionStateClass == null ? classificationApplyOutputOptionStateClass =
                loadClass("oracle.dmt.dm4j.activity.wizard.state.ClassificationApplyOutputOptionState") :
                classificationApplyOutputOptionStateClass).isInstance(m_state)) {
            // The cast cannot fail, because isInstance has just succeeded for this type.
            m_classificationState = (ClassificationApplyOutputOptionState)m_state;
        } else {
            m_classificationState = null;
        }

        // The three tests are independent rather than else-if, so a state matching more than one
        // type sets more than one field.
        if ((clusteringApplyOutputOptionStateClass == null ? clusteringApplyOutputOptionStateClass =
                loadClass("oracle.dmt.dm4j.activity.wizard.state.ClusteringApplyOutputOptionState") :
                clusteringApplyOutputOptionStateClass).isInstance(m_state)) {
            m_clusteringState = (ClusteringApplyOutputOptionState)m_state;
        } else {
            m_clusteringState = null;
        }

        // Last of the three type tests; if it fails as well, jbInit falls back to the feature
        // extraction captions.
        if ((featureExtractionApplyOutputOptionStateClass == null ? featureExtractionApplyOutputOptionStateClass =
                loadClass("oracle.dmt.dm4j.activity.wizard.state.FeatureExtractionApplyOutputOptionState") :
                featureExtractionApplyOutputOptionStateClass).isInstance(m_state)) {
            m_featureExtractionState = (FeatureExtractionApplyOutputOptionState)m_state;
        } else {
            m_featureExtractionState = null;
        }

    }

    /**
     * Creates the layout for the panel and populates the internal widgets for EWT table.
     */
    private void jbInit() throws Exception {

        // default parameters
        int rowCounter = 0;
        // ordinalCounter is reset to 0 for every row and added to each coordinate and inset, so at
        // 0 it changes nothing; rowCounter alone moves each block down one grid row.
        int ordinalCounter = 0;
        int defaultTopInset = 5;
        int defaultLeftInset = 10;
        int defaultDownInset = 0;
        int defaultRightInset = 10;
        int defaultExtraX = 0;
        int defaultExtraY = 0;
        int defaultTabSpace = 24;
        int scrollColumnsCount = 10;
        int defaultExtraSpace = 10;
        // Also serves as the description's preferred width in columns, 60 here.
        int defaultColumnOffset = 60;
        int startColumnOffset = 0;
        int span = 1;

        mlblStepDescription.setText(ResourceUtilities.getUILabel(m_panelDescriptionResourceKey));
        mlblStepDescription.setPreferredRows(2);
        mlblStepDescription.setMinimumRows(2);
        mlblStepDescription.setPreferredColumns(defaultColumnOffset);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());

        // The description sits at row 0, spans three columns and fills both ways with weightx 1.0,
        // so it takes up spare width.
        add(mlblStepDescription, new GridBagConstraints(startColumnOffset, (rowCounter + ordinalCounter),
                               3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                               new Insets(defaultTopInset + ordinalCounter,
                                          defaultLeftInset + ordinalCounter,
                                          defaultDownInset + ordinalCounter,
                                          defaultRightInset + ordinalCounter), defaultExtraX, defaultExtraY));


        // For classification the rows are: description 0, count 1, most probable 2, specific 3,
        // table 4, top N 5; with no specialized state they are 0 to 4 with no count row and no
        // table.
        if (m_classificationState != null) {

            // target number

            rowCounter++;
            ordinalCounter = 0;

            lblTargetName.setText(ResourceUtilities.getUILabel("APPLY_OPTION_PRIORS_TARGET_COUNT"));
            lblTargetName.setLabelFor(lblTargetNameValue);

            // Left inset 10 + 24 = 34 indents the caption under the description; top inset 5 + 10
            // = 15 adds space above this first row.
            add(lblTargetName, new GridBagConstraints(startColumnOffset + ordinalCounter, (rowCounter + ordinalCounter),
                                   span, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(defaultTopInset + defaultExtraSpace + ordinalCounter,
                                              defaultLeftInset + defaultTabSpace + ordinalCounter,
                                              defaultDownInset + ordinalCounter,
                                              defaultRightInset + ordinalCounter), defaultExtraX, defaultExtraY));

            // The count value goes one column right of its caption, on the same row.
            add(lblTargetNameValue, new GridBagConstraints(startColumnOffset + ordinalCounter + 1, (rowCounter + ordinalCounter),
                                   span, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                   new Insets(defaultTopInset + defaultExtraSpace + ordinalCounter,
                                              defaultLeftInset + ordinalCounter,
                                              defaultDownInset + ordinalCounter,
                                              defaultRightInset + ordinalCounter), defaultExtraX, defaultExtraY));

        }

        // Clustering count row; its top inset is 5, without the extra 10 used in the
        // classification row.
        if (m_clusteringState != null) {
            rowCounter++;
            ordinalCounter = 0;

            lblClusterIdsCountName.setText(ResourceUtilities.getUILabel("APPLY_OPTION_CLUSTERING_LEAF_ID_COUNT"));
            lblClusterIdsCountName.setLabelFor(lblClusterIdsCountValue);

            add(lblClusterIdsCountName, new GridBagConstraints(startColumnOffset + ordinalCounter, (rowCounter + ordinalCounter),
                                   span, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(defaultTopInset + ordinalCounter,
                                              defaultLeftInset + defaultTabSpace + ordinalCounter,
                                              defaultDownInset + ordinalCounter,
                                              defaultRightInset + ordinalCounter), defaultExtraX, defaultExtraY));

            add(lblClusterIdsCountValue, new GridBagConstraints(startColumnOffset + ordinalCounter + 1, (rowCounter + ordinalCounter),
                                   span, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                   new Insets(defaultTopInset + ordinalCounter,
                                              defaultLeftInset + ordinalCounter,
                                              defaultDownInset + ordinalCounter,
                                              defaultRightInset + ordinalCounter), defaultExtraX, defaultExtraY));
        }

        // Feature extraction count row, built like the clustering one.
        if (m_featureExtractionState != null) {
            rowCounter++;
            ordinalCounter = 0;

            lblFeatureIdsCountName.setText(ResourceUtilities.getUILabel("APPLY_OPTION_NMF_FEATURE_ID_COUNT"));
            lblFeatureIdsCountName.setLabelFor(lblFeatureIdsCountValue);

            add(lblFeatureIdsCountName, new GridBagConstraints(startColumnOffset + ordinalCounter, (rowCounter + ordinalCounter),
                                   span, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(defaultTopInset + ordinalCounter,
                                              defaultLeftInset + defaultTabSpace + ordinalCounter,
                                              defaultDownInset + ordinalCounter,
                                              defaultRightInset + ordinalCounter), defaultExtraX, defaultExtraY));

            add(lblFeatureIdsCountValue, new GridBagConstraints(startColumnOffset + ordinalCounter + 1, (rowCounter + ordinalCounter),
                                   span, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                   new Insets(defaultTopInset + ordinalCounter,
                                              defaultLeftInset + ordinalCounter,
                                              defaultDownInset + ordinalCounter,
                                              defaultRightInset + ordinalCounter), defaultExtraX, defaultExtraY));
        }

        // most probable
        rowCounter++;
        ordinalCounter = 0;

        // With ordinalCounter at 0, startRow equals rowCounter and startColumn equals
        // startColumnOffset.
        int startRow = rowCounter + ordinalCounter;
        int startColumn = startColumnOffset + ordinalCounter;
        // Each full-width radio spans two grid columns, 0 and 1.
        int basicSpan = 2;

        // Captions follow the first non-null field in the order classification, clustering; every
        // other case, including no match, gets the feature extraction captions.
        if (m_classificationState != null) {
            optProbablePrediction.setText(ResourceUtilities.getUILabel("APPLY_OPTION_PROBABLE_OPTION"));
            optProbablePrediction.setMnemonic(ResourceUtilities.getUIMnemonic("APPLY_OPTION_PROBABLE_OPTION"));
        } else if (m_clusteringState != null) {
            optProbablePrediction.setText(ResourceUtilities.getUILabel("APPLY_OPTION_CLUSTERING_PROBABLE_OPTION"));
            optProbablePrediction.setMnemonic(ResourceUtilities.getUIMnemonic("APPLY_OPTION_CLUSTERING_PROBABLE_OPTION"));
        } else {
            optProbablePrediction.setText(ResourceUtilities.getUILabel("APPLY_OPTION_FEATURE_PROBABLE_OPTION"));
            optProbablePrediction.setMnemonic(ResourceUtilities.getUIMnemonic("APPLY_OPTION_FEATURE_PROBABLE_OPTION"));
        }

        // The group keeps the three options mutually exclusive.
        groupApplyOptions.add(optProbablePrediction);

        // All three radios share one handler, which checks which button is selected instead of
        // which one fired.
        optProbablePrediction.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    optApplyOptions_actionPerformed(e);
                }
            });

        // Top inset 5 + 10 = 15 separates the options from the rows above.
        add(optProbablePrediction, new GridBagConstraints(startColumn, startRow, basicSpan, 1, 0.0, 0.0,
                               GridBagConstraints.WEST, GridBagConstraints.NONE,
                               new Insets(defaultTopInset + defaultExtraSpace + ordinalCounter,
                                          defaultLeftInset + ordinalCounter,
                                          defaultDownInset + ordinalCounter,
                                          defaultRightInset + ordinalCounter), defaultExtraX, defaultExtraY));

        // specific prediction value
        rowCounter++;
        ordinalCounter = 0;
        startRow = rowCounter + ordinalCounter;
        startColumn = startColumnOffset + ordinalCounter;

        if (m_classificationState != null) {
            optSpecificPredictionValues.setText(ResourceUtilities.getUILabel("APPLY_OPTION_SPECIFIC_OPTION"));
            optSpecificPredictionValues.setMnemonic(ResourceUtilities.getUIMnemonic("APPLY_OPTION_SPECIFIC_OPTION"));
        } else if (m_clusteringState != null) {
            optSpecificPredictionValues.setText(ResourceUtilities.getUILabel("APPLY_OPTION_CLUSTERING_SPECIFIC_OPTION"));
            optSpecificPredictionValues.setMnemonic(ResourceUtilities.getUIMnemonic("APPLY_OPTION_CLUSTERING_SPECIFIC_OPTION"));
        } else {
            optSpecificPredictionValues.setText(ResourceUtilities.getUILabel("APPLY_OPTION_FEATURE_EXTRACTION_SPECIFIC_OPTION"));
            optSpecificPredictionValues.setMnemonic(ResourceUtilities.getUIMnemonic("APPLY_OPTION_FEATURE_EXTRACTION_SPECIFIC_OPTION"));
        }

        groupApplyOptions.add(optSpecificPredictionValues);

        optSpecificPredictionValues.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    optApplyOptions_actionPerformed(e);
                }
            });

        add(optSpecificPredictionValues, new GridBagConstraints(startColumn, startRow, basicSpan, 1, 0.0, 0.0,
                               GridBagConstraints.WEST, GridBagConstraints.NONE,
                               new Insets(defaultTopInset + ordinalCounter,
                                          defaultLeftInset + ordinalCounter,
                                          defaultDownInset + ordinalCounter,
                                          defaultRightInset + ordinalCounter), defaultExtraX, defaultExtraY));

        // The table row exists only with a specialized state; rowCounter advances inside the test,
        // so no empty row is left when it is skipped.
        if (m_classificationState != null || m_clusteringState != null || m_featureExtractionState != null) {
            // populate controls for specific prediction
            rowCounter++;
            ordinalCounter = 0;
            startRow = rowCounter + ordinalCounter;
            startColumn = startColumnOffset + ordinalCounter;

            // The table becomes the scroll pane's view.
            paneSpread.getViewport().add(spreadTable, null);

            // add EWT table
            add(paneSpread, new GridBagConstraints(startColumn, startRow, basicSpan, span, 1.0, 1.0,
                                   GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                   new Insets(defaultTopInset + ordinalCounter,
                                              defaultLeftInset + ordinalCounter,
                                              defaultDownInset + ordinalCounter,
                                              defaultRightInset + ordinalCounter), defaultExtraX, defaultExtraY));
        }

        // top n predictions
        rowCounter++;
        ordinalCounter = 0;

        startRow = rowCounter + ordinalCounter;
        startColumn = startColumnOffset + ordinalCounter;

        if (m_classificationState != null) {
            optTopNPredictions.setText(ResourceUtilities.getUILabel("APPLY_OPTION_TOPN_OPTION"));
            optTopNPredictions.setMnemonic(ResourceUtilities.getUIMnemonic("APPLY_OPTION_TOPN_OPTION"));
        } else if (m_clusteringState != null) {
            optTopNPredictions.setText(ResourceUtilities.getUILabel("APPLY_OPTION_CLUSTERING_TOPN_OPTION"));
            optTopNPredictions.setMnemonic(ResourceUtilities.getUIMnemonic("APPLY_OPTION_CLUSTERING_TOPN_OPTION"));
        } else {
            optTopNPredictions.setText(ResourceUtilities.getUILabel("APPLY_OPTION_FEATURE_EXTRACTION_TOPN_OPTION"));
            optTopNPredictions.setMnemonic(ResourceUtilities.getUIMnemonic("APPLY_OPTION_FEATURE_EXTRACTION_TOPN_OPTION"));
        }

        groupApplyOptions.add(optTopNPredictions);

        optTopNPredictions.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    optApplyOptions_actionPerformed(e);
                }
            });

        // Spans only column 0, leaving column 1 free for the N field on the same row.
        add(optTopNPredictions, new GridBagConstraints(startColumn, startRow, span, 1, 0.0, 0.0,
                               GridBagConstraints.WEST, GridBagConstraints.NONE,
                               new Insets(defaultTopInset + ordinalCounter,
                                          defaultLeftInset + ordinalCounter,
                                          defaultDownInset + ordinalCounter,
                                          defaultRightInset + ordinalCounter), defaultExtraX, defaultExtraY));

        // Parses and shows N with the default locale, as an unsigned primitive int.
        txtTopNValue.setLocale(Locale.getDefault());
        txtTopNValue.setDataType(java.lang.Integer.TYPE);
        txtTopNValue.setSigned(false);

        // Placed in column 1 by a literal index rather than startColumn.
        add(txtTopNValue, new GridBagConstraints(1, startRow, span, 1, 0.0, 0.0,
                               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                               new Insets(defaultTopInset + ordinalCounter,
                                          defaultLeftInset + ordinalCounter,
                                          defaultDownInset + ordinalCounter,
                                          defaultRightInset + ordinalCounter), defaultExtraX, defaultExtraY));

    }


    /**
     * Runs on any radio action; only the setter for the selected option is called with true, after
     * the matching controls are enabled.
     */
    protected void optApplyOptions_actionPerformed(ActionEvent e) {
        if (optProbablePrediction.isSelected()) {
            // most probable option
            enableProbablePrediction();

            m_state.setMostProbable(true);
        } else if (optSpecificPredictionValues.isSelected()) {
            // specific predictions
            enableSelectedPredications();

            m_state.setSpecificPredictions(true);
        } else if (optTopNPredictions.isSelected()) {
            // top N option
            enableTopN();

            m_state.setTopNPredictions(true);
        }
    }

    /**
     * Neither the table nor the N field is used when only the most probable result is reported.
     */
    protected void enableProbablePrediction() {
        spreadTable.setEnabled(false);
        txtTopNValue.setEnabled(false);
    }

    /**
     * Only the N field is editable for the top-N option.
     */
    protected void enableTopN() {
        spreadTable.setEnabled(false);
        txtTopNValue.setEnabled(true);
    }

    /**
     * Only the table is editable when specific values are chosen.
     */
    protected void enableSelectedPredications() {
        spreadTable.setEnabled(true);
        txtTopNValue.setEnabled(false);
    }

    /**
     * Binds the table to the classification target source and wires the check column, the wrapping
     * alias column, locked headers, sorting and selection; called from init, so
     * m_classificationState must not be null.
     */
    protected void setClassificationSpread() throws Exception {

        // The same source object supplies the rows and, through getColumnDataSource, the column
        // definitions.
        spreadTable.setModels2(m_classificationState.getTargetValues(),
                              m_classificationState.getTargetValues().getColumnDataSource(), 
                              null);
        
        // Applies the three widths in m_colWidths to the table's columns.
        spreadTable.setColumnWidths(m_colWidths, true);

        // install painters
        spreadTable.getGrid().setColumnPainter(0, CheckPainter.getPainter());

        // install input handlers
        spreadTable.getGrid().setColumnCellInputHandler(0, BooleanInputHandler.getCellInputHandler());

        // set a Proxy Painter on target alias column
        Painter popPainter = new CustomProxyPainter();
        // Column 2, the alias column, is drawn by a painter that wraps long text.
        spreadTable.getGrid().setColumnPainter(2, popPainter); // target alias

        // set a Proxy input handler on target alias column
        CellInputHandler clciHandler = new ClassCustomProxyInputHandler();
        // The proxy returns the classification alias handler for every cell, so edits in column 2
        // reach the target source.
        spreadTable.getGrid().setColumnCellInputHandler(2, clciHandler); // target alias

        // disable ability to reorder columns
        Header header = spreadTable.getColumnHeader();
        // A null selection manager stops header selection, and setCanMoveItems(false) stops
        // columns from being dragged into a new order.
        header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());

        header.setCanMoveItems(false);

        ClassificationTargetSource ClassificationTargetSource = m_classificationState.getTargetValues();

        // The sort handler acts on the data source itself, so sorting rearranges the source that
        // the state holds.
        SortInputHandler inputHandler = new SortInputHandler(ClassificationTargetSource);

        header.setItemInputHandler(inputHandler);

        // install comparators to column data sources
        ClassificationTargetSource.setColumnComparator(PredictionValueSource.INCLUDE, new StringComparator(Collator.getInstance()));
        // Both the include and value columns compare as strings using the default locale's
        // Collator.
        ClassificationTargetSource.setColumnComparator(PredictionValueSource.VALUE, new StringComparator(Collator.getInstance()));

        // Lets the space key sort on the focused header column, through the SortInputHandler just
        // installed.
        KeyHandler handler = new KeyHandler();
        header.setHeaderKeyHandler(handler);

        GeneralGridSelectionManager gridSelectionManager = new GeneralGridSelectionManager(0, 2, 1);
        spreadTable.getGrid().setGridSelectionManager(gridSelectionManager);
    }

    protected void setClusteringSpread() throws Exception {
        
        // Same wiring as the classification table, but bound to the state's cluster number source.
        spreadTable.setModels2(m_clusteringState.getClusterNumbers(), 
            m_clusteringState.getClusterNumbers().getColumnDataSource(), 
            null);


        spreadTable.setColumnWidths(m_colWidths, true);

        // install painters
        spreadTable.getGrid().setColumnPainter(0, CheckPainter.getPainter());

        // install input handlers
        spreadTable.getGrid().setColumnCellInputHandler(0, BooleanInputHandler.getCellInputHandler());

        // set a Proxy Painter on target alias column
        Painter popPainter = new CustomProxyPainter();
        spreadTable.getGrid().setColumnPainter(2, popPainter); // target alias

        // set an alias input handler on target alias column
        CellInputHandler clciHandler = new ClustAliasInputHandler();
        // The alias handler goes straight onto column 2 here, with no proxy around it.
        spreadTable.getGrid().setColumnCellInputHandler(2, clciHandler); // target alias

        // disable ability to reorder columns
        Header header = spreadTable.getColumnHeader();
        header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());

        header.setCanMoveItems(false);

        // This source is the one both the sort handler and the comparators act on.
        ClusteringClusterNumberSource ClusterNumbers = m_clusteringState.getClusterNumbers();

        SortInputHandler inputHandler = new SortInputHandler(ClusterNumbers);

        header.setItemInputHandler(inputHandler);

        // install comparators to column data sources
        ClusterNumbers.setColumnComparator(PredictionValueSource.INCLUDE, new StringComparator(Collator.getInstance()));
        ClusterNumbers.setColumnComparator(PredictionValueSource.VALUE, new StringComparator(Collator.getInstance()));

        KeyHandler handler = new KeyHandler();
        header.setHeaderKeyHandler(handler);

        GeneralGridSelectionManager gridSelectionManager = new GeneralGridSelectionManager(0, 2, 1);
        spreadTable.getGrid().setGridSelectionManager(gridSelectionManager);
    }
    
    
    protected void setFeatureExtractionSpread() throws Exception {

        // Same wiring again, bound to the state's feature id source, with a proxy around the
        // feature alias handler.
        spreadTable.setModels2(m_featureExtractionState.getFeatureIds(), 
            m_featureExtractionState.getFeatureIds().getColumnDataSource(), 
            null);


        spreadTable.setColumnWidths(m_colWidths, true);

        // install painters
        spreadTable.getGrid().setColumnPainter(0, CheckPainter.getPainter());

        // install input handlers
        spreadTable.getGrid().setColumnCellInputHandler(0, BooleanInputHandler.getCellInputHandler());

        // set a Proxy Painter on target alias column
        Painter popPainter = new CustomProxyPainter();
        spreadTable.getGrid().setColumnPainter(2, popPainter); // Feature alias

        // set a Proxy input handler on target alias column
        CellInputHandler clciHandler = new FeatCustomProxyInputHandler();
        // The proxy always hands back one FeatAliasInputHandler, so alias edits reach the feature
        // id source.
        spreadTable.getGrid().setColumnCellInputHandler(2, clciHandler); // Feature alias

        // disable ability to reorder columns
        Header header = spreadTable.getColumnHeader();
        header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());

        header.setCanMoveItems(false);

        FeatureIdSource FeatureIds = m_featureExtractionState.getFeatureIds();

        SortInputHandler inputHandler = new SortInputHandler(FeatureIds);

        header.setItemInputHandler(inputHandler);

        // install comparators to column data sources
        FeatureIds.setColumnComparator(PredictionValueSource.INCLUDE, new StringComparator(Collator.getInstance()));
        // The same locale-aware string ordering as the other two tables.
        FeatureIds.setColumnComparator(PredictionValueSource.VALUE, new StringComparator(Collator.getInstance()));

        KeyHandler handler = new KeyHandler();
        header.setHeaderKeyHandler(handler);

        GeneralGridSelectionManager gridSelectionManager = new GeneralGridSelectionManager(0, 2, 1);
        spreadTable.getGrid().setGridSelectionManager(gridSelectionManager);
    }


    protected void processUserInput() {
        // Copies N from the field into the state; the cast expects the field to return an Integer,
        // in line with its int data type.
        m_state.setNumberOfTopNPredictions((Integer)txtTopNValue.getNumber());
    }


    public void focusOnErrorField(Vector errors) {
    }

    //////////////////////////////////////////////////////////////////////////
    // DM4JStep
    //////////////////////////////////////////////////////////////////////////
    public void init() throws Exception {
        // init ui
        if (m_state.isMostProbable()) {
            // Restores the saved option in priority order: most probable, then specific, then top
            // N; if none is set, no radio is selected and enabling is left as it is.
            optProbablePrediction.setSelected(true);
            enableProbablePrediction();
        } else if (m_state.isSpecificPredictions()) {
            optSpecificPredictionValues.setSelected(true);
            enableSelectedPredications();
        } else if (m_state.isTopNPredictions()) {
            optTopNPredictions.setSelected(true);
            enableTopN();
        }

        // Each non-null state wires its own table and shows its count, formatted by
        // DM4JNumericFormat.
        if (m_classificationState != null) {
            setClassificationSpread();   

            lblTargetNameValue.setText(DM4JNumericFormat.format(m_classificationState.
                                                              getTargetValueCountInteger()));
        }

        if (m_clusteringState != null) {
            setClusteringSpread();   
            lblClusterIdsCountValue.setText(DM4JNumericFormat.format(m_clusteringState.
                                                              getLeafClusterIDCountInteger()));
        }

        if (m_featureExtractionState != null) {
            setFeatureExtractionSpread();   
            lblFeatureIdsCountValue.setText(DM4JNumericFormat.format(m_featureExtractionState.
                                                              getFeatureIDCountInteger()));
        }

        // Loads N last, after the option and table are set up.
        txtTopNValue.setNumber(m_state.getNumberOfTopNPredictions());
    }

    public void reinit() throws Exception {
        // Runs the whole of init again, so the table is bound again and fresh handlers, painters
        // and comparators replace the old ones.
        init();
    }
    
    public void clear() {
    }

    /**
     * Simple helper method that loads the class based on the passed in string.
     */
    static Class loadClass(String className) {
        // A missing class becomes NoClassDefFoundError, an unchecked Error, so the type tests in
        // setState need no checked exception handling.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    
    /**
     * Proxy for the classification alias column; it ignores the grid, row and column and always
     * returns the one handler made in its constructor.
     */
    private class ClassCustomProxyInputHandler extends ProxyInputHandler {
               
        private CellInputHandler _aliasInputHandler;

        public ClassCustomProxyInputHandler() {
            _aliasInputHandler = new ClassAliasInputHandler();
        }

        public CellInputHandler getCellInputHandler(Grid grid, int rowIndex, int columnIndex) {
            return _aliasInputHandler;            
        }

    }

    private class ClassAliasInputHandler extends TextFieldInputHandler {

        ClassAliasInputHandler() {
            super();
        }

        public Object commitEdit(Grid grid, int rowIndex, int columnIndex) {
            // Reads the typed text from the edit control and passes the column index and text to
            // the target source; its return value becomes the committed cell value.
            JTextField editControl = (JTextField)getEditControl(grid, rowIndex, columnIndex);
            String sNewValue = editControl.getText();

            return m_classificationState.getTargetValues().
                    setTargetPredictionAtIndex(columnIndex, sNewValue);
        }
    }
    

    /**
     * Proxy that always returns one cluster alias handler, built the same way as the
     * classification proxy.
     */
    private class ClustCustomProxyInputHandler extends ProxyInputHandler {
               
        private CellInputHandler _aliasInputHandler;

        public ClustCustomProxyInputHandler() {
            _aliasInputHandler = new ClustAliasInputHandler();
        }

        public CellInputHandler getCellInputHandler(Grid grid, int rowIndex, int columnIndex) {
            return _aliasInputHandler;            
        }

    }

    private class ClustAliasInputHandler extends TextFieldInputHandler {

        ClustAliasInputHandler() {
            super();
        }

        public Object commitEdit(Grid grid, int rowIndex, int columnIndex) {
            // Reads the edited text and passes it with the column index to the cluster number
            // source, returning that source's result as the committed value.
            JTextField editControl = (JTextField)getEditControl(grid, rowIndex, columnIndex);
            String sNewValue = editControl.getText();

            return m_clusteringState.getClusterNumbers().
                    setClusterPredictionAtIndex(columnIndex, sNewValue);
        }
    }    
    
    /**
     * Proxy wrapped around the feature alias handler in setFeatureExtractionSpread; it returns the
     * same handler for every cell.
     */
    private class FeatCustomProxyInputHandler extends ProxyInputHandler {
               
        private CellInputHandler _aliasInputHandler;

        public FeatCustomProxyInputHandler() {
            _aliasInputHandler = new FeatAliasInputHandler();
        }

        public CellInputHandler getCellInputHandler(Grid grid, int rowIndex, int columnIndex) {
            return _aliasInputHandler;            
        }

    }

    private class FeatAliasInputHandler extends TextFieldInputHandler {

        FeatAliasInputHandler() {
            super();
        }

        public Object commitEdit(Grid grid, int rowIndex, int columnIndex) {
            // Reads the edited text and passes it with the column index to the feature id source,
            // whose result becomes the committed value.
            JTextField editControl = (JTextField)getEditControl(grid, rowIndex, columnIndex);
            String sNewValue = editControl.getText();

            return m_featureExtractionState.getFeatureIds().
                    setFeaturePredictionAtIndex(columnIndex, sNewValue);
        }
    }   

    /**
     * Column painter shared by all three tables; every cell is drawn with the one wrapping
     * painter.
     */
    private class CustomProxyPainter extends ProxyPainter {       

        /**
         * One instance per proxy, returned for every row and column.
         */
        private Painter _textFieldPainter = new WrappingTextPainter();

        public CustomProxyPainter() {
        }


        public Painter getPainter(Grid grid, int row, int column) {
            return _textFieldPainter;
        }

    }

    /**
     * Header key handler that adds sorting by space key on top of the standard key handling.
     */
    private class KeyHandler
            extends StandardHeaderKeyHandler {
        KeyHandler() {
        }

        public void handleKeyEvent(Header header, KeyEvent keyEvent) {
            // On release of the space key, sorts by the focused header item; the cast depends on
            // set*Spread having installed a SortInputHandler on this header.
            if (keyEvent.getID() == KeyEvent.KEY_RELEASED &&
                      keyEvent.getKeyCode() == KeyEvent.VK_SPACE) {
                ((SortInputHandler)header.getItemInputHandler()).sort(header.getFocusItem());
            }
            // Every event, space included, still goes through the standard header key handling.
            super.handleKeyEvent(header, keyEvent);
        }
    }

}
