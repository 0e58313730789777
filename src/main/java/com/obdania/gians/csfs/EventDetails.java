/*
 * Holds one event's fields as plain mutable values with getters and setters, and has no logic
 * beyond toString. Every string field starts as "" and the id starts at 0, so a getter returns
 * null only after its setter was given null. All fields are declared after the methods.
 */
package com.obdania.gians.csfs;

public class EventDetails {

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setHeadline(String headline) {
        mHeadline = headline;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setThirdLine(String thirdLine) {
        mThirdLine = thirdLine;
    }

    public String getThirdLine() {
        return mThirdLine;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getBody() {
        return mBody;
    }


    public void setTelephone(String telephone) {
        this.mTelephone = telephone;
    }

    public String getTelephone() {
        return mTelephone;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }
    public void setWebsite(String website) {
        this.mWebsite = website;
    }

    public String getWebsite() {
        return mWebsite;
    }
    public void setZone(String zone) {
        this.mZone = zone;
    }

    /**
     * Reads mLocationAddress, the field that setLocationStreet writes.
     */
    public String getLocationStreet() {
        return mLocationAddress;
    }

    public void setLocationName(String name) {
        this.mLocationName = name;
    }
    public void setLocationStreet(String street) {
        this.mLocationAddress = street;
    }

    public String getDateStart() {
        return mDateStart;
    }

    public String getTimeStart() {
        return mTimeStart;
    }
    public void setDateStart(String dateStart) {
        this.mDateStart = dateStart;
    }

    public String getMapUrl() {
        return mMapUrl;
    }

    public void setImageName(String imageName) {
        this.mImageName = imageName;
    }

    public String getTimeEnd() {
        return mTimeEnd;
    }

    public void setTimeStart(String timeStart) {
        this.mTimeStart = timeStart;
    }

    public String getFlyerUrl() {
        return mFlyerUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mMapUrl = mapUrl;
    }

    public String getNotes() {
        return mNotes;
    }

    public void setTimeEnd(String timeEnd) {
        this.mTimeEnd = timeEnd;
    }

    public void setFlyerUrl(String flyerUrl) {
        this.mFlyerUrl = flyerUrl;
    }

    public void setNotes(String notes) {
        this.mNotes = notes;
    }





    @Override
    public String toString() {
        // Joins headline, subtitle, third line and website with single spaces. Example: "A", "B",
        // "" and "w" give "A B  w", with two spaces where the empty field is. A null field appears
        // as "null".
        return mHeadline + " " + mSubtitle + " " + mThirdLine + " " + mWebsite;
    }

    /**
     * An unset id stays 0, and every unset string stays empty rather than null.
     */
    private int mId = 0;
    private String mHeadline="";
    private String mSubtitle="";
    private String mThirdLine="";
    private String  mBody="";
    private String mFlyerUrl="";
    private String mTelephone="";
    private String mEmail="";
    private String mNotes="";
    private String mWebsite="";
    private String mZone="";
    private String mLocationName="";
    private String mLocationAddress="";
    private String mDateStart="";
    private String mImageName="";
    private String mTimeStart="";
    private String mMapUrl="";
    private String mTimeEnd="";

}
