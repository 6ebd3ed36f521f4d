package oracle.dmt.jdm.resource;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;

import javax.datamining.ExecutionHandle;
import javax.datamining.ExecutionStatus;
import javax.datamining.Factory;
import javax.datamining.JDMException;
import javax.datamining.MiningAlgorithm;
import javax.datamining.MiningFunction;
import javax.datamining.MiningObject;
import javax.datamining.MiningTask;
import javax.datamining.NamedObject;
import javax.datamining.base.Task;
import javax.datamining.resource.Connection;
import javax.datamining.resource.ConnectionMetaData;
import javax.datamining.resource.ConnectionSpec;
import javax.datamining.resource.PersistenceOption;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.gss.util.NLSLocale;

/**
 This class represents a connection to the data mining engine.
 */

public class OraConnection implements Connection {
    //---------------------------------------------------------------
    //            class level member variables
    //---------------------------------------------------------------

    /**
     * Constant which holds <code>ConnectionMetaData</code> object.
     */
    public static ConnectionMetaData CONN_META_DATA = 
            new OraConnectionMetaData();

    //---------------------------------------------------------------
    //            member variables
    //---------------------------------------------------------------
    private java.sql.Connection m_dbConn = null;
    private OraPersistanceManager m_persistMgr = null;
    private OraSupportManager m_supportMgr = null;
    private OraTaskManager m_taskMgr = null;
    private OraLookupManager m_lookupMgr = null;
    private ConnectionSpec m_cSpec = null;
    private Logger m_jdmLogger = null;
    private Locale m_locale = Locale.getDefault();
    private OraValidationHandler m_validationHandler = null;
    private OraExceptionHandler m_exceptionHandler = null;
    private boolean isOpen = true;
    private HashMap []m_inMemoryRepository = null;
    private static final NamedObject []IN_MEMORY_OBJECTS = 
      {NamedObject.applySettings, NamedObject.physicalDataSet};
            

    //---------------------------------------------------------------
    //            constructors
    //---------------------------------------------------------------

    /**
     * Constructor, which creates a <code>Connection</code>.
     *
     * @param	dbConn This is a database <code>Connection</code>.
     * @param	cSpec This is a <code>ConnectionSpec</code> object.
     * @exception JDMException Insufficient Privileges
     */
    OraConnection(java.sql.Connection dbConn, ConnectionSpec cSpec)
        throws JDMException {
        // The database connection and spec are stored first so that later setup steps can read
        // them through this object.
        this.m_dbConn = dbConn;
        this.m_cSpec = cSpec;
        // The in-memory repository is built before anything else can ask for it through
        // getRepository, so that lookup never sees a null array.
        setupInMemoryRepository();
        factorDM();
        validatePrivileges();
        // The flag is only set after every setup step returns; if one of them throws, the caller
        // never receives this object.
        isOpen = true;
    }
    
    /**
     * Sets up the repository which operates in memory
     */
    private void setupInMemoryRepository()
    {
        // There is one map per entry of IN_MEMORY_OBJECTS, in the same order. The slot index is
        // the only link between a NamedObject type and its map, so the two arrays must stay the
        // same length and order.
        m_inMemoryRepository = new HashMap[IN_MEMORY_OBJECTS.length];
        for(int i = 0; i < IN_MEMORY_OBJECTS.length;i++) 
        {
          // Each type gets its own empty map. Objects of different in-memory types therefore never
          // share a key space.
          m_inMemoryRepository[i] = new HashMap();   
        }   
    }
    /**
     * Returns the in-memory repository for the given object type,
     * or null if that type is not held in memory.
     */
    HashMap getRepository(NamedObject objectType)
    {
        // Null is the result for any type not listed in IN_MEMORY_OBJECTS, including a null
        // argument. Callers must treat null as "this type is not held in memory".
        HashMap repository = null;
        for(int i = 0; i < IN_MEMORY_OBJECTS.length;i++) 
        {
            // The constant is on the left of equals so that a null objectType is simply not
            // matched rather than dereferenced.
            if(IN_MEMORY_OBJECTS[i].equals(objectType))
            {
               repository = m_inMemoryRepository[i];      
               // Each type appears once in IN_MEMORY_OBJECTS, so the first match is the only
               // match.
               break;
            }       
        }   
        return repository;
    }

    private void factorDM() throws JDMException {
        //--TO be impl
    }

    private void validatePrivileges() throws JDMException {
        //--TO be impl
    }

    //---------------------------------------------------------------
    //            methods from interface
    //---------------------------------------------------------------

