// Stands in for the Java Data Mining API (JSR-73): the interface ClassificationSettings.
package javax.datamining.supervised.classification;

import java.util.Map;

import javax.datamining.JDMException;
import javax.datamining.base.BuildSettings;

public interface ClassificationSettings extends BuildSettings {
    String getTargetAttributeName();
    void setTargetAttributeName(String name) throws JDMException;
    String getCostMatrixName();
    void setCostMatrixName(String costMatrixName) throws JDMException;
    Map getPriorProbabilitiesMap(String targetAttributeName) throws JDMException;
    void setPriorProbabilitiesMap(String targetAttributeName, Map priorProbabilities) throws JDMException;
}
