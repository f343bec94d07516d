/*
 * Turns a followed Uri into an action and an id, choosing by scheme. For the app's own scheme the
 * host names the action through DeepLinkTypeEnum.fromString and the first path segment is the id.
 * For any other scheme a path of two or more segments means PLAY with the second segment as the
 * id; anything shorter is NON_DEEPLINK with no id. Only the Uri goes into a Parcel, and CREATOR
 * parses it again, so a restored link gets its action and id by these same rules.
 */
package com.alvovan.lib.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvovan.lib.enums.DeepLinkTypeEnum;

import java.util.List;

/**
 * A followed link's action and id: it.alvovan://ACTION/ID, or a game's page
 * http://www.kidsapp.example/application/ID, which plays that game.
 */
public class DeepLink implements Parcelable {

    private final Uri mUri;
    private final DeepLinkTypeEnum mAction;
    private final String mId;

    private DeepLink(Uri uri, DeepLinkTypeEnum action, String id) {
        mUri = uri;
        mAction = action;
        mId = id;
    }

    public static DeepLink parse(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (!"it.alvovan".equalsIgnoreCase(uri.getScheme())) {
            // Example: a path "/application/42" splits into "application" and "42", so the result
            // is PLAY with id "42".
            return segments.size() > 1 ? new DeepLink(uri, DeepLinkTypeEnum.PLAY, segments.get(1))
                    : new DeepLink(uri, DeepLinkTypeEnum.NON_DEEPLINK, null);
        }
        String host = uri.getHost();
        return new DeepLink(uri, DeepLinkTypeEnum.fromString(host == null ? "" : host),
                segments.isEmpty() ? null : segments.get(0));
    }

    public DeepLinkTypeEnum getAction() {
        return mAction;
    }

    public String getId() {
        return mId;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUri.toString());
    }

    public static final Parcelable.Creator<DeepLink> CREATOR = new Parcelable.Creator<DeepLink>() {
        @Override
        public DeepLink createFromParcel(Parcel source) {
            return parse(Uri.parse(source.readString()));
        }

        @Override
        public DeepLink[] newArray(int size) {
            return new DeepLink[size];
        }
    };
}
