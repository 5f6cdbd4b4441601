// Stand-in for SmartRefreshLayout 1.x, which is not served here.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x, written with Android's own views. Its one child is the
 * content; pulled down at the content's top past a threshold it shows the header, goes to
 * Refreshing and calls the refresh listener; pulled up at the content's end it shows a loading row
 * and calls the load-more listener. finishRefresh / finishLoadMore hide them again.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private final FrameLayout headerBox;
    private final FrameLayout footerBox;
    private final int touchSlop;
    private final int threshold;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View content;
    private RefreshHeader header;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;
    private boolean pullingDown;
    private boolean pullingUp;
    private float initialY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        headerBox = new FrameLayout(context);
        footerBox = new FrameLayout(context);
        TextView loading = new TextView(context);
        loading.setGravity(Gravity.CENTER);
        loading.setText(R.string.stubs_ptr_loading);
        footerBox.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        show(headerBox, 0);
        show(footerBox, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        addView(headerBox, 0);
        addView(footerBox);
    }

    private static void show(View box, int height) {
        box.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        box.setVisibility(height > 0 ? VISIBLE : GONE);
    }

    public void setRefreshHeader(RefreshHeader header) {
        this.header = header;
        headerBox.removeAllViews();
        // The header's getSpinnerStyle is never asked here: the header always sits at the bottom
        // of a box that grows with the pull, whatever style it returns, whereas the library places
        // the header by that style.
        headerBox.addView((View) header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    private void moveTo(RefreshState newState) {
        RefreshState old = state;
        state = newState;
        if (header != null && old != newState) {
            header.onStateChanged(this, old, newState);
        }
    }

    @Override
    public void finishRefresh() {
        if (state != RefreshState.Refreshing) {
            return;
        }
        int delay = header != null ? header.onFinish(this, true) : 0;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show(headerBox, 0);
                moveTo(RefreshState.None);
            }
        }, Math.max(0, delay));
    }

    @Override
    public void finishLoadMore() {
        if (state != RefreshState.Loading) {
            return;
        }
        show(footerBox, 0);
        moveTo(RefreshState.None);
    }

    private boolean canPullDown() {
        // Pulling down needs a refresh listener here, unlike the library, where refreshing is
        // enabled by default even without one.
        return refreshListener != null && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return loadMoreListener != null && content != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state != RefreshState.None) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                pullingDown = pullingUp = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                pullingDown = dy > touchSlop && canPullDown();
                pullingUp = dy < -touchSlop && canPullUp();
                return pullingDown || pullingUp;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - initialY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                return state == RefreshState.None;
            case MotionEvent.ACTION_MOVE:
                if (!pullingDown && !pullingUp && state == RefreshState.None) {
                    pullingDown = dy > touchSlop && canPullDown();
                    pullingUp = dy < -touchSlop && canPullUp();
                }
                int height = (int) Math.abs(dy) / 2;
                if (pullingDown) {
                    show(headerBox, height);
                    moveTo(height >= threshold ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (pullingUp) {
                    show(footerBox, Math.min(height, threshold));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) / 2 >= threshold;
                if (pullingDown) {
                    if (release) {
                        moveTo(RefreshState.RefreshReleased);
                        show(headerBox, threshold);
                        moveTo(RefreshState.Refreshing);
                        if (header != null) {
                            header.onStartAnimator(this, threshold, threshold);
                        }
                        refreshListener.onRefresh(this);
                    } else {
                        show(headerBox, 0);
                        moveTo(RefreshState.None);
                    }
                } else if (pullingUp) {
                    if (release) {
                        show(footerBox, threshold);
                        moveTo(RefreshState.Loading);
                        loadMoreListener.onLoadMore(this);
                    } else {
                        show(footerBox, 0);
                    }
                }
                pullingDown = pullingUp = false;
                return true;
            default:
                return true;
        }
    }
}
