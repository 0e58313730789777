/*
 * Holds the fields of one listed event. The constructor sets every field once, and they are only
 * read back through getters, since the class has no setters. The list adapters bind rows from it
 * and the detail screen reads the same object, so what the constructor receives is exactly what
 * both show. Nothing is checked or defaulted, so a null argument comes back as null.
 */
package com.obdania.gians.csfs;

/**
 * One row of an events list, as the adapters show it and the detail screen reads it.
 */
public class EventItem {
    /**
     * The list tests find rows by this id, and the feed tests expect the placeholder row to carry
     * 0.
     */
    private int id;
    private String headline;
    private String subtitle;
    private String thirdLine;
    private String body;
    private String type;
    /**
     * An Android resource id for the row's image, not a URL; the feed test expects a mipmap id for
     * a live-music event.
     */
    private int imageResource;
    private String telephone;
    private String email;
    private String website;
    private String flyerUrl;
    private String zone;
    private String locationName;
    private String locationStreet;
    private String dateStart;
    private String timeStart;

    /**
     * Sixteen arguments, most of them Strings, are taken by position, so two swapped String
     * arguments still compile and land in the wrong fields.
     */
    public EventItem(int id, String headline, String subtitle, String thirdLine, String body,
                     String type, int imageResource, String telephone, String email,
                     String website, String flyerUrl, String zone, String locationName,
                     String locationStreet, String dateStart, String timeStart) {
        this.id = id;
        this.headline = headline;
        this.subtitle = subtitle;
        this.thirdLine = thirdLine;
        this.body = body;
        this.type = type;
        this.imageResource = imageResource;
        this.telephone = telephone;
        this.email = email;
        this.website = website;
        this.flyerUrl = flyerUrl;
        this.zone = zone;
        this.locationName = locationName;
        this.locationStreet = locationStreet;
        this.dateStart = dateStart;
        this.timeStart = timeStart;
    }

    public int getId() {
        return id;
    }

    public String getHeadline() {
        return headline;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getThirdLine() {
        return thirdLine;
    }

    public String getBody() {
        return body;
    }

    public String getType() {
        return type;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getFlyerUrl() {
        return flyerUrl;
    }

    public String getZone() {
        return zone;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationStreet() {
        return locationStreet;
    }

    /** The day as yyyy-MM-dd. */
    public String getDateStart() {
        return dateStart;
    }

    /** The start time as HH:mm:ss. */
    public String getTimeStart() {
        return timeStart;
    }
}
