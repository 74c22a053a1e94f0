/*
 * Checks the refresh screen that the main schedule screen starts when the stored run value is 6.
 * setUp seeds old timetable and subject-list prefs, and refresh() launches Main2Activity and then
 * follows the RefreshData intent it starts. Each test then reads the prefs and the next started
 * screen. Online, the stored strings are replaced with the sample data files and run drops to 5.
 * Offline, a toast is shown, the old strings stay, and the schedule screen is opened with a
 * refresh extra.
 */
package com.dratelor.yash.timetableditu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The data refresh that an app start with run 6 (set by the server) leads to. */
@RunWith(RobolectricTestRunner.class)
public class RefreshDataTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRun.start();
        AppRun.setUpUser("refresh@college.example");
        // The "old" values let the tests tell whether the refresh overwrote the stored timetable
        // and subject list.
        app.getSharedPreferences("JSON", 0).edit().putString("JSON", "old").commit();
        app.getSharedPreferences("SubList", 0).edit().putString("SubList", "old").commit();
        // Run 6 is what makes Main2Activity start RefreshData, as refresh() asserts; a successful
        // refresh leaves 5.
        app.getSharedPreferences("run", 0).edit().putInt("run", 6).commit();
    }

    /** Starts the app and opens the RefreshData screen it starts. */
    private Activity refresh() throws Exception {
        Activity main = AppRun.launch(new Intent(app, Main2Activity.class));
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails early if the main screen started anything else, so the tests never run against the
        // wrong activity.
        assertEquals(RefreshData.class.getName(), next.getComponent().getClassName());
        return AppRun.launch(next);
    }

    @Test
    public void downloadsTableAndSubjectsThenOpensSchedule() throws Exception {
        Activity r = refresh();
        // The stored string must equal the trimmed sample file, so the refresh has to store the
        // download without surrounding whitespace.
        assertEquals(AppRun.data("tt_cse_3a.json").trim(), app.getSharedPreferences("JSON", 0).getString("JSON", ""));
        assertEquals(AppRun.data("sublist.json").trim(), app.getSharedPreferences("SubList", 0).getString("SubList", ""));
        assertEquals(5, app.getSharedPreferences("run", 0).getInt("run", 0));
        assertEquals(Main2Activity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlinePostponesAndOpensScheduleOnce() throws Exception {
        // A null active network is how the offline case is simulated; it must be set before
        // refresh() so RefreshData sees it when created.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity r = refresh();
        assertEquals("Network Unavailable, Data Update has been postponed to next app restart", ShadowToast.getTextOfLatestToast());
        assertEquals("old", app.getSharedPreferences("JSON", 0).getString("JSON", ""));
        Intent next = shadowOf(r).getNextStartedActivity();
        assertTrue(next.hasExtra("refresh"));
        Activity main = AppRun.launch(next);
        assertEquals("My Schedule", main.getTitle().toString());
        // Null here shows that the refresh extra stops Main2Activity from starting another screen,
        // even though the stored data was not updated.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
