/*
 * Base for popups that fill their frame. prepare() inflates the subclass view, adds it at full
 * size, hides it and calls onViewInitialized. show() prepares on first use, runs willBeShown, then
 * fades viewToAnimate in over 300 ms and calls onShown, which tells the listener. hide() fades it
 * out, sets it GONE and tells the listener.
 */
package com.alvovan.lib.views.popups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A popup drawn over a screen: prepare() builds its view from getViewForPopup(), show() fades
 * viewToAnimate() in and hide() out, telling the listener.
 */
public abstract class BasePopup extends FrameLayout {

    public interface PopupListener {
        void popupDidDisappear(BasePopup popup);

        void popupDidAppear(BasePopup popup);
    }

    private static final long ANIMATION_MILLIS = 300;

    protected View popupView;
    private PopupListener mListener;

    public BasePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract View getViewForPopup();

    public void prepare() {
        popupView = getViewForPopup();
        addView(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // INVISIBLE keeps the popup in layout but unseen until show().
        setVisibility(INVISIBLE);
        onViewInitialized();
    }

    public void setListener(PopupListener listener) {
        mListener = listener;
    }

    public void show() {
        // prepare adds a new view on every call, so show() runs it only while no view exists yet.
        if (popupView == null) {
            prepare();
        }
        willBeShown();
        setVisibility(VISIBLE);
        View view = viewToAnimate();
        // Alpha is reset to 0 so that every show fades in from transparent, whatever an earlier
        // show or hide left.
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(ANIMATION_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                onShown();
            }
        });
    }

    public void hide() {
        viewToAnimate().animate().alpha(0f).setDuration(ANIMATION_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                // GONE is set only after the fade ends, so the popup stays drawn while it fades.
                setVisibility(GONE);
                if (mListener != null) {
                    mListener.popupDidDisappear(BasePopup.this);
                }
            }
        });
    }

    protected void onViewInitialized() {
    }

    protected void willBeShown() {
    }

    protected void onShown() {
        if (mListener != null) {
            mListener.popupDidAppear(this);
        }
    }

    /**
     * By default the whole popup fades; subclasses may return a part of it.
     */
    protected View viewToAnimate() {
        return popupView;
    }
}
