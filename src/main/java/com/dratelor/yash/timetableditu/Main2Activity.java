/*
 * Entry screen that first reads the integer stored under run in the run preferences. Depending on
 * that value it either forwards to another activity and finishes itself, or shows today's
 * timetable. The timetable JSON is kept in the JSON preferences and parsed by TimetableParser into
 * a flat array where each day name is followed by that day's slot entries. Subject names come from
 * ttListJson, and attendance counts come from a preferences file named after each subject code.
 * While building the list it schedules a WakefulReceiver reminder for each later class when
 * reminders are on. Both the drawer and the options menu use navigate to choose the next screen.
 */
package com.dratelor.yash.timetableditu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.dratelor.yash.timetableditu.adapter.SubjectAdapter;
import com.dratelor.yash.timetableditu.model.AttendanceRecord;
import com.dratelor.yash.timetableditu.utilities.WakefulReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class Main2Activity extends AppCompatActivity {

    // the store page that Attendence's Rate App opens
    static final String STORE_PAGE = "market://details?id=com.dratelor.sample.timetableditu";
    /**
     * The order runs Monday to Sunday, to match the shift applied to Calendar.DAY_OF_WEEK in
     * showSchedule. The same names also mark where each day's entries end in the parsed rows.
     */
    static final List<String> DAYS = Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday");

    private DrawerLayout drawerLayout;

    /**
     * The target is started and this activity finished, so pressing Back there does not come back
     * here.
     */
    void open(Intent intent) {
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("run", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A missing key reads as 1. The values handled are: 1 or 2 open MainActivity, 3 opens
        // Settings, 6 opens RefreshData, and 99 blocks the app. 88, 77 and 66 are one-shot actions
        // that are reset to 5. Any other value just shows the schedule.
        int run = sp.getInt("run", 1);
        if (run == 1 || run == 2) {
            // first run: the class list, then registration
            editor.putInt("run", 2);
            // commit writes synchronously, so the value 2 is stored before this activity finishes.
            editor.commit();
            open(new Intent(this, MainActivity.class));
            return;
        } else if (run == 3) {
            open(new Intent(this, Settings.class));
            return;
        } else if (run == 6 && !getIntent().hasExtra("refresh")) {
            open(new Intent(this, RefreshData.class));
            return;
        } else if (run == 99) {
            Toast.makeText(this, "You have been banned from using this app", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        showSchedule();
        // The one-shot codes are set back to 5 before acting, so the dialog or page below appears
        // on a single launch only.
        if (run == 88 || run == 77 || run == 66) {
            editor.putInt("run", 5);
            editor.commit();
        }
        if (run == 88) {
            new AlertDialog.Builder(this).setMessage(sp.getString("msg", "")).setPositiveButton("OK", null).show();
        } else if (run == 77) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)));
        } else if (run == 66) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sp.getString("updateurl", ""))));
        }
    }

    /**
     * Sets up the toolbar and drawer, then walks today's part of the parsed rows to build one
     * AttendanceRecord per slot.
     */
    void showSchedule() {
        setContentView(R.layout.activity_attendence);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolba);
        setSupportActionBar(toolbar);
        setTitle("My Schedule");
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout1);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The listener returns true even when navigate maps nothing, so the tap still
                // closes the drawer and is consumed.
                drawerLayout.closeDrawers();
                Intent intent = navigate(menuItem.getItemId());
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            }
        });

        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        // lab and tut default to 1 and are used as offsets that choose among the alternatives
        // listed after a Lab or Tut marker.
        int lab = user.getInt("labb", 1), tut = user.getInt("tutb", 1);
        // Reminders are scheduled only when notif is stored as exactly 1.
        boolean remind = user.getInt("notif", 0) == 1;
        TimetableParser parser = new TimetableParser();
        // A missing timetable is passed to the parser as the literal string NULL. getCount gives
        // how many entries of rows are filled, and the search for today is limited to those.
        String[] rows = parser.parse(getSharedPreferences("JSON", MODE_PRIVATE).getString("JSON", "NULL"));
        int count = parser.getCount();
        ttListJson subjects = new ttListJson();
        subjects.load(this);

        ArrayList<AttendanceRecord> records = new ArrayList<>();
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and adding 5 mod 7 maps it onto DAYS:
        // Monday 2 gives 0, Saturday 7 gives 5, Sunday 1 gives 6.
        String today = DAYS.get((now.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        // i starts just after today's name. If today is absent, indexOf gives -1 and i becomes 0,
        // so the loop never runs and the empty view shows.
        int i = Arrays.asList(rows).subList(0, count).indexOf(today) + 1, period = 0;
        // today's entries lie between its name and the next day's name; each entry is one period, a lab two
        while (i > 0 && i < count && !DAYS.contains(rows[i])) {
            String code = rows[i], room = "";
            int image = R.drawable.lec3, length = 1;
            // A Lab marker is followed by two codes and lab selects one of them. With i += 2 plus
            // the i++ below, the marker and both codes are consumed, and the slot lasts two
            // periods.
            if (code.equals("Lab")) {
                code = rows[i + lab];
                i += 2;
                length = 2;
                image = R.drawable.lab3;
            } else if (code.equals("Lab1")) {
                code = rows[++i];
                image = R.drawable.lab3;
            } else if (code.equals("Tut")) {
                code = rows[i + 2 * tut - 1];
                room = rows[i + 2 * tut];
                i += 6;
                image = R.drawable.tut3;
            } else if (code.equals("Lunch")) {
                image = R.drawable.lun2;
            }
            // Period p runs from 9+p o'clock to 8+p+length at :55, in 12-hour form. For example,
            // period 4 with length 1 gives 1:00-1:55, and a lab at period 0 gives 9:00-10:55.
            String time = hour(9 + period) + ":00-" + hour(8 + period + length) + ":55";
            // Missing counts read as 0. The percentage is integer division guarded against tot 0,
            // so 7 of 9 shows as 77%.
            SharedPreferences attendance = getSharedPreferences(code, MODE_PRIVATE);
            int att = attendance.getInt("Att", 0), tot = attendance.getInt("Tot", 0);
            String name = subjectName(subjects, code);
            records.add(new AttendanceRecord(name, time, "Attended " + att + "/" + tot, (tot == 0 ? 0 : att * 100 / tot) + "%", room, image));

            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, 9 + period);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            boolean isClass = !code.equals("Lunch") && !code.equalsIgnoreCase("Library") && !code.equalsIgnoreCase("None");
            // Only slots starting later than now get a reminder. 100 + period gives each slot of
            // the day its own number: 100 at 9:00, 101 at 10:00, and so on.
            if (remind && isClass && start.after(now)) {
                // the reminder's Attend and Bunk actions record attendance under the subject's key
                new WakefulReceiver().scheduleNotification(this, 100 + period, name, time + " " + room, code, start);
            }
            // Adding length rather than 1 moves every slot after a lab two hours later.
            period += length;
            i++;
        }
        ListView listView = (ListView) findViewById(R.id.listvi);
        listView.setAdapter(new SubjectAdapter(this, records));
        listView.setEmptyView(findViewById(R.id.empty));
    }

    /**
     * Converts to a 12-hour clock without AM/PM: 12 stays 12 and 13 becomes 1.
     */
    static int hour(int h) {
        return h > 12 ? h - 12 : h;
    }

    /**
     * Does a linear search of ttListJson's parallel code and name arrays. An unknown code, such as
     * Lunch, is returned unchanged as its own name.
     */
    static String subjectName(ttListJson subjects, String code) {
        for (int i = 0; i < subjects.getSubjectCount(); i++) {
            if (subjects.getSubjectCodes()[i].equals(code)) {
                return subjects.getSubjectNames()[i];
            }
        }
        return code;
    }

    /**
     * Maps a drawer or menu id to the intent to start. Unknown ids give null, and each caller
     * handles that in its own way.
     */
    Intent navigate(int id) {
        switch (id) {
            case R.id.class_me:
                return new Intent(this, MainActivity.class);
            case R.id.atten_me:
                return new Intent(this, Attendence.class);
            case R.id.fulltt:
                return new Intent(this, TabView2.class);
            case R.id.noti:
                return new Intent(this, NotificationsView.class);
            case R.id.asg:
                return new Intent(this, AssignmentsView.class);
            case R.id.chat:
                return new Intent(this, classChat.class);
            case R.id.unichat:
                return new Intent(this, University_Chat.class);
            case R.id.sapi:
                return new Intent(this, Browser.class).putExtra("url", "http://webdispatcher.dituniversity.edu.in:8169/irj/portal");
            case R.id.sapat:
                return new Intent(this, SapAttendance.class);
            case R.id.paper:
                return new Intent(this, Papers.class);
            case R.id.attcal:
                return new Intent(this, AttendanceCalculator.class);
            case R.id.cap:
                return new Intent(this, Browser.class).putExtra("url", "http://172.16.30.200:8090/httpclient.html");
            case R.id.help:
                return new Intent(this, Help.class);
            case R.id.upda:
                return new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE));
            case R.id.abt:
                return new Intent(this, Welcome.class);
            case R.id.srch:
                return new Intent(this, Search.class);
            case R.id.sett:
                return new Intent(this, Settings.class);
            case R.id.refr:
                return new Intent(this, RefreshData.class);
            case R.id.clr:
                return new Intent(this, ClassRepresentative.class);
            case R.id.sugg:
                return new Intent(this, PrivateChat.class);
            case R.id.fmt:
                // The stored timetable JSON is handed over as an extra, or the literal NULL when
                // none is saved.
                return new Intent(this, ttFormatter.class).putExtra("json_data", getSharedPreferences("JSON", MODE_PRIVATE).getString("JSON", "NULL"));
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = navigate(item.getItemId());
        if (intent == null) {
            // Ids that navigate does not map fall back to the default menu handling.
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }
}
