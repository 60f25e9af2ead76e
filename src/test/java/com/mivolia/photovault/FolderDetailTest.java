/*
 * Opens a vault folder's screen after MainActivity has set the vault root, then checks the title
 * and the listing. It then creates a subfolder through the floating button's menu and checks that
 * the list grows.
 */
package com.mivolia.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolia.photovault.activity.FolderDetailActivity;
import com.mivolia.photovault.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class FolderDetailTest extends VaultTestBase {

    @Test
    public void showsTheFolderBelowTheVaultAndCreatesFoldersInIt() throws Exception {
        File trip = new File(vault(), "Trip");
        writeFile(trip, "beach.jpg", 10);
        new File(trip, "Day1").mkdirs();
        // The folder screen is reached from the vault's main screen, which sets the vault root.
        start(MainActivity.class);

        FolderDetailActivity folder = start(FolderDetailActivity.class, new Intent().putExtra("folder", trip.getAbsolutePath()));
        // The title is the folder's path below the vault root.
        assertEquals("/Trip", ((TextView) folder.findViewById(R.id.tvTitleMain)).getText().toString());
        RecyclerView list = folder.findViewById(R.id.rvList);
        // The two entries are beach.jpg and Day1.
        assertEquals(2, list.getAdapter().getItemCount());

        clickId(folder, "fabMain");
        // The floating button reveals the menu, and its create item opens the name dialog.
        clickId(folder, "lnCreateFolder");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtName)).setText("Day2");
        dialog.findViewById(R.id.tvCreate).performClick();
        idle();
        assertTrue(new File(trip, "Day2").isDirectory());
        // The list shows the new folder without the screen being restarted.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
