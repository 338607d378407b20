/*
 * Drives a test screen for a connected Bluetooth earbud: buttons send battery, EQ, ANC and
 * key-mapping requests through one shared BleManager, and the registered callbacks write each raw
 * reply into a text view next to the hex of the command that was sent. initView must run first. It
 * resolves the connected device's address from DeviceViewModel, and only then obtains the
 * BleManager and wires the three feature groups, all of which dereference it. The eqModel,
 * ancModel and keySettingModel fields carry the last outgoing payload from a click handler to the
 * matching result callback, so the screen can show request and reply side by side.
 */
package com.velratia.earjoy.view.home;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.velratia.earjoy.view.base.BaseActivity;

import unnamed.ActivityDemoShowBoothBinding;
import unnamed.BleManager;
import unnamed.DeviceViewModel;
import unnamed.HexUtils;

/**
 * The binding field used throughout comes from BaseActivity, typed by the generic parameter and
 * built from what getViewBinding inflates.
 */
public class DemoShowBoothActivity extends BaseActivity<ActivityDemoShowBoothBinding> {
    /**
     * Obtained through ViewModelProvider in initView, so it is scoped to this activity and
     * survives configuration changes.
     */
    public DeviceViewModel viewModel;
    /**
     * Stays null when no connected device with an address is found; in that case initView returns
     * before any button or callback is registered.
     */
    public BleManager bleManager;

    public static final int MODE_OFF = 0;  // 通透
    public static final int MODE_ON = 1;   // 降噪
    public static final int MODE_AUTO = 2; // 自适应

    // 存储原始格式化命令数据
    public byte[] keySettingModel;
    /**
     * Holds the one-byte EQ mode last entered, which the EQ result callback echoes; the ANC
     * support callback also resets it to an empty array.
     */
    public byte[] eqModel;
    /**
     * Holds the one-byte ANC mode last sent; it stays null until the ANC set button sends a valid
     * number.
     */
    public byte[] ancModel;

    /**
     * Created while the activity is constructed on the main thread, so the delayed key commands
     * posted to it run on the main looper.
     */
    public Handler handler = new Handler();

