package an.MexicanRadio;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.greenrobot.eventbus.EventBus;

/**
 * Bound service that plays one stream at a time through SimpleExoPlayer and posts the playback
 * status strings that StartRadioApp.onEvent reads.
 */
public class RadioService extends Service implements ExoPlayer.EventListener {

    private final IBinder binder = new LocalBinder();
    private SimpleExoPlayer exoPlayer;
    /** The stream prepared last, or null when stopped or failed. */
    private String streamUrl;

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        exoPlayer = new SimpleExoPlayer();
        exoPlayer.addListener(this);
    }

    @Override
    public void onDestroy() {
        exoPlayer.release();
        super.onDestroy();
    }

    /**
     * Plays the given stream; called again with the stream prepared last, it pauses or resumes it.
     */
    public void playOrPause(String url) {
        if (url.equals(streamUrl)) {
            exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
        } else {
            streamUrl = url;
            Uri uri = Uri.parse(url);
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.prepare(() -> uri);
        }
    }

    public void stop() {
        streamUrl = null;
        exoPlayer.stop();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_BUFFERING) {
            EventBus.getDefault().post("PlaybackStatus_LOADING");
        }
    }

    @Override
    public void onPlayerError(Exception error) {
        streamUrl = null;
        EventBus.getDefault().post("PlaybackStatus_ERROR");
    }
}
