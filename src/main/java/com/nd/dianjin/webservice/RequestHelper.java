/*
 * Runs offer-server requests. conditionalMonitor makes one request on a worker thread and answers
 * on the main thread. fetch, also used by RequestAppListGateway, makes one blocking GET and parses
 * the reply as a JSON object.
 */
package com.nd.dianjin.webservice;

import android.content.Context;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestHelper {
    /**
     * Sends the request off the main thread and answers the server's result code on the main
     * thread; a request that cannot reach the server answers act×1000+1.
     */
    public void conditionalMonitor(Context context, final ServiceRequest request, final WebServiceListener<Integer> listener) {
        final Handler handler = new Handler(context.getMainLooper());
        new Thread() {
            public void run() {
                int result;
                try {
                    // Network errors, parse errors and a missing "result" all land in the catch
                    // below.
                    result = fetch(request.getUrl()).get("result").getAsInt();
                } catch (Exception e) {
                    // For example, act 2 gives 2*1000+1 = 2001.
                    result = request.getAct() * 1000 + 1;
                }
                final int code = result;
                handler.post(new Runnable() {
                    public void run() {
                        // The code is passed as both arguments, so the Integer payload always
                        // equals the result.
                        listener.onResponse(code, code);
                    }
                });
            }
        }.start();
    }

    /**
     * Blocks, so it must run off the main thread. The ten-second connect and read limits bound
     * each call.
     */
    static JsonObject fetch(String address) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
        try {
            // Throws if the reply's top level is not a JSON object.
            return JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            // Closes the reader, and with it the connection's stream, even when parsing throws.
            reader.close();
        }
    }
}
