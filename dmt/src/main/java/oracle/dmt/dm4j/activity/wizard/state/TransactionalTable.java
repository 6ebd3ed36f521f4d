package oracle.dmt.dm4j.activity.wizard.state;

import java.io.Serializable;

import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;

/**
 * A view over a one-to-many table that gives, per case, attribute names and values of one
 * mapping: the view itself, its name, value and case id columns and the mapping alias.
 */
public class TransactionalTable implements Serializable
{
    /**
     * The no-argument constructor leaves every field null, and the setters fill them one at a
     * time. Nothing checks that they belong together.
     */
    private Table _txnTable = null;
    private Column _nameColumn = null;
    private Column _valueColumn = null;
    /**
     * For an instance to serialize, the Table and Column objects it holds must be serializable
     * too.
     */
    private Column _caseColumn = null;
    private String _alias = null;

    public TransactionalTable()
    {
    }

    /**
     * A null name column means the view uses the fixed name column of a mapping.
     */
    public TransactionalTable(Table txnTable, Column nameColumn, Column valueColumn,
                              Column caseColumn, String alias)
    {
        _txnTable = txnTable;
        _nameColumn = nameColumn;
        _valueColumn = valueColumn;
        _caseColumn = caseColumn;
        _alias = alias;
    }

    public Table getTxnTable()
    {
        return _txnTable;
    }

    public void setTxnTable(Table txnTable)
    {
        _txnTable = txnTable;
    }

    public Column getNameColumn()
    {
        return _nameColumn;
    }

    public void setNameColumn(Column nameColumn)
    {
        _nameColumn = nameColumn;
    }

    public Column getValueColumn()
    {
        return _valueColumn;
    }

    public void setValueColumn(Column valueColumn)
    {
        _valueColumn = valueColumn;
    }

    public Column getCaseColumn()
    {
        return _caseColumn;
    }

    public void setCaseColumn(Column caseColumn)
    {
        _caseColumn = caseColumn;
    }

    public String getAlias()
    {
        return _alias;
    }

    public void setAlias(String alias)
    {
        _alias = alias;
    }
}
