// Stands in for the Java Data Mining API (JSR-73): the interface ExecutionHandle.
package javax.datamining;

import java.util.Date;

public interface ExecutionHandle {
    ExecutionStatus getLatestStatus() throws JDMException;
    Date getStartTime() throws JDMException;
    Integer getDurationInSeconds() throws JDMException;
    ExecutionStatus waitForCompletion(int timeoutInSeconds) throws JDMException;
    ExecutionStatus terminate() throws JDMException;
}
