/*
 * Stand-in for Google Mobile Ads' AdView (see AdRequest): a plain, empty view for the banner row.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
