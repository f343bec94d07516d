package com.alvovan.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens outside pages and shares.
 */
public class ShareUtils {

    public static void openExternalUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
