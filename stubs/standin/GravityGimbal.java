// Stand-in: the Gravity gimbal "ACME_1" in place of a real one. It speaks the Gravity frames of
// GravityActivity, keeps its state from what it is told and answers from that
// state, the firmware update included (boot loader, image check and install).
package standin;

import java.security.MessageDigest;
import java.util.Arrays;

public class GravityGimbal extends BleGimbal {
    private static final int[] POLLS = {0x15, 0x1C, 0x27, 0x20, 0x72};
    /** The commands of the application; others are not answered. */
    private static final int[] ANSWERED = {0x15, 0x1C, 0x27, 0x20, 0x72, 0x64, 0x6E, 0x34, 0x28, 0x21, 0x1D,
            0x32, 0x1F, 0x33, 0x01};
    private int version;
    private int preset, mode, motor = 2, calibration, calibrationPolls, gyroCalibrations;
    private int temperature = 36, zero = 512, rollAngle, axisTested = -1, autoTunes, resets;
    private int[] gravity = {12, 7, 30};
    private final int[][] presets = new int[3][15];
    private final int[] remote = new int[12];
    private boolean bootLoader, synced, started, checked;
    private byte[] image = new byte[0];
    private int received;

    /** A gimbal running firmware version x100 (102 is 1.02). */
    public GravityGimbal(int version) {
        super("ACME_1", "00:11:22:AA:BB:01");
        this.version = version;
        factoryDefaults();
    }

