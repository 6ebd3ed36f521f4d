/*
 * Builds the text of one PL/SQL anonymous block. The block opens a DBMS_SQL cursor, runs each
 * given SQL statement through it and closes the cursor; each constructor builds the text and
 * getResult returns it. Each SQL statement is cut by PLSQLPackage.createSQLArray into quoted
 * pieces that fill the sql_command table, and then a DBMS_SQL.PARSE runs over the whole table;
 * statements flagged as PL/SQL are pasted in as they are. Variants parse only and report an error
 * through a bind placeholder, wrap statements in handlers that ignore named exceptions, or leave
 * out DECLARE and the closing END so the text can sit inside a larger block.
 */
package oracle.dmt.dm4j.sql;

public class PLSQLAnonymousBlock
{
  /**
   * Holds the generated block. Every constructor appends to it in the same order: declarations,
   * cursor opening, one section per statement, cursor closing.
   */
  StringBuffer m_result = new StringBuffer(3000);
  private String m_plsqlPart1A =
    "DECLARE \n";
  private String m_plsqlPart1B =
    "sql_command dbms_sql.VARCHAR2S; \n" +
    "cursor_name INTEGER; \n" +
    "ret INTEGER; \n" +
    "lowerBound INTEGER := 0; \n" +
    "upperBound INTEGER := 0; \n" +
    "lineFeed   BOOLEAN := FALSE; \n" +
    "ERR_MSG    VARCHAR2(100); \n";

  private String m_plsqlPart1C =
    " \n" +
    "BEGIN \n\n" + 
    " cursor_name := DBMS_SQL.OPEN_CURSOR; \n ";
  private String m_plsqlPart2 =
    "  DBMS_SQL.CLOSE_CURSOR(cursor_name); \n ";
  private String m_plsqlReturn =
    "  ? := ERR_MSG;\n";
  private String m_plsqlEnd =
    "END; \n";


  /**
   * With parseOnly set, each statement is only parsed inside its own handler, and the block
   * assigns ERR_MSG to its single ? placeholder, so the caller must bind an output parameter.
   * Otherwise each statement is parsed and executed, and the text has no placeholder.
   */
  public PLSQLAnonymousBlock(StringBuffer[] sqls,boolean parseOnly)
  {
    m_result.append(m_plsqlPart1A);
    m_result.append(m_plsqlPart1B);
    m_result.append(m_plsqlPart1C);
    for(int i=0;i<sqls.length;i++)
    {
      String[] chunks = PLSQLPackage.createSQLArray(sqls[i]);    
      if(parseOnly)
      {
        addSQLtoPLSQLParseOnly(m_result,chunks);
      }
      else
      {
        addSQLtoPLSQL(m_result,chunks);
      }
    }
    m_result.append(m_plsqlPart2);
    if(parseOnly)
    {
      m_result.append(m_plsqlReturn);
    }
    m_result.append(m_plsqlEnd);
  }

  /**
   * isPLSQL needs at least as many entries as sqls. Entries marked true are inlined as PL/SQL
   * text, and the rest go through DBMS_SQL.
   */
  public PLSQLAnonymousBlock(StringBuffer[] sqls,boolean[] isPLSQL)
  {
    m_result.append(m_plsqlPart1A);
    m_result.append(m_plsqlPart1B);
    m_result.append(m_plsqlPart1C);
    for(int i=0;i<sqls.length;i++)
    {
      if(isPLSQL[i])
      {
        addPLSQLtoPLSQL(m_result,sqls[i].toString());
      }
      else
      {
        String[] chunks = PLSQLPackage.createSQLArray(sqls[i]);    
        addSQLtoPLSQL(m_result,chunks);
      }
    }
    m_result.append(m_plsqlPart2);
    m_result.append(m_plsqlEnd);
  }

  public PLSQLAnonymousBlock(StringBuffer[] sqls)
  {
    this(sqls,false);
  }

  public PLSQLAnonymousBlock(StringBuffer[] sqls,String[] varDeclarations,
                             String[] exceptions,boolean[] noExceptions,boolean partOfBlock)
  {
    this(sqls, varDeclarations,
                             exceptions, noExceptions, partOfBlock, null);
  }

