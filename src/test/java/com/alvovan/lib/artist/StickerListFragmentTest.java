/*
 * Tests the sticker pack list in a new game's ArtistActivity against three backends: the shared
 * GameServer, a GameServer with an empty users file and data directory, and an address with no
 * server. open() first only creates the activity, so the loading-error listener is in place before
 * start and resume. The tests check the progress bar and list visibility, the switch to
 * StickerGridFragment, back navigation, the reopening of the last pack, and the error toasts.
 */
package com.alvovan.lib.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alvovan.lib.R;
import com.alvovan.lib.ServerTest;
import com.alvovan.lib.activities.ArtistActivity;
import com.alvovan.lib.listeners.StickerLoaderListener;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.server.ConnectionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import gameserver.GameServer;

public class StickerListFragmentTest extends ServerTest {

    private ArtistActivity artist;
    private StickerListFragment list;
    private boolean loadingError;

    private void open(String baseUrl) {
        // The base URL is set before the activity is built, so its requests go to this server.
        ConnectionManager.setBaseUrl(baseUrl);
        ActivityController<ArtistActivity> controller = Robolectric.buildActivity(ArtistActivity.class,
                new Intent(activity, ArtistActivity.class).putExtra("newGame", true)).create();
        artist = controller.get();
        list = (StickerListFragment) shown();
        list.setStickerLoaderListener(new StickerLoaderListener() {
            @Override
            public void onLoadingError() {
                loadingError = true;
            }
        });
        // visible() attaches the window; isShown() is only true for views in an attached window.
        controller.start().resume().visible();
    }

    private Fragment shown() {
        // Applies fragment changes from clicks or back presses before looking up what
        // frame_stickerList holds.
        artist.getSupportFragmentManager().executePendingTransactions();
        return artist.getSupportFragmentManager().findFragmentById(R.id.frame_stickerList);
    }

    private String firstSticker() {
        GridView grid = (GridView) shown().getView().findViewById(R.id.stickerPackGridView);
        // Grid items are sticker image URLs.
        return (String) grid.getAdapter().getItem(0);
    }

    @Test
    public void showsThePacksOpensOneAndReopensItNextTime() throws Exception {
        open(server.getBaseUrl());
        final ListView packs = (ListView) list.getView().findViewById(R.id.stickerPackList);
        await(() -> packs.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getView().findViewById(R.id.stickerPackProgressBar).getVisibility());
        // The shared server offers two packs; the list replaces the progress bar once they load.
        assertEquals(2, packs.getAdapter().getCount());
        assertTrue(shown() == list);

        packs.performItemClick(null, 1, 1);
        assertTrue(shown() instanceof StickerGridFragment);
        // Pack 1's first sticker comes from the shapes pack.
        assertEquals(server.getBaseUrl() + "/stickers/shapes/circle.png", firstSticker());

        // A second open builds a new activity. The games directory then holds Game 2/game.json,
        // and the grid reopens on the shapes pack without a click.
        open(server.getBaseUrl());
        assertTrue(new File(Repository.getInstance().getGamesDir(), "Game 2/game.json").isFile());
        await(() -> shown() instanceof StickerGridFragment);
        assertEquals(server.getBaseUrl() + "/stickers/shapes/circle.png", firstSticker());
    }

    @Test
    public void backFromAPacksGridShowsThePackListAsItWas() throws Exception {
        open(server.getBaseUrl());
        final ListView packs = (ListView) list.getView().findViewById(R.id.stickerPackList);
        await(() -> packs.getVisibility() == View.VISIBLE);
        packs.performItemClick(null, 1, 1);
        assertTrue(shown() instanceof StickerGridFragment);
        // The grid replaces the pack list; back restores the same fragment, and pack 0's first
        // sticker is from the animals pack.
        assertFalse(packs.isShown());
        artist.onBackPressed();
        assertTrue(shown() == list);
        assertTrue(packs.isShown());
        packs.performItemClick(null, 0, 0);
        assertEquals(server.getBaseUrl() + "/stickers/animals/cat.png", firstSticker());
    }

    @Test
    public void serverErrorAndUnreachableServerToastAndTellTheListener() throws Exception {
        File data = Files.createTempDirectory("nostickers").toFile();
        // An empty users file and a data directory with no stickers make this server fail the pack
        // request, which is expected to give serverError.
        Files.write(new File(data, "users.properties").toPath(), new byte[0]);
        GameServer empty = new GameServer(new File(data, "users.properties"), data, 0);
        // The second URL is expected to be unreachable and to give connectionError.
        String[] urls = {empty.getBaseUrl(), "http://127.0.0.1:1"};
        int[] toasts = {R.string.serverError, R.string.connectionError};
        for (int i = 0; i < 2; i++) {
            // Reset per case, so each await waits for this open's error.
            loadingError = false;
            open(urls[i]);
            await(() -> loadingError);
            assertEquals(artist.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, list.getView().findViewById(R.id.stickerPackProgressBar).getVisibility());
            // After an error neither the progress bar nor the pack list is shown.
            assertEquals(View.GONE, list.getView().findViewById(R.id.stickerPackList).getVisibility());
        }
        // Only this extra server is stopped here; the shared one stops in stopServer.
        empty.stop();
    }
}
