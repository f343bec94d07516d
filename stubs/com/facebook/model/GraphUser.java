package com.facebook.model;

/**
 * Stand-in for the Facebook SDK's GraphUser (sign-in service, not served here).
 */
public interface GraphUser {
    String getId();

    String getBirthday();

    String getFirstName();

    String getLastName();

    Object getProperty(String name);
}
