/*
 * Holds the build settings of the attribute importance function, with the function fixed in the
 * constructor. The target column name is kept in the base settings' target field, which saving
 * writes into the settings table's comment and retrieval reads back.
 */
package oracle.dmt.jdm.attributeimportance;

import javax.datamining.JDMException;
import javax.datamining.MiningFunction;
import javax.datamining.attributeimportance.AttributeImportanceSettings;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraBuildSettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Attribute importance build settings: the target whose predictors are ranked.
 */
public class OraAttributeImportanceSettings extends OraBuildSettings implements AttributeImportanceSettings
{
    public OraAttributeImportanceSettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory, MiningFunction.attributeImportance);
    }

    public String getTargetAttributeName()
    {
        return getTarget();
    }

    public void setTargetAttributeName(String name) throws JDMException
    {
        // A null name skips the check and clears the target. Any other name is checked as a column
        // name before setTarget, so it is stored only once that check returns.
        if (name != null)
            getValidationHandler().validateTableColumnName(name, "targetAttributeName");
        setTarget(name);
    }
}
