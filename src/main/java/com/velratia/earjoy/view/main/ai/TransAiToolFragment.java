/*
 * Drives the AI and translation entry page: it shows buttons for free chat, AI chat,
 * headset-to-phone translation and two-ear translation, chosen by feature flags kept in SPUtils,
 * or shows a no-device or unsupported panel instead. updateHomeView redraws that panel on each
 * fragment resume and on UpdateEvent notifications of type 1, re-reading the bound devices through
 * DeviceInfoDao. Every entry button passes the same gates in order before it launches its screen:
 * a device check for the current home mode, a stored exception flag, then a login token. The
 * fragment also holds a permission-request flow under request code 200, and it copies an MP3 to
 * external storage on each onResume.
 */
package com.velratia.earjoy.view.main.ai;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.velratia.earjoy.R;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDao;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.utils.CommonUtils;
import com.velratia.earjoy.utils.DownLoadUtil;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.StatusBarUtils;
import com.velratia.earjoy.utils.ToastUtil;
import com.velratia.earjoy.utils.notification.NotificationCenter;
import com.velratia.earjoy.utils.notification.Subscriber;
import com.velratia.earjoy.view.base.BaseFragment;
import com.velratia.earjoy.view.main.ai.trans.TransAiActivity;
import com.velratia.earjoy.view.main.ai.trans.TransChatFreelyActivity;
import com.velratia.earjoy.view.main.ai.trans.TransTwoEarAiActivity;
import com.velratia.earjoy.view.main.home.EarJoyHomeFragment;
import com.velratia.earjoy.view.main.login.LoginActivity;
import com.velratia.earjoy.view.main.module.home.device.AddDeviceActivity;
import com.velratia.earjoy.widget.dialog.AddDeviceTipDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceConnectionManager;
import unnamed.DeviceViewModel;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.EventTracker;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import unnamed.TransAiToolBinding;
import unnamed.TransViewModel;
import unnamed.UpdateEvent;

public class TransAiToolFragment extends BaseFragment<TransAiToolBinding> {
    private static final String TAG = "TransAiToolFragment";
    /**
     * Set in initView and reused by updateHomeView to query the bound devices again, so
     * updateHomeView needs initView to have run first.
     */
    private DeviceInfoDao mDeviceInfoDao;
    private List<DeviceInfo> deviceBeans;
    /**
     * Kept so a later tap can dismiss an open dialog before another is shown, so dialogs do not
     * stack; dismissAddDeviceDialog clears it.
     */
    private AddDeviceTipDialog mAddDeviceTipDialog;

    /**
     * Provides the active device that the button gate checks when EarJoyHomeFragment.currentMode
     * is 2.
     */
    private DeviceViewModel lxBaseViewModel;

    /**
     * setNewKeySetting is called on it right before the translation screens are launched.
     */
    private TransViewModel transViewModel;

    /**
     * The three permissions are checked together and requested as one batch by checkPermission
     * under request code 200.
     */
    String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Only events with type 1 trigger a redraw; events of any other type are ignored. The lambda
     * sits in a final field so that unsubscribe in onDestroy can remove the same instance that
     * initView registered.
     */
    private final Subscriber<UpdateEvent> mUpdateSubscriber = event -> {
        if (event.type == 1) {
            updateHomeView();
        }
    };

    @Override
    public String getPageName() {
        return "ai";
    }


