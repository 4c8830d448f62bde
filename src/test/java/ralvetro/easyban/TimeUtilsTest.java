/*
 * Checks TimeUtils: number-and-unit groups such as 1d12h are summed into seconds, text that is no
 * duration gives zero or less, and seconds and dates are formatted for messages.
 */
package ralvetro.easyban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ralvetro.easyban.utils.TimeUtils;

class TimeUtilsTest {

    @Test
    void parseTimeSumsNumberAndUnitGroups() {
        assertEquals(86400, TimeUtils.parseTime("1d"));
        assertEquals(43200, TimeUtils.parseTime("12h"));
        assertEquals(1800, TimeUtils.parseTime("30m"));
        assertEquals(45, TimeUtils.parseTime("45s"));
        assertEquals(129600, TimeUtils.parseTime("1d12h"));
        // Units ignore case: 1H is 3600.
        assertEquals(3600, TimeUtils.parseTime("1H"));
    }

    @Test
    void parseTimeRejectsTextThatIsNoDuration() {
        // A bare number, an unknown or leading unit, a space, a sign and a value too large all
        // fail.
        for (String text : new String[] {"", "abc", "10", "1x", "d1", "1d x", "1d-2h", "9999999999d"}) {
            assertTrue(TimeUtils.parseTime(text) <= 0, text);
        }
    }

    @Test
    void formatTimeIsShortRussian() {
        assertEquals("1д 12ч", TimeUtils.formatTime(129600));
        // Zero parts are left out: 3661 is 1ч 1м 1с, and 600 is just 10м.
        assertEquals("1ч 1м 1с", TimeUtils.formatTime(3661));
        assertEquals("10м", TimeUtils.formatTime(600));
        assertEquals("0с", TimeUtils.formatTime(0));
    }

    @Test
    void formatDateShowsDayMonthYearAndTime() {
        assertTrue(TimeUtils.formatDate(System.currentTimeMillis()).matches("\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}"));
    }
}
