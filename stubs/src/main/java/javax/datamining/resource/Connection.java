// Stands in for the Java Data Mining API (JSR-73): the interface Connection.
package javax.datamining.resource;

import javax.datamining.ExecutionHandle;
import javax.datamining.Factory;
import javax.datamining.JDMException;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;

/**
 * This stub declares fewer methods than the JDM Connection interface, so code that calls the
 * others will not compile against it.
 */
public interface Connection {
    void close() throws JDMException;
    Factory getFactory(String objectName) throws JDMException;
    ConnectionMetaData getMetaData() throws JDMException;
    MiningObject retrieveObject(String name, NamedObject objectType) throws JDMException;
    void saveObject(String name, MiningObject object, boolean replace) throws JDMException;
    void removeObject(String name, NamedObject objectType) throws JDMException;
    boolean doesObjectExist(String objectName, NamedObject objectType) throws JDMException;
    ExecutionHandle execute(String taskName) throws JDMException;
}
