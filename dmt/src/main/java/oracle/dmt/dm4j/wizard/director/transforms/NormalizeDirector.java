/*
 * Turns the normalize wizard's choices into SQL: a CREATE VIEW whose select list rescales each
 * chosen numeric attribute, a COMMENT ON TABLE for that view, and a preview SELECT. construct
 * picks one of two builders from the data step. constructTrans writes nested CASE expressions over
 * a name/value table, using per-name statistics from getTxnNumericStats. construct2D writes one
 * expression per column using get2DNumericStats, and adds a view and comment per complex attribute
 * plus a view over the sampled input. Statistics are fetched live and inlined into the SQL as
 * literal numbers, and construct2D fills three parallel vectors that executeHiddenSQLStatements
 * later writes to a normalization table, so construct must run first.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.NormalizeDataSource;
import oracle.dmt.dm4j.datasources.NormalizeScheme;
import oracle.dmt.dm4j.datasources.TXColumn;
import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * This class is a worker helper class that builds the transform from
 * the details specified by the  wizard steps.
 **/
public class NormalizeDirector extends TransformsDirector
{
  /**
   * Wizard step states, fetched in construct; both builders, the statistics queries and
   * executeHiddenSQLStatements read them, so they are null until construct has run.
   */
  NormalizeDataState m_dataState;
  ViewNameState m_nameState;
  FinishState m_finishState;
  /**
   * Parallel vectors filled by construct2D when launched from the activity guide: entry k of each
   * holds an attribute name, the value subtracted from it and the value it is divided by.
   * executeHiddenSQLStatements uses them only when all three have the same size.
   */
  Vector m_vName = new Vector();
  Vector m_vShift = new Vector();
  Vector m_vScale = new Vector();
  public static String OUTPUT_RECODE_VIEW_NAME = "output_normalize_view_name";
  private StringBuffer m_results = new StringBuffer();
  /**
   * Preview SELECT with the same select list as the created view, returned by
   * getConstructResultsQueryOnly.
   */
  private StringBuffer m_queryResults = new StringBuffer();
  /**
   * Preview SELECT over the sampled input case table; construct2D fills it only when a sampled
   * input structure exists.
   */
  private StringBuffer m_origQueryResults = new StringBuffer();
  private TransformPLSQLPackage m_componentResults = null;
  /**
   * Returned by getPreviewColumns as the list itself, not a copy; nothing in this class adds to
   * it.
   */
  private ArrayList m_columns = new ArrayList();

  /**
   * Passes the wizard state to the base director; the step states are read later, in construct.
   */
  public NormalizeDirector (TransformWizardState wizard)
  {
    super (wizard);
  }

  /**
   * Builds the SQL statements for the normalize transform from the wizard steps.
   */
  public void construct () throws Exception
  {
    m_dataState = (NormalizeDataState)getWizardState ().getStep (StepType.DATA_STEP);
    m_nameState = (ViewNameState)getWizardState ().getStep (StepType.NAME_STEP);
    m_finishState = (FinishState)getWizardState ().getStep (StepType.FINISH_STEP);
    boolean bCaseFormat = m_dataState.isMultipleRecordCaseFormat ();
    boolean bSingleMetric = m_dataState.isSingleMetric ();
    // Only a multiple-record case layout with more than one metric goes through the name/value
    // CASE builder; every other combination, including a single-metric case layout, is built
    // column by column.
    if (bCaseFormat && !bSingleMetric)
    {
      constructTrans ();
    }
    else
    {
      construct2D ();
    }
  }

