/*
 * Lists the videos of one folder in a RecyclerView, with the same row behaviour as
 * AllVideosAdapter: placeholder rows while showShimmer is true, then name, date, Glide thumbnail,
 * tap to play, long press to share and an info sheet. It differs in showing 10 placeholders,
 * labelling the player launch "FOLDERS VIDEOS" and not implementing the bottom-sheet listener
 * itself. Its static list is separate from AllVideosAdapter's, but is likewise shared by every
 * instance of this class and replaced by each constructor call and filterList.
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

public class FoldersVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by all instances of this class only; AllVideosAdapter keeps its own static list.
     */
    public static ArrayList<File> videoArrayList;

    /**
     * While true, rows are placeholders and videoArrayList is never read.
     */
    public boolean showShimmer = true;
    /**
     * E.g. 10 placeholder rows while loading.
     */
    int SHIMMER_ITEM_NUMBER = 10;
    private Context context;
    Activity activity;
    /**
     * Forwarded to each InfoBottomSheet opened from a row.
     */
    private AllVideosAdapter.AdapterCallback callback;

    public FoldersVideosAdapter(Context context, ArrayList<File> videoArrayList, Activity activity, AllVideosAdapter.AdapterCallback callback) {
        this.context = context;
        this.videoArrayList = videoArrayList;
        this.activity = activity;
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_videos_items,parent,false);
        // Reuses the same row layout as AllVideosAdapter; the cast in onBindViewHolder relies on
        // this holder type.
        return new FoldersVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FoldersVideoHolder videoHolder = (FoldersVideoHolder) holder;

        if(showShimmer){
            // Placeholder rows show only the loading animation
            videoHolder.gifImage.setVisibility(View.VISIBLE);
            // No file backs a placeholder row, so it must not react to taps.
            videoHolder.container.setClickable(false);
            Glide.with(context).load(R.drawable.loading).into(videoHolder.gifImage);
        }
        else{
            Date date = new Date();
            // A missing file gives 0, shown as the epoch date.
            date.setTime(videoArrayList.get(position).lastModified());
            // A recycled placeholder holder arrives with clicks turned off.
            videoHolder.container.setClickable(true);
            videoHolder.titleTextView.setText(videoArrayList.get(position).getName());
            try{
                videoHolder.dateTextView.setText(String.valueOf(date));
            }
            catch (Exception e){
                Toast.makeText(context, "Cannot Set The Date Of Video On Position "+ position, Toast.LENGTH_SHORT).show();
            }
            // Overlay stays until the listener hides it on success or shows the error drawable on
            // failure.
            videoHolder.gifImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.loading).into(videoHolder.gifImage);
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
            videoHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, VideoPlayerActivity.class);
                        // With 8 files, tapping the first row sends pos 0 and lastIndex 7.
                        intent.putExtra("video", videoArrayList.get(position).getPath());
                        intent.putExtra("pos", position);
                        intent.putExtra("name", "FOLDERS VIDEOS");
                        intent.putExtra("lastIndex", videoArrayList.size() - 1);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, "Some Error Occured.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            videoHolder.infoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InfoBottomSheet infoBottomSheet = new InfoBottomSheet(videoArrayList.get(position),context,callback);
                    // Throws ClassCastException on tap unless the context is a FragmentActivity.
                    infoBottomSheet.show(((FragmentActivity) context).getSupportFragmentManager(),infoBottomSheet.getTag());
                }
            });

            videoHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The authority is the package name plus ".fileprovider"; a file outside the
                    // provider's configured paths makes getUriForFile throw.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", videoArrayList.get(position)));
                    intent.setType("video/mp4");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(intent,"Send video via:"));
                    // Consumes the long press so the tap handler does not also run.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if(showShimmer){
            return SHIMMER_ITEM_NUMBER;
        }
        return videoArrayList.size();
    }
    public void filterList(ArrayList<File> filteredList) {
        Log.d("MyTag", "filterList: "+filteredList);
        // A copy, so later edits to filteredList do not change the rows; every row is then
        // rebound.
        videoArrayList = new ArrayList<>(filteredList);
        notifyDataSetChanged();
    }

    public static ArrayList<File> getVideoArrayList(){
        // Returns the list last set by any instance of this class.
        return videoArrayList;
    }
}
