package an.MexicanRadio;

import static org.junit.Assert.assertEquals;

import android.widget.TableRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        List<String> sorted = new ArrayList<>(activity.allStationsList.keySet());
        Collections.sort(sorted);
        assertEquals(93, names.size());
        assertEquals(sorted, names);
        assertEquals("AUTLAN 90.9 FM", names.get(0));
        assertEquals("Órbita FM", names.get(92));
    }
}