  /**
   * Collects AVG, VARIANCE, MIN and MAX for attributes whose scheme needs data statistics. Plain
   * attributes go into one SELECT over the case table; complex attributes get their own SELECT
   * against their data location. Keys are the stat aliases, prefixed by the data location for
   * complex attributes; for types 7 to 10 they include surrounding double quotes, for type 6 they do not.
   */
  private HashMap get2DNumericStats ()
  {
    // selectFormat quotes schema and table for the plain-attribute query; selectFromFormat takes a
    // complex attribute's data location as already formed text and adds no quotes.
    String selectFormat = "SELECT {0} FROM \"{1}\".\"{2}\"";
    String selectFromFormat = "SELECT {0} FROM {1}";
    String avgFormat = "AVG(\"{0}\") {1}";
    String minFormat = "MIN(\"{0}\") {1}";
    String maxFormat = "MAX(\"{0}\") {1}";
    String varianceFormat = "VARIANCE(\"{0}\") {1}";
    HashMap stats = new HashMap ();
    StringBuffer params = new StringBuffer ();
    NormalizeDataSource dataSource = m_dataState.getModel ();
    params.setLength (0);
    int nRows = dataSource.getRowCount ();
    // One entry per complex row. The key is the pair of unquoted aliases; the value is the pair of
    // data location and that row's own select list. Arrays hash by identity, so two rows never
    // share an entry even when their aliases are equal.
    Hashtable htScales = new Hashtable ();
    // Aliases of complex-attribute statistics, checked later so the case-table pass does not try
    // to read columns its query never selected.
    Hashtable htAggregates = new Hashtable ();
    for (int i=0; i<nRows; i++)
    {
      StringBuffer viewString = null;
      String complexAttrib = null;
      // column 14 holds the normalize scheme, column 0 the attribute name
      NormalizeScheme scheme = (NormalizeScheme)dataSource.getData (NormalizeDataSource.ATTRIBUTE_META_IDX, i);
      String tempAtt = (String)dataSource.getData (NormalizeDataSource.ATTRIBUTE_NAME_IDX, i);
      // att is the case-table column the row maps to; for complex rows it is replaced below by the
      // sampled input's value column.
      String att = dataSource.getColumnValue (tempAtt); // get the column value that attribs map to
      // get and process complex data structure types
      String complexDS = dataSource.getComplexAttribute (i);
      // A non-null viewString marks a complex row: its aggregates go into a separate list, queried
      // against its own data location instead of joining params.
      if (complexDS != null)
      {
        viewString = new StringBuffer ();
        TXColumn txCol = dataSource.getSampledInputCDS ().getTXColumn (complexDS);
        att = txCol.getValueColumn ();
        complexAttrib = txCol.getDataLocation ();
      }
      // trim and use short view column names
      String shortName = att;
      // Names longer than 29 characters are cut to their first 28 before a one-letter suffix is
      // added, so a 40-character name gives a 29-character alias. construct2D cuts names the same
      // way, which is how its lookups find these keys.
      if (att.length () > 29)
      shortName = att.substring (0, 28);
      if (scheme != null)
      {
        String statName = null;
        String statName2 = null;
        switch (scheme.getType ())
        {
          case NormalizeScheme.EXP2:
            // The EXP2 alias is the only one left without quotes, and its map key has none either;
            // the EXP2 branch of construct2D looks it up in the same unquoted form.
            statName = shortName + "A";
            Object[] exponArgs =
            {
              att,
              statName
            };
            if (viewString != null)
            {
              viewString.append (MessageFormat.format (avgFormat, exponArgs));
            }
            else
            {
              if (params.length () > 0)
              params.append (", ");
              params.append (MessageFormat.format (avgFormat, exponArgs));
            }
            break;
          case NormalizeScheme.MEAN:
          case NormalizeScheme.ZSCORE:
            // Quoted aliases with suffix V for variance and A for average: a name salary gives
            // "salaryV" and "salaryA", quotes included, both as SQL aliases and as map keys.
            statName = "\"" + DM4JStringUtils.trimDoubleQuotes (shortName) + "V" + "\"";
            statName2 = "\"" + DM4JStringUtils.trimDoubleQuotes (shortName) + "A" + "\"";
            Object[] standardizeArgs =
            {
              att,
              statName
            };
            Object[] averageArgs =
            {
              att,
              statName2
            };
            if (viewString != null)
            {
              if (viewString.length () > 0)
              viewString.append (", ");
              viewString.append (MessageFormat.format (varianceFormat, standardizeArgs));
              if (viewString.length () > 0)
              viewString.append (", ");
              viewString.append (MessageFormat.format (avgFormat, averageArgs));
            }
            else
            {
              if (params.length () > 0)
              params.append (", ");
              params.append (MessageFormat.format (varianceFormat, standardizeArgs));
              if (params.length () > 0)
              params.append (", ");
              params.append (MessageFormat.format (avgFormat, averageArgs));
            }
            break;
          case NormalizeScheme.SCALE:
          case NormalizeScheme.SPARSE_SCALE:
            // N carries the minimum and X the maximum, quoted the same way as above.
            statName = "\"" + DM4JStringUtils.trimDoubleQuotes (shortName) + "N" + "\"";
            statName2 = "\"" + DM4JStringUtils.trimDoubleQuotes (shortName) + "X" + "\"";
            Object[] clampArgs =
            {
              att,
              statName
            };
            Object[] clampArgs2 =
            {
              att,
              statName2
            };
            if (viewString != null)
            {
              if (viewString.length () > 0)
              viewString.append (", ");
              viewString.append (MessageFormat.format (minFormat, clampArgs));
              if (viewString.length () > 0)
              viewString.append (", ");
              viewString.append (MessageFormat.format (maxFormat, clampArgs2));
            }
            else
            {
              if (params.length () > 0)
              params.append (", ");
              params.append (MessageFormat.format (minFormat, clampArgs));
              if (params.length () > 0)
              params.append (", ");
              params.append (MessageFormat.format (maxFormat, clampArgs2));
            }
            break;
        }
        // Keys are entered with a null value before any query runs, so the map is non-empty
        // whenever some row needs statistics. A key keeps null if its query fails or never runs.
        if (statName != null)
        stats.put (statName, null);
        if (statName2 != null)
        stats.put (statName2, null);
        // Complex rows are queued per data location, and their aliases also go into htAggregates
        // so the case-table pass below skips them.
        if (complexAttrib != null && viewString != null)
        {
          htScales.put (new String[]
          {
            DM4JStringUtils.trimDoubleQuotes (statName), DM4JStringUtils.trimDoubleQuotes (statName2)
          }, new String[]
          {
            complexAttrib, viewString.toString ()
          });
          if (statName != null)
          htAggregates.put (statName, statName);
          if (statName2 != null)
          htAggregates.put (statName2, statName2);
        }
      }
    }
    // The connection is opened only after all select lists are built; an exception is printed and
    // leaves conn null.
    Connection conn = null;
    try
    {
      conn = DM4JConnectionManager.getDbConnection ();
    }
    catch (Exception e)
    {
      System.out.println (e);
    }
    // Without a connection the map is returned with its keys still holding null.
    if (conn == null)
    return stats.isEmpty () ? null : stats;
    Statement stmt = null;
    ResultSet rs = null;
    // Plain attributes share one single-row query; the source is the sampled input's case table
    // when a sampled structure exists, otherwise the selected schema and table.
    if (params.length () > 0)
    {
      String query = null;
      Object[] args =
      {
        params.toString (),
        dataSource.getSampledInputCDS () != null ? dataSource.getSampledInputCDS ().getCaseSchema () : m_dataState.getSelectedSchemaName (),
        dataSource.getSampledInputCDS () != null ? dataSource.getSampledInputCDS ().getCaseTable () : m_dataState.getSelectedTableName ()
      };
      query = MessageFormat.format (selectFormat, args);
      try
      {
        conn = DM4JConnectionManager.getDbConnection ();
        stmt = conn.createStatement ();
        rs = stmt.executeQuery (query);
        // Aggregates without GROUP BY yield exactly one row, so only the first row is read.
        if (rs.next ())
        {
          Iterator eStats = stats.keySet ().iterator ();
          while (eStats.hasNext ())
          {
            String curStat = (String)eStats.next ();
            // process only strings that aren't aggregates
            if (null != htAggregates.get (curStat))
            continue;
            // JDBC getDouble returns 0 for SQL NULL, so a column whose values are all null reads
            // as 0 here. The builders then treat it as zero variance or as equal bounds.
            double dStat = rs.getDouble (DM4JStringUtils.trimDoubleQuotes (curStat));
            stats.put (curStat, new Double (dStat));
          }
      	}
      }
      catch (Exception e)
      {
        System.out.println (e.getMessage ());
      }
      finally
      {
        try
        {
          if (rs != null) { rs.close (); rs = null;}
          if (stmt != null) { stmt.close (); stmt = null;}
        }
        catch (Exception ignored)
        {
        	ignored.printStackTrace();
        }
      }
    }
    // aggregates of complex attributes are queried from their own data locations
    if (!htScales.isEmpty ())
    {
      // Each complex row runs its own SELECT of its list FROM its data location, reusing the
      // connection. A failure is printed and leaves that row's keys without values.
      Enumeration eScale = htScales.keys ();
      while (eScale.hasMoreElements ())
      {
        String[] atts = (String[])eScale.nextElement ();
        String[] statsToQuery = (String[])htScales.get (atts);
        // select and execute
        String javaQuery = MessageFormat.format (selectFromFormat, new String[]
        {
          statsToQuery[1],
          statsToQuery[0]
        });
        try
        {
          stmt = conn.createStatement ();
          rs = stmt.executeQuery (javaQuery);
          if (rs.next ())
          {
            // Reads both aliases of the pair by their unquoted labels.
            for (int i=0; i<atts.length; i++)
            {
              double dStat = rs.getDouble (atts[i]);
              // The value is stored under the data location followed by the quoted alias, so
              // complex attributes with equal value column names keep separate entries.
              stats.put (statsToQuery[0] + "\"" + atts[i] + "\"", new Double (dStat));
            }
          }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
          try
          {
            if (rs != null) { rs.close (); rs = null;}
            if (stmt != null) { stmt.close (); stmt = null;}
          }
          catch (Exception ignored)
          {
          }
        }
      }
    }
    if (conn != null)
    {
      try
      {
        conn.close ();
      }
      catch (Exception ignored)
      {
      }
    }
    // Returns null rather than an empty map when no row needs statistics.
    return stats.isEmpty () ? null : stats;
  }

