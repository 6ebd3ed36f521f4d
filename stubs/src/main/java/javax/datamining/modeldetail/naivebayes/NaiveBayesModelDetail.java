// Stands in for the Java Data Mining API (JSR-73): the interface NaiveBayesModelDetail.
package javax.datamining.modeldetail.naivebayes;

import javax.datamining.base.ModelDetail;

public interface NaiveBayesModelDetail extends ModelDetail {}