    /**
     * Used to determine if the connection is still open.
     *
     *
     * @return boolean indicating if the connection is open.
     */
    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Used to close a connection to the model repository.
     *
     *
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see JDMException
     */
    public void close() throws JDMException {
        // Only an open connection with a database handle is closed. A second call to close does
        // nothing beyond clearing the flag again.
        if ((null != this.m_dbConn) && this.isOpen) {
            try {
                this.m_dbConn.close();
            } catch (Exception anyExp) {
                // Any failure from the driver is turned into a JDMException through the registered
                // exception handler. If that call throws, the flag below is left unchanged.
                createException(OraJDMBundleKeys.JDM_CONNECTION_CLOSE_FAILED,
                                new Object[] {"Oracle Database"}, anyExp);
            }
        }
        // Once this line is reached the connection reports closed, even if the driver close failed
        // and the exception handler returned normally.
        this.isOpen = false;
    }


    /**
     * Creates a <code>Factory</code> object.
     *
     *
     * @param 	objectName The name of the class for which we are creating 
     *            a factory.
     *
     * @return <code>Factory</code> object.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see JDMException
     */
    public Factory getFactory(String objectName) throws JDMException {
        //--Validation of the class implementation is delayed till invocation
        boolean skipReplacing = false;
        //--Check of the name starts with javax.datamining.
        if (!objectName.startsWith("javax.datamining.")) {
                // Only names in the standard javax.datamining namespace, or names already in the
                // oracle.dmt.jdm namespace, are accepted. Any other prefix is rejected before any
                // class loading is attempted.
                if (!objectName.startsWith("oracle.dmt.jdm")) {
                    throw new JDMException(1, 
                    "TBD");
                }
                else
                    skipReplacing = true;
        }

        //--Contruct the JDM Impl object WRIT standard JDM.XXX to JdmImpl.XXX
        StringBuffer strBuf = null;
        // Standard names are mapped onto the implementation namespace. Implementation names are
        // used as given, with only a suffix added.
        if (!skipReplacing) {

            // The first 16 characters are exactly "javax.datamining"; the dot after them is kept.
            // For example, "javax.datamining.data.PhysicalDataSet" becomes
            // "oracle.dmt.jdm.data.PhysicalDataSet".
            strBuf = (new StringBuffer(objectName)).replace(0, 16, 
        "oracle.dmt.jdm");
            // The last dot marks the start of the simple class name, which is where the prefix
            // goes.
            int nlastDot = strBuf.lastIndexOf(".");
            // Continuing the example, the result is
            // "oracle.dmt.jdm.data.OraPhysicalDataSetFactory". For a name with no package part
            // after the prefix, the last dot is the one kept from the prefix.
            strBuf.insert((nlastDot + 1), "Ora").append("Factory");
        }
        else {
            // For example, "oracle.dmt.jdm.Foo" becomes "oracle.dmt.jdm.FooFactoryImpl". No "Ora"
            // prefix is inserted on this path.
            strBuf = (new StringBuffer(objectName)).append("FactoryImpl");
        }
        OraFactory factory = null;
        String factoryName = strBuf.toString();

        //--Access the appropriate factory classes.
        try {
            // The factory class is found by name at run time. It must be on the class path, have a
            // public no-argument constructor, and extend OraFactory.
            Class jdmClass = Class.forName(factoryName);
            // A class that loads but does not extend OraFactory fails this cast with a
            // ClassCastException, which is not converted below.
            factory = (OraFactory)jdmClass.newInstance();
            // Every factory handed out is bound to this connection, so objects it creates can
            // reach the managers and handlers registered here.
            factory.setConnection(this);
        } catch (ClassNotFoundException noFoundExp) {
            // Each reflective failure is reported as a JDMException carrying only the original
            // message. The original exception is not attached as a cause.
            throw new JDMException(1, 
                        noFoundExp.getMessage());
        } catch (InstantiationException factoryCreation1Failed1) {
            throw new JDMException(1, 
                        factoryCreation1Failed1.getMessage());
        } catch (IllegalAccessException factoryCreation1Failed2) {
            throw new JDMException(1, 
                        factoryCreation1Failed2.getMessage());
        }

        return factory;
    }


    /**
     * Retrieves the metadata information for the underlying mining provider.
     *
     *
     * @return <code>ConnectionMetaData</code> object.
     * @see ConnectionMetaData
     */
    public ConnectionMetaData getMetaData() {
            // A new metadata object is built on every call. Its values are all constants, so every
            // instance reports the same values as CONN_META_DATA.
            return new OraConnectionMetaData();
    }


    /**
     * Used to obtain the connection spec.
     *
     *
     * @return <code>ConnectionSpec</code> object.
     * @see ConnectionSpec
     */
    public ConnectionSpec getConnectionSpec() {
            return this.m_cSpec;
    }


    /**
     * getSupportedFunctions Used to obtain a list of <code>MiningFunction</code>s 
     * supported by the system.
     *
     *
     * @return Array of <code>MiningFunction</codes> objects.
     * @see MiningFunction
     */
    public MiningFunction []getSupportedFunctions() {
            // This and the other support queries need registerSupportManager to have been called
            // first; until then the field is null and the call throws a NullPointerException.
            return this.m_supportMgr.getSupportedFunctions();
    }