  /**
   * Statistics for the name/value layout: one grouped query returns min, max, average and variance
   * of the value column per attribute name, limited to names whose scheme needs statistics. Keys
   * are the name, cut as in get2DNumericStats, plus N, X, A or V, with no quotes. It returns null
   * when no row needs statistics or the query fails.
   */
  private HashMap getTxnNumericStats ()
  {
    // {0} is the attribute-name column and {1} the value column; HAVING on the grouped name limits
    // the result to the names listed in {4}.
    String selectFormat = "SELECT \"{0}\" ANAME, MIN(\"{1}\") MINV, MAX(\"{1}\") MAXV, AVG(\"{1}\") AVGV, VARIANCE(\"{1}\") as Variance FROM \"{2}\".\"{3}\" GROUP BY \"{0}\" HAVING \"{0}\"" + " in ({4})";
    HashMap stats = new HashMap ();
    StringBuffer params = new StringBuffer ();
    NormalizeDataSource dataSource = m_dataState.getModel ();
    params.setLength (0);
    int nRows = dataSource.getRowCount ();
    for (int i=0; i<nRows; i++)
    {
      NormalizeScheme scheme = (NormalizeScheme)dataSource.getData (NormalizeDataSource.ATTRIBUTE_META_IDX, i);
      // Single quotes are doubled because each name becomes a string literal in the IN list:
      // O'Hara becomes 'O''Hara'.
      String att = TransformsDirector.getReplacedString ((String)dataSource.getData (NormalizeDataSource.ATTRIBUTE_NAME_IDX, i), "'", "''");
      if (scheme != null)
      {
        // All three scheme groups add the name the same way, so every statistic is fetched for
        // each listed name whatever its scheme.
        switch (scheme.getType ())
        {
          case NormalizeScheme.EXP2:
            if (params.length () > 0)
            params.append (", ");
            params.append ("'" + att + "'");
            break;
          case NormalizeScheme.MEAN:
          case NormalizeScheme.ZSCORE:
            if (params.length () > 0)
            params.append (", ");
            params.append ("'" + att + "'");
            break;
          case NormalizeScheme.SCALE:
          case NormalizeScheme.SPARSE_SCALE:
            if (params.length () > 0)
            params.append (", ");
            params.append ("'" + att + "'");
            break;
        }
      }
    }
    if (params.length () > 0)
    {
      String query = null;
      Object[] args =
      {
        m_dataState.getAttributeNameMapping (),
        m_dataState.getValueMapping (),
        m_dataState.getSelectedSchemaName (),
        m_dataState.getSelectedTableName (),
        params.toString ()
      };
      query = MessageFormat.format (selectFormat, args);
      Statement stmt = null;
      ResultSet rs = null;
      Connection conn = null;
      try
      {
        conn = DM4JConnectionManager.getDbConnection ();
        stmt = conn.createStatement ();
        rs = stmt.executeQuery (query);
        // One row per matching attribute name; names with no rows in the table get no keys.
        while (rs.next ())
        {
          String statKey = rs.getString ("ANAME");
          double dMinStat = rs.getDouble ("MINV");
          double dMaxStat = rs.getDouble ("MAXV");
          double dAvgStat = rs.getDouble ("AVGV");
          double dVarStat = rs.getDouble ("Variance");
          // The raw name from ANAME, not the escaped one, is cut to build keys, matching the
          // unescaped name that constructTrans cuts.
          String shortName = statKey;
          if (statKey.length () > 29)
          shortName = statKey.substring (0, 28);
          stats.put (shortName + "N", new Double (dMinStat));
          stats.put (shortName + "X", new Double (dMaxStat));
          stats.put (shortName + "A", new Double (dAvgStat));
          stats.put (shortName + "V", new Double (dVarStat));
        }
        rs.close ();
        rs = null;
        stmt.close ();
        stmt = null;
      }
      catch (Exception e)
      {
      	System.out.println(e.getMessage());
      }
      finally
      {
        try
        {
          if (rs != null) rs.close ();
          if (stmt != null) stmt.close ();
          if (conn != null) conn.close ();
        }
        catch (Exception ignored)
        {
        	ignored.printStackTrace();
        }
      }
    }
    return stats.isEmpty () ? null : stats;
  }

