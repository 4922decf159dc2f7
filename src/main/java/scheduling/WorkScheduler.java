/*
 * Keeps one next-run time in milliseconds per job name and never runs a job itself. The schedule
 * methods each overwrite their job's entry with a time relative to now. cancelOutdated, which init
 * calls, prunes entries whose time has passed. The only shared state is the "work" preferences
 * file, which every method reopens through prefs.
 */
package scheduling;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvotix.utils.AppUtils;

import java.util.Calendar;
import java.util.Map;

/**
 * Background work of the app (reminder checks, sync, backup, account jobs). No work library is
 * served here and there is no server: each job is kept as its next run time in the "work"
 * SharedPreferences, keyed by job name.
 */
public class WorkScheduler {
    /**
     * 3,600,000 ms; DAY is 24 of these, 86,400,000 ms, and both are long so the products cannot
     * overflow int.
     */
    private static final long HOUR = 60L * 60 * 1000;
    private static final long DAY = 24 * HOUR;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("work", Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read straight after sees the new time.
     */
    private void put(Context context, String job, long time) {
        prefs(context).edit().putLong(job, time).apply();
    }

    public void init(Context context) {
        cancelOutdated(context);
    }

    /**
     * The first-day reminder check at the next hour:minute.
     */
    public void schedule(Context context, int hour, int minute) {
        Calendar calendar = AppUtils.getCalendar();
        calendar.setTimeInMillis(AppUtils.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Uses <= so a time equal to now also rolls over. For example, at 10:30 a request for 9:00
        // gives 9:00 tomorrow, and a request for 11:00 gives 11:00 today.
        if (calendar.getTimeInMillis() <= AppUtils.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        put(context, "first_day", calendar.getTimeInMillis());
    }

    public void scheduleDaily(Context context) {
        put(context, "daily", AppUtils.currentTimeMillis() + DAY);
    }

    public void scheduleReturning(Context context) {
        put(context, "returning", AppUtils.currentTimeMillis() + DAY);
    }

    public void scheduleSync(Context context) {
        put(context, "sync", AppUtils.currentTimeMillis() + HOUR);
    }

    public void scheduleBackup(Context context) {
        put(context, "backup", AppUtils.currentTimeMillis() + DAY);
    }

    public void scheduleJob(Context context, int jobId) {
        // Stores the current moment, so the job is already due and the first cancelOutdated after
        // this millisecond drops it.
        put(context, "job_" + jobId, AppUtils.currentTimeMillis());
    }

    public void syncUser(Context context, String userId) {
        // Stored as a String, so cancelOutdated, which tests only Long values, never removes it.
        prefs(context).edit().putString("user", userId).apply();
    }

    /**
     * Drops the jobs whose time has passed.
     */
    public void cancelOutdated(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Iterates the map that getAll returns while removals collect in one editor, committed
        // once by apply after the loop; non-Long entries and future times are kept.
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            if (entry.getValue() instanceof Long && (Long) entry.getValue() < AppUtils.currentTimeMillis()) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }
}
