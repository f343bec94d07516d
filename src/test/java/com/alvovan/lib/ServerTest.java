/*
 * Base for Robolectric tests run against a GameServer. Before each test it creates an empty
 * temporary games directory and starts the server over it with the users file from stubs. It then
 * points ConnectionManager at the server, clears the token and Facebook session, and builds a
 * sign-in activity. After each test it stops the server. await and writeGame are helpers for
 * subclasses.
 */
package com.alvovan.lib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvovan.lib.activities.gamecreator.GoogleSignInSupportFragmentActivity;
import com.alvovan.lib.server.ConnectionManager;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import gameserver.GameServer;

/** Starts the stand-in game server, points the app at it and opens a sign-in activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected GameServer server;
    protected File serverGames;
    protected GoogleSignInSupportFragmentActivity activity;

    @Before
    public void startServer() throws Exception {
        serverGames = Files.createTempDirectory("games").toFile();
        server = new GameServer(new File("stubs/gameserver/users.properties"), serverGames, 0);
        ConnectionManager.setBaseUrl(server.getBaseUrl());
        // ConnectionManager and Session are set through static calls, so this clearing keeps one
        // test's login from carrying over to the next.
        ConnectionManager.setToken(null);
        Session.setActiveSession(null);
        activity = Robolectric.setupActivity(GoogleSignInSupportFragmentActivity.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 250 times. Each round runs the main looper's pending tasks before checking and
     * sleeps 20 ms between checks, about 5 s in all, which gives background work real time to
     * finish.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Writes a minimal game.json with no pages; storePk "2" gives folder gamesDir/2 holding a game
     * named "Game 2". An existing folder is reused.
     */
    protected static File writeGame(File gamesDir, String storePk) throws Exception {
        File folder = new File(gamesDir, storePk);
        folder.mkdirs();
        Files.write(new File(folder, "game.json").toPath(),
                ("{\"name\":\"Game " + storePk + "\",\"storePk\":\"" + storePk + "\",\"pages\":[]}").getBytes());
        return folder;
    }
}
