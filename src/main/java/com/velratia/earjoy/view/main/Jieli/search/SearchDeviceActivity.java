/*
 * Shows a map for finding one Bluetooth earphone, whose address comes from the launching intent,
 * and lets the user make it play a sound or open an external navigation app toward it. LiveData
 * streams from the view model drive the redraws: connection, TWS state, phone location,
 * reverse-geocoded address and unbinding. updateDeviceLocationUI wipes the map and rebuilds the
 * phone marker plus one marker per stored location of the device, and updateMyLocationMark then
 * moves the phone marker. Markers live in a shared list and are found again by exact coordinates,
 * which is how geocoded addresses reach them. A handler defers address text updates and delays
 * TWS-disconnect redraws, while sound requests toggle through playSoundByWay behind a confirm
 * dialog.
 */
package com.velratia.earjoy.view.main.Jieli.search;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.velratia.earjoy.EarJoyApplication;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.LocationInfo;
import com.velratia.earjoy.bean.MarkerInfo;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.widget.dialog.Jl_Dialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdvInfoManager;
import unnamed.DeviceConnectionManager;
import unnamed.HistoryLocationUtil;
import unnamed.MapNaviUtil;
import unnamed.SearchDeviceBinding;
import unnamed.SearchViewModel;
import unnamed.MainThreadToast;

public class SearchDeviceActivity extends BaseActivity<SearchDeviceBinding> {
    public SearchViewModel viewModel;
    public AMap aMap;
    public LatLng myLocation;
    public LatLng targetLocation;

    /**
     * Every marker this screen draws, paired with its circle: type 1 for the phone, type 0 for
     * device locations. It is cleared together with the map in updateDeviceLocationUI and in
     * onDestroy, and searched by findMark.
     */
    public final List<MarkerInfo> markers = new ArrayList<>();

    /**
     * Device marker at the connected device's newest location, which updateMyLocationMark moves
     * when the connected record's coordinates change. It is assigned only while the device is
     * connected and set to null when the target reports status 0.
     */
    public MarkerInfo connectedDeviceMark;
    /**
     * Last requested sound mode, read as 0, 1 or 2. playSoundByWay switches it when the device is
     * already playing, and isPlayingSound compares against it; onDestroy resets it to 0.
     */
    public int soundMode = 0;
    public String deviceAddress; // save Target device address
    public String deviceName;
    /**
     * Target coordinates, copied from targetLocation by updateLocationMsgUI and passed to the
     * navigation helpers; they stay 0.0 until a target is known.
     */
    public double targetLatitude = 0.0;
    public double targetLongitude = 0.0;
    /**
     * Address text set on each successful fix; toMaps refuses to navigate while it is empty.
     */
    public String targetAddress;
    /**
     * State of the play button only; it flips on each tap of that button.
     */
    public boolean isPlaying = false;

    /**
     * Set by onStart and setListener; the next location fix clears it, recentres the camera and
     * rebuilds the markers once.
     */
    public boolean needMoveCamera;
    public Boolean viewReady = false;
    /**
     * True after the user accepts the tips dialog; until then playHeadsetSound shows the dialog
     * instead of playing.
     */
    public boolean tipsConfirmed;

    public Jl_Dialog playSoundTipsDialog;

    /**
     * Message codes for handler: a location fix to show as text, and a delayed redraw after a TWS
     * disconnect.
     */
    private final static int MSG_UPDATE_LOCATION = 0x3C4;
    private final static int MSG_TWS_DISCONNECTED_REFRESH = 0x3C5;

    /**
     * Navigation starts only after a fix has filled targetAddress; before that a wait toast is
     * shown. Otherwise the toast shown depends on the result of openGaoDeMap.
     */
    public void toMaps(){
        if(TextUtils.isEmpty(targetAddress)){
            MainThreadToast.showToast("获取位置中，请稍后",1000);
        }else{
            if(openGaoDeMap()){
                MainThreadToast.showToast("正在打开高德地图",3000);
            }else {
                MainThreadToast.showToast("尚未检测到地图",3000);
            }
        }
    }

