/*
 * Starts activities outside the app: viewing a URL, writing a feedback e-mail, sharing a game as
 * plain text and opening the studio's page. Each method builds an implicit Intent and passes it to
 * the given context's startActivity.
 */
package com.alvovan.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alvovan.lib.R;
import com.alvovan.lib.repository.model.Game;

/**
 * Opens outside pages and shares.
 */
public class ShareUtils {

    public static final String FEEDBACK_EMAIL = "feedback@studio.example";
    public static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/studio.example";
    public static final String GAME_STORE_URL = "http://www.kidsapp.example/games/albumStore/";

    public static void openExternalUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /** An e-mail to the app's feedback address. */
    public static void giveFeedback(Context context) {
        // ACTION_SENDTO with a mailto: Uri offers only apps that handle e-mail addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.give_feedback));
        context.startActivity(intent);
    }

    /** A share chooser with the game's name and, once published, its store link. */
    public static void showShareDialogWithGame(Context context, Game game) {
        String text = game.getName();
        // Example: a game named "Zoo" with storePk "abc" shares "Zoo " + GAME_STORE_URL + "abc";
        // without a storePk only the name is shared.
        if (game.metaInfo.storePk != null) {
            text += " " + GAME_STORE_URL + game.metaInfo.storePk;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, game.getName());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser makes the system show the app picker every time instead of using a default
        // app.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_game)));
    }

    public static void visitFacebookPage(Context context) {
        openExternalUrl(context, FACEBOOK_PAGE_URL);
    }
}
