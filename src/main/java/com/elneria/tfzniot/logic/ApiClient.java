/*
 * Static entry points for the app's device commands, queries and server calls. Each method builds
 * one request object from its arguments and at once calls its sendRequest, keeping no reference to
 * it. Two argument shapes recur: a host with send port, local port and ZK, or a url with plain
 * string parameters. The Handler and wwhat are passed through unchanged, so failures reported by
 * the Request and SocketRequest bases reach that Handler tagged with wwhat in arg1. baiduWeather
 * alone prepares its input first, building its full URL with makeURL.
 */
package com.elneria.tfzniot.logic;

import android.os.Handler;

import com.elneria.tfzniot.logic.request.inner.BCQueryReq;
import com.elneria.tfzniot.logic.request.inner.InnerCACMD;
import com.elneria.tfzniot.logic.request.inner.InnerDelSensorCmdReq;
import com.elneria.tfzniot.logic.request.inner.InnerDimmingOperatorAllCmdReq;
import com.elneria.tfzniot.logic.request.inner.InnerGasOperatorCmdReq;
import com.elneria.tfzniot.logic.request.inner.InnerGetVersionCmdReq;
import com.elneria.tfzniot.logic.request.inner.InnerHardSceneCmdReq;
import com.elneria.tfzniot.logic.request.inner.InnerHighVersionQueryStatusReq;
import com.elneria.tfzniot.logic.request.inner.InnerHotelNewwindOperatorCmdReq;
import com.elneria.tfzniot.logic.request.inner.InnerIROperatorReq;
import com.elneria.tfzniot.logic.request.inner.InnerLightOperatorAllCmdReq;
import com.elneria.tfzniot.logic.request.inner.InnerLightOperatorCmdReq;
import com.elneria.tfzniot.logic.request.inner.InnerQueryCACReq;
import com.elneria.tfzniot.logic.request.inner.InnerQueryDNSReq;
import com.elneria.tfzniot.logic.request.inner.InnerQueryHCHOReq;
import com.elneria.tfzniot.logic.request.inner.InnerQueryLightSenceReq;
import com.elneria.tfzniot.logic.request.inner.InnerQueryLightStatusReq;
import com.elneria.tfzniot.logic.request.inner.InnerQueryPM25Req;
import com.elneria.tfzniot.logic.request.inner.InnerQuerySecurityReq;
import com.elneria.tfzniot.logic.request.inner.InnerQuerySensorStatusReq;
import com.elneria.tfzniot.logic.request.inner.InnerQueryTempHumReq;
import com.elneria.tfzniot.logic.request.inner.InnerSecuritySettingReq;
import com.elneria.tfzniot.logic.request.inner.InnerSettingDNSReq;
import com.elneria.tfzniot.logic.request.inner.InnerWifiLockCmdReq;
import com.elneria.tfzniot.logic.request.outer.AdminPassChangeReq;
import com.elneria.tfzniot.logic.request.outer.BaiduWeatherReq;
import com.elneria.tfzniot.logic.request.outer.GenDynPassReq;
import com.elneria.tfzniot.logic.request.outer.GetDevMessHistoryReq;
import com.elneria.tfzniot.logic.request.outer.GetDynPassListReq;
import com.elneria.tfzniot.logic.request.outer.GetJokeReq;
import com.elneria.tfzniot.logic.request.outer.GetTableByKeyReq;
import com.elneria.tfzniot.logic.request.outer.GetVersionReq;
import com.elneria.tfzniot.logic.request.outer.HeartBeatReq;
import com.elneria.tfzniot.logic.request.outer.LoginReq;
import com.elneria.tfzniot.logic.request.outer.RecordClientInfoReq;
import com.elneria.tfzniot.logic.request.outer.SaveManyReq;
import com.elneria.tfzniot.logic.request.outer.VoiceCmdReq;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.http.param.UploadConfigInfo;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.vr.VoiceData;

import java.util.Map;

/**
 * Holds no state and every method is static, so callers use the class name and never need an
 * instance.
 */
public class ApiClient {

    public ApiClient() {
    }

    private static String makeURL(String url, Map<String, Object> params) {
        StringBuilder mUrl = new StringBuilder(url);
        // Adds '?' only when the url has none, so an existing query string is extended instead of
        // getting a second '?'.
        if (mUrl.indexOf("?") < 0)
            mUrl.append('?');

        for (String name : params.keySet()) {
            // Every pair gets a leading '&', including the first, so the loop needs no first-item
            // check; the replace on return removes the '&' that lands right after '?'.
            mUrl.append('&');
            mUrl.append(name);
            mUrl.append('=');
            // Values are converted with String.valueOf and appended without URL encoding, so a
            // null value becomes the text "null". The order of pairs follows the map's key
            // iteration order.
            mUrl.append(String.valueOf(params.get(name)));
        }
        // Turns "?&" into "?", dropping the extra separator that the first appended pair added.
        return mUrl.toString().replace("?&", "?");
    }

