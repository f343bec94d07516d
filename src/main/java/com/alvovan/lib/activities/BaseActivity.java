package com.alvovan.lib.activities;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

/**
 * The library's activities: full-screen popups are added to parentView().
 */
public class BaseActivity extends FragmentActivity {

    public ViewGroup parentView() {
        // android.R.id.content is the view holding the activity's own layout.
        return (ViewGroup) findViewById(android.R.id.content);
    }
}
