/*
 * Robolectric tests of the LX find-device screen for the same stored earbuds in two states. When
 * the earbuds are disconnected, the screen shows the last stored location with one map marker.
 * When they are connected, it shows the phone's current address and stores it as the new last
 * location.
 */
package com.velratia.earjoy.view.main.lx.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velratia.earjoy.Earbuds;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.DeviceRepository;
import unnamed.DisconnectRequest;

@RunWith(RobolectricTestRunner.class)
public class LxSearchDeviceTest {
    private static final String BUDS = "3C:4E:56:A1:B2:C3";
    private ActivityController<LxSearchDeviceActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    private LxSearchDeviceActivity open() {
        // Seeds the database record and the stored location before the screen is built, so both
        // are present when it starts.
        DeviceInfoDatabase.getDatabase(RuntimeEnvironment.getApplication()).deviceInfoDao().insertDeviceDB(new DeviceInfo(BUDS, "LX Buds", 6, 4660, 6, "", ""));
        SPUtils.getInstance().putString("KEY_DEVICE_LOCATION", "Somewhere 1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LxSearchDeviceActivity.class).putExtra("lx_key_search_device_addr", BUDS);
        controller = Robolectric.buildActivity(LxSearchDeviceActivity.class, intent).setup();
        Earbuds.settle();
        return controller.get();
    }

    @Test
    public void awayEarbudsShowTheirLastLocation() {
        // Disconnected before opening, so the screen starts with the earbuds away.
        DeviceRepository.getInstance().sendRequest(new DisconnectRequest(), null);
        LxSearchDeviceActivity find = open();
        assertEquals("LX Buds", find.binding.tvDeviceName.getText().toString());
        assertEquals("Somewhere 1", find.binding.tvLocation.getText().toString());
        assertEquals(1, find.binding.mapView.getMap().getMapScreenMarkers().size());
    }

    @Test
    public void connectedEarbudsAreWhereThePhoneIs() {
        LxSearchDeviceActivity find = open();
        String address = find.binding.tvLocation.getText().toString();
        // The shown address comes from the phone's position, not from the stored "Somewhere 1",
        // and it is written back over that preference; the pattern accepts any house number.
        assertTrue(address, address.matches("广东省深圳市福田区深南大道\\d+号"));
        assertEquals(address, SPUtils.getInstance().getString("KEY_DEVICE_LOCATION"));
    }
}
