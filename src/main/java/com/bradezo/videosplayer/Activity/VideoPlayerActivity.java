/*
 * Plays one video at a time from a file list held by one of two adapters, chosen through intent
 * extras, and lets the user step through that list, seek, change speed and pitch, mute, rotate,
 * trim, open a floating player through a bound service, and delete or share the current file.
 * onCreate runs setup in a fixed order: bind the service, read the extras, look up views and set
 * the first URI, attach listeners, then sync the volume overlay. The prepared listener starts
 * playback, resets per-video state and starts a 10 ms updater that moves the seek bar. Vertical
 * swipes change volume on the left side and window brightness on the right. position and lastIndex
 * index the shared list, and mediaPlayer, captured on prepare, is what speed, pitch and mute act
 * on.
 */
package com.bradezo.videosplayer.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.bradezo.videosplayer.Adapters.AllVideosAdapter;
import com.bradezo.videosplayer.Adapters.FoldersVideosAdapter;
import com.bradezo.videosplayer.BrightnessView;
import com.bradezo.videosplayer.InfoBottomSheet;
import com.bradezo.videosplayer.PlayInBackService;
import com.bradezo.videosplayer.R;
import com.bradezo.videosplayer.ScalableVideoView;
import com.bradezo.videosplayer.VolumeView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as the touch listener for the player and its container, and as the adapter callback whose
 * delete and share handlers act on a given file.
 */
public class VideoPlayerActivity extends AppCompatActivity implements View.OnTouchListener, AllVideosAdapter.AdapterCallback {

    InterstitialAd fbInterstitialAd;
    ScalableVideoView videoView;
    ImageView pipBtn, playBtn, prev10SecBtn, forward10SecBtn, nextBtn, previousBtn, rotateBtn, speedBtn, muteBtn, unmuteBtn, backBtn, expandBtn, speedAdd, speedSubtract, pitchAdd, pitchSubtract, close, refreshSpeed, refreshPitch, trimBtn;
    TextView pitchTxt, speedTxt, title;
    Handler hideLayoutHandler;
    /**
     * Location of the video in play: first the "video" extra, then, on every prepare, the path of
     * the list item at position. The first URI, the floating player and the trimmer all read it.
     */
    String path;
    private int currentVolume;
    private int maxVolume;
    private int duration = 0;
    /**
     * Highest index that next and previous may reach, from the "lastIndex" extra, or 10 when it is
     * absent. Those buttons wrap between 0 and this value, and a delete lowers it by one. It has
     * to be a valid index into videosList.
     */
    private int lastIndex = 10;
    /**
     * Index into videosList of the video in play, from the "pos" extra, or 0 when it is absent.
     */
    private int position = 0;
    /**
     * Becomes true in onServiceConnected, some time after bindService returns; until then the
     * floating-player actions do nothing. Only onDestroy sets it back to false.
     */
    private boolean mBound = false;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    private PlayInBackService playInBackService;
    SeekBar videoProgress;
    RelativeLayout container, mainLayout, topLayout;
    Handler hideViewsHandler;
    BrightnessView brightnessView;
    VolumeView volumeView;
    ProgressDialog progressDialog;
    CardView speedLayout, nextVideoLayout;
    private AudioManager audio;
    /**
     * The player handed to the prepared listener. It is null until the first video is prepared, so
     * before that mute does nothing and speed or pitch changes fail.
     */
    MediaPlayer mediaPlayer;
    /**
     * Shared list taken from one adapter's static getter according to the "name" extra; it stays
     * null when that extra is missing or holds another value.
     */
    private ArrayList<File> videosList;

