package oracle.dmt.dm4j.datasources;

import java.sql.Connection;

import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;

/**
 * The attribute list of the missing values wizard's data step: the attributes of the selected
 * table with their data and mining types and statistics, as the discretization wizard reads
 * them. The data usage step takes from it the mining types of the attributes that are not
 * unique.
 */
public class MissingValuesLDSDataSource extends DiscretizationLDSDataSource
{
  public MissingValuesLDSDataSource(Connection conn, DataState dataState, String schemaName,
    String tableName, boolean isTransactional, boolean isMultiMetricView)
  {
    // The arguments pass to the discretization source unchanged, and this class adds no behaviour
    // of its own.
    super(conn, dataState, schemaName, tableName, isTransactional, isMultiMetricView);
  }

  public MissingValuesLDSDataSource(Connection conn, DataState dataState, String schemaName,
    String tableName, boolean isTransactional, boolean isMultiMetricView,
    boolean isSamplingCreated)
  {
    // Only this form forwards isSamplingCreated.
    super(conn, dataState, schemaName, tableName, isTransactional, isMultiMetricView,
      isSamplingCreated);
  }
}