    /**
     * Returns true only when the helper reports the app as installed and navigation has been
     * started. The start is passed as 0, 0 with a fixed label, and the destination comes from the
     * fields set in updateLocationMsgUI.
     */
    private boolean openGaoDeMap() {
        if (MapNaviUtil.isGdMapInstalled()) {
            MapNaviUtil.openGaoDeNavi(this, 0, 0, "我的位置", targetLatitude, targetLongitude, targetAddress);
            return true;
        }else {
            MainThreadToast.showToast("尚未安装高德地图",1000);
            return false;
        }
    }

    /**
     * Same contract as openGaoDeMap, but using the other navigation helper.
     */
    public boolean openBaiDuMap() {
        if (MapNaviUtil.isBaiduMapInstalled()) {
            MapNaviUtil.openBaiDuNavi(this, 0, 0, "我的位置", targetLatitude, targetLongitude, targetAddress);
            return true;
        }else {
            MainThreadToast.showToast("尚未安装百度地图",1000);
            return false;
        }
    }

    @Override
    public SearchDeviceBinding getViewBinding() {
        return SearchDeviceBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initData() {
        super.initData();
        // A newly connected device only refreshes the name and status row, not the map.
        viewModel.connectDevice.observe(this, device -> updateHistoryDeviceUI());
        viewModel.deviceConnectionEvent.observe(this, deviceConnectionEvent -> {
            int state = deviceConnectionEvent.getStatus();
            // Status 3 events are ignored; every other status rebuilds the name row and the whole
            // map.
            if (state == 3) return;
            updateHistoryDeviceUI();
            updateDeviceLocationUI();
            // The rebuild above assigns connectedDeviceMark only while connected. After status 0
            // on the target it is cleared here, so updateMyLocationMark stops moving a marker the
            // rebuild wiped.
            if (viewModel.isTargetDevice(deviceConnectionEvent.getDevice())) {
                if (state == 0) {
                    connectedDeviceMark = null;
                }
            }
        });

        viewModel.locationData.observe(this, event -> {
            AMapLocation location = event.getLocation();
            BluetoothDevice device = event.getDevice();

            if (location != null) {
                LatLng phoneLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                // First fix after onStart or setListener: centre on the phone at zoom 17, rebuild
                // the markers including the phone mark, and take the target from history if none
                // is set yet.
                if (needMoveCamera) {
                    needMoveCamera = false;
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(phoneLatLng, 17));
                    updateDeviceLocationUI(phoneLatLng);
                    findTargetLocation();
                }
                // After that rebuild, this call finds the phone mark already at the same point, so
                // on the first fix it does not move. On later fixes it moves the mark once an
                // address is known.
                updateMyLocationMark(phoneLatLng);
                // The address text is updated through the handler rather than here; the handler
                // skips fixes whose error code is not success.
                handler.sendMessage(handler.obtainMessage(MSG_UPDATE_LOCATION, location));
            }
            // If a location for the target arrives while a TWS-disconnect redraw is pending, the
            // delayed message is replaced with one sent now, so the redraw does not wait out the
            // 6050 ms.
            if (viewModel.isTargetDevice(device) && handler.hasMessages(MSG_TWS_DISCONNECTED_REFRESH)) {
                handler.removeMessages(MSG_TWS_DISCONNECTED_REFRESH);
                handler.obtainMessage(MSG_TWS_DISCONNECTED_REFRESH, device).sendToTarget();
            }
        });

        // Reverse-geocode results arrive here. The queried point is matched to a marker by exact
        // coordinates, so only a marker still at that point gets the address; for example, a query
        // for the phone at (30.1, 120.2) labels the phone mark only if it has not moved since.
        viewModel.regeocodeAddressData.observe(this, result -> {
            RegeocodeAddress data = null;
            if(result!=null){data = result.getRegeocodeAddress();}
            if(data==null || data.getFormatAddress()==null){return;}
            String address = data.getFormatAddress();
            LatLonPoint point = null;
            if(result.getRegeocodeQuery()!=null){point = result.getRegeocodeQuery().getPoint();}
            if(point!=null) {
                MarkerInfo markerInfo = findMark(point.getLatitude(),point.getLongitude());
                if(markerInfo!=null){
                    // The address is stored under this key for any matched marker, phone or device
                    // alike.
                    SPUtils.getInstance().putString("KEY_DEVICE_LOCATION",address);
                    markerInfo.setAddressName(address);
                }
            }
        });

        // Unbinding the target closes the screen; unbinding any other device only redraws.
        viewModel.deviceUnBoundEvent.observe(this, bluetoothDevice -> {
            if (viewModel.isTargetDevice(bluetoothDevice.getAddress())) {
                finish();
                return;
            }
            updateDeviceLocationUI();
        });

        viewModel.twsStateEvent.observe(this, statusEvent -> {
            BluetoothDevice device = statusEvent.getDevice();
            // Every TWS event first cancels a pending disconnect redraw, so only the last
            // disconnect in a burst can fire.
            handler.removeMessages(MSG_TWS_DISCONNECTED_REFRESH);
            Log.i("aaaaaa", "onTwsStatus >> device : " + BluetoothUtil.printBtDeviceInfo(device) + ", isTwsConnected : " + statusEvent.getTwsConnected());
            if (statusEvent.getTwsConnected()) {
                updateDeviceLocationUI();
            } else {
                // A TWS disconnect is not acted on at once. The delayed message waits 6050 ms, so
                // a quick reconnect, which clears the message above, leaves the map as it
                // is.
                handler.sendMessageDelayed(handler.obtainMessage(MSG_TWS_DISCONNECTED_REFRESH, device), 6050L);
            }
        });
        initBottom();
    }

