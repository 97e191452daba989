package com.elrelia.loc.locfly.model;

/**
 * One row of kisi_gelen_konum_bilgi: a location received from a contact.
 */
public class LocationPoint {
    // column uid, the auto-generated primary key
    private int code;
    // column kisi_konum, the contact's name
    private String title;
    // column numara_konum, the contact's phone number
    private String numara;
    // column latitude_konum
    private Double latitude;
    // column longitude_konum
    private Double longitude;
    // column timeMills_konum, the time in milliseconds
    private Long timestamp;

    public LocationPoint() {
    }

    public LocationPoint(String title, String numara, Double latitude, Double longitude, Long timestamp) {
        this.title = title;
        this.numara = numara;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNumara() {
        return numara;
    }

    public void setNumara(String numara) {
        this.numara = numara;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
