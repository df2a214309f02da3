/*
 * Part of the cloud stand-in: cust/uploadLog.do, where LogUploadService posts each crash log as
 * {"file_name", "model", "content"}. It keeps what it receives and answers {"code":"0"}.
 */
package standin.cloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class LogUploads implements HttpHandler {
    private final List<JsonObject> logs = new ArrayList<JsonObject>();

    /** The logs received so far, oldest first, as the app sent them. */
    public synchronized List<JsonObject> received() {
        return new ArrayList<JsonObject>(logs);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String reply = "{\"code\":\"0\"}";
        int status = 200;
        try {
            JsonObject log = JsonParser.parseString(read(ex.getRequestBody())).getAsJsonObject();
            synchronized (this) {
                logs.add(log);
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

    private static String read(InputStream in) {
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
