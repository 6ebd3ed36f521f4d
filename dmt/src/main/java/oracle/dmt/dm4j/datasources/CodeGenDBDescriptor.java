package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The schemas of a database and the packages in each, used to tell whether a generated
 * package would replace an existing one. Names are kept as the dictionary holds them.
 */
public class CodeGenDBDescriptor
{
  /**
   * all_objects lists only objects the connected user can see, so a schema with no visible package
   * never becomes a key.
   */
  private static final String PACKAGES_QUERY =
    "SELECT owner, object_name FROM all_objects WHERE object_type = ?";

  // the schema the user is connected to
  private String m_defaultSchema;

  // schema -> Vector of package names
  private Hashtable m_packages = new Hashtable();

  public CodeGenDBDescriptor(String defaultSchema)
  {
    m_defaultSchema = defaultSchema;
  }

  /**
   * Reads the packages of every schema the connection can see.
   */
  public CodeGenDBDescriptor(Connection conn, String defaultSchema)
    throws SQLException
  {
    this(defaultSchema);
    load(conn);
  }

  public void load(Connection conn)
    throws SQLException
  {
    // Clearing first makes each load replace earlier contents, including packages added by hand. A
    // failure part way through leaves only the rows read so far.
    m_packages.clear();
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      ps = conn.prepareStatement(PACKAGES_QUERY);
      ps.setString(1, "PACKAGE");
      rs = ps.executeQuery();
      while (rs.next())
        addPackage(rs.getString(1), rs.getString(2));
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (ps != null)
        ps.close();
    }
  }

  public String getDefaultSchema()
  {
    return m_defaultSchema;
  }

  public Vector getSchemas()
  {
    return new Vector(m_packages.keySet());
  }

  /**
   * The packages of a schema named as the dictionary stores it.
   */
  public Vector getPackages(String schema)
  {
    // A null or unknown schema yields a new empty Vector. A known schema yields the stored Vector
    // itself, so a caller's changes alter this descriptor.
    Vector packages = (schema == null) ? null : (Vector)m_packages.get(schema);
    return (packages == null) ? new Vector() : packages;
  }

  /**
   * Adds a package, both names given as the dictionary stores them.
   */
  public void addPackage(String schema, String packageName)
  {
    if (schema == null || packageName == null)
      return;
    Vector packages = (Vector)m_packages.get(schema);
    if (packages == null)
    {
      packages = new Vector();
      m_packages.put(schema, packages);
    }
    // Duplicates are skipped by exact, case-sensitive comparison.
    if (!packages.contains(packageName))
      packages.add(packageName);
  }

  public boolean isPackageInSchema(String packageName)
  {
    return isPackageInSchema(m_defaultSchema, packageName);
  }

  /**
   * Both names as a user types them: quoted names keep their case, others are upper-cased.
   */
  public boolean isPackageInSchema(String schema, String packageName)
  {
    if (packageName == null)
      return false;
    // A null schema normalizes to null and so finds no packages, which gives false.
    return getPackages(normalize(schema)).contains(normalize(packageName));
  }

  /**
   * A quoted name loses its quotes and keeps its case; other names are upper-cased, as the
   * dictionary stores them.
   */
  private static String normalize(String name)
  {
    if (name == null)
      return null;
    // A lone quote character is too short to strip and is upper-cased instead. For example
    // "\"MyPkg\"" gives MyPkg and my_pkg gives MY_PKG.
    if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
      return name.substring(1, name.length() - 1);
    return name.toUpperCase();
  }
}
