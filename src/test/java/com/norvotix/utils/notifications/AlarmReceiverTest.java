/*
 * Runs the app's notification alarms end to end. NotificationScheduler and the reminder helpers
 * arm alarms on the shadow AlarmManager, and firing one runs AlarmReceiver, which reads the
 * course's texts from a JSON file under files/notifications/<course> along with several
 * SharedPreferences files, then posts to the NotificationManager. The tests read back titles,
 * messages, channel, action buttons and the intents behind the tap and the buttons, and send those
 * intents to see notifications dismissed. All tests share the settings written in setUp and course
 * 3, and post clears the manager first so that each result stands alone.
 */
package com.norvotix.utils.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.norvotix.utils.AppUtils;
import com.norvotix.utils.LocalNotificationManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import notifications.NotificationHelper;
import scheduling.NotificationScheduler;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * The course used throughout: stored as course_id, part of the rs_ and premium_ keys, used as
     * the texts file name and sent as the course extra.
     */
    private static final int COURSE = 3;
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final NotificationScheduler scheduler = new NotificationScheduler();

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Before
    public void setUp() throws Exception {
        // course_id must equal COURSE for anything to be posted, as the test with course 4 shows.
        prefs("settings").edit().putInt("course_id", COURSE).putInt("rs_" + COURSE, 1)
                .putInt("subscription_total", 30).putInt("subscription_base", 23).commit();
        // org.json accepts the single quotes. The entity in DAILYREMINDER_2_TITLE comes out
        // decoded as Daily & more, and each %s is filled by the receiver, so Only %s days left
        // becomes Only 7 days left.
        JSONObject texts = new JSONObject("{'DAILYREMINDER_2_TITLE':'Daily &amp; more','DAILYREMINDER_2_MESSAGE':'Study now',"
                + "'DAILYREMINDER_1_TITLE':'Daily','DAILYREMINDER_1_MESSAGE':'Go','DAILYREMINDER_3_TITLE':'Daily','DAILYREMINDER_3_MESSAGE':'Go',"
                + "'SUBSCRIPTION_1_TITLE':'%s days','SUBSCRIPTION_1_MESSAGE':'Only %s days left','SHARE_0_TITLE':'Share',"
                + "'SHARE_0_MESSAGE':'%s','EXPIRED_1_TITLE':'Save %s','EXPIRED_1_MESSAGE':'%s off','TRIAL_1_TITLE':'Trial',"
                + "'TRIAL_1_MESSAGE':'Try','DISCOUNT_5_TITLE':'Sale %s','DISCOUNT_5_MESSAGE':'%s off now'}");
        // COMPLETEDAILY and REMINDERSTREAK texts exist for ids 1 to 11, which covers every id the
        // receiver picks in completeDailyAndStreakPickTheirTextIds.
        for (int i = 1; i <= 11; i++) {
            texts.put("COMPLETEDAILY_" + i + "_TITLE", "Goal " + i).put("COMPLETEDAILY_" + i + "_MESSAGE", "%s min left");
            texts.put("REMINDERSTREAK_" + i + "_TITLE", "Streak " + i).put("REMINDERSTREAK_" + i + "_MESSAGE", "Day %s");
        }
        json(texts.toString());
    }

    private void json(String text) throws IOException {
        // Writes to the place the receiver reads the course's texts from; mkdirs creates the
        // notifications folder on the first call, and later calls overwrite the file.
        File file = new File(context.getFilesDir(), "notifications/" + COURSE);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    private void receive(String type, int course, int id) {
        // Bypasses AlarmManager and the scheduler's bookkeeping, so the receiver can see a type
        // whose schedule entry is absent.
        new AlarmReceiver().onReceive(context, new Intent(scheduler.getAction(type)).setClass(context, AlarmReceiver.class)
                .putExtra("type", type).putExtra("course", course).putExtra("id", id));
    }

    private void deliver(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Firing only hands the broadcast on; idling the looper lets whatever the receiver posted
        // to the main thread run before the checks.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Schedules the type as the app does, lets Android deliver its alarm, returns what was posted (null for nothing). */
    private Notification post(String type, int id) {
        // Clearing first means that the first notification returned is the one this call produced,
        // and null means the type posted nothing.
        manager.cancelAll();
        // Schedules for now with the same action the receiver path uses, then fires the next armed
        // alarm.
        scheduler.schedule(context, type, COURSE, id, scheduler.getAction(type), System.currentTimeMillis());
        deliver(alarms.peekNextScheduledAlarm());
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    private static String text(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT);
    }

    private static String buttons(Notification n) {
        StringBuilder names = new StringBuilder();
        // actions is null when a notification has no buttons; titles are joined by spaces, so no
        // buttons give an empty string and two give Close Share.
        for (int i = 0; n.actions != null && i < n.actions.length; i++) {
            names.append(n.actions[i].title).append(' ');
        }
        return names.toString().trim();
    }

    private static Intent intentOf(PendingIntent pendingIntent) {
        // Robolectric keeps the intent each PendingIntent was made from, which is how the tap and
        // button targets are checked without sending them.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void dailyReminderPostsCourseTextsTapOpensSplashDismissReachesButtonsReceiver() throws Exception {
        Notification n = post("DAILYREMINDER", 2);
        assertNotNull(n);
        assertEquals("Daily & more|Study now", text(n));
        assertEquals("Reminders", n.getChannelId());
        assertEquals("Dismiss", buttons(n));
        Intent tap = intentOf(n.contentIntent);
        assertEquals("com.norvotix.activities.SplashActivity", tap.getComponent().getClassName());
        assertEquals("notification_dailyreminder", tap.getAction());
        assertTrue(tap.getBooleanExtra("isNotificationAction", false));
        assertEquals("DAILYREMINDER", tap.getStringExtra("type"));
        assertEquals(2, tap.getIntExtra("id", 0));
        assertEquals(-1, tap.getIntExtra("action", 0));
        // The tap intent carries the posted notification's own id, confirmed by looking it up in
        // the manager; after the Dismiss intent is sent and the looper idled, that id is gone.
        int notificationId = tap.getIntExtra("notificationID", 0);
        assertNotNull(shadowOf(manager).getNotification(notificationId));

        assertEquals("com.norvotix.utils.notifications.ButtonsReceiver", intentOf(n.actions[0].actionIntent).getComponent().getClassName());
        n.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(notificationId));
    }

    @Test
    public void remindersOfOneTypeAreSeparateAlarmsThatEachShowAndDismiss() throws Exception {
        // what the main screen schedules: daily reminders of kinds 2 and 3, two streak reminders, tomorrow's daily one
        LocalNotificationManager reminders = LocalNotificationManager.getInstance(context, false);
        reminders.scheduleReminder(2, COURSE, 1);
        reminders.scheduleReminder(3, COURSE, 1);
        reminders.scheduleStreakReminder(2, COURSE, 1);
        reminders.scheduleStreakReminder(3, COURSE, 1);
        new NotificationHelper().scheduleDaily(context);
        // Copied so that the loop walks a fixed list of the alarms armed here.
        List<ShadowAlarmManager.ScheduledAlarm> armed = new ArrayList<>(alarms.getScheduledAlarms());
        // Two daily reminder kinds, two streak reminders and tomorrow's daily one give five
        // separate alarms, so alarms of one type do not replace each other.
        assertEquals(5, armed.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : armed) {
            deliver(alarm);
        }
        // no streak yet, so the three daily reminders show; a tap and Dismiss work on each, the older ones too
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(3, shown.size());
        // Both the tap and Dismiss are sent for each notification, and all three are gone after
        // the idle, so each notification's intents reach it, the older ones as well as the newest.
        for (Notification n : shown) {
            n.contentIntent.send();
            n.actions[0].actionIntent.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void subscriptionShareAndThreeDaysExpiredFillTextsAndButtons() {
        // The receiver fills the 7 into both texts; this type goes to the Promotions channel, not
        // Reminders.
        Notification n = post("SUBSCRIPTION", 1);
        assertEquals("7 days|Only 7 days left", text(n));
        assertEquals("Promotions", n.getChannelId());
        assertEquals("Dismiss", buttons(n));

        // SHARE fills %s with the app's store page for this package and has two buttons: the first
        // closes the notification through the close_notification action, the second opens
        // SplashActivity.
        n = post("SHARE", 0);
        assertEquals("Share|https://play.google.com/store/apps/details?id=" + context.getPackageName(), text(n));
        assertEquals("Close Share", buttons(n));
        assertEquals("close_notification", intentOf(n.actions[0].actionIntent).getAction());
        assertEquals("com.norvotix.activities.SplashActivity", intentOf(n.actions[1].actionIntent).getComponent().getClassName());

        // String resources pass through TextDecoder unchanged (they hold their own names)
        n = post("3_DAYS_EXPIRED", 0);
        // This type posts with no buttons and stores today's key under last_expired_date.
        assertEquals("notify_expired_3_days_title|notify_expired_3_days_message", text(n));
        assertEquals("", buttons(n));
        assertEquals(AppUtils.getTodayKey(), prefs("settings").getString("last_expired_date", null));
    }

    @Test
    public void offerTypesNeedTheirProductsAndShowOnlyToUnpaidUsers() {
        // Without product data in the progress preferences, EXPIRED posts nothing.
        assertNull(post("EXPIRED", 1));
        // Each product is JSON with primary, secondary and trial plans. Against twelve monthly
        // prices of 10000000, which total 120000000, the yearly 60000000 is 50% less, 84000000 is
        // 30% less and 90000000 is 25% less, the percentages that appear in the expected texts.
        prefs("progress").edit()
                .putString("product_com.fel.one.subscription", "{'primary':{'code':'m1','period':'p1m','price':10000000},"
                        + "'secondary':{'code':'m12d50','period':'p1y','price':60000000},'trial':{'code':'m12d30','period':'p1y','price':84000000}}")
                .putString("product_com.fel.all.subscription", "{'primary':{'code':'a1','period':'p1m','price':10000000},"
                        + "'secondary':{'code':'a12','period':'p1y','price':90000000},'trial':{'code':'at','period':'p1m','price':0}}").commit();
        SharedPreferences.Editor available = prefs("settings").edit();
        for (String code : new String[]{"m12d50", "m12d30", "a12", "at"}) {
            available.putBoolean("available_" + code, true);
        }
        available.commit();
        String[] types = {"EXPIRED", "DISCOUNT", "RATE_NOTIFICATION", "TRIAL"};
        int[] ids = {1, 5, 0, 1};

        // With premium_3 set, none of the four types posts anything; once it is cleared each one
        // posts, with ids paired to types by index, so DISCOUNT uses id 5.
        prefs("progress").edit().putBoolean("premium_" + COURSE, true).commit();
        for (int i = 0; i < types.length; i++) {
            assertNull(types[i], post(types[i], ids[i]));
        }
        prefs("progress").edit().putBoolean("premium_" + COURSE, false).commit();
        String[] shown = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            Notification n = post(types[i], ids[i]);
            shown[i] = text(n) + "|" + buttons(n) + "|" + intentOf(n.contentIntent).getAction();
        }
        // Each entry reads title|message|buttons|tap action; EXPIRED and TRIAL have no buttons, so
        // their entries show an empty field between two bars.
        assertEquals(Arrays.asList("Save 30%|30% off||open_deep_link", "Sale 50%|50% off now|Open|open_deep_discount",
                "notify_rate_title|notify_rate_message 25%|Open|rate_offer", "Trial|Try||notification_trial"), Arrays.asList(shown));
    }

    @Test
    public void dropsOtherCourseReschedulesUnscheduledTypeAndSkipsBadFiles() throws IOException {
        // Course 4 does not match the stored course_id 3, so the fired alarm posts nothing.
        scheduler.schedule(context, "DAILYREMINDER", 4, 2, "notification_dailyreminder", System.currentTimeMillis());
        deliver(alarms.peekNextScheduledAlarm());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // Clearing the notifications preferences makes DAILYREMINDER count as unscheduled;
        // receiving it then posts nothing and arms it again, due in two days.
        prefs("notifications").edit().clear().commit();
        receive("DAILYREMINDER", COURSE, 2);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(scheduler.isScheduled(context, "DAILYREMINDER"));
        // 2 × 24 × 3600 × 1000 = 172800000 ms, which is 48 hours; the check allows a minute either
        // way.
        long inTwoDays = System.currentTimeMillis() + 2 * 24 * 3600 * 1000L;
        assertEquals(inTwoDays, alarms.peekNextScheduledAlarm().triggerAtTime, 60000);

        // A texts file that is not valid JSON makes the receiver post nothing.
        json("{not json");
        assertNull(post("DAILYREMINDER", 2));
        // a missing file is unpacked again from the texts that come with the app
        new File(context.getFilesDir(), "notifications/" + COURSE).delete();
        // The restored texts hold their own keys, so the title and message read as the key names.
        assertEquals("DAILYREMINDER_2_TITLE|DAILYREMINDER_2_MESSAGE", text(post("DAILYREMINDER", 2)));
    }

    @Test
    public void completeDailyAndStreakPickTheirTextIds() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Two minutes of study today, stored under 3_ followed by today's date; with that the
        // message reads 3 min left.
        prefs("study_time").edit().putLong(COURSE + "_" + today, 2 * 60000L).commit();
        // The id 9 passed in is not kept: the receiver chooses an id from 1 to 4 and sends it back
        // in the tap intent, from which the expected title is built.
        Notification n = post("COMPLETEDAILY", 9);
        int id = intentOf(n.contentIntent).getIntExtra("id", 0);
        assertTrue(id >= 1 && id <= 4);
        assertEquals("Goal " + id + "|3 min left", text(n));

        // With study only today, the streak message says Day 2 and the id falls between 1 and 6.
        n = post("REMINDERSTREAK", 9);
        id = intentOf(n.contentIntent).getIntExtra("id", 0);
        assertTrue(id >= 1 && id <= 6);
        assertEquals("Streak " + id + "|Day 2", text(n));

        Calendar day = Calendar.getInstance();
        SharedPreferences.Editor days = prefs("study_time").edit();
        // Marks today and the two days before with one minute each, overwriting today's two
        // minutes, as the calendar steps back a day after each entry; with three days in a row the
        // message becomes Day 4 and the id moves to 8 to 11.
        for (int i = 0; i < 3; i++, day.add(Calendar.DATE, -1)) {
            days.putLong(COURSE + "_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()), 60000L);
        }
        days.commit();
        n = post("REMINDERSTREAK", 9);
        id = intentOf(n.contentIntent).getIntExtra("id", 0);
        assertTrue(id >= 8 && id <= 11);
        assertEquals("Streak " + id + "|Day 4", text(n));
    }

    @Test
    public void bootRearmsStoredRemindersAndExpiredOnlyWhileAhead() {
        // The daily reminder is armed one hour ahead, and every trigger time below is given as its
        // offset from that moment.
        long ahead = System.currentTimeMillis() + 3600000L;
        scheduler.schedule(context, "DAILYREMINDER", COURSE, 2, "notification_dailyreminder", ahead);
        // Two runs: an expiry one millisecond after the reminder, still in the future, and one
        // that is already a second in the past.
        for (long expired : new long[]{ahead + 1, System.currentTimeMillis() - 1000}) {
            scheduler.scheduleAt(context, expired);
            // All alarms are cancelled, as after a reboot, so only what the boot broadcast arms
            // again is listed.
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
            }
            context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder armed = new StringBuilder();
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                armed.append(intentOf(alarm.operation).getStringExtra("type")).append('@').append(alarm.triggerAtTime - ahead).append(' ');
            }
            // The reminder comes back at offset 0 in both runs; the EXPIRED alarm comes back, at
            // offset 1, only when its time is still ahead.
            assertEquals(expired > ahead ? "DAILYREMINDER@0 EXPIRED@1 " : "DAILYREMINDER@0 ", armed.toString());
        }
    }
}
