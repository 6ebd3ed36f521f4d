package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.datamining.data.AttributeType;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.AttributeImportanceActivity;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.RelationshipType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.odm.binning.Bin;
import oracle.dmt.odm.binning.BinningType;
import oracle.dmt.odm.binning.CategoricBin;

/**
 * Builds per-attribute statistics and discretization SQL for attributes held either in flat tables
 * or in nested (TX) structures. Numeric attributes go to the target data source, and categorical
 * ones go to its additional data source.
 */
public class CDSDataSource
{
	// SQL template for aggregating information about a complex nested numeric attribute
	private static String STATS_SQL_NUM =
		"count({0}) as N, " +
		"count(distinct {0}) as D, " +
		"count(*) as T,  " +
		"avg({0}) as Average, " +
		"MAX({0}) Max , " +
		"MIN({0}) Min, " +
		"VARIANCE({0}) as Variance";

	// SQL template for aggregating information about a complex nested categoric attribute
	private String STATS_SQL_CAT =
		"count({0}) as N, " +
		"count(distinct {0}) as D, " +
		"stats_mode({0}) as S, " +
		"count (*) as T";

	// SQL template selecting the nested rows of the sampled cases
	static String SQL_SAMPLING_VIEW_TX =
		" select tx.* from {0} tx, {1} sampled_view where sampled_view.{2} = tx.{3}";

		
	// set to true if the column names per data mining technique need to be collect
	private boolean m_collectColumnNames;

	// reference to the target data source
	private DiscretizeDataSource m_targetDataSource;

	// reference to the logical data source
	private DiscretizationLDSDataSource m_lds;

	// target column
	private String m_targetColumn;

	// caseid column
	private String m_caseidColumn;

	// text column
	private String m_textColumn;

	// collection of excluded attributes
	private Hashtable m_excludedAttributes = new Hashtable();

	// set that keeps track of sparse attributes to not be discretized
	private HashSet m_sparseAttributes = new HashSet();

	/**
	 * Constructor
	 *
	 * @param targetDataSource	the target collection to be populated
	 * @param collectColumnNames	set to to true if the column names all need to be collected
	 */
	CDSDataSource (DiscretizeDataSource targetDataSource,
				   boolean collectColumnNames)
	{
		// The logical data source is read from the target, so the target must already hold it when
		// this object is built. Otherwise initExcludedAttributes fails on a null activity.
		m_targetDataSource = targetDataSource;
		m_lds = m_targetDataSource.m_lds;
		m_collectColumnNames = collectColumnNames;

		// initialize the excluded attributes
		initExcludedAttributes();
	}

	/**
	 * Initializes collection of excluded attributes
	 */
	private void initExcludedAttributes()
	{
		// Every alias put here is skipped by both createDataFromComplexStructure and
		// createDataFrom2DSource, so none of these columns ever gets a statistics row.
		AbstractActivity activity = m_lds.getActivity();

		// The target is excluded only for activities other than attribute importance. For
		// attribute importance the target stays a mined attribute and receives statistics.
		if (false == activity instanceof AttributeImportanceActivity)
		{
			Column targetColumn = activity.getTargetColumn();

			if (targetColumn != null)
			{
				m_targetColumn = targetColumn.getAlias();
				m_excludedAttributes.put (m_targetColumn, "TARGET");
			}
		}

		// The case id column is always excluded when it is defined, whatever the activity type.
		Column caseIdColumn = activity.getCaseColumn();

		if (caseIdColumn != null)
		{
			m_caseidColumn = caseIdColumn.getAlias();
			m_excludedAttributes.put (m_caseidColumn, "CASEID");
		}

		Column textColumn = activity.getTextColumn();

		if (textColumn != null)
		{
			m_textColumn = textColumn.getAlias();
			m_excludedAttributes.put (m_textColumn, "TEXT");
		}
	}

	/**
	 * Keeps track of 'sparse attributes'
	 */
	protected void intSparseAttributes()
	{
		// extract all 2D tables
		Iterator it = m_lds.getActivity().getTables().iterator();

		// Only tables whose relationship passes isTwoDimensional are scanned, so nested attributes
		// are never recorded as sparse here.
		while (it.hasNext())
		{
			Table table = (Table) it.next();

			RelationshipType type = table.getRelationship();

			// skip nested
			if (false == isTwoDimensional (type))
				continue;

				// Lookup goes by alias, so the row found is the one registered under the alias,
				// not under the table column key.
				LinkedHashMap columns = table.getColumns();
				for (Iterator iter = columns.keySet().iterator(); iter.hasNext();)
				{
					String colName = (String) iter.next();
					Column column = (Column) columns.get (colName);
					String alias = column.getAlias();

					// check if the attribute is sparse
					int row = m_targetDataSource.getAttributeRow (alias);

					// A return value of -1 means the target source has no row for the alias, and
					// then the additional source is asked instead.
					if (row != -1)
					{
						boolean sparse = m_targetDataSource.getSparsityFlag(row);
						if (sparse)
							m_sparseAttributes.add (alias);
					}
					else
					{
						// attribute isn't in the target source, check the additional data source
						int c = m_targetDataSource.m_additionalSource.getAttributeRow (alias);
						// This assumes the additional source is not null. When it is missing, an
						// alias that is absent from the target throws here.
						if (c != -1)
						{
							boolean sparse = m_targetDataSource.m_additionalSource.getSparsityFlag (c);
							if (sparse)
								m_sparseAttributes.add (alias);
						}
					}
				}
		}
	}

	/**
	 * Checks whether the relationship describes a 2D table.
	 */
	private boolean isTwoDimensional (RelationshipType type)
	{
		// Relationship types 0 and 1 count as two-dimensional tables, and every other value is
		// treated as nested.
		if (type.equals(RelationshipType.CASE_TABLE) ||
			type.equals(RelationshipType.ONE_TO_ONE))
		{
			return true;
		}

		return false;
	}

	/**
	 * Creates CDS data structures. Extracts information about
	 * schemas and constructs the CDS structures to be used for
	 * data generation and mining.
	 */
	void createData()
		throws Exception
	{
		// extract columns from the complex data structure
		createDataFromComplexStructure();

		// initialize all the complex data structures
		initializeComplexDataStructures();

		// collect the default information
		if (true == m_targetDataSource.isDefaultProcessing())
		{
			// Default treatment runs only after both the statistics and the complex structures are
			// in place, because it reads the rows filled by those two steps.
			m_targetDataSource.performDefaultTreatment();
		}

		// collect the function specific information
		m_targetDataSource.callCreateData();
	}

	/**
	 * constructs the CDS structures to be used for data generation and mining.
	 */
	void initializeComplexDataStructures()
	{
		// The additional source shares the very same structures as the target, so a later change
		// made through either one is seen by both.
		DiscretizeDataSource additionalSource = m_targetDataSource.m_additionalSource;

		// Output structures are built only when both the sampled input and the internally sampled
		// structure exist. Otherwise the output structures are left as they were.
		if (m_targetDataSource.getSampledInputCDS() != null && m_targetDataSource.getSampledInternallySampledCDS() != null)
		{
			// set the same data structure to both input and output targets
			if (additionalSource != null)
			{
				additionalSource.setSampledInputCDS (m_targetDataSource.getSampledInputCDS());
				additionalSource.setSampledInternallySampledCDS (m_targetDataSource.getSampledInternallySampledCDS());
			}

			// if the case table was defined and sampling was performed internally
			if (null != m_targetDataSource.getSampledInternallySampledCDS().getCaseTable())
			{	// create a CDS which will handle the resulting subsampled data which was generated internally
				// The sampled output structure is derived from the sampled input and is named
				// after it with the suffix "SAMPLED_RESULT".
				m_targetDataSource.setSampledOutputCDS(ComplexDataStructure.createOutputComplexDataStructure (
														m_targetDataSource.getSampledInputCDS().getName() + "SAMPLED_RESULT",
														m_targetDataSource.getSampledInputCDS(),
														m_targetDataSource.getResultViewName()));

				// create a CDS which will handle the resulting data
				ComplexDataStructure outputCDS = null;
				// If this fails, the original output is set to null and building continues, so
				// callers must allow a null original output structure.
				try
				{
					// This reuses the case schema and case id of the sampled output, so both
					// outputs describe the same case layout.
					outputCDS = new ComplexDataStructure (
								m_targetDataSource.getOriginalInputCDS().getName() + "ORIGINAL_RESULT",
								m_targetDataSource.getOriginalResultViewName(),
								m_targetDataSource.getSampledOutputCDS().getCaseSchema(),
								m_targetDataSource.getSampledOutputCDS().getCaseId());
					// take over the columns by reference
					outputCDS.setColumnMap (m_targetDataSource.getSampledOutputCDS().getColumnMap());
				}
				catch (Exception e)
				{
					outputCDS = null;
					e.printStackTrace();
				}
				m_targetDataSource.setOriginalOutputCDS (outputCDS);
				
				// set the same to the additional target
				if (additionalSource != null)
				{
					additionalSource.setOriginalOutputCDS (outputCDS);
					// The additional source also needs the original input, because its original
					// output was derived from that input.
					additionalSource.setOriginalInputCDS (m_targetDataSource.getOriginalInputCDS());					
				}
			}
			else // no internally sampled case table
			{
				// create a new dataset from the TX
				m_targetDataSource.setSampledOutputCDS(new ComplexDataStructure (
														m_targetDataSource.getSampledInputCDS().getName() + "_RESULT", null, null, null));
				// Without a case table, the output consists only of the TX table placed at the
				// result view name.
				try
				{
					m_targetDataSource.getSampledOutputCDS().addTxDataSourceTable (m_targetDataSource.getSampledInputCDS().getTXColumn(),
																			 	 m_targetDataSource.m_resultViewName);
				}
				catch (Exception e)
				{
					// no output structure is kept when the TX table can not be added
					m_targetDataSource.setSampledOutputCDS(null);
				}
			}
			// the same output CDS is shared by additional data source
			if (additionalSource != null)
			{
				// This may pass on null when adding the TX table failed above.
				additionalSource.setSampledOutputCDS (m_targetDataSource.getSampledOutputCDS());
			}
		}
	}

