/*
 * Renders the sample timetable of a set-up user in four ways and compares the text: the seven-tab
 * week in TabView2, the Search results for MATH, the two text columns of ttFormatter, and the
 * About page opened from the Attendence drawer. Week and search results are flattened into one
 * string per check from each list adapter's items or row views. Any change in slot wording, order
 * or time text therefore shows as a single mismatch. Each test launches its own screen, and only
 * the user setup is shared.
 */
package com.dratelor.yash.timetableditu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratelor.yash.timetableditu.adapter.WeekPagerAdapter;
import com.dratelor.yash.timetableditu.model.TimetableSlot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The full week timetable, Search, the formatted timetable and the About screen of a set-up user. */
@RunWith(RobolectricTestRunner.class)
public class TimetableViewsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void user() throws Exception {
        // Each test reads the table stored for this user, so this setup runs before every test.
        AppRun.setUpUser("week@college.example");
    }

    @Test
    public void weekShowsEachDaysSlots() throws Exception {
        TabView2 tab = (TabView2) AppRun.launch(new Intent(app, TabView2.class));
        TabLayout tabs = (TabLayout) tab.findViewById(R.id.tabs);
        String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        // The seven tabs include Sunday, whose page lists no slots.
        assertEquals(7, tabs.getTabCount());
        for (int i = 0; i < 7; i++) {
            assertEquals(days[i], tabs.getTabAt(i).getText());
        }
        WeekPagerAdapter week = (WeekPagerAdapter) ((ViewPager) tab.findViewById(R.id.pager)).getAdapter();
        // A lab spanning two hours shows as one entry with a two-hour time, and a batch split
        // gives one line per batch joined by newlines.
        assertEquals("Monday: Data Structures 9:00-9:55 am; Operating Systems 10:00-10:55 am; "
                + "Discrete Mathematics 11:00-11:55 am; Lunch 12:00-12:55 pm; "
                + "Batch 1 - Data Structures Lab\nBatch 2 - Operating Systems Lab 1:00-2:55 pm; "
                + "Professional Communication 3:00-3:55 pm; ", day(tab, week, 0));
        assertEquals("Tuesday: Batch 1 - Operating Systems Lab\nBatch 2 - Data Structures Lab 9:00-10:55 am; "
                + "Database Management Systems 11:00-11:55 am; Lunch 12:00-12:55 pm; "
                + "Batch 1 - Data Structures (R101)\nBatch 2 - Operating Systems (R102)\n"
                + "Batch 3 - Discrete Mathematics (R103) 1:00-1:55 pm; "
                + "Operating Systems 2:00-2:55 pm; LIBRARY 3:00-3:55 pm; ", day(tab, week, 1));
        // A lab name without batches stays as written, and a NONE slot is still listed.
        assertEquals("Wednesday: Discrete Mathematics 9:00-9:55 am; Batch 1+2 - Database Lab 10:00-11:55 am; "
                + "Lunch 12:00-12:55 pm; Data Structures 1:00-1:55 pm; Database Lab 2:00-2:55 pm; "
                + "NONE 3:00-3:55 pm; ", day(tab, week, 2));
        // An empty day gives just the "Day: " prefix.
        assertEquals("Sunday: ", day(tab, week, 6));
    }

    /** The day's page as "Day: subject time; ...". */
    private static String day(TabView2 tab, WeekPagerAdapter week, int i) {
        // The fragment from getItem has no view until it is added to the activity.
        Fragment page = week.getItem(i);
        // commitNow creates the view at once; a plain commit is queued, so getView would still be
        // null on the next line.
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        StringBuilder s = new StringBuilder(((TextView) page.getView().findViewById(R.id.dayname)).getText() + ": ");
        ListView list = page.getView().findViewById(R.id.list);
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            TimetableSlot slot = (TimetableSlot) list.getAdapter().getItem(k);
            // Each slot adds subject, space, time and "; ", so the string ends with a separator
            // after the last slot.
            s.append(slot.getSubject()).append(' ').append(slot.getTimeSlot()).append("; ");
        }
        return s.toString();
    }

    @Test
    public void searchFindsClassesByName() throws Exception {
        Activity search = AppRun.launch(new Intent(app, Search.class));
        Toolbar bar = search.findViewById(R.id.toolba);
        // The search box is the action view of a toolbar menu item, reached through
        // MenuItemCompat.
        SearchView box = (SearchView) MenuItemCompat.getActionView(bar.getMenu().findItem(R.id.search1));
        // false submits nothing, so the list must update from the query text change alone.
        box.setQuery("MATH", false);
        ListView list = search.findViewById(R.id.list);
        StringBuilder s = new StringBuilder();
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            // Rows are built straight from the adapter, so no layout pass is needed to read their
            // texts.
            View row = list.getAdapter().getView(k, null, list);
            // Each row adds day, time and subject in that order, each followed by a space.
            for (int id : new int[] {R.id.da, R.id.stime, R.id.sub}) {
                s.append(((TextView) row.findViewById(id)).getText()).append(' ');
            }
            s.append("; ");
        }
        // "MATH" matches "Discrete Mathematics", so matching ignores case; there is one row per
        // matching slot, and a batch split containing the name is a single row.
        assertEquals("Monday 11:00-11:55 am Discrete Mathematics ; "
                + "Tuesday 1:00-1:55 pm Batch 1 - Data Structures (R101)\nBatch 2 - Operating Systems (R102)\n"
                + "Batch 3 - Discrete Mathematics (R103) ; Wednesday 9:00-9:55 am Discrete Mathematics ; "
                + "Thursday 2:00-2:55 pm Discrete Mathematics ; Friday 1:00-1:55 pm Discrete Mathematics ; ",
                s.toString());
    }

    @Test
    public void formattedTimetableAndAbout() throws Exception {
        // The formatter is given the same stored JSON that the week view renders.
        String json = app.getSharedPreferences("JSON", Context.MODE_PRIVATE).getString("JSON", "");
        Activity fmt = AppRun.launch(new Intent(app, ttFormatter.class).putExtra("json_data", json));
        String days = ((TextView) fmt.findViewById(R.id.textView4)).getText().toString();
        String rows = ((TextView) fmt.findViewById(R.id.textView3)).getText().toString();
        // In textView4 a two-hour lab appears once per hour as its raw cell; in textView3 it
        // appears once, as a Lab line followed by one code per line.
        assertTrue(days, days.startsWith("Monday\nCS301\nCS302\nMA301\nLUNCH\nLAB CS351 / CS352\nLAB CS351 / CS352\nHU301\nTuesday\n"));
        assertTrue(days, days.endsWith("\nSaturday\nTUT CS303 R101 / CS301 R102 / CS302 R103\nCS302\nCS301\nLUNCH\nLIBRARY\nNONE\nNONE\n"));
        assertTrue(rows, rows.startsWith("\nMonday\nCS301\nCS302\nMA301\nLunch\nLab\nCS351\nCS352\nHU301\nTuesday\nLab\nCS352"
                + "\nCS351\nCS303\nLunch\nTut\nCS301\nR101\nCS302\nR102\nMA301\nR103\nCS302\nLIBRARY\nWednesday\nMA301\nLab"
                + "\nCS353\nCS353\nLunch\nCS301\nLab1\nCS353\nNONE\nThursday\n"));
        // textView3 starts with a newline and ends with a bare Sunday header.
        assertTrue(rows, rows.endsWith("\nSaturday\nTut\nCS303\nR101\nCS301\nR102\nCS302\nR103\nCS302\nCS301\nLunch\nLIBRARY\nNONE\nNONE\nSunday"));

        Activity attendance = AppRun.launch(new Intent(app, Attendence.class));
        ((NavigationView) attendance.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.abt, 0);
        // The About drawer item opens Welcome, titled About, rather than a screen of its own.
        Activity about = AppRun.follow(attendance);
        assertTrue(about instanceof Welcome);
        assertEquals("About", about.getTitle());
        StringBuilder texts = new StringBuilder();
        // Texts are gathered from the whole decor view, so the line may sit in any child view.
        AppRun.collectTexts(about.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.toString().contains("Timetable, attendance, reminders and chats for your class."));
    }
}
