package com.bradezo.videosplayer;

import android.app.Activity;

/**
 * The volume overlay: the same view as BrightnessView.
 */
public class VolumeView extends BrightnessView {

    public VolumeView(Activity activity) {
        super(activity);
    }
}
