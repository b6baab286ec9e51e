/*
 * Lists every .mp4 file found under /mnt/ in a RecyclerView, newest first, with search, delete and
 * share actions. onCreateView builds the shared static list and adapter, then starts GetPhoneData.
 * That task walks the tree off the main thread and, back on the main thread, replaces videosList,
 * sorts it, turns off the adapter's shimmer and reapplies the current query through Search.
 * Search, the scan and the delete callback all share the static fields videosList, mAdapter, query
 * and mActivity, so Search needs onCreateView to have run first. A successful delete clears the
 * list and starts a fresh scan.
 */
package com.bradezo.videosplayer.Frgaments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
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
    /**
     * Full scan result, newest first; it is only refilled in GetPhoneData.onPostExecute and
     * cleared after a successful delete.
     */
    public static ArrayList<File> videosList;
    public static ArrayList<File> searchList;
    /**
     * Last search text, kept so each finished scan can filter the new list the same way; it starts
     * empty, so nothing is filtered until a search runs.
     */
    static String query = "";
    RecyclerView mRecyclerView;
    public static File directoryPhone;
    public static AllVideosAdapter mAdapter;
    public static Activity mActivity;

    public AllVideosFragment() {
    }

    public AllVideosFragment(Activity activity) {
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_all_videos, container, false);
        // A fragment that the system recreates, e.g. after rotation, is built without arguments.
        mActivity = requireActivity();

        // A fresh list on each view creation; the adapter below holds this same list object, so
        // later clear and addAll calls show up once notifyDataSetChanged is called.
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
     * videosList itself is left unchanged; each finished scan applies the query again.
     */
    public static void Search(String s) {
        query = s;
        Log.d(TAG, "run: called " + videosList);
        searchList = new ArrayList<>();
        for (File video : videosList) {
            Log.d(TAG, "onQueryTextChange: Video " + video);
            if (video.getName().toLowerCase().contains(s.toLowerCase())) {
                searchList.add(video);
            }
        }
        Log.d(TAG, "onQueryTextChange: Search List " + searchList);
        mAdapter.filterList(searchList);
    }

    public static class GetPhoneData extends AsyncTask<File, Integer, ArrayList<File>> {
        /**
         * Per-task accumulator, so two scans running at once never write into the same list.
         */
        private final ArrayList<File> found = new ArrayList<>();

        @Override
        protected ArrayList<File> doInBackground(File... directories) {
            // Walks every subdirectory under /mnt/ into this scan's own list. The shared
            // videosList is only replaced on the main thread, once the scan is done.
            getFile(directoryPhone);
            return found;
        }

        /**
         * Depth-first walk adding every file whose name ends in ".mp4", compared case-sensitively,
         * so "clip.MP4" is skipped. A null or empty listing, as for an unreadable folder, adds
         * nothing. Results go into found, and the return value is that same list.
         */
        public ArrayList<File> getFile(File directory) {
            File[] files = directory.listFiles();

            if (files != null && files.length > 0) {

                for (File singleFile : files) {

                    if (singleFile.isDirectory()) {
                        getFile(singleFile);

                    } else {
                        if (singleFile.getName().endsWith(".mp4")) {
                            found.add(singleFile);

                        }
                    }
                }

            }
            return found;
        }

        @Override
        protected void onPostExecute(ArrayList<File> files) {
            super.onPostExecute(files);
            videosList.clear();
            videosList.addAll(files);

            // Sorting by modification time ascending and then reversing gives newest first: times
            // 100, 300, 200 sort to 100, 200, 300 and reverse to 300, 200, 100.
            Collections.sort(videosList, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    return Long.compare(file1.lastModified(), file2.lastModified());
                }
            });

            Collections.reverse(videosList);

            // Shimmer stays on from adapter creation, or from a delete, until real data has
            // arrived.
            mAdapter.showShimmer = false;
            mAdapter.notifyDataSetChanged();
            // Reapplying the query pushes a filtered copy to the adapter; with an empty query that
            // copy holds every video.
            Search(query);

        }
    }

    @Override
    public void onDeleteClick(File file) {
        File fileToDelete = new File(file.getPath());

        // Up to three attempts: the path as given, then its canonical form, then
        // Context.deleteFile with the bare name, which only looks in the app's private files
        // directory. A later attempt only runs while the file still exists, and deleted holds the
        // result of the last attempt made.
        boolean deleted = fileToDelete.delete();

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

            // The rescan refills videosList when it is done; until then the deleted video is not
            // listed.
            videosList.clear();
            mAdapter.showShimmer = true;
            mAdapter.notifyDataSetChanged();

            // Back to the top, since the rescanned list starts again from the newest video.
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
        // getUriForFile needs a provider registered under the authority package name plus
        // ".fileprovider" whose paths cover this file, otherwise it throws
        // IllegalArgumentException. The read-grant flag lets the receiving app open that content
        // URI.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file));
        shareIntent.setType("video/mp4");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Send video via:"));

    }
}
