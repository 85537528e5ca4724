/*
 * Holds search history strings in its own list and shows each as a text row inflated from
 * search_popwindow_item. Data only enters through setList and only leaves through remove.
 */
package com.fenbetec.reader.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history rows. setList appends and redraws; remove only clears.
 */
public class SearchAdapter extends BaseAdapter {

    private Context context;
    private List<String> data = new ArrayList<>();

    public SearchAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<String> list) {
        // Appends rather than replaces, so passing the same list twice shows every entry twice;
        // call remove first to replace the contents.
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void remove() {
        // getCount drops to 0 at once, but rows already on screen stay until the adapter is next
        // redrawn.
        data.clear();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_popwindow_item, parent, false);
        }
        ((TextView) convertView).setText(data.get(position));
        return convertView;
    }
}
