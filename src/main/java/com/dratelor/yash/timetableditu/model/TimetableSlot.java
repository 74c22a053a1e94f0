/*
 * Holds a subject, its time-slot text and two drawable resource ids, where -1 marks an absent
 * icon.
 */
package com.dratelor.yash.timetableditu.model;

public class TimetableSlot {

    private String subject, timeSlot;
    private int iconRes, altIconRes;

    public TimetableSlot(String subject,String timeSlot, int iconRes, int altIconRes){
        this.subject = subject;
        this.timeSlot = timeSlot;
        this.iconRes = iconRes;
        this.altIconRes = altIconRes;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public String getSubject() {
        return subject;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Only -1 means there is no icon; every other value, including 0, counts as present.
     */
    public boolean hasIconRes() {
        return iconRes != -1;
    }

    public int getAltIconRes(){
        return altIconRes;
    }

    public boolean hasAltIconRes(){
        return (altIconRes != -1);
    }
}
