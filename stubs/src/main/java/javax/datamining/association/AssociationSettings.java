// Stands in for the Java Data Mining API (JSR-73): the interface AssociationSettings.
package javax.datamining.association;

import javax.datamining.JDMException;
import javax.datamining.base.BuildSettings;

public interface AssociationSettings extends BuildSettings {
    double getMinSupport();
    void setMinSupport(double minSupport) throws JDMException;
    double getMinConfidence();
    void setMinConfidence(double minConfidence) throws JDMException;
    int getMaxRuleLength();
    void setMaxRuleLength(int maxRuleLength) throws JDMException;
}
