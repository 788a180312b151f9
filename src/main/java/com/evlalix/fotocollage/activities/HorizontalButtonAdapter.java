/*
 * Drives a row of buttons built from an int array whose meaning depends on style. In style 0 each
 * value is an image resource with an optional label and scale type; in style 1 it is a background
 * colour; in style 2 it fills a circle drawn over a circular mask. Each bind gives the row a
 * focused or normal look by comparing its position with selectedPosition. Per-position colors
 * flags can skip or limit the tinting. A tap reports style, position and value to the
 * SelectionListener; in selectable mode it also moves the focus.
 */
package com.evlalix.fotocollage.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.asterplay.photocollage.R;

@SuppressLint("InflateParams")
public class HorizontalButtonAdapter extends RecyclerView.Adapter<HorizontalButtonAdapter.ButtonViewHolder> {
    private final Context context;
    private final boolean selectable;
    private final int style;
    private final int normalColor;
    private final int focusColor;
    private final ImageView.ScaleType[] scaleTypes;
    private final int[] colors;
    private final String[] labels;
    private int[] values;
    private int selectedPosition;
    private int pressedPosition;
    private SelectionListener listener;

    public static class ButtonViewHolder extends RecyclerView.ViewHolder {
        /**
         * Unlike EffectThumbAdapter, these colours are used directly as colour values, not
         * resource ids.
         */
        private final int normalColor;
        private final int focusColor;
        private final int style;
        private final ImageView icon;
        private final ImageView mask;
        private final TextView label;

        public ButtonViewHolder(View itemView, int normalColor, int focusColor, int style) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.iv_horizontalbutton_icon);
            this.mask = itemView.findViewById(R.id.iv_horizontalbutton_mask);
            this.label = itemView.findViewById(R.id.tv_horizontalbutton_name);
            this.normalColor = normalColor;
            this.focusColor = focusColor;
            this.style = style;
        }

        private void applyState(Context context, int color, boolean focus) {
            int colorVal = focus ? this.focusColor : this.normalColor;
            // When focused, the fill keeps the focus colour's RGB under alpha 0x26, so 0xFF2196F3
            // becomes 0x262196F3. When normal, the fill has zero alpha and is transparent.
            int filledColor = focus ? (this.focusColor & 0xffffff) | 0x26000000 : 0xffffff;
            ((GradientDrawable) this.mask.getDrawable()).setStroke((int) context.getResources().getDimension(this.style == 2 ? focus ? R.dimen.collage_horizontal_circle_button_focus_frame_width : R.dimen.collage_horizontal_circle_button_normal_frame_width : focus ? R.dimen.collage_horizontal_button_focus_frame_width : R.dimen.collage_horizontal_button_normal_frame_width), colorVal);
            // a non-zero low byte skips tinting; bit 8 keeps the icon's own colors
            if ((color & 255) == 0) {
                this.mask.setBackgroundColor(filledColor);
                if ((color & 256) == 0) {
                    this.icon.setColorFilter(colorVal);
                }
                this.label.setTextColor(colorVal);
            }
        }

        /**
         * Styles other than 0, 1 and 2 leave the row unchanged. In style 0 the label is set only
         * when one is given.
         */
        public void bind(Context context, int val, String label, ImageView.ScaleType scaleType) {
            switch (this.style) {
                case 0:
                    if (scaleType != null) {
                        this.icon.setScaleType(scaleType);
                    }
                    this.icon.setImageResource(val);
                    if (label != null) {
                        this.label.setText(label);
                        return;
                    }
                    return;
                case 1:
                    this.icon.setBackgroundColor(val);
                    return;
                case 2:
                    this.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    this.mask.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    GradientDrawable circle = (GradientDrawable) AppCompatResources.getDrawable(context, R.drawable.shape_collage_color_circle);
                    if (circle != null) {
                        circle.setColor(val);
                    }
                    this.icon.setImageDrawable(circle);
                    this.mask.setImageDrawable((GradientDrawable) AppCompatResources.getDrawable(context, R.drawable.shape_collage_color_circlemask));
                    return;
                default:
                    return;
            }
        }

        public void showFocused(Context context, int color) {
            applyState(context, color, true);
        }

        public void showNormal(Context context, int color) {
            applyState(context, color, false);
        }
    }

    public interface SelectionListener {
        void onSelected(int style, int position, int val);
    }

    public HorizontalButtonAdapter(Context context, int[] values, ImageView.ScaleType[] scaleTypes, String[] labels, int normalColor, int focusColor, int style, boolean selectable, int[] colors) {
        // The application context is kept, so the adapter holds no reference to an Activity.
        this.context = context.getApplicationContext();
        this.values = values;
        this.scaleTypes = scaleTypes;
        this.labels = labels;
        this.normalColor = normalColor;
        this.focusColor = focusColor;
        this.style = style;
        this.selectable = selectable;
        this.colors = colors;
        // Starts with selection -1, so every row is drawn in its normal look.
        clearSelection();
    }

    private void onItemClick(int position, View view) {
        // A non-selectable adapter leaves the focus where it was; pressedPosition records every
        // tap either way.
        if (this.selectable) {
            this.selectedPosition = position;
        }
        this.pressedPosition = position;
        if (this.listener != null) {
            this.listener.onSelected(this.style, position, this.values[position]);
        }
        notifyDataSetChanged();
    }

    public int getPressedPosition() {
        return this.pressedPosition;
    }

    public String getLabel(int index) {
        return this.labels != null ? this.labels[index] : null;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onBindViewHolder(@NonNull ButtonViewHolder holder, int position) {
        // Labels and scale types shorter than values give null for the trailing positions.
        String name = this.labels != null ? this.labels.length > position ? this.labels[position] : null : null;
        ImageView.ScaleType scaleType = this.scaleTypes != null ? this.scaleTypes.length > position ? this.scaleTypes[position] : null : null;
        int color = 0;
        if (this.colors != null) {
            // A shorter colors array reuses its last entry: with two colours, position 4 takes
            // colors[1]. A null colors array gives 0, which means full tinting.
            if (this.colors.length < position + 1) {
                color = this.colors[this.colors.length - 1];
            } else {
                color = this.colors[position];
            }
        }
        holder.bind(this.context, this.values[position], name, scaleType);
        if (this.selectedPosition == position) {
            holder.showFocused(this.context, color);
        } else {
            holder.showNormal(this.context, color);
        }
        holder.itemView.setOnClickListener(view -> onItemClick(position, view));
    }

    @Override
    @NonNull
    public ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontalbuttons, parent, false);
        return new ButtonViewHolder(item, this.normalColor, this.focusColor, this.style);
    }

    @Override
    public int getItemCount() {
        // The row count comes from values, which must be non-null.
        return this.values.length;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setValues(int[] values) {
        this.values = values;
        notifyDataSetChanged();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The first matching value is selected and later duplicates are ignored. When no value
     * matches, the selection is cleared and false is returned.
     */
    public boolean selectByValue(int value) {
        for (int i = 0; i < this.values.length; i++) {
            if (this.values[i] == value) {
                setSelectedPosition(i);
                return true;
            }
        }
        clearSelection();
        return false;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearSelection() {
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }
}
