package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google Play services' Person (sign-in service, not served here).
 */
public interface Person {
    String getId();

    String getDisplayName();
}
