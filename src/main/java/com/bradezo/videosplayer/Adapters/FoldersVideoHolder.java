/*
 * Caches the views of one all_videos_items row for FoldersVideosAdapter, looked up once at
 * creation so binding does not repeat findViewById. It uses the same view IDs as VideoHolder.
 */
package com.bradezo.videosplayer.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradezo.videosplayer.R;

class FoldersVideoHolder extends RecyclerView.ViewHolder {
    TextView titleTextView, dateTextView;
    ImageView infoBtn, videoImage, gifImage;
    RelativeLayout container;

    FoldersVideoHolder(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        dateTextView = itemView.findViewById(R.id.dateTextView);
        infoBtn = itemView.findViewById(R.id.infoBtn);
        videoImage = itemView.findViewById(R.id.imageView_video);
        container = itemView.findViewById(R.id.container_allVideos);
        // Overlay that shows the loading or error animation above videoImage.
        gifImage = itemView.findViewById(R.id.gifLoading_video);
    }
}
