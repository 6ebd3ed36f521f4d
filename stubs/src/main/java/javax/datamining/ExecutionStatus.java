// Stands in for the Java Data Mining API (JSR-73): the interface ExecutionStatus.
package javax.datamining;

import java.util.Date;

public interface ExecutionStatus {
    ExecutionState getState();
    Date getTimestamp();
    String getDescription();
}
