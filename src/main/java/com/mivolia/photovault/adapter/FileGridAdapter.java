/*
 * Outside selection mode, a click opens a folder in FolderDetailActivity or a file in a viewer
 * app; in selection mode it toggles the entry in selectedItems. Every selection change is followed
 * by a broadcast of the action so the screen can refresh, but only a long click adds the showKey
 * extra. The mode changes only through setSelectionMode.
 */
package com.mivolia.photovault.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolia.photovault.R;
import com.mivolia.photovault.activity.FolderDetailActivity;
import com.mivolia.photovault.model.FileVault;
import com.mivolia.photovault.util.PhotoFileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The vault grid. A long click selects a cell and asks the screen, through the broadcast action
 * and extra key it was given, to show its selection menu.
 */
public class FileGridAdapter extends RecyclerView.Adapter<FileGridAdapter.ViewHolder> {

    ArrayList<FileVault> items;
    ArrayList<FileVault> selectedItems = new ArrayList<>();
    Context context;
    String action;
    String showKey;
    boolean selectionMode = false;

    public FileGridAdapter(ArrayList<FileVault> items, Context context, String action, String showKey) {
        this.items = items;
        this.context = context;
        this.action = action;
        this.showKey = showKey;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * false empties the selection and true selects every entry now in items. The broadcast carries
     * no showKey extra.
     */
    public void selectAll(boolean select) {
        selectedItems.clear();
        if (select) {
            selectedItems.addAll(items);
        }
        notifyDataSetChanged();
        context.sendBroadcast(new Intent(action));
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public ArrayList<FileVault> getSelectedItems() {
        // Returns a copy, so the screen can change the list it gets back without touching the
        // selection.
        return new ArrayList<>(selectedItems);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final FileVault item = items.get(position);
        holder.tvName.setText(item.getName());
        // Cells are recycled, so the check and count visibility are set on every bind, in both
        // branches.
        holder.imgCheck.setVisibility(selectedItems.contains(item) ? View.VISIBLE : View.GONE);
        if (item.isFolder()) {
            holder.imgThumb.setImageResource(R.drawable.ic_folder);
            holder.tvCount.setText(String.valueOf(item.getNumberFile()));
            holder.tvCount.setVisibility(View.VISIBLE);
        } else {
            holder.tvCount.setVisibility(View.GONE);
            // Only image entries are decoded. An image that fails to decode gets the generic file
            // icon, not the video icon.
            Bitmap thumbnail = item.getType() == PhotoFileUtils.TYPE_IMAGE ? decodeThumbnail(item.getPath()) : null;
            if (thumbnail != null) {
                holder.imgThumb.setImageBitmap(thumbnail);
            } else {
                holder.imgThumb.setImageResource(item.getType() == PhotoFileUtils.TYPE_VIDEO ? R.drawable.ic_video : R.drawable.ic_file);
            }
        }
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long click only ever adds, so a long click on a cell that is already selected
                // keeps it selected.
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                }
                notifyDataSetChanged();
                // The true showKey extra tells the screen to show its selection menu.
                context.sendBroadcast(new Intent(action).putExtra(showKey, true));
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    // remove returns false when the entry wasn't selected, so this one call
                    // toggles it: selected entries drop out and the others are added.
                    if (!selectedItems.remove(item)) {
                        selectedItems.add(item);
                    }
                    notifyDataSetChanged();
                    context.sendBroadcast(new Intent(action));
                } else if (item.isFolder()) {
                    context.startActivity(new Intent(context, FolderDetailActivity.class).putExtra("folder", item.getPath()));
                } else {
                    openFile(item);
                }
            }
        });
    }

    private void openFile(FileVault item) {
        String type = item.getType() == PhotoFileUtils.TYPE_IMAGE ? "image/*" : item.getType() == PhotoFileUtils.TYPE_VIDEO ? "video/*" : "*/*";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(PhotoFileUtils.getUri(context, new File(item.getPath())), type);
        // The receiving app can read the content URI only through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // With no app to handle the type, the exception is printed and nothing opens.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the image at about 200 pixels on its longer side, so a big photo never loads whole.
     */
    static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example: a 4000x3000 photo gives 4000 / 200 = 20, and a 150-pixel image gives 0, which
        // is raised to 1 so it decodes at full size. A file that isn't an image leaves both sizes
        // at -1, which also gives 1, and the second decode then returns null.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 200);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgThumb, imgCheck;
        TextView tvName, tvCount;

        public ViewHolder(View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            imgCheck = itemView.findViewById(R.id.imgCheck);
            tvName = itemView.findViewById(R.id.tvName);
            tvCount = itemView.findViewById(R.id.tvCount);
        }

        /** A cell of item_file, the layout that every grid of the app shows. */
        static ViewHolder create(ViewGroup parent) {
            // attachToRoot false keeps item_file's layout params from the parent and leaves
            // attaching the view to RecyclerView.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false));
        }
    }
}
