/*
 * Builds a delete confirmation panel: a description line plus up to two checkboxes, one for
 * deleting related objects and one for deleting output tables. A null constructor argument hides
 * its checkbox, and the matching getter then always returns false. The cascade box always starts
 * unchecked, while the output box starts with the value passed in. Each shown checkbox takes the
 * next grid row, and a filler row closes the layout.
 */
package oracle.dmt.dm4j.browser;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;

public class DeleteObjectDialogPanel extends GriddedPanel
{

    //============> Class data
    JLabel m_description = new JLabel();
    JCheckBox m_chkCascadeDelete = new JCheckBox();
    JCheckBox m_chkDeleteOutput = new JCheckBox();
    JLabel lblFiller = new JLabel();
    
    /**
     * Null means the option is not offered; a non-null value shows its checkbox.
     */
    Boolean m_cascadeDelete = null;
    Boolean m_deleteOutput = null;
    String m_desc = null;

    //============> Public constructors
    public DeleteObjectDialogPanel(String desc, Boolean cascade, Boolean outputtable)
        throws Exception
    {
        super();
        try
        {
            m_desc = desc;
            if(cascade!=null)
              m_cascadeDelete = cascade;
            if(outputtable!=null)
              m_deleteOutput = outputtable;
            jbInit();
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    //============> Interface setup
    private void jbInit()
        throws Exception
    {
        //============> Setup interface
        DM4JListResourceBundle bundle =
        BrowserUtils.getBundleInstance();

        int i = 0;
        m_description.setText(m_desc);
        
        // The description gets row 0 and i then jumps to 2, so the first checkbox shown lands on
        // row 2.
        addFilledComponent(m_description, GriddedPanel.TOPLABELITEMINSETS,i,0,2,2,1);
        i+=2;
        if(m_cascadeDelete != null)
          {
            m_chkCascadeDelete.setText(
                                       DM4JResourceUtilities.getUIString("DELETE_OBJECT_RELATED_OBJECTS"));
            m_chkCascadeDelete.setMnemonic(
                                           DM4JResourceUtilities.getUIMnemonic(bundle,"DELETE_OBJECT_RELATED_OBJECTS"));

            addFilledComponent(m_chkCascadeDelete, GriddedPanel.TOPLABELITEMINSETS,i,0,2,1,0);
            i++;
            // The cascade box starts unchecked whatever Boolean was passed; only its null-ness
            // matters.
            m_chkCascadeDelete.setSelected(false);
          }
        if(m_deleteOutput != null)
          {
            m_chkDeleteOutput.setText(
                                      DM4JResourceUtilities.getUIString("DELETE_OBJECT_OUTPUT_TABLES"));
            m_chkDeleteOutput.setMnemonic(
                                          DM4JResourceUtilities.getUIMnemonic(bundle,"DELETE_OBJECT_OUTPUT_TABLES"));

            addFilledComponent(m_chkDeleteOutput, GriddedPanel.TOPLABELITEMINSETS,i,0,2,1,0);
            i++;
            // Unboxing cannot fail here because this branch runs only when m_deleteOutput is
            // non-null.
            m_chkDeleteOutput.setSelected(m_deleteOutput);
          }
        
        
        // The filler row follows the shown checkboxes: row 4 with both, 3 with one, 2 with
        // neither.
        addFilledComponent(lblFiller,GriddedPanel.COL1_LABEL,i,0,2,2,1);
        
    }
    
    /************************************************************************
     * Methods to extract results from the panels form
     *
     ***********************************************************************/
    public boolean cascadeDelete()
    {
        // A hidden checkbox always reports false, so callers need no null check.
        return m_cascadeDelete!=null?m_chkCascadeDelete.isSelected():false;
    }

    public boolean deleteOutput()
    {
        return m_deleteOutput!=null?m_chkDeleteOutput.isSelected():false;
    }
}
