/*
 * Serves items from one held list to an Android adapter view, and setData swaps that list and
 * notifies observers so the view rebuilds.
 */
package com.garmemex.xruler;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items; subclasses only build the item views.
 */
public abstract class XBaseAdapter<T> extends BaseAdapter {
    private List<T> data = new ArrayList<>();

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a different item after each setData.
        return position;
    }
}
