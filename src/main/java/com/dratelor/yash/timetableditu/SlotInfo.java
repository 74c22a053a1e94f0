/*
 * Holds one timetable entry's name, time and day together with two drawable resource ids, where -1
 * marks an icon as absent.
 */
package com.dratelor.yash.timetableditu;

public class SlotInfo {
    private String time,name;
    /**
     * The constructor always overwrites these defaults, so a caller must pass -1 itself to mean no
     * icon.
     */
    private int iconRes = -1;
    private int altIconRes = -1;
    private String day;

    public SlotInfo(String name, String time, String  day,int iconres,int altIconRes) {
        this.name = name;
        this.time = time;
        this.iconRes = iconres;
        this.altIconRes = altIconRes;
        this.day=day;
    }

    public String getTime() {
        return time;
    }
    public String getName(){return name;}

    public String getDay() {
        return day;
    }

    public int getIconRes() {return iconRes;}
    public boolean hasIconRes() {return iconRes != -1;}
    public int getAltIconRes() {return altIconRes;}
    public boolean hasAltIconRes() {return altIconRes != -1;}

}
