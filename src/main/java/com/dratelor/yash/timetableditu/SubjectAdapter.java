/*
 * Shows a list of AttendanceRecord objects in a RecyclerView, one row per record.
 * onCreateViewHolder inflates the sub row layout and wraps it in SubjectHolder, which looks up its
 * child views once. onBindViewHolder then copies the record at a position into those views. The
 * list is kept by reference, so row count and content always come from the caller's current list.
 */
package com.dratelor.yash.timetableditu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelor.yash.timetableditu.model.AttendanceRecord;

import java.util.List;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectHolder> {

    private List<AttendanceRecord> items;

    public class SubjectHolder extends RecyclerView.ViewHolder {
        public TextView subject,time,bunk,attendance;
        public ImageView image;

        public SubjectHolder(View v) {
            super(v);
            subject = v.findViewById(R.id.msub);
            time = v.findViewById(R.id.mtime);
            bunk = v.findViewById(R.id.mbunk);
            image = v.findViewById(R.id.mimg);
            attendance = v.findViewById(R.id.msatt);
        }
    }

    public SubjectAdapter(List<AttendanceRecord> subjectList){
        this.items = subjectList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SubjectHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving attachment to RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sub, viewGroup, false);
        // Set once per created row, so recycled rows keep this listener across rebinds.
        v.setOnTouchListener(new SwipeTouchListener(viewGroup.getContext()) {
            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeUp() {
            }

            @Override
            public void onSwipeDown() {
            }
        });
        return new SubjectHolder(v);
    }

    @Override
    public void onBindViewHolder(SubjectHolder subjectHolder, int i) {
        AttendanceRecord subject = items.get(i);
        subjectHolder.subject.setText(subject.getSubject());
        subjectHolder.time.setText(subject.getTime());
        subjectHolder.bunk.setText(subject.getBunk());
        subjectHolder.attendance.setText(subject.getAttendance());
    }


}
