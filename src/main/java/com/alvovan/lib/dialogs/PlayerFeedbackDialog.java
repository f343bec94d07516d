/*
 * Shows a dialog with three buttons that hand off to ShareUtils: send feedback, share the current
 * game, or open the Facebook page. Sharing looks up the game in Repository by the path passed in
 * the fragment's arguments. It shows a toast when the path is empty or no game matches.
 */
package com.alvovan.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alvovan.lib.R;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.utils.ShareUtils;

/**
 * PlayerFeedbackDialog sets the feedback dialog window, using setViews() method, to choose a way to give a feedback.
 */
public class PlayerFeedbackDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key under which callers store the game path; onClick reads it back with the same
     * key.
     */
    public static final String GAME_PATH = "";

    private Button mShareBtn;
    private Button mFeedbackBtn;
    private Button mFacebookBtn;
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mRootView = inflater.inflate(R.layout.player_feedback_dialog_layout, null);
        setViews();
        builder.setView(mRootView);
        AlertDialog dialog = builder.create();
        // Sets the same view again with zero spacing, so AlertDialog adds no padding around it.
        dialog.setView(mRootView, 0, 0, 0, 0);
        return dialog;
    }

    /**
     * Needs mRootView, so onCreateDialog calls it right after inflating.
     */
    private void setViews() {
        mFeedbackBtn = (Button) mRootView.findViewById(R.id.feedbackBtn);
        mShareBtn = (Button) mRootView.findViewById(R.id.shareBtnFromPlayer);
        mFacebookBtn = (Button) mRootView.findViewById(R.id.facebookBtn);

        mFeedbackBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mFacebookBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedbackBtn) {
            ShareUtils.giveFeedback(getActivity());
        } else if (v.getId() == R.id.shareBtnFromPlayer) {
            // The dialog must be given an arguments Bundle before it is shown, because
            // getArguments() is used here without a null check.
            String gamePath = getArguments().getString(GAME_PATH);
            if (!TextUtils.isEmpty(gamePath)) {
                // The path is the repository key; a null result means there is nothing to share.
                Game game = Repository.getInstance().getItem(gamePath);
                if (game != null) {
                    ShareUtils.showShareDialogWithGame(getActivity(), game);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.cant_share_game), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.cant_share_game), Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.facebookBtn) {
            ShareUtils.visitFacebookPage(getActivity());
        }
    }
}
