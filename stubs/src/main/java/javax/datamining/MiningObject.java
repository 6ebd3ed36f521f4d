// Stands in for the Java Data Mining API (JSR-73): the interface MiningObject.
package javax.datamining;

import java.util.Date;

public interface MiningObject {
    String getName();
    String getDescription();
    Date getCreationDate();
}
