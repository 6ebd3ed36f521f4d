// Stands in for the Java Data Mining API (JSR-73): the interface CategorySet.
package javax.datamining.data;

import javax.datamining.JDMException;

public interface CategorySet {
    AttributeDataType getDataType();
    void addCategory(Object value, CategoryProperty property) throws JDMException;
    Object[] getValues();
    Object getValue(int index) throws JDMException;
    int getSize();
}
