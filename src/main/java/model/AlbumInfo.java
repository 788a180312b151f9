/*
 * Gathers one bucket's images as parallel columns and builds PhotoInfo objects from them.
 */
package model;

import java.util.ArrayList;

import media.PhotoInfo;

/**
 * One MediaStore bucket. Rows are collected into the parallel lists (same index, same image);
 * prepare() turns them into photos.
 */
public class AlbumInfo {
    public String name;
    public int bucketId;
    public final ArrayList<Long> imageIds = new ArrayList<>();
    public final ArrayList<Integer> orientations = new ArrayList<>();
    public final ArrayList<String> paths = new ArrayList<>();
    public final ArrayList<PhotoInfo> photos = new ArrayList<>();

    public void prepare() {
        // Clearing first keeps repeated calls from duplicating photos.
        photos.clear();
        for (int i = 0; i < imageIds.size(); i++) {
            // paths and orientations must hold at least as many entries as imageIds.
            photos.add(new PhotoInfo(imageIds.get(i), paths.get(i), orientations.get(i)));
        }
    }
}
