// Stands in for the Java Data Mining API (JSR-73): the enumeration RuleComponentOption.
package javax.datamining.association;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class RuleComponentOption extends Enum {
    public static final RuleComponentOption antecedent = new RuleComponentOption("antecedent");
    public static final RuleComponentOption consequent = new RuleComponentOption("consequent");

    private static final RuleComponentOption[] s_values = {antecedent, consequent};

    protected RuleComponentOption(String name) {
        super(name);
    }

    public static RuleComponentOption[] values() {
        return s_values.clone();
    }

    public static RuleComponentOption valueOf(String name) throws JDMException {
        return (RuleComponentOption)find(s_values, name);
    }
}
