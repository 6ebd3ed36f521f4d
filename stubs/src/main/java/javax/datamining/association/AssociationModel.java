// Stands in for the Java Data Mining API (JSR-73): the interface AssociationModel.
package javax.datamining.association;

import java.util.Collection;

import javax.datamining.JDMException;
import javax.datamining.base.Model;

public interface AssociationModel extends Model {
    Collection getRules(RulesFilter filter) throws JDMException;
}
