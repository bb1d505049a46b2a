// Stand-in for the banner view of Google's ads library (not rebuilt): a plain empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing here, unlike the ads library's banner.
     */
    public void loadAd(AdRequest request) {
    }
}
