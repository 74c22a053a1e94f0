/*
 * Read-only row data for the schedule and attendance lists: the subject, time range,
 * attended-count text, percentage text, location and a drawable resource id.
 */
package com.dratelor.yash.timetableditu.model;

public class AttendanceRecord {

    /**
     * In Main2Activity, bunk carries the "Attended x/y" text and attendance carries the
     * percentage.
     */
    private String subject, time, bunk, attendance, location;
    private int imageResource;

    public AttendanceRecord(String subject, String time, String bunk, String attendance, String location, int imageResource) {
        this.subject = subject;
        this.time = time;
        this.bunk = bunk;
        this.attendance = attendance;
        this.location = location;
        this.imageResource = imageResource;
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

    public String getLocation() {
        return location;
    }

    public int getImageResource() {
        return imageResource;
    }

    /**
     * -1 is the "no image" value; AttendanceItem always passes it.
     */
    public boolean hasImage() {
        return imageResource != -1;
    }
}
