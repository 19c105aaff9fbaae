/*
 * Binds each file path in the list to one grid cell showing a reduced copy of the image.
 * decodeThumb reads the file's size first and picks a sampling factor before decoding, so large
 * photos are never decoded at full size. The adapter holds the caller's list as given, so the
 * caller changes it and notifies the adapter.
 */
package com.velderia.photo.background.editor.code.gpefolder;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velderia.photo.background.editor.R;

import java.util.ArrayList;

/**
 * Grid adapter of the folder screen: one thumbnail per saved file path.
 */
public class gpeAdapter extends RecyclerView.Adapter<gpeAdapter.gpeHolder> {
    /**
     * Smallest side, in pixels, that a thumbnail keeps.
     */
    private static final int THUMB_SIZE = 300;
    private final Context context;
    private final ArrayList<String> imageList;

    public gpeAdapter(Context context, ArrayList<String> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    @Override
    public gpeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new gpeHolder(LayoutInflater.from(context).inflate(R.layout.gpefolderitem, parent, false));
    }

    @Override
    public void onBindViewHolder(gpeHolder holder, int position) {
        // Decodes on the main thread during binding; a file that cannot be decoded gives null,
        // which leaves the cell empty.
        holder.imgItem.setImageBitmap(decodeThumb(imageList.get(position)));
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    // Reads the bounds first, then decodes at the largest power of two that keeps both sides >= THUMB_SIZE.
    private static android.graphics.Bitmap decodeThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // A 4000 × 3000 photo goes 2, 4, 8 and stops before 16 because 3000 / 16 < 300, decoding
        // at 500 × 375; an unreadable file reports -1 sizes, so sample stays 1.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Caches the cell's ImageView so binding skips the lookup.
     */
    static class gpeHolder extends RecyclerView.ViewHolder {
        final ImageView imgItem;

        gpeHolder(View itemView) {
            super(itemView);
            imgItem = itemView.findViewById(R.id.img_item);
        }
    }
}
