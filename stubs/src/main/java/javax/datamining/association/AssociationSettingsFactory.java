// Stands in for the Java Data Mining API (JSR-73): the interface AssociationSettingsFactory.
package javax.datamining.association;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface AssociationSettingsFactory extends Factory {
    AssociationSettings create() throws JDMException;
}
