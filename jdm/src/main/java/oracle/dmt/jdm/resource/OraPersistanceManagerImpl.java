/*
 * Routes description, save, remove and rename requests for mining objects either to an in-memory
 * map or to database storage, depending on whether the connection returns a repository map for the
 * object's type. With a map, the object is read, stored, removed or moved under its name in that
 * map. Without one, the request goes to per-type static helpers, or, for descriptions of build
 * settings, cost matrices and test metrics, to the comment on a table or view named after the
 * object. The connection and its JDBC connection are captured once at construction and used by
 * every method. SQLExceptions from database paths become JDM exceptions, either built directly
 * with the SQL error as cause or through the connection's createException.
 */
package oracle.dmt.jdm.resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import javax.datamining.JDMException;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;

import oracle.dmt.jdm.OraMiningObject;
import oracle.dmt.jdm.base.OraBuildSettings;
import oracle.dmt.jdm.base.OraModel;
import oracle.dmt.jdm.base.OraTask;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.supervised.OraTestMetrics;
import oracle.dmt.jdm.supervised.classification.OraCostMatrix;
import oracle.dmt.jdm.utils.OraSQLUtils;
import oracle.dmt.jdm.utils.OraStringUtils;

public class OraPersistanceManagerImpl extends OraCapabilities implements OraPersistanceManager
{  
    /**
     * Supplies the validation and exception handlers, the per-type repositories and the database
     * connection for every operation here.
     */
    private OraConnection	m_dmeConn	    = null;
    /**
     * Taken once from m_dmeConn; the table-comment helpers below fetch their own connection from
     * the OraConnection passed to them.
     */
    private Connection 		m_dbConn	    = null;
    
    /**
     * dmeConn must be non-null, because its database connection is read immediately.
     */
    public OraPersistanceManagerImpl(OraConnection dmeConn)
    {
        m_dmeConn =   dmeConn;
        m_dbConn  =   dmeConn.getDatabaseConnection();
    }
    
	/**
	 * Fixed name length reported to callers; no method in this class checks names against it.
	 */
	public int getMaxNameLength() 
	{
		return 25;
	}
	
    /**
     * Fixed description length reported to callers; the length check itself is left to
     * validateDescription.
     */
    public int getMaxDescriptionLength()
    {
        return 128;
    }

    public String getDescription(String objectName, NamedObject objectType) throws JDMException
    {
        // Validate arguments
        m_dmeConn.getValidationHandler().validateNotNull(objectType, "objectType");
        // The validated name is used for database lookups, while the map branch below looks up the
        // raw objectName.
        String objName =  m_dmeConn.getValidationHandler().validateObjectName (objectName, "objectName", objectType);

        String	    description  = null;
        HashMap	    repository	 = m_dmeConn.getRepository(objectType);
        if (repository == null)
        {
            try
            {
                // These three types keep their description inside the comment text of a table or
                // view named after the object.
                if ( NamedObject.buildSettings.equals(objectType) ||
                     NamedObject.costMatrix.equals(objectType)    || 
                     NamedObject.testMetrics.equals(objectType)    )
                {
                    return getTableTypeObjectDescription(m_dmeConn, objName, objectType);
                }
                else if ( NamedObject.task.equals(objectType) )
                {
                    // A task is loaded whole just to read its description; if retrieval finds
                    // nothing, null is returned.
                    MiningObject obj   = m_dmeConn.retrieveObject (objName, objectType); 
                    if (obj == null) return description;
                    
                    return obj.getDescription();
                }
            } 
            catch (SQLException sqlExp)
            {
                JDMException jdmExp = new JDMException();
                // initCause keeps the original SQL error attached to the JDMException that reaches
                // the caller.
                jdmExp.initCause(sqlExp);
                throw jdmExp; 
            }
        }
        else
        {
            // Map entries are looked up by the name exactly as passed in.
            OraMiningObject    object  = (OraMiningObject) repository.get(objectName);
            if ( object == null )
            {
                m_dmeConn.getExceptionHandler().createException(
                 					      OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND, 
                    						  new String[]{objectType.name(), objectName}, null);
            }
            description  = object.getDescription();          
        }
        // A type with no repository that is neither table-backed nor a task reaches this line with
        // description still null.
        return description;
    }
    
