/*
 * A Java-serializable record for one vault entry, either a file or a folder. It holds size and
 * date as display strings and also as longs. FileVaultComparator sorts only on the long fields, so
 * setSizeLong and setDateLong must be filled for ordering to work. The string forms are never
 * compared.
 */
package com.mivolia.photovault.model;

import java.io.Serializable;

public class FileVault implements Serializable {

    String name;
    String path;
    /**
     * size and date are display text kept apart from sizeLong and dateLong. Setting one does not
     * update the other.
     */
    String size;
    String date;
    String pathFolder;
    long dateLong;
    long sizeLong;
    int type;
    int numberFile;
    boolean isFolder;

    public void setNumberFile(int numberFile) {
        this.numberFile = numberFile;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getNumberFile() {
        return numberFile;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPathFolder() {
        return pathFolder;
    }

    public String getSize() {
        return size;
    }

    public long getSizeLong(){
        return sizeLong;
    }

    public int getType(){
        return type;
    }

    public boolean isFolder() {
        return isFolder;
    }

    /**
     * Produces a readable dump for logging. It covers every field except isFolder.
     */
    @Override
    public String toString() {
        return "FileVault{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", size='" + size + '\'' +
                ", date='" + date + '\'' +
                ", pathFolder='" + pathFolder + '\'' +
                ", dateLong=" + dateLong +
                ", sizeLong=" + sizeLong +
                ", type=" + type +
                ", numberFile=" + numberFile +
                '}';
    }

    public void setDateLong(long dateLong) {
        this.dateLong = dateLong;
    }

    public long getDateLong() {
        return dateLong;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPathFolder(String pathFolder) {
        this.pathFolder = pathFolder;
    }

    public String getPath() {
        return path;
    }

    public String getDate() {
        return date;
    }

    public void setSizeLong(long sizeLong) {
        this.sizeLong = sizeLong;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFolder(boolean folder) {
        isFolder = folder;
    }
}
