/*
 * Declares the persistence operations of a connection: limits on name and description length, then
 * description access, saving with a replace flag, removal and renaming, each keyed by name and,
 * except saving, by named-object type.
 */
package oracle.dmt.jdm.resource;

import javax.datamining.JDMException;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;

/**
 * Saves, describes, renames and removes the named objects of a connection.
 */
public interface OraPersistanceManager
{
    public int getMaxNameLength();

    public int getMaxDescriptionLength();

    public String getDescription(String objectName, NamedObject objectType) throws JDMException;

    public void setDescription(String objectName, NamedObject objectType, String description)
        throws JDMException;

    public void saveObject(String name, MiningObject object, boolean replace) throws JDMException;

    public void removeObject(String name, NamedObject objectType) throws JDMException;

    public void renameObject(String oldName, String newName, NamedObject objectType) throws JDMException;
}
