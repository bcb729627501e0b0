// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): a banner that shows "Ad" once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the SDK's loadAd, which takes an ad request, this takes none and just shows Ad text.
     */
    public void loadAd() {
        setText("Ad");
    }
}