    @Override
    public TransAiToolBinding provideViewBinding(ViewGroup container) {
        // The layout is inflated without attaching it to the container, which only supplies layout
        // parameters; attaching the view is left to the fragment machinery.
        return TransAiToolBinding.inflate(getLayoutInflater(), container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same status-bar call is repeated in initView and onFragmentResume, so the style is
        // applied again each time the page comes back into view.
        StatusBarUtils.setStatusBarDark(getActivity(), false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void initView() {
        super.initView();
        // Both ViewModels are scoped to this fragment, so they live as long as the fragment and
        // are not shared with the hosting activity.
        transViewModel = new ViewModelProvider(this).get(TransViewModel.class);

        StatusBarUtils.setStatusBarDark(getActivity(), false);

        //注册 广播
        NotificationCenter.defaultCenter().subscriber(UpdateEvent.class, mUpdateSubscriber);

        //获取当前登录人已绑定的产品列表
        deviceBeans = (mDeviceInfoDao = DeviceInfoDatabase.getDatabase(getActivity()).deviceInfoDao()).getDeviceBeanList();
        lxBaseViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);

        //发生异常信息
        boolean isExceptionCode = SPUtils.getInstance().getBoolean("SP_KEY_EXCEPTION_CODE", false);
        // The flag and the message are read once here and captured by every click listener below.
        // A change to the stored exception state takes effect only after initView runs again.
        String exceptionMessage = SPUtils.getInstance().getString("SP_KEY_EXCEPTION_MSG", "");

        // The device gate is shared by all five buttons. In mode 1 a missing live connection opens
        // the add-device dialog, and in mode 2 a null active device does. For example, mode 1 with
        // no connection shows the dialog even if an active device exists, while any mode other
        // than 1 or 2 skips the device check entirely.
        binding.freeChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((!DeviceConnectionManager.getInstance().isDeviceConnected() && EarJoyHomeFragment.currentMode == 1)
                        || (lxBaseViewModel.getActiveDevice().getValue() == null && EarJoyHomeFragment.currentMode == 2)) {
                    // 添加设备
                    showAddDeviceDialog();
                } else {
                    // The exception check comes before the login check, so a stored exception
                    // blocks the launch and shows its message even when the user is logged in.
                    if (isExceptionCode) {
                        ToastUtil.show(exceptionMessage);
                        return;
                    }
                    // An absent or empty token sends the user to LoginActivity instead of the
                    // feature screen.
                    if (TextUtils.isEmpty(SPUtils.getInstance().getString("KEY_TOKEN"))) {
                        toLoginActivity();
                        return;
                    }
                    startActivity(new Intent(getActivity(), TransChatFreelyActivity.class));
                }
            }
        });

