/*
 * Runs a screen that controls a Bluetooth LE device. It binds BluetoothLeGIService, scans for a
 * device whose name carries a fixed prefix, connects, and uses the ffe1 characteristic under
 * service ffe0 as the one channel for all writes and notifications. Commands come from a
 * one-second poll whose query is chosen by id and from GICmd events. They are frames with a fixed
 * header, command byte, little-endian length, checksum, payload and fixed trailer, mostly built by
 * patching the shared cmdFrame13 and cmdFrame14 templates. Replies arrive as broadcasts, are
 * reassembled in receiveData and passed on as EventBus events and stored preferences. A firmware
 * update checks a server version, downloads a file, then steps the device through a reply-driven
 * sequence tracked in currentCmd, streaming the file in 1024-byte chunks.
 */
package com.lanbenix.gravity.module.gravity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbenix.gravity.Ble.LogUtil;
import com.lanbenix.gravity.R;
import com.lanbenix.gravity.constant.C;
import com.lanbenix.gravity.events.GICmd;
import com.lanbenix.gravity.events.GIJZReceive;
import com.lanbenix.gravity.events.Leftevents;
import com.lanbenix.gravity.events.Rightevents;
import com.lanbenix.gravity.module.gravitygi.BluetoothLeGIService;
import com.lanbenix.gravity.util.TTSpHelper;
import com.lanbenix.gravity.util.ToastUtil;
import com.lanbenix.gravity.util.UIHelper;
import com.lanbenix.gravity.widget.FileUtils;
import com.lanbenix.gravity.widget.HelpActivity;
import com.lanbenix.gravity.widget.Updatedialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends the base class of the same simple name in the parent package; mContext, getViewById and
 * the overridden hooks come from there.
 */
public class GravityActivity extends com.lanbenix.gravity.GravityActivity{
    @Override
    public int getLayoutView() {
        return R.layout.activity_gravity;
    }
    private LinearLayout ll_back;
    private FrameLayout mainII;
    private FragmentManager fragmentManager;

    private static final String TAG = GravityActivity.class.getSimpleName();
    private FragmentTransaction fragmentTransaction;
    private final int REQUEST_ENABLE_BT = 1;
    private boolean mConnected = false;
    private ImageView iv_RSSI;
    private TextView tv_temp;
    BluetoothAdapter mBluetoothAdapter;
    private boolean mgatt=false;
    /**
     * Selects what the one-second poll does: mRunnable_JDSend sends it as the handler message
     * code. Codes 0–4 send a query and reschedule the runnable; any other code stops the poll
     * until something posts the runnable again.
     */
    private int id = 0;
    private static final long DURING_TIME = 2000;
    /**
     * Size of each raw data write in the firmware stream; a 1024-byte chunk goes out as 51 writes
     * of 20 bytes plus a 4-byte remainder.
     */
    private static final int LENGTH = 20;
    /**
     * Static, so it is shared by every instance of this activity; set when the service binds and
     * cleared in onDestroy or when the binding drops.
     */
    private static BluetoothLeGIService mBluetoothLeService;
    private String mDeviceAddress;
    /**
     * Reassembly buffer for replies longer than one notification; a finished frame occupies
     * mdata[0] through mdata[payload + 12].
     */
    byte[] mdata = new byte[256];
    /**
     * 0 while waiting for a packet that starts a frame, 1 while appending continuation packets
     * into mdata.
     */
    byte mFrameStatus = 0;
    /**
     * Payload length taken from byte 5 of the first packet; the frame is complete when mFrameLen
     * reaches it plus 13 (four header bytes, command, two length bytes, checksum, five trailer
     * bytes).
     */
    byte mFrameLenMax = 0;
    int mFrameLen = 0;
    /**
     * Taken from byte 10 of the last 0x15 status reply when it is 0, 1 or 2, and placed in byte 8
     * of the HQDJCS_W frame.
     */
    private byte yhcs_id;//用户参数ID
    /**
     * When true, a 0x0A success reply raises a toast; the update steps set it false so their acks
     * stay silent, and updateFailed or a finished update sets it true again.
     */
    boolean bShowtoast = true;//不显示
    /**
     * Zero-payload frame template: header in 0–3, command in 4, length in 5–6, checksum in 7,
     * trailer in 8–12. Callers overwrite 4–7 before each write, and the longer frames copy their
     * header from 0–3 and their trailer from 8–12, so those bytes must stay as they are.
     */
    byte[] cmdFrame13 = {0x47, 0x54, 0x69, 0x65, 0x00, 0x00, 0x00, 0x00, 0x42, 0x79, 0x45, 0x6E, 0x64};//基础指令0x0D
    /**
     * One-payload-byte template: payload at 8 and trailer at 9–13, so its users always set byte 5
     * to 1.
     */
    byte[] cmdFrame14 = {0x47, 0x54, 0x69, 0x65, 0x00, 0x00, 0x00, 0x00, 0x00, 0x42, 0x79, 0x45, 0x6E, 0x64};
    /**
     * Written once in displayGattServices, right after notifications are enabled on the
     * characteristic.
     */
    byte[] test = {0x47, 0x54, 0x69, 0x65, 0x00, 0x00, 0x00, 0x00, 0x00, 0x42, 0x79, 0x45, 0x6E, 0x64};//获取状态 0x15
    /**
     * Reusable 20-byte write buffer; doUpdate2 and md5 overwrite all 20 bytes before each write,
     * so only its length matters.
     */
    byte[] chunkBuffer20 = {0x47, 0x54, 0x69, 0x65,0x36, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,0x00, 0x00};//升级数据0x36
    byte[] headerBuffer16 = {0x47, 0x54, 0x69, 0x65,0x36, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};//升级数据0x36 第一帧协议
    /**
     * Header frame sent before each data chunk: command 0x36, length chunk + 6 in 5–6, checksum in
     * 7, chunk offset counted from file byte 16 in 8–11 and chunk length in 12–13, all
     * little-endian. It has no trailer; the trailer follows the chunk data.
     */
    byte[] updateHeaderFrame = {0x47, 0x54, 0x69, 0x65, 0x36, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};//升级数据0x36
    /**
     * Device firmware version from the 0x15 reply, kept in hundredths: 150 is compared as 1.5
     * against the server version.
     */
    int gcuversion;//GCU版本号
    /**
     * Four characters cut from the server response; used as the float to compare and inside the
     * firmware file name and download path.
     */
    String version_fuwuqi_s="";
    Updatedialog mMyDialog2;
    /**
     * Whole file length, including the first 16 bytes that are sent separately by md5().
     */
    private int filealllength;
    /**
     * File position of the chunk being sent; starts at 16, so the first 16 file bytes never go
     * through the data stream.
     */
    private int offset;
    private File targetFile;
    private int testCount = 0;
    TextView progesstv;
    Updatedialog mMyDialog3;
    /**
     * Update step that is waiting for a reply; the 0x32 and 0x33 reply handlers in receiveData
     * branch on it to choose the next command.
     */
    private int currentCmd;//当前指令
    /**
     * Set once the final short chunk has gone out; it also switches getUpdateData to returning the
     * first 16 file bytes.
     */
    private boolean updatedataover=false;//升级数据是否全部发送完
    /**
     * Start of the next chunk to read; getUpdateData copies it into offset and doUpdate2 adds each
     * chunk's length to it.
     */
    private int resendlength;
    /**
     * Bytes of the current chunk already written; reset to 0 for every chunk.
     */
    private int sendlength;
    /**
     * True from the restart step until success or failure; in the shown code it only gates the log
     * in poll message 8.
     */
    private boolean updateing = false;
    /**
     * Opened lazily by getUpdateData and kept across chunks so the file position carries over
     * between reads; closed on success, failure and destroy, each close inside a catch that also
     * swallows a null file.
     */
    private RandomAccessFile randomAccessFile;
    private Handler mHandler_scan = new Handler();//扫描
    private Handler mHandler_rssi = new Handler();//RSSI
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it runs
     * on the main looper; messages sent from the version and download threads therefore show their
     * dialogs and toasts on the main thread.
     */
    private Handler mHandlerJDSend = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 0–4 reschedule the runnable before anything else, so the poll keeps ticking
            // every second even while disconnected; only the write waits for a connection, a found
            // characteristic and mgatt.
            if (msg.what == 0) {
                mHandlerJDSend.postDelayed(mRunnable_JDSend, 1000);
                if (mConnected == true && target_chara != null && mgatt) {
                    LogUtil.e("发送间隔协议");
                    // Status query; its 0x15 reply refreshes the version, user id, drive mode and
                    // temperature in receiveData.
                    cmdFrame13[4] = (byte) 0x15;
                    cmdFrame13[5] = (byte) 0x00;
                    cmdFrame13[6] = (byte) 0x00;
                    cmdFrame13[7] = (byte) 0xFF;
                    target_chara.setValue(cmdFrame13);
                    mBluetoothLeService.writeCharacteristic(target_chara);
                }
            }
            if (msg.what == 1) {
                mHandlerJDSend.postDelayed(mRunnable_JDSend, 1000);
                if (mConnected == true && target_chara != null && mgatt) {
                    Log.e(TAG, "发送电机协议");
                    // Query whose 0x1C reply is stored by savaBaseData.
                    cmdFrame13[4] = (byte) 0x1C;
                    cmdFrame13[5] = (byte) 0x00;
                    cmdFrame13[6] = (byte) 0x00;
                    cmdFrame13[7] = (byte) 0xFF;
                    target_chara.setValue(cmdFrame13);
                    mBluetoothLeService.writeCharacteristic(target_chara);
                }
            }
            if (msg.what == 2) {
                mHandlerJDSend.postDelayed(mRunnable_JDSend, 1000);
                if (mConnected == true && target_chara != null && mgatt) {
                    Log.e(TAG, "发送横滚轴角度补偿协议");
                    cmdFrame13[4] = (byte) 0x27;
                    cmdFrame13[5] = (byte) 0x00;
                    cmdFrame13[6] = (byte) 0x00;
                    cmdFrame13[7] = (byte) 0xFF;
                    target_chara.setValue(cmdFrame13);
                    mBluetoothLeService.writeCharacteristic(target_chara);
                    // Switching id to 1 makes the angle query go out once; from the next tick the
                    // poll repeats the 0x1C query.
                    id=1;
                }
            }
            if (msg.what == 3) {
                mHandlerJDSend.postDelayed(mRunnable_JDSend, 1000);
                if (mConnected == true && target_chara != null && mgatt) {
                    Log.e(TAG, "发送遥控器协议");
                    // Query whose 0x20 reply is posted as GIJZReceive code 4.
                    cmdFrame13[4] = (byte) 0x20;
                    cmdFrame13[5] = (byte) 0x00;
                    cmdFrame13[6] = (byte) 0x00;
                    cmdFrame13[7] = (byte) 0xFF;
                    target_chara.setValue(cmdFrame13);
                    mBluetoothLeService.writeCharacteristic(target_chara);
                }
            }
            if (msg.what == 4) {
                mHandlerJDSend.postDelayed(mRunnable_JDSend, 1000);
                if (mConnected == true && target_chara != null && mgatt) {
                    Log.e(TAG, "发送零位校准协议");
                    cmdFrame13[4] = (byte) 0x72;
                    cmdFrame13[5] = (byte) 0x00;
                    cmdFrame13[6] = (byte) 0x00;
                    cmdFrame13[7] = (byte) 0xFF;
                    target_chara.setValue(cmdFrame13);
                    mBluetoothLeService.writeCharacteristic(target_chara);
                }
            }

