/*
 * Binds a list of albums to rows showing each album's name, a rounded, center-cropped thumbnail of
 * its first photo, its photo count and a check mark on one row. Rows are inflated once and then
 * reused by the list. Each getView call rewrites the name, thumbnail, count and check state, so a
 * recycled row never keeps another album's values. The checked position is fixed when the adapter
 * is built.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.asterplay.photocollage.R;

import java.util.ArrayList;

import model.AlbumInfo;
import media.PhotoInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

class AlbumListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AlbumInfo> albums;
    private final int selectedPosition;

    public AlbumListAdapter(Context ctx, ArrayList<AlbumInfo> albums, int selected) {
        context = ctx;
        this.albums = albums;
        selectedPosition = selected;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int i) {
        return albums.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row's position serves as its id, so ids stay stable only while the album list is
        // unchanged.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_albumlistview, null);
        }
        TextView tName = view.findViewById(R.id.item_albumlist_name);
        ImageView ivCheck = view.findViewById(R.id.item_albumlist_check);
        ImageView ivIcon = view.findViewById(R.id.item_albumlist_icon);
        TextView tNum = view.findViewById(R.id.item_albumlist_num);

        AlbumInfo albumInfo = (AlbumInfo) getItem(position);
        tName.setText(albumInfo.name);

        // The corner radius comes from a dimension resource and is truncated to whole pixels by
        // the int cast.
        RequestOptions requestOptions = new RequestOptions().centerCrop().
                transform(new RoundedCorners((int) context.getResources().getDimension(R.dimen.square_image_radius)));

        // A null or empty photo list falls through to the placeholder drawable with a count of
        // "0".
        if (albumInfo.photos != null && albumInfo.photos.size() > 0) {
            PhotoInfo photoInfo = albumInfo.photos.get(0);

            Glide.with(context)
                    .load(photoInfo.getPath())
                    .centerCrop().apply(requestOptions)
                    .into(ivIcon);

            tNum.setText(String.valueOf(albumInfo.photos.size()));

        } else {
            Glide.with(context)
                    .load(R.drawable.image)
                    .apply(requestOptions)
                    .centerCrop().apply(requestOptions)
                    .into(ivIcon);
            tNum.setText("0");
        }
        // Only the row equal to selectedPosition shows the check; a selected value of -1 hides it
        // on every row.
        ivCheck.setVisibility((position != selectedPosition) ? View.GONE:View.VISIBLE);
        return view;
    }
}
