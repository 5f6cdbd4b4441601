// Stand-in for the face-liveness library, which is not served here.
package com.pridelia.prompt;

import android.content.Context;
import android.widget.Toast;

import com.pridelia.view.MotionPagerAdapter;

/**
 * Stand-in for the liveness library's motion prompt. The library's recorded voice prompts aren't
 * here, so the asked motion is shown as a short message instead.
 */
public class MotionPrompt {

    private static final MotionPrompt INSTANCE = new MotionPrompt();

    private Toast toast;

    public static MotionPrompt getInstance() {
        return INSTANCE;
    }

    public void prompt(Context context, int motion) {
        stop();
        toast = Toast.makeText(context, MotionPagerAdapter.motionText(motion), Toast.LENGTH_SHORT);
        toast.show();
    }

    public void stop() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
