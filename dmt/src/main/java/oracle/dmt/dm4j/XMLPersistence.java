package oracle.dmt.dm4j;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Base64;

/**
 * Turns a serializable object graph, such as an activity with its steps and data descriptors,
 * into an XML document and back. The document names the class of the object and carries its
 * serialized state as base64 text:
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;object class="..."&gt;...&lt;/object&gt;
 * </pre>
 * Objects of classes that keep shared named constants, such as ActivityType, are given back as
 * those constants when read, so they can still be compared by identity. Reading accepts only the
 * classes such documents hold: the workbench's own, the java.lang, java.util and java.sql ones,
 * and the mining API and database driver exceptions that a failed step keeps; any other class
 * in the document makes reading fail.
 */
public class XMLPersistence
{
  private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
  private static final String ELEMENT = "object";
  private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
    "oracle.dmt.dm4j.**;java.lang.*;java.util.*;java.sql.*;javax.datamining.*;org.h2.jdbc.*;!*");

  private XMLPersistence()
  {
  }

  /**
   * @param object a serializable object
   * @return the XML document that holds it
   */
  public static String toXML(Object object) throws Exception
  {
    if (!(object instanceof Serializable))
      throw new Exception("Object cannot be stored as XML: " +
                          (object == null ? "null" : object.getClass().getName()));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(object);
    out.close();

    StringBuffer sb = new StringBuffer(HEADER);
    sb.append('<').append(ELEMENT).append(" class=\"").append(object.getClass().getName());
    sb.append("\">");
    sb.append(Base64.getMimeEncoder().encodeToString(bytes.toByteArray()));
    sb.append("</").append(ELEMENT).append(">\n");
    return sb.toString();
  }

  /**
   * @param xml a document written by toXML
   * @return the object it holds
   */
  public static Object fromXML(String xml) throws Exception
  {
    if (xml == null)
      throw new Exception("No XML document to read the object from");
    int start = xml.indexOf('<' + ELEMENT);
    if (start < 0)
      throw new Exception("The XML document holds no stored object");
    start = xml.indexOf('>', start);
    int end = xml.indexOf("</" + ELEMENT + ">", start);
    if (start < 0 || end < 0)
      throw new Exception("The XML document is not complete");
    byte[] data = Base64.getMimeDecoder().decode(xml.substring(start + 1, end).trim());
    ObjectInputStream in = new ConstantResolvingInputStream(new ByteArrayInputStream(data));
    try
    {
      return in.readObject();
    }
    finally
    {
      in.close();
    }
  }

  /**
   * Replaces each read object whose class offers a public static getInstance(String), such as
   * ActivityType, by the shared constant of the same name.
   */
  private static class ConstantResolvingInputStream extends ObjectInputStream
  {
    ConstantResolvingInputStream(InputStream in) throws IOException
    {
      super(in);
      enableResolveObject(true);
      setObjectInputFilter(FILTER);
    }

    protected Object resolveObject(Object obj) throws IOException
    {
      if (obj == null)
        return null;
      try
      {
        Method m = obj.getClass().getDeclaredMethod("getInstance", new Class[] { String.class });
        if (Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers()) &&
            m.getReturnType().isInstance(obj))
        {
          Object constant = m.invoke(null, new Object[] { obj.toString() });
          if (constant != null)
            return constant;
        }
      }
      catch (NoSuchMethodException e)
      {
        // not a class of named constants
      }
      catch (Exception e)
      {
        // keep the object as read
      }
      return obj;
    }
  }
}
