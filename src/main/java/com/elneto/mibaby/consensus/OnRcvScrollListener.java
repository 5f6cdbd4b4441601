/*
 * Checks, each time scrolling comes to rest, whether the adapter's last position is visible, and
 * if so calls onBottom. onBottom does nothing here, so subclasses or anonymous instances override
 * it to react, for example by loading more.
 */
package com.elneto.mibaby.consensus;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Calls onBottom when a scroll comes to rest with the last item in view.
 */
public class OnRcvScrollListener extends RecyclerView.OnScrollListener implements OnBottomListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Ignores dragging and settling states and empty lists, so the check runs once per stop
        // and never on an empty adapter.
        if (newState != RecyclerView.SCROLL_STATE_IDLE || manager == null || manager.getItemCount() == 0) {
            return;
        }
        int last = -1;
        if (manager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last visible position per column; the largest is the
            // lowest item, so columns ending at 8 and 9 give 9.
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
        } else if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        // Other layout managers leave last at -1, which can't equal the last index of a non-empty
        // list, so onBottom is not called for them.
        if (last == manager.getItemCount() - 1) {
            onBottom();
        }
    }

    @Override
    public void onBottom() {
    }
}
