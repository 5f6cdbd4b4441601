// Stand-in for the handmark Android-PullToRefresh library, which is not served here.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Part of the pull-to-refresh stand-in: the row shown while a list is pulled or refreshing, a
 * spinner and a label. Hidden, it takes no room, even as a list's header or footer.
 */
class LoadingLayout extends FrameLayout {

    private final LinearLayout content;
    private final ProgressBar progress;
    private final TextView label;
    private final CharSequence releaseLabel;
    CharSequence pullLabel;
    CharSequence refreshingLabel;

    LoadingLayout(Context context, int pull, int release, int refreshing) {
        super(context);
        pullLabel = context.getString(pull);
        releaseLabel = context.getString(release);
        refreshingLabel = context.getString(refreshing);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        content.addView(progress);
        label = new TextView(context);
        label.setPadding(16, 0, 0, 0);
        content.addView(label);
        addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        reset();
    }

    private void show(int height) {
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        lp.height = height;
        content.setLayoutParams(lp);
        content.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    void pull(int height, boolean pastThreshold) {
        // While pulled, this stub shows no image at all, unlike the library's loading layout,
        // which turns or flips an indicator image as the pull goes on.
        progress.setVisibility(View.GONE);
        label.setText(pastThreshold ? releaseLabel : pullLabel);
        show(height);
    }

    void showRefreshing(int height) {
        progress.setVisibility(View.VISIBLE);
        label.setText(refreshingLabel);
        show(height);
    }

    void reset() {
        progress.setVisibility(View.GONE);
        label.setText(pullLabel);
        show(0);
    }
}
