/*
 * Static helpers with no state of their own; the settings they use are read from PrefsHelper on
 * each call. loadFiles turns a folder's children into sorted FileVault entries, using getAllFiles
 * for folder counts and sizes and getFileType for the type codes. loadAlbums reads the media store
 * for images or videos and groups the rows into MediaAlbum objects holding MediaModel items. The
 * link intents run through a private startActivity that prints, rather than throws, when no app
 * can handle them.
 */
package com.mivolia.photovault.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Patterns;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.mivolia.photovault.R;
import com.mivolia.photovault.model.FileVault;
import com.mivolia.photovault.model.FileVaultComparator;
import com.mivolia.photovault.model.MediaAlbum;
import com.mivolia.photovault.model.MediaModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * File work of the vault (listing, copying, deleting, sharing), the device's media albums, and the
 * small intents the screens send.
 */
public class PhotoFileUtils {

    /**
     * Type codes stored in FileVault entries: TYPE_FOLDER for directories, and the others chosen
     * by getFileType from the extension.
     */
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_OTHER = 3;

    public static void applyStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * FLAG_SECURE follows the "prevent spying" setting; the screens call this in onResume.
     */
    public static void applySecureFlag(Activity activity) {
        if (PrefsHelper.isPreventSpying(activity)) {
            // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview.
            // Clearing it in the else branch lets turning the setting off take effect on the next
            // resume.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The entries of a folder, without files when "show files" is off and without folders when
     * "show folders" is off, in the order of the stored sort code: 0 name A-Z, 1 name Z-A, other
     * codes by FileVaultComparator.
     */
    public static ArrayList<FileVault> loadFiles(Context context, String folder, String... args) {
        ArrayList<FileVault> items = new ArrayList<>();
        // listFiles returns null for a missing or unreadable folder, and that case gives an empty
        // list here.
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return items;
        }
        boolean showFiles = PrefsHelper.isImagesEnabled(context);
        boolean showFolders = PrefsHelper.isFoldersEnabled(context);
        for (File file : files) {
            // Directories are dropped when folders are hidden and plain files when files are
            // hidden, so with both off the list is empty.
            if (file.isDirectory() ? !showFolders : !showFiles) {
                continue;
            }
            FileVault item = new FileVault();
            item.setName(file.getName());
            item.setPath(file.getAbsolutePath());
            item.setPathFolder(file.getAbsolutePath());
            item.setFolder(file.isDirectory());
            long size = file.length();
            if (file.isDirectory()) {
                // The count and size cover every file beneath the folder at any depth. For
                // example, a.jpg of 1 MB plus sub/b.jpg of 2 MB shows 2 files and 3 MB; empty
                // subfolders add nothing.
                ArrayList<File> inside = getAllFiles(file);
                item.setNumberFile(inside.size());
                // Reset because File.length gives no content size for a directory.
                size = 0;
                for (File f : inside) {
                    size += f.length();
                }
                item.setType(TYPE_FOLDER);
            } else {
                item.setType(getFileType(file.getName()));
            }
            item.setSizeLong(size);
            item.setSize(Formatter.formatShortFileSize(context, size));
            item.setDateLong(file.lastModified());
            item.setDate(DateFormat.getDateTimeInstance().format(new Date(file.lastModified())));
            items.add(item);
        }
        int sortType = PrefsHelper.getSortType(context);
        // Code 1 reverses the same case-insensitive name order, so "b", "A", "c" sort as c, b, A.
        if (sortType == 0 || sortType == 1) {
            Comparator<FileVault> byName = new Comparator<FileVault>() {
                @Override
                public int compare(FileVault a, FileVault b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            };
            Collections.sort(items, sortType == 0 ? byName : Collections.reverseOrder(byName));
        } else {
            Collections.sort(items, new FileVaultComparator(sortType));
        }
        return items;
    }

    private static int getFileType(String name) {
        // With no dot, lastIndexOf gives -1 and the whole name becomes the extension, so "README"
        // is TYPE_OTHER. "photo.JPG" gives "jpg" and TYPE_IMAGE, and "x.tar.mp4" uses only "mp4".
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return TYPE_IMAGE;
            case "mp4":
            case "3gp":
            case "mkv":
            case "webm":
            case "mov":
                return TYPE_VIDEO;
            default:
                return TYPE_OTHER;
        }
    }

    /**
     * Every file below a folder, at any depth.
     */
    public static ArrayList<File> getAllFiles(File folder) {
        ArrayList<File> result = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Recurses into subfolders; only files are added, never the folders
                    // themselves.
                    result.addAll(getAllFiles(file));
                } else {
                    result.add(file);
                }
            }
        }
        return result;
    }

    /**
     * Copies fromFolder/name to toFolder/name, creating toFolder.
     */
    public static void copyFile(String fromFolder, String name, String toFolder) throws IOException {
        // The target folder is made before the streams open, and an existing file with the same
        // name in it is overwritten.
        new File(toFolder).mkdirs();
        // Try-with-resources closes both streams even when a read or write fails. If the source is
        // missing, the output is never opened, so no empty target file is left.
        try (InputStream in = new FileInputStream(new File(fromFolder, name));
             OutputStream out = new FileOutputStream(new File(toFolder, name))) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end, and it can't return 0 here because the buffer is never
            // empty.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Children are deleted before the folder, because File.delete fails on a directory that isn't
     * empty. A child that can't be removed keeps its parent folders in place, and the method still
     * returns normally.
     */
    public static void deleteDirectory(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        folder.delete();
    }

    public static void scanMediaFile(Context context, String path) {
        // Asks the media scanner to index the file so galleries see it. The scan runs in the
        // background and this returns at once.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static ArrayList<MediaAlbum> loadImageAlbums(Context context) {
        return loadAlbums(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static ArrayList<MediaAlbum> loadVideoAlbums(Context context) {
        return loadAlbums(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * The media store's items grouped by the folder that holds them, one album a folder.
     */
    private static ArrayList<MediaAlbum> loadAlbums(Context context, Uri uri) {
        // Keyed by parent folder path, so two folders with the same display name stay separate
        // albums. Insertion order keeps the albums in the order their first rows arrive.
        LinkedHashMap<String, MediaAlbum> albums = new LinkedHashMap<>();
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        // Rows come newest first, so each album's cover is its most recently added item and the
        // albums are ordered by their newest item. A null cursor skips the loop and gives an empty
        // list.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Indices 0, 1 and 2 follow the projection's order: id, file path, folder display
                // name.
                String path = cursor.getString(1);
                String folder = new File(path).getParent();
                MediaAlbum album = albums.get(folder);
                if (album == null) {
                    album = new MediaAlbum();
                    // Ids follow creation order: the first album gets 0, the next 1, and so on.
                    album.setAlbumId(albums.size());
                    album.setName(cursor.getString(2));
                    album.setCoverPath(path);
                    albums.put(folder, album);
                }
                MediaModel media = new MediaModel();
                media.setMediaId(cursor.getInt(0));
                media.setAlbumName(album.getName());
                media.setPhotoPath(path);
                album.getAlbumPhotos().add(media);
            }
        }
        return new ArrayList<>(albums.values());
    }

    public static Uri getUri(Context context, File file) {
        // The authority comes from a string resource and has to match the FileProvider declared
        // for the app.
        return FileProvider.getUriForFile(context, context.getString(R.string.file_provider), file);
    }

    public static void shareFiles(Activity activity, ArrayList<File> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(getUri(activity, file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The store link is the string resource followed directly by the package name.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.LINK_STORE) + activity.getPackageName());
        startActivity(activity, Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void openMoreGames(Activity activity) {
        startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.LINK_MORE_APPS))));
    }

    public static void sendFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.EMAIL_FEEDBACK)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " feedback");
        startActivity(activity, intent);
    }

    /**
     * Hands the stored PIN to the user's mail app, addressed to the recovery email.
     */
    public static void sendPasswordEmail(Activity activity, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "Your password: " + PrefsHelper.getPassword(activity));
        startActivity(activity, intent);
    }

    /**
     * Catches only ActivityNotFoundException, so a missing mail, browser or store app just prints
     * the stack trace; other exceptions still propagate.
     */
    private static void startActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isValidEmail(String email) {
        // A null address gives false before any matcher is built.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, which reads as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
