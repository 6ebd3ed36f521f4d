// Stands in for the Java Data Mining API (JSR-73): the interface ModelSignature.
package javax.datamining.data;

import java.util.Collection;

import javax.datamining.JDMException;

public interface ModelSignature {
    Collection getAttributes();
    SignatureAttribute getAttribute(String name) throws JDMException;
}
