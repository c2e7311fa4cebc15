/*
 * Supplies financer names to a spinner, using one layout for both the closed view and the
 * drop-down rows. Both paths go through bind, which reuses a recycled view or inflates the layout.
 */
package com.belretia.zpluskeygen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.api.financerlist.FinancerResult;

import java.util.ArrayList;

/**
 * Spinner adapter over the financer list: each row and drop-down row shows the financer's name in
 * the given layout's text_view_spinner.
 */
public class FinancerAdapter extends ArrayAdapter<FinancerResult> {
    /**
     * The layout has to contain a TextView with id text_view_spinner, which bind looks up in every
     * row.
     */
    private final int layout;

    public FinancerAdapter(Context ctx, int layout, ArrayList<FinancerResult> list) {
        super(ctx, layout, list);
        this.layout = layout;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    private View bind(int position, View view, ViewGroup parent) {
        // convertView is null the first time a row is drawn; later it is a recycled row from the
        // same layout.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        TextView name = view.findViewById(R.id.text_view_spinner);
        // Only the name is shown, while getItem still yields the whole FinancerResult for the
        // selected position.
        name.setText(getItem(position).getFinancer_name());
        return view;
    }
}
