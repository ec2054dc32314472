/*
 * Holds one context's binding to RadioService: bind starts it, the connection callback stores the
 * service, and playOrPause and stopRadio forward to it, so those two need the callback to have run
 * first, and service is null before it and after a disconnect.
 */
package an.MexicanRadio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds RadioService for an activity and hands it the playback commands of the station rows.
 */
public class RadioManager {

    private final Context context;
    private RadioService service;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is RadioService's own LocalBinder, which hands back the running service.
            service = ((RadioService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private RadioManager(Context context) {
        this.context = context;
    }

    public static RadioManager with(Context context) {
        return new RadioManager(context);
    }

    public void bind() {
        context.bindService(new Intent(context, RadioService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        // Must get the same connection object that bind passed.
        context.unbindService(serviceConnection);
    }

    public void playOrPause(String streamUrl) {
        service.playOrPause(streamUrl);
    }

    public void stopRadio() {
        service.stop();
    }
}
