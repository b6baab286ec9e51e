/*
 * Finds folders under /mnt/ and /storage/ that hold .mp4 files and lists them, one entry per
 * folder name, in a RecyclerView. onCreateView shows a progress bar and starts GetFolders, which
 * walks both roots off the main thread. The walk builds FoldersModel entries in the fragment's
 * foldersList and count fields; then, on the main thread, it attaches a FoldersAdapter and hides
 * the bar. Taps reach the host activity through OnListFragmentInteractionListener, which onAttach
 * requires the host to implement and onDetach drops.
 */
package com.bradezo.videosplayer.Frgaments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradezo.videosplayer.Adapters.FoldersAdapter;
import com.bradezo.videosplayer.FoldersModel;
import com.bradezo.videosplayer.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;


/**
 * A fragment representing a list of video folders.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnListFragmentInteractionListener} interface.
 */
public class FoldersFragment extends Fragment {
    private String TAG = "MyTag";

    private OnListFragmentInteractionListener mListener;
    /**
     * Written by the background walk and read in onPostExecute; after each directory is walked it
     * is reassigned to a new list, not just changed.
     */
    ArrayList<FoldersModel> foldersList;
    RecyclerView mRecyclerView;
    ProgressBar progressBar;
    File mntDirectory;
    File storageDirectory;
    Activity activity;
    /**
     * Video count of the most recently seen folder; shared by all recursive getFile calls and
     * reset to zero at the start of each one.
     */
    int count;

    public FoldersFragment() {
    }

    public FoldersFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.folders_fragment, container, false);

        foldersList = new ArrayList<>();
        progressBar = view.findViewById(R.id.progress_folders);
        progressBar.setVisibility(View.VISIBLE);

        //Get reference from RecyclerView
        mRecyclerView = view.findViewById(R.id.recyclerView_folder);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));


        mntDirectory = new File("/mnt/");
        storageDirectory = new File("/storage/");

        // Both roots go to one task and are walked in order, /mnt/ first.
        new GetFolders().execute(mntDirectory, storageDirectory);

        return view;
    }


    /**
     * An inner class rather than a static one, so it reads and writes the fragment's fields
     * directly.
     */
    public class GetFolders extends AsyncTask<File, String, String> {

        @Override
        protected String doInBackground(File... file) {

            for (File folder : file) {
                getFile(folder);
            }
            return "Complete DoInBack";

        }

        /**
         * Recursive walk that skips any entry named "Android" at any depth. Each file whose name
         * contains ".mp4" anywhere adds one entry for its parent folder, so a folder with 3 videos
         * adds 3 entries before deduplication. Every call, nested ones included, ends by
         * collapsing foldersList through removeDuplicates.
         */
        public ArrayList<FoldersModel> getFile(File directory) {
            count = 0;
            File[] files = directory.listFiles();

            if (files != null && files.length > 0) {

                for (File singleFile : files) {
                    if(!singleFile.getName().equals("Android")) {

                        if (singleFile.isDirectory()) {
                            getFile(singleFile);

                        } else {

                            if (singleFile.getName().contains(".mp4")) {

                                try {
                                    // If counting fails, count keeps whatever value it already
                                    // held, and the entry is still added with that value.
                                    count = getNumberOfFiles(Objects.requireNonNull(singleFile.getParentFile()).getPath());
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    Log.d(TAG, "getFile: Error " + e.getMessage());
                                }

                                FoldersModel folder = new FoldersModel(singleFile.getParentFile().getName(), singleFile.getParent(), count);
                                foldersList.add(folder);
                                Log.d(TAG, "getFile: added new string in array");


                            }
                        }
                    }
                }

            }
            foldersList = new ArrayList<>(removeDuplicates(foldersList));
            return foldersList;
        }

        /**
         * Counts only direct children whose names end in ".mp4", so a file with .mp4 elsewhere in
         * its name is listed by getFile but not counted here. A missing folder throws
         * FileNotFoundException; a null listing, as when the path is not a readable directory,
         * throws NullPointerException.
         */
        private int getNumberOfFiles(String path) throws FileNotFoundException{
            File dir = new File(path);
            if (!dir.exists()) {
                throw new FileNotFoundException();
            }
            return Objects.requireNonNull(dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().endsWith(".mp4");
                }
            })).length;
        }

        /**
         * The TreeSet keeps only the first entry for each name, comparing names ignoring case, and
         * returns the entries sorted that way: "Camera", "camera", "Movies" become "Camera",
         * "Movies". Folders at different paths that share a name therefore end up as one entry.
         */
        public ArrayList<FoldersModel> removeDuplicates(ArrayList<FoldersModel> list) {

            // Folders are treated as equal when their names match ignoring case
            Set<FoldersModel> set = new TreeSet<>(new Comparator<FoldersModel>() {
                @Override
                public int compare(FoldersModel o1, FoldersModel o2) {
                    return o1.getFolderName().compareToIgnoreCase(o2.getFolderName());
                }
            });
            set.addAll(list);

            return new ArrayList<>(set);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Log.d(TAG, "onPostExecute: Executed " + s);
            Log.d(TAG, "onPostExecute: " + foldersList);
            // A new adapter is built for each finished walk and gets the host listener set in
            // onAttach, so it can report taps.
            mRecyclerView.setAdapter(new FoldersAdapter(foldersList, mListener));
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once when the host cannot receive folder taps.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity.
        mListener = null;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(FoldersModel model);
    }
}
