/*
 * Lists the stored timetables and opens the chosen one. onCreate parses the "ttlist" array saved
 * under the "JSONList" preference into list rows, keeping table name, class, section and year in
 * parallel lists indexed like the rows. A click reads the "run" preference: value 2 opens Register
 * with all four values, anything else opens TimeTable with the table name and a "CLASS - SECTION"
 * label. load separately reads a subject list saved under "SubList" into code and name arrays that
 * the getters expose.
 */
package com.dratelor.yash.timetableditu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ttListJson extends AppCompatActivity {
    String json;
    JSONObject root;
    JSONArray ttList, subList;
    TimetableListAdapter adapter;
    ListView listView;
    String[] subjectCodes, subjectNames;
    int subjectCount;
    TextView changeView;

    /** icon for year
     * @param year year
     * @return resource id
     */
    private int iconForYear(String year) {
        // Matching is exact and case-sensitive, since year is not upper-cased; any other value,
        // such as "5th" or "1ST", gets the generic icon.
        if (year.equals("1st")) {
            return R.drawable.first;
        } else if (year.equals("2nd")) {
            return R.drawable.second;
        } else if (year.equals("3rd")) {
            return R.drawable.third;
        } else if (year.equals("4th")) {
            return R.drawable.fourth;
        } else {
            return R.drawable.other;
        }
    }

    void load(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SubList", Context.MODE_PRIVATE);
        // A missing preference yields "NULL", which fails to parse; the exception is printed and
        // the arrays and count keep their previous values.
        json = sharedPreferences.getString("SubList","NULL");

        try {
            root = new JSONObject(json);
            subList = root.getJSONArray("sublist");
            subjectCodes = new String[1000];
            subjectNames = new String[1000];
            for (int i = 0; i<subList.length(); i++) {
                JSONObject jsonObject = subList.getJSONObject(i);
                String subj = jsonObject.getString("subc").toUpperCase();
                String subn = jsonObject.getString("subn");
                subjectCodes[i] = subj;
                subjectNames[i] = subn;
                // Set after each stored entry, so if a later entry fails to parse, the count
                // covers only the entries before it.
                subjectCount = i + 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openTimeTable(String tableName, String className, String section) {
        Intent intent = new Intent (this, TimeTable.class);
        intent.putExtra("tab_na", tableName);
        // Matches the title built for the list row, e.g. class "CSE" and section "A" give "CSE -
        // A".
        String str = className + " - " + section;
        intent.putExtra("clas", str);
        startActivity(intent);
    }

    public void openRegister(String tableName, String className, String section, String year) {
        Intent intent = new Intent(this, Register.class);
        intent.putExtra("tab", tableName);
        intent.putExtra("cla", className);
        intent.putExtra("sec", section);
        intent.putExtra("yr", year);
        startActivity(intent);
    }

    String[] getSubjectNames() {
        return subjectNames;
    }

    String[] getSubjectCodes() {
        return subjectCodes;
    }

    int getSubjectCount() {
        return subjectCount;
    }

    /**
     * Takes a View so it can serve as a click handler declared in the layout; it only opens the
     * help screen.
     */
    public void notpre(View view) {
        Intent intent = new Intent(ttListJson.this, Help.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tt_list_json);
        SharedPreferences settings = getSharedPreferences("JSONList", Context.MODE_PRIVATE);
        json = settings.getString("JSONList","NULL");
        ArrayList<ListItem> items = new ArrayList<>();
        // Filled in step with items, so an adapter position also indexes these lists in the click
        // listener.
        final ArrayList<String> tableNames = new ArrayList<>(), classNames = new ArrayList<>(), sections = new ArrayList<>(), years = new ArrayList<>();
        changeView = (TextView) findViewById(R.id.change);
        // On a JSON error the rows added so far stay and the rest are dropped; with no stored list
        // the default "NULL" fails at once and the list is empty.
        try {
            // root json object
            root = new JSONObject(json);
            ttList = root.getJSONArray("ttlist");
            for (int i = 0; i<ttList.length(); i++) {
                JSONObject jsonObject = ttList.getJSONObject(i);
                // get important data for the list
                String className = jsonObject.getString("classn").toUpperCase();
                String section = jsonObject.getString("section").toUpperCase();
                String year = jsonObject.getString("year");
                String session = jsonObject.getString("session");
                String tableName = jsonObject.getString("tablename");
                String branch = jsonObject.getString("branch");

                int yearIcon = iconForYear(year);
                String title = className + " - " + section;
                // create a new list object with the data
                ListItem listItem = new ListItem(title, section, branch, session, tableName, yearIcon);
                // add the list item to the array
                items.add(listItem);
                tableNames.add(tableName);
                classNames.add(className);
                sections.add(section);
                years.add(year);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Create a new Adapter
        adapter = new TimetableListAdapter(
                this, items);
        // Find the ListView object in the view hierarchy of the Activity.
        // There should be a ListView with the view ID called list, which is declared in the
        // activity_tt_list_json.xml layout file.
        listView = (ListView) findViewById(R.id.list);

        // Make the ListView use the TimetableListAdapter we created above, so that the
        // ListView will display list items for each ListItem in the list.
        listView.setAdapter(adapter);

        SharedPreferences prefs = getSharedPreferences("run", Context.MODE_PRIVATE);
        int run = prefs.getInt("run", 1);
        // The change prompt is hidden in the mode where clicks open Register.
        if (run == 2) {
            changeView.setVisibility(View.GONE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tableName = tableNames.get(position);
                String className = classNames.get(position);
                String section = sections.get(position);
                String year = years.get(position);

                // The mode is read again on each click, so a change to the "run" preference after
                // the list is built still takes effect.
                SharedPreferences sharedPreferences = getSharedPreferences("run", Context.MODE_PRIVATE);
                sharedPreferences.edit();
                if (sharedPreferences.getInt("run", 1) == 2) {
                    openRegister(tableName, className, section, year);
                } else {
                    openTimeTable(tableName, className, section);
                }
            }
        });
    }

    /**
     * open the tabbed view with the current json data
     */
    public void openTabView() {
        Intent intent = new Intent(this, TabView2.class);
        intent.putExtra("json_data", json);
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing TabView2 in the task,
        // so the tabbed view is not stacked a second time.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
