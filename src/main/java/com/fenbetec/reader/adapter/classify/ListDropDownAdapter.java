/*
 * Adapts a list of strings to one text row each, and colours the row at checkItemPosition
 * differently from the rest. Callers move the highlight with setCheckItem, which redraws all rows.
 */
package com.fenbetec.reader.adapter.classify;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.v3reader.book.R;

import java.util.List;

/**
 * One drop-down column of the category list: plain text rows, the checked row highlighted.
 */
public class ListDropDownAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held as passed, not copied, so later changes to the caller's list show only after a redraw.
     */
    private List<String> list;
    /**
     * Starts at 0, so the first row is highlighted until setCheckItem is called.
     */
    private int checkItemPosition = 0;

    public ListDropDownAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setCheckItem(int position) {
        checkItemPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_list_item, parent, false);
        }
        // The inflated layout's root must be a TextView for this cast to work.
        TextView text = (TextView) convertView;
        text.setText(list.get(position));
        text.setTextColor(position == checkItemPosition ? Color.parseColor("#E8554E") : Color.parseColor("#333333"));
        return convertView;
    }
}
