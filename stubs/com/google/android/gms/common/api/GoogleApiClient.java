package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' GoogleApiClient (sign-in service, not served here). After
 * connect(), chooseAccount() is the user picking an account: the client connects as them.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    private final ConnectionCallbacks mCallbacks;
    private boolean mConnecting;
    private Person mPerson;
    private String mAccountName;

    public GoogleApiClient(ConnectionCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public void connect() {
        mConnecting = mPerson == null;
    }

    public void disconnect() {
        mConnecting = false;
        mPerson = null;
        mAccountName = null;
    }

    public void chooseAccount(Person person, String accountName) {
        if (mConnecting) {
            mConnecting = false;
            mPerson = person;
            mAccountName = accountName;
            mCallbacks.onConnected(null);
        }
    }

    public Person getCurrentPerson() {
        return mPerson;
    }

    public String getAccountName() {
        return mAccountName;
    }
}
