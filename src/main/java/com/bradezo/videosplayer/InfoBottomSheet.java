/*
 * Shows a bottom sheet of details for one video file: its name, modified date, resolution, path,
 * duration and size in MB, plus a banner ad. The file, a context and an adapter callback come in
 * through the constructor. Resolution and duration are read with MediaMetadataRetriever when the
 * view is built. The share and delete buttons pass the same file to the callback and then dismiss
 * the sheet.
 */
package com.bradezo.videosplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradezo.videosplayer.Adapters.AllVideosAdapter;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class InfoBottomSheet extends BottomSheetDialogFragment {

    File videoFile;
    /**
     * Receives the share and delete actions; it must be non-null before either button is tapped.
     */
    private AllVideosAdapter.AdapterCallback mAdapterCallback;
    private BottomSheetListener mListener;
    Context context;

    /**
     * The context must be non-null; it is used for the ad view, its string resource and the error
     * toast.
     */
    public InfoBottomSheet(File videoFile, Context context, AllVideosAdapter.AdapterCallback callback) {
        this.videoFile = videoFile;
        this.context = context;
        mAdapterCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.info_dialog, container, false);
        ImageButton shareBtn = v.findViewById(R.id.share_infoDialog);
        ImageButton deleteBtn = v.findViewById(R.id.delete_infoDialog);
        // The callback runs before dismiss, so it gets the file while the sheet is still showing.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterCallback.onShareClick(videoFile);
                dismiss();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterCallback.onDeleteClick(videoFile);
                dismiss();
            }
        });
        // Any failure in this block shows one toast and still returns the inflated view. Since
        // every label is set only at the end, a failure leaves all of them with their layout
        // defaults. A missing duration makes parseLong throw, and getCanonicalPath can throw
        // IOException.
        try {
            Date lastModifiedDate = new Date();
            lastModifiedDate.setTime(videoFile.lastModified());

            TextView videoName = v.findViewById(R.id.fileNameText);
            TextView date = v.findViewById(R.id.dateText);
            TextView resolution = v.findViewById(R.id.videoSizeText);
            TextView videoPath = v.findViewById(R.id.pathText);
            TextView videoSize = v.findViewById(R.id.fileSizeText);
            TextView videoDuration = v.findViewById(R.id.duration);
            // The ad unit id comes from the banner string resource, and the view is added to the
            // layout's banner container before loading.
            AdView adView = new AdView(context, context.getString(R.string.banner), AdSize.BANNER_HEIGHT_50);

            LinearLayout bannerContainer = v.findViewById(R.id.banner_container_infoDialog);
            bannerContainer.addView(adView);

            // Request an ad
            adView.loadAd();

            // Width, height and duration come back as strings; a key with no value returns null.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoFile.getPath());
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String extractedDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Released as soon as the three values are read, before any parsing that could throw.
            retriever.release();
            long millSecond = Long.parseLong(extractedDuration);
            // Minutes are what is left after whole hours, and seconds what is left after whole
            // minutes. For example, 3,725,000 ms gives "01 hr, 02 min, 05 sec".
            String duration = String.format("%02d hr, %02d min, %02d sec", TimeUnit.MILLISECONDS.toHours(millSecond),
                    TimeUnit.MILLISECONDS.toMinutes(millSecond) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millSecond)),
                    TimeUnit.MILLISECONDS.toSeconds(millSecond) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millSecond)));
            // Bytes are divided by 1024 twice as floats, with no rounding: 5,242,880 bytes gives
            // 5120.0 KB and then 5.0 MB. 3,000,000 bytes prints as 2.861023 MB.
            float sizeInKb = videoFile.length() / 1024f;
            float sizeInMb = sizeInKb / 1024.0f;
            videoName.setText(videoFile.getName());
            // Printed with Date.toString, so the text follows the device's default time zone.
            date.setText(String.valueOf(lastModifiedDate));
            // A null width or height prints as the word "null", for example "Resolution :
            // null*null".
            resolution.setText("Resolution : " + width + "*" + height);
            videoPath.setText("Video Path : " + videoFile.getCanonicalPath());
            videoDuration.setText("Duration : " + duration);
            videoSize.setText("Video Size : " + sizeInMb + " MB");


        } catch (Exception e) {
            Toast.makeText(context, "Cannot Show Details", Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    public interface BottomSheetListener {
        void onShareButtonClicked(File videoFile);

        void onDeleteButtonClicked(File videoFile);
    }
}
