// Stands in for the Java Data Mining API (JSR-73): the interface ApplySettings.
package javax.datamining.task.apply;

import java.util.Map;

import javax.datamining.JDMException;
import javax.datamining.MiningObject;

public interface ApplySettings extends MiningObject {
    Map getSourceDestinationMap();
    void setSourceDestinationMap(Map sourceDestinationMap) throws JDMException;
}
