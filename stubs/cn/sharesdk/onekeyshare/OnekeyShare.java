// Stand-in for the ShareSDK share kit, which is not served here.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.elneto.mibaby.R;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Stand-in for the share SDK's one-key share kit (the app also names it b.c.a.a.b_2, ShareLauncher,
 * QuickShare, ShareDialogBuilder, ShareHelper and ShareParams). show() opens a dialog of the
 * platforms: WeChat and Moments can't be reached here (no share server or WeChat app), so they
 * report an error to the callback; "copy link" puts the link (or the text) on the clipboard and
 * reports done.
 */
public class OnekeyShare {

    static final String WECHAT = "Wechat";
    static final String MOMENTS = "WechatMoments";
    static final String COPY = "Copy";

    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String imageUrl;
    private String url;
    private boolean dialogMode;
    private boolean ssoDisabled;
    private PlatformActionListener callback;

    /**
     * Only sets a flag that nothing in this stub reads, as do setDialogMode and the image setters;
     * the share kit acts on all of them.
     */
    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setDialogMode() {
        dialogMode = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        final String[] platforms = {WECHAT, MOMENTS, COPY};
        String[] labels = {context.getString(R.string.stubs_share_wechat),
                context.getString(R.string.stubs_share_moments), context.getString(R.string.stubs_share_copy)};
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(context, new Platform(platforms[which]));
                    }
                })
                .show();
    }

    private void share(Context context, Platform platform) {
        // WeChat and Moments always fail here through onError, while the share kit hands the
        // content on to WeChat.
        if (!COPY.equals(platform.getName())) {
            if (callback != null) {
                callback.onError(platform, Platform.ACTION_SHARE,
                        new Throwable(platform.getName() + " can't be reached from here"));
            }
            return;
        }
        String link = url != null ? url : titleUrl != null ? titleUrl : text;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(title, link));
        if (callback != null) {
            callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}
