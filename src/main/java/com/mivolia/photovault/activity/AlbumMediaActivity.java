/*
 * Shows the image or video albums on the device as a grid so the user can pick one. onCreate
 * copies the "video" and "path" intent extras into static fields and binds the views. Each
 * onResume rebuilds the grid and reloads the albums on a background task. LoadMediaTask then
 * passes the album list, the video flag and the path to AlbumMediaAdapter. Because loadMedia uses
 * the views, initViews must have run in onCreate before the first onResume.
 */
package com.mivolia.photovault.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolia.photovault.R;
import com.mivolia.photovault.adapter.AlbumMediaAdapter;
import com.mivolia.photovault.model.MediaAlbum;
import com.mivolia.photovault.util.AdHelper;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;

import java.util.ArrayList;

public class AlbumMediaActivity extends AppCompatActivity {

    CardView noDataCard;
    ProgressDialog loadingDialog;
    Toolbar toolbar;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    ArrayList<MediaAlbum> mediaList;
    AlbumMediaAdapter adapter;
    /**
     * Static, so it is shared by every instance; when an intent has no "video" extra, the value
     * from an earlier launch stays in effect.
     */
    public static boolean showVideos;
    /**
     * Starts empty and is replaced only when the launching intent carries a "path" extra; it is
     * handed unchanged to each new AlbumMediaAdapter.
     */
    public static String albumPath = "";
    TextView selectHint;

    /**
     * Runs on every onResume, so the column count and the album list are rebuilt each time the
     * screen returns to the foreground, picking up any change to the grid setting.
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
            // execute calls onPreExecute on the main thread, runs doInBackground on a worker
            // thread, then delivers the result to onPostExecute on the main thread; any exception
            // thrown while starting the task is only logged.
            new LoadMediaTask().execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getSupportActionBar is used right after setSupportActionBar, which installs the toolbar as
     * the action bar, so the order of these calls matters.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Hide Photos");
        noDataCard = findViewById(R.id.lnNodataHistory);
        recyclerView = findViewById(R.id.rvList);
        recyclerView.setHasFixedSize(true);
        selectHint = findViewById(R.id.tvSelect);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photo);
        PhotoFileUtils.applyStatusBarColor(this, R.color.status_bar);
        LinearLayout lnNative = findViewById(R.id.lnNative);
        AdHelper.loadNativeAd(lnNative, AlbumMediaActivity.this, false);
        try {
            // Each extra overwrites its static field only when present; otherwise the earlier
            // value is kept.
            if (getIntent().hasExtra("video")) {
                showVideos = getIntent().getBooleanExtra("video", false);
            }
            if (getIntent().hasExtra("path")) {
                albumPath = getIntent().getStringExtra("path");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMedia();
        try {
            // FLAG_SECURE stops screenshots and screen recording of this window; the preference is
            // read again on each resume so a change made elsewhere takes effect on return.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that may still be showing, so its window does not outlive the activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * An inner (non-static) class, so it reaches the activity's fields and dialog directly while
     * the load runs.
     */
    public class LoadMediaTask extends AsyncTask<String, Void, ArrayList<MediaAlbum>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // onResume can start a new load while an earlier one is still showing its dialog,
                // so the old dialog is closed before the new one replaces it in the shared field.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                loadingDialog = new ProgressDialog(AlbumMediaActivity.this);
                loadingDialog.setIcon(R.drawable.icon);
                loadingDialog.setTitle("Loading data");
                loadingDialog.setMessage("Please wait ...");
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ArrayList<MediaAlbum> doInBackground(String... params) {
            ArrayList<MediaAlbum> tempList;
            // The static flag decides whether video albums or image albums are scanned; this work
            // runs off the main thread.
            if (showVideos) {
                tempList = PhotoFileUtils.loadVideoAlbums(AlbumMediaActivity.this);
            } else {
                tempList = PhotoFileUtils.loadImageAlbums(AlbumMediaActivity.this);
            }
            return tempList;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaAlbum> tempList) {
            super.onPostExecute(tempList);
            try {
                mediaList = tempList;
                // A null or empty result shows the no-data card and hides the selection hint;
                // otherwise a new adapter replaces any earlier one.
                if (mediaList != null && mediaList.size() > 0) {
                    noDataCard.setVisibility(View.GONE);
                    selectHint.setVisibility(View.VISIBLE);
                    adapter = new AlbumMediaAdapter(mediaList, AlbumMediaActivity.this, showVideos, albumPath);
                    recyclerView.setAdapter(adapter);
                } else {
                    noDataCard.setVisibility(View.VISIBLE);
                    selectHint.setVisibility(View.GONE);
                }

                try {
                    // The dialog is closed only after the list has been bound, and only if it is
                    // still open.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
