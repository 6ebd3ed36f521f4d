/*
 * Hosts a FilterAttributesPanel in a dialog. The model-taking constructor builds the panel from
 * the mining model and any earlier condition map, then passes it to DialogUtilities.displayDialog
 * with a fixed size and a help topic key. The getters forward to the panel, which refreshes its
 * values only when the dialog fires "ok".
 */
package oracle.dmt.dm4j.browser.viewer;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Vector;

import javax.datamining.base.Model;
import javax.swing.JFrame;

import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;

public class FilterAttributesDialog extends DM4JDialog
{
    /**
     * Preferred dialog size in pixels, passed as a Dimension when the dialog is displayed.
     */
    private static int WIDTH = 600;
    private static int HEIGHT = 500;

    private FilterAttributesPanel m_panel;
    private boolean m_cancelled = false;

    public FilterAttributesDialog(JFrame parent, Model miningModel,HashMap condition, String dialogTitle)
        throws Exception
    {
        this(parent, dialogTitle, 7);

        // The panel registers an action listener on this dialog, so the base dialog has to be
        // built first by the this(...) call.
        m_panel = new FilterAttributesPanel(this, miningModel,condition);
        DialogUtilities.displayDialog(this,
                                      m_panel,
                                      new Dimension(WIDTH, HEIGHT),
                                      "dm4j_nb_filter_attributes_html" );
    }

    public FilterAttributesDialog(JFrame parent, String title, int mode)
    {
        super(parent, title, mode);
    }

    public Vector getSelectedAttributes()
    {
        return m_panel.getSelectedAttributes();
    }

    public Double getTopValue()
     {
         return m_panel.getTopValue();
     }

     public Double getBottomValue()
     {
         return m_panel.getBottomValue();
     }

     public Boolean isFilterByAbsoluteValue()
     {
         return m_panel.isFilterByAbsoluteValue();
     }

     public Boolean isIncludedAttributes()
     {
         return m_panel.isIncludedAttributes();
     }


     public String getSortByValue()
     {
         return m_panel.getSortByValue();
     }

     public String getSortOrderValue()
     {
         return m_panel.getSortOrderValue();
     }

}
