/*
 * Inflates one row per item, or reuses a recycled one, and fills it through the holder that is
 * stored in the row's tag, so each row looks up its views only once.
 */
package com.obdania.gians.csfs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows {@link EventItem} rows in the given row layout, bound through {@link EventViewHolder}.
 */
public class EventListAdapter extends ArrayAdapter<Object> {
    private final int resource;

    public EventListAdapter(Context context, int resource, List<Object> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        EventViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            holder = EventViewHolder.fromView(view);
            view.setTag(holder);
        } else {
            holder = (EventViewHolder) view.getTag();
        }
        // The list is typed Object, but every item must be an EventItem; any other item throws
        // ClassCastException here.
        holder.bind((EventItem) getItem(position));
        return view;
    }
}
