/*
 * Feeds a RecyclerView from one list that mixes frame Bitmaps and AdViews. getItemViewType sorts
 * each position by whether its item is an AdView. onCreateViewHolder then builds a bare container
 * or an ImageView for that type, and onBindViewHolder moves the ad into the container or shows the
 * frame and sets up its tap. The adapter keeps the caller's list rather than a copy. Any item that
 * is not an AdView is cast to Bitmap, so the list must hold only those two kinds of object.
 */
package com.dalritia.hijabbeautyphotoshoot.frame.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.dalritia.hijabbeautyphotoshoot.frame.FrameEditorActivity;
import com.dalritia.hijabbeautyphotoshoot.pip.Global;

import java.util.List;

/**
 * Shows each frame Bitmap as an image and each AdView placeholder as itself. Tapping a frame
 * keeps it in Global and opens the frame editor.
 */
public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FRAME = 0;
    private static final int TYPE_AD = 1;
    private final List<Object> items;
    private final Context context;

    public FrameAdapter(List<Object> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_AD) {
            view = new FrameLayout(context);
        } else {
            ImageView imageView = new ImageView(context);
            // Lets the row height follow the bitmap's aspect ratio instead of a fixed box.
            imageView.setAdjustViewBounds(true);
            view = imageView;
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof AdView) {
            AdView adView = (AdView) item;
            // A View can have only one parent, so the ad is taken out of whatever container held
            // it before it is added here.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            ((FrameLayout) holder.itemView).addView(adView);
        } else {
            final Bitmap frame = (Bitmap) item;
            ImageView imageView = (ImageView) holder.itemView;
            imageView.setImageBitmap(frame);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Global) context.getApplicationContext()).setFrameBitmap(frame);
                    context.startActivity(new Intent(context, FrameEditorActivity.class));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof AdView ? TYPE_AD : TYPE_FRAME;
    }
}