    public void setDescription(String objectName, NamedObject objectType, String description)
             throws JDMException
    {
        String objName =  m_dmeConn.getValidationHandler().validateObjectName (objectName, "objectName", objectType);
        m_dmeConn.getValidationHandler().validateNotNull(objectType, "objectType");
        // The description is validated before anything is changed, so a rejected description
        // leaves the stored one untouched.
        m_dmeConn.getValidationHandler().validateDescription(description, "description");

        HashMap  repository =  m_dmeConn.getRepository(objectType);
        if ( repository == null )
        {
            try
            {
                if ( NamedObject.buildSettings.equals(objectType) ||
                     NamedObject.costMatrix.equals(objectType)    ||
                     NamedObject.testMetrics.equals(objectType)        )
                {
                    // Rewrites only the description part of the table comment; see
                    // setTableTypeObjectDescription for the format.
                    setTableTypeObjectDescription(m_dmeConn, objName, description, objectType);
                }
                else
                {
                    // Types without a repository other than the three table-backed ones, such as
                    // models and tasks, go to the connection's unsupported hook.
                    m_dmeConn.unsupported("setDescription");
                }
            } 
            catch (SQLException sqlExp)
            {
                JDMException jdmExp = new JDMException();
                jdmExp.initCause(sqlExp);
                throw jdmExp; 
            }        
        }
        else
        {
            OraMiningObject    object  = (OraMiningObject)repository.get(objectName);
            if ( object == null )
            {
                m_dmeConn.getExceptionHandler().createException(
                 					      OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND, 
                    						  new String[]{objectType.name(), objectName}, null);
            }
            // Only the in-memory object is changed; nothing is written to the database on this
            // branch.
            object.setDescription(description);
        }
    }
        
    //----------------------------------------------------------------
    public synchronized void saveObject(String name, MiningObject object, boolean replace) 
           throws JDMException
    {
        // The validated name is used for the database save, while the map branch uses the raw
        // name.
        String objName =  m_dmeConn.getValidationHandler().validateObjectName (name, "name", ((OraMiningObject)object).getObjectType());
        m_dmeConn.getValidationHandler().validateNotNull(object, "object");
        if (!(object instanceof OraMiningObject))
        {
            m_dmeConn.createRuntimeException(OraJDMBundleKeys.JDMR_INVALID_OBJECT_TYPE, 
                                   new String[]{name}, null);
        }
        OraMiningObject	    objectImpl      = (OraMiningObject)object;        
        NamedObject        objectType      = objectImpl.getObjectType();
        m_dmeConn.getValidationHandler().validateObjectType(objectType, "name", false);

        // Store in the database unless the type has an in-memory repository.
        HashMap	    repository = m_dmeConn.getRepository(objectType);
        // The object saves itself, and the replace flag is passed on to it to decide how an
        // existing entry is handled.
        if ( repository == null )
         objectImpl.saveObjectInDatabase(m_dmeConn, objName, replace);
        else 
        {
            // An existing key with replace false leads to a JDM_OBJECT_EXISTS exception being
            // created before the object is stored.
            boolean doesExist = repository.containsKey(name);
            if (doesExist && !replace)
            {   
            	m_dmeConn.getExceptionHandler().createException(
            			OraJDMBundleKeys.JDM_OBJECT_EXISTS, 
            			  new String[]{"MiningObject", name}, null);
            }
            // doBeforeStore runs before the object enters the map, so it is prepared by the time
            // other code can see it.
            objectImpl.doBeforeStore(name);
            // Single quotes in the key are doubled, so a name a'b is stored under a''b.
            repository.put(OraStringUtils.getReplacedString(name,"'","''"), objectImpl);
        }
    }
    
