/*
 * Builds the SQL for the missing-values transform wizard: a CREATE VIEW that swaps NULLs for a
 * constant, mean, minimum, maximum or mode, leaves out dropped attributes and excludes cases with
 * NULLs in chosen attributes, plus COMMENT ON TABLE statements. construct reads the name, data,
 * data-usage, row-dropping and finish steps from the wizard state. It then calls construct2D, or,
 * for multi-record data that is not single-metric, constructTrans, where each row holds an
 * attribute name and a value. Both builders fill the inherited statement arrays in run order and
 * set the preview SELECT that getConstructResultsQueryOnly returns, so construct must run before
 * either is read. When launched from the activity guide, executeHiddenSQLStatements passes the
 * numeric model's output data descriptors to the wizard state.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.DiscretizationLDSDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.datasources.MissingValuesCategoricalDataSource;
import oracle.dmt.dm4j.datasources.MissingValuesDataSource;
import oracle.dmt.dm4j.datasources.TXColumn;
import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesRowDroppingState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.transformsteps.MissingValuesCategoricalStrategyPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.MissingValuesNumericalStrategyPanel;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * The step-state fields stay null until construct fetches them, and the SQL buffers stay empty
 * until a builder fills them.
 */
public class MissingValuesDirector extends TransformsDirector {
	
	/**
	 * Supplies the selected schema and table, the case-format flags and, for multi-record data,
	 * the column names that hold the sequence ID, the attribute name and the value.
	 */
	MissingValuesDataState m_dataState;
	/**
	 * Holds the numeric and categorical models, each with a drop action and a replacement choice
	 * per attribute, and the LDS source that maps attributes to complex-type tags.
	 */
	MissingValuesDataUsageState m_dataUsageState;
	/**
	 * Supplies the output view name, the sampled view name and the view comment.
	 */
	ViewNameState m_nameState;
	/**
	 * Its LDS grid has one row per attribute; a Boolean.TRUE in the INCLUDE column marks the
	 * attributes whose NULLs cause cases to be dropped.
	 */
	MissingValuesRowDroppingState m_rowDroppingState;
	FinishState m_finishState;	
	
	/**
	 * Case-identifier column used in construct2D's NOT IN row filters. When there is no sampled
	 * input it is only assigned if the lookup finds a value, so a value from an earlier call can
	 * remain.
	 */
	String m_caseID;
	
	public static String 
		OUTPUT_MISSING_VALUES_VIEW_NAME = "output_missing_values_view_name";
			
	/**
	 * m_queryResultsOrig holds the preview SELECT on the original table. m_queryResultsSampled
	 * holds the SELECT on the sampled table in construct2D and a copy of the single preview in
	 * constructTrans. m_results is only cleared here.
	 */
	private StringBuffer
		m_results = new StringBuffer(),
		m_queryResultsSampled = new StringBuffer(),
		m_queryResultsOrig = new StringBuffer();
	private TransformPLSQLPackage m_componentResults = null;
	private ArrayList m_columns = new ArrayList();
	
	/**
	 * Step states are not fetched here; construct does that on each call.
	 */
	public MissingValuesDirector(TransformWizardState wizardState) {
		super(wizardState);
	}

	/**
	 * Step states are fetched again on every call, so changes made in the wizard since the last
	 * call are picked up. Single-record data, and multi-record data with a single metric, go to
	 * construct2D; only multi-record data without a single metric goes to constructTrans.
	 */
	public void construct() throws Exception {
		m_nameState = (ViewNameState) getWizardState().getStep(StepType.NAME_STEP);
		m_dataState = (MissingValuesDataState) getWizardState().getStep(StepType.DATA_STEP);
		m_dataUsageState = 
			(MissingValuesDataUsageState) getWizardState().getStep(StepType.DATA_USAGE_STEP);
		// The row-dropping step is registered under the third setting step type.
		m_rowDroppingState = 
			(MissingValuesRowDroppingState) getWizardState().getStep(StepType.SETTING_STEP_3);
		m_finishState = (FinishState) getWizardState().getStep(StepType.FINISH_STEP);
		boolean isMultipleRecordCaseFormat = m_dataState.isMultipleRecordCaseFormat();
		boolean isSingleMetric = m_dataState.isSingleMetric();
		
		if (isMultipleRecordCaseFormat && !isSingleMetric) 
			constructTrans();
		else
			construct2D();
	}
	
