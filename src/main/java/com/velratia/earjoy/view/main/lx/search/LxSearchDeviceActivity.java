/*
 * Shows a map centred on the phone's location, along with the earbuds' last stored place. initView
 * looks up the device name in the device database, shows the stored place, and then starts
 * location updates. Each fix moves the marker and, only when this device is the active one, asks
 * for a reverse geocode. A geocoded address is saved under KEY_DEVICE_LOCATION and shown again.
 * The activity forwards its lifecycle calls to the MapView.
 */
package com.velratia.earjoy.view.main.lx.search;

import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.velratia.earjoy.R;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.base.BaseActivity;

import unnamed.DeviceViewModel;
import unnamed.LxSearchDeviceBinding;
import unnamed.SearchViewModel;

/**
 * Finding the LX earbuds (extra lx_key_search_device_addr), which cannot ring: the map at the phone's
 * position and the earbuds' last known place. While they are connected they are with the phone, so its
 * address becomes their last location (KEY_DEVICE_LOCATION, also shown on the LX home page).
 */
public class LxSearchDeviceActivity extends BaseActivity<LxSearchDeviceBinding> {
    public DeviceViewModel deviceViewModel;
    public SearchViewModel searchViewModel;
    public String address;

    @Override
    public LxSearchDeviceBinding getViewBinding() {
        return LxSearchDeviceBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initVariables() {
        super.initVariables();
        // May be null; the name line then shows no device name, and no fix is ever geocoded.
        address = getIntent().getStringExtra("lx_key_search_device_addr");
    }

    @Override
    public void initView() {
        super.initView();
        binding.titleBar.setTitle(R.string.text_search_earphone);
        binding.titleBar.hideBottomLine();
        // Null means the map starts with no saved state; the MapView needs this call before the
        // forwarded lifecycle calls below.
        binding.mapView.onCreate(null);
        deviceViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        searchViewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        // A null address skips the query; when no record is found, the raw address is shown
        // instead of a name.
        DeviceInfo record = address == null ? null : DeviceInfoDatabase.getDatabase(this).deviceInfoDao().getDeviceByAddress(address);
        binding.tvDeviceName.setText(record != null ? record.getDeviceName() : address);
        // Shows the stored place at once, before any location fix arrives.
        showLocation();
        searchViewModel.locationData.observe(this, event -> {
            LatLng phone = new LatLng(event.getLocation().getLatitude(), event.getLocation().getLongitude());
            // Old markers are cleared first, so only the latest fix is marked.
            binding.mapView.getMap().clear(true);
            binding.mapView.getMap().addMarker(new MarkerOptions().position(phone));
            binding.mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(phone, 17));
            // The phone's position is taken as the earbuds' only while these earbuds are the
            // active device; otherwise the stored place is left unchanged.
            if (address != null && address.equals(deviceViewModel.getActiveDeviceAddress())) {
                searchViewModel.getFromLocation(phone.latitude, phone.longitude);
            }
        });
        searchViewModel.regeocodeAddressData.observe(this, result -> {
            // Null or empty addresses are ignored, so a failed lookup never overwrites the stored
            // place.
            if (result != null && result.getRegeocodeAddress() != null && !TextUtils.isEmpty(result.getRegeocodeAddress().getFormatAddress())) {
                SPUtils.getInstance().putString("KEY_DEVICE_LOCATION", result.getRegeocodeAddress().getFormatAddress());
                showLocation();
            }
        });
        searchViewModel.startLocation();
    }

    private void showLocation() {
        binding.tvLocation.setText(SPUtils.getInstance().getString("KEY_DEVICE_LOCATION"));
    }

    @Override
    public void onResume() {
        super.onResume();
        binding.mapView.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused, and later destroyed, before the activity's own super call, which is
        // the reverse of the order used on resume.
        binding.mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        binding.mapView.onDestroy();
        super.onDestroy();
    }
}
