// Stands in for the Java Data Mining API (JSR-73): the interface ClassificationTestTask.
package javax.datamining.supervised.classification;

import javax.datamining.JDMException;
import javax.datamining.supervised.TestTask;

public interface ClassificationTestTask extends TestTask {
    void computeMetric(ClassificationTestMetricOption option, boolean compute);
    boolean computeMetric(ClassificationTestMetricOption option);
    Object getPositiveTargetValue();
    void setPositiveTargetValue(Object value) throws JDMException;
    int getNumberOfLiftQuantiles();
    void setNumberOfLiftQuantiles(int quantiles) throws JDMException;
    String getCostMatrixName();
    void setCostMatrixName(String costMatrixName) throws JDMException;
}
