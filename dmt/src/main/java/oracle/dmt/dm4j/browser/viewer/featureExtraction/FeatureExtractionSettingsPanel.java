/*
 * Builds a read-only form that describes how a feature extraction model was built. It shows the
 * model type and the algorithm type, and for NMF settings it adds the convergence tolerance, the
 * iteration limit and the random seed. It also shows a scrollable attribute table with an export
 * button. The constructor reads the build settings from the model. jbInit then lays out labels and
 * values row by row on the grid, and runTimePanelLoad loads the attribute table and fills in the
 * value labels. Both steps throw when the algorithm settings are not
 * OraFeatureExtractionAlgorithmSettings. The inner SettingTable describes a two-column, one-row
 * table over a single algorithm settings object.
 */
package oracle.dmt.dm4j.browser.viewer.featureExtraction;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.datamining.base.AlgorithmSettings;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.AttributeTable;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.jdm.algorithm.nmf.OraNMFAlgorithmSettings;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionAlgorithmSettings;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionModel;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionSettings;

/**
 * Feature extraction model settings panel
 *
 */
public class FeatureExtractionSettingsPanel extends GriddedPanel
{
    /**
     * This label holds fixed text; the other value labels start empty and are filled by jbInit or
     * runTimePanelLoad.
     */
    JLabel m_modelType = new JLabel(DM4JResourceUtilities.getUIString("FEATU_EXTRACTION"));
    JLabel m_algorithmType = new JLabel();

    JLabel m_runTimeLimit = new JLabel();
    JLabel m_featureDepth = new JLabel();
    JLabel m_modelBuildType = new JLabel();

    JLabel m_minimumConvergenceTolerance = new JLabel();
    JLabel m_maxNumberOfIterations = new JLabel();
    JLabel m_randomSeed = new JLabel();

    JScrollPane m_attribPanel = new JScrollPane();	
    JScrollPane m_settingPanel = new JScrollPane();	
    SettingTable m_settingTable = null;
    AttributeTable m_attribTable = null;

    // Member Variables
    OraFeatureExtractionSettings m_settings = null;
    OraFeatureExtractionModel m_model = null;

