/*
 * Drives the import of device photos into the vault under Robolectric, from the album list through
 * photo selection to the confirmation dialog. The nested content provider is registered under the
 * media store authority and answers image queries with three photos of one camera folder; the
 * first test writes those files to disk. The other two tests skip the album list and hand a
 * MediaAlbum built by album() straight to AlbumSelectedActivity, to cover a failed copy and an
 * empty album.
 */
package com.mivolia.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolia.photovault.activity.AlbumMediaActivity;
import com.mivolia.photovault.activity.AlbumSelectedActivity;
import com.mivolia.photovault.model.MediaAlbum;
import com.mivolia.photovault.model.MediaModel;
import com.mivolia.photovault.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class AlbumImportTest extends VaultTestBase {

    /** The device's media store, the host's part: three photos of one camera folder. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection, while each row supplies id, path and folder
            // name in that order. MatrixCursor.addRow throws if the projection has a different
            // number of columns. Any other URI gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
                for (int id = 1; id <= 3; id++) {
                    // These paths match the files the test writes, p1.jpg to p3.jpg, so the listed
                    // photos exist on disk.
                    cursor.addRow(new Object[]{id, new File(camera, "p" + id + ".jpg").getPath(), "Camera"});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Only queries are served; the write methods change nothing and report no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void twoSelectedPhotosOfAnAlbumLandInTheVault() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        for (int id = 1; id <= 3; id++) {
            // The sizes are 10, 20 and 30 bytes, so the length of each copy shows which source it
            // came from.
            writeFile(camera, "p" + id + ".jpg", 10 * id);
        }
        // The provider is registered before the activity starts, because the album list is
        // expected to hold its album right after start.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);

        AlbumMediaActivity albums = start(AlbumMediaActivity.class,
                new Intent().putExtra("video", false).putExtra("path", vault().getAbsolutePath()));
        RecyclerView albumList = albums.findViewById(R.id.rvList);
        assertEquals(1, albumList.getAdapter().getItemCount());
        cellAt(albumList, 0).performClick();
        Intent open = nextStarted(albums);
        // The tap starts the next screen with the whole album serialized under "id", all three
        // photos included.
        assertEquals(3, ((MediaAlbum) open.getSerializableExtra("id")).getAlbumPhotos().size());

        AlbumSelectedActivity album = start(AlbumSelectedActivity.class, open);
        RecyclerView photos = album.findViewById(R.id.rvList);
        // Cells 0 and 2 are expected to be p1 and p3, which leaves p2 unselected.
        cellAt(photos, 0).performClick();
        cellAt(photos, 2).performClick();
        // Import first asks for confirmation; the positive button starts the copy, and idle lets
        // the posted work finish.
        clickId(album, "btImport");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Lengths of 10 and 30 show that p1 and p3 were copied in full, while p2 must not be
        // present.
        assertEquals(10, new File(vault(), "p1.jpg").length());
        assertFalse(new File(vault(), "p2.jpg").exists());
        assertEquals(30, new File(vault(), "p3.jpg").length());
        // The originals stay until the user chooses to delete them.
        assertTrue(new File(camera, "p1.jpg").exists());
    }

    /**
     * Each photo overwrites the cover, so the last one given becomes the cover. With no photos the
     * album is empty and no cover is set.
     */
    private static MediaAlbum album(File... photos) {
        MediaAlbum album = new MediaAlbum();
        album.setName("Camera");
        for (File photo : photos) {
            album.setCoverPath(photo.getPath());
            MediaModel media = new MediaModel();
            media.setPhotoPath(photo.getPath());
            album.getAlbumPhotos().add(media);
        }
        return album;
    }

    @Test
    public void aFailedImportKeepsTheOriginalsAndSaysSo() throws Exception {
        File photo = writeFile(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "p1.jpg", 10);
        // Hiding is turned on so that the kept original is checked with that setting active.
        PrefsHelper.setHideFiles(app, true);
        // The vault path is a plain file, so nothing can be copied into it.
        File notAFolder = writeFile(vault(), "notAFolder", 1);
        AlbumSelectedActivity album = start(AlbumSelectedActivity.class,
                new Intent().putExtra("id", album(photo)).putExtra("path", notAFolder.getPath()));
        clickId(album, "btImport");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A failed copy is reported by a toast, the source file stays, and the screen stays open.
        assertEquals("Import failed", ShadowToast.getTextOfLatestToast());
        assertTrue(photo.exists());
        assertFalse(album.isFinishing());
    }

    @Test
    public void selectAllOnAnEmptyAlbumLeavesTheNoDataCard() {
        AlbumSelectedActivity album = start(AlbumSelectedActivity.class,
                new Intent().putExtra("id", album()).putExtra("path", vault().getPath()));
        shadowOf(album).clickMenuItem(R.id.menu_select_all);
        assertEquals(View.VISIBLE, album.findViewById(R.id.lnNodataHistory).getVisibility());
    }
}
