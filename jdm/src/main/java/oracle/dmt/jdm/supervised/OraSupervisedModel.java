/*
 * Adds to the base model only the supervised view: the target attribute name is whatever the base
 * model's getTarget returns.
 */
package oracle.dmt.jdm.supervised;

import javax.datamining.MiningFunction;
import javax.datamining.supervised.SupervisedModel;

import oracle.dmt.jdm.base.OraModel;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * A model that predicts a target attribute.
 */
public class OraSupervisedModel extends OraModel implements SupervisedModel
{
    public OraSupervisedModel(OraConnection dmeConn, String modelName, MiningFunction function)
    {
        super(dmeConn, modelName, function);
    }

    public String getTargetAttributeName()
    {
        return getTarget();
    }
}
