/*
 * Robolectric tests for SearchDeviceActivity with earbuds connected. In @Before, the screen opens
 * with the EDR address and settles, and all three tests share that controller. They check the map
 * markers, the looked-up address text and its SPUtils copy, the navigation intent, the device name
 * when the earbuds report none, and the play-sound toggle on the manager.
 */
package com.velratia.earjoy.view.main.Jieli.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.amap.api.maps.model.Marker;
import com.velratia.earjoy.Earbuds;
import com.velratia.earjoy.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import unnamed.DeviceConnectionManager;

@RunWith(RobolectricTestRunner.class)
public class SearchDeviceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private DeviceConnectionManager earbuds;
    private ActivityController<SearchDeviceActivity> controller;

    @Before
    public void open() {
        earbuds = Earbuds.fresh();
        Earbuds.connect();
        // The address extra uses the same key as the equalizer screens; the activity is set up and
        // settled once per test here rather than inside the tests.
        Intent intent = new Intent(app, SearchDeviceActivity.class).putExtra("key_search_device_addr", earbuds.getEarbuds().edrAddress);
        controller = Robolectric.buildActivity(SearchDeviceActivity.class, intent).setup();
        Earbuds.settle();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void mapShowsThePhoneWithItsAddressAndNavigatesToTheEarbuds() {
        SearchDeviceActivity search = controller.get();
        List<Marker> markers = search.aMap.getMapScreenMarkers();
        // Three markers are expected: the first is the phone, titled "My location", and the third
        // is the earbuds, which connectedDeviceMark also wraps.
        assertEquals(3, markers.size());
        assertEquals("My location", markers.get(0).getTitle());
        assertEquals(22.5402, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals("EarJoy Buds", markers.get(2).getTitle());
        assertEquals(22.5431, markers.get(2).getPosition().latitude, 1e-9);
        assertEquals(markers.get(2), search.connectedDeviceMark.getMarker());
        String address = search.binding.currentLocation.getText().toString();
        // The address must match the expected street with some house number, and the same text is
        // saved under KEY_DEVICE_LOCATION.
        assertTrue(address, address.matches("广东省深圳市福田区福华一路\\d+号"));
        assertEquals(address, SPUtils.getInstance().getString("KEY_DEVICE_LOCATION"));
        assertEquals("EarJoy Buds", search.binding.tvDeviceName.getText().toString());

        // Installing this package gives the navigation button a map app to target; the started
        // intent's URI carries the earbuds' latitude with six decimals as dlat and the address as
        // dname.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        search.binding.navigation.performClick();
        Uri route = shadowOf(search).getNextStartedActivity().getData();
        assertEquals("22.543100", route.getQueryParameter("dlat"));
        assertEquals(address, route.getQueryParameter("dname"));
    }

    @Test
    public void earbudsReportingNoNameLeaveTheNameBlank() {
        SearchDeviceActivity search = controller.get();
        // With the name cleared, the view model is restarted and the name field must be empty, not
        // the text "null".
        earbuds.getEarbuds().name = null;
        search.viewModel.start();
        Earbuds.settle();
        assertEquals("", search.binding.tvDeviceName.getText().toString());
    }

    @Test
    public void playSoundRingsTheEarbudsAndStopsThem() {
        SearchDeviceActivity search = controller.get();
        // The first click makes the earbuds play a sound and relabels the button Stop; a second
        // click stops the sound.
        search.binding.playVoiceBtn.performClick();
        Earbuds.settle();
        assertTrue(earbuds.isPlayingSound());
        assertEquals("Stop", search.binding.playVoiceBtnTv.getText().toString());
        search.binding.playVoiceBtn.performClick();
        Earbuds.settle();
        assertFalse(earbuds.isPlayingSound());
    }
}
