package oracle.dmt.jdm;

import java.util.Date;

import javax.datamining.JDMException;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;

import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Base of the named objects that a connection saves, lists, describes, renames, retrieves and
 * removes. Objects of the types held in memory are stored as they are; the others write
 * themselves to the database in saveObjectInDatabase.
 */
public abstract class OraMiningObject extends OraDMObject implements MiningObject
{
    /**
     * The identifier is set once from the first non-null name, and it is kept through later
     * setName calls until setStored clears it.
     */
    private String m_name              = null;
    private String m_description       = null;
    private Date   m_creationDate      = null;
    private String m_creatorInfo       = null;
    private String m_objectIdentifier  = null;

    protected OraMiningObject(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    /**
     * The type of named object this is.
     */
    public abstract NamedObject getObjectType();

    public String getName()
    {
        return m_name;
    }

    protected void setName(String name)
    {
        m_name = name;
        // For example, a costMatrix named NUMERIC gets the identifier costMatrix_NUMERIC.
        if (m_objectIdentifier == null && name != null)
            m_objectIdentifier = new StringBuffer(getObjectType().name()).append("_").append(name).toString();
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String description) throws JDMException
    {
        // A null description, or an object with no connection, skips validation. A failing
        // description throws before the field changes.
        if (description != null && getConnection() != null)
            getValidationHandler().validateDescription(description, "description");
        m_description = description;
    }

    public Date getCreationDate()
    {
        return m_creationDate;
    }

    protected void setCreationDate(Date creationDate)
    {
        m_creationDate = creationDate;
    }

    public String getCreatorInfo()
    {
        return m_creatorInfo;
    }

    protected void setCreatorInfo(String creatorInfo)
    {
        m_creatorInfo = creatorInfo;
    }

    public String getObjectIdentifier()
    {
        return m_objectIdentifier;
    }

    protected void setObjectIdentifier(String objectIdentifier)
    {
        m_objectIdentifier = objectIdentifier;
    }

    /**
     * Prepares the object to be held under the given name in an in-memory repository.
     */
    public void doBeforeStore(String name) throws JDMException
    {
        setName(name);
        // The creation date and creator are filled only if unset, so storing again keeps the first
        // ones.
        if (m_creationDate == null)
            m_creationDate = new Date();
        if (m_creatorInfo == null)
            m_creatorInfo = System.getProperty("user.name");
    }

    /**
     * Writes the object to the database under the given database name. Types that live in the
     * database override this; the others cannot be saved there.
     */
    public void saveObjectInDatabase(OraConnection dmeConn, String name, boolean replace)
        throws JDMException
    {
        // Objects of this type cannot be written to the database, and the error names the type.
        dmeConn.createException(OraJDMBundleKeys.JDM_UNKNOWN_OBJECT_TYPE,
                                new Object[]{getObjectType().name()}, null);
    }

    /**
     * Called once the object is stored in the database or read from it, under its database name;
     * the identifier follows the name.
     */
    protected void setStored(String name)
    {
        // The identifier is cleared first so that setName rebuilds it from the database name.
        // Unlike doBeforeStore, this leaves the creator as it is.
        m_objectIdentifier = null;
        setName(name);
        if (m_creationDate == null)
            m_creationDate = new Date();
    }
}
