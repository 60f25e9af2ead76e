/*
 * Shows the photos or videos of one album as a selectable grid and copies them into the folder
 * given by albumPath. The album, the video flag and the path come from intent extras and are kept
 * in static fields. loadMedia binds the album's own item list to SelectableMediaAdapter, and later
 * steps read each item's isSelected flag from that list. Pressing import counts the checked items.
 * With none checked, the whole folder is copied into a subfolder named after the album; otherwise
 * only the checked items are copied into albumPath itself. After a successful copy, the originals
 * are deleted at once if the hide-files preference is set; otherwise a dialog asks the user, saves
 * the choice and closes the screen.
 */
package com.mivolia.photovault.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolia.photovault.R;
import com.mivolia.photovault.adapter.SelectableMediaAdapter;
import com.mivolia.photovault.model.MediaAlbum;
import com.mivolia.photovault.model.MediaModel;
import com.mivolia.photovault.util.AdHelper;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;

import java.io.File;
import java.util.ArrayList;

public class AlbumSelectedActivity extends AppCompatActivity implements View.OnClickListener {

    CardView noDataCard;
    TextView noDataText;
    Toolbar toolbar;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    ArrayList<MediaModel> mediaList;
    SelectableMediaAdapter adapter;
    /**
     * Drives the select-all menu toggle: the first tap passes true (select all), the next passes
     * false, and so on.
     */
    boolean selectAll = true;
    Button importButton;
    /**
     * Must be set before initViews, which reads its name for the toolbar title; it comes from the
     * serializable "id" extra.
     */
    public static MediaAlbum album;
    public static boolean showVideos;
    public static String albumPath;
    TextView selectText;
    RadioButton hideRadio;
    RadioButton showRadio;
    TextView nextText;
    /**
     * Set by importSelected and read again by the dialog's Next handler to choose between deleting
     * every item (0, a whole-folder import) and deleting only the checked ones.
     */
    private int selectedCount = 0;
    AlertDialog importDialog;

