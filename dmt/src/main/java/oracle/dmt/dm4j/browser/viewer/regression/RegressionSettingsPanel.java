/*
 * Shows a regression model's build settings as a read-only form: the model type, the algorithm,
 * the target attribute and the SVM parameters, followed by an exportable attribute table. Each
 * constructor stores the model and its build settings, then calls jbInit to lay out labels and
 * empty value labels, then runTimePanelLoad to fill them in. That order is required because
 * runTimePanelLoad loads the attribute table that jbInit creates. Both steps accept only SVM
 * regression settings; for anything else they throw, and the constructor prints the exception and
 * keeps whatever rows were already added. The inner SettingTable presents an algorithm-settings
 * object as a one-row spreadsheet whose columns depend on the kernel function.
 */
package oracle.dmt.dm4j.browser.viewer.regression;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.datamining.algorithm.svm.KernelFunction;
import javax.datamining.algorithm.svm.regression.SVMRegressionSettings;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.data.PhysicalDataSet;
import javax.datamining.supervised.regression.RegressionModel;
import javax.datamining.supervised.regression.RegressionSettings;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.AttributeTable;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.jdm.algorithm.svm.regression.OraSVMRegressionSettings;

/**
 * Layout helpers such as addComponent, addAnchoredComponent and addFilledComponent come from
 * GriddedPanel.
 */
public class RegressionSettingsPanel extends GriddedPanel
{
    /**
     * Header value labels: the texts of the type and algorithm labels are set in jbInit, and the
     * target name is set in runTimePanelLoad.
     */
    JLabel m_modelType       = new JLabel();
    JLabel m_algorithmType   = new JLabel();
    JLabel m_targetAttribName= new JLabel();
    JLabel m_sequenceID      = new JLabel();

    /**
     * SVM value labels that runTimePanelLoad fills; the standard deviation and kernel cache size
     * labels are only placed on the panel when the kernel is Gaussian.
     */
    JLabel m_kernelFunction  = new JLabel();
    JLabel m_standardDeviation = new JLabel();
    JLabel m_kernelCacheSize   = new JLabel();
    JLabel m_complexityFactor  = new JLabel();
    JLabel m_tolerance         = new JLabel();
    JLabel m_autoNormalization = new JLabel();
    JLabel m_epsilon           = new JLabel();
    JLabel m_learningEnabled   = new JLabel();

    /**
     * Scroll pane that hosts the attribute table once jbInit adds the table to its viewport.
     */
    JScrollPane         m_attribPanel       = new JScrollPane();
    JScrollPane         m_settingPanel       = new JScrollPane();

    SettingTable        m_settingTable      = null;
    AttributeTable      m_attribTable       = null;
    /**
     * The model's build settings, cast once in the constructor and read by every later method.
     */
    RegressionSettings  m_settings          = null;
    RegressionModel     m_model             = null;
    /**
     * Only the two-argument constructor sets this; with the one-argument constructor it stays
     * null.
     */
    PhysicalDataSet     m_pds               = null;

    public RegressionSettingsPanel(RegressionModel model)
    {
        m_model = model;
        // This cast sits outside the try, so a model whose build settings are not
        // RegressionSettings throws ClassCastException straight to the caller instead of being
        // printed.
        m_settings = ((RegressionSettings)model.getBuildSettings());
        try
        {
            // jbInit must run first: it creates m_attribTable, and runTimePanelLoad dereferences
            // it.
            jbInit();
            runTimePanelLoad();
        }
        catch (Exception e)
        {
            // A failure in either step only prints the stack trace, so the caller still gets a
            // panel, possibly with some value labels left empty.
            e.printStackTrace();
        }
    }

