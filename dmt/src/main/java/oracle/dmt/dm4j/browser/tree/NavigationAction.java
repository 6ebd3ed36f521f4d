package oracle.dmt.dm4j.browser.tree;

/**
 * Class describing navigation action for one object. It can contain object type and object name
 * and index of selected tab for object editor.
 *
 */
public class NavigationAction
{
    /**
     * Schema name stays null unless set, as the two-argument constructor leaves it.
     */
    private String      m_schemaName           = null;
    private String      m_name                 = null;
    private String      m_type                 = null;
    /**
     * Tab index defaults to 0, the first tab, until setTabIndex is called.
     */
    private int         m_tabIndex             = 0;

    public NavigationAction( String name,
                             String type)
    {
        m_name = name;
        m_type = type;

    }

    public NavigationAction( String schemaName,
                             String name,
                             String type)
    {
        // Delegates name and type, then adds the schema, so both constructors set fields the same
        // way.
        this(name, type);
        m_schemaName = schemaName;
    }

    /**
     * Sets name of schema, owns navigated object.
     *
     * @param schemaName    Name of schema
     */
    public void setSchemaName( String schemaName )
    {
        m_schemaName = schemaName;
    }

    public String getSchemaName()
    {
        return m_schemaName;
    }

    /**
     * Sets name of navigated object.
     *
     * @param name    Name of object
     */
    public void setName( String name )
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * Sets type of navigated object.
     *
     * @param type    Type of object.
     */
    public void setType( String type )
    {
        m_type = type;
    }

    public String getType()
    {
        return m_type;
    }

    /**
     * Sets index of selected tab, if this action represents some sub-action, which should be
     * applied to editor.
     *
     * @param type    Index of tab, which should be selected in object editor.
     */
    public void setTabIndex( int type )
    {
        m_tabIndex = type;
    }

    public int getTabIndex()
    {
        return m_tabIndex;
    }
}
