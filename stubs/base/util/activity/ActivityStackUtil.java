// Stand-in for the Hyphenate EaseUI chat kit, which is not served here.
package base.util.activity;

import android.app.Activity;

/**
 * Stand-in for the chat kit's activity-stack helper (named so by its caller): tells whether an
 * activity is the last one left in its task.
 */
public class ActivityStackUtil {

    public static boolean isLastActivity(Activity activity) {
        return activity.isTaskRoot();
    }
}