            if (msg.what == 5) {
               // Integer percent: for a 2516-byte file the divisor is 25, so offset 1040 shows 41.
               progesstv.setText(offset/(filealllength/100)+"");
            }
            // Confirming opens a second non-cancelable dialog, sets id to 8 and downloads the file
            // named from version_fuwuqi_s; cancelling only closes the dialog and the poll keeps
            // running.
            if (msg.what == 6) {//版本不相同
                View view2 = getLayoutInflater().inflate(R.layout.updatedialog_layout, null);
                final Updatedialog mMyDialog = new Updatedialog(mContext, 0, 0, view2, R.style.DialogTheme);
                mMyDialog.setCancelable(false);
                mMyDialog.show();
                TextView tv_cancel = view2.findViewById(R.id.cancel);
                TextView tv_confirm = view2.findViewById(R.id.confirm);
                tv_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMyDialog.dismiss();
                        View view = getLayoutInflater().inflate(R.layout.updatedialog_layout2, null);
                        mMyDialog2 = new Updatedialog(mContext, 0, 0, view, R.style.DialogTheme);
                        mMyDialog2.setCancelable(false);
                        mMyDialog2.show();
                        // Code 8 does not reschedule the runnable, so the one-second queries stop
                        // and do not mix with the update frames.
                        id=8;
                        LogUtil.d("服务器固件地址=" + String.format("http://acme.example//wp-content/APK/Gravity/update/TG50_GCU_V%s.bin", version_fuwuqi_s));
                        downLoad(String.format("http://acme.example//wp-content/APK/Gravity/update/TG50_GCU_V%s.bin", version_fuwuqi_s));
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMyDialog.dismiss();
                    }
                });
            }
            // Shown when the server version is not higher than the device's.
            if (msg.what == 7) {//版本相同
                View view4 = getLayoutInflater().inflate(R.layout.updatedialog_layout4, null);
                TextView tip=view4.findViewById(R.id.tip);
                tip.setText(getString(R.string.update));
                TextView tv_confirm4 = view4.findViewById(R.id.confirm);
                final Updatedialog mMyDialog4 = new Updatedialog(mContext, 0, 0, view4, R.style.DialogTheme);
                mMyDialog4.setCancelable(false);
                mMyDialog4.show();
                tv_confirm4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMyDialog4.dismiss();
                    }
                });
            }

            // Never reposts the runnable, which is what keeps the poll stopped while an update
            // runs.
            if (msg.what == 8) {
                if(updateing){
                    LogUtil.e("发送空协议--");
                }

            }
            if (msg.what == 9) {//update failed: close its dialogs, say so, poll again
                if (mMyDialog2 != null) mMyDialog2.dismiss();
                if (mMyDialog3 != null) mMyDialog3.dismiss();
                ToastUtil.showToast(mContext, R.drawable.error, getString(R.string.Updatefailed));
                id=0;
                // Removing first makes sure only one runnable is pending, since one may still be
                // queued from before the poll stopped.
                mHandlerJDSend.removeCallbacks(mRunnable_JDSend);
                mHandlerJDSend.postDelayed(mRunnable_JDSend, 1000);
            }
            if (msg.what == 10) {//version check failed
                ToastUtil.showToast(mContext, R.drawable.error, getString(R.string.Versioncheckfailed));
            }
        }
    };

    @Override
    public void initView() {
        ll_back = findViewById(R.id.ll_back);
        iv_RSSI = getViewById(R.id.iv_RSSI);
        tv_temp = getViewById(R.id.tv_temp);
    }

    @Override
    public void setEvent() {
        ll_back.setOnClickListener(this);
    }

    /**
     * Has the public void(View) shape that an XML onClick attribute requires.
     */
    public void go2Help(View view) {
        UIHelper.startActivity(mContext, HelpActivity.class);
    }

    @Override
    public void doEventAction(int viewId) {
        if (viewId == R.id.ll_back) {
            onBackPressed();
        }
    }

    // 屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every hardware back press is consumed, so the screen is left only through ll_back or a
        // refused Bluetooth request, both of which call onBackPressed directly.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("按下返回");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public byte getYhcs_id() {
        return yhcs_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so GICmd events reach this activity for
        // its whole life, not only while it is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The three repeating runnables are removed first so none fires again after the service is
        // closed below.
        mHandlerJDSend.removeCallbacks(mRunnable_JDSend);
        mHandler_rssi.removeCallbacks(mRunnable_rssi);
        mHandler_scan.removeCallbacks(mRunnable_scan);
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        Log.i("SCAN", "退出扫描");
        EventBus.getDefault().unregister(this);
        // Removes every sticky event, including the Leftevents and Rightevents posted from status
        // replies.
        EventBus.getDefault().removeAllStickyEvents();
        unbindService(mServiceConnection);
        unregisterReceiver(mGattUpdateReceiver);
        try{
            randomAccessFile.close();
        }catch(Exception e){}
        // Both statics are cleared only when a characteristic had been found; the toast then
        // reports the link going down.
        if (mBluetoothLeService != null && target_chara != null) {
            mBluetoothLeService.close();
            mBluetoothLeService = null;
            target_chara = null;
            ToastUtil.showToast(getApplicationContext(), R.drawable.error, getString(R.string.donwline));
        }
    }





    /**
     * Turns GICmd events into device frames on the main thread. Every case writes through
     * target_chara, so while no characteristic is found each event is dropped, UPDATE_GCU
     * included.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadCmd(GICmd event) {
        int type = event.getCmd();
        if(target_chara==null){
            return;
        }
        switch (type) {
            case C.GiCmd.ZI_DONG_TIAO_CAN://开机
                cmdFrame14[4] = (byte) 0x6E;
                cmdFrame14[5] = (byte) 0x01;
                cmdFrame14[6] = (byte) 0x00;
                // Checksum bytes here are precomputed to match CheckSum: ~0x04 is 0xFB;
                // DIANJIKAI's 0xFD and DIANJIGUAN's 0xFF follow the same rule for 0x02 and 0x00.
                cmdFrame14[7] = (byte) 0xFB;
                cmdFrame14[8] = (byte) 0x04;
                target_chara.setValue(cmdFrame14);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.HUIFUCHUCHAN:
                cmdFrame13[4] = (byte) 0x34;
                cmdFrame13[5] = (byte) 0x00;
                cmdFrame13[6] = (byte) 0x00;
                // 0xFF is the checksum of an empty payload, because CheckSum over no bytes returns
                // ~0.
                cmdFrame13[7] = (byte) 0xFF;
                target_chara.setValue(cmdFrame13);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.DIANJIKAI://进入调试模式
                cmdFrame14[4] = (byte) 0x6E;
                cmdFrame14[5] = (byte) 0x01;
                cmdFrame14[6] = (byte) 0x00;
                cmdFrame14[7] = (byte) 0xFD;
                cmdFrame14[8] = (byte) 0x02;
                target_chara.setValue(cmdFrame14);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.DIANJIGUAN://进入开发模式
                cmdFrame14[4] = (byte) 0x6E;
                cmdFrame14[5] = (byte) 0x01;
                cmdFrame14[6] = (byte) 0x00;
                cmdFrame14[7] = (byte) 0xFF;
                cmdFrame14[8] = (byte) 0x00;
                target_chara.setValue(cmdFrame14);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.LINGWEIJIAOZHUN:
                cmdFrame13[4] = (byte) 0x72;
                cmdFrame13[5] = (byte) 0x00;
                cmdFrame13[6] = (byte) 0x00;
                cmdFrame13[7] = (byte) 0xFF;
                target_chara.setValue(cmdFrame13);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.GYROJIAOZHUN://获取信息
                cmdFrame13[4] = (byte) 0x64;
                cmdFrame13[5] = (byte) 0x00;
                cmdFrame13[6] = (byte) 0x00;
                cmdFrame13[7] = (byte) 0xFF;
                target_chara.setValue(cmdFrame13);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.HGZ_JD_BC_W://设置横滚轴角度补偿
                cmdFrame14[4] = (byte) 0x28;
                cmdFrame14[5] = (byte) 0x01;
                cmdFrame14[6] = (byte) 0x00;
                cmdFrame14[7] = (byte) 0xFB;
                // Integer.valueOf throws NumberFormatException on non-numeric content; byteValue
                // keeps the low eight bits, so 200 goes out as 0xC8 and -5 as 0xFB.
                byte rollerAngle = Integer.valueOf(event.getContent()).byteValue();
                System.out.println("byte数据大小=" + rollerAngle);
                cmdFrame14[8] = rollerAngle;
                // Replaces the 0xFB set above with the real checksum of byte 8.
                cmdFrame14[7] = CheckSum(cmdFrame14, 8, 1);
                target_chara.setValue(cmdFrame14);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.HGZ_JD_BC_R://获取横滚轴角度补偿参数
                cmdFrame13[4] = (byte) 0x27;
                cmdFrame13[5] = (byte) 0x00;
                cmdFrame13[6] = (byte) 0x00;
                cmdFrame13[7] = (byte) 0xFF;
                target_chara.setValue(cmdFrame13);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.RC_CANSHU_W://设置用户参数1--速度、加速度、死区、力度
                // Builds a 29-byte frame, a 16-byte payload plus 13 framing bytes, writing one
                // byte per list value from byte 8 on.
                ArrayList<Integer> list = event.getDatas();
                byte[] cmdFrame33 = new byte[29];
                System.arraycopy(cmdFrame13, 0, cmdFrame33, 0, 4);
                cmdFrame33[4] = (byte) 0x21;
                cmdFrame33[5] = (byte) 0x10;
                cmdFrame33[6] = (byte) 0x00;
                cmdFrame33[7] = (byte) 0xFF;
                int k = 8;
                for (int i = 0; i < list.size(); i++) {
                    cmdFrame33[k] =list.get(i).byteValue();
                    Log.e("test1",list.get(i)+"======");
                    k++;
                }
                // Bytes 20–23 are cleared after the copy, so list values past the twelfth never
                // reach the device.
                cmdFrame33[20] = (byte) 0x00;
                cmdFrame33[21] = (byte) 0x00;
                cmdFrame33[22] = (byte) 0x00;
                cmdFrame33[23] = (byte) 0x00;
                cmdFrame33[7] = CheckSum(cmdFrame33, 8, 16);
                // The trailer comes from cmdFrame13 bytes 8–12 and lands at 24–28.
                System.arraycopy(cmdFrame13, 8, cmdFrame33, 24, 5);
                byte[] cmdFrame33_1 = new byte[20];
                // Sent as a 20-byte write, then the last 9 bytes after a 50 ms sleep on the main
                // thread; every write in this class stays within 20 bytes.
                System.arraycopy(cmdFrame33, 0, cmdFrame33_1, 0, 20);
                target_chara.setValue(cmdFrame33_1);
                mBluetoothLeService.writeCharacteristic(target_chara);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                byte[] cmdFrame33_2 = new byte[9];
                System.arraycopy(cmdFrame33, 20, cmdFrame33_2, 0, 9);
                target_chara.setValue(cmdFrame33_2);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.RC_CANSHU_R://获取遥控参数
                cmdFrame13[4] = (byte) 0x20;
                cmdFrame13[5] = (byte) 0x00;
                cmdFrame13[6] = (byte) 0x00;
                cmdFrame13[7] = (byte) 0xFF;
                target_chara.setValue(cmdFrame13);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.HQDJCS_W://设置用户参数-中机
                // 33-byte frame with a 20-byte payload at 8–27: byte 8 is yhcs_id, then up to 15
                // values from userDatas at 9–23; 24–27 are cleared afterwards, so any sixteenth or
                // later value is dropped.
                ArrayList<Integer> userDatas = event.getDatas();
                byte[] cmdFrame2 = new byte[33];
                System.arraycopy(cmdFrame13, 0, cmdFrame2, 0, 4);
                cmdFrame2[4] = (byte) 0x1D;
                cmdFrame2[5] = (byte) 0x14;
                cmdFrame2[6] = (byte) 0x00;
                cmdFrame2[7] = (byte) 0xFF;
                cmdFrame2[8] = yhcs_id;
                int m = 9;
                for (int i = 0; i < userDatas.size(); i++) {
                    cmdFrame2[m] = userDatas.get(i).byteValue();
                    m++;
                }
                cmdFrame2[24] = (byte) 0x00;
                cmdFrame2[25] = (byte) 0x00;
                cmdFrame2[26] = (byte) 0x00;
                cmdFrame2[27] = (byte) 0x00;
                cmdFrame2[7] = CheckSum(cmdFrame2, 8, 20);
                System.arraycopy(cmdFrame13, 8, cmdFrame2, 28, 5);
                //先发送前20个字节，再发送剩余13个字节
                byte[] cmdFrame17 = new byte[20];
                System.arraycopy(cmdFrame2, 0, cmdFrame17, 0, 20);
                target_chara.setValue(cmdFrame17);
                mBluetoothLeService.writeCharacteristic(target_chara);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                byte[] cmdFrame18 = new byte[13];
                System.arraycopy(cmdFrame2, 20, cmdFrame18, 0, 13);
                target_chara.setValue(cmdFrame18);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.HQDJCS_R://获取用户参数
                cmdFrame13[4] = (byte) 0x1C;
                cmdFrame13[5] = (byte) 0x00;
                cmdFrame13[6] = (byte) 0x00;
                cmdFrame13[7] = (byte) 0xFF;
                target_chara.setValue(cmdFrame13);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.HQZTCS_R://获取状态参数
                cmdFrame13[4] = (byte) 0x15;
                cmdFrame13[5] = (byte) 0x00;
                cmdFrame13[6] = (byte) 0x00;
                cmdFrame13[7] = (byte) 0xFF;
                target_chara.setValue(cmdFrame13);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.DJ_MODE_W:
                String content_AX = event.getContent();
                cmdFrame14[4] = (byte) 0x32;
                cmdFrame14[5] = (byte) 0x01;
                cmdFrame14[6] = (byte) 0x00;
                cmdFrame14[7] = (byte) 0xFF;
                // Same one-byte layout as HGZ_JD_BC_W with command 0x32; the 0xFF set in byte 7 is
                // replaced by CheckSum.
                cmdFrame14[8] = Integer.valueOf(content_AX).byteValue();
                cmdFrame14[7] = CheckSum(cmdFrame14, 8, 1);
                target_chara.setValue(cmdFrame14);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.HQYHID:
                cmdFrame13[4] = (byte) 0x1E;
                cmdFrame13[5] = (byte) 0x00;
                cmdFrame13[6] = (byte) 0x00;
                cmdFrame13[7] = (byte) 0xFF;
                target_chara.setValue(cmdFrame13);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.SZYHID://设置用户参数-mode
                // 18-byte frame with a five-byte payload, the mode in byte 8 and four zero bytes,
                // and the trailer at 13–17; short enough for one write.
                String mode = event.getContent();
                byte[] cmdFrameMODE = new byte[18];
                System.arraycopy(cmdFrame13, 0, cmdFrameMODE, 0, 4);
                cmdFrameMODE[4] = (byte) 0x1F;
                cmdFrameMODE[5] = (byte) 0x05;
                cmdFrameMODE[6] = (byte) 0x00;
                cmdFrameMODE[7] = (byte) 0xFF;
                cmdFrameMODE[8] = Integer.valueOf(mode).byteValue();
                cmdFrameMODE[9] = (byte) 0x00;
                cmdFrameMODE[10] = (byte) 0x00;
                cmdFrameMODE[11] = (byte) 0x00;
                cmdFrameMODE[12] = (byte) 0x00;
                cmdFrameMODE[7] = CheckSum(cmdFrameMODE, 8, 5);
                System.arraycopy(cmdFrame13, 8, cmdFrameMODE, 13, 5);
                target_chara.setValue(cmdFrameMODE);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.RC_CANSHU_PLAY:
                byte userid = Integer.valueOf(event.getContent()).byteValue();
                // Same one-byte layout with command 0x33 and the user id as payload.
                cmdFrame14[4] = (byte) 0x33;
                cmdFrame14[5] = (byte) 0x01;
                cmdFrame14[6] = (byte) 0x00;
                cmdFrame14[7] = (byte) 0xFF;
                cmdFrame14[8] = userid;
                cmdFrame14[7] = CheckSum(cmdFrame14, 8, 1);
                target_chara.setValue(cmdFrame14);
                mBluetoothLeService.writeCharacteristic(target_chara);
                break;
            case C.GiCmd.UPDATE_GCU:
                // Shows a toast, then starts the background version check; its result returns as
                // handler code 6, 7 or 10.
                ToastUtil.showToast(mContext,R.drawable.right, getString(R.string.noserver4));
                getversion("http://acme.example//wp-content/APK/Gravity/update/version.php");
                break;
        }
    }

    /**
     * Runs on a new thread; reads the whole body with line breaks dropped, takes characters 10–13
     * and compares them as a float with gcuversion / 100. For example "1.60" against gcuversion
     * 150 gives code 6. A non-200 status, a body shorter than 14 characters or an unparsable
     * number ends in code 10.
     */
    public void getversion(final String path){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(path);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(5000);
                    connection.setConnectTimeout(5000);
                    connection.setRequestProperty("Charset","UTF-8");
                    connection.setRequestMethod("GET");
                    // Reset before the request because the lines are appended to this field with
                    // +=.
                    version_fuwuqi_s="";
                    if (connection.getResponseCode() == 200) {
                        InputStream is = connection.getInputStream();
                        if (is!=null) {
                            BufferedReader bufferreader = new BufferedReader(new InputStreamReader(is));
                            String line;
                            while ((line=bufferreader.readLine()) != null) {
                                version_fuwuqi_s+=line;
                            }
                            bufferreader.close();
                            LogUtil.d("version.php="+version_fuwuqi_s);
                            version_fuwuqi_s = version_fuwuqi_s.substring(10,14);
                            LogUtil.d("服务器固件版本号="+ version_fuwuqi_s+"当前设备固件版本号="+(float) gcuversion / (float) 100);
                            if((Float.valueOf(version_fuwuqi_s))>((float) gcuversion / (float) 100)){//需要升级
                                LogUtil.d("需要升级固件");
                                Message msgVersion = new Message();
                                msgVersion.what = 6;
                                mHandlerJDSend.sendMessage(msgVersion);
                            }else{
                                LogUtil.d("不需要升级固件");
                                Message msgVersion = new Message();
                                msgVersion.what = 7;
                                mHandlerJDSend.sendMessage(msgVersion);
                            }
                        }
                    } else {
                        mHandlerJDSend.sendEmptyMessage(10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandlerJDSend.sendEmptyMessage(10);
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }).start();
    }



    //将服务器上的固件下载到手机内存卡
    public void downLoad(final String path){
        // Downloads on a new thread, copying the body in 1024-byte reads into the file FileUtils
        // creates, then starts the update with a File built from a fixed external-storage path
        // using the same name. A non-200 status or any exception calls updateFailed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                FileOutputStream fos=null;
                try {
                    URL url = new URL(path);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(5000);
                    connection.setConnectTimeout(5000);
                    connection.setRequestProperty("Charset","UTF-8");
                    connection.setRequestMethod("GET");
                    if (connection.getResponseCode() == 200) {
                        InputStream is = connection.getInputStream();
                        if (is!=null) {//保存文件到SD卡
                            FileUtils fileUtils = new FileUtils();
                            File file=fileUtils.createFile(String.format("G20_V%s.bin", version_fuwuqi_s));
                            fos = new FileOutputStream(file);
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            is.close();
                        }
                        if (fos!=null) {
                            fos.flush();
                            fos.close();
                            LogUtil.d("文件下载成功");
                            File file3=new File(File.separator + "sdcard" + File.separator +"acme"+File.separator+ String.format("G20_V%s.bin", version_fuwuqi_s));
                            // doUpdate1 runs on this download thread, so the first test frame is
                            // written from here and not from the main thread.
                            doUpdate1(file3);//准备升级固件
                        }
                    } else {
                        updateFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    updateFailed();
                } finally {
                    try {
                        if (fos != null) fos.close();
                    } catch (Exception e) {}
                    if (connection != null) connection.disconnect();
                }
            }
        }).start();
    }

    /*
    The update stopped: close the firmware file, show setting toasts again, and let the handler
    close the dialogs and restart the poll
     */
    private void updateFailed() {
        try{
            randomAccessFile.close();
        }catch(Exception e){}
        bShowtoast=true;
        updateing=false;
        mHandlerJDSend.sendEmptyMessage(9);
    }
    /*
    发送第一次测试指令，准备升级
     */
    private void doUpdate1(final File file) {
        // Resets the stream state for a new file: offset and sendlength 0, next read at 16, no
        // file open, not finished. It then sends test command 0x32 with testCount 1, and the
        // device's 0x32 reply in receiveData continues the sequence. It must run before doUpdate2,
        // because getUpdateData opens the targetFile set here.
        randomAccessFile=null;
        offset = 0;
        sendlength = 0;
        resendlength = 16;
        updatedataover=false;
        updateing = false;
        targetFile=file;
        filealllength=(int)targetFile.length();
        LogUtil.d("固件总数据长度filealllength="+filealllength);
        cmdFrame13[4] = (byte) 0x32;
        cmdFrame13[5] = (byte) 0x00;
        cmdFrame13[6] = (byte) 0x00;
        cmdFrame13[7] = (byte) 0xFF;
        blesend(cmdFrame13);
        // From here on 0x0A success acks stop raising toasts.
        bShowtoast=false;
        testCount=1;
        currentCmd=C.GiCmd.UPDATE_GETAPP_IAP_50;
        LogUtil.d("发送第1次测试指令");
    }



    /**
     * Gives doUpdate2 its next chunk, or, once updatedataover is set, the first 16 file bytes for
     * md5(). Each call copies resendlength into offset and clears sendlength, starting a new
     * chunk. Full chunks are 1024 bytes read at offset; the final shorter one is read from the
     * current position, which after a 1024-byte read at the previous offset equals the new offset.
     * Returns null when no bytes remain or on any I/O error.
     */
    public byte[] getUpdateData(){
        if(updatedataover){
            try {
                byte[] updatebyte = new byte[16];
                // Seeks back to 0 because streaming left the position at the end of the file.
                randomAccessFile.seek(0L);
                randomAccessFile.read(updatebyte);
                return updatebyte;
            } catch (Exception e) {
                return null;
            }
        }else{
            try {
                if(randomAccessFile==null) {
                    randomAccessFile = new RandomAccessFile(targetFile, "r");
                }
                offset=resendlength;
                sendlength=0;
                int len=(int)randomAccessFile.length();
                LogUtil.d("randomAccessFile长度="+len+"  offset长度="+offset);
                // With a 2516-byte file, offsets 16 and 1040 leave 2500 and 1476 bytes and read
                // 1024 each; offset 2064 leaves 452, read as the last chunk.
                int length=len-offset;

                if(length<1024){
                    if(length>0){
                        LogUtil.d("剩余length长度="+length);
                        byte[] updatebyte = new byte[length];
                        randomAccessFile.read(updatebyte);
                        return updatebyte;
                    }else{
                        LogUtil.d("是的，哥，已经没有数据了");
                        return null;
                    }
                }else{
                    byte[] updatebyte = new byte[1024];
                    randomAccessFile.seek(offset);
                    randomAccessFile.read(updatebyte);
                    return updatebyte;
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Sends one chunk: a progress message, the 14-byte header frame, the data in 20-byte writes 10
     * ms apart, then the five trailer bytes. The next chunk is sent only after the device's 0x33
     * success reply reaches receiveData. A chunk shorter than 1024 is the last one and sets
     * updatedataover.
     */
    private void doUpdate2() {
        final byte[] chunk=getUpdateData();
        Message msg5= new Message();
        msg5.what=5;
        mHandlerJDSend.sendMessage(msg5);
        if (chunk != null) {
            LogUtil.d("准备发送的数据长度="+chunk.length);
            LogUtil.d("偏移量长度="+offset);
            // Advanced before any write, so the next getUpdateData starts right after this chunk.
            resendlength+=chunk.length;
            updateHeaderFrame[4] = (byte) 0x36;
            // The length counts the six header payload bytes plus the chunk: 1024 gives 1030,
            // written as 0x06 then 0x04.
            updateHeaderFrame[5] = (byte) (((chunk.length+6) >> 0) & 0xFF);
            updateHeaderFrame[6] = (byte) (((chunk.length+6) >> 8) & 0xFF);
            // Offset is counted from file byte 16, so the first chunk reports 0 and the second
            // 1024.
            updateHeaderFrame[8] = (byte) ((offset-16) >> 0 & 0xFF);
            updateHeaderFrame[9] = (byte) ((offset-16) >> 8 & 0xFF);
            updateHeaderFrame[10] = (byte) ((offset-16) >> 16 & 0xFF);
            updateHeaderFrame[11] = (byte) ((offset-16) >> 24 & 0xFF);
            updateHeaderFrame[12] = (byte) ((chunk.length >> 0) & 0xFF);
            updateHeaderFrame[13] = (byte) ((chunk.length >> 8) & 0xFF);
            byte dataSum=CheckSum2(chunk, 0, chunk.length);
            byte headerSum=CheckSum2(updateHeaderFrame, 8, 6);
            // Both sums wrap at eight bits, are added and inverted, which gives the same byte as
            // CheckSum over header bytes 8–13 followed by the whole chunk.
            updateHeaderFrame[7] = (byte) ~(dataSum + headerSum);
            blesend(updateHeaderFrame);
            if(chunk.length==1024){   //按20字节一帧发送
                for(int i=0;i<(chunk.length/LENGTH);i++){
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    System.arraycopy(chunk, sendlength, chunkBuffer20, 0, LENGTH);
                    blesend(chunkBuffer20);
                    sendlength+=LENGTH;
                }
                LogUtil.d("已经发送的数据长度1="+sendlength);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // After 51 full writes, 4 bytes of the 1024-byte chunk remain; they share one
                // 9-byte write with the trailer.
                byte[] chunkBuffer = new byte[9];
                System.arraycopy(chunk,sendlength, chunkBuffer, 0, 4);
                System.arraycopy(cmdFrame13, 8, chunkBuffer, 4, 5);
                blesend(chunkBuffer);
            }else{//剩余的data分发送
                LogUtil.d("最后一帧数据="+chunk.length);
                if(chunk.length>LENGTH){
                    // chunk.length / LENGTH full writes go first: a 452-byte chunk gives 22 writes
                    // (440 bytes), then a 12-byte write for the rest.
                    for(int i=0;i<(chunk.length/LENGTH);i++){
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        System.arraycopy(chunk, sendlength, chunkBuffer20, 0, LENGTH);
                        blesend(chunkBuffer20);
                        sendlength+=LENGTH;
                    }
                    if((chunk.length-sendlength)>0){
                        LogUtil.d("最后一帧数据=+++++++++" + sendlength);
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        byte[] chunk1 = new byte[chunk.length-sendlength];
                        System.arraycopy(chunk, sendlength, chunk1, 0, (chunk.length - sendlength));
                        blesend(chunk1);
                        sendlength+=(chunk.length-sendlength);
                    }
                    LogUtil.d("已经发送的数据长度2="+sendlength);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    byte[] chunkBuffer = new byte[5];
                    System.arraycopy(cmdFrame13, 8, chunkBuffer, 0, 5);
                    blesend(chunkBuffer);
                    updatedataover=true;
                    LogUtil.d("固件升级数据发送结束1");
                }else if(chunk.length<=LENGTH){
                    LogUtil.d("最后一帧数据2="+chunk.length);
                    byte[] chunk1 = new byte[chunk.length];
                    System.arraycopy(chunk, 0, chunk1, 0, chunk.length);
                    blesend(chunk1);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    byte[] chunkBuffer = new byte[5];
                    System.arraycopy(cmdFrame13, 8, chunkBuffer, 0, 5);
                    blesend(chunkBuffer);
                    updatedataover=true;
                    LogUtil.d("固件升级数据发送结束2");
                }
            }
        }else{
            LogUtil.d("已经发送结束");
        }
    }


    /*
        校验APP指令
     */
    private void md5() {
        // Builds the 33-byte 0x37 frame with a 20-byte payload: the first 16 file bytes, then
        // filealllength - 16 as four little-endian bytes, the count of streamed bytes; a 2516-byte
        // file gives 2500. Sent as 20 bytes, then 13 after 10 ms. It relies on updatedataover
        // being set, otherwise getUpdateData would return a data chunk.
        byte[] cmdFrameAPP = new byte[33];
        System.arraycopy(cmdFrame13, 0, cmdFrameAPP, 0, 4);
        cmdFrameAPP[4] = (byte) 0x37;
        cmdFrameAPP[5] = (byte) 0x14;
        cmdFrameAPP[6] = (byte) 0x00;
        final byte[] chunk = getUpdateData();
        System.arraycopy(chunk, 0, cmdFrameAPP, 8, 16);
        cmdFrameAPP[24] = (byte) ((filealllength-16) >> 0 & 0xFF);
        cmdFrameAPP[25] =(byte) ((filealllength-16) >> 8 & 0xFF);
        cmdFrameAPP[26] = (byte) ((filealllength-16) >> 16 & 0xFF);
        cmdFrameAPP[27] = (byte)((filealllength-16)  >> 24 & 0xFF);
        cmdFrameAPP[7] = CheckSum(cmdFrameAPP, 8, 20);
        System.arraycopy(cmdFrame13, 8, cmdFrameAPP, 28, 5);
        System.arraycopy(cmdFrameAPP, 0, chunkBuffer20, 0, 20);
        blesend(chunkBuffer20);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte[] cmdFrameAPP1 = new byte[13];
        System.arraycopy(cmdFrameAPP, 20, cmdFrameAPP1, 0, 13);
        blesend(cmdFrameAPP1);
        LogUtil.d("发送MD5校验指令");
    }




    // 初始化BLE，使用BLE
    private void init_ble() {
        // Only asks the user to turn Bluetooth on; the scan runnable uses mBluetoothAdapter later,
        // and a refused request leaves the screen through onActivityResult.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // 未获取到适配器或蓝牙未打开时请求打开蓝牙
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode == REQUEST_ENABLE_BT){
            if(resultCode == RESULT_OK){
                Log.d(TAG, "允许打开蓝牙！");
            }if(resultCode == RESULT_CANCELED){  //RESULT_CANCELED   0
                Log.d(TAG, "拒绝打开蓝牙！");
                // Refusing Bluetooth leaves the screen; with the back key consumed, this is one of
                // the two ways out.
                onBackPressed();
            }
        }else{
            Log.d(TAG, "蓝牙异常！");
        }
    }



    /**
     * Write path for the update sequence; the frame is silently dropped while no characteristic is
     * found, and unlike the poll it does not check mConnected or mgatt.
     */
    private void blesend(byte[] bytes) {
        if (target_chara==null) {
            return;
        }
        target_chara.setValue(bytes);
        mBluetoothLeService.writeCharacteristic(target_chara);

    }








    //接受
    private void receiveData(byte[] bytes) {
        // Parses one notification. In state 0 the packet must start with the frame header: with
        // the trailer at 9–13 it is a one-byte reply handled at once (0x0A ack, 0x27, 0x32, 0x33);
        // a 0x37 packet with the trailer at 12–16 carries four bytes; any other headed packet
        // starts reassembly. In state 1 packets are appended until the length reaches payload +
        // 13, then the trailer is checked and the reply dispatched by its command byte. State-0
        // packets without the header are dropped.
        isReceiveDatas = true;
        switch (mFrameStatus) {
            case 0:
                if (bytes[0] == 0x47 && bytes[1] == 0x54 && bytes[2] == 0x69 && bytes[3] == 0x65) {  //帧头
                    if (bytes[9] == 0x42 && bytes[10] == 0x79 && bytes[11] == 0x45 && bytes[12] == 0x6E && bytes[13] == 0x64) {  //帧尾

                        // Byte 7 of 0xFF with payload 0x00 and 0xFE with payload 0x01 are both
                        // consistent with CheckSum; the first is the success ack, the second the
                        // failure ack.
                        if (bytes[4] == 0x0A  && bytes[5] == 0x01 &&  bytes[6] == 0x00  && bytes[7] == (byte)0xFF &&  bytes[8] == 0x00) {    //指令0x0A
                            //设置成功
                            if(bShowtoast){
                                ToastUtil.showToast(getApplicationContext(),R.drawable.right,getString(R.string.Settingsuccessful));
                            }
                        }else if (bytes[4] == 0x0A  && bytes[5] == 0x01 &&  bytes[6] == 0x00  && bytes[7] == (byte)0xFE &&  bytes[8] == 0x01) {    //指令0x0A
                            ToastUtil.showToast(getApplicationContext(),R.drawable.error,getString(R.string.Setupfailed));
                        }else if (bytes[4] ==0x27  && bytes[5] == 0x01 &&  bytes[6] == 0x00) {    //指令0x27
                            //获取横滚轴角度补偿参数
                            System.out.println("指令0x27 获取横滚轴角度补偿参数");
                            EventBus.getDefault().post(new GIJZReceive(7,bytes));
                        } else if(bytes[4] ==0x32 && bytes[5] == 0x01 &&  bytes[6] == 0x00){
                            //测试APP还是IAP
                            LogUtil.d("指令0x32 测试APP还是IAP="+"+"+bytes[8]);
                            // testCount separates the first 0x32 reply, before restart, from the
                            // second, after it; both accept 1 or 2 in byte 8 and fail the update
                            // on any other value.
                            if(testCount==1){
                                if(bytes[8]==0x01 || bytes[8]==0x02){
                                    // 完成测试，准备升级
                                    LogUtil.d("发送重启指令");
                                    cmdFrame13[4] = (byte) 0x01;
                                    cmdFrame13[5] = (byte) 0x00;
                                    cmdFrame13[6] = (byte) 0x00;
                                    cmdFrame13[7] = (byte) 0xFF;
                                    blesend(cmdFrame13);
                                    bShowtoast=false;//不显示
                                    currentCmd=C.GiCmd.UPDATE_RESTART_1;
                                    // updateing turns true only here, once the device has accepted
                                    // the first test.
                                    updateing = true;
                                }else{
                                    LogUtil.d("GCU回复=升级指令=50=1=失败");
                                    updateFailed();
                                }
                            }else if(testCount==2){
                                if(bytes[8]==0x01 || bytes[8]==0x02){
                                    LogUtil.d("发送同步指令");
                                    cmdFrame13[4] = (byte) 0x34;
                                    cmdFrame13[5] = (byte) 0x00;
                                    cmdFrame13[6] = (byte) 0x00;
                                    cmdFrame13[7] = (byte) 0xFF;
                                    blesend(cmdFrame13);
                                    bShowtoast=false;//不显示
                                    currentCmd=C.GiCmd.UPDATE_TONGBU_52;
                                }else{
                                    LogUtil.d("GCU回复=升级指令=50=2=失败");
                                    updateFailed();
                                }
                            }
                        } else if(bytes[4] ==0x33 && bytes[5] == 0x01 &&  bytes[6] == 0x00){
                            LogUtil.d("指令0x33 GCU回复"+"+"+bytes[8]);
                            // Byte 8 zero means the step worked; which step it was comes from
                            // currentCmd, not from the reply.
                            if(bytes[8]==0x00){
                                if(currentCmd==C.GiCmd.UPDATE_RESTART_1){
                                    LogUtil.d("GCU重启成功");
                                    // The second test goes out 150 ms later from a Timer thread
                                    // that then cancels itself; testCount 2 sends the next 0x32
                                    // reply to the sync step.
                                    final Timer timer = new Timer();
                                    TimerTask task = new TimerTask(){
                                        @Override
                                        public void run(){
                                            cmdFrame13[4] = (byte) 0x32;
                                            cmdFrame13[5] = (byte) 0x00;
                                            cmdFrame13[6] = (byte) 0x00;
                                            cmdFrame13[7] = (byte) 0xFF;
                                            blesend(cmdFrame13);
                                            bShowtoast=false;
                                            LogUtil.d("发送第二次测试指令");
                                            testCount=2;
                                            currentCmd=C.GiCmd.UPDATE_GETAPP_IAP_50;
                                            timer.cancel();
                                        }
                                    };
                                    timer.schedule(task, 150);
                                }else if(currentCmd==C.GiCmd.UPDATE_TONGBU_52){
                                    LogUtil.d("发送开始升级指令");
                                    cmdFrame13[4] = (byte)0x35;
                                    cmdFrame13[5] = (byte) 0x00;
                                    cmdFrame13[6] = (byte) 0x00;
                                    cmdFrame13[7] = (byte) 0xFF;
                                    blesend(cmdFrame13);
                                    bShowtoast=false;//不显示
                                    currentCmd=C.GiCmd.UPDATE_START_53;
                                }else if(currentCmd==C.GiCmd.UPDATE_START_53){//发送第一帧数据
                                    LogUtil.d("准备成功，可以开始升级");
                                    // mMyDialog2 is the download dialog opened from handler code
                                    // 6; the progress dialog replaces it, and its tip view
                                    // receives the code 5 updates.
                                    mMyDialog2.dismiss();
                                    View view3 = getLayoutInflater().inflate(R.layout.updatedialog_layout3, null);
                                    progesstv = view3.findViewById(R.id.tip3);
                                    mMyDialog3 = new Updatedialog(mContext, 0, 0, view3, R.style.DialogTheme);
                                    mMyDialog3.setCancelable(false);
                                    mMyDialog3.show();
                                    LogUtil.d("发送第一帧升级数据");
                                    currentCmd=C.GiCmd.UPDATE_DATA_54;
                                    doUpdate2();
                                }else if(currentCmd==C.GiCmd.UPDATE_DATA_54){
                                    // Each success reply after a chunk triggers the next chunk;
                                    // once the last chunk has set updatedataover, the 0x37 frame
                                    // goes out instead.
                                    if(updatedataover){
                                        currentCmd=C.GiCmd.UPDATE_CHECK_55;
                                        md5();//校验APP
                                    }else{
                                        LogUtil.d("发送...升级数据");
                                        currentCmd=C.GiCmd.UPDATE_DATA_54;
                                        doUpdate2();
                                    }
                                }else if(currentCmd==C.GiCmd.UPDATE_CHECK_55){
                                    LogUtil.d("发送校验APP指令");
                                    cmdFrame13[4] = (byte) 0x38;
                                    cmdFrame13[5] = (byte) 0x00;
                                    cmdFrame13[6] = (byte) 0x00;
                                    cmdFrame13[7] = (byte) 0xFF;
                                    blesend(cmdFrame13);
                                    bShowtoast=false;
                                    currentCmd=C.GiCmd.UPDATE_CHECK_56;
                                }else if(currentCmd==C.GiCmd.UPDATE_CHECK_56){
                                    LogUtil.d("升级固件成功");
                                    // Restarts the poll that code 8 stopped, with id back to 0 so
                                    // it resumes the status query.
                                    mHandlerJDSend.postDelayed(mRunnable_JDSend, 1000);
                                    updateing= false;
                                    bShowtoast=true;
                                    id=0;
                                    mMyDialog3.dismiss();
                                    View view4 = getLayoutInflater().inflate(R.layout.updatedialog_layout4, null);
                                    TextView tv_confirm4 = view4.findViewById(R.id.confirm);
                                    final Updatedialog mMyDialog4 = new Updatedialog(mContext, 0, 0, view4, R.style.DialogTheme);
                                    mMyDialog4.setCancelable(false);
                                    mMyDialog4.show();
                                    tv_confirm4.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mMyDialog4.dismiss();
                                        }
                                    });
                                    try{
                                        randomAccessFile.close();
                                    }catch(Exception e){}
                                }
                            }else{
                                LogUtil.d("GCU回复=升级指令=51=失败");
                                updateFailed();
                            }
                        }else{
                            break;
                        }
                    } else if(bytes[4] ==0x37 && bytes[12] == 0x42 && bytes[13] == 0x79 && bytes[14] == 0x45 && bytes[15] == 0x6E && bytes[16] == 0x64){  //帧尾0x37 零位校准
                        String content="";
                        for(int a=2;a>0;a--){
                            // Bytes 9 then 8 are joined as hex, so byte 8 = 0x34 and byte 9 = 0x12
                            // give "1234", posted as "4660".
                            content += String.format("%02X", bytes[7+a]);
                        }
                        String zeroalignment = String.valueOf(Integer.parseInt(content, 16));
                        EventBus.getDefault().post(new GIJZReceive(10,zeroalignment));
                        System.out.println("指令37 零位校准=" + zeroalignment);
                    }else{
                        //剩余数据未接收
                        System.arraycopy(bytes, 0, mdata, 0, bytes.length);
                        mFrameLen = (byte) bytes.length;
                        mFrameStatus = 1;
                        mFrameLenMax = bytes[5];
                    }
                }
                break;
            case 1:
                // A packet that would run past the 256-byte buffer discards the partial frame and
                // is itself discarded, returning to state 0.
                if (mdata.length - mFrameLen < bytes.length) {
                    //存数区不足，重新计算
                    mFrameStatus = 0;
                    mFrameLen = 0;
                    mFrameLenMax = 0;
                } else {
                    System.arraycopy(bytes, 0, mdata, mFrameLen, bytes.length);
                    mFrameLen += (byte) bytes.length;
                    // Completion needs an exact match: a 0x15 reply with 20 payload bytes is 33
                    // long, so a 20-byte and a 13-byte notification complete it.
                    if ((mFrameLenMax + 13) == mFrameLen) {  //数据接收完成

                        if (mdata[mFrameLenMax + 13 - 5] == 0x42 && mdata[mFrameLenMax + 13 - 4] == 0x79 && mdata[mFrameLenMax + 13 - 3] == 0x45 && mdata[mFrameLenMax + 13 - 2] == 0x6E && mdata[mFrameLenMax + 13 - 1] == 0x64) {  //帧尾
                            // Each command also checks the trailer at a fixed position, which
                            // fixes its payload size: 20 for 0x15, 58 for 0x1C, 16 for 0x20 and 44
                            // for 0x18.
                            if (mdata[4] == 0x15 && mdata[28] == 0x42 && mdata[29] == 0x79 && mdata[30] == 0x45 && mdata[31] == 0x6E && mdata[32] == 0x64) {
                                System.out.println("指令0x15 获取状态参数");
                                // Version is little-endian in bytes 8–9, and %02X prints each byte
                                // as two unsigned hex digits: 0x96 and 0x00 give "0096", 150,
                                // logged as 1.5.
                                gcuversion=Integer.parseInt(String.format("%02X", mdata[9])+String.format("%02X", mdata[8]),16);
                                LogUtil.d("当前版本号："+(float) gcuversion / (float) 100);
                                //用户ID
                                String user_id = null;
                                // A byte outside 0–2 leaves user_id null and yhcs_id unchanged,
                                // and the null is still posted.
                                if(mdata[10]==0x00){
                                    System.out.println("用户参数ID 0");
                                    user_id ="0";
                                    yhcs_id =0x00;
                                }else if(mdata[10]==0x01){
                                    System.out.println("用户参数ID 1");
                                    user_id ="1";
                                    yhcs_id =0x01;
                                }else if(mdata[10]==0x02){
                                    System.out.println("用户参数ID 2");
                                    user_id ="2";
                                    yhcs_id =0x02;
                                }
                                // Sticky, so a subscriber registering later still receives the
                                // latest user id.
                                EventBus.getDefault().postSticky(new Leftevents(3, user_id));
                                String driveMode = user_id;
                                //获取驱动模式
                                if(((mdata[12] & 0x3c)>>2)==0x00){
                                    System.out.println("体感模式");
                                    driveMode ="0";
                                }else if(((mdata[12] & 0x3c)>>2)==0x01){
                                    System.out.println("手提模式");
                                    driveMode ="1";
                                }else if(((mdata[12] & 0x3c)>>2)==0x02){
                                    System.out.println("跟随模式");
                                    driveMode ="2";
                                }
                                EventBus.getDefault().postSticky(new Rightevents(2, driveMode));
                                System.out.println("温度="+String.valueOf(mdata[15]));
                                // Byte 15 is compared as a signed byte: above 45 shows too high,
                                // below 30 too low, 30–45 normal.
                                if(mdata[15]>45){
                                    System.out.println("温度过高");
                                    tv_temp.setText(getString(R.string.TOOhigh));
                                }else if(mdata[15]<30){
                                    System.out.println("温度过低");
                                    tv_temp.setText(getString(R.string.TOOcold));
                                }else{
                                    System.out.println("温度正常");
                                    tv_temp.setText(getString(R.string.TOONormal));
                                }
                                EventBus.getDefault().post(new GIJZReceive(6,mdata));
                            }else if (mdata[4] == 0x1C && mdata[66] == 0x42 && mdata[67] == 0x79 && mdata[68] == 0x45 && mdata[69] == 0x6E && mdata[70] == 0x64) {    //指令0x1C
                                savaBaseData(mdata);
                            }else if (mdata[4] == 0x20 && mdata[24] == 0x42 && mdata[25] == 0x79 && mdata[26] == 0x45 && mdata[27] == 0x6E && mdata[28] == 0x64) {    //指令0x20
                                System.out.println("指令0x20 获取遥控参数");
                                EventBus.getDefault().post(new GIJZReceive(4,mdata));
                            } else if (mdata[4] == 0x18 && mdata[52] == 0x42 && mdata[53] == 0x79 && mdata[54] == 0x45 && mdata[55] == 0x6E && mdata[56] == 0x64) {    //指令0x18
                                System.out.println("指令18 GYRO校准成功");
                                EventBus.getDefault().post(new GIJZReceive(9,getString(R.string.Calibrationcomplete)));
                            }
                        }
                        // The reset runs even when the trailer check fails, so a bad frame is
                        // dropped and the next packet must start a new one.
                        mFrameStatus = 0;
                        mFrameLen = 0;
                        mFrameLenMax = 0;
                    }
                }
            // Case 1 falls through into default, which only breaks.
            default:
                break;
        }
    }

    //保存基础数据
    private void savaBaseData(byte[] bytes) {
        // Picks one 15-byte block by the mode in byte 8: bytes 9–23 for 0, 28–42 for 1, 47–61 for
        // 2. Each byte becomes 0–255 through %02X and parseInt, so 0xC8 gives 200. The values are
        // saved as strings in groups of three, in the order the logs label strength, speed,
        // compensation, acceleration and dead zone, then GIJZReceive code 5 is posted. A mode
        // outside 0–2 saves fifteen zeros.
        System.out.println("指令0x1C 获取用户参数");
        String[] paramsHex=new String[15];
        int[] params=new int[15];
        if (bytes[8] == 0x00) {//体感模式
            for(int j=0;j<15;j++){
                paramsHex[j] = String.format("%02X", bytes[j + 9]);
                params[j] = Integer.parseInt(paramsHex[j], 16);
            }
        } else if(bytes[8] == 0x01){//手提模式
            for(int j=0;j<15;j++) {
                paramsHex[j] =  String.format("%02X", bytes[j + 28]);
                params[j] = Integer.parseInt(paramsHex[j], 16);
            }
        } else if(bytes[8] == 0x02){//跟随模式
            for(int j=0;j<15;j++) {
                paramsHex[j] =  String.format("%02X", bytes[j + 47]);
                params[j] = Integer.parseInt(paramsHex[j], 16);
            }
        }
        System.out.println("用户参数="+String.valueOf(bytes[8]));
        System.out.println("力度："+params[0]+params[1]+params[2]);
        System.out.println("速度："+params[3]+params[4]+params[5]);
        System.out.println("补偿："+params[6]+params[7]+params[8]);
        System.out.println("加速度："+params[9]+params[10]+params[11]);
        System.out.println("死区："+params[12]+params[13]+params[14]);
        TTSpHelper.getInstance(mContext).putString("tv_hg_lidu_2",String.valueOf(params[0]));//力度
        TTSpHelper.getInstance(mContext).putString("tv_fy_lidu_2",String.valueOf(params[1]));
        TTSpHelper.getInstance(mContext).putString("tv_hx_lidu_2",String.valueOf(params[2]));

        TTSpHelper.getInstance(mContext).putString("tv_hg_speed_2",String.valueOf(params[3]));//速度
        TTSpHelper.getInstance(mContext).putString("tv_fy_speed_2",String.valueOf(params[4]));
        TTSpHelper.getInstance(mContext).putString("tv_hx_speed_2",String.valueOf(params[5]));

        TTSpHelper.getInstance(mContext).putString("tv_hg_fill_light_2",String.valueOf(params[6]));//补偿
        TTSpHelper.getInstance(mContext).putString("tv_fy_fill_light_2",String.valueOf(params[7]));
        TTSpHelper.getInstance(mContext).putString("tv_hx_fill_light_2",String.valueOf(params[8]));

        TTSpHelper.getInstance(mContext).putString("tv_hg_speeda_2",String.valueOf(params[9]));//加速度
        TTSpHelper.getInstance(mContext).putString("tv_fy_speeda_2",String.valueOf(params[10]));
        TTSpHelper.getInstance(mContext).putString("tv_hx_speeda_2",String.valueOf(params[11]));

        TTSpHelper.getInstance(mContext).putString("tv_hg_gg_2",String.valueOf(params[12]));//死区
        TTSpHelper.getInstance(mContext).putString("tv_fy_gg_2",String.valueOf(params[13]));
        TTSpHelper.getInstance(mContext).putString("tv_hx_gg_2",String.valueOf(params[14]));
        EventBus.getDefault().post(new GIJZReceive(5));
    }

    public void setid(int id) {
        // Lets other code change what the one-second poll sends; the change takes effect on the
        // next tick.
        this.id = id;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // The receiver is registered before the service is bound, so no broadcast the bind leads
        // to goes unheard. Scan and RSSI start after 1 s and the poll after 200 ms; the scan
        // callback connects through mBluetoothLeService, which is set only once the bind
        // completes.
        init_ble();
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        mHandler_scan.postDelayed(mRunnable_scan, 1000);
        mHandler_rssi.postDelayed(mRunnable_rssi, 1000);
        mHandlerJDSend.postDelayed(mRunnable_JDSend, 200);
        gattServiceIntent = new Intent(this, BluetoothLeGIService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        fragmentManager = getSupportFragmentManager();
        // The transaction created here is committed once, in showFragments(0).
        fragmentTransaction = fragmentManager.beginTransaction();
        showFragments(0);
    }

    private void showFragments(int position) {
        switch (position) {
            case 0:
                fragmentTransaction.add(R.id.fragment_main_i, MainFragment.getInstance(null)).commit();
                break;
        }
    }

    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics =
            new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    private boolean isReceiveDatas = false; // 是否接收到数据
    Intent gattServiceIntent;
    private static BluetoothGattCharacteristic target_chara = null;//用于收发数据的特征值
    /**
     * Returns the IEEE-754 bits of f in little-endian order: built big-endian, then reversed. 1.0f
     * (0x3F800000) gives 00 00 80 3F.
     */
    public static byte[] float2byte(float f) {
        // 把float转换为byte[]
        int fbit = Float.floatToIntBits(f);
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (fbit >> (24 - i * 8));
        }
        int len = b.length;
        // dest[d.length - 1]是第一个字节
        byte[] dest = new byte[len];
        System.arraycopy(b, 0, dest, 0, len);
        byte temp;
        // 将顺位第i个与倒数第i个交换
        for (int i = 0; i < len / 2; ++i) {
            temp = dest[i];
            dest[i] = dest[len - i - 1];
            dest[len - i - 1] = temp;
        }
        return dest;
    }
    // 校验
    public byte CheckSum(byte[] mdata, int start, int length) {
        // Adds length bytes from start with eight-bit wraparound and returns the bitwise inverse:
        // no bytes give 0xFF, 0x04 gives 0xFB, and 0x80 plus 0x90 wraps to 0x10, giving 0xEF.
        byte sum = 0;
        int end = length + start;
        for (int i = start; i < end; i++)
            sum += mdata[i];
        return (byte) (~sum);
    }


    // 校验
    public byte CheckSum2(byte[] mdata, int start, int length) {
        // The same wrapped sum without the inversion; doUpdate2 adds two of these before
        // inverting.
        byte sum = 0;
        int end = length + start;
        for (int i = start; i < end; i++)
            sum += mdata[i];
        return sum;
    }


    private Runnable mRunnable_rssi = new Runnable() {
        @Override
        public void run() {

            // Reads RSSI only when connected with mgatt set; the value returns as the
            // READ_REMOTE_RSSI broadcast. It reposts itself every second whatever the state until
            // onDestroy removes it.
            if (mConnected == true && mBluetoothLeService != null && mgatt) {

                mBluetoothLeService.ReadBLERSSI();
            }

            mHandler_rssi.postDelayed(mRunnable_rssi, 1000);
        }
    };

    private Runnable mRunnable_JDSend = new Runnable() {
        @Override
        public void run() {
            Log.e("mConnected", mConnected + "====" + mgatt);
            // Sends whatever id holds at this moment; handler codes 0–4 post this runnable again,
            // other codes end the chain.
            mHandlerJDSend.sendEmptyMessage(id);
        }
    };


    private Runnable mRunnable_scan = new Runnable() {

        @Override
        public void run() {

            Log.i("SCAN", "begin.....................");
            // Restarts the scan every 8 seconds until the connected broadcast removes this
            // runnable; a matching name only calls stopLeScan, and the next tick scans again.
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            mHandler_scan.postDelayed(mRunnable_scan, 8000);

        }
    };

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    System.out.println("Address:" + device.getAddress());
                    System.out.println("rssi:" + rssi);
                    // Overwritten by every advertiser seen, matching or not; connect reads it
                    // right after the name matches, so it holds the matching device's address.
                    mDeviceAddress = device.getAddress();
                    String name = device.getName();
                    System.out.println("Name:" + name);
                    if (name != null && name.contains("ACME_")) {
                        Log.e("设备名称==", name);
                        // Scanning stops before connecting, then the scan callback thread waits
                        // 500 ms.
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mBluetoothLeService.connect(mDeviceAddress);
                    }
                }
            };


    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeGIService.LocalBinder) service).getService();
            // If the service cannot initialize Bluetooth the activity finishes.
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    //服务监听 连接 断开
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // These action strings must match what the service broadcasts and are listed again in
            // makeGattUpdateIntentFilter.
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mConnected = true;
                ToastUtil.showToast(getApplicationContext(), R.drawable.right, getString(R.string.success));
                mHandler_scan.removeCallbacks(mRunnable_scan);
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnected = false;
                // mgatt is cleared with mConnected, so after a reconnect the poll waits for a new
                // write broadcast.
                mgatt = false;
                tv_temp.setText(getString(R.string.Noinfo));
                iv_RSSI.setImageResource(R.mipmap.ic_ble_val0);
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                displayGattServices(mBluetoothLeService.getbleservers());
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                //接受
                receiveData(intent.getExtras().getByteArray("_16_DATA"));
                System.out.println("数据--接受"+intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLWRITE".equals(action)) {
                //发送
                System.out.println("数据--发送："+intent.getStringExtra("Write data"));
                // The first write broadcast sets mgatt, which the poll and the RSSI read require;
                // it stays set until a disconnect.
                mgatt = true;
            } else if ("com.example.bluetooth.le.READ_REMOTE_RSSI".equals(action)) {

                // Buckets by the absolute RSSI, so a weaker signal gives a larger number: -55
                // becomes 55 and shows val4; exactly 70 meets the >= 70 test first and shows val2.
                int rssin = Math.abs(Integer.parseInt(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA")));
                //RSSI
                if (rssin >= 90) {
                    iv_RSSI.setImageResource(R.mipmap.ic_ble_val1);
                } else if (rssin >= 70 && rssin < 90) {
                    iv_RSSI.setImageResource(R.mipmap.ic_ble_val2);
                } else if (rssin >= 60 && rssin <= 70) {
                    iv_RSSI.setImageResource(R.mipmap.ic_ble_val3);
                } else if (rssin >= 40 && rssin < 60) {
                    iv_RSSI.setImageResource(R.mipmap.ic_ble_val4);
                } else if (rssin >= 0 && rssin < 40) {
                    iv_RSSI.setImageResource(R.mipmap.ic_ble_val5);
                }
            }
        }
    };
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLWRITE");
        intentFilter.addAction("com.example.bluetooth.le.READ_REMOTE_RSSI");

        return intentFilter;
    }

    // 查找0000ffe0服务下的0000ffe1特征值，开启通知并发送测试帧
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        // Looks through every service for ffe0 and its ffe1 characteristic, stores it in
        // target_chara, enables notifications on it, and after a one-second sleep writes the test
        // frame. Until a write broadcast sets mgatt the poll sends nothing, and this is the first
        // write after discovery. The sleep blocks the main thread, where the broadcast receiver
        // calls this method.
        if (gattServices == null) return;

        Log.e(TAG, "获取服务 特征值+++" + gattServices.toString());
        for (BluetoothGattService gattService : gattServices) {//获取蓝牙已提供的服务gattService
            if(gattService.getUuid().toString().equals("0000ffe0-0000-1000-8000-00805f9b34fb")){
                Log.e(TAG, "获取服务 特征值 1111111111");
                List<BluetoothGattCharacteristic> gattCha = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCha) {
                    if (gattCharacteristic.getUuid().toString().equals("0000ffe1-0000-1000-8000-00805f9b34fb")) {
                        target_chara = gattCharacteristic;
                        Log.e(TAG, "获取服务 特征值  22222");

                    }
                    // The same UUID test is repeated, so target_chara is already set when the
                    // write below uses it.
                    if (gattCharacteristic.getUuid().toString().equals("0000ffe1-0000-1000-8000-00805f9b34fb")) {
                        mBluetoothLeService.setCharacteristicNotification(gattCharacteristic, true);
                        Log.e(TAG, "获取服务 特征值  3333333333");
                        try {
                            Thread.sleep(1000);
                            Log.i(TAG, "发送测试");
                            target_chara.setValue(test);
                            mBluetoothLeService.writeCharacteristic(target_chara);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }

    }


}
