// Stands in for the Java Data Mining API (JSR-73): the interface RegressionSettings.
package javax.datamining.supervised.regression;

import javax.datamining.JDMException;
import javax.datamining.base.BuildSettings;

public interface RegressionSettings extends BuildSettings {
    String getTargetAttributeName();
    void setTargetAttributeName(String name) throws JDMException;
}
