/*
 * Checks NormalizeSchemeStat, which from a column's original statistics and a chosen scheme gives
 * the statistics after normalizing, and refuses schemes the column's values cannot take. The
 * helper stat sets the same original statistics each time and varies only the scheme.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.datasources.NormalizeScheme;
import oracle.dmt.dm4j.wizard.validation.StateActionException;

import org.junit.Test;

/**
 * The statistics of a column under a normalization scheme, and the schemes refused for its values.
 */
public class NormalizeSchemeStatTest
{
  /**
   * Every call uses table T, column X of schema NSTAT_T; the statistics 50 and 21.6 set here match
   * the mean and sample standard deviation of the values inserted in the test.
   */
  private static NormalizeScheme stat(Connection conn, int type, float arg1, float arg2) throws Exception
  {
    NormalizeScheme scheme = new NormalizeScheme();
    scheme.setOrgStats(0, 0, 50, 21.6f, 20, 80);
    scheme.setScheme(type, arg1, arg2);
    return new NormalizeSchemeStat(conn, "NSTAT_T", "T", "X", scheme).getStat();
  }

  @Test
  public void scaledStatisticsAndRefusedSchemes() throws Exception
  {
    // The NULL row does not count: the seven values 20 to 80 have mean 50 and sample standard
    // deviation sqrt(2800 / 6) ≈ 21.6.
    StandInDatabase.connect("NSTAT_T", "CREATE TABLE T (X NUMBER)",
                            "INSERT INTO T VALUES (20), (30), (40), (50), (60), (70), (80), (NULL)");
    Connection conn = DM4JConnectionManager.getDbConnection();
    // Scaling 20..80 onto -1..1 divides by 30, so the mean 50 maps to 0 and the deviation 21.6 to
    // 0.72.
    NormalizeScheme scaled = stat(conn, NormalizeScheme.SCALE, -1, 1);
    assertEquals(-1f, scaled.getNewMin(), 0);
    assertEquals(1f, scaled.getNewMax(), 0);
    assertEquals(0f, scaled.getNewMean(), 0);
    assertEquals(0.72f, scaled.getNewStd(), 0);
    // Z-score divides by the deviation, giving it 1, and maps the minimum to (20 - 50) / 21.6 ≈
    // -1.39.
    NormalizeScheme z = stat(conn, NormalizeScheme.ZSCORE, 0, 0);
    assertEquals(1f, z.getNewStd(), 0);
    assertEquals(-1.39f, z.getNewMin(), 0);

    // natural and decimal logarithms of values not above zero, an empty scale range
    int[][] refused = { { NormalizeScheme.LN1, -20, 0 }, { NormalizeScheme.LOG, -25, 0 }, { NormalizeScheme.SCALE, 1, 1 } };
    // Each refused scheme must throw StateActionException; the empty catch is the passing case,
    // and fail marks a scheme that went through.
    for (int i = 0; i < refused.length; i++)
    {
      try
      {
        stat(conn, refused[i][0], refused[i][1], refused[i][2]);
        fail("scheme " + refused[i][0] + " accepted");
      }
      catch (StateActionException e)
      {
      }
    }
    conn.close();
  }

  /** A table with a row per attribute value gives the standard deviation of the values too. */
  @Test
  public void transactionalStatisticsGiveTheStandardDeviation() throws Exception
  {
    // Every row has NAME 'X' with VAL 20 to 80, the same seven values as the other test, so
    // scaling onto -1..1 gives the same 0.72.
    StandInDatabase.connect("NSTAT_TX", "CREATE TABLE TX (ID INT, NAME VARCHAR2(10), VAL NUMBER)",
                            "INSERT INTO TX SELECT X, 'X', 10 + 10 * X FROM SYSTEM_RANGE(1, 7)");
    Connection conn = DM4JConnectionManager.getDbConnection();
    NormalizeScheme scheme = new NormalizeScheme();
    scheme.setOrgStats(0, 0, 50, 21.6f, 20, 80);
    scheme.setScheme(NormalizeScheme.SCALE, -1, 1);
    assertEquals(0.72f, new NormalizeSchemeStat(conn, "NSTAT_TX", "TX", "NAME", "VAL", false, "X", scheme).getStat().getNewStd(), 0);
    conn.close();
  }
}
