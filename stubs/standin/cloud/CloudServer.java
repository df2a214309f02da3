/*
 * Stand-in for the app's cloud server: the HTTP API under http://<server>:8989/elneria/, and, through
 * CloudRelay, the UDP relay at <server>:3345 that carries the gateway frames when the phone is away
 * from home. It listens on 127.0.0.1 only, keeps in memory what runs, tests and the app give it, and
 * answers from that in the shapes the app's models parse.
 */
package standin.cloud;

import com.elneria.tfzniot.logic.categorymodel.DevModelEle;
import com.elneria.tfzniot.logic.categorymodel.ModelData;
import com.elneria.tfzniot.models.http.UpgradeInfo;
import com.elneria.tfzniot.models.http.VerInfo;
import com.elneria.tfzniot.models.http.param.DyncPassEle;
import com.elneria.tfzniot.models.push.SecurityData;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.ZK;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class CloudServer {
    /** The configuration tables saveMany keeps and getTableByKey returns, under the same names. */
    private static final String[] TABLES = {"table_room", "table_device", "table_func", "table_scene",
            "table_ass_func_scene", "table_switch_scene", "table_task_scene", "table_condition",
            "table_auto_task", "table_auto_scene", "table_ass_autoscene_func"};
    /** The tables whose rows saveMany answers as {local id, server_id} (UploadConfigResult). */
    private static final String[][] ID_TABLES = {{"table_room", "room_id"}, {"table_device", "device_id"},
            {"table_func", "func_id"}, {"table_scene", "scene_id"}, {"table_ass_func_scene", "afs_id"}};
    private static final long DYN_PASS_LIFE_MS = 24L * 3600 * 1000;

    /** A gateway as the cloud knows it, keyed by zk_id = Des3.encode(dev_key). */
    private static final class Gateway {
        String pwd;                 // admin password, Des3-encoded as the app sends it
        boolean online = true;
        String lastServerIp;
        JsonObject tables;          // the last upload, server_ids filled in; null before the first
        int verNum;
        String verTime;
        String clientToken;         // devicetoken of the last recordClientInfo: the phone's push token
        final List<DyncPassEle> dynPass = new ArrayList<DyncPassEle>();
        final List<SecurityData> messages = new ArrayList<SecurityData>();
    }

    private final Gson gson = new Gson();
    private final ZK zk = new ZK();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Gateway> gateways = new LinkedHashMap<String, Gateway>();
    private final List<ModelData> catalogue = new ArrayList<ModelData>();
    private final Map<String, String> lastRequests = new LinkedHashMap<String, String>();
    private int catalogueVersion;
    private UpgradeInfo version;
    private long nextId = 1;
    private HttpServer http;
    private CloudRelay relay;
    public final LogUploads logUploads = new LogUploads();

    /** Registers a gateway (zk_id as the app sends it) with its Des3-encoded admin password; online. */
    public synchronized void addGateway(String zkIdEncoded, String pwdEncoded) {
        Gateway g = gateways.get(zkIdEncoded);
        if (g == null) {
            gateways.put(zkIdEncoded, g = new Gateway());
        }
        g.pwd = pwdEncoded;
    }

    /** The gateway's admin password as kept (Des3-encoded). */
    public synchronized String adminPwd(String zkIdEncoded) {
        return gateway(zkIdEncoded).pwd;
    }

    /** Whether the gateway counts as online at the relay, and the server ip recordClientInfo reports (may be null). */
    public synchronized void setGatewayOnline(String zkIdEncoded, boolean online, String lastServerIp) {
        Gateway g = gateway(zkIdEncoded);
        g.online = online;
        g.lastServerIp = lastServerIp;
    }

    /** The push token (devicetoken) the last recordClientInfo for the gateway sent, or null. */
    public synchronized String clientToken(String zkIdEncoded) {
        return gateway(zkIdEncoded).clientToken;
    }

    /** Keeps a message for the gateway (mess_type "alarm", "mess", ...); logAddTime null means now. Returns its server_id. */
    public synchronized String addMessage(String zkIdEncoded, String messType, String mess, String logAddTime) {
        SecurityData m = new SecurityData();
        m.mess_type = messType;
        m.mess = mess;
        m.log_add_time = logAddTime != null ? logAddTime : format(new Date());
        m.server_id = String.valueOf(nextId++);
        gateway(zkIdEncoded).messages.add(m);
        return m.server_id;
    }

    /** The app version checkVersion offers to clients with a lower versioncode. */
    public synchronized void setVersion(String versioncode, String versionnumber, String url, boolean forced) {
        version = new UpgradeInfo();
        version.versioncode = versioncode;
        version.versionnumber = versionnumber;
        version.url = url;
        version.forced = forced ? "Y" : "N";
        version.clienttype = "android";
        version.factory = "souxin";
    }

    /** Adds a model to the catalogue under its category (made when new) and raises the catalogue version. */
    public synchronized void addCatalogueModel(String categoryCode, String categoryName, int categorySort, DevModelEle model) {
        ModelData cat = null;
        for (ModelData c : catalogue) {
            if (c.category_code.equals(categoryCode)) {
                cat = c;
            }
        }
        if (cat == null) {
            cat = new ModelData();
            cat.category_code = categoryCode;
            cat.category_name = categoryName;
            cat.category_sort = categorySort;
            cat.devmodelList = new ArrayList<DevModelEle>();
            catalogue.add(cat);
        }
        model.category_code = categoryCode;
        cat.devmodelList.add(model);
        catalogueVersion++;
    }

    /** Starts HTTP and the relay on 127.0.0.1 (0 picks a free port); relayed frames go to gatewayHost:gatewayPort. */
    public synchronized void start(int httpPort, int udpPort, String gatewayHost, int gatewayPort) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        HttpHandler h = this::serve;
        http.createContext("/elneria/", h);
        http.createContext("/elneria/cust/uploadLog.do", logUploads);
        http.start();
        try {
            relay = new CloudRelay(this, new InetSocketAddress(lo, udpPort), new InetSocketAddress(gatewayHost, gatewayPort));
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (relay != null) {
            relay.close();
            relay = null;
        }
    }

    public synchronized int getHttpPort() {
        return http.getAddress().getPort();
    }

    public synchronized int getUdpPort() {
        return relay.port();
    }

    /** The JSON body of the last request to an endpoint below /elneria/ (e.g. "cust/saveMany.do"), or null. */
    public synchronized String lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** Phones logged in at the relay now. */
    public synchronized int relaySessions() {
        return relay.sessions();
    }

    /** Heartbeats the relay has answered. */
    public synchronized int relayHeartbeats() {
        return relay.heartbeats();
    }

    /** Args: [httpPort=8989] [udpPort=3345] [gatewayHost:port=127.0.0.1:55555] [devKeyHex adminPwd]. */
    public static void main(String[] args) throws IOException {
        CloudServer s = new CloudServer();
        String[] gw = (args.length > 2 ? args[2] : "127.0.0.1:55555").split(":");
        if (args.length > 4) {
            s.addGateway(Des3.encode(args[3]), Des3.encode(args[4]));
        }
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8989, args.length > 1 ? Integer.parseInt(args[1]) : 3345,
                gw[0], Integer.parseInt(gw[1]));
        System.out.println("cloud stand-in: http 127.0.0.1:" + s.getHttpPort() + "/elneria/, relay udp 127.0.0.1:"
                + s.getUdpPort() + " -> " + gw[0] + ":" + gw[1]);
    }

    /** The dev_key of an online gateway whose relay login key (setkey of the dev_key bytes) is loginKey, or null. */
    synchronized String loginGateway(byte[] loginKey) {
        for (Map.Entry<String, Gateway> e : gateways.entrySet()) {
            try {
                String devKey = Des3.decode(e.getKey());
                byte[] k = ZK.hexStringToBytes(devKey);
                if (e.getValue().online && k != null && Arrays.equals(zk.setkey(k), loginKey)) {
                    return devKey;
                }
            } catch (IllegalArgumentException notDes3) {
                // a zk_id the app could not have made
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            String path = ex.getRequestURI().getPath();
            String body = read(ex.getRequestBody()).trim();
            synchronized (this) {
                lastRequests.put(path.substring("/elneria/".length()), body);
            }
            JsonObject q = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            reply = answer(path.substring("/elneria/".length()), q);
            if (reply == null) {
                status = 404;
                reply = "";
            }
        } catch (JsonParseException | IllegalStateException e) {
            status = 400;
            reply = "";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private synchronized String answer(String op, JsonObject q) {
        if (op.equals(rel(Constants.GET_VERSION))) {
            return checkVersion(str(q, "last_versioncode"));
        } else if (op.equals("cust/listCateModel.do")) {
            JsonObject r = code("0", null);
            r.addProperty("versionNum", catalogueVersion);
            boolean newer = num(str(q, "versionNum"), 0) < catalogueVersion;
            r.add("data", gson.toJsonTree(newer ? catalogue : new ArrayList<ModelData>()));
            return r.toString();
        }
        Gateway g = gateways.get(str(q, "zk_id"));
        if (op.equals(rel(Constants.GET_TABLE_URL))) {
            return getTable(g, str(q, "zk_id"));
        }
        boolean save = op.equals(rel(Constants.SAVE_MANY_URL)), modify = op.equals(rel(Constants.MODIFY_ADMIN_PWD));
        boolean list = op.equals(rel(Constants.GET_DYN_PWD)), gen = op.equals(rel(Constants.GEN_DYN_PWD));
        boolean record = op.equals(rel(Constants.RECORD_CLIENT_INFO)), mess = op.equals("cust/getDevMessHistory.do");
        if (!(save || modify || list || gen || record || mess)) {
            return null;
        }
        // The admin password opens everything; a temporary one only the client login and the messages.
        String role = g == null ? null : role(g, str(q, modify ? "old_pass" : "password"));
        if (!"1".equals(role) && (role == null || !(record || mess))) {
            JsonObject r = code("-1", g == null ? "网关不存在" : "密码错误");
            if (save) {
                r.addProperty("row", -1);
            } else if (mess) {
                r.add("data", new JsonArray());
            }
            return r.toString();
        }
        if (save) {
            return saveMany(g, q);
        } else if (modify) {
            g.pwd = str(q, "new_pass");
            return code("0", "修改成功").toString();
        } else if (list) {
            for (DyncPassEle e : g.dynPass) {
                boolean valid = !expired(e);
                e.status = valid ? "1" : "0";
                e.statusZW = valid ? "有效" : "已过期";
            }
            JsonObject r = code("0", null);
            r.add("data", gson.toJsonTree(g.dynPass));
            return r.toString();
        } else if (gen) {
            DyncPassEle e = new DyncPassEle();
            e.zk_id = str(q, "zk_id");
            e.dyn_pass = String.format("%08d", random.nextInt(100000000)); // not 6 long: the app takes 6 for admin
            Date now = new Date();
            e.log_add_time = e.log_upd_time = format(now);
            e.invalid_time = format(new Date(now.getTime() + DYN_PASS_LIFE_MS));
            e.status = "1";
            e.statusZW = "有效";
            e.server_id = String.valueOf(nextId++);
            g.dynPass.add(0, e);
            JsonObject r = code("1", "生成成功");
            r.add("data", gson.toJsonTree(e));
            return r.toString();
        } else if (record) {
            g.clientToken = str(q, "devicetoken");
            JsonObject r = code(role, g.online ? "登录成功" : "网关不在线");
            r.addProperty("devIsOnLine", g.online ? "yes" : "no");
            r.addProperty("zk_lastserip", g.lastServerIp);
            return r.toString();
        }
        return messages(g, q);
    }

    /** "1" for the admin password, "2" for a temporary password still valid, else null. */
    private static String role(Gateway g, String pwd) {
        if (pwd == null) {
            return null;
        }
        if (pwd.equals(g.pwd)) {
            return "1";
        }
        for (DyncPassEle e : g.dynPass) {
            if (pwd.equals(Des3.encode(e.dyn_pass)) && !expired(e)) {
                return "2";
            }
        }
        return null;
    }

    /** {"code":"0","data":"","mess":...} when nothing newer is kept; GetVersionReq strips the empty data. */
    private String checkVersion(String lastCode) {
        boolean newer = version != null && num(version.versioncode, 0) > num(lastCode, 0);
        JsonObject r = code("0", null);
        if (newer) {
            r.add("data", gson.toJsonTree(version));
        } else {
            r.addProperty("data", "");
        }
        r.addProperty("mess", newer ? "发现新版本" : "已是最新版本");
        return r.toString();
    }

    private String getTable(Gateway g, String zkId) {
        if (g == null || g.tables == null) {
            return code("-1", g == null ? "网关不存在" : "暂无配置").toString();
        }
        JsonObject r = g.tables.deepCopy();
        r.addProperty("code", "0");
        r.addProperty("pass", g.pwd);
        VerInfo v = new VerInfo();
        v.zk_id = zkId;
        v.ver_num = String.valueOf(g.verNum);
        v.ver_pass = g.pwd;
        v.ver_time = g.verTime;
        r.add("version_Info", gson.toJsonTree(v));
        return r.toString();
    }

    /** Replaces the kept configuration; rows without a server_id get one, reported back per ID_TABLES. */
    private String saveMany(Gateway g, JsonObject q) {
        JsonObject tables = new JsonObject();
        long rows = 0;
        for (String t : TABLES) {
            JsonArray in = q.has(t) && q.get(t).isJsonArray() ? q.getAsJsonArray(t) : new JsonArray();
            for (JsonElement e : in) {
                if (e.isJsonObject() && str(e.getAsJsonObject(), "server_id") == null) {
                    e.getAsJsonObject().addProperty("server_id", String.valueOf(nextId++));
                }
                rows++;
            }
            tables.add(t, in);
        }
        JsonObject r = code("0", "上传成功");
        r.addProperty("row", rows);
        for (String[] t : ID_TABLES) {
            JsonArray ids = new JsonArray();
            for (JsonElement e : tables.getAsJsonArray(t[0])) {
                JsonObject p = new JsonObject();
                p.addProperty(t[1], str(e.getAsJsonObject(), t[1]));
                p.addProperty("server_id", str(e.getAsJsonObject(), "server_id"));
                ids.add(p);
            }
            r.add(t[0], ids);
        }
        g.tables = tables;
        g.verNum++;
        g.verTime = format(new Date());
        return r.toString();
    }

    /** Newest first, pageNum at a time, of mess_type if given; "down" pages below lastPageId, "up" above it. */
    private String messages(Gateway g, JsonObject q) {
        String type = str(q, "mess_type");
        long last = num(str(q, "lastPageId"), -1);
        boolean up = "up".equals(str(q, "orderBy"));
        long page = num(str(q, "pageNum"), 10);
        List<SecurityData> out = new ArrayList<SecurityData>();
        for (int i = g.messages.size() - 1; i >= 0 && out.size() < page; i--) {
            SecurityData m = g.messages.get(i);
            long id = Long.parseLong(m.server_id);
            if ((type == null || type.equals(m.mess_type)) && (last < 0 || (up ? id > last : id < last))) {
                out.add(m);
            }
        }
        JsonObject r = code("0", null);
        r.add("data", gson.toJsonTree(out));
        return r.toString();
    }

    private Gateway gateway(String zkIdEncoded) {
        Gateway g = gateways.get(zkIdEncoded);
        if (g == null) {
            throw new IllegalArgumentException("unknown gateway " + zkIdEncoded);
        }
        return g;
    }

    private static boolean expired(DyncPassEle e) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(e.invalid_time).before(new Date());
        } catch (ParseException ex) {
            return true;
        }
    }

    private static JsonObject code(String code, String mess) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        if (mess != null) {
            r.addProperty("mess", mess);
        }
        return r;
    }

    /** The path of a Constants URL below /elneria/. */
    private static String rel(String url) {
        return url.substring(url.indexOf("/elneria/") + "/elneria/".length());
    }

    /** A member as text (numbers too); null when missing, JSON null or "". */
    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    private static long num(String s, long dflt) {
        try {
            return s == null ? dflt : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static String read(InputStream in) {
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
