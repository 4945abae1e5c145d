/*
 * Pins the output of Helpers' formatting and parsing functions to fixed examples. setUp forces the
 * US locale and UTC so decimal points, day names and the epoch date match on every machine.
 * tearDown restores the previous defaults for the tests that follow.
 */
package ch.obrolin.phonetinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.TimeZone;

/** The formatting and checking rules that the tabs' rows rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private Locale locale;
    private TimeZone timeZone;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        timeZone = TimeZone.getDefault();
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void formatBytesStepsInBinaryUnitsAboveStrictly1024() {
        // 1572864 is 1.5 × 1024 × 1024, so it steps past KB into MB.
        assertEquals("1.50 MB", Helpers.FormatBytes(1572864));
        assertEquals("1024.00 B", Helpers.FormatBytes(1024));
        // Negative values never step; Long.MAX_VALUE, just under 2^63, reaches 8.00 EB.
        assertEquals("-5.00 B", Helpers.FormatBytes(-5));
        assertEquals("8.00 EB", Helpers.FormatBytes(Long.MAX_VALUE));
    }

    @Test
    public void formatSpeedStepsInDecimalUnits() {
        // 2.4e9 is divided by 1000 three times, giving GHz, while 1000 itself stays in Hz.
        assertEquals("2.4 GHz", Helpers.FormatSpeed(2400000000L));
        assertEquals("1000.0 Hz", Helpers.FormatSpeed(1000));
    }

    @Test
    public void formatWattMovesThePrefixBothWays() {
        assertEquals("1.5 kW", Helpers.FormatWatt(1500));
        // Values below one step the prefix down: 0.005 W is 5 mW.
        assertEquals("5.0 mW", Helpers.FormatWatt(0.005));
        assertEquals("0.0 W", Helpers.FormatWatt(0));
    }

    @Test
    public void formatStandardDateTriesEachPatternInTurn() {
        assertEquals("Wednesday, January 31, 2024", Helpers.FormatStandardDate("2024-01-31"));
        assertEquals("Wednesday, January 31, 2024", Helpers.FormatStandardDate("20240131"));
        assertEquals("Wednesday, January 31, 2024", Helpers.FormatStandardDate("2024.01.31"));
        assertEquals("unknown", Helpers.FormatStandardDate("unknown"));
        // Epoch 0 falls on this day only in UTC; in a zone west of UTC it would be a day earlier.
        assertEquals("Thursday, January 1, 1970", Helpers.FormatEpochTimeStamp(0));
    }

    @Test
    public void isNumericAcceptsSignedDecimalsOnly() {
        assertTrue(Helpers.isNumeric("1804800"));
        assertTrue(Helpers.isNumeric("-1.5"));
        assertFalse(Helpers.isNumeric("+1"));
        assertFalse(Helpers.isNumeric("1."));
        assertFalse(Helpers.isNumeric(""));
    }

    @Test
    public void formatIpAddressReadsTheLittleEndianInt() {
        // 192.168.0.1 as WifiInfo hands it over on a little-endian device
        assertEquals("192.168.0.1", Helpers.formatIpAddress(0x0100A8C0, "n/a"));
        // Too few bytes for an address: the default comes back
        assertEquals("n/a", Helpers.formatIpAddress(0, "n/a"));
    }

    @Test
    public void removeLineBreaksDropsEveryKind() {
        assertEquals("abc", Helpers.removeLineBreaks("a\r\nb\rc\n"));
    }
}
