// AMap stand-in (stubs/): the map SDK (com.amap.api:3dmap) draws with Android-only native code, which
// cannot run here. This plain map holds the markers, circles and camera it is given and draws none.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
