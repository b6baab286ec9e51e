/*
 * Lists folders by name and video count, and on a row tap passes that row's FoldersModel to the
 * listener supplied by FoldersFragment. The list reference is kept as given, so changes the caller
 * makes to it appear once the adapter is notified.
 */
package com.bradezo.videosplayer.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradezo.videosplayer.FoldersModel;
import com.bradezo.videosplayer.Frgaments.FoldersFragment;
import com.bradezo.videosplayer.R;

import java.util.ArrayList;

public class FoldersAdapter extends RecyclerView.Adapter<FoldersAdapter.ViewHolder> {

    private final ArrayList<FoldersModel> foldersList;
    private final FoldersFragment.OnListFragmentInteractionListener mListener;

    public FoldersAdapter(ArrayList<FoldersModel> folders, FoldersFragment.OnListFragmentInteractionListener listener) {
        foldersList = folders;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.folders_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(foldersList.get(position).getFolderName());
        // E.g. a folder size of 5 shows as "5 Videos".
        holder.noOfFiles.setText(foldersList.get(position).getFolderSize()+" Videos");
    }

    @Override
    public int getItemCount() {
        return foldersList.size();
    }

    /**
     * Non-static so the click handler can reach foldersList and mListener of the enclosing
     * adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public TextView noOfFiles;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_view);
            noOfFiles = itemView.findViewById(R.id.noOfFiles_view);

            // Set once per holder; getAdapterPosition is read at tap time, so a recycled holder
            // reports its current row rather than the one it was created for.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener, taps are simply ignored.
                    if (mListener != null) {
                        // Notify the listener that an item has been selected.
                        mListener.onListFragmentInteraction(foldersList.get(getAdapterPosition()));
                    }
                }
            });

        }
    }
}
