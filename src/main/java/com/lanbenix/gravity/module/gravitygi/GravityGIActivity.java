/*
 * Drives the Gravity II gimbal over BLE. It finds the device and connects through DJBleService,
 * turns GICmd events and a one-second poll into framed writes, and rebuilds notified pieces into
 * frames. Those frames become EventBus events and stored parameters. mConnected gates all sending
 * and is set only once notifications are enabled on the device's service. mdata and mFrameLen
 * carry a partial incoming frame between broadcasts.
 */
package com.lanbenix.gravity.module.gravitygi;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import com.lanbenix.gravity.Ble.DJBleBaseActivity;
import com.lanbenix.gravity.Ble.DJBleService;
import com.lanbenix.gravity.Ble.DeviceConfig;
import com.lanbenix.gravity.Ble.LocalDeviceEntity;
import com.lanbenix.gravity.Ble.LogUtil;
import com.lanbenix.gravity.R;
import com.lanbenix.gravity.constant.C;
import com.lanbenix.gravity.events.GICmd;
import com.lanbenix.gravity.events.GIJZReceive;
import com.lanbenix.gravity.events.GIRemoteControlReceive;
import com.lanbenix.gravity.util.TTSpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gravity II screen. BLE goes through DJBleBaseActivity and DJBleService; every command and reply
 * uses the frame "GTie", cmd, length (low, high), check byte, payload, "ByEnd".
 */
public class GravityGIActivity extends DJBleBaseActivity {
    @Override
    public int getLayoutView() {
        return R.layout.activity_gravity_gi;
    }

    private static final byte[] HEAD = {0x47, 0x54, 0x69, 0x65};
    private static final byte[] TAIL = {0x42, 0x79, 0x45, 0x6E, 0x64};
    /**
     * Piece size for writes: a frame of 13 + n bytes needs ceil((13 + n) / 20) writes.
     */
    private static final int LENGTH = 20;
    /**
     * Reply 26 carries the 15 motor parameters in DJGIParamsFragment's list order.
     */
    private static final String[] PARAM_KEYS = {
            C.params.tv_hg_lidu, C.params.tv_fy_lidu, C.params.tv_hx_lidu,
            C.params.tv_hg_speed, C.params.tv_fy_speed, C.params.tv_hx_speed,
            C.params.tv_hg_fill_light, C.params.tv_fy_fill_light, C.params.tv_hx_fill_light,
            C.params.tv_hg_gg, C.params.tv_fy_gg, C.params.tv_hx_gg,
            C.params.tv_hg_speeda, C.params.tv_fy_speeda, C.params.tv_hx_speeda};

    private LinearLayout ll_back;
    private int id = 0;
    private boolean mConnected = false;
    private boolean mStarted = false;
    /**
     * Reassembly buffer for one incoming frame; a frame over 256 bytes (payload over 243) cannot
     * fit. mFrameLen counts its bytes, and 0 means no frame is under way.
     */
    byte[] mdata = new byte[256];
    int mFrameLen = 0;

    private Handler mHandlerJDSend = new Handler();
    // 每秒按 setid 发送: 0 状态, 1 电机参数, 2 零位校准, 3 不发(摇杆在发)
    private Runnable mRunnable_JDSend = new Runnable() {
        @Override
        public void run() {
            // Rescheduling first keeps the one-second cadence even when id selects nothing to
            // send; removeCallbacks in onDestroy ends the loop.
            mHandlerJDSend.postDelayed(mRunnable_JDSend, 1000);
            if (id == 0) {
                sendCmd(C.GiCmd.HQZTCS_R, new byte[0]);
            } else if (id == 1) {
                sendCmd(C.GiCmd.HQDJCS_R, new byte[0]);
            } else if (id == 2) {
                sendCmd(C.GiCmd.LINGWEIJIAOZHUN, new byte[0]);
            }
        }
    };

