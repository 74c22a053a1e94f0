/*
 * Fills one timetable row per AttendanceRecord with an optional icon, subject, optional location,
 * time, bunk count and attendance. Special subjects change the layout: "Lunch" hides attendance
 * and clears bunk, and "Library" or "None" do the same and also force the free icon and hide the
 * location. Each visibility is set again on every bind because the ListView hands back recycled
 * rows.
 */
package com.dratelor.yash.timetableditu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelor.yash.timetableditu.R;
import com.dratelor.yash.timetableditu.model.AttendanceRecord;

import java.util.ArrayList;

public class SubjectAdapter extends ArrayAdapter<AttendanceRecord> {

    public SubjectAdapter(Context context, ArrayList<AttendanceRecord> records) {
        // Resource id 0 is passed because getView inflates the sub layout itself.
        super(context, 0, records);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sub, parent, false);
        }

        // Get the data item for this position
        AttendanceRecord subject = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.mimg);
        // Visibility is set in both branches so a recycled row does not keep an icon from an
        // earlier record.
        if (subject.hasImage()) {
            icon.setImageResource(subject.getImageResource());
            icon.setVisibility(View.VISIBLE);
        }else
            icon.setVisibility(View.GONE);
        TextView sub = (TextView) convertView.findViewById(R.id.msub);
        sub.setText(subject.getSubject());
        TextView subloc=(TextView)convertView.findViewById(R.id.msubloc);

        // An empty location removes the location line entirely with GONE.
        if(!subject.getLocation().equals("")) {
            subloc.setVisibility(View.VISIBLE);
            subloc.setText(subject.getLocation());
        }
        else
            subloc.setVisibility(View.GONE);
        TextView time = (TextView) convertView.findViewById(R.id.mtime);
        time.setText(subject.getTime());
        TextView bunk = (TextView) convertView.findViewById(R.id.mbunk);
        bunk.setText(subject.getBunk());
        TextView attendance = (TextView) convertView.findViewById(R.id.msatt);
                    String subjectName = subject.getSubject();
                    // "Lunch" is matched case-sensitively while Library and None ignore case, so
                    // "lunch" falls through and shows attendance.
                    if (subjectName.equals("Lunch")){
                        // INVISIBLE keeps the attendance view's space, so row width stays the same
                        // as rows that show it.
                        attendance.setVisibility(View.INVISIBLE);
                        bunk.setText("");
                    }
                    else
                    if (subjectName.equalsIgnoreCase("Library")||
                            subjectName.equalsIgnoreCase("None"))
                    {
                        attendance.setVisibility(View.INVISIBLE);
                        bunk.setText("");
                        // Overrides the hasImage result above and always shows the free icon for
                        // these subjects.
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(R.drawable.free1);
                        subloc.setVisibility(View.INVISIBLE);
                    }
                    else {

            // Made visible again because a recycled row may have been hidden by an earlier Lunch,
            // Library or None record.
            attendance.setVisibility(View.VISIBLE);
                        attendance.setText(subject.getAttendance());
                    }


        // Return the completed view to render on screen
        return convertView;
    }
}
