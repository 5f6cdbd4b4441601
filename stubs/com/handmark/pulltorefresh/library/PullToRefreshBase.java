// Stand-in for the handmark Android-PullToRefresh library, which is not served here.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.elneto.mibaby.R;

/**
 * Stand-in for the handmark Android-PullToRefresh library's base view, written with Android's own
 * views: a list that is pulled down at its top (or up at its end) past a threshold shows its
 * loading row and calls the refresh listener, until onRefreshComplete hides the row again.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    public enum Mode {
        /**
         * The library's Mode also has MANUAL_REFRESH_ONLY, which this stub lacks.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
        public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends AbsListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0, START = 1, END = 2;

    private final T refreshableView;
    private final FrameLayout wrapper;
    final LoadingLayout header;
    final LoadingLayout footer;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private int pulling = NONE;
    private float initialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(android.R.id.list);
        refreshableView.setVisibility(VISIBLE);
        wrapper = new FrameLayout(context);
        wrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(wrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        header = new LoadingLayout(context, R.string.stubs_ptr_pull_down, R.string.stubs_ptr_release_down,
                R.string.stubs_ptr_refreshing);
        footer = new LoadingLayout(context, R.string.stubs_ptr_pull_up, R.string.stubs_ptr_release_up,
                R.string.stubs_ptr_loading);
        addLoadingLayouts(refreshableView, header, footer);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Puts the loading rows in place; by default above and below the list. */
    void addLoadingLayouts(T view, LoadingLayout header, LoadingLayout footer) {
        addView(header, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public void setPullLabel(CharSequence label, Mode mode) {
        if (mode.allowsStart()) {
            header.pullLabel = label;
            header.reset();
        }
        if (mode.allowsEnd()) {
            footer.pullLabel = label;
            footer.reset();
        }
    }

    public void setRefreshingLabel(CharSequence label, Mode mode) {
        if (mode.allowsStart()) {
            header.refreshingLabel = label;
        }
        if (mode.allowsEnd()) {
            footer.refreshingLabel = label;
        }
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        refreshableView.setOnItemLongClickListener(listener);
    }

    /** Shows this view in place of the list while the list's adapter is empty. */
    public void setEmptyView(View emptyView) {
        if (emptyView != null) {
            ViewParent parent = emptyView.getParent();
            if (parent != wrapper) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(emptyView);
                }
                wrapper.addView(emptyView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        refreshableView.setEmptyView(emptyView);
    }

    /**
     * The rows vanish at once in this stub, while the library scrolls the header or footer back
     * out of sight with an animation.
     */
    public void onRefreshComplete() {
        refreshing = false;
        header.reset();
        footer.reset();
    }

    private int pullDirection(float dy) {
        if (dy > touchSlop && mode.allowsStart() && !refreshableView.canScrollVertically(-1)) {
            return START;
        }
        if (dy < -touchSlop && mode.allowsEnd() && !refreshableView.canScrollVertically(1)) {
            return END;
        }
        return NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                pulling = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                pulling = pullDirection(ev.getY() - initialY);
                return pulling != NONE;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        float dy = ev.getY() - initialY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                pulling = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling == NONE) {
                    pulling = pullDirection(dy);
                }
                if (pulling != NONE) {
                    int height = (int) Math.abs(dy) / 2;
                    LoadingLayout row = pulling == START ? header : footer;
                    row.pull(height, height >= threshold);
                    if (pulling == END) {
                        refreshableView.setSelection(refreshableView.getCount() - 1);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling != NONE) {
                    int which = pulling;
                    pulling = NONE;
                    if (Math.abs(dy) / 2 >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing(which);
                    } else {
                        (which == START ? header : footer).reset();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefreshing(int which) {
        refreshing = true;
        (which == START ? header : footer).showRefreshing(threshold);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (which == START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
