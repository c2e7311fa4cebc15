/*
 * Feeds banner images to an auto image slider, loading each page's image with Glide. The card flag
 * chosen at construction decides, for every page, whether the stored value is a card name that
 * needs a server prefix or a complete URL.
 */
package com.belretia.zpluskeygen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belretia.zpluskeygen.BuildConfig;
import com.belretia.zpluskeygen.Model.SliderData;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.api.RetrofitClient;
import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;

/**
 * Pages of the dashboard banner slider. With card set, each entry is a card image name on the
 * server's card folder (BuildConfig.CARD); otherwise it is a full URL used as is.
 */
public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterViewHolder> {

    private Context context;
    private ArrayList<SliderData> sliderDataArrayList;
    /**
     * Fixed per adapter, so all pages are treated the same way.
     */
    private boolean card;

    public SliderAdapter(Context context, ArrayList<SliderData> sliderDataArrayList, boolean card) {
        this.context = context;
        this.sliderDataArrayList = sliderDataArrayList;
        this.card = card;
    }

    @Override
    public int getCount() {
        // The page count is the list size; an empty list shows no pages.
        return sliderDataArrayList.size();
    }

    @Override
    public SliderAdapterViewHolder onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.sliderview, parent, false);
        return new SliderAdapterViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterViewHolder viewHolder, int position) {
        String url = sliderDataArrayList.get(position).getImgUrl();
        if (card) {
            // The name is appended to BuildConfig.CARD and the result passed through
            // RetrofitClient.rebase; e.g. "a.png" becomes rebase(CARD + "a.png").
            url = RetrofitClient.rebase(BuildConfig.CARD + url);
        }
        // fitCenter scales the whole image to fit the page without cropping; since Glide is bound
        // to context, the load follows that context's lifecycle.
        Glide.with(context).load(url).fitCenter().into(viewHolder.imageView);
    }

    public static class SliderAdapterViewHolder extends SliderViewAdapter.ViewHolder {
        ImageView imageView;

        SliderAdapterViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.myimage);
        }
    }
}
