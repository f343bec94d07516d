/*
 * Exercises RateUsDialog on a plain Activity through the framework fragment manager, with a fresh
 * dialog shown before each test. Each test sets the rating bar and presses the positive button.
 * Five stars lead to a follow-up RateUsOnPlayDialog whose positive button opens the store listing,
 * and three stars only show a thank-you toast. The label beside the bar is checked to track the
 * star count.
 */
package com.alvovan.lib.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvovan.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {

    private Activity activity;
    private RateUsDialog dialog;

    @Before
    public void showDialog() {
        // Uses android.app.Activity, so the dialog goes through getFragmentManager, not the
        // support one.
        activity = Robolectric.setupActivity(Activity.class);
        dialog = new RateUsDialog();
        dialog.show(activity.getFragmentManager(), "rate");
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the stars, then presses the positive button. It then runs pending transactions and the
     * looper so a follow-up dialog is attached before the test looks it up by tag.
     */
    private void submit(float stars) {
        ((RatingBar) dialog.getDialog().findViewById(R.id.rateUsRatingBar)).setRating(stars);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fiveStarsLeadToTheStorePage() {
        submit(5);
        // A missing follow-up dialog makes this lookup null and the next line fails.
        RateUsOnPlayDialog onPlay = (RateUsOnPlayDialog) activity.getFragmentManager().findFragmentByTag("RateUsOnPlayDialog");
        ((AlertDialog) onPlay.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=it.alvovan.market", intent.getDataString());
    }

    @Test
    public void threeStarsOnlyThank() {
        submit(3);
        assertEquals(activity.getString(R.string.thanks_for_your_rating), ShadowToast.getTextOfLatestToast());
        // Three stars must not add the follow-up store dialog.
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("RateUsOnPlayDialog"));
    }

    @Test
    public void labelFollowsTheStars() {
        RatingBar bar = (RatingBar) dialog.getDialog().findViewById(R.id.rateUsRatingBar);
        TextView label = (TextView) dialog.getDialog().findViewById(R.id.rateUsRatingText);
        // Indexed by stars - 1: 1 star reads texts[0], hated_it, and 5 stars reads texts[4],
        // loved_it.
        int[] texts = {R.string.hated_it, R.string.disliked_it, R.string.its_ok, R.string.liked_it, R.string.loved_it};
        for (int stars = 1; stars <= 5; stars++) {
            bar.setRating(stars);
            assertEquals(activity.getString(texts[stars - 1]), label.getText().toString());
        }
        // A rating of 0 has no entry in the table and must leave the label empty.
        bar.setRating(0);
        assertEquals("", label.getText().toString());
    }
}
