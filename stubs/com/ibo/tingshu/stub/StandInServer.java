// Stand-in for the push and offer servers (ad services that can't be had here); test code only.
package com.ibo.tingshu.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the push server and the offer server, which are ad services and not to be had
 * here. It serves push.json and offers.json from its data folder, with ${host} read as its own
 * address, and the folder's other files under /files/.
 * <ul>
 * <li>/push/getPushRandomJson: the push items in random order; /push/getPushListJson: page
 * (from 1) of size items; /push/updateDownNum, /push/updateClickNum: add one to the code's count
 * and answer the new count.</li>
 * <li>/dianjin: act 1 answers count offers from start with the total; act 3 and act 4 answer 0,
 * or act×1000 when that device was already answered 0 for that package and act.</li>
 * </ul>
 */
public class StandInServer {
    private final File data;
    private final HttpServer server;
    private final String host;
    public final Map<String, Integer> downloads = new HashMap<>();
    public final Map<String, Integer> clicks = new HashMap<>();
    /** each act 3 or 4 request, as "act package" */
    public final List<String> activations = new ArrayList<>();
    private final Set<String> activated = new HashSet<>();

    public StandInServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/push/", this::push);
        server.createContext("/dianjin", this::offers);
        server.createContext("/files/", ex -> reply(ex, Files.readAllBytes(
                new File(data, ex.getRequestURI().getPath().substring(7)).toPath())));
        server.start();
    }

    /** Serves on port 8080, or the one given, until stopped. */
    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(new File(args.length > 1 ? args[1] : "stubs/data"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("serving on " + s.host);
    }

    public String host() {
        return host;
    }

    public void stop() {
        server.stop(0);
    }

    private JsonArray items(String file) throws IOException {
        String text = new String(Files.readAllBytes(new File(data, file).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("${host}", host)).getAsJsonArray();
    }

    private void push(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String call = ex.getRequestURI().getPath().substring(6);
        String answer;
        if (call.equals("getPushRandomJson")) {
            List<JsonElement> list = items("push.json").asList();
            Collections.shuffle(list);
            answer = new Gson().toJson(list);
        } else if (call.equals("getPushListJson")) {
            answer = new Gson().toJson(slice(items("push.json"),
                    (Integer.parseInt(q.get("page")) - 1) * Integer.parseInt(q.get("size")), Integer.parseInt(q.get("size"))));
        } else {
            Map<String, Integer> counts = call.equals("updateDownNum") ? downloads : clicks;
            synchronized (this) {
                answer = "" + counts.merge(q.get("code"), 1, Integer::sum);
            }
        }
        reply(ex, answer.getBytes(StandardCharsets.UTF_8));
    }

    private void offers(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        int act = Integer.parseInt(q.get("act"));
        JsonObject answer = new JsonObject();
        if (act == 1) {
            JsonArray all = items("offers.json");
            answer.addProperty("result", 0);
            answer.addProperty("total", all.size());
            answer.add("apps", slice(all, Integer.parseInt(q.get("start")), Integer.parseInt(q.get("count"))));
        } else {
            synchronized (this) {
                activations.add(act + " " + q.get("packageName"));
                boolean first = activated.add(q.get("deviceId") + " " + q.get("packageName") + " " + act);
                answer.addProperty("result", first ? 0 : act * 1000);
            }
        }
        reply(ex, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray slice(JsonArray all, int start, int count) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(start, 0); i < Math.min(start + count, all.size()); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void reply(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
