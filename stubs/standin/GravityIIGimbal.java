// Stand-in: the Gravity II gimbal "LANBENIX_1" on BleGimbal, in place of a real one. It keeps the
// state the app's frames set (motor, mode, calibration, motor parameters, points, run time,
// joystick values) and answers the requests from it: 27 status (motor, mode, calibration), 26 the
// 15 motor parameters last written, 5 the zero value; motor, mode and calibration commands are
// answered with the new status.
package standin;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GravityIIGimbal extends BleGimbal {
    /** Modes as the app numbers them, for commands 7 to 10. */
    private static final int[] MODES = {0, 2, 1, 3};
    static final long CALIBRATION_MS = 1000;

    public int motor, mode;
    /** The zero value a zero calibration reports. */
    public int zero = 512;
    public int[] params = {50, 50, 50, 40, 40, 40, 30, 30, 30, 5, 5, 5, 20, 20, 20};
    public final List<Integer> points = new ArrayList<>();
    public int runTime, upDown, leftRight;
    public boolean running;
    private long calibratedAt;

    public GravityIIGimbal() {
        this("LANBENIX_1", "00:11:22:33:44:66");
    }

    public GravityIIGimbal(String name, String address) {
        super(name, address);
    }

    public boolean calibrating() {
        return SystemClock.uptimeMillis() < calibratedAt;
    }

    @Override
    protected void onFrame(byte[] frame) {
        int cmd = frame[4] & 0xFF;
        byte[] p = Arrays.copyOfRange(frame, 8, frame.length - 5);
        switch (cmd) {
            case 1: // auto-tune
            case 6: // gyro calibration
                calibratedAt = SystemClock.uptimeMillis() + CALIBRATION_MS;
                status();
                break;
            case 3:
            case 4:
                motor = cmd == 3 ? 1 : 0;
                status();
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                mode = MODES[cmd - 7];
                status();
                break;
            case 5:
                reply(5, new byte[]{(byte) zero, (byte) (zero >> 8)});
                break;
            case 13:
                for (int i = 0; i < params.length; i++) params[i] = p[i] & 0xFF;
                break;
            case 14:
                points.add(p[0] & 0xFF);
                break;
            case 15: // back to point p[0]: it stays the last one
                while (points.size() > (p[0] & 0xFF) + 1) points.remove(points.size() - 1);
                break;
            case 16:
                running = true;
                break;
            case 17:
                points.clear();
                runTime = 0;
                running = false;
                break;
            case 18:
                runTime = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
                break;
            case 19:
                upDown = (short) ((p[0] & 0xFF) | (p[1] & 0xFF) << 8);
                leftRight = (short) ((p[2] & 0xFF) | (p[3] & 0xFF) << 8);
                break;
            case 26:
                byte[] values = new byte[params.length];
                for (int i = 0; i < params.length; i++) values[i] = (byte) params[i];
                reply(26, values);
                break;
            case 27:
                status();
                break;
            default:
                break;
        }
    }

    private void status() {
        reply(27, new byte[]{(byte) motor, (byte) mode, (byte) (calibrating() ? 1 : 0)});
    }
}
