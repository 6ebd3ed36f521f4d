/*
 * Lets the user choose between ODMr and JDM text transformation with two mutually exclusive radio
 * buttons below a wrapped description. The constructor flag sets the initially selected button,
 * and each button's listener rewrites m_useJDMTextTransformation when that button is clicked.
 * getUseJDMTextTransformation reads the flag back.
 */
package oracle.dmt.dm4j.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JResourceUtilities;

/**
 * TextChooserDialogPanel allows the user to select a method of text
 * transformation.
 */
public class TextChooserDialogPanel extends GriddedPanel {

	private MultiLineLabel mlblStepDescription = new MultiLineLabel();
	JLabel lblTextTransformationType = new JLabel();
	JRadioButton radioODMrTextType = new JRadioButton();
	JRadioButton radioJDMTextType = new JRadioButton();
	/**
	 * The only record of the choice; false corresponds to the ODMr button.
	 */
	private boolean m_useJDMTextTransformation = false;
	
	private JLabel lblFiller = new JLabel();

	/**
	 * Constructor
	 * @param isJDMSelected whether JDM text transformation is initially selected
	 */
	public TextChooserDialogPanel(boolean isJDMSelected)
		throws Exception {
		
		try {
			// Stored before jbInit, because jbInit uses it to pick the initially selected button.
			m_useJDMTextTransformation = isJDMSelected;
			jbInit();		
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Initialize all the controls
	 * @exception Exception
	 */
	private void jbInit() throws Exception {
		mlblStepDescription.setText(DM4JResourceUtilities.getUIString("TEXT_DESCRIPTION"));
		mlblStepDescription.setPreferredRows(3);
		mlblStepDescription.setMinimumRows(3);
		mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
		
		this.lblTextTransformationType = new JLabel(DM4JResourceUtilities.getUIString("TEXT_TYPE"));

		radioJDMTextType = new JRadioButton(DM4JResourceUtilities.getUIString("TEXT_JDM"));
		radioJDMTextType.setMnemonic(DM4JResourceUtilities.getUIMnemonic("TEXT_JDM"));
		radioJDMTextType.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev)	{
					// Fires on user clicks, keeping the flag in step with the visible selection.
					m_useJDMTextTransformation = true;
				}
			}
		);

		radioODMrTextType = new JRadioButton(DM4JResourceUtilities.getUIString("TEXT_ODMR"));
		radioODMrTextType.setMnemonic(DM4JResourceUtilities.getUIMnemonic("TEXT_ODMR"));
		radioODMrTextType.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev)	{
					m_useJDMTextTransformation = false;
				}
			}
		);

		// The group keeps one button selected at a time, so each choice is made through exactly
		// one listener.
		ButtonGroup btnGroupTextType = new ButtonGroup();
		btnGroupTextType.add(radioODMrTextType);
		btnGroupTextType.add(radioJDMTextType);
		
		int row = 0;
		
		super.addFilledComponent(this.mlblStepDescription, this.TOPLABELITEMINSETS, row++, 0, 2, 1, 1);
		
		// A blank label adds a spacer row between the description and the buttons.
		super.addFilledComponent(new JLabel(" "), this.TOPLABELITEMINSETS, row++, 0, 2, 1, 1);
		
		super.addFilledComponent(this.radioODMrTextType, this.MIDINDENTEDEDITLABELITEMINSETS, row++, 1);
		super.addFilledComponent(this.radioJDMTextType, this.MIDINDENTEDEDITLABELITEMINSETS, row++, 1);
		
		super.addFilledComponent(this.lblFiller, this.COL1_LABEL, row, 0, 2, 2, 1);

		// Both buttons get the same 260 by 20 preferred size so that they line up.
		GriddedPanel.setPreferredSize(
			new JComponent[] {
				this.radioJDMTextType,
				this.radioODMrTextType
			},
			260,
			20);



		// setSelected fires no action event, so the flag keeps the constructor's value instead of
		// being set by a listener.
		if(this.m_useJDMTextTransformation){
			radioJDMTextType.setSelected(true);
		}else{
			radioODMrTextType.setSelected(true);
		}

	}

	/**
	 * getUseJDMTextTransformation
	 * @return true if JDM text transformation is selected
	 */
	public boolean getUseJDMTextTransformation()	{
		return m_useJDMTextTransformation;
	}

}
