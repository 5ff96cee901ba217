/*
 * Keeps one BLE GATT connection at a time and reports its events to registered IServiceCallback
 * listeners. connect closes any earlier GATT, opens a new one and records the gatt-to-device
 * mapping in Engine. mGattCallback then tells listeners about the connection, starts a one-second
 * RSSI poll and starts service discovery; notifications are also sent out as broadcast Intents. A
 * drop that disconnect() did not ask for leads to a reconnect, and a bond-state receiver resumes a
 * pending connect once pairing completes. mBluetoothGatt and the connecting/discovering flags are
 * shared across these paths, and the gatt and map changes are made while holding the Engine
 * singleton's monitor.
 */
package com.lanbenix.gravity.Ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
public class DJBleService extends Service {
	private final static String TAG = "DJBleService";

	/**
	 * Created in onCreate, so the RSSI polling runnables run on the thread that created the
	 * service.
	 */
	Handler mHandler;
	/**
	 * Set in onCreate and onStartCommand and cleared in onDestroy; the RSSI loop stops once it
	 * reads false.
	 */
	boolean isServiceRunning;
	private final static boolean NeedAutoPair = false;
	/**
	 * Gate checked at the start of readDeviceRssi; when false, no RSSI polling is scheduled.
	 */
	private final static boolean NeedReadRssi = true;
	
	/**
	 * 可存放多个callback，使用时注意调用remove及时清除掉
	 */
	private List<IServiceCallback> mServiceCallbacks = new ArrayList<IServiceCallback>();
	/**
	 * Action of the broadcast sent for each characteristic notification; EXTRA_DATA holds the
	 * value as uppercase hex.
	 */
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
	
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * True while the caller wants the link kept: connect sets it, disconnect clears it, and the
	 * STATE_DISCONNECTED branch reconnects only while it is true.
	 */
	private boolean mOptConnected = true;
	/**
	 * Emptied each time a GATT is closed or replaced, so queued entries never outlive their
	 * connection.
	 */
	private Vector<BleWriteOperate> mPendingWriteOperates = new Vector<BleWriteOperate>();
	private Object mPendingLock = new Object();

	/**
	 * Compared by isRunOnUIThread against the current thread's id.
	 */
	private long mUIThreadId;
	
	BoundReceiver mReceiver;
	/**
	 * 正在连接设备标志位
	 * */
	private boolean isConnectingDevice = false;
	/**
	 * 扫描服务标志位
	 */
	private boolean isDiscoveringService = false;
	
	boolean isRunOnUIThread() {
		return mUIThreadId == Thread.currentThread().getId();
	}
	
    
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside the service's
	 * lifetime; DeviceConfig.writebledata relies on this.
	 */
	private static DJBleService sInBluetoothLeService;

	public static synchronized DJBleService getInstance() {
		return sInBluetoothLeService;
	}

	/**
	 * contains uses equals, so registering the same listener twice has no effect; the listener
	 * stays referenced until removeCallback is called.
	 */
	public void addCallback(IServiceCallback callback) {
		if (!mServiceCallbacks.contains(callback)) {
			mServiceCallbacks.add(callback);
		}
	}

	public void removeCallback(IServiceCallback callback) {
		mServiceCallbacks.remove(callback);
	}

	public static final long DEFAULT_DELAY_TIME = 120;


