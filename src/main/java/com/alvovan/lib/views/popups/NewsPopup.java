/*
 * Supplies BasePopup with the news_popup layout, inflated without attaching so that prepare() adds
 * it at full size.
 */
package com.alvovan.lib.views.popups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.alvovan.lib.R;

/**
 * The news popup.
 */
public class NewsPopup extends BasePopup {

    public NewsPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForPopup() {
        return LayoutInflater.from(getContext()).inflate(R.layout.news_popup, this, false);
    }
}
