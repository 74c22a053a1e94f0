/*
 * Holds one list entry's text fields and a year icon number, where -1 marks an entry without an
 * icon.
 */
package com.dratelor.yash.timetableditu;

public class ListItem {
    private String title, section, tableName, branch, session;
    int yearIcon;

    /**
     * Arguments run title, section, branch, session, table name, icon, unlike the field order, so
     * callers must match this order.
     */
    public ListItem(String title, String section, String branch, String session, String tableName, int icon) {
        this.title = title;
        this.section = section;
        this.session = session;
        this.yearIcon = icon;
        this.tableName = tableName;
        this.branch = branch;
    }

    public String getTitle() {
        return title;
    }

    public String getSession() {
        return session;
    }

    public String getBranch() {
        return branch;
    }

    /**
     * Only exactly -1 means no icon; any other value, including 0, counts as present.
     */
    public boolean hasYearIcon() {
        return (yearIcon != -1);
    }

    public int getYearIcon() {
        return yearIcon;
    }

}
