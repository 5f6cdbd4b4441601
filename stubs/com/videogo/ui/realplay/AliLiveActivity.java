// Stand-in for the EZVIZ camera cloud SDK, which is not served here.
package com.videogo.ui.realplay;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.elneto.mibaby.R;

/**
 * Stand-in for the Aliyun live-play screen the camera list opens (liveType 1). The live service
 * can't be reached here, so it says so instead of playing; back closes it.
 */
public class AliLiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.stubs_camera_unavailable);
        setContentView(message);
    }
}
