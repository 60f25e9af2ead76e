/*
 * Shows thumbnails only, hiding the name and count, and marks selected items with the check. The
 * selection lives on each MediaModel, so it survives recycling and the screen reads it from the
 * same list it passed in.
 */
package com.mivolia.photovault.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolia.photovault.R;
import com.mivolia.photovault.model.MediaModel;

import java.util.ArrayList;

/**
 * One album's media; a click flips the item's own selected mark, which the screen then reads.
 */
public class SelectableMediaAdapter extends RecyclerView.Adapter<FileGridAdapter.ViewHolder> {

    ArrayList<MediaModel> items;
    Context context;

    public SelectableMediaAdapter(ArrayList<MediaModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Sets the mark on every item, then rebinds all cells so the checks match.
     */
    public void setAllSelected(boolean selected) {
        for (MediaModel item : items) {
            item.setSelected(selected);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FileGridAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return FileGridAdapter.ViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull FileGridAdapter.ViewHolder holder, int position) {
        final MediaModel item = items.get(position);
        holder.tvName.setVisibility(View.GONE);
        holder.tvCount.setVisibility(View.GONE);
        // Decoded at about 200 pixels, the same size as the vault grid.
        Bitmap thumbnail = FileGridAdapter.decodeThumbnail(item.getPhotoPath());
        if (thumbnail != null) {
            holder.imgThumb.setImageBitmap(thumbnail);
        } else {
            // No image decodes from a video album's file
            holder.imgThumb.setImageResource(R.drawable.ic_video);
        }
        // Set on every bind, because a recycled cell may still show the previous item's check.
        holder.imgCheck.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mark on the model; notifyDataSetChanged then rebinds, which redraws
                // this cell's check.
                item.setSelected(!item.isSelected());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
