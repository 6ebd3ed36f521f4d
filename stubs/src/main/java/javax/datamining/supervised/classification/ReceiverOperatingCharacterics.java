// Stands in for the Java Data Mining API (JSR-73): the interface ReceiverOperatingCharacterics.
package javax.datamining.supervised.classification;

public interface ReceiverOperatingCharacterics {
    double getAreaUnderCurve();
}
