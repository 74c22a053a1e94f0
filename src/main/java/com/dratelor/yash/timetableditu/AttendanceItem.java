package com.dratelor.yash.timetableditu;

import com.dratelor.yash.timetableditu.model.AttendanceRecord;

// an attendance list row: a record with no location and no image
public class AttendanceItem extends AttendanceRecord {

    public AttendanceItem(String subject, String time, String bunk, String attendance) {
        super(subject, time, bunk, attendance, "", -1);
    }
}
