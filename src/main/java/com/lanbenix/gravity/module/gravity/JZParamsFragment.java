/*
 * Shows and controls calibration and motor status for the device. Taps on the checkbox and the
 * five rows post GICmd commands on EventBus, and GIJZReceive events posted back update the status
 * texts, the three 16-bit values and the motor checkbox. The fragment subscribes on resume and
 * unsubscribes on destroy. It sets the host GravityActivity's id to 4 at most once, after the
 * first status frame that leaves the motor box unchecked, and sets it to 0 on destroy. Two static
 * helpers, a background HTTP download into a file and an internal-storage text reader, share no
 * state with the screen.
 */
package com.lanbenix.gravity.module.gravity;

import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbenix.gravity.R;
import com.lanbenix.gravity.common.PFragment;
import com.lanbenix.gravity.constant.C;
import com.lanbenix.gravity.events.GICmd;
import com.lanbenix.gravity.events.GIJZReceive;
import com.lanbenix.gravity.util.ToastUtil;
import com.lanbenix.gravity.widget.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JZParamsFragment extends PFragment{

    private RelativeLayout rl_gyro_deal,rl_lwjz_deal,rl_reset,rl_update,rl_zdtc;
    private CheckBox checkbox;
    private TextView tv_szzx1,tv_szzx2,tv_szzx3,tv_trip,tv_lwjz;
    /**
     * Latch that lets the setid(4) call run only once. It starts false for each new instance, and
     * this class never sets it back to false.
     */
    private boolean getlwjz=false;
    @Override
    public void onResume() {
        super.onResume();
        // The check is needed because onResume runs on every return to the screen, and EventBus
        // throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((GravityActivity) getActivity()).setid(0);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getRootView() {
        return R.layout.fragment_jz;
    }

    @Override
    public void initView() {
        checkbox=getViewById(R.id.checkbox);
        rl_gyro_deal=getViewById(R.id.rl_gyro_deal);
        rl_lwjz_deal=getViewById(R.id.rl_lwjz_deal);
        rl_reset=getViewById(R.id.rl_reset);
        rl_update=getViewById(R.id.rl_update);
        rl_zdtc=getViewById(R.id.rl_zdtc);
        tv_szzx1=getViewById(R.id.tv_szzx1);
        tv_szzx2=getViewById(R.id.tv_szzx2);
        tv_szzx3=getViewById(R.id.tv_szzx3);
        tv_trip=getViewById(R.id.tv_tipxxx);
        // Field and view names cross here: tv_trip is bound to the tv_tipxxx view and tv_lwjz to
        // the tv_trip view. The handler below writes calibration status to the first and the cmd
        // 10 content to the second.
        tv_lwjz=getViewById(R.id.tv_trip);
    }

    public static JZParamsFragment getInstance(Bundle bundle) {
        JZParamsFragment fragment = new JZParamsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData(Bundle mBundle) {

    }

    /**
     * @param giSwitchReceive 云台系统参数接受>>传感器数据接受
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadGISwitchReceive(GIJZReceive giSwitchReceive) {
        // Dispatches on the event's command. Commands 9 and 10 show the success text (10 also
        // shows its content string), and 6 carries a status frame whose bytes drive the rest of
        // the screen. Any other command is ignored.
        int cmd = giSwitchReceive.getCmd();
        String content = giSwitchReceive.getContent();
        switch (cmd) {
            case 9:
                tv_trip.setText(getString(R.string.Calibrationsuccessful));
                break;
            case 10:
                tv_trip.setText(getString(R.string.Calibrationsuccessful));
                tv_lwjz.setText(content);
                break;
            case  6:
                // The frame must hold at least 22 bytes, because indexes up to 21 are read below.
                byte[] sendData=giSwitchReceive.getbyte();
                //转入校准中/退出校准状态
                if (((sendData[11] & 0x3c) >> 2 )==0){
                    System.out.println("当前无校准进行");
                    tv_trip.setText(R.string.Calibrationcomplete);
                }else if (((sendData[11] & 0x3c) >> 2 )==1){
                    System.out.println("校准前延时阶段");
                    tv_trip.setText("5S后开始校准，请保持静止");
                }else if (((sendData[11] & 0x3c) >> 2 )==2){
                    System.out.println("正在校准陀螺仪");
                    tv_trip.setText(getString(R.string.Iscalibratingpleaseremainstationary));
                }else if (((sendData[11] & 0x3c) >> 2 )==3
                        ||((sendData[11] & 0x3c) >> 2 )==4
                        ||((sendData[11] & 0x3c) >> 2 )==5){
                    System.out.println("正在校准角速度计");
                }else if (((sendData[11] & 0x3c) >> 2 )==6){
                    System.out.println("同时正在校准");
                }
                //电机工作状态
                if (((sendData[11] & 0xc0) >> 6 )==0){
                    System.out.println("电机待机");
                    checkbox.setChecked(false);
                    checkbox.setBackgroundResource(R.mipmap.icon_dj_off_2);
                }else if (((sendData[11] & 0xc0) >> 6 )==2){
                    System.out.println("电机正常");
                    checkbox.setChecked(true);
                    checkbox.setBackgroundResource(R.mipmap.icon_dj_on_2);
                }else if (((sendData[11] & 0xc0) >> 6 )==3){
                    System.out.println("电机调试");
                }
                //重心
                //******Roll
                int x= ((sendData[16] & 0xFF) + (sendData[17] << 8));
                System.out.println("三轴重心ROLL："+String.valueOf(x));
                tv_szzx3.setText(String.valueOf(x));
                //******PITCH
                int y= ((sendData[18] & 0xFF) + (sendData[19] << 8));
                System.out.println("三轴重心PITCH："+String.valueOf(y));
                tv_szzx2.setText(String.valueOf(y));
                //******YAW
                int z= (sendData[20] & 0xFF) + (sendData[21] << 8);
                System.out.println("三轴重心YAW："+String.valueOf(z));
                tv_szzx1.setText(String.valueOf(z));
                // Runs once per instance. The first status frame that leaves the box unchecked
                // sets the latch and hands id 4 to the activity; while the box is checked, it
                // waits for a later frame.
                if (!getlwjz){
                    if (!checkbox.isChecked()){
                        getlwjz=true;
                        ((GravityActivity)getActivity()).setid(4);
                    }
                }
                break;
        }
    }


    @Override
    public void setEvent() {
        checkbox.setOnClickListener(this);
        rl_gyro_deal.setOnClickListener(this);
        rl_lwjz_deal.setOnClickListener(this);
        rl_reset.setOnClickListener(this);
        rl_update.setOnClickListener(this);
        rl_zdtc.setOnClickListener(this);
    }

    @Override
    public void doEventAction(int id) {
        switch (id){
            case R.id.checkbox:
                // A CheckBox toggles its state before the click arrives here, so isChecked() is
                // the state the user just chose. The next cmd 6 frame then resets the box from
                // byte 11.
                if (checkbox.isChecked()){
                    EventBus.getDefault().post(new GICmd(C.GiCmd.DIANJIKAI));
                }else {
                    EventBus.getDefault().post(new GICmd(C.GiCmd.DIANJIGUAN));
                }
                break;
            case R.id.rl_gyro_deal:
                System.out.println("==rl_gyro_deal");
                // Both calibrations are refused with a toast while the motor box is checked, so
                // their commands are posted only when the box is off.
                if (checkbox.isChecked()){
                    ToastUtil.showToast(mContext, R.drawable.error, getString(R.string.Pleaseturnofthemotorbeforecalibration));
                }else{
                    EventBus.getDefault().post(new GICmd(C.GiCmd.GYROJIAOZHUN));
                }
                break;
            case R.id.rl_lwjz_deal:
                System.out.println("==rl_lwjz_deal");
                if (checkbox.isChecked()){
                    ToastUtil.showToast(mContext, R.drawable.error, getString(R.string.Pleaseturnofthemotorbeforecalibration));
                }else{
                    EventBus.getDefault().post(new GICmd(C.GiCmd.LINGWEIJIAOZHUN));
                }
                break;
            // Unlike the two calibrations, the reset, update and auto commands below are posted
            // whatever the motor box shows.
            case R.id.rl_reset:
                System.out.println("==rl_reset");
                EventBus.getDefault().post(new GICmd(C.GiCmd.HUIFUCHUCHAN));
                break;
            case R.id.rl_update:
                System.out.println("==rl_update");
                EventBus.getDefault().post(new GICmd(C.GiCmd.UPDATE_GCU));
                break;
            case R.id.rl_zdtc:
                System.out.println("==rl_zdtc");
                EventBus.getDefault().post(new GICmd(C.GiCmd.ZI_DONG_TIAO_CAN));
                break;
        }
    }

    /**
     * Returns at once; the download runs on a new thread with no callback. Only an HTTP 200 reply
     * writes the file, and any failure is only printed. The file, the stream and the connection
     * are closed either way.
     */
    public static void downLoad(String path , String FileName)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HttpURLConnection conn = null;
                FileOutputStream fileOutputStream = null;
                try
                {
                    // openConnection does not connect yet. getResponseCode below makes the
                    // connection, so the timeouts, header and method must be set before that call.
                    conn = (HttpURLConnection) new URL(path).openConnection();
                    //读取数据超时时间
                    conn.setReadTimeout(5000);
                    //连接超时时间
                    conn.setConnectTimeout(5000);
                    //设置utf-8编码
                    conn.setRequestProperty("Charset", "UTF-8");
                    //设置请求方法
                    conn.setRequestMethod("GET");
                    // Any status other than 200, including other 2xx codes, writes nothing and
                    // never calls createFile.
                    if (conn.getResponseCode() == 200)
                    {
                        InputStream inputStream = conn.getInputStream();
                        if (inputStream != null)
                        {
                            FileUtils fileUtils = new FileUtils();

                            fileOutputStream = new FileOutputStream(fileUtils.createFile(FileName));
                            // Copies in 1024-byte chunks, writing only the ch bytes each read
                            // returned, until read gives -1 at end of stream.
                            byte[] buf = new byte[1024];
                            int ch = -1;
                            while ((ch = inputStream.read(buf)) != -1)
                            {
                                fileOutputStream.write(buf, 0, ch);
                            }
                            inputStream.close();
                        }
                        if (fileOutputStream != null)
                        {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            System.out.println("文件下载成功");
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        // The stream may already have been closed above. Closing a
                        // FileOutputStream twice is allowed, and any error from this close is
                        // dropped.
                        if (fileOutputStream != null) fileOutputStream.close();
                    }
                    catch (IOException e)
                    {
                    }
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * Reads a file from the app's internal files dir. A missing file throws; an empty file returns
     * "". The bytes are decoded as one stream with the default charset, so a character split
     * across 1024-byte reads stays whole.
     */
    public static String readInternal(Context context, String fileName) throws IOException {
        StringBuilder sb = new StringBuilder("");
        String path = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
        FileInputStream ifs = new FileInputStream(path);
        InputStreamReader reader = new InputStreamReader(ifs);
        char[] chars = new char[1024];
        int length = reader.read(chars);
        // Reader.read blocks until at least one char is read or returns -1 at end of file. It
        // never returns 0 with this non-empty buffer, so the loop ends only at end of file.
        while (length > 0) {
            sb.append(chars, 0, length);
            length = reader.read(chars);
        }
        reader.close();
        return sb.toString();
    }

}
