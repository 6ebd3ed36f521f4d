// Stand-in for the UI toolkit's data constraint: a filter on the rows of a query, given as an SQL condition.
package oracle.bali.dbUI.constraint;

public interface DataConstraint
{
  /**
   * The condition rows must meet, as SQL text for a WHERE clause (null or empty for none).
   */
  public String getCondition();
}
