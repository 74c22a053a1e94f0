/*
 * Fills rows of the attitem layout with the subject, time, bunk and attendance text of each
 * AttendanceItem, reusing a recycled row when one is supplied.
 */
package com.dratelor.yash.timetableditu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dratelor.yash.timetableditu.AttendanceItem;
import com.dratelor.yash.timetableditu.R;

import java.util.ArrayList;

public class AttendanceAdapter extends ArrayAdapter<AttendanceItem> {

    public AttendanceAdapter(Context context, ArrayList<AttendanceItem> items) {
        // Passes 0 as the resource id because getView inflates its own layout rather than using
        // ArrayAdapter's default text view.
        super(context, 0, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates only when no recycled row is given; otherwise the old row's four text views are
        // overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.attitem, parent, false);
        }

        // Get the data item for this position
        AttendanceItem item = getItem(position);
        TextView subject = (TextView) convertView.findViewById(R.id.asub);
        subject.setText(item.getSubject());
        TextView time = (TextView) convertView.findViewById(R.id.atime);
        time.setText(item.getTime());
        TextView bunk = (TextView) convertView.findViewById(R.id.bunk);
        bunk.setText(item.getBunk());
        TextView attendance = (TextView) convertView.findViewById(R.id.att);
        attendance.setText(item.getAttendance());
        return convertView;
    }
}
