package com.bradezo.videosplayer;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bradezo.videosplayer.Activity.FoldersVideosActivity;
import com.bradezo.videosplayer.Activity.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Makes video files under /mnt/ (the folder the app scans), grants the storage permission, holds
 * the app's scans until {@link #runScans()}, and removes the files after each test.
 */
public class TestVideos extends ExternalResource {
    public final File root = new File("/mnt/videosplayer-test");
    private final List<Runnable> scans = new ArrayList<>();

    @Override
    protected void before() {
        deleteAll(root);
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    protected void after() {
        deleteAll(root);
    }

    /**
     * An empty file at root/path, modified the given number of minutes ago.
     */
    public File make(String path, int minutesAgo) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        return file;
    }

    /**
     * A copy of the 6 s, 160x120 sample video at root/path.
     */
    public File copySample(String path) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/land.mp4")) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /**
     * Runs the scans the app has started, and what they hand back to the main thread.
     */
    public void runScans() {
        while (!scans.isEmpty()) {
            scans.remove(0).run();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /**
     * Launches the start screen and lets its scans finish.
     */
    public MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runScans();
        return activity;
    }

    /**
     * Taps the folder of the given name on the Folders tab and opens the screen that the tap starts.
     */
    public static FoldersVideosActivity openFolder(MainActivity main, String name) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView folders = main.findViewById(R.id.recyclerView_folder);
        for (int i = 0; i < folders.getAdapter().getItemCount(); i++) {
            if (((TextView) row(folders, i).findViewById(R.id.title_view)).getText().toString().equals(name)) {
                row(folders, i).performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FoldersVideosActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FoldersVideosActivity.class, intent).setup().get();
    }

    /**
     * The shown row at the given position of a list, laid out tall enough to show every row.
     */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
