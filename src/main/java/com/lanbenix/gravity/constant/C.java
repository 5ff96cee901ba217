/*
 * Holds app-wide constants: the splash fade length, the page count and the three product indices
 * that MainActivity uses for its pager and click handling, string constants in params, and integer
 * command codes in GiCmd. MainActivity relies on the indices being 0, 1 and 2 in that order, so
 * PAGE_COUNTS and the indices must change together.
 */
package com.lanbenix.gravity.constant;

public class C {

    /**
     * splash动画展示时间
     */
    public final static int SPLASH_DISPLAY_LENGHT = 3000;

    /**
     * 型号
     */
    public final static int PAGE_COUNTS = 3;
    /**
     * These indices are also the insertion positions in createResImgItems and the case labels in
     * onClickEvent, so each one must stay unique and the set must run from 0 to PAGE_COUNTS - 1.
     */
    public final static int GRAVITY = 0;
    public final static int GRAVITY_II = 1;
    public final static int NUCLEUS_III = 2;


    public final class params {

        /**
         * These three values are display range texts. In every other constant of params, the value
         * equals the constant's own name.
         */
        public static final String tv_5kg = "5-8kg";
        public static final String tv_3kg = "3-5kg";
        public static final String tv_8kg = "8-12kg";

        /**
         * Constants ending in _2 mirror the unsuffixed ones in the same group of fy, hx or hg
         * keys.
         */
        public static final String tv_fy_gg_2 = "tv_fy_gg_2";
        public static final String tv_hx_gg_2 = "tv_hx_gg_2";
        public static final String tv_hg_gg_2 = "tv_hg_gg_2";

        /**
         * The is_set_ keys pair with the three range texts above: 3kg, 5kg and 8kg.
         */
        public static final String is_set_3kg = "is_set_3kg";
        public static final String is_set_5kg = "is_set_5kg";
        public static final String is_set_8kg = "is_set_8kg";

        public static final String tv_fy_lidu = "tv_fy_lidu";
        public static final String tv_fy_gg = "tv_fy_gg";
        public static final String tv_fy_speed = "tv_fy_speed";
        public static final String tv_fy_speeda = "tv_fy_speeda";
        public static final String tv_fy_fill_light = "tv_fy_fill_light";

        public static final String tv_fy_lidu_2 = "tv_fy_lidu_2";
        public static final String tv_fy_speed_2 = "tv_fy_speed_2";
        public static final String tv_fy_speeda_2 = "tv_fy_speeda_2";
        public static final String tv_fy_fill_light_2 = "tv_fy_fill_light_2";

        public static final String tv_hx_lidu = "tv_hx_lidu";
        public static final String tv_hx_gg = "tv_hx_gg";
        public static final String tv_hx_speed = "tv_hx_speed";
        public static final String tv_hx_speeda = "tv_hx_speeda";
        public static final String tv_hx_fill_light = "tv_hx_fill_light";

        public static final String tv_hx_lidu_2 = "tv_hx_lidu_2";
        public static final String tv_hx_speed_2 = "tv_hx_speed_2";
        public static final String tv_hx_speeda_2 = "tv_hx_speeda_2";
        public static final String tv_hx_fill_light_2 = "tv_hx_fill_light_2";

        public static final String tv_hg_lidu = "tv_hg_lidu";
        public static final String tv_hg_gg = "tv_hg_gg";
        public static final String tv_hg_speed = "tv_hg_speed";
        public static final String tv_hg_speeda = "tv_hg_speeda";
        public static final String tv_hg_fill_light = "tv_hg_fill_light";

        public static final String tv_hg_lidu_2 = "tv_hg_lidu_2";
        public static final String tv_hg_speed_2 = "tv_hg_speed_2";
        public static final String tv_hg_speeda_2 = "tv_hg_speeda_2";
        public static final String tv_hg_fill_light_2 = "tv_hg_fill_light_2";



    }

    /**
     * 云台命令解析
     */
    public final class GiCmd {
        /**
         * The codes are distinct integers from 1 to 39, and 20 is not assigned. RC_CANSHU_PLAY is
         * 31 even though it is declared among the 2x codes, so check the values, not the order of
         * declaration, before adding a code.
         */
        public static final int ZI_DONG_TIAO_CAN = 1;
        public static final int HUIFUCHUCHAN = 2;//复位出产
        public static final int DIANJIKAI = 3; // 电机开
        public static final int DIANJIGUAN = 4; // 电机关
        public static final int LINGWEIJIAOZHUN = 5; // 零位校准
        public static final int GYROJIAOZHUN = 6; // 陀螺仪校准
        public static final int MODE_QUANZIWEN = 7; // 全自稳模式
        public static final int MODE_YFHX = 8; // 云台模式--- 以拓印镜头中心为旋转中心
        public static final int MODE_HXGS = 9; // 画幅跟随模式
        public static final int MODE_HGHXGS = 10; // 画幅+画面跟随模式
        public static final int HQYHCS = 11; // 获取用户出厂数据
        public static final int JDDQSJ = 12; // 当前角度数据
        public static final int HXLDSZ = 13;//陀螺仪灵敏度设置
        public static final int ZJWZD = 14;//重静稳准度
        public static final int SCWZD = 15;//锁触稳准度
        public static final int KSYSPS = 16;//开始运镜跑速
        public static final int JSYSPS = 17;//结束运镜跑速
        public static final int SDYSSXSJ = 18;//设定运镜时间
        public static final int YGSX = 19;//运镜上下
        public static final int HGZ_JD_BC_W = 21;//航拍杆角度保存
        public static final int HGZ_JD_BC_R = 22;//航拍杆角度读取
        public static final int RC_CANSHU_W = 23;//遥控参数写入
        public static final int RC_CANSHU_R = 24;//遥控参数读取
        public static final int RC_CANSHU_PLAY = 31;//遥控状态播放

        public static final int HQDJCS_W = 25;//获取电机参数写入
        public static final int HQDJCS_R = 26;//获取电机参数读取
        public static final int HQZTCS_R = 27;//获取状态参数读取
        public static final int DJ_MODE_W = 28;//电机模式切换写入
        public static final int HQYHID = 29;//获取用户ID
        public static final int SZYHID = 30;//设置用户ID

        /**
         * Codes 32 to 39 form a separate group for the update steps, numbered in the order of
         * their declaration.
         */
        public static final int UPDATE_RESTART_1=32;//重启命令
        public static final int UPDATE_GETAPP_IAP_50=33;//请求主动开始
        public static final int UPDATE_TONGBU_52=34;//同步请求回复
        public static final int UPDATE_START_53=35;//同步信息
        public static final int UPDATE_DATA_54=36;//主动数据传输
        public static final int UPDATE_CHECK_55=37;//校验爆文
        public static final int UPDATE_CHECK_56=38;//校验回复
        public static final int UPDATE_GCU=39;//固件更新GCU

    }

}