	/**
	 * Gathers one select-list clause per attribute in columnClauses, then wraps them in a preview
	 * SELECT and a CREATE VIEW on the original table and, when a sampled input descriptor exists,
	 * on the sampled table as well. Attributes that map to a complex-type tag stay out of the main
	 * view; each tag gets its own view over its input data location, carrying its case-ID column.
	 * Plain attributes whose drop action is not NO are left out of the main view.
	 */
	private void construct2D() throws Exception {
		// In a MessageFormat pattern a doubled single quote yields one quote, so {2} lands inside
		// a SQL string literal; the comment text passed in must already have its own quotes
		// doubled, which the argument built further down does.
		String commentObjectTemplate = "COMMENT ON TABLE \"{0}\".\"{1}\" IS ''{2}''";
		String createviewTemplate =
			  "CREATE VIEW \"{0}\".\"{1}\" "
			+ "\nAS "
			+ "\nSELECT "
			+ "\n{2} \nFROM \"{3}\".\"{4}\"  \n  {5}";
		String selectViewTemplate =
			"SELECT \n{0} \nFROM \"{1}\".\"{2}\" \n  {3} ";
		// For column AGE with replacement 35.2 this yields DECODE ( "AGE" , NULL, 35.2 , "AGE" )
		// "AGE": NULL becomes 35.2, other values pass through, and the output keeps the column
		// name. The replacement goes in as raw SQL, so callers quote string values first.
		String columnTemplate = " DECODE ( \"{0}\" , NULL, \n{1} , \"{0}\" ) \"{0}\" ";

		// {6} is the comma after the optional name column. With name column NAME and case ID ID
		// the list reads SELECT "NAME", "ID", followed by the value expression; with no name
		// column it starts at the case ID.
		String joinViewBlockTemplate = "CREATE VIEW {0} " +
		"\n" + "AS " +
		"\n" + "SELECT {1}{6} {2},\n{3} " +
		"\n" + "FROM {4} " +
		"\n" + "{5}";
		// Keeps only cases whose ID is not among the rows that match the condition in {4}. {0} and
		// {1} both receive the case-ID column, and {2}.{3} is the table being scanned.
		String inFilterTemplate = " WHERE \n{0} NOT IN (" +
		"\n" + "SELECT " +
		"\n" + "{1} " +
		"\n" + "FROM \"{2}\".\"{3}\" " +
		"\n" + " {4} ) ";
		
		StringBuffer columnClauses = new StringBuffer();
		
		// The data-usage step must hold these subclasses; otherwise the casts throw
		// ClassCastException.
		MissingValuesDataSource numericSource = (MissingValuesDataSource) m_dataUsageState.getNumericModel();
		MissingValuesCategoricalDataSource categoricSource =
			(MissingValuesCategoricalDataSource) m_dataUsageState.getCategoricModel();
		String columnName = null, select = null;
		
		// Both descriptors can be null. A null sampled input means no sampled view is created and
		// the case ID is looked up in the database instead.
		ComplexDataStructure outCDS = categoricSource.getSampledOutputCDS();
		ComplexDataStructure inCDS = categoricSource.getSampledInputCDS();

		if (null != inCDS)
			m_caseID = inCDS.getCaseId();
		else {
			OraConnection wrapper = null;
			Connection connection = null;
			// Takes the first sequence column of the selected table as the case ID. Any failure is
			// printed and otherwise ignored. Each close sits in its own try, so a null wrapper or
			// a failed close neither skips the other close nor escapes the method.
			try {
				wrapper = (OraConnection) DM4JConnectionManager.getConnection();
				connection = wrapper.getDatabaseConnection();
				Vector idCols =
					DatabaseMetadata.getSequenceColumn(connection,
							m_dataState.getSelectedSchemaName(),
							m_dataState.getSelectedTableName());
				if ((null != idCols) && (idCols.size() > 0))
					m_caseID = idCols.get(0).toString();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					wrapper.close();
				} catch (Exception ex1) {}
				try {
					connection.close();
				} catch (Exception ex1) {}
			}
			
			// Last fallback: the name of the first numeric attribute serves as the case ID.
			if ((null == m_caseID) && (null != numericSource.getAllAttributeNames()))
				m_caseID = numericSource.getAttributeName(0);
		}
		
		// Maps attribute names to complex-type tags and lists the skipped attributes, all
		// attributes and the single-metric column names used below.
		DiscretizationLDSDataSource lds = m_dataUsageState.getLDSDataSource();

		/** Numeric Attributes **/
		Object result = null;
		String attrName = null;
		String action = null;
		String[] columnNames = numericSource.getAllAttributeNames();
		Hashtable complexAttrs = new Hashtable();
		for (int i = 0; i < columnNames.length; i++) {
			attrName = numericSource.getAttributeName(i);
			action = numericSource.getDropAttribute(i);
			// Only attributes explicitly kept (action NO) get a clause here. Other numeric
			// attributes are also skipped by the pass-through loop below, because their names
			// appear in the numeric list.
			if ((action != null) && (action.equalsIgnoreCase(MissingValuesNumericalStrategyPanel.NO))) {
				result = numericSource.getTransformation(i);

				// When several attributes share one tag, each put replaces the stored index, so
				// the last such attribute decides the replacement used in that tag's view.
				String tagName = 
					lds.getComplexAttributeInfo(attrName);
				// attribute not part of a Complex Type
				if (null == tagName) {
					// A separator goes in only when a clause already exists, so the first clause
					// has no leading comma; every later append in this method follows the same
					// rule.
					if (columnClauses.length() > 0)
						columnClauses.append(",\n");
					// The attribute name is turned into its table column name here; the output
					// keeps that column name.
					columnName = numericSource.getColumnName(attrName);
					// A String result names a strategy keyword. A Double is a user-entered
					// constant that is written with Double.toString, so 0 becomes 0.0 in the SQL.
					if (result instanceof String) {
						String resString = (String)numericSource.getTransformation(i);
						if (resString.equalsIgnoreCase(MissingValuesNumericalStrategyPanel.NONE))
							select = new StringBuffer().append("\"").append(columnName).append("\"").toString();
						else {
							select = "";
							if (resString.equalsIgnoreCase(MissingValuesNumericalStrategyPanel.MEAN))
								select = MessageFormat.format(columnTemplate, new String[] {columnName, new StringBuffer().append(numericSource.getAverage(i)).append("").toString()});
							else if (resString.equalsIgnoreCase(MissingValuesNumericalStrategyPanel.MIN))
								select = MessageFormat.format(columnTemplate, new String[] {columnName, new StringBuffer().append(numericSource.getMin(i)).append("").toString()});
							else if (resString.equalsIgnoreCase(MissingValuesNumericalStrategyPanel.MAX))
								select = MessageFormat.format(columnTemplate, new String[] {columnName, new StringBuffer().append(numericSource.getMax(i)).append("").toString()});
						}
					}
					else if (result instanceof Double) {
							String resDouble = ((Double)numericSource.getTransformation(i)).toString();
							select = MessageFormat.format(columnTemplate, new String[]{columnName, resDouble});
						
					}
					columnClauses.append(new StringBuffer().append("  ").append(select).toString());
				}
				else
					complexAttrs.put(tagName, new Integer(i));
			}
		}
		
		/** handle complex types **/
		String keyString = null;
		Integer idx = null;
		Enumeration enumElements = complexAttrs.keys();
		String outputColumn = null;
		select = null;
		// Replaces each tag's Integer index in complexAttrs with its finished select expression,
		// built on the output descriptor's value column rather than the attribute's own column.
		// The join-view code later casts these values to String. Only values of existing keys
		// change, so the key set being enumerated stays the same.
		while (enumElements.hasMoreElements()) {
			keyString = (String)enumElements.nextElement();
			idx = (Integer)complexAttrs.get(keyString);
			outputColumn = 
				outCDS.getTXColumn(keyString).getValueColumn();
			result = numericSource.getTransformation(idx);
			if (result instanceof String) {
				String resString = (String)result;
				if (resString.equalsIgnoreCase(MissingValuesNumericalStrategyPanel.NONE))
					select = new StringBuffer().append("\"").append(outputColumn).append("\"").toString();
				else {
					select = "";
					if (resString.equalsIgnoreCase(MissingValuesNumericalStrategyPanel.MEAN))
						select = MessageFormat.format(columnTemplate, new String[] {outputColumn,
								new StringBuffer().append(numericSource.getAverage(idx.intValue())).append("").toString()});
					else if (resString.equalsIgnoreCase(MissingValuesNumericalStrategyPanel.MIN))
						select = MessageFormat.format(columnTemplate, new String[] 
								  {outputColumn, new StringBuffer().append(numericSource.getMin(idx.intValue())).append("").toString()});
					else if (resString.equalsIgnoreCase(MissingValuesNumericalStrategyPanel.MAX))
						select = MessageFormat.format(columnTemplate, new String[] 
								{outputColumn, new StringBuffer().append(numericSource.getMax(idx.intValue())).append("").toString()});
				}
			}
			else if (result instanceof Double) {
					String resDouble = ((Double)result).toString();
					select = MessageFormat.format(columnTemplate, new String[] {outputColumn, resDouble});
			}
			complexAttrs.put(keyString, select);			
		}
		
