// Stands in for the Java Data Mining API (JSR-73): the interface AttributeImportanceModel.
package javax.datamining.attributeimportance;

import javax.datamining.base.Model;

public interface AttributeImportanceModel extends Model {}