    private static final String TAG = "VideoPlay";
    private static final String SERVICE_TAG = "Service";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // All setup runs only when there is no saved state; a recreated activity skips it and
        // leaves the views, handlers and listeners unset.
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, PlayInBackService.class);
            // Binding is asynchronous: the service instance arrives later in mServiceConn.
            bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
            // Order matters: the extras give path and position to initIDS, initIDS finds the views
            // that initListeners attaches to, and setCurrentVolume needs the audio manager and
            // maxVolume read in initIDS.
            getInitializeData();
            initIDS();
            initListeners();
            hideViewsOnInitialize();
            setCurrentVolume();
            videoView.setDisplayMode(ScalableVideoView.DisplayMode.FULL_SCREEN);
        }
    }

    /**
     * Sets Current Volume When Activity Initializes
     */

    private void setCurrentVolume() {
        // Shows the stream index as a truncated percentage: 7 of 15 is 0.4666, so progress 46 and
        // text 46%.
        currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        double per = (double) currentVolume / maxVolume;
        Log.e("per", per + "");
        volumeView.setProgress((int) (per * 100));
        volumeView.setProgressText((int) (per * 100) + "%");
    }

    /**
     * @param ix Start X
     * @param iy Start Y
     * @param x Current X
     * @param y Current Y
     * @param dist Distance Of Swipe
     * @param sw side Of Swipe
     */
    public void changeBrightness(float ix, float iy, float x, float y, float dist, String sw) {
        brightnessView.setTitle("Brightness");
        // Acts only when the swipe, from the first historical sample to the current point, runs
        // more along its axis than across it. Every 270 px of vertical travel is a full 0..1
        // range: 135 px upward adds 0.5. Screen y grows downward, so y < iy means the finger moved
        // up.
        if (sw.equals("Y") && Math.abs(x - ix) < Math.abs(y - iy)) {
            dist /= 270;
            if (y < iy) {
                commonBrightness(dist);
            } else {
                commonBrightness(-1 * dist);
            }
        } else if (sw.equals("X") && Math.abs(y - iy) < Math.abs(x - ix)) {
            // Horizontal swipes use a shorter scale: 160 px spans the whole range, and moving
            // right brightens.
            dist /= 160;
            if (x > ix) {
                commonBrightness(dist);
            } else {
                commonBrightness(-1 * dist);
            }
        }
    }

    /**
     * @param val This value set brightness increasing=+ve and decreasing=-ve
     */
    public void commonBrightness(float val) {
        // The window value is read afresh on each call, so move events add up. A step that would
        // leave the 0..1 range is dropped whole, not clamped: at 0.9, a step of 0.2 changes
        // nothing and does not show the overlay.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if ((getWindow().getAttributes().screenBrightness + val <= 1.0f) && (getWindow().getAttributes().screenBrightness + val >= 0.0f)) {
            brightnessView.show();
            // The outer test keeps the sum within 0..1, so these end branches catch only a sum of
            // exactly 1.0 (100) and sums under 0.01, which truncate to 0. A sum of 0.999 truncates
            // to 99 and takes the middle branch.
            if (((int) ((getWindow().getAttributes().screenBrightness + val) * 100)) >= 100) {
                brightnessView.setProgress(100);
                brightnessView.setProgressText("100");
            } else if ((int) ((getWindow().getAttributes().screenBrightness + val) * 100) <= 0) {
                brightnessView.setProgress(0);
                brightnessView.setProgressText("0");
            } else {
                brightnessView.setProgress((int) ((getWindow().getAttributes().screenBrightness + val) * 100));
                brightnessView.setProgressText((int) ((getWindow().getAttributes().screenBrightness + val) * 100) + "%");
            }
            layoutParams.screenBrightness = (getWindow().getAttributes().screenBrightness + val);
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Adds the straight segments from (sx, sy) through every historical sample of pointer 0 in
     * this move event to its current point. onTouch passes the current point as the start, so the
     * path runs back to the oldest sample and forward again. Start (100,160), one sample (100,130)
     * and current point (100,160) give 30 + 30 = 60. With no samples and the current point as
     * start, the result is 0.
     */
    float getDistance(float sx, float sy, MotionEvent m) {
        int historySize = m.getHistorySize();
        float totalDistance = 0f;
        for (int i = 0; i < historySize; i++) {
            float mx = m.getHistoricalX(0, i);
            float my = m.getHistoricalY(0, i);
            float distanceX = mx - sx;
            float distanceY = my - sy;
            float distance = (float) Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
            totalDistance = totalDistance + distance;
            sx = mx;
            sy = my;
        }
        float distanceX = m.getX(0) - sx;
        float distanceY = m.getY(0) - sy;
        float distance = (float) Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
        totalDistance = totalDistance + distance;
        return totalDistance;
    }


    private void hideViewsOnInitialize() {
        speedLayout.setVisibility(View.GONE);
    }

    private void showControls() {
        topLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.VISIBLE);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(TAG, "onTouch: " + event.getAxisValue(MotionEvent.AXIS_X));
        float x, y;
        float distFirst;
        float iX = event.getAxisValue(MotionEvent.AXIS_X);
        int action = event.getActionMasked();
        switch (action) {
            // A tap toggles both bars, led by the main bar: if it is visible, both are hidden and
            // the pending auto-hide is cancelled; otherwise both are shown. A swipe also begins
            // with this event, so it toggles the bars too.
            case MotionEvent.ACTION_DOWN:
                if (topLayout.getVisibility() == View.VISIBLE) {
                    hideLayoutHandler.removeCallbacks(hideLayoutsRunnable);
                    topLayout.setVisibility(View.GONE);
                }
                if (mainLayout.getVisibility() == View.VISIBLE) {
                    hideLayoutHandler.removeCallbacks(hideLayoutsRunnable);
                    mainLayout.setVisibility(View.GONE);
                } else {
                    showControls();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "onTouch: Move");
                x = event.getX();
                y = event.getY();
                // The distance covers only this event's batch of samples, not the path since the
                // finger went down, so each move event applies its own small step.
                distFirst = getDistance(x, y, event);
                // Left part of the screen controls volume, right part controls brightness
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    // The requested orientation, not the screen's actual one, picks the split.
                    // Prepare sets it from the video's shape, and the rotate button flips it; if
                    // neither has run, as with an unrotated square video, no swipe is handled. The
                    // split is a fixed pixel value: in landscape, x under 650 changes volume, over
                    // 650 brightness, and exactly 650 neither.
                    if (iX < 650.0f) {
                        try {
                            // Historical sample 0 is the oldest point of the batch and serves as
                            // the swipe's start; when the event has no historical samples this
                            // read throws, and the catch drops that event.
                            changeVolume(event.getHistoricalX(0, 0), event.getHistoricalY(0, 0), x, y, distFirst, "Y");
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, "onTouch: IllegalArgumentException" + e.getMessage());
                        } catch (IndexOutOfBoundsException e) {
                            Log.d(TAG, "onTouch: IndexOutOfBoundsException" + e.getMessage());
                        }
                    } else if (iX > 650.0f) {
                        try {
                            changeBrightness(event.getHistoricalX(0, 0), event.getHistoricalY(0, 0), x, y, distFirst, "Y");
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, "onTouch: IllegalArgumentException" + e.getMessage());
                        } catch (IndexOutOfBoundsException e) {
                            Log.d(TAG, "onTouch: IndexOutOfBoundsException" + e.getMessage());
                        }
                    }
                } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    // Portrait splits at 325 px, and again exactly 325 changes nothing.
                    if (iX < 325.0f) {
                        try {
                            changeVolume(event.getHistoricalX(0, 0), event.getHistoricalY(0, 0), x, y, distFirst, "Y");
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, "onTouch: IllegalArgumentException" + e.getMessage());
                        } catch (IndexOutOfBoundsException e) {
                            Log.d(TAG, "onTouch: IndexOutOfBoundsException" + e.getMessage());
                        }
                    } else if (iX > 325.0f) {
                        try {
                            changeBrightness(event.getHistoricalX(0, 0), event.getHistoricalY(0, 0), x, y, distFirst, "Y");
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, "onTouch: IllegalArgumentException" + e.getMessage());
                        } catch (IndexOutOfBoundsException e) {
                            Log.d(TAG, "onTouch: IndexOutOfBoundsException" + e.getMessage());
                        }
                    }
                }
                break;
        }
        // On release, the volume and brightness overlays hide after 1 s and the control bars after
        // 3 s; the next touch-down cancels only the bar hide.
        if (action == MotionEvent.ACTION_UP) {
            hideViewsHandler.postDelayed(hideViewsRunnable, 1000);
            hideLayoutHandler.postDelayed(hideLayoutsRunnable, 3000);
        }
        // Returning true claims the gesture, so the move and up events keep coming to this
        // listener.
        return true;
    }

    /**
     * @param ix Start X
     * @param iy Start Y
     * @param x Current X
     * @param y Current Y
     * @param dist Distance Of Swipe
     * @param sw side Of Swipe
     */
    public void changeVolume(float ix, float iy, float x, float y, float dist, String sw) {
        // Each move event changes volume by that batch's distance, scaled by direction: up by
        // dist/100, down by dist/175. A distance of 35 gives +0.35 upward but -0.2 downward. With
        // the 0.05 dead zone in commonVolume, distances up to 5 upward and up to 8.75 downward
        // change nothing.
        volumeView.setTitle("  Volume  ");
        if (sw.equals("Y") && Math.abs(x - ix) < Math.abs(y - iy)) {
            if (y < iy) {
                commonVolume(dist / 100);
            } else {
                commonVolume(-1 * (dist / 175));
            }
        } else if (sw.equals("X") && Math.abs(y - iy) < Math.abs(x - ix)) {
            // Horizontal swipes use divisor 200 to the right and 275 to the left.
            if (x > ix) {
                commonVolume(dist / 200);
            } else {
                commonVolume(-1 * (dist / 275));
            }
        }
    }

    /**
     * This Value Set Volume Increasing=+Ve and Decreasing=-ve
     */

    public void commonVolume(float val) {
        // The stream level is re-read on every call, so val is an offset from the real volume, not
        // from the last drawn progress. For example, currentVolume 6 of 15 with val 0.2 gives 0.6:
        // progress 60 and stream index (int)(0.6 * maxVolume) = 9.
        currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        double per = (double) currentVolume / maxVolume;
        Log.e("per", per + "");
        // A step that would leave 0..1 is dropped whole. For an in-range step the overlay is
        // shown, but a step of magnitude 0.05 or less changes neither its values nor the stream.
        if (per + val <= 1.0 && per + val >= 0.000000) {
            volumeView.show();
            if (val > 0.05 || val < -0.05) {
                volumeView.setProgress((int) ((per + val) * 100));
                volumeView.setProgressText((int) ((per + val) * 100) + "%");
                // The index is truncated: 0.7 * 15 = 10.5 sets 10. The next call re-reads 10 / 15
                // = 0.667, so small steps can land on the same index again: 0.667 + 0.06 gives
                // 10.9, still 10. Flag 0 asks for no system volume panel.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ((per + val) * maxVolume), 0);
            }
        }
    }


    @SuppressLint("CommitPrefEdits")
    public void initIDS() {
        hideViewsHandler = new Handler();
        hideLayoutHandler = new Handler();
        sharedPreferences = getSharedPreferences("ADS",MODE_PRIVATE);
        editor = sharedPreferences.edit();
        brightnessView = new BrightnessView(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Reversing Video please wait......");
        volumeView = new VolumeView(this);
        // The system setting is an integer level 0..255, with -1 returned when it is absent.
        // Dividing by 255 maps it onto the window's 0..1 scale, so 128 gives about 0.50 and the
        // text 50%.
        float cur_brightness = Settings.System.getFloat(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        WindowManager.LayoutParams layoutParams = VideoPlayerActivity.this.getWindow().getAttributes();
        layoutParams.screenBrightness = (cur_brightness / 255);
        getWindow().setAttributes(layoutParams);
        int brightness = (int) (100 * (cur_brightness / 255));
        brightnessView.setProgress(brightness);
        brightnessView.setProgress(0);
        brightnessView.setProgressText(brightness + "%");
        int volume = brightness;
        volumeView.setProgress(volume);
        volumeView.setProgress(0);
        volumeView.setProgressText(volume + "%");
        audio = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        if (audio != null) {
            currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } else {
            audio = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audio != null) {
                currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
        }
        nextVideoLayout = findViewById(R.id.nextVideoLayout);
        nextVideoLayout.setVisibility(View.GONE);
        try {
            // The "name" extra picks which adapter's static list to play. A missing extra throws
            // on equals and shows the toast, leaving videosList null.
            String check = getIntent().getStringExtra("name");
            if (check.equals("ALL VIDEOS")) {
                videosList = AllVideosAdapter.getVideoArrayList();
            } else if (check.equals("FOLDERS VIDEOS")) {
                videosList = FoldersVideosAdapter.getVideoArrayList();
            }

        } catch (Exception e) {
            Toast.makeText(this, "Unexpected Error Occured", Toast.LENGTH_SHORT).show();
        }

        pipBtn = findViewById(R.id.enterPIP_Btn);
        playBtn = findViewById(R.id.play_btn);
        prev10SecBtn = findViewById(R.id.previous_10_sec_btn);
        forward10SecBtn = findViewById(R.id.forward_10_sec_btn);
        nextBtn = findViewById(R.id.next_btn);
        previousBtn = findViewById(R.id.previous_btn);
        rotateBtn = findViewById(R.id.rotate_Btn);
        speedBtn = findViewById(R.id.speed_Btn);
        backBtn = findViewById(R.id.back_btn);
        trimBtn = findViewById(R.id.trim_Btn);
        muteBtn = findViewById(R.id.mute_btn);
        unmuteBtn = findViewById(R.id.unmute_btn);
        expandBtn = findViewById(R.id.openSheet_btn);
        speedLayout = findViewById(R.id.speedLayout);
        mainLayout = findViewById(R.id.mainControlsLayout);
        topLayout = findViewById(R.id.topControlsLayout);
        speedAdd = findViewById(R.id.addBtn_speed);
        speedSubtract = findViewById(R.id.subtarctBtn_speed);
        pitchAdd = findViewById(R.id.addBtn_pitch);
        pitchSubtract = findViewById(R.id.subtarctBtn_pitch);
        close = findViewById(R.id.closeBtn);
        pitchTxt = findViewById(R.id.pitchTxt);
        speedTxt = findViewById(R.id.speedTxt);
        refreshPitch = findViewById(R.id.refreshPitchBtn);
        refreshSpeed = findViewById(R.id.refreshSpeedBtn);
        try {
            title = findViewById(R.id.title_text);
            // Titles keep the first 15 characters plus "...", so "my_long_video_name.mp4" shows
            // "my_long_video_n..."; shorter names get the dots too. A null list or a bad position
            // lands in the catch.
            String fileName = videosList.get(position).getName();
            String name = fileName.substring(0, Math.min(15, fileName.length()));
            title.setText(String.format("%s...", name));
        } catch (Exception e) {
            Toast.makeText(this, "Cannot Play This Video.", Toast.LENGTH_SHORT).show();
        }

        // The bars start visible; they hide only after a tap or after the delayed runnable posted
        // on touch release.
        topLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.VISIBLE);
        container = findViewById(R.id.container_videoPlayer);
        videoProgress = findViewById(R.id.videoProgress);
        videoProgress.setProgress(0);
        videoProgress.setMax(100);
        videoView = findViewById(R.id.videoPlayer);
        // Playback starts in the prepared listener that initListeners attaches.
        videoView.setVideoURI(Uri.parse(path));
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initListeners() {

        // Once a video is prepared, progress is in milliseconds, so a user drag seeks straight to
        // that time.
        videoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoProgress.setProgress(progress);
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The updater is stopped while dragging so it does not pull the thumb back to the
                // playing position, and it is restarted on release.
                progressHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressHandler.postDelayed(mUpdateTimeTask, 10);
            }
        });
        // All per-video resets happen here: current path and title, play icon, orientation from
        // the frame shape, full gain, hidden speed panel with labels at 1.0, seek range and the
        // updater.
        videoView.setOnPreparedListener(mp -> {
            try {
                // Takes the path from the list, so the floating player and the trimmer follow the
                // video now playing, not the one first launched.
                path = videosList.get(position).getPath();
                mediaPlayer = mp;
                String fileName = videosList.get(position).getName();
                String name = fileName.substring(0, Math.min(15, fileName.length()));
                title.setText(String.format("%s...", name));
                videoView.start();
                if (videoView.isPlaying()) {
                    playBtn.setImageDrawable(getDrawable(R.drawable.ic_pause));
                } else if (!videoView.isPlaying()) {
                    playBtn.setImageDrawable(getDrawable(R.drawable.ic_play));
                }
                // Wider frames request landscape and taller ones portrait; equal sides keep the
                // current request, which the touch handler needs to pick a side.
                if (mp.getVideoWidth() > mp.getVideoHeight()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (mp.getVideoHeight() > mp.getVideoWidth()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                mp.setScreenOnWhilePlaying(true);
                // Gain goes back to 1.0 for each new video, so a mute does not carry over, and the
                // buttons are set to match.
                unMute();
                unmuteBtn.setVisibility(View.GONE);
                muteBtn.setVisibility(View.VISIBLE);
                speedLayout.setVisibility(View.GONE);
                // Only the labels go back to 1.0; the speed and pitch buttons later read these
                // labels as their starting values.
                speedTxt.setText("1.0");
                pitchTxt.setText("1.0");
                duration = videoView.getDuration();
                // The seek bar now counts milliseconds; progress 1 is the starting value before
                // the first update.
                videoProgress.setMax(duration);
                videoProgress.setProgress(1);
                // The updater reposts itself every 10 ms until removed on error, completion, drag
                // start or destroy.
                progressHandler.postDelayed(mUpdateTimeTask, 10);
                if (nextVideoLayout.getVisibility() == View.VISIBLE) {
                    nextVideoLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Toast.makeText(this, "UnExpected Error Occured.", Toast.LENGTH_SHORT).show();
            }

        });
        expandBtn.setOnClickListener(view -> {
            InfoBottomSheet infoBottomSheet = new InfoBottomSheet(videosList.get(position), this, this);
            infoBottomSheet.show(getSupportFragmentManager(), infoBottomSheet.getTag());
        });
        container.setOnTouchListener(VideoPlayerActivity.this);
        videoView.setOnTouchListener(VideoPlayerActivity.this);
        // On a playback error the updater stops and a toast shows; returning true reports the
        // error as handled.
        videoView.setOnErrorListener((mp, what, extra) -> {
            progressHandler.removeCallbacks(mUpdateTimeTask);
            Toast.makeText(this, "Cannot Play This Video", Toast.LENGTH_SHORT).show();
            return true;
        });
        // On completion: stop the updater, show the play icon and the up-next card, count toward
        // an interstitial ad, then advance 1.5 s later.
        videoView.setOnCompletionListener(mp -> {
            progressHandler.removeCallbacks(mUpdateTimeTask);
            playBtn.setImageDrawable(getDrawable(R.drawable.ic_play));
            if (nextVideoLayout.getVisibility() == View.GONE) {
                nextVideoLayout.setVisibility(View.VISIBLE);
            }
            // The stored count climbs from 0 to 4 over four finished videos. The fifth sees 4,
            // loads an ad that shows once loaded, and resets the count to 0. So an ad is requested
            // on every fifth completion, counted across launches because the count is stored.
            if (sharedPreferences.getInt("show", 0) == 4) {
                fbInterstitialAd = new InterstitialAd(VideoPlayerActivity.this, this.getString(R.string.interstitial));
                fbInterstitialAd.setAdListener(new AbstractAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        fbInterstitialAd.show();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }
                });
                fbInterstitialAd.loadAd();
                editor.putInt("show", 0);
                editor.apply();
            } else {
                editor.putInt("show", sharedPreferences.getInt("show", 0) + 1);
                editor.apply();
            }
            // Advancing through the next button's click applies its wrap rule, so after the final
            // item, play returns to item 0.
            new Handler().postDelayed(() -> nextBtn.callOnClick(), 1500);
        });
        playBtn.setOnClickListener(v -> {
            // Toggles play and pause and keeps the icon matching: the pause icon while playing,
            // the play icon while paused.
            if (videoView.isPlaying()) {
                videoView.pause();
                playBtn.setImageDrawable(getDrawable(R.drawable.ic_play));
            } else if (!videoView.isPlaying()) {
                videoView.start();
                playBtn.setImageDrawable(getDrawable(R.drawable.ic_pause));
            }
        });
        previousBtn.setOnClickListener(view -> {
            // Steps back one item, and from item 0 wraps to lastIndex: with lastIndex 4, position
            // 0 goes to 4.
            if (position > 0) {
                position = position - 1;
                videoView.setVideoURI(Uri.parse(videosList.get(position).getPath()));
                videoView.start();
            } else if (position == 0) {
                position = lastIndex;
                videoView.setVideoURI(Uri.parse(videosList.get(position).getPath()));
                videoView.start();
            }
        });
        nextBtn.setOnClickListener(view -> {
            // Steps forward, and from lastIndex wraps to 0: position 4 with lastIndex 4 goes to 0.
            // A position above lastIndex matches neither branch, so the click does nothing.
            if (position < lastIndex) {
                position = position + 1;
                videoView.setVideoURI(Uri.parse(videosList.get(position).getPath()));
                videoView.start();
            } else if (position == lastIndex) {
                position = 0;
                videoView.setVideoURI(Uri.parse(videosList.get(position).getPath()));
                videoView.start();
            }
        });
        prev10SecBtn.setOnClickListener(v -> {
            // Seeks 10 000 ms back from the current position when the player allows it, resumes a
            // paused video and restarts the progress updater; the forward button mirrors this.
            if (videoView.canSeekBackward()) {
                videoView.seekTo(videoView.getCurrentPosition() - 10000);
            }
            if (!videoView.isPlaying()) {
                videoView.start();
                playBtn.setImageDrawable(getDrawable(R.drawable.ic_pause));
            }
            progressHandler.postDelayed(mUpdateTimeTask, 10);
        });
        forward10SecBtn.setOnClickListener(v -> {
            if (videoView.canSeekForward()) {
                videoView.seekTo(videoView.getCurrentPosition() + 10000);
            }
            if (!videoView.isPlaying()) {
                videoView.start();
                playBtn.setImageDrawable(getDrawable(R.drawable.ic_pause));
            }
            progressHandler.postDelayed(mUpdateTimeTask, 10);
        });
        backBtn.setOnClickListener(v -> onBackPressed());
        speedBtn.setOnClickListener(v -> {
            if (speedLayout.getVisibility() == View.GONE) {
                speedLayout.setVisibility(View.VISIBLE);
            } else {
                speedLayout.setVisibility(View.GONE);
            }
        });
        rotateBtn.setOnClickListener(v -> {
            // Only portrait goes to landscape; any other request, unspecified included, goes to
            // portrait.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        pipBtn.setOnClickListener(v -> {
            Log.d(SERVICE_TAG, "mBOUND = " + mBound);
            // On API 23 and later, drawing over other apps needs permission. Without it, the
            // system settings screen opens with request 1234, and onActivityResult opens the
            // floating player once permission is granted. On earlier versions this button does
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1234);
                } else {

                    if (mBound) {
                        // An open floating window is closed first, so the new one plays the
                        // current path at the video view's height and width.
                        if (playInBackService.isInPipMode) {
                            playInBackService.closePIPscreen();
                            playInBackService.openPIP(path, videoView.getHeight(), videoView.getWidth());
                        } else {
                            playInBackService.openPIP(path, videoView.getHeight(), videoView.getWidth());
                        }
                    }
                }
            }
        });
        muteBtn.setOnClickListener(v -> {
            mute();
            unmuteBtn.setVisibility(View.VISIBLE);
            muteBtn.setVisibility(View.GONE);
        });
        unmuteBtn.setOnClickListener(view -> {
            unMute();
            unmuteBtn.setVisibility(View.GONE);
            muteBtn.setVisibility(View.VISIBLE);
        });
        // Resets speed to 1.0 and keeps the pitch shown; a label that does not parse is only
        // logged.
        refreshSpeed.setOnClickListener(v -> {
            try {
                float pitch = Float.parseFloat(pitchTxt.getText().toString());
                float speed = 1f;
                Log.d(TAG, "onClick: speed " + speed);
                speedTxt.setText(String.valueOf(speed));
                setSpeedPitch(speed, pitch);
            } catch (Exception e) {
                Log.d(TAG, "onClick: Error " + e.getMessage() + " \n " + e.getCause());
            }
        });
        refreshPitch.setOnClickListener(v -> {
            try {
                float pitch = 1f;
                float speed = Float.parseFloat(speedTxt.getText().toString());
                Log.d(TAG, "onClick: pitch " + pitch);
                pitchTxt.setText(String.valueOf(pitch));
                setSpeedPitch(speed, pitch);
            } catch (Exception e) {
                Log.d(TAG, "onClick: Error " + e.getMessage() + " \n " + e.getCause());
            }
        });
        close.setOnClickListener(v -> {
            speedLayout.setVisibility(View.GONE);
        });
        speedAdd.setOnClickListener(v -> {
            try {
                // Each press reads the speed label, adds 0.1, and writes the new value back before
                // applying it, leaving pitch as shown. The label is thus the running state for the
                // next press. The subtract and pitch buttons work the same way.
                float speed = (float) (Float.parseFloat(speedTxt.getText().toString()) + 0.1);
                float pitch = Float.parseFloat(pitchTxt.getText().toString());
                Log.d(TAG, "onClick: speed " + speed);
                speedTxt.setText(String.valueOf(speed));
                setSpeedPitch(speed, pitch);
            } catch (Exception e) {
                Log.d(TAG, "onClick: Error " + e.getMessage() + " \n " + e.getCause());
            }
        });
        speedSubtract.setOnClickListener(v -> {
            try {
                float speed = (float) (Float.parseFloat(speedTxt.getText().toString()) - 0.1);
                float pitch = Float.parseFloat(pitchTxt.getText().toString());
                Log.d(TAG, "onClick: speed " + speed);
                speedTxt.setText(String.valueOf(speed));
                setSpeedPitch(speed, pitch);
            } catch (Exception e) {
                Log.d(TAG, "onClick: Error " + e.getMessage() + " \n " + e.getCause());
            }
        });
        pitchAdd.setOnClickListener(v -> {
            try {
                float speed = Float.parseFloat(speedTxt.getText().toString());
                float pitch = (float) (Float.parseFloat(pitchTxt.getText().toString()) + 0.1);
                Log.d(TAG, "onClick: speed " + speed + " " + pitch);
                pitchTxt.setText(String.valueOf(pitch));
                setSpeedPitch(speed, pitch);
            } catch (Exception e) {
                Log.d(TAG, "onClick: Error " + e.getMessage() + " \n " + e.getCause());
            }
        });
        pitchSubtract.setOnClickListener(v -> {
            try {
                float speed = Float.parseFloat(speedTxt.getText().toString());
                float pitch = (float) (Float.parseFloat(pitchTxt.getText().toString()) - 0.1);
                Log.d(TAG, "onClick: speed " + speed + " " + pitch);
                pitchTxt.setText(String.valueOf(pitch));
                setSpeedPitch(speed, pitch);
            } catch (Exception e) {
                Log.d(TAG, "onClick: Error " + e.getMessage() + " \n " + e.getCause());
            }
        });
        trimBtn.setOnClickListener(v -> {
            // The trimmer opens only for a path to an existing file, with request 101, and its
            // result comes back in onActivityResult. A null path does nothing.
            if (path != null) {
                if (new File(path).exists()) {
                    Intent intent = new Intent(this, VideoTrimmerActivity.class);
                    intent.putExtra("EXTRA_PATH",path);
                    startActivityForResult(intent, 101);
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(this, "Please select proper video", Toast.LENGTH_LONG).show();
                }
            }

        });

    }

    public void getInitializeData() {
        try {
            // A missing "video" extra leaves path null. The log call below then throws
            // NullPointerException, which is caught to show the toast, though lastIndex and
            // position have already been read.
            path = getIntent().getStringExtra("video");
            lastIndex = getIntent().getIntExtra("lastIndex", 10);
            position = getIntent().getIntExtra("pos", 0);
            Log.d("MyTag", path);
        } catch (NullPointerException e) {
            Toast.makeText(this, "Sorry Cannot Play This Video.Try Again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the overlay permission screen: the floating player opens with the same steps
        // as the button, but only when permission is now granted and the service is bound.
        if (requestCode == 1234) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    if (mBound) {
                        if (playInBackService.isInPipMode) {
                            playInBackService.closePIPscreen();
                            playInBackService.openPIP(path, videoView.getHeight(), videoView.getWidth());
                        } else {
                            playInBackService.openPIP(path, videoView.getHeight(), videoView.getWidth());
                        }
                    }
                }
            }
        } else if (requestCode == 101) {
            // The trimmer's output path arrives in "INTENT_VIDEO_FILE"; any return without data
            // counts as failure.
            if (data != null) {
                Log.d(TAG, "onActivityResult: " + data.getStringExtra("INTENT_VIDEO_FILE"));
                Toast.makeText(this, "Video Trimmed Successful. Video Path : " + data.getStringExtra("INTENT_VIDEO_FILE"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Video Trim Failed.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void setSpeedPitch(float speed, float pitch) {
        Log.d(TAG, "setSpeedPitch: Reached");
        // Playback parameters need API 23, the first level above LOLLIPOP_MR1. Before a video is
        // prepared, mediaPlayer is null, and that, like any value the player rejects, lands in the
        // catch and shows the toast.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                PlaybackParams myPlayBackParams = new PlaybackParams();
                myPlayBackParams.setSpeed(speed);
                myPlayBackParams.setPitch(pitch);
                mediaPlayer.setPlaybackParams(myPlayBackParams);
            } catch (Exception e) {
                Toast.makeText(this, "Some Error Occured Try Again", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Sorry This Is Not Supported In Your Device.", Toast.LENGTH_SHORT).show();
        }
    }

    public void mute() {
        setVolume(0);
    }

    public void unMute() {
        setVolume(100);
    }

    /**
     * Maps a 0..100 level onto a logarithmic player gain: 100 gives 1.0, 0 gives 0.0 (ln100/ln100
     * = 1), and 50 gives about 0.15 (1 - ln50/ln100 = 1 - 3.912/4.605). Only this MediaPlayer's
     * gain changes, never the device stream volume. mediaPlayer is set only once a video is
     * prepared; before that nothing changes, and onPrepared unmutes.
     */
    private void setVolume(int volume) {
        final int max = 100;
        final double numerator = max - volume > 0 ? Math.log(max - volume) : 0;
        float percentVolume = (float) (1 - (numerator / Math.log(max)));
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(percentVolume, percentVolume);
        }
    }

    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder hands out the service instance, which then gets this activity as its
            // context.
            PlayInBackService.MyServiceBinder myBinder = (PlayInBackService.MyServiceBinder) service;
            playInBackService = myBinder.getService();
            mBound = true;
            playInBackService.setContext(VideoPlayerActivity.this);
            Log.d(SERVICE_TAG, "onServiceConnected: ");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mBound is left true here; only onDestroy clears it.
            Log.d(SERVICE_TAG, "onServiceDisconnected: ");
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(SERVICE_TAG, "onDestroy: Activity");
        // Unbinds only if bound, and stops the progress updater, which would otherwise keep
        // reposting itself.
        if (mBound) {
            unbindService(mServiceConn);
            mBound = false;
        }
        progressHandler.removeCallbacks(mUpdateTimeTask);
    }

    private Handler progressHandler = new Handler();

    public Runnable hideViewsRunnable = new Runnable() {
        @Override
        public void run() {
            if (brightnessView.isVisible()) {
                brightnessView.hide();
            }
            if (volumeView.isVisible()) {
                volumeView.hide();
            }
        }
    };
    /**
     * Hides both control bars; posted 3 s after a touch ends and cancelled on the next touch-down.
     */
    public Runnable hideLayoutsRunnable = new Runnable() {
        @Override
        public void run() {
            if (topLayout.getVisibility() == View.VISIBLE) {
                topLayout.setVisibility(View.GONE);
            }
            if (mainLayout.getVisibility() == View.VISIBLE) {
                mainLayout.setVisibility(View.GONE);
            }
        }
    };

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Moves the seek bar to the current time in milliseconds and reposts itself every 10
            // ms. Each extra post starts one more repeating chain, until removeCallbacks clears
            // them all.
            int currentDuration = videoView.getCurrentPosition();
            videoProgress.setProgress(currentDuration);
            progressHandler.postDelayed(this, 10);
        }
    };

    @Override
    public void onDeleteClick(File file) {
        // Tries up to three deletions: the plain path, the canonical path, then the app's private
        // files by name; deleted holds the result of the last attempt made.
        File f = new File(file.getPath());
        boolean deleted = f.delete();
        if (f.exists()) {
            try {
                deleted = f.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (f.exists()) {
                deleted = getApplicationContext().deleteFile(f.getName());
            }
        }
        if (deleted) {
            // Only a bound service can have a PiP window open.
            if (mBound && playInBackService.isInPipMode) {
                playInBackService.closePIPscreen();
            }
            Toast.makeText(this, "File Deleted Successfully", Toast.LENGTH_SHORT).show();
            // After the removal, position indexes the following item, which is then loaded and
            // played; past the end, play wraps to the first, and with none left the player closes.
            videosList.remove(position);
            // lastIndex drops with the list size, so the wrap bounds keep matching. With 5 items
            // and lastIndex 4, deleting item 4 leaves lastIndex 3, and position 4 wraps to 0.
            lastIndex--;
            if (videosList.isEmpty()) {
                finish();
                return;
            }
            if (position > lastIndex) {
                position = 0;
            }
            videoView.setVideoURI(Uri.parse(videosList.get(position).getPath()));
            videoView.start();
        } else {
            Toast.makeText(this, "Error While Deleting This Video.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onShareClick(File file) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares through a content URI from the app's FileProvider authority, the package name
        // plus ".fileprovider", with read permission granted to the receiver. The MIME type is
        // always video/mp4, whatever the file.
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
        sendIntent.setType("video/mp4");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sendIntent, "Send video via:"));
    }
}