  /**
   * Builds the column-per-attribute form: one select list that copies unused attributes and
   * rescales each chosen one, the main view and comment, a view and comment per complex attribute,
   * and a view over the sampled input that is run but not shown. Statistics are fetched once up
   * front and inlined as literals.
   */
  private void construct2D () throws Exception
  {
    String commentFormat = "COMMENT ON TABLE \"{0}\".\"{1}\" IS ''{2}''";
    String commentNoSchemaFormat = "COMMENT ON TABLE {0} IS ''{1}''";
    String createViewFormat = "CREATE VIEW \"{0}\".\"{1}\" \nAS \nSELECT \n{2} \nFROM \"{3}\".\"{4}\"";
    // Complex view layout: output location, case-id column, name column, the transformed value
    // expression, then input location; both locations are inserted as given, without added quotes.
    String createViewNoSchemaFormat = "CREATE VIEW {0} \nAS \nSELECT \n{1},{2},\n{3}\nFROM {4}";
    String selectFormat = "SELECT \n{0} \nFROM \"{1}\".\"{2}\"";
    String expFormat = "  EXP(\"{0}\") \"{0}\"";
    String lnShiftFormat = "  LN(\"{0}\" + {1}) \"{0}\"";
    // LN((x - a1) / (a2 - x)) with a1 and a2 the scheme's arguments; the logarithm's argument is
    // positive only when x lies strictly between them.
    String lnRangeFormat = "  LN((\"{0}\" - {1}) / ({2} - \"{0}\")) \"{0}\"";
    String log10Format = "  LOG(10, \"{0}\" + {1}) \"{0}\"";
    String sqrtFormat = "  SQRT(\"{0}\") \"{0}\"";
    // 1 / EXP(avg - x); when x equals the average the result is 1.
    String expInverseFormat = "  (1 / EXP({1} - \"{0}\")) \"{0}\"";
    // SQRT(a1 / var) * (x + a2 - avg). With a1 = 1, a2 = 0, variance 4 and average 10, x = 14
    // gives 0.5 * 4 = 2.
    String sqrtScaleFormat = "  (SQRT({1} / {3}) * (\"{0}\" + ({2}) - {4})) \"{0}\"";
    String passThroughFormat = " {0}";
    // Maps [min, max] linearly onto [a1, a2], then clamps to [0, 1]. With min 2, max 10, a1 0 and
    // a2 1, x = 6 gives 0.5. The ROUND to 15 places is applied before the scaling.
    String clampScaleFormat = "  LEAST(1, GREATEST(0, (ROUND((\"{0}\" - {3}) / ({4} - {3}),15) * ({2} - {1}) + {1}))) \"{0}\"";
    String constantAliasFormat = " {0} \"{1}\"";
    // (x - avg) / SQRT(var): with average 10 and variance 4, x = 14 becomes 2.
    String standardizeFormat = "  ((\"{0}\" - {1}) / SQRT({2})) \"{0}\"";
    String oneFormat = " {0}";
    // Divides by the larger of |min| and |max| and clamps to [-1, 1]: with min -5 and max 3, x = 2
    // gives 0.4.
    String signScaleFormat = " LEAST(1, GREATEST(-1, (\"{0}\" / GREATEST(ABS({1}), ABS({2}))))) \"{0}\"";
    // Same as signScaleFormat with the result truncated to 10 decimal places; only the
    // complex-attribute pass uses it.
    String truncScaleFormat = " TRUNC(LEAST(1, GREATEST(-1, (\"{0}\" / GREATEST(ABS({1}), ABS({2}))))), 10) \"{0}\"";
    String quotedColumnFormat = " \"{0}\"";

		StringBuffer selectList = new StringBuffer ();
		StringBuffer queryResults = new StringBuffer (100);
		NormalizeDataSource dataSource = m_dataState.getModel ();
		BrowserContext browserContext = getWizardState ().getBrowserContext ();
		// The vectors are emptied on each run so repeated construct calls do not append duplicate
		// entries.
		m_vName.clear ();
		m_vShift.clear ();
		m_vScale.clear ();
		// unused attributes are selected unchanged
		ArrayList hsAttributes = dataSource.getUnusedAttributes ();
		for (int i=0; i<hsAttributes.size (); i++)
		{
			if (selectList.length () > 0) selectList.append (",\n");
			String attName = (String) hsAttributes.get(i);
			String quotedName = "\"" + attName + "\"";
			selectList.append ("  " + quotedName);
		}
		ComplexDataStructure cdsSampledIn = dataSource.getSampledInputCDS ();
		ComplexDataStructure cdsSampledOut = dataSource.getSampledOutputCDS ();
		Hashtable htComplexAtts = new Hashtable ();
		// Fetched before the loop because every statistics-based branch below reads from this map,
		// building keys with the same cut and quoting as get2DNumericStats.
		HashMap stats = get2DNumericStats ();
		int nRows = dataSource.getRowCount ();
		for (int i=0; i<nRows; i++)
		{
			NormalizeScheme scheme = (NormalizeScheme)dataSource.getData (NormalizeDataSource.ATTRIBUTE_META_IDX, i);
			String tempAtt = (String)dataSource.getData (NormalizeDataSource.ATTRIBUTE_NAME_IDX, i);
			String att = dataSource.getColumnValue (tempAtt); // get the column value that attribs map to
			String complexDS = dataSource.getComplexAttribute (i);
			// Complex rows add nothing to the main select list. They are keyed by their column
			// value, given a default scheme when none is set, and handled in the second pass; a
			// later row with the same column value replaces the earlier one.
			if (complexDS != null)
			{
				if (scheme == null)
				scheme = new NormalizeScheme ();
				htComplexAtts.put(att, scheme);
			}
			else
			{
			// trim and use short view column names
				String shortName = att;
				if (att.length () > 29)
				shortName = att.substring (0, 28);
				// The separator is written before the scheme check, so both branches append to a
				// list that already ends with a comma.
				if (selectList.length () > 0) selectList.append (",\n");
				if (scheme != null)
				{
					queryResults.setLength (0);
					switch (scheme.getType ())
					{
						case NormalizeScheme.EXP1:
						queryResults.append (MessageFormat.format (
						expFormat, new String[]
						{
							att
						}));
						break;
						case NormalizeScheme.LN1:
						queryResults.append (MessageFormat.format (lnShiftFormat, new String[]
						{
							att,
							scheme.getArg1 () + ""
						}));
						break;
						case NormalizeScheme.LN2:
						queryResults.append (MessageFormat.format (lnRangeFormat, new String[]
						{
							att,
							scheme.getArg1 ()+"",
							scheme.getArg2 ()+""
						}));
						break;
						case NormalizeScheme.LOG:
						queryResults.append (MessageFormat.format (log10Format, new String[]
						{
							att,
							scheme.getArg1 () + ""
						}));
						break;
						case NormalizeScheme.SQRT:
						queryResults.append (MessageFormat.format (sqrtFormat, new String[]
						{
							att
						}));
						break;
						case NormalizeScheme.EXP2:
						{
							// EXP2 keys carry no quotes, unlike those of the other schemes.
							Double avg = (Double)stats.get (shortName+"A");
							queryResults.append (MessageFormat.format (expInverseFormat, new String[]
							{
								att,
								avg.toString ()
							}));
						}
						break;
						case NormalizeScheme.MEAN:
						{
							// Zero variance would divide by zero in sqrtScaleFormat, so the
							// scheme's second argument is emitted as a constant in place of the
							// expression, without an alias.
							Double var = (Double)stats.get ("\"" + shortName + "V" + "\"");
							if (var.doubleValue () == 0)
							{
								queryResults.append (MessageFormat.format (passThroughFormat, new String[]
								{
									scheme.getArg2 ()+""
								}));
							}
							else
							{
								Double avg = (Double)stats.get ("\"" + shortName + "A" + "\"");
								queryResults.append (MessageFormat.format (sqrtScaleFormat, new String[]
								{
									att,
									scheme.getArg1 () + "",
									scheme.getArg2 () + "",
									var.toString (),
									avg.toString ()
								}));
							}
						}
						break;
						case NormalizeScheme.SCALE:
						{
							Double min = (Double)stats.get ("\"" + shortName + "N" + "\"");
							Double max = (Double)stats.get ("\"" + shortName + "X" + "\"");
							// Equal minimum and maximum would divide by zero in clampScaleFormat,
							// so the second argument is output as a constant under the attribute's
							// name.
							if (min.compareTo (max) == 0)
							{
								queryResults.append (MessageFormat.format (constantAliasFormat,
								new String[]
								{
									scheme.getArg2 ()+"",
									att}
								));
							}
							else
							{
								queryResults.append (MessageFormat.format (clampScaleFormat, new String[]
								{
									att,
									scheme.getArg1 () + "",
									scheme.getArg2 () + "",
									min.toString (),
									max.toString ()
								}));
							}
							// SCALE records shift min and scale max - min, so min 2 and max 10
							// store 2 and 8. The entry is recorded even when min equals max, which
							// gives scale 0.
							if (browserContext.getLaunchPoint ().equals (LaunchPoint.ACTIVITY_GUIDE))
							{
								m_vName.add (att);
								m_vShift.add (min);
								m_vScale.add (new Double (max.doubleValue () - min.doubleValue ()));
							}
						}
						break;
						case NormalizeScheme.ZSCORE:
						{
							Double var = (Double)stats.get ("\"" + shortName + "V" + "\"");
							// Zero variance outputs the constant 1 aliased with the cut name, and
							// such an attribute adds no vector entry.
							if ((var != null) && (var.doubleValue () == 0))
							{
								queryResults.append (MessageFormat.format (oneFormat, new String[]
								{
									"1 " + "\"" + shortName + "\"" + " "
								}));
							}
							else
							{
								Double avg = (Double)stats.get ("\"" + shortName + "A"+ "\"");
								queryResults.append (MessageFormat.format (standardizeFormat, new String[]
								{
									att,
									avg.toString (),
									var.toString ()
								}));
								// ZSCORE records the average as shift and the standard deviation
								// as scale, so variance 4 stores 2.
								if (browserContext.getLaunchPoint ().equals (LaunchPoint.ACTIVITY_GUIDE))
								{
									m_vName.add (att);
									m_vShift.add (avg);
									m_vScale.add (new Double (Math.sqrt (var.doubleValue ())));
								}
							}
						}
						break;
						case NormalizeScheme.SPARSE_SCALE:
						{
							Double min = (Double)stats.get ("\"" + shortName + "N" + "\"");
							Double max = (Double)stats.get ("\"" + shortName + "X" + "\"");
							// When both bounds are 0 the divisor would be 0, so the column passes
							// through unchanged.
							if (Math.max (Math.abs (min.doubleValue ()), Math.abs (max.doubleValue ())) == 0)
							queryResults.append (MessageFormat.format (quotedColumnFormat, new String[]
							{
								att
							}));
							else
							queryResults.append (MessageFormat.format (signScaleFormat, new String[]
							{
								att,
								min.toString (),
								max.toString ()
							}));
							// SPARSE_SCALE records shift 0 and scale max(|min|, |max|), so min -5
							// and max 3 store 0 and 5.
							if (browserContext.getLaunchPoint ().equals (LaunchPoint.ACTIVITY_GUIDE))
							{
								m_vName.add (att);
								m_vShift.add (new Double (0));
								m_vScale.add (new Double (Math.max (Math.abs (min.doubleValue ()), Math.abs (max.doubleValue ()))));
							}
						}
						break;
						default:
						// Any other scheme type copies the column unchanged, without the leading
						// indent the formats above use.
						queryResults.append (MessageFormat.format ("\"{0}\"", new String[]
						{
							att
						}));
						break;
					}
					selectList.append (queryResults.toString ());
				}
				else
				{
					// Ensure something is selected in output
					String quotedName = "\"" + att + "\"";
					selectList.append ("  " + quotedName);
				}
			}
		}
		// Construct DDL queries
		m_queryResults.setLength (0);
		StringBuffer viewResults;
		StringBuffer commentResults;
		// The preview SELECT reads the selected schema and table directly, with the same list the
		// view uses.
		Object[] objs =
		{
			selectList.toString (),
			m_dataState.getSelectedSchemaName (),
			m_dataState.getSelectedTableName ()
		};
		m_queryResults.append (MessageFormat.format (selectFormat, objs));
		// The view is created in the connected user's schema, whatever schema it reads from.
		// Quotes are trimmed from the view name because the format adds its own.
		Object[] viewObjs =
		{
			DM4JConnectionManager.getUser (),
			DM4JStringUtils.trimDoubleQuotes (m_nameState.getViewName ()),
			selectList.toString (),
			m_dataState.getSelectedSchemaName (),
			m_dataState.getSelectedTableName ()
		};
		viewResults = new StringBuffer (MessageFormat.format (createViewFormat,
		viewObjs));
		// construct comment results
		Object[] commentObjs =
		{
			DM4JConnectionManager.getUser (),
			DM4JStringUtils.trimDoubleQuotes (m_nameState.getViewName ()),
			TransformsDirector.getReplacedString(m_nameState.getViewComment(), "'", "''")
		};
		// Single quotes in the comment text were doubled above; MessageFormat turns the pattern's
		// paired quotes into the delimiters of the SQL literal.
		commentResults = new StringBuffer (MessageFormat.format (commentFormat, commentObjs));

		// Complex attributes that no row selected still get a view and comment, built with a
		// default scheme.
		Hashtable ht2DCaseAtts = dataSource.getUnusedComplexAttributes ();
		if (ht2DCaseAtts != null)
		{
			Enumeration eAtts2D = ht2DCaseAtts.keys ();
			while (eAtts2D.hasMoreElements ())
			{
				NormalizeScheme scheme = new NormalizeScheme ();
				htComplexAtts.put ((String)eAtts2D.nextElement (), scheme);
			}
		}
		int nAdditionalStatements = 0;
		nAdditionalStatements = (htComplexAtts == null) ? 0 : htComplexAtts.size ();
		int nMultPass = 2;
		// Two statements for the main view, plus two per complex attribute: three complex
		// attributes give an array of 8.
		int nResizeFactor = nMultPass*nAdditionalStatements;
		nMultPass += nResizeFactor;
		StringBuffer[] ddlStatements = new StringBuffer[nMultPass]; // 1 view 1 comment, plus a view and a comment per complex attribute
		ddlStatements[0] = viewResults;
		ddlStatements[1] = commentResults;
		if (nMultPass > 2)
		{
			Enumeration eAtts = htComplexAtts.keys ();
			// i is advanced inside the body, twice per attribute, so the view and comment for one
			// attribute sit side by side.
			for (int i=2; eAtts.hasMoreElements ();)
			{
				StringBuffer newViewResults = new StringBuffer ();
				StringBuffer tmpResults = new StringBuffer (100);
				String attOrig = (String)eAtts.nextElement ();
				NormalizeScheme scheme = (NormalizeScheme) htComplexAtts.get (attOrig);
				// Attributes from the row loop are found by row. Attributes that came only from
				// the unused complex table have no row (-1) and take their complex name from that
				// table.
				int nRow = dataSource.getAttributeRow (attOrig);
				String complexAtt = null;
				if (nRow != -1)
				complexAtt = dataSource.getComplexAttribute(nRow);
				else
				complexAtt = (String) ht2DCaseAtts.get(attOrig);
				// Statistics were keyed by the input structure's data location, while the
				// expression uses the output structure's value column and the view is written to
				// the output location.
				TXColumn txCol = cdsSampledIn.getTXColumn(complexAtt);
				TXColumn txColOutput = cdsSampledOut.getTXColumn(complexAtt);
				String att = txColOutput.getValueColumn();
				String shortNameNow = att;
				if (att.length () > 29)
				shortNameNow = att.substring (0, 28);

				if (scheme != null)
				{
					// The distinct values of the complex attribute become the names in the
					// normalization vectors, one entry per value, all with the same shift and
					// scale.
					Vector listOfDistinctAtt = dataSource.getDistinctValues(complexAtt);
					switch (scheme.getType ())
					{
						case NormalizeScheme.EXP1:
						tmpResults.append (MessageFormat.format (
						expFormat, new String[]
						{
							att
						}));
						break;
						case NormalizeScheme.LN1:
						tmpResults.append (MessageFormat.format (lnShiftFormat, new String[]
						{
							att,
							scheme.getArg1 () + ""
						}));
						break;
						case NormalizeScheme.LN2:
						tmpResults.append (MessageFormat.format (lnRangeFormat, new String[]
						{
							att,
							scheme.getArg1 () + "",
							scheme.getArg2 () + ""
						}));
						break;
						case NormalizeScheme.LOG:
						tmpResults.append (MessageFormat.format (log10Format, new String[]
						{
							att,
							scheme.getArg1 () + ""
						}));
						break;
						case NormalizeScheme.SQRT:
						tmpResults.append (MessageFormat.format (sqrtFormat, new String[]
						{
							att
						}));
						break;
						case NormalizeScheme.EXP2:
						{
							// Complex keys are the input data location followed by the quoted
							// alias, as stored by get2DNumericStats.
							Double avg = (Double)stats.get (txCol.getDataLocation () + "\"" + DM4JStringUtils.trimDoubleQuotes (shortNameNow) + "A" + "\"");
							tmpResults.append (MessageFormat.format (expInverseFormat, new String[]
							{
								att,
								avg.toString ()
							}));
						}
						break;
						case NormalizeScheme.MEAN:
						{
							Double var = (Double)stats.get (txCol.getDataLocation () + "\"" + DM4JStringUtils.trimDoubleQuotes (shortNameNow) + "V" + "\"");
							if (var.doubleValue () == 0)
							tmpResults.append (MessageFormat.format (
							passThroughFormat, new String[]
							{
								scheme.getArg2 () + ""
							}));
							else
							{
								Double avg = (Double)stats.get (txCol.getDataLocation () + "\"" + DM4JStringUtils.trimDoubleQuotes (shortNameNow) + "A" + "\"");
								tmpResults.append (MessageFormat.format (sqrtScaleFormat, new String[]
								{
									att,
									scheme.getArg1 () + "",
									scheme.getArg2 () + "",
									var.toString (),
									avg.toString ()
								}));
							}
						}
						break;
						case NormalizeScheme.SCALE:
						{
							Double min = (Double)stats.get (txCol.getDataLocation () + "\"" + DM4JStringUtils.trimDoubleQuotes (shortNameNow) + "N" + "\"");
							Double max = (Double)stats.get (txCol.getDataLocation () + "\"" + DM4JStringUtils.trimDoubleQuotes (shortNameNow) + "X" + "\"");
							if (min.compareTo (max) == 0)
							tmpResults.append (MessageFormat.format (constantAliasFormat, new String[]
							{
								scheme.getArg2 () + "",
								att
							}));
							else
							tmpResults.append (MessageFormat.format (clampScaleFormat, new String[]
							{
								att,
								scheme.getArg1 () + "",
								scheme.getArg2 () + "",
								min.toString (),
								max.toString ()
							}));
							if (browserContext.getLaunchPoint ().equals (LaunchPoint.ACTIVITY_GUIDE) && listOfDistinctAtt != null)
							{
								for (int ii=0; ii<listOfDistinctAtt.size (); ii++)
								{
									m_vName.add (listOfDistinctAtt.elementAt (ii));
									m_vShift.add (min);
									m_vScale.add (new Double (max.doubleValue () - min.doubleValue ()));
								}
							}
						}
						break;
						case NormalizeScheme.ZSCORE:
						{
							Double var = (Double)stats.get (txCol.getDataLocation () + "\"" + DM4JStringUtils.trimDoubleQuotes (shortNameNow) + "V" + "\"");
							// Zero variance yields a bare 1 with no alias in this pass.
							if (var.doubleValue () == 0)
							{
								// print a 1
								Object[] arg =
								{
									"1"
								};
								tmpResults.append (MessageFormat.format (oneFormat, arg));
							}
							else
							{
								Double avg = (Double)stats.get (txCol.getDataLocation () + "\"" + DM4JStringUtils.trimDoubleQuotes (shortNameNow) + "A" + "\"");
								tmpResults.append (MessageFormat.format (standardizeFormat, new String[]
								{
									att,
									avg.toString (),
									var.toString ()
								}));
								if (browserContext.getLaunchPoint ().equals (LaunchPoint.ACTIVITY_GUIDE) && listOfDistinctAtt != null)
								{
									for (int j=0; j<listOfDistinctAtt.size (); j++)
									{
										m_vName.add (listOfDistinctAtt.elementAt (j));
										m_vShift.add (avg);
										m_vScale.add (new Double (Math.sqrt (var.doubleValue ())));
									}
								}
							}
						}
						break;
						case NormalizeScheme.SPARSE_SCALE:
						{
							Double min = (Double)stats.get (txCol.getDataLocation () + "\"" + DM4JStringUtils.trimDoubleQuotes (shortNameNow) + "N" + "\"");
							Double max = (Double)stats.get (txCol.getDataLocation () + "\"" + DM4JStringUtils.trimDoubleQuotes (shortNameNow) + "X" + "\"");
							if (Math.max (Math.abs (min.doubleValue ()), Math.abs (max.doubleValue ())) == 0)
							{
								Object[] arg =
								{
									att
								};
								tmpResults.append (MessageFormat.format (quotedColumnFormat, arg));
							}
							else
							tmpResults.append (MessageFormat.format (truncScaleFormat,
							new String[]
							{
								att,
								min.toString (),
								max.toString ()
							}));
							if (browserContext.getLaunchPoint ().equals (LaunchPoint.ACTIVITY_GUIDE) && listOfDistinctAtt != null)
							{
								for (int j=0; j<listOfDistinctAtt.size (); j++)
								{
									m_vName.add (listOfDistinctAtt.elementAt (j));
									m_vShift.add (new Double (0));
									m_vScale.add (new Double (Math.max (Math.abs (min.doubleValue ()), Math.abs (max.doubleValue ()))));
								}
							}
						}
						break;
						default:
						tmpResults.append (MessageFormat.format ("\"{0}\"", new String[]
						{
							att
						}));
						break;
					}
					newViewResults.append (tmpResults.toString ());
				}
				else
				{
					// Ensure something is selected in output
					String attOrig2 = "\"" + att + "\"";
					newViewResults.append ("  " + attOrig2);
				}
				// Each complex view copies the case-id and name columns unchanged, then selects
				// the transformed value column, from the input data location.
				ddlStatements[i++] = new StringBuffer (MessageFormat.format (createViewNoSchemaFormat,
				new String[]
				{
					txColOutput.getDataLocation (),
					"\"" + DM4JStringUtils.trimDoubleQuotes (txCol.getTxColumnCaseId ()) + "\"",
					"\"" + DM4JStringUtils.trimDoubleQuotes (txCol.getNameColumn ()) + "\"",
					newViewResults.toString (),
					txCol.getDataLocation()
				}));
				// The comment text comes from a resource template filled with the input's schema
				// and table names.
				String comment = ResourceUtilities.getstateExceptionMessage(
											"NORMALIZE_COMMENT_TEMPLATE", new String[]{txCol.getTxSchemaName(), txCol.getTxTableName()});
				ddlStatements[i++] = new StringBuffer (MessageFormat.format (commentNoSchemaFormat, new String[]{txColOutput.getDataLocation(), comment}));
			}
		}
		Vector stmtVector = new Vector ();
		for (int i=0; i<ddlStatements.length; i++)
		{
			stmtVector.addElement (ddlStatements[i]);
		}
		// the view over the sampled input is executed but not shown
		m_origQueryResults.setLength(0);
		StringBuffer sampledOut = null;
		// The sampled view uses the same select list and is created in the sampled input's case
		// schema, not the user's schema.
		if (cdsSampledIn != null)
		{
			Object[] objsSampled =
			{
				selectList.toString (),
				cdsSampledIn.getCaseSchema(),
				cdsSampledIn.getCaseTable()
			};

			m_origQueryResults.append (MessageFormat.format (selectFormat, objsSampled));
			Object[] viewObjsSampled =
			{
				cdsSampledIn.getCaseSchema(),
				DM4JStringUtils.trimDoubleQuotes (m_nameState.getSampledViewName()),
				selectList.toString (),
				cdsSampledIn.getCaseSchema(),
				cdsSampledIn.getCaseTable()
			};
			sampledOut = new StringBuffer (MessageFormat.format (createViewFormat, viewObjsSampled));
		}

		// The visible array is taken before the sampled view is appended, so that view runs with
		// the others but is not shown. When present it is the last element of
		// m_stmtComponentArray.
		m_stmtVisibleComponentArray = (StringBuffer[]) stmtVector.toArray(new StringBuffer[stmtVector.size()]);
		if (sampledOut != null)
		stmtVector.add (sampledOut);
		m_stmtComponentArray = (StringBuffer[]) stmtVector.toArray(new StringBuffer[stmtVector.size()]);
		// Registers the view name with the current user as its schema.
		getWizardState ().setNewTranformName (DM4JConnectionManager.getUser (), m_nameState.getViewName (), true);
	}

