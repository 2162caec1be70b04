/*
 * Holds process-wide ad SDK settings in static fields: the application context, app id, debug flag
 * and an environment marker. initApplicationContext should run first, since getPackageName falls
 * back to an empty string without a context and setEnv reads the files directory from the stored
 * context.
 */
package com.elvatix.adunion.core;

import android.content.Context;

import java.io.File;

/**
 * @Description: 广告SDK配置信息. 比如全局的appId，applicationContext等
 */
public class SDKConfiguration {

    /**
     * Starts equal to ENV_GAME_CENTER and changes only through a successful setEnv call; the last
     * successful call wins.
     */
    private static String sEnv="1";
    /** 游戏中心*/
    private static final String ENV_GAME_CENTER = "1";
    /** 益玩 免安装*/
    private static final String ENV_YI_WAN_FREE_INSTALL = "2";
    /** 游戏中心 免安装*/
    private static final String ENV_GAME_CENTER_FREE_INSTALL = "3";

    private static final String FLAG_YI_WAN = "com.diskplay.app";
    private static final String FLAG_GAME_CENTER = "com.m4399.gamecenter";

    private static Context applicationContext;
    private static String appId;
    private static boolean debug;
    public static String ip = "203.0.113.10";

    public static void initApplicationContext(Context context){
        applicationContext = context;
    }

    public static Context getApplicationContext(){
        return applicationContext;
    }

    public static String getPackageName() {
        if(applicationContext == null){
            return "";
        }
        return applicationContext.getPackageName();
    }

    public static void setAppId(String id){
        appId = id;
    }

    public static void setDebug(boolean isDebug){
        debug = isDebug;
    }

    public static boolean getDebug(){
        return debug;
    }

    public static String getAppId(){
        return appId;
    }

    public static String getSDKVersion(){
        return "1.5.1.0";
    }

    /**
     *获得当前环境的标识
     *@return 当前环境的标识
     */
    public static String getEnv() {
        return sEnv;
    }

    /**
     *判断文件是否存在
     *若存在，则设置为相应的环境
     *@param packageName 文件名
     *@param env 环境标识
     *@return  是否设置成功
     */
    public static boolean setEnv(String packageName, String env) {
        // Looks for a file named packageName in the app's internal files directory; e.g.
        // setEnv(name, "2") sets the marker to "2" only if that file exists, otherwise sEnv keeps
        // its previous value.
        boolean isExist = new File(applicationContext.getFilesDir(), packageName).exists();
        if (isExist) {
            sEnv = env;
            return true;
        }
        return false;
    }

}
