package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.NumberTextField;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.BinBoundary;
import oracle.dmt.dm4j.wizard.state.transformsteps.BinBoundaryTableModel;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.DiscretizeSettingsStateError;

/** 
 * This class implements the adding a new bin functionality
 */
public class AddNewBinPanel extends GriddedPanel
{
    ////////////////////////////////////////////////////////////////////
    // Wizard State
    ////////////////////////////////////////////////////////////////////
    protected DM4JDialog m_parentDialog;
    protected WizardState m_state = null;

    ////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////
    public AddNewBinPanel(DM4JDialog parent, WizardState state,BinBoundaryTableModel tableModel, int min, int max) throws Exception
    {
       try
       {
          m_parentDialog = parent;
          m_state= state;
          m_tableModel = tableModel;
          m_min = min;
          m_max = max;
          jbInit();
       }
       catch (Exception e)
       {
          throw e;
       }
    }
    
    ////////////////////////////////////////////////////////////////////
    // GUI components
    ////////////////////////////////////////////////////////////////////
    protected MultiLineLabel mlblStepDescription = new MultiLineLabel();

    // Lower bound controls
    protected JPanel  pnlLowerBoundValue = new JPanel(new GridLayout(1,2,5,0));
    protected JLabel  lblLowerBoundValue = new JLabel();
    protected JTextField  txtLowerBoundValue;//<Double>
    protected JSlider binRange=new JSlider(JSlider.HORIZONTAL);

    // Bin Handling

    protected BinBoundaryTableModel m_tableModel;
    protected int m_min;  
    protected int m_max;
    protected boolean m_update = true;
    
    ////////////////////////////////////////////////////////////////////
    // GUI layout
    ////////////////////////////////////////////////////////////////////
    protected void jbInit()throws Exception
    {
        int row = 0;
        // Step description
        if (m_tableModel.getRowCount() > 0)
           mlblStepDescription.setText(ResourceUtilities.getUILabel("ADDING_NEW_BIN_DIALOG_DESCRIPTION"));
        else
           mlblStepDescription.setText(ResourceUtilities.getUILabel("ADDING_DEFAULT_BIN_DIALOG_DESCRIPTION"));
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        mlblStepDescription.setPreferredRows(1);
        mlblStepDescription.setMinimumRows(1);
        addFilledComponent(mlblStepDescription, TOP_DESC, row++, 0, 5, 1, 1);
        // Integer midpoint of the allowed range
        int max = m_max;
        int min = m_min;
        // Integer midpoint that seeds both the field and the slider. For min 3 and max 8 it is 5,
        // rounded down.
        int average = (max+min)/2;
        /*Add the Lower Bound*/
        addFilledComponent(pnlLowerBoundValue, COL1_INDENTED1_LABEL, row++, 0, 1, 1, 1);
        lblLowerBoundValue.setText(
           ResourceUtilities.getUILabel("BINNING_STRATEGY_LOWER_BOUND"));
        lblLowerBoundValue.setDisplayedMnemonic(
            ResourceUtilities.getUIMnemonic("BINNING_STRATEGY_LOWER_BOUND"));
        if(m_tableModel.getRowCount() > 0)
        {
          // The number field exists only when bins already exist. The slider listener casts the
          // field to this type.
          txtLowerBoundValue=new CustomNumberTextField();
             
          ((CustomNumberTextField)txtLowerBoundValue).setColumns(10);
          ((CustomNumberTextField)txtLowerBoundValue).setDataType(double.class);

          ((CustomNumberTextField)txtLowerBoundValue).setNumber(new Double(average));
          // Only the editable field takes initial focus; the disabled placeholder does not.
          m_parentDialog.setInitialFocus(txtLowerBoundValue);
          txtLowerBoundValue.addKeyListener(
             new KeyAdapter()
             {
                // The flag is cleared per keystroke and set again on release. This stops the
                // slider echo, triggered by validateNumber, from rewriting the text mid-typing.
                public void keyTyped(KeyEvent e)
                {
                //stop the slider from overwriting the text field while typing
                    m_update=false;
                }
                public void keyReleased(KeyEvent e)
                {
                //let the slider update the text field again
                    m_update=true;
                }
             }
          );
          

         }
         else
         {
            txtLowerBoundValue= new JTextField(
            ResourceUtilities.getUILabel("BINNING_STRATEGY_NO_UPPER_BOUND"));
            // With no bins yet, the bound is fixed at m_min, so both controls are inert.
            txtLowerBoundValue.setEnabled(false);
            binRange.setEnabled(false);
         }
 
        lblLowerBoundValue.setLabelFor(txtLowerBoundValue);
        pnlLowerBoundValue.add(lblLowerBoundValue);
        pnlLowerBoundValue.add(txtLowerBoundValue);
        binRange.setMinimum(min);
        binRange.setMaximum(max);
        binRange.setValue(average);
        Hashtable table=new Hashtable();
        // End labels are keyed by the Integer positions min and max. If min equals max, the second
        // label replaces the first.
        table.put(new Integer(min),new JLabel(ResourceUtilities.getUILabel("ADDING_NEW_BIN_MIN")));
        table.put(new Integer(max), new JLabel(ResourceUtilities.getUILabel("ADDING_NEW_BIN_MAX")));
        binRange.setLabelTable(table);
        binRange.setPaintLabels(true);
        binRange.addChangeListener(new ChangeListener()
           {
               public void stateChanged(ChangeEvent e)
               {
                  // Casts the field to CustomNumberTextField. It can only fire when the slider is
                  // enabled, which happens only when the table had rows.
                  slider_actionPerformed(e);
               }

            }
         );

        // Pre-increment skips one grid row after the bound panel.
        addFilledComponent(binRange, COL1_CONTROL, ++row, 0, 4, 1, 1);
         
         // Add the OK, Cancel and Help buttons
         addOKHelpCancelListeners();
    }
    
