/*
 * Settings step for text feature extraction: two integer limits, three yes/no choices for themes,
 * regular tokens and stemmed tokens as features, and a memory size, each bound to a getter/setter
 * pair on ODMrTextFeatureExtractionSettingsState. The constructor builds the layout once through
 * jbInit. init and reinit copy the state's values into the widgets, and processUserInput copies
 * the widgets back into the state. Both copies do nothing when no state was given, and a failure
 * while saving hands the exception to the wizard's abort path.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.FlowLayout;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.NumberTextField;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.ODMrTextFeatureExtractionSettingsState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class ODMrTextFeatureExtractionSettingsPanel extends DM4JStep {

	/**
	 * Typed reference to the state passed to super, used by the load and save methods, both of
	 * which check it for null first.
	 */
	ODMrTextFeatureExtractionSettingsState m_state;
	String m_panelDescriptionResourceKey;

	MultiLineLabel mlblStepDescription = new MultiLineLabel();
	JLabel lblMaximumTerms = new JLabel();
	/**
	 * jbInit sets these number fields to the int data type; processUserInput casts their values to
	 * Integer.
	 */
	NumberTextField txtMaximumTerms = new NumberTextField();

	JLabel lblMaximumDistinctFeatures = new JLabel();
	NumberTextField txtMaximumDistinctFeatures = new NumberTextField();

	JLabel lblUseThemesAsFeatures = new JLabel();
	/**
	 * The radio button instances created here are replaced in jbInit before being added anywhere,
	 * so only the labelled replacements appear on screen.
	 */
	JRadioButton radioUseThemesAsFeaturesYes = new JRadioButton();
	JRadioButton radioUseThemesAsFeaturesNo = new JRadioButton();

	JLabel lblUseRegularTokensAsFeatures = new JLabel();
	JRadioButton radioUseRegularTokensAsFeaturesYes = new JRadioButton();
	JRadioButton radioUseRegularTokensAsFeaturesNo = new JRadioButton();

	JLabel lblUseStemmedTokensAsFeatures = new JLabel();
	JRadioButton radioUseStemmedTokensAsFeaturesYes = new JRadioButton();
	JRadioButton radioUseStemmedTokensAsFeaturesNo = new JRadioButton();

	JLabel lblMemorySize = new JLabel();
	NumberTextField txtMemorySize = new NumberTextField();

	JLabel lblFiller = new JLabel();

	public ODMrTextFeatureExtractionSettingsPanel(
			ODMrTextFeatureExtractionSettingsState state) throws Exception {
		super(state);

		try {
			m_state = state;
			jbInit();
		} catch (Exception ex) {
			throw ex;
		}
	}

	private void jbInit() throws java.lang.Exception {

		// row is advanced after each setting: description 0, maximum terms 1, distinct features 2,
		// themes 3, regular tokens 4, stemmed tokens 5, memory size 6, filler 7.
		int row = 0;

		// Set the instruction message
		mlblStepDescription
				.setText(ResourceUtilities
						.getUILabel("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_STEP_DESCRIPTION"));
		// Word-wrapped description sized to a single row.
		mlblStepDescription.setPreferredRows(1);
		mlblStepDescription.setMinimumRows(1);
		mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
		addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++,
				0, 2, 1, 1);

		// Maximum terms
		txtMaximumTerms.setLocale(Locale.getDefault());
		txtMaximumTerms.setDataType(int.class);
		lblMaximumTerms
				.setText(ResourceUtilities
						.getUILabel("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_MAX_TERMS"));
		lblMaximumTerms
				.setDisplayedMnemonic(ResourceUtilities
						.getUIMnemonic("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_MAX_TERMS"));
		lblMaximumTerms.setLabelFor(txtMaximumTerms);
		addComponent(lblMaximumTerms,
				GriddedPanel.COL1_INDENTED1_LABEL, row,
				0);
		// The label and its field share one row; row++ moves on only after both are placed.
		addFilledComponent(txtMaximumTerms, GriddedPanel.COL_VALUE, row++, 1);

		// Maximum distinct features
		txtMaximumDistinctFeatures.setLocale(Locale.getDefault());
		txtMaximumDistinctFeatures.setDataType(int.class);
		lblMaximumDistinctFeatures
				.setText(ResourceUtilities
						.getUILabel("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_MAX_FEATURES"));
		lblMaximumDistinctFeatures
				.setDisplayedMnemonic(ResourceUtilities
						.getUIMnemonic("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_MAX_FEATURES"));
		lblMaximumDistinctFeatures.setLabelFor(txtMaximumDistinctFeatures);
		addComponent(lblMaximumDistinctFeatures,
				GriddedPanel.COL1_INDENTED1_LABEL, row,
				0);
		addFilledComponent(txtMaximumDistinctFeatures,
				GriddedPanel.COL_VALUE, row++, 1);

		// Use Themes As Features
		radioUseThemesAsFeaturesNo = new JRadioButton(ResourceUtilities
				.getUILabel("NO"));
		radioUseThemesAsFeaturesNo.setMnemonic(ResourceUtilities
				.getUIMnemonic("NO"));

		radioUseThemesAsFeaturesYes = new JRadioButton(ResourceUtilities
				.getUILabel("YES"));
		radioUseThemesAsFeaturesYes.setMnemonic(ResourceUtilities
				.getUIMnemonic("YES"));

		ButtonGroup themesGroup = new ButtonGroup();
		themesGroup.add(radioUseThemesAsFeaturesNo);
		themesGroup.add(radioUseThemesAsFeaturesYes);

		JPanel themesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		themesPanel.add(radioUseThemesAsFeaturesNo);
		themesPanel.add(radioUseThemesAsFeaturesYes);

		lblUseThemesAsFeatures
				.setText(ResourceUtilities
						.getUILabel("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_USE_THEMES"));
		lblUseThemesAsFeatures
				.setDisplayedMnemonic(ResourceUtilities
						.getUIMnemonic("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_USE_THEMES"));
		addComponent(lblUseThemesAsFeatures,
				GriddedPanel.COL1_INDENTED1_LABEL, row,
				0);
		addFilledComponent(themesPanel, GriddedPanel.COL_VALUE, row++, 1);

		// Use RegularTokens As Features
		radioUseRegularTokensAsFeaturesNo = new JRadioButton(ResourceUtilities
				.getUILabel("NO"));
		radioUseRegularTokensAsFeaturesNo.setMnemonic(ResourceUtilities
				.getUIMnemonic("NO"));

		radioUseRegularTokensAsFeaturesYes = new JRadioButton(ResourceUtilities
				.getUILabel("YES"));
		radioUseRegularTokensAsFeaturesYes.setMnemonic(ResourceUtilities
				.getUIMnemonic("YES"));

		ButtonGroup regularTokensGroup = new ButtonGroup();
		regularTokensGroup.add(radioUseRegularTokensAsFeaturesNo);
		regularTokensGroup.add(radioUseRegularTokensAsFeaturesYes);

		JPanel regularTokensPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		regularTokensPanel.add(radioUseRegularTokensAsFeaturesNo);
		regularTokensPanel.add(radioUseRegularTokensAsFeaturesYes);

		lblUseRegularTokensAsFeatures
				.setText(ResourceUtilities
						.getUILabel("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_USE_REG_TOKENS"));
		lblUseRegularTokensAsFeatures
				.setDisplayedMnemonic(ResourceUtilities
						.getUIMnemonic("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_USE_REG_TOKENS"));
		addComponent(lblUseRegularTokensAsFeatures,
				GriddedPanel.COL1_INDENTED1_LABEL, row,
				0);
		addFilledComponent(regularTokensPanel, GriddedPanel.COL_VALUE,
				row++, 1);

		// Use Stemmed Tokens As Features
		radioUseStemmedTokensAsFeaturesNo = new JRadioButton(ResourceUtilities
				.getUILabel("NO"));
		radioUseStemmedTokensAsFeaturesNo.setMnemonic(ResourceUtilities
				.getUIMnemonic("NO"));

		radioUseStemmedTokensAsFeaturesYes = new JRadioButton(
				ResourceUtilities.getUILabel("YES"));
		radioUseStemmedTokensAsFeaturesYes.setMnemonic(ResourceUtilities
				.getUIMnemonic("YES"));

		ButtonGroup stemmedTokensGroup = new ButtonGroup();
		stemmedTokensGroup.add(radioUseStemmedTokensAsFeaturesNo);
		stemmedTokensGroup.add(radioUseStemmedTokensAsFeaturesYes);

		JPanel stemmedTokensPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		stemmedTokensPanel.add(radioUseStemmedTokensAsFeaturesNo);
		stemmedTokensPanel.add(radioUseStemmedTokensAsFeaturesYes);

		lblUseStemmedTokensAsFeatures
				.setText(ResourceUtilities
						.getUILabel("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_USE_STEMMED_TOKENS"));
		lblUseStemmedTokensAsFeatures
				.setDisplayedMnemonic(ResourceUtilities
						.getUIMnemonic("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_USE_STEMMED_TOKENS"));
		addComponent(lblUseStemmedTokensAsFeatures,
				GriddedPanel.COL1_INDENTED1_LABEL, row,
				0);
		addFilledComponent(stemmedTokensPanel, GriddedPanel.COL_VALUE,
				row++, 1);

		// Memory size
		txtMemorySize.setLocale(Locale.getDefault());
		txtMemorySize.setDataType(int.class);
		lblMemorySize
				.setText(ResourceUtilities
						.getUILabel("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_MEMORY_SIZE"));
		lblMemorySize
				.setDisplayedMnemonic(ResourceUtilities
						.getUIMnemonic("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_MEMORY_SIZE"));
		lblMemorySize.setLabelFor(txtMemorySize);
		addComponent(lblMemorySize,
				GriddedPanel.COL1_INDENTED1_LABEL, row,
				0);
		addFilledComponent(txtMemorySize, GriddedPanel.COL_VALUE, row++, 1);

		// Filler
		addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, row,
				0, 2, 2, 1);

		// Gives the three number fields the same preferred size of 260 by 20 so they line up.
		GriddedPanel.setPreferredSize(new JComponent[] { txtMaximumTerms,
				txtMaximumDistinctFeatures, txtMemorySize },
				260, 20);
	}

	/**
	 * Fills the widgets from the state; the layout was already built by the constructor.
	 */
	public void init() throws Exception {
		loadDefaultValues();
	}

	public void reinit() throws Exception {
		// Reloads from the state, discarding edits not yet saved by processUserInput.
		this.init();
	}

	protected void loadDefaultValues() {
		// With no state, the widgets keep whatever they already hold.
		if (m_state != null) {
			txtMaximumTerms.setNumber(m_state.getMaximumTerms());
			txtMaximumDistinctFeatures.setNumber(m_state
					.getMaximumDistinctFeatures());

			// Each boolean selects exactly one button in its group: true picks Yes, false picks
			// No.
			if (m_state.getUseThemesAsFeatures()) {
				radioUseThemesAsFeaturesYes.setSelected(true);
			} else {
				radioUseThemesAsFeaturesNo.setSelected(true);
			}

			if (m_state.getUseRegularTokensAsFeatures()) {
				radioUseRegularTokensAsFeaturesYes.setSelected(true);
			} else {
				radioUseRegularTokensAsFeaturesNo.setSelected(true);
			}

			if (m_state.getUseStemmedTokensAsFeatures()) {
				radioUseStemmedTokensAsFeaturesYes.setSelected(true);
			} else {
				radioUseStemmedTokensAsFeaturesNo.setSelected(true);
			}

			txtMemorySize.setNumber(m_state.getMemorySize());
		}
	}

	/**
	 * Writes the widgets back into the state. The three flags are read from the Yes buttons only,
	 * so a group with No selected, or with neither selected, stores false.
	 */
	protected void processUserInput() {
		try {
			if (m_state != null) {
				// Any exception here, including from an Integer cast, goes to doAbortCancel, and
				// the setters after it are skipped.
				m_state.setMaximumTerms((Integer) txtMaximumTerms.getNumber());
				m_state.setMaximumDistinctFeatures((Integer) txtMaximumDistinctFeatures
						.getNumber());
				m_state.setUseThemesAsFeatures(radioUseThemesAsFeaturesYes
						.isSelected());
				m_state
						.setUseRegularTokensAsFeatures(radioUseRegularTokensAsFeaturesYes
								.isSelected());
				m_state
						.setUseStemmedTokensAsFeatures(radioUseStemmedTokensAsFeaturesYes
								.isSelected());
				m_state.setMemorySize((Integer) txtMemorySize.getNumber());
			}
		} catch (Exception e) {
			getparentWizardState().doAbortCancel(e);
		}
	}
}
