/*
 * Runs as a bound service that shows a video in a floating overlay window which the user can drag.
 * A client binds, gets this instance through MyServiceBinder and calls openPIP with a path and a
 * size. openPIP adds the overlay, starts playback and wires play, pause and close buttons. The
 * close button, playback completion, a playback error and closePIPscreen each remove the overlay
 * with the same attach check. isInPipMode turns true once the video is prepared and false whenever
 * the overlay is removed.
 */
package com.bradezo.videosplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class PlayInBackService extends Service implements View.OnTouchListener {

    private static final String TAG = "Service";
    private final Binder mBinder = new MyServiceBinder();
    private VideoView mPlayer;
    private static final int IDLE_WINDOW_FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
    /**
     * Keeps the screen on during playback. The window never takes focus, so keys and the soft
     * keyboard stay with the app underneath.
     */
    private static final int ONGOING_PLAYBACK_WINDOW_FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
    private WindowManager.LayoutParams popupLayoutParams;
    private WindowManager windowManager;
    /**
     * Android O and later only accept TYPE_APPLICATION_OVERLAY for app overlays; older releases
     * use TYPE_PHONE. Both need the draw-over-other-apps permission.
     */
    final int layoutParamType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    /**
     * Written on ACTION_DOWN and read on each ACTION_MOVE; together with _yDelta they hold the
     * press point plus the window offset at press time.
     */
    private int _xDelta;
    private int _yDelta;
    View rootView;
    RelativeLayout relativeLayout;
    public boolean isInPipMode = false;

    public void setInPipMode(boolean inPipMode) {
        isInPipMode = inPipMode;
    }

    Context context;

    public void setContext(Context context) {
        this.context = context;
    }


    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: ");

        super.onCreate();
    }

    /**
     * Each call inflates and adds a new root view and replaces the fields, so only the latest
     * popup can be dragged or closed. The popup's video area is a third of the given width and
     * height.
     */
    public void openPIP(String path, int height, int width) {
        Log.d(TAG, "openPIP: Height " + height + " Width " + width);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        rootView = View.inflate(this, R.layout.pip_layout, null);
        popupLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutParamType,
                ONGOING_PLAYBACK_WINDOW_FLAGS,
                PixelFormat.TRANSPARENT
        );

        // With bottom-right gravity, x and y are offsets in from the bottom-right corner, which is
        // what onTouch's subtraction relies on.
        popupLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        popupLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        windowManager.addView(rootView, popupLayoutParams);
        mPlayer = rootView.findViewById(R.id.pipPlayer);
        mPlayer.setVideoURI(Uri.parse(path));
        mPlayer.start();
        relativeLayout = rootView.findViewById(R.id.relativeLayout);
        ImageView playBtn = rootView.findViewById(R.id.playBtnPip);
        ImageView pauseBtn = rootView.findViewById(R.id.pauseBtnPip);
        ImageView closeBtn = rootView.findViewById(R.id.closeBtnPip);
        // isAttachedToWindow stops a second removal, which would make removeView throw for a view
        // that is no longer attached.
        closeBtn.setOnClickListener(view -> {
            if (mPlayer != null && mPlayer.isAttachedToWindow()) {
                windowManager.removeView(rootView);
                isInPipMode = false;
            }
        });
        // Play shows until the prepared listener swaps the buttons to match the real playing
        // state.
        pauseBtn.setVisibility(View.GONE);
        playBtn.setVisibility(View.VISIBLE);
        pauseBtn.setOnClickListener(view -> {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                pauseBtn.setVisibility(View.GONE);
                playBtn.setVisibility(View.VISIBLE);
            }
        });


        mPlayer.setOnCompletionListener(mediaPlayer -> {
            if (mPlayer != null && mPlayer.isAttachedToWindow()) {
                windowManager.removeView(rootView);
                isInPipMode = false;
            }
        });
        playBtn.setOnClickListener(view -> {
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
                playBtn.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.VISIBLE);
            }
        });
        // The player is started here again because the earlier start may come before preparation
        // finishes.
        mPlayer.setOnPreparedListener(mediaPlayer -> {
            mPlayer.start();
            isInPipMode = true;
            if (mPlayer.isPlaying()) {
                pauseBtn.setVisibility(View.VISIBLE);
                playBtn.setVisibility(View.GONE);
            } else {
                playBtn.setVisibility(View.VISIBLE);
                pauseBtn.setVisibility(View.GONE);
            }
            Log.d(TAG, "onPrepared: prepared");
        });
        // Returning false tells VideoView the error was not handled here.
        mPlayer.setOnErrorListener((mediaPlayer, what, extra) -> {
            Log.d(TAG, "onError: " + what);
            if (mPlayer != null && mPlayer.isAttachedToWindow()) {
                windowManager.removeView(rootView);
                isInPipMode = false;
            }
            return false;
        });
        // Integer division: a width of 1080 and a height of 1920 give a 360 by 640 video area.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        relativeParams.width = width / 3;
        relativeParams.height = height / 3;
        relativeLayout.setLayoutParams(relativeParams);
        // Only the video area listens for touches, so drags start there and not on the buttons.
        relativeLayout.setOnTouchListener(this);

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        // The mask drops the pointer index bits, so multi-touch action codes still match these
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stores the press point plus the window's offset. The offsets count from the
                // bottom-right corner, so during MOVE a finger that goes left or up raises them:
                // offset 0, press at 500, now at 380 gives x = 120.
                _xDelta = X + popupLayoutParams.x;
                _yDelta = Y + popupLayoutParams.y;
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // New params are built on every move with the same type, flags and gravity as
                // openPIP, so only x and y change.
                popupLayoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        layoutParamType,
                        ONGOING_PLAYBACK_WINDOW_FLAGS,
                        PixelFormat.TRANSPARENT
                );

                popupLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                popupLayoutParams.x = _xDelta - X;
                popupLayoutParams.y = _yDelta - Y;
                popupLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                windowManager.updateViewLayout(rootView, popupLayoutParams);
                break;
        }


        rootView.invalidate();
        // Returning true on ACTION_DOWN is what makes the later MOVE and UP events arrive here.
        return true;
    }

    /**
     * If openPIP never ran or the popup is already gone, this does nothing.
     */
    public void closePIPscreen() {
        if (mPlayer != null && mPlayer.isAttachedToWindow()) {
            windowManager.removeView(rootView);
            isInPipMode = false;
        }
    }

    public class MyServiceBinder extends Binder {
        /**
         * Returns the service object itself, so bound clients in the same process call openPIP and
         * closePIPscreen directly.
         */
        public PlayInBackService getService() {
            Log.d(TAG, "getService: ");
            return PlayInBackService.this;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: ");
        return mBinder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind: ");
        // Returning true asks the system to call onRebind, not onBind, when a client binds again
        // after every client has unbound.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d(TAG, "onRebind: ");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: Service");
        super.onDestroy();
    }

}
