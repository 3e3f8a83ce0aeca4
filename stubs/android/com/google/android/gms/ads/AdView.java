/*
 * Stand-in for Google Mobile Ads' banner view (an ad service, not rebuilt here): it takes its place
 * in the layout and loads no ad, so it shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
