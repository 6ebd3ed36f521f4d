// Stands in for the Java Data Mining API (JSR-73): the interface SimplePredicate.
package javax.datamining.rule;

import javax.datamining.ComparisonOperator;

public interface SimplePredicate extends Predicate {
    String getAttributeName();
    ComparisonOperator getComparisonOperator();
    boolean isNumericalValue();
    Double getNumericalValue();
    Object[] getCategoryValues();
}
