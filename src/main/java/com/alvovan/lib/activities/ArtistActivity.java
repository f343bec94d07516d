package com.alvovan.lib.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alvovan.lib.artist.StickerGridFragment;
import com.alvovan.lib.artist.StickerListFragment;

/**
 * The creation pack and artist search screen, started by deep links with the extras "newGame"
 * and "deeplink".
 */
public class ArtistActivity extends FragmentActivity {

    /** Opens on the sticker pack list. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new StickerListFragment()).commit();
        }
    }

    /** Shows a pack's sticker grid in place of the sticker pack list; back returns to the list. */
    public void showStickerGridFragment(StickerGridFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                .addToBackStack(null).commit();
    }
}
