/*
 * Clears every notification this app has posted, through the activity's NotificationManager, each
 * time start is called with an activity.
 */
package app.alarm;

import android.app.Activity;
import android.app.NotificationManager;

public class AlarmHelper {
    /**
     * The player is back in the game, so the reminder already shown (the app's only
     * notification) is cleared.
     */
    public void start(Activity activity) {
        activity.getSystemService(NotificationManager.class).cancelAll();
    }
}
