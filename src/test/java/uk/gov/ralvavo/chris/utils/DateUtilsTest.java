package uk.gov.ralvavo.chris.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void taxYearEndsOnTheFifthOfApril() throws Exception {
        assertEquals(2010, DateUtils.getEndOfTaxYear(DateUtils.getSpecifiedDate(5, 3, 2010)));
        assertEquals(2011, DateUtils.getEndOfTaxYear(DateUtils.getSpecifiedDate(6, 3, 2010)));
        assertEquals("2011-04-05", DateUtils.formatDate(DateUtils.XSD_DATE_FORMAT,
                DateUtils.getEndOfTaxYearDate(DateUtils.getSpecifiedDate(31, 11, 2010))));
    }
}
