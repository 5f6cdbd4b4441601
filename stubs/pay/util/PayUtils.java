// Stand-in for the ICBC pay SDK (billing: answers unpaid), which is not served here.
package pay.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import pay.model.OrderInfo;

/**
 * Stand-in for the ICBC pay SDK's helpers, with Android's PackageManager: whether an order has all
 * its fields, which ICBC app is installed to pay with ("" when none), and an app's version code.
 */
public class PayUtils {

    private static final String[] PAY_PACKAGES = {"com.icbc", "com.icbc.emallmobile", "com.icbc.im"};

    public boolean isOrderComplete(OrderInfo order) {
        return order != null && notEmpty(order.getOrderNo()) && notEmpty(order.getMerchantId())
                && notEmpty(order.getAmount()) && notEmpty(order.getCurrency()) && notEmpty(order.getRemark());
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public String getPayPackageName(Context context) {
        for (String name : PAY_PACKAGES) {
            if (getVersionCode(context, name) > 0) {
                return name;
            }
        }
        return "";
    }

    /** The installed app's version code, 0 when it isn't installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
