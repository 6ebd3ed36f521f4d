// Stands in for the Java Data Mining API (JSR-73): the interface TestTask.
package javax.datamining.supervised;

import javax.datamining.base.Task;

public interface TestTask extends Task {
    String getModelName();
    String getTestMetricsName();
}
