// Stand-in for the local AudioWife module (com.skd.audiowife): one shared MediaPlayer with a play/pause view.
package com.skd.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.IOException;

public class AudioWife {

    private static final String TAG = "AudioWife";
    private static AudioWife instance;

    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnCompletionListener onCompletion;
    private boolean prepared;
    private boolean playWhenPrepared;

    public static synchronized AudioWife getInstance() {
        if (instance == null) {
            instance = new AudioWife();
        }
        return instance;
    }

    /** Drops any earlier player and starts preparing the new source in the background. */
    public AudioWife init(Context context, Uri uri) {
        release();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                if (playWhenPrepared) {
                    playWhenPrepared = false;
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletion != null) {
                    onCompletion.onCompletion(mp);
                }
            }
        });
        try {
            player.setDataSource(context.getApplicationContext(), uri);
            player.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "cannot play " + uri, e);
        }
        return this;
    }

    /** A click on the view pauses while playing and plays otherwise. */
    public AudioWife setPlayView(View view) {
        // In this stub one view toggles pause and play, while AudioWife itself pairs setPlayView,
        // which only starts playback, with a separate setPauseView.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    play();
                }
            }
        });
        return this;
    }

    public AudioWife setmOnCompletion(MediaPlayer.OnCompletionListener listener) {
        onCompletion = listener;
        return this;
    }

    public void play() {
        if (mediaPlayer == null) {
            return;
        }
        if (prepared) {
            mediaPlayer.start();
        } else {
            playWhenPrepared = true;
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playWhenPrepared = false;
    }
}
