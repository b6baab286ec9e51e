// Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: a banner that serves no ads
// and stays an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
