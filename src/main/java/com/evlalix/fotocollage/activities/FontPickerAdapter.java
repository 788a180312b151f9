/*
 * Builds each font row in code as a single-line, centred TextView with no layout file, shown in
 * that font's own typeface. The selection lives in selectedPosition, and every change, whether
 * from a tap or from selectFont, rebinds the whole list so the old row loses pressColor.
 */
package com.evlalix.fotocollage.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import utils.FontUtil;

/**
 * Font names from assets/fonts/, each shown in its own typeface; the selected one in pressColor,
 * the others in normalColor.
 */
public class FontPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface FontClickListener {
        void onFontClick(View clickedView, int index);
    }

    private final Context context;
    private final String[] fontNames;
    private final int normalColor;
    private final int pressColor;
    /**
     * -1 means no font is selected, so no row shows pressColor.
     */
    private int selectedPosition = -1;
    private FontClickListener listener;

    public FontPickerAdapter(Context context, String[] fontNames, int normalColor, int pressColor) {
        this.context = context;
        this.fontNames = fontNames;
        this.normalColor = normalColor;
        this.pressColor = pressColor;
    }

    public void setOnFontClickListener(FontClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full rebind, because both the old and the new selected rows have to be recoloured.
        notifyDataSetChanged();
    }

    /** Selects the font of that name; an unknown name or null selects none. */
    public void selectFont(String fontName) {
        int position = -1;
        // The loop does not stop at the first match, so with duplicate names the last one wins; a
        // null fontName never equals an entry, so it leaves the position at -1.
        for (int i = 0; i < fontNames.length; i++) {
            if (fontNames[i].equals(fontName)) {
                position = i;
            }
        }
        setSelectedPosition(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        // The body is empty because RecyclerView.ViewHolder is abstract and only needs a subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        String name = fontNames[position];
        // The extension is cut off at the last dot, for example "Lobster.ttf" shows as "Lobster";
        // a name with no dot is shown as it is.
        view.setText(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        // The full file name, extension included, goes to FontUtil.loadTypeface.
        view.setTypeface(FontUtil.loadTypeface(context, name));
        view.setTextColor(position == selectedPosition ? pressColor : normalColor);
        // The click captures the bind-time position, which stays correct because fontNames never
        // changes after construction.
        view.setOnClickListener(clicked -> {
            setSelectedPosition(position);
            if (listener != null) {
                listener.onFontClick(clicked, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontNames.length;
    }
}
