/*
 * Stand-in for com.smarteist.autoimageslider.SliderViewAdapter (the auto image slider library,
 * which no package registry serves): the adapter base the app's SliderAdapter extends. SliderView
 * asks it for the page count and builds/binds one page view per position.
 */
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    public abstract int getCount();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
