/*
 * Holds a GoogleApiClient created in onCreate and passes its connection on to the login dialog
 * only after a sign-in click. Callers set the flag through setSignInClicked, and onConnected then
 * finds the dialog by LoginManager's tag and hands it the current person and account name.
 */
package com.alvovan.lib.activities.gamecreator;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alvovan.lib.activities.BaseActivity;
import com.alvovan.lib.listeners.GoogleConnectListener;
import com.alvovan.lib.managers.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * An activity holding the Google sign-in client. When the client connects after a sign-in
 * click, the person and email go to the shown login dialog.
 */
public class GoogleSignInSupportFragmentActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks {

    private GoogleApiClient mGoogleApiClient;
    /**
     * Cleared before the dialog is called, so one click leads to at most one onGoogleSignIn.
     */
    private boolean mSignInClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient(this);
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void setSignInClicked(boolean signInClicked) {
        mSignInClicked = signInClicked;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(LoginManager.LOGIN_DIALOG_TAG);
        // If no fragment has the tag, or it is not a GoogleConnectListener, the flag stays set for
        // a later connection.
        if (mSignInClicked && dialog instanceof GoogleConnectListener) {
            mSignInClicked = false;
            ((GoogleConnectListener) dialog).onGoogleSignIn(mGoogleApiClient.getCurrentPerson(), mGoogleApiClient.getAccountName());
        }
    }
}
