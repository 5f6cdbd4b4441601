/*
 * Base for lists whose subclasses supply only the normal rows, through onCreate and onBind. The
 * adapter itself places the optional header and footer views, maps adapter positions to indexes in
 * mDatas and wires item clicks to the listener. getItemViewType alone decides a row's kind, and
 * view creation, binding and full-span layout all ask it. For example, with a header, a footer and
 * 3 items, getItemCount is 5: position 0 is the header, 4 is the footer, and positions 1 to 3 map
 * to data 0 to 2.
 */
package com.elneto.mibaby.consensus;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter with an optional header at position 0 and an optional footer after the last item; both
 * span every column of a staggered grid. With a header, data index = adapter position - 1.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_FOOTER = 2;

    public ArrayList<T> mDatas = new ArrayList<>();
    public OnItemClickListener<T> mListener;
    public View mHeaderView;
    public View mFooterView;

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // The notification lets RecyclerView shift the existing rows down by one instead of
        // rebinding everything.
        notifyItemInserted(0);
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        // getItemCount already counts the new footer here, so getItemCount() - 1 is the footer's
        // own position.
        notifyItemInserted(getItemCount() - 1);
    }

    /** Replaces all data. */
    public void addDatas(List<T> datas) {
        // Clearing first means repeated loads replace instead of appending. addAll takes the
        // elements into the adapter's own list, so later changes to the caller's list need another
        // addDatas.
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // With a header, no footer and 4 items this is 5.
        return mDatas.size() + (mHeaderView == null ? 0 : 1) + (mFooterView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first, so with a header and a footer but no data, position 0 is
        // the header and 1 is the footer.
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        // With a footer alone and no data the count is 1, and position 0 is the footer.
        if (mFooterView != null && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer rows use the very views given to the setters, wrapped in the plain
        // Holder.
        if (viewType == TYPE_HEADER) {
            return new Holder(mHeaderView);
        }
        if (viewType == TYPE_FOOTER) {
            return new Holder(mFooterView);
        }
        // Reached only for types other than header and footer.
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer have nothing to bind.
        if (getItemViewType(position) != TYPE_NORMAL) {
            return;
        }
        // For example, with a header, adapter position 3 reads mDatas index 2.
        final int realPosition = mHeaderView == null ? position : position - 1;
        final T data = mDatas.get(realPosition);
        onBind(holder, realPosition, data);
        // The click handler is replaced at every bind and captures this bind's index and item.
        // mListener is read at click time, so a listener set after binding still takes effect.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(realPosition, data);
                }
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only a staggered grid has spans. Header and footer span the full width and normal rows
        // take one column, and params of other layout managers are left alone.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp)
                    .setFullSpan(getItemViewType(holder.getLayoutPosition()) != TYPE_NORMAL);
        }
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    /**
     * realPosition is already the index into mDatas, with the header removed.
     */
    public abstract void onBind(RecyclerView.ViewHolder holder, int realPosition, T data);

    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View view) {
            super(view);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T data);
    }
}
