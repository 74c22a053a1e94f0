/*
 * Builds a searchable list of every timetable slot from Monday to Saturday. onResume chooses the
 * timetable text: the "json_data" intent extra if it is longer than five characters, else the
 * "JSON" preference. TimetableParser flattens that text into an array of cells, and ttListJson
 * loads subject code-to-name pairs. buildTimetable walks the cells day by day into SlotInfo
 * entries, using the currentDay and nextDay fields that setDaysFromIndex sets as shared state.
 * Each keystroke in the search view filters those entries by name and attaches a fresh adapter.
 */
package com.dratelor.yash.timetableditu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dratelor.yash.timetableditu.adapter.SearchAdapter;

import java.util.ArrayList;
import java.util.Date;

public class Search extends AppCompatActivity {


    String jsonText;
    int rowCount=0;
    /**
     * Flat list of timetable cells in which day-name cells mark where each day's slots begin. Only
     * the first rowCount entries are read.
     */
    String[] tableRows;
    /**
     * subjectCodes and subjectNames are parallel arrays; the pair at index i maps a code to its
     * display name, for mappingCount pairs.
     */
    String[] subjectCodes;
    String[] subjectNames;
    int mappingCount;
    ArrayList<SlotInfo> entries;
    SearchAdapter adapter;

    String jsonData="";
    /**
     * Status icons are worked out only when showAttendance is 1; it starts at 0.
     */
    int dayIndex=0,showAttendance=0;;
    String currentDay="Monday",nextDay="Tuesday";

    String pendingText="";


    // Returns the subject name for a code, or the code itself when no name is known.
    String subjectName(String code){
        // The first matching code wins. A mapping whose name is the empty string counts as no
        // mapping, so the code itself is returned.
        String name="";
        for(int i=0;i<mappingCount;i++){
            if(subjectCodes[i].equals(code)){
                name=subjectNames[i];
                break;
            }
        }
        if(!name.equals(""))return name;
        else return code;
    }

    /**
     * Sets the day whose cells are wanted and the day whose marker ends them. Indexes 0 to 5 map
     * Monday to Saturday, with Saturday ending at a "Sunday" cell. Any other index sets both
     * fields to Sunday.
     */
    void setDaysFromIndex(int in){
        if(in==0){
            currentDay="Monday";
            nextDay="Tuesday";
        }
        else if(in==1){
            currentDay="Tuesday";
            nextDay="Wednesday";
        }
        else if(in==2){
            currentDay="Wednesday";
            nextDay="Thursday";
        }
        else if(in==3){
            currentDay="Thursday";
            nextDay="Friday";
        }
        else if(in==4){
            currentDay="Friday";
            nextDay="Saturday";
        }
        else if(in==5){
            currentDay="Saturday";
            nextDay="Sunday";
        }
        else {
            currentDay="Sunday";
            nextDay="Sunday";
        }
    }

    /**
     * Date.toString uses the form "EEE MMM dd HH:mm:ss zzz yyyy", so the first space-separated
     * token is the three-letter English day name.
     */
    String getToday(){
        String d= new Date().toString();
        String a[]=d.split(" ");
        return a[0];
    }

