/*
 * Tracks attendance for each subject on the device and shows, per subject, the attended percentage
 * and how many classes can be missed or must be attended to stay at 75%. Subject codes come from
 * the timetable JSON kept in the "JSON" preferences file. Each subject then has its own
 * preferences file, named by its code, holding "Att", "Tot" and "UnAtt" counts. The static helpers
 * and the other count methods change those files, and refreshSubjectList reads them into the list.
 * Tapping a row opens a popup whose buttons edit the counts in place, and Done rebuilds the list;
 * a navigation drawer starts the app's other screens.
 */
package com.dratelor.yash.timetableditu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dratelor.yash.timetableditu.adapter.AttendanceAdapter;

/**
 * onCreate must fill subjectKeys and the code/name lookup arrays before refreshSubjectList runs,
 * because both the rows and their labels read them.
 */
public class Attendence extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    int subjectCount;
    /**
     * subjectCodes and subjectNames are parallel arrays from ttListJson, searched up to
     * subjectCount; subjectKeys holds the sorted subject codes parsed from the timetable, which
     * also name each subject's preferences file.
     */
    String[] subjectCodes, subjectNames, subjectKeys;
    /**
     * Last timetable text passed to parseSubjects; onCreate reads it from the "JSON" preferences
     * with "NULL" as the default.
     */
    String timetableJsonText;
    String note = "";
    JSONObject timetableJson;
    JSONArray timetableArray;
    /**
     * Sorted, duplicate-free set of subject codes; parseSubjects adds to it and never clears it,
     * so each call returns every subject seen so far by this activity instance.
     */
    TreeSet<String> uniqueSubjects = new TreeSet<String>();
    boolean dirty = false;

    /**
     * Counts one attended class: Att and Tot both rise by one, read with a default of 0, so a
     * subject with no stored counts goes to 1/1. commit writes synchronously, so the values are
     * saved when the call returns.
     */
    static void markAttended(Context mContext, String current) {
        SharedPreferences attendance = mContext.getSharedPreferences(current, MODE_PRIVATE);
        SharedPreferences.Editor attendanceEditor = attendance.edit();
        int att = attendance.getInt("Att", 0) + 1;
        int tot = attendance.getInt("Tot", 0) + 1;
        attendanceEditor.putInt("Att", att);
        attendanceEditor.putInt("Tot", tot);
        attendanceEditor.commit();
    }

    /**
     * Counts one missed class: only Tot rises, so the percentage drops, e.g. 3/4 becomes 3/5.
     */
    static void markBunked(Context mContext, String current) {
        SharedPreferences attendance = mContext.getSharedPreferences(current, MODE_PRIVATE);
        SharedPreferences.Editor attendanceEditor = attendance.edit();
        int att = attendance.getInt("Att", 0);
        int tot = attendance.getInt("Tot", 0) + 1;
        attendanceEditor.putInt("Att", att);
        attendanceEditor.putInt("Tot", tot);
        attendanceEditor.commit();
    }

    /**
     * Callable from other screens with "attended" or "bunked"; any other state string changes
     * nothing, and a null state throws because equals is called on it.
     */
    public static void recordAttendance(Context mContext, String state, String current) {
        if (state.equals("attended")) {
            markAttended(mContext, current);
            Log.v("Attendence", "Attended" + current);
        } else if (state.equals("bunked")) {
            markBunked(mContext, current);
            Log.v("Attendence", "Bunked" + current);
        }
    }

    /**
     * Linear search of subjectCodes up to subjectCount; returns the matching name, or the code
     * itself when no code matches or the matched name is empty, so a row always has a label.
     */
    String getSubjectName(String code) {
        String name = "";
        for (int i = 0; i < subjectCount; i++) {
            if (subjectCodes[i].equals(code)){
                name = subjectNames[i];
                break;
            }
        }
        return (!name.equals("")) ? name : code;
    }

    /**
     * Zeroes Att and Tot for every subject in the stored timetable; UnAtt is left as it is and is
     * rewritten from the new counts on the next refreshSubjectList. Going through parseSubjects
     * also replaces the activity's parsed timetable fields.
     */
    void resetAttendance(Context mContext) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("JSON", Context.MODE_PRIVATE);
        String timetableJsonText = sharedPreferences.getString("JSON", "NULL");
        String[] subjects = parseSubjects(timetableJsonText);
        for (int i = 0; i < subjects.length; i++) {
            sharedPreferences = mContext.getSharedPreferences(subjects[i], Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("Att", 0);
            editor.putInt("Tot", 0);
            editor.commit();
        }
    }

    /**
     * The popup edits the preferences file named by key. att and tot only seed the first labels,
     * while every button re-reads the stored counts, so repeated taps build on what the previous
     * tap saved. Each handler keeps Att equal to Tot minus UnAtt.
     */
    void showEditPopup(View anchorView, final int att, final int tot, int unat, final String key) {

        // Inflate the attpopup layout
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.attpopup, (ViewGroup) findViewById(R.id.popupw));

        // Creating the PopupWindow
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(10.0f);
        }
        // Get a reference for the Popup inner views
        final TextView done = (TextView) popupView.findViewById(R.id.done);
        final TextView attsub = (TextView) popupView.findViewById(R.id.attsub);
        attsub.setText(getSubjectName(key));
        final TextView attenc = (TextView) popupView.findViewById(R.id.attenc);
        // The "attenc" label shows unattended classes and "attenc1" attended ones; the handlers
        // below update these same views.
        attenc.setText("" + (tot - att));
        final TextView attenc1 = (TextView) popupView.findViewById(R.id.attenc1);
        attenc1.setText("" + att);
        final TextView tott = (TextView) popupView.findViewById(R.id.tott);
        tott.setText("" + tot);
        final Button attp = (Button) popupView.findViewById(R.id.attp);
        final Button attm = (Button) popupView.findViewById(R.id.attm);
        final Button totp = (Button) popupView.findViewById(R.id.totp);
        final Button totm = (Button) popupView.findViewById(R.id.totm);
        final Button tot10p = (Button) popupView.findViewById(R.id.tot10p);

        // Marks one more class as missed without changing Tot: UnAtt rises and Att is recomputed,
        // e.g. Tot 10 and UnAtt 2 move from Att 8 to 7. A Snackbar refuses the change once UnAtt
        // equals Tot.
        attp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences shf = Attendence.this.getSharedPreferences(key, MODE_PRIVATE);
                SharedPreferences.Editor editor = shf.edit();
                int attne = shf.getInt("Att", 0);
                int tote = shf.getInt("Tot", 0);
                int unat = shf.getInt("UnAtt", 0);
                if (unat < tote) {
                    editor.putInt("UnAtt", ++unat);
                    attne = tote - unat;
                    editor.putInt("Att", attne);
                    editor.commit();
                } else {
                    Snackbar.make(findViewById(R.id.drawer_layout1), "UnAttended Classes cant be more than Total", Snackbar.LENGTH_LONG).show();
                }
                ((TextView) popupView.findViewById(R.id.attenc1)).setText("" + attne);
                ((TextView) popupView.findViewById(R.id.attenc)).setText("" + unat);
                popupWindow.update();
            }
        });
        // Undoes one missed class: UnAtt falls and Att rises by one, and the change is refused
        // once UnAtt is zero.
        attm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences shf = Attendence.this.getSharedPreferences(key, MODE_PRIVATE);
                SharedPreferences.Editor editor = shf.edit();
                int attne = shf.getInt("Att", 0);
                int unat = shf.getInt("UnAtt", 0);
                int to = shf.getInt("Tot", 0);
                if (unat > 0) {
                    editor.putInt("UnAtt", --unat);
                    attne = to - unat;
                    editor.putInt("Att", attne);
                    editor.commit();
                } else {
                    Snackbar.make(findViewById(R.id.drawer_layout1), "Attended Classes cant be less than zero", Snackbar.LENGTH_LONG).show();
                }
                ((TextView) popupView.findViewById(R.id.attenc1)).setText("" + attne);
                ((TextView) popupView.findViewById(R.id.attenc)).setText("" + unat);
                popupWindow.update();
            }
        });
        // Adds one class counted as attended: Tot rises and Att follows as Tot minus UnAtt, so
        // 8/10 with UnAtt 2 becomes 9/11.
        totp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences shf = Attendence.this.getSharedPreferences(key, MODE_PRIVATE);
                SharedPreferences.Editor editor = shf.edit();
                int attne = shf.getInt("Att", 0);
                int unat = shf.getInt("UnAtt", 0);
                int tt = shf.getInt("Tot", 0);
                if (tt >= attne) {
                    editor.putInt("Tot", ++tt);
                    attne = tt - unat;
                    editor.putInt("Att", attne);
                    editor.commit();
                }
                ((TextView) popupView.findViewById(R.id.tott)).setText("" + tt);
                ((TextView) popupView.findViewById(R.id.attenc1)).setText("" + attne);
                popupWindow.update();
            }
        });
        // Works like the single add but for ten classes; tt += 10 both stores the new total and
        // updates the local used for Att and the label.
        tot10p.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences shf = Attendence.this.getSharedPreferences(key, MODE_PRIVATE);
                SharedPreferences.Editor editor = shf.edit();
                int attne = shf.getInt("Att", 0);
                int unat = shf.getInt("UnAtt", 0);
                int tt = shf.getInt("Tot", 0);
                if (tt >= attne) {
                    editor.putInt("Tot", tt += 10);
                    attne = tt - unat;
                    editor.putInt("Att", attne);
                    editor.commit();
                }
                ((TextView) popupView.findViewById(R.id.tott)).setText("" + tt);
                ((TextView) popupView.findViewById(R.id.attenc1)).setText("" + attne);
                popupWindow.update();
            }
        });

        // Removes one attended class, allowed only while Tot exceeds UnAtt so that Att = Tot -
        // UnAtt stays at zero or above. When Tot equals UnAtt, including when both are zero, the
        // first message shows; the last branch covers stored values where Tot is below UnAtt.
        totm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences shf = Attendence.this.getSharedPreferences(key, MODE_PRIVATE);
                SharedPreferences.Editor editor = shf.edit();
                int attne = shf.getInt("Att", 0);
                int tott = shf.getInt("Tot", 0);
                int unatt = shf.getInt("UnAtt", 0);
                if (tott > 0 && tott > unatt) {
                    editor.putInt("Tot", --tott);
                    attne = tott - unatt;
                    editor.putInt("Att", attne);
                    editor.commit();
                } else if (tott == unatt) {
                    Snackbar.make(findViewById(R.id.drawer_layout1), "Total Classes cant be less than UnAttended", Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(findViewById(R.id.drawer_layout1), "Total classes cant be less than zero", Snackbar.LENGTH_LONG).show();
                }
                ((TextView) popupView.findViewById(R.id.tott)).setText("" + tott);
                ((TextView) popupView.findViewById(R.id.attenc1)).setText("" + attne);
                popupWindow.update();
            }
        });

        // The rows cache counts in local lists, so after dismissing, the list is rebuilt from
        // preferences to show the edited values.
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                popupWindow.dismiss();
                refreshSubjectList();
            }
        });

        popupWindow.update();
        // Shown centered over the whole drawer layout, not beside the tapped row.
        popupWindow.showAtLocation(findViewById(R.id.drawer_layout1), Gravity.CENTER, 0, 0);
    }

    /**
     * Shared by showEditPopup and its click handlers; holds the popup most recently shown.
     */
    private PopupWindow popupWindow;

    /**
     * Collects subject codes from the seven upper-cased periods p1 to p7 of each day in the
     * "timetable" array, and as a side effect stores the text and parsed objects in the activity
     * fields.
     */
    String[] parseSubjects(String json) {
        timetableJsonText = json;

        ArrayList<String> temp = new ArrayList<String>();
        // Seven slots per day in a fixed array of 100, so at most 14 day entries fit.
        String[] everything = new String[100];
        int j = 0;
        try {
            timetableJson = new JSONObject(timetableJsonText);
            timetableArray = timetableJson.getJSONArray("timetable");
            for (int y = 0; y < timetableArray.length(); y++) {
                JSONObject dayItem = timetableArray.getJSONObject(y);
                String day = dayItem.getString("day").toUpperCase();
                String p1 = dayItem.getString("p1").toUpperCase();
                String p2 = dayItem.getString("p2").toUpperCase();
                String p3 = dayItem.getString("p3").toUpperCase();
                String p4 = dayItem.getString("p4").toUpperCase();
                String p5 = dayItem.getString("p5").toUpperCase();
                String p6 = dayItem.getString("p6").toUpperCase();
                String p7 = dayItem.getString("p7").toUpperCase();
                temp.add(p1);
                temp.add(p2);
                temp.add(p3);
                temp.add(p4);
                temp.add(p5);
                temp.add(p6);
                temp.add(p7);
                everything[j++] = p1;
                everything[j++] = p2;
                everything[j++] = p3;
                everything[j++] = p4;
                everything[j++] = p5;
                everything[j++] = p6;
                everything[j++] = p7;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int i = 0;
        for (; i < j; i++) {
            String tempi = everything[i];
            // Each period is split on single spaces, and its first word decides how the period is
            // treated.
            String[] op = tempi.split(" ");
            // Lab slots name up to two subjects at positions 1 and 3
            if (op[0].equals("LAB")) {
                // When either lab code is NONE only the other one is added, so an empty half of a
                // lab adds no subject.
                if (op[1].equalsIgnoreCase("None")) {
                    uniqueSubjects.add(op[3]);
                } else if (op[3].equalsIgnoreCase("NONE")) {
                    uniqueSubjects.add(op[1]);
                } else {
                    uniqueSubjects.add(op[1]);
                    uniqueSubjects.add(op[3]);
                }
            } else if (op[0].equals("TUT") || op[0].equalsIgnoreCase("LAB1") || op[0].equals("LUNCH") || op[0].equalsIgnoreCase("LIBRARY") || op[0].equalsIgnoreCase("NONE")) {
            } else {
                // Any other period counts as a lecture, and its whole upper-cased text, not just
                // the first word, becomes the subject key.
                uniqueSubjects.add(everything[i]);
            }
        }
        // Copied out of the TreeSet, so the array is in ascending string order.
        String[] array = new String[uniqueSubjects.size()];
        Object[] op = uniqueSubjects.toArray();
        for (int k = 0; k < uniqueSubjects.size(); k++) {
            array[k] = (String) op[k];
        }
        return array;

    }

    /**
     * Reverses markAttended by lowering both Att and Tot by one; from 0/0 it stores -1/-1.
     */
    void undoAttendance(Context mContext, String current) {
        SharedPreferences attendance = mContext.getSharedPreferences(current, MODE_PRIVATE);
        SharedPreferences.Editor attendanceEditor = attendance.edit();
        int att = attendance.getInt("Att", 0) - 1;
        int tot = attendance.getInt("Tot", 0) - 1;
        attendanceEditor.putInt("Att", att);
        attendanceEditor.putInt("Tot", tot);
        attendanceEditor.commit();
    }

    void calc() {
        Intent intent = new Intent(this, AttendanceCalculator.class);
        startActivity(intent);
    }

    /**
     * Lowers only Tot, for a class that did not take place; Att is written back unchanged.
     */
    void cancelClass(Context context, String current) {
        SharedPreferences attendance = context.getSharedPreferences(current, MODE_PRIVATE);
        SharedPreferences.Editor attendanceEditor = attendance.edit();
        int att = attendance.getInt("Att", 0);
        int tot = attendance.getInt("Tot", 0) - 1;
        attendanceEditor.putInt("Att", att);
        attendanceEditor.putInt("Tot", tot);
        attendanceEditor.commit();
    }

    void help() {
        Intent i = new Intent(this, Help.class);
        startActivity(i);
    }

    void openChat() {
        Intent intent = new Intent(this, classChat.class);
        startActivity(intent);
    }

    void openUniversityChat() {
        Intent intent = new Intent(this, University_Chat.class);
        startActivity(intent);
    }

    void openNotifications() {
        Intent intent = new Intent(this, NotificationsView.class);
        startActivity(intent);
    }

    void openMySchedule() {
        Intent intent = new Intent(this, Main2Activity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so pressing back from the
        // schedule does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    void openSapAttendance() {
        Intent i = new Intent(this, SapAttendance.class);
        startActivity(i);
    }

    void openFullTimetable() {
        Intent intent = new Intent(this, TabView2.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only with the drawer closed does it leave the
        // screen.
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views use it.
        setTheme(R.style.AppTheme2);
        setContentView(R.layout.activity_attendence);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolba);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(android.R.drawable.ic_menu_add);
        actionBar.setDisplayHomeAsUpEnabled(true);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The drawer closes before any screen starts. This screen's own entry does
                // nothing, unknown ids show a toast, and returning true marks the item as handled.
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.class_me:
                        openHome();
                        break;
                    case R.id.mysche:
                        openMySchedule();
                        break;
                    case R.id.fulltt:
                        openFullTimetable();
                        break;
                    case R.id.noti:
                        openNotifications();
                        break;
                    case R.id.chat:
                        openChat();
                        break;
                    case R.id.unichat:
                        openUniversityChat();
                        break;
                    case R.id.sapi:
                        openSapPortal();
                        break;
                    case R.id.sapat:
                        openSapAttendance();
                        break;
                    case R.id.paper:
                        openPapers();
                        break;
                    case R.id.asg:
                        openAssignments();
                        break;

                    case R.id.attcal:
                        calc();
                        break;

                    case R.id.cap:
                        openCapPortal();
                        break;
                    case R.id.abt:
                        openWelcome();
                        break;
                    case R.id.upda:
                        rateApp();
                        break;
                    case R.id.help:
                        help();
                        break;
                    case R.id.atten_me:
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout1);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // The toggle ties the toolbar button to the drawer, and syncState sets its icon to match
        // the drawer's current open or closed state.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        ttListJson j = new ttListJson();
        j.load(this);
        SharedPreferences sharedPreferences = this.getSharedPreferences("JSON", Context.MODE_PRIVATE);
        timetableJsonText = sharedPreferences.getString("JSON", "NULL");
        sharedPreferences = this.getSharedPreferences("Attc", Context.MODE_PRIVATE);
        sharedPreferences.getInt("Attc", 0);
        // Subject keys come from the stored timetable text and fix which rows the list can show.
        subjectKeys = parseSubjects(timetableJsonText);
        setTitle("Attendance");
        j = new ttListJson();
        j.load(this);
        subjectCodes = j.getSubjectCodes();
        subjectNames = j.getSubjectNames();
        subjectCount = j.getSubjectCount();
        // Runs last because it needs subjectKeys as well as the name arrays used for row labels.
        refreshSubjectList();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.abt:
                Toast.makeText(this, "Made By Sam Taylor", Toast.LENGTH_SHORT).show();
                return true;
            case R.id.Help:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void openAssignments() {
        Intent intent = new Intent(this, AssignmentsView.class);
        startActivity(intent);
    }

    void openHome() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    void openPapers() {
        Intent intent = new Intent(this, Papers.class);
        startActivity(intent);
    }

    void rateApp() {
        // A market: URI opens the app's store page in whichever store app handles it.
        String link = "market://details?id=com.dratelor.sample.timetableditu";
        Uri uri = Uri.parse(link);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    void openCapPortal() {
        // Both portal methods open the in-app Browser activity, passing the target address in the
        // "url" extra.
        Intent intent = new Intent(this, Browser.class);
        intent.putExtra("url", "http://172.16.30.200:8090/httpclient.html");
        startActivity(intent);
    }

    void openSapPortal() {
        Intent intent = new Intent(this, Browser.class);
        intent.putExtra("url", "http://webdispatcher.dituniversity.edu.in:8169/irj/portal");
        startActivity(intent);
    }

    void openWelcome() {
        Intent intent = new Intent(this, Welcome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected boolean isDrawerOpen() {
        // The null check covers calls made before onCreate has assigned drawerLayout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
    }

    protected void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Rebuilds the list from each subject's stored counts and skips keys of three characters or
     * fewer. keyList, attendedCounts and totalCounts are filled in the same order as the rows, so
     * a tapped row position indexes all three.
     */
    void refreshSubjectList() {
        ArrayList<AttendanceItem> attendanceItems = new ArrayList<AttendanceItem>();
        final ArrayList<String> keyList = new ArrayList<String>();
        final ArrayList<Integer> attendedCounts = new ArrayList<>();
        final ArrayList<Integer> totalCounts = new ArrayList<>();
        String subtext;
        String bigtext;
        for (int i = 0; i < subjectKeys.length; i++) {
            if (subjectKeys[i].length() > 3) {
                SharedPreferences shf = getSharedPreferences(subjectKeys[i], MODE_PRIVATE);
                int att = shf.getInt("Att", 0);
                int tot = shf.getInt("Tot", 0);
                if (tot != 0) {
                    // Percentage to one decimal by integer math: 7 of 9 gives 7000/9 = 777, then
                    // 77.7; attpi truncates that to 77 for the threshold tests.
                    float attp = (att * 1000 / tot) / 10.0f;
                    int attpi = (int) attp;
                    bigtext = attp + "";
                    if (attpi > 75) {
                        // classes that can be missed while staying at 75%
                        int allowed = (100 * att) / 75 - tot;
                        // The result is the integer form of 4*att/3 - tot: 8 of 9 gives 800/75 - 9
                        // = 10 - 9 = 1, and missing that one class gives 8 of 10, still 80%.
                        if (allowed == 0) {
                            subtext = "You have no bunk available";
                        } else if (allowed == 1) {
                            subtext = "You can have " + allowed + " bunk";
                        } else {
                            subtext = "You can have " + allowed + " bunks";
                        }
                    } else if (attpi == 75) {
                        subtext = "You have no bunk available";

                    } else {
                        // classes needed to get back to 75%
                        int requiredToAttend = tot * 3 - att * 4;
                        // tot*3 - att*4 solves (att+x)/(tot+x) = 3/4 for x: 5 of 8 needs 24 - 20 =
                        // 4 more, reaching 9 of 12. Below 75%, x is always at least 1.
                        subtext = "Attend " + (requiredToAttend) + " more class";
                        if (requiredToAttend > 1) {
                            subtext += "es";
                        }
                    }
                } else {
                    // A subject with Tot of 0 shows 0% rather than dividing by zero.
                    subtext = "You haven't attended any class";
                    bigtext = "0";
                }
                String attInfo = "Attended Classes " + att + "/" + tot;
                String attpInfo = bigtext + "%";
                attendanceItems.add(new AttendanceItem(getSubjectName(subjectKeys[i]), attInfo, subtext, attpInfo));
                keyList.add(subjectKeys[i]);
                attendedCounts.add(att);
                totalCounts.add(tot);
                SharedPreferences.Editor editor = shf.edit();
                // UnAtt is stored as Tot - Att on every refresh, so the popup handlers start from
                // a value that matches the counts even after markAttended or cancelClass, which
                // leave UnAtt alone.
                editor.putInt("UnAtt", tot - att);
                editor.commit();
            }
            // Set inside the loop, so after the final key the list holds every gathered row.
            final AttendanceAdapter attendanceAdapter = new AttendanceAdapter(this, attendanceItems);
            ListView listView = (ListView) findViewById(R.id.listvi);
            listView.setAdapter(attendanceAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // unat is computed from the cached row counts, while the popup buttons read
                    // fresh values from preferences.
                    int unat = totalCounts.get(i) - attendedCounts.get(i);
                    showEditPopup(view, attendedCounts.get(i), totalCounts.get(i), unat, keyList.get(i));
                }
            });
        }
    }
}