    /**
     * Sends a BCQueryReq built only from the socket addressing arguments and ZK, with no payload
     * arguments.
     */
    public static void bcQuery(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        new BCQueryReq(handler, wwhat, host, sendport, localport, zk).sendRequest();
    }

    /**
     * Overload that passes a boolean isOpen as the last argument; the overload below passes an int
     * progress instead, and the constructor that is chosen decides how each is used.
     */
    public static void innerLightOperatorCmd(DevInfo info, Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, String deviceId, String postion, String address, int value, String ip, boolean isOpen) {
        new InnerLightOperatorCmdReq(info, handler, wwhat, host, sendport, localport, zk, deviceId, postion, address, value, ip, isOpen).sendRequest();
    }


    public static void innerLightOperatorCmd(DevInfo info, Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, String deviceId, String postion, String address, int value, String ip, int progress) {
        new InnerLightOperatorCmdReq(info, handler, wwhat, host, sendport, localport, zk, deviceId, postion, address, value, ip, progress).sendRequest();
    }

    public static void innerQueryLightStatus(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        new InnerQueryLightStatusReq(handler, wwhat, host, sendport, localport, zk).sendRequest();
    }

    /**
     * Passes the FuncInfo to act on together with the DevInfo given as devZJT.
     */
    public static void innerIROperator(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, FuncInfo func, DevInfo devZJT) {
        new InnerIROperatorReq(handler,wwhat,host,sendport,localport,zk,func,devZJT).sendRequest();
    }

    /**
     * value is a String array sent along with deviceId and ip, the same shape that
     * innerDimmingOperatorAllCmdReq uses below.
     */
    public static void innerLightOperatorAllCmd(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, String deviceId, String[] value, String ip) {
        new InnerLightOperatorAllCmdReq(handler,wwhat,host,sendport,localport,zk,deviceId,value,ip).sendRequest();
    }

    public static void innerDimmingOperatorAllCmdReq(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, String deviceId, String[] value, String ip) {
        new InnerDimmingOperatorAllCmdReq(handler,wwhat,host,sendport,localport,zk,deviceId,value,ip).sendRequest();
    }

    /**
     * The three sensor queries here (temperature/humidity, HCHO, light) share one signature of
     * deviceId plus DevInfo and differ only in the request class they build.
     */
    public static void innerQueryTempHum(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, String deviceId, DevInfo devInfo) {
        new InnerQueryTempHumReq(handler,wwhat,host,sendport,localport,zk,deviceId,devInfo).sendRequest();
    }

    public static void innerQueryHCHO(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, String deviceId, DevInfo devInfo) {
        new InnerQueryHCHOReq(handler,wwhat,host,sendport,localport,zk,deviceId,devInfo).sendRequest();
    }

    public static void innerQueryLightSence(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, String deviceId, DevInfo devInfo) {
        new InnerQueryLightSenceReq(handler,wwhat,host,sendport,localport,zk,deviceId,devInfo).sendRequest();
    }

    public static void innerQuerySensorStatus(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        new InnerQuerySensorStatusReq(handler,wwhat,host,sendport,localport,zk).sendRequest();
    }

    /**
     * url-based call: the request is built from dev_key and the target url, with no host, ports or
     * ZK.
     */
    public static void getTableByKey(Handler handler, int wwhat, String dev_key, String url) {
        new GetTableByKeyReq(handler,wwhat,dev_key,url).sendRequest();
    }

    /**
     * Hands the whole UploadConfigInfo to SaveManyReq with the url it is sent to.
     */
    public static void saveMany(Handler handler, int wwhat, UploadConfigInfo param, String url) {
        new SaveManyReq(handler,wwhat,param,url).sendRequest();
    }

    /**
     * Like heartbeat below, but also passes encodeKey to LoginReq.
     */
    public static void login(Handler handler, int wwhat, String host, int sendport, int localport, String encodeKey, ZK zk) {
        new LoginReq(handler,wwhat,host,sendport,localport,encodeKey,zk).sendRequest();
    }

    public static void heartbeat(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        new HeartBeatReq(handler,wwhat,host,sendport,localport,zk).sendRequest();
    }

    /**
     * This and the three methods that follow identify the unit by zk_id as a String rather than a
     * ZK object, and address the server by url.
     */
    public static void adminPwdChange(Handler handler, int wwhat, String zk_id, String old_pass, String new_pass, String url) {
        new AdminPassChangeReq(handler,wwhat,zk_id,old_pass,new_pass,url).sendRequest();
    }

    public static void getDynPassList(Handler handler, int wwhat, String zk_id, String devicetoken, String password, String url) {
        new GetDynPassListReq(handler,wwhat,zk_id,devicetoken,password,url).sendRequest();
    }

    public static void genDynPass(Handler handler, int wwhat, String zk_id, String devicetoken, String password, String url) {
        new GenDynPassReq(handler,wwhat,zk_id,devicetoken,password,url).sendRequest();
    }

