/*
 * Checks both directions of OraPLSQLMappings between PL/SQL comparison text and
 * ComparisonOperator, with surrounding spaces and lowercase text accepted.
 */
package oracle.dmt.jdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.datamining.ComparisonOperator;

import org.junit.Test;

public class OraPLSQLMappingsTest
{
    @Test
    public void operatorsMapBothWays()
    {
        assertEquals(ComparisonOperator.lessOrEqual, OraPLSQLMappings.getComparisonOperator(" <= "));
        assertEquals(ComparisonOperator.notEqual, OraPLSQLMappings.getComparisonOperator("!="));
        assertEquals(ComparisonOperator.notIn, OraPLSQLMappings.getComparisonOperator("not in"));
        // Text with no mapping gives null rather than an exception.
        assertNull(OraPLSQLMappings.getComparisonOperator("LIKE"));
        assertEquals("IN", OraPLSQLMappings.getComparisonOperatorValue(ComparisonOperator.in));
    }
}
