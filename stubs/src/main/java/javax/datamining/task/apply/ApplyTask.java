// Stands in for the Java Data Mining API (JSR-73): the interface ApplyTask.
package javax.datamining.task.apply;

import javax.datamining.base.Task;

public interface ApplyTask extends Task {
    String getModelName();
}