      /**
      * Adds an OK, Cancel and Help listener for the ok, cancel and help event.
      */
    protected void addOKHelpCancelListeners()
    {
    
         m_parentDialog.addActionListener(new ActionListener() 
              {
                 public void actionPerformed(ActionEvent e)  
                 {
                     m_parentDialog_actionPerformed(e);
                 }
              });
    }
    
    /**
     * Runs for every action the parent dialog fires; only the "ok" command does work here. The
     * check uses ==, so it matches only when the command string is the same interned instance as
     * the literal "ok".
     */
    protected void m_parentDialog_actionPerformed(ActionEvent e)  
    {
        if ("ok" == e.getActionCommand())
        {
            // Validate the data input from the user. Validation
            // failure message(s) are displayed in a dialog.
            Vector          vtValidations = new Vector();
            try{
                double         lowerBound;
                // An editable number field exists only when the table already had rows. Otherwise
                // the disabled placeholder field is shown and the new bin starts at m_min.
                if(txtLowerBoundValue instanceof CustomNumberTextField)
                {
                   Double doubleVal=(Double)((CustomNumberTextField)txtLowerBoundValue).getNumber();
                   // An empty field is read as 0.0. That value is still checked against [m_min,
                   // m_max], so it is rejected whenever 0 lies outside the range.
                   lowerBound = (doubleVal==null)?0.0:doubleVal.doubleValue();
                    // validate entry 
                    if(lowerBound < m_min || lowerBound > m_max)
                    { 
                        // The message gets the range ends as doubles, for example "1.0" and "9.0"
                        // for min 1 and max 9.
                        String message= ResourceUtilities.getstateExceptionMessage("DISCRETIZE_INVALID_BIN_BOUNDARIES");
                        StateValidation sv = new StateValidation(
                                    DiscretizeSettingsStateError.
                                        DISCRETIZE_INVALID_BIN_BOUNDARIES,
                                    message,
                                    new String[] {
                                        String.valueOf((double)m_min),
                                        String.valueOf((double)m_max)});
                            vtValidations.add(sv);
                    }
                }
                else
                {
                   lowerBound =(double)m_min;
                }
                // Called even when the list is empty, so every OK passes through DialogUtilities
                // with the event cast to DM4JEvent. A non-DM4JEvent would throw here and be
                // swallowed by the catch below.
                DialogUtilities.displayValidations(
                    vtValidations,
                    (DM4JEvent) e,
                    m_parentDialog);
                    
                // if didn't fail the validation test
                //proceed to add a new entry to the table
                if (vtValidations.isEmpty())
                {
                    // Only reached when the bound lies within [m_min, m_max] or the table was
                    // empty.
                    processUserInput(lowerBound);
                  
                }
         }
            catch (Exception ex)
            {       
                // Any failure is only printed, so the table is left unchanged and the dialog gets
                // no error.
                System.out.println(ex.getMessage());
                return;
            }
        }
     }
 
