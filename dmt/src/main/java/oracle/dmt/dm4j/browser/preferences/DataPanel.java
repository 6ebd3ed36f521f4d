/*
 * Builds a preferences panel of numeric text fields for data-profiling thresholds and bin limits,
 * seeds them from a UserPreferences object and writes them back only after validation. The
 * constructor stores the preferences and then calls jbInit, which reads the current values into
 * the fields and lays them out in one titled group. applySettings checks each field in a fixed
 * order; on the first bad value it shows an error dialog, moves focus to that field and rethrows,
 * and otherwise pushes every value through the matching setters. Both methods share the same field
 * instances and m_preferences, so applySettings assumes the constructor has completed.
 */
package oracle.dmt.dm4j.browser.preferences;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import oracle.bali.ewt.text.NumberTextField;
import oracle.dmt.dm4j.DM4JAccessibilityUtils;
import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.UserPreferences;

/**
 * This panel allows the user to edit the data profiling preferences
 */
public class DataPanel extends GriddedPanel implements PreferencePanel
{
  /**
   * Class constructor
   * @param prefs User preferences object
   */
  public DataPanel(UserPreferences prefs)
  {
    // Any exception from jbInit is printed and swallowed, so construction never fails; a failure
    // part way through leaves a partly built panel.
    try
    {
      // Must be assigned before jbInit, because jbInit calls the getters on m_preferences to seed
      // every field.
      m_preferences = prefs;
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Request that the edited values be applied
   * @exception Exception 
   */
  @Override
  public void applySettings () throws Exception
  {
    BrowserUtils.getBundleInstance();
    String tip = null;
    String requiredEntry = null;
    JComponent offendingComponent = null;
    // The localized messages are looked up once and serve both as the exception message and as the
    // text shown in the error dialog.
    String fieldIsRequiredNumericError = DM4JResourceUtilities.getUIString ("PREF_ERROR_NUM_VAL_REQ");
    String fieldIsRequiredDecimalError = DM4JResourceUtilities.getUIString ("PREF_ERROR_DEC_VAL_REQ");

    // Check the user entered values
    try
    {
      // Starts at -1 so an empty field, whose getNumber returns null, falls outside the valid
      // range and is rejected like any other bad value.
      float percentUnique = -1;
      Float value = (Float) m_editPercentUnique.getNumber ();
      if (value != null)
      {
        percentUnique = value.floatValue();
      }
      // The range is inclusive: 0.0 and 1.0 pass, 0.25 passes, 1.01 fails, and an empty field
      // (left at -1) fails.
      if (percentUnique < 0 || percentUnique > 1)
      {
        offendingComponent = m_editPercentUnique;
        requiredEntry = fieldIsRequiredDecimalError;
        // Throwing jumps straight to the catch block, so only the first invalid field in this
        // order is reported and focused.
        throw new Exception (fieldIsRequiredDecimalError);
      }
      
      float percentUniqueCategorical = -1;
      value = (Float) m_editPercentUniqueCategorical.getNumber ();
      if (value != null)
      {
        percentUniqueCategorical = value.floatValue();
      }
      // Same inclusive 0 to 1 check as above, applied to the categorical threshold field.
      if (percentUniqueCategorical < 0 || percentUniqueCategorical > 1)
      {
        offendingComponent = m_editPercentUniqueCategorical;
        requiredEntry = fieldIsRequiredDecimalError;
        throw new Exception (fieldIsRequiredDecimalError);
      }

      // Integer fields have only a lower bound: 0 is accepted, any larger value is accepted, and
      // an empty field stays at -1 and is rejected.
      int maxNum = -1;
      Integer integer = (Integer) m_editCatCutoff.getNumber ();
      if (integer != null)
      {
        maxNum = integer.intValue();
      }
      if (maxNum < 0)
      {
        offendingComponent = m_editCatCutoff;
        requiredEntry = fieldIsRequiredNumericError;
        throw new Exception (requiredEntry);
      }

      // Each of the remaining integer checks repeats the same pattern, recording its own field as
      // the one to focus if it fails.
      int maxDistinctCategorical = -1;
      integer = (Integer) m_maxDistinctCategoricalCutoff.getNumber ();
      if (integer != null)
      {
        maxDistinctCategorical = integer.intValue();
      }
      if (maxDistinctCategorical < 0)
      {
        offendingComponent = m_maxDistinctCategoricalCutoff;
        requiredEntry = fieldIsRequiredNumericError;
        throw new Exception (requiredEntry);
      }

	  int maxCategorical = -1;
      integer = (Integer) m_maxCatBins.getNumber ();
      if (integer != null)
      {
        maxCategorical = integer.intValue();
      }
      if (maxCategorical < 0)
      {
        offendingComponent = m_maxCatBins;
        requiredEntry = fieldIsRequiredNumericError;
        throw new Exception (requiredEntry);
      }

	  int maxNumerical = -1;
      integer = (Integer) m_maxNumBins.getNumber ();
      if (integer != null)
      {
        maxNumerical = integer.intValue();
      }
      if (maxNumerical < 0)
      {
        offendingComponent = m_maxNumBins;
        requiredEntry = fieldIsRequiredNumericError;
        throw new Exception (requiredEntry);
      }

	  int maxABNCategorical = -1;
      integer = (Integer) m_maxABNCatBins.getNumber ();
      if (integer != null)
      {
        maxABNCategorical = integer.intValue();
      }
      if (maxABNCategorical < 0)
      {
        offendingComponent = m_maxABNCatBins;
        requiredEntry = fieldIsRequiredNumericError;
        throw new Exception (requiredEntry);
      }

	  int maxABNNumerical = -1;
      integer = (Integer) m_maxABNNumBins.getNumber ();
      if (integer != null)
      {
        maxABNNumerical = integer.intValue();
      }
      if (maxABNNumerical < 0)
      {
        offendingComponent = m_maxABNNumBins;
        requiredEntry = fieldIsRequiredNumericError;
        throw new Exception (requiredEntry);
      }
    }
    catch (Exception ee)
    {
      // Notify the user of the invalid field value and move the focus to it
      JOptionPane.showMessageDialog (this,
                                     ee.getLocalizedMessage(),
                                     DM4JVersion.getFullBrowserName (),
                                     JOptionPane.ERROR_MESSAGE);
      // Focus goes to the rejected field so the user can correct it, and rethrowing lets the
      // caller know the apply did not succeed.
      offendingComponent.requestFocus();
      throw ee;
    }
    
    // Reached only when every check above has passed; because the setters all sit after the try, a
    // rejected apply leaves the preferences untouched. Each getNumber is read again here rather
    // than reusing the validated locals.
    m_preferences.setUniquePercentage  ((Float)
                m_editPercentUnique.getNumber());
    m_preferences.setPercentUniqueThresholdCategorical((Float)
                m_editPercentUniqueCategorical.getNumber());

    // The casts to Integer here and to Float above pair with the data types set in jbInit;
    // changing one without the other would break these casts.
    m_preferences.setCutoffForNumberForCategorical ((Integer)
                   m_editCatCutoff.getNumber ());
	 m_preferences.setMaxDistinctCategoricalCutoff ((Integer)
                   m_maxDistinctCategoricalCutoff.getNumber ());
	 m_preferences.setMaxCategoricalBin ((Integer)
                   m_maxCatBins.getNumber ());
	 m_preferences.setMaxNumericalBin ((Integer)
                   m_maxNumBins.getNumber ());
	 m_preferences.setMaxABNCategoricalBin ((Integer)
                   m_maxABNCatBins.getNumber ());
	 m_preferences.setMaxABNNumericalBin ((Integer)
                   m_maxABNNumBins.getNumber ());
  }

  /**
   * Initialize the graphical components
   * @exception Exception
   */
  private void jbInit() throws Exception
  {
    DM4JListResourceBundle localBundle = BrowserUtils.getBundleInstance();
    // Tracks rows in this outer panel, separate from the row counter used inside the titled group.
    int fullPanelRow = 0;

    GriddedPanel profilingPanel = new GriddedPanel ();
    profilingPanel.setBorder (BorderFactory.createTitledBorder
      (DM4JResourceUtilities.getUIString ("PREF_DATA_PROFILING_GROUP")));
    // Each label and field pair puts the label at column 0 with row and the field at column 1 with
    // row++, so both share one row and the counter then advances.
    int row = 0;

    // setting the value types for the number fields
    
    m_editPercentUnique.setDataType (float.class);
    m_editPercentUnique.setSigned (false);
    m_editPercentUnique.setToolTipText (DM4JResourceUtilities.getUIString
                   ("COMMON_TIP_PERCENT_FLOAT"));
    m_editPercentUnique.setDecimal(true, 2);
	
	// Configured the same way as the percent unique field, since both hold a fraction between 0
	// and 1.
	m_editPercentUniqueCategorical.setDataType (float.class);
    m_editPercentUniqueCategorical.setSigned (false);
    m_editPercentUniqueCategorical.setToolTipText
                 (DM4JResourceUtilities.getUIString("COMMON_TIP_PERCENT_FLOAT"));
    m_editPercentUniqueCategorical.setDecimal(true, 2);

    m_editCatCutoff.setDataType (int.class);
    m_editCatCutoff.setSigned (false);
    m_editCatCutoff.setToolTipText (DM4JResourceUtilities.getUIString
                   ("COMMON_TIP_POSITIVE_INTEGER"));

	m_numericCutoff.setDataType (int.class);
    m_numericCutoff.setSigned (false);
    m_numericCutoff.setToolTipText(DM4JResourceUtilities.getUIString 
                    ("COMMON_TIP_POSITIVE_INTEGER"));

	m_maxCatBins.setDataType (int.class);
    m_maxCatBins.setSigned (false);
    m_maxCatBins.setToolTipText(DM4JResourceUtilities.getUIString 
                    ("COMMON_TIP_POSITIVE_INTEGER"));

	m_maxDistinctCategoricalCutoff.setDataType (int.class);
    m_maxDistinctCategoricalCutoff.setSigned (false);
    m_maxDistinctCategoricalCutoff.setToolTipText(DM4JResourceUtilities.getUIString 
                    ("COMMON_TIP_POSITIVE_INTEGER"));

	m_maxNumBins.setDataType (int.class);
    m_maxNumBins.setSigned (false);
    m_maxNumBins.setToolTipText(DM4JResourceUtilities.getUIString 
                    ("COMMON_TIP_POSITIVE_INTEGER"));

	m_maxABNCatBins.setDataType (int.class);
    m_maxABNCatBins.setSigned (false);
    m_maxABNCatBins.setToolTipText(DM4JResourceUtilities.getUIString 
                    ("COMMON_TIP_POSITIVE_INTEGER"));

	m_maxABNNumBins.setDataType (int.class);
    m_maxABNNumBins.setSigned (false);
    m_maxABNNumBins.setToolTipText(DM4JResourceUtilities.getUIString 
                    ("COMMON_TIP_POSITIVE_INTEGER"));

    // Percent unique preference, a decimal value from 0 to 1

    JLabel lab = new JLabel ();
    DM4JResourceUtilities.configureUILabel(lab, "PREF_DATA_PERCENT_UNIQUE", m_editPercentUnique, localBundle);
    // Seeds the field with the stored value so the user edits the current setting rather than a
    // blank.
    m_editPercentUnique.setNumber (new Float
                                   (m_preferences.getUniquePercentage ()));
    m_editPercentUnique.setColumns (10);
    profilingPanel.addFilledComponent
      (lab, MIDEDITLABELITEMINSETS,
       row, 0, 1, 1, GridBagConstraints.NONE);
    // Example: this pair occupies row 0; the post-increment leaves row at 1 for the categorical
    // threshold pair below.
    profilingPanel.addFilledComponent
      (m_editPercentUnique, MIDEDITVALUEITEMINSETS,
       row++, 1, 1, 1, GridBagConstraints.NONE);

    // Percent unique categorical threshold preference, a decimal value
    // from 0 to 1
	
	lab = new JLabel();
	DM4JResourceUtilities.configureUILabel(lab, "PREF_DATA_PERCENT_UNIQUE_CATEGORICAL", m_editPercentUniqueCategorical, localBundle);
	m_editPercentUniqueCategorical.setNumber (new Float(m_preferences.getPercentUniqueThresholdCategorical()));
 
	m_editPercentUniqueCategorical.setColumns (10);
	profilingPanel.addFilledComponent
          (lab, MIDEDITLABELITEMINSETS,
           row, 0, 1, 1, GridBagConstraints.NONE);
        profilingPanel.addFilledComponent
          (m_editPercentUniqueCategorical, MIDEDITVALUEITEMINSETS,
           row++, 1, 1, 1, GridBagConstraints.NONE);
	
    // Cutoff for number preference, a non-negative integer
    
    lab = new JLabel ();
    // This third pair lands on row 2, and the distinct categorical cutoff pair below lands on row
    // 3.
    DM4JResourceUtilities.configureUILabel(lab, "PREF_DATA_MAX_UNIQUE_CAT", m_editCatCutoff, localBundle);
    m_editCatCutoff.setNumber (new Integer
      (m_preferences.getCutoffForNumberForCategorical ()));
    m_editCatCutoff.setColumns (10);
    profilingPanel.addFilledComponent
      (lab, MIDEDITLABELITEMINSETS,
       row, 0, 1, 1, GridBagConstraints.NONE);
    profilingPanel.addFilledComponent
      (m_editCatCutoff, MIDEDITVALUEITEMINSETS,
       row++, 1, 1, 1, GridBagConstraints.NONE);

	lab = new JLabel ();
    DM4JResourceUtilities.configureUILabel(lab, "PREF_DATA_MAX_DISTINCT_CAT", m_maxDistinctCategoricalCutoff, localBundle);
    m_maxDistinctCategoricalCutoff.setNumber (new Integer
      (m_preferences.getMaxDistinctCategoricalCutoff ()));
    m_maxDistinctCategoricalCutoff.setColumns (10);
    profilingPanel.addFilledComponent
      (lab, MIDEDITLABELITEMINSETS,
       row, 0, 1, 1, GridBagConstraints.NONE);
    profilingPanel.addFilledComponent
      (m_maxDistinctCategoricalCutoff, MIDEDITVALUEITEMINSETS,
       row++, 1, 1, 1, GridBagConstraints.NONE);

	// With four pairs placed, row is 4; this blank spacer sits at row 4, column 2, spanning 3
	// columns, and row becomes 5.
	profilingPanel.addFilledComponent (new JLabel (" "), MIDLABELITEMINSETS,
                                      row++, 2, 3, 1, GridBagConstraints.HORIZONTAL);

    // The filler takes row 5, spanning 2 columns and 2 rows, and stretches both ways to separate
    // the two sections.
    profilingPanel.addFilledComponent(m_filler, MIDLABELITEMINSETS,
                                   row++, 0, 2, 2, GridBagConstraints.BOTH);

	// All four bin labels are configured before layout because their text is needed below to build
	// accessible names.
	lab = new JLabel ();
    DM4JResourceUtilities.configureUILabel(lab, "PREF_DATA_CAT_BINS", m_maxCatBins, localBundle);
	JLabel lab1 = new JLabel ();
    DM4JResourceUtilities.configureUILabel(lab1, "PREF_DATA_NUM_BINS", m_maxNumBins, localBundle);
	JLabel lab2 = new JLabel ();
    DM4JResourceUtilities.configureUILabel(lab2, "PREF_DATA_ABN_CAT_BINS", m_maxABNCatBins, localBundle);
	JLabel lab3 = new JLabel ();
    DM4JResourceUtilities.configureUILabel(lab3, "PREF_DATA_ABN_NUM_BINS", m_maxABNNumBins, localBundle);

    m_maxCatBins.setNumber (new Integer
      (m_preferences.getMaxCategoricalBin ()));
    m_maxCatBins.setColumns (10);
	m_maxNumBins.setNumber (new Integer
      (m_preferences.getMaxNumericalBin ()));
    m_maxNumBins.setColumns (10);
	m_maxABNCatBins.setNumber (new Integer
      (m_preferences.getMaxABNCategoricalBin ()));
    m_maxABNCatBins.setColumns (10);
	m_maxABNNumBins.setNumber (new Integer
      (m_preferences.getMaxABNNumericalBin ()));
    m_maxABNNumBins.setColumns (10);
	// Heading text shown above the four bin fields; it is also prefixed to each bin label's
	// accessible name so a screen reader announces the context that is only visible in the
	// separate heading label.
	String sgetString = DM4JResourceUtilities.getUIString("PREF_DATA_WARN_WHEN");
	DM4JAccessibilityUtils.setAccessibleName(lab, 
		sgetString+" "+lab.getText() );
	DM4JAccessibilityUtils.setAccessibleName(lab1, 
		sgetString+" "+lab1.getText() );
	DM4JAccessibilityUtils.setAccessibleName(lab2, 
		sgetString+" "+lab2.getText() );
	DM4JAccessibilityUtils.setAccessibleName(lab3, 
		sgetString+" "+lab3.getText() );
	// The visible heading occupies its own row, with row++ moving the bin pairs below it.
	JLabel t=new JLabel(sgetString);
	// Insets of 0 top, 5 left, 5 bottom and 5 right keep the heading close to the row above.
	final Insets TEST = new Insets(0, 5, 5, 5);
	profilingPanel.addFilledComponent
      (t, TEST,
       row++, 0, 1, 1, GridBagConstraints.NONE);
    // Bin labels use the indented insets so they read as sub-items of the heading, while their
    // fields keep the normal value insets.
    profilingPanel.addFilledComponent
      (lab, MIDINDENTEDEDITLABELITEMINSETS,
       row, 0, 1, 1, GridBagConstraints.NONE);
    profilingPanel.addFilledComponent
      (m_maxCatBins, MIDEDITVALUEITEMINSETS,
       row++, 1, 1, 1, GridBagConstraints.NONE);
	profilingPanel.addFilledComponent
      (lab1, MIDINDENTEDEDITLABELITEMINSETS,
       row, 0, 1, 1, GridBagConstraints.NONE);
    profilingPanel.addFilledComponent
      (m_maxNumBins, MIDEDITVALUEITEMINSETS,
       row++, 1, 1, 1, GridBagConstraints.NONE);
	profilingPanel.addFilledComponent
      (lab2, MIDINDENTEDEDITLABELITEMINSETS,
       row, 0, 1, 1, GridBagConstraints.NONE);
    profilingPanel.addFilledComponent
      (m_maxABNCatBins, MIDEDITVALUEITEMINSETS,
       row++, 1, 1, 1, GridBagConstraints.NONE);
	profilingPanel.addFilledComponent
      (lab3, MIDINDENTEDEDITLABELITEMINSETS,
       row, 0, 1, 1, GridBagConstraints.NONE);
    profilingPanel.addFilledComponent
      (m_maxABNNumBins, MIDEDITVALUEITEMINSETS,
       row++, 1, 1, 1, GridBagConstraints.NONE);

	// Trailing blank spacer at column 2 after the last bin pair, using the same layout as the
	// earlier spacer.
	profilingPanel.addFilledComponent (new JLabel (" "), MIDINDENTEDEDITLABELITEMINSETS,
                                      row++, 2, 3, 1, GridBagConstraints.HORIZONTAL);
	
    // The whole titled group takes outer row 0 and spans 2 columns, filling in both directions.
    addFilledComponent (profilingPanel, TOPLABELITEMINSETS, fullPanelRow++,
                        0, 2, 1, GridBagConstraints.BOTH);

    // The filler goes in outer row 1, below the group.
    addFilledComponent(m_filler, TOPLABELITEMINSETS, fullPanelRow++, 0, 2, 2,
                       GridBagConstraints.BOTH);
	
  }

  /*--------------------------------------------------------------*
   * Private class data members
   *--------------------------------------------------------------*/
  private UserPreferences m_preferences = null;
  /**
   * The fields are created when the panel is constructed, before jbInit runs, and the same
   * instances are read again by applySettings.
   */
  private NumberTextField m_editPercentUnique = new NumberTextField ();
  private NumberTextField m_editPercentUniqueCategorical
                                                   = new NumberTextField ();
  private NumberTextField m_editCatCutoff = new NumberTextField ();
  private NumberTextField m_numericCutoff = new NumberTextField ();
  private NumberTextField m_maxDistinctCategoricalCutoff = new NumberTextField ();
  private NumberTextField m_maxCatBins = new NumberTextField ();
  private NumberTextField m_maxNumBins = new NumberTextField ();
  private NumberTextField m_maxABNCatBins = new NumberTextField ();
  private NumberTextField m_maxABNNumBins = new NumberTextField ();
  private JLabel m_filler = new JLabel();
}