    /**
     * getSupportedAlgorithms - Used to obtain a list of 
     * <code>MiningAlgorithm</code>s supported by the system for the 
     * given mining function.
     *
     * @param 	function The mining function for which algorithms are
     * requested.
     *
     * @return Array of <code>MiningAlgorithm</code> objects.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see MiningFunction
     */
    public MiningAlgorithm []getSupportedAlgorithms(MiningFunction function) throws JDMException {
            return this.m_supportMgr.getSupportedAlgorithms(function);
    }


    /**
     * supportsCapability Used to determine if a specific 
     * <code>CapabilityType</code>,<code>MiningAlgorithm</code>,<code>MiningFunction</code> 
     * combination is supported by the connected to the data mining engine. 
     * The mining algorithm specified may be null, if no algorithm specific 
     * determination needs to be made.
     *
     * @param	function This is the <code>MiningFunction</code> for which 
     * supportedCapability is requested.
     * @param	algorithm This is the <code>MiningAlgorithm</code> for which 
     * supportedCapability is requested.
     * @param	taskType This is the <code>MiningTask</code> for which 
     * supportedCapability is requested.
     *
     * @return True if the Mining Task is supported.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see MiningFunction
     * @see MiningAlgorithm
     * @see MiningTask
     */
    public boolean supportsCapability(MiningFunction function,
                                      MiningAlgorithm algorithm, MiningTask taskType)
        throws JDMException {
            return this.m_supportMgr.supportsCapability(function, algorithm, 
        taskType);
    }


    /**
     * supportsCapability Used to determine if a specific 
     * <code>PersistenceCapabilityType</code>, and <code>NamedObject</code>
     *
     * 
     * @param	object  The <code>NamedObject</code> whose capabilities 
     * are being queried
     * @param	persistence  PersistanceOption being queried.
     *
     * @return True of the <code>NamedObject</code> and 
     * <code>PersistenceOption</code> are supported
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see NamedObject
     * @see PersistenceOption  
     */
    public boolean supportsCapability(NamedObject object,
                                      PersistenceOption persistence)
        throws JDMException {
            return this.m_supportMgr.supportsCapability(object, 
        persistence);
    }


    /**
     *
     * getNamedObjects Used to list all the Types of NamedObjects supported 
     * by the engine for the given persistence 
     * 
     * 
     * @param	persistenceOption This is the <code>PersistenceOption</code> of 
     * interest.
     *
     * @return List of <code>NamedObjects</code>.
     * @see NamedObject
     * @see PersistenceOption
     */
    public NamedObject []getNamedObjects(PersistenceOption persistenceOption) {
            return this.m_supportMgr.getNamedObjects(persistenceOption);
    }


    /**
     * getMaxNameLength Used to obtain the maximum length of identifiers, 
     * expressed as an int character length.
     *
     *
     * @return The maximum name length.
     */
    public int getMaxNameLength() {
            // Length limits come from the persistence manager. registerPersistanceManager must
            // have run before any of these persistence calls.
            return this.m_persistMgr.getMaxNameLength();
    }


    /**
     * getMaxDescriptionLength Used to obtain the maximum length of the 
     * description, expressed as an int character length.
     *
     * 
     * @return Max Description Length.
     */
    public int getMaxDescriptionLength() {
            return this.m_persistMgr.getMaxDescriptionLength();
    }


    /**
     * Used to obtain the description for the named object in the underlying 
     * mining engine.
     *
     *
     * @param 	objectName The name of the object whose description is being 
     *            retrieved.
     * @param	objectType The <code>NamedObject</code> of interest.
     *
     * @return The current description string for the object.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see NamedObject
     */
    public String getDescription(String objectName,
                                 NamedObject objectType) throws JDMException {
            return this.m_persistMgr.getDescription(objectName, objectType);
    }


    /**
     * Used to set the description for the named object in the underlying
     * mining engine. The information can be up to the length specified by 
     * the getMaxDescription method.  The name provided must be a valid and 
     * already exist in the Engine. No check for invalid name should be  
     * performed when the description is provided.
     *
     * This method will also retrieve the object that is specified by the 
     * given name and type, update its cached description value and then 
     * persist itself and its object cache state to the model repository. 
     *
     * @param 	objectName The name of the object whose description is being 
     *            set.
     * @param 	objectType The type of the object being updated
     *
     * @param	description The description of the object
     *
     * @return Void Nothing.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see NamedObject
     */
    public void setDescription(String objectName, NamedObject objectType,
                               String description) throws JDMException {
            this.m_persistMgr.setDescription(objectName, objectType, 
        description);
    }


