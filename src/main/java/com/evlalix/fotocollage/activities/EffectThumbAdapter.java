/*
 * Fills one horizontal row of effect previews. Each position shows the sample image with effect
 * number position, of one effect type, applied; CollageProvider.getEffectCount gives the row
 * length. Previews are rendered on first bind and kept per position until clearCache. A tap
 * records the selected position, reports it to the ClickListener and redraws every row so the
 * focus frame moves.
 */
package com.evlalix.fotocollage.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.asterplay.photocollage.R;
import com.bumptech.glide.Glide;

import util.LogUtil;

public class EffectThumbAdapter extends RecyclerView.Adapter<EffectThumbAdapter.ThumbViewHolder> {
    private static final String TAG = "q";
    protected int itemLayout;
    protected final Context context;
    protected final int normalColor;
    protected final int focusColor;
    /**
     * Java's default 0 means the first preview is focused until setSelectedPosition or a tap
     * changes it.
     */
    protected int selectedPosition;
    private final int effectType;
    private ClickListener listener;
    private Bitmap sourceBitmap;
    private SparseArray<Bitmap> bitmapCache;

    public interface ClickListener {
        void onItemClick(View view, int position);
    }

    public static class ThumbViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public ThumbViewHolder(FrameLayout layout) {
            super(layout);
            this.icon = layout.findViewById(R.id.iv_horizontalbutton_icon);
        }
    }

    public EffectThumbAdapter(Context context, int id, int effectType, int focusColor, int normalColor) {
        this.context = context;
        this.effectType = effectType;
        this.bitmapCache = new SparseArray<>();
        if (id != 0) {
            this.sourceBitmap = BitmapFactory.decodeResource(context.getResources(), id);
            // Position 0 is seeded with the raw sample. Once clearCache runs, position 0 is
            // instead built through applyEffect with index 0.
            this.bitmapCache.put(0, this.sourceBitmap);
        }
        this.focusColor = focusColor;
        this.normalColor = normalColor;
        this.itemLayout = R.layout.item_effectfunctionalbutton;
    }

    private void onItemClick(int position, View view) {
        this.selectedPosition = position;
        if (this.listener != null) {
            this.listener.onItemClick(view, position);
        }
        notifyDataSetChanged();
    }

    protected Bitmap createEffectBitmap(int position) {
        // The copy keeps the shared sample unmodified for the other positions.
        Bitmap copy = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        return CollageProvider.applyEffect(this.context, this.effectType, position, copy);
    }

    public void clearCache() {
        this.bitmapCache = new SparseArray<>();
    }

    /**
     * The first bind of, say, position 3 renders and stores its preview; later binds of position 3
     * reuse the stored bitmap.
     */
    protected Bitmap getEffectBitmap(int position) {
        LogUtil.log(0, TAG, "getEffectBitmap " + this.effectType + " index " + position);
        Bitmap cache = this.bitmapCache.get(position);
        if (cache != null) {
            LogUtil.log(0, TAG, "getEffectBitmap has result");
            return cache;
        }
        cache = createEffectBitmap(position);
        this.bitmapCache.put(position, cache);
        LogUtil.log(0, TAG, "getEffectBitmap create now");
        return cache;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onBindViewHolder(@NonNull ThumbViewHolder holder, int position) {
        Bitmap bmp = getEffectBitmap(position);
        Glide.with(this.context).load(bmp).into(holder.icon);
        updateItemState(holder.itemView, position);
        LogUtil.log(0, TAG, "onBindViewHolder after Icon Created type " + this.effectType + " position " + position + " itemsnum " + CollageProvider.getEffectCount(this.effectType) + " iconnum " + this.bitmapCache.size());
        // The lambda captures the position at bind time; the full redraw after each tap rebinds
        // every row, so the captured positions stay current.
        holder.itemView.setOnClickListener(view -> onItemClick(position, view));
    }

    @Override
    public int getItemCount() {
        return CollageProvider.getEffectCount(this.effectType);
    }

    @Override
    @NonNull
    public ThumbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThumbViewHolder((FrameLayout) LayoutInflater.from(parent.getContext()).inflate(this.itemLayout, parent, false));
    }

    /**
     * The banner is shown only on position 0. Without a mask view the row background takes the
     * colour resource. With a mask, the stroke width comes from the focus or normal dimension, and
     * the stroke colour is read from the colour resource.
     */
    protected void updateItemState(View itemView, int position) {
        FrameLayout bannerLayout = (FrameLayout) itemView.findViewById(R.id.fl_horizontalbutton_banner);
        if (bannerLayout != null) {
            bannerLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }
        int color = position == this.selectedPosition ? this.focusColor : this.normalColor;
        ImageView maskView = (ImageView) itemView.findViewById(R.id.iv_horizontalbutton_mask);
        if (maskView == null) {
            itemView.setBackgroundResource(color);
            return;
        }
        ((GradientDrawable) maskView.getDrawable()).setStroke((int) this.context.getResources().getDimension(position == this.selectedPosition ? R.dimen.collage_horizontal_button_focus_frame_width : R.dimen.collage_horizontal_button_normal_frame_width), this.context.getResources().getColor(color));
        if (position != this.selectedPosition) {
            // Zero alpha makes the mask background transparent for rows that are not selected.
            maskView.setBackgroundColor(0xffffff);
        }
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
}
