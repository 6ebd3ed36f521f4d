// Stands in for the Java Data Mining API (JSR-73): the interface CompoundPredicate.
package javax.datamining.rule;

public interface CompoundPredicate extends Predicate {
    BooleanOperator getOperator();
    Predicate[] getPredicates();
}
