/*
 * Robolectric tests that start StartRadioApp through RunApp.start, drive it by clicking views or
 * calling its members, and check the rows shown, the files in private storage (seeded and read by
 * write and read), log lines, intents, notifications and dialogs. Files and log lines persist
 * across several starts within one test, which the counter, favorites and ad tests rely on. Static
 * fields of StartRadioApp are set before start where a result depends on them.
 */
package an.MexicanRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartRadioAppTest {

    @Test
    public void startShowsEveryStationSortedWithPlay() {
        StartRadioApp activity = RunApp.start();

        List<String> names = new ArrayList<>();
        for (TableRow row : RunApp.rows(activity)) {
            names.add(RunApp.text(row, 1));
            assertEquals("Play", RunApp.text(row, 2));
        }
        // Expected order is String's natural order, which compares UTF-16 code units, so a name
        // starting with Ó (U+00D3) sorts after every ASCII letter and lands last, at index 92 of
        // 93.
        List<String> sorted = new ArrayList<>(activity.allStationsList.keySet());
        Collections.sort(sorted);
        assertEquals(93, names.size());
        assertEquals(sorted, names);
        assertEquals("AUTLAN 90.9 FM", names.get(0));
        assertEquals("Órbita FM", names.get(92));
    }

    @Test
    public void launchCounterWritesOneThenAddsOnePerStart() throws Exception {
        // Both starts share the app's files, so the second reads the 1 written by the first and
        // writes 2.
        RunApp.start();
        assertEquals("1", read("mexicanradio_count"));
        RunApp.start();
        assertEquals("2", read("mexicanradio_count"));
    }

    @Test
    public void launchCounterLeavesANegativeValue() throws Exception {
        // A count below zero is kept as written instead of being raised by one.
        write("mexicanradio_count", "-3");
        RunApp.start();
        assertEquals("-3", read("mexicanradio_count"));
    }

    @Test
    public void favoritesTabListsOnlyFavoritesSortedAndAllTabListsAllAgain() throws Exception {
        // The file holds comma-separated station IDs; 138 comes first, yet its station, AW
        // Inolvidable, shows second, because the favorites tab sorts by name.
        write("favorites_mexicanradio", "138,18");
        StartRadioApp activity = RunApp.start();

        activity.findViewById(R.id.menu_fav).performClick();
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.menu_fav)).getCurrentTextColor());
        assertEquals(Arrays.asList("AUTLAN 90.9 FM", "AW Inolvidable"), names(activity));

        activity.findViewById(R.id.menu_all).performClick();
        assertEquals(93, RunApp.rows(activity).size());
    }

    @Test
    public void playSwitchesRowsToStopAndStopBackToPlay() {
        // playId is static and outlives earlier activities, so it is reset; -1 is its value while
        // nothing plays.
        StartRadioApp.playId = -1;
        StartRadioApp activity = RunApp.start();
        List<TableRow> rows = RunApp.rows(activity);

        // Column 2 holds Play/Stop; the first row is AUTLAN 90.9 FM, station 18, which becomes
        // playId.
        rows.get(0).getChildAt(2).performClick();
        assertEquals("Stop", RunApp.text(rows.get(0), 2));
        assertEquals(18, StartRadioApp.playId);

        // Starting another row turns the earlier row back to Play.
        rows.get(1).getChildAt(2).performClick();
        assertEquals("Play", RunApp.text(rows.get(0), 2));
        assertEquals("Stop", RunApp.text(rows.get(1), 2));
        assertEquals(activity.getStationIdFromStationName(RunApp.text(rows.get(1), 1)), StartRadioApp.playId);

        // Clicking the playing row again stops it and clears playId to -1.
        rows.get(1).getChildAt(2).performClick();
        assertEquals("Play", RunApp.text(rows.get(1), 2));
        assertEquals(-1, StartRadioApp.playId);
    }

    @Test
    public void aStreamThatFailsLogsStreamError() throws Exception {
        StartRadioApp activity = RunApp.start();
        TableRow row = RunApp.rows(activity).get(0);
        // The row's station is pointed at a port on this machine that nothing listens on.
        int closedPort;
        // Port 0 lets the OS pick a free port; the socket closes when the try ends, so a
        // connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Overwriting the row's name in currentList gives the click this URL.
        activity.currentList.put(RunApp.text(row, 1), "http://127.0.0.1:" + closedPort + "/");

        row.getChildAt(2).performClick();
        // The stub player reports the failure by posting to the main looper, so the loop sleeps
        // and idles it, at most 500 times 10 ms, about five seconds, until the line appears.
        for (int i = 0; i < 500 && logs("RADIOLOG", "Stream Error").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(logs("RADIOLOG", "Stream Error").isEmpty());
    }

    @Test
    public void starTogglesFavoritesSavedInClickOrderAndLoadedByANewStart() throws Exception {
        StartRadioApp activity = RunApp.start();
        List<TableRow> rows = RunApp.rows(activity);
        int third = activity.getStationIdFromStationName(RunApp.text(rows.get(2), 1));

        rows.get(2).getChildAt(0).performClick();
        rows.get(0).getChildAt(0).performClick();
        // Each star click appends its ID, so the file follows click order, not row order.
        assertEquals(third + ",18", read("favorites_mexicanradio"));
        rows.get(2).getChildAt(0).performClick();
        // A second click on the same star removes just that ID.
        assertEquals("18", read("favorites_mexicanradio"));

        // A fresh start reads the file the first activity saved.
        StartRadioApp restarted = RunApp.start();
        assertTrue(restarted.isStationFavorite("AUTLAN 90.9 FM"));
        assertFalse(restarted.isStationFavorite(RunApp.text(rows.get(2), 1)));
    }

    @Test
    public void loadFavoritesCreatesAMissingFileAndKeepsDuplicateIds() throws Exception {
        StartRadioApp activity = RunApp.start();
        // Start creates the file empty: openFileInput would throw for a missing file, and readLine
        // returns null on an empty one.
        assertNull(read("favorites_mexicanradio"));
        assertTrue(activity.favoriteIDs.isEmpty());

        write("favorites_mexicanradio", "18,18");
        activity.load_favorites();
        // Rereading keeps both copies of 18 in favoriteIDs.
        assertEquals(Arrays.asList(18, 18), activity.favoriteIDs);
        activity.findViewById(R.id.menu_fav).performClick();
        // The favorites tab still shows that station in one row.
        assertEquals(Collections.singletonList("AUTLAN 90.9 FM"), names(activity));
    }

    @Test
    public void proButtonOpensTheProVersionInTheStore() {
        StartRadioApp activity = RunApp.start();
        activity.findViewById(R.id.pro_button).performClick();
        assertEquals("market://details?id=com.gkapps.radio.mexico.pro",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backPostsNotificationThatReopensTheAppAndFinishes() {
        StartRadioApp activity = RunApp.start();
        activity.onBackPressed();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Mexican Radio minimized", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The content intent's saved intent names StartRadioApp, so tapping the notification
        // reopens the app.
        assertEquals(StartRadioApp.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogYesOpensTheStorePageAndNoFinishes() {
        StartRadioApp activity = RunApp.start();
        activity.showRateAlert();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dialog button clicks arrive as posted messages, so the main looper is idled before
        // checking the listener's effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=an.MexicanRadio", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());

        activity.showRateAlert();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialIsShownAtMostOncePer30Seconds() {
        // Zero puts the last ad far back, so the first start logs an interstitial, and the second,
        // moments later, falls inside the interval and logs none.
        StartRadioApp.lastAdTime = 0;
        RunApp.start();
        RunApp.start();
        assertEquals(1, logs("AppBrain", "interstitial").size());
    }

    @Test
    public void lookUpsMapRowPositionsOfTheListShownToStationIdsAndBack() throws Exception {
        write("favorites_mexicanradio", "138,18");
        StartRadioApp activity = RunApp.start();
        // getStationIdFromVerteiler maps a row position of the list shown to its station ID; on
        // the all tab row 0 is ID 18.
        assertEquals(Integer.valueOf(18), activity.getStationIdFromVerteiler(0));
        activity.findViewById(R.id.menu_fav).performClick();

        assertEquals(Integer.valueOf(138), activity.getStationIdFromVerteiler(1));
        // The favorites tab has two rows, so position 2 is past the end and yields -1.
        assertEquals(Integer.valueOf(-1), activity.getStationIdFromVerteiler(2));
        assertEquals(Integer.valueOf(1), activity.getIdFromVerteiler(138));
    }

    @Test
    public void idLookUpTakesTheLastPositionOfARepeatedIdAndMinusOneForAnAbsentOne() {
        StartRadioApp activity = RunApp.start();
        // The map is filled by hand so ID 18 sits at positions 0 and 2.
        activity.idVerteiler.clear();
        activity.idVerteiler.put(0, 18);
        activity.idVerteiler.put(1, 57);
        activity.idVerteiler.put(2, 18);
        assertEquals(Integer.valueOf(2), activity.getIdFromVerteiler(18));
        assertEquals(Integer.valueOf(-1), activity.getIdFromVerteiler(3));
    }

    @Test
    public void durationStartCountsEqualStampsAsRunningAndStopOnlyALaterStart() {
        long now = System.currentTimeMillis();
        // Equal stamps 150 000 ms back: stop logs nothing, while start counts the radio as running
        // and reports two and a half minutes as 2.
        StartRadioApp.lastRadioStart = now - 150_000;
        StartRadioApp.lastRadioStop = now - 150_000;
        StartRadioApp.calculateDurationStop();
        assertTrue(logs("AppBrain", "conversion event").isEmpty());
        StartRadioApp.calculateDurationStart();
        assertEquals(Collections.singletonList("conversion event duration2 2"), logs("AppBrain", "conversion event"));
        assertTrue(StartRadioApp.lastRadioStart >= now);

        StartRadioApp.lastRadioStart = now - 150_000;
        // Now the start is later than the stop; together stop and start add exactly one more event
        // of 2.
        StartRadioApp.lastRadioStop = now - 200_000;
        StartRadioApp.calculateDurationStop();
        StartRadioApp.calculateDurationStart();
        assertEquals(Arrays.asList("conversion event duration2 2", "conversion event duration2 2"),
                logs("AppBrain", "conversion event"));
        assertTrue(StartRadioApp.lastRadioStart >= StartRadioApp.lastRadioStop);
    }

    private static List<String> names(StartRadioApp activity) {
        List<String> names = new ArrayList<>();
        for (TableRow row : RunApp.rows(activity)) {
            names.add(RunApp.text(row, 1));
        }
        return names;
    }

    /** The messages logged under the tag that start with the given text. */
    private static List<String> logs(String tag, String start) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /**
     * Returns only the first line, or null for an empty file; openFileInput throws
     * FileNotFoundException for a missing one.
     */
    private static String read(String name) throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().openFileInput(name)))) {
            return reader.readLine();
        }
    }

    /**
     * MODE_PRIVATE replaces whatever the file held.
     */
    private static void write(String name, String text) throws Exception {
        try (OutputStreamWriter writer = new OutputStreamWriter(
                RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE))) {
            writer.write(text);
        }
    }
}
