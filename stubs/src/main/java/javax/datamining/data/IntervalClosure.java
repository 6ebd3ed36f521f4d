// Stands in for the Java Data Mining API (JSR-73): the enumeration IntervalClosure.
package javax.datamining.data;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class IntervalClosure extends Enum {
    public static final IntervalClosure closedClosed = new IntervalClosure("closedClosed");

    /**
     * Only closedClosed is defined here, unlike JDM, which also has closedOpen, openClosed and
     * openOpen.
     */
    private static final IntervalClosure[] s_values = {closedClosed};

    protected IntervalClosure(String name) {
        super(name);
    }

    public static IntervalClosure[] values() {
        return s_values.clone();
    }

    public static IntervalClosure valueOf(String name) throws JDMException {
        return (IntervalClosure)find(s_values, name);
    }
}
