/*
 * Exercises the attendance screens for a set-up user whose per-subject counts are written straight
 * into preferences before the screen opens. It checks the advice the list derives from each
 * attended/total pair, the edit popup's bounds and how it saves back into the list, and that each
 * drawer entry starts the expected screen. It also checks the stand-alone calculator's results and
 * input errors.
 */
package com.dratelor.yash.timetableditu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Attendance: advice per subject, the edit popup, the drawer, and the attendance calculator. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void user() throws Exception {
        AppRun.setUpUser("att@college.example");
    }

    /**
     * Each subject's counts live in a preferences file named by its code, under Att and Tot;
     * subjects never set show as 0/0.
     */
    private void set(String code, int att, int tot) {
        app.getSharedPreferences(code, Context.MODE_PRIVATE).edit().putInt("Att", att).putInt("Tot", tot).commit();
    }

    private Activity open() throws Exception {
        return AppRun.launch(new Intent(app, Attendence.class));
    }

    /** Each row as "subject|a/t|percent|advice; ". */
    private static String rows(Activity a) {
        ListView list = a.findViewById(R.id.listvi);
        StringBuilder s = new StringBuilder();
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            AttendanceItem i = (AttendanceItem) list.getAdapter().getItem(k);
            // The record's time field carries the count text and its bunk field the advice, so the
            // fields are read in this order to match the row format.
            s.append(i.getSubject()).append('|').append(i.getTime()).append('|').append(i.getAttendance())
                    .append('|').append(i.getBunk()).append("; ");
        }
        return s.toString();
    }

    @Test
    public void adviceFollowsThe75PercentRule() throws Exception {
        set("CS301", 9, 10);
        set("CS302", 7, 8);
        set("CS303", 3, 4);
        set("CS351", 1, 2);
        set("CS352", 2, 3);
        set("HU301", 4, 5);
        // Advice keeps attendance at or above 75%. 9/10 allows 2 bunks because 9/12 = 75% but 9/13
        // falls short, and 7/8 allows 1 (7/9 = 77.7%), while 3/4 and 4/5 allow none. 1/2 needs 2
        // more classes (3/4) and 2/3 needs 1 (3/4). Percentages are cut to one decimal, not
        // rounded, so 2/3 reads 66.6%.
        assertEquals("Data Structures|Attended Classes 9/10|90.0%|You can have 2 bunks; "
                + "Operating Systems|Attended Classes 7/8|87.5%|You can have 1 bunk; "
                + "Database Management Systems|Attended Classes 3/4|75.0%|You have no bunk available; "
                + "Data Structures Lab|Attended Classes 1/2|50.0%|Attend 2 more classes; "
                + "Operating Systems Lab|Attended Classes 2/3|66.6%|Attend 1 more class; "
                + "Database Lab|Attended Classes 0/0|0%|You haven't attended any class; "
                + "Professional Communication|Attended Classes 4/5|80.0%|You have no bunk available; "
                + "Discrete Mathematics|Attended Classes 0/0|0%|You haven't attended any class; ", rows(open()));
    }

    /**
     * Clicks one popup button, lets the screen settle, and returns the popup's three counts as
     * first/second/total.
     */
    private static String click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        AppRun.idle();
        View v = popup.getContentView();
        return ((TextView) v.findViewById(R.id.attenc)).getText() + "/" + ((TextView) v.findViewById(R.id.attenc1)).getText()
                + "/" + ((TextView) v.findViewById(R.id.tott)).getText();
    }

    private static void assertSnack(Activity a, String message) {
        StringBuilder texts = new StringBuilder();
        AppRun.collectTexts(a.getWindow().getDecorView(), texts);
        // The snackbar's text is searched for among all visible texts; on failure the assertion
        // message lists them.
        assertTrue(texts.toString(), texts.toString().contains(message));
    }

    @Test
    public void popupEditsWithinLimits() throws Exception {
        set("CS301", 1, 2);
        set("CS302", 1, 0); // a cancelled class can leave attended above total
        Activity a = open();
        ListView list = a.findViewById(R.id.listvi);
        shadowOf(list).performItemClick(0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Data Structures", ((TextView) popup.getContentView().findViewById(R.id.attsub)).getText());
        // The popup starts at 1/1/2. attm moves one from the first count to the second and attp
        // moves one back; each is refused with a snackbar when the count it would lower is already
        // 0.
        assertEquals("0/2/2", click(popup, R.id.attm));
        assertEquals("0/2/2", click(popup, R.id.attm));
        assertSnack(a, "Attended Classes cant be less than zero");
        assertEquals("1/1/2", click(popup, R.id.attp));
        assertEquals("2/0/2", click(popup, R.id.attp));
        assertEquals("2/0/2", click(popup, R.id.attp));
        assertSnack(a, "UnAttended Classes cant be more than Total");
        // totm is refused at 2/0/2 because the total would fall below the first count. totp and
        // tot10p add 1 and 10 to both the total and the second count, and totm takes 1 back.
        assertEquals("2/0/2", click(popup, R.id.totm));
        assertSnack(a, "Total Classes cant be less than UnAttended");
        assertEquals("2/1/3", click(popup, R.id.totp));
        assertEquals("2/11/13", click(popup, R.id.tot10p));
        assertEquals("2/10/12", click(popup, R.id.totm));
        popup.getContentView().findViewById(R.id.done).performClick();
        assertFalse(popup.isShowing());
        // After done, the row shows the second count over the total: 10/12 is 83.3%, and 10/13 =
        // 76.9% still meets 75% while 10/14 does not, hence 1 bunk.
        assertTrue(rows(a), rows(a).startsWith("Data Structures|Attended Classes 10/12|83.3%|You can have 1 bunk; "));

        shadowOf(list).performItemClick(1);
        // With CS302 stored as 1/0 the total is already 0, so lowering it is refused.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), R.id.totm);
        assertSnack(a, "Total classes cant be less than zero");
    }

    @Test
    public void drawerOpensEachScreen() throws Exception {
        Activity a = open();
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // Each entry pairs a drawer item id with the screen it must start; two of the entries open
        // Browser.
        Object[][] items = {{R.id.class_me, MainActivity.class}, {R.id.mysche, Main2Activity.class},
            {R.id.fulltt, TabView2.class}, {R.id.noti, NotificationsView.class}, {R.id.asg, AssignmentsView.class},
            {R.id.chat, classChat.class}, {R.id.unichat, University_Chat.class}, {R.id.sapi, Browser.class},
            {R.id.sapat, SapAttendance.class}, {R.id.paper, Papers.class}, {R.id.attcal, AttendanceCalculator.class},
            {R.id.cap, Browser.class}, {R.id.help, Help.class}, {R.id.abt, Welcome.class}};
        for (Object[] item : items) {
            menu.performIdentifierAction((Integer) item[0], 0);
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // intent started by that item.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            // A non-null result means the manifest declares the target screen.
            assertNotNull(next.toString(), app.getPackageManager().resolveActivity(next, 0));
        }
        menu.performIdentifierAction(R.id.sapi, 0);
        assertEquals("http://webdispatcher.dituniversity.edu.in:8169/irj/portal", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        menu.performIdentifierAction(R.id.upda, 0);
        assertEquals(Main2Activity.STORE_PAGE, shadowOf(a).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.atten_me, 0);
        // atten_me starts no new screen from here.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void calculatorGivesPercentAndAdvice() throws Exception {
        AttendanceCalculator c = (AttendanceCalculator) AppRun.launch(new Intent(app, AttendanceCalculator.class));
        EditText att = (EditText) c.findViewById(R.id.catt);
        EditText tot = (EditText) c.findViewById(R.id.ctot);
        TextView result = (TextView) c.findViewById(R.id.cresult);
        c.calculate(null);
        // With both fields empty, calculate reports the missing input instead of a result.
        assertEquals("Enter attended and total classes", result.getText().toString());
        att.setText("9");
        tot.setText("10");
        c.calculate(null);
        // The calculator applies the same 75% rule as the list: 9/10 allows 2 bunks and 1/2 needs
        // 2 more classes.
        assertEquals("Attendance 90.0%\nYou can bunk 2 classes", result.getText().toString());
        att.setText("1");
        tot.setText("2");
        c.calculate(null);
        assertEquals("Attendance 50.0%\nAttend 2 more classes", result.getText().toString());
        tot.setText("0");
        c.calculate(null);
        assertEquals("Total classes must be more than attended", tot.getError());
        // The error is cleared so that the next assertion proves 5 attended over 4 total sets it
        // again; 1 attended over a total of 0 was refused the same way.
        tot.setError(null);
        att.setText("5");
        tot.setText("4");
        c.calculate(null);
        assertEquals("Total classes must be more than attended", tot.getError());
    }
}
