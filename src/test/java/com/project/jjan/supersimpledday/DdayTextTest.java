/*
 * Checks MyFunction.getDdayString with fixed dates, passing the 'today' date second and the
 * reference date third, so no result depends on the clock; each test covers one type.
 */
package com.project.jjan.supersimpledday;

import static com.project.jjan.supersimpledday.utils.MyFunction.getDdayString;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The d-day text of each type, as the list, widget, notification and preview show it. */
@RunWith(RobolectricTestRunner.class)
public class DdayTextTest {

    @Test
    public void plainDdayCountsDownThenUp() {
        assertEquals("D-5", getDdayString("D", "2024-03-10", "2024-03-15"));
        assertEquals("D-Day", getDdayString("D", "2024-03-15", "2024-03-15"));
        assertEquals("D+5", getDdayString("D", "2024-03-20", "2024-03-15"));
        // An unknown type is counted as a plain d-day.
        assertEquals("D-5", getDdayString("X", "2024-03-10", "2024-03-15"));
    }

    @Test
    public void monthlyCountsToTheNextMonthlyDate() {
        assertEquals("D-5", getDdayString("M", "2024-03-10", "2023-11-15"));
        assertEquals("D-Day", getDdayString("M", "2024-03-15", "2023-11-15"));
        // From 2024-03-20 the next 15th is 2024-04-15: 11 days left in March plus 15 gives 26, and
        // the year of the reference does not matter.
        assertEquals("D-26", getDdayString("M", "2024-03-20", "2023-11-15"));
        assertEquals("D-26", getDdayString("M", "2024-12-20", "2023-11-15"));
        // A 31st falls on the last day of shorter months.
        assertEquals("D-20", getDdayString("M", "2024-04-10", "2024-01-31"));
        // In 2024, a leap year, the 31st falls on 29 February, 19 days after 2024-02-10.
        assertEquals("D-19", getDdayString("M", "2024-02-10", "2024-01-31"));
        // A 30th falls on 28 February in 2023, 18 days after the 10th.
        assertEquals("D-18", getDdayString("M", "2023-02-10", "2023-01-30"));
        // On 2027-01-31 the 30th has already passed, so the next date is 28 February, 28 days on.
        assertEquals("D-28", getDdayString("M", "2027-01-31", "2026-10-30"));
    }

    @Test
    public void yearlyCountsToTheNextYearlyDate() {
        assertEquals("D-5", getDdayString("Y", "2024-03-10", "2000-03-15"));
        assertEquals("D-Day", getDdayString("Y", "2024-03-15", "2000-03-15"));
        // The next 15 March is 2025-03-15, 360 days after 2024-03-20, since no 29 February lies
        // between.
        assertEquals("D-360", getDdayString("Y", "2024-03-20", "2000-03-15"));
    }

    @Test
    public void countShowsDaysAndAnniversaries() {
        assertEquals("1일", getDdayString("C", "2024-01-01", "2024-01-01"));
        assertEquals("3일", getDdayString("C", "2024-01-03", "2024-01-01"));
        // The reference counts as day 1, so day 1,000 is 999 days on: 366 to 2025-01-01, 365 to
        // 2026-01-01 and 268 more to 26 September.
        assertEquals("1,000일", getDdayString("C", "2026-09-26", "2024-01-01"));
        assertEquals("1주년", getDdayString("C", "2025-01-01", "2024-01-01"));
        assertEquals("2주년", getDdayString("C", "2026-01-01", "2024-01-01"));
    }

    @Test
    public void babyShowsMonthsAndDays() {
        assertEquals("0개월(1일)", getDdayString("B", "2024-01-10", "2024-01-10"));
        assertEquals("1개월(32일)", getDdayString("B", "2024-02-10", "2024-01-10"));
        assertEquals("2개월(61일)", getDdayString("B", "2024-03-09", "2024-01-09"));
        // Months are whole months since the reference and days count it as day 1: 2024-01-10 to
        // 2025-03-10 is 14 months and 425 days, shown as 426.
        assertEquals("14개월(426일)", getDdayString("B", "2025-03-10", "2024-01-10"));
    }
}
