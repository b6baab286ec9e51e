/*
 * Robolectric tests of the start screen, driven through its views: granting storage, the two tabs,
 * the All Videos list with its placeholders, search, the Folders list and the intents that rows
 * send to the player. The TestVideos rule creates the files each test needs, runScans lets the
 * pending video scans finish, and startMain opens the screen for tests that read the loaded lists.
 * texts reads one TextView per adapter position. folders turns the Folders tab into "name: count"
 * strings such as "Movies: 2 Videos".
 */
package com.bradezo.videosplayer.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bradezo.videosplayer.R;
import com.bradezo.videosplayer.TestVideos;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bradezo.videosplayer.TestVideos.openFolder;
import static com.bradezo.videosplayer.TestVideos.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final TestVideos videos = new TestVideos();

    /**
     * Counts rows by the adapter's item count, so placeholder rows count too; the text view is
     * looked up in the bound row at each position.
     */
    private static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Selects the Folders page before reading its list; titles and counts are joined by index, so
     * both columns must have the same length.
     */
    private static List<String> folders(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView list = activity.findViewById(R.id.recyclerView_folder);
        List<String> folders = texts(list, R.id.title_view);
        List<String> counts = texts(list, R.id.noOfFiles_view);
        for (int i = 0; i < folders.size(); i++) {
            folders.set(i, folders.get(i) + ": " + counts.get(i));
        }
        return folders;
    }

    @Test
    public void startAsksForStorageAndShowsBothTabsOnceGranted() {
        // Denied before the activity is built, so onCreate takes the request branch.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // No tabs exist until the grant arrives.
        assertEquals(0, tabs.getTabCount());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Delivers the system's answer directly, with the request code the activity itself used.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, tabs.getTabCount());
        assertEquals("All Videos", tabs.getTabAt(0).getText());
        assertEquals("Folders", tabs.getTabAt(1).getText());
    }

    @Test
    public void turningTheDeviceWhileTheListLoadsKeepsBothTabsAndListsEachVideoOnce() throws Exception {
        videos.make("a/one.mp4", 10);
        videos.make("b/two.mp4", 20);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreated while scans are still pending; after they run, each list must still hold each
        // video once.
        controller.recreate();
        videos.runScans();
        assertEquals(Arrays.asList("one.mp4", "two.mp4"), texts(controller.get().findViewById(R.id.recyclerView_phone), R.id.titleTextView));
        assertEquals(Arrays.asList("a: 1 Videos", "b: 1 Videos"), folders(controller.get()));
    }

    @Test
    public void allVideosShowsPlaceholdersThenTheVideosNewestFirst() throws Exception {
        videos.make("a/old.mp4", 120);
        videos.make("b/new.mp4", 10);
        videos.make("a/middle.mp4", 60);
        videos.make("a/notes.txt", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView_phone);
        // Before any scan, the list shows 20 placeholder rows whose loading image is visible.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.gifLoading_video).getVisibility());

        videos.runScans();
        // notes.txt is left out, and the expected order is not the creation order.
        assertEquals(Arrays.asList("new.mp4", "middle.mp4", "old.mp4"), texts(list, R.id.titleTextView));
        assertFalse(texts(list, R.id.dateTextView).get(0).isEmpty());
    }

    @Test
    public void searchNarrowsTheListIgnoringCase() throws Exception {
        videos.make("a/Holiday.mp4", 10);
        videos.make("a/work.mp4", 20);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchView search = activity.findViewById(R.id.searchView);
        RecyclerView list = activity.findViewById(R.id.recyclerView_phone);

        // Typed while the list still loads.
        search.setQuery("HOLI", false);
        // The query typed before loading still applies once the videos arrive, and "HOLI" matches
        // "Holiday" regardless of case.
        videos.runScans();
        assertEquals(Arrays.asList("Holiday.mp4"), texts(list, R.id.titleTextView));
        search.setQuery("", false);
        // Clearing the query brings back the full list of two.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void foldersTabListsEachFolderWithItsVideoCount() throws Exception {
        videos.make("Movies/one.mp4", 10);
        videos.make("Movies/two.mp4", 10);
        videos.make("Clips/three.mp4", 10);
        videos.make("Clips/notes.txt", 10);
        // The expected order puts Clips before Movies, and the Clips count ignores notes.txt.
        assertEquals(Arrays.asList("Clips: 1 Videos", "Movies: 2 Videos"), folders(videos.startMain()));
    }

    @Test
    public void folderTapListsItsVideosAndARowTapOpensThePlayer() throws Exception {
        File video = videos.make("Movies/one.mp4", 10);
        videos.make("Clips/two.mp4", 20);
        MainActivity activity = videos.startMain();
        FoldersVideosActivity folderActivity = openFolder(activity, "Movies");
        assertEquals("Movies", folderActivity.getTitle());
        RecyclerView list = folderActivity.findViewById(R.id.recyclerView_folderVideos);
        assertEquals(Arrays.asList("one.mp4"), texts(list, R.id.titleTextView));
        row(list, 0).performClick();
        // The folder list holds one video, so both pos and lastIndex are 0.
        assertPlayerIntent(shadowOf(folderActivity).getNextStartedActivity(), video, 0, 0, "FOLDERS VIDEOS");

        row(activity.findViewById(R.id.recyclerView_phone), 0).performClick();
        // The All Videos list holds both videos, so lastIndex is 1 while one.mp4 is row 0.
        assertPlayerIntent(shadowOf(activity).getNextStartedActivity(), video, 0, 1, "ALL VIDEOS");
    }

    /**
     * The -1 and null defaults make a missing extra fail its comparison.
     */
    private static void assertPlayerIntent(Intent intent, File video, int pos, int lastIndex, String name) {
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getPath(), intent.getStringExtra("video"));
        assertEquals(pos, intent.getIntExtra("pos", -1));
        assertEquals(lastIndex, intent.getIntExtra("lastIndex", -1));
        assertEquals(name, intent.getStringExtra("name"));
    }

    @Test
    public void scanRules() throws Exception {
        videos.make("a/Movies/one.mp4", 10);
        videos.make("b/movies/two.mp4", 20);
        videos.make("Android/media/hidden.mp4", 30);
        videos.make("c/Upper.MP4", 40);
        MainActivity activity = videos.startMain();
        // A name ending in ".MP4" is not collected.
        assertEquals(Arrays.asList("one.mp4", "two.mp4", "hidden.mp4"), texts(activity.findViewById(R.id.recyclerView_phone), R.id.titleTextView));
        // Nothing under a folder named "Android" is listed, and folders of the same name are one entry.
        List<String> folders = folders(activity);
        // a/Movies and b/movies merge into one entry counted as 1 video; the test does not fix
        // which spelling names it, hence equalsIgnoreCase.
        assertEquals(1, folders.size());
        assertTrue(folders.get(0).equalsIgnoreCase("movies: 1 Videos"));
    }
}
