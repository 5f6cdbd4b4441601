// Stand-in for the face-liveness library, which is not served here.
package com.pridelia.view;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the liveness library's countdown driver: counts a CircleTimeView down once a second
 * and calls back when the time is up.
 */
public class TimeViewContoller {

    public interface CallBack {
        void onTimeEnd();
    }

    private final CircleTimeView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CallBack callBack;
    private int left;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            left--;
            view.setTimeLeft(left);
            if (left > 0) {
                handler.postDelayed(this, 1000);
            } else if (callBack != null) {
                callBack.onTimeEnd();
            }
        }
    };

    public TimeViewContoller(CircleTimeView view) {
        this.view = view;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /** true starts the countdown again from the full time; false stops it. */
    public void setTimerRunning(boolean running) {
        handler.removeCallbacks(tick);
        if (running) {
            left = view.getTime();
            view.setTimeLeft(left);
            handler.postDelayed(tick, 1000);
        }
    }

    public void stop() {
        setTimerRunning(false);
    }
}
