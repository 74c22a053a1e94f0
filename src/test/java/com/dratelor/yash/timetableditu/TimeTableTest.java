/*
 * Checks how TimeTable opens another class's table. Tapping the second row of the seeded class
 * list starts TimeTable, which finishes itself and starts the tab screen titled with that class.
 * The Monday fragment is then found among the fragment manager's fragments by its dayIndex, and
 * its first slot is read. An unknown table name gives a network-error toast, a finish and no next
 * screen.
 */
package com.dratelor.yash.timetableditu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.dratelor.yash.timetableditu.model.TimetableSlot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Another class's timetable, opened from the class list of a set-up user. */
@RunWith(RobolectricTestRunner.class)
public class TimeTableTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRun.start();
        AppRun.setUpUser("tt@college.example");
        app.getSharedPreferences("JSONList", 0).edit().putString("JSONList", AppRun.data("ttlist.json")).commit();
    }

    @Test
    public void tapOnAnotherClassShowsItsTimetable() throws Exception {
        Activity list = AppRun.launch(new Intent(app, ttListJson.class));
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 1, 1);
        Activity tt = AppRun.launch(shadowOf(list).getNextStartedActivity());
        // TimeTable only hands over and finishes; the table itself is shown by the next screen it
        // starts.
        assertTrue(tt.isFinishing());
        Activity tab = AppRun.launch(shadowOf(tt).getNextStartedActivity());
        assertEquals("IT - B", tab.getTitle().toString());

        ((ViewPager) tab.findViewById(R.id.pager)).setCurrentItem(0);
        // idle() lets the pager attach the Monday page before the fragments are listed.
        AppRun.idle();
        for (Fragment f : ((AppCompatActivity) tab).getSupportFragmentManager().getFragments()) {
            // Pages are matched by dayIndex, not by their position in the list, since the manager
            // may hold several day fragments.
            if (f instanceof TimetableFragment && ((TimetableFragment) f).dayIndex == 0) {
                ListView day = f.getView().findViewById(R.id.list);
                // MA301 starts Monday in tt_it_2b, CS301 in the user's own tt_cse_3a
                assertEquals("Discrete Mathematics", ((TimetableSlot) day.getAdapter().getItem(0)).getSubject());
                return;
            }
        }
        // Reached only when no fragment for day 0 exists, so the test fails instead of passing
        // silently.
        throw new AssertionError("no Monday page");
    }

    @Test
    public void unknownTableShowsNetworkError() throws Exception {
        // Launched directly with the two extras a list tap would pass, naming a table that yields
        // the error.
        Activity tt = AppRun.launch(new Intent(app, TimeTable.class).putExtra("tab_na", "tt_none").putExtra("clas", "X - Y"));
        assertEquals("Network Error! Please Try Again", ShadowToast.getTextOfLatestToast());
        assertTrue(tt.isFinishing());
        // Null shows that the failed load starts no tab screen.
        assertNull(shadowOf(tt).getNextStartedActivity());
    }
}
