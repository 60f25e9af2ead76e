/*
 * A Java-serializable album made of an id, a name, a cover path and a list of MediaModel items,
 * with the list created on first use.
 */
package com.mivolia.photovault.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaAlbum implements Serializable {
    private int albumId;
    private String name;
    private String coverPath;
    private ArrayList<MediaModel> albumPhotos;

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Each photo in the album is printed through MediaModel.toString.
        return "MediaAlbum{" +
                "id=" + albumId +
                ", name='" + name + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", albumPhotos=" + albumPhotos +
                '}';
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    /**
     * Never returns null. The first call creates an empty list, and every later call returns that
     * same live list, so callers add photos through it directly.
     */
    public ArrayList<MediaModel> getAlbumPhotos() {
        if (albumPhotos == null)
            albumPhotos = new ArrayList<>();
        return albumPhotos;
    }
}
