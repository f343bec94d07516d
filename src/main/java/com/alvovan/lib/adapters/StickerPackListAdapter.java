/*
 * Binds each StickerPack to a row inflated from the layout passed to the constructor, reusing
 * recycled rows, and starts loading the pack's icon through ImageManager, which also drives the
 * row's progress bar.
 */
package com.alvovan.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alvovan.lib.R;
import com.alvovan.lib.managers.ImageManager;
import com.alvovan.lib.server.entities.StickerPack;

import java.util.ArrayList;

/**
 * The sticker packs as rows of the given layout, each showing its pack's icon.
 */
public class StickerPackListAdapter extends ArrayAdapter<StickerPack> {

    /**
     * Kept because getView inflates the layout itself instead of using ArrayAdapter's default
     * view.
     */
    private final int mResource;

    public StickerPackListAdapter(Context context, int resource, ArrayList<StickerPack> items) {
        super(context, resource, items);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the icon and progress bar views, so only its content is
        // bound again.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        StickerPack pack = getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.stickerPackImageView);
        // The pack name becomes the icon's content description for accessibility services.
        icon.setContentDescription(pack.getName());
        ImageManager.getInstance().loadImageWithProgressbar(pack.getIconUrl(), icon,
                (ProgressBar) view.findViewById(R.id.stickerPackageItemProgressBar));
        return view;
    }
}
