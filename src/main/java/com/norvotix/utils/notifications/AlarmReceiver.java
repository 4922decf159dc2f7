/*
 * Receives scheduled alarm and boot broadcasts, decides whether the notification an alarm carries
 * should be shown, and posts it. onReceive first sets mExpiryState and mIsEnabled from stored data
 * for the current language. On boot it re-arms schedules through NotificationScheduler; otherwise
 * it reads the type, course and id extras, logs the receipt and passes them to handleNotification.
 * handleNotification applies a gate for each type, then asks buildTexts for the title and message,
 * which come from string resources or from a per-course JSON file with placeholders filled. Tap
 * and dismiss PendingIntents lead to SplashActivity and ButtonsReceiver, and handleNotification
 * and buildTexts read both fields, so onReceive must run first.
 */
package com.norvotix.utils.notifications;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.norvotix.activities.SplashActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SettingsStore;
import com.norvotix.utils.SubscriptionInfo;

import billing.ProductEntry;

import challenges.ChallengeRepository;

import expiry.ExpiryState;

import flags.NotificationFlags;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import reminders.ReminderTimes;

import data.ProgressRepository;

import repository.StreakHelper;

import resources.StringRes;

import rx.TextDecoder;

import scheduling.AppNotificationBuilder;
import scheduling.NotificationScheduler;
import scheduling.OfferSource;


public class AlarmReceiver extends BroadcastReceiver {

    // True when no active purchase covers the current course
    public boolean mIsEnabled = true;
    /**
     * Loaded in each onReceive for the current language; the EXPIRED branch and buildTexts read
     * its status, count and plan, so it is null until onReceive has run.
     */
    public ExpiryState mExpiryState;

    @Override
    public void onReceive(Context context, Intent intent) {
        mExpiryState = ProgressRepository.getInstance(context).getExpiryState(AppUtils.getLanguageId(context));

        // && binds tighter than ||, so this is true only without premium and when the status is -1
        // or 2, or is 1 or 5 with an end time before server time. Example: status 1 with an end
        // time still ahead gives false. Server time is used here even when device time is enabled.
        mIsEnabled = !ProgressRepository.getInstance(context).hasPremium(AppUtils.getLanguageId(context))
                && (mExpiryState.getStatus() == -1 || mExpiryState.getStatus() == 2
                || (mExpiryState.getStatus() == 1 || mExpiryState.getStatus() == 5)
                && mExpiryState.getEndTime() < AppUtils.getServerTimeMillis());

        // A broadcast without an action does nothing further, though both fields above are already
        // set.
        if (intent.getAction() != null) {

            // Device clock when device time is enabled, otherwise server time; in onReceive it is
            // only compared with the EXPIRED alarm time on boot.
            long current = (AppUtils.isDeviceTimeEnabled(context)) ? Calendar.getInstance().getTimeInMillis() : AppUtils.getServerTimeMillis();


            NotificationScheduler scheduler = new NotificationScheduler();
            // On boot no notification is shown: schedules are reset and restored, and the EXPIRED
            // alarm is set again only when its computed time is still ahead of now.
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                FirebaseCrashlytics.getInstance().setCustomKey("iorehveudsfdsiv", "ACTION_BOOT_COMPLETED");
                scheduler.resetAll(context);
                scheduler.restoreSchedules(context);
                long expiryTime = scheduler.getScheduledTime(context, "EXPIRED", 0, 1);
                if (current < expiryTime) {
                    scheduler.scheduleAt(context, expiryTime);
                }
                return;
            }

            // Alarms without extras or without a type string are dropped silently.
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }

            String type = bundle.getString("type");
            if (type == null) {
                return;
            }
            // Bundle.getInt gives 0 when "course" is missing, and handleNotification treats 0 as
            // matching any course.
            int courseID = bundle.getInt("course");
            // For COMPLETEDAILY and REMINDERSTREAK the id is picked at random instead of taken
            // from the extras, so these types vary which text keys buildTexts looks up.
            int notificationID = getNotificationId(context, type, bundle);
            String action = intent.getAction();

            new NotificationScheduler().recordReceived(type, notificationID);
            FirebaseCrashlytics.getInstance().setCustomKey("iorehveudsfdsiv", "alarm received " + new NotificationScheduler().recordReceived(type, notificationID));
            // The receive event is labelled type_id with the lowercased type as its category.
            scheduler.logEvent(context, "appnotification_receive", type + "_" + notificationID, type.toLowerCase());

