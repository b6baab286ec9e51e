/*
 * Builds an overlay in code: a vertical, translucent black box holding a title, a horizontal
 * progress bar and a text line, in that order. The constructor attaches it centred over the
 * activity's content and hides it. Callers fill it through the three setters and toggle it with
 * show and hide. VolumeView extends it unchanged.
 */
package com.bradezo.videosplayer;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Overlay with a title, a 0..100 progress bar and a text. It adds itself to the centre of its
 * activity's content and stays hidden until show.
 */
public class BrightnessView extends LinearLayout {
    private final TextView title;
    private final ProgressBar progressBar;
    private final TextView progressText;

    public BrightnessView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(24, 24, 24, 24);
        // Alpha 180 of 255 leaves the box about 70% opaque.
        setBackgroundColor(Color.argb(180, 0, 0, 0));
        title = newText(activity);
        // The horizontal style attribute gives a bar instead of a spinner; with max 100,
        // setProgress takes a percentage and ProgressBar clamps values outside 0..100.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(300, LayoutParams.WRAP_CONTENT));
        progressText = newText(activity);
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space and isVisible
        // reports false.
        setVisibility(GONE);
        // Each construction adds one more view to the activity, so one instance per overlay is
        // expected.
        activity.addContentView(this, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Adds the text view as a side effect, so the call order in the constructor sets the
     * top-to-bottom order.
     */
    private TextView newText(Activity activity) {
        TextView textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        addView(textView);
        return textView;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setProgressText(String text) {
        progressText.setText(text);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }
}
