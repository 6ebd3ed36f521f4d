// Stands in for the Java Data Mining API (JSR-73): the interface Itemset.
package javax.datamining.association;

public interface Itemset {
    Object[] getItems();
}