	/**
	 * Creates the aggregation information for each numerical attribute in the DSN or the subdimensional structure
	 */
	void createDataFromComplexStructure()
		throws Exception
	{
		// All errors in this method are swallowed and printed only in debug mode. A failure
		// therefore leaves the rows filled only up to the point where it happened, with no
		// exception thrown to the caller.
		Connection conn = null;
		try
		{
			conn = DM4JConnectionManager.getDbConnection();

			if (m_collectColumnNames)
			{
				// Every attribute is handed over, including the excluded and non-numeric ones. The
				// filtering below affects only the statistics rows.
				m_targetDataSource.setColumns(m_lds.getAllAttributes());
			}

			// current attribute row
			int attributeIndex = 0;

			// get all attributes
			Vector list = m_lds.getAllAttributes();

			// simple and nested attributes with their rows
			Vector columns = new Vector();
			Hashtable columnIndexes = new Hashtable();
			Vector nestedColumns = new Vector();
			Hashtable nestedColumnIndexes = new Hashtable();


			// Row numbers are dense and follow the order of the list, counting only the attributes
			// that pass. For example, if the list is case id, numeric A, categoric B, numeric C,
			// then A gets row 0 and C gets row 1.
			for (int i = 0; i < list.size(); i++)
			{
				String attribute = (String)list.elementAt(i);

				// excluded (non mapped attributes), e.g.caseid and target
				if (null != m_excludedAttributes.get(attribute))
					continue;


				// A null or non-numerical attribute type skips the attribute, so categorical
				// attributes are left for createDataFrom2DSource.
				String miningType = m_lds.getMiningType (attribute);
				AttributeType attributeType = m_targetDataSource.getAttributeType (miningType);
				if (attributeType == null || false == attributeType.equals (AttributeType.numerical))
				{
					continue;
				}

				// at this point we definitely have a mining attribute (NUMERIC)
				attributeIndex++;

				// The row is added first, because every setter below writes into row
				// attributeIndex - 1 and that row must already exist.
				m_targetDataSource.addRows (attributeIndex - 1, 1);
				m_targetDataSource.setAttributeName (attributeIndex - 1, attribute);
				m_targetDataSource.setMiningType (attributeIndex - 1, miningType);
				m_targetDataSource.setData (DiscretizeDataSource.COLUMN_NAMES.DTYPE, attributeIndex - 1, m_lds.getDataType(attribute));

				// Rows start unbinned, and binning settings are applied later by default treatment
				// or by the caller.
				m_targetDataSource.setBinTypeNONE (attributeIndex - 1);
				m_targetDataSource.setNumberOfBins (attributeIndex - 1);
				m_targetDataSource.setData (DiscretizeDataSource.COLUMN_NAMES.TAILPERCENT, attributeIndex - 1, null);

				// discretization specific fields
				m_targetDataSource.setViewDefinition (attributeIndex - 1, null);
				m_targetDataSource.setDisplayNames (attributeIndex - 1, null);
				m_targetDataSource.setData (DiscretizeDataSource.COLUMN_NAMES.SKEW, attributeIndex - 1, null);
				m_targetDataSource.setData (DiscretizeDataSource.COLUMN_NAMES.KURT, attributeIndex - 1, null);

				// split into nested or simple attributes
				String txColumnName = null;
				// A non-null result names the nested column that holds this attribute. A null
				// result means the attribute is a plain column.
				txColumnName = m_lds.getComplexAttributeInfo (attribute);

				// set the internal complex attribute
				m_targetDataSource.setComplexAttribute (attributeIndex - 1, txColumnName);

				// Flat and nested attributes are routed to different queries, but the row number
				// recorded for each is the row created above.
				if (txColumnName == null)
				{
					columns.add (attribute);
					columnIndexes.put (attribute, new Integer(attributeIndex - 1));
				}
				else
				{
					nestedColumns.add (attribute);
					nestedColumnIndexes.put (attribute, new Integer(attributeIndex - 1));
				}
			}

			// process simple attributes
			m_targetDataSource.addNumericStats2D (conn, columns, columnIndexes, null);

			// process nested attributes
			addComplexStatsNum (conn, nestedColumns, nestedColumnIndexes);

			// The collections are local, so clearing them only frees them early and has no effect
			// outside this method.
			columns.clear();
			columnIndexes.clear();
			nestedColumns.clear();
			nestedColumnIndexes.clear();

		}
		catch (Exception e)
		{
			if (DiscretizeDataSource.isDebug())
			{
				e.printStackTrace();
			}
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					// Closing errors are ignored on purpose, so a close failure never hides the
					// outcome of the work above.
					conn.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * For each nested numeric attribute builds the simple SQL aggregate.
	 *
	 * @param conn
	 * @param attributes
	 * @param attributeIndexes
	 */
	void addComplexStatsNum (Connection conn, Vector attributes, Hashtable attributeIndexes)
	{
		// Add all nested statistics for the time being, add to the stats for further processing
		if (attributes == null || true == attributes.isEmpty())
		{
			// Returning early here avoids issuing any SQL when there are no nested attributes.
			return;
		}

		for (int index = 0; index < attributes.size(); ++index)
		{
			// The parallel hint names alias t1, which is the alias given to the nested data
			// location below.
			StringBuffer sql = new StringBuffer ("SELECT /*+ parallel (t1) */");

			// get the sql for the non nested attributes
			String attributeName = (String)attributes.elementAt(index);
			// This is the nested column key that the attribute was registered under.
			String txColumnName = m_lds.getComplexAttributeInfo (attributeName);

			// get the corresponding TX
			TXColumn txColumn = m_targetDataSource.getSampledInternallySampledCDS().getTXColumn(txColumnName);

			// Attributes without a TX column in the internally sampled structure are skipped
			// silently, so their rows keep the null statistics set during creation.
			if (txColumn != null)
			{
				// format the statistics query
				sql.append (MessageFormat.format (
							STATS_SQL_NUM,
							new String[]{"\"" + txColumn.getValueColumn() +"\"", String.valueOf(index)}));

				// The data location is wrapped as an inline view, so it may be either a table name
				// or a SELECT statement.
				sql.append(MessageFormat.format(" from (({0}) t1)", new String[]{txColumn.getDataLocation()}));

				Statement stmt = null;
				ResultSet rs = null;
				try
				{
					stmt = conn.createStatement();
					rs = stmt.executeQuery (sql.toString());

					// return values from a result set
					if (rs.next())
					{
						// Only the first result row is read, because the query aggregates
						// everything into one row.
						Integer row = (Integer) attributeIndexes.get (attributeName);

						// A null here means no row is known for the attribute, and then nothing is
						// written.
						if (row != null)
						{
							// set the default treatment values for the attribute row
						    int total = rs.getInt ("N");
							m_targetDataSource.setData (DiscretizeDataSource.COLUMN_NAMES.TOTAL, row, new Integer(total));
							// T counts all rows and N counts non-null values. For example, T = 200
							// and N = 150 gives a missing percent of (200-150)/200*100 = 25.0.
							// When T = 0 the division gives NaN.
							int rowCount = rs.getInt ("T");
							m_targetDataSource.setData (DiscretizeDataSource.COLUMN_NAMES.MISSING_PERCENT, row, new Double((double)(rowCount - total)/(double) rowCount*100.0));

							// Nested attributes are always flagged as sparse, without any test on
							// the data.
							boolean sparse = true;
							m_targetDataSource.setData (DiscretizeDataSource.COLUMN_NAMES.SPARSITY_FLAG, row, new Boolean (sparse));
							int numUniques = rs.getInt ("D");
							m_targetDataSource.setData (DiscretizeDataSource.COLUMN_NAMES.DISTINCT, row, new Integer(numUniques));
							// getDouble returns 0 for SQL NULL. When every value is null, the
							// average, max, min and variance are all stored as 0.0 rather than as
							// null.
							double avg = rs.getDouble("Average");
							m_targetDataSource.setData (DiscretizeDataSource.COLUMN_NAMES.AVG, row, new Double(avg));
							double max = rs.getDouble("Max");
							m_targetDataSource.setData (DiscretizeDataSource.COLUMN_NAMES.MAX, row, new Double(max));
							double min = rs.getDouble("Min");
							m_targetDataSource.setData (DiscretizeDataSource.COLUMN_NAMES.MIN, row, new Double(min));
							double var = rs.getDouble("Variance");
							m_targetDataSource.setData (DiscretizeDataSource.COLUMN_NAMES.VAR, row, new Double(var));
							// calculate the standard deviation
							double stdDeviation = Math.sqrt(var);
							m_targetDataSource.setData (DiscretizeDataSource.COLUMN_NAMES.STDDEV,row, new Double(stdDeviation));
						}
					}
				}
				catch (Exception e)
				{
					if (DiscretizeDataSource.isDebug())
					{
						e.printStackTrace();
					}
				}
				finally
				{
					// If the statement was never created, the NullPointerException thrown here is
					// swallowed by the catch block.
					try
					{
						rs.close();
						stmt.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
	}

	/**
	 * Returns the SQL query to be executed, in order to sample the data.
	 * The result may be used to define views for aggregating and
	 * to use this view as input data for all applicable models.
	 *
	 * @return DML SQL query used to sample the data for execution against the model
	 */
	String getSamplingViewDefinition()
	{
		// reuse the existing internally sampled structure
		if (false == m_targetDataSource instanceof CDSOutlierDiscretizeDataSource &&
		    m_targetDataSource.getSampledInternallySampledCDS() != null)
		{
			// Outlier data sources always rebuild the sampling view, while other data sources
			// reuse an internally sampled structure that already exists.
			return m_targetDataSource.getSampledInternallySampledCDS().getCaseTable();

		}
		else
		{
			// check if data was obtained from the model or created from sources
			// if lds, retrieve number of columns
			Vector attributes = new Vector();
			// When m_lds is null but the table columns are used instead, the call to
			// getComplexAttributeInfo below still goes through m_lds.
			if (m_lds != null)
			{
				attributes = m_lds.getAttributes (false, false);
			}
			else if (false == m_targetDataSource.m_tableColumns.isEmpty ())
				attributes = m_targetDataSource.m_tableColumns;
			else
			{
				// With no logical data source and no table columns, nothing can be sampled.
				return null;
			}

			// An empty attribute list yields null, and no internally sampled structure is created
			// in that case.
			if (attributes.isEmpty())
				return null;

			// prepare sql to select the treated attributes
			StringBuffer sql = new StringBuffer();

			// extract the flat attributes to a separate container
			Vector regular = new Vector();
			// This is created lazily, so a null value means no nested attributes were found.
			Vector nested = null;

			// sort out the attributes
			for (int index = 0; index < attributes.size(); ++index)
			{
				String attributeName = (String) attributes.elementAt(index);

				// A non-null value sends the attribute to the nested list. Only the flat
				// attributes take part in the SELECT list.
				String txColumnName = m_lds.getComplexAttributeInfo (attributeName);
				if (txColumnName != null)
				{
					if (nested == null)
						nested = new Vector();

					nested.add (attributeName);
				}
				else
					regular.add(attributeName);
			}

			//
			// process the attributes
			//
			for (int index = 0; index < regular.size(); ++index)
			{
				String attributeName = (String) regular.elementAt(index);
				// Each flat attribute is selected through its treatment expression, and the
				// expressions are separated by commas with no comma after the last one.
				String treatedAttribute = m_targetDataSource.applyTreatment (attributeName);
				sql.append (treatedAttribute);

				if (index < (regular.size() - 1))
					sql.append (",");
			}

			// A missing case table leaves both sampling views null, so the internally sampled
			// structure below gets a null case table.
			String caseTable = m_targetDataSource.getSampledInputCDS().getCaseTable();
			String samplingView = null;
			String samplingViewMasked = null;

			// the sampling views are only built when a case table is available
			if (caseTable == null || caseTable.length() == 0)
			{
			}
			else
			{
				// ORA_HASH spreads the row numbers over buckets 0 to c-1, and keeping the buckets
				// below the sample size takes about that many rows. For example, with c = 10000
				// and a sample size of 2000, buckets 0 to 1999 are kept, which is roughly 2000
				// rows. The percent sign and other special characters of MessageFormat must not
				// appear in the SQL passed in here.
				samplingView = MessageFormat.format ("(SELECT " +
									  "{0} " + "FROM (" +
									  "  WITH s AS (SELECT COUNT(*) c FROM {1}) " +
									  "  SELECT t.* " +
									  "FROM s," +
									  " (SELECT t.*, ROWNUM RNUM FROM {1} t) t" +
									  " WHERE ORA_HASH(RNUM,(s.c-1),0) < {2} " +
									  "))",
									  new String[]{ sql.toString(), m_targetDataSource.getOriginalDataLocation(),String.valueOf(m_targetDataSource.m_preferences.getSampleSize())});

				// the same but with a placeholder for the case count
				samplingViewMasked = MessageFormat.format ("(SELECT " +
									  "{0} " + "FROM (\n" +
									  "  SELECT t.* " +
									  "FROM (SELECT t.*, ROWNUM RNUM FROM {1} t) t" +
									  " WHERE ORA_HASH(RNUM,({3}-1),0) < {2} " +
									  "))",
									  new String[]{ sql.toString(), m_targetDataSource.getOriginalDataLocation(),String.valueOf(m_targetDataSource.m_preferences.getSampleSize()),"<case_count>"});
			}

			// always create a new data source
			m_targetDataSource.setSampledInternallySampledCDS (new ComplexDataStructure (m_targetDataSource.getSampledInputCDS().getName() + "_SAMPLED", samplingView,
										  m_targetDataSource.getSampledInputCDS().getCaseSchema(),
										  m_targetDataSource.getSampledInputCDS().getCaseId()));

			// The masked view is stored only when a case table existed, which is the only case
			// where it was built.
			if (samplingViewMasked != null)
				m_targetDataSource.getSampledInternallySampledCDS().setSampledCaseTable (samplingViewMasked);

			// set up the nested structure
			if (nested != null && false == nested.isEmpty())
			{
				for (int i = 0; i < nested.size(); ++i)
				{
					String attributeName = (String) nested.elementAt(i);

					// get the value column corresponding to this attribute
					String txColumnName = m_lds.getComplexAttributeInfo (attributeName);
					// Nested registration reads the TX columns from the sampled input structure,
					// not from the internally sampled one.
					TXColumn txColumn = m_targetDataSource.getSampledInputCDS().getTXColumn(txColumnName);

					// Attributes without a TX column in the sampled input are left out of the
					// internally sampled structure.
					if (txColumn != null)
					{
						// with a case table the nested rows are restricted to the sampled cases
						if (null != m_targetDataSource.getSampledInternallySampledCDS().getCaseTable())
						{
							// The nested rows are joined to the sampled case view by case id, so
							// only the sampled cases keep their nested rows.
							String query = MessageFormat.format (SQL_SAMPLING_VIEW_TX,
																 new String []{txColumn.getDataLocation(),
																				samplingView,
																				m_targetDataSource.getSampledInternallySampledCDS().getCaseId(),
																				txColumn.getTxColumnCaseId()});


							m_targetDataSource.getSampledInternallySampledCDS().addTxDataSourceView (m_targetDataSource.getSampledInputCDS().getTXColumn(txColumnName), query);
						}
						// otherwise register the nested table directly
						else
						{
							// If the table name cannot be read, the TX column is registered with a
							// null table name instead of failing.
							String tableName = null;
							try
							{
								tableName = txColumn.getTxTableName();
							}
							catch (Exception e)
							{
								tableName = null;
							}
							m_targetDataSource.getSampledInternallySampledCDS().addTxDataSourceTable (m_targetDataSource.getSampledInputCDS().getTXColumn(txColumnName), tableName);
						}
					}
				}
				// Both branches return the same case table. The nested set-up is a side effect
				// that matters only to later TX column lookups.
				return m_targetDataSource.getSampledInternallySampledCDS().getCaseTable();
			}
			else
				return m_targetDataSource.getSampledInternallySampledCDS().getCaseTable();
		}
	}

	/**
	 * Quantile binning of the given attributes.
	 *
	 * @param conn	connection
	 * @param columns	the input columns to add statistics for
	 * @param columnIndexes	the columns index
	 * @param viewDefinition	the view source
	 * @param binCount	the number of bins
	 */
	void quantileBinning2D (Connection conn,
		                    Vector columns,
		                    Hashtable columnIndexes,
		                    String viewDefinition,
		                    int binCount)
	{
		// get the stats of attributes
		m_targetDataSource.getEqualWidthStats (columns, columnIndexes, viewDefinition, binCount, false);

		// NTILE splits the non-null values into binCount groups ordered by value, and each result
		// row holds the min and max of one group. For example, values 1 to 10 with 5 groups give
		// the pairs (1,2), (3,4), (5,6), (7,8), (9,10).
		final String QUANTILE_SQL =
			"SELECT MIN(val), MAX(val) FROM " +
			"(SELECT {0} val," +
			"NTILE(TO_CHAR(ABS({1}))) OVER(ORDER BY {0} ASC) qtile " +
			"FROM {2} WHERE {0} IS NOT NULL) " +
			"GROUP BY qtile ORDER BY qtile ASC";

		// The equal-width statistics above are computed before any quantiles. Each attribute below
		// is handled on its own, so an error in one attribute does not stop the others.
		for (int i = 0; i < columns.size(); i++)
		{
			String attribute = (String) columns.elementAt(i);
			Integer attributeIndex = (Integer) columnIndexes.get(attribute);

			// if attributeIndex was not found continue
			if(null == attributeIndex)
				continue;

			String complexColumn = null;
			String name = null;
			String dataLocation = null;

			complexColumn = m_lds.getComplexAttributeInfo (attribute);

			if(complexColumn != null)
			{
				// extract the sampling complex structure
				TXColumn txColumn = m_targetDataSource.getSampledInternallySampledCDS().getTXColumn (complexColumn);

				name = txColumn.getValueColumn();
				// Outlier sources read nested values through the treated expression, so the
				// quantiles reflect the treatment that was applied.
				if (m_targetDataSource instanceof CDSOutlierDiscretizeDataSource)
				{
					dataLocation = new StringBuffer ("(").append (m_targetDataSource.applyTreatment (attribute))
										    .append (")").toString();
				}
				else
					dataLocation = txColumn.getDataLocation();
			}
			else
			{
				name = attribute;
				// A null view definition falls back to the sampled data location.
				if (viewDefinition == null)
				{
					dataLocation = m_targetDataSource.getSampledDataLocation();
				}
				else
					dataLocation = viewDefinition;
			}

			// min, max pairs of elements, used to define a the quantiles
			Vector mins = new Vector(), maxs = new Vector();

			PreparedStatement ps = null;
			ResultSet rs = null;

			try
			{
				// format the statistics query
				String sql = MessageFormat.format (QUANTILE_SQL, new Object[]{name, new Integer(binCount), dataLocation});

				int quntiles = 0;
				ps = conn.prepareStatement (sql);
				rs = ps.executeQuery();

				while (rs.next())
				{
					double min = rs.getDouble (1);
					double max = rs.getDouble (2);

					mins.add (new Double(min));
					maxs.add (new Double (max));

					quntiles++;
				}

				Vector displayNames = new Vector ();
				// When the query returns no groups, no bin bounds are set for the attribute.
				if (quntiles != 0)
				{
					// for the last bin use the max value
					mins.add (maxs.elementAt (maxs.size () - 1));
					int index = 0;

					Double[] minsArray = (Double[]) mins.toArray(new Double[mins.size()]);
					Double[] maxsArray = (Double[]) maxs.toArray (new Double[maxs.size ()]);

					// skip attributes whose quantiles collapse to a single value
					if (minsArray[0].doubleValue () == maxsArray[quntiles - 1].doubleValue ())
						continue;

					// one definition per distinct lower bound
					for (int i1 = 0; i1 <= quntiles; ++i1)
					{
						// The first test short-circuits, so index i1 + 1 is never read on the
						// final edge.
						if (i1 > quntiles - 1 || minsArray[i1].doubleValue () != minsArray[i1 + 1].doubleValue ())
							displayNames.add (new DiscretizeDataSource.QuantileDefinition (index++, minsArray[i1].doubleValue()));
					}

					// have at least two elements (consecutive)
					Vector definitions = new Vector ();
					// Bins are built from adjacent pairs of edges. For example, the edges 1, 3, 5
					// give bin 0 as [1,3] and bin 1 as [3,5], because the bin number is
					// thisDefinition's number minus 1.
					DiscretizeDataSource.QuantileDefinition lastDefinition = (DiscretizeDataSource.QuantileDefinition)displayNames.elementAt(0);
					for (int i1 = 1; i1 < displayNames.size(); ++i1)
					{
						DiscretizeDataSource.QuantileDefinition thisDefinition = (DiscretizeDataSource.QuantileDefinition)displayNames.elementAt(i1);
						// This value is never used.
						String tailPecrecent = String.valueOf(Double.MIN_VALUE);

						definitions.add (new Bin (thisDefinition.getBinNumber() - 1, lastDefinition.getMinNumber(), thisDefinition.getMinNumber()));
						lastDefinition = thisDefinition;
					}
					// The bounds are stored under the attribute's row from columnIndexes, which
					// may differ from the attribute's position in columns.
					m_targetDataSource.setBinBounds (attributeIndex, definitions);
				}
			}
			catch (Exception e)
			{
				if (DiscretizeDataSource.isDebug ())
				{
					e.printStackTrace();
				}
			}
			finally
			{
				try
				{
					if (rs != null)
						rs.close();

					if (ps != null)
						ps.close();
				}
				catch (Exception e){}
			}
		}
	}

	/**
	 * Returns minimum, maximum, average, standard deviation for the specified attribute.
	 * The information and values collected is used to define bins.
	 *
	 * @param conn	connection
	 * @param attribute	the attribute to get stats for
	 * @param sampledDataLocation	the view definition
     * @return array of doubles
	 */
	double[] getEqualWidthStats (Connection conn, String attribute, String sampledDataLocation )
	{
		// Flat attributes are handled by the target data source, and only nested attributes are
		// queried here.
		String txColumnName = m_lds.getComplexAttributeInfo (attribute);
		if (txColumnName == null)
			return m_targetDataSource.getEqualWidthStats (conn, attribute, sampledDataLocation);

		// get the corresponding TX
		TXColumn txColumn = m_targetDataSource.getSampledInternallySampledCDS().getTXColumn(txColumnName);

		Statement stmt = null;
		ResultSet rs = null;

		// format the statistics query
		String sql = MessageFormat.format (DiscretizeDataSource.STAT_SQL_EQ_WIDTH_1ST_ORDER,
										   new String[]{"\"" + txColumn.getValueColumn() +"\"",
														(sampledDataLocation == null ? txColumn.getDataLocation():sampledDataLocation)});

		// The array is indexed by the STAT_ constants. When the query returns no row, every entry
		// stays 0.
		double[] stats = new double [DiscretizeDataSource.NUMBER_STATS];
		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery (sql);

			// return values from a result set
			if (rs.next())
			{
				stats[ DiscretizeDataSource.STAT_TOTAL] = rs.getInt ("N");
				stats[ DiscretizeDataSource.STAT_AVERAGE] = rs.getDouble("Average");
				stats[ DiscretizeDataSource.STAT_MAX] = rs.getDouble("Max");
				stats[ DiscretizeDataSource.STAT_MIN] = rs.getDouble("Min");
				stats[ DiscretizeDataSource.STAT_VARIANCE] = rs.getDouble("Variance");
				// The standard deviation is derived locally from the queried variance.
				stats[ DiscretizeDataSource.STAT_STDEV] = Math.sqrt (stats[ DiscretizeDataSource.STAT_VARIANCE]);
			}
		}
		catch (Exception e)
		{
			if (DiscretizeDataSource.isDebug())
				e.printStackTrace();
			// A failed query returns null, so callers must tell a null result apart from an array
			// of zero statistics.
			stats = null;
		}
		finally
		{
			try
			{
				rs.close();
				stmt.close();
			}
			catch (Exception e)
			{
			}
		}
		return stats;
	}

	/**
	* For the specified target attribute executes the database query
	* constructed to collect histogram data of a nested attribute.
	*
    * @param conn					database connection
	* @param tableLocation			name used to map the bin bounds
	* @param attributeRow			internal index
    * @param populateAddedChart	populate the chart for additional source
	* @return histogram frequencies computed for the specified attribute
	*/
	int[] getNumericFrequency (Connection conn, String tableLocation,
							   int attributeRow, boolean populateAddedChart)
	{
		Statement stmt = null;
        ResultSet rs = null;
		// This stays null for every early exit, so a caller gets null when no histogram can be
		// built.
		int[] numericContainer = null;

		Vector frequencies = new Vector();
		Vector binCategories = new Vector ();

		int nonNulls = 0;
		int nulls = 0;

		// reset the null count
		m_targetDataSource.m_nullCount = nulls;

		try
		{
			// get the cached views
			StringBuffer sql = m_targetDataSource.getViewDefinition(attributeRow);

			// The view definition cached per attribute is preferred, and a new one is created only
			// when none is cached.
			if (sql == null)
				sql = m_targetDataSource.getSingleNumericAttributeViewDefinition (conn, attributeRow, populateAddedChart);

			// no view definition could be created
			if (sql == null)
				return numericContainer;

			// get the complex column
			String txColumnName = m_targetDataSource.getComplexAttribute (attributeRow);


			// get the value column corresponding to this attribute
			// extract the sampling complex structure
			TXColumn txColumn = m_targetDataSource.getSampledInternallySampledCDS().getTXColumn(txColumnName);

			// get the histogram sql query which returns numeric bins
			String histogrammSQL = null;
			// Two sets of templates exist. The label templates turn bin numbers into range text
			// through the decode statement built for this row.
			if (false == m_targetDataSource.isLabels())
			{
				histogrammSQL = MessageFormat.format(
												     DiscretizeDataSource.HISTOGRAM_VALUES[0],
													 new String[]{"\"" + txColumn.getValueColumn() +"\""});
			}
			else
			{	// get the decode statement for attributrow
				histogrammSQL = MessageFormat.format(
												     DiscretizeDataSource.HISTOGRAM_VALUES_LABELS[0],
													 new String[]{"\"" + txColumn.getValueColumn() +"\"",
													 prepareDecodeSatementSingleMetricsTX(attributeRow, tableLocation)});
			}
			// prepare the histogramm query followed by select from
			StringBuffer query = new StringBuffer(histogrammSQL);
			// start the view definition at its 'SELECT'
			int select_index = sql.toString().indexOf("SELECT");
			StringBuffer sql_1 = new StringBuffer(sql.substring(select_index));

			query.append(sql_1);


			if (false == m_targetDataSource.isLabels())
			{	// extract the histogram order information
				histogrammSQL = MessageFormat.format(
														     DiscretizeDataSource.HISTOGRAM_VALUES[1],
															 new String[]{"\"" + txColumn.getValueColumn() +"\""});
			}
			else
			{
				histogrammSQL = MessageFormat.format(
												     DiscretizeDataSource.HISTOGRAM_VALUES_LABELS[1],
													 new String[]{"\"" + txColumn.getValueColumn() +"\""});
			}
			query.append(histogrammSQL);

			stmt = conn.createStatement();
			rs = stmt.executeQuery (query.toString());

			String nullsLabel = null;
			int nullBin = -1;

			// The result rows are categorized by their label: a null label holds the null count, a
			// label containing ">=" marks the open-ended upper bin, and every other label is an
			// ordinary bin.
			while (rs.next())
			{
				String displayName = rs.getString ("BIN_NUMBER");
				int count = rs.getInt ("FREQUENCY");
				if (displayName != null)
				{
					// The ">=" bin is held back and appended after the loop, so it always comes
					// last whatever order the rows arrive in.
					int q = displayName.indexOf (">=");
					if (-1 != q)
					{
						nullBin = count;
						nullsLabel = displayName;
						continue;
					}

					nonNulls++;
					frequencies.add (new Integer(count));
					binCategories.add (displayName);
				}
				else
					m_targetDataSource.m_nullCount = count;
			}

			// append the open-ended upper bucket last
			if (nullBin != -1)
			{
				nonNulls++;
				frequencies.add (new Integer (nullBin));
				binCategories.add (nullsLabel);
			}
		}
		catch (Exception e)
		{
			if (DiscretizeDataSource.isDebug())
				e.printStackTrace();
		}
		finally
		{
			try
			{
				// Closing happens in a fixed order, so if rs is null, stmt is never closed.
				rs.close();
                stmt.close();
			}
			catch (Exception e)
			{
			}
			rs = null;
            stmt = null;
		}

		// populate the response, or null for some reason no data was computed
		if (frequencies == null || frequencies.isEmpty())
		{
			return numericContainer;
		}
		// nonNulls includes the open-ended bin, so it equals the number of frequencies returned.
		m_targetDataSource.setNumberOfNonNulls (attributeRow, nonNulls);
		m_targetDataSource.setBinCategories (attributeRow, binCategories);
		// if the attribute is not binned as per user settings set the number of bins and the type
		if (false == m_targetDataSource.isAttributeBinned (attributeRow))
		{
			m_targetDataSource.setNumberOfBins (attributeRow, nonNulls);
			String binType = m_targetDataSource.getBinType(attributeRow);
			m_targetDataSource.setBinType (attributeRow, binType, nonNulls);
		}

		// copy the frequencies
		numericContainer = new int[frequencies.size()];
		for (int i = 0; i < frequencies.size(); i++)
		{
			numericContainer[i] = ((Integer) frequencies.elementAt(i)).intValue();
		}
		return numericContainer;
	}

	/**
	 * Decodes the bins categories
	 *
	* @param ni					the numeric index
	* @param tableName				name of the table
	 *
	 * @return the decode statement
	 */
	private String prepareDecodeSatementSingleMetricsTX (int ni, String tableName)
	{
		// id, bin number
		DiscretizeDataSource.BinBoundMap binBoundMap = new DiscretizeDataSource.BinBoundMap (1);
		// add the metrics
		Vector bounds = m_targetDataSource.getBinBounds (ni);

		// An empty string is returned when the attribute has no bounds, so the decode arguments
		// are then empty.
		if (bounds == null || bounds.size() == 0)
			return "";

		Bin binBounds[] = (Bin[]) bounds.toArray (new Bin[bounds.size()]);
		for (int i = 0; i < binBounds.length; i++)
		{
			int abs_rand = binBounds[i].getBinNumber ();
			double lower_val = binBounds[i].getLowerBound ();
			double upper_val = binBounds[i].getUpperBound ();
			// All bounds are placed under one table key. They are then read back using the
			// upper-cased key, so this relies on the map matching keys in a case-insensitive way.
			binBoundMap.addBinBound (tableName, new DiscretizeDataSource.BinBound (abs_rand, lower_val, upper_val));
		}

		StringBuffer decodeSQL = new StringBuffer();
		BinningType binningType = m_targetDataSource.getBinningType (ni);
		// A decode argument list is built as pairs of label and bin number. For example, with 3
		// bins it yields 'label1',1, 'label2',2, 'label3',3, separated by commas and ending
		// without a comma.
		Vector binBoundVector = binBoundMap.getBinBounds (tableName.toUpperCase());
		for (int j = 0; j < binBoundVector.size(); j++)
		{
			String index = null;
			String val = null;
			String condition = null;
			DiscretizeDataSource.BinBound bb = (DiscretizeDataSource.BinBound) binBoundVector.elementAt (j);
			// Quantile labels use each bin's own lower and upper bounds, while equal-width middle
			// labels run from the previous bin's upper bound. The condition strings are computed
			// but never used in the output.
			if (binningType.equal (BinningType.QTILE))
			{
				if (j == 0)
				{
					val = " < " + DM4JNumericFormat.format (bb.m_upperBound);
					index = DiscretizeDataSource.appendSingleQuotes (val);
				}
				else
				{
					if (j == binBoundVector.size() - 1)
					{
						val = " >= " + DM4JNumericFormat.format (bb.m_lowerBound);
						index = DiscretizeDataSource.appendSingleQuotes (val);
					}
					else
					{
						val = DM4JNumericFormat.format (bb.m_lowerBound)+ " - " + DM4JNumericFormat.format (bb.m_upperBound);
						index = DiscretizeDataSource.appendSingleQuotes (val);
					}
				}
			}
			else
			{	// for simple bins
				if (j == 0)
				{
					val = " < " + DM4JNumericFormat.format (bb.m_upperBound);
					index = DiscretizeDataSource.appendSingleQuotes (val);
					condition = " < " + DM4JNumericFormat.SQLFormat (bb.m_upperBound);
				}
				else
				{
					if (j == binBoundVector.size() - 1)
					{
						val = " >= " + DM4JNumericFormat.format (bb.m_lowerBound);
						index = DiscretizeDataSource.appendSingleQuotes (val);
						condition = " >= " + DM4JNumericFormat.SQLFormat (bb.m_lowerBound);
					}
					else
					{
						DiscretizeDataSource.BinBound prvbb = (DiscretizeDataSource.BinBound) binBoundVector.elementAt (j - 1);
						val = DM4JNumericFormat.format (prvbb.m_upperBound) + " - " + DM4JNumericFormat.format (bb.m_upperBound);
						index = DiscretizeDataSource.appendSingleQuotes (val);
						condition = " <= " + DM4JNumericFormat.SQLFormat (bb.m_upperBound);
					}
				}
			}
			decodeSQL.append(index);
			decodeSQL.append(new StringBuffer().append(",").append(j+1).toString());

			if (j < binBoundVector.size() - 1)
				decodeSQL.append (",");

			decodeSQL.append ("\n");
		}

		return decodeSQL.toString();
	}

	/**
	 * Generates a SQL query for a single numeric attribute.
	 *
	 * @param attributeRow internal index
	 *
	 */
	StringBuffer getSingleNumericAttributeViewDefinition (Connection conn,
														   int attributeRow, boolean populateAddedChart)
	{
		StringBuffer sql = null;

		try
		{
			// attribute name container
			Vector attributes = new Vector();
			attributes.add (m_targetDataSource.getAttributeName (attributeRow));
			String smplTabLoc = m_targetDataSource.getSampledDataLocation();
			// create the open ended view definition for the attribute
			m_targetDataSource.createNumericOpenEndedViewDefinition (attributes, new int[] {attributeRow}, smplTabLoc, m_targetDataSource.m_userSchemaName, m_targetDataSource.m_resultViewName, populateAddedChart);
			sql = m_targetDataSource.getViewDefinition (attributeRow);
		}
		catch (Exception e)
		{
			// turn off the attribute and purge off the error
			if (DiscretizeDataSource.isDebug ())
				e.printStackTrace();

			m_targetDataSource.setViewDefinition (attributeRow, null);
		}

		return sql;
	}

	/**
	 * Builds the view definition which discretizes a nested numeric attribute
	 *
	 * @param attributeName	the attribute
	 * @param columnName	the column selected in the view
	 * @param txColumnName  the name of the complex column
	 * @param displayNames	the bin bound map
	 * @param binningTypes	the binning type per attribute
	 */
	void processNumTxSource (String attributeName,
									String columnName,
									String txColumnName,
									Object displayNames,
									Hashtable binningTypes)
		throws Exception
	{
		// Attributes that have no row in the target source are ignored without building any view.
		int index = m_targetDataSource.getAttributeRow (attributeName);
		if (index == -1)
		{
			return;
		}

		// get the corresponding TX
		TXColumn txColumnIn = m_targetDataSource.getSampledInputCDS().getTXColumn (txColumnName);
		// Both the input and output TX columns must exist. The view reads from the input and is
		// created at the output location.
		if (txColumnIn == null)
			return;

		TXColumn txColumnOut = m_targetDataSource.getSampledOutputCDS().getTXColumn (txColumnName);
		if (txColumnOut == null)
			return;

		DiscretizeDataSource.BinBoundMap displays = (DiscretizeDataSource.BinBoundMap) displayNames;

		StringBuffer sql = null;

		String name = txColumnIn.getNameColumn();
		String idColumn = txColumnIn.getTxColumnCaseId();

		// The name column is included only when it exists, and the id column is always included.
		// Either one is double-quoted unless it already is.
		sql = new StringBuffer ("CREATE VIEW " +
						txColumnOut.getDataLocation() +
						" AS SELECT " + (name == null ? "" : (DM4JStringUtils.isDoubleQuotedString(name) ? name:DM4JStringUtils.addDoubleQuotes(name)) + ",")+
						(DM4JStringUtils.isDoubleQuotedString(idColumn) ? idColumn:DM4JStringUtils.addDoubleQuotes(idColumn)) + "," + "\n");

		// always handle double quoted columns
		String column = "\"" + columnName + "\"";
		String quotedAttribute = "\"" + attributeName + "\"";

		// get the binning type
		BinningType type = (BinningType)binningTypes.get(attributeName);

		// With no bin bounds the raw column is selected. With exactly one bin, every non-null
		// value maps to 1 and is labelled as not null.
		if (displays.isEmpty(quotedAttribute))
		{
			sql.append(column);
		}
		// if there is only one bin defined prepare the +/- decoding
		else if (displays.size(quotedAttribute) == 1)
		{
			sql.append("( CASE ");
			sql.append("WHEN ");
			sql.append(column);
			sql.append(" is not null then 1 end) ");
			sql.append(column);

			// prepare a user friendly label for the not null values
			String label = ResourceUtilities.getUILabel ("HISTOGRAM_NOT_NULL");
			Hashtable dispLabels = new Hashtable();
			dispLabels.put (DiscretizeDataSource.appendSingleQuotes ("1"), label);
			m_targetDataSource.setMapCategorytoRange (m_targetDataSource.getAttributeRow (attributeName), dispLabels);
		}
		else if (type.equal (BinningType.QTILE))
		{
			// Numeric TX columns get numbered categories, and non-numeric ones get range labels as
			// categories.
			if (txColumnIn.isNumeric())
				prepareQtileDefinition (sql, displays, column, attributeName);
			else
				prepareQtileDefinitionLabels (sql, displays, column, attributeName);
		}
		else
		{
			if (txColumnIn.isNumeric())
			{
				prepareEqWidthDefinition (sql, displays, column, attributeName);
			}
			else
				prepareEqWidthDefinitionLabels (sql, displays, column, attributeName);
		}

		sql.append("\n");
		sql.append(new StringBuffer().append(" FROM ").append(txColumnIn.getDataLocation()).toString());

		// cache the SQL queries per attribute
		m_targetDataSource.setViewDefinition (index, sql);

		txColumnOut.setSqlQuery (sql);
	}

	/**
	 * Computes skew and kurtosis of the distribution.
	 */
	void getEqualWidth2ndorderStats (Connection conn,
											int row,
											double[] EqualWidthStats,
											String attr, String viewDefinition)
	{
		String txColumnName = m_targetDataSource.getComplexAttribute (row);
		// get the corresponding TX
		TXColumn txColumn = m_targetDataSource.getSampledInternallySampledCDS().getTXColumn(txColumnName);

		// Total and standard deviation already stored on the row are reused. They are queried
		// again only when one of them is missing.
		Integer total = (Integer) m_targetDataSource.getData (DiscretizeDataSource.COLUMN_NAMES.TOTAL, row);
		Double sdeviation = (Double) m_targetDataSource.getData (DiscretizeDataSource.COLUMN_NAMES.STDDEV, row);
		if (total == null || sdeviation == null)
		{
			// This overwrites only the total, standard deviation and variance of the caller's
			// array. The average must already be filled in by the caller.
			double[] r = m_targetDataSource.getEqualWidthStdevCount (conn, "\"" + txColumn.getValueColumn() + "\"",  txColumn.getDataLocation());
			EqualWidthStats [DiscretizeDataSource.STAT_TOTAL] = r [DiscretizeDataSource.STAT_TOTAL];
			EqualWidthStats[DiscretizeDataSource.STAT_STDEV] = r[DiscretizeDataSource.STAT_STDEV];
			EqualWidthStats [DiscretizeDataSource.STAT_VARIANCE] = r [DiscretizeDataSource.STAT_VARIANCE];
			m_targetDataSource.setData (DiscretizeDataSource.COLUMN_NAMES.TOTAL, row, new Integer ((int) EqualWidthStats [DiscretizeDataSource.STAT_TOTAL]));
			m_targetDataSource.setData (DiscretizeDataSource.COLUMN_NAMES.STDDEV, row, new Double (EqualWidthStats[DiscretizeDataSource.STAT_STDEV]));
			m_targetDataSource.setData (DiscretizeDataSource.COLUMN_NAMES.VAR, row, new Double (EqualWidthStats [DiscretizeDataSource.STAT_VARIANCE]));
		}

		Statement stmt = null;
		ResultSet rs = null;

		// format the kurtosis query
		Object[] args = {String.valueOf(EqualWidthStats [DiscretizeDataSource.STAT_AVERAGE]),
						 "\"" + txColumn.getValueColumn() +"\"",
						 String.valueOf((int) EqualWidthStats [DiscretizeDataSource.STAT_TOTAL]),
						 String.valueOf(EqualWidthStats[DiscretizeDataSource.STAT_STDEV]),
						 txColumn.getDataLocation()};

		String sql = null;
		StringBuffer prepQuery = new StringBuffer();

		for (int i = 0; i < DiscretizeDataSource.STAT_SQL_EQ_WIDTH_2ND_ORDER.length; i++)
		{
			sql = MessageFormat.format (DiscretizeDataSource.STAT_SQL_EQ_WIDTH_2ND_ORDER[i], args);
			prepQuery.append (sql);
		}

		// A zero standard deviation would divide by zero in the moment formulas, so both skew and
		// kurtosis are set to 0 without querying.
		if (EqualWidthStats[DiscretizeDataSource.STAT_STDEV] != 0) // standard deviation non zero
		{
			try
			{
				stmt = conn.createStatement();
				rs = stmt.executeQuery (prepQuery.toString());

				// return values from a result set
				if (rs.next())
				{
					double skewness = rs.getDouble ("Skew");
					double kurtosis = rs.getDouble ("Kurtosis");
					m_targetDataSource.setKurtosis (row, new Double(kurtosis));
					m_targetDataSource.setSkew (row, new Double(skewness));
				}
			}
			catch (Exception e)
			{
				if (DiscretizeDataSource.isDebug())
					e.printStackTrace();
			}
			finally
			{
				try
				{
					rs.close();
					stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		else	// zero deviation: skew and kurtosis are set to zero
		{
			m_targetDataSource.setKurtosis (row, new Double (0));
			m_targetDataSource.setSkew (row, new Double (0));
		}
     }

	/**
	 * Prepares the CASE expression of equal width bins using the range labels as categories
	 *
	 * @param sql	the view definition to append to
	 * @param displays	the bin bound map
	 * @param attribute	the quoted column
	 * @param tableName	the attribute defining the bins
	 */
	void prepareEqWidthDefinitionLabels (StringBuffer sql, DiscretizeDataSource.BinBoundMap displays, String attribute, String tableName)
	{
		Hashtable categories = new Hashtable();

		sql.append("( CASE ");
		Vector vBins = displays.getBinBounds (new StringBuffer().append("\"").append(tableName).append("\"").toString());
		for (int i = 0; i < vBins.size(); i++)
		{
			String rangeString,rangeStringAlt = null;
			String categoryValue = null;

			sql.append ("WHEN ");
			DiscretizeDataSource.BinBound bb = (DiscretizeDataSource.BinBound) vBins.elementAt (i);
			//
			// build the filter and display bucket strings
			//
			if (i == 0)
			{
				// The first bin is open below and the last is open above. For example, with upper
				// bounds 10, 20, 30, the labels are ' < 10', '10 - 20' and ' >= 20', where the
				// last label takes the lower bound of the final bin.
				categoryValue = " < " + DM4JNumericFormat.format(bb.m_upperBound);
				rangeString = DiscretizeDataSource.appendSingleQuotes (" < " + DM4JNumericFormat.format(bb.m_upperBound));
				rangeStringAlt = " < " + DM4JNumericFormat.SQLFormat(bb.m_upperBound);
			}
			else
			{
				if (i == vBins.size() - 1)
				{
					categoryValue = " >= " + DM4JNumericFormat.format(bb.m_lowerBound);
					rangeString = DiscretizeDataSource.appendSingleQuotes (" >= " + DM4JNumericFormat.format(bb.m_lowerBound));
					rangeStringAlt = " >= " + DM4JNumericFormat.SQLFormat(bb.m_lowerBound);
				}
				else
				{
					DiscretizeDataSource.BinBound prv_bb = (DiscretizeDataSource.BinBound) vBins.elementAt (i - 1);
					categoryValue = DM4JNumericFormat.format(prv_bb.m_upperBound)+ " - " + DM4JNumericFormat.format(bb.m_upperBound);
					rangeString = DiscretizeDataSource.appendSingleQuotes (categoryValue);
					rangeStringAlt = " <= " + DM4JNumericFormat.SQLFormat(bb.m_upperBound);
				}
			}

			// Middle bins test only "<= upper". This works because CASE stops at the first WHEN
			// that matches, so the order of the bins must be kept.
			String modifiedSQLKey = attribute + rangeStringAlt;
			// create the sql out of key and value
			sql.append (modifiedSQLKey + " THEN " + rangeString);
			sql.append("\n");
			// push the display categories
			categories.put (rangeString, categoryValue);
		}

		// finish by introducing the ELSE category
		sql.append("else null end) " + attribute);

 		m_targetDataSource.setMapCategorytoRange (m_targetDataSource.getAttributeRow (tableName), categories);
	}

	/**
	 * Prepares the CASE expression of equal width bins using the bin numbers as categories
	 *
	 * @param sql	the view definition to append to
	 * @param displays	the bin bound map
	 * @param attribute	the quoted column
	 * @param tableName	the attribute defining the bins
	 */
	protected void prepareEqWidthDefinition (StringBuffer sql, DiscretizeDataSource.BinBoundMap displays, String attribute, String tableName)
	{
		Hashtable categories = new Hashtable();

		sql.append("( CASE ");
		Vector vBins = displays.getBinBounds (new StringBuffer().append("\"").append(tableName).append("\"").toString());
		for (int i = 0; i < vBins.size(); i++)
		{

			String rangeString,rangeStringAlt = null;
			// The categories are the bin numbers counted from 1. The map links the quoted number,
			// for example '2', to its range label.
			String categoryValue = String.valueOf(i + 1);

			sql.append ("WHEN ");
			DiscretizeDataSource.BinBound bb = (DiscretizeDataSource.BinBound) vBins.elementAt (i);
			// build the filter and display bucket strings
			if (i == 0)
			{
				rangeStringAlt = " < " + DM4JNumericFormat.SQLFormat (bb.m_upperBound);
				rangeString = " < " + DM4JNumericFormat.format(bb.m_upperBound);
			}
			else
			{
				if (i == vBins.size() - 1)
				{
					rangeStringAlt = " >= " + DM4JNumericFormat.SQLFormat (bb.m_lowerBound);
					rangeString = " >= " + DM4JNumericFormat.format(bb.m_lowerBound);

				}
				else
				{
					DiscretizeDataSource.BinBound prv_bb = (DiscretizeDataSource.BinBound) vBins.elementAt (i - 1);
					rangeString = DM4JNumericFormat.format(prv_bb.m_upperBound) + " - " + DM4JNumericFormat.format(bb.m_upperBound);
					// Middle bins here test both edges explicitly, as >= the previous upper and <
					// the current upper, so the result of each condition does not depend on the
					// order of the WHEN clauses.
					rangeStringAlt = " >= " +  DM4JNumericFormat.SQLFormat(prv_bb.m_upperBound) + " AND " + attribute + " < " + DM4JNumericFormat.SQLFormat(bb.m_upperBound);
				}
			}

			sql.append (attribute + rangeStringAlt + " THEN " + categoryValue);
			sql.append("\n");
			// push the display categories
			categories.put (DiscretizeDataSource.appendSingleQuotes(categoryValue), rangeString);
		}

		// finish by introducing the ELSE category
		sql.append("else null end) " + attribute);

		m_targetDataSource.setMapCategorytoRange (m_targetDataSource.getAttributeRow (tableName), categories);
	}

	/**
	 * Prepares the CASE expression of quantile bins using the range labels as categories
	 *
	 * @param sql	the view definition to append to
	 * @param displays	the bin bound map
	 * @param attribute	the quoted column
	 * @param tableName	the attribute defining the bins
	 */
	void prepareQtileDefinitionLabels (StringBuffer sql, DiscretizeDataSource.BinBoundMap displays, String attribute, String tableName)
	{
		Hashtable categories = new Hashtable();
		sql.append("( CASE ");
		Vector vBins = displays.getBinBounds (new StringBuffer().append("\"").append(tableName).append("\"").toString());
		for (int i = 0; i < vBins.size(); i++)
		{
			String rangeString,rangeStringAlt = null;
			String categoryValue = null;

			sql.append ("WHEN ");
			DiscretizeDataSource.BinBound bb = (DiscretizeDataSource.BinBound) vBins.elementAt (i);
			//
			// build the filter and display bucket strings
			//
			if (i == 0)
			{
				categoryValue = " < " + DM4JNumericFormat.format (bb.m_upperBound);
				rangeString = DiscretizeDataSource.appendSingleQuotes (categoryValue);
				rangeStringAlt = " < " + DM4JNumericFormat.SQLFormat(bb.m_upperBound);
			}
			else
			{
				if (i == vBins.size() - 1)
				{
					categoryValue = " >= " + DM4JNumericFormat.format (bb.m_lowerBound);
					rangeString = DiscretizeDataSource.appendSingleQuotes (categoryValue);
					rangeStringAlt = " >= " + DM4JNumericFormat.SQLFormat (bb.m_lowerBound);
				}
				else
				{
					// Quantile middle labels use the bin's own lower and upper bounds, rather than
					// the previous bin's upper bound.
					categoryValue = DM4JNumericFormat.format (bb.m_lowerBound) + " - " + DM4JNumericFormat.format(bb.m_upperBound);
					rangeString = DiscretizeDataSource.appendSingleQuotes (categoryValue);
					rangeStringAlt = " <= " + DM4JNumericFormat.SQLFormat (bb.m_upperBound);
				}
			}

			// create the sql out of key and value
			sql.append (attribute + rangeStringAlt + " THEN " + rangeString);
			sql.append("\n");
			// push the display categories
			categories.put (rangeString, categoryValue);
		}

		// finish by introducing the ELSE category
		sql.append("else null end) " + attribute);

 		m_targetDataSource.setMapCategorytoRange (m_targetDataSource.getAttributeRow (tableName), categories);

	}

	/**
	 * Prepares the CASE expression of quantile bins using the bin numbers as categories
	 *
	 * @param sql	the view definition to append to
	 * @param displays	the bin bound map
	 * @param attribute	the quoted column
	 * @param tableName	the attribute defining the bins
	 */
	protected void prepareQtileDefinition (StringBuffer sql, DiscretizeDataSource.BinBoundMap displays, String attribute, String tableName)
	{
		Hashtable categories = new Hashtable();

		sql.append("( CASE ");
		Vector vBins = displays.getBinBounds(new StringBuffer().append("\"").append(tableName).append("\"").toString());
		for (int i = 0; i < vBins.size(); i++)
		{

			String rangeString,rangeStringAlt = null;
			String categoryValue = String.valueOf(i + 1);

			sql.append ("WHEN ");
			DiscretizeDataSource.BinBound bb = (DiscretizeDataSource.BinBound) vBins.elementAt (i);
			//
			// build the filter and display bucket strings
			//
			if (i == 0)
			{
				rangeStringAlt = " < " + DM4JNumericFormat.SQLFormat (bb.m_upperBound);
				rangeString = " < " + DM4JNumericFormat.format (bb.m_upperBound);
			}
			else
			{
				if (i == vBins.size() - 1)
				{
					rangeStringAlt = " >= " + DM4JNumericFormat.SQLFormat (bb.m_lowerBound);
					rangeString = " >= " + DM4JNumericFormat.format (bb.m_lowerBound);
				}
				else
				{
					// Middle bins test only "<= upper", so this relies on the WHEN clauses keeping
					// their ascending order.
					rangeStringAlt = " <= " + DM4JNumericFormat.SQLFormat  (bb.m_upperBound);
					rangeString = DM4JNumericFormat.format (bb.m_lowerBound) + " - " + DM4JNumericFormat.format (bb.m_upperBound);
				}
			}

			sql.append (attribute + rangeStringAlt + " THEN " + categoryValue);
			sql.append("\n");
			// push the display categories
			categories.put (DiscretizeDataSource.appendSingleQuotes (categoryValue), rangeString);
		}

		// finish the CASE expression
		sql.append(" end) " + attribute);

		m_targetDataSource.setMapCategorytoRange (m_targetDataSource.getAttributeRow (tableName), categories);
	}

	/**
	 * Collects the statistics of all categorical columns into the additional data source
	 */
	void createDataFrom2DSource()
		throws Exception
	{
		Connection conn = null;

		// extract additional data source
		CategoricDiscretizeDataSource additionalSource = (CategoricDiscretizeDataSource) m_targetDataSource.m_additionalSource;

		if (additionalSource == null)
			return;

		try
		{
			conn = DM4JConnectionManager.getDbConnection();

			if (m_collectColumnNames)
			{
				// Every attribute is handed over, including the excluded and numeric ones.
				additionalSource.m_tableColumns = m_lds.getAllAttributes();
			}

			// current attribute row
			int attributeIndex = 0;

			// get all attributes
			Vector list = m_lds.getAllAttributes();

			// simple and nested attributes with their rows
			Vector columns = new Vector();
			Hashtable columnIndexes = new Hashtable();
			Vector nestedColumns = new Vector();
			Hashtable nestedColumnIndexes = new Hashtable();


			// Categorical rows are numbered from 0 independently of the numeric rows in the target
			// source.
			for (int i = 0; i < list.size(); i++)
			{
				String attribute = (String)list.elementAt(i);

				// excluded (non mapped attributes), e.g.caseid and target
				if (null != m_excludedAttributes.get(attribute))
					continue;

				String miningType = m_lds.getMiningType (attribute);
				AttributeType attributeType = m_targetDataSource.getAttributeType (miningType);
				if (attributeType == null || false == attributeType.equals (AttributeType.categorical))
				{
					continue;
				}

				// at this point we definitely have a mining attribute (CATEGORICAL)
				attributeIndex++;

				// The row is added first, because every setter below writes into row
				// attributeIndex - 1 and that row must already exist.
				additionalSource.addRows (attributeIndex - 1, 1);
				additionalSource.setAttributeName (attributeIndex - 1, attribute);

				// get the internal representation
				additionalSource.setMiningType (attributeIndex - 1, m_lds.getMiningType (attribute));

				// get the data type
				additionalSource.setDataType (attributeIndex - 1, m_lds.getDataType(attribute));

				additionalSource.setBinTypeNONE (attributeIndex - 1);
				additionalSource.setNumberOfBins (attributeIndex - 1);

				// discretization specific fields
				additionalSource.setViewDefinition (attributeIndex - 1, null);
				additionalSource.setDisplayNames (attributeIndex - 1, null);
				additionalSource.setBinBounds (attributeIndex - 1, null);

				// split into nested or simple attributes
				String txColumnName = null;
				txColumnName = m_lds.getComplexAttributeInfo (attribute);

				// set the internal complex attribute
				additionalSource.setComplexAttribute (attributeIndex - 1, txColumnName);

				if (txColumnName == null)
				{
					columns.add (attribute);
					columnIndexes.put (attribute, new Integer(attributeIndex - 1));
				}
				else
				{
					nestedColumns.add (attribute);
					nestedColumnIndexes.put (attribute, new Integer(attributeIndex - 1));
				}
			}

			additionalSource.addCategoricStats2D (conn, columns, columnIndexes, null);
			addComplexStatsCat (conn, nestedColumns, nestedColumnIndexes);

			columns.clear();
			columnIndexes.clear();
			nestedColumns.clear();
			nestedColumnIndexes.clear();

		}
		catch (Exception e)
		{
			if (DiscretizeDataSource.isDebug())
			{
				e.printStackTrace();
			}
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * For each nested categoric attribute builds the simple SQL aggregate.
	 *
	 * @param conn
	 * @param attributes
	 * @param attributeIndexes
	 */
	void addComplexStatsCat (Connection conn, Vector attributes, Hashtable attributeIndexes)
	{
		// Add all nested statistics for the time being, add to the stats for further processing
		if (attributes == null || true == attributes.isEmpty())
		{
			return;
		}

		// extract additional data source
		CategoricDiscretizeDataSource additionalSource = (CategoricDiscretizeDataSource) m_targetDataSource.m_additionalSource;

		for (int i = 0; i < attributes.size(); i++)
		{
			StringBuffer sql = new StringBuffer ("SELECT /*+ parallel (t1) */");

			// get the sql for the non nested attributes
			String attributeName = (String)attributes.elementAt(i);

			// get the complex column which acts as a pointer to the nested table
			String txColumnName = m_lds.getComplexAttributeInfo (attributeName);

			// get the value column corresponding to this attribute
			TXColumn txColumn = additionalSource.getSampledInternallySampledCDS().getTXColumn(txColumnName);
			if (txColumn != null)
			{
				// format the statistics query
				sql.append(MessageFormat.format (STATS_SQL_CAT, new String[]{"\"" + txColumn.getValueColumn() +"\"", String.valueOf(i)}));
				sql.append (MessageFormat.format(" from (({0}) t1)", new String[]{txColumn.getDataLocation()}));

				Statement stmt = null;
				ResultSet rs = null;
				try
				{
					stmt = conn.createStatement();
					rs = stmt.executeQuery (sql.toString());

					// return values from a result set
					if (rs.next())
					{
						Integer attributeRow = (Integer) attributeIndexes.get (attributeName);

						if (attributeRow != null)
						{
							// set the default treatment values for the attribute row
						    int total = rs.getInt ("N");
							additionalSource.setData (CategoricDiscretizeDataSource.COLUMN_NAMES.TOTAL, attributeRow, new Integer(total));
							int numUniques = rs.getInt ("D");
							additionalSource.setData (CategoricDiscretizeDataSource.COLUMN_NAMES.DISTINCT, attributeRow, new Integer(numUniques));
							// The mode comes from stats_mode, which gives the most frequent value.
							String mode = rs.getString ("S");
							additionalSource.setData (CategoricDiscretizeDataSource.COLUMN_NAMES.MODE, attributeRow, mode);
							// For example, T = 80 and N = 60 gives a missing percent of
							// (80-60)/80*100 = 25.0.
							int rowCount = rs.getInt ("T");
							additionalSource.setData (CategoricDiscretizeDataSource.COLUMN_NAMES.MISSING_PERCENT, attributeRow, new Double((double)(rowCount - total)/(double) rowCount*100.0));
							// Nested categorical attributes are always flagged as sparse.
							boolean sparse = true;
							additionalSource.setData (CategoricDiscretizeDataSource.COLUMN_NAMES.SPARSITY_FLAG, attributeRow, new Boolean (sparse));
						}
					}
				}
				catch (Exception e)
				{
					if (DiscretizeDataSource.isDebug())
					{
						e.printStackTrace();
					}
				}
				finally
				{
					try
					{
						rs.close();
						stmt.close();
					}
					catch (Exception e){  e.printStackTrace();}
				}
			}
		} // for each nested categorical attribute
	}

	/**
	 * Collects the top N most frequent values of each attribute as its bins
	 *
	 * @param conn	database connection
	 * @param columns	the attributes
	 * @param columnIndexes	the attribute rows
	 * @param samplingQuery	the data source, or null for the sampled data
	 */
	void getTopNStats  (Connection conn, Vector columns, Hashtable columnIndexes, String samplingQuery)
	{
		// Nothing is done when there are no columns or no additional source.
		if (columns == null || true == columns.isEmpty())
			return;

		CategoricDiscretizeDataSource additionalSource = (CategoricDiscretizeDataSource) m_targetDataSource.m_additionalSource;

		if (additionalSource == null)
			return;

		// detect the source of the data, which will be used to compute binning limits
		String dataSource = samplingQuery;

		// if no source is given use the sampled data
		if (dataSource == null)
		{
			// The sampled case table still holds the <case_count> placeholder, which is replaced
			// here with the logical data source's case count.
			if (additionalSource.m_lds != null)
			{
				int caseCount = additionalSource.m_lds.getCaseCount();
				// replace caseCount
				dataSource = DM4JStringUtils.getReplacedString(additionalSource.getSampledInternallySampledCDS().getSampledCaseTable(),
												  "<case_count>", String.valueOf(caseCount));
			}
			else
				dataSource = additionalSource.getSampledDataLocation();
		}

		for (int index = 0; index < columns.size(); ++index)
		{
			String attribute = (String) columns.elementAt(index);
			// get the attribute row
			Integer attributeRow = (Integer) columnIndexes.get(attribute);
			// if attributeIndex was not found continue
			if(null == attributeRow)
				continue;

			// Attributes whose number of bins has not been set are skipped.
			Integer topNBins = additionalSource.getNumberOfBins (attributeRow);
			if (topNBins == null)
				continue;

			// format the statistics query
			Statement stmt = null;
			ResultSet rs = null;

			// container to allocate the top N values
			Vector topNValues = new Vector();

			StringBuffer sql = null;
			String complexColumn = null;
			complexColumn = m_lds.getComplexAttributeInfo (attribute);

			try
			{
				if(complexColumn == null)
				{
					// Rows are ordered by frequency, and ties are ordered by value descending, so
					// the top N stays stable when counts are equal. Null values are removed by the
					// HAVING clause.
					sql = new StringBuffer(MessageFormat.format("SELECT * FROM (SELECT {0} FROM {1} GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC) WHERE rownum <= {2}",
														new String[]{"\"" + attribute + "\"", dataSource, String.valueOf(topNBins)}));
				}
				else
				{
					// get the value column corresponding to this attribute
					// extract the sampling complex structure
					String txvalueColumnName = additionalSource.getSampledInternallySampledCDS().getValueColumn (complexColumn);
					// get the corresponding TX
					TXColumn txColumn = additionalSource.getSampledInternallySampledCDS().getTXColumn (complexColumn);
					String txData = txColumn.getDataLocation();
					sql = new StringBuffer (MessageFormat.format("SELECT * FROM (SELECT {0} FROM {1} GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC) WHERE rownum <= {2}",
														new String[]{"\"" + txvalueColumnName + "\"", txData, String.valueOf(topNBins)}));
				}

				stmt = conn.createStatement();
				rs = stmt.executeQuery (sql.toString());

				while (rs.next())
				{
					// get the category
					Vector values = new Vector();
					String nominalValue = rs.getString (1);
					String value = null;
					try
					{
						// Single quotes are doubled so the value can later be placed inside a SQL
						// string literal.
						value = TransformsDirector.getReplacedString (nominalValue, "\'", "\'\'");
					}
					catch (Exception e)
					{
						value = nominalValue;
					}

					values.add (value);
					// Each of the top values becomes its own bin, holding just that one value.
					CategoricBin binBound = new CategoricBin (value, values);
					topNValues.add (binBound);
				}
				// An empty result stores an empty bin list.
				additionalSource.setBinBounds (attributeRow, topNValues);
			}
			catch (Exception e)
			{
				if (DiscretizeDataSource.isDebug())
				{
					e.printStackTrace();
				}
			}
			finally
			{
				try
				{
					// This throws when no statement was created, and the exception is printed, not
					// thrown further.
					rs.close();
					stmt.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Collects the top N most frequent values of a nested attribute as its bins
	 *
	 * @param conn	database connection
	 * @param attributeRow	internal index of the attribute
	 * @param topN	the number of values
	 */
	void getTopNStats (Connection conn, int attributeRow, int topN)
	{
		// extract additional data source
		CategoricDiscretizeDataSource additionalSource = (CategoricDiscretizeDataSource) m_targetDataSource.m_additionalSource;

		if (additionalSource == null)
			return;

		String txColumnName = additionalSource.getComplexAttribute (attributeRow);

		// get the value column corresponding to this attribute
		// extract the sampling complex structure
		TXColumn txColumn = additionalSource.getSampledInternallySampledCDS().getTXColumn (txColumnName);


		// format the statistics query
		StringBuffer sql = null;
		Statement stmt = null;
		ResultSet rs = null;

		// container to allocate the top N values
		Vector topNValues = new Vector();

		// The return value is discarded.
		additionalSource.getAttributeName (attributeRow);
		String value = String.valueOf(topN);

		try
		{
			sql = new StringBuffer(MessageFormat.format("SELECT * FROM (SELECT {0} FROM {1} GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC) WHERE rownum <= {2}",
											new String[]{"\"" + txColumn.getValueColumn() + "\"", txColumn.getDataLocation(), value}));

			stmt = conn.createStatement();
			rs = stmt.executeQuery (sql.toString());

			while (rs.next())
			{
				// get the category
				Vector values = new Vector();
				String nominalValue = rs.getString (1);
				String val = null;
				// escape single quotes of the value
				try
				{
					val = TransformsDirector.getReplacedString (nominalValue, "\'", "\'\'");
				}
				catch (Exception e)
				{
					val = nominalValue;
				}

				values.add (val);
				CategoricBin binBound = new CategoricBin (val, values);
				topNValues.add (binBound);
			}

			// set the bin bounds
			additionalSource.setBinBounds (attributeRow, topNValues);
		}
		catch (Exception e)
		{
			if (DiscretizeDataSource.isDebug())
			{
				e.printStackTrace();
			}
		}
		finally
		{
			try
			{
				rs.close();
				stmt.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Executes the database query constructed to collect the number of occurrences for distinct values in the data
	 *
	 * @param conn	database connection
	 * @param attributeRow	internal index of the attribute
	 *
	 * @return the frequency per bin, the last entry being the 'other' category
	 */
	int[] getCategoricAttributeFrequency (Connection conn, int attributeRow)
	{
		// extract additional data source
		CategoricDiscretizeDataSource additionalSource = (CategoricDiscretizeDataSource) m_targetDataSource.m_additionalSource;

		if (additionalSource == null)
			return null;

		String txColumnName = additionalSource.getComplexAttribute (attributeRow);

		// the values ordered in descending order by frequency
		String[] prepared_SQL = {"select {0} DISPLAY_NAME, count(*) FREQUENCY ", "from {1} group by {0} order by FREQUENCY desc"};

		// get the value column corresponding to this attribute
		// extract the sampling complex structure
		TXColumn txColumn = additionalSource.getSampledInternallySampledCDS().getTXColumn(txColumnName);


		StringBuffer sql = new StringBuffer();
		// format the statistics query
		String columnName = "\"" + txColumn.getValueColumn() +"\"";

		for (int i = 0; i < prepared_SQL.length; i++)
		{
			sql.append (MessageFormat.format (prepared_SQL[i], new String[]{columnName, txColumn.getDataLocation ()}));
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		int[] frequency = null;
		Hashtable frequencies_Hashtable = new Hashtable();

		// bins
		Vector bins = additionalSource.getBinBounds (attributeRow);
		// This assumes bin bounds were set for the row. A null list throws before any query is
		// made.
		int binVecSize = bins.size();

		// allocate one more bin for the 'other' category
		frequency = new int [binVecSize + 1];

		try
		{
			pstmt = conn.prepareStatement (sql.toString());
			rs = pstmt.executeQuery();
			int dependency_row = 0;

			while (rs.next())
			{
				// get the display name of the category
				String rawcategoryValue = rs.getString ("DISPLAY_NAME");
			    // Null categories are compared under the null label, so they count toward a bin
			    // only when a bin lists that label.
			    if (rawcategoryValue == null)
					rawcategoryValue = ResourceUtilities.getUILabel ("HISTOGRAM_NULL_VALUE");

				// get the occurrences as well
				int binValues = rs.getInt ("FREQUENCY");

				boolean isGroup = false;

				// find if the value is located in the bins
				for (int j = 0; j < binVecSize; j++)
				{
					CategoricBin binBound = (CategoricBin) bins.elementAt (j);
					Vector binBoundValues = binBound.values;

					for (int q = 0; q < binBoundValues.size(); q++)
					{
						// compareTo is case-sensitive, so a value that differs only in case falls
						// into 'other'. Bin values have their quotes doubled, so raw values that
						// contain quotes do not match them.
						if (0 == rawcategoryValue.compareTo ((String) binBoundValues.elementAt (q)))
						{
							// set the occurrence
							isGroup = true;
							frequency [j] += binValues;
							break;
						}
					}
					if (isGroup)
						break;
				}

				// insert in to the other group
				if (isGroup == false)
				{
					frequency [binVecSize] += binValues;
				}
			}

			// register the bins followed by the 'other' category
			for (int j = 0; j < binVecSize; j++)
			{
				CategoricBin binBound = (CategoricBin) bins.elementAt (j);
				frequencies_Hashtable.put (new Integer (j), binBound);
			}
			String otherLabel = ResourceUtilities.getUILabel ("HISTOGRAM_OTHER");
			Vector otherValues = additionalSource.getOther (bins, attributeRow);
			frequencies_Hashtable.put (new Integer (binVecSize), new CategoricBin (otherLabel, otherValues));
		}
		catch (Exception e)
		{
			// On failure the display map is cleared so the method returns null. The frequency
			// array may be filled only partly.
			frequencies_Hashtable.clear();
			if (DiscretizeDataSource.isDebug())
				e.printStackTrace();
		}
		finally
		{
			try
			{
				// Only the statement is closed.
				pstmt.close();
			}
			catch (Exception e)
			{
			}

			pstmt = null;
		}

		// the translation would lead to a zero length
		if (frequencies_Hashtable.isEmpty())
			return null;

		// push the display categories
		additionalSource.setDisplayNames (attributeRow, frequencies_Hashtable);

		// storage of statistics
		additionalSource.setNumberOfBins (attributeRow, binVecSize);
		additionalSource.setBinType (attributeRow, additionalSource.getBinType(attributeRow), binVecSize);

		return frequency;
	}

	/**
	 * Extracts distinct values for TX columns by executing a 'distinct' query
	 *
	 * @param conn	connection to the database
	 * @param columnName	name of the target column
	 *
	 * @return the distinct values for the specified column
	 */
	Vector get2DDistinctValues (Connection conn, String columnName)
	{
		// extract additional data source
		CategoricDiscretizeDataSource additionalSource = (CategoricDiscretizeDataSource) m_targetDataSource.m_additionalSource;

		if (additionalSource == null)
			return null;

		String complexColumn = m_lds.getComplexAttributeInfo (columnName);

		Statement stmt = null;
		ResultSet rs = null;
		// get the value column corresponding to this attribute
		// extract the sampling complex structure
		TXColumn txColumn = additionalSource.getSampledInternallySampledCDS().getTXColumn(complexColumn);


		// format the statistics query
		String sql = MessageFormat.format ("select distinct {0} from {1} where {0} is not null",
										   new String[]{"\"" + txColumn.getValueColumn() +"\"", txColumn.getDataLocation()});

		Vector res = new Vector();
		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery (sql);

			while (rs.next())
			{
				res.add (rs.getString (1));
			}
		}
		catch (Exception e)
		{
			if (DiscretizeDataSource.isDebug())
				e.printStackTrace();
		}
		finally
		{
			try
			{
				rs.close();
				stmt.close();
			}
			catch (Exception e)
			{
			}
		}

		// A failed query returns the values read so far, and possibly an empty vector, rather than
		// null.
		return res;
	}
}