    /**
     * Returns 0 for Monday through 6 for Sunday. A token matching none of the names leaves the
     * result at 0.
     */
    int getTodayIndex(){
        String days [] ={"Mon","Tue","Wed","Thu","Fri","Sat","Sun"};
        String t [] ={"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};
        String day=getToday();
        int ind=0;
        for(int i=0;i<7;i++){
            if(day.equals(days[i])){
                ind=i;
            }
        }
        return  ind;
    }

    int getCurrentHour(){
        String d= new Date().toString();

        String a[]=d.split(" ");
        // The fourth token is "HH:mm:ss", so a time of "14:05:09" gives 14, on a 0 to 23 scale.
        String b[]=a[3].split(":");
        return Integer.parseInt(b[0]);
    }


    void buildTimetable(){
        // Both arrays are indexed by slot position within a day. slots gives one-hour times, with
        // two empty entries for positions 7 and 8. slots5 gives the two-hour range for a lab that
        // starts at that position, and has no range at position 3.
        String[] slots={"9:00-9:55 am", "10:00-10:55 am", "11:00-11:55 am", "12:00-12:55 pm", "1:00-1:55 pm", "2:00-2:55 pm", "3:00-3:55 pm","",""};
        String[] slots5={"9:00-10:55 am", "10:00-11:55 am", "11:00 am-12:55 pm", "", "1:00-2:55 pm", "2:00-3:55 pm"};
        entries = new ArrayList<SlotInfo>();

        // Covers days 0 to 5 only, so Sunday cells never reach the list.
        for(int i=0;i<6;i++) {
            ArrayList<String> ttSlots = new ArrayList<String>();
            ArrayList<String> ttRuns = new ArrayList<String>();
            ArrayList<Integer> ttImages = new ArrayList<Integer>();
            ArrayList<Integer> ttStatus = new ArrayList<Integer>();
            ArrayList<String> ttTimes = new ArrayList<String>();
            setDaysFromIndex(i);
            int c = 0, d = 0;
            // No break, so the last matching cell wins. A missing next-day marker leaves d at 0,
            // and that day adds nothing. A missing day marker leaves c at 0, so cells from index 1
            // up to the next-day marker are taken.
            for (int j = 1; j < rowCount; j++) {
                if (tableRows[j].equals(currentDay)) c = j;
                if (tableRows[j].equals(nextDay)) d = j;
            }
            for (int j = c + 1; j < d; j++) {
                ttSlots.add(tableRows[j]);
            }

            int s = ttSlots.size();

            // Each cell becomes one run and one image. A "Tut" cell needs six cells after it,
            // which it uses as three subject-and-bracket pairs. "Lab" adds a "Lab" marker plus one
            // run built from the next two cells. "Lab1" adds a "Lab1" marker plus the next cell's
            // run. The markers make ttRuns longer than ttImages until they are removed below.
            for (int j = 0; j < s; j++) {
                if (ttSlots.get(j).equals("Tut")) {
                    ttRuns.add("Batch 1 - " + subjectName(ttSlots.get(j + 1)) + " (" + ttSlots.get(j + 2) + ")\n" + "Batch 2 - " + subjectName(ttSlots.get(j + 3)) + " (" + ttSlots.get(j + 4) + ")\n" + "Batch 3 - " + subjectName(ttSlots.get(j + 5)) + " (" + ttSlots.get(j + 6) + ")");
                    j += 6;
                    ttImages.add(R.drawable.tut3);
                } else if (ttSlots.get(j).equals("Lab")) {
                    ttRuns.add("Lab");
                    // Two equal codes mean one shared lab, for example "Lab","X","X" becomes "X
                    // (Batch 1 + Batch 2)"; different codes give one line per batch.
                    if (ttSlots.get(j + 1).equals(ttSlots.get(j + 2))) {
                        ttRuns.add(subjectName(ttSlots.get(j + 1)) + " (Batch 1 + Batch 2)");
                        j += 2;
                    } else {
                        ttRuns.add(subjectName(ttSlots.get(j + 1)) + " (Batch 1)\n" + subjectName(ttSlots.get(j + 2)) + " (Batch 2)");
                        j += 2;
                    }
                    ttImages.add(R.drawable.lab3);
                } else if (ttSlots.get(j).equals("Lunch")) {
                    ttRuns.add(subjectName(ttSlots.get(j)));
                    ttImages.add(R.drawable.lun2);
                } else if (ttSlots.get(j).equals("HU Lab")) {
                    ttRuns.add(subjectName(ttSlots.get(j)));
                    ttImages.add(R.drawable.lab3);
                } else if (ttSlots.get(j).equalsIgnoreCase("Lab1")) {
                    ttRuns.add("Lab1");
                    ttRuns.add(subjectName(ttSlots.get(++j)));
                    ttImages.add(R.drawable.lab3);
                } else {
                    ttRuns.add(subjectName(ttSlots.get(j)));
                    ttImages.add(R.drawable.lec3);
                }
            }

            // "Lab" and "Lab1" markers are dropped here; a "Lab" takes a two-hour slot.
            d=0;
            s = ttRuns.size() ;
            // Removing a marker shifts its subject into index l, and that subject's time was added
            // in the marker branch, so the loop steps past it. s shrinks to match the list. For
            // runs A, Lab, X, B: A gets slots[0], X gets slots5[1] "10:00-11:55 am", d jumps to 3,
            // and B gets slots[3]. So a lab takes two positions and a Lab1 takes one.
            for (int l = 0 ; l<s ; l++) {
                if (ttRuns.get(l).equals("Lab")) {
                    ttTimes.add(slots5[d]);
                    ttRuns.remove(l);
                    d++;
                    s--;
                }else if(ttRuns.get(l).equals("Lab1")){
                    ttTimes.add(slots[d]);
                    ttRuns.remove(l);
                    s--;
                }
                else {
                    ttTimes.add(slots[d]);
                }
                d++;

            }
            if (showAttendance == 1) {
                int noon = 0;
                for (int k = 0; k < ttTimes.size(); k++) {
                    String time = ttTimes.get(k);
                    if (time.equals("")) {          // a slot with no set time is neither running nor past
                        ttStatus.add(R.drawable.blank);
                        continue;
                    }
                    // The start hour is the text before the first colon and the end hour is the
                    // text after the dash, so "11:00 am-12:55 pm" gives start 11 and end 12.
                    String startText = time.split(":")[0];
                    String endText = time.split("-")[1].split(":")[0];
                    int start = Integer.parseInt(startText);
                    int end = Integer.parseInt(endText);
                    if (ttRuns.get(k).equals("Lunch")) {
                        end = 1;
                    }
                    // The first slot whose end hour reaches 12 records it in noon. Every later
                    // slot is then moved to a 24-hour clock, so "1:00-1:55 pm" becomes 13 to 13.
                    if (noon >= 12) {
                        end += 12;
                        start += 12;
                    } else {
                        noon = end;
                    }
                    int currentHour = getCurrentHour();
                    // At hour 13, a 9-to-9 slot gets the check icon because both bounds are past,
                    // a 13-to-13 slot gets the running icon, and later slots stay blank.
                    if (currentHour >= start && currentHour <= end) {
                        ttStatus.add(R.drawable.dotsg);
                    } else if (start < currentHour && end < currentHour) {
                        ttStatus.add(R.drawable.check1);
                    } else {
                        ttStatus.add(R.drawable.blank);
                    }
                }
            } else for (int k = 0; k < ttTimes.size(); k++) ttStatus.add(R.drawable.blank);

            for (int k = 0; k < ttRuns.size(); k++) {
                // Runs that are empty or a single space are dropped along with their time, image
                // and status. This keeps the list free of empty periods.
                if (!ttRuns.get(k).equals("") && !ttRuns.get(k).equals(" ")) {
                    ttSlots.add(ttRuns.get(k));
                    entries.add(new SlotInfo(ttRuns.get(k), ttTimes.get(k), currentDay, ttImages.get(k), ttStatus.get(k)));
                }
            }
        }
        adapter = new SearchAdapter(this, entries);

// Attach the adapter to a ListView
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        // The empty view takes the list's place when no entries were built.
        listView.setEmptyView(findViewById(R.id.empty));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the layout inflates with AppTheme2.
        setTheme(R.style.AppTheme2);

        setContentView(R.layout.activity_search);
        Search.this.setTitle("Search");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolba);
        setSupportActionBar(toolbar);
        if(getIntent().getExtras()!=null) {
            // If this extra is absent, jsonData stays "" and onResume falls back to the stored
            // timetable.
            jsonData=getIntent().getExtras().getString("json_data");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem item = menu.findItem(R.id.search1);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        // Each change filters the full entries list, not the previous results, using a
        // case-insensitive substring match on the name. An empty query matches every entry.
        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener()  {

            @Override
            public boolean onQueryTextChange(String s) {
                s=s.toLowerCase();
                ArrayList<SlotInfo> al= new ArrayList<SlotInfo>();
                for(SlotInfo a :entries){
                    if(a.getName().toLowerCase().contains(s)){
                        al.add(a);
                    }
                }

                adapter = new SearchAdapter(Search.this, al);

// Attach the adapter to a ListView
                ListView listView = (ListView) findViewById(R.id.list);
                // Touching the list clears the search focus, which hides the keyboard. Returning
                // false lets the list still scroll and take taps.
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        searchView.clearFocus();
                        return false;
                    }
                });
                listView.setAdapter(adapter);

                return true;
            }


