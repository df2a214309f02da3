package com.elneria.tfzniot.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared settings. The cloud host starts as the placeholder "api.example"; the pref "serverip"
 * (HomeActivity, ModifyServerIpActivity) points NET_HOST and BASE_URL at the real server, and updateUrls()
 * rebuilds the endpoint URLs from BASE_URL.
 */
public class Constants {
    private static Constants instance;

    /** 4097 LAN, 4098 (0x1002) through the cloud relay, 0 not connected. */
    public int connectType;
    /** SharedPreferences keys. */
    public String DEFAULT_KEY = "default_key";
    public String PUSH_TOKEN = "push_token";
    public String CONNECT_PATTERN = "connect_pattern";
    public List<String> activityNameList = new ArrayList<String>();
    public List<Activity> activityList = new ArrayList<Activity>();
    public int connTimeout = 10000;
    public int soTimeout = 10000;
    public String apkUrl;

    public static String NET_HOST = "api.example";
    public static String BASE_URL = "http://" + NET_HOST + ":8989/elneria/";
    public static List<String> jokeUrls = new ArrayList<String>();

    public static String GET_TABLE_URL;
    public static String SAVE_MANY_URL;
    public static String MODIFY_ADMIN_PWD;
    public static String GET_DYN_PWD;
    public static String GEN_DYN_PWD;
    public static String RECORD_CLIENT_INFO;
    public static String GET_VERSION;
    public static String UPLOAD_LOG_URL;

    static {
        updateUrls();
    }

    public static synchronized Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    public static void updateUrls() {
        GET_TABLE_URL = BASE_URL + "cust/getTableByKey.do";
        SAVE_MANY_URL = BASE_URL + "cust/saveMany.do";
        MODIFY_ADMIN_PWD = BASE_URL + "cust/modifyAdminPwd.do";
        GET_DYN_PWD = BASE_URL + "cust/getDynPassList.do";
        GEN_DYN_PWD = BASE_URL + "cust/genDynPass.do";
        RECORD_CLIENT_INFO = BASE_URL + "cust/recordClientInfo.do";
        GET_VERSION = BASE_URL + "cust/checkVersion.do";
        UPLOAD_LOG_URL = BASE_URL + "cust/uploadLog.do";
    }
}
