/*
 * Checks that DateUtils parses and formats the server's date-time text both ways. Null or
 * differently shaped input gives null when parsing and an empty string when formatting.
 */
package com.elsalia.libs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Date;

public class DateUtilsTest {

    @Test
    public void serverDatesRoundTrip() {
        Date date = DateUtils.getDateFromString("2026-03-04 05:06:07");
        assertEquals("2026-03-04 05:06:07", DateUtils.getDateToStringServer(date));
        assertEquals("04/03/2026", DateUtils.getDateToString(date, "dd/MM/yyyy"));
        // The server form is 19 characters long, so the current time formatted that way must be
        // too.
        assertEquals(19, DateUtils.getDateNowToStringServer().length());
    }

    @Test
    public void nullAndUnreadableInputs() {
        assertNull(DateUtils.getDateFromString(null));
        assertNull(DateUtils.getDateFromString("04/03/2026"));
        assertEquals("", DateUtils.getDateToStringServer(null));
        assertEquals("", DateUtils.getDateToString(null, "dd/MM/yyyy"));
    }
}
