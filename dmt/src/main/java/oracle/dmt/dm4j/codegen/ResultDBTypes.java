package oracle.dmt.dm4j.codegen;

/**
 * This class holds the information used to construct the result data
 * database's record and table types.
 */
public class ResultDBTypes
{
  /**
   * The values setType expects; neither the constructor nor setType checks that the type is one of
   * them.
   */
  public static final String RECORD_TYPE = "RECORD_TYPE";
  public static final String TABLE_TYPE = "TABLE_TYPE";


  //result datatbase type name 
  private String m_name;
  //database type - record type or table type 
  private String m_type;
  //final database type definition
  private String m_definition;
  
  /**
   * Constructor
   * 
   * @param typeName - database type name 
   * @param type - database type - record type or table type
   * @see #RECORD_TYPE
   * @see #TABLE_TYPE
   * @param typeDef - database type definition
   */
  public ResultDBTypes(String typeName, String type, String typeDef)
  {
    setName(typeName);
    setType(type);
    setDefinition(typeDef);
  }

  /**
   * Set database type.
   * @param type - database type name 
   */
  public void setName(String type)
  {
    m_name = type;
  }

  /**
   * Get database type.
   * @return database type name 
   */
  public String getName()
  {
    return m_name;
  }
  
  /**
   * Set database type type - record type or table type.
   * @param type - database type - record type or table type
   */
  public void setType(String type)
  {
    m_type = type;
  }

  /**
   * Get database type type - record type or table type.
   * @return database type - record type or table type
   */
  public String getType()
  {
    return m_type;
  }
  
  /**
   * Set database type definition
   * @param typeDef - generated database type definition
   */
  public void setDefinition(String typeDef)
  {
    // Every stored definition ends with a newline so definitions can be appended one after
    // another; a null typeDef is stored as the text "null" plus a newline.
    m_definition = new StringBuffer().append(typeDef).append("\n").toString();
  }

  /**
   * Get database type definition
   * @return generated database type definition
   */
  public String getDefinition()
  {
    return m_definition;
  }
}
