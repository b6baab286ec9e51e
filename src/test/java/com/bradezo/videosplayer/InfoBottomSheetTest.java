/*
 * Drives the video-info bottom sheet through the app's two video lists in Robolectric, on the list
 * of all videos and on a single folder's list. Each test makes files through the TestVideos rule,
 * starts the main screen so its held scans fill the list, then taps a row's info button and reads
 * the sheet that the fragment manager holds. The static helpers `openSheet`, `shownSheet`, `text`
 * and `assertSharedFile` are public so other tests can open and inspect the same sheet. They check
 * the detail texts, the toast when a file has no metadata, the share chooser from a long press or
 * the sheet's share button, and deletion of a file with its row.
 */
package com.bradezo.videosplayer;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bradezo.videosplayer.Activity.FoldersVideosActivity;
import com.bradezo.videosplayer.Activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import static com.bradezo.videosplayer.TestVideos.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoBottomSheetTest {
    /**
     * A fresh rule per test clears the test folder, holds the app's background scans until
     * `runScans`, and grants the storage permission.
     */
    @Rule
    public final TestVideos videos = new TestVideos();

    /**
     * Taps the info button of the list's row and returns the sheet's view, or null when no sheet
     * is shown.
     */
    public static View openSheet(FragmentActivity activity, View infoButton) {
        infoButton.performClick();
        // Idling the main looper lets the sheet's fragment transaction commit, so its view exists
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return shownSheet(activity);
    }

    public static View shownSheet(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InfoBottomSheet) {
                // The sheet's view may be null if the fragment has not yet created it.
                return fragment.getView();
            }
        }
        return null;
    }

    public static String text(View sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    /**
     * Asserts that the last started activity is the "Send video via:" chooser for the file.
     */
    public static void assertSharedFile(FragmentActivity activity, File file) throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send video via:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        // The read grant is tested as one bit of the flags, so other flags on the intent do not
        // matter.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A receiving app reaches the file through the content resolver.
        try (Cursor cursor = activity.getContentResolver().query(send.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The display name is the only column checked, and it must match the file's own name.
            assertEquals(file.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
    }

    /**
     * A finger held on the view for a second, then lifted.
     */
    private static void longPress(View view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the clock a full second before lifting lets the view's long-press timeout fire
        // while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The lift is stamped 1000 ms after the down event to match the time that has passed.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowInfoShowsTheVideoDetailsAndTheBanner() throws Exception {
        File video = videos.make("Movies/clip.mp4", 10);
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // Padding the empty file to 1572864 bytes gives 1572864 / 1048576 = 1.5, which the
            // sheet shows as "1.5 MB".
            file.setLength(1572864);
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        // 3725000 ms is 3725 s, which is 3600 s for 1 hr plus 125 s, or 2 min 5 sec, giving the
        // expected duration text.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        // Scans must run before the row lookup, or the list would still be empty.
        MainActivity activity = videos.startMain();
        View sheet = openSheet(activity, row(activity.findViewById(R.id.recyclerView_phone), 0).findViewById(R.id.infoBtn));

        assertEquals("clip.mp4", text(sheet, R.id.fileNameText));
        assertEquals("Resolution : 160*120", text(sheet, R.id.videoSizeText));
        assertEquals("Duration : 01 hr, 02 min, 05 sec", text(sheet, R.id.duration));
        assertEquals("Video Size : 1.5 MB", text(sheet, R.id.fileSizeText));
        assertEquals("Video Path : " + video.getCanonicalPath(), text(sheet, R.id.pathText));
        assertEquals(1, ((ViewGroup) sheet.findViewById(R.id.banner_container_infoDialog)).getChildCount());
    }

    @Test
    public void sheetOfAFileWithoutMetadataStillOpens() throws Exception {
        // The file stays empty and no metadata is registered for its path, so reading its details
        // fails.
        videos.make("Movies/broken.mp4", 10);
        MainActivity activity = videos.startMain();
        View sheet = openSheet(activity, row(activity.findViewById(R.id.recyclerView_phone), 0).findViewById(R.id.infoBtn));
        assertNotNull(sheet);
        assertEquals("Cannot Show Details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sheetShareAndRowLongPressOfferTheFile() throws Exception {
        File video = videos.make("Movies/clip.mp4", 10);
        MainActivity activity = videos.startMain();
        View row = row(activity.findViewById(R.id.recyclerView_phone), 0);
        longPress(row);
        assertSharedFile(activity, video);
        // The press is not also taken as a tap that opens the player.
        assertNull(shadowOf(activity).getNextStartedActivity());

        View sheet = openSheet(activity, row.findViewById(R.id.infoBtn));
        sheet.findViewById(R.id.share_infoDialog).performClick();
        assertSharedFile(activity, video);

        // Repeats both share paths on a folder's list, which the tap on the Folders tab opens as a
        // separate activity.
        FoldersVideosActivity folder = TestVideos.openFolder(activity, "Movies");
        View folderRow = row(folder.findViewById(R.id.recyclerView_folderVideos), 0);
        longPress(folderRow);
        assertSharedFile(folder, video);
        assertNull(shadowOf(folder).getNextStartedActivity());
        openSheet(folder, folderRow.findViewById(R.id.infoBtn)).findViewById(R.id.share_infoDialog).performClick();
        assertSharedFile(folder, video);
    }

    @Test
    public void sheetDeleteRemovesTheVideoAndItsRow() throws Exception {
        // The file made 10 minutes ago is newer than the one made 20 minutes ago, and the row at
        // position 0 is expected to be it.
        File first = videos.make("Movies/first.mp4", 10);
        File second = videos.make("Movies/second.mp4", 20);
        MainActivity activity = videos.startMain();
        RecyclerView allVideos = activity.findViewById(R.id.recyclerView_phone);
        openSheet(activity, row(allVideos, 0).findViewById(R.id.infoBtn)).findViewById(R.id.delete_infoDialog).performClick();
        assertFalse(first.exists());
        assertEquals("File Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // The list of all videos only drops the row after the scans that the delete started have
        // run.
        videos.runScans();
        assertEquals(1, allVideos.getAdapter().getItemCount());
        assertEquals("second.mp4", text(row(allVideos, 0), R.id.titleTextView));

        FoldersVideosActivity folder = TestVideos.openFolder(activity, "Movies");
        RecyclerView folderVideos = folder.findViewById(R.id.recyclerView_folderVideos);
        openSheet(folder, row(folderVideos, 0).findViewById(R.id.infoBtn)).findViewById(R.id.delete_infoDialog).performClick();
        assertFalse(second.exists());
        // The folder's list drops the row at once, with no scan run.
        assertEquals(0, folderVideos.getAdapter().getItemCount());
        // Idling lets the sheet's dismissal take effect before checking that it is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownSheet(folder));
    }
}
