/*
 * Process-wide singleton wrapping three private SharedPreferences files: "pref_user" for account,
 * token, user info, base address and first-run and visitor flags, "pref_settings" for the test IP,
 * port, use flag and version code, and "pref_cache" for free key-value strings. Every write goes
 * through commit(), which writes synchronously, and the boolean it returns is ignored. Clearing a
 * value is done by storing null, which SharedPreferences treats as removing the key, so later
 * reads return the given default.
 */
package com.android.wxf.sanjian.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefManager {

    private static final String CURRENT_VERSION_CODE = "current_version_code";//现阶段版本号

    private static final String TEST_IP = "ip";//ip
    private static final String TEST_PROT = "port";//端口
    private static final String TEST_USE = "is_use";//是否使用

    private static final String BASE_NET = "base_net";//baseUrl

    private static final String USER_PASSWORD = "user_password";//保存用户密码
    private static final String USER_NAME = "user_name";//保存用户账号
    private static final String TOKEN = "token";//用户登陆令牌
    private static final String USER_INFO = "user_info";//用户登陆账号信息
    private static final String IS_FIRST = "isFirstIn";//判断用户是否第一次打开应用程序
    private static final String IS_VISITOR = "isVisitor";//判断用户是否为游客


    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PrefManager prefManager;
    //系统用户使用SharePreference进行数据存储
    private SharedPreferences prefUser = null;
    //系统设置使用SharePreference进行数据存储
    private SharedPreferences prefSettings = null;
    //缓存机制使用Sharepreference进行数据存储
    private SharedPreferences prefCache = null;
    private Context context = null;

    private PrefManager(Context context) {
        this.context = context;
        prefUser = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        prefSettings = context.getSharedPreferences("pref_settings", Context.MODE_PRIVATE);
        prefCache = context.getSharedPreferences("pref_cache", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's Context is used to open the files; Contexts passed on later calls
     * are ignored.
     */
    public static PrefManager getInstance(Context cxt) {
        if (prefManager == null) {
            prefManager = new PrefManager(cxt);
        }
        return prefManager;
    }

    public void setBaseNetInfo(String baseNet) {
        prefUser.edit().putString(BASE_NET, baseNet).commit();
    }

    public void cancelBaseNetInfo() {
        // Storing null removes the key, so getBaseNetInfo then returns null.
        prefUser.edit().putString(BASE_NET, null).commit();
    }

    public String getBaseNetInfo() {
        return prefUser.getString(BASE_NET, null);
    }

    /**
     * Name and password are written together in one commit.
     */
    public void setUserInfo(String userName, String userPassword) {
        prefUser.edit().putString(USER_NAME, userName)
                .putString(USER_PASSWORD, userPassword)
                .commit();
    }

    public String getUserName() {
        return prefUser.getString(USER_NAME, null);
    }

    public String getUserPassword() {
        return prefUser.getString(USER_PASSWORD, null);
    }

    public void setToken(String token) {
        prefUser.edit().putString(TOKEN, token).commit();
    }
    public String getToken(){
        return prefUser.getString(TOKEN, null);
    }

    /**
     * 保存用户信息
     * @param userInfos
     */
    public void setUserInfos(String userInfos) {
        prefUser.edit().putString(USER_INFO, userInfos).commit();
    }

    /**
     * 判断是否第一次进入
     * @param isFirstIn
     */
    public void setIsFirstIn(boolean isFirstIn) {
        prefUser.edit().putBoolean(IS_FIRST,isFirstIn).commit();
    }
    public boolean getIsFirstIn(){
        // Reads false until setIsFirstIn has been called.
        return prefUser.getBoolean(IS_FIRST,false);
    }


    /**
     * 判断是否为游客
     * @param isVisitor
     */
    public void setIsVisitor(boolean isVisitor) {
        prefUser.edit().putBoolean(IS_VISITOR,isVisitor).commit();
    }
    public boolean getIsVisitor(){
        return prefUser.getBoolean(IS_VISITOR,false);
    }


    public void cancelUserInfos() {
        prefUser.edit().putString(USER_INFO, null).commit();
    }

    public String getUserInfos() {
        return prefUser.getString(USER_INFO, null);
    }

    public void cancelUserPassword() {
        prefUser.edit().putString(USER_PASSWORD, null).commit();
    }

    /**
     * Written to the settings file, not the user file, so the cancel methods here leave these
     * values alone.
     */
    public void setRequestAddress(String ipaddress, String port, boolean isUse) {
        prefSettings.edit().putString(TEST_IP, ipaddress)
                .putString(TEST_PROT, port)
                .putBoolean(TEST_USE, isUse)
                .commit();
    }

    /**
     * 用于设置现在的程序版本号
     *
     * @param versionCode
     */
    public void setCurrentVersionCode(int versionCode) {
        prefSettings.edit().putInt(CURRENT_VERSION_CODE, versionCode).commit();
    }

    /**
     * 用于获取现在的程序版本号
     *
     * @return
     */
    public int getCurrentVersionCode() {
        // -1 until setCurrentVersionCode has stored a value.
        return prefSettings.getInt(CURRENT_VERSION_CODE, -1);
    }

    public String getRequestAddressIP() {
        return prefSettings.getString(TEST_IP, null);
    }

    public String getRequestAddressPort() {
        return prefSettings.getString(TEST_PROT, null);
    }

    public boolean isUseTestAddress() {
        // Defaults to true when never written, unlike the other boolean flags, which default to
        // false.
        return prefSettings.getBoolean(TEST_USE, true);
    }

    /**
     * Keys are chosen by the caller and share one file; a null value removes the key, so
     * getCacheValue then returns null.
     */
    public void setCacheValue(String key, String value) {
        SharedPreferences.Editor ed = prefCache.edit();
        ed.putString(key, value);
        ed.commit();
    }

    public String getCacheValue(String key) {
        return prefCache.getString(key, null);
    }

}
