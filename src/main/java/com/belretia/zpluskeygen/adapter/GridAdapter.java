/*
 * Feeds a grid from two parallel arrays, with one cell per entry of values.
 */
package com.belretia.zpluskeygen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretia.zpluskeygen.R;

/**
 * Dashboard grid: cell n shows images[n] above values[n].
 */
public class GridAdapter extends BaseAdapter {

    private Context context;
    private String[] values;
    /**
     * Must be at least as long as values: getCount uses values.length, so a shorter images array
     * throws when the last cells are drawn.
     */
    private int[] images;

    public GridAdapter(Context context, String[] values, int[] images) {
        this.context = context;
        this.values = values;
        this.images = images;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since items have no ids of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused cells are passed back in; image and text are set on every call so no stale
        // content shows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_gv, parent, false);
        }
        ImageView image = convertView.findViewById(R.id.image);
        TextView textview = convertView.findViewById(R.id.textview);
        image.setImageResource(images[position]);
        textview.setText(values[position]);
        return convertView;
    }
}
