// Stands in for the Java Data Mining API (JSR-73): the interface ConfusionMatrix.
package javax.datamining.supervised.classification;

import javax.datamining.data.CategoryMatrix;

public interface ConfusionMatrix extends CategoryMatrix {
    double getAccuracy();
}
