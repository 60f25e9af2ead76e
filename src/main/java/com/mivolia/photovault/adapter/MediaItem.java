/*
 * Mutable holder for one media entry's title, path, date and size strings and a selection flag.
 * Each value is read and written through its getter and setter, and the flag starts as false.
 */
package com.mivolia.photovault.adapter;

public class MediaItem {

    private String title;
    private String path;
    private String date;
    private String size;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getDate() {
        return date;
    }

    public String getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPosition(int position) {
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
