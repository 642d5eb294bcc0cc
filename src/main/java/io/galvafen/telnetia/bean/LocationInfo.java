package io.galvafen.telnetia.bean;

import java.io.Serializable;

/**
 * A place where photos were taken: coordinates as text and the names the server returned for
 * them. Stored in t_location_info and, as JSON, with each photo.
 */
public class LocationInfo implements Serializable {

    private String lat;
    private String lng;
    private String nation;
    private String province;
    private String city;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String toString() {
        return "LocationInfo{" +
                "lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", nation='" + nation + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
