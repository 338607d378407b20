/*
 * Robolectric tests for KeySettingActivity and DevSettingDetailsActivity with earbuds connected.
 * open builds and settles the key screen, whose two adapters list single-press and double-press
 * keys. One test follows a double-press row into the details screen, built from the intent the key
 * screen started, picks an action, and checks that the key screen shows it after a pause and
 * resume. The others check key naming by the device's adv version and the lists under a Chinese
 * language setting.
 */
package com.velratia.earjoy.view.main.Jieli.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velratia.earjoy.Earbuds;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.setting.KeyBean;
import com.velratia.earjoy.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.DeviceConnectionManager;

@RunWith(RobolectricTestRunner.class)
public class KeySettingTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private DeviceConnectionManager earbuds;
    private BluetoothDevice device;
    private ActivityController<KeySettingActivity> keys;
    /**
     * Assigned only by the test that opens the details screen, so tearDown checks it for null.
     */
    private ActivityController<DevSettingDetailsActivity> details;

    @Before
    public void connect() {
        earbuds = Earbuds.fresh();
        // The connected BluetoothDevice is kept so a test can look up its history record and
        // change the adv version.
        device = Earbuds.connect();
    }

    @After
    public void tearDown() {
        keys.destroy();
        if (details != null) {
            details.destroy();
        }
    }

    private KeySettingActivity open() {
        // A plain intent with no address extra; each call reassigns keys, so tearDown destroys
        // only the last screen opened.
        keys = Robolectric.buildActivity(KeySettingActivity.class, new Intent(app, KeySettingActivity.class)).setup();
        Earbuds.settle();
        return keys.get();
    }

    private static View item(RecyclerView list, int position) {
        // Same measuring as in the equalizer tests: 1080 px exact width and unspecified height, so
        // view holders exist before findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void keysAreListedAndTheDetailsScreenChangesOne() {
        KeySettingActivity setting = open();
        List<KeyBean> single = setting.singleListAdapter.getData();
        assertEquals(2, single.size());
        assertEquals("Play / pause", single.get(0).getFunction());
        assertEquals("Previous track", setting.doubleListAdapter.getData().get(0).getFunction());

        // Clicking the second double-press row starts the details screen, which is then built from
        // the very intent captured here.
        item(setting.binding.doubleKeyListView, 1).performClick();
        Intent started = shadowOf(setting).getNextStartedActivity();
        details = Robolectric.buildActivity(DevSettingDetailsActivity.class, started).setup();
        DevSettingDetailsActivity picker = details.get();
        // The picker opens with position 2 selected; choosing 7 sends the setting to the earbuds
        // and shows the request_succeeded toast.
        assertEquals(2, picker.adapter.getSelectPos());
        item(picker.binding.recyclerView, 7).performClick();
        Earbuds.settle();
        assertEquals(7, picker.adapter.getSelectPos());
        assertEquals(app.getString(R.string.request_succeeded), ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the key screen, then settling, reloads its lists, so the second
        // double-press entry (key id 2) now reads "Voice assistant".
        keys.pause().resume();
        Earbuds.settle();
        KeyBean changed = setting.doubleListAdapter.getData().get(1);
        assertEquals(2, changed.getKeyId());
        assertEquals("Voice assistant", changed.getFunction());
    }

    @Test
    public void advVersion3GroupsByKeyOthersByAction() {
        KeySettingActivity setting = open();
        KeyBean left = setting.singleListAdapter.getData().get(0), right = setting.singleListAdapter.getData().get(1);
        // With the adv version the earbuds report by default, key names come from the text_left
        // and text_right strings.
        assertEquals(app.getString(R.string.text_left), left.getKeyName());
        assertEquals(app.getString(R.string.text_right), right.getKeyName());
        assertEquals(R.mipmap.ic_earbuds_click_right, right.getResId());
        // The first screen is destroyed before open reassigns keys, because tearDown would not
        // reach it afterwards.
        keys.destroy();

        // With adv version 2 on the history record, the right key is named by the literal "Right
        // key", but it keeps the same icon.
        earbuds.getAddrManager().findHistoryBluetoothDevice(device).setAdvVersion(2);
        setting = open();
        right = setting.singleListAdapter.getData().get(1);
        assertEquals("Right key", right.getKeyName());
        assertEquals(R.mipmap.ic_earbuds_click_right, right.getResId());
    }

    @Test
    public void chineseActionNamesStillFillBothLists() {
        // The language key is set before open, so the lists are built with Chinese action names
        // and still hold two entries each.
        SPUtils.getInstance().putString("CURRENT_LANGUAGE", "zh");
        KeySettingActivity setting = open();
        assertEquals(2, setting.singleListAdapter.getData().size());
        assertEquals(2, setting.doubleListAdapter.getData().size());
        assertEquals("播放 / 暂停", setting.singleListAdapter.getData().get(0).getFunction());
    }
}
