// AMap stand-in (stubs/): the map SDK (com.amap.api:3dmap) draws with Android-only native code, which
// cannot run here. This plain map holds the markers, circles and camera it is given and draws none.
package com.amap.api.maps.model;

public class CircleOptions {
    LatLng center;
    double radius;
    int fillColor, strokeColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    /**
     * Ignored here, unlike AMap, which sets the circle's draw order.
     */
    public CircleOptions zIndex(float zIndex) {
        return this;
    }
}
