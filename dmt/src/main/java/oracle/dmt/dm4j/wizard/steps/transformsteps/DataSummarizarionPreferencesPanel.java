package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import oracle.bali.ewt.selection.OneDSelection;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.collection.Range;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.CategoricDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.SummarizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.DiscretizeSettingsStateError;

/**
 * Panel for editing the number of summarization bins of the selected column.
 */
public class DataSummarizarionPreferencesPanel extends GriddedPanel
{
   // Layout controls.
   GridBagLayout gridBagLayout = new GridBagLayout();
   MultiLineLabel mlblStepDescription = new MultiLineLabel();
    
   JPanel pnlNumberOfBins = new JPanel(new GridLayout(1, 2, 5, 0));     
   JLabel lblNumberOfBins = new JLabel();
   BinNumberField txtNumberOfBins = new BinNumberField();
    
   JPanel pnlSamplingPercent = new JPanel(new GridLayout(1, 2, 5, 0));  
   JLabel lblSamplingPercent = new JLabel();
   JLabel txtSamplingPercent = new JLabel();
    
    
   DM4JDialog m_parentDialog = null;
   int m_selectedRow = -1;
   SummarizeDataSource m_dataSourcemodel = null;
   SpreadTable m_spreadTable = null;
     
    /**
     * Holds the last bin count entered. It starts at 10 and is overwritten from the model when
     * exactly one row is selected.
     */
    private int m_currentNumberOfBins = 10;
    
