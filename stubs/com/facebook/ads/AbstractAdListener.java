// Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: the listener of an ad load.
package com.facebook.ads;

public abstract class AbstractAdListener {

    public void onAdLoaded(Ad ad) {
    }

    public void onError(Ad ad, AdError adError) {
    }
}
