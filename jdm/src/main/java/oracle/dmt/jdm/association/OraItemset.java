package oracle.dmt.jdm.association;

import java.util.Vector;

import javax.datamining.association.Itemset;

/**
 * The items of one side of an association rule.
 */
public class OraItemset implements Itemset
{
    private Vector m_items = new Vector();

    void addItem(Object item)
    {
        m_items.add(item);
    }

    public Object[] getItems()
    {
        // Items keep their read order and any duplicates; each call returns a new array.
        return m_items.toArray();
    }
}
