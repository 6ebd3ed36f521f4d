// Stands in for the Java Data Mining API (JSR-73): the interface ClassificationApplySettings.
package javax.datamining.supervised.classification;

import javax.datamining.JDMException;
import javax.datamining.task.apply.ApplySettings;

public interface ClassificationApplySettings extends ApplySettings {
    void mapByRank(ClassificationApplyContent content, String[] destinationAttrNames, boolean fromTop) throws JDMException;
    void mapByCategory(ClassificationApplyContent content, Object category, String destinationAttrName) throws JDMException;
    Integer getRanks();
    boolean isFromTop();
    Object[] getMappedCategories();
    String getCostMatrixName();
    void setCostMatrixName(String costMatrixName) throws JDMException;
}
