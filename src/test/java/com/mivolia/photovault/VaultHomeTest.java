/*
 * Tests the vault's home list in MainActivity against a folder and two files written before each
 * test. It covers the count in the title, the sort, filter and grid options and their storage,
 * folder creation, selection with select-all sharing, opening a folder, deleting a folder and
 * copying a file back out. Names are read from the tvName view of each list cell, which cellAt
 * lays out first, and selection starts with a long click.
 */
package com.mivolia.photovault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolia.photovault.activity.FolderDetailActivity;
import com.mivolia.photovault.activity.MainActivity;
import com.mivolia.photovault.adapter.FileGridAdapter;
import com.mivolia.photovault.util.AnalyticsHelper;
import com.mivolia.photovault.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

public class VaultHomeTest extends VaultTestBase {

    MainActivity main;
    RecyclerView list;

    @Before
    public void openVaultWithAFolderAndTwoFiles() throws Exception {
        // Trip holds one 30-byte file. b.jpg and c.mp4 get last-modified times of 1,000,000 and
        // 2,000,000 ms, which fixes their order by date.
        writeFile(new File(vault(), "Trip"), "beach.jpg", 30);
        writeFile(vault(), "b.jpg", 10).setLastModified(1_000_000L);
        writeFile(vault(), "c.mp4", 20).setLastModified(2_000_000L);
        main = start(MainActivity.class);
        list = main.findViewById(R.id.rvList);
    }

    /**
     * Collects the names in adapter order, from position 0 to getItemCount minus one.
     */
    private String[] names() {
        String[] names = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) cellAt(list, i).findViewById(R.id.tvName)).getText().toString();
        }
        return names;
    }

    /**
     * Returns the first cell whose name matches, or fails the test when none does.
     */
    private View cell(String name) {
        String[] names = names();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return cellAt(list, i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Idles so the selection the long click starts is shown before the test checks it.
     */
    private void select(String name) {
        cell(name).performLongClick();
        idle();
    }

    @Test
    public void listsTheVaultWithItsCount() {
        assertEquals(3, names().length);
        // Three top-level items (Trip, b.jpg and c.mp4) give the title (3), and beach.jpg inside
        // Trip is not counted.
        assertEquals("(3)", ((TextView) main.findViewById(R.id.tvTitleMain)).getText().toString());
    }

    @Test
    public void displayOptionsSortFilterAndSizeTheGridAndAreKept() {
        clickId(main, "imgOption");
        assertEquals(View.VISIBLE, main.findViewById(R.id.cvOption).getVisibility());
        // rad3 is expected to store sort type 0 and to list b.jpg, then c.mp4, with the folder
        // Trip last.
        clickId(main, "rad3");
        idle();
        assertEquals(0, PrefsHelper.getSortType(app));
        assertArrayEquals(new String[]{"b.jpg", "c.mp4", "Trip"}, names());

        // radLayout3 is expected to set the grid to five columns.
        clickId(main, "radLayout3");
        idle();
        assertEquals(5, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // Unchecking cbImages is expected to leave one listed item and to store images as
        // disabled.
        clickId(main, "cbImages");
        idle();
        assertEquals(1, names().length);
        assertFalse(PrefsHelper.isImagesEnabled(app));

        // A new MainActivity is expected to show all three choices as they were stored.
        MainActivity again = start(MainActivity.class);
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.rad3)).isChecked());
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.radLayout3)).isChecked());
        assertFalse(((android.widget.CheckBox) again.findViewById(R.id.cbImages)).isChecked());
    }

    @Test
    public void createFolderRefusesAnEmptyNameAndMakesTheFolder() {
        clickId(main, "fabMain");
        clickId(main, "lnCreateFolder");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Create with an empty name shows a toast and keeps the dialog open.
        dialog.findViewById(R.id.tvCreate).performClick();
        assertEquals("Enter a folder name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edtName)).setText("Family");
        dialog.findViewById(R.id.tvCreate).performClick();
        idle();
        assertTrue(new File(vault(), "Family").isDirectory());
        // The new folder raises the listed count from three to four.
        assertEquals(4, names().length);
    }

    @Test
    public void longClickEntersSelectionAndSelectAllSharesEveryFileOnce() {
        // A long press on c.mp4 opens the menu with 1 item selected and turns on the adapter's
        // selection mode.
        select("c.mp4");
        assertEquals(View.VISIBLE, main.findViewById(R.id.cvMenuOption).getVisibility());
        assertEquals("1", ((TextView) main.findViewById(R.id.tvNumberFileSelectedMenuOption)).getText().toString());
        assertTrue(((FileGridAdapter) list.getAdapter()).isSelectionMode());

        // After select-all, share is expected to send one ACTION_SEND_MULTIPLE intent with exactly
        // three streams.
        clickId(main, "imgSelectAllMenuOption");
        clickId(main, "imgShareMenuOption");
        Intent chooser = nextStarted(main);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, streams.size());
        // A second read returns null, so share started exactly one screen. After idling, the menu
        // is expected to be hidden.
        assertEquals(null, nextStarted(main));
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.cvMenuOption).getVisibility());
    }

    @Test
    public void clickOnAFolderOpensIt() {
        // A plain click on a folder opens FolderDetailActivity, with the folder's absolute path in
        // the folder extra.
        cell("Trip").performClick();
        Intent folder = nextStarted(main);
        assertEquals(FolderDetailActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(new File(vault(), "Trip").getAbsolutePath(), folder.getStringExtra("folder"));
    }

    @Test
    public void deleteRemovesASelectedFolderWithWhatItHolds() {
        select("Trip");
        // Delete is confirmed here with the dialog's negative button. The folder and its contents
        // go, and two items remain.
        clickId(main, "imgDeleteMenuOption");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(new File(vault(), "Trip").exists());
        assertEquals(2, names().length);
    }

    @Test
    public void unlockCopiesTheSelectionBackOutOfTheVault() {
        // Unlock is expected to copy b.jpg, all ten bytes, to the restore path and leave the vault
        // copy in place.
        select("b.jpg");
        clickId(main, "imgUnlockMenuOption");
        File restored = new File(AnalyticsHelper.getRestorePath(app), "b.jpg");
        assertTrue(restored.exists());
        assertEquals(10, restored.length());
        assertTrue(new File(vault(), "b.jpg").exists());
    }
}
