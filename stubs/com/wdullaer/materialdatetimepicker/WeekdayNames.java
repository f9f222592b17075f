/*
 * Stand-in for the picker library's weekday names: the short names, Sunday first.
 */
package com.wdullaer.materialdatetimepicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;

public class WeekdayNames {
    public static String[] getShortWeekdays() {
        return Arrays.copyOfRange(DateFormatSymbols.getInstance().getShortWeekdays(), 1, 8);
    }
}
