package com.alvovan.lib.activities;

import android.support.v4.app.FragmentActivity;

/**
 * The creation pack and artist search screen, started by deep links with the extras "newGame"
 * and "deeplink".
 */
public class ArtistActivity extends FragmentActivity {
}
