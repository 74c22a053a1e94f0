package com.dratelor.yash.timetableditu;

public class AttendanceItem {

    private String subject, time, bunk, attendance;

    public AttendanceItem(String subject, String time, String bunk, String attendance) {
        this.subject = subject;
        this.time = time;
        this.bunk = bunk;
        this.attendance = attendance;
    }

    public String getSubject() {
        return subject;
    }

    public String getTime() {
        return time;
    }

    public String getBunk() {
        return bunk;
    }

    public String getAttendance() {
        return attendance;
    }
}
