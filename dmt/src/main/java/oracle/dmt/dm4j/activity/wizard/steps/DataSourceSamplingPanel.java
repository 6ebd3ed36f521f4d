/*
 * Edits a case sampling setting: a choice between random and top-N sampling, plus a sample size.
 * The constructor stores the starting type and size, then jbInit lays the controls out row by row
 * and sets them from those values. Clicking a radio button writes the type to _samplingType at
 * once. The size is copied from the text field only when doValidation accepts it, so callers
 * should read getSamplingSize after doValidation has returned true.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import oracle.bali.ewt.text.NumberTextField;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JSimpleDialogPanel;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.resource.ActivityBundle;
import oracle.dmt.dm4j.activity.wizard.state.DataSourceState;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.UserPreferences;

public class DataSourceSamplingPanel extends GriddedPanel implements DM4JSimpleDialogPanel {
  private NumberTextField _edtSampleSize = new NumberTextField();
  private JRadioButton _btnRandom = new JRadioButton();
  private JRadioButton _btnTopN = new JRadioButton();
  /**
   * Current sampling type, kept up to date by the radio button listeners as well as by
   * setSamplingType.
   */
  private int _samplingType;
  /**
   * Last size accepted by doValidation, or the constructor value until then.
   */
  private int _samplingSize;
  
  public DataSourceSamplingPanel(int samplingType, int samplingSize) {
    try {
      _samplingSize = samplingSize;
      _samplingType = samplingType;
      // Both fields are assigned before jbInit because it reads them to preselect a button and
      // fill the size field; an exception here is only printed, which can leave the panel partly
      // built.
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  private void jbInit() throws Exception {         
    ActivityBundle bnd =  (ActivityBundle)BrowserUtils.getActivityBundleInstance();  // for mnemonics 'n such

    // Grid row counter: each rind++ moves the next component down one row.
    int rind = 0;
    JLabel infoLbl = new JLabel();
    infoLbl.setText(DM4JResourceUtilities.wrapInHTML(DM4JResourceUtilities.getActivityUIString("CASE_SAMPLE_SETNGS_INTRO")));
    addFilledComponent(infoLbl, GriddedPanel.INSTRUCTIONALLABELITEMINSETS, rind++, 0, 3, 1, 
                       GridBagConstraints.HORIZONTAL);

    JLabel spacerLbl = new JLabel();
    spacerLbl.setText(DM4JResourceUtilities.wrapInHTML(DM4JResourceUtilities.getActivityUIString("CASE_SAMPLE_TYPE")));
    addFilledComponent(spacerLbl, GriddedPanel.TOPLABELITEMINSETS, rind++, 0, 3, 1,
                       GridBagConstraints.HORIZONTAL);
    _btnRandom.setText(DM4JResourceUtilities.getActivityUIString("CASE_SAMPLE_RANDOM"));
    _btnRandom.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bnd, "CASE_SAMPLE_RANDOM"));
    // The test here and the one on the Top-N button are opposites, so exactly one button starts
    // selected; the ButtonGroup keeps them exclusive after that.
    if(DataSourceState.isRandomSampling(_samplingType))
      _btnRandom.setSelected(true);
    _btnRandom.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
      // random sampling
      _samplingType = ActivityUtils.SAMPLE_RANDOM;
    }});    
    addFilledComponent(_btnRandom, GriddedPanel.MIDINDENTEDLABELITEMINSETS, rind++, 0,  3, 1,
                       GridBagConstraints.NONE); 
    _btnTopN.setText(DM4JResourceUtilities.getActivityUIString("CASE_SAMPLE_TOPN"));
    _btnTopN.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bnd, "CASE_SAMPLE_TOPN"));
    if(!DataSourceState.isRandomSampling(_samplingType))
      _btnTopN.setSelected(true);
      _btnTopN.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
      // top-N sampling
      _samplingType = ActivityUtils.SAMPLE_TOPN;
    }});    
    addFilledComponent(_btnTopN, GriddedPanel.MIDINDENTEDLABELITEMINSETS, rind++, 0, 3, 1, 
                       GridBagConstraints.NONE);     
    ButtonGroup btnGroup = new ButtonGroup();
    btnGroup.add(_btnRandom);
    btnGroup.add(_btnTopN);
    
    // The field takes an unsigned int, so the user cannot type a minus sign.
    _edtSampleSize.setDataType(Integer.TYPE);            
    _edtSampleSize.setSigned(false);    
    _edtSampleSize.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_TIP_POSITIVE_INTEGER"));            
    Dimension edtSZ =new Dimension(100, (int)_edtSampleSize.getPreferredSize().getHeight());
    _edtSampleSize.setMinimumSize(edtSZ);
    JLabel edtLbl = new JLabel();
    DM4JResourceUtilities.configureUILabel(edtLbl, "CASE_SAMPLE_SIZE", _edtSampleSize, bnd);
    // The label uses rind without incrementing, so it shares one row with the size field: label in
    // column 0, field in column 1.
    addFilledComponent(edtLbl, GriddedPanel.MIDEDITLABELITEMINSETS, rind, 0, 1, 1, 
                       GridBagConstraints.BOTH);
    addFilledComponent(_edtSampleSize, GriddedPanel.MIDEDITVALUEITEMINSETS, rind++, 1, 1, 1,   
                       GridBagConstraints.HORIZONTAL);
    // An empty label spanning three columns and two rows, filling both directions below the size
    // row.
    addFilledComponent(new JLabel(""), GriddedPanel.TOPLABELITEMINSETS, rind++, 0, 3, 2, 
                       GridBagConstraints.BOTH);
    _edtSampleSize.setNumber(new Integer(_samplingSize));
    _edtSampleSize.setColumns(7);
  }


  public boolean doValidation() {        
      try {
          // count starts at -1 so that a blank field, where getNumber gives null, fails the same
          // check as a negative value.
          int count = -1;
          Integer cntVal = (Integer)_edtSampleSize.getNumber();
          if (cntVal != null)
            count = cntVal.intValue();
          if (count < 0)      
              throw new Exception( "Negative, or blank values not allowed");
          _samplingSize = count;
      }
      catch (Exception ex) {
          // Any exception in the try lands here, including the one thrown for blank or negative
          // input; the user sees an error dialog and the method returns false.
          JOptionPane.showMessageDialog(this, 
                                        DM4JResourceUtilities.getUIString("PREF_ERROR_NUM_VAL_REQ"),                                        
                                        DM4JVersion.getFullBrowserName(),
                                        JOptionPane.ERROR_MESSAGE);
          // reset to good value
          _edtSampleSize.setNumber(new Integer(_samplingSize));
          return false;
      }

      // A non-negative size below the user preference minimum is rejected, and the message shows
      // the minimum. For example, with a minimum of 100, an entry of 50 makes the method return
      // false.
      if (_samplingSize < UserPreferences.getMinimumSampleSize()) {
          JOptionPane.showMessageDialog(this, 
                                        DM4JResourceUtilities.getUIString("PREF_ERROR_SAMPLE_TOOSMALL") + " " +                                   
                                        UserPreferences.getMinimumSampleSize(),
                                        DM4JVersion.getFullBrowserName(),
                                        JOptionPane.ERROR_MESSAGE);
          // reset to good value
          _edtSampleSize.setNumber(new Integer(_samplingSize));
          return false;
      }    

      // A true result tells the caller that the size has been stored and it may proceed.
      return true; // event will continue as normal 
  }


  /**
   * Changes only the stored value; the radio buttons built in jbInit are not updated.
   */
  public void setSamplingType(int type) {
    _samplingType = type;
  }
  
  public int getSamplingType() {
    return _samplingType;
  }
  
  /**
   * Changes only the stored value; the size field keeps the number it already shows.
   */
  public void setSamplingSize(int cnt) {
    _samplingSize =cnt;
  }
  
  public int getSamplingSize() {
    return _samplingSize;
  }
  
}
