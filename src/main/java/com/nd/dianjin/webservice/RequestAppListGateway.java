/*
 * Fetches one page of offers on a new thread and delivers it on the main thread, so the shared
 * offer list only changes there. The request uses act 1, with the page bounds added after
 * ServiceRequest's address.
 */
package com.nd.dianjin.webservice;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nd.dianjin.utility.AppInfo;

import java.util.List;

public class RequestAppListGateway {
    /**
     * Asks the offer server for count offers from start. On the main thread the new offers join
     * DataModel.allAppInfoList and the listener gets the server's result and total.
     */
    public static void getAppList(Context context, final int start, final int count, final WebServiceListener<Integer> listener) {
        // Bound to the main looper explicitly, so this may be called from any thread.
        final Handler handler = new Handler(context.getMainLooper());
        // Built on the caller's thread; the worker only reads its address.
        final ServiceRequest request = new ServiceRequest(context, context.getPackageName());
        request.setAct((short) 1);
        new Thread() {
            public void run() {
                int result;
                Integer total = null;
                List<AppInfo> apps = null;
                try {
                    JsonObject reply = RequestHelper.fetch(request.getUrl() + "&start=" + start + "&count=" + count);
                    // A reply with no "result" member throws and is handled like a network
                    // failure.
                    result = reply.get("result").getAsInt();
                    // Only a zero result carries total and apps; any other code leaves both null.
                    if (result == 0) {
                        total = reply.get("total").getAsInt();
                        apps = new Gson().fromJson(reply.get("apps"), new TypeToken<List<AppInfo>>(){}.getType());
                    }
                } catch (Exception e) {
                    // On a network or parse failure, act 1 gives 1*1000+1 = 1001. That is nonzero,
                    // so the listener takes its failure branch.
                    result = request.getAct() * 1000 + 1;
                }
                final int code = result;
                final Integer answer = total;
                final List<AppInfo> added = apps;
                handler.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    public void run() {
                        // A failed request adds nothing. A successful one appends its offers in
                        // server order after the earlier pages.
                        if (added != null) {
                            DataModel.allAppInfoList.addAll(added);
                        }
                        // total is null whenever code is nonzero.
                        listener.onResponse(code, answer);
                    }
                });
            }
        }.start();
    }
}
