/*
 * Shows video files in a RecyclerView, first as a fixed number of placeholder rows that only play
 * a loading animation, then as real rows once showShimmer is false. Each real row shows the file
 * name and modification date and loads a Glide thumbnail under a loading overlay. Tap opens
 * VideoPlayerActivity, long press shares the file through a FileProvider URI, and the info button
 * opens InfoBottomSheet with mAdapterCallback. The list lives in a static field, so the
 * constructor, filterList and getVideoArrayList all read or replace one list shared by every
 * instance.
 */
package com.bradezo.videosplayer.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bradezo.videosplayer.Activity.VideoPlayerActivity;
import com.bradezo.videosplayer.InfoBottomSheet;
import com.bradezo.videosplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class AllVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements InfoBottomSheet.BottomSheetListener {
    /**
     * Static, so each constructor call or filterList on any instance replaces it, and
     * getVideoArrayList returns whichever list was set last.
     */
    public static ArrayList<File> videoArrayList;

    /**
     * While true, getItemCount and onBindViewHolder ignore videoArrayList entirely, so the list
     * may still be empty; nothing in this class sets it to false.
     */
    public boolean showShimmer = true;
    /**
     * Number of placeholder rows reported while showShimmer is true.
     */
    int SHIMMER_ITEM_NUMBER = 20;
    public Context context;
    Activity activity;
    /**
     * Not called here; it is handed to each InfoBottomSheet opened from a row.
     */
    private AdapterCallback mAdapterCallback;

    /**
     * Also used as the callback type by FoldersVideosAdapter, so one host implementation can serve
     * both lists.
     */
    public interface AdapterCallback {
        void onDeleteClick(File file);
        void onShareClick(File file);
    }

    public AllVideosAdapter(Context context, ArrayList<File> videoArrayList, Activity activity, AdapterCallback mAdapterCallback) {
        this.context = context;
        this.videoArrayList = videoArrayList;
        this.activity = activity;
        this.mAdapterCallback = mAdapterCallback;
    }

    @Override
    public void onDeleteButtonClicked(File file) {
        // Only shows a short toast; the file itself is not touched.
        Toast.makeText(context,"vi",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShareButtonClicked(File file) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_videos_items,parent,false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,int position) {
        // The cast holds because onCreateViewHolder only ever creates VideoHolder.
        VideoHolder videoHolder = (VideoHolder) holder;
        if(showShimmer){
            // Placeholder rows show only the loading animation
            videoHolder.gifImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.loading).into(videoHolder.gifImage);
            // Placeholder rows must not react to taps, since no file backs them.
            videoHolder.container.setClickable(false);
        }
        else {
            Date date = new Date();
            // lastModified is milliseconds since the epoch, or 0 if the file is missing, which
            // would show as the epoch date.
            date.setTime(videoArrayList.get(position).lastModified());
            // Needed because a recycled holder may have been a placeholder with clicks turned off.
            videoHolder.container.setClickable(true);
            videoHolder.titleTextView.setText(videoArrayList.get(position).getName());
            try{
                videoHolder.dateTextView.setText(String.valueOf(date));
            }
            catch (Exception e){
                Toast.makeText(context, "Cannot Set The Date Of Video On Position "+ position, Toast.LENGTH_SHORT).show();
            }
            // The overlay covers the thumbnail area until the listener below hides it on success
            // or swaps in the error drawable on failure.
            videoHolder.gifImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.loading).into(videoHolder.gifImage);
            // Both callbacks return false, so Glide still delivers the result or its own error
            // handling to videoImage after the overlay is updated.
            Glide.with(context).load(videoArrayList.get(position)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    videoHolder.gifImage.setVisibility(View.VISIBLE);
                    Glide.with(context).load(R.drawable.error).into(videoHolder.gifImage);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    videoHolder.gifImage.setVisibility(View.GONE);
                    return false;
                }
            }).into(videoHolder.videoImage);
            videoHolder.infoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured at bind time, so the sheet gets whatever file sits at
                    // that index in the static list when tapped.
                    InfoBottomSheet infoBottomSheet = new InfoBottomSheet(videoArrayList.get(position),context,mAdapterCallback);
                    // Requires the context to be a FragmentActivity; any other context throws
                    // ClassCastException on tap.
                    infoBottomSheet.show(((FragmentActivity) context).getSupportFragmentManager(),infoBottomSheet.getTag());
                }
            });
            videoHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, VideoPlayerActivity.class);
                        intent.putExtra("video", videoArrayList.get(position).getPath());
                        // With 12 files, tapping the fourth row sends pos 3 and lastIndex 11.
                        intent.putExtra("pos",position);
                        intent.putExtra("lastIndex",videoArrayList.size()-1);
                        intent.putExtra("name","ALL VIDEOS");
                        context.startActivity(intent);
                    }
                    catch (Exception e){
                        Toast.makeText(context,"Some Error Occured.",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            videoHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The authority must match a provider declared for this package, and the file
                    // must sit under one of its configured paths, or getUriForFile throws
                    // IllegalArgumentException.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", videoArrayList.get(position)));
                    intent.setType("video/mp4");
                    // Lets the chosen receiving app read the content URI without any storage
                    // permission of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(intent,"Send video via:"));
                    // Returning true consumes the long press so the normal click handler does not
                    // also fire.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if(showShimmer){
            // E.g. 20 rows while loading, whatever the list size.
            return SHIMMER_ITEM_NUMBER;
        }
        return videoArrayList.size();
    }
    /**
     * Copies filteredList into a new ArrayList, so later changes to the caller's list do not alter
     * the rows, then rebinds every row; while showShimmer is true the new list still does not
     * show.
     */
    public void filterList(ArrayList<File> filteredList) {
        Log.d("MyTag", "filterList: "+filteredList);
        videoArrayList = new ArrayList<>(filteredList);

        notifyDataSetChanged();
    }

    /**
     * Static, so it returns the list most recently set by any instance, not necessarily the one
     * this screen shows.
     */
    public static ArrayList<File> getVideoArrayList(){
        return videoArrayList;
    }

}