    /**
     * Used to save the object in the underlying mining engine.
     *
     *
     * @param	name This is the name of the <code>MiningObject</code>
     * @param	object This is the <code>MiningObject</code> to be saved.
     * @param	replace This indicates whether the operation can replace
     * an existing object, if an object already exists with the same name.
     *
     * @return Void Nothing.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see NamedObject
     */
    public void saveObject(String name, MiningObject object,
                           boolean replace) throws JDMException {
            this.m_persistMgr.saveObject(name, object, replace);
    }


    /**
     *
     * Used to remove the object from the underlying data mining engine. 
     * This method will update the object referred to and store its current 
     * state to the model repository.
     *
     *
     * @param	name This is the name of the <code>MiningObject</code>
     * @param	objectType This is the <code>NamedObject</code> of the 
     * MiningObject to be removed.
     *
     * @return Void Nothing.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see NamedObject
     */
    public void removeObject(String name,
                             NamedObject objectType) throws JDMException {
            this.m_persistMgr.removeObject(name, objectType);
    }


    /**
     *
     * This is used to change the name of the object residing in the 
     * underlying data mining engine. 
     * 
     * @param	oldName The old name of the object whose name is being 
     *            changed
     * @param	newName The new name of the object whose name is being  
     *            changed
     * @param   objectType The NamedObject type.
     *
     *
     * @return Void Nothing.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see NamedObject
     */
    public void renameObject(String oldName, String newName,
                             NamedObject objectType) throws JDMException {
            this.m_persistMgr.renameObject(oldName, newName, objectType);
    }


    /**
     * Used to retrieve the object from the data mining engine. 
     * This method will retrieve the object and check against its own model 
     * cache to see if the object is still valid. If it is, it will simply 
     * grab a copy of that object in the cache. Otherwise, it will create 
     * the object and refresh the in-memory cache to reflect the recently 
     * retrieved version.
     *
     *
     * @param 	name The name of the object being retrieved. 
     * @param 	objectType The object type to being retrieved
     *
     * @return The prototype <code>MiningObject</code> object.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see NamedObject
     */
    public MiningObject retrieveObject(String name,
                                       NamedObject objectType) throws JDMException {
            // All lookup calls need registerLookupManager to have been called first.
            return this.m_lookupMgr.retrieveObject(name, objectType);
    }


    /**
     * Used to retrieve the object from the data mining engine. 
     * This method will retrieve the object and check against its own model
     * cache to see if the object is still valid. If it is, it will simply
     * grab a copy of that object in the cache. Otherwise, it will create  
     * the object and refresh the in-memory cache to reflect the recently
     * retrieved version.
     *
     *
     * @param 	objectIdentifier This is the generated identifier resulting
     * from an  execution.
     *
     * @return The prototype <code>MiningObject</code> object.
     * @exception JDMException Creates a <code>JDMException</code>.
     */
    public MiningObject retrieveObject(
                                       String objectIdentifier) throws JDMException {
            return this.m_lookupMgr.retrieveObject(objectIdentifier);
    }


    /**
     * Used to get the Collection of <code>MiningObject</code>s found in the 
     * model repository matching the specified criteria.
     *
     *
     * @param	createdAfter This is the date after which the MiningObjects  
     *         are created.
     * @param	createdBefore This is the date before which the  
     *         MiningObjects are created.
     * @param	objectType This is the NamedObject of interest.
     *
     * @return Collection of Mining objects.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see NamedObject
     */
    public Collection retrieveObjects(Date createdAfter,
                                      Date createdBefore, NamedObject objectType)
        throws JDMException {
            return this.m_lookupMgr.retrieveObjects(createdAfter, 
        createdBefore, objectType);
    }


    /**
     * Used to get the Collection of <code>MiningObjects</code> found in the 
     * Model Repository matching the specified criteria.
     *
     *
     * @param	createdAfter This the date after which the   
     * MiningObjects are created.
     * @param	createdBefore This is the date before which the  
     * MiningObjects are created.
     * @param	objectType This is the NamedObject of interest.
     * @param	minorType This is the MiningType of the SQLColumnSet 
     * of interest.
     *
     * @return Collection of Mining objects.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see NamedObject
     */
    public Collection retrieveObjects(Date createdAfter,
                                      Date createdBefore, NamedObject objectType,
                                      javax.datamining.Enum minorType) throws JDMException {
            // The lookup manager takes the type and minor type first and the dates last, which is
            // the reverse of this method's parameter order.
            return this.m_lookupMgr.retrieveObjects(objectType,
                                                    minorType,createdAfter,createdBefore);
    }


    /**
     * This is used retrieve the names of all available objects of the 
     * given type residing in the model repository.
     *
     *
     * @param	objectType This is the NamedObject of interest.
     *
     * @return The Collection of Object names.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see NamedObject
     */
    public Collection getObjectNames(
            NamedObject objectType) throws JDMException {
            return this.m_lookupMgr.getObjectNames(objectType);
    }


