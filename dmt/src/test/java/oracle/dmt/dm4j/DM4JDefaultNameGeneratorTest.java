/*
 * Checks that DM4JDefaultNameGenerator numbers names from 1 and joins the suffix with exactly one
 * period, or with none when the third argument is false. It also checks that a negative start
 * first gives the bare base name, and that an empty base name throws IllegalArgumentException.
 */
package oracle.dmt.dm4j;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DM4JDefaultNameGeneratorTest
{
    @Test
    public void namesCountUpWithOneLeadingPeriodOnTheSuffix()
    {
        DM4JDefaultNameGenerator gen = new DM4JDefaultNameGenerator("Model", "xml");
        assertEquals("Model1.xml", gen.nextName());
        assertEquals("Model2.xml", gen.nextName());
        assertEquals("Act1.txt", new DM4JDefaultNameGenerator("Act", ".txt").nextName());
        assertEquals("Tab1_V", new DM4JDefaultNameGenerator("Tab", "_V", false).nextName());
    }

    @Test
    public void negativeStartGivesOneNameWithoutNumberThenOne()
    {
        // A start of -1 gives "Build" with no number, and the next call continues at 1, not 0.
        DM4JDefaultNameGenerator gen = new DM4JDefaultNameGenerator("Build", null, -1);
        assertEquals("Build", gen.nextName());
        assertEquals("Build1", gen.nextName());
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyBaseNameIsRefused()
    {
        new DM4JDefaultNameGenerator("", "x");
    }
}
