/*
 * Delivers a one-shot timeout callback on a background thread that each detector starts for
 * itself. The constructor starts a HandlerThread whose name carries a random suffix and binds a
 * Handler to its looper, with this object as the callback. Registering a listener cancels any
 * pending timeout message and schedules a new one getDelayTime() milliseconds ahead, so
 * registering again restarts the countdown. When the message arrives, handleMessage calls
 * whichever listener is stored at that moment. Unregistering cancels the pending message, and
 * release quits the looper.
 */
package com.lanbenix.gravity.Ble;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class TimeOutDetector implements Handler.Callback {

    private static final int MSG_TIME_OUT = 1003;
    private ITimeOutListener mITimeOutListener;


    /**
     * Runs on the detector's own thread, not the caller's. The listener is read at delivery time,
     * so if it is replaced after scheduling, the newer one is called.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (mITimeOutListener != null) {
            mITimeOutListener.onTimeOut();
        }
        return true;
    }

    public interface ITimeOutListener {
        void onTimeOut();
    }

    private Handler taskHandler;
    private Looper taskLooper;

    /**
     * The default is 30 seconds, applied when the no-argument constructor is used.
     */
    long delay = 30;
    TimeUnit unit = TimeUnit.SECONDS;

    /**
     * Converts to milliseconds in the given unit. For example, 30 SECONDS gives 30000, and 5
     * MINUTES gives 300000.
     */
    public long getDelayTime() {
        if (unit == TimeUnit.SECONDS) {
            return delay * 1000L;
        } else if (unit == TimeUnit.MILLISECONDS) {
            return delay;
        }
        // Any other unit goes through TimeUnit.toMillis, which saturates at Long.MAX_VALUE instead
        // of wrapping.
        return unit.toMillis(delay);
    }

    public TimeOutDetector() {
        String threadName = "TimeOutThread";
        HandlerThread bluetoothOperateThread = new HandlerThread(threadName + ":" + UUID.randomUUID().toString());
        bluetoothOperateThread.start();
        taskLooper = bluetoothOperateThread.getLooper();
        this.taskHandler = new Handler(taskLooper, this);
    }

    public TimeOutDetector(long delay, TimeUnit unit) {
        // this() runs first, so the thread is started before delay and unit are set; they matter
        // only once a listener is registered.
        this();
        this.delay = delay;
        this.unit = unit;
    }

    public void registerTimeOutListener(ITimeOutListener listener) {
        this.mITimeOutListener = listener;
        // Removing first keeps at most one timeout pending at a time.
        taskHandler.removeMessages(MSG_TIME_OUT);
        taskHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, getDelayTime());
    }

    public void registerTimeOutListener(long delay, TimeUnit unit, ITimeOutListener listener) {
        this.mITimeOutListener = listener;
        // The new delay and unit are stored, so a later call to the one-argument register reuses
        // them.
        this.delay = delay;
        this.unit = unit;
        taskHandler.removeMessages(MSG_TIME_OUT);
        taskHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, getDelayTime());
    }

    public void unregisterTimeOutListener(ITimeOutListener listener) {
        // The stored listener is cleared whatever the argument is, and any pending timeout is
        // cancelled.
        this.mITimeOutListener = null;
        taskHandler.removeMessages(MSG_TIME_OUT);
    }

    /**
     * Ends the detector's thread; a released detector times out no more.
     */
    public void release() {
        taskLooper.quit();
    }

}