	/**
	 * Returns the service object itself, so clients bound in the same process call its methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public DJBleService getService() {
			return DJBleService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i("<< BLE Service onCreate >>");
		mHandler = new Handler();
		// onCreate runs on the main thread, so this records the main thread's id.
		mUIThreadId = Thread.currentThread().getId();
		
		// The instance is published before initialize runs, so getInstance can return a service
		// whose adapter is still null.
		sInBluetoothLeService = this;
		isServiceRunning = true;
		// Lets a connect that waits for pairing go on once the device is bonded.
		mReceiver = new BoundReceiver();
		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		// The result is not checked; if no adapter is found, mBluetoothAdapter stays null and
		// connect, disconnect and the read/write methods return early.
		initialize();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i("<< BLE Service onDestory >>");
		// The pending writes belong to the GATT being torn down, so they are dropped with the
		// service, and a GATT still open (no unbind came first) is closed.
		mPendingWriteOperates.clear();
		close(true);
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		mReceiver = null;
		sInBluetoothLeService = null;
		isServiceRunning = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null){
			LogUtil.i("BLE Service onStartCommand");
			isServiceRunning = true;
		}
		// With START_STICKY the system may restart the service with a null intent, which is why
		// onStartCommand checks for null first.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.i("BLE Service onBind");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.i("BLE Service onUnBind");
		// After using a given device, you should make sure that BluetoothGatt.close() is called
		// such that resources are cleaned up properly.  In this particular example, close() is
		// invoked when the UI is disconnected from the Service.
		close(true);
		return super.onUnbind(intent);
	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 *
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize() {
		// For API level 18 and above, get a reference to BluetoothAdapter through
		// BluetoothManager.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				LogUtil.e("Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			LogUtil.e("Unable to obtain a BluetoothAdapter.");
			return false;
		}
		isConnectingDevice = false;
		isDiscoveringService = false;
		return true;
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 *
	 * @param targetDevice The destination device.
	 *
	 * @return Return true if the connection is initiated successfully. The connection result
	 *         is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	public synchronized boolean connect(LocalDeviceEntity targetDevice) {
		// Set before the argument checks, so even a rejected call turns auto-reconnect back on.
		mOptConnected = true;
		if (mBluetoothAdapter == null || targetDevice == null || TextUtils.isEmpty(targetDevice.getAddress())) {
			LogUtil.w("BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(targetDevice.getAddress());

		if (targetDevice == null) {
			LogUtil.w("Device not found.  Unable to connect.");
			return false;
		}

		if (mBluetoothGatt != null) {
			LogUtil.w("close last BluetoothGatt");

			// Holding Engine's monitor keeps removing the old gatt from the map and clearing
			// mBluetoothGatt in one step, relative to other code that also locks Engine.
			synchronized(Engine.getInstance()){
				Engine.getInstance().removeGattFromDeviceMap(mBluetoothGatt);
				mPendingWriteOperates.clear();
				mBluetoothGatt.close();
				
				mBluetoothGatt = null;
			}
		}
		
		// Used only in the log line below; pairing is handled afterwards by BoundReceiver.
		boolean haveBond  = device.getBondState() == BluetoothDevice.BOND_BONDED;
		
		LogUtil.i(" +++++connect+++++" + targetDevice.getName() + " have bond:" + haveBond );
		
		isConnectingDevice = true;
		isDiscoveringService = false;

		// We want to directly connect to the device, so we are setting the autoConnect
		// parameter to false.
		if (mReceiver != null) {
			// Gives the receiver the target, so a later BOND_BONDED broadcast for this address can
			// restart the connect.
			mReceiver.setTargetDevice(targetDevice);
		}
		
		synchronized(Engine.getInstance()){
			// Storing the gatt and mapping it in the same locked block means the callbacks can
			// find targetDevice through Engine.getDeviceFromGatt.
			mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
			Engine.getInstance().addGatt2DeviceMap(mBluetoothGatt,targetDevice); //记录gatt对应的设备
		}
		
		LogUtil.i("-----connect-----" + targetDevice.getName());
		LogUtil.d("Trying to create a new connection.");
		return true;
	}

	/**
	 * Clears mOptConnected before disconnecting so the resulting STATE_DISCONNECTED callback does
	 * not reconnect; the GATT stays open until close is called.
	 */
	public synchronized void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			LogUtil.w("disconnect fail, BluetoothAdapter not initialized");
			return;
		}
		LogUtil.i("disconnect an existing connection or cancel a pending connection  mOptConnected = false");
		mOptConnected = false;
		mBluetoothGatt.disconnect();
	}

	/**
	 * With no open GATT it returns without notifying anyone, so calling close twice notifies
	 * listeners only once. force is passed unchanged as the second argument of
	 * onBLEDeviceConnecError, and the third argument is always false here.
	 */
	public synchronized void close(boolean force) {
		
		//加null判断，避免重复关闭时出现异常
		if(mBluetoothGatt == null){
			return;
		}
		LogUtil.w("close device");
		isConnectingDevice = false;
		isDiscoveringService = false;
		// Read before the mapping is removed below, so listeners still receive the device.
		LocalDeviceEntity targetDevice = Engine.getInstance().getDeviceFromGatt(mBluetoothGatt);
		
		synchronized(Engine.getInstance()){
			LogUtil.i("close mBluetoothGatt");

			Engine.getInstance().removeGattFromDeviceMap(mBluetoothGatt);
			mPendingWriteOperates.clear();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		if (!mServiceCallbacks.isEmpty()) {
			int size = mServiceCallbacks.size();
			for (int i = 0; i < size; i++) {
				mServiceCallbacks.get(i).onBLEDeviceConnecError(targetDevice, force, false);
			}
		}
		
	}

	/**
	 * Needs all three: an open gatt, an Engine mapping to a device, and that device's address in
	 * the manager's connected list.
	 */
	public boolean isConnectedDevice() {
		if(mBluetoothGatt == null){
			return false;
		}
		LocalDeviceEntity device = Engine.getInstance().getDeviceFromGatt(mBluetoothGatt);
		if(device == null){
			return false;
		}else{
			return isDeviceConnected(device);
		}
	}

	/**
	 * Returns null until initialize has obtained the BluetoothManager; otherwise the platform's
	 * list for the GATT_SERVER profile.
	 */
	public List<BluetoothDevice> getConnectedDevices(){
		if(mBluetoothManager == null){
			return null;
		}else{
			return mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
		}
	}
	
	/**
	 * 遍历已连接的设备列表，判断指定设备是否是连接的
	 * @param device
	 */
	public boolean isDeviceConnected(LocalDeviceEntity device){
		List<BluetoothDevice> mConnectedDevices = getConnectedDevices();
		if(device != null && mConnectedDevices != null && !mConnectedDevices.isEmpty()){
			BluetoothDevice childDevice;
			int size = mConnectedDevices.size();
			for(int i = 0; i < size; i++){
				childDevice = mConnectedDevices.get(i);
				if(device.getAddress().equals(childDevice.getAddress())){
					return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean isConnectingDevice(){
		return isConnectingDevice;
	}

	public boolean isDiscoveringService(){
		return isDiscoveringService;
	}
	/**
	 * 读取远程设备信号强度，每隔1s读取一次
	 */
	private synchronized void readDeviceRssi(){
		if(!NeedReadRssi){
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isServiceRunning || !isConnectedDevice()){
					LogUtil.e("readDeviceRssi fail, service stop");
					return; 
				}
				mBluetoothGatt.readRemoteRssi();
				readDeviceRssi();
			}
		}, 1000);
	
	}
	
	public interface WriteCallBack {
		void onWrite(boolean writeSuccess);
	}

	/**
	 * Sends whatever value the characteristic already holds, so the caller sets it first. The
	 * boolean from writeCharacteristic is not returned, and the method returns silently when there
	 * is no adapter or gatt.
	 */
	public void mwriteCharacteristic(BluetoothGattCharacteristic bgc){


		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			LogUtil.e("BluetoothAdapter not initialized 3");
			return;
		}
		mBluetoothGatt.writeCharacteristic(bgc);
		LogUtil.e("writeCharacteristic发送数据");
	}
	
	

	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
	 * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 *
	 * @param characteristic The characteristic to read from.
	 */
	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			LogUtil.w("BluetoothAdapter not initialized");
			return false;
		}
		return mBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * Enables or disables notification on a give characteristic.
	 *
	 * @param characteristic Characteristic to act on.
	 * @param enabled If true, enable notification.  False otherwise.
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
			boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			LogUtil.w("BluetoothAdapter not initialized 2");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);


		List<BluetoothGattDescriptor> descriptors=characteristic.getDescriptors();



		for (BluetoothGattDescriptor dp:descriptors) {
			dp.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(dp);
		}
	}

	/**
	 * Retrieves a list of supported GATT services on the connected device. This should be
	 * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
	 *
	 * @return A {@code List} of supported services.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) return null;
		return mBluetoothGatt.getServices();
	}

	/**
	 * The current gatt, or null; DeviceConfig uses it to look up the write characteristic.
	 */
	public BluetoothGatt getBluetoothGatt(){
		return mBluetoothGatt;
	}
	
	// Implements callback methods for GATT events that the app cares about.  For example,
	// connection change and services discovered.
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			LogUtil.w("onConnectionStateChange success="+(status == BluetoothGatt.GATT_SUCCESS) + " NewStates=" + newState);
			// May be null if the gatt has already been removed from Engine's map; listeners
			// receive that null unchanged.
			LocalDeviceEntity targetDevice = Engine.getInstance().getDeviceFromGatt(gatt);
			// The status is checked first: on success the branch depends on newState, and any
			// other status counts as a failed connection whatever newState is.
			if(status == BluetoothGatt.GATT_SUCCESS){
				
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					LogUtil.w("Connected to GATT server.");
					// Attempts to discover services after successful connection.
					isConnectingDevice = false;
					
					//打印连接设备列表
					List<BluetoothDevice> mConnectedDevices = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
					if(mConnectedDevices != null && !mConnectedDevices.isEmpty()){
						int size = mConnectedDevices.size();
						for(int i = 0; i < size; i++){
							LogUtil.i("@@11connected device:" + mConnectedDevices.get(i).getName());
						}
					}
					
					if (!mServiceCallbacks.isEmpty()) {
						int size = mServiceCallbacks.size();
						for (int i = 0; i < size; i++) {
							mServiceCallbacks.get(i).onBLEDeviceConnected(targetDevice,gatt);
						}
					}
					
					//启动获取信号强度定时器
					readDeviceRssi();
					
					// Discovery is requested only after listeners have been told of the connection
					// and RSSI polling has been scheduled.
					isDiscoveringService = gatt.discoverServices();
					LogUtil.w("Attempting to start service discovery:" + isDiscoveringService);
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					// 当前设备产生的主动断开不需要此回调
					
					// Connecting again only when the disconnect was not asked for.
					isConnectingDevice = mOptConnected;
					isDiscoveringService = false;
					// Example: after disconnect(), mOptConnected is false, so isConnectingDevice
					// becomes false and nothing else happens. After a link drop it is true, so
					// listeners hear onBLEDeviceDisConnected and connect reopens the device.
					if (mOptConnected) {
						if (!mServiceCallbacks.isEmpty()) {
							int size = mServiceCallbacks.size();
							for (int i = 0; i < size; i++) {
								mServiceCallbacks.get(i).onBLEDeviceDisConnected(targetDevice, gatt);
							}
						}
						LogUtil.w("Disconnected from GATT server. reconnect it, mOptConnected="+mOptConnected);
						// connect closes the dropped gatt through mBluetoothGatt before it opens a
						// new one.
						connect(targetDevice);
					}
				}else if(newState == BluetoothProfile.STATE_CONNECTING){
					isConnectingDevice = true;
					LogUtil.w("connecting to device");
				}
			}else {//连接失败，需要清除连接对象
				LogUtil.w("connect device error");
				isConnectingDevice = false;
				isDiscoveringService = false;
				
				if (gatt != null) {
					synchronized(Engine.getInstance()){
						Engine.getInstance().removeGattFromDeviceMap(gatt);
						mPendingWriteOperates.clear();
						gatt.disconnect();
						gatt.close();
						mBluetoothGatt = null;
					}
				}

				if (!mServiceCallbacks.isEmpty()) {
					int size = mServiceCallbacks.size();
					for (int i = 0; i < size; i++) {
						mServiceCallbacks.get(i).onBLEDeviceConnecError(targetDevice, true, true);
					}
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// The discovering flag is cleared on every outcome. Listeners get onBLEServiceFound
			// only when status is success and a service list exists; any other case gets
			// onNoBLEServiceFound.
			LocalDeviceEntity targetDevice = Engine.getInstance().getDeviceFromGatt(gatt);
			isDiscoveringService = false;
			LogUtil.i( "onServicesDiscovered success: " + (status == BluetoothGatt.GATT_SUCCESS));
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if(gatt.getServices() != null){
					if (!mServiceCallbacks.isEmpty()) {
						int size = mServiceCallbacks.size();
						for (int i = 0; i < size; i++) {
							mServiceCallbacks.get(i).onBLEServiceFound(targetDevice, gatt, gatt.getServices());
						}
					}
				}else{
					if (!mServiceCallbacks.isEmpty()) {
						int size = mServiceCallbacks.size();
						for (int i = 0; i < size; i++) {
							mServiceCallbacks.get(i).onNoBLEServiceFound();
						}
					}
				}

			} else {
				if (!mServiceCallbacks.isEmpty()) {
					int size = mServiceCallbacks.size();
					for (int i = 0; i < size; i++) {
						mServiceCallbacks.get(i).onNoBLEServiceFound();
					}
				}
			}
		}

		private void autoRunNext(){

		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			LogUtil.e("onCharacteristicChanged----------------");
			// Notifications go out both as a broadcast and through the mHandler-free callback
			// thread; no listener callback is made for them.
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// The rssi value is forwarded even when the read failed, with success telling
			// listeners whether to trust it.
			boolean success = status == BluetoothGatt.GATT_SUCCESS;
			
			
			LocalDeviceEntity targetDevice = Engine.getInstance().getDeviceFromGatt(gatt);
			if (!mServiceCallbacks.isEmpty()) {
				int size = mServiceCallbacks.size();
				for (int i = 0; i < size; i++) {
					mServiceCallbacks.get(i).onReadRemoteRssi(targetDevice, gatt, rssi, success);
				}
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
										  BluetoothGattCharacteristic characteristic,
										  int status) {
		}
		
		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		}
		
		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
		}
		
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
		}
		
	};

	/**
	 * Example: the value {0x0A, 0xFF} gives EXTRA_DATA "0AFF", because %02X formats a negative
	 * byte as unsigned, and "_16_DATA" gets the raw bytes. A null or empty value still sends the
	 * broadcast, but with no extras.
	 */
	public void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		final byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			
			// Following for string
			final StringBuilder stringBuilder = new StringBuilder();
			for(int i=0; i< data.length; i++) {
				stringBuilder.append(String.format("%02X", data[i]));
			}
			intent.putExtra(EXTRA_DATA, stringBuilder.toString());
			
			
			//Following for byte array
			intent.putExtra("_16_DATA", data);

		}
		sendBroadcast(intent);
	}
	
	/**
	 * 打印特征值的各项属性
	 * @param characteristic
	 */
	public static void printCharacteristicProperty(BluetoothGattCharacteristic characteristic){
		if(characteristic == null){
			LogUtil.e("checkCharacteristicProperty fail");
			return ;
		}
		int properties =  characteristic.getProperties();
		LogUtil.i("UUID\t\t\t\t          :" + characteristic.getUuid().toString());
		LogUtil.i("PROPERTY_BROADCAST         :" + ((properties & BluetoothGattCharacteristic.PROPERTY_BROADCAST) != 0));
		LogUtil.i("PROPERTY_EXTENDED_PROPS    :" + ((properties & BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS) != 0));
		LogUtil.i("PROPERTY_INDICATE          :" + ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0));
		LogUtil.i("PROPERTY_NOTIFY            :" + ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0));
		LogUtil.i("PROPERTY_READ              :" + ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0));
		LogUtil.i("PROPERTY_SIGNED_WRITE      :" + ((properties & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) != 0));
		LogUtil.i("PROPERTY_WRITE             :" + ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0));
		LogUtil.i("PROPERTY_WRITE_NO_RESPONSE :" + ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0));
	}

	/**
	 * Reconnects after pairing only if four things hold: no gatt is open, a connect is in
	 * progress, a target is set, and the bonded device has the target's address.
	 */
	private class BoundReceiver extends BroadcastReceiver {
		private LocalDeviceEntity mTargetDevice;
		
		public void setTargetDevice(LocalDeviceEntity targetDevice){
			this.mTargetDevice  = targetDevice;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			intent.getExtras().keySet().toArray();

			// 绑定状态
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// The current bond state is read from the device object carried in the intent.
				int state = device.getBondState();
				switch (state) {
				case BluetoothDevice.BOND_NONE:
					LogUtil.d("取消配对");
					break;
				case BluetoothDevice.BOND_BONDING:
					LogUtil.d( "正在配对......");
					break;
				case BluetoothDevice.BOND_BONDED:
					boolean needReConn = false;
					if(mBluetoothGatt == null && isConnectingDevice && mTargetDevice != null && device != null && mTargetDevice.getAddress().equals(device.getAddress())){//配对完成，开始连接
						needReConn = true;
					}
					LogUtil.i("完成配对 needReConn:" + needReConn);
					if(needReConn){
						// connect sets mOptConnected again and stores the new gatt and its
						// mapping.
						connect(mTargetDevice);
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
