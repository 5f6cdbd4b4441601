/*
 * Feeds the large emoji grid. Each drawable name is paired with a caption taken from names at the
 * same position. Cells are reused through convertView, and both the image and the caption are
 * reset on every call.
 */
package com.elneto.mibaby.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.R;

import java.util.List;

/**
 * 大表情格子：表情图片（a_1…）下面写它的名字。
 */
public class ExpressionAdapter2 extends ArrayAdapter<String> {
    /**
     * Runs parallel to the adapter's items: names.get(i) is the caption for item i. It may be
     * shorter than the items.
     */
    public List<String> names;

    public ExpressionAdapter2(Context context, int textViewResourceId, List<String> objects, List<String> names) {
        super(context, textViewResourceId, objects);
        this.names = names;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_expression2, null);
        }
        // The image is resolved by name among this package's drawables. Past the end of names the
        // caption is set to an empty string, so a recycled cell never keeps an old caption. For
        // example, with 10 items and 8 names, positions 8 and 9 show no caption.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
        imageView.setImageResource(getContext().getResources().getIdentifier(getItem(position), "drawable",
                getContext().getPackageName()));
        ((TextView) convertView.findViewById(R.id.tv_expression_name))
                .setText(position < names.size() ? names.get(position) : "");
        return convertView;
    }
}