    /**
     * This is used retrieve the names of all available objects of the 
     * given type residing in the model repository created between
     * created After and created Before Dates.
     *
     *
     * @param	createdAfter This the date after which the   
     * MiningObjects are created.
     * @param	createdBefore This is the date before which the  
     * MiningObjects are created.
     * @param	objectType This is the NamedObject of interest.
     *
     * @return The Collection of Object names.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see NamedObject
     */
    public Collection getObjectNames(Date createdAfter,
                                     Date createdBefore,
                                     NamedObject objectType) throws JDMException {
            return this.m_lookupMgr.getObjectNames(createdAfter, 
        createdBefore, objectType);
    }


    /**
     * This is used retrieve the names of all available objects of the 
     * given type residing in the model repository created between
     * created After and created Before Dates.
     *
     *
     * @param	createdAfter This the date after which the   
     *        MiningObjects are created.
     * @param	createdBefore This is the date before which the  
     *        MiningObjects are created.
     * @param	objectType This is the NamedObject of interest.
     * @param	minorType This is the MiningType of the SQLColumnSet 
     *        of interest.
     *
     * @return The Collection of Object names.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see NamedObject
     */
    public Collection getObjectNames(Date createdAfter,
                                     Date createdBefore,
                                     NamedObject objectType,
                                     javax.datamining.Enum minorType) throws JDMException {
            // As with retrieveObjects, the arguments are reordered so that type and minor type
            // come before the dates.
            return this.m_lookupMgr.getObjectNames(objectType, 
        minorType,
                                                   createdAfter, createdBefore);
    }


    /**
     * getModelNames This is used to retrieve the names of all available 
     * models in the model repository created between created After and 
     * created Before Dates using a specific algorithm.
     *
     *
     * @param	function This is the MiningFunction for the Model of 
     *           interest.
     * @param	algorithm This is the MiningAlgorithm of the Model of 
     *           interest.
     * @param	createdAfter This the date after which the   
     *        MiningObjects are created.
     * @param	createdBefore This is the date before which the   
     *        MiningObjects are created.
     *
     * @return The Collection of Model names.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see MiningFunction
     * @see MiningAlgorithm
     */
    public Collection getModelNames(MiningFunction function,
                                    MiningAlgorithm algorithm,
                                    Date createdAfter, Date createdBefore)
        throws JDMException {
            return this.m_lookupMgr.getModelNames(function, 
        algorithm, createdAfter,
                                                  createdBefore);
    }

    /**
     * Used to determine the most recent creation date for the given
     * <code>NamedObject</code> type in the  model repository. 
     *
     *
     * @param   objectName The name of the object to check
     *
     * @param	objectType This is the NamedObject of interest.
     * 
     * @return the most recent creation <code>java.util.Date</code> for the
     * given <code>NamedObject</code> type
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see NamedObject
     */
    public java.util.Date getCreationDate(String objectName,
                                          NamedObject objectType) throws JDMException {
            return this.m_lookupMgr.getCreationDate(objectName, 
        objectType);
    }

    /**
     * Used to retrieve models form the model repository matching the 
     * specifications in the parameters.
     * 
     * 
     * @param	function This is the MiningFunction for the Model of 
     *          interest.
     * @param	algorithm This is the MiningAlgorithm of the Model of 
     *          interest.
     * @param	createdAfter This the date after which the   
     *  MiningObjects are created.
     * @param	createdBefore This is the date before which the   
     *  MiningObjects are created.
     * 
     * 
     * @return The Collection Of models.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see MiningFunction
     * @see MiningAlgorithm
     */
    public Collection retrieveModelObjects(MiningFunction function,
                                           MiningAlgorithm algorithm,
                                           Date createdAfter, Date createdBefore)
        throws JDMException {
            return this.m_lookupMgr.retrieveModelObjects(function, 
        algorithm,
                                                         createdAfter, 
                                                         createdBefore);
    }


    /**
     * getLastExecutionHandle This is used to retrieve the last occurrence of 
     * the task by the given name. This is used in the context of the  
     * Connection since the executionAPI guarantees that the task
     * will be in the model repository by the time its executed.  This 
     * ensures that we can guarantee transactional integrity between the 
     * Task, ExecutionHandle and ExecutionStatus. The name is the name of 
     * the MiningObject used by the Task.
     * 
     * 
     * @param	taskName The name of the <code>Task</code> object to be 
     *                 executed.
     * 
     * 
     * @return <code>ExecutionHandle</code> object.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see ExecutionHandle
     */
    public ExecutionHandle getLastExecutionHandle(String taskName)
        throws JDMException {
            return this.m_lookupMgr.getLastExecutionHandle(taskName);
    }


