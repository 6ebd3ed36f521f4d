package oracle.dmt.jdm.resource;

import java.util.Locale;

import javax.datamining.JDMException;
import javax.datamining.NamedObject;

import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Checks the arguments given to the mining objects and the connection, raising failures through
 * the connection's exception handler.
 */
public class OraValidationHandler
{
    /** Longest identifier the database takes, not counting quotes. */
    public static final int MAX_IDENTIFIER_LENGTH = 30;

    /**
     * Set after construction through setExceptionHandler. Every check reports through it, so it
     * must be set before the first validation.
     */
    private OraExceptionHandler m_exceptionHandler = null;
    private Locale              m_locale           = null;
    private int                 m_maxDescriptionLength;

    public OraValidationHandler(Locale locale, int maxDescriptionLength)
    {
        m_locale = locale;
        // The description limit is fixed when the handler is built.
        m_maxDescriptionLength = maxDescriptionLength;
    }

    public void setExceptionHandler(OraExceptionHandler exceptionHandler)
    {
        m_exceptionHandler = exceptionHandler;
    }

    public void setLocale(Locale locale)
    {
        m_locale = locale;
    }

    public Locale getLocale()
    {
        return m_locale;
    }

    /**
     * A null value is a programming error and is raised as a runtime exception.
     */
    public void validateNotNull(Object value, String argumentName)
    {
        if (value == null)
            m_exceptionHandler.createRuntimeException(OraJDMBundleKeys.JDMR_NULL_ARGUMENT,
                                                      new Object[]{argumentName}, null);
    }

    /**
     * Checks the name of a named object and returns it as the database stores it: a quoted name
     * without its quotes and with its case kept, any other name in upper case. Names of objects
     * held in memory are not restricted to identifiers and are returned as given.
     */
    public String validateObjectName(String name, String argumentName, NamedObject objectType)
        throws JDMException
    {
        validateNotNull(name, argumentName);
        String trimmed = name.trim();
        // A blank name is rejected, as is a name that is empty once its double quotes are trimmed.
        if (trimmed.length() == 0 || OraStringUtils.trimDoubleQuotes(trimmed).length() == 0)
            m_exceptionHandler.createException(OraJDMBundleKeys.JDM_INVALID_OBJECT_NAME,
                new Object[]{(objectType == null) ? argumentName : objectType.name(), name}, null);
        // These two types return the name untrimmed and are never held to the length limit below.
        if (NamedObject.physicalDataSet.equals(objectType) || NamedObject.applySettings.equals(objectType))
            return name;
        String dbName = OraStringUtils.getDatabaseName(trimmed);
        // The limit applies after quotes are removed, so a quoted name may be two characters
        // longer.
        if (dbName.length() > MAX_IDENTIFIER_LENGTH)
            m_exceptionHandler.createException(OraJDMBundleKeys.JDM_INVALID_OBJECT_NAME,
                new Object[]{(objectType == null) ? argumentName : objectType.name(), name}, null);
        return dbName;
    }

    public void validateDescription(String description, String argumentName) throws JDMException
    {
        // A null description passes.
        if (description != null && description.length() > m_maxDescriptionLength)
            m_exceptionHandler.createException(OraJDMBundleKeys.JDM_INVALID_ARGUMENT,
                                               new Object[]{argumentName, description}, null);
    }

    /**
     * Checks that a type of named object is given; the third argument says whether the caller goes
     * on to touch an existing object, which needs nothing more here.
     */
    public void validateObjectType(NamedObject objectType, String argumentName, boolean mustExist)
        throws JDMException
    {
        validateNotNull(objectType, argumentName);
    }

    /**
     * A column name must be a valid identifier, quoted or not.
     */
    public void validateTableColumnName(String columnName, String argumentName) throws JDMException
    {
        validateNotNull(columnName, argumentName);
        // Surrounding blanks are trimmed before quotes are processed and the length is counted.
        String dbName = OraStringUtils.processQuotedName(columnName.trim());
        if (dbName.length() == 0 || dbName.length() > MAX_IDENTIFIER_LENGTH)
            m_exceptionHandler.createException(OraJDMBundleKeys.JDM_INVALID_ARGUMENT,
                                               new Object[]{argumentName, columnName}, null);
    }

    /**
     * A whole number must be at least the minimum.
     */
    public void validateNumber(int value, int minimum, String argumentName) throws JDMException
    {
        // The minimum itself is accepted.
        if (value < minimum)
            m_exceptionHandler.createException(OraJDMBundleKeys.JDM_INVALID_ARGUMENT,
                                               new Object[]{argumentName, Integer.toString(value)}, null);
    }

    /**
     * A number must lie within the bounds, both included.
     */
    public void validateRange(double value, double min, double max, String argumentName)
    {
        // NaN fails every comparison, so it needs its own test. Unlike validateNumber, a failure
        // here is a runtime exception.
        if (value < min || value > max || Double.isNaN(value))
            m_exceptionHandler.createRuntimeException(OraJDMBundleKeys.JDMR_INVALID_ARGUMENT,
                                                      new Object[]{argumentName, Double.toString(value)}, null);
    }
}
