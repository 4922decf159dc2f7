/*
 * Turns per-day study totals from the study_time preferences into daily records and streak
 * lengths. getDailyRecords steps through a date range one calendar day at a time and looks up each
 * day's key. getStreakCounts instead scans all stored keys of a course, sorts their dates and
 * counts runs of consecutive days. Dates are formatted and days split in the device's default time
 * zone.
 */
package repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvotix.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Daily study records and streaks, read from the study time the games store per course and day
 * (SharedPreferences "study_time", key "<course id>_<yyyy-MM-dd>", ms studied).
 */
public class StreakHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("study_time", Context.MODE_PRIVATE);
    }

    /**
     * One {day start in ms, ms studied} for each day of the current course, from the day of from
     * to the day of to, that has a record.
     */
    public ArrayList<long[]> getDailyRecords(Context context, long from, long to) {
        ArrayList<long[]> records = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String course = AppUtils.getLanguageId(context) + "_";
        // Starting at the midnight of from keeps from's own day in range even when from is
        // mid-day; a from on a later day than to yields an empty list.
        for (Calendar day = dayStart(from); day.getTimeInMillis() <= to; day.add(Calendar.DATE, 1)) {
            String key = course + format.format(day.getTime());
            if (prefs(context).contains(key)) {
                // A day counts once its key exists, even with 0 ms stored.
                records.add(new long[]{day.getTimeInMillis(), prefs(context).getLong(key, 0)});
            }
        }
        return records;
    }

    /**
     * {longest streak, current streak} in days for the course. The current streak counts back
     * from today, or from yesterday while today has no study yet.
     */
    public int[] getStreakCounts(Context context, int courseId) {
        String course = courseId + "_";
        List<String> days = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            // Only positive long values count, so zero totals and values of other types are
            // skipped.
            if (entry.getKey().startsWith(course) && entry.getValue() instanceof Long && (Long) entry.getValue() > 0) {
                days.add(entry.getKey().substring(course.length()));
            }
        }
        // Zero-padded yyyy-MM-dd strings sort in date order, which the run counting relies on.
        Collections.sort(days);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int longest = 0;
        int run = 0;
        Calendar next = null;
        try {
            for (String key : days) {
                Calendar day = Calendar.getInstance();
                day.setTime(format.parse(key));
                // next is the day after the previous study day. With study on days 4 and 5 of a
                // month, day 6 raises run to 3, while day 8 resets it to 1.
                run = next != null && sameDay(next, day) ? run + 1 : 1;
                longest = Math.max(longest, run);
                next = day;
                next.add(Calendar.DATE, 1);
            }
        } catch (ParseException e) {
            // One unparsable key sets both counts to 0 rather than skipping that day.
            return new int[]{0, 0};
        }
        // next is the day after the last study day: today or tomorrow keeps the streak current.
        Calendar tomorrow = dayStart(System.currentTimeMillis());
        tomorrow.add(Calendar.DATE, 1);
        boolean current = next != null && (sameDay(next, dayStart(System.currentTimeMillis())) || sameDay(next, tomorrow));
        // With the last study yesterday, next is today and the run counts. With the last study two
        // days back, the current streak is 0 while longest keeps its value.
        return new int[]{longest, current ? run : 0};
    }

    private static Calendar dayStart(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
