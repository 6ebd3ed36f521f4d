package oracle.dmt.jdm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Hashtable;

import org.junit.Test;

public class OraSQLUtilsTest
{
    @Test
    public void commentsKeepAttributesAndADescriptionWithSeparators()
    {
        String comments = OraSQLUtils.makeComments("buildSettings",
            new String[][]{ {"Function", "CLASSIFICATION"}, {"Target", null} }, "a;b:c");
        assertEquals("Type:buildSettings;Function:CLASSIFICATION;Description:a;b:c", comments);
        Hashtable parsed = OraSQLUtils.parseComments(comments);
        assertEquals("buildSettings", parsed.get("Type"));
        assertEquals("a;b:c", parsed.get("Description"));
        assertNull(parsed.get("Target"));
        assertTrue(OraSQLUtils.parseComments(null).isEmpty());
    }

    @Test
    public void nullBoundsDoNotLimitDates()
    {
        Date now = new Date();
        Date before = new Date(now.getTime() - 1000);
        assertTrue(OraSQLUtils.isWithin(null, null, null));
        assertTrue(OraSQLUtils.isWithin(now, before, null));
        assertFalse(OraSQLUtils.isWithin(now, null, before));
        assertFalse(OraSQLUtils.isWithin(null, before, null));
    }
}
