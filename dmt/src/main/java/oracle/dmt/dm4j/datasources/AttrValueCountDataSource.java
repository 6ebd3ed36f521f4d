package oracle.dmt.dm4j.datasources;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;

/**
 * The AttrValueCountDataSource class manages the data retrieved by executing
 * the following SQL query, "SELECT `attrname`, count(*), `attrvalue`*100/`totalcnt`, `samplecases`*`attrvalue`/100 FROM `schema`.`table`
 * WHERE `attrname` IS NOT NULL GROUP BY `attrname` as an example of an SQL query used to compute attribute histogram.
 */
public class AttrValueCountDataSource
	extends DBDataSource
{
	// the number of display columns in the data table
	private static final int COLUMN_COUNT = 1;

	// the column headers
	private static final String ATTR_VALUE_COUNT_COLUMN_NAME = "Attribute Value count";
	
	// index of the attribute values in m_values
	public static final int VALUE_COUNT = 0;

	// the value counts
	private ArrayList[] m_values = new ArrayList[10];

	// the table full name - schema.table
	private String m_tableFullName;

	// the attribute name
	private String m_attrName;
	
	// the total number of cases  
	private long m_totalCount;

	// the percentage of selected cases from m_totalCount
	private double m_samplePercentage;

	// the total number of cases that will appear in the histogram summary (top n cases)
	private long m_samplePercentageOfCases;

	// the attribute value is number yes or no
  private boolean m_isAttrValNumber = false;

	private String m_sequenceIdColumn;

  private String m_attrNameColumn;
	
  private String m_attrValColumn;
  
  // the DB table is transactional yes or no
  private boolean m_isTransactional = false;

  // if there is only one metric in the histogram
  private boolean m_bSingleMetric = false;

  public long getSamplePercentageOfCases ()
  {
  return m_samplePercentageOfCases;
  }

  /*
   * Use value of the more efficient query for single measure histogram
   */
  public void setSingleMetric()
  {
    m_bSingleMetric = true;
  }
	/**
	 * This constructor does the following:
	 * 
	 * <ol>
	 * <li>Builds the full name of the table.</li>
	 * <li>Creates the <code>ArrayList</code> objects that hold the histogram values.
	 * <li>
	 * </ol>
	 *  
	 * @param cntn database connection
	 * @param schema schema name 
	 * @param table table name 
	 * @param attrName attribute name 
	 * @param totalCount  the total number of cases  
	 * @param samplePercent the sample percentage (from totalCount)
	 * @param samplePercentOfCases the final total number of cases selected  
	 */
	public AttrValueCountDataSource (
		Connection cntn,
		String schema,
		String table,
		String attrName,
		long totalCount,
		double samplePercent,
		long samplePercentOfCases)
	{
		super(cntn);

		// Without a schema only the quoted table name is used.
		if (schema == null)
		{
			m_tableFullName = quoteIdentifier(table);
		}
		else
		{
			m_tableFullName =
					new StringBuffer().append(quoteIdentifier(schema))
							.append(".").append(quoteIdentifier(table)).toString();
		}
		m_attrName = attrName;
		m_totalCount = totalCount;
		m_samplePercentage = samplePercent;
		m_samplePercentageOfCases = samplePercentOfCases;

		// Ten parallel lists, one per histogram series, indexed by row; index 0 holds the
		// attribute values.
		m_values[VALUE_COUNT] = new ArrayList();
		m_values[1] = new ArrayList();
		m_values[2] = new ArrayList();
		m_values[3] = new ArrayList();
		m_values[4] = new ArrayList();
		m_values[5] = new ArrayList();
		m_values[6] = new ArrayList();
		m_values[7] = new ArrayList();
		m_values[8] = new ArrayList();
		m_values[9] = new ArrayList();
	}

  public AttrValueCountDataSource(Connection cntn, String schema,
    String table, String attrName, long totalCount, double samplePercent,
    long samplePercentOfCases, String sequenceIdColumn, String attrNameColumn, 
    String attrValColumn)
  {
    this(cntn, schema, table, attrName, totalCount, samplePercent,
      samplePercentOfCases);
    m_sequenceIdColumn = sequenceIdColumn;
    m_attrNameColumn = attrNameColumn;
    m_attrValColumn = attrValColumn;
    m_isTransactional = true;

  }
	public ArrayList[] getAttributeValueCounts ()
	{
  return m_values;
	}

	/**
	 * This method is invoked to retrieve histogram statistics from the DB table.
	 * This is also responsible for substituting the histogram query template with histogram parameters before
	 * execution of the query  and accumulation ot the values.
   * @exception SQLException if it failed to retrieve statistics data
	 *
	 * @see SQL_TEMPLATES
	 */
	protected void createData ()
    throws SQLException, Exception
	{
		Object[] params = null;
    String queryStr;
    if (m_isTransactional)
    {
      if (!m_bSingleMetric)
      {
        queryStr = SQL_TEMPLATES.QUERY_ATTRVALCOUNT_XNL_DATA;
        // The numbers are passed as strings so MessageFormat inserts them without locale grouping;
        // a total of 12345 stays 12345, not 12,345. The attribute name has its single quotes
        // doubled because the template encloses it in a string literal.
        params =
            new Object[] {
                // the attribute name is compared as a string literal
                m_attrName == null ? null : TransformsDirector.getReplacedString(m_attrName, "'", "''"),
                new StringBuffer().append("").append(m_totalCount).toString(),
                new StringBuffer().append("").append(m_samplePercentage).toString(),
                m_tableFullName,
                quoteIdentifier(m_attrNameColumn),
                quoteIdentifier(m_attrValColumn),
            };
      } else
      {
        // With a single metric the 2-D template groups directly on the value column of the whole
        // table, without filtering by attribute name.
        queryStr = SQL_TEMPLATES.QUERY_ATTRVALCOUNT_2D_DATA;
        params =
            new Object[] {
              quoteIdentifier(m_attrValColumn),
                new StringBuffer().append("").append(m_totalCount).toString(),
              new StringBuffer().append("").append(m_samplePercentage).toString(), 
                  m_tableFullName
            };
      }
    } else
    {
      queryStr = SQL_TEMPLATES.QUERY_ATTRVALCOUNT_2D_DATA;
			params =
					new Object[] { quoteIdentifier(m_attrName),
          new StringBuffer().append("").append(m_totalCount).toString(), 
          new StringBuffer().append("").append(m_samplePercentage).toString(), 
                         m_tableFullName};
		}

    // MessageFormat reads '' in a template as one literal quote, so WHERE {4}=''{0}'' puts the
    // attribute name in single quotes.
    String query = MessageFormat.format(queryStr, params);
		CallableStatement stmt = null;
		ResultSet rset = null;

		// Running total of sample sizes, capped at m_samplePercentageOfCases.
		long sums = 0;
		try {
			stmt = m_conn.prepareCall(query);
			m_statement = stmt;

			rset = stmt.executeQuery();
			boolean flag = false;
			while (rset.next()) {
				Object attrVal = rset.getObject(1);
				// Null values are kept as null entries so every list stays aligned by row; numbers
				// stay Number objects and anything else becomes a string.
				if (attrVal == null) {
					m_values[VALUE_COUNT].add(null);
				} else if (attrVal instanceof Number) {
					m_values[VALUE_COUNT].add(attrVal);
					m_isAttrValNumber = true;
				} else {
					m_values[VALUE_COUNT].add(attrVal.toString());
				}

				// query column 2 - the number of cases in sample 
				long count = rset.getLong(2);
				// wasNull refers to the getLong call just made, so a null count is stored as 0.
				m_values[1].add(false == rset.wasNull() ? new Long(count) : new Long(0));

				// query column 3 - the percentage of count out of totalCount
				double percent = false == rset.wasNull() ? rset.getDouble(3) : 0.0D;
				m_values[2].add(new Double(percent));

				// compute number of cases in sample data from number of cases for total data
				long samplesize = Math.round(count * m_samplePercentage / 100D);
				// Sample sizes add up until they pass the cap; the row that crosses it is cut to
				// the remainder and later rows get 0. With a cap of 100 and sizes 60, 50, 30 the
				// result is 60, 40, 0; a count of 250 at 20 percent gives a size of 50.
				if (flag == false) {
					sums = sums + samplesize;
					long diff = sums - m_samplePercentageOfCases;
					if (diff > 0) {
						flag = true;
						sums = m_samplePercentageOfCases;
						samplesize -= diff;
					}
				} else {
					samplesize = 0;
				}
								
				// compute the percentage from total sampled cases
				percent = 100D * (double) samplesize / (double) m_samplePercentageOfCases;
				// Percentage of the capped total; 40 of 100 gives 40.0, and a cap of 0 gives NaN
				// or Infinity because this is double division.
				m_values[3].add(new Double(percent));

				// 1 unit in m_values[4] corresponds to 1 case in sample
				m_values[4].add(new Long(samplesize));

				m_values[6].add(new Boolean(true));
			}
		
			// Lists 7, 8 and 9 receive the element references of lists 4, 3 and 5 after all rows
			// are read.
			m_values[7].addAll(m_values[4]);
			m_values[8].addAll(m_values[3]);
			m_values[9].addAll(m_values[5]);
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (rset != null) {
				rset.close();
			}
		}
	}

  /*
   * Checks if the retrieved attribute values are numbers
   * @returns True if attribute datatype is number, false if not
   */
  public boolean isAttrValNumber() 
  {
    // True once any non-null value read was a Number.
    return m_isAttrValNumber;
  }

  /**
   * Encloses a name in double quotes, doubling any double quotes it contains.
   */
  private static String quoteIdentifier(String name)
  {
    // ab"c becomes "ab""c"; null becomes "null".
    return new StringBuffer().append("\"")
        .append(String.valueOf(name).replace("\"", "\"\"")).append("\"").toString();
  }

	/**
	 * Specifies the headers in the table column
	 *
	 * @return header values
	 */
	protected ArrayOneDModel createColumns()
    throws Exception
	{
		// One column, matching the single header below.
		addColumns(0, 1);
		return new ArrayOneDModel(
			new String[] { ATTR_VALUE_COUNT_COLUMN_NAME });
	}

	/**
	 * This interface defines string templates used to create the histogram queries
	 * <br><i>Usage:</i>
	 QUERY_ATTRVALCOUNT_2D_DATA - query template for flat attributes histogram(single table)
	 QUERY_ATTRVALCOUNT_XNL_DATA - query template for nested table attributes histogram(multiple table)
	 * 
	 */
	interface SQL_TEMPLATES
	{
		/**
		 * This query is used to compute histogram summary when mapping has a single table per mining attribute
		 */
    String QUERY_ATTRVALCOUNT_2D_DATA =
      "SELECT /*+ noparallel(t)*/ {0}, count(*), " +
      "count(*)*100/{1}, {2}*count(*)/100 "       +
      "FROM {3} t " +
      "WHERE {0} IS NOT NULL " +
      "GROUP BY {0}";
		/**
		 * This query is used to compute histogram summary when mining attributes are mapped to rows in a base table
		 */
    String QUERY_ATTRVALCOUNT_XNL_DATA =
      "SELECT /*+ noparallel(t)*/ {5}, count(*), "        +
      "ROUND(count(*)*100/{1}), {2}*count(*)/100 " +
      "FROM {3} t " +
      "WHERE {4}=''{0}'' " +
      "GROUP BY {5}";
	}
}