    public FeatureExtractionSettingsPanel(OraFeatureExtractionModel model)
    {
        m_model = model;
        // The cast assumes the model's build settings are feature extraction settings.
        m_settings = (OraFeatureExtractionSettings)m_model.getBuildSettings();

        // jbInit must run first because it creates m_attribTable, which runTimePanelLoad loads. An
        // exception from either step, including one for an unexpected settings type, is only
        // printed and leaves the panel partly built.
        try {
            jbInit();
            runTimePanelLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getHelpId()
    {
        // The help key depends on whether the panel sits directly inside the model viewer's tabs
        // or in some other container.
        if (getParent() instanceof FeatureExtractionModelViewer)
        {
            if (m_settings.getAlgorithmSettings() instanceof OraFeatureExtractionAlgorithmSettings)
                return "NMF_FEATURE_EXTRACTION_MODEL";
            else
                return "NMF_FEATURE_EXTRACTION_MODEL";
        }
        else
        {
            if (m_settings.getAlgorithmSettings() instanceof OraFeatureExtractionAlgorithmSettings)
                return "FEATURE_EXTRACTION_NMF_SETTING";
            else
                return "FEATURE_EXTRACTION_NMF_SETTING";
        }
    }

    private void jbInit() throws Exception
    {
		DM4JListResourceBundle bundle =  BrowserUtils.getBundleInstance();

        ///////////////////////////////////////////////////////////////////////////
        //
        // Model Settings
        //
        ///////////////////////////////////////////////////////////////////////////

        int row =0;
        // Each row puts a label in column 0 and its value in column 1; the row++ in the value call
        // moves on only after both are placed.
        JLabel lbl = new JLabel();
        lbl.setText(DM4JResourceUtilities.getUIString("COMMON_TYPE"));
        addComponent(lbl,TOPLABELITEMINSETS, row, 0);
        addComponent(m_modelType, TOPVALUEITEMINSETS, row++, 1);
        
        lbl = new JLabel();
        lbl.setText(DM4JResourceUtilities.getUIString("COMMON_ALGORITHM_TYPE"));
        addComponent(lbl, MIDLABELITEMINSETS, row, 0);
        if (m_settings.getAlgorithmSettings() instanceof OraFeatureExtractionAlgorithmSettings)
            m_algorithmType.setText(DM4JResourceUtilities.getUIString("FEATU_MODEL_TYPE_NMF"));
        else
            m_algorithmType.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
        addComponent(m_algorithmType, MIDVALUEITEMINSETS, row++, 1);

    	
        if (m_settings.getAlgorithmSettings() instanceof OraFeatureExtractionAlgorithmSettings)
        {
            OraFeatureExtractionAlgorithmSettings alg = (OraFeatureExtractionAlgorithmSettings)m_settings.getAlgorithmSettings();

           lbl = new JLabel();
            lbl.setText(DM4JResourceUtilities.getUIString("COMMON_ALGORITM_SETTINGS"));
            // The section heading takes a row of its own, so here row++ is in the label call.
            addComponent(lbl, TOPLABELITEMINSETS, row++, 0);

			lbl = new JLabel();
 			lbl.setText(DM4JResourceUtilities.getUIString("FEATU_MIN_CONVERGENCE_TOLERANCE"));
			addComponent(lbl, MIDINDENTEDLABELITEMINSETS, row, 0);
			addComponent(m_minimumConvergenceTolerance, MIDVALUEITEMINSETS, row++, 1);

			lbl = new JLabel();
 			lbl.setText(DM4JResourceUtilities.getUIString("FEATU_MAX_NUMBER_ITERATIONS"));
			addComponent(lbl, MIDINDENTEDLABELITEMINSETS, row, 0);
			addComponent(m_maxNumberOfIterations, MIDVALUEITEMINSETS, row++, 1);

			lbl = new JLabel();
 			lbl.setText(DM4JResourceUtilities.getUIString("FEATU_RANDOM_SEED"));
			addComponent(lbl, MIDINDENTEDLABELITEMINSETS, row, 0);
			addComponent(m_randomSeed, MIDVALUEITEMINSETS, row++, 1);

	
			lbl = new JLabel();
			lbl.setText(DM4JResourceUtilities.getUIString("COMMON_ATTRIBUTES"));
			lbl.setDisplayedMnemonic(
				DM4JResourceUtilities.getUIMnemonic(bundle, "COMMON_ATTRIBUTES"));
			// The attributes label and the export button share one row. The label is anchored
			// bottom-left in column 0 and the button bottom-right in column 2; the button call
			// advances the row.
			addAnchoredComponent(lbl, TOPLABELITEMINSETS, row, 0, 1, 1,
				GridBagConstraints.SOUTHWEST);
			m_attribTable = new AttributeTable(m_model);

            // Add export button
            /////////////////////////////
            JButton exportButton = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
            exportButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
            addAnchoredComponent(exportButton, MIDLABELITEMINSETS, row++, 2, 1, 1,
                    GridBagConstraints.SOUTHEAST);
            exportButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    ExportDialog exportDialog;
                    try
                    {
                        exportDialog = new ExportDialog(BrowserFrame.getMainFrame(), DM4JResourceUtilities.getUIString("EXPORT_TITLE"));

                        // Export runs only when isCancelled reports false after the dialog has
                        // been created.
                        if(false == exportDialog.isCancelled())
                            exportDialog.export(m_attribTable);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            });

            ///////////////////////////////
			m_attribPanel.getViewport().add(m_attribTable);
			lbl.setLabelFor(m_attribTable);
			// Passing null drops any fixed preferred size, so Swing computes it from the contents.
			m_attribPanel.setPreferredSize(null);
			addFilledComponent(m_attribPanel, MIDLABELITEMINSETS, row, 0, 3, 6, 1);
			GeneralGridSelectionManager gridSelectionMgr =	new GeneralGridSelectionManager(0, 2, 0);
			m_attribTable.getGrid().setGridSelectionManager(gridSelectionMgr);
			new Dm4jSpreadTableExcelAdapter(m_attribTable);
			// Row moves on by six, the same count passed to addFilledComponent for the scroll
			// pane.
			row += 6;

        }
        else
        {
            // Any other algorithm settings type stops the form from being built here.
            throw new Exception("Unexpected functions settings object type" +
                                                       m_settings.getClass().getName());
        }


	}

    /**
     * The attribute table is loaded before the type check. It exists only when jbInit reached its
     * feature extraction branch, which the constructor's single try block ensures.
     */
    private void runTimePanelLoad() throws Exception
    {
        // Load Attributes and Settings
		m_attribTable.load();

        if (m_settings.getAlgorithmSettings() instanceof OraFeatureExtractionAlgorithmSettings)
        {
            // This decimal formatter is used for the tolerance; the iteration count and the seed
            // go through the static format.
            NumberFormat decNF = DM4JNumericFormat.getInstance(false, 10, 10);

            
            OraFeatureExtractionAlgorithmSettings  ofes = (OraFeatureExtractionAlgorithmSettings)m_settings.getAlgorithmSettings();
            // The cast narrows further to NMF settings. Any other subclass throws
            // ClassCastException, which the constructor catches.
            OraNMFAlgorithmSettings mfes =(OraNMFAlgorithmSettings)ofes;
			m_minimumConvergenceTolerance.setText(decNF.format(mfes.getMinConvergenceTolerance()));
			m_maxNumberOfIterations.setText(DM4JNumericFormat.format(mfes.getMaxNumberOfIterations()));
			m_randomSeed.setText(DM4JNumericFormat.format(mfes.getSeedValue()));

        }
        else
        {
            throw new Exception("Unexpected functions settings object type" +
                                                       m_settings.getClass().getName());
        }

    }

    /**
     * A spread table over one algorithm settings object, with tolerance and maximum iterations as
     * columns and a single row.
     */
    class SettingTable extends Dm4jSpreadTable
    {
        // Table Column Names
        String[] m_ColumnNames =
        {
            DM4JResourceUtilities.getUIString("FEATU_TBL_MIN_CONVERGENCE_TOLERANCE"),
            DM4JResourceUtilities.getUIString("FEATU_TBL_MAX_NUMBER_ITERATIONS")
        };

        // Column Widths
        int[] m_ColWidths = { 50, 50 };

        SettingTable(Object data)
        {
            super(data);

            // Column names are set only for feature extraction settings; otherwise the base
            // table's columns are left as they are.
            if (((AlgorithmSettings)data) instanceof OraFeatureExtractionAlgorithmSettings)
                setColumnNames(m_ColumnNames);

            // Set up the table's selection manager
            getGrid().setGridSelectionManager(
                    new GeneralGridSelectionManager(0, 0, 0));

            // Add the loading status while loading
            try
            {
                // Shows a loading state until load installs the real models.
                displayLoadingStatus();
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        public void load() throws Exception
        {
            AlgorithmSettings data = (AlgorithmSettings)getDataItem();

            // A null data item cannot be shown, so load fails here rather than building an empty
            // model.
            if (null == data)
            {
                throw
                    new Exception("Cannot load data. MiningAlgorithmSettings not supplied");
            }

            if (data instanceof OraFeatureExtractionAlgorithmSettings)
                setColumnWidths( m_ColWidths,  true);

            // The column count is captured as final so the anonymous model below can use it; it
            // reflects any names set in the constructor.
            final int colSize = getColModel().getItemCount();


            // Create a two dimensional table model
            Dm4jSortableTwoDModel model = new Dm4jSortableTwoDModel()
            {
                public void load(Object datada)
                {
                    // The model adds colSize columns, and adds one row only when the settings are
                    // for feature extraction.
                    AlgorithmSettings data = (AlgorithmSettings)datada;

                    // Add the data columns to the model
                    addColumns(0,colSize);

                    if (data instanceof OraFeatureExtractionAlgorithmSettings)
                    {
                        OraFeatureExtractionAlgorithmSettings fes = (OraFeatureExtractionAlgorithmSettings)data;

                        // Only one row of settings
                        addRows(0,1);
                    }
                }
            };

            // Add the data to the table model
            model.load(data);

            // Display vertical gridlines
            setVerticalSeparatorsVisible(true);

            // Set the models up
            setModels(model, getColModel(), null);

            // Clear the selection manager in the columns
            Header columnHeader = getColumnHeader();
            // Turning off header selection, input handling and moving keeps the column headers
            // fixed and inert.
            columnHeader.setHeaderSelectionManager
                (GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
            columnHeader.setItemInputHandler(null);
            columnHeader.setCanMoveItems(false);

            // Widths are applied again after setModels installs the models; any failure at this
            // step is ignored.
            try
            {
                if (data instanceof OraFeatureExtractionAlgorithmSettings)
                    setColumnWidths( m_ColWidths,  true);
            }

            catch (Exception e)
            {
            }
        }
    }

    }
