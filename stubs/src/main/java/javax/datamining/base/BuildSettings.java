// Stands in for the Java Data Mining API (JSR-73): the interface BuildSettings.
package javax.datamining.base;

import javax.datamining.JDMException;
import javax.datamining.MiningObject;

public interface BuildSettings extends MiningObject {
    AlgorithmSettings getAlgorithmSettings();
    void setAlgorithmSettings(AlgorithmSettings settings) throws JDMException;
    int getDesiredExecutionTimeInMinutes();
    void setDesiredExecutionTimeInMinutes(int minutes) throws JDMException;
}
