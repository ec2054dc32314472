package an.MexicanRadio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its users do, with Robolectric as the host, and prints each row shown:
 * {@code mvn -q test -Dtest=RunApp}. Its name keeps it out of surefire's default test patterns.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /**
     * The host's part: Android answers bindService with the binder of the service that the intent
     * names, which Robolectric does only when told. Then StartRadioApp is started.
     */
    static StartRadioApp start() {
        Application application = RuntimeEnvironment.getApplication();
        RadioService service = Robolectric.setupService(RadioService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, RadioService.class), service.onBind(null));
        StartRadioApp activity = Robolectric.buildActivity(StartRadioApp.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The rows shown, each holding star, name and Play/Stop. */
    static List<TableRow> rows(StartRadioApp activity) {
        LinearLayout backmain = activity.findViewById(R.id.backmain);
        TableLayout table = (TableLayout) backmain.getChildAt(0);
        List<TableRow> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            rows.add((TableRow) table.getChildAt(i));
        }
        return rows;
    }

    static String text(TableRow row, int column) {
        return ((TextView) row.getChildAt(column)).getText().toString();
    }

    @Test
    public void run() {
        StartRadioApp activity = start();
        for (TableRow row : rows(activity)) {
            String name = text(row, 1);
            System.out.println((activity.isStationFavorite(name) ? "* " : "  ") + name + "  [" + text(row, 2) + "]");
        }
    }
}