            // A second event marks alarms that arrive while the app is in the foreground; the
            // notification is handled the same way either way.
            if (isAppInForeground(context)) {
                scheduler.logEvent(context, "appnotification_foreground", type + "_" + notificationID, type.toLowerCase());
            }

            handleNotification(context, type, courseID, notificationID, action);

        }
    }

    /**
     * Drops alarms for another course and only arms the next alarm for types not yet scheduled.
     * Otherwise it decides canShow, and for REVIEW actionId, per type. Only if canShow holds and
     * consume agrees does it build texts, intents and a channel and post the notification.
     */
    public final void handleNotification(Context context, String type, int courseID, int id, String action) {
        // courseID 0 matches any course; otherwise it must equal the current language id. Example:
        // an alarm for course 3 while the language is 5 is dropped without rescheduling.
        if (courseID != 0 && AppUtils.getLanguageId(context) != courseID) {
            return;
        }

        long current = (AppUtils.isDeviceTimeEnabled(context)) ? Calendar.getInstance().getTimeInMillis() : AppUtils.getServerTimeMillis();

        NotificationScheduler scheduler = new NotificationScheduler();

        // For a type that is not yet scheduled, this delivery only arms an alarm using computeTime
        // mode 2 and shows nothing.
        if (!scheduler.isScheduled(context, type)) {
            scheduler.schedule(context, type, courseID, id, action, scheduler.computeTime(context, type, courseID, id, 2));
            return;
        }

        // Serves as the notify id and as the request code of both PendingIntents, so the same type
        // and id replaces its earlier notification.
        int notificationId = scheduler.getNotificationId(type, id);
        boolean canShow = false;

        ReminderTimes times = new ReminderTimes();
        NotificationFlags flags = times.getFlags(context);
        // Stays -1 unless the REVIEW branch sets 11 or 12; it is sent to the activity as the
        // "action" extra.
        int actionId = -1;

        switch (type) {
            case "SUBSCRIPTION": {
                if (flags.subscription) {
                    // markSent is recorded only when the subscription notice is actually due.
                    canShow = scheduler.isSubscriptionDue(context, id);
                    if (canShow) {
                        scheduler.markSent(context, type, courseID, id, action);
                    }
                }
                break;
            }
            case "EXPIRED": {
                // No flag gate: it shows whenever mIsEnabled holds, and the expiry status and
                // count are logged for every EXPIRED alarm.
                canShow = mIsEnabled;

                FirebaseCrashlytics.getInstance().setCustomKey("iorehveudsfdsiv", "TYPE_EXPIRED: " + mExpiryState.getStatus() + " " + mExpiryState.getCount());
                if (canShow) {
                    scheduler.markSent(context, type, courseID, id, action);
                }

                break;
            }
            case "DISCOUNT": {
                if (!flags.discount) {
                    break;
                }
                canShow = mIsEnabled;
                if (canShow) {
                    // Ids 22 and 23 need the secondary item of the one-subscription product to be
                    // active, then store a fixed offer; they never touch the rotation.
                    if (id == 22 || id == 23) {
                        ProductEntry premiumProduct = ProgressRepository.getInstance(context).getProduct("com.fel.one.subscription");
                        if (premiumProduct == null || !SettingsStore.isProductActive(context, premiumProduct.getDetails().getSecondaryItem())) {
                            canShow = false;
                            break;
                        }
                        scheduler.setDiscountOffer(context, "m12d50");
                    } else {
                        // Stored rotation index; if it is past the end of the codes, the scan
                        // below starts from 0.
                        int rotation = scheduler.getRotation(context);

                        // The discount codes are loaded only when the flags object does not
                        // already hold them.
                        if (flags.discountCodes == null) {
                            flags.discountCodes = flags.getDiscountCodes();
                        }

                        String selected = null;

                        // Scans from the rotation index to the end without wrapping, and the first
                        // active code wins. Example: with 3 codes and rotation 2 only index 2 is
                        // checked, and if it is inactive nothing is selected and canShow becomes
                        // false.
                        for (int i = (rotation < flags.discountCodes.length) ? rotation : 0; i < flags.discountCodes.length; i++) {
                            if (flags.discountCodes[i] != null) {
                                // Lifetime codes are checked against the lifetime product, and
                                // other codes against their own product item.
                                if (AppUtils.isLifetimeProduct(flags.discountCodes[i])) {
                                    if (SettingsStore.isLifetimeActive(context, ProgressRepository.getInstance(context).getLifetimeProduct())) {
                                        selected = flags.discountCodes[i];
                                        break;
                                    }
                                } else {
                                    if (SettingsStore.isProductActive(context, ProgressRepository.getInstance(context).getProductItem(flags.discountCodes[i], true))) {
                                        selected = flags.discountCodes[i];
                                        break;
                                    }
                                }
                            }
                        }

                        if (selected != null) {
                            scheduler.setDiscountOffer(context, selected);
                        } else {
                            canShow = false;
                        }

                        // Advances from the stored index, not from the selected one, and wraps to
                        // 0 at the length. Example: 3 codes and rotation 2 gives 3, which is
                        // stored as 0.
                        rotation++;
                        if (rotation >= flags.discountCodes.length) {
                            scheduler.setRotation(context, 0);
                        } else {
                            scheduler.setRotation(context, rotation);
                        }
                    }
                } else {
                    // When mIsEnabled is false the rotation is reset, so the next eligible
                    // discount starts from the first code.
                    scheduler.setRotation(context, 0);
                }

                break;
            }
            case "RATE_NOTIFICATION": {
                // No flag gate; it needs mIsEnabled and an active secondary item of the
                // all-subscription product, and markSent is not recorded here.
                if (mIsEnabled) {
                    ProductEntry allProduct = ProgressRepository.getInstance(context).getProduct("com.fel.all.subscription");
                    canShow = allProduct != null && SettingsStore.isProductActive(context, allProduct.getDetails().getSecondaryItem());
                }
                break;
            }
            case "TRIAL": {
                // Same as above but checks the trial item, and markSent is recorded only when the
                // notification will show.
                if (mIsEnabled) {
                    ProductEntry allProduct = ProgressRepository.getInstance(context).getProduct("com.fel.all.subscription");
                    canShow = allProduct != null && SettingsStore.isProductActive(context, allProduct.getDetails().getTrialItem());
                }
                if (canShow) {
                    scheduler.markSent(context, type, courseID, id, action);
                }
                break;
            }
            case "DAILYREMINDER": {
                if (!flags.daily) {
                    break;
                }
                // Behind the daily flag, and shown only if isDailyDue agrees.
                canShow = scheduler.isDailyDue(context);
                break;
            }
            case "3_DAYS_EXPIRED": {
                // Today's key is stored before the decision, so it is saved even if consume later
                // declines; this type is always eligible.
                SettingsStore.setLastExpiredDate(context, AppUtils.getTodayKey());
                canShow = true;
                break;
            }
            case "COMPLETEDAILY": {
                if (!flags.completeDaily) {
                    break;
                }

                // Only when the "rs" counter equals 1; otherwise canShow stays false.
                if (SettingsStore.getCounter(context, AppUtils.getLanguageId(context), "rs") == 1) {
                    int delay = times.getDelayMinutes(context, SettingsStore.getCounter(context, AppUtils.getLanguageId(context), "go"));
                    // Start and end are both now, and the first record is used as today's stats.
                    ArrayList<long[]> dailyRecords = new StreakHelper().getDailyRecords(context, current, current);

                    if (dailyRecords.isEmpty()) {
                        canShow = true;
                    } else {
                        long[] dayStats = dailyRecords.get(0);
                        // dayStats[1] is in milliseconds. Example: 600000 ms gives 10 minutes,
                        // which against a delay of 15 shows the notification; no record at all
                        // also shows it.
                        int minutes = (int) (dayStats[1] / 1000 / 60);

                        canShow = minutes < delay;
                    }

                }
                break;
            }
            case "CHALLENGE": {
                // Needs a signed-in user who has no challenges yet.
                canShow = AppUtils.isSignedIn(context) && new ChallengeRepository().getChallengeCount(context) == 0;
                break;
            }
            case "REMINDERSTREAK": {
                if (!flags.streak) {
                    break;
                }
                int[] streak = new StreakHelper().getStreakCounts(context, AppUtils.getLanguageId(context));

                // Needs a streak count above zero at index 1 and the "rs" counter equal to 1.
                canShow = streak[1] > 0 && SettingsStore.getCounter(context, AppUtils.getLanguageId(context), "rs") == 1;
                break;
            }
            case "REVIEW": {
                if (!flags.review) {
                    break;
                }
                int reviewCounters[] = scheduler.getCounters(context, 2);
                int reviewHalfCounters[] = scheduler.getCounters(context, 3);

                // Counters from mode 2 are checked before mode 3. actionId 11 or 12 tells the
                // launched activity which set matched. Id 1 needs a nonzero first counter; id 2
                // needs a second counter of at least 10.
                if ((id == 1 && reviewCounters[0] != 0) || (id == 2 && reviewCounters[1] >= 10)) {
                    scheduler.markSent(context, type, courseID, id, action);
                    canShow = true;
                    actionId = 11;
                    break;
                }

                if ((id == 1 && reviewHalfCounters[0] != 0) || (id == 2 && reviewHalfCounters[1] >= 10)) {
                    scheduler.markSent(context, type, courseID, id, action);
                    canShow = true;
                    actionId = 12;
                    break;
                }
                // If neither counter set matches the id, the REVIEW notification is not shown.
                break;
            }
            case "COURSE": {
                if (!flags.course) {
                    break;
                }
                canShow = mIsEnabled;
                break;
            }
            case "SHARE": {
                canShow = flags.share;
                break;
            }
            // Any other type, such as TRIAL_END_NOTIFICATION, is always eligible.
            default: {
                canShow = true;
                break;
            }
        }

        // Because of short-circuit evaluation, consume is only called for notifications that
        // passed their type gate.
        if (canShow && scheduler.consume(context, type)) {

            String[] texts = buildTexts(context, type, id);

            // Missing or empty text cancels the notification silently; buildTexts returns null for
            // EXPIRED or DISCOUNT when no usable offer exists.
            if (texts == null || texts[0] == null || texts[1] == null || texts[0].isEmpty() || texts[1].isEmpty()) {
                return;
            }

            String title = texts[0];
            String message = texts[1];

            FirebaseCrashlytics.getInstance().setCustomKey("iorehveudsfdsiv", texts[0] + " | " + texts[1]);

            // A tap starts SplashActivity in a fresh task, clearing any existing one, and carries
            // over the alarm's action string.
            Intent intentNotify = new Intent(context, SplashActivity.class);
            intentNotify.setAction(action);
            intentNotify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            intentNotify.putExtra("notificationID", notificationId);
            intentNotify.putExtra("type", type);
            intentNotify.putExtra("id", id);
            intentNotify.putExtra("action", actionId);
            intentNotify.putExtra("isNotificationAction", true);

            // Keyed by the notification's id, so each notification keeps its own tap intent with
            // its own extras. The IMMUTABLE flag is required from API 31.
            PendingIntent tapIntent = PendingIntent.getActivity(context, notificationId, intentNotify, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            Intent buttonIntent = new Intent(context, ButtonsReceiver.class);
            buttonIntent.setAction("close_notification");
            buttonIntent.putExtra("type", type);
            buttonIntent.putExtra("id", id);
            buttonIntent.putExtra("notificationID", notificationId);

            // Keyed by the notification's id, so each notification keeps its own dismiss intent.
            // The extras tell ButtonsReceiver which notification to cancel and reschedule.
            PendingIntent dismissIntent = PendingIntent.getBroadcast(context, notificationId, buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The channel is chosen per type. On API 33 and above a missing channel is
                // replaced by a created "Alerts" channel; below that the chosen name is passed on
                // unchanged.
                String channel = scheduler.getChannel(type);

                if (notificationManager.getNotificationChannel(channel) == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        NotificationChannel notificationChannel = new NotificationChannel("Alerts", context.getString(StringRes.CHANNEL_NAME), NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.setDescription(context.getString(StringRes.CHANNEL_DESCRIPTION));
                        notificationManager.createNotificationChannel(notificationChannel);
                        channel = "Alerts";
                    }
                }

                NotificationCompat.Builder builder = new AppNotificationBuilder(context, channel, title, message);
                // The tap intent is set for every type here, and the switch below adds the buttons
                // for each type.
                builder.setSmallIcon(scheduler.getIcon(type)).setAutoCancel(true).setContentIntent(tapIntent);

                // REVIEW, COMPLETEDAILY, DAILYREMINDER and SUBSCRIPTION get a dismiss button to
                // ButtonsReceiver; RATE_NOTIFICATION and DISCOUNT get an open button; SHARE gets
                // both close and share; other types get no button.
                switch (type) {
                    case "REVIEW":
                    case "COMPLETEDAILY":
                    case "DAILYREMINDER":
                    case "SUBSCRIPTION": {
                        builder.setContentIntent(tapIntent);
                        builder.addAction(0, context.getResources().getString(StringRes.ACTION_DISMISS), dismissIntent);
                        break;
                    }
                    case "RATE_NOTIFICATION":
                    case "DISCOUNT": {
                        builder.setContentIntent(tapIntent);
                        builder.addAction(0, context.getResources().getString(StringRes.ACTION_OPEN), tapIntent);
                        break;
                    }
                    case "SHARE": {
                        builder.setContentIntent(tapIntent);
                        builder.addAction(0, context.getResources().getString(StringRes.ACTION_CLOSE), dismissIntent);
                        builder.addAction(0, context.getResources().getString(StringRes.ACTION_SHARE), tapIntent);

                        break;
                    }
                    default: {
                        builder.setContentIntent(tapIntent);
                    }
                }

                FirebaseCrashlytics.getInstance().setCustomKey("iorehveudsfdsiv", "showNotification: " + type + " " + id);
                // Any exception from posting is swallowed, so a failed notify ends the broadcast
                // quietly.
                try {
                    notificationManager.notify(notificationId, builder.build());
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns title at index 0 and message at index 1. Entries stay null when no text applies, and
     * the whole array is null for EXPIRED or DISCOUNT without a usable offer. Four types use fixed
     * string resources; all others read the course JSON file and then fill placeholders.
     */
    public String[] buildTexts(Context context, String type, int id) {
        String[] data = new String[2];

        switch (type) {
            case "RATE_NOTIFICATION": {
                // Plan 12 leaves both entries null, so handleNotification shows nothing.
                if (mExpiryState.getPlan() == 12) {
                    break;
                }

                ProductEntry product = ProgressRepository.getInstance(context).getProduct("com.fel.all.subscription");
                if (product != null) {
                    data[0] = decode(context.getString(StringRes.RATE_TITLE));
                    data[1] = decode(context.getString(StringRes.RATE_MESSAGE));

                    SubscriptionInfo.SubscriptionItem monthly = product.getDetails().getPrimaryItem();
                    SubscriptionInfo.SubscriptionItem discounted = product.getDetails().getSecondaryItem();
                    // The percent compares the primary and secondary items and fills only the
                    // message.
                    int percent = AppUtils.getDiscountPercent(context, monthly, discounted);
                    data[1] = AppUtils.fillPlaceholder(data[1], percent + "%");
                }
                break;
            }
            case "3_DAYS_EXPIRED": {
                data[0] = decode(context.getString(StringRes.EXPIRED_3_DAYS_TITLE));
                data[1] = decode(context.getString(StringRes.EXPIRED_3_DAYS_MESSAGE));
                break;
            }
            case "CHALLENGE": {
                data[0] = decode(context.getString(StringRes.CHALLENGE_TITLE));
                data[1] = decode(context.getString(StringRes.CHALLENGE_MESSAGE));
                break;
            }
            case "TRIAL_END_NOTIFICATION": {
                data[0] = decode(context.getString(StringRes.TRIAL_END_TITLE));
                data[1] = decode(context.getString(StringRes.TRIAL_END_MESSAGE));
                break;
            }
            default: {
                int courseID = AppUtils.getCourseFileId(context);
                // Texts come from files/notifications/<course file id>. Keys are type_id_TITLE and
                // type_id_MESSAGE, for example DAILYREMINDER_2_TITLE.
                File file = new File(context.getFilesDir().getAbsolutePath() + "/notifications/" + courseID);
                JSONObject jsonObject = readJson(file);

                if (jsonObject != null) {
                    try {
                        String title = type + "_" + id + "_TITLE";
                        String message = type + "_" + id + "_MESSAGE";

                        // COURSE keys add the course file id to the title and pick the message by
                        // day bucket. Example: course 7, id 1 and 10 days since start give
                        // COURSE_7_1_TITLE and COURSE_MESSAGE_3.
                        if (type.equalsIgnoreCase("COURSE")) {
                            title = type + "_" + courseID + "_" + id + "_TITLE";
                            message = type + "_MESSAGE_" + getDaysSinceStart(context);
                        }

                        // optString gives an empty string for a missing key instead of throwing,
                        // and handleNotification rejects empty texts.
                        data[0] = decode(jsonObject.optString(title));
                        data[1] = decode(jsonObject.optString(message));
                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                            FirebaseCrashlytics.getInstance().setCustomKey("iorehveudsfdsiv", e.getMessage());
                        }
                    }
                } else {
                    FirebaseCrashlytics.getInstance().setCustomKey("iorehveudsfdsiv", "jsonObject == null");
                }

                // Fill the placeholders of the texts loaded from the course file
                if (data[0] != null && data[1] != null) {
                    OfferSource offers = new NotificationScheduler();
                    switch (type) {
                        case "SUBSCRIPTION": {
                            // Both placeholders get the total minus the stored base.
                            int daysLeft = AppUtils.getSubscriptionTotal(context) - SettingsStore.getSubscriptionBase(context);

                            data[0] = AppUtils.fillPlaceholder(data[0], String.valueOf(daysLeft));
                            data[1] = AppUtils.fillPlaceholder(data[1], String.valueOf(daysLeft));

                            break;
                        }
                        case "REMINDERSTREAK": {
                            int[] streak = new StreakHelper().getStreakCounts(context, AppUtils.getLanguageId(context));

                            // The message shows the streak plus one. Example: a stored count of 4
                            // shows 5.
                            int count = streak[1] + 1;

                            data[1] = AppUtils.fillPlaceholder(data[1], String.valueOf(count));
                            break;
                        }
                        case "COMPLETEDAILY": {
                            ReminderTimes times = new ReminderTimes();

                            long delay = times.getDelayMinutes(context, SettingsStore.getCounter(context, AppUtils.getLanguageId(context), "go")) * 60000L;
                            long current = (AppUtils.isDeviceTimeEnabled(context)) ? Calendar.getInstance().getTimeInMillis() : AppUtils.getServerTimeMillis();

                            ArrayList<long[]> dailyRecords = new StreakHelper().getDailyRecords(context, current, current);

                            if (!dailyRecords.isEmpty()) {
                                long[] dayStats = dailyRecords.get(0);
                                // Remaining minutes equal the delay minus today's practice,
                                // truncated, and 0 becomes 1. Example: a 15-minute delay (900000
                                // ms) with 870000 ms practiced gives 30000 ms, which truncates to
                                // 0 and is shown as 1. With no record the placeholders stay
                                // unfilled.
                                int minutes = (int) ((delay - dayStats[1]) / 1000 / 60);

                                minutes = minutes == 0 ? 1 : minutes;

                                data[0] = AppUtils.fillPlaceholder(data[0], String.valueOf(minutes));
                                data[1] = AppUtils.fillPlaceholder(data[1], String.valueOf(minutes));
                            }
                            break;
                        }
                        case "EXPIRED":
                        case "DISCOUNT": {
                            String discount;

                            // EXPIRED always uses a fixed offer; DISCOUNT uses the offer stored by
                            // setDiscountOffer in handleNotification.
                            if (type.equalsIgnoreCase("EXPIRED")) {
                                discount = "m12d30";
                            } else {
                                discount = offers.getOffer(context);
                            }

                            ProductEntry productEntry = ProgressRepository.getInstance(context).getProduct("com.fel.one.subscription");
                            if (productEntry != null) {
                                // The two lifetime codes map straight to 30% or 50% without any
                                // price lookup.
                                if (discount.equalsIgnoreCase("com.fel.one.premium.lifetime.30off") || discount.equalsIgnoreCase("com.fel.one.premium.lifetime.50off")) {
                                    String value = discount.equalsIgnoreCase("com.fel.one.premium.lifetime.30off") ? "30" : "50";

                                    data[0] = AppUtils.fillPlaceholder(data[0], value + "%");
                                    data[1] = AppUtils.fillPlaceholder(data[1], value + "%");
                                    break;
                                }

                                SubscriptionInfo.SubscriptionItem yearly = productEntry.getDetails().getTertiaryItem();
                                SubscriptionInfo.SubscriptionItem monthly = productEntry.getDetails().getPrimaryItem();
                                SubscriptionInfo.SubscriptionItem current = ProgressRepository.getInstance(context).getProductItem(discount, false);

                                if (SettingsStore.isProductActive(context, current)) {
                                    // A period of p6m is compared against the yearly item; any
                                    // other period is compared against the monthly item.
                                    int percent = AppUtils.getDiscountPercent(context, !current.getPeriod().equalsIgnoreCase("p6m") ? monthly : yearly, current);

                                    data[0] = AppUtils.fillPlaceholder(data[0], percent + "%");
                                    data[1] = AppUtils.fillPlaceholder(data[1], percent + "%");
                                    break;
                                }
                            }
                            // Reached when the product is missing or the offer item is inactive;
                            // the null array stops the notification.
                            data = null;
                            break;
                        }
                        case "SHARE": {
                            ReminderTimes times = new ReminderTimes();
                            String share = times.getShareText(context);

                            data[0] = AppUtils.fillPlaceholder(data[0], share);
                            data[1] = AppUtils.fillPlaceholder(data[1], share);
                            break;
                        }
                        case "COURSE": {
                            String name = AppUtils.getCourseName(context, AppUtils.getLanguageId(context));
                            data[0] = AppUtils.fillPlaceholder(data[0], name);
                            data[1] = AppUtils.fillPlaceholder(data[1], name);
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
        }

        // Unescapes "&amp;" after placeholders are filled, so inserted values are unescaped too.
        if (data != null && data[0] != null && data[1] != null) {
            data[0] = data[0].replace("&amp;", "&");
            data[1] = data[1].replace("&amp;", "&");
        }

        return data;
    }

    public final String decode(String message) {
        return TextDecoder.decode(message);
    }

    /**
     * True only when a running process named like the package has foreground importance; a missing
     * list or any exception gives false.
     */
    public boolean isAppInForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses == null) {
                    return false;
                }
                final String packageName = context.getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception | IllegalAccessError ignored) {
        }
        return false;
    }

    /**
     * COMPLETEDAILY gives 1 to 4. REMINDERSTREAK gives 1 to 6 when the streak count is below 3,
     * otherwise 8 to 11. Every other type takes the "id" extra, which is 0 when absent.
     */
    public final int getNotificationId(Context context, String type, Bundle bundle) {
        if (type.equalsIgnoreCase("COMPLETEDAILY")) {
            return new Random().nextInt(4) + 1;
        }

        if (type.equalsIgnoreCase("REMINDERSTREAK")) {
            int[] streak = new StreakHelper().getStreakCounts(context, AppUtils.getLanguageId(context));
            if (streak[1] < 3) {
                return new Random().nextInt(6) + 1;
            } else {
                return new Random().nextInt(4) + 8;
            }
        }

        return bundle.getInt("id");
    }

    // Maps the days passed since the start date to the message bucket 1..5
    public final int getDaysSinceStart(Context context) {

        long start = SettingsStore.getStartMillis(context);

        Calendar startCal = AppUtils.getCalendar();
        startCal.setTimeInMillis(start);
        long now = AppUtils.isDeviceTimeEnabled(context) ? Calendar.getInstance().getTimeInMillis() : AppUtils.getServerTimeMillis();
        // Whole days by truncating division. Example: 3.9 days counts as 3, which gives bucket 2.
        int days = (int) ((now - startCal.getTimeInMillis()) / (1000 * 60 * 60 * 24));

        // Buckets: under 3 days (including a start time in the future) gives 1, exactly 3 gives 2,
        // 4 to 14 gives 3, 15 to 30 gives 4, and more gives 5.
        if (days < 3) {
            return 1;
        }

        if (days == 3) {
            return 2;
        }

        if (days > 3 && days <= 14) {
            return 3;
        }

        if (days > 14 && days <= 30) {
            return 4;
        }

        return 5;
    }

    /**
     * Reads the file into a buffer sized by available() and parses it as UTF-8 JSON. It returns
     * null when the file is missing or any step throws, logging the message.
     */
    public JSONObject readJson(File file) {
        if (file.exists()) {
            try {
                InputStream is = new BufferedInputStream(new FileInputStream(file));

                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();

                return new JSONObject(new String(buffer, StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();

                FirebaseCrashlytics.getInstance().setCustomKey("roneoirinrer", e.getMessage());
            }
        }

        return null;
    }
}
