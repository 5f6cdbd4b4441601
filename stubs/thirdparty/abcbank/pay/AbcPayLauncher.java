// Stand-in for the ABC bank pay launcher (billing: answers unpaid), which is not served here.
package thirdparty.abcbank.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the ABC (Agricultural Bank of China) pay launcher (the app also names it b.e.a.a_2).
 * It tells whether the bank's app is installed and, if so, opens it with the payment token; the
 * bank answers by starting the app's result screen. With no bank app here nothing is paid.
 */
public class AbcPayLauncher {

    private static final String ABC_PACKAGE = "com.android.bankabc";

    public static boolean isAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ABC_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startPay(Activity activity, String callbackPackage, String callbackActivity, String method, String token) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(ABC_PACKAGE);
        if (intent == null) {
            return;
        }
        intent.putExtra("CallbackPackageName", callbackPackage);
        intent.putExtra("CallbackActivityName", callbackActivity);
        intent.putExtra("Method", method);
        intent.putExtra("TokenID", token);
        activity.startActivity(intent);
    }
}
