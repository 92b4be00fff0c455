/*
 * Base list adapter backed by a caller-supplied list or a new ArrayList. addItems appends to the
 * rows or replaces them, and clearItems empties them; both notify the attached view. Subclasses
 * must supply getView.
 */
package com.peltatec.uilib.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        // The list is kept by reference, so it must be mutable for addItems and clearItems, and
        // outside edits appear without a notify.
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public void addItems(List<T> items, boolean clear) {
        // Null or empty input is ignored even when clear is true, so addItems(empty, true) leaves
        // the old rows in place.
        if (items != null && items.size() > 0) {
            if (clear) {
                this.items.clear();
            }
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // A position out of range throws from List.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }
}
