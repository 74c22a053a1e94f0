/*
 * Read-only holder for one assignment, with no setters, built with its database id and the id used
 * for its reminder.
 */
package com.dratelor.yash.timetableditu.model;

public class AssignmentItem {

    /**
     * AssignmentsView passes id to deleteAssignment and notificationId to cancelAssignmentAlarm
     * when a row is swiped away.
     */
    private int id, notificationId;
    private String subject, assignment, submitDate, complete;

    public AssignmentItem(int id, String subject, String assignment, String dateTime, String submitDate, String complete, int notificationId) {
        this.id = id;
        this.subject = subject;
        this.assignment = assignment;
        this.submitDate = submitDate;
        this.complete = complete;
        this.notificationId = notificationId;
    }

    public int getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getAssignment() {
        return assignment;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public String getComplete() {
        return complete;
    }

    // the sender's address travels in the "complete" field
    public String getSender() {
        return complete;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