	/**
	 * After the DDL has run, and only for the activity-guide launch point, writes the recorded
	 * shifts and scales to a normalization table and attaches it to the activity's normalize step.
	 * It then publishes the sampled and original output structures to the wizard state.
	 */
	public void executeHiddenSQLStatements () throws Exception
	{
		WizardState wizardState = getWizardState ();
		BrowserContext browserContext = wizardState.getBrowserContext ();
		if (browserContext.getLaunchPoint ().equals (LaunchPoint.ACTIVITY_GUIDE))
		{
			if (0 != m_vName.size ())
			{
				// The table is written only when the vectors are non-empty and of equal length;
				// otherwise that step is skipped, but the outputs below are still published.
				if ((m_vName.size () == m_vShift.size ()) && (m_vName.size () == m_vScale.size ()))
				{
					NormalizeDataSource ds = m_dataState.getModel ();
					ds.createNormalizationTable (m_vName, m_vShift, m_vScale);
					browserContext.getActivity ().findNormalizeStep ().setNormalizationTable (new Table (ds.getUserScemaName (), ds.getNormalizationTableName ()));
				}
			}
			NormalizeDataSource ds = m_dataState.getModel ();
			((TransformWizardState)wizardState).setOutputSampledDataDescriptor (ds.getSampledOutputCDS ());
			((TransformWizardState)wizardState).setOutputDataDescriptor (ds.getOutputOriginalCDS());
			// In debug mode the lineage of both output structures is printed.
			if (DiscretizeDataSource.isDebug ())
			{
				ActivityUtils.printOutoutLineage (ds.getSampledOutputCDS (), ds.getOutputOriginalCDS());
			}
		}
	}