    /**
     * This is used to retrieve all of the <code>ExecutionHandle</code>s 
     * associated with the given <code>Task</code>.
     *
     * 
     * @param	taskName The name of the <code>Task</code> object which 
     *                 has been executed before.
     * 
     * 
     * @return List Of <code>ExecutionHandle</code> objects.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see ExecutionHandle
     */
    public ExecutionHandle []getExecutionHandles(String taskName)
        throws JDMException {
            return this.m_lookupMgr.getExecutionHandles(taskName);
    }


    /**
     * execute This is used to run the specified <code>Task</code> 
     * asynchronously in the mining engine.
     * 
     * 
     * @param	taskName It is a reference to a Task stored in the  
     * Model Repository.
     * 
     * 
     * @return  <code>ExecutionHandle</code> An execution handle that can be  
     * used to monitor the status of the executing task  
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see ExecutionHandle
     */
    public ExecutionHandle execute(String taskName) throws JDMException {
            // Task execution needs registerTasktManager to have been called first.
            return this.m_taskMgr.execute(taskName);
    }


    /**
     * execute This is used to run a Task synchronously in the mining 
     * engine. 
     * 
     * 
     * @param	task This is the JDM Task to be executed.
     * @param	timeout This is amount of time in milliseconds the 
     * ExecutionStatus should be for before it can allow the task to execute.
     * The lowest acceptable value for timeout is 1.
     * A non-positive value may be specified to request "no limit".   
     * The value returned should be filled out in the task itself upon 
     * completion. 
     * 
     * 
     * @return Status of the Executed Task
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see ExecutionStatus
     */
    public ExecutionStatus execute(Task task, Long timeout)
        throws JDMException {
            // The timeout is passed through unchanged, including null and non-positive values. Any
            // interpretation is left to the task manager.
            return this.m_taskMgr.execute(task, timeout);
    }


    /**
     * requestModelLoad This is used to load models which have been serialized 
     * to the server file system. This will load the model into an in-memory 
     * format in the Mining Engine.
     * 
     * 
     * @param	modelName Model to be Loaded
     * 
     * 
     * @return Void Nothing.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see ExecutionStatus
     */
    public void requestModelLoad(String modelName) 
    throws JDMException {
            return;
    }

    /**
     * requestModelUnload This is used to Unload models which have been 
     * previously loaded to an in-memory format with the Mining Engine.
     * 
     * 
     * @param   modelName Model to be Unloaded
     * 
     * 
     * @return Void Nothing.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see ExecutionStatus
     */
    public void requestModelUnload(String modelName)
    throws JDMException {
            return;
    }

    /**
     * requestDataLoad This method causes data from the server's file system 
     * (specified by a set of URIs) to be loaded into memory in the Mining 
     * engine.
     * 
     * 
     * @param   dataURI The URI mapping to data definition       
     *
     * 
     * @return Void Nothing.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see ExecutionStatus
     */
    public void requestDataLoad(String dataURI)
    throws JDMException {
            return;
    }

    /**
     * requestDataUnload This method frees the memory clears the data from the 
     * Mining engine.
     * 
     * 
     * @param   dataURI The URI mapping to data definition       
     * 
     * 
     * @return Void Nothing.
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see ExecutionStatus
     */
    public void requestDataUnload(String dataURI)
    throws JDMException {
            return;
    }


    /**
     * getLoadedModels Used to query the mining engine for what models are 
     * currently available in-memory.  These may be specified for use in 
     * data mining tasks such as scoring with model identifiers OR or 
     * requests to unload the models are considered.
     * 
     * 
     * @return string Array of mappings from the URI
     */
    public String[] getLoadedModels() {
            return null;
    }

    /**
     * getLoadedData Used to query the mining engine for what data is 
     * currently available in-memory.  These may be specified for use in  
     * data mining tasks such as scoring with model identifiers.  
     * 
     * 
     * @return string Array of URI's to in-memory data
     */
    public String[] getLoadedData() 
    throws JDMException {
            return null;
    }

    /**
     * doesObjectExist Used to query if an object exists with the given name 
     * of the specified type in the mining engine.  
     * 
     * 
     * @param    objectName Name of the Object of interest
     * @param    objectType This is the NamedObject of interest.
     * 
     * 
     * @return Boolean True if the object of the given type and name exists
     * @exception JDMException Creates a <code>JDMException</code>.
     * @see  NamedObject 
     */
    public boolean doesObjectExist(String objectName, NamedObject objectType)
    throws JDMException {
            return this.m_lookupMgr.doesObjectExist(objectName, 
        objectType);
    }

    /**
     * setLogger Used to set the <code>Logger</code> object for this connection.
     * 
     * 
     * @param   jdmLogger variable
     * 
     * 
     * @return Void Nothing
     * @see Logger 
     */
    public void setLogger(Logger jdmLogger) {
       this.m_jdmLogger = jdmLogger;
    }

