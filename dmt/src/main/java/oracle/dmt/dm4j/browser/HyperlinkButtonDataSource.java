package oracle.dmt.dm4j.browser;

/**
 * Link to a table or view; the frame it opens shows the data of the schema object it names.
 */
public class HyperlinkButtonDataSource extends HyperlinkButton
{
  private String  m_schemaName = null;
  private String  m_tableName = null;
  private boolean m_isView = false;

  /**
   * The names stay null until the setters are called.
   */
  public HyperlinkButtonDataSource()
  {
    super();
  }

  /**
   * The object is taken as a table until setIsView(true) is called.
   */
  public HyperlinkButtonDataSource(String schemaName, String tableName)
  {
    super();
    m_schemaName = schemaName;
    m_tableName = tableName;
  }

  public String getSchemaName()
  {
    return m_schemaName;
  }

  public void setSchemaName(String schemaName)
  {
    m_schemaName = schemaName;
  }

  public String getTableName()
  {
    return m_tableName;
  }

  public void setTableName(String tableName)
  {
    m_tableName = tableName;
  }

  /**
   * @return true if the object named is a view rather than a table
   */
  public boolean isView()
  {
    return m_isView;
  }

  public void setIsView(boolean isView)
  {
    m_isView = isView;
  }
}
