// Stand-in for ExoPlayer 2's SimpleExoPlayer, which no registry here serves. It does a player's
// work short of sound: prepare opens the stream over HTTP off the main thread and reads it until
// it ends, breaks or is stopped, and the listeners hear, on the main thread, buffering, then ready
// once bytes arrive, then ended, or an error when the stream cannot be opened or breaks.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Thread loader;
    private volatile HttpURLConnection connection;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        stop();
        String url = mediaSource.getUri().toString();
        Thread thread = new Thread(() -> load(url), "SimpleExoPlayer");
        thread.setDaemon(true);
        loader = thread;
        setState(STATE_BUFFERING);
        thread.start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            setState(playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void stop() {
        loader = null;
        HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
        if (playbackState != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    public void release() {
        stop();
        listeners.clear();
    }

    private void load(String url) {
        Thread self = Thread.currentThread();
        try {
            HttpURLConnection open = (HttpURLConnection) new URL(url).openConnection();
            connection = open;
            try (InputStream in = open.getInputStream()) {
                byte[] buffer = new byte[8192];
                boolean ready = false;
                while (in.read(buffer) != -1 && loader == self) {
                    if (!ready) {
                        ready = true;
                        report(self, STATE_READY, null);
                    }
                }
            }
            report(self, STATE_ENDED, null);
        } catch (IOException | RuntimeException e) {
            report(self, STATE_IDLE, e);
        }
    }

    /** Runs on the main thread, and only while the load that reports is still the current one. */
    private void report(Thread from, int state, Exception error) {
        mainHandler.post(() -> {
            if (loader != from) {
                return;
            }
            if (error != null) {
                loader = null;
                playbackState = STATE_IDLE;
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            } else {
                setState(state);
            }
        });
    }

    private void setState(int state) {
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