    public synchronized void removeObject(String name, NamedObject objectType)
            throws JDMException
    {
    	try
    	{
            // Existence is checked before the name and type are validated; a missing object goes
            // to the JDM_OBJECT_NOT_FOUND branch at the end.
            if ( m_dmeConn.doesObjectExist(name, objectType) )
            {             
                String objName = m_dmeConn.getValidationHandler().validateObjectName(name, "name", objectType);
                m_dmeConn.getValidationHandler().validateObjectType(objectType, "objectType", true);
                 
                HashMap	repository = m_dmeConn.getRepository(objectType);
                // Database removal is dispatched by type; a type outside these five does nothing
                // here.
                if ( repository == null )
                {
                    if ( objectType.equals(NamedObject.buildSettings))
                    {
                        OraBuildSettings.removeObjectFromDatabase(m_dmeConn,  objName);
                    }
                    else if ( objectType.equals(NamedObject.model))
                    {
                        OraModel.removeObjectFromDatabase(m_dmeConn,  objName);
                    }
                    else if ( objectType.equals(NamedObject.task))
                    {
                        OraTask.removeObjectFromDatabase(m_dmeConn,  objName);
                    }
                    else if ( objectType.equals(NamedObject.testMetrics))
                    {
                        OraTestMetrics.removeObjectFromDatabase(m_dmeConn,  objName);
        			}
                    else if ( objectType.equals(NamedObject.costMatrix))
                    {
                        OraCostMatrix.removeObjectFromDatabase(m_dmeConn,  objName);
        			}
                }
                else 
                {
                    // Removal uses the raw name; if nothing was removed, a runtime exception with
                    // code "2000" is created.
                    OraMiningObject	object = (OraMiningObject)repository.remove(name);
                    if ( object == null )
                    {
                        m_dmeConn.createRuntimeException("2000", 
                                new Object[]{"remove"},null);
                    }                
                }            
            }
            else 
            {
                m_dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND, new String[]{objectType.name(), name},null);
            }
    	}
    	catch(SQLException sqlExp)
    	{
            if (sqlExp.getErrorCode() == 942)
            {}
            
            // Every SQLException, whatever its error code, ends here as a "2000" exception
            // carrying the SQL error as cause.
            m_dmeConn.createException("2000", 
                                       new String[]{"removeObject"}, sqlExp);
    	}
    }
    
    public synchronized void renameObject(String oldName, String newName, NamedObject objectType)
            throws JDMException
    {
        m_dmeConn.getValidationHandler().validateNotNull(oldName, "oldName");
        m_dmeConn.getValidationHandler().validateNotNull(newName, "newName");
        
        // Both names are checked for null and validated before anything is renamed, so an invalid
        // new name leaves the old object in place.
        String objOldName = m_dmeConn.getValidationHandler().validateObjectName(oldName, "oldName", objectType);
        String objNewName = m_dmeConn.getValidationHandler().validateObjectName(newName, "newName", objectType);
        try
        {
            HashMap	repository = m_dmeConn.getRepository(objectType);
            if ( repository == null )
            {
                // Database renames are dispatched by type; a type outside these five is left
                // unchanged without error.
                if ( objectType.equals(NamedObject.buildSettings))
                {
                    OraBuildSettings.renameObjectInDatabase(m_dmeConn, objOldName, objNewName);
                }
                else if ( objectType.equals(NamedObject.model))
                {
                    OraModel.renameObjectInDatabase(m_dmeConn, objOldName, objNewName);
                }
                else if ( objectType.equals(NamedObject.task))
                {
                    OraTask.renameObjectInDatabase(m_dmeConn, objOldName, objNewName);
                }
                else if ( objectType.equals(NamedObject.testMetrics))
                {
                    OraTestMetrics.renameObjectInDatabase(m_dmeConn, objOldName, objNewName);
                }
                else if ( objectType.equals(NamedObject.costMatrix))
                {
                	OraCostMatrix.renameObjectInDatabase(m_dmeConn, objOldName, objNewName);
                }
            }
            else 
            {
                // The object is taken out under oldName and put back under newName; HashMap.put
                // overwrites any entry that already held newName.
                OraMiningObject object = (OraMiningObject) repository.remove(oldName);
                if ( object == null )
                {
                    m_dmeConn.createRuntimeException("2000", 
                            new Object[]{"renameObject"},null);
                }
                repository.put(newName,object);
            }
        }
    	catch(SQLException sqlExp)
    	{
            if (sqlExp.getErrorCode() == 942)
            {}
            
            // Every SQLException from a database rename is reported as a "2000" exception with the
            // SQL error attached.
            m_dmeConn.createException("2000", 
                                       new String[]{"renameObject"}, sqlExp);
    	}
    }
    
    private synchronized void setTableTypeObjectDescription(OraConnection dmeConn, 
                                            String name, String description, 
                                            NamedObject objectType) 
    throws JDMException, SQLException
{
        Connection dbConn = dmeConn.getDatabaseConnection();
        // The object must exist as a table or view, because its description lives in that object's
        // comment.
        if (OraSQLUtils.doesTableOrViewExists(dbConn, name))
        {
            String comments = OraSQLUtils.getComments(dbConn, name);
            // A table without a comment is left as it is and no error is raised.
            if (comments != null)
            {
                String[] splits = comments.split(";Description:");
                // Keeps the text before the first marker and appends a new marker with the
                // description; for example, "X;Description:old" becomes "X;Description:new", and a
                // plain "X" becomes "X;Description:new".
                comments = splits[0]+";Description:"+description;
                OraSQLUtils.setComments(dbConn, name, comments);                
            }
        }
        else 
        {
            // A missing table or view leads to JDM_OBJECT_NOT_FOUND, with the type name and object
            // name as arguments.
            dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND, new Object[]{objectType.name(), name}, null);
        }        
    }
    
    private String getTableTypeObjectDescription(OraConnection dmeConn, String name, NamedObject objectType) 
    throws JDMException, SQLException
    {
        String description = null;
        Connection dbConn = dmeConn.getDatabaseConnection();
        if (OraSQLUtils.doesTableOrViewExists(dbConn, name))
        {
            String comments = OraSQLUtils.getComments(dbConn, name);
            if (comments != null)
            {
                // String.split drops trailing empty strings, so "X;Description:" yields only
                // ["X"], and the method returns null.
                String[] splits = comments.split(";Description:");
                if (splits.length > 1)
                    description = splits[1];
                return description;
            }
            else
                return null;
        }
        else 
        {
            dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND, new Object[]{objectType.name(), name}, null);
        }
        return description;
    }
    
}
