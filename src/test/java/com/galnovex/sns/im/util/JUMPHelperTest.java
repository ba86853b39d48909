package com.galnovex.sns.im.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

/**
 * The time shown beside a chat message.
 */
public class JUMPHelperTest {

    @Test
    public void aMessageOfAnEarlierMonthShowsItsDate() {
        // this time on the same day of an earlier month
        Calendar earlier = Calendar.getInstance();
        int day = earlier.get(Calendar.DAY_OF_MONTH);
        do {
            // Day 1 first, so stepping back a month never clamps: on the 31st, subtracting a month
            // straight from March 31 would give a day in February.
            earlier.set(Calendar.DAY_OF_MONTH, 1);
            earlier.add(Calendar.MONTH, -1);
        } while (earlier.getActualMaximum(Calendar.DAY_OF_MONTH) < day);
        earlier.set(Calendar.DAY_OF_MONTH, day);
        long time = earlier.getTimeInMillis();
        assertEquals(JUMPHelper.getMonthAndDay(time), JUMPHelper.getChatTime(time));
    }
}