  /**
   * Constructs the SQL statements required based on the
   * parameters specified by the user in the wizard steps.
   *
   * @exception Exception if an unexpected error occurs
   */
	public void constructTrans () throws Exception
	{
		String commentFormat = "COMMENT ON TABLE \"{0}\".\"{1}\" IS ''{2}''";
		// Name/value view: the case-id and attribute-name columns are copied, and the value column
		// is replaced by {4}, the CASE expression.
		String createViewFormat = "CREATE VIEW \"{0}\".\"{1}\" \nAS \nSELECT \n  \"{2}\", \n  \"{3}\", \n  {4} \nFROM \"{5}\".\"{6}\"";
		String selectFormat = "SELECT \n  \"{0}\", \n  \"{1}\", \n  {2} \nFROM \"{3}\".\"{4}\"";
		// One CASE level: its WHEN lines, then an ELSE that is either the raw value column or the
		// next nested CASE.
		String caseFormat = "CASE \n{0} \n    ELSE \n    {1} \n  END";
		// Each WHEN tests the attribute-name column {0} against literal {1} and transforms the
		// value column {2}; the paired quotes become the literal's delimiters.
		String whenExpFormat = "    WHEN \"{0}\" = ''{1}'' THEN EXP(\"{2}\")";
		String whenLnShiftFormat = "    WHEN \"{0}\" = ''{1}'' THEN LN(\"{2}\" + {3})";
		String whenLnRangeFormat = "    WHEN \"{0}\" = ''{1}'' THEN LN((\"{2}\" - {3}) / ({4} - \"{2}\"))";
		String whenLog10Format = "    WHEN \"{0}\" = ''{1}'' THEN LOG(10, \"{2}\" + {3})";
		String whenSqrtFormat = "    WHEN \"{0}\" = ''{1}'' THEN SQRT(\"{2}\")";
		String whenExpInverseFormat = "    WHEN \"{0}\" = ''{1}'' THEN (1 / EXP({3} - \"{2}\"))";
		String whenSqrtScaleFormat = "    WHEN \"{0}\" = ''{1}'' THEN (SQRT({3} / {5}) * (\"{2}\" + ({4} - {6})))";
		String whenConstantFormat = "    WHEN \"{0}\" = ''{1}'' THEN {2}";
		String whenClampFormat = "    WHEN \"{0}\" = ''{1}'' THEN (ROUND((\"{2}\" - {5}) / ({6} - {5}),15) * ({4} - {3}) + {3})";
		String whenConstantEqualFormat = "    WHEN \"{0}\" = ''{1}'' THEN {2}";
		String whenSignFormat = "    WHEN \"{0}\" = ''{1}'' THEN (\"{2}\" / GREATEST(ABS({3}), ABS({4})))";
		String whenQuotedFormat = "    WHEN \"{0}\" = ''{1}'' THEN \"{2}\"";
		String whenStandardizeFormat = "    WHEN \"{0}\" = ''{1}'' THEN ((\"{2}\" - {3}) / SQRT({4}))";
		String whenConstantOneFormat = "    WHEN \"{0}\" = ''{1}'' THEN {2}";
		StringBuffer params = new StringBuffer (100);
		NormalizeDataSource dataSource = m_dataState.getModel ();
		String caseColumn = null;
		String valColumn = null;
		StringBuffer viewResults = null;
		StringBuffer commentResults = null;
		// caseColumn is the sequence-id mapping and valColumn the attribute-name mapping;
		// valueColumn holds the numbers being transformed.
		caseColumn = m_dataState.getSequenceIDMapping ();
		valColumn = m_dataState.getAttributeNameMapping ();
		String valueColumn = m_dataState.getValueMapping ();
		// Fetched once before the loop. An attribute whose scheme needs statistics but which has
		// no rows in the table has no keys here.
		HashMap stats = getTxnNumericStats ();
		StringBuffer catParams = null;
		int nRows = dataSource.getRowCount ();
		catParams = new StringBuffer ();
		ArrayList condStmts = new ArrayList ();
		NormalizeScheme scheme = null;
		// conditions are split into nested CASE expressions of limited size
		int MAX_NUMBER_CONDITIONS = 128;
		// Counts WHEN lines in the current block, starting at 1. Once it reaches
		// MAX_NUMBER_CONDITIONS - 1, that is after 126 lines, the block is closed and a new one
		// begins.
		int currNumConds = 1;
		for (int i=0; i<nRows; i++)
		{
			scheme = (NormalizeScheme)dataSource.getData (NormalizeDataSource.ATTRIBUTE_META_IDX, i);
			String attName = (String)dataSource.getData (NormalizeDataSource.ATTRIBUTE_NAME_IDX, i);
			String shortName = attName;
			// The raw name is cut to match the keys built by getTxnNumericStats.
			if (attName.length () > 29)
			shortName = attName.substring (0, 28);
			// attribute names appear as string literals in the WHEN conditions
			String att = TransformsDirector.getReplacedString (attName, "'", "''");
			if (scheme != null)
			{
				params.setLength (0);
				switch (scheme.getType ())
				{
					case NormalizeScheme.EXP1:
					params.append (MessageFormat.format (whenExpFormat, new String[]
					{
						valColumn,
						att,
						valueColumn
					}));
					currNumConds += 1;
					break;
					case NormalizeScheme.LN1:
					params.append (MessageFormat.format (whenLnShiftFormat, new String[]
					{
						valColumn,
						att,
						valueColumn,
						scheme.getArg1 () + ""
					}));
					currNumConds += 1;
					break;
					case NormalizeScheme.LN2:
					params.append (MessageFormat.format (whenLnRangeFormat, new String[]
					{
						valColumn,
						att,
						valueColumn,
						scheme.getArg1 () + "",
						scheme.getArg2 () + ""
					}));
					currNumConds += 1;
					break;
					case NormalizeScheme.LOG:
					params.append (MessageFormat.format (whenLog10Format, new String[]
					{
						valColumn,
						att,
						valueColumn,
						scheme.getArg1 () + ""
					}));
					currNumConds += 1;
					break;
					case NormalizeScheme.SQRT:
					params.append (MessageFormat.format (whenSqrtFormat, new String[]
					{
						valColumn,
						att,
						valueColumn
					}));
					currNumConds += 1;
					break;
					case NormalizeScheme.EXP2:
					{
						// Keys here are unquoted, as stored by getTxnNumericStats.
						Double avg = (Double)stats.get (shortName+"A");
						params.append (MessageFormat.format (whenExpInverseFormat,
						new String[]
						{
							valColumn,
							att,
							valueColumn,
							avg.toString ()
						}));
						currNumConds += 1;
					}
					break;
					case NormalizeScheme.MEAN:
					{
						Double var = (Double)stats.get (shortName+"V");
						// Zero variance makes the WHEN return the scheme's second argument as a
						// constant.
						if (var.doubleValue () == 0)
						params.append (MessageFormat.format (whenConstantFormat, new String[]
						{
							valColumn,
							att,
							scheme.getArg2 () + "" // alias pass-through constant
						}));
						else
						{
							Double avg = (Double)stats.get (shortName+"A");
							params.append (MessageFormat.format (whenSqrtScaleFormat, new String[]
							{
								valColumn,
								att,
								valueColumn,
								scheme.getArg1 () + "",
								scheme.getArg2 () + "",
								var.toString (),
								avg.toString ()
							}));
						}
						currNumConds += 1;
					}
					break;
					case NormalizeScheme.SCALE:
					{
						Double min = (Double)stats.get (shortName+"N");
						Double max = (Double)stats.get (shortName+"X");
						// Equal bounds return the second argument as a constant instead of
						// dividing by zero. Unlike the column form, this scaling has no
						// LEAST/GREATEST limit to [0, 1].
						if (min.compareTo (max) == 0)
						params.append (MessageFormat.format (whenConstantEqualFormat, new String[]
						{
							valColumn,
							att,
							scheme.getArg2 () + "" // alias pass-through constant
						}));
						else
						params.append (MessageFormat.format (whenClampFormat, new String[]
						{
							valColumn,
							att,
							valueColumn,
							scheme.getArg1 () + "",
							scheme.getArg2 () + "",
							min.toString (),
							max.toString ()
						}));
						currNumConds += 1;
					}
					break;
					case NormalizeScheme.ZSCORE:
					{
						Double var = (Double)stats.get (shortName+"V");
						if (var.doubleValue () == 0)
						{
							params.append (MessageFormat.format (whenConstantOneFormat, new String[]
							{
								valColumn,
								att,
								"1" // constant 1
							}));
						}
						else
						{
							Double avg = (Double)stats.get (shortName+"A");
							params.append (MessageFormat.format (whenStandardizeFormat, new String[]
							{
								valColumn,
								att,
								valueColumn,
								avg.toString (),
								var.toString ()
							}));
						}
						currNumConds += 1;
					}
					break;
					case NormalizeScheme.SPARSE_SCALE:
					{
						Double min = (Double)stats.get (shortName+"N");
						Double max = (Double)stats.get (shortName+"X");
						// Zero bounds return the value unchanged; otherwise the value is divided
						// by max(|min|, |max|) without clamping.
						if (Math.max (Math.abs (min.doubleValue ()), Math.abs (max.doubleValue ())) == 0)
						params.append (MessageFormat.format (whenQuotedFormat, new String[]
						{
							valColumn,
							att,
							valueColumn
						}));
						else
						params.append (MessageFormat.format (whenSignFormat,
						new String[]
						{
							valColumn,
							att,
							valueColumn,
							min.toString (),
							max.toString ()
						}));
						currNumConds += 1;
					}
					break;
					default:
					// Other scheme types add a quoted name to the block and do not raise the
					// condition count.
					params.append (MessageFormat.format ("\"{0}\"", new String[]
					{
						attName
					})); // pass-through (just quote the name if no function attributes)
					break;
				}
				if (catParams.length () > 0)
				catParams.append ("\n");
				catParams.append (params.toString ());
				// Flushes the block after 126 WHEN lines, so 300 WHEN lines give blocks of 126,
				// 126 and 48.
				if (currNumConds >= MAX_NUMBER_CONDITIONS-1)
				{
					condStmts.add (catParams.toString ());
					catParams.setLength (0);
					currNumConds = 1;
				}
			}
		}
		// The last, partly filled block is kept; with no scheme rows, condStmts stays empty.
		if (catParams.length () > 0)
		condStmts.add (catParams.toString ());
		catParams = new StringBuffer ();
		int caseLevels = condStmts.size ();
		if (caseLevels >0)
		{
			// Built from the innermost level out. With blocks B1 and B2, i = 2 gives CASE B2 ELSE
			// value END, and i = 1 wraps it as CASE B1 ELSE (that CASE) END, so a value whose name
			// matches no WHEN passes through unchanged.
			for (int i=caseLevels; i>0; i--)
			{
				String condComponent = (String)condStmts.get (i-1);
				if (i == caseLevels)
				{
					catParams.append (MessageFormat.format (caseFormat,
					new String[]
					{
						condComponent,
						"\"" + valueColumn + "\""
					}));
				}
				else
				{
					String[] substs =
					{
						condComponent, catParams.toString ()
					};
					catParams.setLength (0);
					catParams.append (MessageFormat.format (caseFormat, substs));
				}
			}
		}
		// The trailing quoted value column aliases the CASE, so the output column keeps the value
		// column's name; with no blocks, the select item is just that column.
		catParams.append (" " + "\"" + valueColumn + "\"");
		m_queryResults.setLength (0);
		Object[] objs =
		{
			caseColumn,
			valColumn,
			catParams.toString (),
			m_dataState.getSelectedSchemaName (),
			m_dataState.getSelectedTableName ()
		};
		m_queryResults.append (MessageFormat.format (selectFormat, objs));
		Object[] viewObjs =
		{
			DM4JConnectionManager.getUser (),
			DM4JStringUtils.trimDoubleQuotes (m_nameState.getViewName ()),
			caseColumn,
			valColumn,
			catParams.toString (),
			m_dataState.getSelectedSchemaName (),
			m_dataState.getSelectedTableName ()
		};
		// The view is created in the connected user's schema and reads from the selected schema
		// and table.
		viewResults = new StringBuffer (MessageFormat.format (createViewFormat,
		viewObjs));
		Object[] commentObjs =
		{
			DM4JConnectionManager.getUser (),
			DM4JStringUtils.trimDoubleQuotes (m_nameState.getViewName ()),
			TransformsDirector.getReplacedString (m_nameState.getViewComment (), "'", "''")
		};
		commentResults = new StringBuffer (MessageFormat.format (commentFormat,
		commentObjs));
		// Only the view and its comment are produced in this layout.
		m_stmtComponentArray = new StringBuffer[]
		{
			viewResults,
			commentResults
		};
		getWizardState ().setNewTranformName (DM4JConnectionManager.getUser (), m_nameState.getViewName (), true);
	}

  /**
   * Always null; the builders publish their statements through the component arrays instead.
   */
  public String getConstructResults () throws Exception
  {
    return null;
  }

  /**
   * Preview SELECT from the last construct run; empty before construct or after clear.
   */
  public String getConstructResultsQueryOnly () throws Exception
  {
    return m_queryResults.toString ();
  }

  /**
   * Always null; this transform produces no PL/SQL package.
   */
  public PLSQLPackage getConstructComponent () throws Exception
  {
    return null;
  }

  public ArrayList getPreviewColumns () throws Exception
  {
    return m_columns;
  }

  /**
   * Resets the text buffers only; the component arrays and the normalization vectors are kept
   * until the next construct.
   */
  public void clear () throws Exception
  {
    m_componentResults = null;
    m_queryResults.setLength (0);
    m_origQueryResults.setLength (0);
    m_results.setLength (0);
  }
}
