// Stands in for the Java Data Mining API (JSR-73): the interface AttributeImportanceSettings.
package javax.datamining.attributeimportance;

import javax.datamining.JDMException;
import javax.datamining.base.BuildSettings;

public interface AttributeImportanceSettings extends BuildSettings {
    String getTargetAttributeName();
    void setTargetAttributeName(String name) throws JDMException;
}
