/*
 * Resolves a picked image's uri to a file path, stores it in the public selectedImagePath and then
 * calls onPrepared, so the listener reads the path from that field.
 */
package com.evlalix.fotocollage.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the result of an image pick into a file path, kept in selectedImagePath, and then tells
 * the prepared listener.
 */
public class ImagePicker {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public String selectedImagePath;
    private OnPreparedListener listener;

    public ImagePicker(Activity activity) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.listener = listener;
    }

    /**
     * A file uri gives its path; a content uri the MediaStore DATA column. With no path found the
     * listener is not called.
     */
    public void handleActivityResult(Intent data, Activity caller) {
        Uri uri = data.getData();
        String path = null;
        // A file uri already carries the path; any other scheme is looked up through the content
        // resolver.
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            String[] columns = {MediaStore.Images.Media.DATA};
            // try-with-resources closes the cursor even when reading it throws.
            try (Cursor cursor = caller.getContentResolver().query(uri, columns, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            }
        }
        if (path == null) {
            // selectedImagePath keeps its previous value in this case.
            return;
        }
        // Set before the callback so the listener sees the new path.
        selectedImagePath = path;
        if (listener != null) {
            listener.onPrepared();
        }
    }
}
