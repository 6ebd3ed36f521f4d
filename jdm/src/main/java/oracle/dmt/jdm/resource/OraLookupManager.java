/*
 * Resolves named objects by type for one connection, in two ways. When the connection holds a
 * repository map for the type, names are map keys and objects come straight from it. Otherwise the
 * name is validated and the call is dispatched to the static database methods of the class stored
 * for that type. SQL failures are reported as operation-failed messages carrying the method name.
 * Methods that list names and then load objects quote each database name before passing it back to
 * retrieveObject.
 */
package oracle.dmt.jdm.resource;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.datamining.ExecutionHandle;
import javax.datamining.JDMException;
import javax.datamining.MiningAlgorithm;
import javax.datamining.MiningFunction;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;

import oracle.dmt.jdm.OraMiningObject;
import oracle.dmt.jdm.base.OraBuildSettings;
import oracle.dmt.jdm.base.OraExecutionHandle;
import oracle.dmt.jdm.base.OraModel;
import oracle.dmt.jdm.base.OraTask;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.supervised.OraTestMetrics;
import oracle.dmt.jdm.supervised.classification.OraCostMatrix;

/**
 * Finds, lists and retrieves the named objects of a connection: those of the in-memory types in
 * the connection's repository, the others in the database, each type the way it is stored.
 */
public class OraLookupManager
{
    /**
     * Supplies the repositories, the validation handler and exception creation.
     */
    private OraConnection m_dmeConn = null;

    public OraLookupManager(OraConnection dmeConn)
    {
        m_dmeConn = dmeConn;
    }

    public boolean doesObjectExist(String objectName, NamedObject objectType) throws JDMException
    {
        m_dmeConn.getValidationHandler().validateNotNull(objectType, "objectType");
        HashMap repository = m_dmeConn.getRepository(objectType);
        // In-memory names are matched exactly as given, with no validation.
        if (repository != null)
            return repository.containsKey(objectName);
        // The database lookup uses the name returned by validation, not the raw argument.
        String name = m_dmeConn.getValidationHandler().validateObjectName(objectName, "objectName", objectType);
        try
        {
            if (NamedObject.buildSettings.equals(objectType))
                return OraBuildSettings.doesObjectExistInDatabase(m_dmeConn, name);
            if (NamedObject.model.equals(objectType))
                return OraModel.doesObjectExistInDatabase(m_dmeConn, name);
            if (NamedObject.task.equals(objectType))
                return OraTask.doesObjectExistInDatabase(m_dmeConn, name);
            if (NamedObject.testMetrics.equals(objectType))
                return OraTestMetrics.doesObjectExistInDatabase(m_dmeConn, name);
            if (NamedObject.costMatrix.equals(objectType))
                return OraCostMatrix.doesObjectExistInDatabase(m_dmeConn, name);
        }
        catch (SQLException sqlExp)
        {
            // Types without a database branch fall through to false.
            m_dmeConn.createException(OraJDMBundleKeys.JDM_OPERATION_FAILED, new Object[]{"doesObjectExist"}, sqlExp);
        }
        return false;
    }

