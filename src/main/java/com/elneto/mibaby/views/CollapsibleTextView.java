/*
 * setDesc puts the full text in desc, hides op and clears flag. The next onLayout reads desc's
 * line count once, picks the state and posts show(), which sets the line limit and op's label and
 * saves the state on the Dynamic given by setFlag. onClick flips between collapsed and expanded
 * and calls show() again. Because setDesc clears flag, setFlag(true, …) called after it skips the
 * line check for that text.
 */
package com.elneto.mibaby.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneto.mibaby.classcircle.dynamic.bean.Dynamic;

/**
 * A post's text that folds to MAX_LINES lines with a "全文" / "收起" switch under it. The state
 * (the list adapter's 0 not overflowing, 1 collapsed, 2 expanded) is kept on the Dynamic, so a
 * recycled row shows the reader's last choice.
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	public static final int MAX_LINES = 6;
	public static final int STATE_NOT_OVERFLOW = 0;
	public static final int STATE_COLLAPSED = 1;
	public static final int STATE_EXPANDED = 2;

	public TextView desc;
	public TextView op;
	public Dynamic dynamic;
	/** false until the text set last has been laid out and its line count checked. */
	public boolean flag;
	/**
	 * One of the STATE_ values, passed in by setDesc and fixed by the line check.
	 */
	public int state;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		desc = new TextView(context);
		desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		desc.setTextColor(Color.parseColor("#333333"));
		op = new TextView(context);
		op.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		op.setTextColor(Color.parseColor("#576B95"));
		op.setVisibility(GONE);
		op.setOnClickListener(this);
		addView(desc, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(op, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setFlag(boolean flag, Dynamic dynamic) {
		this.flag = flag;
		this.dynamic = dynamic;
	}

	public void setDesc(Context context, CharSequence text, TextView.BufferType type, int state) {
		this.state = state;
		// The limit is lifted before the text is measured so getLineCount counts every line, not
		// just the shown ones.
		desc.setMaxLines(Integer.MAX_VALUE);
		desc.setText(text, type);
		op.setVisibility(GONE);
		flag = false;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!flag) {
			flag = true;
			// Four lines give not-overflowing; nine lines stay collapsed when 1 was passed, and
			// any other passed state becomes expanded.
			if (desc.getLineCount() <= MAX_LINES) {
				state = STATE_NOT_OVERFLOW;
			} else if (state != STATE_COLLAPSED) {
				state = STATE_EXPANDED;
			}
			// show runs after this layout pass ends; its changes ask for another layout, and since
			// flag is now true that pass doesn't count lines again.
			post(new Runnable() {
				@Override
				public void run() {
					show();
				}
			});
		}
	}

	public void show() {
		if (state == STATE_NOT_OVERFLOW) {
			op.setVisibility(GONE);
			desc.setMaxLines(Integer.MAX_VALUE);
		} else if (state == STATE_COLLAPSED) {
			desc.setMaxLines(MAX_LINES);
			op.setText("全文");
			op.setVisibility(VISIBLE);
		} else {
			desc.setMaxLines(Integer.MAX_VALUE);
			op.setText("收起");
			op.setVisibility(VISIBLE);
		}
		if (dynamic != null) {
			// Saving the state lets a recycled row pass it back to setDesc and show the same fold.
			dynamic.setContentState(state);
		}
	}

	@Override
	public void onClick(View v) {
		// op is shown only in the collapsed and expanded states, so a click always switches
		// between those two.
		state = state == STATE_COLLAPSED ? STATE_EXPANDED : STATE_COLLAPSED;
		show();
	}
}