    /** An update image: the MD5 of the body, then the body, which starts with the version x100, low first. */
    public static byte[] image(int version, int bodyLength) throws Exception {
        byte[] body = new byte[bodyLength];
        for (int i = 2; i < bodyLength; i++) body[i] = (byte) (i * 31 + 7);
        body[0] = (byte) version;
        body[1] = (byte) (version >> 8);
        byte[] image = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(body), 16 + bodyLength);
        System.arraycopy(body, 0, image, 16, bodyLength);
        return image;
    }

    public synchronized int version() { return version; }
    public synchronized int preset() { return preset; }
    public synchronized int mode() { return mode; }
    public synchronized int motor() { return motor; }
    public synchronized int[] presetValues(int preset) { return presets[preset].clone(); }
    public synchronized int[] remoteValues() { return remote.clone(); }
    public synchronized int rollAngle() { return rollAngle; }
    public synchronized int axisTested() { return axisTested; }
    public synchronized int autoTunes() { return autoTunes; }
    public synchronized int resets() { return resets; }
    public synchronized int gyroCalibrations() { return gyroCalibrations; }
    public synchronized void setTemperature(int celsius) { temperature = celsius; }
    public synchronized void setZero(int zero) { this.zero = zero; }
    public synchronized void setCentreOfGravity(int roll, int pitch, int yaw) { gravity = new int[]{roll, pitch, yaw}; }

    private void factoryDefaults() {
        for (int p = 0; p < 3; p++) {
            for (int j = 0; j < 15; j++) presets[p][j] = j < 12 ? 30 + 10 * p + j : 5 + p + j - 12;
        }
        int[] remoteDefaults = {0, 0, 0, 50, 50, 50, 90, 90, 90, 90, 90, 90};
        System.arraycopy(remoteDefaults, 0, remote, 0, 12);
        preset = 0;
        mode = 0;
        rollAngle = 0;
    }

    @Override
    protected synchronized void onFrame(byte[] frame) {
        int cmd = frame[4] & 0xFF;
        int length = (frame[5] & 0xFF) | (frame[6] & 0xFF) << 8;
        byte[] p = Arrays.copyOfRange(frame, 8, 8 + length);
        boolean ok = frame[7] == check(p, 0, length)
                && Arrays.equals(Arrays.copyOfRange(frame, 8 + length, 13 + length), TAIL);
        try {
            if (bootLoader) {
                bootLoader(cmd, p, ok);
            } else if (in(cmd, ANSWERED)) {
                if (ok) application(cmd, p); else set(false);
            }
        } catch (ArrayIndexOutOfBoundsException shortPayload) {
            reply(bootLoader ? 0x33 : 0x0A, new byte[]{1});
        }
    }

    private void application(int cmd, byte[] p) {
        switch (cmd) {
            case 0x15:
                reply(0x15, status());
                break;
            case 0x1C:
                byte[] params = new byte[58];
                params[0] = (byte) preset;
                for (int k = 0; k < 3; k++) {
                    for (int j = 0; j < 15; j++) params[1 + 19 * k + j] = (byte) presets[k][j];
                }
                reply(0x1C, params);
                break;
            case 0x27:
                reply(0x27, new byte[]{(byte) rollAngle});
                break;
            case 0x20:
                byte[] values = new byte[16];
                for (int j = 0; j < 12; j++) values[j] = (byte) remote[j];
                reply(0x20, values);
                break;
            case 0x72:
                reply(0x37, new byte[]{(byte) zero, (byte) (zero >> 8), 0, 0});
                break;
            case 0x64:
                if (motor != 0 || p.length != 0) {
                    set(false);
                } else {
                    calibration = 2;
                    calibrationPolls = 0;
                }
                break;
            case 0x6E:
                if (p.length != 1 || (p[0] != 0 && p[0] != 2 && p[0] != 4)) {
                    set(false);
                    break;
                }
                if (p[0] == 4) autoTunes++;
                motor = p[0] == 0 ? 0 : 2;
                set(true);
                break;
            case 0x34:
                factoryDefaults();
                resets++;
                set(true);
                break;
            case 0x28:
                rollAngle = p[0];
                set(true);
                break;
            case 0x21:
                for (int j = 0; j < 12; j++) remote[j] = p[j] & 0xFF;
                set(true);
                break;
            case 0x1D:
                if (p.length != 20 || p[0] < 0 || p[0] > 2) {
                    set(false);
                    break;
                }
                for (int j = 0; j < 15; j++) presets[p[0]][j] = p[1 + j] & 0xFF;
                set(true);
                break;
            case 0x32:
                if (p.length == 0) {
                    reply(0x32, new byte[]{1});
                } else {
                    if (p[0] >= 0 && p[0] <= 2) mode = p[0];
                    set(mode == p[0]);
                }
                break;
            case 0x1F:
                if (p[0] >= 0 && p[0] <= 2) preset = p[0];
                set(preset == p[0]);
                break;
            case 0x33:
                axisTested = p[0];
                set(true);
                break;
            case 0x01:
                bootLoader = true;
                synced = started = checked = false;
                reply(0x33, new byte[]{0});
                break;
        }
        // the gyro calibration runs for two polls, then reports its result
        if (in(cmd, POLLS) && calibration != 0 && ++calibrationPolls == 2) {
            calibration = 0;
            gyroCalibrations++;
            byte[] result = new byte[44];
            result[0] = (byte) gyroCalibrations;
            result[1] = (byte) temperature;
            reply(0x18, result);
        }
    }

    private byte[] status() {
        byte[] s = new byte[20];
        s[0] = (byte) version;
        s[1] = (byte) (version >> 8);
        s[2] = (byte) preset;
        s[3] = (byte) (calibration << 2 | motor << 6);
        s[4] = (byte) (mode << 2);
        s[7] = (byte) temperature;
        for (int a = 0; a < 3; a++) {
            s[8 + 2 * a] = (byte) gravity[a];
            s[9 + 2 * a] = (byte) (gravity[a] >> 8);
        }
        return s;
    }

    private void bootLoader(int cmd, byte[] p, boolean ok) {
        boolean done = ok;
        switch (cmd) {
            case 0x32:
                reply(0x32, new byte[]{2});
                return;
            case 0x34:
                synced = ok;
                break;
            case 0x35:
                started = done = ok && synced;
                image = new byte[0];
                received = 0;
                break;
            case 0x36:
                int at = le(p, 0, 4), n = le(p, 4, 2);
                done = ok && started && n == p.length - 6;
                if (done) {
                    if (image.length < at + n) image = Arrays.copyOf(image, at + n);
                    System.arraycopy(p, 6, image, at, n);
                    received = Math.max(received, at + n);
                }
                break;
            case 0x37:
                checked = done = ok && started && le(p, 16, 4) == received && Arrays.equals(
                        Arrays.copyOf(p, 16), md5(Arrays.copyOf(image, received)));
                break;
            case 0x38:
                done = ok && checked && received >= 2;
                if (done) {
                    version = (image[0] & 0xFF) | (image[1] & 0xFF) << 8;
                    bootLoader = false;
                }
                break;
            default:
                done = false;
        }
        reply(0x33, new byte[]{(byte) (done ? 0 : 1)});
    }

    private void set(boolean done) {
        reply(0x0A, new byte[]{(byte) (done ? 0 : 1)});
    }

    private static boolean in(int value, int[] values) {
        for (int v : values) {
            if (v == value) return true;
        }
        return false;
    }

    private static int le(byte[] b, int at, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) v = v << 8 | (b[at + i] & 0xFF);
        return v;
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
