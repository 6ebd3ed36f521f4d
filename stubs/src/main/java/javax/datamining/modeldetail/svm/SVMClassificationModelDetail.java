// Stands in for the Java Data Mining API (JSR-73): the interface SVMClassificationModelDetail.
package javax.datamining.modeldetail.svm;

import javax.datamining.base.ModelDetail;

public interface SVMClassificationModelDetail extends ModelDetail {}
