/*
 * Tests the device table through DeviceInfoDao under Robolectric. The first test shows that saving
 * the same address again replaces the row. It also checks the order in which the list comes back
 * and how HistoryViewModel orders that list. The second test updates a row's image and EQ, where a
 * null argument leaves that column alone. It then checks that an unknown address reads back as
 * empty strings and that deleting by address removes the row.
 */
package com.velratia.earjoy.database.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velratia.earjoy.bean.device.HistoryDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import unnamed.HistoryViewModel;

@RunWith(RobolectricTestRunner.class)
public class DeviceStoreTest {
    private final DeviceInfoDao store = DeviceInfoDatabase.getDatabase(RuntimeEnvironment.getApplication()).deviceInfoDao();

    @Test
    public void savingReplacesByAddressAndListsNewestFirst() {
        store.insertDeviceDB(new DeviceInfo("00:00:00:00:00:01", "Old", 2, 1, 1, null, null));
        store.insertDeviceDB(new DeviceInfo("00:00:00:00:00:02", "Other", 6, 2, 2, "img", "00"));
        // Same address as the first insert, with empty strings instead of nulls, so it replaces
        // that row.
        store.insertDeviceDB(new DeviceInfo("00:00:00:00:00:01", "Renamed", 2, 1, 1, "", ""));

        List<DeviceInfo> list = store.getDeviceBeanList();
        // Two rows rather than three, because the repeated address replaced its row.
        assertEquals(2, list.size());
        assertEquals("Renamed", list.get(0).getDeviceName());
        assertEquals(6, list.get(1).getType());
        // After conversion the replaced device is the last history entry, while it was the first
        // in the DAO list.
        List<HistoryDevice> history = new HistoryViewModel().convertDeviceHistoryRecordByLocal(list);
        assertEquals("Renamed", history.get(history.size() - 1).getDevice().getDeviceName());
    }

    @Test
    public void pictureAndEqAreUpdatedReadAndDeleted() {
        store.insertDeviceDB(new DeviceInfo("00:00:00:00:00:03", "Buds", 2, 12, 3, "", ""));
        store.updateDeviceUrlIfNotNull("http://img", "0A0B", "00:00:00:00:00:03");
        assertEquals("http://img", store.getDeviceImg("00:00:00:00:00:03"));
        assertEquals("0A0B", store.getDeviceEQ("00:00:00:00:00:03"));
        // A null value leaves its column as it was.
        store.updateDeviceUrlIfNotNull(null, "0C0D", "00:00:00:00:00:03");
        assertEquals("http://img", store.getDeviceImg("00:00:00:00:00:03"));
        assertEquals("0C0D", store.getDeviceEQ("00:00:00:00:00:03"));
        // An address with no row gives an empty string rather than null, for both image and EQ.
        assertEquals("", store.getDeviceImg("00:00:00:00:00:09"));
        assertEquals("", store.getDeviceEQ("00:00:00:00:00:09"));

        store.deleteDeviceByAddress("00:00:00:00:00:03");
        assertNull(store.getDeviceByAddress("00:00:00:00:00:03"));
        assertEquals(0, store.getDeviceBeanList().size());
    }
}
