/*
 * Checks how DeepLink splits a URI into an action and an id, that it gives back the same URI, and
 * that it keeps both fields through a Parcel.
 */
package com.alvovan.lib.utils;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Parcel;

import com.alvovan.lib.enums.DeepLinkTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Every assert carries the link as its message, so a failure names the case that broke.
     */
    private static void assertParsed(String link, DeepLinkTypeEnum action, String id) {
        DeepLink deepLink = DeepLink.parse(Uri.parse(link));
        assertEquals(link, action, deepLink.getAction());
        assertEquals(link, id, deepLink.getId());
        assertEquals(link, deepLink.getUri().toString());
    }

    @Test
    public void actionAndIdComeFromTheLink() {
        assertParsed("it.alvovan://play/123", DeepLinkTypeEnum.PLAY, "123");
        assertParsed("it.alvovan://buy_product", DeepLinkTypeEnum.IN_APP_PURCHASE, null);
        // For it.alvovan links the host picks the action, and an unknown or empty host still keeps
        // the id from the path. For the web address, PLAY is chosen only when an id follows the
        // application segment.
        assertParsed("it.alvovan://unknown/1", DeepLinkTypeEnum.NON_DEEPLINK, "1");
        assertParsed("it.alvovan:///5", DeepLinkTypeEnum.NON_DEEPLINK, "5");
        assertParsed("http://www.kidsapp.example/application/77", DeepLinkTypeEnum.PLAY, "77");
        assertParsed("http://www.kidsapp.example/application", DeepLinkTypeEnum.NON_DEEPLINK, null);
    }

    @Test
    public void survivesAParcel() {
        Parcel parcel = Parcel.obtain();
        DeepLink.parse(Uri.parse("it.alvovan://album/9")).writeToParcel(parcel, 0);
        // Reading has to start where writing began, so the parcel is rewound before the copy is
        // made.
        parcel.setDataPosition(0);
        DeepLink copy = DeepLink.CREATOR.createFromParcel(parcel);
        assertEquals(DeepLinkTypeEnum.ALBUM, copy.getAction());
        assertEquals("9", copy.getId());
    }
}
