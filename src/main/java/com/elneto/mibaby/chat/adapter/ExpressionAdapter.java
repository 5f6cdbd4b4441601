/*
 * Feeds the small emoji grid. Each item is a drawable resource name, resolved when the cell is
 * drawn and shown as an image. The label is shown only on the "delete_expression" cell. Cell views
 * are reused through convertView.
 */
package com.elneto.mibaby.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elneto.mibaby.R;

import java.util.List;

/**
 * 小表情格子：每项是表情图片的名字（ee_1…，最后一格 delete_expression 是删除键）。
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_expression, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
        // getIdentifier looks the name up among this package's drawables and returns 0 for an
        // unknown name.
        imageView.setImageResource(getContext().getResources().getIdentifier(getItem(position), "drawable",
                getContext().getPackageName()));
        // Visibility is set on every call, not only for the delete cell, because a recycled view
        // keeps the state of the item it showed last.
        convertView.findViewById(R.id.tv_expression_name)
                .setVisibility("delete_expression".equals(getItem(position)) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
