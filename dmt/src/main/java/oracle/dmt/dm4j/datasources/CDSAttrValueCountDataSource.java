package oracle.dmt.dm4j.datasources;

import java.sql.Connection;

/**
 * Value counts of one attribute of the case table of a complex data structure, used for the
 * stratified sampling of an activity's input data.
 */
public class CDSAttrValueCountDataSource
	extends AttrValueCountDataSource
{
	/**
	 * Kept in addition to the case schema and table passed to the superclass, and returned
	 * unchanged by getComplexDataStructure.
	 */
	private ComplexDataStructure m_cds;

	/**
	 * @param cntn database connection
	 * @param cds the data whose case table holds the attribute
	 * @param attrName attribute name
	 * @param totalCount the total number of cases
	 * @param samplePercent the sample percentage (from totalCount)
	 * @param samplePercentOfCases the final total number of cases selected
	 */
	public CDSAttrValueCountDataSource(
		Connection cntn,
		ComplexDataStructure cds,
		String attrName,
		long totalCount,
		Double samplePercent,
		Long samplePercentOfCases)
	{
		// A null sample percent means 100 and a null sample case count means totalCount, so a
		// source with no sampling settings counts every case.
		super(cntn, cds.getCaseSchema(), cds.getCaseTable(), attrName, totalCount,
			samplePercent == null ? 100D : samplePercent.doubleValue(),
			samplePercentOfCases == null ? totalCount : samplePercentOfCases.longValue());
		m_cds = cds;
	}

	public ComplexDataStructure getComplexDataStructure()
	{
		return m_cds;
	}
}
