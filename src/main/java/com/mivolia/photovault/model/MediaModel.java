/*
 * A Java-serializable media item holding an id, an album name, a photo path and a mutable
 * selection flag. No equals or hashCode is defined, so instances compare by reference.
 */
package com.mivolia.photovault.model;

import java.io.Serializable;

public class MediaModel implements Serializable {
    private int mediaId;
    private String albumName;
    private String photoPath;
    boolean isSelected;

    public int getMediaId() {
        return mediaId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public String toString() {
        return "MediaModel{" +
                "id=" + mediaId +
                ", albumName='" + albumName + '\'' +
                ", photoPath='" + photoPath + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    /**
     * The flag is a plain mutable boolean with no effect on any other field.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
