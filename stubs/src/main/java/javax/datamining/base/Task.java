// Stands in for the Java Data Mining API (JSR-73): the interface Task.
package javax.datamining.base;

import javax.datamining.ExecutionHandle;
import javax.datamining.JDMException;
import javax.datamining.MiningObject;

public interface Task extends MiningObject {
    ExecutionHandle getExecutionHandle() throws JDMException;
}