    @Override
    public ActivityDemoShowBoothBinding getViewBinding() {
        return ActivityDemoShowBoothBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        super.initView();
        binding.title.setTitle("");
        binding.title.hideBottomLine();
        viewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        // Both null checks lead to the same early return: without an address no BleManager is
        // created, so the screen stays without listeners.
        if (viewModel.getConnectedDevice() == null || viewModel.getConnectedDevice().getAddress() == null) {
            return;
        }
        // getRemoteDevice builds a device object from the stored address for
        // BleManager.getInstance. Every registration below uses bleManager, so they must stay
        // after this line.
        bleManager = BleManager.getInstance(this, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(viewModel.getConnectedDevice().getAddress()));

        //点击获取电池电量
        binding.btnBattery.setOnClickListener(view -> {
            bleManager.getBattery();
        });

        bleManager.setBatteryCallback(new BleManager.BatteryCallback() {
            @Override
            public void onBatteryStatusChanged(byte[] status) {
                // Battery replies may arrive off the main thread, and views may only be touched
                // from the main looper. The update is therefore re-posted with runOnUiThread
                // unless it is already running there.
                if (!Looper.getMainLooper().equals(Looper.myLooper())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateBatteryUi(status);
                        }
                    });
                } else {
                    updateBatteryUi(status);
                }
            }
        });

        //Eq 初始化
        initEq();

        //Anc 初始化
        initANC();

        //按键设置 初始化
        initKeySetting();

        // 为 btnSetKeys 添加点击监听器
        binding.btnSetKeys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBoxNewKeySetting();
            }
        });
    }

    /**
     * 配置设备按键功能
     * 依次发送按键类型 0、1、4、5 的功能设置，每条指令间隔 50ms
     */
    public void setBoxNewKeySetting() {
        // 设置左耳按键功能
        String input0 = binding.etLeftEarKey.getText().toString();
        // Each field is read and parsed at click time. The delayed runnables capture bytes that
        // are already parsed, so edits made during the next 150 ms do not change what is sent.
        if (TextUtils.isEmpty(input0)) {
            input0 = "-1"; // 默认值
        }
        byte keyFunction0 = parseValue(input0);
        // Key type 0 is sent at once; types 1, 4 and 5 follow on handler at 50, 100 and 150 ms,
        // each one 50 ms after the previous.
        updateKeyFunction(bleManager, (byte) 0, keyFunction0);

        // 设置中间按键功能，延迟50ms发送
        String input1 = binding.etMiddleKey.getText().toString();
        if (TextUtils.isEmpty(input1)) {
            input1 = "-1"; // 默认值
        }
        byte keyFunction1 = parseValue(input1);
        // keyFunction1 is effectively final, which lets the anonymous Runnable capture it; each
        // later send uses its own separate local for the same reason.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateKeyFunction(bleManager, (byte) 1, keyFunction1);
            }
        }, 50);

        // 设置右耳按键功能，延迟100ms发送
        String input4 = binding.etRightEarKey.getText().toString();
        if (TextUtils.isEmpty(input4)) {
            input4 = "-1"; // 默认值
        }
        byte keyFunction4 = parseValue(input4);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateKeyFunction(bleManager, (byte) 4, keyFunction4);
            }
        }, 100);

        // 设置左耳长按功能，延迟150ms发送
        String input5 = binding.etLeftEarLongPressKey.getText().toString();
        if (TextUtils.isEmpty(input5)) {
            input5 = "-1"; // 默认值
        }
        byte keyFunction5 = parseValue(input5);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateKeyFunction(bleManager, (byte) 5, keyFunction5);
            }
        }, 150);

    }

    /**
     * 根据按键类型和功能ID构建并发送按键功能设置指令
     *
     * @param bleManager 蓝牙管理器实例
     * @param keyType 按键类型
     * @param keyFunction 按键功能ID
     */
    private void updateKeyFunction(BleManager bleManager, byte keyType, int keyFunction) {
        // Null guard: logs and sends nothing, leaving the posted sequence to continue with its
        // other key types.
        if (bleManager == null) {
            Log.e("zzzzzzzzzzzzzzzzzzz", "BleManager is null in updateKeyFunction");
            return;
        }

        // A byte widened to int arrives here, and the cast restores the same byte. An empty field
        // passed in as 0xFF (-1 as int) therefore goes out as 0xFF.
        byte functionByte = (byte) keyFunction;
        Log.e("zzzzzzzzzzzzzzzzzzz", "keyType =" + keyType + "keyFunction =" + functionByte);

        // 构建单个按键的指令数据: [KEY_TYPE, KEY_FUNCTION]
        byte[] keyData = new byte[]{keyType, functionByte};

        // 构建完整指令
        byte[] command = new byte[7]; // 指令总长度7字节
        // These five leading bytes match every command built in initKeySetting; indexes 5 and 6
        // then take key type and function, filling all 7 bytes.
        command[0] = (byte) 0x88;
        command[1] = (byte) 0x88;
        command[2] = (byte) 0x08;
        command[3] = (byte) 0x01;
        command[4] = (byte) 0x02;
        System.arraycopy(keyData, 0, command, 5, keyData.length);

        // 发送指令
        bleManager.setKeySettingModel(command);

    }

    /**
     * 初始化主动降噪(ANC)功能，设置回调和点击事件监听。
     * 包括三个核心按钮的事件绑定：
     * 1. 查询支持的ANC模式
     * 2. 获取当前ANC状态
     * 3. 设置ANC模式
     * 并绑定各类回调函数以实时更新UI
     */
    private void initANC() {

        // 查询 ANC 支持的模式
        binding.btnQueryEqSupport2.setOnClickListener(v -> {
            // The reply is delivered through the SupportAncCallback registered below.
            bleManager.getIsSupportANC();
        });

        // 获取当前 ANC 状态
        binding.btnQueryEqState2.setOnClickListener(v -> {
            bleManager.getANC();
        });

        // 设置 ANC 模式
        binding.btnSetEqModel2.setOnClickListener(v -> {
            String modelInput = binding.etEqModel2.getText().toString();
            // Text that is no number (such as a lone "-") is taken as empty.
            if (!TextUtils.isEmpty(modelInput) && isNumber(modelInput)) {
                // isNumber lets any int through, but the cast keeps only the low 8 bits: 300
                // becomes 44 and -1 becomes 0xFF.
                byte modelValue = (byte) Integer.parseInt(modelInput);
                // Stored before sending so the AncModelCallback can show this payload beside its
                // reply.
                this.ancModel = new byte[]{modelValue};
                bleManager.setAncModel(ancModel);
            }
        });

        // 注册回调：ANC 支持模式查询结果
        bleManager.setSupportAncCallback(new BleManager.SupportAncCallback() {
            @Override
            public void onIsSupportStatusChanged(byte[] status) {
                // Overwrites eqModel with an empty array and shows it as the command part; later
                // EQ results echo that empty array until the EQ set button stores a new value.
                eqModel = new byte[]{};
                updateSupportAncUi(eqModel, status);
            }
        });

        // 注册回调：ANC 当前状态变更
        bleManager.setAncCallback(new BleManager.AncCallback() {
            @Override
            public void onAncGet(byte[] status) {
                // A status query sends no mode payload, so an empty array fills the command part
                // of the display.
                updateAncUi(new byte[]{}, status);
            }
        });

        // 注册回调：ANC 模式设置结果
        bleManager.setAncModelCallback(new BleManager.AncModelCallback() {
            @Override
            public void onAncModelStatusChanged(byte[] status) {
                // Echoes the payload that the ANC set button stored in ancModel.
                updateAncUi(ancModel, status);
            }
        });
    }

    /**
     * 初始化 EQ（均衡器）功能模块。
     * 包括获取当前 EQ、设置 EQ 模式，并注册相关回调。
     */
    private void initEq() {
        // 获取 EQ 按钮点击事件
        binding.btnQueryEqSupport.setOnClickListener(v -> {
            bleManager.getEQ();
        });

        // 注册 EQ 状态变更回调
        bleManager.setEQCallback(new BleManager.EqCallback() {
            @Override
            public void onEQStatusChanged(byte[] status) {
                // A plain EQ query carries no stored payload, so the command part shows empty.
                updateEqUi(new byte[]{}, status);
            }
        });

        // 注册 EQ 模式设置回调
        bleManager.setEQModelCallback(new BleManager.EqModelCallback() {
            @Override
            public void onEQModelChanged(byte[] status) {
                // Shows the byte stored in eqModel, or the empty array left by the ANC support
                // callback.
                updateEqUi(eqModel, status);
            }
        });

        // 设置 EQ 模式按钮点击事件
        binding.btnSetEqModel.setOnClickListener(v -> {
            String input = binding.etEqModel.getText().toString();
            // Text that is no number (such as a lone "-") is taken as empty.
            if (!TextUtils.isEmpty(input) && isNumber(input)) {
                // Same parsing as the ANC mode: only the low 8 bits of the typed int reach the
                // device, so 257 is sent as 0x01.
                byte modelValue = (byte) Integer.parseInt(input);
                this.eqModel = new byte[]{modelValue};
                bleManager.setEQModel(eqModel);
            }
        });
    }

    /**
     * 初始化按键设置功能模块，绑定界面事件与回调监听。
     * 包括查询按键设置、设置各按键功能以及监听设置结果回调。
     */
    private void initKeySetting() {
        // 监听：查询当前按键设置
        binding.btnQueryEqState.setOnClickListener(v -> {
            bleManager.getKeySetting();
        });

        // 监听：按键设置查询结果回调
        bleManager.setKeySettingCallback(new BleManager.KeySettingCallback() {
            @Override
            public void onKeySettingStatusChanged(byte[] status) {
                // The query result carries no stored command, so only the reply hex is meaningful
                // here.
                updateKeySetting(new byte[]{}, status);
            }
        });


        // 监听：设置左耳按键功能
        binding.btnSetLeftEarKey.setOnClickListener(v -> {
            // All eight buttons below follow one pattern and differ only in input field and key
            // type, 0 to 7. Empty text becomes -1, parseValue maps it to a byte, and a 7-byte
            // command is stored in keySettingModel before it is sent. For example, 3 in this field
            // gives 88 88 08 01 02 00 03.
            String inputKey = binding.etLeftKey.getText().toString();
            // 如果输入为空，使用默认值-1(ff)
            if (TextUtils.isEmpty(inputKey)) {
                inputKey = "-1"; // 默认值
            }
            byte keyType = 0;
            byte keyFunction = parseValue(inputKey);

            // 构建单个按键的指令数据: [KEY_TYPE, KEY_FUNCTION]
            byte[] keyData = new byte[]{keyType, keyFunction};

            // 构建完整指令
            byte[] command = new byte[7]; // 指令总长度7字节
            command[0] = (byte) 0x88;
            command[1] = (byte) 0x88;
            command[2] = (byte) 0x08;
            command[3] = (byte) 0x01;
            command[4] = (byte) 0x02;
            System.arraycopy(keyData, 0, command, 5, keyData.length);

            // Stored first so onKeySettingModelChanged can show the command that produced its
            // reply.
            this.keySettingModel = command;

            bleManager.setKeySettingModel(keySettingModel);
        });

        // 监听：设置右耳按键功能
        binding.btnSetRightKey.setOnClickListener(v -> {
            String inputKey = binding.etRightKey.getText().toString();

            // 如果输入为空，使用默认值-1(ff)
            if (TextUtils.isEmpty(inputKey)) {
                inputKey = "-1"; // 默认值
            }
            // setBoxNewKeySetting also sends type 1, but takes its value from the middle key
            // field.
            byte keyType = 1;

            byte keyFunction = parseValue(inputKey);

            // 构建单个按键的指令数据: [KEY_TYPE, KEY_FUNCTION]
            byte[] keyData = new byte[]{keyType, keyFunction};

            // 构建完整指令
            byte[] command = new byte[7]; // 指令总长度7字节
            command[0] = (byte) 0x88;
            command[1] = (byte) 0x88;
            command[2] = (byte) 0x08;
            command[3] = (byte) 0x01;
            command[4] = (byte) 0x02;
            System.arraycopy(keyData, 0, command, 5, keyData.length);

            this.keySettingModel = command;

            bleManager.setKeySettingModel(keySettingModel);
        });

        binding.btnSetLeftLongPressKey.setOnClickListener(v -> {
            String inputKey = binding.etLeftLongPressKey.getText().toString();

            // 如果输入为空，使用默认值-1(ff)
            if (TextUtils.isEmpty(inputKey)) {
                inputKey = "-1"; // 默认值
            }
            byte keyType = 2;

            byte keyFunction = parseValue(inputKey);

            // 构建单个按键的指令数据: [KEY_TYPE, KEY_FUNCTION]
            byte[] keyData = new byte[]{keyType, keyFunction};

            // 构建完整指令
            byte[] command = new byte[7]; // 指令总长度7字节
            command[0] = (byte) 0x88;
            command[1] = (byte) 0x88;
            command[2] = (byte) 0x08;
            command[3] = (byte) 0x01;
            command[4] = (byte) 0x02;
            System.arraycopy(keyData, 0, command, 5, keyData.length);

            this.keySettingModel = command;

            bleManager.setKeySettingModel(keySettingModel);
        });

        binding.btnSetRightLongPressKey.setOnClickListener(v -> {
            String inputKey = binding.etRightLongPressKey.getText().toString();

            // 如果输入为空，使用默认值-1(ff)
            if (TextUtils.isEmpty(inputKey)) {
                inputKey = "-1"; // 默认值
            }
            byte keyType = 3;

            byte keyFunction = parseValue(inputKey);

            // 构建单个按键的指令数据: [KEY_TYPE, KEY_FUNCTION]
            byte[] keyData = new byte[]{keyType, keyFunction};

            // 构建完整指令
            byte[] command = new byte[7]; // 指令总长度7字节
            command[0] = (byte) 0x88;
            command[1] = (byte) 0x88;
            command[2] = (byte) 0x08;
            command[3] = (byte) 0x01;
            command[4] = (byte) 0x02;
            System.arraycopy(keyData, 0, command, 5, keyData.length);

            this.keySettingModel = command;
            bleManager.setKeySettingModel(keySettingModel);
        });

        binding.btnSetLeftToDoubleKey.setOnClickListener(v -> {
            String inputKey = binding.etLeftToDoubleKey.getText().toString();

            // 如果输入为空，使用默认值-1(ff)
            if (TextUtils.isEmpty(inputKey)) {
                inputKey = "-1"; // 默认值
            }
            // setBoxNewKeySetting also sends types 4 and 5, but reads them from the right ear and
            // left long press fields.
            byte keyType = 4;

            byte keyFunction = parseValue(inputKey);

            // 构建单个按键的指令数据: [KEY_TYPE, KEY_FUNCTION]
            byte[] keyData = new byte[]{keyType, keyFunction};

            // 构建完整指令
            byte[] command = new byte[7]; // 指令总长度7字节
            command[0] = (byte) 0x88;
            command[1] = (byte) 0x88;
            command[2] = (byte) 0x08;
            command[3] = (byte) 0x01;
            command[4] = (byte) 0x02;
            System.arraycopy(keyData, 0, command, 5, keyData.length);

            this.keySettingModel = command;
            bleManager.setKeySettingModel(keySettingModel);
        });

        binding.btnSetRightToDoubleKey.setOnClickListener(v -> {
            String inputKey = binding.etRightToDoubleKey.getText().toString();

            // 如果输入为空，使用默认值-1(ff)
            if (TextUtils.isEmpty(inputKey)) {
                inputKey = "-1"; // 默认值
            }
            byte keyType = 5;

            byte keyFunction = parseValue(inputKey);

            // 构建单个按键的指令数据: [KEY_TYPE, KEY_FUNCTION]
            byte[] keyData = new byte[]{keyType, keyFunction};

            // 构建完整指令
            byte[] command = new byte[7]; // 指令总长度7字节
            command[0] = (byte) 0x88;
            command[1] = (byte) 0x88;
            command[2] = (byte) 0x08;
            command[3] = (byte) 0x01;
            command[4] = (byte) 0x02;
            System.arraycopy(keyData, 0, command, 5, keyData.length);

            this.keySettingModel = command;
            bleManager.setKeySettingModel(keySettingModel);
        });

        binding.btnSetLeftToTripleKey.setOnClickListener(v -> {
            String inputKey = binding.etLeftToTripleKey.getText().toString();

            // 如果输入为空，使用默认值-1(ff)
            if (TextUtils.isEmpty(inputKey)) {
                inputKey = "-1"; // 默认值
            }
            // Empty input sends 0xFF as the function byte here too, e.g. an empty field gives 88
            // 88 08 01 02 06 FF.
            byte keyType = 6;

            byte keyFunction = parseValue(inputKey);

            // 构建单个按键的指令数据: [KEY_TYPE, KEY_FUNCTION]
            byte[] keyData = new byte[]{keyType, keyFunction};

            // 构建完整指令
            byte[] command = new byte[7]; // 指令总长度7字节
            command[0] = (byte) 0x88;
            command[1] = (byte) 0x88;
            command[2] = (byte) 0x08;
            command[3] = (byte) 0x01;
            command[4] = (byte) 0x02;
            System.arraycopy(keyData, 0, command, 5, keyData.length);

            this.keySettingModel = command;
            bleManager.setKeySettingModel(keySettingModel);
        });

        binding.btnSetRightToTripleKey.setOnClickListener(v -> {
            String inputKey = binding.etRightToTripleKey.getText().toString();

            // 如果输入为空，使用默认值-1(ff)
            if (TextUtils.isEmpty(inputKey)) {
                inputKey = "-1"; // 默认值
            }
            byte keyType = 7;

            byte keyFunction = parseValue(inputKey);

            // 构建单个按键的指令数据: [KEY_TYPE, KEY_FUNCTION]
            byte[] keyData = new byte[]{keyType, keyFunction};

            // 构建完整指令
            byte[] command = new byte[7]; // 指令总长度7字节
            command[0] = (byte) 0x88;
            command[1] = (byte) 0x88;
            command[2] = (byte) 0x08;
            command[3] = (byte) 0x01;
            command[4] = (byte) 0x02;
            System.arraycopy(keyData, 0, command, 5, keyData.length);

            this.keySettingModel = command;
            bleManager.setKeySettingModel(keySettingModel);
        });

        // 监听：按键设置结果回调
        bleManager.setKeySettingModelCallback(new BleManager.KeySettingModelCallback() {
            @Override
            public void onKeySettingModelChanged(byte[] status) {
                // Shared by all eight key buttons: status is the raw reply, and keySettingModel is
                // the last command any of them stored.
                updateKeySetting(keySettingModel, status);
            }
        });

    }


    /** Whether Integer.parseInt takes value. */
    private static boolean isNumber(String value) {
        // Integer.parseInt accepts an optional leading sign and decimal digits within int range.
        // Empty text, spaces, decimals and values beyond 2147483647 make it throw, which returns
        // false here.
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Maps text to the function byte. Non-numeric input and -1 both give 0xFF; other ints keep
     * their low 8 bits, so 5 gives 0x05, 256 gives 0x00 and -2 gives 0xFE. Because (byte) -1 is
     * already 0xFF, the special case yields the same byte the plain cast would.
     */
    private static byte parseValue(String value) {
        // Text that is no number is taken as empty, i.e. the default -1.
        int intValue = isNumber(value) ? Integer.parseInt(value) : -1;
        // 如果解析的值是-1，则转换为255(ff)
        if (intValue == -1) {
            return (byte) 255; // 将-1转换为255
        }
        return (byte) intValue;
    }

    /**
     * 更新界面上关于按键功能的显示信息。
     * 此方法将传入的命令和按键功能数据转换为十六进制字符串，并更新到UI组件中。
     *
     * @param command         用户发送的命令，以字节数组形式表示。
     * @param keySettingModel 按键功能模型数据，以字节数组形式表示。
     */
    private void updateKeySetting(byte[] command, byte[] keySettingModel) {
        // Labels and hex are joined into one string; a query passes an empty command, so its label
        // is followed only by spaces.
        String commandHex = HexUtils.bytesToHex(command, false);
        String dataHex = HexUtils.bytesToHex(keySettingModel, false);
        binding.tvKeyState.setText("发送命令为 ：" + commandHex
                + "                      接收keySetting 值：" + dataHex
        );
    }


    /**
     * 更新界面上的EQ（均衡器）信息
     *
     * @param command 当前发送的EQ状态命令，以字节数组形式表示
     * @param eq      从设备接收到的EQ状态数据，以字节数组形式表示
     */
    private void updateEqUi(byte[] command, byte[] eq) {
        // Reading index 4 requires a reply of at least 5 bytes; a shorter array throws
        // ArrayIndexOutOfBoundsException before the view is touched.
        byte header = eq[4];
        String commandHex = HexUtils.bytesToHex(command, false);
        String dataHex = HexUtils.bytesToHex(eq, false);
        // Command hex and reply hex are joined with no separator between them.
        binding.tvEqState.setText("发送命令为 ：" + commandHex
                + "" + dataHex);
    }

    /**
     * 更新界面上的电池状态显示
     * 此方法从传入的电池数据中提取左右耳和充电盒的电池电量信息，并将其格式化后显示在用户界面上
     *
     * @param battery 传入的电池数据，是一个字节数组，包含从设备获取的原始电池百分比信息
     */
    private void updateBatteryUi(byte[] battery) {
        // Requires at least 8 bytes: the left, right and box levels are read from indexes 5, 6 and
        // 7.
        byte left = battery[5];
        byte right = battery[6];
        byte box = battery[7];
        // Masking with 255 turns the signed byte into 0 to 255, so a raw byte of -56 prints as
        // 200%.
        String boxStr = "" + (box & 255) + "%";
        String leftStr = "" + (left & 255) + "%";
        String rightStr = "" + (right & 255) + "%";
        String dataHex = HexUtils.bytesToHex(battery, false);
        // The pieces are concatenated without separators, e.g. levels 80, 75 and 100 show as
        // 80%75%100% followed by the full reply hex.
        binding.tvBatteryStatus.setText(
                leftStr + "" + rightStr + "" + boxStr + "" + dataHex);
    }

    /**
     * 更新界面上的ANC（主动降噪）信息显示
     * 该函数接收一个命令和ANC状态数据，并更新UI以反映当前的ANC状态
     *
     * @param command 触发ANC状态更新的命令，以字节数组形式表示
     * @param anc     从设备接收到的ANC状态数据，以字节数组形式表示
     */
    private void updateAncUi(byte[] command, byte[] anc) {
        // Reading indexes 4 and 5 requires a reply of at least 6 bytes.
        byte header = anc[4];
        byte status = anc[5];
        String commandHex = HexUtils.bytesToHex(command, false);
        String dataHex = HexUtils.bytesToHex(anc, false);
        binding.tvAnc.setText("发送命令为 ：" + commandHex + "" + dataHex);
    }

    /**
     * Indexes nothing, so a support reply of any length can be shown; the command part is whatever
     * array the caller passes.
     */
    private void updateSupportAncUi(byte[] command, byte[] isSupported) {
        String commandHex = HexUtils.bytesToHex(command, false);
        String dataHex = HexUtils.bytesToHex(isSupported, false);
        binding.tvSupportAnc.setText("发送命令为 ：" + commandHex + "" + dataHex);
    }

}
