/*
 * Hosts one chat screen for the user or group id in the launching intent's "userId" extra, and
 * passes all the intent's extras on as the chat fragment's arguments. A public static field points
 * to the live instance. A later intent for a different id finishes this screen and starts that
 * intent again. A back press goes to the fragment first and opens the main screen when this is the
 * last activity in the stack.
 */
package com.elneto.mibaby.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import base.util.activity.ActivityStackUtil;

import com.hyphenate.easeui.ui.EaseChatFragment;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.base.BaseActivity;
import com.elneto.mibaby.chat.Fragment.ChatFragment;

public class ChatActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance, so an
     * older instance being destroyed does not wipe a newer one's value.
     */
    public static ChatActivity activityInstance;
    public EaseChatFragment chatFragment;
    public String toChatUsername;

    public String getToChatUsername() {
        return toChatUsername;
    }

    @Override
    public void onBackPressed() {
        // The activity's own back handling is never called, so whether this screen closes is left
        // to the fragment.
        chatFragment.onBackPressed();
        // no other screen left to return to: open the main screen
        if (ActivityStackUtil.isLastActivity(this)) {
            startActivity(new Intent(this, Main.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chat);
        activityInstance = this;
        //get user id or group id
        toChatUsername = getIntent().getExtras().getString("userId");
        //use ChatFragment
        chatFragment = new ChatFragment();
        //pass parameters to chat fragment
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();

        checkCameraPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        // Shows the same short toast for every result and reads neither the request code nor the
        // grant results.
        Toast.makeText(activityInstance, "申请权限", Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // enter the new chat page
        // user or group id(userId)
        String username = intent.getStringExtra("userId");
        // A null or different id gives false here, so the screen finishes and a new instance reads
        // the new extras.
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

}
