/*
 * Base of the sticker picker fragments. setFragmentWidth fixes the root view's width to one
 * sticker grid item and keeps the height matching the parent, so subclasses must set mRootView
 * before calling it.
 */
package com.alvovan.lib.artist;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvovan.lib.R;
import com.alvovan.lib.server.entities.StickerPack;

import java.util.ArrayList;

/**
 * A fragment of the sticker picker: a narrow strip as wide as one sticker.
 */
public abstract class StickerFragment extends Fragment {

    protected View mRootView;
    protected LinearLayout mProgressBarLayout;
    protected ArrayList<StickerPack> mStickerPackArrayList;

    protected void setFragmentWidth() {
        ViewGroup.LayoutParams params = mRootView.getLayoutParams();
        // A view that is not yet attached has no layout params, so new ones are made here; their
        // width is overwritten below.
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.width = getResources().getDimensionPixelSize(R.dimen.sticker_pack_grid_item_size);
        mRootView.setLayoutParams(params);
    }
}
