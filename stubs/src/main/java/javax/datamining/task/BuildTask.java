// Stands in for the Java Data Mining API (JSR-73): the interface BuildTask.
package javax.datamining.task;

import javax.datamining.base.Task;

public interface BuildTask extends Task {
    String getModelName();
}
