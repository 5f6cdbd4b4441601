/*
 * Groups device helpers: a runtime permission check that requests missing permissions and sends
 * the user to app settings after a repeated refusal, a network type lookup and a cached device
 * identifier. The static context is read from the ICBCComponentApplication singleton when this
 * class first loads, so setApplicationContext must already have run or context stays null.
 * getDeviceId relies on checkPermission and getNetWorkState on getConnectType. tmDevice is one
 * cache shared by every caller in the process.
 */
package com.prireren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ICBCCommonUtil {
   public static Application context = ICBCComponentApplication.getInstance().getApplicationContext();
   public static String versionCode = "1.0";
   /**
    * Empty means no identifier has been built yet; getDeviceId fills it once and then returns the
    * cached value.
    */
   public static String tmDevice = "";

   public ICBCCommonUtil() {
   }

   /**
    * Returns true below API 23, where permissions come with the install. Otherwise true only if
    * every permission in pres is already granted; if any is missing they are requested under
    * callbackId, the answer arrives later in the activity's permission result callback, and this
    * returns false at once.
    */
   public static boolean checkPermission(final Activity activity, int callbackId, String... pres) {
      if (Build.VERSION.SDK_INT >= 23) {
         boolean permissionGranted = true;
         int length = pres.length;
         StringBuffer permissionStr = new StringBuffer();
         List<String> missing = new ArrayList<String>();

         for(int i = 0; i < length; ++i) {
            String p = pres[i];
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
               // Missing permissions are collected and requested together in one call after the
               // loop.
               missing.add(p);
               permissionGranted = false;
               // This is false on the first ask and after "don't ask again". Only in the second
               // case, a permission asked before, the name is collected for the settings dialog.
               boolean showAppInfoDialog = activity.shouldShowRequestPermissionRationale(p);
               // These preferences record, by permission name, which permissions have been
               // requested before.
               SharedPreferences asked = activity.getSharedPreferences("ICBCPermissionAsked", Context.MODE_PRIVATE);
               if (!showAppInfoDialog && asked.getBoolean(p, false)) {
                  if (!TextUtils.isEmpty(permissionStr)) {
                     permissionStr.append("、");
                  }

                  // Only these four permissions have a display name; any other refused permission
                  // adds no name to the dialog text.
                  if (p.contains("READ_CONTACTS")) {
                     permissionStr.append("通讯录");
                  } else if (p.contains("CAMERA")) {
                     permissionStr.append("相机");
                  } else if (p.contains("READ_PHONE_STATE")) {
                     permissionStr.append("电话");
                  } else if (p.contains("WRITE_EXTERNAL_STORAGE")) {
                     permissionStr.append("存储");
                  }
               }
               // Marked only after the check above, so a first refusal is never taken for a
               // permanent one.
               asked.edit().putBoolean(p, true).apply();
            }
         }

         if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), callbackId);
         }

         // Shown alongside the system request; for example a camera permission refused with "don't
         // ask again" gives a message naming 相机 and an "打开" button that opens this app's details
         // screen in system settings.
         if (!TextUtils.isEmpty(permissionStr)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("此功能需要开启" + permissionStr + "权限方可使用，请前往权限管理中打开").setPositiveButton("打开", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface arg0, int arg1) {
                  Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                  intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                  activity.startActivity(intent);
               }
            }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
               }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
         }

         return permissionGranted;
      } else {
         return true;
      }
   }

   public static String getComponentVersion() {
      return versionCode;
   }

   /**
    * Slot 0 holds the lower-cased type name and slot 1 the lower-cased extra info, each empty when
    * the system gives null.
    */
   public static String[] getConnectType() {
      String[] type = new String[2];
      ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = conn.getActiveNetworkInfo();
      // For any type but Wi-Fi and mobile, or when offline, both array slots stay null.
      if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
         NetworkInfo activeNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
         type[0] = activeNetInfo.getTypeName() == null ? "" : activeNetInfo.getTypeName().toLowerCase();
         type[1] = activeNetInfo.getExtraInfo() == null ? "" : activeNetInfo.getExtraInfo().toLowerCase();
      } else if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
         NetworkInfo activeNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
         type[0] = activeNetInfo.getTypeName() == null ? "" : activeNetInfo.getTypeName().toLowerCase();
         type[1] = activeNetInfo.getExtraInfo() == null ? "" : activeNetInfo.getExtraInfo().toLowerCase();
      }

      return type;
   }

   /**
    * While READ_PHONE_STATE is not yet granted this returns the cached value, empty on the first
    * call, and the identifier is built on a later call after the grant.
    */
   public static final String getDeviceId(Activity activity) {
      if (tmDevice.equals("")) {
         boolean permissionGranted = checkPermission(activity, ICBCComponentApplication.NOT_NEEDANSWER, new String[]{"android.permission.READ_PHONE_STATE"});
         if (permissionGranted) {
            TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Joins the telephony device ID and ANDROID_ID with a hyphen, then keeps at most 50
            // characters and upper-cases them; for example 123 and ab12 give 123-AB12.
            tmDevice = telephonyMgr.getDeviceId() + "-" + androidId;
            if ("".equals(tmDevice)) {
               tmDevice = UUID.randomUUID().toString();
            }

            if (tmDevice.length() > 50) {
               tmDevice = tmDevice.substring(0, 50);
            }

            tmDevice = tmDevice.toUpperCase();
         }
      }

      return tmDevice;
   }

   /**
    * "WIFI" when slot 0 is "wifi", "4g" for any other connected type, which here can only be
    * mobile, and empty when offline or on another type.
    */
   public static String getNetWorkState() {
      String[] nowConn = getConnectType();
      if (nowConn[0] != null) {
         if ("wifi".equals(nowConn[0])) {
            return "WIFI";
         } else {
            return "4g";
         }
      } else {
         return "";
      }
   }
}
