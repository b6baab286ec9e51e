/*
 * Robolectric tests of VideoPlayerActivity, each reaching it the way a user does: start screen,
 * folder, row tap, then building the player from the intent that tap started. Before each test a
 * real PlayInBackService instance becomes the target of the player's binding, unless
 * failServiceBinding makes it unbindable. The VideoView never prepares by itself here. Instead,
 * prepare hands the registered listener a TestMediaPlayer that records playback params and reports
 * a video size, and later completion callbacks reuse that player. The tests cover controls, speed
 * and pitch, mute, gestures, the ad counter, the info sheet, the floating window and trimming.
 */
package com.bradezo.videosplayer.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bradezo.videosplayer.Adapters.FoldersVideosAdapter;
import com.bradezo.videosplayer.PlayInBackService;
import com.bradezo.videosplayer.R;
import com.bradezo.videosplayer.ScalableVideoView;
import com.bradezo.videosplayer.TestVideos;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static com.bradezo.videosplayer.InfoBottomSheetTest.assertSharedFile;
import static com.bradezo.videosplayer.InfoBottomSheetTest.openSheet;
import static com.bradezo.videosplayer.InfoBottomSheetTest.text;
import static com.bradezo.videosplayer.TestVideos.openFolder;
import static com.bradezo.videosplayer.TestVideos.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Rule
    public final TestVideos videos = new TestVideos();

    /**
     * The bound service; the floating-window test reads its isInPipMode flag and closes its
     * window.
     */
    private PlayInBackService service;
    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity player;
    private ScalableVideoView videoView;
    /**
     * Set by prepare; the latest instance receives completion callbacks, and volume and params are
     * checked on it.
     */
    private TestMediaPlayer mediaPlayer;

    /**
     * A media player that keeps the playback params it is given and has a video size, as a
     * prepared one has.
     */
    private static class TestMediaPlayer extends MediaPlayer {
        /**
         * Null until the activity calls setPlaybackParams.
         */
        PlaybackParams params;
        final int width, height;

        TestMediaPlayer(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }

        @Override
        public int getVideoWidth() {
            return width;
        }

        @Override
        public int getVideoHeight() {
            return height;
        }
    }

    /**
     * Bind calls for PlayInBackService return this instance's binder, so the test and the player
     * share one service.
     */
    @Before
    public void bindService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(PlayInBackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayInBackService.class), service.onBind(null));
    }

    /**
     * The player's service binding fails, so the player runs without the service.
     */
    private static void failServiceBinding() {
        Application app = RuntimeEnvironment.getApplication();
        // Makes later bindService calls for the service fail; because it runs after bindService,
        // it overrides that setup.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PlayInBackService.class));
    }

    /**
     * Opens the folder from the start screen and the player from the row at the position, on a
     * device whose music volume goes up to 25.
     */
    private void openPlayer(File folder, int position) {
        // The player is built from the intent the row click started, so it receives the same
        // extras the app sends.
        FoldersVideosActivity list = openFolder(videos.startMain(), folder.getName());
        row(list.findViewById(R.id.recyclerView_folderVideos), position).performClick();
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(list).getNextStartedActivity());
        // Set before setup, so the maximum is 25 from the first lifecycle call on.
        shadowOf((AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE)).setStreamMaxVolume(25);
        player = controller.setup().get();
        videoView = player.findViewById(R.id.videoPlayer);
    }

    /**
     * Reports the video as prepared, as the media player does once it has read the file.
     */
    private void prepare(int width, int height) {
        // VideoView sets these flags while preparing; they are set by hand so that canSeekBackward
        // and canSeekForward report true.
        ReflectionHelpers.setField(VideoView.class, videoView, "mCanSeekBack", true);
        ReflectionHelpers.setField(VideoView.class, videoView, "mCanSeekForward", true);
        mediaPlayer = new TestMediaPlayer(width, height);
        // Calls the prepared listener the activity registered, passing the test player.
        shadowOf(videoView).getOnPreparedListener().onPrepared(mediaPlayer);
    }

    /**
     * Makes three videos in Movies, opens the player at the given position and prepares it at 160
     * by 120.
     */
    private File openThreeVideos(int position) throws Exception {
        videos.make("Movies/a_long_video_name.mp4", 10);
        videos.make("Movies/b.mp4", 20);
        videos.make("Movies/c.mp4", 30);
        File folder = new File(videos.root, "Movies");
        openPlayer(folder, position);
        prepare(160, 120);
        return folder;
    }

    private String videoAt(int position) {
        // Reads the adapter's static list, so expected paths follow the app's order rather than
        // the creation order.
        return FoldersVideosAdapter.getVideoArrayList().get(position).getPath();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
    }

    private int playIcon() {
        // The resource id that the play button's drawable was created from.
        return shadowOf(((ImageView) player.findViewById(R.id.play_btn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowOpensThePlayerOnItsVideoWithTheTitleCut() throws Exception {
        videos.make("Movies/a_long_video_name.mp4", 10);
        openPlayer(new File(videos.root, "Movies"), 0);
        assertEquals(videoAt(0), shadowOf(videoView).getVideoURIString());
        // The title keeps the first 15 characters of the file name and appends "...".
        assertEquals("a_long_video_na...", ((TextView) player.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void controlsPlayPauseSeekAndMoveBetweenVideos() throws Exception {
        openThreeVideos(0);
        // Playback starts once the video is prepared, and the button shows the pause icon.
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.ic_pause, playIcon());
        click(R.id.play_btn);
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.ic_play, playIcon());
        click(R.id.play_btn);
        assertTrue(videoView.isPlaying());

        videoView.seekTo(20000);
        click(R.id.forward_10_sec_btn);
        // From 20000 ms, forward adds 10000 and back then subtracts it again.
        assertEquals(30000, videoView.getCurrentPosition());
        click(R.id.previous_10_sec_btn);
        assertEquals(20000, videoView.getCurrentPosition());

        click(R.id.previous_btn);
        // Previous on the first video wraps to the last, and next on the last wraps to the first.
        assertEquals(videoAt(2), shadowOf(videoView).getVideoURIString());
        click(R.id.next_btn);
        assertEquals(videoAt(0), shadowOf(videoView).getVideoURIString());
        click(R.id.next_btn);
        assertEquals(videoAt(1), shadowOf(videoView).getVideoURIString());

        shadowOf(videoView).getOnCompletionListener().onCompletion(mediaPlayer);
        // Completion shows the next-video panel; the switch to the next video happens between 1400
        // and 1500 ms later.
        assertEquals(View.VISIBLE, player.findViewById(R.id.nextVideoLayout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(videoAt(1), shadowOf(videoView).getVideoURIString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(videoAt(2), shadowOf(videoView).getVideoURIString());

        // The newly loaded video needs a prepared player before the screen is closed.
        prepare(160, 120);
        click(R.id.back_btn);
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
        // Nothing of the closed player, such as the progress updater, is left to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A zero next task time means nothing is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void speedAndPitchPanelSetsThePlaybackParams() throws Exception {
        openThreeVideos(0);
        View panel = player.findViewById(R.id.speedLayout);
        assertEquals(View.GONE, panel.getVisibility());
        click(R.id.speed_Btn);
        // The speed button opens the panel, which starts hidden.
        assertEquals(View.VISIBLE, panel.getVisibility());

        click(R.id.addBtn_speed);
        click(R.id.subtarctBtn_pitch);
        // Steps are 0.1: one speed step up and one pitch step down give 1.1 and 0.9, both in the
        // labels and in the params passed to the media player.
        assertEquals("1.1", ((TextView) player.findViewById(R.id.speedTxt)).getText().toString());
        assertEquals("0.9", ((TextView) player.findViewById(R.id.pitchTxt)).getText().toString());
        assertEquals(1.1f, mediaPlayer.params.getSpeed(), 0.001f);
        assertEquals(0.9f, mediaPlayer.params.getPitch(), 0.001f);

        click(R.id.subtarctBtn_speed);
        click(R.id.addBtn_pitch);
        click(R.id.addBtn_pitch);
        assertEquals(1.0f, mediaPlayer.params.getSpeed(), 0.001f);
        // Speed goes back to 1.0, and pitch goes up twice, from 0.9 to 1.1.
        assertEquals(1.1f, mediaPlayer.params.getPitch(), 0.001f);

        click(R.id.refreshPitchBtn);
        // Reset returns pitch to 1.0 in both label and params; the speed reset is checked the same
        // way after a step up.
        assertEquals("1.0", ((TextView) player.findViewById(R.id.pitchTxt)).getText().toString());
        assertEquals(1.0f, mediaPlayer.params.getPitch(), 0.001f);
        click(R.id.addBtn_speed);
        click(R.id.refreshSpeedBtn);
        assertEquals(1.0f, mediaPlayer.params.getSpeed(), 0.001f);
        click(R.id.closeBtn);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void muteAndUnmuteSwapTheirButtonsAndThePlayerVolume() throws Exception {
        videos.make("Movies/a.mp4", 10);
        openPlayer(new File(videos.root, "Movies"), 0);
        // Pressed before the video is ready; preparing it unmutes.
        click(R.id.mute_btn);
        prepare(160, 120);
        // Preparing set the volume to 1 even though mute was pressed earlier, and the mute button
        // remains shown.
        assertEquals(1f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
        assertEquals(View.VISIBLE, player.findViewById(R.id.mute_btn).getVisibility());
        click(R.id.mute_btn);
        assertEquals(0f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
        // Muting sets volume 0 and swaps the mute button for the unmute one; unmuting reverses
        // both.
        assertEquals(View.GONE, player.findViewById(R.id.mute_btn).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.unmute_btn).getVisibility());
        click(R.id.unmute_btn);
        assertEquals(1f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
        assertEquals(View.VISIBLE, player.findViewById(R.id.mute_btn).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.unmute_btn).getVisibility());
    }

    @Test
    public void rotateFlipsAndSwipesUpRaiseVolumeOnTheLeftAndBrightnessOnTheRight() throws Exception {
        openThreeVideos(0);
        // The player starts in landscape, and rotate switches it to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        click(R.id.rotate_Btn);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        // 10 of 25 is 40%, and the swipe, measured as a 40 px path, adds 40 points: 80% is 20 of 25.
        swipeUp(100);
        assertEquals(20, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A left-side swipe shows only the volume overlay.
        assertTrue(player.volumeView.isVisible());
        assertFalse(player.brightnessView.isVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The overlay hides itself within 1000 ms.
        assertFalse(player.volumeView.isVisible());

        float brightness = player.getWindow().getAttributes().screenBrightness;
        // x = 400 is on the right side of the video, so the swipe raises window brightness and
        // shows the brightness overlay.
        swipeUp(400);
        assertTrue(player.getWindow().getAttributes().screenBrightness > brightness);
        assertTrue(player.brightnessView.isVisible());
    }

    /**
     * A finger that goes 20 px up and 1 px aside at the given x on the video, and lifts.
     */
    private void swipeUp(float x) {
        long time = SystemClock.uptimeMillis();
        videoView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 300, 0));
        MotionEvent move = MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, 300, 0);
        // addBatch makes (x + 1, 280) the move's current position, with (x, 300) kept as its
        // history point.
        move.addBatch(time + 20, x + 1, 280, 1, 1, 0);
        videoView.dispatchTouchEvent(move);
        videoView.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x + 1, 280, 0));
    }

    @Test
    public void everyFifthFinishedVideoLoadsAnInterstitial() throws Exception {
        openThreeVideos(0);
        MediaPlayer.OnCompletionListener completion = shadowOf(videoView).getOnCompletionListener();
        for (int i = 0; i < 4; i++) {
            completion.onCompletion(mediaPlayer);
        }
        // Four completions leave the counter "show" in preferences "ADS" at 4, with no
        // interstitial created.
        assertEquals(4, player.getSharedPreferences("ADS", Activity.MODE_PRIVATE).getInt("show", -1));
        assertNull(player.fbInterstitialAd);
        completion.onCompletion(mediaPlayer);
        assertNotNull(player.fbInterstitialAd);
        // The fifth completion creates the interstitial and resets the counter to 0.
        assertEquals(0, player.getSharedPreferences("ADS", Activity.MODE_PRIVATE).getInt("show", -1));
    }

    @Test
    public void expandButtonSheetSharesAndDeletesThenPlaysTheNextVideo() throws Exception {
        File folder = openThreeVideos(0);
        File playing = new File(videoAt(0));
        File next = new File(videoAt(1));
        // Gives the playing file a duration so the info sheet has metadata to read.
        ShadowMediaMetadataRetriever.addMetadata(playing.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        View sheet = openSheet(player, player.findViewById(R.id.openSheet_btn));
        // The sheet names the playing file, and its share button shares that file.
        assertEquals(playing.getName(), text(sheet, R.id.fileNameText));
        sheet.findViewById(R.id.share_infoDialog).performClick();
        assertSharedFile(player, playing);

        openSheet(player, player.findViewById(R.id.openSheet_btn)).findViewById(R.id.delete_infoDialog).performClick();
        assertFalse(playing.exists());
        // Deleting leaves two files, and the player moves to what was the next video and keeps
        // playing.
        assertEquals(2, folder.list().length);
        assertEquals(next.getPath(), shadowOf(videoView).getVideoURIString());
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void deletingTheLastVideoWrapsToTheFirstAndDeletingTheOnlyOneClosesThePlayer() throws Exception {
        // Runs without the service, so deletion and closing are checked on the player alone.
        failServiceBinding();
        videos.make("Movies/a.mp4", 10);
        videos.make("Movies/b.mp4", 20);
        openPlayer(new File(videos.root, "Movies"), 1);
        prepare(160, 120);
        File first = new File(videoAt(0));
        File last = new File(videoAt(1));
        openSheet(player, player.findViewById(R.id.openSheet_btn)).findViewById(R.id.delete_infoDialog).performClick();
        assertFalse(last.exists());
        // Deleting the last of two videos wraps to the first; next then stays on it because it is
        // the only video left.
        assertEquals(first.getPath(), shadowOf(videoView).getVideoURIString());
        click(R.id.next_btn);
        assertEquals(first.getPath(), shadowOf(videoView).getVideoURIString());

        openSheet(player, player.findViewById(R.id.openSheet_btn)).findViewById(R.id.delete_infoDialog).performClick();
        assertFalse(first.exists());
        // Deleting the only remaining video finishes the player.
        assertTrue(player.isFinishing());
    }

    @Test
    public void pipButtonOpensAFloatingWindowOnceOverlaysAreAllowed() throws Exception {
        openThreeVideos(1);
        // Without overlay permission, the button opens the overlay settings with request code
        // 1234, and no window appears.
        ShadowSettings.setCanDrawOverlays(false);
        click(R.id.enterPIP_Btn);
        ShadowActivity.IntentForResult settings = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(1234, settings.requestCode);
        assertNull(pipWindow());

        ShadowSettings.setCanDrawOverlays(true);
        // The window opens on a cancelled result once overlays are allowed.
        shadowOf(player).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        View window = pipWindow();
        VideoView pipPlayer = window.findViewById(R.id.pipPlayer);
        assertEquals(videoAt(1), shadowOf(pipPlayer).getVideoURIString());
        shadowOf(pipPlayer).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(pipPlayer.isPlaying());
        // The floating player plays the video the activity was on, and the service marks
        // picture-in-picture mode.
        assertTrue(service.isInPipMode);
        assertEquals(View.VISIBLE, window.findViewById(R.id.pauseBtnPip).getVisibility());
        // The window's width is a third of the main video view's width.
        assertEquals(videoView.getWidth() / 3, window.findViewById(R.id.relativeLayout).getLayoutParams().width);

        window.findViewById(R.id.pauseBtnPip).performClick();
        assertFalse(pipPlayer.isPlaying());
        window.findViewById(R.id.playBtnPip).performClick();
        assertTrue(pipPlayer.isPlaying());

        // Dragged twice, the window follows the finger from where it is.
        drag(window.findViewById(R.id.relativeLayout), 500, 500, 450, 480);
        drag(window.findViewById(R.id.relativeLayout), 100, 100, 90, 100);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, params.gravity);
        // With BOTTOM|RIGHT gravity, a finger moving left or up raises x or y. The drags move by
        // (-50, -20) and (-10, 0), so x = 50 + 10 = 60 and y = 20 + 0 = 20.
        assertEquals(60, params.x);
        assertEquals(20, params.y);

        shadowOf(Looper.getMainLooper()).idle();
        window.findViewById(R.id.closeBtnPip).performClick();
        // Closing removes the window and clears the mode flag.
        assertNull(pipWindow());
        assertFalse(service.isInPipMode);
        shadowOf(Looper.getMainLooper()).idle();
        // A second close with no window open must not throw.
        service.closePIPscreen();
    }

    /**
     * Sends down, one move and up, 10 ms apart, going straight from start to end.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Searches the views added through the service's window manager for the floating player;
     * returns null when none is shown.
     */
    private View pipWindow() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windowManager.getViews()) {
            if (window.findViewById(R.id.pipPlayer) != null) {
                return window;
            }
        }
        return null;
    }

    @Test
    public void trimWritesThePickedPartAsANewVideo() throws Exception {
        failServiceBinding();
        // A copy of a real MP4, because the trimmer parses the file.
        File source = videos.copySample("Movies/land.mp4");
        openPlayer(source.getParentFile(), 0);
        prepare(160, 120);
        click(R.id.trim_Btn);
        ShadowActivity.IntentForResult trim = shadowOf(player).getNextStartedActivityForResult();
        // The trim button starts the trimmer for a result with request code 101, and the trimmer
        // is built from that intent.
        assertEquals(101, trim.requestCode);
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, trim.intent).setup().get();
        ((SeekBar) trimmer.findViewById(R.id.startSeekBar)).setProgress(1);
        ((SeekBar) trimmer.findViewById(R.id.endSeekBar)).setProgress(4);
        // Start is set to 1 s and end to 4 s, then the part is saved.
        trimmer.findViewById(R.id.saveBtn).performClick();
        assertTrue(trimmer.isFinishing());
        Intent result = shadowOf(trimmer).getResultIntent();
        File trimmed = new File(result.getStringExtra("INTENT_VIDEO_FILE"));
        // The trimmed file is written beside the source.
        assertEquals(source.getParentFile(), trimmed.getParentFile());

        Movie movie = MovieCreator.build(trimmed.getPath());
        for (Track track : movie.getTracks()) {
            // Each track of the result lasts 3 s, within 0.1 s.
            assertEquals(3.0, (double) track.getDuration() / track.getTrackMetaData().getTimescale(), 0.1);
        }
        shadowOf(player).receiveResult(trim.intent, shadowOf(trimmer).getResultCode(), result);
        // Passing the result back makes the player show the new path in a toast.
        assertEquals("Video Trimmed Successful. Video Path : " + trimmed.getPath(), ShadowToast.getTextOfLatestToast());
    }
}
