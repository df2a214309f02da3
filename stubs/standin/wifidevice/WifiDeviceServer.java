/* Stand-in for a Wi-Fi device (a linxin "SX..." switch or socket) in its set-up mode: on its own access point the device
 * serves HTTP at 192.168.1.1, and WifiDeviceUtil sends it the home network as GET /?Ssid=..&sec=..&Password=..; the
 * device keeps them (to join that network) and answers "SUCCESS". This plain HTTP server on 127.0.0.1 does the same;
 * runs and tests point the app's pref "wifideviceip" at it (host:port) and read what it was sent. */
package standin.wifidevice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WifiDeviceServer {
    private HttpServer http;
    private String ssid;
    private String security;
    private String password;

    /** Serves on 127.0.0.1 at port (0 picks a free one). */
    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** "127.0.0.1:port", the value for the app's pref "wifideviceip". */
    public synchronized String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** Args: [port=8090]; serves until killed. */
    public static void main(String[] args) throws IOException {
        WifiDeviceServer d = new WifiDeviceServer();
        d.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Wi-Fi device stand-in at " + d.address());
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        // split before decoding, so an encoded '&' stays in its value; '+' is kept as it is
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
            }
        }
        boolean ok = "GET".equals(ex.getRequestMethod()) && q.containsKey("Ssid") && q.containsKey("Password");
        if (ok) {
            synchronized (this) {
                ssid = q.get("Ssid");
                security = q.get("sec");
                password = q.get("Password");
            }
        }
        byte[] body = (ok ? "SUCCESS" : "FAIL").getBytes(StandardCharsets.US_ASCII);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The home network's name the device was sent last, or null. */
    public synchronized String ssid() {
        return ssid;
    }

    public synchronized String security() {
        return security;
    }

    public synchronized String password() {
        return password;
    }
}
