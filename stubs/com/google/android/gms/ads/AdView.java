// Stand-in for Google Play services' banner AdView: an empty view that fetches and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd, test devices " + request.testDevices);
    }

    public void destroy() {
        Log.i("AdView", "destroy");
    }
}
