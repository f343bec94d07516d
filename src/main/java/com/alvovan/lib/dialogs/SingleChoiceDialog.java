/*
 * newInstance stores the title and items in the arguments bundle, so they survive the fragment
 * being recreated, while the listener is held only in a field. onCreateDialog builds a plain
 * AlertDialog list from those arguments.
 */
package com.alvovan.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alvovan.lib.listeners.ChoiceListener;

import java.util.ArrayList;

/**
 * Lists the items under the title; the one the user taps goes to the listener and closes the
 * dialog.
 */
public class SingleChoiceDialog extends DialogFragment {

	private static final String TITLE = "title";
	private static final String ITEMS = "items";
	private ChoiceListener mListener;

	public static SingleChoiceDialog newInstance(String title, ArrayList<String> items,
			ChoiceListener listener) {
		SingleChoiceDialog frag = new SingleChoiceDialog();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putStringArrayList(ITEMS, items);
		frag.setArguments(args);
		// The listener is not in the bundle, so a fragment the system recreates has none, and
		// onClick checks for null.
		frag.mListener = listener;
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final ArrayList<String> items = getArguments().getStringArrayList(ITEMS);
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString(TITLE))
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onChoiceSelected(items.get(which));
						}
					}
				}).create();
	}
}
