/*
 * Asks the user for a star rating, shows a word for each whole star count, and on Submit either
 * thanks the user or opens RateUsOnPlayDialog. onCreateDialog inflates the layout and builds the
 * dialog. onCreateView, which the framework calls afterwards, then binds the rating bar and label
 * from that same root view.
 */
package com.alvovan.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovan.lib.R;

/**
 * RateUsDialog sets the rateUs dialog window.
 */
public class RateUsDialog extends DialogFragment {

    /**
     * Bound in onCreateView and read when Submit is pressed.
     */
    private RatingBar mRatingBar;
    private View mRootView;
    private TextView mRatingText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated here, before onCreateView runs, so onCreateView can find its views in it.
        mRootView = inflater.inflate(R.layout.dialog_rate_us, null);
        builder.setView(mRootView)
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Low ratings get a thank-you, high ratings are asked to rate on the store
                        if (mRatingBar.getRating() <= 3) {
                            Toast.makeText(getActivity(), getString(R.string.thanks_for_your_rating), Toast.LENGTH_LONG).show();
                        } else {
                            // Any rating above 3, including 3.5, opens RateUsOnPlayDialog through
                            // the same fragment manager.
                            RateUsOnPlayDialog rateUsOnPlayDialog = new RateUsOnPlayDialog();
                            rateUsOnPlayDialog.show(getFragmentManager(), "RateUsOnPlayDialog");
                        }
                    }
                });

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRatingBar = (RatingBar) mRootView.findViewById(R.id.rateUsRatingBar);
        mRatingText = (TextView) mRootView.findViewById(R.id.rateUsRatingText);
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // The rating is truncated, so 3.5 shows the its_ok text and 0 clears the label;
                // only 1 to 5 have words.
                switch ((int) rating) {
                    case 1:
                        mRatingText.setText(getString(R.string.hated_it));
                        break;
                    case 2:
                        mRatingText.setText(getString(R.string.disliked_it));
                        break;
                    case 3:
                        mRatingText.setText(getString(R.string.its_ok));
                        break;
                    case 4:
                        mRatingText.setText(getString(R.string.liked_it));
                        break;
                    case 5:
                        mRatingText.setText(getString(R.string.loved_it));
                        break;
                    default:
                        mRatingText.setText("");
                        break;

                }
            }
        });
        // Returns the default, which is null for this DialogFragment, so the dialog keeps the view
        // set in onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
