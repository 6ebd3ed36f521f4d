package oracle.dmt.dm4j.sqlworksheet;

/**
 * Access to a set of named string properties, through which a HistoryList loads and stores its
 * items.
 */
public interface PropertyAccess
{
	/**
	 * Returns the value stored under key, or defaultValue when there is none.
	 */
	public String getProperty(String key, String defaultValue);

	public void setProperty(String key, String value);

	/**
	 * HistoryList.saveAs uses this to drop item keys past the current list size.
	 */
	public void removeProperty(String key);
}
