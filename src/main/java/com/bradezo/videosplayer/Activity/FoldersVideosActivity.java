/*
 * Shows one folder's videos as a list and acts on the delete and share clicks its rows report.
 * onCreate turns the "path" extra into the folder field, which getVideos rescans on every call. It
 * scans once to fill the adapter, and again after each successful delete to replace the adapter's
 * list. Sharing hands the file to another app through a FileProvider content URI rather than a
 * file path.
 */
package com.bradezo.videosplayer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradezo.videosplayer.Adapters.AllVideosAdapter;
import com.bradezo.videosplayer.Adapters.FoldersVideosAdapter;
import com.bradezo.videosplayer.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the ".mp4" files of the folder given by the "path" extra, titled with the "name" extra.
 */
public class FoldersVideosActivity extends AppCompatActivity implements AllVideosAdapter.AdapterCallback {
    private FoldersVideosAdapter adapter;
    private File folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folders_videos);
        // The "path" extra is required, since new File(null) throws NullPointerException.
        folder = new File(getIntent().getStringExtra("path"));
        setTitle(getIntent().getStringExtra("name"));
        RecyclerView recyclerView = findViewById(R.id.recyclerView_folderVideos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FoldersVideosAdapter(this, getVideos(), this, this);
        adapter.showShimmer = false;
        recyclerView.setAdapter(adapter);
    }

    /**
     * The folder's own files whose names end in ".mp4", as FoldersFragment counts them.
     */
    private ArrayList<File> getVideos() {
        ArrayList<File> videos = new ArrayList<>();
        File[] files = folder.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, which yields
        // an empty list rather than an error.
        if (files != null) {
            for (File file : files) {
                // The match is case-sensitive and covers direct children only, so "clip.MP4" and
                // videos in subfolders are left out; the order is whatever listFiles returns,
                // which is not sorted.
                if (file.getName().endsWith(".mp4")) {
                    videos.add(file);
                }
            }
        }
        return videos;
    }

    @Override
    public void onDeleteClick(File file) {
        // On success the whole folder is rescanned instead of removing one row, so the list also
        // picks up any other change; a failed delete leaves the list as it was.
        if (file.delete()) {
            Toast.makeText(this, "File Deleted Successfully", Toast.LENGTH_SHORT).show();
            adapter.filterList(getVideos());
        } else {
            Toast.makeText(this, "Error While Deleting This Video.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onShareClick(File file) {
        // The authority must match the FileProvider declared for this package, and the read grant
        // lets the chosen app open the content URI.
        Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Send video via:"));
    }
}
