// Stands in for the Java Data Mining API (JSR-73): the interface AssociationRule.
package javax.datamining.association;

public interface AssociationRule {
    int getRuleIdentifier();
    Itemset getAntecedent();
    Itemset getConsequent();
    double getSupport();
    double getConfidence();
}
