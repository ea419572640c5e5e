/*
 * Holds one request's fields and turns them into a GET address. The app id and key are static, set
 * by the host app and shared by every request; the other fields belong to each instance and
 * default to 0 or null. getUrl reads everything at call time, so all setters must run before it.
 */
package com.nd.dianjin.webservice;

import android.content.Context;
import android.provider.Settings;

import java.net.URLEncoder;

/**
 * One request to the offer server, whose base address is the system property "dianjin.server",
 * by default this machine on port 8080.
 */
public class ServiceRequest {
    /**
     * Shared by every request; it stays 0 until setAppId is called.
     */
    private static int appId;
    private static String appKey;

    private Context context;
    private String packageName;
    private int installedAppId;
    private byte encryptionMethod;
    /**
     * Selects the server operation, and also forms the failure code act*1000+1 in the webservice
     * classes.
     */
    private short act;
    private String uniquePackage;

    public ServiceRequest(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public static int getAppId() {
        return appId;
    }

    public static void setAppId(int id) {
        appId = id;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public void setInstalledAppId(int installedAppId) {
        this.installedAppId = installedAppId;
    }

    public void setEncryptionMethod(byte encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
    }

    public short getAct() {
        return act;
    }

    public void setAct(short act) {
        this.act = act;
    }

    public void setUniquePackage(String uniquePackage) {
        this.uniquePackage = uniquePackage;
    }

    /**
     * The request's address, with every field and the device's id as query parameters.
     */
    public String getUrl() throws Exception {
        // ANDROID_ID is read again on every call.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The base address is also read on every call, so a changed "dianjin.server" property
        // takes effect on the next request. Unset strings go out as empty parameters, for example
        // "&uniquePackage=".
        return System.getProperty("dianjin.server", "http://127.0.0.1:8080/dianjin")
                + "?appId=" + appId + "&appKey=" + encode(appKey) + "&act=" + act
                + "&packageName=" + encode(packageName) + "&installedAppId=" + installedAppId
                + "&encryptionMethod=" + encryptionMethod + "&uniquePackage=" + encode(uniquePackage)
                + "&deviceId=" + encode(deviceId);
    }

    private static String encode(String s) throws Exception {
        // Percent-encodes in UTF-8, turning null into "".
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
