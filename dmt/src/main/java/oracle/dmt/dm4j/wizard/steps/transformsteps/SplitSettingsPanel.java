/*
 * A step panel that splits the data's cases between a build table and a test table using a 0 to
 * 100 slider. It shows the total case count and each part's resulting count and percentage. Each
 * slider change writes the build percentage, and 100 minus it as the test percentage, into
 * SplitSettingsState as strings; the labels are then recomputed from the state. init, reinit and
 * clear all reload the labels, slider and randomize checkbox from the state, and processUserInput
 * writes the slider and checkbox back.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.SplitSettingsState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class SplitSettingsPanel extends DM4JStep 
{
  /**
   * Holds both percentages as strings, parsed with Integer.parseInt whenever they are read. The
   * case count is reached through getDataState.
   */
  SplitSettingsState m_state;
    
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JSlider sliderPartition;
  
  JLabel lblPercentage = new JLabel();
  JLabel lblTotalCaseCountValue = new JLabel();
  JLabel lblTotalCaseCount = new JLabel();

  JLabel lblBuildTable = new JLabel();  
  JLabel lblBuildPercentage = new JLabel();
  JLabel lblBuildCount = new JLabel();
  JLabel lblBuildPercentageValue = new JLabel();
  JLabel lblBuildCountValue = new JLabel();
  
  JLabel lblTestTable = new JLabel();  
  JLabel lblTestPercentage = new JLabel();
  JLabel lblTestCount = new JLabel();
  JLabel lblTestPercentageValue = new JLabel();
  JLabel lblTestCountValue = new JLabel();

  
  /**
   * Added to the layout only when m_enableRandomize is true. loadDefaultValues and
   * processUserInput read and write it either way, so when hidden the state's randomize flag
   * passes through unchanged.
   */
  JCheckBox ckbxRandomize = new JCheckBox();
  
  String m_panelDescriptionResourceKey;
        
  JLabel lblFiller = new JLabel();

  boolean m_enableRandomize;
  
  /**
   * Defaults to showing the randomize checkbox.
   */
  public SplitSettingsPanel(SplitSettingsState state) throws Exception
  {
    this(state, true);
  }
  
  public SplitSettingsPanel(SplitSettingsState state, boolean p_enableRandomize) throws Exception {
    super(state);
    try
    {
      this.m_state = state;
      this.m_enableRandomize = p_enableRandomize;
      jbInit();
    }
    catch(Exception e)
    {
      throw e;
    }
  }

  private void jbInit() throws Exception
  {    
    int row = 0;
            
    // BEGIN - Step description blurb
    mlblStepDescription.setText(ResourceUtilities.getUILabel("SPLIT_SETTINGS_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription,GriddedPanel.TOP_DESC,row++,0,4,1,1);
    // END - Step description blurb

    
    lblTotalCaseCount.setText(ResourceUtilities.getUILabel("SPLIT_SETTINGS_TOTAL_CASE_COUNT"));    
    addComponent(lblTotalCaseCount,GriddedPanel.COL1_LABEL, row,0);
    addComponent(lblTotalCaseCountValue,GriddedPanel.COL_VALUE, row++,1);
           
    lblBuildTable.setText(ResourceUtilities.getUILabel("SPLIT_SETTINGS_BUILD_TABLE"));    
    addComponent(lblBuildTable,GriddedPanel.COL1_LABEL, row,0);
     
    // Set up the split slider
    // creates the slider.
    sliderPartition = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
    sliderPartition.setMajorTickSpacing(10);
    sliderPartition.setPaintTicks(true);
      
    // Runs on every value change, including while dragging and whenever setValue changes the
    // value.
    sliderPartition.addChangeListener(new ChangeListener()
       {
         public void stateChanged(ChangeEvent e)
         {
           slider_actionPerformed(e);
         }});
     
    addFilledComponent(sliderPartition,GriddedPanel.COL_VALUE, row,1);
          
    lblTestTable.setText(ResourceUtilities.getUILabel("SPLIT_SETTINGS_TEST_TABLE"));    
    // The build and test labels share a row, with the slider between them in column 1.
    addComponent(lblTestTable,GriddedPanel.COL1_LABEL, row++,2);
   
    // populating the build/test information
    lblBuildCount.setText(ResourceUtilities.getUILabel("COUNT"));
    lblBuildCount.setLabelFor(lblBuildCountValue);
    addComponent(lblBuildCount,GriddedPanel.COL1_INDENTED1_LABEL,row,0);
    addComponent(lblBuildCountValue,GriddedPanel.COL_VALUE,row,1);
    
    lblTestCount.setText(ResourceUtilities.getUILabel("COUNT"));
    lblTestCount.setLabelFor(lblTestCountValue);
    addComponent(lblTestCount,GriddedPanel.COL2_LABEL,row,2);
    addComponent(lblTestCountValue,GriddedPanel.COL_VALUE,row++,3);
       
    lblBuildPercentage.setText(ResourceUtilities.getUILabel("PERCENTAGE"));
    lblBuildPercentage.setLabelFor(lblBuildPercentageValue);
    addComponent(lblBuildPercentage,GriddedPanel.COL1_INDENTED1_LABEL,row,0);
    addComponent(lblBuildPercentageValue,GriddedPanel.COL_VALUE,row,1);
    
    lblTestPercentage.setText(ResourceUtilities.getUILabel("PERCENTAGE"));
    lblTestPercentage.setLabelFor(lblTestPercentageValue);
    addComponent(lblTestPercentage,GriddedPanel.COL2_LABEL,row,2);
    addComponent(lblTestPercentageValue,GriddedPanel.COL_VALUE,row++,3);
    
    if (m_enableRandomize)
    {
      // BEGIN - randomize before split flag
      ckbxRandomize.setText(ResourceUtilities.getUILabel("SPLIT_SETTINGS_RANDOMIZE"));
      ckbxRandomize.setMnemonic(ResourceUtilities.getUIMnemonic("SPLIT_SETTINGS_RANDOMIZE"));    
      addComponent(ckbxRandomize,GriddedPanel.COL1_LABEL, row++,0,2,1);
      // END
    }
    
    addFilledComponent(lblFiller,GriddedPanel.COL1_LABEL,row,0,4,2,1);
    
  }

   /**
    * Writes the slider into the state first, then reads both percentages back from it, so the
    * labels show what the state holds. If parsing or the state throws, the exception goes to the
    * parent wizard state's doAbortCancel.
    */
   protected void slider_actionPerformed(ChangeEvent e) 
   {
     try
     {
       processSliderValue(); 
       
       int totalCount = this.m_state.getDataState().getCaseCount();
       int buildPercentage = Integer.parseInt(this.m_state.getBuildTablePercentage());
       int testPercentage = Integer.parseInt(this.m_state.getTestTablePercentage());
       
       // update value for numerical information
       lblBuildPercentageValue.setText(buildPercentage + "");
       // Integer arithmetic, multiplied before divided: 1234 cases at 70% give 1234*70/100 = 863
       // build, and at 30% give 370 test. The two counts can sum to less than the total (here
       // 1233).
       lblBuildCountValue.setText((totalCount * buildPercentage/100) + ""); 
       lblTestPercentageValue.setText(testPercentage + "");
       lblTestCountValue.setText((totalCount * testPercentage/100) + ""); 
      
      }
      catch(Exception ex)
      {
        // display error message
        getparentWizardState().doAbortCancel(ex);
      }
   }

  public void focusOnErrorField(Vector messages)
  {
    //not needed for this panel.
  }
  
  public void init()
  {
    loadDefaultValues();
  }
  
  /**
   * Reloads everything from the state through init.
   */
  public void reinit() 
  {
    init();
  }  
  
  /**
   * Does nothing when m_state is null. The labels come from the stored percentages before the
   * slider moves.
   */
  protected void loadDefaultValues()
  {
    if (m_state != null)
    {
      int totalCount = this.m_state.getDataState().getCaseCount();
      int buildPercentage = Integer.parseInt(this.m_state.getBuildTablePercentage());
      int testPercentage = Integer.parseInt(this.m_state.getTestTablePercentage());
            
      lblTotalCaseCountValue.setText(this.m_state.getDataState().getCaseCountString());
      // defaults
      lblBuildPercentageValue.setText(buildPercentage + "");
      lblBuildCountValue.setText((totalCount * buildPercentage/100) + "");
      lblTestPercentageValue.setText(testPercentage + "");
      lblTestCountValue.setText((totalCount * testPercentage/100) + "");
      // Slider
      sliderPartition.setValue(buildPercentage);
      ckbxRandomize.setSelected(this.m_state.getRandomizeBeforeSplit());
    }
  }
  
  /**
   * Restores the values held in the state rather than any fixed defaults.
   */
  public void clear()
  {
    loadDefaultValues();
  }
  
  /**
   * Saves the slider first, then the checkbox. processSliderValue catches its own failures, so
   * this catch only sees failures from setting the randomize flag.
   */
  protected void processUserInput()
  {
    try
    {
      // process slidervalue
      processSliderValue(); 
      
      // randomization
      if (m_state != null)
      {
        m_state.setRandomizeBeforeSplit(ckbxRandomize.isSelected());
      }
    }
    catch(Exception e)
    {
      getparentWizardState().doAbortCancel(e);
    }
  }
  
  /**
   * The test percentage is always stored as the complement: a slider value of 70 stores "70" for
   * build and "30" for test.
   */
  protected void processSliderValue()
  { 
    try
    {
      // process slidervalue
      if (m_state != null)
      {
        int buildPercentage = sliderPartition.getValue();
        m_state.setBuildTablePercentage(buildPercentage + "");
        m_state.setTestTablePercentage((100 - buildPercentage) + "");        
      }
    }

    catch(Exception e)
    {
      getparentWizardState().doAbortCancel(e);
    }
    
  }
}
