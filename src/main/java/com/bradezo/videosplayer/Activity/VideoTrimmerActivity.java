package com.bradezo.videosplayer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bradezo.videosplayer.R;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Trims the video at the "EXTRA_PATH" extra. Its start and end are picked in seconds, the whole
 * video at first, and Save writes the part between them as a new ".mp4" beside it, returned in
 * the "INTENT_VIDEO_FILE" extra. A file it cannot read or write ends the screen with no data.
 */
public class VideoTrimmerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    private File source;
    private Movie movie;
    private SeekBar startSeekBar, endSeekBar;
    private TextView startText, endText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);
        source = new File(getIntent().getStringExtra("EXTRA_PATH"));
        try {
            movie = MovieCreator.build(source.getPath());
        } catch (Exception e) {
            fail();
            return;
        }
        double duration = 0;
        for (Track track : movie.getTracks()) {
            duration = Math.max(duration, (double) track.getDuration() / track.getTrackMetaData().getTimescale());
        }
        startText = findViewById(R.id.startText);
        endText = findViewById(R.id.endText);
        startSeekBar = findViewById(R.id.startSeekBar);
        endSeekBar = findViewById(R.id.endSeekBar);
        startSeekBar.setMax((int) Math.ceil(duration));
        endSeekBar.setMax((int) Math.ceil(duration));
        endSeekBar.setProgress(endSeekBar.getMax());
        startSeekBar.setOnSeekBarChangeListener(this);
        endSeekBar.setOnSeekBarChangeListener(this);
        onProgressChanged(startSeekBar, 0, false);
        findViewById(R.id.saveBtn).setOnClickListener(v -> save());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        startText.setText(String.format("Start : %02d:%02d", startSeekBar.getProgress() / 60, startSeekBar.getProgress() % 60));
        endText.setText(String.format("End : %02d:%02d", endSeekBar.getProgress() / 60, endSeekBar.getProgress() % 60));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void save() {
        double start = startSeekBar.getProgress();
        // A video track can only begin on a sync sample, so the cut moves back to the one before
        // start, for every track alike.
        for (Track track : movie.getTracks()) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                start = syncTimeBefore(track, start);
            }
        }
        Movie trimmed = new Movie();
        for (Track track : movie.getTracks()) {
            trimmed.addTrack(new ClippedTrack(track, sampleAt(track, start), sampleAt(track, endSeekBar.getProgress())));
        }
        File trimmedFile = new File(source.getParent(), "trim_" + System.currentTimeMillis() + "_" + source.getName());
        try (FileOutputStream out = new FileOutputStream(trimmedFile)) {
            new DefaultMp4Builder().build(trimmed).writeContainer(out.getChannel());
        } catch (Exception e) {
            fail();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("INTENT_VIDEO_FILE", trimmedFile.getPath()));
        finish();
    }

    private void fail() {
        Toast.makeText(this, "Cannot Trim This Video.", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The index of the track's first sample that starts at or after the given second.
     */
    private static long sampleAt(Track track, double seconds) {
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double time = 0;
        int sample = 0;
        while (sample < durations.length && time < seconds) {
            time += durations[sample++] / timescale;
        }
        return sample;
    }

    /**
     * The time, in seconds, of the track's last sync sample at or before the given second.
     */
    private static double syncTimeBefore(Track track, double seconds) {
        long[] durations = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        double timescale = track.getTrackMetaData().getTimescale();
        double time = 0;
        double syncTime = 0;
        // Sync samples are numbered from 1.
        for (int sample = 0, sync = 0; sample < durations.length && time <= seconds; sample++) {
            if (sync < syncSamples.length && syncSamples[sync] == sample + 1) {
                syncTime = time;
                sync++;
            }
            time += durations[sample] / timescale;
        }
        return syncTime;
    }
}