		/** categorical attributes  **/
		Hashtable catComplexAttrs = new Hashtable();
		columnNames = categoricSource.getAllAttributeNames();
		String resString = null;
		// Handles categorical attributes the same way as the numeric ones, but always with a
		// String transformation.
		for (int i = 0; i < columnNames.length; i++) {
			action = categoricSource.getDropAttribute(i);
			if ((null != action) && (action.equalsIgnoreCase(MissingValuesCategoricalStrategyPanel.NO))) {
				attrName = categoricSource.getAttributeName(i);
				resString = categoricSource.getTransformation(i);

				String tagName = 
					lds.getComplexAttributeInfo(attrName);
				// attribute not part of a Complex Type
				if (null == tagName) {
					if (columnClauses.length() > 0)
						columnClauses.append(",\n");
					columnName = categoricSource.getColumnName(attrName);
					if (resString.equalsIgnoreCase(MissingValuesCategoricalStrategyPanel.NONE))
						select = new StringBuffer().append("\"").append(columnName).append("\"").toString();
					else {
						select = "";
						String dataType = categoricSource.getDataType(i);
						String tempTrans = "";
						// MODE is resolved to the model's actual mode value; any other string
						// except NONE is itself the replacement value.
						if (resString.equalsIgnoreCase(MissingValuesCategoricalStrategyPanel.MODE))
							resString = categoricSource.getMode(i);
						// Only character and date types are turned into quoted literals, with
						// inner quotes doubled: a VARCHAR2 mode of O'Neil becomes 'O''Neil'. Other
						// data types, such as numeric codes, are inserted as raw SQL.
						if ((dataType.equalsIgnoreCase("VARCHAR2")) ||
							(dataType.equalsIgnoreCase("CHAR")) ||
							(dataType.equalsIgnoreCase("DATE")))

							resString = new StringBuffer().append("'").append(escapeQuotes(resString)).append("'").toString();
						select = MessageFormat.format(columnTemplate, new String[]{columnName, resString});
					}	
					columnClauses.append(new StringBuffer().append("  ").append(select).toString());
				}
				else
					catComplexAttrs.put(tagName, new Integer(i));
			}
		}

		/** handle  categorical complex types **/
		idx = null;
		String miningType = null;
		Object resObject = null;
		enumElements = catComplexAttrs.keys();
		// Fills catComplexAttrs like the numeric complex loop above, but quotes the replacement
		// according to the mining type being categorical rather than according to the data type.
		while (enumElements.hasMoreElements()) {
			keyString = (String)enumElements.nextElement();
			idx = (Integer)catComplexAttrs.get(keyString);
			outputColumn = 
				outCDS.getTXColumn(keyString).getValueColumn();
			resString = categoricSource.getTransformation(idx);
			select = null;

			if (resString.equalsIgnoreCase(MissingValuesCategoricalStrategyPanel.NONE))
				select = new StringBuffer().append("\"").append(outputColumn).append("\"").toString();
			else {
				if (resString.equalsIgnoreCase(MissingValuesCategoricalStrategyPanel.MODE))
					resString = categoricSource.getMode(idx.intValue());

				miningType = categoricSource.getMiningType(idx);
				if (miningType.equalsIgnoreCase("categorical"))
					resString = new StringBuffer().append("'").append(escapeQuotes(resString)).append("'").toString();
				select = MessageFormat.format(columnTemplate, new String[] {outputColumn, resString});
			}
			catComplexAttrs.put(keyString, select);
		}
		
		// Skipped attributes pass into the view unchanged, quoted by their attribute name.
		Vector skipped = lds.getSkippedAttributes();
		for (int i = 0; i < skipped.size(); i++) {
			if (columnClauses.length() > 0)
				columnClauses.append(",\n");
			String attrname = (String)skipped.get(i);
			String attrQuoted= new StringBuffer().append("\"").append(attrname).append("\"").toString();			
			columnClauses.append(new StringBuffer().append("  ").append(attrQuoted).toString());
		}
		
		// Single-metric data read from the table itself also needs the attribute-name and
		// sequence-ID columns in the view.
		if ((lds.isSingleMetric()) && (null == inCDS)) {
			columnClauses.append(",");
			columnClauses.append(new StringBuffer().append("\"").append(lds.getAttributeColumnName()).append("\"").toString());
			columnClauses.append(",");
			columnClauses.append(new StringBuffer().append("\"").append(lds.getSeqIdName()).append("\"").toString());
		}

