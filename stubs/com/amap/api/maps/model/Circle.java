// AMap stand-in (stubs/): the map SDK (com.amap.api:3dmap) draws with Android-only native code, which
// cannot run here. This plain map holds the markers, circles and camera it is given and draws none.
package com.amap.api.maps.model;

public class Circle {
    private LatLng center;
    private final double radius;
    private final int fillColor;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }
}
