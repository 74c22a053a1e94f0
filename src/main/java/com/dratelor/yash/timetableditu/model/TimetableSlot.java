package com.dratelor.yash.timetableditu.model;

public class TimetableSlot {

    private String subject, timeSlot;
    private int reminderId, alarmId;

    public TimetableSlot(String subject,String timeSlot, int reminderId, int alarmId){
        this.reminderId = -1;
        this.alarmId = -1;
        this.subject = subject;
        this.timeSlot = timeSlot;
        this.reminderId = reminderId;
        this.alarmId = alarmId;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public String getSubject() {
        return subject;
    }

    public int getReminderId() {
        return reminderId;
    }

    public boolean hasReminder() {
        return reminderId != -1;
    }

    public int getAlarmId(){
        return alarmId;
    }

    public boolean hasAlarm(){
        return (alarmId != -1);
    }
}
