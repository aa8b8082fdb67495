// Replacement for AudioPlayerView: a TextView that plays the audio at a url with MediaPlayer.
// toggleAudio() (also a tap on the view) starts playing, pausing or resuming; the first play
// prepares the player asynchronously and starts when it is ready. The text tells the state:
// "Play", "Loading", "Pause" (while playing). destroy() releases the player. The typeface is left
// to the app.
package com.hugomatilla.audioplayerview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

public class AudioPlayerView extends TextView {

    private static final String LABEL_PLAY = "Play";
    private static final String LABEL_LOADING = "Loading";
    private static final String LABEL_PAUSE = "Pause";

    private String url;
    private MediaPlayer player;
    private boolean prepared;

    public AudioPlayerView(Context context) {
        this(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(LABEL_PLAY);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    toggleAudio();
                } catch (IOException e) {
                    setText(LABEL_PLAY);
                }
            }
        });
    }

    /** The audio to play; a new url drops the player of the previous one. */
    public void withUrl(String url) {
        if (this.url != null && !this.url.equals(url)) {
            destroy();
        }
        this.url = url;
    }

    public void toggleAudio() throws IOException {
        if (url == null) {
            return;
        }
        if (player == null) {
            startLoading();
        } else if (!prepared) {
            // still loading: nothing to toggle yet
        } else if (player.isPlaying()) {
            player.pause();
            setText(LABEL_PLAY);
        } else {
            player.start();
            setText(LABEL_PAUSE);
        }
    }

    public void destroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        setText(LABEL_PLAY);
    }

    private void startLoading() throws IOException {
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        prepared = false;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (player != mp) {
                    return;
                }
                prepared = true;
                p.start();
                setText(LABEL_PAUSE);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                setText(LABEL_PLAY);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (player == p) {
                    destroy();
                }
                return true;
            }
        });
        try {
            mp.setDataSource(url);
        } catch (IOException | RuntimeException e) {
            destroy();
            throw e;
        }
        setText(LABEL_LOADING);
        mp.prepareAsync();
    }
}
