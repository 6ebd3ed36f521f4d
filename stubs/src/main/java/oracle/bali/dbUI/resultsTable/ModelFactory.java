// Stand-in for the UI toolkit's results model factory: makes the data model that a results table shows for some columns, filter and joins.
package oracle.bali.dbUI.resultsTable;

import java.sql.SQLException;

import oracle.bali.dbUI.constraint.DataConstraint;
import oracle.bali.dbUI.db.Column;
import oracle.bali.dbUI.db.OuterJoin;
import oracle.bali.dbUI.db.Relationship;
import oracle.bali.ewt.model.TwoDModel;

public interface ModelFactory
{
  public TwoDModel createModel(Column[] columns, DataConstraint constraint,
                               Relationship[] relationships, OuterJoin[] joins)
    throws SQLException;
}
