/*
 * Shows a timetable passed in as JSON in two text views. onCreate reads the "json_data" extra and
 * walks the "timetable" array. It builds both a raw listing of each day name with its seven
 * upper-cased periods and a flat array that format rewrites into display rows. The formatted rows,
 * each preceded by a newline, go into one text view and the raw listing into the other.
 */
package com.dratelor.yash.timetableditu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ttFormatter extends AppCompatActivity {
    String jsonData;
    JSONObject root;
    JSONArray timetable;
    /**
     * Filled by format from index 0; only the first count slots belong to the current run.
     */
    String rows[] = new String[100];
    int count = 0;
    TreeSet<String> subjects = new TreeSet<>();

    /**
     * Reads the first n entries of a and rewrites each by its first word into one or more rows,
     * then appends "Sunday" and sets count to the number of rows written.
     */
    void format (String a[], int n) {
        int i = 0, j = 0;
        while (i < n) {
            String str = a[i];
            String f[] = str.split(" ");
            // "LAB X Y Z" becomes Lab, X, Z, and the extra i++ below also consumes the next entry,
            // the lab's second period.
            if (f[0].equals("LAB")) {
                rows[j++] = "Lab";
                rows[j++] = f[1];
                rows[j++] = f[3];
                // a lab spans two periods, skip the next entry
                i++;
            } else if (f[0].equals("LAB1")) {
                rows[j++] = "Lab1";
                rows[j++] = f[1];
            } else if (f[0].equals("TUT")) {
                // Runs of spaces leave empty tokens after split, so non-empty words are packed
                // into v; words 0, 3 and 6 are dropped, e.g. "TUT A B x C D y E F" gives Tut, A,
                // B, C, D, E, F.
                String v[] = new String[f.length];
                int m = 0;
                for (String part:f) {
                    if (part.equals("")||part.equals(" ")) continue;
                    v[m++] = part;
                }
                rows[j++] = "Tut";
                rows[j++] = v[1];
                rows[j++] = v[2];
                rows[j++] = v[4];
                rows[j++] = v[5];
                rows[j++] = v[7];
                rows[j++] = v[8];
            } else if (f[0].equals("")||f[0].equals(" ")) {
                // blank entries are skipped
            } else if (f[0].equals("LUNCH")) {
                rows[j++] = "Lunch";
            } else {
                rows[j++] = str;
            }
            i++;
        }

        rows[j++] = "Sunday";
        count = j;
    }

    /**
     * Wraps day numbers above 6 into 1 to 6: 7 gives Monday, 8 gives Tuesday, and any multiple of
     * 6, including 0 and 12, gives Saturday; negatives that are not multiples of 6 give an empty
     * string.
     */
    String dayName(int d) {
        if (d > 6 && d%6 != 0) {
            d = d % 6;
        } else if (d%6==0){
            d = 6;
        }
        return d == 1? "Monday":
                d == 2? "Tuesday":
                        d == 3? "Wednesday":
                                d == 4? "Thursday":
                                        d == 5? "Friday":
                                                d == 6? "Saturday": "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tt_formatter);
        Bundle bundle = getIntent().getExtras();
        jsonData = bundle.getString("json_data");
        ArrayList<Integer> list = new ArrayList<>();
        ArrayList<String> old = new ArrayList<>();
        String[] ttim = new String[100];
        int k = 0;
        String days = "";
        // A JSON error is only printed; the k entries read before it are still formatted and
        // shown.
        try {
            // root json object
            root = new JSONObject(jsonData);
            timetable = root.getJSONArray("timetable");
            for (int i = 0; i<timetable.length(); i++) {
                JSONObject jsonObject = timetable.getJSONObject(i);
                String day = jsonObject.getString("day").toUpperCase();
                String p1 = jsonObject.getString("p1").toUpperCase();
                String p2 = jsonObject.getString("p2").toUpperCase();
                String p3 = jsonObject.getString("p3").toUpperCase();
                String p4 = jsonObject.getString("p4").toUpperCase();
                String p5 = jsonObject.getString("p5").toUpperCase();
                String p6 = jsonObject.getString("p6").toUpperCase();
                String p7 = jsonObject.getString("p7").toUpperCase();
                // get day name for representation
                String dayName = dayName(Integer.parseInt(day));
                old.add(dayName);
                days += dayName + "\n";
                old.add(p1);
                days += p1+"\n";
                old.add(p2);
                days += p2+"\n";
                old.add(p3);
                days += p3+"\n";
                old.add(p4);
                days += p4+"\n";
                old.add(p5);
                days += p5+"\n";
                old.add(p6);
                days += p6+"\n";
                old.add(p7);
                days += p7+"\n";
                ttim[k++] = dayName;
                ttim[k++] = p1;
                ttim[k++] = p2;
                ttim[k++] = p3;
                ttim[k++] = p4;
                ttim[k++] = p5;
                ttim[k++] = p6;
                ttim[k++] = p7;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        format(ttim, k);
        String data = "";
        TextView t = (TextView) findViewById(R.id.textView3);
        // Every row, the first included, is preceded by a newline, so the text starts with a blank
        // line.
        for (int i = 0; i<count; i++) {
            data+= "\n" + rows[i];
        }
        t.setText(data);

        TextView t1 = (TextView) findViewById(R.id.textView4);
        t1.setText(days);
    }
}
