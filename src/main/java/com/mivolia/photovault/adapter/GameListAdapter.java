/*
 * Binds each game into an item_file cell with its title, the app icon and no count. A click builds
 * a store link from the package name held in path.
 */
package com.mivolia.photovault.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolia.photovault.R;

import java.util.ArrayList;

/**
 * The more-games grid. Each game is a MediaItem: title is its name and path its package; a click
 * opens its store page.
 */
public class GameListAdapter extends RecyclerView.Adapter<FileGridAdapter.ViewHolder> {

    /**
     * Held by reference; the adapter never copies or changes it.
     */
    ArrayList<MediaItem> games;
    Context context;

    public GameListAdapter(ArrayList<MediaItem> games, Context context, boolean large) {
        this.games = games;
        this.context = context;
    }

    @NonNull
    @Override
    public FileGridAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return FileGridAdapter.ViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull FileGridAdapter.ViewHolder holder, int position) {
        final MediaItem game = games.get(position);
        holder.tvName.setText(game.getTitle());
        // Hidden because a game has no file count, and set on every bind because cells are
        // recycled.
        holder.tvCount.setVisibility(View.GONE);
        holder.imgThumb.setImageResource(R.drawable.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market scheme needs a store app to handle it. Without one, the exception
                    // is printed and the click does nothing.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + game.getPath())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return games.size();
    }
}
