// Stands in for the Java Data Mining API (JSR-73): the interface RulesFilterFactory.
package javax.datamining.association;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface RulesFilterFactory extends Factory {
    RulesFilter create() throws JDMException;
}
