package oracle.dmt.dm4j.browser;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for cells whose value is a JLabel: the cell shows the label's icon and
 * text, with the colors of the table's selection.
 */
public class JLabelAndIconRenderer extends DefaultTableCellRenderer
{
  public JLabelAndIconRenderer()
  {
    super();
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column)
  {
    // The value is passed as null so the superclass applies only the selection and focus colors
    // and border, and not the label's toString as text.
    super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
    if (value instanceof JLabel)
    {
      JLabel label = (JLabel)value;
      setIcon(label.getIcon());
      setText(label.getText());
      setToolTipText(label.getToolTipText());
    }
    else
    {
      // The renderer is reused for every cell, so the icon and tooltip of a previous label are
      // cleared here.
      setIcon(null);
      setText((value == null) ? "" : value.toString());
      setToolTipText(null);
    }
    return this;
  }
}
