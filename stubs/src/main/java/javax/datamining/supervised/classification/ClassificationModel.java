// Stands in for the Java Data Mining API (JSR-73): the interface ClassificationModel.
package javax.datamining.supervised.classification;

import javax.datamining.JDMException;
import javax.datamining.data.CategorySet;
import javax.datamining.supervised.SupervisedModel;

public interface ClassificationModel extends SupervisedModel {
    CategorySet getTargetCategorySet() throws JDMException;
}
