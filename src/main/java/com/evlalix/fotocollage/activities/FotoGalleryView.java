/*
 * Photo picker view that reads every image from MediaStore, groups them into albums and lets the
 * user pick photos from a three-column grid. A header toggles between the grid of the current
 * album and a list of albums, and picking a folder in the list collapses back to its grid.
 * Selected photos are kept in a list capped at nine, and each change is reported to the registered
 * listener. reloadFolders rebuilds everything and clears the selection. refreshFolders rescans and
 * keeps each selected photo that still exists, matched by id.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.asterplay.photocollage.R;

import java.util.ArrayList;

import model.AlbumInfo;
import media.PhotoInfo;

public class FotoGalleryView extends LinearLayout {

    private TextView folderNameView;
    private ImageView iconView;
    private TextView countView;
    private ImageView arrowView;
    private GridView gridView;
    private ListView listView;
    private LinearLayout noPhotoView;

    /**
     * Modes 1 and 3 keep a single picked photo by replacing the selection; any other value appends
     * each tapped photo.
     */
    private int mode;
    /**
     * Static, so every instance shares one current album index; reloadFolders resets it to 0 and
     * refreshFolders clamps it when albums disappear.
     */
    private static int currentFolderIndex;
    private int dropdownState;// 0->collapsed, 1->expanded

    private Context context;
    private ArrayList<AlbumInfo> folders;
    /**
     * The same photo can appear here more than once, because each grid tap appends it again and
     * bumps its badge.
     */
    private ArrayList<PhotoInfo> selectedImages;

    private GalleryListChangedListener listener;

    public FotoGalleryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * When collapsed with no albums, nothing changes and the no-photo view set by the caller
     * stays. When collapsed otherwise, a fresh adapter is built for the current album. When
     * expanded, the album list is shown with the current album marked and scrolled into view.
     */
    private void refreshView() {
        if (this.dropdownState != 1) {
            if (this.folders.size() > 0) {
                AlbumInfo album = this.folders.get(currentFolderIndex);
                this.listView.setVisibility(GONE);
                this.noPhotoView.setVisibility(GONE);
                this.gridView.setVisibility(VISIBLE);
                this.gridView.setNumColumns(3);
                GalleryItemAdapter galleryItemAdapter = new GalleryItemAdapter(this.context, album.photos);
                galleryItemAdapter.setGalleryView(this);
                this.gridView.setAdapter(galleryItemAdapter);
                this.folderNameView.setText(album.name);
            }
        } else {
            this.listView.setVisibility(VISIBLE);
            this.gridView.setVisibility(GONE);
            AlbumListAdapter listAdapter = new AlbumListAdapter(this.context, this.folders, currentFolderIndex);
            this.listView.setAdapter(listAdapter);
            listView.setSelection(currentFolderIndex);
        }
    }

    private void initView(Context context) {
        // The application context is the one used later for the MediaStore query, string lookups
        // and adapters.
        this.context = context.getApplicationContext();
        this.selectedImages = new ArrayList();
        LayoutInflater.from(context).inflate(R.layout.view_fotogallery, this, true);
        this.arrowView = (ImageView) findViewById(R.id.select_image_arrow);
        this.iconView = (ImageView) findViewById(R.id.select_image_icon);
        LinearLayout chooseTypeView = (LinearLayout) findViewById(R.id.select_image_choosetype);
        chooseTypeView.setOnClickListener(v ->
                toggleDropdown(v)
        );
        this.folderNameView = (TextView) findViewById(R.id.select_image_folder_name);
        this.countView = (TextView) findViewById(R.id.select_image_num);
        this.gridView = (GridView) findViewById(R.id.select_image_grid);
        this.gridView.setOnItemClickListener((parent, view, position, id) ->
                onGridItemClick(parent, view, position, id));
        this.listView = (ListView) findViewById(R.id.select_image_list);
        this.listView.setOnItemClickListener((parent, view, position, id) ->
                onFolderItemClick(parent, view, position, id));
        LinearLayout content = findViewById(R.id.select_image_view);
        this.noPhotoView = findViewById(R.id.select_image_nophoto_view);
        // Loading runs last because it writes to the header, grid and no-photo views found above.
        reloadFolders();
    }

    //choose type selected( grid<->list )
    private void toggleDropdown(View v) {
        if (this.dropdownState == 0) {
            this.dropdownState = 1;
            this.arrowView.setImageResource(R.mipmap.ic_dropdown_arrow_up);
        } else {
            this.dropdownState = 0;
            this.arrowView.setImageResource(R.mipmap.ic_dropdown_arrow_down);
        }
        refreshView();
    }

    private void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cap of nine is checked before the mode, so a tap at nine entries is refused in every
        // mode.
        if (this.selectedImages.size() >= 9) {
            notifyLimitReached();
            return;
        }
        PhotoInfo item = (PhotoInfo) ((GalleryItemAdapter) parent.getAdapter()).getItem(position);
        if (this.mode == 1 || this.mode == 3) {
            replaceSelection(item);
        } else {
            ((PhotoGridItemView) view).increment(1);
            addImage(item);
        }
    }

    private void onFolderItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list adapter is built from this.folders, so the row position is the album index
        // directly.
        currentFolderIndex = position;
        this.dropdownState = 0;
        this.arrowView.setImageResource(R.mipmap.ic_dropdown_arrow_down);
        refreshView();
    }

    private ArrayList<AlbumInfo> loadFolders() {
        String[] projection = {"_data", "_id", "_data", "date_modified", "bucket_display_name", "bucket_id", "orientation"};
        // Newest images come first, so albums are created in the order of their most recent image.
        Cursor cursor = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_modified DESC");
        ArrayList<AlbumInfo> FolderList = new ArrayList();
        // An empty or failed query yields an empty list with no all-photos entry, which callers
        // treat as having no photos.
        if (cursor != null && cursor.moveToFirst()) {
            AlbumInfo albumAll = new AlbumInfo();
            albumAll.name = this.context.getResources().getString(R.string.all_photos);
            FolderList.add(albumAll);
            int pathIds = cursor.getColumnIndex("_data");
            int nameIds = cursor.getColumnIndex("bucket_display_name");
            int folderIds = cursor.getColumnIndex("bucket_id");
            int id = cursor.getColumnIndex("_id");
            int orientationIds = cursor.getColumnIndex("orientation");
            do {
                int folderId = cursor.getInt(folderIds);
                AlbumInfo preAlbum = null;
                // This is a linear search by bucket id, so with n rows and k albums the grouping
                // costs about n times k comparisons.
                for (AlbumInfo album : FolderList) {
                    if (album.bucketId == folderId) {
                        preAlbum = album;
                        break;
                    }
                }
                if (preAlbum == null) {
                    preAlbum = new AlbumInfo();
                    preAlbum.bucketId = folderId;
                    preAlbum.name = cursor.getString(nameIds);
                    cursor.getLong(id);
                    FolderList.add(preAlbum);
                }
                // These three lists are appended together, so index i in each one refers to the
                // same row.
                preAlbum.imageIds.add(cursor.getLong(id));
                preAlbum.orientations.add(cursor.getInt(orientationIds));
                preAlbum.paths.add(cursor.getString(pathIds));
            } while (cursor.moveToNext());
            AlbumInfo cameraAlbum = null;
            // Each album is prepared, and its photos are appended, album by album, to the
            // all-photos album at index 0.
            for (int i = 0; i < FolderList.size(); i++) {
                AlbumInfo album = FolderList.get(i);
                if (album != null) {
                    album.prepare();
                    albumAll.photos.addAll(album.photos);
                    // The name match ignores case; if several albums are named Camera, the last
                    // one found wins.
                    if (album.name != null && album.name.equalsIgnoreCase("Camera")) {
                        cameraAlbum = album;
                    }
                }
            }
            // The camera album moves to index 1, right after all photos; for example, albums [All,
            // A, Camera, B] become [All, Camera, A, B].
            if (cameraAlbum != null) {
                FolderList.remove(cameraAlbum);
                FolderList.add(1, cameraAlbum);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return FolderList;
    }

    /**
     * The live selection list is passed to the listener after onImageAdded.
     */
    public void addImage(PhotoInfo photo) {
        this.selectedImages.add(photo);
        this.countView.setText(String.valueOf(this.selectedImages.size()));
        if (this.listener != null) {
            this.listener.onImageAdded(photo);
            this.listener.onSelectionChanged(this.mode, this.selectedImages);
        }
    }

    /**
     * Starts a new one-item list and leaves the counter text alone; onImageAdded is not called.
     */
    public void replaceSelection(PhotoInfo photo) {
        this.selectedImages = new ArrayList();
        this.selectedImages.add(photo);
        if (this.listener != null) {
            this.listener.onSelectionChanged(this.mode, this.selectedImages);
        }
    }

    /**
     * Scans from the end and removes only the last entry that is the same object, so one duplicate
     * is dropped per call. The listener is told even when nothing matched.
     */
    public void removeImage(PhotoInfo photo) {
        for (int i = this.selectedImages.size() - 1; i >= 0; i--) {
            if (this.selectedImages.get(i) == photo) {
                this.selectedImages.remove(i);
                break;
            }
        }
        this.countView.setText(String.valueOf(this.selectedImages.size()));
        if (this.listener != null) {
            this.listener.onImageRemoved(photo);
            this.listener.onSelectionChanged(this.mode, this.selectedImages);
        }
    }

    public void notifyLimitReached() {
        if (this.listener != null) {
            this.listener.onLimitReached(9);
        }
    }

    /**
     * Clears the selection without notifying the listener, and resets the album index, folder name
     * and counter to 0.
     */
    public void reloadFolders() {
        this.folders = loadFolders();
        this.selectedImages = new ArrayList();
        currentFolderIndex = 0;
        this.folderNameView.setText(R.string.all_photos);
        this.countView.setText(String.valueOf(0));
        // With no albums, the grid is hidden and the no-photo view is shown, because refreshView
        // would not touch them in this case.
        if(folders.size() <= 0) {
            gridView.setVisibility(GONE);
            noPhotoView.setVisibility(VISIBLE);
        } else {
            refreshView();
        }
        invalidate();
    }

    public void hideCounter() {
        this.countView.setVisibility(GONE);
        this.iconView.setVisibility(GONE);
    }

    /**
     * Returns true, and notifies the listener, only when the selection count changed or a
     * non-empty selection was cleared.
     */
    public boolean refreshFolders() {
        boolean isChanged = false;
        this.folders = loadFolders();
        // Clamps the shared index when fewer albums exist than before; for example, index 4 with
        // only 3 albums becomes 0.
        if (currentFolderIndex >= this.folders.size()) {
            currentFolderIndex = 0;
        }
        if (this.folders.size() <= 0) {
            this.gridView.setVisibility(GONE);
            this.noPhotoView.setVisibility(VISIBLE);
            if (this.selectedImages.size() > 0) {
                isChanged = true;
            }
            this.selectedImages = new ArrayList();
        } else {
            this.noPhotoView.setVisibility(GONE);
            // Surviving selections are matched against the all-photos album at index 0, which
            // holds every album's photos.
            ArrayList<PhotoInfo> photos = this.folders.get(0).photos;
            if (photos == null || photos.size() <= 0) {
                if (this.selectedImages.size() > 0) {
                    isChanged = true;
                }
                this.selectedImages = new ArrayList();
            } else {
                ArrayList<PhotoInfo> newSelectedPhotos = new ArrayList();
                for (PhotoInfo oldPhoto : this.selectedImages) {
                    for (PhotoInfo newPhoto : photos) {
                        if (oldPhoto.getId() == newPhoto.getId()) {
                            // Each kept photo is the new object, but it carries over the
                            // orientation and the pick count (its badge) from the old one.
                            newPhoto.setOrientation(oldPhoto.getOrientation());
                            newPhoto.setCount(oldPhoto.getCount());
                            newSelectedPhotos.add(newPhoto);
                            break;
                        }
                    }
                }
                // Only the sizes are compared: selecting 3 photos and deleting one of them from
                // the device gives 2 against 3, so isChanged becomes true.
                if (newSelectedPhotos.size() != this.selectedImages.size()) {
                    isChanged = true;
                }
                this.selectedImages = newSelectedPhotos;
            }
            refreshView();
        }
        this.countView.setText(String.valueOf(this.selectedImages.size()));
        invalidate();
        if (isChanged && this.listener != null) {
            this.listener.onSelectionChanged(this.mode, this.selectedImages);
        }
        return isChanged;
    }

    /**
     * Changing the mode keeps the existing selection.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public interface GalleryListChangedListener {
        void onLimitReached(int maxNum);

        void onImageAdded(PhotoInfo photo);

        void onImageRemoved(PhotoInfo photo);

        void onSelectionChanged(int mode, ArrayList<PhotoInfo> photos);
    }

    public void setOnGalleryListChangedListener(GalleryListChangedListener listener) {
        this.listener = listener;
    }
}
