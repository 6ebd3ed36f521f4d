package oracle.dmt.jdm.attributeimportance;

import javax.datamining.MiningFunction;
import javax.datamining.attributeimportance.AttributeImportanceModel;

import oracle.dmt.jdm.base.OraModel;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * An attribute importance model; the viewers read its ranking from the model details.
 */
public class OraAttributeImportanceModel extends OraModel implements AttributeImportanceModel
{
    public OraAttributeImportanceModel(OraConnection dmeConn, String modelName)
    {
        // The function is fixed to attribute importance; the model keeps no state beyond the base
        // model.
        super(dmeConn, modelName, MiningFunction.attributeImportance);
    }
}