    /**
     * The object of the name and type; an object that is not there raises an exception.
     */
    public MiningObject retrieveObject(String name, NamedObject objectType) throws JDMException
    {
        m_dmeConn.getValidationHandler().validateNotNull(objectType, "objectType");
        HashMap repository = m_dmeConn.getRepository(objectType);
        if (repository != null)
        {
            // A missing entry is reported as not found rather than returned as null.
            MiningObject object = (MiningObject)repository.get(name);
            if (object == null)
                m_dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND,
                                          new Object[]{objectType.name(), name}, null);
            return object;
        }
        // For database types, the validated name is what gets looked up.
        String dbName = m_dmeConn.getValidationHandler().validateObjectName(name, "name", objectType);
        if (NamedObject.buildSettings.equals(objectType))
            return OraBuildSettings.retrieveObjectFromDatabase(m_dmeConn, dbName);
        if (NamedObject.model.equals(objectType))
            return OraModel.retrieveObjectFromDatabase(m_dmeConn, dbName);
        if (NamedObject.task.equals(objectType))
            return OraTask.retrieveObjectFromDatabase(m_dmeConn, dbName);
        if (NamedObject.testMetrics.equals(objectType))
            return OraTestMetrics.retrieveObjectFromDatabase(m_dmeConn, dbName);
        if (NamedObject.costMatrix.equals(objectType))
            return OraCostMatrix.retrieveObjectFromDatabase(m_dmeConn, dbName);
        // Reached for types that have neither a repository nor a database branch.
        m_dmeConn.createException(OraJDMBundleKeys.JDM_UNKNOWN_OBJECT_TYPE, new Object[]{objectType.name()}, null);
        return null;
    }

    /**
     * The object of an identifier, which is the object's type and its name as stored joined by an
     * underscore.
     */
    public MiningObject retrieveObject(String objectIdentifier) throws JDMException
    {
        // Types are tried in the order of NamedObject.values(), and the first matching prefix
        // wins. Example: "model_M1" selects the model type with the name M1. That name is quoted
        // for a database type and left as is for an in-memory one.
        m_dmeConn.getValidationHandler().validateNotNull(objectIdentifier, "objectIdentifier");
        NamedObject[] types = NamedObject.values();
        for (int i = 0; i < types.length; i++)
        {
            String prefix = types[i].name() + "_";
            if (objectIdentifier.startsWith(prefix))
                return retrieveObject(quote(types[i], objectIdentifier.substring(prefix.length())), types[i]);
        }
        m_dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND,
                                  new Object[]{"objectIdentifier", objectIdentifier}, null);
        return null;
    }

    public Collection retrieveObjects(Date createdAfter, Date createdBefore, NamedObject objectType)
        throws JDMException
    {
        // Only the argument order changes; the minor type is null.
        return retrieveObjects(objectType, null, createdAfter, createdBefore);
    }

    /**
     * The objects of a type created between the dates; for models and build settings the minor
     * type is the mining function, for the others it does not limit.
     */
    public Collection retrieveObjects(NamedObject objectType, javax.datamining.Enum minorType,
                                      Date createdAfter, Date createdBefore) throws JDMException
    {
        // Each listed name costs one retrieveObject call, and for database types each call is a
        // separate lookup.
        Collection names = getObjectNames(objectType, minorType, createdAfter, createdBefore);
        Vector objects = new Vector();
        Iterator it = names.iterator();
        while (it.hasNext())
            objects.add(retrieveObject(quote(objectType, (String)it.next()), objectType));
        return objects;
    }

    public Collection getObjectNames(NamedObject objectType) throws JDMException
    {
        return getObjectNames(objectType, null, null, null);
    }

    public Collection getObjectNames(Date createdAfter, Date createdBefore, NamedObject objectType)
        throws JDMException
    {
        return getObjectNames(objectType, null, createdAfter, createdBefore);
    }

    /**
     * Names of the objects of a type created between the dates, as the database stores them.
     */
    public Collection getObjectNames(NamedObject objectType, javax.datamining.Enum minorType,
                                     Date createdAfter, Date createdBefore) throws JDMException
    {
        m_dmeConn.getValidationHandler().validateNotNull(objectType, "objectType");
        HashMap repository = m_dmeConn.getRepository(objectType);
        if (repository != null)
        {
            // The minor type does not apply here. Only the creation-date bounds filter the names,
            // via OraSQLUtils.isWithin.
            Vector names = new Vector();
            Iterator it = repository.entrySet().iterator();
            while (it.hasNext())
            {
                java.util.Map.Entry entry = (java.util.Map.Entry)it.next();
                Date created = ((OraMiningObject)entry.getValue()).getCreationDate();
                if (oracle.dmt.jdm.utils.OraSQLUtils.isWithin(created, createdAfter, createdBefore))
                    names.add(entry.getKey());
            }
            return names;
        }
        // A minor type that is not a MiningFunction is passed on as null.
        MiningFunction function = (minorType instanceof MiningFunction) ? (MiningFunction)minorType : null;
        try
        {
            if (NamedObject.buildSettings.equals(objectType))
                return OraBuildSettings.getObjectNamesFromDatabase(m_dmeConn, createdAfter, createdBefore, function);
            if (NamedObject.model.equals(objectType))
                return OraModel.getObjectNamesFromDatabase(m_dmeConn, function, null, createdAfter, createdBefore);
            if (NamedObject.task.equals(objectType))
                return OraTask.getObjectNamesFromDatabase(m_dmeConn, createdAfter, createdBefore);
            if (NamedObject.testMetrics.equals(objectType))
                return OraTestMetrics.getObjectNamesFromDatabase(m_dmeConn, createdAfter, createdBefore);
            if (NamedObject.costMatrix.equals(objectType))
                return OraCostMatrix.getObjectNamesFromDatabase(m_dmeConn, createdAfter, createdBefore);
        }
        catch (SQLException sqlExp)
        {
            m_dmeConn.createException(OraJDMBundleKeys.JDM_OPERATION_FAILED, new Object[]{"getObjectNames"}, sqlExp);
        }
        // Types with no database branch give an empty list.
        return new Vector();
    }

    public Collection getModelNames(MiningFunction function, MiningAlgorithm algorithm, Date createdAfter,
                                    Date createdBefore) throws JDMException
    {
        try
        {
            // Models are always listed from the database, without checking any repository.
            return OraModel.getObjectNamesFromDatabase(m_dmeConn, function, algorithm, createdAfter, createdBefore);
        }
        catch (SQLException sqlExp)
        {
            m_dmeConn.createException(OraJDMBundleKeys.JDM_OPERATION_FAILED, new Object[]{"getModelNames"}, sqlExp);
        }
        return new Vector();
    }

    public Collection retrieveModelObjects(MiningFunction function, MiningAlgorithm algorithm,
                                           Date createdAfter, Date createdBefore) throws JDMException
    {
        Collection names = getModelNames(function, algorithm, createdAfter, createdBefore);
        Vector models = new Vector();
        Iterator it = names.iterator();
        while (it.hasNext())
            models.add(retrieveObject(quote(NamedObject.model, (String)it.next()), NamedObject.model));
        return models;
    }

    public Date getCreationDate(String objectName, NamedObject objectType) throws JDMException
    {
        // The name is passed as given, so it goes through the same validation as in
        // retrieveObject.
        return retrieveObject(objectName, objectType).getCreationDate();
    }

    /**
     * The handle of the task's job; a task that does not exist raises an exception.
     */
    public ExecutionHandle getLastExecutionHandle(String taskName) throws JDMException
    {
        // Validation runs first. The existence check then validates the raw name again, and the
        // handle is built from the validated one.
        String name = m_dmeConn.getValidationHandler().validateObjectName(taskName, "taskName", NamedObject.task);
        if (!doesObjectExist(taskName, NamedObject.task))
            m_dmeConn.createException(OraJDMBundleKeys.JDM_TASK_NOT_FOUND, new Object[]{taskName}, null);
        return new OraExecutionHandle(m_dmeConn, name);
    }

    /**
     * A task's job has one handle, that of its latest run.
     */
    public ExecutionHandle[] getExecutionHandles(String taskName) throws JDMException
    {
        // Always a one-element array. It fails in the same cases as getLastExecutionHandle.
        return new ExecutionHandle[]{ getLastExecutionHandle(taskName) };
    }

    /**
     * A name read from the database, quoted so that validation keeps it as it is; names of
     * in-memory objects are keys and are used as they are.
     */
    private String quote(NamedObject objectType, String name)
    {
        // The presence of a repository decides, just as it does in the lookup methods, whether a
        // name is a map key or a database name.
        if (m_dmeConn.getRepository(objectType) != null)
            return name;
        return oracle.dmt.jdm.utils.OraStringUtils.quoteIdentifier(name);
    }
}
