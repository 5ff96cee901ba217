/*
 * Abstract base activity for BLE screens. onCreate checks that the device supports BLE and has an
 * adapter, and finishes the activity if not. Timed LE scans report each device on the UI thread to
 * onLeScanFoundDevice. connectService binds DJBleService; on connect, the service is initialized,
 * this activity is registered as its callback, and onServiceStarted runs. disconntService stops
 * the scan, removes the callback and unbinds, in that order. Service events, adapter on/off
 * broadcasts and the timeout are moved onto the UI thread and passed to overridable hooks such as
 * onDeviceConnStateChanged. mHandler, mScanning and the binding flags are shared by these paths.
 */
package com.lanbenix.gravity.Ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.lanbenix.gravity.GravityActivity;
import com.lanbenix.gravity.R;
import com.lanbenix.gravity.util.ToastUtil;

import java.util.List;

@TargetApi(Build.VERSION_CODES.ECLAIR)
@SuppressLint("NewApi")
public abstract class DJBleBaseActivity extends GravityActivity implements
        IServiceCallback, TimeOutDetector.ITimeOutListener {
    /*** 扫描失败时间 */
    protected static final long SCAN_PERIOD = 10 * 1000;
    /**
     * 5 seconds, in milliseconds.
     */
    private static final long SCAN_PERIOD_REPEAT = 5 * 1000;

    /**
     * Created in onCreate on the main thread; openBle and the scan start/stop post through it.
     */
    public Handler mHandler;
    /**
     * Guards start and stop so each runs once per scan; true from startScanDeviceAuto until
     * stopScanDevice.
     */
    private boolean mScanning;
    /**
     * The pending timed stop, kept so that stopScanDevice can cancel it.
     */
    private Runnable mStopScanRunnable;
    /**
     * Non-null from connectService until disconntService.
     */
    private BLEServiceConnection mServiceConnection;
    /**
     * Created lazily by registerTimeOutDetector and released and nulled by
     * unregisterTimeOutDetector.
     */
    TimeOutDetector mTimeOutDetector;

    /**
     * 监听蓝牙开启或关闭
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_STATE_CHANGED is handled; any other action is just logged.
            String action = intent.getAction();

            LogUtil.w("action:" + action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // If the extra is missing, the default STATE_OFF makes this count as the adapter
                // closing.
                final int btState = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);

                if (btState == BluetoothAdapter.STATE_ON) {
                    onBluetoothOpen();
                } else if (btState == BluetoothAdapter.STATE_OFF) {
                    onBluetoothClose();
                } else {
                    // Intermediate states such as turning on or off are only logged; neither hook
                    // runs.
                    LogUtil.i("btState:" + btState);
                }
            }
        }
    };

    /**
     * Lets register and unregister be called repeatedly without registering the receiver twice or
     * unregistering one that is not registered.
     */
    boolean isBluetoothReceiverRegisted = false;

    protected void registerBluetoothReceiver() {
        if (!isBluetoothReceiverRegisted) {
            final IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mBluetoothReceiver, mFilter);
            isBluetoothReceiverRegisted = true;
        } else {
            LogUtil.w("蓝牙receiver已被注册监听,忽略本次");
        }
    }

    protected void unregisterBluetoothReceiver() {
        if (isBluetoothReceiverRegisted) {
            unregisterReceiver(mBluetoothReceiver);
            isBluetoothReceiverRegisted = false;
        } else {
            LogUtil.w("蓝牙receiver已被取消监听,忽略本次");
        }
    }

    /**
     * Empty hook, called from the receiver when the adapter reports STATE_OFF.
     */
    protected void onBluetoothClose() {

    }

    /**
     * Empty hook, called from the receiver when the adapter reports STATE_ON.
     */
    protected void onBluetoothOpen() {

    }

    /**
     * super.onCreate runs the subclass's initView, setEvent and initData before mHandler is
     * assigned below, so those must not call openBle or the scan methods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        // Use this check to determine whether BLE is supported on the device.
        // Then you can selectively disable BLE-related features.
        if (!getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(
                    DJBleBaseActivity.this,
                    R.string.ble_not_supported,
                    Toast.LENGTH_SHORT).show();
            // Returning after finish skips the adapter check for a device without BLE.
            finish();
            return;
        }

        // A device without a Bluetooth adapter cannot use this screen.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            Toast.makeText(
                    DJBleBaseActivity.this,
                    R.string.error_bluetooth_not_supported,
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts to mHandler and tries enable() only when the adapter exists and is disabled; the
     * warning toast is shown whenever it was disabled, whatever enable() returned.
     */
    public void openBle() {
        // 如果蓝牙是关的，则自动开开;在包含蓝牙的页面中增加此方法，方便初始化调用
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BluetoothAdapter.getDefaultAdapter() != null) {
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        LogUtil.w("BT is disable, try enable : " + BluetoothAdapter.getDefaultAdapter().enable());
                        MyToastUtil.showShort(DJBleBaseActivity.this, R.string.bluetooth_enable_fail_warning);
                        LogUtil.e("不开启蓝牙，设备将无法使用...22");
                    }
                }
            }
        });
    }

    /**
     * 停止扫描设备
     */
    protected final void stopScanDevice() {
        if (mScanning) {
            mScanning = false;
            // Cancels the timed stop so that it cannot fire later against a new scan.
            mHandler.removeCallbacks(mStopScanRunnable);
            // With no adapter, the flag and the timer are already cleared, but onStopScanDevice is
            // not called.
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                return;
            }
            BluetoothAdapter.getDefaultAdapter().stopLeScan(mLeScanCallback);
            onStopScanDevice();
            LogUtil.i("<<stop scan device>>");
        } else {
            LogUtil.w("<<stop scan device fail, ignore>>");
        }
    }

    protected void onStopScanDevice() {
    }

    /**
     * 自动执行扫描设备操作
     * @param delay 扫描时间长度
     */
    protected final void startScanDeviceAuto(final long delay) {
        // A call made while a scan runs is ignored, so delay does not extend the current scan.
        if (!mScanning) {
            // The timed stop is posted first; stopScanDevice removes it, so a scan stopped and
            // restarted within delay keeps its own full time.
            mHandler.postDelayed(mStopScanRunnable = new Runnable() {
                @Override
                public void run() {
                    // Re-checks the flag so a scan already stopped by hand is not stopped twice.
                    if (mScanning) {
                        stopScanDevice();
                    }
                }
            }, delay);

            // The flag is set before the adapter check, so even with no adapter a later
            // stopScanDevice or the timer clears it.
            mScanning = true;
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                return;
            }

            // onStartScanDevice runs before startLeScan; a false result is only logged and the
            // scan still counts as running until it is stopped.
            onStartScanDevice();
            boolean isRs = BluetoothAdapter.getDefaultAdapter().startLeScan(mLeScanCallback);
            LogUtil.i("<<start scan device>>" + isRs);
        } else {
            LogUtil.w("<<start scan device fail, ignore>>");
        }
    }

    protected void onStartScanDevice() {
    }

    /**
     * 扫描的过程会持续调用这个方法
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {
            // The scan callback is not guaranteed to be on the main thread, so each result is
            // posted to the UI thread; the same device may be reported many times in one scan.
            runOnUiThread(new Runnable() {
                // 执行这个线程发现有设备
                @Override
                public void run() {
                    onLeScanFoundDevice(device, rssi, scanRecord);
                }
            });
        }
    };

    protected abstract void onLeScanFoundDevice(
            BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * Reflects the flag, not whether the adapter is actually scanning.
     */
    protected final boolean isScanning() {
        return mScanning;
    }

    public void showProgress() {
        // Posts an empty task, so nothing is shown unless a subclass overrides this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void closeProgress() {
        // Posts an empty task; disconntService calls this after unbinding.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onTimeOut() {
        // Moves to the UI thread so the toast works whatever thread the detector calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyToastUtil.showShort(DJBleBaseActivity.this, R.string.timeout);
                LogUtil.e("操作超时");
            }
        });
    }

    protected void registerTimeOutDetector() {
        // Reuses an existing detector, so repeated calls register this listener on the same
        // instance.
        if (mTimeOutDetector == null) {
            mTimeOutDetector = new TimeOutDetector();
        }
        mTimeOutDetector.registerTimeOutListener(this);
    }

    protected void unregisterTimeOutDetector() {
        if (mTimeOutDetector != null) {
            // Removes the listener before release so no timeout reaches the activity after this
            // point.
            mTimeOutDetector.unregisterTimeOutListener(this);
            // Its thread ends here; the next register makes a new detector.
            mTimeOutDetector.release();
            mTimeOutDetector = null;
        }
    }

    // 服务连接类
    private final class BLEServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            // Uses the service singleton rather than the IBinder. On failure only a toast and a
            // log follow: no callback is added and onServiceStarted does not run, although the
            // binding stays in place.
            if (!DJBleService.getInstance().initialize()) {
                Toast.makeText(DJBleBaseActivity.this,
                        R.string.ble_not_supported, Toast.LENGTH_SHORT)
                        .show();
                LogUtil.e("mBluetoothLeService initialize fail");
            } else {
                LogUtil.w("mBluetoothLeService initialize success");
                // Adding the callback before onServiceStarted lets the hook use the service with
                // event delivery already in place.
                DJBleService.getInstance().addCallback(DJBleBaseActivity.this);
                onServiceStarted();
            }
        }

        /**
         * Nothing is reset here, so haveBinded and mServiceConnection keep their bound values.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    /**
     * 蓝牙服务是否连接
     */
    boolean haveBinded = false;

    /**
     * 连接蓝牙服务
     *
     * @param showProgress
     */
    protected final void connectService(boolean showProgress) {
        // Binding requires an adapter that is switched on; otherwise the user gets the warning
        // toast and nothing is bound.
        if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            MyToastUtil.showShort(DJBleBaseActivity.this, R.string.bluetooth_enable_fail_warning);
            LogUtil.e("不开启蓝牙，设备将无法使用...11");
            return;
        }
        // Both must show the unbound state; otherwise the call is refused and logged.
        if (haveBinded == false && mServiceConnection == null) {
            Intent gattServiceIntent = new Intent(DJBleBaseActivity.this, DJBleService.class);
            mServiceConnection = new BLEServiceConnection();
            // The progress is shown only on a successful bind.
            haveBinded = bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            if (haveBinded && (showProgress)) {
                showProgress();
            }
            LogUtil.w("bound service " + (haveBinded ? "success" : "fail"));
        } else {
            LogUtil.e("service have binded, can't rebind again,"
                    + "mServiceConnection null:" + (mServiceConnection == null));
        }
    }

    /**
     * 断开蓝牙连接
     */
    protected final void disconntService() {
        // Needs the bound flag, a live service instance and the connection; if any is missing, the
        // call only logs.
        if (!haveBinded || DJBleService.getInstance() == null || mServiceConnection == null) {
            LogUtil.e("service have unbinded[" + haveBinded + "], can't reunbind again, " +
                    "mServiceConnection null : " + (mServiceConnection == null));
        } else {
            // The scan is stopped and the callback removed before unbinding, so no scan results or
            // service events reach this activity afterwards.
            stopScanDevice();
            DJBleService.getInstance().removeCallback(DJBleBaseActivity.this);
            unbindService(mServiceConnection);
            // Clearing both fields lets a later connectService bind again.
            mServiceConnection = null;
            this.haveBinded = false;
            closeProgress();
        }
    }

    protected void onServiceStarted() {
    }

    /**
     * 未找到协议
     */
    @Override
    public void onNoBLEServiceFound() {
        // Only logs, and does nothing more whether or not the activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    LogUtil.e("未找到相应的服务");
                } else {
                    LogUtil.w("activity is finishing");
                }
            }
        });
    }

    @Override
    public void onBLEDeviceConnected(LocalDeviceEntity entity, BluetoothGatt gatt) {
    }

    @Override
    public void onBLEDeviceConnecError(
            final LocalDeviceEntity entity,
            final boolean showToast,
            final boolean fronServer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With showToast, an error reported by the service while the activity is alive
                // triggers a reconnect to the same entity; otherwise the offline toast is shown.
                // onDeviceConnStateChanged runs in every branch.
                if (showToast) {
                    if (fronServer && !isFinishing() && !isDestroyed()) {
                        LogUtil.e("尝试重连...");
                        DJBleService.getInstance().connect(entity);
                    } else {
                        LogUtil.e("设备连接断开");
                        ToastUtil.showToast(getApplicationContext(),
                                R.drawable.error, getString(R.string.donwline));
                    }
                } else {
                    LogUtil.w("onBLEDeviceConnecError, don't show toast");
                }

                onDeviceConnStateChanged();
            }
        });
    }

    @Override
    public void onBLEDeviceDisConnected(LocalDeviceEntity entity,
                                        BluetoothGatt gatt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The hook runs only while the activity is alive.
                if (!isFinishing() && !isDestroyed()) {
                    LogUtil.e("设备已断开，正在尝试重新连接");
                    onDeviceConnStateChanged();
                } else {
                    LogUtil.w("activity is finishing");
                }
            }
        });
    }

    @Override
    public void onBLEServiceFound(LocalDeviceEntity entity,
                                  final BluetoothGatt gatt, final List<BluetoothGattService> gattServices) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    if (gattServices != null) {
                        // 此处有可能蓝牙已关闭的情况
                        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                            LogUtil.e("设备连接成功");
                            onDeviceConnStateChanged();
                        } else {
                            LogUtil.e("have found service, but bt have disabled");
                        }
                    } else {
                        LogUtil.e("未找到相应的服务");
                    }
                } else {
                    LogUtil.w("activity is finishing");
                }
            }
        });

    }

    /**
     * 连接状态改变
     */
    protected void onDeviceConnStateChanged() {
    }

    /**
     * This and the following GATT callbacks are empty, so a subclass overrides only the ones it
     * handles.
     */
    @Override
    public void onReadRemoteRssi(LocalDeviceEntity entity,
                                 BluetoothGatt gatt, int rssi, boolean success) {

    }

    @Override
    public void onReliableWriteCompleted(LocalDeviceEntity entity, BluetoothGatt gatt, boolean success) {

    }

    @Override
    public void onCharacteristicChanged(LocalDeviceEntity entity,
                                        BluetoothGatt gatt, String characteristicUuid, byte[] value) {
    }

    @Override
    public void onCharacteristicRead(LocalDeviceEntity entity,
                                     BluetoothGatt gatt, String characteristicUuid, byte[] value,
                                     boolean success) {
    }

    @Override
    public void onCharacteristicWrite(LocalDeviceEntity entity,
                                      BluetoothGatt gatt, String characteristicUuid, byte[] value,
                                      boolean success) {
    }

    @Override
    public void onDescriptorRead(LocalDeviceEntity entity, BluetoothGatt gatt,
                                 String descriptorUuid, byte[] value, boolean success) {

    }

    @Override
    public void onDescriptorWrite(LocalDeviceEntity entity, BluetoothGatt gatt,
                                  String descriptorUuid, byte[] value, boolean success) {
    }
}
