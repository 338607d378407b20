/*
 * Groups a map marker, its circle and the marker's kind. The marker, circle and type setters
 * return this, so an entry can be built in one chained expression. The address is set later on its
 * own and stays null until then.
 */
package com.velratia.earjoy.bean;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;

/** A marker on the find-device map with its circle: type 1 the phone, 0 a device; its address once known. */
public class MarkerInfo {
    private Marker marker;
    private Circle circle;
    /**
     * Defaults to 0, a device, until setType is called.
     */
    private int type;
    private String addressName;

    public Marker getMarker() {
        return marker;
    }

    public MarkerInfo setMarker(Marker marker) {
        this.marker = marker;
        return this;
    }

    public Circle getCircle() {
        return circle;
    }

    public MarkerInfo setCircle(Circle circle) {
        this.circle = circle;
        return this;
    }

    public int getType() {
        return type;
    }

    public MarkerInfo setType(int type) {
        this.type = type;
        return this;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }
}
