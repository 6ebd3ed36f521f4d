/*
 * Regression build settings, exposing the target attribute name over the target held by the base
 * build settings.
 */
package oracle.dmt.jdm.supervised.regression;

import javax.datamining.JDMException;
import javax.datamining.MiningFunction;
import javax.datamining.supervised.regression.RegressionSettings;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraBuildSettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Regression build settings: the numerical target to predict.
 */
public class OraRegressionSettings extends OraBuildSettings implements RegressionSettings
{
    public OraRegressionSettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory, MiningFunction.regression);
    }

    public String getTargetAttributeName()
    {
        return getTarget();
    }

    public void setTargetAttributeName(String name) throws JDMException
    {
        // A null name skips validation and clears the target.
        if (name != null)
            getValidationHandler().validateTableColumnName(name, "targetAttributeName");
        setTarget(name);
    }
}
