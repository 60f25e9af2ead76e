/*
 * Checks PhotoFileUtils.loadFiles against a fixed folder holding one subfolder and three files.
 * The sort preference is set before each listing, and the names are read back in order.
 */
package com.mivolia.photovault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mivolia.photovault.model.FileVault;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

/** The vault lister's rules: the two show switches, the sort families, and folders' file counts. */
public class FileListerTest extends VaultTestBase {

    File folder;

    /**
     * Sizes and dates differ for each entry, so every sort code gives a distinct order. The dates
     * are milliseconds since the epoch.
     */
    @Before
    public void makeVault() throws Exception {
        folder = new File(vault(), "lister");
        writeFile(new File(folder, "Album"), "x.jpg", 1);
        writeFile(new File(folder, "Album/Sub"), "y.jpg", 1);
        writeFile(folder, "alpha.jpg", 300).setLastModified(3_000_000L);
        writeFile(folder, "Beta.mp4", 100).setLastModified(1_000_000L);
        writeFile(folder, "gamma.txt", 200).setLastModified(2_000_000L);
        // This is set after the files inside are written, because adding entries to a directory
        // changes its modification time.
        new File(folder, "Album").setLastModified(4_000_000L);
    }

    private String[] listed(int sortType) {
        PrefsHelper.setSortType(app, sortType);
        ArrayList<FileVault> items = PhotoFileUtils.loadFiles(app, folder.getPath(), "");
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName();
        }
        return names;
    }

    @Test
    public void namesSortIgnoringCaseBothWays() {
        // Album comes before alpha because b sorts before l once case is ignored. Beta lands
        // between alpha and gamma only because its capital B is compared as b.
        assertArrayEquals(new String[]{"Album", "alpha.jpg", "Beta.mp4", "gamma.txt"}, listed(0));
        assertArrayEquals(new String[]{"gamma.txt", "Beta.mp4", "alpha.jpg", "Album"}, listed(1));
    }

    @Test
    public void sizesAndDatesSortThroughTheComparator() {
        assertArrayEquals(new String[]{"Album", "Beta.mp4", "gamma.txt", "alpha.jpg"}, listed(2));
        assertArrayEquals(new String[]{"alpha.jpg", "gamma.txt", "Beta.mp4", "Album"}, listed(3));
        // Code 5 orders newest first: Album at 4,000,000, then alpha at 3,000,000, gamma at
        // 2,000,000 and Beta at 1,000,000.
        assertArrayEquals(new String[]{"Album", "alpha.jpg", "gamma.txt", "Beta.mp4"}, listed(5));
        assertArrayEquals(new String[]{"Beta.mp4", "gamma.txt", "alpha.jpg", "Album"}, listed(4));
    }

    @Test
    public void switchesLeaveOutFilesOrFoldersAndFoldersCountTheirFiles() {
        PrefsHelper.setImagesEnabled(app, false);
        ArrayList<FileVault> folders = PhotoFileUtils.loadFiles(app, folder.getPath(), "");
        assertEquals(1, folders.size());
        // Album holds x.jpg and a Sub folder containing y.jpg, and two is the count expected for
        // it.
        assertEquals(2, folders.get(0).getNumberFile());
        assertEquals(PhotoFileUtils.TYPE_FOLDER, folders.get(0).getType());

        PrefsHelper.setImagesEnabled(app, true);
        PrefsHelper.setFoldersEnabled(app, false);
        assertArrayEquals(new String[]{"alpha.jpg", "gamma.txt", "Beta.mp4"}, listed(5));
    }
}
