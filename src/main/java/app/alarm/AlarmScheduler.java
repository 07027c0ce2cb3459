/*
 * Schedules a one-shot notification alarm a week ahead and keeps a high-importance notification
 * channel available on Android O and later. scheduleWeeklyAlarm records the receiver class name in
 * preferences, arms the alarm through armWeeklyAlarm and then starts BootService. Channel creation
 * errors are printed and swallowed, and the activity lifecycle hooks are empty.
 */
package app.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.talritia.game_services_base.services.BootService;

import java.util.concurrent.TimeUnit;

public class AlarmScheduler
{
    /**
     * Creates the channel with the visible name "Alarm" and high importance; any failure is
     * printed and ignored.
     */
    private void createChannel(Context context, String id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                final int importance = NotificationManager.IMPORTANCE_HIGH;
                final NotificationChannel channel = new NotificationChannel(id, "Alarm", importance);
                channel.setDescription("Game alarm");
                final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            } catch (Throwable t) { t.printStackTrace(); }
        }
    }
    /**
     * Creates the channel only when no channel with this id exists, so an existing one is left as
     * it is. Below Android O it does nothing.
     */
    public void ensureChannel(Context context, String id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                final NotificationChannel channel = notificationManager.getNotificationChannel(id);
                if (channel != null) return;
                createChannel(context, id);
            } catch (Throwable t) { t.printStackTrace(); }
        }
    }

    /**
     * These lifecycle hooks are intentionally empty and have no effect.
     */
    public void onActivityResume(Activity activity) {}
    public void onActivityPause(Activity activity) {}
    public void onActivityStop(Activity activity) {}

    public void scheduleWeeklyAlarm(Activity activity, Class<?> notificationHelperClass) {
        final SharedPreferences preferences = activity.getSharedPreferences("Service", Context.MODE_PRIVATE);
        // commit writes synchronously, so the class name is stored before the alarm is armed and
        // the service started.
        preferences.edit().putString("NotificationClass", notificationHelperClass.getName()).commit();

        armWeeklyAlarm(activity, notificationHelperClass);

        final Intent bootIntent = new Intent(activity, BootService.class);
        bootIntent.setPackage(activity.getPackageName());
        activity.startService(bootIntent);
    }
    /**
     * Arms the receiver's alarm one week ahead. BootService calls it too, to re-arm a lost alarm.
     */
    public static void armWeeklyAlarm(Context context, Class<?> notificationHelperClass) {
        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(context, notificationHelperClass);
        intent.setPackage(context.getPackageName());
        // A fixed request code with the same intent yields the same PendingIntent on each call.
        // AlarmManager therefore replaces the earlier alarm rather than adding a second one.
        final int requestCode = 0;
        final int flag = PendingIntent.FLAG_IMMUTABLE;
        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, flag);
        final long oneDay = TimeUnit.DAYS.toMillis(1);
        // 7 × 86,400,000 ms = 604,800,000 ms, one week from the moment of the call.
        final long aWeek = oneDay * 7;
        alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + aWeek, alarmIntent);
    }
    /**
     * Each call creates a new AlarmHelper and starts it with the activity.
     */
    public void startAlarmHelper(Activity activity) {
        final AlarmHelper helper = new AlarmHelper();
        helper.start(activity);
    }
}
