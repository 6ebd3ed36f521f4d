package oracle.dmt.dm4j.activity.wizard.steps;

import oracle.dmt.dm4j.activity.data.Table;

/**
 * A table added to the related data sources of an activity, with whether its relationship to
 * the case table has been defined yet.
 */
public class RelatedTableDescriptor
{
    private Table _table = null;
    /**
     * _defined starts false and changes only through setDefined. The table has no setter, so it
     * stays the one given to the constructor.
     */
    private boolean _defined = false;

    public RelatedTableDescriptor(Table table)
    {
        _table = table;
    }

    public Table getTable()
    {
        return _table;
    }

    public boolean isDefined()
    {
        return _defined;
    }

    public void setDefined(boolean defined)
    {
        _defined = defined;
    }
}
