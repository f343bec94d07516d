/*
 * Shows a dialog with the inflated rate-us layout and one positive button. Pressing the button
 * opens a fixed store page through ShareUtils.openExternalUrl.
 */
package com.alvovan.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alvovan.lib.R;
import com.alvovan.lib.utils.ShareUtils;

public class RateUsOnPlayDialog extends DialogFragment {

	private View mRootView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflated with no parent because the builder attaches the view through setView.
		mRootView = inflater.inflate(R.layout.dialog_rate_us_on_market, null);

		builder.setView(mRootView).setPositiveButton(R.string.lets_do_it,
				new DialogInterface.OnClickListener() {
					// The current activity is passed as the context. AlertDialog closes itself
					// after a button press, so nothing here dismisses it.
					public void onClick(DialogInterface dialog, int id) {
						ShareUtils
								.openExternalUrl(
										getActivity(),
										"https://play.google.com/store/apps/details?id=it.alvovan.market");

					}
				});
		return builder.create();
	}

}
