/*
 * Compares two time strings after parsing them with a format the caller supplies.
 */
package com.misatix.displayinfo.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    private static final String TAG = "DateUtil";

    /**
     * Returns 0 for equal strings (including two nulls) without parsing; otherwise returns
     * Date.compareTo, e.g. "10:00" vs "09:00" with HH:mm gives 1. A parse failure also gives 1.
     */
    public static int compareDate(SimpleDateFormat sdf, String maxTime, String minTime) {
        int diff = 0;
        if (TextUtils.equals(maxTime, minTime)) {
            return diff;
        }
        try {
            Date dateMax = sdf.parse(maxTime);
            Date dateMin = sdf.parse(minTime);
            diff = dateMax.compareTo(dateMin);
        } catch (ParseException e) {
            LogUtil.e(TAG, "compareDate", e);
            diff = 1;
        }
        return diff;
    }
}
