// Stands in for the Java Data Mining API (JSR-73): the interface RulesFilter.
package javax.datamining.association;

import javax.datamining.JDMException;
import javax.datamining.SortOrder;

public interface RulesFilter {
    int getMaxNumberOfRules();
    void setMaxNumberOfRules(int maxNumberOfRules) throws JDMException;
    Double getMinValue(RuleProperty property);
    Double getMaxValue(RuleProperty property);
    void setRange(RuleProperty property, double minValue, double maxValue) throws JDMException;
    RuleProperty[] getOrderingConditions();
    SortOrder getOrderingCondition(RuleProperty property);
    void setOrderingCondition(RuleProperty[] properties, SortOrder[] orders) throws JDMException;
    Object[] getItems(RuleComponentOption option, boolean included);
    void setItems(Object[] items, RuleComponentOption option, boolean included) throws JDMException;
}
