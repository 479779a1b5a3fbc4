/*
 * Checks both date formatters: formatDate gives a two-digit day, the genitive month name, the year
 * and "г", while formatDate3 leaves out the "г".
 */
package ru.drarelor.merchant.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemToolsTest {

    @Test
    public void formatDateUsesRussianMonthNamesOfThePinnedIds() {
        Calendar cal = Calendar.getInstance();
        // Only the date is set; the time of day stays the current one, which neither format shows.
        cal.set(2024, Calendar.JANUARY, 5);
        assertEquals("05 января 2024 г", SystemTools.formatDate(RuntimeEnvironment.getApplication(), cal.getTimeInMillis()));
        cal.set(2024, Calendar.DECEMBER, 31);
        assertEquals("31 декабря 2024", SystemTools.formatDate3(RuntimeEnvironment.getApplication(), cal.getTimeInMillis()));
    }
}
