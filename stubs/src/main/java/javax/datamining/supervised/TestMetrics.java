// Stands in for the Java Data Mining API (JSR-73): the interface TestMetrics.
package javax.datamining.supervised;

import javax.datamining.MiningObject;

public interface TestMetrics extends MiningObject {
    String getModelName();
}
