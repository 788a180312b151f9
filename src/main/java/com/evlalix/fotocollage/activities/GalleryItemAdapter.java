/*
 * Feeds a photo list into a grid of PhotoGridItemView cells, each showing an image and a per-photo
 * count that the user can raise or lower. Count changes flow back into the matching PhotoInfo
 * through a listener. Lowering a count also asks the attached gallery view, if one is set, to
 * remove that photo. Until setGalleryView is called, a decrease only updates the count.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import media.PhotoInfo;

public class GalleryItemAdapter extends BaseAdapter {
    private FotoGalleryView galleryView;
    private final Context context;
    private final ArrayList<PhotoInfo> items;


    public GalleryItemAdapter(Context ctx, ArrayList<PhotoInfo> items) {
        context = ctx;
        this.items = items;
    }

    public void setGalleryView(FotoGalleryView galleryView) {
        this.galleryView = galleryView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        if (view == null) {

            view = new PhotoGridItemView(context);
        }

        final PhotoGridItemView photoItemView = (PhotoGridItemView)view;
        // A cell whose stored position already equals index is returned unchanged, which skips the
        // rebind and the image reload.
        if (photoItemView.getPosition() == index)
            return view;


        final PhotoInfo photoInfo = (PhotoInfo)getItem(index);

        photoItemView.setPosition(index);
        photoItemView.setCount(photoInfo.getCount());

        // A new listener is attached on each bind. It looks up the item by the position the cell
        // passes back, not by the captured photoInfo.
        photoItemView.setListener(new PhotoGridItemView.CountListener() {
            @Override
            public void onIncreased(PhotoGridItemView pv, int position, int newCount) {
                PhotoInfo item = (PhotoInfo) getItem(position);
                item.setCount(newCount);
            }

            @Override
            public void onDecreased(PhotoGridItemView pv, int position, int newCount) {
                PhotoInfo item = (PhotoInfo)getItem(position);
                item.setCount(newCount);
                if(galleryView != null) galleryView.removeImage(item);
            }

        });

        photoItemView.loadImage(photoInfo.getPath());

        return view;
    }
}
