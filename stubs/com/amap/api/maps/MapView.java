// AMap stand-in (stubs/): the map SDK (com.amap.api:3dmap) draws with Android-only native code, which
// cannot run here. This plain map holds the markers, circles and camera it is given and draws none.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing here. AMap's drive its native map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.clear(false);
    }
}
