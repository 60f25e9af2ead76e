/*
 * Shows the contents of one vault folder, whose path arrives in the "folder" extra, as a grid, and
 * lets the user add, share, restore and delete entries. Every reload runs a LoadFilesTask, which
 * reads the folder off the main thread and builds a new adapter when files come back. onResume,
 * the display-option controls, swipe refresh, successful captures, folder creation and the
 * "update_data" broadcast all start such a reload. Selection mode is driven by broadcasts on an
 * action name unique to this screen, which the adapter is also given, and loadData does nothing
 * while that mode is on. Sort, layout and filter choices are stored through PrefsHelper and read
 * back into the option controls on each resume.
 */
package com.mivolia.photovault.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivolia.photovault.R;
import com.mivolia.photovault.adapter.FileGridAdapter;
import com.mivolia.photovault.model.FileVault;
import com.mivolia.photovault.util.AdHelper;
import com.mivolia.photovault.util.AnalyticsHelper;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Implements View.OnClickListener so that one switch in onClick serves the floating menu, its
 * entries and the display-options panel, which are all registered with "this".
 */
public class FolderDetailActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView rvList;
    RecyclerView.LayoutManager layoutManager;
    ArrayList<FileVault> items;
    FileGridAdapter adapter;
    CardView cvNoData;

    Toolbar toolbar;
    TextView tvTitle;
    FloatingActionButton fabMain;
    /**
     * Set from the intent in onCreate and needed before initViews runs, because the title is
     * derived from it there; it is also the parent directory for new folders and captured media.
     */
    public String folderPath;

    BroadcastReceiver updateReceiver;

    ImageView imgOption;
    CardView cvOption;

    RadioButton rad1, rad2, rad3, rad4, rad5, rad6;
    RadioButton radLayout0, radLayout1, radLayout2, radLayout3;

    AppCompatCheckBox cbImages, cbFolders;

    BroadcastReceiver selectionReceiver;
    CardView cvMenuOption;
    ImageView imgBackMenuOption, imgUnlockMenuOption, imgShareMenuOption, imgSelectAllMenuOption, imgDeleteMenuOption;
    TextView tvNumberFileSelected;

    /**
     * These start as bare prefixes; initMenuOption appends a random suffix during onCreate, before
     * any adapter exists, so the adapter and the selection receiver are built with the same final
     * names.
     */
    public String longClickAction = "long_click_";
    public String longClickShowKey = "long_click_show_";

    /**
     * Tracks what the select-all button did last, so that consecutive taps alternate between
     * selecting everything and clearing the selection.
     */
    boolean allSelected = false;

    ImageView fabCustomDisplayClose;
    SwipeRefreshLayout swipeRefresh;

    ProgressDialog progressDialog;
    /** The file made for the last capture, removed again when the capture is cancelled. */
    File captureFile;

    /**
     * Rows of the floating menu that lnChooseFunction wraps; each one hides that menu again after
     * starting its action.
     */
    LinearLayout lnChooseFunction, lnHidePhoto, lnHideVideo, lnCreateFolder, lnTakePhoto, lnTakeVideo;

    FloatingActionButton fabMainClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_detail);

        PhotoFileUtils.applyStatusBarColor(this, R.color.status_bar);

        // folderPath stays null when the extra is missing, and initViews then fails on
        // folderPath.replace, so callers must always pass "folder".
        try {
            if (getIntent().hasExtra("folder")) {
                folderPath = getIntent().getStringExtra("folder");
            }
            Log.d("myLog", folderPath);

        } catch (Exception e) {
            e.printStackTrace();
        }


        AdHelper.loadNativeAd(findViewById(R.id.lnNative), this, true);
        // Order matters: initViews (through initFab) sets toolbar and fabMain, which the selection
        // receiver built in initMenuOption toggles, and initMenuOption must finish before any
        // adapter is made with the suffixed action names.
        initViews();
        initDisplayOptions();
        initMenuOption();


        // Starts LoadFilesTask directly instead of calling loadData, so this reload skips the
        // selection-mode guard and keeps the current layout manager; this screen itself sends
        // "update_data" after deleting files.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new LoadFilesTask().execute("");
            }
        };
        registerReceiver(updateReceiver, new IntentFilter("update_data"));
    }

    private void initMenuOption() {
        // Random suffix keeps this screen's selection broadcasts apart from other screens
        Random r = new Random();
        // nextInt(10000) gives 0 to 9999; with 42 the names become "long_click_42" and
        // "long_click_show_42", so only broadcasts that use these exact names reach this screen.
        int randomNumber = r.nextInt(10000);
        longClickAction = longClickAction + randomNumber;
        longClickShowKey = longClickShowKey + randomNumber;


        cvMenuOption = findViewById(R.id.cvMenuOption);
        imgBackMenuOption = findViewById(R.id.imgBackMenuOption);
        imgUnlockMenuOption = findViewById(R.id.imgUnlockMenuOption);
        imgDeleteMenuOption = findViewById(R.id.imgDeleteMenuOption);
        imgShareMenuOption = findViewById(R.id.imgShareMenuOption);
        imgSelectAllMenuOption = findViewById(R.id.imgSelectAllMenuOption);
        tvNumberFileSelected = findViewById(R.id.tvNumberFileSelectedMenuOption);
        cvMenuOption.setVisibility(View.GONE);


        // A true flag turns selection mode on and swaps the toolbar and fab for the menu card. A
        // false flag acts only while the card is showing: it ends selection mode, clears every
        // selection and resets allSelected. A broadcast without the flag only refreshes the count
        // text.
        selectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.hasExtra(longClickShowKey)) {
                    if (intent.getBooleanExtra(longClickShowKey, true)) {
                        adapter.setSelectionMode(true);
                        if (cvMenuOption.getVisibility() == View.GONE) {
                            cvMenuOption.setVisibility(View.VISIBLE);
                            fabMain.setVisibility(View.GONE);
                            toolbar.setVisibility(View.GONE);
                        }

                    } else {
                        if (cvMenuOption.getVisibility() == View.VISIBLE) {
                            adapter.setSelectionMode(false);
                            cvMenuOption.setVisibility(View.GONE);
                            fabMain.setVisibility(View.VISIBLE);
                            toolbar.setVisibility(View.VISIBLE);

                            adapter.selectAll(false);
                            allSelected = false;
                        }
                    }
                }
                // Runs for every broadcast on this action, so the counter follows each change
                // whether or not the mode changed.
                tvNumberFileSelected.setText("" + adapter.getSelectedCount());

            }
        };
        registerReceiver(selectionReceiver, new IntentFilter(longClickAction));

        //on click menu option

        imgBackMenuOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends selection by sending the same broadcast the receiver handles, so every exit
                // goes through one teardown path instead of repeating the view changes here.
                sendBroadcast(new Intent(longClickAction).putExtra(longClickShowKey, false));
            }
        });

        imgSelectAllMenuOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips on each tap and is reset when selection mode ends, so each
                // session's first tap selects all.
                allSelected = !allSelected;
                adapter.selectAll(allSelected);
            }
        });

        imgShareMenuOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected only a toast appears and selection mode stays on.
                if (adapter.getSelectedCount() > 0) {
                    try {
                        // Selected folders are flattened into their files via getAllFiles, since
                        // sharing takes files rather than directories.
                        ArrayList<File> selected = new ArrayList<>();

                        ArrayList<FileVault> selectedItems = adapter.getSelectedItems();

                        for (int i = 0; i < selectedItems.size(); i++) {
                            File file = new File(selectedItems.get(i).getPath());
                            if (file.isDirectory()) {
                                ArrayList<File> folderFiles = PhotoFileUtils.getAllFiles(file);
                                selected.addAll(folderFiles);
                            } else {
                                selected.add(file);
                            }
                        }


                        PhotoFileUtils.shareFiles(FolderDetailActivity.this, selected);
                        // Selection mode ends right after the share request is handed off; if
                        // anything above throws, the exception is printed and selection mode stays
                        // on.
                        sendBroadcast(new Intent(longClickAction).putExtra(longClickShowKey, false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(FolderDetailActivity.this, "0 file selected", Toast.LENGTH_SHORT).show();
                }
            }
        });

        imgDeleteMenuOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a confirmation first; the button labelled with R.string.ok runs the
                // deletion and the one labelled with R.string.cancel only closes the dialog.
                if (adapter.getSelectedCount() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FolderDetailActivity.this);
                    builder.setIcon(R.drawable.icon);
                    builder.setTitle("Are you sure?");
                    builder.setMessage("Delete these files will not be restored!");
                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            try {
                                ArrayList<FileVault> selectedItems = adapter.getSelectedItems();
                                // Folders go through PhotoFileUtils.deleteDirectory and plain
                                // files through File.delete, whose boolean result is not checked,
                                // so the "Deleted!!!" toast appears even if a file stays on disk.
                                for (int j = 0; j < selectedItems.size(); j++) {
                                    File file = new File(selectedItems.get(j).getPath());
                                    if (file.isDirectory()) {
                                        PhotoFileUtils.deleteDirectory(file);
                                    } else {
                                        file.delete();
                                    }
                                }

                                Toast.makeText(FolderDetailActivity.this, "Deleted!!!", Toast.LENGTH_SHORT).show();
                                // The reload broadcast goes first, then the broadcast that leaves
                                // selection mode, which clears the selection and restores the
                                // toolbar and fab.
                                sendBroadcast(new Intent("update_data"));
                                sendBroadcast(new Intent(longClickAction).putExtra(longClickShowKey, false));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            di.dismiss();
                        }
                    });

                    builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface di, int which) {
                            di.dismiss();
                        }
                    });

                    builder.show();
                } else {
                    Toast.makeText(FolderDetailActivity.this, "0 file selected", Toast.LENGTH_SHORT).show();
                }
            }
        });

        imgUnlockMenuOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getSelectedCount() > 0) {
                    try {
                        // Kept in a final local so the delete handler of the dialog below can
                        // still reach the chosen items after selection mode has ended.
                        final ArrayList<FileVault> selected = adapter.getSelectedItems();
                        for (int i = 0; i < selected.size(); i++) {
                            File file = new File(selected.get(i).getPath());
                            if (file.isDirectory()) {
                                ArrayList<File> folderFiles = PhotoFileUtils.getAllFiles(file);
                                for (int j = 0; j < folderFiles.size(); j++) {
                                    // Each file of a selected folder, nested ones included, is
                                    // copied straight into the restore directory under its own
                                    // name, so the folder structure is not kept; the copied path
                                    // is then scanned so the media index can list it.
                                    PhotoFileUtils.copyFile(folderFiles.get(j).getParent(), folderFiles.get(j).getName(), AnalyticsHelper.getRestorePath(FolderDetailActivity.this));
                                    PhotoFileUtils.scanMediaFile(FolderDetailActivity.this, AnalyticsHelper.getRestorePath(FolderDetailActivity.this) + "/" + folderFiles.get(j).getName());

                                }
                            } else {
                                PhotoFileUtils.copyFile(file.getParent(), file.getName(), AnalyticsHelper.getRestorePath(FolderDetailActivity.this));
                                PhotoFileUtils.scanMediaFile(FolderDetailActivity.this, AnalyticsHelper.getRestorePath(FolderDetailActivity.this) + "/" + file.getName());

                            }
                        }


                        Toast.makeText(FolderDetailActivity.this, "Unlock Success", Toast.LENGTH_SHORT).show();

                        // After copying, the dialog offers to delete the vault originals;
                        // setCancelable(false) means it can only be closed with one of its two
                        // buttons.
                        AlertDialog.Builder builder = new AlertDialog.Builder(FolderDetailActivity.this);
                        builder.setIcon(R.drawable.icon);
                        builder.setTitle("File decrypted");
                        builder.setMessage("Do you want to remove the decrypted files from " + getString(R.string.app_name));

                        builder.setCancelable(false);
                        builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                // Deletes each selected original and scans its old path so the
                                // media index can drop the entry; the toast and the "update_data"
                                // broadcast fire once per item, so selecting three items gives
                                // three reloads.
                                for (int i = 0; i < selected.size(); i++) {
                                    File file = new File(selected.get(i).getPath());
                                    try {
                                        if (file.isDirectory()) {
                                            PhotoFileUtils.deleteDirectory(file);
                                        } else {
                                            file.delete();
                                            PhotoFileUtils.scanMediaFile(FolderDetailActivity.this, file.getPath());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Toast.makeText(FolderDetailActivity.this, "Delete File Success", Toast.LENGTH_SHORT).show();
                                    sendBroadcast(new Intent("update_data"));

                                }

                                di.dismiss();
                            }
                        });

                        builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface di, int which) {
                                di.dismiss();
                            }
                        });

                        builder.show();


                        // Selection mode ends as soon as the dialog is shown, not when the user
                        // answers it.
                        sendBroadcast(new Intent(longClickAction).putExtra(longClickShowKey, false));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(FolderDetailActivity.this, "0 file selected", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Each option control writes its value through PrefsHelper and then calls loadData, so a new
     * choice shows at once unless selection mode is on.
     */
    private void initDisplayOptions() {
        imgOption = findViewById(R.id.imgOption);
        cvOption = findViewById(R.id.cvOption);
        fabCustomDisplayClose = findViewById(R.id.fabCustomDisplayClose);

        cvOption.setOnClickListener(this);
        fabCustomDisplayClose.setOnClickListener(this);
        imgOption.setOnClickListener(this);

        rad1 = findViewById(R.id.rad1);
        rad2 = findViewById(R.id.rad2);
        rad3 = findViewById(R.id.rad3);
        rad4 = findViewById(R.id.rad4);
        rad5 = findViewById(R.id.rad5);
        rad6 = findViewById(R.id.rad6);

        radLayout0 = findViewById(R.id.radLayout0);
        radLayout1 = findViewById(R.id.radLayout1);
        radLayout2 = findViewById(R.id.radLayout2);
        radLayout3 = findViewById(R.id.radLayout3);

        cbImages = findViewById(R.id.cbImages);
        cbFolders = findViewById(R.id.cbFolders);


        //LAYOUT
        radLayout0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setLayoutType(FolderDetailActivity.this, 0);
                loadData();
            }
        });

        radLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setLayoutType(FolderDetailActivity.this, 1);
                loadData();
            }
        });

        radLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setLayoutType(FolderDetailActivity.this, 2);
                loadData();
            }
        });

        radLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setLayoutType(FolderDetailActivity.this, 3);
                loadData();
            }
        });


        //TYPE SORT

        rad1.setOnClickListener(new View.OnClickListener() {
            // The sort buttons do not map to values in order: rad1 stores 5, rad2 stores 4, and
            // rad3 to rad6 store 0 to 3; updateDisplayOptions applies the same mapping in reverse.
            @Override
            public void onClick(View view) {
                PrefsHelper.setSortType(FolderDetailActivity.this, 5);
                loadData();

            }
        });

        rad2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setSortType(FolderDetailActivity.this, 4);
                loadData();
            }
        });


        rad3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setSortType(FolderDetailActivity.this, 0);
                loadData();
            }
        });

        rad4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setSortType(FolderDetailActivity.this, 1);
                loadData();
            }
        });

        rad5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setSortType(FolderDetailActivity.this, 2);
                loadData();

            }
        });

        rad6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setSortType(FolderDetailActivity.this, 3);
                loadData();

            }
        });


        // Each checkbox stores its own checked state, read right after the click has toggled it.
        cbImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setImagesEnabled(FolderDetailActivity.this, cbImages.isChecked());
                loadData();
            }
        });

        cbFolders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setFoldersEnabled(FolderDetailActivity.this, cbFolders.isChecked());
                loadData();
            }
        });
    }

    /**
     * Brings the panel back to its closed state and checks the controls that match the stored
     * preferences. A sort or layout value outside the handled ones leaves those radio buttons as
     * they were.
     */
    private void updateDisplayOptions() {
        imgOption.setImageResource(R.drawable.ic_arrow_down);
        imgOption.setColorFilter(getResources().getColor(R.color.white));

        cvOption.setVisibility(View.GONE);
        if (PrefsHelper.getSortType(this) == 0) {
            rad3.setChecked(true);
        } else if (PrefsHelper.getSortType(this) == 1) {
            rad4.setChecked(true);
        } else if (PrefsHelper.getSortType(this) == 2) {
            rad5.setChecked(true);
        } else if (PrefsHelper.getSortType(this) == 3) {
            rad6.setChecked(true);
        } else if (PrefsHelper.getSortType(this) == 5) {
            rad1.setChecked(true);
        } else if (PrefsHelper.getSortType(this) == 4) {
            rad2.setChecked(true);
        }


        if (PrefsHelper.isFoldersEnabled(this)) {
            cbFolders.setChecked(true);
        } else {
            cbFolders.setChecked(false);
        }

        if (PrefsHelper.isImagesEnabled(this)) {
            cbImages.setChecked(true);
        } else {
            cbImages.setChecked(false);
        }

        if (PrefsHelper.getLayoutType(this) == 0) {
            radLayout0.setChecked(true);
        } else if (PrefsHelper.getLayoutType(this) == 1) {
            radLayout1.setChecked(true);
        } else if (PrefsHelper.getLayoutType(this) == 2) {
            radLayout2.setChecked(true);
        } else if (PrefsHelper.getLayoutType(this) == 3) {
            radLayout3.setChecked(true);
        }
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tvTitleMain);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The support action bar is set up here; the home button is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title is the folder path with MainActivity.mediaPath removed; for example, a media
        // path of "/v" and a folder of "/v/Trips" give "/Trips".
        String title = folderPath.replace(MainActivity.mediaPath, "");

        tvTitle.setText(title);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        // The spinner is hidden after a fixed 1500 ms, whether or not the background load has
        // finished by then.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                // Handler() with no argument binds to the looper of the current thread, which here
                // is the main thread, so the spinner can be changed safely from the Runnable.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 1500L);
            }
        });

        initFab();
        cvNoData = findViewById(R.id.lnNodataHistory);
        rvList = findViewById(R.id.rvList);
        // setHasFixedSize tells the RecyclerView that adapter changes do not change its own size,
        // so it can skip some layout passes.
        rvList.setHasFixedSize(true);
    }

    private void initFab() {

        // A second native ad slot, filled the same way as lnNative in onCreate.
        AdHelper.loadNativeAd(findViewById(R.id.lnNative2), this, true);

        fabMain = findViewById(R.id.fabMain);
        fabMainClose = findViewById(R.id.fabMainClose);
        lnChooseFunction = findViewById(R.id.lnChooseFunctionmain);
        lnHidePhoto = findViewById(R.id.lnHidePhoto);
        lnHideVideo = findViewById(R.id.lnHideVideo);
        lnCreateFolder = findViewById(R.id.lnCreateFolder);
        lnTakePhoto = findViewById(R.id.lnTakePhoto);
        lnTakeVideo = findViewById(R.id.lnTakeVideo);

        lnChooseFunction.setVisibility(View.GONE);
        lnChooseFunction.setOnClickListener(this);

        fabMain.setOnClickListener(this);
        fabMainClose.setOnClickListener(this);
        lnHidePhoto.setOnClickListener(this);
        lnHideVideo.setOnClickListener(this);
        lnCreateFolder.setOnClickListener(this);
        lnTakePhoto.setOnClickListener(this);
        lnTakeVideo.setOnClickListener(this);

    }

    private void loadData() {

        // Do not reload the list while items are being selected
        if (adapter != null && adapter.isSelectionMode()) {
            return;
        }
        // Layout types 0 to 3 give grids of 2, 3, 4 and 5 columns; any other value keeps whatever
        // layoutManager was already set, which is null on the first load.
        if (PrefsHelper.getLayoutType(this) == 0) {
            layoutManager = new GridLayoutManager(this, 2);
        } else if (PrefsHelper.getLayoutType(this) == 1) {
            layoutManager = new GridLayoutManager(this, 3);
        } else if (PrefsHelper.getLayoutType(this) == 2) {
            layoutManager = new GridLayoutManager(this, 4);
        } else if (PrefsHelper.getLayoutType(this) == 3) {
            layoutManager = new GridLayoutManager(this, 5);
        }

        // The layout manager is set before the task starts, so the adapter built in onPostExecute
        // is laid out with the current column count.
        rvList.setLayoutManager(layoutManager);
        rvList.setNestedScrollingEnabled(false);

        try {
            new LoadFilesTask().execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // 2334 and 2335 are the request codes passed by takePhoto and takeVideo; a successful
        // capture reloads so the new file shows, a cancelled one drops its empty file.
        if (resultCode != Activity.RESULT_OK && captureFile != null) {
            captureFile.delete();
        }
        switch (requestCode) {
            case 2334:
                if (resultCode == Activity.RESULT_OK) {
                    new LoadFilesTask().execute("");
                }
                break;
            case 2335:
                if (resultCode == Activity.RESULT_OK) {
                    new LoadFilesTask().execute("");
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Menu entries close the menu after starting their action; fabMain only opens the menu and
        // fabMainClose only closes it, and each checks the current visibility first.
        switch (view.getId()) {
            case R.id.lnHidePhoto:
                startActivity(new Intent(this, AlbumMediaActivity.class).putExtra("video", false).putExtra("path", folderPath));
                lnChooseFunction.setVisibility(View.GONE);
                break;

            case R.id.lnHideVideo:
                startActivity(new Intent(this, AlbumMediaActivity.class).putExtra("video", true).putExtra("path", folderPath));
                lnChooseFunction.setVisibility(View.GONE);
                break;
            case R.id.fabMain:
                if (lnChooseFunction.getVisibility() == View.GONE) {
                    lnChooseFunction.setVisibility(View.VISIBLE);
                    fabMainClose.startAnimation(MainActivity.floatingAnimation);
                }

                break;
            case R.id.fabMainClose:
                if (lnChooseFunction.getVisibility() == View.VISIBLE) {
                    lnChooseFunction.setVisibility(View.GONE);
                }

                break;
            case R.id.lnTakePhoto:
                takePhoto();
                lnChooseFunction.setVisibility(View.GONE);
                break;
            case R.id.lnTakeVideo:
                takeVideo();
                lnChooseFunction.setVisibility(View.GONE);
                break;
            case R.id.lnCreateFolder:
                showCreateFolderDialog();
                lnChooseFunction.setVisibility(View.GONE);
                break;
            case R.id.fabCustomDisplayClose:
                cvOption.setVisibility(View.GONE);
                break;
            case R.id.imgOption:
                cvOption.setVisibility(View.VISIBLE);
                if (MainActivity.floatingAnimation != null) {
                    fabCustomDisplayClose.startAnimation(MainActivity.floatingAnimation);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the open panels in turn, the options panel first and then the floating menu,
        // and only leaves the screen when neither is showing.
        if (cvOption.getVisibility() == View.VISIBLE) {
            cvOption.setVisibility(View.GONE);
            return;
        }

        if (lnChooseFunction.getVisibility() == View.VISIBLE) {
            lnChooseFunction.setVisibility(View.GONE);
            return;
        }

        // The interstitial is shown only when ads have not been removed and the placement is
        // ready; UnityAds.show does not block, so super.onBackPressed still runs right after it.
        if (!PrefsHelper.isAdsRemoved(this) && UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
            UnityAds.show(this, getString(R.string.INTER_UNI));
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finish() is called directly and does not go through onBackPressed, so the toolbar's up
        // button never shows the interstitial or closes the open panels.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Held in a field so the create and cancel handlers, built before the dialog exists, can
     * dismiss it later.
     */
    AlertDialog createFolderDialog = null;

    private void showCreateFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_create_folder, null);
        edtName = view.findViewById(R.id.edtName);
        tvCreate = view.findViewById(R.id.tvCreate);
        tvCancel = view.findViewById(R.id.tvCancel);
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = edtName.getText().toString();
                // An empty name keeps the dialog open and shows a toast. A name that already
                // exists closes the dialog without changes or a reload.
                if (!title.equals("")) {
                    File file = new File(folderPath + "/" + title);
                    if (!file.exists()) {
                        // mkdirs also creates any missing parents, so a name such as "a/b"
                        // produces two nested folders under folderPath.
                        file.mkdirs();
                        new LoadFilesTask().execute("");
                    }
                    createFolderDialog.dismiss();
                } else {
                    Toast.makeText(FolderDetailActivity.this, "Enter a folder name", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createFolderDialog.dismiss();
            }
        });
        builder.setView(view);
        builder.setCancelable(false);
        createFolderDialog = builder.create();
        createFolderDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so results from AlbumMediaActivity or changes made
        // elsewhere show up. The reload is skipped while selection mode is on.
        loadData();
        updateDisplayOptions();

        try {
            // FLAG_SECURE stops screenshots and hides the window content in the recent-apps view;
            // it is set or cleared on every resume, so a changed preference takes effect when the
            // user comes back.
            if (PrefsHelper.isPreventSpying(this)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    TextView tvCreate, tvCancel;
    EditText edtName;

    private File createMediaFile(boolean isImage) {
        // The name holds hour, minute and second before year, month and day, each field separated
        // by underscores.
        String currentDateandTime = new SimpleDateFormat("HH_mm_ss_yyyy_MM_dd").format(new Date());
        String imageFileName = "";

        if (isImage) {
            imageFileName = "photo_" + currentDateandTime;
        } else {
            imageFileName = "video_" + currentDateandTime;
        }

        try {
            File createFile = new File(folderPath);
            if (isImage) {
                // createTempFile inserts a random number between prefix and suffix and creates the
                // empty file on disk, so repeated captures in the same second do not collide; any
                // failure is printed and null is returned.
                return File.createTempFile(imageFileName, ".jpg", createFile);
            } else {
                return File.createTempFile(imageFileName, ".mp4", createFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void takePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                // The empty target file is created before the camera starts and kept in
                // captureFile so a cancelled capture can remove it. It is passed as a FileProvider
                // content URI, whose authority string must match the provider the app declares. If
                // creation fails, no output extra is set.
                File f = captureFile = createMediaFile(true);
                if (f != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(this, getString(R.string.file_provider), f));
                }
            }
            // If no camera activity resolves, no file is made and starting the intent throws; the
            // catch only prints the exception.
            startActivityForResult(intent, 2334);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void takeVideo() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                File f = captureFile = createMediaFile(false);
                if (f != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(this, getString(R.string.file_provider), f));
                }
            }
            startActivityForResult(intent, 2335);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * The result list replaces items, and a new FileGridAdapter is built from it only when it is
     * non-empty; an empty or null result shows the no-data card and leaves the old adapter field
     * in place.
     */
    public class LoadFilesTask extends AsyncTask<String, Void, ArrayList<FileVault>> {

        @Override
        protected ArrayList<FileVault> doInBackground(String... strings) {
            // Runs off the main thread; the passed strings, here a single empty string, are
            // forwarded to loadFiles.
            return PhotoFileUtils.loadFiles(FolderDetailActivity.this, folderPath, strings);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // progressDialog is shared by all tasks, so a dialog still showing from an earlier
                // load is dismissed before a new one replaces it in the field.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(FolderDetailActivity.this);
                progressDialog.setIcon(R.drawable.icon);
                progressDialog.setTitle("Loading data");
                progressDialog.setMessage("Please wait ...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<FileVault> files) {
            super.onPostExecute(files);
            try {
                // items is set even to null or an empty list, while adapter keeps its previous
                // value in that case.
                items = files;
                if (items != null && items.size() > 0) {
                    rvList.setVisibility(View.VISIBLE);
                    cvNoData.setVisibility(View.GONE);
                    adapter = new FileGridAdapter(items, FolderDetailActivity.this, longClickAction, longClickShowKey);
                    rvList.setAdapter(adapter);
                } else {
                    rvList.setVisibility(View.GONE);
                    cvNoData.setVisibility(View.VISIBLE);
                }
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered in onCreate and are unregistered here to match; the
        // progress dialog is dismissed so it is not left tied to a destroyed activity.
        super.onDestroy();
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }

        if (selectionReceiver != null) {
            unregisterReceiver(selectionReceiver);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
