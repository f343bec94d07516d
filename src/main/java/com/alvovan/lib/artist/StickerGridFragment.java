/*
 * Shows one pack's sticker URLs as a grid of image views, each loaded through ImageManager's
 * memory cache, and sends the URL of a tapped sticker to ArtistActivity.stickerPicked, which adds
 * it as a new page. setStickerPack must be called before the view is created, because onCreateView
 * reads the URLs at once; the pack is kept in a plain field, not in the fragment arguments.
 */
package com.alvovan.lib.artist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.alvovan.lib.R;
import com.alvovan.lib.activities.ArtistActivity;
import com.alvovan.lib.managers.ImageManager;
import com.alvovan.lib.server.entities.StickerPack;

/**
 * Shows the stickers of one pack in a grid; a picked sticker goes to the ArtistActivity.
 */
public class StickerGridFragment extends StickerFragment {

    private StickerPack mStickerPack;

    public void setStickerPack(StickerPack stickerPack) {
        mStickerPack = stickerPack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.sticker_pack_grid_fragment_layout, container, false);
        GridView grid = (GridView) mRootView.findViewById(R.id.stickerPackGridView);
        grid.setAdapter(new ArrayAdapter<String>(
                getActivity(), R.layout.sticker_pack_grid_item_layout, mStickerPack.getStickerUrls()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The item layout's root is cast to ImageView, so that layout must be a bare
                // ImageView.
                ImageView view = (ImageView) (convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.sticker_pack_grid_item_layout, parent, false));
                ImageManager.getInstance().loadImageWithMemoryCache(getItem(position), view);
                return view;
            }
        });
        // The click position indexes the same URL list the adapter shows; the host must be an
        // ArtistActivity, or the cast fails.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ArtistActivity) getActivity()).stickerPicked(mStickerPack.getStickerUrls().get(position));
            }
        });
        return mRootView;
    }
}
