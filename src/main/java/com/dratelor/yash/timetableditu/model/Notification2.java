/*
 * Holds one notification's title, body, image URL, date, read flag and numeric id, all set at
 * construction; the only change possible afterwards is markAsRead, which sets the read flag to the
 * string "YES".
 */
package com.dratelor.yash.timetableditu.model;

public class Notification2 {

    private String title,body,imageUrl;
    private String readFlag,date;
    private int id;

    /**
     * Arguments arrive in a different order from the field declarations, so callers must pass
     * title, body, readFlag, date, imageUrl, id in exactly this order.
     */
    public Notification2(String title, String body, String readFlag, String date, String imageUrl, int id) {
        this.title = title;
        this.body = body;
        this.readFlag = readFlag;
        this.id = id;
        this.date = date;
        this.imageUrl = imageUrl;

    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public void markAsRead(){
        this.readFlag = "YES";
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getReadFlag() {

        return readFlag;
    }

    public String getDate() {
        return date;
    }
}