    @Override
    public void initView() {
        super.initView();
        viewReady = true;
        // initMap must assign aMap before setListener may move its camera.
        initMap();
        setListener();
        updateHistoryDeviceUI();
        initNote();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so initVariables, initView and initData, which use
        // viewModel, find it set if the base class calls them from there.
        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);

        super.onCreate(savedInstanceState);
        // The AMap MapView needs every activity lifecycle call forwarded to it; onResume, onPause,
        // onSaveInstanceState and onDestroy below do the same.
        binding.mapView.onCreate(savedInstanceState);
    }

    @Override
    public void initVariables() {
        super.initVariables();
        Intent intent = getIntent();
        // Without an intent there is no target, so the screen closes.
        if (null == intent) {
            finish();
            return;
        }
        String address = intent.getStringExtra("key_search_device_addr");
        // checkBluetoothAddress rejects null, malformed and lower-case addresses. Such an extra
        // leaves deviceAddress null and sets no target.
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            setTargetDevAddress(address);
        }
    }

    private void initMap() {
        // The map is fetched once and reused on later calls.
        if (null == aMap) {
            aMap = binding.mapView.getMap();
        }
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示，非必需设置。
        aMap.getUiSettings().setScaleControlsEnabled(true); // 显示比例尺控件。
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // The built-in location layer stays off; the phone is drawn as a custom marker by
        // updateMyLocationMark.
        aMap.setMyLocationEnabled(false);
        aMap.setOnMarkerClickListener(markerClickListener);
    }

    private void initBottom() {
        binding.playVoiceBtn.setBackgroundResource(R.drawable.ic_play_voice);
        binding.playVoiceSmall.setBackgroundResource(R.drawable.ic_volume_stop);
        // This button plays mode 0 directly, skipping both the tips dialog and the mode switching
        // of playSoundByWay.
        binding.playVoiceBtn.setOnClickListener(v -> {
            if (!isPlaying) {
                binding.playVoiceBtn.setBackgroundResource(R.drawable.ic_stop_voice);
                binding.playVoiceSmall.setBackgroundResource(R.drawable.ic_volume_play);
                binding.playVoiceBtnTv.setText(getString(R.string.text_player_pause));
                playSoundDirectly(deviceAddress, 0);
                isPlaying = true;
            } else {
                binding.playVoiceBtn.setBackgroundResource(R.drawable.ic_play_voice);
                binding.playVoiceSmall.setBackgroundResource(R.drawable.ic_volume_stop);
                binding.playVoiceBtnTv.setText(getString(R.string.play_sound));
                viewModel.stopSound();
                isPlaying = false;
            }
        });
        binding.navigation.setOnClickListener(v -> toMaps());
    }

    /**
     * Dismisses the dialog if it is shown and drops the reference, so showPlaySoundTipsDialog
     * builds a new dialog next time.
     */
    private void dismissPlaySoundTipsDialog() {
        if (playSoundTipsDialog != null) {
            if (playSoundTipsDialog.isShow()) {
                playSoundTipsDialog.dismiss();
            }
            playSoundTipsDialog = null;
        }
    }

    /**
     * The dialog is built lazily. Cancel leaves tipsConfirmed false; confirm sets it and repeats
     * the request through playSoundByWay with the current soundMode. If the device is idle, that
     * now reaches viewModel.playSound because playHeadsetSound sees the confirmation.
     */
    public void showPlaySoundTipsDialog() {
        if (playSoundTipsDialog == null) {
            playSoundTipsDialog = Jl_Dialog.builder()
                    .title(getString(R.string.tips))
                    .content(getString(R.string.search_device_tips))
                    .left(getString(R.string.cancel)).cancel(true)
                    .leftColor(getResources().getColor(R.color.base_tab_text_99999))
                    .leftClickListener((v, tag) -> {
                        dismissPlaySoundTipsDialog();
                        tipsConfirmed = false;
                    }).right(getString(R.string.play_sound))
                    .rightColor(getResources().getColor(R.color.app_base_color))
                    .rightClickListener((v, tag) -> {
                        dismissPlaySoundTipsDialog();
                        tipsConfirmed = true;
                        playSoundByWay(deviceAddress, soundMode);
                    }).build();
        }
        // Not shown while the screen is being destroyed (onDestroy passes through here).
        if (!playSoundTipsDialog.isShow() && !isDestroyed()) {
            playSoundTipsDialog.show(getSupportFragmentManager(), "play_sound_tips");
        }
    }

    /**
     * Playback gate: without confirmation it only shows the tips dialog.
     */
    private void playHeadsetSound() {
        if (!tipsConfirmed) {
            showPlaySoundTipsDialog();
        } else if (null != viewModel) {
            viewModel.playSound(soundMode);
        }
    }

    private void setListener() {
        binding.toBack.setOnClickListener(v -> finish());
        // If the phone position is already known the camera moves now; otherwise the first fix
        // does it.
        if (null != myLocation) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 17));
        } else if (!needMoveCamera) {
            needMoveCamera = true;
        }
    }

    /******** Bluetooth Operate ********/
    private void playSoundByWay(String address, int mode){
        // Switches sound on the target when it is connected. An idle device plays the requested
        // mode, and a device busy in the same mode is stopped. Busy in another mode with TWS
        // connected: from 0, mode 1 sets soundMode 2 and mode 2 sets 1; from 1 or 2 the mode goes
        // back to 0; then it plays. Busy without TWS: it stops.
        if(viewModel!=null){
            if(viewModel.isTargetDevice(address)){
                if (isUsingDevice()) {
                    boolean isTWSConnect = viewModel.isTwsConnected(address);
                    boolean isDeviceBusy = viewModel.isPlayingSound(address);
                    if (isDeviceBusy) {
                        if (soundMode == mode) {
                            viewModel.stopSound();
                            return;
                        }
                        if (isTWSConnect) {
                            // switch between both earbuds and a single side
                            if (soundMode == 0) {
                                if (mode == 1) {
                                    soundMode = 2;
                                } else if (mode == 2) {
                                    soundMode = 1;
                                }
                                playHeadsetSound();
                            } else {
                                soundMode = 0;
                                playHeadsetSound();
                            }
                        } else {
                            viewModel.stopSound();
                        }
                    } else {
                        soundMode = mode;
                        playHeadsetSound();
                    }
                }
            }
        }
    }

    /**
     * Plays the given mode on the connected target without the dialog and without changing
     * soundMode.
     */
    public void playSoundDirectly(String address, int mode){
        if(viewModel!=null){
            if(viewModel.isTargetDevice(address)){
                if (isUsingDevice()) {
                    viewModel.playSound(mode);
                }
            }
        }
    }

    /**
     * True only when the target is connected and playing and soundMode is 0 or equal to mode. With
     * mode 0 this reduces to soundMode being 0, so playing in mode 2 gives false.
     */
    private boolean isPlayingSound(int mode) {
        boolean result = false;
        if (null != viewModel && BluetoothAdapter.checkBluetoothAddress(deviceAddress)
                && viewModel.isConnectedDevice(BluetoothUtil.getRemoteDevice(deviceAddress))) {
            if (viewModel.isPlayingSound(deviceAddress)) {
                result = soundMode == 0 || soundMode == mode;
            }
        }
        return result;
    }

    /**
     * Keeps the field and the view model's target in step; null clears both, as onDestroy does.
     */
    private void setTargetDevAddress(String address) {
        deviceAddress = address;
        if (null != viewModel) {
            viewModel.setTargetDevAddress(address);
        }
    }

    /**
     * Runs once per target, since an existing targetLocation stops it. The first stored location
     * of the chosen record becomes the target; an empty list leaves the target unset.
     */
    private void findTargetLocation() {
        if (null == viewModel) return;
        if (null != targetLocation) return;
        HistoryBluetoothDevice device;
        if (isUsingDevice()) {
            device = viewModel.getConnectedHistoryBtRecord();
        } else { // 根据蓝牙地址去查找缓存
            device = viewModel.getHistoryBtRecordByAddress(deviceAddress);
        }
        if (null != device) {
            List<LocationInfo> listInfo = HistoryLocationUtil.getLocationInfosByHistoryDevice(device);
            if (listInfo.size() > 0) {
                setTargetLocation(new LatLng(listInfo.get(0).getLatitude(), listInfo.get(0).getLongitude()));
            }
        }

    }
    private void initNote() {
        binding.qrCode.setOnClickListener(v -> {
            showSearchNoteDialog();
        });
    }
    /**
     * Builds a new dialog on each call; tapping outside does not close it, only its OK button
     * does.
     */
    private void showSearchNoteDialog() {

        final Dialog dialog = new Dialog(SearchDeviceActivity.this, R.style.searchNoteDialog);
        View layout = View.inflate(SearchDeviceActivity.this, R.layout.dialog_search_note, null);
        dialog.setContentView(layout);

        dialog.setCancelable(false);//按空白处不能取消
        dialog.show();

        ImageView ok = layout.findViewById(R.id.btn_search_note_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    /******** Update UI of History Device ********/
    private void updateDeviceLocationUI() {
        // Full redraw without a phone position. Because myLocation is reset, the phone mark comes
        // back on the next fix through the creation path of updateMyLocationMark.
        updateDeviceLocationUI(null);
        updateHistoryDeviceUI();
    }

    private void updateHistoryDeviceUI() {
        // The name and busy state come from advertising info only while the target is connected;
        // otherwise the name view is cleared and the status shows not busy.
        HistoryBluetoothDevice historyDevice = viewModel.getHistoryBtRecordByAddress(deviceAddress);
        if (null != historyDevice && isUsingDevice()) { // 连接设备
            ADVInfoResponse info = AdvInfoManager.getInstance().getAdvInfo(BluetoothUtil.getRemoteDevice(historyDevice.getAddress()));
            if (info != null) {
                if (TextUtils.isEmpty(info.getDeviceName())) {
                    deviceName = info.getDeviceName();
                    binding.tvDeviceName.setText(deviceName);
                } else {
                    deviceName = info.getDeviceName();
                    // Names longer than 13 characters are cut to 12 plus an ellipsis, so a
                    // 15-character name shows its first 12 characters followed by "...".
                    if (info.getDeviceName().length() > 13) {
                        deviceName = info.getDeviceName().substring(0, 12) + "...";
                        binding.tvDeviceName.setText(deviceName);
                    }
                }

                // Busy when either side reports a quantity above zero.
                boolean isDeviceBusy = info.getLeftDeviceQuantity() > 0 || info.getRightDeviceQuantity() > 0;
                updateDeviceStatus(isDeviceBusy);
                return;
            }
        }
        binding.tvDeviceName.setText("");
        updateDeviceStatus(false);
    }

    private void updateDeviceStatus(boolean isDeviceBusy) {
        updateDeviceStatusUI(isDeviceBusy, isPlayingSound(0));
    }

    /**
     * Writes only the name view, from the deviceName field, so it replaces any text set on that
     * view just before.
     */
    private void updateDeviceStatusUI(boolean deviceIsBusy, boolean isPlaying) {

        binding.tvDeviceName.setText(deviceName);
    }

    /******** Update UI of Location about Map ********/
    private void updateMyLocationMark(LatLng latLng) {
        if (null == latLng) return;
        // First call after a reset: draws a transparent 16 m circle and the phone marker, asks for
        // its address, and records it as type 1 before setting myLocation. Later calls take the
        // update path below.
        if (null == myLocation) {
            Circle circle = aMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(16)
                    .fillColor(getResources().getColor(R.color.transparent))
                    .strokeColor(getResources().getColor(R.color.transparent))
                    .zIndex(0));
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_phone_location_purple)))
                    .autoOverturnInfoWindow(true)
                    .zIndex(0));
            marker.setTitle(getString( R.string.my_location));
            // The snippet starts as the current address text and is replaced once the geocoded
            // address arrives.
            marker.setSnippet(binding.currentLocation.getText().toString());
            if(viewModel!=null){
                viewModel.getFromLocation(latLng.latitude,latLng.longitude);
            }
            MarkerInfo info = new MarkerInfo()
                    .setMarker(marker)
                    .setCircle(circle)
                    .setType(1);
            markers.add(info);
            myLocation = latLng;
            return;
        }

        // The phone mark is looked up by its previous position, which is why myLocation is updated
        // only after the marker has moved.
        MarkerInfo info = findMark(myLocation.latitude, myLocation.longitude);
        if (null == info || info.getType() != 1) return;
        // Until the geocoded address for the mark arrives, later fixes neither move the mark nor
        // change myLocation.
        if(!TextUtils.isEmpty(info.getAddressName())) {
            if(!info.getAddressName().equals(info.getMarker().getSnippet())){
                info.getMarker().setSnippet(info.getAddressName());
            }

            if (latLng.latitude != myLocation.latitude ||
                    latLng.longitude != myLocation.longitude) {
                Log.d("aaaaaaaa", "updateMyLocationMark >> update phone location : " + latLng);
                info.getMarker().setPosition(latLng);
                info.getCircle().setCenter(latLng);

                // While connected, the device marker follows the record's left-device coordinates
                // whenever they differ from the marker's current position.
                if (isUsingDevice()) {
                    /* 更新当前连接设备位置信息  */
                    HistoryBluetoothDevice connectedDevice = viewModel.getConnectedHistoryBtRecord();
                    if (null != connectedDevice && null != connectedDeviceMark
                            && (connectedDevice.getLeftDevLatitude() != connectedDeviceMark.getMarker().getPosition().latitude
                            || connectedDevice.getLeftDevLongitude() != connectedDeviceMark.getMarker().getPosition().longitude)) {
                        LatLng newLatLng = new LatLng(connectedDevice.getLeftDevLatitude(), connectedDevice.getLeftDevLongitude());
                        Log.d("aaaaaaaa", "updateMyLocationMark >> update connect device location : " + newLatLng);
                        connectedDeviceMark.getMarker().setPosition(newLatLng);
                        connectedDeviceMark.getCircle().setCenter(newLatLng);
                    }
                }
                myLocation = latLng;

                if(viewModel!=null){
                    // A new address is requested for the new point; the regeocode observer then
                    // labels the mark with the result.
                    viewModel.getFromLocation(latLng.latitude,latLng.longitude);
                }
            }


        }
    }

    /**
     * Time 0 gives the connected text; any other time becomes a relative description.
     */
    private String getLastUpdateTime(long time) {
        if (time == 0) {
            return getString(R.string.connected_device_time_tips);
        } else {
            String descriptiveData = HistoryLocationUtil.descriptiveData(EarJoyApplication.getInstance(), time);
            return getString(R.string.last_time_tips, descriptiveData);
        }
    }

    private void updateDeviceLocationUI(LatLng myLatLng) {
        // Map overlays, the marker list and myLocation are reset together. Thus findMark cannot
        // return a marker from before the clear, and updateMyLocationMark takes its creation path.
        aMap.clear(true);
        markers.clear();
        myLocation = null;
        if (null != myLatLng) updateMyLocationMark(myLatLng);
        // The connected record is preferred and the cached record for the address is the fallback;
        // with neither, only the phone mark is drawn.
        HistoryBluetoothDevice device = null;
        if (isUsingDevice()) {
            device = viewModel.getConnectedHistoryBtRecord();
        }
        if (null == device) { // 根据蓝牙地址去查找缓存
            device = viewModel.getHistoryBtRecordByAddress(deviceAddress);
        }
        if (null == device) {
            Log.w("aaaaaaaa", "updateDeviceLocationUI >> no cache target device.");
            return;
        }
        List<LocationInfo> listInfo = HistoryLocationUtil.getLocationInfosByHistoryDevice(device);
        // Walks from the last entry to the first, so entry 0 is added last and becomes the target.
        // With three entries, marks are added for 2, 1 and 0, and only entry 0 sets
        // targetLocation.
        for (int i = listInfo.size() - 1; i >= 0; i--) {
            LocationInfo info = listInfo.get(i);
            LatLng latLng = new LatLng(info.getLatitude(), info.getLongitude());
            // The target of a connected device shows the connected text (time 0), the others
            // their last update time.
            addDeviceMark(latLng, i, listInfo.size(), deviceName, getLastUpdateTime(i == 0 && isUsingDevice() ? 0 : info.getUpdateTime()), 0);
            if (i == 0) {
                if (!isUsingDevice()) {
                    info.getUpdateTime();
                }
                setTargetLocation(latLng);

                // While connected, the target address is taken from the record.
                if (isUsingDevice()) {
                    setTargetDevAddress(device.getAddress());
                    // This uses findMark at the target point, which finds the device marker
                    // just added there.
                    connectedDeviceMark = findMark(latLng.latitude, latLng.longitude);
                }
            }

        }
    }

    /**
     * Draws a filled 16 m circle and a headset marker at the point and records them as type 0. The
     * title and address lookup happen only for a non-empty name, the snippet only for non-empty
     * text.
     */
    private void addDeviceMark(LatLng latLng, int num, int count, String deviceName, String infoMsg, int progress) {
        if (null == latLng) return;
        float radius = 16;

        final Circle circle = aMap.addCircle(new CircleOptions()
                .center(latLng)
                .radius(radius)
                .fillColor(getResources().getColor(R.color.app_base_color))
                .strokeColor(getResources().getColor(R.color.transparent)));

        int headsetResId = R.mipmap.ic_headset_location;

        Marker marker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), headsetResId))));
        if (!TextUtils.isEmpty(deviceName)) {

            marker.setTitle(deviceName);
            if (null != viewModel) {
                viewModel.getFromLocation(latLng.latitude, latLng.longitude);
            }
        }
        if (!TextUtils.isEmpty(infoMsg)) {
            marker.setSnippet(infoMsg);
        }
        MarkerInfo info = new MarkerInfo()
                .setMarker(marker)
                .setCircle(circle)
                .setType(0);
        markers.add(info);
    }

    /**
     * Returns the first entry, in insertion order, whose marker sits at exactly these coordinates,
     * or null if none does. Doubles are compared with ==, so a stored position that differs in any
     * digit does not match.
     */
    private MarkerInfo findMark(double latitude, double longitude) {
        if (markers.size() > 0) {
            for (MarkerInfo info : markers) {
                Marker marker = info.getMarker();
                if (null == marker) continue;
                LatLng position = marker.getPosition();
                if (null != position && position.latitude == latitude && position.longitude == longitude) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Runs from the handler for successful fixes. The target's coordinates are copied for
     * navigation, and the shown address prefers the geocoded name of the target's marker, falling
     * back to the address parts of the phone fix.
     */
    private void updateLocationMsgUI(AMapLocation location) {
        if (null == location) return;
        MarkerInfo info = null;
        if (targetLocation != null) {
            info = findMark(targetLocation.latitude, targetLocation.longitude);
            targetLatitude = targetLocation.latitude;
            targetLongitude = targetLocation.longitude;
        }
        String address = null;
        if(info!=null) address = info.getAddressName();
        if(TextUtils.isEmpty(address)) address = getLocationMsg(location);
        // The text view is written only when the address changes.
        if(address!=null && address.equals(binding.currentLocation.getText().toString().trim())){
        }else{
            binding.currentLocation.setText(address);
        }
        // Set even when the text is unchanged, which is what lets toMaps proceed.
        targetAddress = address;
    }

    /**
     * Joins province, city, district, street and number, each step prefixing what has been built
     * so far when that is non-empty. For example, "P", "C", "D", "S" and "7" give "PCDS7"; with an
     * empty province the city starts the string.
     */
    private String getLocationMsg(AMapLocation location) {
        if (null == location) return null;
        String province = location.getProvince();
        String address = location.getCity();

        if (!TextUtils.isEmpty(province)) {
            address = province + address;
        }
        String district = location.getDistrict();
        if (!TextUtils.isEmpty(address)) {
            district = address + district;
        }

        String street = location.getStreet();
        if (!TextUtils.isEmpty(district)) {
            street = district + street;
        }

        String number = location.getStreetNum();

        if (!TextUtils.isEmpty(street)) {
            number = street + number;
        }
        return number;
    }

    /**************** MORE Listener ****************/
    public final AMap.OnMarkerClickListener markerClickListener = marker -> {
        // Toggles the info window. Returning true marks the click as handled, so the map does not
        // run its own default marker handling.
        if(marker.isInfoWindowShown()){
            marker.hideInfoWindow();
        }else{
            marker.showInfoWindow();
        }
        return true;
    };

    /************** MORE ACTIVITY OF CALLBACK ***************/
    /**
     * @return The {@link Boolean} value of Bluetooth device is connect or not.
     */
    private boolean isUsingDevice() {
        // Connected means the connection manager reports the target address as connected; without
        // a view model the result is false.
        return (null != viewModel) && DeviceConnectionManager.getInstance().isDeviceConnected(BluetoothUtil.getRemoteDevice(deviceAddress));
    }


    @Override
    public void onPause() {
        super.onPause();
        binding.mapView.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        binding.mapView.onResume();
        // Location updates start on resume only if they are not already running.
        if(!viewModel.isLocation()){
            viewModel.startLocation();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        binding.mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start asks for a recentre on the next fix.
        needMoveCamera = true;
        if(viewModel!=null){
            viewModel.start();
        }
    }

    @Override
    public void onDestroy() {
        // This runs while the target address is still set. If the device is playing in the current
        // soundMode, the toggle stops it before setTargetDevAddress clears the address below.
        playSoundByWay(deviceAddress, soundMode);
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        binding.mapView.onDestroy();
        // stopSound runs whatever the toggle above did, including starting or switching a mode on
        // a busy TWS device.
        viewModel.stopSound();
        setTargetDevAddress(null);
        dismissPlaySoundTipsDialog();
        // Drops pending location and TWS messages so none run against the destroyed map.
        handler.removeCallbacksAndMessages(null);
        markers.clear();
        soundMode = 0;
        tipsConfirmed = false;
        myLocation = null;

    }

    private void setTargetLocation(LatLng targetLocation) {
        this.targetLocation = targetLocation;
    }

    /**
     * Created with the activity, so its callback runs on that thread and the map and view updates
     * happen there.
     */
    public final Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case MSG_UPDATE_LOCATION:
                AMapLocation location = (AMapLocation) msg.obj;
                // Failed fixes are dropped and leave the address text as it was.
                if (null != location && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    updateLocationMsgUI(location);
                }
                break;

            case MSG_TWS_DISCONNECTED_REFRESH:
                if (msg.obj instanceof BluetoothDevice) {
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    // The redraw happens only if the message's device is still the target.
                    if (viewModel.isTargetDevice(device)) {
                        if (viewModel != null) {
                            updateDeviceLocationUI();
                        }
                    }
                }
                break;
        }
        return false;
    });
}