		/* Gather all attributes that did not have user specified actions */
		Vector allAttrs = lds.getAllAttributes();		
		String[] allDiscrete = numericSource.getAllAttributeNames();
		String[] allCategoric = categoricSource.getAllAttributeNames();
		skipped = lds.getSkippedAttributes();
		Hashtable complexTypeWithoutUserActions = new Hashtable();
		// Passes through unchanged any plain attribute that is in neither model and not skipped;
		// names are compared ignoring case. Complex tags with no entry in either map get a view
		// that just copies their value column.
		for (int i = 0; i < allAttrs.size(); i++) {
			boolean gotAction = false;
			String nameColumn = (String)allAttrs.get(i);
			String tagName = 
				lds.getComplexAttributeInfo(nameColumn);
			// attribute not part of a Complex Type
			if (null == tagName) {
				if (!gotAction) {
					for (int j = 0; j < allDiscrete.length; j++)
						if (nameColumn.equalsIgnoreCase(allDiscrete[j])){
							gotAction = true;
							break;
						}
				}
				if (!gotAction) {
					for (int j = 0; j < allCategoric.length; j++)
						if (nameColumn.equalsIgnoreCase(allCategoric[j])){
							gotAction = true;
							break;
						}	
				}
				if (!gotAction) {
					for (int j = 0; j < skipped.size(); j++)
						if (nameColumn.equalsIgnoreCase((String)skipped.get(j)))
							gotAction = true;
				}
				if(!gotAction) {
					if (columnClauses.length() > 0)
						columnClauses.append(",\n");
					String attrQuoted= new StringBuffer().append("\"").append(nameColumn).append("\"").toString();
					columnClauses.append(new StringBuffer().append("  ").append(attrQuoted).toString());
				}
			}
			else {
				// A tag is only given a pass-through view when neither the numeric nor the
				// categorical map already builds one, so no tag gets two views.
				if ((null == complexAttrs.get(tagName)) && (null == catComplexAttrs.get(tagName))) {
					outputColumn =
						outCDS.getTXColumn(tagName).getValueColumn();					
					complexTypeWithoutUserActions.put(tagName, new StringBuffer().append("\"").append(outputColumn).append("\"").toString());
				}
			}
		}
		
		/** (Row Dropping Step) Filters apply to both Regular and Complex Attributes **/
		String rowAttrInfo = null;
		Hashtable complexAttrFilterClauses = new Hashtable();
		StringBuffer rowFilterClauses = new StringBuffer();
		Boolean removeRow = Boolean.FALSE;
		Object removeRowObj = null;
		// getData must not return null, since equals is called on the value.
		int numRows = m_rowDroppingState.getLDSDataSource().getRowCount();
		for(int i=0; i<numRows; i++){
			removeRowObj =
				m_rowDroppingState.getLDSDataSource().getData(LDSDataSource.INCLUDE,i);
			String nameColumn =
				m_rowDroppingState.getLDSDataSource().getAttributeName(i);
			String tagName = 
				lds.getComplexAttributeInfo(nameColumn);
			// attribute part of a Complex Type
			if (null != tagName) {
				StringBuffer attrFilter = new StringBuffer();
				if (removeRowObj.equals(Boolean.TRUE)) {
					outputColumn =
						outCDS.getTXColumn(tagName).getValueColumn();
					// Each complex tag gets at most one filter, stored under the tag, and a later
					// marked attribute with the same tag replaces it. The filter is applied
					// directly to that tag's view instead of going through the case-ID subquery.
					attrFilter.append(" WHERE ");
					String quotedCol = new StringBuffer().append("\"").append(outputColumn).append("\"").toString();
					String isNullClause = new StringBuffer().append(quotedCol).append(" IS NOT NULL ").toString();
					attrFilter.append(new StringBuffer().append("  ").append(isNullClause).toString());
					complexAttrFilterClauses.put(tagName, attrFilter.toString());
				}	
			}
			else {
				// Plain attributes collect "col IS NULL" clauses joined by OR, and these feed the
				// NOT IN subquery. This excludes the cases where any of the selected columns is
				// NULL.
				if (removeRowObj.equals(Boolean.TRUE)){
					if (rowFilterClauses.length() > 0)
						rowFilterClauses.append(" OR ");
					else
						rowFilterClauses.append(" WHERE ");
					String quotedColName = new StringBuffer().append("\"")
					.append(m_rowDroppingState.getLDSDataSource().getColumnName(nameColumn)).append("\"").toString();					
					String nullClause = new StringBuffer().append(quotedColName).append(" IS NULL ").toString();
					rowFilterClauses.append(new StringBuffer().append("  ").append(nullClause).toString());
				}	
			}		
		}

		StringBuffer rowFilterClausesInSamp = new StringBuffer();
		StringBuffer rowFilterClausesInOrig = new StringBuffer();
		outputColumn = null;
		// With no attribute marked, both filter buffers stay empty and the views keep all rows.
		if (rowFilterClauses.length() > 0) {
			// The sampled filter scans the sampled case table. The case ID is passed through
			// addDoubleQuotes unless isDoubleQuotedString reports it is already quoted.
			if (null != inCDS) {
				outputColumn = inCDS.getCaseSchema();
				rowFilterClausesInSamp.append(MessageFormat.format(inFilterTemplate, 
						new String[]{DM4JStringUtils.isDoubleQuotedString(m_caseID) ? m_caseID: DM4JStringUtils.addDoubleQuotes(m_caseID), 
						DM4JStringUtils.isDoubleQuotedString(m_caseID) ? m_caseID : DM4JStringUtils.addDoubleQuotes(m_caseID),
						outputColumn, inCDS.getCaseTable(), rowFilterClauses.toString()}));
			}
			// Example: case ID CUST_ID, table S.T and AGE marked give WHERE "CUST_ID" NOT IN (
			// SELECT "CUST_ID" FROM "S"."T" WHERE "AGE" IS NULL ), which drops each case whose AGE
			// is NULL.
			rowFilterClausesInOrig.append(MessageFormat.format(inFilterTemplate,
					new String[]{DM4JStringUtils.isDoubleQuotedString(m_caseID) ? m_caseID : DM4JStringUtils.addDoubleQuotes(m_caseID), 
					DM4JStringUtils.isDoubleQuotedString(m_caseID) ? m_caseID : DM4JStringUtils.addDoubleQuotes(m_caseID),
					m_dataState.getSelectedSchemaName(), 
					m_dataState.getSelectedTableName(), rowFilterClauses.toString()}));
		}
		
		// Buffers are emptied before appending, so repeated construct calls do not pile up
		// queries.
		m_queryResultsOrig.setLength(0);
		String[] args = {columnClauses.toString(), m_dataState.getSelectedSchemaName(),
		        m_dataState.getSelectedTableName(), rowFilterClausesInOrig.toString()};		
		m_queryResultsOrig.append(MessageFormat.format(selectViewTemplate, args));
		
