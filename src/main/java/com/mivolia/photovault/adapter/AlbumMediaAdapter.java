/*
 * Binds each album into the shared item_file cell with its name, media count and cover. A click
 * passes the album, the video flag and albumPath on to AlbumSelectedActivity.
 */
package com.mivolia.photovault.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolia.photovault.R;
import com.mivolia.photovault.activity.AlbumSelectedActivity;
import com.mivolia.photovault.model.MediaAlbum;

import java.util.ArrayList;

/**
 * The device's albums; a click opens the album for choosing what to import into albumPath.
 */
public class AlbumMediaAdapter extends RecyclerView.Adapter<FileGridAdapter.ViewHolder> {

    ArrayList<MediaAlbum> albums;
    Context context;
    /**
     * When true, cells show a fixed video icon instead of decoding a cover.
     */
    boolean video;
    String albumPath;

    public AlbumMediaAdapter(ArrayList<MediaAlbum> albums, Context context, boolean video, String albumPath) {
        this.albums = albums;
        this.context = context;
        this.video = video;
        this.albumPath = albumPath;
    }

    @NonNull
    @Override
    public FileGridAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return FileGridAdapter.ViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull FileGridAdapter.ViewHolder holder, int position) {
        final MediaAlbum album = albums.get(position);
        holder.tvName.setText(album.getName());
        // Counts the media items gathered into this album, not the files on disk.
        holder.tvCount.setText(String.valueOf(album.getAlbumPhotos().size()));
        if (video) {
            holder.imgThumb.setImageResource(R.drawable.ic_video);
        } else {
            // The cover is decoded at thumbnail size; a null result leaves the cell with no image.
            holder.imgThumb.setImageBitmap(FileGridAdapter.decodeThumbnail(album.getCoverPath()));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is created on each bind and captures this position's album, so a
                // recycled cell never opens the album it showed before.
                context.startActivity(new Intent(context, AlbumSelectedActivity.class)
                        .putExtra("id", album)
                        .putExtra("video", video)
                        .putExtra("path", albumPath));
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }
}
