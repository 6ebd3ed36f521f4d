/*
 * Keeps a most-recent-first list of strings, capped at a maximum size of 32 by default. It
 * persists the list through a PropertyAccess under keys built from the list name. update moves an
 * existing entry to the front or inserts a new one there, dropping the oldest past the cap. save
 * writes a count key plus one indexed key per entry to the PropertyAccess last given to load or
 * saveAs. The combo-box helpers record the typed text and save it at once.
 */
package oracle.dmt.dm4j.sqlworksheet;

import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class HistoryList
{
	public HistoryList(String name)
	{
		this(name, null);
	}

	public HistoryList(String name, PropertyAccess propertyAccess)
	{
		this.name = name;
		items = new LinkedList();
		maxHistorySize = defaultMaxHistorySize;
		// load also remembers this PropertyAccess for later save calls.
		if (propertyAccess != null)
			load(propertyAccess);
	}

	public synchronized int getMaxHistorySize()
	{
		return maxHistorySize;
	}

	public synchronized void setMaxHistorySize(int limit)
	{
		maxHistorySize = limit;
		// Removes entries from the tail, the oldest end, until the size is at most the limit.
		for (; items.size() > limit; items.removeLast())
			;
	}

	public synchronized void load(PropertyAccess propertyAccess)
	{
		properties = propertyAccess;
		try
		{
			// For name "sql" the keys are "sqlHistoryCount" and "sqlHistoryItem0",
			// "sqlHistoryItem1" and so on. A missing or non-numeric count makes parseInt throw;
			// the catch then leaves the list without further loaded entries.
			String countString = propertyAccess.getProperty((new StringBuffer()).append(name).append(KEY_SUFFIX_COUNT).toString(), null);
			int count = Integer.parseInt(countString);
			for (int i = 0; i < count; i++)
			{
				String value = propertyAccess.getProperty((new StringBuffer()).append(name).append(KEY_SUFFIX_ITEM).append(i).toString(), null);
				// Absent item keys are skipped, so fewer entries than count may load.
				if (value != null)
					items.add(value);
			}

		}
		catch (Exception ex)
		{ }
	}

	public synchronized void clear()
	{
		items.clear();
	}

	public synchronized String[] getHistory()
	{
		return (String[]) items.toArray(new String[items.size()]);
	}

	public int getSize()
	{
		return items.size();
	}

	/**
	 * An empty list takes the array in order. Otherwise the items go through update from last to
	 * first, so as[0] ends up in front: [x] filled with [a,b] gives [b,x], then [a,b,x].
	 */
	public void fill(String as[])
	{
		if (items.size() == 0)
		{
			int i = 0;
			for (int len = as.length; i < len; i++)
				items.add(as[i]);

		}
		else
		{
			for (int i = as.length - 1; i >= 0; i--)
				update(as[i]);

		}
	}

	public synchronized void update(String item)
	{
		int index = items.indexOf(item);
		if (index == -1)
		{
			items.add(0, item);
			int size = items.size();
			// The new item is at index 0, so a full list of 32 grows to 33 and loses index 32, the
			// oldest.
			if (size > maxHistorySize)
				items.remove(size - 1);
		}
		else
		{
			items.remove(index);
			items.add(0, item);
		}
	}

	public synchronized boolean remove(String item)
	{
		return items.remove(item);
	}

	public synchronized void save()
	{
		saveAs(properties);
	}

	public synchronized void saveAs(PropertyAccess propertyAccess)
	{
		properties = propertyAccess;
		int size = items.size();
		propertyAccess.setProperty((new StringBuffer()).append(name).append(KEY_SUFFIX_COUNT).toString(), Integer.toString(size));
		for (int i = 0; i < size; i++)
			propertyAccess.setProperty((new StringBuffer()).append(name).append(KEY_SUFFIX_ITEM).append(i).toString(), (String) items.get(i));

		// Deletes leftover item keys from an earlier, longer save: with 5 items and a cap of 32,
		// Item5 through Item31 are removed.
		for (int i = size; i < maxHistorySize; i++)
			propertyAccess.removeProperty((new StringBuffer()).append(name).append(KEY_SUFFIX_ITEM).append(i).toString());

	}

	public String comboBoxGetSelectedItem(JComboBox cb)
	{
		// Expects the combo's editor component to be a JTextField.
		return comboBoxGetSelectedItem((JTextField) cb.getEditor().getEditorComponent());
	}

	public String comboBoxGetSelectedItem(JTextField ee)
	{
		String newitem = ee.getText();
		updateHistory(newitem);
		return newitem;
	}

	public void updateHistory(String item)
	{
		update(item);
		save();
	}

	private String name;
	private LinkedList items;
	private int maxHistorySize;
	private PropertyAccess properties;
	private static final int defaultMaxHistorySize = 32;
	private static String KEY_SUFFIX_COUNT = "HistoryCount";
	private static String KEY_SUFFIX_ITEM = "HistoryItem";

}