    /**
     * Initialize inputs and the panel controls
     * @param parentDialog The dialog that hosts this panel
     * @param dataSourceModel The model used for this panel
     * @param spreadTable The table used to select bin settings for a given column in the model
     */
    public DataSummarizarionPreferencesPanel(DM4JDialog parentDialog, 
                                             SummarizeDataSource dataSourceModel,
                                             SpreadTable spreadTable)
        throws Exception
    {
        super();
      
        try
        {
            m_parentDialog = parentDialog;
            m_dataSourcemodel = dataSourceModel;
            m_spreadTable = spreadTable;
            
            // init controls
            jbInit();
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Load initial values from the model
     */
    private void loadState()
    { 
        // loadState stops early on a null model or a null selection. It also stops unless exactly
        // one range is selected. In those cases m_selectedRow stays -1, and no OK listener is
        // added.
        if( null == m_dataSourcemodel )
        {
            // Nothing to initialize here
            return;
        }
           
        TwoDSelection ts = m_spreadTable.getSelection();
        if( null == ts )
        {
            // No selections
            return;
        }
        
        // get the row selection
        //
        OneDSelection srows = ts.getRowSelection();
        if( null == srows )
        {
            // no rows selected
            return;
        }
        
        Range[] r = srows.getRanges();
        if( ( null == r ) || 
            ( 1 != r.length ) )
        {
            return; 
        }
        
        // Only the first row of the single selected range is edited. If a range spans rows 3 to 5,
        // only row 3 is changed.
        m_selectedRow = r[0].getLowerLimit();
        
        m_currentNumberOfBins = m_dataSourcemodel.getNumberOfBins(m_selectedRow);
    
        txtNumberOfBins.setText(String.valueOf(m_currentNumberOfBins));
        
        txtSamplingPercent.setText(String.valueOf(m_dataSourcemodel.getSampleSize()));
        
        // Add the required listeners
        //
        addOKHelpCancelListeners();
    }

    /**
     * Add the required listeners for the DM4JDialog buttons and the wizard buttons
     */
    protected void addOKHelpCancelListeners()
    {
        m_parentDialog.
           addActionListener(new ActionListener() 
                             { 
                                 public void actionPerformed(ActionEvent ae)
                                 {
                                    m_parentDialog_actionPerformed(ae);
                                 }
                             }
        );       
    }

     /**
     * Handles the dialog buttons.  On OK the entered values are validated,
     * any errors are shown to the user, and valid values are applied.
     */
    protected void m_parentDialog_actionPerformed(ActionEvent ae)
    {
        // The command is compared by reference, as in the bins panel.
        if ("ok" == ae.getActionCommand())
        {
            // Before we process the data need to validate it
            Vector vValidations = new Vector();

            try
            {
                validateValues(vValidations);
                DialogUtilities.displayValidations(vValidations, (DM4JEvent) ae, m_parentDialog);  

                if (vValidations.isEmpty())
                {
                     processUserInput();
                }
            }
            catch(Exception ex)
            {
                System.out.println(ex.getMessage());
            }
        }
    }
    
    /**
     * The bin count is stored first. For numeric columns, equal-width bounds are then recomputed
     * from the column min and max with the new count, so the bounds agree with it. Finally the
     * cached view of the row is cleared.
     */
    protected void processUserInput()
    {                 
        // clear the view and set the state to the current defaults or choice
        //
        m_dataSourcemodel.
                setNumberOfBins(m_selectedRow,
                                m_currentNumberOfBins);
        // Some of the bounds need to be recalculated
        // for the discretization set.  Specifically the bounds for the 
        // equal width method
        //
        if( true == m_dataSourcemodel.isNumeric(m_selectedRow) )
        {
           Double dMin = m_dataSourcemodel.getMin(m_selectedRow); 
           Double dMax = m_dataSourcemodel.getMax(m_selectedRow);
           
           Vector vBoundaries = m_dataSourcemodel.
                           getEqualWidthBounds(dMin.doubleValue(), 
                                               dMax.doubleValue(),
                                               m_currentNumberOfBins);
           m_dataSourcemodel.setBinBounds(m_selectedRow, vBoundaries);
        }
        
        m_dataSourcemodel.clearViewDefiniton(m_selectedRow);

    }
    
    /**
     * This method determines if the number of bins has changed or some other
     * setting in this panel
     */
    public void setCurrentNumberOfBins(int number)
    { 
        // Stores the parsed value as it is. Range checks happen only in validateValues when OK is
        // pressed.
        if (number != m_currentNumberOfBins)
        {
            m_currentNumberOfBins = number;
        }
    } 
     
    /**
     * Validate each of the panel parameters to ensure that the settings can be used
     * The following validations are done:
     * - the number of bins is at least 1 and at most 127 for numeric
     *   columns or 125 for categorical columns
     * @param validations the vector to add any errors to
     */
    private void validateValues(Vector validations) throws Exception
    {
        try
        { 
            // 0 also stands for an empty or unparseable entry, so all of those fail here.
            if (m_currentNumberOfBins < 1)
            {
                validations.add(new StateValidation(DiscretizeSettingsStateError.DISCRETIZE_INVALID_BIN_NUMBER));
            }
            else
            {
                // check bounds based on type
                //
                if( true == m_dataSourcemodel.isNumeric(m_selectedRow) )
                {
                    // The upper limit depends on the column type. Numeric columns allow up to 127
                    // bins, and categorical columns up to 125.
                    if (m_currentNumberOfBins > DiscretizeDataSource.MAXIMUM_NUMERIC_BIN_NUMBER )
                    {
                        validations.add(new StateValidation(DiscretizeSettingsStateError.DISCRETIZE_INVALID_BIN_NUMBER)); 
                    }
                }
                else
                {
                    // Categorical columns allow at most 125 bins
                    //
                    if (m_currentNumberOfBins > CategoricDiscretizeDataSource.MAXIMUM_CATEGORICAL_BIN_NUMBER )
                    {
                        validations.add(new StateValidation(DiscretizeSettingsStateError.DISCRETIZE_INVALID_CATEGORICAL_BIN_NUMBER)); 
                    }
                }
            }
        }
        catch(Exception ex)
        {
            validations.add(new StateValidation(DiscretizeSettingsStateError.DISCRETIZE_INVALID_BIN_NUMBER));
        }
    } 

    /**
    * Loads the state from the model and lays out the description, the
    * number of bins field and the number of cases label.
    */
    private void jbInit() throws Exception
    {   
        // State is loaded before layout. This sets the field text and the number-of-cases label
        // from the model, and it attaches the OK listener.
        loadState();
        
        int line = 0;

        mlblStepDescription.setText(ResourceUtilities.getUILabel("SUMMARIZATION_PREFRENCES_DIALOG_DESCRIPTION"));
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        mlblStepDescription.setPreferredRows(1);
        mlblStepDescription.setMinimumRows(1);       
        addFilledComponent(mlblStepDescription, TOP_DESC, line++, 0,1,1, 1);
         
        addFilledComponent(pnlNumberOfBins, COL1_INDENTED1_LABEL, line++, 0,1,1, 1);
        lblNumberOfBins.setText(ResourceUtilities.getUILabel("BINNING_STRATEGY_NUMBER_OF_BINS_SPECIFY"));
        lblNumberOfBins.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("BINNING_STRATEGY_NUMBER_OF_BINS_SPECIFY"));
        txtNumberOfBins.setColumns(10);
        txtNumberOfBins.addKeyListener(new DoubleNumberKeyAdaper(txtNumberOfBins));
        lblNumberOfBins.setLabelFor(txtNumberOfBins);
        pnlNumberOfBins.add(lblNumberOfBins);
        pnlNumberOfBins.add(txtNumberOfBins);
        
        addFilledComponent(pnlSamplingPercent, COL1_INDENTED1_LABEL, line, 0,1,1, 1);
        lblSamplingPercent.setText(ResourceUtilities.getUILabel("SAMPLE_SETTINGS_NUMBER_OF_CASES"));
        lblSamplingPercent.setLabelFor(txtSamplingPercent);
        pnlSamplingPercent.add(lblSamplingPercent);
        pnlSamplingPercent.add(txtSamplingPercent);
    }
    
    /**
     * This class is used for the bin number category only.  It is here becasue 
     * the selection will be an integer but the data entered up to the time that
     * the panel is validate is an intermediate string which might be integer, 
     * double or something that does not parse to an integer.  We will track the value
     * that our controller stores in the state as well as a default
     */
    class BinNumberField extends DoubleNumberField
    {
        BinNumberField() 
        {
            super();
        }

        /**
         * Called on every key release. Empty text, or text that is not a plain integer such as
         * "2.5", becomes 0, which validation then rejects as fewer than 1 bin.
         */
        public void validateField()
        {
            String sNumber = getText();       
            int iNumber = 0;
            if( ( null != sNumber ) && 
                ( 0 != sNumber.length() ))
            {
                try
                {
                    iNumber = Integer.parseInt(sNumber);
                }
                catch (NumberFormatException e)
                {
                    // not an integer - leave it invalid for validation
                    iNumber = 0;
                }
            }
            DataSummarizarionPreferencesPanel.this.setCurrentNumberOfBins(iNumber); 
        }
    }

    /**
     * This class provides a validation for a text field to verify that the 
     * input is a valid number
     */
    class DoubleNumberField extends JTextField 
    {   
        private NumberFormat cellFormatter = DM4JNumericFormat.getInstance();
        
        /**
         * Creates a new Double field with default formatting.
         */
        public DoubleNumberField()
        {
            super();
        }
 
        /**
         * Constructs a new Double number field with given double value and size.
         */
        public DoubleNumberField(double d0, int theColumns)
        {
            super(theColumns);
            setValue(d0);
        }
        
        public void validateField()
        {
            
        }

        public double getValue()
        {
            double d = 0;

            try
            {
                // Text that does not parse gives 0 rather than an error.
                d = cellFormatter.parse(this.getText()).doubleValue();
            }
            catch (ParseException e) {
                }

            return d;
        }

        public void setValue(double d)
        {
            setText(cellFormatter.format(d));
        }

        protected Document createDefaultModel()
        {
            return new DoubleNumberDocument();
        }

        protected class DoubleNumberDocument extends PlainDocument
        {
            /**
             * Filters inserted text so that only digits and characters of the
             * "other punctuation" category are kept.
             */
            public void insertString( int offset, String str, AttributeSet a )
                throws BadLocationException
            {
                // Characters other than digits and OTHER_PUNCTUATION characters, such as '.' or
                // ',', are dropped from each insert. For example, typing "1a2" inserts "12". A
                // minus sign is dropped too, so negative values cannot be typed.
                char[] source = str.toCharArray();
                char[] result = new char[source.length];
                int j = 0;

                for (int i = 0; i < result.length; i++)
                {
                    if (Character.isDigit(source[i]) || (Character.getType(source[i]) == Character.OTHER_PUNCTUATION))
                    {
                        result[j++] = source[i];
                    }
                }

                super.insertString(offset, new String(result, 0, j), a);
            }
        }
    }

    /**
     * This class provides a key listener that validates the given
     * number field each time a key is released.
     */
    class DoubleNumberKeyAdaper extends KeyAdapter
    {
        DoubleNumberField m_textField = null;
            
        DoubleNumberKeyAdaper(DoubleNumberField textField)
        {
            super();
            m_textField = textField;
        }
        
        /**
         * Keys are handled on release, so the document already holds the inserted character when
         * the value is parsed.
         */
        public void keyReleased( KeyEvent e )
        {
            m_textField.validateField();
        }        
    }  
    
}