    /**
     * getLogger Used to get the <code>Logger</code> value for this connection.
     * 
     * 
     * @return Logger Object
     * @see  Logger 
     */
    public Logger getLogger() {
        return this.m_jdmLogger;
    }


    //---------------------------------------------------------------
    //  methods used by other managers for utility and 
    //  synchronized behaviours
    //---------------------------------------------------------------
    public void registerPersistanceManager(OraPersistanceManager persistMgr) {
       // The register methods are the only way the managers are set. Each call replaces any
       // earlier manager, and a null argument is stored as given.
       this.m_persistMgr = persistMgr;
    }

    public void registerTasktManager(OraTaskManager taskMgr) {
        this.m_taskMgr = taskMgr;
    }

    public void registerLookupManager(OraLookupManager lookupMgr) {
      this.m_lookupMgr = lookupMgr;
    }

    public void registerSupportManager(OraSupportManager supportMgr) {
        this.m_supportMgr = supportMgr;
    }


    /**
     * The exception handler is wired into the validation handler here, so validation failures are
     * raised through the same handler that this connection uses.
     */
    public void registerHandlers(OraExceptionHandler exceptionHandler, 
                          OraValidationHandler validationHandler) {
      this.m_validationHandler = validationHandler;
      this.m_exceptionHandler = exceptionHandler;
      // The validation handler must not be null; this call dereferences it.
      this.m_validationHandler.setExceptionHandler(exceptionHandler);
    }

    public java.sql.Connection getDatabaseConnection() {
        return this.m_dbConn;
    }
    
    public Locale getLocale() {
      return this.m_locale;
    }
    
    /**
     * This needs registerHandlers to have been called, since validation and both handlers are
     * used.
     */
    public void setLocale(Locale locale) throws JDMException {
       // A null locale is rejected before any state changes.
       this.m_validationHandler.validateNotNull(locale, "locale");
       // The Java-side locale is stored before the database session is updated. If the session
       // update fails and the handler throws, getLocale already returns the new locale, while the
       // two handlers keep the old one.
       this.m_locale = locale;
       //--Update the DB locale
       try {
         // The session language and territory are switched to match, so that database messages
         // follow the same locale.
         setDBLocale(this.m_locale);
       } catch (Exception exp) {
          // Any failure, whether SQL or a lookup inside the locale mapping, is reported as a
          // generic JDM error that carries the original cause.
          createException(OraJDMBundleKeys.JDM_GENERIC_ERROR, null, exp);
       }
       
       // The handlers are updated last, only after the database step has either succeeded or been
       // reported without throwing.
       this.m_validationHandler.setLocale(m_locale);
       this.m_exceptionHandler.setLocale(m_locale);
    }

    public OraValidationHandler getValidationHandler() {
        return this.m_validationHandler;
    }

    public String getLocalizedMessage(String errorCode, Object []params) {
      return this.m_exceptionHandler.getLocalizedMessage(errorCode, params);
    }

    public OraExceptionHandler getExceptionHandler() {
        return this.m_exceptionHandler;
    }
    
    /**
     * All exception creation goes through the registered exception handler, so registerHandlers
     * must run before any of these methods are used.
     */
    public void createException(
        String errorCode, Object []params, Throwable cause) 
       throws JDMException {
      this.m_exceptionHandler.createException(errorCode, params, cause);
       
    }
    
    public void createRuntimeException(
        String errorCode, Object []params, Throwable cause) {
          this.m_exceptionHandler.createRuntimeException(errorCode, params, cause);
    }
    
    public void createException(String errorCode, Object []jdmMsgparams, Throwable cause,
            String vendorCode, Object []vendorMsgParams) throws JDMException {
       this.m_exceptionHandler.createException(errorCode, jdmMsgparams, cause, 
                                       vendorCode, vendorMsgParams);
    }
    
    public void createRuntimeException(String errorCode, Object []jdmMsgparams, 
                       Throwable cause, String vendorCode, Object []vendorMsgParams) {
      this.m_exceptionHandler.createRuntimeException(errorCode, jdmMsgparams, cause, 
                                       vendorCode, vendorMsgParams);
    }

    /**
     * The code "-1" means there is no vendor-specific description. It selects the shorter form of
     * the runtime exception below.
     */
    public void unsupported(String featureName) {
       unsupported(featureName, "-1", null);       
    }
    