    /**
     * Called only after a successful copy while hide-files is off. Next reads only hideRadio: if
     * it is checked, the preference is saved as true and the originals are deleted; if not, false
     * is saved and the files stay. Either way, the dialog closes and the activity finishes. The
     * dialog cannot be cancelled, so Next is the only way out.
     */
    private void showImportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AlbumSelectedActivity.this);
        LayoutInflater inflater = (LayoutInflater) AlbumSelectedActivity.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_import_files, null);
        hideRadio = layout.findViewById(R.id.radHideFile);
        showRadio = layout.findViewById(R.id.radShowFile);
        nextText = layout.findViewById(R.id.tvNext);
        if (PrefsHelper.isHideFiles(this)) {
            hideRadio.setChecked(true);
        } else {
            hideRadio.setChecked(false);
        }
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideRadio.isChecked()) {
                    PrefsHelper.setHideFiles(AlbumSelectedActivity.this, true);
                    if (selectedCount == 0) {
                        removeFiles(true);
                    } else {
                        removeFiles(false);
                    }
                } else {
                    PrefsHelper.setHideFiles(AlbumSelectedActivity.this, false);
                }
                importDialog.dismiss();
                finish();
            }
        });
        builder.setView(layout);
        builder.setCancelable(false);
        importDialog = builder.create();
        importDialog.show();
    }

    /**
     * Counts checked items to choose the flow. For example, 3 of 10 checked gives the title
     * "Import 3 photos" and copies only those 3; 1 checked uses the singular wording; 0 offers to
     * import the whole folder.
     */
    private void importSelected() {
        selectedCount = 0;
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i).isSelected()) {
                selectedCount++;
            }
        }
        if (selectedCount == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AlbumSelectedActivity.this);
            builder.setIcon(R.drawable.icon);
            builder.setTitle("Import folder");
            builder.setMessage("'" + album.getName() + "'\nImport the entire folder?");
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("Import folder", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On a failed copy this returns before any deletion or follow-up dialog, so
                    // the original files remain.
                    if (!copyFiles(true)) {
                        Toast.makeText(AlbumSelectedActivity.this, "Import failed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(AlbumSelectedActivity.this, "Import folder Success!!!", Toast.LENGTH_SHORT).show();
                    // With hide-files already on, the originals are deleted without asking and the
                    // screen closes; otherwise the user chooses in showImportDialog.
                    if (PrefsHelper.isHideFiles(AlbumSelectedActivity.this)) {
                        removeFiles(true);
                        finish();
                    } else {
                        showImportDialog();
                    }
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(AlbumSelectedActivity.this);
            builder.setIcon(R.drawable.icon);
            // Only the wording changes between one item and several; both paths copy the checked
            // items.
            if (selectedCount > 1) {
                if (showVideos) {
                    builder.setTitle("Import " + selectedCount + " videos");
                    builder.setMessage("Do you want to import these videos?");
                } else {
                    builder.setTitle("Import " + selectedCount + " photos");
                    builder.setMessage("Do you want to import these photos?");
                }
            } else {
                if (showVideos) {
                    builder.setTitle("Import " + selectedCount + " video");
                    builder.setMessage("Do you want to import this video?");
                } else {
                    builder.setTitle("Import " + selectedCount + " photo");
                    builder.setMessage("Do you want to import this photo?");
                }
            }
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!copyFiles(false)) {
                        Toast.makeText(AlbumSelectedActivity.this, "Import failed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(AlbumSelectedActivity.this, "Import Success!!!", Toast.LENGTH_SHORT).show();
                    if (PrefsHelper.isHideFiles(AlbumSelectedActivity.this)) {
                        removeFiles(false);
                        finish();
                    } else {
                        showImportDialog();
                    }
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Uses the same 0..3 to 2..5 column mapping as the album list, but reads the items straight
     * from the album in memory on the main thread and runs once from onCreate.
     */
    private void loadMedia() {
        // The stored grid setting 0..3 maps to 2..5 columns
        if (PrefsHelper.getLayoutType(this) == 0) {
            layoutManager = new GridLayoutManager(this, 2);
        } else if (PrefsHelper.getLayoutType(this) == 1) {
            layoutManager = new GridLayoutManager(this, 3);
        } else if (PrefsHelper.getLayoutType(this) == 2) {
            layoutManager = new GridLayoutManager(this, 4);
        } else if (PrefsHelper.getLayoutType(this) == 3) {
            layoutManager = new GridLayoutManager(this, 5);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        try {
            // The adapter gets this same list object, so importSelected, copyFiles and removeFiles
            // read the selection state from the items it shows.
            mediaList = album.getAlbumPhotos();
            if (mediaList != null && mediaList.size() > 0) {
                noDataCard.setVisibility(View.GONE);
                selectText.setVisibility(View.VISIBLE);
                adapter = new SelectableMediaAdapter(mediaList, AlbumSelectedActivity.this);
                recyclerView.setAdapter(adapter);
            } else {
                noDataCard.setVisibility(View.VISIBLE);
                selectText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(album.getName());
        noDataCard = findViewById(R.id.lnNodataHistory);
        noDataText = findViewById(R.id.tvNodata);
        recyclerView = findViewById(R.id.rvList);
        recyclerView.setHasFixedSize(true);
        selectText = findViewById(R.id.tvSelect);
        importButton = findViewById(R.id.btImport);

        // The empty-state text and the hint follow the static video flag.
        if (showVideos) {
            noDataText.setText("You have no videos");
            selectText.setText("Select videos");
        } else {
            noDataText.setText("You have no photos");
            selectText.setText("Select photos");
        }

        importButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the import button registers this activity as its click listener.
        switch (v.getId()) {
            case R.id.btImport:
                importSelected();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_selected);
        PhotoFileUtils.applyStatusBarColor(this, R.color.status_bar);
        LinearLayout lnNative = findViewById(R.id.lnNative);
        AdHelper.loadNativeAd(lnNative, AlbumSelectedActivity.this, true);
        try {
            // As with the other extras, the static field is overwritten only when the extra is
            // present.
            if (getIntent().hasExtra("id")) {
                album = (MediaAlbum) getIntent().getSerializableExtra("id");
            }
            if (getIntent().hasExtra("video")) {
                showVideos = getIntent().getBooleanExtra("video", false);
            }
            if (getIntent().hasExtra("path")) {
                albumPath = getIntent().getStringExtra("path");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initViews must run first because loadMedia uses the recycler view, the no-data card and
        // the select text that it looks up.
        initViews();
        loadMedia();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_all, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_select_all) {
            // The adapter is null when the album had no items; the toggle still flips so the next
            // tap does the opposite.
            if (adapter != null) {
                adapter.setAllSelected(selectAll);
            }
            if (selectAll) {
                selectAll = false;
            } else {
                selectAll = true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // FLAG_SECURE blocks screenshots of this window; the preference is read again on every
            // resume.
            if (PrefsHelper.isPreventSpying(this)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when a file could not be copied, so that no original is deleted.
     */
    private boolean copyFiles(boolean isCopyAll) {
        try {
            // The source folder is the parent directory of the album's cover file, and each item
            // is looked up there by the file name of its own path.
            File folderFile = new File(album.getCoverPath()).getParentFile();
            // Copying stops at the first file that fails
            try {
                for (int i = 0; i < mediaList.size(); i++) {
                    // The destination differs by mode. For example, with albumPath "/vault", album
                    // "Trip" and item "a.jpg", a checked-items copy goes to "/vault/a.jpg" and a
                    // whole-folder copy to "/vault/Trip/a.jpg".
                    String filePath = albumPath;
                    if (!isCopyAll) {
                        if (mediaList.get(i).isSelected()) {
                            String folderPath = folderFile.getPath();
                            PhotoFileUtils.copyFile(folderPath, new File(mediaList.get(i).getPhotoPath()).getName(), filePath);
                            // scanMediaFile is called with the new path of the copy just made.
                            PhotoFileUtils.scanMediaFile(this, filePath + "/" + new File(mediaList.get(i).getPhotoPath()).getName());
                        }
                    } else {
                        PhotoFileUtils.copyFile(folderFile.getPath(), new File(mediaList.get(i).getPhotoPath()).getName(), filePath + "/" + album.getName());
                        PhotoFileUtils.scanMediaFile(this, filePath + "/" + album.getName() + "/" + new File(mediaList.get(i).getPhotoPath()).getName());
                    }
                }
            } catch (Exception e) {
                Log.d("myLog", e.getMessage());
                // Files copied before the failing one stay at the destination; only the deletion
                // step is skipped by the caller.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes the checked items, or every item when removeAll is true, as after a whole-folder
     * import.
     */
    private void removeFiles(boolean removeAll) {
        try {
            for (int i = 0; i < mediaList.size(); i++) {
                // removeAll makes every item match whatever its checkbox state, as the Next
                // handler and the whole-folder flow require.
                if (mediaList.get(i).isSelected() || removeAll) {
                    File srcFile = new File(mediaList.get(i).getPhotoPath());
                    final String filePath = srcFile.getPath();
                    srcFile.delete();
                    // The old path is passed to scanMediaFile once the file has been deleted.
                    PhotoFileUtils.scanMediaFile(this, filePath);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, so items after the failing one are left in place.
            Log.d("myLog", "11 " + e.getMessage());
        }
    }
}