  /**
   * With partOfBlock set, neither DECLARE nor the closing END is written, so whatever encloses the
   * text must complete it. varDeclarations follow the fixed declarations, one per line. For
   * statements not marked as PL/SQL, noExceptions[i] true wraps the statement in a nested block
   * whose handlers turn each named exception into a no-op.
   */
  public PLSQLAnonymousBlock(StringBuffer[] sqls,String[] varDeclarations,
                             String[] exceptions,boolean[] noExceptions,
                             boolean partOfBlock, 
                             boolean[] isPLSQL)
  {
    if(!partOfBlock)
    {
      m_result.append(m_plsqlPart1A);
    }
    m_result.append(m_plsqlPart1B);
    for(int i=0;i<varDeclarations.length;i++)
    {
      m_result.append(varDeclarations[i] + " \n");
    }
    m_result.append(m_plsqlPart1C);
    for(int i=0;i<sqls.length;i++)
    {
      if((isPLSQL != null) && isPLSQL[i])
      {
        addPLSQLtoPLSQL(m_result,sqls[i].toString());
      }
      else
      {
        String[] chunks = PLSQLPackage.createSQLArray(sqls[i]);    
        if(noExceptions[i])
        {
          addSQLtoPLSQL(m_result,chunks,exceptions);
        }
        else
        {
          addSQLtoPLSQL(m_result,chunks);
        }
      }
    }
    m_result.append(m_plsqlPart2);
  }

  public String getResult()
  {
    return m_result.toString();
  }

  private void addSQLtoPLSQL(StringBuffer result,String[] sql)
  {
    this.addSQLtoPLSQL(result,sql,null);
  }

  private void addSQLtoPLSQL(StringBuffer result,String[] sql,String[] exceptions)
  {
    // upperBound is the last index of the chunk table; for example, three chunks give "upperBound
    // := 2;" with sql_command(0) to sql_command(2). lineFeed FALSE makes DBMS_SQL join the pieces
    // without inserting line breaks.
    result.append("upperBound := " + (sql.length-1) + "; \n ");
    for(int i=0;i< sql.length;i++)
    {
      // Each chunk sits inside a quoted literal, which relies on createSQLArray having doubled
      // single quotes and kept each run of quotes within one chunk.
      result.append("sql_command(" + i + ") := '" + sql[i] + "'; \n");
    }
    // The nested BEGIN is written only when handlers follow, so without handlers an error from
    // parsing or executing propagates out of the whole block.
    if(exceptions != null)
    {
      result.append("BEGIN \n");
    }
    result.append("DBMS_SQL.PARSE(cursor_name,sql_command,lowerBound ,upperBound ,lineFeed,dbms_sql.NATIVE); \n");
    result.append("ret := DBMS_SQL.EXECUTE(cursor_name); \n");
    if(exceptions != null)
    {
      result.append("Exception \n");
      for(int i=0;i<exceptions.length;i++)
      {
        result.append("WHEN " + exceptions[i] + " THEN NULL; \n");
      }
      result.append("END; \n");
    }
  }

  private void addSQLtoPLSQLParseOnly(StringBuffer result,String[] sql)
  {
    result.append("upperBound := " + (sql.length-1) + "; \n ");
    for(int i=0;i < sql.length;i++)
    {
      result.append("sql_command(" + i + ") := '" + sql[i] + "'; \n");
    }
    // A parse error is caught here and its first 100 characters are stored in ERR_MSG, so the
    // following statements are still parsed. ERR_MSG keeps the most recent failure's message, or
    // stays NULL if none failed.
    result.append("BEGIN \n");
    result.append("  DBMS_SQL.PARSE(cursor_name,sql_command,lowerBound ,upperBound ,lineFeed,dbms_sql.NATIVE); \n");

    result.append("  EXCEPTION \n");
    result.append("    WHEN OTHERS THEN \n");
    result.append("      ERR_MSG := SUBSTR(SQLERRM, 1, 100); \n");
    result.append("END; \n");
  }
  
  private void addPLSQLtoPLSQL(StringBuffer result,String plsql)
  {
    // PL/SQL text is inlined directly into the block
    result.append(plsql + "; \n");
  }

}
