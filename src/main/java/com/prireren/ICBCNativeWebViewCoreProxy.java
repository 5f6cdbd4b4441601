/*
 * Starts the face liveness screen from an activity: after camera permission is confirmed it parses
 * a JSON object of string values, keeps its "callback" entry in a static field and launches
 * AliveActivity for a result under request code 1200.
 */
package com.prireren;

import android.app.Activity;
import android.content.Intent;

import com.pridelia.ui.AliveActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 人脸识别类
 */
public class ICBCNativeWebViewCoreProxy {

   public static final int EPAY_FACE_ALIVE_REQUEST_CODE = 1200;
   /**
    * Static, so each call overwrites the callback kept by the one before.
    */
   public static String EPAY_FACE_ALIVE_CALLBACK;
   /**
    * 传入Activity，实例化NativeWebViewCore类
    *
    * @param context 发起人脸识别的Activity
    */
   public ICBCNativeWebViewCoreProxy(Activity context) {
      this.mContext = context;
   }
   public Activity mContext;

   /**
    * Without camera permission this returns without launching; nothing calls it again after the
    * grant, so the caller must repeat it.
    */
   public void faceRecognition(String param) {
      if (!ICBCCommonUtil.checkPermission(mContext, ICBCComponentApplication.NOT_NEEDANSWER, new String[]{"android.permission.CAMERA"})) {
         return;
      }
      Gson gson = new Gson();
      java.lang.reflect.Type type = new TypeToken<HashMap<String, String>>() {
      }.getType();
      HashMap<String, String> map = gson.fromJson(param, type);

      EPAY_FACE_ALIVE_CALLBACK = map.get("callback");
      Intent intent = new Intent(mContext, AliveActivity.class);
      mContext.startActivityForResult(intent, EPAY_FACE_ALIVE_REQUEST_CODE);
   }
}
