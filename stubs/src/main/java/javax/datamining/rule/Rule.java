// Stands in for the Java Data Mining API (JSR-73): the interface Rule.
package javax.datamining.rule;

public interface Rule {
    int getRuleIdentifier();
    Predicate getAntecedent();
    Predicate getConsequent();
    double getSupport();
    double getConfidence();
}
