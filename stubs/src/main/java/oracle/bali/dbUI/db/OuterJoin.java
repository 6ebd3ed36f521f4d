// Stand-in for the UI toolkit's outer join: a relationship that keeps every row of the "from" table even without a match in the "to" table.
package oracle.bali.dbUI.db;

public interface OuterJoin extends Relationship
{
}
