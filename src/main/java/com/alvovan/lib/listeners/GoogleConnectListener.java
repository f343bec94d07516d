package com.alvovan.lib.listeners;

import com.google.android.gms.plus.model.people.Person;

/**
 * Told by GoogleSignInSupportFragmentActivity when the user signs in to Google or out.
 */
public interface GoogleConnectListener {

    /**
     * email is the account name the sign-in client reports.
     */
    void onGoogleSignIn(Person currentPerson, String email);

    void onGoogleSignOut();
}
