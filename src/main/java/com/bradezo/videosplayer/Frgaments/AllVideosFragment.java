package com.bradezo.videosplayer.Frgaments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradezo.videosplayer.Adapters.AllVideosAdapter;
import com.bradezo.videosplayer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AllVideosFragment extends Fragment implements AllVideosAdapter.AdapterCallback{

    public static final String TAG = "MyTag";
    public static ArrayList<File> videosList;
    public static ArrayList<File> searchList;
    RecyclerView mRecyclerView;
    public static File directoryPhone;
    public static AllVideosAdapter mAdapter;
    public static Activity mActivity;

    public AllVideosFragment(Activity activity) {
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_all_videos, container, false);


        videosList = new ArrayList<>();
        directoryPhone = new File("/mnt/");

        //Get reference from RecyclerView
        mRecyclerView = view.findViewById(R.id.recyclerView_phone);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new AllVideosAdapter(mActivity,videosList,mActivity,this);
        mRecyclerView.setAdapter(mAdapter);


        new GetPhoneData().execute(directoryPhone);

        return view;
    }

    /**
     * Case-insensitive substring match on the file name, so an empty query keeps every video.
     * videosList itself is left unchanged.
     */
    public static void Search(String s) {
        Log.d(TAG, "run: called " + videosList);
        searchList = new ArrayList<>();
        for (File videos : videosList) {
            Log.d(TAG, "onQueryTextChange: Video " + videos);
            if (videos.getName().toLowerCase().contains(s.toLowerCase())) {
                searchList.add(videos);
            }
        }
        Log.d(TAG, "onQueryTextChange: Search List " + searchList);
        mAdapter.filterList(searchList);
    }

    public static class GetPhoneData extends AsyncTask<File, Integer, ArrayList<File>> {

        @Override
        protected ArrayList<File> doInBackground(File... voids) {
            // Walks every subdirectory under /mnt/ and appends to the shared videosList rather
            // than building a new list.
            getFile(directoryPhone);
            return videosList;
        }

        public ArrayList<File> getFile(File directory) {
            File[] files = directory.listFiles();

            // listFiles returns null for unreadable paths and non-directories, so those are
            // skipped rather than failing the scan.
            if (files != null && files.length > 0) {

                for (File singleFile : files) {

                    if (singleFile.isDirectory()) {
                        getFile(singleFile);

                    } else {
                        // endsWith is case-sensitive, so a name ending in ".MP4" is not collected.
                        if (singleFile.getName().endsWith(".mp4")) {
                            videosList.add(singleFile);

                        }
                    }
                }

            }
            return videosList;
        }

        @Override
        protected void onPostExecute(ArrayList<File> files) {
            super.onPostExecute(files);


            // Sorting by last-modified time ascending and then reversing leaves the newest first:
            // times 100, 300, 200 sort to 100, 200, 300 and reverse to 300, 200, 100.
            Collections.sort(videosList, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    return Long.compare(file1.lastModified(), file2.lastModified());
                }
            });

            Collections.reverse(videosList);

            mAdapter.showShimmer = false;
            mAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onDeleteClick(File file) {
        File fileToDelete = new File(file.getPath());

        boolean deleted = fileToDelete.delete();

        // Each fallback overwrites deleted, so the toast reports only the last attempt made.
        if (fileToDelete.exists()) {
            try {
                deleted = fileToDelete.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fileToDelete.exists()) {
                deleted = mActivity.deleteFile(fileToDelete.getName());
            }
        }


        if (deleted) {
            Toast.makeText(mActivity, "File Deleted Successfully", Toast.LENGTH_SHORT).show();

            // The rescan appends to videosList, so without clearing it first every remaining video
            // would be listed twice.
            videosList.clear();
            mAdapter.showShimmer = true;
            mAdapter.notifyDataSetChanged();

            mRecyclerView.scrollToPosition(0);
            new GetPhoneData().execute(directoryPhone);

        }else {
            Toast.makeText(mActivity, "Error While Deleting This Video.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onShareClick(File file) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(String.valueOf(file.getAbsoluteFile())));
        shareIntent.setType("file/*");
        startActivity(Intent.createChooser(shareIntent, "Send video via:"));

    }
}
