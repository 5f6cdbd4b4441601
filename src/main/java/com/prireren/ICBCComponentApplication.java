/*
 * Lazily created singleton holding the Application; setApplicationContext must run before
 * ICBCCommonUtil loads, since that class reads the context once. NOT_NEEDANSWER serves as a
 * permission request code.
 */
package com.prireren;

import android.app.Application;

public class ICBCComponentApplication {

   public static int NOT_NEEDANSWER = 100;
   public static ICBCComponentApplication instance;
   public Application applicationContext;

   /**
    * Synchronized so concurrent first calls create one instance.
    */
   public static synchronized ICBCComponentApplication getInstance() {
      if (instance == null) {
         instance = new ICBCComponentApplication();
      }

      return instance;
   }

   public Application getApplicationContext() {
      return this.applicationContext;
   }

   public void setApplicationContext(Application application) {
      this.applicationContext = application;
   }


}
