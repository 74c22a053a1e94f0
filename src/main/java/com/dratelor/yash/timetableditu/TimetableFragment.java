/*
 * Builds the list of one day's periods from a stored timetable. onCreateView reads the timetable
 * string from the JSON preferences, or from an override, splits it into a flat token array with
 * TimetableParser and loads a code-to-name mapping. populateView then cuts out the tokens between
 * the chosen day's name and the next day's name. It expands markers such as Tut and Lab into
 * multi-line entries, assigns time slots, can mark running and finished periods by the current
 * hour, and passes the rows to ScheduleAdapter. setDay and setJsonOverride take effect only if
 * called before the view is created.
 */
package com.dratelor.yash.timetableditu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratelor.yash.timetableditu.model.TimetableSlot;

import java.util.ArrayList;
import java.util.Date;

public class TimetableFragment extends Fragment {

    String[] entries;
    int entryCount=0;
    String json;
    String[] codes,names;
    int mappingCount,dayImage;
    String jsonOverride = "";

    int dayIndex=0,timeMode=0;
    String dayName="Monday",nextDayName="Tuesday";

    /**
     * Date.toString() puts the hh:mm:ss time of day in its fourth space-separated token, so the
     * result is the hour 0 to 23 in the device's default time zone.
     */
    int currentHour() {
        String[] items= new Date().toString().split(" ");
        return Integer.parseInt(items[3].split(":")[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_mon, container, false);

        getActivity().getIntent();
        SharedPreferences preferences = getActivity().getSharedPreferences("JSON", Context.MODE_PRIVATE);
        // When nothing is stored, the literal "NULL" is handed to the parser unchanged.
        json = preferences.getString("JSON", "NULL");
        // An override applies only when it is longer than five characters, so the empty default
        // and very short strings leave the stored timetable in place.
        if(jsonOverride.length()>5){
            json= jsonOverride;
        }
        TimetableParser parser = new TimetableParser();
        entries = parser.parse(json);
        entryCount = parser.getCount();
        ttListJson list = new ttListJson();
        list.load(getContext());
        codes = list.getSubjectCodes();
        names = list.getSubjectNames();
        mappingCount=list.getSubjectCount();

        populateView(rootView);
        return rootView;
    }
    void populateView(View rootView){



        ArrayList<String> day=new ArrayList<>();
        ArrayList<String> sub=new ArrayList<>();
        ArrayList<String> time=new ArrayList<>();
        ArrayList<Integer> img=new ArrayList<>();
        ArrayList<Integer> alt=new ArrayList<>();
        ArrayList<String> shown=new ArrayList<>();
        // Index n is the n-th one-hour period counted from 9 am. The two trailing empty entries
        // let the slot counter reach index 8 without leaving the array.
        String[] arr = {
                "9:00-9:55 am",
                "10:00-10:55 am",
                "11:00-11:55 am",
                "12:00-12:55 pm",
                "1:00-1:55 pm",
                "2:00-2:55 pm",
                "3:00-3:55 pm",
                "", ""};
        // Two-hour lab spans, indexed by the same starting period as arr. Index 3, the noon start,
        // has no span.
        String[] labArr = {
                "9:00-10:55 am",
                "10:00-11:55 am",
                "11:00 am-12:55 pm",
                "",
                "1:00-2:55 pm",
                "2:00-3:55 pm"};
        int dayStart = 0, dayEnd = 0;



        ArrayList<TimetableSlot> slots=new ArrayList<>();
        // the day's entries lie between its own name and the next day's name
        for (int i = 1;i<entryCount;i++) {
            if (entries[i].equals(dayName)) {
                dayStart = i;
            }
            if (entries[i].equals(nextDayName)) {
                dayEnd = i;
            }
        }
        for (int i = dayStart + 1;i<dayEnd;i++) {
            day.add(entries[i]);
        }

        // Each marker consumes its following tokens by advancing i inside the loop. Lab and Lab1
        // add a marker entry to sub but no image, so sub lines up with img again only after the
        // markers are removed below.
        int dayCount=day.size();
        for(int i=0;i<dayCount;i++){
            if(day.get(i).equals("Tut")){
                // three batches, each a subject code followed by its bracketed detail
                String code1=lookupName(day.get(++i));
                String t1 =day.get(++i);
                String code2=lookupName(day.get(++i));
                String t2 =day.get(++i);
                String code3=lookupName(day.get(++i));
                String t3 =day.get(++i);

                sub.add("Batch 1 - "+code1+" ("+t1+")\n"+"Batch 2 - "+code2+" ("+t2+")\n"+"Batch 3 - "+code3+" ("+t3+")");
                img.add(R.drawable.tut3);
            }
            else if(day.get(i).equals("Lab")){
                sub.add("Lab");

                String batch1,labText="";
                // the same code twice means both batches share one lab
                if(day.get(i+1).equals(day.get(i+2))){
                    batch1=lookupName(day.get(++i));

                    labText="Batch 1+2 - "+batch1;
                    ++i;
                }
                else{
                    batch1=lookupName(day.get(++i));
                    labText="Batch 1 - "+batch1;
                    String batch2=lookupName(day.get(++i));
                    labText+="\n"+"Batch 2 - "+batch2;

                }
                sub.add(labText);
                img.add(R.drawable.lab3);
            }
            else if(day.get(i).equalsIgnoreCase("Lab1")){
                sub.add("Lab1");
                String batch1=lookupName(day.get(++i));
                sub.add(batch1);
                img.add(R.drawable.lab3);
            }
         else if(day.get(i).equals("Lunch")){
                // Lunch keeps its own text unless the mapping has a code equal to "Lunch".
                sub.add(lookupName(day.get(i)));
                img.add(R.drawable.lun2);
            }
            else if(day.get(i).equals("HU Lab")){
                sub.add(lookupName(day.get(i)));
                img.add(R.drawable.lab3);
            }
            else{
                sub.add(lookupName(day.get(i)));
                img.add(R.drawable.lec3);
            }
        }
        // "Lab" and "Lab1" are markers: they choose the time slot and are then dropped
        int subCount=sub.size(),slot=0;
        // A marker's time is added at index i. After the marker is removed, the entry after it
        // slides into i, so that entry takes the time and i++ steps past it. Example: A, Lab,
        // text, B gives 9:00-9:55, 10:00-11:55 and 12:00-12:55, because a lab moves slot forward
        // by two periods and Lab1 by one.
        for(int i=0;i<subCount;i++){
            if(sub.get(i).equals("Lab")){
                time.add(labArr[slot]);
                sub.remove(i);
                --subCount;
                slot++;
            }
            else if(sub.get(i).equals("Lab1")){
                time.add(arr[slot]);
                sub.remove(i);
                --subCount;
            }
            else {
                time.add(arr[slot]);
            }
            slot++;
        }
        if(timeMode == 1) {
            int lastEnd=0;

            // mark running slots and past slots; hours after noon are shifted to 24-hour form
            for (int i = 0; i < time.size(); ++i) {
                String slotTime = time.get(i);
                if (slotTime.equals("")) {          // a slot with no set time is neither running nor past
                    alt.add(R.drawable.blank);
                    continue;
                }
                // Example: "11:00 am-12:55 pm" gives start 11 and end 12; "1:00-1:55 pm" gives 1
                // and 1.
                String endText = (slotTime.split("-"))[1].split(":")[0];
                String startText = slotTime.split(":")[0];
                int end = Integer.parseInt(endText), start = Integer.parseInt(startText);

                if (sub.get(i).equals("Lunch")) {
                    end = 1;
                }
                // Once a slot has recorded an end hour of 12 or more, lastEnd stops changing and
                // every later slot is shifted by 12. Example: after 12:00-12:55, the slot
                // 1:00-1:55 becomes 13 to 13.
                if (lastEnd >= 12) {
                    end += 12;
                    start += 12;
                } else
                    lastEnd=end;

                int curr = currentHour();
                // The range is inclusive, so at hour 13 the slot 13 to 13 counts as running. A
                // slot counts as past only when both its start and end hours are below the current
                // hour.
                if (curr >= start && curr <= end) alt.add(R.drawable.dotsg);
                else if (start < curr && end < curr) alt.add(R.drawable.check1);
                else alt.add(R.drawable.blank);
            }
        } else{
            // Without time mode, every slot still gets a blank marker, so alt stays index-aligned
            // with time.
            for(int i=0;i<time.size();++i) {
                alt.add(R.drawable.blank);
            }
        }
        // Blank or single-space subjects are dropped only here, after times were assigned, so they
        // still used up a period.
        for(int i=0;i<sub.size();++i) {
            if(!sub.get(i).equals("") && !sub.get(i).equals(" ")) {
                shown.add(sub.get(i));
                slots.add(new TimetableSlot(sub.get(i),time.get(i),img.get(i),alt.get(i)));
            }
        }
        ImageView imgd=rootView.findViewById(R.id.imgd);
        imgd.setImageResource(dayImage);
        TextView dayLabel=rootView.findViewById(R.id.dayname);
        dayLabel.setText(dayName);
        ScheduleAdapter adapter = new ScheduleAdapter(getContext(), slots);
        ListView list = (ListView) rootView.findViewById(R.id.list);
        list.setAdapter(adapter);
        // The empty view appears when no slots were built, for example on Sunday.
        list.setEmptyView(rootView.findViewById(R.id.empty));

    }
    public void setJsonOverride(String override){
        if(override!=null) jsonOverride = override;
    }

    /**
     * Linear search that returns the first matching name. An unknown code, or a code mapped to an
     * empty name, returns the code itself.
     */
    String lookupName(String code){
        String name="";
        for(int i=0;i<mappingCount;i++){
            if(codes[i].equals(code)){
                name=names[i];
                break;
            }
        }
        if(name.equals("")) name=code;
        return name;
    }

    /**
     * Any index other than 0 to 5 gives Sunday with Sunday as the next day as well. Both searches
     * then find the same token, so that day lists nothing.
     */
    void applyDay(int i){
        if(i==0){
            dayName="Monday";
            nextDayName="Tuesday";
        }
        else if(i==1){
            dayName="Tuesday";
            nextDayName="Wednesday";
        }
        else if(i==2){
            dayName="Wednesday";
            nextDayName="Thursday";
        }
        else if(i==3){
            dayName="Thursday";
            nextDayName="Friday";
        }
        else if(i==4){
            dayName="Friday";
            nextDayName="Saturday";
        }
        else if(i==5){
            dayName="Saturday";
            nextDayName="Sunday";
        }
        else{
            dayName="Sunday";
            nextDayName="Sunday";
        }
    }
    /**
     * Must run before onCreateView, because the day names are read only when populateView runs.
     */
    public void setDay(int i){
        dayIndex = i;
        applyDay(i);
    }
}