    //接受
    private final BroadcastReceiver mDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] bytes = intent.getByteArrayExtra("_16_DATA");
            if (bytes != null) {
                receiveData(bytes);
            }
        }
    };

    @Override
    public void initView() {
        ll_back = findViewById(R.id.ll_back);
    }

    @Override
    public void setEvent() {
        ll_back.setOnClickListener(this);
    }

    @Override
    public void doEventAction(int viewId) {
        if (viewId == R.id.ll_back) {
            onBackPressed();
        }
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_main_ii, MainGIFragment.getInstance(null)).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DJBleBaseActivity finishes at once without BLE or an adapter.
        if (isFinishing()) {
            return;
        }
        // Set only after the finishing check, so onDestroy undoes only what was registered here.
        mStarted = true;
        EventBus.getDefault().register(this);
        registerReceiver(mDataReceiver, new IntentFilter(DJBleService.ACTION_DATA_AVAILABLE));
        registerBluetoothReceiver();
        openBle();
        connectService(false);
        // The first poll runs a second later; until services are found, mConnected is false and
        // sendCmd drops it.
        mHandlerJDSend.postDelayed(mRunnable_JDSend, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!mStarted) {
            return;
        }
        mHandlerJDSend.removeCallbacks(mRunnable_JDSend);
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mDataReceiver);
        unregisterBluetoothReceiver();
        unregisterTimeOutDetector();
        disconntService();
    }

    /**
     * Chooses what the poll requests; any value other than 0, 1 or 2 sends nothing.
     */
    public void setid(int id) {
        this.id = id;
    }

    @Override
    protected void onBluetoothOpen() {
        connectService(false);
    }

    @Override
    protected void onBluetoothClose() {
        // Clearing the flag makes sendCmd drop frames until services are found again.
        mConnected = false;
        disconntService();
    }

    @Override
    protected void onServiceStarted() {
        // The timeout detector runs from here until a device connects; onBLEDeviceConnected
        // unregisters it.
        registerTimeOutDetector();
        startScanDeviceAuto(SCAN_PERIOD);
    }

    @Override
    protected void onLeScanFoundDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Results already posted after the first match arrive with the scan stopped.
        if (isScanning() && DeviceConfig.isDeviceNameOk(device.getName())) {
            stopScanDevice();
            DJBleService.getInstance().connect(new LocalDeviceEntity(device));
        }
    }

    @Override
    public void onBLEDeviceConnected(LocalDeviceEntity entity, BluetoothGatt gatt) {
        unregisterTimeOutDetector();
    }

    @Override
    public void onBLEDeviceDisConnected(LocalDeviceEntity entity, BluetoothGatt gatt) {
        mConnected = false;
        super.onBLEDeviceDisConnected(entity, gatt);
    }

    @Override
    public void onBLEServiceFound(LocalDeviceEntity entity, final BluetoothGatt gatt, List<BluetoothGattService> gattServices) {
        super.onBLEServiceFound(entity, gatt, gattServices);
        // Service callbacks arrive on binder threads, so the lookup and the flag change move to
        // the UI thread, where sendCmd reads mConnected.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BluetoothGattService service = gatt.getService(DeviceConfig.UUID_SERVICE);
                // Sending is enabled only when the device exposes DeviceConfig.UUID_SERVICE;
                // otherwise every command is dropped.
                if (service != null && DJBleService.getInstance() != null) {
                    DJBleService.getInstance().setCharacteristicNotification(
                            service.getCharacteristic(DeviceConfig.UUID_CHARACTERISTIC), true);
                    mConnected = true;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadCmd(GICmd event) {
        int cmd = event.getCmd();
        byte[] payload;
        switch (cmd) {
            case C.GiCmd.HXLDSZ:
                // Each Integer is cut to its low byte, so 300 becomes 0x2C.
                ArrayList datas = event.getDatas();
                payload = new byte[datas.size()];
                for (int i = 0; i < datas.size(); i++) {
                    payload[i] = ((Integer) datas.get(i)).byteValue();
                }
                break;
            case C.GiCmd.ZJWZD:
            case C.GiCmd.SCWZD:
                // The text is parsed as an int, and only its low byte is sent, as a one-byte
                // payload.
                payload = new byte[]{Integer.valueOf(event.getContent()).byteValue()};
                break;
            case C.GiCmd.SDYSSXSJ:
                payload = int16(Integer.valueOf(event.getContent()));
                break;
            case C.GiCmd.YGSX:
                // Four bytes, each value low byte first: up/down 300 and left/right -1 give 2C 01
                // FF FF.
                byte[] upDown = int16(Integer.valueOf(event.getContent()));
                byte[] leftRight = int16(Integer.valueOf(event.getContent1()));
                payload = new byte[]{upDown[0], upDown[1], leftRight[0], leftRight[1]};
                break;
            default:
                payload = new byte[0];
                break;
        }
        sendCmd(cmd, payload);
    }

    /**
     * Low 16 bits, low byte first: 300 gives {0x2C, 0x01} and -1 gives {0xFF, 0xFF}; higher bits
     * are lost.
     */
    private static byte[] int16(int value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }

    // 校验
    public static byte CheckSum(byte[] mdata, int start, int length) {
        // The byte sum wraps modulo 256 and is then inverted: payload 01 02 sums to 0x03 and
        // checks as 0xFC, and an empty payload checks as 0xFF.
        byte sum = 0;
        int end = length + start;
        for (int i = start; i < end; i++)
            sum += mdata[i];
        return (byte) (~sum);
    }

    /**
     * Builds the frame and writes it in pieces of at most 20 bytes.
     */
    private void sendCmd(int cmd, byte[] payload) {
        if (!mConnected) {
            return;
        }
        int len = payload.length;
        // Offsets: head at 0, cmd at 4, length low then high at 5 and 6, check byte at 7, payload
        // from 8, then the 5-byte tail.
        byte[] frame = new byte[13 + len];
        System.arraycopy(HEAD, 0, frame, 0, 4);
        frame[4] = (byte) cmd;
        frame[5] = (byte) (len & 0xFF);
        frame[6] = (byte) ((len >> 8) & 0xFF);
        System.arraycopy(payload, 0, frame, 8, len);
        // Read from the copy in frame, so the payload must be in place first; only the payload is
        // checked.
        frame[7] = CheckSum(frame, 8, len);
        System.arraycopy(TAIL, 0, frame, 8 + len, 5);
        for (int i = 0; i < frame.length; i += LENGTH) {
            if (i > 0) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The last piece may be shorter: a 15-byte payload makes a 28-byte frame, written as
            // bytes 0-19, then 20-27 after a 50 ms sleep.
            DeviceConfig.writebledata(Arrays.copyOfRange(frame, i, Math.min(i + LENGTH, frame.length)));
        }
    }

    /**
     * Collects the notified pieces until a whole frame is in mdata.
     */
    private void receiveData(byte[] bytes) {
        // With no frame under way, a piece must begin with HEAD; stray pieces and pieces under 4
        // bytes are dropped.
        if (mFrameLen == 0 && (bytes.length < 4 || !Arrays.equals(Arrays.copyOf(bytes, 4), HEAD))) {
            return;
        }
        // Overflow discards the partial frame and this piece, so the next frame must start again
        // with HEAD.
        if (mFrameLen + bytes.length > mdata.length) {
            mFrameLen = 0;
            return;
        }
        System.arraycopy(bytes, 0, mdata, mFrameLen, bytes.length);
        mFrameLen += bytes.length;
        if (mFrameLen < 8) {
            return;
        }
        // Little-endian length: bytes 0x0F 0x00 give 15, so the whole frame is 28 bytes.
        int len = (mdata[5] & 0xFF) | ((mdata[6] & 0xFF) << 8);
        if (mFrameLen < len + 13) {
            return;
        }
        // Reset before checking, so a bad frame is just dropped; bytes in this piece past the
        // frame end are not kept.
        mFrameLen = 0;
        // Both the 5-byte tail right after the payload and the check byte over the payload must
        // match.
        if (Arrays.equals(Arrays.copyOfRange(mdata, 8 + len, 13 + len), TAIL) && mdata[7] == CheckSum(mdata, 8, len)) {
            onFrame(mdata[4] & 0xFF, Arrays.copyOfRange(mdata, 8, 8 + len));
        } else {
            LogUtil.e("帧校验失败");
        }
    }

    private void onFrame(int cmd, byte[] payload) {
        switch (cmd) {
            case C.GiCmd.HQZTCS_R:
                // Status reply: byte 0 goes out as a GIJZReceive, byte 1 as the follow mode, and
                // byte 2 as calibration text with code 3, where 0 means complete.
                EventBus.getDefault().post(new GIJZReceive(payload[0]));
                EventBus.getDefault().post(new GIRemoteControlReceive(payload[1]));
                EventBus.getDefault().post(new GIJZReceive(3, getString(payload[2] == 0
                        ? R.string.Calibrationcomplete : R.string.Iscalibratingpleaseremainstationary)));
                break;
            case C.GiCmd.HQDJCS_R:
                for (int i = 0; i < PARAM_KEYS.length; i++) {
                    // Each byte is stored unsigned as decimal text under the key at the same
                    // index, so 0xC8 becomes "200"; GIJZReceive(5) follows.
                    TTSpHelper.getInstance(mContext).putString(PARAM_KEYS[i], String.valueOf(payload[i] & 0xFF));
                }
                EventBus.getDefault().post(new GIJZReceive(5));
                break;
            case C.GiCmd.LINGWEIJIAOZHUN:
                // Zero-position value, low byte first: 2C 01 gives 300, posted as text with code
                // 2.
                int zero = (payload[0] & 0xFF) | ((payload[1] & 0xFF) << 8);
                EventBus.getDefault().post(new GIJZReceive(2, String.valueOf(zero)));
                break;
            default:
                break;
        }
    }
}