    public RegressionSettingsPanel(RegressionModel model, PhysicalDataSet pds)
    {
        m_model = model;
        m_settings = ((RegressionSettings)model.getBuildSettings());
        m_pds = pds;
        try
        {
            jbInit();
            runTimePanelLoad();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * The returned help id is chosen by the parent alone: "SVM_REGRESSION_MODEL" when the panel
     * sits inside a RegressionModelViewer, otherwise "REGRESSION_SVM_SETTING". The inner algorithm
     * check returns the same id on both of its branches.
     */
    public String getHelpId()
    {
        if (getParent() instanceof RegressionModelViewer)
        {
	    // View settings for model.
            
            // GUI help. SVM Regression Model.
            if (m_settings.getAlgorithmSettings() instanceof SVMRegressionSettings)
            {
                return "SVM_REGRESSION_MODEL";
            }
            else
            {
                return "SVM_REGRESSION_MODEL";
            }
        }
        else
        {
	    // Build settings.
            
            // GUI help. SVM web panel.
            if (m_settings.getAlgorithmSettings() instanceof SVMRegressionSettings)
            {
                return "REGRESSION_SVM_SETTING";
            }
            else
            {
                return "REGRESSION_SVM_SETTING";
            }
            
        }
    }
    
    /**
     * Following the row and column comments below, gridX counts rows and gridY picks the column:
     * each label goes in column 0 and its value in column 1.
     */
    private void jbInit() throws Exception
    {
        int gridX = 0; // grid x
        int gridY = 0; // grid y

        // add row 0, column0
        JLabel label = new JLabel();
        label.setText(DM4JResourceUtilities.getUIString("COMMON_TYPE"));
        addComponent(label, GriddedPanel.TOPLABELITEMINSETS, gridX, gridY);
        // add row0, column 1
        m_modelType.setText(DM4JResourceUtilities.getUIString("REGRE_REGRESSION"));
        // The pre-increment moves gridY to 1 before the call, so the value lands beside its label;
        // the reset below restores column 0 for the next row.
        addComponent(m_modelType, GriddedPanel.TOPVALUEITEMINSETS, gridX, ++gridY);

        gridY = 0;
        gridX += 1;

	// add row 1, column 0
        JLabel label2 = new JLabel();        
        label2.setText(DM4JResourceUtilities.getUIString("COMMON_ALGORITHM_TYPE"));
	addComponent(label2, GriddedPanel.MIDLABELITEMINSETS, gridX, gridY);
	// add row 1, column 1
        
        if (m_settings.getAlgorithmSettings() instanceof SVMRegressionSettings)
        {
            m_algorithmType.setText(DM4JResourceUtilities.getUIString("REGRE_MODEL_TYPE_SVM"));
        }
        else
        {
            m_algorithmType.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
        }
	addComponent(m_algorithmType, GriddedPanel.MIDVALUEITEMINSETS, gridX, ++gridY);

	gridX += 1;
        gridY = 0;
        
        JLabel label3 = new JLabel();
        label3.setText(DM4JResourceUtilities.getUIString("COMMON_TARGET"));
	addComponent(label3, GriddedPanel.MIDLABELITEMINSETS, gridX, gridY);
        addComponent(m_targetAttribName, GriddedPanel.MIDVALUEITEMINSETS, gridX, ++gridY);
        
        gridX += 1;
        gridY = 0;

        {
            // Build settings Web Panel.
            if (m_settings.getAlgorithmSettings() instanceof SVMRegressionSettings)
            {
                SVMRegressionSettings algoSettings = (SVMRegressionSettings)m_settings.getAlgorithmSettings();

                // add row 3
                JLabel label8 = new JLabel();
                label8.setText(DM4JResourceUtilities.getUIString("COMMON_ALGORITM_SETTINGS"));
                // The post-increment places the heading on the current row and moves gridX on, so
                // the first parameter starts on the next row.
                addComponent(label8, GriddedPanel.TOPLABELITEMINSETS, gridX++, gridY);

                // add row 4
                JLabel label9 = new JLabel();
                label9.setText(DM4JResourceUtilities.getUIString("CLASS_KERNEL_FUNCTION"));
                addComponent(label9, GriddedPanel.MIDINDENTEDLABELITEMINSETS, gridX, gridY);
                addComponent(m_kernelFunction, GriddedPanel.MIDVALUEITEMINSETS, gridX++, gridY + 1);

                // The kernel is matched by enum name, ignoring case. Only a Gaussian kernel adds
                // the two extra rows below, which is why runTimePanelLoad fills those two labels
                // only in the same case.
                if (algoSettings.getKernelFunction().name().equalsIgnoreCase(KernelFunction.kGaussian.name()))
                {
                    // Insets are top, left, bottom, right: a 30-pixel left indent for the labels
                    // and a 5-pixel right gap for both labels and values.
                    final Insets indentedLabelInsets = new Insets(0, 30, 0, 5);
                    final Insets valueInsets = new Insets(0, 0, 0, 5);
                    
                    // add row 5
                    JLabel label10 = new JLabel();
                    label10.setText(DM4JResourceUtilities.getUIString("CLASS_STANDARD_DEVIATION"));
                    addComponent(label10, indentedLabelInsets, gridX, gridY);
                    addComponent(m_standardDeviation, valueInsets, gridX++, gridY + 1);

                    // add row 6
                    JLabel label11 = new JLabel();
                    label11.setText(DM4JResourceUtilities.getUIString("CLASS_KERNEL_CACHE_SIZE"));
                    addComponent(label11, indentedLabelInsets, gridX, gridY);
                    addComponent(m_kernelCacheSize, valueInsets, gridX++, gridY + 1);
                }

                JLabel label12 = new JLabel();
                label12.setText(DM4JResourceUtilities.getUIString("CLASS_COMPLEXITY_FACTOR"));
                addComponent(label12, GriddedPanel.MIDINDENTEDLABELITEMINSETS, gridX, gridY);
                addComponent(m_complexityFactor, GriddedPanel.MIDVALUEITEMINSETS, gridX++, gridY + 1);

                JLabel label14 = new JLabel();
                label14.setText(DM4JResourceUtilities.getUIString("CLASS_TOLERANCE"));
                addComponent(label14, GriddedPanel.MIDINDENTEDLABELITEMINSETS, gridX, gridY);
                addComponent(m_tolerance, GriddedPanel.MIDVALUEITEMINSETS, gridX++, gridY + 1);

                JLabel label15 = new JLabel();
                label15.setText(DM4JResourceUtilities.getUIString("REGRE_EPSILON"));
                addComponent(label15, GriddedPanel.MIDINDENTEDLABELITEMINSETS, gridX, gridY);
                addComponent(m_epsilon, GriddedPanel.MIDVALUEITEMINSETS, gridX++, gridY + 1);

                JLabel label17 = new JLabel();
                label17.setText(DM4JResourceUtilities.getUIString("CLASS_SVM_ACTIVE_LEARNING"));
                addComponent(label17, GriddedPanel.MIDINDENTEDLABELITEMINSETS, gridX, gridY);
                addComponent(m_learningEnabled, GriddedPanel.MIDVALUEITEMINSETS, gridX++, gridY + 1);

                // attributes label and export button share one row
                JLabel label6 = new JLabel();
                label6.setText(DM4JResourceUtilities.getUIString("COMMON_ATTRIBUTES"));
                label6.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_ATTRIBUTES"));
                addAnchoredComponent(label6, GriddedPanel.TOPLABELITEMINSETS, gridX, gridY, 1, 1, GridBagConstraints.SOUTHWEST);

                // The table is built from the model here, but its rows are filled later by
                // m_attribTable.load() in runTimePanelLoad.
                m_attribTable = new AttributeTable(m_model);
                
                JButton exportButton = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));                
                exportButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
                addAnchoredComponent(exportButton, GriddedPanel.MIDLABELITEMINSETS, gridX++, gridY + 2, 1, 1, GridBagConstraints.SOUTHEAST);
                
                exportButton.addActionListener(
                   new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            try
                            {
                                ExportDialog dialog = new ExportDialog(BrowserFrame.getMainFrame(), DM4JResourceUtilities.getUIString("COMMON_SAVE_FILE_AS"));
                                // The export runs only when the user confirms the dialog. Any
                                // exception during export is printed and the panel stays as it
                                // was.
                                if (false == dialog.isCancelled())
                                {
                                    dialog.export(m_attribTable);
                                }
                            }
                            catch (Exception err)
                            {
                               err.printStackTrace();
                            }
                        }
                    }); 
                
                m_attribPanel.getViewport().add(m_attribTable);
                // Linking the label to the table lets the label's mnemonic move keyboard focus to
                // the attribute table.
                label6.setLabelFor(m_attribTable);
                // A null preferred size makes Swing compute the scroll pane's size from its layout
                // again, instead of using a fixed value.
                m_attribPanel.setPreferredSize(null);
                addFilledComponent(m_attribPanel, GriddedPanel.MIDLABELITEMINSETS, gridX, gridY,3, 6, 1);
                
                {
                    GeneralGridSelectionManager gsm = new GeneralGridSelectionManager(0, 2, 0);
                    m_attribTable.getGrid().setGridSelectionManager(gsm);
                    // No reference to the adapter is kept here; it is only constructed on the
                    // attribute table.
                    new Dm4jSpreadTableExcelAdapter(m_attribTable);
                    // Moves gridX past the block taken by the attribute scroll pane.
                    gridX += 6;
                }
            }
            else
            {
                // Thrown for any non-SVM settings. The constructor catches it, so the panel keeps
                // only the type, algorithm and target rows, and runTimePanelLoad is skipped.
                throw new Exception("Unexpected functions settings object type" + m_settings.getClass().getName());
            }
        }
    }

    private void runTimePanelLoad() throws Exception
    {
        // m_attribTable is non-null here only because jbInit finished its SVM branch; otherwise
        // jbInit threw and this method never ran.
        m_attribTable.load();

        // add TargetAttributeName, falling back to the model's one.
        String targetAttributeName = m_settings.getTargetAttributeName();
        // Falls back to the model's target name when the settings don't carry one. If both are
        // null, the label's text is simply set to null.
        if (null == targetAttributeName)
        {
            targetAttributeName = m_model.getTargetAttributeName();
        }
        m_targetAttribName.setText(targetAttributeName);
        
        NumberFormat nf = DM4JNumericFormat.getInstance(false, 10, 10);
        
        {
            if (m_settings.getAlgorithmSettings() instanceof SVMRegressionSettings)
            {
                // The instanceof check is for the SVMRegressionSettings interface, but the cast
                // requires OraSVMRegressionSettings; any other implementation raises
                // ClassCastException, which the constructor catches.
                OraSVMRegressionSettings algoSettings = (OraSVMRegressionSettings)m_settings.getAlgorithmSettings();

                
                // Starts from the raw enum name, so a kernel that none of the three branches
                // matches is shown under that name unchanged.
                String f = new String( algoSettings.getKernelFunction().name());

                if( algoSettings.getKernelFunction().name().equalsIgnoreCase(KernelFunction.kGaussian.name()))
                {
                    f = "Gaussian";
                }else if( algoSettings.getKernelFunction().name().equalsIgnoreCase(KernelFunction.kLinear.name()))
                {
                    f = "Linear";
                }else if( algoSettings.getKernelFunction().name().equalsIgnoreCase(KernelFunction.systemDetermined.name()))
                {
                    f = "System Determined";
                }
                m_kernelFunction.setText(f);

                // This condition matches the one in jbInit, so only the labels that were actually
                // placed are filled.
                if (algoSettings.getKernelFunction().name().equalsIgnoreCase(KernelFunction.kGaussian.name()))
                {
                    double stdDeviation = 0;

                    // Each getter has its own try, so a RuntimeException from one setting shows
                    // "not available" for that label while the remaining settings are still read
                    // and shown.
                    try
                    {
                        stdDeviation = algoSettings.getStandardDeviation();
                        m_standardDeviation.setText(nf.format(stdDeviation));
                    }
                    catch (RuntimeException e)
                    {
                        m_standardDeviation.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
                    }
                    
                    int cacheSize = 0;
                    try
                    {
                        cacheSize = algoSettings.getKernelCacheSize();
                        // The int cache size is widened to long for NumberFormat.format, so it
                        // prints as a whole number.
                        m_kernelCacheSize.setText(nf.format(cacheSize));
                    }
                    catch (RuntimeException e)
                    {
                        m_kernelCacheSize.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
                    }
                }

                double complexityFactor = 0;
                try
                {
                    complexityFactor = algoSettings.getComplexityFactor();
                    m_complexityFactor.setText(nf.format(complexityFactor));
                }
                catch (RuntimeException e)
                {
                    m_complexityFactor.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
                }
                
           	double tolerance = 0;
                try
                {
                    tolerance = algoSettings.getTolerance();
                    m_tolerance.setText(nf.format(tolerance));
                }
                catch (RuntimeException e)
                {
                    m_tolerance.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
                }
                
                double epsilon = 0;
                try
                {
                    epsilon = algoSettings.getEpsilon();
                    m_epsilon.setText(nf.format(epsilon));
                }
                catch (RuntimeException e)
                {
                    m_epsilon.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
                }


                boolean acl = false;
                String aclst = "";
                try
                {
                    acl = algoSettings.getActiveLearning();                    
                    // The boolean is shown as the localized yes or no string rather than true or
                    // false.
                    aclst = (acl ? DM4JResourceUtilities.getUIString("COMMON_YES") : DM4JResourceUtilities.getUIString("COMMON_NO"));
                    m_learningEnabled.setText(aclst);
                }
                catch (RuntimeException e)
                {
                    m_learningEnabled.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
                }

            }
            else
            {
                throw new Exception("Unexpected functions settings object type" + m_settings.getClass().getName());
            }
        }
    }

    /**
     * Spreadsheet view of an AlgorithmSettings object: the constructor picks the column headers by
     * kernel, and load builds a one-row data model and attaches it.
     */
    class SettingTable extends Dm4jSpreadTable
    {
        /**
         * Six headers for a non-Gaussian SVM kernel; m_SVMLinearColWidths gives one width of 50 to
         * each of them.
         */
        String[] m_SVMLinearColumnNames   = {DM4JResourceUtilities.getUIString("CLASS_TBL_KERNEL_FUNCTION"),
                                                DM4JResourceUtilities.getUIString("CLASS_TBL_COMPLEXITY_FACTOR"),
                                                DM4JResourceUtilities.getUIString("CLASS_TBL_TOLERANCE"),
                                                DM4JResourceUtilities.getUIString("CLASS_TBL_AUTO_NORMALIZATION"),
                                                DM4JResourceUtilities.getUIString("REGRE_TBL_EPSILON"),
                                                DM4JResourceUtilities.getUIString("REGRE_TBL_ERROR_METRIC") 
                                            };
        
        int[]    m_SVMLinearColWidths      = {50,50,50,50,50, 50};

        /**
         * Eight headers for the Gaussian kernel, which adds standard deviation and kernel cache
         * size; m_SVMGaussianColWidths has one width per header.
         */
        String[] m_SVMGaussianColumnNames  = {DM4JResourceUtilities.getUIString("CLASS_TBL_KERNEL_FUNCTION"),
                                                DM4JResourceUtilities.getUIString("CLASS_TBL_STANDARD_DEVIATION"),
                                                DM4JResourceUtilities.getUIString("CLASS_TBL_KERNEL_CACHE_SIZE"), 
                                                DM4JResourceUtilities.getUIString("CLASS_TBL_COMPLEXITY_FACTOR"),
                                                DM4JResourceUtilities.getUIString("CLASS_TBL_TOLERANCE"),
                                                DM4JResourceUtilities.getUIString("CLASS_TBL_AUTO_NORMALIZATION"),
                                                DM4JResourceUtilities.getUIString("REGRE_TBL_EPSILON"),
                                                DM4JResourceUtilities.getUIString("REGRE_TBL_ERROR_METRIC") 
                                            };

        int[]    m_SVMGaussianColWidths    = {50,50,50,50,50, 50, 50, 50};

        
        /**
         * dataItem must be an AlgorithmSettings, because the cast below fails otherwise. Settings
         * that are not SVM leave the column names unset.
         */
        SettingTable(Object dataItem)
        {
            super(dataItem);
            AlgorithmSettings algoSettings = (AlgorithmSettings)dataItem;

            if (algoSettings instanceof SVMRegressionSettings)
            {
                if (((SVMRegressionSettings)algoSettings).getKernelFunction().name().equalsIgnoreCase(KernelFunction.kGaussian.name()))
                {
                    setColumnNames(m_SVMGaussianColumnNames);
                }
                else
                {
                    setColumnNames(m_SVMLinearColumnNames);
                }
            }

            // set row selection properties
            GeneralGridSelectionManager gsm = new GeneralGridSelectionManager(0, 0, 0);
            getGrid().setGridSelectionManager(gsm);

            // loading indicator for slow operation.
            try
            {
                // A failure to show the loading indicator is printed and does not stop
                // construction.
                displayLoadingStatus();  
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        public void load() throws Exception
        {            
            AlgorithmSettings algoSettings = (AlgorithmSettings)getDataItem();

            // A null data item is rejected with a checked exception before any cast or model work.
            if (null == algoSettings)
            {
                throw new Exception("Cannot load data. MiningAlgorithmSettings not supplied");
            }
                        
            if (algoSettings instanceof SVMRegressionSettings)
            {
                if (((SVMRegressionSettings)algoSettings).getKernelFunction().name().equalsIgnoreCase(KernelFunction.kGaussian.name()))
                {
                    setColumnWidths(m_SVMGaussianColWidths, true);
                }
                else
                {
                    setColumnWidths(m_SVMLinearColWidths, true);
                }
            }

            // The column count comes from the column model the constructor configured: 8 for
            // Gaussian headers, 6 for the others. It is final so the anonymous model below can
            // capture it.
            final int colSize = getColModel().getItemCount();
            
            Dm4jSortableTwoDModel twoDModel = new Dm4jSortableTwoDModel() 
            {
                public void load(Object dataItem)
                {
                    AlgorithmSettings algoSettings = (AlgorithmSettings)dataItem;

                    // Creates all colSize columns, but only the first four cells of the single row
                    // are filled below; the rest stay unset.
                    addColumns(0, colSize);

                    if( algoSettings instanceof SVMRegressionSettings)
                    {
                        SVMRegressionSettings settings = (SVMRegressionSettings)algoSettings;
                        
                        addRows(0, 1);
                        // The first index walks the columns of row 0, the only row added.
                        // Appending "" turns each value into text, so a complexity factor of 0.5
                        // is stored as "0.5".
                        setData(0, 0, settings.getKernelFunction().name() + "");
                        setData(1, 0, settings.getComplexityFactor() + "");
                        setData(2, 0, settings.getTolerance() + "");
                        setData(3, 0, "");
                    }
                }
            };
            // The model is filled first, then installed together with the existing column model;
            // no row header model is given.
            twoDModel.load(algoSettings);
            setVerticalSeparatorsVisible(true);
            setModels(twoDModel, getColModel(), null);

            Header header = getColumnHeader();
            // With a null selection manager, no input handler and moving turned off, the column
            // headers can't be selected, clicked or reordered.
            header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
            header.setItemInputHandler(null);
            header.setCanMoveItems(false);
             
            try
            {
                // Widths are applied a second time after setModels has replaced the models. Any
                // exception from this step is ignored, so the table stays loaded even if the
                // widths fail.
                if( algoSettings instanceof SVMRegressionSettings)
                {
                    if (((SVMRegressionSettings)algoSettings).getKernelFunction().name()
                        .equalsIgnoreCase(KernelFunction.kGaussian.name()))
                    {
                        setColumnWidths(m_SVMGaussianColWidths, true);
                    }
                    else
                    {
                        setColumnWidths(m_SVMLinearColWidths, true);
                    }
                }                 
            }
            catch(Exception ex)
            {
            }
        }
    }
}
