// Stands in for the Java Data Mining API (JSR-73): the interface RegressionApplySettings.
package javax.datamining.supervised.regression;

import javax.datamining.JDMException;
import javax.datamining.task.apply.ApplySettings;

public interface RegressionApplySettings extends ApplySettings {
    void map(RegressionApplyContent content, String destinationAttrName) throws JDMException;
}
