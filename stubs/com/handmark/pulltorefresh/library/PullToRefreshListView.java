// Stand-in for the handmark Android-PullToRefresh library, which is not served here.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the handmark pull-to-refresh ListView. As in the library, its loading rows are the
 * list's first header and last footer, so item positions start at 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    void addLoadingLayouts(ListView view, LoadingLayout header, LoadingLayout footer) {
        view.addHeaderView(header, null, false);
        view.addFooterView(footer, null, false);
    }
}