    /**
     * Adds pushToken, clienttype and factory to the same zk_id, devicetoken and password triple
     * used by the two methods above.
     */
    public static void recordClientInfo(Handler handler, int wwhat, String zk_id, String devicetoken, String password, String pushToken, String clienttype, String factory, String url) {
        new RecordClientInfoReq(handler,wwhat,zk_id,devicetoken,password,pushToken,clienttype,factory,url).sendRequest();
    }

    public static void querySecurity(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        new InnerQuerySecurityReq(handler,wwhat,host,sendport,localport,zk).sendRequest();
    }

    /**
     * isOpen is the only payload; querySecurity above reads the same setting without arguments.
     */
    public static void settingSecurity(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, boolean isOpen) {
        new InnerSecuritySettingReq(handler,wwhat,host,sendport,localport,zk,isOpen).sendRequest();
    }

    /**
     * Paging arguments pageNum, orderBy, mess_type and lastPageId are all Strings and are passed
     * to GetDevMessHistoryReq as given.
     */
    public static void getDevMessHistory(Handler handler, int wwhat, String zk_id, String devicetoken, String password, String pageNum, String orderBy, String mess_type, String lastPageId, String url) {
        new GetDevMessHistoryReq(handler,wwhat,zk_id,devicetoken,password,pageNum,orderBy,mess_type,lastPageId,url).sendRequest();
    }

    public static void gasOperatorCmd(DevInfo info, Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, String deviceId) {
        new InnerGasOperatorCmdReq(info,handler,wwhat,host,sendport,localport,zk,deviceId).sendRequest();
    }

    /**
     * The command is passed as a raw cmd string together with the DevInfo it applies to.
     */
    public static void hotelNewwindOperatorCmd(DevInfo info, Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, String cmd) {
        new InnerHotelNewwindOperatorCmdReq(info,handler,wwhat,host,sendport,localport,zk,cmd).sendRequest();
    }

    public static void checkVersion(Handler handler, int wwhat, String last_versioncode, String clienttype, String factory, String url) {
        new GetVersionReq(handler,wwhat,last_versioncode,clienttype,factory,url).sendRequest();
    }

    public static void delSensor(DevInfo info, Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        new InnerDelSensorCmdReq(info,handler,wwhat,host,sendport,localport,zk).sendRequest();
    }

    /**
     * cmdType selects the lock action and is passed as a String alongside deviceId.
     */
    public static void wifiLock(DevInfo info, Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, String deviceId, String cmdType) {
        new InnerWifiLockCmdReq(info,handler,wwhat,host,sendport,localport,zk,deviceId,cmdType).sendRequest();
    }

    /**
     * Queries by an inner and an outer address; cac below uses the same pair and adds cmdPosition
     * and cmd.
     */
    public static void queryCAC(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, String innerAdress, String outerAdress) {
        new InnerQueryCACReq(handler,wwhat,host,sendport,localport,zk,innerAdress,outerAdress).sendRequest();
    }

    public static void cac(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, String innerAdress, String outerAdress, int cmdPosition, String cmd) {
        new InnerCACMD(handler,wwhat,host,sendport,localport,zk,innerAdress,outerAdress,cmdPosition,cmd).sendRequest();
    }

    /**
     * Sends the VoiceData param to url through VoiceCmdReq.
     */
    public static void voiceCmd(Handler handler, int wwhat, VoiceData param, String url) {
        new VoiceCmdReq(handler,wwhat,param,url).sendRequest();
    }

    /**
     * The request is built with the fixed value 4097 as its last argument instead of any
     * caller-supplied value.
     */
    public static void hardScene(DevInfo info, Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, String ip) {
        new InnerHardSceneCmdReq(info,handler,wwhat,host,sendport,localport,zk,4097).sendRequest();
    }

    /**
     * The only method that preprocesses its input: params are merged into url by makeURL before
     * BaiduWeatherReq receives the finished URL.
     */
    public static void baiduWeather(Handler handler, int wwhat, String url, Map<String, Object> params) {
        new BaiduWeatherReq(handler,wwhat,makeURL(url,params)).sendRequest();
    }

    public static void getJokeReq(Handler handler, int wwhat, String url) {
        new GetJokeReq(handler,wwhat,url).sendRequest();
    }

    public static void getVersionCmdReq(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        new InnerGetVersionCmdReq(handler,wwhat,host,sendport,localport,zk).sendRequest();
    }

    public static void highVersionQueryStatusReq(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        new InnerHighVersionQueryStatusReq(handler,wwhat,host,sendport,localport,zk).sendRequest();
    }

    public static void queryDNSReq(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        new InnerQueryDNSReq(handler,wwhat,host, sendport, localport,  zk).sendRequest();
    }

    /**
     * The address is passed as a raw byte array, while queryDNSReq above takes no payload.
     */
    public static void settingDNSReq(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, byte[] ip) {
        new InnerSettingDNSReq(handler,wwhat,host, sendport, localport,  zk,ip).sendRequest();
    }

    public static void queryPM25(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        new InnerQueryPM25Req(handler,wwhat,host,sendport, localport,  zk).sendRequest();
    }

}
