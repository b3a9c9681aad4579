/*
 * Checks the DateUtils tax-year calculations and the parsing of gateway dates in several layouts.
 * The gateway-date test runs in the London time zone, so a time that falls in the clock-change gap
 * is included. The default zone is restored afterwards.
 */
package uk.gov.ralvavo.chris.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.TimeZone;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void taxYearEndsOnTheFifthOfApril() throws Exception {
        // As the expectations show, the month argument is zero-based: 3 is April. So 5 April 2010
        // closes tax year 2010, and 6 April starts the year ending in 2011.
        assertEquals(2010, DateUtils.getEndOfTaxYear(DateUtils.getSpecifiedDate(5, 3, 2010)));
        assertEquals(2011, DateUtils.getEndOfTaxYear(DateUtils.getSpecifiedDate(6, 3, 2010)));
        // Month 11 is December, so 31 December 2010 falls in the year that ends on 2011-04-05.
        assertEquals("2011-04-05", DateUtils.formatDate(DateUtils.XSD_DATE_FORMAT,
                DateUtils.getEndOfTaxYearDate(DateUtils.getSpecifiedDate(31, 11, 2010))));
    }

    @Test
    public void gatewayDatesParseInEachShapeAndInTheSkippedHourOfTheBSTChangeDay() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // Parsing uses the default zone, and London is needed for the missing hour on 28 March
        // 2010 to apply.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            // Dash-separated with colon milliseconds, compact without separators, and date-only
            // layouts all format back to the same timestamp shape.
            assertEquals("2010-04-05T10:15:30.250", DateUtils.formatGatewayTimestamp(DateUtils.parseGatewayDate("2010-04-05 10:15:30:250")));
            assertEquals("2010-04-05T10:15:30.000", DateUtils.formatGatewayTimestamp(DateUtils.parseGatewayDate("20100405 10:15:30")));
            assertEquals("2010-04-05T00:00:00.000", DateUtils.formatGatewayTimestamp(DateUtils.parseGatewayDate("2010-04-05")));
            // 01:30 does not exist on 28 March 2010 in London: the clocks went from 01:00 to 02:00.
            assertEquals("2010-03-28T02:30:00.000", DateUtils.formatGatewayTimestamp(DateUtils.parseGatewayDate("2010-03-28T01:30:00")));
            try {
                // 31 April does not exist and lies away from the clock change, so parsing must
                // throw.
                DateUtils.parseGatewayDate("2010-04-31T10:00:00");
                fail("an invalid date away from the BST change day is refused");
            } catch (DateUtils.DateUtilsException expected) {
            }
        } finally {
            // Puts back the saved zone so later tests in the same JVM are not affected.
            TimeZone.setDefault(saved);
        }
    }
}