    public void unsupported(String featureName, String featureDescriptionErrorCode, 
                         Object []featureDescriptionParameters) {
      // The description parameter is always empty. The feature text comes only from the feature
      // name and, on the second path, from the vendor code and its parameters.
      String featureDescription = "";
      // The constant is on the left, so a null code takes the vendor path rather than throwing
      // here.
      if("-1".equals(featureDescriptionErrorCode))
      { 
        createRuntimeException(OraJDMBundleKeys.JDMR_UNSUPPORTED_FEATURE, 
                            new String []{featureName, featureDescription}, null);
      }
      else
      {
       createRuntimeException(OraJDMBundleKeys.JDMR_UNSUPPORTED_FEATURE, 
                            new String []{featureName, featureDescription}, null, 
                            featureDescriptionErrorCode, featureDescriptionParameters);
      }
   }
  
  /**
   * The Java locale is mapped to the database's own language and territory names before anything
   * is sent to the session.
   */
  private void setDBLocale(Locale locale) throws SQLException {
     NLSLocale dbLocale = NLSLocale.getInstance();
     String nlsLang = dbLocale.getNLSLanguage(locale);
     String nlsTerritory = dbLocale.getNLSTerritory(locale);
     //--Now set the language and territory on the DB session.
     StringBuffer alter_lang_qry = new StringBuffer("ALTER SESSION SET NLS_LANGUAGE = '")
                                   .append(nlsLang).append("'");
     // Language and territory are set by two separate statements, each in its own try block.
     StringBuffer alter_territory_qry = 
       new StringBuffer("ALTER SESSION SET NLS_TERRITORY = '")
           .append(nlsTerritory).append("'");
     PreparedStatement pStmtLang = null;
     PreparedStatement pStmtTerritory = null;
     // If the language statement fails, the exception leaves this method and the territory
     // statement is never attempted. The session then keeps its earlier territory.
     try {
       pStmtLang = this.m_dbConn.prepareStatement(alter_lang_qry.toString());
       pStmtLang.execute();
     } finally {
          // The statement is closed even when execute throws. The null check covers a failure
          // inside prepareStatement itself.
          if(pStmtLang != null) pStmtLang.close();
     } 
     try {
        pStmtTerritory = this.m_dbConn.prepareStatement(alter_territory_qry.toString());
        pStmtTerritory.execute();
      } finally {
          // The same closing rule applies to the territory statement, so neither statement
          // outlives this call.
          if(pStmtTerritory != null) pStmtTerritory.close();
      } 
   }
   
    /**
     * ConnectionMetaData class.
     *
     */
    private static class OraConnectionMetaData implements ConnectionMetaData {

        /**
         * Constant storing API Version.
         */
        private static final String JDM_API_VERSION = "JDM 1.1";

        /**
         * Constant storing Major Version number.
         */
        private static final int MAJOR_VERSION_NUMBER = 1;

        /**
         * Constant storing Minor Version number.
         */
        private static final int MINOR_VERSION_NUMBER = 1;

        /**
         * Constant storing Provider name.
         */
        private static final String PROVIDER_NAME = "Example Vendor Inc.";

        /**
         * Constant storing Provider version number.
         */
        private static final String PROVIDER_VERSION = "10.2.0.2";

        /**
         * This is used to get the version of the
         * JDM_API implemented.
         *
         * @param   -- ConnectionMetaData does not need
         * any input parameters
         *
         *
         * @return -- This function returns String denoting
         * the <code>JDM_API_VERSION</code>.
         * @see -- It returns <code>String</code> JDM_API_VERSION
         */
        public String getVersion() {
            return JDM_API_VERSION;
        }

        /**
         * This is used to get the major version of the
         * JDM_API implemented.
         *
         * @param   -- ConnectionMetaData does not need
         * any input parameters
         *
         *
         * @return -- This function returns int denoting
         * the <code>MAJOR_VERSION_NUMBER</code>.
         */
        public int getMajorVersion() {
            return MAJOR_VERSION_NUMBER;
        }

        /**
         * This is used to get the minor version of the
         * JDM_API implemented.
         *
         * @param   -- ConnectionMetaData does not need
         * any input parameters
         *
         *
         * @return -- This function returns int denoting
         * the <code>MINOR_VERSION_NUMBER</code>.
         */
        public int getMinorVersion() {
            return MINOR_VERSION_NUMBER;
        }


        /**
         * This is used to get the name of the
         * vendor supplying this JDM implementation.
         *
         * @param   -- ConnectionMetaData does not need
         * any input parameters
         *
         *
         * @return -- This function returns String denoting
         * the <code>PROVIDER_NAME</code>.
         * @see -- It returns <code>String</code> PROVIDER_NAME
         */
        public String getProviderName() {
            return PROVIDER_NAME;
        }

        /**
         * This is used to get the version of the
         * vendor's JDM implementation.
         *
         * @param   -- ConnectionMetaData does not need
         * any input parameters
         *
         *
         * @return -- This function returns String denoting
         * the <code>PROVIDER_VERSION</code>.
         * @see -- It returns <code>String</code> PROVIDER_VERSION
         */
        public String getProviderVersion() {
            return PROVIDER_VERSION;
        }
    }
}
