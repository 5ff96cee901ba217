// Stand-in: the shared base of the gimbal stand-ins (GravityGimbal "ACME_1", and the Gravity II
// gimbal "LANBENIX_1"): a BLE device built on Robolectric's Bluetooth shadows, in place of a real
// gimbal. It answers LE scans, accepts connectGatt, offers service FFE0 with characteristic FFE1
// (write and notify), reassembles the frames the app writes and notifies replies in pieces of at
// most 20 bytes. Subclasses say what each frame means.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public abstract class BleGimbal {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final byte[] HEAD = {0x47, 0x54, 0x69, 0x65};
    static final byte[] TAIL = {0x42, 0x79, 0x45, 0x6E, 0x64};
    /**
     * Advertising interval, and the air time of a reply: several steps of Host.run (each with a
     * real pause), so a reply never arrives before the thread that wrote the request has run its
     * next lines, as on a phone.
     */
    static final long ADVERTISE_MS = 100, REPLY_MS = 50;

    protected final String name;
    protected final String address;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<byte[]> frames = new ArrayList<>();
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;
    private volatile boolean inRange, connected, notifying;
    private int rssi = -50;
    private ByteArrayOutputStream pending;
    private int need;

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (!inRange) return;
            if (!linked()) {
                ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
                // a copy: a callback may stop the scan while it is told
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(adapter.getLeScanCallbacks())) {
                    callback.onLeScan(device, rssi, new byte[0]);
                }
            }
            main.postDelayed(this, ADVERTISE_MS);
        }
    };

    protected BleGimbal(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** The device answers LE scans and accepts connections. */
    public void putInRange() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::onNewGatt);
        inRange = true;
        main.removeCallbacks(advertise);
        main.post(advertise);
    }

    /** No more advertisements; a link in use drops. */
    public void outOfRange() {
        inRange = false;
        main.removeCallbacks(advertise);
        drop();
    }

    /** The link drops: the app's callback gets STATE_DISCONNECTED. */
    public void drop() {
        if (linked()) gatt.disconnect();
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
        if (gatt != null) ((ShadowBluetoothGatt) Shadow.extract(gatt)).setRssi(rssi);
    }

    /** True once the app enabled notifications on FFE1 and wrote its CCC descriptor. */
    public boolean notificationsOn() {
        return notifying;
    }

    /** Every complete frame the app wrote, in order. */
    public synchronized List<byte[]> frames() {
        return new ArrayList<>(frames);
    }

    /** How many frames of cmd the app wrote. */
    public synchronized int count(int cmd) {
        int n = 0;
        for (byte[] frame : frames) {
            if ((frame[4] & 0xFF) == cmd) n++;
        }
        return n;
    }

    /** The last frame of cmd the app wrote, or null. */
    public synchronized byte[] last(int cmd) {
        byte[] found = null;
        for (byte[] frame : frames) {
            if ((frame[4] & 0xFF) == cmd) found = frame;
        }
        return found;
    }

    /** Called with each complete frame the app wrote. */
    protected abstract void onFrame(byte[] frame);

    /** Sends GTie, cmd, length (low first), check byte, payload, ByEnd as notifications. */
    protected void reply(int cmd, byte[] payload) {
        byte[] frame = new byte[13 + payload.length];
        System.arraycopy(HEAD, 0, frame, 0, 4);
        frame[4] = (byte) cmd;
        frame[5] = (byte) payload.length;
        frame[6] = (byte) (payload.length >> 8);
        frame[7] = check(payload, 0, payload.length);
        System.arraycopy(payload, 0, frame, 8, payload.length);
        System.arraycopy(TAIL, 0, frame, 8 + payload.length, 5);
        final List<byte[]> pieces = new ArrayList<>();
        for (int i = 0; i < frame.length; i += 20) {
            pieces.add(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
        }
        main.postDelayed(() -> {
            for (byte[] piece : pieces) {
                if (!linked() || !notifying) return;
                characteristic.setValue(piece);
                app.onCharacteristicChanged(gatt, characteristic);
            }
        }, REPLY_MS);
    }

    /** The inverted sum of the bytes. */
    protected static byte check(byte[] data, int start, int length) {
        byte sum = 0;
        for (int i = start; i < start + length; i++) sum += data[i];
        return (byte) ~sum;
    }

    private void onNewGatt(final BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        gatt = newGatt;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(app));
        shadow.setRssi(rssi);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        synchronized (this) {
            pending = null;
        }
        // reported once connectGatt has returned, as a real link comes up later
        main.post(() -> {
            if (inRange && gatt == newGatt) newGatt.connect();
        });
    }

    /** True while the app holds an open, connected link to the device. */
    public boolean linked() {
        return gatt != null && connected && !((ShadowBluetoothGatt) Shadow.extract(gatt)).isClosed();
    }

    /** Reassembles the pieces: GTie starts a frame, which is complete at 13 + length bytes. */
    private synchronized void take(byte[] piece) {
        if (pending == null) {
            if (piece.length < 7 || piece[0] != HEAD[0] || piece[1] != HEAD[1] || piece[2] != HEAD[2]
                    || piece[3] != HEAD[3]) {
                return;
            }
            pending = new ByteArrayOutputStream();
            need = 13 + ((piece[5] & 0xFF) | (piece[6] & 0xFF) << 8);
        }
        pending.write(piece, 0, Math.min(piece.length, need - pending.size()));
        if (pending.size() == need) {
            byte[] frame = pending.toByteArray();
            pending = null;
            frames.add(frame);
            onFrame(frame);
        }
    }

    /** The app's callback, with the gimbal's side of each write and descriptor write. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Link(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            if (!connected) notifying = false;
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (linked() && c.getUuid().equals(CHARACTERISTIC)) take(c.getValue().clone());
            to.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getUuid().equals(CCC) && d.getCharacteristic().getUuid().equals(CHARACTERISTIC)) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            to.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            to.onReadRemoteRssi(g, rssi, status);
        }
    }
}