		// The view goes into the current user's schema. trimDoubleQuotes is applied to the name
		// because the template already wraps {1} in double quotes.
		args = new String[]{DM4JConnectionManager.getUser(), DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName()),
		        columnClauses.toString(), m_dataState.getSelectedSchemaName(), 
		        m_dataState.getSelectedTableName(), rowFilterClausesInOrig.toString()};		
		StringBuffer resultOrig = new StringBuffer(MessageFormat.format(createviewTemplate, args));
		
		m_queryResultsSampled.setLength(0);
		StringBuffer resultSampled = null; // not creating a sampled view if input data was not sampled
		
		// displayed SQL queries on the non-complex columns
		if (null != inCDS) {
			args = new String[] {columnClauses.toString(), 
					inCDS.getCaseSchema(), inCDS.getCaseTable(),
					rowFilterClausesInSamp.toString()};
			m_queryResultsSampled.append(MessageFormat.format(selectViewTemplate, args));
			args = new String[]{inCDS.getCaseSchema(), 
					DM4JStringUtils.trimDoubleQuotes(m_nameState.getSampledViewName()), columnClauses.toString(), 
					inCDS.getCaseSchema(), inCDS.getCaseTable(), 
					rowFilterClausesInSamp.toString()};
			
			resultSampled = new StringBuffer(MessageFormat.format(createviewTemplate, args));
		}

		// Single quotes in the user's comment are doubled so that the comment stays one SQL string
		// literal.
		args	= new String[] {DM4JConnectionManager.getUser(), DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName()),
				 TransformsDirector.getReplacedString(m_nameState.getViewComment(), "\'", "\'\'")};
		StringBuffer resultBuffer = new StringBuffer(MessageFormat.format(commentObjectTemplate, args));
		
		// Run order matters: each CREATE VIEW comes before the COMMENT ON TABLE that refers to it,
		// and the main view comes before the complex-type views.
		Vector hiddenQueryVector = new Vector();
		hiddenQueryVector.add(resultOrig);
		hiddenQueryVector.add(resultBuffer);

		// Precondition: whenever an output descriptor exists the sampled input descriptor must
		// exist too, because inCDS.getTXColumn is called below without a null check.
		if (outCDS != null) {
			if (false == complexAttrs.isEmpty()) {
				
				enumElements = complexAttrs.keys();
				TXColumn inputCDS = null;
				String nameColumn = null;
				TXColumn complexTypeColumn = null;
				while(enumElements.hasMoreElements()){
					keyString = (String)enumElements.nextElement();
					complexTypeColumn = outCDS.getTXColumn(keyString);
					inputCDS = 
						inCDS.getTXColumn(keyString);
					select =
						(String)complexAttrs.get(keyString);
					rowAttrInfo =
						(String)complexAttrFilterClauses.get(keyString);
					nameColumn =
						inputCDS.getNameColumn();
					// The tag's case-ID column links each row of the complex-type view back to its
					// case.
					String txCaseIDColumn = inputCDS.getTxColumnCaseId();
					args = new String[]{complexTypeColumn.getDataLocation(), 
							((null != nameColumn) ? 
							(DM4JStringUtils.isDoubleQuotedString(nameColumn)) ? nameColumn : DM4JStringUtils.addDoubleQuotes(nameColumn) : ""),
							DM4JStringUtils.isDoubleQuotedString(txCaseIDColumn) ? txCaseIDColumn :DM4JStringUtils.addDoubleQuotes(txCaseIDColumn)
							, select,
							inputCDS.getDataLocation(), ((rowAttrInfo != null)? rowAttrInfo : ""),
							((null != nameColumn)? "," : "")};
					resultBuffer = new StringBuffer(MessageFormat.format(joinViewBlockTemplate, args));
					// Each comment names the input data location and the main view so that the
					// complex-type view can be traced to its case table.
					String commentstring = "COMMENT ON TABLE " + complexTypeColumn.getDataLocation() +
						" IS ' Transformation of table " +
						inputCDS.getDataLocation() +
						" associated with the case table \"" + DM4JConnectionManager.getUser() + "\"." + m_nameState.getViewName() + "'";
					StringBuffer createCommentBuffer = new StringBuffer(commentstring);
					hiddenQueryVector.add(resultBuffer);
					hiddenQueryVector.add(createCommentBuffer);
				}
			}
			/** categorical complex type view joins ***/
			if (false == catComplexAttrs.isEmpty()) {
				
				enumElements = catComplexAttrs.keys();
				TXColumn inputCDS = null;
				TXColumn complexTypeColumn = null;
				while(enumElements.hasMoreElements()){
					keyString = (String)enumElements.nextElement();
					complexTypeColumn = outCDS.getTXColumn(keyString);
					inputCDS = 
						inCDS.getTXColumn(keyString);
					select =
						(String)catComplexAttrs.get(keyString);
					rowAttrInfo =
						(String)complexAttrFilterClauses.get(keyString);
					String nameColumn =
						inputCDS.getNameColumn();
					String txCaseIDColumn = inputCDS.getTxColumnCaseId();
					args = new String[]{complexTypeColumn.getDataLocation(), 
							DM4JStringUtils.isDoubleQuotedString(nameColumn) ? nameColumn : DM4JStringUtils.addDoubleQuotes(nameColumn),
							DM4JStringUtils.isDoubleQuotedString(txCaseIDColumn) ? txCaseIDColumn :DM4JStringUtils.addDoubleQuotes(txCaseIDColumn),
							select,
							inputCDS.getDataLocation(), ((rowAttrInfo != null)? rowAttrInfo : ""),
							((null != nameColumn)? "," : "")};
					resultBuffer =
						new StringBuffer(MessageFormat.format(joinViewBlockTemplate, args));
					String commentstring = "COMMENT ON TABLE " + complexTypeColumn.getDataLocation() +
						" IS ' Transformation of table " +
						inputCDS.getDataLocation() +
						" associated with the case table \"" + DM4JConnectionManager.getUser() + "\"." + m_nameState.getViewName() + "'";
					StringBuffer createCommentBuffer = new StringBuffer(commentstring);				
					hiddenQueryVector.add(resultBuffer);
					hiddenQueryVector.add(createCommentBuffer);
				}
			}
			/** view joins for complex types without user actions ***/
			if (false == complexTypeWithoutUserActions.isEmpty()) {
				
				enumElements = complexTypeWithoutUserActions.keys();
				TXColumn inputCDS = null;
				TXColumn complexTypeColumn = null;
				while(enumElements.hasMoreElements()){
					keyString = (String)enumElements.nextElement();
					complexTypeColumn = outCDS.getTXColumn(keyString);
					inputCDS = 
						inCDS.getTXColumn(keyString);
					select =
						(String)complexTypeWithoutUserActions.get(keyString);
					rowAttrInfo =
						(String)complexAttrFilterClauses.get(keyString);
					String nameColumn =
						inputCDS.getNameColumn();
					String txCaseIDColumn = inputCDS.getTxColumnCaseId();
					args = new String[]{complexTypeColumn.getDataLocation(), 
							DM4JStringUtils.isDoubleQuotedString(nameColumn) ? nameColumn : DM4JStringUtils.addDoubleQuotes(nameColumn),
							DM4JStringUtils.isDoubleQuotedString(txCaseIDColumn) ? txCaseIDColumn :DM4JStringUtils.addDoubleQuotes(txCaseIDColumn),
							select,
							inputCDS.getDataLocation(), ((rowAttrInfo != null)? rowAttrInfo : ""),
							((null != nameColumn)? "," : "")};
					resultBuffer =
						new StringBuffer(MessageFormat.format(joinViewBlockTemplate, args));
					String commentstring = "COMMENT ON TABLE " + complexTypeColumn.getDataLocation() +
						" IS ' Transformation of table " +
						inputCDS.getDataLocation() +
						" associated with the case table \"" + DM4JConnectionManager.getUser() + "\"." + m_nameState.getViewName() + "'";
					StringBuffer createCommentBuffer = new StringBuffer(commentstring);
					hiddenQueryVector.add(resultBuffer);
					hiddenQueryVector.add(createCommentBuffer);
				}
			}			
		}	
		// The visible array is taken before the sampled view is added, so the sampled CREATE VIEW
		// is only in m_stmtComponentArray, as its last entry.
		m_stmtVisibleComponentArray = (StringBuffer[])hiddenQueryVector.toArray(new StringBuffer[hiddenQueryVector.size()]);
		if (null != resultSampled)
			hiddenQueryVector.add(resultSampled);
		m_stmtComponentArray = (StringBuffer[])hiddenQueryVector.toArray(new StringBuffer[hiddenQueryVector.size()]);
		
		// Registers the current user and the view name as the wizard's new transform.
		getWizardState().setNewTranformName(DM4JConnectionManager.getUser(), m_nameState.getViewName(), true);
	}
	
	
	/**
	 * Builds one view over a multi-record table in which each row is a sequence ID, an attribute
	 * name and a value. Dropped attributes become name != filters, replacements become a CASE on
	 * the attribute-name column, and row dropping becomes a join with the set of sequences that
	 * have no NULL on the marked attributes.
	 */
	private void constructTrans() throws Exception {
		String commentObjectTemplate = "COMMENT ON TABLE \"{0}\".\"{1}\" IS ''{2}''";
		// A aliases the source table; {7} adds the filtering inline view B and its join condition,
		// and {8} adds the attribute filters, starting with AND or WHERE.
		String createviewTemplate = "CREATE VIEW " +
								  "\"{0}\".\"{1}\" " +
								  "\nAS " +
								  "\nSELECT " +
								  "\n  A.\"{2}\", " +
								  "\n  \"{3}\", " +
								  "\n  {4} " +
								  "\nFROM \"{5}\".\"{6}\" A " +
								  "\n{7} {8}";

		String dropViewTemplate = "DROP VIEW \"{0}\".\"{1}\"";	

		String selectViewTemplate = "SELECT " +
									"\n  A.\"{0}\", " +
									"\n  \"{1}\", " +
									"\n  {2} " +
									"\nFROM \"{3}\".\"{4}\" A " +
									"\n{5} {6}";			
		
		// The inline view B lists the sequence IDs that have no row matching {3}; joining A to B
		// on the sequence ID keeps only the rows of those sequences.
		String inFilterTemplate = ",(SELECT " +
								  "\n  DISTINCT \"{0}\" " +
								  "\n FROM \"{1}\".\"{2}\" " +
								  "\nWHERE \"{0}\" NOT IN (" +
								  "\nSELECT  \"{0}\" FROM \"{1}\".\"{2}\" " +
								  "\n {3})) B " +
								  "\nWHERE A.\"{0}\" = B.\"{0}\"";
		
		// Switches on the attribute-name column, and the result is named after the value column so
		// the view's columns keep their names.
		String caseTemplate = "( CASE \"{0}\" " +
							  "\n  {1} " +
							  "\n  END ) \"{2}\"";					
							
		
		// Example: attribute AGE, value column VALUE and mean 35.2 give WHEN 'AGE' THEN CASE WHEN
		// "VALUE" IS NULL THEN 35.2 ELSE "VALUE" END.
		String whenTemplate = "\n    WHEN ''{0}'' THEN CASE WHEN \"{1}\" IS NULL THEN " +
							  "\n{2} ELSE \"{1}\" END";
									
		// caseLength counts WHEN branches in the current CASE block; numCases counts the nested
		// blocks opened, and each needs its own END later.
		int caseLength = 0;
		int numCases = 0;
		StringBuffer caseBuffer = new StringBuffer();		
		StringBuffer WhereBuffer = new StringBuffer();
		StringBuffer InBuffer = new StringBuffer();		
		StringBuffer resultBuffer = new StringBuffer(100);
		
		MissingValuesDataSource numericSource = (MissingValuesDataSource) m_dataUsageState.getNumericModel();
		MissingValuesCategoricalDataSource categoricSource =
			(MissingValuesCategoricalDataSource) m_dataUsageState.getCategoricModel();
		String columnName = null; String select = null;
		String rowAttrInfo = null;
		
		/** Numeric Attributes **/
		Object result = null;
		String attrName = null;
		String action = null;
		// Column names of the source table that hold the sequence ID, the attribute name and the
		// value.
		String sequenceIDMapping = m_dataState.getSequenceIDMapping();
		String attributeNameMapping = m_dataState.getAttributeNameMapping();
		String valueMapping = m_dataState.getValueMapping();
		String resString = null;
		
		String[] columnNames = numericSource.getAllAttributeNames();
		for (int i = 0; i < columnNames.length; i++) {
			// A dropped attribute removes its rows: AGE and INCOME give "NAME" != 'AGE' AND "NAME"
			// != 'INCOME', with the attribute name escaped because it sits inside a literal.
			if (MissingValuesNumericalStrategyPanel.YES.equalsIgnoreCase(numericSource.getDropAttribute(i))){
				if (WhereBuffer.length() > 0)
					WhereBuffer.append("AND");
				else
					WhereBuffer.append("");
				attrName = numericSource.getAttributeName(i);
				columnName = 
					new StringBuffer()
				.append("\"").append(attributeNameMapping).append("\" != '")
				.append(escapeQuotes(attrName)).append("' ").toString();	
				WhereBuffer.append(new StringBuffer().append("  ").append(columnName).toString());
			}
			else if (MissingValuesNumericalStrategyPanel.NO.equalsIgnoreCase(numericSource.getDropAttribute(i))) {
					// Quotes in the name are doubled because the name lands inside the '...' of
					// the WHEN literal.
					attrName = escapeQuotes(numericSource.getAttributeName(i));
					result = numericSource.getTransformation(i);
					if (result instanceof String) {
						resString = (String)numericSource.getTransformation(i);
						if (!resString.equalsIgnoreCase(MissingValuesNumericalStrategyPanel.NONE)) {
							columnName = "";
							if (resString.equalsIgnoreCase(MissingValuesNumericalStrategyPanel.MEAN))
								columnName = MessageFormat.format(whenTemplate, new String[] {attrName, valueMapping, new StringBuffer().append(numericSource.getAverage(i)).append("").toString()});
							else if (resString.equalsIgnoreCase(MissingValuesNumericalStrategyPanel.MIN))
								columnName = MessageFormat.format(whenTemplate, new String[] {attrName, valueMapping, new StringBuffer().append(numericSource.getMin(i)).append("").toString()});
							else if (resString.equalsIgnoreCase(MissingValuesNumericalStrategyPanel.MAX))
								columnName = MessageFormat.format(whenTemplate, new String[] {attrName, valueMapping, new StringBuffer().append(numericSource.getMax(i)).append("").toString()});
								
								// After 121 branches, the next one opens ELSE CASE on the
								// attribute column and resets the count. So the first block holds
								// 121 WHEN branches, each later block 122, and 300 replacements
								// make two nested blocks.
								if (caseLength > 120) {
									caseBuffer.append(new StringBuffer().append("  \n \n  ELSE CASE \"").append(attributeNameMapping).append("\" \n").toString());
									numCases++;
									caseBuffer.append(new StringBuffer().append("  ").append(columnName).toString());
									caseLength = 0;
								}
								else {
									caseBuffer.append(new StringBuffer().append("  ").append(columnName).toString());
									caseLength++;
								}
						}
					}
					else if (result instanceof Double) {
						resString = ((Double)numericSource.getTransformation(i)).toString();
						columnName = MessageFormat.format(whenTemplate, new String[] {attrName, valueMapping, resString});
						
						if (caseLength > 120) {
							caseBuffer.append(new StringBuffer().append("  \n \n  ELSE CASE \"").append(attributeNameMapping).append("\" \n").toString());
							numCases++;
							caseBuffer.append(new StringBuffer().append("  ").append(columnName).toString());
							caseLength = 0;
						}
						else {
							caseBuffer.append(new StringBuffer().append("  ").append(columnName).toString());
							caseLength++;
						}
					}			
			}	
		}		
		
		/** categorical attributes  **/
		columnNames = categoricSource.getAllAttributeNames();
		for (int i = 0; i < columnNames.length; i++) {
			action = categoricSource.getDropAttribute(i);
			if ((null != action) && (action.equalsIgnoreCase(MissingValuesCategoricalStrategyPanel.YES))){
				if (WhereBuffer.length() > 0)
					WhereBuffer.append("AND");
				else
					WhereBuffer.append("");
				attrName = categoricSource.getAttributeName(i);
				columnName = 
					new StringBuffer()
				.append("\"").append(attributeNameMapping).append("\"")
				.append(" != '")
				.append(escapeQuotes(attrName)).append("' ").toString();
				WhereBuffer.append(new StringBuffer().append("  ").append(columnName).toString());	
			}
			else if (MissingValuesCategoricalStrategyPanel.NO.equalsIgnoreCase(action)){
					// NONE adds no WHEN branch for the attribute.
					if (!categoricSource.getTransformation(i).equalsIgnoreCase(MissingValuesCategoricalStrategyPanel.NONE)) {
						columnName = "";
						attrName = escapeQuotes(categoricSource.getAttributeName(i));
						String dataType = categoricSource.getDataType(i);
						String tempTrans = "";
						if (categoricSource.getTransformation(i).equalsIgnoreCase(MissingValuesCategoricalStrategyPanel.MODE))
							resString = categoricSource.getMode(i);
						else
							resString = categoricSource.getTransformation(i);
						// Only VARCHAR2 and CHAR values are quoted here; other types, DATE
						// included, go in as raw SQL.
						if (dataType.equalsIgnoreCase("VARCHAR2") |  dataType.equalsIgnoreCase("CHAR"))
							resString = new StringBuffer().append("'").append(escapeQuotes(resString)).append("'").toString();
						columnName = MessageFormat.format(whenTemplate, new String[]{attrName, valueMapping, resString});
						
							if (caseLength > 120) {
								caseBuffer.append(new StringBuffer().append("  \n \n  ELSE CASE \"").append(attributeNameMapping).append("\" \n").toString());
								numCases++;
								caseBuffer.append(new StringBuffer().append("  ").append(columnName).toString());
								caseLength = 0;
							}
							else {
								caseBuffer.append(new StringBuffer().append("  ").append(columnName).toString());
								caseLength++;
							}
					}
			}
		}
		
		
		
		/** (Row Dropping Step) Filters apply to both Regular and Complex Attributes **/
		
		StringBuffer rowFilterClauses = new StringBuffer();
		Boolean removeRow = Boolean.FALSE;
		Object removeRowObj = null;
		int numRows = m_rowDroppingState.getLDSDataSource().getRowCount();
		// Marked attributes are gathered for the inline view's filter on the whole table.
		for(int i=0; i<numRows; i++){
			removeRowObj =
				m_rowDroppingState.getLDSDataSource().getData(LDSDataSource.INCLUDE,i);
			String nameColumn =
				m_rowDroppingState.getLDSDataSource().getAttributeName(i);
			// A single NULL on the chosen attribute is enough to mark a sequence for exclusion
			// through inFilterTemplate. Clauses are joined with OR, so a NULL on any chosen
			// attribute marks its sequence.
			if (removeRowObj.equals(Boolean.TRUE)){
				if (rowFilterClauses.length() > 0)
					rowFilterClauses.append("OR");
				else
					rowFilterClauses.append("WHERE");
				attrName =
					m_rowDroppingState.getLDSDataSource().getAttributeName(i);
				// Example: marking AGE gives ("NAME" = 'AGE' AND "VALUE" IS NULL ), so a sequence
				// that has a NULL value for AGE matches and is excluded.
				columnName = 
					new StringBuffer()
				    .append("(\"").append(attributeNameMapping).append("\" = '")
				    .append(escapeQuotes(attrName)).append("' AND \"").append(valueMapping).append("\" IS NULL ").append(") ").toString();
				rowFilterClauses.append(new StringBuffer().append("  ").append(columnName).toString());
			}
		}
	
		InBuffer.setLength(0);
		if (rowFilterClauses.length() > 0) {
			InBuffer.append(MessageFormat.format(
					inFilterTemplate, 
					new String[] {sequenceIDMapping, m_dataState.getSelectedSchemaName(), 
							m_dataState.getSelectedTableName(), rowFilterClauses.toString()}));
			
		}
		
		
		// InBuffer already ends in a WHERE clause, so the dropped-attribute filter must continue
		// it with AND; otherwise it starts its own WHERE.
		StringBuffer NullBuffer = new StringBuffer();
		NullBuffer.setLength(0);
		if (WhereBuffer.length() > 0) {
			if (InBuffer.length() > 0)
				NullBuffer.append("AND");
			else
				NullBuffer.append("WHERE");

			NullBuffer.append(new StringBuffer().append("  ").append(WhereBuffer.toString()).toString());
		}
		
		String nullSelect;
		// The numCases ENDs close the nested ELSE CASE blocks from the inside out; caseTemplate
		// supplies the END of the outermost block.
		if (caseBuffer.length() > 0) {
			select = "";
			for (int i = 0; i < numCases; i++) {
				caseBuffer.append("  \n    END");
			}
		
			nullSelect = MessageFormat.format(caseTemplate, new String[] {attributeNameMapping, caseBuffer.toString(), valueMapping});
			}
		else {
			// With no replacements the value column is selected unchanged.
			nullSelect = new StringBuffer().append("\"").append(valueMapping).append("\"").toString();
		}
		
		// One preview serves both the sampled and original buffers, since this path builds no
		// separate sampled query.
		m_queryResultsSampled.setLength(0);
		String[] args = {sequenceIDMapping ,attributeNameMapping,
		        nullSelect,
		        m_dataState.getSelectedSchemaName(), 
				m_dataState.getSelectedTableName(), InBuffer.toString(),
				NullBuffer.toString()};
		m_queryResultsSampled.append(MessageFormat.format(selectViewTemplate, args));
		m_queryResultsOrig.setLength(0);
		m_queryResultsOrig.append(m_queryResultsSampled.toString());
		
		// The view is created in the current user's schema over the original table, with the same
		// clauses as the preview.
		args = new String[]{DM4JConnectionManager.getUser(), DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName()),
		        sequenceIDMapping, attributeNameMapping,
		        nullSelect,
				m_dataState.getSelectedSchemaName(), 
				m_dataState.getSelectedTableName(), InBuffer.toString(), 
				NullBuffer.toString()};
		StringBuffer resultSampled = new StringBuffer(MessageFormat.format(createviewTemplate, args));

		args	= new String[] {DM4JConnectionManager.getUser(), DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName()),
						 TransformsDirector.getReplacedString(m_nameState.getViewComment(), "\'", "\'\'")};
		resultBuffer = new StringBuffer(MessageFormat.format(commentObjectTemplate, args));


		// The CREATE VIEW must precede the COMMENT ON TABLE that refers to it.
		Vector hiddenQueryVector = new Vector();
	
		hiddenQueryVector.add(resultSampled);
		hiddenQueryVector.add(resultBuffer);
		// Only the full statement array is set here; there are no complex-type or sampled views on
		// this path.
		m_stmtComponentArray = (StringBuffer[])hiddenQueryVector.toArray(new StringBuffer[hiddenQueryVector.size()]);
	
		getWizardState().setNewTranformName(DM4JConnectionManager.getUser(), m_nameState.getViewName(), true);
	}

	/**
	 * Doubles each single quote so the value can sit inside a SQL string literal: O'Neil becomes
	 * O''Neil. A null value becomes the text null.
	 */
	private static String escapeQuotes(String value) {
		return String.valueOf((Object) value).replace("'", "''");
	}

	public String getConstructResults() throws Exception {
		// Always null here.
		return null;
	}

	/**
	 * Holds the preview SELECT from the two-dimensional path. constructTrans copies its
	 * preview SELECT here as well.
	 */
	public String getConstructResultsQueryOnly() throws Exception {
		return m_queryResultsOrig.toString();
	}

	public PLSQLPackage getConstructComponent() throws Exception {
		
		// Always null here; this transform supplies no PL/SQL package.
		return null;
	}

	public ArrayList getPreviewColumns() throws Exception {
		// Returns the field's own list, so changes a caller makes show up in later calls.
		return m_columns;
	}

	/**
	 * Leaves m_queryResultsOrig as it is, so getConstructResultsQueryOnly keeps returning the last
	 * preview until construct runs again.
	 */
	public void clear() throws Exception {
		m_componentResults = null;
		m_queryResultsSampled.setLength(0);
		m_results.setLength(0);
	}

	/**
	 * This override does not call the superclass method. It only copies descriptors, and only when
	 * the wizard was launched from the activity guide.
	 */
	@Override
	public void executeHiddenSQLStatements() throws Exception {
		WizardState wizardState = getWizardState();
		if (wizardState.getBrowserContext().getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {				
			MissingValuesDataUsageState usageState = (MissingValuesDataUsageState) getWizardState().getStep(StepType.DATA_USAGE_STEP);
			// Both the sampled and the original output descriptors come from the numeric model.
			DiscretizeDataSource ds = usageState.getNumericModel();
			
			TransformWizardState tws = (TransformWizardState) wizardState;
			tws.setOutputSampledDataDescriptor(ds.getSampledOutputCDS());
			tws.setOutputDataDescriptor(ds.getOriginalOutputCDS());			
			
			// With debug enabled, prints the lineage of the two descriptors.
			if (DiscretizeDataSource.isDebug())
				ActivityUtils.printOutoutLineage(ds.getSampledOutputCDS(), ds.getOriginalOutputCDS()); 
		}

	}

}
