/*
 * Base for RecyclerView adapters with an optional single header view placed before a list of data
 * items. When a header is set, adapter positions shift by one: position 0 is the header and
 * position n maps to mDatas index n-1. getRealPosition undoes this shift before subclasses see a
 * position. Subclasses create and bind only data rows through onCreate and onBind; the header
 * holder is built here and never bound. Item clicks are wired during binding and report the data
 * index and item.
 */
package com.elneto.mibaby.classcircle.album.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<T> mDatas = new ArrayList<>();
    public OnItemClickListener mListener;

    public View mHeaderView;
    public final static int TYPE_HEADER = 0;
    public final static int TYPE_NORMAL = 1;

    /**
     * Replaces the whole list, while addMoreDatas appends to it. Both refresh every row.
     */
    public void addDatas(List<T> datas) {
        this.mDatas.clear();
        this.mDatas.addAll(datas);
        notifyDataSetChanged();
    }
    
    public void addMoreDatas(List<T> datas) {
        this.mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header: 10 items with a header gives 11.
        return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getPosition();
        // Example: with a header, a holder at position 3 maps to mDatas index 2; without one it
        // maps to 3.
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header has no data, so binding stops here and no click listener is attached to it.
        if (getItemViewType(position) == TYPE_HEADER) return;
        final int realPosition = getRealPosition(holder);
        final T data = mDatas.get(realPosition);
        onBind(holder, realPosition, data);
        if (mListener != null) {
            // The listener captures realPosition and data as they were at bind time. A new
            // listener replaces it on each rebind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(realPosition, data);
                }
            });
        }
    }

    public abstract void onBind(RecyclerView.ViewHolder hodler, int realPosition, T data);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header is wrapped in a plain Holder; every other type is left to the subclass.
        if (mHeaderView != null && viewType == TYPE_HEADER) return new Holder(mHeaderView);
        RecyclerView.ViewHolder holder = onCreate(parent, viewType);
        return holder;
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            // Under a staggered grid, the item at position 0 spans every column whether or not a
            // header is set. All other items take one column each.
            if (holder.getPosition() == 0) {
                p.setFullSpan(true);
            } else {
                p.setFullSpan(false);
            }
        }
    }
    
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Reports an insertion at 0 so the list shifts existing rows down by one to make room for
        // the header.
        notifyItemInserted(0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View view) {
            super(view);

        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T data);
    }

}
