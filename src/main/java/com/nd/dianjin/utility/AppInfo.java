/*
 * Offer record that Gson fills by field name from the server's JSON. money is the reward shown on
 * the offer's row.
 */
package com.nd.dianjin.utility;

/**
 * One offer as the offer server sends it.
 */
public class AppInfo {
    private int id;
    private String name;
    private String packageName;
    private int money;
    private String downloadUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getMoney() {
        return money;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
