/*
 * Creates attribute importance build settings tied to this factory's connection and to the factory
 * itself. Each new object starts with the attribute importance function, no target and no
 * algorithm settings.
 */
package oracle.dmt.jdm.attributeimportance;

import javax.datamining.JDMException;
import javax.datamining.attributeimportance.AttributeImportanceSettings;
import javax.datamining.attributeimportance.AttributeImportanceSettingsFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of attribute importance build settings, loaded by OraConnection.getFactory.
 */
public class OraAttributeImportanceSettingsFactory extends OraFactory implements AttributeImportanceSettingsFactory
{
    public AttributeImportanceSettings create() throws JDMException
    {
        return new OraAttributeImportanceSettings(getConnection(), this);
    }
}