        binding.aiChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((!DeviceConnectionManager.getInstance().isDeviceConnected() && EarJoyHomeFragment.currentMode == 1)
                        || (lxBaseViewModel.getActiveDevice().getValue() == null && EarJoyHomeFragment.currentMode == 2)) {
                    // 添加设备
                    showAddDeviceDialog();
                } else {
                    if (isExceptionCode) {
                        ToastUtil.show(exceptionMessage);
                        return;
                    }
                    if (TextUtils.isEmpty(SPUtils.getInstance().getString("KEY_TOKEN"))) {
                        toLoginActivity();
                        return;
                    }
                    startActivity(new Intent(getActivity(), ChatAiActivity.class));
                }
            }
        });

        binding.headsetMobileTransButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((!DeviceConnectionManager.getInstance().isDeviceConnected() && EarJoyHomeFragment.currentMode == 1)
                        || (lxBaseViewModel.getActiveDevice().getValue() == null && EarJoyHomeFragment.currentMode == 2)) {
                    // 添加设备
                    showAddDeviceDialog();
                } else {
                    if (isExceptionCode) {
                        ToastUtil.show(exceptionMessage);
                        return;
                    }
                    if (TextUtils.isEmpty(SPUtils.getInstance().getString("KEY_TOKEN"))) {
                        toLoginActivity();
                        return;
                    }
                    // Clicks are delivered on the main thread, so runOnUiThread runs
                    // setNewKeySetting at once rather than queuing it, and it finishes before
                    // startActivity below.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            transViewModel.setNewKeySetting();
                        }
                    });
                    startActivity(new Intent(getActivity(), TransAiActivity.class));
                }

            }
        });

        // This is the alternate headset-to-phone entry, shown in place of the regular one when the
        // project type is 2. It applies the same key setting and opens the same TransAiActivity.
        binding.headsetMobileTransAltButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((!DeviceConnectionManager.getInstance().isDeviceConnected() && EarJoyHomeFragment.currentMode == 1)
                        || (lxBaseViewModel.getActiveDevice().getValue() == null && EarJoyHomeFragment.currentMode == 2)){
                    // 添加设备
                    showAddDeviceDialog();
                } else {
                    if (isExceptionCode) {
                        ToastUtil.show(exceptionMessage);
                        return;
                    }
                    if (TextUtils.isEmpty(SPUtils.getInstance().getString("KEY_TOKEN"))) {
                        toLoginActivity();
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            transViewModel.setNewKeySetting();
                        }
                    });
                    startActivity(new Intent(getActivity(), TransAiActivity.class));
                }
            }
        });

        binding.twoEarTransButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((!DeviceConnectionManager.getInstance().isDeviceConnected() && EarJoyHomeFragment.currentMode == 1)
                        || (lxBaseViewModel.getActiveDevice().getValue() == null && EarJoyHomeFragment.currentMode == 2)){
                    // 添加设备
                    showAddDeviceDialog();
                } else {
                    if (isExceptionCode) {
                        ToastUtil.show(exceptionMessage);
                        return;
                    }
                    // In this handler the key setting runs before the token check, so it is
                    // applied even when the user is then redirected to log in.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            transViewModel.setNewKeySetting();
                        }
                    });
                    if (TextUtils.isEmpty(SPUtils.getInstance().getString("KEY_TOKEN"))) {
                        toLoginActivity();
                        return;
                    }
                    startActivity(new Intent(getActivity(), TransTwoEarAiActivity.class));
                }

            }
        });
    }

    /**
     * 更新首页的显示
     */
    private void updateHomeView() {
        //未连接设备的情况下 则普通v用户 只有Ai通话功能
        if (CommonUtils.isEmpty(deviceBeans = mDeviceInfoDao.getDeviceBeanList())) {
            // With no bound device, the four support flags are cleared before the no-device panel
            // is drawn, so a later redraw with a device present starts from false values until
            // they are written again.
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_TRANSLATION", false);
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_AI", false);
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_DOUBLE_HEADSET", false);
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_HEADSET_MOBILE", false);

            Glide.with(this)
                    .asGif()
                    .load(R.drawable.aicall)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(binding.aiCallGif);
            binding.featureLayout.setVisibility(View.GONE);
            binding.noDeviceLayout.setVisibility(View.VISIBLE);
            binding.addDeviceTip.setVisibility(View.VISIBLE);
            binding.addDeviceButton.setVisibility(View.VISIBLE);
            binding.unsupportedTip.setVisibility(View.GONE);
            // The listener is attached again on every redraw; setOnClickListener replaces the
            // previous one, so a tap launches AddDeviceActivity only once.
            binding.addDeviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Add device 跳转添加设备
                    Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
                    startActivity(intent);
                    EventTracker.getInstance().onEvent(getActivity(), "add_device_click");
                }
            });
            return;
        }

        //支持哪些功能
        boolean isSupportTranslate = SPUtils.getInstance().getBoolean("SP_KEY_SUPPORT_TRANSLATION", false);
        boolean isSupportAi = SPUtils.getInstance().getBoolean("SP_KEY_SUPPORT_AI", false);
        int projectType = SPUtils.getInstance().getInt("SP_KEY_PROJECT_TYPE", -1);
        boolean isSupportDoubleEarChat = SPUtils.getInstance().getBoolean("SP_KEY_SUPPORT_DOUBLE_HEADSET", false);
        boolean isSupportHeadSetMobileChat = SPUtils.getInstance().getBoolean("SP_KEY_SUPPORT_HEADSET_MOBILE", false);

        //不支持翻译、双耳对话及耳机手机对话时 只显示Ai通话
        if (!isSupportTranslate && !isSupportDoubleEarChat && !isSupportHeadSetMobileChat) {
            Glide.with(this)
                    .asGif()
                    .load(R.drawable.aicall)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(binding.aiCallGif);
            binding.featureLayout.setVisibility(View.GONE);
            binding.noDeviceLayout.setVisibility(View.VISIBLE);
            // Unlike the empty-device branch, this one hides the add-device tip and button and
            // shows the unsupported tip.
            binding.addDeviceTip.setVisibility(View.GONE);
            binding.addDeviceButton.setVisibility(View.GONE);
            binding.unsupportedTip.setVisibility(View.VISIBLE);
        } else {
            //按支持的功能显示入口
            binding.featureLayout.setVisibility(View.VISIBLE);
            binding.noDeviceLayout.setVisibility(View.GONE);

            //AI功能
            if (isSupportAi) {
                binding.aiChatButton.setVisibility(View.VISIBLE);
            } else {
                binding.aiChatButton.setVisibility(View.GONE);
            }

            if (isSupportTranslate) {
                binding.freeChatButton.setVisibility(View.VISIBLE);
            } else {
                binding.freeChatButton.setVisibility(View.GONE);
            }

            if (isSupportDoubleEarChat) {
                binding.twoEarTransButton.setVisibility(View.VISIBLE);
            } else {
                binding.twoEarTransButton.setVisibility(View.GONE);
            }

            if (isSupportHeadSetMobileChat) {
                // A project type of 2 swaps in the alternate button, and any other value,
                // including the -1 default, shows the regular one. Exactly one of the pair is
                // visible when this flag is set.
                if (projectType == 2) {
                    binding.headsetMobileTransButton.setVisibility(View.GONE);
                    binding.headsetMobileTransAltButton.setVisibility(View.VISIBLE);
                } else {
                    binding.headsetMobileTransAltButton.setVisibility(View.GONE);
                    binding.headsetMobileTransButton.setVisibility(View.VISIBLE);
                }
            } else {
                binding.headsetMobileTransButton.setVisibility(View.GONE);
                binding.headsetMobileTransAltButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 关闭添加设备弹窗
     */
    private void dismissAddDeviceDialog() {
        // Clearing the reference after dismissing means the next showAddDeviceDialog builds a new
        // dialog instead of reusing this one.
        if (mAddDeviceTipDialog != null) {
            if (mAddDeviceTipDialog.isShowing()) {
                mAddDeviceTipDialog.dismiss();
            }
            mAddDeviceTipDialog = null;
        }
    }

    /**
     * 添加设备
     */
    private void showAddDeviceDialog() {
        // After this call the field is always null, so the null check below always passes and each
        // tap gets a fresh dialog with a fresh listener.
        dismissAddDeviceDialog();
        if (mAddDeviceTipDialog == null) {
            mAddDeviceTipDialog = new AddDeviceTipDialog(getActivity(), new AddDeviceTipDialog.OnClickListListener() {
                @Override
                public void onOk() {
                    Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
                    startActivity(intent);

                    EventTracker.getInstance().onEvent(getActivity(), "add_device_click");
                }
            });
        }
        if (!mAddDeviceTipDialog.isShowing()) {
            mAddDeviceTipDialog.show();
        }
    }


    public static TransAiToolFragment newInstance() {
        return new TransAiToolFragment();
    }


    @Override
    public void loadData() {

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        StatusBarUtils.setStatusBarDark(getActivity(), false);
        updateHomeView();
    }

    @Override
    public void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
    }

    /**
     * 权限检查拒绝接受的一些处理
     */
    private void checkAndRequestPermissions() {
        // It prompts only when at least one of the three permissions is missing; when all are
        // granted, nothing is shown.
        if (findMissingPermissions(permissions).length > 0) {
            showPermissionExplanationDialog();
        }
    }


    /**
     * Returns the permissions not yet granted, in input order; an empty array means all of them
     * are granted.
     */
    private String[] findMissingPermissions(String[] permissions) {
        List<String> missingPermissions = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), perm) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(perm);
            }
        }
        return missingPermissions.toArray(new String[0]);
    }

    /**
     * Allow starts the system request through checkPermission, while Refuse only shows a toast and
     * requests nothing.
     */
    private void showPermissionExplanationDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.permission_tip1)
                .setMessage(getString(R.string.permission_tip2))
                .setPositiveButton(R.string.permission_allow, (dialog, which) -> checkPermission())
                .setNegativeButton(R.string.permission_refuse, (dialog, which) -> {
                    Toast.makeText(getActivity(), R.string.permission_tip5, Toast.LENGTH_SHORT).show();
                })
                .create()
                .show();
    }

    /**
     * As soon as any permission is found ungranted, the whole array is requested, including
     * permissions already granted, and the loop returns. If all are granted, no request is made.
     * Request code 200 ties the result to onRequestPermissionsResult.
     */
    private void checkPermission() {

        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), perm) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), permissions, 200);
                return;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // SP_KEY_IS_FIRST is set for any result with code 200, whether the permissions were
        // granted or denied.
        if (requestCode == 200) {
            SPUtils.getInstance().putBoolean("SP_KEY_IS_FIRST", true);

            // The loop runs by index because permissions and grantResults are parallel arrays,
            // where grantResults[i] belongs to permissions[i].
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permissions", "Permission: " + permissions[i] + " was granted");

                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Log.d("Permissions", "Permission: " + permissions[i] + " was denied");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
                    }
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();


        // The copy runs on every resume, not only the first, so it is repeated each time the
        // fragment comes back to the foreground.
        new DownLoadUtil().copyMp3ToExternalStorage(getActivity());

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removes the same subscriber instance that initView registered, so the notification
        // center no longer calls back into this fragment.
        NotificationCenter.defaultCenter().unsubscribe(UpdateEvent.class, mUpdateSubscriber);
    }

    private void toLoginActivity() {
        // Each entry button calls this when the token is empty. The retry-connect flag is stored
        // before the launch, so it is already set when LoginActivity starts with isOtherLogin set
        // to 1.
        SPUtils.getInstance().putBoolean("KEY_RETRY_CONNECT_FIRST", true);
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("isOtherLogin", 1);
        startActivity(intent);
    }

}
