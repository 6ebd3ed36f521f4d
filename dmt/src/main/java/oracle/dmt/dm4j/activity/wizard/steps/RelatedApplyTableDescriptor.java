package oracle.dmt.dm4j.activity.wizard.steps;

import oracle.dmt.dm4j.activity.data.Table;

/**
 * Pairs a table of the build activity with the table the apply (or test) activity uses in its
 * place, and whether the user has chosen that table.
 */
public class RelatedApplyTableDescriptor
{
    private Table _table = null;
    private Table _applyTable = null;
    /**
     * _defined starts false and changes only through setDefined; the constructor never sets it,
     * even when an apply table is passed in.
     */
    private boolean _defined = false;

    public RelatedApplyTableDescriptor(Table table, Table applyTable)
    {
        _table = table;
        _applyTable = applyTable;
    }

    public Table getTable()
    {
        return _table;
    }

    public Table getApplyTable()
    {
        return _applyTable;
    }

    /**
     * Replacing the apply table leaves _defined as it was, so callers reset that flag themselves
     * when needed.
     */
    public void setApplyTable(Table applyTable)
    {
        _applyTable = applyTable;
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
