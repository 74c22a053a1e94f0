/*
 * Turns a timetable JSON string into a flat array of display rows. parse reads each object of the
 * "timetable" array, turns its numeric day into a name and upper-cases its seven period strings.
 * It then rewrites every entry by its first word (LAB, LAB1, TUT, LUNCH or anything else) into one
 * or more rows, ending with a "Sunday" row. The rows and their count stay in fields, so getCount
 * reports how many slots of the returned array the last parse filled.
 */
package com.dratelor.yash.timetableditu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimetableParser {
    String json;
    JSONObject root;
    JSONArray timetable;
    /**
     * Reused by each parse call, which writes from index 0; slots past count may still hold rows
     * from an earlier, longer parse.
     */
    String rows[] = new String[1000];
    int count = 0;

    int getCount() {
        return count;
    }

    /**
     * Convert day index to day name.
     *
     * @param dayIndex 1-6 representing Monday to Saturday
     * @return day name as a string
     */
    String dayName(int dayIndex) {
        // Any index outside 1 to 6, such as 0 or 7, yields an empty string.
        return dayIndex == 1? "Monday":
                dayIndex == 2? "Tuesday":
                        dayIndex == 3? "Wednesday":
                                dayIndex == 4? "Thursday":
                                        dayIndex == 5? "Friday":
                                                dayIndex == 6? "Saturday": "";
    }

    /**
     * Parse
     *
     * @param json timetable in json format
     * @return timetable as a string array
     */
    String[] parse(String json) {
        this.json = json;
        ArrayList<Integer> list = new ArrayList<>();
        ArrayList<String> old = new ArrayList<>();
        String[] ttim = new String[100];
        int k = 0;
        // If the JSON breaks partway, the exception is only printed and the k entries already
        // copied are still formatted below.
        try {
            // root json object
            root = new JSONObject(this.json);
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
                old.add(p1);
                old.add(p2);
                old.add(p3);
                old.add(p4);
                old.add(p5);
                old.add(p6);
                old.add(p7);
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
        int i = 0, j = 0;
        // Entries arrive in day order, each day name followed by its seven periods; a day name
        // matches no keyword and becomes a row of its own.
        while (i < k) {
            String str = ttim[i];
            String f[] = str.split(" ");
            // "LAB X Y Z" yields Lab, X, Z, dropping the third word; the extra i++ below also
            // consumes the following entry.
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
                // Splitting on single spaces leaves empty tokens for runs of spaces, so non-empty
                // words are packed into v first; "TUT A B x C D y E F" gives Tut, A, B, C, D, E,
                // F, dropping the words at positions 3 and 6.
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
            } else if (f[0].equals("LUNCH")) {
                rows[j++] = "Lunch";
            } else {
                rows[j++] = str;
            }
            i++;
        }
        rows[j++] = "Sunday";
        count = j;
        return rows;
    }
}
