/*
 * A ViewGroup of text options laid out left to right and wrapped onto new lines. Selection is a
 * single index mirrored into each child's selected state, which drives the text colour and
 * background selectors. onMeasure and onLayout apply the same wrapping rule. Any change to one
 * must be copied to the other, or children are placed where their size was not reserved.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneto.mibaby.R;

/**
 * 多行单选组：append 加入的选项依次排开，一行放不下就换行；点一个选项选中它并通知监听。
 * setItemChecked 只改选中项，不通知监听。
 */
public class MultiLineRadioGroup extends ViewGroup implements View.OnClickListener {
    public OnCheckedChangedListener mListener;
    /**
     * -1 means nothing is checked.
     */
    public int checkedPosition = -1;
    /**
     * 8dp, used both as the gap between items and lines and as the unit of item padding.
     */
    private final int spacing;

    public interface OnCheckedChangedListener {
        void onItemChecked(MultiLineRadioGroup group, int position, boolean isChecked);
    }

    public MultiLineRadioGroup(Context context) {
        this(context, null);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setOnCheckChangedListener(OnCheckedChangedListener listener) {
        mListener = listener;
    }

    public void append(String text) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        item.setTextColor(getResources().getColorStateList(R.color.multi_radio_item_text));
        item.setBackgroundResource(R.drawable.multi_radio_item_bg);
        // 16dp horizontal and 8dp vertical padding inside each option.
        item.setPadding(spacing * 2, spacing, spacing * 2, spacing);
        item.setOnClickListener(this);
        addView(item);
    }

    public void remove(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        // Children after position shift down one index, so checkedPosition is adjusted to keep
        // pointing at the same item. If 3 is checked and 1 is removed, it becomes 2. Removing the
        // checked item clears it.
        removeViewAt(position);
        if (checkedPosition == position) {
            checkedPosition = -1;
        } else if (checkedPosition > position) {
            checkedPosition--;
        }
    }

    public void setItemChecked(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside 0..count-1 leaves every child unselected.
            getChildAt(i).setSelected(i == position);
        }
        // A position at or above the child count stores -1. A negative position is stored as
        // given.
        checkedPosition = position < getChildCount() ? position : -1;
    }

    @Override
    public void onClick(View v) {
        // The index in child order; it stays consistent with remove's renumbering.
        int position = indexOfChild(v);
        setItemChecked(position);
        if (mListener != null) {
            // Always reports true. No callback fires for the item that lost its check.
            mListener.onItemChecked(this, position, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit nothing wraps, and everything is placed on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int inner = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0, lineHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child may be at most the inner width, so a single long option is narrowed
            // rather than overflowing the line.
            child.measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // x > 0 keeps the first item of each line from wrapping, even when it fills the width.
            if (x > 0 && x + child.getMeasuredWidth() > inner) {
                height += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            // x includes a trailing gap that the width subtracts. With inner 300, spacing 16 and
            // three 120px items: x goes to 136, then 272. 272 + 120 > 300, so the third item
            // wraps, and the width is 256.
            x += child.getMeasuredWidth() + spacing;
            width = Math.max(width, x - spacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        width += getPaddingLeft() + getPaddingRight();
        // resolveSize honours an EXACTLY or AT_MOST spec from the parent over the computed size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The same inner width and wrapping test as onMeasure, using the bounds the parent
        // actually assigned.
        int inner = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > inner) {
                y += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
