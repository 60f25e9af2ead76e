/*
 * Shows the vault's files and folders from MainActivity.mediaPath in a grid, and lets the user
 * change layout, sort order and filters, capture photos and videos into the vault, create folders,
 * and share, delete or restore a selection. Two broadcasts tie the parts together: "update_data"
 * starts a fresh LoadFilesTask, and "long_click" opens or closes the selection menu and refreshes
 * its count. Both receivers are registered on the activity in onCreateView and removed in
 * onDestroyView. The views must be bound by the three setup methods before any reload or broadcast
 * uses them. Each load replaces the adapter, so a reload clears the current selection.
 */
package com.mivolia.photovault.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivolia.photovault.R;
import com.mivolia.photovault.activity.MainActivity;
import com.mivolia.photovault.adapter.FileGridAdapter;
import com.mivolia.photovault.model.FileVault;
import com.mivolia.photovault.util.AdHelper;
import com.mivolia.photovault.util.AnalyticsHelper;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements View.OnClickListener so that one onClick handles the option button and the close icon
 * of the display-options card.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    ProgressDialog loadingDialog;
    RecyclerView recyclerView;
    FileGridAdapter adapter;
    TextView titleText;
    SwipeRefreshLayout swipeRefresh;
    /**
     * The list from the last finished load, shared with the adapter built from it; it is null
     * until the first load ends or when a load returns null.
     */
    ArrayList<FileVault> items;
    /**
     * Rebuilt by reloadList from the stored layout type; a type outside 0 to 3 leaves the previous
     * manager in place.
     */
    RecyclerView.LayoutManager layoutManager;
    BroadcastReceiver updateReceiver;
    RadioButton layoutRadio0;
    RadioButton layoutRadio1;
    RadioButton layoutRadio2;
    RadioButton layoutRadio3;
    AppCompatCheckBox imagesCheckBox;
    AppCompatCheckBox foldersCheckBox;
    ImageView closeOptionView;
    TextView createFolderText;
    TextView cancelFolderText;
    RadioButton sortRadio1;
    RadioButton sortRadio2;
    RadioButton sortRadio3;
    RadioButton sortRadio4;
    RadioButton sortRadio5;
    RadioButton sortRadio6;
    /**
     * Drives the select-all toggle and must match the adapter's state, so every path that closes
     * the menu sets it back to false.
     */
    boolean allSelected = false;
    /**
     * Kept as a field because the create and cancel handlers, built before the dialog exists,
     * dismiss it later.
     */
    AlertDialog folderDialog = null;
    CardView noDataCard;
    EditText folderNameInput;
    CardView optionCard;
    FloatingActionButton optionFab;
    CardView optionMenuCard;
    ImageView backOptionView;
    ImageView unlockOptionView;
    ImageView shareOptionView;
    ImageView selectAllOptionView;
    ImageView deleteOptionView;
    TextView selectedCountText;
    BroadcastReceiver longClickReceiver;
    /** The file made for the last capture, removed again when the capture is cancelled. */
    File captureFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Fills the view with id lnNative with a native ad through AdHelper.
        AdHelper.loadNativeAd(rootView.findViewById(R.id.lnNative), getActivity(), false);
        // Views are bound before the receivers are made, because both receivers and reloadList use
        // these fields.
        setupViews(rootView);
        setupOptions(rootView);
        setupMenu(rootView);

        // Reloads on any "update_data" broadcast, such as those sent after a delete or a
        // remove-after-restore. It starts LoadFilesTask directly rather than reloadList, so the
        // selection-mode check in reloadList does not apply.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new LoadFilesTask().execute("");
            }
        };

        IntentFilter intentFilter = new IntentFilter("update_data");
        // Registered against the activity, not the fragment, so it is unregistered in
        // onDestroyView, as the view can be recreated while the fragment lives.
        getActivity().registerReceiver(updateReceiver, intentFilter);
        return rootView;
    }

    /**
     * Binds the selection menu and wires its five actions. Each action that finishes its work
     * sends "long_click" with long_click_show false, so the receiver below stays the only place
     * that hides the menu and clears the selection.
     */
    private void setupMenu(View view) {
        optionMenuCard = view.findViewById(R.id.cvMenuOption);
        backOptionView = view.findViewById(R.id.imgBackMenuOption);
        unlockOptionView = view.findViewById(R.id.imgUnlockMenuOption);
        deleteOptionView = view.findViewById(R.id.imgDeleteMenuOption);
        shareOptionView = view.findViewById(R.id.imgShareMenuOption);
        selectAllOptionView = view.findViewById(R.id.imgSelectAllMenuOption);
        selectedCountText = view.findViewById(R.id.tvNumberFileSelectedMenuOption);
        optionMenuCard.setVisibility(View.GONE);

        // Shows or hides the selection menu when the adapter enters or leaves selection mode
        longClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra changes neither the mode nor the menu, and only
                // refreshes the count shown below.
                if (intent.hasExtra("long_click_show")) {
                    if (intent.getBooleanExtra("long_click_show", true)) {
                        adapter.setSelectionMode(true);
                        if (optionMenuCard.getVisibility() == View.GONE) {
                            optionMenuCard.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Only a visible menu is closed, so a repeated close broadcast does not
                        // clear the selection twice or reset the toggle again.
                        if (optionMenuCard.getVisibility() == View.VISIBLE) {
                            adapter.setSelectionMode(false);
                            optionMenuCard.setVisibility(View.GONE);
                            adapter.selectAll(false);
                            allSelected = false;
                        }
                    }
                }
                // Runs for every "long_click" broadcast, so any selection change the adapter
                // reports, e.g. a third item picked, shows "3" here.
                selectedCountText.setText(adapter.getSelectedCount() + "");
            }
        };
        IntentFilter intentFilter = new IntentFilter("long_click");
        getActivity().registerReceiver(longClickReceiver, intentFilter);
        backOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes selection mode through the same broadcast the adapter uses, instead of
                // changing the views directly.
                getActivity().sendBroadcast(new Intent("long_click").putExtra("long_click_show", false));
            }
        });

        selectAllOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between select all and select none. The flag is reset when the menu
                // closes, so the first tap of each selection selects everything.
                allSelected = !allSelected;
                adapter.selectAll(allSelected);
            }
        });
        shareOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected the action only shows a toast, and the selection menu
                // stays open.
                if (adapter.getSelectedCount() > 0) {
                    try {
                        ArrayList<File> files = new ArrayList<>();
                        ArrayList<FileVault> selectedItems = adapter.getSelectedItems();

                        for (int i = 0; i < selectedItems.size(); i++) {
                            File file = new File(selectedItems.get(i).getPathFolder());
                            // A selected folder is expanded to the files
                            // PhotoFileUtils.getAllFiles returns for it, so a folder and one loose
                            // file can give several shared files.
                            if (file.isDirectory()) {
                                files.addAll(PhotoFileUtils.getAllFiles(file));
                            } else {
                                files.add(file);
                            }
                        }
                        PhotoFileUtils.shareFiles(getActivity(), files);
                        // The menu is closed only after shareFiles returns; if the try block
                        // throws, the exception is printed and the selection stays.
                        getActivity().sendBroadcast(new Intent("long_click").putExtra("long_click_show", false));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "0 file selected", Toast.LENGTH_SHORT).show();
                }
            }
        });

        deleteOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion asks for confirmation first; with zero items selected no dialog is
                // built.
                if (adapter.getSelectedCount() > 0) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setIcon(R.drawable.icon);
                    alertDialog.setTitle("Are you sure?");
                    alertDialog.setMessage("Delete these files will not be restored!");
                    // The confirming action is on the negative button and Cancel is on the
                    // positive one, so the two button roles are swapped against their labels.
                    alertDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                ArrayList<FileVault> selectedItems = adapter.getSelectedItems();
                                for (int i1 = 0; i1 < selectedItems.size(); i1++) {
                                    File file = new File(selectedItems.get(i1).getPathFolder());
                                    if (file.isDirectory()) {
                                        // Folders go through PhotoFileUtils.deleteDirectory; a
                                        // single file uses File.delete, whose false result is
                                        // ignored.
                                        PhotoFileUtils.deleteDirectory(file);
                                    } else {
                                        file.delete();
                                    }
                                }
                                Toast.makeText(getActivity(), "Deleted!!!", Toast.LENGTH_SHORT).show();
                                // The reload broadcast goes out before the close broadcast, and
                                // both are sent only if the loop above did not throw.
                                getActivity().sendBroadcast(new Intent("update_data"));
                                getActivity().sendBroadcast(new Intent("long_click").putExtra("long_click_show", false));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    alertDialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    Toast.makeText(getActivity(), "0 file selected", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Restores the selection by copying each file to AnalyticsHelper.getRestorePath, then asks
        // whether to remove the vault copies. The copies are made before the question, so
        // answering No keeps both the original and the restored file.
        unlockOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getSelectedCount() > 0) {
                    try {
                        ArrayList<FileVault> selectedItems = adapter.getSelectedItems();
                        // Copy each selected file out of the vault and register it with the media store
                        for (int i1 = 0; i1 < selectedItems.size(); i1++) {
                            File file = new File(selectedItems.get(i1).getPathFolder());
                            if (file.isDirectory()) {
                                ArrayList<File> files = PhotoFileUtils.getAllFiles(file);
                                for (int i = 0; i < files.size(); i++) {
                                    // Each file in a folder is copied flat into the restore folder
                                    // by its own name, so files with the same name in different
                                    // folders go to the same target path.
                                    PhotoFileUtils.copyFile(files.get(i).getParent(), files.get(i).getName(), AnalyticsHelper.getRestorePath(getActivity()));
                                    // The path passed to the scan is built from the restore folder
                                    // and the file name, matching where copyFile was asked to put
                                    // the copy.
                                    PhotoFileUtils.scanMediaFile(getActivity(), AnalyticsHelper.getRestorePath(getActivity()) + "/" + files.get(i).getName());
                                }
                            } else {
                                PhotoFileUtils.copyFile(file.getParent(), file.getName(), AnalyticsHelper.getRestorePath(getActivity()));
                                PhotoFileUtils.scanMediaFile(getActivity(), AnalyticsHelper.getRestorePath(getActivity()) + "/" + file.getName());
                            }
                        }
                        Toast.makeText(getActivity(), "Unlock Success", Toast.LENGTH_SHORT).show();

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setIcon(R.drawable.icon);
                        alertDialog.setTitle("File decrypted");
                        alertDialog.setMessage("Do you want to remove the decrypted files from " + getString(R.string.app_name));
                        // Not cancelable, so the dialog closes only through one of its two
                        // buttons.
                        alertDialog.setCancelable(false);
                        alertDialog.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // selectedItems is the list read before the dialog was shown; the
                                // dialog's Delete handler reads it after the close broadcast below
                                // has already cleared the selection.
                                for (int i = 0; i < selectedItems.size(); i++) {
                                    File file = new File(selectedItems.get(i).getPathFolder());
                                    try {
                                        if (file.isDirectory()) {
                                            PhotoFileUtils.deleteDirectory(file);
                                        } else {
                                            file.delete();
                                            // After a single file is deleted its old path is
                                            // passed to scanMediaFile; folder deletes get no scan
                                            // call.
                                            PhotoFileUtils.scanMediaFile(getActivity(), file.getPath());
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // The toast and the reload broadcast sit inside the loop, so
                                    // both happen once for each selected item; three items give
                                    // three toasts and three reloads.
                                    Toast.makeText(getActivity(), "Delete File Success", Toast.LENGTH_SHORT).show();
                                    getActivity().sendBroadcast(new Intent("update_data"));
                                }
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        // Sent right after the dialog is shown, so the selection menu is already
                        // closed while the question is on screen.
                        getActivity().sendBroadcast(new Intent("long_click").putExtra("long_click_show", false));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "0 file selected", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Wires the display-options card. Every radio button and checkbox stores its choice in
     * PrefsHelper and then calls reloadList, so a new choice takes effect at once.
     * updateOptionState reads the same values back to set the checked states.
     */
    private void setupOptions(View view) {
        optionFab = view.findViewById(R.id.imgOption);
        optionCard = view.findViewById(R.id.cvOption);
        closeOptionView = view.findViewById(R.id.fabCustomDisplayClose);
        sortRadio1 = view.findViewById(R.id.rad1);
        sortRadio2 = view.findViewById(R.id.rad2);
        sortRadio3 = view.findViewById(R.id.rad3);
        sortRadio4 = view.findViewById(R.id.rad4);
        sortRadio5 = view.findViewById(R.id.rad5);
        sortRadio6 = view.findViewById(R.id.rad6);
        layoutRadio0 = view.findViewById(R.id.radLayout0);
        layoutRadio1 = view.findViewById(R.id.radLayout1);
        layoutRadio2 = view.findViewById(R.id.radLayout2);
        layoutRadio3 = view.findViewById(R.id.radLayout3);
        imagesCheckBox = view.findViewById(R.id.cbImages);
        foldersCheckBox = view.findViewById(R.id.cbFolders);

        optionCard.setOnClickListener(this);
        closeOptionView.setOnClickListener(this);
        optionFab.setOnClickListener(this);
        // Layout types 0 to 3 become grids of 2 to 5 columns in reloadList.
        layoutRadio0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setLayoutType(getActivity(), 0);
                reloadList();
            }
        });

        layoutRadio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setLayoutType(getActivity(), 1);
                reloadList();
            }
        });
        layoutRadio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setLayoutType(getActivity(), 2);
                reloadList();
            }
        });
        layoutRadio3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setLayoutType(getActivity(), 3);
                reloadList();
            }
        });

        // The sort radios do not map in order. rad1 stores 5, rad2 stores 4, and rad3 to rad6
        // store 0 to 3. updateOptionState uses the same mapping in reverse.
        sortRadio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setSortType(getActivity(), 5);
                reloadList();
            }
        });

        sortRadio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setSortType(getActivity(), 4);
                reloadList();
            }
        });

        sortRadio3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setSortType(getActivity(), 0);
                reloadList();
            }
        });

        sortRadio4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setSortType(getActivity(), 1);
                reloadList();
            }
        });

        sortRadio5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setSortType(getActivity(), 2);
                reloadList();
            }
        });
        sortRadio6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setSortType(getActivity(), 3);
                reloadList();
            }
        });
        // The checkbox's new state is read after the click has toggled it, so the stored flag
        // matches what the box shows.
        imagesCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setImagesEnabled(getActivity(), imagesCheckBox.isChecked());
                reloadList();
            }
        });
        foldersCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.setFoldersEnabled(getActivity(), foldersCheckBox.isChecked());
                reloadList();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call comes first so the base Fragment handling still runs before the request
        // codes are checked.
        super.onActivityResult(requestCode, resultCode, data);
        // 2334 and 2335 are the request codes used by capturePhoto and captureVideo. A cancelled
        // capture does not reload and drops its empty file.
        if (resultCode != Activity.RESULT_OK && captureFile != null) {
            captureFile.delete();
        }
        // Both capture codes do the same thing on success, a full reload, which picks up the file
        // that was written into the vault folder.
        if (requestCode == 2334) {
            if (resultCode == Activity.RESULT_OK) {
                new LoadFilesTask().execute("");
            }
        } else if (requestCode == 2335 && resultCode == Activity.RESULT_OK) {
            new LoadFilesTask().execute("");
        }
    }

    /**
     * Rebuilds the layout manager from the stored layout type and reloads the list, and is the
     * common path for option changes, swipe refresh and onResume.
     */
    private void reloadList() {
        // While items are selected the reload is skipped, because LoadFilesTask would replace the
        // adapter and drop the selection; the options and the stored prefs still change and apply
        // on the next reload.
        if (adapter != null && adapter.isSelectionMode()) {
            return;
        }

        // Type 0 gives 2 columns, 1 gives 3, 2 gives 4 and 3 gives 5; any other stored value keeps
        // the previous manager.
        if (PrefsHelper.getLayoutType(getActivity()) == 0) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
        } else if (PrefsHelper.getLayoutType(getActivity()) == 1) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else if (PrefsHelper.getLayoutType(getActivity()) == 2) {
            layoutManager = new GridLayoutManager(getActivity(), 4);
        } else if (PrefsHelper.getLayoutType(getActivity()) == 3) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }
        // Setting the manager before the load lets the new column count show as soon as the new
        // adapter is attached.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        try {
            new LoadFilesTask().execute("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each receiver registered in onCreateView is removed here, with the view it serves.
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }

        if (longClickReceiver != null) {
            getActivity().unregisterReceiver(longClickReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadList();
        updateOptionState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgOption:
                optionCard.setVisibility(View.VISIBLE);
                if (MainActivity.floatingAnimation != null) {
                    closeOptionView.startAnimation(MainActivity.floatingAnimation);
                }
                break;

            case R.id.fabCustomDisplayClose:
                optionCard.setVisibility(View.GONE);
                break;
        }
    }

    private void setupViews(View view) {
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // The refresh spinner is hidden after a fixed 1500 ms and is not tied to the load
        // finishing, which has its own progress dialog.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 1500);
            }
        });
        titleText = view.findViewById(R.id.tvTitleMain);
        noDataCard = view.findViewById(R.id.lnNodataHistory);
        recyclerView = view.findViewById(R.id.rvList);
        // setHasFixedSize tells the RecyclerView its own size does not change with the adapter's
        // contents.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Closes the options card, puts the down-arrow icon in white on the option button, and checks
     * the radio buttons and checkboxes that match the stored prefs. It sets views only and
     * triggers no reload.
     */
    private void updateOptionState() {
        optionFab.setImageResource(R.drawable.ic_arrow_down);
        optionFab.setColorFilter(getResources().getColor(R.color.white));
        optionCard.setVisibility(View.GONE);
        // Reverse of the sort mapping in setupOptions: 0 to 3 check rad3 to rad6, 5 checks rad1
        // and 4 checks rad2. A value outside 0 to 5 leaves all six unchanged.
        if (PrefsHelper.getSortType(getActivity()) == 0) {
            sortRadio3.setChecked(true);
        } else if (PrefsHelper.getSortType(getActivity()) == 1) {
            sortRadio4.setChecked(true);
        } else if (PrefsHelper.getSortType(getActivity()) == 2) {
            sortRadio5.setChecked(true);
        } else if (PrefsHelper.getSortType(getActivity()) == 3) {
            sortRadio6.setChecked(true);
        } else if (PrefsHelper.getSortType(getActivity()) == 5) {
            sortRadio1.setChecked(true);
        } else if (PrefsHelper.getSortType(getActivity()) == 4) {
            sortRadio2.setChecked(true);
        }

        // Both checkboxes are set in each branch, so they match the prefs even if the view kept a
        // different state.
        if (PrefsHelper.isFoldersEnabled(getActivity())) {
            foldersCheckBox.setChecked(true);
        } else {
            foldersCheckBox.setChecked(false);
        }

        if (PrefsHelper.isImagesEnabled(getActivity())) {
            imagesCheckBox.setChecked(true);
        } else {
            imagesCheckBox.setChecked(false);
        }

        if (PrefsHelper.getLayoutType(getActivity()) == 0) {
            layoutRadio0.setChecked(true);
        } else if (PrefsHelper.getLayoutType(getActivity()) == 1) {
            layoutRadio1.setChecked(true);
        } else if (PrefsHelper.getLayoutType(getActivity()) == 2) {
            layoutRadio2.setChecked(true);
        } else if (PrefsHelper.getLayoutType(getActivity()) == 3) {
            layoutRadio3.setChecked(true);
        }
    }

    /**
     * Creates an empty .jpg or .mp4 file in the vault folder for a capture app to write into. It
     * returns null if creation fails, e.g. when mediaPath does not exist.
     */
    private File createMediaFile(boolean isPhoto) {
        // The timestamp puts the time before the date, so the file name reads hour, minute,
        // second, then year, month, day.
        String timestamp = new SimpleDateFormat("HH_mm_ss_yyyy_MM_dd").format(new Date());
        String imageFileName;
        if (isPhoto) {
            imageFileName = "photo_";
        } else {
            imageFileName = "video_";
        }

        imageFileName += timestamp;
        try {
            File storageDir = new File(MainActivity.mediaPath);
            File albumF;
            if (isPhoto) {
                // createTempFile adds a generated number between prefix and suffix and creates the
                // file right away, so two captures in the same second still get different names.
                albumF = File.createTempFile(imageFileName, ".jpg", storageDir);
            } else {
                albumF = File.createTempFile(imageFileName, ".mp4", storageDir);
            }

            return albumF;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Starts the system photo capture under request code 2334 and keeps the target file in
     * captureFile, so onActivityResult can drop it if the capture is cancelled.
     */
    public void capturePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The output file is made only when some camera app can handle the intent; otherwise
            // no file is created.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                File photoFile = captureFile = createMediaFile(true);
                // If file creation failed, the intent is still started without EXTRA_OUTPUT, and
                // the camera app falls back to its own default output.
                if (photoFile != null) {
                    // The file is handed out as a content URI from the FileProvider whose
                    // authority is the file_provider string, since the camera app runs in another
                    // process.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(), getString(R.string.file_provider), photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                }
            }
            // This call is outside the resolve check, so with no camera app it throws and the
            // catch below prints the exception.
            startActivityForResult(intent, 2334);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as capturePhoto, for video with an .mp4 file and request code 2335.
     */
    public void captureVideo() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                File videoFile = captureFile = createMediaFile(false);
                if (videoFile != null) {
                    Uri photoURI = FileProvider.getUriForFile(getActivity(), getString(R.string.file_provider), videoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                }
            }
            startActivityForResult(intent, 2335);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fresh dialog on each call and stores it in folderDialog for the button handlers.
     */
    public void showCreateFolderDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_create_folder, null);
        folderNameInput = dialogView.findViewById(R.id.edtName);
        createFolderText = dialogView.findViewById(R.id.tvCreate);
        cancelFolderText = dialogView.findViewById(R.id.tvCancel);

        createFolderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String folderName = folderNameInput.getText().toString();
                // An empty name shows a toast and returns before the dismiss, so the dialog stays
                // open for another try.
                if (!folderName.equals("")) {
                    File fileFolder = new File(MainActivity.mediaPath + "/" + folderName);
                    // An existing name closes the dialog without creating or reloading anything.
                    // mkdirs also creates parents, so a name with "/" gives nested folders.
                    if (!fileFolder.exists()) {
                        fileFolder.mkdirs();
                        new LoadFilesTask().execute("");
                    }
                } else {
                    Toast.makeText(getActivity(), "Enter a folder name", Toast.LENGTH_SHORT).show();
                    return;
                }

                folderDialog.dismiss();
            }
        });

        cancelFolderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                folderDialog.dismiss();
            }
        });

        dialogBuilder.setView(dialogView);
        // Not cancelable, so the dialog closes only through the create or cancel text.
        dialogBuilder.setCancelable(false);
        folderDialog = dialogBuilder.create();
        folderDialog.show();
    }

    /**
     * Lists the vault folder off the main thread and swaps in a new adapter when done. Calls from
     * reloadList, the update receiver, onActivityResult and the folder dialog all start a new
     * instance, and a progress dialog shows while it runs.
     */
    public class LoadFilesTask extends AsyncTask<String, Void, ArrayList<FileVault>> {

        @Override
        protected ArrayList<FileVault> doInBackground(String... strings) {
            // The execute arguments, always a single empty string here, are passed through to
            // loadFiles with the context and the vault path.
            return PhotoFileUtils.loadFiles(getActivity(), MainActivity.mediaPath, strings);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A dialog still showing from an earlier load is closed first, so overlapping
                // loads never leave more than one progress dialog open.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = new ProgressDialog(getActivity());
                loadingDialog.setIcon(R.drawable.icon);
                loadingDialog.setTitle("Loading data");
                loadingDialog.setMessage("Please wait ...");
                loadingDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(ArrayList<FileVault> files) {
            super.onPostExecute(files);
            try {
                // A null result is stored too, and the else branch treats it like an empty list.
                items = files;
                if (items != null && items.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataCard.setVisibility(View.GONE);
                    // The adapter is given the action and extra names that longClickReceiver
                    // listens for, so its selection broadcasts reach the menu.
                    adapter = new FileGridAdapter(items, getActivity(), "long_click", "long_click_show");
                    recyclerView.setAdapter(adapter);

                    // The title shows the item count in parentheses, e.g. "(7)" for seven items.
                    titleText.setText("(" + items.size() + ")");
                } else {
                    noDataCard.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                    titleText.setText("(0)");
                }
                try {
                    // The dialog is closed in both branches; its own try keeps a failed dismiss
                    // from reaching the outer catch.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }
}
