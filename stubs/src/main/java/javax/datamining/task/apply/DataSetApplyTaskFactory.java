// Stands in for the Java Data Mining API (JSR-73): the interface DataSetApplyTaskFactory.
package javax.datamining.task.apply;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface DataSetApplyTaskFactory extends Factory {
    DataSetApplyTask create(String applyDataName, String modelName, String applySettingsName, String applyOutputDataName) throws JDMException;
}
