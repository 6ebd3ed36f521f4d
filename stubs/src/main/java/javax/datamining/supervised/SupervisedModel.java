// Stands in for the Java Data Mining API (JSR-73): the interface SupervisedModel.
package javax.datamining.supervised;

import javax.datamining.base.Model;

public interface SupervisedModel extends Model {
    String getTargetAttributeName();
}