    /**
     * Inserts the bound so that the table stays ordered by lower bound. Each new entry is numbered
     * with its 1-based insert position.
     */
    protected void processUserInput(double lowerBound)
    {
        int rowCount = m_tableModel.getRowCount();
        //empty table. add this element as the first
        if(rowCount == 0)
        {
           m_tableModel.addEntry(new BinBoundary(new Integer(1),new Double(lowerBound)));
        }
        else
        //insert at the top of the list 
        if(lowerBound < m_tableModel.getFieldEntry(0).getLowerBound() )
        {
           m_tableModel.addEntry(0,new BinBoundary(new Integer(1),new Double(lowerBound)));
        }
        else
        //add at the end of the list
        if(lowerBound > m_tableModel.getFieldEntry(rowCount-1).getLowerBound() )
        {
           // Appended after the last row; with 4 rows the new entry gets number 5.
           m_tableModel.addEntry(rowCount,new BinBoundary(new Integer(rowCount+1),new Double(lowerBound)));
        }
        else
        //few entries (less than three).Insert it
        //by traversing the list
        if(rowCount > 0 && rowCount < 3)
        {
           for(int i=0;i<rowCount;i++)
           {
              if(lowerBound < m_tableModel.getFieldEntry(i).getLowerBound() )
              {
                 m_tableModel.addEntry(i,new BinBoundary(new Integer(i+1),new Double(lowerBound)));
                 break;
              }
           }
        }
        else
        {
          //starting and the end index of the table
          //used for the binary search
          int start=0;
          int end=rowCount-1;
          int low=start;
          // Starts at the middle index of the table; for example, 7 rows give end 6 and mid 3.
          int mid=(end)/2;

           //search the bin in the middle of the two selected
           //If the mid and the lowest have the same value this is the lowerBound
           //If the current lowerBound is in some of the halves we break them
           //and redo the search. If the high and the low are neighbours then insert between
           //them.

           while(low<mid)
           {
              //we insert a bin with the same initial bound as another entered in the list
              BinBoundary lo=m_tableModel.getFieldEntry(low);
              BinBoundary hi=m_tableModel.getFieldEntry(mid);
              double lowBound=lo.getLowerBound();
              double midBound=hi.getLowerBound();
              // A value equal to a probed bound is treated as a duplicate, and nothing is
              // inserted.
              if((lowerBound == lowBound) || (lowerBound==midBound))
                 break;
              if((lowerBound > lowBound) && (lowerBound < midBound))
              {
                 // low and mid are adjacent rows and the value lies strictly between their bounds,
                 // so it goes at index mid.
                 if( (mid-low)== 1)
                 {
                    //we have found the exact place to insert it .
                    m_tableModel.addEntry(mid,new BinBoundary(new Integer(mid+1),new Double(lowerBound)));
                    break;
				 //redo the search in the first half of the bins
                 }
                 else
                 {
                    // Narrows to the lower half: end becomes mid, and mid moves to the midpoint of
                    // low and the old mid.
                    end=mid;
                    mid=(low+mid)/2;
                 }
              }
              else
              {
                 // The value is above the bound at mid, so the search moves to [mid, end]. Once
                 // mid equals end and the value is still above it, low reaches mid and the loop
                 // ends without inserting.
                 low=mid;
                 mid=end;
              }
           }

        }
     }
 
    //State change from the slider
    protected void slider_actionPerformed(ChangeEvent e)
    { 
       /*
        *While the user is typing in the NumberTextField the slider
        *must not overwrite the text; this flag is set from a KeyListener.
       */
       if(!m_update)
          return;
  
       // Only the bin slider is registered with this listener.
       JSlider source=(JSlider)e.getSource();
       int value=source.getValue();
       //show the slider value in the text field
       ((CustomNumberTextField)txtLowerBoundValue).setNumber(new Double(value));
    }

    // Number field that keeps the slider in sync with the typed value
    protected class CustomNumberTextField extends NumberTextField
    {
       CustomNumberTextField()
       {
          super();
          this.setLocale(java.util.Locale.getDefault());
       }
       /**
        * Every accepted, non-null number moves the slider to its integer part, truncated; for
        * example, 4.9 becomes 4. The slider is not moved while the user is dragging it, to avoid a
        * feedback loop.
        */
       protected boolean validateNumber(Number number)
       {
          boolean bValidate = super.validateNumber(number);
          if(bValidate && number != null)
          {
            /*update the slider unless the user is dragging it */
            if (!binRange.getValueIsAdjusting())
            {
              binRange.setValue(number.intValue());
            }
          }
          return bValidate;
       }
    }


}
