/*
 * View helpers: hiding the soft keyboard for a view's window, setting one typeface across a view
 * tree, and dimming a view while it is touched. The touch listener only changes alpha and returns
 * false, so the view's own touch handling still runs.
 */
package com.alvovan.lib.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Helpers for views.
 */
public class UiUtils {

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for the window holding view, found through its window token; flag
        // 0 adds no conditions.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Sets the typeface on every text view in the tree under root. */
    public static void setTypefaceToAllObject(View root, Typeface typeface) {
        // The TextView test comes first, so Buttons and EditTexts, being TextViews, get the
        // typeface; recursion goes only into ViewGroups.
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(typeface);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTypefaceToAllObject(group.getChildAt(i), typeface);
            }
        }
    }

    /** Dims the view while it is pressed; clicks still reach it. */
    public static void makeButtonSelectable(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Alpha is restored on both UP and CANCEL, so a gesture the system cancels does
                // not leave the view dim; MOVE leaves it as it is.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                // Returning false passes the event on to the view itself, so clicks and press
                // states still happen.
                return false;
            }
        });
    }

    /** The image view, dimmed while pressed. */
    public static ImageView getDimmedImageView(ImageView view) {
        // A view holds one touch listener, so this replaces any touch listener set on it before.
        makeButtonSelectable(view);
        return view;
    }
}
