package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.odm.binning.BinningType;

/**
 * What the binning steps invoke on a discretization data source, whose rows are attributes:
 * marking a row binned or unbinned, reading and setting its bins, and building the view that
 * applies the bins of the given rows.
 */
public interface DiscretizeInvoke
{
  /**
   * Callers shown here also store this count separately through setNumberOfBins.
   */
  void markAttributeBinned(int row, BinningType type, int numberOfBins);

  void markAttributeUnBinned(int row);

  void setNumberOfBins(int row, int numberOfBins);

  Vector getBinBounds(int row);

  void setBinBounds(int row, Vector binBounds);

  /**
   * rows holds model row indexes.
   */
  StringBuffer getViewDefinition(Connection conn, int[] rows, boolean flag);
}