            @Override
            public boolean onQueryTextSubmit(String s) {
                searchView.clearFocus();
                // Returning false leaves the SearchView's own submit handling in place after focus
                // is cleared.
                return false;
            }


        };
        searchView.setOnQueryTextListener(textChangeListener);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // "sett" is consumed with no action; every other item goes to the default handling.
            case R.id.sett:
                break;
            default:return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        // The list is rebuilt on every resume, so a timetable saved elsewhere shows up when the
        // user returns. The default "NULL" is what gets parsed when nothing is stored.
        super.onResume();
        SharedPreferences dm=getSharedPreferences("JSON",MODE_PRIVATE);
        jsonText = dm.getString("JSON", "NULL");
        // An intent payload longer than five characters takes priority over the stored timetable.
        if(jsonData.length()>5)
            jsonText=jsonData;
        TimetableParser timetableParser = new TimetableParser();
        tableRows = timetableParser.parse(jsonText);
        // Must be read after parse, since it gives the number of cells in tableRows.
        rowCount=timetableParser.getCount();
        ttListJson tt=new ttListJson();
        tt.load(this);
        subjectCodes=tt.getSubjectCodes();
        subjectNames=tt.getSubjectNames();
        mappingCount=tt.getSubjectCount();

        getTodayIndex();
        getCurrentHour();
        buildTimetable();



    }
}
